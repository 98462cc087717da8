package net.mirovik.xrd.mod.layer;

import java.io.Serializable;
import java.text.DecimalFormat;

import net.mirovik.xrd.AtomicScatteringFactor;
import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;

import org.jdom.Element;

/**
 * Only the d-spacing is fitted; the atom table and the delta keep their declared values.
 */
public class TalcLayer extends AbstractLayer implements Serializable{

	private static final long serialVersionUID = 7970289079145690598L;

	private static final double D_SPACING_LOW = 9.33;			// lowest d-spacing for this structure type
	private static final double D_SPACING_HIGH = 9.4;			// highest d-spacing for this structure type
	private static final double D_SPACING_DEFAULT = 9.33;		// default d-spacing for this structure type

	private DoubleValue _dSpacing = new DoubleValue(D_SPACING_DEFAULT);
	/**
	 * No gene acts on it, and the copy constructor does not copy it.
	 */
	private DoubleValue _dSpacingDelta = new DoubleValue(0.0);

	/**
	 * Rows are {type id, position, quantity}, with positions ascending from 0 to 6.520. The copy
	 * constructor does not copy this table, so a copy starts from these declared rows.
	 */
	private Object[][] _aAtoms = {			// array of atoms with their positions and quantities
			{new Integer(1), new DoubleValue(0), new DoubleValue(2)},
			{new Integer(1), new DoubleValue(0.010), new DoubleValue(2)},
			{new Integer(1), new DoubleValue(0.012), new DoubleValue(2)},
			{new Integer(4), new DoubleValue(0.544), new DoubleValue(2)},
			{new Integer(4), new DoubleValue(0.546), new DoubleValue(2)},
			{new Integer(1), new DoubleValue(2.163), new DoubleValue(4)},
			{new Integer(12), new DoubleValue(2.210), new DoubleValue(2)},
			{new Integer(10), new DoubleValue(3.260), new DoubleValue(6)},
			{new Integer(12), new DoubleValue(4.310), new DoubleValue(2)},
			{new Integer(1), new DoubleValue(4.357), new DoubleValue(4)},
			{new Integer(4), new DoubleValue(5.974), new DoubleValue(2)},
			{new Integer(4), new DoubleValue(5.976), new DoubleValue(2)},
			{new Integer(1), new DoubleValue(6.508), new DoubleValue(2)},
			{new Integer(1), new DoubleValue(6.510), new DoubleValue(2)},
			{new Integer(1), new DoubleValue(6.520), new DoubleValue(2)},
	};

	private static final double D_SPACING_DECAY_CONST = 2.0;	// scale for d-spacing decay

	private static final String NAME = "talc";

	/**
	 * Constructs talc layer with random atomic parameters
	 * @param params estimation parameters
	 */
	public TalcLayer(PatternParams params){
		super(params);
		setGenes(createGenes());
		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
		// serializeXML uses the formatter, so every constructor must call this.
		setFormatter();
	}

	/**
	 * Creates talc layer as a deep copy of the given layer
	 * @param absPattern other talc layer
	 */
	public TalcLayer(AbstractLayer absPattern){
		super(absPattern);

		TalcLayer pattern = (TalcLayer)absPattern;

		// preparing d-spacing parameters
		_dSpacing.setValue(pattern._dSpacing.getValue());			// setting d-spacing
		_dSpacing.setGene(pattern._dSpacing.isGene());

		// preparations of genes
		AbstractLayerGene[] genes = createGenes();
		AbstractLayerGene[] patternGenes = pattern.getGenes();
		for( int i = 0; i < genes.length; i++ ){
			genes[i].updateTo(patternGenes[i]);
		}
		setGenes(genes);

		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
		setFormatter();
	}

	/**
	 * Null until setFormatter runs. It writes exactly three decimals, so 0.01 becomes "0.010". The
	 * decimal separator and grouping follow the default locale.
	 */
	DecimalFormat formatter;						// used to output atom positions
	private void setFormatter(){
		formatter = new DecimalFormat();
		formatter.setMaximumFractionDigits(3);
		formatter.setMinimumFractionDigits(3);
	}

	@Override
	/**
	 * Serializes talc layer to xml
	 */
	public Element serializeXML(){
		Element layer = new Element("layer");
		layer.setAttribute("name", getName());
		layer.setAttribute("d_spacing", String.valueOf(_dSpacing.getValue()));
		layer.setAttribute("d_spacing_delta", String.valueOf(_dSpacingDelta.getValue()));
		// One atom element is written per row of _atoms. Content is written with String.valueOf at
		// full precision, unlike position.
		for( int i = 0; i < _atoms.length; i++ ){
			Element atom = new Element("atom");
			atom.setAttribute("type", AtomicScatteringFactor.getName( ((Integer)_atoms[i][0]).intValue()));
			atom.setAttribute("position", formatter.format(((DoubleValue)_atoms[i][1]).getValue()));
			atom.setAttribute("content", String.valueOf(((DoubleValue)_atoms[i][2]).getValue()));
			layer.addContent( atom );
		}
		return layer;
	}

	/**
	 * Creates only one gene - for the d-spacing estimation
	 */
	private AbstractLayerGene[] createGenes() {
		AbstractLayerGene[] genes = new AbstractLayerGene[1];
		// creating genes
		DoubleValue[] aDSpacing = {_dSpacing};
		// Acts on _dSpacing directly, with range 9.33 to 9.4 and default 9.33.
		ContentGene dSpacingGene = new ContentGene(D_SPACING_LOW, D_SPACING_HIGH, D_SPACING_DEFAULT,
				D_SPACING_DECAY_CONST, aDSpacing);
		dSpacingGene.setName("d-spacing");
		genes[0] = dSpacingGene;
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

	/**
	 * Retrieves b-value for the talc unit cell
	 */
	@Override
	protected double getBCellParam(){
		// Fixed, whatever the atom quantities.
		return 9.179;
	}

}
