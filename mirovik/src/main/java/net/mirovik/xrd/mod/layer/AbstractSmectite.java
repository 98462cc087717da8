/*
 * Abstract layer type that adds named constants and two protected hooks taking an atom table and
 * row indices; the hooks have empty bodies here. Both constructors pass straight to AbstractLayer.
 * AbstractElement.inheritSmectiteGeneValues asserts that both layers are of this type.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;

/**
 * This class provides methods common to smectite layers
 */
public abstract class AbstractSmectite extends AbstractLayer implements Serializable {

	private static final long serialVersionUID = 6522354964394419754L;
	
	public static final double OCT_FE_DECAY_CONST = 1.0;
	
	public static final double D_SPACING_DECAY_CONST = 2.0;

	public static final double INTER_CONT_DECAY_CONST = 2.0;
	
	public static final double D_DELTA_DECAY_CONST = 2.0;
	
	public static final double OCT_FE_MAX_CONTENT = 1.0;

	protected AbstractSmectite(PatternParams params) {
		super(params);
	}

	protected AbstractSmectite(AbstractLayer absPattern) {
		super(absPattern);
	}
	
	protected void setOctIron(Object[][] aAtoms, int iOctIronPos, int iOctSubstPos) {
		
	}

	protected void setSiliconPosition(Object[][] aAtoms, int iTopSiliconPos, int iBottomSiliconPos) {
		
	}
	
}
