package net.mirovik.xrd.mod.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

import lombok.SneakyThrows;

import net.mirovik.xrd.mod.MixedLayerPhase;
import net.mirovik.xrd.mod.Pattern;
import net.mirovik.xrd.mod.Phase;
import net.mirovik.xrd.mod.gene.GeneConnector;
import net.mirovik.xrd.mod.gene.ModGene;
import net.mirovik.xrd.mod.probab.AbstractProbabCondition;
import net.mirovik.xrd.mod.probab.Probability;

/**
 * Edits genes in place on the live connectors and keeps clones taken at showUp (or at the last
 * accept) so cancel, or a failed probability matrix on OK, can restore them.
 */
public class GenesDialog extends JDialog implements ActionListener, TreeSelectionListener, ChangeListener {
/** connector of the gene which is currently selected */
	private GeneConnector _selectedConn = null;
/** probability matrix to be changed */
	private Probability _probab = null;
/** pattern which should be modified when this dialog is accepted */
	private Pattern _adjustedPattern = null;
/** backup array of all connectors */
	private GeneConnector[] _aConnectors = null;
/** backup array of all genes */
	private ModGene[] _aGenes = null;
/** backup array of status flags of connected genes */
	private boolean[] _abActive = null;
/** tree viewer */
	private JTree _tree = null;
/** vertical scrollpane */
	private JScrollPane _rootScrollPane = null;
/** main layout panel */
	private JPanel _mainPanel;
/** panel containing buttons */
	private JPanel buttonPanel = null;
/** slider to represent range lower limit */
	private JSlider _minValueSlider = null;
/** label with short description of lower limit */
	private JLabel _statMinValueLabel = null;
/** label with current value of the lower limit */
	private JLabel _minValueLabel = null;
/** slider to represent normal value of the current gene */
	private JSlider _valueSlider = null;
/** label with short description of the current value */
	private JLabel _statValueLabel = null;
/** label with current value of the current gene */
	private JLabel _valueLabel = null;
/** slider to show range higher limit */
	private JSlider _maxValueSlider = null;
/** label with short description of higher limit */
	private JLabel _statMaxValueLabel = null;
/** label with current value of the higher limit */
	private JLabel _maxValueLabel = null;
/** label for the D or S value */
	private JLabel _orderingLabel = null;
/** ok command button */
	private JButton _okButton = null;
/** cancel command button */
	private JButton _cancelButton = null;
/** probabilities command button */
	private JButton _probabButton = null;
/** restrict command button */
	private JButton _restrictButton = null;
/** submit command button */
	private JButton _submitButton = null;
/** active checkbox */
	private JCheckBox _activeCB = null;

	protected static final Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
	protected static final Cursor WAIT_CURSOR = new Cursor(Cursor.WAIT_CURSOR);

/** formatter to display the current values of the low limit, default value and higher limit */
	private NumberFormat _nfLabelFormatter;
/** formatter for labels under each slider */
	private NumberFormat _nfSliderFormatter;

/** font of all GUI components in this dialog */
	private Font defaultFont = new Font("sans-serif", Font.PLAIN, 12);
/** owner for callback of CommonSybilla.setItemsEnabled() and for all JOptionPane dialogs */
	private CommonSybilla _owner;
/** status of various menu items to be set after this dialog will proceed */
	private int _menuStatus = CommonSybilla.NO_CHANGE;


/** logging object */
	private static Logger _logger = Logger.getLogger("net.mirovik.xrd.mod.gui.GenesDialog");

