/*
 * Builds one edge layer from two tables of rows and their two spacings: a K set (spacing 14.1,
 * fourteen rows) and a 0 set (spacing 4.8, four rows). Each row holds an integer, a position and a
 * multiplicity. Genes are built over references to multiplicity cells inside those tables, so a
 * gene change edits the tables in place. The tables and spacings then go to the inherited
 * computeCommonFactors. The copy constructor writes another instance's values into this instance's
 * own cells, rebuilds the genes and syncs them by index, then calls updateLayer before
 * recomputing.
 */
package net.mirovik.xrd.mod.layer.edge;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.layer.DoubleValue;

//
// Bruciteesque layer node
//
public class BruciteEdgeZero extends AbstractEdge implements Serializable {
   
   /**
    * Fixes the serialized form; streams written under a different value are refused on reading.
    */
   private static final long serialVersionUID = -1691625695259328063L;
   
   //
   // what we need to track the layer
   //
   private DoubleValue                       _dSpacingK = new DoubleValue(14.1);
   /**
    * The K spacing minus the 0 spacing is 14.1 − 4.8 = 9.3, the position of row 3 of _aAtomsK.
    * Subtracting 9.3 from rows 0–3 (11.34, 10.32, 10.32, 9.3) gives the _aAtoms0 positions 2.04,
    * 1.02, 1.02, 0.0.
    */
   private DoubleValue                       _dSpacing0 = new DoubleValue(4.8);
   /**
    * The gene code addresses rows by index (1, 2, 8 and 9), so inserting or reordering rows here
    * silently points the genes at other cells. Rows 1 and 2 share position 10.32 and start at
    * multiplicity 0.0. Rows 8 and 9 share 3.27 and start at 1.0 and 5.0.
    */
   private Object[][]                 _aAtomsK    = {
      //             Z      pos       multiplicity
      {             new Integer(12),  new DoubleValue(11.34), new DoubleValue(0.0)     },
      {             new Integer(6),   new DoubleValue(10.32), new DoubleValue(0.0)     },
      {             new Integer(10),  new DoubleValue(10.32), new DoubleValue(0.0)     },
      {             new Integer(12),  new DoubleValue(9.3),   new DoubleValue(0.0)     },
      
      {             new Integer(1),   new DoubleValue(6.54),  new DoubleValue(6.0)   },
      {             new Integer(4),   new DoubleValue(6.02),  new DoubleValue(4.0)   },
      
      {             new Integer(1),   new DoubleValue(4.33),  new DoubleValue(4.0)   },
      {             new Integer(12),  new DoubleValue(4.33),  new DoubleValue(2.0)   },
      
      {             new Integer(6),   new DoubleValue(3.27),  new DoubleValue(1.0)   },
      {             new Integer(10),  new DoubleValue(3.27),  new DoubleValue(5.0)   },
      
      {             new Integer(12),  new DoubleValue(2.21),  new DoubleValue(2.0)   },
      {             new Integer(1),   new DoubleValue(2.21),  new DoubleValue(4.0)   },
      
      {             new Integer(4),   new DoubleValue(0.52),  new DoubleValue(4.0)   },
      {             new Integer(1),   new DoubleValue(0.0),   new DoubleValue(6.0)   },
   };
   /**
    * Mirrors rows 0–3 of _aAtomsK with the same integers and zero multiplicities. Its rows 1 and 2
    * are aliased next to those of _aAtomsK, so the interlayer gene moves both tables together.
    */
   private Object[][]                 _aAtoms0    = {
      //             Z      pos       multiplicity
      {             new Integer(12),  new DoubleValue(2.04),  new DoubleValue(0.0)     },
      {             new Integer(6),   new DoubleValue(1.02),  new DoubleValue(0.0)     },
      {             new Integer(10),  new DoubleValue(1.02),  new DoubleValue(0.0)     },
      {             new Integer(12),  new DoubleValue(0.0),   new DoubleValue(0.0)     },
   };
   
   /**
    * Holds the very DoubleValue objects from column 2 of row 1 of each table, not copies. This
    * works only because Java runs field initializers in textual order; moved above the tables,
    * this field would throw a NullPointerException.
    */
   private DoubleValue[]              _aInterIron = {
      (DoubleValue)_aAtomsK[1][2],
      (DoubleValue)_aAtoms0[1][2]
   };
   /**
    * The same aliasing for row 2 of each table. This array and _aInterIron are the two sides
    * handed to the interlayer gene.
    */
   private DoubleValue[]              _aInterMagnesium = {
      (DoubleValue)_aAtomsK[2][2],
      (DoubleValue)_aAtoms0[2][2]
   };
   
   //
   // genes and gene info
   //
   private static final int           INTK_FE_ID = 1;
   private static final int           OCT_FE_ID = 8;
   private static final int           OCT_MG_ID = 9;
   
   //
   // characteristic constants here
   //
   private static final double        INT_FE_DECAY_CONST = 1.0;
   private static final double        OCT_FE_DECAY_CONST = 1.0;
   
   //
   // other semi-constants here
   //
   private static final String        NAME = "silicate edge";
   
   //
   // constructor with initialization
   //
   public BruciteEdgeZero(PatternParams params) {
      super(params);
      // The genes read their start values from the freshly initialized tables: 0.0 for the
      // interlayer gene and 1.0 for the octahedral one.
      setGenes(createGenes());
      computeCommonFactors(_aAtoms0, _dSpacing0, _aAtomsK, _dSpacingK);
   }
   
