/*
 * Builds an edge from a K table (spacing 16.86, seventeen rows) and a 0 table (spacing 7.49, seven
 * rows) of integer, position and multiplicity rows. One glycol content gene drives eight
 * multiplicity cells spread over both tables, through the _aGlyContent alias array. The parameter
 * constructor installs the gene and calls computeCommonFactors with both tables and spacings. The
 * copy constructor writes a same-class source's values into this instance's cells, syncs the gene
 * by index, then calls updateLayer and recomputes.
 */
package net.mirovik.xrd.mod.layer.edge;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.layer.DoubleValue;

//
// double-glycolated edges
//
public class TwoGlyEdges extends AbstractEdge implements Serializable {
   
   private static final long serialVersionUID = -1166230542479871695L;
   
   //
   // what we need to track the layer
   //
   private DoubleValue                       _dSpacingK = new DoubleValue(16.86);
   /**
    * 16.86 − 7.49 = 9.37, the position of row 6 of _aAtomsK. Subtracting 9.37 from rows 0–6
    * (14.03, 13.08, 12.21, 11.7, 11.19, 10.32, 9.37) gives the _aAtoms0 positions 4.66, 3.71,
    * 2.84, 2.33, 1.82, 0.95, 0.00.
    */
   private DoubleValue                       _dSpacing0 = new DoubleValue(7.49);
   /**
    * Rows 7 onward repeat the SilicateLayerEdge table. Of rows 0–6, only rows 0, 1, 5 and 6 are in
    * the gene. Rows 2 and 4 keep 1.2 and row 3 keeps 0.4, whatever the gene does.
    */
   private Object[][]                 _aAtomsK    = {
      //             Z      pos             multiplicity
      {             new Integer(15),  new DoubleValue(14.03), new DoubleValue(1.7)     },
      
      {             new Integer(15),  new DoubleValue(13.08), new DoubleValue(1.7)     },
      
      {             new Integer(13),  new DoubleValue(12.21), new DoubleValue(1.2)     },
      
      {             new Integer(9),   new DoubleValue(11.7),  new DoubleValue(0.4)     },
      
      {             new Integer(13),  new DoubleValue(11.19), new DoubleValue(1.2)     },
      
      {             new Integer(15),  new DoubleValue(10.32), new DoubleValue(1.7)     },
      {             new Integer(15),  new DoubleValue(9.37),  new DoubleValue(1.7)     },
      
      {             new Integer(1),   new DoubleValue(6.54),  new DoubleValue(6.0)     },
      {             new Integer(4),   new DoubleValue(5.97),  new DoubleValue(4.0)     },
      {             new Integer(1),   new DoubleValue(4.33),  new DoubleValue(4.0)     },
      {             new Integer(12),  new DoubleValue(4.33),  new DoubleValue(2.0)     },
      {             new Integer(6),   new DoubleValue(3.27),  new DoubleValue(0.5)     },
      {             new Integer(5),   new DoubleValue(3.27),  new DoubleValue(3.5)     },
      {             new Integer(12),  new DoubleValue(2.21),  new DoubleValue(2.0)     },
      {             new Integer(1),   new DoubleValue(2.21),  new DoubleValue(4.0)     },
      {             new Integer(4),   new DoubleValue(0.57),  new DoubleValue(4.0)     },
      {             new Integer(1),   new DoubleValue(0.0),   new DoubleValue(6.0)     }
   };
   /**
    * Row for row, a copy of rows 0–6 of _aAtomsK with the same integers and multiplicities,
    * shifted down by 9.37. The gene therefore edits the same row indexes here.
    */
   private Object[][]                 _aAtoms0    = {
      {             new Integer(15),  new DoubleValue(4.66),  new DoubleValue(1.7)     },
      {             new Integer(15),  new DoubleValue(3.71),  new DoubleValue(1.7)     },
      {             new Integer(13),  new DoubleValue(2.84),  new DoubleValue(1.2)     },
      {             new Integer(9),   new DoubleValue(2.33),  new DoubleValue(0.4)     },
      {             new Integer(13),  new DoubleValue(1.82),  new DoubleValue(1.2)     },
      {             new Integer(15),  new DoubleValue(0.95),  new DoubleValue(1.7)     },
      {             new Integer(15),  new DoubleValue(0.00),  new DoubleValue(1.7)     }
   };
   /**
    * Eight cells, rows 0, 1, 5 and 6 of each table, all starting at 1.7, equal to GLY_DEFAULT.
    * They are the same objects as the table cells, so this field must come after both tables in
    * declaration order.
    */
   private DoubleValue[]              _aGlyContent = {
                                         (DoubleValue)_aAtomsK[0][2],
                                         (DoubleValue)_aAtomsK[1][2],
                                         (DoubleValue)_aAtomsK[5][2],
                                         (DoubleValue)_aAtomsK[6][2],
                                         (DoubleValue)_aAtoms0[0][2],
                                         (DoubleValue)_aAtoms0[1][2],
                                         (DoubleValue)_aAtoms0[5][2],
                                         (DoubleValue)_aAtoms0[6][2]
                                      };
   