	public GenesDialog(CommonSybilla owner, String sTitle) {
		super(owner.frame);
		_owner = owner;
		setTitle(sTitle);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window behaves like OK, so the changes are kept unless the
				// probability matrix fails.
				okAction();
			}
		});

		_nfLabelFormatter = NumberFormat.getInstance();
		// Current-value labels show at most two fraction digits, e.g. 1.234 as "1.23" and 0.5 as
		// "0.5", with the default locale's separators.
		_nfLabelFormatter.setMinimumFractionDigits(0);
		_nfLabelFormatter.setMaximumFractionDigits(2);
		_nfSliderFormatter = NumberFormat.getInstance();

		_mainPanel = new JPanel(new BorderLayout());

		JPanel slidersPanel = new JPanel();
		slidersPanel.setLayout(new BoxLayout(slidersPanel, BoxLayout.Y_AXIS));
		slidersPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		JPanel minLabelPanel = new JPanel();
		minLabelPanel.setLayout(new BoxLayout(minLabelPanel, BoxLayout.X_AXIS));
		minLabelPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		minLabelPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		_statMinValueLabel = new JLabel("low limit:");
		minLabelPanel.add(_statMinValueLabel);
		minLabelPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		_minValueLabel = new JLabel("?");
		minLabelPanel.add(_minValueLabel);
		slidersPanel.add(minLabelPanel);
		slidersPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		_minValueSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
		_minValueSlider.setEnabled(false);
		_minValueSlider.setPaintLabels(true);
		_minValueSlider.setAlignmentX(Component.CENTER_ALIGNMENT);
		_minValueSlider.addChangeListener(this);
		slidersPanel.add(_minValueSlider);
		slidersPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		JPanel valueLabelPanel = new JPanel();
		valueLabelPanel.setLayout(new BoxLayout(valueLabelPanel, BoxLayout.X_AXIS));
		valueLabelPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		valueLabelPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		_statValueLabel = new JLabel("gene value:");
		valueLabelPanel.add(_statValueLabel);
		valueLabelPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		_valueLabel = new JLabel("?");
		valueLabelPanel.add(_valueLabel);
		slidersPanel.add(valueLabelPanel);
		_valueSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 50);
		_valueSlider.setEnabled(false);
		_valueSlider.setPaintLabels(true);
		_valueSlider.setAlignmentX(Component.CENTER_ALIGNMENT);
		_valueSlider.addChangeListener(this);
		slidersPanel.add(_valueSlider);
		slidersPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		JPanel maxLabelPanel = new JPanel();
		maxLabelPanel.setLayout(new BoxLayout(maxLabelPanel, BoxLayout.X_AXIS));
		maxLabelPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		maxLabelPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		_statMaxValueLabel = new JLabel("high limit:");
		maxLabelPanel.add(_statMaxValueLabel);
		maxLabelPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		_maxValueLabel = new JLabel("?");
		maxLabelPanel.add(_maxValueLabel);
		slidersPanel.add(maxLabelPanel);
		_maxValueSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 100);
		_maxValueSlider.setEnabled(false);
		_maxValueSlider.setPaintLabels(true);
		_maxValueSlider.setAlignmentX(Component.CENTER_ALIGNMENT);
		_maxValueSlider.addChangeListener(this);
		slidersPanel.add(_maxValueSlider);
		slidersPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		JPanel activePanel = new JPanel();
		activePanel.setLayout(new BoxLayout(activePanel, BoxLayout.X_AXIS));
		activePanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		_activeCB = new JCheckBox("active", false);
		_activeCB.setEnabled(false);
		_activeCB.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		_activeCB.addActionListener(this);
		activePanel.add(_activeCB);
		activePanel.add(Box.createHorizontalGlue());
		_orderingLabel = new JLabel("D1=?");
		_orderingLabel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		activePanel.add(_orderingLabel);
		slidersPanel.add(activePanel);
		_mainPanel.add(slidersPanel, BorderLayout.SOUTH);
		getContentPane().add(_mainPanel, BorderLayout.CENTER);

		buttonPanel = new JPanel(new FlowLayout());
		_okButton = new JButton("OK");
		_okButton.addActionListener(this);
		buttonPanel.add(_okButton);
		_submitButton = new JButton("accept");
		_submitButton.addActionListener(this);
		buttonPanel.add(_submitButton);
		_restrictButton = new JButton("restrict");
		_restrictButton.addActionListener(this);
		buttonPanel.add(_restrictButton);
		_cancelButton = new JButton("cancel");
		_cancelButton.addActionListener(this);
		buttonPanel.add(_cancelButton);
		_probabButton = new JButton("probab");
		_probabButton.addActionListener(this);
		buttonPanel.add(_probabButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

/** display this dialog
 * @param	menuStatus	status of some menu items to be changed after this dialog will proceed
 * @param	root		genes container implemented a mutable tree
 * @param	adjustedPattern	pattern to be recalculated immediately after genes will be changed
 */
	public void showUp(int menuStatus, DefaultMutableTreeNode root, Pattern adjustedPattern) {
		_menuStatus = menuStatus;
		_adjustedPattern = adjustedPattern;
		// The probabilities button, the pattern recalculation and the restore-with-recalculation
		// paths all need a pattern, so without one the button is hidden.
		_probabButton.setVisible(adjustedPattern != null);
		
		if (adjustedPattern != null) {
			Phase[] aPhases = adjustedPattern.getPhases();

			for (int i = 0; i < aPhases.length; i++) {
				if (aPhases[i] instanceof MixedLayerPhase) {
					// The ordering label is shown only when there is exactly one mixed-layer
					// phase; a second one clears the matrix and stops the search.
					if (_probab != null) {
						_probab = null;
						_logger.logp(Level.WARNING, "net.mirovik.xrd.mod.gui.GenesDialog", "showUp", "more than one mixed-layered phase!");
						break;
					}
					_probab = ((MixedLayerPhase)aPhases[i]).getProbabMatrix();
				}
			}
			updateOrderingLabel(_probab);
		}

		_tree = new JTree(root);
		_tree.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		_tree.addTreeSelectionListener(this);
		// Each showUp builds a new tree, so the previous scroll pane is removed first to keep only
		// one in the centre.
		if (_rootScrollPane != null) {
			_mainPanel.remove(_rootScrollPane);
		}
		_rootScrollPane = new JScrollPane(_tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		_rootScrollPane.setPreferredSize(new Dimension(400, 350));
		_rootScrollPane.setFont(defaultFont);
		_mainPanel.add(_rootScrollPane, BorderLayout.CENTER);

		// The backup is taken here, before any slider can change a gene.
		detachGenes(root);
		_selectedConn = null;
		setSliders(_selectedConn);

		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		renderer.setFont(defaultFont);
		_tree.setCellRenderer(renderer);

		pack();
		setVisible(true);
	}

/** action performed if new item in tree selected
 * @param	e	event which changed the tree
 */
	public void valueChanged(TreeSelectionEvent e) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)_tree.getLastSelectedPathComponent();
		if (node != null) {
			// Only leaves carry a GeneConnector; selecting an inner node clears the selection and
			// disables the sliders.
			if (node.isLeaf())
				_selectedConn = (GeneConnector)node.getUserObject();
			else
				_selectedConn = null;
			setSliders(_selectedConn);
		}
	}

