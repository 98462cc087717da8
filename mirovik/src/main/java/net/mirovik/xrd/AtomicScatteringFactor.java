/*
 * Computes, for one of 26 atoms, ions or molecules chosen by index, the X-ray scattering factor at
 * each point of a 2-theta grid and stores it in the inherited intensity array. Each value is the
 * count-weighted sum of the Atom curves of the species' constituents, times a Debye-Waller term
 * using the species' B from TEMP_FACTOR. getAllFactors builds one such object per index on a
 * shared grid, and static lookups map an index to its name, B and atomic weight. The Atom static
 * fields are read at call time, so reloading them with Atom.deserializeXML changes factors
 * computed afterwards.
 */
package net.mirovik.xrd;

import java.io.Serializable;

public class AtomicScatteringFactor extends AbstractXRDData implements Serializable {
	private static final long serialVersionUID = 7681905999761840156L;
	
    /**
     * Each index is a position in ELEMENT_NAME, TEMP_FACTOR and ATOMIC_WEIGHT and a case label in
     * calculateScatteringFactor; a new species needs an entry in all three tables and a case, with
     * NO_OF_ELEMENTS kept one past the last index.
     */
    public final static int O_0 = 0;
    public final static int O_2 = 1;
    public final static int H_2 = 2;
    public final static int S_2 = 3;
    public final static int Si_1_5 = 4;
    public final static int Al_1_5 = 5;
    public final static int Fe_1_5 = 6;
    public final static int K_1_5 = 7;
    public final static int Na_1_5 = 8;
    public final static int Ca_1_5 = 9;
    public final static int Mg_1_5 = 10;
    public final static int C_0 = 11;
    public final static int OH_2 = 12;
    public final static int H2O_2 = 13;
    public final static int H2O_11 = 14;
    public final static int Gly_11 = 15;
    public final static int NH_1_5 = 16;
    public final static int CO3_2 = 17;
    public final static int Glycerine_29 = 18;
    public final static int Glycerine_42 = 19;
    public final static int H2O_35 = 20;
    public final static int H2O_48 = 21;
    public final static int Mg_24 = 22;
    public final static int CS_1_5 = 23;
    public final static int CU_ = 24;
    public final static int TRIEN_ = 25;

    /**
     * Equals 26, the length each lookup table must have.
     */
    public final static int NO_OF_ELEMENTS = TRIEN_+1;
	
	/**
	 * getIndex matches these exact strings, so a B suffix is part of the name, as in "H2O B=11".
	 */
	private static final String[] ELEMENT_NAME = {
		"O neutral","O","H","S","Si","Al","Fe","K","Na","Ca","Mg",
		"C","OH","H2O","H2O B=11","Gly","NH4","CO3","Glycerine B=29","Glycerine B=42","H2O B=35","H2O B=48","Mg B=24", "Cs", "Cu", "Trien"
	};
	
	/**
	 * B values handed to dw; B = 0 leaves a species unattenuated, and species sharing a formula,
	 * such as the four H2O entries, differ only here.
	 */
	private static final double[] TEMP_FACTOR = {
		0.,2.,2.,2.,1.5,1.5,1.5,1.5,1.5,1.5,1.5,0.,2.,2.,11.,11.,1.5,2.,29.,42.,35.,48.,24., 1.5, 20., 30.
	};	

	private static final double[] ATOMIC_WEIGHT = {
		16, 16, 1, 32.066, 28.0, 27.0, 55.84, 39.0, 23.0, 40.08, 24.3, 12.0, 17.0, 18, 18, 31.0, 18.042, 60.0, 92., 92.0, 18., 18., 24.305, 132.90545, 63.546, 380.0
	};	
	
	/**
	 * The asserts run only with assertions enabled and check the name and B tables against
	 * NO_OF_ELEMENTS; ATOMIC_WEIGHT is not checked.
	 */
	public AtomicScatteringFactor(double min2theta, double max2theta, double stepSize) {
		super(min2theta, max2theta, stepSize);
		assert(AtomicScatteringFactor.ELEMENT_NAME.length == AtomicScatteringFactor.NO_OF_ELEMENTS);
		assert(AtomicScatteringFactor.TEMP_FACTOR.length == AtomicScatteringFactor.NO_OF_ELEMENTS);
	}
	
