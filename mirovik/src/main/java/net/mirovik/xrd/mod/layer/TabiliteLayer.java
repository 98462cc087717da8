package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGene;

/**
 * Layer reported as "tobilite". It fits four genes: octahedral iron ratio, d-spacing through the
 * interlayer position, interlayer cation content, and a d-spacing delta that starts inactive.
 */
public class TabiliteLayer extends AbstractLayer implements Serializable{

	private static final long serialVersionUID = -5744213034428243802L;

	private static final double D_SPACING_LOW = 10.3;							// lowest d-spacing for this structure type
	private static final double D_SPACING_HIGH = 10.37;							// highest d-spacing for this structure type
	private static final double D_SPACING_DEFAULT = 10.33;						// default d-spacing for this structure type

	private DoubleValue _dSpacing = new DoubleValue(D_SPACING_DEFAULT);

	private static final double D_DELTA_LOW = 0.0;
	private static final double D_DELTA_HIGH = 0.3;
	private static final double D_DELTA_DEFAULT = 0.0;

	private DoubleValue _dSpacingDelta = new DoubleValue(D_DELTA_DEFAULT);

	private static final double INTER_CONT_LOW = 1.5;							// lowest interlayer cation content
	private static final double INTER_CONT_HIGH = 2.0;							// highest interlayer cation content

	/**
	 * Each row is {type id, position, quantity}. The row order is fixed, because the *_ID
	 * constants index rows and the copy constructor pairs rows by index.
	 */
	private Object[][] _aAtoms = {			// array of atoms with their positions and quantities
			{new Integer(16), new DoubleValue(8.465), new DoubleValue(1.5)},
			{new Integer(1), new DoubleValue(6.6), new DoubleValue(6)},
			{new Integer(4), new DoubleValue(6.02), new DoubleValue(4)},
			{new Integer(1), new DoubleValue(4.365), new DoubleValue(4)},
			{new Integer(12), new DoubleValue(4.365), new DoubleValue(2)},
			{new Integer(6), new DoubleValue(3.3), new DoubleValue(0.5)},
			{new Integer(5), new DoubleValue(3.3), new DoubleValue(3.5)},
			{new Integer(12), new DoubleValue(2.235), new DoubleValue(2)},
			{new Integer(1), new DoubleValue(2.235), new DoubleValue(4)},
			{new Integer(4), new DoubleValue(0.58), new DoubleValue(4)},
			{new Integer(1), new DoubleValue(0), new DoubleValue(6)}
	};

	/**
	 * Holds the same DoubleValue as row 0's position, so the d-spacing gene moves that atom in
	 * place. It must stay below _aAtoms, since field initializers run in textual order.
	 */
	private DoubleValue[] _aInterPos = {(DoubleValue)_aAtoms[0][1]};		// group of interlayer atoms
	/**
	 * The single interlayer atom is its own reference, hence offset 0.0.
	 */
	private double[] _adInterRelativePos = {0.0};							// relative positions of interlayer atoms to the first of them

	/**
	 * Shares row 0's quantity object, so the content gene edits the atom table directly.
	 */
	private DoubleValue[] _aInterCont = {(DoubleValue)_aAtoms[0][2]};		// group of atoms for interlayer content acting

	private static final int OCT_FE_ID = 5;
	private static final int OCT_AL_ID = 6;

	private static final int INT_NH_ID = 0;

	private static final int UPPER_OXY_ID = 1;

	private static final double OCT_FE_DECAY_CONST = 1.0;		// scale for octahedral iron decay
	private static final double D_SPACING_DECAY_CONST = 2.0;	// scale for d-spacing decay
	private static final double INTER_CONT_DECAY_CONST = 2.0;	// scale for interlayer content decay
	private static final double D_DELTA_DECAY_CONST = 2.0;		// scale for decay of d-spacing deviation

	private static final String NAME = "tobilite";

	/**
	 * Constructs tobilite layer with random atomic parameters
	 * @param params estimation parameters
	 */
	public TabiliteLayer(PatternParams params){
		super(params);
		setGenes(createGenes());
		// Runs last so the factors see the final atom table and d-spacing values.
		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}

