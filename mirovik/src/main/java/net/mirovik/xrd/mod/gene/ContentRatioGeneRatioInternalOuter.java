/*
 * Splits one base amount between two outer and two internal content targets. The gene value is the
 * internal share and the rest goes to the outer side, with each value written to both targets of
 * its side. Targets are kept in two-element arrays, which setActive walks, and in named fields,
 * which computeVariables writes; both refer to the same four objects. Every target gets
 * setGene(true) at construction.
 */
package net.mirovik.xrd.mod.gene;

import java.io.Serializable;

import net.mirovik.xrd.mod.layer.DoubleValue;

/**
 * A one gene which manipulates the ratio between internal and outer
 * contents.
 */
public class ContentRatioGeneRatioInternalOuter
	extends AbstractLayerGene
	implements Serializable
{
	static private final long serialVersionUID = 7386082388126432681L;

	private DoubleValue[] _targetOuter = null;
	private DoubleValue[] _targetInternal = null;
	private double[] _adOrigValues = null;
	private double _dTotal = 0.0;
	private DoubleValue _targetOuter1;
	private DoubleValue _targetOuter2;
	private DoubleValue _targetInternal1;
	private DoubleValue _targetInternal2;

	public ContentRatioGeneRatioInternalOuter(double dDefaultValue, double dDecayConst,
		DoubleValue targetOuter1, DoubleValue targetOuter2, DoubleValue targetInternal1, DoubleValue targetInternal2,
		double[] adOrigValues)
	{
		// The range of 0 to 1 matches the way computeVariables uses the gene as a fraction of the
		// base amount.
		this(dDefaultValue, 0.0, 1.0, dDecayConst, targetOuter1, targetOuter2, targetInternal1, targetInternal2,
			adOrigValues);
	}

	public ContentRatioGeneRatioInternalOuter(double dDefaultValue, double dMinValue, double dMaxValue, double dDecayConst,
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
		_targetOuter1 = targetOuter1;
		_targetOuter2 = targetOuter2;
		_targetInternal1 = targetInternal1;
		_targetInternal2 = targetInternal2;
	}

	@Override
	public void computeVariables()
	{
		// The base amount is the sum of the first outer and first internal targets, which this
		// method splits again, so repeated calls keep it.
		double totalContent = _targetOuter[0].getValue() + _targetInternal[0].getValue();
		// Example: outer1 0.6 and internal1 0.4 give a base of 1.0. Gene 0.25 then sets both
		// internal targets to 0.25 and both outer targets to 0.75. Earlier values of the second
		// outer and second internal targets are ignored and overwritten.
		double ratioInternalTotal = getGeneValue();

		double internal1 = totalContent * ratioInternalTotal;
		double internal2 = totalContent * ratioInternalTotal;
		double outer1 = totalContent * (1.0 - ratioInternalTotal);
		double outer2 = totalContent * (1.0 - ratioInternalTotal);

		// The named fields point at the same objects as the arrays, so these writes are what the
		// next call reads back as the base.
		_targetOuter1.setValue(outer1);
		_targetOuter2.setValue(outer2);
		_targetInternal1.setValue(internal1);
		_targetInternal2.setValue(internal2);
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
