/*
 * Holds, for N components and a range R, occurrence probabilities W of letter sequences and
 * conditional probabilities P between sequences, links them into equations, and solves for the
 * unknown entries. The constructor builds W vectors and P matrices of DoubleValue cells for each
 * level up to R. These start as NaN, with impossible transitions fixed at zero. The same cells are
 * then wired into add equations (each P row and the level-0 W vector) and mult equations (each W
 * as a sum of W times P products). Callers set known values through setW, setP or deserializeXML
 * and then call solve, which works upward level by level, deriving each level's W from products of
 * the level below. The results feed text listings, XML output, equation strings, comparisons and
 * getDegree, which evaluates closed-form order or disorder measures for R up to 3.
 */
package net.mirovik.xrd.mod.probab;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.mirovik.common.util.RoundOff;
import net.mirovik.xrd.mod.layer.DoubleValue;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

public class Probability implements Serializable {

	private static final long serialVersionUID = 8071296408849378669L;

	/**
	 * Number of components N; the constructor rejects fewer than two, and components are named by
	 * letters from 'a' on.
	 */
	private int _iNoOfComp = -1;

	/**
	 * Highest level r for which P matrices are built; structures at level r are spelt with r
	 * letters.
	 */
	private int _iR = -1;

	/**
	 * N to the power R, but N when R is 0, so it matches the row count of the top P matrix (N^0
	 * would give 1); e.g. N=3, R=2 gives 9 and N=3, R=0 gives 3.
	 */
	private int _iRank = -1;


	// matrices, one for each R


	private DoubleValue[][] _adW = null;

	/**
	 * _adP[r] is an N^r by N^r matrix from the r-letter structure of its row to that of its
	 * column. Every row of _adP[0] reuses the level-0 W cells, and _adW[1] reuses those same
	 * cells, so writing through any of them changes W0.
	 */
	private DoubleValue[][][] _adP = null;


	// equations for proper solving; these never change

	/** Equation in the form W0a+W0b+W0c = 1 **/
	private AddEquation _w1Equation = null;

	/**
	 * The equation texts stay null until createEquationStrings runs; they play no part in solving.
	 */
	private String _w1EquationString = null;

	/** Equations in the form Pa1+Pa2+Pa3 = 1 (for a given R,i) **/
	private AddEquation[][] _aPEquation = null;

	/**
	 * Indexed [r][row] like _aPEquation; index 0 of the outer array stays null.
	 */
	private String[][] _aPEquationString = null;

	/** Equations in the form W0c = W0a*Pac + W0b*Pbc + W0c*Pcc **/
	private MultEquation[][] _aWEquation = null;

	private String[][] _aWEquationString = null;


	// [new_R; structNo; 0]: W term; [new_R; structNo; 1]: P term; their product gives W of the next R
	private DoubleValue[][][] _aIntermWTerms = null;


	/**
	 * Per level and row, whether that P equation has already reported success; solve skips such
	 * equations until solve(.., true) or resetMatrices clears the flags. Index 0 stays null.
	 */
	private boolean[][] _abPESolved = null;

	/**
	 * Same tracking for the W equations, indexed [r][structure].
	 */
	private boolean[][] _abWESolved = null;


	/**
	 * Result codes returned by solve.
	 */
	public static final int OK = 0;

	public static final int CANNOT_SOLVE = 1;


	/**
	 * Component indices used by getDegree to address W and P cells.
	 */
	public static final int A = 0;

	public static final int B = 1;

	public static final int C = 2;

	public static final int D = 3;


	public static final int P = 0;

	public static final int W = 1;


	/**
	 * Largest relative difference accepted by matches(Probability); 0.2 means 20 percent.
	 */
	private static final double MATCHING_W_TRESHOLD = 0.2;


	/**
	 * Uses the default locale with 1 to 3 fraction digits, so 0.5 prints as 0.5 and 1/3 as 0.333;
	 * the decimal separator follows the locale.
	 */
	private static final NumberFormat PROBAB_FORMATTER = NumberFormat.getInstance();

	static {
		PROBAB_FORMATTER.setMinimumFractionDigits(1);
		PROBAB_FORMATTER.setMaximumFractionDigits(3);
	}


	private static final boolean DEBUG = false;

	private static Logger _logger = Logger.getLogger("net.mirovik.xrd.mod.probab.Probability");

	private static final String NEW_LINE = System.getProperty("line.separator");


	// ------------------------------------------------------------------------------------------------------------------


	public Probability(int iNoOfComp, int iR) {

		if (iNoOfComp < 2) {
			throw new IllegalArgumentException("Must be at least two components");
		}
		if (iR < 0) {
			throw new IllegalArgumentException("Reichweite must be at least zero");
		}

		_iNoOfComp = iNoOfComp;
		_iR = iR;

		// Powers are taken as doubles and cast back, which is exact for small N and R.
		_iRank = _iR == 0 ? _iNoOfComp : (int) Math.pow(_iNoOfComp, iR);

		// Matrices must exist before the equations, which keep references to their cells.
		// resetMatrices runs inside createMatrices while the solved flags are still null, which is
		// why it checks for null.
		createMatrices();
		createEquations();
	}



	public int getNoOfComp() {
		return _iNoOfComp;
	}

	public int getR() {
		return _iR;
	}

	public int getRank() {
		return _iRank;
	}





	/**
	 * Reads the level-0 vector, whose cells are also W at level 1.
	 */
	public double getW0(int index) {
		return _adW[0][index].getValue();
	}



	/**
	 * Top-level W; for R equal to 0 or 1 these are the level-0 cells.
	 */
	public double getW(int index) {
		return _adW[_iR][index].getValue();
	}

	public double getW(int iR, int index) {

		// A level above R is not stored; its W is computed on the fly as the W of the prefix times
		// the P that extends it, read from _aIntermWTerms[R]. That array reaches only iR = R+1.
		if (iR > _iR) {
			if (_iR == 0) {
				return _adW[0][index].getValue(); // W01 is the same as W1
			}
			// intermediate W terms of the next R
			return _aIntermWTerms[iR - 1][index][1].getValue() * _aIntermWTerms[iR - 1][index][0].getValue();

		} else {
			return _adW[iR][index].getValue();
		}
	}


	/**
	 * Reads the top-level P matrix; row and column are indices of R-letter structures.
	 */
	public double getP(int iRow, int iCol) {
		return _adP[_iR][iRow][iCol].getValue();
	}

	public double getP(int iR, int iRow, int iCol) {

		return _adP[iR][iRow][iCol].getValue();
	}



