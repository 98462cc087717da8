/*
 * Checks that a mixed-layer phase derived through PhaseFactory from a phase built of IlliteLayer
 * and DiSmectiteTwoGlyLayer layers takes over that phase's illite range. Three cases build the
 * source phase with ProbabCondition21, each first checking that updateProbability succeeds. The
 * derived matrix's range is then compared with the expected bounds to within 1e-12. The test runs
 * through suite() or, without a runner, through main.
 */
package net.mirovik.xrd.mod;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import net.mirovik.xrd.Diffractometer;
import net.mirovik.xrd.mod.layer.AbstractLayer;
import net.mirovik.xrd.mod.layer.DiSmectiteTwoGlyLayer;
import net.mirovik.xrd.mod.layer.IlliteLayer;
import net.mirovik.xrd.mod.probab.AbstractProbabCondition;
import net.mirovik.xrd.mod.probab.ProbabCondition21;

public class PhaseJUTest extends TestCase
{
    private PatternParams    _params           = null;

    public PhaseJUTest(String sMethodName)
    {
	super(sMethodName);
    }

    public void setUp() throws Exception
    {
	_params = new PatternParams(2.0, 52.0, 0.05, new Diffractometer());
    }

    public void testIlliteRangeInheritance()
    {
        // With the default condition the derived range is expected to run from the matrix's
        // absolute low illite limit up to 1.0.
        AbstractProbabCondition initMatrix = new ProbabCondition21();
        
        AbstractLayer[] aLayers = new AbstractLayer[2];
        aLayers[0] = new IlliteLayer(_params);
        aLayers[1] = new DiSmectiteTwoGlyLayer(_params);
        MixedLayerPhase phase1 = new MixedLayerPhase(_params, aLayers, null, initMatrix, 0);
        assertTrue(phase1.getAbstractProbabMatrix().updateProbability());
        MixedLayerPhase phase2 = PhaseFactory.createMixedLayerPhase(1,1,0,false,_params,phase1,true);
        assertTrue(phase2.getAbstractProbabMatrix().updateProbability());
        AbstractProbabCondition matrix =  phase2.getAbstractProbabMatrix();
        assertEquals(matrix.getIlliteRange().getDouble1(),matrix.getAbsoluteLowIlliteLimit(), 1.e-12);
        assertEquals(matrix.getIlliteRange().getDouble2(),1.0, 1.e-12);

        // An explicit range of 0.95 to 0.98 on the source phase must appear unchanged in the
        // derived phase.
        initMatrix = new ProbabCondition21(0.95, 0.98);
        phase1 = new MixedLayerPhase(_params, aLayers, null, initMatrix, 0);
        assertTrue(phase1.getAbstractProbabMatrix().updateProbability());
        phase2 = PhaseFactory.createMixedLayerPhase(1,1,0,false,_params,phase1,true);
        assertTrue(phase2.getAbstractProbabMatrix().updateProbability());
        matrix =  phase2.getAbstractProbabMatrix();
        assertEquals(matrix.getIlliteRange().getDouble1(),0.95, 1.e-12);
        assertEquals(matrix.getIlliteRange().getDouble2(),0.98, 1.e-12);
        
        initMatrix = new ProbabCondition21(0.95, 0.98);
        phase1 = new MixedLayerPhase(_params, aLayers, null, initMatrix, 0);
        assertTrue(phase1.getAbstractProbabMatrix().updateProbability());
        // Same source range as before, with the third factory argument changed from 0 to 1; the
        // inherited range must still be 0.95 to 0.98.
        phase2 = PhaseFactory.createMixedLayerPhase(1,1,1,false,_params,phase1,true);
        assertTrue(phase2.getAbstractProbabMatrix().updateProbability());
        matrix =  phase2.getAbstractProbabMatrix();
        assertEquals(matrix.getIlliteRange().getDouble1(),0.95, 1.e-12);
        assertEquals(matrix.getIlliteRange().getDouble2(),0.98, 1.e-12);
    }
    
    public static Test suite()
    {
	TestSuite suite = new TestSuite();
	suite.addTest(new PhaseJUTest("testIlliteRangeInheritance"));
        return suite;
    }
    
    public static void main(String[] argv) throws Exception
    {
	PhaseJUTest test = new PhaseJUTest("testIlliteRangeInheritance");
	// setUp is called by hand because main does not go through a JUnit runner.
	test.setUp();
	test.testIlliteRangeInheritance();
    }
}