	/**
	 * Fills each new object for its own index on the same grid, so the work is 26 passes over the
	 * grid; synchronized makes concurrent callers wait on the class lock.
	 */
	public static synchronized AtomicScatteringFactor[] getAllFactors(double min2theta, double max2theta, double stepSize, double lambda) {
		AtomicScatteringFactor[] aFactors = new AtomicScatteringFactor[AtomicScatteringFactor.NO_OF_ELEMENTS];

		for(int i=0;i<AtomicScatteringFactor.NO_OF_ELEMENTS;i++) {
			aFactors[i] = new AtomicScatteringFactor(min2theta, max2theta, stepSize);
			aFactors[i].calculateScatteringFactor(i, lambda);
		}
		return aFactors;
	}
	
	
	/**
	 * lambda must be nonzero, since it divides both zTek and the exponent in dw.
	 */
	public void calculateScatteringFactor(int atomIndex, double lambda) {
		for(int i=0;i<this.intensity.length;i++) {
			// Point i sits at 2-theta = min2theta + i*stepSize, so theta is half of that: with
			// min2theta 5, step 0.02 and i = 100, theta is 3.5 degrees, and with lambda 1.5 zTek
			// is 2*0.0610/1.5, about 0.081.
			double dTheta = min2theta/2+i*(stepSize/2);

			// 2sin(theta)/lambda
			double zTek = 2*Math.sin(dTheta*Math.PI/180)/lambda;

			// Index names need not match the Atom used (O_2 reads O_1, Si_1_5 reads SI_2).
			// Molecular cases add atom curves with counts, e.g. H2O = O + 2 H, CO3 = C + 3 O_1,
			// Glycerine = 3 C + 8 H + 3 O, TRIEN_ = 10 C + 22 H; each case multiplies by dw with
			// its own B.
			switch(atomIndex) {
				case O_0:
					intensity[i] = Atom.O.getScatteringPower(zTek)*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case O_2:
					intensity[i] = Atom.O_1.getScatteringPower(zTek)*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case H_2:
					intensity[i] = Atom.H.getScatteringPower(zTek)*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case S_2:
					intensity[i] = Atom.S.getScatteringPower(zTek)*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case Si_1_5:
					intensity[i] = Atom.SI_2.getScatteringPower(zTek)*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case Al_1_5:
					intensity[i] = Atom.AL_1_5.getScatteringPower(zTek)*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case Fe_1_5:
					intensity[i] = Atom.FE_2.getScatteringPower(zTek)*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case K_1_5:
					intensity[i] = Atom.K_1.getScatteringPower(zTek)*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case Na_1_5:
					intensity[i] = Atom.NA_1.getScatteringPower(zTek)*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case Ca_1_5:
					intensity[i] = Atom.CA_2.getScatteringPower(zTek)*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case Mg_1_5:
					intensity[i] = Atom.MG_2.getScatteringPower(zTek)*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case C_0:
					intensity[i] = Atom.C.getScatteringPower(zTek)*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case OH_2:
					intensity[i] = (Atom.O_1.getScatteringPower(zTek)+Atom.H.getScatteringPower(zTek))*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case H2O_2:
					intensity[i] = (Atom.O.getScatteringPower(zTek)+2*Atom.H.getScatteringPower(zTek))*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case H2O_11:
					intensity[i] = (Atom.O.getScatteringPower(zTek)+2*Atom.H.getScatteringPower(zTek))*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case Gly_11:
					intensity[i] = (Atom.C.getScatteringPower(zTek)+3*Atom.H.getScatteringPower(zTek)+Atom.O.getScatteringPower(zTek))*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case NH_1_5:
					intensity[i] = Atom.NH_4.getScatteringPower(zTek)*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case CO3_2:
					intensity[i] = (Atom.C.getScatteringPower(zTek)+3*Atom.O_1.getScatteringPower(zTek))*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case Glycerine_29:
					intensity[i] = (3*Atom.C.getScatteringPower(zTek)+8*Atom.H.getScatteringPower(zTek)+3*Atom.O.getScatteringPower(zTek))*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case Glycerine_42:
					intensity[i] = (3*Atom.C.getScatteringPower(zTek)+8*Atom.H.getScatteringPower(zTek)+3*Atom.O.getScatteringPower(zTek))*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case H2O_35:
					intensity[i] = (Atom.O.getScatteringPower(zTek)+2*Atom.H.getScatteringPower(zTek))*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case H2O_48:
					intensity[i] = (Atom.O.getScatteringPower(zTek)+2*Atom.H.getScatteringPower(zTek))*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case Mg_24:
					intensity[i] = Atom.MG_2.getScatteringPower(zTek)*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case CS_1_5:
					intensity[i] = Atom.CS_1.getScatteringPower(zTek)*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case CU_:
					intensity[i] = Atom.CU_.getScatteringPower(zTek)*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				case TRIEN_:
					intensity[i] = (10*Atom.C.getScatteringPower(zTek)+22*Atom.H.getScatteringPower(zTek))*dw(TEMP_FACTOR[atomIndex], dTheta, lambda);
					break;
				// Reports an unknown index only when assertions are enabled; otherwise
				// intensity[i] is left as it was.
				default:
					assert false: new StringBuilder("case: ").append(atomIndex).toString();
			}
		}
	}
	
	/**
	 * Indices outside 0 to 25 throw ArrayIndexOutOfBoundsException here and in the two lookups
	 * below.
	 */
	public static String getName(int iIndex) {
		return ELEMENT_NAME[iIndex];
	}

	/**
	 * Returns the first exact, case-sensitive match or -1, e.g. "H2O B=11" gives 14 and "h2o"
	 * gives -1.
	 */
	public static int getIndex(String sName) {
		int iIndex = -1;
		for(int i=0;i<ELEMENT_NAME.length;i++) {
			if(ELEMENT_NAME[i].equals(sName)) {
				iIndex = i;
				break;
			}
		}
		return iIndex;
	}

	public static double getTempFactor(int iIndex) {
		return TEMP_FACTOR[iIndex];
	}
	
	public static double getAtomicWeight(int iIndex) {
		return ATOMIC_WEIGHT[iIndex];
	}
	
	/**
	 * Debye-Waller temperature factor. Reduces scattering factors by a factor each element has a different value B
	 * @param b - B-Debye-Waller temperature factor
	 * @param dTheta - theta angle in degrees
	 * @param lambda - wavelength
	 * @return corection to scattering factor
	 */
	private double dw(double b, double dTheta, double lambda) {
		// With B = 2, theta = 3.5 degrees and lambda = 1.5, sin^2 is 0.00373, divided by 2.25
		// gives 0.00166, times 2 gives 0.00331, so the factor is exp(-0.00331), about 0.997; it
		// shrinks as theta or B grows.
		double sinTheta = Math.sin(dTheta*Math.PI/180);
		return Math.exp(-b*sinTheta*sinTheta/lambda/lambda);
	}
}
