/*
 * Describes one smectite layer for the pattern model as a table of atom rows (code, position,
 * quantity), a basal spacing and a spacing delta, all held as mutable DoubleValue objects.
 * createGenes builds six genes and hands them the same DoubleValue objects, so the genes and the
 * table share state. Both constructors prepare the table, build the genes and end with
 * computeCommonFactors. The copying constructor first carries values and gene states over from
 * another instance.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGene;

public class DiSmectiteTwoGlyLayer extends AbstractSmectite 
    implements Serializable {

    private static final long serialVersionUID = 3032728155312167335L;
    
    public static final double D_SPACING_LOW = 16.3;
    public static final double D_SPACING_HIGH = 17.8;
    public static final double D_SPACING_DEFAULT = 16.86;
    /**
     * This object is shared with the d-spacing gene and with computeCommonFactors, so it is
     * updated in place, as the copying constructor does, and never replaced.
     */
    private DoubleValue _dSpacing = new DoubleValue(D_SPACING_DEFAULT);
    
    private static final double D_DELTA_LOW = 0.;
    private static final double D_DELTA_HIGH = 0.75d;
    private static final double D_DELTA_DEFAULT = 0.;
    private DoubleValue _dSpacingDelta = new DoubleValue(D_DELTA_DEFAULT);
    
    /**
     * Rows 0–6 are the interlayer atoms that the arrays below point into, and rows 7–16 are the
     * layer atoms. OCT_FE_ID, TOP_SILICON_ID, UPPER_OXY_ID and the other index constants name rows
     * here, so inserting or reordering rows changes what they refer to. Field initializers run in
     * declaration order, so this table must stay above every array that reads it.
     */
    private Object _aAtoms[][] = {
        //  element code, atom position, atom quantity
            {new Integer(15), new DoubleValue(14.05), new DoubleValue(1.7)},
            {new Integer(15), new DoubleValue(13.1), new DoubleValue(1.7)},
            {new Integer(13), new DoubleValue(12.23), new DoubleValue(1.2)},
            {new Integer(9), new DoubleValue(11.72), new DoubleValue(0.4)},
            {new Integer(13), new DoubleValue(11.21), new DoubleValue(1.2)},
            {new Integer(15), new DoubleValue(10.34), new DoubleValue(1.7)},
            {new Integer(15), new DoubleValue(9.39), new DoubleValue(1.7)},
            
            {new Integer(1), new DoubleValue(6.54), new DoubleValue(6.)},
            {new Integer(4), new DoubleValue(5.97), new DoubleValue(4.)},
            
            {new Integer(1), new DoubleValue(4.33), new DoubleValue(4.)},
            {new Integer(12), new DoubleValue(4.33), new DoubleValue(2.)},
            {new Integer(6), new DoubleValue(3.27), new DoubleValue(.5)},
            {new Integer(5), new DoubleValue(3.27), new DoubleValue(3.5)},
            {new Integer(12), new DoubleValue(2.21), new DoubleValue(2.)},
            {new Integer(1), new DoubleValue(2.21), new DoubleValue(4.)},
            
            {new Integer(4), new DoubleValue(.57), new DoubleValue(4.)},
            {new Integer(1), new DoubleValue(0.), new DoubleValue(6.)}
    };
    
    /**
     * These are the position objects of rows 0–6 themselves, not copies, so a value written
     * through this array changes the table.
     */
    private DoubleValue _aInterPos[] = {
            (DoubleValue) _aAtoms[0][1],
            (DoubleValue) _aAtoms[1][1],
            (DoubleValue) _aAtoms[2][1],
            (DoubleValue) _aAtoms[3][1],
            (DoubleValue) _aAtoms[4][1],
            (DoubleValue) _aAtoms[5][1],
            (DoubleValue) _aAtoms[6][1]};
    /**
     * Offsets of rows 0–6 from row 3, taken once from the initial positions: 14.05 - 11.72 = 2.33,
     * 13.1 - 11.72 = 1.38, 12.23 - 11.72 = 0.51, 0 for row 3, and the mirror values -0.51, -1.38
     * and -2.33. They are primitives, so later position changes, including those made by the
     * copying constructor, leave them as they are.
     */
    private double _adInterRelativePos[] = {
            ( (DoubleValue) _aAtoms[0][1]).getValue() - 
                ( (DoubleValue) _aAtoms[3][1]).getValue(),
            ( (DoubleValue) _aAtoms[1][1]).getValue() - 
                ( (DoubleValue) _aAtoms[3][1]).getValue(),
            ( (DoubleValue) _aAtoms[2][1]).getValue() - 
                ( (DoubleValue) _aAtoms[3][1]).getValue(),
            0.,
            ( (DoubleValue) _aAtoms[4][1]).getValue() - 
                (( (DoubleValue) _aAtoms[3][1]).getValue()),
            ( (DoubleValue) _aAtoms[5][1]).getValue() - 
                ( (DoubleValue) _aAtoms[3][1]).getValue(),
            ( (DoubleValue) _aAtoms[6][1]).getValue() - 
                ( (DoubleValue) _aAtoms[3][1]).getValue()
    };
    
    private static final double INTER_GLY_CONT_LOW = 1.;
    private static final double INTER_GLY_CONT_HIGH = 2.2;
    private static final double INTER_GLY_CONT_DEFAULT = 1.7;
    /**
     * The glycol gene gets the quantity objects of rows 0, 1, 5 and 6, which are 1.7 each by
     * default.
     */
    private DoubleValue[] _aGlyCont = {
            (DoubleValue) _aAtoms[0][2],
            (DoubleValue) _aAtoms[1][2],
            (DoubleValue) _aAtoms[5][2],
            (DoubleValue) _aAtoms[6][2]
    };
    
    private static final double INTER_WAT_CONT_LOW = 0.;
    private static final double INTER_WAT_CONT_HIGH = 1.6;
    private static final double INTER_WAT_CONT_DEFAULT = 0.8;
    private DoubleValue[] _aWatCont = {
            (DoubleValue) _aAtoms[2][2],
            (DoubleValue) _aAtoms[4][2]
    };
    
    private static final double INTER_CAT_CONT_LOW = 0;
    private static final double INTER_CAT_CONT_HIGH = 0.8;
    private static final double INTER_CAT_CONT_DEFAULT = 0.4;
    private DoubleValue[] _aCatCont = {
            (DoubleValue) _aAtoms[3][2]
    };

    /**
     * Rows 11 and 12 feed the iron ratio gene, and row 11 alone feeds the b cell parameter.
     */
    private static final int OCT_FE_ID = 11;
    private static final int OCT_AL_ID = 12;
    
    private static final int TOP_SILICON_ID = 8;
	private static final int BOTTOM_SILICON_ID = 15;
    
    private static final int UPPER_OXY_ID = 7;
    
    private static final String NAME = "di-smectite 2gly";
    
    /**
     * Field initializers have run by the time super(params) returns, so the table and the shared
     * arrays exist for the setters. The genes are built next, and computeCommonFactors comes last.
     */
    public DiSmectiteTwoGlyLayer(PatternParams params) {
    	
        super(params);
        
        setOctIron(_aAtoms, OCT_FE_ID, OCT_AL_ID);
        setSiliconPosition(_aAtoms, TOP_SILICON_ID, BOTTOM_SILICON_ID);
        setGenes(createGenes());
        computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
    }
    
    @SuppressWarnings("unchecked")
	public DiSmectiteTwoGlyLayer(AbstractLayer absPattern) {
        super(absPattern);
        
        DiSmectiteTwoGlyLayer pattern = (DiSmectiteTwoGlyLayer) absPattern;

        for (int i = 0; i < _aAtoms.length; i++) {
        	
            _aAtoms[i][0] = new Integer(((Integer) pattern._aAtoms[i][0]).intValue());
            
            DoubleValue atomQuant = (DoubleValue) pattern._aAtoms[i][2];
            ( (DoubleValue) _aAtoms[i][2]).setValue(atomQuant.getValue());
            ( (DoubleValue) _aAtoms[i][2]).setGene(atomQuant.isGene());
            
            DoubleValue atomPos = (DoubleValue) pattern._aAtoms[i][1];
            ( (DoubleValue) _aAtoms[i][1]).setValue(atomPos.getValue());
            ( (DoubleValue) _aAtoms[i][1]).setGene(atomPos.isGene());
        }
        
        _dSpacing.setValue(pattern._dSpacing.getValue());
        _dSpacing.setGene(pattern._dSpacing.isGene());
        
        _dSpacingDelta.setValue(pattern._dSpacingDelta.getValue());
        _dSpacingDelta.setGene(pattern._dSpacingDelta.isGene());
        
        // The genes are rebuilt over this instance's cells, so starting values come from the
        // copied table. They are then matched to the source's genes by index, which needs both
        // lists in createGenes order; a shorter source list throws ArrayIndexOutOfBoundsException.
        AbstractLayerGene genes[] = createGenes();
        
        AbstractLayerGene patternGenes[] = pattern.getGenes();
        
        for (int i = 0; i < genes.length; i++) {
            genes[i].updateTo(patternGenes[i]);
        }
        setGenes(genes);
        
        computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
    }
    
    /**
     * The gene order is fixed, and the copying constructor depends on it: 0 iron ratio, 1
     * d-spacing, 2 glycol, 3 water, 4 cation, 5 spacing delta.
     */
    private AbstractLayerGene[] createGenes() {

        AbstractLayerGene[] genes = new AbstractLayerGene[6];

        double highIronRatio = 1.;
        // The gene starts from the current quantity of row 11 (0.5 by default) and holds the
        // quantity objects of rows 12 and 11. Its connector's upper limit is set to the same
        // ratio, 1.
        ContentRatioGene octIronGene = new ContentRatioGene(
                ( (DoubleValue) _aAtoms[OCT_FE_ID][2]).getValue(), 
                highIronRatio,
                (DoubleValue) _aAtoms[OCT_AL_ID][2],
                (DoubleValue) _aAtoms[OCT_FE_ID][2]);
        
        octIronGene.setName("oct iron content");
        octIronGene.getConnector().getGene().set_dHighLimit(highIronRatio);
        
        genes[0] = octIronGene;
        
        // This gene gets the 16.3–17.8 range with default 16.86, the shared positions of rows 0–6
        // with their offsets, the spacing object and the row 7 position 6.54. Its connector limits
        // of 16.7 and 17.2 lie inside that range.
        RelatedPositionGene interPosGene =  new RelatedPositionGene(
                D_SPACING_LOW,
                D_SPACING_HIGH,
                D_SPACING_DEFAULT,
                2.,
                _aInterPos,
                _adInterRelativePos,
                _dSpacing,
                ((DoubleValue) _aAtoms[UPPER_OXY_ID][1]).getValue()
                );
        
        interPosGene.setName("d-spacing");
        interPosGene.getConnector().getGene().set_dLowLimit(16.7);
        interPosGene.getConnector().getGene().set_dHighLimit(17.2d);
        
        genes[1] = interPosGene;
        
        ContentGene glyContGene = new ContentGene(
                INTER_GLY_CONT_LOW,
                INTER_GLY_CONT_HIGH,
                INTER_GLY_CONT_DEFAULT,
                2.,
                _aGlyCont);
        
        glyContGene.setName("glycol content");
        // The connector is narrowed to 1.4–2, inside the gene's 1–2.2 range.
        glyContGene.getConnector().getGene().set_dLowLimit(1.4);
        glyContGene.getConnector().getGene().set_dHighLimit(2.);
        
        genes[2] = glyContGene;

        ContentGene watContGene = new ContentGene(
                INTER_WAT_CONT_LOW,
                INTER_WAT_CONT_HIGH,
                INTER_WAT_CONT_DEFAULT,
                2.,
                _aWatCont);
        
        watContGene.setName("water content");
        // The connector is set to 0.4–1.2, inside the 0–1.6 range.
        watContGene.getConnector().getGene().set_dLowLimit(0.4d);
        watContGene.getConnector().getGene().set_dHighLimit(1.2d);
        
        genes[3] = watContGene;

        ContentGene catContGene =  new ContentGene(
                INTER_CAT_CONT_LOW,
                INTER_CAT_CONT_HIGH,
                INTER_CAT_CONT_DEFAULT,
                2.,
                _aCatCont);
        
        catContGene.setName("interlayer cation content");
        // The gene is deactivated but still stored at index 4, so the order the copying
        // constructor relies on does not change.
        catContGene.setActive(false);
        
        genes[4] = catContGene;
        
        // A one-element array lets a ContentGene hold the delta over 0–0.75 with default 0.
        DoubleValue arr[] = {_dSpacingDelta};
        
        ContentGene deltaDSpacingGene = new ContentGene(
                D_DELTA_LOW,
                D_DELTA_HIGH,
                D_DELTA_DEFAULT,
                2,
                arr);
        
        deltaDSpacingGene.setActive(true);
        deltaDSpacingGene.setName("delta d-spacing");
        
        genes[5] = deltaDSpacingGene;
        
        return genes;
    }
    
    /**
     * Repeats the constructors' last step using this layer's current table, spacing and delta.
     */
    public void computeCommonFactors() {
        computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
    }

    public String getName() {
        return NAME;
    }
    
    /**
     * With the default 0.5 in row 11, this gives 9 + 0.035 × 0.5 = 9.0175.
     */
    protected double getBCellParam() {
        return (9 + 0.035d * ( (DoubleValue) _aAtoms[OCT_FE_ID][2]).getValue() );
    }
}
