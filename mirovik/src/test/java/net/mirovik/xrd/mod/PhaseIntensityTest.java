/*
 * Checks phase intensities against results that follow from layer stacking alone. Five identical
 * illite layers must follow the interference function up to one constant. A mixed-layer stack of
 * two identical illites must equal the single-layer stack, and strictly alternating illite and
 * smectite must peak where their 26.84 Å repeat predicts. Edges built like the layer must act as
 * extra layers, and copy-constructed user layers and edges must give the same pattern. The pattern
 * runs from 2 to 40 degrees in steps of 0.02, so index i is at 2 + 0.02i degrees.
 */
package net.mirovik.xrd.mod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.mirovik.xrd.Diffractometer;
import net.mirovik.xrd.mod.layer.AbstractLayer;
import net.mirovik.xrd.mod.layer.AnyLayer;
import net.mirovik.xrd.mod.layer.DiSmectiteTwoGlyLayer;
import net.mirovik.xrd.mod.layer.DoubleValue;
import net.mirovik.xrd.mod.layer.IlliteLayer;
import net.mirovik.xrd.mod.layer.edge.AnyEdges;
import net.mirovik.xrd.mod.probab.ProbabCondition21;
import net.mirovik.xrd.util.AnyDistribution;

import org.junit.Test;

public class PhaseIntensityTest {

	private final PatternParams _params = new PatternParams(2.0, 40.0, 0.02, new Diffractometer());

	@Test
	public void intensitiesFollowTheInterferenceOfTheStack() {
		// Five illite layers: I = scale * |F|^2 * sin^2(5 pi d z) / sin^2(pi d z).
		Phase mono = new Phase(_params, new IlliteLayer(_params), null, 50);
		// The distribution fixes the stack at five layers, matching the factor 5 in the
		// interference term.
		mono.setDistribution(new AnyDistribution(5));
		mono.calcIntensities();
		AbstractLayer illite = mono.getLayers()[0];
		double dScale = Double.NaN;
		for (int i = 0; i < mono.getIntensities().getNoOfSteps(); i++) {
			double dZ = _params.getZ().getZ(i);
			// 9.98 is the illite spacing. At z = n / 9.98 both sines are zero, so the quotient is
			// not a number, and the comparison below is false for such steps.
			double dLaue = Math.pow(Math.sin(5 * Math.PI * 9.98 * dZ) / Math.sin(Math.PI * 9.98 * dZ), 2);
			double dF2 = Math.pow(illite.getFactorA(i), 2) + Math.pow(illite.getFactorB(i), 2);
			// Only steps with an interference term above 0.1 are compared (its peak value is 25),
			// which avoids dividing by near-zero products.
			if (dLaue > 0.1) {
				// The first valid step sets the constant that intensity / (|F|^2 · Laue) must
				// match everywhere else, to a relative 1e-9.
				double dThisScale = mono.getIntensities().getIntensity(i) / (dF2 * dLaue);
				if (Double.isNaN(dScale)) {
					dScale = dThisScale;
				}
				assertEquals(dScale, dThisScale, 1e-9 * dScale);
			}
		}

		// A stack mixing two identical illite layers is the same stack, whatever its probabilities.
		ProbabCondition21 probab = new ProbabCondition21();
		// Illite content 0.6 and a control value of 0.3 give an arbitrary non-trivial set of
		// probabilities. With both layers identical, the result must not depend on them.
		probab.setIlliteContent(0.6);
		probab.getPControlConnector().setValue(0.3);
		assertTrue(probab.updateProbability());
		MixedLayerPhase twoIllites = new MixedLayerPhase(_params,
				new AbstractLayer[] { new IlliteLayer(_params), new IlliteLayer(_params) }, null, probab, 0);
		twoIllites.setDistribution(new AnyDistribution(5));
		twoIllites.calcIntensities();
		for (int i = 0; i < mono.getIntensities().getNoOfSteps(); i++) {
			double dMono = mono.getIntensities().getIntensity(i);
			assertEquals(dMono, twoIllites.getIntensities().getIntensity(i), 1e-8 * dMono);
		}

		// Strictly alternating illite (9.98) and smectite (16.86) repeat every 26.84 A, so the first
		// peak is at 2 asin(1.54178 / 53.68) = 3.29 degrees.
		ProbabCondition21 ordered = new ProbabCondition21();
		// Illite content 0.5 with the control value at 0 is the strictly alternating case
		// described above.
		ordered.setIlliteContent(0.5);
		ordered.getPControlConnector().setValue(0.0);
		assertTrue(ordered.updateProbability());
		MixedLayerPhase rectorite = new MixedLayerPhase(_params,
				new AbstractLayer[] { new IlliteLayer(_params), new DiSmectiteTwoGlyLayer(_params) }, null, ordered, 0);
		// A frozen mean thickness of 30 makes the stack thick enough for a sharp superstructure
		// peak.
		rectorite.freezeTMean(30.0);
		rectorite.calcIntensities();
		int iPeak = 0;
		// The first 150 steps cover 2.00 to 4.98 degrees, which holds the expected 3.29-degree
		// peak and no higher order.
		for (int i = 0; i < 150; i++) {
			if (rectorite.getIntensities().getIntensity(i) > rectorite.getIntensities().getIntensity(iPeak)) {
				iPeak = i;
			}
		}
		// The tolerance is one step, 0.02 degrees.
		assertEquals(3.29, 2.0 + iPeak * 0.02, 0.02);
	}

