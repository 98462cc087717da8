/*
 * Builds a plain layer edge from a single K table of ten integer, position and multiplicity rows
 * and spacing 6.54. The 0 side is an empty table with spacing 0.0, and the edge has no genes. Both
 * constructors end by passing the tables and spacings to computeCommonFactors. The copy
 * constructor first copies the source's cell values and spacings into this instance's cells, then
 * calls updateLayer.
 */
package net.mirovik.xrd.mod.layer.edge;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.layer.DoubleValue;

//
// regular 2:1 phyllosilicate layer
//
public class SilicateLayerEdge extends AbstractEdge implements Serializable {
   
   private static final long serialVersionUID = 2742000467599820402L;
   
   //
   // what we need to track the layer
   //
   private DoubleValue                       _dSpacingK = new DoubleValue(6.54);
   /**
    * A zero spacing pairs with the empty _aAtoms0, so only the K side has content. Its top row
    * sits at 6.54, the same as _dSpacingK.
    */
   private DoubleValue                       _dSpacing0 = new DoubleValue(0.0);
   /**
    * The same ten rows, from 6.54 down to 0.0, reappear as the lower block of OneGlyEdges and
    * TwoGlyEdges. Nothing here is tied to a gene, so these values change only through the copy
    * constructor.
    */
   private Object[][]                 _aAtomsK    = {
      //             Z      pos       multiplicity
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
    * Empty, so the copy constructor's second loop runs zero times and computeCommonFactors
    * receives a zero-length table.
    */
   private Object[][]                 _aAtoms0    = {
   };
   
   //
   // other semi-constants here
   //
   private static final String        NAME = "2:1 layer";
   
   //
   // constructor with initialization
   //
   public SilicateLayerEdge(PatternParams params) {
      super(params);
      // createGenes returns a zero-length array, so setGenes receives no genes.
      setGenes(createGenes());
      computeCommonFactors(_aAtoms0, _dSpacing0, _aAtomsK, _dSpacingK);
   }
   
   //
   // special copy constructor for pattern pool
   //
   public SilicateLayerEdge(AbstractEdge absPattern) {
      // Throws ClassCastException unless the source is a SilicateLayerEdge. The first loop assumes
      // the source also has ten K rows.
      super(absPattern);
      SilicateLayerEdge pattern = (SilicateLayerEdge)absPattern;
      //
      // bump all the static items of the min and max channels
      //
      for(int i=0; i<_aAtomsK.length; i++) {
         // Values go into this instance's existing DoubleValue cells via setValue, keeping its own
         // objects. The column-0 Integer is replaced.
         _aAtomsK[i][0] = new Integer(((Integer)pattern._aAtomsK[i][0]).intValue());
         DoubleValue atomQuant = (DoubleValue)pattern._aAtomsK[i][2];
         ((DoubleValue)_aAtomsK[i][2]).setValue(atomQuant.getValue());
         ((DoubleValue)_aAtomsK[i][2]).setGene(atomQuant.isGene());
         //
         DoubleValue atomPos = (DoubleValue)pattern._aAtomsK[i][1];
         ((DoubleValue)_aAtomsK[i][1]).setValue(atomPos.getValue());
         ((DoubleValue)_aAtomsK[i][1]).setGene(atomPos.isGene());
      }
      // Never iterates, because _aAtoms0 has no rows.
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
      // The source's genes are still fetched, but with a zero-length genes array the loop never
      // indexes them.
      AbstractLayerGene[] patternGenes = pattern.getGenes();
      for(int i=0; i<genes.length; i++) {
         genes[i].updateTo(patternGenes[i]);
      }
      setGenes(genes);
      // The empty gene set is installed before updateLayer, and the factors are recomputed after
      // it.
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
      // No gene means every position and multiplicity keeps its initialized or copied value.
      return new AbstractLayerGene[0];
   }
   
   //
   // compute the common factors for the pattern and layers
   //
   @Override
   public void computeCommonFactors() {
      // Recomputes with the same four arguments the constructors pass.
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