/** set sliders to current gene 
 * @param	conn	current connector
 */
	private void setSliders(GeneConnector conn) {
		if (conn != null) {

			double dRange = conn.getGene().getFinalHighLimit() - conn.getGene().getFinalLowLimit();

			// The listener is removed while the slider is set programmatically, otherwise
			// stateChanged would write the rounded slider position back into the gene.
			_minValueSlider.removeChangeListener(this);
			// Slider positions are percent of the final range, e.g. final 0..2 with low limit 0.5
			// gives position 25.
			_minValueSlider.setValue((int)Math.round((conn.getGene().getLowLimit() - conn.getGene().getFinalLowLimit())/dRange*100.));
	
			// One label table serves all three sliders because they share the same final range.
			Dictionary<Integer, JComponent> labelTable = buildLabels(_minValueSlider, conn.getGene().getFinalLowLimit(), conn.getGene().getFinalHighLimit());
			_minValueSlider.setLabelTable(labelTable);
			_minValueLabel.setText(_nfLabelFormatter.format(conn.getGene().getLowLimit()));
			_minValueSlider.addChangeListener(this);

			_maxValueSlider.removeChangeListener(this);
			_maxValueSlider.setValue((int)Math.round((conn.getGene().getHighLimit() - conn.getGene().getFinalLowLimit())/dRange*100.));
			_maxValueSlider.setLabelTable(labelTable);
			_maxValueLabel.setText(_nfLabelFormatter.format(conn.getGene().getHighLimit()));
			_maxValueSlider.addChangeListener(this);

			_valueSlider.removeChangeListener(this);
			_valueSlider.setValue((int)Math.round((conn.getGene().getValue() - conn.getGene().getFinalLowLimit())/dRange*100.));
			_valueSlider.setLabelTable(labelTable);
			_valueLabel.setText(_nfLabelFormatter.format(conn.getGene().getValue()));
			_valueSlider.addChangeListener(this);
		}
		// These run even for a null connector, so with nothing selected everything is disabled.
		_minValueSlider.setEnabled(conn != null && conn.isActive());
		_valueSlider.setEnabled(conn != null && conn.isActive());
		_maxValueSlider.setEnabled(conn != null && conn.isActive());
		_activeCB.setEnabled(conn != null);
		_activeCB.setSelected(conn != null && conn.isActive());
	}

