/*
 * Extends the XRD drawing panel with a list of selected 2θ ranges. When enabled, it hatches them
 * in grey beneath the normal drawing. Each change to the list notifies only those listeners that
 * are DrawXRDAdapterEnhanced instances. Hit-testing checks ranges before the base panel's objects.
 */
package net.mirovik.presentation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import net.mirovik.xrd.XRDRangeSelected;

/**
* This is the Enhanced DrawXRDJPanel.
*/
public class DrawXRDJPanelEnhanced extends DrawXRDJPanel{

	private ArrayList rangeSelectedList;
	/**
	 * Mirrors rangeSelectedList's size; every mutator below updates both together.
	 */
	private int noOfRanges;
	private boolean displayable = false;

	private static final int NO_OF_LINES = 7;
	private static final Color exclusionsColor = new Color(130,130,130);

  public DrawXRDJPanelEnhanced(){
    super();
    rangeSelectedList = new ArrayList();
    noOfRanges = 0;
  }

  protected void drawAll (Graphics2D g2, int target){
    // Hatching is skipped for printing, when ranges are hidden, or when no pattern is loaded;
    // super.drawAll runs in every case and paints over the hatching.
    if(noOfRanges > 0 && displayable && diffrList.size()>0 && target != PRINTER){
      g2.setClip(clipRect);
      int i, X1, X2, Y1, Y2, step;
      // Y2 is the zero-intensity line and Y1 the top of the visible intensity scale.
      for(Y2 = positionY(0), Y1 = positionY(tempMaxIntens), i = 0, g2.setColor(exclusionsColor); i < noOfRanges; i++){
        XRDRangeSelected rs = (XRDRangeSelected) rangeSelectedList.get(i);
        X1 = positionXfrom2theta(rs.getMin2theta());
        X2 = positionXfrom2theta(rs.getMax2theta());
        g2.drawLine(X1,Y1,X1,Y2);
        g2.drawLine(X2,Y1,X2,Y2);
        // Integer division: the 7 diagonals start at evenly spaced heights, and each falls by the
        // range's pixel width, i.e. at 45 degrees.
        step = (Y2-Y1)/NO_OF_LINES;
        for(int y1,y2,k = 0; k < NO_OF_LINES; k++){
          y1 = Y1 + k * step;
          y2 = y1 + (X2 - X1);
          g2.drawLine(X1, y1, X2, y2);
        }
        // continue the hatching above the first line until it leaves the area
        for(int j = -1, y1, y2; step > 0; j--){
          y1 = Y1 + j * step;
          y2 = y1 + (X2-X1);
          if(y2 <= Y1)
            break;
          else
            g2.drawLine(X1, y1, X2, y2);
        }
      }
    }
    super.drawAll(g2, target);
  }

  public synchronized void addRangeSelected(XRDRangeSelected rs){
    rangeSelectedList.add(rs);
    noOfRanges++;
    // One event object is shared by all listeners; duplicate ranges are allowed.
    if(_alDrawXRDListener.size() > 0){
      DrawXRDEvent event = new DrawXRDEvent(this,null);
      event.setRangeSelected(rs);
      for(int i = 0; i < _alDrawXRDListener.size(); i++){
        if(_alDrawXRDListener.get(i) instanceof DrawXRDAdapterEnhanced){
          ((DrawXRDAdapterEnhanced)_alDrawXRDListener.get(i)).rangeAdded(event);
        }
      }
    }
  }

  public synchronized void removeRangeSelected(XRDRangeSelected rs){
    // Only the first equal entry is removed; no event fires if rs is absent.
    if(rangeSelectedList.contains(rs)){
      int index = rangeSelectedList.indexOf(rs);
      rangeSelectedList.remove(index);
      noOfRanges--;
      if(_alDrawXRDListener.size() > 0){
        DrawXRDEvent event = new DrawXRDEvent(this,null);
        event.setRangeSelected(rs);
        for(int i = 0; i < _alDrawXRDListener.size(); i++){
          if(_alDrawXRDListener.get(i) instanceof DrawXRDAdapterEnhanced){
            ((DrawXRDAdapterEnhanced)_alDrawXRDListener.get(i)).rangeRemoved(event);
          }
        }
      }
    }
  }

  public synchronized void removeAllRanges(){
    rangeSelectedList.clear();
    noOfRanges = 0;
    // The event carries no range and fires even if the list was already empty.
    if(_alDrawXRDListener.size() > 0){
      DrawXRDEvent event = new DrawXRDEvent(this,null);
      for(int i = 0; i < _alDrawXRDListener.size(); i++){
        if(_alDrawXRDListener.get(i) instanceof DrawXRDAdapterEnhanced){
          ((DrawXRDAdapterEnhanced)_alDrawXRDListener.get(i)).rangesRemoved(event);
        }
      }
    }
  }
  public synchronized void setRanges(List lRanges){
    rangeSelectedList.clear();
    // A null list simply clears the ranges.
    if(lRanges != null)
    rangeSelectedList.addAll(lRanges);
    noOfRanges = rangeSelectedList.size();
    if(_alDrawXRDListener.size() > 0){
      DrawXRDEvent event = new DrawXRDEvent(this,null);
      for(int i = 0; i < _alDrawXRDListener.size(); i++){
        if(_alDrawXRDListener.get(i) instanceof DrawXRDAdapterEnhanced){
          ((DrawXRDAdapterEnhanced)_alDrawXRDListener.get(i)).rangesChanged(event);
        }
      }
    }
  }
  /**
   * Returns the internal list itself; changes made through it bypass noOfRanges and the listeners.
   */
  public ArrayList getAllRanges(){
    return rangeSelectedList;
  }
  public void setRangesDisplayable(boolean disp){
    displayable = disp;
  }

  protected Object whatItIs(MouseEvent e){
    Object selectedObject = null;
    double angle = angle2theta(e.getX());
    XRDRangeSelected rs = null;
    // Ranges are checked only inside the visible 2θ span; bounds are inclusive, and the first
    // matching range wins over anything the base panel would return.
    if(angle >= tempMin2theta && angle <= tempMax2theta)
    for(int i = 0; i < noOfRanges; i++){
      rs = (XRDRangeSelected)rangeSelectedList.get(i);
      if(angle >= rs.getMin2theta() && angle <= rs.getMax2theta()){
        selectedObject = rs;
        break;
      }
    }
    if(selectedObject == null)
       selectedObject = super.whatItIs(e);
    return selectedObject;
  }
}
