/*
 * Fits a measured diffraction pattern as a weighted sum of per-phase patterns and scores how well
 * a mix matches it. setExcludedRanges masks 2-theta ranges out of the fit by marking steps. fit
 * then copies only the unmasked steps into a steps-by-phases matrix and a matching experimental
 * vector, and hands both to NNLS for one factor per phase. mix adds the phases into a target
 * diffractogram and stores the misfit as a percentage of the pattern's total intensity. Buffers
 * are reused across fits and resized when the mask or the phase count changes.
 */
package net.mirovik.analysis.tools;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.mirovik.xrd.AbstractXRDData;
import net.mirovik.xrd.UserDiffractogram;
import net.mirovik.xrd.XRDRangeSelected;

import org.netlib.util.doubleW;
import org.netlib.util.intW;

public class XRDLeastSquares
{
	protected AbstractXRDData _fittedPattern = null;
	/**
	 * Holds the sum of every step's intensity in the fitted pattern, which is the denominator of
	 * the misfit percentage.
	 */
	protected double _dFittedTotalIntensity = 0.0;
	
	protected double[][] _adPhaseIntensities =null;
	protected double[]  _adExpPatternIntens  =null;
	protected boolean[] _abExcluded = null;	
	protected int _iNoNonExcludedSteps = 0;
	protected double _dMisfit= 0.0;
	protected static Logger _logger = Logger.getLogger("net.mirovik.analysis.tools.XRDLeastSquares");
	
	public XRDLeastSquares(AbstractXRDData fittedPattern,
						       List lExcludedRanges)
	{
		_fittedPattern = fittedPattern;
		
		for (int i=0; i < _fittedPattern.getNoOfSteps(); i++)
		{
			_dFittedTotalIntensity += _fittedPattern.getIntensity(i);
		}
		
		// excluded ranges need to be added at any rate
		// since fit function requires this
		setExcludedRanges(lExcludedRanges);
	}
	
	public void setExcludedRanges(List lRanges)
	{
		assert(_fittedPattern!=null);
		
		_abExcluded = null;
		_iNoNonExcludedSteps=_fittedPattern.getNoOfSteps();
		
		if (lRanges==null || lRanges.size()==0)
		{
			_adExpPatternIntens  = fittedIntensities();
			
			if (_adPhaseIntensities!=null)
			{
				// The row count must follow the unmasked step count, so a matrix from an earlier
				// fit is replaced by one of the new size with the same phase count.
				_adPhaseIntensities = new double[_iNoNonExcludedSteps][_adPhaseIntensities[0].length];
			}
			
			return;
		}
		
		int iExcludedSteps = 0;
		int iLowStep = 0;
		int iHighStep = 0;
		
		int iNoOfSteps=_fittedPattern.getNoOfSteps();
			
		_abExcluded = new boolean[iNoOfSteps];
		XRDRangeSelected rs = null;
		
		for (int k=0;k<lRanges.size();k++)
		{
			rs = (XRDRangeSelected)lRanges.get(k);
						
			// Range bounds become step indices relative to the pattern start: with a start of
			// 10.0, a step of 0.02 and a range of 10.5 to 11.0, steps 25 to 50 inclusive are
			// masked.
			iLowStep  = (int)Math.round( (rs.getMin2theta() - _fittedPattern.getMin2theta()) / _fittedPattern.getStepSize() );
			iHighStep = (int)Math.round( (rs.getMax2theta() - _fittedPattern.getMin2theta()) / _fittedPattern.getStepSize() );
			
			// Ranges wholly outside the pattern are skipped, and ranges partly outside it are
			// clamped to its ends.
			if (iHighStep<0 || iLowStep>(iNoOfSteps-1)) continue;
			
			if (iLowStep<0) iLowStep=0;
			if (iHighStep>(iNoOfSteps-1)) iHighStep=iNoOfSteps-1;
			
			for(int i=iLowStep;i<(iHighStep+1);i++)
			{
				// overlapping ranges must not count a step twice
				if (!_abExcluded[i])
				{
					_abExcluded[i] = true;
					iExcludedSteps ++;
				}
			}		
		}
		
		if (iExcludedSteps>0)
		{
			_iNoNonExcludedSteps = iNoOfSteps - iExcludedSteps;
			
			if (_adPhaseIntensities!=null)
			{
				_adPhaseIntensities = new double[_iNoNonExcludedSteps][_adPhaseIntensities[0].length];
			}
			
			// This array is only sized here; fit fills it with the unmasked experimental
			// intensities.
			_adExpPatternIntens  = new double[iNoOfSteps -  iExcludedSteps];
		}
		else
		{
			// Ranges that cover no step count as no ranges, so fit takes the unmasked path.
			setExcludedRanges(null);
		}
	}
	