	/**
	 * Writes one cell with no propagation; at level 0 every row holds the W0 cells, so setP(0, any
	 * row, c, v) changes W0[c].
	 */
	public void setP(int iR, int iRow, int iCol, double dValue) {

		_adP[iR][iRow][iCol].setValue(dValue);

	}

	/**
	 * Sets a P value; if requested and the value is zero, the zero is propagated to the probabilities
	 * of the higher R that involve the excluded structures.
	 */
	public void setP(int iR, int iRow, int iCol, double dValue, boolean bPropagate) {

		_adP[iR][iRow][iCol].setValue(dValue);

		// Propagation applies only to a zero written below the top level; a nonzero value, or a
		// write at level R, changes nothing else.
		if (!bPropagate || iR == _iR || dValue != 0) {
			return;
		}

		// iRank counts structures at level iR and iRankNext those one level up; both grow by a
		// factor of N on each pass.
		int iRank = (int) Math.pow(_iNoOfComp, iR);
		int iRankNext = iRank * _iNoOfComp;

		// set of excluded structures
		HashSet<Integer> hsExcludedStructures = new HashSet<>();

		// For each higher level r, structure i is excluded when the level r-1 P that creates it is
		// zero, read from row i/N (its prefix) at column i mod N^(r-1) (its suffix). Example N=2:
		// after Pbb at level 1 is set to 0, structure 3 (bb) at level 2 is excluded, and column bb
		// of the level-2 matrix is zeroed in every row.
		for (int r = iR + 1; r <= _iR; r++) {

			for (int i = 0; i < iRankNext; i++) {
				if (_adP[r - 1][i / _iNoOfComp][i % iRank].getValue() == 0) {
					hsExcludedStructures.add(i);
				}
			}

			// Every transition into an excluded structure is zeroed.
			for (int i = 0; i < iRankNext; i++) {
				for (int j = 0; j < iRankNext; j++) {
					if (!hsExcludedStructures.contains(j)) {
						continue;
					}
					_adP[r][i][j].setValue(0d);
				}
			}

			iRank = iRankNext;
			iRankNext *= _iNoOfComp;
		}
	}



	/**
	 * Sets a level-0 W value; the same cell backs _adW[1] and every row of _adP[0].
	 */
	public void setW(int iCol, double dValue) {

		_adW[0][iCol].setValue(dValue);

	}


	/**
	 * The shorter overloads default the limit to R and bSolveFull to false, so equations already
	 * marked solved are skipped.
	 */
	public int solve() {
		return solve(_iR);
	}

	public int solve(int iRLimit) {
		return solve(iRLimit, false);
	}

	public int solve(boolean bSolveFull) {
		return solve(_iR, bSolveFull);
	}
	/**
	 * @return one of OK, CANNOT_SOLVE
	 */
	public int solve(int iRLimit, boolean bSolveFull) {

		int iResult = OK;

		// Its return value is ignored. When the limit is at least 1, a NaN left in W0 still shows
		// up in allNumbers(1), because level 1 shares those cells.
		_w1Equation.solve();

		// Clearing the flags makes every equation be tried again, which matters after known values
		// have changed; index 0 is skipped because it is null.
		if (bSolveFull) { // reset trackers of solved equations
			for (int i = 1; i < _abPESolved.length; i++) {
				Arrays.fill(_abPESolved[i], false);
			}
			for (int i = 1; i < _abWESolved.length; i++) {
				Arrays.fill(_abWESolved[i], false);
			}
		}

		// Levels must be solved upward, because the W values of level r are products of level r-1
		// cells solved in the previous pass.
		for (int r = 1; r <= iRLimit; r++) {

			if (r > 1) {
				// Example N=2, r=2: W of ba is W of b at level 1 times P from b to a.
				for (int i = 0; i < _adW[r].length; i++) {
					_adW[r][i].setValue(_aIntermWTerms[r - 1][i][1].getValue() * _aIntermWTerms[r - 1][i][0].getValue());
				}
			}

			boolean bSomethingSolved = false;

			// Fixed-point loop: each pass retries every unsolved P and W equation and stops after
			// a pass that solves nothing new, since one solved equation can supply the last
			// unknown of another.
			do {
				bSomethingSolved = false;

				for (int i = 0; i < _aPEquation[r].length; i++) {
					if (!_abPESolved[r][i]) {
						boolean bSubSolved = _aPEquation[r][i].solve();
						_abPESolved[r][i] = bSubSolved;
						bSomethingSolved |= bSubSolved;
					}
				}

				for (int i = 0; i < _aWEquation[r].length; i++) {
					if (!_abWESolved[r][i]) {
						boolean bSubSolved = _aWEquation[r][i].solve();
						_abWESolved[r][i] = bSubSolved;
						bSomethingSolved |= bSubSolved;
					}
				}

			} while (bSomethingSolved);

			// Any NaN left at this level makes the result CANNOT_SOLVE. Without bSolveFull the
			// higher levels are left untouched; with it the loop goes on but still reports
			// CANNOT_SOLVE.
			if (!allNumbers(r)) {
				iResult = CANNOT_SOLVE;
				if (!bSolveFull) {
					return iResult;
				}
			}
		}
		return iResult;
	}



	/**
	 * Scales each level-0 W to percent, passes the vector to RoundOff.roundOff with 100, and joins
	 * the integers as "(x:y:z)".
	 */
	public String getWRatios() {

		double[] adRatios = new double[_adW[0].length];
		for (int i = 0; i < adRatios.length; i++) {
			adRatios[i] = _adW[0][i].getValue()*100;
		}

		int[] aiRatios = RoundOff.roundOff(adRatios, 100);

		StringBuffer sbRatios = new StringBuffer(20);
		sbRatios.append('(');
		for (int k = 0; k < aiRatios.length; k++) {
			sbRatios.append(aiRatios[k]);
			if (k < aiRatios.length - 1) {
				sbRatios.append(':');
			}
		}
		sbRatios.append(')');

		return sbRatios.toString();
	}

