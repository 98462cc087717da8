/*
 * Evaluates the task's stable-phase mixture once: run builds a Pattern from the task, attaches the
 * experimental data and excluded ranges, scores it and reports to the listener.
 */
package net.mirovik.xrd.mod.script;

import net.mirovik.xrd.mod.EvolutionListener;
import net.mirovik.xrd.mod.Mixture;
import net.mirovik.xrd.mod.Pattern;
import net.mirovik.xrd.mod.Task;

public class SingleStepScript extends Script {

	private EvolutionListener _gui = null;
	private Task _task = null;
	
	public SingleStepScript(EvolutionListener gui, Task task) {
		super(FULL_MODE, gui, null, null, null, task.getSigmaStarConn(), null);
		_gui = gui;
		_task = task;
	}
	
	public void run() {
		
		Pattern thisOne = new Pattern(_task.getPatternParams(), new Mixture(_task.getStablePhases(), _task.getPatternParams()), _globalSigmaStar != null);
		assert _task.getExpDiffr() != null;
		thisOne.setExpPattern(_task.getExpDiffr());
		thisOne.setExcludedRanges(_task.getExcludedRanges());
		if (_globalSigmaStar != null) thisOne.restrictSigmaStar(_globalSigmaStar);
		
		double fit = getFit(thisOne);
		// A NaN fit is passed to the listener as true, the same flag MainScript passes on
		// interruption.
		_gui.evolFinished(Double.isNaN(fit));		
		
	}
	
}
