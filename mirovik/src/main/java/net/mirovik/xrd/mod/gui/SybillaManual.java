/*
 * Runs the main window of a diffraction-pattern modeler: it loads a measured diffractogram and a
 * set of phases, calculates the phases, fits them to the measured data and plots the weighted
 * total with its misfit. Phases are kept as one combined Pattern plus one single-phase Pattern per
 * phase, whose diffractograms sit in parallel arrays indexed like the combined pattern's phases.
 * Installing phases starts a CalcPatternThread; its completion event comes back through
 * actionPerformed, which refits and redraws on the event thread. Menu items follow a status built
 * from two bit flags, with BUSY switching all of them off while a dialog or calculation runs.
 * Dialogs get the status from busy() before they open. The measured pattern and the phases must
 * share the same 2theta range and step.
 */
package net.mirovik.xrd.mod.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import net.mirovik.common.gui.CTCopyrightWindow;
import net.mirovik.common.gui.OpenFileListener;
import net.mirovik.common.gui.RecentlyOpenedFiles;
import net.mirovik.presentation.DrawXRDAdapterEnhanced;
import net.mirovik.presentation.DrawXRDEvent;
import net.mirovik.xrd.AbstractDiffractogram;
import net.mirovik.xrd.DiffrFileFilter;
import net.mirovik.xrd.Radiation;
import net.mirovik.xrd.RealDiffractogram;
import net.mirovik.xrd.UserDiffractogram;
import net.mirovik.xrd.XRDException;
import net.mirovik.xrd.XRDRangeSelected;
import net.mirovik.xrd.XlsParser;
import net.mirovik.xrd.mod.MixedLayerPhase;
import net.mirovik.xrd.mod.Mixture;
import net.mirovik.xrd.mod.Pattern;
import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.Phase;
import net.mirovik.xrd.mod.SybillaDiffractogram;
import net.mirovik.xrd.mod.SybillaLeastSquares;
import net.mirovik.xrd.mod.Task;
import net.mirovik.xrd.mod.Verificator;
import net.mirovik.xrd.mod.gene.GeneConnector;
import net.mirovik.xrd.mod.script.Script;
import net.mirovik.xrd.mod.script.ScriptParams;

/**
 * Main window of the XRD pattern modeler SYBILLA. It shows the measured pattern with the total of
 * the calculated phases fitted to it, and opens the dialogs that change them.
 * <p>
 * The phases live in one pattern holding them all (genes, XML, tasks) and in one single-phase
 * pattern per phase, whose calculated diffractograms are fitted to the measured pattern.
 */
public class SybillaManual extends CommonSybilla implements ActionListener, OpenFileListener {

	/** Menu states handed to setItemsEnabled; the two loaded flags may be combined. */
	public final static int NOTHING_LOADED = 0;
	public final static int PATTERN_LOADED = 1;
	public final static int PHASES_LOADED = 2;
	/**
	 * setItemsEnabled tests BUSY by equality, not as a bit, so only the value 4 on its own turns
	 * every item off.
	 */
	public final static int BUSY = 4;

	/** Extension of the task files that DownloadDialog saves and loads. */
	public static final String[] REMOTE_SER_FILETYPE = { "rser" };
	/**
	 * openFile sends only names ending in .xls to XlsParser; every other extension here is read by
	 * the RealDiffractogram constructor.
	 */
	private static final String[] PATTERN_FILETYPE = {
		"ex$", "ex", "uxd", "txt", "jt", "udf", "csv", "nmd", "vba", "xls"
	};
	private static final String[] XML_FILETYPE = { "xml" };

	/**
	 * Filters the task chooser, which DownloadDialog receives as both of its chooser arguments.
	 */
	public FileFilter _remSerFilter = new DiffrFileFilter(REMOTE_SER_FILETYPE);

