/*
 * Tests `Pattern` as a whole model. It covers XML save and reopen, fitting each phase's scale to a
 * measured pattern, excluded ranges that may overlap, and which connectors the fit takes. It also
 * checks how `PhaseFactory` carries values from a previous phase into the next. Every test shares
 * one set of pattern parameters: 4 to 40 degrees in steps of 0.1, which is 361 steps, with index i
 * at 4 + 0.1i degrees. Probabilities are calculated before intensities throughout, and a pattern's
 * fit is read only after `calcIntensities`.
 */
package net.mirovik.xrd.mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.mirovik.xrd.Diffractometer;
import net.mirovik.xrd.UserDiffractogram;
import net.mirovik.xrd.XRDRangeSelected;
import net.mirovik.xrd.mod.layer.AbstractElement;
import net.mirovik.xrd.mod.layer.IlliteLayer;
import net.mirovik.xrd.mod.layer.edge.SilicateLayerEdge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PatternTest {

	/**
	 * JUnit creates a fresh temporary folder for each test and deletes it afterwards, so the saved
	 * `model.xml` files never collide.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final PatternParams _params = new PatternParams(4.0, 40.0, 0.1, new Diffractometer());

	/**
	 * Makes one mixed-layer phase per given type, each with factory arguments 0 and 1 after the
	 * type, and joins them into one mixture.
	 */
	private Pattern pattern(int... aiPhaseTypes) {
		Phase[] aPhases = new Phase[aiPhaseTypes.length];
		for (int i = 0; i < aPhases.length; i++) {
			aPhases[i] = PhaseFactory.createMixedLayerPhase(aiPhaseTypes[i], 0, 1, false, _params, null, true);
		}
		return new Pattern(_params, new Mixture(aPhases, _params), true);
	}

	@Test
	public void openedModelKeepsItsContentToItself() throws Exception {
		// A one-phase model with content info is saved and reopened. A two-phase pattern built
		// afterwards must still calculate non-zero intensities.
		Pattern onePhase = pattern(0);
		onePhase.setContentInfo(new Pattern.Content[] { new Pattern.Content("IS", 1.0) });
		File model = folder.newFile("model.xml");
		onePhase.serializeXML(model);
		Pattern opened = Pattern.deserializeXML(model);
		assertEquals(1, opened.getPhases().length);

		Pattern twoPhases = pattern(0, 1);
		assertTrue(twoPhases.calcProbabilities());
		twoPhases.calcIntensities();
		assertTrue(twoPhases.getFinalDiffr().getMaxIntensity() > 0.0);
	}

	@Test
	public void fitScalesEachPhaseToTheMeasuredPattern() {
		// A calculated two-phase model supplies each phase's own intensities, and the measured
		// pattern is set to 2 times the first plus 0.5 times the second.
		Pattern model = pattern(0, 1);
		assertTrue(model.calcProbabilities());
		model.calcIntensities();
		UserDiffractogram measured = new UserDiffractogram(4.0, 40.0, 0.1);
		for (int i = 0; i < measured.getNoOfSteps(); i++) {
			measured.setIntensity(i, 2.0 * model.getPhases()[0].getIntensities().getIntensity(i)
					+ 0.5 * model.getPhases()[1].getIntensities().getIntensity(i));
		}
		// A fresh model fitted to that sum must reach a fit of 0 (within 1e-6) by scaling each
		// phase on its own.
		model = pattern(0, 1);
		model.setExpPattern(measured);
		assertTrue(model.calcProbabilities());
		model.calcIntensities();
		assertEquals(0.0, model.getFit(), 1e-6);

		// Spikes inside two overlapping excluded ranges neither move the fit nor count in the misfit.
		for (int i = 60; i <= 90; i++) {
			// Indices 60 to 90 are 10.0 to 13.0 degrees, exactly the union of the two overlapping
			// ranges added next.
			measured.setIntensity(i, 1000.0);
		}
		ArrayList lRanges = new ArrayList();
		lRanges.add(new XRDRangeSelected(10.0, 12.0));
		lRanges.add(new XRDRangeSelected(11.0, 13.0));
		model = pattern(0, 1);
		model.setExpPattern(measured);
		model.setExcludedRanges(lRanges);
		assertTrue(model.calcProbabilities());
		model.calcIntensities();
		assertEquals(0.0, model.getFit(), 1e-6);
		// Step 100 (14.0 degrees) lies outside both ranges, so the spikes must not have pulled the
		// fitted pattern away there. The tolerance is relative, 1e-9 of the measured value.
		assertEquals(measured.getIntensity(100), model.getFinalDiffr().getIntensity(100), 1e-9 * measured.getIntensity(100));

		// With the ranges dropped again, the spikes count.
		model.setExcludedRanges(new ArrayList());
		// Only the intensities are recalculated after the ranges change, and that alone brings the
		// spikes back into the misfit.
		model.calcIntensities();
		assertTrue(model.getFit() > 1.0);
	}

	@Test
	public void savedModelOpensToTheSamePattern() throws Exception {
		// Phase type 0 with second argument 1 comes out as "IS R1 GLY" in the `toString` checked
		// below.
		MixedLayerPhase mixed = PhaseFactory.createMixedLayerPhase(0, 1, 0, false, _params, null, true);
		mixed.getAbstractProbabMatrix().setIlliteContent(0.7);
		mixed.setTMeanGeneValue(6.0);
		// A single-layer illite phase with silicate edges and argument 50 is given a description,
		// which becomes its name in `toString`.
		Phase mono = new Phase(_params, new IlliteLayer(_params), new SilicateLayerEdge(_params), 50);
		mono.setDescription("illite");
		Pattern saved = new Pattern(_params, new Mixture(new Phase[] { mixed, mono }, _params), true);
		saved.setSigmaStarGeneValue(20.0);
		assertTrue(saved.calcProbabilities());
		saved.calcIntensities();
		saved.setContentInfo(new Pattern.Content[] { new Pattern.Content("IS", 0.5), new Pattern.Content("illite", 0.5) });
		File model = folder.newFile("model.xml");
		saved.serializeXML(model);

		// Opened layers have a generic cell, so each phase may come back at another absolute
		// scale; fitted to the saved pattern, it must reproduce it exactly.
		Pattern opened = Pattern.deserializeXML(model);
		// `toString` joins the phase descriptions with ", " in mixture order.
		assertEquals("IS R1 GLY, illite", opened.toString());
		// The saved model's own calculated pattern becomes the measured one. Any difference in
		// absolute scale after reopening must be absorbed by the per-phase scale fit.
		opened.setExpPattern(saved.getFinalDiffr());
		assertTrue(opened.calcProbabilities());
		opened.calcIntensities();
		assertEquals(0.0, opened.getFit(), 1e-6);
	}

	@Test
	public void phaseSigmaStarIsFittedOnlyWhenActive() {
		// The factory's last argument is false here, unlike in the other tests of this class.
		MixedLayerPhase phase = PhaseFactory.createMixedLayerPhase(0, 0, 0, false, _params, null, false);
		Pattern pattern = new Pattern(_params, new Mixture(new Phase[] { phase }, _params), false);
		// A phase's own sigma-star starts frozen; the fit takes the active connectors only.
		assertFalse(Arrays.asList(pattern.getConnectors(true, true)).contains(phase.getSigmaStarConn()));
		// Activating the phase's sigma-star connector is all it takes to bring it into the fitted
		// connectors.
		phase.getSigmaStarConn().setActive(true);
		assertTrue(Arrays.asList(pattern.getConnectors(true, true)).contains(phase.getSigmaStarConn()));
	}

	@Test
	public void phaseFactoryBuildsTheNextStepOnThePreviousOne() {
		// The previous phase is given values (illite content 0.75, mean thickness 7.5, illite
		// octahedral iron 0.3) for the next phase to inherit.
		MixedLayerPhase previous = PhaseFactory.createMixedLayerPhase(0, 0, 0, false, _params, null, true);
		previous.getAbstractProbabMatrix().setIlliteContent(0.75);
		previous.setTMeanGeneValue(7.5);
		AbstractElement.findLayerGene(previous.getLayer("illite", true), "oct iron content").setGeneValue(0.3);

		// Built from the previous phase, type 1 with second argument 1 becomes "ISS R1 GLY". Its
		// first W0 entry, mean thickness and illite iron gene are taken over unchanged.
		MixedLayerPhase next = PhaseFactory.createMixedLayerPhase(1, 1, 0, false, _params, previous, true);
		assertEquals("ISS R1 GLY", next.getDescription());
		assertEquals(0.75, next.getAbstractProbabMatrix().getW0(0), 1e-12);
		assertEquals(7.5, next.getTMeanGeneValue(), 0.0);
		assertEquals(0.3, AbstractElement.findLayerGene(next.getLayer("illite", true), "oct iron content").getGeneValue(), 0.0);
		// The smectite layers of the new phase share one octahedral iron gene.
		assertSame(AbstractElement.findLayerGene(next.getLayer("di-smectite 2gly", true), "oct iron content").getConnector(),
				AbstractElement.findLayerGene(next.getLayer("di-smectite 1gly", true), "oct iron content").getConnector());
		// The two smectite layers also share one iron connector when no previous phase is given.
		MixedLayerPhase first = PhaseFactory.createMixedLayerPhase(1, 0, 0, false, _params, null, true);
		assertSame(AbstractElement.findLayerGene(first.getLayer("di-smectite 2gly", true), "oct iron content").getConnector(),
				AbstractElement.findLayerGene(first.getLayer("di-smectite 1gly", true), "oct iron content").getConnector());

		try {
			// Type 2 with these arguments must be rejected with `IllegalArgumentException`.
			PhaseFactory.createMixedLayerPhase(2, 0, 0, false, _params, null, true);
			fail("ISSS exists only air-dried");
		} catch (IllegalArgumentException expected) {
		}
	}
}
