/*
 * Maps Wa and one order-3 conditional probability onto an R=3 two-component matrix, with Wa
 * bounded below by 0.67. updateProbability zeroes four order-1 and order-2 entries and runs a
 * partial solve with argument 2. A split at Wa = 0.75 then picks three order-3 entries to zero and
 * one entry for the second gene, and a full solve follows. setGenes checks the same zero pattern,
 * using the same split, before it reads the genes back.
 */
package net.mirovik.xrd.mod.probab;

import java.io.Serializable;

import net.mirovik.xrd.mod.gene.GeneConnector;

/**
 * Condition for R=3 where Wa, Paaaa (0.67-0.75 Wa) and Pbaab (0.75-1 Wa) are
 * predicted by user.
 */
public class ProbabCondition23 extends AbstractProbabCondition implements Serializable
{
	private static final long serialVersionUID = 4042518718542253048L;
	private static final int NO_OF_COMP = 2;
	private static final int R = 3;
	private static final int WA_ID = 0;
	private static final int PAAAA_OR_BAAB_ID = 1;
	/**
	 * 0.67 is the default lower bound of the Wa gene and also the bound verifyInputMatrix checks
	 * against.
	 */
	private static final double[] LOW_LIMIT = {0.67, 0.0};
	private static final double[] DEFAULT = {0.9, 0.5};
	private static final double[] HIGH_LIMIT = {1.0, 1.0};
	private static final double[] DECAY_CONST = {2.0, 2.0};
	
	/** 
	 * Create condition with DEFAULT low and high limits for Wa
	 */
	public ProbabCondition23() 
	{
		this(LOW_LIMIT[WA_ID], HIGH_LIMIT[WA_ID]);
	}
	
	/**
	 * Create condition with custom limits for Wa
	 */
	public ProbabCondition23(double dWiLow, double dWiHigh)
	{
		super(NO_OF_COMP, R);	
		_aConnectors = new GeneConnector[2];		
		_aConnectors[0] = new GeneConnector(LOW_LIMIT[0], HIGH_LIMIT[0], DEFAULT[0], DECAY_CONST[0]);
		_aConnectors[0].getGene().setName("Wa");
		_aConnectors[0].getGene().setLimits(dWiLow, dWiHigh);
		_aConnectors[1] = new GeneConnector(LOW_LIMIT[1], HIGH_LIMIT[1], DEFAULT[1], DECAY_CONST[1]);
		_aConnectors[1].getGene().setName("Paaaa(0.67<Wa<0.75) or Pbaab(0.75<Wa<1)");
		
		_iWaConnId = WA_ID;
		_iPControlConnId = PAAAA_OR_BAAB_ID;
	}
	
	public boolean updateProbability()
	{
		int iOK;
		resetMatrices();
		setW(WA_ID, _aConnectors[WA_ID].getValue());
		setP(1, 1, 1, 0);
		setP(2, 1, 3, 0);
		setP(2, 3, 2, 0);
		setP(2, 2, 1, 0);
		iOK = solve(2);
		// The partial solve result is checked only by this assert, which runs only when assertions
		// are enabled. Without them, the method goes on to the order-3 step whatever the result.
		assert (iOK == OK) : "R2 calculation failed";
		// For example, Wa = 0.7 zeroes P(3,7,6), P(3,6,4) and P(3,5,2) and sets P(3,0,0) from the
		// gene. Wa = 0.9 zeroes P(3,7,7), P(3,6,5) and P(3,5,3) and sets P(3,4,1).
		if (_aConnectors[0].getValue() < 0.75)
		{
			setP(3, 7, 6, 0);
			setP(3, 6, 4, 0);
			setP(3, 5, 2, 0);
			setP(3, 0, 0, _aConnectors[1].getValue());
		}
		else
		{
			setP(3, 7, 7, 0);
			setP(3, 6, 5, 0);
			setP(3, 5, 3, 0);
			setP(3, 4, 1, _aConnectors[1].getValue());		
		}
		// Only this final solve decides the result, together with verify().
		int iResult = solve();
		if (iResult == OK && verify())
		{
			return true;
		}
		return false;
	}
	
	protected void setGenes(Probability probab) throws IllegalArgumentException
	{
		verifyInputMatrix(probab);
		
		// setting genes based on input probability matrix
		setGeneValue(WA_ID, probab.getW0(0));
		// This uses the same 0.75 split as updateProbability, so the gene is read from the entry
		// that it sets.
		if (probab.getW0(0) < 0.75)
		{
			setGeneValue(PAAAA_OR_BAAB_ID, probab.getP(3, 0, 0));
		}
		else 
		{
			setGeneValue(PAAAA_OR_BAAB_ID, probab.getP(3, 4, 1));
		}
	}
	
	private void verifyInputMatrix(Probability probab) throws IllegalArgumentException
	{
		// The check uses the static 0.67 bound, not any custom Wa limits.
		if (probab.getW0(0) < LOW_LIMIT[0])
		{
			throw new IllegalArgumentException(
			"Illite content lower than limit [" + LOW_LIMIT[0] + "]: " + probab.getW0(0));
		}
		// These four zero checks match the entries updateProbability zeroes before its partial
		// solve.
		if (probab.getP(1,1,1) != 0)
		{
			throw new IllegalArgumentException("Pbb is required to be zero in this matrix");
		}
		if (probab.getP(2,1,3) != 0)
		{
			throw new IllegalArgumentException("Pabb is required to be zero in this matrix");
		}
		if (probab.getP(2,3,2) != 0)
		{
			throw new IllegalArgumentException("Pbba is required to be zero in this matrix");
		}
		if (probab.getP(2,2,1) != 0)
		{
			throw new IllegalArgumentException("Pbab is required to be zero in this matrix");
		}
		// The order-3 zero checks follow the same 0.75 branch, so each branch requires zeros at
		// exactly the entries that branch of updateProbability zeroes.
		if (probab.getW0(0) < 0.75)
		{
			if (probab.getP(3,7,6) != 0)
			{
				throw new IllegalArgumentException("Pbbba is required to be zero in this matrix");
			}
			if (probab.getP(3,6,4) != 0)
			{
				throw new IllegalArgumentException("Pbbaa is required to be zero in this matrix");
			}
			if (probab.getP(3,5,2) != 0)
			{
				throw new IllegalArgumentException("Pbaba is required to be zero in this matrix");
			}
		}
		else
		{
			if (probab.getP(3,7,7) != 0)
			{
				throw new IllegalArgumentException("Pbbbb is required to be zero in this matrix");
			}
			if (probab.getP(3,6,5) != 0)
			{
				throw new IllegalArgumentException("Pbbab is required to be zero in this matrix");
			}
			if (probab.getP(3,5,3) != 0)
			{
				throw new IllegalArgumentException("Pbabb is required to be zero in this matrix");
			}
		}
	}
}
