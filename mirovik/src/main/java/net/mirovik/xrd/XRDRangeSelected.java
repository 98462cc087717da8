package net.mirovik.xrd;

import java.io.Serializable;

/**
 * Class containing marker positions at the diffractogram
 */
public class XRDRangeSelected implements Serializable, Cloneable {
    /** default serial UID for the class */
	private static final long serialVersionUID = 1072642129073867571L;
	/**
	 * No ordering is enforced, so min2theta may exceed max2theta; swap exchanges them.
	 */
	private double min2theta;
	private double max2theta;
	
	/**
	 * Constructor for entering the 2 points data.
	 *
     * @param  min2theta the starting range position
     * @param  max2theta the ending range position
	 */
	public XRDRangeSelected(double min2theta, double max2theta) {
		this.min2theta = min2theta;
		this.max2theta = max2theta;
	}
	
    /**
     * Sets the new second position
     *
     * @param max2theta the new ending range position
     */
    public void setMax2theta(double max2theta) {
        // Only the end can change after construction. The start moves only through swap.
        this.max2theta = max2theta;
    }
	
    /**
     * Returns the current min 2theta
     *
     * @return recent min 2theta position 
     */
    public double getMin2theta() {
        return min2theta;
    }
	
    /**
     * Returns the current max 2theta
     *
     * @return recent max 2theta position 
     */
    public double getMax2theta() {
            return max2theta;
    }

    /**
     * Swaps the min and max 2theta values.
     */
    public void swap() {
        // Exchanges the ends in place, so calling it twice restores the original order.
        double box = min2theta;
        min2theta = max2theta;
        max2theta = box;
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
			// Both fields are primitives, so the clone shares nothing with the original. Null
			// would be returned only if cloning were refused, which Cloneable prevents.
			objCloned = super.clone();
		} catch (CloneNotSupportedException error) {
			System.err.println("Cannot clone RangeSelected class");
		}
		return objCloned;
	}
}
