package net.mirovik.xrd.mod.gene;

import java.io.Serializable;

import net.mirovik.xrd.mod.layer.DoubleValue;

public class RelatedPositionGeneInTwoGlycerine extends AbstractLayerGene implements Serializable {	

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
	public RelatedPositionGeneInTwoGlycerine(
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
			// Only the lengths are checked. computeVariables writes indices 0 to 9, so at least
			// ten targets are needed or it throws ArrayIndexOutOfBoundsException.
			throw new IllegalArgumentException( 
				"Mismatch in input arrays length - targets: " + aTargets.length + ", positions: " + adAtomRelativePosition.length);
		}
		
		// save array of gene varibles
		_aTargets = aTargets;
		
		// each target is gene!
		for( int iEach = 0; iEach < aTargets.length; iEach++) {
			aTargets[ iEach].setGene( true);
		}

		_dSkeletThickness = dSkeletonThickness;
		
		_dSpacingTarget = dSpacing;
		
		_adAtomRelativePosition = adAtomRelativePosition;
	}
	
	/* (non-Javadoc)
	 * @see net.mirovik.xrd.mod.gene.AbstractLayerGene#computeVariables()
	 * The target positions are computed from the current spacing and placed
	 * symmetrically around the mid plane; ten targets are expected.
	 */
	@Override
	public void computeVariables() {
		
		double d001 = getGeneValue();
		// With d001 18 and skeleton 10, the mid plane is 14 and dGly1 is 0.276 * 18 - 3.68 =
		// 1.288, so targets 2 and 7 get 12.712 and 15.288.
		double dMidPlane = (d001 - _dSkeletThickness ) / 2. + _dSkeletThickness; 
		
		double dGly1 = 0.276 * d001 - 3.68;
		double dGly2 = 0.567 * d001 - 7.63;

		double dH2O1 = 0.284 * d001 - 4.1;
		double dH2O2 = 0.778 * d001 - 10.98;
		
		double dMg = 0.78 * d001 - 12.62;
			
		// Targets i and 9 - i form mirror pairs, placed at the same distance below and above the
		// mid plane.
		_aTargets[ 0].setValue( dMidPlane - dH2O2);
		_aTargets[ 9].setValue( dMidPlane + dH2O2);

		_aTargets[ 1].setValue( dMidPlane - dGly2);
		_aTargets[ 8].setValue( dMidPlane + dGly2);

		_aTargets[ 2].setValue( dMidPlane - dGly1);
		_aTargets[ 7].setValue( dMidPlane + dGly1);

		_aTargets[ 3].setValue( dMidPlane - dH2O1);
		_aTargets[ 6].setValue( dMidPlane + dH2O1);
		
		_aTargets[ 4].setValue( dMidPlane - dMg);
		_aTargets[ 5].setValue( dMidPlane + dMg);
			
		// The spacing target receives the raw gene value.
		_dSpacingTarget.setValue( this.getGeneValue());		
	}
	
	public void setActive( boolean bActive) {
		super.setActive( bActive);
		for( int iEach = 0; iEach < _aTargets.length; iEach++) {
			_aTargets[ iEach].setGene( bActive);
		}
		
		// Unlike the constructor, this also sets the spacing target's gene flag.
		_dSpacingTarget.setGene( bActive);
		
	}

	
	/**
	 * 
	 * @param absPattern
	 */
	public void updateTo(AbstractLayerGene absPattern) {
		// Base state first, then the skeleton thickness and positions. The pattern must be of this
		// class, with an array at least as long as this one.
		super.updateTo( absPattern);
		
		// cast the gene
		RelatedPositionGeneInTwoGlycerine pattern = (RelatedPositionGeneInTwoGlycerine)absPattern;

		// update this object
		this._dSkeletThickness = pattern._dSkeletThickness;
		// Note: the pattern array MUST have the same size as this object's array
		System.arraycopy( pattern._adAtomRelativePosition, 0, this._adAtomRelativePosition, 0, this._adAtomRelativePosition.length);
	}	
	
	

}
