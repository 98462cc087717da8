/*
 * A Swing panel that plots one or more X-ray diffraction patterns, all with the same step size, as
 * lines of scaled and offset intensity against 2theta, with the y axis labelled in percent of the
 * highest intensity. The first diffractogram added fixes the full ranges (min2theta, max2theta,
 * noOfSteps). Zooming and range setters change only the temp* window and lowStep/highStep, which
 * every coordinate conversion reads. paint, captureImage and print each set the panel size,
 * compute the margins and then call drawAll, so the position methods use the margins of the most
 * recent drawing. Mouse listeners turn presses, drags and releases into zoom rectangles,
 * shift-drag range selections, diffractogram selection and popup clicks, report them to registered
 * DrawXRDAdapter listeners, and call empty protected hooks that subclasses can use to drag or
 * build other objects.
 */
package net.mirovik.presentation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.mirovik.xrd.AbstractXRDData;
import net.mirovik.xrd.XRDException;
import net.mirovik.xrd.XRDRangeSelected;

/**
 * Implementing Printable lets print() send the same drawing routine to a printer as a single page.
 */
public class DrawXRDJPanel extends JPanel implements Printable {
	private static final long serialVersionUID = -851543327939818081L;

	/* <diffrList> holds added diffractograms, <_alDrawXRDListener> holds
	 * DrawXRDAdapter of registered listeners;
	 */
	protected double tempMin2theta;
	/**
	 * tempMin2theta and tempMax2theta bound the 2theta window now shown. zoomEnd, unzoom and
	 * setTwoThetaRange change them, while min2theta and max2theta keep the full data range.
	 */
	protected double tempMax2theta;
	protected double tempMaxIntens;
	/**
	 * maxIntens and minIntens are the full-range extremes, widened by PERCENT_EMPTY_ABOVE in
	 * calculateMaxIntens. The temp intensities hold the shown window, whose top a zoom can lower.
	 */
	protected double maxIntens;
	protected double tempMinIntens;
	protected double minIntens;

	// highest scaled and offset intensity among all diffractograms, shown as 100
	protected double intensity100;

	/**
	 * clipRect is the plot area set by calculateMargins. Curves are clipped to it, while the box
	 * and labels are clipped to fullClipRect, which also covers the outer bounds.
	 */
	protected Shape clipRect;
	private Shape fullClipRect;

	/**
	 * The width of TEXT_999 sets the right margin, so that half of a label centred on the right
	 * edge still fits.
	 */
	private final static String TEXT_100 = "100", TEXT_999 = "99.9",
			STRING_2THETA = "2theta";
	/* bounds: { left, right, top, bottom } wide in px */
	private final static byte LEFT = 0, RIGHT = 1, TOP = 2, BOTTOM = 3;
	/**
	 * These are empty pixels kept around the drawing, indexed by LEFT, RIGHT, TOP and BOTTOM.
	 */
	private final static int[] SCREEN_BOUNDS = { 5, 10, 10, 5 };

	// set in print() as function of the actual panel size
	private final static int[] PRINTER_BOUNDS = new int[4];

	/**
	 * With a value of 5, a highest intensity of 1000 stretches the axis to 1050, so the tallest
	 * peak stays below the top edge.
	 */
	private final static byte PERCENT_EMPTY_ABOVE = 5; // %

	// Paint util variables
	protected Color mainDrawColor;
	private final static Color niceColor = new Color(0.1f, 0.5f, 0.1f); // shadow
	/**
	 * The background colour is taken from a fresh JPanel, so the cleared area matches the default
	 * panel background.
	 */
	private final static Color bcgColor = new JPanel().getBackground(); // backgrnd
	private final static Color zeroColor = new Color(0xA0, 0xA0, 0xA0); // for Y=0

	protected int drawWidth, drawHeight;
	protected int leftMargin, topMargin, rightMargin, bottomMargin;
	private int textHeight;
	private int panelWidth, panelHeight;
	/**
	 * lowStep and highStep are the inclusive indices of the first and last visible steps, and
	 * tempNoOfSteps is always set to highStep - lowStep + 1 when they change.
	 */
	private int noOfDiffr, noOfSteps, tempNoOfSteps, lowStep, highStep;
	protected ArrayList<AbstractXRDData> diffrList;
	private double min2theta, max2theta, stepSize;
	/**
	 * calculateAxisXParameters recomputes these on every drawing of the x labels.
	 */
	private double axisXLabelStepSize;
	private byte axisXLabelPrecision;

	protected FontMetrics currentFontMetrics;
	/**
	 * zoom and rangeSelection are non-null only between a valid press in the plot area and the
	 * mouse release that ends the gesture.
	 */
	private AreaSelected zoom;
	private XRDRangeSelected rangeSelection;
	private boolean zoomable = false;
	private boolean rangeSelectable = false;
	private boolean interestedInMouseMotion = false;
	private boolean interestedInPopup = false;
	private boolean _bShowNegative = false;
	protected ArrayList<DrawXRDAdapter> _alDrawXRDListener;
	private float _fLineWidth = 1F;
	private GeneralPath _chartPath;

	private boolean objectSelectable = false;
	protected Object selectedObject = null;// select by clicking on a data point
	protected static final int MARK_SELECTED_SIZE = 6;
	/**
	 * This is set when a press lands on the object that is already selected. It arms the drag
	 * hooks until the mouse is released.
	 */
	protected MouseEvent selectionStartEvent = null;
	protected Object beingBuiltObject = null;

	/**
	 * setBuiltObject saves the cursor here, and finishBuildingObject restores it.
	 */
	private Cursor storeCursor = null;
	private Cursor buildCursor = new Cursor(Cursor.DEFAULT_CURSOR);

	/**
	 * These target codes are passed to drawAll and drawBox. Only DISPLAY draws the green shadow
	 * lines around the frame.
	 */
	protected static final int PRINTER = 0;
	protected static final int DISPLAY = 1;

	protected static final double ERROR_LIMIT = 1e-8; // tolerance for 2theta
														// and step size
														// comparisons

	private Font defaultFont;

