package net.mirovik.analysis.evolution;

import java.io.Serializable;

/**
 * A fixed-length gene array with a cached fit. NaN fit means the chromosome must be evaluated. The
 * mutation and crossover settings are static, so they are shared by every chromosome.
 */
public class Chromosome implements Cloneable, Serializable {

	private static final long serialVersionUID = 4626631363131790503L;

	/** probability of single chromosome to mutate */
	protected static double PM = 0.2;

	/** decides how many times mutation for single chromosome will occure */
	protected static int _iRepeatMut = 1;

	/** chromosome crossover probability */
	protected static double PC = 0.6;

	/** decides how many times crossingover for single chromosome will occure */
	protected static int _iRepeatCross = 1;

	/** part of population that will survive extinction */
	protected static final double FRACTION_SURVIVE = 0.25;

	protected Gene[] genes;
	protected int noOfGenes;


	/**
	 * <code>_iModifiedBy</code> on given position means that
	 * chromosomes has been modified mutation/crossingover
	 */
	public static final int NONE = 0;
	public static final int EXTINCTION = 1;
	public static final int MUTATION = 2;
	public static final int CROSSOVER = 3;
	public static final int OTHER = 4;

	private int _iModifiedBy = NONE;


	/** fit of that chromosome */
	protected double _dFit = Double.NaN;

	public Chromosome(Gene[] genes) {
		this.genes = genes;
		noOfGenes = genes.length;
	}

	public Chromosome(Gene[] genes, int repeatMut, int repeatCross) {
		this(genes);

		// Overwrites the static settings, so the last constructed chromosome decides them for all.
		_iRepeatMut = repeatMut;
		_iRepeatCross = repeatCross;
	}

	public Chromosome(Gene[] genes, double pc, double pm, int repeatMut, int repeatCross) {
		this(genes);

		PC = pc;
		PM = pm;
		_iRepeatMut = repeatMut;
		_iRepeatCross = repeatCross;
	}


	public Gene[] getGenes() { return genes; }
	public Gene getGene(int index) { return genes[index]; }
	protected void setGene(int index, Gene g) { genes[index] = g; }
	public int getNoOfGenes() { return noOfGenes; }

	public void randomize() {
		for(int i = 0; i < noOfGenes; ++i)
			genes[i].randomize();
	}



	public void reset() {
		for(int i = 0; i < noOfGenes; ++i)
			genes[i].randomize();
	}

	public static void mutate(Chromosome[] p, double pos) {
		for(int i = 0; i < p.length; ++i) {
			for(int j = 0; j < _iRepeatMut; ++j)
				if(Math.random() < PM) {
					// Each of the _iRepeatMut trials independently mutates one random gene with
					// probability PM.
					int _iGene = (int)Math.floor(p[i].getNoOfGenes() * Math.random());
					p[i].genes[_iGene].mutate(pos);

					p[i].setModified(MUTATION);
				}
		}
	}

	public static void crossOver(Chromosome[] p) {
		Chromosome first = null;
		for(int i = 0; i < p.length; ++i) {
			for(int j = 0; j < _iRepeatCross; ++j)
				if(Math.random() < PC) {
					// Chromosomes that pass PC are paired in order. An unpaired last one is left
					// unchanged. With _iRepeatCross > 1 a chromosome can pair with itself: the
					// swap does nothing, but its fit is still cleared.
					if(first == null) first = p[i];
					else {
						int _iGene = (int)Math.floor(first.getNoOfGenes() * Math.random());
						Gene g = first.genes[_iGene];
						// Genes are swapped by reference, not copied.
						first.genes[_iGene] = p[i].genes[_iGene];
						p[i].genes[_iGene] = g;

						p[i].setModified(CROSSOVER);
						first.setModified(CROSSOVER);

						first = null;
					}
				}
		}
	}

