package net.mirovik.xrd.mod.probab;

import java.io.Serializable;

import net.mirovik.xrd.mod.gene.GeneConnector;

/**
 * Condition for R=0 where Wa and Wb ratio Wb/(Wb + Wc) are predicted.
 */
public class ProbabCondition30 extends AbstractProbabCondition implements Serializable
{
	private static final long	serialVersionUID	= -7311355637567490823L;
	private static final int NO_OF_COMP = 3;
	private static final int R = 0;
	private static final int WA_ID = 0;
	private static final int W_RATIO_ID = 1;
	private static final double[] LOW_LIMIT = {0.0, 0.0};
	private static final double[] HIGH_LIMIT = {1.0, 1.0};
	private static final double[] DEFAULT = {0.33, 0.5};
	private static final double[] DECAY_CONST = {2.0, 2.0};
	
	/**
	 * Create condition with DEFAULT low and high limits for Wa
	 */
	public ProbabCondition30()
	{
		this(LOW_LIMIT[WA_ID], HIGH_LIMIT[WA_ID]);
	}
	
	/**
	 * Create condition with custom limits for Wa and DEFAULT limits for Wb ratio.
	 * 
	 * @param dWiLow Value for low limit of Wa
	 * @param dWiHigh Value for high limit of Wa
	 */
	public ProbabCondition30(double dWiLow, double dWiHigh)
	{
		super(NO_OF_COMP, R);
		_aConnectors = new GeneConnector[2];
		_aConnectors[0] = new GeneConnector(LOW_LIMIT[0], HIGH_LIMIT[0], DEFAULT[0], DECAY_CONST[0]);
		_aConnectors[0].getGene().setName("Wa");
		_aConnectors[0].getGene().setLimits(dWiLow, dWiHigh);
		_aConnectors[1] = new GeneConnector(LOW_LIMIT[1], HIGH_LIMIT[1], DEFAULT[1], DECAY_CONST[1]);
		_aConnectors[1].getGene().setName("Wb/(Wb+Wc)");
		
		_iWaConnId = WA_ID;
	}

	@Override
	public boolean updateProbability()
	{
		resetMatrices();
		// The non-a weight 1 - Wa is split by the ratio gene. For example, Wa = 0.33 and ratio 0.8
		// give Wb = 0.536 and Wc = 0.134.
		setW(1, (1 - _aConnectors[0].getValue()) * _aConnectors[1].getValue());
		setW(2, (1 - _aConnectors[0].getValue()) * (1 - _aConnectors[1].getValue()));
		
		int iResult = solve();
		if (iResult == OK && verify())
		{
			return true;
		}
		return false;
	}

	@Override
	protected void setGenes(Probability probab) throws IllegalArgumentException
	{
		setGeneValue(WA_ID, probab.getW0(0));
		// If W0(1) and W0(2) are both zero, this is 0/0, which is NaN in double arithmetic.
		setGeneValue(W_RATIO_ID, probab.getW0(1) / (probab.getW0(1) + probab.getW0(2)));
	}

}
