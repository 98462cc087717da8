/*
 * Computes a scalar intensity per data point from complex structure factors F, Fk and F0, each
 * point's z value and a layer-count distribution. It adds |F|² times an interference sum of the
 * mean plus doubled weighted cosines. It adds the real parts of the cross terms conj(F0)·F and
 * conj(F0)·Fk, rotated by the phase 2π·dDSpacing0·z, and the cross term conj(F)·Fk. It also adds
 * the squared moduli of F0 and Fk. The cross terms are weighted by two complex sums over layer
 * distances, one using tail contents of larger classes and one using each class's own content. A
 * non-zero dDeltaDSpacing additionally damps every layer-distance term by a Gaussian factor in n
 * and z.
 */
package net.mirovik.xrd.mod.equation;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.exp;
import static java.lang.Math.sin;

import java.io.Serializable;

import net.mirovik.xrd.Z;
import net.mirovik.xrd.util.Distribution;

/**
 * Set of equations for computation of theoretical intensities of (10l)
 * -diffraction of edge Mn-rich twinned Birnessite-type slabs.
 */
public class MonoEdgeEquation
        extends Equation
        implements Serializable
{
    /* Unique class identifier. */
    private static final long serialVersionUID = -3841394500833030824L;

    public MonoEdgeEquation() {
    }

    /**
     * For each input value of scattering vector counts theoretical end-member
     * of edge Mn-rich twinned Birnessite-type slabs.
     */
    public void compute ( double[] adFRe, double[] adFIm,
                          double[] adFkRe, double[] adFkIm,
                          double[] adF0Re, double[] adF0Im,
                          double dDSpacing, double dDeltaDSpacing,
                          double dDSpacing0, Z z,
                          Distribution distr, double[] adIntens )
    {
        assert ( adFRe.length == adFIm.length );
        assert ( adFRe.length == adIntens.length );
        assert ( adFkRe.length == adFRe.length );
        assert ( adFkRe.length == adFkIm.length );
        assert ( adF0Re.length == adFRe.length );
        assert ( adF0Re.length == adF0Im.length );

        final int iNoOfData = adIntens.length;
        // With fewer than two classes the n-loops are empty, so S2 is zero and the first term
        // reduces to the mean times |F|².
        final int iNmax = distr.getNoOfClasses();
        final double dNmean = distr.getMean();
        // dTwoPiKsi sets the phase step per layer distance (2π·dDSpacing·n·z); dTwoPiKsi0 gives
        // the single phase applied to the F0 cross terms.
        final double dTwoPiKsi = 2.0 * PI * dDSpacing;
        final double dTwoPiKsi0 = 2.0 * PI * dDSpacing0;
        // An exact zero spread takes the branch without exp calls; the other branch would give the
        // same values here, since each damping factor is then exp(0)=1.
        if ( dDeltaDSpacing == 0.0 ) {
            double dSubTotal1;
            double dSubTotal2Re, dSubTotal2Im;
            double dSubTotal3Re, dSubTotal3Im;
            double dFactor;
            double dF0FRe, dF0FIm;
            double dExp2Re, dExp2Im;
            double dF0FExp2Re, dF0FExp2Im;
            double dFFkRe, dFFkIm;
            double dF0FkRe, dF0FkIm;
            double dExp4Re, dExp4Im;
            double dF0FkExp4Re, dF0FkExp4Im;
            for ( int i = 0; i < iNoOfData; i++ ) {
                dSubTotal1 = 0.0;
                // Weight for layer distance n is the sum over m>n of (m-n)·content(m); with
                // contents p1, p2, p3 this gives n=1: p2+2·p3 and n=2: p3, after which the sum is
                // doubled and the mean added.
                for ( int n = 1; n < iNmax; n++ ) {
                    dFactor = 0.0;
                    for ( int m = n + 1; m <= iNmax; m++ ) {
                        dFactor += ( m - n ) * distr.getContent( m );
                    }
                    dSubTotal1 += dFactor * cos( dTwoPiKsi * n * z.getZ( i ) );
                }
                dSubTotal1 *= 2.0;
                dSubTotal1 += dNmean;
                adIntens[ i ] = ( adFRe[ i ] * adFRe[ i ] + adFIm[ i ] * adFIm[ i ] )
                        * dSubTotal1;

                dSubTotal2Re = 0.0;
                dSubTotal2Im = 0.0;
                // S2 accumulates, as a complex sum, the tail content of classes above n times
                // exp(i·2π·dDSpacing·n·z); with p1, p2, p3 the weights are p2+p3 and p3.
                for ( int n = 1; n < iNmax; n++ ) {
                    dFactor = 0.0;
                    for ( int m = n + 1; m <= iNmax; m++ ) {
                        dFactor += distr.getContent( m );
                    }
                    dSubTotal2Re += dFactor * cos( dTwoPiKsi * n * z.getZ( i ) );
                    dSubTotal2Im += dFactor * sin( dTwoPiKsi * n * z.getZ( i ) );
                }
                // dF0F is conj(F0)·F; it is rotated by exp(i·2π·dDSpacing0·z), and twice the real
                // part of (1+S2) times the result is added.
                dF0FRe = adF0Re[ i ] * adFRe[ i ] + adF0Im[ i ] * adFIm[ i ];
                dF0FIm = adF0Re[ i ] * adFIm[ i ] - adFRe[ i ] * adF0Im[ i ];
                dExp2Re = cos( dTwoPiKsi0 * z.getZ( i ) );
                dExp2Im = sin( dTwoPiKsi0 * z.getZ( i ) );
                dF0FExp2Re = dF0FRe * dExp2Re - dF0FIm * dExp2Im;
                dF0FExp2Im = dF0FRe * dExp2Im + dF0FIm * dExp2Re;
                adIntens[ i ] += 2.0 * ( ( dSubTotal2Re + 1.0 ) * dF0FExp2Re
                        - dSubTotal2Im * dF0FExp2Im );

                dSubTotal3Re = 0.0;
                dSubTotal3Im = 0.0;
                // S3 weights every class m, including the largest, by its own content and the
                // phase 2π·dDSpacing·m·z.
                for ( int m = 1; m <= iNmax; m++ ) {
                    dSubTotal3Re += distr.getContent( m ) * cos( dTwoPiKsi * m * z.getZ( i ) );
                    dSubTotal3Im += distr.getContent( m ) * sin( dTwoPiKsi * m * z.getZ( i ) );
                }
                // dFFk is conj(F)·Fk; this adds twice the real part of (S2+S3)·conj(F)·Fk.
                dFFkRe = adFRe[ i ] * adFkRe[ i ] + adFIm[ i ] * adFkIm[ i ];
                dFFkIm = adFRe[ i ] * adFkIm[ i ] - adFkRe[ i ] * adFIm[ i ];
                adIntens[ i ] += 2.0 * ( ( dSubTotal2Re + dSubTotal3Re ) * dFFkRe
                        - ( dSubTotal2Im + dSubTotal3Im ) * dFFkIm );

                // dF0Fk is conj(F0)·Fk with the same phase factor as dExp2, weighted by S3; the
                // squared moduli of F0 and Fk then close the sum.
                dF0FkRe = adF0Re[ i ] * adFkRe[ i ] + adF0Im[ i ] * adFkIm[ i ];
                dF0FkIm = adF0Re[ i ] * adFkIm[ i ] - adFkRe[ i ] * adF0Im[ i ];
                dExp4Re = cos( dTwoPiKsi0 * z.getZ( i ) );
                dExp4Im = sin( dTwoPiKsi0 * z.getZ( i ) );
                dF0FkExp4Re = dF0FkRe * dExp4Re - dF0FkIm * dExp4Im;
                dF0FkExp4Im = dF0FkRe * dExp4Im + dF0FkIm * dExp4Re;
                adIntens[ i ] += 2.0 * ( dF0FkExp4Re * dSubTotal3Re - dF0FkExp4Im * dSubTotal3Im );
                adIntens[ i ] += adF0Re[ i ] * adF0Re[ i ] + adF0Im[ i ] * adF0Im[ i ];
                adIntens[ i ] += adFkRe[ i ] * adFkRe[ i ] + adFkIm[ i ] * adFkIm[ i ];
            }
        } else {
            // The constant is negative, -2π²·δ², so each damping factor exp(constant·n·z²) is
            // below 1 and shrinks with n and z; for δ=0.1, n=2, z=1 it is exp(-0.395)≈0.674.
            final double dTwoPiSquareDeltaSquare = -2.0 * PI * PI
                    * dDeltaDSpacing * dDeltaDSpacing;
            double dSubTotal1;
            double dSubTotal2Re, dSubTotal2Im;
            double dSubTotal3Re, dSubTotal3Im;
            double dFactor;
            double dDSpacingDeltaTerm;
            double dF0FRe, dF0FIm;
            double dExp2Re, dExp2Im;
            double dF0FExp2Re, dF0FExp2Im;
            double dFFkRe, dFFkIm;
            double dF0FkRe, dF0FkIm;
            double dExp4Re, dExp4Im;
            double dF0FkExp4Re, dF0FkExp4Im;
            // Apart from the damping, this loop repeats the zero-spread loop term by term.
            for ( int i = 0; i < iNoOfData; i++ ) {
                dSubTotal1 = 0.0;
                for ( int n = 1; n < iNmax; n++ ) {
                    dFactor = 0.0;
                    for ( int m = n + 1; m <= iNmax; m++ ) {
                        dFactor += ( m - n ) * distr.getContent( m );
                    }
                    dSubTotal1 += dFactor * cos( dTwoPiKsi * n * z.getZ( i ) )
                            * exp( dTwoPiSquareDeltaSquare * n * z.getZ( i )
                            * z.getZ( i ) );
                }
                dSubTotal1 *= 2.0;
                dSubTotal1 += dNmean;
                adIntens[ i ] = ( adFRe[ i ] * adFRe[ i ] + adFIm[ i ] * adFIm[ i ] )
                        * dSubTotal1;

                dSubTotal2Re = 0.0;
                dSubTotal2Im = 0.0;
                for ( int n = 1; n < iNmax; n++ ) {
                    dFactor = 0.0;
                    for ( int m = n + 1; m <= iNmax; m++ ) {
                        dFactor += distr.getContent( m );
                    }
                    // S2 and S3 use the same damping as the first sum, evaluated per layer
                    // distance, while the F0 phase factors stay undamped.
                    dDSpacingDeltaTerm = exp( dTwoPiSquareDeltaSquare * n * z.getZ( i )
                            * z.getZ( i ) );
                    dSubTotal2Re += dFactor * dDSpacingDeltaTerm * cos( dTwoPiKsi * n * z.getZ( i ) );
                    dSubTotal2Im += dFactor * dDSpacingDeltaTerm * sin( dTwoPiKsi * n * z.getZ( i ) );
                }
                dF0FRe = adF0Re[ i ] * adFRe[ i ] + adF0Im[ i ] * adFIm[ i ];
                dF0FIm = adF0Re[ i ] * adFIm[ i ] - adFRe[ i ] * adF0Im[ i ];
                dExp2Re = cos( dTwoPiKsi0 * z.getZ( i ) );
                dExp2Im = sin( dTwoPiKsi0 * z.getZ( i ) );
                dF0FExp2Re = dF0FRe * dExp2Re - dF0FIm * dExp2Im;
                dF0FExp2Im = dF0FRe * dExp2Im + dF0FIm * dExp2Re;
                adIntens[ i ] += 2.0 * ( ( dSubTotal2Re + 1.0 ) * dF0FExp2Re
                        - dSubTotal2Im * dF0FExp2Im );

                dSubTotal3Re = 0.0;
                dSubTotal3Im = 0.0;
                for ( int m = 1; m <= iNmax; m++ ) {
                    dDSpacingDeltaTerm = exp( dTwoPiSquareDeltaSquare * m * z.getZ( i )
                            * z.getZ( i ) );
                    dSubTotal3Re += distr.getContent( m ) * dDSpacingDeltaTerm
                            * cos( dTwoPiKsi * m * z.getZ( i ) );
                    dSubTotal3Im += distr.getContent( m ) * dDSpacingDeltaTerm
                            * sin( dTwoPiKsi * m * z.getZ( i ) );
                }
                dFFkRe = adFRe[ i ] * adFkRe[ i ] + adFIm[ i ] * adFkIm[ i ];
                dFFkIm = adFRe[ i ] * adFkIm[ i ] - adFkRe[ i ] * adFIm[ i ];
                adIntens[ i ] += 2.0 * ( ( dSubTotal2Re + dSubTotal3Re ) * dFFkRe
                        - ( dSubTotal2Im + dSubTotal3Im ) * dFFkIm );

                dF0FkRe = adF0Re[ i ] * adFkRe[ i ] + adF0Im[ i ] * adFkIm[ i ];
                dF0FkIm = adF0Re[ i ] * adFkIm[ i ] - adFkRe[ i ] * adF0Im[ i ];
                dExp4Re = cos( dTwoPiKsi0 * z.getZ( i ) );
                dExp4Im = sin( dTwoPiKsi0 * z.getZ( i ) );
                dF0FkExp4Re = dF0FkRe * dExp4Re - dF0FkIm * dExp4Im;
                dF0FkExp4Im = dF0FkRe * dExp4Im + dF0FkIm * dExp4Re;
                adIntens[ i ] += 2.0 * ( dF0FkExp4Re * dSubTotal3Re - dF0FkExp4Im * dSubTotal3Im );
                adIntens[ i ] += adF0Re[ i ] * adF0Re[ i ] + adF0Im[ i ] * adF0Im[ i ];
                adIntens[ i ] += adFkRe[ i ] * adFkRe[ i ] + adFkIm[ i ] * adFkIm[ i ];
            }
        }
    }
}
