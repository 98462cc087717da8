package net.mirovik.xrd.mod.gene;

import java.io.Serializable;

import net.mirovik.xrd.mod.layer.DoubleValue;

/**
 * A one gene which manipulates content of XRD phases in a such a way
 * that it shifts each content from its default value by the gene value,
 * either up or down.
 */
public class ContentSubstGene
	extends AbstractLayerGene
	implements Serializable
{
	static private final long serialVersionUID = 4269103704853604616L;

	private DoubleValue[] _aContent = null;
	private double[] _adDefaultContent = null;
	private boolean[] _abAdd = null;

/**
 * @param aContent Objects whose content are manipulated by the gene.
 * @param adDefaultContent Default content which is used as the base
 *                         of the addition/subtraction.
 * @param abAdd Tells if to add or subtract particular value from the content.
 * @param dMaxChange Maximal change of the content.
 * @param dDecayConst Decay constant of the gene activity during the evolutionary process.
 */
	public ContentSubstGene(DoubleValue[] aContent, double[] adDefaultContent, boolean[] abAdd,
		double dMaxChange, double dDecayConst)
	{
		// The range is 0 to dMaxChange with a default of 0, so the initial gene value leaves every
		// content at its default.
		super(0.0, dMaxChange, 0.0, dDecayConst);
		assert dMaxChange > 0.0 : "max change must be positive: " + dMaxChange;
		assert aContent.length == adDefaultContent.length : "argument lenght do not match";
		assert aContent.length == abAdd.length : "argument lenght do not match";
		// This check runs only with assertions enabled. It requires at least one content and one
		// common shift across all contents.
		assert verifyInput(aContent, adDefaultContent, abAdd) : "Inconsistent input";

		_aContent = aContent;
		// The arrays are kept by reference, not copied.
		_adDefaultContent = adDefaultContent;
		_abAdd = abAdd;
	}

	@Override
	public void computeVariables()
	{
		for (int i=0; i<_aContent.length; i++)
		{
			// Content moves up or down from its default by the gene value. For example, default
			// 0.5 and gene 0.1 give 0.6 when adding and 0.4 when subtracting.
			_aContent[i].setValue(_adDefaultContent[i] + (_abAdd[i] ? getGeneValue() : -getGeneValue()));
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
		for (int i=0; i<_aContent.length; i++)
		{
			_aContent[i].setGene(bActive);
		}
	}

/**
 * Checks that all contents are shifted from their defaults by the same amount.
 */
	private boolean verifyInput(DoubleValue[] aContent, double[] adDefaultContent, boolean[] abAdd)
	{
		double dFirstShift, dCurrentShift;
		boolean bOK = true;
		// The sign follows abAdd, so both directions yield the same positive shift. For example,
		// adding with value 0.6 and default 0.5 gives 0.1, and subtracting with value 0.4 and
		// default 0.5 also gives 0.1.
		dFirstShift = (abAdd[0] ? aContent[0].getValue() - adDefaultContent[0] :
						adDefaultContent[0] - aContent[0].getValue());
		for (int i=1; i<aContent.length; i++)
		{
			dCurrentShift = (abAdd[i] ? aContent[i].getValue() - adDefaultContent[i] :
							adDefaultContent[i] - aContent[i].getValue());
			// The 1e-12 tolerance absorbs floating-point rounding in the subtractions.
			if (Math.abs(dFirstShift-dCurrentShift) > 1e-12)
			{
				bOK = false;
				break;
			}
		}
		return bOK;
	}

}
