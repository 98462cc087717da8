package net.mirovik.xrd.mod;

import net.mirovik.xrd.UserDiffractogram;

/**
 * Calculated pattern that also carries an adjustment scale and offset. Both start at zero, so by
 * default they leave the mixed intensity unchanged.
 */
public class SybillaDiffractogram extends UserDiffractogram
{
	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 986806236006472322L;

	private double    _dAdjustementScale  = 0.;
    private double    _dAdjustementOffset = 0.;

    public SybillaDiffractogram(double min2theta, double max2theta,
            double stepSize)
    {
        super(min2theta, max2theta, stepSize);
    }

    /**
     * Sets adjustement scale for calculated pattern.
     * @param dAjustementScale New adjustement scale value
     */
    public void setAdjustementScale(double dAjustementScale)
    {
        _dAdjustementScale = dAjustementScale;
    }

    /**
     * Gets adjustement scale value for calculated pattern.
     * @return Adjustement scale value
     */
    public double getAdjustementScale()
    {
        return _dAdjustementScale;
    }

    /**
     * Sets adjustement offset used for calculated pattern
     * @param dAjustementOffset New value for adjustement offset.
     */
    public void setAdjustementOffset(double dAjustementOffset)
    {
        _dAdjustementOffset = dAjustementOffset;
    }

    /**
     * Gets adjustement offset used for calculated pattern.
     * @return Value of adjustement offset.
     */
    public double getAdjustementOffset()
    {
        return _dAdjustementOffset;
    }
}
