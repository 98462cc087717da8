/*
 * Builds mixed-layer phases for a requested combination of phase type, R value and hydration
 * state, and carries gene settings over from an earlier phase into the new one.
 * createMixedLayerPhase picks a fixed layer set with illite at index 0, a matching probability
 * condition and a description, then passes each built phase to inheritGeneProperties. That method
 * copies layer and edge genes by name, then phase-level genes found through findConn, and finally
 * ties the smectite layers gathered by getSmectiteLayers to one octahedral iron connector.
 * getSmectiteSubstitute maps a smectite layer to its counterpart in the other hydration state.
 */
package net.mirovik.xrd.mod;

import java.util.ArrayList;

import net.mirovik.xrd.mod.gene.GeneConnector;
import net.mirovik.xrd.mod.layer.AbstractLayer;
import net.mirovik.xrd.mod.layer.DiSmectiteOneGlyLayer;
import net.mirovik.xrd.mod.layer.DiSmectiteOneWatLayer;
import net.mirovik.xrd.mod.layer.DiSmectiteTwoGlyLayer;
import net.mirovik.xrd.mod.layer.DiSmectiteTwoWatContrLayer;
import net.mirovik.xrd.mod.layer.DiSmectiteTwoWatLayer;
import net.mirovik.xrd.mod.layer.IlliteLayer;
import net.mirovik.xrd.mod.layer.edge.AbstractEdge;
import net.mirovik.xrd.mod.layer.edge.OneGlyEdges;
import net.mirovik.xrd.mod.layer.edge.TwoGlyEdges;
import net.mirovik.xrd.mod.probab.AbstractProbabCondition;
import net.mirovik.xrd.mod.probab.ProbabCondition20;
import net.mirovik.xrd.mod.probab.ProbabCondition21;
import net.mirovik.xrd.mod.probab.ProbabCondition22;
import net.mirovik.xrd.mod.probab.ProbabCondition23;
import net.mirovik.xrd.mod.probab.ProbabCondition30;
import net.mirovik.xrd.mod.probab.ProbabCondition31;
import net.mirovik.xrd.mod.probab.ProbabCondition32;
import net.mirovik.xrd.mod.probab.ProbabCondition40;
import net.mirovik.xrd.mod.probab.ProbabCondition41;
import net.mirovik.xrd.mod.script.Script;

/**
 * Holds only static methods and no fields, so nothing is kept between calls and each call builds
 * fresh layer objects from the params it is given.
 */
