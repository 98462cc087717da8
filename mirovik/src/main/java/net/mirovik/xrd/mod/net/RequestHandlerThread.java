/*
 * Serves one client connection. It reads a single serialized Request from the given object stream
 * and dispatches on its id to the shared SybillaProducer, then writes back an Answer and closes
 * the socket. The constructor only stores the socket and the two streams, so the caller must open
 * them before run. Besides controlling the calculation, a request can replace sybilla.jar on disk,
 * collect the server log files, or end the whole JVM.
 */
package net.mirovik.xrd.mod.net;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.mirovik.xrd.mod.SybillaProducer;

public class RequestHandlerThread implements Runnable {
	/**
	 * Closed by run when it finishes; the two object streams are used here but never closed.
	 */
	private Socket _socket = null;
	private ObjectInputStream _ois = null;
	private ObjectOutputStream _oos = null;
	private SybillaProducer _producer = null;
	private static Logger _logger = Logger.getLogger("net.mirovik.xrd.mod.net.RequestHandlerThread");
	
	public RequestHandlerThread(Socket socket, ObjectInputStream ois, ObjectOutputStream oos, SybillaProducer producer) {
		_ois = ois;
		_oos = oos;
		_socket = socket;
		_producer = producer;
	}
	
	public void run() {
		try {
		    Request request = null;
			try {
			    // Deserialization and cast failures get an INCOMPATIBLE_REQUEST_ID answer. Any
			    // other IOException sends nothing and leaves request null, so the switch is
			    // skipped.
			    request = (Request) _ois.readObject();
			} catch (ClassNotFoundException cnfe) {
			    _logger.logp(Level.WARNING, "net.mirovik.xrd.mod.net.RequestHandlerThread", "run",
					     "error in reading Request object", cnfe);
			    request = null;
			    sendAnswer(new Answer(Answer.INCOMPATIBLE_REQUEST_ID));
			} catch (ClassCastException cce) {
			    _logger.logp(Level.WARNING, "net.mirovik.xrd.mod.net.RequestHandlerThread", "run",
					     "error in reading Request object", cce);
			    request = null;
			    sendAnswer(new Answer(Answer.INCOMPATIBLE_REQUEST_ID));
			} catch (InvalidClassException ice) {
			    _logger.logp(Level.WARNING, "net.mirovik.xrd.mod.net.RequestHandlerThread", "run",
					     "error in reading Request object", ice);	
			    request = null;
			    sendAnswer(new Answer(Answer.INCOMPATIBLE_REQUEST_ID));
			} catch (IOException ioe) { //can be SocketTimeoutException
			    _logger.logp(Level.WARNING, "net.mirovik.xrd.mod.net.RequestHandlerThread", "run",
					 "error in reading Request object", ioe);
			    request = null;
			}
				
			if (request != null) {
			    switch (request.getRequestID()) {
			    case Request.HELLO_ID: {
				Answer answer = null;
				// Status answer: BUSY also reports progress, pattern name, misfit and the
				// quick-phase flag, while FREE carries only the two task-name lists set below. The
				// START and DELETE cases build the same answer after changing the producer.
				if (_producer.isCalculating()){
				    answer = new Answer(Answer.BUSY_ID);
				    answer.setProgress(_producer.getProgress());
				    answer.setCalculatedPatternName(_producer.getCalculatedPatternName());
				    answer.setCurrentMisfit(_producer.getCurrentMisfit());
				    answer.setPhaseQuick(_producer.isPhaseQuick());
				} else {
				    answer = new Answer(Answer.FREE_ID);	
				}
				answer.setDoneTaskNames(_producer.getDoneTaskNames());
				answer.setToBeDoneTaskNames(_producer.getToBeDoneTaskNames());
				sendAnswer(answer);
				
				break;
			    } case Request.ADD_TASK_ID: {
				_producer.addTask(request.getTask());
				sendAnswer(new Answer(Answer.TASK_ADDED_ID));
					
				break;
			    } case Request.START_ID: {
				// Status is sampled after the start call, so the answer reflects the producer's
				// state once startCalculation has returned.
				_producer.startCalculation();
				Answer answer = null;
				if (_producer.isCalculating()){
				    answer = new Answer(Answer.BUSY_ID);
				    answer.setProgress(_producer.getProgress());
				    answer.setCalculatedPatternName(_producer.getCalculatedPatternName());
				    answer.setCurrentMisfit(_producer.getCurrentMisfit());
				    answer.setPhaseQuick(_producer.isPhaseQuick());
				} else {
				    answer = new Answer(Answer.FREE_ID);	
				}
				answer.setDoneTaskNames(_producer.getDoneTaskNames());
				answer.setToBeDoneTaskNames(_producer.getToBeDoneTaskNames());
				sendAnswer(answer);
				
				break;
			    } case Request.STOP_ID: {
				_producer.stopCalculation();
				sendAnswer(new Answer(Answer.STOP_RECEIVED_ID));
				
				break;
			    } case Request.DOWNLOAD_ID: {
				Answer answer = new Answer(Answer.TASKS_ID);
				answer.setTasks(_producer.getTasks(request.getTaskIds()));
				sendAnswer(answer);
				
				break;
			    } case Request.DELETE_ID: {
				_producer.deleteTasks(request.getTaskIds());
				Answer answer = null;
				if (_producer.isCalculating()){
				    answer = new Answer(Answer.BUSY_ID);
				    answer.setProgress(_producer.getProgress());
				    answer.setCalculatedPatternName(_producer.getCalculatedPatternName());
				    answer.setCurrentMisfit(_producer.getCurrentMisfit());
				    answer.setPhaseQuick(_producer.isPhaseQuick());
				} else {
				    answer = new Answer(Answer.FREE_ID);	
				}
				answer.setDoneTaskNames(_producer.getDoneTaskNames());
				answer.setToBeDoneTaskNames(_producer.getToBeDoneTaskNames());
				sendAnswer(answer);
				
				break;
			    } case Request.UPDATE_SYBILLA_ID: {
				// The answer carries only accepted or rejected; the reason for a rejection is
				// written only to the log.
				boolean bSuccess = saveSybilla(request);
				sendAnswer(new Answer(bSuccess ? Answer.SYBILLA_ACCEPTED 
					                            : Answer.SYBILLA_REJECTED));
				
				break;
			    } case Request.SHOOT_DOWN_ID: {
			        // The answer is flushed first and the thread then waits 5 seconds before
			        // System.exit ends the JVM. An interrupt cuts the wait short. Because exit
			        // never returns, neither the break nor the finally block below runs.
			        sendAnswer(new Answer(Answer.SHOOTING_DOWN_ID));
			        
			        try {
			            Thread.sleep(5000);
			        } catch (InterruptedException ie) {};
			        System.exit(0);
			        
			        break;
			    } case Request.GRAB_LOG_ID: {
			        Answer answer = new Answer(Answer.LOG_ID);
			        // The log text travels in the calculated-pattern-name field of a LOG_ID
			        // answer.
			        answer.setCalculatedPatternName(getLog());
			        sendAnswer(answer);
			        
			        break;
			    } default: {
				_logger.logp(Level.WARNING, "net.mirovik.xrd.mod.net.RequestHandlerThread", "run",
					     "received request of unknown id: " + request.getRequestID());
				sendAnswer(new Answer(Answer.INCOMPATIBLE_REQUEST_ID));	
			    }
			    }	
			} 			
		} finally {
			// Runs on every path except a shutdown, including after an unexpected RuntimeException
			// from the producer.
			try {
				_socket.close();
			} catch (IOException ioe) {
				_logger.logp(Level.WARNING, "net.mirovik.xrd.mod.net.RequestHandlerThread", "run",
					     "error when trying to close socket", ioe);
			}
		}
	}
	