	/**
	 * Concatenates the listings of levels 1 to R with an empty string between them; for R=0 the
	 * list is empty.
	 */
	public ArrayList<String> getPValues() {

		ArrayList<String> alValues = new ArrayList<>();

		for (int i = 1; i <= _iR; i++) {
			alValues.addAll(getPValues(i));
			// empty line between individual sets
			if (i < _iR) {
				alValues.add(new String(""));
			}
		}

		return alValues;
	}
	/**
	 * Lays out the level-iR P values as a grid of N^iR rows (one per prefix structure) by N
	 * columns (one per appended letter). Each entry is named by the iR+1 letters of its flat
	 * index; e.g. N=2, iR=1, index 1 gives "Pab".
	 */
	public ArrayList<String> getPValues(int iR) {

		int iRank = (int) Math.pow(_iNoOfComp, iR);

		int iNoOfCondProb = iRank * _iNoOfComp;

		String[][] asText = new String[iRank][_iNoOfComp];

		int aiMaxTextLength[] = new int[_iNoOfComp];

		for (int i = 0; i < iNoOfCondProb; i++) {

			// Flat index i maps to row i/N and column i mod N^iR, the nonzero cells of that row;
			// e.g. N=2, iR=2, i=5 spells bab and is read from row 2 (ba) at column 1 (ab).
			asText[(int) i / _iNoOfComp][i % _iNoOfComp] = "P" + lettersWithin(i, iR) + '=' + PROBAB_FORMATTER.format(_adP[iR][i / _iNoOfComp][i % iRank].getValue());

			// Widths are tracked per grid column so that the entries of later rows can be padded
			// to line up.
			aiMaxTextLength[i % _iNoOfComp] = Math.max(aiMaxTextLength[i % _iNoOfComp], asText[(int) i / _iNoOfComp][i % _iNoOfComp].length());
		}

		ArrayList<String> alText = new ArrayList<>(100);

		StringBuffer sbHeader = new StringBuffer();
		for (int j = 0; j < _iNoOfComp; j++) {
			sbHeader.append(letter(j));
			for (int k = 0; k < aiMaxTextLength[j]; k++) {
				sbHeader.append(' ');
			}
		}
		alText.add(sbHeader.toString());

		for (int i = 0; i < iRank; i++) {
			StringBuffer sbLine = new StringBuffer();
			for (int j = 0; j < _iNoOfComp; j++) {
				sbLine.append(asText[i][j]);
				if (j < _iNoOfComp - 1) {
					// Pads every column but the last to its width, plus one separating space.
					for (int k = 0; k < aiMaxTextLength[j] - asText[i][j].length(); k++) {
						sbLine.append(' ');
					}
					sbLine.append(' ');
				}
			}
			alText.add(sbLine.toString());
		}

		return alText;
	}

	/**
	 * Same layout as getPValues, but level i lists W of structures one letter longer, with i+1
	 * letters.
	 */
	public ArrayList<String> getWValues() {

		ArrayList<String> alValues = new ArrayList<>();

		for (int i = 1; i <= _iR; i++) {
			alValues.addAll(getWValues(i));
			// empty line between individual sets
			if (i < _iR) {
				alValues.add(new String(""));
			}
		}

		return alValues;
	}

	/**
	 * Reads through getW(iR+1, i), so for iR equal to R the values are on-the-fly products rather
	 * than a stored vector.
	 */
	public ArrayList<String> getWValues(int iR) {

		int iRank = (int) Math.pow(_iNoOfComp, iR);

		int iNoOfCondProb = iRank * _iNoOfComp;

		String[][] asText = new String[iRank][_iNoOfComp];

		int aiMaxTextLength[] = new int[_iNoOfComp];

		for (int i = 0; i < iNoOfCondProb; i++) {

			asText[(int) i / _iNoOfComp][i % _iNoOfComp] = "W" + lettersWithin(i, iR) + '=' + PROBAB_FORMATTER.format(getW(iR + 1, i));

			aiMaxTextLength[i % _iNoOfComp] = Math.max(aiMaxTextLength[i % _iNoOfComp], asText[(int) i / _iNoOfComp][i % _iNoOfComp].length());
		}

		ArrayList<String> alText = new ArrayList<String>(100);

		StringBuffer sbHeader = new StringBuffer();
		for (int j = 0; j < _iNoOfComp; j++) {
			sbHeader.append(letter(j));
			for (int k = 0; k < aiMaxTextLength[j]; k++) {
				sbHeader.append(' ');
			}
		}
		alText.add(sbHeader.toString());

		for (int i = 0; i < iRank; i++) {
			StringBuffer sbLine = new StringBuffer();
			for (int j = 0; j < _iNoOfComp; j++) {
				sbLine.append(asText[i][j]);
				if (j < _iNoOfComp - 1) {
					for (int k = 0; k < aiMaxTextLength[j] - asText[i][j].length(); k++) {
						sbLine.append(' ');
					}
					sbLine.append(' ');
				}
			}
			alText.add(sbLine.toString());
		}

		return alText;
	}


	/**
	 * Writes no_of_comp and R attributes and a W child with one attribute per component letter
	 * holding the level-0 value. For R above 0 it adds one P child holding every level's values,
	 * named by their letters: two letters at level 1 and R+1 at level R. Double.toString writes
	 * unsolved cells as NaN.
	 */
	public Element serializeXML() {

		Element probability = new Element("probability");
		probability.setAttribute("no_of_comp", (Integer.toString(_iNoOfComp)));

		probability.setAttribute("R", Integer.toString(_iR));

		Element w = new Element("W");
		for (int i = 0; i < _iNoOfComp; i++) {
			w.setAttribute(letter(i), Double.toString((_adW[0][i]).getValue()));
		}
		probability.addContent(w);

		if (_iR > 0) {

			Element p = new Element("P");

			for (int r = 1; r <= _iR; r++) {

				int iRank = (int) Math.pow(_iNoOfComp, r);
				int iNoOfCondProb = iRank * _iNoOfComp;

				for (int i = 0; i < iNoOfCondProb; i++) {
					p.setAttribute(lettersWithin(i, r), Double.toString((_adP[r][(int) i / _iNoOfComp][i % iRank]).getValue()));
				}
			}

			probability.addContent(p);
		}

		return probability;
	}


	/**
	 * Rebuilds an instance from the probability child of owner: R is inferred from the longest P
	 * attribute name and checked against the optional no_of_comp and R attributes; then W and P
	 * are set and solve() fills the rest. The solve result is not checked, so unsolved cells stay
	 * NaN.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Probability deserializeXML(int iNoOfLayers, Element owner) throws IllegalArgumentException, DataConversionException {

		// Checked only when assertions are enabled; the constructor still rejects fewer than two
		// components.
		assert iNoOfLayers > 1;

		/* Finds the probability element below the owner */

		Element input = owner.getChild("probability");
		if (input == null) {
			throw new IllegalArgumentException("Missing probability data");
		}


