package net.mirovik.xrd.mod.layer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.RelatedPositionAndRatioGene;
import net.mirovik.xrd.mod.gene.RelativeContentGeneBasedOnActualContentChloriteOctahedral;
import net.mirovik.xrd.mod.gene.TotalContentGene;

/**
 * This type of layer represents illite. Octahedral Al and Fe can be substituted
 * with each other. The d-spacing can change.
 * Either a dioctahedral layer is built by this version of the class or a
 * trioctahedral.
 */
public class IlliteLayer extends AbstractLayer
    implements Serializable {

  /**
   * Changing this value stops previously serialized illite layers from being read back.
   */
  private static final long serialVersionUID = 4865849185235808265L;

  /**
   * The constructor fills the given layer structure with values.
   */
  public IlliteLayer(PatternParams basePattern) {
    super(basePattern);

    // Called after super() so that _aAtoms and the octahedral arrays built from it already exist.
    setGenes(createGenes());

    // Compute the common factors for all layers.
    computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
  } // End constructor.

  /**
   * The constructor makes a copy of the given pattern.
   */
  public IlliteLayer(AbstractLayer absPattern) {
    super(absPattern);

    // Throws ClassCastException if the source is not an IlliteLayer.
    IlliteLayer pattern = (IlliteLayer)absPattern;

    // Copy all atoms with z-position and relative quantity.
    for (int i = 0; i < _aAtoms.length; i++) {
      // Copies into the existing DoubleValue objects, because _aOctahedralQuant and the genes
      // reference them; replacing an object would detach them.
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
    // Copy the delta.
    _dSpacingDelta.setValue(pattern._dSpacingDelta.getValue());
    _dSpacingDelta.setGene(pattern._dSpacingDelta.isGene());

    // Fresh genes are bound to this instance's values, then take the source's gene state index by
    // index.
    AbstractLayerGene[] genes = createGenes();
    AbstractLayerGene[] patternGenes = pattern.getGenes();
    for (int i = 0; i < genes.length; i++) {
      genes[i].updateTo(patternGenes[i]);
    } // End for.
    setGenes(genes);

    // Compute the common factors for all layers.
    computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
  } // End constructor.

  /**
   * Creates all genes which are necessary for this layer.
   */
  private AbstractLayerGene[] createGenes() {
    // Fixed order: 0 oct iron, 1 octahedral vacancy, 2 d-spacing, 3 interlayer cation, 4 delta
    // d-spacing. The copy constructor relies on it.
    AbstractLayerGene[] genes = new AbstractLayerGene[5];

    ContentRatioGene octIronGene =
      new ContentRatioGene(
          ((DoubleValue)_aAtoms[OCT_FE_ID][2]).getValue(),
          OCT_FE_DECAY_CONST,
          (DoubleValue)_aAtoms[OCT_AL_ID][2],
          (DoubleValue)_aAtoms[OCT_FE_ID][2]);
    octIronGene.setName("oct iron content");
    // Caps the iron content at OCT_FE_MAX_CONTENT (1.0).
    octIronGene.getConnector().getGene().set_dHighLimit(
        OCT_FE_MAX_CONTENT);
    genes[0] = octIronGene;

    RelativeContentGeneBasedOnActualContentChloriteOctahedral
                  octahedralVacancyGene =
      new RelativeContentGeneBasedOnActualContentChloriteOctahedral(
          0.5,
          1.0,
          0.667,
          2.0,
          _aOctahedralQuant, _adOctahedralOrigValues);
    octahedralVacancyGene.setName(
        "vacancy in octahedral (=0.67 dioctahedral; =1.0 trioctahedral)");
    octahedralVacancyGene.computeVariables();
    genes[1] = octahedralVacancyGene;

    // Moves rows 1 and 0 relative to the upper oxygen, row 2 at z 6.6, which is passed as a plain
    // number.
    RelatedPositionAndRatioGene interPosGene =
      new RelatedPositionAndRatioGene(
          D_SPACING_LOW,
          D_SPACING_HIGH,
          D_SPACING_DEFAULT,
          D_SPACING_DECAY_CONST,
          (DoubleValue)_aAtoms[INT_K_ID][1], (DoubleValue)_aAtoms[INT_NH_ID][1],
          (DoubleValue)_aAtoms[INT_K_ID][2], (DoubleValue)_aAtoms[INT_NH_ID][2],
          _dSpacing,
          ((DoubleValue) _aAtoms[UPPER_OXY_ID][1]).getValue(),
          D_SPACING_DEFAULT, 10.35);
    interPosGene.setName("d-spacing");
    // Kept in the array while inactive, so the gene indices still line up with copies.
    interPosGene.setActive(false);
    genes[2] = interPosGene;

    // The gene starts from the content of row 1 (1.9) and acts on rows 1 and 0.
    TotalContentGene interContGene =
      new TotalContentGene(
          INTER_CONT_LOW, INTER_CONT_HIGH,
          ((DoubleValue)_aAtoms[INT_K_ID][2]).getValue(),
          INTER_CONT_DECAY_CONST,
          (DoubleValue)_aAtoms[INT_K_ID][2],
          (DoubleValue)_aAtoms[INT_NH_ID][2]);
    interContGene.setName("interlayer cation content");
    interContGene.setActive(false);
    genes[3] = interContGene;

    // The delta ranges from 0.0 to 0.6 and starts at 0.0.
    DoubleValue[] aDSpacingDelta = { _dSpacingDelta };
    ContentGene deltaDSpacingGene =
      new ContentGene(D_DELTA_LOW, D_DELTA_HIGH, D_DELTA_DEFAULT,
                      D_DELTA_DECAY_CONST, aDSpacingDelta);
    deltaDSpacingGene.setActive(true);
    deltaDSpacingGene.setName("delta d-spacing");
    genes[4] = deltaDSpacingGene;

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
    // Example: iron content 0.5 gives 9.0 + 0.021 = 9.021; at the cap of 1.0 it gives 9.042.
    return 9.0 + 0.042 * ((DoubleValue)_aAtoms[OCT_FE_ID][2]).getValue();
  } // End method.


  /**
   * Gets the potassium content in the interlayer.
   * @return double The K content.
   */
  public double getKContent() {
    return ((DoubleValue)_aAtoms[INT_K_ID][2]).getValue();
  } // End method.


  /**
   * Reads the layer and reports whether octahedral Fe and Al add up to 4.0.
   */
  private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException {
    // Java serialization keeps object identity within a stream, so _aOctahedralQuant again shares
    // its objects with _aAtoms.
    in.defaultReadObject();
    double octFe = ((DoubleValue)_aAtoms[OCT_FE_ID][2]).getValue();
    double octAl = ((DoubleValue)_aAtoms[OCT_AL_ID][2]).getValue();
    // Fe plus Al is compared with 4.0 to within 1e-08. The result is only printed; nothing is
    // thrown or corrected.
    if (Math.abs(4.0 - octFe - octAl) > 1e-08) {
      System.out.println("Mismatch in oct cation, Fe: " + octFe
          + ", Al: " + octAl);
    } else {
      System.out.println("Oct iron in IlliteLayer ok.");
    }
  } // End method.


  /** Class constants. */
  public static final double D_SPACING_LOW = 9.6;
  public static final double D_SPACING_HIGH = 10.7;
  public static final double D_SPACING_DEFAULT = 9.98;

  private static final double D_DELTA_LOW = 0.0;
  private static final double D_DELTA_HIGH = 0.6;
  private static final double D_DELTA_DEFAULT = 0.0;

  /**
   * Bounds of the interlayer cation content.
   */
  public static final double INTER_CONT_LOW = 0.5;
  public static final double INTER_CONT_HIGH = 2.0;
  public static final double INTER_CONT_DEFAULT = 2.0;

  /** The d-spacing of the structure and a delta. */
  private DoubleValue _dSpacing =
    new DoubleValue(D_SPACING_DEFAULT);
  private DoubleValue _dSpacingDelta =
    new DoubleValue(0.0);

  /** Array with atom and density information.
   * First column: Atom type. Second column: z-pos., Third column: rel. content.
   * Change next lines if you add or delete atoms. */
  private Object[][] _aAtoms = new Object[][] {
      { new Integer(16), new DoubleValue(8.29),  new DoubleValue(0.0) },
      { new Integer(7),  new DoubleValue(8.29),  new DoubleValue(1.9) },
      { new Integer(1),  new DoubleValue(6.6),   new DoubleValue(6.0) },
      { new Integer(4),  new DoubleValue(6.02),  new DoubleValue(4.0) },
      { new Integer(1),  new DoubleValue(4.365), new DoubleValue(4.0) },
      { new Integer(12), new DoubleValue(4.365), new DoubleValue(2.0) },
      { new Integer(6),  new DoubleValue(3.3),   new DoubleValue(0.5) },
      { new Integer(5),  new DoubleValue(3.3),   new DoubleValue(5.5) },
      { new Integer(12), new DoubleValue(2.235), new DoubleValue(2.0) },
      { new Integer(1),  new DoubleValue(2.235), new DoubleValue(4.0) },
      { new Integer(4),  new DoubleValue(0.58),  new DoubleValue(4.0) },
      { new Integer(1),  new DoubleValue(0.0),   new DoubleValue(6.0) },
  };

  /**
   * Must follow _aAtoms, because instance fields initialize in textual order. The static index
   * constants are compile-time constants, so declaring them lower is fine.
   */
  private DoubleValue[] _aOctahedralQuant = new DoubleValue[] {
      (DoubleValue)_aAtoms[OCT_FE_ID][2],
      (DoubleValue)_aAtoms[OCT_AL_ID][2]  };
  /**
   * Snapshot of the table contents of rows 6 and 7 (0.5 and 5.5), taken before a copy constructor
   * overwrites the rows.
   */
  private double[]     _adOctahedralOrigValues = new double[] {
      ((DoubleValue)_aAtoms[OCT_FE_ID][2]).getValue(),
      ((DoubleValue)_aAtoms[OCT_AL_ID][2]).getValue() };
  

  /** Class constants. */
  private static final int OCT_FE_ID = 6;
  private static final int OCT_AL_ID = 7;
  
  /**
   * Indices into _aAtoms; update them if rows are added or removed.
   */
  private static final int INT_NH_ID = 0;
  private static final int INT_K_ID = 1;
  private static final int UPPER_OXY_ID = 2;

  /** Decay constants. */
  public static final double OCT_FE_DECAY_CONST = 1.0;
  public static final double D_SPACING_DECAY_CONST = 2.0;
  public static final double INTER_CONT_DECAY_CONST = 2.0;
  private static final double D_DELTA_DECAY_CONST = 2.0;

  /** Maximum content of octahedral iron. */
  private static final double OCT_FE_MAX_CONTENT = 1.0;
  /** Decay constant for the interlayer content. */
  private static final double INTER_CONT_FACTOR_DECAY_CONST = 2.0;

  /** The name of this layer. */
  private static final String NAME = "illite";

} // End class.
