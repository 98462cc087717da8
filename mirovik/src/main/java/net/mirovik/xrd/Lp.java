package net.mirovik.xrd;

import java.io.Serializable;

/**
 * Generator of the so called Lp function (Lorentz multiplied with polarization
 * factor), which varies depending on distribution of the crystallites in the
 * sample
 */
public class Lp extends AbstractXRDData implements Serializable {
	private static final long serialVersionUID = 8831442613820724905L;

	/**
	 * Type of the Lp function for a single crystal
	 */
	public final static int SINGLE_CRISTAL = 0;

	/**
	 * Type of the Lp function when random powder is used
	 */
	public final static int RANDOM_POWDER = 1;

	/**
	 * Type of the Lp function when samples are prepared on the glass slide
	 */
	public final static int GLASS_SLIDE = 2;

	/**
	 * Generator of the diffratogram-like data for Lp function, angle step size
	 * and angle range limit has to be specified
	 * 
	 * @param min2theta
	 *            minimum of the 2theta range [degrees]
	 * @param max2theta
	 *            maximum of the 2theta range [degrees]
	 * @param stepSize
	 *            angle step size
	 */
	public Lp(double min2theta, double max2theta, double stepSize) {
		super(min2theta, max2theta, stepSize);
	}

	public Lp(AbstractXRDData pattern) {
		super(pattern);
	}

	/**
	 * Calculates the actual function for specified type other than the complete
	 * kappa, RANDOM_POWDER flag specifies usual Lp function, SINGLE_CRISTAL
	 * specifies function to be used with single crystal, GLASS_SLIDE
	 * specifies function to be used with samples on the glass slide
	 */
	public void calculateFunction(int type) {
		// A type matching none of the three constants leaves intensity unchanged.
		if (type == RANDOM_POWDER) {
			for (int i = 0; i < noOfSteps; i++) {
				// Dividing by 90 instead of 180 doubles the angle. With theta(i) in degrees this
				// gives cos(2theta), e.g. theta 30 gives cos(60°) = 0.5.
				double cos2theta = Math.cos(theta(i) * Math.PI / 90);
				double sinTheta = Math.sin(theta(i) * Math.PI / 180);
				intensity[i] = (1 + cos2theta * cos2theta)
						/ (sinTheta * sinTheta);
			}
		}

		if (type == SINGLE_CRISTAL) {
			for (int i = 0; i < noOfSteps; i++) {
				double cos2theta = Math.cos(theta(i) * Math.PI / 90);
				double sinTheta = Math.sin(theta(i) * Math.PI / 180);
				intensity[i] = (1 + cos2theta * cos2theta) / sinTheta;
			}
		}

		// The denominator works out to sin(theta)^1.8, between the single-crystal power of 1 and
		// the random-powder power of 2.
		if (type == GLASS_SLIDE) {
			for (int i = 0; i < noOfSteps; i++) {
				double cos2theta = Math.cos(theta(i) * Math.PI / 90);
				intensity[i] = (1 + cos2theta * cos2theta)
						/ Math.sin(theta(i) * Math.PI / 180)
						/ Math.pow(Math.sin(theta(i) * Math.PI / 180), .8);
			}
		}

		maxIntensity = intensity[0];
	}

	/**
	 * Same as calculateFunction(int), but with sin(2theta) in place of
	 * sin(theta) in the first denominator factor
	 */
	public void calculateMMFunction(int type) {
		if (type == RANDOM_POWDER) {
			for (int i = 0; i < noOfSteps; i++) {
				double cos2theta = Math.cos(theta(i) * Math.PI / 90);
				double sinTheta = Math.sin(theta(i) * Math.PI / 180);
				// The same division by 90 doubles the angle, giving sin(2theta).
				double sin2Theta = Math.sin(theta(i) * Math.PI / 90);
				intensity[i] = (1 + cos2theta * cos2theta)
						/ (sinTheta * sin2Theta);
			}
		}

		if (type == SINGLE_CRISTAL) {
			for (int i = 0; i < noOfSteps; i++) {
				double cos2theta = Math.cos(theta(i) * Math.PI / 90);
				double sin2Theta = Math.sin(theta(i) * Math.PI / 90);
				intensity[i] = (1 + cos2theta * cos2theta) / sin2Theta;
			}
		}

		if (type == GLASS_SLIDE) {
			for (int i = 0; i < noOfSteps; i++) {
				double cos2theta = Math.cos(theta(i) * Math.PI / 90);
				intensity[i] = (1 + cos2theta * cos2theta)
						/ Math.sin(theta(i) * Math.PI / 90)
						/ Math.pow(Math.sin(theta(i) * Math.PI / 180), .8);
			}
		}

		maxIntensity = intensity[0];
	}

