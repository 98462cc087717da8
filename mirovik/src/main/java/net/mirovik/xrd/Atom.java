/*
 * Keeps five coefficients per atom or ion species and evaluates them as a scattering curve for a
 * given argument. Each species is a public static field and, except CS_1, also an entry of
 * atomsFactors, whose order matches atomsNames. serializeXML writes these two parallel arrays as
 * an <atoms> element, and deserializeXML reads such an element back by position, replacing both
 * the static field and the array entry. Any later calculation that reads these fields sees the
 * loaded values.
 */
package net.mirovik.xrd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

public class Atom {
	
	//make hydrogen
	private static final double[] H_FACTORS = {0.0019, -0.0321, 0.6853 , -0.0402, 0.3855};
	/**
	 * Public and not final so deserializeXML can replace it; code that kept a reference to the old
	 * instance keeps the old coefficients.
	 */
	public static Atom H = new Atom(H_FACTORS);
	
	//make carbon
	private static final double[] C_FACTORS = {0.9155, 3.5601, -7.4819 , 12.3140, -3.3153};
	public static Atom C = new Atom(C_FACTORS);
		
	//make oxigen
	private static final double[] O_FACTORS = {1.3641, -0.6136, 13.0097 , -7.9226, 2.1625};	
	public static Atom O = new Atom(O_FACTORS);
	
	//make sulphur
	private static final double[] S_FACTORS = {0.0411, 42.5904, -95.7124 ,105.0704, -36.0084};	
	public static Atom S = new Atom(S_FACTORS);
	
	//make Oxigen_1
	private static final double[] O_1_FACTORS = {1.4415, -1.3709, 15.7756 , -13.7247, 6.8675};
	public static Atom O_1 = new Atom(O_1_FACTORS);

	//make Sodium_1
	private static final double[] Na_1_FACTORS = {0.3425, 11.2534, 5.7734 , -12.9302, 5.5675};
	public static Atom NA_1 = new Atom(Na_1_FACTORS);

	//make Aluminum_1.5
	private static final double[] Al_1_5_FACTORS = {-0.5238, 27.5813, -32.9244 , 18.9622, -1.5941};
	public static Atom AL_1_5 = new Atom(Al_1_5_FACTORS);

	//make Silicon_2
	private static final double[] Si_2_FACTORS = {-0.3639, 31.7591, -46.1761 , 33.3949, -6.6261};
	public static Atom SI_2 = new Atom(Si_2_FACTORS);

	//make Potassium_1
	private static final double[] K_1_FACTORS = {4.0544, 15.0697, -21.1472 , 36.3321, -16.3314};
	public static Atom K_1 = new Atom(K_1_FACTORS);
	
	//make Iron_2
	private static final double[] FE_2_FACTORS = {4.1364, 18.3396, 21.3104, -34.9806, 14.2093};
	public static Atom FE_2 = new Atom(FE_2_FACTORS);
	
	//make Ammonium
	private static final double[] NH_4_FACTORS = {1.1459, 1.196, 5.6484 , -10.708, 12.6924};
	public static Atom NH_4 = new Atom(NH_4_FACTORS);

	//make Calcium_2
	private static final double[] Ca_2_FACTORS = {4.8314, 8.4222, 4.3226, 5.4041, -4.9955};
	public static Atom CA_2 = new Atom(Ca_2_FACTORS);
	
	//make Magnesium_2
	private static final double[] Mg_2_FACTORS = {0.1323, 16.5772, -4.2, -6.6534, 4.1498};
	public static Atom MG_2 = new Atom(Mg_2_FACTORS);
	
	//make Cs_1
	private static final double[] CS_1_FACTORS = {8.26967, 95.16026, -130.839, 110.4224, -28.99990};
	/**
	 * CS_1 is in neither atomsNames nor atomsFactors, so serializeXML never writes it and
	 * deserializeXML never replaces it.
	 */
	public static Atom CS_1 = new Atom(CS_1_FACTORS);

