/*
 * Computes the diffraction intensities of a phase whose layers of several types stack according to
 * a probability matrix, and reads and writes such phases as XML. For each data point,
 * calcIntensities builds complex matrices from layer scattering factors and from transition
 * probabilities scaled by phase factors. It hands these to RegularEquation, or, when edges exist,
 * to EdgeEquation together with extra edge matrices from createEdgeMatrices; the equation fills
 * the pattern's intensity array in place. The probability matrix must first be made valid through
 * calcProbabilities, as calcIntensities asserts. The matrix buffers are transient, sized by rank
 * and data count, and are rebuilt in initMatrices after construction and after deserialization.
 */
package net.mirovik.xrd.mod;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import javax.swing.tree.DefaultMutableTreeNode;

import net.mirovik.xrd.Z;
import net.mirovik.xrd.mod.equation.EdgeEquation;
import net.mirovik.xrd.mod.equation.RegularEquation;
import net.mirovik.xrd.mod.layer.AbstractLayer;
import net.mirovik.xrd.mod.script.Script;
import net.mirovik.xrd.mod.layer.AbstractSmectite;
import net.mirovik.xrd.mod.layer.DiSmectiteHeatedLayer;
import net.mirovik.xrd.mod.layer.DiSmectiteTwoWatContrLayer;
import net.mirovik.xrd.mod.layer.DiSmectiteTwoWatLayer;
import net.mirovik.xrd.mod.layer.LayerAndEdge;
import net.mirovik.xrd.mod.layer.TriSmectiteTwoWatContrLayer;
import net.mirovik.xrd.mod.layer.TriSmectiteTwoWatLayer;
import net.mirovik.xrd.mod.layer.edge.AbstractEdge;
import net.mirovik.xrd.mod.probab.AbstractProbabCondition;
import net.mirovik.xrd.mod.probab.ProbabCondition20;
import net.mirovik.xrd.mod.probab.ProbabCondition21;
import net.mirovik.xrd.mod.probab.ProbabCondition22;
import net.mirovik.xrd.mod.probab.Probability;
import net.mirovik.xrd.util.AnyDistribution;
import net.mirovik.xrd.util.Distribution;
import net.mirovik.xrd.util.LognormalDistribution;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Java serialization skips the matrix buffers below because they are transient, so readObject
 * recreates them and recomputes intensities.
 */
public class MixedLayerPhase extends Phase implements Serializable {
	private static final long serialVersionUID = -350613112544462352L;

	/**
	 * Supplies rank, component count, diagonal weights getW and transition entries getP; when it
	 * is an AbstractProbabCondition it also contributes connectors and its own update step.
	 */
	private Probability _probab = null;
	/**
	 * Only the diagonal is ever written, in calcIntensities; off-diagonal entries keep the zero
	 * from allocation.
	 */
	private transient double[][] _adW = null;
	/**
	 * Indexed [data point][row][column]; the a arrays hold real parts and the b arrays imaginary
	 * parts.
	 */
	private transient double[][][]
		_adVa = null, _adVb = null, _adQa = null, _adQb = null;
	/**
	 * Allocated only when the phase has edges, and left null otherwise; the regular path in
	 * calcIntensities never reads them.
	 */
	private transient double[][][]
		_adVPrim0a = null, _adVPrimKa = null, _adV0a = null, _adV0b = null,
		_adVKa = null, _adVKb = null, _adVPrima = null, _adVPrimb = null,
		_adQ0a = null, _adQ0b = null;

	/**
	 * Passed as the last argument of the Phase constructor.
	 */
	public static final double T_MEAN_HIGH_LIMIT = 60.0;
	
	private static final java.util.regex.Pattern _glyRegexPattern;
	private static final java.util.regex.Pattern _airRegexPattern;
	private static final java.util.regex.Pattern _isRegexPattern;
	static {
		_glyRegexPattern = java.util.regex.Pattern.compile("GLY");
		_airRegexPattern = java.util.regex.Pattern.compile("WAT");
		_isRegexPattern = java.util.regex.Pattern.compile("IS+");
	}

	// edge consistency states returned by verifyEdgeConsistence
	private static final int EMPTY = 0;
	private static final int FULL = 1;
	private static final int PARTLY = 2;

	/**
	 * Builds the phase without a sigma-star gene.
	 */
	public MixedLayerPhase(
		PatternParams patternParams, AbstractLayer layer[],
		AbstractEdge edge[], Probability p, int iPhaseType
	) {
		this(patternParams, layer, edge, p, iPhaseType, false);
	}
	
	public MixedLayerPhase(
		PatternParams patternParams, AbstractLayer layer[],
		AbstractEdge edge[], Probability p, int iPhaseType,
		boolean bWithSigmaStar
	) {
		super(
			patternParams, layer, edge, iPhaseType, bWithSigmaStar,
			T_MEAN_HIGH_LIMIT
		);
		// _probab must be assigned before initMatrices, which reads its rank; a null p fails there
		// with a NullPointerException.
		_probab = p;
		initMatrices(edge != null);
	}
	
