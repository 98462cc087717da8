/*
 * Runs queued modeling tasks one at a time with no user interface, answering a network connector
 * through the SybillaProducer methods. addTask appends to the pending list, and startCalculation
 * pops its first task into _processedTask and starts a MainScript or SingleStepScript for it.
 * ModEvol events arrive through actionPerformed to update the progress values and handle stop
 * requests, while evolFinished files the task with its patterns and starts the next one. The
 * pending and done lists are locked on themselves when read or changed. Each change of the lists
 * is written to a file that the constructor reads back, so tasks survive a restart.
 */
package net.mirovik.xrd.mod;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.mirovik.analysis.evolution.Chromosome;
import net.mirovik.xrd.mod.net.ConnectorAuto;
import net.mirovik.xrd.mod.script.MainScript;
import net.mirovik.xrd.mod.script.Script;
import net.mirovik.xrd.mod.script.SingleStepScript;

/**
 * Main class of the XRD pattern modeler SYBILLA running without a graphical user interface.
 * It receives tasks through a network connector, runs the modeling threads, tracks their progress
 * and keeps the results.
 */
public class SybillaGuiLess implements EvolutionListener, SybillaProducer
{
    /**
     * Best chromosome of the running task; it is reset to null in startEvolution, so the first
     * update of a new task always counts as a new best fit.
     */
    private Chromosome  _bestOne            = null;
    
    /**
     * Relative name, so the file lives in the working directory; it holds two objects, the pending
     * list and then the done list, and they are read back in that order.
     */
    private static final String SERIALIZED_RESULTS_FILE_NAME = "resultsAuto.ser";
    
    /** The main program (thread) status. */
    private int _iProgramState = 0;
    
    /** The program is in ready state. */
    private static final int    PROGRAM_READY      = 0;
    /** The program is running evolution. */
    private static final int    EVOLUTION_STARTED  = 5;   
    
    /**
     * Volatile so that a request made through stopCalculation is seen by updateShow; the flag is
     * consumed and cleared by the first updateShow that sees it.
     */
    private volatile boolean       _bStopEvolution = false;
    /**
     * Progress values reported through the producer interface; evolFinished resets all four after
     * each task.
     */
    private int                    _iProgress = 0;
    private String                 _sCalculatedPatternName = "";
    private double                 _dCurrentMisfit = 0.;
    private boolean                _bPhaseQuick = false;
    
    /**
     * Finished tasks, including those that ended with an error message; guarded by locking on the
     * list itself.
     */
    private LinkedList             _llTasksDone = new LinkedList();
    /** Contains tasks that still need to be done. */
    private LinkedList             _llTasksToBeDone = new LinkedList();
    /**
     * Patterns collected through addResult for the running task; evolFinished copies them into the
     * task and then clears the list.
     */
    private ArrayList              _alCalcPatterns = new ArrayList();
    /**
     * Task being run; it is in neither list while running, and it is null between tasks and after
     * a stop request.
     */
    private Task                   _processedTask = null;
    
    private static Logger _logger = Logger.getLogger("net.mirovik.xrd.mod.SybillaGuiLess");

    /**
     * Keeps a reference to the single instance created by main.
     */
    static private SybillaGuiLess sybilla;
    

	/**
	 * SybillaGuiLess constructor.
	 * It starts the network connector and loads the saved tasks.
	 * The tasks are loaded first, so that no request sees the lists before they are loaded.
	 */
	public SybillaGuiLess()
	{
        _iProgramState = PROGRAM_READY;
        // deserializePatterns replaces both list objects, so it runs before the connector starts;
        // a lock taken earlier would be on a discarded list.
        deserializePatterns();
        
        try
        {
            // The ConnectorAuto constructor can throw IOException, which the catch below treats as
            // fatal.
            new Thread(new ConnectorAuto(this)).start();
        }
        catch (IOException ioe)
        {
            _logger.logp(Level.INFO,"net.mirovik.xrd.mod.SybillaGuiLess","constructor", "Error when establishing server socket, SybillaGuiLess quit", ioe);
            System.exit(1);
        }
	}

	/**
	 * SybillaGuiLess main method.
	 * @param argv Command line arguments (not used).
	 */
	public static void main(String[] argv)
	{
        // main returns at once; the connector thread started by the constructor keeps the program
        // running.
        sybilla = new SybillaGuiLess();
	}
	