	/**
	 * Measured pattern, null until one is opened; the download item sets it back to null.
	 */
	private AbstractDiffractogram _expPattern = null;
	/**
	 * Combined pattern of all phases; when it is null, the four fields below are null as well,
	 * because clearPhases resets them together.
	 */
	private Pattern _pattern = null;
	private Pattern[] _aCalcPatterns = null;
	private SybillaDiffractogram[] _aCalcDiffr = null;
	/**
	 * Either the combined pattern's own final diffractogram (no measured pattern) or a copy of the
	 * measured pattern that the least-squares mix fills.
	 */
	private UserDiffractogram _totalPattern = null;
	/**
	 * One weight per phase, in the order of _aCalcDiffr; all 1 when there is no measured pattern.
	 */
	private double[] _adWeights = null;
	/**
	 * Status saved when a calculation starts and restored to the menus when the thread reports
	 * back.
	 */
	private int _iCalcStatus = NOTHING_LOADED;

	private int _iMenuFontSize = 12;
	private int _iPanelFontSize = 12;

	/**
	 * Holds the recent-file list and, in its "diffractometer" child node, the state of the phase
	 * chooser.
	 */
	private Preferences _prefs = Preferences.userNodeForPackage(SybillaManual.class);
	private RecentlyOpenedFiles _recentFiles = new RecentlyOpenedFiles();
	private JFileChooser _openDialog = new JFileChooser();
	private JFileChooser _xmlDialog = new JFileChooser();
	private JFileChooser _taskDialog = new JFileChooser();
	private JLabel _misfitLabel = new JLabel(" ");
	/**
	 * Limited to two fraction digits in the constructor, so setMisfit(12.3456) shows "misfit:
	 * 12.35 %" in the default locale.
	 */
	private NumberFormat _twoDigitNumberFormatter = NumberFormat.getInstance();

	private JMenuBar _menuBar = new JMenuBar();
	private JMenuItem _openItem, _openModelItem, _saveModelItem, _printItem, _exitItem;
	private JMenuItem _phasesItem, _genesItem, _probabItem, _adjustItem, _backgroundItem,
		_contentItem, _verifyItem, _uploadItem, _downloadItem, _unzoomItem, _fontItem;

	private ChoosePhasesDialog _choosePhasesDialog;
	private GenesDialog _genesDialog;
	private ProbabilityDialog _probabilityDialog;
	private AdjustDialog _adjustDialog;
	private RemoveBackgroundDialog _removeBackgroundDialog;
	private ShowContent _showContent;
	private VerificationDialog _verificationDialog;
	private UploadDialog _uploadDialog;
	private DownloadDialog _downloadDialog;
	private FontFrame _fontFrame;

	private static Logger _logger = Logger.getLogger("net.mirovik.xrd.mod.gui.SybillaManual");

