/*
 * Measures one peak in a chosen 2θ window of a diffraction pattern. It turns the window edges into
 * point indices, draws a straight baseline between the intensities at those two points, and finds
 * the peak's area and height above that baseline. Nothing is computed until setPattern runs
 * findGreatestIntensity, calculateArea and calculateReflectionIntensity in that order; the last
 * reads the gradient and area left by calculateArea.
 */
package net.mirovik.presentation;

import net.mirovik.xrd.AbstractXRDData;

/**
 * This object contains information about a range selected in
 * a diffraction pattern.
 */
public class AreaSelected {
	private double min2theta, max2theta, intensity;
	private AbstractXRDData pattern;
	private double area, reflectionIntensity, betaI;
    //values required for removing background noise
    private double greatestIntensity, gradient;
    
    
	public AreaSelected(double min2theta, double max2theta, double intensity){
		this.min2theta = min2theta;
		this.intensity = intensity;
		this.max2theta = max2theta;	
	}
    
	public void setIntensity(double newIntens){
		this.intensity = newIntens;
	}    
    public void setMax2theta(double newValue){
        max2theta = newValue;
    }
    public double getMin2theta(){
        return min2theta;
    }
    public double getMax2theta(){
        return max2theta;
    }    
    public double getIntensity(){
        return intensity;
    }    
    public void setPattern(AbstractXRDData pat){
        // Passing the same pattern again recomputes nothing, so bounds changed later by
        // setMax2theta or swap take effect only when a different pattern is set.
        if(pattern == pat) {
            System.out.println("this.pattern == pattern");
            return;
        }
        pattern = pat;
        // A zero-width window keeps the pattern but leaves the results as they were.
        if(min2theta == max2theta) {
            System.out.println("min2theta == max2theta");
            return;
        }
        // Index = round((2θ − pattern start) / step); e.g. start 10, step 0.02 and 2θ 20.01 give
        // round(500.5) = 501. The loops below run from lower to upper, so min2theta must not
        // exceed max2theta.
        int lowerLimitAddress = (int)Math.round((min2theta  - pattern.getMin2theta()) / pattern.getStepSize());
        int upperLimitAddress = (int)Math.round((max2theta  - pattern.getMin2theta()) / pattern.getStepSize());
        int greatestIntensityAddress = findGreatestIntensity(lowerLimitAddress, upperLimitAddress); 
        calculateArea(lowerLimitAddress, upperLimitAddress);
        calculateReflectionIntensity(lowerLimitAddress, upperLimitAddress, greatestIntensityAddress);
    }
        
    
    /**
     * Applies the trapezoid rule to the intensity above the baseline, one point wide per
     * trapezoid. A segment counts only when both its end points lie above the baseline, so dips
     * below it add nothing. Multiplying by the step size at the end gives the area in 2θ units.
     */
    public void calculateArea(int lowerLimitAddress, int upperLimitAddress){
        double[] baseValues = new double[upperLimitAddress-lowerLimitAddress+1];//stores base values for the trapezoids
        double intensityRange = pattern.getIntensity(upperLimitAddress)-pattern.getIntensity(lowerLimitAddress);
        double twoThetaRange = upperLimitAddress - lowerLimitAddress;
        double trapezoidHeight1 =0, trapezoidHeight2 =0;
        double trapezoidBase =1; //this is twoThetaRange for two consecutive points ( difference of 1)
        gradient = intensityRange/twoThetaRange;
        area = 0;
        int j=0;
                
        
        for(int i = lowerLimitAddress; i<= upperLimitAddress; i++){            
            // E.g. end intensities 10 and 30 four points apart give gradient 5, so the baseline
            // two points in is 20.
            baseValues[j] = gradient*(i-lowerLimitAddress) + pattern.getIntensity(lowerLimitAddress);
            if((i>lowerLimitAddress) && (pattern.getIntensity(i) > baseValues[j]) && (pattern.getIntensity(i-1) > baseValues [j-1])) {     			
                trapezoidHeight1 = pattern.getIntensity(i)-baseValues[j];
                trapezoidHeight2 = pattern.getIntensity(i-1)-baseValues[j-1];
                area += ((trapezoidBase)/2)*(trapezoidHeight1+trapezoidHeight2);
            }   
            j++;
        }
        area*=pattern.getStepSize();       
                
    }
    
    
    /**
     * The strict comparison keeps the first index among equal maxima; the maximum itself is stored
     * in greatestIntensity.
     */
    public int findGreatestIntensity(int lowerLimitAddress, int upperLimitAddress){
        greatestIntensity = pattern.getIntensity(lowerLimitAddress);
        int greatestIntensityAddress = lowerLimitAddress;
        
        for(int i = lowerLimitAddress; i<= upperLimitAddress; i++){           
            if(pattern.getIntensity(i)>greatestIntensity){
                greatestIntensity = pattern.getIntensity(i);     
                greatestIntensityAddress = i;
            }
        }
        return greatestIntensityAddress;
    }
    
    public void calculateReflectionIntensity(int lowerLimitAddress, int upperLimitAddress, int greatestIntensityAddress){
        double base=0;
        base = (greatestIntensityAddress-lowerLimitAddress)*gradient+pattern.getIntensity(lowerLimitAddress);        
        reflectionIntensity = pattern.getIntensity(greatestIntensityAddress)- base;
        // A peak not above the baseline gets height 0, and betaI is then set to 0 rather than
        // divided by zero.
        if (reflectionIntensity <= 0) reflectionIntensity = 0;
        if (reflectionIntensity>0) betaI = area / reflectionIntensity; else betaI = 0;        
    }
 
    
    
      
    public double getArea() {
        return area;
    }
        
    public double getReflectionIntensity(){
        return reflectionIntensity;
    }
    
    public double getBetaI(){
        return betaI;
    }
    
    /**
     * Swaps the bounds only; the results are not recomputed.
     */
    public void swap(){
        double box = min2theta;
        min2theta = max2theta;
        max2theta = box;
    }  
    
    /**
     * Converts both indices to 2θ, fits the line through the two points and evaluates it at their
     * 2θ midpoint, which yields the mean of the two intensities.
     */
    private double interpolate(int x1, double intensity1, int x2, double intensity2){
        //twoTheta of 2points
        double twoTheta1 = pattern.getMin2theta()+x1*pattern.getStepSize();
        double twoTheta2 = pattern.getMin2theta()+x2*pattern.getStepSize();
        //interpolated twoTheta of midpoint
        double twoThetaMidPoint = (twoTheta1+twoTheta2)/2.0;      
        //equation of the line is y = mx + c
        //m = dy/dx and c = y - mx
        
        double dTwoTheta = twoTheta2-twoTheta1;
        double dIntensity = intensity2 - intensity1;
        double gradient = dIntensity/dTwoTheta;
        double yIntercept = intensity1 - gradient*twoTheta1;
        return gradient*twoThetaMidPoint + yIntercept;
    }  
}
