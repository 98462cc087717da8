package net.mirovik.xrd.mod.gene;

import java.io.Serializable;

import net.mirovik.xrd.mod.layer.DoubleValue;

/**
 * HalfContentGene class sets each target to half of the gene value.
 */
public class HalfContentGene extends AbstractLayerGene implements Serializable {

	private static final long serialVersionUID = 4703551883159539661L;

	/**
	 * Targets are held by reference, so computeVariables writes into the caller's objects.
	 */
	private DoubleValue[] _aTargets = null;
			
	/**
	 * 
	 * @param dLowLimit
	 * @param dHighLimit
	 * @param dDefaultValue
	 * @param dDecayConst
	 * @param aTargets
	 */	
	public HalfContentGene(
		double dLowLimit, 
		double dHighLimit, 
		double dDefaultValue, 
		double dDecayConst, 
		DoubleValue[] aTargets) {
		
		// call super classes constructor
		super( dLowLimit, dHighLimit, dDefaultValue, dDecayConst);
		
		// save array of gene varibles
		_aTargets = aTargets;
		
		// each target is gene!
		for( int iEach = 0; iEach < aTargets.length; iEach++) {
			// Every target is marked as gene-driven from construction on. setActive later switches
			// this flag together with the gene.
			aTargets[ iEach].setGene( true);
		}

	}
	
	/* (non-Javadoc)
	 * @see net.mirovik.xrd.mod.gene.AbstractLayerGene#computeVariables()
	 */
	@Override
	public void computeVariables() {
		// All targets get the same value: a gene value of 3.0 gives 1.5 to each.
		for( int iEach = 0; iEach < _aTargets.length; iEach++) {
			// assign target variables values
			_aTargets[ iEach].setValue( this.getGeneValue() / 2.);
		}
	}
	
	public void setActive( boolean bActive) {
		super.setActive( bActive);
		for( int iEach = 0; iEach < _aTargets.length; iEach++) {
			_aTargets[ iEach].setGene( bActive);
		}
	}	
	
}
