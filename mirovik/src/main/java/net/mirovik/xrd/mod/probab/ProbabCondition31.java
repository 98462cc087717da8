/*
 * Turns six genes into an R=1 three-component matrix. updateProbability derives Wb and Wc from Wa
 * and a ratio gene, then finds the total weight of pairs made only of b and c. Three more ratio
 * genes split that total into Wbb, Wbc, Wcb and Wcc, which are divided by Wb or Wc to get order-1
 * conditional probabilities before solve(). setGenes computes the same ratios back from a
 * Probability's order-2 weights.
 */
package net.mirovik.xrd.mod.probab;

import java.io.Serializable;

import net.mirovik.xrd.mod.gene.GeneConnector;

public class ProbabCondition31 extends AbstractProbabCondition implements Serializable
{
	private static final long serialVersionUID = 3920012231591207891L;
	private static final int NO_OF_COMP = 3;
	private static final int R = 1;
	private static final int WA_ID = 0;
	private static final int W_RATIO_ID = 1;
	private static final int PAA_OR_PBB_ID = 2;
	private static final int WB_TOTAL_RATIO_ID = 3;
	private static final int WB_RATIO_ID = 4;
	private static final int WC_RATIO_ID = 5;
	private static final double[] LOW_LIMIT = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
	private static final double[] DEFAULT = {0.6, 1, 0, 1, 1, 0.5};
	private static final double[] HIGH_LIMIT = {1.0, 1.0, 1.0, 1.0, 1.0, 1.0};
	private static final double[] DECAY_CONST = {2.0, 2.0, 2.0, 2.0, 2.0, 2.0};
	
	public ProbabCondition31()
	{
		this(LOW_LIMIT[WA_ID], HIGH_LIMIT[WA_ID]);
	}
	
	public ProbabCondition31(double dWiLow, double dWiHigh)
	{
		super(NO_OF_COMP, R);
		_aConnectors = new GeneConnector[6];
		for (int i = 0; i < _aConnectors.length; i++)
		{
			_aConnectors[i] = new GeneConnector(LOW_LIMIT[i], HIGH_LIMIT[i], DEFAULT[i], DECAY_CONST[i]);
		}
		_aConnectors[0].getGene().setName("Wa");
		_aConnectors[0].getGene().setLimits(dWiLow, dWiHigh);
		
		_aConnectors[1].getGene().setName("Wb/(Wb+Wc)");
		// This raises the lower bound of the ratio gene from the 0.0 in LOW_LIMIT to 0.7. Genes 3,
		// 4 and 5 are raised the same way below.
		_aConnectors[1].getGene().set_dLowLimit(0.7);
		
		_aConnectors[2].getGene().setName("Paa(Wa<0.5) or PBB(Wa>0.5)");
		
		_aConnectors[3].getGene().setName("(Wbb+Wbc)/(Wbb+Wbc+Wcb+Wcc)");
		_aConnectors[3].getGene().set_dLowLimit(0.8);
		
		_aConnectors[4].getGene().setName("Wbb/(Wbb+Wbc)");
		_aConnectors[4].getGene().set_dLowLimit(0.5);
		
		_aConnectors[5].getGene().setName("Wcb/(Wcb+Wcc)");
		_aConnectors[5].getGene().set_dLowLimit(0.5);
		
		_iWaConnId = WA_ID;
		_iPControlConnId = PAA_OR_PBB_ID;
	}
	