	//make Cu_
	private static final double[] CU_FACTORS = {3.0954, 34.3556, -3.8047, -14.2827, 7.6488};
	public static Atom CU_ = new Atom(CU_FACTORS);

	/**
	 * Read at indices 0 to 4 by getScatteringPower and both XML methods, so an array shorter than
	 * five makes those calls throw ArrayIndexOutOfBoundsException.
	 */
	private double[] factor;

	/**
	 * Entry i names the Atom at index i of atomsFactors; both arrays hold 14 entries and must keep
	 * the same order, which is also the position order deserializeXML relies on.
	 */
	public static String[] atomsNames = new String[] {"H","C", "O", "S", "O_1", "NA_1", "AL_1_5", "SI_2", "K_1", "FE_2", "NH_4", "CA_2", "MG_2", "CU"};
	/**
	 * Static initializers run in textual order, so this array must stay below every Atom field it
	 * lists; placed above them it would fill with nulls.
	 */
	public static Atom[] atomsFactors = new Atom[] {Atom.H, Atom.C, Atom.O, Atom.S, Atom.O_1, Atom.NA_1, Atom.AL_1_5, Atom.SI_2, Atom.K_1, Atom.FE_2, Atom.NH_4, Atom.CA_2, Atom.MG_2, Atom.CU_};
	
	/**
	 * With x = 1/(1+2*mi*mi) the result is f0 + f1*x + f2*x^2 + f3*x^3 + f4*x^4. At mi = 0, x = 1
	 * and the result is the coefficient sum, for H 1.0004; as mi grows, x falls toward 0 and the
	 * result approaches f0.
	 */
	public double getScatteringPower(double mi) {
		return factor[0]+factor[1]/(1+2*mi*mi)+factor[2]*Math.pow(1/(1+2*mi*mi),2.) + factor[3]*Math.pow(1/(1+2*mi*mi),3.)+factor[4]*Math.pow(1/(1+2*mi*mi),4.);
	}
	
	/**
	 * Stores the caller's array itself, so later writes to that array change this atom.
	 */
	public Atom(double[] factor) {
		this.factor = factor;
	}
		
	/**
	 * Builds one <atom> child per atomsFactors entry, with its atomsNames entry as name and
	 * factor[0..4] as f_1..f_5; String.valueOf keeps full double precision, so deserializeXML
	 * parses back the same values.
	 */
	public static Element serializeXML() {
		Element atoms = new Element("atoms");
		for(int i=0;i<Atom.atomsFactors.length;i++) {
			Element atom = new Element("atom");
			atom.setAttribute("name",  String.valueOf(Atom.atomsNames[i]));
			atom.setAttribute("f_1",  String.valueOf(Atom.atomsFactors[i].factor[0]));
			atom.setAttribute("f_2",  String.valueOf(Atom.atomsFactors[i].factor[1]));
			atom.setAttribute("f_3",  String.valueOf(Atom.atomsFactors[i].factor[2]));
			atom.setAttribute("f_4",  String.valueOf(Atom.atomsFactors[i].factor[3]));
			atom.setAttribute("f_5",  String.valueOf(Atom.atomsFactors[i].factor[4]));
			atoms.addContent(atom);
		}
		return atoms;
	}
	
