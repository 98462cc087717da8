/*
 * Tests that layer copies and mixed-layer phases give the same numbers as their simpler
 * counterparts, comparing only the first form factor or the first intensity within a small
 * tolerance. Each test builds layers from the shared `_params`, then calls `updateLayer` and
 * `computeVariableFactors` (for layers) or `updateProbability` and `calcIntensities` (for phases)
 * before reading results. The mixed-layer tests expect that setting the probability condition's
 * illite content to 1 reproduces a phase built from the first layer alone, and setting it to 0
 * reproduces one built from the second layer alone.
 */
package net.mirovik.xrd.mod.layer;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import net.mirovik.xrd.Diffractometer;
import net.mirovik.xrd.mod.MixedLayerPhase;
import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.Phase;
import net.mirovik.xrd.mod.probab.AbstractProbabCondition;
import net.mirovik.xrd.mod.probab.ProbabCondition20;
import net.mirovik.xrd.mod.probab.ProbabCondition30;

/**
 * Layer Test
 *
 */
public class LayerJUTest extends TestCase
{
    /**
     * Rebuilt by `setUp` before every test, so a gene changed in one test does not leak into the
     * next.
     */
    private PatternParams _params = null;

    public LayerJUTest(String sMethodName)
    {
        super(sMethodName);
    }

    /**
     * JUnit 3 calls this before each test method; `main` has to call it by hand.
     */
    public void setUp()
        throws Exception
    {
        _params =
            new PatternParams(2d, 52d, 0.05, new Diffractometer());
    }

    /**
     * Checks that the copy constructor reproduces the source layer, and that the test expects the
     * copy not to follow later gene changes made on the source.
     */
    public void testDiSmectiteOneGly()
    {
        DiSmectiteOneGlyLayer layer1 =
            new DiSmectiteOneGlyLayer(_params);
        // Results come from `_adFA` only after `updateLayer` and then `computeVariableFactors`;
        // without these calls the comparison would read stale factors.
        layer1.updateLayer();
        layer1.computeVariableFactors();
        DiSmectiteOneGlyLayer layer1a =
            new DiSmectiteOneGlyLayer(layer1);
        layer1a.updateLayer();
        layer1a.computeVariableFactors();
        assertEquals(layer1._adFA[0], layer1a._adFA[0], 0.000000000001);

        // Only the original gets gene 1 set to 13.33, so its first form factor is expected to move
        // away from the copy's.
        layer1.getGenes()[1].setGeneValue(13.33);
        layer1.updateLayer();
        layer1.computeVariableFactors();
        layer1a.updateLayer();
        layer1a.computeVariableFactors();
        assertFalse(Math.abs(layer1._adFA[0] - layer1a._adFA[0]) <
            0.000000000001);

        layer1.updateLayer();
        layer1.computeVariableFactors();
        // Now both layers carry 13.33 in gene 1, so their factors must agree again.
        layer1a.getGenes()[1].setGeneValue(13.33);
        layer1a.updateLayer();
        layer1a.computeVariableFactors();
        assertEquals(layer1._adFA[0], layer1a._adFA[0], 0.000000000001);
    }

    /**
     * Two-layer hydrotalcite mixture: with the default probabilities the first intensity differs
     * from the pure first layer, at content 1 it matches `phase1`, and at content 0 it matches
     * `phase3`.
     */
    public void testHtcHtsv()
    {
        Phase phase1 =
            new Phase(_params,
                      new HydrotalciteCO3WatLayer(_params),
                      null, 63, false);
        phase1.calcIntensities();
        AbstractLayer[] aLayers =
            new AbstractLayer[] {
                new HydrotalciteCO3WatLayer(_params),
                new HydrotalciteVertSO4WatLayer(_params)
            };
        AbstractProbabCondition probabCond =
            new ProbabCondition20();
        Phase phase2 =
            new MixedLayerPhase(_params,
                                aLayers, null,
                                probabCond, 66, false);
        // `updateProbability` must return true and must run before `calcIntensities`, or the phase
        // would use the previous probabilities.
        assertTrue(probabCond.updateProbability());
        phase2.calcIntensities();
        assertFalse(Math.abs(phase1.getIntensities().getIntensity(0) -
                             phase2.getIntensities().getIntensity(0)) < 1e-10);

        // Content 1 is expected to leave only the first layer of `aLayers` in the stacking.
        probabCond.setIlliteContent(1d);
        assertTrue(probabCond.updateProbability());
        phase2.calcIntensities();
        assertEquals(phase1.getIntensities().getIntensity(0),
                    phase2.getIntensities().getIntensity(0),
                    1e-10);

        Phase phase3 =
            new Phase(_params,
                      new HydrotalciteVertSO4WatLayer(_params),
                      null, 64, false);
        phase3.calcIntensities();

        // Content 0 is expected to leave only the second layer, so the result is compared with
        // `phase3` rather than `phase1`.
        probabCond.setIlliteContent(0d);
        assertTrue(probabCond.updateProbability());
        phase2.calcIntensities();
        assertEquals(phase3.getIntensities().getIntensity(0),
                    phase2.getIntensities().getIntensity(0),
                    1e-10);
    }

