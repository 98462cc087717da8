/*
 * Models a smectite layer with one glycol sheet in the interlayer as a table of atoms, each with a
 * type code, position and quantity in mutable DoubleValue objects. The first constructor hands the
 * table and row indices to the inherited setOctIron and setSiliconPosition. Both constructors then
 * build five genes over aliases of table entries and call computeCommonFactors. Genes and alias
 * arrays share the table's objects, so any value a gene writes lands in the atom table.
 * getBCellParam derives the b cell parameter from the octahedral iron quantity.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGene;

/**
 * Di-smectite with one glycol layer in the interlayer.
 */
public class DiSmectiteOneGlyLayer extends AbstractSmectite implements Serializable {

  private static final long serialVersionUID = -5833087213765726142L;
  private static final double D_SPACING_LOW = 12.8;
  private static final double D_SPACING_HIGH = 14.7;
  private static final double D_SPACING_DEFAULT = 12.9;
  private DoubleValue _dSpacing = new DoubleValue(D_SPACING_DEFAULT);
  private static final double D_DELTA_LOW = 0.0;
  private static final double D_DELTA_HIGH = 0.75;
  private static final double D_DELTA_DEFAULT = 0.0;
  private DoubleValue _dSpacingDelta = new DoubleValue(D_DELTA_DEFAULT);
  /**
   * Rows are {type code, position, quantity} from 10.17 down to 0.0, with glycol, cation and
   * glycol at indices 0 to 2 and the silicate layer after them; the index constants below assume
   * this order.
   */
  private Object[][] _aAtoms = new Object[][] {
				//0
    { new Integer(15), new DoubleValue(10.17), new DoubleValue(2.0) },   //glycol
    { new Integer(9), new DoubleValue(9.72), new DoubleValue(0.4) },     //interlayer cation
    { new Integer(15), new DoubleValue(9.27), new DoubleValue(2.0) },    //glycol
    { new Integer(1), new DoubleValue(6.54), new DoubleValue(6.0) },     //O
				//4
    { new Integer(4), new DoubleValue(5.97), new DoubleValue(4.0) },     //Si
    { new Integer(1), new DoubleValue(4.33), new DoubleValue(4.0) },     //O
    { new Integer(12), new DoubleValue(4.33), new DoubleValue(2.0) },    //OH
    { new Integer(6), new DoubleValue(3.27), new DoubleValue(0.5) },     //Fe
				//8
    { new Integer(5), new DoubleValue(3.27), new DoubleValue(3.5) },     //Al3
    { new Integer(12), new DoubleValue(2.21), new DoubleValue(2.0) },    //OH
    { new Integer(1), new DoubleValue(2.21), new DoubleValue(4.0) },     //O
    { new Integer(4), new DoubleValue(0.57), new DoubleValue(4.0) },     //Si
				//12        
    { new Integer(1), new DoubleValue(0.0), new DoubleValue(6.0) }       //O
  };
  /**
   * Live positions of the glycol, cation and glycol rows, given to the d-spacing gene together
   * with the offsets below.
   */
  private DoubleValue[] _aInterPos = new DoubleValue[] {
    (DoubleValue)_aAtoms[0][1], (DoubleValue)_aAtoms[1][1], (DoubleValue)_aAtoms[2][1]
  };
  /**
   * Offsets from the cation row, taken from the initial positions: 10.17 - 9.72 = 0.45, 0 and 9.27
   * - 9.72 = -0.45, so the two glycol rows sit symmetrically about the cation.
   */
  private double[] _adInterRelativePos = new double[] {
    ((DoubleValue)_aAtoms[0][1]).getValue() - ((DoubleValue)_aAtoms[1][1]).getValue(),
    0.0,
    ((DoubleValue)_aAtoms[2][1]).getValue() - ((DoubleValue)_aAtoms[1][1]).getValue()
  };
  private static final double INTER_GLY_CONT_LOW = 1.4;
  private static final double INTER_GLY_CONT_HIGH = 2.2;
  private static final double INTER_GLY_CONT_DEFAULT = 2.0;
  /**
   * Both glycol quantity objects share one content gene, with range 1.4 to 2.2 and default 2.0.
   */
  private DoubleValue[] _aGlyCont = new DoubleValue[] {
    (DoubleValue)_aAtoms[0][2], (DoubleValue)_aAtoms[2][2]
  };
  private static final double INTER_CAT_CONT_LOW = 0.0;
  private static final double INTER_CAT_CONT_HIGH = 0.8;
  private static final double INTER_CAT_CONT_DEFAULT = 0.4;
  /**
   * Single interlayer cation quantity for the cation gene, with range 0.0 to 0.8 and default 0.4.
   */
  private DoubleValue[] _aCatCont = new DoubleValue[] {
    (DoubleValue)_aAtoms[1][2]
  };
  private static final int OCT_FE_ID = 7;
  private static final int OCT_AL_ID = 8;
  /**
   * Silicon rows at positions 5.97 and 0.57, passed to setSiliconPosition by the first
   * constructor.
   */
  private static final int TOP_SILICON_ID = 4;
  private static final int BOTTOM_SILICON_ID = 11;
  private static final int UPPER_OXY_ID = 3;
  private static final String NAME = "di-smectite 1gly";