	/**
	 * Allocates fresh zero-filled buffers and discards earlier contents; _iNoOfData is read from
	 * the superclass state. With rank 4 and 100 data points, each three-dimensional buffer holds
	 * 100*4*4 = 1600 doubles.
	 */
	private void initMatrices(boolean bEdgesPresent) {
		int iRank = _probab.getRank();
		_adW = new double[iRank][iRank];
		_adVa = new double[_iNoOfData][iRank][iRank];
		_adVb = new double[_iNoOfData][iRank][iRank];
		// real and imaginary parts
		_adQa = new double[_iNoOfData][iRank][iRank];
		_adQb = new double[_iNoOfData][iRank][iRank];
		if(bEdgesPresent) {
			_adVPrim0a = new double[_iNoOfData][iRank][iRank];
			_adVPrimKa = new double[_iNoOfData][iRank][iRank];
			_adV0a = new double[_iNoOfData][iRank][iRank];
			_adV0b = new double[_iNoOfData][iRank][iRank];
			_adVKa = new double[_iNoOfData][iRank][iRank];
			_adVKb = new double[_iNoOfData][iRank][iRank];
			_adVPrima = new double[_iNoOfData][iRank][iRank];
			_adVPrimb = new double[_iNoOfData][iRank][iRank];
			_adQ0a = new double[_iNoOfData][iRank][iRank];
			_adQ0b = new double[_iNoOfData][iRank][iRank];
		}
	}
	
	/**
	 * Scans every layer by name and returns the unique match; the loop stops at the second match,
	 * and both no match and several matches throw IllegalArgumentException.
	 */
	public AbstractLayer layer(String sLayer) {
		AbstractLayer layer = null;
		boolean bMoreThanOne = false;
		for(int i = 0; i < _layer.length; i++) {
			if(_layer[i].getName().equals(sLayer)) {
				if(layer != null) {
					bMoreThanOne = true;
					break;
				}
				layer = _layer[i];
			}
		}
		if(layer == null) {
			throw new IllegalArgumentException(
				"Requested layer is not present in this structure."
			);
		} else if(bMoreThanOne) {
			throw new IllegalArgumentException(
				"There is more than one layer of the requested type "+
					"in this structure."
			);
		}
		return layer;
	}

