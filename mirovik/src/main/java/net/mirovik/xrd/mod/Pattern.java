/*
 * Combines a mixture of phases with the pattern parameters to build one calculated diffractogram
 * and, when an experimental pattern is set, scales each phase to it by non-negative least squares.
 * The expected order is calcProbabilities, then calcIntensities: each phase's intensities get an
 * Lp correction, using either the single sigma-star gene or the mixture's per-phase values, and
 * are then reduced. They are either summed or solved against the experimental steps that are not
 * excluded. setExpPattern must come before setExcludedRanges, because both size the shared
 * matrices used by that solve. The model can also be written to XML, read back from it, and
 * rendered as text.
 */
package net.mirovik.xrd.mod;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;

import net.mirovik.analysis.tools.NNLS;
import net.mirovik.common.util.RoundOff;
import net.mirovik.xrd.AbstractDiffractogram;
import net.mirovik.xrd.Lp;
import net.mirovik.xrd.UserDiffractogram;
import net.mirovik.xrd.XRDRangeSelected;
import net.mirovik.xrd.mod.gene.GeneConnector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.netlib.util.doubleW;
import org.netlib.util.intW;

public class Pattern implements Serializable {
	
	private static final long serialVersionUID = -7549119456416348101L;
	//////////////////////////////////////////////////////////////
	// object's data
	//////////////////////////////////////////////////////////////
	private Mixture _mixture = null;
	/**
	 * Parameters that set the 2theta grid, the Lp factors and intensity reduction;
	 * setPatternParams only swaps this reference, and the final diffractogram keeps the grid built
	 * in the constructor.
	 */
	private PatternParams _patternParams = null;
	/**
	 * Common sigma-star gene; null when the mixture supplies a sigma-star value for each phase
	 * instead.
	 */
	private GeneConnector _sigmaGeneConnector = null;
	
	/**
	 * Calculated result on the parameters' 2theta grid; its intensity array is cleared and
	 * refilled on every calcIntensities.
	 */
	private SybillaDiffractogram _finalDiffractogram = null;
	private AbstractDiffractogram _expPattern = null;
	
	/**
	 * Least-squares design matrix: one row per step that is not excluded, one column per phase.
	 */
	private double[][] _adPhaseIntensities = null;
	/**
	 * Right-hand side of the least-squares solve, holding the experimental intensity of each step
	 * that is not excluded, in step order.
	 */
	private double[] _adExpPatternIntens = null;
	/**
	 * Scale factor per phase found by the solve; null after a calculation without an experimental
	 * pattern.
	 */
	private double[] _adPhaseFactor = null;
	
	private List _lExcludedRanges = null;
	/**
	 * Per-step exclusion flags over the experimental pattern, or null when nothing is excluded.
	 */
	private boolean[] _abExcluded = null;
	private int _iNoNonExcludedSteps = 0;
	
	/**
	 * Content entries, indexed in the same order as getPhases(), which getModel relies on.
	 */
	private Content[] _aContentInfo = null;
	private NumberFormat _oneDigitNumberFormatter = null;
	
	//////////////////////////////////////////////////////////////
	// object's constants
	//////////////////////////////////////////////////////////////
	public static final double LP_ORIENTATION_DEFAULT = 12.0d;
	public static final double LP_ORIENTATION_DEC_CONST = 2.0d;
	
	
	//////////////////////////////////////////////////////////////
	// public methods
	//////////////////////////////////////////////////////////////

	private String _sDescription = "unknown";
	
	/**
	 * Used only to report a failed least-squares solve.
	 */
	private static Logger _logger = Logger.getLogger("net.mirovik.xrd.mod.Pattern");
	
	public Pattern(PatternParams params, Mixture mixture) {
		this(params, mixture, true);
	}
	
