package net.mirovik.presentation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import net.mirovik.xrd.UserDiffractogram;
import net.mirovik.xrd.XRDRangeSelected;

import org.junit.Test;

public class DrawXRDJPanelTest {

	private static final Color HATCHING = new Color(130, 130, 130);

	/**
	 * { first column, last column, top row, bottom row, column of the top row } of the pixels in
	 * the colour, or null.
	 */
	private static int[] extent(BufferedImage image, Color color) {
		int[] aiExtent = null;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if (image.getRGB(x, y) == color.getRGB()) {
					if (aiExtent == null) {
						aiExtent = new int[] { x, x, y, y, x };
					}
					aiExtent[1] = x;
					if (y < aiExtent[2]) {
						aiExtent[2] = y;
						aiExtent[4] = x;
					}
					aiExtent[3] = Math.max(aiExtent[3], y);
				}
			}
		}
		return aiExtent;
	}

	/** Where the value lies from one end to the other, 0 at the first and 1 at the second. */
	private static double share(int iValue, int iFrom, int iTo) {
		return (iValue - iFrom) / (double)(iTo - iFrom);
	}

	@Test(timeout = 30000)
	public void drawsPatternAndRangePrintsOnePageAndCapturesAnImage() throws Exception {
		// Intensity 10 from 10 to 30 degrees, with 100 at 20 degrees.
		UserDiffractogram pattern = new UserDiffractogram(10.0, 30.0, 0.1);
		for (int i = 0; i < pattern.getNoOfSteps(); i++) {
			pattern.setIntensity(i, i == 100 ? 100.0 : 10.0);
		}
		pattern.setColor(Color.red);
		DrawXRDJPanelEnhanced panel = new DrawXRDJPanelEnhanced();
		panel.setSize(400, 300);
		panel.addDiffractogram(pattern, true);
		panel.setRangesDisplayable(true);
		panel.addRangeSelected(new XRDRangeSelected(15.0, 20.0));

		// Captured before the panel is ever painted, and painted: the same plot.
		BufferedImage captured = panel.captureImage();
		BufferedImage painted = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		panel.paint(painted.getGraphics());
		int[] aiCurve = extent(painted, Color.red);
		int[] aiRange = extent(painted, HATCHING);
		assertArrayEquals(aiCurve, extent(captured, Color.red));
		assertArrayEquals(aiRange, extent(captured, HATCHING));
		// The peak is half way across; the range 15-20 runs from a quarter to half way; the
		// hatching fills the box, 0 to 105 high, in which the curve runs at 100 and 10.
		assertEquals(0.5, share(aiCurve[4], aiCurve[0], aiCurve[1]), 0.01);
		assertEquals(0.25, share(aiRange[0], aiCurve[0], aiCurve[1]), 0.01);
		assertEquals(0.5, share(aiRange[1], aiCurve[0], aiCurve[1]), 0.01);
		assertEquals(100.0 / 105.0, share(aiCurve[2], aiRange[3], aiRange[2]), 0.01);
		assertEquals(10.0 / 105.0, share(aiCurve[3], aiRange[3], aiRange[2]), 0.01);

		// Zoomed to 15-25 degrees, the range runs from the left edge to the peak in the middle.
		panel.setTwoThetaRange(15.0, 25.0);
		panel.paint(painted.getGraphics());
		aiCurve = extent(painted, Color.red);
		aiRange = extent(painted, HATCHING);
		assertEquals(0.5, share(aiCurve[4], aiCurve[0], aiCurve[1]), 0.01);
		assertEquals(0.0, share(aiRange[0], aiCurve[0], aiCurve[1]), 0.01);
		assertEquals(0.5, share(aiRange[1], aiCurve[0], aiCurve[1]), 0.01);

		BufferedImage page = new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB);
		assertEquals(Printable.NO_SUCH_PAGE, panel.print(page.getGraphics(), new PageFormat(), 1));
		assertNull(extent(page, Color.red));
		assertEquals(Printable.PAGE_EXISTS, panel.print(page.getGraphics(), new PageFormat(), 0));
		aiCurve = extent(page, Color.red);
		assertEquals(0.5, share(aiCurve[4], aiCurve[0], aiCurve[1]), 0.01);

		// A panel too low for the seven hatching lines still paints.
		BufferedImage low = new BufferedImage(400, 50, BufferedImage.TYPE_INT_RGB);
		panel.setSize(400, 50);
		panel.paint(low.getGraphics());
		aiCurve = extent(low, Color.red);
		assertEquals(0.0, share(extent(low, HATCHING)[0], aiCurve[0], aiCurve[1]), 0.01);
	}
}
