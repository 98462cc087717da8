package net.mirovik.xrd;

import java.io.Serializable;
import java.text.NumberFormat;

/**
 * Class containing radiation properties and methods acting on these properties
 */
public class Radiation implements Serializable {
    /** default serial UID for the class */
	private static final long serialVersionUID = 1091743451247653236L;
    /** constant representing the Greek alpha Character  */
    public static final Character ALPHA = new Character('\u03B1');
    /** constant representing the Greek beta Character  */
    public static final Character BETA = new Character('\u03B2');
    /** object containing Cu radiation parameters */
    public static final Radiation Cu = new Radiation(1.54178, 1.54056, 1.39217);
    /** object containing Co radiation parameters */
    public static final Radiation Co = new Radiation(1.79021, 1.7889, 1.62073);
    /** object containing Fe radiation parameters */
    public static final Radiation Fe = new Radiation(1.93728, 1.93597, 1.75654);
    
	/**
	 * Set only by the constructor and never changed afterwards, so the display strings built from
	 * these values always match them.
	 */
	private double _dKalphaMean = Double.NaN;
	private double _dKalpha1 = Double.NaN;
	private double _dKbeta1 = Double.NaN;
    /**
     * _selectedValue stays NaN and _selectedType stays empty until setSelection or its single
     * setters run. Nothing ties them to the three wavelengths.
     */
    private double _selectedValue = Double.NaN;
	private String _kalphaMeanType = "";
	private String _kalpha1Type = "";
	private String _kbeta1Type = "";
    private String _customType = "";
    private String _selectedType = "";
    private NumberFormat _numberFormatter = null;
    /**
     * Null until setSymbol is called. getSymbol reads it only for Kα means other than those of Cu,
     * Co and Fe.
     */
    private String symbol;
    
	/**
	 * Constructor accepting the Kalpha mean, Kalpha1 and Kbeta1 values and a representative type (e.g. "Cu")
	 * 
	 * @param   dKalphaMean the representative value of Kalpha consisting of Kalpha1 and Kalpha2;
     *          typically (Kalpha1 + 2*Kalpha2)/3
     * @param   dKalpha1 Kalpha1
     * @param   dKbeta1 Kbeta1
     * @param   type custom type
	 */
	public Radiation(double dKalphaMean, double dKalpha1, double dKbeta1, String type) {
        //set class members
        _dKalphaMean = dKalphaMean;
        // Values are stored as given with no range check, so zero, negative or NaN wavelengths
        // pass straight into twoTheta and d.
        _dKalpha1 = dKalpha1;
        _dKbeta1 = dKbeta1;
        _customType = type;
        //initialize Number formatter
        setFormatter();
        //change values to strings for the display
        _kalphaMeanType = "[" + _numberFormatter.format(_dKalphaMean) + "\u00C5]"
                            + "  (K" + ALPHA + " mean)";
        // ALPHA and BETA are declared above Cu, Co and Fe, so they are already set when those
        // constants run this constructor. Values show 3 to 5 fraction digits: 1.5 becomes "1.500"
        // and 1.7889 stays "1.7889".
        _kalpha1Type = "[" + _numberFormatter.format(_dKalpha1) + "\u00C5]"
                            + "  (K" + ALPHA + "1)";
        _kbeta1Type = "[" + _numberFormatter.format(_dKbeta1) + "\u00C5]"
                            + "  (K" + BETA + "1)";
    }
    
	/**
	 * Constructor accepting only the Kalpha mean, Kalpha1 and Kbeta1 values.
     * This constructor is implemented by internally calling the (dKalphaMean, dKalpha1, dKbeta1, type) 
     *    constructor with type set to null
	 * 
	 * @param   dKalphaMean the representative value of Kalpha consisting of Kalpha1 and Kalpha2;
     *          typically (Kalpha1 + 2*Kalpha2)/3
     * @param   dKalpha1 Kalpha1
     * @param   dKbeta1 Kbeta1
	 */
	public Radiation(double dKalphaMean, double dKalpha1, double dKbeta1) {
        // Passes null as the type, so getCustomType returns null for Cu, Co, Fe and any object
        // built here.
        this(dKalphaMean, dKalpha1, dKbeta1, null);
    }

	/**
     * Private method initializing the number formatter
     */
    private void setFormatter() {
        // Default-locale instance, so the decimal separator in the display strings follows the
        // machine's locale.
        _numberFormatter = NumberFormat.getInstance();
		_numberFormatter.setMinimumFractionDigits(3);
		_numberFormatter.setMaximumFractionDigits(5);
    }
    
    /**
     * Returns the Kalpha mean value (the representative one - see constructor implementation)
     *
     * @return recent value of Kalpha mean
     */
    public double getKalphaMean() {
        return _dKalphaMean;
    }
    
    /**
     * Returns the Kalpha1 value
     *
     * @return recent value of Kalpha1
     */
    public double getKalpha1() {
        return _dKalpha1;
    }
    
    /**
     * Returns the Kbeta1 value
     *
     * @return recent value of Kbeta1
     */
    public double getKbeta1() {
        return _dKbeta1;
    }
    
