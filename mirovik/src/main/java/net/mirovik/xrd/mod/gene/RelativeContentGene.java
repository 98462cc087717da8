package net.mirovik.xrd.mod.gene;

import java.io.Serializable;

import net.mirovik.xrd.mod.layer.DoubleValue;

/**
 * Class distributes gene content value on the targets. 
 * The number of atoms is not given explicitly 
 * but is computed from original values normalized
 * to the default gene value.
 */
public class RelativeContentGene extends AbstractLayerGene implements Serializable {
	
	private static final long serialVersionUID = 318574260997761935L;

	/**
	 * Array stores targets that values should be distributed on.
	 */
	private DoubleValue[] _aTargets = null;
	
	private double[] _adOrigValues = null;
	
	private double dTotal = 0.;
	
	/**
	 * 
	 * @param dLowLimit
	 * @param dHighLimit
	 * @param dDefaultValue
	 * @param dDecayConst
	 */	
	public RelativeContentGene(
		double dLowLimit, 
		double dHighLimit, 
		double dDefaultValue, 
		double dDecayConst, 
		DoubleValue[] aTargets,
		double[] adOrigValues) {
		
		// call super classes constructor
		super( dLowLimit, dHighLimit, dDefaultValue, dDecayConst);
		
		// Checked only with assertions enabled. A shorter adOrigValues throws at the copy loop
		// instead.
		assert(aTargets.length == adOrigValues.length);
		
		// save array of gene varibles
		_aTargets = aTargets;
		// A new normalized array is made, so the caller's values are not modified.
		_adOrigValues = new double[ aTargets.length];
		
		for( int iEach = 0; iEach < aTargets.length; iEach++) {
			// Values are divided by the default, which must not be zero. Originals 2 and 4 with
			// default 2 are stored as 1 and 2, so gene 2 restores 2 and 4, and gene 3 gives 3 and
			// 6.
			aTargets[ iEach].setGene( true);
						
			// original values are stored divided by the default gene value
			_adOrigValues[ iEach] = adOrigValues[ iEach] / dDefaultValue;
			
			// accumulate the total
			dTotal += _adOrigValues[ iEach];			
		}
		
	}
	
	/* (non-Javadoc)
	 * @see net.mirovik.xrd.mod.gene.AbstractLayerGene#computeVariables()
	 */
	@Override
	public void computeVariables() {
		for( int iEach = 0; iEach < _aTargets.length; iEach++) {
			// assign target variables values
			_aTargets[ iEach].setValue( this.getGeneValue() * _adOrigValues[ iEach]);
		}
	}
	
	public void setActive( boolean bActive) {
		super.setActive( bActive);
		for( int iEach = 0; iEach < _aTargets.length; iEach++) {
			_aTargets[ iEach].setGene( bActive);
		}
	}	
	
}
