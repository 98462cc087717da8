package net.mirovik.xrd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StreamTokenizer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description:
 *  Class representing XRD diffractogram:<br>
 *         ^ y                          <br>     ......... max2theta        <br>
 *         |  o o o o o                  <br>         <--2theta-->           <br>
 *         | o         o         o o o o<-- - - - maxIntensity <br>
 *         |o                      <-I-->  <br>
 *         |____________________________________________> x<br>
 *       min2theta <-stepSize->
 * <p>
 * The AbstractXRDData class is a base class for representation of the diffractogram<br>
 * It is meant to be inherited from, not used directly<br>
 * The constructors are protected<br>
 * A new diffractogram can be calculated from the current one<br>
 * using the LSQ method for polynomial interpolation<br>
 */

public abstract class AbstractXRDData implements Serializable, Cloneable
{
    private static final long serialVersionUID = -6400129581652007813L;
    protected double min2theta; ///< minimal two theta [deg]
    protected double max2theta; ///< maximal two theta [deg]
    protected double stepSize; ///< step size [deg]
    protected int interpolationOrder = 1; ///< polynomial order used for interpolation
    protected int noOfSteps; ///< number of steps
    protected double[] intensity; ///< array of intensities
    protected double[] twoTheta; ///< array of two thetas
    protected double maxIntensity; ///< maximal intensity
    protected java.awt.Color color; ///< color used to draw diffractogram
    protected double offset; ///< offset added to intensities to draw it
    protected double scale; ///< scale multiplying the intensities

    /**
     * The US locale fixes '.' as the decimal separator for readIntensity.
     */
    private NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
    private PrintWriter printWriter;
    private PolynomialTool polynomialTool;
    protected String sampleName; ///< sample name used to describe diffractogram
    protected String filename; ///< filename without path
    protected String fileExtension; ///< file extension (type)
    protected Radiation lamp; ///< radiation used to collect the data

    /**
     * Tolerance used when copyIntensities compares ranges and step sizes.
     */
    private static final double MAX_DOUBLE_ERROR = 1e-6; ///< error in comparing double numbers

/**
 * Constructor taking values of min2theta, max2theta and stepSize
 * @param min2theta double minimal two theta [deg]
 * @param max2theta double maximal two theta [deg]
 * @param stepSize  double step size [deg]
 */
    protected AbstractXRDData(double min2theta, double max2theta, double stepSize) {
        this.min2theta = min2theta;
        this.max2theta = max2theta;
        this.stepSize = stepSize;
        // Rounding absorbs floating error in the division. Example: 10 to 80 deg at 0.02 gives
        // 3500 + 1 = 3501 points.
        this.noOfSteps = (int) Math.round((max2theta - min2theta) / stepSize) + 1;
        intensity = new double[noOfSteps];
        color = java.awt.Color.black;
        scale = 1;
        offset = 0;
    }

/**
 * Another constructor taking as parameter the diffractogram
 * the range and step size will be copied from it
 * @param pattern another XRDData object
 */
    protected AbstractXRDData(AbstractXRDData pattern) {
        // Only range and step are copied; intensities start at 0 and maxIntensity stays 0.
        this(pattern.getMin2theta(), pattern.getMax2theta(), pattern.getStepSize());
    }

/**
 * Another protected constructor reads the diffractogram from file specified by filename
 * @param file java.lang.String path to the file
 * @throw IOException if error in read
 * @see load
 */
    protected AbstractXRDData(String file) throws IOException {
        // Colour, scale and offset are set here because load does not touch them.
        color = java.awt.Color.black;
        scale = 1;
        offset = 0;
        load(file);
    }

/**
 * Getter of protected class member
 * @return double minimal two theta in [deg]
 */
    public double getMin2theta() {
        return min2theta;
    }

/**
 * Getter of protected class member
 * @return double maximal two theta in [deg]
 */
    public double getMax2theta() {
        return max2theta;
    }
/**
 * Getter of protected class member
 * @return Sample name taken from the file
 */
    public String getSampleName() {
        return sampleName;
    }
/**
 * Getter of protected class member
 * @return double step size in [deg]
 */
    public double getStepSize() {
        return stepSize;
    }
/**
 * Getter of protected class member
 * @param i int number of step
 * @return Intensity at step number i
 */
    public double getIntensity(int i) {
        return intensity[i];
    }
/**
 * Getter of protected class member
 * @param twoTheta double two theta in [deg]
 * @return Intensity at given two theta
 */
    public double getIntensity(double twoTheta) {
        return intensity[index(twoTheta)];
    }
/**
 * Setter of protected class member
 * @param i int number of step
 * @param newValue double new value of intensity at given step
 */
    public void setIntensity(int i, double newValue) {
        intensity[i] = newValue;
    }
/**
 * Setter of protected class member
 * @param twoTheta double two theta in degrees
 * @param newValue double new value of the intensity at two theta
 */
    public void setIntensity(double twoTheta, double newValue) {
        intensity[index(twoTheta)] = newValue;
    }
/**
 * Getter of protected class member
 * @return double max intensity in the diffractogram
 */
    public double getMaxIntensity() {
        return maxIntensity;
    }
/**
 * Getter of protected class member
 * @return java.awt.Color color corresponding to the diffractogram
 */
        public java.awt.Color getColor() {
        return color;
    }
/**
 * Setter of protected class member
 * @param color the color of the diffractogram set
 */
    public void setColor(java.awt.Color color) {
        this.color = color;
    }
/**
 * Getter of protected class member
 * @return double the scaling factor
 */
    public double getScale() {
        return scale;
    }
/**
 * Setter of protected class member
 * @param scale double the new scaling factor
 */
    public void setScale(double scale) {
        this.scale = scale;
    }
/**
 * Getter of protected class member
 * @return double offset used at drawing of the diffraction profile
 */
    public double getOffset() {
        return offset;
    }
/**
 * Setter of protected class member
 * @param offset double new value of the offset used at drawing the diffraction
 */
    public void setOffset(double offset) {
        this.offset = offset;
    }
/**
 * Getter of protected class member
 * @return int number of steps in the diffractogram
 */
    public int getNoOfSteps() {
        return noOfSteps;
    }
/**
 * Method copies intensities from source object into this
 * the arrays intensity should have the same length
 * @param source another AbstractXRDData source for the intensities
 * @throws IllegalArgumentException
 */
    public void copyIntensities(AbstractXRDData source) throws IllegalArgumentException {
        // Range and step must match to within 1e-6 deg.
        if (Math.abs(min2theta - source.min2theta) > MAX_DOUBLE_ERROR ||
            Math.abs(max2theta - source.max2theta) > MAX_DOUBLE_ERROR)
            throw new IllegalArgumentException("Range does't match: [" + min2theta + "-" + max2theta + "]" +
                                          " vs. [" + source.min2theta + "-" + source.max2theta + "]");
        if (Math.abs(stepSize - source.stepSize) > MAX_DOUBLE_ERROR)
            throw new IllegalArgumentException("Step size does't match: " + stepSize + " vs. " + source.stepSize);
        // Equal range and step give equal counts, so noOfSteps values fit. maxIntensity is taken
        // from the source rather than recomputed.
        System.arraycopy(source.intensity, 0, intensity, 0, noOfSteps);
        maxIntensity = source.maxIntensity;
    }
/**
 * Round limits to the nearest multiple of stepSize
 */
    public void shiftToStepSize() {
        // Both limits move by the same amount, and the intensities stay where they are. Example:
        // start 10.013 and step 0.02 give 501 steps, so the new start is 10.02.
        int lowNumSteps = (int) Math.round(min2theta / stepSize);
        min2theta = lowNumSteps * stepSize;
        max2theta = min2theta + stepSize * (noOfSteps - 1);
    }
/**
 * Adjusting the minimal 2theta of the recorded data
 */
    public void adjustMin2theta(double twoTheta) {
        adjustMin2theta(twoTheta, false);
    }
/**
 * Method adjusts the minimum of the range of the diffractogram
 * @param twoTheta double new value of the minimal 2theta
 * @param bFillValues boolean indicates if the intensities of the added gap
 * should be filled with the first value of the intensity present in the diff.
 */
    public void adjustMin2theta(double twoTheta, boolean bFillValues) {
        if (min2theta == twoTheta) return;
        // A target outside (0, max2theta) is ignored without notice.
        if (!(twoTheta < max2theta && twoTheta > 0)) return;
        // A negative index means the range grows below the current start; a positive one means
        // points are cut off. Example: start 10 and step 0.02 give i = -5 for 9.9 and i = 5 for
        // 10.1.
        int i = index(twoTheta);
        double[] tempIntensities = new double[noOfSteps - i];
        if (i < 0) {
            double dValuesForGap = 0.0;
            if (bFillValues) dValuesForGap = intensity[0];
            for (int counter = 0; counter < -i; counter++) {
                tempIntensities[counter] = dValuesForGap;
            }
            // The old values are placed after the -i gap slots.
            System.arraycopy(intensity, 0, tempIntensities, -i, noOfSteps);
        }
        else {
            System.arraycopy(intensity, i, tempIntensities, 0, noOfSteps - i);
        }
        // min2theta moves to the grid point nearest twoTheta, and max2theta is not touched.
        min2theta += i * stepSize;
        noOfSteps -= i;
        intensity = tempIntensities;
        // The maximum is recomputed from 0, so it is never negative. The same holds for the other
        // recomputations below.
        double maxIntens = 0.0;
        for (int j = 0; j < noOfSteps; j++) {
            if (maxIntens < intensity[j]) {
                maxIntens = intensity[j];
            }
        }
        maxIntensity = maxIntens;
    }
/**
 * Method adjusts the maximum of the range of the diffractogram
 * @param twoTheta double new value of the maximal 2theta
 */
    public void adjustMax2theta(double twoTheta) {
        adjustMax2theta(twoTheta, false);
    }
/**
 * Method adjusts the maximum of the range of the diffractogram
 * @param twoTheta double new value of the maximal 2theta
 * @param bFillValues boolean indicates if the intensities of the added gap
 * should be filled with the last value of the intensity present in the diff.
 */
    public void adjustMax2theta(double twoTheta, boolean bFillValues) {
        if (max2theta == twoTheta) return;
        // A target outside (min2theta, 180) is ignored without notice.
        if (!(twoTheta > min2theta && twoTheta < 180)) return;

        // The new count is i + 1. Example: start 10, step 0.02 and a new end of 80 give i = 3500
        // and 3501 points.
        int i = index(twoTheta);
        double[] tempIntensities = new double[i + 1];
        if (i + 1 - noOfSteps > 0) { // The original range is shorter than the new range
            System.arraycopy(intensity, 0, tempIntensities, 0, noOfSteps);
            double dValuesForGap = 0.0;
            // The gap holds the last present value when bFillValues is set, otherwise 0.
            if (bFillValues) dValuesForGap = intensity[noOfSteps - 1];
            for (int counter = 0; counter < i + 1 - noOfSteps; counter++) {
                tempIntensities[counter + noOfSteps] = dValuesForGap;
            }
        }
        else { // The original range is larger than (or equal to) the new range
            System.arraycopy(intensity, 0, tempIntensities, 0, i + 1);
        }
        max2theta = min2theta + i * stepSize;
        noOfSteps = i + 1;
        intensity = tempIntensities;
        double maxIntens = 0.0;
        for (int j = 0; j < noOfSteps; j++) {
            if (maxIntens < intensity[j]) {
                maxIntens = intensity[j];
            }
        }
        maxIntensity = maxIntens;
    }
    /**
     * Method changes the step size of the data
     * using simple approximation (works only for the data non-empirically sampled)
     * the new step size has to be consistent with the max&min of 2theta and the
     * old step size
     * @param stepSize the new step size
     */

