/*
 * Tests the fitting machinery on small, fully known cases. The first test makes a measured pattern
 * from an I/S R0 model with set illite content and mean thickness. A ModEvol, given that pattern
 * and a serialized copy, then has to lower its best misfit over the run. The second test drives a
 * bare Evolution and checks the order of the events it fires. The third checks
 * `SybillaLeastSquares.mix` against values worked by hand: weighted sums, per-diffractogram scale
 * and offset adjustments, and a misfit that skips excluded steps.
 */
package net.mirovik.xrd.mod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import net.mirovik.analysis.evolution.Chromosome;
import net.mirovik.analysis.evolution.Evolution;
import net.mirovik.analysis.evolution.Gene;
import net.mirovik.analysis.evolution.SimpleGene;
import net.mirovik.xrd.Diffractometer;
import net.mirovik.xrd.UserDiffractogram;
import net.mirovik.xrd.XRDRangeSelected;
import net.mirovik.xrd.mod.script.Script;

import org.junit.Test;

public class FittingTest {

	/**
	 * Builds a one-phase pattern around the factory's phase (0, 0, 0), which other tests describe
	 * as "IS R0 GLY". Both the target and the fitted pattern use it, so they differ only in the
	 * values set on the target.
	 */
	private static Pattern isPattern(PatternParams params) {
		return new Pattern(params, new Mixture(new Phase[] {
				PhaseFactory.createMixedLayerPhase(0, 0, 0, false, params, null, true) }, params), true);
	}