	public void calcIntensities() {
		// The check only runs with assertions enabled; calcProbabilities returning true is the
		// matching precondition.
		assert _probab.verify() :
			"Trying to calculate intensities for non-solved probability matrix!!!";

		long lStart = System.currentTimeMillis();
		// update T-mean value here
		if(_bTMeanGeneActive) {
			((LognormalDistribution)_distrib).recalcDistribution(
				_tMeanGene.getValue(),
				calcDistLimit(_tMeanGene.getValue(), T_LIMIT_FACTOR)
			);
		}
		// prepare layers and compute variable factors (depends on z)
		for(int i = 0; i < _layer.length; i++) {
			// Each layer is updated and its factors computed before the loops below read
			// getFactorA and getFactorB.
			_layer[i].updateLayer();
			_layer[i].computeVariableFactors();
		}
		
		// Fills the weight diagonal; nothing else in W changes between calls.
		int iRank = _probab.getRank();
		for(int i = 0; i < iRank; i++) {
			_adW[i][i] = _probab.getW(i);
		}
		int iNoOfComp = _probab.getNoOfComp();
		// Integer division: rank is split into one block per component, so rank 4 with 2
		// components gives a factor of 2 and each layer owns a 2x2 block.
		int iRankFactor = iRank/iNoOfComp;
		for(int i = 0; i < _iNoOfData; i++) {
			for(int r = 0; r < iNoOfComp; r++) {
				int iBaseRow = r*iRankFactor;
				for(int c = 0; c < iNoOfComp; c++) {
					int iBaseCol = c*iRankFactor;
					// With F = A + iB, Va and Vb are the real and imaginary parts of
					// conj(F_c)*F_r. For example, F_c = 1+2i and F_r = 3 give Va = 3 and Vb = -6.
					_adVa[i][iBaseRow][iBaseCol] =
						_layer[c].getFactorA(i)*_layer[r].getFactorA(i)+
						_layer[c].getFactorB(i)*_layer[r].getFactorB(i);
					_adVb[i][iBaseRow][iBaseCol] =
						_layer[c].getFactorA(i)*_layer[r].getFactorB(i)-
						_layer[c].getFactorB(i)*_layer[r].getFactorA(i);
					// Copies the value computed at the block's corner into every cell of the
					// block; when the factor is 1 the corner is the whole block.
					if(iRankFactor != 1) {
						for(int rc = 0; rc < iRankFactor; rc++) {
							for(int cc = 0; cc < iRankFactor; cc++) {
								_adVa[i][iBaseRow+rc][iBaseCol+cc] =
									_adVa[i][iBaseRow][iBaseCol];
								_adVb[i][iBaseRow+rc][iBaseCol+cc] =
									_adVb[i][iBaseRow][iBaseCol];
							}
						}
					}
				}
			}
		}
		// Per-component constants hoisted out of the data loop: 2*pi*d and -2*pi^2*delta^2.
		double adTwoPiKsi[] = new double[iNoOfComp];
		double adMinusTwoPiSquareDeltaKsiSquare[] = new double[iNoOfComp];
		for(int j = 0; j < iNoOfComp; j++) {
			adTwoPiKsi[j] = Math.PI*2.0*_layer[j].getDSpacing();
			adMinusTwoPiSquareDeltaKsiSquare[j] =
				-Math.PI*Math.PI*2.0*_layer[j].getDSpacingDelta()*
				_layer[j].getDSpacingDelta();
		}
		double adPhiA[] = new double[iNoOfComp];
		double adPhiB[] = new double[iNoOfComp];
		Z z = _patternParams.getZ();
		for(int i = 0; i < _iNoOfData; i++) {
			double dZ = z.getZ(i);
			double dZSquare = dZ*dZ;
			for(int j = 0; j < iNoOfComp; j++) {
				// A positive spacing delta damps the phase factor by exp(-2*pi^2*delta^2*z^2);
				// otherwise it is a pure cos/sin pair. For example, d = 10 and z = 0.025 give an
				// angle of pi/2, so PhiA is 0 and PhiB is 1 before damping.
				if(_layer[j].getDSpacingDelta() > 0.0) {
					double dTermSinCos = adTwoPiKsi[j]*dZ;
					double dTermExp = adMinusTwoPiSquareDeltaKsiSquare[j]*dZSquare;
					adPhiA[j] = Math.cos(dTermSinCos)*Math.exp(dTermExp);
					adPhiB[j] = Math.sin(dTermSinCos)*Math.exp(dTermExp);
				} else {
					double dTerm = adTwoPiKsi[j]*dZ;
					adPhiA[j] = Math.cos(dTerm);
					adPhiB[j] = Math.sin(dTerm);
				}
			}
			// Each Q entry is P scaled by the phase factor of the row's layer, which is
			// r/iRankFactor; with a factor of 2, rows 2 and 3 use layer 1. The test sees the
			// unscaled P, so entries that are zero stay zero.
			for(int r = 0; r < iRank; r++) {
				for(int c = 0; c < iRank; c++) {
					_adQa[i][r][c] = _probab.getP(r,c);
					_adQb[i][r][c] = _probab.getP(r,c);
					if(_adQb[i][r][c] > 0.0) {
						int iLayerIndex = r/iRankFactor;
						_adQa[i][r][c] *= adPhiA[iLayerIndex];
						_adQb[i][r][c] *= adPhiB[iLayerIndex];
					}
				}
			}
		}
		// The equation writes into the pattern's own intensity array rather than returning a new
		// one.
		double[] adIntens = _pattern.getIntensities();
		// A null edge array selects the regular equation; otherwise the edge matrices must be
		// rebuilt for the current data before EdgeEquation runs.
		if(_edge == null) {
			RegularEquation eq = new RegularEquation();
			eq.compute(
				_adQa, _adQb, _distrib, _adW, _adVa, _adVb, adIntens
			);
		} else {
			createEdgeMatrices();
			EdgeEquation eq = new EdgeEquation();
			eq.compute(
				_adQa, _adQb, _distrib, _adW, _adVa, _adVb, adIntens,
				_adVPrim0a, _adVPrimKa, _adV0a, _adV0b, _adVKa, _adVKb,
				_adVPrima, _adVPrimb, _adQ0a, _adQ0b
			);
		}		
		
		// correct intensities by absolute scale factor
		applyAbsoluteScale(_probab);
	}

	
	/**
	 * Appends the phase's own connectors first, then those of the probability condition; a plain
	 * Probability adds none.
	 */
	public void addConnectors(List lList, boolean bActiveOnly, boolean bNoDuplicates) {
		super.addConnectors(lList, bActiveOnly, bNoDuplicates);
		if(_probab instanceof AbstractProbabCondition) {
			((AbstractProbabCondition)_probab).addConnectors(lList, bActiveOnly, bNoDuplicates);
		}
	}

	/**
	 * Probability connectors are grouped under a "probabilities" child node, which is added only
	 * for probability conditions.
	 */
	public void addConnectorsBranch(DefaultMutableTreeNode parent) {
		// there is no check for double mutual probability dependances
		super.addConnectorsBranch(parent);
		if(_probab instanceof AbstractProbabCondition) {
			DefaultMutableTreeNode probabNode =
				new DefaultMutableTreeNode("probabilities");
			((AbstractProbabCondition)_probab).addConnectorsBranch(probabNode);
			parent.add(probabNode);
		}
	}
	
	/**
	 * The returned flag says whether the probability matrix is usable; readObject calls
	 * calcIntensities only when it is true.
	 */
	public boolean calcProbabilities() {
		if(_probab instanceof AbstractProbabCondition) {
			return ((AbstractProbabCondition)_probab).updateProbability();
		} else {
			_probab.solve();
			return _probab.verify();
		}
	}
	