	/**
	 * Starts a thread with the Evolution process.
	 */
	private void startEvolution()
	{                
        _bestOne = null;
	    Script script = null;
        
        _processedTask = null;
        // The first pending task is taken under the list's lock because addTask and deleteTasks
        // change the same list.
        synchronized(_llTasksToBeDone)
        {
            if (_llTasksToBeDone.size() > 0)
            {
                _processedTask = (Task) _llTasksToBeDone.removeFirst();
            }
        }
        // With no pending task the method returns without touching _iProgramState; evolFinished
        // calls it only when the list is not empty.
        if (_processedTask == null)
        {
            return;
        }

        // MAIN_SCRIPT runs MainScript with the task's script parameters, and SINGLE_STEP_SCRIPT
        // runs SingleStepScript. Both get the task's R2 and quick R2 limits.
        switch(_processedTask.getScriptType())
        {
        case Script.MAIN_SCRIPT :
            script = new MainScript(this, _processedTask, _processedTask.getScriptParams());
			script.setTreshold(_processedTask.getR2Limit(), _processedTask.getQuickR2Limit());
        	break;
        case Script.SINGLE_STEP_SCRIPT :
            script = new SingleStepScript(this, _processedTask);
			script.setTreshold(_processedTask.getR2Limit(), _processedTask.getQuickR2Limit());
        	break;
        default :
        	assert false;
        }
                
        script.start();

        // From here isCalculating returns true and startCalculation refuses to start another run.
        _iProgramState = EVOLUTION_STARTED;
	}

	/**
	 * Event handler. 
	 * A method handler determined by the ActionListener interface; it processes the actions posted by the
	 * processing threads. 
	 * @param e The action that occurred.
	 */
	public void actionPerformed(ActionEvent e)
	{
	    if(e.getSource() instanceof ModEvol)
	    {
	        updateShow(e);
	    }
	    else
	    	System.out.println("Caught unknown exception: " + e.toString());
	}
	
			
	private void updateShow(ActionEvent event)
	{
	    ModEvol evol = (ModEvol) event.getSource();
	        
	    // Both failure commands only record the message on the task. The script then wakes with
	    // a NaN fit and finishes the task once through evolFinished, which starts the next pending
	    // task because the task has a message.
	    if (event.getActionCommand().equals("bad population"))
	    {
	    	_processedTask.setErrorMessage("Could not find initial solution, restart evolution or try using less strict limits.");
		return;
	    }
	    else if (event.getActionCommand().equals("Evolution cannot recreate failed chromosome"))
	    {
        	_processedTask.setErrorMessage("Too many failed chromosomes, restart evolution or try using less strict limits.");
		return;
	    }

	    Chromosome bestOne = evol.getBestChromosome();
	    // Misfit as a percentage of the evolution's maximum error, e.g. a fit of 2.5 with a
	    // maximum error of 10 gives 25.
	    _dCurrentMisfit = bestOne.getFit()/evol.getMaxError()*100.;
	    _iProgress = evol.getProgress();

	    // Logs only when the best chromosome changes, as judged by equals.
	    if (_bestOne == null || !_bestOne.equals(bestOne))
	    {
	    	_bestOne = bestOne;
		_logger.logp(Level.FINEST,"net.mirovik.xrd.mod.SybillaGuiLess","updateShow","new better fit: "+_dCurrentMisfit+" at progress: "+evol.getProgress());
	    }

	    // On a stop request the task goes back to the front of the pending list so a later start
	    // resumes it; _processedTask is cleared so evolFinished does not add it to the done list.
	    if (_bStopEvolution)
	    {
	        _bStopEvolution = false;
	        synchronized(_llTasksToBeDone)
        	{
            	    if (_processedTask == null)
                    {
    		        _logger.logp(Level.SEVERE,"net.mirovik.xrd.mod.SybillaGuiLess","updateShow","User requested to stop calculation but _processedTask is null!!!");
            	    }
                    else
            	        _llTasksToBeDone.addFirst(_processedTask);
        	}
		_processedTask = null;
        	evol.okThatsEnough();
	    }
	}
	
	public void setDescription(String sDescription)
	{
	    _sCalculatedPatternName = sDescription;
	}
	
