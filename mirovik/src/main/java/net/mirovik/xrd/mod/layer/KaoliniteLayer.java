package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;

/**
 * Kaolinite layer whose atom table stays fixed; only the d-spacing and its delta are varied by
 * genes.
 */
public class KaoliniteLayer extends AbstractLayer
    implements Serializable {

  private static final long serialVersionUID = 6920631252633801974L;

  /**
   * The constructor fills the given layer structure with values.
   */
  public KaoliniteLayer(PatternParams basePattern) {
    super(basePattern);

    // Called after super() so the fields the genes refer to are initialized.
    setGenes(createGenes());

    // Compute the common factors for all layers.
    computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
  } // End method.

  /**
   * The constructor makes a copy of the given pattern.
   */
  public KaoliniteLayer(AbstractLayer absPattern) {
    super(absPattern);

    // Atoms are not copied; no gene of this layer refers to _aAtoms, so the copy keeps the table
    // values.
    KaoliniteLayer pattern =
      (KaoliniteLayer)absPattern;

    // Copy the d spacing.
    _dSpacingDelta.setValue(pattern._dSpacingDelta.getValue());
    _dSpacingDelta.setGene(pattern._dSpacingDelta.isGene());
    _dSpacing.setValue(pattern._dSpacing.getValue());
    _dSpacing.setGene(pattern._dSpacing.isGene());

    // Genes are matched by index with the source's genes.
    AbstractLayerGene[] genes = createGenes();
    AbstractLayerGene[] patternGenes = pattern.getGenes();
    for (int i = 0; i < genes.length; i++) {
      genes[i].updateTo(patternGenes[i]);
    } // End for.
    setGenes(genes);

    // Compute the common factors for all layers.
    computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
  } // End method.

  /**
   * Creates all genes for the kaolinite.
   */
  private AbstractLayerGene[] createGenes() {
    // Fixed order: 0 d-spacing, 1 delta d-spacing.
    AbstractLayerGene[] genes = new AbstractLayerGene[2];

    // The gene holds the _dSpacing object itself, so its changes reach computeCommonFactors.
    DoubleValue[] aDSpacing = { _dSpacing };
    ContentGene dSpacingGene =
      new ContentGene(D_SPACING_LOW, D_SPACING_HIGH, D_SPACING_DEFAULT,
                      D_SPACING_DECAY_CONST, aDSpacing);
    dSpacingGene.setName("d-spacing");
    genes[0] = dSpacingGene;

    DoubleValue[] aDSpacingDelta = { _dSpacingDelta };
    ContentGene deltaDSpacingGene =
      new ContentGene(D_DELTA_LOW, D_DELTA_HIGH, D_DELTA_DEFAULT,
                      D_DELTA_DECAY_CONST, aDSpacingDelta);
    deltaDSpacingGene.setActive(true);
    deltaDSpacingGene.setName("delta d-spacing");
    genes[1] = deltaDSpacingGene;

    return genes;
  } // End method.

  /**
   * Computes the common factors (k) for all atoms.
   */
  @Override
  public void computeCommonFactors() {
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
    return 8.94;
  } // End method.


  /** The d-spacing of the structure. */
  private DoubleValue _dSpacing =
    new DoubleValue(D_SPACING_DEFAULT);
  private DoubleValue _dSpacingDelta =
    new DoubleValue(D_DELTA_DEFAULT);

  /** Array with atom and density information.
   * First column: Atom type. Second column: z-pos., Third column: rel. content.
   * Change next lines if you add or delete atoms. */
  private Object[][] _aAtoms = new Object[][] {
      { new Integer(5),  new DoubleValue(3.378), new DoubleValue(2.0) },
      { new Integer(5),  new DoubleValue(3.363), new DoubleValue(2.0) },
      { new Integer(4),  new DoubleValue(0.65),  new DoubleValue(2.0) },
      { new Integer(4),  new DoubleValue(0.653), new DoubleValue(2.0) },
      { new Integer(1),  new DoubleValue(2.268), new DoubleValue(2.0) },
      { new Integer(1),  new DoubleValue(2.272), new DoubleValue(2.0) },
      { new Integer(1),  new DoubleValue(0.0),   new DoubleValue(2.0) },
      { new Integer(1),  new DoubleValue(0.177), new DoubleValue(2.0) },
      { new Integer(1),  new DoubleValue(0.023), new DoubleValue(2.0) },
      { new Integer(12), new DoubleValue(2.304), new DoubleValue(2.0) },
      { new Integer(12), new DoubleValue(4.33),  new DoubleValue(2.0) },
      { new Integer(12), new DoubleValue(4.351), new DoubleValue(2.0) },
      { new Integer(12), new DoubleValue(4.361), new DoubleValue(2.0) },
  };

  /** Decay constants. */
  private static final double D_DELTA_DECAY_CONST = 2.0;
  private static final double D_SPACING_DECAY_CONST = 2.0;

  /** Values for the d-spacing. */
  private static final double D_SPACING_LOW = 7.135;
  /**
   * The d-spacing range is 7.135 to 7.18; the default of 7.156 lies inside it.
   */
  private static final double D_SPACING_HIGH = 7.18;
  private static final double D_SPACING_DEFAULT = 7.156;

  private static final double D_DELTA_LOW = 0.00;
  /**
   * The delta can only grow from 0.0 up to 0.1.
   */
  private static final double D_DELTA_HIGH = 0.1;
  private static final double D_DELTA_DEFAULT = 0.00;

  /** The name of this layer. */
  private static final String NAME = "kaolinite";

} // End class.
