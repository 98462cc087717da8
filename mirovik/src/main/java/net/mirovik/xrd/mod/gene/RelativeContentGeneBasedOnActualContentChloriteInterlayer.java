package net.mirovik.xrd.mod.gene;

import java.io.Serializable;

import net.mirovik.xrd.mod.layer.DoubleValue;

/**
 * This class distributes gene content value on two targets in proportion to the
 * current share of the first target, scaled by a related content gene.
 */
public class RelativeContentGeneBasedOnActualContentChloriteInterlayer
		extends AbstractLayerGene implements Serializable {

	private static final long serialVersionUID = 318574260997761935L;

	private DoubleValue[] _aTargets = null;
	private double[] _adOrigValues = null;
	private RelativeContentGene _relativeContentGene;
	private double dTotal = 0.;

	public RelativeContentGeneBasedOnActualContentChloriteInterlayer(
			double dLowLimit, double dHighLimit, double dDefaultValue,
			double dDecayConst, DoubleValue[] aTargets, double[] adOrigValues, RelativeContentGene relativeContentGene) {

		// call super classes constructor
		super(dLowLimit, dHighLimit, dDefaultValue, dDecayConst);
		
		// Held by reference, so the related gene's current value is read on every computeVariables
		// call.
		_relativeContentGene = relativeContentGene;

		assert (aTargets.length == adOrigValues.length);

		// save array of gene varibles
		_aTargets = aTargets;
		// Values are copied without normalization, unlike RelativeContentGene.
		_adOrigValues = new double[adOrigValues.length];

		for (int iEach = 0; iEach < aTargets.length; iEach++) {
			aTargets[iEach].setGene(true);
			_adOrigValues[iEach] = adOrigValues[iEach];
			dTotal += _adOrigValues[iEach];
		}

	}

	public void computeVariables() {
		double actualTotal = dTotal * getGeneValue();
		// The ratio uses target 0's current value, which is then overwritten, so each call builds
		// on the previous output. With total 6, target 0 at 2, gene 1.5 and related gene 1: actual
		// total 9, ratio 1/3, giving targets 3 and 6. Only targets 0 and 1 are written.
		double ratio = _aTargets[0].getValue() / dTotal;
		
		_aTargets[0].setValue(actualTotal * ratio * this._relativeContentGene.getGeneValue());
		_aTargets[1].setValue(actualTotal * (1 - ratio) * this._relativeContentGene.getGeneValue());

	}

	public void setActive(boolean bActive) {
		super.setActive(bActive);
		for (int iEach = 0; iEach < _aTargets.length; iEach++) {
			_aTargets[iEach].setGene(bActive);
		}
	}

}
