/*
 * Holds one layer's atom table and d-spacing, plus the per-point A and B tables from
 * AbstractElement, sized to the scan. The three-argument computeCommonFactors records the atoms
 * and spacings and fills the fixed tables. computeVariableFactors then produces the full A and B
 * that the getFactor methods read. The tables are transient, and readObject rebuilds them after
 * Java deserialization. A layer can also be written to and read from a JDOM element, and it is
 * always read back as an AnyLayer.
 */
package net.mirovik.xrd.mod.layer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import net.mirovik.xrd.AtomicScatteringFactor;
import net.mirovik.xrd.mod.PatternParams;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

public abstract class AbstractLayer extends AbstractElement implements Serializable {

	private static final long serialVersionUID = -3215275783877822901L;
	/**
	 * Per-point tables derived from the atoms; being transient, they are not written, and
	 * readObject recreates them.
	 */
	protected transient double[] _adFAStable = null;
	protected transient double[] _adFBStable = null;
	protected transient double[] _adFA = null;
	protected transient double[] _adFB = null;
	protected Object[][] _atoms = null;
	protected DoubleValue _dSpacing = null;
	protected DoubleValue _dSpacingDelta = null;

	protected AbstractLayer(PatternParams params) {
		super(params);
		
		initVectors();
	}

	/**
	 * Takes only the source's PatternParams, sharing that object, so the copy's tables are sized
	 * by the same scan.
	 */
	protected AbstractLayer(AbstractLayer pattern) {
		super(pattern._patternParams);
		
		initVectors();
	}
	
	private void initVectors() {
		// One entry per scan point, including both ends: from 2 to 50 with step 0.02 gives
		// round(2400) + 1 = 2401.
		int iNoOfData = (int) Math.round((_dMax2theta - _dMin2theta) / _dStepSize) + 1;
		_adFAStable = new double[iNoOfData];
		_adFBStable = new double[iNoOfData];
		_adFA = new double[iNoOfData];
		_adFB = new double[iNoOfData];
	}
	
	public void computeCommonFactors(Object[][] atoms, DoubleValue dSpacing, DoubleValue dSpacingDelta) {
		
		// The atoms and spacings are stored before filling because computeVariableFactors,
		// getVolume and getDensity read these fields later.
		_atoms = atoms;
		_dSpacing = dSpacing;
		_dSpacingDelta = dSpacingDelta;
		
		computeCommonFactors(_atoms, _adFAStable, _adFBStable, _patternParams);
	}
	
	public void computeVariableFactors() {
		
		// The three-argument computeCommonFactors must have run first, both to set _atoms and to
		// fill the stable tables copied from here.
		computeVariableFactors(_atoms, _adFA, _adFB, _adFAStable, _adFBStable, _patternParams);

	}
	
	public double getVolume() {

		double dB = getBCellParam();
		// a is taken as b/√3. With b = 9.0 and a d-spacing of 10, the volume is about 5.196 · 9 ·
		// 10 ≈ 467.7.
		double dA = dB / Math.sqrt(3.0);
		double dC = _dSpacing.getValue();

		return dA * dB * dC;
	}

	public double getDensity(double dVolume) {
		return getWeight(_atoms) / dVolume;
	}

	public double getDSpacing() {
		return _dSpacing.getValue();
	}

	public double getDSpacingDelta() {
		return _dSpacingDelta.getValue();
	}

	public double getFactorA(int index) {
		return _adFA[index];
	}
	
	public double getFactorA(double dTwoTheta) {
		// Picks the nearest scan point: with a minimum of 2 and step 0.02, 3.0 maps to index 50.
		// Angles outside the scan throw ArrayIndexOutOfBoundsException.
		int index = (int) Math.round((dTwoTheta - _dMin2theta) / _dStepSize);
		return _adFA[index];
	}
	
	/**
	 * Returns the internal array itself, so writes by the caller change this layer's factors.
	 */
	public double[] getFactorA() {
		return _adFA;
	}

	public double getFactorB(int index) {
		return _adFB[index];
	}
	
	public double getFactorB(double dTwoTheta) {
		int index = (int) Math.round((dTwoTheta - _dMin2theta) / _dStepSize);
		return _adFB[index];
	}
	
