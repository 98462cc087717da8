/*
 * Serializable reply that a remote Sybilla sends back over an object stream; its ID, fixed at
 * construction, decides which of the other fields mean anything. The sender builds it with one ID,
 * fills only the fields that answer carries through the setters, and the receiver switches on
 * getAnswerID before reading them. ConnectorManual, for example, reads both name maps plus
 * progress, pattern name, misfit and phase for BUSY_ID, only the two maps for FREE_ID, the task
 * array for TASKS_ID, and the pattern-name string as remote log text for LOG_ID.
 */
package net.mirovik.xrd.mod.net;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Logger;

import net.mirovik.xrd.mod.Task;

/**
 * Structure to hold all possible answers a remote Sybilla can make.
 * 
 * Clients should access proper fields, according to the answer ID.
 *
 */
public class Answer implements Serializable {
	/**
	 * Both ends must hold this same value, or reading the object fails with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 9152626612666675437L;

	/**
	 * Sender and receiver must agree on these numbers; ConnectorManual treats any ID outside its
	 * cases as an incompatible answer.
	 */
	public static final int INCOMPATIBLE_REQUEST_ID = 1,
							BUSY_ID = 2,
							FREE_ID = 3,
							TASK_ADDED_ID = 4,
							STOP_RECEIVED_ID = 5,
							TASKS_ID = 6,
							SYBILLA_ACCEPTED = 7,
							SYBILLA_REJECTED = 8,
							SHOOTING_DOWN_ID = 9,
							LOG_ID = 10;
							
	
	private static Logger _logger = Logger.getLogger( "net.mirovik.xrd.mod.net.Answer" );
	
	/**
	 * -1 matches none of the constants, but the constructor always overwrites it.
	 */
	private int _iAnswerID = -1;
	/**
	 * Raw maps; they stay null unless the sender sets them.
	 */
	private HashMap _hmDoneTaskNames = null;
	private HashMap _hmToBeDoneTaskNames = null;
	private Task[] _aTasks = null;
	private int _iProgress = -1;
	/**
	 * For LOG_ID this field carries the remote log text rather than a pattern name.
	 */
	private String _sCalculatedPatternName = "";
	private double _dCurrentMisfit = 0.0;
	private boolean _bPhaseQuick = true;
	
	/**
	 * Create new answer, specifying its ID.
	 * 
	 * @param iAnswerID
	 * ID of the answer. Possible values - defined self constants.
	 */
	public Answer ( int iAnswerID )
	{
		super();
		_iAnswerID = iAnswerID;
	}
	
	public int getAnswerID ()
	{
		return _iAnswerID;
	}
	
	public void setDoneTaskNames ( HashMap hmDoneTaskNames )
	{
		_hmDoneTaskNames = hmDoneTaskNames;
	}
	
	public HashMap getDoneTaskNames ()
	{
		return _hmDoneTaskNames;
	}
	
	public void setToBeDoneTaskNames ( HashMap hmToBeDoneTaskNames )
	{
		_hmToBeDoneTaskNames = hmToBeDoneTaskNames;
	}
	
	public HashMap getToBeDoneTaskNames ()
	{
		return _hmToBeDoneTaskNames;
	}
	
	public void setTasks ( Task[] aTasks )
	{
		_aTasks = aTasks;
	}
	
	public Task[] getTasks ()
	{
		return _aTasks;
	}
	
	public void setProgress ( int iProgress )
	{
		_iProgress = iProgress;
	}
	
	public int getProgress ()
	{
		return _iProgress;
	}
	
	public void setCalculatedPatternName ( String sCalculatedPatternName )
	{
		_sCalculatedPatternName = sCalculatedPatternName;
	}
	
	public String getCalculatedPatternName ()
	{
		return _sCalculatedPatternName;
	}
	
	public void setCurrentMisfit ( double dCurrentMisfit )
	{
		_dCurrentMisfit = dCurrentMisfit;
	}
	
	public double getCurrentMisfit ()
	{
		return _dCurrentMisfit;
	}
	
	public void setPhaseQuick ( boolean bPhaseQuick )
	{
		_bPhaseQuick = bPhaseQuick;
	}
	
	public boolean isPhaseQuick ()
	{
		return _bPhaseQuick;
	}
}
