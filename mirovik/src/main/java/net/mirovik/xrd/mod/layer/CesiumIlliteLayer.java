/*
 * Builds one layer model from a fixed table of atom rows, each holding an id, a position and a
 * quantity, and ties four tunable genes to cells of that table. The fields _aInterPos and
 * _aInterCont hold the same DoubleValue objects as row 0 of the table. createGenes hands those
 * objects to the gene constructors, along with the row 5 and row 6 quantities and the two spacing
 * values. Both constructors end with computeCommonFactors over the table and spacings, so it runs
 * once the genes and values are in place. The copy constructor rebuilds the genes and then aligns
 * them, by array index, with the source layer's genes.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGene;

/**
 * <p>Title: CesiumIlliteLayer</p>
 */
public class CesiumIlliteLayer
    extends AbstractLayer
    implements Serializable {

  private static final long serialVersionUID = -6296208687765344186L;

  // ------------------------------------------------------------------------
  // -- variables
  // ------------------------------------------------------------------------
  private static final double D_SPACING_LOW = 9.6;
  private static final double D_SPACING_HIGH = 11;
  private static final double D_SPACING_DEFAULT = 10.076;
  /**
   * _dSpacing starts at the default and is the same object handed to the d-spacing gene and to
   * computeCommonFactors, so both work on one shared value.
   */
  private DoubleValue _dSpacing = new DoubleValue (D_SPACING_DEFAULT);
  // delta d spacing
  private static final double D_DELTA_LOW = 0;
  private static final double D_DELTA_HIGH = 0.4;
  private static final double D_DELTA_DEFAULT = 0;
  private DoubleValue _dSpacingDelta = new DoubleValue (D_DELTA_DEFAULT);
  // interlayer content limits
  private static final double INTER_CONT_LOW = 0;
  private static final double INTER_CONT_HIGH = 2.5;

  /**
   * Each row is {Integer id, DoubleValue position, DoubleValue quantity}; the index constants
   * below pick rows, and every cast in this class relies on this column order.
   */
  private Object[][] _aAtoms = new Object[][] {
      //   atom id,     position,     quantity
       { new Integer(23),new DoubleValue(8.338), new DoubleValue(1.9)},
       { new Integer( 1),new DoubleValue(6.6), new DoubleValue(6.0)},
       { new Integer( 4),new DoubleValue(6.02), new DoubleValue(4.0)},
       { new Integer( 1),new DoubleValue(4.365), new DoubleValue( 4.0)},
       { new Integer(12),new DoubleValue(4.365), new DoubleValue( 2.0)},
       { new Integer( 6),new DoubleValue(3.3), new DoubleValue( 0.5)},
       { new Integer(5),new DoubleValue(3.3), new DoubleValue( 3.5)},
       { new Integer(12),new DoubleValue(2.235), new DoubleValue( 2.0)},
       { new Integer( 1),new DoubleValue(2.235), new DoubleValue( 4.0)},
       { new Integer( 4),new DoubleValue(0.58), new DoubleValue( 4.0)},
       { new Integer( 1),new DoubleValue( .0), new DoubleValue( 6.0)},
  };
  /**
   * Holds row 0's position object itself rather than its number, so a change made through this
   * array lands in the atom table; the single 0 in _adInterRelativePos pairs with this one entry.
   */
  private DoubleValue[] _aInterPos = new DoubleValue[] {
      (DoubleValue) _aAtoms[0][1]};
  private double[] _adInterRelativePos = new double[] {0};
  /**
   * Holds row 0's quantity object; the interlayer content gene takes its 1.9 as the default, which
   * lies inside the 0 to 2.5 range.
   */
  private DoubleValue[] _aInterCont = new DoubleValue[] {
      (DoubleValue) _aAtoms[0][2]};

  private static final int OCT_FE_ID = 5;
  private static final int OCT_AL_ID = 6;
  private static final int INT_CS_ID = 0;
  private static final int UPPER_OXY_ID = 1;

  private static final double OCT_FE_DECAY_CONST = 1.0;
  private static final double D_SPACING_DECAY_CONST = 2.0;
  private static final double INTER_CONT_DECAY_CONST = 2.0;
  private static final double D_DELTA_DECAY_CONST = 2.0;

  private static final String NAME = "Cs-illite";

  public CesiumIlliteLayer (PatternParams params) {
    super (params);
    setGenes (createGenes());
    computeCommonFactors (_aAtoms, _dSpacing, _dSpacingDelta);
  }

  public CesiumIlliteLayer (AbstractLayer absPattern) {
    super (absPattern);
    // The cast requires the source to be a CesiumIlliteLayer; any other AbstractLayer subclass
    // throws ClassCastException here.
    CesiumIlliteLayer pattern = (CesiumIlliteLayer)absPattern;
    for (int i = 0; i < _aAtoms.length; i++) {
      // The id cell can be replaced with a new Integer, but the position and quantity cells are
      // written in place because _aInterPos and _aInterCont already hold these exact DoubleValue
      // objects.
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

    // Genes are built only after the table is copied, so their starting values come from the
    // source's numbers; updateTo pairs genes by index, which lines up because both arrays come
    // from the same createGenes order.
    AbstractLayerGene[] genes = createGenes();
    AbstractLayerGene[] patternGenes = pattern.getGenes();
    for (int i = 0; i < genes.length; i++) {
      genes[i].updateTo(patternGenes[i]);
    }
    setGenes(genes);

    computeCommonFactors (_aAtoms, _dSpacing, _dSpacingDelta);
  }


  private AbstractLayerGene[] createGenes() {
    // This order is what the copy constructor's index pairing depends on: 0 iron ratio, 1
    // d-spacing, 2 interlayer content, 3 spacing delta.
    AbstractLayerGene[] genes = new AbstractLayerGene[4];
    // Gene 0: octahedral Fe content
    ContentRatioGene octIronGene = new ContentRatioGene(
         ((DoubleValue) _aAtoms[OCT_FE_ID][2]).getValue(),
         OCT_FE_DECAY_CONST, (DoubleValue) _aAtoms[OCT_AL_ID][2],
         (DoubleValue) _aAtoms[OCT_FE_ID][2]);
    octIronGene.setName ("oct iron content");
    genes[0] = octIronGene;

    // Row 1's position, 6.6 by default, is passed as a plain double at creation, so later changes
    // to that row do not reach this gene.
    RelatedPositionGene interPosGene = new RelatedPositionGene(
        D_SPACING_LOW, D_SPACING_HIGH, D_SPACING_DEFAULT,
        D_SPACING_DECAY_CONST, _aInterPos, _adInterRelativePos, _dSpacing,
        ((DoubleValue)_aAtoms[UPPER_OXY_ID][1]).getValue());
    interPosGene.setName ("d-spacing");
    genes[1] = interPosGene;
    ContentGene interContGene = new ContentGene(INTER_CONT_LOW,
        INTER_CONT_HIGH, ((DoubleValue)_aAtoms[INT_CS_ID][2]).getValue(),
        INTER_CONT_DECAY_CONST, _aInterCont);
    interContGene.setName ("interlayer cation content");
    genes[2] = interContGene;
    DoubleValue[] aDSpacingDelta = new DoubleValue[] {_dSpacingDelta};
    ContentGene deltaDSpacingGene = new ContentGene (D_DELTA_LOW,
        D_DELTA_HIGH, D_DELTA_DEFAULT, D_DELTA_DECAY_CONST, aDSpacingDelta);
    // Created inactive while _dSpacingDelta still holds its default of 0.
    deltaDSpacingGene.setActive (false);
    deltaDSpacingGene.setName ("delta d-spacing");
    genes[3] = deltaDSpacingGene;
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
    // Reads row 5's quantity at each call; with its default 0.5 this gives 9.0 + 0.042 × 0.5 =
    // 9.021.
    return 9.0 + 0.042 * ((DoubleValue) _aAtoms[OCT_FE_ID][2]).getValue();
  }

}
