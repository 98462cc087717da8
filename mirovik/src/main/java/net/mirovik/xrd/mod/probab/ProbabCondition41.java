/*
 * Maps twelve genes onto a four-component matrix with nearest-neighbour memory (R=1). Wa and two
 * nested ratios fix the weights Wb, Wc and Wd. One control gene fixes WBB, the total weight of
 * pairs made only of b, c and d. The other ratios split WBB first by the leading component and
 * then by the following one. updateProbability turns these pair weights into conditional
 * probabilities P(1,i,j) = Wij/Wi, then calls the inherited solve to fill the rest and verify to
 * check it. setGenes reads the same quantities back from an existing matrix.
 */
package net.mirovik.xrd.mod.probab;

import java.io.Serializable;

import net.mirovik.xrd.mod.gene.GeneConnector;

/**
 * Four-component condition for a probability matrix with R=1.
 */
public class ProbabCondition41 extends AbstractProbabCondition implements
		Serializable {
	private static final long serialVersionUID = 4792693446257880582L;

	private static final int NO_OF_COMP = 4;
	private static final int R = 1;

	/**
	 * Each constant is an index into _aConnectors; the comment beside each one gives the quantity
	 * its gene holds.
	 */
	private static final int WA_ID = 0;
	// Wb/(Wb+Wc+Wd)	: 0..1
	private static final int W_RATIO_B_CD_ID = 1;
	// Wc/(Wc+Wd)	: 0..1
	private static final int W_RATIO_C_D_ID = 2;
	
	// Paa/PBB
	private static final int PAA_OR_PBB_ID = 3;
	
	// (Wbb+Wbc+Wbd)/WBB
	private static final int WB_RATIO_ID = 4;
	// Wbb/(Wbb+Wbc+Wbd)
	private static final int WB_RATIO_B_CD_ID = 5;
	// Wbc/(Wbc+Wbd)
	private static final int WB_RATIO_C_D_ID = 6;
	
	// (Wcb+Wcc+Wcd)/(Wcb+Wcc+Wcd+Wdb+Wdc+Wdd)
	private static final int WC_RATIO_ID = 7;
	// Wcb/(Wcb+Wcc+Wcd)
	private static final int WC_RATIO_B_CD_ID = 8;
	// Wcc/(Wcc+Wcd)
	private static final int WC_RATIO_C_D_ID = 9;

	// Wdb/(Wdb+Wdc+Wdd)
	private static final int WD_RATIO_B_CD_ID = 10;
	// Wdc/(Wdc+Wdd)
	private static final int WD_RATIO_C_D_ID = 11;
	
	private static final double[] LOW_LIMIT = new double[] { 0., 0., 0., 0., 0., 0.
		, 0., 0., 0., 0., 0., 0., 0.};
	private static final double[] DEFAULT = new double[] {0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 
		0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5 };
	private static final double[] HIGH_LIMIT = new double[] { 1., 1., 1., 1., 1., 1.
		, 1., 1., 1., 1., 1., 1., 1.};
	private static final double[] DECAY_CONST = new double[] { 2., 2., 2., 2.
		, 2., 2., 2., 2., 2., 2., 2., 2., 2.};

	public ProbabCondition41() {
		this(LOW_LIMIT[WA_ID], HIGH_LIMIT[WA_ID]);
	}

	public ProbabCondition41(double dWiLow, double dWiHigh) {
		super(NO_OF_COMP, R);

		// The array is sized from the last gene index, giving twelve connectors (0..11). The loop
		// reads only those entries of the limit and default arrays.
		_aConnectors = new GeneConnector[WD_RATIO_C_D_ID + 1];
		for (int i = 0; i < _aConnectors.length; i++)
			_aConnectors[i] = new GeneConnector(LOW_LIMIT[i], HIGH_LIMIT[i],
					DEFAULT[i], DECAY_CONST[i]);

		_aConnectors[WA_ID].getGene().setName("Wa");
		_aConnectors[WA_ID].getGene().setLimits(dWiLow, dWiHigh);
		_aConnectors[W_RATIO_B_CD_ID].getGene().setName("Wb/(Wb+Wc+Wd)");
		_aConnectors[W_RATIO_C_D_ID].getGene().setName("Wc/(Wc+Wd)");
		_aConnectors[PAA_OR_PBB_ID].getGene().setName(
				"Paa(Wa<0.5) or PBB(Wa>0.5)");
		_aConnectors[WB_RATIO_ID].getGene().setName(
				"(Wbb+Wbc+Wbd)/WBB");
		_aConnectors[WB_RATIO_B_CD_ID].getGene().setName(
				"Wbb/(Wbb+Wbc+Wbd)");
		_aConnectors[WB_RATIO_C_D_ID].getGene().setName(
				"Wbc/(Wbc+Wbd)");
		
		_aConnectors[WC_RATIO_ID].getGene().setName(
				"(Wcb+Wcc+Wcd)/(Wcb+Wcc+Wcd+Wdb+Wdc+Wdd)");
		_aConnectors[WC_RATIO_B_CD_ID].getGene().setName(
				"Wcb/(Wcb+Wcc+Wcd)");
		_aConnectors[WC_RATIO_C_D_ID].getGene().setName(
				"Wcc/(Wcc+Wcd)");

		_aConnectors[WD_RATIO_B_CD_ID].getGene().setName(
				"Wdb/(Wdb+Wdc+Wdd)");
		_aConnectors[WD_RATIO_C_D_ID].getGene().setName(
				"Wdc/(Wdc+Wdd)");

		_iWaConnId = WA_ID;
		_iPControlConnId = PAA_OR_PBB_ID;
	}
	
	@Override
	public boolean updateProbability() {
		// premature step : W and P are reset
		resetMatrices();
		// Wa is only read here; just Wb, Wc and Wd are written with setW. With the defaults (all
		// 0.5): Wb = 0.25, Wc = 0.125 and Wd = 0.125.
		double dWa = _aConnectors[WA_ID].getValue();
		
		double dWb = (1 - dWa ) * _aConnectors[W_RATIO_B_CD_ID].getValue();
		double dWc = (1 - dWa ) * (1 - _aConnectors[W_RATIO_B_CD_ID].getValue())
		 	* _aConnectors[W_RATIO_C_D_ID].getValue();
		double dWd = (1 - dWa ) * (1 - _aConnectors[W_RATIO_B_CD_ID].getValue())
		 	* (1 - _aConnectors[W_RATIO_C_D_ID].getValue());
		setW(1, dWb);
		setW(2, dWc);
		setW(3, dWd);

		// WBB from Paa or PBB
		double dWBB = 0.;
		// WB equals 1-Wa, the total weight of non-a layers.
		double dWB = dWb + dWc + dWd;
		// Below Wa 0.5 the control gene means Paa. Since Waa + WaB = Wa, it follows that WBB = WB
		// - Wa*(1-Paa); for example Wa=0.4 and Paa=0.5 give 0.6 - 0.2 = 0.4. Here WB exceeds 0.5,
		// so dividing by dWB is never zero. Otherwise the gene means PBB and WBB = WB*PBB; for
		// example 0.4*0.5 = 0.2.
		if (dWa < 0.5)
			// sets PAA
			dWBB = dWB * (dWB - dWa * (1 - _aConnectors[PAA_OR_PBB_ID].getValue())) / dWB;
		else
			// sets PBB
			dWBB = dWB  * _aConnectors[PAA_OR_PBB_ID].getValue();

		// Wbb + Wbc + Wbd
		double dWbTotal = dWBB * _aConnectors[WB_RATIO_ID].getValue();
		// Wbb, Wbc and Wbd
		double dWbb = dWbTotal * _aConnectors[WB_RATIO_B_CD_ID].getValue();
		double dWbc = dWbTotal * (1 - _aConnectors[WB_RATIO_B_CD_ID].getValue()) * _aConnectors[WB_RATIO_C_D_ID].getValue();
		double dWbd = dWbTotal * (1 - _aConnectors[WB_RATIO_B_CD_ID].getValue()) * (1 - _aConnectors[WB_RATIO_C_D_ID].getValue());
		
		// Wcb + Wcc + Wcd
		double dWcTotal = (dWBB - dWbTotal) * _aConnectors[WC_RATIO_ID].getValue();

		// Wcb, Wcc and Wcd
		double dWcb = dWcTotal * _aConnectors[WC_RATIO_B_CD_ID].getValue();
		double dWcc = dWcTotal * (1 - _aConnectors[WC_RATIO_B_CD_ID].getValue()) * _aConnectors[WC_RATIO_C_D_ID].getValue();
		double dWcd = dWcTotal * (1 - _aConnectors[WC_RATIO_B_CD_ID].getValue()) * (1 - _aConnectors[WC_RATIO_C_D_ID].getValue());

		double dWdTotal = dWBB - dWbTotal - dWcTotal; 
		// Wdb, Wdc and Wdd
		double dWdb = dWdTotal * _aConnectors[WD_RATIO_B_CD_ID].getValue();
		double dWdc = dWdTotal * (1 - _aConnectors[WD_RATIO_B_CD_ID].getValue()) * _aConnectors[WD_RATIO_C_D_ID].getValue();
		double dWdd = dWdTotal * (1 - _aConnectors[WD_RATIO_B_CD_ID].getValue()) * (1 - _aConnectors[WD_RATIO_C_D_ID].getValue());

		// checking mass cosnervation and if W=0 then D=0
		if ((dWb == 0 && (dWbb != 0 || dWbc != 0 || dWbd != 0) ) ||
			(dWc == 0 && (dWcb != 0 || dWcc != 0 || dWcd != 0) ) ||
			(dWd == 0 && (dWdb != 0 || dWdc != 0 || dWdd != 0) )
				)
				return false;
		
		// Rows and columns 1..3 stand for b, c and d. A zero-weight row gets probability 0 instead
		// of a division by zero.
		setP(1, 1, 1, dWb == 0 ? 0 : dWbb / dWb); 
		setP(1, 1, 2, dWb == 0 ? 0 : dWbc / dWb);
		setP(1, 1, 3, dWb == 0 ? 0 : dWbd / dWb);

		setP(1, 2, 1, dWc == 0 ? 0 : dWcb / dWc); 
		setP(1, 2, 2, dWc == 0 ? 0 : dWcc / dWc);
		setP(1, 2, 3, dWc == 0 ? 0 : dWcd / dWc);

		setP(1, 3, 1, dWd == 0 ? 0 : dWdb / dWd); 
		setP(1, 3, 2, dWd == 0 ? 0 : dWdc / dWd);
		setP(1,	3,	3, dWd == 0 ? 0 : dWdd / dWd);
		
		// sets remaining probabilities and verfies if solutions exists
		int iResult = solve();

		// The result is true only if solve succeeds and verify accepts the completed matrix.
		if ((iResult == OK) && verify())
			return true;
		else
			return false;
	}

	/**
	 * Must yield gene values that updateProbability maps back to the same matrix. Below Wa 0.5 the
	 * control gene is given Paa directly as P(1,0,0). Otherwise it is given WBB/WB, which mirrors
	 * WBB = WB*PBB.
	 */
	@Override
	protected void setGenes(Probability probab) throws IllegalArgumentException {

		setGeneValue(WA_ID, probab.getW0(0));
		// If Wa is 1, the denominator is zero and the ratio is 0/0, which is NaN.
		setGeneValue(W_RATIO_B_CD_ID, probab.getW0(1) / (probab.getW0(1) + probab.getW0(2) + probab.getW0(3)));
		setGeneValue(W_RATIO_C_D_ID, probab.getW0(2) / (probab.getW0(2) + probab.getW0(3)));
	
		// calculate interaction distribution over WBB
		// sum WBB
		double dWBB = probab.getW(2, toIndex("bb")) + 
					probab.getW(2, toIndex("bc")) +
					probab.getW(2, toIndex("bd")) +
					probab.getW(2, toIndex("cb")) +
					probab.getW(2, toIndex("cc")) +
					probab.getW(2, toIndex("cd")) +
					probab.getW(2, toIndex("db")) +
					probab.getW(2, toIndex("dc")) +
					probab.getW(2, toIndex("dd"));
		// if paa def
		if (probab.getW0(WA_ID) < 0.5)
			setGeneValue(PAA_OR_PBB_ID,  probab.getP(1, 0, 0));
		// if Pbb def
		else
			setGeneValue(PAA_OR_PBB_ID,  dWBB / (probab.getW0(1) + probab.getW0(2) + probab.getW0(3)));

		// (Wbb + Wbc + Wbd) / WBB
		setGeneValue(WB_RATIO_ID,  (probab.getW(2, toIndex("bb")) + 
				probab.getW(2, toIndex("bc")) +
				probab.getW(2, toIndex("bd"))) / dWBB);
		// Wbb / (Wbb + Wbc + Wbd)
		setGeneValue(WB_RATIO_B_CD_ID,  probab.getW(2, toIndex("bb")) / (probab.getW(2, toIndex("bb")) +
				probab.getW(2, toIndex("bc")) +
				probab.getW(2, toIndex("bd"))) );
		// When both Wbc and Wbd are zero, this ratio is 0/0 (NaN). The same holds for the other
		// two-way splits below.
		setGeneValue(WB_RATIO_C_D_ID,  probab.getW(2, toIndex("bc")) / (probab.getW(2, toIndex("bc")) +
				probab.getW(2, toIndex("bd"))) );
		
		// (Wcb + Wcc + Wcd) / (Wcb + Wcc + Wcd + Wdb + Wdc + Wdd)
		setGeneValue(WC_RATIO_ID,  (probab.getW(2, toIndex("cb")) + 
				probab.getW(2, toIndex("cc")) +
				probab.getW(2, toIndex("cd"))) / (probab.getW(2, toIndex("cb")) + 
		probab.getW(2, toIndex("cc")) +
		probab.getW(2, toIndex("cd")) + probab.getW(2, toIndex("db")) + 
		probab.getW(2, toIndex("dc")) +
		probab.getW(2, toIndex("dd"))));
		// Wcb / (Wcb + Wcc + Wcd)
		setGeneValue(WC_RATIO_B_CD_ID,  probab.getW(2, toIndex("cb")) / (probab.getW(2, toIndex("cb")) +
				probab.getW(2, toIndex("cc")) +
				probab.getW(2, toIndex("cd"))) );
		// This is the inverse of the c-row split in updateProbability: Wcc over the part of the c
		// row left after Wcb.
		setGeneValue(WC_RATIO_C_D_ID,  probab.getW(2, toIndex("cc")) / (probab.getW(2, toIndex("cc")) +
				probab.getW(2, toIndex("cd"))) );

		// Wdb / (Wdb + Wdc + Wdd)
		setGeneValue(WD_RATIO_B_CD_ID,  probab.getW(2, toIndex("db")) / (probab.getW(2, toIndex("db")) + 
		probab.getW(2, toIndex("dc")) +
		probab.getW(2, toIndex("dd"))));
		// Wdc / (Wdc + Wdd)
		setGeneValue(WD_RATIO_C_D_ID,  probab.getW(2, toIndex("dc")) / (probab.getW(2, toIndex("dc")) +
				probab.getW(2, toIndex("dd"))) );
	}
}
