/*
 * Defines a smectite layer whose 11-row atom table (type id, y-position, content) has one
 * interlayer row, row 0, above ten layer rows, with d-spacing limited to 9.4–10.0 Å. Four genes
 * built in createGenes edit that table through DoubleValue objects shared with it: iron ratio,
 * d-spacing, interlayer cation content and d-spacing spread, the last switched off. Each
 * constructor fills the table, builds the genes and ends with computeCommonFactors. The copy
 * constructor copies values into its own objects so those shared references stay valid.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGene;

/**
 * Supplies the AbstractSmectite base with this layer's table, gene set, b cell parameter and name.
 */
public class DiSmectiteHeatedLayer extends AbstractSmectite
     implements Serializable
{
    //------------------------------------------
    // Variables
    //------------------------------------------
    private static final long serialVersionUID = -8609046763737655219L;

    /* Data for genes */
    /* Acceptable interlayer spacing value range, angstroms */
    private static final double D_SPACING_LOW = 9.4;
    private static final double D_SPACING_HIGH = 10.0;
    private static final double D_SPACING_DEFAULT = 9.6;
    /**
     * Current d-spacing, starting at 9.6 Å; the same object goes to the d-spacing gene and to
     * computeCommonFactors.
     */
    private DoubleValue _dSpacing = new DoubleValue(D_SPACING_DEFAULT);

    /* Acceptable interlayer spacing distribution value range, angstroms */
    private static final double D_DELTA_LOW = 0.0;
    private static final double D_DELTA_HIGH = 0.3;
    private static final double D_DELTA_DEFAULT = 0.0;
    /**
     * Spread of the d-spacing, starting at 0 and limited to 0–0.3 Å by its gene.
     */
    private DoubleValue _dSpacingDelta = new DoubleValue(D_DELTA_DEFAULT);
    
    /* Atom _aAtoms array, line: atom type id; y-position; content */
    private Object _aAtoms[][] = {
        { new Integer(9),  new DoubleValue(8.07), new DoubleValue(0.3) },
        { new Integer (1),  new DoubleValue(6.54), new DoubleValue(6) },
        { new Integer (4),  new DoubleValue(5.97), new DoubleValue(4) },
        { new Integer (1),  new DoubleValue(4.33), new DoubleValue(4) },
        { new Integer (12), new DoubleValue(4.33), new DoubleValue(2) },
        { new Integer (6),  new DoubleValue(3.27), new DoubleValue(0.5) },
        { new Integer (5),  new DoubleValue(3.27), new DoubleValue(3.5) },
        { new Integer (12), new DoubleValue(2.21), new DoubleValue(2) },
        { new Integer (1),  new DoubleValue(2.21), new DoubleValue(4) },
        { new Integer (4),  new DoubleValue(0.57), new DoubleValue(4) },
        { new Integer (1),  new DoubleValue(0), new DoubleValue(6) }
    };

    /* Interlayer atom positions and their relative offsets, angstroms */
    private DoubleValue _aInterPos[] = {
        (DoubleValue) _aAtoms[ 0][1],
    };
    /**
     * With a single interlayer row there is no second row to offset from it, so its only entry is
     * 0.
     */
    private double _adInterRelativePos[] = {
        0
    };

    /* Acceptable interlayer cations content value range */
    private static final double INTER_CAT_CONT_LOW = 0.1;
    private static final double INTER_CAT_CONT_HIGH = 0.8;
    private static final double INTER_CAT_CONT_DEFAULT = 0.3;
    /**
     * Content object of row 0, shared with the table; its gene keeps it between 0.1 and 0.8,
     * starting from 0.3.
     */
    private DoubleValue _aCatCont[] = {
        (DoubleValue) _aAtoms[ 0][2]
    };

    /* Constants for faster atomic parameter referencing */
    private static final int OCT_FE_ID = 5;
    private static final int OCT_AL_ID = 6;
    private static final int TOP_SILICON_ID = 2;
    private static final int BOTTOM_SILICON_ID = 9;
    private static final int UPPER_OXY_ID = 1;
    private static final String NAME = "di-smectite heated";

    //------------------------------------------
    // Methods
    //------------------------------------------

    /* Creates a layer with default parameters */
    public DiSmectiteHeatedLayer( PatternParams params )
    {
        super( params );

        /** Set indexes of atoms in atom list */
        setOctIron( _aAtoms, OCT_FE_ID, OCT_AL_ID );
        setSiliconPosition( _aAtoms, TOP_SILICON_ID, BOTTOM_SILICON_ID );

        // The table and the index setup must be in place before the genes read it;
        // computeCommonFactors comes last.
        setGenes( createGenes() );
        
        computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
    }

    /* Creates a copy of the prototype-pattern */
    public DiSmectiteHeatedLayer( AbstractLayer absPattern )
    {
        super( absPattern );
        // Throws ClassCastException unless the prototype is this same class, which the row-by-row
        // copy needs for matching table shapes.
        DiSmectiteHeatedLayer pattern = (DiSmectiteHeatedLayer) absPattern;

        /* Copy atomic params */
        for ( int i = 0; i < _aAtoms.length; i++ ) {
            // Writes into this instance's own DoubleValue objects rather than taking the
            // prototype's, so _aInterPos, _aCatCont and the new genes refer to this copy's values.
            _aAtoms[ i ][ 0 ] = new Integer( ((Integer) pattern._aAtoms[ i ][ 0 ]).intValue() );
            DoubleValue atomQuant = (DoubleValue) pattern._aAtoms[ i ][ 2 ];
            ((DoubleValue) _aAtoms[ i ][ 2 ]).setValue( atomQuant.getValue() );
            ((DoubleValue) _aAtoms[ i ][ 2 ]).setGene( atomQuant.isGene() );
            DoubleValue atomPos = (DoubleValue) pattern._aAtoms[ i ][ 1 ];
            ((DoubleValue) _aAtoms[ i ][ 1 ]).setValue( atomPos.getValue() );
            ((DoubleValue) _aAtoms[ i ][ 1 ]).setGene( atomPos.isGene() );
        }

        /* Copy non-gene params */
        _dSpacing.setValue( pattern._dSpacing.getValue() );
        _dSpacing.setGene( pattern._dSpacing.isGene() );
        _dSpacingDelta.setValue( pattern._dSpacingDelta.getValue() );
        _dSpacingDelta.setGene( pattern._dSpacingDelta.isGene() );

        /* Copy genes */
        AbstractLayerGene[] currentGenes = createGenes();
        // Genes are paired by index, so both layers must build them in the same order. The table
        // copy comes first, so the ratio gene's start value and the row-1 anchor reflect the
        // prototype.
        AbstractLayerGene[] copyGenes = pattern.getGenes();

        for ( int i = 0; i < currentGenes.length; i++ ) {
            currentGenes[ i ].updateTo( copyGenes[ i ] );
        }

        setGenes( currentGenes );
        
        /* Compute rest of the params */
        computeCommonFactors( _aAtoms, _dSpacing, _dSpacingDelta );
    }

    /**
     * Builds four genes in fixed slots: iron ratio, d-spacing, cation content and spread. No
     * connector limits are narrowed here, unlike the gene ranges themselves.
     */
    private AbstractLayerGene[] createGenes()
    {
        AbstractLayerGene[] genes = new AbstractLayerGene[ 4 ];

        /* Octahedral iron content */
        ContentRatioGene octIronGene =
            new ContentRatioGene(((DoubleValue) _aAtoms[ OCT_FE_ID ][ 2 ] ).getValue(),
                                 1,
                                 (DoubleValue) _aAtoms[ OCT_AL_ID ][ 2 ],
                                 (DoubleValue) _aAtoms[ OCT_FE_ID ][ 2 ] );
        octIronGene.setName( "oct iron content" );
        genes[ 0 ] = octIronGene;

        /* Interlayer spacing */
        RelatedPositionGene interPosGene =
            new RelatedPositionGene( D_SPACING_LOW,
                                     D_SPACING_HIGH,
                                     D_SPACING_DEFAULT,
                                     2,
                                     _aInterPos,
                                     _adInterRelativePos,
                                     _dSpacing,
                                     ((DoubleValue) _aAtoms[ UPPER_OXY_ID ][ 1 ]).getValue() );
        interPosGene.setName( "d-spacing" );
        genes[ 1 ] = interPosGene;

        /* Interlayer cations */
        ContentGene catContGene = 
            new ContentGene( INTER_CAT_CONT_LOW,
                             INTER_CAT_CONT_HIGH,
                             INTER_CAT_CONT_DEFAULT,
                             2,
                             _aCatCont );
        catContGene.setName("interlayer cation content" );
        genes[ 2 ] = catContGene;

        /* Interlayer spacing distribution */
        DoubleValue[] aDSpacingDelta = {
             _dSpacingDelta
        };
        ContentGene deltaDSpacingGene = new ContentGene( D_DELTA_LOW,
                                                          D_DELTA_HIGH,
                                                          D_DELTA_DEFAULT,
                                                          2,
                                                          aDSpacingDelta );
        // The spread gene is created switched off, though it keeps its 0–0.3 Å range.
        deltaDSpacingGene.setActive(false);
        deltaDSpacingGene.setName("delta d-spacing");
        genes[ 3 ] = deltaDSpacingGene;

        return genes;
    }
    
    /*
     * Compute parameters for faster data access.
     */
    @Override
    public void computeCommonFactors()
    {
        // Recomputes from this instance's own table, spacing and spread, as both constructors do
        // last.
        computeCommonFactors( _aAtoms, _dSpacing, _dSpacingDelta );
    }

    /* b cell parameter, grows with the octahedral iron content */
    @Override
    protected double getBCellParam()
    {
        // Linear in the content of row 5: the default 0.5 gives 9 + 0.0175 = 9.0175, and a content
        // of 1 gives 9.035.
        return 9 + 0.035 * ((DoubleValue) _aAtoms[ OCT_FE_ID ][ 2 ]).getValue();
    }
    
    @Override
    public String getName()
    {
        return NAME;
    }
}
