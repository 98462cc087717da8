/*
 * Turns three gene values into the weights of a four-component matrix with no layer-to-layer
 * memory (R=0), and reads them back. updateProbability first resets the matrices, then writes Wb,
 * Wc and Wd from Wa and two nested ratios, and leaves all else to the inherited solve and verify.
 * setGenes inverts the same two ratios from a given matrix. Wa is not passed to setW here.
 */
package net.mirovik.xrd.mod.probab;

import java.io.Serializable;

import net.mirovik.xrd.mod.gene.GeneConnector;

/**
 * Four-component condition for a probability matrix with R=0.
 */
public class ProbabCondition40 extends AbstractProbabCondition implements
		Serializable {
	private static final long serialVersionUID = 8295351308009093330L;

	private static final int NO_OF_COMP = 4;
	private static final int R = 0;

	private static final int WA_ID = 0;
	private static final int RATIO_B_CD_ID = 1;
	private static final int RATIO_C_D_ID = 2;
		
	private static final double[] LOW_LIMIT = new double[] { 0., 0., 0. };
	private static final double[] HIGH_LIMIT = new double[] { 1., 1., 1. };
	private static final double[] DEFAULT = new double[] {0.25, 0.5, 0.5};
	private static final double[] DECAY_CONST = new double[] { 2., 2., 2.};

	public ProbabCondition40() {
		this(LOW_LIMIT[WA_ID], HIGH_LIMIT[WA_ID]);
	}

	public ProbabCondition40(double dWiLow, double dWiHigh) {
		super(NO_OF_COMP, R);

		_aConnectors = new GeneConnector[LOW_LIMIT.length];
		_aConnectors[WA_ID] = new GeneConnector(LOW_LIMIT[WA_ID], HIGH_LIMIT[WA_ID],
					DEFAULT[WA_ID], DECAY_CONST[WA_ID]);
		_aConnectors[WA_ID].getGene().setName("Wa");
		_aConnectors[WA_ID].getGene().setLimits(dWiLow, dWiHigh);
		
		_aConnectors[RATIO_B_CD_ID] = new GeneConnector(LOW_LIMIT[RATIO_B_CD_ID], HIGH_LIMIT[RATIO_B_CD_ID],
				DEFAULT[RATIO_B_CD_ID], DECAY_CONST[RATIO_B_CD_ID]);
		_aConnectors[RATIO_B_CD_ID].getGene().setName("Wb/(Wb+Wc+Wd)");
		
		_aConnectors[RATIO_C_D_ID] = new GeneConnector(LOW_LIMIT[RATIO_C_D_ID], HIGH_LIMIT[RATIO_C_D_ID],
				DEFAULT[RATIO_C_D_ID], DECAY_CONST[RATIO_C_D_ID]);
		_aConnectors[RATIO_C_D_ID].getGene().setName("Wc/(Wc+Wd)");
		
		
		_iWaConnId = WA_ID;
	}

	@Override
	public boolean updateProbability() {
		// premature step : W and P are reset
		resetMatrices();
		
		// Each of the three weights is 1-Wa times nested shares, so for gene values in [0,1] they
		// sum to 1-Wa. With the defaults (0.25, 0.5, 0.5): Wb = 0.75*0.5 = 0.375, Wc =
		// 0.75*0.5*0.5 = 0.1875 and Wd = 0.1875.
		setW(1, (1 - _aConnectors[WA_ID].getValue()) * _aConnectors[RATIO_B_CD_ID].getValue());
		setW(2, (1 - _aConnectors[WA_ID].getValue()) * (1 - _aConnectors[RATIO_B_CD_ID].getValue()) * _aConnectors[RATIO_C_D_ID].getValue());
		setW(3, (1 - _aConnectors[WA_ID].getValue()) * (1 - _aConnectors[RATIO_B_CD_ID].getValue()) * (1 - _aConnectors[RATIO_C_D_ID].getValue()) );

		
		int iResult = solve();
		
		// True only when solve returns OK and verify accepts the result; any other outcome means
		// these gene values give no usable matrix.
		if ((iResult == OK) && verify())
			return true;
		else
			return false;
	}
	
	@Override
	protected void setGenes(Probability probab) throws IllegalArgumentException {
		setGeneValue(WA_ID, probab.getW0(0));
		// This is the inverse of the splits in updateProbability. When Wa is 1, Wb+Wc+Wd is zero
		// and both ratios become 0/0, which is NaN in double arithmetic.
		setGeneValue(RATIO_B_CD_ID, probab.getW0(1) / (probab.getW0(1) + probab.getW0(2) + probab.getW0(3)));
		setGeneValue(RATIO_C_D_ID, probab.getW0(2) / (probab.getW0(2) + probab.getW0(3)));
	}
}