	/**
	 * withSigmaStar - has to be given only when sigma star will be used for all subordinate phases.<br>
	 * Otherwise, an exception will be thrown.
	 */
	public Pattern(PatternParams params, Mixture mixture, boolean bWithSigmaStar) {
		// Exactly one sigma-star source must exist: the common gene or the mixture's per-phase
		// array; the check runs only with assertions enabled.
		assert bWithSigmaStar ^ (mixture.getSigmaStar() != null) : "You miserable programmer...";
		
		_mixture = mixture;
		_patternParams = params;
		
		// The gene gets the same limits that deserializeXML checks, and starts at
		// LP_ORIENTATION_DEFAULT.
		if(bWithSigmaStar) {
		    // deserializeXML checks the same range.
		    _sigmaGeneConnector = new GeneConnector(PatternParams.LP_ORIENTATION_LOW, PatternParams.LP_ORIENTATION_HIGH, LP_ORIENTATION_DEFAULT, LP_ORIENTATION_DEC_CONST);
		    _sigmaGeneConnector.getGene().setName("sigma-star");
		}
		
		_finalDiffractogram = new SybillaDiffractogram(_patternParams.getMin2theta(),
				_patternParams.getMax2theta(),
				_patternParams.getStepSize());
		_finalDiffractogram.setColor(Color.red);
		
		// Cached text for toString; call rebuildDescription after changing the mixture.
		_sDescription = _mixture.buildDescription();
		
		// Formatter shows at most one fraction digit and drops trailing zeros, e.g. 12.0 as "12"
		// and 3.14 as "3.1".
		_oneDigitNumberFormatter = NumberFormat.getInstance();
		_oneDigitNumberFormatter.setMinimumFractionDigits(0);
		_oneDigitNumberFormatter.setMaximumFractionDigits(1);
	}
	
	public Phase[] getPhases() { return _mixture.getPhases(); }
	
