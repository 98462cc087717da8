/*
 * One-shot client exchange: run writes a Request to an already open socket, reads back one Answer,
 * copies the fields that answer type carries into this object, then tells the listener through an
 * ActionEvent. The event command is BUSY, FREE or TASKS_ARRIVED when the listener is expected to
 * call the getters, and a readable message otherwise. Because the fields are filled before
 * actionPerformed is called, the listener can read them from inside its handler. The socket is
 * closed in a finally block, so each instance serves one exchange.
 */
package net.mirovik.xrd.mod.net;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.mirovik.xrd.mod.Task;

/*
 * Class connects to a remote Sybilla, transmits a Request object, receives an Answer object
 * and returns this information to whatever is listening.
 * 
 */
public class ConnectorManual implements Runnable {
	// strings passed to listener in ActionEvent
	public static final String TASKS_ARRIVED = "Tasks arrived!",
	BUSY = "busy", FREE = "free"; 
	
	/**
	 * Null after disconnectListener; every notification checks for null first, so events raised
	 * after that are dropped.
	 */
	private ActionListener _listener = null;
	private Socket _socket = null;
	private Request _request = null;
	
	/**
	 * These keep their initial values unless the answer type carries them and a listener was
	 * attached when it arrived.
	 */
	private Task[] _aTasks = null;
	private HashMap _hmTaskDoneNames = null;
	private HashMap _hmTaskToBeDoneNames = null;
	private int _iProgress = -1;
	private String _sCalculatedPatternName = "";
	private double _dCurrentMisfit = 0.0;
	private boolean _bPhaseQuick = true;
	
	private static Logger _logger = Logger.getLogger( "net.mirovik.xrd.mod.net.ConnectorManual" );
	
	/**
	 * Creates a connector for a single use only.
	 * 
	 * @param listener
	 * A listener receives information from the answer as ActionEvent commands.
	 * A listener can be disconnected at any time, it may involve data loss.
	 * 
	 * @param socket
	 * A socket already established, to transmit the Request object and receive
	 * an Answer object or an error code.
	 * 
	 * @param request
	 * A Request object to transmit.
	 */
	public ConnectorManual ( ActionListener listener, Socket socket, Request request )
	{
		super();
		
		_listener = listener;
		_socket = socket;
		_request = request;
	}
	
	/** Tell connector not to send information to the listener */
	public void disconnectListener ()
	{
		// Values already copied stay readable through the getters; only later notifications are
		// lost.
		_listener = null;
	}
	
