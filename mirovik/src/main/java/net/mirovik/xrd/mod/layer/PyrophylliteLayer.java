package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;

public class PyrophylliteLayer extends AbstractLayer implements Serializable {
	
	/**
	 * Stored pyrophyllite layers deserialize only while this value stays the same.
	 */
	private static final long serialVersionUID = 4792574142965705012L;
	
	// The following set of variables define parameters to be used for
	// XRD pattern computation. The atomic array defines the unit cell.
	
	// d-spacing parameters
	private static final double D_SPACING_LOW = 9.197; // lower d value
	private static final double D_SPACING_HIGH = 9.25; // upper d value
	/**
	 * The default equals the lower bound of the narrow 9.197–9.25 range.
	 */
	private static final double D_SPACING_DEFAULT = 9.197; // default d value
	private DoubleValue _dSpacing = new DoubleValue(D_SPACING_DEFAULT); // d-spacing
		
	// Delta d-spacing parameters
	private DoubleValue _dSpacingDelta = new DoubleValue(0.0); // delta d-spacing
	
	// atomic array format:
	// { atom type, xPos, quantity }
	// 
	// - atom types are listed in this array as Integer;
	// - all xPos values are listed as DoubleValue objects;
	// - all quantities are listed as DoubleValue objects;
	
	private Object[][] _aAtoms = {
		{ new Integer(5), new DoubleValue(-0.00073576), new DoubleValue(1) },
		{ new Integer(4), new DoubleValue(2.6824889899999995), new DoubleValue(1) },
		{ new Integer(4), new DoubleValue(2.6882830999999996), new DoubleValue(1) },
		{ new Integer(1), new DoubleValue(1.0622535), new DoubleValue(1) },
		{ new Integer(1), new DoubleValue(1.0650126), new DoubleValue(1) },
		{ new Integer(12), new DoubleValue(0.9941956999999999), new DoubleValue(1) },
		{ new Integer(1), new DoubleValue(3.3008032999999997), new DoubleValue(1) },
		{ new Integer(1), new DoubleValue(3.2962047999999995), new DoubleValue(1) },
		{ new Integer(1), new DoubleValue(3.0580024999999997), new DoubleValue(1) },
	};
	
	
	// Gene-related constants
	private static final double D_SPACING_DECAY_CONST = 2;
	
	// a String to serve as layer's name
	private static final String NAME = "pyrophyllite";
	
	/**
	 * Constructs the default Pyrophyllite pattern.
	 * All quantities are set to default values.
	 * 
	 * @param params - pattern parameters
	 */
	public PyrophylliteLayer(PatternParams params) {
		
		super(params); // initialize pattern parameters
		
		setGenes(createGenes());
		
		// Initializes common factors
		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}
	
	/**
	 * Creates an exact copy of parameter pattern.
	 * 
	 * @param absPattern to be copied as AbstractLayer
	 */
	public PyrophylliteLayer(AbstractLayer absPattern) {
		
		super(absPattern);
		
		// Passing any other layer type throws ClassCastException.
		PyrophylliteLayer pattern = (PyrophylliteLayer) absPattern;
		
		// Only d-spacing is copied. No gene in this class is bound to the atom table or to the 0.0
		// delta, so every instance keeps the field defaults for those.
		_dSpacing.setValue(pattern._dSpacing.getValue());
		_dSpacing.setGene(pattern._dSpacing.isGene());
		
		// Set pattern specific genes:
		AbstractLayerGene[] genes = createGenes();

		// Synchronize with parameter pattern
		AbstractLayerGene[] patternGenes = pattern.getGenes();
		
		// Update the copied genes to parameter pattern's genes
		for (int i = 0; i < genes.length; i++)
			genes[i].updateTo(patternGenes[i]);

		// The single gene is paired by index with the source's gene before being set.
		setGenes(genes);
		
		// Initializes common factors
		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}
	
	/**
	 * Creates all pattern-specific Genes and returns them.
	 */
	private AbstractLayerGene[] createGenes() {
		
		// genes to be returned
		// Covers all Pyrophyllite-specific genes:
		AbstractLayerGene [] genes = new AbstractLayerGene[1];
		
		// create & bind d-spacing gene
		DoubleValue[] aDSpacing = { _dSpacing };
		
		// d-spacing here is a plain content gene over a one-element array holding _dSpacing, so
		// the gene writes into that object. There is no interlayer position to move with it.
		ContentGene dSpacingGene = new ContentGene( 
				PyrophylliteLayer.D_SPACING_LOW, 
				PyrophylliteLayer.D_SPACING_HIGH, 
				PyrophylliteLayer.D_SPACING_DEFAULT,
				D_SPACING_DECAY_CONST,
				aDSpacing);
		
		dSpacingGene.setName("d-spacing");
		
		genes[0] = dSpacingGene;
		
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

		// b is fixed at 8.958 and does not depend on composition.
		return 8.958;
	}
}
