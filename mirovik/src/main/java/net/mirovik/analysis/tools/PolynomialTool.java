package net.mirovik.analysis.tools;

import jamlab.Polyfit;

/**
 * Evaluates y at any x from a polynomial fitted to an odd-sized window of data points centred near
 * that x.
 */
public class PolynomialTool
{

	// data points (Y as a function of X)
	private double[] _adX = null;
	private double[] _adY = null;
	
	// number of points to use in each window
	// at least 3 and must be odd
	private int _iNoOfPoints = -1;
	
	// (_iNoOfPoints - 1)/2
	private int _iTail = -1;
	
	// degree 2 - quadratic
	// degree 3 - cubic
	// degree 4 - quartic
	private int _iPolynomialOrder = -1;
	
	// points that slide through data
	private double[] _adWindowX = null;
	private double[] _adWindowY = null;
	
	// this giver some extra fast as points increase
	// since we start from known point and we get values
	// on the right side, we need to position in respect
	// to the last point
	private int _iLastAskedIndex = 0;
	
	private Polyfit polyf = null;
	private double[] adCoef = null;	
	
	public PolynomialTool(double[] adX, double[] adY,
					      int iNoOfPoints, int iPolynomialOrder) throws IllegalArgumentException
	{
		if (adX.length!=adY.length)
		{
			throw new IllegalArgumentException("data length do not match");
		}
		// The window needs a centre point and must fit within the data.
		if (iNoOfPoints%2==0 || iNoOfPoints <3 || iNoOfPoints>adX.length)
		{
			throw new IllegalArgumentException("iNoOfPoints (" + iNoOfPoints + ") must be an odd number, at least 3, at most number of points in the pattern");		
		}
		if (iPolynomialOrder < 0 || iPolynomialOrder>4)
		{
			throw new IllegalArgumentException("iPolynomialOrder must be within [0-4] range");
		}
		
		this._adX = adX;
		this._adY = adY;
		
		this._iNoOfPoints = iNoOfPoints;
		// Integer division. For example, 5 points gives a tail of 2 on each side.
		this._iTail = iNoOfPoints/2;
		this._iPolynomialOrder = iPolynomialOrder;
		
		this._adWindowX = new double[iNoOfPoints];
		this._adWindowY = new double[iNoOfPoints];
		
		adCoef = new double[_iPolynomialOrder + 1];		
	}
	
	public double getValueAt(double dX) throws Exception
	{
		// The search resumes from the previous answer and moves only forward, so queries are
		// expected in ascending x.
		int iStep = getIndexOf(dX, _adX, _iLastAskedIndex);
		_iLastAskedIndex = iStep;

		// if we are near the beginning of data
		// center so we can get values on its left
		if (iStep < _iTail) iStep = _iTail;
		
		// if we are near the end of data
		// center so we can get values on its right
		if (iStep > (_adX.length - _iTail -1) ) iStep = _adX.length - _iTail - 1;
		
		// The window covers iStep-tail to iStep+tail. For example, 7 points with iStep 10 uses
		// indices 7 to 13.
		for(int j=0;j<_iNoOfPoints;j++)
		{
			_adWindowY[j]= _adY[iStep- _iTail + j];
			_adWindowX[j]= _adX[iStep- _iTail + j];
		}
		
		polyf  = new Polyfit(_adWindowX, _adWindowY, _iPolynomialOrder);
		// Coefficients come highest power first: adCoef[0] multiplies x^order and the last one is
		// the constant term.
		adCoef = polyf.getPolyCoeffMatrix().getColumnPackedCopy();

		double dY = 0.0;
		
		switch (_iPolynomialOrder)
		{
		// The cases fall through on purpose, adding every lower power down to the constant. The
		// index is order minus power.
		case 4:
			dY += adCoef[0]*dX*dX*dX*dX;
		case 3:
			dY += adCoef[-3+_iPolynomialOrder]*dX*dX*dX;
		case 2:
			dY += adCoef[-2+_iPolynomialOrder]*dX*dX;
		case 1:
			dY += adCoef[-1+_iPolynomialOrder]*dX;
		case 0:
			dY += adCoef[_iPolynomialOrder];
			break;
		default:
			assert false : "Illegal polynomial order: " + _iPolynomialOrder;
			break;
		}
		
		// do not return negative values as results
		return (Math.max(dY, 0.0));
	}
	
	/**
	 * Advances while dValue exceeds the current point, then steps back one if the previous point
	 * is closer. For example, {0,1,2} with dValue 1.4 from index 0 stops at 2 and returns 1.
	 */
	private int getIndexOf(double dValue, double[] adValues, int iLastIndex)
	{
		int iNewIndex = iLastIndex;
		
		while(iNewIndex < (adValues.length - 1) && dValue > adValues[iNewIndex]) iNewIndex++;
				
		if (iNewIndex>0)
		{
			// pick the closest point
			if (Math.abs(dValue - adValues[iNewIndex-1]) < Math.abs(dValue - adValues[iNewIndex]))
			{
				iNewIndex--;
			}
		}

		return iNewIndex;
	}
	
	/**
	 * Coefficients of the last fit. Before any getValueAt they are all zeros, with length order+1.
	 */
	public double[] getCoefficients()
	{
		return adCoef;
	}
}
