/*
 * Fits a natural cubic spline through the given points with Commons Math's SplineInterpolator,
 * keeps its piecewise polynomials, and derives an area figure from them. The spline is built once
 * in the constructor, which also evaluates it at every x value and prints those values and
 * progress lines to standard output.
 */
package net.mirovik.analysis.tools;

import org.apache.commons.math.analysis.PolynomialFunction;
import org.apache.commons.math.analysis.PolynomialSplineFunction;
import org.apache.commons.math.analysis.SplineInterpolator;

public class NaturalCubicSpline
{
	private double[] xValues 		= null;
	private double[] yValues  	= null;
	private double stepSize 		= 0.0;
	private int degree 			= 3;
	
	private double[] splineFunctionValues = null;
	private SplineInterpolator splineInterpolator = null;
	private PolynomialSplineFunction splineFunction = null;
	private PolynomialFunction[] polynomials = null;
	
	public NaturalCubicSpline( double[] xValues, double[] yValues)
	{
		this.xValues = xValues;
		this.yValues = yValues;
		
		splineFunction = constructNaturalCubicSplineFunction();
		polynomials = splineFunction.getPolynomials();
	}
	
	public NaturalCubicSpline( double[] xValues, double[] yValues, double stepSize)
	{
		// stepSize is set only after the spline is built. The two-argument constructor leaves it
		// at 0, which findIntegral reads as a request to derive it.
		this(xValues, yValues);
		
		this.stepSize = stepSize;

	}
	
	public PolynomialSplineFunction constructNaturalCubicSplineFunction()
	{
		System.out.println("interpolation....");
		splineInterpolator = new SplineInterpolator();  // default natural cubic spline interpolator (zero second derivatives at the ends)
		System.out.println("interpolation ok?");
		splineFunction = (PolynomialSplineFunction) splineInterpolator.interpolate( xValues, yValues);
		
		splineFunctionValues = new double[xValues.length];
		
		// A failure while evaluating at the knots is only printed; the spline is still returned,
		// and the values array may be partly filled.
		try
		{
			for (int i=0; i<splineFunctionValues.length; i++)
			{ 
				splineFunctionValues[i] = splineFunction.value(xValues[i]);
				System.out.println(splineFunctionValues[i]);
			}

		}
		catch (Exception e)
		{
			System.out.println("Error:  Could not get the natural cubic spline values.");
		}
		
		return splineFunction;
		
	}
	
	public PolynomialFunction[] getPolynomials()
	{
		return polynomials;
	}
	
	public double[] getCoefficientsForPolynomial( PolynomialFunction polynomial)
	{
		return polynomial.getCoefficients();
	}
	
	public double findIntegral()
	{
		double area = 0.0;
		
		double[] coefficientSums = getCoefficientsForPolynomial(polynomials[0]);
		double[] coefficients = null;
		for(int i=1; i<polynomials.length; i++){
			coefficients = getCoefficientsForPolynomial(polynomials[i]);
			for (int j=0; j<coefficients.length; j++){
				coefficientSums[j] += coefficients[j];
				System.out.println("coefficientSums[" + j + "] = " + coefficientSums[j]);
			}
		}
		if (stepSize==0)
		{
			// Uses the mean spacing of the x values: five points from 0 to 10 give (10 - 0) / 4 =
			// 2.5.
			stepSize = (xValues[xValues.length-1] - xValues[0]) / (xValues.length - 1);
		}
		System.out.println("stepSize = " + stepSize);
		// Integrates the summed cubic from 0 to stepSize term by term; summed coefficients [1, 2,
		// 0, 0] with a step of 1 give 1 + 2/2 = 2.
		for (int n=3; n>=0; n--)
		{
			area += (Math.pow(stepSize, n+1) / (n+1)) * coefficientSums[n];
		}
		
		return area;
	}
}