/** action performed after a slider has been changed
 * @param	e	event which changed the gene limits or actual value
 */
	public void stateChanged(ChangeEvent e) {
		// Only the released position is handled, not each step of a drag.
		if (((JSlider)e.getSource()).getValueIsAdjusting())
			return;

		// Inverse of the mapping in setSliders, e.g. position 25 on final 0..2 gives 0.5;
		// precision is limited to 1 % of the final range.
		double dNewMinValue = _minValueSlider.getValue()/100.*(_selectedConn.getGene().getFinalHighLimit() - _selectedConn.getGene().getFinalLowLimit()) + _selectedConn.getGene().getFinalLowLimit();
		_minValueLabel.setText(_nfLabelFormatter.format(dNewMinValue));

		double dNewGeneValue = _valueSlider.getValue()/100.*(_selectedConn.getGene().getFinalHighLimit() - _selectedConn.getGene().getFinalLowLimit()) + _selectedConn.getGene().getFinalLowLimit();
		_valueLabel.setText(_nfLabelFormatter.format(dNewGeneValue));

		double dNewMaxValue = _maxValueSlider.getValue()/100.*(_selectedConn.getGene().getFinalHighLimit() - _selectedConn.getGene().getFinalLowLimit()) + _selectedConn.getGene().getFinalLowLimit();
		_maxValueLabel.setText(_nfLabelFormatter.format(dNewMaxValue));

		// The gene is written only when low < high and low <= value <= high; otherwise the labels
		// show the rejected values but the gene keeps its old ones.
		if (_minValueSlider.getValue() >= _maxValueSlider.getValue())
			JOptionPane.showMessageDialog(_owner.frame, "Low limit must be less than high limit", "wrong values", JOptionPane.ERROR_MESSAGE);
		else if (_minValueSlider.getValue() > _valueSlider.getValue())
			JOptionPane.showMessageDialog(_owner.frame, "Low limit cannot be higher than default", "wrong values", JOptionPane.ERROR_MESSAGE);
		else if (_valueSlider.getValue() < _minValueSlider.getValue())
			JOptionPane.showMessageDialog(_owner.frame, "Default cannot be lower than low limit", "wrong values", JOptionPane.ERROR_MESSAGE);
		else if (_valueSlider.getValue() > _maxValueSlider.getValue())
			JOptionPane.showMessageDialog(_owner.frame, "Default cannot be higher than high limit", "wrong values", JOptionPane.ERROR_MESSAGE);
		else if (_maxValueSlider.getValue() <= _minValueSlider.getValue())
			JOptionPane.showMessageDialog(_owner.frame, "High limit must be more than low limit", "wrong values", JOptionPane.ERROR_MESSAGE);
		else if (_maxValueSlider.getValue() < _valueSlider.getValue())
			JOptionPane.showMessageDialog(_owner.frame, "High limit cannot be lower than default", "wrong values", JOptionPane.ERROR_MESSAGE);
		else {
			// Limits go first so the new value is set against the new range rather than the old
			// one.
			_selectedConn.getGene().setLimits(dNewMinValue, dNewMaxValue);
			_selectedConn.getGene().setValue(dNewGeneValue);

			if (_adjustedPattern != null) {
				updatePattern();
			}
		}

		updateOrderingLabel(_probab);
	}

