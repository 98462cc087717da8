package net.mirovik.xrd.mod.script;

import net.mirovik.xrd.mod.EvolutionListener;
import net.mirovik.xrd.mod.MixedLayerPhase;
import net.mirovik.xrd.mod.Task;

/**
 * Runs the fit for each R from the start R of the script params, moving to the next R only while
 * the end R allows it.
 */
public class MainScript extends Script{

	private EvolutionListener _gui = null;
	private Task _task = null;
	private ScriptParams _scriptParams = null;
	
	public MainScript(EvolutionListener gui, Task task, ScriptParams scriptParams) {
		super(0,gui, task.getExpDiffr(), task.getPatternParams(), task.getStablePhases(), task.getSigmaStarConn(), task.getExcludedRanges());
		_gui = gui;
		_task = task;
		_scriptParams = scriptParams;
	}
	
	public void run() {

		boolean isGlycol = false;	
		boolean stop = false;

		MixedLayerPhase imu_start = _task.getStartingIS();
		// The state is read from the starting phase's text: "GLY" selects the glycol runs, and
		// anything else is expected to contain "WAT". That expectation is checked only when
		// assertions are enabled.
		isGlycol = imu_start.toString().indexOf("GLY")>-1;
		if (!isGlycol) assert imu_start.toString().indexOf("WAT")>-1 : "Cannot identify state of "+imu_start.toString();

		SubPattern preStep = new SubPattern(imu_start, null);
		
		// The first step passes bRecreate false, so the starting phase's own type chooses between
		// the two-component and three-component fits.
		stop = doStep(_scriptParams.getStartR(), preStep, false, isGlycol);

		_gui.evolFinished(stop);
	}

	/*
	 * Phase type 0 runs the two-component fit, phase type 1 the three-component fit.
	 * Results 1, 2 and 3 end the script (3 means stop); any other result moves on to the next R.
	 */
	@SuppressWarnings("incomplete-switch")
	private boolean doStep(int iR, SubPattern lastResult, boolean bRecreate, boolean bGlycol) {
		SubResult result = null;
		
		switch (iR) {
		case 0:
			// When recreating, the two-component fit runs whatever the phase type is. A
			// three-component fit is reached only from the starting phase.
			if (bRecreate || lastResult.phase.getPhaseType() == 0) {
				if (bGlycol) {
					result = runR0TwoCompGly(lastResult, bRecreate);
				} else {
					result = runR0TwoCompWat(lastResult, bRecreate);
				}
			} else if (!bRecreate && lastResult.phase.getPhaseType() == 1)
				if (bGlycol) {
					result = runR0ThreeCompGly(lastResult, bRecreate);
				} else {
					result = runR0ThreeCompWat(lastResult, bRecreate);
				}
			else assert false : "Illegal phase type: "+lastResult.phase.getPhaseType();
		
			// For R0 only result 4 continues. It goes on to R1 only when the end R is above 0.
			if (result.iResult == 1 || result.iResult == 2 || result.iResult == 3) {
				if (result.iResult == 3)
					return true;
				else 
					return false;
			} else {
				assert result.iResult == 4;
				if (_scriptParams.getEndR() > 0)
					return doStep(1, result.lastSubPattern, true, bGlycol);
				else
					return false;
			}

		case 1:

			if (bRecreate || lastResult.phase.getPhaseType() == 0) {
				if (bGlycol) {
					result = runR1TwoCompGly(lastResult, bRecreate);
				} else {
					result = runR1TwoCompWat(lastResult, bRecreate);
				}
			} else if (!bRecreate && lastResult.phase.getPhaseType() == 1)
				if (bGlycol) {
					result = runR1ThreeCompGly(lastResult, bRecreate);
				} else {
					result = runR1ThreeCompWat(lastResult, bRecreate);
				}
		
			else assert false : "Illegal phase type: "+lastResult.phase.getPhaseType();
			
			// For R1 only result 5 continues, and only when the end R is above 1.
			if (result.iResult == 1 || result.iResult == 2 || result.iResult == 3) {
				if (result.iResult == 3)
					return true;
				else 
					return false;
			} else {
				assert result.iResult == 5;
				if (_scriptParams.getEndR() > 1)
					return doStep(2, result.lastSubPattern, true, bGlycol);
				else
					return false;
			}

		case 2:

			if (bRecreate || lastResult.phase.getPhaseType() == 0) {
				if (bGlycol) {
					result = runR2TwoCompGly(lastResult, bRecreate);
				} else {
					result = runR2TwoCompWat(lastResult, bRecreate);
				}
			} else if (!bRecreate && lastResult.phase.getPhaseType() == 1)
				if (bGlycol) {
					result = runR2ThreeCompGly(lastResult, bRecreate);
				} else {
					result = runR2ThreeCompWat(lastResult, bRecreate);
				}
		
			else assert false : "Illegal phase type: "+lastResult.phase.getPhaseType();
		
			// For R2 only result 6 continues, and only when the end R is above 2.
			if (result.iResult == 1 || result.iResult == 2 || result.iResult == 3) {
				if (result.iResult == 3)
					return true;
				else 
					return false;
			} else {
				assert result.iResult == 6;
				if (_scriptParams.getEndR() > 2)
					return doStep(3, result.lastSubPattern, true, bGlycol);
				else
					return false;
			}

		case 3:

			// R3 always runs the two-component fit, for phase type 0 as well as type 1.
			if (lastResult.phase.getPhaseType() == 0 || lastResult.phase.getPhaseType() == 1) {
				if (bGlycol) {
					result = runR3TwoCompGly(lastResult, bRecreate);
				} else {
					result = runR3TwoCompWat(lastResult, bRecreate);
				}
			} else assert false : "Illegal phase type: "+lastResult.phase.getPhaseType();
			
			// R3 is the last step, so every result ends the script. Only result 3 reports a stop.
			if (result.iResult == 3) {
				return true;
			} else {
				return false;
			}
			
		default: 
			assert false : "Reichweite out of range: "+lastResult.phase.getProbabMatrix().getR();
		}
		
		// With assertions disabled, an R outside 0..3 falls through to here and ends as not
		// stopped.
		assert false : "doStep() should never reach this point";
		return false;	
	}
	
}