	public void addResult(Pattern pattern)
	{
	    _alCalcPatterns.add(pattern);
	}
   
	public void setPhaseQuick(boolean bPhaseQuick)
	{
	    _bPhaseQuick = bPhaseQuick;
	}
   
	/**
	 * True from startEvolution until evolFinished finds no pending task or is told to stop.
	 */
	public boolean isCalculating()
	{
	    if (_iProgramState == EVOLUTION_STARTED)
		return true;
	    else
		return false;
	}

	public int getProgress()
	{
	    return _iProgress;
	}

	public boolean isPhaseQuick()
	{
	    return _bPhaseQuick;
	}
   
	public String getCalculatedPatternName()
	{
	    return _sCalculatedPatternName;
	}
	
	public double getCurrentMisfit()
	{
	    return _dCurrentMisfit;
	}

	/**
	 * Keys are task hash codes, which clients pass back as ids to getTasks and deleteTasks;
	 * LinkedHashMap keeps list order, and tasks with equal hash codes share one entry.
	 */
	public HashMap getDoneTaskNames()
	{
	    HashMap hmNames = new LinkedHashMap();
	    Object task;

	    synchronized(_llTasksDone)
	    {
	    for (int i = 0; i < _llTasksDone.size(); i++)
	    {
	        task = _llTasksDone.get(i);
        
	        hmNames.put(new Integer(task.hashCode()), task.toString());
	    }
	    }
        return hmNames;
	}
	
	public HashMap getToBeDoneTaskNames()
	{
	    HashMap hmNames = new LinkedHashMap();
	    Object task;
	    
	    // The running task is listed first because it is no longer in the pending list.
	    if (_iProgramState == EVOLUTION_STARTED && _processedTask != null)
	    {
	    	hmNames.put(new Integer(_processedTask.hashCode()), _processedTask.toString());
	    }
        
	    synchronized(_llTasksToBeDone)
	    {
            for (int i = 0; i < _llTasksToBeDone.size(); i++)
        	{
        	    task = _llTasksToBeDone.get(i);
        
        	    hmNames.put(new Integer(task.hashCode()), task.toString());
        	}
        
        }
	    return hmNames;
	}
	
	public void addTask(Task task)
	{
	    // Checked only when assertions are enabled.
	    assert task != null : "Got null task to add";
	    synchronized(_llTasksToBeDone)
	    {
	        _llTasksToBeDone.add(task);
	    }
	    _logger.logp(Level.FINER,"net.mirovik.xrd.mod.SybillaGuiLess","addTask", "Task "+task.toString()+" added");
	    // Every added task is saved at once, so a queued task survives a restart.
	    serializePatterns();
	}
	
	public boolean startCalculation()
	{
	    boolean bStarted = false;
	    // Starts only from the ready state with at least one pending task; returns false
	    // otherwise, e.g. while a task is running.
	    if (_iProgramState == PROGRAM_READY && _llTasksToBeDone.size() > 0)
	    {
	    	startEvolution();
	    	bStarted = true;
	    	_logger.logp(Level.FINER,"net.mirovik.xrd.mod.SybillaGuiLess","startCalculation","Calculation started");
	    }
	    return(bStarted);
	}
	
	public void stopCalculation()
	{
	    if (_iProgramState == EVOLUTION_STARTED)
	    {
	    	// Only sets the flag; the run stops at the next updateShow, which requeues the task.
	    	_bStopEvolution = true;	
	    }
	    _logger.logp(Level.FINER,"net.mirovik.xrd.mod.SybillaGuiLess","stopCalculation", "Received request to stop calculation");
	}

