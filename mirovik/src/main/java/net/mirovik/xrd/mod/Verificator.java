package net.mirovik.xrd.mod;

import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.mirovik.xrd.mod.layer.AbstractElement;
import net.mirovik.xrd.mod.layer.AbstractLayer;
import net.mirovik.xrd.mod.layer.ChloriteLayer;
import net.mirovik.xrd.mod.layer.IlliteLayer;
import net.mirovik.xrd.mod.layer.KaoliniteLayer;
import net.mirovik.xrd.mod.script.Script;

/**
 * Verifies a model from single-phase patterns. Each I/S phase is reduced to a sub-result, the
 * sub-results are averaged by air-dry content, and the average is corrected. Every other phase is
 * then converted to dry content and combined by dry content. Errors are returned as messages, not
 * thrown. _result is set only on success, so the getters must be used only when getErrorMessage()
 * returns null.
 */
public class Verificator {

	private Result _result;
	private String _sErrorMessage;

	private static Logger _logger = Logger.getLogger(Verificator.class.getName());

	/**
	 * Constructor
	 * 
	 * @param aContent array of phase contents in airdry state
	 * @param aPattern array of patterns
	 */
	public Verificator(Pattern.Content[] aContent,
					   Object[] aPattern) {
		// This check runs only with assertions enabled. buildEntries walks aContent and indexes
		// aPattern by the same position, so a shorter aPattern fails there.
		assert (aContent.length == aPattern.length) : "Length mismatch: " + aContent.length + " vs. " + aPattern.length;
		_sErrorMessage = calculateData(aContent, aPattern);
	}

	/**
	 * T (mean) getter
	 * 
	 * @return T (mean) value if it was successfully calculated
	 */
	public double getTMean() {
		return _result._dTMean;
	}

	/**
	 * Dry density getter
	 * 
	 * @return Dry density value if it was successfully calculated
	 */
	public double getDryDensity() {
		return _result._dDryDensity;
	}

	/**
	 * Surface area getter
	 * 
	 * @return Surface area value if it was successfully calculated
	 */
	public double getTSA() {
		return _result._dTSA;
	}

	/**
	 * Weight percent of K2O in illite getter
	 * 
	 * @return % K2O in illite if it was successfully calculated
	 */
	public double getPercK2O() {
		return _result._dPercK2O;
	}

	/**
	 * Error message if any
	 * 
	 * @return error message if error occured, null otherwise
	 */
	public String getErrorMessage() {
		return _sErrorMessage;
	}

