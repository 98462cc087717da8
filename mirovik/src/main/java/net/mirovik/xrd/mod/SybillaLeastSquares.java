package net.mirovik.xrd.mod;

import java.util.Arrays;
import java.util.List;

import net.mirovik.analysis.tools.XRDLeastSquares;
import net.mirovik.xrd.AbstractXRDData;
import net.mirovik.xrd.UserDiffractogram;

/**
 * This class computes mix of intensities according to fitting procedure specific for SYBILLA.
 * The scale factor applied to the intensity of a calculated pattern is equal to sum of scale factor for
 * that pattern and the adjustement scale of each calculated phase. The adjustement scale by default equals
 * to zero but can be changed.
 * <p>
 * The fit error between the mixture (shifted and scaled) and the fitted pattern is the sum of absolute
 * differences relative to the total intensity of the fitted pattern, in percent.
 */
public class SybillaLeastSquares extends XRDLeastSquares 
{
    /**
     * Creates instance of the object.
     * @param fittedPattern Pattern that is used for fitting.
     * @param lExcludedRanges List of ranges, e.g. organic peaks which should not influence the fitting
     */
    public SybillaLeastSquares(AbstractXRDData fittedPattern, List lExcludedRanges)
    {
	super(fittedPattern, lExcludedRanges);

        // Total over the non-excluded steps only; it is the denominator of the misfit. A zero
        // total gives an infinite or NaN misfit.
        _dFittedTotalIntensity = 0.;
        for (int i = 0; i < fittedPattern.getNoOfSteps(); i++)
        {
            // A null array means no step is excluded.
            if (_abExcluded == null || !_abExcluded[i])
                _dFittedTotalIntensity += fittedPattern.getIntensity(i);
        }
    }
    
    /**
     * Invokes the fit calculation using values provided.
     * @param aPhaseIntensities an array of objects containing values of calculated pattern intensities for each phase.
     * @param adPhaseFactor an array of factors used for scaling the intensities of the phases.
     * @param target diffractogram receiving the mixed intensities.
     */
    public void mix(SybillaDiffractogram[] aPhaseIntensities, double[] adPhaseFactor, UserDiffractogram target)
    {
	// Each step adds intensity × (phase factor + adjustment scale) + offset. For example, 10 ×
	// (0.5 + 0.1) + 2 = 8.
	int iNoOfSteps,iNoOfPhases = aPhaseIntensities.length; // Number of phases determined by user

	//mix phase patterns to one - account for phase factor and adjustement offset
	double[] adFinalIntensities = target.getIntensities();
        Arrays.fill(adFinalIntensities, 0.);
	double dMaxIntensity = 0.;
        double dAbsMisfit = 0.;

	for(int i = 0; i < iNoOfPhases; i++)
	{
	    iNoOfSteps = aPhaseIntensities[i].getNoOfSteps();
	    for(int j = 0; j < iNoOfSteps; j++)
	    {
                adFinalIntensities[j] += aPhaseIntensities[i].getIntensity(j)*(adPhaseFactor[i] + aPhaseIntensities[i].getAdjustementScale())
                                         + aPhaseIntensities[i].getAdjustementOffset();
	    }
            // The scale stored on the phase is the effective factor used in the mix.
            aPhaseIntensities[i].setScale(adPhaseFactor[i] + aPhaseIntensities[i].getAdjustementScale());
	}
	//Finally count the misfit against the fitted pattern
	for(int i = 0; i < adFinalIntensities.length; i++)
	{
	    // The maximum is taken over all steps, excluded ones included.
	    if(dMaxIntensity < adFinalIntensities[i])
	    	dMaxIntensity = adFinalIntensities[i];
            // anything excluded (e.g. organic peaks)  does not influence fitting
            if (_abExcluded == null || !_abExcluded[i])
                dAbsMisfit += Math.abs(adFinalIntensities[i] - _fittedPattern.getIntensity(i));
	}
	target.setMaxIntensity(dMaxIntensity);
        // Example: an absolute difference sum of 50 against a fitted total of 1000 gives a misfit
        // of 5.
        _dMisfit =  dAbsMisfit/_dFittedTotalIntensity*100.;
    }
}
