package net.mirovik.presentation;

/**
 * This is an adapter type class for drawing panel events.
 */
public abstract class DrawXRDAdapter {
	/**
	* Invoked when the range is selected.
	*/
	public void rangeSelected(DrawXRDEvent e){}
	/**
	 * Invoked when the right mouse button is clicked.
	 */
	public void rightButtonClicked(DrawXRDEvent e){}
	/**
	 * Invoked when the mouse is moved.
	 */
	public void mouseMoved(DrawXRDEvent e){}
	/**
	 * Invoked when the object is selected.
	 */
	public void objectSelected(DrawXRDEvent e){}
	/**
	 * Invoked when the object is deselected.
	 */
	public void objectDeselected(DrawXRDEvent e){}
	/**
	 * Invoked after zooming in the drawing panel.
	 */
	public void zoomedIn(DrawXRDEvent e){}
	/**
	 * Invoked after zooming out the drawing panel.
	 */
	public void zoomedOut(DrawXRDEvent e){}
}
