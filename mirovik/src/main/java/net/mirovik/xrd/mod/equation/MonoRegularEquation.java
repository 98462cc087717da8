/*
 * Computes an intensity per data point as |F|² times the interference sum mean + 2·Σ over n from 1
 * to iNmax-1 of (Σ over m>n of (m-n)·content(m))·cos(2π·dDSpacing·n·z), where z comes from
 * z.getZ(i). When dDeltaDSpacing is non-zero, each n-term is also multiplied by exp(-2π²·δ²·n·z²).
 * With fewer than two classes the sum is only the mean.
 */
package net.mirovik.xrd.mod.equation;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.exp;

import java.io.Serializable;

import net.mirovik.xrd.Z;
import net.mirovik.xrd.util.Distribution;

/**
 * Set of equations for computation of theoretical intensities of (001)
 * -diffraction of regular mono-type mixed-layer Birnessite-type slabs.
 */
public class MonoRegularEquation extends Equation
        implements Serializable {
    /* Unique class identifier. */
    private static final long serialVersionUID = 4659649684147465993L;

    public MonoRegularEquation() {
    }

    /**
     * For each input value of scattering vector counts theoretical
     * (001) line of a regular mono-type mixed-layer birnessite-type slabs.
     */
    public void compute(double[] adFRe, double[] adFIm, double dDSpacing,
                        double dDeltaDSpacing, Z z, Distribution distr,
                        double[] adIntens) {
        assert (adFRe.length == adFIm.length);
        assert (adFRe.length == adIntens.length);

        final int iNoOfData = adIntens.length;
        final int iNmax = distr.getNoOfClasses();
        final double dNmean = distr.getMean();
        double dSubTotal;
        double dFactor;
        // An exact zero spread skips the exp calls; the damped loop would give the same result,
        // since each factor is then exp(0)=1, and the return keeps that loop from running again.
        if (dDeltaDSpacing == 0.0) {
            final double dTwoPiKsi = 2.0 * PI * dDSpacing;
            for (int i = 0; i < iNoOfData; i++) {
                dSubTotal = 0.0;
                for (int n = 1; n < iNmax; n++) {
                    dFactor = 0.0;
                    for (int m = n + 1; m <= iNmax; m++) {
                        dFactor += (m - n) * distr.getContent(m);
                    }
                    dSubTotal += dFactor * cos(dTwoPiKsi * n * z.getZ(i));
                }
                dSubTotal *= 2.0;
                dSubTotal += dNmean;
                adIntens[i] = (adFRe[i] * adFRe[i] + adFIm[i] * adFIm[i])
                        * dSubTotal;
            }
            return;
        }
        final double dTwoPiKsi = 2.0 * PI * dDSpacing;
        // Negative constant -2π²·δ²: for δ=0.1, n=2, z=1 the damping factor is exp(-0.395)≈0.674.
        final double dTwoPiSquareDeltaSquare = -2.0 * PI * PI
                * dDeltaDSpacing * dDeltaDSpacing;
        double dZTek;
        for (int i = 0; i < iNoOfData; i++) {
            dSubTotal = 0.0;
            dZTek = z.getZ(i);
            for (int n = 1; n < iNmax; n++) {
                dFactor = 0.0;
                for (int m = n + 1; m <= iNmax; m++) {
                    dFactor += (m - n) * distr.getContent(m);
                }
                dSubTotal += dFactor * cos(dTwoPiKsi * n * dZTek)
                        * exp(dTwoPiSquareDeltaSquare * n * dZTek * dZTek);
            }
            dSubTotal *= 2.0;
            dSubTotal += dNmean;
            adIntens[i] = (adFRe[i] * adFRe[i] + adFIm[i] * adFIm[i])
                    * dSubTotal;
        }
    }
}
