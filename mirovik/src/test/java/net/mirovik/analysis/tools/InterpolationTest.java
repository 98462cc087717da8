/*
 * Checks the interpolation tools against values worked out by hand. First it tests natural
 * splines: values inside each piece of a spline through four points, and the area under a natural
 * cubic spline. Then it tests the windowed polynomial fit. The fit must reproduce an exact cubic
 * inside and past the ends of its data. It must read 0 where the fit comes out negative, and it
 * must refuse some window and order pairs.
 */
package net.mirovik.analysis.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class InterpolationTest {

	/**
	 * Reference cubic 0.5x^3 - 2x^2 + x + 10, e.g. 8 at x = 2. Any fit of order 3 over four or
	 * more of its points must give it back within rounding.
	 */
	private static double cubic(double dX) {
		return 0.5 * dX * dX * dX - 2.0 * dX * dX + dX + 10.0;
	}

	@Test
	public void splinesAreNatural() {
		// Through 0, 1, 0, 1 the second derivatives solve 4 y1'' + y2'' = -12 and y1'' + 4 y2'' = 12,
		// so they are 0, -4, 4, 0.
		Spline spline = new Spline(new double[] { 0.0, 1.0, 0.0, 1.0 });
		// The expected values fit the first argument choosing the piece and the second running
		// 0..1 across it. At 0.5 in the first piece: 0.5 + (0.125 - 0.5)(-4)/6 = 0.75.
		assertEquals(0.75, spline.fn(0, 0.5), 1e-12);
		assertEquals(0.5, spline.fn(1, 0.5), 1e-12);
		assertEquals(0.25, spline.fn(2, 0.5), 1e-12);
		assertEquals(1.0, spline.fn(2, 1.0), 1e-12);

		// Through (0,0), (1,1), (2,0) the first piece is 1.5 x - 0.5 x^3, whose area is 0.625.
		NaturalCubicSpline natural = new NaturalCubicSpline(new double[] { 0.0, 1.0, 2.0 }, new double[] { 0.0, 1.0, 0.0 });
		// Coefficients come lowest power first. The area of this piece is 0.75 - 0.125 = 0.625,
		// and the mirrored second piece doubles it to 1.25.
		assertArrayEquals(new double[] { 0.0, 1.5, 0.0, -0.5 }, natural.getPolynomials()[0].getCoefficients(), 1e-12);
		assertEquals(1.25, natural.findIntegral(), 1e-12);
		// Twice as wide and high, the area is four times as large.
		assertEquals(5.0, new NaturalCubicSpline(new double[] { 0.0, 2.0, 4.0 }, new double[] { 0.0, 2.0, 0.0 }, 2.0).findIntegral(), 1e-12);
	}

	@Test
	public void polynomialToolFitsTheWindowAroundEachPoint() throws Exception {
		double[] adX = { 0.0, 0.5, 1.5, 2.0, 3.0, 3.5, 5.0, 6.0 };
		double[] adY = new double[adX.length];
		for (int i = 0; i < adX.length; i++) {
			adY[i] = cubic(adX[i]);
		}
		PolynomialTool tool = new PolynomialTool(adX, adY, 5, 3);
		// -0.5 and 6.5 lie outside 0..6, so the end windows must also extrapolate the cubic
		// exactly.
		for (double dX : new double[] { -0.5, 1.2, 2.6, 4.4, 6.5 }) {
			assertEquals(cubic(dX), tool.getValueAt(dX), 1e-9);
		}
		// Unlike the spline's coefficients, these run from the highest power down.
		assertArrayEquals(new double[] { 0.5, -2.0, 1.0, 10.0 }, tool.getCoefficients(), 1e-9);

		for (int i = 0; i < adY.length; i++) {
			adY[i] = -adY[i];
		}
		// Negated, the data is about -7.9 near 2.6, and the tool is expected to read 0 there.
		assertEquals(0.0, new PolynomialTool(adX, adY, 3, 2).getValueAt(2.6), 0.0);

		// Each pair of point count and order must be refused with IllegalArgumentException.
		for (int[] aiBad : new int[][] { { 4, 2 }, { 9, 2 }, { 5, 5 } }) {
			try {
				new PolynomialTool(adX, adY, aiBad[0], aiBad[1]);
				fail(aiBad[0] + " points, order " + aiBad[1]);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
