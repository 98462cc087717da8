/*
 * Models one layer as twelve atom rows held in mutable DoubleValue objects, with five genes that
 * write into selected cells through shared references. Two interlayer rows share one position and
 * are moved together by the d-spacing gene. Both constructors create the genes after the table is
 * set up and finish with computeCommonFactors. The copy constructor copies values into the
 * existing objects and pairs genes by index. getBCellParam derives its result from the quantity in
 * row 6.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGene;

public class DiSmectiteOneWatLayer extends AbstractSmectite implements
		Serializable {
	private static final long serialVersionUID = 732445168887207336L;
	/**
	 * Range and default for the "d-spacing" gene; the default seeds _dSpacing.
	 */
	private static final double D_SPACING_LOW = 12.0;
	private static final double D_SPACING_HIGH = 15.0;
	private static final double D_SPACING_DEFAULT = 12.5;

	private DoubleValue _dSpacing = new DoubleValue(D_SPACING_DEFAULT);
	
	
	private static final double D_DELTA_LOW = 0.0;
	private static final double D_DELTA_HIGH = 0.75;
	private static final double D_DELTA_DEFAULT = 0.0;
	
	private DoubleValue _dSpacingDelta = new DoubleValue(D_DELTA_DEFAULT);

	/**
	 * Rows are {Integer, position, quantity}. Rows 0 and 1 both start at 9.52, and their
	 * quantities feed the cation and water genes.
	 */
	private Object[][] _aAtoms = {{new Integer(9), new DoubleValue(9.52), new DoubleValue(0.3)},
							{new Integer(13), new DoubleValue(9.52), new DoubleValue(3.5)},
						    {new Integer(1), new DoubleValue(6.54), new DoubleValue(6.0)},
							{new Integer(4), new DoubleValue(5.97), new DoubleValue(4.0)},
							{new Integer(1), new DoubleValue(4.33), new DoubleValue(4.0)},
							{new Integer(12), new DoubleValue(4.33), new DoubleValue(2.0)},
							{new Integer(6), new DoubleValue(3.27), new DoubleValue(0.5)},
							{new Integer(5), new DoubleValue(3.27), new DoubleValue(3.5)},	
							{new Integer(12), new DoubleValue(2.21), new DoubleValue(2.0)},
							{new Integer(1), new DoubleValue(2.21), new DoubleValue(4.0)},
							{new Integer(4), new DoubleValue(0.57), new DoubleValue(4.0)},
							{new Integer(1), new DoubleValue(0.0), new DoubleValue(6.0)}
							};

	/**
	 * References to the position objects of rows 0 and 1, not copies.
	 */
	private DoubleValue[] _aInterPos = {(DoubleValue) _aAtoms[0][1],
							(DoubleValue) _aAtoms[1][1]
							};

	/**
	 * Both offsets are zero, so the two interlayer rows stay at the same position as the gene
	 * moves them.
	 */
	private double[] _adInterRelativePos = {0.0,0.0};
	private static final double INTER_WAT_CONT_LOW = 1.5;
	private static final double INTER_WAT_CONT_HIGH = 5.5;
	private static final double INTER_WAT_CONT_DEFAULT = 3.5;
	
	/**
	 * Quantity cell of row 1 (3.5), driven by the water gene.
	 */
	private DoubleValue[] _aWatCont = { (DoubleValue) _aAtoms[1][2] };
	
	private static final double INTER_CAT_CONT_LOW = 0.1;
	private static final double INTER_CAT_CONT_HIGH = 0.8;
	private static final double INTER_CAT_CONT_DEFAULT = 0.3;

	/**
	 * Quantity cell of row 0 (0.3), driven by the cation gene.
	 */
	private DoubleValue[] _aCatCont = { (DoubleValue) _aAtoms[0][2] };

	/**
	 * Row 6 is also hard-coded in getBCellParam, so the two must change together.
	 */
	private static final int OCT_FE_ID = 6;
	private static final int OCT_AL_ID = OCT_FE_ID + 1;

	private static final int TOP_SILICON_ID = 3;
	private static final int BOTTOM_SILICON_ID = 10;

	/**
	 * The position of row 2 (6.54) is passed to the d-spacing gene as a fixed value.
	 */
	private static final int UPPER_OXY_ID = 2;
	
	
	private static final String NAME = "di-smectite 1wat";

	/**
	 * Genes are built after the iron and silicon setup, and common factors are computed last.
	 */
	public DiSmectiteOneWatLayer(PatternParams params) {
		super(params);

		setOctIron(_aAtoms, OCT_FE_ID, OCT_AL_ID);
		setSiliconPosition(_aAtoms, TOP_SILICON_ID, BOTTOM_SILICON_ID);
		
		setGenes(createGenes());		
		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}

	/**
	 * The cast requires the same class. Copying values in place keeps _aInterPos, _aWatCont and
	 * _aCatCont pointing at the live cells.
	 */
	public DiSmectiteOneWatLayer(AbstractLayer absPattern) {
		super(absPattern);
		DiSmectiteOneWatLayer pattern = (DiSmectiteOneWatLayer) absPattern;
		for (int i = 0; i < this._aAtoms.length; i++) {
			this._aAtoms[i][0] = new Integer(((Integer) pattern._aAtoms[i][0])
					.intValue());

			DoubleValue atomQuant = (DoubleValue) pattern._aAtoms[i][2];
			((DoubleValue) _aAtoms[i][2]).setValue(atomQuant.getValue());
			((DoubleValue) _aAtoms[i][2]).setGene(atomQuant.isGene());

			DoubleValue atomPos = (DoubleValue) pattern._aAtoms[i][1];
			((DoubleValue) _aAtoms[i][1]).setValue(atomPos.getValue());
			((DoubleValue) _aAtoms[i][1]).setGene(atomPos.isGene());
		}
		
		_dSpacing.setValue(pattern._dSpacing.getValue());
		_dSpacing.setGene(pattern._dSpacing.isGene());
		
		_dSpacingDelta.setValue(pattern._dSpacingDelta.getValue());
		_dSpacingDelta.setGene(pattern._dSpacingDelta.isGene());

		// Index pairing relies on createGenes returning the same five genes in the same order.
		AbstractLayerGene[] genes = createGenes();
		AbstractLayerGene[] patternGenes = pattern.getGenes();

		for (int i = 0; i < genes.length; i++)
			genes[i].updateTo(patternGenes[i]);

		setGenes(genes);

		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}

	/**
	 * Unlike the glycerine layer, the decay constant 2.0 is written inline for each gene, and no
	 * connector limits are set.
	 */
	private AbstractLayerGene[] createGenes() {
	
		AbstractLayerGene[] genes = new AbstractLayerGene[5];
		
		// Ratio gene over the Al and Fe quantity cells, starting from the current Fe quantity (0.5
		// by default).
		ContentRatioGene octIronGene = new ContentRatioGene(
				((DoubleValue) _aAtoms[OCT_FE_ID][2]).getValue(),
				1.0, (DoubleValue) _aAtoms[OCT_AL_ID][2],
				(DoubleValue) _aAtoms[OCT_FE_ID][2]);
		
		octIronGene.setName("oct iron content");
		genes[0] = octIronGene;

		RelatedPositionGene interPosGene = new RelatedPositionGene(D_SPACING_LOW, D_SPACING_HIGH,
				D_SPACING_DEFAULT, 2.0, _aInterPos, _adInterRelativePos,
				_dSpacing, ((DoubleValue) _aAtoms[UPPER_OXY_ID][1]).getValue());
		
		interPosGene.setName("d-spacing");
		genes[1] = interPosGene;
		
		
		// Water range is 1.5-5.5 with default 3.5, applied to row 1 only.
		ContentGene watContGene = new ContentGene(INTER_WAT_CONT_LOW, INTER_WAT_CONT_HIGH, 
				INTER_WAT_CONT_DEFAULT,2.0, _aWatCont);
		watContGene.setName("water content");
		genes[2] = watContGene;
		
		
		ContentGene catContGene = new ContentGene(INTER_CAT_CONT_LOW, INTER_CAT_CONT_HIGH, 
				INTER_CAT_CONT_DEFAULT,2.0, _aCatCont);
		catContGene.setName("interlayer cation content");
		genes[3] = catContGene;
		
		DoubleValue[] aDSpacingDelta = new DoubleValue[1];
		aDSpacingDelta[0] = _dSpacingDelta;
		
		// Kept in the array to preserve index order but switched off, so the delta stays at 0.0
		// unless the copy sync changes it.
		ContentGene deltaDSpacingGene = new ContentGene(D_DELTA_LOW, D_DELTA_HIGH, 
				D_DELTA_DEFAULT,2.0, aDSpacingDelta);
		deltaDSpacingGene.setActive(false);
		deltaDSpacingGene.setName("delta d-spacing");
		genes[4] = deltaDSpacingGene;
		
		return genes;
	}

	@Override
	public void computeCommonFactors() {
		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected double getBCellParam() {
		return 9.0 + 0.035 * ((DoubleValue) _aAtoms[6][2]).getValue();
	}

}
