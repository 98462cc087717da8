package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;

/**
 * Layer for the tri-smectite structure with no layers of water
 * 
 */
public class TriSmectiteZeroWatLayer extends DiSmectiteZeroWatLayer implements Serializable {

	private static final long serialVersionUID = -7882655216913165543L;

	private static final String NAME = "tri-smectite 0wat";

	/**
	 * Constructs tri-smectite 0 water layer
	 * @param params estimation parameters
	 */
	public TriSmectiteZeroWatLayer(PatternParams params) {
		// Adds no state; only the overridden hooks, the b value and the name differ from the
		// parent.
		super(params);
	}

	/**
	 * Sets content of octahedral iron
	 * @param aAtoms array of layer atoms
	 * @param iOctIronPos determines the Fe position in the array of atoms
	 * @param iOctSubstPos determines position of Mg that is substituting 1 Fe in the structure
	 */
	@Override
	protected void setOctIron(Object[][] aAtoms, int iOctIronPos, int iOctSubstPos){
		((DoubleValue)aAtoms[iOctIronPos][2]).setValue(1.0);				// tri-smectite has only 1 Fe in the octahedral position
		((DoubleValue)aAtoms[iOctSubstPos][2]).setValue(5.0);		// others are substituted by Mg
		// The row gets a new type object, 10, since Integer is immutable. The quantities 1.0 + 5.0
		// give 6 octahedral sites, and the silicon sheets below sit 6.02 - 0.52 = 5.5 apart.
		aAtoms[iOctSubstPos][0] = new Integer(10);	// so there is no aluminium
	}

	/**
	 * Sets both silicon sheets
	 * @param aAtoms array of atoms
	 * @param iTopSiliconPos determines position of the top silicon sheet in the array
	 * @param iBottomSiliconPos determines position of the bottom silicon sheet
	 */
	@Override
	protected void setSiliconPosition(Object[][]aAtoms, int iTopSiliconPos, int iBottomSiliconPos){
		((DoubleValue)aAtoms[iTopSiliconPos][1]).setValue(6.02);
		((DoubleValue)aAtoms[iBottomSiliconPos][1]).setValue(0.52);
	}

	@Override
	protected double getBCellParam() {
		// Fixed at 9.23, whatever the octahedral quantities, as in the other tri-smectite layers.
		return 9.23;
	}

	@Override
	public String getName() {
		return NAME;
	}
}
