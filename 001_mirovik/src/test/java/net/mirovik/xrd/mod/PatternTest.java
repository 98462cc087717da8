package net.mirovik.xrd.mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.mirovik.xrd.Diffractometer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PatternTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final PatternParams _params = new PatternParams(4.0, 40.0, 0.1, new Diffractometer());

	private Pattern pattern(int... aiPhaseTypes) {
		Phase[] aPhases = new Phase[aiPhaseTypes.length];
		for (int i = 0; i < aPhases.length; i++) {
			aPhases[i] = PhaseFactory.createMixedLayerPhase(aiPhaseTypes[i], 0, 1, false, _params, null, true);
		}
		return new Pattern(_params, new Mixture(aPhases, _params), true);
	}

	@Test
	public void openedModelKeepsItsContentToItself() throws Exception {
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
}
