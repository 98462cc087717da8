/*
 * Extends the enhanced diffractogram panel so that, when drawing for the printer, it writes the
 * experimental pattern's name near the top-left margin before the inherited drawing runs.
 */
package net.mirovik.xrd.mod.gui;

import java.awt.Graphics2D;

import net.mirovik.presentation.DrawXRDJPanelEnhanced;

public class SybillaDrawXRDJPanel extends DrawXRDJPanelEnhanced {

    /**
     * Null disables the printed caption.
     */
    private String _sExpPatternName = null;

    /**
     * main drawing function
     */
    protected void drawAll(Graphics2D g2, int iTarget) {

        if ((iTarget == PRINTER) && (_sExpPatternName != null)) {

            assert diffrList.size() > 0 :
                "diffrList empty but _sExpPatternName still set: " + _sExpPatternName;

            g2.setClip(clipRect);
            int iTextHeight = currentFontMetrics.getHeight();
            int iTextOriginX = leftMargin + iTextHeight;
            // The text sits one line height right of the left margin and 1.8 line heights below
            // the top margin; with a 10-pixel font height that is 10 and 18 pixels in.
            int iTextOriginY = topMargin + (int) (1.8 * iTextHeight);
            g2.drawString(_sExpPatternName, iTextOriginX, iTextOriginY);
        }

        // The caption is drawn first, so the parent's drawing is painted over it.
        super.drawAll(g2, iTarget);
    }

    public void setExpPatternName(String sName) {
        _sExpPatternName = sName;
    }
}
