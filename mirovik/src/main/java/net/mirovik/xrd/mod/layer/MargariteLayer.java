package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGene;

/**
 * Serves as a representation of a Margarite mineral layer. The delta
 * d-spacing gene is disabled by default.
 */
public class MargariteLayer extends AbstractLayer implements Serializable {

	/**
	 * Stored margarite layers deserialize only while this value stays the same.
	 */
	private static final long serialVersionUID = -6330941653371635854L;
	
	// The following set of variables define parameters to be used for
	// XRD pattern computation. The atomic array defines the unit cell.
	
	// d-spacing parameters
	private static final double D_SPACING_LOW = 9.56; // lower d value
	private static final double D_SPACING_HIGH = 9.98; // upper d value
	/**
	 * The default equals the lower bound, so a new layer starts at the low end of the 9.56–9.98
	 * range given to the d-spacing gene.
	 */
	private static final double D_SPACING_DEFAULT = 9.56; // default d value
	private DoubleValue _dSpacing = new DoubleValue(D_SPACING_DEFAULT); // d-spacing
		
	// Delta d-spacing parameters
	private static final double D_DELTA_LOW = 0.0;
	private static final double D_DELTA_HIGH = 0.3;
	private static final double D_DELTA_DEFAULT = 0;
	private DoubleValue _dSpacingDelta = new DoubleValue(D_DELTA_DEFAULT);
	
	// Interlayer cation content parameters
	private static final double INTER_CONT_LOW = 1.9;
	/**
	 * The interlayer content gene starts from the row 0 quantity, 2.0, which is the top of this
	 * 1.9–2 range.
	 */
	private static final double INTER_CONT_HIGH = 2;
	// atomic array format:
	// { atom type, xPos, quantity }
	// 
	// - atom types are listed in this array as Integer;
	// - all xPos values are listed as DoubleValue objects;
	// - all quantities are listed as DoubleValue objects;
	
	
	private Object[][] _aAtoms = {
		{ new Integer(9), new DoubleValue(8.08), new DoubleValue(2.0) }, // interlayer cation 0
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
	 * This array and _aInterCont below hold the same DoubleValue objects as row 0 of _aAtoms, so
	 * genes writing through them change the interlayer cation in the atom table. Both must be
	 * declared after _aAtoms.
	 */
	private double[] _adInterRelativePos = { 0 }; // relative interlayer atom positions (relative to _aInterPos[0])
	
	// content of atoms that may occur in the interlayer.
	private DoubleValue[] _aInterCont = { (DoubleValue)_aAtoms[0][2] }; 
	
	
	// Array index Constants
	private static final int OCT_FE_ID = 5;
	/**
	 * These indices must match the row order of _aAtoms. The default Fe and Al quantities are 0.5
	 * and 3.5, a sum of 4.
	 */
	private static final int OCT_AL_ID = 6;
	private static final int INT_CA_ID = 0;
	private static final int UPPER_OXY_ID = 1;
	
	
	// Gene-related constants
	private static final double OCT_FE_DECAY_CONST = 1;
	private static final double D_SPACING_DECAY_CONST = 2;
	private static final double INTER_CONT_DECAY_CONST = 2;
	private static final double D_DELTA_DECAY_CONST = 2;
	
	// a String to serve as layer's name
	private static final String NAME = "margarite";
	
	/**
	 * Constructs the default margarite pattern.
	 * All quantities are set to default values.
	 * 
	 * @param params - pattern parameters
	 */
	public MargariteLayer(PatternParams params) {
		
		super(params); // pattern parameters
		
		setGenes(createGenes());
		
		// Initializes common factors
		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}
	
	/**
	 * Creates an exact copy of parameter pattern.
	 * 
	 * @param absPattern to be copied as AbstractLayer
	 */
	
	public MargariteLayer(AbstractLayer absPattern) {
		
		super(absPattern);
		// Passing any other layer type throws ClassCastException.
		MargariteLayer pattern = (MargariteLayer) absPattern;
		
		// Values are written into the existing DoubleValue objects, not replaced, because
		// _aInterPos and _aInterCont already point at row 0's objects. New objects would leave
		// those arrays, and the genes built on them, holding the defaults.
		for (int i = 0; i < _aAtoms.length; i++) {
			_aAtoms[i][0] = new Integer( ( (Integer)pattern._aAtoms[i][0] ).intValue() ); // copy numbers
			
			DoubleValue atomQuant = (DoubleValue)pattern._aAtoms[i][2]; // copy quantities
			( (DoubleValue)_aAtoms[i][2] ).setValue( atomQuant.getValue() );
			( (DoubleValue)_aAtoms[i][2] ).setGene( atomQuant.isGene() );
			
			DoubleValue atomPos = (DoubleValue)pattern._aAtoms[i][1]; // copy positions
			( (DoubleValue)_aAtoms[i][1] ).setValue( atomPos.getValue() );
			( (DoubleValue)_aAtoms[i][1] ).setGene( atomPos.isGene() );
		}
		
		_dSpacing.setValue( pattern._dSpacing.getValue() );
		_dSpacing.setGene( pattern._dSpacing.isGene() );
		
		_dSpacingDelta.setValue( pattern._dSpacingDelta.getValue() );
		_dSpacingDelta.setGene( pattern._dSpacingDelta.isGene() );
		
		// Set pattern specific genes:
		AbstractLayerGene[] genes = createGenes();
		
		// Synchronize with parameter pattern
		AbstractLayerGene[] patternGenes = pattern.getGenes();
		
		// Update the copied genes to parameter pattern's genes
		for (int i = 0; i < genes.length; i++) {
			// Genes are paired by index, so createGenes must keep the same genes in the same
			// order. It runs after the copy loop, so start values come from the copied quantities.
			genes[i].updateTo( patternGenes[i] );
		}
			
		// Factors are recomputed last so they reflect the copied atoms, d-spacing and genes.
		setGenes(genes);
		
		// Initializes common factors
		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);		
	}
	
