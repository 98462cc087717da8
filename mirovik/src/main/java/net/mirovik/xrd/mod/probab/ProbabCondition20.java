package net.mirovik.xrd.mod.probab;

import java.io.Serializable;

import net.mirovik.xrd.mod.gene.GeneConnector;

/**
 * Condition for R=0 where only Wa is predicted by user.
 */
public class ProbabCondition20 extends AbstractProbabCondition implements Serializable
{
	/**
	 * Custom limits from setLimits replace the 0..1 range passed to the connector, so the
	 * no-argument constructor keeps 0..1.
	 */
	private static final long serialVersionUID = 3329817508328058323L;
	private static final int NO_OF_COMP = 2;
	private static final int R = 0;
	private static final int WA_ID = 0;
	private static final double[] LOW_LIMIT = {0.0};
	private static final double[] HIGH_LIMIT = {1.0};
	private static final double[] DEFAULT = {0.0};
	private static final double[] DECAY_CONST = {2.0};
	
	/** 
	 * Create condition with DEFAULT low and high limits for Wa
	 */
	public ProbabCondition20()
	{
		this(LOW_LIMIT[WA_ID], HIGH_LIMIT[WA_ID]);
	}
	
	/**
	 * Create condition with custom limits for Wa
	 */
	public ProbabCondition20(double dWiLow, double dWiHigh)
	{
		super(NO_OF_COMP, R);		
		_aConnectors = new GeneConnector[1];	
		_aConnectors[0] = new GeneConnector(LOW_LIMIT[0], HIGH_LIMIT[0], DEFAULT[0], DECAY_CONST[0]);
		_aConnectors[0].getGene().setLimits(dWiLow, dWiHigh);
		_aConnectors[0].getGene().setName("Wa");
		_iWaConnId = 0;
	}
	
	/**
	 * Only W(0) is taken from the Wa gene and the rest is left to solve(). Returns true only when
	 * solve() returns OK and verify() passes.
	 */
	public boolean updateProbability()
	{
		resetMatrices();
		setW(0, _aConnectors[WA_ID].getValue());
		int iResult = solve();
		if (iResult == OK && verify())
		{
			return true;
		}
		return false;
	}
	
	protected void setGenes(Probability probab) throws IllegalArgumentException 
	{
		setGeneValue(WA_ID, probab.getW0(0));
	}
}
