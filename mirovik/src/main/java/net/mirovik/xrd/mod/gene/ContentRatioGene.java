/*
 * Splits a fixed total between two groups of content values. The gene value goes to each
 * substitute target and the rest of the total goes to each main target, so every main-subst pair
 * keeps its sum. The single-value constructors wrap their targets in one-element arrays, so
 * computeVariables and setActive run the same loops for both forms. Every constructor calls
 * setGene(true) on all targets.
 */
package net.mirovik.xrd.mod.gene;

import java.io.Serializable;

import net.mirovik.xrd.mod.layer.DoubleValue;

/**
 * A one gene which manipulates content ratio of two phase. It keeps
 * the sum of contents.
 */
public class ContentRatioGene
	extends AbstractLayerGene
	implements Serializable
{
	static private final long serialVersionUID = 7386082388126432681L;

	private DoubleValue[] _targetMain = null;
	private DoubleValue[] _targetSubst = null;

/**
 * The maximal value is the current sum of both contents.
 */
	public ContentRatioGene(double dDefaultValue, double dDecayConst,
		DoubleValue targetMain, DoubleValue targetSubst)
	{
		// The range becomes 0 to the current sum of both targets; for example, 0.7 and 0.3 give an
		// upper limit of 1.0. The arguments are reordered into default, minimum, maximum.
		this(dDefaultValue, 0.0, targetMain.getValue() + targetSubst.getValue(), dDecayConst, targetMain, targetSubst);
	}

	public ContentRatioGene(double dDefaultValue, double dMaxValue, double dDecayConst,
		DoubleValue targetMain, DoubleValue targetSubst)
	{
		this(dDefaultValue, 0.0, dMaxValue, dDecayConst, targetMain, targetSubst);
	}

	public ContentRatioGene(double dDefaultValue, double dMinValue, double dMaxValue, double dDecayConst,
		DoubleValue targetMain, DoubleValue targetSubst)
	{
		super(dMinValue, dMaxValue, dDefaultValue, dDecayConst);
		assert (dDefaultValue >= dMinValue) && (dDefaultValue <= dMaxValue) :
			"default value out of range: " + dDefaultValue + " [" + dMinValue + " - " + dMaxValue + "]";
		_targetMain = new DoubleValue[1];
		_targetMain[0] = targetMain;
		_targetMain[0].setGene(true);
		_targetSubst = new DoubleValue[1];
		_targetSubst[0] = targetSubst;
		_targetSubst[0].setGene(true);
	}

	public ContentRatioGene(double dDefaultValue, double dDecayConst,
		DoubleValue[] targetMain, DoubleValue[] targetSubst)
	{
		// The limits come from the first pair only. The asserts below require equal array lengths
		// and equal values within each array, so the first pair stands for every pair.
		super(0.0, targetMain[0].getValue() + targetSubst[0].getValue(), dDefaultValue, dDecayConst);
		assert targetMain.length == targetSubst.length;
		for(int i=1; i<targetMain.length; i++)
		{
			assert targetMain[i].getValue() == targetMain[i-1].getValue();
			assert targetSubst[i].getValue() == targetSubst[i-1].getValue();
		}

		_targetMain = targetMain;
		_targetSubst = targetSubst;
		for (int i=0; i<_targetMain.length; i++)
		{
			_targetMain[i].setGene(true);
			_targetSubst[i].setGene(true);
		}
	}

	@Override
	public void computeVariables()
	{
		// The total is read once from the first pair before the loop writes to it. With main 0.7,
		// subst 0.3 and gene 0.4, every subst becomes 0.4 and every main 0.6.
		double dTotal = _targetMain[0].getValue() + _targetSubst[0].getValue();
		for (int i=0; i<_targetMain.length; i++)
		{
			_targetSubst[i].setValue(getGeneValue());
			_targetMain[i].setValue(dTotal-getGeneValue());
		}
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
		for (int i=0; i<_targetMain.length; i++)
		{
			_targetMain[i].setGene(bActive);
			_targetSubst[i].setGene(bActive);
		}
	}
}
