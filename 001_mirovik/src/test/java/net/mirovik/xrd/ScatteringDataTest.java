package net.mirovik.xrd;

import static org.junit.Assert.assertEquals;

import java.io.File;

import net.mirovik.xrd.mod.PatternParams;

import org.junit.Test;

public class ScatteringDataTest {

	@Test
	public void atomicWeightsBelongToTheirSpecies() {
		assertEquals(92.0, AtomicScatteringFactor.getAtomicWeight(AtomicScatteringFactor.getIndex("Glycerine B=42")), 0.0);
		assertEquals(18.0, AtomicScatteringFactor.getAtomicWeight(AtomicScatteringFactor.getIndex("H2O B=35")), 0.0);
		assertEquals(132.90545, AtomicScatteringFactor.getAtomicWeight(AtomicScatteringFactor.getIndex("Cs")), 0.0);
		assertEquals(63.546, AtomicScatteringFactor.getAtomicWeight(AtomicScatteringFactor.getIndex("Cu")), 0.0);
		assertEquals(380.0, AtomicScatteringFactor.getAtomicWeight(AtomicScatteringFactor.TRIEN_), 0.0);
	}

	@Test
	public void patternParamsReuseTheLpCacheTheyWrote() throws Exception {
		Diffractometer diffractometer = new Diffractometer();
		new PatternParams(3.0, 33.0, 0.1, diffractometer);
		File cacheFile = new File("LpCache.ser");
		LpCache cache = LpCache.deserializeData(cacheFile);
		assertEquals(33.0, cache.getMax2theta(), 0.0);
		assertEquals(diffractometer.getSoller1Size(), cache.getS1(), 0.0);

		cacheFile.setLastModified(1000000000000L);
		PatternParams params = new PatternParams(3.0, 33.0, 0.1, diffractometer);
		assertEquals("the cache was written again", 1000000000000L, cacheFile.lastModified());
		assertEquals(cache.getByOrientation(12.0).getIntensity(50), params.getLp(12.0).getIntensity(50), 0.0);
	}
}
