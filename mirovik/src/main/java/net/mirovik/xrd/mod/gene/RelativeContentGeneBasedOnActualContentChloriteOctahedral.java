/*
 * Rescales two content targets by the gene value while keeping their current split. The
 * constructor sums the original values into dTotal. computeVariables reads target 0's present
 * value, so each call builds on what the previous one wrote.
 */
package net.mirovik.xrd.mod.gene;

import java.io.Serializable;

import net.mirovik.xrd.mod.layer.DoubleValue;

/**
 * This class distributes gene content value on two targets in proportion to the
 * current share of the first target.
 */
public class RelativeContentGeneBasedOnActualContentChloriteOctahedral
		extends AbstractLayerGene implements Serializable {

	private static final long serialVersionUID = 318574260997761935L;

	private DoubleValue[] _aTargets = null;
	private double[] _adOrigValues = null;
	private double dTotal = 0.;

	public RelativeContentGeneBasedOnActualContentChloriteOctahedral(
			double dLowLimit, double dHighLimit, double dDefaultValue,
			double dDecayConst, DoubleValue[] aTargets, double[] adOrigValues) {

		// call super classes constructor
		super(dLowLimit, dHighLimit, dDefaultValue, dDecayConst);

		assert (aTargets.length == adOrigValues.length);

		// save array of gene varibles
		_aTargets = aTargets;
		_adOrigValues = new double[adOrigValues.length];

		for (int iEach = 0; iEach < aTargets.length; iEach++) {
			aTargets[iEach].setGene(true);
			_adOrigValues[iEach] = adOrigValues[iEach];
			dTotal += _adOrigValues[iEach];
		}

	}

	public void computeVariables() {
		double actualTotal = dTotal * getGeneValue();
		// Example: originals {4,2} give dTotal 6; with target 0 at 4 and gene 1.1, the ratio is
		// 0.667, so target 0 becomes 4.4 and target 1 becomes 2.2.
		double ratio = _aTargets[0].getValue() / dTotal;
		_aTargets[0].setValue(actualTotal * ratio);
		// Only targets 0 and 1 are written, so at least two targets are required.
		_aTargets[1].setValue(actualTotal * (1 - ratio));

	}

	public void setActive(boolean bActive) {
		super.setActive(bActive);
		for (int iEach = 0; iEach < _aTargets.length; iEach++) {
			_aTargets[iEach].setGene(bActive);
		}
	}

}
