/*
 * Models a vermiculite layer with two water positions as an atom table for the XRD pattern
 * calculation, and exposes five genes over it. Rows hold an Integer, a DoubleValue position and a
 * DoubleValue quantity. The arrays below hold those same DoubleValue objects, so the genes edit
 * the table directly. Both constructors build the genes, then pass the table, d-spacing and delta
 * d-spacing to the inherited computeCommonFactors. getBCellParam returns a fixed 9.26 whatever the
 * composition.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGene;

public class VermiculiteTwoWatLayer extends AbstractLayer implements Serializable 
  {
    private static final long serialVersionUID = 7137773257686022398L;

	//geometry
	private static final double D_SPACING_LOW=14.1;
	private static final double D_SPACING_HIGH=14.6;
	private static final double D_SPACING_DEFAULT=14.32;
	private DoubleValue _dSpacing=new DoubleValue(D_SPACING_DEFAULT);
	
	//d-spacing delta- hypothetical layer building
	private static final double D_DELTA_LOW=0.0;
	private static final double D_DELTA_HIGH=0.3;
	private static final double D_DELTA_DEFAULT=0;
	private DoubleValue _dSpacingDelta=new DoubleValue(D_DELTA_DEFAULT);
	
	

	

	/**
	 * Rows 0 and 2, marked as upper and lower oxygen, sit around the cation in row 1. These
	 * positions and the index constants fix the row order, so reordering rows changes what each
	 * gene edits. Octahedral Fe (row 7) starts at 0 and Mg (row 8) starts at 6.
	 */
	private Object[][] _aAtoms=
	   {
		 //z, position, quantity 
		 //oxygen upper
	     {new Integer(13), new DoubleValue(11.49), new DoubleValue(4.3)},
		 //cation
	     {new Integer(10), new DoubleValue(10.43), new DoubleValue(0.65)},
		 //oxygen lower
	     {new Integer(13), new DoubleValue(9.37), new DoubleValue(4.3)},
	     
		 
	     {new Integer(1), new DoubleValue(6.54), new DoubleValue(6)},//TOO SHIFTED? (6.95)
	     
	     //oxy-hydro; in sheet
	     {new Integer(4), new DoubleValue(6.02), new DoubleValue(4)},//TOO SHIFTED? (5.6)
	     {new Integer(1), new DoubleValue(4.33), new DoubleValue(4)},
	     {new Integer(12), new DoubleValue(4.33), new DoubleValue(2)},
	     {new Integer(6), new DoubleValue(3.27), new DoubleValue(0.0)},//TOO SHIFTED,not varying fit (0.29)
	     {new Integer(10), new DoubleValue(3.27), new DoubleValue(6.0)},
	     
		 //oxy-hydro; at ends
	     {new Integer(12), new DoubleValue(2.21), new DoubleValue(2)},//TOO SHIFTED? (1.82)
	     {new Integer(1), new DoubleValue(2.21), new DoubleValue(4)},
	     //this part may vanish
	     {new Integer(4), new DoubleValue(0.52), new DoubleValue(4)},//ending oxy
	     {new Integer(1), new DoubleValue(0), new DoubleValue(6)}//ending hydro
	   };
	
	/**
	 * Position objects of rows 0 to 2 themselves, not copies, moved together by the d-spacing
	 * gene.
	 */
	private DoubleValue[] _aInterPos=
	   {
			(DoubleValue)_aAtoms[0][1],
			(DoubleValue)_aAtoms[1][1],
			(DoubleValue)_aAtoms[2][1]
	    };
	
	/**
	 * Offsets from row 1, read once at initialization: 11.49-10.43 = 1.06, then 0, then 9.37-10.43
	 * = -1.06. This places rows 0 and 2 symmetrically about the cation.
	 */
	private double[] _adInterRelativePos=
	   {
			((DoubleValue)_aAtoms[0][1]).getValue()-((DoubleValue)_aAtoms[1][1]).getValue(),
			0,
			((DoubleValue)_aAtoms[2][1]).getValue()-((DoubleValue)_aAtoms[1][1]).getValue()
	    };
	
	//water content
	private static final double INTER_WAT_CONT_LOW=3.5;
	private static final double INTER_WAT_CONT_HIGH=5.5;
	private static final double INTER_WAT_CONT_DEFAULT=4.3;
	/**
	 * Both water quantities (rows 0 and 2, each 4.3) are handled by a single gene with a range of
	 * 3.5 to 5.5.
	 */
	private DoubleValue[] _aWatCont=
	      {
			  (DoubleValue)_aAtoms[0][2],
			  (DoubleValue)_aAtoms[2][2],
	      };
	
	//cation charged
	private static final double INTER_CAT_CONT_LOW=0.4;
	private static final double INTER_CAT_CONT_HIGH=1.0;
	private static final double INTER_CAT_CONT_DEFAULT=0.65;
	/**
	 * A one-element array holding row 1's quantity (0.65), in the array form the ContentGene
	 * constructor takes.
	 */
	private DoubleValue[] _aCatCont=
    {
			  (DoubleValue)_aAtoms[1][2]
    };
	
	
	
	//GENES
	
	//indicies
	private static final int OCT_FE_ID=7;//octahedral Fe index
	/**
	 * Rows 7 and 8 hold the octahedral pair here, and row 3 gives the position 6.54 that is passed
	 * to the d-spacing gene.
	 */
	private static final int OCT_MG_ID=8;//octahedral Mg index
	private static final int UPPER_OXY_ID=3;
	
	//decay constants
	private static final double OCT_FE_DECAY_CONST=1.0;
	private static final double D_SPACING_DECAY_CONST=2.0;
	private static final double INTER_CONT_DECAY_CONST=2.0;
	private static final double D_DELTA_DECAY_CONST=2.0;
	
	private static final String NAME="vermiculite 2wat";
	/**
	 * Field initializers, including the table and every alias array, run after super(params)
	 * returns, so createGenes sees the filled table.
	 */
	public VermiculiteTwoWatLayer(PatternParams params)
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
	public VermiculiteTwoWatLayer(AbstractLayer absPattern) 
	   {
		super(absPattern);
		// The cast throws ClassCastException if absPattern is another layer type.
		VermiculiteTwoWatLayer pattern=(VermiculiteTwoWatLayer)absPattern;
		// Values and gene flags go into this layer's existing DoubleValue objects. That keeps the
		// alias arrays and the new genes bound to this table rather than to the source's.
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
		// Genes are matched by index, so the source's array must hold at least five genes in the
		// order createGenes produces.
		AbstractLayerGene[] patternGenes=pattern.getGenes();
		for(int i=0;i<genes.length;i++)
		  {
			genes[i].updateTo(patternGenes[i]);
		  }
		  
		setGenes(genes);
		
	   // Runs last, so it works from the copied values.
	   computeCommonFactors(_aAtoms,_dSpacing,_dSpacingDelta);
	   }
	
	/**
	 * Builds five genes in a fixed order, which the copy constructor pairs by index.
	 */
	private AbstractLayerGene[] createGenes()
	 {
	  AbstractLayerGene[] genes=new AbstractLayerGene[5];
	  
	  //octahedral iron factor
	  ContentRatioGene octIronGene=
		  new ContentRatioGene(((DoubleValue)_aAtoms[OCT_FE_ID][2]).getValue(),
				  OCT_FE_DECAY_CONST,
				  1.0,/*const. content*/
				  (DoubleValue)_aAtoms[OCT_MG_ID][2],//changes
				  (DoubleValue)_aAtoms[OCT_FE_ID][2]//changes
		      );
	  // This ContentRatioGene call passes an extra constant 1.0 before the Mg and Fe objects of
	  // rows 8 and 7. Its starting value is row 7's quantity, 0.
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
 			
	  // The last argument is row 3's position, read as a double at this point, so later changes to
	  // that row do not reach the gene.
	  interPosGene.setName("d-spacing");
	  genes[1]=interPosGene;
	  	  
	  ContentGene watContGene=new ContentGene(INTER_WAT_CONT_LOW,
			  INTER_WAT_CONT_HIGH,
			  INTER_WAT_CONT_DEFAULT,
			  INTER_CONT_DECAY_CONST,
			  _aWatCont);
	  watContGene.setName("water content");
	  genes[2]=watContGene;
	  
	  ContentGene catContGene=new ContentGene(INTER_CAT_CONT_LOW,
			  INTER_CAT_CONT_HIGH,
			  INTER_CAT_CONT_DEFAULT,
			  INTER_CONT_DECAY_CONST,
			  _aCatCont);
	  // Range 0.4 to 1.0, with a default of 0.65 that matches row 1's starting quantity.
	  catContGene.setName("interlayer cation content");
	  genes[3]=catContGene;
	  
	  //additional layer spacing
	  DoubleValue[] aDSpacingDelta={_dSpacingDelta};
	  ContentGene deltaDSpacingGene=
		  new ContentGene(D_DELTA_LOW,
				  	      D_DELTA_HIGH,
				  	      D_DELTA_DEFAULT,
				  	      D_DELTA_DECAY_CONST,
				  	      aDSpacingDelta);
	  // Created inactive, with a range of 0 to 0.3.
	  deltaDSpacingGene.setActive(false);
	  deltaDSpacingGene.setName("delta d-spacing");
	  genes[4]=deltaDSpacingGene;
	  
	  
		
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
	    // A fixed value, so the quantities of rows 7 and 8 do not affect it.
	    return 9.26;
	   }
  }
