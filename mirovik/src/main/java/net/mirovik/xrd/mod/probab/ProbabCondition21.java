/*
 * Maps two genes onto an R=1 two-component probability matrix: one gene is Wa, and the other is a
 * single conditional probability whose entry depends on Wa. updateProbability writes the gene
 * values into the matrices and leaves the remaining entries to solve(). setGenes goes the other
 * way and reads the same entries from an existing Probability. Both methods split on Wa < 0.5, so
 * a matrix built here maps back onto the same gene.
 */
package net.mirovik.xrd.mod.probab;

import java.io.Serializable;

import net.mirovik.xrd.mod.gene.GeneConnector;

/**
 * Condition for R=1 where Wa, Paa and Pbb are predicted by user.
 */
public class ProbabCondition21 extends AbstractProbabCondition implements Serializable
{
	private static final long serialVersionUID = 8731357789606918238L;
	private static final int NO_OF_COMP = 2;
	private static final int R = 1;
	private static final int WA_ID = 0;
	private static final int PAA_OR_PBB_ID = 1;
	private static final double[] LOW_LIMIT = {0.0, 0.0};
	private static final double[] DEFAULT = {0.6, 0.5};
	private static final double[] HIGH_LIMIT = {1.0, 1.0};
	private static final double[] DECAY_CONST = {2.0, 2.0};
	
	/** 
	 * Create condition with DEFAULT low and high limits for Wa
	 */
	public ProbabCondition21()
	{
		this(LOW_LIMIT[WA_ID], HIGH_LIMIT[WA_ID]);
	}
	
	/**
	 * Create condition with custom limits for Wa
	 */
	public ProbabCondition21(double dWiLow, double dWiHigh)
	{
		super(NO_OF_COMP, R);
		_aConnectors = new GeneConnector[2];
		_aConnectors[0] = new GeneConnector(LOW_LIMIT[0], HIGH_LIMIT[0], DEFAULT[0], DECAY_CONST[0]);
		_aConnectors[0].getGene().setName("Wa");
		// The custom Wa range is applied after the connector is built with the static range, so
		// the custom values set the final limits of the Wa gene.
		_aConnectors[0].getGene().setLimits(dWiLow, dWiHigh);
		_aConnectors[1] = new GeneConnector(LOW_LIMIT[1], HIGH_LIMIT[1], DEFAULT[1], DECAY_CONST[1]);
		_aConnectors[1].getGene().setName("Paa(Wa<0.5) or Pbb(Wa>0.5)");
		
		_iWaConnId = 0;
		_iPControlConnId = PAA_OR_PBB_ID;
	}
	
	public boolean updateProbability()
	{
		resetMatrices();
		double dWa = _aConnectors[WA_ID].getValue();
		setW(WA_ID, dWa);
		// A Wa of exactly 0.5 goes to the else branch. With a gene value of 0.4, Wa = 0.3 sets
		// P(1,0,0) = 0.4, and Wa = 0.7 sets P(1,1,1) = 0.4.
		if (dWa < 0.5)
		{
			setP(1, 0, 0, _aConnectors[PAA_OR_PBB_ID].getValue());
		}
		else
		{
			setP(1, 1, 1, _aConnectors[PAA_OR_PBB_ID].getValue());
		}
		int iResult = solve();
		if (iResult == OK && verify())
			return true;
		else
			return false;
	}
	
	protected void setGenes(Probability probab)
	{
		setGeneValue(WA_ID, probab.getW0(0));
		// This must keep the same 0.5 split as updateProbability, or the gene would be read from
		// an entry it never controls.
		if (probab.getW0(0) < 0.5)
		{
			setGeneValue(PAA_OR_PBB_ID, probab.getP(1,0,0));			
		}
		else
		{
			setGeneValue(PAA_OR_PBB_ID, probab.getP(1,1,1));
		}
	}
}
