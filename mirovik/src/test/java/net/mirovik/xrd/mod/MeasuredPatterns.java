package net.mirovik.xrd.mod;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import net.mirovik.xrd.Diffractometer;
import net.mirovik.xrd.UserDiffractogram;

/**
 * Makes measured patterns to fit: phases built by PhaseFactory, calculated, mixed by known weights
 * over a falling background.
 */
public class MeasuredPatterns {

	/**
	 * IS R0 GLY and IS R1 GLY mixed 2:1, peaking at 5000 counts over a falling background, between
	 * 4 and 40 degrees.
	 */
	public static UserDiffractogram twoPhaseMix(double dStepSize) {
		PatternParams params = new PatternParams(4.0, 40.0, dStepSize, new Diffractometer());
		Phase[] aPhases = { PhaseFactory.createMixedLayerPhase(0, 0, 0, false, params, null, false),
				PhaseFactory.createMixedLayerPhase(0, 1, 0, false, params, null, false) };
		double[] adWeights = { 3.0, 1.5 };
		UserDiffractogram measured = new UserDiffractogram(4.0, 40.0, dStepSize);
		for (int k = 0; k < aPhases.length; k++) {
			Pattern pattern = new Pattern(params, new Mixture(new Phase[] { aPhases[k] }, params), false);
			pattern.calcProbabilities();
			pattern.calcIntensities();
			for (int i = 0; i < measured.getNoOfSteps(); i++) {
				measured.setIntensity(i, measured.getIntensity(i) + adWeights[k] * pattern.getFinalDiffr().getIntensity(i));
			}
		}
		double dMax = 0.0;
		for (int i = 0; i < measured.getNoOfSteps(); i++) {
			dMax = Math.max(dMax, measured.getIntensity(i));
		}
		for (int i = 0; i < measured.getNoOfSteps(); i++) {
			measured.setIntensity(i, Math.round(measured.getIntensity(i) / dMax * 5000 + 300 * Math.exp(-(4.0 + i * dStepSize) / 8) + 40));
		}
		measured.setName("two phases");
		return measured;
	}

	/** Writes the mix with this step as an .ex$ file in the folder. */
	public static File twoPhaseFile(File folder, double dStepSize) throws IOException {
		File file = new File(folder, "twoPhases.ex$");
		twoPhaseMix(dStepSize).saveEXS(new BufferedWriter(new FileWriter(file)), true);
		return file;
	}
}