	/**
	 * Main calculation method
	 * 
	 * @param aContent array of phase contents in air-dry state
	 * @param aPattern array of pattern objects
	 * @return error message if error occurred, or null if all is OK
	 */
	private String calculateData(Pattern.Content[] aContent,
								 Object[] aPattern) {
		// each pattern must contain a single phase
		for (int i = 0; i < aPattern.length; i++) {
			@SuppressWarnings("resource")
			Pattern pattern = (Pattern) aPattern[i];
			// Each pattern must also hold at least one phase, because buildEntries reads phase 0.
			if (pattern.getPhases().length > 1) {
				return "More than one phase in " + pattern.toString();
			}
			if (pattern.getPhases().length == 0) {
				return "No phase in " + pattern.toString();
			}
		}
		// begin processing
		// extract all phases with contents
		HashSet<Entry> hsNonIS = buildEntries(aContent, aPattern);
		// Removes I/S entries from hsNonIS in place. From here on, hsNonIS holds only the non-I/S
		// entries.
		HashSet<Entry> hsIS = subtractIS(hsNonIS);
		// Nothing else is computed without I/S, since every non-I/S dry content depends on the
		// averaged I/S result.
		if (hsIS.size() == 0) {
			return "No I/S was detected among phases,\n" +
				   "the model cannot be verified.";
		}
		/* each I/S phase is processed
		 * and then the results are averaged
		 * weighted by the air-dry content
		*/
		ISSubResult[] aISSubResult = new ISSubResult[hsIS.size()];
		int iCount = 0;
		// Total air-dry content of all I/S phases. It sets how much interlayer mass is removed
		// from every non-I/S content.
		double dISAirDryContent = 0;
		for (Entry is : hsIS) {
			aISSubResult[iCount] = processIS(is.getContent(),
				 				  	         (MixedLayerPhase) is.getPhase());
			// report error if any
			if(aISSubResult[iCount].getErrorMessage() != null) {
				return aISSubResult[iCount].getErrorMessage();
			}
			dISAirDryContent += is.getContent();
			++iCount;
		}
		// now have building blocks to get average values
		// and process them to get final values for I/S
		ISResult avgIS = processAvgISSub(ISSubResult.getWeightedMean(aISSubResult));
		// now process non-IS phases
		iCount = 0;
		// Every branch below either fills one slot or returns, so iCount-1 is always the slot just
		// written.
		Result[] aNonISResult = new Result[hsNonIS.size()];
		for (Entry nonIS : hsNonIS) {
			// determine phase type
			// and process accordingly
			if (nonIS.getPhase().getPhaseType() == Script.I) {
				aNonISResult[iCount++] = processIllite(nonIS.getContent(),
													   nonIS.getPhase(),
													   dISAirDryContent,
													   avgIS);
			} else {
				if (nonIS.getPhase().getPhaseType() == Script.K ||
					nonIS.getPhase().getPhaseType() == Script.KS ||
					nonIS.getPhase().getPhaseType() == Script.KSS) {
					aNonISResult[iCount++] = processKaolinite(nonIS.getContent(),
															  nonIS.getPhase(),
															  dISAirDryContent,
															  avgIS);
				} else {
					if (nonIS.getPhase().getPhaseType() == Script.CH ||
						nonIS.getPhase().getPhaseType() == Script.CHS ||
						nonIS.getPhase().getPhaseType() == Script.CHSS) {
						aNonISResult[iCount++] = processChlorite(nonIS.getContent(),
																 nonIS.getPhase(),
																 dISAirDryContent,
																 avgIS);
					} else {
						return "Do not know how to handle " + nonIS.getPhase().toString();
					}
				}
			}
			if(aNonISResult[iCount-1].getErrorMessage() != null) {
				return aNonISResult[iCount-1].getErrorMessage();
			}
		}
		// combine all Results into one by weighted mean method
		Result[] aAllResults = new Result[aNonISResult.length + 1];
		System.arraycopy(aNonISResult, 0, aAllResults, 0, aNonISResult.length);
		// The I/S average goes in last, weighted by its dry content like the other phases.
		aAllResults[aAllResults.length - 1] = avgIS;
		_result = Result.getWeightedMean(aAllResults);
		return null; // no error message
	}


