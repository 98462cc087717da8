/*
 * Checks PolynomialTool built from a diffractogram. Quartic data at nine steps, 10..14 deg at 0.5,
 * must be reproduced by five-point quartic fits, the end points included. A fit that comes out
 * negative must read 0, and some point and order pairs are refused.
 */
package net.mirovik.xrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PolynomialToolTest {

	private static double quartic(double dTwoTheta) {
		double dT = dTwoTheta - 12.0;
		return dT * dT * dT * dT - 3.0 * dT * dT + 50.0;
	}

	@Test
	public void quarticFitReachesBothEndsAndStaysPositive() throws Exception {
		UserDiffractogram data = new UserDiffractogram(10.0, 14.0, 0.5);
		for (int i = 0; i < data.getNoOfSteps(); i++) {
			data.setIntensity(i, quartic(10.0 + i * 0.5));
		}
		PolynomialTool tool = new PolynomialTool(data, 5, 4);
		for (double dTwoTheta : new double[] { 10.0, 10.3, 12.2, 13.8, 14.0 }) {
			assertEquals(quartic(dTwoTheta), tool.getIntensityAt(dTwoTheta), 1e-6);
		}

		for (int i = 0; i < data.getNoOfSteps(); i++) {
			data.setIntensity(i, -quartic(10.0 + i * 0.5));
		}
		// Negated, the value at 12 is -50, and a three-point linear fit there is expected to read
		// 0.
		assertEquals(0.0, new PolynomialTool(data, 3, 1).getIntensityAt(12.0), 0.0);

		// 11 points exceed the nine samples; order 5 cannot be fitted from five points; 1 point
		// with order 0 is refused as well.
		for (int[] aiBad : new int[][] { { 11, 2 }, { 5, 5 }, { 1, 0 } }) {
			try {
				new PolynomialTool(data, aiBad[0], aiBad[1]);
				fail(aiBad[0] + " points, order " + aiBad[1]);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
