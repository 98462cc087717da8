package net.mirovik.xrd.mod.gene;

import java.io.Serializable;

import net.mirovik.xrd.mod.layer.DoubleValue;

/**
 * The value of the RelativePosition should be in range of the layer thickness.
 * This gene realizes the flexible center of the layer boundaries: the center
 * of the surplus thickness layer boundary is a reference point around which
 * the other layer elements are moving.
 */
public class RelatedPositionGene extends AbstractLayerGene implements Serializable {

	private static final long serialVersionUID = 4198636805825801234L;

	private DoubleValue[] _aTargets = null;

	private DoubleValue _dSpacingTarget = null;
	
	/**
	 * This array stores the position of the atoms compared to the reference point
	 */
	private double[] _adAtomRelativePosition = null;
		
	/**
	 * Thickness of a layer "skeleton"
	 * This value is subtracted from the gene value in order to obtain "surplus" gene value.
	 */
	private double _dSkeletThickness = 0.;
	
	/**
	 * 
	 * @param dLowLimit
	 * @param dHighLimit
	 * @param dDefaultValue
	 * @param dDecayConst
	 */	
	public RelatedPositionGene(
		double dLowLimit, 
		double dHighLimit, 
		double dDefaultValue, 
		double dDecayConst, 
		DoubleValue[] aTargets,
		double[] adAtomRelativePosition,
		DoubleValue dSpacing,
		double dSkeletonThickness) {
		
		// call super classes constructor
		super( dLowLimit, dHighLimit, dDefaultValue, dDecayConst);

		// assert that the length of the input arrays is equal
		if( aTargets.length != adAtomRelativePosition.length) {
			// Both arrays are indexed together in computeVariables, so their lengths must match.
			throw new IllegalArgumentException( 
				"Mismatch in input arrays length - targets: " + aTargets.length + ", positions: " + adAtomRelativePosition.length);
		}
		
		// save array of gene varibles
		_aTargets = aTargets;
		
		// each target is gene!
		for( int iEach = 0; iEach < aTargets.length; iEach++) {
			// The spacing target is not marked here; it only gets its gene flag through setActive.
			aTargets[ iEach].setGene( true);
		}

		_dSkeletThickness = dSkeletonThickness;
		
		_dSpacingTarget = dSpacing;
		
		// The array is held by reference. updateTo overwrites its contents, so the caller's array
		// changes too.
		_adAtomRelativePosition = adAtomRelativePosition;
	}
	
	/* (non-Javadoc)
	 * @see net.mirovik.xrd.mod.gene.AbstractLayerGene#computeVariables()
	 */
	@Override
	public void computeVariables() {
		// where is the reference point - the middle of the surplus thickness
		double dRefPosition  = (this.getGeneValue() - _dSkeletThickness) / 2. + _dSkeletThickness; 
		
		// With gene 14 and skeleton 10, the reference point is 12, so a relative position of -1.5
		// puts that target at 10.5.
		for( int iEach = 0; iEach < _aTargets.length; iEach++) {
			// assign target variables values
			_aTargets[ iEach].setValue( 
				dRefPosition + // reference point
				_adAtomRelativePosition[ iEach]); // add relative position
		}
		
		// The spacing target gets the raw gene value, not the reference point.
		_dSpacingTarget.setValue( this.getGeneValue());
		
	}
	
	public void setActive( boolean bActive) {
		super.setActive( bActive);
		for( int iEach = 0; iEach < _aTargets.length; iEach++) {
			_aTargets[ iEach].setGene( bActive);
		}
		
		_dSpacingTarget.setGene( bActive);
		
	}

	
	/**
	 * 
	 * @param absPattern
	 */
	public void updateTo(AbstractLayerGene absPattern) {
		// Base state first, then the skeleton thickness and relative positions. The pattern must
		// be a RelatedPositionGene whose array is at least as long as this one, or the cast or
		// arraycopy throws.
		super.updateTo( absPattern);
		
		// cast the gene
		RelatedPositionGene pattern = (RelatedPositionGene)absPattern;

		// update this object
		this._dSkeletThickness = pattern._dSkeletThickness;
		// Note: the pattern array MUST have the same size as this object's array
		System.arraycopy( pattern._adAtomRelativePosition, 0, this._adAtomRelativePosition, 0, this._adAtomRelativePosition.length);
	}	
	
	
}
