/*
 * Sets the octahedral Fe content from the gene value and fills the octahedral Mg with the rest of
 * a fixed total, clearing both interlayer targets. Fe and Mg targets sit in paired two-element
 * arrays, octahedral first and interlayer second, which setActive walks in step. The constructor
 * calls setGene(true) on all four.
 */
package net.mirovik.xrd.mod.gene;

import java.io.Serializable;

import net.mirovik.xrd.mod.layer.DoubleValue;

/**
 * A one gene which manipulates content ratio of Fe and Mg. It keeps
 * the sum of contents.
 */
public class ContentRatioGeneTotalFeChlorites
	extends AbstractLayerGene
	implements Serializable
{
	static private final long serialVersionUID = 7386082388126432681L;

	private DoubleValue[] _targetFe = null;
	private DoubleValue[] _targetOther = null;
	private double[] _adOrigValues = null;
	private double _dTotal = 0.0;

	public ContentRatioGeneTotalFeChlorites(double dDefaultValue, double dDecayConst,
		DoubleValue targetMgOct, DoubleValue targetFeOct, DoubleValue targetMgInt, DoubleValue targetFeInt, double[] adOrigValues)
	{
		// The upper limit is the current sum of the four targets, so the gene can move at most
		// that much into octahedral Fe.
		this(dDefaultValue, 0.0, targetMgOct.getValue()+targetFeOct.getValue()+targetMgInt.getValue()+targetFeInt.getValue(),
			dDecayConst, targetMgOct, targetFeOct, targetMgInt, targetFeInt, adOrigValues);
	}

	public ContentRatioGeneTotalFeChlorites(double dDefaultValue, double dMinValue, double dMaxValue, double dDecayConst,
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
			// This total comes from the original values, not from the targets, and it is the
			// amount that computeVariables splits.
			_dTotal += adOrigValues[i];
		}
	}

	@Override
	public void computeVariables()
	{
		_targetFe[0].setValue(getGeneValue());
		_targetFe[1].setValue(0.0);
		// Example: original values summing to 10 and gene 3 give Fe oct 3, Mg oct 7 and 0 in both
		// interlayer targets.
		_targetOther[0].setValue(_dTotal - getGeneValue());
		_targetOther[1].setValue(0.0);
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
