/*
 * Builds an edge from a K table (spacing 12.90) and a 0 table (spacing 3.63) of integer, position
 * and multiplicity rows. One glycol content gene is wired to four multiplicity cells through the
 * _aGlyContent alias array, so setting the gene rewrites rows in both tables at once. The
 * parameter constructor installs that gene and hands the tables to computeCommonFactors. The copy
 * constructor copies cell values from a source of the same class, syncs the gene, then calls
 * updateLayer and recomputes.
 */
package net.mirovik.xrd.mod.layer.edge;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.layer.DoubleValue;

//
// single-glycolated edges
//
public class OneGlyEdges extends AbstractEdge implements Serializable {
   
   private static final long serialVersionUID = -5927613463200101583L;
   
   //
   // what we need to track the layer
   //
   private DoubleValue                       _dSpacingK = new DoubleValue(12.90);
   /**
    * 12.90 − 3.63 = 9.27, the position of row 2 of _aAtomsK. Subtracting 9.27 from rows 0–2
    * (10.17, 9.72, 9.27) yields the _aAtoms0 positions 0.90, 0.45, 0.00.
    */
   private DoubleValue                       _dSpacing0 = new DoubleValue(3.63);
   /**
    * Rows 0 and 2 are the cells the gene drives, starting at 2.0. The rows from 6.54 down to 0.0
    * repeat the SilicateLayerEdge table row for row.
    */
   private Object[][]                 _aAtomsK    = {
      //             Z      pos             multiplicity
      {             new Integer(15),  new DoubleValue(10.17), new DoubleValue(2.0)     },
      {             new Integer(9),   new DoubleValue(9.72),  new DoubleValue(0.4)     },
      {             new Integer(15),  new DoubleValue(9.27),  new DoubleValue(2.0)     },
      
      {             new Integer(1),   new DoubleValue(6.54),  new DoubleValue(6.0)   },
      
      {             new Integer(4),   new DoubleValue(5.97),  new DoubleValue(4.0)   },
      
      {             new Integer(1),   new DoubleValue(4.33),  new DoubleValue(4.0)   },
      {             new Integer(12),  new DoubleValue(4.33),  new DoubleValue(2.00)  },
      
      {             new Integer(6),   new DoubleValue(3.27),  new DoubleValue(0.5)   },
      {             new Integer(5),   new DoubleValue(3.27),  new DoubleValue(3.5)   },
      
      {             new Integer(12),  new DoubleValue(2.21),  new DoubleValue(2.0)   },
      
      {             new Integer(1),   new DoubleValue(2.21),  new DoubleValue(4.0)   },
      
      {             new Integer(4),   new DoubleValue(0.57),  new DoubleValue(4.0)   },
      {             new Integer(1),   new DoubleValue(0.0),   new DoubleValue(6.0)   }
   };
   /**
    * Three rows mirroring rows 0–2 of _aAtomsK. Rows 0 and 2 start at 1.70, equal to GLY_DEFAULT,
    * while their K counterparts start at 2.0.
    */
   private Object[][]                 _aAtoms0    = {
      //             Z      pos             multiplicity
      {             new Integer(15),  new DoubleValue(0.90),  new DoubleValue(1.70)    },
      {             new Integer(9),   new DoubleValue(0.45),  new DoubleValue(0.4)     },
      {             new Integer(15),  new DoubleValue(0.00),  new DoubleValue(1.70)    }
   };
   
   /**
    * Holds four cells (rows 0 and 2 of each table) as the same DoubleValue objects. It must stay
    * below both tables because field initializers run in declaration order.
    */
   private DoubleValue[]              _aGlyContent = {
      (DoubleValue)_aAtomsK[0][2],
      (DoubleValue)_aAtomsK[2][2],
      (DoubleValue)_aAtoms0[0][2],
      (DoubleValue)_aAtoms0[2][2]
   };
   
   //
   // glycolation
   //
   private static final double GLY_LOW_LIMIT =       1.2;
   /**
    * The limits bracket the default, 1.2 ≤ 1.7 ≤ 2.2, and are passed to ContentGene in low, high,
    * default order with the decay constant.
    */
   private static final double GLY_HIGH_LIMIT =      2.2;
   private static final double GLY_DEFAULT =         1.7;
   private static final double GLY_DECAY_CONST =     1.0;
   
   //
   // other semi-constants here
   //
   private static final String        NAME = "one gly";
   
   //
   // constructor with initialization
   //
   public OneGlyEdges(PatternParams params) {
      super(params);
      // The gene must exist before the first computeCommonFactors, since the alias cells it drives
      // belong to the tables passed there.
      setGenes(createGenes());
      computeCommonFactors(_aAtoms0, _dSpacing0, _aAtomsK, _dSpacingK);
   }
   
   //
   // special copy constructor for pattern pool
   //
   public OneGlyEdges(AbstractEdge absPattern) {
      // Throws ClassCastException unless the source is a OneGlyEdges. The loops assume thirteen K
      // rows and three 0 rows in the source.
      super(absPattern);
      OneGlyEdges pattern = (OneGlyEdges)absPattern;
      //
      // bump all the static items of the min and max channels
      //
      for(int i=0; i<_aAtomsK.length; i++) {
         // Writing through setValue rather than assigning the source's DoubleValue keeps
         // _aGlyContent pointing at this instance's cells. Only the Integer in column 0 is
         // replaced outright.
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
      // The one new gene copies the source's gene at index 0; both come from createGenes, so they
      // match.
      AbstractLayerGene[] patternGenes = pattern.getGenes();
      for(int i=0; i<genes.length; i++) {
         genes[i].updateTo(patternGenes[i]);
      }
      setGenes(genes);
      // updateLayer runs only after the synced gene is installed, and the factors are recomputed
      // after it.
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
      // One slot, so the copy constructor's loop runs once.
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
      // Recomputes from the current table contents with the same arguments the constructors use.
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