    /**
     * Returns the 2Theta value corresponding to the d spacing using the Kalpha mean.<br>
     * (a non-static version)
     * 
     * @param  dD d spacing [&#197; = 10<SUP>-10</SUP> meter]
     * @return 2Theta [&deg;]
     */
    public double twoTheta(double dD) {
        // Bragg's law solved for the angle: 2θ = 2·asin(λ/2d), converted to degrees. For the Cu
        // mean and d = 3.0 Å, asin(0.25696) = 14.89°, so 2θ ≈ 29.78°. Math.asin gives NaN when
        // λ/2d exceeds 1, that is when d is below half the wavelength.
        return Math.asin(_dKalphaMean/2/dD) / Math.PI * 360;
    }

    /**
     * Returns the 2Theta value corresponding to the d spacing by using the provided wavelength
     * [&#197; = 10<SUP>-10</SUP> meter]<br>
     * (a static version)
     * 
     * @param  dD d spacing [&#197; = 10<SUP>-10</SUP> meter]
     * @param  dWaveLength wavelength of the radiation [&#197; = 10<SUP>-10</SUP> meter]
     * @return 2Theta [&deg;]
     */
    public static double twoTheta(double dD, double dWaveLength) {
        // Same formula with an explicit wavelength. The result is NaN when dWaveLength/(2·dD) is
        // above 1.
        return Math.asin(dWaveLength/2/dD) / Math.PI * 360;
    }

    /**
     * Returns the d spacing corresponding to the TwoTheta value
     * [&deg;] using the Kalpha mean.<br>
     * (a non-static version)
     * 
     * @param  dTwoTheta 2Theta [&deg;]
     * @return d spacing [&#197; = 10<SUP>-10</SUP> meter]
     */
    public double d(double dTwoTheta) {
        // Inverse of twoTheta: d = λ/(2·sin θ), where θ is half of dTwoTheta. The Cu mean at
        // 29.78° gives about 3.0 Å. At 0° this divides by zero and returns Infinity.
        return (_dKalphaMean/(2*Math.sin(dTwoTheta * Math.PI/360)));
    }
    
    /**
     * Returns the d spacing corresponding to the TwoTheta value [&deg;] and
     * the provided wavelength [&#197; = 10<SUP>-10</SUP> meter]<br>
     * (a static version)
     * 
     * @param  dTwoTheta 2Theta [&deg;]
     * @param  dWaveLength wavelength of the radiation [&#197; = 10<SUP>-10</SUP> meter]
     * @return d spacing [&#197; = 10<SUP>-10</SUP> meter]
     */
    public static double d(double dTwoTheta, double dWaveLength) {
        // Same as d(double) but with an explicit wavelength.
        return (dWaveLength/(2*Math.sin(dTwoTheta * Math.PI/360)));
    }
    
    /**
     * Sets both the selected type and value 
     * 
     * @param type new type
     * @param value new value
     */
    public void setSelection(String type, double value) {
        // The type and value are stored without being checked against each other.
        setSelectedType(type);
        setSelectedValue(value);
    }
    
    /**
     * Sets the selected type
     *
     * @param  type type of the currently selected Kalpha
     */
    public void setSelectedType(String type) {
        _selectedType = type;
    }
    
    /**
     * Returns the selected type
     *
     * @return recent type of the currently selected Kalpha
     */
    public String getSelectedType() {
        return _selectedType;
    }
    
    /**
     * Sets the selected value
     *
     * @param  value Kalpha value to be stored
     */
    public void setSelectedValue(double value) {
        _selectedValue = value;
    }
    
    /**
     * Returns the selected value
     *
     * @return recent value stored
     */
    public double getSelectedValue() {
        return _selectedValue;
    }
    
    /**
     * Returns the Kalpha mean type (scheme: "[value&#197;]  (K alpha mean)")
     *
     * @return type of the Kalpha mean
     */
    public String getKalphaMeanType() {
        return _kalphaMeanType;
    }
    
    /**
     * Returns the Kalpha1 type (scheme: "[value&#197;]  (K alpha 1)")
     *
     * @return type of the Kalpha1 formatted with 3 to 5 digits behind the decimal point
     */
    public String getKalpha1Type() {
        return _kalpha1Type;
    }
    
    /**
     * Returns the Kbeta1 type (scheme: "[value&#197;]  (K beta 1)")
     *
     * @return type of the Kbeta1 formatted with 3 to 5 digits behind the decimal point
     */
    public String getKbeta1Type() {
        return _kbeta1Type;
    }
    
    /**
     * Returns the Custom type (a type assigned in the constructor call; typically "Cu")
     *
     * @return custom type as assigned in the constructor call
     */
    public String getCustomType() {
        return _customType;
    }

    /**
     * Finds the chemical symbol for the Kalpha mean of Cu, Co or Fe; otherwise returns
     * the symbol set by setSymbol(String).
     *
     * @return chemical symbol of the radiation
     */
    public String getSymbol() {
        // Exact double comparison against the constants. A Radiation built with the same mean as
        // Cu reports "Cu" whatever setSymbol was given, while a mean differing in the last digit
        // falls through to the stored symbol.
        if (_dKalphaMean == Cu._dKalphaMean) {
            return "Cu";
        } else if (_dKalphaMean == Co._dKalphaMean) {
            return "Co";
        } else if (_dKalphaMean == Fe._dKalphaMean) {
            return "Fe";
        } else {
            return symbol;
        }
    }

    /**
     * Has no effect on getSymbol when the Kα mean equals that of Cu, Co or Fe.
     */
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
