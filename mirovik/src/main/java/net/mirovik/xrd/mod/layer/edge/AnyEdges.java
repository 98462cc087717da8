package net.mirovik.xrd.mod.layer.edge;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.layer.DoubleValue;

/**
 * An edge whose atom tables and d-spacings are supplied by the caller, as deserializeXML does. It
 * defines no genes.
 */
public class AnyEdges extends AbstractEdge implements Serializable {

	private static final long serialVersionUID = -2543521627187187686L;
	
	//	d-spacing
	private DoubleValue _dSpacing0 = null;
	/**
	 * These hide the inherited fields of the same names. computeCommonFactors hands the same
	 * objects to the base class, so both refer to one set of values.
	 */
	private DoubleValue _dSpacingK = null;
	//	occupation of atoms
	private Object [][] _aAtomsK = null;
	private Object [][] _aAtoms0 = null;
	//	name of the edge
	private String NAME = "user defined";
	
	/**
	 * Creates an instance of <code>AnyEdges</code> capable to compute the
	 * phyllosilicate structure defined by the parameters <code>aAtoms0</code>,
	 * <code>aAtomsK</code>, <code>dSpacing0</code>, <code>dSpacingK</code>.
	 * <p>Set the variable values of the atoms to zero if they are not present
	 * in the structure.</p>
	 * <pre><code>
	 *  uuuuuuuuuuuu
	 *  000000000000 
	 *  uuuuuuuuuuuu 
	 *  </code></pre>
	 * <p>Note: the object cannot compute any pattern yet.
	 * 
	 * @param params Pattern parameters.
	 */
	public AnyEdges(PatternParams params,
					Object [][] aAtoms0, Object [][] aAtomsK,
					DoubleValue dSpacing0, DoubleValue dSpacingK) {
		
		super(params);
		
		_aAtoms0 = aAtoms0;
		_aAtomsK = aAtomsK;
		_dSpacing0 = dSpacing0;
		_dSpacingK = dSpacingK;

		// Genes are set before the common factors are computed, the same order as in BruciteEdge.
		setGenes(createGenes());
		
		computeCommonFactors(_aAtoms0, _dSpacing0, _aAtomsK, _dSpacingK);
		
	}
	
	public AnyEdges(AbstractEdge absPattern) {
		
		super(absPattern);
		
		AnyEdges pattern = (AnyEdges)absPattern;
		//	the tables and d-spacings come from the caller, so the copy gets its own to fill
		_aAtomsK = new Object[pattern._aAtomsK.length][];
		_aAtoms0 = new Object[pattern._aAtoms0.length][];
		_dSpacingK = new DoubleValue(0.0);
		_dSpacing0 = new DoubleValue(0.0);
		NAME = pattern.NAME;
		
		//	copy atom types, contents and positions
		for(int i = 0;i < _aAtomsK.length;i++) {
			_aAtomsK[i] = new Object[] {null, new DoubleValue(0.0), new DoubleValue(0.0)};
			_aAtomsK[i][0] = new Integer(((Integer)pattern._aAtomsK[i][0]).intValue());
			DoubleValue atomQuant = (DoubleValue)pattern._aAtomsK[i][2];
			((DoubleValue)_aAtomsK[i][2]).setValue(atomQuant.getValue());
			((DoubleValue)_aAtomsK[i][2]).setGene(atomQuant.isGene());
			DoubleValue atomPos = (DoubleValue)pattern._aAtomsK[i][1];
			((DoubleValue)_aAtomsK[i][1]).setValue(atomPos.getValue());
			((DoubleValue)_aAtomsK[i][1]).setGene(atomPos.isGene());
		}
		for(int i = 0;i < _aAtoms0.length;i++) {
			_aAtoms0[i] = new Object[] {null, new DoubleValue(0.0), new DoubleValue(0.0)};
			_aAtoms0[i][0] = new Integer(((Integer)pattern._aAtoms0[i][0]).intValue());
			DoubleValue atomQuant = (DoubleValue)pattern._aAtoms0[i][2];
			((DoubleValue)_aAtoms0[i][2]).setValue(atomQuant.getValue());
			((DoubleValue)_aAtoms0[i][2]).setGene(atomQuant.isGene());
			DoubleValue atomPos = (DoubleValue)pattern._aAtoms0[i][1];
			((DoubleValue)_aAtoms0[i][1]).setValue(atomPos.getValue());
			((DoubleValue)_aAtoms0[i][1]).setGene(atomPos.isGene());
		}
		//	copy values of DoubleValue objects
		_dSpacingK.setValue(pattern._dSpacingK.getValue());
		_dSpacingK.setGene(pattern._dSpacingK.isGene());
		_dSpacing0.setValue(pattern._dSpacing0.getValue());
		_dSpacing0.setGene(pattern._dSpacing0.isGene());
		
		//	copy only the attributes of genes remaining the same objects
		AbstractLayerGene [] genes = createGenes();
		AbstractLayerGene [] patternGenes = pattern.getGenes();
		for(int i = 0;i < genes.length;i++) {
			genes[i].updateTo(patternGenes[i]);
		}
		setGenes(genes);
		updateLayer();
		
		computeCommonFactors(_aAtoms0, _dSpacing0, _aAtomsK, _dSpacingK);

	}
	
	/**
	 * With an empty gene array, the gene copy loop in the copy constructor does nothing.
	 */
	private AbstractLayerGene [] createGenes() {
		
		//	no gene available
		
		return new AbstractLayerGene[0];
		
	}
	
	@Override
	public void computeCommonFactors() {
		
		// Recomputes from the tables given at construction, so edits made to those DoubleValue
		// objects are picked up here.
		computeCommonFactors(_aAtoms0, _dSpacing0, _aAtomsK, _dSpacingK);
		
	}
	
	@Override
	public String getName() {
		
		return NAME;
		
	}
	
	/**
	 * Replaces the default "user defined". The null check runs only when assertions are enabled.
	 */
	public void setName(String sName) {
		
		assert sName != null;
		
		NAME = sName;
		
	}

}
