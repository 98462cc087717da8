/*
 * A mutable double paired with a flag that marks whether the value is a gene. Layers share
 * instances between their atom tables and gene arrays, so a setValue call is seen by every holder
 * of that object.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

public class DoubleValue implements Serializable, Cloneable {
	private static final long serialVersionUID = 2405531514120924908L;
	
	private double _dValue = 0.0;
	private boolean _bIsGene = false;
	
	public DoubleValue(double value) {
		 _dValue = value;
		 _bIsGene = false; 
	}
	
	public void setValue(double dValue) {
		this._dValue = dValue;
	}
	public double getValue() {
		return this._dValue;
	}

	public void setGene(boolean bGene) {
		this._bIsGene = bGene;
	}
	public boolean isGene() {
		return this._bIsGene;
	}
	
	/**
	 * Object.clone copies both fields into a new object. The catch branch prints a message and
	 * returns null, and it is not expected to run because the class implements Cloneable.
	 */
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			System.err.println("Cannot clone DoubleValue class");
		}
		return o;
	}

}