public class PhaseFactory
{
	/**
	 * Returns a new phase for one supported (type, R, state) triple and throws
	 * IllegalArgumentException for any other, such as ISSS with GLY or ISSS R2. The probability
	 * condition follows layer count and R: two layers use ProbabCondition20 to 23 for R0 to R3,
	 * three layers use 30 to 32 for R0 to R2, and four layers use 40 and 41 for R0 and R1.
	 */
	public static MixedLayerPhase createMixedLayerPhase(int iPhaseType, int iR, int iPhaseState, boolean bWithEdges,
		PatternParams params, MixedLayerPhase pattern, boolean bSigmaStarGlobal)
	{
		// With assertions enabled, any request for edges stops here. With them disabled the
		// branches still run, and those without an edge block leave edges null.
		assert !bWithEdges : "Do not use edges yet!";
		
		
		MixedLayerPhase phase = null;
		// Each branch keeps the same order: layers, optional edges, probability condition, phase
		// construction, description, then gene inheritance. Inheritance must come last because it
		// reads the new phase's connectors and probability matrix.
		if(iPhaseType == Script.IS && iR == Script.R0 && iPhaseState == Script.GLY)
		{
			AbstractLayer[] layers = new AbstractLayer[2];
			layers[0] = new IlliteLayer(params);
			layers[1] = new DiSmectiteTwoGlyLayer(params);
			
			AbstractEdge[] edges = null;
			// The edge block in this branch creates one TwoGlyEdges object and stores it in both
			// slots, so both positions refer to the same instance.
			if(bWithEdges)
			{
				assert false : "edges not implemented yet";
				
				edges = new AbstractEdge[2];
				edges[0] = new TwoGlyEdges(params);
				edges[1] = edges[0];
			}
			
			// ProbabCondition20 serves every two-layer R0 phase in either state; only the smectite
			// layer type differs between GLY and AIR_DRY.
			AbstractProbabCondition probab = new ProbabCondition20();
			
			// The last argument is !bSigmaStarGlobal, so it is true exactly when sigma star is not
			// global.
			phase = new MixedLayerPhase(params, layers, edges, probab, iPhaseType, (bSigmaStarGlobal?false:true));
			phase.setDescription("IS R0 GLY");
			
			// Inheritance is given the arrays built in this branch, so the name lookups in the
			// pattern are driven by this branch's layer set.
			inheritGeneProperties(layers, edges, phase, pattern);
		}
		else if(iPhaseType == Script.IS && iR == Script.R0 && iPhaseState == Script.AIR_DRY)
		{
			AbstractLayer[] layers = new AbstractLayer[2];
			layers[0] = new IlliteLayer(params);
			layers[1] = new DiSmectiteTwoWatLayer(params);
			
			AbstractEdge[] edges = null;
			if(bWithEdges)
			{
				assert false : "edges not implemented yet";
			}
			
			AbstractProbabCondition probab = new ProbabCondition20();
			
			phase = new MixedLayerPhase(params, layers, edges, probab, iPhaseType, (bSigmaStarGlobal?false:true));
			phase.setDescription("IS R0 WAT");
			
			inheritGeneProperties(layers, edges, phase, pattern);
		}
		else if(iPhaseType == Script.ISS && iR == Script.R0 && iPhaseState == Script.AIR_DRY)
		{
			// Three-layer air-dry set: the one-water layer is added as the second smectite form,
			// paired with the three-component condition ProbabCondition30.
			AbstractLayer[] layers = new AbstractLayer[3];
			layers[0] = new IlliteLayer(params);
			layers[1] = new DiSmectiteTwoWatLayer(params);
			layers[2] = new DiSmectiteOneWatLayer(params);
			
			AbstractEdge[] edges = null;
			if(bWithEdges)
			{
				assert false : "edges not implemented yet";
			}
			
			AbstractProbabCondition probab = new ProbabCondition30();
			
			phase = new MixedLayerPhase(params, layers, edges, probab, iPhaseType, (bSigmaStarGlobal?false:true));
			phase.setDescription("ISS R0 WAT");
			
			inheritGeneProperties(layers, edges, phase, pattern);
		}
		else if(iPhaseType == Script.ISSS && iR == Script.R0 && iPhaseState == Script.AIR_DRY)
		{
			// The four-layer set puts DiSmectiteTwoWatContrLayer between the two-water and
			// one-water layers. There is no glycolated four-layer branch, so ISSS with GLY reaches
			// the exception.
			AbstractLayer[] layers = new AbstractLayer[4];
			layers[0] = new IlliteLayer(params);
			layers[1] = new DiSmectiteTwoWatLayer(params);
			layers[2] = new DiSmectiteTwoWatContrLayer(params);
			layers[3] = new DiSmectiteOneWatLayer(params);
			
			AbstractEdge[] edges = null;
			if(bWithEdges)
			{
				assert false : "edges not implemented yet";
			}
			
			AbstractProbabCondition probab = new ProbabCondition40();
			
			phase = new MixedLayerPhase(params, layers, edges, probab, iPhaseType, (bSigmaStarGlobal?false:true));
			phase.setDescription("ISSS R0 WAT");
			
			inheritGeneProperties(layers, edges, phase, pattern);
		}
		else if(iPhaseType == Script.ISS && iR == Script.R0 && iPhaseState == Script.GLY)
		{
			AbstractLayer[] layers = new AbstractLayer[3];
			layers[0] = new IlliteLayer(params);
			layers[1] = new DiSmectiteTwoGlyLayer(params);
			layers[2] = new DiSmectiteOneGlyLayer(params);
			
			AbstractEdge[] edges = null;
			if(bWithEdges)
			{
				assert false : "edges not implemented yet";
				
				edges = new AbstractEdge[3];
				edges[0] = edges[0];
				edges[1] = new TwoGlyEdges(params);
				edges[2] = new OneGlyEdges(params);
			}
			
			AbstractProbabCondition probab = new ProbabCondition30();
			
			phase = new MixedLayerPhase(params, layers, edges, probab, iPhaseType, (bSigmaStarGlobal?false:true));
			phase.setDescription("ISS R0 GLY");
			
			inheritGeneProperties(layers, edges, phase, pattern);
		}
		else if(iPhaseType == Script.IS && iR == Script.R1 && iPhaseState == Script.GLY)
		{
			AbstractLayer[] layers = new AbstractLayer[2];
			layers[0] = new IlliteLayer(params);
			layers[1] = new DiSmectiteTwoGlyLayer(params);
			
			AbstractEdge[] edges = null;
			if(bWithEdges)
			{
				assert false : "edges not implemented yet";
				
				edges = new AbstractEdge[2];
				edges[0] = new TwoGlyEdges(params);
				edges[1] = edges[0];
			}
			
			AbstractProbabCondition probab = new ProbabCondition21();
			
			phase = new MixedLayerPhase(params, layers, edges, probab, iPhaseType, (bSigmaStarGlobal?false:true));
			phase.setDescription("IS R1 GLY");
			
			inheritGeneProperties(layers, edges, phase, pattern);
		}
		else if(iPhaseType == Script.IS && iR == Script.R1 && iPhaseState == Script.AIR_DRY)
		{
			AbstractLayer[] layers = new AbstractLayer[2];
			layers[0] = new IlliteLayer(params);
			layers[1] = new DiSmectiteTwoWatLayer(params);
			
			AbstractEdge[] edges = null;
			if(bWithEdges)
			{
				assert false : "edges not implemented yet";
			}
			
			AbstractProbabCondition probab = new ProbabCondition21();
			
			phase = new MixedLayerPhase(params, layers, edges, probab, iPhaseType, (bSigmaStarGlobal?false:true));
			phase.setDescription("IS R1 WAT");
			
			inheritGeneProperties(layers, edges, phase, pattern);
		}
		else if(iPhaseType == Script.ISS && iR == Script.R1 && iPhaseState == Script.GLY)
		{
			AbstractLayer[] layers = new AbstractLayer[3];
			layers[0] = new IlliteLayer(params);
			layers[1] = new DiSmectiteTwoGlyLayer(params);
			layers[2] = new DiSmectiteOneGlyLayer(params);
			
			AbstractEdge[] edges = null;
			if(bWithEdges)
			{
				assert false : "edges not implemented yet";
				
				edges = new AbstractEdge[3];
				edges[0] = edges[0];
				edges[1] = new TwoGlyEdges(params);
				edges[2] = new OneGlyEdges(params);
			}
			
			AbstractProbabCondition probab = new ProbabCondition31();
			
			phase = new MixedLayerPhase(params, layers, edges, probab, iPhaseType, (bSigmaStarGlobal?false:true));
			phase.setDescription("ISS R1 GLY");
			
			inheritGeneProperties(layers, edges, phase, pattern);
		}
		else if(iPhaseType == Script.ISS && iR == Script.R1 && iPhaseState == Script.AIR_DRY)
		{
			AbstractLayer[] layers = new AbstractLayer[3];
			layers[0] = new IlliteLayer(params);
			layers[1] = new DiSmectiteTwoWatLayer(params);
			layers[2] = new DiSmectiteOneWatLayer(params);
			
			AbstractEdge[] edges = null;
			if(bWithEdges)
			{
				assert false : "edges not implemented yet";
			}
			
			AbstractProbabCondition probab = new ProbabCondition31();
			
			phase = new MixedLayerPhase(params, layers, edges, probab, iPhaseType, (bSigmaStarGlobal?false:true));
			phase.setDescription("ISS R1 WAT");
			
			inheritGeneProperties(layers, edges, phase, pattern);
		}
		else if(iPhaseType == Script.ISSS && iR == Script.R1 && iPhaseState == Script.AIR_DRY)
		{
			AbstractLayer[] layers = new AbstractLayer[4];
			layers[0] = new IlliteLayer(params);
			layers[1] = new DiSmectiteTwoWatLayer(params);
			layers[2] = new DiSmectiteTwoWatContrLayer(params);
			layers[3] = new DiSmectiteOneWatLayer(params);
			
			AbstractEdge[] edges = null;
			if(bWithEdges)
			{
				assert false : "edges not implemented yet";
			}
			
			AbstractProbabCondition probab = new ProbabCondition41();
			
			phase = new MixedLayerPhase(params, layers, edges, probab, iPhaseType, (bSigmaStarGlobal?false:true));
			phase.setDescription("ISSS R1 WAT");
			
			inheritGeneProperties(layers, edges, phase, pattern);
		}
		else if(iPhaseType == Script.IS && iR == Script.R2 && iPhaseState == Script.GLY)
		{
			AbstractLayer[] layers = new AbstractLayer[2];
			layers[0] = new IlliteLayer(params);
			layers[1] = new DiSmectiteTwoGlyLayer(params);
			
			AbstractEdge[] edges = null;
			if(bWithEdges)
			{
				assert false : "edges not implemented yet";
			}
			
			AbstractProbabCondition probab = new ProbabCondition22();
			
			phase = new MixedLayerPhase(params, layers, edges, probab, iPhaseType, (bSigmaStarGlobal?false:true));
			phase.setDescription("IS R2 GLY");
			
			inheritGeneProperties(layers, edges, phase, pattern);
		}
		else if(iPhaseType == Script.IS && iR == Script.R2 && iPhaseState == Script.AIR_DRY)
		{
			AbstractLayer[] layers = new AbstractLayer[2];
			layers[0] = new IlliteLayer(params);
			layers[1] = new DiSmectiteTwoWatLayer(params);
			
			AbstractEdge[] edges = null;
			if(bWithEdges)
			{
				assert false : "edges not implemented yet";
			}
			
			AbstractProbabCondition probab = new ProbabCondition22();
			
			phase = new MixedLayerPhase(params, layers, edges, probab, iPhaseType, (bSigmaStarGlobal?false:true));
			phase.setDescription("IS R2 WAT");
			
			inheritGeneProperties(layers, edges, phase, pattern);
		}
		else if(iPhaseType == Script.ISS && iR == Script.R2 && iPhaseState == Script.GLY)
		{
			AbstractLayer[] layers = new AbstractLayer[3];
			layers[0] = new IlliteLayer(params);
			layers[1] = new DiSmectiteTwoGlyLayer(params);
			layers[2] = new DiSmectiteOneGlyLayer(params);
			
			AbstractEdge[] edges = null;
			if(bWithEdges)
			{
				assert false : "edges not implemented yet";
			}
			
			AbstractProbabCondition probab = new ProbabCondition32();
			
			phase = new MixedLayerPhase(params, layers, edges, probab, iPhaseType, (bSigmaStarGlobal?false:true));
			phase.setDescription("ISS R2 GLY");
			
			inheritGeneProperties(layers, edges, phase, pattern);
		}
		else if(iPhaseType == Script.ISS && iR == Script.R2 && iPhaseState == Script.AIR_DRY)
		{
			AbstractLayer[] layers = new AbstractLayer[3];
			layers[0] = new IlliteLayer(params);
			layers[1] = new DiSmectiteTwoWatLayer(params);
			layers[2] = new DiSmectiteOneWatLayer(params);
			
			AbstractEdge[] edges = null;
			if(bWithEdges)
			{
				assert false : "edges not implemented yet";
			}
			
			AbstractProbabCondition probab = new ProbabCondition32();
			
			phase = new MixedLayerPhase(params, layers, edges, probab, iPhaseType, (bSigmaStarGlobal?false:true));
			phase.setDescription("ISS R2 WAT");
			
			inheritGeneProperties(layers, edges, phase, pattern);
		}
		else if(iPhaseType == Script.IS && iR == Script.R3 && iPhaseState == Script.GLY)
		{
			AbstractLayer[] layers = new AbstractLayer[2];
			layers[0] = new IlliteLayer(params);
			layers[1] = new DiSmectiteTwoGlyLayer(params);
			
			AbstractEdge[] edges = null;
			if(bWithEdges)
			{
				assert false : "edges not implemented yet";
			}
			
			AbstractProbabCondition probab = new ProbabCondition23();
			
			phase = new MixedLayerPhase(params, layers, edges, probab, iPhaseType, (bSigmaStarGlobal?false:true));
			phase.setDescription("IS R3 GLY");
			
			inheritGeneProperties(layers, edges, phase, pattern);
		}
		else if(iPhaseType == Script.IS && iR == Script.R3 && iPhaseState == Script.AIR_DRY)
		{
			AbstractLayer[] layers = new AbstractLayer[2];
			layers[0] = new IlliteLayer(params);
			layers[1] = new DiSmectiteTwoWatLayer(params);
			
			AbstractEdge[] edges = null;
			if(bWithEdges)
			{
				assert false : "edges not implemented yet";
			}
			
			AbstractProbabCondition probab = new ProbabCondition23();
			
			phase = new MixedLayerPhase(params, layers, edges, probab, iPhaseType, (bSigmaStarGlobal?false:true));
			phase.setDescription("IS R3 WAT");
			
			inheritGeneProperties(layers, edges, phase, pattern);
		}
		else
		{
			// Reached for any combination without a branch, including unknown types, R values or
			// states, so no partial phase is ever returned.
			throw new IllegalArgumentException("Don't know how to create requested structure");
		}
		
		return phase;
	}
	
