package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.ContentSubstGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGene;

/**
 * Layer built from a fixed 13-row atom table; three genes vary the iron-aluminium ratio, the
 * d-spacing with the interlayer z-positions, and the interlayer contents.
 */
public class HydrotalciteVertSO4WatLayer extends AbstractLayer
    implements Serializable {

  /**
   * Changing this value stops previously serialized layers of this class from being read back.
   */
  private static final long serialVersionUID = 3617114639218476638L;

  /**
   * The constructor fills the given layer structure with values.
   */
  public HydrotalciteVertSO4WatLayer(PatternParams basePattern) {
    super(basePattern);

    // Runs after super() returns, because the field initializers that build _aAtoms and the arrays
    // that share its DoubleValue objects only run then.
    setGenes(createGenes());
    computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
  }

  /**
   * The constructor makes a copy of the given pattern.
   */
  public HydrotalciteVertSO4WatLayer(AbstractLayer absPattern) {
    super(absPattern);

    // Throws ClassCastException if the source is any other layer type.
    HydrotalciteVertSO4WatLayer pattern =
      (HydrotalciteVertSO4WatLayer)absPattern;


    // Copy all atoms with z-position and relative quantity.
    for (int i = 0; i < _aAtoms.length; i++) {
      // Values are written into the DoubleValue objects this instance already owns, not replaced,
      // because _aInterPos, _aInterCont and the genes hold references to those same objects.
      _aAtoms[i][0] = new Integer(((Integer)pattern._aAtoms[i][0]).intValue());
      DoubleValue atomQuant = (DoubleValue)pattern._aAtoms[i][2];
      ((DoubleValue)_aAtoms[i][2]).setValue(atomQuant.getValue());
      ((DoubleValue)_aAtoms[i][2]).setGene(atomQuant.isGene());
      DoubleValue atomPos = (DoubleValue)pattern._aAtoms[i][1];
      ((DoubleValue)_aAtoms[i][1]).setValue(atomPos.getValue());
      ((DoubleValue)_aAtoms[i][1]).setGene(atomPos.isGene());
    } // End for.

    // Copy the d spacing.
    _dSpacing.setValue(pattern._dSpacing.getValue());
    _dSpacing.setGene(pattern._dSpacing.isGene());

    // Genes are built on this instance's own DoubleValues, then take over the source's gene state
    // by array index, so both arrays must list the genes in the same order.
    AbstractLayerGene[] genes = createGenes();
    AbstractLayerGene[] patternGenes = pattern.getGenes();
    for (int i = 0; i < genes.length; i++) {
      genes[i].updateTo(patternGenes[i]);
    } // End for.
    setGenes(genes);

    computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
  } // End method.

  /** Creates all genes for the hydrotalcite vert. */
  private AbstractLayerGene[] createGenes() {
    // Fixed order: 0 oct iron, 1 d-spacing, 2 interlayer content. The copy constructor matches
    // genes by this index.
    AbstractLayerGene[] genes = new AbstractLayerGene[3];

    // Rows 10 and 11 are the two exchanged contents; the starting content of row 10 is 0.0.
    ContentRatioGene octIronGene =
      new ContentRatioGene(
          ((DoubleValue)_aAtoms[OCT_FE_ID][2]).getValue(),
          OCT_FE_DECAY_CONST,
          (DoubleValue)_aAtoms[OCT_AL_ID][2],
          (DoubleValue)_aAtoms[OCT_FE_ID][2]);
    octIronGene.setName("oct iron content");
    genes[0] = octIronGene;

    // The nine interlayer positions are moved together with _dSpacing. The z of row 9 (2.0) is
    // passed as a plain number, so the gene keeps that value, not a link to the atom.
    RelatedPositionGene interPosGene =
      new RelatedPositionGene(
          D_SPACING_LOW,
          D_SPACING_HIGH,
          D_SPACING_DEFAULT,
          D_SPACING_DECAY_CONST,
          _aInterPos,
          _adInterRelativePos,
          _dSpacing,
          ((DoubleValue) _aAtoms[UPPER_OH_ID][1]).getValue());
    interPosGene.setName("d-spacing");
    genes[1] = interPosGene;

    // _aInterCont, _adDefaultInterCont and _abInterAdd are index-aligned, nine entries each,
    // matching rows 0 to 8.
    ContentSubstGene interContGene =
      new ContentSubstGene(
          _aInterCont, _adDefaultInterCont, _abInterAdd,
          INTER_CONTENT_MAX_SHIFT, INTERLAYER_DECAY_CONST);
    interContGene.setName("interlayer content shift");
    genes[2] = interContGene;

    return genes;
  } // End method.

  /**
   * Computes the common factors (k) for all atoms.
   */
  @Override
  public void computeCommonFactors() {
    // Compute the common factors for all layers.
    computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
  } // End method.


  /**
   * Gets the name of this particular pattern.
   */
  @Override
  public String getName() {
    return NAME;
  } // End method.

  /**
   * Gets the B cell parameter for this layer.
   * @return double The B cell parameter of the layer.
   */
  @Override
  protected double getBCellParam() {
    // Fixed value; nothing in this layer changes it.
    return 3.04;
  } // End method.


  /** Class constants. */
  private static final double D_SPACING_LOW = 10.9;
  /**
   * Range of the d-spacing gene; the default of 11.0 lies inside it.
   */
  private static final double D_SPACING_HIGH = 11.3;
  private static final double D_SPACING_DEFAULT = 11.0;

  /** The d-spacing of the structure and a delta. */
  private DoubleValue _dSpacing =
    new DoubleValue(D_SPACING_DEFAULT);
  /**
   * No gene created here refers to the delta; it is only passed to computeCommonFactors.
   */
  private DoubleValue _dSpacingDelta =
    new DoubleValue(0.0);

  /** Array with atom and density information.
   * First column: Atom type. Second column: z-pos., Third column: rel. content. */
  private Object[][] _aAtoms = new Object[][] {
      { new Integer(13), new DoubleValue(8.42), new DoubleValue(1.5) },
      { new Integer(1),  new DoubleValue(8.42), new DoubleValue(1.5) },
      { new Integer(13), new DoubleValue(8.12), new DoubleValue(2.0) },
      { new Integer(3),  new DoubleValue(7.72), new DoubleValue(0.5) },
      { new Integer(1),  new DoubleValue(6.42), new DoubleValue(1.0) },
      { new Integer(3),  new DoubleValue(5.12), new DoubleValue(0.5) },
      { new Integer(13), new DoubleValue(4.72), new DoubleValue(2.0) },
      { new Integer(1),  new DoubleValue(4.42), new DoubleValue(1.5) },
      { new Integer(13), new DoubleValue(4.42), new DoubleValue(1.5) },
      { new Integer(12), new DoubleValue(2.0),  new DoubleValue(6.0) },
      { new Integer(6),  new DoubleValue(1.0),  new DoubleValue(0.0) },
      { new Integer(5),  new DoubleValue(1.0),  new DoubleValue(6.0) },
      { new Integer(12), new DoubleValue(0.0),  new DoubleValue(6.0) },
  };

  /* Positions of the interlayer atoms (the first nine atoms). */
  private DoubleValue[] _aInterPos =
    new DoubleValue[] { (DoubleValue)_aAtoms[0][1], (DoubleValue)_aAtoms[1][1],
                        (DoubleValue)_aAtoms[2][1], (DoubleValue)_aAtoms[3][1],
                        (DoubleValue)_aAtoms[4][1], (DoubleValue)_aAtoms[5][1],
                        (DoubleValue)_aAtoms[6][1], (DoubleValue)_aAtoms[7][1],
                        (DoubleValue)_aAtoms[8][1] };

  /** Relative offsets of the interlayer positions. */
  private double[] _adInterRelativePos =
    new double[] {  2.0,  2.0, 1.7, 1.3, 0.0, -1.3, -1.7, -2.0, -2.0 };

  /** Contents of the interlayer atoms. */
  private DoubleValue[] _aInterCont =
    new DoubleValue[] { (DoubleValue)_aAtoms[0][2], (DoubleValue)_aAtoms[1][2],
                        (DoubleValue)_aAtoms[2][2], (DoubleValue)_aAtoms[3][2],
                        (DoubleValue)_aAtoms[4][2], (DoubleValue)_aAtoms[5][2],
                        (DoubleValue)_aAtoms[6][2], (DoubleValue)_aAtoms[7][2],
                        (DoubleValue)_aAtoms[8][2] };

  /**
   * Snapshot of rows 0 to 8 taken when the fields are initialized, before a copy constructor
   * overwrites them, so it always holds the table values. It must stay below _aInterCont because
   * fields initialize in textual order.
   */
  private double[] _adDefaultInterCont =
    new double[] {  _aInterCont[0].getValue(), 
                    _aInterCont[1].getValue(), 
                    _aInterCont[2].getValue(), 
                    _aInterCont[3].getValue(), 
                    _aInterCont[4].getValue(), 
                    _aInterCont[5].getValue(), 
                    _aInterCont[6].getValue(), 
                    _aInterCont[7].getValue(), 
                    _aInterCont[8].getValue() };
  /** These are the positions which add with the other positions. */
  private boolean[] _abInterAdd =
    new boolean[] {  true, false,  true, false, false, false,  true, false,  true, };
  
  /** Content of interlayer can be shifted in this range. */
  private static final double INTER_CONTENT_MAX_SHIFT = 0.25;

  /** ID of the upper hydroxyl. */
  private static final int UPPER_OH_ID = 9;

  /** Octahedral iron and aluminum content identification. */
  private static final int OCT_FE_ID = 10;
  /**
   * Indices into _aAtoms; update them if rows are added or removed.
   */
  private static final int OCT_AL_ID = 11;
  
  /** Default decay constants. */
  private static final double OCT_FE_DECAY_CONST = 1.0;
  /**
   * Decay constants passed to the d-spacing and interlayer content genes.
   */
  private static final double D_SPACING_DECAY_CONST = 2.0;
  private static final double INTERLAYER_DECAY_CONST = 2.0;

  /** The name of this layer. */
  private static final String NAME = "hydrotalcite vert SO4 wat";

} // End class.
