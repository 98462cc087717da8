package net.mirovik.xrd.mod.probab;

import java.io.Serializable;

import net.mirovik.xrd.mod.gene.GeneConnector;

/**
 * Applies if relative amount of illite is at least 0.5 and if the probability
 * matrix describes R=2. Probabilities between components b and c are set to
 * zero.
 */
public class ProbabCondition32 extends AbstractProbabCondition implements
		Serializable {
	/**
	 * Changing this value breaks deserialization of instances stored with the current one.
	 */
	private static final long serialVersionUID = 6535200272494327858L;

	/**
	 * Three components with R=2 conditional probabilities.
	 */
	private static final int NO_OF_COMP = 3;
	private static final int R = 2;

	/**
	 * Positions in the connector array and in LOW_LIMIT, DEFAULT, HIGH_LIMIT and DECAY_CONST. All
	 * four arrays must keep six entries in this order.
	 */
	private static final int WA_ID = 0;
	private static final int W_RATIO_ID = 1;
	private static final int PAAA_OR_PBAB_ID = 2;
	private static final int WBAB_RATIO_ID = 3;
	private static final int WBA_RATIO_ID = 4;
	private static final int WCA_RATIO_ID = 5;

	/**
	 * The 0.5 floor on Wa is the illite minimum that verifyInputMatrix enforces.
	 */
	private static final double[] LOW_LIMIT = new double[] { 0.5, 0.0, 0.0,
			0.0, 0.0, 0.0 };
	private static final double[] DEFAULT = new double[] { 0.8, 0.5, 0.5,
			0.5, 0.5, 0.5 };
	private static final double[] HIGH_LIMIT = new double[] { 1.0, 1.0, 1.0,
			1.0, 1.0, 1.0 };
	private static final double[] DECAY_CONST = new double[] { 2.0, 2.0, 2.0,
			2.0, 2.0, 2.0 };

	/**
	 * Illite content threshold.
	 */
	private static final double ILLITE_TRESHOLD = 0.6666666666666;

	public ProbabCondition32() {
		this(LOW_LIMIT[WA_ID], HIGH_LIMIT[WA_ID]);
	}

	/**
	 * dWiLow and dWiHigh replace only the Wa limits. The other genes keep the 0..1 range from the
	 * arrays.
	 */
	public ProbabCondition32(double dWiLow, double dWiHigh) {
		super(NO_OF_COMP, R);

		_aConnectors = new GeneConnector[LOW_LIMIT.length];
		for (int i = 0; i < _aConnectors.length; i++)
			_aConnectors[i] = new GeneConnector(LOW_LIMIT[i], HIGH_LIMIT[i],
					DEFAULT[i], DECAY_CONST[i]);

		_aConnectors[WA_ID].getGene().setName("Wa");
		_aConnectors[WA_ID].getGene().setLimits(dWiLow, dWiHigh);
		_aConnectors[W_RATIO_ID].getGene().setName("Wb/(Wb+Wc)");
		_aConnectors[PAAA_OR_PBAB_ID].getGene().setName(
				"Paaa(0.5<Wa<0.67) or PBAB(0.67<Wa<1)");
		_aConnectors[WBAB_RATIO_ID].getGene().setName(
				"(Wbab+Wbac)/(Wbab+Wbac+Wcab+Wcac)");
		_aConnectors[WBA_RATIO_ID].getGene().setName(
				"Wbab/(Wbab+Wbac)");
		_aConnectors[WCA_RATIO_ID].getGene().setName(
				"Wcab/(Wcab+Wcac)");

		// These tell the base class which gene holds Wa and which one controls P.
		_iWaConnId = WA_ID;
		_iPControlConnId = PAAA_OR_PBAB_ID;
	}
	
	@Override
	public boolean updateProbability() {
		// premature step : W and P are reset
		resetMatrices();

		// correct values of W are handled
		double dWa = _aConnectors[WA_ID].getValue();
		// Wb and Wc share the remainder 1-Wa. With Wa=0.8 and a ratio of 0.5, Wb=0.1 and Wc=0.1.
		double dWb = (1 - dWa) * _aConnectors[W_RATIO_ID].getValue();
		double dWc = (1 - dWa - dWb);
		setW(1, dWb);
		setW(2, dWc);

		// cross-interactions between components b and c are set to ZERO
		setP(1, 1, 1, 0);
		// These are the same b/c cross entries that verifyInputMatrix requires to be zero. Keep
		// the two lists in step.
		setP(1, 1, 2, 0);
		setP(1, 2, 1, 0);
		setP(1, 2, 2, 0);
		setP(2, 4, 4, 0);
		setP(2, 4, 5, 0);
		setP(2, 5, 7, 0);
		setP(2, 5, 8, 0);
		setP(2, 7, 4, 0);
		setP(2, 7, 5, 0);
		setP(2, 8, 7, 0);
		setP(2, 8, 8, 0);

		// R=1 probabilities are solved first
		int iOK = solve(1);
		// Java assertions are off unless enabled, so normally this return code is not checked.
		assert iOK == OK;	// this should never happen

		// check structural limit on Pbab durig additional calculations (that are
		// normally done by solve).
		double dPBAB = 0.;
		// dWB equals 1-Wa.
		double dWB = dWb + dWc;
		// Below about 2/3 the gene is Paaa and PBAB is derived from it: PBAB =
		// 1-(Wa-WB)/WB*(1-Paaa). With Wa=0.6, WB=0.4 and Paaa=0.8, PBAB = 1-0.5*0.2 = 0.9.
		if (_aConnectors[WA_ID].getValue() < ILLITE_TRESHOLD)	// Structural con.
			dPBAB = 1. - (dWa - dWB)/dWB * (1. - _aConnectors[PAAA_OR_PBAB_ID].getValue());
		else // keep PBAB as specified (user defined)
			dPBAB = _aConnectors[PAAA_OR_PBAB_ID].getValue();

		// corresponds to WAB
		double dWBAB = dWB * getP(1, 1, 0) * dPBAB;

		// knowing what's Wbab+Wbac Wcab+Wcac distribution density might
		// be determined
		// Wbab + Wbac
		double dWbaTotal = dWBAB * _aConnectors[WBAB_RATIO_ID].getValue(); 
		// Wbab and Wbac
		double dWbab = dWbaTotal * _aConnectors[WBA_RATIO_ID].getValue();
		// The two parts always add up to dWbaTotal.
		double dWbac = dWbaTotal * (1 - _aConnectors[WBA_RATIO_ID].getValue());

		// Wcab + Wcac
		double dWcaTotal = dWBAB - dWbaTotal;
		// Wcab and Wcac
		double dWcab = dWcaTotal * _aConnectors[WCA_RATIO_ID].getValue();
		// Same split for the c-started pair. dWcaTotal is whatever dWBAB has left after dWbaTotal.
		double dWcac = dWcaTotal * (1 - _aConnectors[WCA_RATIO_ID].getValue());

		// ckecking mass conservation
		if ((dWb == 0) && ((dWbab != 0) || (dWbac != 0)) || 
			(dWc == 0) && ((dWcab != 0) || (dWcac != 0)))
			return false;

		// setting the probabilities of Pbab, Pbac, Pcab and Pcac
		setP(2, 3, 1, dWb > 0. ? dWbab / dWb : 0.);
		// The guard avoids 0/0. The check above already returned false if a zero Wb or Wc had
		// nonzero numerators.
		setP(2, 3, 2, dWb > 0. ? dWbac / dWb : 0.);
		setP(2, 6, 1, dWc > 0. ? dWcab / dWc : 0.);
		setP(2, 6, 2, dWc > 0. ? dWcac / dWc : 0.);
		
		// sets remaining probabilities and verfies if solutions exists
		int iResult = solve();

		// Success needs both a zero result from solve and a passing verify.
		if ((iResult == OK) && verify())
			return true;
		else
			return false;
	}

	@Override
	protected void setGenes(Probability probab) throws IllegalArgumentException {
		// This throws before any gene is changed, so a rejected matrix leaves the genes as they
		// were.
		verifyInputMatrix(probab);

		setGeneValue(WA_ID, probab.getW0(0));
		// If Wb and Wc are both zero, this is 0/0 and gives NaN.
		setGeneValue(W_RATIO_ID, probab.getW0(1) / (probab.getW0(1) + probab.getW0(2)));

		// calculating WBAB
		double dWBAB = probab.getW(3, toIndex("bab")) 
						+ probab.getW(3, toIndex("bac"))
						+ probab.getW(3, toIndex("cab"))
						+ probab.getW(3, toIndex("cac"));

		// if illite content is under the limit
		// structural constraints determines Pbab
		if (probab.getW0(WA_ID) < ILLITE_TRESHOLD)
			setGeneValue(PAAA_OR_PBAB_ID, probab.getP(2, 0, 0));
		else
			setGeneValue(PAAA_OR_PBAB_ID, dWBAB / (probab.getW0(1) + probab.getW0(2)) / getP(1, 1, 0));
		// splits PBAB into PBAB and PBAC
		setGeneValue(WBAB_RATIO_ID, (probab.getW(3, toIndex("bab")) + probab.getW(3, toIndex("bac"))) / dWBAB);
		// This is the inverse of the dWbab split in updateProbability. If Wbab+Wbac is zero, it
		// gives NaN.
		setGeneValue(WBA_RATIO_ID, probab.getW(3, toIndex("bab")) / (probab.getW(3, toIndex("bab")) + probab.getW(3, toIndex("bac"))));
		// This is the inverse of the dWcab split. If Wcab+Wcac is zero, it gives NaN.
		setGeneValue(WCA_RATIO_ID, probab.getW(3, toIndex("cab")) / (probab.getW(3, toIndex("cab")) + probab.getW(3, toIndex("cac"))));
	}

	/**
	 * Verfies if R=2 probability matrix satisfies constrains
	 * 
	 * @param probab
	 *            the probability matrix to be verified
	 * @throws IllegalArgumentException
	 *             if the matrix does not satisfy some constraint
	 */
	private void verifyInputMatrix(Probability probab)
			throws IllegalArgumentException {
		// checks if number of illite SIs satisfy the limits
		if (probab.getW0(0) < LOW_LIMIT[0])
			throw new IllegalArgumentException(
					"Illite content lower than limit [" + LOW_LIMIT[0] + "]: "
							+ probab.getW0(0));

		// cross interactions must be Zero
		if (probab.getP(1, 1, 1) != 0)
			throw new IllegalArgumentException("Pbb is required to be zero in this matrix");
		// Each of these checks mirrors one of the entries zeroed in updateProbability.
		if (probab.getP(1, 1, 2) != 0)
			throw new IllegalArgumentException("Pbc is required to be zero in this matrix");
		if (probab.getP(1, 2, 1) != 0)
			throw new IllegalArgumentException("Pcb is required to be zero in this matrix");
		if (probab.getP(1, 2, 2) != 0)
			throw new IllegalArgumentException("Pcc is required to be zero in this matrix");
		if (probab.getP(2, 4, 4) != 0)
			throw new IllegalArgumentException("Pbbb is required to be zero in this matrix");
		if (probab.getP(2, 4, 5) != 0)
			throw new IllegalArgumentException("Pbbc is required to be zero in this matrix");
		if (probab.getP(2, 5, 7) != 0)
			throw new IllegalArgumentException("Pbcb is required to be zero in this matrix");
		if (probab.getP(2, 5, 8) != 0)
			throw new IllegalArgumentException("Pbcc is required to be zero in this matrix");
		if (probab.getP(2, 7, 4) != 0)
			throw new IllegalArgumentException("Pcbb is required to be zero in this matrix");
		if (probab.getP(2, 7, 5) != 0)
			throw new IllegalArgumentException("Pcbc is required to be zero in this matrix");
		if (probab.getP(2, 8, 7) != 0)
			throw new IllegalArgumentException("Pccb is required to be zero in this matrix");
		if (probab.getP(2, 8, 8) != 0)
			throw new IllegalArgumentException("Pccc is required to be zero in this matrix");
	}
}