/** update the pattern after change of gene value or range */
	private void updatePattern() {
		// The probability dialog is refreshed even when the matrix fails; intensities are
		// recomputed only for a valid matrix.
		boolean bProbabOK = _adjustedPattern.calcProbabilities();
		
		if (_owner.getProbabilityDialog().isVisible()) {
			_owner.getProbabilityDialog().updateMatrixContent(false);
		}

		if (bProbabOK) {
			setCursor(WAIT_CURSOR);
			_adjustedPattern.calcIntensities();
			setCursor(DEFAULT_CURSOR);
			_owner.patternModified();
		} else {
			JOptionPane.showMessageDialog(_owner.frame, "Probability matrix failed", "Probability failed", JOptionPane.ERROR_MESSAGE);
		}
	}

/** event dispatcher */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == _okButton) {
			okAction();
		} else if (e.getSource() == _submitButton) {
			submitAction();
		} else if (e.getSource() == _cancelButton) {
			cancelAction();
		} else if (e.getSource() == _probabButton) {
			probabAction();
		} else if (e.getSource() == _restrictButton) {
			restrictAction();
		} else if (e.getSource() == _activeCB) {
			// The checkbox is enabled only while a connector is selected, so _selectedConn is set
			// here.
			_selectedConn.setActive(_activeCB.isSelected());
			_minValueSlider.setEnabled(_selectedConn != null && _activeCB.isSelected());
			_valueSlider.setEnabled(_selectedConn != null && _activeCB.isSelected());
			_maxValueSlider.setEnabled(_selectedConn != null && _activeCB.isSelected());
		} else if (e.getSource() == _owner.getProbabilityDialog()) {
			// The probability dialog reports through its action command, so these strings have to
			// match the ones it sends.
			if (e.getActionCommand().equals("The matrix is invalid")) {
				JOptionPane.showMessageDialog(_owner.frame, "Illegal matrix has been ignored.", "incorrect matrix", JOptionPane.ERROR_MESSAGE);
			} else {
				assert e.getActionCommand().equals("The matrix has been modified and is valid");
				probabMatrixRecreated();
			}
		} else {
			System.err.println("Caught unknown event: "+e.toString());
		}
	}

/** probability matrix has been re-created
 */
	private void probabMatrixRecreated() {
		updatePattern();
		Probability matrix = _probab;
		if (matrix == null) {
			// With several mixed-layer phases the dialog shows the first one, as in probabAction.
			for (Phase phase: _adjustedPattern.getPhases()) {
				if (phase instanceof MixedLayerPhase) {
					matrix = ((MixedLayerPhase)phase).getProbabMatrix();
					break;
				}
			}
		}
		ArrayList alMatrixGenes = new ArrayList();
		((AbstractProbabCondition)matrix).addConnectors(alMatrixGenes, false, true);
		for (int i = 0; i < alMatrixGenes.size(); i++) {
			if (alMatrixGenes.get(i) == _selectedConn) {
				setSliders(_selectedConn);
				break;
			}
		}
		updateOrderingLabel(_probab);
	}