	public DrawXRDJPanel() {
		// The label font. Its point size drives the left and bottom margins.
		defaultFont = new Font("sans-serif", Font.PLAIN, 12);
		diffrList = new ArrayList<AbstractXRDData>();
		_alDrawXRDListener = new ArrayList<DrawXRDAdapter>(3);
		noOfDiffr = 0;
		// These metrics are taken once from the component's own font. setPanelFontSize changes
		// only defaultFont, so the margins and the x-label spacing keep using these metrics.
		currentFontMetrics = getFontMetrics(getFont());
		// The path uses even-odd winding and a capacity of 1000. It is reset and reused on every
		// drawing of a curve thicker than 1.
		_chartPath = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 1000);

		addMouseListener(new MouseAdapter() {

			// A popup press reports the object under the pointer. A shift press starts a range
			// selection. A plain left press goes to the object being built if there is one,
			// otherwise to selection, otherwise to zooming.
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger() && interestedInPopup) {
					if (noOfDiffr > 0)
						selectObject(e);
				} else if (e.isShiftDown() && !e.isPopupTrigger()
						&& rangeSelectable) {
					if (noOfDiffr > 0)
						rangeSelectBegin(e);
				}

				if (!e.isShiftDown() && !e.isPopupTrigger()) {
					if (SwingUtilities.isLeftMouseButton(e) && noOfDiffr > 0) {
						if (beingBuiltObject != null)
							builtObjectMousePressed(e);
						else if (objectSelectable) {
							// Range selections are never treated as selectable here, so only
							// diffractograms, or what an overriding whatItIs returns, can become
							// selectedObject.
							Object tmpSelObject = whatItIs(e);
							if (tmpSelObject != null
									&& tmpSelObject instanceof XRDRangeSelected)
								tmpSelObject = null;
							// Pressing again on the object that is already selected starts a drag,
							// not a new selection.
							if (selectedObject != null
									&& tmpSelObject == selectedObject) {
								selectionStartEvent = e;
								dragSelectedObjectStarted(e);
							}
							if (tmpSelObject != null
									&& tmpSelObject != selectedObject)
								newObjectSelected(tmpSelObject, e);
							if (tmpSelObject == null && selectedObject != null)
								objectDeselected(selectedObject, e);

							// The panel repaints only when the selection actually changes, so the
							// end markers move to the new curve or disappear.
							if ((tmpSelObject != null && tmpSelObject != selectedObject)
									|| (tmpSelObject == null && selectedObject != null)) {
								selectedObject = tmpSelObject;
								DrawXRDJPanel.this.repaint(); // redraws the
																// whole
																// panel ->
																// different
																// marking
							}

							selectedObject = tmpSelObject;
							// A zoom starts only when the press hit nothing, so grabbing a curve
							// does not also open a zoom rectangle.
							if (selectedObject == null && zoomable)
								zoomBegin(e);
						} else if (zoomable)
							zoomBegin(e);
					}
				}
			}