	@Test
	public void evolutionImprovesItsBestFit() throws Exception {
		PatternParams params = new PatternParams(5.0, 30.0, 0.1, new Diffractometer());
		Pattern target = isPattern(params);
		((MixedLayerPhase)target.getPhases()[0]).getAbstractProbabMatrix().setIlliteContent(0.7);
		target.getPhases()[0].setTMeanGeneValue(8.0);
		// `calcProbabilities` reports success as a boolean, and the intensities are only
		// calculated once it has passed.
		assertTrue(target.calcProbabilities());
		target.calcIntensities();
		UserDiffractogram measured = new UserDiffractogram(5.0, 30.0, 0.1);
		for (int i = 0; i < measured.getNoOfSteps(); i++) {
			// The measured pattern is the target's final diffractogram times 1000, so the fit must
			// also find the overall scale.
			measured.setIntensity(i, 1000.0 * target.getFinalDiffr().getIntensity(i));
		}

		// As Script.getFit does: one pattern per calculation engine, copies made by serialization.
		Pattern pattern = isPattern(params);
		// The measured pattern is attached before serializing, so the copy is made from a pattern
		// that already has it.
		pattern.setExpPattern(measured);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(pattern);
		oos.close();
		Pattern copy = (Pattern)new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray())).readObject();
		// The script's `run` does nothing. The script serves as the owner handed to ModEvol and as
		// the monitor the test waits on.
		Script script = new Script(Script.QUICK_MODE, null, null, null, null, null, null) {
			public void run() {
			}
		};
		// The assertions below expect 120 listener events, the same number as the last constructor
		// argument.
		final ModEvol evol = new ModEvol(script, new Pattern[] { pattern, copy }, 20, 120);
		final ArrayList<Double> alBestFits = new ArrayList<Double>();
		// Each event records the best chromosome's misfit at that moment. The first entry is the
		// baseline the final result must beat.
		evol.addActionListener(new EvolutionListener() {
			public void actionPerformed(ActionEvent event) {
				alBestFits.add(evol.getBestChromosome().getFit());
			}
			public void setDescription(String description) {
			}
			public void addResult(Pattern calcPattern) {
			}
			public void evolFinished(boolean normalise) {
			}
			public void setPhaseQuick(boolean bPhaseQuick) {
			}
		});
		// `start` runs inside the synchronized block, so the evolution can only notify the script
		// once `wait` has released the monitor. A notify sent before the wait began would be lost,
		// and the test would sit out the full 60 seconds.
		synchronized (script) {
			evol.start();
			// ModEvol wakes its script when it is done.
			script.wait(60000);
		}

		// Progress reaches 100 only when the run has completed, not when the 60-second wait merely
		// ran out.
		assertEquals(100, evol.getProgress());
		assertEquals(120, alBestFits.size());
		double dBest = evol.getBestChromosome().getFit();
		// The failure message shows both values, for example "3.2 -> 3.5" when the best misfit got
		// worse.
		assertTrue(alBestFits.get(0) + " -> " + dBest, dBest < alBestFits.get(0));
		// The best chromosome put back into the pattern gives the misfit it was ranked by.
		evol.calcPatternForBestChromosome();
		// The pattern's fit is the chromosome's misfit as a percentage of the maximum error. For
		// example, a best misfit of 2 against a maximum error of 40 must give a fit of 5.
		assertEquals(dBest / evol.getMaxError() * 100, pattern.getFit(), 1e-9);
	}

	@Test
	public void evolutionFinishesOnItsLastGenerationBetweenReports() throws Exception {
		// The instance initializer builds a population of four chromosomes, each with one gene
		// ranging from 0 to 1, before `start` is called.
		Evolution evolution = new Evolution() {
			{
				Chromosome[] aPopulation = new Chromosome[4];
				for (int i = 0; i < aPopulation.length; i++) {
					aPopulation[i] = new Chromosome(new Gene[] { new SimpleGene(0.0, 1.0) });
				}
				// five generations, a report every second one
				setup(aPopulation, 5, 2);
			}

			// Every chromosome gets the same result, 1.0, so only the order of the reports is
			// under test.
			protected String evalP(Chromosome[] pop, double[] pres) {
				Arrays.fill(pres, 1.0);
				return null;
			}
		};
		final ArrayList<String> alEvents = new ArrayList<String>();
		evolution.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				alEvents.add(event.getActionCommand());
			}
		});
		evolution.start();
		// The join is bounded at 10 seconds, so a hung evolution thread fails the assertion
		// instead of blocking the test run.
		evolution.join(10000);
		// With five generations and a report every second one, reports come after generations 2
		// and 4. Generation 5 falls between reports, yet it must still end with exactly one
		// FINISHED event.
		assertEquals(Arrays.asList(Evolution.EVOLUTION_PROGRESSED, Evolution.EVOLUTION_PROGRESSED,
				Evolution.EVOLUTION_FINISHED), alEvents);
	}

	@Test
	public void mixAddsAdjustmentsAndSkipsExcludedSteps() {
		// From 10.0 to 10.4 in steps of 0.1 gives five steps, 10.0 through 10.4, indexed 0 to 4.
		UserDiffractogram fitted = new UserDiffractogram(10.0, 10.4, 0.1);
		SybillaDiffractogram first = new SybillaDiffractogram(10.0, 10.4, 0.1);
		SybillaDiffractogram second = new SybillaDiffractogram(10.0, 10.4, 0.1);
		double[] adFitted = { 10, 20, 30, 40, 50 };
		for (int i = 0; i < 5; i++) {
			fitted.setIntensity(i, adFitted[i]);
			// The first diffractogram reads 10, 20, 30, 40, 50, and the second is flat at 1.
			first.setIntensity(i, 10.0 * (i + 1));
			second.setIntensity(i, 1.0);
		}
		// The second diffractogram carries its own adjustment: scale 0.5 added to its weight and
		// offset 2.0 added to the mix. The expected values below depend on this.
		second.setAdjustementScale(0.5);
		second.setAdjustementOffset(2.0);
		ArrayList lRanges = new ArrayList();
		// A zero-width range at 10.3 excludes exactly step index 3 (fitted value 40, mixed value
		// 36).
		lRanges.add(new XRDRangeSelected(10.3, 10.3));
		UserDiffractogram mixed = new UserDiffractogram(10.0, 10.4, 0.1);

		SybillaLeastSquares sls = new SybillaLeastSquares(fitted, lRanges);
		sls.mix(new SybillaDiffractogram[] { first, second }, new double[] { 0.8, 1.5 }, mixed);

		// 0.8 * 10 (i + 1) + (1.5 + 0.5) * 1 + 2
		assertArrayEquals(new double[] { 12, 20, 28, 36, 44 }, mixed.getIntensities(), 1e-12);
		assertEquals(44.0, mixed.getMaxIntensity(), 1e-12);
		// The second diffractogram's scale becomes its weight plus its adjustment scale: 1.5 + 0.5
		// = 2.0.
		assertEquals(2.0, second.getScale(), 1e-12);
		// |12-10| + |20-20| + |28-30| + |44-50| = 10 of 10+20+30+50 = 110, step 10.3 excluded.
		assertEquals(1000.0 / 110.0, sls.getMisfit(), 1e-12);
	}
}
