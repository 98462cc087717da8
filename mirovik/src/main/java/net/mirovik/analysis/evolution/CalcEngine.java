/*
 * Worker thread that takes chromosomes off a job list it shares with its ThreadedAdaptingEvolution
 * owner and stores each one's evaluated fitness on it. It reports to the owner each time it finds
 * the list empty, and a null job ends the thread. setJobList and setEvolutionOwner must both be
 * called before start, because run locks the list and calls the owner without checking either for
 * null.
 */
package net.mirovik.analysis.evolution;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class CalcEngine extends Thread
{
	private LinkedList _llJobList = null;
	
	private ThreadedAdaptingEvolution _owner = null;
	
	private static Logger _logger = Logger.getLogger("net.mirovik.analysis.evolution.CalcEngine");

    public CalcEngine()
    {
    	setPriority(Thread.MIN_PRIORITY);
    }

    public void setJobList(LinkedList llJobList)
    {
    	_llJobList =llJobList;
    }
    
    public void setEvolutionOwner(ThreadedAdaptingEvolution owner)
    {
    	_owner=owner;
    }
    
    
    public void run()
    {
    	int iCalculated=0;
    	
    	Chromosome chromosome = null;
    	
    	while(true)
    	{
	    	synchronized(_llJobList)
	    	{
	    		if (_llJobList.isEmpty())
	    		{
	    			iCalculated = 0;
	    			while(_llJobList.isEmpty())
	    			{
	    				// This is reported on every wake-up that still finds the list empty, so
	    				// the owner may get repeated done calls during one idle spell.
	    				_owner.threadDone(this);
	    				try
						{
							_llJobList.wait();
						}
						catch (InterruptedException e){ /* just ignore it*/ }
	    			}
	    		}
	
	    		chromosome = (Chromosome)_llJobList.removeFirst();
	    	}
	    	
	    	// a null job is the signal to stop
	    	if (chromosome==null) return;
	    	
   			try
   			{
   				chromosome.setFit(evaluate(chromosome));

   				iCalculated++;
   			}
   			catch(RuntimeException re)
   			{
   				// The exception is logged and then rethrown, which ends this engine's thread.
   				_logger.logp(Level.SEVERE, "net.mirovik.analysis.evolution.CalcEngine", "run" , "RuntimeException in calc thread.", re);
   				throw re;
   			}
    	}
    }

    public double evaluate(Chromosome chromosome)
    {
    	// In this base version every chromosome gets a fitness of 0.0.
    	return 0.0;
    }
}
