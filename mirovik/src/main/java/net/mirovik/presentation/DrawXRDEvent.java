/*
 * Carries a drawing-panel event: the triggering mouse event plus optional payloads (target object,
 * range, 2θ, intensity) that the firing code fills in through setters before handing the event to
 * listeners.
 */
package net.mirovik.presentation;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import net.mirovik.xrd.XRDRangeSelected;

/**
 * This object generates an event e.g. object selected.
 */
public class DrawXRDEvent extends EventObject {
  private Object targetObject;
  private XRDRangeSelected range;
  private double twoTheta, intensity; 
  private MouseEvent e; 
  
  /**
   * e may be null; range-list notifications from the panel pass null.
   */
  public DrawXRDEvent (Object source, MouseEvent e){
    super (source);
    this.e = e;
  }

  public void setRangeSelected(XRDRangeSelected newRange){
    this.range = newRange;
  }
  public XRDRangeSelected getRangeSelected(){
    return range;
  }
  public void setTargetObject(Object anObject){
    this.targetObject = anObject;
  }
  public Object getTargetObject() {
    return targetObject;
  }
  public void set2theta(double twoTheta) {
    this.twoTheta = twoTheta;
  }
  public double get2theta() {
    return twoTheta;
  }
  public void setIntensity(double intensity) {
    this.intensity = intensity;
  }
  public double getIntensity() {
    return intensity;
  }
  public MouseEvent getMouseEvent(){
    return e;
  }
}
