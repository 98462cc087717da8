package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGene;

/**
 * Serves as a representation of a Paragonite mineral layer. The delta
 * d-spacing gene is disabled by default.
 */
public class ParagoniteLayer extends AbstractLayer 
															implements Serializable {

	/**
	 * Stored paragonite layers deserialize only while this value stays the same.
	 */
	private static final long serialVersionUID = -6296208687765344186L;

	// The following set of variables define parameters to be used for
	// XRD pattern computation. The atomic array defines the unit cell.
	
	// d-spacing parameters
	private static final double D_SPACING_LOW = 9.56; // lower d value
	private static final double D_SPACING_HIGH = 9.98; // upper d value
	/**
	 * The default 9.6 lies inside the 9.56–9.98 range handed to the d-spacing gene, slightly above
	 * its lower bound.
	 */
	private static final double D_SPACING_DEFAULT = 9.6; // default d value
	private DoubleValue _dSpacing = new DoubleValue(D_SPACING_DEFAULT); // d-spacing
		
	// Delta d-spacing parameters
	private static final double D_DELTA_LOW = 0.0;
	private static final double D_DELTA_HIGH = 0.3;
	private static final double D_DELTA_DEFAULT = 0;
	private DoubleValue _dSpacingDelta = new DoubleValue(D_DELTA_DEFAULT);
	
	// Interlayer cation content parameters
	private static final double INTER_CONT_LOW = 1.9;
	/**
	 * The row 0 sodium quantity is 2, the top of this 1.9–2 range, and it becomes the interlayer
	 * content gene's start value.
	 */
	private static final double INTER_CONT_HIGH = 2;
	// atomic array format:
	// { atom type, xPos, quantity }
	// 
	// - atom types are listed in this array as Integer;
	// - all xPos values are listed as DoubleValue objects;
	// - all quantities are listed as DoubleValue objects;
	
	
	private Object[][] _aAtoms = {
		{ new Integer(8), new DoubleValue(8.1), new DoubleValue(2) }, // interlayer cation 0
		{ new Integer(1), new DoubleValue(6.6), new DoubleValue(6) }, // upper oxygen 1
		{ new Integer(4), new DoubleValue(6.02), new DoubleValue(4) },
		{ new Integer(1), new DoubleValue(4.365), new DoubleValue(4) },
		{ new Integer(12), new DoubleValue(4.365), new DoubleValue(2) },
		{ new Integer(6), new DoubleValue(3.3), new DoubleValue(0.5) }, // octahedral Fe 5
		{ new Integer(5), new DoubleValue(3.3), new DoubleValue(3.5) }, // octahedral Al 6
		{ new Integer(12), new DoubleValue(2.235), new DoubleValue(2) },
		{ new Integer(1), new DoubleValue(2.235), new DoubleValue(4) },
		{ new Integer(4), new DoubleValue(0.58), new DoubleValue(4) },
		{ new Integer(1), new DoubleValue(0), new DoubleValue(6) }
	};

	// Content parameters
	
	// position of atoms that may occur in the interlayer.
	private DoubleValue[] _aInterPos = { (DoubleValue)_aAtoms[0][1] }; // interlayer atomic x-positions in unit cell
	/**
	 * Like _aInterCont below, this shares row 0's DoubleValue objects with _aAtoms, so gene
	 * changes reach the atom table directly. These fields must follow _aAtoms in declaration
	 * order.
	 */
	private double[] _adInterRelativePos = { 0 }; // relative interlayer atom positions (relative to _aInterPos[0])
	
	// content of atoms that may occur in the interlayer.
	private DoubleValue[] _aInterCont = { (DoubleValue)_aAtoms[0][2] };
	
	// Array index Constants
	private static final int OCT_FE_ID = 5;
	/**
	 * These indices must match the row order of _aAtoms. The default Fe and Al quantities, 0.5 and
	 * 3.5, add up to 4.
	 */
	private static final int OCT_AL_ID = 6;
	private static final int INT_NA_ID = 0;
	private static final int UPPER_OXY_ID = 1;
	
	// Gene-related constants
	private static final double OCT_FE_DECAY_CONST = 1;
	private static final double D_SPACING_DECAY_CONST = 2;
	private static final double INTER_CONT_DECAY_CONST = 2;
	private static final double D_DELTA_DECAY_CONST = 2;
	
	// a String to serve as layer's name
	private static final String NAME = "paragonite";
	
	/**
	 * Constructs the default paragonite pattern.
	 * All quantities are set to default values.
	 * 
	 * @param params - pattern parameters
	 */
	public ParagoniteLayer(PatternParams params) {
		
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
	public ParagoniteLayer(AbstractLayer absPattern) {
		
		super(absPattern);
		
		// Passing any other layer type throws ClassCastException.
		ParagoniteLayer pattern = (ParagoniteLayer) absPattern;
		
		// Atom values are copied into the existing DoubleValue objects because the interlayer
		// arrays and the genes built from them hold references to these objects. Replacing an
		// object would detach it from those arrays.
		for (int i = 0; i < _aAtoms.length; i++) {
			_aAtoms[i][0] = new Integer( ( (Integer)pattern._aAtoms[i][0] ).intValue() ); // copy numbers
			DoubleValue atomQuant = (DoubleValue)pattern._aAtoms[i][2]; // copy quantities

			( (DoubleValue)_aAtoms[i][2] ).setValue( atomQuant.getValue() );
			( (DoubleValue)_aAtoms[i][2] ).setGene( atomQuant.isGene() );
			
			DoubleValue atomPos = (DoubleValue)pattern._aAtoms[i][1]; // copy positions
			( (DoubleValue)_aAtoms[i][1] ).setValue( atomPos.getValue() );
			( (DoubleValue)_aAtoms[i][1] ).setGene( atomPos.isGene() );
		}
		
		_dSpacing.setValue(pattern._dSpacing.getValue());
		_dSpacing.setGene(pattern._dSpacing.isGene());
		
		_dSpacingDelta.setValue(pattern._dSpacingDelta.getValue());
		_dSpacingDelta.setGene(pattern._dSpacingDelta.isGene());
		
		// Set pattern specific genes:
		AbstractLayerGene[] genes = createGenes();

		
		// Synchronize with parameter pattern
		AbstractLayerGene[] patternGenes = pattern.getGenes();
		
		// Update the copied genes to parameter pattern's genes
		for (int i = 0; i < genes.length; i++) {
			// Genes are matched by index, so the order in createGenes must stay fixed. createGenes
			// runs after the copy loop, so start values come from the copied state.
			genes[i].updateTo(patternGenes[i]);
		}
			
		// Factors are computed only after values and genes are in place.
		setGenes(genes);
		
		// Initializes common factors
		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}
	
	/**
	 * Creates all pattern-specific Genes and returns them.
	 */
	private AbstractLayerGene[] createGenes() {
		
		// genes to be returned
		// Covers all genes:
		AbstractLayerGene [] genes = new AbstractLayerGene[4];
		
		// create & bind new genes:
		ContentRatioGene octIronGene = new ContentRatioGene( 
				( (DoubleValue) _aAtoms[OCT_FE_ID][2]).getValue(), // start value
				OCT_FE_DECAY_CONST, // decay const
				(DoubleValue) _aAtoms[OCT_AL_ID][2], // compensating var 
				(DoubleValue) _aAtoms[OCT_FE_ID][2]); // dependent variable 
		
		// Fe is the dependent quantity and Al the compensating one, with Fe's current quantity
		// (0.5 by default) as the start value.
		octIronGene.setName("oct iron content");
		genes[0] = octIronGene;
				
		// create & bind interlayer position gene
		RelatedPositionGene interPosGene = new RelatedPositionGene( 
				ParagoniteLayer.D_SPACING_LOW, 
				ParagoniteLayer.D_SPACING_HIGH, 
				ParagoniteLayer.D_SPACING_DEFAULT, 
				D_SPACING_DECAY_CONST, // decay const
				_aInterPos, // how to change interlayer position
				_adInterRelativePos, // how to change relative interlayer positions
				_dSpacing,
				((DoubleValue) _aAtoms[UPPER_OXY_ID][1]).getValue());
		
		// The upper oxygen x-position (6.6 by default) was read as a plain number at construction.
		// _dSpacing and _aInterPos are bound as live objects.
		interPosGene.setName("d-spacing");
		
		genes[1] = interPosGene;
		
		// create & bind interlayer content gene
		ContentGene interContGene = new ContentGene( 
				ParagoniteLayer.INTER_CONT_LOW, 
				ParagoniteLayer.INTER_CONT_HIGH, 
				((DoubleValue) _aAtoms[INT_NA_ID][2]).getValue(), // initial value
				ParagoniteLayer.INTER_CONT_DECAY_CONST, // decay const
				_aInterCont); 
		
		interContGene.setName("interlayer cation content");
		
		genes[2] = interContGene;
		
		// Cover d spacing-related genes:

		DoubleValue[] aDSpacingDelta = { _dSpacingDelta };
		
		ContentGene deltaDSpacingGene = new ContentGene(
				ParagoniteLayer.D_DELTA_LOW, 
				ParagoniteLayer.D_DELTA_HIGH, 
				ParagoniteLayer.D_DELTA_DEFAULT,
				ParagoniteLayer.D_DELTA_DECAY_CONST,
				aDSpacingDelta);
			
		// Created inactive, matching the class note that delta d-spacing is disabled by default.
		deltaDSpacingGene.setActive(false);
		deltaDSpacingGene.setName("delta d-spacing");
		
		genes[3] = deltaDSpacingGene;
		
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

		// With the default Fe of 0.5, b = 9 + 0.042 × 0.5 = 9.021.
		return 9 + 0.042 * ( (DoubleValue) _aAtoms[OCT_FE_ID][2]).getValue();
	}
}
