package net.mirovik.xrd.mod.net;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import net.mirovik.xrd.mod.SybillaProducer;

/*
 * Class listens on a port for incoming connections and generates
 * RequestHandlerThreads to handle them.
 *
 */
public class ConnectorAuto implements Runnable {
	public static final int SERVER_PORT = 8222;
	private static final int ERROR_LIMIT = 15; // how many errors can be tolerated during the operation
	// A request holds only this program's classes and the java.lang, java.util, number-format and
	// colour classes they use, as themselves or in arrays; any other class is refused.
	private static final Pattern REQUEST_CLASS = Pattern.compile( "\\[+[ZBCSIJFD]|(\\[+L)?(net\\.mirovik\\..*|java\\.(lang|util|text|math)\\.[^.]+|java\\.awt\\.Color);?" );
	
	private ServerSocket _serverSocket = null;
	private int _iErrorCount = 0;
	private SybillaProducer _producer = null;
	
	private static Logger _logger = Logger.getLogger( "net.mirovik.xrd.mod.net.ConnectorAuto" );
	
	/**
	 * Create socket for the remote control
	 * 
	 * @param producer - producer of all the Sybillas locally
	 * 
	 * @throws IOException - in case of an error when creating socket
	 */
	public ConnectorAuto ( SybillaProducer producer ) throws IOException
	{
		super();
		_serverSocket = new ServerSocket( SERVER_PORT );
		_producer = producer;
	}
	
	/** Accept connections and hand them over to handler threads */
	public void run()
	{
		Socket acceptedSocket = null;
		Thread thread = null;
		
		try
		{
			do
			{
				try
				{
					acceptedSocket = _serverSocket.accept();
				}
				catch ( IOException ioe )
				{
					_logger.logp ( Level.WARNING, "net.mirovik.xrd.mod.net.ConnectorAuto", "run", "error in serverSocket.accept()", ioe );
					_iErrorCount++;
					continue;
				}
				
				// streams are built in the new thread, so the accept loop does not wait for the client
				final Socket socket = acceptedSocket;
				thread = new Thread( new Runnable() {
					public void run()
					{
						ObjectInputStream in = null;
						ObjectOutputStream out = null;
						try
						{
							in = new ObjectInputStream( socket.getInputStream() ) {
								protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException
								{
									if ( !REQUEST_CLASS.matcher( desc.getName() ).matches() )
										throw new InvalidClassException( desc.getName(), "Unexpected class in request" );
									return super.resolveClass( desc );
								}
							};
							out = new ObjectOutputStream( socket.getOutputStream() );
						}
						catch ( IOException ioe )
						{
							_logger.logp ( Level.WARNING, "net.mirovik.xrd.mod.net.ConnectorAuto", "run", "error in building streams around the new socket", ioe );
							try { socket.close(); } catch ( IOException ioe2 ) { }
							_iErrorCount++;
							return;
						}
						
						// everything went well, the request handler takes over
						new RequestHandlerThread( socket, in, out, _producer ).run();
					}
				} );
				thread.start();
				
				// wait for the next connection
			}
			while ( _iErrorCount < ERROR_LIMIT );
		}
		finally
		{
			try
			{
				_serverSocket.close();
			}
			catch ( IOException ioe )
			{
				_logger.logp ( Level.INFO, "net.mirovik.xrd.mod.net.ConnectorAuto", "run", "error in closing server socket", ioe );
			}
		}
		
		_logger.logp ( Level.FINE, "net.mirovik.xrd.mod.net.ConnectorAuto", "run", "Connector ends its short live" );
	}
	
}
