package net.mirovik.common.util;

/**
 * This class provides additional methods for 
 * printing integer and double arrays in table format.
 */
public class PrintTable {

    /**
     * Returns String representation of input int array.
     *
     * @param aiValues int array
     * @return String representation of input array of integers separated by commas
     */
    public static String toString(int [] aiValues) {
        // An empty array yields an empty string; no separator follows the last element.
        StringBuffer sbString = new StringBuffer();
        // Example: {1, 2, 3} gives "1, 2, 3".
        for (int i=0; i<aiValues.length; i++) {
            sbString.append(aiValues[i]);
            if (i<aiValues.length-1)
                sbString.append(", ");
        }
        return sbString.toString();
    }

    /**
     * Returns String representation of input double array.
     *
     * @param adValues double array
     * @return String representation of input array of doubles separated by commas
     */
    public static String toString(double [] adValues) {
        // -1 selects unrounded output.
        return toString(adValues, -1);
    }

    /**
     * Returns String representation of input double array.
     *
     * @param adValues double array
     * @param iPrecision number of decimal places
     * @return String representation of input array of doubles separated by commas
     */
    public static String toString(double [] adValues, int iPrecision) {
        StringBuffer sbString = new StringBuffer();
        for (int i=0; i<adValues.length; i++) {
            // Negative precision keeps Double's default text; otherwise {3.14159, 2.0} with
            // precision 2 gives "3.14, 2.0".
            if (iPrecision<0)
                sbString.append(adValues[i]);
            else
                sbString.append(RoundOff.roundOff(adValues[i], iPrecision));
            if (i<adValues.length-1)
                sbString.append(", ");
        }
        return sbString.toString();

    }
}
