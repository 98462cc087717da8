package net.mirovik.analysis.evolution;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Abstract Gene class. In typical operation Gene should not return value of conained gene.
 * It rather should do what actual Gene does - changing.
 */
public abstract class Gene implements Cloneable, Serializable {

	private static final long serialVersionUID = 7642100550331376547L;

	/** Range within witch actual num values will be taken */
	protected static final double INITIAL_SIGMA = 0.35;

	/** <code>_dSigmaDecaySpeed</code> determinates speed with witch
	 * range in witch values will be picked-up decays */
	private double _dSigmaDecaySpeed = 1.0;

	/**
	 * Represents "almost one" value of normalized value.
	 */
	protected static final double ALMOST_ONE = 0.99999999;


	/**
	 * Randomize gene.
	 * No correlation between previos and new gene-value.
	 */
	public abstract void randomize();


	/**
	 * Randomly mutate primitive value of gene withing range (0..1)
	 * Intended to change values during evolution
	 */
	public abstract void mutate(double pos);


	/**
	 * Changes primitive value around some other given gene.
	 * Low alpha-constant defines that gene value will be picked around entire
	 * range (0..1) while high value defines that gene will be picked very close to
	 * given gene, leaving less and less room for randomity
	 */
	public abstract void randomizeAround(Gene g, double alpha, double pos);


	/**
	 * Copies value of given gene to this one.
	 * Intended to serve evolution moving
	 * around entire matrix or population.
	 */
	public abstract void copy(Gene g);



	/** Checks if two genes are equal, if so dont revealuate both ways */
	public abstract boolean equals(Gene g);


	/**
	 * Returns value of normal distribution
	 * expected value = 0, sigma = <code>INITIAL_SIGMA</code>
	 * at point <code>x</code>
	 */
	public double normalDistribution(double x) {
		return normalDistribution(x, INITIAL_SIGMA);
	}


	/**
	 * Returns value of normal distribution
	 * exp. value = 0 at point <code>x</code>
	 */
	public static double normalDistribution(double x, double sigma) {
		return normalDistribution(x, 0, sigma);
	}

	public static double normalDistribution(double x, double expectedVal, double sigma) {
		return Math.exp(-((x - expectedVal) * (x - expectedVal))
				/ (2 * sigma * sigma)
		) / (sigma * Math.sqrt(2 * Math.PI));
	}

	/**
	 * @param now value around which new value is picked
	 * @param down new value will never fall below <code>down</code>
	 * @param up new value will never rise above <code>up</code>
	 * @param pos current generation
	 * returns random value according to normal distribution
	 */
	protected double randomizeAround(double now, double down, double up, double pos) {
		// The spread shrinks with progress. For range 1 and decay speed 1: pos 0 gives 0.35, and
		// pos 1 gives about 0.129.
		double D = INITIAL_SIGMA * (up - down) * Math.exp(-pos * _dSigmaDecaySpeed);

		// The candidate window is clipped to within 2D of now and to [down, up].
		down = Math.max(now - 2 * D, down);
		up = Math.min(now + 2 * D, up);

		// Rejection sampling. A uniform X is kept with probability density(X - now) / peak, which
		// yields a normal distribution truncated to the window.
		double n = normalDistribution(0, D);
		double X = 0, Y = 0;
		do {
			X = Math.random() * (up - down) + down;
			Y = Math.random() * n;
		} while(normalDistribution(X - now, D) < Y);

		return X;
	}

	public double primitiveRandomizeAround(double now, double pos) {
		// An upper bound just below 1 keeps primitive values inside [0, 1).
		return randomizeAround(now, 0, ALMOST_ONE, pos);
	}


	/**
	 * Returns delta that should be summed with current value
	 * to obtain change in primitive value (down..up) that suits all conditions
	 */
	protected double delta(double pos, double up, double down, double ALPHA, double now) {
		// The magnitude is uniform up to half the range times e^(-ALPHA·pos), the sign is random,
		// and the result is clamped so now+delta stays in [down, up]. For example, range 1, ALPHA
		// 1 and pos 1 give at most about 0.184.
		double delta = (up - down) / 2 * Math.random() * Math.exp(-ALPHA * pos);
		if(Math.random() < 0.5) delta = -delta;
		if(now + delta < down) delta = down - now;
		if(now + delta > up) delta = up - now;
		return delta;
	}


	protected double primitiveDelta(double now, double pos, double ALPHA) {
		return delta(pos, ALMOST_ONE, 0, ALPHA, now);
	}


	public void setSigmaDecaySpeed(double d) {
		_dSigmaDecaySpeed = d;
	}


	public Object clone() {
		Object g = null;
		try {
			g = super.clone();
		} catch(CloneNotSupportedException e) {
			// On failure null is returned.
			System.err.println("Cannot clone Gene class");
		}
		return g;
	}

	/**
	 * Restores default <code>_dSigmaDecaySpeed</code> when deserialized
	 * value equals 0.0
	 */
	private void readObject(ObjectInputStream i) throws IOException, ClassNotFoundException {
		i.defaultReadObject();
		// Streams lacking this field yield 0.0, which would stop the sigma from ever decaying. The
		// default 1.0 is restored instead.
		if(_dSigmaDecaySpeed == 0.0) {
			_dSigmaDecaySpeed = 1.0;
		}

	}

}
