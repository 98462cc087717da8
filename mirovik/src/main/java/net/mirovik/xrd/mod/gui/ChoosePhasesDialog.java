/*
 * Builds a modeless dialog where the user picks one clay structure at a time, with its treatment,
 * component count, reichweite and octahedral options, and collects the resulting phase models in a
 * list. The constructor lays out the radio-button rows, the instrument fields seeded from
 * Preferences and the scan fields. showUp then stores the caller's scan values, flags and listener
 * before showing the dialog. Each add first builds one shared PatternParams object on a worker
 * thread, then createPhase on the event thread reads the chosen row's groups by button position,
 * rejects unsupported combinations with a message, and appends a Phase or MixedLayerPhase to the
 * list. Accept or cancel restores the owner's menu state, hides the dialog and tells the listener
 * through the command string, after which the caller reads getChosenPhases and may call reset.
 */
package net.mirovik.xrd.mod.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import net.mirovik.common.gui.SwingWorker;
import net.mirovik.xrd.Diffractometer;
import net.mirovik.xrd.mod.MixedLayerPhase;
import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.Phase;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;
import net.mirovik.xrd.mod.layer.AbstractLayer;
import net.mirovik.xrd.mod.layer.CesiumIlliteLayer;
import net.mirovik.xrd.mod.layer.ChloriteLayer;
import net.mirovik.xrd.mod.layer.DiSmectiteCuTrienLayer;
import net.mirovik.xrd.mod.layer.DiSmectiteCuTrienTwoGlyLayer;
import net.mirovik.xrd.mod.layer.DiSmectiteHeatedLayer;
import net.mirovik.xrd.mod.layer.DiSmectiteHydroxyInterlayer;
import net.mirovik.xrd.mod.layer.DiSmectiteOneGlyLayer;
import net.mirovik.xrd.mod.layer.DiSmectiteOneGlycerineLayer;
import net.mirovik.xrd.mod.layer.DiSmectiteOneWatLayer;
import net.mirovik.xrd.mod.layer.DiSmectiteTwoGlyLayer;
import net.mirovik.xrd.mod.layer.DiSmectiteTwoGlycerineLayer;
import net.mirovik.xrd.mod.layer.DiSmectiteTwoWatContrLayer;
import net.mirovik.xrd.mod.layer.DiSmectiteTwoWatLayer;
import net.mirovik.xrd.mod.layer.DiSmectiteZeroWatLayer;
import net.mirovik.xrd.mod.layer.Halloysite10ALayer;
import net.mirovik.xrd.mod.layer.HydrotalciteCO3WatLayer;
import net.mirovik.xrd.mod.layer.HydrotalciteHorizSO4WatLayer;
import net.mirovik.xrd.mod.layer.HydrotalciteVertSO4WatLayer;
import net.mirovik.xrd.mod.layer.IlliteLayer;
import net.mirovik.xrd.mod.layer.KaoliniteLayer;
import net.mirovik.xrd.mod.layer.LeucophylliteLayer;
import net.mirovik.xrd.mod.layer.MargariteLayer;
import net.mirovik.xrd.mod.layer.ParagoniteLayer;
import net.mirovik.xrd.mod.layer.PyrophylliteLayer;
import net.mirovik.xrd.mod.layer.SerpentineLayer;
import net.mirovik.xrd.mod.layer.TabiliteLayer;
import net.mirovik.xrd.mod.layer.TalcLayer;
import net.mirovik.xrd.mod.layer.TriSmectiteOneGlyLayer;
import net.mirovik.xrd.mod.layer.TriSmectiteOneWatLayer;
import net.mirovik.xrd.mod.layer.TriSmectiteTwoGlyLayer;
import net.mirovik.xrd.mod.layer.TriSmectiteTwoWatLayer;
import net.mirovik.xrd.mod.layer.TriSmectiteZeroWatLayer;
import net.mirovik.xrd.mod.layer.TriTriChloriteLayer;
import net.mirovik.xrd.mod.layer.edge.AbstractEdge;
import net.mirovik.xrd.mod.layer.edge.BruciteEdge;
import net.mirovik.xrd.mod.layer.edge.BruciteEdgeZero;
import net.mirovik.xrd.mod.probab.AbstractProbabCondition;
import net.mirovik.xrd.mod.probab.ProbabCondition20;
import net.mirovik.xrd.mod.probab.ProbabCondition21;
import net.mirovik.xrd.mod.probab.ProbabCondition30;
import net.mirovik.xrd.mod.probab.ProbabCondition31;
import net.mirovik.xrd.mod.probab.ProbabCondition40;
import net.mirovik.xrd.mod.probab.ProbabCondition41;
import net.mirovik.xrd.mod.probab.Probability;
import net.mirovik.xrd.mod.script.Script;

/**
 * Dialog for picking one clay phase at a time with its options, setting diffractometer and scan
 * values, and building a list of chosen phases. It is its own ActionListener for the add, accept
 * and cancel buttons, so actionPerformed must tell them apart by event source.
 *
 * Dialog for picking a phase and adding or transferring it. The 2-theta range and step size come
 * from the caller or are typed in by the user.
 *
 * Dialog that turns the user's radio-button choices into Phase objects: single-layer phases or
 * mixed-layer phases with a probability condition. It appends each built phase to the
 * chosen-phases list.
 *
 * A dialog that is also its own ActionListener, with a second listener kept in _listener;
 * PHASES_ACCEPTED and PHASES_CANCELED are the two fixed strings it publishes for the outcome.
 */
public class ChoosePhasesDialog extends JDialog implements ActionListener {

	/**
	 * A ButtonGroup keeps at most one of its buttons selected but never forces one, so any group
	 * here can report no selection until the user picks a button. Each group is created at field
	 * initialization, so it exists before any button is added to it.
     * One group across every phase row, so exactly one phase is selected at any moment. Every
     * phase button below joins it.
	 */
	private ButtonGroup _phaseButtonGroup = new ButtonGroup();

	/**
	 * Top-level horizontal box holding the phase scroll pane, the diffractometer panel and the
	 * list panel, left to right. setAllFonts walks it three levels down, which reaches phasesPanel
	 * through the scroll pane and its viewport.
	 */
	private JPanel mainPanel;
	
	/**
	 * Vertical stack with one row panel per structure. A row nests four levels deep (row, option
	 * panel, option column, button), which is exactly as far as setAllFonts walks this panel, so
	 * the option buttons get a new font too.
	 */
	private JPanel phasesPanel;
	
	/**
	 * Middle column with the instrument and scan fields. Its labels and fields are its direct
	 * children, so the second level of the mainPanel walk in setAllFonts reaches them.
	 */
	private JPanel diffrPanel;
	/**
	 * Kept as a field only so setAllFonts can change the title font, because no component walk
	 * reaches a border.
	 */
	private TitledBorder titledDiffrBorder;

    /**
     * One group per option column per phase. The groups are independent, so a phase that is not
     * selected keeps its option choices while another phase is picked.
     * Each group holds mutually exclusive alternatives for one property of one structure family
     * (state, component count, reichweite, octahedral type). The code reads a choice only as the
     * selected button's position in its group.
     */
    private ButtonGroup _isStateButtonGroup = new ButtonGroup();
	
	/**
	 * I/S component count. Positions 0, 1 and 2 (IS, ISS, ISSS) become iISComp 0, 1 and 2, meaning
	 * two, three and four layer types. The constructor starts it at IS.
	 */
	private ButtonGroup _isCompButtonGroup = new ButtonGroup();

	/**
	 * I/S reichweite. Positions 0 to 3 become R0 to R3. The constructor starts it at R0, and
	 * createPhase refuses R2 with four layer types and R3 with three or four.
	 */
	private ButtonGroup _isReichButtonGroup = new ButtonGroup();

	/**
	 * HIS/HIV treatment: position 0 is gly and position 1 is wat. Gly is selected at start.
	 */
	private ButtonGroup _hisHivStateButtonGroup = new ButtonGroup();

	/**
	 * HIS/HIV composition. Position 0 builds three layers (illite, one smectite,
	 * hydroxy-interlayered smectite) and position 1 builds four. The constructor selects position
	 * 1.
	 */
	private ButtonGroup _hisHivCompButtonGroup = new ButtonGroup();

	/**
	 * HIS/HIV reichweite, R0 or R1, starting at R0. It is passed with the layer count, 3 or 4, to
	 * getMatrix.
	 */
	private ButtonGroup _hisHivReichButtonGroup = new ButtonGroup();

	/**
	 * Heated I/S reichweite, R0 or R1. Nothing starts selected, so adding this row before a click
	 * stops at the reichweite message.
	 */
	private ButtonGroup _isHeatReichButtonGroup = new ButtonGroup();

	/**
	 * Heated I/S mica type. Position 0 is pure illite, 1 leucophyllite and 2 illite with tabilite.
	 * Only position 2 yields three layers and the ProbabCondition30/31 pair.
	 */
	private ButtonGroup _isHeatTypeButtonGroup = new ButtonGroup();

	/**
	 * Smectite octahedral type. Di is listed first and starts selected, so position 1 means
	 * trioctahedral in this group only.
	 */
	private ButtonGroup _smectOctaButtonGroup = new ButtonGroup();

	/**
	 * Smectite treatment, gly at position 0 and wat at 1, with no starting choice.
	 */
	private ButtonGroup _smectStateButtonGroup = new ButtonGroup();

	/**
	 * Smectite component count. SS becomes code 3 and SSS code 4, and the code is also the phase
	 * type.
	 */
	private ButtonGroup _smectCompButtonGroup = new ButtonGroup();

	/**
	 * Kaol/smect treatment, gly or wat, with no starting choice.
	 */
	private ButtonGroup _ksStateButtonGroup = new ButtonGroup();

	/**
	 * Kaol/smect count. KS becomes 56 (two layers) and KSS 57 (three layers). The code is also the
	 * phase type.
	 */
	private ButtonGroup _ksCompButtonGroup = new ButtonGroup();

	/**
	 * Kaol/smect reichweite. Together with the layer count it picks ProbabCondition20/21 or 30/31.
	 */
	private ButtonGroup _ksReichButtonGroup = new ButtonGroup();

	/**
	 * The only option of kaol/illite. R0 gives ProbabCondition20 and R1 gives 21.
	 */
	private ButtonGroup _kiReichButtonGroup = new ButtonGroup();

	/**
	 * Chlor/smect treatment, gly or wat, with no starting choice.
	 */
	private ButtonGroup _csStateButtonGroup = new ButtonGroup();

	/**
	 * Chlor/smect octahedral type. Tri is listed first and starts selected, so position 0 means
	 * trioctahedral.
	 */
	private ButtonGroup _csOctaButtonGroup = new ButtonGroup();

	/**
	 * Chlor/smect reichweite, R0 or R1, with no starting choice.
	 */
	private ButtonGroup _csReichButtonGroup = new ButtonGroup();

	/**
	 * Chlor/smect count. Ch/S becomes 54 (two layers) and Ch/SS 68 (three layers). The code sizes
	 * the layer array and is passed as the phase type.
	 */
	private ButtonGroup _csCompButtonGroup = new ButtonGroup();

	/**
	 * Serp/smect treatment, gly or wat, which picks the smectite layer classes.
	 */
	private ButtonGroup _ssStateButtonGroup = new ButtonGroup();

	/**
	 * Serp/smect count. Serp/S becomes 59 (two layers) and Serp/SS 60 (three layers).
	 */
	private ButtonGroup _ssCompButtonGroup = new ButtonGroup();

	/**
	 * Serp/smect octahedral type. Tri is at position 0 and Di is the starting choice.
	 */
	private ButtonGroup _ssOctaButtonGroup = new ButtonGroup();

	/**
	 * Serp/smect reichweite. R0 gives ProbabCondition20 or 30 and R1 gives 21 or 31.
	 */
	private ButtonGroup _ssReichButtonGroup = new ButtonGroup();

	/**
	 * Ch/serp/smect treatment, gly or wat.
	 */
	private ButtonGroup _chssStateButtonGroup = new ButtonGroup();

	/**
	 * Ch/serp/smect count. It gives 59 for three layers and 60 for four, the same codes Serp/S
	 * uses for two and three.
	 */
	private ButtonGroup _chssCompButtonGroup = new ButtonGroup();

	/**
	 * Ch/serp/smect octahedral type. Tri is at position 0 and Di is selected at start.
	 */
	private ButtonGroup _chssOctaButtonGroup = new ButtonGroup();

	/**
	 * Ch/serp/smect reichweite. R0 gives ProbabCondition30 or 40, and R1 gives 31 or 41.
	 */
	private ButtonGroup _chssReichButtonGroup = new ButtonGroup();

	/**
	 * Ill/Tob/Smect/Smect treatment, gly or wat, which chooses the two smectite layers in slots 2
	 * and 3.
	 */
	private ButtonGroup _itsvStateButtonGroup = new ButtonGroup();

	/**
	 * Ill/Tob/Smect/Smect reichweite. With four layers always, R0 gives ProbabCondition40 and R1
	 * gives 41.
	 */
	private ButtonGroup _itsvReichButtonGroup = new ButtonGroup();

	/**
	 * Ill/Cs-Ill/Smect/Smect treatment, gly or wat, which chooses the smectites in slots 2 and 3.
	 */
	private ButtonGroup _iCsISSStateButtonGroup = new ButtonGroup();

	/**
	 * Ill/Cs-Ill/Smect/Smect reichweite, giving ProbabCondition40 or 41.
	 */
	private ButtonGroup _iCsISSReichButtonGroup = new ButtonGroup();

	/**
	 * Ill/smect/chlor reichweite, R0 or R1, with no starting choice.
	 */
	private ButtonGroup _iscReichButtonGroup = new ButtonGroup();

	/**
	 * Ill/smect/chlor treatment. Wat is accepted only with the four-layer composition.
	 */
	private ButtonGroup _iscStateButtonGroup = new ButtonGroup();

	/**
	 * Ill/smect/chlor composition. I/S/Ch becomes 74 (three layers) and I/S/S/Ch 75 (four layers).
	 * The code is also the phase type.
	 */
	private ButtonGroup _iscCompButtonGroup = new ButtonGroup();

	/**
	 * Ill/smect/chlor octahedral type, with Tri at position 0. With neither button selected, the
	 * smectites are built dioctahedral.
	 */
	private ButtonGroup _iscOctaButtonGroup = new ButtonGroup();




    /**
     * Structure-type buttons. createPhase tests them in a fixed else-if order and builds the first
     * one found selected.
     */
    private JRadioButton _isRadioButton                    = null;
	/**
	 * Tested second in createPhase, right after I/S.
	 */
	private JRadioButton _hisHivRadioButton = null;
	private JRadioButton _isHeatRadioButton = null;
	/**
	 * Illite alone, built as a single-layer Phase of type 50 with TMean limits.
	 */
	private JRadioButton _illiteRadioButton = null;
	private JRadioButton _smectiteRadioButton = null;
	private JRadioButton _kaoliniteRadioButton = null;
	private JRadioButton _ksRadioButton = null;
	private JRadioButton _kiRadioButton = null;
	private JRadioButton _halloysiteRadioButton = null;

	private JRadioButton _serpentineRadioButton = null;

	private JRadioButton _triTriChloriteRadioButton = null;
	/**
	 * Builds the same TriTriChloriteLayer as the plain row and adds a BruciteEdgeZero edge.
	 */
	private JRadioButton _triTriChloriteWithSilicateEdgesRadioButton = null;
	/**
	 * Same layer as the row above, with a BruciteEdge instead.
	 */
	private JRadioButton _triTriChloriteWithBruciteEdgesRadioButton = null;
	private JRadioButton _diTriChloriteRadioButton = null;

	private JRadioButton _csRadioButton = null;
	/**
	 * Ch/Serp R0 and R1 build the same chlorite and serpentine pair and differ only in
	 * ProbabCondition20 versus 21.
	 */
	private JRadioButton _cSerpRadioButton = null;
	private JRadioButton _cSerpR1RadioButton = null;

	private JRadioButton _ssRadioButton = null;

	private JRadioButton _chssRadioButton = null;

	private JRadioButton _talcRadioButton = null;

	private JRadioButton _pyroRadioButton = null;


	/**
	 * Four fixed layers: illite, tabilite and two dioctahedral smectites.
	 */
	private JRadioButton _itsvRadioButton = null;

	/**
	 * Same layout as Ill/Tob/Smect/Smect, with Cs-illite in slot 1.
	 */
	private JRadioButton _iCsISSRadioButton = null;

	/**
	 * Illite, one or two smectites, and chlorite in the last slot.
	 */
	private JRadioButton _iscRadioButton = null;


	/**
	 * Single-layer hydrotalcite phase of type 63.
	 */
	private JRadioButton _hydrTalcCO3RadioButton = null;

	private JRadioButton _hydrTalcSO4VertRadioButton = null;

	/**
	 * Two-layer hydrotalcite mix of type 66.
	 */
	private JRadioButton _htcHtsvRadioButton = null;

	/**
	 * Single-layer hydrotalcite phase of type 65.
	 */
	private JRadioButton _hydrTalcSO4HorizRadioButton = null;

	/**
	 * Two-layer hydrotalcite mix of type 67.
	 */
	private JRadioButton _htcHtshRadioButton = null;


	
	/**
	 * actionPerformed tells the three buttons apart by comparing the event source with these
	 * fields.
	 */
	private JButton _addButton = null;
	/**
	 * Accept button, wired to transferAction. It is enabled when createPhase adds a phase and
	 * disabled by reset.
	 */
	private JButton _transferButton = null;
	/**
	 * Cancel button, wired to cancelAction, which empties the list before notifying the listener.
	 */
	private JButton _cancelButton = null;
	
	/**
	 * Read only in the I/S branch. When ticked, the lower illite bound of the getMatrix result is
	 * raised to 0.95 for every component count.
	 */
	private JCheckBox _restrictedIlliteCB = null;

	
    // Variety panel for I/S
	private JRadioButton _isIlliteButton = null;
	/**
	 * The variety buttons stay fields because createPhase tests each one directly rather than by
	 * position, both for the description letter and for the layer in slot 0.
	 */
	private JRadioButton _isLeucophylliteButton = null;
	private JRadioButton _isParagoniteButton = null;
	private JRadioButton _isMargariteButton = null;
	private JRadioButton _isCesiumIlliteButton = null;

	/**
	 * Starts with illite selected and is never cleared here, so one of the five varieties always
	 * reaches createPhase.
	 */
	private ButtonGroup _isVarietyButtonGroup = new ButtonGroup();


	//Gonio
	private JTextField _gonioRadTextField = null;
	private JTextField _divergSlitTextField = null;
	private JTextField _soller1TextField = null;
	private JTextField _soller2TextField = null;
	private JTextField _sampleLengthTextField = null;

	//Diffr
	private JTextField _min2ThetaTextField = null;
	private JTextField _max2ThetaTextField = null;
	private JTextField _stepSizeTextField = null;
	/**
	 * Scan values from showUp. NaN here makes createPatternParams parse the matching field, and
	 * the parsed number is then stored back here.
	 */
	private double _dMin2theta = 0.0;
	private double _dMax2theta = 0.0;
	private double _dStepSize  = 0.0;
	/**
	 * Wavelength from showUp, passed unchanged to PatternParams. No field shows or edits it.
	 */
	private double _dLambda    = 0.0;

	/**
	 * Holds Phase objects in the order they were added. The JList shows each through its toString
	 * text, and getChosenPhases casts them back.
	 */
	private DefaultListModel _chosenPhasesListModel = null;
	/**
	 * View of the model. Its DELETE key binding removes the selected entry through RemoveAction.
	 */
	private JList       _chosenPhasesList = null;
	
	/**
	 * Replaced on every showUp and passed to every Phase and MixedLayerPhase constructor here.
	 */
	private boolean _bWithSigmaStar = true;
	/**
	 * When true, createPhase calls setGenesActive(true) on every layer it builds, before any gene
	 * is switched off.
	 */
	private boolean _bAllGenesActive = false;

    /**
     * Shared pattern parameters, passed unchanged to every layer and phase built here.
     */
    private PatternParams _patternParams = null;

	// sample treatment kinds
	private static final int GLY              = 0;
	/**
	 * These values equal the button positions in the treatment groups, so a state can be set
	 * straight from the position. Only the I/S group has buttons for values 2 to 5.
	 */
	private static final int WAT              = 1;
	private static final int GLYCERINE        = 2;

	/**
	 * The Cu-trien treatments exist only in the I/S state group, at positions 3, 4 and 5.
	 */
	private static final int CUTRIEN          = 3;
	private static final int CUTRIENGLY       = 4;
	private static final int CUTRIENANDGLY    = 5;


	/**
	 * Set by showUp. transferAction and cancelAction call it after hiding the dialog and skip it
	 * when it is null.
	 */
	private ActionListener _listener = null;
	
	/**
	 * Same text as the literals transferAction and cancelAction put in their events, so a listener
	 * can compare getActionCommand() with these constants.
	 */
	public static final String          PHASES_ACCEPTED = "phases accepted";
	public static final String          PHASES_CANCELED = "phases canceled";

	/**
	 * 40.0 lies inside the 3.0 to 60.0 range declared below; keep it inside if either bound
	 * changes.
	 */
	private static final double HIGH_INITIAL_THICKNESS = 40.0;

	/**
	 * Limits set on the TMean gene of the I/S, HIS/HIV and illite phases. Heated I/S and kaolinite
	 * get only the lower one.
	 */
	private static final double LOWEST_THICKNESS = 3.0;
	private static final double HIGHEST_THICKNESS = 60.0;

	/**
	 * Its frame parents this dialog and every message box here, and setItemsEnabled restores its
	 * menu items on accept or cancel.
	 */
	private CommonSybilla _owner;

	/**
	 * Supplies the starting instrument text to the constructor and receives the current text back
	 * in saveState.
	 */
	private Preferences _prefs = null;

	/**
	 * Menu state to restore on accept or cancel. Each showUp replaces it, and NO_CHANGE skips the
	 * restore.
	 */
	private int menuStatus = CommonSybilla.NO_CHANGE;

	/**
	 * NumberFormat instances are not synchronized, so this formatter is kept per dialog and should
	 * be used from one thread only.
	 */
	private NumberFormat _diffrNumberFormatter = null;

	/**
	 * The logger is named after SybillaManual, not this class, so records from this dialog are
	 * filtered and routed by that name's configuration. Being static, it is shared by every
	 * instance.
	 */
	private static Logger _logger = Logger.getLogger("net.mirovik.xrd.mod.gui.SybillaManual");


	/**
	 * Replaced and applied by setAllFonts. The constructor never applies it to any component.
	 */
	private Font defaultFont = new Font("sans-serif", Font.PLAIN, 12);

