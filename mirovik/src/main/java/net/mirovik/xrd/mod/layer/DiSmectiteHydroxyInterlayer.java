/*
 * Models one layer type for X-ray diffraction pattern simulation as a fixed table of atoms, each
 * with a type code, a position and a quantity held in mutable DoubleValue objects. Several arrays
 * alias chosen DoubleValue objects from that table, and createGenes hands these aliases to five
 * genes, so a gene that writes through them edits the atom table directly. Both constructors build
 * the genes and then call computeCommonFactors with the atoms, d-spacing and delta. The copy
 * constructor first copies values into this instance's own objects, so the aliases stay bound to
 * it. getBCellParam derives the b cell parameter from the two iron quantities.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGene;
import net.mirovik.xrd.mod.gene.RelativeContentGeneInterlayerChlorite;

/**
 * Kind of a transitional phase from smectite to chlorite
 */
public class DiSmectiteHydroxyInterlayer extends AbstractLayer implements Serializable {

  private static final long serialVersionUID = -5936427528765518719L;
  private static final double D_SPACING_LOW = 13.8;
  private static final double D_SPACING_HIGH = 14.6;
  private static final double D_SPACING_DEFAULT = 14.13;
  /**
   * Current d-spacing, starting at the default 14.13 inside the 13.8 to 14.6 range of the
   * d-spacing gene; the same object goes to that gene and to computeCommonFactors.
   */
  private DoubleValue _dSpacing = new DoubleValue(D_SPACING_DEFAULT);
  private static final double D_DELTA_LOW = 0.0;
  private static final double D_DELTA_HIGH = 0.3;
  private static final double D_DELTA_DEFAULT = 0.0;
  private DoubleValue _dSpacingDelta = new DoubleValue(D_DELTA_DEFAULT);
  private static final double INTER_CONT_FACTOR_LOW = 0.2;
  private static final double INTER_CONT_FACTOR_HIGH = 1.0;
  private static final double INTER_CONT_FACTOR_DEFAULT = 1.0;
  private static final double OCT_IRON_LOW = 0.0;
  private static final double OCT_IRON_DEFAULT = 0.5;
  private static final double OCT_IRON_HIGH = 4.0;
  private static final int INT_FE_ID = 1;
  private static final int INT_AL_ID = 2;
  private static final int OCT_FE_ID = 8;
  private static final int OCT_AL_ID = 9;
  private static final int UPPER_OXY_ID = 4;
  /**
   * Each row is {type code, position, quantity}, ordered from the highest position 11.34 down to
   * 0.0; rows 0 to 3 are the hydroxy interlayer sheet and the rest the silicate layer. The index
   * constants and the alias arrays below depend on this row order, so inserting or moving a row
   * means updating all of them.
   */
  private Object[][] _aAtoms = new Object[][] {
				//0
    { new Integer(12), new DoubleValue(11.34), new DoubleValue(6.0) },      //OH group
    { new Integer(6), new DoubleValue(10.32), new DoubleValue(0.5) },       //Fe
    { new Integer(5), new DoubleValue(10.32), new DoubleValue(5.5) },       //Al3
    { new Integer(12), new DoubleValue(9.3), new DoubleValue(6.0) },        //OH group
				//4
    { new Integer(1), new DoubleValue(6.54), new DoubleValue(6.0) },        //O
    { new Integer(4), new DoubleValue(5.97), new DoubleValue(4.0) },        //Si
    { new Integer(1), new DoubleValue(4.33), new DoubleValue(4.0) },        //O
    { new Integer(12), new DoubleValue(4.33), new DoubleValue(2.0) },       //OH
				//8
    { new Integer(6), new DoubleValue(3.27), new DoubleValue(0.5) },        //Fe
    { new Integer(5), new DoubleValue(3.27), new DoubleValue(3.5) },        //Al3
    { new Integer(12), new DoubleValue(2.21), new DoubleValue(2.0) },       //OH
    { new Integer(1), new DoubleValue(2.21), new DoubleValue(4.0) },        //O
				//12
    { new Integer(4), new DoubleValue(0.57), new DoubleValue(4.0) },        //Si
    { new Integer(1), new DoubleValue(0.0), new DoubleValue(6.0) },         //O
  };
  /**
   * Live position objects of the four interlayer rows, given to the d-spacing gene together with
   * the offsets below.
   */
  private DoubleValue[] _aInterPos = new DoubleValue[] {
    (DoubleValue)_aAtoms[0][1], (DoubleValue)_aAtoms[1][1],
    (DoubleValue)_aAtoms[2][1], (DoubleValue)_aAtoms[3][1]
  };
  /**
   * Offsets of each interlayer row from the Fe row, taken once from the initial positions: 11.34 -
   * 10.32 = 1.02, 0, 0 and 9.3 - 10.32 = -1.02.
   */
  private double[] _adInterRelativePos = new double[] {
    ((DoubleValue)_aAtoms[0][1]).getValue() - ((DoubleValue)_aAtoms[1][1]).getValue(),
    0.0,
    0.0,
    ((DoubleValue)_aAtoms[3][1]).getValue() - ((DoubleValue)_aAtoms[1][1]).getValue()
  };
  /**
   * Live quantity objects of the four interlayer rows, given to the interlayer content gene.
   */
  private DoubleValue[] _aInterQuant = new DoubleValue[] {
    (DoubleValue)_aAtoms[0][2], (DoubleValue)_aAtoms[1][2],
    (DoubleValue)_aAtoms[2][2], (DoubleValue)_aAtoms[3][2]
  };
  /**
   * Starting interlayer quantities 6.0, 0.5, 5.5 and 6.0, captured at construction and passed to
   * the interlayer content gene as a fixed reference next to the live objects above.
   */
  private double[] _adInterOrigValues = new double[] {
    ((DoubleValue)_aAtoms[0][2]).getValue(),
    ((DoubleValue)_aAtoms[1][2]).getValue(),
    ((DoubleValue)_aAtoms[2][2]).getValue(),
    ((DoubleValue)_aAtoms[3][2]).getValue()
  };
  private double[] _adInterOctahedralOrigValues = new double[] {
    ((DoubleValue)_aAtoms[9][2]).getValue(),
    ((DoubleValue)_aAtoms[8][2]).getValue(),
    ((DoubleValue)_aAtoms[2][2]).getValue(),
    ((DoubleValue)_aAtoms[1][2]).getValue()
  };
  /**
   * Octahedral Fe (row 8) then Al (row 9); createGenes passes them to the octahedral iron gene in
   * reverse order, Al first.
   */
  private DoubleValue[] _aOctahedralQuant = new DoubleValue[] {
    (DoubleValue)_aAtoms[8][2], (DoubleValue)_aAtoms[9][2]
  };
  private double[] _adOctahedralOrigValues = new double[] {
    ((DoubleValue)_aAtoms[8][2]).getValue(),
    ((DoubleValue)_aAtoms[9][2]).getValue()
  };
  /**
   * Interlayer Fe (row 1) and Al (row 2), likewise passed Al first to the interlayer iron gene.
   */
  private DoubleValue[] _aInterlayerQuant = new DoubleValue[] {
    (DoubleValue)_aAtoms[1][2], (DoubleValue)_aAtoms[2][2]
  };
  private double[] _adInterlayerOrigValues = new double[] {
    ((DoubleValue)_aAtoms[1][2]).getValue(),
    ((DoubleValue)_aAtoms[2][2]).getValue()
  };
  private static final double OCT_FE_DECAY_CONST = 1.f;
  private static final double D_SPACING_DECAY_CONST = 2.f;
  private static final double INTER_CONT_FACTOR_DECAY_CONST = 2.f;
  private static final double D_DELTA_DECAY_CONST = 2.f;
  private static final double OCT_FE_MAX_CONTENT = 1.0;
  private static final String NAME = "di-smectite tri-HI";


