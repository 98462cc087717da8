/*
 * Spreads chromosome evaluation across a pool of CalcEngine threads that share one job list. It
 * falls back to the single-threaded superclass path when no pool is set or when fewer than two
 * chromosomes need evaluating. evalP queues the pending chromosomes and starts the engines on the
 * first call only. It then waits on this object until the engines report through threadDone, and
 * lets the superclass collect the results. run queues null jobs after the evolution finishes so
 * that the engines exit.
 */
package net.mirovik.analysis.evolution;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ThreadedAdaptingEvolution extends AdaptingEvolution
{
	private static Logger _logger = Logger.getLogger("net.mirovik.analysis.evolution.ThreadedAdaptingEvolution");

	private CalcEngine _calcThread[] = null;
	private LinkedList _llGlobalJobList = null;
	private boolean _abEngineDone[] = null;
	private boolean _bFirstRun = true;
	
	protected void setUpThreads(CalcEngine calcThread[])
	{
		_calcThread = calcThread;
		
		_abEngineDone = new boolean[_calcThread.length];
		_llGlobalJobList = new LinkedList();

		for(int i=0;i<_calcThread.length;i++)
		{
			_calcThread[i].setJobList(_llGlobalJobList);
			_calcThread[i].setEvolutionOwner(this);
		}
	}

	protected String evalP(Chromosome population[], double eval[])
	{
		if (_calcThread==null)
		{
			return super.evalP(population, eval);
		}
		
		LinkedList llToBeCalculated = new LinkedList();
		
		for(int i=0;i<population.length;i++)
		{			
			if (population[i].needsEvaluation())
			{
				llToBeCalculated.add(population[i]);
			}
		}
		
		int iNoToBeCalculated = llToBeCalculated.size();
		if (iNoToBeCalculated<2)
		{
			return super.evalP(population, eval);
		}
		
		// Done flags are cleared before any job is queued. Clearing them afterwards could erase a
		// flag set by an engine that had already drained the list, and evalP would then wait on
		// that engine.
		synchronized(this)
		{
			java.util.Arrays.fill(_abEngineDone, false);
		}
		
		synchronized(_llGlobalJobList)
		{
			iNoToBeCalculated = llToBeCalculated.size();
			for(int i=0;i<iNoToBeCalculated;i++)
			{
				_llGlobalJobList.addLast(llToBeCalculated.removeFirst());
				_llGlobalJobList.notifyAll();
			}
		}
		
		synchronized(this)
		{
			if (_bFirstRun)
			{
				for(int i=0;i<_calcThread.length;i++)
				{
					_calcThread[i].start();
				}
			}
			
			// now, wait for all calc engines to finish...
			for (int i=0;i<_calcThread.length;i++)
			{
				// Waits at most once per engine, for up to 60 seconds each time. With 4 engines
				// that allows four wake-ups or timeouts, after which any engine still not done is
				// only logged.
				if (this.countNotDone()==0) break;
				try
				{
					this.wait(60000);
				}
				catch (InterruptedException e){ /* just ignore it*/ }
			}

			_bFirstRun=false;

			int k= countNotDone();
			if (k>0)
			{
				_logger.logp(Level.SEVERE, "net.mirovik.analysis.evolution.ThreadedAdaptingEvolution", "evalP",
						     "still calculating threads out of the loop!!!: " + k);
			}

			return super.evalP(population, eval);
		}
	}
	
	public synchronized void threadDone(CalcEngine engine)
	{
		for(int i=0;i<_calcThread.length;i++)
		{
			if (_calcThread[i]==engine)
			{
				_abEngineDone[i]=true;
				break;
			}
		}
		this.notify();
	}

	private int countNotDone()
	{
		int iResult =0;
		for(int i=0;i<_abEngineDone.length;i++)
		{
			if (!_abEngineDone[i]) iResult++;
		}

		return iResult;
	}
	
	public void run()
	{
		super.run();
		
		if (_calcThread!=null)
		{
			// null jobs tell the calc engines to stop
			synchronized(_llGlobalJobList)
			{
				// Twice the engine count of null jobs is queued, so each engine finds one to stop
				// on.
				int i = _calcThread.length*2;
				for(int j=0;j<i;j++)
				{
					_llGlobalJobList.addLast(null);
					_llGlobalJobList.notify();
				}
			}
		}
		
		return;
	}

}
