/*
 * Lets the user scale or vertically shift one of several loaded diffraction patterns against a
 * total pattern, previewing the chosen one in the owner's drawing area. showUp stores the
 * patterns, rebuilds the radio-button list with percentage labels and resets the slider. Picking a
 * radio button calls refreshSlider, which records the selection's reference scale, offset, peak
 * and mean intensity. Slider moves then reach stateChanged, which writes an adjustment scale or
 * offset relative to those references and asks the owner to redraw. Accept keeps the adjustments,
 * restore zeroes them on every pattern, and both remove the preview and hide the dialog.
 */
package net.mirovik.xrd.mod.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;
import java.util.Enumeration;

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
import net.mirovik.xrd.mod.SybillaDiffractogram;

public class AdjustDialog extends JDialog
	implements ChangeListener, ActionListener	{
	
	/**
	 * Index into _buttonGroup; only one group of pattern buttons exists, so the array has a single
	 * slot.
	 */
	private final static int FIRST = 0;
	
	private JButton 					_closeButton;
	private JButton						_restoreButton;
	private JButton						_fixIntensityButton;
	private JPanel						_patternsPanel;
	private JPanel						_actionPanel;
	private JPanel						_shiftByPanel;
	private JLabel						multiplyLabel;
	private JSlider 					_multiplySlider;
	private ButtonGroup[]				_buttonGroup = new ButtonGroup[1];
	private JRadioButton				_scaleRadioButton;
	private JRadioButton				_shiftRadioButton;
	private JRadioButton				_shiftByIntButton;
	private JRadioButton				_shiftByBcgButton;	
	
	private NumberFormat				_oneDigitNumberFormatter = null;
	
	/**
	 * Position of the selected pattern in _aLoadedPatterns, or -1 when none is selected;
	 * stateChanged does nothing while it is negative.
	 */
	private int							_iSelectedIndex = -1;
	
	/**
	 * Reference values captured when a pattern is selected or fixed. Slider positions are applied
	 * relative to them, so moving the slider back to 50 returns to them instead of piling up
	 * changes.
	 */
	private double						_dRefScale = 0;
	private double						_dRefOffset = 0;
	/**
	 * Peak and mean intensity multiplied by the reference scale; they set how far a shift reaches
	 * in intensity or background mode.
	 */
	private double						_dRefMaxIntensity = 0;
	private double						_dRefAvgIntensity = 0;
	
	private SybillaDiffractogram[]		_aLoadedPatterns = null;
	private JLabel[]					_aContentLabel = null;
	/**
	 * Pattern currently added to the drawing area as a preview; it has to be removed before
	 * another is previewed and on close or restore.
	 */
	private AbstractDiffractogram		_previewedPattern = null;
	private UserDiffractogram			_totalPattern = null;

	private TitledBorder actionNamesPanel;

	private TitledBorder shiftByNamesPanel;

	private TitledBorder availablePatternsPanel;

	/**
	 * Menu state handed back to the owner on close or restore.
	 */
	private int _iMenuStatus = CommonSybilla.NO_CHANGE;

	private Font defaultFont = new Font("sans-serif", Font.PLAIN, 12);

	private CommonSybilla _owner;
	
	public AdjustDialog(CommonSybilla owner)	{
		super(owner.frame);
		_owner = owner;
		
	    // Closing the window behaves like accept: adjustments stay and the preview is removed.
	    addWindowListener(new WindowAdapter() { public void windowClosing(WindowEvent e) {closeAction();} });
		setTitle("adjust");
		
		_oneDigitNumberFormatter = NumberFormat.getInstance();
		_oneDigitNumberFormatter.setMinimumFractionDigits(0);
		_oneDigitNumberFormatter.setMaximumFractionDigits(1);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel sliderPanel = new JPanel();
		sliderPanel.setLayout(new BoxLayout(sliderPanel, BoxLayout.Y_AXIS));
		Border etchedEBorder = BorderFactory.createEtchedBorder();
		Border emptyEBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		Border edge = BorderFactory.createCompoundBorder(emptyEBorder, etchedEBorder);
		sliderPanel.setBorder(edge);

		multiplyLabel = new JLabel("Multiply:");
		multiplyLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		sliderPanel.add(multiplyLabel);
		
		sliderPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		
		// Range 0..100; refreshSlider resets it to 50, which stands for no change from the
		// reference values.
		_multiplySlider = new JSlider(JSlider.VERTICAL, 0, 100, 100);
		_multiplySlider.setPreferredSize(new Dimension(80, 500));
		_multiplySlider.setMajorTickSpacing(10);
		_multiplySlider.setPaintTicks(true);
		_multiplySlider.setAlignmentX(JSlider.CENTER_ALIGNMENT);
		sliderPanel.add(_multiplySlider);
		mainPanel.add(sliderPanel);
		mainPanel.add(Box.createRigidArea(new Dimension(10, 0)));

		_patternsPanel = new JPanel();
		_patternsPanel.setLayout(new BoxLayout(_patternsPanel, BoxLayout.Y_AXIS));
		_patternsPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		mainPanel.add(_patternsPanel);
		
		_actionPanel = new JPanel(new GridLayout(1, 0));
		actionNamesPanel = BorderFactory.createTitledBorder("choose action");
		_actionPanel.setBorder(actionNamesPanel);
		_actionPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);

		ButtonGroup actionGroup = new ButtonGroup();

		_scaleRadioButton = new JRadioButton("scale", true);
		_scaleRadioButton.addActionListener(this);
		actionGroup.add(_scaleRadioButton);
		_actionPanel.add(_scaleRadioButton);
		
		_shiftRadioButton = new JRadioButton("shift");
		_shiftRadioButton.addActionListener(this);
		actionGroup.add(_shiftRadioButton);
		_actionPanel.add(_shiftRadioButton);
	
		_shiftByPanel = new JPanel(new GridLayout(1, 0));
		shiftByNamesPanel = BorderFactory.createTitledBorder("shift by:");
		_shiftByPanel.setBorder(shiftByNamesPanel);
		_shiftByPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		ButtonGroup shiftByGroup = new ButtonGroup();
		
		_shiftByIntButton = new JRadioButton("intensity", true);
		_shiftByIntButton.addActionListener(this);
		shiftByGroup.add(_shiftByIntButton);
		_shiftByPanel.add(_shiftByIntButton);

		_shiftByBcgButton = new JRadioButton("bcgr.");
		_shiftByBcgButton.addActionListener(this);
		shiftByGroup.add(_shiftByBcgButton);
		_shiftByPanel.add(_shiftByBcgButton);
		
		_fixIntensityButton = new JButton("fix intensity");
		_fixIntensityButton.setAlignmentX(JButton.LEFT_ALIGNMENT);
		// Enabled by refreshSlider only once a pattern is selected.
		_fixIntensityButton.setEnabled(false);
		_fixIntensityButton.addActionListener(this);

		getContentPane().add(mainPanel, "Center");
							
		availablePatternsPanel = BorderFactory.createTitledBorder("available patterns");
		
		JPanel buttonPanel = new JPanel(new FlowLayout());
		
		_closeButton = new JButton("accept");
		_closeButton.addActionListener(this);
		buttonPanel.add(_closeButton);
		_restoreButton = new JButton("restore");
		_restoreButton.addActionListener(this);
		buttonPanel.add(_restoreButton);
		
		getContentPane().add(buttonPanel, "South");
		
		return;
		
	}

	/**
	 * Rebuilt on each showUp because the pattern list may differ; the action and shift panels made
	 * in the constructor are reattached below the new list. The fresh button group has no selected
	 * pattern afterwards.
	 */
	private void updatePatternNames()	{
		_patternsPanel.removeAll();
		_patternsPanel.add(buildPatternsPanel(FIRST));
		_patternsPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		_patternsPanel.add(_actionPanel);
		_patternsPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		_patternsPanel.add(_shiftByPanel);
		_patternsPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		_patternsPanel.add(_fixIntensityButton);
		_patternsPanel.add(Box.createVerticalGlue());
		_patternsPanel.add(Box.createVerticalGlue());
		_patternsPanel.add(Box.createVerticalGlue());
		_patternsPanel.add(Box.createVerticalGlue());
		_patternsPanel.add(Box.createVerticalGlue());
		pack();
		
		return;

	}
	
	/**
	 * loadedPatterns must be non-null. An iMenuStatus of NO_CHANGE leaves the owner's menu items
	 * untouched on close or restore.
	 */
	public void showUp(int iMenuStatus, SybillaDiffractogram[] loadedPatterns, UserDiffractogram totalPattern)	{

		// Fields are set first because updatePatternNames reads _aLoadedPatterns and refreshSlider
		// reads the new button group, which then finds no selection and disables the slider.
		_iMenuStatus = iMenuStatus;
		_aLoadedPatterns = loadedPatterns;
		_totalPattern = totalPattern;
		updatePatternNames();	
		refreshSlider();
		setVisible(true);
		
		return;
		
	}
	
	public void actionPerformed(ActionEvent e)	{

		if (e.getSource() == _closeButton)	{
			closeAction();
		} else if (e.getSource() == _restoreButton)	{
			restoreAction();
		} else if (e.getSource() == _fixIntensityButton)	{
			fixIntensity();
		} else if (e.getSource().getClass().getName().equals("javax.swing.JRadioButton"))	{
			refreshSlider();
		} else {
			System.out.println("Unknown event caught: " + e.toString());
		}
		
		return;
		
	}
	
	private void refreshSlider()	{

		_iSelectedIndex = getSelectedIndex(FIRST);
		
		//update the slider according to the newly selected pattern
		_multiplySlider.removeChangeListener(this);
		_multiplySlider.setValue(50);
		_multiplySlider.addChangeListener(this);
		_multiplySlider.setEnabled(_iSelectedIndex > -1);

		_fixIntensityButton.setEnabled(_iSelectedIndex > -1);
		
		//remove previewed pattern
		if (_previewedPattern != null)	{
			// Only one pattern is previewed at a time, so the previous one is taken off before the
			// new selection is added.
			_owner.drawingArea.removeDiffractogram(_previewedPattern, false);
			_previewedPattern = null;
		}
		
		if (_iSelectedIndex > -1)	{
			SybillaDiffractogram selectedPattern = _aLoadedPatterns[_iSelectedIndex];

			_dRefScale = selectedPattern.getScale();
			_dRefOffset = selectedPattern.getAdjustementOffset();

			//update values needed for linear shift correction (reference)
			_dRefMaxIntensity = selectedPattern.getMaxIntensity() * _dRefScale;
			// Mean of the raw step intensities times the scale; e.g. steps 10, 20, 30 with scale 2
			// give 40.
			_dRefAvgIntensity = 0;
			for (int i = 0; i < selectedPattern.getNoOfSteps(); i++)
				_dRefAvgIntensity = _dRefAvgIntensity + selectedPattern.getIntensity(i); 
			_dRefAvgIntensity = _dRefAvgIntensity / selectedPattern.getNoOfSteps();
			_dRefAvgIntensity = _dRefAvgIntensity * _dRefScale;
			
			//preview pattern
			_previewedPattern = selectedPattern;
			try	{
				_owner.drawingArea.addDiffractogram(_previewedPattern, false);
			} catch (XRDException ex)	{
				// Cleared on failure so later code does not try to remove a pattern that was never
				// added.
				_previewedPattern = null;
				JOptionPane.showMessageDialog(_owner.frame,
									"Internal error occured: selected pattern cannot be previewed",
									"internal error",
									JOptionPane.ERROR_MESSAGE);
			}
		}
		_owner.drawingArea.repaint();	
		
		return;
		
	}

	private void fixIntensity()	{
		
		_iSelectedIndex = getSelectedIndex(FIRST);
		
		if (_iSelectedIndex < 0)	{
			return;
		}
		
		SybillaDiffractogram selectedPattern = _aLoadedPatterns[_iSelectedIndex];

		// Scale that makes the pattern's peak a quarter of the total pattern's peak: total max
		// 4000 and selected max 200 give 4000 / 200 * 0.25 = 5, so the scaled peak is 1000.
		double dScale = _totalPattern.getMaxIntensity() / selectedPattern.getMaxIntensity() * 0.25;
		
		_multiplySlider.removeChangeListener(this);
		_multiplySlider.setValue(50);
		_multiplySlider.addChangeListener(this);

		// Part of the current scale not held in the adjustment; it is kept, and the adjustment
		// becomes dScale minus this part.
		double dLSScale = selectedPattern.getScale() - selectedPattern.getAdjustementScale(); 

		selectedPattern.setScale(dScale);
		selectedPattern.setAdjustementScale(dScale - dLSScale);
		// The new scale becomes the reference with the slider at 50, so later slider moves scale
		// around it.
		_dRefScale = dScale;
		
		_dRefMaxIntensity = selectedPattern.getMaxIntensity() * _dRefScale;
		_dRefAvgIntensity = 0;
		for (int i = 0; i < selectedPattern.getNoOfSteps(); i++)
			_dRefAvgIntensity = _dRefAvgIntensity + selectedPattern.getIntensity(i); 
		_dRefAvgIntensity = _dRefAvgIntensity / selectedPattern.getNoOfSteps();
		_dRefAvgIntensity = _dRefAvgIntensity * _dRefScale;
		
		updateContents();
		
		_owner.patternModified();
		_owner.drawingArea.repaint();		

		return;
		
	}
	
	private void closeAction() {
		
		if (_previewedPattern != null)	{
			_owner.drawingArea.removeDiffractogram(_previewedPattern, false);
			_owner.drawingArea.repaint();
			_previewedPattern = null;
		}
		
		// NO_CHANGE means showUp was given no menu state to restore.
		if (_iMenuStatus != CommonSybilla.NO_CHANGE)
			_owner.setItemsEnabled(_iMenuStatus);
		
		setVisible(false);
		return;
		
	}

	/**
	 * Zeroes adjustment offset and scale on every loaded pattern, not only the selected one, then
	 * hides the dialog as accept does.
	 */
	private void restoreAction()	{

		for (int i = 0; i < _aLoadedPatterns.length; i++)	{

			_aLoadedPatterns[i].setAdjustementOffset(0);
			_aLoadedPatterns[i].setAdjustementScale(0);
			
		}
		
		if (_previewedPattern != null)	{

			_owner.drawingArea.removeDiffractogram(_previewedPattern, false);
			_previewedPattern = null;
			
		}
		
		_owner.patternModified();
		
		if (_iMenuStatus != CommonSybilla.NO_CHANGE)
			_owner.setItemsEnabled(_iMenuStatus);
		setVisible(false);
		
		return;
		
	}
		
	/**
	 * Builds a two-column grid: a radio button with the pattern's name and colour, and a label
	 * with its share in percent. Buttons join the group in array order, which getSelectedIndex
	 * relies on to map a button back to its pattern.
	 */
	private JPanel buildPatternsPanel(int target)	{
		
		JPanel pattNamesPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		pattNamesPanel.setLayout(layout);
		pattNamesPanel.setBorder(availablePatternsPanel);
		pattNamesPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1;
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.WEST;

		_buttonGroup[target] = new ButtonGroup();
		_aContentLabel = new JLabel[_aLoadedPatterns.length];
		for(int i = 0; i < _aLoadedPatterns.length; i++)	{

			c.gridy = i;
			c.gridx = 0;
			c.ipadx = 0;
				
			AbstractDiffractogram pattern = _aLoadedPatterns[i]; 
			
			JRadioButton newButton = new JRadioButton(pattern.getName());
			newButton.setFont(defaultFont);
			newButton.addActionListener(this);
			newButton.setForeground(pattern.getColor());
			_buttonGroup[target].add(newButton);
			layout.setConstraints(newButton, c);
			pattNamesPanel.add(newButton);
			
			c.gridx = 1;
			c.ipadx = 3;
			_aContentLabel[i] = new JLabel("");
			_aContentLabel[i].setForeground(pattern.getColor());
			_aContentLabel[i].setFont(defaultFont);
			layout.setConstraints(_aContentLabel[i], c);
			pattNamesPanel.add(_aContentLabel[i]);
		}

		// Twenty pixels per row caps the height so the enclosing BoxLayout does not stretch the
		// list.
		pattNamesPanel.setMaximumSize(new Dimension(5000, _aLoadedPatterns.length * 20));
		updateContents();
		return pattNamesPanel;
		
	}

	/**
	 * Each label shows the pattern's scale as a share of the summed scales with at most one
	 * decimal: scales 1 and 3 give 25% and 75%.
	 */
	private void updateContents()	{

		double dTotalScale = 0;
		for(int i = 0; i < _aLoadedPatterns.length; i++)	{
			dTotalScale = dTotalScale + _aLoadedPatterns[i].getScale();
		}
		
		for(int i = 0; i < _aLoadedPatterns.length; i++)
			_aContentLabel[i].setText(_oneDigitNumberFormatter.format(_aLoadedPatterns[i].getScale() / dTotalScale * 100) + '%');
		
		return;
		
	}
	
	/**
	 * Returns the enumeration position of the selected button, which equals the pattern index, or
	 * -1 if none is selected.
	 */
	private int getSelectedIndex(int target)	{
		
		int index = -1;
		int count = 0;
		for (Enumeration e = _buttonGroup[target].getElements(); e.hasMoreElements();) {
			JRadioButton button = (JRadioButton) e.nextElement();
			if (button.isSelected()) {
				index = count;
				break;
			}
			count++;
		}
		return index;

	}
	
	public void stateChanged(ChangeEvent e)	{

		// Without a selection there is no pattern to adjust, so the event is ignored.
		if (_iSelectedIndex < 0)	{
			System.out.println("_iSelectedIndex < 0");
			return;
		}
		
		JSlider source = (JSlider)e.getSource();
		SybillaDiffractogram pattern = _aLoadedPatterns[_iSelectedIndex];

		if (_scaleRadioButton.isSelected())	{
			
			//we are scaling the pattern
			double factor = _dRefScale * source.getValue() / 50d;
			double dLSScale = pattern.getScale() - pattern.getAdjustementScale();
			pattern.setAdjustementScale(factor - dLSScale);
			
		} else	{

			//correct value added to the offset
			double slice = 0;
			if (_shiftByIntButton.isSelected())	{	
				
				// Intensity mode reaches a quarter of the reference peak each way: peak 1000 at
				// slider 70 gives reference offset + 100, at 0 reference offset - 250.
				slice = _dRefOffset + _dRefMaxIntensity * (source.getValue() - 50) / 200;
				
			} else	{
				
				// Background mode reaches the full reference mean each way: mean 40 at slider 100
				// gives reference offset + 40, at 0 reference offset - 40.
				slice = _dRefOffset + _dRefAvgIntensity * (source.getValue() - 50) / 50;
				
			}
			pattern.setAdjustementOffset(slice);
		}
		
		updateContents();
		_owner.patternModified();
		_owner.drawingArea.repaint();

		return;
		
	}
	
	/**
	 * Stores the font for pattern rows built later, applies it to the titles and to components up
	 * to three levels below each panel, then repacks.
	 */
	public void setAllFonts(Font font)	{
		defaultFont = font;
		actionNamesPanel.setTitleFont(font);
		shiftByNamesPanel.setTitleFont(font);
		availablePatternsPanel.setTitleFont(font);
		for (Component child : _patternsPanel.getComponents()) {
			child.setFont(font);
			if (child instanceof Container)	{
				for (Component subChild : ((Container)child).getComponents()) {
					subChild.setFont(font);
					if (subChild instanceof Container)	{
						for (Component subSubChild : ((Container)subChild).getComponents()) {
							subSubChild.setFont(font);
						}
					}
				}
			}
		}
		multiplyLabel.setFont(font);
		for (Component child : _actionPanel.getComponents()) {
			child.setFont(font);
			if (child instanceof Container)	{
				for (Component subChild : ((Container)child).getComponents()) {
					subChild.setFont(font);
					if (subChild instanceof Container)	{
						for (Component subSubChild : ((Container)subChild).getComponents()) {
							subSubChild.setFont(font);
						}
					}
				}
			}
		}
		for (Component child : _shiftByPanel.getComponents()) {
			child.setFont(font);
			if (child instanceof Container)	{
				for (Component subChild : ((Container)child).getComponents()) {
					subChild.setFont(font);
					if (subChild instanceof Container)	{
						for (Component subSubChild : ((Container)subChild).getComponents()) {
							subSubChild.setFont(font);
						}
					}
				}
			}
		}
		_closeButton.setFont(font);
		_restoreButton.setFont(font);
		_fixIntensityButton.setFont(font);
		this.pack();
		this.repaint();
	}

}
