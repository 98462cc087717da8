/*
 * Tests `Verificator`, which takes a table of phase contents and the matching calculated patterns.
 * It derives mean thickness, dry density, TSA and K2O percentage, or reports an error message. One
 * case checks the derived values for an I/S R0 phase plus illite at 60/40. Three more check the
 * messages for no I/S, more than one phase in a pattern, and an I/S without smectite.
 */
package net.mirovik.xrd.mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.mirovik.xrd.Diffractometer;
import net.mirovik.xrd.mod.layer.AbstractElement;
import net.mirovik.xrd.mod.layer.IlliteLayer;

import org.junit.Test;

public class VerificatorTest {

	private final PatternParams _params = new PatternParams(4.0, 40.0, 0.1, new Diffractometer());

	/**
	 * Returns a one-phase pattern whose probabilities and intensities are already calculated, as
	 * the verificator reads calculated phases.
	 */
	private Pattern single(Phase phase) {
		Pattern pattern = new Pattern(_params, new Mixture(new Phase[] { phase }, _params), true);
		pattern.calcProbabilities();
		pattern.calcIntensities();
		return pattern;
	}

	/**
	 * Contents are named "phase 0", "phase 1" and so on, and are listed in the same order as the
	 * patterns passed alongside them.
	 */
	private static Pattern.Content[] content(double... adPercent) {
		Pattern.Content[] aContent = new Pattern.Content[adPercent.length];
		for (int i = 0; i < aContent.length; i++) {
			aContent[i] = new Pattern.Content("phase " + i, adPercent[i]);
		}
		return aContent;
	}

	@Test
	public void verifiesISWithIllite() {
		// The I/S genes (illite 0.8, T 10, iron 0.4, cation 1.6, glycol 1.5, water 0.5) are the
		// inputs of the worked values below.
		MixedLayerPhase is = PhaseFactory.createMixedLayerPhase(0, 0, 0, false, _params, null, true);
		is.getAbstractProbabMatrix().setIlliteContent(0.8);
		is.setTMeanGeneValue(10.0);
		AbstractElement.findLayerGene(is.getLayer("illite", true), "oct iron content").setGeneValue(0.4);
		AbstractElement.findLayerGene(is.getLayer("illite", true), "interlayer cation content").setGeneValue(1.6);
		AbstractElement.findLayerGene(is.getLayer("di-smectite 2gly", true), "glycol content").setGeneValue(1.5);
		AbstractElement.findLayerGene(is.getLayer("di-smectite 2gly", true), "water content").setGeneValue(0.5);
		// The illite phase gets the same iron and cation contents as the I/S illite layer but its
		// own mean thickness of 8.
		Phase illite = new Phase(_params, new IlliteLayer(_params), null, 50);
		illite.setTMeanGeneValue(8.0);
		AbstractElement.findLayerGene(illite.getLayer("illite", true), "oct iron content").setGeneValue(0.4);
		AbstractElement.findLayerGene(illite.getLayer("illite", true), "interlayer cation content").setGeneValue(1.6);
		Pattern isPattern = single(is);
		Pattern illitePattern = single(illite);

		// %S 20 becomes 20 + 0.5 (1 + 0.8) / 10 * 100 = 29 and T 100/29; <Fe> 0.2 gives density
		// 2.7719; glycol and water make 21.4065% of the smectite, so the dry contents are 58.4525
		// and 41.5475; the I/S and illite (T 8) values are averaged over them.
		Verificator verificator = new Verificator(content(60.0, 40.0), new Object[] { isPattern, illitePattern });
		// A null message means verification succeeded and the derived values can be read.
		assertNull(verificator.getErrorMessage());
		assertEquals(5.339405, verificator.getTMean(), 1e-5);
		assertEquals(2.7719, verificator.getDryDensity(), 1e-9);
		assertEquals(160.099821, verificator.getTSA(), 1e-5);
		assertEquals(7.833835, verificator.getPercK2O(), 1e-5);

		assertEquals("No I/S was detected among phases,\nthe model cannot be verified.",
				new Verificator(content(100.0), new Object[] { illitePattern }).getErrorMessage());
		Pattern twoPhases = new Pattern(_params, new Mixture(new Phase[] { is, illite }, _params), true);
		// A pattern whose mixture holds two phases is refused, and the message names all of its
		// phases.
		assertEquals("More than one phase in IS R0 GLY, unknown",
				new Verificator(content(100.0), new Object[] { twoPhases }).getErrorMessage());
		// With illite content 1.0 there is no smectite, so %S is 0. `single(is)` recalculates the
		// phase with that content before verification.
		is.getAbstractProbabMatrix().setIlliteContent(1.0);
		assertEquals("Cannot calculate I/S where content of S is 0: IS R0 GLY",
				new Verificator(content(100.0), new Object[] { single(is) }).getErrorMessage());
	}
}
