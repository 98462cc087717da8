/*
 * Models a layer whose fourteen-row atom table (id, position, quantity) is adjusted by six genes,
 * with the first four rows forming the interlayer group. Several fields hold the same DoubleValue
 * objects as table cells. The quantities in rows 1 and 2 are handed to three different genes, so
 * those genes all act on one pair of numbers. Next to those shared objects, double arrays record
 * the rows' numbers as they stand when the instance is built. Both constructors end with
 * computeCommonFactors. The copy constructor copies values in place, rebuilds the genes and aligns
 * them by index with the source's genes.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGene;
import net.mirovik.xrd.mod.gene.RelativeContentGene;
import net.mirovik.xrd.mod.gene.RelativeContentGeneBasedOnActualContentChloriteOctahedral;

/**
 * <p>Title: ChloriteLayer</p>
 */
public class ChloriteLayer
    extends AbstractLayer
    implements Serializable {

  private static final long serialVersionUID = -5936427528765518719L;

  // ------------------------------------------------------------------------
  // -- variables
  // ------------------------------------------------------------------------
  private static final double D_SPACING_LOW = 14;
  private static final double D_SPACING_HIGH = 14.3;
  private static final double D_SPACING_DEFAULT = 14.1;
  /**
   * The d-spacing gene searches 14 to 14.3 from a default of 14.1; _dSpacing is the shared object
   * it receives.
   */
  private DoubleValue _dSpacing = new DoubleValue (D_SPACING_DEFAULT);
  // delta d spacing
  private static final double D_DELTA_LOW = 0;
  private static final double D_DELTA_HIGH = 0.5;
  private static final double D_DELTA_DEFAULT = 0;
  private DoubleValue _dSpacingDelta = new DoubleValue (D_DELTA_DEFAULT);
  // interlayer content limits
  private static final double INTER_CONT_FACTOR_LOW = 0.5;
  private static final double INTER_CONT_FACTOR_HIGH = 1.0;
  private static final double INTER_CONT_FACTOR_DEFAULT = 1.0;
  // octahedral iron
  private static final double OCT_IRON_LOW = 0;
  private static final double OCT_IRON_DEFAULT = 0.5;
  private static final double OCT_IRON_HIGH = 4;

  /**
   * Each row is {Integer id, DoubleValue position, DoubleValue quantity}; all casts and index
   * constants in this class rely on this layout.
   */
  private Object[][] _aAtoms = new Object[][] {
      //   atom id,     position,    quantity
           { new Integer(12),new DoubleValue(11.34), new DoubleValue(6)},
           { new Integer( 6),new DoubleValue(10.32), new DoubleValue(1)},
           { new Integer(10),new DoubleValue(10.32), new DoubleValue(5)},
           { new Integer(12),new DoubleValue(9.3), new DoubleValue(6)},
           { new Integer( 1),new DoubleValue(6.54), new DoubleValue(6)},
           { new Integer( 4),new DoubleValue(6.02), new DoubleValue(4)},
           { new Integer( 1),new DoubleValue(4.33), new DoubleValue(4)},
           { new Integer(12),new DoubleValue(4.33), new DoubleValue(2)},
           { new Integer( 6),new DoubleValue(3.27), new DoubleValue(0.5)},
           { new Integer( 5),new DoubleValue(3.27), new DoubleValue(3.5)},
           { new Integer(12),new DoubleValue(2.21), new DoubleValue(2)},
           { new Integer( 1),new DoubleValue(2.21), new DoubleValue(4)},
           { new Integer( 4),new DoubleValue(0.52), new DoubleValue(4)},
           { new Integer( 1),new DoubleValue(0), new DoubleValue(6)},
    };
  /**
   * Holds the position objects of rows 0 to 3 themselves, so the d-spacing gene works directly on
   * table cells.
   */
  private DoubleValue[] _aInterPos = new DoubleValue[] {
      (DoubleValue) _aAtoms[0][1],
      (DoubleValue) _aAtoms[1][1],
      (DoubleValue) _aAtoms[2][1],
      (DoubleValue) _aAtoms[3][1]};

  /**
   * Positions measured from row 1: 11.34 − 10.32 = 1.02, then 0 for rows 1 and 2 (both at 10.32),
   * and 9.3 − 10.32 = −1.02. Field initializers run before any constructor body, so these come
   * from the default table even in a copy.
   */
  private double[] _adInterRelativePos = new double[] {
      (((DoubleValue) _aAtoms[0][1]).getValue() -
       ((DoubleValue) _aAtoms[1][1]).getValue()),
      0, 0,
      (((DoubleValue) _aAtoms[3][1]).getValue() -
       ((DoubleValue) _aAtoms[1][1]).getValue())};
  /**
   * Shares the quantity objects of rows 0 to 3 with the table, for the interlayer content gene.
   */
  private DoubleValue[] _aInterQuant = new DoubleValue[] {
      (DoubleValue) _aAtoms[0][2],
      (DoubleValue) _aAtoms[1][2],
      (DoubleValue) _aAtoms[2][2],
      (DoubleValue) _aAtoms[3][2]};
  /**
   * Numbers 6, 1, 5 and 6 taken from the default table. In the copy constructor they are read
   * before the copy loop runs, so they keep these defaults rather than the source's values.
   */
  private double[] _adInterOrigValues = new double[] {
      ((DoubleValue) _aAtoms[0][2]).getValue(),
      ((DoubleValue) _aAtoms[1][2]).getValue(),
      ((DoubleValue) _aAtoms[2][2]).getValue(),
      ((DoubleValue) _aAtoms[3][2]).getValue()};

  private DoubleValue[] _aOctahedralQuant = new DoubleValue[] {
      (DoubleValue) _aAtoms[8][2],
      (DoubleValue) _aAtoms[9][2]};
  private double[] _adOctahedralOrigValues = new double[] {
      ((DoubleValue) _aAtoms[8][2]).getValue(),
      ((DoubleValue) _aAtoms[9][2]).getValue()};
  /**
   * Rows 1 and 2 quantities again, shared with _aInterQuant and with the interlayer iron gene, so
   * genes 2, 3 and 4 all reach the same two objects.
   */
  private DoubleValue[] _aInterlayerQuant = new DoubleValue[] {
      (DoubleValue) _aAtoms[1][2],
      (DoubleValue) _aAtoms[2][2]};
  /**
   * Snapshot of rows 1 and 2 at construction: 1 and 5.
   */
  private double[] _adInterlayerOrigValues = new double[] {
      ((DoubleValue) _aAtoms[1][2]).getValue(),
      ((DoubleValue) _aAtoms[2][2]).getValue()};

  /**
   * Row indices into _aAtoms for the interlayer iron gene; the octahedral pair below indexes rows
   * 8 and 9 in the same way.
   */
  private static final int INT_FE_ID = 1;
  private static final int INT_MG_ID = 2;

  private static final int OCT_FE_ID = 8;
  private static final int OCT_AL_ID = 9;
  /**
   * Row 4 supplies the reference position, 6.54 by default, handed to the d-spacing gene.
   */
  private static final int UPPER_OXY_ID = 4;

  private static final double OCT_FE_DECAY_CONST = 1.0;
  private static final double D_SPACING_DECAY_CONST = 2.0;
  private static final double INTER_CONT_FACTOR_DECAY_CONST = 2.0;
  private static final double D_DELTA_DECAY_CONST = 2.0;

  private static final String NAME = "chlorite";

  public ChloriteLayer (PatternParams params) {
    super (params);
    setGenes (createGenes());
    computeCommonFactors (_aAtoms, _dSpacing, _dSpacingDelta);
  }

  public ChloriteLayer (AbstractLayer absPattern) {
    super (absPattern);
    // The cast requires the source to be a ChloriteLayer; any other subclass throws
    // ClassCastException.
    ChloriteLayer pattern = (ChloriteLayer)absPattern;
    // copy atom content and position
    for (int i = 0; i < _aAtoms.length; i++) {
      // The position and quantity cells are updated in place rather than replaced, because the
      // shared arrays above hold these same DoubleValue objects.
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

    // Built after the copy, so genes start from the source's table values; updateTo pairs genes by
    // index, matching because both come from createGenes.
    AbstractLayerGene[] genes = createGenes();
    AbstractLayerGene[] patternGenes = pattern.getGenes();
    for (int i = 0; i < genes.length; i++) {
      genes[i].updateTo(patternGenes[i]);
    }
    setGenes(genes);

    computeCommonFactors (_aAtoms, _dSpacing, _dSpacingDelta);
  }





  private AbstractLayerGene[] createGenes() {
    // The index order is what the copy constructor's pairing relies on: 0 octahedral iron, 1
    // d-spacing, 2 interlayer content, 3 interlayer iron, 4 interlayer vacancy, 5 spacing delta.
    AbstractLayerGene[] genes = new AbstractLayerGene[6];
    // Gene 0: octahedral Fe content
    ContentRatioGene octIronGene = new ContentRatioGene(
         ((DoubleValue) _aAtoms[OCT_FE_ID][2]).getValue(),
         OCT_FE_DECAY_CONST, (DoubleValue) _aAtoms[OCT_AL_ID][2],
         (DoubleValue) _aAtoms[OCT_FE_ID][2]);
    octIronGene.setName ("oct iron content");
    genes[0] = octIronGene;

    // Row 4's position is passed as a plain double, read once at creation.
    RelatedPositionGene interPosGene = new RelatedPositionGene(
        D_SPACING_LOW, D_SPACING_HIGH, D_SPACING_DEFAULT,
        D_SPACING_DECAY_CONST, _aInterPos, _adInterRelativePos, _dSpacing,
        ((DoubleValue)_aAtoms[UPPER_OXY_ID][1]).getValue());
    interPosGene.setName ("d-spacing");
    genes[1] = interPosGene;

    RelativeContentGene interContGene = new RelativeContentGene (
        INTER_CONT_FACTOR_LOW, INTER_CONT_FACTOR_HIGH,
        INTER_CONT_FACTOR_DEFAULT, INTER_CONT_FACTOR_DECAY_CONST,
        _aInterQuant, _adInterOrigValues);
    interContGene.setName ("interlayer content");
    genes[2] = interContGene;

    // Reuses the octahedral decay constant of 1.0, starts from row 1's quantity (1 by default),
    // and receives rows 2 and 1 as its object pair.
    ContentRatioGene intIronGene = new ContentRatioGene(
         ((DoubleValue) _aAtoms[INT_FE_ID][2]).getValue(),
         OCT_FE_DECAY_CONST, (DoubleValue) _aAtoms[INT_MG_ID][2],
         (DoubleValue) _aAtoms[INT_FE_ID][2]);
    intIronGene.setName ("interlayer iron content");
    genes[3] = intIronGene;

    // Uses the same bounds, default and decay constant as gene 2, but covers only rows 1 and 2,
    // with their snapshot values 1 and 5.
    RelativeContentGeneBasedOnActualContentChloriteOctahedral interlayerVacancyGene =
        new RelativeContentGeneBasedOnActualContentChloriteOctahedral (
            INTER_CONT_FACTOR_LOW, INTER_CONT_FACTOR_HIGH,
            INTER_CONT_FACTOR_DEFAULT, INTER_CONT_FACTOR_DECAY_CONST,
            _aInterlayerQuant, _adInterlayerOrigValues);
    interlayerVacancyGene.setName ("vacancy in interlayer");
    genes[4] = interlayerVacancyGene;

    DoubleValue[] aDSpacingDelta = new DoubleValue[] {_dSpacingDelta};
    ContentGene deltaDSpacingGene = new ContentGene (D_DELTA_LOW,
        D_DELTA_HIGH, D_DELTA_DEFAULT, D_DELTA_DECAY_CONST, aDSpacingDelta);
    // Created inactive while _dSpacingDelta still holds 0.
    deltaDSpacingGene.setActive (false);
    deltaDSpacingGene.setName ("delta d-spacing");
    genes[5] = deltaDSpacingGene;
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
    // Adds the row 8 and row 1 quantities; with the defaults 0.5 and 1 this gives 9.22 + 0.014 ×
    // 1.5 = 9.241. Row 1 is the quantity shared with genes 2, 3 and 4.
    return 9.22 + 0.014 * (((DoubleValue) _aAtoms[OCT_FE_ID][2]).getValue() +
                            ((DoubleValue) _aAtoms[1][2]).getValue());
  }

}