	/**
	 * Checks all layers before replacing any, so a phase rejected by the checks is left unchanged.
	 */
	public void convertSmectite(int iState) {
		assert _edge == null : "Don't know yet how to convert edges";
		for(int i = 0; i < _layer.length; i++) {
			if(
				(_layer[i] instanceof DiSmectiteTwoWatContrLayer) ||
				(_layer[i] instanceof TriSmectiteTwoWatContrLayer)
			) {
				throw new IllegalArgumentException(
					"Can't handle third smectite layer in stable I/S"
				);
			}
			if(_layer[i] instanceof DiSmectiteHeatedLayer) {
				throw new IllegalArgumentException("Can't convert smectite heated layer");
			}			
		}
		// The shallow array copy keeps the original layer objects, both to inherit gene values
		// from and to restore when no substitute exists.
		AbstractLayer refLayer[] = _layer.clone();
		for(int i = 0; i < _layer.length; i++) {
			if(_layer[i] instanceof AbstractSmectite) {
				_layer[i] = PhaseFactory.getSmectiteSubstitute(_layer[i], iState, _patternParams);
				if(_layer[i] != null) {
					_layer[i].inheritSmectiteGeneValues(refLayer[i], true);
				} else {
					_layer[i] = refLayer[i];
				}
			}
		}
		// rename phase description
		if(getDescription() != null) {
			// State 0 replaces every "WAT" with "GLY" and any other state replaces "GLY" with
			// "WAT"; for example "ISS WAT" becomes "ISS GLY".
			if(iState == 0) {
				Matcher airMatcher = _airRegexPattern.matcher(getDescription());
				setDescription(airMatcher.replaceAll("GLY"));
			} else {
				Matcher matcher = _glyRegexPattern.matcher(getDescription());
				setDescription(matcher.replaceAll("WAT"));
			}
		}
	}
	
	/**
	 * Takes a full duplicate before any change so that the layers and gene values from before
	 * conversion can be inherited afterwards.
	 */
	public void convertSmectiteinIS(int iState) {
		assert _edge == null : "Don't know yet how to convert edges";
		MixedLayerPhase copy = (MixedLayerPhase)Phase.duplicatePhases(
			new Phase[] { this }
		)[0];
		// State 1 keeps layer 0 and substitutes each later layer in place, keeping the old layer
		// where no substitute exists.
		if(iState == 1) {
			AbstractLayer refLayer[] = _layer.clone();
			for(int i = 1; i < _layer.length; i++) {
				_layer[i] = PhaseFactory.getSmectiteSubstitute(_layer[i], iState, _patternParams);
				if(_layer[i] == null) {
					_layer[i] = refLayer[i];
				}
			}
		} else {
			assert iState == 0;
			// State 0 shrinks the phase to two layers: layer 0 and the substitute of the first
			// two-water smectite layer after it.
			_iPhaseType = 0;
			AbstractLayer[] aNewLayers = new AbstractLayer[2];
			aNewLayers[0] = _layer[0];
			// With more than two layers, the probability is replaced by a new condition of the
			// same R order; for R outside 0 to 2 the old one is kept.
			if(_layer.length > 2) {
				switch(_probab.getR()) {
					case 0:
						_probab = new ProbabCondition20();
						break;
					case 1:
						_probab = new ProbabCondition21();
						break;
					case 2:
						_probab = new ProbabCondition22();
						break;
				}
			}
			boolean bCorrectSmectLayerFound = false;
			for(int i = 1; i < _layer.length; i++) {
				if(
					(_layer[i] instanceof DiSmectiteTwoWatLayer) ||
					(_layer[i] instanceof TriSmectiteTwoWatLayer)
				) {
					AbstractLayer subst =
						PhaseFactory.getSmectiteSubstitute(
							_layer[i], iState, _patternParams
						);
					assert subst != null;
					aNewLayers[1] = subst;
					bCorrectSmectLayerFound = true;
					break;
				}
			}
			assert bCorrectSmectLayerFound;
			_layer = aNewLayers;
		}
		// Each smectite layer inherits gene values from the copy's layer at the same index; a
		// non-smectite position is expected to hold a non-smectite layer in the copy as well.
		for(int i = 0; i < _layer.length; i++) {
			if(_layer[i] instanceof AbstractSmectite) {
				_layer[i].inheritSmectiteGeneValues(copy._layer[i], true);
			} else {
				assert !(copy._layer[i] instanceof AbstractSmectite);
			}
		}
		// Hands the converted phase and its pre-conversion copy to
		// PhaseFactory.inheritGeneProperties.
		PhaseFactory.inheritGeneProperties(_layer, _edge, this, copy);
		// rename phase description
		if(getDescription() != null) {
			// Example for state 0: "ISS WAT" first becomes "ISS GLY" and then "IS GLY".
			if(iState == 0) {
				Matcher airMatcher = _airRegexPattern.matcher(getDescription());
				setDescription(airMatcher.replaceAll("GLY"));
				// collapse repeated "S" after "I" into a single "IS"
				Matcher isMatcher = _isRegexPattern.matcher(getDescription());
				setDescription(isMatcher.replaceAll("IS"));
			} else {
				Matcher matcher = _glyRegexPattern.matcher(getDescription());
				setDescription(matcher.replaceAll("WAT"));
			}
		}
	}