	/**
	 * Each row gives an atom type, a height in Å and an amount.
	 */
	private static Object[][] atoms() {
		// K at the bottom and two Si 3 A above it (types as in AtomicScatteringFactor).
		return new Object[][] { { new Integer(7), new DoubleValue(0.0), new DoubleValue(1.0) },
				{ new Integer(4), new DoubleValue(3.0), new DoubleValue(2.0) } };
	}

	@Test
	public void edgesLikeTheLayerLengthenTheStack() {
		Phase five = new Phase(_params, new AnyLayer(_params, atoms(), new DoubleValue(10.0), new DoubleValue(0.0)), null, 100);
		five.setDistribution(new AnyDistribution(5));
		five.calcIntensities();
		// Three layers between a bottom and a top edge built like them, 10 A apart, are five layers.
		Phase edged = new Phase(_params, new AnyLayer(_params, atoms(), new DoubleValue(10.0), new DoubleValue(0.0)),
				new AnyEdges(_params, atoms(), atoms(), new DoubleValue(10.0), new DoubleValue(10.0)), 100);
		edged.setDistribution(new AnyDistribution(3));
		edged.calcIntensities();
		// The intensity ratio at step 0 is the only free factor, and every step must keep it to a
		// relative 1e-8.
		double dScale = edged.getIntensities().getIntensity(0) / five.getIntensities().getIntensity(0);
		for (int i = 0; i < five.getIntensities().getNoOfSteps(); i++) {
			double dFive = five.getIntensities().getIntensity(i);
			assertEquals(dScale * dFive, edged.getIntensities().getIntensity(i), 1e-8 * dScale * dFive);
		}
	}

	@Test
	public void copiedUserLayerAndEdgesGiveTheSamePattern() {
		AnyLayer layer = new AnyLayer(_params, atoms(), new DoubleValue(10.0), new DoubleValue(0.0));
		AnyEdges edges = new AnyEdges(_params, atoms(), atoms(), new DoubleValue(10.0), new DoubleValue(10.0));
		Phase original = new Phase(_params, layer, edges, 100);
		original.calcIntensities();
		// The copy constructors are used for both layer and edges, and the tolerance of 0 demands
		// bit-identical intensities.
		Phase copy = new Phase(_params, new AnyLayer(layer), new AnyEdges(edges), 100);
		copy.calcIntensities();
		assertArrayEquals(original.getIntensities().getIntensities(), copy.getIntensities().getIntensities(), 0.0);
	}
}
