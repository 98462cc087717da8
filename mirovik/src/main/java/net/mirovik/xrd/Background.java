package net.mirovik.xrd;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;

import net.mirovik.analysis.tools.Spline;

/**
 * Background of an XRD pattern, a subclass of AbstractXRDData.
 * 
 * A single point gives a constant background; two or more points give a
 * spline through the points, extended to both ends of the 2-theta range.
 */

public class Background extends AbstractXRDData implements Serializable {
	private static final long serialVersionUID = 4006262218064144646L;

	
	public Background(String file) throws IOException {
		super(file);
	}
	
	public Background(double min2theta, double max2theta, double stepSize) {
		super(min2theta, max2theta, stepSize);
	}
	
	public Background(AbstractXRDData pattern) {
		super(pattern);
	}
	
	public void setBackground(double value) {
		Arrays.fill(this.intensity, value);
		// Every point equals value, so it is also the maximum.
		this.maxIntensity = value;
	}
	
	/**
	 * Points are expected in ascending 2-theta.
	 */
	public void calculateSpline(XRDPoint[] aPoint) throws Exception {
		if(aPoint.length == 1) {
			setBackground(aPoint[0].getIntensity());
			return;
		}
		double[] adX = new double[aPoint.length];
		double[] adY = new double[aPoint.length];
		
		for(int i=0;i<aPoint.length;i++) {
			adX[i] = aPoint[i].getTwoTheta();
			adY[i] = aPoint[i].getIntensity();
		}
		
		Spline splineX = new Spline(adX);
		Spline splineY = new Spline(adY);
		
		LinkedList llPoints = new LinkedList();
		double dX = splineX.fn(0, 0.);
		double dY = splineY.fn(0, 0.);

		llPoints.add(new XRDPoint(dX, dY));

		// interpolate all points between first and last
		for(int i=0;i<aPoint.length-1;i++) {
			// one interpolated point per step size between two given points
			int iSteps = (int)Math.round((adX[i+1]-adX[i])/stepSize);

			for(int t=1; t<=iSteps; t++) {
				dX = splineX.fn(i, (double)t/iSteps);
				dY = splineY.fn(i, (double)t/iSteps);
				llPoints.add(new XRDPoint(dX, dY));
			}
		}

		// extend spline before first position 
		int iSteps = (int)Math.round((adX[1]-adX[0])/stepSize);
		int iStepsBackwards=1;

		// The curve is extended past min2theta and, below, past max2theta so the fit covers every
		// grid position sampled at the end. Each direction stops after 3000 steps.
		do {
			dX = splineX.fn(0, (double)(-iStepsBackwards)/iSteps);
			dY = splineY.fn(0, (double)(-iStepsBackwards)/iSteps);
			llPoints.addFirst(new XRDPoint(dX, dY));
			iStepsBackwards++;

			// continue until below min2theta; fail on illegal points or after too many steps
			if(dX > ((XRDPoint)llPoints.get(1)).getTwoTheta() || iStepsBackwards > 3000)
				throw new XRDException("Illegal points");

		} while(dX > this.min2theta);

		// extend spline after last position 
		iSteps = (int)Math.round((adX[adX.length-1]-adX[adX.length-2])/this.stepSize);
		int iStepsForward=1;

		do {
			dX = splineX.fn(aPoint.length-2, 1+(double)iStepsForward/iSteps);
			dY = splineY.fn(aPoint.length-2, 1+(double)iStepsForward/iSteps);
			llPoints.add(new XRDPoint(dX, dY));
			iStepsForward++;

			// continue until above max2theta; fail on illegal points or after too many steps
			if(dX < ((XRDPoint)llPoints.get(llPoints.size()-2)).getTwoTheta() || iStepsForward > 3000)
				throw new XRDException("Illegal points");

		} while(dX < this.max2theta);

		double[] adTwoTheta = new double[llPoints.size()];
		double[] adIntensity = new double[llPoints.size()];
		int iIndex = 0;

		// copy linked list with spline coordinates to array
		ListIterator iterator = llPoints.listIterator();
		while(iterator.hasNext()) {
			XRDPoint point = (XRDPoint)iterator.next();
			adTwoTheta[iIndex] = point.getTwoTheta();
			adIntensity[iIndex] = point.getIntensity();
			iIndex++;
		}
		// Intensities come from this fit over the extended points, not directly from the spline.
		net.mirovik.analysis.tools.PolynomialTool poly = new net.mirovik.analysis.tools.PolynomialTool(adTwoTheta, adIntensity, 5, 3);

		// compute spline values and set maximal intensity
		this.maxIntensity = 0.;
		for(int i=0;i<this.intensity.length;i++) {
			this.intensity[i] = poly.getValueAt(min2theta +i*this.stepSize);
			if(this.maxIntensity < this.intensity[i])
				this.maxIntensity = this.intensity[i];
		}
	}
}
