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
		super(MIXED_MODE, gui, task.getExpDiffr(), task.getPatternParams(), task.getStablePhases(), task.getSigmaStarConn(), task.getExcludedRanges());
		_gui = gui;
		_task = task;
		_scriptParams = scriptParams;
	}
	
	public void run() {

		boolean isGlycol = false;	
		boolean stop = false;

		MixedLayerPhase startingIS = _task.getStartingIS();
		// The state is read from the starting phase's text: "GLY" selects the glycol runs, and
		// anything else is expected to contain "WAT". That expectation is checked only when
		// assertions are enabled.
		isGlycol = startingIS.toString().indexOf("GLY")>-1;
		if (!isGlycol) assert startingIS.toString().indexOf("WAT")>-1 : "Cannot identify state of "+startingIS.toString();

		SubPattern preStep = new SubPattern(startingIS, null);
		
		// The first step passes bRecreate false, so the starting phase's own type chooses between
		// the two-component and three-component fits.
		stop = doStep(_scriptParams.getStartR(), preStep, false, isGlycol);

		_gui.evolFinished(stop);
	}

	/*
	 * Phase type IS runs the two-component fit, phase type ISS the three-component fit.
	 * Results DONE, FAILED and INTERRUPTED end the script (INTERRUPTED means stop); any other
	 * result moves on to the next R.
	 */
	@SuppressWarnings("incomplete-switch")
	private boolean doStep(int iR, SubPattern lastResult, boolean bRecreate, boolean bGlycol) {
		SubResult result = null;
		
		switch (iR) {
		case R0:
			// When recreating, the two-component fit runs whatever the phase type is. A
			// three-component fit is reached only from the starting phase.
			if (bRecreate || lastResult.phase.getPhaseType() == IS) {
				if (bGlycol) {
					result = runR0TwoCompGly(lastResult, bRecreate);
				} else {
					result = runR0TwoCompWat(lastResult, bRecreate);
				}
			} else if (!bRecreate && lastResult.phase.getPhaseType() == ISS)
				if (bGlycol) {
					result = runR0ThreeCompGly(lastResult, bRecreate);
				} else {
					result = runR0ThreeCompWat(lastResult, bRecreate);
				}
			else assert false : "Illegal phase type: "+lastResult.phase.getPhaseType();
		
			// For R0 only REQUEST_R1_IS continues. It goes on to R1 only when the end R is above R0.
			if (result.iResult == DONE || result.iResult == FAILED || result.iResult == INTERRUPTED) {
				if (result.iResult == INTERRUPTED)
					return true;
				else 
					return false;
			} else {
				assert result.iResult == REQUEST_R1_IS;
				if (_scriptParams.getEndR() > R0)
					return doStep(R1, result.lastSubPattern, true, bGlycol);
				else
					return false;
			}

		case R1:

			if (bRecreate || lastResult.phase.getPhaseType() == IS) {
				if (bGlycol) {
					result = runR1TwoCompGly(lastResult, bRecreate);
				} else {
					result = runR1TwoCompWat(lastResult, bRecreate);
				}
			} else if (!bRecreate && lastResult.phase.getPhaseType() == ISS)
				if (bGlycol) {
					result = runR1ThreeCompGly(lastResult, bRecreate);
				} else {
					result = runR1ThreeCompWat(lastResult, bRecreate);
				}
		
			else assert false : "Illegal phase type: "+lastResult.phase.getPhaseType();
			
			// For R1 only REQUEST_R2_IS continues, and only when the end R is above R1.
			if (result.iResult == DONE || result.iResult == FAILED || result.iResult == INTERRUPTED) {
				if (result.iResult == INTERRUPTED)
					return true;
				else 
					return false;
			} else {
				assert result.iResult == REQUEST_R2_IS;
				if (_scriptParams.getEndR() > R1)
					return doStep(R2, result.lastSubPattern, true, bGlycol);
				else
					return false;
			}

		case R2:

			if (bRecreate || lastResult.phase.getPhaseType() == IS) {
				if (bGlycol) {
					result = runR2TwoCompGly(lastResult, bRecreate);
				} else {
					result = runR2TwoCompWat(lastResult, bRecreate);
				}
			} else if (!bRecreate && lastResult.phase.getPhaseType() == ISS)
				if (bGlycol) {
					result = runR2ThreeCompGly(lastResult, bRecreate);
				} else {
					result = runR2ThreeCompWat(lastResult, bRecreate);
				}
		
			else assert false : "Illegal phase type: "+lastResult.phase.getPhaseType();
		
			// For R2 only REQUEST_R3_IS continues, and only when the end R is above R2.
			if (result.iResult == DONE || result.iResult == FAILED || result.iResult == INTERRUPTED) {
				if (result.iResult == INTERRUPTED)
					return true;
				else 
					return false;
			} else {
				assert result.iResult == REQUEST_R3_IS;
				if (_scriptParams.getEndR() > R2)
					return doStep(R3, result.lastSubPattern, true, bGlycol);
				else
					return false;
			}

		case R3:

			// R3 always runs the two-component fit, for phase type IS as well as ISS.
			if (lastResult.phase.getPhaseType() == IS || lastResult.phase.getPhaseType() == ISS) {
				if (bGlycol) {
					result = runR3TwoCompGly(lastResult, bRecreate);
				} else {
					result = runR3TwoCompWat(lastResult, bRecreate);
				}
			} else assert false : "Illegal phase type: "+lastResult.phase.getPhaseType();
			
			// R3 is the last step, so every result ends the script. Only INTERRUPTED reports a stop.
			if (result.iResult == INTERRUPTED) {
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
