/*
 * Lets the user fit a background curve under a diffractogram, show it on the owner's drawing area
 * and then subtract it from the pattern (or add it, in the flat "add" mode), with one level of
 * undo. Picking a background type runs updatePattern, which creates or zeroes the shared
 * _background overlay. For the flat types it fills the overlay at a level set by the slider. For
 * the two exponential types it installs a mouse listener whose click fits the curve through the
 * clicked point. The remove, undo and close actions then change _pattern, hold the undo copy, or
 * clear the overlay and listener again.
 */
package net.mirovik.xrd.mod.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.mirovik.xrd.AbstractDiffractogram;
import net.mirovik.xrd.UserDiffractogram;
import net.mirovik.xrd.XRDException;
import net.mirovik.xrd.XRDRangeSelected;

/**
 * Dialog owned by the owner's frame. It must be opened through showUp so that _pattern is set
 * before any background type is chosen.
 */
public class RemoveBackgroundDialog extends JDialog implements ActionListener {

    private static final long serialVersionUID = -822177452496493772L;

    private JButton removeButton;
    private JButton _undoButton;
    private JButton closeButton;
    private JSlider cSlider;
    private JPanel shiftPanel;
    private JPanel actionPanel;
    private TitledBorder actionNamesPanel;
    private JRadioButton removeFlatRadioButton;
    private JRadioButton _addFlatRadioButton;
    private JRadioButton removeBumpRadioButton;
    private JRadioButton removeExpRadioButton;
    private JButton shiftLeftButton;
    private JButton shiftRightButton;
    private JLabel cLabel;

    /**
     * Shared by the slider only; it recomputes the flat level on every slider move.
     */
    private ChangeListener _sliderListener = new SliderListener();
    /**
     * Attached to the drawing area only while one of the two curve modes is selected, and removed
     * again in every other mode and on close.
     */
    private MouseAdapter _bumpBcgListener = null;
    
    /**
     * Copy of the last applied background, kept for undo; _bSubtractedWasAdded records whether it
     * was added or subtracted so undo can apply the inverse.
     */
    private UserDiffractogram _subtractedBackground = null;
    private boolean _bSubtractedWasAdded = false;
    private AbstractDiffractogram _pattern = null;
    private UserDiffractogram _background = null;
    /**
     * Flat level that slider value 100 maps to: the pattern minimum in remove mode and a tenth of
     * the pattern maximum in add mode.
     */
    private double _dBcgMinIntensity = 0;
    /**
     * Minimum pattern intensity below which remove modes report that no background is left.
     */
    private static final double ZERO_INTENSITY_TRESHOLD = 1E-4;
    
    /**
     * Menu state handed in by showUp and given back to the owner on close.
     */
    private int menuStatus = CommonSybilla.NO_CHANGE;
    
    private CommonSybilla owner;
    
    /**
     * Lets showUp place the dialog at the screen corner on the first showing only, so later
     * showings keep where the user moved it.
     */
    private boolean _bShownOnce = false;

    private static Logger _logger = Logger.getLogger("net.mirovik.xrd.mod.sybilla");

    private Font defaultFont = new Font("sans-serif", Font.PLAIN, 12);


    /**
     * Recomputes the flat background as the slider moves. It returns at once while _background is
     * null, which is the case when showUp resets the slider value.
     */
    private class SliderListener implements ChangeListener {

        public void stateChanged(ChangeEvent e){
            if(_background==null) return;
            // Only the two flat modes use the slider; in curve modes it is disabled by
            // updatePattern.
            if (removeFlatRadioButton.isSelected() || _addFlatRadioButton.isSelected()) {
                processFlatBackground(true);
            } else {
                System.err.println("Unknown source!: " + e.toString());
            }
        }
    }

    /**
     * Fits a curve through the point the user clicks on the drawing area. The click is turned into
     * a 2theta and an intensity, and the curve is fitted so that, scaled by 0.9, it stays under
     * the pattern.
     */
    private class Adapter extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            //  Calculate the intensity corresponding to angle of maximum of background: 
            double dX2 = owner.drawingArea.angle2theta(e.getX());
            // Clicks outside the pattern's 2theta range are ignored.
            if ((dX2<_pattern.getMin2theta()) || (dX2>_pattern.getMax2theta())) {
                return;
            }
            double dY2 = owner.drawingArea.intens(e.getY());
            // The chosen point must lie between zero and the pattern at that angle, otherwise the
            // click is ignored.
            if ((dY2> _pattern.getIntensity(dX2)) || (dY2<0)) {
                return;
            }

