/*
 * Stand-in for the jamlab library's Polyfit, which no registry serves: a least-squares polynomial
 * fit done with Jama. Only the members the project calls.
 */
package jamlab;

import Jama.Matrix;

public class Polyfit {

    private Matrix _coefficients;

    /**
     * Fits y = c[0]*x^order + ... + c[order] to the points by least squares.
     */
    public Polyfit(double[] x, double[] y, int order) {
        Matrix vandermonde = new Matrix(x.length, order + 1);
        for (int i = 0; i < x.length; i++) {
            for (int j = 0; j <= order; j++) {
                vandermonde.set(i, j, Math.pow(x[i], order - j));
            }
        }
        _coefficients = vandermonde.solve(new Matrix(y, y.length));
    }

    /**
     * The order+1 coefficients as a column, highest power first.
     */
    public Matrix getPolyCoeffMatrix() {
        return _coefficients;
    }
}