	public double[] getFactorB() {
		return _adFB;
	}
	
	public Element serializeXML() {
		Element layer = new Element("layer");
		layer.setAttribute("name", getName());
		layer.setAttribute("d_spacing", String.valueOf(_dSpacing.getValue()));
		layer.setAttribute("d_spacing_delta", String.valueOf(_dSpacingDelta.getValue()));
		
		for (int i = 0; i < _atoms.length; i++) {
			Element atom = new Element("atom");
			atom.setAttribute("type", AtomicScatteringFactor.getName((Integer)_atoms[i][AbstractElement.ATOM_TYPE]));
			atom.setAttribute("position", String.valueOf(((DoubleValue)_atoms[i][AbstractElement.ATOM_POS]).getValue()));
			atom.setAttribute("content", String.valueOf(((DoubleValue)_atoms[i][AbstractElement.ATOM_QUANT]).getValue()));
			layer.addContent(atom);
		}
		return layer;
	}
	
	public static AbstractLayer deserializeXML(Element owner, PatternParams patternParams) throws DataConversionException, IllegalArgumentException {
		
		// Only the first layer child of owner is read.
		Element layer = owner.getChild("layer");
		if (layer == null)	throw new IllegalArgumentException("Missing layer");
		Attribute aName = layer.getAttribute("name");
		String sName = (aName == null) ? "unknown" : aName.getValue();

		Attribute aDSpacing = layer.getAttribute("d_spacing");
		if (aDSpacing == null)	throw new IllegalArgumentException("Missing d-spacing in layer '" + sName + "'");
		double dDSpacing = aDSpacing.getDoubleValue();

		Attribute aDSpacingDelta = layer.getAttribute("d_spacing_delta");
		// A missing delta defaults to 0.0, while a missing d-spacing is an error.
		double dDSpacingDelta = (aDSpacingDelta == null) ? 0.0d : aDSpacingDelta.getDoubleValue();

		List lAtoms = layer.getChildren("atom");
		if (lAtoms.size() == 0)	throw new IllegalArgumentException("Missing atoms in layer '" + sName + "'");
		Object[][] aAtoms = new Object[lAtoms.size()][3];

		int iIndex;
		int i = 0;
		for (Iterator iterator = lAtoms.iterator(); iterator.hasNext(); ) {
			Element atom = (Element)iterator.next();
			
			Attribute aType = atom.getAttribute("type");
			if (aType == null)	throw new IllegalArgumentException("Missing atom type in layer '" + sName + "'");
			// A negative index from getIndex marks an unknown type name and is rejected.
			iIndex = AtomicScatteringFactor.getIndex(aType.getValue());
			if (iIndex < 0)	throw new IllegalArgumentException("Unknown atom type " + aType.getValue() + " in layer '" + sName + "'");
			aAtoms[i][AbstractElement.ATOM_TYPE] = new Integer(iIndex);

			Attribute aPosition = atom.getAttribute("position");
			if (aPosition == null)	throw new IllegalArgumentException("Missing atom position in layer '" + sName + "'");
			aAtoms[i][AbstractElement.ATOM_POS] = new DoubleValue(aPosition.getDoubleValue());

			Attribute aQuantity = atom.getAttribute("content");
			if (aQuantity == null)	throw new IllegalArgumentException("Missing atom content in layer '" + sName + "'");
			aAtoms[i][AbstractElement.ATOM_QUANT] = new DoubleValue(aQuantity.getDoubleValue());

			i++;
		}
		
		// Whatever subclass wrote the element, the result is an AnyLayer carrying the name that
		// was read.
		AnyLayer result = new AnyLayer(patternParams, aAtoms, new DoubleValue(dDSpacing), new DoubleValue(dDSpacingDelta));
		result.setName(sName);
		
		return result;
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

		in.defaultReadObject();

		// The order matters. defaultReadObject restores the atoms and spacings, the arrays must
		// exist before they are filled, and the fixed part must come before the variable part.
		initVectors();
		this.computeCommonFactors(_atoms, _dSpacing, _dSpacingDelta);
		this.computeVariableFactors();
	}

}
