/*
 * Builds a layer from an 11-row atom table with a single interlayer row, plus a d-spacing in 9.6
 * to 10.1 and a delta of up to 0.3. Four genes act on shared table cells: iron ratio, d-spacing
 * position, interlayer cation amount and delta. As in the other smectite layers, the constructors
 * prepare the table first, then build the genes, and finish with computeCommonFactors.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGene;

public class DiSmectiteZeroWatLayer extends AbstractSmectite implements Serializable {
	private static final long serialVersionUID = -5176179061805897819L;

	private static final double D_SPACING_LOW = 9.6,
			D_SPACING_HIGH = 10.1,
			D_SPACING_DEFAULT = 9.98;
	private DoubleValue _dSpacing = new DoubleValue(D_SPACING_DEFAULT);
	
	private static final double D_DELTA_LOW = 0.0,
			D_DELTA_HIGH = 0.3,
			D_DELTA_DEFAULT = 0.0;
	private DoubleValue _dSpacingDelta = new DoubleValue(D_DELTA_DEFAULT);
		
	/**
	 * The table has two fewer rows than the two-water tables, so every shared row index is two
	 * lower.
	 */
	private Object[][] _aAtoms = {
			{new Integer(9), new DoubleValue(8.26), new DoubleValue(0.3)},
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
	 * Only row 0 moves with the d-spacing, and its offset is 0.0, so the offsets array needs no
	 * arithmetic.
	 */
	private DoubleValue[] _aInterPos = { (DoubleValue)this._aAtoms[0][1] };
	private double[] _adInterRelativePos = { 0.0 };
	
	private static final double INTER_CAT_CONT_LOW = 0.1,
			INTER_CAT_CONT_HIGH = 0.8,
			INTER_CAT_CONT_DEFAULT = 0.3;	
	private DoubleValue[] _aCatCont = {(DoubleValue)_aAtoms[0][2]};
	
	/**
	 * OCT_FE_ID 5 and UPPER_OXY_ID 1 point to the same rows that indexes 7 and 3 reach in the
	 * 13-row tables.
	 */
	private static final int OCT_FE_ID = 5,
			OCT_AL_ID = 6,
			TOP_SILICON_ID = 2,
			BOTTOM_SILICON_ID = 9,
			UPPER_OXY_ID = 1;
	
	private static final String NAME = "di-smectite 0wat";
	
	public DiSmectiteZeroWatLayer(PatternParams params) {
		super(params);
		
		// Runs before createGenes, which takes the amount in row OCT_FE_ID as the iron gene's
		// start value.
		this.setOctIron(this._aAtoms, OCT_FE_ID, OCT_AL_ID);
		this.setSiliconPosition(this._aAtoms, TOP_SILICON_ID, 
				BOTTOM_SILICON_ID);
		this.setGenes(this.createGenes());
		this.computeCommonFactors(this._aAtoms, this._dSpacing, 
				this._dSpacingDelta);
	}
	
	public DiSmectiteZeroWatLayer(AbstractLayer absPattern) {
		super(absPattern);
		// The cast fails with ClassCastException unless the source is this exact class.
		DiSmectiteZeroWatLayer pattern = (DiSmectiteZeroWatLayer)absPattern;
		
		// Copies into existing cells so that _aInterPos and _aCatCont remain views of this table.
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
		
		// Pairing by index assumes the source produced the same four genes in the same order.
		AbstractLayerGene[] genes = this.createGenes();
		AbstractLayerGene[] patternGenes = pattern.getGenes();
		for (int i = 0; i < genes.length; i++) {
			genes[i].updateTo(patternGenes[i]);
		}
		this.setGenes(genes);
		
		this.computeCommonFactors(this._aAtoms, this._dSpacing, 
				this._dSpacingDelta);
	}
	
	private AbstractLayerGene[] createGenes() {
		// Four slots, with no water gene, so the cation and delta genes sit at indexes 2 and 3.
		AbstractLayerGene[] genes = new AbstractLayerGene[4];
		
		ContentRatioGene octIronGene = new ContentRatioGene(
				((DoubleValue)this._aAtoms[OCT_FE_ID][2]).getValue(), 1.0, 
				(DoubleValue)this._aAtoms[OCT_AL_ID][2],
				(DoubleValue)this._aAtoms[OCT_FE_ID][2] );
		octIronGene.setName("oct iron content");
		genes[0] = octIronGene;

		RelatedPositionGene interPosGene = new RelatedPositionGene(
				D_SPACING_LOW, D_SPACING_HIGH, D_SPACING_DEFAULT, 2.0, 
				this._aInterPos, this._adInterRelativePos, this._dSpacing,
				((DoubleValue)this._aAtoms[UPPER_OXY_ID][1]).getValue());
		interPosGene.setName("d-spacing");
		genes[1] = interPosGene;
		
		ContentGene catContGene = new ContentGene(INTER_CAT_CONT_LOW,
				INTER_CAT_CONT_HIGH, INTER_CAT_CONT_DEFAULT, 2.0, 
				this._aCatCont);
		catContGene.setName("interlayer cation content");
		genes[2] = catContGene;
		
		DoubleValue[] aDSpacingDelta = {this._dSpacingDelta};
		ContentGene deltaDSpacingGene = new ContentGene( D_DELTA_LOW,
				D_DELTA_HIGH, D_DELTA_DEFAULT, 2.0, aDSpacingDelta );
		// The delta gene starts inactive.
		deltaDSpacingGene.setActive(false);
		deltaDSpacingGene.setName("delta d-spacing");
		genes[3] = deltaDSpacingGene;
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
		// With the initial amount of 0.5 in row 5 the result is 9.0175.
		return 9.0 + 0.035 * ((DoubleValue)this._aAtoms[OCT_FE_ID][2]).getValue();
	}


}
