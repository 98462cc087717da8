package net.mirovik.analysis.evolution;

import java.io.Serializable;

/**
 * The primitive value in [0, 1) maps linearly onto [min, max]. For example, min 10, max 20 and
 * primitive 0.25 give 12.5.
 */
public class SimpleGene extends Gene implements Cloneable, Serializable {

	/** Default decay const */
	private static final double DEFAULT_DECAY_CONST = 1.0;

	/** First value that gene can take */
	private double _dMin = 0;

	/** Last value that gene can take */
	private double _dMax = 0;

	/** Real gene value */
	private double _dValue = 0;

	/** primitive gene value omitting any other genes in chromosome */
	private double _dPrimitiveValue = 0;

	/** decides how fast gene decays during mutation */
	private double _dDecayConst = 0;

	public SimpleGene(double min, double max) {
		this(min, max, DEFAULT_DECAY_CONST);
	}

	/**
	 * Creates new SimpleGene that is result of certain operation on list of previous genes.
	 * Values of primitive parts of each genes are summed & averaged.
	 */
	public SimpleGene(SimpleGene[] g) {
		// Averages the primitive values. Range and decay are taken from g[0], so all the genes
		// should share them. An empty array fails.
		for(int i = 0; i < g.length; ++i)
			_dPrimitiveValue += g[i]._dPrimitiveValue;
		_dPrimitiveValue /= g.length;
		_dMin = g[0]._dMin;
		_dMax = g[0]._dMax;
		_dDecayConst = g[0]._dDecayConst;
		_dValue = _dPrimitiveValue * (_dMax - _dMin) + _dMin;
	}

	/** @param dc decides how fast gene decays during mutation */
	public SimpleGene(double min, double max, double dc) {
		_dMin = min;
		_dMax = max;
		_dDecayConst = dc;
	}

	public void randomize() {
		_dPrimitiveValue = Math.random();
		calculateFinalValues();
	}

	/**
	 * @param g must be SimpleGene
	 */
	public boolean equals(Gene g) { return(((SimpleGene)g)._dValue == _dValue); }

	/**
	 * @param g must be SimpleGene
	 */
	public void randomizeAround(Gene g, double alpha, double pos) {
		// alpha is not used here. The spread depends only on pos and the sigma decay speed.
		_dPrimitiveValue = primitiveRandomizeAround(((SimpleGene)g)._dPrimitiveValue, pos);
		calculateFinalValues();
	}

	/**
	 * @param g must be SimpleGene
	 */
			public void copy(Gene g) {
		_dPrimitiveValue = ((SimpleGene)g)._dPrimitiveValue;
		calculateFinalValues();
	}

	public void mutate(double pos) {
		// _dDecayConst acts as ALPHA, so a larger value shrinks mutation steps faster.
		_dPrimitiveValue += primitiveDelta(_dPrimitiveValue, pos, _dDecayConst);
		calculateFinalValues();
	}

	public double getValue() { return _dValue; }
	/**
	 * Only the mapped value changes. The next mutate, randomize or copy recomputes it from the
	 * primitive value and overwrites it.
	 */
	public void setValue(double val) { this._dValue = val; }

	private void calculateFinalValues() {
		_dValue = _dMin + _dPrimitiveValue * (_dMax - _dMin);
	}

}
