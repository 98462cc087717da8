package net.mirovik.common.util;

public class RoundOff {

    private static final double DOUBLE_ERROR = 1e-06;
    /**
     * Rounds off array of doubles to integers so that the total sum of integers
     * is equal to iTotal.
     *
     * Each element is first rounded to the nearest integer. While the total of
     * the rounded elements differs from iTotal, the element that was rounded
     * furthest in the other direction and has not been adjusted yet is
     * incremented (if the total is too small) or decremented (if the total is
     * too large) by one. No element is adjusted more than once.
     *
     * @param adValues array of double values to be rounded - sum of all elements
     * of this array is assumed to be equal to iTotal with accuracy not less than
     * DOUBLE_ERROR
     * @param iTotal desired total sum of integer elements after rounding
     *
     * @return array of integers rounded off from input array of doubles so that
     * the total is equal to iTotal
     */
    public static int[] roundOff(double [] adValues, int iTotal) {
        // Checked only when assertions are enabled; the input sum must match iTotal within
        // DOUBLE_ERROR.
        assert isTotalCorrect (adValues, iTotal) : "Total "+iTotal+" is incorrect: "
        + PrintTable.toString(adValues);
        int[] aiValues = new int[adValues.length];
        double[] adLeftOvers = new double [adValues.length];
        int iRoundedTotal = 0;
        for (int i=0; i<adValues.length; i++) {
            // Math.round rounds halves up. Example: {1.5, 1.5} with total 3 rounds to {2, 2}, sum
            // 4, remainders 0.5 each; one decrement at index 0 gives {1, 2}.
            double dRounded = Math.round(adValues[i]);
            adLeftOvers[i] = adValues[i]-dRounded;
            aiValues[i] = (int)dRounded;
            iRoundedTotal += aiValues[i];
        }
       while (iRoundedTotal != iTotal) {
            int iChangeBy = iRoundedTotal<iTotal?1:-1;
            int iIndexHighest=0;
            // The signed remainder is taken in the direction of the change, so an element that was
            // rounded down is not decremented below its value (e.g. 0.45 to -1).
            double dHighest = iChangeBy*adLeftOvers[0];
            for (int i=1; i<adLeftOvers.length; i++) {
               // Strict comparison keeps the lowest index on ties.
               if (dHighest<iChangeBy*adLeftOvers[i]) {
                   dHighest = iChangeBy*adLeftOvers[i];
                   iIndexHighest = i;
               }
            }
            aiValues[iIndexHighest] += iChangeBy;
            iRoundedTotal += iChangeBy;
            // Zeroing the remainder stops this element being picked again while others still have a
            // remainder in the direction of the change.
            adLeftOvers[iIndexHighest] = 0.0;
       }

        return aiValues;
    }

    /**
     * Rounds off a double to iPrecision digits after a decimal point.
     *
     * @param dValue value to be rounded off
     * @param iPrecision number of digits to be left after a decimal point
     *
     * @return double value rounded off to iPrecision
     */
    public static double roundOff(double dValue, int iPrecision) {
        // Example: 3.14159 with precision 2 is round(314.159) = 314, giving 3.14.
        long lRounded = Math.round(dValue*Math.pow(10.0, iPrecision));
        return lRounded/Math.pow(10.0, iPrecision);
    }

    private static boolean isTotalCorrect(double [] adValues, int iTotal) {
        double dTotal = 0.0;
        for (int i=0; i<adValues.length; i++) {
            dTotal += adValues[i];
        }
        // Absolute tolerance, independent of the size of the values.
        if (Math.abs(dTotal-iTotal)<DOUBLE_ERROR)
            return true;
        return false;
    }

}
