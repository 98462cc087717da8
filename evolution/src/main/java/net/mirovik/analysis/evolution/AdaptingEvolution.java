package net.mirovik.analysis.evolution;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract class representing evolutionary process with adapting
 * max fit value.
 * This kind of evolution presumes that SubClasses can measure error of
 * chromosome and that stopping criterion is either no improvement in given
 * number of steps or probability in following chromosomes is so small that
 * whole population becomes indistinguishable.
 * Such Evolution maintaines two maximum error values. One, is stable and
 * presumes that sublcase knows this value beforehand e.g. because of fixed
 * counts of elements that can be neglected; in this case changing this value
 * could result in not deviding error between elements of population.
 * SubClass that does not know beforehand limits of error should rather
 * subclass adaptingEvolution and try to do some kind of witchraft to caluclate
 * maxError of whole population.
 * <br>
 * This evolution is for maximization
 */
public abstract class AdaptingEvolution extends Evolution {

	/** buffer for differences error between real and target values */
	private double[] difference;
	private double[] _adError;

	/** How often will the extinction process occur provided
	 * that current step is higher than _iExctinctionTreshold */
	private int _iExtinctionStep = 50;
	/** first step on which extinction process occers */
	private int _iExtinctionTreshold = 50;

	/** calculated adaptingMaxError; it is changed as population fits the target */
	protected double adaptingMaxError = 0;
	/** maxError value that adaptingMaxError attempts to reach */
	protected double maxError = 0;

	/** step count */
	protected int stepCount = 0;

	/** Flag enabling debigging information */
	protected static final boolean DEBUG = false;

	/** Max no of attempts to recreate bad-calculated chromosome */
	protected int _iRecreationLimit = 50;

	/** Error generated when evolutionary process cannot recreate
	 * problematic element of population */
	public static final String POPULATION_FAILED = "Evolution cannot recreate failed chromosome";

	/** progress of evolution, used when failed chromosomes are recreated */
	private double _dProgress = 0;

	/** Java Logger */
	private static Logger _logger = Logger.getLogger("net.mirovik.analysis.evolution.AdaptingEvolution");

	/**
	 * This calculates probability that each element is going to
	 * get choisen in following steps.
	 * Calculates also new adaptingMaxError value.
	 */
	protected String evalP(Chromosome[] p, double pres[]) {
		// On the first call one of the two ceilings must be positive. With both at zero every
		// selection weight is clamped to 0, and run() then stops with BAD_POPULATION.
		assert stepCount > 0 || (stepCount == 0 && maxError > 0)
			|| (stepCount == 0 && adaptingMaxError > 0);

		int _popLen = p.length;
		// The buffers are sized once, from the first population. Every later population passed in
		// must have the same length.
		if(difference == null) {
			difference = new double[_popLen];
			_adError = new double[_popLen];
		}

		int _chromosomesFailed = 0;
		for(int j = 0; j < _popLen; ++j) {
			double diff = 0;
			// Only chromosomes whose fit is NaN are evaluated. The stored fit is the raw
			// difference (error), not the selection weight.
			if(p[j].needsEvaluation()) {
				diff = calculateDifference(p[j]);
				if(Double.isNaN(diff)) {
					++_chromosomesFailed;
					int attemps = 0;
					// A NaN difference replaces p[j] with a mutation or cross-breed of other
					// members and tries again, up to _iRecreationLimit times. When the attempts
					// run out, POPULATION_FAILED is returned and the remaining weights are not
					// filled.
					do {
						Chromosome.recreateFailedChromosome(p, j, _dProgress);

						diff = calculateDifference(p[j]);
						++attemps;
					} while(Double.isNaN(diff) && attemps < _iRecreationLimit);
					if(Double.isNaN(diff) && attemps == _iRecreationLimit) {
						return POPULATION_FAILED;
					}

				}

				difference[j] = diff;
				p[j].setFit(diff);
			} else
				difference[j] = p[j].getFit();

			// The weight is the headroom below the current ceiling. For example, ceiling 10 and
			// difference 3 give weight 7. Errors at or above the ceiling get 0.
			pres[j] = adaptingMaxError - difference[j];
			if(pres[j] < 0) pres[j] = 0;
		}

		if(_chromosomesFailed > 0) {
			double part = (double)_chromosomesFailed / _popLen;
			_logger.logp(Level.FINER, "net.mirovik.analysis.evolution.AdaptingEvolution", "evalP", "Failed chromosomes: "
					+ (part * 100) + "% of population");
		}

		// calculate new adaptingMaxError
		double averageError = 0;
		for(int i = 0; i < _popLen; ++i)
			averageError += difference[i];
		averageError /= _popLen;


		// When the ceiling has fallen below 2.5 times the average error, this call's weights are
		// recomputed against 5 times the average, capped at maxError. For example, average 4 and
		// ceiling 8 (below 10) recompute against min(20, maxError).
		if(adaptingMaxError < 2.5 * averageError && adaptingMaxError != maxError) {
			_logger.logp(Level.FINEST, "net.mirovik.analysis.evolution.AdaptingEvolution", "evalP", "wrong adaptingMaxError");

			double newAdaptingMaxError = 5 * averageError;

			if(newAdaptingMaxError > maxError)
				newAdaptingMaxError = maxError;

			for(int j = 0; j < _popLen; ++j) {
				pres[j] = newAdaptingMaxError - difference[j];
				if(pres[j] < 0) pres[j] = 0;
			}

		}

		// The ceiling for the next call follows 5 times the average error, capped at maxError. It
		// shrinks as errors fall: average 2 with maxError 100 gives 10.
		adaptingMaxError = 5 * averageError;
		if(adaptingMaxError > maxError)
			adaptingMaxError = maxError;

		return null;
	}

