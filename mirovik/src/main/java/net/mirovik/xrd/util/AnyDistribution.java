package net.mirovik.xrd.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StreamTokenizer;

public class AnyDistribution extends Distribution implements Serializable{

	private static final long serialVersionUID = -2033866132821840807L;
	
	private int noOfClasses;
	private double[] population;
	
	private static final int MAX_LOADED_CLASSES = 201;

	/**
	 * All weight goes to class t. The array has t+1 entries, for classes 0..t.
	 */
	public AnyDistribution(int t) {
		noOfClasses = t;
		population = new double[noOfClasses+1];
		population[t] = 1;
	}
	
	/**
	 * Every value in the array of length n+1 is normalized
	 * @param t
	 */
	public AnyDistribution(double[] t) {
		setDistribution(t);
	}
	
	public AnyDistribution(File source) throws IOException {
		loadDistribution(source);
		setDistribution(population);
	}

	/**
	 * Sets copies the values into this distribution. No full contents check - only
	 * array lenghts. If the lengt of t[] does not correpond to population array
	 * length, it is re-initialized. 
	 * With regard to memory requirements, makes sense to first set the right length
	 * and the set distribution repeatedly.    
	 * @param t Distribution. Contents are divided by their sum.
	 */
	public void setDistribution(double[] t) {
		
		// The array is reused only when the lengths match. A zero sum gives NaN or infinite
		// contents.
		if (population == null || population.length != t.length)
			population = new double[t.length];
		
		noOfClasses = t.length - 1;
		double sum = 0;
		for (int i=0; i<noOfClasses+1; i++)
			sum += t[i];
		
		for (int i=0; i<noOfClasses+1; i++)
			population[i] = t[i]/sum;
	}
	
	/**
	 * Opens the file, reads the values into a temporary array and
	 * the saves into population[]
	 * @param source
	 * @throws IOException
	 */
	public void loadDistribution(File source) throws IOException {
		
		int index = 0;
		double[] values = new double[MAX_LOADED_CLASSES]; 
		
		BufferedReader bf = new BufferedReader(new FileReader(source));
		StreamTokenizer st = new StreamTokenizer(bf);
		st.eolIsSignificant(false);
		try {
			
			// The file holds "index value" number pairs. A later duplicate index overwrites the
			// earlier one. An index without a following value ends reading. Fractional indices are
			// truncated.
			loop:
			while (true) {
				switch (st.nextToken()) {
				case StreamTokenizer.TT_WORD:
					throw new IOException("Wrong format of the "+source.getName()+" file");
				case StreamTokenizer.TT_EOF:
					break loop;
				case StreamTokenizer.TT_NUMBER:
					index = (int)st.nval;
					// Indices 0..200 fit in the buffer. A negative index throws
					// ArrayIndexOutOfBoundsException.
					if (index > MAX_LOADED_CLASSES-1) throw new IOException("Up to 200 thickness classes are supported.");
				}
				switch (st.nextToken()) {
				case StreamTokenizer.TT_WORD:
					throw new IOException("Wrong format of the "+source.getName()+" file");
				case StreamTokenizer.TT_EOF:
					break loop;
				case StreamTokenizer.TT_NUMBER:
					values[index] = st.nval;
				}
			}
		
		} finally {
			bf.close();
		}
		
		//Find the last nonzero element
		int iTopIndex = 0; 
		// The array is cut after the last positive value, so trailing zeros drop. If no value is
		// positive, one class (index 0) is kept.
		for (int i=0; i<values.length; i++)

			if (values[i] > 0) iTopIndex = i;
		
		population = new double[iTopIndex + 1];
		System.arraycopy(values, 0, population, 0, iTopIndex + 1);
		noOfClasses = iTopIndex;
		
	}
	
	public int getNoOfClasses() {
		return noOfClasses;
	}
	
	/**
	 * Not checked.
	 * @param classNumber
	 * @return classNumber element of the distribution.
	 */
	public double getContent(int classNumber) {
		// The index is not bounds checked, so any index past noOfClasses throws
		// ArrayIndexOutOfBoundsException.
		return population[classNumber];
	}
}