	public boolean isSigmaGenePresent() {
		if(_sigmaGeneConnector != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean calcProbabilities() { return _mixture.calcProbabilities(); }
	
	/**
	 * It only makes sense to issue this method AFTER "calcProbabilities()"
	 */
	public void calcIntensities() {
		// processIntensities scales the arrays exposed by these diffractograms with Lp and
		// reduction before combining them.
		UserDiffractogram[] aDiffractograms = _mixture.getIntensities();
		processIntensities(aDiffractograms);
	}
	
	public AbstractDiffractogram getFinalDiffr() { return _finalDiffractogram; }
	
	public void freezeSigmaStar(double dSigmaStar) {
	    // Freezing sets the value and deactivates the gene, so getConnectors(true, ...) leaves it
	    // out while serialization still writes the value.
	    assert _sigmaGeneConnector != null : "Attempting to freeze sigma star gene value when gene is not present";
	    _sigmaGeneConnector.setValue(dSigmaStar);
	    _sigmaGeneConnector.setActive(false);
	}
	
	public void setSigmaStarGeneValue(double dValue) {
	    assert _sigmaGeneConnector != null : "Attempting to set sigma star gene value when gene is not present";
	    _sigmaGeneConnector.setValue(dValue);
	}
	
	public double getSigmaStarGeneValue() {
		assert _sigmaGeneConnector != null : "Attempting to get sigma star gene value when gene is not present";
		return _sigmaGeneConnector.getValue();
	}
	
	public GeneConnector duplicateSigmaStarConn() {
		assert _sigmaGeneConnector != null : "Attempting to get sigma star gene value when gene is not present";
		// Returns a clone, so changes to the copy do not touch this pattern's gene.
		return (GeneConnector)_sigmaGeneConnector.clone();
	}
	
	/**
	 * Copies limits, value and activity of the given connector's gene into the sigma star gene.
	 */
	public void restrictSigmaStar(GeneConnector restrSigmaStar) {
	    assert _sigmaGeneConnector != null : "Attempting to set sigma star gene value when gene is not present";
	    // Limits are copied before the value, so the copied value is applied under the new range.
	    _sigmaGeneConnector.getGene().setLimits(restrSigmaStar.getGene().getLowLimit(), restrSigmaStar.getGene().getHighLimit());
	    _sigmaGeneConnector.getGene().setValue(restrSigmaStar.getGene().getValue());
	    _sigmaGeneConnector.setActive(restrSigmaStar.isActive());
    }
	
	public GeneConnector[] getConnectors(boolean bActiveOnly, boolean bNoDuplicates) {
		ArrayList alConnectors = new ArrayList(50);
		
		// The sigma-star connector, when included, is always first in the returned array, ahead of
		// the mixture's connectors; bNoDuplicates only affects the mixture's part.
		if(_sigmaGeneConnector != null && (_sigmaGeneConnector.isActive() || !bActiveOnly)) {
            alConnectors.add(_sigmaGeneConnector);
		}
		
		_mixture.addConnectors(alConnectors, bActiveOnly, bNoDuplicates);
		
		GeneConnector[] aConnectors = new GeneConnector[alConnectors.size()];
		
		return (GeneConnector[])alConnectors.toArray(aConnectors);
	}
	
	public DefaultMutableTreeNode getConnectorsTree() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Pattern");
		
		if(_sigmaGeneConnector != null) {
			root.add(new DefaultMutableTreeNode(_sigmaGeneConnector));
		}
		
		_mixture.addConnectorsBranch(root);
		
		return root;
	}
	
	public String getModel(String sSampleName) {
		// Each phase yields a block of lines from dumpPhase(0); its first line is the phase's
		// heading, which gets the content figure appended.
		Phase[] aPhases = _mixture.getPhases();
		ArrayList/*<String[]>*/ alText = new ArrayList();
		
		for(int i = 0; i < aPhases.length; i++) {
			alText.add(aPhases[i].dumpPhase(0));
		}
		
		//////////////////////////////////////////////////////////////
		// adding mineral content in relation to the other phases
		// no attempt is made to assure absolute content
		//////////////////////////////////////////////////////////////
		if(_aContentInfo != null) {
			// find maximum text length
			int iMaxLength = 0;
			
			// Widest heading among the phases, so all percentages line up in one column.
			for(int i = 0; i < aPhases.length; i++) {
				String sText = ((String[])alText.get(i))[0];
				
				if(iMaxLength < sText.length()) {
					iMaxLength = sText.length();
				}
			}
			
			// calculate relative content
			double[] adValues = new double[aPhases.length];
			
			for(int i = 0; i < aPhases.length; i++) {
				adValues[i] = _aContentInfo[i].getPhaseContent();
			}
			
			// RoundOff turns the raw contents into integers, with 100 passed as the total.
			int[] aiValues = RoundOff.roundOff(adValues, 100);
			
			// dump text
			iMaxLength += 3;
			
			for(int i = 0; i < aPhases.length; i++) {
				String[] asEntry = (String[])alText.get(i);
				
				int iMissingSpaces = iMaxLength - asEntry[0].length();
				assert iMissingSpaces > 0 : "no missing spaces!";
				
				char[] acSpaces = new char[iMissingSpaces];
				Arrays.fill(acSpaces, ' ');
				
				StringBuffer sbLine = new StringBuffer(asEntry[0]);
				sbLine.append(acSpaces);
				
				// A positive rounded value prints "= n %". A zero with raw content under 0.05
				// prints "= 0 %". Any other zero, or a negative value, prints "< 1 %". For
				// example, raw 0.3 rounded to 0 gives "< 1 %", and raw 0.01 gives "= 0 %".
				if(aiValues[i] <= 0) {
					if(aiValues[i] == 0 && adValues[i] < 0.05d) {
						sbLine.append("= ").append(aiValues[i]);
					} else {
						sbLine.append("< 1");
					}
				} else {
					sbLine.append("= ").append(aiValues[i]);
				}
				
				sbLine.append(" %");
				
				asEntry[0] = sbLine.toString();
			}
		}
		
		// determining sample state
		int iGlyLayerCount = 0, iWatLayerCount = 0;
		
		// Counts water-layer and glycol-layer phases. Water alone means air-dried, glycol alone
		// means E.G., both means an inconsistent state, and neither gives an empty state.
		for(int i = 0; i < aPhases.length; i++) {
			if(aPhases[i].isWatLayer()) {
				iWatLayerCount++;
			}
			
			if(aPhases[i].isGlyLayer()) {
				iGlyLayerCount++;
			}
		}
		
		String sState = null;
		
		if(iWatLayerCount > 0) {
			if(iGlyLayerCount == 0) {
				sState = "air-dried";
			} else {
				sState = "inconsistent state";
			}
		} else if(iGlyLayerCount > 0) {
			sState = "E.G.";
		} else {
			sState = "";
		}
		
		// adding R>0 probabilities
		ArrayList/*<String[]>*/ alW = new ArrayList();
		
		for(int i = 0; i < aPhases.length; i++) {
			// Only mixed-layer phases whose probability matrix has R greater than 0 add a second
			// dump; these go after a blank line and a title.
			if(aPhases[i] instanceof MixedLayerPhase && ((MixedLayerPhase)aPhases[i]).getProbabMatrix().getR() > 0) {
				alW.add(aPhases[i].dumpPhase(1));
			}
		}
		
		if(alW.size() > 0) {
			String[] asSeparator = new String[1];
			asSeparator[0] = "";
			
			alText.add(asSeparator);
			
			String[] asTitle = new String[1];
			asTitle[0] = "***** occurance probabilities *****";
			
			alText.add(asTitle);
			
			alText.addAll(alW);
		}
		
		// dumping final text
		String sNewLine = System.getProperty("line.separator");
		StringBuffer buffer = new StringBuffer(1000);
		
		// First line is the sample name and state; with an empty state the line ends in ", ".
		buffer.append(sSampleName).append(", ").append(sState).append(sNewLine);
		
		for(int i = 0; i < alText.size(); i++) {
			String[] asEntry = (String[])alText.get(i);
			
			for(int k = 0; k < asEntry.length; k++) {
				buffer.append(asEntry[k]).append(sNewLine);
			}
		}
		
		// return the final product
		return buffer.toString();
	}
	
	public void serializeXML(File targetFile) throws IOException {
		// Children are written in this order: parameters, diffractometer, optional diffractogram
		// element carrying sigma_star, optional content, then the mixture. deserializeXML finds
		// them by name.
		Element rootElement = new Element("input_model");		
		Document inputModelDump = new Document(rootElement);
		
		rootElement.addContent(_patternParams.serializeXML());
		
		rootElement.addContent(_patternParams.serializeDiffractometer());
		
		// serializing sigma star if it is present
		if(_sigmaGeneConnector != null) {
			Element diffractogramParams = new Element("diffractogram");
			diffractogramParams.setAttribute("sigma_star", String.valueOf(_sigmaGeneConnector.getValue()));
			
			rootElement.addContent(diffractogramParams);
		}
		
		if(_aContentInfo != null) {
			Element content = new Element("content");
			
			for(int i = 0; i < _aContentInfo.length; i++) {
				Element subContent = new Element("phase");
				
				subContent.setAttribute("name", _aContentInfo[i].getPhaseName());
				subContent.setAttribute("content", Double.toString(_aContentInfo[i].getPhaseContent()));
				
				content.addContent(subContent);
			}
			
			rootElement.addContent(content);
		}
		
		rootElement.addContent(_mixture.serializeXML());
		
		// Two-space indentation with new lines enabled.
		XMLOutputter outputter = new XMLOutputter("  ", true);
		FileWriter writer = new FileWriter(targetFile);
		
		try {
			outputter.output(inputModelDump, writer);
		} finally {
			// The writer is closed even when output fails, and the exception still propagates.
			writer.close();
		}
	}
	
	public static Pattern deserializeXML(File sourceFile) throws JDOMException, IllegalArgumentException {
		SAXBuilder builder = new SAXBuilder();
		// external entities are not resolved
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document xmlDocument = builder.build(sourceFile);
        Element inputModel = xmlDocument.getRootElement();
        
        PatternParams patternParams = PatternParams.deserializeXML(inputModel);
        
        // -1 marks that no common sigma star was read; any real value must lie within the LP
        // orientation limits checked below.
        double dSigmaStar = -1.0d;
        
        Element diffractogramParams = inputModel.getChild("diffractogram");
        
        if(diffractogramParams != null) { // does sigma star gene exist?
        	Attribute aSigmaStar = diffractogramParams.getAttribute("sigma_star");
        	if(aSigmaStar == null) {
        		throw new IllegalArgumentException("Missing sigma star in diffractometer params");
        	}
        	
        	dSigmaStar = aSigmaStar.getDoubleValue();
        	// Same range as the gene built in the constructor, so an accepted value is always
        	// within the gene's limits.
        	if(dSigmaStar < PatternParams.LP_ORIENTATION_LOW || dSigmaStar > PatternParams.LP_ORIENTATION_HIGH) {
        		throw new IllegalArgumentException("Sigma star out of limits: 2.0 - 80.0");
        	}
        }
        
        Mixture mixture = Mixture.deserializeXML(inputModel, patternParams);
        
        // Fails when both sources are missing or both are present. With common 5.0 and no
        // per-phase array, false ^ false passes. With no common value and a per-phase array, true
        // ^ true passes. With both present, false ^ true throws.
        if(!(dSigmaStar >= 0.0d) ^ (mixture.getSigmaStar() != null)) {
        	throw new IllegalArgumentException("There must be sigma-star value present, either common or for each phase separately");
        }
        
		// The constructor starts the gene at the default value, so the stored value is set
		// afterwards.
		Pattern result = new Pattern(patternParams, mixture, dSigmaStar >= 0.0d);
		if(dSigmaStar >= 0.0d) {
			result._sigmaGeneConnector.setValue(dSigmaStar);
		}
		
		return result;
	}
	
	public PatternParams getPatternParams() {
		return _patternParams;
	}
	
	public void setPatternParams(PatternParams patternParams) {
		_patternParams = patternParams;
	}
	
	public void rebuildDescription() { _sDescription = _mixture.buildDescription(); }
	
	/**
	 * Grids must match the parameters exactly, and this must run before setExcludedRanges. The
	 * matrices are sized here for every step.
	 */
	public void setExpPattern(AbstractDiffractogram expPattern) {
		assert expPattern.getMin2theta() == _patternParams.getMin2theta() : "min2theta does not match";
		assert expPattern.getMax2theta() == _patternParams.getMax2theta() : "max2theta does not match";
		assert expPattern.getStepSize() == _patternParams.getStepSize() : "step size does not match";
		assert _abExcluded == null;
		
		_expPattern = expPattern;
		
		_adPhaseIntensities = new double[expPattern.getNoOfSteps()][_mixture.getNoOfPhases()];
		_adExpPatternIntens = new double[expPattern.getNoOfSteps()];
	}
	
	/**
	 * Requires setExpPattern first. A null list leaves the exclusion state unchanged, while an
	 * empty list clears it.
	 */
	public void setExcludedRanges(List lRanges) {
		assert _expPattern != null;
		
		if(lRanges == null) { return; }
		
		_lExcludedRanges = new ArrayList(lRanges.size());
		_lExcludedRanges.addAll(lRanges);
		
		int iExcludedSteps = 0;
		int iNoOfSteps = _expPattern.getNoOfSteps();
		
		_abExcluded = new boolean[iNoOfSteps];
		
		for(int k = 0; k < lRanges.size(); k++) {
			XRDRangeSelected rs = (XRDRangeSelected)lRanges.get(k);
			
			// 2theta limits become step indices by rounding. With a 2.0 start and 0.02 step, a 5.0
			// to 6.0 range gives steps 150 to 200, which is 51 steps inclusive.
			int lowStep = (int)Math.round((rs.getMin2theta() - _expPattern.getMin2theta()) / _expPattern.getStepSize());
			int highStep = (int)Math.round((rs.getMax2theta() - _expPattern.getMin2theta()) / _expPattern.getStepSize());
			
			// Ranges entirely outside the pattern are skipped, and partial ones are clamped to the
			// first or last step.
			if(highStep < 0 || lowStep > iNoOfSteps - 1) {
				continue;
			}
			
			if(lowStep < 0) { lowStep = 0; }
			if(highStep > iNoOfSteps - 1) { highStep = iNoOfSteps - 1; }
			
			for(int i = lowStep; i < highStep + 1; i++) {
				// A step already excluded by an overlapping range is not counted twice.
				if(_abExcluded[i]) { continue; }
				_abExcluded[i] = true;
				iExcludedSteps++;
			}
		}
		
		_iNoNonExcludedSteps = iNoOfSteps - iExcludedSteps;
		
		// The matrices shrink to the steps that are not excluded. If no step ended up excluded,
		// the flags go back to null so processIntensities copies every step.
		_adPhaseIntensities = new double[_iNoNonExcludedSteps][_mixture.getNoOfPhases()];
		_adExpPatternIntens = new double[_iNoNonExcludedSteps];
		if(iExcludedSteps == 0) {
			_abExcluded = null;
		}
	}
	
	/**
	 * Returns either null, or a list of XRDRangeSelected objects.
	 */
	public List getExcludedRanges() { return _lExcludedRanges; }
	
	public boolean isStepExcluded(int iStep) {
		// iStep must be a valid index of the experimental pattern whenever flags exist.
		return (_abExcluded != null) ? _abExcluded[iStep] : false;
	}
	
	public AbstractDiffractogram getExpPattern() { return _expPattern; }
	
	/**
	 * Misfit in percent of the experimental pattern area is returned.<br>
	 * Excluded intervals are not taken into account.
	 */
	public double getFit() {
		// Without an experimental pattern the misfit is reported as 0.
		if(_expPattern == null) { return 0.0d; }
		
		double dMisfit = 0.0d, dExpPatternArea = 0.0d;
		int iNoOfSteps = _expPattern.getNoOfSteps();
		
		for(int i = 0; i < iNoOfSteps; i++) {
			if(!isStepExcluded(i)) {
				dMisfit += Math.abs(_finalDiffractogram.getIntensity(i) - _expPattern.getIntensity(i));
				dExpPatternArea += _expPattern.getIntensity(i);
			}
		}
		
		// The sum of absolute differences is taken as a percentage of the experimental area, e.g.
		// a misfit of 50 over an area of 1000 gives 5.0. A zero area makes this double division
		// return infinity or NaN.
		return (dMisfit * 100.0d) / dExpPatternArea;
	}
	
	public void setContentInfo(Content[] aContentInfo) { _aContentInfo = aContentInfo; }
	
	/**
	 * TODO - check/correct 'getMin/Max2Theta' when different mineral phases are present
	 */
	public StringBuffer isCompatible(Pattern anotherPattern) {
		// 2theta, stepSize etc.
		StringBuffer sbResult = _patternParams.match(anotherPattern._patternParams);
		
		// diffractometer
		_patternParams.getDiffractometer().matches(anotherPattern._patternParams.getDiffractometer(), sbResult);
		
		// individual models are not compared
		
		// sigma star
		if(_sigmaGeneConnector != null) {
			if(anotherPattern._sigmaGeneConnector == null) {
				sbResult.append("missing gene for sigma star").append('\n');
			} else {
				if(_sigmaGeneConnector.getValue() != anotherPattern._sigmaGeneConnector.getValue()) {
					sbResult.append("sigma star does not match").append('\n');
				}
			}
		}
		
		return sbResult;
	}
	
	//////////////////////////////////////////////////////////////
	// private methods
	//////////////////////////////////////////////////////////////
	
	/**
	 * Applies Lp and intensity reduction to the phase intensities and
	 * builds the final diffractogram, scaled to the experimental pattern if present.
	 */	
	private void processIntensities(UserDiffractogram[] aPhaseIntensities) {
        // Per-phase sigma-star values, indexed like the phase diffractograms; only read when there
        // is no common gene.
        double[] adSigmaStar = _mixture.getSigmaStar();
        
        for(int i = 0; i < aPhaseIntensities.length; i++) {
        	Lp lp = null;
        	
        	if(_sigmaGeneConnector != null) {
        		lp = _patternParams.getLp(_sigmaGeneConnector.getValue());
            } else {
            	lp = _patternParams.getLp(adSigmaStar[i]);
            }
        	
        	double[] adIntensities = aPhaseIntensities[i].getIntensities();
        	
        	for(int j = 0; j < adIntensities.length; j++) {
        		// Each step's intensity is multiplied by the Lp factor for that same step index.
        		adIntensities[j] *= lp.getIntensity(j);
        	}
        	
        	_patternParams.reduceIntensity(aPhaseIntensities[i]);
        }
        
        if(_expPattern == null) { // without experimental pattern
        	_adPhaseFactor = null; // and without phase factor
        	
        	double[] adFinalIntensities = _finalDiffractogram.getIntensities();
			Arrays.fill(adFinalIntensities, 0.0d);
			
			// Without an experimental pattern, phases are weighted by the mixture's content array if
			// one was read; otherwise they are summed with equal weight.
			double[] adContent = _mixture.get_aContent();
			
			if(adContent != null) {
				for(int i = 0; i < aPhaseIntensities.length; i++) {
					double[] adIntensities = aPhaseIntensities[i].getIntensities();
					
					for(int j = 0; j < adIntensities.length; j++) {
						adFinalIntensities[j] += adContent[i] * adIntensities[j];
					}
				}
			} else {
				for(int i = 0; i < aPhaseIntensities.length; i++) {
					double[] adIntensities = aPhaseIntensities[i].getIntensities();
					
					for(int j = 0; j < adIntensities.length; j++) {
						adFinalIntensities[j] += adIntensities[j];
					}
				}
			}
			
			// Maximum of the combined intensities, stored on the diffractogram.
			double dMaxIntensity = 0.0d;
			
			for(int j = 0; j < adFinalIntensities.length; j++) {
				if(dMaxIntensity < adFinalIntensities[j]) {
					dMaxIntensity = adFinalIntensities[j];
				}
			}
			
			_finalDiffractogram.setMaxIntensity(dMaxIntensity);				
			
			return;
		}
        
        int iNoOfPhases = aPhaseIntensities.length;
		_adPhaseFactor = new double[iNoOfPhases];
		
		// Copies each phase's array into column i of the matrix, one step per row. This needs the
		// phase arrays to match the experimental step count.
		if(_abExcluded == null) {
			for(int i = 0; i < iNoOfPhases; i++) {
				double[] adIntensities = aPhaseIntensities[i].getIntensities();
				
				for(int j = 0; j < adIntensities.length; j++) {
					_adPhaseIntensities[j][i] = adIntensities[j];
				}
			}
			
			int iNoOfSteps = _expPattern.getNoOfSteps();
			
			for(int i = 0; i < iNoOfSteps; i++) {
				_adExpPatternIntens[i] = _expPattern.getIntensity(i);
			}
		} else {
			for(int i = 0; i < iNoOfPhases; i++) {
				// The row index restarts for each phase, so each column is packed from row 0 with
				// the excluded steps skipped.
				int iNonExcludedIndex = 0;
				
				double[] adIntensities = aPhaseIntensities[i].getIntensities();
				
				for(int j = 0; j < adIntensities.length; j++) {
					if(!_abExcluded[j]) {
						_adPhaseIntensities[iNonExcludedIndex++][i] = adIntensities[j];
					}
				}
			}
			
			int iNonExcludedIndex = 0;
			int iNoOfSteps = _expPattern.getNoOfSteps();
			
			for(int i = 0; i < iNoOfSteps; i++) {
				if(!_abExcluded[i]) {
					_adExpPatternIntens[iNonExcludedIndex++] = _expPattern.getIntensity(i);
				}
			}
		}
		
		// Output and work objects for the solve: rNorm receives the residual norm, adW holds one
		// entry per phase, adZZ one per row, and aiIndex one per phase.
		doubleW rNorm = new doubleW(0.0d);
		double[] adW = new double[iNoOfPhases];
		double[] adZZ = new double[_adPhaseIntensities.length];
		int[] aiIndex = new int[iNoOfPhases];
		intW mode = new intW(0);

		// The matrix and right-hand side are refilled before every call, so no values carry over
		// between calculations.
		NNLS.NNLS(_adPhaseIntensities, _adPhaseIntensities.length, iNoOfPhases, _adExpPatternIntens, _adPhaseFactor,
				rNorm, adW, adZZ, aiIndex, mode);
		
		// Any mode other than 1 is treated as failure. It is logged, but the factors are still
		// applied below.
		if(mode.val != 1) {
			_logger.logp(Level.SEVERE, "net.mirovik.xrd.mod.Pattern", "processIntensities",
						 "non-negative least squares failed: " + mode.val); 
		}
		
		double[] adFinalIntensities = _finalDiffractogram.getIntensities();
		Arrays.fill(adFinalIntensities, 0.0d);
		
		// Factors are applied over all steps, so excluded ranges still appear in the calculated
		// pattern even though they did not affect the fit.
		for(int i = 0; i < iNoOfPhases; i++) {
			double[] adIntensities = aPhaseIntensities[i].getIntensities();
			
			for(int j = 0; j < adIntensities.length; j++) {
				adFinalIntensities[j] += adIntensities[j] * _adPhaseFactor[i];
			}
		}
		
		double dMaxIntensity = 0.0d;
		
		for(int j = 0; j < adFinalIntensities.length; j++) {
			if(dMaxIntensity < adFinalIntensities[j]) {
				dMaxIntensity = adFinalIntensities[j];
			}
		}
		
		_finalDiffractogram.setMaxIntensity(dMaxIntensity);
	}
	
	//////////////////////////////////////////////////////////////
	// inner classes
	//////////////////////////////////////////////////////////////
	
	public static class Content {
		private String _sPhaseName = null;
		private double _dPhaseContent = 0.0d;
		
		public Content(String sPhaseName, double dPhaseContent) {
			_sPhaseName = sPhaseName;
			_dPhaseContent = dPhaseContent;
		}
		
		public String getPhaseName() { return _sPhaseName; }
		public double getPhaseContent() { return _dPhaseContent; }
	}
	
	@Override
	public String toString() {
		// Appends the experimental pattern's name in parentheses when one is set.
		return (_expPattern != null)
				? _sDescription + " (" + _expPattern.getName() + ")"
				: _sDescription;
	}
}
