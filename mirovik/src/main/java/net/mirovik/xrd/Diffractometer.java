package net.mirovik.xrd;

import java.io.Serializable;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Holds the information about diffractometer's setup
 */
public class Diffractometer implements Serializable, Cloneable {
	private static final long serialVersionUID = -4034485753194594217L;

	private static final double DEFAULT_SAMPLE_LENGTH = 3.5;
	private static final double DEFAULT_GONIO_RADIUS = 25.0;
	private static final double DEFAULT_DIVERG_SLIT_SIZE = 1.0;
	private static final double DEFAULT_SOLLER1_SIZE = 2.0;
	private static final double DEFAULT_SOLLER2_SIZE = 2.0;

	private double _dGonioRadius = DEFAULT_GONIO_RADIUS;
	private double _dDivergSlitSize = DEFAULT_DIVERG_SLIT_SIZE;
	private double _dSoller1Size = DEFAULT_SOLLER1_SIZE;
	private double _dSoller2Size = DEFAULT_SOLLER2_SIZE;
	private double _dSampleLength = DEFAULT_SAMPLE_LENGTH;

	/**
	 * Constructor for the instance with default values
	 */
	public Diffractometer() {
		// nothing to do
	}

	/**
	 * Constructor with only some parameters overriding default values
	 * 
	 * @param dRadius
	 *            goniometer radius
	 * @param dDivergSlitSize
	 *            divergence slit size
	 * @param dSampleLength
	 *            sample length
	 */
	public Diffractometer(double dRadius, double dDivergSlitSize,
			double dSampleLength) {
		this(dRadius, dDivergSlitSize, DEFAULT_SOLLER1_SIZE, DEFAULT_SOLLER2_SIZE, dSampleLength);
	}
	
	/**
	 * Constructor for initialising all fields of diffractometer data
	 * 
	 * @param dRadius
	 * @param dDivergSlitSize
	 * @param dSoler1Size
	 * @param dSoler2Size
	 * @param dSampleLength
	 */
	public Diffractometer(double dRadius, double dDivergSlitSize,
			double dSoler1Size, double dSoler2Size, double dSampleLength) {
		_dGonioRadius = dRadius;
		_dDivergSlitSize = dDivergSlitSize;
		_dSoller1Size = dSoler1Size;
		_dSoller2Size = dSoler2Size;
		_dSampleLength = dSampleLength;
	}

	public double getDivergenceSlitSize() {
		return _dDivergSlitSize;
	}

	public double getSoller1Size() {
		return _dSoller1Size;
	}

	public double getSoller2Size() {
		return _dSoller2Size;
	}

	public double getGonioRadius() {
		return _dGonioRadius;
	}

	public double getSampleLength() {
		return _dSampleLength;
	}

	/**
	 * Corrects for the loss of the intensity with 2theta angle for
	 * corresponding diffractometer setup
	 * 
	 * @param ud
	 *            UserDiffractogram to be corrected
	 */
	public void correctForLostIntensity(UserDiffractogram ud) {
		correctIntensity(ud, false);
	}

	/**
	 * Corrects for the increase of the intensity with 2theta angle for
	 * corresponding diffractometer setup
	 * 
	 * @param ud
	 *            UserDiffractogram to be corrected
	 */
	public void reduceIntensity(UserDiffractogram ud) {
		correctIntensity(ud, true);
	}

	/**
	 * Compares two sets of diffractometer parameters
	 * 
	 * @param anotherDiffr
	 *            diffractometer parameters to be compared to
	 * @param sbResult
	 *            buffer receiving details on mismatched parameters (must exist)
	 */
	public void matches(Diffractometer anotherDiffr, StringBuffer sbResult) {
		// Values are compared as exact doubles, so 25.0 and 25.0000001 count as a mismatch.
		// Nothing is appended when all five match, so an unchanged buffer means the setups agree.
		if (_dGonioRadius != anotherDiffr._dGonioRadius) {
			sbResult.append("goniometer radius does not match").append('\n');
		}

		if (_dDivergSlitSize != anotherDiffr._dDivergSlitSize) {
			sbResult.append("divergence slit size does not match").append('\n');
		}

		if (_dSoller1Size != anotherDiffr._dSoller1Size) {
			sbResult.append("Soller1 size does not match").append('\n');
		}

		if (_dSoller2Size != anotherDiffr._dSoller2Size) {
			sbResult.append("Soller2 size does not match").append('\n');
		}

		if (_dSampleLength != anotherDiffr._dSampleLength) {
			sbResult.append("sample length does not match").append('\n');
		}
	}

