package net.mirovik.xrd.mod.gene;

import java.io.Serializable;

import net.mirovik.analysis.evolution.Gene;

/**
 * ModGene is a subclass of net.mirovik.analysis.evolution.Gene and extends facility
 * of the base class by functions to satisfy needs of the underlying problem. It provides
 * methods that allows to maintain a rather simple problem in more complex analysis.
 */
public class ModGene 
extends /* the base class*/Gene 
implements Serializable, Cloneable  {
	
	private static final long serialVersionUID = -6675004267622878971L;

	/**
	 * Low limit for the value of Gene
	 */
	private double _dLowLimit = 0.;
	
	/**
	 * Final low limit for the value of Gene
	 */
	private double _dFinalLowLimit = 0.;
	
	/**
	 * High limit for the value of Gene
	 */
	private double _dHighLimit = 0.;
	
	/**
	 * Final high limit for the value of Gene
	 */
	private double _dFinalHighLimit = 0.;
	
	/**
	 * The real value of the gene, the variable
	 */
	private double _dGeneValue = 0.;
	
	/**
	 * Decay constant of this Gene
	 */
	private double _dDecayConst = 0.;

	/**
	 * String describes what does this Gene
	 */
	private String _sName = "unknown";
	
	/**
	 * Standard constructor
	 * @param dLowLimit low possible value for this gene
	 * @param dHighLimit high possible value for this gene
	 * @param dDefaultValue default value of this gene 
	 * @param dDecayConst decay Constants 
	 */
	public ModGene( 
		double dLowLimit,
		double dHighLimit,
		double dDefaultValue,
		double dDecayConst
		) {
		
		// the current limits start equal to the final limits
		this._dLowLimit = dLowLimit;
		// The final limits are the outer bounds, and setLimits may narrow the current limits only
		// within them. Apart from copy and updateTo, the final limits are set only here.
		this._dFinalLowLimit = dLowLimit;
		
		this._dHighLimit = dHighLimit;
		this._dFinalHighLimit = dHighLimit;
		
		// The default is stored as given, without being checked against the limits.
		this._dGeneValue = dDefaultValue;
		this._dDecayConst = dDecayConst;
	}
	
	/**
	 * Randomize this Gene
	 */
	public void randomize() {
		// there is no preceding value
		this.randomizeAround( this, 0., 0.);
	}

	/**
	 * Randomize this gene around parameter Gene, which can be Gene of the same type. 
	 * @param pattern Gene to randomize around
	 */
	public void randomizeAround( Gene pattern, double popValue, double progress) {
		// Cast pattern to the subclass
		assert( pattern instanceof ModGene);
		// randomize() passes this gene itself, so the new value is drawn around its own current
		// value. A pattern that is not a ModGene fails the cast.
		double dAroundValue = ((ModGene)pattern)._dGeneValue;
				
		// Perform randomization
		this._dGeneValue = randomizeAround(dAroundValue,
			this._dLowLimit, 
			this._dHighLimit, 
			popValue);
	}

	/**
	 * Mutate this gene by adding a random delta to its value.
	 * @param progress
	 */
	public void mutate( double progress) {
		// modify the mutation by adding random value
		this._dGeneValue += 
			this.delta( progress,
				this._dHighLimit, 
				this._dLowLimit,
				this._dDecayConst, 
				this._dGeneValue);
	}
	
	/**
	 * Compare this gene to pattern gene
	 * @param pattern
	 */
	public boolean equals( Gene pattern) {
		// Only the gene value is compared, by exact double equality; limits and name are ignored.
		// A pattern of another Gene type throws ClassCastException.
		if( ((ModGene)pattern)._dGeneValue == this._dGeneValue) {
			return true;
		}
		return false;
	}
	
	/**
	 * Copy gene pattern to this gene
	 * @param pattern
	 */
	public void copy( Gene pattern) {
		// Cast pattern to the subclass
		ModGene geneTarget = (ModGene)pattern;
		
		// Let's make a copy of the values
		this._dLowLimit = geneTarget._dLowLimit;
		this._dFinalLowLimit = geneTarget._dFinalLowLimit;		
		this._dHighLimit = geneTarget._dHighLimit;
		this._dFinalHighLimit = geneTarget._dFinalHighLimit;		
		this._dGeneValue = geneTarget._dGeneValue;
		this._dDecayConst = geneTarget._dDecayConst;
		// copy also takes the name, whereas updateTo leaves it unchanged.
		this._sName = geneTarget._sName;
	}
	
	/**
	 * @return value of the Gene
	 */
	public double getValue() {
		return _dGeneValue;
	}
	
	/**
	 * Set value of the Gene
	 * @param dValue
	 */
	public void setValue(double dValue) {
		
		// Check out the limit conditions
		if( dValue >= this._dLowLimit &&
			dValue <= this._dHighLimit) {
			// with these limits, you are allright dude
			this._dGeneValue = dValue;
			return;
		}
		
		// apparently, you specified an incorrect value, let's assume
		// that you wanted something really simple - make up reasonable value (limit)
		if( Math.abs( _dLowLimit - dValue) < Math.abs( _dHighLimit - dValue)) {
			// A value out of range snaps to the nearer current limit. With limits 2 to 8, 9
			// becomes 8 and -1 becomes 2. NaN fails every comparison and ends at the high limit.
			this._dGeneValue = _dLowLimit;
		} else {
			this._dGeneValue = _dHighLimit;
		}
	}
	
	/**
	 * @return name of the gene
	 */
	public String getName() {
		return _sName;
	}
	
	/**
	 * @param sName name of the gene
	 */
	public void setName( String sName) {
		
		// set name of the gene
		_sName = sName;
		
	}
	
	/**
	 * Update this gene object to pattern,
	 * do not get confused by this analogy to equals 
	 */
	public void updateTo( ModGene geneTarget) {
		// Same fields as copy except the name, which this gene keeps.
		this._dGeneValue = geneTarget._dGeneValue;
		this._dLowLimit = geneTarget._dLowLimit;
		this._dFinalLowLimit = geneTarget._dFinalLowLimit;		
		this._dHighLimit = geneTarget._dHighLimit;
		this._dFinalHighLimit = geneTarget._dFinalHighLimit;		
		this._dDecayConst = geneTarget._dDecayConst;
	}
	
	/**
	 * Set new limits within the final limits.
	 * @param dLowLimit
	 * @param dHighLimit
	 */
	public void setLimits( double dLowLimit, double dHighLimit) {
		
		// These asserts run only with assertions enabled; otherwise any limits are accepted.
		assert( dLowLimit < dHighLimit) : 
			"Mistake, isn't it?: " + dLowLimit + ", " + dHighLimit;
		
		assert( dLowLimit >= _dFinalLowLimit) : 
			"New limit is lower than allowed: " + _dFinalLowLimit;

		assert( dHighLimit <= _dFinalHighLimit) : 
			"New limit is higher than allowed: " + _dFinalHighLimit;
		
		
		// these are the new values set as boundaries
		_dLowLimit = dLowLimit;
		// A value outside the new range moves to its midpoint: limits 4 to 10 move a value of 2 to
		// 7. The negated tests also catch NaN.
		_dHighLimit = dHighLimit;
		
		// if the value of the gene does not fit within the new
		// limits adjust the actual value of the gene
		if( !( _dGeneValue  >= _dLowLimit) ||
			!( _dGeneValue  <= _dHighLimit)) {
			
			// just place the adjusted value in the middle of the new range
			_dGeneValue = _dLowLimit +
				( _dHighLimit - _dLowLimit) / 2.;
		}
	}
	
	public double getLowLimit() {
		return _dLowLimit;
	}
	
	public double getFinalLowLimit() {
		return _dFinalLowLimit;
	}
	
	public double getHighLimit() {
		return _dHighLimit;
	}
	
	public double getFinalHighLimit() {
		return _dFinalHighLimit;
	}
	
	
	public double getDecayConst() {
		return _dDecayConst;
	}	
	
	/**
	 * Pass name of the gene
	 */
	public String toString() {
		return _sName;
	}


	/**
	 * @param _dLowLimit the _dLowLimit to set
	 */
	public void set_dLowLimit(double _dLowLimit) {
		// Sets the current limit directly, without the final-limit checks or the value adjustment
		// that setLimits does.
		this._dLowLimit = _dLowLimit;
	}


	/**
	 * @param _dHighLimit the _dHighLimit to set
	 */
	public void set_dHighLimit(double _dHighLimit) {
		this._dHighLimit = _dHighLimit;
	}
	
}