	/**
	 * Returns a new layer in the requested hydration state, built from patternParams, or null when
	 * no mapping applies. That happens for a non-smectite layer such as illite, for a layer
	 * already in the requested state, and for DiSmectiteTwoWatContrLayer with AIR_DRY. The
	 * instanceof tests run in order, so a layer is mapped by the first class it matches.
	 */
	public static AbstractLayer getSmectiteSubstitute(AbstractLayer origSmect, int iState, PatternParams patternParams)
	{
		AbstractLayer subst = null;
		if(iState == Script.GLY)
		{
			if(origSmect instanceof DiSmectiteTwoWatLayer)
			{
				subst = new DiSmectiteTwoGlyLayer(patternParams);
			}
			else if(origSmect instanceof DiSmectiteOneWatLayer)
			{
				subst = new DiSmectiteOneGlyLayer(patternParams);
			}
			else if(origSmect instanceof DiSmectiteTwoWatContrLayer)
			{
				// The contracted two-water form maps to the one-glycol layer, not the two-glycol
				// one.
				subst = new DiSmectiteOneGlyLayer(patternParams);
			}
		}
		else if(iState == Script.AIR_DRY)
		{
			if(origSmect instanceof DiSmectiteTwoGlyLayer)
			{
				subst = new DiSmectiteTwoWatLayer(patternParams);
			}
			else if(origSmect instanceof DiSmectiteOneGlyLayer)
			{
				subst = new DiSmectiteOneWatLayer(patternParams);
			}
		}
		else
		{
			// With assertions disabled, an unknown state falls through and null is returned, just
			// as for an unmapped layer.
			assert false : "Illegal state";
		}
		
		return subst;
	}
	