/** accept changes and close */
	private void okAction() {
		if (_adjustedPattern != null) {
			// An invalid matrix on OK restores the backup and recalculates; the backup was valid
			// when taken, which the assert checks.
			boolean bProbabOK = _adjustedPattern.calcProbabilities();
			if (!bProbabOK) {
				JOptionPane.showMessageDialog(_owner.frame, "Probability matrix is incorrect, reverting to original values.", "Probability failed", JOptionPane.ERROR_MESSAGE);
				setCursor(WAIT_CURSOR);
				attachGenes();
				boolean bOldProbabOK = _adjustedPattern.calcProbabilities();
				assert bOldProbabOK;
				_adjustedPattern.calcIntensities();
				setCursor(DEFAULT_CURSOR);
				_owner.patternModified();
			}
		}

		_probab = null;
		// Pairs with addModificationListener in probabAction so later matrix edits do not reach a
		// hidden dialog.
		_owner.getProbabilityDialog().removeModificationListener(this);
		// NO_CHANGE means menu items are left as they are.
		if (_menuStatus != CommonSybilla.NO_CHANGE)
			_owner.setItemsEnabled(_menuStatus);
		setVisible(false);
	}

/** accept the current state as the new backup, keeping the dialog open */
	private void submitAction() {
		// Without a pattern the backup is never refreshed, so accept has no effect.
		if (_adjustedPattern != null) {
			// The backup is replaced only by a state whose matrix is valid, so cancel and a failed
			// OK always return to a valid state.
			boolean bProbabOK = _adjustedPattern.calcProbabilities();
			if (!bProbabOK) {
				JOptionPane.showMessageDialog(_owner.frame, "Probability matrix is incorrect, cannot accept this state.", "Probability failed", JOptionPane.ERROR_MESSAGE);
			} else {
				copyGenes();
			}
		}
	}

/** do not accept changes and close */
	private void cancelAction() {
		if (_adjustedPattern != null) {
			setCursor(WAIT_CURSOR);
			attachGenes();
			boolean bOldProbabOK = _adjustedPattern.calcProbabilities();
			assert bOldProbabOK;
			_adjustedPattern.calcIntensities();
			setCursor(DEFAULT_CURSOR);
			_owner.patternModified();
		} else {
			// Without a pattern only the gene values and active flags are restored; nothing is
			// recalculated.
			attachGenes();
		}

		_probab = null;

		_owner.getProbabilityDialog().removeModificationListener(this);
		if (_menuStatus != CommonSybilla.NO_CHANGE)
			_owner.setItemsEnabled(_menuStatus);
		setVisible(false);
	}

/** detach copies of genes for further changes 
 * @param	root	root container with genes
 */
	private void detachGenes(DefaultMutableTreeNode root) {
		ArrayList alConnectors = new ArrayList(40);
		// Leaves are collected in depth-first order; _aConnectors, _aGenes and _abActive stay
		// parallel by that index.
		for(Enumeration elements = root.depthFirstEnumeration(); elements.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)elements.nextElement();
			if (!node.isLeaf())
				continue;
			alConnectors.add(node.getUserObject());
		}
		_aConnectors = new GeneConnector[alConnectors.size()];
		_aConnectors = (GeneConnector[])alConnectors.toArray(_aConnectors);

		_aGenes = new ModGene[_aConnectors.length];
		_abActive = new boolean[_aConnectors.length];
		copyGenes();
	}

/** copy genes from connectors */
	@SneakyThrows
	private void copyGenes() {
		for (int i = 0; i < _aConnectors.length; i++) {
			// Clones keep the backup independent of later edits; @SneakyThrows lets the checked
			// exception of clone() pass without a throws clause.
			_aGenes[i] = (ModGene)_aConnectors[i].getGene().clone();
			_abActive[i] = _aConnectors[i].isActive();
		}
	}

