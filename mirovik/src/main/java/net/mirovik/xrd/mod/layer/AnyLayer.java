/*
 * Layer built directly from a caller-supplied atom table, d-spacing and delta. It has no genes, a
 * fixed b parameter of 9.0 and a name that defaults to "user defined". It keeps its own atom and
 * spacing fields and passes them to AbstractLayer's computeCommonFactors, which stores the same
 * objects in the superclass fields. AbstractLayer.deserializeXML creates layers of this type.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;

public class AnyLayer extends AbstractLayer implements Serializable {

	private static final long serialVersionUID = 787480201629576369L;
	private DoubleValue _dSpacing = null;
	private DoubleValue _dSpacingDelta = null;
	private Object[][] _aAtoms = null;
	private String NAME = "user defined";

	public AnyLayer(PatternParams params, Object[][] aAtoms, DoubleValue dSpacing, DoubleValue dSpacingDelta) {

		super(params);
		
		setGenes(createGenes());

		_aAtoms = aAtoms;
		_dSpacing = dSpacing;
		_dSpacingDelta = dSpacingDelta;

		this.computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}
	
	public AnyLayer(AbstractLayer absPattern) {
		super(absPattern);
		// absPattern must be an AnyLayer; any other layer makes this cast throw
		// ClassCastException.
		AnyLayer pattern = (AnyLayer) absPattern;
		// The table and spacings come from the caller, so the copy gets its own to fill.
		_aAtoms = new Object[pattern._aAtoms.length][];
		_dSpacing = (DoubleValue)pattern._dSpacing.clone();
		_dSpacingDelta = (DoubleValue)pattern._dSpacingDelta.clone();
		NAME = pattern.NAME;
		
		for (int i = 0; i < _aAtoms.length; i++) {
			// Each row gets fresh DoubleValue objects holding the source's value and gene flag, so
			// the copy's atoms can change without affecting the source.
			_aAtoms[i] = new Object[] {null, new DoubleValue(0.0), new DoubleValue(0.0)};
			_aAtoms[i][AbstractElement.ATOM_TYPE] = new Integer(((Integer)pattern._aAtoms[i][AbstractElement.ATOM_TYPE]).intValue());

			DoubleValue atomQuant = (DoubleValue)pattern._aAtoms[i][AbstractElement.ATOM_QUANT];
			((DoubleValue)_aAtoms[i][AbstractElement.ATOM_QUANT]).setValue(atomQuant.getValue());
			((DoubleValue)_aAtoms[i][AbstractElement.ATOM_QUANT]).setGene(atomQuant.isGene());

			DoubleValue atomPos = (DoubleValue)pattern._aAtoms[i][AbstractElement.ATOM_POS];
			((DoubleValue)_aAtoms[i][AbstractElement.ATOM_POS]).setValue(atomPos.getValue());
			((DoubleValue)_aAtoms[i][AbstractElement.ATOM_POS]).setGene(atomPos.isGene());
		}
		AbstractLayerGene[] genes = createGenes();
		AbstractLayerGene[] patternGenes = pattern.getGenes();
		// Genes are matched by index, so both layers must produce the same gene order. createGenes
		// returns none, so this loop does not run.
		for (int i = 0; i < genes.length; i++)
			genes[i].updateTo(patternGenes[i]);
		this.setGenes(genes);
		
		this.computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
	}

	private net.mirovik.xrd.mod.gene.AbstractLayerGene[] createGenes() {
		return new AbstractLayerGene[0];
	}

	@Override
	public void computeCommonFactors() {

		computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);

	}

	@Override
	public String getName() {
		return NAME;
	}

	public void setName(String sName) {
		assert (sName != null);
		this.NAME = sName;
	}

	@Override
	protected double getBCellParam() {
		// Fixed b value; getVolume derives a = 9.0/√3 ≈ 5.196 from it.
		return 9.0;
	}

}