	/** Run the thread */
	public void run ()
	{
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		// bAnswerError separates a failed read from a read that returned null.
		boolean bRequestError = false, bAnswerError = false;
		
		try
		{
			// sending Request first
			try
			{
				// The output stream is created and flushed before the input stream. The server
				// side builds its ObjectInputStream first, which blocks until it reads this
				// stream's header, and only then writes its own header. Creating the input stream
				// first here would leave both ends waiting on each other.
				oos = new ObjectOutputStream( _socket.getOutputStream() );
				oos.writeObject( _request );
				oos.flush();
			}
			catch ( IOException ioe )
			{
				_logger.logp ( Level.WARNING, "net.mirovik.xrd.mod.net.ConnectorManual", "run", "error when writing Request object", ioe );
				bRequestError = true;
			}
			
			if ( bRequestError == false )
			{
				Answer answer = null;
				
				// receiving an Answer,
				try
				{
					ois = new ObjectInputStream( _socket.getInputStream() );
					// A stream holding some other object type ends in the ClassCastException
					// handler below.
					answer = (net.mirovik.xrd.mod.net.Answer)ois.readObject();
				}
				// Answer can be incompatible
				catch ( ClassNotFoundException cnfe )
				{
					_logger.logp ( Level.WARNING, "net.mirovik.xrd.mod.net.ConnectorManual", "run", "error in reading Answer object", cnfe );
					answer = null;
					// we stop here. Nothing ideal, but slightly less worse
					if ( _listener != null )
						_listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_FIRST, "Answer is incompatible\nthere is probably an old version of Sybilla on the server" ) );
					bAnswerError = true;
				}
				catch ( ClassCastException cce )
				{
					_logger.logp ( Level.WARNING, "net.mirovik.xrd.mod.net.ConnectorManual", "run", "error in reading Answer object", cce );
					answer = null;
					// we stop here. Nothing ideal, but slightly less worse
					if ( _listener != null )
						_listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_FIRST, "Answer is incompatible\nthere is probably an old version of Sybilla on the server" ) );
					bAnswerError = true;
				}
				// serialized class on the other side does not match the local one
				catch ( InvalidClassException ice )
				{
					_logger.logp ( Level.WARNING, "net.mirovik.xrd.mod.net.ConnectorManual", "run", "error in reading Answer object", ice );
					answer = null;
					// we stop here. Nothing ideal, but slightly less worse
					if ( _listener != null )
						_listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_FIRST, "Answer is incompatible\nthere is probably an old version of Sybilla on the server" ) );
					bAnswerError = true;
				}
				catch ( IOException ioe )
				{
					_logger.logp ( Level.WARNING, "net.mirovik.xrd.mod.net.ConnectorManual", "run", "error in reading Answer object", ioe );
					answer = null;
					if ( _listener != null )
						_listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_FIRST, "Error while reading answer:\n" + ioe.getMessage() ) );
					bAnswerError = true;
				}
				// extremely large tasks can cause OutOfMemoryError
				catch ( OutOfMemoryError oome )
				{
					answer = null;
					_logger.logp ( Level.WARNING, "net.mirovik.xrd.mod.net.ConnectorManual", "run", "out of memory", oome );
					if ( _listener != null )
						_listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_FIRST, "You ran out of memory, try downloading a single task" ) );
					bAnswerError = true;
				}
				
				// A null answer with no error flag means readObject returned null.
				if ( answer != null )
					switch ( answer.getAnswerID() )
					{
					// All six values are copied before the event fires, so the listener's BUSY
					// handler can read them through the getters.
					case Answer.BUSY_ID :
						if ( _listener != null )
						{
							_hmTaskDoneNames = answer.getDoneTaskNames();
							_hmTaskToBeDoneNames = answer.getToBeDoneTaskNames();
							_iProgress = answer.getProgress();
							_sCalculatedPatternName = answer.getCalculatedPatternName();
							_dCurrentMisfit = answer.getCurrentMisfit();
							_bPhaseQuick = answer.isPhaseQuick();
							_listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_FIRST, BUSY ) );
						}
						break;
						
					// Only the two maps are copied; progress, pattern name, misfit and phase keep
					// their initial values of -1, "", 0.0 and true.
					case Answer.FREE_ID :
						if ( _listener != null )
						{
							_hmTaskDoneNames = answer.getDoneTaskNames();
							_hmTaskToBeDoneNames = answer.getToBeDoneTaskNames();
							_listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_FIRST, FREE ) );
						}
						break;
						
					case Answer.TASK_ADDED_ID :
						if ( _listener != null )
							_listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_FIRST, "Remote Sybilla accepted the task" ) );
						break;
						
					case Answer.STOP_RECEIVED_ID :
						if ( _listener != null )
							_listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_FIRST, "Remote Sybilla received your request to stop" ) );
						break;
						
					// The array is stored even when it is null or empty. Only a non-empty array
					// produces TASKS_ARRIVED, so a listener reacting to that command finds at
					// least one task in getTasks.
					case Answer.TASKS_ID :
						if ( _listener != null )
						{
							_aTasks = answer.getTasks();
							if (( _aTasks == null ) || ( _aTasks.length <= 0 ))
								_listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_FIRST, "No tasks available" ) );
							else
								_listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_FIRST, TASKS_ARRIVED ) );
						}
						break;
						
					case Answer.SYBILLA_ACCEPTED :
						if ( _listener != null )
							_listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_FIRST, "Remote Sybilla accepted the new sybilla.jar\nnow you can safely shoot it down" ) );
						break;
						
					case Answer.SYBILLA_REJECTED :
						if ( _listener != null )
							_listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_FIRST, "Remote Sybilla rejected the new sybilla.jar\nplease try again" ) );
						break;
						
					case Answer.SHOOTING_DOWN_ID :
						if ( _listener != null )
							_listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_FIRST, "Remote Sybilla will exit within 5 seconds" ) );
						break;
						
					// The remote text travels in the pattern-name field and is written to this
					// class's logger at INFO level, not stored in _sCalculatedPatternName.
					case Answer.LOG_ID :
						if ( _listener != null )
						{
							_logger.logp ( Level.INFO, "net.mirovik.xrd.mod.net.ConnectorManual", "run", "remote log:\n" + answer.getCalculatedPatternName() );
							_listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_FIRST, "Supposed remote log has been appended to a local log." ) );
						}
						break;
						
					// The server's incompatible-request reply is handled exactly like an unknown
					// ID.
					case Answer.INCOMPATIBLE_REQUEST_ID :
					default :
						_logger.logp ( Level.WARNING, "net.mirovik.xrd.mod.net.ConnectorManual", "run", "received answer of unknown id: " + answer.getAnswerID() );
						if ( _listener != null )
							_listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_FIRST, "Answer is incompatible\nthere is probably an old version of Sybilla on the server" ) );
						break;
				}
				else
					if ( bAnswerError == false )
						_logger.logp ( Level.INFO, "net.mirovik.xrd.mod.net.ConnectorManual", "run", "got neither answer nor error, timed-out?" );
			}
		}
		finally
		{
			// communication is over, streams are never used again
			try
			{
				// Runs on every path, including request or answer errors, so the socket never
				// stays open after run returns.
				_socket.close();
			}
			catch ( IOException ioe )
			{
				_logger.logp ( Level.WARNING, "net.mirovik.xrd.mod.net.ConnectorManual", "run", "error when trying to close socket", ioe );
			}
		}
	}
	
	/**
	 * Set only by a TASKS_ID answer that arrived while a listener was attached; otherwise null.
	 */
	public Task[] getTasks ()
	{
		return _aTasks;
	}
	
	/**
	 * Set only by BUSY or FREE answers; otherwise null.
	 */
	public HashMap getTaskDoneNames ()
	{
		return _hmTaskDoneNames;
	}
	
	public HashMap getTaskToBeDoneNames ()
	{
		return _hmTaskToBeDoneNames;
	}
	
	/**
	 * Stays -1 unless a BUSY answer arrived while a listener was attached.
	 */
	public int getProgress ()
	{
		return _iProgress;
	}
	
	public String getCalculatedPatternName ()
	{
		return _sCalculatedPatternName;
	}
	
	public double getCurrentMisfit ()
	{
		return _dCurrentMisfit;
	}
	
	public boolean isPhaseQuick ()
	{
		return _bPhaseQuick;
	}
}
