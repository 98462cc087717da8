/*
 * Models one layer as an eleven-row atom table whose first seven rows form an interlayer group
 * tied to the genes. A position gene moves the positions of rows 0 to 6 together with _dSpacing,
 * using fixed per-row offsets. A substitution gene acts on the quantities of those same rows, and
 * a ratio gene links the quantities of the OCT_AL_ID and OCT_FE_ID rows. The gene arrays refer to
 * the table's own DoubleValue objects, so computeCommonFactors reads whatever the genes leave in
 * them. Both constructors register the genes before computing the common factors.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.ContentSubstGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGene;

public class HydrotalciteHorizSO4WatLayer extends AbstractLayer implements Serializable
{

	private static final long serialVersionUID = -1466977697034139432L;
	
	//These are the minimum and maximum d-spacings over which the pattern
	//can be shifted.
	private static final double D_SPACING_LOW = 8.84;
	private static final double D_SPACING_HIGH = 8.95;
   
	//Default d-spacing
	private static final double D_SPACING_DEFAULT = 8.84;
	
	//The current d-spacing.
	private DoubleValue _dSpacing=new DoubleValue(D_SPACING_DEFAULT);
	
	/**
	 * Stays at 0.0 here, because no gene wraps it and it is only passed to computeCommonFactors.
	 */
	private DoubleValue _dSpacingDelta=new DoubleValue(0.0);
	
	/**
	 * Rows 0 to 6 form the group gathered below, and rows 7 to 10 are reached only by the indices
	 * further down.
	 */
	private Object[][] _aAtoms = 
	{{new Integer(1), new DoubleValue(6.72), new DoubleValue(0.5)},
	{new Integer(13), new DoubleValue(6.06), new DoubleValue(1.5)},
	{new Integer(1), new DoubleValue(6.06), new DoubleValue(1.5)},
	{new Integer(3), new DoubleValue(5.42), new DoubleValue(1.0)},
	{new Integer(1), new DoubleValue(4.79), new DoubleValue(1.5)},
	{new Integer(13), new DoubleValue(4.79), new DoubleValue(1.5)},
	{new Integer(1), new DoubleValue(4.13), new DoubleValue(0.5)},
	{new Integer(12), new DoubleValue(2.00), new DoubleValue(6.00)},
	{new Integer(6), new DoubleValue(1.00), new DoubleValue(0.00)},
	{new Integer(5), new DoubleValue(1.00), new DoubleValue(6.00)},
	{new Integer(12), new DoubleValue(0.00), new DoubleValue(6.00)}};
	
	/**
	 * Holds the position objects of rows 0 to 6 in row order, so index i here is row i. It must be
	 * declared after _aAtoms, which initializes first.
	 */
	private DoubleValue[] _aInterPos = {(DoubleValue)_aAtoms[0][1],(DoubleValue)_aAtoms[1][1],
		(DoubleValue)_aAtoms[2][1],(DoubleValue)_aAtoms[3][1],(DoubleValue)_aAtoms[4][1],
		(DoubleValue)_aAtoms[5][1],(DoubleValue)_aAtoms[6][1]};
	/**
	 * Offsets mirror about index 3, whose offset is 0.0. The pair 1.29 and -1.29 goes with rows 0
	 * and 6, and 0.63 and -0.63 go with rows 1, 2 and 4, 5.
	 */
	private double[] _adInterRelativePos = {1.29, 0.63, 0.63, 0.0, -0.63, -0.63, -1.29};
	private DoubleValue[] _aInterCont = {(DoubleValue)_aAtoms[0][2],(DoubleValue)_aAtoms[1][2],
		(DoubleValue)_aAtoms[2][2],(DoubleValue)_aAtoms[3][2],(DoubleValue)_aAtoms[4][2],
		(DoubleValue)_aAtoms[5][2],(DoubleValue)_aAtoms[6][2]};
	/**
	 * Starting quantities 0.5, 1.5, 1.5, 1.0, 1.5, 1.5 and 0.5 are read when fields initialize. A
	 * copy made by the copy constructor therefore keeps these defaults here rather than the
	 * source's current values.
	 */
	private double[] _adDefaultInterCont = {_aInterCont[0].getValue(),_aInterCont[1].getValue(),
		_aInterCont[2].getValue(),_aInterCont[3].getValue(),_aInterCont[4].getValue(),
		_aInterCont[5].getValue(),_aInterCont[6].getValue()};
	/**
	 * Flags are paired by index with _aInterCont, and only rows 1 and 5 are marked true.
	 */
	private boolean[] _abInterAdd = {false,true,false,false,false,true,false};
	
	/**
	 * This is the maximum shift given to the substitution gene, half the 0.5 used by
	 * HydrotalciteCO3WatLayer.
	 */
	private static final double INTER_CONTENT_MAX_SHIFT = 0.25;
	/**
	 * Row 7 has position 2.00, row 8 has quantity 0.00 and row 9 has quantity 6.00 in the default
	 * table.
	 */
	private static final int UPPER_OH_ID = 7;
	private static final int OCT_FE_ID = 8;
	private static final int OCT_AL_ID = 9;
	
	//Decay constants
	private static final double OCT_FE_DECAY_CONST = 1.0;
	private static final double D_SPACING_DECAY_CONST = 2.0;
	private static final double INTERLAYER_DECAY_CONST = 2.0;	
	
	private static final String NAME = "hydrotalcite horiz SO4 wat";
	
	public HydrotalciteHorizSO4WatLayer(PatternParams params)
	{
		super(params);

		//Create and register genes.
		setGenes(createGenes());
		
		//Compute common factors
		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}

	public HydrotalciteHorizSO4WatLayer(AbstractLayer absPattern)
	{
		super(absPattern);
		
		// Throws ClassCastException unless the source is a HydrotalciteHorizSO4WatLayer.
		HydrotalciteHorizSO4WatLayer pattern = (HydrotalciteHorizSO4WatLayer)absPattern;

		//Copy the shared variables from the source pattern.
		for(int i = 0;i < _aAtoms.length;i++)
		{
			// Only column 0 gets a new object. Columns 1 and 2 are changed in place, so the
			// seven-entry arrays above still point at this table's cells.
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
		
		// Both arrays come from createGenes, which always returns three genes in the same order,
		// so index i matches.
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
	
	/**
	 * This layer and HydrotalciteCO3WatLayer share the same fixed b-cell parameter of 3.04.
	 */
	protected double getBCellParam()
   	{
      //b-cell parameter
      return 3.04;
   	}
}