	/**
	 * Processes a single I/S phase
	 * 
	 * @param dContent content in air-dry state
	 * @param mixedPhase mixed layer phase
	 * @return data set of calculated parameters
	 */
	private ISSubResult processIS(double dContent,
							      MixedLayerPhase mixedPhase) {
		IlliteLayer illiteLayer = (IlliteLayer) mixedPhase.getLayer("illite",
																	false);
		// %S = 100 - %I (100 if there is no illite layer)
		double dPercS = (illiteLayer != null ?
						 (1 - mixedPhase.getAbstractProbabMatrix().getIlliteContent())*100 :
						 100);
		// cannot proceed if no smectite left
		if (Math.abs(dPercS) < 1e-6) {
			return new ISSubResult("Cannot calculate I/S where content of S is 0: " + mixedPhase.toString());
		}
		_logger.logp(Level.FINEST, "net.mirovik.xrd.mod.Verificator",
					 "processIS", "%S: " + dPercS);
		// the phase must be either glycolated or air-dry
		double dInterlayer = Double.NaN;
		double dIlliteFeContent;
		boolean bGlycol = mixedPhase.isGlyLayer();
		boolean bAirDry = mixedPhase.isWatLayer(); 
		// Exactly one of the glycol or water states must be set. Both set or neither set is
		// reported as an unrecognized phase.
		if(bGlycol ^ bAirDry) {
			_logger.logp(Level.FINEST, "net.mirovik.xrd.mod.Verificator",
						 "processIS", "state: " + (bGlycol ? "glycol" : "air-dry"));
			// proportion of double layers is taken from the probability matrix
			double dPercDoubleLayer = mixedPhase.getAbstractProbabMatrix().getW(illiteLayer != null ? 1 : 0)*100;
			if (mixedPhase.getPhaseType() == Script.ISSS) {
				dPercDoubleLayer += mixedPhase.getAbstractProbabMatrix().getW(2)*100;
			}
			_logger.logp(Level.FINEST, "net.mirovik.xrd.mod.Verificator",
						 "processIS", "% double layer: " + dPercDoubleLayer);
			// the rest of S is mono layer
			boolean bMonoLayerPresent = (dPercS - dPercDoubleLayer) > 1e-6;
			double dPercMonoLayer = dPercS - dPercDoubleLayer;
			_logger.logp(Level.FINEST, "net.mirovik.xrd.mod.Verificator",
					 	 "processIS", "% mono layer: " + dPercMonoLayer);
			// is there a double layer at all?
			AbstractLayer smectiteDoubleLayer = mixedPhase.getLayer((bGlycol ?
						  											 "di-smectite 2gly" :
						  											 "di-smectite 2wat"),
						  											false);
			if (smectiteDoubleLayer == null) {
				return new ISSubResult("Cannot find layer " + (bGlycol ?
			   											 "di-smectite 2gly" :
			   											 "di-smectite 2wat") +
									   " in " + mixedPhase.toString());
			}
			// now find mono layer if required
			AbstractLayer smectiteMonoLayer = (bMonoLayerPresent ?
											   mixedPhase.getLayer((bGlycol ?
														  	    		"di-smectite 1gly" :
														  	    		"di-smectite 1wat"),
														  	   		true) :
											   null);
			// now extract gene (individual) values
			dIlliteFeContent = (illiteLayer != null ?
									   AbstractElement.findLayerGene(illiteLayer,
									 		   			  	   "oct iron content").getGeneValue()/2 :
									   0);
			_logger.logp(Level.FINEST, "net.mirovik.xrd.mod.Verificator",
					 	 "processIS", "illite Fe content: " + dIlliteFeContent);
			// Gene values are scaled per layer kind: water by 2 for double layers, glycol by 4 for
			// double and 2 for mono, and mono water by 1.
			double dDoubleWaterContent = 2 * AbstractElement.findLayerGene(smectiteDoubleLayer,
			 			  							   			   		 	"water content").getGeneValue();
			_logger.logp(Level.FINEST, "net.mirovik.xrd.mod.Verificator",
			 			 "processIS", "double water content: " + dDoubleWaterContent);
			// computations for glycolated only
			if (bGlycol) {
				// interlayer % glycol
				double dDoubleGlyContent = 4 * AbstractElement.findLayerGene(smectiteDoubleLayer,
			 			  							   			   		 	  "glycol content").getGeneValue();
				_logger.logp(Level.FINEST, "net.mirovik.xrd.mod.Verificator",
				 			 "processIS", "double gly content: " + dDoubleGlyContent);
				double dMonoGlyContent = (bMonoLayerPresent ?
						  				  2 * AbstractElement.findLayerGene(smectiteMonoLayer,
			  				  					"glycol content").getGeneValue() :
 										  0);
				_logger.logp(Level.FINEST, "net.mirovik.xrd.mod.Verificator",
						 	 "processIS", "mono gly content: " + dMonoGlyContent);
				// Interlayer % is the interlayer mass over the illite formula weight plus that
				// mass, times 100. Each layer term is weighted by its share of the smectite. With
				// Fe 0, only double layers and a water gene of 1, the mass is 2*18 = 36, giving
				// 36/773.38*100 = 4.65.
				dInterlayer = ((dDoubleGlyContent*31*dPercDoubleLayer/dPercS) +
							   (dDoubleWaterContent*18*dPercDoubleLayer/dPercS) +
							   (dMonoGlyContent*31*dPercMonoLayer/dPercS)) /
							  (58.003*dIlliteFeContent + 737.38 + //illite formula weight
							   (dDoubleGlyContent*31*dPercDoubleLayer/dPercS) +
							   (dDoubleWaterContent*18*dPercDoubleLayer/dPercS) +
							   (dMonoGlyContent*31*dPercMonoLayer/dPercS)) * 100;
			} else { // interlayer % water if AirDry
				double dMonoWaterContent = (bMonoLayerPresent ?
										    AbstractElement.findLayerGene(smectiteMonoLayer,
										  		  			              "water content").getGeneValue() :
										    0);
				_logger.logp(Level.FINEST, "net.mirovik.xrd.mod.Verificator",
							 "processIS", "mono water content: " + dMonoWaterContent);
				dInterlayer = ((dMonoWaterContent*18*dPercMonoLayer/dPercS) +
							   (dDoubleWaterContent*18*dPercDoubleLayer/dPercS)) /
							  (58.003*dIlliteFeContent + 737.38 + //illite formula weight
							   (dMonoWaterContent*18*dPercMonoLayer/dPercS) +
							   (dDoubleWaterContent*18*dPercDoubleLayer/dPercS)) * 100;
			}
		} else {
			return new ISSubResult("Cannot recognize phase " + mixedPhase.toString());
		}
		_logger.logp(Level.FINEST, "net.mirovik.xrd.mod.Verificator",
					 "processIS", "interlayer: " + dInterlayer);
		_logger.logp(Level.FINEST, "net.mirovik.xrd.mod.Verificator",
				     "processIS", "*****************");
		// Without an illite layer, K and d-spacing are NaN. The weighted mean then leaves this
		// phase out of those two averages. If no I/S phase has illite, the averaged d(001) is NaN
		// and so is the I/S TSA.
		double dIlliteKContent = (illiteLayer != null ?
								  illiteLayer.getKContent() :
								  Double.NaN);
		double dIlliteDSpacing = (illiteLayer != null ?
								  illiteLayer.getDSpacing() :
								  Double.NaN);
		double dN = mixedPhase.getTMeanGeneValue();
		return new ISSubResult(dContent,
							   dPercS,
							   dN,
							   dIlliteFeContent,
							   dIlliteKContent,
							   dInterlayer,
							   dIlliteDSpacing);
	}

