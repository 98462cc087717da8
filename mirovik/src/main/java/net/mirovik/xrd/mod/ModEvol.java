/*
 * Sets up and runs a threaded adapting genetic search that fits pattern genes to an experimental
 * diffractogram. The constructor takes the active, de-duplicated gene connectors of pattern 0 and
 * copies their current genes into a template. It then fills the population with clones and
 * registers one engine per pattern when several patterns are given. Scoring and rendering plug a
 * chromosome's genes back into the connectors before recalculating pattern 0, so pattern 0 holds
 * the genes last attached. When the run ends, the script is woken.
 */
package net.mirovik.xrd.mod;

import net.mirovik.analysis.evolution.Chromosome;
import net.mirovik.analysis.evolution.Gene;
import net.mirovik.analysis.evolution.ThreadedAdaptingEvolution;
import net.mirovik.xrd.AbstractDiffractogram;
import net.mirovik.xrd.UserDiffractogram;
import net.mirovik.xrd.mod.gene.GeneConnector;
import net.mirovik.xrd.mod.gene.ModGene;
import net.mirovik.xrd.mod.script.Script;

public class ModEvol extends ThreadedAdaptingEvolution
{
    private Script                  _script                   = null;

    private AbstractDiffractogram   _expPattern             = null;

    private Pattern[]               _pattern                = null;

    private GeneConnector[]         _aConnectors            = null;

    private ModGene[]               _aGenes                 = null;

    private int                     _iPopSize               = -1;
    private int                     _iNoOfGenes             = -1;
    private int                     _iNoOfGenerations       = -1;

    private Chromosome[]            _aPopulation               = null;

    /* Results */

    private static final int        RESULT_STEP             = 1;

    public ModEvol(Script script, Pattern[] pattern, int iPopSize, int iNoOfGenerations)
    {
        super();
        setExtinctionStep(40);
        setExtinctionTreshold(0);
        setRecreationLimit(100000);
        
        _script             = script;

        _iPopSize           = iPopSize;
        _iNoOfGenerations   = iNoOfGenerations;

        _pattern            = pattern;
        _expPattern         = _pattern[0].getExpPattern();
        _aConnectors        = _pattern[0].getConnectors(true, true);
        _iNoOfGenes         = _aConnectors.length;

        /* Detach genes and build new chromosomes */
        _aGenes             = new ModGene[_aConnectors.length];
        // This must run before the template is built, because _aGenes stays empty until the
        // connectors' current genes are copied in.
        detachGenes();

        /* Create template chromosome */
        Chromosome          templateChromosome   = new Chromosome(_aGenes);

        /* Create new population  */
        _aPopulation         = new Chromosome[_iPopSize];
        for(int i=0;i<_iPopSize;i++)
        {
            ModGene[] aGenes=new ModGene[_iNoOfGenes];

            for(int j=0;j<_iNoOfGenes;j++)
            {
                // Genes are cloned for each chromosome rather than shared with the template.
                aGenes[j]=(ModGene) _aGenes[j].clone();
            }

            _aPopulation[i] = new Chromosome(aGenes);
        }

        Chromosome.extinct(_aPopulation, templateChromosome, 0, 0);

        setup(_aPopulation, _iNoOfGenerations, RESULT_STEP);
        
        // This needs _expPattern and _pattern set above; it fills the error scales the adapting
        // evolution uses.
        calculateMaxError();

        // With one pattern no engines are registered; with several, each MicroCalcThread scores
        // against its own pattern.
        if(_pattern.length>1)
        {
            MicroCalcThread[] aMicroThreads=new MicroCalcThread[_pattern.length];
            for(int i=0;i<_pattern.length;i++)
            {
                aMicroThreads[i]=new MicroCalcThread(_pattern[i]);
            }

            setUpThreads(aMicroThreads);
        }
    }

    protected double calculateDifference(Chromosome chromosome)
    {
        attachGenes(chromosome);

        boolean bProbabOK=_pattern[0].calcProbabilities();

        if(!bProbabOK)
        {
            return Double.NaN;
        }

        _pattern[0].calcIntensities();
        AbstractDiffractogram calcPattern=_pattern[0].getFinalDiffr();

        int iNoOfSteps=_expPattern.getNoOfSteps();

        double dMisfit=0;
        for(int i=0;i<iNoOfSteps;i++)
        {
            if(!_pattern[0].isStepExcluded(i))
            {
                // This is the same misfit as in MicroCalcThread, but on pattern 0; for example,
                // included pairs 10 vs 7 and 5 vs 6 give 4.
                dMisfit+=Math.abs(_expPattern.getIntensity(i)-calcPattern.getIntensity(i));
            }
        }

        return dMisfit;
    }

    public void calcPattern(UserDiffractogram globalCalcPattern,Chromosome chromosome)
    {
        attachGenes(chromosome);

        boolean bProbabOK=_pattern[0].calcProbabilities();

        // This is checked only when assertions are enabled; otherwise intensities are computed
        // even if probabilities failed.
        assert(bProbabOK): "Wrong probability matrix for best chromosome?!?!?!";
        
        _pattern[0].calcIntensities();
        AbstractDiffractogram calcPattern=_pattern[0].getFinalDiffr();

        int iNoOfSteps=_expPattern.getNoOfSteps();

        // The target must hold at least as many steps as the experimental pattern, because it is
        // indexed up to that count.
        double[] adIntensities=globalCalcPattern.getIntensities();
        for(int i=0;i<iNoOfSteps;i++)
        {
            adIntensities[i]=calcPattern.getIntensity(i);
        }

        globalCalcPattern.setMaxIntensity(calcPattern.getMaxIntensity());
    }

    private void detachGenes()
    {
        for(int i=0;i<_aConnectors.length;i++)
        {
            _aGenes[i]=_aConnectors[i].getGene();
        }
    }

    private void attachGenes(Chromosome chromosome)
    {
        Gene[] aGenes=chromosome.getGenes();

        for(int i=0;i<_iNoOfGenes;i++)
        {
            // Chromosome gene i pairs with connector i, the same order detachGenes used.
            _aConnectors[i].setGene((ModGene) aGenes[i]);
        }
    }

    private void calculateMaxError()
    {
        /* The maximum error is the integrated experimental intensity over all included steps */
        
        double dIntegratedExpIntensity=0;
        for(int i=0;i<_expPattern.getNoOfSteps();i++)
        {
            if(!_pattern[0].isStepExcluded(i))
                    dIntegratedExpIntensity+=_expPattern.getIntensity(i);
        }

        // This equals the misfit of an all-zero calculated pattern; for example, included
        // intensities 3, 5 and 2 give 10.
        maxError = dIntegratedExpIntensity;
        adaptingMaxError = dIntegratedExpIntensity;
    }

    public double getMaxError()
    {
        return maxError;
    }

    public void calcPatternForBestChromosome()
    {
        // Leaves pattern 0 holding the best chromosome's result, ready to be read after the run.
        attachGenes(getBestChromosome());
        _pattern[0].calcProbabilities();
        _pattern[0].calcIntensities();
    }

    public void run()
    {
        super.run();

        // The script is woken only after the evolution loop in super.run returns.
        _script.wakeUp();
    }
}
