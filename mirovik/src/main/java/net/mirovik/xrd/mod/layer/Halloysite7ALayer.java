/*
 * Models one layer as a thirteen-row atom table plus two adjustable spacing values, _dSpacing and
 * _dSpacingDelta. createGenes hands each spacing value, as the same DoubleValue object the layer
 * keeps, to a ContentGene with its own bounds and start value. Each constructor registers those
 * genes before computing the common factors from the table and both spacing values. The
 * no-argument computeCommonFactors repeats that final computation on demand.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;

public class Halloysite7ALayer extends AbstractLayer implements Serializable
{

	private static final long serialVersionUID = 6920631252633801974L;
	
	//These are the minimum and maximum d-spacings over which the pattern
	//can be shifted.
	private static final double D_SPACING_LOW = 7.1;
	private static final double D_SPACING_HIGH = 7.3;
   
	//Default d-spacing
	private static final double D_SPACING_DEFAULT = 7.156;
	
	//The current d-spacing.
	private DoubleValue _dSpacing=new DoubleValue(D_SPACING_DEFAULT);
	
	/**
	 * The spacing delta starts at its lower bound of 0.0 and is limited above by 0.1.
	 */
	private static final double D_DELTA_LOW = 0.0;
	private static final double D_DELTA_HIGH = 0.1;
	private static final double D_DELTA_DEFAULT = 0.0;
	
	private DoubleValue _dSpacingDelta=new DoubleValue(D_DELTA_DEFAULT);
	
	/**
	 * Each row is an Integer followed by two DoubleValues. These rows match the first thirteen
	 * rows of the Halloysite10ALayer table.
	 */
	private Object[][] _aAtoms = 
	{{new Integer(5),new DoubleValue(3.378),new DoubleValue(2.0)},
	{new Integer(5),new DoubleValue(3.363),new DoubleValue(2.0)},
	{new Integer(4),new DoubleValue(0.650),new DoubleValue(2.0)},
	{new Integer(4),new DoubleValue(0.653),new DoubleValue(2.0)},
	{new Integer(1),new DoubleValue(2.268),new DoubleValue(2.0)},
	{new Integer(1),new DoubleValue(2.272),new DoubleValue(2.0)},
	{new Integer(1), new DoubleValue(0.000), new DoubleValue(2.000)},
	{new Integer(1), new DoubleValue(0.177), new DoubleValue(2.000)},
	{new Integer(1), new DoubleValue(0.023), new DoubleValue(2.000)},
	{new Integer(12), new DoubleValue(2.304), new DoubleValue(2.000)},
	{new Integer(12), new DoubleValue(4.330), new DoubleValue(2.000)},
	{new Integer(12), new DoubleValue(4.351), new DoubleValue(2.000)},
	{new Integer(12), new DoubleValue(4.361), new DoubleValue(2.000)}};
	
	private static final double D_DELTA_DECAY_CONST = 2.0;
	
	private static final double D_SPACING_DECAY_CONST = 2.0;
	
	private static final String NAME = "kaolinite";
	
	public Halloysite7ALayer(PatternParams params)
	{
		// The instance's fields are initialized only after the superclass constructor returns,
		// which is why gene setup follows this call.
		super(params);

		//Create and register genes.
		setGenes(createGenes());
		
		//Compute common factors
		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}

	public Halloysite7ALayer(AbstractLayer absPattern)
	{
		super(absPattern);
		
		// Throws ClassCastException unless the source is a Halloysite7ALayer.
		Halloysite7ALayer pattern = (Halloysite7ALayer)absPattern;

		//Copy the shared variables from the source pattern.
		_dSpacingDelta.setValue(pattern._dSpacingDelta.getValue());
		_dSpacingDelta.setGene(pattern._dSpacingDelta.isGene());

		_dSpacing.setValue(pattern._dSpacing.getValue());
		_dSpacing.setGene(pattern._dSpacing.isGene());
		
		AbstractLayerGene[] genes = createGenes();
		AbstractLayerGene[] patternGenes = pattern.getGenes();
		// Gene i of the copy takes its state from gene i of the source. Both arrays are built by
		// createGenes, so the d-spacing gene and the delta gene line up.
		for(int i = 0;i < genes.length;i++)
			genes[i].updateTo(patternGenes[i]);
		
		setGenes(genes);

		//Compute common factors
		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}
	
	/**
	 * Creates an array of the layer genes.
	 */
	private AbstractLayerGene[] createGenes()
	{
		// The first gene covers the d-spacing and the second covers the delta, in a fixed order.
		AbstractLayerGene[] genes = new AbstractLayerGene[2];
		
		//Create the d-spacing gene.
		DoubleValue[] aDSpacing = {_dSpacing};
		
		ContentGene dSpacingGene = new ContentGene(D_SPACING_LOW, 
			D_SPACING_HIGH, D_SPACING_DEFAULT, D_SPACING_DECAY_CONST, 
			aDSpacing);
		
		dSpacingGene.setName("d-spacing");
		genes[0] = dSpacingGene;
		
		//Create the delta d-spacing genes.
		DoubleValue[] aDSpacingDelta = {_dSpacingDelta};

		// Only this gene has setActive called on it here.
		ContentGene deltaDSpacingGene = new ContentGene(D_DELTA_LOW, D_DELTA_HIGH,
			D_DELTA_DEFAULT, D_DELTA_DECAY_CONST, aDSpacingDelta);
		deltaDSpacingGene.setActive(true);
		deltaDSpacingGene.setName("delta d-spacing");
		genes[1] = deltaDSpacingGene;
		
		return genes;
	}
	
	/**
	 * Recomputes from the current values; the constructors call the three-argument form directly
	 * once their genes are set.
	 */
	public void computeCommonFactors()
	{
		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}

	public String getName()
	{
		return NAME;
	}
	
	protected double getBCellParam()
   	{
      //b-cell parameter
      return 8.940;
   	}
}
