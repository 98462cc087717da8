/*
 * Computes an intensity for each data point as the scalar that spur returns from a real matrix
 * built out of five complex matrix products. For point i, the Q matrix is expanded by createQn
 * into the per-class arrays Qn. These are weighted by the layer-count distribution into sums and
 * combined with the matrices V, V0, VK, VPrim (together with Q0) and the weight matrix W. All
 * scratch matrices are allocated once and reused across points, so each block must clear or save
 * them in the order shown.
 */
package net.mirovik.xrd.mod.equation;

import java.io.Serializable;

import net.mirovik.xrd.util.Distribution;

/**
 * Set of equations for computation of theoretical intensities of (10l)
 * -diffraction of edge Mn-rich twinned Birnessite-type slabs.
 */
public class EdgeEquation
        extends Equation
        implements Serializable
{
    /* Unique class identifier. */
    private static final long serialVersionUID = 3276027294967701027L;

    public EdgeEquation() {
    }

    /**
     * For each input value of scattering vector counts theoretical end-member
     * of edge Mn-rich twinned Birnessite-type slabs.
     */
    public void compute ( double[][][] adQRe, double[][][] adQIm, Distribution distr,
            double[][] adW, double[][][] adVRe, double[][][] adVIm,
            double[] adIntens,
            double[][][] adVPrim0Re, double[][][] adVPrimKRe,
            double[][][] adV0Re, double[][][] adV0Im, double[][][] adVKRe,
            double[][][] adVKIm, double[][][] adVPrimRe, double[][][] adVPrimIm,
            double[][][] adQ0Re, double[][][] adQ0Im )
    {
        // These check only that the real and imaginary halves of Q and of V, and Q against V,
        // agree in shape at element 0; they run only with assertions enabled.
        assert ( adQRe.length == adQIm.length );
        assert ( adQRe[ 0 ].length == adQIm[ 0 ].length );
        assert ( adQRe[ 0 ][ 0 ].length == adQIm[ 0 ][ 0 ].length );
        assert ( adVRe.length == adVIm.length );
        assert ( adVRe[ 0 ].length == adVIm[ 0 ].length );
        assert ( adVRe[ 0 ][ 0 ].length == adVIm[ 0 ][ 0 ].length );
        assert ( adQRe.length == adVRe.length );
        assert ( adQRe[ 0 ].length == adVRe[ 0 ].length );
        assert ( adQRe[ 0 ][ 0 ].length == adVRe[ 0 ][ 0 ].length );

        final int iNoOfData = adIntens.length;

        final int iNmax = distr.getNoOfClasses();
        final int iRank = adW.length;
        // Qn has iNmax+1 slots so it can be indexed directly by class n from 1 to iNmax; slot 0 is
        // never read here.
        double[][][] adQnRe = new double[ iNmax + 1 ][ iRank ][ iRank ];
        double[][][] adQnIm = new double[ iNmax + 1 ][ iRank ][ iRank ];
        double[][] adSigmaRe = new double[ iRank ][ iRank ];
        double[][] adSigmaIm = new double[ iRank ][ iRank ];
        double[][] adSubSigmaRe = new double[ iRank ][ iRank ];
        double[][] adSubSigmaIm = new double[ iRank ][ iRank ];
        // adWIm is never written, so W enters every complex product as a purely real matrix.
        double[][] adWIm = new double[ iRank ][ iRank ];
        double[][] adVWRe = new double[ iRank ][ iRank ];
        double[][] adVWIm = new double[ iRank ][ iRank ];
        double[][] adVWQRe = new double[ iRank ][ iRank ];
        double[][] adVWQIm = new double[ iRank ][ iRank ];
        double[][] ad1NE = diag( distr.getMean(), iRank );

        double[][] ad1TotalRe = new double[ iRank ][ iRank ];
        double[][] ad1TotalIm = new double[ iRank ][ iRank ];
        double[][] ad2TotalRe = new double[ iRank ][ iRank ];
        double[][] ad2TotalIm = new double[ iRank ][ iRank ];
        double[][] ad3TotalRe = new double[ iRank ][ iRank ];
        double[][] ad3TotalIm = new double[ iRank ][ iRank ];
        double[][] ad4TotalRe = new double[ iRank ][ iRank ];
        double[][] ad4TotalIm = new double[ iRank ][ iRank ];
        double[][] ad5VSumRe = new double[ iRank ][ iRank ];
        double[][] ad5TotalRe = new double[ iRank ][ iRank ];

        double[][] adStorageSigma1Re = new double[ iRank ][ iRank ];
        double[][] adStorageSigma1Im = new double[ iRank ][ iRank ];
        double[][] adStorageSigma2Re = new double[ iRank ][ iRank ];
        double[][] adStorageSigma2Im = new double[ iRank ][ iRank ];
        double[][] adTotalRe = new double[ iRank ][ iRank ];
        int n, m;
        double dFactor;

        for ( int i = 0; i < iNoOfData; i++ ) {
            // With no classes, the Qn arrays are never filled and stay zero, so the
            // Qn-weighted sums contribute nothing.
            if ( iNmax >= 1 ) {
                createQn ( iNmax, adQRe[ i ], adQIm[ i ], adQnRe, adQnIm );
            }
            // Weight for class n is the sum over m>n of (m-n)·content(m); with three classes p1,
            // p2, p3 this gives n=1: p2+2·p3 and n=2: p3, each doubled in the mult below.
            for ( n = 1; n < iNmax; n++ ) {
                dFactor = 0.0;
                for ( m = n + 1; m <= iNmax; m++ ) {
                    dFactor += ( m - n ) * distr.getContent( m );
                }
                mult( adQnRe[ n ], adQnIm[ n ], 2.0 * dFactor, adSubSigmaRe, adSubSigmaIm );
                add( adSigmaRe, adSigmaIm, adSubSigmaRe, adSubSigmaIm );
            }
            add( adSigmaRe, ad1NE );
            mult( adVRe[ i ], adVIm[ i ], adW, adWIm, adVWRe, adVWIm );
            mult( adVWRe, adVWIm, adSigmaRe, adSigmaIm, ad1TotalRe, ad1TotalIm );
            add( adTotalRe, ad1TotalRe );

            // Clearing is required because the next sum is built with add, so leftovers from the
            // first sum would leak into it.
            reset( adSigmaRe );
            reset( adSigmaIm );
            // These weights are plain tail sums of contents: with p1, p2, p3, n=1 gives p2+p3 and
            // n=2 gives p3.
            for ( n = 1; n < iNmax; n++ ) {
                dFactor = 0.0;
                for ( m = n + 1; m <= iNmax; m++ ) {
                    dFactor += distr.getContent( m );
                }
                mult( adQnRe[ n ], adQnIm[ n ], dFactor, adSubSigmaRe, adSubSigmaIm );
                add( adSigmaRe, adSigmaIm, adSubSigmaRe, adSubSigmaIm );
            }
            // Saved before addUnity changes sigma, because the third term reuses this unshifted
            // tail sum.
            copy( adSigmaRe, adSigmaIm, adStorageSigma1Re, adStorageSigma1Im );
            addUnity( adSigmaRe );
            mult( adV0Re[ i ], adV0Im[ i ], adW, adWIm, adVWRe, adVWIm );
            mult( adVWRe, adVWIm, adQ0Re[ i ], adQ0Im[ i ], adVWQRe, adVWQIm );
            mult( adVWQRe, adVWQIm, adSigmaRe, adSigmaIm, ad2TotalRe, ad2TotalIm );
            // Terms two to four enter with weight 2.0, while the first and fifth enter once.
            add( adTotalRe, ad2TotalRe, 2.0 );

            reset( adSigmaRe );
            reset( adSigmaIm );
            for ( m = 1; m <= iNmax; m++ ) {
                mult( adQnRe[ m ], adQnIm[ m ], distr.getContent( m ),
                        adSubSigmaRe, adSubSigmaIm );
                add( adSigmaRe, adSigmaIm, adSubSigmaRe, adSubSigmaIm );
            }
            // Kept before the tail sum is added in, since the fourth term needs the
            // content-weighted Qm sum alone.
            copy( adSigmaRe, adSigmaIm, adStorageSigma2Re, adStorageSigma2Im );
            add( adSigmaRe, adSigmaIm, adStorageSigma1Re, adStorageSigma1Im );
            mult( adVKRe[ i ], adVKIm[ i ], adW, adWIm, adVWRe, adVWIm );
            mult( adVWRe, adVWIm, adSigmaRe, adSigmaIm, ad3TotalRe, ad3TotalIm );
            add( adTotalRe, ad3TotalRe, 2.0 );

            // This reset also leaves sigma at zero for the next data point, whose first sum
            // accumulates without clearing it first.
            reset( adSigmaRe );
            reset( adSigmaIm );
            mult( adVPrimRe[ i ], adVPrimIm[ i ], adW, adWIm, adVWRe, adVWIm );
            mult( adVWRe, adVWIm, adQ0Re[ i ], adQ0Im[ i ], adVWQRe, adVWQIm );
            mult( adVWQRe, adVWQIm, adStorageSigma2Re, adStorageSigma2Im, ad4TotalRe, ad4TotalIm );
            add( adTotalRe, ad4TotalRe, 2.0 );

            // The fifth term uses only the real parts of VPrim0 and VPrimK, summed and then
            // multiplied by W.
            add( adVPrim0Re[ i ], adVPrimKRe[ i ], ad5VSumRe );
            mult( ad5VSumRe, adW, ad5TotalRe );
            add( adTotalRe, ad5TotalRe );

            // Only the real parts of the five terms reach adTotalRe; its spur becomes the
            // intensity of point i, and adTotalRe is then cleared for the next point.
            adIntens[ i ] = spur( adTotalRe );

            reset( adTotalRe );
        }
    }
}
