/*
 * Maps Wa and one order-2 conditional probability onto an R=2 two-component matrix, with Wa
 * bounded below by 0.5. updateProbability works in two stages. It first fixes P(1,1,1) and
 * P(2,1,3) at zero and runs a partial solve. It then uses Wa against a threshold of about 2/3 to
 * choose which order-2 entry the second gene sets, and solves fully. setGenes validates the input
 * with verifyInputMatrix before reversing the same mapping.
 */
package net.mirovik.xrd.mod.probab;

import java.io.Serializable;

import net.mirovik.xrd.mod.gene.GeneConnector;

/**
 * Condition for R=2 where Wa, Paaa (0.5-0.67 Wa) and Pbab (0.67-1 Wa) are
 * predicted by user.
 */
public class ProbabCondition22 extends AbstractProbabCondition implements Serializable
{
	private static final long serialVersionUID = -9080837937853654417L;
	private static final int NO_OF_COMP = 2;
	private static final int R = 2;
	private static final int WA_ID = 0;
	private static final int PAAA_OR_PBAB_ID = 1;
	private static final double[] LOW_LIMIT = {0.5, 0.0};
	private static final double[] DEFAULT = {0.6, 0.5};
	private static final double[] HIGH_LIMIT = {1.0, 1.0};
	private static final double[] DECAY_CONST = {2.0, 2.0};
	/**
	 * Below this Wa, the second gene controls P(2,0,0). At or above it, the gene controls
	 * P(2,2,1).
	 */
	private static final double ILLITE_TRESHOLD = 0.6666666666666;
	
	/** 
	 * Create condition with DEFAULT low and high limits for Wa
	 */
	public ProbabCondition22() 
	{
		this(LOW_LIMIT[WA_ID], HIGH_LIMIT[WA_ID]);
	}
	
	/**
	 * Create condition with custom limits for Wa
	 */
	public ProbabCondition22(double dWiLow, double dWiHigh)
	{
		super(NO_OF_COMP, R);	
		_aConnectors = new GeneConnector[2];		
		_aConnectors[0] = new GeneConnector(LOW_LIMIT[0], HIGH_LIMIT[0], DEFAULT[0], DECAY_CONST[0]);
		_aConnectors[0].getGene().setName("Wa");
		_aConnectors[0].getGene().setLimits(dWiLow, dWiHigh);
		_aConnectors[1] = new GeneConnector(LOW_LIMIT[1], HIGH_LIMIT[1], DEFAULT[1], DECAY_CONST[1]);
		_aConnectors[1].getGene().setName("Paaa(0.5<Wa<0.67) or Pbab(0.67<Wa<1)");
		
		_iWaConnId = WA_ID;
		_iPControlConnId = PAAA_OR_PBAB_ID;
	}
	
	public boolean updateProbability()
	{
		int iResult;
		resetMatrices();
		setW(WA_ID, _aConnectors[WA_ID].getValue());
		// These two zeros are the same entries verifyInputMatrix requires to be zero, so setGenes
		// only accepts matrices this method can produce.
		setP(1, 1, 1, 0);
		setP(2, 1, 3, 0);
		// The partial solve runs before the order-2 gene entry is set, and the method returns
		// false right away if it does not return OK.
		iResult = solve(1);
		if (iResult != OK)
			return false;
		// _aConnectors[0] is the Wa connector. For example, Wa = 0.6 sets P(2,0,0) from the gene,
		// and Wa = 0.8 sets P(2,2,1).
		if (_aConnectors[0].getValue() < ILLITE_TRESHOLD)
		{
			setP(2, 0, 0, _aConnectors[1].getValue());
		}
		else
		{
			setP(2, 2, 1, _aConnectors[1].getValue());		
		}
		iResult = solve();
		if (iResult == OK && verify())
		{
			return true;
		}
		return false;
	}
	
	protected void setGenes(Probability probab) throws IllegalArgumentException
	{
		// Validation throws before any gene is written, so a rejected matrix leaves every gene
		// value unchanged.
		verifyInputMatrix(probab);
		
		// setting genes on base of preset probability matrix
		setGeneValue(WA_ID, probab.getW0(0));
		if (probab.getW0(0) < ILLITE_TRESHOLD)
		{
			setGeneValue(PAAA_OR_PBAB_ID, probab.getP(2, 0, 0));
		}
		else 
		{
			setGeneValue(PAAA_OR_PBAB_ID, probab.getP(2, 2, 1));
		}
	}
	
	private void verifyInputMatrix(Probability probab) throws IllegalArgumentException
	{
		// Only the static lower bound of 0.5 is checked here, not the custom limits passed to the
		// constructor.
		if (probab.getW0(0) < LOW_LIMIT[0])
		{
			throw new IllegalArgumentException(
			"Illite content lower than limit [" + LOW_LIMIT[0] + "]: " + probab.getW0(0));
		}
		if (probab.getP(1,1,1) != 0)
		{
			throw new IllegalArgumentException("Pbb is required to be zero in this matrix");
		}
		if (probab.getP(2,1,3) != 0)
		{
			throw new IllegalArgumentException("Pabb is required to be zero in this matrix");
		}
	}
}
