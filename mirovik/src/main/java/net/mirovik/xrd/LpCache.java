package net.mirovik.xrd;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

/**
 * This class caches Lp patterns calculated for a range of sample orientations
 */
public class LpCache implements Serializable {
	private static final long serialVersionUID = 7085773024000764614L;

	/**
	 * The trailing dot keeps a package that merely starts with the same name, such as
	 * "net.mirovik.xrdx", from matching.
	 */
	private static final String PACKAGE_PREFIX = LpCache.class.getPackage()
			.getName() + ".";

	/**
	 * Only these JDK types pass isCacheClass. Number is listed because reading a Double also
	 * resolves its superclass; the Color and the number format that every Lp holds bring the
	 * rest.
	 */
	private static final List<String> JAVA_VALUE_CLASSES = Arrays.asList(
			"java.lang.String", "java.lang.Number", "java.lang.Double",
			"java.lang.Float", "java.lang.Integer", "java.lang.Long",
			"java.lang.Short", "java.lang.Byte", "java.lang.Boolean",
			"java.lang.Character", "java.awt.Color", "java.text.DecimalFormat",
			"java.text.NumberFormat", "java.text.Format", "java.math.RoundingMode",
			"java.lang.Enum", "java.text.DecimalFormatSymbols", "java.util.Locale");

	/**
	 * Default serialization writes these package-private fields, so renaming or retyping them
	 * changes what existing cache files restore.
	 */
	Lp[] _lpCache = null;

	double _dOrientLow;
	double _dOrientDelta;
	double _dOrientHigh;
	
	double _s1;
	double _s2;

	public LpCache(double s1, double s2, double dOrientLow,
			double dOrientHigh, int iOrientResults, double dLow2theta,
			double dHigh2theta, double dStepSize) {
		this(s1, s2, dOrientLow, dOrientHigh, iOrientResults, dLow2theta, dHigh2theta, dStepSize, null);
	}

	/**
	 * Generator for the cache that keeps predefined number of lp data
	 * 
	 * @param s1
	 *            larger height of slit (symmetric) [mm]
	 * @param s2
	 *            smaller height of slit (symmetric) [mm]
	 * @param dOrientLow
	 *            low orientation limit
	 * @param dOrientHigh
	 *            high orientation limit
	 * @param iOrientResults
	 *            number of lp results that will be cached
	 * @param dLow2theta
	 *            2theta low limit
	 * @param dHigh2theta
	 *            2theta high limit
	 * @param dStepSize
	 *            2theta step size
	 * @param gui
	 *            parent component for the progress monitor, or null to
	 *            report progress on the console
	 */
	public LpCache(double s1, double s2, double dOrientLow,
			double dOrientHigh, int iOrientResults, double dLow2theta,
			double dHigh2theta, double dStepSize, Component gui) {
		_s1 = s1;
		_s2 = s2;
		
		_dOrientLow = dOrientLow;
		// Needs iOrientResults of at least 2. With 1 the divisor is 0 and the delta becomes
		// infinite or NaN. Example: 0 to 10 with 11 results gives a delta of 1.0.
		_dOrientDelta = (dOrientHigh - dOrientLow) / (iOrientResults - 1);
		_dOrientHigh = dOrientHigh;

		_lpCache = new Lp[iOrientResults];

		ProgressMonitor monitor = null;
		if (gui != null) {
			NumberFormat diffrNumberFormatter = NumberFormat.getInstance();
			diffrNumberFormatter.setMinimumFractionDigits(0);
			diffrNumberFormatter.setMaximumFractionDigits(3);
			monitor = new ProgressMonitor(gui,
					"Calculating Lp for 2theta: "
							+ diffrNumberFormatter.format(dLow2theta) + "-"
							+ diffrNumberFormatter.format(dHigh2theta)
							+ ", step size: "
							+ diffrNumberFormatter.format(dStepSize),
					"sigma star: " + dOrientLow, 0, iOrientResults);
			// With 0, the monitor decides whether to pop up at the first progress update instead
			// of after the default delay.
			monitor.setMillisToDecideToPopup(0);
		}

		boolean bDontCancelShown = false;
		for (int i = 0; i < iOrientResults; i++) {
			double dOrientation = dOrientLow + i * _dOrientDelta;
			if (monitor != null) {
				monitor.setNote("sigma star: " + dOrientation);
				monitor.setProgress(i);
				// Cancel is only acknowledged once with a message. The loop keeps going and every
				// entry is still computed.
				if (monitor.isCanceled()
						&& !bDontCancelShown) {
					JOptionPane
							.showMessageDialog(
									gui,
									"Cancel is not supported here, please wait patiently until calculation is finished."
											+ "\nIf you want to be able to cancel ask for it.",
									"Lp cache calculation",
									JOptionPane.INFORMATION_MESSAGE);
					bDontCancelShown = true;
				}
			} else {
				System.out.println("" + i
						+ ": Calculating Lp for sigma star: " + dOrientation);
			}
			// Every entry shares the same 2theta range and step size. getMin2theta, getMax2theta
			// and getStepSize rely on this by reading entry 0.
			_lpCache[i] = new Lp(dLow2theta, dHigh2theta, dStepSize);
			_lpCache[i].calculateFunction(s1, s2, dOrientation);			
		}

		if (monitor != null) {
			monitor.close();
		}
	}

