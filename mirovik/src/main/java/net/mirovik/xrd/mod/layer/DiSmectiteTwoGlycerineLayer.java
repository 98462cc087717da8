/*
 * Describes a smectite layer whose interlayer holds ten atom rows in mirrored pairs, with their
 * positions measured from 12.2. The atom table, spacing and spacing delta are DoubleValue objects.
 * createGenes builds nine genes over shared cells: octahedral iron, octahedral vacancy, d-spacing,
 * glycerine and water totals and internal/total ratios, cation content and spacing delta. Both
 * constructors fill the table, build the genes and end with computeCommonFactors, and the copying
 * constructor first takes values and gene states from another instance of this class.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.gene.ContentGene;
import net.mirovik.xrd.mod.gene.ContentRatioGene;
import net.mirovik.xrd.mod.gene.ContentRatioGeneRatioInternalOuter;
import net.mirovik.xrd.mod.gene.ContentRatioGeneTotal;
import net.mirovik.xrd.mod.gene.HalfContentGene;
import net.mirovik.xrd.mod.gene.RelatedPositionGeneInTwoGlycerine;
import net.mirovik.xrd.mod.gene.RelativeContentGeneBasedOnActualContentChloriteOctahedral;

public class DiSmectiteTwoGlycerineLayer extends AbstractSmectite 
    implements Serializable {

    private static final long serialVersionUID = 3032728155312167335L;
    
    public static final double D_SPACING_LOW = 15.;
    public static final double D_SPACING_HIGH = 20.;
    public static final double D_SPACING_DEFAULT = 17.85d;
    /**
     * This object is shared with the d-spacing gene and with computeCommonFactors, so it is
     * updated in place and never replaced.
     */
    private DoubleValue _dSpacing = new DoubleValue(D_SPACING_DEFAULT);
    
    private static final double D_DELTA_LOW = 0.;
    private static final double D_DELTA_HIGH = 1d;
    private static final double D_DELTA_DEFAULT = 0.;
    private DoubleValue _dSpacingDelta = new DoubleValue(D_DELTA_DEFAULT);
    
    /**
     * Rows 0–9 form the mirrored pairs 0/9, 1/8, 2/7, 3/6 and 4/5; for example 9.32 and 15.12 lie
     * -2.88 and 2.92 from 12.2. Rows 10–19 are the layer atoms. OCT_FE_ID 14, OCT_AL_ID 15,
     * TOP_SILICON_ID 11, BOTTOM_SILICON_ID 18, UPPER_OXY_ID 10 and the literal indices in
     * createGenes depend on this order. The table must stay above the arrays that read it, because
     * initializers run in declaration order.
     */
    private Object _aAtoms[][] = {
        //  element code, atom position, atom quantity
            
            //0
            {new Integer(20), new DoubleValue(9.32), new DoubleValue(.5)},
            //1
            {new Integer(18), new DoubleValue(9.72), new DoubleValue(.7)},
            //2
            {new Integer(19), new DoubleValue(10.97), new DoubleValue(.7)},
            //3
            {new Integer(21), new DoubleValue(11.27), new DoubleValue(.5)},
            //4
            {new Integer(22), new DoubleValue(10.92), new DoubleValue(.2)},
            //5
            {new Integer(22), new DoubleValue(13.52), new DoubleValue(.2)},
            //6
            {new Integer(21), new DoubleValue(13.17), new DoubleValue(.5)},
            //7
            {new Integer(19), new DoubleValue(13.47), new DoubleValue(.7)},
            //8
            {new Integer(18), new DoubleValue(14.722), new DoubleValue(.7)},
            //9
            {new Integer(20), new DoubleValue(15.12), new DoubleValue(.5)},
            //10
            {new Integer(1), new DoubleValue(6.54), new DoubleValue(6.)},
            
            {new Integer(4), new DoubleValue(5.97), new DoubleValue(4.)},
            //12
            {new Integer(1), new DoubleValue(4.33), new DoubleValue(4.)},
            {new Integer(12), new DoubleValue(4.33), new DoubleValue(2.)},
            {new Integer(6), new DoubleValue(3.27), new DoubleValue(.5)},
            {new Integer(5), new DoubleValue(3.27), new DoubleValue(5.5)},
            {new Integer(12), new DoubleValue(2.21), new DoubleValue(2.)},
            {new Integer(1), new DoubleValue(2.21), new DoubleValue(4.)},
            {new Integer(4), new DoubleValue(.57), new DoubleValue(4.)},
            //19
            {new Integer(1), new DoubleValue(0.), new DoubleValue(6.)}
    };
    
    /**
     * These are the position objects of rows 0–9 themselves, so whatever the d-spacing gene reads
     * or writes here is the table.
     */
    private DoubleValue[] _aInterPos = {
    		(DoubleValue) _aAtoms[0][1],
            (DoubleValue) _aAtoms[1][1],
            (DoubleValue) _aAtoms[2][1],
            (DoubleValue) _aAtoms[3][1],
            (DoubleValue) _aAtoms[4][1],
            (DoubleValue) _aAtoms[5][1],
            (DoubleValue) _aAtoms[6][1],
            (DoubleValue) _aAtoms[7][1],
            (DoubleValue) _aAtoms[8][1],
            (DoubleValue) _aAtoms[9][1]};

    /**
     * Offsets from the fixed 12.2, taken once from the initial positions: row 0 gives 9.32 - 12.2
     * = -2.88, row 4 gives -1.28, row 5 gives 1.32 and row 9 gives 2.92. As primitives they keep
     * these values after the copying constructor changes the positions.
     */
    private double[] _adInterRelativePos = {
            ( (DoubleValue) _aAtoms[0][1]).getValue() - 12.2,
            ( (DoubleValue) _aAtoms[1][1]).getValue() - 12.2,
            ( (DoubleValue) _aAtoms[2][1]).getValue() - 12.2,
            ( (DoubleValue) _aAtoms[3][1]).getValue() - 12.2,
            ( (DoubleValue) _aAtoms[4][1]).getValue() - 12.2,
            ( (DoubleValue) _aAtoms[5][1]).getValue() - 12.2,
            ( (DoubleValue) _aAtoms[6][1]).getValue() - 12.2,
            ( (DoubleValue) _aAtoms[7][1]).getValue() - 12.2,
            ( (DoubleValue) _aAtoms[8][1]).getValue() - 12.2,
            ( (DoubleValue) _aAtoms[9][1]).getValue() - 12.2
    };
    
    /**
     * The vacancy gene gets the live quantity objects of rows 14 and 15, which are 0.5 and 5.5 by
     * default.
     */
    private DoubleValue[] _aOctahedralQuant = {
    		(DoubleValue) _aAtoms[14][2], (DoubleValue) _aAtoms[15][2]};
    
    /**
     * A snapshot of those two quantities at construction. Later writes to the cells do not change
     * it.
     */
    private double[] _adOctahedralOrigValues = {
    		((DoubleValue) _aAtoms[14][2]).getValue(),
    		((DoubleValue) _aAtoms[15][2]).getValue()
    };

    /**
     * Passed as the fourth argument of the d-spacing gene, where the other genes pass a literal 2.
     */
    private static final double INTER_CONT_FACTOR_DECAY_CONST = 2.;
    
    private static final double INTER_GLY_CONT_LOW = 0.;
    private static final double INTER_GLY_CONT_HIGH = 4.;
    private static final double INTER_GLY_CONT_DEFAULT = 1.4d;
    
    private static final double INTER_WAT_CONT_LOW = 0.;
    private static final double INTER_WAT_CONT_HIGH = 4;
    private static final double INTER_WAT_CONT_DEFAULT = 1;
    
    private static final double INTER_CAT_CONT_LOW = 0;
    private static final double INTER_CAT_CONT_HIGH = 2.;
    private static final double INTER_CAT_CONT_DEFAULT = 0.4d;
    /**
     * The quantity objects of the 4/5 pair, which the cation gene works on.
     */
    private DoubleValue[] _aCatCont = {
            (DoubleValue) _aAtoms[4][2],
            (DoubleValue) _aAtoms[5][2]
    };
    
    /**
     * A snapshot of rows 1, 8, 2 and 7 (0.7 each by default), listed in the same order as the
     * cells handed to the glycerine genes.
     */
    private double[] _adGlycerineContentValues = {
    		( (DoubleValue) _aAtoms[1][2]).getValue(),
            ( (DoubleValue) _aAtoms[8][2]).getValue(),
            ( (DoubleValue) _aAtoms[2][2]).getValue(),
            ( (DoubleValue) _aAtoms[7][2]).getValue()		
    };

    /**
     * Rows 14 and 15 feed both the iron ratio gene and the vacancy gene, and row 14 alone feeds
     * the b cell parameter.
     */
    private static final int OCT_FE_ID = 14;
    private static final int OCT_AL_ID = 15;
    
    private static final int TOP_SILICON_ID = 11;
	private static final int BOTTOM_SILICON_ID = 18;
    
    private static final int UPPER_OXY_ID = 10;
    
    private static final String NAME = "di-smectite 2glycerine";
    
    
    /**
     * Field initializers have run by the time super(params) returns, so the table and the shared
     * arrays are ready for the setters. The genes are built next, and computeCommonFactors runs
     * last.
     */
    public DiSmectiteTwoGlycerineLayer(PatternParams params) {
    	
        super(params);
        
        setOctIron(_aAtoms, OCT_FE_ID, OCT_AL_ID);
        setSiliconPosition(_aAtoms, TOP_SILICON_ID, BOTTOM_SILICON_ID);
        setGenes(createGenes());
        computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
    }
    
    @SuppressWarnings("unchecked")
	public DiSmectiteTwoGlycerineLayer(AbstractLayer absPattern) {
        super(absPattern);
        
        DiSmectiteTwoGlycerineLayer pattern = (DiSmectiteTwoGlycerineLayer) absPattern;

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
        
        // Rebuilding the genes over this instance's cells makes starting values, such as the row
        // 14 quantity and the row 10 position, come from the copied table. The genes are then
        // matched to the source's genes by index, which needs both lists in createGenes order; a
        // shorter source list throws ArrayIndexOutOfBoundsException.
        AbstractLayerGene genes[] = createGenes();
        
        AbstractLayerGene patternGenes[] = pattern.getGenes();
        
        for (int i = 0; i < genes.length; i++) {
            genes[i].updateTo(patternGenes[i]);
        }
        setGenes(genes);
        
        computeCommonFactors(_aAtoms, _dSpacing, _dSpacingDelta);
    }
    
    /**
     * The gene order is fixed, and the copying constructor relies on it: 0 iron ratio, 1 vacancy,
     * 2 d-spacing, 3–4 glycerine total and ratio, 5–6 water total and ratio, 7 cation, 8 spacing
     * delta.
     */
    private AbstractLayerGene[] createGenes() {

        AbstractLayerGene[] genes = new AbstractLayerGene[9];

        double highIronRatio = 1.;
        // The gene starts from the current row 14 quantity (0.5 by default) and holds the quantity
        // objects of rows 15 and 14. Its connector's upper limit is the same ratio, 1.
        ContentRatioGene octIronGene = new ContentRatioGene(
                ( (DoubleValue) _aAtoms[OCT_FE_ID][2]).getValue(), 
                highIronRatio,
                (DoubleValue) _aAtoms[OCT_AL_ID][2],
                (DoubleValue) _aAtoms[OCT_FE_ID][2]);
        octIronGene.setName("oct iron content");
        octIronGene.getConnector().getGene().set_dHighLimit(highIronRatio);
        
        genes[0] = octIronGene;
        
        // This gene acts on the same two quantity cells as the iron ratio gene, rows 14 and 15. It
        // receives them both live and as their construction-time snapshot.
        RelativeContentGeneBasedOnActualContentChloriteOctahedral octahedralVacancyGene = new RelativeContentGeneBasedOnActualContentChloriteOctahedral(
        		0.5, 1., //low- and highRelativeContentLimits
        		0.667, 
        		2.,
        		_aOctahedralQuant,
        		_adOctahedralOrigValues
        		);
        
        octahedralVacancyGene.setName("vacancy in octahedral");
        
        genes[1] = octahedralVacancyGene;
        
        // This gene gets the 15–20 range with default 17.85, all ten shared positions with their
        // offsets from 12.2, the spacing object and the row 10 position 6.54. Its connector limits
        // of 17 and 19 lie inside that range.
        RelatedPositionGeneInTwoGlycerine interPosGene = new RelatedPositionGeneInTwoGlycerine(
                D_SPACING_LOW,
                D_SPACING_HIGH,
                D_SPACING_DEFAULT,
                INTER_CONT_FACTOR_DECAY_CONST, 
                _aInterPos,
                _adInterRelativePos,
                _dSpacing,
                ((DoubleValue) _aAtoms[UPPER_OXY_ID][1]).getValue()
                );
        
        interPosGene.setName("d-spacing");
        interPosGene.getConnector().getGene().set_dLowLimit(17.);
        interPosGene.getConnector().getGene().set_dHighLimit(19d);
        
        genes[2] = interPosGene;
               
        //total glycerine content over internal and outer positions
        ContentRatioGeneTotal totalGlycerineGene = new ContentRatioGeneTotal(
        		INTER_GLY_CONT_DEFAULT,
        		INTER_GLY_CONT_LOW,
        		INTER_GLY_CONT_HIGH,
        		1,
        		(DoubleValue) _aAtoms[1][2],
        		(DoubleValue) _aAtoms[8][2],
        		(DoubleValue) _aAtoms[2][2],
        		(DoubleValue) _aAtoms[7][2],
        		_adGlycerineContentValues
        		);
        // Both glycerine genes take the same cells in the same order, first the pair 1/8 and then
        // the pair 2/7. The total gene spans 0–4 with default 1.4.
        totalGlycerineGene.setName("total Gly content morel");
        
        genes[3] = totalGlycerineGene;
        
        // The ratio starts at 0.54, and its connector is limited to 0.4–0.65.
        ContentRatioGeneRatioInternalOuter ratioGlycerineGene = new ContentRatioGeneRatioInternalOuter(
        		0.54,
        		1,
        		(DoubleValue) _aAtoms[1][2],
        		(DoubleValue) _aAtoms[8][2],
        		(DoubleValue) _aAtoms[2][2],
        		(DoubleValue) _aAtoms[7][2],
        		_adGlycerineContentValues
        		);
        ratioGlycerineGene.setName("ratio Gly internal/total");
        ratioGlycerineGene.getConnector().getGene().set_dLowLimit(0.4);
        ratioGlycerineGene.getConnector().getGene().set_dHighLimit(0.65);

        genes[4] = ratioGlycerineGene;
        
        //total water content over internal and outer positions
        ContentRatioGeneTotal totalWaterGene = new ContentRatioGeneTotal(
        		INTER_WAT_CONT_DEFAULT,
        		INTER_WAT_CONT_LOW,
        		INTER_WAT_CONT_HIGH,
        		1,
        		(DoubleValue) _aAtoms[0][2],
        		(DoubleValue) _aAtoms[9][2],
        		(DoubleValue) _aAtoms[3][2],
        		(DoubleValue) _aAtoms[6][2],
        		_adGlycerineContentValues
        		);
        // The water genes use the other pairs, first 0/9 and then 3/6. The total spans 0–4 with
        // default 1.
        totalWaterGene.setName("total water content morel");
        
        genes[5] = totalWaterGene;
        
        // The ratio starts at 0.35, with connector limits of 0 and 0.5.
        ContentRatioGeneRatioInternalOuter ratioWaterGene = new ContentRatioGeneRatioInternalOuter(
        		0.35,
        		1,
        		(DoubleValue) _aAtoms[0][2],
        		(DoubleValue) _aAtoms[9][2],
        		(DoubleValue) _aAtoms[3][2],
        		(DoubleValue) _aAtoms[6][2],
        		_adGlycerineContentValues
        		);
        ratioWaterGene.setName("ratio water internal/total");
        ratioWaterGene.getConnector().getGene().set_dLowLimit(0.);
        ratioWaterGene.getConnector().getGene().set_dHighLimit(0.5);

        genes[6] = ratioWaterGene;
      
        //here not total but internal cation content
        HalfContentGene catContGene =  new HalfContentGene(
                INTER_CAT_CONT_LOW,
                INTER_CAT_CONT_HIGH,
                INTER_CAT_CONT_DEFAULT,
                2.,
                _aCatCont);
        
        catContGene.setName("interlayer cation content tandy");
        // The gene covers 0–2 with default 0.4 over rows 4 and 5. It is deactivated but still
        // stored at index 7, so the gene order stays intact.
        catContGene.setActive(false);
        
        genes[7] = catContGene;
        
        // A one-element array lets a ContentGene hold the delta over 0–1 with default 0.
        DoubleValue dSpacingDeltaArray[] = {_dSpacingDelta};
        
        ContentGene deltaDSpacingGene = new ContentGene(
                D_DELTA_LOW,
                D_DELTA_HIGH,
                D_DELTA_DEFAULT,
                2,
                dSpacingDeltaArray);
        
        deltaDSpacingGene.setActive(true);
        deltaDSpacingGene.setName("delta d-spacing");
        
        genes[8] = deltaDSpacingGene;
        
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
     * With the default 0.5 in row 14, this gives 9 + 0.035 × 0.5 = 9.0175.
     */
    protected double getBCellParam() {
        return (9 + 0.035d * ( (DoubleValue) _aAtoms[OCT_FE_ID][2]).getValue() );
    }
}
