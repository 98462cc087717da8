/*
 * Maps one gene value onto four layer variables and a spacing. computeVariables puts both position
 * targets at the middle of the surplus thickness above the skeleton. It splits the current
 * combined content of the two content targets by a ratio that rises linearly with the gene value
 * between two anchors, and writes the gene value itself into the spacing target. Because the
 * content sum is read back from the targets, it carries over unchanged from call to call.
 */
package net.mirovik.xrd.mod.gene;

import java.io.Serializable;

import net.mirovik.xrd.mod.layer.DoubleValue;

public class RelatedPositionAndRatioGene extends AbstractLayerGene implements Serializable {
	
	private static final long serialVersionUID = 6475425166783261528L;
	
	private DoubleValue _targetMainPos = null;
	
	private DoubleValue _targetSubstPos = null;

	private DoubleValue _targetMainCont = null;
	
	private DoubleValue _targetSubstCont = null;
		
	private DoubleValue _dSpacingTarget = null;
	
	/**
	 * Thickness of a layer "skeleton"
	 * This value is subtracted from the gene value in order to obtain "surplus" gene value.
	 */
	private double _dSkeletThickness = 0.;
	
	/**
	 * Gene values at which the substituent share is 0 and 1; a gene value below the first anchor
	 * clamps the share to 0.
	 */
	private double _dRatio0At = 0.;
	private double _dRatio1At = 0.;

	/**
	 * 
	 * @param dLowLimit
	 * @param dHighLimit
	 * @param dDefaultValue
	 * @param dDecayConst
	 */	
	public RelatedPositionAndRatioGene(
		double dLowLimit, 
		double dHighLimit, 
		double dDefaultValue, 
		double dDecayConst, 
		DoubleValue targetMainPos,
		DoubleValue targetSubstPos,
		DoubleValue targetMainCont,
		DoubleValue targetSubstCont,
		DoubleValue dSpacing,
		double dSkeletonThickness,
		double dRatio0At,
		double dRatio1At) {
		
		// call super classes constructor
		super( dLowLimit, dHighLimit, dDefaultValue, dDecayConst);
		
		// save gene varibles		
		_targetMainPos = targetMainPos;
		_targetMainPos.setGene( true);

		_targetSubstPos = targetSubstPos;
		_targetSubstPos.setGene( true);
		
		_targetMainCont = targetMainCont;
		_targetMainCont.setGene( true);
		
		_targetSubstCont = targetSubstCont;
		_targetSubstCont.setGene( true);

		_dSkeletThickness = dSkeletonThickness;
		
		_dSpacingTarget = dSpacing;
		
		_dRatio0At = dRatio0At;
		_dRatio1At = dRatio1At;
	}
	
	/* (non-Javadoc)
	 * @see net.mirovik.xrd.mod.gene.AbstractLayerGene#computeVariables()
	 */
	@Override
	public void computeVariables() {
		// where is the reference point - the middle of the surplus thickness	
		double dRefPosition  = (this.getGeneValue() - _dSkeletThickness) / 2. + _dSkeletThickness;		
		// Example: gene 14 and skeleton 10 give the reference (14-10)/2+10 = 12.
		_targetMainPos.setValue( dRefPosition);
		_targetSubstPos.setValue( dRefPosition);		
		
		// compute content
		double dTotal = _targetMainCont.getValue() + _targetSubstCont.getValue();		
		// Example: anchors 12 and 16 with gene 14 give the ratio (14-12)/(16-12) = 0.5.
		double dRatio = (this.getGeneValue() - _dRatio0At) / (_dRatio1At - _dRatio0At); 
		
		// apply corrections
		if( dRatio < 0.) {
			dRatio = 0.;
		}

		assert( dRatio <= 1.) : "dRatio: " + dRatio;
		
		// Main gets total*(1-ratio) and substituent gets total*ratio, so their sum stays dTotal.
		_targetMainCont.setValue( dTotal * (1. - dRatio));
		_targetSubstCont.setValue( dTotal * dRatio);

		_dSpacingTarget.setValue( this.getGeneValue());		       
	}
	
	public void setActive( boolean bActive) {
		super.setActive( bActive);		
		// Position and content targets keep a gene flag once it is set; only the spacing flag
		// follows bActive.
		this._targetMainPos.setGene( bActive || _targetMainPos.isGene());
		this._targetSubstPos.setGene( bActive || _targetSubstPos.isGene());
		this._targetMainCont.setGene( bActive || _targetMainCont.isGene());
		this._targetSubstCont.setGene( bActive || _targetSubstCont.isGene());
		this._dSpacingTarget.setGene( bActive);		
	}
	
	/**
	 * 
	 * @param absPattern
	 */
	public void updateTo(AbstractLayerGene absPattern) {
		super.updateTo( absPattern);
		
		// cast the gene
		RelatedPositionAndRatioGene pattern = (RelatedPositionAndRatioGene)absPattern;
		
		// update this object		
		this._dSkeletThickness = pattern._dSkeletThickness;
		// Only the scalar parameters are copied here; the target references stay those of this
		// object.
		this._dRatio0At = pattern._dRatio0At;
		this._dRatio1At = pattern._dRatio1At;
		
	}	
		
	
}
