package net.mirovik.xrd;

import java.io.IOException;
import java.io.Serializable;

/**
 * Class containing real data - be it a measured data or a JCPDS card
 * (an ideal pattern)
 */
public class RealDiffractogram extends AbstractDiffractogram implements Serializable, Cloneable {
    /** default serial UID for the class */
	private static final long serialVersionUID = 8556526192333016584L;
    /**
     * Window searched for the quartz peak. The index of the upper limit itself is excluded from
     * the search.
     */
    private static final double LOW_LIMIT_QUARTZ = 26.5;
    private static final double HIGH_LIMIT_QUARTZ = 26.8;
	
	/**
	 * Default constructor with the range 5 to 6 2Theta, step 0.02 and Cu radiation.
     */
    public RealDiffractogram() {
        //set the initial minimum and maximum two theta 
        super(5.0, 6.0, 0.02);
        this.sampleName = "unknown";
        this.lamp = Radiation.Cu;
	}
    
    /**
     * The lamp reference is shared with the original, not copied, so setSelection on that
     * Radiation shows in both objects.
     */
    public RealDiffractogram(RealDiffractogram original) {
        super(original);
        this.sampleName = original.sampleName;
        this.lamp = original.lamp;
        System.arraycopy(original.intensity, 0, intensity, 0, noOfSteps);
    }
    
    public RealDiffractogram(String sName) throws IOException {
        super(sName);
    }

    /**
     * Attempts to find the peak of quartz, and shifts it to the hard-coded peak
     */
    public void shiftForQuartz() {
        //find the position of the peak
        int iPosition = 0;
        int iLowIndex = Math.max(index(LOW_LIMIT_QUARTZ), 0);
        int iHighIndex = Math.min(index(HIGH_LIMIT_QUARTZ), noOfSteps);
        // Starts at zero, so only a positive intensity can move iPosition away from its initial 0.
        double dStrongestPeak = 0.0;
        for (int i = iLowIndex; i < iHighIndex; i++) {
            if (dStrongestPeak < intensity[i]) {
                dStrongestPeak = intensity[i];
                iPosition = i;
            }
        }
        if (dStrongestPeak <= 0.0) {
            return;
        }
        //try whether or not to consider the position
        final double INTENSITY_LIMIT = 0.85;
        final double OFFSET = 0.08;
        // Neighbours are read this many steps to either side. With stepSize 0.02, round(0.08/0.02)
        // = 4 steps.
        int iAmount = (int) Math.round(OFFSET / stepSize);
        double dIntensFromLeft = intensity[iPosition - iAmount] / intensity[iPosition];
        double dIntensFromRight = intensity[iPosition + iAmount] / intensity[iPosition];
        // Shift only when both neighbours are below 85% of the peak, meaning the maximum is a
        // narrow peak rather than a slope or plateau.
        if (dIntensFromLeft < INTENSITY_LIMIT && dIntensFromRight < INTENSITY_LIMIT) {
            //fixed position of the quartz peak in 2Theta
            final double FIXED_POSITION_QUARTZ = 26.64;
            //shift by the difference between the strongest peak and the position
            int iShift = index(FIXED_POSITION_QUARTZ) - iPosition;
            // iShift is counted in steps, not degrees.
            shift(iShift);
        }
    }

	/**
     * Sets the sample name
     *
     * @param  name sample name contained in the <CODE>AbstractDiffractogram</CODE>
	 */
	public void setName(String name) {
        this.sampleName = name;
	}

    /**
     * Returns the array of intensities - a wrapper to [AbstractDiffractogram].intensity
     *
     * @return array of intensities as mantained in AbstractDiffractogram.intensity
     */
    public double[] getIntensities() {
        // Returns the internal array itself, so writes to it change this diffractogram without
        // updating maxIntensity.
        return intensity;
    }
	
    /**
     * Sets the maximum intensity
     *
     * @param maxIntensity new maximum intensity
     */
    public void setMaxIntensity(double maxIntensity) {
        // Stored as given and not recomputed from the intensities.
        this.maxIntensity = maxIntensity;
    }
}
