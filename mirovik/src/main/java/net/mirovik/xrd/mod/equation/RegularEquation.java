package net.mirovik.xrd.mod.equation;

import java.io.Serializable;

import net.mirovik.xrd.util.Distribution;

/**
 * This class computes intensities using the regular equation.
 */
public class RegularEquation
	extends Equation
	implements Serializable
{
	static private final long serialVersionUID = 7215133385720694684L;

/**
 * Computes intensities using the regular equation.
 * @param adQRe The real part of Q matrices, one per data point.
 * @param adQIm The imaginary part of Q matrices, one per data point.
 * @param distr The distribution of thicknesses.
 * @param adW The W matrix.
 * @param adVRe The real part of V matrices, one per data point.
 * @param adVIm The imaginary part of V matrices, one per data point.
 * @param adIntens Resulting intensities.
 */
	public void compute(double[][][] adQRe, double[][][] adQIm, Distribution distr, double[][] adW,
		double[][][] adVRe, double[][][] adVIm, double[] adIntens)
	{
		assert adQRe.length == adQIm.length;
		assert adQRe[0].length == adQIm[0].length;
		assert adQRe[0][0].length == adQIm[0][0].length;

		// The number of data points comes from adIntens, so every Q and V array must hold at least
		// that many matrices.
		int iNoOfData = adIntens.length;
		int iNmax = distr.getNoOfClasses();
		// These scratch matrices are allocated once and reused for every data point.
		double[][][] adQnRe = new double[iNmax][adQRe[0].length][adQRe[0][0].length];
		double[][][] adQnIm = new double[iNmax][adQIm[0].length][adQIm[0][0].length];
		double[][] adSubTotalRe = new double[adQRe[0].length][adQRe[0][0].length];
		double[][] adSubTotalIm = new double[adQIm[0].length][adQIm[0][0].length];
		double[][] adSubSubTotalRe = new double[adQRe[0].length][adQRe[0][0].length];
		double[][] adSubSubTotalIm = new double[adQIm[0].length][adQIm[0][0].length];
		double[][] adNE = diag(distr.getMean(), adQRe[0].length);
		double dFactor;
		double[][] adVWRe = new double[adQRe[0].length][adQRe[0][0].length];
		double[][] adVWIm = new double[adQIm[0].length][adQIm[0][0].length];
		double[][] adWIm = new double[adQIm[0].length][adQIm[0][0].length];
		double[][] adTotalRe = new double[adQIm[0].length][adQIm[0][0].length];
		double[][] adTotalIm = new double[adQIm[0].length][adQIm[0][0].length];

		for (int i=0; i<iNoOfData; i++)
		{
			if (iNmax > 1)
			{
				// With only one class the n loop below does not run, and the sum reduces to the
				// diagonal term alone.
				createQn(iNmax-1, adQRe[i], adQIm[i], adQnRe, adQnIm);
			}
			for (int n=1; n<iNmax; n++)
			{
				// dFactor is the sum over m > n of (m-n)*content(m). For example, with 3 classes:
				// n=1 gives c2 + 2*c3, and n=2 gives c3.
				dFactor = 0.0;
				for (int m=n+1; m<=iNmax; m++)
				{
					dFactor += (m-n)*distr.getContent(m);
				}
				mult(adQnRe[n], adQnIm[n], 2.0*dFactor, adSubSubTotalRe, adSubSubTotalIm);
				add(adSubTotalRe, adSubTotalIm, adSubSubTotalRe, adSubSubTotalIm);
			}
			// The diagonal term built from the mean is added to the real part only.
			add(adSubTotalRe, adNE);
			// adWIm is never written, so W enters the product with a zero imaginary part.
			mult(adVRe[i], adVIm[i], adW, adWIm, adVWRe, adVWIm);
			mult(adVWRe, adVWIm, adSubTotalRe, adSubTotalIm, adTotalRe, adTotalIm);
			// Only the real part of the final product contributes to the intensity.
			adIntens[i] = spur(adTotalRe);
			// The subtotal accumulates through add(), so it must be cleared here. Otherwise the
			// next data point would include this point's sum.
			reset(adSubTotalRe);
			reset(adSubTotalIm);
		}
	}
}