	/**
	 * Calculates Lp for the specified diffractometer using the simplified
	 * (approximate) kappa
	 * 
	 * @param s1
	 *            larger slit dimension [mm]
	 * @param s2
	 *            smaller slit dimension [mm]
	 * @param sigmaStar
	 *            orientation parameter [degrees]
	 */
	public void calculateFunction(double s1, double s2, double sigmaStar) {
		// default is simple calculation
		calculateFunction(s1, s2, sigmaStar, false);
	}

	/**
	 * Calculates Lp for the specified diffractometer
	 * 
	 * @param s1
	 *            larger slit dimension [mm]
	 * @param s2
	 *            smaller slit dimension [mm]
	 * @param sigmaStar
	 *            orientation parameter [degrees]
	 * @param bFull
	 *            set to true if full version of formula should be used
	 *            (otherwise simplified)
	 */
	public void calculateFunction(double s1, double s2, double sigmaStar,
			boolean bFull) {
		// Kappa must be computed first, because the loop below multiplies the values already in
		// intensity by (1 + cos²2theta) / sin(theta) in place.
		if (bFull) {
			calculateFullKappa(s1, s2, sigmaStar);
		} else {
			calculateSimpleKappa(s1, s2, sigmaStar);
		}

		// The maximum restarts at 0, so if every value is negative, maxIntensity stays 0.
		double dMaxIntensity = 0.0;
		for (int i = 0; i < intensity.length; i++) {
			double dTheta = (min2theta + i * stepSize) / 2.0;
			intensity[i] = (1 + Math.cos(Math.toRadians(2 * dTheta))
					* Math.cos(Math.toRadians(2 * dTheta)))
					* intensity[i] / Math.sin(Math.toRadians(dTheta));

			dMaxIntensity = Math.max(intensity[i], dMaxIntensity);
		}
		maxIntensity = dMaxIntensity;
	}

	/**
	 * Calculates simplified kappa for the specified diffractometer
	 * 
	 * @param s1
	 *            larger slit dimension [mm]
	 * @param s2
	 *            smaller slit dimension [mm]
	 * @param sigmaStar
	 *            orientation parameter [degrees]
	 */
	public void calculateSimpleKappa(double s1, double s2, double sigmaStar) {
		double dMaxIntensity = 0.0;

		// This is the half-diagonal of an s1 by s2 rectangle, e.g. s1 = 2 and s2 = 1 give sqrt(1 +
		// 0.25) = 1.118.
		double dSMean = Math.sqrt((s1 / 2) * (s1 / 2) + (s2 / 2) * (s2 / 2));
		double dConst1 = Math.sqrt(2 * Math.PI) / (2.0 * sigmaStar * dSMean);
		double dConst2 = 2.0 / (dSMean * dSMean);
		double dConst3 = dSMean / (2.0 * Math.sqrt(2.0) * sigmaStar);

		for (int i = 0; i < intensity.length; i++) {
			double dTheta = Math.toRadians((min2theta + i * stepSize) / 2.0);
			double dSinTheta = Math.sin(dTheta);
			// dQ grows as theta falls. For large dQ, erf approaches 1 and the exponential term
			// approaches 0.
			double dQ = dConst3 / dSinTheta;
			intensity[i] = dConst1 * erf(dQ, 1000) - dConst2 * dSinTheta
					* (1.0 - Math.exp(-dQ * dQ));

			dMaxIntensity = Math.max(intensity[i], dMaxIntensity);
		}
		maxIntensity = dMaxIntensity;
	}

