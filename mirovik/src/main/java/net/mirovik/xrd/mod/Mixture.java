/*
 * Holds the phases of a mixture with shared pattern parameters and fans each operation out over
 * them. These operations are probability checks, per-phase intensities, sigma-star values, gene
 * connector collection, tree branches, XML output and descriptions. deserializeXML rebuilds the
 * phases from a mixture element and reads per-phase content values from a sibling content element.
 * Phase order is kept throughout, so index i of each returned array belongs to phase i.
 */
package net.mirovik.xrd.mod;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import net.mirovik.xrd.UserDiffractogram;

import org.jdom.DataConversionException;
import org.jdom.Element;

public class Mixture implements Serializable
{
    private static final long serialVersionUID = 7699736064832467242L;
    private Phase[]         _aPhases            = null;
    /**
     * The content read by deserializeXML; null for a mixture built otherwise.
     */
    private double[]        _aContent           = null;

    private PatternParams   _patternParams      = null;

    public Mixture(Phase[] phases, PatternParams params)
    {
        // This is checked only when assertions are enabled, yet getSigmaStar reads phase 0
        // directly.
        assert(phases!=null && phases.length>0);
        _aPhases=phases;
        _patternParams = params;
    }

    public int getNoOfPhases()
    {
        return _aPhases.length;
    }

    public Phase getPhase(int iIndex)
    {
        return _aPhases[iIndex];
    }

    public Phase[] getPhases()
    {
        return _aPhases;
    }

    public boolean calcProbabilities()
    {
        boolean bSuccess=true;
        
        for(int i=0;i<_aPhases.length;i++)
        {
            // Only mixed-layer phases compute probabilities; a mixture with none of them returns
            // true.
            if (_aPhases[i] instanceof MixedLayerPhase)
            {
                // The &= keeps evaluating later phases after a failure, but any single failure
                // makes the result false.
                bSuccess&=((MixedLayerPhase) _aPhases[i]).calcProbabilities();
            }
        }

        return bSuccess;
    }

    public UserDiffractogram[] getIntensities()
    {
        UserDiffractogram[] result=new UserDiffractogram[_aPhases.length];

        for(int i=0;i<_aPhases.length;i++)
        {
            // Each phase is recalculated before its intensities are read, so the result reflects
            // the currently attached genes.
            _aPhases[i].calcIntensities();
            result[i]=_aPhases[i].getIntensities();
        }

        return result;
    }

    public double[] getSigmaStar()
    {
        double[] adResult=null;

        // Presence is checked on phase 0 alone; when it is absent the result is null, otherwise it
        // holds one value per phase.
        if(_aPhases[0].isSigmaStarGenePresent())
        {
            adResult=new double[_aPhases.length];

            for(int i=0;i<adResult.length;i++)
            {
                adResult[i]=_aPhases[i].getSigmaStarGeneValue();
            }

            return adResult;
        }

        return adResult;
    }

    public void addConnectors(List lList, boolean bActiveOnly, boolean bNoDuplicates)
    {
        for(int i=0;i<_aPhases.length;i++)
        {
            // Each phase is handed the same list in phase order, so what the phases add follows
            // that order.
            _aPhases[i].addConnectors(lList,bActiveOnly,bNoDuplicates);
        }
    }

    public void addConnectorsBranch(DefaultMutableTreeNode parent)
    {
        for(int i=0;i<_aPhases.length;i++)
        {
            DefaultMutableTreeNode phase=new DefaultMutableTreeNode(_aPhases[i].toString());
            _aPhases[i].addConnectorsBranch(phase);
            parent.add(phase);
        }
    }

    public Element serializeXML()
    {
        Element mixture=new Element("mixture");

        for(int i=0;i<_aPhases.length;i++)
        {
            mixture.addContent(_aPhases[i].serializeXML());
        }

        return mixture;
    }

    public static Mixture deserializeXML(Element owner, PatternParams patternParams) throws IllegalArgumentException, DataConversionException
    {
        Element mixture=owner.getChild("mixture");

        if(mixture==null) throw new IllegalArgumentException("Missing mixture of phases");

        Phase[] phases=MixedLayerPhase.deserializeXML(mixture, patternParams);

        Element content=owner.getChild("content");
        List lPhases=content.getChildren("phase");
        int iCurrentPhase=0;
        Mixture result=new Mixture(phases, patternParams);
        result._aContent=new double[phases.length];
        for(Iterator iterator=lPhases.iterator();iterator.hasNext();)
        {
            Element ePhase=(Element) iterator.next();

            // Content values pair with phases by position, so the content element must list no
            // more phase elements than the mixture holds, and each needs a numeric content
            // attribute.
            result._aContent[iCurrentPhase]=ePhase.getAttribute("content").getDoubleValue();

            iCurrentPhase++;
        }

        return result;
    }

    public String buildDescription()
    {
        StringBuffer sbDescription=new StringBuffer(30);

        for(int i=0;i<_aPhases.length;i++)
        {
            sbDescription.append(_aPhases[i].getDescription());

            // The separator goes only between items, so two phases give "A, B".
            if(i<_aPhases.length-1)
            {
                sbDescription.append(", ");
            }
        }

        return sbDescription.toString();
    }

    public double[] get_aContent()
    {
        return _aContent;
    }

    public String toString()
    {
        String output="";

        for(int i=0;i<_aPhases.length;i++)
        {
            // Each phase goes on its own line, with a trailing newline after the last one.
            output+=_aPhases[i]+"\n";
        }

        return output;
    }
}