	/**
	 * Creates new element of population on place where
	 * chromosome <code>p[positin]</code> should be.
	 * New chromosome is randomly selected mutation of some previously
	 * created chromosome or cross-breed of previously created chromosomes
	 */
	public static void recreateFailedChromosome(Chromosome[] p, int position, double pos) {
		// Chooses mutation with probability PM/(PM+PC). The defaults 0.2/0.6 give 0.25.
		if(Math.random() < PM / (PM + PC)) {
			// chromosome mutation
			int to = 0;
			// This loop ends only if the population has at least 2 members. The crossover branch
			// needs at least 3.
			do {
				to = (int)Math.floor(p.length * Math.random());
			} while(to == position);

			p[position] = (Chromosome)p[to].clone();

			int _iGene = (int)Math.floor(p[position].getNoOfGenes() * Math.random());
			p[position].genes[_iGene].mutate(pos);

			p[position].setModified(MUTATION);
		} else {
			// crossing chromosomes
			int from = 0;
			int to = 0;
			do {
				from = (int)Math.floor(p.length * Math.random());
				to = (int)Math.floor(p.length * Math.random());
			} while(from == position || to == position || from == to);


			p[position] = (Chromosome)p[from].clone();

			int _iGene = (int)Math.floor(p[position].getNoOfGenes() * Math.random());

			// The donor gene is cloned, so p[to] is left untouched.
			p[position].genes[_iGene] = (Gene)p[to].genes[_iGene].clone();

			p[position].setModified(CROSSOVER);
		}
	}

	/**
	 * Almost ordinary mutation but here all non-useful chromosomes are changed
	 * somewhere in the neighbourhood of given chromosome.
	 * In other way than mutation this changes every element of population.
	 */
			public static void extinct(Chromosome[] p, Chromosome c, double alpha, double pos) {
		int _iSize = p.length;
		// The gene count is taken from p[0]. Every chromosome and c must have at least that many
		// genes.
		int _iGenes = p[0].getNoOfGenes();

		for(int i = 0; i < _iSize; ++i) {
			// Each slot is replaced independently with probability 0.25, so about a quarter
			// survive on average, not exactly a quarter.
			if(Math.random() < FRACTION_SURVIVE) {
				// The clone keeps c's fit, so survivors are not re-evaluated.
				p[i] = (Chromosome)c.clone();
				continue;
			}

			for(int j = 0; j < _iGenes; ++j)
				p[i].genes[j].randomizeAround(c.genes[j], alpha, pos);
			p[i].setModified(EXTINCTION);
		}
	}

	/** Checks if two chromosomes are equal, if so dont revealuete both ways */
	public boolean equals(Chromosome c) {
		boolean eq = true;
		// Overloads rather than overrides Object.equals, so code calling equals(Object) does not
		// reach it.
		for(int i = 0; i < noOfGenes; ++i) {
			if(!genes[i].equals(c.genes[i])) {
				eq = false;
				break;
			}
		}

		return eq;
	}

	/** Returns fit of that chromosome, NaN when it has not been evaluated */
	public double getFit() { return _dFit; }

	public void setFit(double d) {
		_dFit = d;
	}

	/** This will force Evolution to recalculate chromosome fit */
	public void setModified(int m) {
		// Clearing fit to NaN is what marks the chromosome for re-evaluation.
		_dFit = Double.NaN;
		_iModifiedBy = m;
	}
	public int getWhoModified() { return _iModifiedBy; }
	public void resetWhoModified() {
		_iModifiedBy = NONE;
	}


	public boolean needsEvaluation() { return Double.isNaN(_dFit); }


	public Object clone() {
		Chromosome c = null;
		try {
			c = (Chromosome)super.clone();
		} catch (CloneNotSupportedException e) { }

		// Copies the genes deeply, so changes to the clone never reach the source. Fit and
		// modifier are copied as they are.
		c.genes = new Gene[genes.length];
		for(int i = 0; i < noOfGenes; ++i) {
			c.genes[i] = (Gene)this.genes[i].clone();
		}

		return c;
	}

}