/** attach copies of genes 
 */
	private void attachGenes() {
		for (int i = 0; i < _aConnectors.length; i++) {
			// The live gene object stays on its connector; only its state is replaced from the
			// backup.
			_aConnectors[i].getGene().updateTo(_aGenes[i]);
			_aConnectors[i].setActive(_abActive[i]);
		}
	}

/** display probabilities matrix of the mixed-layered phase
 */
	private void probabAction() {
		// The button is visible only when a pattern is set, so _adjustedPattern is not null here.
		Phase[] aPhases = _adjustedPattern.getPhases();
		boolean bMatrixFound = false;

		// Unlike showUp, this opens the first mixed-layer phase even when there are several.
		for (int i = 0; i < aPhases.length; i++) {
			if (aPhases[i] instanceof MixedLayerPhase) {
				bMatrixFound = true;
				_owner.getProbabilityDialog().showUp(CommonSybilla.NO_CHANGE, ((MixedLayerPhase)aPhases[i]).getProbabMatrix(),
					_owner.getXMLSaveDialog(),
					true);
				_owner.getProbabilityDialog().addModificationListener(this);
				break;
			}
		}
		if (!bMatrixFound) {
			JOptionPane.showMessageDialog(_owner.frame, "Found no matrix...", "Probability missing", JOptionPane.ERROR_MESSAGE);
		}
	}

/** reduce limits of all genes to values of 'normal' value +- 5 % of interval length
 */
	private void restrictAction() {
		double dDelta = 0.05;
		// Applies to every connector, including inactive ones and not only the selected one, and
		// does not recalculate the pattern.
		for (int i = 0; i < _aConnectors.length; i++) {
			ModGene gene = _aConnectors[i].getGene();
			double dFinalRange = gene.getFinalHighLimit() - gene.getFinalLowLimit();
			// Example: final 0..2, value 1 gives 0.9..1.1; value 0.05 gives a low limit clipped to
			// 0.
			double dNewLowLimit = Math.max(gene.getValue() - dFinalRange*dDelta, gene.getFinalLowLimit());
			double dNewHighLimit = Math.min(gene.getValue() + dFinalRange*dDelta, gene.getFinalHighLimit());
			gene.setLimits(dNewLowLimit, dNewHighLimit);
		}
		setSliders(_selectedConn);
	}

/** updates the D or S ordering value in the label
 * @param	matrix	matrix to be analyzed
 */
	private void updateOrderingLabel(Probability matrix) {
		if (matrix == null) {
			_orderingLabel.setText("D1=?");
			return;
		}

		Probability.Degree degree = matrix.getDegree();

		// NaN marks an absent degree; at most one of D and S is expected.
		assert Double.isNaN(degree.getD()) || Double.isNaN(degree.getS()):"Both S and D are present";

		StringBuffer sbLabel = new StringBuffer(10);

		if (!Double.isNaN(degree.getD())) {
			// With getR() of 2 and D of 0.35 the label reads "D2=0.35".
			sbLabel.append('D').append(String.valueOf(matrix.getR())).append('=');
			sbLabel.append(_nfLabelFormatter.format(degree.getD()));
		} else if (!Double.isNaN(degree.getS())) {
			sbLabel.append('S').append(String.valueOf(matrix.getR())).append('=');
			sbLabel.append(_nfLabelFormatter.format(degree.getS()));
		} else {
			sbLabel.append('D').append(String.valueOf(matrix.getR())).append("=?");
		}

		_orderingLabel.setText(sbLabel.toString());
	}