	/**
	 * Creates all pattern-specific Genes and returns them.
	 */
	private AbstractLayerGene[] createGenes() {
		
		// Cover all genes:
		AbstractLayerGene [] genes = new AbstractLayerGene[4];
		
		// Fe is the dependent quantity and Al the compensating one. The start value is Fe's
		// current quantity, 0.5 by default.
		ContentRatioGene octIronGene = new ContentRatioGene( 
				( (DoubleValue) _aAtoms[OCT_FE_ID][2]).getValue(), 
				OCT_FE_DECAY_CONST,
				(DoubleValue) _aAtoms[OCT_AL_ID][2],
				(DoubleValue) _aAtoms[OCT_FE_ID][2]);
		
		octIronGene.setName("oct iron content");
		
		genes[0] = octIronGene;
		
		
		// The upper oxygen x-position, 6.6 by default, is passed as a number read once here.
		// _dSpacing and _aInterPos are passed as the live objects.
		RelatedPositionGene interPosGene = new RelatedPositionGene( 
				MargariteLayer.D_SPACING_LOW, 
				MargariteLayer.D_SPACING_HIGH, 
				MargariteLayer.D_SPACING_DEFAULT, 
				D_SPACING_DECAY_CONST, // decay const
				_aInterPos, // how to change interlayer position
				_adInterRelativePos, // how to change relative interlayer positions
				_dSpacing,
				((DoubleValue) _aAtoms[UPPER_OXY_ID][1]).getValue());
		
		interPosGene.setName("d-spacing");
		
		genes[1] = interPosGene;
		
		ContentGene interContGene = new ContentGene( 
				MargariteLayer.INTER_CONT_LOW, 
				MargariteLayer.INTER_CONT_HIGH, 
				((DoubleValue) _aAtoms[INT_CA_ID][2]).getValue(),	
				INTER_CONT_DECAY_CONST,
				_aInterCont); 
		
		interContGene.setName("interlayer cation content");
		
		genes[2] = interContGene;
		
		// delta d-spacing gene
		
		DoubleValue[] aDSpacingDelta = { _dSpacingDelta };
		
		ContentGene deltaDSpacingGene = new ContentGene(
				MargariteLayer.D_DELTA_LOW, 
				MargariteLayer.D_DELTA_HIGH, 
				MargariteLayer.D_DELTA_DEFAULT,
				D_DELTA_DECAY_CONST,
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
		
		// b grows with octahedral Fe. With the default 0.5, b = 9 + 0.042 × 0.5 = 9.021.
		return 9d + 0.042 * ( (DoubleValue) _aAtoms[OCT_FE_ID][2]).getValue();
	}
}
