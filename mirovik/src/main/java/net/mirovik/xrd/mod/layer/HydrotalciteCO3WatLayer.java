/*
 * Models one layer as a six-row atom table whose DoubleValue cells are also held by three genes. A
 * ratio gene links the quantities of the OCT_AL_ID and OCT_FE_ID rows. A position gene ties the
 * positions of rows 0 and 1 to _dSpacing, and a substitution gene acts on the quantities of those
 * same two rows. The helper arrays point at cells of _aAtoms rather than copying them, so the
 * genes and computeCommonFactors see one table. Both constructors register the genes first and
 * compute the common factors last.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.ContentSubstGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGene;

public class HydrotalciteCO3WatLayer extends AbstractLayer implements Serializable
{

	private static final long serialVersionUID = 8150080251052319044L;
	
	//These are the minimum and maximum d-spacings over which the pattern
	//can be shifted.
	private static final double D_SPACING_LOW = 7.56;
	private static final double D_SPACING_HIGH = 7.9;
   
	//Default d-spacing
	private static final double D_SPACING_DEFAULT = 7.56;
	
	//The current d-spacing.
	private DoubleValue _dSpacing=new DoubleValue(D_SPACING_DEFAULT);
	
	/**
	 * Stays at 0.0 here, because no gene wraps it and it is only passed to computeCommonFactors.
	 */
	private DoubleValue _dSpacingDelta=new DoubleValue(0.0);
	
	/**
	 * Each row is an Integer id followed by a DoubleValue that the copy constructor treats as
	 * position and one it treats as quantity.
	 */
	private Object[][] _aAtoms = 
	{{new Integer(17), new DoubleValue(4.78), new DoubleValue(1.0)},
	{new Integer(13), new DoubleValue(4.78), new DoubleValue(4.0)},
	{new Integer(12), new DoubleValue(2.0), new DoubleValue(6.0)},
	{new Integer(6), new DoubleValue(1.0), new DoubleValue(0.0)},
	{new Integer(5), new DoubleValue(1.0), new DoubleValue(6.0)},
	{new Integer(12), new DoubleValue(0.0), new DoubleValue(6.0)}};
	
	/**
	 * These are the position objects of rows 0 and 1 themselves. Field initializers run in
	 * declaration order, so these arrays must stay below _aAtoms.
	 */
	private DoubleValue[] _aInterPos = {(DoubleValue)_aAtoms[0][1],(DoubleValue)_aAtoms[1][1]};
	/**
	 * Offsets are paired by index with _aInterPos, and both are 0.0 here.
	 */
	private double[] _adInterRelativePos = {0.0, 0.0};
	private DoubleValue[] _aInterCont = {(DoubleValue)_aAtoms[0][2],(DoubleValue)_aAtoms[1][2]};
	/**
	 * Snapshot of the starting quantities 1.0 and 4.0. In the copy constructor it is taken before
	 * the loop copies the source's values, so it still holds these table defaults.
	 */
	private double[] _adDefaultInterCont = {_aInterCont[0].getValue(),_aInterCont[1].getValue()};
	/**
	 * Flags are paired by index with _aInterCont, and only row 1 is marked true.
	 */
	private boolean[] _abInterAdd = {false,true};
	/**
	 * Row indices into _aAtoms; rows 0 and 1 are the two collected into the interlayer arrays
	 * above.
	 */
	private static final int INTER_CO3_ID = 0;
	private static final int INTER_H2O_ID = 1;
	/**
	 * Row 2 supplies the reference position for the d-spacing gene, and rows 3 and 4 supply the
	 * two quantities the ratio gene links.
	 */
	private static final int UPPER_OH_ID = 2;
	private static final int OCT_FE_ID = 3;
	private static final int OCT_AL_ID = 4;
	private static final double INTER_CONTENT_MAX_SHIFT = 0.5;
	
	//Decay constants
	private static final double OCT_FE_DECAY_CONST = 1.0;
	private static final double D_SPACING_DECAY_CONST = 2.0;
	private static final double INTERLAYER_DECAY_CONST = 2.0;
	
	private static final String NAME = "hydrotalcite CO3 wat";
	
	public HydrotalciteCO3WatLayer(PatternParams params)
	{
		super(params);

		//Create and register genes.
		setGenes(createGenes());
		
		//Compute common factors
		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}

	public HydrotalciteCO3WatLayer(AbstractLayer absPattern)
	{
		super(absPattern);
		
		// Throws ClassCastException unless the source is a HydrotalciteCO3WatLayer.
		HydrotalciteCO3WatLayer pattern = (HydrotalciteCO3WatLayer)absPattern;

		//Copy the shared variables from the source pattern.
		for(int i = 0;i < _aAtoms.length;i++)
		{
			// The id is swapped for a new Integer, but columns 1 and 2 are updated through
			// setValue on the existing objects. That keeps the references held by _aInterPos and
			// _aInterCont pointing into this table.
			_aAtoms[i][0] = new Integer(((Integer)pattern._aAtoms[i][0]).intValue());//atom identification number
			
			DoubleValue atomQuant = (DoubleValue)pattern._aAtoms[i][2];
			((DoubleValue)_aAtoms[i][2]).setValue(atomQuant.getValue());
			((DoubleValue)_aAtoms[i][2]).setGene(atomQuant.isGene());
			
			DoubleValue atomPos = (DoubleValue)pattern._aAtoms[i][1];
			((DoubleValue)_aAtoms[i][1]).setValue(atomPos.getValue());
			((DoubleValue)_aAtoms[i][1]).setGene(atomPos.isGene());
		}
		
		_dSpacing.setValue(pattern._dSpacing.getValue());
		_dSpacing.setGene(pattern._dSpacing.isGene());
		
		// The genes pair up by index because both arrays come from createGenes: ratio at 0,
		// position at 1 and substitution at 2.
		AbstractLayerGene[] genes = createGenes();
		AbstractLayerGene[] patternGenes = pattern.getGenes();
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
		AbstractLayerGene[] genes = new AbstractLayerGene[3];
		
		//Create the octahedral iron gene
		ContentRatioGene octIronGene = new ContentRatioGene(((DoubleValue)_aAtoms[OCT_FE_ID][2]).getValue(),
			OCT_FE_DECAY_CONST,(DoubleValue)_aAtoms[OCT_AL_ID][2],
			(DoubleValue)_aAtoms[OCT_FE_ID][2]);
		octIronGene.setName("oct iron content");
		genes[0] = octIronGene;
		
		//Create the d-spacing gene.
		RelatedPositionGene interPosGene = new RelatedPositionGene(D_SPACING_LOW, 
			D_SPACING_HIGH, D_SPACING_DEFAULT, D_SPACING_DECAY_CONST, 
			_aInterPos, _adInterRelativePos, _dSpacing, 
			((DoubleValue)_aAtoms[UPPER_OH_ID][1]).getValue());
		
		interPosGene.setName("d-spacing");
		genes[1] = interPosGene;
		
		//Create the interlayer content scaling gene.
		ContentSubstGene interContGene = new ContentSubstGene(_aInterCont, 
			_adDefaultInterCont, _abInterAdd, INTER_CONTENT_MAX_SHIFT, 
			INTERLAYER_DECAY_CONST);
		interContGene.setName("interlayer content shift");
		genes[2] = interContGene;
		
		return genes;
	}
	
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
      return 3.04;
   	}
}