    /**
     * Same three checks as `testHtcHtsv`, using the horizontal sulphate layer as the second layer.
     */
    public void testHtcHtsh()
    {
        Phase phase1 =
            new Phase(_params,
                      new HydrotalciteCO3WatLayer(_params),
                      null, 63, false);
        phase1.calcIntensities();
        AbstractLayer[] aLayers =
            new AbstractLayer[] {
                new HydrotalciteCO3WatLayer(_params),
                new HydrotalciteHorizSO4WatLayer(_params)
            };
        AbstractProbabCondition probabCond =
            new ProbabCondition20();
        Phase phase2 =
            new MixedLayerPhase(_params,
                                aLayers, null,
                                probabCond, 67, false);
        assertTrue(probabCond.updateProbability());
        phase2.calcIntensities();
        assertFalse(Math.abs(phase1.getIntensities().getIntensity(0) -
                             phase2.getIntensities().getIntensity(0)) < 1e-10);

        probabCond.setIlliteContent(1d);
        assertTrue(probabCond.updateProbability());
        phase2.calcIntensities();
        assertEquals(phase1.getIntensities().getIntensity(0),
                    phase2.getIntensities().getIntensity(0),
                    1e-10);

        Phase phase3 =
            new Phase(_params,
                      new HydrotalciteHorizSO4WatLayer(_params),
                      null, 65, false);
        phase3.calcIntensities();

        probabCond.setIlliteContent(0d);
        assertTrue(probabCond.updateProbability());
        phase2.calcIntensities();
        assertEquals(phase3.getIntensities().getIntensity(0),
                    phase2.getIntensities().getIntensity(0),
                    1e-10);
    }