    /**
     * Builds the whole dialog: the scrolling phase rows on the left, instrument and scan fields in
     * the middle, and the chosen-phase list on the right. _prefs is stored before any field reads
     * it.
     */
    public ChoosePhasesDialog(CommonSybilla owner, Preferences prefs) {
        // Owned by the owner's frame so it stays tied to that window. The JDialog(owner) form
        // creates a modeless dialog.
        super(owner.frame);
        // Kept for its frame, which parents every message box, and for setItemsEnabled on accept
        // or cancel.
        _owner = owner;
        // Must be assigned before the diffractometer text fields are built, because they read
        // their starting text from it.
        _prefs = prefs;
        
        // Title shown in the dialog's title bar.
        setTitle("select phases");
        // Closing from the title bar goes through cancelAction, so it behaves the same as the
        // cancel button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelAction();
            }
        });
        // Content panel placed in the centre of the content pane. The button row goes to the south
        // edge.
        mainPanel = new JPanel();
        // Horizontal box: children appear left to right in the order they are added. That order is
        // phases scroll pane, diffractometer panel, chosen list.
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        // Rows stack top to bottom in the order they are added, which is also the on-screen order
        // of the structures.
        phasesPanel = new JPanel();
        phasesPanel.setLayout(new BoxLayout(phasesPanel, BoxLayout.Y_AXIS));
        phasesPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // I/S row: the phase button on the left, then an X_AXIS option panel holding one Y_AXIS
        // column per option group.
        JPanel isPanel = new JPanel();
        isPanel.setLayout(new BoxLayout(isPanel, BoxLayout.X_AXIS));
        isPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Every row in phasesPanel uses LEFT_ALIGNMENT. A Y_AXIS BoxLayout with mixed X alignments
        // shifts rows sideways, so new rows should use the same value.
        isPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        // Created unselected and selected further down, once its option groups exist.
        _isRadioButton = new JRadioButton("I/S", false);
        // TOP alignment keeps the phase button level with the first line of its option columns
        // instead of centred against the taller column.
        _isRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        isPanel.add(_isRadioButton);
        // Every phase button joins this one group, so selecting any other row's button clears the
        // I/S selection.
        _phaseButtonGroup.add(_isRadioButton);
        
        JPanel isOptionPanel = new JPanel();
        isOptionPanel.setLayout(new BoxLayout(isOptionPanel, BoxLayout.X_AXIS));
        isOptionPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        
        // The option buttons are locals and live on only inside their ButtonGroup, so later code
        // can reach them only through the group. getElements() returns them in the order added
        // here, so reordering these lines changes any position-based reading of a group.
        JPanel isStatePanel = new JPanel();
        isStatePanel.setLayout(new BoxLayout(isStatePanel, BoxLayout.Y_AXIS));
        isStatePanel.setAlignmentY(Component.TOP_ALIGNMENT);
        // The six state buttons are added in the order GLY, WAT, GLYCERINE, CUTRIEN, CUTRIENGLY,
        // CUTRIENANDGLY, values 0 to 5, and createPhase relies on that order.
        JRadioButton isGlyRadioButton = new JRadioButton("gly", false);
        isStatePanel.add(isGlyRadioButton);
        _isStateButtonGroup.add(isGlyRadioButton);
        JRadioButton isWatRadioButton = new JRadioButton("wat", false);
        isStatePanel.add(isWatRadioButton);
        _isStateButtonGroup.add(isWatRadioButton);
        JRadioButton isGlycerineRadioButton = new JRadioButton("glycerine", false);
        isStatePanel.add(isGlycerineRadioButton);
        _isStateButtonGroup.add(isGlycerineRadioButton);
        JRadioButton isCuTrienRadioButton = new JRadioButton("Cu-trien", false);
        isStatePanel.add(isCuTrienRadioButton);
        _isStateButtonGroup.add(isCuTrienRadioButton);
        JRadioButton isCuTrienGLYRadioButton = new JRadioButton("Cu-trien/gly", false);
        isStatePanel.add(isCuTrienGLYRadioButton);
        _isStateButtonGroup.add(isCuTrienGLYRadioButton);
        JRadioButton isCuTrienAndGLYRadioButton = new JRadioButton("Cu-trien-gly", false);
        isStatePanel.add(isCuTrienAndGLYRadioButton);
        _isStateButtonGroup.add(isCuTrienAndGLYRadioButton);
        
        isOptionPanel.add(isStatePanel);
        
        JPanel isCompPanel = new JPanel();
        isCompPanel.setLayout(new BoxLayout(isCompPanel, BoxLayout.Y_AXIS));
        isCompPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        // The labels here are the only record of what each choice means. The button text is the
        // sole difference between these buttons.
        JRadioButton is2RadioButton = new JRadioButton("IS", false);
        isCompPanel.add(is2RadioButton);
        _isCompButtonGroup.add(is2RadioButton);
        JRadioButton is3RadioButton = new JRadioButton("ISS", false);
        isCompPanel.add(is3RadioButton);
        _isCompButtonGroup.add(is3RadioButton);
        JRadioButton is4RadioButton = new JRadioButton("ISSS", false);
        isCompPanel.add(is4RadioButton);
        _isCompButtonGroup.add(is4RadioButton);
        
        isOptionPanel.add(isCompPanel);
        
        JPanel isReichPanel = new JPanel();
        isReichPanel.setLayout(new BoxLayout(isReichPanel, BoxLayout.Y_AXIS));
        isReichPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        // I/S alone offers R0 to R3. The other mixed-layer rows stop at R1.
        JRadioButton isR0RadioButton = new JRadioButton("R0", false);
        isReichPanel.add(isR0RadioButton);
        _isReichButtonGroup.add(isR0RadioButton);
        JRadioButton isR1RadioButton = new JRadioButton("R1", false);
        isReichPanel.add(isR1RadioButton);
        _isReichButtonGroup.add(isR1RadioButton);
        JRadioButton isR2RadioButton = new JRadioButton("R2", false);
        isReichPanel.add(isR2RadioButton);
        _isReichButtonGroup.add(isR2RadioButton);
        JRadioButton isR3RadioButton = new JRadioButton("R3", false);
        isReichPanel.add(isR3RadioButton);
        _isReichButtonGroup.add(isR3RadioButton);
        
        isOptionPanel.add(isReichPanel);
        
        // Fourth I/S column: the restriction check box above the five mica varieties.
        JPanel isVarietyPanel = new JPanel();
        isVarietyPanel.setLayout(new BoxLayout(isVarietyPanel, BoxLayout.Y_AXIS));
        isVarietyPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        // A check box outside any group, so it toggles independently of the variety chosen below.
        _restrictedIlliteCB = new JCheckBox("I >= 95%", false);
        _restrictedIlliteCB.setAlignmentY(Component.TOP_ALIGNMENT);
        isVarietyPanel.add(_restrictedIlliteCB);
        // Created already selected. Adding a selected button to an empty group makes it that
        // group's selection, so illite is the starting variety.
        _isIlliteButton = new JRadioButton("illite", true);
        _isVarietyButtonGroup.add(_isIlliteButton);
        isVarietyPanel.add(_isIlliteButton);
        _isLeucophylliteButton = new JRadioButton("leucophyllite", false);
        _isVarietyButtonGroup.add(_isLeucophylliteButton);
        isVarietyPanel.add(_isLeucophylliteButton);
        _isParagoniteButton = new JRadioButton("paragonite", false);
        _isVarietyButtonGroup.add(_isParagoniteButton);
        isVarietyPanel.add(_isParagoniteButton);
        _isMargariteButton = new JRadioButton("margarite", false);
        _isVarietyButtonGroup.add(_isMargariteButton);
        isVarietyPanel.add(_isMargariteButton);
        _isCesiumIlliteButton = new JRadioButton("Cs-illite", false);
        _isVarietyButtonGroup.add(_isCesiumIlliteButton);
        isVarietyPanel.add(_isCesiumIlliteButton);
        
        isOptionPanel.add(isVarietyPanel);
        
        isPanel.add(isOptionPanel);
        
        // Adds the finished I/S row as the first entry of the phase stack.
        phasesPanel.add(isPanel);
        
        // Starting state: I/S is the selected phase, with glycerine, IS and R0. These calls come
        // after every button has joined its group, so each one clears its group's other buttons.
        _isRadioButton.setSelected(true);
        isGlycerineRadioButton.setSelected(true);
        is2RadioButton.setSelected(true);
        isR0RadioButton.setSelected(true);
        
        // HIS/HIV row, built like the I/S row but with two-button state, composition and
        // reichweite columns.
        JPanel hisHivPanel = new JPanel();
        hisHivPanel.setLayout(new BoxLayout(hisHivPanel, BoxLayout.X_AXIS));
        hisHivPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        hisHivPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        _hisHivRadioButton = new JRadioButton("HIS/HIV", false);
        _hisHivRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        hisHivPanel.add(_hisHivRadioButton);
        _phaseButtonGroup.add(_hisHivRadioButton);
        
        JPanel hisHivOptionPanel = new JPanel();
        hisHivOptionPanel.setLayout(new BoxLayout(hisHivOptionPanel, BoxLayout.X_AXIS));
        hisHivOptionPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        
        JPanel hisHivStatePanel = new JPanel();
        hisHivStatePanel.setLayout(new BoxLayout(hisHivStatePanel, BoxLayout.Y_AXIS));
        hisHivStatePanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton hisHivGlyRadioButton = new JRadioButton("gly", false);
        hisHivStatePanel.add(hisHivGlyRadioButton);
        _hisHivStateButtonGroup.add(hisHivGlyRadioButton);
        JRadioButton hisHivWatRadioButton = new JRadioButton("wat", false);
        hisHivStatePanel.add(hisHivWatRadioButton);
        _hisHivStateButtonGroup.add(hisHivWatRadioButton);
        
        hisHivOptionPanel.add(hisHivStatePanel);
        
        JPanel hisHivCompPanel = new JPanel();
        hisHivCompPanel.setLayout(new BoxLayout(hisHivCompPanel, BoxLayout.Y_AXIS));
        hisHivCompPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        // Position 0 builds illite, one smectite and a hydroxy-interlayered smectite. Position 1
        // adds a one-layer smectite before the hydroxy layer.
        JRadioButton hisHiv2RadioButton = new JRadioButton("I/S/HI", false);
        hisHivCompPanel.add(hisHiv2RadioButton);
        _hisHivCompButtonGroup.add(hisHiv2RadioButton);
        JRadioButton hisHiv3RadioButton = new JRadioButton("I/S/S/HI", false);
        hisHivCompPanel.add(hisHiv3RadioButton);
        _hisHivCompButtonGroup.add(hisHiv3RadioButton);
        
        hisHivOptionPanel.add(hisHivCompPanel);
        
        JPanel hisHivReichPanel = new JPanel();
        hisHivReichPanel.setLayout(new BoxLayout(hisHivReichPanel, BoxLayout.Y_AXIS));
        hisHivReichPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton hisHivR0RadioButton = new JRadioButton("R0", false);
        hisHivReichPanel.add(hisHivR0RadioButton);
        _hisHivReichButtonGroup.add(hisHivR0RadioButton);
        JRadioButton hisHivR1RadioButton = new JRadioButton("R1", false);
        hisHivReichPanel.add(hisHivR1RadioButton);
        _hisHivReichButtonGroup.add(hisHivR1RadioButton);
        
        hisHivOptionPanel.add(hisHivReichPanel);
        
        hisHivPanel.add(hisHivOptionPanel);
        
        phasesPanel.add(hisHivPanel);
        
        // HIS/HIV starts on the second composition, I/S/S/HI, not the first one listed.
        hisHivGlyRadioButton.setSelected(true);
        hisHiv3RadioButton.setSelected(true);
        hisHivR0RadioButton.setSelected(true);
        
        // I/S heated has no state column. Only its type column has a default, pure illite. Its
        // R0/R1 group starts with nothing selected.
        JPanel isHeatPanel = new JPanel();
        isHeatPanel.setLayout(new BoxLayout(isHeatPanel, BoxLayout.X_AXIS));
        isHeatPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        isHeatPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        // Joins the phase group like every other row's main button.
        _isHeatRadioButton = new JRadioButton("I/S heated", false);
        _isHeatRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        isHeatPanel.add(_isHeatRadioButton);
        _phaseButtonGroup.add(_isHeatRadioButton);
        
        JPanel isHeatOptionPanel = new JPanel();
        isHeatOptionPanel.setLayout(new BoxLayout(isHeatOptionPanel, BoxLayout.X_AXIS));
        isHeatOptionPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        
        JPanel isHeatReichPanel = new JPanel();
        isHeatReichPanel.setLayout(new BoxLayout(isHeatReichPanel, BoxLayout.Y_AXIS));
        isHeatReichPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        // R0 and R1 pick ProbabCondition20/21 for the two-layer types and 30/31 for
        // illite-tobelite.
        JRadioButton isHeatR0RadioButton = new JRadioButton("R0", false);
        isHeatReichPanel.add(isHeatR0RadioButton);
        _isHeatReichButtonGroup.add(isHeatR0RadioButton);
        JRadioButton isHeatR1RadioButton = new JRadioButton("R1", false);
        isHeatReichPanel.add(isHeatR1RadioButton);
        _isHeatReichButtonGroup.add(isHeatR1RadioButton);
        
        isHeatOptionPanel.add(isHeatReichPanel);
        
        JPanel isHeatTypePanel = new JPanel();
        isHeatTypePanel.setLayout(new BoxLayout(isHeatTypePanel, BoxLayout.Y_AXIS));
        isHeatTypePanel.setAlignmentY(Component.TOP_ALIGNMENT);
        // True in the constructor makes pure illite this group's initial selection, with no
        // separate setSelected call.
        JRadioButton isHeatPureIllRadioButton = new JRadioButton("pure illite", true);
        isHeatTypePanel.add(isHeatPureIllRadioButton);
        _isHeatTypeButtonGroup.add(isHeatPureIllRadioButton);
        JRadioButton isHeatLeucoRadioButton = new JRadioButton("leucophyllite", false);
        isHeatTypePanel.add(isHeatLeucoRadioButton);
        _isHeatTypeButtonGroup.add(isHeatLeucoRadioButton);
        JRadioButton isHeatIllTabRadioButton = new JRadioButton("illite-tobelite", false);
        isHeatTypePanel.add(isHeatIllTabRadioButton);
        _isHeatTypeButtonGroup.add(isHeatIllTabRadioButton);
        
        isHeatOptionPanel.add(isHeatTypePanel);
        
        isHeatPanel.add(isHeatOptionPanel);
        
        phasesPanel.add(isHeatPanel);
        
        // Rows with no options are just a bordered panel holding the phase button.
        JPanel illitePanel = new JPanel();
        // Rows without options still use TOP alignment and an empty 10 px border, so they line up
        // with the taller rows.
        illitePanel.setAlignmentY(Component.TOP_ALIGNMENT);
        illitePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        illitePanel.setLayout(new BoxLayout(illitePanel, BoxLayout.X_AXIS));
        illitePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _illiteRadioButton = new JRadioButton("illite", false);
        _illiteRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        illitePanel.add(_illiteRadioButton);
        _phaseButtonGroup.add(_illiteRadioButton);
        
        phasesPanel.add(illitePanel);
        
        // Smectite row: treatment, octahedral type and component count. Only the octahedral type
        // starts with a choice.
        JPanel smectPanel = new JPanel();
        smectPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        smectPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        smectPanel.setLayout(new BoxLayout(smectPanel, BoxLayout.X_AXIS));
        smectPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _smectiteRadioButton = new JRadioButton("smectite", false);
        _smectiteRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        smectPanel.add(_smectiteRadioButton);
        _phaseButtonGroup.add(_smectiteRadioButton);
        
        JPanel smectOptionPanel = new JPanel();
        smectOptionPanel.setLayout(new BoxLayout(smectOptionPanel, BoxLayout.X_AXIS));
        smectOptionPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        
        // This state group and the composition group below have no default.
        // ButtonGroup.getSelection() returns null for them until the user clicks one.
        JPanel smectStatePanel = new JPanel();
        smectStatePanel.setLayout(new BoxLayout(smectStatePanel, BoxLayout.Y_AXIS));
        smectStatePanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton smectGlyRadioButton = new JRadioButton("gly", false);
        smectStatePanel.add(smectGlyRadioButton);
        _smectStateButtonGroup.add(smectGlyRadioButton);
        JRadioButton smectWatRadioButton = new JRadioButton("wat", false);
        smectStatePanel.add(smectWatRadioButton);
        _smectStateButtonGroup.add(smectWatRadioButton);
        
        smectOptionPanel.add(smectStatePanel);
        
        JPanel smectOctaPanel = new JPanel();
        smectOctaPanel.setLayout(new BoxLayout(smectOctaPanel, BoxLayout.Y_AXIS));
        smectOctaPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        // Di is the starting octahedral choice for smectite, set through the constructor flag.
        JRadioButton smectDiRadioButton = new JRadioButton("Di", true);
        smectOctaPanel.add(smectDiRadioButton);
        _smectOctaButtonGroup.add(smectDiRadioButton);
        JRadioButton smectTriRadioButton = new JRadioButton("Tri", false);
        smectOctaPanel.add(smectTriRadioButton);
        _smectOctaButtonGroup.add(smectTriRadioButton);
        
        smectOptionPanel.add(smectOctaPanel);
        
        JPanel smectCompPanel = new JPanel();
        smectCompPanel.setLayout(new BoxLayout(smectCompPanel, BoxLayout.Y_AXIS));
        smectCompPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        // SS and SSS become codes 3 and 4. SSS is accepted only with wat.
        JRadioButton smect2RadioButton = new JRadioButton("SS", false);
        smectCompPanel.add(smect2RadioButton);
        _smectCompButtonGroup.add(smect2RadioButton);
        JRadioButton smect3RadioButton = new JRadioButton("SSS", false);
        smectCompPanel.add(smect3RadioButton);
        _smectCompButtonGroup.add(smect3RadioButton);
        
        smectOptionPanel.add(smectCompPanel);
        
        smectPanel.add(smectOptionPanel);
        
        phasesPanel.add(smectPanel);
        
        // Kaolinite alone, built as a single-layer Phase of type 52.
        JPanel kaolinitePanel = new JPanel();
        kaolinitePanel.setAlignmentY(Component.TOP_ALIGNMENT);
        kaolinitePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        kaolinitePanel.setLayout(new BoxLayout(kaolinitePanel, BoxLayout.X_AXIS));
        kaolinitePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _kaoliniteRadioButton = new JRadioButton("kaolinite", false);
        _kaoliniteRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        kaolinitePanel.add(_kaoliniteRadioButton);
        _phaseButtonGroup.add(_kaoliniteRadioButton);
        
        phasesPanel.add(kaolinitePanel);
        
        // Kaol/smect row: treatment, count and reichweite, none preselected. Adding an untouched
        // row therefore stops first at the component-count message, because createPhase checks the
        // count first.
        JPanel ksPanel = new JPanel();
        ksPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        ksPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        ksPanel.setLayout(new BoxLayout(ksPanel, BoxLayout.X_AXIS));
        ksPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _ksRadioButton = new JRadioButton("kaol/smect", false);
        _ksRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        ksPanel.add(_ksRadioButton);
        _phaseButtonGroup.add(_ksRadioButton);
        
        JPanel ksOptionPanel = new JPanel();
        ksOptionPanel.setLayout(new BoxLayout(ksOptionPanel, BoxLayout.X_AXIS));
        ksOptionPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        
        JPanel ksStatePanel = new JPanel();
        ksStatePanel.setLayout(new BoxLayout(ksStatePanel, BoxLayout.Y_AXIS));
        ksStatePanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton ksGlyRadioButton = new JRadioButton("gly", false);
        ksStatePanel.add(ksGlyRadioButton);
        _ksStateButtonGroup.add(ksGlyRadioButton);
        JRadioButton ksWatRadioButton = new JRadioButton("wat", false);
        ksStatePanel.add(ksWatRadioButton);
        _ksStateButtonGroup.add(ksWatRadioButton);
        
        ksOptionPanel.add(ksStatePanel);
        
        JPanel ksCompPanel = new JPanel();
        ksCompPanel.setLayout(new BoxLayout(ksCompPanel, BoxLayout.Y_AXIS));
        ksCompPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton ks2RadioButton = new JRadioButton("KS", false);
        ksCompPanel.add(ks2RadioButton);
        _ksCompButtonGroup.add(ks2RadioButton);
        JRadioButton ks3RadioButton = new JRadioButton("KSS", false);
        ksCompPanel.add(ks3RadioButton);
        _ksCompButtonGroup.add(ks3RadioButton);
        
        ksOptionPanel.add(ksCompPanel);
        
        JPanel ksReichPanel = new JPanel();
        ksReichPanel.setLayout(new BoxLayout(ksReichPanel, BoxLayout.Y_AXIS));
        ksReichPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton ksR0RadioButton = new JRadioButton("R0", false);
        ksReichPanel.add(ksR0RadioButton);
        _ksReichButtonGroup.add(ksR0RadioButton);
        JRadioButton ksR1RadioButton = new JRadioButton("R1", false);
        ksReichPanel.add(ksR1RadioButton);
        _ksReichButtonGroup.add(ksR1RadioButton);
        
        ksOptionPanel.add(ksReichPanel);
        
        ksPanel.add(ksOptionPanel);
        
        phasesPanel.add(ksPanel);
        
        // Kaol/illite row with a reichweite column only. The kaolinite and halloysite layers are
        // fixed.
        JPanel kiPanel = new JPanel();
        kiPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        kiPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        kiPanel.setLayout(new BoxLayout(kiPanel, BoxLayout.X_AXIS));
        kiPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _kiRadioButton = new JRadioButton("kaol/illite", false);
        _kiRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        kiPanel.add(_kiRadioButton);
        _phaseButtonGroup.add(_kiRadioButton);
        
        JPanel kiOptionPanel = new JPanel();
        kiOptionPanel.setLayout(new BoxLayout(kiOptionPanel, BoxLayout.X_AXIS));
        kiOptionPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        
        JPanel kiReichPanel = new JPanel();
        kiReichPanel.setLayout(new BoxLayout(kiReichPanel, BoxLayout.Y_AXIS));
        kiReichPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton kiR0RadioButton = new JRadioButton("R0", false);
        kiReichPanel.add(kiR0RadioButton);
        _kiReichButtonGroup.add(kiR0RadioButton);
        JRadioButton kiR1RadioButton = new JRadioButton("R1", false);
        kiReichPanel.add(kiR1RadioButton);
        _kiReichButtonGroup.add(kiR1RadioButton);
        
        kiOptionPanel.add(kiReichPanel);
        
        kiPanel.add(kiOptionPanel);
        
        phasesPanel.add(kiPanel);
        
        // Serpentine alone, built as a single-layer Phase of type 55.
        JPanel serpentinePanel = new JPanel();
        serpentinePanel.setAlignmentY(Component.TOP_ALIGNMENT);
        serpentinePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        serpentinePanel.setLayout(new BoxLayout(serpentinePanel, BoxLayout.X_AXIS));
        serpentinePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _serpentineRadioButton = new JRadioButton("serpentine", false);
        _serpentineRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        serpentinePanel.add(_serpentineRadioButton);
        _phaseButtonGroup.add(_serpentineRadioButton);
        
        phasesPanel.add(serpentinePanel);
        
        // Tri-tri chlorite rows, plain, with silicate edges and with brucite edges. All three
        // build TriTriChloriteLayer.
        JPanel triTriChloritePanel = new JPanel();
        triTriChloritePanel.setAlignmentY(Component.TOP_ALIGNMENT);
        triTriChloritePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        triTriChloritePanel.setLayout(new BoxLayout(triTriChloritePanel, BoxLayout.X_AXIS));
        triTriChloritePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _triTriChloriteRadioButton = new JRadioButton("tri-tri-octahedral chlorite", false);
        _triTriChloriteRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        triTriChloritePanel.add(_triTriChloriteRadioButton);
        _phaseButtonGroup.add(_triTriChloriteRadioButton);
        
        phasesPanel.add(triTriChloritePanel);
        
        JPanel triTriChloriteWithSilicateEdgesPanel = new JPanel();
        triTriChloriteWithSilicateEdgesPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        triTriChloriteWithSilicateEdgesPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        triTriChloriteWithSilicateEdgesPanel.setLayout(new BoxLayout(triTriChloriteWithSilicateEdgesPanel, BoxLayout.X_AXIS));
        triTriChloriteWithSilicateEdgesPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _triTriChloriteWithSilicateEdgesRadioButton = new JRadioButton("tri-tri-octahedral chlorite with silicate edges", false);
        _triTriChloriteWithSilicateEdgesRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        triTriChloriteWithSilicateEdgesPanel.add(_triTriChloriteWithSilicateEdgesRadioButton);
        _phaseButtonGroup.add(_triTriChloriteWithSilicateEdgesRadioButton);
        
        phasesPanel.add(triTriChloriteWithSilicateEdgesPanel);
        
        JPanel triTriChloriteWithBruciteEdgesPanel = new JPanel();
        triTriChloriteWithBruciteEdgesPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        triTriChloriteWithBruciteEdgesPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        triTriChloriteWithBruciteEdgesPanel.setLayout(new BoxLayout(triTriChloriteWithBruciteEdgesPanel, BoxLayout.X_AXIS));
        triTriChloriteWithBruciteEdgesPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _triTriChloriteWithBruciteEdgesRadioButton = new JRadioButton("tri-tri-octahedral chlorite with brucite edges", false);
        _triTriChloriteWithBruciteEdgesRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        triTriChloriteWithBruciteEdgesPanel.add(_triTriChloriteWithBruciteEdgesRadioButton);
        _phaseButtonGroup.add(_triTriChloriteWithBruciteEdgesRadioButton);
        
        phasesPanel.add(triTriChloriteWithBruciteEdgesPanel);
        
        // Di-tri chlorite builds ChloriteLayer instead of TriTriChloriteLayer, with the same type
        // 53.
        JPanel diTriChloritePanel = new JPanel();
        diTriChloritePanel.setAlignmentY(Component.TOP_ALIGNMENT);
        diTriChloritePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        diTriChloritePanel.setLayout(new BoxLayout(diTriChloritePanel, BoxLayout.X_AXIS));
        diTriChloritePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _diTriChloriteRadioButton = new JRadioButton("di-tri-octahedral chlorite", false);
        _diTriChloriteRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        diTriChloritePanel.add(_diTriChloriteRadioButton);
        _phaseButtonGroup.add(_diTriChloriteRadioButton);
        
        phasesPanel.add(diTriChloritePanel);
        
        // Chlor/smect row. Its columns appear as state, octahedral type, reichweite and count,
        // while createPhase checks count, state, octahedral type and then reichweite.
        JPanel csPanel = new JPanel();
        csPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        csPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        csPanel.setLayout(new BoxLayout(csPanel, BoxLayout.X_AXIS));
        csPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _csRadioButton = new JRadioButton("chlor/smect", false);
        _csRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        csPanel.add(_csRadioButton);
        _phaseButtonGroup.add(_csRadioButton);
        
        JPanel csOptionPanel = new JPanel();
        csOptionPanel.setLayout(new BoxLayout(csOptionPanel, BoxLayout.X_AXIS));
        csOptionPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        
        JPanel csStatePanel = new JPanel();
        csStatePanel.setLayout(new BoxLayout(csStatePanel, BoxLayout.Y_AXIS));
        csStatePanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton csGlyRadioButton = new JRadioButton("gly", false);
        csStatePanel.add(csGlyRadioButton);
        _csStateButtonGroup.add(csGlyRadioButton);
        JRadioButton csWatRadioButton = new JRadioButton("wat", false);
        csStatePanel.add(csWatRadioButton);
        _csStateButtonGroup.add(csWatRadioButton);
        
        csOptionPanel.add(csStatePanel);
        
        JPanel csOctaPanel = new JPanel();
        csOctaPanel.setLayout(new BoxLayout(csOctaPanel, BoxLayout.Y_AXIS));
        csOctaPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        // For chlor/smect, Tri is listed first and starts selected, the reverse of the smectite
        // row.
        JRadioButton csTriRadioButton = new JRadioButton("Tri", true);
        csOctaPanel.add(csTriRadioButton);
        _csOctaButtonGroup.add(csTriRadioButton);
        JRadioButton csDiRadioButton = new JRadioButton("Di", false);
        csOctaPanel.add(csDiRadioButton);
        _csOctaButtonGroup.add(csDiRadioButton);
        
        csOptionPanel.add(csOctaPanel);
        
        JPanel csReichPanel = new JPanel();
        csReichPanel.setLayout(new BoxLayout(csReichPanel, BoxLayout.Y_AXIS));
        csReichPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton csR0RadioButton = new JRadioButton("R0", false);
        csReichPanel.add(csR0RadioButton);
        _csReichButtonGroup.add(csR0RadioButton);
        JRadioButton csR1RadioButton = new JRadioButton("R1", false);
        csReichPanel.add(csR1RadioButton);
        _csReichButtonGroup.add(csR1RadioButton);
        
        csOptionPanel.add(csReichPanel);
        
        JPanel csCompPanel = new JPanel();
        csCompPanel.setLayout(new BoxLayout(csCompPanel, BoxLayout.Y_AXIS));
        csCompPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        // Ch/S and Ch/SS become the codes 54 and 68.
        JRadioButton cs2RadioButton = new JRadioButton("Ch/S", false);
        csCompPanel.add(cs2RadioButton);
        _csCompButtonGroup.add(cs2RadioButton);
        JRadioButton cs3RadioButton = new JRadioButton("Ch/SS", false);
        csCompPanel.add(cs3RadioButton);
        _csCompButtonGroup.add(cs3RadioButton);
        
        csOptionPanel.add(csCompPanel);
        
        csPanel.add(csOptionPanel);
        
        phasesPanel.add(csPanel);
        
        JPanel cSerpPanel = new JPanel();
        cSerpPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        cSerpPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        cSerpPanel.setLayout(new BoxLayout(cSerpPanel, BoxLayout.X_AXIS));
        cSerpPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Ch/Serp R0 and R1 are two separate phases in the main group, not one phase with a Reich
        // column.
        _cSerpRadioButton = new JRadioButton("Ch/Serp R0", false);
        _cSerpRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        cSerpPanel.add(_cSerpRadioButton);
        _phaseButtonGroup.add(_cSerpRadioButton);
        
        phasesPanel.add(cSerpPanel);
        
        JPanel cSerpR1Panel = new JPanel();
        cSerpR1Panel.setAlignmentY(Component.TOP_ALIGNMENT);
        cSerpR1Panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        cSerpR1Panel.setLayout(new BoxLayout(cSerpR1Panel, BoxLayout.X_AXIS));
        cSerpR1Panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _cSerpR1RadioButton = new JRadioButton("Ch/Serp R1", false);
        _cSerpR1RadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        cSerpR1Panel.add(_cSerpR1RadioButton);
        _phaseButtonGroup.add(_cSerpR1RadioButton);
        
        phasesPanel.add(cSerpR1Panel);
        
        // Serp/smect row: state, octahedral type, count and reichweite columns.
        JPanel ssPanel = new JPanel();
        ssPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        ssPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        ssPanel.setLayout(new BoxLayout(ssPanel, BoxLayout.X_AXIS));
        ssPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _ssRadioButton = new JRadioButton("serp/smect", false);
        _ssRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        ssPanel.add(_ssRadioButton);
        _phaseButtonGroup.add(_ssRadioButton);
        
        JPanel ssOptionPanel = new JPanel();
        ssOptionPanel.setLayout(new BoxLayout(ssOptionPanel, BoxLayout.X_AXIS));
        ssOptionPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        
        JPanel ssStatePanel = new JPanel();
        ssStatePanel.setLayout(new BoxLayout(ssStatePanel, BoxLayout.Y_AXIS));
        ssStatePanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton ssGlyRadioButton = new JRadioButton("gly", false);
        ssStatePanel.add(ssGlyRadioButton);
        _ssStateButtonGroup.add(ssGlyRadioButton);
        JRadioButton ssWatRadioButton = new JRadioButton("wat", false);
        ssStatePanel.add(ssWatRadioButton);
        _ssStateButtonGroup.add(ssWatRadioButton);
        
        ssOptionPanel.add(ssStatePanel);
        
        JPanel ssOctaPanel = new JPanel();
        ssOctaPanel.setLayout(new BoxLayout(ssOctaPanel, BoxLayout.Y_AXIS));
        ssOctaPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton ssTriRadioButton = new JRadioButton("Tri", false);
        ssOctaPanel.add(ssTriRadioButton);
        _ssOctaButtonGroup.add(ssTriRadioButton);
        // Di starts selected here even though Tri is listed first. The same holds in the
        // Ch/serp/smect row.
        JRadioButton ssDiRadioButton = new JRadioButton("Di", true);
        ssOctaPanel.add(ssDiRadioButton);
        _ssOctaButtonGroup.add(ssDiRadioButton);
        
        ssOptionPanel.add(ssOctaPanel);
        
        JPanel ssCompPanel = new JPanel();
        ssCompPanel.setLayout(new BoxLayout(ssCompPanel, BoxLayout.Y_AXIS));
        ssCompPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton ss2RadioButton = new JRadioButton("Serp/S", false);
        ssCompPanel.add(ss2RadioButton);
        _ssCompButtonGroup.add(ss2RadioButton);
        JRadioButton ss3RadioButton = new JRadioButton("Serp/SS", false);
        ssCompPanel.add(ss3RadioButton);
        _ssCompButtonGroup.add(ss3RadioButton);
        
        ssOptionPanel.add(ssCompPanel);
        
        JPanel ssReichPanel = new JPanel();
        ssReichPanel.setLayout(new BoxLayout(ssReichPanel, BoxLayout.Y_AXIS));
        ssReichPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton ssR0RadioButton = new JRadioButton("R0", false);
        ssReichPanel.add(ssR0RadioButton);
        _ssReichButtonGroup.add(ssR0RadioButton);
        JRadioButton ssR1RadioButton = new JRadioButton("R1", false);
        ssReichPanel.add(ssR1RadioButton);
        _ssReichButtonGroup.add(ssR1RadioButton);
        
        ssOptionPanel.add(ssReichPanel);
        
        ssPanel.add(ssOptionPanel);
        
        phasesPanel.add(ssPanel);
        
        // Ch/serp/smect row, with the same four columns as serp/smect.
        JPanel chssPanel = new JPanel();
        chssPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        chssPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        chssPanel.setLayout(new BoxLayout(chssPanel, BoxLayout.X_AXIS));
        chssPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _chssRadioButton = new JRadioButton("Ch/serp/smect", false);
        _chssRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        chssPanel.add(_chssRadioButton);
        _phaseButtonGroup.add(_chssRadioButton);
        
        JPanel chssOptionPanel = new JPanel();
        chssOptionPanel.setLayout(new BoxLayout(chssOptionPanel, BoxLayout.X_AXIS));
        chssOptionPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        
        JPanel chssStatePanel = new JPanel();
        chssStatePanel.setLayout(new BoxLayout(chssStatePanel, BoxLayout.Y_AXIS));
        chssStatePanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton chssGlyRadioButton = new JRadioButton("gly", false);
        chssStatePanel.add(chssGlyRadioButton);
        _chssStateButtonGroup.add(chssGlyRadioButton);
        JRadioButton chssWatRadioButton = new JRadioButton("wat", false);
        chssStatePanel.add(chssWatRadioButton);
        _chssStateButtonGroup.add(chssWatRadioButton);
        
        chssOptionPanel.add(chssStatePanel);
        
        JPanel chssOctaPanel = new JPanel();
        chssOctaPanel.setLayout(new BoxLayout(chssOctaPanel, BoxLayout.Y_AXIS));
        chssOctaPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton chssTriRadioButton = new JRadioButton("Tri", false);
        chssOctaPanel.add(chssTriRadioButton);
        _chssOctaButtonGroup.add(chssTriRadioButton);
        JRadioButton chssDiRadioButton = new JRadioButton("Di", true);
        chssOctaPanel.add(chssDiRadioButton);
        _chssOctaButtonGroup.add(chssDiRadioButton);
        
        chssOptionPanel.add(chssOctaPanel);
        
        JPanel chssCompPanel = new JPanel();
        chssCompPanel.setLayout(new BoxLayout(chssCompPanel, BoxLayout.Y_AXIS));
        chssCompPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton chss2RadioButton = new JRadioButton("Ch/Serp/S", false);
        chssCompPanel.add(chss2RadioButton);
        _chssCompButtonGroup.add(chss2RadioButton);
        JRadioButton chss3RadioButton = new JRadioButton("Ch/Serp/SS", false);
        chssCompPanel.add(chss3RadioButton);
        _chssCompButtonGroup.add(chss3RadioButton);
        
        chssOptionPanel.add(chssCompPanel);
        
        JPanel chssReichPanel = new JPanel();
        chssReichPanel.setLayout(new BoxLayout(chssReichPanel, BoxLayout.Y_AXIS));
        chssReichPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton chssR0RadioButton = new JRadioButton("R0", false);
        chssReichPanel.add(chssR0RadioButton);
        _chssReichButtonGroup.add(chssR0RadioButton);
        JRadioButton chssR1RadioButton = new JRadioButton("R1", false);
        chssReichPanel.add(chssR1RadioButton);
        _chssReichButtonGroup.add(chssR1RadioButton);
        
        chssOptionPanel.add(chssReichPanel);
        
        chssPanel.add(chssOptionPanel);
        
        phasesPanel.add(chssPanel);
        
        // Talc (type 61) and pyrophyllite (type 62) rows have no options.
        JPanel talcPanel = new JPanel();
        talcPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        talcPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        talcPanel.setLayout(new BoxLayout(talcPanel, BoxLayout.X_AXIS));
        talcPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _talcRadioButton = new JRadioButton("talc", false);
        _talcRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        talcPanel.add(_talcRadioButton);
        _phaseButtonGroup.add(_talcRadioButton);
        
        phasesPanel.add(talcPanel);
        
        JPanel pyroPanel = new JPanel();
        pyroPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        pyroPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        pyroPanel.setLayout(new BoxLayout(pyroPanel, BoxLayout.X_AXIS));
        pyroPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _pyroRadioButton = new JRadioButton("pyrophyllite", false);
        _pyroRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        pyroPanel.add(_pyroRadioButton);
        _phaseButtonGroup.add(_pyroRadioButton);
        
        phasesPanel.add(pyroPanel);
        // Ill/Tob/Smect/Smect row with state and reichweite only. createPhase checks the state
        // first.
        JPanel itsvPanel = new JPanel();
        itsvPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        itsvPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        itsvPanel.setLayout(new BoxLayout(itsvPanel, BoxLayout.X_AXIS));
        itsvPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _itsvRadioButton = new JRadioButton("Ill/Tob/Smect/Smect", false);
        _itsvRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        itsvPanel.add(_itsvRadioButton);
        _phaseButtonGroup.add(_itsvRadioButton);
        
        JPanel itsvOptionPanel = new JPanel();
        itsvOptionPanel.setLayout(new BoxLayout(itsvOptionPanel, BoxLayout.X_AXIS));
        itsvOptionPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        
        JPanel itsvStatePanel = new JPanel();
        itsvStatePanel.setLayout(new BoxLayout(itsvStatePanel, BoxLayout.Y_AXIS));
        itsvStatePanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton itsvGlyRadioButton = new JRadioButton("gly", false);
        itsvStatePanel.add(itsvGlyRadioButton);
        _itsvStateButtonGroup.add(itsvGlyRadioButton);
        JRadioButton itsvWatRadioButton = new JRadioButton("wat", false);
        itsvStatePanel.add(itsvWatRadioButton);
        _itsvStateButtonGroup.add(itsvWatRadioButton);
        
        itsvOptionPanel.add(itsvStatePanel);
        
        JPanel itsvReichPanel = new JPanel();
        itsvReichPanel.setLayout(new BoxLayout(itsvReichPanel, BoxLayout.Y_AXIS));
        itsvReichPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton itsvR0RadioButton = new JRadioButton("R0", false);
        itsvReichPanel.add(itsvR0RadioButton);
        _itsvReichButtonGroup.add(itsvR0RadioButton);
        JRadioButton itsvR1RadioButton = new JRadioButton("R1", false);
        itsvReichPanel.add(itsvR1RadioButton);
        _itsvReichButtonGroup.add(itsvR1RadioButton);
        
        itsvOptionPanel.add(itsvReichPanel);
        
        itsvPanel.add(itsvOptionPanel);
        
        phasesPanel.add(itsvPanel);
        
        // Ill/Cs-Ill/Smect/Smect row, laid out like the row above.
        JPanel iCsISSPanel = new JPanel();
        iCsISSPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        iCsISSPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        iCsISSPanel.setLayout(new BoxLayout(iCsISSPanel, BoxLayout.X_AXIS));
        iCsISSPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _iCsISSRadioButton = new JRadioButton("Ill/Cs-Ill/Smect/Smect", false);
        _iCsISSRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        iCsISSPanel.add(_iCsISSRadioButton);
        _phaseButtonGroup.add(_iCsISSRadioButton);
        
        JPanel iCsISSOptionPanel = new JPanel();
        iCsISSOptionPanel.setLayout(new BoxLayout(iCsISSOptionPanel, BoxLayout.X_AXIS));
        iCsISSOptionPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        
        JPanel iCsISSStatePanel = new JPanel();
        iCsISSStatePanel.setLayout(new BoxLayout(iCsISSStatePanel, BoxLayout.Y_AXIS));
        iCsISSStatePanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton iCsISSGlyRadioButton = new JRadioButton("gly", false);
        iCsISSStatePanel.add(iCsISSGlyRadioButton);
        _iCsISSStateButtonGroup.add(iCsISSGlyRadioButton);
        JRadioButton iCsISSWatRadioButton = new JRadioButton("wat", false);
        iCsISSStatePanel.add(iCsISSWatRadioButton);
        _iCsISSStateButtonGroup.add(iCsISSWatRadioButton);
        
        iCsISSOptionPanel.add(iCsISSStatePanel);
        
        JPanel iCsISSReichPanel = new JPanel();
        iCsISSReichPanel.setLayout(new BoxLayout(iCsISSReichPanel, BoxLayout.Y_AXIS));
        iCsISSReichPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton iCsISSR0RadioButton = new JRadioButton("R0", false);
        iCsISSReichPanel.add(iCsISSR0RadioButton);
        _iCsISSReichButtonGroup.add(iCsISSR0RadioButton);
        JRadioButton iCsISSR1RadioButton = new JRadioButton("R1", false);
        iCsISSReichPanel.add(iCsISSR1RadioButton);
        _iCsISSReichButtonGroup.add(iCsISSR1RadioButton);
        
        iCsISSOptionPanel.add(iCsISSReichPanel);
        
        iCsISSPanel.add(iCsISSOptionPanel);
        
        phasesPanel.add(iCsISSPanel);
        
        // Ill/smect/chlor row with no starting choices. createPhase checks count, then state, then
        // the wat-with-three-layers rule, then reichweite.
        JPanel iscPanel = new JPanel();
        iscPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        iscPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        iscPanel.setLayout(new BoxLayout(iscPanel, BoxLayout.X_AXIS));
        iscPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _iscRadioButton = new JRadioButton("ill/smect/chlor", false);
        _iscRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        iscPanel.add(_iscRadioButton);
        _phaseButtonGroup.add(_iscRadioButton);
        
        JPanel iscOptionPanel = new JPanel();
        iscOptionPanel.setLayout(new BoxLayout(iscOptionPanel, BoxLayout.X_AXIS));
        iscOptionPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        
        JPanel iscStatePanel = new JPanel();
        iscStatePanel.setLayout(new BoxLayout(iscStatePanel, BoxLayout.Y_AXIS));
        iscStatePanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton iscGlyRadioButton = new JRadioButton("gly", false);
        iscStatePanel.add(iscGlyRadioButton);
        _iscStateButtonGroup.add(iscGlyRadioButton);
        JRadioButton iscWatRadioButton = new JRadioButton("wat", false);
        iscStatePanel.add(iscWatRadioButton);
        _iscStateButtonGroup.add(iscWatRadioButton);
        
        iscOptionPanel.add(iscStatePanel);
        
        // Neither ill/smect/chlor octahedral button starts selected, unlike the other rows with a
        // Tri/Di column.
        JPanel iscOctaPanel = new JPanel();
        iscOctaPanel.setLayout(new BoxLayout(iscOctaPanel, BoxLayout.Y_AXIS));
        iscOctaPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton iscTriRadioButton = new JRadioButton("Tri", false);
        iscOctaPanel.add(iscTriRadioButton);
        _iscOctaButtonGroup.add(iscTriRadioButton);
        JRadioButton iscDiRadioButton = new JRadioButton("Di", false);
        iscOctaPanel.add(iscDiRadioButton);
        _iscOctaButtonGroup.add(iscDiRadioButton);
        
        iscOptionPanel.add(iscOctaPanel);
        
        JPanel iscReichPanel = new JPanel();
        iscReichPanel.setLayout(new BoxLayout(iscReichPanel, BoxLayout.Y_AXIS));
        iscReichPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton iscR0RadioButton = new JRadioButton("R0", false);
        iscReichPanel.add(iscR0RadioButton);
        _iscReichButtonGroup.add(iscR0RadioButton);
        JRadioButton iscR1RadioButton = new JRadioButton("R1", false);
        iscReichPanel.add(iscR1RadioButton);
        _iscReichButtonGroup.add(iscR1RadioButton);
        
        iscOptionPanel.add(iscReichPanel);
        
        JPanel iscCompPanel = new JPanel();
        iscCompPanel.setLayout(new BoxLayout(iscCompPanel, BoxLayout.Y_AXIS));
        iscCompPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JRadioButton isc1RadioButton = new JRadioButton("I/S/Ch", false);
        iscCompPanel.add(isc1RadioButton);
        _iscCompButtonGroup.add(isc1RadioButton);
        JRadioButton isc2RadioButton = new JRadioButton("I/S/S/Ch", false);
        iscCompPanel.add(isc2RadioButton);
        _iscCompButtonGroup.add(isc2RadioButton);
        
        iscOptionPanel.add(iscCompPanel);
        
        iscPanel.add(iscOptionPanel);
        
        phasesPanel.add(iscPanel);
        
        // Hydrotalcite rows: CO3, vertical SO4, their R1 mix, horizontal SO4 and its R1 mix. None
        // has options.
        JPanel hydrTalcCO3Panel = new JPanel();
        hydrTalcCO3Panel.setAlignmentY(Component.TOP_ALIGNMENT);
        hydrTalcCO3Panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        hydrTalcCO3Panel.setLayout(new BoxLayout(hydrTalcCO3Panel, BoxLayout.X_AXIS));
        hydrTalcCO3Panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _hydrTalcCO3RadioButton = new JRadioButton("hydrotalcite CO3 wat", false);
        _hydrTalcCO3RadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        hydrTalcCO3Panel.add(_hydrTalcCO3RadioButton);
        _phaseButtonGroup.add(_hydrTalcCO3RadioButton);
        
        phasesPanel.add(hydrTalcCO3Panel);
        
        JPanel hydrTalcSO4VertPanel = new JPanel();
        hydrTalcSO4VertPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        hydrTalcSO4VertPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        hydrTalcSO4VertPanel.setLayout(new BoxLayout(hydrTalcSO4VertPanel, BoxLayout.X_AXIS));
        hydrTalcSO4VertPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _hydrTalcSO4VertRadioButton = new JRadioButton("hydrotalcite SO4 vert wat", false);
        _hydrTalcSO4VertRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        hydrTalcSO4VertPanel.add(_hydrTalcSO4VertRadioButton);
        _phaseButtonGroup.add(_hydrTalcSO4VertRadioButton);
        
        phasesPanel.add(hydrTalcSO4VertPanel);
        
        JPanel htcHtsvPanel = new JPanel();
        htcHtsvPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        htcHtsvPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        htcHtsvPanel.setLayout(new BoxLayout(htcHtsvPanel, BoxLayout.X_AXIS));
        htcHtsvPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _htcHtsvRadioButton = new JRadioButton("ht CO3/ht SO4 vert R1", false);
        _htcHtsvRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        htcHtsvPanel.add(_htcHtsvRadioButton);
        _phaseButtonGroup.add(_htcHtsvRadioButton);
        
        phasesPanel.add(htcHtsvPanel);
        
        JPanel hydrTalcSO4HorizPanel = new JPanel();
        hydrTalcSO4HorizPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        hydrTalcSO4HorizPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        hydrTalcSO4HorizPanel.setLayout(new BoxLayout(hydrTalcSO4HorizPanel, BoxLayout.X_AXIS));
        hydrTalcSO4HorizPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _hydrTalcSO4HorizRadioButton = new JRadioButton("hydrotalcite SO4 horiz wat", false);
        _hydrTalcSO4HorizRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        hydrTalcSO4HorizPanel.add(_hydrTalcSO4HorizRadioButton);
        _phaseButtonGroup.add(_hydrTalcSO4HorizRadioButton);
        
        phasesPanel.add(hydrTalcSO4HorizPanel);
        
        JPanel htcHtshPanel = new JPanel();
        htcHtshPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        htcHtshPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        htcHtshPanel.setLayout(new BoxLayout(htcHtshPanel, BoxLayout.X_AXIS));
        htcHtshPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _htcHtshRadioButton = new JRadioButton("ht CO3/ht SO4 horiz R1", false);
        _htcHtshRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        htcHtshPanel.add(_htcHtshRadioButton);
        _phaseButtonGroup.add(_htcHtshRadioButton);
        
        phasesPanel.add(htcHtshPanel);
        
        // The phase rows are far taller than the 700 px preferred dialog height, so only this
        // scroll pane keeps every row reachable.
        JScrollPane scrollPanePhases = new JScrollPane(phasesPanel, 
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Added first, so the phase list is the left column.
        mainPanel.add(scrollPanePhases);
        
        // Middle column. Its BoxLayout stacks labels, fields and rigid gaps in the order they are
        // added.
        diffrPanel = new JPanel();
        diffrPanel.setLayout(new BoxLayout(diffrPanel, BoxLayout.Y_AXIS));
        // Compound border: the empty 5 px border is outside and the title sits inside it.
        Border emptyDiffrBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        // Stored in titledDiffrBorder so setAllFonts can reach the title.
        titledDiffrBorder = BorderFactory.createTitledBorder("diffractometer:");
        diffrPanel.setBorder(BorderFactory.createCompoundBorder(emptyDiffrBorder, titledDiffrBorder));
        
        // Rigid areas give fixed vertical gaps, 5 px before the first label and 10 px between
        // fields.
        diffrPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        
        // Each label is left-aligned to match its field, keeping the column's X alignment uniform.
        JLabel gonioRadLabel = new JLabel("goniometer radius:");
        gonioRadLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        diffrPanel.add(gonioRadLabel);

        // Starting text comes from preferences under "goniometer.radius", falling back to "25.0".
        // The value stays a string here. Whatever stores these values must use the same keys,
        // "goniometer.radius", "divergence.slit", "soller1", "soller2" and "sample.length", or the
        // fields fall back to their defaults.
        _gonioRadTextField = new JTextField(_prefs.get("goniometer.radius", "25.0"));
        // Field height is 1.5 times the font's line height, truncated by the int cast. For a 16 px
        // line that is 24 px. All seven fields share this value.
        int iTextFieldHeight = (int) (_gonioRadTextField.getFontMetrics(_gonioRadTextField.getFont()).getHeight() * 1.5);
        // The maximum size caps the field at 60 px wide. Without it a Y_AXIS BoxLayout stretches
        // text fields to the panel's full width and height.
        _gonioRadTextField.setMaximumSize(new Dimension(60, iTextFieldHeight));
        _gonioRadTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
        diffrPanel.add(_gonioRadTextField);
        
        diffrPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        
        JLabel divergSlitLabel = new JLabel("divergence slit:");
        divergSlitLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        diffrPanel.add(divergSlitLabel);

        // The next four fields repeat the radius pattern with their own preference keys and
        // defaults of 1.0, 2.0, 2.0 and 3.5.
        _divergSlitTextField = new JTextField(_prefs.get("divergence.slit", "1.0"));
        _divergSlitTextField.setMaximumSize(new Dimension(60, iTextFieldHeight));
        _divergSlitTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
        diffrPanel.add(_divergSlitTextField);
        
        diffrPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        
        JLabel soller1Label = new JLabel("Soller 1:");
        soller1Label.setAlignmentX(Component.LEFT_ALIGNMENT);
        diffrPanel.add(soller1Label);

        _soller1TextField = new JTextField(_prefs.get("soller1", "2.0"));
        _soller1TextField.setMaximumSize(new Dimension(60, iTextFieldHeight));
        _soller1TextField.setAlignmentX(Component.LEFT_ALIGNMENT);
        diffrPanel.add(_soller1TextField);

        diffrPanel.add(Box.createRigidArea(new Dimension(0, 10)));

        JLabel soller2Label = new JLabel("Soller 2:");
        soller2Label.setAlignmentX(Component.LEFT_ALIGNMENT);
        diffrPanel.add(soller2Label);

        _soller2TextField = new JTextField(_prefs.get("soller2", "2.0"));
        _soller2TextField.setMaximumSize(new Dimension(60, iTextFieldHeight));
        _soller2TextField.setAlignmentX(Component.LEFT_ALIGNMENT);
        diffrPanel.add(_soller2TextField);

        diffrPanel.add(Box.createRigidArea(new Dimension(0, 10)));

        JLabel sampleLengthLabel = new JLabel("sample length:");
        sampleLengthLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        diffrPanel.add(sampleLengthLabel);

        _sampleLengthTextField = new JTextField(_prefs.get("sample.length", "3.5"));
        _sampleLengthTextField.setMaximumSize(new Dimension(60, iTextFieldHeight));
        _sampleLengthTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
        diffrPanel.add(_sampleLengthTextField);
        
        // The larger 40 px gap separates the instrument settings above from the scan range below.
        diffrPanel.add(Box.createRigidArea(new Dimension(0, 40)));
        
        JLabel min2thetaLabel = new JLabel("min 2theta:");
        min2thetaLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        diffrPanel.add(min2thetaLabel);
        
        // The scan range and step are not read from preferences. They start at 2.0, 52.0 and 0.05
        // every time the dialog is built. With these values the range spans (52.0 - 2.0) / 0.05 =
        // 1000 steps.
        _min2ThetaTextField = new JTextField("2.0");
        // Same 60 px cap as the instrument fields.
        _min2ThetaTextField.setMaximumSize(new Dimension(60, iTextFieldHeight));
        _min2ThetaTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
        diffrPanel.add(_min2ThetaTextField);
        
        diffrPanel.add(Box.createRigidArea(new Dimension(0, 10)));

        JLabel max2thetaLabel = new JLabel("max 2theta:");
        max2thetaLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        diffrPanel.add(max2thetaLabel);
        
        _max2ThetaTextField = new JTextField("52.0");
        _max2ThetaTextField.setMaximumSize(new Dimension(60, iTextFieldHeight));
        _max2ThetaTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
        diffrPanel.add(_max2ThetaTextField);

        diffrPanel.add(Box.createRigidArea(new Dimension(0, 10)));

        JLabel stepSizeLabel = new JLabel("step size:");
        stepSizeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        diffrPanel.add(stepSizeLabel);

        _stepSizeTextField = new JTextField("0.05");
        _stepSizeTextField.setMaximumSize(new Dimension(60, iTextFieldHeight));
        _stepSizeTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
        diffrPanel.add(_stepSizeTextField);
        
        // Glue takes up the leftover height so the labels and fields stay packed at the top of the
        // panel.
        diffrPanel.add(Box.createVerticalGlue());
        // Added second, so it is the middle column.
        mainPanel.add(diffrPanel);
        
        
        // Right column holding the chosen-phase list between two small rigid gaps.
        JPanel listPanel = new JPanel();
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        listPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // add invisible area for additional space at edges
        int iTextHeight = 15;
        // Integer division: 15 / 2 gives a 7 px gap above the list.
        listPanel.add(Box.createRigidArea(new Dimension(0, iTextHeight / 2)));
        
        // Every entry added later is a Phase, shown by its toString text.
        _chosenPhasesListModel = new DefaultListModel<String>();
        
        // The list displays whatever the model holds. Removing from the model updates it directly.
        _chosenPhasesList = new JList<String>(_chosenPhasesListModel);
        // Single selection keeps the delete key acting on one entry at a time.
        _chosenPhasesList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // DELETE triggers the action only while the list has focus. The input-map key "delete
        // phase" must match the action-map key on the next statement or the key does nothing.
        _chosenPhasesList.getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke("DELETE"),
                "delete phase");
        // RemoveAction is an inner class, so it reaches the list and model of this dialog
        // instance.
        _chosenPhasesList.getActionMap().put("delete phase",
                new RemoveAction());
        // The horizontal bar is always shown, so long phase labels can be scrolled sideways. It
        // also keeps the list's usable height from changing when such a label appears.
        JScrollPane scrollPanePhasesList = new JScrollPane(_chosenPhasesList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        // Preferred width 150 fixes the list column's width. Height 0 leaves the vertical size to
        // BoxLayout, which can grow the scroll pane up to its maximum size.
        scrollPanePhasesList.setPreferredSize(new Dimension(150, 0));
        // The scroll pane is the list column's only stretchable child.
        listPanel.add(scrollPanePhasesList);
        
        // 15 / 5 gives a 3 px gap below the list.
        listPanel.add(Box.createRigidArea(new Dimension(0, iTextHeight / 5)));
        
        // Added last, so it is the right column.
        mainPanel.add(listPanel);
        // Preferred size for the content with the three columns. pack(), if called, sizes the
        // dialog from this value.
        mainPanel.setPreferredSize(new Dimension(900, 700));
        // CENTER lets the three columns take all the space the south button row leaves free.
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        
        // FlowLayout centres the three buttons in one row at the bottom of the dialog.
        JPanel buttonPanel = new JPanel(new FlowLayout());
        
        // Add runs addAction, which builds the pattern parameters on first use and then one phase.
        _addButton = new JButton("add");
        // All three buttons share this dialog as listener.
        _addButton.addActionListener(this);
        buttonPanel.add(_addButton);
        
        _transferButton = new JButton("accept");
        // Accept starts disabled. Nothing in this constructor turns it on.
        _transferButton.setEnabled(false);
        _transferButton.addActionListener(this);
        buttonPanel.add(_transferButton);
        
        // Both cancel and the title-bar close lead to cancelAction.
        _cancelButton = new JButton("cancel");
        _cancelButton.addActionListener(this);
        buttonPanel.add(_cancelButton);
        
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        // Locale.US gives '.' as the decimal separator, matching the "25.0"-style default strings
        // above. With 0 to 2 fraction digits, 25.0 formats as "25", 0.05 as "0.05" and 1.234 as
        // "1.23". Grouping stays on, so 1234.5 becomes "1,234.5".
        _diffrNumberFormatter = NumberFormat.getInstance(Locale.US);
        // A minimum of 0 drops a zero fraction, so 2.0 shows as "2".
        _diffrNumberFormatter.setMinimumFractionDigits(0);
        _diffrNumberFormatter.setMaximumFractionDigits(2);
    }

    private void setPreferredSize( int x, int y ) {}
    
    /**
     * Loads this call's settings and shows the dialog. The dialog is modeless, so setVisible
     * returns at once and showUp returns before the user acts. The outcome arrives later through
     * the listener.
     */
    public void showUp(boolean bWithSigmaStar,
                       boolean bAllGenesActive, 
                       ActionListener listener, 
                       int menuStatus, 
                       double dMin2theta,
                       double dMax2theta, 
                       double dStepSize,
                       double dLambda ) 
    {
        // A NaN argument means the caller gives no value, so that field is left editable for the
        // user. A real number is shown and locked.
        _min2ThetaTextField.setEnabled(Double.isNaN(dMin2theta));
        // Example: showUp(…, Double.NaN, 52.0, …) leaves min 2theta editable and locks max 2theta
        // at "52".
        _max2ThetaTextField.setEnabled(Double.isNaN(dMax2theta));
        _stepSizeTextField.setEnabled(Double.isNaN(dStepSize));

        try {
            // NaN is stored as well, which tells createPatternParams to read the field instead.
            _dMin2theta = dMin2theta;
            if (!Double.isNaN(dMin2theta)) {
                // With the constructor's formatter, 2.0 shows as "2" and 0.05 as "0.05".
                _min2ThetaTextField.setText(_diffrNumberFormatter.format(_dMin2theta));
            }

            _dMax2theta = dMax2theta;
            if (!Double.isNaN(dMax2theta)) {
                _max2ThetaTextField.setText(_diffrNumberFormatter.format(_dMax2theta));
            }

            _dStepSize = dStepSize;
            if (!Double.isNaN(dStepSize)) {
                _stepSizeTextField.setText(_diffrNumberFormatter.format(_dStepSize));
            }
        }
        catch (java.lang.NumberFormatException nfe) {
            // Any failure while showing the values resets all three to NaN, the same state as "not
            // given".
            _dMin2theta = Double.NaN;
            _dMax2theta = Double.NaN;
            _dStepSize = Double.NaN;
        }
        
        // The wavelength is not checked for NaN and reaches PatternParams as given.
        _dLambda = dLambda;
        _bWithSigmaStar = bWithSigmaStar;
    	_bAllGenesActive = bAllGenesActive;
        // Replaces any earlier listener, so only the latest showUp caller hears the outcome.
        _listener = listener;
        // The menu state saved here is restored by transferAction or cancelAction.
        this.menuStatus = menuStatus;

        // Every argument is stored before the dialog is shown, so button handlers always see this
        // call's settings.
        this.setVisible( true );
    }

    /**
     * Events are matched by source identity. Any other source is only logged.
     */
    public void actionPerformed( ActionEvent e ) {
      if (e.getSource() == _addButton) {
        addAction();
      }
      else if (e.getSource() == _transferButton) {
          transferAction();
      }
      else if (e.getSource() == _cancelButton) {
        cancelAction();
      }
      else {
        // Printed to standard output rather than through _logger.
        System.out.println( "Unknown event caught: " + e.toString() );
      }
    }

    /**
     * Enables or disables every button and phase choice together.
     */
    private void setChoice( boolean bEnable ) {
      _addButton.setEnabled( bEnable );
      // Set to true here, but addAction resets it right afterward from whether the list is empty.
      _transferButton.setEnabled( bEnable );
      _cancelButton.setEnabled( bEnable );
      _isRadioButton.setEnabled( bEnable );
      _isHeatRadioButton.setEnabled( bEnable );
      _illiteRadioButton.setEnabled( bEnable );
      _smectiteRadioButton.setEnabled( bEnable );
      _kaoliniteRadioButton.setEnabled( bEnable );
      _ksRadioButton.setEnabled( bEnable );
      _serpentineRadioButton.setEnabled( bEnable );
      _triTriChloriteRadioButton.setEnabled( bEnable );
      _diTriChloriteRadioButton.setEnabled( bEnable );
      _csRadioButton.setEnabled( bEnable );
      _cSerpRadioButton.setEnabled (bEnable);
      _ssRadioButton.setEnabled( bEnable );
      _talcRadioButton.setEnabled( bEnable );
      _pyroRadioButton.setEnabled( bEnable );
      _itsvRadioButton.setEnabled( bEnable );
      _iCsISSRadioButton.setEnabled( bEnable );
      _iscRadioButton.setEnabled( bEnable );
      _hydrTalcCO3RadioButton.setEnabled( bEnable );
      _hydrTalcSO4VertRadioButton.setEnabled( bEnable );
      _htcHtsvRadioButton.setEnabled( bEnable );
      _hydrTalcSO4HorizRadioButton.setEnabled( bEnable );
      _htcHtshRadioButton.setEnabled( bEnable );
    }
    
    /**
     * Adds one phase. The pattern parameters are built off the event thread the first time, and
     * the phase itself is built on the event thread in finished().
     */
    private void addAction() {

        // Captured before the worker starts so that only the call that disabled the controls
        // re-enables them. Once pattern params exist, later adds skip both steps.
        final boolean bNeedToEnable = _patternParams == null;
        
        // Params may already exist from an earlier add or from getPatternParams. In that case the
        // controls are left as they are.
        if (_patternParams == null) {
            // Locks all choices and buttons so no second add, transfer or cancel can start while
            // the params are being built.
            setChoice( false );
        }

        // construct() runs on a new thread, and finished() is queued to the event thread after it
        // returns, so createPhase always sees the outcome of construct.
        SwingWorker worker = new SwingWorker() {
            // Pattern params are built once and then reused for every later add in this dialog.
            public Object construct() {
                // Checked again on the worker thread. When params already exist, construct does
                // nothing.
                if (_patternParams == null) {
                    _patternParams = createPatternParams(
                            _dMin2theta,
                            _dMax2theta,
                            _dStepSize,
                            _dLambda
                            );
                }
                // The return value is not read. finished reads _patternParams directly.
                return null;
            }
            
            // If creation left the params null, no phase is created, but the controls are still
            // re-enabled.
            public void finished() {
                // A null result means createPatternParams has already shown its message, so no
                // phase is attempted.
                if (_patternParams != null) {
                    createPhase();
                }
                if (bNeedToEnable) {
                    setChoice( true );
                    // Example: if the very first add fails validation, the list is still empty and
                    // accept stays disabled.
                    _transferButton.setEnabled( !_chosenPhasesListModel.isEmpty() );
                }
            }
        };
        // Returns at once. The phase is added later on the event thread.
        worker.start();
          
    }
    

    /**
     * Builds at most one phase from the current selection and adds it to the chosen list. Any
     * missing or unsupported choice shows a message and returns without adding anything.
     */
    private void createPhase() {
        // The geometry and scan-range fields are disabled before any check below. They therefore
        // stay disabled even when a message makes the method return without a phase.
        _gonioRadTextField.setEnabled(false);
        _divergSlitTextField.setEnabled(false);
        _soller1TextField.setEnabled(false);
        _soller2TextField.setEnabled(false);

        _sampleLengthTextField.setEnabled(false);
        _min2ThetaTextField.setEnabled(false);
        _max2ThetaTextField.setEnabled(false);
        _stepSizeTextField.setEnabled(false);

        // phase stays null unless a branch finishes, and the null check at the end depends on
        // this.
        Phase phase = null;
        // Branches are tested in a fixed order and at most one of them runs, because the phase
        // buttons share one group.
        if(_isRadioButton.isSelected()) {
            // I/S ===============================
            StringBuffer sbDescription = new StringBuffer(20);

            // get number of components:
            int iISCompPos = -1;
            // Counts the buttons passed so far and stops at the selected one.
            int iISCompCount = 0;
            // The position counted here is the selected button's index in the order the buttons
            // were added to the group, because ButtonGroup.getElements enumerates in insertion
            // order. Reordering how the buttons are added changes which component count each
            // position stands for, without any error.
            for(Enumeration enu = _isCompButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iISCompPos = iISCompCount;
                    break;
                }
                iISCompCount++;
            }
            // A position below zero means no button in the group is selected. Nothing is built,
            // and the user is told which choice is missing.
            if(iISCompPos < 0) {
                // JOptionPane.OK_OPTION has the value 0, the same as ERROR_MESSAGE, so when it is
                // passed as the message type these dialogs show the error icon.
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify number of components for I/S", "unknown no of components", JOptionPane.OK_OPTION);
                return;
            }
            // The mica letter is written first, so the description reads mica, smectite count,
            // reichweite, then state.
            int iISComp = 0;
            // The variety group starts with illite and keeps a selection, so one of these five
            // always matches. Example: Cs-illite, IS, R0, WAT gives "Cs-IS R0 WAT".
            if(_isIlliteButton.isSelected()) {
                sbDescription.append("I");
            }
            else if(_isLeucophylliteButton.isSelected()) {
                sbDescription.append("L");
            }
            else if(_isParagoniteButton.isSelected()) {
                sbDescription.append("P");
            }
            else if(_isMargariteButton.isSelected()) {
                sbDescription.append("M");
            }
            else {
                assert _isCesiumIlliteButton.isSelected();
                sbDescription.append("Cs-I");
            }
            // Positions 0, 1 and 2 map to two, three and four layer types (iISComp 0, 1, 2), and
            // the "S" text grows by one letter per extra smectite layer. With assertions off, an
            // unexpected position leaves iISComp at 0.
            switch(iISCompPos) {
                case 0:
                    iISComp = 0;
                    sbDescription.append("S ");
                    break;
                case 1:
                    iISComp = 1;
                    sbDescription.append("SS ");
                    break;
                case 2:
                    iISComp = 2;
                    sbDescription.append("SSS ");
                    break;
                default:
                    assert false;
            }

            //get reichweite:
            int iISReichPos = -1;
            // Same position scan as for the component count.
            int iISReichCount = 0;
            for(Enumeration enu = _isReichButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iISReichPos = iISReichCount;
                    break;
                }
                iISReichCount++;
            }
            if(iISReichPos < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify reichweite for I/S", "unknown reichweite", JOptionPane.OK_OPTION);
                return;
            }
            // Stays 0 only for R0. Every other selected position sets it in the switch.
            int iISReich = 0;
            // Positions 0 to 3 are reichweite R0 to R3. The number is passed straight to getMatrix
            // below.
            switch(iISReichPos) {
                case 0:
                    iISReich = 0;
                    sbDescription.append("R0 ");
                    break;
                case 1:
                    iISReich = 1;
                    sbDescription.append("R1 ");
                    break;
                case 2:
                    iISReich = 2;
                    sbDescription.append("R2 ");
                    break;
                case 3:
                    iISReich = 3;
                    sbDescription.append("R3 ");
                    break;
                default:
                    assert false;
            }

            //get smectite state
            int iISStatePos = 0;
            // -1 means no state is chosen until a selected button sets it to a value from 0 to 5.
            int iISState = -1;
            // This loop has no break, so the counter keeps running past the match. A ButtonGroup
            // lets at most one button be selected, so only one branch appends text. Positions 0 to
            // 5 are GLY, WAT, GLYCERINE, Cu-TRIEN, Cu-TRIEN/GLY and Cu-TRIEN-GLY, and iISState
            // takes the same number.
            for(Enumeration enu = _isStateButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    if(iISStatePos == 0) {
                        iISState = GLY;
                        sbDescription.append("GLY");
                    }
                    else if(iISStatePos == 1) {
                        iISState = WAT;
                        sbDescription.append("WAT");
                    }
                    else if(iISStatePos == 2) {
                        iISState = GLYCERINE;
                        sbDescription.append("GLYCERINE");
                    }
                    else if(iISStatePos == 3) {
                        iISState = CUTRIEN;
                        sbDescription.append("Cu-TRIEN");
                    }
                    else if(iISStatePos == 4) {
                        iISState = CUTRIENGLY;
                        sbDescription.append("Cu-TRIEN/GLY");
                    }
                    else if(iISStatePos == 5) {
                        iISState = CUTRIENANDGLY;
                        sbDescription.append("Cu-TRIEN-GLY");
                    }
                    else {
                        assert false;
                    }
                }
                iISStatePos++;
            }
            // Checked only after the count and reichweite, so an untouched row reports those
            // first.
            if(iISState < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify the state of I/S", "unknown state", JOptionPane.OK_OPTION);
                return;
            }
            // Reichweite 2 is accepted only up to three layer types, and reichweite 3 only with
            // two. Because of this, getMatrix below is never asked for a four-type R2 or a three-
            // or four-type R3 matrix.
            if(iISReich == 2 && iISComp == 2 ||
               iISReich == 3 && (iISComp == 1 || iISComp == 2)) {
                JOptionPane.showMessageDialog(_owner.frame, "Specified combination of no of components and reichweite for I/S\nis not supported", "too complex I/S", JOptionPane.OK_OPTION);
                return;
            }
            // GLY (state 0) and glycerine (state 2) stop at three layer types, so the four-type
            // case below never sees them.
            if(iISState == GLY && iISComp == 2) {
                JOptionPane.showMessageDialog(_owner.frame, "Four component system reserved for air-dry smectite only", "too complex I/S", JOptionPane.OK_OPTION);
                return;
            }
            if(iISState == GLYCERINE && iISComp == 2) {
                JOptionPane.showMessageDialog(_owner.frame, "Four component system reserved for air-dry smectite only", "too complex I/S", JOptionPane.OK_OPTION);
                return;
            }
            // Cu-trien alone (state 3) allows only two layer types, and states 4 and 5 need three
            // or four. Together with the checks above, every case of the layer switch below fills
            // every slot it allocates, so no null layer reaches the loops after it.
            if(iISState == CUTRIEN && (iISComp == 2 || iISComp == 1)) {
                JOptionPane.showMessageDialog(_owner.frame, "Two component system should be used for Cu-trien smectite", "too complex I/S", JOptionPane.OK_OPTION);
                return;
            }
            if(iISState == CUTRIENGLY && iISComp == 0) {
                JOptionPane.showMessageDialog(_owner.frame, "Three or four component system should be used for Cu-trien/gly smectite", "too complex I/S", JOptionPane.OK_OPTION);
                return;
            }
            if(iISState == CUTRIENANDGLY && iISComp == 0) {
                JOptionPane.showMessageDialog(_owner.frame, "Four or three component system should be used for Cu-trien-2gly smectite", "too complex I/S", JOptionPane.OK_OPTION);
                return;
            }

            // create Phase:
            AbstractLayer[] layers = null;
            // Set in every case of the switch below. The I/S branch asks getMatrix for the
            // condition instead of building a condition class.
            AbstractProbabCondition probab = null;
            // Stays -1 only if the switch reaches its default case.
            int iPhaseType = -1;
            // Slots from 1 on hold smectites chosen by state. Slot 0 is left for the mica.
            switch(iISComp) {
                case 0: // 2 components
                    // The phase type depends on both the mica kind and the layer count. Two layer
                    // types give 0, 70, 76, 79 or 82 for illite, leucophyllite, paragonite,
                    // margarite and Cs-illite, in that order.
                    iPhaseType = _isIlliteButton.isSelected() ? 0 :
                                 (_isLeucophylliteButton.isSelected() ? 70 :
                                   (_isParagoniteButton.isSelected() ? 76 :
                                     (_isMargariteButton.isSelected() ? 79 : 82)));
                    // Slot 0 stays empty in this switch and is filled with the mica layer
                    // afterward. Slot 1 is always the first expandable layer.
                    layers = new AbstractLayer[2];
                    // create layer no [1]
                    if(iISState == GLY) {
                        // Each two-layer state fills slot 1 with its own smectite class. Cu-trien
                        // uses DiSmectiteCuTrienLayer.
                        layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                    }
                    else if(iISState == WAT) {
                        layers[1] = new DiSmectiteTwoWatLayer(_patternParams);
                    }
                    else if(iISState == GLYCERINE) {
                        layers[1] = new DiSmectiteTwoGlycerineLayer(_patternParams);
                    }
                    else if(iISState == CUTRIEN) {
                        assert iISState == CUTRIEN;
                        layers[1] = new DiSmectiteCuTrienLayer(_patternParams);
                    }
                    // The matrix size equals the number of layer types, 2 here. The reichweite
                    // selects the matrix order.
                    probab = AbstractProbabCondition.getMatrix(2, iISReich);
                    // The restricted option raises only the lower illite bound to 0.95 and keeps
                    // the upper bound the matrix came with. Example: an upper bound of 1.0 becomes
                    // a range of 0.95 to 1.0.
                    if(_restrictedIlliteCB.isSelected()) {
                        probab.setIlliteRange(0.95, probab.getIlliteRange().getDouble2());
                    }
                    break;
                case 1: // 3 components
                    // Three layer types give 1, 71, 77, 80 or 83, in the same mica order as above.
                    iPhaseType = _isIlliteButton.isSelected() ? 1 :
                                 (_isLeucophylliteButton.isSelected() ? 71 :
                                   (_isParagoniteButton.isSelected() ? 77 :
                                     (_isMargariteButton.isSelected() ? 80 : 83)));
                    // For gly, wat and glycerine the two slots hold the two-layer and one-layer
                    // smectite. The Cu-trien states combine a Cu-trien layer with a gly layer.
                    layers = new AbstractLayer[3];
                    // State 3 was rejected for three layer types, so the final else only receives
                    // state 5, as its assert states.
                    if(iISState == GLY) {
                        layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                        layers[2] = new DiSmectiteOneGlyLayer(_patternParams);
                    }
                    else if(iISState == WAT) {
                        layers[1] = new DiSmectiteTwoWatLayer(_patternParams);
                        layers[2] = new DiSmectiteOneWatLayer(_patternParams);
                    }
                    else if(iISState == GLYCERINE) {
                        layers[1] = new DiSmectiteTwoGlycerineLayer(_patternParams);
                        layers[2] = new DiSmectiteOneGlycerineLayer(_patternParams);
                    }
                    else if(iISState == CUTRIENGLY) {
                        layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                        layers[2] = new DiSmectiteCuTrienLayer(_patternParams);
                    }
                    else {
                        assert iISState == CUTRIENANDGLY;
                        layers[1] = new DiSmectiteCuTrienLayer(_patternParams);
                        layers[2] = new DiSmectiteCuTrienTwoGlyLayer(_patternParams);
                    }
                    // Three layer types ask for a matrix of size 3 at the chosen reichweite, R0 to
                    // R2.
                    probab = AbstractProbabCondition.getMatrix(3, iISReich);
                    if(_restrictedIlliteCB.isSelected()) {
                        probab.setIlliteRange(0.95, probab.getIlliteRange().getDouble2());
                    }
                    break;
                case 2: // 4 components
                    // Four layer types give 2, 72, 78, 81 or 84, in the same mica order.
                    iPhaseType = _isIlliteButton.isSelected() ? 2 :
                                 (_isLeucophylliteButton.isSelected() ? 72 :
                                   (_isParagoniteButton.isSelected() ? 78 :
                                     (_isMargariteButton.isSelected() ? 81 : 84)));
                    // Four layer types always allocate four slots, three of them smectites.
                    layers = new AbstractLayer[4];
                    // Only states 1, 4 and 5 reach this case. States 0, 2 and 3 were rejected by
                    // the checks above.
                    if(iISState == WAT) { // air-dry
                        layers[1] = new DiSmectiteTwoWatLayer(_patternParams);
                        layers[2] = new DiSmectiteTwoWatContrLayer(_patternParams);
                        layers[3] = new DiSmectiteOneWatLayer(_patternParams);
                    }
                    else if(iISState == CUTRIENGLY) {
                        layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                        layers[2] = new DiSmectiteOneGlyLayer(_patternParams);
                        layers[3] = new DiSmectiteCuTrienLayer(_patternParams);
                    }
                    else {
                        assert iISState == CUTRIENANDGLY;
                        layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                        layers[2] = new DiSmectiteCuTrienLayer(_patternParams);
                        layers[3] = new DiSmectiteCuTrienTwoGlyLayer(_patternParams);
                    }
                    // Size 4 is asked for only with R0 or R1, because R2 and R3 were refused for
                    // four layer types.
                    probab = AbstractProbabCondition.getMatrix(4, iISReich);
                    if(_restrictedIlliteCB.isSelected()) {
                        probab.setIlliteRange(0.95, probab.getIlliteRange().getDouble2());
                    }
                    break;
                default:
                    assert false;
            }
            // The mica layer goes into slot 0 only here, after the switch. This must stay before
            // the gene activation loop and the connector loop below, because both read every slot
            // and would hit a null entry in slot 0.
            if(_isIlliteButton.isSelected()) {
                // Same five-way test as the description letter, now choosing the layer class.
                layers[0] = new IlliteLayer(_patternParams);
            }
            else if(_isLeucophylliteButton.isSelected()) {
                layers[0] = new LeucophylliteLayer(_patternParams);
            }
            else if(_isParagoniteButton.isSelected()) {
                layers[0] = new ParagoniteLayer(_patternParams);
            }
            else if(_isMargariteButton.isSelected()) {
                layers[0] = new MargariteLayer(_patternParams);
            }
            else {
                assert _isCesiumIlliteButton.isSelected();
                layers[0] = new CesiumIlliteLayer(_patternParams);
            }
            // Gene activation runs after every slot is filled and before any connector sharing.
            if(_bAllGenesActive) {
                // Runs over all slots, so it relies on slot 0 having been set just above.
                for(int i=0; i < layers.length; i++) {
                    layers[i].setGenesActive(true);
                }
            }
            // Smectite layers from slot 2 onward share the "oct iron content" connector of slot 1,
            // so all expandable layers carry one octahedral iron value. The mica in slot 0 keeps
            // its own. With two layer types the loop body never runs.
            for(int i=2; i < layers.length; i++) {
                layers[i].shareConnector(layers[1], "oct iron content");
            }
            // No edge is passed. The phase type computed above, for example 71 for leucophyllite
            // with three layer types, goes with it.
            phase = new MixedLayerPhase(_patternParams,
                                                      layers,
                                                      null,
                                                      probab,
                                                      iPhaseType,
                                                      _bWithSigmaStar);
            // The TMean limits 3.0 to 60.0 are applied to the phase's gene after construction.
            phase.getTMeanConn().getGene().set_dLowLimit(LOWEST_THICKNESS);
            // Both limits are set here, unlike the heated branch, which sets only the lower one.
            phase.getTMeanConn().getGene().set_dHighLimit(HIGHEST_THICKNESS);
            // Example: illite, three layer types, R1, GLY gives "ISS R1 GLY".
            phase.setDescription(sbDescription.toString());
        }
        else if(_hisHivRadioButton.isSelected()) {
            // HIS/HIV builds its description from fixed parts plus the chosen options.
            StringBuffer sbDescription = new StringBuffer(20);
            // Slot 0 is always illite in this branch, so the description starts with "I". Example:
            // first component count, R0, GLY gives "I/S/HI R0 GLY".
            sbDescription.append("I");

            // get number of components:
            int iHISCompPos = -1;
            int iHISCompCount = 0;
            for(Enumeration enu = _hisHivCompButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iHISCompPos = iHISCompCount;
                    break;
                }
                iHISCompCount++;
            }
            if(iHISCompPos < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify number of components for HIS/HIV", "unknown no of components", JOptionPane.OK_OPTION);
                return;
            }
            // Named like the I/S variable but holds 0 or 1 for this row.
            int iISComp = 0;
            // Position 0 leads to three layer types and position 1 to four. iISComp only selects a
            // case below and is not itself a layer count.
            switch(iHISCompPos) {
                case 0:
                    iISComp = 0;
                    sbDescription.append("/S");
                    break;
                case 1:
                    iISComp = 1;
                    sbDescription.append("/S/S");
                    break;
                default:
                    assert false;
            }
            // Example: position 1, R1, WAT gives "I/S/S/HI R1 WAT".
            sbDescription.append("/HI ");


            //get reichweite:
            int iISReichPos = -1;
            int iISReichCount = 0;
            for(Enumeration enu = _hisHivReichButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iISReichPos = iISReichCount;
                    break;
                }
                iISReichCount++;
            }
            if(iISReichPos < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify reichweite for I/S", "unknown reichweite", JOptionPane.OK_OPTION);
                return;
            }
            int iISReich = 0;
            // HIS/HIV accepts reichweite 0 or 1 only; other positions reach the assert.
            switch(iISReichPos) {
                case 0:
                    iISReich = 0;
                    sbDescription.append("R0 ");
                    break;
                case 1:
                    iISReich = 1;
                    sbDescription.append("R1 ");
                    break;
                default:
                    assert false;
            }

            //get smectite state
            int iISStatePos = 0;
            int iISState = -1;
            for(Enumeration enu = _hisHivStateButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    if(iISStatePos == 0) {
                        iISState = GLY;
                        sbDescription.append("GLY");
                    }
                    else if(iISStatePos == 1) {
                        iISState = WAT;
                        sbDescription.append("WAT");
                    }
                    else {
                        assert false;
                    }
                }
                iISStatePos++;
            }
            if(iISState < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify the state of HIS/HIV", "unknown state", JOptionPane.OK_OPTION);
                return;
            }

            // create Phase:
            AbstractLayer[] layers = null;
            // Always set by getMatrix in the switch below.
            AbstractProbabCondition probab = null;
            // No script type is made for HIS/HIV, so it is typed as phases opened from a model are.
            int iPhaseType = Script.USER_PHASE;
            // The hydroxy-interlayered smectite always takes the last slot, after illite and the
            // expandable smectites.
            switch(iISComp) {
                case 0: // 3 components
                    // Only gly and wat get past the state check, so each case fills every slot it
                    // allocates.
                    layers = new AbstractLayer[3];
                    if(iISState == GLY) {
                        layers[0] = new IlliteLayer(_patternParams);
                        layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                        layers[2] = new DiSmectiteHydroxyInterlayer(_patternParams);
                    }
                    else if(iISState == WAT) {
                        layers[0] = new IlliteLayer(_patternParams);
                        layers[1] = new DiSmectiteTwoWatLayer(_patternParams);
                        layers[2] = new DiSmectiteHydroxyInterlayer(_patternParams);
                    }

                    // The matrix size follows the layer count: 3 in this case and 4 in the next.
                    probab = AbstractProbabCondition.getMatrix(3, iISReich);
                    break;
                case 1: // 4 components
                    layers = new AbstractLayer[4];
                    if(iISState == GLY) {
                        layers[0] = new IlliteLayer(_patternParams);
                        layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                        layers[2] = new DiSmectiteOneGlyLayer(_patternParams);
                        layers[3] = new DiSmectiteHydroxyInterlayer(_patternParams);
                    }
                    else if(iISState == WAT) {
                        layers[0] = new IlliteLayer(_patternParams);
                        layers[1] = new DiSmectiteTwoWatLayer(_patternParams);
                        layers[2] = new DiSmectiteOneWatLayer(_patternParams);
                        layers[3] = new DiSmectiteHydroxyInterlayer(_patternParams);
                    }

                    probab = AbstractProbabCondition.getMatrix(4, iISReich);
                    break;
                default:
                    assert false;
            }
            // Activation runs after every slot is filled.
            if(_bAllGenesActive) {
                for(int i=0; i < layers.length; i++) {
                    layers[i].setGenesActive(true);
                }
            }
            // This branch shares no oct iron connector and does not read the restricted-illite
            // box.
            phase = new MixedLayerPhase(_patternParams,
                                        layers,
                                        null,
                                        probab,
                                        iPhaseType,
                                        _bWithSigmaStar);
            // The same TMean limits as I/S, 3.0 to 60.0.
            phase.getTMeanConn().getGene().set_dLowLimit(LOWEST_THICKNESS);
            phase.getTMeanConn().getGene().set_dHighLimit(HIGHEST_THICKNESS);
            phase.setDescription(sbDescription.toString());
        }
        else if(_isHeatRadioButton.isSelected()) {
            // heated I-S ===============================
            StringBuffer sbDescription = new StringBuffer(20);
            // Example: R1 with illite and tabilite gives "I/S heated R1 (ill-tob)".
            sbDescription.append("I/S heated ");
            // get ISheated reichweite:
            int iISHeatReichPos = -1;
            // Counts positions until the selected reichweite button.
            int iISHeatReichCount = 0;
            for(Enumeration enu = _isHeatReichButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iISHeatReichPos = iISHeatReichCount;
                    break;
                }
                iISHeatReichCount++;
            }
            if(iISHeatReichPos < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify reichweite for I/S heated", "unknown reichweite", JOptionPane.OK_OPTION);
                return;
            }
            // R0 or R1 is later combined with the type position to choose among four condition
            // classes.
            int iISHeatReich = 0;
            switch(iISHeatReichPos) {
                case 0:
                    iISHeatReich = 0;
                    sbDescription.append("R0 ");
                    break;
                case 1:
                    iISHeatReich = 1;
                    sbDescription.append("R1 ");
                    break;
                default:
                    assert false;
            }
            // The type group starts at pure illite, so this scan normally finds position 0 or
            // later.
            int iISHeatTypePos = -1;
            int iISHeatTypeCount = 0;
            for(Enumeration enu = _isHeatTypeButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iISHeatTypePos = iISHeatTypeCount;
                    break;
                }
                iISHeatTypeCount++;
            }
            if(iISHeatTypePos < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify type of illite in I/S heated", "unknown reichweite", JOptionPane.OK_OPTION);
                return;
            }

            // Always set by one of the three cases below.
            AbstractLayer[] layers = null;
            // Position 0 is pure illite, 1 leucophyllite instead of illite, and 2 illite plus
            // tabilite. The heated smectite layer is always in the last slot.
            switch(iISHeatTypePos) {
                case 0: // pure illite:
                    sbDescription.append("(pure ill)");
                    // Two slots: illite and heated smectite. Example: R0 gives "I/S heated R0
                    // (pure ill)".
                    layers = new AbstractLayer[2];
                    layers[0] = new IlliteLayer(_patternParams);
                    layers[1] = new DiSmectiteHeatedLayer(_patternParams);
                    break;
                case 1: // Leucophyllite instead illite:
                    sbDescription.append("(leuco)");
                    layers = new AbstractLayer[2];
                    layers[0] = new LeucophylliteLayer(_patternParams);
                    layers[1] = new DiSmectiteHeatedLayer(_patternParams);
                    break;
                case 2: // illite and tabilite:
                    sbDescription.append("(ill-tob)");
                    // Three slots, with tabilite between illite and the heated smectite.
                    layers = new AbstractLayer[3];
                    layers[0] = new IlliteLayer(_patternParams);
                    layers[1] = new TabiliteLayer(_patternParams);
                    layers[2] = new DiSmectiteHeatedLayer(_patternParams);
                    break;
                default:
                    assert false;
            }
            // The d-spacing step below runs after this loop, so it wins over the all-active flag
            // for that gene.
            if(_bAllGenesActive) {
                for(int i=0; i < layers.length; i++) {
                    layers[i].setGenesActive(true);
                }
            }
            // make the d-spacing gene inactive:
            if(iISHeatTypePos == 0 || iISHeatTypePos == 2) {
                // Only the illite variants, positions 0 and 2, have their slot 0 d-spacing gene
                // switched off. Leucophyllite keeps it.
                AbstractLayerGene[] aGenes = layers[0].getGenes();
                AbstractLayerGene dSpacingGene = null;
                for(int i=0; i < aGenes.length; i++) {
                    // The gene is found by its name, so renaming the "d-spacing" gene inside the
                    // layer class makes this lookup find nothing.
                    if(aGenes[i].getName().equals("d-spacing")) {
                        dSpacingGene = aGenes[i];
                        break;
                    }
                }
                // With assertions off, which is the JVM default, a missing gene reaches the next
                // line as null and throws a NullPointerException there instead.
                assert dSpacingGene != null : "Searching for D_SPACING gene in illite failed";
                // Runs after gene activation, so the gene ends inactive even when all genes are
                // active.
                dSpacingGene.setActive(false);
            }

            // Always set by one of the four branches below.
            Probability probab = null;
            // The two-layer mixes (positions 0 and 1) get ProbabCondition20 or 21, and the
            // three-layer illite-tabilite mix gets 30 or 31. The second digit follows the
            // reichweite.
            if(iISHeatReich == 0) {
                if(iISHeatTypePos != 2) {
                    probab = new ProbabCondition20();
                }
                else {
                    probab = new ProbabCondition30();
                }
            }
            else {
                assert iISHeatReich == 1;
                if(iISHeatTypePos != 2) {
                    probab = new ProbabCondition21();
                }
                else {
                    probab = new ProbabCondition31();
                }
            }
            // All three heated variants share phase type 73.
            int iPhaseType = 73;
            // No edge is passed. The condition comes from one of ProbabCondition20, 21, 30 or 31.
            phase = new MixedLayerPhase(_patternParams,
                                        layers,
                                        null,
                                        probab,
                                        iPhaseType,
                                        _bWithSigmaStar);
            // Only a lower TMean limit is set in this branch.
            phase.getTMeanConn().getGene().set_dLowLimit(LOWEST_THICKNESS);
            phase.setDescription(sbDescription.toString());
        }
        else if(_illiteRadioButton.isSelected()) {
            // Single-layer phase: one layer and no edge.
            AbstractLayer illiteLayer = new IlliteLayer(_patternParams);
            if(_bAllGenesActive) {
                illiteLayer.setGenesActive(true);
            }

            // Single-layer phases use the plain Phase constructor with no edge. Illite is type 50.
            phase = new Phase(_patternParams,
                              illiteLayer,
                              null,
                              50,
                              _bWithSigmaStar);
            // TMean starts at 40.0, inside the limits 3.0 to 60.0 set next.
            phase.setTMeanGeneValue(HIGH_INITIAL_THICKNESS);
            phase.getTMeanConn().getGene().set_dLowLimit(LOWEST_THICKNESS);
            phase.getTMeanConn().getGene().set_dHighLimit(HIGHEST_THICKNESS);

            // Plain fixed description with no options.
            phase.setDescription("Illite");
        }
        else if(_smectiteRadioButton.isSelected()) {
            // smectite ====================================
            StringBuffer sbDescription = new StringBuffer(40);

            // get number of components:
            int iSmectCompPos = -1;
            // Counts positions in the smectite count group.
            int iSmectCompCount = 0;
            for(Enumeration enu = _smectCompButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iSmectCompPos = iSmectCompCount;
                    break;
                }
                iSmectCompCount++;
            }
            if(iSmectCompPos < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify number of components for smectite", "unknown no of components", JOptionPane.OK_OPTION);
                return;
            }
            // Replaced by 3 or 4 in the switch below.
            int iSmectComp = 0;
            // iSmectComp 3 means two layer types and 4 means three, as the case labels below note.
            // The description counts smectite letters, "SS" or "SSS".
            switch(iSmectCompPos) {
                case 0:
                    iSmectComp = 3;
                    sbDescription.append("SS ");
                    break;
                case 1:
                    iSmectComp = 4;
                    sbDescription.append("SSS ");
                    break;
                default:
                    assert false;
            }

            // get octa type:
            int iSmectOctaPos = -1;
            int iSmectOctaCount = 0;
            for(Enumeration enu = _smectOctaButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iSmectOctaPos = iSmectOctaCount;
                    break;
                }
                iSmectOctaCount++;
            }
            // In this group position 1 means trioctahedral. In the C/S, Serp/S, Ch/Serp/S and
            // I/S/Ch groups position 0 does. With no button selected the position stays -1, and
            // the smectite is built as dioctahedral without any message.
            boolean bSmectTriOctahedral = iSmectOctaPos == 1;
            // Example: SSS, Tri, WAT gives "SSS tri- WAT".
            if(bSmectTriOctahedral) {
                sbDescription.append("tri- ");
            }
            else {
                sbDescription.append("di- ");
            }

            //get smectite state
            int iSmectStatePos = 0;
            int iSmectState = -1;
            for(Enumeration enu = _smectStateButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    if(iSmectStatePos == 0) {
                        iSmectState = GLY;
                        sbDescription.append("GLY");
                    }
                    else if(iSmectStatePos == 1) {
                        iSmectState = WAT;
                        sbDescription.append("WAT");
                    }
                    else {
                        assert false;
                    }
                }
                iSmectStatePos++;
            }
            if(iSmectState < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify the state of smectite", "unknown state", JOptionPane.OK_OPTION);
                return;
            }
            // GLY allows only the two-layer smectite, so the three-layer case below receives WAT
            // alone, as its assert states.
            if(iSmectState == GLY && iSmectComp == 4) {
                JOptionPane.showMessageDialog(_owner.frame, "Three components smectite is possible only in air-dry state", "wrong state", JOptionPane.OK_OPTION);
                return;
            }

            // create Phase:
            AbstractLayer[] layers = null;
            // Always ProbabCondition20 or 30, because this family has no reichweite.
            Probability probab = null;
            int iPhaseType = -1;
            // Switches on the code 3 or 4 from the count group.
            switch(iSmectComp) {
                case 3: // 2 layer types
                    // The phase type equals iSmectComp, 3 or 4.
                    iPhaseType = 3;
                    // Slot 0 is the two-layer smectite and slot 1 the one-layer smectite, for the
                    // chosen state and octahedral type.
                    layers = new AbstractLayer[2];
                    if(iSmectState == GLY) {
                        if(bSmectTriOctahedral) {
                            layers[0] = new TriSmectiteTwoGlyLayer(_patternParams);
                            layers[1] = new TriSmectiteOneGlyLayer(_patternParams);
                        }
                        else {
                            layers[0] = new DiSmectiteTwoGlyLayer(_patternParams);
                            layers[1] = new DiSmectiteOneGlyLayer(_patternParams);
                        }
                    }
                    else { // wat
                        if(bSmectTriOctahedral) {
                            layers[0] = new TriSmectiteTwoWatLayer(_patternParams);
                            layers[1] = new TriSmectiteOneWatLayer(_patternParams);
                        }
                        else {
                            layers[0] = new DiSmectiteTwoWatLayer(_patternParams);
                            layers[1] = new DiSmectiteOneWatLayer(_patternParams);
                        }
                    }
                    // Two layer types get ProbabCondition20, and three get 30. This family has no
                    // reichweite choice, so only R0 conditions are used.
                    probab = new ProbabCondition20();
                    break;
                case 4: // 3 layer types
                    iPhaseType = 4;
                    // The air-dry three-layer smectite adds a zero-water layer in slot 2.
                    layers = new AbstractLayer[3];
                    assert iSmectState == WAT; // air-dry:
                    if(bSmectTriOctahedral) {
                        layers[0] = new TriSmectiteTwoWatLayer(_patternParams);
                        layers[1] = new TriSmectiteOneWatLayer(_patternParams);
                        layers[2] = new TriSmectiteZeroWatLayer(_patternParams);
                    }
                    else {
                        layers[0] = new DiSmectiteTwoWatLayer(_patternParams);
                        layers[1] = new DiSmectiteOneWatLayer(_patternParams);
                        layers[2] = new DiSmectiteZeroWatLayer(_patternParams);
                    }
                    probab = new ProbabCondition30();
                    break;
                default:
                    assert false;
            }
            // Every layer here is smectite, so sharing starts at slot 1 and uses slot 0 as the
            // source of "oct iron content".
            for(int i=1; i < layers.length; i++) {
                // Here sharing comes before gene activation, while the I/S branch activates first.
                layers[i].shareConnector(layers[0], "oct iron content");
            }
            if(_bAllGenesActive) {
                for(int i=0; i < layers.length; i++) {
                    layers[i].setGenesActive(true);
                }
            }
            // No TMean value or limit is set for smectite phases.
            phase = new MixedLayerPhase(_patternParams,
                                                      layers,
                                                      null,
                                                      probab,
                                                      iPhaseType,
                                                      _bWithSigmaStar);
            // Example: first count, trioctahedral, WAT gives "SS tri- WAT".
            phase.setDescription(sbDescription.toString());
        }
        else if(_kaoliniteRadioButton.isSelected()) {
            // kaolinite ====================================
            AbstractLayer kaoliniteLayer = new KaoliniteLayer(_patternParams);
            // Activation happens before the phase is built, as for every single-layer phase here.
            if(_bAllGenesActive) {
                kaoliniteLayer.setGenesActive(true);
            }

            // Kaolinite is type 52. Only the lower TMean limit of 3.0 is set.
            phase = new Phase(_patternParams,
                              kaoliniteLayer,
                              null,
                              52,
                              _bWithSigmaStar);
            // Starts at 40.0, with only the lower bound of 3.0 set.
            phase.setTMeanGeneValue(HIGH_INITIAL_THICKNESS);
            phase.getTMeanConn().getGene().set_dLowLimit(LOWEST_THICKNESS);

            phase.setDescription("Kaolinite");
        }
        else if(_ksRadioButton.isSelected()) {
            // kaoliniteSmectite ====================================
            StringBuffer sbDescription = new StringBuffer(20);

            // get number of components:
            int iKSCompPos = -1;
            // Counts positions in the K/S count group.
            int iKSCompCount = 0;
            for(Enumeration enu = _ksCompButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iKSCompPos = iKSCompCount;
                    break;
                }
                iKSCompCount++;
            }
            if(iKSCompPos < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify number of components for K/S", "unknown no of components", JOptionPane.OK_OPTION);
                return;
            }
            // Replaced by 56 or 57 in the switch below.
            int iKSComp = 0;
            // The code 56 or 57 selects the case below and later becomes the phase type.
            switch(iKSCompPos) {
                case 0:
                    iKSComp = 56;
                    sbDescription.append("KS ");
                    break;
                case 1:
                    iKSComp = 57;
                    sbDescription.append("KSS ");
                    break;
                default:
                    assert false;
            }

            // get K/S state
            int iKSStatePos = 0;
            // -1 until the selected state button sets GLY or WAT.
            int iKSState = -1;
            for(Enumeration enu = _ksStateButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    if(iKSStatePos == 0) {
                        iKSState = GLY;
                        sbDescription.append("GLY");
                    }
                    else if(iKSStatePos == 1) {
                        iKSState = WAT;
                        sbDescription.append("WAT");
                    }
                    else {
                        assert false;
                    }
                }
                iKSStatePos++;
            }
            if(iKSState < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify the state of K/S", "unknown state", JOptionPane.OK_OPTION);
                return;
            }

            //get reichweite:
            int iKSReichPos = -1;
            int iKSReichCount = 0;
            for(Enumeration enu = _ksReichButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iKSReichPos = iKSReichCount;
                    break;
                }
                iKSReichCount++;
            }
            if(iKSReichPos < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify reichweite for K/S", "unknown reichweite", JOptionPane.OK_OPTION);
                return;
            }
            // Replaced by the switch below, 0 or 1.
            int iKSReich = 0;
            switch(iKSReichPos) {
                case 0:
                    iKSReich = 0;
                    // The reichweite text carries its own leading space because the state text has
                    // none after it. Example: "KSS WAT R1".
                    sbDescription.append(" R0");
                    break;
                case 1:
                    iKSReich = 1;
                    sbDescription.append(" R1");
                    break;
                default:
                    assert false;
            }

            AbstractLayer[] layers = null;
            Probability probab = null;
            int iPhaseType = -1;
            switch(iKSComp) {
                case 56:
                    // Two slots: kaolinite and one two-layer smectite. Example: KS, GLY, R0 gives
                    // "KS GLY R0".
                    layers = new AbstractLayer[2];
                    if(iKSState == GLY) {
                        layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                    }
                    else if(iKSState == WAT) {
                        layers[1] = new DiSmectiteTwoWatLayer(_patternParams);
                    }
                    // Kaolinite goes into slot 0 after the smectite slots are filled. Activation
                    // follows inside the same case, so every slot is set by then.
                    layers[0] = new KaoliniteLayer(_patternParams);
                    // All slots are set at this point, so activating both is valid.
                    if(_bAllGenesActive) {
                        layers[0].setGenesActive(true);
                        layers[1].setGenesActive(true);
                    }
                    // Two layers use ProbabCondition20 or 21, and three layers 30 or 31. The
                    // second digit is the reichweite.
                    if(iKSReich == 0) {
                        probab = new ProbabCondition20();
                    }
                    else {
                        assert iKSReich == 1;
                        probab = new ProbabCondition21();
                    }
                    // The composition code becomes the phase type.
                    iPhaseType = 56;
                    break;
                case 57:
                    // Three slots: kaolinite, two-layer smectite and one-layer smectite.
                    layers = new AbstractLayer[3];
                    if(iKSState == GLY) {
                        layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                        layers[2] = new DiSmectiteOneGlyLayer(_patternParams);
                    }
                    else if(iKSState == WAT) {
                        layers[1] = new DiSmectiteTwoWatLayer(_patternParams);
                        layers[2] = new DiSmectiteOneWatLayer(_patternParams);
                    }
                    layers[0] = new KaoliniteLayer(_patternParams);
                    if(_bAllGenesActive) {
                        layers[0].setGenesActive(true);
                        layers[1].setGenesActive(true);
                        layers[2].setGenesActive(true);
                    }
                    if(iKSReich == 0) {
                        probab = new ProbabCondition30();
                    }
                    else {
                        assert iKSReich == 1;
                        probab = new ProbabCondition31();
                    }
                    iPhaseType = 57;
                    break;
                default:
                    assert false;
            }
            // From slot 2 onward, smectite layers share slot 1's "oct iron content". Kaolinite in
            // slot 0 does not take part, and with 56 the loop does nothing.
            for(int i=2; i < layers.length; i++) {
                layers[i].shareConnector(layers[1], "oct iron content");
            }

            // No TMean value or limit is set for K/S phases.
            phase = new MixedLayerPhase(_patternParams,
                                                      layers,
                                                      null,
                                                      probab,
                                                      iPhaseType,
                                                      _bWithSigmaStar);
            phase.setDescription(sbDescription.toString());
        }

        else if(_kiRadioButton.isSelected()) {
            // kaoliniteIllite ====================================

            StringBuffer sbDescription = new StringBuffer(20);

            //get reichweite:
            int iKIReichPos = -1;
            // Counts positions in the K/I reichweite group.
            int iKIReichCount = 0;
            for(Enumeration enu = _kiReichButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iKIReichPos = iKIReichCount;
                    break;
                }
                iKIReichCount++;
            }
            if(iKIReichPos < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify reichweite for K/S", "unknown reichweite", JOptionPane.OK_OPTION);
                return;
            }
            // Example: R1 gives "KI R1".
            sbDescription.append("KI");
            int iKIReich = 0;
            switch(iKIReichPos) {
                case 0:
                    iKIReich = 0;
                    sbDescription.append(" R0");
                    break;
                case 1:
                    iKIReich = 1;
                    sbDescription.append(" R1");
                    break;
                default:
                    assert false;
            }

            AbstractLayer[] layers = null;
            Probability probab = null;
            int iPhaseType = -1;
            // The two layers, KaoliniteLayer and Halloysite10ALayer, are fixed. Only the
            // reichweite is chosen, and the phase type is 58.
            layers = new AbstractLayer[2];
            // Kaolinite in slot 0 and a 10 Å halloysite layer in slot 1, in every case.
            layers[0] = new KaoliniteLayer(_patternParams);
            layers[1] = new Halloysite10ALayer(_patternParams);
            if(_bAllGenesActive) {
                layers[0].setGenesActive(true);
                layers[1].setGenesActive(true);
            }
            if(iKIReich == 0) {
                probab = new ProbabCondition20();
            }
            else {
                assert iKIReich == 1;
                probab = new ProbabCondition21();
            }
            iPhaseType = 58;

            // No edge and no TMean setting for K/I.
            phase = new MixedLayerPhase(_patternParams,
                                        layers,
                                        null,
                                        probab,
                                        iPhaseType,
                                        _bWithSigmaStar);
            phase.setDescription(sbDescription.toString());
        }
        else if(_serpentineRadioButton.isSelected()) {
            // serpentine ====================================
            AbstractLayer serpentineLayer = new SerpentineLayer(_patternParams);
            // Serpentine alone, with TMean left as the Phase constructor sets it.
            if(_bAllGenesActive) {
                serpentineLayer.setGenesActive(true);
            }

            phase = new Phase(_patternParams,
                              serpentineLayer,
                              null,
                              55,
                              _bWithSigmaStar);
            phase.setDescription("Serpentine");
        }
        else if(_triTriChloriteWithSilicateEdgesRadioButton.isSelected()) {
            // The same layer class as the plain tri-tri chlorite row.
            AbstractLayer triTriChloriteLayer = new TriTriChloriteLayer(_patternParams);
            if(_bAllGenesActive) {
                triTriChloriteLayer.setGenesActive(true);
            }
            // The silicate-edge variant passes a BruciteEdgeZero as the edge, and the brucite-edge
            // variant passes a BruciteEdge. Both are tri-tri chlorite of type 53.
            AbstractEdge silicateEdge = new BruciteEdgeZero(_patternParams);

            // The edge object is the only difference from the plain chlorite phase apart from the
            // starting values.
            phase = new Phase(_patternParams,
                              triTriChloriteLayer,
                              silicateEdge,
                              53,
                              _bWithSigmaStar);
            // TMean starts at 40.0 with no limits set in this branch.
            phase.setTMeanGeneValue(HIGH_INITIAL_THICKNESS);
            // The edge variants also start sigma star at 2.0. The plain chlorite phases below do
            // not set it.
            phase.setSigmaStarGeneValue(2.00);
            phase.setDescription("tri-tri-octahedral chlorite with silicate edges");
        }
        else if(_triTriChloriteWithBruciteEdgesRadioButton.isSelected()) {
            // The brucite-edge variant repeats the silicate-edge steps with a BruciteEdge.
            AbstractLayer triTriChloriteLayer = new TriTriChloriteLayer(_patternParams);
            if(_bAllGenesActive) {
                triTriChloriteLayer.setGenesActive(true);
            }
            AbstractEdge bruciteEdge = new BruciteEdge(_patternParams);

            // Type 53, the same as every chlorite phase here.
            phase = new Phase(_patternParams,
                              triTriChloriteLayer,
                              bruciteEdge,
                              53,
                              _bWithSigmaStar);
            phase.setTMeanGeneValue(HIGH_INITIAL_THICKNESS);
            phase.setSigmaStarGeneValue(2.00);
            phase.setDescription("tri-tri-octahedral chlorite with brucite edges");
        }
        else if(_triTriChloriteRadioButton.isSelected()) {
            // triTriChlorite ====================================
            AbstractLayer chloriteLayer = new TriTriChloriteLayer(_patternParams);
            // The plain variant builds the same layer with no edge.
            if(_bAllGenesActive) {
                chloriteLayer.setGenesActive(true);
            }

            // All four chlorite phases, with or without edges, share type 53.
            phase = new Phase(_patternParams,
                              chloriteLayer,
                              null,
                              53,
                              _bWithSigmaStar);
            // TMean starts at 40.0, while sigma star is left as the constructor sets it.
            phase.setTMeanGeneValue(HIGH_INITIAL_THICKNESS);

            phase.setDescription("tri-tri-octahedral Chlorite");
        }
        else if(_diTriChloriteRadioButton.isSelected()) {
            // diTriChlorite ====================================
            AbstractLayer chloriteLayer = new ChloriteLayer(_patternParams);
            if(_bAllGenesActive) {
                chloriteLayer.setGenesActive(true);
            }

            // Same type 53 and no edge.
            phase = new Phase(_patternParams,
                              chloriteLayer,
                              null,
                              53,
                              _bWithSigmaStar);
            phase.setTMeanGeneValue(HIGH_INITIAL_THICKNESS);

            phase.setDescription("di-tri-octahedral Chlorite");
        }
        else if(_csRadioButton.isSelected()) {
            // C/S ====================================
            StringBuffer sbDescription = new StringBuffer(20);

            // get number of components:
            int iCSCompPos = -1;
            // Counts positions in the Ch/S count group.
            int iCSCompCount = 0;
            for(Enumeration enu = _csCompButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iCSCompPos = iCSCompCount;
                    break;
                }
                iCSCompCount++;
            }
            if(iCSCompPos < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify number of components for Ch/S", "unknown no of components", JOptionPane.OK_OPTION);
                return;
            }
            // Replaced by 54 or 68 in the switch below.
            int iCSComp = 0;
            switch(iCSCompPos) {
                case 0:
                    // 54 means two layer types and 68 means three. The code also sizes the layer
                    // array and is passed as the phase type.
                    iCSComp = 54;
                    sbDescription.append("Ch/S ");
                    break;
                case 1:
                    iCSComp = 68;
                    sbDescription.append("Ch/SS ");
                    break;
                default:
                    assert false;
            }

            // get state:
            int iCSStatePos = 0;
            // -1 until the selected state button sets GLY or WAT.
            int iCSState = -1;
            for(Enumeration enu = _csStateButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    if(iCSStatePos == 0) {
                        iCSState = GLY; // gly
                        // The state text carries a trailing space here, so the octahedral text
                        // follows directly.
                        sbDescription.append("GLY").append(" ");
                    }
                    else if(iCSStatePos == 1) {
                        iCSState = WAT; // wat
                        sbDescription.append("WAT").append(" ");
                    }
                    else {
                        assert false;
                    }
                }
                iCSStatePos++;
            }
            if(iCSState < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify the state of Ch/S", "unknown state", JOptionPane.OK_OPTION);
                return;
            }

            // determination of octahedral part:
            int iCSOctaPos = -1;
            // Position scan in the Tri/Di group, which starts at Tri.
            int iCSOctaCount = 0;
            for(Enumeration enu = _csOctaButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iCSOctaPos = iCSOctaCount;
                    break;
                }
                iCSOctaCount++;
            }
            // Position 0 is trioctahedral in this group. No selection falls to di- without a
            // message.
            boolean bCSmectTriOctahedral = iCSOctaPos == 0;
            if(bCSmectTriOctahedral) {
                sbDescription.append("tri- ");
            }
            else {
                sbDescription.append("di- ");
            }

            //get CS reichweite:
            int iCSReichPos = -1;
            // Counts positions in the Ch/S reichweite group.
            int iCSReichCount = 0;
            for(Enumeration enu = _csReichButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iCSReichPos = iCSReichCount;
                    break;
                }
                iCSReichCount++;
            }
            if(iCSReichPos < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify reichweite for Ch/S", "unknown reichweite", JOptionPane.OK_OPTION);
                return;
            }
            // Replaced by the switch below, 0 or 1.
            int iCSReich = 0;
            switch(iCSReichPos) {
                case 0:
                    iCSReich = 0;
                    sbDescription.append("R0");
                    break;
                case 1:
                    iCSReich = 1;
                    sbDescription.append("R1");
                    break;
                default:
                    assert false;
            }

            // Slot 2 exists only for 68 and receives the one-layer smectite. Chlorite goes into
            // slot 0 after the smectites.
            AbstractLayer[] layers = iCSComp == 54 ? new AbstractLayer[2] : new AbstractLayer[3];
            // Slot 1 always gets the two-layer smectite. Slot 2, present only for 68, gets the
            // one-layer smectite.
            if(iCSState == GLY) { // gly
                if(bCSmectTriOctahedral) {
                    layers[1] = new TriSmectiteTwoGlyLayer(_patternParams);
                    if(iCSComp == 68) {
                        layers[2] = new TriSmectiteOneGlyLayer(_patternParams);
                    }
                }
                else {
                    layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                    if(iCSComp == 68) {
                        layers[2] = new DiSmectiteOneGlyLayer(_patternParams);
                    }
                }
            }
            else if(iCSState == WAT) { // wat
                if(bCSmectTriOctahedral) {
                    layers[1] = new TriSmectiteTwoWatLayer(_patternParams);
                    if(iCSComp == 68) {
                        layers[2] = new TriSmectiteOneWatLayer(_patternParams);
                    }
                }
                else {
                    layers[1] = new DiSmectiteTwoWatLayer(_patternParams);
                    if(iCSComp == 68) {
                        layers[2] = new DiSmectiteOneWatLayer(_patternParams);
                    }
                }
            }
            else {
                assert false;
            }
            // Chlorite goes into slot 0 after the smectites are placed.
            layers[0] = new ChloriteLayer(_patternParams);
            // Runs after every slot is filled.
            if(_bAllGenesActive) {
                for(int i=0; i < layers.length; i++) {
                    layers[i].setGenesActive(true);
                }
            }

            // With 54 the array has two slots, so this loop does nothing.
            for(int i=2; i < layers.length; i++) {
                layers[i].shareConnector(layers[1], "oct iron content");
            }

            // Example: 54, GLY, trioctahedral, R0 gives "Ch/S GLY tri- R0" with ProbabCondition20.
            Probability probab = null;
            // Example: 68 with R1 gives ProbabCondition31.
            if(iCSReich == 0) {
                if(iCSComp == 54) {
                    probab = new ProbabCondition20();
                }
                else {
                    assert iCSComp == 68;
                    probab = new ProbabCondition30();
                }
            }
            else if(iCSReich == 1) {
                if(iCSComp == 54) {
                    probab = new ProbabCondition21();
                }
                else {
                    assert iCSComp == 68;
                    probab = new ProbabCondition31();
                }
            }
            else {
                assert false;
            }
            // The composition code, 54 or 68, is passed as the phase type.
            phase = new MixedLayerPhase(_patternParams,
                                                      layers,
                                                      null,
                                                      probab,
                                                      iCSComp,
                                                      _bWithSigmaStar);
            phase.setDescription(sbDescription.toString());
        }
        else if(_cSerpRadioButton.isSelected()) {
            // Ch/Serp R0 and R1 differ only in the probability condition. Both use type 58, the
            // same code as K/I.
            AbstractLayer[] layers = new AbstractLayer[]{new TriTriChloriteLayer(_patternParams), new SerpentineLayer(_patternParams)};

            // Both layers are created in the array initialiser, so activation can run right away.
            if(_bAllGenesActive) {
                layers[0].setGenesActive(true);
                layers[1].setGenesActive(true);
            }
            // R0 uses ProbabCondition20.
            phase = new MixedLayerPhase(_patternParams, layers, null,
                                                      new ProbabCondition20(),
                                                      58,
                                                      _bWithSigmaStar);
            phase.setDescription("Ch/Serp R0");
        }
        else if(_cSerpR1RadioButton.isSelected()) {
            AbstractLayer[] layers = new AbstractLayer[]{new TriTriChloriteLayer(_patternParams), new SerpentineLayer(_patternParams)};

            if(_bAllGenesActive) {
                layers[0].setGenesActive(true);
                layers[1].setGenesActive(true);
            }
            // R1 uses ProbabCondition21, and that is the only difference from the R0 branch.
            phase = new MixedLayerPhase(_patternParams, layers, null,
                                                      new ProbabCondition21(),
                                                      58,
                                                      _bWithSigmaStar);
            phase.setDescription("Ch/Serp R1");
        }
        else if(_ssRadioButton.isSelected()) {
            // Serp/S ====================================
            StringBuffer sbDescription = new StringBuffer(20);

            // get number of components:
            int iSSCompPos = -1;
            // Counts positions in the Serp/S count group.
            int iSSCompCount = 0;
            for(Enumeration enu = _ssCompButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iSSCompPos = iSSCompCount;
                    break;
                }
                iSSCompCount++;
            }
            if(iSSCompPos < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify number of components for Serp/S", "unknown no of components", JOptionPane.OK_OPTION);
                return;
            }
            // Replaced by 59 or 60 in the switch below.
            int iSSComp = 0;
            switch(iSSCompPos) {
                case 0:
                    // 59 and 60 also become the phase type through iPhaseType.
                    iSSComp = 59;
                    sbDescription.append("Serp/S ");
                    break;
                case 1:
                    iSSComp = 60;
                    sbDescription.append("Serp/SS ");
                    break;
                default:
                    assert false;
            }

            // determination of octahedral part:
            int iSSOctaPos = -1;
            // Position scan in the octahedral group, where Di starts selected.
            int iSSOctaCount = 0;
            for(Enumeration enu = _ssOctaButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iSSOctaPos = iSSOctaCount;
                    break;
                }
                iSSOctaCount++;
            }
            // Position 0 is trioctahedral. No selection gives di- without a message.
            boolean bSSmectTriOctahedral = iSSOctaPos == 0;
            if(bSSmectTriOctahedral) {
                sbDescription.append("tri- ");
            }
            else {
                sbDescription.append("di- ");
            }

            // get state:
            int iSSStatePos = 0;
            // -1 until the selected state button sets GLY or WAT.
            int iSSState = -1;
            for(Enumeration enu = _ssStateButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    if(iSSStatePos == 0) {
                        iSSState = GLY; // gly
                        sbDescription.append("GLY").append(' ');
                    }
                    else if(iSSStatePos == 1) {
                        iSSState = WAT; // wat
                        sbDescription.append("WAT").append(' ');
                    }
                    else {
                        assert false;
                    }
                }
                iSSStatePos++;
            }
            if(iSSState < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify the state of Serp/S", "unknown state", JOptionPane.OK_OPTION);
                return;
            }

            //get SS reichweite:
            int iSSReichPos = -1;
            // Counts positions in the Serp/S reichweite group.
            int iSSReichCount = 0;
            for(Enumeration enu = _ssReichButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iSSReichPos = iSSReichCount;
                    break;
                }
                iSSReichCount++;
            }
            if(iSSReichPos < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify reichweite for Serp/S", "unknown reichweite", JOptionPane.OK_OPTION);
                return;
            }
            // Replaced by the switch below, 0 or 1.
            int iSSReich = 0;
            switch(iSSReichPos) {
                case 0:
                    iSSReich = 0;
                    sbDescription.append("R0");
                    break;
                case 1:
                    iSSReich = 1;
                    sbDescription.append("R1");
                    break;
                default:
                    assert false;
            }

            // Always set by the switch below.
            AbstractLayer[] layers = null;
            Probability probab = null;
            // Example: 60, dioctahedral, WAT, R1 gives "Serp/SS di- WAT R1" with three layers and
            // ProbabCondition31.
            int iPhaseType = iSSComp;
            switch(iSSComp) {
                case 59:
                    // Two slots: serpentine and one two-layer smectite. Example: 59, Tri, GLY, R0
                    // gives "Serp/S tri- GLY R0".
                    layers = new AbstractLayer[2];
                    if(iSSState == GLY) { // gly
                        if(bSSmectTriOctahedral) {
                            layers[1] = new TriSmectiteTwoGlyLayer(_patternParams);
                        }
                        else {
                            layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                        }
                    }
                    else if(iSSState == WAT) { // wat
                        if(bSSmectTriOctahedral) {
                            layers[1] = new TriSmectiteTwoWatLayer(_patternParams);
                        }
                        else {
                            layers[1] = new DiSmectiteTwoWatLayer(_patternParams);
                        }
                    }
                    // Serpentine goes into slot 0 after the smectite slots are filled.
                    layers[0] = new SerpentineLayer(_patternParams);
                    if(_bAllGenesActive) {
                        layers[0].setGenesActive(true);
                        layers[1].setGenesActive(true);
                    }
                    if(iSSReich == 0) {
                        probab = new ProbabCondition20();
                    }
                    else {
                        assert iSSReich == 1;
                        probab = new ProbabCondition21();
                    }
                    break;
                case 60:
                    // Three slots: serpentine, two-layer smectite and one-layer smectite.
                    layers = new AbstractLayer[3];
                    if(iSSState == GLY) { // gly
                        if(bSSmectTriOctahedral) {
                            layers[1] = new TriSmectiteTwoGlyLayer(_patternParams);
                            layers[2] = new TriSmectiteOneGlyLayer(_patternParams);
                        }
                        else {
                            layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                            layers[2] = new DiSmectiteOneGlyLayer(_patternParams);
                        }
                    }
                    else if(iSSState == WAT) { // wat
                        if(bSSmectTriOctahedral) {
                            layers[1] = new TriSmectiteTwoWatLayer(_patternParams);
                            layers[2] = new TriSmectiteOneWatLayer(_patternParams);
                        }
                        else {
                            layers[1] = new DiSmectiteTwoWatLayer(_patternParams);
                            layers[2] = new DiSmectiteOneWatLayer(_patternParams);
                        }
                    }
                    layers[0] = new SerpentineLayer(_patternParams);
                    if(_bAllGenesActive) {
                        layers[0].setGenesActive(true);
                        layers[1].setGenesActive(true);
                        layers[2].setGenesActive(true);
                    }
                    if(iSSReich == 0) {
                        probab = new ProbabCondition30();
                    }
                    else {
                        assert iSSReich == 1;
                        probab = new ProbabCondition31();
                    }
                    break;
                default:
                    assert false;
            }
            // Smectites from slot 2 share slot 1's "oct iron content". With 59 there is no slot 2.
            for(int i=2; i < layers.length; i++) {
                // With 60 the one-layer smectite in slot 2 follows slot 1's iron content.
                layers[i].shareConnector(layers[1], "oct iron content");
            }

            // No TMean value or limit is set for Serp/S phases.
            phase = new MixedLayerPhase(_patternParams,
                                                      layers,
                                                      null,
                                                      probab,
                                                      iPhaseType,
                                                      _bWithSigmaStar);
            phase.setDescription(sbDescription.toString());
        }
        else if(_ssRadioButton.isSelected()) {
            // Serp/S ========================================
            StringBuffer sbDescription = new StringBuffer(20);

            // get number of components:
            int iSSCompPos = -1;
            int iSSCompCount = 0;
            for(Enumeration enu = _ssCompButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iSSCompPos = iSSCompCount;
                    break;
                }
                iSSCompCount++;
            }
            if(iSSCompPos < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify number of components for Serp/S", "unknown no of components", JOptionPane.OK_OPTION);
                return;
            }
            int iSSComp = 0;
            switch(iSSCompPos) {
                case 0:
                    iSSComp = 59;
                    sbDescription.append("Serp/S ");
                    break;
                case 1:
                    iSSComp = 60;
                    sbDescription.append("Serp/SS ");
                    break;
                default:
                    assert false;
            }

            // determination of octahedral part:
            int iSSOctaPos = -1;
            int iSSOctaCount = 0;
            for(Enumeration enu = _ssOctaButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iSSOctaPos = iSSOctaCount;
                    break;
                }
                iSSOctaCount++;
            }
            boolean bSSmectTriOctahedral = iSSOctaPos == 0;
            if(bSSmectTriOctahedral) {
                sbDescription.append("tri- ");
            }
            else {
                sbDescription.append("di- ");
            }

            // get state:
            int iSSStatePos = 0;
            int iSSState = -1;
            for(Enumeration enu = _ssStateButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    if(iSSStatePos == 0) {
                        iSSState = GLY; // gly
                        sbDescription.append("GLY").append(' ');
                    }
                    else if(iSSStatePos == 1) {
                        iSSState = WAT; // wat
                        sbDescription.append("WAT").append(' ');
                    }
                    else {
                        assert false;
                    }
                }
                iSSStatePos++;
            }
            if(iSSState < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify the state of Serp/S", "unknown state", JOptionPane.OK_OPTION);
                return;
            }

            //get SS reichweite:
            int iSSReichPos = -1;
            int iSSReichCount = 0;
            for(Enumeration enu = _ssReichButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iSSReichPos = iSSReichCount;
                    break;
                }
                iSSReichCount++;
            }
            if(iSSReichPos < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify reichweite for Serp/S", "unknown reichweite", JOptionPane.OK_OPTION);
                return;
            }
            int iSSReich = 0;
            switch(iSSReichPos) {
                case 0:
                    iSSReich = 0;
                    sbDescription.append("R0");
                    break;
                case 1:
                    iSSReich = 1;
                    sbDescription.append("R1");
                    break;
                default:
                    assert false;
            }

            AbstractLayer[] layers = null;
            Probability probab = null;
            int iPhaseType = iSSComp;
            switch(iSSComp) {
                case 59:
                    layers = new AbstractLayer[2];
                    if(iSSState == GLY) { // gly
                        if(bSSmectTriOctahedral) {
                            layers[1] = new TriSmectiteTwoGlyLayer(_patternParams);
                        }
                        else {
                            layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                        }
                    }
                    else if(iSSState == WAT) { // wat
                        if(bSSmectTriOctahedral) {
                            layers[1] = new TriSmectiteTwoWatLayer(_patternParams);
                        }
                        else {
                            layers[1] = new DiSmectiteTwoWatLayer(_patternParams);
                        }
                    }
                    layers[0] = new SerpentineLayer(_patternParams);
                    if(_bAllGenesActive) {
                        layers[0].setGenesActive(true);
                        layers[1].setGenesActive(true);
                    }
                    if(iSSReich == 0) {
                        probab = new ProbabCondition20();
                    }
                    else {
                        assert iSSReich == 1;
                        probab = new ProbabCondition21();
                    }
                    break;
                case 60:
                    layers = new AbstractLayer[3];
                    if(iSSState == GLY) { // gly
                        if(bSSmectTriOctahedral) {
                            layers[1] = new TriSmectiteTwoGlyLayer(_patternParams);
                            layers[2] = new TriSmectiteOneGlyLayer(_patternParams);
                        }
                        else {
                            layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                            layers[2] = new DiSmectiteOneGlyLayer(_patternParams);
                        }
                    }
                    else if(iSSState == WAT) { // wat
                        if(bSSmectTriOctahedral) {
                            layers[1] = new TriSmectiteTwoWatLayer(_patternParams);
                            layers[2] = new TriSmectiteOneWatLayer(_patternParams);
                        }
                        else {
                            layers[1] = new DiSmectiteTwoWatLayer(_patternParams);
                            layers[2] = new DiSmectiteOneWatLayer(_patternParams);
                        }
                    }
                    layers[0] = new SerpentineLayer(_patternParams);
                    if(_bAllGenesActive) {
                        layers[0].setGenesActive(true);
                        layers[1].setGenesActive(true);
                        layers[2].setGenesActive(true);
                    }
                    if(iSSReich == 0) {
                        probab = new ProbabCondition30();
                    }
                    else {
                        assert iSSReich == 1;
                        probab = new ProbabCondition31();
                    }
                    break;
                default:
                    assert false;
            }
            for(int i=2; i < layers.length; i++) {
                layers[i].shareConnector(layers[1], "oct iron content");
            }

            phase = new MixedLayerPhase(_patternParams,
                                                      layers,
                                                      null,
                                                      probab,
                                                      iPhaseType,
                                                      _bWithSigmaStar);
            phase.setDescription(sbDescription.toString());
        }
        else if(_chssRadioButton.isSelected()) {
            // Ch/Serp/S ========================================
            StringBuffer sbDescription = new StringBuffer(20);

            // get number of components:
            int iSSCompPos = -1;
            // Counts positions in the Ch/serp/smect count group.
            int iSSCompCount = 0;
            for(Enumeration enu = _chssCompButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iSSCompPos = iSSCompCount;
                    break;
                }
                iSSCompCount++;
            }
            if(iSSCompPos < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify number of components for Ch/Serp/S", "unknown no of components", JOptionPane.OK_OPTION);
                return;
            }
            // Replaced by 59 or 60 in the switch below.
            int iSSComp = 0;
            switch(iSSCompPos) {
                case 0:
                    // These are the same 59 and 60 codes as Serp/S, and they become the phase type
                    // here too, although the layer counts are one higher: three and four.
                    iSSComp = 59;
                    sbDescription.append("Ch/Serp/S ");
                    break;
                case 1:
                    iSSComp = 60;
                    sbDescription.append("Ch/Serp/SS ");
                    break;
                default:
                    assert false;
            }

            // determination of octahedral part:
            int iSSOctaPos = -1;
            int iSSOctaCount = 0;
            for(Enumeration enu = _chssOctaButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iSSOctaPos = iSSOctaCount;
                    break;
                }
                iSSOctaCount++;
            }
            // Position 0 is Tri here too, and no selection falls back to di-.
            boolean bSSmectTriOctahedral = iSSOctaPos == 0;
            if(bSSmectTriOctahedral) {
                sbDescription.append("tri- ");
            }
            else {
                sbDescription.append("di- ");
            }

            // get state:
            int iSSStatePos = 0;
            // -1 until the selected state button sets GLY or WAT.
            int iSSState = -1;
            for(Enumeration enu = _chssStateButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    if(iSSStatePos == 0) {
                        iSSState = GLY; // gly
                        sbDescription.append("GLY").append(' ');
                    }
                    else if(iSSStatePos == 1) {
                        iSSState = WAT; // wat
                        sbDescription.append("WAT").append(' ');
                    }
                    else {
                        assert false;
                    }
                }
                iSSStatePos++;
            }
            if(iSSState < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify the state of Ch/Serp/S", "unknown state", JOptionPane.OK_OPTION);
                return;
            }

            //get SS reichweite:
            int iSSReichPos = -1;
            // Counts positions in the Ch/serp/smect reichweite group.
            int iSSReichCount = 0;
            for(Enumeration enu = _chssReichButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iSSReichPos = iSSReichCount;
                    break;
                }
                iSSReichCount++;
            }
            if(iSSReichPos < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify reichweite for Serp/S", "unknown reichweite", JOptionPane.OK_OPTION);
                return;
            }
            // Replaced by the switch below, 0 or 1.
            int iSSReich = 0;
            switch(iSSReichPos) {
                case 0:
                    iSSReich = 0;
                    sbDescription.append("R0");
                    break;
                case 1:
                    iSSReich = 1;
                    sbDescription.append("R1");
                    break;
                default:
                    assert false;
            }

            AbstractLayer[] layers = null;
            Probability probab = null;
            // Example: 60, Di, WAT, R1 gives "Ch/Serp/SS di- WAT R1", phase type 60, four layers
            // and ProbabCondition41.
            int iPhaseType = iSSComp;
            switch(iSSComp) {
                case 59:
                    // Chlorite is in slot 0, serpentine in slot 1, and smectites from slot 2
                    // onward.
                    layers = new AbstractLayer[3];

                    // Slot 2 always receives the two-layer smectite for the chosen state and
                    // octahedral type.
                    if(iSSState == GLY) { // gly
                        if(bSSmectTriOctahedral) {
                            layers[2] = new TriSmectiteTwoGlyLayer(_patternParams);
                        }
                        else {
                            layers[2] = new DiSmectiteTwoGlyLayer(_patternParams);
                        }
                    }
                    else if(iSSState == WAT) { // wat
                        if(bSSmectTriOctahedral) {
                            layers[2] = new TriSmectiteTwoWatLayer(_patternParams);
                        }
                        else {
                            layers[2] = new DiSmectiteTwoWatLayer(_patternParams);
                        }
                    }
                    // Serpentine and chlorite are set after the smectite, filling slots 1 and 0.
                    layers[1] = new SerpentineLayer(_patternParams);
                    layers[0] = new ChloriteLayer(_patternParams);
                    if(_bAllGenesActive) {
                        layers[0].setGenesActive(true);
                        layers[1].setGenesActive(true);
                        layers[2].setGenesActive(true);
                    }
                    // Three layers use ProbabCondition30 or 31, and four layers 40 or 41.
                    if(iSSReich == 0) {
                        probab = new ProbabCondition30();
                    }
                    else {
                        assert iSSReich == 1;
                        probab = new ProbabCondition31();
                    }
                    break;
                case 60:
                    // Four slots: chlorite, serpentine, two-layer smectite and one-layer smectite.
                    layers = new AbstractLayer[4];
                    if(iSSState == GLY) { // gly
                        if(bSSmectTriOctahedral) {
                            layers[2] = new TriSmectiteTwoGlyLayer(_patternParams);
                            layers[3] = new TriSmectiteOneGlyLayer(_patternParams);
                        }
                        else {
                            layers[2] = new DiSmectiteTwoGlyLayer(_patternParams);
                            layers[3] = new DiSmectiteOneGlyLayer(_patternParams);
                        }
                    }
                    else if(iSSState == WAT) { // wat
                        if(bSSmectTriOctahedral) {
                            layers[2] = new TriSmectiteTwoWatLayer(_patternParams);
                            layers[3] = new TriSmectiteOneWatLayer(_patternParams);
                        }
                        else {
                            layers[2] = new DiSmectiteTwoWatLayer(_patternParams);
                            layers[3] = new DiSmectiteOneWatLayer(_patternParams);
                        }
                    }
                    layers[1] = new SerpentineLayer(_patternParams);
                    layers[0] = new ChloriteLayer(_patternParams);
                    if(_bAllGenesActive) {
                        layers[0].setGenesActive(true);
                        layers[1].setGenesActive(true);
                        layers[2].setGenesActive(true);
                        layers[3].setGenesActive(true);
                    }
                    // Four layer types use ProbabCondition40 or 41.
                    if(iSSReich == 0) {
                        probab = new ProbabCondition40();
                    }
                    else {
                        assert iSSReich == 1;
                        probab = new ProbabCondition41();
                    }
                    break;
                default:
                    assert false;
            }
            // Slot 1 in this branch holds the serpentine layer, so the smectite layers from slot 3
            // onward share the "oct iron content" connector of the first smectite in slot 2.
            // Chlorite in slot 0 and serpentine in slot 1 do not take part.
            for(int i=3; i < layers.length; i++) {
                layers[i].shareConnector(layers[2], "oct iron content");
            }

            // No TMean value or limit is set for Ch/serp/smect phases.
            phase = new MixedLayerPhase(_patternParams,
                                                      layers,
                                                      null,
                                                      probab,
                                                      iPhaseType,
                                                      _bWithSigmaStar);
            phase.setDescription(sbDescription.toString());
        }
        else if(_talcRadioButton.isSelected()) {
            // Talc ====================================
            AbstractLayer talcLayer = new TalcLayer(_patternParams);
            // Activation runs before the phase is built.
            if(_bAllGenesActive) {
                talcLayer.setGenesActive(true);
            }

            // Talc is type 61 and pyrophyllite, below, type 62. Both start TMean at 40.0.
            phase = new Phase(_patternParams,
                              talcLayer,
                              null,
                              61,
                              _bWithSigmaStar);
            // TMean starts at 40.0 with no limits set here.
            phase.setTMeanGeneValue(HIGH_INITIAL_THICKNESS);
            phase.setDescription("Talc");
        }
        else if(_pyroRadioButton.isSelected()) {
            // Pyrophyllite ====================================
            AbstractLayer pyroLayer = new PyrophylliteLayer(_patternParams);
            if(_bAllGenesActive) {
                pyroLayer.setGenesActive(true);
            }

            phase = new Phase(_patternParams,
                              pyroLayer,
                              null,
                              62,
                              _bWithSigmaStar);
            // Same starting TMean as talc.
            phase.setTMeanGeneValue(HIGH_INITIAL_THICKNESS);
            phase.setDescription("Pyrophyllite");
        }
        else if(_itsvRadioButton.isSelected()) {
            //=== I/T/S/S ========================================
            StringBuffer sbDescription = new StringBuffer(20);
            // Example: WAT, R1 gives "I/T/S/S WAT R1", because the reichweite text brings its own
            // leading space.
            sbDescription.append("I/T/S/S ");

            //states:
            int iITSVStatePos = 0;
            // -1 until the selected state button sets GLY or WAT.
            int iITSVState = -1;
            for(Enumeration enu = _itsvStateButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    if(iITSVStatePos == 0) {
                        iITSVState = GLY; // gly
                        sbDescription.append("GLY");
                    }
                    else if(iITSVStatePos == 1) {
                        iITSVState = WAT; // wat
                        sbDescription.append("WAT");
                    }
                    else {
                        assert false;
                    }
                }
                iITSVStatePos++;
            }
            if(iITSVState < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify the state of I/T/S/S", "unknown state", JOptionPane.OK_OPTION);
                return;
            }

            //get ITSV reichweite:
            int iITSVReichPos = -1;
            // Counts positions in the I/T/S/S reichweite group.
            int iITSVReichCount = 0;
            for(Enumeration enu = _itsvReichButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iITSVReichPos = iITSVReichCount;
                    break;
                }
                iITSVReichCount++;
            }
            if(iITSVReichPos < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify reichweite for I/T/S/S", "unknown reichweite", JOptionPane.OK_OPTION);
                return;
            }
            // Replaced by the switch below, 0 or 1.
            int iITSVReich = 0;
            switch(iITSVReichPos) {
                case 0:
                    iITSVReich = 0;
                    sbDescription.append(" R0");
                    break;
                case 1:
                    iITSVReich = 1;
                    sbDescription.append(" R1");
                    break;
                default:
                    assert false;
            }

            // ini structure itself:
            AbstractLayer[] layers = new AbstractLayer[4];
            // Illite and tabilite in slots 0 and 1 are fixed. Only the smectites in slots 2 and 3
            // depend on the state.
            layers[0] = new IlliteLayer(_patternParams);
            layers[1] = new TabiliteLayer(_patternParams);
            if(iITSVState == GLY) { // gly
                layers[2] = new DiSmectiteTwoGlyLayer(_patternParams);
                layers[3] = new DiSmectiteOneGlyLayer(_patternParams);
            }
            else {
                assert iITSVState == WAT;
                layers[2] = new DiSmectiteTwoWatLayer(_patternParams);
                layers[3] = new DiSmectiteOneWatLayer(_patternParams);
            }
            if(_bAllGenesActive) {
                for(int i=0; i < layers.length; i++) {
                    layers[i].setGenesActive(true);
                }
            }
            // narrow the d-spacing range of the illite:
            AbstractLayerGene[] aGenes = layers[0].getGenes();
            // The same name-based lookup of the d-spacing gene as in the heated branch.
            AbstractLayerGene dSpacingGene = null;
            for(int i=0; i < aGenes.length; i++) {
                if(aGenes[i].getName().equals("d-spacing")) {
                    dSpacingGene = aGenes[i];
                    break;
                }
            }
            // With assertions off, a missing gene would surface as a NullPointerException on the
            // next call.
            assert dSpacingGene != null : "Searching for D_SPACING gene in illite failed";
            // Unlike in the heated branch, the illite d-spacing gene stays active here. Only its
            // limits are narrowed, through its connector, to 9.94 to 9.98, so a fit can move it
            // only within that band.
            dSpacingGene.getConnector().getGene().setLimits(9.94, 9.98);
            // Always ProbabCondition40 or 41.
            Probability probab = null;
            // With four layer types always, only ProbabCondition40 and 41 apply.
            if(iITSVReich == 0) {
                probab = new ProbabCondition40();
            }
            else {
                assert iITSVReich == 1;
                probab = new ProbabCondition41();
            }
            // I/T/S/S and I/Cs-I/S/S both use phase type 69.
            int iPhaseType = 69;

            // No edge and no TMean setting for I/T/S/S.
            phase = new MixedLayerPhase(_patternParams,
                                        layers,
                                        null,
                                        probab,
                                        iPhaseType,
                                        _bWithSigmaStar);
            phase.setDescription(sbDescription.toString());
        }
        else if(_iCsISSRadioButton.isSelected()) {
            //=== I / Cs-I/S/S ========================================
            StringBuffer sbDescription = new StringBuffer(20);
            // Example: WAT, R1 gives "I/Cs-I/S/S WAT R1".
            sbDescription.append("I/Cs-I/S/S ");

            //states:
            int iICsISSStatePos = 0;
            // -1 until the selected state button sets GLY or WAT.
            int iICsISSState = -1;
            for(Enumeration enu = _iCsISSStateButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    if(iICsISSStatePos == 0) {
                        iICsISSState = GLY; // gly
                        sbDescription.append("GLY");
                    }
                    else if(iICsISSStatePos == 1) {
                        iICsISSState = WAT; // wat
                        sbDescription.append("WAT");
                    }
                    else {
                        assert false;
                    }
                }
                iICsISSStatePos++;
            }
            if(iICsISSState < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify the state of I/Cs-I/S/S", "unknown state", JOptionPane.OK_OPTION);
                return;
            }

            //get Cs-ITSV reichweite:
            int iICsISSReichPos = -1;
            // Counts positions in the I/Cs-I/S/S reichweite group.
            int iICsISSReichCount = 0;
            for(Enumeration enu = _iCsISSReichButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iICsISSReichPos = iICsISSReichCount;
                    break;
                }
                iICsISSReichCount++;
            }
            if(iICsISSReichPos < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify reichweite for I/Cs-I/S/S", "unknown reichweite", JOptionPane.OK_OPTION);
                return;
            }
            // Replaced by the switch below, 0 or 1.
            int iICsISSReich = 0;
            switch(iICsISSReichPos) {
                case 0:
                    iICsISSReich = 0;
                    sbDescription.append(" R0");
                    break;
                case 1:
                    iICsISSReich = 1;
                    sbDescription.append(" R1");
                    break;
                default:
                    assert false;
            }

            // ini structure itself:
            AbstractLayer[] layers = new AbstractLayer[4];
            // Illite stays in slot 0, so the d-spacing narrowing below applies to it, not to the
            // Cs-illite.
            layers[0] = new IlliteLayer(_patternParams);
            // The layout is the same as I/T/S/S, with Cs-illite in slot 1 in place of tabilite.
            layers[1] = new CesiumIlliteLayer(_patternParams);
            if(iICsISSState == GLY) { // gly
                layers[2] = new DiSmectiteTwoGlyLayer(_patternParams);
                layers[3] = new DiSmectiteOneGlyLayer(_patternParams);
            }
            else {
                assert iICsISSState == WAT;
                layers[2] = new DiSmectiteTwoWatLayer(_patternParams);
                layers[3] = new DiSmectiteOneWatLayer(_patternParams);
            }
            if(_bAllGenesActive) {
                for(int i=0; i < layers.length; i++) {
                    layers[i].setGenesActive(true);
                }
            }
            // narrow the d-spacing range of the illite:
            AbstractLayerGene[] aGenes = layers[0].getGenes();
            // Name-based lookup in slot 0's genes, as for I/T/S/S.
            AbstractLayerGene dSpacingGene = null;
            for(int i=0; i < aGenes.length; i++) {
                if(aGenes[i].getName().equals("d-spacing")) {
                    dSpacingGene = aGenes[i];
                    break;
                }
            }
            assert dSpacingGene != null : "Searching for D_SPACING gene in illite failed";
            // The same narrowing of the illite d-spacing to 9.94 to 9.98 as in I/T/S/S.
            dSpacingGene.getConnector().getGene().setLimits(9.94, 9.98);
            // Always ProbabCondition40 or 41.
            Probability probab = null;
            if(iICsISSReich == 0) {
                probab = new ProbabCondition40();
            }
            else {
                assert iICsISSReich == 1;
                probab = new ProbabCondition41();
            }
            int iPhaseType = 69;

            // Same phase type 69 as I/T/S/S, with no edge.
            phase = new MixedLayerPhase(_patternParams,
                                        layers,
                                        null,
                                        probab,
                                        iPhaseType,
                                        _bWithSigmaStar);
            phase.setDescription(sbDescription.toString());
        }
        else if(_iscRadioButton.isSelected()) {
            // I/S/Ch =================================
            StringBuffer sbDescription = new StringBuffer(20);

            // get number of components:
            int iISCCompPos = -1;
            // Counts positions in the I/S/Ch count group.
            int iISCCompCount = 0;
            for(Enumeration enu = _iscCompButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iISCCompPos = iISCCompCount;
                    break;
                }
                iISCCompCount++;
            }
            if(iISCCompPos < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify number of components for I/S/Ch", "unknown no of components", JOptionPane.OK_OPTION);
                return;
            }
            // Replaced by 74 or 75 in the switch below.
            int iISCComp = 0;
            switch(iISCCompPos) {
                case 0:
                    // 74 means three layer types (illite, one smectite, chlorite) and 75 means
                    // four. The code also becomes the phase type.
                    iISCComp = 74;
                    sbDescription.append("I/S/Ch ");
                    break;
                case 1:
                    iISCComp = 75;
                    sbDescription.append("I/S/S/Ch ");
                    break;
                default:
                    assert false;
            }

            // get I/S/Ch state
            int iISCStatePos = 0;
            // -1 until the selected state button sets GLY or WAT.
            int iISCState = -1;
            for(Enumeration enu = _iscStateButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    if(iISCStatePos == 0) {
                        iISCState = GLY; // gly
                        sbDescription.append("GLY").append(" ");
                    }
                    else if(iISCStatePos == 1) {
                        iISCState = WAT; // wat
                        sbDescription.append("WAT").append(" ");
                    }
                    else {
                        assert false;
                    }
                }
                iISCStatePos++;
            }
            if(iISCState < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify the state of I/S/Ch", "unknown state", JOptionPane.OK_OPTION);
                return;
            }
            // WAT needs four layer types. The assert in the WAT branch below relies on this check
            // having returned first.
            if(iISCState == WAT && iISCComp == 74) {
                // Checked before the octahedral and reichweite scans, so this message comes before
                // a missing-reichweite message.
                JOptionPane.showMessageDialog(_owner.frame, "Three component system reserved for gly smectite only", "too complex I/S/Ch", JOptionPane.OK_OPTION);
                return;
            }

            // determination of octahedral part:
            int iISCOctaPos = -1;
            // Position scan in the octahedral group, which has no starting choice.
            int iISCOctaCount = 0;
            for(Enumeration enu = _iscOctaButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iISCOctaPos = iISCOctaCount;
                    break;
                }
                iISCOctaCount++;
            }
            // Position 0 is trioctahedral. No selection gives di- without a message.
            boolean bISCSmectTriOctahedral = iISCOctaPos == 0;
            if(bISCSmectTriOctahedral) {
                sbDescription.append("tri- ");
            }
            else {
                sbDescription.append("di- ");
            }

            // get I/S/Ch reichweite:
            int iISCReichPos = -1;
            // Counts positions in the I/S/Ch reichweite group.
            int iISCReichCount = 0;
            for(Enumeration enu = _iscReichButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    iISCReichPos = iISCReichCount;
                    break;
                }
                iISCReichCount++;
            }
            if(iISCReichPos < 0) {
                JOptionPane.showMessageDialog(_owner.frame, "You have to specify reichweite for I/S/Ch", "unknown reichweite", JOptionPane.OK_OPTION);
                return;
            }
            // Replaced by the switch below, 0 or 1.
            int iISCReich = 0;
            switch(iISCReichPos) {
                case 0:
                    iISCReich = 0;
                    sbDescription.append("R0");
                    break;
                case 1:
                    iISCReich = 1;
                    sbDescription.append("R1");
                    break;
                default:
                    assert false;
            }
            // Chlorite always takes the last slot. It is set after the smectites, so slot 2 holds
            // a smectite only with 75.
            AbstractLayer[] layers = iISCComp == 74 ? new AbstractLayer[3] : new AbstractLayer[4];

            // Slot 1 always receives the two-layer smectite. Slot 2 receives the one-layer
            // smectite only with 75.
            if(iISCState == GLY) { // gly
                if(bISCSmectTriOctahedral) {
                    layers[1] = new TriSmectiteTwoGlyLayer(_patternParams);
                    if(iISCComp == 75) {
                        layers[2] = new TriSmectiteOneGlyLayer(_patternParams);
                    }
                }
                else {
                    layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                    if(iISCComp == 75) {
                        layers[2] = new DiSmectiteOneGlyLayer(_patternParams);
                    }
                }
            }
            else if(iISCState == WAT) { // wat
                // The check after the state scan has already returned for wat with 74.
                assert iISCComp == 75 : "Air-dry I/S/Ch must be four component";
                if(bISCSmectTriOctahedral) {
                    layers[1] = new TriSmectiteTwoWatLayer(_patternParams);
                    layers[2] = new TriSmectiteOneWatLayer(_patternParams);
                }
                else {
                    layers[1] = new DiSmectiteTwoWatLayer(_patternParams);
                    layers[2] = new DiSmectiteOneWatLayer(_patternParams);
                }
            }
            else {
                assert false;
            }

            // Illite takes slot 0 after the smectites, as in the other mixed families.
            layers[0] = new IlliteLayer(_patternParams);
            // Chlorite takes the last slot: slot 2 for 74 and slot 3 for 75.
            if(layers.length == 3) {
                layers[2] = new ChloriteLayer(_patternParams);
            }
            else {
                assert layers.length == 4;
                layers[3] = new ChloriteLayer(_patternParams);
                // Only the four-layer case shares a connector: the one-layer smectite in slot 2
                // follows the two-layer smectite in slot 1. The chlorite in slot 3 is left out,
                // which the generic loop from slot 2 used elsewhere would not do.
                layers[2].shareConnector(layers[1], "oct iron content");
            }
            // Runs after the chlorite is placed, so no slot is empty.
            if(_bAllGenesActive) {
                for(int i=0; i < layers.length; i++) {
                    layers[i].setGenesActive(true);
                }
            }

            Probability probab = null;
            // Three layers use ProbabCondition30 or 31, and four layers 40 or 41. Example: 75,
            // WAT, dioctahedral, R1 gives "I/S/S/Ch WAT di- R1" with ProbabCondition41.
            if(iISCReich == 0) {
                if(iISCComp == 74) {
                    probab = new ProbabCondition30();
                }
                else {
                    assert iISCComp == 75;
                    probab = new ProbabCondition40();
                }
            }
            else if(iISCReich == 1) {
                if(iISCComp == 74) {
                    probab = new ProbabCondition31();
                }
                else {
                    assert iISCComp == 75;
                    probab = new ProbabCondition41();
                }
            }
            else {
                assert false;
            }

            // The composition code, 74 or 75, is the phase type.
            phase = new MixedLayerPhase(_patternParams,
                                                      layers,
                                                      null,
                                                      probab,
                                                      iISCComp,
                                                      _bWithSigmaStar);
            phase.setDescription(sbDescription.toString());
        }
        else if(_hydrTalcCO3RadioButton.isSelected()) {
            // Single-layer hydrotalcite phase with no options.
            AbstractLayer hydrTalcCO3Layer = new HydrotalciteCO3WatLayer(_patternParams);
            if(_bAllGenesActive) {
                hydrTalcCO3Layer.setGenesActive(true);
            }

            // The single hydrotalcite phases are types 63 (CO3), 64 (vertical SO4) and 65
            // (horizontal SO4).
            phase = new Phase(_patternParams,
                              hydrTalcCO3Layer,
                              null,
                              63,
                              _bWithSigmaStar);
            // TMean starts at 40.0, the same as the other hydrotalcite phases.
            phase.setTMeanGeneValue(HIGH_INITIAL_THICKNESS);
            phase.setDescription("Hydrotalcite CO3 WAT");
        }
        else if(_hydrTalcSO4VertRadioButton.isSelected()) {
            // Vertical SO4 hydrotalcite, type 64.
            AbstractLayer hydrTalcSO4VertLayer = new HydrotalciteVertSO4WatLayer(_patternParams);
            if(_bAllGenesActive) {
                hydrTalcSO4VertLayer.setGenesActive(true);
            }

            // Single-layer phase with no edge.
            phase = new Phase(_patternParams,
                              hydrTalcSO4VertLayer,
                              null,
                              64,
                              _bWithSigmaStar);
            phase.setTMeanGeneValue(HIGH_INITIAL_THICKNESS);
            phase.setDescription("Hydrotalcite SO4 vert WAT");
        }
        else if(_htcHtsvRadioButton.isSelected()) {
            // CO3 layer in slot 0 and vertical SO4 layer in slot 1.
            AbstractLayer[] hydrotalciteSO4LayerArray = new AbstractLayer[] {new HydrotalciteCO3WatLayer(_patternParams), new HydrotalciteVertSO4WatLayer(_patternParams)};
            if(_bAllGenesActive) {
                hydrotalciteSO4LayerArray[0].setGenesActive(true);
                hydrotalciteSO4LayerArray[1].setGenesActive(true);
            }

            // Both hydrotalcite mixes use a two-layer R1 condition built with 0.4 and 0.6, with
            // its illite content set to 0.5. The CO3 layer is in slot 0.
            AbstractProbabCondition pcondForHT = new ProbabCondition21(0.4, 0.6);
            // Set on the condition before the phase is built.
            pcondForHT.setIlliteContent(0.5);

            // The vertical SO4 mix is type 66, and the horizontal one below is 67.
            phase = new MixedLayerPhase(_patternParams,
                                                      hydrotalciteSO4LayerArray,
                                                      null,
                                                      pcondForHT,
                                                      66,
                                                      _bWithSigmaStar);
            // The mixed phase also starts TMean at 40.0.
            phase.setTMeanGeneValue(HIGH_INITIAL_THICKNESS);
            phase.setDescription("Ht CO3/Ht SO4 vert WAT R1");
        }
        else if(_hydrTalcSO4HorizRadioButton.isSelected()) {
            // Horizontal SO4 hydrotalcite, type 65.
            AbstractLayer hydrTalcSO4HorizLayer = new HydrotalciteHorizSO4WatLayer(_patternParams);
            if(_bAllGenesActive) {
                hydrTalcSO4HorizLayer.setGenesActive(true);
            }

            phase = new Phase(_patternParams,
                              hydrTalcSO4HorizLayer,
                              null,
                              65,
                              _bWithSigmaStar);
            phase.setTMeanGeneValue(HIGH_INITIAL_THICKNESS);
            phase.setDescription("Hydrotalcite SO4 horiz WAT");
        }
        else if(_htcHtshRadioButton.isSelected()) {
            // CO3 layer in slot 0 and horizontal SO4 layer in slot 1, mirroring the vertical mix.
            AbstractLayer[] hydrotalciteSO4LayerArray = new AbstractLayer[] {new HydrotalciteCO3WatLayer(_patternParams), new HydrotalciteHorizSO4WatLayer(_patternParams)};
            if(_bAllGenesActive) {
                hydrotalciteSO4LayerArray[0].setGenesActive(true);
                hydrotalciteSO4LayerArray[1].setGenesActive(true);
            }

            // A fresh condition with the same 0.4, 0.6 and 0.5 values as the vertical mix.
            AbstractProbabCondition pcondForHT = new ProbabCondition21(0.4, 0.6);
            pcondForHT.setIlliteContent(0.5);

            // Type 67 is the only difference in construction from the vertical mix.
            phase = new MixedLayerPhase(_patternParams,
                                                      hydrotalciteSO4LayerArray,
                                                      null,
                                                      pcondForHT,
                                                      67,
                                                      _bWithSigmaStar);
            phase.setTMeanGeneValue(HIGH_INITIAL_THICKNESS);
            phase.setDescription("Ht CO3/Ht SO4 horiz WAT R1");
        }
        else {
            // With nothing selected, phase stays null and nothing is added below, while the fields
            // disabled at the top stay disabled.
            JOptionPane.showMessageDialog(_owner.frame, "No structure has been selected", "no structure", JOptionPane.OK_OPTION);
        }
        // Every early return above skips this step, so only a fully built phase reaches the list
        // and enables the transfer button.
        if(phase != null) {
            // Appended at the end, so getChosenPhases returns phases in add order.
            _chosenPhasesListModel.addElement(phase);
            // Enabled here even while addAction still has the controls locked. addAction then sets
            // it again from the list state.
            _transferButton.setEnabled(true);
        }
    }

	/**
	 * Creates pattern parameters object based on information supplied by the user
	 * and passed as arguments. NaN arguments are substituted by the values
	 * entered by the user in the text fields.
	 * 
	 * @return pattern parameters, or null if some input is invalid
	 */
	private PatternParams createPatternParams(double dMin2theta, double dMax2theta, double dStepSize, double dLambda){
		// The -1 never survives: the parse either succeeds or the method returns.
		double dGonioRadius = -1;
		try {
			// parseDouble ignores surrounding whitespace, so " 25.0 " reads as 25.0. An empty
			// field throws and gets the non-numeric message.
			dGonioRadius = Double.parseDouble(_gonioRadTextField.getText());
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(_owner.frame, "Non-numeric goniometer radius", "diffractometer", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// Zero and negative values are refused. Example: "-5" parses but stops here.
		if(dGonioRadius<=0.0){
			JOptionPane.showMessageDialog(_owner.frame, "Goniometer radius have to be greater than zero", "diffractometer", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		// The divergence slit follows the same parse-then-positive pattern as the radius.
		double dDivergSlit = -1;
		try {
			dDivergSlit = Double.parseDouble(_divergSlitTextField.getText());
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(_owner.frame, "Non-numeric divergence slit", "diffractometer", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		if(dDivergSlit<=0.0){
			JOptionPane.showMessageDialog(_owner.frame, "Divergence slit have to be greater than zero", "diffractometer", JOptionPane.ERROR_MESSAGE);
			return null;
		}

		// Soller 1 is checked like the radius.
		double dSoller1 = -1;
		try {
			dSoller1 = Double.parseDouble(_soller1TextField.getText());
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(_owner.frame, "Non-numeric Soller 1", "diffractometer", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		if(dSoller1<=0.0){
			JOptionPane.showMessageDialog(_owner.frame, "Soller 1 have to be greater than zero", "diffractometer", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		// Soller 2 is checked like the radius.
		double dSoller2 = -1;
		try {
			dSoller2 = Double.parseDouble(_soller2TextField.getText());
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(_owner.frame, "Non-numeric Soller 2", "diffractometer", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		if(dSoller2<=0.0){
			JOptionPane.showMessageDialog(_owner.frame, "Soller 2 have to be greater than zero", "diffractometer", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		// Sample length is checked like the radius. The first failing field is the only one
		// reported.
		double dSampleLength = -1;
		try {
			dSampleLength = Double.parseDouble(_sampleLengthTextField.getText());
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(_owner.frame, "Non-numeric sample length", "diffractometer", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		if(dSampleLength<=0.0){
			JOptionPane.showMessageDialog(_owner.frame, "Sample length have to be greater than zero", "diffractometer", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// No range or order check is applied to the 2theta values or the step here. They are
		// passed on as parsed.
		if(Double.isNaN(dMin2theta)){
			// Only a NaN argument makes the field count. A given value wins over whatever the
			// field shows.
			try {
				dMin2theta = Double.parseDouble(_min2ThetaTextField.getText());
				// Stores the parsed value back, so the dialog's own copy no longer reads NaN.
				_dMin2theta = dMin2theta;
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(_owner.frame, "Min 2theta is either empty or non-readable", "diffractometer", JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}
		if(Double.isNaN(dMax2theta)){
    		try {
    			dMax2theta = Double.parseDouble(_max2ThetaTextField.getText());
    			_dMax2theta = dMax2theta;
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(_owner.frame, "Max 2theta is either empty or non-readable", "diffractometer", JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}
		if(Double.isNaN(dStepSize)){
    		try {
    			dStepSize = Double.parseDouble(_stepSizeTextField.getText());
    			_dStepSize = dStepSize;
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(_owner.frame, "Step size is either empty or non-readable", "diffractometer", JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}
		// Argument order: radius, divergence slit, Soller 1, Soller 2, sample length.
		Diffractometer diffr = new Diffractometer(dGonioRadius, dDivergSlit, dSoller1, dSoller2, dSampleLength);
    	// The wavelength is passed as received, without a check.
    	return new PatternParams(dMin2theta, dMax2theta, dStepSize, dLambda, diffr);
	}
	
	/**
	 * Accept phases, return them back to the program.
	 */
	private void transferAction(){
		// NO_CHANGE means no saved menu state. Otherwise the owner's items are restored before the dialog
		// hides and the listener runs.
		if(menuStatus!=CommonSybilla.NO_CHANGE){
            // Restores the owner's menu items before the dialog hides.
            _owner.setItemsEnabled(menuStatus);
		}
		// The list is kept, so the listener can read getChosenPhases after this.
		setVisible(false);
		// Skipped when showUp was given no listener.
		if(_listener!=null){
		// 1001 is ActionEvent.ACTION_PERFORMED. The command string is the only thing telling
		// accept from cancel.
		_listener.actionPerformed(new java.awt.event.ActionEvent(ChoosePhasesDialog.this,1001,
	    					"phases accepted"));
		}		
	}
	/**
	 * Cancel search. Return to program without any phases accepted.
	 */
	private void cancelAction(){
		// The list is cleared before the listener is notified, so getChosenPhases() then returns
		// an empty array.
		_chosenPhasesListModel.clear();
		// The same menu restore as in transferAction.
		if(menuStatus!=CommonSybilla.NO_CHANGE){
            _owner.setItemsEnabled(menuStatus);
		}
		// Hides without disposing, so a later showUp reuses the same dialog and its selections.
		setVisible(false);
		// The listener receives the event after the list has already been emptied.
		if(_listener!=null){
		_listener.actionPerformed(new java.awt.event.ActionEvent(ChoosePhasesDialog.this,1001,
	    					"phases canceled"));
		}		
	}
	
	
	/**
	 * Returns selected phases.
	 * 
	 * @return array of phases
	 */
	public Phase[] getChosenPhases(){
		// An empty model gives a zero-length array. A non-Phase element throws ClassCastException,
		// and the assert runs only with assertions enabled.
		Object[] aoPhases = _chosenPhasesListModel.toArray();
		// Sized from the model snapshot, so removals made later do not affect this array.
		Phase[] aPhases = new Phase[aoPhases.length];
		for(int i=0;i<aPhases.length;i++){
			aPhases[i] = (Phase)aoPhases[i];
			assert(aPhases[i]!=null):"got null from ListModel";
		}
		// A new array on each call. Callers can change it without touching the model.
		return aPhases;
	}
	
	/**
	 * The first non-null result is cached, and until reset() later arguments are ignored. A null
	 * result (invalid input) is not cached, so the next call validates the fields again.
	 */
	public PatternParams getPatternParams(double dMin2theta, double dMax2theta, double dStepSize, double dLambda){
		// Shares the cache with addAction, so params made here are reused by the next add, which
		// then skips locking the controls.
		if(_patternParams==null){
			_patternParams = createPatternParams(dMin2theta, dMax2theta, dStepSize, dLambda);
		}
		return _patternParams;
	}
	
	/**
	 * Clearing the cache makes the next getPatternParams() re-read the text fields.
	 */
	public void reset(){
		// Clearing the cache makes the next add rebuild the params from the fields.
		_patternParams = null;
		// Clearing the list does not re-enable the fields that createPhase disabled.
		_chosenPhasesListModel.clear();
		// Accept stays off until the next successful add.
		_transferButton.setEnabled(false);
	}
	
	/**
	 * The formatter may round the values, so the fields and a later saveState() hold the formatted
	 * text.
	 */
	public void setDiffrParams(Diffractometer diffractometer){
		// Example: a radius of 25.0 shows as "25", and 0.457 as "0.46".
		_gonioRadTextField.setText(_diffrNumberFormatter.format(diffractometer.getGonioRadius()));
		_divergSlitTextField.setText(_diffrNumberFormatter.format(diffractometer.getDivergenceSlitSize()));
		_soller1TextField.setText(_diffrNumberFormatter.format(diffractometer.getSoller1Size()));
		_soller2TextField.setText(_diffrNumberFormatter.format(diffractometer.getSoller2Size()));
		_sampleLengthTextField.setText(_diffrNumberFormatter.format(diffractometer.getSampleLength()));
	}
	
	/**
	 * The only method here that turns the five instrument fields back on after createPhase has
	 * disabled them.
	 */
	public void setDiffrParamsEnabled(boolean bEnabled){
		_gonioRadTextField.setEnabled(bEnabled);
		_divergSlitTextField.setEnabled(bEnabled);
		_soller1TextField.setEnabled(bEnabled);
		_soller2TextField.setEnabled(bEnabled);
		_sampleLengthTextField.setEnabled(bEnabled);
	}
	
	/**
	 * Raw field text is stored as typed, unvalidated. A failed flush is only logged and does not
	 * reach the caller.
	 */
	public void saveState(){
		// Uses the same keys the constructor reads, so the next dialog starts from this text.
		_prefs.put("goniometer.radius", _gonioRadTextField.getText());
		_prefs.put("divergence.slit", _divergSlitTextField.getText());
		_prefs.put("soller1", _soller1TextField.getText());
		_prefs.put("soller2", _soller2TextField.getText());
		_prefs.put("sample.length", _sampleLengthTextField.getText());
		try{
			// flush asks the store to write the pending changes now.
			_prefs.flush();
		}catch(BackingStoreException bse){
			// Logged under this class's name through the logger named after SybillaManual.
			_logger.logp(Level.WARNING, "net.mirovik.xrd.mod.ChoosePhasesDialog", 
					"saveState", "Error while flushing Preferences", bse);
		}
	}
	
	/**
	 * Bound to the DELETE key of the chosen-phase list in the constructor.
	 */
	class RemoveAction extends AbstractAction{
		public void actionPerformed(ActionEvent e) {
			// getSelectedIndex() returns -1 when nothing is selected, and then nothing is removed.
			int iIndex = _chosenPhasesList.getSelectedIndex();
			if(iIndex>=0){
				// Entries after the removed one move up by one position.
				_chosenPhasesListModel.remove(iIndex);
			}
		}
	}

	/**
	 * mainPanel is walked three levels deep and phasesPanel four. Components nested deeper keep
	 * their old font.
	 */
	public void setAllFonts(Font font){
		// Stored so a later setAllFonts call or reader of defaultFont sees the current font.
		defaultFont=font;
		// The walk reaches the scroll pane, its viewport and phasesPanel, and the diffractometer
		// labels and fields, but not the list inside its scroll pane.
		for(Component item:mainPanel.getComponents()){
			item.setFont(defaultFont);
			if (item instanceof Container){
				for(Component item2:((Container)item).getComponents()){
					item2.setFont(defaultFont);
					if (item2 instanceof Container){
						for(Component item3:((Container)item2).getComponents()){
							item3.setFont(defaultFont);
						}
					}
				}
			}
		}
	
		// Second walk for the option buttons, four levels below phasesPanel.
		for(Component item:phasesPanel.getComponents()){
			item.setFont(defaultFont);
			if (item instanceof Container){
				for(Component item2:((Container)item).getComponents()){
					item2.setFont(defaultFont);
					if (item2 instanceof Container){
						for(Component item3:((Container)item2).getComponents()){
							item3.setFont(defaultFont);
							if (item3 instanceof Container){
								for(Component item4:((Container)item3).getComponents()){
									item4.setFont(defaultFont);
								}
							}
						}
					}
				}
			}
		}
		// These are set directly so they change even if they sit deeper than the walks reach.
		_chosenPhasesList.setFont(defaultFont);
		// The buttons sit in buttonPanel outside mainPanel, so neither walk reaches them.
		_addButton.setFont(defaultFont);
		_transferButton.setFont(defaultFont);
		_cancelButton.setFont(defaultFont);
		
		// A border is not a component, so the walks miss its title font.
		titledDiffrBorder.setTitleFont(defaultFont);
		// pack() resizes the dialog to the new font metrics.
		pack();
		// Redraws the dialog with the new fonts after pack has resized it.
		repaint();
	}

}
