/*
 * Checks RoundOff in two forms. The array form rounds values to integers that add up to the given
 * total, each within one of its value. The single-value form rounds to a number of decimals. It
 * also checks PrintTable's comma-separated output.
 */
package net.mirovik.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RoundOffTest {

	@Test
	public void roundOffKeepsTheTotalAndMovesNoValueByOneOrMore() {
		assertArrayEquals(new int[] { 1, 2 }, RoundOff.roundOff(new double[] { 1.5, 1.5 }, 3));
		// 33 * 3 = 99 falls one short of 100, so the first value goes up to 34.
		assertArrayEquals(new int[] { 34, 33, 33 }, RoundOff.roundOff(new double[] { 100 / 3.0, 100 / 3.0, 100 / 3.0 }, 100));
		// Rounded, the 0.6s give 4 of 3: one of them goes back down, rather than 0.45 to -1.
		assertArrayEquals(new int[] { 0, 0, 1, 1, 1, 0 }, RoundOff.roundOff(new double[] { 0.45, 0.6, 0.6, 0.6, 0.6, 0.15 }, 3));
		assertEquals(3.14, RoundOff.roundOff(3.14159, 2), 0.0);
		// A half rounds upward, so -2.5 gives -2 rather than -3.
		assertEquals(-2.0, RoundOff.roundOff(-2.5, 0), 0.0);
	}

	@Test
	public void printTableSeparatesValuesWithCommas() {
		assertEquals("1, 2, 3", PrintTable.toString(new int[] { 1, 2, 3 }));
		// An empty array gives an empty string, with no separator.
		assertEquals("", PrintTable.toString(new int[0]));
		assertEquals("0.5, -1.25", PrintTable.toString(new double[] { 0.5, -1.25 }));
		assertEquals("3.14, 2.0", PrintTable.toString(new double[] { 3.14159, 2.0 }, 2));
	}
}