	/**
	 * Write failures are logged and swallowed, so run still goes on to close the socket. Flushing
	 * pushes the buffered object onto the socket immediately.
	 */
	private void sendAnswer(Answer answer) {
		try {
			_oos.writeObject(answer);
			_oos.flush();
		} catch (IOException ioe) {
			_logger.logp(Level.WARNING, "net.mirovik.xrd.mod.net.RequestHandlerThread", "sendAnswer",
				     "error when writing Answer object", ioe);
		}			
		
	}
	
	/**
	 * Writes the uploaded bytes to sybilla.jar~ in the working directory and checks that the file
	 * opens as a jar containing the SybillaGuiLess class. Only then does it rename the file to
	 * sybilla.jar. Each failure logs a warning and returns false before the rename, so the
	 * existing sybilla.jar is left unchanged.
	 */
	private boolean saveSybilla(Request request){
	    File tempFile = new File("sybilla.jar~");
	    
	    byte[] aBuffer = new byte[200000];
	    
	    ByteArrayInputStream bais = new ByteArrayInputStream(request.getSybilla());
	    try {
	        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));
	        try {
	            int iCount = 0;
	            // read returns -1 once the array is used up. An empty upload therefore writes an
	            // empty file, which JarFile cannot open, so the second catch returns false.
	            while ((iCount = bais.read(aBuffer, 0, aBuffer.length)) > -1) {
	                bos.write(aBuffer, 0, iCount);
	            }
	        } finally {
	            // Closing in finally releases the file handle even when a write fails, before the
	            // exception reaches the catch.
	            bos.close();
	        }
	    } catch (IOException ioe) {
	        _logger.logp(Level.WARNING, "net.mirovik.xrd.mod.net.RequestHandlerThread", "saveSybilla",
		     	     	"error in writing " + tempFile.getName(), ioe);
	        return false;
	    }
	    
	    try {
	        // Opening the file as a JarFile also checks its zip structure; an IOException here is
	        // logged as a closing error.
	        JarFile tempSybilla = new JarFile(tempFile);
	        try {
		        JarEntry mainClassEntry = tempSybilla.getJarEntry("net/mirovik/xrd/mod/SybillaGuiLess.class");
		        if (mainClassEntry == null) {
		            _logger.logp(Level.WARNING, "net.mirovik.xrd.mod.net.RequestHandlerThread", "saveSybilla",
		     	    	"uploaded jar seems corrupted: it does not contain SybillaGuiLess class");
		            return false;
		        }
	        } finally {
	            // The jar is closed before the rename, and also on the early false return.
	            tempSybilla.close();
	        }
	    } catch (IOException ioe) {
	        _logger.logp(Level.WARNING, "net.mirovik.xrd.mod.net.RequestHandlerThread", "saveSybilla",
		    	    	"error in closing " + tempFile.getName(), ioe);
	     	return false;
	    }
	    // File.renameTo behaves differently across platforms; where it will not replace an
	    // existing file, it returns false and the old jar stays.
	    boolean bRenamed = tempFile.renameTo(new File("sybilla.jar"));
	    if (!bRenamed) {
	        _logger.logp(Level.WARNING, "net.mirovik.xrd.mod.net.RequestHandlerThread", "saveSybilla",
	    	    	"wasn't able to rename " + tempFile.getName());
	    	return false;
	    }
	    
	    return true;
	}

	/**
	 * Builds one text: errorServer.log if it exists, then each matching sybillaServer.log file in
	 * the working directory, line by line. On an IOException it appends the message and returns
	 * whatever was gathered up to that point.
	 */
	private String getLog() {
	        StringBuffer sbData = new StringBuffer(10000);
	        //errorServer.log - read in full
	        
	        FileReader fr = null;
	        try {
	            File errorServer = new File("errorServer.log");
	            // A missing errorServer.log is skipped, with no header.
	            if (errorServer.exists()){
	                fr = new FileReader(errorServer);
	                
	                sbData.append("Content of errorServer.log:\n");
	                BufferedReader br = new BufferedReader(fr);
		            String sLine = null;
		            while ((sLine = br.readLine()) != null){
		                sbData.append(sLine).append('\n');
		            }
	                fr.close();
	            }
	        
	            File currentDir = new File(".");
	            File[] aLogs = currentDir.listFiles(new FileFilter() {
	                public boolean accept(File pathname) {
	                    // For example, "sybillaServer.log.0" is accepted and
	                    // "sybillaServer.log.0.lck" is rejected.
	                    if ((pathname.getName().startsWith("sybillaServer.log")) &&
	                        (!pathname.getName().endsWith("lck")))
	                        return true;
	                    else return false;
	                }
	              }
	            );
	            
	            // listFiles returns null when "." cannot be listed.
	            if (aLogs != null) {
		            sbData.append("Dumping identified files:\n");
		            
		            for (int i=0;i<aLogs.length;i++){
		                if (!aLogs[i].isDirectory()){
		                    // fr is reassigned for each file, so the catch below closes the reader
		                    // of the file that failed.
		                    fr = new FileReader(aLogs[i]);
		                    sbData.append("Content of ").append(aLogs[i].getPath()).append('\n');
		                    BufferedReader br = new BufferedReader(fr);
			            	String sLine = null;
			            	while ((sLine = br.readLine()) != null){
			            	    sbData.append(sLine).append('\n');
			            	}
		                    fr.close();
		                }
		            }
	            } else {
	                sbData.append("Listed directory is null\n");
	            }
	        } catch (IOException ioe){
	            sbData.append("Following error occured while reading files:\n")
	                  .append(ioe.getMessage()).append('\n');
	            // Only the reader left open by the failure needs closing; readers that finished
	            // were already closed.
	            if (fr != null){
	                try {
	                    fr.close();
	                } catch (IOException ioe1) {};
	            }
	        }
	        
	        return sbData.toString();
	}
}
