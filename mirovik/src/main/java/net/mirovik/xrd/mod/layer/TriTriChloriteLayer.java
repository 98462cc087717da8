/*
 * Models one chlorite layer for an XRD pattern calculation as a table of atom rows, and exposes
 * its adjustable properties as six genes. Each row holds an Integer in column 0 and DoubleValue
 * objects for position and quantity. The arrays below hold those same DoubleValue objects, so a
 * gene that sets one of them changes the table too. Both constructors build the genes, then pass
 * the table, d-spacing and delta d-spacing to the inherited computeCommonFactors; the no-argument
 * computeCommonFactors repeats that call. getBCellParam derives the b cell parameter from the two
 * iron quantities.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGene;
import net.mirovik.xrd.mod.gene.RelativeContentGene;
import net.mirovik.xrd.mod.gene.RelativeContentGeneBasedOnActualContentChloriteOctahedral;

public class TriTriChloriteLayer extends AbstractLayer implements Serializable
	{
	private static final long serialVersionUID = -5936427528765518719L;

	//geometry
	private static final double D_SPACING_LOW=14;
	private static final double D_SPACING_HIGH=14.3;
	private static final double D_SPACING_DEFAULT=14.1;
	/**
	 * Shared with the d-spacing gene (genes[1]) and passed to computeCommonFactors. The copy
	 * constructor updates it in place with setValue rather than replacing the object, so that
	 * shared reference stays valid.
	 */
	private DoubleValue _dSpacing=new DoubleValue(D_SPACING_DEFAULT);
	
	//d-spacing delta- hypothetical layer building
	private static final double D_DELTA_LOW=0;
	private static final double D_DELTA_HIGH=0.5;
	private static final double D_DELTA_DEFAULT=0;
	/**
	 * Starts at 0 and is driven through a one-element array by genes[5], which createGenes leaves
	 * inactive.
	 */
	private DoubleValue _dSpacingDelta=new DoubleValue(D_DELTA_DEFAULT);
	
	//interlayer
	private static final double INTER_CONT_FACTOR_LOW=0.5;
	private static final double INTER_CONT_FACTOR_HIGH=1.0;
	private static final double INTER_CONT_FACTOR_DEFAULT=1.0;

	//octahedral
	private static final double OCT_IRON_LOW=0;
	private static final double OCT_IRON_DEFAULT=0.5;
	private static final double OCT_IRON_HIGH=4;

	

	/**
	 * Row order is fixed: the index constants and the alias arrays below pick rows by position, so
	 * inserting or reordering rows changes which atoms each gene edits.
	 */
	private Object[][] _aAtoms=
	   {
		 //z, position, quantity 
	     {new Integer(12), new DoubleValue(11.34), new DoubleValue(6)},
	     {new Integer(6), new DoubleValue(10.32), new DoubleValue(1)},
	     {new Integer(10), new DoubleValue(10.32), new DoubleValue(5)},
	     
	     {new Integer(12), new DoubleValue(9.3), new DoubleValue(6)},
	     {new Integer(1), new DoubleValue(6.54), new DoubleValue(6)},//TOO SHIFTED? (6.95)
	     
	     //oxy-hydro; in sheet
	     {new Integer(4), new DoubleValue(6.02), new DoubleValue(4)},//TOO SHIFTED? (5.6)
	     {new Integer(1), new DoubleValue(4.33), new DoubleValue(4)},
	     {new Integer(12), new DoubleValue(4.33), new DoubleValue(2)},
	     {new Integer(6), new DoubleValue(3.27), new DoubleValue(0.5)},//TOO SHIFTED,not varying fit (0.29)
	     {new Integer(10), new DoubleValue(3.27), new DoubleValue(5.5)},
	     
		 //oxy-hydro; at ends
	     {new Integer(12), new DoubleValue(2.21), new DoubleValue(2)},//TOO SHIFTED? (1.82)
	     {new Integer(1), new DoubleValue(2.21), new DoubleValue(4)},
	     
	     //this part may vanish
	     {new Integer(4), new DoubleValue(0.52), new DoubleValue(4)},
	     {new Integer(1), new DoubleValue(0), new DoubleValue(6)}
	   };
	
	/**
	 * Holds the position objects of rows 0 to 3 themselves, not copies, so the d-spacing gene
	 * moves these table entries directly.
	 */
	private DoubleValue[] _aInterPos=
	   {
			(DoubleValue)_aAtoms[0][1],
			(DoubleValue)_aAtoms[1][1],
			(DoubleValue)_aAtoms[2][1],
			(DoubleValue)_aAtoms[3][1]
	    };
	
	/**
	 * Offsets from row 1, read once when the field initializers run: 11.34-10.32 = 1.02 for row 0,
	 * 0 for rows 1 and 2, and 9.3-10.32 = -1.02 for row 3. Because they come from the initial
	 * table, a copied layer keeps these values even if the source's positions differ.
	 */
	private double[] _adInterRelativePos=
	   {
			((DoubleValue)_aAtoms[0][1]).getValue()-((DoubleValue)_aAtoms[1][1]).getValue(),
			0,
			0,
			((DoubleValue)_aAtoms[3][1]).getValue()-((DoubleValue)_aAtoms[1][1]).getValue()
	    };
	
	/**
	 * Quantity objects of rows 0 to 3, handled together by the interlayer content gene.
	 */
	private DoubleValue[] _aInterQuant=
	      {
			  (DoubleValue)_aAtoms[0][2],
			  (DoubleValue)_aAtoms[1][2],
			  (DoubleValue)_aAtoms[2][2],
			  (DoubleValue)_aAtoms[3][2]
	      };
	
	
	/**
	 * Starting quantities 6, 1, 5 and 6, read from the table's literals and paired index by index
	 * with _aInterQuant as the reference values for the interlayer content gene.
	 */
	private double[] _adInterOrigValues=
     {
			  ((DoubleValue)_aAtoms[0][2]).getValue(),
			  ((DoubleValue)_aAtoms[1][2]).getValue(),
			  ((DoubleValue)_aAtoms[2][2]).getValue(),
			  ((DoubleValue)_aAtoms[3][2]).getValue()
     };

	
	//Octahedral
	private DoubleValue[] _aOctahedralQuant=
    {			  
			  (DoubleValue)_aAtoms[8][2],
			  (DoubleValue)_aAtoms[9][2]
    };
	
	
	/**
	 * Starting quantities 0.5 and 5.5 of rows 8 and 9, read once at initialization.
	 */
	private double[] _adOctahedralOrigValues=
    {
			  ((DoubleValue)_aAtoms[8][2]).getValue(),
			  ((DoubleValue)_aAtoms[9][2]).getValue()
    };
	
	//Interlayer -charge balance on octadedral
	
	
	private DoubleValue[] _aInterlayerQuant=
    {			  
			  (DoubleValue)_aAtoms[1][2],
			  (DoubleValue)_aAtoms[2][2]
    };
	
	
	/**
	 * Starting quantities 1 and 5 of rows 1 and 2, given to the interlayer vacancy gene together
	 * with the matching objects in _aInterlayerQuant.
	 */
	private double[] _adInterlayerOrigValues=
    {
			  ((DoubleValue)_aAtoms[1][2]).getValue(),
			  ((DoubleValue)_aAtoms[2][2]).getValue()
    };
	
	
	//GENES
	
	
	
	//indicies
	private static final int INT_FE_ID=1;//interlayer-Fe index
	/**
	 * These indices must match the row order in _aAtoms. Rows 1 and 2 are the interlayer pair,
	 * rows 8 and 9 are the octahedral pair, and row 4 supplies the position passed to the
	 * d-spacing gene.
	 */
	private static final int INT_MG_ID=2;//interlayer-Mg index
	private static final int OCT_FE_ID=8;//octahedral Fe index
	private static final int OCT_MG_ID=9;//octahedral Mg index
	private static final int UPPER_OXY_ID=4;
		
	//decay constants
	private static final double OCT_FE_DECAY_CONST=1.0;
	private static final double D_SPACING_DECAY_CONST=2.0;
	private static final double INTER_CONT_FACTOR_DECAY_CONST=2.0;
	private static final double D_DELTA_DECAY_CONST=2.0;
	
	private static final String NAME="chlorite";
	/**
	 * Field initializers, including _aAtoms and every array that aliases it, run after
	 * super(params) returns and before the first statement below, so createGenes already sees the
	 * filled table.
	 */
	public TriTriChloriteLayer(PatternParams params)
	  {
	  super(params);
	  setGenes(createGenes());
	  //THIS STATEMENT MUST BE PLACED AFTER  _atom array initialization
	  computeCommonFactors(_aAtoms,_dSpacing,_dSpacingDelta);
	  }
	
	/**
	 * constructs object from another object of the same type
	 * @param absPattern
	 */
	public TriTriChloriteLayer(AbstractLayer absPattern) 
	   {
	    super(absPattern);
	    // The cast throws ClassCastException if absPattern is any other layer type.
	    TriTriChloriteLayer pattern=(TriTriChloriteLayer)absPattern;
	      // Values and gene flags are copied into this layer's own DoubleValue objects rather than
	      // taking the source's. That keeps the alias arrays and the new genes bound to this
	      // table, and the two tables hold no common DoubleValue.
	      for(int i=0;i<_aAtoms.length;i++)
	         {//z parameter cannot be gene
	           _aAtoms[i][0]=new Integer(((Integer)pattern._aAtoms[i][0]).intValue());
	           DoubleValue atomQuant=(DoubleValue)pattern._aAtoms[i][2];
	         ((DoubleValue)_aAtoms[i][2]).setValue(atomQuant.getValue());
	         ((DoubleValue)_aAtoms[i][2]).setGene(atomQuant.isGene());
	         
	             DoubleValue atomPos=(DoubleValue)pattern._aAtoms[i][1];
	            ((DoubleValue)_aAtoms[i][1]).setValue(atomPos.getValue());
	            ((DoubleValue)_aAtoms[i][1]).setGene(atomPos.isGene());
	         
	         }        
		//setup distance
	   _dSpacing.setValue(pattern._dSpacing.getValue());
	   _dSpacing.setGene(pattern._dSpacing.isGene());
	   
	   _dSpacingDelta.setValue(pattern._dSpacingDelta.getValue());
	   _dSpacingDelta.setGene(pattern._dSpacingDelta.isGene());
	   
	   //genes
		AbstractLayerGene[] genes=createGenes();
		// Genes are paired by index, so the source's array must hold at least the six genes in the
		// order createGenes builds them. A shorter array throws ArrayIndexOutOfBoundsException.
		// Each fresh gene is bound to this layer's values and is handed the source gene at the
		// same index.
		AbstractLayerGene[] patternGenes=pattern.getGenes();
		for(int i=0;i<genes.length;i++)
		  {
			genes[i].updateTo(patternGenes[i]);
		  }
		  
		setGenes(genes);
		
	   // Runs after the values and genes are copied, so it works from the copied values.
	   computeCommonFactors(_aAtoms,_dSpacing,_dSpacingDelta);
	   }
	
	/**
	 * Gene order is what the copy constructor relies on. Several genes hold the same objects: the
	 * quantities of rows 1 and 2 are reached by the interlayer content, interlayer iron and
	 * interlayer vacancy genes.
	 */
	private AbstractLayerGene[] createGenes()
	 {
	  AbstractLayerGene[] genes=new AbstractLayerGene[6];
	  
	  //octahedral iron factor
	  ContentRatioGene octIronGene=
		  new ContentRatioGene(((DoubleValue)_aAtoms[OCT_FE_ID][2]).getValue(),
				  OCT_FE_DECAY_CONST,
				  (DoubleValue)_aAtoms[OCT_MG_ID][2],
				  (DoubleValue)_aAtoms[OCT_FE_ID][2]);
	  // Gene 0 starts from the current octahedral iron quantity, 0.5 by default. It gets the
	  // magnesium object of row 9 and the iron object of row 8.
	  octIronGene.setName("oct iron content");
	  genes[0]=octIronGene;
	
	  //d spacing
	  RelatedPositionGene interPosGene=
		  new RelatedPositionGene(D_SPACING_LOW,
				  D_SPACING_HIGH,
				  D_SPACING_DEFAULT,
				  D_SPACING_DECAY_CONST,
				  _aInterPos,
				  _adInterRelativePos,
				  _dSpacing,
				  
				  ((DoubleValue)_aAtoms[UPPER_OXY_ID][1]).getValue());	  
	  // The last argument is row 4's position (6.54) read as a double when createGenes runs, so
	  // later changes to that position do not reach this gene.
	  interPosGene.setName("d-spacing");
	  genes[1]=interPosGene;
	  
	  //interlayer content
	  RelativeContentGene interContGene=
		    new RelativeContentGene(INTER_CONT_FACTOR_LOW, 
		    		INTER_CONT_FACTOR_HIGH,
		    		INTER_CONT_FACTOR_DEFAULT, 
		    		INTER_CONT_FACTOR_DECAY_CONST, 
		    		_aInterQuant,
		    		_adInterOrigValues);
	  // Range 0.5 to 1.0 with default 1.0, applied to the four quantities in _aInterQuant against
	  // _adInterOrigValues.
	  interContGene.setName("interlayer content");
	  genes[2]=interContGene;
	  
	  //interlayer cations- recorgnize Mg, Fe 
	  //analog octahedral iron
	  ContentRatioGene intIronGene=
		  new ContentRatioGene(((DoubleValue)_aAtoms[INT_FE_ID][2]).getValue(),
				  OCT_FE_DECAY_CONST,
				  (DoubleValue)_aAtoms[INT_MG_ID][2],
				  (DoubleValue)_aAtoms[INT_FE_ID][2]);
	  // Mirrors gene 0 with the same decay constant, but uses interlayer rows 2 (Mg) and 1 (Fe);
	  // its starting value is row 1's quantity, 1.
	  intIronGene.setName("interlayer iron content");
	  
	  
	  //IRON/MG
	  genes[3]=intIronGene;
	  
	  
		
	  //interlayer vacancy
	  RelativeContentGeneBasedOnActualContentChloriteOctahedral interlayerVacancyGene=
		   new RelativeContentGeneBasedOnActualContentChloriteOctahedral(
				 INTER_CONT_FACTOR_LOW,
				 INTER_CONT_FACTOR_HIGH,
				 INTER_CONT_FACTOR_DEFAULT, 
				 INTER_CONT_FACTOR_DECAY_CONST,
				 this._aInterlayerQuant,
				 this._adInterlayerOrigValues);
	  // Uses the same 0.5 to 1.0 range and decay constant as the interlayer content gene, but
	  // works on rows 1 and 2 only.
	  interlayerVacancyGene.setName("vacancy in interlayer");
	  genes[4]=interlayerVacancyGene;
		
	  
	  
	  //additional layer spacing
	  DoubleValue[] aDSpacingDelta={_dSpacingDelta};
	  ContentGene deltaDSpacingGene=
		  new ContentGene(D_DELTA_LOW,
				  	      D_DELTA_HIGH,
				  	      D_DELTA_DEFAULT,
				  	      D_DELTA_DECAY_CONST,
				  	      aDSpacingDelta);
	  // Created inactive, with a range of 0 to 0.5.
	  deltaDSpacingGene.setActive(false);
	  deltaDSpacingGene.setName("delta d-spacing");
	  genes[5]=deltaDSpacingGene;
		
	  return genes;
	 }	
	
	/**
	 * Repeats the constructors' final call with this layer's table, d-spacing and delta.
	 */
	@Override
	public void computeCommonFactors() 
	   {
	    computeCommonFactors(_aAtoms,_dSpacing,_dSpacingDelta);
	   }
	
	
	@Override
	public String getName() 
	   {
        return NAME;
	   }

	
	@Override
	protected double getBCellParam() 
	   {
	   // Grows linearly with the summed iron quantity of rows 8 and 1. With the defaults, 0.5 + 1
	   // = 1.5 gives 9.22 + 0.014 × 1.5 = 9.241.
	   return 9.22+0.014*
			( ((DoubleValue)(_aAtoms[OCT_FE_ID][2])).getValue() +
			  ((DoubleValue)(_aAtoms[INT_FE_ID][2])).getValue()
			)
			;
	   }
	}
