/*
 * Moves Fe between the octahedral and interlayer positions while each position keeps half of a
 * fixed total. The gene value, limited to 0..1 by the short constructor, is the interlayer share
 * of the current Fe sum. Mg in each position gets whatever its half leaves over. The targets are
 * held both in two-element arrays, which setActive walks, and in named fields, which
 * computeVariables writes; both refer to the same four objects.
 */
package net.mirovik.xrd.mod.gene;

import java.io.Serializable;

import net.mirovik.xrd.mod.layer.DoubleValue;

/**
 * A one gene which manipulates the ratio of Fe between octahedral and
 * interlayer positions. It keeps the total content of each position.
 */
public class ContentRatioGeneRatioFeChlorites
	extends AbstractLayerGene
	implements Serializable
{
	static private final long serialVersionUID = 7386082388126432681L;

	private DoubleValue[] _targetFe = null;
	private DoubleValue[] _targetOther = null;
	private double[] _adOrigValues = null;
	/**
	 * This is the sum of the original values passed to the constructor. Only the constructor sets
	 * it, so every call splits the same total.
	 */
	private double _dTotal = 0.0;
	private DoubleValue _targetMgOct;
	private DoubleValue _targetFeOct;
	private DoubleValue _targetMgInt;
	private DoubleValue _targetFeInt;

	public ContentRatioGeneRatioFeChlorites(double dDefaultValue, double dDecayConst,
		DoubleValue targetMgOct, DoubleValue targetFeOct, DoubleValue targetMgInt, DoubleValue targetFeInt, double[] adOrigValues)
	{
		this(dDefaultValue, 0.0, 1.0, dDecayConst, targetMgOct, targetFeOct, targetMgInt, targetFeInt, adOrigValues);
	}

	public ContentRatioGeneRatioFeChlorites(double dDefaultValue, double dMinValue, double dMaxValue, double dDecayConst,
		DoubleValue targetMgOct, DoubleValue targetFeOct, DoubleValue targetMgInt, DoubleValue targetFeInt, double[] adOrigValues)
	{
		super(dMinValue, dMaxValue, dDefaultValue, dDecayConst);
		assert (dDefaultValue >= dMinValue) && (dDefaultValue <= dMaxValue) :
			"default value out of range: " + dDefaultValue + " [" + dMinValue + " - " + dMaxValue + "]";
		_targetFe = new DoubleValue[2];
		_targetFe[0] = targetFeOct;
		_targetFe[0].setGene(true);
		_targetFe[1] = targetFeInt;
		_targetFe[1].setGene(true);
		_targetOther = new DoubleValue[2];
		_targetOther[0] = targetMgOct;
		_targetOther[0].setGene(true);
		_targetOther[1] = targetMgInt;
		_targetOther[1].setGene(true);
		_adOrigValues = new double[adOrigValues.length];
		_dTotal = 0.0;
		for (int i=0; i<adOrigValues.length; i++)
		{
			_adOrigValues[i] = adOrigValues[i];
			_dTotal += adOrigValues[i];
		}
		_targetMgOct = targetMgOct;
		_targetFeOct = targetFeOct;
		_targetMgInt = targetMgInt;
		_targetFeInt = targetFeInt;
	}

	@Override
	public void computeVariables()
	{
		double ratioIntOct = getGeneValue();
		double totalOct = _dTotal / 2.0;
		double totalInt = _dTotal / 2.0;

		// The Fe total is read back from the targets, so clipping at 6.0 below lowers it for later
		// calls. Example: original values summing to 12 give halves of 6. Fe values of 2 and 1
		// with gene 0.4 then give feOct 1.8, feInt 1.2, mgOct 4.2 and mgInt 4.8.
		double totalFe = _targetFe[0].getValue() + _targetFe[1].getValue();
		double feOct = totalFe * (1.0 - ratioIntOct);
		if (feOct > 6.0) feOct = 6.0;
		double feInt = totalFe * ratioIntOct;
		if (feInt > 6.0) feInt = 6.0;
		double mgOct = totalOct - feOct;
		double mgInt = totalInt - feInt;

		_targetMgOct.setValue(mgOct);
		_targetFeOct.setValue(feOct);
		_targetMgInt.setValue(mgInt);
		_targetFeInt.setValue(feInt);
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
		for (int i=0; i<_targetFe.length; i++)
		{
			_targetFe[i].setGene(bActive);
			_targetOther[i].setGene(bActive);
		}
	}
}
