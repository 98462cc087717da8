/*
 * Shows a probability matrix as tabs of W (occurrence) and P (conditional) sheets made of text
 * fields, in which unknown values can be typed, solved, undone, saved as XML, or rebuilt through a
 * nested modal copy of this dialog. showUp stores the matrix and a snapshot copy, then
 * createSheets builds the tabs from R and the component count. Each recalculate press pushes a
 * copy onto a bounded undo list, then updateMatrixContent reads the fields into the matrix, calls
 * solve and writes the results back. The per-sheet text field and label arrays must always match
 * the shape of _probab, so createSheets has to run before updateMatrixContent. Closing by button
 * compares the matrix with the snapshot and reports to modification listeners with one of two
 * command strings.
 */
package net.mirovik.xrd.mod.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import net.mirovik.xrd.mod.probab.AbstractProbabCondition;
import net.mirovik.xrd.mod.probab.Probability;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * The dialog that displays (and allows to edit values of) content of the probability
 * matrix.
 *
 */
public class ProbabilityDialog extends JDialog implements ActionListener {

	private JTextField _rTextField = null;
	private JTextField _noOfCompTextField = null;

	private Probability _probab = null;		// the probability object being used
	/**
	 * Copy of the matrix taken in showUp, compared in closeAction to decide whether anything
	 * changed. It is null when the dialog opens without a matrix, so any valid result then counts
	 * as modified.
	 */
	private Probability _inputProbab = null;

	/**
	 * Undo snapshots, newest last. Recalculate appends a copy taken before solving, and revert
	 * removes the last one. Resizing clears the list.
	 */
	private LinkedList _llProbabStack = new LinkedList();
	private static final int PROBAB_STACK_LIMIT = 5;

	/**
	 * Helper dialog opened by recreate. The assertion in recreateMatrix needs it reset to null
	 * whenever the helper is disposed.
	 */
	private ProbabilityDialog _altDialog = null;
	private JTabbedPane _tabs = null;

	// text fields shown for the P and W sheets, indexed by sheet
	private JTextField[][][] _aCondProbabTextField = null;
	/**
	 * Indexed [sheet][column]. Entries for sheets that skipW rejects stay null, and each W sheet
	 * holds fields only on its diagonal.
	 */
	private JTextField[][] _aOccurProbabTextField = null;
	private NumberFormat _fourDigitNumberFormatter = null;
	private NumberFormat _twoDigitNumberFormatter = null;

	private int _iTextFieldWidth = 60;
	/**
	 * Text fields are sized from the font height times 1.3. A font height of 16 gives (int) 20.8 =
	 * 20 pixels.
	 */
	private int _iTextFieldHeight = 0;				// computed from the font metrics in the constructor

	private JButton _saveButton = null;
	private JButton _recreateButton = null;
	private JButton _closeButton = null;
	private JButton _updateSizeButton = null;
	/**
	 * Index 0 holds the buttons placed on the W sheet that carries them, and indices 1..R hold
	 * those on the P sheets, so every slot is filled once createSheets succeeds.
	 */
	private JButton[] _updateContentButton = null;
	private JButton[] _revertChangesButton = null;

	private JLabel _w0EquationLabel = null;
	private JLabel _w0EquationValuesLabel = null;
	private JLabel[][] _aPEquationLabel = null;
	private JLabel[][] _aPEquationValuesLabel = null;
	private JLabel[][] _aWEquationLabel = null;
	private JLabel[][] _aWEquationValuesLabel = null;	
	private JLabel _orderingLabel = null;
	private Font _labelFont = null;
	private Font _labelValuesFont = null;

	// widgets added to the main frame
	private JPanel paramsPanel, dataPanel, buttonPanel, enclosingOccurPanel, occurProbabPanel,
		lowerButtonPanel, enclosingCondPanel, condProbabPanel, lowerButtonPanelP = null;
	private JFileChooser _saveDialog = null;
	private static final String XML_FILETYPE = "xml";
	private CommonSybilla _owner;
	/**
	 * Menu state restored on close through the owner; NO_CHANGE skips the restore.
	 */
	private int menuStatus = CommonSybilla.NO_CHANGE;
	/**
	 * Listeners told about the result when the close button is pressed; recreateMatrix registers
	 * the parent dialog here.
	 */
	private ArrayList _alListener = new ArrayList(2);
	/**
	 * Action commands sent to listeners on close. actionPerformed compares incoming commands with
	 * string literals equal to these two values, so the texts must stay in step.
	 */
	public final static String MODIFIED_AND_VALID_ON_CLOSE = "The matrix has been modified and is valid";
	public final static String INVALID_ON_CLOSE = "The matrix is invalid";
	private Font defaultFont = new Font ("sans-serif", Font.PLAIN, 12);

