/*
 * Exercises in-place operations on diffractograms: regridding by step size, range and shift;
 * wavelength conversion; matching, normalising, adding and subtracting intensities; the background
 * spline; and the quartz peak shift. The pattern helper builds most inputs on a grid starting at
 * 10 deg with step 0.02. Most checks also read getMaxIntensity, which each operation is expected
 * to keep up to date.
 */
package net.mirovik.xrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class DataOperationsTest {

	/** A pattern from 10 deg at step 0.02 holding the given intensities. */
	private static UserDiffractogram pattern(double... adIntensity) {
		// The end angle follows from the count: 16 values give 10..10.3. Writing straight into the
		// returned array sets no maximum, so it is set separately; an empty argument would throw
		// in getAsDouble.
		UserDiffractogram d = new UserDiffractogram(10.0, 10.0 + 0.02 * (adIntensity.length - 1), 0.02);
		System.arraycopy(adIntensity, 0, d.getIntensities(), 0, adIntensity.length);
		d.setMaxIntensity(Arrays.stream(adIntensity).max().getAsDouble());
		return d;
	}

	private static double[] ramp(int iFrom, int iTo) {
		// Both ends are included: ramp(100, 115) holds 16 values.
		double[] ad = new double[iTo - iFrom + 1];
		for (int i = 0; i < ad.length; i++) {
			ad[i] = iFrom + i;
		}
		return ad;
	}

	private static void assertIntensities(double[] adExpected, AbstractXRDData d) {
		assertEquals(adExpected.length, d.getNoOfSteps());
		for (int i = 0; i < adExpected.length; i++) {
			assertEquals("at " + i, adExpected[i], d.getIntensity(i), 1e-9);
		}
	}

	@Test
	public void stepSizeRangeAndShiftMoveTheGrid() throws Exception {
		double[] adSquares = new double[16];
		double[] adRefined = new double[16];
		for (int i = 0; i < 16; i++) {
			adSquares[i] = i * i;
			// back at 0.02 each point lies on the line between the kept squares (3j)^2 and (3j+3)^2
			adRefined[i] = 9 * (i / 3) * (i / 3) + 3 * (i % 3) * (2 * (i / 3) + 1);
		}
		UserDiffractogram d = pattern(adSquares);
		// Step 0.06 keeps every third point, indices 0, 3, ..., 15.
		d.adjustStepSize(0.06);
		assertIntensities(new double[] {0, 9, 36, 81, 144, 225}, d);
		d.adjustStepSize(0.02);
		assertIntensities(adRefined, d);
		assertEquals(10.3, d.getMax2theta(), 0.0);
		try {
			// The range 0.3 / 0.04 = 7.5 is not a whole number of steps, so the change is refused
			// and the message reports the current step.
			d.adjustStepSize(0.04);
			fail("0.04 does not divide 10..10.3");
		}
		catch (XRDException e) {
			assertEquals("Step size 0.02 cannot be converted to 0.04 over the same 2theta range", e.getMessage());
		}

		d = pattern(ramp(100, 115));
		// With true, the five new steps below 10 take the first intensity, 100. The five added
		// above 10.3 stay 0, as the tail of adWide expects.
		d.adjustMin2theta(9.9, true);
		d.adjustMax2theta(10.4);
		double[] adWide = new double[26];
		Arrays.fill(adWide, 0, 5, 100.0);
		System.arraycopy(ramp(100, 115), 0, adWide, 5, 16);
		assertIntensities(adWide, d);
		assertEquals(9.9, d.getMin2theta(), 0.0);
		assertEquals(10.4, d.getMax2theta(), 0.0);
		// Narrowing back drops the padding and restores the original maximum.
		d.adjustMin2theta(10.0);
		d.adjustMax2theta(10.3);
		assertIntensities(ramp(100, 115), d);
		assertEquals(115.0, d.getMaxIntensity(), 0.0);

		d = pattern(1, 2, 3, 4, 5);
		// A shift of +2 moves the data right and fills the gap with the first value; the last two
		// values are dropped. A shift of -2 fills with the last value instead.
		d.shift(2);
		assertIntensities(new double[] {1, 1, 1, 2, 3}, d);
		assertEquals(3.0, d.getMaxIntensity(), 0.0);
		d.shift(-2);
		assertIntensities(new double[] {1, 2, 3, 3, 3}, d);
		try {
			// A shift as large as the five steps is refused.
			d.shift(-5);
			fail("shifted by the whole pattern");
		}
		catch (IllegalArgumentException e) {
			assertEquals("Shift value larger than number of steps", e.getMessage());
		}
	}

	@Test
	public void convertLambdaResamplesAtTheNewWavelength() throws Exception {
		UserDiffractogram d = new UserDiffractogram(20.0, 40.0, 0.02);
		for (int i = 0; i < d.getNoOfSteps(); i++) {
			// The intensity is linear in 2theta, 800 at 20 deg down to 600 at 40. Any
			// interpolation between old steps therefore lands on the same line, which allows the
			// tight tolerance below.
			d.setIntensity(i, 1000.0 - 10.0 * (20.0 + i * 0.02));
		}
		d.convertLambda(Radiation.Cu, Radiation.Co, 5, 1, false);

		// Bragg: sin(theta) scales with the wavelength, Co 1.79021 against Cu 1.54178 (K-alpha means).
		double dRatio = 1.79021 / 1.54178;
		// Each end is converted as a Bragg angle and then snapped to the 0.02 grid.
		double dMin = 0.02 * Math.round(2 * Math.toDegrees(Math.asin(dRatio * Math.sin(Math.toRadians(10.0)))) / 0.02);
		double dMax = 0.02 * Math.round(2 * Math.toDegrees(Math.asin(dRatio * Math.sin(Math.toRadians(20.0)))) / 0.02);
		assertSame(Radiation.Co, d.getLamp());
		assertEquals(dMin, d.getMin2theta(), 1e-9);
		assertEquals(dMax, d.getMax2theta(), 1e-9);
		assertEquals(Math.round((dMax - dMin) / 0.02) + 1, d.getNoOfSteps());
		for (int i = 0; i < d.getNoOfSteps(); i++) {
			// Maps each new Co angle back to its Cu angle and expects the original linear
			// intensity there.
			double dCuTwoTheta = 2 * Math.toDegrees(Math.asin(Math.sin(Math.toRadians((dMin + i * 0.02) / 2)) / dRatio));
			assertEquals(1000.0 - 10.0 * dCuTwoTheta, d.getIntensity(i), 1e-6);
		}
	}

	@Test
	public void intensitiesAreMatchedNormalisedAddedAndSubtracted() {
		// The target falls from 100 at 10.0 deg to 85 at 10.3; the ramp only sets its size.
		UserDiffractogram target = pattern(ramp(85, 100));
		for (int i = 0; i < 16; i++) {
			target.setIntensity(i, 100 - i);
		}
		double[] adPeak = ramp(10, 25);
		adPeak[3] = 50;
		UserDiffractogram d = pattern(adPeak);
		// Scales so that the maxima agree: 50 to 100 is a factor of 2, so the last value, 25,
		// becomes 50.
		d.matchIntensityOf(target);
		assertEquals(50.0, d.getIntensity(15), 1e-9);
		assertEquals(100.0, d.getMaxIntensity(), 0.0);
		// Matching at 10.1 (index 5) scales the value there, 30, to the target's 95; the peak
		// becomes 100 * 95 / 30.
		d.matchIntensityOf(target, 10.1);
		assertEquals(95.0, d.getIntensity(5), 1e-9);
		assertEquals(100.0 * 95 / 30, d.getMaxIntensity(), 1e-9);
		// the highest points in 10.0..10.1 are target 100 at 10.0 and the peak of d at 10.06
		d.matchIntensityOf(target, 10.0, 10.1);
		// The factor 100 / (100 * 95 / 30) = 30 / 95 brings the peak back to 100.
		assertEquals(100.0, d.getIntensity(3), 1e-9);
		assertEquals(100.0, d.getMaxIntensity(), 1e-9);
		// At 10.3 the value is 50, so every value is multiplied by 20, e.g. 10 * 2 * 20 = 400 at
		// index 0.
		d.normalizeTo(1000.0, 10.3);
		assertIntensities(new double[] {400, 440, 480, 2000, 560, 600, 640, 680, 720, 760, 800, 840, 880, 920, 960, 1000}, d);
		assertEquals(2000.0, d.getMaxIntensity(), 1e-9);

		d = pattern(ramp(1, 16));
		UserDiffractogram other = pattern(ramp(1, 16));
		// Adding doubles each value, e.g. the last from 16 to 32; subtracting the same pattern
		// restores it.
		d.addPattern(other);
		assertEquals(32.0, d.getIntensity(15), 0.0);
		assertEquals(32.0, d.getMaxIntensity(), 0.0);
		d.subtractPattern(other);
		assertIntensities(ramp(1, 16), d);
		assertEquals(16.0, d.getMaxIntensity(), 0.0);
		try {
			// A 15-value pattern ends at 10.28, so its grid differs and the add is refused.
			d.addPattern(pattern(ramp(1, 15)));
			fail("patterns of other ranges were added");
		}
		catch (IllegalArgumentException e) {
			assertEquals("Pattern params do not match", e.getMessage());
		}
	}

	@Test
	public void backgroundSplineRunsThroughItsPoints() throws Exception {
		// Knots 100, 200, 100 one parameter unit apart give the natural spline 100 + 150t - 50t^3 on
		// 10..20 deg (t = (2theta - 10) / 10), its mirror image on 20..30, each extended past the ends.
		Background background = new Background(5.0, 35.0, 0.5);
		background.calculateSpline(new XRDPoint[] {new XRDPoint(10, 100), new XRDPoint(20, 200), new XRDPoint(30, 100)});
		// 5 deg is t = -0.5 before the first knot: 100 - 75 + 6.25 = 31.25. The end piece is
		// continued rather than held flat; 15 deg at t = 0.5 gives 100 + 75 - 6.25 = 168.75.
		assertEquals(31.25, background.getIntensity(5.0), 1e-6);
		assertEquals(168.75, background.getIntensity(15.0), 1e-6);
		assertEquals(168.75, background.getIntensity(25.0), 1e-6);
		assertEquals(31.25, background.getIntensity(35.0), 1e-6);

		// A single knot gives a flat background at its intensity everywhere.
		background.calculateSpline(new XRDPoint[] {new XRDPoint(20, 7)});
		assertEquals(7.0, background.getIntensity(35.0), 0.0);
		assertEquals(7.0, background.getMaxIntensity(), 0.0);
	}

	private static RealDiffractogram quartz(double dShoulder) {
		// Narrows the default pattern to 26..27 deg, fills it flat at 10 and places a peak of 100
		// at 26.60. The shoulders at ±0.08 take the given height; the grid and flat fill are set
		// up before the intensities are placed by angle.
		RealDiffractogram d = new RealDiffractogram();
		d.adjustMax2theta(27.0);
		d.adjustMin2theta(26.0);
		Arrays.fill(d.getIntensities(), 10.0);
		d.setIntensity(26.52, dShoulder);
		d.setIntensity(26.60, 100.0);
		d.setIntensity(26.68, dShoulder);
		d.shiftForQuartz();
		return d;
	}

	@Test
	public void shiftForQuartzMovesANarrowPeakTo26_64() {
		RealDiffractogram d = quartz(10.0);
		// The narrow peak moves 0.04 up to 26.64, and 26.60 now reads the flat background.
		assertEquals(100.0, d.getIntensity(26.64), 0.0);
		assertEquals(10.0, d.getIntensity(26.60), 0.0);
		// shoulders at 90% four steps away mean no narrow peak: nothing moves
		d = quartz(90.0);
		assertEquals(100.0, d.getIntensity(26.60), 0.0);
		assertEquals(90.0, d.getIntensity(26.68), 0.0);
	}
}
