/*
 * Builds a measured pattern as a known mix of four Gaussian phase patterns and checks that
 * XRDLeastSquares.fit recovers the mixing factors. The fit runs with no ranges, with a range lying
 * outside the scan, and with a spiked range excluded, and once more when one phase would need a
 * negative factor. The same measured object is changed in place between the checks, so each later
 * check starts from the earlier changes.
 */
package net.mirovik.analysis.tools;

import static org.junit.Assert.assertArrayEquals;

import java.util.ArrayList;

import net.mirovik.xrd.UserDiffractogram;
import net.mirovik.xrd.XRDRangeSelected;

import org.junit.Test;

public class XRDLeastSquaresTest
{
	/**
	 * Gaussian of height 100 on 5..45 deg at 0.05 (801 steps); at dCentre ± dWidth it is 100/e,
	 * about 36.8.
	 */
	private static UserDiffractogram peak(double dCentre, double dWidth)
	{
		UserDiffractogram pattern = new UserDiffractogram(5.0, 45.0, 0.05);
		for (int i = 0; i < pattern.getNoOfSteps(); i++)
		{
			double dTwoTheta = 5.0 + i * 0.05;
			pattern.setIntensity(i, 100.0 * Math.exp(-Math.pow((dTwoTheta - dCentre) / dWidth, 2)));
		}
		return pattern;
	}

	@Test
	public void fitReturnsTheFactorsThePatternWasMixedFrom()
	{
		UserDiffractogram[] aPhases = { peak(8.8, 0.4), peak(12.4, 0.3), peak(26.6, 0.5), peak(35.0, 2.0) };
		// The zero factor on the second phase lets the last check push its best factor below zero.
		double[] adFactors = { 2.5, 0.0, 0.75, 1.2 };
		UserDiffractogram measured = new UserDiffractogram(5.0, 45.0, 0.05);
		for (int i = 0; i < measured.getNoOfSteps(); i++)
		{
			double dSum = 0.0;
			for (int k = 0; k < aPhases.length; k++)
			{
				dSum += adFactors[k] * aPhases[k].getIntensity(i);
			}
			measured.setIntensity(i, dSum);
		}

		assertArrayEquals(adFactors, new XRDLeastSquares(measured, null).fit(aPhases), 1e-9);

		// Ranges that cover no step leave every step in the fit.
		ArrayList lOutside = new ArrayList();
		lOutside.add(new XRDRangeSelected(50.0, 60.0));
		assertArrayEquals(adFactors, new XRDLeastSquares(measured, lOutside).fit(aPhases), 1e-9);

		// A spike in an excluded range does not move the factors.
		ArrayList lRanges = new ArrayList();
		lRanges.add(new XRDRangeSelected(20.0, 22.0));
		// Steps 300..340 are 5 + 300 * 0.05 = 20 to 5 + 340 * 0.05 = 22 deg, exactly the excluded
		// range.
		for (int i = 300; i <= 340; i++)
		{
			measured.setIntensity(i, 5000.0);
		}
		assertArrayEquals(adFactors, new XRDLeastSquares(measured, lRanges).fit(aPhases), 1e-9);

		// A phase that would need a negative factor gets zero.
		for (int i = 0; i < measured.getNoOfSteps(); i++)
		{
			// Removing half of phase 2 would give it a factor of -0.5 in an unconstrained fit. The
			// expected factors stay the same, with 0 for that phase, because its peak at 12.4 deg
			// barely overlaps the others.
			measured.setIntensity(i, measured.getIntensity(i) - 0.5 * aPhases[1].getIntensity(i));
		}
		assertArrayEquals(adFactors, new XRDLeastSquares(measured, lRanges).fit(aPhases), 1e-9);
	}
}