            if (removeBumpRadioButton.isSelected()) {
                //  process Bump background

                //  Calculate b and c parameters of the Gauss function:
                double dX1 = _pattern.getMin2theta();
                // Gauss curve exp(-b(x-X)^2+c) with its top at the clicked point (X = dX2, c = ln
                // dY2), first fitted through the pattern at the lowest angle. Example: clicked
                // intensity 100, pattern value 10 at a distance of 2 gives b = ln(10)/4 ≈ 0.576.
                double dY1 = _pattern.getIntensity(dX1);
                double dB = bBump(dX1, dX2, dY1, dY2);
                double dC = cBump(dY2);

                //  iterate through Intensities of background and try to find better fit:
                double[] adIntensities = _background.getIntensities();
                // Walks the steps from the second one on; where the curve rises above the pattern,
                // b is refitted through that point, which makes the curve narrower.
                for (int i=1; i<adIntensities.length; i++) {
                    dX1+=_pattern.getStepSize();
                    // The clicked angle itself is skipped, because bBump divides by the squared
                    // distance to it, which is zero there.
                    if (Math.abs(dX2-dX1)<0.00001) continue;
                    dY1 = _pattern.getIntensity(dX1);
                    double dBcgIntens = Math.exp(-dB*(dX1-dX2)*(dX1-dX2)+dC);
                    if (dBcgIntens>dY1) {
                        dB = bBump(dX1, dX2, dY1, dY2);
                        dC = cBump(dY2);
                    }
                }
                //  check whether not lesser than exp(c)
                //  dX1 set at minimum point
                dX1 = _pattern.getMin2theta();
                // The curve at the lowest angle is at least exp(c) only when b is zero or
                // negative, or when the click is at the lowest angle itself; then no falling bump
                // fits and nothing is changed.
                double dBcgIntens = Math.exp(-dB*(dX1-dX2)*(dX1-dX2)+dC);
                if (dBcgIntens>=Math.exp(dC)) return;
                // if not, fill array with intensities
                for (int i=0; i<adIntensities.length; i++) {
                    // Stored values are 0.9 of the fitted curve, so the peak height recorded below
                    // is 0.9·exp(c).
                    adIntensities[i] = 0.9*Math.exp(-dB*(dX1-dX2)*(dX1-dX2)+dC);
                    dX1+=_pattern.getStepSize();            
                }
                _background.setMaxIntensity(0.9*Math.exp(dC));
                // Cuts the bump down to the selected range that contains its maximum, if there is
                // one.
                updateRestrBumpBcg();
                removeButton.setEnabled(true);
            } else if (removeExpRadioButton.isSelected()) {
                //  process exp y=0.9*exp[bx+c]

                //  Calculate b and c parameters of the exp function:
                double dX1 = _pattern.getMax2theta();
                // Exponential exp(bx+c), first fitted through the pattern at the highest angle and
                // the clicked point.
                double dY1 = _pattern.getIntensity(dX1);
                double dB = bExp(dX1, dX2, dY1, dY2);
                double dC = cExp(dX1, dX2, dY1, dY2);

                //  iterate through Intensities of background and try to find better fit:
                double[] adIntensities = _background.getIntensities();
                // Step index of the clicked angle; the first loop below covers the steps above it,
                // walking down from the highest angle.
                int iX2Step = (int) Math.round((dX2-_pattern.getMin2theta())/_pattern.getStepSize());
                
                //  try to enhance to max for X values > X of chosen point:
                for (int i=adIntensities.length-1; i>iX2Step; i--) {
                    dY1 = _pattern.getIntensity(dX1);
                    double dBcgIntens = Math.exp(dB*dX1+dC);
                    if (dBcgIntens>dY1) {
                        dB = bExp(dX1, dX2, dY1, dY2);
                        dC = cExp(dX1, dX2, dY1, dY2);
                    }
                    dX1 -= _pattern.getStepSize();
                }
                //  try to enhance to max for X values < X of chosen point:
                for (int i=iX2Step; i>0; i--) {
                    // Second pass walks down from the clicked point. The first time the curve
                    // exceeds the pattern there, the fit is restarted through both ends of the
                    // range, refitted over the whole range against the lower end, and the pass
                    // stops.
                    dX2-=_pattern.getStepSize();
                    dY2 = _pattern.getIntensity(dX2);
                    double dBcgIntens = Math.exp(dB*dX2+dC);
                    if (dBcgIntens>dY2) { // try to refit because it's getting lower
                        //  Calculate b and c parameters of the exp function:
                        //  set first point at maximum X
                        dX1 = _pattern.getMax2theta();
                        dY1 = _pattern.getIntensity(dX1);
                        //  set second point at minimum X
                        dX2 = _pattern.getMin2theta();
                        // Example fit: points (80, 20) and (20, 200) give b = (ln 20 − ln 200)/60
                        // ≈ −0.0384 and c ≈ 6.07, so the curve is 200 at 20 and 20 at 80.
                        dY2 = _pattern.getIntensity(0);
                        dB = bExp(dX1, dX2, dY1, dY2);
                        dC = cExp(dX1, dX2, dY1, dY2);
                        
                        //  try to enhance to max for all X values:
                        for (int j=adIntensities.length-1; j>0; j--) {
                            dX1 -= _pattern.getStepSize();
                            dY1 = _pattern.getIntensity(dX1);
                            dBcgIntens = Math.exp(dB*dX1+dC);
                            if (dBcgIntens>dY1) {
                                dB = bExp(dX1, dX2, dY1, dY2);
                                dC = cExp(dX1, dX2, dY1, dY2);
                            }
                        }
                        // Only one restart is done; the refit over the whole range replaces any
                        // further checks on this side.
                        break;
                    }
                }

                //  fill array with intensities
                dX1 = _pattern.getMin2theta();
                // Overwrites every step with 0.9 of the final curve, starting from the lowest
                // angle.
                for (int i=0; i<adIntensities.length; i++) {
                    adIntensities[i] = 0.9*Math.exp(dB*dX1+dC);
                    dX1+=_pattern.getStepSize();          
                }
                // The maximum is taken from the end points, as the exp curve is monotonic.
                _background.setMaxIntensity(Math.max(adIntensities[0], adIntensities[adIntensities.length-1]));
                removeButton.setEnabled(true);
            }
            
        }
        
        /**
         * Width parameter making exp(-b(x1-x2)^2 + ln y2) equal y1, so the curve passes through
         * (x1, y1) with its peak at x2.
         */
        private double bBump(double dX1, double dX2, double dY1, double dY2) {
            return (Math.log(dY2)-Math.log(dY1))/((dX1-dX2)*(dX1-dX2));
        }
        
        private double cBump(double dY2) {
            return Math.log(dY2);
        }

        /**
         * Slope of ln y between the two points; both intensities must be positive for the
         * logarithms.
         */
        private double bExp(double dX1, double dX2, double dY1, double dY2) {
            return (Math.log(dY1)-Math.log(dY2))/(dX1-dX2);
        }

        /**
         * Intercept chosen so that exp(b·x1 + c) equals y1, with b from the same two points as in
         * bExp.
         */
        private double cExp(double dX1, double dX2, double dY1, double dY2) {
            double dLogY1 = Math.log(dY1);
            return dLogY1-dX1*(dLogY1-Math.log(dY2))/(dX1-dX2);
        }
    }

    
    /**
     * Builds the layout: the c slider in the centre, the type choices with the shift, remove and
     * undo buttons on the east, and the close button at the bottom. Remove, undo and the shift
     * buttons start disabled.
     */
    public RemoveBackgroundDialog(CommonSybilla _owner) {
        super(_owner.frame);
        setTitle("remove background");
        
        this.owner = _owner;
        
        // Closing from the title bar goes through closeAction too, so the overlay, mouse listener
        // and menu state are cleaned up the same way as with the close button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeAction();
            }
        });
        setResizable(false);
        
        // Created once so that the same instance can be removed from and added to the drawing area
        // repeatedly.
        _bumpBcgListener = new Adapter();
        
        JPanel slidersPanel = new JPanel();
        slidersPanel.setLayout(new FlowLayout());

        Border etchedBorder = BorderFactory.createEtchedBorder();
        Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        Border border = BorderFactory.createCompoundBorder(emptyBorder, etchedBorder);
        slidersPanel.setBorder(border);
        
        JPanel cSliderPanel = new JPanel();
        cSliderPanel.setLayout(new BoxLayout(cSliderPanel, BoxLayout.Y_AXIS));
        cLabel = new JLabel("c param:");
        cLabel.setAlignmentX(0.5f);
        cSliderPanel.add(cLabel);
        cSliderPanel.add(Box.createRigidArea(new Dimension(0,5)));
        
        cSliderPanel.setPreferredSize(new Dimension(80,650));
        cSliderPanel.setMinimumSize(new Dimension(80,650));
        
        // Slider value is a percentage of _dBcgMinIntensity, from 0 to 100; processFlatBackground
        // divides by 100.
        cSlider = new JSlider(JSlider.VERTICAL, 0, 100, 100);
        cSlider.setMajorTickSpacing(10);
        cSlider.setPaintTicks(true);
        cSlider.setAlignmentX(0.5f);
        cSlider.addChangeListener(_sliderListener);
        cSliderPanel.add(cSlider);
        slidersPanel.add(cSliderPanel);
        
        getContentPane().add(slidersPanel, BorderLayout.CENTER);
        
        JPanel choicePanel = new JPanel();
        choicePanel.setBorder( BorderFactory.createEmptyBorder(5,5,5,5));
        choicePanel.setLayout(new BoxLayout(choicePanel, BoxLayout.Y_AXIS));
        choicePanel.setAlignmentX(0f);
        
        actionPanel = new JPanel(new GridLayout(0,1));
        actionNamesPanel = BorderFactory.createTitledBorder("background type");
        actionPanel.setBorder(actionNamesPanel);
        actionPanel.setAlignmentX(0f);
        actionPanel.setAlignmentY(0f);

        ButtonGroup actionGroup = new ButtonGroup();
        removeFlatRadioButton = new JRadioButton("y = c", false);
        removeFlatRadioButton.addActionListener(this);
        actionGroup.add(removeFlatRadioButton);
        actionPanel.add(removeFlatRadioButton);
        
        _addFlatRadioButton = new JRadioButton("y = c (add)", false);
        _addFlatRadioButton.addActionListener(this);
        actionGroup.add(_addFlatRadioButton);
        actionPanel.add(_addFlatRadioButton);
        
        removeBumpRadioButton = new JRadioButton("y = 0.9 exp[-b(x-X)^2+c]", false);
        removeBumpRadioButton.addActionListener(this);
        actionGroup.add(removeBumpRadioButton);
        actionPanel.add(removeBumpRadioButton);
        
        removeExpRadioButton = new JRadioButton("y = 0.9 exp[bx+c]", false);
        removeExpRadioButton.addActionListener(this);
        actionGroup.add(removeExpRadioButton);
        actionPanel.add(removeExpRadioButton);
        
        choicePanel.add(actionPanel);
        choicePanel.add(Box.createRigidArea(new Dimension(0,20)));
        
        // add buttons for shifting the pattern (currently selected) in twotheta axis.
        shiftPanel = new JPanel(new FlowLayout());
        shiftPanel.setAlignmentX(0f);
        shiftLeftButton = new JButton("shift left");
        shiftLeftButton.addActionListener(this);
        shiftLeftButton.setEnabled(false);
        shiftPanel.add(shiftLeftButton);
        shiftRightButton = new JButton("shift right");
        shiftRightButton.addActionListener(this);
        shiftRightButton.setEnabled(false);
        shiftPanel.add(shiftRightButton);
        
        choicePanel.add(shiftPanel);
        choicePanel.add(Box.createRigidArea(new Dimension(0,10)));
        
        JPanel removePanel = new JPanel(new FlowLayout());
        removePanel.setAlignmentX(0f);
        
        removeButton = new JButton("remove");
        removeButton.setEnabled(false);
        removeButton.addActionListener(this);
        removePanel.add(removeButton);
        
        _undoButton = new JButton("undo");
        _undoButton.setEnabled(false);
        _undoButton.addActionListener(this);
        removePanel.add(_undoButton);
        
        choicePanel.add(removePanel);
        
        
        // The stacked glue takes up spare height so the controls sit at the top of the east panel.
        choicePanel.add(Box.createVerticalGlue());
        choicePanel.add(Box.createVerticalGlue());
        choicePanel.add(Box.createVerticalGlue());
        choicePanel.add(Box.createVerticalGlue());
        choicePanel.add(Box.createVerticalGlue());
        choicePanel.add(Box.createVerticalGlue());
        choicePanel.add(Box.createVerticalGlue());
        choicePanel.add(Box.createVerticalGlue());
        choicePanel.add(Box.createVerticalGlue());
        choicePanel.add(Box.createVerticalGlue());
        choicePanel.add(Box.createVerticalGlue());
        
        getContentPane().add(choicePanel, BorderLayout.EAST );

        JPanel buttonPanel = new JPanel(new FlowLayout());
        closeButton = new JButton("close");
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);
        
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Resets the dialog for a new pattern: no overlay, slider back to 100 and disabled, remove
     * disabled. The background itself is only built when a type radio button is chosen.
     */
    public void showUp(int _menuStatus, AbstractDiffractogram _pattern) {
        this.menuStatus = _menuStatus;
        this._pattern = _pattern;
        _background = null;

        cSlider.setEnabled(false);
        removeButton.setEnabled(false);
        // _background was nulled above, so this value change is ignored by the slider listener.
        cSlider.setValue(100);
        pack();
                
        // pack runs first so that getWidth and getHeight hold the packed size when the dialog is
        // placed at the bottom right corner of its screen.
        if (!_bShownOnce) {
            int x = getGraphicsConfiguration().getBounds().width - getWidth();
            int y = getGraphicsConfiguration().getBounds().height - getHeight();
                setLocation(x, y);
                _bShownOnce = true;            
        }
        setVisible(true);
    }

    /**
     * Dispatches by event source. All four type radio buttons fall into the JRadioButton branch,
     * which sets the remove button's label and rebuilds the background for the newly chosen type.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource()==closeButton) {
            closeAction();
        } else if (e.getSource()==shiftLeftButton) {
            shiftPatternBy(-1);
        } else if (e.getSource()==shiftRightButton) {
            shiftPatternBy(+1);
        } else if (e.getSource()==removeButton) {
            removeAction();
        } else if (e.getSource()==_undoButton) {
            undoAction();
        } else if (e.getSource().getClass().getName().equals("javax.swing.JRadioButton")) {
            // Only the flat add mode adds the background to the pattern; the other three subtract
            // it, which removeAction and the button label follow.
            if ( (e.getSource()==removeFlatRadioButton) || (e.getSource()==removeBumpRadioButton) || (e.getSource()==removeExpRadioButton) ) {
                removeButton.setText("remove");
            } else if ( (e.getSource()==_addFlatRadioButton) ) {
                removeButton.setText("add");
            } 
            updatePattern();
        } else {
            System.out.println("Unknown event caught: " + e.toString());
        }
    }

    /**
     * Shifts the pattern by whole steps along 2theta, negative to the left, then redraws.
     */
    private void shiftPatternBy(int steps) {
        _pattern.shift(steps);
        owner.drawingArea.repaint();        
    }

    /**
     * Single-level undo: the button is disabled after one use and a new remove overwrites the
     * stored copy.
     */
    private void undoAction() {
        // The inverse depends on the mode used when the background was applied.
        if (_bSubtractedWasAdded)
            _pattern.subtractPattern(_subtractedBackground); 
        else
            _pattern.addPattern(_subtractedBackground);
        _undoButton.setEnabled(false);
        updatePattern();
        // Cleared only after updatePattern, which does not use it.
        _subtractedBackground = null;
        
    }

    /**
     * Applies the current background to the pattern, keeps a copy for undo and then rebuilds the
     * background for the changed pattern.
     */
    private void removeAction() {
        if ((_addFlatRadioButton.isSelected()))
            _pattern.addPattern(_background); 
        else
            _pattern.subtractPattern(_background);
        // _background itself is zeroed and refilled by the updatePattern call below, so undo works
        // from this clone.
        _subtractedBackground = (UserDiffractogram)_background.clone();
        _bSubtractedWasAdded = _addFlatRadioButton.isSelected();
        _undoButton.setEnabled(true);
        updatePattern();
    }
    
    /**
     * Restricts a fitted bump to the selected range containing its highest point. Outside that
     * range the background is set to zero, and inside it a straight line between the range ends is
     * subtracted, so the bump drops to zero at both ends.
     */
    private void updateRestrBumpBcg() {
        //  get location of background maximum (only y values):
        int iBcgMaxAtIndex = -1;
        double dBcgMax = 0;
        for (int i=0; i<_background.getNoOfSteps(); i++) {
            if (dBcgMax<_background.getIntensity(i)) {
                dBcgMax = _background.getIntensity(i);
                iBcgMaxAtIndex = i;
                //  in case of two maxima of the same intensity the first one is kept
            }
        }
        // If every intensity is zero or below, the index stays -1 and this angle falls one step
        // below the start of the range.
        double dBcgMaxAt = _background.getMin2theta() + iBcgMaxAtIndex*_background.getStepSize();
        //  we have got location of maximum. now we want to know it's excluded region (select it) 
        ArrayList alExcludedRanges = owner.drawingArea.getAllRanges();
        XRDRangeSelected range = null;
        // Takes the first range that strictly contains the maximum; range is reset to null after
        // each miss, so it stays null when none matches.
        for (int i=0; i<alExcludedRanges.size(); i++) {
            range = (XRDRangeSelected) alExcludedRanges.get(i);
            if ((range.getMin2theta()<dBcgMaxAt) && (range.getMax2theta()>dBcgMaxAt)) {
                break;
            }
            //  not the right range
            range = null;
        }
        if (range==null) return; // no range found
        //  range should now have low end lower than dBcgMaxAt and high end higher than dBcgMaxAt
        double[] adIntensities = _background.getIntensities();
        // The end values are read before the fills below zero them, because the linear base needs
        // them.
        int iLowIndex = (int) Math.round((range.getMin2theta()-_background.getMin2theta())/_background.getStepSize());
        double dLowIntensity = adIntensities[iLowIndex];
        Arrays.fill(adIntensities, 0, iLowIndex+1, 0.);
        int iHighIndex = (int) Math.round((range.getMax2theta()-_background.getMin2theta())/_background.getStepSize());
        double dHighIntensity = adIntensities[iHighIndex];
        Arrays.fill(adIntensities, iHighIndex, adIntensities.length, 0.);
        //  subtract a linearly interpolated base from all values between iLowIndex and iHighIndex
        double dGradient = (dHighIntensity - dLowIntensity)/(iHighIndex-iLowIndex);
        // Example: value 5 at the low index 10 and 15 at the high index 20 give a gradient of 1,
        // so index 15 has 10 subtracted; the two end points themselves are already zero.
        for (int i=1; i<iHighIndex-iLowIndex; i++) {
            double dBase = dLowIntensity + i*dGradient;
            adIntensities[iLowIndex+i] -= dBase;
        }
        // correct _background max
        double dMaxIntensity = 0;
        // The new maximum is taken over the range only, since everything outside it is now zero.
        for (int i=iLowIndex; i<iHighIndex; i++) {
            if (dMaxIntensity<adIntensities[i]) {
                dMaxIntensity = adIntensities[i];
            }
        }
        _background.setMaxIntensity(dMaxIntensity);
    }

    /**
     * Rebuilds the background overlay for the current pattern and type. The remove modes stop with
     * a message when the pattern minimum is already near zero. Otherwise the overlay is created if
     * needed, zeroed, and then either filled flat or left for a mouse click to fill.
     */
    private void updatePattern() {
        double dMinIntensity = _pattern.getIntensity(0);
        double dMaxIntensity = Math.max(0., _pattern.getIntensity(0));
        // The minimum and maximum start from index 0, so the loop starts at 1. The maximum is at
        // least 0, so negative intensities never set it.
        for (int i=1; i<_pattern.getNoOfSteps(); i++) {
            dMinIntensity = Math.min(dMinIntensity, _pattern.getIntensity(i));
            dMaxIntensity = Math.max(dMaxIntensity, _pattern.getIntensity(i));
        }
        // Add mode skips this check, since adding needs no background left in the pattern.
        if (dMinIntensity<ZERO_INTENSITY_TRESHOLD && !_addFlatRadioButton.isSelected()) { //  no background to subtract
            owner.drawingArea.removeDiffractogram(_background, false);
            _background = null;
            cSlider.setEnabled(false);
            removeButton.setEnabled(false);
            owner.drawingArea.removeMouseListener(_bumpBcgListener);
            owner.drawingArea.repaint();        
            JOptionPane.showMessageDialog(owner.frame,"Pattern "+_pattern.getName()+" has no more background that could be subtracted.", "no background", JOptionPane.ERROR_MESSAGE );
        } else {
            // The overlay shares the pattern's 2theta range and step, so its intensities line up
            // index by index with the pattern.
            if (_background==null) {
                try {
                    _background = new UserDiffractogram(_pattern.getMin2theta(), _pattern.getMax2theta(), _pattern.getStepSize());
                    owner.drawingArea.addDiffractogram(_background, false);
                } catch (XRDException e) {
                    _logger.logp(Level.SEVERE, "net.mirovik.xrd.mod.gui.RemoveBackgroundDialog", "updatePattern", "error in adding background", e);
                }
            }
            // Cleared so that a curve mode shows nothing until the user clicks a point.
            Arrays.fill(_background.getIntensities(), 0.);
            _background.setMaxIntensity(0.);
            // In curve modes remove stays disabled until a successful click fits a curve.
            removeButton.setEnabled(removeFlatRadioButton.isSelected() || _addFlatRadioButton.isSelected());
            cSlider.setEnabled(removeFlatRadioButton.isSelected() || _addFlatRadioButton.isSelected());
            if (removeFlatRadioButton.isSelected()) {
                // _dBcgMinIntensity is set before the slider value so that the listener, which
                // fires if the value changes, already uses the new level. The explicit call covers
                // the case where the value was already 100 and no event fires.
                _dBcgMinIntensity = dMinIntensity;
                cSlider.setValue(100);
                processFlatBackground(false);
                owner.drawingArea.removeMouseListener(_bumpBcgListener);
            } else if (_addFlatRadioButton.isSelected()) {
                // Add mode starts at zero. Example: pattern maximum 1000 gives 100 at slider 100
                // and 50 at slider 50.
                _dBcgMinIntensity = dMaxIntensity/10.;
                cSlider.setValue(0);
                processFlatBackground(false);
                owner.drawingArea.removeMouseListener(_bumpBcgListener);
            } else {
                // The listener is removed before it is added so that choosing a curve mode again
                // does not register it a second time.
                owner.drawingArea.removeMouseListener(_bumpBcgListener);
                owner.drawingArea.addMouseListener(_bumpBcgListener);
            }
            owner.drawingArea.repaint();        
        }

        // Shift is enabled from the first type selection on, also when no background is left.
        shiftLeftButton.setEnabled(true);
        shiftRightButton.setEnabled(true);
    }

    /**
     * Removes the mouse listener and the overlay from the drawing area, restores the menu state
     * passed to showUp if one was passed, notifies the owner and hides the dialog.
     */
    private void closeAction() {
        owner.drawingArea.removeMouseListener(_bumpBcgListener);
        if (_background!=null) {
            owner.drawingArea.removeDiffractogram(_background, false);
            owner.drawingArea.repaint();        
            _background = null;
        }
        // NO_CHANGE means no menu status was passed to restore.
        if (menuStatus!=CommonSybilla.NO_CHANGE) {
            owner.setItemsEnabled(menuStatus);
        }
        // Called on every close, whether or not anything was removed.
        owner.backgroundRemoved();
        setVisible(false);
    }

    /**
     * Fills the whole background with one level. Callers that repaint anyway pass false to avoid a
     * second repaint.
     */
    private void processFlatBackground(boolean bRepaint) {
        // Example: remove mode with a pattern minimum of 50 and the slider at 40 gives a level of
        // 20.
        double dPresentValue = (_dBcgMinIntensity*cSlider.getValue())/100;
        Arrays.fill(_background.getIntensities(), dPresentValue);
        _background.setMaxIntensity(dPresentValue);
        if (bRepaint) {
            owner.drawingArea.repaint();        
        }
    }
    
    
    /**
     * Applies the font to the buttons, radio buttons, slider, label and the title of the type
     * panel. The font is also stored in defaultFont.
     */
    public void setAllFonts(Font _f) {
        this.defaultFont = _f;

        removeButton.setFont(_f);
        _undoButton.setFont(_f);
        closeButton.setFont(_f);
        
        shiftPanel.setFont(_f);
        
        removeFlatRadioButton.setFont(_f);
        _addFlatRadioButton.setFont(_f);
        removeBumpRadioButton.setFont(_f);
        removeExpRadioButton.setFont(_f);
        shiftLeftButton.setFont(_f);
        shiftRightButton.setFont(_f);
        cSlider.setFont(_f);
        
        actionPanel.setFont(_f);
        actionNamesPanel.setTitleFont(_f);
        cLabel.setFont(_f);
        
        // Re-packed so the dialog size follows the new font metrics.
        pack();
        repaint();
    }

}
