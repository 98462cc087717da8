/*
 * Covers the scattering data. Atomic weights and factor curves are looked up by species.
 * PatternParams writes an Lp cache to LpCache.ser in the working directory and reuses it.
 * Radiation follows Bragg's law, and atom factors and diffractometer settings are written to XML
 * and read back. The XML test changes shared static Atom data and restores it in a finally block,
 * so later tests see the original values.
 */
package net.mirovik.xrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.Date;

import net.mirovik.xrd.mod.PatternParams;

import org.jdom.Element;
import org.junit.Test;

public class ScatteringDataTest {

	@Test
	public void atomicWeightsBelongToTheirSpecies() {
		// Molecules are expected to carry their whole formula mass (92, 18) and elements their
		// standard atomic weight.
		assertEquals(92.0, AtomicScatteringFactor.getAtomicWeight(AtomicScatteringFactor.getIndex("Glycerine B=42")), 0.0);
		assertEquals(18.0, AtomicScatteringFactor.getAtomicWeight(AtomicScatteringFactor.getIndex("H2O B=35")), 0.0);
		assertEquals(132.90545, AtomicScatteringFactor.getAtomicWeight(AtomicScatteringFactor.getIndex("Cs")), 0.0);
		assertEquals(63.546, AtomicScatteringFactor.getAtomicWeight(AtomicScatteringFactor.getIndex("Cu")), 0.0);
		assertEquals(380.0, AtomicScatteringFactor.getAtomicWeight(AtomicScatteringFactor.TRIEN_), 0.0);
	}

	@Test
	public void patternParamsReuseTheLpCacheTheyWrote() throws Exception {
		Diffractometer diffractometer = new Diffractometer();
		// The constructor runs only to write LpCache.ser into the working directory, which is then
		// read back.
		new PatternParams(3.0, 33.0, 0.1, diffractometer);
		File cacheFile = new File("LpCache.ser");
		LpCache cache = LpCache.deserializeData(cacheFile);
		assertEquals(33.0, cache.getMax2theta(), 0.0);
		assertEquals(diffractometer.getSoller1Size(), cache.getS1(), 0.0);

		// An old timestamp: if the next constructor wrote the file again, the time would change.
		cacheFile.setLastModified(1000000000000L);
		PatternParams params = new PatternParams(3.0, 33.0, 0.1, diffractometer);
		assertEquals("the cache was written again", 1000000000000L, cacheFile.lastModified());
		// The curve it hands out must equal the cached one, checked at one step.
		assertEquals(cache.getByOrientation(12.0).getIntensity(50), params.getLp(12.0).getIntensity(50), 0.0);
	}

