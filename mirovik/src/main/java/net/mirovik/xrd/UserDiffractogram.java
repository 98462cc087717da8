package net.mirovik.xrd;

import java.io.IOException;
import java.io.Serializable;

/**
 * Diffractogram generated from user's input.
 */
public class UserDiffractogram extends AbstractDiffractogram implements Serializable {
    private static final long serialVersionUID = 1648310230694398054L;
    @SuppressWarnings("unused")
    private static final int maxSteps = 10001;
	
	/**
	 * Constructor.
     * It rewrites a default value of "unknown" to sample name and sets the lambda to Cu
     *
	 * @param min2theta Minimum 2theta
	 * @param max2theta Maximum 2theta
     * @param stepSize StepSize in the 2theta
	 */
    public UserDiffractogram(double min2theta, double max2theta, double stepSize) {
        super(min2theta, max2theta, stepSize);
        // Every object built here starts with the name "unknown" and Cu radiation.
        this.sampleName = "unknown";
        this.lamp = Radiation.Cu;
	}

    /**
     * Constructor taking the data of an existing pattern.
     * It sets the sample name to "unknown" and the lambda to Cu
     *
     * @param original original pattern data
     */
    public UserDiffractogram(AbstractXRDData original) {
        super(original);
        // Name and lamp are reset here rather than taken from original.
        this.sampleName = "unknown";
        this.lamp = Radiation.Cu;
    }

    /**
     * Unlike the other constructors, this one sets neither sampleName nor lamp itself.
     */
    public UserDiffractogram(String sName) throws IOException {
        super(sName);
    }

    /**
     * Sets the lamp to be Cu etc.
     *
     * @param lamp new lamp ([Radiation] object)
     */
    public void setLamp(Radiation lamp) {
        this.lamp = lamp;
    }

    /**
     * Sets sample name
     *
     * @param name reference to the new sample name
     */
    public void setName(String name) {
        sampleName = name;
    }

    /**
     * Returns the array of intensities - a wrapper to [AbstractDiffractogram].intensity
     *
     * @return array of intensities as mantained in AbstractDiffractogram.intensity
     */
    public double[] getIntensities() {
        // Returns the internal array, not a copy.
        return intensity;
    }

    /**
     * Sets the maximum intensity
     *
     * @param dIntensity new maximum intensity value
     */
    public void setMaxIntensity(double dIntensity) {
        // Not checked against the intensity values.
        maxIntensity = dIntensity;
    }

    /**
     * Returns the intensities of the diffractogram, one per line
     *
     * @return list of intensities connected by new line characters
     */
    @Override
    public String toString() {
        // Covers the whole array length. Each value ends with a newline, so an empty array yields
        // "" and a non-empty one ends with a trailing newline.
        String sList = "";
        for (int i = 0; i < intensity.length; i++) {
            sList += intensity[i] + "\n";
        }
        return sList;
    }
}
