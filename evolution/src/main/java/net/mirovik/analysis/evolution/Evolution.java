package net.mirovik.analysis.evolution;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Runs on its own thread at minimum priority. Each generation does selection, change, evaluation,
 * then best tracking.
 */
public abstract class Evolution extends Thread {

	public static final String EVOLUTION_PROGRESSED = "progress";
	public static final String EVOLUTION_FINISHED = "finished";

	public static final String BAD_POPULATION = "bad population";

	private Chromosome[] population, pt;

	protected Chromosome bestChromosome;
	private final Object bestLock = new Object();
	private double[] eval;
	protected double everMaxEval = 0;
	private double[] p, ptr;
	private int popSize, maxIters, iterBetweenRes;
	private int generation = 0;

	protected ActionListener listener;

	protected Boolean enough = new Boolean(false);

	public Evolution() {
		setPriority(Thread.MIN_PRIORITY);
	}

	protected void setup(Chromosome[] pop, int maxIterations, int iterResps) {
		population = pop;
		popSize = pop.length;
		eval = new double[pop.length];
		maxIters = maxIterations;
		iterBetweenRes = iterResps;
		// Best starts as a copy of the first chromosome, so getBestChromosome has a value before
		// any generation.
		bestChromosome = (Chromosome)pop[0].clone();
		p = new double[popSize];
		ptr = new double[popSize];
		pt = new Chromosome[popSize];
	}



	private void resetP() {
	}

	protected abstract String evalP(Chromosome[] pop, double[] pres);

	protected void findBest(Chromosome[] pop, double[] pres) {
		for(int i = 0; i < popSize; ++i) {
			if(pres[i] > everMaxEval) {
				everMaxEval = pres[i];
				synchronized (bestLock) {
					bestChromosome = (Chromosome)pop[i].clone();
				}
			}
		}

	}

	/** Roulette selection of new population according to evaluation */
	private void selectP() {
		double sum = 0;
						// Roulette selection. For example, weights {1,3} give shares {0.25,0.75}
						// and cumulative {0.25,1.0}, so r < 0.25 picks index 0.
						for(int j = 0; j < popSize; ++j)
				sum += eval[j];
			if(sum == 0) return;
			for(int j = 0; j < popSize; ++j)
				p[j] = eval[j] / sum;
			for(int j = 0; j < popSize; ++j) {
				ptr[j] = 0;
				for(int i = 0; i <= j; ++i)
					ptr[j] += p[i];
			}
			for(int i = 0; i < popSize; ++i) {
				int no = 0;
				double r = Math.random();
				while(no < popSize - 1 && ptr[no] < r) ++no;
				// Clones, so a chromosome drawn twice becomes independent copies.
				pt[i] = (Chromosome)population[no].clone();
			}
			System.arraycopy(pt, 0, population, 0, popSize);
	}

	protected void changeP(Chromosome[] pop, double step) {
		Chromosome.mutate(pop, step);
		Chromosome.crossOver(pop);
	}

	public void run() {
		int resultStep = 0;

		generation = 0;
		resetP();

		// initial calculations
		String error = evalP(population, eval);
		if(error != null) {
			// report error to user
			if(listener != null) listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, error));
			return;
		}

		// All-zero weights give selectP nothing to select by. A bad population is rejected only
		// after the initial evaluation.
		if(checkEval(eval)) {
			if(listener != null) listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST,
					BAD_POPULATION));
			return;
		}
		findBest(population, eval);

		boolean okEnough;
		do {
			++generation;

			selectP();
			// Runs from 1/maxIters up to 1 and is passed on as pos for the decay of mutation
			// ranges.
			double step = generation / (double)maxIters;
			changeP(population, step);
			error = evalP(population, eval);
			if(error != null) {
				// report error to user
				if(listener != null) listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, error));
				return;
			}

			findBest(population, eval);

			synchronized (enough) {
				// Read once per generation, so a stop request takes effect after the current
				// generation.
				okEnough = enough.booleanValue();
			}

			// Reports are sent every iterBetweenRes generations, and FINISHED goes out on the last
			// generation, whether it is one of those or not.
			if((generation % iterBetweenRes == 0 || generation >= maxIters || okEnough) && listener != null)
				if(generation < maxIters && !okEnough) listener.actionPerformed(new
						ActionEvent(this, ActionEvent.ACTION_FIRST, EVOLUTION_PROGRESSED));
				else listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, EVOLUTION_FINISHED));

			yield();
		} while(generation < maxIters && !okEnough);
	}

	/**
	 * Returns progress of evolution as percent of generations already made
	 */
	public int getProgress() {

		return (int)(generation / (double)maxIters * 100);
	}

	public Chromosome getBestChromosome() {
		synchronized (bestLock) {
			return(Chromosome)bestChromosome.clone();
		}
	}

	/**
	 * If at any time after run() execution this method will get called
	 * user will get current best population as evolution result.
	 */
	public void okThatsEnough() {
		synchronized (enough) {
			enough = new Boolean(true);
		}
	}

	public void addActionListener(ActionListener a) {
		listener = a;
	}

	public void removeActionListener(ActionListener a) {
		listener = null;
	}

	private boolean checkEval(double[] e) {
		double sum = 0;
		for(int i = 0; i < e.length; ++i) sum += e[i];
		return sum == 0;
	}
}
