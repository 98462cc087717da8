package net.mirovik.presentation;

/**
 * This is an adapter type subclass of
 * {@link	   net.mirovik.presentation.DrawXRDAdapter DrawXRDAdapter}.
 */
public abstract class DrawXRDAdapterEnhanced extends DrawXRDAdapter{
	/**
	* Invoked when the range is added.
	*/
	public void rangeAdded(DrawXRDEvent e){}
	/**
	 * Invoked when the range is removed.
	 */	
	public void rangeRemoved(DrawXRDEvent e){}
	/**
	 * Invoked when the all ranges are removed.
	 */	
	public void rangesRemoved(DrawXRDEvent e){}
	/**
	 * Invoked when the ranges are removed and set.
	 */	
	public void rangesChanged(DrawXRDEvent e){}   
}
