package net.mirovik.xrd.mod.net;

import java.io.Serializable;
import java.util.List;
import java.util.logging.Logger;

import net.mirovik.xrd.mod.Task;

/**
 * A structure to keep the requests to remote Sybilla consistent and easy to
 * design.
 * 
 * Any possible request is named, e.g. to add a new task in sequence you create
 * a Request with ID 'ADD_TASK_ID' and set task to the new object to import.
 * 
 *
 */
public class Request implements Serializable {
	private static final long serialVersionUID = 5364891562629224747L;

	public static final int HELLO_ID = 1,
							ADD_TASK_ID = 2,
							START_ID = 3,
							STOP_ID = 4,
							DOWNLOAD_ID = 5,
							DELETE_ID = 6,
							UPDATE_SYBILLA_ID = 7,
							SHOOT_DOWN_ID = 8,
							GRAB_LOG_ID = 9;
	
	
	private static Logger _logger = Logger.getLogger( "net.mirovik.xrd.mod.net.Request" );
	
	private int _iRequestID = -1;
	private Task _task = null;
	private List _lTaskIds = null;
	private byte[] _aSybilla = null;
	
	/**
	 * Create new request, specifying its ID.
	 * 
	 * @param iRequestID
	 * ID of the request. Possible values - defined self constants.
	 */
	public Request ( int iRequestID )
	{
		super();
		_iRequestID = iRequestID;
	}
	
	public int getRequestID()
	{
		return _iRequestID;
	}
	
	public void setTask ( Task task )
	{
		_task = task;
	}
	
	public Task getTask ()
	{
		return _task;
	}
	
	public void setTaskIds ( List lTaskIds )
	{
		_lTaskIds = lTaskIds;
	}
	
	public List getTaskIds ()
	{
		return _lTaskIds;
	}
	
	public void setSybilla ( byte[] aSybilla )
	{
		_aSybilla = aSybilla;
	}
	
	public byte[] getSybilla ()
	{
		return _aSybilla;
	}
}