		/* Determines R based on the longest attribute name */

		int iR = 0;

		Element p = input.getChild("P");
		if (p != null) {

			int iLongest = 0;

			List lAttr = p.getAttributes();
			for (Iterator i = lAttr.iterator(); i.hasNext(); ) {

				Attribute attr = (Attribute)i.next();
				iLongest = Math.max(iLongest, attr.getName().length());
			}

			if (iLongest > 0) {
				// Example: attributes aa, ab and baa give a longest name of 3, so R=2; a P element
				// with no attributes leaves R at 0.
				iR = iLongest - 1;
			}
		}


		// comparing the number of components against the number of layers
		Attribute noOfCompAttr = input.getAttribute("no_of_comp");
		// getIntValue throws DataConversionException when the attribute is not an integer.
		if (noOfCompAttr != null && iNoOfLayers != noOfCompAttr.getIntValue()) {
			throw new IllegalArgumentException("Specified number of components does not correspond to the number of specified layers");
		}

		// comparing the specified r value against the whole "p" object
		Attribute rAttr = input.getAttribute("R");
		if (rAttr != null && p == null && rAttr.getIntValue() > 0) {
			throw new IllegalArgumentException("Missing conditional probabilities P");
		}
		// A stated R must equal the inferred one, so a P element with only two-letter names cannot
		// claim R=2.
		if (rAttr != null && iR != rAttr.getIntValue()) {
			throw new IllegalArgumentException("Specified Reichweite does not correspond to the provided conditional probabilities");
		}


		// Every W and P cell is NaN, or zero for impossible transitions, until set below.
		Probability probab = new Probability(iNoOfLayers, iR);

		Element w = input.getChild("W");
		if (w == null) {
			throw new IllegalArgumentException("Missing occurance probabilities W");
		}

		List lAttr = w.getAttributes();
		if (lAttr.size() == 0) {
			throw new IllegalArgumentException("Missing occurance probabilities W");
		}


		// filling up the W vector
		for (Iterator i = lAttr.iterator(); i.hasNext(); ) {

			Attribute attr = (Attribute)i.next();
			// Names are case-insensitive and must be a single letter below the component count;
			// e.g. with 3 layers 'C' maps to 2 and 'd' is rejected.
			String sName = attr.getName().toLowerCase();
			if (sName.length() != 1 || ! Character.isLetter(sName.charAt(0))) {
				throw new IllegalArgumentException("Illegal name of occurance probability: " + sName);
			}

			int iValue = sName.charAt(0) - 'a';
			if (iValue >= iNoOfLayers) {
				throw new IllegalArgumentException("This letter does not correspond number of layers: " + sName.charAt(0));
			}

			probab.setW(iValue, attr.getDoubleValue());
		}

		// filling up the matrix P
		if (iR > 0) {

			lAttr = p.getAttributes();
			for (Iterator i = lAttr.iterator(); i.hasNext(); ) {

				Attribute attr = (Attribute)i.next();
				// Each name carries its own level, its length minus one, so ab is level 1 and bab
				// is level 2.
				int thisR = attr.getName().length() - 1;

				int iLettersValue = parseLetters(attr.getName().toLowerCase(), thisR, iNoOfLayers);

				int iRank = (int) Math.pow(iNoOfLayers, thisR);

				// The parsed value splits into row value/N (prefix) and column value mod N^level
				// (suffix). Zeros propagate upward, and attributes are applied in list order, so a
				// higher-level value read later overwrites a propagated zero.
				probab.setP(thisR, (int) iLettersValue / iNoOfLayers, iLettersValue % iRank, attr.getDoubleValue(), true);
			}

		}


		probab.solve();

