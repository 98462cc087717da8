/*
 * Builds one layer from a fixed 13-row atom table, a d-spacing and a d-spacing delta, all stored
 * as mutable DoubleValue objects. Each row holds an Integer code, a position and an amount.
 * Several arrays point at chosen table cells so that the five genes built in createGenes can act
 * on those cells together. Both constructors first prepare the table and then build the genes.
 * Each ends with computeCommonFactors from AbstractSmectite. The copy constructor also copies
 * values and gene flags from another instance of this class.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGene;

public class DiSmectiteTwoWatContrLayer extends AbstractSmectite 
		implements Serializable {
	private static final long serialVersionUID = -8537752105014441068L;

	/**
	 * Bounds and start value handed to the d-spacing gene: 12.0 to 15.0, starting at 14.0.
	 */
	private static final double D_SPACING_LOW = 12.0,
			D_SPACING_HIGH = 15.0,
			D_SPACING_DEFAULT = 14.0;
	private DoubleValue _dSpacing = new DoubleValue(D_SPACING_DEFAULT);
	
	private static final double D_DELTA_LOW = 0.0,
			D_DELTA_HIGH = 0.75,
			D_DELTA_DEFAULT = 0.0;
	private DoubleValue _dSpacingDelta = new DoubleValue(D_DELTA_DEFAULT);
	
	/**
	 * Each row is {Integer code, position, amount}. The genes, the copy loop and the *_ID
	 * constants all address rows by index, so reordering rows means updating all of them.
	 */
	private Object[][] _aAtoms = {
			{new Integer(13), new DoubleValue(11.47), new DoubleValue(3.5)},
			{new Integer(9), new DoubleValue(10.27), new DoubleValue(0.3)},
			{new Integer(13), new DoubleValue(9.07), new DoubleValue(3.5)},
			{new Integer(1), new DoubleValue(6.54), new DoubleValue(6.0)},
			{new Integer(4), new DoubleValue(5.97), new DoubleValue(4.0)},
			{new Integer(1), new DoubleValue(4.33), new DoubleValue(4.0)},
			{new Integer(12), new DoubleValue(4.33), new DoubleValue(2.0)},
			{new Integer(6), new DoubleValue(3.27), new DoubleValue(0.5)},
			{new Integer(5), new DoubleValue(3.27), new DoubleValue(3.5)},
			{new Integer(12), new DoubleValue(2.21), new DoubleValue(2.0)},
			{new Integer(1), new DoubleValue(2.21), new DoubleValue(4.0)},
			{new Integer(4), new DoubleValue(0.57), new DoubleValue(4.0)},
			{new Integer(1), new DoubleValue(0.0), new DoubleValue(6.0)}  };
	
	/**
	 * Declared after _aAtoms so that the table already exists when this initializer runs. It holds
	 * the very position objects of rows 0 to 2, not copies.
	 */
	private DoubleValue[] _aInterPos = { (DoubleValue)_aAtoms[0][1],
			(DoubleValue)_aAtoms[1][1],
			(DoubleValue)_aAtoms[2][1] };
	/**
	 * Offsets of rows 0 to 2 from row 1, taken from the table's initial positions: 11.47 - 10.27 =
	 * 1.2, then 0.0, then 9.07 - 10.27 = -1.2.
	 */
	private double[] _adInterRelativePos = {
			((DoubleValue)_aAtoms[0][1]).getValue() - 
			((DoubleValue)_aAtoms[1][1]).getValue(),
			0.0, 
			((DoubleValue)_aAtoms[2][1]).getValue() - 
			((DoubleValue)_aAtoms[1][1]).getValue()};	
	
	private static final double INTER_WAT_CONT_LOW = 1.5,	
			INTER_WAT_CONT_HIGH = 5.5,
			INTER_WAT_CONT_DEFAULT = 3.5;	
	/**
	 * The amount cells of rows 0 and 2, the same objects the table holds.
	 */
	private DoubleValue[] _aWatCont = {(DoubleValue)_aAtoms[0][2],
			(DoubleValue)_aAtoms[2][2]};
	
	private static final double INTER_CAT_CONT_LOW = 0.1,
			INTER_CAT_CONT_HIGH = 0.8,
			INTER_CAT_CONT_DEFAULT = 0.3;	
	private DoubleValue[] _aCatCont = {(DoubleValue)_aAtoms[1][2]};
	
	/**
	 * Row indexes into _aAtoms, for example row 7 for OCT_FE_ID and row 3 for UPPER_OXY_ID.
	 */
	private static final int OCT_FE_ID = 7,
			OCT_AL_ID = 8,
			TOP_SILICON_ID = 4,
			BOTTOM_SILICON_ID = 11,
			UPPER_OXY_ID = 3;
	
	private static final String NAME = "di-smectite 2wat contr.";
	
	public DiSmectiteTwoWatContrLayer(PatternParams params) {
		super(params);
		
		// Must run before createGenes, which reads the amount in row OCT_FE_ID as the iron gene's
		// starting value.
		this.setOctIron(this._aAtoms, OCT_FE_ID, OCT_AL_ID);
		this.setSiliconPosition(this._aAtoms, TOP_SILICON_ID, 
				BOTTOM_SILICON_ID);
		this.setGenes(this.createGenes());
		this.computeCommonFactors(this._aAtoms, this._dSpacing, 
				this._dSpacingDelta);
	}
	
	public DiSmectiteTwoWatContrLayer(AbstractLayer absPattern) {
		// The cast throws ClassCastException when the source is a different layer type.
		super(absPattern);
		DiSmectiteTwoWatContrLayer pattern = 
			(DiSmectiteTwoWatContrLayer)absPattern;
		
		// Values are written into the existing DoubleValue objects instead of replacing them, so
		// _aInterPos, _aWatCont and _aCatCont keep pointing into this table.
		for (int i = 0; i < this._aAtoms.length; i++) {
			this._aAtoms[i][0] = new Integer(
					((Integer)pattern._aAtoms[i][0]).intValue());
			
			DoubleValue atomQuant = (DoubleValue)pattern._aAtoms[i][2];
			((DoubleValue)this._aAtoms[i][2]).setValue(atomQuant.getValue());
			((DoubleValue)this._aAtoms[i][2]).setGene(atomQuant.isGene());
			
			DoubleValue atomPos = (DoubleValue)pattern._aAtoms[i][1];
			((DoubleValue)this._aAtoms[i][1]).setValue(atomPos.getValue());
			((DoubleValue)this._aAtoms[i][1]).setGene(atomPos.isGene());
			
		}
		
		this._dSpacing.setValue(pattern._dSpacing.getValue());
		this._dSpacing.setGene(pattern._dSpacing.isGene());
		
		this._dSpacingDelta.setValue(pattern._dSpacingDelta.getValue());
		this._dSpacingDelta.setGene(pattern._dSpacingDelta.isGene());
		
		// Fresh genes are bound to this instance's cells, then each takes state from the source
		// gene at the same index. This relies on both layers' createGenes producing the same count
		// and order.
		AbstractLayerGene[] genes = this.createGenes();
		AbstractLayerGene[] patternGenes = pattern.getGenes();
		for (int i = 0; i < genes.length; i++) {
			genes[i].updateTo(patternGenes[i]);
		}
		this.setGenes(genes);
		
		// Called last, once every value and gene is in place.
		this.computeCommonFactors(this._aAtoms, this._dSpacing, 
				this._dSpacingDelta);
	}
	
	/*
	 * Creates appropriate genes to mutate powder pattern.
	 */
	private AbstractLayerGene[] createGenes() {
		// The slot order here is the index order the copy constructor uses to pair genes.
		AbstractLayerGene[] genes = new AbstractLayerGene[5];
		
		// gene to regulate the amount of Fe in oct position;
		ContentRatioGene octIronGene = new ContentRatioGene(
				((DoubleValue)this._aAtoms[OCT_FE_ID][2]).getValue(), 1.0, 
				(DoubleValue)this._aAtoms[OCT_AL_ID][2],
				(DoubleValue)this._aAtoms[OCT_FE_ID][2] );
		octIronGene.setName("oct iron content");
		genes[0] = octIronGene;

		// Groups the positions of rows 0 to 2 with their fixed offsets and the d-spacing, within
		// 12.0 to 15.0. The position of row UPPER_OXY_ID is read once, at build time.
		RelatedPositionGene interPosGene = new RelatedPositionGene(
				D_SPACING_LOW, D_SPACING_HIGH, D_SPACING_DEFAULT, 2.0, 
				this._aInterPos, this._adInterRelativePos, this._dSpacing,
				((DoubleValue)this._aAtoms[UPPER_OXY_ID][1]).getValue());
		interPosGene.setName("d-spacing");
		genes[1] = interPosGene;
		
		ContentGene watContGene = new ContentGene(INTER_WAT_CONT_LOW,
				INTER_WAT_CONT_HIGH, INTER_WAT_CONT_DEFAULT, 2.0, 
				this._aWatCont);
		watContGene.setName("water content");
		genes[2] = watContGene;
		
		ContentGene catContGene = new ContentGene(INTER_CAT_CONT_LOW,
				INTER_CAT_CONT_HIGH, INTER_CAT_CONT_DEFAULT, 2.0, 
				this._aCatCont);
		catContGene.setName("interlayer cation content");
		genes[3] = catContGene;
		
		DoubleValue[] aDSpacingDelta = {this._dSpacingDelta};
		ContentGene deltaDSpacingGene = new ContentGene( D_DELTA_LOW,
				D_DELTA_HIGH, D_DELTA_DEFAULT, 2.0, aDSpacingDelta );
		// Created inactive.
		deltaDSpacingGene.setActive(false);
		deltaDSpacingGene.setName("delta d-spacing");
		genes[4] = deltaDSpacingGene;
		return genes;
	}
	
	public void computeCommonFactors() {
		this.computeCommonFactors(this._aAtoms, this._dSpacing, 
				this._dSpacingDelta);
		
	}

	public String getName() {
		return NAME;
	}
	
	protected double getBCellParam() {
		// Linear in the amount in row OCT_FE_ID. With the table's initial 0.5 in that row it gives
		// 9.0 + 0.035 * 0.5 = 9.0175.
		return 9.0 + 0.035 * ((DoubleValue)this._aAtoms[OCT_FE_ID][2]).getValue();
	}


}