	/**
	 * Calculates complete kappa for the specified diffractometer
	 * 
	 * @param s1
	 *            larger slit dimension [mm]
	 * @param s2
	 *            smaller slit dimension [mm]
	 * @param sigmaStar
	 *            orientation parameter [degrees]
	 */
	public void calculateFullKappa(double s1, double s2, double sigmaStar) {
		double dMaxIntensity = 0.0;

		double dConst1 = (s1 + s2) / (12 * s1 * s2);
		double dConst2 = ((s1 + s2) * (s1 + s2));
		double dConst3 = (s1 - s2) / (12 * s1 * s2);
		double dConst4 = ((s1 - s2) * (s1 - s2));
		double dConst5 = 6 * Math.sqrt(Math.PI) * s1 * s2;
		double dConst6 = 3 * Math.sqrt(Math.PI) * s1 * s2;
		double dConst7 = 2.0 * Math.sqrt(2.0) * sigmaStar;
		
		for (int i = 0; i < intensity.length; i++) {
			double dTheta = Math.toRadians((min2theta + i * stepSize) / 2.0);
			// Here dQ is proportional to sin(theta), the reverse of calculateSimpleKappa, where
			// sin(theta) is in the denominator.
			double dQ = dConst7*Math.sin(dTheta);

			// The s-dependent constants are computed once before the loop; only dQ changes per
			// step.
			intensity[i] = 1 / sigmaStar * (dConst1 * erf((s1 + s2) / dQ, 1000)
					* (2 * dConst2 + 3 * dQ * dQ) + dConst3
					* erf((s1 - s2) / dQ, 1000)
					* (2 * dConst4 + 3 * dQ * dQ) - 1.0 / (6.0 * s1)
					* erf(s2 / dQ, 1000) * (2 * s2 * s2 + 3 * dQ * dQ) - 1.0
					/ (6.0 * s2) * erf(s1 / dQ, 1000) * (2 * s1 * s1 + 3 * dQ
					* dQ) + dQ / dConst5 * Math.exp(-dConst2 / (dQ * dQ))
					* (dConst2 + dQ * dQ) + dQ / dConst5
					* Math.exp(-dConst4 / (dQ * dQ)) * (dConst4 + dQ * dQ) - dQ
					/ dConst6 * Math.exp(-(s2 / dQ) * (s2 / dQ)) * (s2 * s2 + dQ
					* dQ) - dQ / dConst6 * Math.exp(-(s1 / dQ) * (s1 / dQ))
					* (s1 * s1 + dQ * dQ) + dQ * dQ * dQ / dConst6);

			dMaxIntensity = Math.max(intensity[i], dMaxIntensity);
		}
		
		maxIntensity = dMaxIntensity;
	}

	/**
	 * Calculates value of the erf(x) function numerically
	 * 
	 * @param x
	 *            argument of the erf function
	 * @param steps
	 *            number of integration steps (larger means better precision,
	 *            but slower calculation)
	 * 
	 * @return value of erf(x) function within requested limits
	 */
	private double erf(double x, int steps) {
		double result = 0.0;
		// Midpoint rule over [0, x] with equal boxes. A negative x gives a negative dt and result,
		// matching erf(-x) = -erf(x). A steps value of 0 or less skips the loop and returns 0.
		// With one step, erf(1) comes out as 2/sqrt(pi) * exp(-0.25) = 0.879 against the exact
		// 0.843.
		double dt = x / (double) steps;
		for (int i = 0; i < steps; i++) {
			double t = (i + 0.5) * dt; // shift in the middle of the box
			result += Math.exp(-t * t) * dt;
		}
		result *= 2.0 / Math.sqrt(Math.PI);
		return result;
	}
}
