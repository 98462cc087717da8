/*
 * Models a brucite edge with fixed default tables, 14 top rows and 4 bottom rows, and d-spacings
 * of 14.10 (top) and 4.80 (bottom). Two ContentRatioGene objects are bound to content values in
 * those tables. Both constructors build the genes from the tables and then pass the tables to
 * computeCommonFactors. The copy constructor first overwrites the values of its own freshly
 * initialized DoubleValue objects, so the genes and holder arrays keep pointing at objects this
 * instance owns.
 */
package net.mirovik.xrd.mod.layer.edge;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.layer.DoubleValue;

public class BruciteEdge extends AbstractEdge implements Serializable {

	private static final long serialVersionUID = -1691625695259328063L;

	//	d-spacing
	private DoubleValue _dSpacingK = new DoubleValue(14.10D);
	/**
	 * These holders hide AbstractEdge's protected fields of the same names; computeCommonFactors
	 * copies references to them into the base fields, so both point at the same objects.
	 */
	private DoubleValue _dSpacing0 = new DoubleValue(4.80D);
	//	occupation of atoms
	private Object [][] _aAtomsK = { 	{new Integer(12), new DoubleValue(11.34D), new DoubleValue(6.00D)},
										{new Integer(6), new DoubleValue(10.32D), new DoubleValue(1.00D)},
										{new Integer(10), new DoubleValue(10.32D), new DoubleValue(5.00D)},
										{new Integer(12), new DoubleValue(9.30D), new DoubleValue(6.00D)},
										{new Integer(1), new DoubleValue(6.54D), new DoubleValue(6.00D)},
										{new Integer(4), new DoubleValue(6.02D), new DoubleValue(4.00D)},
										{new Integer(1), new DoubleValue(4.33D), new DoubleValue(4.00D)},
										{new Integer(12), new DoubleValue(4.33D), new DoubleValue(2.00D)},
										{new Integer(6), new DoubleValue(3.27D), new DoubleValue(0.00D)},
										{new Integer(10), new DoubleValue(3.27D), new DoubleValue(6.00D)},
										{new Integer(12), new DoubleValue(2.21D), new DoubleValue(2.00D)},
										{new Integer(1), new DoubleValue(2.21D), new DoubleValue(4.00D)},
										{new Integer(4), new DoubleValue(0.52D), new DoubleValue(4.00D)},
										{new Integer(1), new DoubleValue(0.00D), new DoubleValue(6.00D)}
									};
	/**
	 * Rows follow AbstractEdge's layout {type index, position, content}. Rows 1 and 2 of each
	 * table share a position, and their contents sum to 6 (1 + 5); top rows 8 and 9 also share a
	 * position, with contents 0 + 6.
	 */
	private Object [][] _aAtoms0 = { 	{new Integer(12), new DoubleValue(2.04D), new DoubleValue(6.00D)},
										{new Integer(6), new DoubleValue(1.02D), new DoubleValue(1.00D)},
										{new Integer(10), new DoubleValue(1.02D), new DoubleValue(5.00D)},
										{new Integer(12), new DoubleValue(0.00D), new DoubleValue(6.00D)}
									};
	
	/**
	 * This array holds the DoubleValue objects of the content column itself, so a change made
	 * through it shows in both tables; initializers run in textual order, so the tables already
	 * exist here.
	 */
	private DoubleValue [] _aInterIron = { 	(DoubleValue)_aAtomsK[1][2],
											(DoubleValue)_aAtoms0[1][2]

											};
	/**
	 * Pairs with _aInterIron, holding the row-2 contents of the top and bottom tables.
	 */
	private DoubleValue [] _aInterMagnesium = { 	(DoubleValue)_aAtomsK[2][2],
													(DoubleValue)_aAtoms0[2][2]
												};

	//	interlayer iron id
	private static final int INTK_FE_ID = 1;
	//	octahedral iron id
	private static final int OCT_FE_ID = 8;
	//	octahedral magnesium id
	private static final int OCT_MG_ID = 9;