	public double[] fit(AbstractXRDData aPhaseIntensities[])
	{
		int iNoOfPhases = aPhaseIntensities.length;
		
		// Rebuilds the matrix when it is absent or when the phase count differs from the previous
		// call.
		if (_adPhaseIntensities==null || (_adPhaseIntensities!=null && _adPhaseIntensities[0].length!=iNoOfPhases))
		{
			_adPhaseIntensities = new double[_iNoNonExcludedSteps][iNoOfPhases];
		}
		
		int i=0;
		int j=0;
		
		// With no mask every step is copied as is. Otherwise a running index packs the unmasked
		// steps into consecutive rows, so row r holds the r-th unmasked step.
		if (_abExcluded==null)
		{
			int iNoOfSteps = aPhaseIntensities[0].getNoOfSteps();

			for(i=0;i<iNoOfPhases;i++)
			{
				assert(iNoOfSteps==aPhaseIntensities[i].getNoOfSteps());
				
				for(j=0;j<iNoOfSteps;j++)
				{				
					_adPhaseIntensities[j][i] = aPhaseIntensities[i].getIntensity(j);					
				}
			}
				
			assert(iNoOfSteps==_fittedPattern.getNoOfSteps());
			for(j=0;j<iNoOfSteps;j++)
			{
				_adExpPatternIntens[j] = _fittedPattern.getIntensity(j);	
			}
		}
		else
		{
			int iNoOfSteps = aPhaseIntensities[0].getNoOfSteps();
			int iNonExcludedIndex =0;
			
			for(i=0;i<iNoOfPhases;i++)
			{
				iNonExcludedIndex=0;
				
				assert(iNoOfSteps==aPhaseIntensities[i].getNoOfSteps());
				
				for(j=0;j<iNoOfSteps;j++)
				{
					if (!_abExcluded[j])
					{
						_adPhaseIntensities[iNonExcludedIndex++][i] = aPhaseIntensities[i].getIntensity(j);
					}
				}
			}
				
			iNonExcludedIndex=0;
			assert(iNoOfSteps==_fittedPattern.getNoOfSteps());
			for(i=0;i<iNoOfSteps;i++)
			{
				if (!_abExcluded[i])
				{
					_adExpPatternIntens[iNonExcludedIndex++] = _fittedPattern.getIntensity(i);
				}
			}
		}
		
		double[] adPhaseFactor        = new double[iNoOfPhases];

		org.netlib.util.doubleW rNorm = new org.netlib.util.doubleW(0d);
		double[] adW          = new double[iNoOfPhases];
		double[] adZZ         = new double[_adPhaseIntensities.length];
		int[]    aiIndex      = new int[iNoOfPhases];
		org.netlib.util.intW mode = new org.netlib.util.intW(0);

		// adPhaseFactor receives one factor per phase, and rNorm and mode are filled through their
		// wrapper objects.
		NNLS.NNLS(_adPhaseIntensities, _adPhaseIntensities.length, iNoOfPhases, _adExpPatternIntens, adPhaseFactor, rNorm, adW, adZZ, aiIndex, mode);

		// Any mode other than 1 is logged, but the factors are still returned to the caller.
		if (mode.val!=1)
		{
			_logger.logp(Level.SEVERE, "net.mirovik.analysis.tools.XRDLeastSquares", "fit", "non-negative least squares failed: " + mode.val);
		}
		
		return (adPhaseFactor);
	}
	
	public void mix(AbstractXRDData[] aPhaseIntensities, UserDiffractogram target)
	{
		mix(aPhaseIntensities, null, target);
	}
	
	public void mix(AbstractXRDData[] aPhaseIntensities,
					double[] adPhaseFactor,
					UserDiffractogram target)
	{
		mix(aPhaseIntensities, adPhaseFactor, false, target);
	}
	
	public void mix(AbstractXRDData[] aPhaseIntensities,
					double[] adPhaseFactor,
					boolean bSetScale,
					UserDiffractogram target)					
	{
		int iNoOfPhases = aPhaseIntensities.length;
		int iNoOfSteps = 0;
		
		double[] adFinalIntensities = target.getIntensities();
		
		Arrays.fill(adFinalIntensities, 0.0);
		
		for(int i=0; i<iNoOfPhases; i++)
		{
			iNoOfSteps = aPhaseIntensities[i].getNoOfSteps();

			if (adPhaseFactor!=null)
			{
				for(int j=0; j<iNoOfSteps; j++)
				{
					adFinalIntensities[j] += ( aPhaseIntensities[i].getIntensity(j) * adPhaseFactor[i] );
				}
			}
			else
			{
				// Without factors, each phase contributes its intensity times its own scale plus
				// its own offset at every step.
				for(int j=0; j<iNoOfSteps; j++)
				{
					adFinalIntensities[j] += ( aPhaseIntensities[i].getIntensity(j) * aPhaseIntensities[i].getScale() + aPhaseIntensities[i].getOffset() );
				}
			}
			
			if (bSetScale)
			{
				// Stores the fitted factor as the phase's scale, so a later mix without factors
				// uses it.
				aPhaseIntensities[i].setScale(adPhaseFactor[i]);
			}
		}
		
		double dMaxIntensity=0.0;
		double dAbsMisfit=0.0;
		
		// The misfit covers every target step, masked ones included: absolute differences
		// totalling 50 against a pattern total of 1000 give 5.0 percent.
		for (int j=0; j < adFinalIntensities.length; j++)
	    {
	    	if (dMaxIntensity<adFinalIntensities[j])
	    		dMaxIntensity=adFinalIntensities[j];
	    	
	    	dAbsMisfit += Math.abs(adFinalIntensities[j] - _fittedPattern.getIntensity(j));
	    }
		
	    target.setMaxIntensity(dMaxIntensity);
	    
	    _dMisfit = (dAbsMisfit / _dFittedTotalIntensity) * 100.0;
	}

	public double getMisfit()
	{
		return _dMisfit;
	}
	
	private double[] fittedIntensities()
	{
		double[] adIntens = new double[_fittedPattern.getNoOfSteps()];
		
		for (int i=0; i<_fittedPattern.getNoOfSteps(); i++)
		{
			adIntens[i] = _fittedPattern.getIntensity(i);
		}
		
		return adIntens;
	}
}