	/** Dumps results */
	public String[] dumpPhase(int iProbabType) {
		// The first line is the summary with the W ratios; P or W value lines follow only when R >
		// 0. Type 0 selects P, and any other type selects W when assertions are disabled.
		ArrayList alLines = new ArrayList();
		alLines.add(getSummaryDescription() + " " + _probab.getWRatios());
		if(_probab.getR() > 0) {
			if(iProbabType == 0) {
				alLines.addAll(_probab.getPValues());
			} else {
				assert iProbabType == 1 : "illegal probability type: "+iProbabType;
				alLines.addAll(_probab.getWValues());
			}
		}
		return (String[])alLines.toArray(new String[alLines.size()]);
	}
	
	public Probability getProbabMatrix() {
		// Returns the live object, so changes made through it affect this phase.
		return _probab;
	}

	public AbstractProbabCondition getAbstractProbabMatrix() {
		// Throws ClassCastException when the probability is a plain Probability.
		return (AbstractProbabCondition)_probab;
	}
				
	// make edge matrices - but it's not too much effective - unnecessary
	// multiplications by zero
	private void createEdgeMatrices() {
		// Edges are updated before their factors are read, matching the layer preparation in
		// calcIntensities.
		for(int i = 0; i < _edge.length; i++) {
			_edge[i].updateLayer();
			_edge[i].computeVariableFactors();
		}
		// The edge at index r serves as component r, so the edge array needs at least one edge per
		// component.
		int iRank = _probab.getRank();
		int iNoOfComp = _probab.getNoOfComp();
		int iRankFactor = iRank/iNoOfComp;
		for(int i = 0; i < _iNoOfData; i++) {			
			for(int r = 0; r < iNoOfComp; r++) {
				int iBaseRow = r*iRankFactor;
				// Each edge's squared moduli |E0|^2 and |EK|^2 are stored on the diagonal only;
				// for example A0 = 3 and B0 = 4 give 25. All off-diagonal cells keep their zero
				// from allocation.
				_adVPrim0a[i][iBaseRow][iBaseRow] =
					_edge[r].getFactorA0(i)*_edge[r].getFactorA0(i)+
					_edge[r].getFactorB0(i)*_edge[r].getFactorB0(i);
				_adVPrimKa[i][iBaseRow][iBaseRow] =
					 _edge[r].getFactorAK(i)*_edge[r].getFactorAK(i)+
					_edge[r].getFactorBK(i)*_edge[r].getFactorBK(i);
				// Spreads the diagonal value along the block diagonal; with a factor of 2, cells
				// (2,2) and (3,3) get the same value and the off-diagonal cells inside the block
				// stay zero.
				if(iRankFactor != 1) {
					for(int rc = 0; rc < iRankFactor; rc++) {
						_adVPrim0a[i][iBaseRow+rc][iBaseRow+rc] =
							_adVPrim0a[i][iBaseRow][iBaseRow];
						_adVPrimKa[i][iBaseRow+rc][iBaseRow+rc] =
							_adVPrimKa[i][iBaseRow][iBaseRow];
					}
				}
			}
		}
		for(int i = 0; i < _iNoOfData; i++) {			
			for(int r = 0; r < iNoOfComp; r++) {
				int iBaseRow = r*iRankFactor;
				for(int c = 0; c < iNoOfComp; c++) {
					int iBaseCol = c*iRankFactor;					
					// V0 is conj(E0_c)*F_r, VK is conj(F_c)*EK_r, and VPrim is conj(E0_c)*EK_r,
					// each split into real (a) and imaginary (b) parts. In VK the edge follows the
					// row and the layer follows the column, the reverse of V0.
					_adV0a[i][iBaseRow][iBaseCol] =
						_edge[c].getFactorA0(i)*_layer[r].getFactorA(i)+
						_edge[c].getFactorB0(i)*_layer[r].getFactorB(i);
					_adV0b[i][iBaseRow][iBaseCol] =
						_edge[c].getFactorA0(i)*_layer[r].getFactorB(i)-
						_edge[c].getFactorB0(i)*_layer[r].getFactorA(i);
					_adVKa[i][iBaseRow][iBaseCol] =
						_edge[r].getFactorAK(i)*_layer[c].getFactorA(i)+
						_edge[r].getFactorBK(i)*_layer[c].getFactorB(i);
					_adVKb[i][iBaseRow][iBaseCol] =
						_edge[r].getFactorBK(i)*_layer[c].getFactorA(i)-
						_edge[r].getFactorAK(i)*_layer[c].getFactorB(i);
					_adVPrima[i][iBaseRow][iBaseCol] =
						 _edge[c].getFactorA0(i)*_edge[r].getFactorAK(i)+
						 _edge[c].getFactorB0(i)*_edge[r].getFactorBK(i);
					_adVPrimb[i][iBaseRow][iBaseCol] =
						 _edge[c].getFactorA0(i)*_edge[r].getFactorBK(i)-
						 _edge[c].getFactorB0(i)*_edge[r].getFactorAK(i);
					if(iRankFactor != 1) {
						for(int rc = 0; rc < iRankFactor; rc++) {
							for(int cc = 0; cc < iRankFactor; cc++) {
								_adV0a[i][iBaseRow+rc][iBaseCol+cc] =
									_adV0a[i][iBaseRow][iBaseCol];
								_adV0b[i][iBaseRow+rc][iBaseCol+cc] =
									_adV0b[i][iBaseRow][iBaseCol];
								_adVKa[i][iBaseRow+rc][iBaseCol+cc] =
									_adVKa[i][iBaseRow][iBaseCol];
								_adVKb[i][iBaseRow+rc][iBaseCol+cc] =
									_adVKb[i][iBaseRow][iBaseCol];
								_adVPrima[i][iBaseRow+rc][iBaseCol+cc] =
									_adVPrima[i][iBaseRow][iBaseCol];
								_adVPrimb[i][iBaseRow+rc][iBaseCol+cc] =
									_adVPrimb[i][iBaseRow][iBaseCol];
							}
						}
					}
				}
			}
		}
		// Edge phase factors use getDSpacing0 and are never damped, unlike the layer factors in
		// calcIntensities.
		double adTwoPiKsi[] = new double[iNoOfComp];
		for(int j = 0; j < iNoOfComp; j++) {
			adTwoPiKsi[j] = Math.PI*2.0*_edge[j].getDSpacing0();
		}
		double adPhi0A[] = new double[iNoOfComp];
		double adPhi0B[] = new double[iNoOfComp];
		Z z = _patternParams.getZ();
		for(int i = 0; i < _iNoOfData; i++) {
			double dZ = z.getZ(i);
			double dZSquare = dZ*dZ;
			for(int j = 0; j < iNoOfComp; j++) {
					double dTerm = adTwoPiKsi[j]*dZ;
					adPhi0A[j] = Math.cos(dTerm);
					adPhi0B[j] = Math.sin(dTerm);
			}
			// Q0 is P scaled by the row layer's edge phase factor; as with Q, zero probabilities
			// stay zero.
			for(int r = 0; r < iRank; r++) {
				for(int c = 0; c < iRank; c++) {
					_adQ0a[i][r][c] = _probab.getP(r,c);
					_adQ0b[i][r][c] = _probab.getP(r,c);
					if(_adQ0b[i][r][c] > 0.0) {
						int iLayerIndex = r/iRankFactor;
						_adQ0a[i][r][c] *= adPhi0A[iLayerIndex];
						_adQ0b[i][r][c] *= adPhi0B[iLayerIndex];
					}
				}
			}
		}
	}

	
	/**
	 * Writes the phase element read back by deserializeXML; sigma_star is written only when a
	 * sigma connector exists and is active.
	 */
	public Element serializeXML() {
		Element phase = new Element("phase");
		phase.setAttribute("type", "mixed");
		phase.setAttribute("name", getDescription());
		if((_sigmaGeneConnector != null) && _bSigmaGeneActive) {
			phase.setAttribute("sigma_star", String.valueOf(_sigmaGeneConnector.getValue()));
		}
		Element layersAndEdges[] = LayerAndEdge.serializeXML(_layer, _edge);
		for(int i = 0; i < layersAndEdges.length; i++) {
			phase.addContent(layersAndEdges[i]);
		}
		Element distribution = new Element("distribution");
		if(_distrib instanceof LognormalDistribution) {
			distribution.setAttribute("type", "lognormal");
		} else if(_distrib instanceof AnyDistribution) {
			distribution.setAttribute("type", "single_crystal");
		}
		// A lognormal distribution is written with the T it is built from, as deserializeXML builds
		// it from Tmean again; its discrete mean differs from that T.
		distribution.setAttribute("Tmean", String.valueOf((_distrib instanceof LognormalDistribution) ?
			((LognormalDistribution)_distrib).getT() : _distrib.getMean()));
		// The class count is written as Tmax, which deserializeXML passes back as the class limit
		// of a lognormal distribution.
		distribution.setAttribute("Tmax", String.valueOf(_distrib.getNoOfClasses()));
		phase.addContent(distribution);
		phase.addContent(_probab.serializeXML());
		return phase;
	}