  public DiSmectiteOneGlyLayer(PatternParams aParams) {
    super(aParams);
    // setOctIron and setSiliconPosition receive the table and row indices before the genes are
    // created and before computeCommonFactors runs.
    setOctIron(_aAtoms, OCT_FE_ID, OCT_AL_ID);
    setSiliconPosition(_aAtoms, TOP_SILICON_ID, BOTTOM_SILICON_ID);
    setGenes(createGenes());
    computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
  }//--------------------------------------------------------------------


  public DiSmectiteOneGlyLayer(AbstractLayer absPattern) {
    super(absPattern);
    // super runs before the field initialisers, so this instance has its own atom table and
    // aliases; values and gene flags are copied into those objects rather than sharing the
    // source's.
    DiSmectiteOneGlyLayer pattern = (DiSmectiteOneGlyLayer)absPattern;
							//1. Atoms
    for (int i=0; i < _aAtoms.length; i++) {
      _aAtoms[i][0] = new Integer(((Integer)pattern._aAtoms[i][0]).intValue());
      DoubleValue atomQuant = (DoubleValue)pattern._aAtoms[i][2];
      ((DoubleValue)_aAtoms[i][2]).setValue(atomQuant.getValue());
      ((DoubleValue)_aAtoms[i][2]).setGene(atomQuant.isGene());
      DoubleValue atomPos = (DoubleValue)pattern._aAtoms[i][1];
      ((DoubleValue)_aAtoms[i][1]).setValue(atomPos.getValue());
      ((DoubleValue)_aAtoms[i][1]).setGene(atomPos.isGene());
    }//foreach atom
							//2. d-Spacing
    _dSpacing.setValue(pattern._dSpacing.getValue());
    _dSpacing.setGene(pattern._dSpacing.isGene());
							//3. Delta d-spacing
    _dSpacingDelta.setValue(pattern._dSpacingDelta.getValue());
    _dSpacingDelta.setGene(pattern._dSpacingDelta.isGene());
							//4. Genes
    AbstractLayerGene[] genes = createGenes();
    // Genes are built from the copied Fe quantity and then updated from the source's gene at the
    // same index, which requires both to come from the same creation order.
    AbstractLayerGene[] patternGenes = pattern.getGenes();
    for (int i=0; i < genes.length; i++) {
      genes[i].updateTo(patternGenes[i]);
    }//for each gene
    setGenes(genes);
							// 5. Common factors
    computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
  }//Deep copy CTOR


