/*
 * Models one layer as a table of atom rows whose positions and quantities sit in mutable
 * DoubleValue objects, and builds seven genes that adjust those values. Field initializers collect
 * references to chosen table cells into small arrays, so each gene made in createGenes writes
 * straight into the shared atom table. Both constructors build the genes only once the table
 * exists and end with computeCommonFactors. The copy constructor copies values into the existing
 * DoubleValue objects and then syncs each new gene with the source gene at the same index.
 * getBCellParam derives its result from the quantity in row 9.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGene;
import net.mirovik.xrd.mod.gene.RelativeContentGeneBasedOnActualContentChloriteOctahedral;

public class DiSmectiteOneGlycerineLayer extends AbstractSmectite implements
		Serializable {
	private static final long serialVersionUID = -5833087213765726142L;
	/**
	 * Range and default handed to the "d-spacing" gene; the default also seeds _dSpacing.
	 */
	private static final double D_SPACING_LOW = 13.8;
	private static final double D_SPACING_HIGH = 15.3;
	private static final double D_SPACING_DEFAULT = 14.5;

	private DoubleValue _dSpacing = new DoubleValue(D_SPACING_DEFAULT);
	
	/**
	 * Range for the "delta d-spacing" gene; the default of 0.0 seeds _dSpacingDelta.
	 */
	private static final double D_DELTA_LOW = 0.0;
	private static final double D_DELTA_HIGH = 0.75;
	private static final double D_DELTA_DEFAULT = 0.0;
	
	private DoubleValue _dSpacingDelta = new DoubleValue(D_DELTA_DEFAULT);

	/**
	 * Each row is {Integer, position, quantity}, the column roles named by the copy constructor.
	 * The arrays below and the hard-coded indices in createGenes and getBCellParam depend on this
	 * row order.
	 */
	private Object[][] _aAtoms = {
		{new Integer(20), new DoubleValue(9.34), new DoubleValue(0.5)},
	    {new Integer(19), new DoubleValue(9.84), new DoubleValue(1.5)},
		{new Integer(22), new DoubleValue(10.52), new DoubleValue(0.4)},
		{new Integer(19), new DoubleValue(11.24), new DoubleValue(1.5)},
		{new Integer(20), new DoubleValue(11.74), new DoubleValue(0.5)},
		{new Integer(1), new DoubleValue(6.54), new DoubleValue(6.0)},
		
		{new Integer(4), new DoubleValue(5.97), new DoubleValue(4.0)},
		{new Integer(1), new DoubleValue(4.33), new DoubleValue(4.0)},
		{new Integer(12), new DoubleValue(4.33), new DoubleValue(2.0)},
		{new Integer(6), new DoubleValue(3.27), new DoubleValue(0.5)},
		{new Integer(5), new DoubleValue(3.27), new DoubleValue(5.5)},	
		{new Integer(12), new DoubleValue(2.21), new DoubleValue(2.0)},
		{new Integer(1), new DoubleValue(2.21), new DoubleValue(4.0)},
		{new Integer(4), new DoubleValue(0.57), new DoubleValue(4.0)},
		{new Integer(1), new DoubleValue(0.0), new DoubleValue(6.0)}};

	/**
	 * Derived as the next row, so the two octahedral rows must stay adjacent in _aAtoms.
	 */
	private static final int OCT_FE_ID = 9;
	private static final int OCT_AL_ID = OCT_FE_ID + 1;

	/**
	 * Rows passed to setSiliconPosition by both constructors.
	 */
	private static final int TOP_SILICON_ID = 6;
	private static final int BOTTOM_SILICON_ID = 13;

	/**
	 * The position of this row (6.54) is given to the d-spacing gene as a fixed value.
	 */
	private static final int UPPER_OXY_ID = 5;
		
	/**
	 * Holds the very position objects of rows 0-4, not copies, so a gene moving these moves the
	 * table entries.
	 */
	private DoubleValue[] _aInterPos = { (DoubleValue) _aAtoms[0][1],
			(DoubleValue) _aAtoms[1][1],
			(DoubleValue) _aAtoms[2][1],
			(DoubleValue) _aAtoms[3][1],
			(DoubleValue) _aAtoms[4][1] };

	/**
	 * Offsets of each interlayer row from row 2, taken once from the initial positions: 9.34-10.52
	 * = -1.18, then -0.68, 0.0, 0.72 and 1.22. They line up index by index with _aInterPos.
	 */
	private double[] _adInterRelativePos = {
			((DoubleValue) _aAtoms[0][1]).getValue()
					- ((DoubleValue) _aAtoms[2][1]).getValue(),
			((DoubleValue) _aAtoms[1][1]).getValue()
					- ((DoubleValue) _aAtoms[2][1]).getValue(),
			0.0,
			((DoubleValue) _aAtoms[3][1]).getValue()
					- ((DoubleValue) _aAtoms[2][1]).getValue(),
			((DoubleValue) _aAtoms[4][1]).getValue()
					- ((DoubleValue) _aAtoms[2][1]).getValue()};

	/**
	 * Live quantity cells of rows 9 and 10, which the vacancy gene edits.
	 */
	private DoubleValue[] _aOctahedralQuant = { (DoubleValue) _aAtoms[9][2],
			(DoubleValue) _aAtoms[10][2]};

	/**
	 * Snapshot of the same quantities (0.5 and 5.5) taken during field initialization, before the
	 * constructor body runs.
	 */
	private double[] _adOctahedralOrigValues = {
			((DoubleValue) _aAtoms[9][2]).getValue(),
			((DoubleValue) _aAtoms[10][2]).getValue() };
	
	/**
	 * Shared by the vacancy, position and content genes; the iron ratio gene does not take it.
	 */
	private static final double INTER_CONT_FACTOR_DECAY_CONST = 2.0;
	
	private static final double INTER_GLY_CONT_LOW = 0.0;
	private static final double INTER_GLY_CONT_HIGH = 1.5;
	private static final double INTER_GLY_CONT_DEFAULT = 0.75;
	
	/**
	 * Quantity cells of rows 1 and 3, driven together by the glycerine gene.
	 */
	private DoubleValue[] _aGlyCont = { (DoubleValue) _aAtoms[1][2],	
			(DoubleValue) _aAtoms[3][2]};

	private static final double INTER_WAT_CONT_LOW = 0.0;
	private static final double INTER_WAT_CONT_HIGH = 3.0;
	private static final double INTER_WAT_CONT_DEFAULT = 1.0;

	/**
	 * Quantity cells of rows 0 and 4, driven together by the water gene.
	 */
	private DoubleValue[] _aWatCont = { (DoubleValue) _aAtoms[0][2],
					(DoubleValue) _aAtoms[4][2]};
	
	
	private static final double INTER_CAT_CONT_LOW = 0.0;
	private static final double INTER_CAT_CONT_HIGH = 0.8;
	private static final double INTER_CAT_CONT_DEFAULT = 0.4;

	/**
	 * Quantity cell of row 2, used by the cation gene.
	 */
	private DoubleValue[] _aCatCont = { (DoubleValue) _aAtoms[2][2] };

	
	private static final String NAME = "di-smectite 1glycerine";

	/**
	 * The genes are built after the iron and silicon setup, and common factors are computed last,
	 * once the table and genes are in place.
	 */
	public DiSmectiteOneGlycerineLayer(PatternParams params) {
		super(params);

		setOctIron(_aAtoms, OCT_FE_ID, OCT_AL_ID);
		setSiliconPosition(_aAtoms, TOP_SILICON_ID, BOTTOM_SILICON_ID);				
		setGenes(createGenes());		
		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}

	/**
	 * The cast requires absPattern to be this class. Values are written into the existing
	 * DoubleValue objects rather than replacing them, because the reference arrays and genes point
	 * at those objects.
	 */
	public DiSmectiteOneGlycerineLayer(AbstractLayer absPattern) {
		super(absPattern);
		DiSmectiteOneGlycerineLayer pattern = (DiSmectiteOneGlycerineLayer) absPattern;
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
		
		// Copied the same way as the table, since the d-spacing genes hold these exact objects.
		_dSpacing.setValue(pattern._dSpacing.getValue());
		_dSpacing.setGene(pattern._dSpacing.isGene());
		
		_dSpacingDelta.setValue(pattern._dSpacingDelta.getValue());
		_dSpacingDelta.setGene(pattern._dSpacingDelta.isGene());

		// Genes are paired by index, which relies on createGenes producing the same order for
		// source and copy.
		AbstractLayerGene[] genes = createGenes();
		AbstractLayerGene[] patternGenes = pattern.getGenes();

		for (int i = 0; i < genes.length; i++)
			genes[i].updateTo(patternGenes[i]);

		setGenes(genes);

		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}

	/**
	 * The order of the seven genes is fixed, because the copy constructor matches genes by index.
	 */
	private AbstractLayerGene[] createGenes() {
		
		AbstractLayerGene[] genes = new AbstractLayerGene[7];
		
		// Ratio gene over the row 10 and row 9 quantity cells, starting from the current row 9
		// quantity.
		ContentRatioGene octIronGene = new ContentRatioGene(
				((DoubleValue) _aAtoms[9][2]).getValue(),
				1.0, (DoubleValue) _aAtoms[10][2],
				(DoubleValue) _aAtoms[9][2]);
		
		octIronGene.setName("oct iron content");
		octIronGene.getConnector().getGene().set_dHighLimit(1.0);
		genes[0] = octIronGene;
			
		RelativeContentGeneBasedOnActualContentChloriteOctahedral octahedralVacancyGene = 
				new RelativeContentGeneBasedOnActualContentChloriteOctahedral(
						0.5, 1.0, 0.667, INTER_CONT_FACTOR_DECAY_CONST,
						_aOctahedralQuant, 
						_adOctahedralOrigValues);
		
		octahedralVacancyGene.setName("vacancy in octahedral");
		
		genes[1] = octahedralVacancyGene;

		// The gene's own range is 13.8-15.3, while its connector's limits are set to 14.0-16.0.
		RelatedPositionGene interPosGene = new RelatedPositionGene(D_SPACING_LOW, D_SPACING_HIGH,
				D_SPACING_DEFAULT, INTER_CONT_FACTOR_DECAY_CONST, _aInterPos, _adInterRelativePos,
				_dSpacing, ((DoubleValue) _aAtoms[UPPER_OXY_ID][1]).getValue());
		interPosGene.setName("d-spacing");
		interPosGene.getConnector().getGene().set_dLowLimit(14.0);
		interPosGene.getConnector().getGene().set_dHighLimit(16.0);
		genes[2] = interPosGene;
		
		// Glycerine range is 0-1.5 with default 0.75, applied to both glycerine rows; the
		// connector's low limit is set to 0.0.
		ContentGene glyContGene = new ContentGene(INTER_GLY_CONT_LOW, INTER_GLY_CONT_HIGH, 
				INTER_GLY_CONT_DEFAULT,INTER_CONT_FACTOR_DECAY_CONST, _aGlyCont);
		glyContGene.setName("glycerine content");
		glyContGene.getConnector().getGene().set_dLowLimit(0.0);
		genes[3] = glyContGene;
		
		
		// Water range is 0-3.0, but the connector's limits are narrowed to 0.4-1.2.
		ContentGene watContGene = new ContentGene(INTER_WAT_CONT_LOW, INTER_WAT_CONT_HIGH, 
				INTER_WAT_CONT_DEFAULT,INTER_CONT_FACTOR_DECAY_CONST, _aWatCont);
		watContGene.setName("water content");
		watContGene.getConnector().getGene().set_dLowLimit(0.4);
		watContGene.getConnector().getGene().set_dHighLimit(1.2);
		genes[4] = watContGene;
		
		// Built so that the gene array keeps its index layout, but switched off.
		ContentGene catContGene = new ContentGene(INTER_CAT_CONT_LOW, INTER_CAT_CONT_HIGH, 
				INTER_CAT_CONT_DEFAULT,INTER_CONT_FACTOR_DECAY_CONST, _aCatCont);
		catContGene.setName("interlayer cation content");
		catContGene.setActive(false);
		genes[5] = catContGene;
		
		// The single delta value is wrapped in an array because ContentGene takes an array of
		// cells.
		DoubleValue[] aDSpacingDelta = new DoubleValue[1];
		aDSpacingDelta[0] = _dSpacingDelta;
		
		ContentGene deltaDSpacingGene = new ContentGene(D_DELTA_LOW, D_DELTA_HIGH, 
				D_DELTA_DEFAULT,INTER_CONT_FACTOR_DECAY_CONST, aDSpacingDelta);
		deltaDSpacingGene.setActive(true);
		deltaDSpacingGene.setName("delta d-spacing");
		genes[6] = deltaDSpacingGene;
		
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
		return 9.0 + 0.035 * ((DoubleValue) _aAtoms[9][2]).getValue();
	}
}