	/**
	 * Each id is looked up among done tasks first, then pending ones; only the first match is
	 * removed. The running task is in neither list, so it cannot be deleted here.
	 */
	public void deleteTasks(List taskIds)
	{
	    Object task;
	    int iDeletedCount = 0;
	    
	    for (int i = 0; i < taskIds.size(); i++)
	    {
	    	task = null;
	    	int iTaskId = (Integer)taskIds.get(i);
	    	
	    	synchronized(_llTasksDone)
	    	{
	    	for (int j = 0; j < _llTasksDone.size(); j++)
	    	{
	    	    if (_llTasksDone.get(j).hashCode() == iTaskId)
        	    {
		    		task = _llTasksDone.remove(j);
		    		iDeletedCount++;
		    		break;
        	    }
	    	}
	    	}
	    	if (task == null)
	    	{
	    	    synchronized(_llTasksToBeDone)
	    	    {
	    	    for (int j = 0; j < _llTasksToBeDone.size(); j++)
	    	    {
        		    if (_llTasksToBeDone.get(j).hashCode() == iTaskId)
            	    {
        		    		task = _llTasksToBeDone.remove(j);
        		    		iDeletedCount++;
        		    	break;
            	    }
        		}
	    	    }
        		if (task == null)
        		{
        		    _logger.logp(Level.INFO,"net.mirovik.xrd.mod.SybillaGuiLess","deleteTasks", "Did not identify a task!");
        		}
	    	}
	    }
	    if (iDeletedCount > 0)
	    {
	    	serializePatterns();
	    	// Give the memory of the deleted tasks a chance to be reclaimed.
	    	System.gc();
	    }
	    _logger.logp(Level.FINER,"net.mirovik.xrd.mod.SybillaGuiLess","deleteTasks", iDeletedCount+" tasks deleted");
	}
	
	/**
	 * Searches done tasks only; ids of pending tasks or unknown ids are logged and skipped, so the
	 * array can be shorter than taskIds.
	 */
	public Task[] getTasks(List taskIds)
	{
	    Object task;
	    ArrayList alIdentifiedTasks = new ArrayList(taskIds.size());
	    Task[] aTasks;
	    
	    for (int i = 0; i < taskIds.size(); i++)
	    {
	    	task = null;
	    	int iTaskId = (Integer)taskIds.get(i);
	    	
	    	synchronized(_llTasksDone)
	    	{
	    	for (int j = 0; j < _llTasksDone.size(); j++)
	    	{
	    	    if (_llTasksDone.get(j).hashCode() == iTaskId)
        	    {
		    		task = _llTasksDone.get(j);
                    break;
        	    }
	    	}
	    	}
	    	if (task == null)
	    	{
	    	    _logger.logp(Level.INFO,"net.mirovik.xrd.mod.SybillaGuiLess","getTasks", "Did not identify a task!");
	    	}
            else
            {
                alIdentifiedTasks.add(task);
            }
	    }
        aTasks = new Task[alIdentifiedTasks.size()];
        aTasks = (Task[]) alIdentifiedTasks.toArray(aTasks);
	    _logger.logp(Level.FINER,"net.mirovik.xrd.mod.SybillaGuiLess","getTasks", "Returning "+aTasks.length+" tasks");
        return(aTasks);
	}
	
	/**
	 * Moves the current task, with the collected patterns, to the done list, saves, and resets the
	 * progress values. Unless bStop is set and the task has no error message, it then starts the
	 * next pending task.
	 */
	public void evolFinished(boolean bStop)
	{
	    _logger.logp(Level.INFO,"net.mirovik.xrd.mod.SybillaGuiLess","evolFinished", "Analysis finished");

    	if (_processedTask != null)
    	{
            synchronized(_llTasksDone)
            {
                // The task is filed as done even when it ended with an error message.
                _llTasksDone.add(_processedTask);
            }
            // A task with an error message never stops the queue: e.g. stopping after a "bad
            // population" failure still starts the next pending task.
            bStop = bStop && _processedTask.getErrorMessage() == null;
    	    Pattern[] aPatterns = new Pattern[_alCalcPatterns.size()];
    	    aPatterns = (Pattern[])_alCalcPatterns.toArray(aPatterns);
    	    _processedTask.setFitPatterns(aPatterns);
    	    _logger.logp(Level.FINER,"net.mirovik.xrd.mod.SybillaGuiLess","evolFinished", "Task "+_processedTask.toString()+" done");
        }
        // Cleared before saving; otherwise serializePatterns, with the state still
        // EVOLUTION_STARTED, would also write the finished task back as pending.
        _processedTask = null;
        serializePatterns();
        _alCalcPatterns.clear();
    	_iProgress = 0;
    	_sCalculatedPatternName = "";
    	_dCurrentMisfit = 0.;

        synchronized(_llTasksToBeDone)
	    {
        	// Runs under the pending list's lock; startEvolution locks the same list again, which
        	// Java's re-entrant monitors allow.
        	if (_llTasksToBeDone.size() > 0 && !bStop)
	    	{
		    		startEvolution();
	    	}
	    	else
        	{
	    	    	_iProgramState = PROGRAM_READY;
        	}
        }
	}