	/**
	 * Copies gene settings from pattern into the freshly built target, whose layers and edges are
	 * passed in separately. After layers and edges, it copies sigma-star, Tmean, the illite
	 * fraction and, when both phases are ordered, the probability control connector, then
	 * recomputes probabilities. pattern may be null; target may not, since its layers are read in
	 * both paths.
	 */
	public static void inheritGeneProperties(AbstractLayer[] layers, AbstractEdge[] edges, MixedLayerPhase target, MixedLayerPhase pattern)
	{
		// With no pattern the new phase keeps its own defaults, and only the smectite iron genes
		// are shared.
		if(pattern == null)
		{
			// The smectite layers come back in the fixed name order of getSmectiteLayers, so index
			// 0 is the first listed name the phase has.
			AbstractLayer[] aSmectiteLayers = getSmectiteLayers(target);
			for(int i=1; i<aSmectiteLayers.length; i++)
			{
				boolean bSuccess = aSmectiteLayers[i].shareConnector(aSmectiteLayers[0], "oct iron content");
				assert bSuccess : "Failed oct. iron gene merging";
			}
			return;
		}
		
		for(int i=0; i<layers.length; i++)
		{
			// Matching is by name; when the pattern has no layer of that name, this layer keeps
			// its own genes.
			AbstractLayer patternLayer = pattern.getLayer(layers[i].getName(), false);
			if(patternLayer != null)
			{
				layers[i].inheritGenes(patternLayer);
				// updateLayer runs after each inheritance so the layer is refreshed from the
				// copied gene values before the phase-level steps.
				layers[i].updateLayer();
			}
		}
		// edges is null whenever the phase was built without edges, so this loop is then skipped.
		if(edges != null)
		{
			for(int i=0; i<edges.length; i++)
			{
				AbstractEdge patternEdge = pattern.getEdge(edges[i].getName(), false);
				if(patternEdge != null)
				{
					edges[i].inheritGenes(patternEdge);
					edges[i].updateLayer();
				}
			}
		}
		
		// Both phases' connectors are collected with the same flags so findConn searches
		// comparable sets; the single list is reused after clear().
		ArrayList alConnectors = new ArrayList();
		target.addConnectors(alConnectors, false, true);
		GeneConnector[] aTargetConns = new GeneConnector[alConnectors.size()];
		aTargetConns = (GeneConnector[])alConnectors.toArray(aTargetConns);
		
		alConnectors.clear();
		pattern.addConnectors(alConnectors, false, true);
		GeneConnector[] aPatternConns = new GeneConnector[alConnectors.size()];
		aPatternConns = (GeneConnector[])alConnectors.toArray(aPatternConns);
		
		// Both phases must agree on having a sigma-star gene; the copy below runs only when the
		// target has one.
		assert !(target.isSigmaStarGenePresent() ^ pattern.isSigmaStarGenePresent()) : "In inheritPhaseGeneValues only one phase has sigma star gene!";
		
		if(target.isSigmaStarGenePresent())
		{
			findConn(aTargetConns, "sigma-star").updateTo(findConn(aPatternConns, "sigma-star"));
		}
		// Tmean is copied unconditionally. If the target has no connector whose gene is named
		// Tmean, findConn returns null and this call throws NullPointerException.
		findConn(aTargetConns, "Tmean").updateTo(findConn(aPatternConns, "Tmean"));
		
		GeneConnector targetWa = target.getAbstractProbabMatrix().getWAConnector();
		GeneConnector patternWa = pattern.getAbstractProbabMatrix().getWAConnector();
		
		// the illite fraction is only taken over within the target's allowed range
		double dLowestLimit = target.getAbstractProbabMatrix().getAbsoluteLowIlliteLimit();
		// Worked example: with a target floor of 0.5 and pattern limits of 0.3 to 0.9 with value
		// 0.4, the target gets limits 0.5 to 0.9 and value 0.5. If the pattern's high limit is 0.5
		// or lower, the target keeps its own range, value and active flag.
		if(patternWa.getGene().getHighLimit() > dLowestLimit)
		{
			double dLowLimit = (patternWa.getGene().getLowLimit() < dLowestLimit) ? dLowestLimit : patternWa.getGene().getLowLimit();
			targetWa.getGene().setLimits(dLowLimit, patternWa.getGene().getHighLimit());
			targetWa.getGene().setValue((patternWa.getGene().getValue() < dLowestLimit) ? dLowestLimit : patternWa.getGene().getValue());
	
			// The active flag is copied only inside this branch, together with the range and
			// value.
			targetWa.setActive(patternWa.isActive());
		}
	
		// The control connector is copied only when both phases have R above zero; an R0 phase on
		// either side leaves the target's control gene untouched.
		if(target.getAbstractProbabMatrix().getR() > 0 && pattern.getAbstractProbabMatrix().getR() > 0)
		{
			target.getAbstractProbabMatrix().getPControlConnector().updateTo(pattern.getAbstractProbabMatrix().getPControlConnector());
		}
		// Must follow the illite-fraction and control updates; without it the probabilities would
		// not reflect the copied genes.
		target.getAbstractProbabMatrix().updateProbability();
		
		// all smectite layers share the octahedral iron gene of the first one
		AbstractLayer[] aSmectiteLayers = getSmectiteLayers(target);
		assert aSmectiteLayers.length > 0 : "I/S without smectite???";
		// Starting at 1 makes each later smectite layer take the connector of index 0, so a single
		// smectite layer shares nothing. With names in the order 2wat, 2wat contr. and 1wat, the
		// last two take the connector of 2wat.
		for(int i=1; i<aSmectiteLayers.length; i++)
		{
			boolean bSuccess = aSmectiteLayers[i].shareConnector(aSmectiteLayers[0], "oct iron content");
			assert bSuccess : "Failed oct. iron gene merging";
		}
	}
	