	/**
	 * Stores diffractometer parameters within new instance of
	 * <diffractometer> JDOM element
	 * 
	 * @return JDOM element with diffractometer params
	 */
	public Element serializeXML() {
		// These attribute names are case-sensitive and must stay identical to the ones read in
		// deserializeXML.
		Element params = new Element("diffractometer");
		params.setAttribute("gonio_radius", String.valueOf(_dGonioRadius));
		params.setAttribute("diverg_slit", String.valueOf(_dDivergSlitSize));
		params.setAttribute("Soller1", String.valueOf(_dSoller1Size));
		params.setAttribute("Soller2", String.valueOf(_dSoller2Size));
		params.setAttribute("sample_length", String.valueOf(_dSampleLength));

		return params;
	}

	/**
	 * Recreates diffractometer parameters from the <diffractometer> JDOM
	 * element
	 * 
	 * @param owner
	 *            JDOM element holding the <diffractometer> child
	 * @return new instance of Diffractometer, initialized with data from
	 *         <diffractometer> JDOM element
	 * @throws DataConversionException
	 *             if conversion fails
	 */
	public static Diffractometer deserializeXML(Element owner)
			throws DataConversionException {
		// Only a direct child named "diffractometer" is found, not a deeper descendant.
		Element params = owner.getChild("diffractometer");

		if (params == null) {
			throw new IllegalArgumentException("Missing diffractometer params");
		}

		Attribute gonio_rad = params.getAttribute("gonio_radius");
		Attribute diverg_slit = params.getAttribute("diverg_slit");
		Attribute sample_length = params.getAttribute("sample_length");
		Attribute soller1 = params.getAttribute("Soller1");
		Attribute soller2 = params.getAttribute("Soller2");
		
		// Arguments follow the five-parameter constructor order: radius, divergence slit, Soller1,
		// Soller2, sample length.
		return new Diffractometer(gonio_rad.getDoubleValue(),
				diverg_slit.getDoubleValue(), soller1.getDoubleValue(), soller2.getDoubleValue(), sample_length
						.getDoubleValue());
	}

	/**
	 * Calculates intensity reduction or increase on 2 theta range
	 * 
	 * @param ud
	 *            intensity data to be corrected (UserDiffractogram class is
	 *            used to make sure changes remain in the original object)
	 * @param bReduce
	 *            specifies if decrease or increase of the intensity is
	 *            performed
	 */
	private void correctIntensity(UserDiffractogram ud, boolean bReduce) {
		double min2theta = ud.getMin2theta(); // [degrees]
		double stepSize = ud.getStepSize(); // [degrees]
		int noOfSteps = ud.getNoOfSteps();
		double[] intensity = ud.getIntensities();
		double maxIntensity = ud.getMaxIntensity();

		for (int i = 0; i < noOfSteps; i++) {
			double theta = (min2theta + i * stepSize) / 2.0; // [degrees]
			// length of the irradiated area on the sample
			double lb = _dGonioRadius
					* Math.tan(Math.PI * _dDivergSlitSize / 180)
					/ Math.sin(Math.PI * theta / 180);
			// lb shrinks as theta grows up to 90 degrees. Once the beam fits on the sample, every
			// later step fits too, so the loop stops there. With the defaults, 25 * tan(1°) =
			// 0.436, and 0.436 / sin(theta) drops to 3.5 at theta ≈ 7.2°, i.e. 2theta ≈ 14.3°.
			// Only steps below that are scaled.
			if (lb > _dSampleLength) {
				if (bReduce) {
					// Reducing multiplies by sampleLength / lb, which is below 1. The other branch
					// multiplies by the inverse, so for the same setup and pattern one undoes the
					// other.
					intensity[i] *= _dSampleLength / lb;
				} else {
					intensity[i] *= lb / _dSampleLength;
				}

				// Increasing can only raise values, so a running maximum over the changed steps is
				// enough.
				if (!bReduce) {
					if (maxIntensity < intensity[i]) {
						maxIntensity = intensity[i];
					}
				}
			} else {
				break;
			}
		}

		// Reduction may have lowered the previous maximum, so all steps are rescanned. Starting
		// from 0 means an all-negative pattern gets a maximum of 0.
		if (bReduce) {
			// need to restore the correct maximum intensity afterwards
			maxIntensity = 0;
			for (int i = 0; i < noOfSteps; i++) {
				if (maxIntensity < intensity[i]) {
					maxIntensity = intensity[i];
				}
			}
		}
		ud.setMaxIntensity(maxIntensity);
	}
	
	/**
	 * A shallow copy is complete because every field is a primitive double. The class is
	 * Cloneable, so super.clone does not throw and null is not returned.
	 */
	public Object clone() {
		Object o = null;
		try {
			// this is pretty much the only thing needed to be done here :-)))
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			System.err.println("Cannot clone Diffractometer class");
		}
		return o;
	}
}
