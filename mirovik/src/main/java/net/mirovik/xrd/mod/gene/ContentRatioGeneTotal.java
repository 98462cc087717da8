/*
 * Puts the whole gene value into the first outer target and sets the second outer target and both
 * internal targets to 0, so the content collapses onto one target. The caller passes the gene
 * limits and default. The constructor asserts that the default lies within them and calls
 * setGene(true) on all four targets, and setActive later passes the new state to the same four.
 */
package net.mirovik.xrd.mod.gene;

import java.io.Serializable;

import net.mirovik.xrd.mod.layer.DoubleValue;

/**
 * A one gene which sets the total content into the first outer target
 * and clears the other targets.
 */
public class ContentRatioGeneTotal
	extends AbstractLayerGene
	implements Serializable
{
	static private final long serialVersionUID = 7386082388126432681L;

	private DoubleValue[] _targetOuter = null;
	private DoubleValue[] _targetInternal = null;
	private double[] _adOrigValues = null;
	private double _dTotal = 0.0;

	public ContentRatioGeneTotal(double dDefaultValue, double dMinValue, double dMaxValue, double dDecayConst,
		DoubleValue targetOuter1, DoubleValue targetOuter2, DoubleValue targetInternal1, DoubleValue targetInternal2,
		double[] adOrigValues)
	{
		super(dMinValue, dMaxValue, dDefaultValue, dDecayConst);
		assert (dDefaultValue >= dMinValue) && (dDefaultValue <= dMaxValue) :
			"default value out of range: " + dDefaultValue + " [" + dMinValue + " - " + dMaxValue + "]";
		_targetOuter = new DoubleValue[2];
		_targetOuter[0] = targetOuter1;
		_targetOuter[0].setGene(true);
		_targetOuter[1] = targetOuter2;
		_targetOuter[1].setGene(true);
		_targetInternal = new DoubleValue[2];
		_targetInternal[0] = targetInternal1;
		_targetInternal[0].setGene(true);
		_targetInternal[1] = targetInternal2;
		_targetInternal[1].setGene(true);
		_adOrigValues = new double[adOrigValues.length];
		_dTotal = 0.0;
		for (int i=0; i<adOrigValues.length; i++)
		{
			_adOrigValues[i] = adOrigValues[i];
			_dTotal += adOrigValues[i];
		}
	}

	@Override
	public void computeVariables()
	{
		// No value is read from the targets, so the result depends only on the gene. Gene 0.8
		// gives 0.8, 0, 0, 0 whatever the earlier contents were.
		_targetOuter[0].setValue(getGeneValue());
		_targetOuter[1].setValue(0.0);
		_targetInternal[0].setValue(0.0);
		_targetInternal[1].setValue(0.0);
	}

/**
 * Overrides set active function in order to propagate activity information
 * to its targets.
 * @param bActive Activation/deactivation gene.
 */
	@Override
	public void setActive(boolean bActive)
	{
		super.setActive(bActive);
		for (int i=0; i<_targetOuter.length; i++)
		{
			_targetOuter[i].setGene(bActive);
			_targetInternal[i].setGene(bActive);
		}
	}
}
