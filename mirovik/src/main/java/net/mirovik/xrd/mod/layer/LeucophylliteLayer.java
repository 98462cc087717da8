package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGene;

/**
 * Class encapsulates pattern of mica layer
 * with alternating tetrahedral and octahedral layers
 * surrounding cations (K optionally) layers.
 * See specific
 * gene and dSpacing objects for further detail
 *
 */
public class LeucophylliteLayer extends AbstractLayer
    implements Serializable
{
    private static final long serialVersionUID = -2133418265082144010L;

    /**
     * Bounds and start value of the d-spacing gene built in createGenes: 9.83 to 9.94, starting at
     * 9.86.
     */
    private static final double    D_SPACING_LOW = 9.83d;
    private static final double    D_SPACING_HIGH = 9.94d;
    private static final double    D_SPACING_DEFAULT = 9.86d;
    private DoubleValue _dSpacing = new DoubleValue(D_SPACING_DEFAULT);

    private static final double    D_DELTA_LOW = 0.0d;
    private static final double    D_DELTA_HIGH = 0.3d;
    private static final double    D_DELTA_DEFAULT = 0.0d;
    private DoubleValue _dSpacingDelta = new DoubleValue(D_DELTA_DEFAULT);

    // relative concentration of interlayer cations
    private static final double    INTER_CONT_LOW = 1.5;
    private static final double    INTER_CONT_HIGH = 2.0;

    // Object[][0] should be always int object in range [0, n]
    // Object[][1] should be always double-value
    // Object[][2] should be always double-value
    private Object[][] _aAtoms = new Object[][] {
         // interlayer potassium only in a form of quantity
         // in octahedral aluminium is substituted with ferrum
         {new Integer( 7), new DoubleValue( 8.2300), new DoubleValue( 1.5)},
         {new Integer( 1), new DoubleValue( 6.6000), new DoubleValue( 6.)}, // oxygen
         {new Integer( 4), new DoubleValue( 6.0200), new DoubleValue( 4.)}, // al iv
         {new Integer( 1), new DoubleValue( 4.3650), new DoubleValue( 4.)}, // oxygen
         {new Integer(12), new DoubleValue( 4.3650), new DoubleValue( 2.)}, // hydrogen
         {new Integer( 6), new DoubleValue( 3.3000), new DoubleValue(0.5)}, // ferrum oct
         {new Integer( 5), new DoubleValue( 3.3000), new DoubleValue( 3.5)}, // al oct
         {new Integer(12), new DoubleValue( 2.2350), new DoubleValue( 2.)}, // hydrogen
         {new Integer( 1), new DoubleValue( 2.2350), new DoubleValue( 4.)}, // oxygen
         {new Integer( 4), new DoubleValue( 0.5800), new DoubleValue( 4.)}, // al iv
         {new Integer( 1), new DoubleValue( 0.0000), new DoubleValue( 6.)}, // lower oxygen
    };
    /**
     * These arrays share row 0's DoubleValue objects rather than copying them, so genes writing
     * through them change the atom table itself. Replacing those objects instead of calling
     * setValue would break the link.
     */
    private DoubleValue[] _aInterPos = new DoubleValue[] {
        (DoubleValue)_aAtoms[0][1],
    };
    private double[] _adInterRelativePos = new double[] {
        0.,
    };
    private DoubleValue[] _aInterCont = new DoubleValue[] {
        (DoubleValue)_aAtoms[0][2],
    };


    // aberrant atom genes
    private static final int OCT_FE_ID = 5;
    /**
     * Row indices into _aAtoms: OCT_FE_ID selects row 5 and OCT_AL_ID selects row 6. The
     * content-ratio gene and getBCellParam read these rows, so reordering the table means updating
     * these ids too.
     */
    private static final int OCT_AL_ID = 6;
    private static final int INT_K_ID = 0;
    private static final int UPPER_OXY_ID = 1;

    // decay constants of genes
    private static final double OCT_FE_DECAY_CONST = 1d;
    private static final double D_SPACING_DECAY_CONST = 2d;
    private static final double INTER_CONT_DECAY_CONST = 2.0;
    private static final double D_DELTA_DECAY_CONST = 2d;

    private static final String NAME = "leucophyllite";

    /**
     * Creates typical leucophyllite pattern,
     * checker of pattern params, factors and gene initializer.
     *
     */
    public LeucophylliteLayer(PatternParams params)
    {
        // The genes are bound to the atom values first, and the factors are then computed from
        // those same values.
        super(params);
        setGenes(createGenes());
        computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
    }

    /**
     * Creates a copy of abstract pattern and checker of
     * pattern params, factors and genes initializer.
     *
     */
    public LeucophylliteLayer(AbstractLayer absPattern)
    {
        super(absPattern);
        // Only another LeucophylliteLayer is accepted; any other subtype fails this cast with
        // ClassCastException.
        LeucophylliteLayer pattern = (LeucophylliteLayer)
                                         absPattern;
        // manually copy fields
        for (int i = 0; i < _aAtoms.length; i++) {
            // Values are copied into this instance's own DoubleValue objects instead of sharing
            // the source's. This keeps _aInterPos, _aInterCont and the genes created below bound
            // to this layer. Both tables have equal row counts because they come from the same
            // initializer.
            _aAtoms[i][0] =
                new Integer(
                    ((Integer)pattern._aAtoms[i][0]).intValue());
            DoubleValue atomQuant =
                    (DoubleValue)pattern._aAtoms[i][2];
            ((DoubleValue)_aAtoms[i][2]).setValue(
                atomQuant.getValue());
            ((DoubleValue)_aAtoms[i][2]).setGene(
                atomQuant.isGene());
            DoubleValue atomPos =
                    (DoubleValue)pattern._aAtoms[i][1];
            ((DoubleValue)_aAtoms[i][1]).setValue(
                atomPos.getValue());
            ((DoubleValue)_aAtoms[i][1]).setGene(
                atomPos.isGene());
        }
        _dSpacing.setValue(pattern._dSpacing.getValue());
        _dSpacing.setGene(pattern._dSpacing.isGene());
        _dSpacingDelta.setValue(
            pattern._dSpacingDelta.getValue());
        _dSpacingDelta.setGene(
            pattern._dSpacingDelta.isGene());
        // copy genes
        AbstractLayerGene[] genes = createGenes();
        // Fresh genes are bound to this copy's values, then take their state from the source gene
        // at the same index, so the order in createGenes must stay fixed.
        AbstractLayerGene[] patternGenes =
                pattern.getGenes();
        for (int i = 0; i < genes.length; i++) {
            genes[i].updateTo(patternGenes[i]);
        }
        setGenes(genes);
        // Recomputed last, once all values and genes have been copied.
        computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
    }

    /**
     * Gene order is fixed: 0 is the octahedral content ratio, 1 the d-spacing, 2 the interlayer
     * content and 3 the delta d-spacing. The copy constructor matches genes by this index.
     */
    private AbstractLayerGene[] createGenes()
    {
        AbstractLayerGene[] genes =
            new AbstractLayerGene[4];
        // oct iron
        ContentRatioGene contRatioGene =
            new ContentRatioGene(
                ((DoubleValue)_aAtoms[OCT_FE_ID][2]).getValue(),
                OCT_FE_DECAY_CONST,
                ((DoubleValue)_aAtoms[OCT_AL_ID][2]),
                ((DoubleValue)_aAtoms[OCT_FE_ID][2]));
        // Starts from the content at row OCT_FE_ID (0.5 by default) and holds the content objects
        // of both octahedral rows.
        contRatioGene.setName("oct iron content");
        genes[0] = contRatioGene;

        // d-spacing
        RelatedPositionGene dSpacingGene =
            new RelatedPositionGene(D_SPACING_LOW,
                                    D_SPACING_HIGH,
                                    D_SPACING_DEFAULT,
                                    D_SPACING_DECAY_CONST,
                                    _aInterPos,
                                    _adInterRelativePos,
                                    _dSpacing,
                                    ((DoubleValue)_aAtoms
                                              [UPPER_OXY_ID][1]).getValue());
        // The upper oxygen position is passed as a number read now (6.6 by default), so later
        // changes to that position are not seen by this gene.
        dSpacingGene.setName("d-spacing");
        genes[1] = dSpacingGene;

        // interlayer cations content
        ContentGene interContGene =
            new ContentGene(INTER_CONT_LOW,
                            INTER_CONT_HIGH,
                            ((DoubleValue)_aAtoms[0][2]).getValue(),
                            INTER_CONT_DECAY_CONST,
                            _aInterCont);
        // Range 1.5 to 2.0; it starts from row 0's content, 1.5 by default, which is the lower
        // bound.
        interContGene.setName("interlayer cation content");
        genes[2] = interContGene;

        // delta d-spacing
        DoubleValue[] aDSpacingDelta =
            new DoubleValue[] { _dSpacingDelta };
        ContentGene deltaDSpacingGene = new ContentGene(D_DELTA_LOW,
                                               D_DELTA_HIGH,
                                               D_DELTA_DEFAULT,
                                               D_DELTA_DECAY_CONST,
                                               aDSpacingDelta);
        // Created inactive, with default 0 inside the 0 to 0.3 range.
        deltaDSpacingGene.setActive(false);
        deltaDSpacingGene.setName("delta d-spacing");
        genes[3] = deltaDSpacingGene;
        return genes;
    }

    /**
     * Computes or reevaluates multiple factors depending
     * on values of genes of inner sub-pattern.
     * Overrides parent method.
     */
    @Override
    public void computeCommonFactors()
    {
        computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
    }

    /**
     * Returns name of pattern, in this case
     * String "leucophyllite".
     *
     * @return pattern name.
     */
    @Override
    public String getName()
    {
        return NAME;
    }

    /**
     * Returns the value of b unit cell param,
     * calculated from the content of the octahedral
     * atom at <code>OCT_FE_ID</code>.
     *
     * @return b unit cell param with respect
     *              to genes and abberant atoms.
     */
    @Override
    protected double getBCellParam()
    {
        // With the default content 0.5 at row OCT_FE_ID, b = 9 + 0.042 * 0.5 = 9.021.
        return 9. + 0.042 * ((DoubleValue)_aAtoms[OCT_FE_ID][2]).getValue();
    }
}