	/**
	 * Gets lp data reference for the specified orientation index
	 * 
	 * @param iOrientIndex
	 *            orientation index (must be within allowed range)
	 * @return lp data for the specified orientation
	 */
	public Lp getByIndex(int iOrientIndex) {
		return _lpCache[iOrientIndex];
	}

	/**
	 * Gets lp data reference for the specified sample orientation
	 * 
	 * @param dOrientation
	 *            sample orientation (angle)
	 * @return lp data for the specified sample orientation
	 */
	public Lp getByOrientation(double dOrientation) {
		// Rounds to the nearest cached orientation. With low 0 and delta 1.0, 3.4 maps to index 3
		// and 3.6 to index 4. Orientations outside the range give an out-of-bounds index.
		int iOrientIndex = (int) Math
				.round((dOrientation - _dOrientLow) / _dOrientDelta);
		return _lpCache[iOrientIndex];
	}
	
	/**
	 * Gets the lower limit of the cache's orientation range
	 * 
	 * @return minimum orientation of Lp cache
	 */
	public double getLowOrientationLimit() {
		return _dOrientLow;
	}

	/**
	 * Gets the high limit of the cache's orientation range
	 * 
	 * @return maximum orientation of Lp cache
	 */
	public double getHighOrientationLimit() {
		return _dOrientHigh;
	}

	/**
	 * Provides number of patterns that are stored within this cache
	 * 
	 * @return number of patterns in this cache
	 */
	public int getNoOfPatterns() {
		return _lpCache.length;
	}
	
	/**
	 * Returns slit dimension s1
	 * 
	 * @return slit dimension s1
	 */
	public double getS1() {
		return _s1;
	}
	
	/**
	 * Returns slit dimension s2
	 * 
	 * @return slit dimension s2
	 */
	public double getS2() {
		return _s2;
	}

	/**
	 * Returns minimum 2theta angle value
	 * 
	 * @return minimum 2theta angle value
	 */
	public double getMin2theta() {
		return _lpCache[0].getMin2theta();
	}
	
	/**
	 * Returns maximum 2theta angle value
	 * 
	 * @return maximum 2theta angle value
	 */
	public double getMax2theta() {
		return _lpCache[0].getMax2theta();
	}
	
	/**
	 * Returns 2theta angle step size
	 * 
	 * @return 2theta angle step size
	 */
	public double getStepSize() {
		return _lpCache[0].getStepSize();
	}

	/**
	 * Serializes this object to the target file
	 * @param targetFile target file for serialization
	 * @throws IOException
	 */
	public void serializeData(File targetFile) throws IOException {
		 FileOutputStream fos = null;
	     ObjectOutputStream oos = null;
	     try {
	        fos = new FileOutputStream(targetFile);
	        oos = new ObjectOutputStream(fos);
	        oos.writeObject(this);
	        oos.flush();
	     }
	     finally {
	        if (fos != null) {
	           fos.close();
	        }
	     }		
	}

	/**
	 * Deserializes previously saved object from the file
	 * @param sourceFile file to deserialize data from
	 * @return new instance of the deserialized object
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws ClassNotFoundException
	 */
	public static LpCache deserializeData(File sourceFile) throws IOException, FileNotFoundException, ClassNotFoundException {
        FileInputStream fis = new FileInputStream(sourceFile);
        LpCache data = null;
        try {
        ObjectInputStream ois = new ObjectInputStream(fis) {
        	protected Class<?> resolveClass(ObjectStreamClass desc)
        			throws IOException, ClassNotFoundException {
        		// Every class named in the stream is checked before it is loaded, including
        		// classes of nested fields and arrays. Anything outside this package and the
        		// listed value types aborts reading with InvalidClassException.
        		if (!isCacheClass(desc.getName())) {
        			throw new InvalidClassException(desc.getName(),
        					"Unexpected class in Lp cache file");
        		}
        		return super.resolveClass(desc);
        	}

        	protected Class<?> resolveProxyClass(String[] interfaces)
        			throws IOException, ClassNotFoundException {
        		// A cache file holds no proxy classes, so any proxy descriptor is refused.
        		throw new InvalidClassException("Unexpected proxy class in Lp cache file");
        	}
        };
        // The cast throws ClassCastException if the top object in the file is a different class
        // from this package.
        data = (LpCache) ois.readObject();
        } finally {
        
        try {
			fis.close();
		} catch (IOException ioe) {
			// gently ignore possible exception
		}        
        
        }
		return data;
	}

	/**
	 * Tells whether a class may appear in a stored Lp cache
	 * @param name class name as written in the stream
	 * @return true if the class belongs to the cache data
	 */
	private static boolean isCacheClass(String name) {
		String element = name;
		// Array names carry one '[' per dimension, e.g. "[[D" or "[Lnet.mirovik.xrd.Lp;". These
		// are stripped to reach the element type.
		while (element.startsWith("[")) {
			element = element.substring(1);
		}
		if (element.length() != name.length()) {
			if (element.length() == 1) {
				// A one-letter element is a primitive type code, so primitive arrays such as
				// double[] are allowed.
				return "ZBCSIJFD".indexOf(element.charAt(0)) >= 0;
			}
			// Object element types are written as "L<name>;" and are unwrapped to the plain class
			// name before the check below.
			if (!element.startsWith("L") || !element.endsWith(";")) {
				return false;
			}
			element = element.substring(1, element.length() - 1);
		}
		return element.startsWith(PACKAGE_PREFIX)
				|| JAVA_VALUE_CLASSES.contains(element);
	}
	
}
