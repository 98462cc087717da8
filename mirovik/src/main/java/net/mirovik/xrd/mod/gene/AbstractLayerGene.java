/*
 * Base type for layer genes. Each gene holds a GeneConnector built from its limits, default value
 * and decay constant, and passes name, activity and value calls through to it. Subclasses supply
 * computeVariables, which setGeneValue runs right after storing a value so that the controlled
 * targets follow the gene.
 */
package net.mirovik.xrd.mod.gene;

import java.io.Serializable;

/**
 * A parent abstract class for all genes for layers.
 *
 * @see ContentGene
 * @see ContentSubstGene
 */
abstract public class AbstractLayerGene
	implements Serializable
{
	static private final long serialVersionUID = -4408127573014876852L;

	private GeneConnector _connector = null;

	protected AbstractLayerGene(double dLowLimit, double dHighLimit, double dDefaultValue, double dDecayConst)
	{
		_connector = new GeneConnector(dLowLimit, dHighLimit, dDefaultValue, dDecayConst);
	}

	abstract public void computeVariables();

	public void updateTo(AbstractLayerGene pattern)
	{
		_connector.updateTo(pattern._connector);
	}

	public boolean isActive()
	{
		return _connector.isActive();
	}

	public void setActive(boolean bActive)
	{
		_connector.setActive(bActive);
	}

	public void setName(String sName)
	{
		_connector.getGene().setName(sName);
	}

	public String getName()
	{
		return _connector.getGene().getName();
	}

	public void setGeneValue(double dValue)
	{
		_connector.setValue(dValue);
		// The value must be stored before this runs, because subclasses read it back through
		// getGeneValue.
		computeVariables();
	}

	public double getGeneValue()
	{
		return _connector.getValue();
	}

	public GeneConnector getConnector()
	{
		return _connector;
	}

	public void setConnector(GeneConnector connector)
	{
		_connector = connector;
	}
}
