/*
 * Estimates the intensity at any 2theta by fitting a polynomial to a window of pattern points
 * centred on the nearest step. The constructor checks the window size and order and allocates the
 * point buffers. Each getIntensityAt call overwrites those buffers, fits them with Polyfit and
 * evaluates the fit.
 */
package net.mirovik.xrd;

import jamlab.Polyfit;

public class PolynomialTool {

	private AbstractXRDData _data = null;
	private int _iNoOfPoints = -1;
	private int _iTail = -1;
	private int _iPolynomialOrder = -1;
	private double[] _adX = null;
	private double[] _adY = null;

	public PolynomialTool(AbstractXRDData data, int iNoOfPoints,
			int iPolynomialOrder) throws IllegalArgumentException {
		// An odd window centres on one step; for example, 5 points give a tail of 2 on each side.
		if ((iNoOfPoints % 2 == 0) || (iNoOfPoints < 3)
				|| (iNoOfPoints > data.getNoOfSteps())) {
			throw new IllegalArgumentException(
					"iNoOfPoints must be an odd number, at least 3, at most number of points in the pattern");
		}

		if ((iPolynomialOrder < 0) || (iPolynomialOrder > 4)) {
			throw new IllegalArgumentException(
					"iPolynomialOrder must be within [0-4] range");
		}

		_data = data;
		_iNoOfPoints = iNoOfPoints;
		_iTail = iNoOfPoints / 2;
		_iPolynomialOrder = iPolynomialOrder;

		_adX = new double[iNoOfPoints];
		_adY = new double[iNoOfPoints];
	}

	public double getIntensityAt(double dTwoTheta) throws Exception {
		int iStep = (int) Math.round((dTwoTheta - _data.getMin2theta())
				/ _data.getStepSize());

		// Clamping keeps the window inside the pattern. With 5 points and 100 steps, iStep stays
		// within 2..97, so near an edge the window is off-centre.
		if (iStep < _iTail) {
			iStep = _iTail;
		}

		if (iStep > (_data.getNoOfSteps() - _iTail - 1)) {
			iStep = (_data.getNoOfSteps() - _iTail - 1);
		}

		for (int j = 0; j < _iNoOfPoints; j++) {
			_adY[j] = _data.getIntensity(iStep - _iTail + j);
			_adX[j] = _data.getMin2theta()
					+ (iStep - _iTail + j) * _data.getStepSize();
		}

		Polyfit polyf = new Polyfit(_adX, _adY, _iPolynomialOrder);

		// Coefficients are read highest power first, so adCoef[order] is the constant term. Each
		// case below adds one term, falling through down to zero.
		double[] adCoef = polyf.getPolyCoeffMatrix().getColumnPackedCopy();

		double dIntensity = 0.0;
		switch (_iPolynomialOrder) {
		case 4:
			dIntensity += adCoef[0] * dTwoTheta * dTwoTheta * dTwoTheta
					* dTwoTheta;
			// NOTE: BEWARE THE LACK OF BREAK HERE !!!!
		case 3:
			dIntensity += adCoef[-3 + _iPolynomialOrder] * dTwoTheta
					* dTwoTheta * dTwoTheta;
			// NOTE: BEWARE THE LACK OF BREAK HERE !!!!
		case 2:
			dIntensity += adCoef[-2 + _iPolynomialOrder] * dTwoTheta
					* dTwoTheta;
			// NOTE: BEWARE THE LACK OF BREAK HERE !!!!
		case 1:
			dIntensity += adCoef[-1 + _iPolynomialOrder] * dTwoTheta;
			// NOTE: BEWARE THE LACK OF BREAK HERE !!!!
		case 0:
			dIntensity += adCoef[_iPolynomialOrder];
			break;

		default:
			assert false : "Illegal polynomial order: "
					+ _iPolynomialOrder;
		}

		// Negative fitted values come back as zero.
		return Math.max(dIntensity, 0.0);
	}
}
