package net.mirovik.xrd.mod.gui;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.logging.Logger;
import java.util.prefs.Preferences;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import net.mirovik.xrd.mod.PatternParams;

/**
 * A dialog that is also its own ActionListener, with a second listener kept in _listener;
 * PHASES_ACCEPTED and PHASES_CANCELED are the two fixed strings it publishes for the outcome.
 */
public class ChoosePhasesDialog extends JDialog implements ActionListener {

	/**
	 * A ButtonGroup keeps at most one of its buttons selected but never forces one, so any group
	 * here can report no selection until the user picks a button. Each group is created at field
	 * initialization, so it exists before any button is added to it.
	 */
	private ButtonGroup _phaseButtonGroup = new ButtonGroup();

	private JPanel mainPanel;
	
	private JPanel phasesPanel;
	
	private JPanel diffrPanel;
	private TitledBorder titledDiffrBorder;

	private ButtonGroup _isStateButtonGroup = new ButtonGroup();
	
	private ButtonGroup _isCompButtonGroup = new ButtonGroup();

	private ButtonGroup _isReichButtonGroup = new ButtonGroup();

	private ButtonGroup _hisHivStateButtonGroup = new ButtonGroup();

	private ButtonGroup _hisHivCompButtonGroup = new ButtonGroup();

	private ButtonGroup _hisHivReichButtonGroup = new ButtonGroup();

	private ButtonGroup _isHeatReichButtonGroup = new ButtonGroup();

	private ButtonGroup _isHeatTypeButtonGroup = new ButtonGroup();

	private ButtonGroup _smectOctaButtonGroup = new ButtonGroup();

	private ButtonGroup _smectStateButtonGroup = new ButtonGroup();

	private ButtonGroup _smectCompButtonGroup = new ButtonGroup();

	private ButtonGroup _ksStateButtonGroup = new ButtonGroup();

	private ButtonGroup _ksCompButtonGroup = new ButtonGroup();

	private ButtonGroup _ksReichButtonGroup = new ButtonGroup();

	private ButtonGroup _kiReichButtonGroup = new ButtonGroup();

	private ButtonGroup _csStateButtonGroup = new ButtonGroup();

	private ButtonGroup _csOctaButtonGroup = new ButtonGroup();

	private ButtonGroup _csReichButtonGroup = new ButtonGroup();

	private ButtonGroup _csCompButtonGroup = new ButtonGroup();

	private ButtonGroup _ssStateButtonGroup = new ButtonGroup();

	private ButtonGroup _ssCompButtonGroup = new ButtonGroup();

	private ButtonGroup _ssOctaButtonGroup = new ButtonGroup();

	private ButtonGroup _ssReichButtonGroup = new ButtonGroup();

	private ButtonGroup _chssStateButtonGroup = new ButtonGroup();

	private ButtonGroup _chssCompButtonGroup = new ButtonGroup();

	private ButtonGroup _chssOctaButtonGroup = new ButtonGroup();

	private ButtonGroup _chssReichButtonGroup = new ButtonGroup();

	private ButtonGroup _itsvStateButtonGroup = new ButtonGroup();

	private ButtonGroup _itsvReichButtonGroup = new ButtonGroup();

	private ButtonGroup _iCsISSStateButtonGroup = new ButtonGroup();

	private ButtonGroup _iCsISSReichButtonGroup = new ButtonGroup();

	private ButtonGroup _iscReichButtonGroup = new ButtonGroup();

	private ButtonGroup _iscStateButtonGroup = new ButtonGroup();

	private ButtonGroup _iscCompButtonGroup = new ButtonGroup();

	private ButtonGroup _iscOctaButtonGroup = new ButtonGroup();




	private JRadioButton _isRadioButton = null;
	private JRadioButton _hisHivRadioButton = null;
	private JRadioButton _isHeatRadioButton = null;
	private JRadioButton _illiteRadioButton = null;
	private JRadioButton _smectiteRadioButton = null;
	private JRadioButton _kaoliniteRadioButton = null;
	private JRadioButton _ksRadioButton = null;
	private JRadioButton _kiRadioButton = null;
	private JRadioButton _halloysiteRadioButton = null;

	private JRadioButton _serpentineRadioButton = null;

	private JRadioButton _triTriChloriteRadioButton = null;
	private JRadioButton _triTriChloriteWithSilicateEdgesRadioButton = null;
	private JRadioButton _triTriChloriteWithBruciteEdgesRadioButton = null;
	private JRadioButton _diTriChloriteRadioButton = null;

	private JRadioButton _csRadioButton = null;
	private JRadioButton _cSerpRadioButton = null;
	private JRadioButton _cSerpR1RadioButton = null;

	private JRadioButton _ssRadioButton = null;

	private JRadioButton _chssRadioButton = null;

	private JRadioButton _talcRadioButton = null;

	private JRadioButton _pyroRadioButton = null;


	private JRadioButton _itsvRadioButton = null;

	private JRadioButton _iCsISSRadioButton = null;

	private JRadioButton _iscRadioButton = null;


	private JRadioButton _hydrTalcCO3RadioButton = null;

	private JRadioButton _hydrTalcSO4VertRadioButton = null;

	private JRadioButton _htcHtsvRadioButton = null;

	private JRadioButton _hydrTalcSO4HorizRadioButton = null;

	private JRadioButton _htcHtshRadioButton = null;


	
	private JButton _addButton = null;
	private JButton _transferButton = null;
	private JButton _cancelButton = null;
	
	private JCheckBox _restrictedIlliteCB = null;

	
	private JRadioButton _isIlliteButton = null;
	private JRadioButton _isLeucophylliteButton = null;
	private JRadioButton _isParagoniteButton = null;
	private JRadioButton _isMargariteButton = null;
	private JRadioButton _isCesiumIlliteButton = null;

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
	private double _dMin2theta = 0.0;
	private double _dMax2theta = 0.0;
	private double _dStepSize  = 0.0;
	private double _dLambda    = 0.0;

	private DefaultListModel _chosenPhasesListModel = null;
	private JList       _chosenPhasesList = null;
	
	private boolean _bWithSigmaStar = true;
	private boolean _bAllGenesActive = false;

	private PatternParams _patternParams = null;

	// sample treatment kinds
	private static final int GLY              = 0;
	private static final int WAT              = 1;
	private static final int GLYCERINE        = 2;

	private static final int CUTRIEN          = 3;
	private static final int CUTRIENGLY       = 4;
	private static final int CUTRIENANDGLY    = 5;


	private ActionListener _listener = null;
	
	public static final String          PHASES_ACCEPTED = "phases accepted";
	public static final String          PHASES_CANCELED = "phases canceled";

	/**
	 * 40.0 lies inside the 3.0 to 60.0 range declared below; keep it inside if either bound
	 * changes.
	 */
	private static final double HIGH_INITIAL_THICKNESS = 40.0;

	private static final double LOWEST_THICKNESS = 3.0;
	private static final double HIGHEST_THICKNESS = 60.0;

	private CommonSybilla _owner;

	private Preferences _prefs = null;

	private int menuStatus = -1;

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


	private Font defaultFont = new Font("sans-serif", Font.PLAIN, 12);
}