  /**
   * Writes the pending tasks, with the running task in front, and then the done tasks to the
   * results file; failures are only logged.
   */
  private void serializePatterns()
    {
    FileOutputStream fos = null;
    ObjectOutputStream oos = null;
    try
    {
        try
        {
            fos = new FileOutputStream(SERIALIZED_RESULTS_FILE_NAME);
            oos = new ObjectOutputStream(fos);
            // Save a copy of the pending tasks; the currently processed task is put in front
            // so that it is processed again after a restart.
            LinkedList llAllToBeDone;
            synchronized(_llTasksToBeDone)
            {
                llAllToBeDone = new LinkedList(_llTasksToBeDone);
            }
            // The running task is saved only while evolving, so after a restart it is picked up
            // again.
            if (_processedTask != null && _iProgramState == EVOLUTION_STARTED)
            {
                llAllToBeDone.addFirst(_processedTask);
            }
            oos.writeObject(llAllToBeDone);
            // The done list is written under its lock so that evolFinished cannot add to it
            // mid-write.
            synchronized(_llTasksDone)
            {
                oos.writeObject (_llTasksDone);
            }
            oos.flush();
        }
        finally
        {
            // Closing the object stream also closes the file stream; the file stream is closed
            // directly only when the object stream could not be created.
            if (oos != null)
            {
                oos.close();
            }
            else if (fos != null)
            {
                fos.close();
            }
        }
    }
    catch (IOException e)
    {
	_logger.logp(Level.WARNING,"net.mirovik.xrd.mod.SybillaGuiLess","serializePatterns", "cannot serialize", e);
        // A failed save is only logged, the program goes on.
    }
    }

    /**
     * Reads back both lists in write order. A missing file leaves the empty lists; an unreadable
     * one is logged and deleted, and if only the first read succeeds the pending list is kept with
     * an empty done list.
     */
    private void deserializePatterns()
    {
		File file = null;
    	FileInputStream fis = null;
    	ObjectInputStream ois = null;
    	try
    {
        file = new File(SERIALIZED_RESULTS_FILE_NAME);
        fis = new FileInputStream(file);
        ois = new ObjectInputStream(fis);
        // The casts are unchecked here; a file holding other types ends in the ClassCastException
        // branch.
        _llTasksToBeDone = (LinkedList) ois.readObject();
        _llTasksDone = (LinkedList) ois.readObject();
        try
        {
            ois.close();
        }
        catch(IOException e)
        {
            // do nothing
        }
    }
    catch (FileNotFoundException e)
    {
        // no saved tasks yet
    }
    catch(IOException ioe)
    {
	_logger.logp(Level.WARNING,"net.mirovik.xrd.mod.SybillaGuiLess","deserializePatterns", "IOException in deserializePatterns", ioe);
	if (fis != null)
	{
	    try
            {
        	fis.close();
	    }
            catch(IOException e)
            {
                // do nothing
            }
	}
	try
        {
            // Removes the unreadable file so that later saves start from a new one.
            file.delete();
        }
        catch (SecurityException se)
        {
            // do nothing
        }
    }
    catch (ClassNotFoundException cnfe)
    {
	_logger.logp(Level.WARNING,"net.mirovik.xrd.mod.SybillaGuiLess","deserializePatterns", "ClassNotFoundException in deserializePatterns", cnfe);
	if (fis != null)
	{
	    try
            {
        	fis.close();
	    }
            catch(IOException e)
            {
                // do nothing
            }
	}
	try
        {
            file.delete();
        }
        catch (SecurityException se)
        {
            // do nothing
        }
    }      
    catch (ClassCastException cce)
    {
	_logger.logp(Level.WARNING,"net.mirovik.xrd.mod.SybillaGuiLess","deserializePatterns", "ClassCastException in deserializePatterns", cce);
	if (fis != null)
	{
	    try
            {
        	fis.close();
	    }
            catch(IOException e)
            {
                // do nothing
            }
	}
	try
        {
            file.delete();
        }
        catch (SecurityException se)
        {
            // do nothing
        }
    }
    }
}
