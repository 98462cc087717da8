package net.mirovik.xrd.util;

import java.io.Serializable;

/**
 * Initialized with starting value of mean T = e^(alpha + beta2 / 2) with variance beta2 (=VAR/ln(T)^2)
 * Needs to contain it's own array to be recreated with new mean.
 */
public class LognormalDistribution extends Distribution implements Serializable {

	private static final long serialVersionUID = 7819471290505624584L;
	
	private double _t;
	private int _iNoOfClasses;
	private int _iMaxNumberOfClasses;
	private double[] _adPopulation;
	
	public LognormalDistribution(double t, int iNumberOfClasses) {
		
		// The default alpha and beta2 come from ln(t). For t=10, ln t=2.3026, which gives
		// alpha=2.167 and beta2=0.2716. t must be positive, and beta2 stays positive only for t
		// above about 0.72.
		this(t, 0.9485 * Math.log(t) - 0.0170, 0.1032 * Math.log(t) + 0.0340, iNumberOfClasses, iNumberOfClasses);
	}

	public LognormalDistribution(double t, int iNumberOfClasses, int iMaxNumberOfClasses) {
		
		this(t, 0.9485 * Math.log(t) - 0.0170, 0.1032 * Math.log(t) + 0.0340, iNumberOfClasses, iMaxNumberOfClasses);
	}

	public LognormalDistribution(double t, double beta2, int iNumberOfClasses) {
		
		// Setting alpha = ln t - beta2/2 makes e^(alpha+beta2/2) equal t. For t=10 and beta2=0.2,
		// alpha=2.2026.
		this(t, Math.log(t) - beta2/2, beta2, iNumberOfClasses, iNumberOfClasses);
	}
	
	public LognormalDistribution(double t, double alpha, double beta2, int iNumberOfClasses, int iMaxNumberOfClasses) {
		
		assert iMaxNumberOfClasses >= iNumberOfClasses;
		// The array is sized for the maximum, so later recalculations up to that many classes
		// reuse it. Index 0 is never written and stays 0.
		_adPopulation = new double[iMaxNumberOfClasses+1];
		_iMaxNumberOfClasses = iMaxNumberOfClasses;
		recalcDistribution(t, alpha, beta2, iNumberOfClasses);
	}
	
	/**
	 * Recalculates distribution with alpha = 0,9485 Ln(t) - 0,017 and beta2 = 0,1032 Ln(t) + 0,034
	 * 
	 * @param t new mean thickness
	 * @param iNumberOfClasses number of thickness classes from 1
	 */
	public void recalcDistribution(double t, int iNumberOfClasses) {

		this.recalcDistribution(t, 0.9485 * Math.log(t) - 0.0170, 0.1032 * Math.log(t) + 0.0340, iNumberOfClasses);
	}
	
	/**
	 * Recalculates distribution calculating alpha from beta2 in order to place the mean properly
	 * 
	 * @param t new mean thickness
	 * @param iNumberOfClasses number of thickness classes from 1
	 */
	public void recalcDistribution(double t, double beta2, int iNumberOfClasses) {

		this.recalcDistribution(t, Math.log(t) - beta2/2, beta2, iNumberOfClasses);
	}

	/**
	 * Recalculates distribution with both alpha is beta2 given.
	 * 
	 * @param t new mean thickness
	 * @param alpha mean = e^(alpha + beta2 / 2) 
	 * @param beta2 deviation
	 * @param iNumberOfClasses number of thickness classes
	 */
	private void recalcDistribution(double t, double alpha, double beta2, int iNumberOfClasses) {
		
		if (iNumberOfClasses > _iMaxNumberOfClasses) throw new IllegalArgumentException("Attempt to recalculate distribution for noOfClasses("+
				iNumberOfClasses+") higher than maxNoOfClasses ("+_iMaxNumberOfClasses+")");

		_iNoOfClasses = iNumberOfClasses;
		double sum = 0;
		for (int i=1; i<_iNoOfClasses + 1; i++) {
			// The constant factor cancels in the normalization below. Entries above
			// iNumberOfClasses keep values from earlier calls, so readers must stop at
			// getNoOfClasses().
			_adPopulation[i] = (Math.sqrt(2 * Math.PI)) / (i * Math.sqrt(beta2)) * Math.exp(- Math.pow((Math.log(i) - alpha),2) / (2 * beta2));
			sum += _adPopulation[i];
		}
		
		
		
		for (int i=1; i<_iNoOfClasses + 1; i++)
			_adPopulation[i] /= sum;
		
		
		// This stores the requested t. The discrete mean from getMean() can differ, because the
		// distribution is cut at iNumberOfClasses.
		_t = t;
	}

	public int getNoOfClasses() {
		return _iNoOfClasses;
	}
	
	/**
	 * Not checked.
	 * @param classNumber
	 * @return classNumber element of the distribution.
	 */
	public double getContent(int classNumber) {
		return _adPopulation[classNumber];
	}
	
	/**
	 * @return the save mean from the previous recalculation operation.
	 */
	public double getT() {
		return _t;
	}
}
