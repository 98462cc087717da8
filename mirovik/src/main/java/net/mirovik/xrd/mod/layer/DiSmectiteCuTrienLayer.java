/*
 * Builds a layer on AbstractSmectite from a fourteen-row atom table, five genes bound to its
 * cells, and two spacing values. The first constructor calls the inherited setOctIron and
 * setSiliconPosition on the table before building genes. The copy constructor does not call them;
 * it takes every row from the source instead. createGenes gives the genes wide bounds and then
 * sets narrower limits on four of them through their connectors. Both constructors end with
 * computeCommonFactors over the table and spacings.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGene;

/**
 * <p>Title: DiSmectiteCuTrienLayer</p>
 */
public class DiSmectiteCuTrienLayer
    extends AbstractSmectite
    implements Serializable {

  private static final long serialVersionUID = 732445168887207336L;

  // ------------------------------------------------------------------------
  // -- variables
  // ------------------------------------------------------------------------
  private static final double D_SPACING_LOW = 12;
  private static final double D_SPACING_HIGH = 14;
  private static final double D_SPACING_DEFAULT = 13.2;
  private DoubleValue _dSpacing = new DoubleValue (D_SPACING_DEFAULT);
  // delta d spacing
  private static final double D_DELTA_LOW = 0;
  private static final double D_DELTA_HIGH = 0.75;
  private static final double D_DELTA_DEFAULT = 0;
  private DoubleValue _dSpacingDelta = new DoubleValue (D_DELTA_DEFAULT);

  /**
   * Rows 0 and 1 sit at 8.72 and 10.72, while rows 2 and 3 both sit at 9.72. Each pair's
   * quantities are handed together to one content gene.
   */
  private Object[][] _aAtoms = new Object[][] {
      //   atom id,     position,    quantity
           { new Integer(24),new DoubleValue(8.72), new DoubleValue( 0.60)},
           { new Integer(24),new DoubleValue(10.72), new DoubleValue( 0.60)},
           { new Integer(25),new DoubleValue(9.72), new DoubleValue(0.60)},
           { new Integer(25),new DoubleValue(9.72), new DoubleValue(0.60)},
           { new Integer( 1),new DoubleValue(6.54), new DoubleValue(6)},
           { new Integer( 4),new DoubleValue(5.97), new DoubleValue(4)},
           { new Integer( 1),new DoubleValue(4.33), new DoubleValue(4)},
           { new Integer(12),new DoubleValue(4.33), new DoubleValue(2)},
           { new Integer( 6),new DoubleValue(3.27), new DoubleValue(0.5)},
           { new Integer( 5),new DoubleValue(3.27), new DoubleValue(3.5)},
           { new Integer(12),new DoubleValue(2.21), new DoubleValue(2)},
           { new Integer( 1),new DoubleValue(2.21), new DoubleValue(4)},
           { new Integer( 4),new DoubleValue(0.57), new DoubleValue(4)},
           { new Integer( 1),new DoubleValue( 0), new DoubleValue(6)},
    };
  private DoubleValue[] _aInterPos = new DoubleValue[] {
      (DoubleValue) _aAtoms[0][1], (DoubleValue) _aAtoms[1][1],
      (DoubleValue) _aAtoms[2][1], (DoubleValue) _aAtoms[3][1]};
  /**
   * Four zeros, one for each _aInterPos entry, in the same order.
   */
  private double[] _adInterRelativePos = new double[] {0, 0, 0, 0};
  private static final double INTER_TRIEN_CONT_LOW = 0;
  private static final double INTER_TRIEN_CONT_HIGH = 1;
  /**
   * The Trien gene receives this 0.1 as its default, while rows 2 and 3 hold 0.60 in the table.
   */
  private static final double INTER_TRIEN_CONT_DEFAULT = 0.1;
  private DoubleValue[] _aTrienCont = new DoubleValue[] {
      (DoubleValue) _aAtoms[2][2], (DoubleValue) _aAtoms[3][2]};
  private static final double INTER_CAT_CONT_LOW = 0;
  private static final double INTER_CAT_CONT_HIGH = 1;
  /**
   * The Cu gene receives 0.2 as its default, while rows 0 and 1 hold 0.60 in the table.
   */
  private static final double INTER_CAT_CONT_DEFAULT = 0.2;
  private DoubleValue[] _aCatCont = new DoubleValue[] {
         (DoubleValue) _aAtoms[0][2], (DoubleValue) _aAtoms[1][2]};

  private static final int OCT_FE_ID = 8;
  private static final int OCT_AL_ID = 9;
  /**
   * Rows 5 and 12 are the pair passed to setSiliconPosition in the first constructor.
   */
  private static final int TOP_SILICON_ID = 5;
  private static final int BOTTOM_SILICON_ID = 12;
  private static final int UPPER_OXY_ID = 4;

  private static final String NAME = "di-smectite Cu-Trien";

  public DiSmectiteCuTrienLayer (PatternParams params) {
    super (params);
    // These run before createGenes because the octahedral Fe gene takes its starting value from
    // row 8 at creation.
    setOctIron (_aAtoms, OCT_FE_ID, OCT_AL_ID);
    setSiliconPosition (_aAtoms, TOP_SILICON_ID, BOTTOM_SILICON_ID);
    setGenes (createGenes());
    computeCommonFactors (_aAtoms, _dSpacing, _dSpacingDelta);
  }

  public DiSmectiteCuTrienLayer (AbstractLayer absPattern) {
    super (absPattern);
    // The cast requires the source to be a DiSmectiteCuTrienLayer; any other subclass throws
    // ClassCastException.
    DiSmectiteCuTrienLayer pattern = (DiSmectiteCuTrienLayer)absPattern;
    for (int i = 0; i < _aAtoms.length; i++) {
      // The position and quantity cells are written in place because _aInterPos, _aTrienCont and
      // _aCatCont hold these same DoubleValue objects.
      _aAtoms[i][0] = new Integer(((Integer) pattern._aAtoms[i][0]).intValue());
      DoubleValue atomQuant = (DoubleValue)pattern._aAtoms[i][2];
      ((DoubleValue)_aAtoms[i][2]).setValue(atomQuant.getValue());
      ((DoubleValue)_aAtoms[i][2]).setGene(atomQuant.isGene());
      DoubleValue atomPos = (DoubleValue)pattern._aAtoms[i][1];
      ((DoubleValue)_aAtoms[i][1]).setValue(atomPos.getValue());
      ((DoubleValue)_aAtoms[i][1]).setGene(atomPos.isGene());
    }

    // copy d spacing
    _dSpacing.setValue (pattern._dSpacing.getValue());
    _dSpacing.setGene (pattern._dSpacing.isGene());
    // copy delta d spacing
    _dSpacingDelta.setValue (pattern._dSpacingDelta.getValue());
    _dSpacingDelta.setGene (pattern._dSpacingDelta.isGene());

    // Because createGenes also sets the narrowed limits, those are applied here again before
    // updateTo pairs each new gene with the source's gene at the same index.
    AbstractLayerGene[] genes = createGenes();
    AbstractLayerGene[] patternGenes = pattern.getGenes();
    for (int i = 0; i < genes.length; i++) {
      genes[i].updateTo(patternGenes[i]);
    }
    setGenes(genes);

    computeCommonFactors (_aAtoms, _dSpacing, _dSpacingDelta);
  }


  private AbstractLayerGene[] createGenes() {
    // Order: 0 octahedral iron, 1 d-spacing, 2 Trien content, 3 Cu content, 4 spacing delta. The
    // copy constructor matches genes by this position.
    AbstractLayerGene[] genes = new AbstractLayerGene[5];
    // Gene 0: octahedral Fe content
    ContentRatioGene octIronGene = new ContentRatioGene(
         ((DoubleValue) _aAtoms[OCT_FE_ID][2]).getValue(),
         1.0, (DoubleValue) _aAtoms[OCT_AL_ID][2],
         (DoubleValue) _aAtoms[OCT_FE_ID][2]);
    octIronGene.setName ("oct iron content");
    genes[0] = octIronGene;

    RelatedPositionGene interPosGene = new RelatedPositionGene(
        D_SPACING_LOW, D_SPACING_HIGH, D_SPACING_DEFAULT,
        2.0, _aInterPos, _adInterRelativePos, _dSpacing,
        ((DoubleValue)_aAtoms[UPPER_OXY_ID][1]).getValue());
    interPosGene.setName ("d-spacing");
    genes[1] = interPosGene;

    // The literal 2.0 is the decay constant; every gene here uses 2.0 except the octahedral iron
    // gene, which uses 1.0.
    ContentGene trienContGene = new ContentGene(INTER_TRIEN_CONT_LOW,
        INTER_TRIEN_CONT_HIGH, INTER_TRIEN_CONT_DEFAULT, 2.0,
        _aTrienCont);
    trienContGene.setName ("Trien content");
    genes[2] = trienContGene;

    ContentGene catContGene = new ContentGene(INTER_CAT_CONT_LOW,
        INTER_CAT_CONT_HIGH, INTER_CAT_CONT_DEFAULT, 2.0,
        _aCatCont);
    catContGene.setName ("Cu ion content");
    genes[3] = catContGene;

    DoubleValue[] aDSpacingDelta = new DoubleValue[] {_dSpacingDelta};
    ContentGene deltaDSpacingGene = new ContentGene (D_DELTA_LOW,
        D_DELTA_HIGH, D_DELTA_DEFAULT, 2.0, aDSpacingDelta);
    // Created inactive while _dSpacingDelta holds 0; this gene keeps its 0 to 0.75 range and is
    // not narrowed below.
    deltaDSpacingGene.setActive (false);
    deltaDSpacingGene.setName ("delta d-spacing");
    genes[4] = deltaDSpacingGene;

    // narrower search limits for the genes
    octIronGene.getConnector().getGene().set_dLowLimit(0);
    octIronGene.getConnector().getGene().set_dHighLimit(1);

    interPosGene.getConnector().getGene().set_dLowLimit(12.9);
    interPosGene.getConnector().getGene().set_dHighLimit(13.6);

    trienContGene.getConnector().getGene().set_dLowLimit(0);
    trienContGene.getConnector().getGene().set_dHighLimit(0.25);

    catContGene.getConnector().getGene().set_dLowLimit(0);
    catContGene.getConnector().getGene().set_dHighLimit(0.3);


    return genes;
  }


  @Override
  public void computeCommonFactors () {
    computeCommonFactors (_aAtoms, _dSpacing, _dSpacingDelta);
  }


  @Override
  public String getName() {
    return NAME;
  }

  @Override
  protected double getBCellParam() {
    // Reads row 8's quantity at each call, after setOctIron has run on the table; at the table
    // default of 0.5 this gives 9.0 + 0.035 × 0.5 = 9.0175.
    return 9.0 + 0.035 * ((DoubleValue) _aAtoms[OCT_FE_ID][2]).getValue();
  }

}