	/**
	 * Shows the copyright notice first; only Continue opens the main window.
	 */
	public static void main(String[] argv) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame("Sybilla");
				CTCopyrightWindow copyright = new CTCopyrightWindow(frame, "2004-2020");
				copyright.setVisible(true);
				copyright.dispose();
				// canContinue is read only after the notice has been shown and disposed; when it
				// is false the program exits before any main window exists.
				if (!copyright.canContinue()) {
					System.exit(0);
				}
				new SybillaManual(frame);
			}
		});
	}

	/**
	 * The menus are built before setItemsEnabled runs, because it calls setEnabled on every item.
	 * The dialogs are created up front because setMenuFontSize calls each of them.
	 */
	public SybillaManual(JFrame mainFrame) {
		frame = mainFrame;
		drawingArea = new SybillaDrawXRDJPanel();
		drawingArea.setZoomable(true);
		drawingArea.setAreaSelectable(true);
		drawingArea.setInterestedInPopup(true);
		drawingArea.setRangesDisplayable(true);
		// Left-drag selects a range and right-click on a range removes it. Each add or remove
		// refits through patternModified, so the ranges passed to the least squares always match
		// the plot.
		drawingArea.addDrawXRDListener(new DrawXRDAdapterEnhanced() {
			public void rangeSelected(DrawXRDEvent e) {
				drawingArea.addRangeSelected(e.getRangeSelected());
			}
			public void rightButtonClicked(DrawXRDEvent e) {
				if (e.getTargetObject() instanceof XRDRangeSelected) {
					drawingArea.removeRangeSelected((XRDRangeSelected) e.getTargetObject());
				}
			}
			public void rangeAdded(DrawXRDEvent e) {
				patternModified();
			}
			public void rangeRemoved(DrawXRDEvent e) {
				patternModified();
			}
		});
		PatternParams.setGuiComponent(frame);
		_twoDigitNumberFormatter.setMaximumFractionDigits(2);
		_openDialog.setFileFilter(new DiffrFileFilter(PATTERN_FILETYPE));
		_xmlDialog.setFileFilter(new DiffrFileFilter(XML_FILETYPE));

		JMenu fileMenu = new JMenu("File");
		_openItem = addItem(fileMenu, "open pattern...");
		_openModelItem = addItem(fileMenu, "open model...");
		_saveModelItem = addItem(fileMenu, "save model...");
		_printItem = addItem(fileMenu, "print...");
		fileMenu.addSeparator();
		// Choosing a recent file calls back openFile through the OpenFileListener registered on
		// the next lines.
		_recentFiles.createItems(_prefs);
		_recentFiles.registerItems(fileMenu);
		_recentFiles.setOpenFileListener(this);
		fileMenu.addSeparator();
		_exitItem = addItem(fileMenu, "exit");
		JMenu modelMenu = new JMenu("Model");
		_phasesItem = addItem(modelMenu, "choose phases...");
		_genesItem = addItem(modelMenu, "genes...");
		_probabItem = addItem(modelMenu, "probability matrix...");
		_adjustItem = addItem(modelMenu, "scale and offset...");
		_backgroundItem = addItem(modelMenu, "background...");
		_contentItem = addItem(modelMenu, "content...");
		_verifyItem = addItem(modelMenu, "verification...");
		JMenu remoteMenu = new JMenu("Remote");
		_uploadItem = addItem(remoteMenu, "upload...");
		_downloadItem = addItem(remoteMenu, "download...");
		JMenu viewMenu = new JMenu("View");
		_unzoomItem = addItem(viewMenu, "unzoom");
		_fontItem = addItem(viewMenu, "font sizes...");
		_menuBar.add(fileMenu);
		_menuBar.add(modelMenu);
		_menuBar.add(remoteMenu);
		_menuBar.add(viewMenu);

		// The phase chooser stores its settings in its own preference node; pack sizes it once
		// here.
		_choosePhasesDialog = new ChoosePhasesDialog(this, _prefs.node("diffractometer"));
		_choosePhasesDialog.pack();
		_genesDialog = new GenesDialog(this, "genes");
		_probabilityDialog = new ProbabilityDialog(this);
		_adjustDialog = new AdjustDialog(this);
		_removeBackgroundDialog = new RemoveBackgroundDialog(this);
		_showContent = new ShowContent(this);
		_verificationDialog = new VerificationDialog(this);
		_uploadDialog = new UploadDialog(this);
		_taskDialog.setFileFilter(_remSerFilter);
		_downloadDialog = new DownloadDialog(this, _taskDialog, _taskDialog);
		_fontFrame = new FontFrame(this);

		frame.setJMenuBar(_menuBar);
		frame.getContentPane().add(drawingArea, BorderLayout.CENTER);
		frame.getContentPane().add(_misfitLabel, BorderLayout.SOUTH);
		// Closing the window goes through exitAction, so the recent-file list is saved as it is
		// with the exit item.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exitAction();
			}
		});
		// At start only the load items are enabled.
		setItemsEnabled(NOTHING_LOADED);
		frame.setSize(900, 650);
		frame.setVisible(true);
	}

	private JMenuItem addItem(JMenu menu, String sText) {
		JMenuItem item = new JMenuItem(sText);
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	/**
	 * A single listener serves every menu item, the phase chooser and the calculating thread,
	 * dispatched by the identity or type of the event source.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == _openItem) {
			if (_openDialog.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
				openFile(_openDialog.getSelectedFile());
			}
		} else if (source == _openModelItem) {
			openModelAction();
		} else if (source == _saveModelItem) {
			saveModelAction();
		} else if (source == _printItem) {
			printAction();
		} else if (source == _exitItem) {
			exitAction();
		} else if (source == _phasesItem) {
			// With a measured pattern, its wavelength, range and step go to the chooser; otherwise
			// the chooser gets the Cu K-alpha mean and NaN for the rest.
			double dLambda = (_expPattern != null) ? _expPattern.getLamp().getKalphaMean() : Radiation.Cu.getKalphaMean();
			double dMin2theta = (_expPattern != null) ? _expPattern.getMin2theta() : Double.NaN;
			double dMax2theta = (_expPattern != null) ? _expPattern.getMax2theta() : Double.NaN;
			double dStepSize = (_expPattern != null) ? _expPattern.getStepSize() : Double.NaN;
			_choosePhasesDialog.reset();
			_choosePhasesDialog.setDiffrParamsEnabled(true);
			_choosePhasesDialog.showUp(false, false, this, busy(), dMin2theta, dMax2theta, dStepSize, dLambda);
		} else if (source == _choosePhasesDialog) {
			Phase[] aPhases = _choosePhasesDialog.getChosenPhases();
			// Phases are installed only on acceptance with at least one phase chosen; the chooser
			// state is saved first.
			if (e.getActionCommand().equals(ChoosePhasesDialog.PHASES_ACCEPTED) && aPhases.length > 0) {
				_choosePhasesDialog.saveState();
				phasesSelected(aPhases, _choosePhasesDialog.getPatternParams(Double.NaN, Double.NaN, Double.NaN, Double.NaN));
			}
		} else if (source == _genesItem) {
			// This item is enabled only with PHASES_LOADED, so _pattern is not null here; the same
			// holds for the probability item below.
			_genesDialog.showUp(busy(), _pattern.getConnectorsTree(), _pattern);
		} else if (source == _probabItem) {
			MixedLayerPhase phase = null;
			// Takes the first MixedLayerPhase; if there is none, the dialog gets a null matrix and
			// false as its last argument.
			for (int i = 0; i < _pattern.getPhases().length && phase == null; i++) {
				if (_pattern.getPhases()[i] instanceof MixedLayerPhase) {
					phase = (MixedLayerPhase) _pattern.getPhases()[i];
				}
			}
			_probabilityDialog.showUp(busy(), (phase != null) ? phase.getProbabMatrix() : null, _xmlDialog, phase != null);
		} else if (source == _adjustItem) {
			_adjustDialog.showUp(busy(), _aCalcDiffr, _totalPattern);
		} else if (source == _backgroundItem) {
			_removeBackgroundDialog.showUp(busy(), _expPattern);
		} else if (source == _contentItem) {
			_showContent.showUp(busy(), _adWeights, _aCalcPatterns);
		} else if (source == _verifyItem) {
			// The verifier is built from the same content the content dialog gathers. On an error
			// message only a message box is shown and busy() is not called, so the menus stay as
			// they were.
			Verificator verificator = new Verificator(_showContent.gatherContent(_adWeights, _aCalcPatterns), _aCalcPatterns);
			if (verificator.getErrorMessage() != null) {
				JOptionPane.showMessageDialog(frame, verificator.getErrorMessage(), "verification", JOptionPane.ERROR_MESSAGE);
			} else {
				_verificationDialog.showUp(busy(), verificator);
			}
		} else if (source == _uploadItem) {
			_uploadDialog.showUp(busy());
		} else if (source == _downloadItem) {
			// The download dialog previews its patterns in the plot, which it leaves empty.
			drawingArea.removeAllRanges();
			// The measured pattern, phases and ranges are all dropped, so the dialog is given
			// NOTHING_LOADED as the state to restore.
			clearPhases();
			_expPattern = null;
			showPatterns();
			setItemsEnabled(BUSY);
			_downloadDialog.showUp(NOTHING_LOADED);
		} else if (source == _unzoomItem) {
			drawingArea.unzoom();
		} else if (source == _fontItem) {
			_fontFrame.setVisible(true);
		} else if (source instanceof CalcPatternThread) {
			// Sent on the calculating thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					patternModified();
					showPatterns();
					setItemsEnabled(_iCalcStatus);
				}
			});
		}
	}

	/**
	 * Disables the menus while a dialog works and returns the state it hands back.
	 */
	private int busy() {
		// getStatus reads only the fields, not the menus, so the value is the same before and
		// after the items are disabled; with both loaded it is 3.
		int iStatus = getStatus();
		setItemsEnabled(BUSY);
		return iStatus;
	}

	private int getStatus() {
		// For example, a measured pattern without phases gives 1, phases alone give 2, and both
		// give 3.
		return ((_expPattern != null) ? PATTERN_LOADED : NOTHING_LOADED)
				| ((_pattern != null) ? PHASES_LOADED : NOTHING_LOADED);
	}

	public void setItemsEnabled(int iStatus) {
		// NO_CHANGE leaves every item as it is.
		if (iStatus == NO_CHANGE) {
			return;
		}
		// With status 1, the load items and background are enabled while genes, adjust, content
		// and verify are not; with status 3 everything is enabled.
		boolean bFree = iStatus != BUSY;
		boolean bPattern = bFree && (iStatus & PATTERN_LOADED) != 0;
		boolean bPhases = bFree && (iStatus & PHASES_LOADED) != 0;
		_openItem.setEnabled(bFree);
		_recentFiles.setEnabled(bFree);
		_openModelItem.setEnabled(bFree);
		_phasesItem.setEnabled(bFree);
		_uploadItem.setEnabled(bFree);
		_downloadItem.setEnabled(bFree);
		_saveModelItem.setEnabled(bPhases);
		_genesItem.setEnabled(bPhases);
		_probabItem.setEnabled(bPhases);
		_backgroundItem.setEnabled(bPattern);
		_adjustItem.setEnabled(bPattern && bPhases);
		_contentItem.setEnabled(bPattern && bPhases);
		_verifyItem.setEnabled(bPattern && bPhases);
		_printItem.setEnabled(bPattern || bPhases);
		_unzoomItem.setEnabled(bPattern || bPhases);
	}

	/**
	 * Opens a measured pattern; a file that cannot be read changes nothing.
	 */
	public void openFile(File file) {
		AbstractDiffractogram pattern = null;
		try {
			// The extension test ignores case, so "DATA.XLS" goes to XlsParser too.
			if (file.getName().toLowerCase().endsWith(".xls")) {
				pattern = XlsParser.loadDiffractogram(file.getPath());
			} else {
				pattern = new RealDiffractogram(file.getPath());
			}
		} catch (IOException ioe) {
			_logger.logp(Level.INFO, "net.mirovik.xrd.mod.gui.SybillaManual", "openFile", "cannot read " + file, ioe);
			JOptionPane.showMessageDialog(frame, "Cannot read " + file.getName() + ":\n" + ioe.getMessage(), "read error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// clearPhases sets _pattern to null, so setPattern skips its range check here and returns
		// true; the file is then added to the recent list.
		drawingArea.removeAllRanges();
		clearPhases();
		if (setPattern(pattern)) {
			_recentFiles.openingFile(file);
		}
	}

	/**
	 * Takes the measured pattern, keeping the excluded ranges of the plot.
	 */
	public boolean setPattern(AbstractDiffractogram pattern) {
		// With phases loaded, a new measured pattern must share their range and step; on a
		// mismatch matches shows the message and nothing changes.
		if (_pattern != null && !matches(_pattern.getPatternParams(), pattern)) {
			return false;
		}
		_expPattern = pattern;
		// Refits any existing phases to the new data before showPatterns puts the measured pattern
		// and total into the plot.
		patternModified();
		showPatterns();
		setItemsEnabled(getStatus());
		return true;
	}

	/**
	 * Drops all phase state together, so the parallel arrays never outlive the combined pattern,
	 * and blanks the misfit label.
	 */
	public void clearPhases() {
		_pattern = null;
		_aCalcPatterns = null;
		_aCalcDiffr = null;
		_totalPattern = null;
		_adWeights = null;
		setMisfit(Double.NaN);
		showPatterns();
		setItemsEnabled(getStatus());
	}

	/**
	 * Installs the phases, then calculates, fits and draws their pattern.
	 */
	public void phasesSelected(Phase[] aPhases, PatternParams patternParams) {
		Mixture mixture = new Mixture(aPhases, patternParams);
		installPattern(new Pattern(patternParams, mixture, mixture.getSigmaStar() == null));
	}

	private void installPattern(Pattern pattern) {
		// A model whose range or step differs from the loaded measured pattern is rejected before
		// anything is replaced.
		if (_expPattern != null && !matches(pattern.getPatternParams(), _expPattern)) {
			return;
		}
		Phase[] aPhases = pattern.getPhases();
		// If the probabilities fail, the previously installed phases stay in place, because
		// clearPhases runs only after this check.
		if (!pattern.calcProbabilities()) {
			JOptionPane.showMessageDialog(frame, "Probability matrix failed", "Probability failed", JOptionPane.ERROR_MESSAGE);
			return;
		}
		clearPhases();
		_pattern = pattern;
		_aCalcPatterns = new Pattern[aPhases.length];
		_aCalcDiffr = new SybillaDiffractogram[aPhases.length];
		for (int i = 0; i < aPhases.length; i++) {
			Phase[] aPhase = { aPhases[i] };
			// Each phase gets its own single-phase Pattern with the same pattern parameters, so
			// its diffractogram can be weighted separately in the fit.
			_aCalcPatterns[i] = new Pattern(pattern.getPatternParams(), new Mixture(aPhase, pattern.getPatternParams()),
					!aPhases[i].isSigmaStarGenePresent());
			_aCalcDiffr[i] = (SybillaDiffractogram) _aCalcPatterns[i].getFinalDiffr();
			_aCalcDiffr[i].setName(_aCalcPatterns[i].toString());
			// Hues are spread evenly over the phases; with three phases they are 0, 1/3 and 2/3.
			_aCalcDiffr[i].setColor(java.awt.Color.getHSBColor((float) i / aPhases.length, 1.0f, 0.6f));
		}
		// Read after _pattern is set, so the saved status includes PHASES_LOADED; the menus stay
		// BUSY until the thread's event restores it.
		_iCalcStatus = getStatus();
		setItemsEnabled(BUSY);
		new Thread(new CalcPatternThread(_pattern, this)).start();
	}

	private boolean matches(PatternParams params, AbstractDiffractogram pattern) {
		// Each of the minimum, maximum and step must agree within 1e-6; for example, a minimum of
		// 2.0 against 2.0000005 matches. Any mismatch shows a message and returns false.
		if (Math.abs(params.getMin2theta() - pattern.getMin2theta()) < 1e-6
				&& Math.abs(params.getMax2theta() - pattern.getMax2theta()) < 1e-6
				&& Math.abs(params.getStepSize() - pattern.getStepSize()) < 1e-6) {
			return true;
		}
		JOptionPane.showMessageDialog(frame, "The 2theta range and step of the phases do not match the measured pattern",
				"range mismatch", JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/**
	 * Takes the phase patterns of the last calculation, fits them to the measured pattern and
	 * updates the total, the misfit and the plot.
	 */
	public void patternModified() {
		// Without phases there is nothing to fit, so it only repaints.
		if (_pattern == null) {
			drawingArea.repaint();
			return;
		}
		// Copies each phase's intensities from the combined pattern into its own diffractogram,
		// matching by index. The maximum starts at 0, so an empty or all-negative curve gets 0.
		for (int i = 0; i < _aCalcDiffr.length; i++) {
			UserDiffractogram phaseIntensities = _pattern.getPhases()[i].getIntensities();
			_aCalcDiffr[i].copyIntensities(phaseIntensities);
			double[] adIntensities = _aCalcDiffr[i].getIntensities();
			double dMaxIntensity = 0.;
			for (int j = 0; j < adIntensities.length; j++) {
				dMaxIntensity = Math.max(dMaxIntensity, adIntensities[j]);
			}
			_aCalcDiffr[i].setMaxIntensity(dMaxIntensity);
		}
		if (_expPattern == null) {
			// The calculated pattern alone: the phases summed as the pattern weighs them.
			_totalPattern = (UserDiffractogram) _pattern.getFinalDiffr();
			_adWeights = new double[_aCalcDiffr.length];
			Arrays.fill(_adWeights, 1.);
		} else {
			// The fit sees the plot's current ranges and returns one weight per phase
			// diffractogram.
			SybillaLeastSquares leastSquares = new SybillaLeastSquares(_expPattern, drawingArea.getAllRanges());
			_adWeights = leastSquares.fit(_aCalcDiffr);
			// A fresh total is made when there is none or when the total is still the pattern's
			// own diffractogram. This keeps mix from writing into the combined pattern. A new
			// total appears in the plot only after showPatterns, which both callers that can reach
			// here run next.
			if (_totalPattern == null || _totalPattern == _pattern.getFinalDiffr()) {
				_totalPattern = new UserDiffractogram(_expPattern);
				_totalPattern.setColor(java.awt.Color.red);
				_totalPattern.setName("total");
			}
			leastSquares.mix(_aCalcDiffr, _adWeights, _totalPattern);
			setMisfit(leastSquares.getMisfit());
		}
		drawingArea.repaint();
	}

	/**
	 * Refits and repaints without rebuilding the list of plotted diffractograms.
	 */
	public void backgroundRemoved() {
		patternModified();
	}

	/**
	 * Puts the measured pattern and the total of the phases into the plot.
	 */
	private void showPatterns() {
		// The plot is rebuilt from scratch each time: measured pattern first, then the total.
		drawingArea.removeAllDiffractograms();
		drawingArea.setExpPatternName(null);
		try {
			if (_expPattern != null) {
				drawingArea.addDiffractogram(_expPattern, true);
				drawingArea.setExpPatternName(_expPattern.getName());
			}
			if (_totalPattern != null) {
				drawingArea.addDiffractogram(_totalPattern, true);
			}
		} catch (XRDException xe) {
			_logger.logp(Level.WARNING, "net.mirovik.xrd.mod.gui.SybillaManual", "showPatterns", "cannot draw", xe);
		}
		drawingArea.repaint();
	}

	public void setMisfit(double dMisfit) {
		// NaN shows a single space, so the label keeps the height of one line of text.
		_misfitLabel.setText(Double.isNaN(dMisfit) ? " " : "misfit: " + _twoDigitNumberFormatter.format(dMisfit) + " %");
	}

	private void openModelAction() {
		if (_xmlDialog.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		try {
			// Any failure while reading the file is shown; installPattern may still reject the
			// model on a range mismatch or a probability failure.
			installPattern(Pattern.deserializeXML(_xmlDialog.getSelectedFile()));
		} catch (Exception e) {
			JOptionPane.showMessageDialog(frame, "Cannot open the model:\n" + e.getMessage(), "read error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void saveModelAction() {
		if (_xmlDialog.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = _xmlDialog.getSelectedFile();
		// The extension check ignores case: "model" becomes "model.xml", while "MODEL.XML" is
		// kept.
		if (!file.getName().toLowerCase().endsWith("." + XML_FILETYPE[0])) {
			file = new File(file.getPath() + '.' + XML_FILETYPE[0]);
		}
		// Content is gathered from the current weights and stored in the pattern before it is
		// written, so the file carries the fitted content.
		_pattern.setContentInfo(_showContent.gatherContent(_adWeights, _aCalcPatterns));
		try {
			_pattern.serializeXML(file);
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(frame, "Cannot save the model:\n" + ioe.getMessage(), "save error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void printAction() {
		PrinterJob job = PrinterJob.getPrinterJob();
		// Prints the drawing area; cancelling the print dialog prints nothing.
		job.setPrintable(drawingArea);
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException pe) {
				JOptionPane.showMessageDialog(frame, "Cannot print:\n" + pe.getMessage(), "print error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private void exitAction() {
		// Both the exit item and the window close reach here, so the recent-file list is saved
		// before the program ends.
		_recentFiles.saveState(_prefs);
		System.exit(0);
	}

	/**
	 * Builds a task from the measured pattern, the phases and the excluded ranges; errors are
	 * shown and give null.
	 */
	public Task createTask(boolean bScripted, boolean bSigmaGlobal, int iStartR, int iEndR) {
		if (_expPattern == null || _pattern == null) {
			JOptionPane.showMessageDialog(frame, "A task needs a measured pattern and phases", "task error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// A copy of the phases, so removing the starting phase does not change the pattern's own
		// array.
		ArrayList alStablePhases = new ArrayList(Arrays.asList(_pattern.getPhases()));
		MixedLayerPhase startingIS = null;
		// Only for scripted tasks: the first MixedLayerPhase with type at most Script.ISS whose
		// name contains "GLY" or "WAT" is taken out of the list, and the loop stops there.
		for (int i = 0; bScripted && i < alStablePhases.size() && startingIS == null; i++) {
			Phase phase = (Phase) alStablePhases.get(i);
			if (phase instanceof MixedLayerPhase && phase.getPhaseType() <= Script.ISS
					&& (phase.toString().indexOf("GLY") > -1 || phase.toString().indexOf("WAT") > -1)) {
				startingIS = (MixedLayerPhase) alStablePhases.remove(i);
			}
		}
		try {
			// A scripted task without such a phase is reported through the catch below and gives
			// null, as does any IllegalArgumentException from the Task constructor.
			if (bScripted && startingIS == null) {
				throw new IllegalArgumentException("A scripted task needs an I/S phase (GLY or WAT) to start from");
			}
			// The sigma-star connector is duplicated only when a global sigma is requested and the
			// pattern has a sigma gene; otherwise null is passed.
			GeneConnector globalSigmaStar = (bSigmaGlobal && _pattern.isSigmaGenePresent()) ? _pattern.duplicateSigmaStarConn() : null;
			// The ranges are copied into a new list, so later edits in the plot do not change the
			// task.
			return new Task(startingIS, _expPattern, _pattern.getPatternParams().getDiffractometer(),
					(Phase[]) alStablePhases.toArray(new Phase[alStablePhases.size()]), globalSigmaStar,
					new ArrayList(drawingArea.getAllRanges()), new ScriptParams(iStartR, iEndR), bScripted ? Script.MAIN_SCRIPT : Script.SINGLE_STEP_SCRIPT);
		} catch (IllegalArgumentException iae) {
			JOptionPane.showMessageDialog(frame, iae.getMessage(), "task error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}

	public UploadDialog getUploadDialog() {
		return _uploadDialog;
	}

	public ProbabilityDialog getProbabilityDialog() {
		return _probabilityDialog;
	}

	/**
	 * The same chooser serves opening and saving models and is also handed to the probability
	 * dialog.
	 */
	public JFileChooser getXMLSaveDialog() {
		return _xmlDialog;
	}

	public int getMenuFontSize() {
		return _iMenuFontSize;
	}

	public int getPanelFontSize() {
		return _iPanelFontSize;
	}

	public void setMenuFontSize(int iSize) {
		_iMenuFontSize = iSize;
		// Applies the font to each menu, each menu's items, the misfit label and every dialog.
		Font font = new Font("sans-serif", Font.PLAIN, iSize);
		for (int i = 0; i < _menuBar.getMenuCount(); i++) {
			_menuBar.getMenu(i).setFont(font);
			for (Component item : _menuBar.getMenu(i).getMenuComponents()) {
				item.setFont(font);
			}
		}
		_misfitLabel.setFont(font);
		_choosePhasesDialog.setAllFonts(font);
		_genesDialog.setAllFonts(font);
		_probabilityDialog.setAllFonts(font);
		_adjustDialog.setAllFonts(font);
		_removeBackgroundDialog.setAllFonts(font);
		_showContent.setAllFonts(font);
		_verificationDialog.setAllFonts(font);
		_uploadDialog.setAllFonts(font);
		_downloadDialog.setAllFonts(font);
		_fontFrame.setAllFonts(font);
	}

	public void setPanelFontSize(int iSize) {
		_iPanelFontSize = iSize;
		// The panel size affects only the plot, not the menus or dialogs.
		drawingArea.setPanelFontSize(new Font("sans-serif", Font.PLAIN, iSize));
	}
}
