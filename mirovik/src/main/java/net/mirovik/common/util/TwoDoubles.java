package net.mirovik.common.util;

/**
 * The <code>TwoDoubles</code> object is a holder of 
 * two <code>double</code> objects.
 * 
 */
public class TwoDoubles {
	
	private double _double1;
	private double _double2;
	
	/**
	 * Immutable pair: both values are set only here and never changed.
	 */
	public TwoDoubles(double double1, double double2) {
		_double1 = double1;
		_double2 = double2;
	}
	
	public double getDouble1() { return _double1; }
	
	public double getDouble2() { return _double2; } 
}