	//	interlayer iron decay const
	private static final double INT_FE_DECAY_CONST = 1.00D;
	//	octahedral iron decay const
	private static final double OCT_FE_DECAY_CONST = 1.00D;
	
	//	name of the edge
	private static final String NAME = "brucite edge";

	public BruciteEdge(PatternParams params) {
		
		// Field initializers, including the tables, run only after super(params) returns, so the
		// base constructor never sees them; the genes are set before the common factors are
		// computed.
		super(params);
		
		setGenes(createGenes());
		
		computeCommonFactors(_aAtoms0, _dSpacing0, _aAtomsK, _dSpacingK);
		
	}
	
	public BruciteEdge(AbstractEdge absPattern) {
		
		super(absPattern);
		
		// The cast throws ClassCastException for any other AbstractEdge subclass.
		BruciteEdge pattern = (BruciteEdge)absPattern;
		
		//	copy atom types, contents and positions
		for(int i = 0;i < _aAtomsK.length;i++) {
			// Both instances start from the same fixed table sizes, so indexing the source by this
			// table's length stays in range. Values are written into existing objects rather than
			// replacing them, which keeps _aInterIron and _aInterMagnesium linked to the tables.
			_aAtomsK[i][0] = new Integer(((Integer)pattern._aAtomsK[i][0]).intValue());
			DoubleValue atomQuant = (DoubleValue)pattern._aAtomsK[i][2];
			((DoubleValue)_aAtomsK[i][2]).setValue(atomQuant.getValue());
			((DoubleValue)_aAtomsK[i][2]).setGene(atomQuant.isGene());
			DoubleValue atomPos = (DoubleValue)pattern._aAtomsK[i][1];
			((DoubleValue)_aAtomsK[i][1]).setValue(atomPos.getValue());
			((DoubleValue)_aAtomsK[i][1]).setGene(atomPos.isGene());
		}
		for(int i = 0;i < _aAtoms0.length;i++) {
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
		// Fresh genes are built over this instance's objects and only take attributes from the
		// source genes, which are paired with them by position.
		AbstractLayerGene [] patternGenes = pattern.getGenes();
		for(int i = 0;i < genes.length;i++) {
			genes[i].updateTo(patternGenes[i]);
		}
		setGenes(genes);
		updateLayer();
		
		computeCommonFactors(_aAtoms0, _dSpacing0, _aAtomsK, _dSpacingK);
		
	}

	private AbstractLayerGene [] createGenes() {
		
		// Gene 0 starts from the top row-1 content (1.00) and spans both tables through the holder
		// arrays. Gene 1 starts from top row 8 (0.00) and takes row 9 (6.00) as its other side.
		// Both use a decay constant of 1.00, and each constructor receives the magnesium holders
		// before the iron ones.
		AbstractLayerGene [] genes = new AbstractLayerGene [2];
		
		//	genes[0] holds information on interlayer iron content
				
		ContentRatioGene intIronGene = new ContentRatioGene(	((DoubleValue)_aAtomsK[INTK_FE_ID][2]).getValue(), INT_FE_DECAY_CONST,
																_aInterMagnesium,
																_aInterIron
															);
		intIronGene.setName("interlayer iron content");
		genes[0] = intIronGene;
		
		//	genes[1] holds information on octahedral iron content

		ContentRatioGene octIronGene = new ContentRatioGene(((DoubleValue)_aAtomsK[OCT_FE_ID][2]).getValue(),OCT_FE_DECAY_CONST,
																(DoubleValue)_aAtomsK[OCT_MG_ID][2],
																(DoubleValue)_aAtomsK[OCT_FE_ID][2]
															);
		octIronGene.setName("oct iron content");
		genes[1] = octIronGene;
		
		return genes;
		
	}
	
	@Override
	public void computeCommonFactors() {
		
		// This rebinds the base fields to this instance's own tables and d-spacings and reruns the
		// common-factor step on their current values.
		computeCommonFactors(_aAtoms0, _dSpacing0, _aAtomsK, _dSpacingK);
		
	}
	
	@Override
	public String getName() {
		
		return NAME;
		
	}

}
