package net.mirovik.xrd.mod.gui;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * Base for host windows used by the dialogs. The value -1 of NO_CHANGE is the menu status
 * AdjustDialog treats as "leave items unchanged".
 */
public abstract class CommonSybilla	{
	
	public SybillaDrawXRDJPanel			drawingArea = null;
	
	/** variables to be used a parameter informing against any state
	 * change - see the respective method **/
	public final static int NO_CHANGE = -1;

	public JFrame							frame = null;

	//This method is for tuning of the GUI state
	public abstract void setItemsEnabled(int iStatus);

	//Next methods are for framework dependent special update
	public void patternModified()	{		
		// No-op by default. A subclass overrides this to react after a dialog has changed pattern
		// scale or offset.
		return;
		}
	public void backgroundRemoved()	{		
		return;
		}
	public abstract ProbabilityDialog getProbabilityDialog();
	public abstract JFileChooser getXMLSaveDialog();

	
}