	/**
	 * Creates tobilite layer as a deep copy of the given layer
	 * @param absPattern other tobilite layer
	 */
	public TabiliteLayer(AbstractLayer absPattern){
		super(absPattern);

		// Throws ClassCastException if given any other layer type.
		TabiliteLayer pattern = (TabiliteLayer)absPattern;

		// preparation of the atoms array

		for (int i = 0; i < _aAtoms.length; i++) {

			// Values are copied into this layer's own DoubleValue objects rather than taking over
			// the source's. This keeps _aInterPos and _aInterCont pointing into this table.
			_aAtoms[i][0] = new Integer(((Integer)pattern._aAtoms[i][0]).intValue());

			DoubleValue atomQuant = (DoubleValue) pattern._aAtoms[i][2];
			((DoubleValue)_aAtoms[i][2]).setValue(atomQuant.getValue());
			((DoubleValue)_aAtoms[i][2]).setGene(atomQuant.isGene());

			DoubleValue atomPos = (DoubleValue) pattern._aAtoms[i][1];
			((DoubleValue)_aAtoms[i][1]).setValue(atomPos.getValue());
			((DoubleValue)_aAtoms[i][1]).setGene(atomPos.isGene());
		}

		// preparing d-spacing parameters
		_dSpacing.setValue(pattern._dSpacing.getValue());
		_dSpacing.setGene(pattern._dSpacing.isGene());
		_dSpacingDelta.setValue(pattern._dSpacingDelta.getValue());
		_dSpacingDelta.setGene(pattern._dSpacingDelta.isGene());

		// preparations of genes
		AbstractLayerGene[] genes = createGenes();
		// Genes are paired by index, so createGenes must produce the same order for both layers.
		AbstractLayerGene[] patternGenes = pattern.getGenes();
		for (int i = 0; i < genes.length; i++) {
			genes[i].updateTo(patternGenes[i]);
		}
		setGenes(genes);

		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}

	/**
	 * Creates genes for tobilite layer
	 */
	private AbstractLayerGene[] createGenes() {

		// creating genes
		AbstractLayerGene[] genes = new AbstractLayerGene[4];			// : Fe: : d-spac: : inter cat: : d-spac delta:
		// Starts from the current quantity in row OCT_FE_ID and acts on the quantities of rows
		// OCT_AL_ID and OCT_FE_ID.
		ContentRatioGene octIronGene = new ContentRatioGene(((DoubleValue)_aAtoms[OCT_FE_ID][2]).getValue(), OCT_FE_DECAY_CONST,
				(DoubleValue)_aAtoms[OCT_AL_ID][2], (DoubleValue)_aAtoms[OCT_FE_ID][2]);
		octIronGene.setName("oct iron content");
		genes[0] = octIronGene;
		// Bounds are 10.3 to 10.37, default 10.33. The position of row UPPER_OXY_ID (6.6 as
		// declared) is read once here and passed as a plain value.
		RelatedPositionGene interPosGene = new RelatedPositionGene(D_SPACING_LOW, D_SPACING_HIGH, D_SPACING_DEFAULT,
				D_SPACING_DECAY_CONST, _aInterPos, _adInterRelativePos, _dSpacing, ((DoubleValue)_aAtoms[UPPER_OXY_ID][1]).getValue());
		interPosGene.setName("d-spacing");
		genes[1] = interPosGene;
		// Range is 1.5 to 2.0, starting from row 0's quantity (1.5 as declared).
		ContentGene interContGene = new ContentGene(INTER_CONT_LOW, INTER_CONT_HIGH, ((DoubleValue)_aAtoms[INT_NH_ID][2]).getValue(),
				INTER_CONT_DECAY_CONST, _aInterCont);
		interContGene.setName("interlayer cation content");
		genes[2] = interContGene;
		DoubleValue[] aDSpacingDelta = {_dSpacingDelta};
		ContentGene deltaDSpacingGene = new ContentGene(D_DELTA_LOW, D_DELTA_HIGH, D_DELTA_DEFAULT, D_DELTA_DECAY_CONST, aDSpacingDelta);
		// Off by default, so the delta stays at 0.0 unless the gene is enabled.
		deltaDSpacingGene.setActive(false);
		deltaDSpacingGene.setName("delta d-spacing");
		genes[3] = deltaDSpacingGene;
		return genes;
	}

	@Override
	public void computeCommonFactors(){
		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected double getBCellParam(){
		// b grows with the quantity in row OCT_FE_ID. With the declared 0.5, b = 9 + 0.042 * 0.5 =
		// 9.021.
		return 9+0.042*((DoubleValue)_aAtoms[OCT_FE_ID][2]).getValue();
	}
}