    public void testChS()
    {
        // chlorite - di-smectite mixed layer test;
        // check when illite content is 1 (i.e. identical to standard chlorite)
        // and content is 0 (i.e. identical to standard smectite)

        Phase phase1 =
            new Phase(_params,
                      new ChloriteLayer(_params),
                      null, 63, false);
        phase1.calcIntensities();
        AbstractLayer[] aLayers =
            new AbstractLayer[] {
                new ChloriteLayer(_params),
                new DiSmectiteTwoGlyLayer(_params)
            };
        AbstractProbabCondition probabCond =
            new ProbabCondition20();
        Phase phase2 =
            new MixedLayerPhase(_params,
                                aLayers, null,
                                probabCond, 54, false);
        assertTrue(probabCond.updateProbability());
        phase2.calcIntensities();
        // With default probabilities the mixture must not coincide with pure chlorite; this shows
        // the later equality is not trivial.
        assertFalse(Math.abs(phase1.getIntensities().getIntensity(0) -
                             phase2.getIntensities().getIntensity(0)) < 1e-10);

        probabCond.setIlliteContent(1d);
        assertTrue(probabCond.updateProbability());
        phase2.calcIntensities();
        assertEquals(phase1.getIntensities().getIntensity(0),
                    phase2.getIntensities().getIntensity(0),
                    1e-10);

        Phase phase3 =
            new Phase(_params,
                      new DiSmectiteTwoGlyLayer(_params),
                      null, 65, false);
        phase3.calcIntensities();

        probabCond.setIlliteContent(0d);
        assertTrue(probabCond.updateProbability());
        phase2.calcIntensities();
        assertEquals(phase3.getIntensities().getIntensity(0),
                    phase2.getIntensities().getIntensity(0),
                    1e-10);

        // chlorite - 3-layers di-smectite mixed layer test;
        // check when illite content is 0 (i.e. identical to
        // di-smectite mixed layers)

        aLayers =
            new AbstractLayer[] {
                new ChloriteLayer(_params),
                new DiSmectiteTwoGlyLayer(_params),
                new DiSmectiteOneGlyLayer(_params)
            };
        // Three-layer condition with chlorite first; the constructor arguments are passed as
        // given.
        probabCond =
                new ProbabCondition30(0d, 1d);
        Phase phase5 =
            new MixedLayerPhase(_params,
                                aLayers, null,
                                probabCond, 68, false);
        assertTrue(probabCond.updateProbability());
        phase5.calcIntensities();

        aLayers =
            new AbstractLayer[] {
                new DiSmectiteTwoGlyLayer(_params),
                new DiSmectiteOneGlyLayer(_params)
            };
        AbstractProbabCondition probabCond2 =
            new ProbabCondition20();
        Phase phase4 =
            new MixedLayerPhase(_params,
                      aLayers, null,
                      probabCond2, 0, false);
        assertTrue(probabCond2.updateProbability());
        phase4.calcIntensities();

        // Before the contents are changed, the three-layer and two-layer mixtures are expected to
        // differ.
        assertFalse(Math.abs(phase5.getIntensities().getIntensity(0) -
                             phase4.getIntensities().getIntensity(0)) < 1e-10);
        // Content 0 is expected to remove chlorite from `phase5`, leaving the two smectite layers.
        probabCond.setIlliteContent(0d);
        assertTrue(probabCond.updateProbability());
        phase5.calcIntensities();

        // Content 0.5 on the two-layer condition is the setting whose first intensity must equal
        // `phase5` after chlorite is removed.
        probabCond2.setIlliteContent(0.5d);
        assertTrue(probabCond2.updateProbability());
        phase4.calcIntensities();

        assertEquals(phase4.getIntensities().getIntensity(0),
                     phase5.getIntensities().getIntensity(0),
                    1e-10);

    }

    /**
     * With the total glycerine gene off, the ratio gene splits the content it finds again, so
     * repeated updates leave the layer as it was.
     */
    public void testTwoGlycerineRatioKeepsTheContent()
    {
        DiSmectiteTwoGlycerineLayer layer = new DiSmectiteTwoGlycerineLayer(_params);
        // Gene 3 is the total glycerine gene and gene 4 is the ratio gene, as the indices are used
        // here; changing these indices breaks the test's intent.
        layer.getGenes()[3].setActive(false);
        layer.getGenes()[4].setActive(true);
        layer.updateLayer();
        layer.computeVariableFactors();
        double dFactorA = layer._adFA[0];
        // The second update starts from the content left by the first, so equality within 1e-12
        // shows the update is idempotent.
        layer.updateLayer();
        layer.computeVariableFactors();
        assertEquals(dFactorA, layer._adFA[0], 1e-12);
    }

    public static Test suite()
    {
        // Tests run through `suite()` only if listed here; a new test method must also be added to
        // this list.
        TestSuite tests = new TestSuite();
        tests.addTest(new LayerJUTest("testDiSmectiteOneGly"));
        tests.addTest(new LayerJUTest("testHtcHtsv"));
        tests.addTest(new LayerJUTest("testHtcHtsh"));
        tests.addTest(new LayerJUTest("testChS"));
        tests.addTest(new LayerJUTest("testTwoGlycerineRatioKeepsTheContent"));
        return tests;
    }

    public static void main(String[] argv)
        throws Exception
    {
        // The name passed to the constructor is only a label here, because the test method is
        // called directly below.
        LayerJUTest ljut =
            new LayerJUTest("testDiSmectiteOneGly");
        ljut.setUp();
        // The test runs outside the JUnit runner, so an assertion failure surfaces as a thrown
        // `AssertionFailedError`.
        ljut.testHtcHtsv();
    }
}