	@Override
	public boolean updateProbability()
	{
		// Wa -> Wb,Wc -> Wbb, Wbc, Wcb, Wcc
		resetMatrices();
		double dWa = _aConnectors[0].getValue();
		double dWb = (1 - dWa)*_aConnectors[1].getValue();
		double dWc = 1 - dWa - dWb;
		setW(1, dWb);
		setW(2, dWc);

		double dWB = dWb + dWc;
		
		double dWBB = 0;
		double dWbb = 0;
		double dWbc = 0;
		double dWcb = 0;
		double dWcc = 0;
		
		if (dWa < 0.5)
		{
			// In this branch dWB = 1 - Wa is above 0.5, so the expression reduces to dWB - Wa*(1 -
			// gene). For example, Wa = 0.4 and gene 0.5 give 0.6 - 0.2 = 0.4.
			dWBB = dWB * (dWB - (dWa * (1 - _aConnectors[2].getValue())))/ dWB;
		}
		else
		{
			// For example, Wa = 0.6 and gene 0.5 give dWB = 0.4 and dWBB = 0.2.
			dWBB = dWB * _aConnectors[2].getValue();
		}
		
		// Continuing the example with Wb = 0.3 and Wc = 0.1, gene 3 = 0.8 gives dWbTotal = 0.16,
		// and gene 4 = 0.5 gives Wbb = Wbc = 0.08. That leaves dWcTotal = 0.04, which gene 5 = 0.5
		// splits into Wcb = Wcc = 0.02.
		double dWbTotal = _aConnectors[3].getValue() * dWBB;
		
		dWbb = dWbTotal * _aConnectors[4].getValue();
		dWbc = dWbTotal * (1 - _aConnectors[4].getValue());
		
		double dWcTotal = dWBB - dWbTotal;
		
		dWcb = dWcTotal * _aConnectors[5].getValue();
		dWcc = dWcTotal * (1 - _aConnectors[5].getValue());
		
		// A component with zero weight but a nonzero pair weight has no defined conditional
		// probability, so it is rejected here. Once this check passes, a zero denominator below
		// means both pair weights are zero, and 0 is written.
		if ((dWb == 0 && (dWbb != 0 || dWbc != 0)) || (dWc == 0 && (dWcb != 0 || dWcc != 0)))
		{
			return false;
		}
		// Each entry is the pair weight over its first component's weight. In the example,
		// P(1,1,1) = 0.08 / 0.3.
		setP(1, 1, 1, dWb == 0 ? 0 : dWbb/dWb);
		setP(1, 1, 2, dWb == 0 ? 0 : dWbc/dWb);
		setP(1, 2, 1, dWc == 0 ? 0 : dWcb/dWc);
		setP(1, 2, 2, dWc == 0 ? 0 : dWcc/dWc);
		
		int iResult = solve();
		if (iResult == OK && verify())
		{
			return true;
		}
		return false;
	}

	@Override
	protected void setGenes(Probability probab)
			throws IllegalArgumentException 
	{
		setGeneValue(WA_ID, probab.getW0(0));
		setGeneValue(W_RATIO_ID, probab.getW0(1) / (probab.getW0(1) + probab.getW0(2)));
		// This is the same b/c pair total as dWBB in updateProbability, summed from the order-2
		// weights.
		double dWBB = probab.getW(2, toIndex("bb")) + 
						probab.getW(2, toIndex("bc")) + 
						probab.getW(2, toIndex("cb")) + 
						probab.getW(2, toIndex("cc"));
		if (probab.getW0(0) < 0.5)
		{
			setGeneValue(PAA_OR_PBB_ID, probab.getP(1, 0, 0));
		}
		else
		{
			// This inverts the Wa >= 0.5 branch of updateProbability: dWBB / (Wb + Wc) recovers
			// the gene.
			setGeneValue(PAA_OR_PBB_ID, dWBB / (probab.getW0(1) + probab.getW0(2)));
		}
		// If a denominator sums to zero, the double division gives NaN or infinity, and that value
		// is passed to setGeneValue unchanged.
		setGeneValue(WB_TOTAL_RATIO_ID, (probab.getW(2, toIndex("bb")) + probab.getW(2, toIndex("bc"))) / dWBB);
		setGeneValue(WB_RATIO_ID, probab.getW(2, toIndex("bb")) / (probab.getW(2, toIndex("bb")) + probab.getW(2, toIndex("bc"))));
		setGeneValue(WC_RATIO_ID, probab.getW(2, toIndex("cb")) / (probab.getW(2, toIndex("cb")) + probab.getW(2, toIndex("cc"))));
	}
	
}
