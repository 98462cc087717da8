/*
 * Tests that LognormalDistribution sums to one and has its built-for mean, for a wide case and for
 * a near-zero width after recalcDistribution. It also tests AnyDistribution reading class and
 * content pairs from a temporary file, and rejecting bad input with IOException.
 */
package net.mirovik.xrd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DistributionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void lognormalDistributionHasTheMeanItIsBuiltFor() {
		// The mean of a lognormal density is e^(alpha + beta2/2) = t.
		LognormalDistribution wide = new LognormalDistribution(10.0, 0.2, 60);
		double dSum = 0.0;
		// Classes run from 1 to getNoOfClasses inclusive.
		for (int i = 1; i <= wide.getNoOfClasses(); i++) {
			dSum += wide.getContent(i);
		}
		assertEquals(1.0, dSum, 1e-12);
		assertEquals(10.0, wide.getMean(), 1e-3);
		// A very narrow one puts all crystals in the class of t, also when cut to fewer classes.
		wide.recalcDistribution(3.0, 1e-4, 10);
		assertEquals(10, wide.getNoOfClasses());
		// With t 3.0 and so small a width, class 3 holds everything.
		assertEquals(1.0, wide.getContent(3), 1e-12);
		assertEquals(3.0, wide.getMean(), 1e-12);
	}

	@Test
	public void anyDistributionReadsClassesFromAFile() throws Exception {
		File source = folder.newFile("distribution.txt");
		write(source, "1 0.2\n3 0.6\n");
		AnyDistribution read = new AnyDistribution(source);
		// The highest class named, 3, sets the class count.
		assertEquals(3, read.getNoOfClasses());
		// Contents are normalised: 0.2 / (0.2 + 0.6) = 0.25, leaving 0.75 for class 3.
		assertEquals(0.25, read.getContent(1), 1e-12);
		// A class the file skips gets zero.
		assertEquals(0.0, read.getContent(2), 0.0);
		// 1 * 0.25 + 3 * 0.75 = 2.5.
		assertEquals(2.5, read.getMean(), 1e-12);
		// The one-argument constructor with 4 yields mean 4.0.
		assertEquals(4.0, new AnyDistribution(4).getMean(), 0.0);

		// A content that is not a number, and a class number as high as 201, must both fail.
		for (String sBad : new String[] { "1 0.2\n2 many\n", "201 0.5\n" }) {
			write(source, sBad);
			try {
				new AnyDistribution(source);
				fail(sBad);
			} catch (IOException expected) {
			}
		}
	}

	private static void write(File file, String sText) throws IOException {
		// FileWriter overwrites, so each bad text replaces the previous contents.
		FileWriter writer = new FileWriter(file);
		writer.write(sText);
		writer.close();
	}
}