	/**
	 * Expects the parent of an <atoms> element like the one serializeXML returns. Each <atom>
	 * child is read in document order, and its position, not its name, picks the species it
	 * replaces. An unparsable number throws NumberFormatException after earlier atoms are already
	 * replaced.
	 */
	public static void deserializeXML(Element structuralFactors) {
		Element atoms = structuralFactors.getChild("atoms");
		List lAtoms = atoms.getChildren("atom");
		List atomList = new ArrayList();
		int iCurrentAtom = 0;
		Iterator atomIterator = lAtoms.iterator(); 
		while(atomIterator.hasNext()) {
			Element atom = (Element)atomIterator.next();
			Attribute aName = atom.getAttribute("name");
			Attribute aF1 = atom.getAttribute("f_1"); 
			Attribute aF2 = atom.getAttribute("f_2"); 
			Attribute aF3 = atom.getAttribute("f_3"); 
			Attribute aF4 = atom.getAttribute("f_4"); 
			Attribute aF5 = atom.getAttribute("f_5");
			
			double f1 = Double.parseDouble(aF1.getValue());
			double f2 = Double.parseDouble(aF2.getValue());
			double f3 = Double.parseDouble(aF3.getValue());
			double f4 = Double.parseDouble(aF4.getValue());
			double f5 = Double.parseDouble(aF5.getValue());
			
			double[] factor = new double[] {f1, f2, f3, f4, f5};
			
			// Positions 0 to 13 follow atomsNames; extra <atom> children are parsed but change
			// nothing, and species past the last child keep their current coefficients.
			if(iCurrentAtom == 0)
				Atom.H = new Atom(factor);
			else if(iCurrentAtom == 1)
				Atom.C = new Atom(factor);
			else if(iCurrentAtom == 2)
				Atom.O = new Atom(factor);
			else if(iCurrentAtom == 3)
				Atom.S = new Atom(factor);
			else if(iCurrentAtom == 4)
				Atom.O_1 = new Atom(factor);
			else if(iCurrentAtom == 5)
				Atom.NA_1 = new Atom(factor);
			else if(iCurrentAtom == 6)
				Atom.AL_1_5 = new Atom(factor);
			else if(iCurrentAtom == 7)
				Atom.SI_2 = new Atom(factor);
			else if(iCurrentAtom == 8)
				Atom.K_1 = new Atom(factor);
			else if(iCurrentAtom == 9)
				Atom.FE_2 = new Atom(factor);
			else if(iCurrentAtom == 10)
				Atom.NH_4 = new Atom(factor);
			else if(iCurrentAtom == 11)
				Atom.CA_2 = new Atom(factor);
			else if(iCurrentAtom == 12)
				Atom.MG_2 = new Atom(factor);
			else if(iCurrentAtom == 13)
				Atom.CU_ = new Atom(factor);
			
			// atomsFactors still holds the instances captured at class initialization, so
			// replacing only the static field would leave serializeXML writing the old values; the
			// entry gets its own Atom sharing the same factor array.
			if(iCurrentAtom == 0)
				Atom.atomsFactors[0] = new Atom(factor);
			else if(iCurrentAtom == 1)
				Atom.atomsFactors[1] = new Atom(factor);
			else if(iCurrentAtom == 2)
				Atom.atomsFactors[2] = new Atom(factor);
			else if(iCurrentAtom == 3)
				Atom.atomsFactors[3] = new Atom(factor);
			else if(iCurrentAtom == 4)
				Atom.atomsFactors[4] = new Atom(factor);
			else if(iCurrentAtom == 5)
				Atom.atomsFactors[5] = new Atom(factor);
			else if(iCurrentAtom == 6)
				Atom.atomsFactors[6] = new Atom(factor);
			else if(iCurrentAtom == 7)
				Atom.atomsFactors[7] = new Atom(factor);
			else if(iCurrentAtom == 8)
				Atom.atomsFactors[8] = new Atom(factor);
			else if(iCurrentAtom == 9)
				Atom.atomsFactors[9] = new Atom(factor);
			else if(iCurrentAtom == 10)
				Atom.atomsFactors[10] = new Atom(factor);
			else if(iCurrentAtom == 11)
				Atom.atomsFactors[11] = new Atom(factor);
			else if(iCurrentAtom == 12)
				Atom.atomsFactors[12] = new Atom(factor);
			else if(iCurrentAtom == 13)
				Atom.atomsFactors[13] = new Atom(factor);
			
			
			iCurrentAtom++;
		}
	}

	@Override
	public String toString() {
		return factor[0] + " " +  factor[1];
	}
}