/* scale slider labels to avoid overlap
 * @param	slider	slider with labels being inserted
 * @param	dMin	low limit of the slider
 * @param	dMax	high limit of the slider
 * @return table of labels in a form acceptable by JSlider.setLabelTable(Dictionary); keys are slider positions (0 to 100), values are the labels themselves
 */
	private Dictionary<Integer, JComponent> buildLabels(JSlider slider, double dMin, double dMax) {
		int iLabelPrecision = 2;
		double dLabelStepSize = 0.01;

		FontMetrics fontMetrics = slider.getFontMetrics(slider.getFont());

/* grow the step size (x2, x2.5, x2) until labels no longer overlap, dropping one fraction digit per round */
		do {
			_nfSliderFormatter.setMinimumFractionDigits(iLabelPrecision);
			_nfSliderFormatter.setMaximumFractionDigits(iLabelPrecision);

			// Labels must be spaced more than twice the width of the dMax label.
			int iLabelSpread = fontMetrics.stringWidth(_nfSliderFormatter.format(dMax)) * 2;
			// Before the slider is laid out its width is 0, no step breaks the loop and the step
			// ends at 1000 with no fraction digits.
			int iDeltaX = (int)(dLabelStepSize/(dMax-dMin)*slider.getWidth());

			if (iDeltaX > iLabelSpread)
				break;
			// Steps follow 1-2-5 per decade: 0.01, 0.02, 0.05, then 0.1 with one digit fewer.
			dLabelStepSize *= 2.;
			iDeltaX = (int)(dLabelStepSize/(dMax-dMin)*slider.getWidth());
			if (iDeltaX > iLabelSpread)
				break;
			dLabelStepSize *= 2.5;
			iDeltaX = (int)(dLabelStepSize/(dMax-dMin)*slider.getWidth());
			if (iDeltaX > iLabelSpread)
				break;
			dLabelStepSize *= 2.;

			if (iLabelPrecision > 0)
				iLabelPrecision--;
		} while (dLabelStepSize < 1000.); // step size is capped at 1000

		Hashtable<Integer, JComponent> htLabels = new Hashtable<Integer, JComponent>();

		// Casting truncates toward zero, which already rounds negatives up; the correction rounds
		// positives up, e.g. dMin 0.13 with step 0.05 starts at 0.15.
		int iStep = (int)(dMin / dLabelStepSize);
		if (iStep*dLabelStepSize < dMin)
			iStep++;

		// Set again because a loop exit through the cap leaves the last decrement unapplied.
		_nfSliderFormatter.setMinimumFractionDigits(iLabelPrecision);
		_nfSliderFormatter.setMaximumFractionDigits(iLabelPrecision);
		// The 1e-9 tolerance keeps a label that falls on dMax despite rounding of
		// iStep*dLabelStepSize.
		for (; iStep*dLabelStepSize-dMax < 1.e-9; iStep++) {
			double dValue = iStep*dLabelStepSize;
			int iSliderValue = (int)Math.round((dValue-dMin)/(dMax-dMin)*100.);
			htLabels.put(iSliderValue, new JLabel(_nfSliderFormatter.format(dValue)));
		}
		return htLabels;
	}

/** set a new font to all GUI components
 * @param	font	new font
 */
	public void setAllFonts(Font font) {
		defaultFont = font;

		// Only three levels below the main panel are reached; the sliders are set explicitly
		// below.
		for(Component comp: _mainPanel.getComponents()) {
			comp.setFont(font);
			if (comp instanceof Container) {
				for(Component grandComp: ((Container)comp).getComponents()) {
					grandComp.setFont(font);
					if (grandComp instanceof Container) {
						for(Component subComp: ((Container)grandComp).getComponents()) {
							subComp.setFont(font);
						}
					}
				}
			}
		}

		if (_tree != null) {
			_tree.setFont(font);
			// A new renderer is installed so tree rows pick up the new font.
			DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
			renderer.setFont(defaultFont);
			_tree.setCellRenderer(renderer);
		}

		_minValueSlider.setFont(font);
		_valueSlider.setFont(font);
		_maxValueSlider.setFont(font);

		for(Component subComp: buttonPanel.getComponents()) {
			subComp.setFont(font);
		}

		pack();
		repaint();
	}
}
