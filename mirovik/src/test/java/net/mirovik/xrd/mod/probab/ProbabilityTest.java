/*
 * Checks that ProbabCondition21 derives its matrix from illite content and control value on both
 * sides of Wa 0.5. It also checks that a ProbabCondition32 matrix written into a phase element
 * reads back equal. A wrong component count or an R attribute of 1 must raise
 * IllegalArgumentException.
 */
package net.mirovik.xrd.mod.probab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.jdom.Element;
import org.junit.Test;

public class ProbabilityTest {

	@Test
	public void conditionSetsItsMatrixAndTheMatrixSurvivesXML() throws Exception {
		// Wa 0.6 with Pbb 0.5: Wab = Wba = 0.4 * 0.5 = 0.2, so Pab = 0.2 / 0.6 = 1/3.
		ProbabCondition21 r1 = new ProbabCondition21();
		r1.setIlliteContent(0.6);
		r1.getPControlConnector().setValue(0.5);
		assertTrue(r1.updateProbability());
		assertEquals(2.0 / 3.0, r1.getP(0, 0), 1e-12);
		assertEquals(1.0 / 3.0, r1.getP(0, 1), 1e-12);
		// Pba is 1 - Pbb = 0.5.
		assertEquals(0.5, r1.getP(1, 0), 1e-12);
		assertEquals(0.2, r1.getW(2, 1), 1e-12);
		// The ratio shows Wa and Wb as percentages, 0.6 and 0.4.
		assertEquals("(60:40)", r1.getWRatios());
		// S = (Paa - Wa) / (1 - Wa) = 1/6.
		assertEquals(1.0 / 6.0, r1.getDegree().getS(), 1e-12);
		// Below Wa 0.5 the same gene is Paa: Wab = 0.3 * 0.8 = 0.24, so Pba = 0.24 / 0.7.
		r1.setIlliteContent(0.3);
		r1.getPControlConnector().setValue(0.2);
		assertTrue(r1.updateProbability());
		// Below 0.5 the control value is Paa itself, so Pab = 0.8.
		assertEquals(0.2, r1.getP(0, 0), 1e-12);
		assertEquals(0.24 / 0.7, r1.getP(1, 0), 1e-12);

		ProbabCondition32 r2 = new ProbabCondition32();
		// Updates without any value set.
		assertTrue(r2.updateProbability());
		Element phase = new Element("phase");
		phase.addContent(r2.serializeXML());
		// The component count 3 must agree with what was written.
		Probability read = Probability.deserializeXML(3, phase);
		assertTrue(read.verify());
		assertTrue(r2.matches(read, 1e-12));

		try {
			Probability.deserializeXML(2, phase);
			fail("three components read as two");
		} catch (IllegalArgumentException expected) {
		}
		// Only the R attribute changes; the written R2 matrix stays.
		phase.getChild("probability").setAttribute("R", "1");
		try {
			Probability.deserializeXML(3, phase);
			fail("R 1 with R2 probabilities");
		} catch (IllegalArgumentException expected) {
		}
	}
}
