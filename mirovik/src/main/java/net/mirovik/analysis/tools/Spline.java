/*
 * Solves for natural cubic spline second derivatives over values at unit spacing, so both end
 * values stay 0, then interpolates between neighbouring points.
 */
package net.mirovik.analysis.tools;

public class Spline
{
	private double[] _adY = null;
	private double[] _adY2 = null;

	public Spline(double adY[])
	{
		_adY = adY;
		int iN = _adY.length;
		
		_adY2 = new double[iN];
		double[] adU  = new double[iN];
		
		for(int i=1;i<iN-1; i++)
		{
			_adY2[i] = -1.0 / (4 + _adY2[i-1]); 			
			adU[i] = (6 * (_adY[i+1] - 2*_adY[i] + _adY[i-1]) - adU[i-1]) / (4 + _adY2[i-1]);			
		}
		
		for(int j=iN-2;j>=0; j--)
		{
			_adY2[j] = _adY2[j] * _adY2[j+1] + adU[j];
		}
	}
	
	/**
	 * Gives the value at fraction dT from point iN to iN+1, so iN must be below the length minus
	 * one.
	 */
	public double fn(int iN, double dT)
	{
	    return dT*_adY[iN+1] - (dT-1) * dT * ( (dT-2)*_adY2[iN] - (dT+1)*_adY2[iN+1] ) / 6.0 + _adY[iN] - dT*_adY[iN];
	}

}