	/**
	 * Constructor for the ProbabilityDialog.
	 * 
	 * @param owner		the interface this dialog is used on
	 */
	public ProbabilityDialog(CommonSybilla owner) {
		// The owner's frame becomes the dialog's parent, and error messages use the same frame.
		super(owner.frame);
		_owner = owner;
		this.setTitle("probability dialog");

		// A close from the window frame calls closeAction(false), which hides the dialog and
		// restores the menu but never notifies listeners.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeAction(false);
			}
		});

		// US locale formatting gives a decimal point, which Double.parseDouble accepts when the
		// displayed values are read back. Up to four fractional digits are shown, so 0.123456
		// appears as 0.1235.
		_fourDigitNumberFormatter = NumberFormat.getInstance(Locale.US);
		_fourDigitNumberFormatter.setMinimumFractionDigits(0);
		_fourDigitNumberFormatter.setMaximumFractionDigits(4);

		// Used only for the ordering label: 0.456 appears as 0.46 and 1.0 as 1.
		_twoDigitNumberFormatter = NumberFormat.getInstance(Locale.US);
		_twoDigitNumberFormatter.setMinimumFractionDigits(0);
		_twoDigitNumberFormatter.setMaximumFractionDigits(2);

		paramsPanel = new JPanel();
		paramsPanel.setLayout(new BoxLayout(paramsPanel, BoxLayout.X_AXIS));
		paramsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JLabel rLabel = new JLabel("R: ");
		rLabel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		paramsPanel.add(rLabel);
		_rTextField = new JTextField("2");
		_iTextFieldHeight = (int)(_rTextField.getFontMetrics(_rTextField.getFont()).getHeight()
				* 1.3);
		_rTextField.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		// The R and component fields are half the normal width, 30 pixels.
		_rTextField.setMaximumSize(new Dimension(_iTextFieldWidth/2, _iTextFieldHeight));
		_rTextField.setPreferredSize(new Dimension(_iTextFieldWidth/2, _iTextFieldHeight));
		paramsPanel.add(_rTextField);
		paramsPanel.add(Box.createRigidArea(new Dimension(20, 0)));
		JLabel noOfCompLabel = new JLabel("components: ");
		noOfCompLabel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		paramsPanel.add(noOfCompLabel);
		_noOfCompTextField = new JTextField("2");
		_noOfCompTextField.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		_noOfCompTextField.setMaximumSize(new Dimension(_iTextFieldWidth/2, _iTextFieldHeight));
		_noOfCompTextField.setPreferredSize(new Dimension(_iTextFieldWidth/2, _iTextFieldHeight));
		paramsPanel.add(_noOfCompTextField);
		paramsPanel.add(Box.createRigidArea(new Dimension(20, 0)));
		_updateSizeButton = new JButton("update");
		_updateSizeButton.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		_updateSizeButton.addActionListener(this);
		paramsPanel.add(_updateSizeButton);
		paramsPanel.add(Box.createRigidArea(new Dimension(20, 0)));
		// Holds placeholder text until createSheets calls updateOrderingLabel.
		_orderingLabel = new JLabel("D2=?");
		_orderingLabel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		paramsPanel.add(_orderingLabel);
		paramsPanel.add(Box.createHorizontalGlue());
		getContentPane().add(paramsPanel, BorderLayout.NORTH);

		dataPanel = new JPanel(new BorderLayout());
		dataPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// The preferred size fixes the initial data area, and the scroll panes inside each tab
		// handle larger sheets.
		dataPanel.setPreferredSize(new Dimension(400, 400));
		_tabs = new JTabbedPane();

		dataPanel.add(_tabs);
		getContentPane().add(dataPanel, BorderLayout.CENTER);

		buttonPanel = new JPanel(new FlowLayout());
		_saveButton = new JButton("save");
		_saveButton.addActionListener(this);
		buttonPanel.add(_saveButton);
		_recreateButton = new JButton("recreate");
		_recreateButton.addActionListener(this);
		buttonPanel.add(_recreateButton);
		_closeButton = new JButton("close");
		_closeButton.addActionListener(this);
		buttonPanel.add(_closeButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Setups the dialog to the desired state and displays it on the screen.
	 * 
	 * @param menuStatus	the menu status prior to opening this dialog
	 * @param probab	the probability object being displayed (may be null)
	 * @param saveDialog	filechooser used by the dialog
	 * @param bReadOnly	is the displayed matrix going to be read-only?
	 */
	public void showUp(int menuStatus, Probability probab, JFileChooser saveDialog,
			boolean bReadOnly) {
		// Before opening, either probability is provided either no. of
		// components and R need to be set in the textFields
		this.menuStatus = menuStatus;
		_saveDialog = saveDialog;
		_probab = probab;
		if (probab != null) {
			// A separate copy is needed because edits go straight into _probab. closeAction
			// compares the two with a 0.001 tolerance.
			_inputProbab = new Probability(probab.getNoOfComp(), probab.getR());
			probab.copyInto(_inputProbab);
		} else {
			_inputProbab = null;
		}
		// Only condition matrices can be rebuilt, and actionPerformed relies on this visibility
		// when it casts _probab for setGenesFor.
		_recreateButton.setVisible(_probab instanceof AbstractProbabCondition);

		createSheets(bReadOnly);
		_updateSizeButton.setEnabled(!bReadOnly);
		// Pack runs before the tab is chosen so the layout already exists. A tab is chosen only
		// for a read-only matrix.
		this.pack();
		// Tabs go Wi, Pij, Wij, Pijk, ... so index 2R-1 is the last P sheet. For R=2 that is index
		// 3, Pijk. For R=0 the tabs are Wi and Pij, so index 1 is chosen.
		if ((_probab != null) && bReadOnly) {
			_tabs.setSelectedIndex(
					(_probab.getR() == 0)? 1 :
					2 * _probab.getR() - 1);
		}

		this.setVisible(true);
	}

	/**
	 * This method creates all sheets (W0, Ws and Ps) to the number equal to
	 * current getR()+2; only text fields with unknown values are editable.
	 * 
	 * @param bReadOnly	is the matrix read-only?
	 * @return <code>true</code> if the sheets have been created successfully and
	 * <code>false</code> when there was an error with creation.
	 */
	private boolean createSheets(boolean bReadOnly) {
		// Without a matrix, one is built from the R and component fields. Each validation failure
		// returns before any tab or array changes, so the caller can restore the previous matrix
		// and the display still matches it.
		if (_probab == null) {
			int iR = 0;
			try {
				iR = Integer.parseInt(_rTextField.getText().trim());
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(_owner.frame, "Specified R is non-readable",
					"wrong R", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if ((iR < 0) || (iR > 3)) {
				JOptionPane.showMessageDialog(_owner.frame, "R must be in range [0-3]",
					"wrong R", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			int iNoOfComp = 0;
			try {
				iNoOfComp = Integer.parseInt(_noOfCompTextField.getText().trim());
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(_owner.frame,
					"Specified no of components is non-readable",
					"wrong no of components", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if ((iNoOfComp < 2) || (iNoOfComp > 4)) {
				JOptionPane.showMessageDialog(_owner.frame,
					"No of components must be in range [2-4]", "wrong no of components", 
					JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The equation strings are set up only for matrices built here. The equation label
			// arrays and labels exist only when the W0 equation string is non-null.
			_probab = new Probability(iNoOfComp, iR);

			_probab.createEquationStrings();
		}

		_rTextField.setEnabled(!bReadOnly);
		_noOfCompTextField.setEnabled(!bReadOnly);
		if (bReadOnly) {
			_rTextField.setText(String.valueOf(_probab.getR()));
			_noOfCompTextField.setText(String.valueOf(_probab.getNoOfComp()));
		}

		// One recalculate and one revert button for each of the R+1 button positions.
		_updateContentButton = new JButton[_probab.getR()+1];
		_revertChangesButton = new JButton[_probab.getR()+1];

		// The P array has R+1 sheets because skipP always drops index R+1. The W array has R+2
		// sheets, since index R+1 carries the last W sheet when R>0.
		_aCondProbabTextField = new JTextField[_probab.getR()+1][][];
		_aOccurProbabTextField = new JTextField[_probab.getR()+2][];

		if (_probab.getW0EquationString() != null) {
			_labelFont = new Font("Monospaced", Font.ITALIC, 12);
			_labelValuesFont = new Font("Monospaced", Font.ITALIC, 10);
			_aPEquationLabel = new JLabel[_probab.getR()+1][];
			_aPEquationValuesLabel = new JLabel[_probab.getR()+1][];
			_aWEquationLabel = new JLabel[_probab.getR()+1][];
			_aWEquationValuesLabel = new JLabel[_probab.getR()+1][];
		}

		// Old tabs are dropped here, after validation, so a rejected size leaves the previous
		// sheets in place.
		_tabs.removeAll();
		int iRank = 1;
		// The rank is the sheet's side length: n components at index 0, still n at index 1, then
		// n^iR. With n=2 and R=2 the ranks at indices 0..3 are 2, 2, 4, 8.
		for (int iR=0; iR < _probab.getR()+2; iR++) {
			String sIndicesString = null;
			if (iR != 1) {
				iRank *= _probab.getNoOfComp();		// to have W1 having the same size as P1 ...
			}
			if (!skipW(_probab.getR(), iR)) {
				// Tabs are added in index order, a W sheet before the P sheet of the same index,
				// which gives the tab order that showUp relies on.
				_aOccurProbabTextField[iR] = new JTextField[iRank];

				enclosingOccurPanel = new JPanel();
				enclosingOccurPanel.setLayout(new BoxLayout(enclosingOccurPanel, BoxLayout.Y_AXIS));
				enclosingOccurPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

				// The first grid row holds the column letter labels, and the remaining rows hold
				// one field per row on the diagonal. For rank 2 that is a 3×2 grid: two labels,
				// then a field and a blank, then a blank and a field.
				occurProbabPanel = new JPanel(new GridLayout(iRank+1, iRank, 5, 5));
				occurProbabPanel.setMaximumSize(new Dimension(iRank*_iTextFieldWidth,
					(iRank+1)*_iTextFieldHeight));
				occurProbabPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
				occurProbabPanel.setAlignmentY(Component.TOP_ALIGNMENT);
				for (int iCol=0; iCol < iRank; iCol++) {
					JLabel lettersLabel = new JLabel(_probab.lettersOutside(iCol, iR));
					lettersLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
					lettersLabel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
					occurProbabPanel.add(lettersLabel);
				}
				for (int iRow=0; iRow < iRank; iRow++) {
					for (int iCol=0; iCol <iRank; iCol++) {
						// Off-diagonal cells get empty labels only to keep the grid positions.
						if (iCol != iRow) {
							occurProbabPanel.add(new JLabel(""));
						} else {
							String sValue = "?";
							if (!Double.isNaN(_probab.getW(iR, iCol))) {
								sValue = _fourDigitNumberFormatter.format(_probab.getW(iR, iCol));
							}
							JTextField occurParamTextField = new JTextField(sValue);
							// A field is editable only where the value is unknown (NaN) and the
							// dialog is not read-only; known values stay fixed.
							occurParamTextField.setEnabled(
								(Double.isNaN(_probab.getW(iR, iCol))) && !bReadOnly);

							occurParamTextField.setMaximumSize(new Dimension(_iTextFieldWidth,
							_iTextFieldHeight));
							occurParamTextField.setPreferredSize(new Dimension(_iTextFieldWidth,
								_iTextFieldHeight));
							occurParamTextField.setMinimumSize(new Dimension(_iTextFieldWidth,
								_iTextFieldHeight));
							occurParamTextField.setHorizontalAlignment(JTextField.LEFT);
							occurProbabPanel.add(occurParamTextField);
							_aOccurProbabTextField[iR][iCol] = occurParamTextField;
						}
					}
				}
				enclosingOccurPanel.add(occurProbabPanel);
				// The W recalculate and revert buttons appear once: on the W sheet at index 0 when
				// R is 0, otherwise on the W sheet at index 1. They take slot 0 of the button
				// arrays.
				if (((_probab.getR() == 0) && (iR == 0)) ||
						((_probab.getR() > 0) && (iR == 1))) {
					enclosingOccurPanel.add(Box.createRigidArea(new Dimension(0, 40)));
					lowerButtonPanel = new JPanel();
					lowerButtonPanel.setLayout(new BoxLayout(lowerButtonPanel, BoxLayout.X_AXIS));
					lowerButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
					_updateContentButton[0] = new JButton("recalculate");
					_updateContentButton[0].addActionListener(this);
					_updateContentButton[0].setEnabled(!bReadOnly);
					lowerButtonPanel.add(_updateContentButton[0]);
					lowerButtonPanel.add(Box.createRigidArea(new Dimension(30, 0)));
					_revertChangesButton[0] = new JButton("revert");
					_revertChangesButton[0].addActionListener(this);
					// Revert stays disabled until recalculate has pushed a snapshot, because
					// removeLast on an empty list throws.
					_revertChangesButton[0].setEnabled(false);
					lowerButtonPanel.add(_revertChangesButton[0]);
					lowerButtonPanel.add(Box.createHorizontalGlue());

					enclosingOccurPanel.add(lowerButtonPanel);
					for (Component item: lowerButtonPanel.getComponents()){
						item.setFont(defaultFont);
					}
				}
				
				if (_probab.getW0EquationString() != null) {
					enclosingOccurPanel.add(Box.createRigidArea(new Dimension(0, 30)));
					// The W0 equation is shown only on sheet 0, which is built only when R is 0,
					// matching the R==0 test in updateMatrixContent.
					if (iR == 0) {
						_w0EquationLabel = new JLabel(_probab.getW0EquationString());
						_w0EquationLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
						_w0EquationLabel.setFont(_labelFont);
						enclosingOccurPanel.add(_w0EquationLabel);
						_w0EquationValuesLabel = new JLabel("");
						_w0EquationValuesLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
						_w0EquationValuesLabel.setFont(_labelValuesFont);
						_w0EquationValuesLabel.setForeground(Color.red);
						enclosingOccurPanel.add(_w0EquationValuesLabel);
						enclosingOccurPanel.add(Box.createRigidArea(new Dimension(0, 10)));
					} else {
						// Equation labels cover W sheets 1..R; the W sheet at index R+1 gets none.
						if (iR < _probab.getR()+1) {
							String[][] aWEquationLabel = _probab.getWEquationString();
							int iCount = aWEquationLabel[iR].length;
							_aWEquationLabel[iR] = new JLabel[iCount];
							_aWEquationValuesLabel[iR] = new JLabel[iCount];
							for (int iLab = 0; iLab < iCount; iLab++) {
								_aWEquationLabel[iR][iLab] =
									new JLabel(aWEquationLabel[iR][iLab]);
								_aWEquationLabel[iR][iLab].setAlignmentX(
									Component.LEFT_ALIGNMENT);
								_aWEquationLabel[iR][iLab].setFont(_labelFont);
								enclosingOccurPanel.add(_aWEquationLabel[iR][iLab]);
								_aWEquationValuesLabel[iR][iLab] = new JLabel("");
								_aWEquationValuesLabel[iR][iLab].setAlignmentX(
									Component.LEFT_ALIGNMENT);
								_aWEquationValuesLabel[iR][iLab].setFont(_labelValuesFont);
								_aWEquationValuesLabel[iR][iLab].setForeground(Color.red);
								enclosingOccurPanel.add(_aWEquationValuesLabel[iR][iLab]);
							}
							enclosingOccurPanel.add(Box.createRigidArea(new Dimension(0, 10)));
						}
					}
				}

				enclosingOccurPanel.add(Box.createVerticalGlue());
				JScrollPane occurProbabScroll = new JScrollPane(enclosingOccurPanel,
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

				// The tab suffix gives the number of indices the sheet spans; indices 0 and 1 both
				// use a single index.
				switch(iR) {
					case 0: 
						sIndicesString = "i";
						break;
					case 1:
						sIndicesString = "i";
						break;
					case 2:
						sIndicesString = "ij";
						break;
					case 3:
						sIndicesString = "ijk";
						break;
					case 4:
						sIndicesString = "ijkl";
						break;
					default:
						assert false;
				}
				_tabs.addTab("W" + sIndicesString, occurProbabScroll);
				// getComponents returns only direct children, so the fields and letter labels
				// inside the grid panel need the second loop, and the button row was set
				// separately above.
				for (Component item:
						enclosingOccurPanel.getComponents()){
					item.setFont(defaultFont);
				}
				for (Component item:
						occurProbabPanel.getComponents()){
					item.setFont(defaultFont);
				}
			}

			if (!skipP(_probab.getR(), iR)) {
				// A full rank×rank grid, every cell filled, unlike the diagonal-only W sheets.
				_aCondProbabTextField[iR] = new JTextField[iRank][iRank];

				// now 'add' the conditional probability tab
				enclosingCondPanel = new JPanel();
				enclosingCondPanel.setLayout(new BoxLayout(enclosingCondPanel,
					BoxLayout.Y_AXIS));
				enclosingCondPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				// One extra row and column hold the letter headers, with the empty label filling
				// the top-left corner. Rank 2 gives a 3×3 grid.
				condProbabPanel = new JPanel(new GridLayout(iRank+1, iRank+1, 5, 5));
				condProbabPanel.setMaximumSize(new Dimension((iRank+1)*_iTextFieldWidth,
					(iRank+1)*_iTextFieldHeight));
				condProbabPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
				condProbabPanel.setAlignmentY(Component.TOP_ALIGNMENT);
				condProbabPanel.add(new JLabel(""));
				for (int iCol = 0; iCol < iRank; iCol++) {
					JLabel lettersLabel = new JLabel(_probab.lettersOutside(iCol, iR));
					lettersLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
					lettersLabel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
					condProbabPanel.add(lettersLabel);
				}
				for (int iRow=0; iRow < iRank; iRow++) {
					JLabel lettersLabel = new JLabel(_probab.lettersOutside(iRow, iR));
					lettersLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
					lettersLabel.setAlignmentY(Component.CENTER_ALIGNMENT);
					condProbabPanel.add(lettersLabel);
	
					for (int iCol=0; iCol <iRank; iCol++) {
						String sValue = "?";
						if (!Double.isNaN(_probab.getP(iR, iRow, iCol))) {
							sValue = _fourDigitNumberFormatter.format(_probab.getP(iR, iRow, iCol));
						}
						JTextField condParamTextField = new JTextField(sValue);
						// P fields at index 0 are never editable; only unknown values on sheets
						// 1..R can be typed in.
						condParamTextField.setEnabled((Double.isNaN(_probab.getP(iR, iRow, iCol)))
							&& (iR > 0) && !bReadOnly);
						condParamTextField.setMaximumSize(new Dimension(_iTextFieldWidth,
							_iTextFieldHeight));
						condParamTextField.setPreferredSize(new Dimension(_iTextFieldWidth,
							_iTextFieldHeight));
						condParamTextField.setMinimumSize(new Dimension(_iTextFieldWidth,
							_iTextFieldHeight));
						condParamTextField.setHorizontalAlignment(JTextField.LEFT);
						condProbabPanel.add(condParamTextField);
						_aCondProbabTextField[iR][iRow][iCol] = condParamTextField;
					}
				}
				enclosingCondPanel.add(condProbabPanel);
				// Each P sheet from 1 to R gets its own recalculate and revert pair in slot iR.
				// They share the undo list with the pair in slot 0.
				if (iR > 0) {
					enclosingCondPanel.add(Box.createRigidArea(new Dimension(0, 40)));
					lowerButtonPanelP = new JPanel();
					lowerButtonPanelP.setLayout(new BoxLayout(
						lowerButtonPanelP, BoxLayout.X_AXIS));
					lowerButtonPanelP.setAlignmentX(Component.LEFT_ALIGNMENT);
					_updateContentButton[iR] = new JButton("recalculate");
					_updateContentButton[iR].addActionListener(this);
					_updateContentButton[iR].setEnabled(!bReadOnly);
					lowerButtonPanelP.add(_updateContentButton[iR]);
					lowerButtonPanelP.add(Box.createRigidArea(new Dimension(30, 0)));
					_revertChangesButton[iR] = new JButton("revert");
					_revertChangesButton[iR].addActionListener(this);
					_revertChangesButton[iR].setEnabled(false);
					lowerButtonPanelP.add(_revertChangesButton[iR]);
					lowerButtonPanelP.add(Box.createHorizontalGlue());

					enclosingCondPanel.add(lowerButtonPanelP);
					for (Component item: lowerButtonPanelP.getComponents()){
						item.setFont(defaultFont);
					}
				}
				
				// The P equation label rows come from the matrix's strings for this sheet, one
				// label and one red value label per entry.
				if ((_probab.getW0EquationString() != null) && (iR > 0)) {
					enclosingCondPanel.add(Box.createRigidArea(new Dimension(0, 30)));
					String[][] aPEquationLabel = _probab.getPEquationString();
					int iCount = aPEquationLabel[iR].length;
					_aPEquationLabel[iR] = new JLabel[iCount];
					_aPEquationValuesLabel[iR] = new JLabel[iCount];
					for (int iLab = 0; iLab < iCount; iLab++) {
						_aPEquationLabel[iR][iLab] = new JLabel(aPEquationLabel[iR][iLab]);
						_aPEquationLabel[iR][iLab].setAlignmentX(Component.LEFT_ALIGNMENT);
						_aPEquationLabel[iR][iLab].setFont(_labelFont);
						enclosingCondPanel.add(_aPEquationLabel[iR][iLab]);
						_aPEquationValuesLabel[iR][iLab] = new JLabel("");
						_aPEquationValuesLabel[iR][iLab].setAlignmentX(Component.LEFT_ALIGNMENT);
						_aPEquationValuesLabel[iR][iLab].setFont(_labelValuesFont);
						_aPEquationValuesLabel[iR][iLab].setForeground(Color.red);
						enclosingCondPanel.add(_aPEquationValuesLabel[iR][iLab]);
					}
					enclosingCondPanel.add(Box.createRigidArea(new Dimension(0, 10)));
				}

				enclosingCondPanel.add(Box.createVerticalGlue());
				JScrollPane condProbabScroll = new JScrollPane(enclosingCondPanel,
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	
				switch(iR) {
					case 0: 
						sIndicesString = "ij";
						break;
					case 1:
						sIndicesString = "ij";
						break;
					case 2:
						sIndicesString = "ijk";
						break;
					case 3:
						sIndicesString = "ijkl";
						break;
					default:
						assert false;
				}
				_tabs.addTab("P" + sIndicesString, condProbabScroll); 
				for (Component item:
						enclosingCondPanel.getComponents()){
					item.setFont(defaultFont);
				}
				for (Component item:
						condProbabPanel.getComponents()){
					item.setFont(defaultFont);
				}
			}
		}

		// The label placeholder is replaced with the degree of the matrix just displayed.
		updateOrderingLabel(_probab);
		return true;
	}

	/**
	 * Recalculates displayed values and updates all labels.
	 * 
	 * @param bReadValuesToMatrix	when <code>true</code> values from the
	 * matrix will be read from displayed text fields
	 */
	public void updateMatrixContent(boolean bReadValuesToMatrix) {
		// the input fields of W are read prior to P
		int iRank = 1;
		// Reading happens only on recalculate; revert and recreate refresh the display without
		// reading.
		if (bReadValuesToMatrix) {
			for (int iCol = 0; iCol < _probab.getNoOfComp(); iCol++) {
				double dW = Double.NaN;
				try {
					// W values come from the first shown W sheet: index 0 when R is 0, otherwise
					// index 1, both of rank n. Every field is read, even disabled ones, and text
					// that does not parse, such as "?", becomes NaN.
					dW = Double.parseDouble(_aOccurProbabTextField[(_probab.getR()==0)?0:1][iCol].getText());
				} catch (NumberFormatException ignore) {
				}
				_probab.setW(iCol, dW);
			}
			// P sheets are read from R down to 1. Math.pow(n, iR) gives the same ranks
			// createSheets used, e.g. 4 for n=2 and iR=2.
			for (int iR = _probab.getR(); iR > 0; iR--) {
				iRank = (int)Math.pow(_probab.getNoOfComp(), iR);
				for (int iRow=0; iRow < iRank; iRow++) {
					for (int iCol=0; iCol <iRank; iCol++) {
						// Only editable cells are passed to setP, so known values are never
						// overwritten from the display.
						if (_aCondProbabTextField[iR][iRow][iCol].isEnabled()) {
							double dP = Double.NaN;
							try {
								dP = Double.parseDouble(_aCondProbabTextField[iR][iRow][iCol].getText());
							} catch (NumberFormatException ignore) {
							}
							_probab.setP(iR, iRow, iCol, dP, true);
						}
					}
				}
			}
			// solve runs once, after all inputs are stored, and the refresh below shows whatever
			// it filled in.
			_probab.solve(true);
		}

		// Same rank progression as createSheets, so each loop matches the shape of its field
		// array; NaN values are shown as "?".
		iRank = 1;
		for (int iR = 0; iR <= _probab.getR() + 1; iR++) {
			if (iR != 1) {
				iRank *= _probab.getNoOfComp();
			}
			if (!skipW(_probab.getR(), iR)) {
				for (int iCol = 0; iCol < iRank; iCol++) {
					if (Double.isNaN(_probab.getW(iR, iCol))) {
						_aOccurProbabTextField[iR][iCol].setText("?");
					} else {
						_aOccurProbabTextField[iR][iCol].setText(_fourDigitNumberFormatter.format(
							_probab.getW(iR, iCol)));
					}
				}
			}
		}
		iRank = 1;
		for (int iR = 0; iR <= _probab.getR(); iR++) {
			if (iR != 1) {
				iRank *= _probab.getNoOfComp();
			}
			if (!skipP(_probab.getR(), iR)) {
				for (int iRow=0; iRow < iRank; iRow++) {
					for (int iCol=0; iCol <iRank; iCol++) {
						if (Double.isNaN(_probab.getP(iR, iRow, iCol))) {
							_aCondProbabTextField[iR][iRow][iCol].setText("?");
						} else {
							_aCondProbabTextField[iR][iRow][iCol].setText(
								_fourDigitNumberFormatter.format(
								_probab.getP(iR, iRow, iCol)));
						}
					}
				}
			}
		}
		// Labels of solved equations turn black and their value text is cleared. Unsolved ones
		// turn red and show the current values from the matrix.
		if (_probab.getW0EquationString() != null) {
			if (_probab.getR() == 0) {
				if (_probab.isW0Solved()) {
					_w0EquationLabel.setForeground(Color.black);
					_w0EquationValuesLabel.setText("");
				} else {
					_w0EquationLabel.setForeground(Color.red);
					_w0EquationValuesLabel.setText(
						_probab.getW0EquationValuesString());
				}
			}
			iRank = 1;
			// The rank here is n^iR, which indexes the W and P label arrays for sheet iR. The
			// matrix's equation string arrays must have at least that many entries per sheet, or
			// this loop would go past the labels built in createSheets.
			for (int iR = 1; iR <= _probab.getR(); iR++) {
				iRank *= _probab.getNoOfComp();
				for (int iCol = 0; iCol < iRank; iCol++) {
					if (_probab.isWEquationSolved(iR, iCol)) {
						_aWEquationLabel[iR][iCol].setForeground(Color.black);
						_aWEquationValuesLabel[iR][iCol].setText("");
					} else {
						_aWEquationLabel[iR][iCol].setForeground(Color.red);
						_aWEquationValuesLabel[iR][iCol].setText(
								_probab.getWEquationValuesString(iR, iCol));
					}
					if (_probab.isPEquationSolved(iR, iCol)) {
						_aPEquationLabel[iR][iCol].setForeground(Color.black);
						_aPEquationValuesLabel[iR][iCol].setText("");
					} else {
						_aPEquationLabel[iR][iCol].setForeground(Color.red);
						_aPEquationValuesLabel[iR][iCol].setText(
							_probab.getPEquationValuesString(iR, iCol));
					}
				}
			}
		}

		updateOrderingLabel(_probab);
	}

	/**
	 * Updates the ordering label with the degree (D or S) of the given matrix.
	 *
	 * @param matrix	the <code>Probability</code> being used
	 */
	private void updateOrderingLabel(Probability matrix) {
		// At most one of D and S may be present, which the assertion checks. Only an
		// assertions-enabled run stops on a matrix with both.
		Probability.Degree degree = matrix.getDegree();
		assert (Double.isNaN(degree.getD()) || Double.isNaN(degree.getS())) :
			"Both S and D are present";
		StringBuffer sbLabel = new StringBuffer(10);
		// D is shown first, then S, otherwise "D<R>=?". With R=2 and D=0.456 the label reads
		// "D2=0.46".
		if (!Double.isNaN(degree.getD())) {
			sbLabel.append('D').append(String.valueOf(matrix.getR())).append('=');
			sbLabel.append(_twoDigitNumberFormatter.format(degree.getD()));
		} else if (!Double.isNaN(degree.getS())) {
			sbLabel.append('S').append(String.valueOf(matrix.getR())).append('=');
			sbLabel.append(_twoDigitNumberFormatter.format(degree.getS()));
		} else {
			sbLabel.append('D').append(String.valueOf(matrix.getR())).append("=?");
		}
		_orderingLabel.setText(sbLabel.toString());
	}

	/**
	 * This method re-creates sheets according to values written in <code>_rTextField</code>
	 * and <code>_noOfCompTextField</code>
	 */
	private void updateMatrixSize() {
		// createSheets builds a new matrix only when _probab is null, so the current one is set
		// aside. On failure it comes back, and the old sheets, never removed, still match it.
		Probability tempProbab = _probab;
		_probab = null;
		boolean bOK = createSheets(false);
		if (bOK) {
			_recreateButton.setVisible(_probab instanceof AbstractProbabCondition);
			_tabs.validate();
			// Snapshots of the old size cannot be restored into the new matrix, so the undo list
			// is emptied and every revert button disabled.
			_llProbabStack.clear();
			for (int i=0; i < _revertChangesButton.length; i++) {
				_revertChangesButton[i].setEnabled(false);
			}
		} else {
			_probab = tempProbab;
		}
	}

	/**
	 * Saves current probability matrix into an xml file specified by user.
	 */
	private void saveMatrix() {
		int returnVal = _saveDialog.showSaveDialog(_owner.frame);
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}
		String fileName = _saveDialog.getSelectedFile().getPath();
		// The extension test ignores case: "matrix" becomes "matrix.xml", while "a.XML" is kept as
		// it is.
		if (!(fileName.toLowerCase().endsWith(XML_FILETYPE))) {
			fileName = fileName.concat('.' + XML_FILETYPE);
		}
		File targetFile = new File(fileName);
		if (targetFile.exists()) {
			int reply = JOptionPane.showConfirmDialog(_owner.frame,
				"File " + fileName + " already exists,\ndo you to overwrite it?",
				"save probability", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			// Only an explicit No cancels. Closing the confirmation box falls through to writing
			// the file.
			if (reply == JOptionPane.NO_OPTION) {
				return;
			}
		}

		Element rootElement = _probab.serializeXML();
		Document probabModel = new Document(rootElement);
		try {
			// The two-space indent with newlines turned on gives readable output.
			XMLOutputter outputter = new XMLOutputter("  ", true);
			FileWriter writer = new FileWriter(targetFile);
			try {
				outputter.output(probabModel, writer);
			} finally {
				// The writer is closed even when output fails. An IOException from either writing
				// or closing reaches the dialog below.
				writer.close();
			}
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(_owner.frame, "An error occured when writing file:\n" +
				ioe.getMessage(), "save probability", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Invokes another instance of <code>ProbabilityDialog</code> so that user is able
	 * to set input data.
	 */
	private void recreateMatrix() {
		assert (_altDialog == null): "alt ProbabilityDialog is not null!";

		// The helper opens without a matrix, carrying this matrix's R and component count, so it
		// builds fresh sheets of the same size. Its close button, relabelled accept, reports back
		// to this dialog as a listener. Passing NO_CHANGE leaves the menu alone.
		_altDialog = new ProbabilityDialog(_owner);
		// The helper's close button becomes accept. Pressing it runs closeAction(true), which
		// fires the listener events back to this dialog.
		_altDialog._closeButton.setText("accept");
		_altDialog._rTextField.setText(String.valueOf(_probab.getR()));
		_altDialog._noOfCompTextField.setText(String.valueOf(_probab.getNoOfComp()));
		_altDialog.setLocation((int)getLocation().getX() + 20, (int)getLocation().getY() + 20);
		// As a modal dialog, the helper's showUp blocks inside setVisible until it is hidden.
		// closeAction notifies listeners before hiding, so _altDialog is still set when
		// actionPerformed receives the helper's event.
		_altDialog.setModal(true);
		_altDialog.addModificationListener(this);

		// Hiding after accept disposes the helper and clears the field, so the assertion at the
		// top holds for the next recreate.
		_altDialog.addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				((JDialog)e.getComponent()).dispose();
				_altDialog = null;
			}
		});

		// A close from the helper's window frame disposes it and clears the reference in the same
		// way.
		_altDialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				_altDialog.dispose();
				_altDialog = null;
			}
		});
		_altDialog.showUp(CommonSybilla.NO_CHANGE, null, _saveDialog, false);
	}

	/**
	 * Inherits actionPerformed from <code>ActionListener</code>.
	 *
	 * @param e another instance of <code>ProbabilityDialog(ProbabilityDialog)</code> in
	 * case it's being used to recreate probability matrix;
	 * <code>_updateSizeButton</code> in case its being used;
	 * or any of the button presses.
	 */
	public void actionPerformed(ActionEvent e) {
		// Buttons are matched by identity. The helper's events are recognised by their source, and
		// the per-sheet buttons are searched last.
		if (e.getSource() == _closeButton) {
			closeAction(true);
		} else if (e.getSource() == _saveButton) {
			saveMatrix();
		} else if (e.getSource() == _recreateButton) {
			recreateMatrix();
		} else if (e.getSource() == _updateSizeButton) {
			updateMatrixSize();
		} else if ((_altDialog != null) && (e.getSource() == _altDialog)) {
			// An invalid helper matrix is only reported; the current matrix stays unchanged.
			if (e.getActionCommand().equals("The matrix is invalid")) {
				JOptionPane.showMessageDialog(_owner.frame, "Illegal matrix has been ignored.",
					"incorrect matrix", JOptionPane.ERROR_MESSAGE);
			} else {
				assert e.getActionCommand().equals("The matrix has been modified and is valid");
				try {
					// The cast holds because the recreate button is visible only when _probab is
					// an AbstractProbabCondition. A false result or an IllegalArgumentException
					// both end in an error message without a refresh.
					boolean bSuccess = ((AbstractProbabCondition)_probab).setGenesFor(
						_altDialog._probab);
					if (!bSuccess) {
						JOptionPane.showMessageDialog(_owner.frame, "Recreated matrix failed",
							"incorrect matrix", JOptionPane.ERROR_MESSAGE);
					} else {
						// The matrix was changed directly, so the display is refreshed without
						// reading the fields back.
						updateMatrixContent(false);
					}
				} catch (IllegalArgumentException iae) {
					JOptionPane.showMessageDialog(_owner.frame, iae.getMessage(), "incorrect matrix",
						JOptionPane.ERROR_MESSAGE);
				}
			}
		} else {
			boolean bEventConsumed = false;
			for (int i = 0; i < _updateContentButton.length; i++) {
				if (e.getSource() == _updateContentButton[i]) {
					// The copy is taken before solving, so revert returns to the state just before
					// this recalculation. At PROBAB_STACK_LIMIT (5) the oldest snapshot is
					// dropped, so at most five steps can be undone.
					Probability probabCopy = new Probability(_probab.getNoOfComp(), _probab.getR());
					_probab.copyInto(probabCopy);
					if (_llProbabStack.size() == PROBAB_STACK_LIMIT) {
						_llProbabStack.removeFirst();
					}
					_llProbabStack.add(probabCopy);
					updateMatrixContent(true);
					// All revert buttons are switched on together, since they share one undo list.
					for (int k=0; k < _revertChangesButton.length; k++) {
						_revertChangesButton[k].setEnabled(true);
					}
					bEventConsumed = true;
					break;
				}
			}
			if (!bEventConsumed) {
				for (int i = 0; i < _revertChangesButton.length; i++) {
					if (e.getSource() == _revertChangesButton[i]) {
						// Buttons are enabled only while the list is non-empty, which keeps
						// removeLast from throwing. The snapshot is copied into the existing
						// object, so the field arrays still match it.
						Probability probabCopy = (Probability)_llProbabStack.removeLast();
						probabCopy.copyInto(_probab);
						updateMatrixContent(false);
						// Once the last snapshot is gone, every revert button is disabled again.
						if (_llProbabStack.size() == 0) {
							for (int k=0; k < _revertChangesButton.length; k++) {
								_revertChangesButton[k].setEnabled(false);
							}
						}
						bEventConsumed = true;
						break;
					}
				}
			}
			if (!bEventConsumed) {
				System.out.println("Caught unknown event: " + e.toString());
			}
		}
	}

	/**
	 * Indicates whether the P-sheet for the given index is skipped: the first sheet
	 * when R is greater than zero, and always the sheet with index R+1.
	 * 
	 * @param iR	value of R in probability matrix
	 * @param iCurrR	value corresponding to index
	 */
	private boolean skipP(int iR, int iCurrR) {
		// For R=2 the P sheets at indices 0 and 3 are skipped, leaving 1 and 2. For R=0 only index
		// 1 is skipped, so the P sheet at index 0 is shown.
		if (((iR > 0) && (iCurrR == 0)) || (iCurrR == iR + 1)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Indicates whether the W-sheet for the given index is skipped: the first sheet
	 * when R is greater than zero, and the sheet with index 1 when R is zero.
	 * 
	 * @param iR	value of R in probability matrix
	 * @param iCurrR	value corresponding to index
	 */
	private boolean skipW(int iR, int iCurrR) {
		// For R=2 only index 0 is skipped, so W sheets 1, 2 and 3 appear. For R=0 index 1 is
		// skipped, leaving only the sheet at index 0.
		if (((iR > 0) && (iCurrR == 0)) ||
				((iR == 0) && (iCurrR == iR + 1))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each listener gets an ActionEvent whose source is this dialog and whose command is one of
	 * the two close constants. Adding the same listener twice makes it receive each event twice.
	 */
	public void addModificationListener(ActionListener listener) {
		_alListener.add(listener);
	}
	public void removeModificationListener(ActionListener listener) {
		_alListener.remove(listener);
	}

	/**
	 * A close by button with a valid matrix notifies only if there was no snapshot or the matrix
	 * differs from it by more than 0.001. A valid, unchanged matrix closes silently, and an
	 * invalid one sends INVALID_ON_CLOSE. A close from the window frame never notifies.
	 */
	private void closeAction(boolean bFromButton) {
		if (bFromButton && _probab.verify() && ((_inputProbab == null) ||
				!_probab.matches(_inputProbab, 0.001)) ) {
			for (int i = 0; i < _alListener.size(); i++) {
				((ActionListener)_alListener.get(i)).actionPerformed(new
					ActionEvent(this, ActionEvent.ACTION_FIRST,
					MODIFIED_AND_VALID_ON_CLOSE));
			}
		} else {
			if (bFromButton && !_probab.verify()){
				for (int i = 0; i < _alListener.size(); i++) {
					((ActionListener)_alListener.get(i)).actionPerformed(new
						ActionEvent(this, ActionEvent.ACTION_FIRST,
						INVALID_ON_CLOSE));
				}
			}
		}
		// NO_CHANGE means there is no menu state to restore; recreateMatrix opens its helper
		// this way.
		if (menuStatus != CommonSybilla.NO_CHANGE) {
			// The owner's menu is restored before hiding, because hiding a modal helper returns
			// control to the code that opened it.
			_owner.setItemsEnabled(menuStatus);
		}
		this.setVisible(false);

	}

	/**
	 * The new font also becomes the default for sheets built later by createSheets.
	 */
	public void setAllFonts(Font _f) {
		defaultFont = _f;
		for (Component item:
			paramsPanel.getComponents())
		{
			item.setFont(_f);
			if (item instanceof JTextField)
			{
				// Fields in the parameter row are resized from the font size: 50 pixels wide and
				// 1.5 times the point size high, so a 12-point font gives 18 pixels.
				int iTextFieldHeight = (int)(defaultFont.getSize() * 1.5);
				item.setPreferredSize(new Dimension(50, iTextFieldHeight));
				item.setMinimumSize(new Dimension(50, iTextFieldHeight));
				item.setMaximumSize(new Dimension(50, iTextFieldHeight));
			}
		}
		for (Component item:
			dataPanel.getComponents())
		{
			item.setFont(_f);
		}
		for (Component item:
			buttonPanel.getComponents())
		{
			item.setFont(_f);
		}
		// The panel fields hold the panels of the sheet built last by createSheets, and null
		// checks cover a dialog that has built no sheet yet. Only those panels' direct children
		// are updated here.
		if (enclosingOccurPanel != null){
			for (Component item:
				enclosingOccurPanel.getComponents()){
				item.setFont(defaultFont);
			}
		}
		if (occurProbabPanel != null){
			for (Component item:
				occurProbabPanel.getComponents()){
				item.setFont(defaultFont);
			}
		}
		if (lowerButtonPanel != null){
			for (Component item:
				lowerButtonPanel.getComponents()){
				item.setFont(_f);
			}
		}
		if (enclosingCondPanel != null){
			for (Component item:
				enclosingCondPanel.getComponents()){
				item.setFont(defaultFont);
			}
		}
		if (condProbabPanel != null){
			for (Component item:
				condProbabPanel.getComponents()){
				item.setFont(defaultFont);
			}
		}
		if (lowerButtonPanelP != null){
			for (Component item:
				lowerButtonPanelP.getComponents()){
				item.setFont(defaultFont);
			}
		}
		// pack recomputes the dialog size for the new font metrics before repainting.
		this.pack();
		this.repaint();
	}

}
