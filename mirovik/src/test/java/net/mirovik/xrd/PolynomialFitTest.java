/*
 * Fills 10..30 deg at 0.1 with a cubic, then checks that adjustByPolynomial regrids to 12..28 at
 * 0.025 with every new value on the same cubic. A local order-3 fit over seven points reproduces a
 * cubic exactly.
 */
package net.mirovik.xrd;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PolynomialFitTest {

	private static double cubic(double dTwoTheta) {
		return 0.02 * dTwoTheta * dTwoTheta * dTwoTheta - 1.5 * dTwoTheta * dTwoTheta + 30.0 * dTwoTheta + 400.0;
	}

	@Test
	public void adjustByPolynomialReproducesAPolynomial() throws Exception {
		UserDiffractogram pattern = new UserDiffractogram(10.0, 30.0, 0.1);
		for (int i = 0; i < pattern.getNoOfSteps(); i++) {
			pattern.setIntensity(i, cubic(10.0 + i * 0.1));
		}

		pattern.adjustByPolynomial(12.0, 28.0, 0.025, 7, 3);

		// (28 - 12) / 0.025 + 1 = 641 steps.
		assertEquals(641, pattern.getNoOfSteps());
		assertEquals(12.0, pattern.getMin2theta(), 0.0);
		for (int i = 0; i < pattern.getNoOfSteps(); i++) {
			assertEquals(cubic(12.0 + i * 0.025), pattern.getIntensity(i), 1e-6);
		}
	}
}