  public DiSmectiteHydroxyInterlayer(PatternParams aParams) {
    super(aParams);
    // createGenes reads the default Fe quantities (0.5 each) as the starting values of the two
    // iron genes, so it must run before any quantity is changed.
    setGenes(createGenes());
    computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
  }//--------------------------------------------------------------------


  /**
   * Does a deep copy.
   */
  public DiSmectiteHydroxyInterlayer(AbstractLayer absPattern) {
    // Field initialisers run after this super call, so this instance already has its own atom
    // table and alias arrays; the steps below copy values into those objects instead of taking the
    // source's objects, which keeps the aliases and genes bound to this instance.
    super(absPattern);
    DiSmectiteHydroxyInterlayer pattern = (DiSmectiteHydroxyInterlayer)absPattern;
							//1. Atoms
    for (int i=0; i < _aAtoms.length; i++) {
      // Type codes are replaced with new Integer objects since no alias array refers to them,
      // while position and quantity objects are updated in place with both value and gene flag.
      _aAtoms[i][0] = new Integer(((Integer)pattern._aAtoms[i][0]). intValue());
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
    // Genes are rebuilt on this instance's objects after the atoms are copied, so their starting
    // values come from the copied quantities; updateTo then pairs them by index with the source's
    // genes, which relies on both coming from the same createGenes order.
    AbstractLayerGene[] patternGenes = pattern.getGenes();
    for (int i=0; i < genes.length; i++) {
      genes[i].updateTo(patternGenes[i]);
    }//for each gene
    setGenes(genes);
							// 5. Common factors
    computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
  }//Deep copy CTOR


  /**
   * Builds five genes in a fixed order: octahedral iron, d-spacing, interlayer iron, interlayer
   * content, delta d-spacing. The copy constructor matches genes by this index, so the order must
   * stay the same.
   */
  private AbstractLayerGene[] createGenes() {
    AbstractLayerGene[] aCreatedGenes = new AbstractLayerGene[5];
							//1.Octahedral Iron Content Gene
    ContentRatioGene octIronGene = new ContentRatioGene(((DoubleValue)_aAtoms[OCT_FE_ID][2]).getValue(),
					       OCT_FE_DECAY_CONST,
					       _aOctahedralQuant[1],
					       _aOctahedralQuant[0]);
    // Starts from the octahedral Fe quantity 0.5 with decay 1.0 over the Al (row 9) and Fe (row 8)
    // objects; the connected gene is then capped at an upper limit of 1.0.
    octIronGene.setName("oct iron content");
    octIronGene.getConnector().getGene().set_dHighLimit(OCT_FE_MAX_CONTENT);
    aCreatedGenes[0] = octIronGene;
							//2.d-Spacing gene
    RelatedPositionGene interPosGene = new RelatedPositionGene(D_SPACING_LOW,
			     D_SPACING_HIGH,
			     D_SPACING_DEFAULT,
			     D_SPACING_DECAY_CONST,
			     _aInterPos,
			     _adInterRelativePos,
			     _dSpacing,
			     ((DoubleValue)_aAtoms[4][1]).getValue());
    // Gets the live interlayer positions, their fixed offsets, the d-spacing object and 6.54, the
    // position of the upper oxygen row 4, with range 13.8 to 14.6 and default 14.13.
    interPosGene.setName("d-spacing");
    aCreatedGenes[1] = interPosGene;
							//3. Interlayer iron/alu ratio gene
    ContentRatioGene intIronGene = new ContentRatioGene(((DoubleValue)_aAtoms[INT_FE_ID][2]).getValue(),
				   1.f, _aInterlayerQuant[1],
				   _aInterlayerQuant[0]);
    // Same form as the octahedral gene but on the interlayer Fe (row 1) and Al (row 2) quantities,
    // starting at 0.5 with decay 1.0 and an upper limit of 1.0.
    intIronGene.setName("interlayer iron content");
    intIronGene.getConnector().getGene().set_dHighLimit(1.f);
    aCreatedGenes[2] = intIronGene;
							//4. Interlayer content gene
    RelativeContentGeneInterlayerChlorite interContGene = new RelativeContentGeneInterlayerChlorite(INTER_CONT_FACTOR_LOW,
						    INTER_CONT_FACTOR_HIGH,
						    INTER_CONT_FACTOR_DEFAULT,
						    INTER_CONT_FACTOR_DECAY_CONST,
						    _aInterQuant,
						    _adInterOrigValues);
    // Works against the original interlayer quantities with a factor range 0.2 to 1.0 and default
    // 1.0; computeVariables is called before the gene is stored.
    interContGene.setName("interlayer content");
    interContGene.computeVariables();
    aCreatedGenes[3] = interContGene;
							//5. delta d-spacing gene
    DoubleValue[] aDSpacingDelta = new DoubleValue[] { _dSpacingDelta };
    ContentGene deltaDSpacingGene = new ContentGene(D_DELTA_LOW, D_DELTA_HIGH,
						    D_DELTA_DEFAULT,
						    D_DELTA_DECAY_CONST,
						    aDSpacingDelta);
    // Created inactive, with range 0.0 to 0.3 and default 0.0, whereas DiSmectiteOneGlyLayer
    // creates its delta gene active.
    deltaDSpacingGene.setActive(false);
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
    // Linear in the sum of octahedral Fe (row 8) and interlayer Fe (row 1): with both at the
    // default 0.5 this gives 9.22 + 0.014 * 1.0 = 9.234.
    return 9.22 +  0.014 * (((DoubleValue)_aAtoms[OCT_FE_ID][2]).getValue() +
			    ((DoubleValue)_aAtoms[INT_FE_ID][2]).getValue());
  }//------------------------------------------------------------------

}//class DiSmectiteHydroxyInterlayer
