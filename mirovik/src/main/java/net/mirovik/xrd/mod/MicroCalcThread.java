/*
 * Scores a chromosome against a single pattern as a calculation engine. The genes are plugged into
 * the pattern's connectors, and probabilities and intensities are recalculated. The absolute
 * misfit to the experimental pattern is then summed.
 */
package net.mirovik.xrd.mod;

import net.mirovik.analysis.evolution.CalcEngine;
import net.mirovik.analysis.evolution.Chromosome;
import net.mirovik.analysis.evolution.Gene;
import net.mirovik.xrd.AbstractDiffractogram;
import net.mirovik.xrd.mod.gene.GeneConnector;
import net.mirovik.xrd.mod.gene.ModGene;

public class MicroCalcThread extends CalcEngine
{
    private Pattern         _pattern    = null;
    private GeneConnector[] _aConnectors= null;

    public MicroCalcThread(Pattern pattern)
    {
        _pattern     = pattern;

        // Connector order must match chromosome gene order, because attachGenes pairs them by
        // index.
        _aConnectors=_pattern.getConnectors(true, true);
    }
    
    public double evaluate(Chromosome chromosome)
    {
        attachGenes(chromosome);

        boolean bProbabOK=_pattern.calcProbabilities();

        if(!bProbabOK)
        {
            // NaN marks failed probabilities, so callers can tell it apart from a numeric misfit.
            return Double.NaN;
        }

        _pattern.calcIntensities();
        AbstractDiffractogram calcPattern=_pattern.getFinalDiffr();

        AbstractDiffractogram expPattern=_pattern.getExpPattern();

        int iNoOfSteps=expPattern.getNoOfSteps();

        double dMisfit=0;
        for(int i=0;i<iNoOfSteps;i++)
        {
            if(!_pattern.isStepExcluded(i))
            {
                // Only included steps count; for example, an experimental 10 against a calculated
                // 7 adds 3.
                dMisfit+=Math.abs(expPattern.getIntensity(i)-calcPattern.getIntensity(i));
            }
        }
        
        return dMisfit;
    }

    private void attachGenes(Chromosome chromosome)
    {
        Gene[] aGenes=chromosome.getGenes();

        for(int i=0;i<aGenes.length;i++)
        {
            _aConnectors[i].setGene((ModGene) aGenes[i]);
        }
    }
}