	/**
	 * Performs final calculations for I/S phases
	 * 
	 * @param avgIS merged sub IS data
	 * @return final data set of calculated parameters
	 */
	private ISResult processAvgISSub(ISSubResult avgIS) {
		// correct % S data
		// % S = % S + 0.5*(1 + (100 - % S)/100)/N * 100
		avgIS._dPercS += 0.5*(1 + (100 - avgIS._dPercS)/100)/avgIS._dN * 100;
		// % S cannot exceed 100
		if (avgIS._dPercS > 100) {
			avgIS._dPercS = 100;
		}
		// convert air-dry content to dry content
		// by removing the interlayer part of the smectite
		double dDryContent = (avgIS._dContent - 
				  	   		  (avgIS._dContent*avgIS._dPercS/100*avgIS._dInterlayer/100))/
				  	   		 (100 - (avgIS._dContent*avgIS._dPercS/100*avgIS._dInterlayer/100)) * 100;
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
		 			 "processAvgISSub", "dry content: " + dDryContent);
		// T (mean) = 100 / % S
		double dTMean = 100 / avgIS._dPercS;
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
	 			 	 "processAvgISSub", "T mean: " + dTMean);
		// dry density = 2.739 + 0.1645*<Fe>
		double dDryDensity = 2.739 + 0.1645 * avgIS._dIlliteFeContent;
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
	 			 	 "processAvgISSub", "dry density: " + dDryDensity);

		// TSA = 2000.0 / dry density / T (mean) / d(001) in nm
		double dTSA = 2000.0 / dDryDensity / dTMean / (avgIS._dIlliteD001/10);
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
	 			 	 "processAvgISSub", "TSA: " + dTSA);

		// convert K to K2O
		double dKContent = avgIS._dIlliteKContent/2;
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
	 			 	 "processAvgISSub", "illite K content: " + dKContent);
		// K is halved before applying the K2O weight. The result is scaled by the illite share
		// (100 - %S)/100.
		double dPercK2O = ( dKContent * 94.2034 ) / ( 58.003*avgIS._dIlliteFeContent + 737.38) * 100 * (100 - avgIS._dPercS)/100;
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
	 			 	 "processAvgISSub", "%K2O: " + dPercK2O);
		// done
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
				 	 "processAvgISSub", "*****************");
		return new ISResult(avgIS._dPercS,
							avgIS._dInterlayer,
							dDryContent,
							dTMean,
							dDryDensity,
							dTSA,
							dPercK2O);
	}


	/**
	 * Processes illite
	 * 
	 * @param dContent content in air-dry state
	 * @param phase illite phase
	 * @param dISAirDryContent amount of I/S in air-dry state
	 * @param avgIS average I/S results
	 * @return data set of calculated parameters
	 */
	private Result processIllite(double dContent,
								 Phase phase,
								 double dISAirDryContent,
							     ISResult avgIS) {
		// correct phase content of illite
		double dDryContent = dContent/(100 - (dISAirDryContent*avgIS._dPercS/100*avgIS._dInterlayer/100)) * 100;
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
				 	 "processIllite", "illite dry content: " + dDryContent);
		// calculate aux parameters
		IlliteLayer illiteLayer = (IlliteLayer) phase.getLayer("illite", true);
		double dIlliteFeContent = AbstractElement.findLayerGene(illiteLayer,
		        			  							  "oct iron content").getGeneValue()/2;
		// dry density = 2.739 + 0.1645*<Fe>
		double dDryDensity = 2.739 + 0.1645 * dIlliteFeContent;
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
			 	 	 "processIllite", "illite dry density: " + dDryDensity);
		// T mean
		double dNMean = phase.getTMeanGeneValue();
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
		 	 	 	 "processIllite", "illite N mean: " + dNMean);
		// TSA = 2000.0 / dry density / T (mean) / d(001) in nm
		double dTSA = 2000.0 / dDryDensity / dNMean / (illiteLayer.getDSpacing()/10);
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
			 	 	 "processIllite", "illite TSA: " + dTSA);
		// % K2O
		double dKContent = illiteLayer.getKContent()/2;
		// For illite, the scale factor is (N - 1)/N instead of an illite share, so N 10 gives 0.9.
		double dPercK2O = ( dKContent * 94.2034 ) / ( 58.003*dIlliteFeContent + 737.38) * 100 * (dNMean - 1)/dNMean;
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
			 	 	 "processIllite", "illite % K2O: " + dPercK2O);
		// done
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
			 	 	 "processIllite", "**********************");
		return new Result(dDryContent,
						  dNMean,
						  dDryDensity,
						  dTSA,
						  dPercK2O);
	}


	/**
	 * Processes kaolinite
	 * 
	 * @param dContent content in air-dry state
	 * @param phase kaolinite phase
	 * @param dISAirDryContent amount of I/S in air-dry state
	 * @param avgIS average I/S results
	 * @return data set of calculated parameters
	 */
	private Result processKaolinite(double dContent,
									Phase phase,
									double dISAirDryContent,
							     	ISResult avgIS) {
		// correct phase content of kaolinite
		double dDryContent = dContent/(100 - (dISAirDryContent*avgIS._dPercS/100*avgIS._dInterlayer/100)) * 100;
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
			 	 	 "processKaolinite", "kaolinite dry content: " + dDryContent);
		// calculate aux parameters
		KaoliniteLayer kaoliniteLayer = (KaoliniteLayer) phase.getLayer("kaolinite", true);
		// kaolinite dry density is taken as a constant
		double dDryDensity = 2.6222;
		// T mean
		double dNMean = phase.getTMeanGeneValue();
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
			 	 	 "processKaolinite", "kaolinite N mean: " + dNMean);
		// TSA = 2000.0 / dry density / T (mean) / d(001) in nm
		double dTSA = 2000.0 / dDryDensity / dNMean / (kaoliniteLayer.getDSpacing()/10);
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
			 	 	 "processKaolinite", "kaolinite TSA: " + dTSA);
		// T mean and % K2O are not defined for kaolinite
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
			 	 	 "processKaolinite", "*********************");
		// dNMean is used only for TSA. T mean is stored as NaN so kaolinite is left out of the T
		// mean average.
		return new Result(dDryContent,
						  Double.NaN,
						  dDryDensity,
						  dTSA,
						  Double.NaN);
	}

	/**
	 * Processes chlorite
	 * 
	 * @param dContent content in air-dry state
	 * @param phase chlorite phase
	 * @param dISAirDryContent amount of I/S in air-dry state
	 * @param avgIS average I/S results
	 * @return data set of calculated parameters
	 */
	private Result processChlorite(double dContent,
								   Phase phase,
								   double dISAirDryContent,
							       ISResult avgIS) {
		// correct phase content of chlorite
		double dDryContent = dContent/(100 - (dISAirDryContent*avgIS._dPercS/100*avgIS._dInterlayer/100)) * 100;
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
			 	 	 "processChlorite", "chlorite dry content: " + dDryContent);
		// calculate aux parameters
		ChloriteLayer chloriteLayer = (ChloriteLayer) phase.getLayer("chlorite", true);
		// chlorite Fe content is octahedral plus interlayer iron
		double dChloriteFeContent = AbstractElement.findLayerGene(chloriteLayer,
		        			  							        "oct iron content").getGeneValue()/2;
		// Octahedral and interlayer iron are each halved and then summed.
		dChloriteFeContent += AbstractElement.findLayerGene(chloriteLayer,
									  				  	  "interlayer iron content").getGeneValue()/2;
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
			 	 	 "processChlorite", "chlorite iron content: " + dChloriteFeContent);
		// dry density = 2.6622 + 0.1292*<Fe>
		double dDryDensity = 2.6622 + 0.1292 * dChloriteFeContent;
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
			 	 	 "processChlorite", "chlorite dry density: " + dDryDensity);
		// T mean
		double dNMean = phase.getTMeanGeneValue();
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
			 	 	 "processChlorite", "chlorite N mean: " + dNMean);
		// TSA = 2000.0 / dry density / T (mean) / d(001) in nm
		double dTSA = 2000.0 / dDryDensity / dNMean / (chloriteLayer.getDSpacing()/10);
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
			 	 	 "processChlorite", "chlorite TSA: " + dTSA);
		// T mean and % K2O are not defined for chlorite
		_logger.logp(Level.FINER, "net.mirovik.xrd.mod.Verificator",
			 	 	 "processChlorite", "*********************");
		// As with kaolinite, NaN keeps chlorite out of the T mean average, while its dry content
		// still weights %K2O.
		return new Result(dDryContent,
						  Double.NaN,
						  dDryDensity,
						  dTSA,
						  Double.NaN);
	}

	/**
	 * Moves I/S mixed-layer entries
	 * out of the full set
	 * 
	 * @param hsFullSet full hashset of all phases
	 *                  and their contents
	 * @return subset of all mixed layers
	 * 			and their contents
	 */
	private HashSet<Entry> subtractIS(HashSet<Entry> hsFullSet) {
		// Types 0 to 3 are treated as I/S. The given set loses these entries.
		HashSet<Entry> hsIS = new HashSet<Entry>();
		for (Entry entry : hsFullSet) {
			if (entry.getPhase().getPhaseType() == Script.IS ||
				entry.getPhase().getPhaseType() == Script.ISS ||
				entry.getPhase().getPhaseType() == Script.ISSS ||
				entry.getPhase().getPhaseType() == Script.SS) {
				hsIS.add(entry);
			}
		}
		hsFullSet.removeAll(hsIS);
		return hsIS;
	}

	/**
	 * Builds set entries from contents and the first phase of each pattern
	 * 
	 * @param aContent array of phase contents in air-dry state
	 * @param aPattern array of pattern objects
	 * @return hashset of entries (phases and their contents)
	 */
	private HashSet<Entry> buildEntries(Pattern.Content[] aContent,
									    Object[] aPattern) {
		HashSet<Entry> hsEntries = new HashSet<Entry>();
		for (int i=0; i<aContent.length; ++i) {
			Entry entry = new Entry(aContent[i].getPhaseContent(),
									((Pattern) aPattern[i]).getPhases()[0]);
			hsEntries.add(entry);
		}
		return hsEntries;
	}

	/**
	 * Self-contained class for holding
	 * calculated results
	 * 
	 * for all phases but I/S
	 */
	private static class Result {
		protected double _dDryContent;
		protected double _dTMean;
		protected double _dDryDensity;
		protected double _dTSA;
		protected double _dPercK2O;
		protected String _sErrorMessage;
		/**
		 * Constructor
		 * 
		 * @param dDryContent calculated dry content
		 * @param dTMean calculated mean T
		 * @param dDryDensity calculated dry density
		 * @param dTSA calculated specific surface area
		 * @param dPercK2O calculated %<K2O>
		 */
		public Result(double dDryContent,
					  double dTMean,
				      double dDryDensity,
				      double dTSA,
				      double dPercK2O) {
			_dDryContent = dDryContent;
			_dTMean = dTMean;
			_dDryDensity = dDryDensity;
			_dTSA = dTSA;
			_dPercK2O = dPercK2O;
		}
		/**
		 * Constructor
		 * 
		 * @param sErrorMessage error message to be reported
		 */
		public Result(String sErrorMessage) {
			_sErrorMessage = sErrorMessage;
		}
		/**
		 * Error message getter
		 * in case calculation errors occured
		 * 
		 * @return error message
		 */
		public String getErrorMessage() {
			return _sErrorMessage;
		}
		/**
		 * Static result combiner
		 * Weighs each element according to the dry content
		 * in sample
		 * 
		 * @param aResult single-dimension array of results
		 * 				  to be averaged
		 * @return freshly baked instance of averaged results
		 */
		public static Result getWeightedMean(Result[] aResult) {
			// init sums
			double dTotalContent = 0;
			for (Result result : aResult) {
				if (result._sErrorMessage != null) {
					throw new IllegalArgumentException("Missed error message: " + result._sErrorMessage);
				}
				dTotalContent += result._dDryContent;
			}
			// calculate
			double dTMean = 0;
			double dTotalLocalContent = 0;
			for (Result result : aResult) {
				if (!Double.isNaN(result._dTMean)) {
					dTMean += result._dTMean * result._dDryContent;
					dTotalLocalContent += result._dDryContent;
				}
			}
			dTMean /= dTotalLocalContent;
			// ditto for all other parameters
			dTotalLocalContent = 0;
			double dDryDensity = 0;
			for (Result result : aResult) {
				if (!Double.isNaN(result._dDryDensity)) {
					dDryDensity += result._dDryDensity * result._dDryContent;
					dTotalLocalContent += result._dDryContent;
				}
			}
			dDryDensity /= dTotalLocalContent;
			dTotalLocalContent = 0;
			double dTSA = 0;
			for (Result result : aResult) {
				if (!Double.isNaN(result._dTSA)) {
					dTSA += result._dTSA * result._dDryContent;
					dTotalLocalContent += result._dDryContent;
				}
			}
			dTSA /= dTotalLocalContent;
			// % K2O is averaged over the total content
			dTotalLocalContent = 0;
			double dPercK2O = 0;
			for(Result result : aResult) {
				dTotalLocalContent += result._dDryContent;
				if (!Double.isNaN(result._dPercK2O)) {
					dPercK2O += result._dPercK2O * result._dDryContent;
				}
			}
			dPercK2O /= dTotalLocalContent;
			// combine and return
			return new Result(dTotalContent,
							  dTMean,
							  dDryDensity,
							  dTSA,
							  dPercK2O);
		}
	}

	/**
	 * Self-contained class for holding
	 * calculated results
	 * 
	 * for a single mixed-layer phase
	 */
	private static class ISSubResult {
		protected double _dContent;
		protected double _dPercS;
		protected double _dIlliteFeContent;
		protected double _dIlliteKContent;
		protected double _dInterlayer;
		protected double _dIlliteD001;
		protected double _dN;
		protected String _sErrorMessage;
		/**
		 * Constructor
		 * 
		 * @param dContent content in air-dry state
		 * @param dPercS calculated %<S>
		 * @param dN mean N of the phase
		 * @param dIlliteFeContent calculated <Fe> in illite
		 * @param dIlliteKContent calculated <K> in illite
		 * @param dInterlayer calculated interlayer
		 * @param dIlliteD001 d(001) of illite in I/S layers
		 */
		public ISSubResult(double dContent,
					       double dPercS,
					       double dN,
					       double dIlliteFeContent,
					       double dIlliteKContent,
					       double dInterlayer,
					       double dIlliteD001) {
			_dContent = dContent;
			_dPercS = dPercS;
			_dN = dN;
			_dIlliteFeContent = dIlliteFeContent;
			_dIlliteKContent = dIlliteKContent;
			_dInterlayer = dInterlayer;
			_dIlliteD001 = dIlliteD001;
		}
		/**
		 * Constructor
		 * 
		 * @param sErrorMessage error message to be reported
		 */
		public ISSubResult(String sErrorMessage) {
			_sErrorMessage = sErrorMessage;
		}
		/**
		 * Error message getter
		 * in case calculation errors occured
		 * 
		 * @return error message
		 */
		public String getErrorMessage() {
			return _sErrorMessage;
		}
		/**
		 * Static result combiner
		 * Weighs each element according to the air-dry content
		 * in sample
		 * 
		 * @param aResult single-dimension array of results
		 * 				  to be averaged
		 * @return freshly baked instance of averaged results
		 */
		public static ISSubResult getWeightedMean(ISSubResult[] aResult) {
			// init sums
			double dTotalContent = 0;
			for (ISSubResult result : aResult) {
				if (result._sErrorMessage != null) {
					throw new IllegalArgumentException("Missed error message: " + result._sErrorMessage);
				}
				dTotalContent += result._dContent;
			}
			// calculate
			double dPercS = 0;
			double dTotalLocalContent = 0;
			for (ISSubResult result : aResult) {
				if (!Double.isNaN(result._dPercS)) {
					dPercS += result._dPercS * result._dContent;
					dTotalLocalContent += result._dContent;
				}
			}
			dPercS /= dTotalLocalContent;
			// mean N is used for the % S correction
			dTotalLocalContent = 0;
			double dN = 0;
			for (ISSubResult result : aResult) {
				if (!Double.isNaN(result._dN)) {
					dN += result._dN * result._dContent;
					dTotalLocalContent += result._dContent;
				}
			}
			dN /= dTotalLocalContent;
			// ditto for all other parameters
			dTotalLocalContent = 0;
			double dIlliteFeContent = 0;
			for (ISSubResult result : aResult) {
				if (!Double.isNaN(result._dIlliteFeContent)) {
					dIlliteFeContent += result._dIlliteFeContent * result._dContent;
					dTotalLocalContent += result._dContent;
				}
			}
			dIlliteFeContent /= dTotalLocalContent;
			dTotalLocalContent = 0;
			double dIlliteKContent = 0;
			for (ISSubResult result : aResult) {
				if (!Double.isNaN(result._dIlliteKContent)) {
					dIlliteKContent += result._dIlliteKContent * result._dContent;
					dTotalLocalContent += result._dContent;
				}
			}
			dIlliteKContent /= dTotalLocalContent;
			dTotalLocalContent = 0;
			double dInterlayer = 0;
			for (ISSubResult result : aResult) {
				if (!Double.isNaN(result._dInterlayer)) {
					dInterlayer += result._dInterlayer * result._dContent;
					dTotalLocalContent += result._dContent;
				}
			}
			dInterlayer /= dTotalLocalContent;
			dTotalLocalContent = 0;
			double dIlliteD001 = 0;
			for (ISSubResult result : aResult) {
				if (!Double.isNaN(result._dIlliteD001)) {
					dIlliteD001 += result._dIlliteD001 * result._dContent;
					dTotalLocalContent += result._dContent;
				}
			}
			dIlliteD001 /= dTotalLocalContent;
			// combine and return
			return new ISSubResult(dTotalContent,
							  	   dPercS,
							  	   dN,
							  	   dIlliteFeContent,
							  	   dIlliteKContent,
							  	   dInterlayer,
							  	   dIlliteD001);
		}
	}

	/**
	 * Self-contained class for holding
	 * calculated results
	 * 
	 * for mixed-layer phase
	 */
	private static class ISResult extends Result {
		protected double _dPercS;
		protected double _dInterlayer;
		/**
		 * Constructor
		 * 
		 * @param dPercS calculated %<S>
		 * @param dInterlayer calculated interlayer
		 * @param dDryContent calculated dry content
		 * @param dTMean calculated mean T
		 * @param dDryDensity calculated dry density
		 * @param dTSA calculated specific surface area
		 * @param dPercK2O calculated %<K2O>
		 */
		public ISResult(double dPercS,
					    double dInterlayer,
						double dDryContent,
					  	double dTMean,
				      	double dDryDensity,
				      	double dTSA,
				      	double dPercK2O) {
			super(dDryContent,
				  dTMean,
				  dDryDensity,
				  dTSA,
				  dPercK2O);
			_dPercS = dPercS;
			_dInterlayer = dInterlayer;
		}
		/**
		 * Constructor
		 * 
		 * @param sErrorMessage error message to be reported
		 */
		public ISResult(String sErrorMessage) {
			super(sErrorMessage);
		}
		/**
		 * Static result combiner
		 * Weighs each element according to the dry content
		 * in sample
		 * 
		 * @param aResult single-dimension array of results
		 * 				  to be averaged
		 * @return freshly baked instance of averaged results
		 */
		public static ISResult getWeightedMean(ISResult[] aResult) {
			// calculate
			double dPercS = 0;
			double dTotalContent = 0;
			for (ISResult result : aResult) {
				if (!Double.isNaN(result._dPercS)) {
					dPercS += result._dPercS * result._dDryContent;
					dTotalContent += result._dDryContent;
				}
			}
			dPercS /= dTotalContent;
			// ditto for all other parameters
			dTotalContent = 0;
			double dInterlayer = 0;
			for (ISResult result : aResult) {
				if (!Double.isNaN(result._dInterlayer)) {
					dInterlayer += result._dInterlayer * result._dDryContent;
					dTotalContent += result._dDryContent;
				}
			}
			dInterlayer /= dTotalContent;
			// combine and return
			Result subResult = Result.getWeightedMean(aResult);
			return new ISResult(dPercS,
				    			dInterlayer,
						  	    subResult._dDryContent,
				      		    subResult._dTMean,
				      		    subResult._dDryDensity,
				      		    subResult._dTSA,
				      		    subResult._dPercK2O);
		}
	}

	/**
	 * Encodes pairs (content,phase)
	 */
	private static class Entry {
		private double _dContent;
		private Phase _phase;
		public Entry(double dContent,
					 Phase phase) {
			_dContent = dContent;
			_phase = phase;
		}
		public double getContent() {
			return _dContent;
		}
		public Phase getPhase() {
			return _phase;
		}
	}
}