	@Test
	public void lpCacheHoldsTheLpOfEachOrientation() throws Exception {
		LpCache cache = new LpCache(2.0, 2.0, 1.0, 3.0, 3, 10.0, 90.0, 0.5);
		// Slits 2 x 2 and sigma* 1 at 2theta 60 give S = sqrt(2) and Q = S / (2 sqrt(2) sigma* sin 30) = 1:
		// kappa = int_0^1 exp(-t^2) dt - (2 / S^2) sin 30 (1 - e^-1), and Lp = (1 + cos^2 60) / sin 30 * kappa.
		double dKappa = 0.7468241328124271 - 0.5 * (1 - Math.exp(-1));
		// (1 + cos^2 60) / sin 30 = 1.25 / 0.5 = 2.5.
		assertEquals(2.5 * dKappa, cache.getByOrientation(1.2).getIntensity(60.0), 1e-6);
		// Orientation 2.6 must return the very object stored at index 2, not a copy.
		assertSame(cache.getByIndex(2), cache.getByOrientation(2.6));

		// Any serialized class other than the cache, here a Date, must be rejected with
		// InvalidClassException naming that class.
		File foreign = File.createTempFile("foreign", ".ser");
		foreign.deleteOnExit();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(foreign))) {
			out.writeObject(new Date());
		}
		try {
			LpCache.deserializeData(foreign);
			fail("a foreign class was read as an Lp cache");
		}
		catch (InvalidClassException e) {
			assertEquals("java.util.Date; Unexpected class in Lp cache file", e.getMessage());
		}
	}

	@Test
	public void radiationFollowsBraggsLaw() {
		// d equal to the wavelength gives sin(theta) = 1/2, so 2theta = 60; d = lambda / sqrt(2) gives 90.
		assertEquals(60.0, Radiation.Cu.twoTheta(1.54178), 1e-9);
		assertEquals(1.54178, Radiation.Cu.d(60.0), 1e-9);
		assertEquals(90.0, Radiation.twoTheta(1.0, Math.sqrt(2)), 1e-9);
		assertEquals(1.0, Radiation.d(90.0, Math.sqrt(2)), 1e-9);
		// For Co, sin(theta) = 1.79021 / (2 * 0.8) > 1, so there is no angle and the result is
		// NaN.
		assertTrue(Double.isNaN(Radiation.Co.twoTheta(0.8)));
	}

	@Test
	public void scatteringFactorsSumTheirAtomsAndDampThem() {
		// The expected values fit 2theta 0..60 at 0.5 with wavelength sqrt(2).
		AtomicScatteringFactor[] aFactors = AtomicScatteringFactor.getAllFactors(0.0, 60.0, 0.5, Math.sqrt(2));
		// At 2theta 0 a curve is the sum of its five coefficients (near the electron count), undamped.
		assertEquals(8.0001 + 2 * 1.0004, aFactors[AtomicScatteringFactor.H2O_2].getIntensity(0), 1e-9);
		assertEquals(54.01343, aFactors[AtomicScatteringFactor.CS_1_5].getIntensity(0), 1e-9);
		// Ten atoms at 5.9924 and 22 hydrogens at 1.0004.
		assertEquals(10 * 5.9924 + 22 * 1.0004, aFactors[AtomicScatteringFactor.TRIEN_].getIntensity(0), 1e-9);
		// At 2theta 60 and lambda sqrt(2): 2 sin(theta) / lambda = 1/sqrt(2), u = 1/2 for O and H, and
		// B = 2 damps by exp(-2 sin^2(30) / 2).
		assertEquals((3.45455625 + 2 * 0.17624375) * Math.exp(-0.25),
				aFactors[AtomicScatteringFactor.H2O_2].getIntensity(60.0), 1e-9);
	}

	@Test
	public void atomFactorsComeBackFromXml() {
		Element saved = new Element("factors").addContent(Atom.serializeXML());
		Element changed = new Element("factors").addContent(Atom.serializeXML());
		((Element) changed.getChild("atoms").getChildren("atom").get(0)).setAttribute("f_1", "1.0019");
		try {
			Atom.deserializeXML(changed);
			assertEquals(2.0004, Atom.H.getScatteringPower(0.0), 1e-12);
			// The water curve adds both changed hydrogens, so factor curves are built from the
			// current Atom data.
			assertEquals(8.0001 + 2 * 2.0004, AtomicScatteringFactor.getAllFactors(0.0, 1.0, 0.5, 1.54)
					[AtomicScatteringFactor.H2O_2].getIntensity(0), 1e-9);
			assertEquals("1.0019", ((Element) Atom.serializeXML().getChildren("atom").get(0)).getAttributeValue("f_1"));
		}
		finally {
			// Restores the saved factors even when an assertion fails, which the last assertion
			// then confirms.
			Atom.deserializeXML(saved);
		}
		assertEquals(1.0004, Atom.H.getScatteringPower(0.0), 1e-12);
	}

	@Test
	public void diffractometerComesBackFromXml() throws Exception {
		Diffractometer diffractometer = new Diffractometer(30.0, 0.5, 2.5, 3.0, 4.0);
		Diffractometer back = Diffractometer.deserializeXML(new Element("pattern").addContent(diffractometer.serializeXML()));
		StringBuffer sbMismatch = new StringBuffer();
		// matches writes each difference into the buffer, so an empty buffer means every setting
		// came back.
		diffractometer.matches(back, sbMismatch);
		assertEquals("", sbMismatch.toString());
		assertEquals(2.5, back.getSoller1Size(), 0.0);
		assertEquals(3.0, back.getSoller2Size(), 0.0);
		try {
			// A pattern element without diffractometer settings must be refused.
			Diffractometer.deserializeXML(new Element("pattern"));
			fail("read a diffractometer from nothing");
		}
		catch (IllegalArgumentException e) {
			assertEquals("Missing diffractometer params", e.getMessage());
		}
	}
}