	/**
	 * Checks all elements of population. Each elemnt with differnce
	 * below known minimum replaces best element of whole evolution.
	 */
	protected void findBest(Chromosome[] p, double[] pres) {

		// Counts generations, including the initial evaluation. stepCount drives the extinction
		// schedule in changeP.
		++stepCount;

		int _popLen = p.length;
		boolean changed = false;
		synchronized (bestChromosome) {
			for(int i = 0; i < _popLen; ++i) {
				// Best is judged on maxError minus the raw error, not on the adapting ceiling. A
				// NaN fit compares false and never becomes best.
				double eval = maxError - p[i].getFit();
				if(everMaxEval < eval) {
					everMaxEval = eval;
					bestChromosome = (Chromosome)p[i].clone();
					changed = true;
				}
			}
		}
	}

	protected abstract double calculateDifference(Chromosome c);


	/**
	 * Adds extinction process to basic changeP method
	 * on every extinction step after the extinction treshold.
	 */
	protected void changeP(Chromosome[] p, double step) {
		_dProgress = step;

		// Extinction replaces mutation and crossover on every _iExtinctionStep-th step strictly
		// after the threshold. With the defaults 50/50 it first happens at step 100.
		if(stepCount % _iExtinctionStep == 0 && stepCount > _iExtinctionTreshold) {

			// Requires a non-zero maxError. For example, ceiling 20 and maxError 100 give bound
			// 0.8.
			double bound = 1.0 - (adaptingMaxError / maxError);

			Chromosome.extinct(p, bestChromosome, bound, step);
		}
		else
			super.changeP(p, step);
	}


	/**
	 * Calculates percentage fit of each chromosome and writes that
	 * data to given array <code>buckets</code>
	 * @return percentage fit
	 */
	public int getPopulationFit(double buckets[]) {
		// skala percentowa , w % (np 0 - 100%)
		double from = ((maxError - difference[0]) / maxError) * 100;;

		// Percent fit is (maxError - difference) / maxError * 100. It needs evalP to have run
		// once, so that difference exists.
		for(int i = 0; i < difference.length; ++i) {
			_adError[i] = ((maxError - difference[i]) / maxError) * 100;
			from = Math.min(from, _adError[i]);
		}

		from = Math.floor(from);

		// Splits [from, 100] into equal buckets. For example, lowest fit 42.7 gives from 42, and 4
		// buckets are 14.5 wide.
		double delta = (100 - from) / buckets.length;
		for(int i = 0; i < difference.length; ++i)
			buckets[Math.min((int)((_adError[i] - from) / delta), buckets.length - 1)]++;

		return (int)from;
	}

	/**
	 * Calculates averange population fit as percent of max fit.
	 */
	public double getAverageFit() {
		double f = 0;

		for(int i = 0; i < difference.length; ++i)
			f += ((maxError - difference[i]) / maxError) * 100;

		// Averages over the differences from the most recent evalP.
		return f / difference.length;
	}

	protected void setExtinctionStep(int step) { _iExtinctionStep = step; }

	protected void setExtinctionTreshold(int treshold) {
		_iExtinctionTreshold = treshold;
	}

	protected void setRecreationLimit(int limit) {
		_iRecreationLimit = limit;
	}

}