  /**
   * Five genes in fixed order: octahedral iron, d-spacing, glycol content, cation content, delta
   * d-spacing; the copy constructor pairs genes by this index.
   */
  private AbstractLayerGene[] createGenes() {
    AbstractLayerGene[] aCreatedGenes = new AbstractLayerGene[5];
							//1. Octahedral iron gene
    ContentRatioGene octIronGene = new ContentRatioGene(((DoubleValue)_aAtoms[OCT_FE_ID][2]).getValue(),
				    1.0,
				    (DoubleValue)_aAtoms[OCT_AL_ID][2], (DoubleValue)_aAtoms[OCT_FE_ID][2]);

    // Starts from the octahedral Fe quantity 0.5 with decay 1.0 over the Al (row 8) and Fe (row 7)
    // objects; the connected gene is then capped at 1.0.
    octIronGene.setName("oct iron content");
    octIronGene.getConnector().getGene().set_dHighLimit(1.0);
    aCreatedGenes[0] = octIronGene;
							//2. Interlayer position
    RelatedPositionGene interPosGene = new RelatedPositionGene(D_SPACING_LOW,
			   D_SPACING_HIGH, D_SPACING_DEFAULT,
			   2.0, _aInterPos, _adInterRelativePos,
			   _dSpacing, ((DoubleValue)_aAtoms[3][1]).getValue());
    interPosGene.setName("d-spacing");
    // The connector's limits 13.3 to 14.2 are narrower than the gene's own range 12.8 to 14.7; the
    // reference position passed is 6.54, the upper oxygen row 3.
    interPosGene.getConnector().getGene().set_dLowLimit(13.3);
    interPosGene.getConnector().getGene().set_dHighLimit(14.2);
    aCreatedGenes[1] = interPosGene;
							//3. Interlayer glycol content
    ContentGene glyContGene = new ContentGene(INTER_GLY_CONT_LOW, INTER_GLY_CONT_HIGH,
		     INTER_GLY_CONT_DEFAULT, 2.0, _aGlyCont);
    glyContGene.setName("glycol content");
    // Raises the connected gene's lower limit to 1.7, inside the 1.4 to 2.2 range.
    glyContGene.getConnector().getGene().set_dLowLimit(1.7);
    aCreatedGenes[2] = glyContGene;
							//4. Interlayer cations content
    ContentGene catContGene = new ContentGene(INTER_CAT_CONT_LOW, INTER_CAT_CONT_HIGH,
		     INTER_CAT_CONT_DEFAULT, 2.0, _aCatCont);
    catContGene.setName("interlayer cation content");
    // The cation gene is inactive while the delta d-spacing gene, with range 0.0 to 0.75, is
    // active, the reverse of DiSmectiteHydroxyInterlayer.
    catContGene.setActive(false);
    aCreatedGenes[3] = catContGene;
							//5. delta d-spacing gene
    DoubleValue[] aDSpacingDelta = new DoubleValue[] { _dSpacingDelta };
    ContentGene deltaDSpacingGene = new ContentGene(D_DELTA_LOW, D_DELTA_HIGH,
						    D_DELTA_DEFAULT,
						    2.0,
						    aDSpacingDelta);
    deltaDSpacingGene.setActive(true);
    deltaDSpacingGene.setName("delta d-spacing");
    aCreatedGenes[4] = deltaDSpacingGene;
    return aCreatedGenes;
  }//------------------------------------------------------------------


  @Override
  public void computeCommonFactors() {
    // Passes this instance's atom table, d-spacing and delta to the inherited computation.
    computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
  }

  @Override
  public String getName() {
    return NAME;
  }//-------------------------------------------------------------------


  @Override
  protected double getBCellParam() {
    // Depends on octahedral Fe alone: with the default 0.5, 9.0 + 0.035 * 0.5 = 9.0175.
    return 9.0 +  0.035* ((DoubleValue)_aAtoms[OCT_FE_ID][2]).getValue();
  }//------------------------------------------------------------------


}//class DiSmectiteOneGlyLayer
