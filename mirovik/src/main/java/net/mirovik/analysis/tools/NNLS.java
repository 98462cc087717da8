package net.mirovik.analysis.tools;

import org.netlib.util.doubleW;
import org.netlib.util.intW;

/**
 * Non-negative least squares by the active set method of Lawson and Hanson: finds x >= 0 that
 * minimises |A x - b|. Keeps no state between calls, so several threads may call it at once.
 */
public class NNLS
{
	/**
	 * @param a      mda rows (one per step) by n columns (one per phase); not changed
	 * @param b      mda measured intensities; not changed
	 * @param x      receives the n non-negative factors
	 * @param rnorm  receives the norm of the residual b - A x
	 * @param w      n slots; receives the dual vector A'(b - A x)
	 * @param zz     mda slots of work space
	 * @param index  n slots; receives the phases with positive factors first
	 * @param mode   1 solved, 2 bad dimensions, 3 iteration limit reached
	 */
	public static void NNLS(double[][] a, int mda, int n, double[] b, double[] x,
							doubleW rnorm, double[] w, double[] zz, int[] index, intW mode)
	{
		if (mda <= 0 || n <= 0 || a.length < mda || b.length < mda || x.length < n
				|| w.length < n || zz.length < mda || index.length < n)
		{
			mode.val = 2;
			return;
		}
		for (int i = 0; i < mda; i++)
		{
			if (a[i].length < n)
			{
				mode.val = 2;
				return;
			}
		}
		mode.val = 1;

		double dNormA = 0.0;
		for (int j = 0; j < n; j++)
		{
			double dColumn = 0.0;
			for (int i = 0; i < mda; i++)
			{
				dColumn += Math.abs(a[i][j]);
			}
			dNormA = Math.max(dNormA, dColumn);
		}
		double dTol = 10.0 * Math.ulp(1.0) * dNormA * Math.max(mda, n);

		boolean[] abPassive = new boolean[n];
		double[] adZ = new double[n];
		java.util.Arrays.fill(x, 0, n, 0.0);
		int iIterations = 0;
		int iMaxIterations = 3 * n;

		dual(a, mda, n, b, x, w, zz);
		while (true)
		{
			int iEnter = -1;
			for (int j = 0; j < n; j++)
			{
				if (!abPassive[j] && w[j] > dTol && (iEnter < 0 || w[j] > w[iEnter]))
				{
					iEnter = j;
				}
			}
			if (iEnter < 0)
			{
				break;
			}
			if (iIterations++ >= iMaxIterations)
			{
				mode.val = 3;
				break;
			}
			abPassive[iEnter] = true;
			solvePassive(a, mda, n, b, abPassive, adZ);
			if (adZ[iEnter] <= 0.0)
			{
				// Round-off made the entering column useless: it leaves again and is not tried
				// until the dual vector is computed anew.
				abPassive[iEnter] = false;
				w[iEnter] = 0.0;
				continue;
			}
			while (true)
			{
				double dAlpha = 2.0;
				for (int j = 0; j < n; j++)
				{
					if (abPassive[j] && adZ[j] <= 0.0)
					{
						dAlpha = Math.min(dAlpha, x[j] / (x[j] - adZ[j]));
					}
				}
				if (dAlpha > 1.0)
				{
					System.arraycopy(adZ, 0, x, 0, n);
					break;
				}
				for (int j = 0; j < n; j++)
				{
					if (abPassive[j])
					{
						boolean bBound = adZ[j] <= 0.0 && x[j] / (x[j] - adZ[j]) <= dAlpha;
						x[j] += dAlpha * (adZ[j] - x[j]);
						if (bBound || x[j] <= dTol)
						{
							x[j] = 0.0;
							abPassive[j] = false;
						}
					}
				}
				solvePassive(a, mda, n, b, abPassive, adZ);
			}
			dual(a, mda, n, b, x, w, zz);
		}

		double dResidual = 0.0;
		for (int i = 0; i < mda; i++)
		{
			dResidual += zz[i] * zz[i];
		}
		rnorm.val = Math.sqrt(dResidual);

		int iPosition = 0;
		for (int j = 0; j < n; j++)
		{
			if (abPassive[j])
			{
				index[iPosition++] = j;
			}
		}
		for (int j = 0; j < n; j++)
		{
			if (!abPassive[j])
			{
				index[iPosition++] = j;
			}
		}
	}

	/**
	 * Puts the residual b - A x into zz and the dual vector A'(b - A x) into w.
	 */
	private static void dual(double[][] a, int mda, int n, double[] b, double[] x,
							 double[] w, double[] zz)
	{
		for (int i = 0; i < mda; i++)
		{
			double dSum = b[i];
			for (int j = 0; j < n; j++)
			{
				dSum -= a[i][j] * x[j];
			}
			zz[i] = dSum;
		}
		for (int j = 0; j < n; j++)
		{
			double dSum = 0.0;
			for (int i = 0; i < mda; i++)
			{
				dSum += a[i][j] * zz[i];
			}
			w[j] = dSum;
		}
	}

	/**
	 * Unconstrained least squares over the passive columns by Householder QR; z of the other
	 * columns is zero.
	 */
	private static void solvePassive(double[][] a, int mda, int n, double[] b,
									 boolean[] abPassive, double[] z)
	{
		int iP = 0;
		int[] aiColumn = new int[n];
		for (int j = 0; j < n; j++)
		{
			z[j] = 0.0;
			if (abPassive[j])
			{
				aiColumn[iP++] = j;
			}
		}
		double[][] adQR = new double[iP][mda];
		for (int k = 0; k < iP; k++)
		{
			for (int i = 0; i < mda; i++)
			{
				adQR[k][i] = a[i][aiColumn[k]];
			}
		}
		double[] adB = new double[mda];
		System.arraycopy(b, 0, adB, 0, mda);
		double[] adDiag = new double[iP];

		for (int k = 0; k < iP && k < mda; k++)
		{
			double[] adV = adQR[k];
			double dNorm = 0.0;
			for (int i = k; i < mda; i++)
			{
				dNorm = Math.hypot(dNorm, adV[i]);
			}
			if (dNorm == 0.0)
			{
				continue;
			}
			if (adV[k] > 0.0)
			{
				dNorm = -dNorm;
			}
			for (int i = k; i < mda; i++)
			{
				adV[i] /= -dNorm;
			}
			adV[k] += 1.0;
			for (int l = k + 1; l < iP; l++)
			{
				reflect(adV, adQR[l], k, mda);
			}
			reflect(adV, adB, k, mda);
			adDiag[k] = dNorm;
		}
		for (int k = Math.min(iP, mda) - 1; k >= 0; k--)
		{
			if (adDiag[k] == 0.0)
			{
				continue;
			}
			double dSum = adB[k];
			for (int l = k + 1; l < iP && l < mda; l++)
			{
				dSum -= adQR[l][k] * z[aiColumn[l]];
			}
			z[aiColumn[k]] = dSum / adDiag[k];
		}
	}

	/**
	 * Applies the reflection I - v v' / v[k], stored in v from row k on, to y.
	 */
	private static void reflect(double[] adV, double[] adY, int k, int mda)
	{
		double dSum = 0.0;
		for (int i = k; i < mda; i++)
		{
			dSum += adV[i] * adY[i];
		}
		dSum = -dSum / adV[k];
		for (int i = k; i < mda; i++)
		{
			adY[i] += dSum * adV[i];
		}
	}
}
