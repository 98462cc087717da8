/*
 * Describes one smectite layer type as a 20-row atom table (type id, y-position, content), with
 * interlayer rows 0–9 above the 2:1 layer rows 10–19, plus a d-spacing and its spread. The
 * position and content arrays below hold the very DoubleValue objects of that table, so the eight
 * genes built in createGenes edit the table in place through them. Both constructors fill the
 * table, build the genes, then call computeCommonFactors last. The copy constructor writes values
 * into its own existing objects rather than replacing them, which keeps those shared references
 * pointing at the copy's own data.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGene;

/**
 * Adds to the AbstractSmectite base its own atom table, gene set, b cell parameter and name, and
 * hands the table to the base through setOctIron, setSiliconPosition and computeCommonFactors.
 */
public class DiSmectiteCuTrienTwoGlyLayer extends AbstractSmectite
    implements Serializable
{
    /**
     * Changing this value makes instances serialized under the old value unreadable by Java
     * serialization.
     */
    private static final long serialVersionUID = 732445168887207336L;
    
    /* Data for genes */
    /* Acceptable interlayer spacing value range, angstroms */
    private static final double D_SPACING_LOW = 12.0;
    private static final double D_SPACING_HIGH = 18.0;
    private static final double D_SPACING_DEFAULT = 16.75;
    /**
     * Current d-spacing, starting at 16.75 Å; the same object goes to the d-spacing gene and to
     * computeCommonFactors.
     */
    private DoubleValue _dSpacing = new DoubleValue(D_SPACING_DEFAULT);
    
    /* Acceptable interlayer spacing distribution value range, angstroms */
    private static final double D_DELTA_LOW = 0.0;
    private static final double D_DELTA_HIGH = 0.75;
    private static final double D_DELTA_DEFAULT = 0.0;
    /**
     * Spread of the d-spacing, starting at 0; createGenes wraps it in a one-element array so a
     * ContentGene can hold it.
     */
    private DoubleValue _dSpacingDelta = new DoubleValue(D_DELTA_DEFAULT);
    
    /* Atom _aAtoms array, line: atom type id; y-position; content */
    private Object _aAtoms[][] = {
        { new Integer(24),  new DoubleValue(11.72), new DoubleValue(0.6) },
        { new Integer(25),  new DoubleValue(9.97), new DoubleValue(0.6) },
        { new Integer(25),  new DoubleValue(13.47), new DoubleValue(0.6) },
        { new Integer(15),  new DoubleValue(14.05), new DoubleValue(1.7) },
        { new Integer(15),  new DoubleValue(13.10), new DoubleValue(1.7) },
        { new Integer(13),  new DoubleValue(12.23),  new DoubleValue(1.2) },
        { new Integer(9),   new DoubleValue(11.72),  new DoubleValue(0.4) },
        { new Integer(13),  new DoubleValue(11.21),  new DoubleValue(1.2) },
        { new Integer(15),  new DoubleValue(10.34),  new DoubleValue(1.7) },
        { new Integer(15),  new DoubleValue(9.39),  new DoubleValue(1.7) },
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

    /* Interlayer atom positions and their offsets from the interlayer cation, angstroms */
    private DoubleValue _aInterPos[] = {
        (DoubleValue) _aAtoms[ 0][1],
        (DoubleValue) _aAtoms[ 1][1],
        (DoubleValue) _aAtoms[ 2][1],
        (DoubleValue) _aAtoms[ 3][1],
        (DoubleValue) _aAtoms[ 4][1],
        (DoubleValue) _aAtoms[ 5][1],
        (DoubleValue) _aAtoms[ 6][1],
        (DoubleValue) _aAtoms[ 7][1],
        (DoubleValue) _aAtoms[ 8][1],
        (DoubleValue) _aAtoms[ 9][1]
    };
    /**
     * Offset of each interlayer row from row 6, in the same order as _aInterPos (the position
     * objects of rows 0–9). Rows 0 and 6 both sit at 11.72, so both get 0. Rows 1 and 2 get -1.75
     * and 1.75 (9.97 and 13.47). The computed entries give 2.33, 1.38, 0.51, -0.51, -1.38 and
     * -2.33 for rows 3, 4, 5, 7, 8 and 9. These are plain doubles set by field initialization, so
     * they come from the literal table even in the copy constructor.
     */
    private double _adInterRelativePos[] = {
        0,
        -1.75,
        1.75,
        ((DoubleValue) _aAtoms[ 3][1]).getValue() - ((DoubleValue) _aAtoms[ 6][1]).getValue(),
        ((DoubleValue) _aAtoms[ 4][1]).getValue() - ((DoubleValue) _aAtoms[ 6][1]).getValue(),
        ((DoubleValue) _aAtoms[ 5][1]).getValue() - ((DoubleValue) _aAtoms[ 6][1]).getValue(),
        0,
        ((DoubleValue) _aAtoms[ 7][1]).getValue() - ((DoubleValue) _aAtoms[ 6][1]).getValue(),
        ((DoubleValue) _aAtoms[ 8][1]).getValue() - ((DoubleValue) _aAtoms[ 6][1]).getValue(),
        ((DoubleValue) _aAtoms[ 9][1]).getValue() - ((DoubleValue) _aAtoms[ 6][1]).getValue()
    };

    /* Acceptable interlayer trien content value range */
    private static final double INTER_TRIEN_CONT_LOW = 0.0;
    private static final double INTER_TRIEN_CONT_HIGH = 1;
    private static final double INTER_TRIEN_CONT_DEFAULT = 0.1;
    /**
     * Content objects of rows 1 and 2, shared with the table and handed together to the trien
     * gene.
     */
    private DoubleValue _aTrienCont[] = {
        (DoubleValue) _aAtoms[ 1][2],
        (DoubleValue) _aAtoms[ 2][2]
    };

    /* Acceptable interlayer Cu ions content value range */
    private static final double INTER_CAT_CONT_LOW = 0.0;
    private static final double INTER_CAT_CONT_HIGH = 1;
    private static final double INTER_CAT_CONT_DEFAULT = 0.2;
    /**
     * Content object of row 0 only, the row that shares its 11.72 position with row 6.
     */
    private DoubleValue _aCatCont[] = {
        (DoubleValue) _aAtoms[ 0][2]
    };

    /* Acceptable interlayer gly content value range */
    private static final double INTER_GLY_CONT_LOW = 0.0;
    private static final double INTER_GLY_CONT_HIGH = 3.2;
    private static final double INTER_GLY_CONT_DEFAULT = 1.7;
    /**
     * Content objects of rows 3, 4, 8 and 9, the outer rows at offsets ±2.33 and ±1.38 from row 6.
     */
    private DoubleValue _aGlyCont[] = {
        (DoubleValue) _aAtoms[ 3][2],
        (DoubleValue) _aAtoms[ 4][2],
        (DoubleValue) _aAtoms[ 8][2],
        (DoubleValue) _aAtoms[ 9][2]
    };

    /* Acceptable interlayer wat content value range */
    private static final double INTER_WAT_CONT_LOW = 0.0;
    private static final double INTER_WAT_CONT_HIGH = 1.6;
    private static final double INTER_WAT_CONT_DEFAULT = 0.8;
    /**
     * Content objects of rows 5 and 7, the inner rows at offsets ±0.51.
     */
    private DoubleValue _aWatCont[] = {
        (DoubleValue) _aAtoms[ 5][2],
        (DoubleValue) _aAtoms[ 7][2]
    };

    /* Acceptable interlayer cations content value range */
    private static final double INTER_CA_CONT_LOW = 0.0;
    private static final double INTER_CA_CONT_HIGH = 0.8;
    private static final double INTER_CA_CONT_DEFAULT = 0.0;
    /**
     * Content object of row 6, the row all interlayer offsets are measured from.
     */
    private DoubleValue _aCaCont[] = {
        (DoubleValue) _aAtoms[ 6][2]
    };

    /* Constants for faster atomic parameter referencing */
    private static final int OCT_FE_ID = 14;
    private static final int OCT_AL_ID = 15;
    private static final int TOP_SILICON_ID = 11;
    private static final int BOTTOM_SILICON_ID = 18;
    private static final int UPPER_OXY_ID = 10;
    private static final String NAME = "di-smectite Cu-Trien 2gly";

    
    /* Creates a layer with default parameters */
    public DiSmectiteCuTrienTwoGlyLayer( PatternParams params )
    {
        super( params );

        /** Set indexes of atoms in atom list */
        setOctIron( _aAtoms, OCT_FE_ID, OCT_AL_ID );
        setSiliconPosition( _aAtoms, TOP_SILICON_ID, BOTTOM_SILICON_ID );

        // Genes read the table when built, so the table and the index setup above must be in place
        // first; computeCommonFactors runs only after the genes exist.
        setGenes( createGenes() );

        computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
    }

    /* Creates a copy of the prototype-pattern */
    public DiSmectiteCuTrienTwoGlyLayer( AbstractLayer absPattern )
    {
        super( absPattern );
        // Throws ClassCastException unless the prototype is this same class, which the row-by-row
        // copy needs for matching table shapes.
        DiSmectiteCuTrienTwoGlyLayer pattern = (DiSmectiteCuTrienTwoGlyLayer) absPattern;

        /* Copy atomic params */
        for ( int i = 0; i < _aAtoms.length; i++ ) {
            // Values and gene flags go into the DoubleValue objects this instance's field
            // initializers made, instead of taking the prototype's objects. That way _aInterPos,
            // the content arrays and the new genes refer to this copy's own values.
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
        // Genes are paired by array index, so both layers must build them in the same order.
        // createGenes runs after the table copy, so the ratio gene's start value and the row-10
        // anchor come from the prototype's values.
        AbstractLayerGene[] copyGenes = pattern.getGenes();

        for ( int i = 0; i < currentGenes.length; i++ ) {
            currentGenes[ i ].updateTo( copyGenes[ i ] );
        }

        setGenes( currentGenes );
        
        /* Compute rest of the params */
        computeCommonFactors( _aAtoms, _dSpacing, _dSpacingDelta );
    }

    /**
     * Builds the eight genes, each bound to shared DoubleValue objects from the table or the
     * spacing fields. Slots 0–7 are fixed: iron ratio, d-spacing, trien, Cu, glycol, water,
     * interlayer cation, spread. The copy constructor depends on that order.
     */
    private AbstractLayerGene[] createGenes()
    {
        AbstractLayerGene[] genes = new AbstractLayerGene[ 8 ];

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

        /* Interlayer trien content */
        ContentGene trienContGene =
            new ContentGene( INTER_TRIEN_CONT_LOW,
                             INTER_TRIEN_CONT_HIGH,
                             INTER_TRIEN_CONT_DEFAULT,
                             2,
                             _aTrienCont );
        trienContGene.setName( "Trien content" );
        genes[ 2 ] = trienContGene;

        /* Interlayer Cu ions */
        ContentGene catContGene = 
            new ContentGene( INTER_CAT_CONT_LOW,
                             INTER_CAT_CONT_HIGH,
                             INTER_CAT_CONT_DEFAULT,
                             2,
                             _aCatCont );
        catContGene.setName( "Cu ion content" );
        genes[ 3 ] = catContGene;

        /* Interlayer gly content */
        ContentGene glyContGene = 
            new ContentGene( INTER_GLY_CONT_LOW,
                             INTER_GLY_CONT_HIGH,
                             INTER_GLY_CONT_DEFAULT,
                             2,
                             _aGlyCont );
        glyContGene.setName( "glycol content" );
        // Narrows the glycol connector to 0–2 inside the gene's 0–3.2 range; the water connector
        // below gets 0–1.2 inside 0–1.6.
        glyContGene.getConnector().getGene().set_dLowLimit( 0 );
        glyContGene.getConnector().getGene().set_dHighLimit( 2 );
        genes[ 4 ] = glyContGene;

        /* Interlayer water content */
        ContentGene wat2GlyContGene = 
            new ContentGene( INTER_WAT_CONT_LOW,
                             INTER_WAT_CONT_HIGH,
                             INTER_WAT_CONT_DEFAULT,
                             2,
                             _aWatCont );
        wat2GlyContGene.setName( "water content" );
        wat2GlyContGene.getConnector().getGene().set_dLowLimit( 0 );
        wat2GlyContGene.getConnector().getGene().set_dHighLimit( 1.2 );
        genes[ 5 ] = wat2GlyContGene;

        /* Interlayer cations */
        ContentGene caContGene = 
            new ContentGene( INTER_CA_CONT_LOW,
                             INTER_CA_CONT_HIGH,
                             INTER_CA_CONT_DEFAULT,
                             2,
                             _aCaCont );
        caContGene.setName("interlayer cation content" );
        // The interlayer cation gene, with range 0–0.8 and default 0, is switched on here.
        caContGene.setActive(true);
        genes[ 6 ] = caContGene;

        /* Interlayer spacing distribution */
        DoubleValue[] aDSpacingDelta = {
             _dSpacingDelta
        };
        ContentGene deltaDSpacingGene = new ContentGene( D_DELTA_LOW,
                                                          D_DELTA_HIGH,
                                                          D_DELTA_DEFAULT,
                                                          2,
                                                          aDSpacingDelta );
        // The spread gene, with range 0–0.75 Å, is switched on as well.
        deltaDSpacingGene.setActive(true);
        deltaDSpacingGene.setName("delta d-spacing");
        genes[ 7 ] = deltaDSpacingGene;

        /* Define possible ranges for genes */
        octIronGene.getConnector().getGene().set_dLowLimit( 0 );
        // The iron-ratio connector spans the full 0 to 1.
        octIronGene.getConnector().getGene().set_dHighLimit( 1 );
        // Narrows the d-spacing connector to 15.9–17.6 inside the gene's 12–18 range, bracketing
        // the 16.75 default.
        interPosGene.getConnector().getGene().set_dLowLimit( 15.9 );
        interPosGene.getConnector().getGene().set_dHighLimit( 17.6 );
        trienContGene.getConnector().getGene().set_dLowLimit( 0 );
        // The trien connector is limited to 0 to 0.25 and the Cu connector to 0 to
        // 0.3, both inside their 0 to 1 ranges.
        trienContGene.getConnector().getGene().set_dHighLimit( 0.25 );
        catContGene.getConnector().getGene().set_dLowLimit( 0 );
        catContGene.getConnector().getGene().set_dHighLimit( 0.3 );

        return genes;
    }


    
    /*
     * Compute parameters for faster data access.
     */
    @Override
    public void computeCommonFactors()
    {
        // Recomputes from this instance's own atom table, spacing and spread, the same call that
        // ends both constructors.
        computeCommonFactors( _aAtoms, _dSpacing, _dSpacingDelta );
    }

    /* b cell parameter, grows with the octahedral iron content */
    @Override
    protected double getBCellParam()
    {
        // Linear in the content of row 14: the default 0.5 gives 9 + 0.0175 = 9.0175, and a
        // content of 1 gives 9.035.
        return 9 + 0.035 * ((DoubleValue) _aAtoms[ OCT_FE_ID ][ 2 ]).getValue();
    }
    
    @Override
    public String getName()
    {
        return NAME;
    }
}
