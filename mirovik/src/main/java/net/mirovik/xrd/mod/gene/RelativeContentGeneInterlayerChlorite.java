/*
 * Sets two OH targets and a pair of interlayer metal targets from the gene value. Originals are
 * divided by the default gene value, so a gene at its default gives target 0's original OH content
 * and the original metal total. The metal pair keeps the split read from target 1's current value.
 */
package net.mirovik.xrd.mod.gene;

import java.io.Serializable;

import net.mirovik.xrd.mod.layer.DoubleValue;

/**
 * Scales the OH group targets (0 and 3) and the interlayer metal targets (1 and 2)
 * by the gene value, keeping the current metal ratio.
 */
public class RelativeContentGeneInterlayerChlorite extends AbstractLayerGene
		implements Serializable {

	private static final long serialVersionUID = 318574260997761935L;

	private DoubleValue[] _aTargets = null;
	private double[] _adOrigValues = null;
	private double dTotal = 0.;
	/**
	 * The constructor replaces both initial values with target 0's normalized original and the
	 * normalized sum of targets 1 and 2.
	 */
	private double interlayerMetalTotal = 6.;
	private double ohGroupContent = 6.;

	public RelativeContentGeneInterlayerChlorite(double dLowLimit,
			double dHighLimit, double dDefaultValue, double dDecayConst,
			DoubleValue[] aTargets, double[] adOrigValues) {

		// call super classes constructor
		super(dLowLimit, dHighLimit, dDefaultValue, dDecayConst);

		assert (aTargets.length == adOrigValues.length);

		// save array of gene varibles
		_aTargets = aTargets;
		_adOrigValues = new double[aTargets.length];

		for (int iEach = 0; iEach < aTargets.length; iEach++) {
			aTargets[iEach].setGene(true);
			_adOrigValues[iEach] = adOrigValues[iEach] / dDefaultValue;
			dTotal += _adOrigValues[iEach];
		}

		ohGroupContent = _adOrigValues[0];
		interlayerMetalTotal = _adOrigValues[1] + _adOrigValues[2];
	}

	public void computeVariables() {
		double actualMetalTotal = interlayerMetalTotal * getGeneValue();
		// Example: default 1, originals {6,4,2,6}, gene 0.9 and target 1 at 4 give a metal total
		// of 5.4, split 3.6 and 1.8; targets 0 and 3 get 5.4.
		double metalRatio = _aTargets[1].getValue() / interlayerMetalTotal;

		_aTargets[1].setValue(actualMetalTotal * metalRatio);
		_aTargets[2].setValue(actualMetalTotal * (1 - metalRatio));

		_aTargets[0].setValue(ohGroupContent * getGeneValue());
		// Target 3 takes target 0's content, not its own original, and indices 0 to 3 must exist.
		_aTargets[3].setValue(ohGroupContent * getGeneValue());
	}

	public void setActive(boolean bActive) {
		super.setActive(bActive);
		for (int iEach = 0; iEach < _aTargets.length; iEach++) {
			_aTargets[iEach].setGene(bActive);
		}
	}

}