		return probab;
	}


	/**
	 * The &= evaluates every check without stopping early; the result is true only when the
	 * level-0 sum and every P and W equation at levels 1 to R pass verify, and for R=0 only the
	 * level-0 sum counts.
	 */
	public boolean verify() {

		boolean bResult = _w1Equation.verify();

		if (_iR > 0) {
			for (int r = 1; r <= _iR; r++) {
				for (int i = 0; i < _aPEquation[r].length; i++) {
					bResult &= _aPEquation[r][i].verify();
				}
				for (int i = 0; i < _aWEquation[r].length; i++) {
					bResult &= _aWEquation[r][i].verify();
				}
			}
			return bResult;

		} else {
			return bResult;
		}
	}


	// ----------------------------------------------------------------------------

	// -------------------------------------- METHODS FOR MATRIX OPERATIONS ---------


	private void createMatrices() {

		// _adW[0] and _adW[1] get N entries and level r gets N^r; iRank stays at N after level 0
		// and is multiplied from level 1 on.
		int iRank = _iNoOfComp;

		_adW = new DoubleValue[_iR + 1][];
		for (int r = 0; r <= _iR; r++) {
			_adW[r] = new DoubleValue[iRank];
			// Level 1 reuses the level-0 cells instead of new ones, so the level-1 W equations and
			// the level-0 sum act on the same values.
			if (r == 1) {
				for (int i = 0; i < iRank; i++) {
					_adW[r][i] = _adW[0][i];
				}
			} else {
				for (int i = 0; i < iRank; i++) {
					_adW[r][i] = new DoubleValue(Double.NaN);
				}
			}
			if (r > 0) {
				iRank *= _iNoOfComp;
			}
		}

		iRank = _iNoOfComp;
		_adP = new DoubleValue[_iR + 1][][];

		// for R0 every row refers to the W vector
		_adP[0] = new DoubleValue[iRank][iRank];
		for (int k = 0; k < iRank; k++) {
			for (int i = 0; i < iRank; i++) {
				_adP[0][k][i] = _adW[0][i];
			}
		}

		// Levels 1 to R get fresh N^r by N^r matrices of NaN cells.
		for (int r = 1; r <= _iR; r++) {

			_adP[r] = new DoubleValue[iRank][iRank];

			for (int k = 0; k < iRank; k++) {
				for (int i = 0; i < iRank; i++) {
					_adP[r][k][i] = new DoubleValue(Double.NaN);
				}
			}
			iRank *= _iNoOfComp;
		}

		resetMatrices();
	}


	/**
	 * Returns W and P to NaN while keeping the cell objects that the equations hold by reference.
	 * W0 is reset as well, so setW has to be called again afterwards.
	 */
	public void resetMatrices() {
		int iRank = _iNoOfComp;
		for (int r = 0; r <= _iR; r++) {
			// Level 1 is skipped because its cells are the level-0 cells, which have already been
			// reset.
			if (r != 1) {
				for (int i = 0; i < iRank; i++) {
					_adW[r][i].setValue(Double.NaN);
				}
			}
			if (r > 0) {
				iRank *= _iNoOfComp;
			}
		}

		iRank = _iNoOfComp;
		for (int r = 1; r <= _iR; r++) {
			for (int k = 0; k < iRank; k++) {
				for (int i = 0; i < iRank; i++) {
					_adP[r][k][i].setValue(Double.NaN);
				}
			}

			// transitions between structures that do not follow each other are zero
			int iNoOfZeroGroups = iRank / _iNoOfComp;
			// A row may only lead to columns whose first r-1 letters equal its last r-1 letters.
			// The columns form N^(r-1) groups of N, and row k keeps group k mod N^(r-1). Example
			// N=2, r=2: row ab keeps ba and bb, while aa and ab are set to 0. At level 1 there is
			// a single group, so nothing is zeroed.
			if (iNoOfZeroGroups > 1) {
				for (int row = 0; row < iRank; row++) {
					for (int group = 0; group < iNoOfZeroGroups; group++) {
						if (group == row % iNoOfZeroGroups) {
							continue;
						}
						for (int col = 0; col < _iNoOfComp; col++) {
							_adP[r][row][group*_iNoOfComp + col].setValue(0);
						}
					}
				}
			}

			iRank *= _iNoOfComp;
		}

		// At construction the trackers do not exist yet; on later calls they are cleared so that
		// solve retries every equation.
		if (_abPESolved == null || _abWESolved == null) {
			return;
		}

		for (int i = 1; i < _abPESolved.length; i++) {
			Arrays.fill(_abPESolved[i], false);
		}
		for (int i = 1; i < _abWESolved.length; i++) {
			Arrays.fill(_abWESolved[i], false);
		}
	}



	// ----------------------------------------------------------------------------

	// ------------------------------------------------ COMPARING METHOD(S) ---------


	/**
	 * Compares, for each R, the first W product of both probabilities against a relative threshold.
	 */
	public boolean matches(Probability probab) {

		// These asserts run only when assertions are enabled; both objects are read at the same
		// intermediate indices for each level from 1 to R.
		assert _iR > 0 && _iR == probab._iR;
		assert _iNoOfComp <= probab._iNoOfComp;
		assert _iNoOfComp == 2 | _iNoOfComp == 3;
		assert probab._iNoOfComp >= 2 && probab._iNoOfComp <= 4;


		StringBuffer sbBuffer = new StringBuffer(300);
		sbBuffer.append("Verifying W matrices:").append(NEW_LINE);

		boolean bMatch = true;

		for (int i = 1; i <= _iR; i++) {

			// Index 0 of the intermediate terms is the structure of i+1 letters that are all 'a';
			// its W is the W of the all-a prefix times the P that appends another a.
			double dThisWillite = _aIntermWTerms[i][0][1].getValue() * _aIntermWTerms[i][0][0].getValue();
			double dProbabWillite = probab._aIntermWTerms[i][0][1].getValue() * probab._aIntermWTerms[i][0][0].getValue();

			// The difference is taken relative to this object's value: 0.5 against 0.45 gives 0.1,
			// a match. If this value is 0, the quotient is NaN or infinite and the test fails.
			boolean bMicroMatch = (Math.abs(dThisWillite - dProbabWillite) / dThisWillite) < MATCHING_W_TRESHOLD;

			sbBuffer.append("|(").append(dThisWillite).append(" - ").append(dProbabWillite).append(") / ").append(dThisWillite).append("|");

			if (bMicroMatch) {
				sbBuffer.append(" < ").append(100*MATCHING_W_TRESHOLD).append("%").append(NEW_LINE);

			} else {
				sbBuffer.append(" > ").append(100*MATCHING_W_TRESHOLD).append("%").append(" FAILED!!!").append(NEW_LINE);
			}
			bMatch &= bMicroMatch;
		}

		// The trace is emitted only when the logger is enabled for FINE.
		_logger.logp(Level.FINE, "net.mirovik.xrd.mod.probab.Probability", "matches",
				"*** comparying W matrices ***" + NEW_LINE + sbBuffer.toString());

		return bMatch;
	}


	// ----------------------------------------------------------------------------

	// ---------------------------------------------- METHODS FOR EQUATIONS ---------


	private void createEquations() {

		DoubleValue[] w1Terms = new DoubleValue[_iNoOfComp];
		for (int i = 0; i < _iNoOfComp; i++) {
			w1Terms[i] = _adW[0][i]; // W01, W02, W03
		}
		// Wa + Wb + Wc = 1
		_w1Equation = new AddEquation(w1Terms);

		_aPEquation = new AddEquation[_iR + 1][];
		_abPESolved = new boolean[_iR + 1][];

		int iRank = _iNoOfComp;
		for (int r = 1; r <= _iR; r++) {

			// forming row equations in the form Pba + Pbb + Pbc = 1
			_aPEquation[r] = new AddEquation[iRank];
			_abPESolved[r] = new boolean[iRank];

			for (int i = 0; i < iRank; i++) {

				// index, from which a row of P given structure begins
				int iStart = i * _iNoOfComp % iRank;

				DoubleValue[] eqTerms = new DoubleValue[_iNoOfComp];

				// Example N=2, r=2: row 1 (ab) starts at 2 mod 4 = 2, so its equation sums the
				// cells toward ba and bb, exactly the columns that resetMatrices left unzeroed.
				for (int j = 0; j < _iNoOfComp; j++) {
					eqTerms[j] = _adP[r][i][iStart + j];
				}
				// Pba + Pbb + Pbc = 1
				_aPEquation[r][i] = new AddEquation(eqTerms);
			}
			iRank *= _iNoOfComp;
		}

		_aWEquation = new MultEquation[_iR + 1][];
		_abWESolved = new boolean[_iR + 1][];

		iRank = _iNoOfComp;
		for (int r = 1; r <= _iR; r++) {

			_aWEquation[r] = new MultEquation[iRank];
			_abWESolved[r] = new boolean[iRank];

			for (int i = 0; i < iRank; i++) {

				// forming equation Wb = Wa*Pab + Wb*Pbb + Wc*Pcb
				DoubleValue wTerm = _adW[r][i];

				DoubleValue[][] aTerms = new DoubleValue[_iNoOfComp][2];

				for (int j = 0; j < _iNoOfComp; j++) {

					// The predecessors of structure i are rows j*N^(r-1) + i/N, that is, letter j
					// followed by the first r-1 letters of i. Example N=2, r=2, i=1 (ab): rows 0
					// (aa) and 2 (ba), giving Wab = Waa*P(aa,ab) + Wba*P(ba,ab).
					aTerms[j][1] = _adP[r][j*(iRank/_iNoOfComp) + i/_iNoOfComp][i];

					aTerms[j][0] = _adW[r][j*(iRank/_iNoOfComp) + i/_iNoOfComp];
				}
				_aWEquation[r][i] = new MultEquation(aTerms, wTerm);
			}
			iRank *= _iNoOfComp;
		}

		// intermediate W terms of the next R
		_aIntermWTerms = new DoubleValue[_iR + 1][][];
		// The level-r table has N^(r+1) rows, one per structure of the next level.
		iRank = _iNoOfComp * _iNoOfComp;

		for (int r = 1; r <= _iR; r++) {

			_aIntermWTerms[r] = new DoubleValue[iRank][2];

			for (int i = 0; i < iRank; i++) {

				// Entry 0 is the W of the first r letters and entry 1 the level-r P from those
				// letters to the last r letters. Example N=2, r=1, i=3 (bb): Wb times Pbb.
				_aIntermWTerms[r][i][0] = _adW[r][(int) i/_iNoOfComp];

				_aIntermWTerms[r][i][1] = _adP[r][(int) i/_iNoOfComp][i % (iRank/_iNoOfComp)];
			}
			iRank *= _iNoOfComp;
		}
	}


	public String getW0EquationString() {
		return _w1EquationString;
	}

	public String getW0EquationValuesString() {
		return _w1Equation.toString();
	}

	/**
	 * Verifies the current values and ignores the solved flags.
	 */
	public boolean isW0Solved() {
		return _w1Equation.verify();
	}


	/**
	 * Returns the internal array itself, whose index 0 is null.
	 */
	public String[][] getPEquationString() {
		return _aPEquationString;
	}

	public String getPEquationValuesString(int iR, int iIndex)
	{
		return _aPEquation[iR][iIndex].toString();
	}

	public boolean isPEquationSolved(int iR, int iIndex) {
		return _aPEquation[iR][iIndex].verify();
	}


	public String[][] getWEquationString() {
		return _aWEquationString;
	}

	public String getWEquationValuesString(int iR, int iIndex) {
		return _aWEquation[iR][iIndex].toString();
	}

	public boolean isWEquationSolved(int iR, int iIndex) {
		return _aWEquation[iR][iIndex].verify();
	}


	/**
	 * Limited implementation of the degree of (dis)order.
	 *
	 * @return Degree degree of order as dS or degree of disorder as dD. Returns {NaN, NaN} if degree cannot
	 * be determined.
	 */
	public Degree getDegree() {

		double dD = Double.NaN, dS = Double.NaN; // only one of them is needed

		double dTwoThird = 2d/3;

		// Every case requires all equations to verify; otherwise both results stay NaN. When they
		// do verify, R=0 yields D=1 without reading any value.
		if (verify()) {

			double dAllowedError = 1e-8;


			switch(_iR) {
			case 0:
				dD = 1;
				break;
			case 1:
				double dWa = _adW[0][A].getValue();
				double dPaa = _adP[1][A][A].getValue();

				// Lower bound on Paa for the first D branch; with Wa=0.6 it is 0.2/0.6 = 1/3.
				double dLimit = (2*dWa - 1) / dWa;

				if (Math.abs(dWa) < dAllowedError || Math.abs(dWa - 1) < dAllowedError) {

					// avoiding division by zero
					dS = 1;

				} else if (dWa >= 0.5 && dPaa >= dLimit && dPaa <= dWa) {

					// Example Wa=0.6, Paa=0.5 gives (1 - 0.9)/0.16 = 0.625; Paa at the bound of
					// 1/3 gives 0, and Paa equal to Wa gives 1.
					dD = (1 + dWa*(dPaa - 2))/(1 - dWa)/(1 - dWa);

				} else if (dWa <= 0.5 && dPaa <= dWa) {
					assert dPaa >= 0 - dAllowedError : "Paa is negative: " + dPaa;
					// Example Wa=0.4, Paa=0.2 gives D = 0.5.
					dD = dPaa / dWa;

				} else if (dPaa >= dWa) {
					assert dPaa <= 1 + dAllowedError : "Paa is greater than 1: " + dPaa;
					// Example Wa=0.6, Paa=0.8 gives S = 0.2/0.4 = 0.5. With Wa above 0.5 and Paa
					// below the bound, no branch applies and both results stay NaN.
					dS = (dPaa - dWa) / (1 - dWa);
				}
				break;

			case 2:

				// Level 2 is handled only when, at level 1, no non-a component follows another
				// non-a component: every Pxy with neither x nor y equal to a must be zero. The
				// checks cover up to four components.
				boolean bCannotCalc = _adP[1][B][B].getValue() != 0;

				bCannotCalc |= _iNoOfComp > 2 && (_adP[1][B][C].getValue() != 0 || _adP[1][C][B].getValue() != 0 || _adP[1][C][C].getValue() != 0);

				bCannotCalc |= (_iNoOfComp == 4 &&
						(_adP[1][B][D].getValue() != 0 || _adP[1][D][B].getValue() != 0 || _adP[1][D][D].getValue() != 0
								|| _adP[1][C][D].getValue() != 0 || _adP[1][D][C].getValue() != 0 ));

				if (bCannotCalc) {
					break;
				}

				// Wb here means everything that is not a, that is 1 - Wa.
				dWa = _adW[0][A].getValue();
				assert dWa >= 0.5 - dAllowedError : "Precondition Wa>=0.5 failed: " + dWa;

				double dWb = 1 - dWa;
				double dPaaa = _adP[2][A][A].getValue();

				// Example Wa=0.8: the bound is (0.8 - 0.2)/0.8 = 0.75.
				dLimit = (dWa - dWb)/dWa;

				if (dWa >= dTwoThird && dPaaa >= dTwoThird && dPaaa <= dLimit) {
					assert dWa <= 1 + dAllowedError : "Wa is greater than 1: " + dWa;
					// Example Wa=0.8, Paaa=0.7: 4*(1 - 3*0.3) = 0.4; Paaa of 2/3 gives 0 and 0.75
					// gives 1.
					dD = dWa/dWb*(1 - (dWa - dWb)/dWb*(1 - dPaaa));

				} else if (dWa > 0.5 && dWa <= dTwoThird && dPaaa <= dLimit) {
					assert dPaaa >= 0 - dAllowedError : "Paaa is negative: " + dPaaa;
					// Example Wa=0.6, Wb=0.4, Paaa=0.2: the bound is 1/3 and D = 0.6/0.2*0.2 =
					// 0.6.
					dD = dWa/(dWa - dWb)*dPaaa;

				} else if (dPaaa >= dLimit) {
					assert dPaaa <= 1 + dAllowedError : "Paaa is greater than 1: " + dPaaa;
					// Example Wa=0.8, Paaa=0.9: (1 - 1.6 + 0.72)/0.2 = 0.6; Paaa at the bound of
					// 0.75 gives 0 and at 1 gives 1.
					dS = (1 - 2*dWa + dWa*dPaaa)/(1 - dWa);
				}
				break;

			case 3:
				// only determinable if Pbb (R1) and Pbab (R2) are zero

				if (! (_adP[1][B][B].getValue() == 0 && _adP[2][_iNoOfComp][B].getValue() == 0)) {
					break;
				}

				dWa = _adW[0][A].getValue();
				// Here Wb is component b's own level-0 value, not 1 - Wa.
				dWb = _adW[0][B].getValue();
				assert dWa >= 2d/3 - dAllowedError : "Precondition Wa>=2/3 failed: " + dWa;

				double dPaaaa = _adP[3][A][A].getValue();
				// At level 3, row N^2 spells baa and column B spells aab.
				double dPbaab = _adP[3][_iNoOfComp * _iNoOfComp][B].getValue(); // Pbaab

				/* For the case Wa >= 3/4 use Pbaab,
				 * for the case Wa <= 3/4 use Paaaa.
				 */

				double dLimit1 = dWb/(dWa - dWb);
				// Example Wa=0.8, Wb=0.2: limit1 = 0.2/0.6 = 1/3 and limit2 = 0.4/0.6 = 2/3.
				double dLimit2 = (dWa - 2*dWb)/(dWa - dWb);

				if (dWa >= 0.75 && dPbaab <= dLimit1) {
					assert dPbaab >= 0 - dAllowedError : "Pbaab is negative: " + dPbaab;
					// Example Wa=0.8, Wb=0.2, Pbaab=0.2: D = 3*0.2 = 0.6.
					dD = (dWa - dWb)/dWb*dPbaab;

				} else if (dWa <= 0.75 && dPaaaa <= dLimit2) {
					assert dPaaaa >= 0 - dAllowedError : "Paaaa is negative: " + dPaaaa;
					dD = (dWa - dWb)*dPaaaa/(dWa - 2*dWb);

				} else if (dPbaab > dLimit1) {
					assert dPbaab <= 1 + dAllowedError : "Pbaab is greater than 1: " + dPbaab;
					// Example Wa=0.8, Wb=0.2, Pbaab=0.5: S = 1 - 0.5/(2/3) = 0.25; Pbaab at limit1
					// gives 0 and at 1 gives 1.
					dS = 1 - (1 - dPbaab)/(1 - dWb/(dWa - dWb));

				}
				break;
			// R above 3 is not handled and returns NaN for both.
			default:
			}

		}

		return new Degree(dD, dS);
	}


	/**
	 * Spells every equation using the index rules of createEquations. Example N=2, R=1: "Wa + Wb =
	 * 1", "Pba + Pbb = 1" and "Wb = WaPab + WbPbb".
	 */
	public void createEquationStrings() {

		StringBuffer sbW1 = new StringBuffer(20);

		for (int i = 0; i < _iNoOfComp; i++) {
			sbW1.append("W").append(lettersOutside(i, 0));
			if (i < _iNoOfComp - 1) {
				sbW1.append(" + ");
			}
		}
		_w1EquationString = sbW1.append(" = 1").toString();

		_aPEquationString = new String[_iR + 1][];

		int iRank = _iNoOfComp;

		for (int r = 1; r <= _iR; r++) {

			_aPEquationString[r] = new String[iRank];

			for (int i = 0; i < iRank; i++) {

				// Index i*N+j spelt with r+1 letters is the row's letters followed by letter j;
				// e.g. N=2, r=2, row 1 gives aba and abb.
				int iStart = i * _iNoOfComp;

				StringBuffer sbP = new StringBuffer(30);

				for (int j = 0; j < _iNoOfComp; j++) {

					sbP.append("P").append(lettersWithin(iStart + j, r));

					if (j < _iNoOfComp - 1) {
						sbP.append(" + ");
					}
				}

				_aPEquationString[r][i] = sbP.append(" = 1").toString();
			}
			iRank *= _iNoOfComp;
		}

		_aWEquationString = new String[_iR + 1][];

		iRank = _iNoOfComp;
		for (int r = 1; r <= _iR; r++) {

			_aWEquationString[r] = new String[iRank];

			for (int i = 0; i < iRank; i++) {

				StringBuffer sbW = new StringBuffer(40);

				sbW.append("W").append(lettersOutside(i, r)).append(" = ");

				for (int j = 0; j < _iNoOfComp; j++) {

					// Term j uses index i + j*N^r, which is letter j put in front of i: its first
					// r letters name the predecessor W and all r+1 letters name the P. Example
					// N=2, r=1, i=1: j=1 gives index 3, so "WbPbb".
					sbW.append("W").append(lettersOutside((int) (i + j*iRank)/_iNoOfComp, r));

					sbW.append("P").append(lettersWithin(i + j*iRank, r));

					if (j < _iNoOfComp - 1) {
						sbW.append(" + ");
					}
				}

				_aWEquationString[r][i] = sbW.toString();
			}
			iRank *= _iNoOfComp;
		}
	}


	/**
	 * Checks N^iR W cells and the N^iR by N^iR P matrix of one level; solve calls it for levels
	 * from 1 on.
	 */
	private boolean allNumbers(int iR) {

		boolean bResult = true;

		int iRank = (int) Math.pow(_iNoOfComp, iR);

		for (int i = 0; i < iRank; i++) {

			bResult &= ! Double.isNaN(_adW[iR][i].getValue());

			for (int k = 0; k < iRank; k++) {
				bResult &= ! Double.isNaN(_adP[iR][i][k].getValue());
			}
		}
		return bResult;
	}



	// ----------------------------------------------------------------------------

	// ----------------------------------------------- LETTER METHODS ---------------


	protected String letter(int i) {

		// Component 0 is 'a' and component 2 is 'c'; no bound is checked.
		int index = 'a' + i;

		char[] letter = { (char) index };

		return new String(letter);
	}


	/**
	 * Returns e.g. "abc" in case of iR=2 or "ab" in case of iR=0 or 1
	 */
	public String lettersWithin(int value, int iR) {

		// Level 0 is treated as level 1, so P names always have at least two letters.
		iR = iR == 0 ? 1 : iR;

		return letters(value, iR);
	}


	/**
	 * Returns e.g. "ab" in case of iR=2 or "a" in case of iR=0 or 1
	 */
	public String lettersOutside(int value, int iR) {

		iR = iR ==  0 ? 0 : iR - 1;

		return letters(value, iR);
	}


	/**
	 * Spells value in base N with iR+1 digits, most significant first, writing digit d as 'a'+d.
	 * Example N=3, iR=1, value 5: 5/3 = 1 gives b and the remainder 2 gives c, so "bc". A value of
	 * N^(iR+1) or more pushes the first letter past the component range.
	 */
	protected String letters(int value, int iR) {

		int iNoOfLetters = iR + 1;

		char[] letters = new char[iNoOfLetters];

		for (int i = 0; i < iNoOfLetters; i++) {

			int iLetterWeight = (int) Math.pow(_iNoOfComp, iR - i);
			int iNumber = (int) value/iLetterWeight;

			letters[i] = (char)('a' + iNumber);

			value -= (iNumber * iLetterWeight);
		}
		return new String(letters);
	}



	/**
	 * Inverse of letters: digit i carries weight N^(iR-i), so callers pass iR as the length minus
	 * one. Example "bab", N=2, iR=2: 1*4 + 0*2 + 1 = 5. A non-letter, or a letter at or past the
	 * component count, raises IllegalArgumentException.
	 */
	protected static int parseLetters(String letters, int iR, int iNoOfComp) {

		int iTotal = 0;
		for (int i = 0; i < letters.length(); i++) {

			int iLetterWeight = (int) Math.pow(iNoOfComp, iR - i);

			if (!Character.isLetter(letters.charAt(i))) {
				throw new IllegalArgumentException("Illegal name: " + letters);
			}
			int iValue = (int) letters.charAt(i) - (int)'a';
			if (iValue >= iNoOfComp) {
				throw new IllegalArgumentException("Letters do not correspond to the number of specified layers");
			}
			iTotal += iValue * iLetterWeight;
		}
		return iTotal;
	}


	// ------------------------------------------------------------------------------


	public void copyInto(Probability target) {

		// Values are copied into the target's existing cells, so its equations and shared cells
		// stay wired; the solved flags are not copied.
		if (target._iR != this._iR || target._iNoOfComp != this._iNoOfComp) {
			throw new IllegalArgumentException("Matrices do not match");
		}

		// Shared cells (level-1 W and level-0 P) receive the same value more than once.
		for (int i = 0; i < _adW.length; i++) {
			for (int k = 0; k < _adW[i].length; k++) {
				(target._adW[i][k]).setValue((_adW[i][k]).getValue());
			}
		}

		for (int i = 0; i < _adP.length; i++) {
			for (int k = 0; k < _adP[i].length; k++) {
				for (int j = 0; j < _adP[i][k].length; j++) {
					(target._adP[i][k][j]).setValue((_adP[i][k][j]).getValue());
				}
			}
		}
	}



	/**
	 * Every W and P cell at every level must differ by at most dMaxError; a NaN on either side
	 * fails, because any comparison with NaN is false.
	 */
	public boolean matches(Probability target, double dMaxError) {

		if (target._iR != this._iR || target._iNoOfComp != this._iNoOfComp) {
			throw new IllegalArgumentException("Matrices do not match");
		}

		boolean bMatches = true;

		for (int i = 0; i < _adW.length; i++) {
			for (int k = 0; k < _adW[i].length; k++) {
				bMatches &= Math.abs((target._adW[i][k]).getValue() - (_adW[i][k]).getValue()) <= dMaxError;
			}
		}

		for (int i = 0; i < _adP.length; i++) {
			for (int k = 0; k < _adP[i].length; k++) {
				for (int j = 0; j < _adP[i][k].length; j++) {
					bMatches &= Math.abs((target._adP[i][k][j]).getValue() - (_adP[i][k][j]).getValue()) <= dMaxError;
				}
			}
		}
		return bMatches;
	}


	/**
	 * Computation helper
	 */
	private double roundOut(double number, int precision) {

		// Math.round returns a long that is narrowed to int, and NaN rounds to 0, so unsolved
		// cells print as 0.0 in toString. Example: 0.123456 with precision 4 becomes 1235, then
		// 0.1235.
		int rounded = (int) Math.round(number * Math.pow(10, precision));

		return rounded / Math.pow(10, precision);
	}


	/**
	 * Shows the level-0 W and only the top-level P matrix, one row per line; with R=0 that matrix
	 * is N copies of W.
	 */
	@Override
	public String toString() {

		StringBuffer sbMatrix = new StringBuffer();
		sbMatrix.append("components: ").append(_iNoOfComp).append(", R").append(_iR).append('\n');

		sbMatrix.append("W [");
		for (int i = 0; i < _adW[0].length; i++) {
			sbMatrix.append(roundOut(_adW[0][i].getValue(), 4));
			if (i < _adW[0].length-1) {
				sbMatrix.append(", ");
			}
		}
		sbMatrix.append("]\nP[");
		for (int i = 0; i < _adP[_iR].length; i++) {
			for (int j = 0; j < _adP[_iR][i].length; j++) {
				sbMatrix.append(roundOut(_adP[_iR][i][j].getValue(), 4));
				if (j < _adP[_iR][i].length-1) {
					sbMatrix.append(", ");
				}
			}
			if (i < _adP[_iR].length-1) {
				sbMatrix.append('\n');
			} else {
				sbMatrix.append("]\n");
			}
		}
		return sbMatrix.toString();
	}


	// ------------------------------------------------------------------------------


	public class Degree implements Serializable {

		private static final long serialVersionUID = -7973430034529557959L;
		/**
		 * getDegree sets at most one of the two; the other stays NaN. As an inner class, each
		 * Degree keeps a reference to its Probability.
		 */
		private double _dD = Double.NaN;
		private double _dS = Double.NaN;


		public Degree(double dD, double dS) {
			_dD = dD;
			_dS = dS;
		}


		public double getD() {
			return _dD;
		}

		public double getS() {
			return _dS;
		}
	}
} // end of class Probability
