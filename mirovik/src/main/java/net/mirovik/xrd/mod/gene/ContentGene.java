package net.mirovik.xrd.mod.gene;

import java.io.Serializable;

import net.mirovik.xrd.mod.layer.DoubleValue;

/**
 * A one gene which manipulates content of at least one XRD phase.
 *<br>
 * This class overrides the setActive() method to propagate the activity
 * of the gene to all controlled content objects.
 */
public class ContentGene
	extends AbstractLayerGene
	implements Serializable
{
	static private final long serialVersionUID = 4703551883159539661L;

	private DoubleValue[] _aTargets = null;

/**
 * @param dLowLimit Minimal value of the parameter.
 * @param dHighLimit Maximal value of the parameter.
 * @param dDefaultValue Default value of the parameter.
 * @param dDecayConst Decay constant of the gene activity during the evolutionary process.
 * @param aTargets Content values which are controlled by this gene.
 */
	public ContentGene(double dLowLimit, double dHighLimit, double dDefaultValue, double dDecayConst,
		DoubleValue[] aTargets)
	{
		super(dLowLimit, dHighLimit, dDefaultValue, dDecayConst);
		// The caller's array is kept, not copied. An empty array gives a gene that drives nothing.
		_aTargets = aTargets;
		for (int i=0; i<aTargets.length; i++)
		{
			// Targets are flagged as gene-controlled right away, before any value is set.
			aTargets[i].setGene(true);
		}
	}

/**
 * Updates all values controlled by this gene.
 */
	@Override
	public void computeVariables()
	{
		for (int i=0; i<_aTargets.length; i++)
		{
			// Every target receives the identical gene value.
			_aTargets[i].setValue(getGeneValue());
		}
	}

/**
 * Overrides set active function in order to propagate activity information
 * to its targets.
 * @param bActive Deactivates gene if false and activates it if true. 
 */
	@Override
	public void setActive(boolean bActive)
	{
		// Deactivating the gene also clears the gene flag on each target, so activity stays in
		// step with the targets.
		super.setActive(bActive);
		for (int i=0; i<_aTargets.length; i++)
		{
			_aTargets[i].setGene(bActive);
		}
	}
}