	/**
	 * Linear search for the connector whose gene name equals sGeneName exactly. Exactly one match
	 * returns it, and no match returns null. With assertions disabled, two or more matches also
	 * return null, because only a count of 1 is accepted.
	 */
	private static GeneConnector findConn(GeneConnector[] aConnectors, String sGeneName)
	{
		int iGeneIndex = -1;
		int iGeneCount = 0;
		for(int i=0; i<aConnectors.length; i++)
		{
			if(aConnectors[i].getGene().getName().equals(sGeneName))
			{
				iGeneIndex = i;
				iGeneCount++;
			}
		}
		assert iGeneCount < 2;
		
		GeneConnector foundConn = null;
		if(iGeneCount == 1)
		{
			foundConn = aConnectors[iGeneIndex];
		}
		
		return foundConn;
	}
	
	/**
	 * Collects the phase's smectite layers by trying a fixed list of names, di-smectite before
	 * tri-smectite. This order decides which layer is index 0 and so owns the shared iron
	 * connector. Absent names are skipped, so the result may be empty, as for a phase holding only
	 * illite.
	 */
	private static AbstractLayer[] getSmectiteLayers(Phase phase)
	{
		// 3 is only the initial capacity; the list grows if more names match.
		ArrayList alSmectiteLayers = new ArrayList(3);
		
		AbstractLayer layer = null;
		layer = phase.getLayer("di-smectite 2gly", false);
		if(layer != null)
			alSmectiteLayers.add(layer);
		layer = phase.getLayer("di-smectite 1gly", false);
		if(layer != null)
			alSmectiteLayers.add(layer);
		layer = phase.getLayer("di-smectite 2wat", false);
		if(layer != null)
			alSmectiteLayers.add(layer);
		layer = phase.getLayer("di-smectite 2wat contr.", false);
		if(layer != null)
			alSmectiteLayers.add(layer);
		layer = phase.getLayer("di-smectite 1wat", false);
		if(layer != null)
			alSmectiteLayers.add(layer);
		layer = phase.getLayer("tri-smectite 1gly", false);
		if(layer != null)
			alSmectiteLayers.add(layer);
		layer = phase.getLayer("tri-smectite 2gly", false);
		if(layer != null)
			alSmectiteLayers.add(layer);
		layer = phase.getLayer("tri-smectite 1wat", false);
		if(layer != null)
			alSmectiteLayers.add(layer);
		layer = phase.getLayer("tri-smectite 2wat", false);
		if(layer != null)
			alSmectiteLayers.add(layer);
		layer = phase.getLayer("tri-smectite 2wat contr.", false);
		if(layer != null)
			alSmectiteLayers.add(layer);
		
		
		// toArray with an exactly sized array fills and returns that array, so the cast to
		// AbstractLayer[] holds.
		return (AbstractLayer[])alSmectiteLayers.toArray(new AbstractLayer[alSmectiteLayers.size()]);
	}
	

}
