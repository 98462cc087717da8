package net.mirovik.xrd;

import java.io.Serializable;

/**
 * Class containing a marker position at certain point at the diffractogram
 */
public class XRDPoint implements Cloneable, Serializable {
    /** default serial UID for the class */
	private static final long serialVersionUID = -3939810994749655720L;
    private double twoTheta;
    private double intensity;
	
	/**
	 * Constructor for entering the points data.
	 * 
     * @param  twoTheta the gven position on the X axis
     * @param  intensity the given point's Y value
	 */
	public XRDPoint(double twoTheta, double intensity) {
        this.twoTheta = twoTheta;
        this.intensity = intensity;
	}
	
    /**
     * Returns the current 2Theta position
     *
     * @return recent 2Theta position 
     */
    public double getTwoTheta() {
        return twoTheta;
    }
	
    /**
     * Returns the current intenity position
     *
     * @return recent intensity position 
     */
    public double getIntensity() {
        return intensity;
    }

    /**
     * Shifts the point's both coordinates by the values provided
     * 
     * @param shift2theta amount of shift in the 2Theta direction
     * @param shiftIntens amount of shift in the intensity direction
     */
    public void shiftBy(double shift2theta, double shiftIntens) {
        // Offsets are added, so repeated calls accumulate.
        this.twoTheta += shift2theta;
        this.intensity += shiftIntens;
    }

    /**
     * Moves the point's both coordinates to the values provided
     *
     * @param newTwoTheta the new position in the 2Theta direction
     * @param newIntensity the new position in the intensity direction
     */
    public void shiftTo(double newTwoTheta, double newIntensity) {
        this.twoTheta = newTwoTheta;
        this.intensity = newIntensity;
    }

    /**
     * Clones the object
	 *
	 * @return object clone
	 */
	@Override
	public Object clone() {
		Object objCloned = null;
		try {
			// Both fields are primitives, so the shallow copy from Object.clone is fully
			// independent. The catch cannot fire because the class implements Cloneable; if it
			// did, null would be returned.
			objCloned = super.clone();
		} catch (CloneNotSupportedException error) {
			System.err.println("Cannot clone XRDPoint class");
		}
		return objCloned;
	}
}
