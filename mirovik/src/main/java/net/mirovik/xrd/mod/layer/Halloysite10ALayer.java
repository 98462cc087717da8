/*
 * Models one layer as a fixed atom table plus two adjustable spacing values, _dSpacing and
 * _dSpacingDelta. Each spacing value is handed to its own gene as the very DoubleValue object that
 * the layer later passes to computeCommonFactors, so the genes and the factor computation share
 * one set of objects. Both constructors build the genes over this instance's fields, register them
 * with setGenes, and compute the common factors as their last step.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;

public class Halloysite10ALayer extends AbstractLayer implements Serializable
{

	private static final long serialVersionUID = 6920631252633801974L;
	
	//These are the minimum and maximum d-spacings over which the pattern
	//can be shifted.
	private static final double D_SPACING_LOW = 10.0;
	private static final double D_SPACING_HIGH = 10.5;
   
	//Default d-spacing
	private static final double D_SPACING_DEFAULT = 10.35;
	
	//The current d-spacing.
	private DoubleValue _dSpacing=new DoubleValue(D_SPACING_DEFAULT);
	
	/**
	 * Bounds and start value for the spacing delta; the start value 0.0 equals the lower bound.
	 */
	private static final double D_DELTA_LOW = 0.0;
	private static final double D_DELTA_HIGH = 0.1;
	private static final double D_DELTA_DEFAULT = 0.0;
	
	private DoubleValue _dSpacingDelta=new DoubleValue(D_DELTA_DEFAULT);
	
	/**
	 * Each row holds an Integer and then two DoubleValues. The table matches the one in
	 * Halloysite7ALayer with one more row added at the end.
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
	{new Integer(12), new DoubleValue(4.361), new DoubleValue(2.000)},
	{new Integer(13), new DoubleValue(7.355), new DoubleValue(2.000)}};
	
	private static final double D_DELTA_DECAY_CONST = 2.0;
	
	private static final double D_SPACING_DECAY_CONST = 2.0;
	
	private static final String NAME = "Haloysite 10A";
	
	public Halloysite10ALayer(PatternParams params)
	{
		// Field initializers such as _dSpacing and _aAtoms run only after this call returns, so
		// the steps below are the earliest point where those fields exist.
		super(params);

		//Create and register genes.
		setGenes(createGenes());
		
		//Compute common factors
		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}

	/**
	 * absPattern must be a Halloysite10ALayer or the cast throws ClassCastException. The source's
	 * values and gene flags go into this instance's own DoubleValue objects, which its
	 * initializers created. Fresh genes are then bound to those objects, so the copy shares no
	 * spacing object with the source.
	 */
	public Halloysite10ALayer(AbstractLayer absPattern)
	{
		super(absPattern);
		
		Halloysite10ALayer pattern = (Halloysite10ALayer)absPattern;

		//Copy the shared variables from the source pattern.
		_dSpacingDelta.setValue(pattern._dSpacingDelta.getValue());
		_dSpacingDelta.setGene(pattern._dSpacingDelta.isGene());

		_dSpacing.setValue(pattern._dSpacing.getValue());
		_dSpacing.setGene(pattern._dSpacing.isGene());
		
		AbstractLayerGene[] genes = createGenes();
		AbstractLayerGene[] patternGenes = pattern.getGenes();
		// Matching genes by index works because both arrays come from createGenes, which puts the
		// d-spacing gene at 0 and the delta gene at 1.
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
		// The copy constructor depends on this count and order.
		AbstractLayerGene[] genes = new AbstractLayerGene[2];
		
		//Create the d-spacing gene.
		DoubleValue[] aDSpacing = {_dSpacing};
		
		// The array holds the field object itself, not its value, so this gene and
		// computeCommonFactors work on one shared DoubleValue.
		ContentGene dSpacingGene = new ContentGene(D_SPACING_LOW, 
			D_SPACING_HIGH, D_SPACING_DEFAULT, D_SPACING_DECAY_CONST, 
			aDSpacing);
		
		dSpacingGene.setName("d-spacing");
		genes[0] = dSpacingGene;
		
		//Create the delta d-spacing genes.
		DoubleValue[] aDSpacingDelta = {_dSpacingDelta};

		ContentGene deltaDSpacingGene = new ContentGene(D_DELTA_LOW, D_DELTA_HIGH,
			D_DELTA_DEFAULT, D_DELTA_DECAY_CONST, aDSpacingDelta);
		deltaDSpacingGene.setActive(true);
		deltaDSpacingGene.setName("delta d-spacing");
		genes[1] = deltaDSpacingGene;
		
		return genes;
	}
	
	/**
	 * Reruns the factor computation on the current atom table and spacing values, as each
	 * constructor does once at its end.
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
      return 8.940;
   	}
}
