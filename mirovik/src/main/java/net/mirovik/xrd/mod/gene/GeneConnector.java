package net.mirovik.xrd.mod.gene;

import java.io.Serializable;

/**
 * This class is a connector between the model and the ModGene instance. It holds
 * one gene together with a flag telling whether the gene is active.
 */
public class GeneConnector implements Serializable, Cloneable  {
	
	private static final long serialVersionUID = 1376320983111093940L;
	
	/**
	 * Each connector owns its gene. clone gives the copy its own gene, so a cloned connector can
	 * change without touching the original.
	 */
	private ModGene _gene = null;
	
	private boolean _bIsActive = true;
	
	public GeneConnector(double dLowLimit, double dHighLimit, double dDefaultValue, double dDecayConst) {
		// initialize gene
		this._gene = new ModGene(dLowLimit, dHighLimit, dDefaultValue, dDecayConst);		
	}
	
	/**
	 * @return the gene
	 */
	public ModGene getGene() {
		return this._gene;
	}
	
	/**
	 * @param gene the gene to set
	 */
	public void setGene(ModGene gene) {
		// Stores the reference as given, so the caller and this connector then share one gene
		// object.
		this._gene = gene;
	}
	
	/**
	 * Update the gene and the active state of this connector to the pattern.
	 * @param pattern
	 */
	public void updateTo(GeneConnector pattern) {
		// copy data from pattern
		this._gene.updateTo( pattern._gene);		
		
		// Gene data is copied into this connector's existing gene object. Only the active flag is
		// taken from the pattern here.
		if( this.isActive() != pattern.isActive()) {
			// take over the active state of the pattern
			this.setActive( pattern.isActive());
		}
	}
	
	/**
	 * @return value of the Gene
	 */
	public double getValue() {
		return _gene.getValue();
	}
	
	/**
	 * Set value of the Gene
	 * @param dValue
	 */
	public void setValue(double dValue) {
		this._gene.setValue(dValue);
	}
	
	/**
	 * @return the bIsActive
	 */
	public boolean isActive() {
		return this._bIsActive;
	}
	
	/**
	 * @param bActive the bIsActive to set
	 */
	public void setActive(boolean bActive) {
		this._bIsActive = bActive;
	}
	
	/**
	 * Set name of the gene
	 * @param sName
	 */
	public void setName(String sName) {
		_gene.setName( sName);
	}
	
	/**
	 * Pass name of the gene
	 */
	public String toString() {
		return _gene.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		
		// Stays null, and is returned as null, if cloning fails.
		GeneConnector connector = null;
		try {
			// try cloning
			connector = (GeneConnector)super.clone();
			// additionally, clone gene
			connector._gene = (ModGene)this._gene.clone();
			
		} catch( CloneNotSupportedException eCloneNotSupported) {
			System.err.println( "Cannot clone GeneConnector class");
		}
		
		return connector;
	} 	
	
}