   //
   // special copy constructor for pattern pool
   //
   public BruciteEdgeZero(AbstractEdge absPattern) {
      // The cast below throws ClassCastException for any other edge type. Every loop assumes the
      // source tables have the same row counts as these.
      super(absPattern);
      BruciteEdgeZero pattern = (BruciteEdgeZero)absPattern;
      //
      // bump all the static items of the min and max channels
      //
      for(int i=0; i<_aAtomsK.length; i++) {
         // Values are written into this instance's own DoubleValue cells through setValue instead
         // of sharing the source's objects. That keeps the alias arrays and genes of this instance
         // pointing at its own tables. The column-0 Integer has no aliases, so it is simply
         // replaced.
         _aAtomsK[i][0] = new Integer(((Integer)pattern._aAtomsK[i][0]).intValue());
         DoubleValue atomQuant = (DoubleValue)pattern._aAtomsK[i][2];
         ((DoubleValue)_aAtomsK[i][2]).setValue(atomQuant.getValue());
         ((DoubleValue)_aAtomsK[i][2]).setGene(atomQuant.isGene());
         //
         DoubleValue atomPos = (DoubleValue)pattern._aAtomsK[i][1];
         ((DoubleValue)_aAtomsK[i][1]).setValue(atomPos.getValue());
         ((DoubleValue)_aAtomsK[i][1]).setGene(atomPos.isGene());
      }
      for(int i=0; i<_aAtoms0.length; i++) {
         _aAtoms0[i][0] = new Integer(((Integer)pattern._aAtoms0[i][0]).intValue());
         DoubleValue atomQuant = (DoubleValue)pattern._aAtoms0[i][2];
         ((DoubleValue)_aAtoms0[i][2]).setValue(atomQuant.getValue());
         ((DoubleValue)_aAtoms0[i][2]).setGene(atomQuant.isGene());
         //
         DoubleValue atomPos = (DoubleValue)pattern._aAtoms0[i][1];
         ((DoubleValue)_aAtoms0[i][1]).setValue(atomPos.getValue());
         ((DoubleValue)_aAtoms0[i][1]).setGene(atomPos.isGene());
      }
      //
      // bump all the layer static items
      //
      this._dSpacingK.setValue(pattern._dSpacingK.getValue());
      this._dSpacingK.setGene(pattern._dSpacingK.isGene());
      this._dSpacing0.setValue(pattern._dSpacing0.getValue());
      this._dSpacing0.setGene(pattern._dSpacing0.isGene());
      //
      // build new gene set and bump with pattern genes
      //
      AbstractLayerGene[] genes = createGenes();
      // The fresh genes sit over this instance's cells and take the source gene's state by index.
      // This relies on createGenes always producing the same order: interlayer first, octahedral
      // second.
      AbstractLayerGene[] patternGenes = pattern.getGenes();
      for(int i=0; i<genes.length; i++) {
         genes[i].updateTo(patternGenes[i]);
      }
      // The genes are installed before updateLayer. The common factors are recomputed last, from
      // the tables as they stand after that call.
      setGenes(genes);
      updateLayer();
      //
      // get our buddies tight
      //
      computeCommonFactors(_aAtoms0, _dSpacing0, _aAtomsK, _dSpacingK);
   }
   
   //
   // create the genes for the layer
   //
   private AbstractLayerGene[] createGenes() {
      // Two fixed slots: index 0 is the interlayer gene and index 1 is the octahedral gene. The
      // copy constructor pairs genes by these indexes.
      AbstractLayerGene[] genes = new AbstractLayerGene[2];
      //
      // iron in the interlayer
      //
      ContentRatioGene intIronGene = new ContentRatioGene(((DoubleValue)_aAtomsK[1][2]).getValue(), INT_FE_DECAY_CONST, _aInterMagnesium, _aInterIron);
      // This gene starts from row 1's multiplicity (0.0) and takes the two alias arrays as its
      // sides, with one cell from each table on each side.
      intIronGene.setName("interlayer iron content");
      genes[0] = intIronGene;
      //
      // octahedral iron in main structure
      //
      ContentRatioGene octIronGene = new ContentRatioGene(((DoubleValue)_aAtomsK[8][2]).getValue(), OCT_FE_DECAY_CONST,
            (DoubleValue)_aAtomsK[9][2], (DoubleValue)_aAtomsK[8][2]);
      // Rows 9 and 8 start at 5.0 and 1.0, so this gene starts at 1.0 with a pair sum of 6.0. It
      // is given single cells of _aAtomsK only, so _aAtoms0 has no cell in it.
      octIronGene.setName("oct iron content");
      genes[1] = octIronGene;
      return genes;
   }
   
   //
   // compute the common factors for the pattern and layers
   //
   @Override
   public void computeCommonFactors() {
      // Lets the base class redo the computation on demand, with the same four arguments the
      // constructors pass.
      computeCommonFactors(_aAtoms0, _dSpacing0, _aAtomsK, _dSpacingK);
   }
   
   //
   // get the name of the pattern
   //
   @Override
   public String getName() {
      // Returns the fixed constant, whatever the genes or tables hold.
      return NAME;
   }
}