	// this is static because more different phases can be deserialized from one element
	public static Phase[] deserializeXML(Element owner, PatternParams patternParams)
		throws IllegalArgumentException, DataConversionException
	{
		// Each "phase" child becomes one array entry in document order; the first invalid phase
		// throws, so no partly filled array is returned.
		List lPhases = owner.getChildren("phase");
		if(lPhases.size() == 0) {
			throw new IllegalArgumentException("Missing phases in mixture");
		}
		Phase[] aPhases = new Phase[lPhases.size()];
		int iCurrentPhase = 0;
		Iterator iterator = lPhases.iterator();
		while(iterator.hasNext()) {
			Element ePhase = (Element)iterator.next();
			Attribute aType = ePhase.getAttribute("type");
			Attribute aName = ePhase.getAttribute("name");
			String sName = null;
			// A missing name falls back to "unnamed" in messages and in the description.
			if(aName == null) {
				sName = "unnamed";
			} else{
				sName = aName.getValue();
			}
			if(aType == null) {
				throw new IllegalArgumentException("Missing type in phase "+sName);
			}
			
			Attribute aSigmaStar = ePhase.getAttribute("sigma_star");
			double dSigmaStar = -1.0; // it can't be negative as a real value
			if(aSigmaStar != null) {
				dSigmaStar = aSigmaStar.getDoubleValue();
				// Both limits are inclusive; a value equal to a limit is accepted.
				if((dSigmaStar < PatternParams.LP_ORIENTATION_LOW) || (dSigmaStar > PatternParams.LP_ORIENTATION_HIGH)) {
					throw new IllegalArgumentException(
						"In phase "+sName+" sigma star out of limits: "+
							PatternParams.LP_ORIENTATION_LOW+" - "+PatternParams.LP_ORIENTATION_HIGH
					);
				}
			}
			
			// The type match ignores case: "mixed" builds a MixedLayerPhase and "mono" builds a
			// single-layer Phase.
			if(aType.getValue().toLowerCase().equals("mixed")) {
				LayerAndEdge aLayersAndEdges[] = null;
				try {
					aLayersAndEdges = LayerAndEdge.deserializeXML(ePhase, patternParams);
				} catch(IllegalArgumentException iae) {
					throw new IllegalArgumentException(
						"In phase '"+sName+"', following error occured:\n"+iae
							.getMessage()
					);
				}
				// Parallel arrays; an edge entry is null for a layer with no edge.
				AbstractLayer[] layers = new AbstractLayer[aLayersAndEdges.length];
				AbstractEdge[] edges = new AbstractEdge[aLayersAndEdges.length];
				for(int i = 0; i < aLayersAndEdges.length; i++) {
					layers[i] = aLayersAndEdges[i].getLayer();
					edges[i] = aLayersAndEdges[i].getEdge();
				} 
				// Edges must be given for all layers or for none; a null edge array later selects
				// the regular equation.
				int iEdgesConsistency = verifyEdgeConsistence(edges);
				if(iEdgesConsistency == EMPTY) {
					edges = null; // noone layer has edge
				} else if(iEdgesConsistency == PARTLY) {
					throw new IllegalArgumentException(
						"In phase '"+sName+"', not all layers has specified edges"
					);
				}
				Probability probab = null;
				try {
					// Knows the layer count; both exception kinds are rethrown as
					// IllegalArgumentException carrying the phase name.
					probab = Probability.deserializeXML(layers.length, ePhase);
				} catch(IllegalArgumentException iae) {
					throw new IllegalArgumentException(
						"In phase '"+sName+"', following probability error occured:\n"+iae
							.getMessage()
					);
				} catch(DataConversionException dce) {
					throw new IllegalArgumentException(
						"In phase '"+sName+"', following probability error occured:\n"+dce
							.getMessage()
					);
				}
				Element eDistrib = ePhase.getChild("distribution");
				if(eDistrib == null) {
					throw new IllegalArgumentException("Missing distribution in phase '"+sName+"'");
				}
				Attribute aDistType = eDistrib.getAttribute("type");
				if(aDistType == null) {
					throw new IllegalArgumentException("Missing distribution type in phase '"+sName+"'");
				}
				String sType = aDistType.getValue();
				Attribute aTMean = eDistrib.getAttribute("Tmean");
				if(aTMean == null) {
					throw new IllegalArgumentException("Missing distribution T mean in phase '"+sName+"'");
				}
				// A non-numeric Tmean throws DataConversionException, which propagates as
				// declared.
				double dTmean = aTMean.getDoubleValue();
				Attribute aTMax = eDistrib.getAttribute("Tmax");
				Distribution distrib = null;
				// The type is trimmed and lowercased. Without Tmax, the class limit comes from
				// calcDistLimit(Tmean, T_LIMIT_FACTOR). single_crystal ignores Tmax and rounds
				// Tmean, so 7.5 gives 8 classes.
				if(sType.trim().toLowerCase().equals("lognormal")) {
					if(aTMax != null) {
						// defined noOfClasses
						int iTmax = aTMax.getIntValue();
						distrib = new LognormalDistribution(dTmean, iTmax);
					} else {
						distrib = new LognormalDistribution(
							dTmean,
							calcDistLimit(dTmean, T_LIMIT_FACTOR)
						);
					}
				} else if(sType.trim().toLowerCase().equals("single_crystal")) {
					distrib = new AnyDistribution(
						(int)Math.round(dTmean)
					);
				} else {
					throw new IllegalArgumentException(
						"Unknown distribution type '"+sType+"' in phase '"+sName+"'"
					);
				}
				// The -1 sentinel means no sigma star, so only a value of 0 or more turns the gene
				// on and sets it.
				aPhases[iCurrentPhase] = new MixedLayerPhase(
					patternParams, layers, edges, probab, Script.USER_PHASE,
					(dSigmaStar >= 0.0)
				);
				if(dSigmaStar >= 0.0) {
					aPhases[iCurrentPhase].setSigmaStarGeneValue(dSigmaStar);
				}
				aPhases[iCurrentPhase].setDistribution(distrib);
				aPhases[iCurrentPhase].setDescription(sName);
			} else if(aType.getValue().toLowerCase().equals("mono")) {
				// Parses layers and the distribution like the mixed branch, but reads no
				// probability and accepts at most one layer.
				LayerAndEdge aLayersAndEdges[] = null;
				try {
					aLayersAndEdges = LayerAndEdge.deserializeXML(ePhase, patternParams);
				} catch(IllegalArgumentException iae) {
					throw new IllegalArgumentException(
						"In phase '"+sName+"', following error occured:\n"+iae
							.getMessage()
					);
				}
				if(aLayersAndEdges.length > 1) {
					throw new IllegalArgumentException(
						"More than one layer in phase '"+sName+"'" 
					);
				}
				Element eDistrib = ePhase.getChild("distribution");
				if(eDistrib == null) {
					throw new IllegalArgumentException("Missing distribution in phase '"+sName+"'");
				}
				Attribute aDistType = eDistrib.getAttribute("type");
				if(aDistType == null) {
					throw new IllegalArgumentException("Missing distribution type in phase '"+sName+"'");
				}
				String sType = aDistType.getValue();
				Attribute aTMean = eDistrib.getAttribute("Tmean");
				if(aTMean == null) {
					throw new IllegalArgumentException("Missing distribution T mean in phase '"+sName+"'");
				}
				double dTmean = aTMean.getDoubleValue();
				Attribute aTMax = eDistrib.getAttribute("Tmax");
				Distribution distrib = null;
				if(sType.trim().toLowerCase().equals("lognormal")) {
					if(aTMax != null) {
						// defined noOfClasses
						int iTmax = aTMax.getIntValue();
						distrib = new LognormalDistribution(dTmean, iTmax);
					} else {
						distrib = new LognormalDistribution(
							dTmean,
							calcDistLimit(dTmean, T_LIMIT_FACTOR)
						);
					}					
				} else if(sType.trim().toLowerCase().equals("single_crystal")) {
					distrib = new AnyDistribution(
						(int)Math.round(dTmean)
					);
				} else {
					throw new IllegalArgumentException(
						"Unknown distribution type '"+sType+"' in phase '"+sName+"'"
					);
				}
				// Builds a plain Phase from the single layer and its possibly null edge.
				aPhases[iCurrentPhase] =
					new Phase(
						patternParams, aLayersAndEdges[0].getLayer(), aLayersAndEdges[0]
							.getEdge(), Script.USER_PHASE, (dSigmaStar >= 0.0)
					);
				if(dSigmaStar >= 0.0) {
					aPhases[iCurrentPhase].setSigmaStarGeneValue(dSigmaStar);
				}
				aPhases[iCurrentPhase].setDistribution(distrib);
				aPhases[iCurrentPhase].setDescription(sName);
			} else {
				throw new IllegalArgumentException("Unknown type of phase "+sName);
			}
			iCurrentPhase++;
		}
		
		// test sigma star values for all phases
		boolean bFirstSigmaPresent = aPhases[0].isSigmaStarGenePresent();
		// Every phase must agree with the first on sigma-star presence; a first phase with it and
		// a second without it is rejected.
		for(int i = 0; i < aPhases.length; i++) {
			if(bFirstSigmaPresent != aPhases[i].isSigmaStarGenePresent()) {
				throw new IllegalArgumentException(
					"Some sigma-star values are missing"
				);
			}
		}
		
		return aPhases;
	}
	
	/**
	 * Counts the non-null edges: 0 gives EMPTY, all gives FULL, anything between gives PARTLY; for
	 * example 2 of 3 gives PARTLY.
	 */
	private static int verifyEdgeConsistence(AbstractEdge[] edges) {
		assert edges.length > 0;
		int iPresentCount = 0;
		for(int i = 0; i < edges.length; i++) {
			if(edges[i] != null) {
				iPresentCount++;
			}
		}
		if(iPresentCount == 0) {
			return EMPTY;
		} else if(iPresentCount < edges.length) {
			return PARTLY;
		} else {
			assert iPresentCount == edges.length;
			return FULL;
		}
	}
	
	/**
	 * After default reading, the transient buffers are null, so initMatrices runs before any
	 * calculation; intensities are recomputed only when the probabilities come out valid.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		initMatrices(_edge != null);
		if(calcProbabilities()) {
			// all computations completed successfully
			calcIntensities();
		}
	}
}
