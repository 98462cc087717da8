package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;

/**
 * Layer for the tri-smectite structure with one glycolization layer
 * 
 */
public class TriSmectiteOneGlyLayer extends DiSmectiteOneGlyLayer implements Serializable {

	private static final long serialVersionUID = -7293091540072007463L;


	private static final String NAME = "tri-smectite 1gly";

	/**
	 * Constructs a tri-smectite 1gly layer with random atomic parameters
	 * @param params estimation parameters
	 */
	public TriSmectiteOneGlyLayer(PatternParams params) {
		// Adds no state; only the hooks below, the b value and the name differ from the parent.
		super(params);
	}

	/**
	 * Fixed composition: 1.0 in the iron row plus 5.0 in the substitution row gives 6 octahedral
	 * sites.
	 */
	@Override
	protected void setOctIron(Object[][] aAtoms, int iOctIronPos, int iOctSubstPos){
		((DoubleValue)aAtoms[iOctIronPos][2]).setValue(1.0);				// tri-smectite has only 1 Fe in the octahedral position
		((DoubleValue)aAtoms[iOctSubstPos][2]).setValue(5.0);		// others are substituted by Mg
		// The row gets a new type object, 10, since Integer is immutable.
		aAtoms[iOctSubstPos][0] = new Integer(10);	// so there is no aluminium
	}

	/**
	 * Top and bottom silicon sheets sit 6.02 - 0.52 = 5.5 apart.
	 */
	@Override
	protected void setSiliconPosition(Object[][]aAtoms, int iTopSiliconPos, int iBottomSiliconPos){
		((DoubleValue)aAtoms[iTopSiliconPos][1]).setValue(6.02);
		((DoubleValue)aAtoms[iBottomSiliconPos][1]).setValue(0.52);
	}

	@Override
	protected double getBCellParam() {
		return 9.23;
	}

	@Override
	public String getName() {
		return NAME;
	}
}