    public void adjustStepSize(double stepSize) throws XRDException {
        // Count for the new step. It shadows the field, which keeps the old count until the end of
        // each branch.
        int noOfSteps = (int) Math.round((max2theta - min2theta) / stepSize) + 1;
        // The new step must fit the current range to within 1e-4 deg. Example: 10 to 80 deg at
        // 0.05 gives 1401 points ending exactly at 80. At 0.03 it gives 2334 points ending at
        // 79.99, which is rejected.
        if (Math.abs(min2theta + (noOfSteps - 1) * stepSize - max2theta) > 1.0e-4) {
            throw new XRDException("Step size " + this.stepSize +
                                   " cannot be converted to " + stepSize +
                                   " over the same 2theta range");
        }
        if (this.stepSize < stepSize) { // decrease of the number of data points
            double[] intensities = new double[noOfSteps];
            // Coarsening keeps every jump-th sample and drops the rest, with no averaging.
            // Example: 0.02 to 0.06 gives jump 3, keeping old indices 0, 3, 6 and so on.
            int jump = (int) Math.round(stepSize / this.stepSize);
            for (int i = 0; i < noOfSteps; i++) {
                intensities[i] = intensity[i * jump];
            }
            intensity = null;
            intensity = intensities;
            intensities = null;
            this.stepSize = stepSize;
            this.noOfSteps = noOfSteps;
            double maxIntens = 0.0;
            for (int j = 0; j < noOfSteps; j++) {
                if (maxIntens < intensity[j]) {
                    maxIntens = intensity[j];
                }
            }
            maxIntensity = maxIntens;
        }
        // This is a separate if, not an else-if. It is skipped after a coarsening only because the
        // branch above has already set this.stepSize to the new value. When the two steps are
        // equal, neither branch runs and nothing changes.
        if (this.stepSize > stepSize) { // increase of the number of data points
            int jump = (int) Math.round(this.stepSize / stepSize);
            // Rejects refinements whose interpolated indices would run past the new array.
            // Example: 10 to 80 deg going from 0.04 to 0.02 gives jump 2, 1751 old points and 3501
            // new ones. The loop writes up to index 1749*2+1 = 3499, and index 3500 is set after
            // it.
            if ((this.noOfSteps - 2) * jump + jump - 1 > noOfSteps) {
                throw new XRDException("Step size " + this.stepSize +
                                   " cannot be converted to " + stepSize +
                                   " over the same 2theta range");
            }
            double[] intensities = new double[noOfSteps];
            double delta;
            // Between each pair of neighbouring old points, jump values are placed on a straight
            // line. k = 0 gives the old value itself, so every old point survives on the new grid.
            for(int i = 0; i < this.noOfSteps - 1; i++) {
                delta = (intensity[i + 1] - intensity[i]) / jump;
                for (int k = 0; k < jump; k++) {
                    intensities[i * jump + k] = intensity[i] + k * delta;
                }
            }
            // The last old point has no right neighbour in the loop, so it is copied alone into
            // the final slot.
            intensities[noOfSteps - 1] = intensity[this.noOfSteps - 1];
            intensity = null;
            intensity = intensities;
            intensities = null;
            this.stepSize = stepSize;
            this.noOfSteps = noOfSteps;
            double maxIntens = 0.0;
            for (int j = 0; j < noOfSteps; j++) {
                if (maxIntens < intensity[j]) {
                    maxIntens = intensity[j];
                }
            }
            maxIntensity = maxIntens;
        }
    }
/**
 * Method allows to adjust both range and step size
 * requires precise calculation using LSQ approximation
 * @param dNewMin2theta minimal 2theta value
 * @param dNewMax2theta maximal 2theta
 * @param dNewStepSize new step size
 * @param iNoOfPoints number of points used in approximation
 * @param iPolynomialOrder the polynomial order used in approximation
 * @throws Exception raised when the LSQ fit fails
 */
    public void adjustByPolynomial(double dNewMin2theta, double dNewMax2theta,
                                   double dNewStepSize, int iNoOfPoints, int iPolynomialOrder)
                                   throws Exception {
        // The fit is built from the data as it is before any field changes, so every new point
        // samples the old grid.
        polynomialTool = new PolynomialTool(this, iNoOfPoints, iPolynomialOrder);
        int iNoOfSteps = (int) Math.round((dNewMax2theta - dNewMin2theta) / dNewStepSize) + 1;
        double[] adIntensity = new double[iNoOfSteps];
        double dMaxIntensity = 0.0;
        for (int i = 0; i < adIntensity.length; i++) {
            double dTwoTheta = dNewMin2theta + i *dNewStepSize;
            adIntensity[i] = polynomialTool.getIntensityAt(dTwoTheta);
            if (dMaxIntensity < adIntensity[i]) dMaxIntensity = adIntensity[i];
        }
        // Fields change only after all new values are computed. A fit failure therefore leaves the
        // data as it was.
        min2theta = dNewMin2theta;
        max2theta = dNewMax2theta;
        stepSize = dNewStepSize;
        noOfSteps = iNoOfSteps;
        intensity = adIntensity;
        maxIntensity =  dMaxIntensity;
    }
/**
 * Method simply linearly interpolates the intensities of the head and the tail
 * The number of interpolated values equals half of iNoOfPoints
 * @param adIntensity double[] array of intensities to be interpolated
 * @param iNoOfPoints int number of point to be used in interpolation (fitting)
 * @param dNewStepSize int new step size for which the interpolated data
 * will be linearly interpolated
 */
    private void interpolateHeadAndTail(double[] adIntensity, int iNoOfPoints,
                                        int dNewStepSize) {
        adIntensity[0] = intensity[0];
        int headLength = iNoOfPoints/2;
        double headStart2Theta = getMin2theta();
        double headEnd2Theta = getMin2theta() + headLength * getStepSize();
        double dHead2Theta = headEnd2Theta - headStart2Theta;
        double headStartIntensity = adIntensity[0];
        double headEndIntensity = adIntensity[headLength - 1];
        double dHeadIntensity = headEndIntensity - headStartIntensity;
        double gradient = dHeadIntensity / dHead2Theta;
        for (int i = 1; i < headLength; i++) {
            double dTwoTheta = getMin2theta() + i * dNewStepSize;
            double yIntercept = headStartIntensity - gradient * headStart2Theta;
            adIntensity[i] = gradient * dTwoTheta + yIntercept;
        }
        adIntensity[adIntensity.length - 1] = intensity[intensity.length - 1];
        int tailLength = iNoOfPoints/2;
        double tailStart2Theta = getMax2theta() - headLength * getStepSize();
        double tailEnd2Theta = getMax2theta();
        double dTail2Theta = tailEnd2Theta - tailStart2Theta;
        double tailStartIntensity = adIntensity[adIntensity.length - 1 - tailLength];
        double tailEndIntensity = adIntensity[adIntensity.length - 1];
        double dTailIntensity = tailEndIntensity - tailStartIntensity;
        gradient = dTailIntensity / dTail2Theta;
        for (int i = adIntensity.length - tailLength; i < adIntensity.length; i++) {
            double dTwoTheta = getMin2theta() + i * dNewStepSize;
            double yIntercept = tailStartIntensity - gradient * tailStart2Theta;
            adIntensity[i] = gradient * dTwoTheta + yIntercept;
        }
    }

/**
 * Method adjusts diffractogram to the new wavelength.
 * The new range is rounded to multiples of the step size and the intensities
 * are calculated from the LSQ polynomial fit of the original data set
 * @param fromLambda Radiation the original lamp
 * @param toLambda Radiation the new lamp
 * @param iNoOfPoints int number of points used to do the LSQ polynomial fit
 * @param iPolynomialOrder int order of the polynomial used for LSQ fit
 * @param bUseKalpha1 should the Kalpha1 wavelengths be used in the calculations
 * @throws Exception raised when the LSQ fit fails
 */
    public void convertLambda(Radiation fromLambda, Radiation toLambda,
                              int iNoOfPoints, int iPolynomialOrder,
                              boolean bUseKalpha1)
                              throws Exception {
        // The fit is built before the range changes; it is sampled at angles on the old axis.
        PolynomialTool tool = new PolynomialTool(this,
                                                 iNoOfPoints, iPolynomialOrder);
        // With bUseKalpha1 the angle is converted through the d value using the Kalpha1
        // wavelengths of both lamps. Otherwise the Radiation objects do the conversion.
        double dNewMin2theta = (bUseKalpha1) ?
                Radiation.twoTheta(Radiation.d(min2theta, fromLambda.getKalpha1()),
                                   toLambda.getKalpha1()) :
                toLambda.twoTheta(fromLambda.d(min2theta));
        // The new limits are snapped to multiples of the unchanged step. Example: step 0.02 and a
        // converted start of 11.613 give 581 steps, that is 11.62.
        int iMinStep = (int) Math.round(dNewMin2theta / stepSize);
        dNewMin2theta = iMinStep * stepSize;
        double dNewMax2theta = (bUseKalpha1) ?
                Radiation.twoTheta(Radiation.d(max2theta, fromLambda.getKalpha1()),
                                   toLambda.getKalpha1()) :
                toLambda.twoTheta(fromLambda.d(max2theta));
        int iMaxStep = (int) Math.round(dNewMax2theta / stepSize);
        dNewMax2theta = iMaxStep * stepSize;

        int iNoOfSteps = (int) Math.round((dNewMax2theta - dNewMin2theta) / stepSize) + 1;
        double[] adIntensity = new double[iNoOfSteps];
        double dMaxIntensity = 0.0;
        for (int i = 0; i < adIntensity.length; i++) {
            double dTwoTheta = dNewMin2theta + i * stepSize;
            // Each new grid angle is mapped back to the old wavelength, and the fit is read there.
            double dFormerTwoTheta = (bUseKalpha1) ?
                    Radiation.twoTheta(Radiation.d(dTwoTheta, toLambda.getKalpha1()),
                                       fromLambda.getKalpha1()) :
                    fromLambda.twoTheta(toLambda.d(dTwoTheta));
            adIntensity[i] = tool.getIntensityAt(dFormerTwoTheta);
            if (dMaxIntensity < adIntensity[i]) dMaxIntensity = adIntensity[i];
        }
        min2theta = dNewMin2theta;
        max2theta = dNewMax2theta;
        noOfSteps = iNoOfSteps;
        intensity = adIntensity;
        maxIntensity = dMaxIntensity;
        // lamp is updated last, together with the rest of the converted data.
        lamp = toLambda;
    }
/**
 * Method shifts the recorded diffraction along the axis by 'steps' positions.
 * Positive value of steps results in shift to the right
 * Padding constant value of the closest edge
 * @param steps int number of steps to shift. Positive = to the right
 */
    public void shift(int steps) {
        if (steps > 0) {
            // A shift must be shorter than the data; otherwise no value would remain.
            if (steps >= noOfSteps)
                throw new IllegalArgumentException("Shift value larger than number of steps");
            // Starting from a copy keeps the end value that the shifted-in edge repeats. Example:
            // shifting [a,b,c,d,e] by 2 gives [a,a,a,b,c].
            double[] intensitiesTemp = intensity.clone();
            System.arraycopy(intensity, 0, intensitiesTemp, steps, noOfSteps - steps);
            Arrays.fill(intensitiesTemp, 0, steps, intensity[0]);
            intensity = intensitiesTemp;
            intensitiesTemp = null;
            double maxIntens = 0.0;
            for (int j = 0; j < noOfSteps; j++) {
                if (maxIntens < intensity[j]) {
                    maxIntens = intensity[j];
                }
            }
            maxIntensity = maxIntens;
            return;
        }
        if (steps < 0) {
            steps = -steps;
            if (steps >= noOfSteps)
                throw new IllegalArgumentException("Shift value larger than number of steps");
            double[] intensitiesTemp = intensity.clone();
            System.arraycopy(intensity, steps, intensitiesTemp, 0, noOfSteps - steps);
            // The fill stops one slot short because that last slot already holds the edge value
            // from the copy. Example: shifting [a,b,c,d,e] by -2 gives [c,d,e,e,e]. A shift of 0
            // changes nothing.
            Arrays.fill(intensitiesTemp, noOfSteps - steps, noOfSteps - 1, intensity[noOfSteps - 1]);
            intensity = intensitiesTemp;
            intensitiesTemp = null;
            double maxIntens = 0.0;
            for (int j = 0; j < noOfSteps; j++) {
                if (maxIntens < intensity[j]) {
                    maxIntens = intensity[j];
                }
            }
            maxIntensity = maxIntens;
            return;
        }
    }
/**
 * Method adds pattern to the current object in such a way that values of the
 * arrays corresponding to the same two theta are added; the ranges
 * and step sizes have to be equal.
 * @param pattern another object (will not be modified)
 * @throws IllegalArgumentException raised when ranges of step sizes do not match
 */
    public void addPattern(AbstractXRDData pattern) {
        // Ranges and step are compared exactly here, unlike copyIntensities, which allows 1e-6.
        if (pattern.min2theta != min2theta || pattern.max2theta != max2theta ||
            pattern.stepSize != stepSize)
            throw new IllegalArgumentException("Pattern params do not match");
        for (int i = 0; i < noOfSteps; i++) {
            intensity[i] += pattern.intensity[i];
            // maxIntensity is only raised here, never recomputed from 0.
            if  (maxIntensity < intensity[i]) maxIntensity = intensity[i];
        }
    }
/**
 * Another method to subtract pattern from current diffractogram<br>
 * differs from the simple addPattern method in the fact that the<br>
 * maxIntensity has to be calculated during the subtraction
 * @param pattern another object of the same class
 * @throws IllegalArgumentException in case the max2theta, min2theta and stepSize
 * do not match
 */
    public void subtractPattern(AbstractXRDData pattern) {
        if (pattern.min2theta != min2theta || pattern.max2theta != max2theta ||
            pattern.stepSize != stepSize)
            throw new IllegalArgumentException("Pattern params do not match");
        // Recomputed from 0 because subtraction can lower the maximum.
        maxIntensity = 0.0;
        for (int i = 0; i < noOfSteps; i++) {
            intensity[i] -= pattern.intensity[i];
            if  (maxIntensity < intensity[i]) maxIntensity = intensity[i];
        }
    }
/**
 * Method to scale the current diffractogram to the current maximal intensity
 * of the target diffractogram
 * Used to match the walk of one diffractogram on a chart
 * @param target another object of the same class
 */
    public void matchIntensityOf(AbstractXRDData target) {
        // If this maxIntensity is 0, the ratio is infinite or NaN.
        double ratio = target.maxIntensity / maxIntensity;
        for (int i = 0; i < intensity.length; i++) {
            intensity[i] *= ratio;
        }
        maxIntensity = target.maxIntensity;
    }

/**
 * Method to scale the current diffractogram to the explicitly chosen point
 * of intensity corresponding to a common 2theta of the target diffractogram
 * Used to match the walk of one diffractogram on a chart at particular peak
 * @param target another object of the same class
 * @param atAngle double 2theta in degrees, to scale the data at
 */
    public void matchIntensityOf(AbstractXRDData target, double atAngle) {
        // The same index is used on the target, so both patterns must share start and step.
        int index = (int) Math.round((atAngle - min2theta )/stepSize);
        double ratio = target.intensity[index] / intensity[index];
        for (int i = 0; i < intensity.length; i++) {
            intensity[i] *= ratio;
        }
        maxIntensity *= ratio;
    }
/**
 * Method to scale the current diffractogram to the explicitly chosen range
 * of intensity corresponding to a common 2theta range of the target diffractogram
 * Used to match the walk of one diffractogram on a chart at particular range
 * @param target another object of the same class
 * @param fromAngle double lower bound 2theta of the scaling range
 * @param toAngle double upper bound 2theta of the scaling range
 */
    public void matchIntensityOf(AbstractXRDData target, double fromAngle, double toAngle) {
        int fromIndex = index(fromAngle);
        int toIndex = index(toAngle);
        double thisMax = intensity[fromIndex];
        double targetMax = target.intensity[fromIndex];
        // toIndex is exclusive. Example: 20 to 21 deg with start 10 and step 0.02 scans indices
        // 500 to 549.
        for (int i = fromIndex + 1; i < toIndex; i++) {
            thisMax = Math.max(thisMax, intensity[i]);
            targetMax = Math.max(targetMax, target.intensity[i]);
        }
        double ratio = targetMax / thisMax;
        for (int i = 0; i < intensity.length; i++) {
            intensity[i] *= ratio;
        }
        maxIntensity *= ratio;
    }

/**
 * This method scales the intensities so that the intensity at the given
 * angle equals given target number
 * @param dTargetNumber double this number will be used as a base
 * @param dAtAngle double 2theta in degrees at which the intensity will be moved to the number
 */
    public void normalizeTo(double dTargetNumber, double dAtAngle) {
        maxIntensity = 0.0;
        // The intensity at this index becomes dTargetNumber. Example: a value of 250 with a target
        // of 1000 multiplies everything by 4.
        int index = (int) Math.round((dAtAngle - min2theta )/stepSize);
        double ratio = dTargetNumber / intensity[index];
        for (int i = 0; i < intensity.length; i++) {
            intensity[i] *= ratio;
            if (maxIntensity < intensity[i]) maxIntensity = intensity[i];
        }
    }

/**
 * This method returns the 2theta of the angle with lowest intensity
 * @return double 2theta of the angle with lowest intensity
 */
    public double getAngleOfMinIntensity() {
        // Starting at maxIntensity means index 0 is returned when no value is lower.
        double dLowest = maxIntensity;
        int iIndexOfLowest = 0;
        for (int i = 0; i < intensity.length; i++) {
            if (dLowest > intensity[i]) {
                    dLowest = intensity[i];
                    iIndexOfLowest = i;
            }
        }
        // 2 * theta(i) is min2theta + i * stepSize.
        return 2 * theta(iIndexOfLowest);
    }
/**
 * Method in general returns the index of the intensity
 * corresponding to given two theta
 * @param twoTheta the angle of interest
 * @return int index in the array corresponding to 2theta
 */
    public int index(double twoTheta) {
        // Rounds to the nearest grid index with no bounds check; angles below min2theta give
        // negative indices. Example: start 10, step 0.02 and 10.013 give index 1.
        return (int)  Math.round((twoTheta - min2theta) / stepSize);
    }
/**
 * Setter allows to set filename and extract the fileExtension from it
 * @param fileName the new filename
 */
    public void setFilename(String fileName) {
        filename = fileName;
        setFileExtension(fileName);
    }
/**
 * Method allowing to set the file extension from a known file type
 * @param fileName java.lang.String the filename probably with partially specified path
 */
    public void setFileExtension(String fileName) {
        // An unrecognised name leaves the previous extension unchanged.
        if (fileName.toLowerCase().endsWith(".csv")) fileExtension = ".csv";
        else if (fileName.toLowerCase().endsWith(".ex")) fileExtension = ".ex";
        else if (fileName.toLowerCase().endsWith(".ex$")) fileExtension = ".ex$";
        else if (fileName.toLowerCase().endsWith(".jt")) fileExtension = ".jt";
        else if (fileName.toLowerCase().endsWith(".nmd")) fileExtension = ".nmd";
        else if (fileName.toLowerCase().endsWith(".txt")) fileExtension = ".txt";
        else if (fileName.toLowerCase().endsWith(".udf")) fileExtension = ".udf";
        else if (fileName.toLowerCase().endsWith(".uxd")) fileExtension = ".uxd";
        else if (fileName.toLowerCase().endsWith(".vba")) fileExtension = ".vba";
    }

/**
 * Method gets the file extension set from the filename
 * @return java.lang.String the file extension including the leading dot
 */
    public String getFileExtension() {
        return fileExtension;
    }
/**
 * Returns the shortname of the file, without the path
 * @return String the short base filename
 */
    public String getFilename() {
        return filename;
    }
/**
 * Method allows to load the diffractogram from a file with specified full name
 * Just makes new BufferedReader and passes it to the other method
 * @param fullFileName String the file name including absolute or relative path.
 * @throws IOException when files is not readable or corrupted
 */
    public void load(String fullFileName) throws IOException {
        // Only the name without its path is passed on, and it selects the format by extension.
        BufferedReader bf = new BufferedReader(
                new InputStreamReader(new FileInputStream(fullFileName)));
        File f = new File(fullFileName);
        load(bf, f.getName());
    }
/**
 * The method reads the data from the BufferedReader opened elsewhere
 * The method accepts sorts of file extensions
 * @param bf BufferedReader opened reader passed
 * @param fileName the short name of the file read
 * @throws IOException if file is corrupted etc
 */
    public void load(BufferedReader bf, String fileName) throws IOException {
        String sampleName = "unknown";
        int noOfSteps = 0;
        Radiation lamp = Radiation.Cu;
        double min2theta = 0.0;
        double max2theta = 0.0;
        double stepSize = 0.0;
        double maxIntensity = 0.0;
        int iMaxSteps = 150000;
        int iChunkSize = 10000;
        // Intensities are gathered in up to 15 chunks of 10000, so the count need not be known in
        // advance. At most 150000 points are read, and the rest of the file is left unread.
        double[][] adIntensity = new double[iMaxSteps/iChunkSize][];
        adIntensity[0] = new double[iChunkSize];
        // The tokenizer pulls characters from bf only on demand. Lines taken with readLine before
        // its first nextToken are therefore never seen by it.
        StreamTokenizer st = new
                StreamTokenizer(bf);
        // This runs before any parsing, so filename and fileExtension change even when the read
        // fails later on.
        setFilename(fileName);
        // ".ex$" is tested before ".ex", and each branch closes the reader in its own finally
        // block.
        if (fileName.toLowerCase().endsWith(".ex$")) {
            try {
                sampleName = bf.readLine().trim();
                String singleLine = bf.readLine().trim().toUpperCase();
                // An unrecognised lamp line leaves the default Cu.
                if (singleLine.startsWith("CU")) lamp = Radiation.Cu;
                else if (singleLine.startsWith("CO")) lamp = Radiation.Co;
                else if (singleLine.startsWith("FE")) lamp = Radiation.Fe;

                // End of line matters only while the header is read, so the rest of the
                // start-angle and step lines can be skipped. After the header every number counts
                // as an intensity, whatever line it is on.
                st.eolIsSignificant(true);
                st.nextToken();
                if (st.ttype == StreamTokenizer.TT_NUMBER)
                    min2theta = roundOut(st.nval, 3);
                else throw new IOException("Wrong format of the " + fileName + " file");
                do {
                    st.nextToken();
                }
                while (st.ttype != StreamTokenizer.TT_EOL && st.ttype != StreamTokenizer.TT_EOF);
                st.nextToken();
                if (st.ttype == StreamTokenizer.TT_NUMBER)
                    stepSize = roundOut(st.nval, 3);
                else throw new IOException("Wrong format of the " + fileName + " file");
                do {
                    st.nextToken();
                }
                while (st.ttype != StreamTokenizer.TT_EOL && st.ttype != StreamTokenizer.TT_EOF);
                // The token after the step line is discarded together with the rest of its line.
                st.nextToken();
                do {
                    st.nextToken();
                }
                while (st.ttype != StreamTokenizer.TT_EOL && st.ttype != StreamTokenizer.TT_EOF);
                st.eolIsSignificant(false);
                // words are rejected, other non-numeric tokens are skipped
                do {
                    st.nextToken();
                    if (st.ttype == StreamTokenizer.TT_NUMBER) {
                        double dIntensity = st.nval;
                        adIntensity
                                [noOfSteps / iChunkSize]
                                [noOfSteps % iChunkSize] = dIntensity;
                        if (maxIntensity < dIntensity) {
                            maxIntensity = dIntensity;
                        }
                        noOfSteps++;
                        // A new chunk is allocated as soon as the count reaches a multiple of
                        // 10000. At 150000 there is no further slot, and the loop condition stops
                        // reading instead.
                        if ((noOfSteps % iChunkSize == 0) &&
                            (noOfSteps < iMaxSteps)) {
                            adIntensity[noOfSteps / iChunkSize] =
                                    new double[iChunkSize];
                        }
                    }
                    else if (st.ttype == StreamTokenizer.TT_WORD)
                        throw new IOException("Wrong format of the " + fileName + " file");
                } while (st.ttype != StreamTokenizer.TT_EOF &&
                    noOfSteps < iMaxSteps);
            }
            finally {
                bf.close();
            }
        }
        else if (fileName.toLowerCase().endsWith(".ex")) {
            try {
                sampleName = bf.readLine().trim();
                String singleLine = bf.readLine().trim().toUpperCase();
                if (singleLine.startsWith("CU")) lamp = Radiation.Cu;
                else if (singleLine.startsWith("CO")) lamp = Radiation.Co;
                else if (singleLine.startsWith("FE")) lamp = Radiation.Fe;

                // The third line is skipped unread; the first numeric line follows it.
                singleLine = bf.readLine(); // Skip line
                st.eolIsSignificant(true);
                st.nextToken();
                if (st.ttype == StreamTokenizer.TT_NUMBER)
                    min2theta = roundOut(st.nval, 3);
                else throw new IOException("Wrong format of the " + fileName + " file");
                st.nextToken();
                if (st.ttype == StreamTokenizer.TT_NUMBER) {
                    adIntensity[0][noOfSteps] = st.nval;
                    maxIntensity = adIntensity[0][noOfSteps++];
                }
                else throw new IOException("Wrong format of the " + fileName + " file");
                st.nextToken();
                if (st.ttype != StreamTokenizer.TT_EOL)
                    throw new IOException("Wrong format of the " + fileName + " file");
                st.nextToken();
                // The step is the second angle minus the first, rounded to three decimals.
                // Example: 10.000 then 10.020 gives 0.02.
                if (st.ttype == StreamTokenizer.TT_NUMBER)
                    stepSize = roundOut(st.nval-min2theta, 3);
                else throw new IOException("Wrong format of the " + fileName + " file");
                st.nextToken();
                if (st.ttype == StreamTokenizer.TT_NUMBER) {
                    adIntensity[0][noOfSteps] = st.nval;
                    if (maxIntensity < adIntensity[0][noOfSteps]) {
                        maxIntensity = adIntensity[0][noOfSteps];
                    }
                }
                else throw new IOException("Wrong format of the " + fileName + " file");
                noOfSteps++;
                st.nextToken();
                if (st.ttype != StreamTokenizer.TT_EOL)
                    throw new IOException("Wrong format of the " + fileName + " file");
                // now collect the Intensities
                while (noOfSteps < iMaxSteps) {
                    st.nextToken();
                    if (st.ttype == StreamTokenizer.TT_EOF) break;
                    if (st.ttype != StreamTokenizer.TT_NUMBER)
                        throw new IOException("Wrong format of the " + fileName + " file");
                    double dTwoTheta = st.nval;
                    // The angle on each line must not lie more than 0.001 deg beyond its expected
                    // grid position. Example: start 10 and step 0.02 expect 10.10 for the sixth
                    // point, so 10.12 throws.
                    if (dTwoTheta - min2theta - noOfSteps * stepSize > 0.001) {
                        throw new IOException(
                          "Current XRD library does not support non-continous data in EX files.");
                    }
                    st.nextToken();
                    if (st.ttype != StreamTokenizer.TT_NUMBER)
                        throw new IOException("Wrong format of the " + fileName + " file");
                    double dIntensity = st.nval;
                    adIntensity
                            [noOfSteps / iChunkSize]
                            [noOfSteps % iChunkSize] = dIntensity;
                    if (maxIntensity < dIntensity) {
                        maxIntensity = dIntensity;
                    }
                    noOfSteps++;
                    if ((noOfSteps % iChunkSize == 0) &&
                        (noOfSteps < iMaxSteps)) {
                        adIntensity[noOfSteps / iChunkSize] =
                                new double[iChunkSize];
                    }
                    st.nextToken();
                    if (st.ttype == StreamTokenizer.TT_EOF) break;
                    if (st.ttype != StreamTokenizer.TT_EOL)
                        throw new IOException("Wrong format of the " + fileName + " file");
                }
            }
            finally {
                bf.close();
            }
        }
        else if (fileName.toLowerCase().endsWith(".uxd") || fileName.toLowerCase().endsWith(".txt") ||
                 fileName.toLowerCase().endsWith(".jt")) {
            sampleName = fileName;

            try {
                String singleLine = bf.readLine();
                // .jt and .txt files carry one leading line before the data; .uxd files start with
                // the data.
                if (fileName.toLowerCase().endsWith(".jt") || fileName.toLowerCase().endsWith("txt")) {
                    // Read the next line
                    singleLine = bf.readLine();
                }
                StringTokenizer tokenizer = new StringTokenizer(singleLine);
                if (tokenizer.hasMoreTokens())
                    min2theta = readIntensity(tokenizer.nextToken());
                else throw new IOException("Wrong format of the " + fileName + " file");
                if (tokenizer.hasMoreTokens())
                    adIntensity[0][noOfSteps] = readIntensity(tokenizer.nextToken());
                else throw new IOException("Wrong format of the " + fileName + " file");
                if (maxIntensity < adIntensity[0][noOfSteps]) {
                    maxIntensity = adIntensity[0][noOfSteps];
                }
                noOfSteps++;
                singleLine = bf.readLine();
                tokenizer = new StringTokenizer(singleLine);
                if (tokenizer.hasMoreTokens()) {
                    // The step is the second angle minus the first. Two equal angles would give a
                    // zero step, which is refused.
                    stepSize = readIntensity(tokenizer.nextToken()) - min2theta;
                    if (stepSize == 0.0)
                        throw new IOException("Wrong format of the " + fileName + " file");
                }
                else throw new IOException("Wrong format of the " + fileName + " file");
                if (tokenizer.hasMoreTokens()) {
                    adIntensity[0][noOfSteps] = readIntensity(tokenizer.nextToken());
                    if (maxIntensity < adIntensity[0][noOfSteps]) {
                        maxIntensity = adIntensity[0][noOfSteps];
                    }
                }
                else throw new IOException("Wrong format of the " + fileName + " file");
                noOfSteps++;
                do {
                    singleLine = bf.readLine();
                    if (singleLine == null) break;
                    tokenizer = new StringTokenizer(singleLine);
                    // A blank line ends the data. A line with anything other than exactly two
                    // tokens throws, and the angle column on later lines is not checked.
                    if (tokenizer.countTokens() == 0) break;
                    if (tokenizer.countTokens() == 2) {
                        tokenizer.nextToken();
                        double dIntensity = readIntensity(tokenizer.nextToken());
                        adIntensity
                                [noOfSteps / iChunkSize]
                                [noOfSteps % iChunkSize] = dIntensity;
                        if (maxIntensity < dIntensity) {
                            maxIntensity = dIntensity;
                        }
                        noOfSteps++;
                        if ((noOfSteps % iChunkSize == 0) &&
                            (noOfSteps < iMaxSteps)) {
                            adIntensity[noOfSteps / iChunkSize] =
                                    new double[iChunkSize];
                        }
                    }
                    else throw new IOException("Wrong format of the " + fileName + " file");
                } while (noOfSteps < iMaxSteps);
            }
            catch (ParseException pe) {
                throw new IOException("Wrong format of the " + fileName + " file: " + pe.getMessage());
            }
            finally {
                bf.close();
            }
        }
        else if (fileName.toLowerCase().endsWith(".udf")) {
            Pattern infoPattern = Pattern.compile("^[\\w]+.*");
            Pattern sampleNamePattern = Pattern.compile("SampleIdent,(.*),/");
            boolean bSampleNameMatched = false;
            Pattern dataRangePattern = Pattern.compile("DataAngleRange,\\s*([\\d\\.]+),\\s*([\\d\\.]+),/");
            boolean bDataRangeMatched = false;
            Pattern stepSizePattern = Pattern.compile("ScanStepSize,\\s*([\\d\\.]+),/");
            boolean bStepSizeMatched = false;
            Pattern scanTypePattern = Pattern.compile("ScanType,\\s*([\\w]+),/");
            boolean bScanTypeMatched = false;

            try {
                while (true) {
                    String singleLine = bf.readLine();
                    if (singleLine == null)
                        throw new IOException("Wrong format of the " + fileName + " file");
                    Matcher infoMatcher = infoPattern.matcher(singleLine);
                    // The first line not starting with a word character ends the header. That same
                    // line is then read as the first data line, so all four header keys must
                    // appear before it.
                    if (!infoMatcher.matches()) {
                        if (!bSampleNameMatched)
                            throw new IOException("Missing or wrong sample name");
                        if (!bDataRangeMatched)
                            throw new IOException("Missing or wrong data range");
                        if (!bStepSizeMatched)
                            throw new IOException("Missing or wrong step size");
                        if (!bScanTypeMatched)
                            throw new IOException("Missing or wrong scan type");
                        // For these files the step must lie in (0, 0.1].
                        if (stepSize > 0.1 || stepSize == 0.0)
                            throw new IOException("Wrong format of the " + fileName + " file");
                        // Now we can read the continous data
                        while (noOfSteps < iMaxSteps && (singleLine != null)) {
                            // Values may be separated by spaces, commas or a slash. Leading
                            // separators leave an empty first token, which is skipped.
                            String[] asTokens = singleLine.split("(,?\\s+|,?/)");
                            for (int i = 0; i < asTokens.length; i++) {
                                if (!asTokens[i].equals("")) {
                                    double dIntensity =
                                            Double.parseDouble(asTokens[i]);
                                    adIntensity
                                            [noOfSteps / iChunkSize]
                                            [noOfSteps % iChunkSize] =
                                            dIntensity;
                                    if (maxIntensity < dIntensity) {
                                        maxIntensity = dIntensity;
                                    }
                                    noOfSteps++;
                                    if ((noOfSteps % iChunkSize == 0) &&
                                        (noOfSteps < iMaxSteps)) {
                                        adIntensity
                                                [noOfSteps / iChunkSize] =
                                                new double[iChunkSize];
                                    }
                                }
                            }
                            singleLine = bf.readLine();
                        }
                        break;
                    }
                    Matcher sampleNameMatcher = sampleNamePattern.matcher(singleLine);
                    Matcher dataRangeMatcher = dataRangePattern.matcher(singleLine);
                    Matcher stepSizeMatcher =stepSizePattern.matcher(singleLine);
                    Matcher scanTypeMatcher = scanTypePattern.matcher(singleLine);
                    if (sampleNameMatcher.matches()) {
                        sampleName = sampleNameMatcher.group(1);
                        bSampleNameMatched = true;
                    }
                    else if (dataRangeMatcher.matches()) {
                        // Only the start of the angle range is used; the end follows from the
                        // number of values read.
                        min2theta = Double.parseDouble(dataRangeMatcher.group(1));
                        min2theta = roundOut(min2theta, 3);
                        bDataRangeMatched = true;
                    }
                    else if (stepSizeMatcher.matches()) {
                        stepSize = Double.parseDouble(stepSizeMatcher.group(1));
                        stepSize = roundOut(stepSize, 3);
                        bStepSizeMatched = true;
                    }
                    else if (scanTypeMatcher.matches()) {
                        // Both spellings of "continuous" and "step" are accepted; any other scan
                        // type throws.
                        if (scanTypeMatcher.group(1).toLowerCase().equals("continuous") ||
                            scanTypeMatcher.group(1).toLowerCase().equals("continous") ||
                            scanTypeMatcher.group(1).toLowerCase().equals("step"))
                            bScanTypeMatched = true;
                        else
                            throw new IOException("Non-continous udf scans are not supported");
                    }
                }
            }
            catch (NumberFormatException nfe) {
                throw new IOException("Wrong format of the " + fileName + " file: " + nfe.getMessage());
            }
            finally {
                bf.close();
            }

        }
        else if (fileName.toLowerCase().endsWith(".csv")) {
            sampleName = fileName;
            try {
                // The first line may be a header. If it does not parse as two numbers, the second
                // line is tried, and a second failure throws.
                Entry entry = parseLine(bf.readLine());
                if (entry == null) {
                    entry = parseLine(bf.readLine());
                    if (entry == null)
                        throw new IOException(
                            "Wrong format of the " + fileName + " file (entry == null)");
                }
                min2theta = entry.getTwoTheta();
                adIntensity[0][noOfSteps] = entry.getIntensity();

                if (maxIntensity < adIntensity[0][noOfSteps]) {
                    maxIntensity = adIntensity[0][noOfSteps];
                }
                noOfSteps++;
                entry = parseLine(bf.readLine());
                // The step is rounded to three decimals here, while the start angle is kept as
                // read.
                if (entry != null)
                    stepSize = roundOut(entry.getTwoTheta() - min2theta, 3);
                else throw new IOException(". " + fileName + " file");
                adIntensity[0][noOfSteps] = entry.getIntensity();
                if (maxIntensity < adIntensity[0][noOfSteps]) {
                    maxIntensity = adIntensity[0][noOfSteps];
                }
                noOfSteps++;
                while (noOfSteps < iMaxSteps) {
                    entry = parseLine(bf.readLine());
                    // Reading stops at the first line that is missing or not parsable as two
                    // numbers.
                    if (entry == null) break;
                    double dIntensity = entry.getIntensity();
                    adIntensity
                            [noOfSteps / iChunkSize]
                            [noOfSteps % iChunkSize] = dIntensity;
                    if (maxIntensity < dIntensity) {
                        maxIntensity = dIntensity;
                    }
                    noOfSteps++;
                    if ((noOfSteps % iChunkSize == 0) &&
                        (noOfSteps < iMaxSteps)) {
                        adIntensity[noOfSteps / iChunkSize] =
                                new double[iChunkSize];
                    }
                }
            }
            finally {
                bf.close();
            }
        }
        else if  (fileName.toLowerCase().endsWith(".nmd") ||
                  fileName.toLowerCase().endsWith(".vba")) {
            try {
                // The first line is the sample name. Later lines are scanned for the start angle,
                // end angle and step in that order, and the intensities follow.
                sampleName = bf.readLine().trim();
                while (true) {
                    String singleLine = bf.readLine();
                    if (singleLine == null)
                        throw new IOException("Wrong format of the " + fileName + " file");
                    // Non-numeric lines come back as 0.0 and so reset everything collected so far.
                    double number = getNumber(singleLine.trim());
                    if ( number <= 0 ) {
                        min2theta = 0.0;
                        max2theta = 0.0;
                        stepSize = 0.0;
                        continue;
                    }
                    if (min2theta == 0.0) {
                        // The start angle is the first positive number not above 20.
                        if (number <= 20) min2theta = number;
                        continue;
                    }
                    if (max2theta == 0.0) {
                        // The end angle is the first number from 20 up to (but excluding) 100 that
                        // exceeds the start. A number up to 20 replaces the start, and any other
                        // number resets it.
                        if (number >= 20 && number < 100 && number > min2theta) {
                            max2theta = number;
                            continue;
                        }
                        if (number <= 20) {
                            min2theta = number;
                            continue;
                        }
                        else {
                            min2theta = 0;
                            continue;
                        }
                    }
                    if (stepSize == 0.0) {
                        // A number up to 0.05 is the step, and the intensity lines follow at once.
                        // A larger number resets start and end, and the scan begins again.
                        if (number <= 0.05) {
                            stepSize = number;
                            while (noOfSteps < iMaxSteps) {
                                String line = bf.readLine();
                                if (line == null) break;
                                double dIntensity = 0.0;
                                // A blank line ends the intensities.
                                if (line.trim().equals("")) break;
                                else {
                                    try {
                                        dIntensity = readIntensity(line.trim());
                                        adIntensity
                                                [noOfSteps / iChunkSize]
                                                [noOfSteps % iChunkSize] = dIntensity;
                                        if (maxIntensity < dIntensity) {
                                            maxIntensity = dIntensity;
                                        }
                                        noOfSteps++;
                                        if ((noOfSteps % iChunkSize == 0) &&
                                            (noOfSteps < iMaxSteps)) {
                                            adIntensity[noOfSteps / iChunkSize] =
                                                     new double[iChunkSize];
                                        }
                                    }
                                    catch (ParseException e) {
                                        throw new IOException("Wrong format of the " + fileName + " file");
                                    }
                                }
                            }
                            break;
                        }
                        else {
                            min2theta = 0.0;
                            max2theta = 0.0;
                        }
                    }
                }
            }
            finally {
                bf.close();
            }
        }
        else {
            bf.close();
            throw new IOException("The only supported file formats are .ex$, .uxd, .csv, .nmd, .vba and .txt");
        }

        // Every format must yield at least 15 points, a start angle in [0, 180] and a step in (0,
        // 5].
        if (noOfSteps < 15 || min2theta < 0 || stepSize <= 0 ||
            min2theta > 180 || stepSize > 5) {
            throw new IOException("File " + fileName + " probably corrupted");
        }
        // maxIntensity starts at 0 and only rises while reading. A file whose values are all zero
        // or negative is therefore refused here.
        if (maxIntensity == 0.0) {
            throw new IOException("File " + fileName +
                                  " is damaged: all intensities are 0.");

        }
        // Fields are assigned only after every check has passed, so a failed load leaves range,
        // step and intensities as they were. Filename and fileExtension, though, were already set
        // by setFilename at the start.
        this.lamp = lamp;
        this.sampleName = sampleName;
        this.min2theta = min2theta;
        this.stepSize = stepSize;
        intensity = new double[noOfSteps];
        int iTotalLength = 0;
        // Chunks are flattened into one array of exactly noOfSteps values. Example: 23456 points
        // copy 10000, 10000 and 3456 values, and the loop stops once the total matches.
        for (int i = 0; i < adIntensity.length; i++) {
            int iLength = Math.min(noOfSteps - i * iChunkSize, iChunkSize);
            System.arraycopy(adIntensity[i],
                             0, intensity, i * iChunkSize, iLength);
            iTotalLength += iLength;
            if (iTotalLength == noOfSteps) break;
        }
        // max2theta is always derived from start, step and count. Any end angle found in the file
        // is not used.
        this.max2theta = min2theta + stepSize * (noOfSteps - 1);
        this.noOfSteps = noOfSteps;
        this.maxIntensity = maxIntensity;
    }
/**
 * method to save the data in the .exs format: a five-line header
 * (sample name, lamp, min2theta, step size, number of steps) followed by the intensities
 * @param bf BufferedWriter the writer writing into the open file
 * @param integers boolean indicates if the data should be forced to integer
 * @throws IOException when the stream cannot be accessed
 */
    public void saveEXS(BufferedWriter bf, boolean integers) throws IOException {
        // Closing pw also closes bf. Errors are checked both before and after the close.
        PrintWriter pw = new PrintWriter(bf);
        pw.println(sampleName);
        // load reads this line back as the lamp; data without a lamp are written as Cu.
        pw.println(lamp == null ? "Cu" : lamp.getSymbol());
        pw.println(min2theta);
        pw.println(stepSize);
        pw.println(noOfSteps);
        if (integers) {
            // Rounded to the nearest integer here, while save and saveCSV truncate.
            for (int i = 0; i < noOfSteps; i++) pw.println(Math.round(intensity[i]));
        }
        else {
            // Plain digits, because load reads no exponent such as 1.0E-4 in this format.
            for (int i = 0; i < noOfSteps; i++) pw.println(java.math.BigDecimal.valueOf(intensity[i]).toPlainString());
        }

        if (pw.checkError())throw new IOException("Error occured during writing");
            pw.close();
        if (pw.checkError()) throw new IOException("Error occured during writing");
        pw = null;
    }

/**
 * method to write unscaled data to the stream
 * @throws IOException when the stream cannot be accessed
 * @param bf BufferedWriter opened stream to write into
 * @param integers boolean indicates if the data are forced to be integers
 */
    public void save(BufferedWriter bf, boolean integers)
            throws IOException {
        save(bf, integers, false);
    }
/**
 * Public method with just one parameter: fileName
 * The method takes that parameter opens the stream and saves the data into
 * the file; the CSV format is used when that name ends with .csv
 * Errors are reported on the standard output
 * @param fileName java.lang.String the name of the file
 * @see save
 */
    public void save(String fileName) {
        try {
            // The format follows the name passed in. Any exception is only reported on standard
            // output.
            if (fileName.toLowerCase().endsWith(".csv")) {
                saveCSV(new BufferedWriter(new PrintWriter(fileName)),
                                           false, false);
            }
            else {
                save(new BufferedWriter(new PrintWriter(fileName)),
                                           false, false);
            }
        }
        catch (Exception e) {
            System.out.println("Could not save" + fileName);
        }

    }
/**
 * Method to save the data as lines of two theta and intensity
 * @param bf BufferedWriter opened and connected to stream
 * @param integers boolean indicates if the data should be written as integers
 * (truncated) or not
 * @param bScaled boolean indicates if the data should be scaled with scale and offset
 * @throw IOException when stream writing fails
 */
    public void save(BufferedWriter bf, boolean integers, boolean bScaled)
            throws IOException {
        PrintWriter pw = new PrintWriter(bf);
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        // Angles are written with exactly three decimals in US format, so '.' is the decimal
        // separator.
        nf.setMinimumFractionDigits(3);
        nf.setMaximumFractionDigits(3);
        if (integers) {
            for (int i = 0; i < noOfSteps; i++) {
                double twoTheta = min2theta + i * stepSize;
                pw.print("  " + nf.format(twoTheta) + "    ");
                if (bScaled) {
                    // The int cast truncates toward zero. Example: 12.7 becomes 12 and -0.5
                    // becomes 0.
                    pw.println((int) (intensity[i] * scale + offset));
                }
                else {
                    pw.println((int) intensity[i]);
                }
            }
        }
        else {
            for (int i = 0; i < noOfSteps; i++) {
                double twoTheta = min2theta + i * stepSize;
                pw.print("  " + nf.format(twoTheta) + "    ");
                if (bScaled) {
                    pw.println(intensity[i] * scale + offset);
                }
                else {
                    pw.println(intensity[i]);
                }
            }
        }

        if (pw.checkError())throw new IOException("Error occured during writing");
            pw.close();
        if (pw.checkError()) throw new IOException("Error occured during writing");
        pw = null;
    }

/**
 * Method to save the data as set of comma-separated-values lines
 * @param bf BufferedWriter opened and connected to stream
 * @param integers boolean indicates if the data should be written as integers
 * (truncated) or not
 * @param bScaled boolean indicates if the data should be scaled with scale and offset
 * @throw IOException when stream writing fails
 */
    public void saveCSV(BufferedWriter bf, boolean integers, boolean bScaled) throws IOException {
        PrintWriter pw = new PrintWriter(bf);
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMinimumFractionDigits(3);
        nf.setMaximumFractionDigits(3);
        if (integers) {
            for (int i = 0; i < noOfSteps; i++) {
                double twoTheta = min2theta + i * stepSize;
                pw.print(nf.format(twoTheta) + "," );
                if (bScaled) {
                    pw.println((int) (intensity[i] * scale + offset));
                }
                else {
                    pw.println((int) intensity[i]);
                }
            }
        }
        else {
            for (int i = 0; i < noOfSteps; i++) {
                double twoTheta = min2theta + i * stepSize;
                pw.print(nf.format(twoTheta) + ",");
                if (bScaled) {
                    pw.println(intensity[i] * scale + offset);
                }
                else {
                    pw.println(intensity[i]);
                }
            }
        }

        if (pw.checkError())throw new IOException("Error occured during writing");
            pw.close();
        if (pw.checkError()) throw new IOException("Error occured during writing");
        pw = null;
    }
/**
 * Method to multiply all the intensities by a constant
 * @param factor double multiplying factor
 */
    public void multiplyBy(double factor) {
        for (int i = 0; i < intensity.length; i++) {
            intensity[i] *= factor;
        }
        maxIntensity *= factor;
    }
/**
 * Method parses the input line to check if it is a double number
 * @param line java.lang.String read from file
 * @return double if successfully read or 0.0 otherwise
 */
    private double getNumber(String line) {
        // Returns 0.0 for anything unparsable; the .nmd/.vba scan treats that as a reset.
        double result = 0.0;
        try {
            result = Double.parseDouble(line);
        }
        catch (NumberFormatException e) {}
        return result;
    }
/**
 * method reads the intensity from the string line
 * @param line java.lang.String line containing the intensity
 * @return double what is read
 */
    private double readIntensity(String line) throws ParseException {
        // The exponent is upper-cased and '+' becomes '0' before the US-locale parse. Example:
        // "1.5e+03" becomes "1.5E003".
        line = line.replace('e','E');
        line = line.replace('+', '0');
        return nf.parse(line).doubleValue();
    }
/**
 * Method parses the input line into the Entry class format
 * Used for csv files
 * @param sLine java.lang.String the comma separated line
 * @return Entry class containing parsed data or null
 */
    private Entry parseLine(String sLine) throws IOException {
        if (sLine == null) return null;
        Entry entry = null;
        // Only the first two fields are used, and further columns are ignored. A line with fewer
        // fields or non-numeric fields gives null.
        String[] asItems = sLine.split(",");
        if (asItems.length > 1) {
            double dTwoTheta = 0.0;
            double dIntensity = 0.0;
            boolean bOK = false;
            try {
                dTwoTheta = Double.parseDouble(asItems[0]);
                dIntensity = Double.parseDouble(asItems[1]);
                bOK = true;
            }
            catch (NumberFormatException f){

            }
            if (bOK) {
                entry = new Entry(dTwoTheta, dIntensity);
            }
        }
        return entry;
    }
/**
 * protected method to calculate half-the-angle 2theta from the index of intensity
 * @param index the index in the intensity array
 * @return double theta
 */
    protected double theta(int index) {
        // Half of the angle at this index. Example: start 10, step 0.02 and index 5 give 5.05.
        return (index * stepSize+min2theta) / 2.0;
    }

/**
 * Method makes clone of the object with a copy of the intensity array
 * @return Object clone of the current object
 * @see Object
 */
    @Override
    public Object clone() {
        AbstractXRDData o = null;
        try {
            o = (AbstractXRDData) super.clone();
            // Only the intensity array is copied. Other arrays and objects, such as color, lamp
            // and polynomialTool, are shared with the clone.
            o.intensity = intensity.clone();
        }
        catch(CloneNotSupportedException e) {
            System.err.println("Cannot clone AbstractXRDData class");
        }
        return o;
    }
    /**
     * Method to round the number to decimal 
     * @param number double decimal number
     * @param precision int number of digits after '.' to be rounded to
     * @return double rounded number
     */
    protected double roundOut(double number, int precision) {
        // The scaled value must fit in an int. Example: roundOut(0.0199999, 3) scales to 19.9999,
        // rounds to 20 and returns 0.02.
        int rounded = (int) Math.round(number * Math.pow(10, precision));
        return rounded / Math.pow(10.0 , precision);
    }

/**
 * private inner class used to read csv files
 */
    private class Entry {
        /**
         * Holds one parsed CSV line: the angle and its intensity.
         */
        private double _dTwoTheta;
        private double _dIntensity;
        public Entry(double dTwoTheta, double dIntensity) {
            _dTwoTheta = dTwoTheta;
            _dIntensity = dIntensity;
        }

        public double getTwoTheta() {
            return _dTwoTheta;
        }

        public double getIntensity() {
            return _dIntensity;
        }
    }
}
