/*
 * Precomputes 2·sin(theta)/lambda for each step of an evenly spaced 2Theta grid, then looks values
 * up by step index or by nearest 2Theta.
 */
package net.mirovik.xrd;

import java.io.Serializable;

public class Z implements Serializable {
	
	private static final long serialVersionUID = 1975732622277589443L;
	private double []_adZValues = null;
	private double _dMin2theta = 0.0;
	private double _dStepSize = 0.0;
	
	public Z(double dMin2theta, double dMax2theta, double dStepSize, double dLambda) {
		// The count includes both ends: 10 to 11 at step 0.5 gives round(2)+1 = 3 values.
		int iNoOfData = (int) Math.round((dMax2theta - dMin2theta) / dStepSize) + 1;
		_adZValues = new double[iNoOfData];
		for (int i = 0; i < iNoOfData; i++) {
			double dTheta = dMin2theta/2 + i*(dStepSize/2);
			_adZValues[i] = 2*Math.sin(dTheta*Math.PI/180)/dLambda;
		}
		_dMin2theta = dMin2theta;
		_dStepSize = dStepSize;
	}
	
	public double getZ(int index) {
		return _adZValues[index];
	}
	
	public double getZ(double dTwoTheta) {
		// Rounds to the nearest step, so a 2Theta outside the built range gives an index outside
		// the array.
		int index = (int) Math.round((dTwoTheta - _dMin2theta)/_dStepSize);
		return _adZValues[index];
	}
}
