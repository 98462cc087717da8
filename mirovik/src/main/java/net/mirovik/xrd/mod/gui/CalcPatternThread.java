/*
 * Runnable that calls the pattern's calcIntensities and then reports FINISHED to the listener,
 * with itself as event source so getPattern yields the result; the callback runs on the executing
 * thread.
 */
package net.mirovik.xrd.mod.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.mirovik.xrd.mod.Pattern;

public class CalcPatternThread	implements Runnable	{
	public final static String FINISHED = "finished";

	private Pattern						_pattern = null;
	private ActionListener				_listener = null;
	
	public CalcPatternThread(Pattern pattern, ActionListener listener)	{
		
		_pattern = pattern;
		_listener = listener;
		
		return;
		
	}
	
	public void run()	{
		
		_pattern.calcIntensities();
		_listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, FINISHED));
		return;
		
	}
	
	public Pattern getPattern()	{
		
		return _pattern;
		
	}
	
}