			public void mouseReleased(MouseEvent e) {
				// The popup trigger is checked on release as well, since Swing platforms differ on
				// whether press or release carries it.
				if (e.isPopupTrigger() && interestedInPopup)
					if (noOfDiffr > 0)
						selectObject(e);
				// Each active gesture is closed independently. rangeSelectEnd and zoomEnd clear
				// their own fields, and selectionStartEvent is cleared here.
				if (zoom != null)
					zoomEnd(e);
				if (rangeSelection != null)
					rangeSelectEnd(e);
				if (selectedObject != null && selectionStartEvent != null)
					dragSelectedObjectFinished(e);
				if (selectionStartEvent != null)
					selectionStartEvent = null;
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			// A drag redraws the XOR outline of a zoom or range in progress, forwards the pointer
			// position, and feeds the drag hook of a selected object.
			public void mouseDragged(MouseEvent e) {
				if (zoom != null)
					zoomBeingSelected(e);
				if (rangeSelection != null)
					rangeBeingSelected(e);
				if (interestedInMouseMotion && noOfDiffr > 0) {// does sth ONLY if listening objects available
					if (_alDrawXRDListener.size() > 0) {
						sendMouseMovedEvent(e);
					}
				}
				if (selectedObject != null && selectionStartEvent != null)
					dragSelectedObject(e);
			}

			public void mouseMoved(MouseEvent e) {
				if (interestedInMouseMotion && noOfDiffr > 0) {
					if (_alDrawXRDListener.size() > 0) {
						sendMouseMovedEvent(e);
					}
				}
				if (beingBuiltObject != null)
					builtObjectMouseMoved(e);
			}
		});
	}

	/**
	 * paint is final. It clears with the panel background and uses the fixed screen bounds before
	 * drawing everything.
	 */
	public final void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		panelWidth = this.getWidth();
		panelHeight = this.getHeight();
		g2.setBackground(bcgColor);
		g2.clearRect(0, 0, panelWidth, panelHeight); // instead of drawRect
		mainDrawColor = Color.black;
		calculateMargins(g2, true, SCREEN_BOUNDS);
		drawAll(g2, DISPLAY);
	}

	/**
	 * The image background is left transparent, and margins use the current panel size, as in
	 * paint().
	 */
	public BufferedImage captureImage() {
		// No clearRect is done, so untouched ARGB pixels stay transparent. Like paint, this
		// overwrites the shared size and margin fields.
		BufferedImage image = new BufferedImage(this.getWidth(),
				this.getHeight(), BufferedImage.TYPE_INT_ARGB);

		Graphics2D g2 = image.createGraphics();
		panelWidth = this.getWidth();
		panelHeight = this.getHeight();
		mainDrawColor = Color.black;
		calculateMargins(g2, true, SCREEN_BOUNDS);
		drawAll(g2, DISPLAY);
		g2.dispose();
		return image;
	}

	public final int print(Graphics g, PageFormat pf, int pi)
			throws PrinterException {
		// Only page index 0 exists, so the panel always prints on one page.
		if (pi > 0)
			return NO_SUCH_PAGE;

		Graphics2D g2 = (Graphics2D) g;
		AffineTransform defaultTransform = g2.getTransform();

		// paper height is matched to the panel width and paper width to the
		// panel height
		double dScaleX = pf.getPaper().getHeight() / this.getWidth();
		double dScaleY = pf.getPaper().getWidth() / this.getHeight();
		AffineTransform afScaleToFit = new AffineTransform();
		afScaleToFit.setToScale(Math.min(dScaleX, dScaleY), Math.min(dScaleX,
				dScaleY));
		g2.transform(afScaleToFit);

		try {
			panelWidth = this.getWidth();
			panelHeight = this.getHeight();

			g2.setBackground(Color.white);
			g2.clearRect(0, 0, panelWidth, panelHeight); // instead of drawRect

			mainDrawColor = Color.black;

			// The bounds are fractions of the panel size. An 800 by 500 panel gives top 25, bottom
			// 31, left 32 and right 44 after integer division. The array is static, so all panels
			// share it.
			PRINTER_BOUNDS[TOP] = panelHeight / 20; // 5%
			PRINTER_BOUNDS[BOTTOM] = panelHeight / 16; // 6.25% !!
			PRINTER_BOUNDS[LEFT] = panelWidth / 25; // 4%
			PRINTER_BOUNDS[RIGHT] = panelWidth / 18; // 5.56%
			calculateMargins(g2, true, PRINTER_BOUNDS);

			drawAll(g2, PRINTER);
		} finally {
			// The transform is restored even if drawing throws, because the printer's Graphics
			// object can be reused.
			g2.setTransform(defaultTransform);
		}

		return PAGE_EXISTS;
	}

	/**
	 * Intensities are recomputed first so the labels match the current data. Labels are drawn only
	 * when a diffractogram exists, since the 2theta ranges are unset before the first add. The
	 * curves are drawn last, under the plot-area clip.
	 */
	protected void drawAll(Graphics2D g2, int target) {
		calculateMaxIntens();
		g2.setFont(defaultFont);
		g2.setClip(fullClipRect);
		drawBox(g2, target);
		if (noOfDiffr > 0) {
			drawYAxisLabels(g2);
			drawXAxisLabels(g2);
		}
		markSelectedDiffr(g2, diffrList);
		g2.setClip(clipRect);
		for (int i = 0; i < noOfDiffr; i++) {
			drawChart(g2, diffrList.get(i));
		}
	}

	/**
	 * The left and bottom margins reserve two font sizes for labels, the right margin half the
	 * width of "99.9", and the top margin half a text line. With a 12-point font and
	 * SCREEN_BOUNDS, both left and bottom come to 29 px.
	 */
	private void calculateMargins(Graphics2D g2, boolean axisY, int[] bound) {
		int fontSize = defaultFont.getSize();
		textHeight = currentFontMetrics.getHeight();

		if (axisY)
			leftMargin = bound[LEFT] + fontSize * 2;
		else
			leftMargin = bound[LEFT] + fontSize * 2;

		bottomMargin = bound[BOTTOM] + fontSize * 2;

		rightMargin = bound[RIGHT]
				+ currentFontMetrics.stringWidth(TEXT_999) / 2;

		topMargin = bound[TOP] + currentFontMetrics.getHeight() / 2;

		drawWidth = panelWidth - (leftMargin + rightMargin);
		drawHeight = panelHeight - (topMargin + bottomMargin);

		clipRect = new Rectangle(leftMargin, topMargin, drawWidth, drawHeight);

		// This rectangle is 2 px wider on the left and 1 px taller at the top than the area inside
		// the bounds, so strokes on those edges are not cut off.
		fullClipRect = new Rectangle(bound[LEFT] - 2, bound[TOP] - 1,
				panelWidth - bound[LEFT] - bound[RIGHT] + 3, panelHeight
						- bound[TOP] - bound[BOTTOM] + 2);
	}

	private void drawYAxisLabels(Graphics2D g2) {
		g2.setColor(mainDrawColor);
		int fontSize = defaultFont.getSize();
		int counter;

		// tick spacing is a fifth of intensity100 when the visible maximum
		// exceeds it, otherwise a fifth of the visible intensity range
		double deltaY = Math
				.abs(tempMaxIntens > intensity100 ? intensity100 : tempMaxIntens
						- tempMinIntens) / 5.0;
		String axisLabel;
		int position;
		// Positive ticks start one deltaY above zero. With tempMaxIntens 105 and intensity100 100,
		// deltaY is 20, and ticks at 20 to 100 are labelled 20 to 100.
		for (counter = 1; counter * deltaY <= tempMaxIntens; counter++) {
			position = positionY(counter * deltaY);
			axisLabel = Integer.toString((int) Math.round(counter * deltaY
					/ intensity100 * 100.0));
			g2.drawLine(leftMargin, position, leftMargin - textHeight / 3,
					position);
			// Labels are right-aligned a third of a font size left of SCREEN_BOUNDS[LEFT] plus two
			// font sizes, which on screen equals leftMargin.
			g2.drawString(axisLabel, SCREEN_BOUNDS[LEFT] + fontSize * 2
					- g2.getFontMetrics().stringWidth(axisLabel) - fontSize / 3,
					position + g2.getFontMetrics().getHeight() / 3);
		}

		counter = 0;
		// Negative ticks run downward from 0 and stay at or above tempMinIntens. This also labels
		// zero when the axis includes negative values.
		if (tempMinIntens < 0) {
			while (counter * deltaY >= tempMinIntens) {
				position = positionY(counter * deltaY);
				axisLabel = Integer.toString((int) Math.round(counter * deltaY
						/ intensity100 * 100.0));
				g2.drawLine(leftMargin, position, leftMargin - textHeight / 3,
						position);
				g2.drawString(
						axisLabel,
						SCREEN_BOUNDS[LEFT] + fontSize * 2
								- g2.getFontMetrics().stringWidth(axisLabel)
								- fontSize / 3, position
								+ g2.getFontMetrics().getHeight() / 3);
				counter--;
			}
		}
	}

	private void calculateAxisXParameters() {
		// grows the label step size until the labels are at least two label
		// widths apart
		axisXLabelPrecision = 2;
		axisXLabelStepSize = 0.01;
		int axisXLabelSpause, axisXMaxLabelLen, deltaX;
		do {
			axisXMaxLabelLen = currentFontMetrics.stringWidth(convertDtoS(
					tempMax2theta, axisXLabelPrecision));
			axisXLabelSpause = 2 * axisXMaxLabelLen;

			deltaX = positionXfrom2theta(tempMin2theta + axisXLabelStepSize)
					- positionXfrom2theta(tempMin2theta);
			if (deltaX > axisXLabelSpause)
				break;

			// try 5 times the step
			axisXLabelStepSize *= 5;

			deltaX = positionXfrom2theta(tempMin2theta + axisXLabelStepSize)
					- positionXfrom2theta(tempMin2theta);
			if (deltaX > axisXLabelSpause)
				break;

			// then 10 times the original step, with one decimal less
			axisXLabelStepSize *= 2;

			if (axisXLabelPrecision > 0)
				axisXLabelPrecision--;
		} while (axisXLabelStepSize < 100);
	}

	private void drawXAxisLabels(Graphics2D g2) {
		int fontSize = defaultFont.getSize();
		g2.setColor(mainDrawColor);
		int stepNumber;
		int position;
		String labelX;

		calculateAxisXParameters();
		// The first label is the smallest multiple of the step not below tempMin2theta, within
		// 0.001. For tempMin2theta 12.3 and step 5, int(2.46) gives 2, 10 is too low, so labelling
		// starts at 15.
		stepNumber = (int) (tempMin2theta / axisXLabelStepSize);
		if (stepNumber * axisXLabelStepSize < tempMin2theta - 0.001)
			stepNumber++;
		// As a do-while, the loop draws at least one label even if that label lies past
		// tempMax2theta.
		do {
			position = positionXfrom2theta(stepNumber * axisXLabelStepSize);
			labelX = convertDtoS(stepNumber * axisXLabelStepSize,
					axisXLabelPrecision);
			g2.drawLine(position, topMargin + drawHeight, position, topMargin
					+ drawHeight + textHeight / 3);
			g2
					.drawString(
							labelX,
							position - (g2.getFontMetrics().stringWidth(labelX) >> 1),
							(int) (topMargin + drawHeight + 1.1F * fontSize));
			stepNumber++;
		} while (stepNumber * axisXLabelStepSize < tempMax2theta + 0.001);

		// The axis title is centred under the plot area, two font sizes below its bottom edge.
		g2.drawString(STRING_2THETA, leftMargin + drawWidth / 2
				- (currentFontMetrics.stringWidth(STRING_2THETA) / 2),
				topMargin + drawHeight + fontSize * 2);

	}

	/**
	 * Only a selected diffractogram gets marks: filled 8 px squares centred on its first and last
	 * visible data points. Any other selected object is left to subclasses.
	 */
	private void markSelectedDiffr(Graphics2D g2,
			ArrayList<AbstractXRDData> diffrList) {
		if (selectedObject == null)
			return;

		int X1 = 0;
		int Y1 = 0;
		int index = diffrList.indexOf(selectedObject);

		if (index > -1) { // the selected object is a diffractogram
			AbstractXRDData dd = diffrList.get(index);
			double scale = dd.getScale();
			double offset = dd.getOffset();
			g2.setColor(dd.getColor());
			int threeFourth = 4;// three quarters of MARK_SELECTED_SIZE
			X1 = positionX(lowStep);
			Y1 = positionY(dd.getIntensity(lowStep) * scale + offset);
			g2.fillRect(X1 - threeFourth, Y1 - threeFourth, threeFourth * 2,
					threeFourth * 2);
			X1 = positionX(highStep);
			Y1 = positionY(dd.getIntensity(highStep) * scale + offset);
			g2.fillRect(X1 - threeFourth, Y1 - threeFourth, threeFourth * 2,
					threeFourth * 2);
			g2.setColor(mainDrawColor);
		}
	}

	private void drawChart(Graphics2D g2, AbstractXRDData dd) {
		// Chart itself, step has to be already set
		if (Math.abs(_fLineWidth - 1F) >= 0.001F) {
			_chartPath.reset();

			int iX = positionX(lowStep);
			int iY = positionY(dd.getIntensity(lowStep) * dd.getScale()
					+ dd.getOffset());
			_chartPath.moveTo(iX, iY);
			// Only the first step that falls in each pixel column is kept. For example, 2000
			// visible steps over 500 px give about 4 steps per column, so roughly 500 segments.
			for (int i = lowStep + 1; i <= highStep; i++) {
				int iNewX = positionX(i);
				if (iNewX != iX) {
					iX = iNewX;
					iY = positionY(dd.getIntensity(i) * dd.getScale()
							+ dd.getOffset());
					_chartPath.lineTo(iX, iY);
				}
			}

			g2.setColor(dd.getColor());
			// The stroke and rendering hints are saved and restored so that later drawing on the
			// same Graphics2D keeps thin, unsmoothed lines.
			Stroke defaultStroke = g2.getStroke();
			g2.setStroke(new BasicStroke(_fLineWidth, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND));
			RenderingHints defaultHints = g2.getRenderingHints();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2.draw(_chartPath);
			g2.setStroke(defaultStroke);
			g2.setRenderingHints(defaultHints);
			g2.setColor(mainDrawColor);
		} else {
			double scale = dd.getScale();
			double offset = dd.getOffset();
			g2.setColor(dd.getColor());

			int X1 = positionX(lowStep);
			int Y1 = positionY(dd.getIntensity(lowStep) * scale + offset);

			// steps falling on the same pixel column are skipped
			for (int i = lowStep + 1; i <= highStep; i++) {
				int X2 = positionX(i);

				if (X2 != X1) {
					int Y2 = positionY(dd.getIntensity(i) * scale + offset);
					g2.drawLine(X1, Y1, X2, Y2);
					X1 = X2;
					Y1 = Y2;
				}
			}
			g2.setColor(mainDrawColor);
		}
	}

	/**
	 * set width of the diff. lines, default width is 1
	 * 
	 * @param fLineWidth
	 */
	public void setLineWidth(float fLineWidth) {
		// Zero or negative widths are rejected before the field changes.
		if (fLineWidth <= 0)
			throw new IllegalArgumentException("Illegal line width: "
					+ fLineWidth);

		_fLineWidth = fLineWidth;
	}

	private void drawBox(Graphics2D g2, int target) {
		if (target == DISPLAY) {
			// On screen only, green lines one pixel either side of the left and bottom edges give
			// a shadow effect. The printer gets just the black frame.
			g2.setColor(niceColor);
			g2.drawLine(leftMargin - 1, topMargin, leftMargin - 1, topMargin
					+ drawHeight + 1);
			g2.drawLine(leftMargin - 1, topMargin + drawHeight - 1, leftMargin
					+ drawWidth, topMargin + drawHeight - 1);
			g2.drawLine(leftMargin + 1, topMargin, leftMargin + 1, topMargin
					+ drawHeight + 1);
			g2.drawLine(leftMargin - 1, topMargin + drawHeight + 1, leftMargin
					+ drawWidth, topMargin + drawHeight + 1);
		}
		g2.setColor(mainDrawColor);
		g2.drawLine(leftMargin, topMargin, leftMargin, topMargin + drawHeight);
		g2.drawLine(leftMargin, topMargin + drawHeight, leftMargin + drawWidth,
				topMargin + drawHeight);
		g2.drawLine(leftMargin + drawWidth, topMargin + drawHeight, leftMargin
				+ drawWidth, topMargin);
		g2.drawLine(leftMargin + drawWidth, topMargin, leftMargin, topMargin);

		// A grey zero line is drawn only when the shown range goes below zero.
		if (tempMinIntens < 0) {
			g2.setColor(zeroColor);
			int iPosition0 = positionY(0.0);
			g2.drawLine(leftMargin, iPosition0, leftMargin + drawWidth,
					iPosition0);
		}
	}

	private void calculateMaxIntens() {
		// The scan starts from 0, so maxIntens is never below 0 and minIntens never above 0.
		// noOfSteps of the first diffractogram is used for every diffractogram in the list.
		maxIntens = minIntens = intensity100 = 0;
		double aDiffrIntens;
		AbstractXRDData aDiffr;

		for (int i = 0; i < noOfDiffr; i++) {
			aDiffr = diffrList.get(i);
			for (int k = 0; k < noOfSteps; k++) {
				aDiffrIntens = aDiffr.getIntensity(k) * aDiffr.getScale()
						+ aDiffr.getOffset();
				if (maxIntens < aDiffrIntens) {
					maxIntens = aDiffrIntens;
					// intensity100 keeps the unwidened maximum. For example, a 2000-count peak
					// with scale 0.5 and offset 0 gives intensity100 1000 and, after widening,
					// maxIntens 1050.
					intensity100 = maxIntens;
				}
				if (minIntens > aDiffrIntens)
					minIntens = aDiffrIntens;
			}
		}
		maxIntens = maxIntens * (100.0 + PERCENT_EMPTY_ABOVE) / 100;
		minIntens = minIntens * (100.0 + PERCENT_EMPTY_ABOVE) / 100;
	}

	/**
	 * This re-reads the full ranges from the first diffractogram and discards any zoom, as the
	 * first add does. It does nothing when the list is empty and does not repaint.
	 */
	public void updateRanges() {
		if (noOfDiffr > 0) {
			AbstractXRDData aDiffr = diffrList.get(0);
			tempMin2theta = min2theta = aDiffr.getMin2theta();
			tempMax2theta = max2theta = aDiffr.getMax2theta();
			tempNoOfSteps = noOfSteps = aDiffr.getNoOfSteps();
			stepSize = aDiffr.getStepSize();
			lowStep = 0;
			highStep = noOfSteps - 1;

			calculateMaxIntens();
			tempMaxIntens = maxIntens;
			tempMinIntens = _bShowNegative ? minIntens : 0;
		}
	}

	public void addDiffractogram(AbstractXRDData aDiffr, boolean adjustMaxIntens)
			throws XRDException {
		// The first diffractogram defines the ranges and always resets the vertical window,
		// whatever adjustMaxIntens is.
		if (noOfDiffr == 0) {
			tempMin2theta = min2theta = aDiffr.getMin2theta();
			tempMax2theta = max2theta = aDiffr.getMax2theta();
			tempNoOfSteps = noOfSteps = aDiffr.getNoOfSteps();
			stepSize = aDiffr.getStepSize();
			lowStep = 0;
			highStep = noOfSteps - 1;
			diffrList.add(aDiffr);
			noOfDiffr++;

			calculateMaxIntens();
			tempMaxIntens = maxIntens;
			tempMinIntens = _bShowNegative ? minIntens : 0;

		} else {

			// A later diffractogram must have the same step size within ERROR_LIMIT and overlap
			// the panel range by at least 15 steps at each end. With step 0.02 and a panel range
			// of 10 to 80, data from 79.8 to 100 overlaps by only 10 steps and is rejected before
			// the list changes.
			if (Math.abs(stepSize - aDiffr.getStepSize()) > ERROR_LIMIT)
				throw new XRDException("All diffractograms "
						+ "must have the same step size");
			else if ((aDiffr.getMax2theta() - min2theta) / stepSize < 15)// 15
																			// step
				throw new XRDException("2theta range of the diffractograms "
						+ "does not match");
			else if ((max2theta - aDiffr.getMin2theta()) / stepSize < 15)
				throw new XRDException("2theta range of the diffractograms "
						+ "does not match");
			else {
				// Accepted data whose ends differ from the panel range is adjusted to min2theta
				// and max2theta by the data object itself.
				if (Math.abs(aDiffr.getMax2theta() - max2theta) > ERROR_LIMIT)
					aDiffr.adjustMax2theta(max2theta);
				if (Math.abs(aDiffr.getMin2theta() - min2theta) > ERROR_LIMIT)
					aDiffr.adjustMin2theta(min2theta);
				diffrList.add(aDiffr);
				noOfDiffr++;

				calculateMaxIntens();
				// With adjustMaxIntens false, maxIntens is recomputed but the current vertical
				// window is kept.
				if (adjustMaxIntens) {
					tempMaxIntens = maxIntens;
					tempMinIntens = _bShowNegative ? minIntens : 0;
				}
			}
		}
	}

	/**
	 * This returns the panel's own list, not a copy. Adding or removing through it leaves
	 * noOfDiffr unchanged.
	 */
	public ArrayList<AbstractXRDData> getDiffractionList() {
		return diffrList;
	}

	public AbstractXRDData getDiffractogramDataForIndex(int index) {
		return diffrList.get(index);
	}

	public void removeDiffractogram(AbstractXRDData aDiffr,
			boolean adjustMaxIntens) {
		// An absent object is ignored. The 2theta ranges stay as they were, even when the last
		// diffractogram is removed, and no repaint is done.
		if (diffrList.contains(aDiffr)) {
			int index = diffrList.indexOf(aDiffr);
			diffrList.remove(index);
			noOfDiffr--;

			calculateMaxIntens();
			if (adjustMaxIntens) {
				tempMaxIntens = maxIntens;
				tempMinIntens = _bShowNegative ? minIntens : 0;
			}

			// deselection is done here without repainting the panel
			if (selectedObject == aDiffr)
				selectedObject = null;
		}
	}

	/**
	 * With the list empty, calculateMaxIntens yields zero for all intensities. The 2theta ranges
	 * and the selection are not touched.
	 */
	public void removeAllDiffractograms() {
		diffrList.clear();
		noOfDiffr = 0;
		calculateMaxIntens();
		tempMaxIntens = maxIntens;
		tempMinIntens = _bShowNegative ? minIntens : 0;
	}

	public String convertDtoS(double d, byte precision) {
		// The text is truncated, not rounded, to the given number of decimals. The appended zeros
		// supply digits for short forms such as "5.0". For example, 12.345 with precision 1 gives
		// "12.3", and with precision 0 gives "12".
		String matrix = Double.toString(d) + "000";
		int index = matrix.indexOf('.') + precision;
		if (precision > 0)
			index++;
		return matrix.substring(0, index);
	}

	public void setZoomable(boolean zoomable) {
		this.zoomable = zoomable;
	}

	private void zoomBegin(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		// A zoom starts only inside the plot area and at least 5 px above its bottom. Both ends
		// start at the same step-snapped angle, and y sets the top intensity.
		if (x >= leftMargin && x <= leftMargin + drawWidth && y >= topMargin
				&& y < topMargin + drawHeight - 5) {
			zoom = new AreaSelected(angle2theta(x), angle2theta(x),
					intens(y));
		}
	}

	private void zoomBeingSelected(MouseEvent e) {
		int xPocz = positionXfrom2theta(zoom.getMin2theta());
		int xKonc = positionXfrom2theta(zoom.getMax2theta());
		int yMax = positionY(zoom.getIntensity());
		int y0 = positionY(tempMinIntens);
		Graphics g = getGraphics();
		// In XOR mode, drawing the same lines twice erases them. The old outline is redrawn first
		// to remove it, then the clamped new one is drawn. The rectangle's bottom rests on the
		// tempMinIntens line.
		g.setXORMode(Color.red);

		g.drawLine(xPocz, y0, xPocz, yMax + 1);
		g.drawLine(xPocz, yMax, xKonc, yMax);
		g.drawLine(xKonc, yMax + 1, xKonc, y0);

		int x = e.getX();
		int y = e.getY();

		if (x < leftMargin)
			x = leftMargin;
		if (x > leftMargin + drawWidth)
			x = leftMargin + drawWidth;
		if (y < topMargin)
			y = topMargin;
		if (y > topMargin + drawHeight - 5)
			y = topMargin + drawHeight - 5;
		zoom.setMax2theta(angle2theta(x));
		zoom.setIntensity(intens(y));

		xKonc = positionXfrom2theta(zoom.getMax2theta());
		yMax = positionY(zoom.getIntensity());
		g.drawLine(xPocz, y0, xPocz, yMax + 1);
		g.drawLine(xPocz, yMax, xKonc, yMax);
		g.drawLine(xKonc, yMax + 1, xKonc, y0);
		g.dispose();
	}

	private void zoomEnd(MouseEvent e) {
		// A leftward drag is swapped so that min is below max.
		if (zoom.getMin2theta() > zoom.getMax2theta())
			zoom.swap();
		// The zoom is applied only when it spans more than 5 steps. tempMinIntens is not changed,
		// so only the top of the vertical range moves. Listeners still get zoomedIn when the zoom
		// is too narrow to apply.
		if (stepFrom2theta(zoom.getMax2theta())
				- stepFrom2theta(zoom.getMin2theta()) > 5) {
			tempMax2theta = zoom.getMax2theta();
			highStep = stepFrom2theta(tempMax2theta);
			tempMin2theta = zoom.getMin2theta();
			lowStep = stepFrom2theta(tempMin2theta);
			tempMaxIntens = zoom.getIntensity();
			tempNoOfSteps = highStep - lowStep + 1;
		}

		zoom = null;
		repaint();
		DrawXRDEvent event = new DrawXRDEvent(this, e);
		for (DrawXRDAdapter adapter : _alDrawXRDListener) {
			adapter.zoomedIn(event);
		}
	}

	public void unzoom() {
		// This restores the full range and vertical window. Listeners receive an event whose
		// MouseEvent is null.
		tempMin2theta = min2theta;
		lowStep = 0;

		tempMax2theta = max2theta;
		highStep = stepFrom2theta(tempMax2theta);
		tempMaxIntens = maxIntens;
		tempMinIntens = _bShowNegative ? minIntens : 0;

		tempNoOfSteps = highStep - lowStep + 1;
		repaint();
		DrawXRDEvent event = new DrawXRDEvent(this, null);
		for (DrawXRDAdapter adapter : _alDrawXRDListener) {
			adapter.zoomedOut(event);
		}
	}

	public void setTwoThetaRange(double dMin2theta, double dMax2theta) {
		// The requested range is clamped to the full data range and snapped to steps. Intensities
		// and listeners are left unchanged.
		tempMax2theta = Math.min(dMax2theta, max2theta);
		highStep = stepFrom2theta(tempMax2theta);

		tempMin2theta = Math.max(dMin2theta, min2theta);
		lowStep = stepFrom2theta(tempMin2theta);

		tempNoOfSteps = highStep - lowStep + 1;
		repaint();
	}

	public void setAreaSelectable(boolean selectable) {
		rangeSelectable = selectable;
	}

	public void setObjectSelectable(boolean selectable) {
		objectSelectable = selectable;
	}

	/**
	 * Unlike a mouse selection, this sends no objectSelected event to listeners.
	 */
	public void selectDiffractogram(AbstractXRDData aDiffr) {
		if (diffrList.contains(aDiffr)) {
			int index = diffrList.indexOf(aDiffr);
			selectedObject = diffrList.get(index);
			repaint();
		}
	}

	public void rangeSelectBegin(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		// A range selection starts under the same area test as a zoom, but records only 2theta,
		// not intensity.
		if (x >= leftMargin && x <= leftMargin + drawWidth && y >= topMargin
				&& y < topMargin + drawHeight - 5) {
			rangeSelection = new XRDRangeSelected(angle2theta(x), angle2theta(x));
		}
	}

	private void rangeBeingSelected(MouseEvent e) {
		int xPocz = positionXfrom2theta(rangeSelection.getMin2theta());
		int xKonc = positionXfrom2theta(rangeSelection.getMax2theta());
		int yMax = positionY(tempMaxIntens);
		int y0 = positionY(tempMinIntens);
		Graphics g = getGraphics();
		// Only two vertical XOR lines are drawn, spanning the whole visible intensity range.
		g.setXORMode(Color.green);

		g.drawLine(xPocz, y0, xPocz, yMax);
		g.drawLine(xKonc, yMax, xKonc, y0);

		int x = e.getX();
		int y = e.getY();

		if (x < leftMargin)
			x = leftMargin;
		if (x > leftMargin + drawWidth)
			x = leftMargin + drawWidth;
		if (y < topMargin)
			y = topMargin;
		if (y > topMargin + drawHeight - 5)
			y = topMargin + drawHeight - 5;
		rangeSelection.setMax2theta(angle2theta(x));

		xKonc = positionXfrom2theta(rangeSelection.getMax2theta());
		g.drawLine(xPocz, y0, xPocz, yMax);
		g.drawLine(xKonc, yMax, xKonc, y0);
		g.dispose();
	}

	private void rangeSelectEnd(MouseEvent e) {
		if (rangeSelection.getMin2theta() > rangeSelection.getMax2theta())
			rangeSelection.swap();
		repaint();

		// Listeners are told only when the range has a non-zero width. The selection is cleared in
		// every case.
		if (_alDrawXRDListener.size() > 0
				&& rangeSelection.getMin2theta() < rangeSelection.getMax2theta()) {
			DrawXRDEvent event = new DrawXRDEvent(this, e);
			event.setRangeSelected(rangeSelection);
			for (DrawXRDAdapter adapter : _alDrawXRDListener) {
				adapter.rangeSelected(event);
			}
		}
		rangeSelection = null;
	}

	private void newObjectSelected(Object selectedObject, MouseEvent e) {
		DrawXRDEvent event = new DrawXRDEvent(this, e);
		// The event carries the object together with the step-snapped 2theta and the intensity
		// under the pointer.
		event.setTargetObject(selectedObject);
		event.set2theta(angle2theta(e.getX()));
		event.setIntensity(intens(e.getY()));
		for (DrawXRDAdapter adapter : _alDrawXRDListener) {
			adapter.objectSelected(event);
		}
	}

	private void objectDeselected(Object selectedObject, MouseEvent e) {
		DrawXRDEvent event = new DrawXRDEvent(this, e);
		event.setTargetObject(selectedObject);
		event.set2theta(angle2theta(e.getX()));
		event.setIntensity(intens(e.getY()));
		for (DrawXRDAdapter adapter : _alDrawXRDListener) {
			adapter.objectDeselected(event);
		}
	}

	private void selectObject(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		// Inside the plot area, listeners get rightButtonClicked even when nothing is under the
		// pointer, in which case the target object is null.
		if (x >= leftMargin && x <= leftMargin + drawWidth && y >= topMargin
				&& y <= topMargin + drawHeight) {
			Object selectedObject = whatItIs(e);
			DrawXRDEvent event = new DrawXRDEvent(this, e);
			event.setTargetObject(selectedObject);
			event.set2theta(angle2theta(x));
			event.setIntensity(intens(y));
			for (DrawXRDAdapter adapter : _alDrawXRDListener) {
				adapter.rightButtonClicked(event);
			}
		}
	}

	public Object getSelectedObject() {
		return selectedObject;
	}

	/**
	 * Deselects the currently selected object and repaints the panel.
	 * 
	 * @return true if an object was selected before
	 */
	public boolean deselectObject() {
		// This sends no objectDeselected event to listeners.
		boolean eventConsumed = false;
		if (selectedObject != null) {
			selectedObject = null;
			repaint();
			eventConsumed = true;
		}
		return eventConsumed;
	}

	/**
	 * Removes the currently selected object.
	 * 
	 * @return erased object
	 * @see #removeSelectedObject(Object)
	 * @see #removeDiffractogram(AbstractXRDData, boolean)
	 */
	public Object removeSelectedObject() {
		return removeSelectedObject(selectedObject);
	}

	/**
	 * Removes the given object if it is a diffractogram, deselects it and
	 * repaints the panel.
	 * 
	 * @param selectedObject
	 *            Object to remove
	 * @return erased object, or null if it is not a diffractogram
	 * @see #removeDiffractogram(AbstractXRDData, boolean)
	 */
	public Object removeSelectedObject(Object selectedObject) {
		// A non-diffractogram returns null and stays selected. A diffractogram is removed with
		// adjustMaxIntens true, so the vertical range is rescaled.
		if (selectedObject == null)
			return null;
		else {
			AbstractXRDData toBeRemoved = null;
			int index = diffrList.indexOf(selectedObject);

			if (index > -1) { // is a diffractogram
				toBeRemoved = diffrList.get(index);
				removeDiffractogram(toBeRemoved, true);
				this.selectedObject = null;
				repaint();
			}
			return toBeRemoved;
		}
	}

	/**
	 * Does nothing here; subclasses that build objects may override it.
	 * 
	 * @return erased object, always null here
	 */
	public Object removeBuiltObject() {
		return null;
	}

	protected void dragSelectedObjectStarted(MouseEvent e) {
	} // to be implemented in derivative classes

	protected void dragSelectedObject(MouseEvent e) {
	} // to be implemented in derivative classes

	protected void dragSelectedObjectFinished(MouseEvent e) {
	} // to be implemented in derivative classes

	public void setBuiltObject(Object object) {
		// While beingBuiltObject is non-null, left presses and mouse moves go to the built-object
		// hooks instead of selection and zoom.
		beingBuiltObject = object;
		storeCursor = getCursor();
		setCursor(buildCursor);
	}

	public boolean isObjectBeingBuilt() {
		if (beingBuiltObject != null)
			return true;
		else
			return false;
	}

	protected void builtObjectMouseMoved(MouseEvent e) {
	} // to be implemented in derivative classes

	protected void builtObjectMousePressed(MouseEvent e) {
	} // to be implemented in derivative classes

	protected void finishBuildingObject() {
		// This restores the cursor saved by setBuiltObject and ends the build mode.
		setCursor(storeCursor);
		beingBuiltObject = null;
	}

	/**
	 * Decides which object is "pointed at" by the mouse. Works til now only for
	 * diffractograms.
	 * 
	 * @param e
	 *            MouseEvent
	 * @return Object found
	 */
	protected Object whatItIs(MouseEvent e) {
		Object selectedObject = null;
		AbstractXRDData diffr = null;
		int y;

		// the first diffractogram passing within 5 px of the cursor is taken
		int noOfStep = stepNumber(e.getX());
		if (noOfStep >= lowStep && noOfStep <= highStep) {
			for (int i = 0; i < noOfDiffr; i++) {
				diffr = diffrList.get(i);
				y = positionY(diffr.getIntensity(noOfStep) * diffr.getScale()
						+ diffr.getOffset());
				if (Math.abs(y - e.getY()) < 5) {
					selectedObject = diffr;
					break;
				}
			}
		}
		return selectedObject;
	}

	public void setInterestedInMouseMotion(boolean interested) {
		interestedInMouseMotion = interested;
	}

	public void setInterestedInPopup(boolean interested) {
		interestedInPopup = interested;
	}

	/**
	 * set to true in order to show negative intensities
	 * 
	 * @param bShowNegative
	 */
	public void setShowNegative(boolean bShowNegative) {
		_bShowNegative = bShowNegative;
	}

	private void sendMouseMovedEvent(MouseEvent e) {
		double intensity;
		int x = e.getX();
		int y = e.getY();
		DrawXRDEvent event = new DrawXRDEvent(this, e);
		double angle = angle2theta(x);
		// A coordinate outside the plot area is reported as 0, for 2theta and intensity
		// separately.
		if (x < leftMargin || x > leftMargin + drawWidth)
			angle = 0;
		event.set2theta(angle);
		intensity = intens(y);
		if (y < topMargin || y > topMargin + drawHeight)
			intensity = 0;
		event.setIntensity(intensity);
		for (DrawXRDAdapter adapter : _alDrawXRDListener) {
			adapter.mouseMoved(event);
		}
	}

	public void addDrawXRDListener(DrawXRDAdapter ad) {
		// Duplicates, judged by equals, are ignored, so each listener is told once per event.
		if (!_alDrawXRDListener.contains(ad)) {
			_alDrawXRDListener.add(ad);
		}
	}

	public void removeDrawXRDListener(DrawXRDAdapter ad) {
		_alDrawXRDListener.remove(ad);
	}

	/**
	 * @param stepNumber
	 *            step number, where lowStep is drawn at the left edge
	 * @return x position [px]
	 */
	protected final int positionX(int stepNumber) {
		// This is a linear map from lowStep to leftMargin and from highStep to the right edge.
		// With lowStep 100, tempNoOfSteps 501, drawWidth 400 and leftMargin 29, step 350 maps to
		// 29 + 250/500*400 = 229.
		return (int) (leftMargin + (float) (stepNumber - lowStep)
				/ (tempNoOfSteps - 1) * drawWidth);
	}

	/**
	 * @param x
	 *            position
	 * @return stepNumber corr. to x, counted from the start of the data
	 */
	protected final int stepNumber(int x) {
		// This is the rounded inverse of positionX: x 229 maps back to 250 + 100 = 350. It can
		// return steps outside lowStep..highStep for x outside the plot area.
		return (int) (Math.round((double) (x - leftMargin) / drawWidth
				* (tempNoOfSteps - 1)) + lowStep);
	}

	/**
	 * @param y
	 *            position
	 * @return intens corr. to y within the currently shown range of
	 *         intensities (zoom)
	 */
	public final double intens(int y) {
		// The top edge of the plot area maps to tempMaxIntens and the bottom edge to
		// tempMinIntens. With drawHeight 200, topMargin 15 and a window of 0 to 1050, y 115 gives
		// 525.
		return (((double) (drawHeight + topMargin - y)) / drawHeight)
				* (tempMaxIntens - tempMinIntens) + tempMinIntens;
	}

	/**
	 * @param intens
	 *            [counts] to be converted into position
	 * @return position corr. to intens within the currently shown range of
	 *         intensities
	 */
	public final int positionY(double intens) {
		// The result is truncated to int. Intensities beyond the window land outside the plot
		// area, where clipRect hides them.
		return (int) (topMargin + drawHeight - ((intens - tempMinIntens) / (tempMaxIntens - tempMinIntens))
				* drawHeight);
	}

	/**
	 * @param angle
	 *            2theta
	 * @return position in plot panel for the angle
	 */
	public final int positionXfrom2theta(double angle) {
		// This maps an angle directly through the temp 2theta window, while positionX works from
		// step indices.
		return (int) (leftMargin + ((angle - tempMin2theta) / (tempMax2theta - tempMin2theta))
				* drawWidth);
	}

	/**
	 * @param positionX
	 *            position in the plot panel
	 * @return 2theta of the step at the position
	 */
	public final double angle2theta(int positionX) {
		// The result is snapped to a step and counted from min2theta, not from the zoom. With
		// min2theta 10 and stepSize 0.02, step 350 gives 17.0.
		return stepNumber(positionX) * stepSize + min2theta;
	}

	/**
	 * @param angle
	 *            2theta
	 * @return step number for the angle, counted from the start of the data
	 */
	protected final int stepFrom2theta(double angle) {
		// The step is rounded to the nearest index. With min2theta 10 and stepSize 0.02, 17.004
		// gives 350.2, which rounds to step 350.
		return (int) (Math.round((angle - min2theta) / stepSize));
	}

	// for external use
	public double getMin2theta() {
		// getMin2theta and getMax2theta return the shown window, while the getAbs methods return
		// the full data range.
		return tempMin2theta;
	}

	public double getMax2theta() {
		return tempMax2theta;
	}

	public double getAbsMin2theta() {
		return min2theta;
	}
	
	public double getAbsMax2theta() {
		return max2theta;
	}	

	public void setPanelFontSize(Font font) {
		// The whole Font replaces defaultFont. Its size feeds the next margin calculation, which
		// happens in the repaint.
		defaultFont = font;
		repaint();
	}
}