   //
   // glycolation
   //
   private static final double GLY_LOW_LIMIT =       1.2;
   /**
    * The same limits, default and decay constant as OneGlyEdges. Here they apply to eight cells
    * instead of four.
    */
   private static final double GLY_HIGH_LIMIT =      2.2;
   private static final double GLY_DEFAULT =         1.7;
   private static final double GLY_DECAY_CONST =     1.0;
   
   //
   // other semi-constants here
   //
   private static final String        NAME = "two gly";
   
   //
   // constructor with initialization
   //
   public TwoGlyEdges(PatternParams params) {
      super(params);
      // The gene is created before computeCommonFactors, over cells of the tables that call
      // receives.
      setGenes(createGenes());
      computeCommonFactors(_aAtoms0, _dSpacing0, _aAtomsK, _dSpacingK);
   }
   
   //
   // special copy constructor for pattern pool
   //
   public TwoGlyEdges(AbstractEdge absPattern) {
      // Throws ClassCastException for any other edge type. The loops assume seventeen K rows and
      // seven 0 rows in the source.
      super(absPattern);
      TwoGlyEdges pattern = (TwoGlyEdges)absPattern;
      //
      // bump all the static items of the min and max channels
      //
      for(int i=0; i<_aAtomsK.length; i++) {
         // Writing through setValue keeps this instance's DoubleValue objects, so _aGlyContent and
         // the gene stay on this instance's tables. Only the column-0 Integer is replaced.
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
      // The single fresh gene takes the state of the source gene at index 0.
      AbstractLayerGene[] patternGenes = pattern.getGenes();
      for(int i=0; i<genes.length; i++) {
         genes[i].updateTo(patternGenes[i]);
      }
      setGenes(genes);
      // updateLayer follows the gene sync, and the factors are recomputed after it.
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
      // One slot; the copy constructor relies on index 0 being the glycol gene.
      AbstractLayerGene[] genes = new AbstractLayerGene[1];
      //
      // glycolation agent content
      //
      ContentGene glyContentGene = new ContentGene(GLY_LOW_LIMIT, GLY_HIGH_LIMIT, GLY_DEFAULT, GLY_DECAY_CONST, _aGlyContent);
      glyContentGene.setName("glycol content");
      genes[0] = glyContentGene;
      return genes;
   }
   
   //
   // compute the common factors for the pattern and layers
   //
   @Override
   public void computeCommonFactors() {
      // Recomputes from the current tables with the constructors' arguments.
      computeCommonFactors(_aAtoms0, _dSpacing0, _aAtomsK, _dSpacingK);
   }
   
   //
   // get the name of the pattern
   //
   @Override
   public String getName() {
      // Returns the fixed constant.
      return NAME;
   }
}
