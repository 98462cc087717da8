package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;

public class SerpentineLayer extends AbstractLayer implements Serializable{

	/**
	 * Stored serpentine layers deserialize only while this value stays the same.
	 */
	private static final long serialVersionUID = -781073147307254044L;
	
	// The following set of variables define parameters to be used for
	// XRD powder pattern computation. The atomic array defines the unit cell.
	
	// d-spacing parameters
	private static final double D_SPACING_LOW = 7.0; // lower d value
	private static final double D_SPACING_HIGH = 7.25; // upper d value
	/**
	 * The default 7.156 lies inside the 7.0–7.25 range given to the d-spacing gene.
	 */
	private static final double D_SPACING_DEFAULT = 7.156; // default d value
	private DoubleValue _dSpacing = new DoubleValue(D_SPACING_DEFAULT); // d-spacing
	
	// Delta d-spacing parameters
	private static final double D_DELTA_LOW = 0.0;
	/**
	 * The delta gene may range from 0 to 0.5, wider than the 0.3 used by the mica layers.
	 */
	private static final double D_DELTA_HIGH = 0.5;
	private static final double D_DELTA_DEFAULT = 0;
	private DoubleValue _dSpacingDelta = new DoubleValue(D_DELTA_DEFAULT);
	
	// atomic array format:
	// { atom type, xPos, quantity }
	// 
	// - atom types are listed in this array as Integer;
	// - all xPos values are listed as DoubleValue objects;
	// - all quantities are listed as DoubleValue objects;
	
	private Object[][] _aAtoms = {
			{ new Integer(12), new DoubleValue(4.32), new DoubleValue(6.0) },
			{ new Integer(6), new DoubleValue(3.31), new DoubleValue(1.0) }, // octahedral Fe 1
			{ new Integer(10), new DoubleValue(3.31), new DoubleValue(5.0) }, // octahedral Mg 2
			{ new Integer(12), new DoubleValue(2.27), new DoubleValue(2.0) },
			{ new Integer(1), new DoubleValue(2.27), new DoubleValue(4.0) },
			{ new Integer(4), new DoubleValue(0.58), new DoubleValue(4.0) },
			{ new Integer(1), new DoubleValue(0), new DoubleValue(6.0) }
	};

	
	// Gene-related Array indexes
	private static final int OCT_FE_ID = 1;
	/**
	 * These indices must match the row order of _aAtoms. The default Fe and Mg quantities are 1.0
	 * and 5.0, summing to 6.
	 */
	private static final int OCT_MG_ID = 2;
	
	// Gene-related constants
	private static final double D_DELTA_DECAY_CONST = 2;
	private static final double D_SPACING_DECAY_CONST = 2;
	private static final double OCT_FE_DECAY_CONST = 1; // how Fe changes from default quant
	
	// a String to serve as layer's name
	private static final String NAME = "serpentine";
	/**
	 * Creates a serpentine pattern with default values for
	 * all parameters.
	 * 
	 * @param params
	 */
	public SerpentineLayer(PatternParams params) {
		
		super(params); // initialize pattern parameters
		
		setGenes(createGenes());
		
		// Initializes common factors
		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}
	
	/**
	 * Creates an exact copy of parameter pattern.
	 * 
	 * @param absPattern
	 */
	public SerpentineLayer(AbstractLayer absPattern) {
		
		super(absPattern);
		
		// Passing any other layer type throws ClassCastException.
		SerpentineLayer pattern = (SerpentineLayer) absPattern;
		

		// Only the two d-spacing values are copied here, into the existing objects the new genes
		// will wrap. Atom quantities keep their field defaults, so the Fe start value read in
		// createGenes is 1.0 until updateTo runs.
		_dSpacingDelta.setValue(pattern._dSpacingDelta.getValue());
		_dSpacingDelta.setGene(pattern._dSpacingDelta.isGene());
		
		_dSpacing.setValue(pattern._dSpacing.getValue());
		_dSpacing.setGene(pattern._dSpacing.isGene());
		
		// Set pattern specific genes:
		
		AbstractLayerGene[] genes = createGenes();
		
		// Synchronize with parameter pattern
		AbstractLayerGene[] patternGenes = pattern.getGenes();
		
		// Update the copied genes to parameter pattern's genes
		for (int i = 0; i < genes.length; i++) 
			genes[i].updateTo(patternGenes[i]);
			
		// Genes were paired by index with the source's genes, so the order in createGenes must not
		// change.
		setGenes(genes);
		
		// Initializes common factors
		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}
	
	/**
	 * Creates all pattern-specific Genes and returns them.
	 */
	private AbstractLayerGene[] createGenes() {
		
		// genes to be returned
		// Covers all Serpentine-specific genes:
		AbstractLayerGene [] genes = new AbstractLayerGene[3];
		
		// create & bind Iron content gene
		ContentRatioGene octIronGene = new ContentRatioGene( 
				((DoubleValue) _aAtoms[OCT_FE_ID][2]).getValue(), 
				OCT_FE_DECAY_CONST,
				( (DoubleValue) _aAtoms[OCT_MG_ID][2]),
				( (DoubleValue) _aAtoms[OCT_FE_ID][2])
		);
		
		// Fe is the dependent quantity and Mg the compensating one. Fe's current quantity is the
		// start value.
		octIronGene.setName("oct iron content");
		
		genes[0] = octIronGene;
		
		// create & bind d-spacing gene
		DoubleValue[] aDSpacing = { _dSpacing };
		
		// The gene writes into _dSpacing through the one-element array built above.
		ContentGene dSpacingGene = new ContentGene( 
				SerpentineLayer.D_SPACING_LOW, 
				SerpentineLayer.D_SPACING_HIGH, 
				SerpentineLayer.D_SPACING_DEFAULT,
				D_SPACING_DECAY_CONST,
				aDSpacing);
		
		dSpacingGene.setName("d-spacing");
		
		genes[1] = dSpacingGene;
		
		// Cover d spacing-related genes:

		DoubleValue[] aDSpacingDelta = { _dSpacingDelta };
		
		ContentGene deltaDSpacingGene = new ContentGene(
				SerpentineLayer.D_DELTA_LOW, 
				SerpentineLayer.D_DELTA_HIGH, 
				SerpentineLayer.D_DELTA_DEFAULT,
				D_DELTA_DECAY_CONST,
				aDSpacingDelta);
			
		deltaDSpacingGene.setActive(false); // disabled by default
		deltaDSpacingGene.setName("delta d-spacing");
		
		genes[2] = deltaDSpacingGene;
		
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

		// With the default Fe of 1.0, b = 9.22 + 0.017 × 1.0 = 9.237.
		return 9.22 + 0.017 * ( (DoubleValue) _aAtoms[OCT_FE_ID][2]).getValue();
	}

}
