/*
 * Base for class distributions whose getMean weights each class number by its content.
 */
package net.mirovik.xrd.util;

import java.io.Serializable;

public abstract class Distribution implements Serializable{

	private static final long serialVersionUID = -5206290647177096251L;
	
	public abstract int getNoOfClasses();
	public abstract double getContent(int classNumber);
	
	public double getMean() {
		double result = 0;
		final int iNoOfClasses = getNoOfClasses();
		// Class 0 is skipped; contents 0.5 at 2 and 0.5 at 4 give a mean of 3.
		for (int i=1; i<=iNoOfClasses; i++) {
			result += i*getContent(i);
		}
		return result;
	}
}
