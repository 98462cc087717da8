package net.mirovik.xrd.mod.gui;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.prefs.Preferences;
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
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Dialog for picking one clay phase at a time with its options, setting diffractometer and scan
 * values, and building a list of chosen phases. It is its own ActionListener for the add, accept
 * and cancel buttons, so actionPerformed must tell them apart by event source.
 */
public class ChoosePhasesDialog extends JDialog implements ActionListener {
    /**
     * One group across every phase row, so exactly one phase is selected at any moment. Every
     * phase button below joins it.
     */
    private ButtonGroup _phaseButtonGroup = new ButtonGroup();
    private JPanel mainPanel;
    private JPanel phasesPanel;
    private JPanel diffrPanel;
    private TitledBorder titledDiffrBorder;
    /**
     * One group per option column per phase. The groups are independent, so a phase that is not
     * selected keeps its option choices while another phase is picked.
     */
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
    
    // Variety panel for I/S
    private JRadioButton _isIlliteButton = null;
    private JRadioButton _isLeucophylliteButton = null;
    private JRadioButton _isParagoniteButton = null;
    
    
    private CommonSybilla _owner;

    /**
     * Builds the whole dialog: the scrolling phase rows on the left, instrument and scan fields in
     * the middle, and the chosen-phase list on the right. _prefs is stored before any field reads
     * it.
     */
    public ChoosePhasesDialog(CommonSybilla owner, Preferences prefs) {
        // Owned by the owner's frame so it stays tied to that window. The JDialog(owner) form
        // creates a modeless dialog.
        super(owner.frame);
        _owner = owner;
        // Must be assigned before the diffractometer text fields are built, because they read
        // their starting text from it.
        _prefs = prefs;
        
        setTitle("select phases");
        // Closing from the title bar goes through cancelAction, so it behaves the same as the
        // cancel button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelAction();
            }
        });
        mainPanel = new JPanel();
        // Horizontal box: children appear left to right in the order they are added. That order is
        // phases scroll pane, diffractometer panel, chosen list.
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        phasesPanel = new JPanel();
        phasesPanel.setLayout(new BoxLayout(phasesPanel, BoxLayout.Y_AXIS));
        phasesPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        JPanel isPanel = new JPanel();
        isPanel.setLayout(new BoxLayout(isPanel, BoxLayout.X_AXIS));
        isPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Every row in phasesPanel uses LEFT_ALIGNMENT. A Y_AXIS BoxLayout with mixed X alignments
        // shifts rows sideways, so new rows should use the same value.
        isPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        _isRadioButton = new JRadioButton("I/S", false);
        // TOP alignment keeps the phase button level with the first line of its option columns
        // instead of centred against the taller column.
        _isRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        isPanel.add(_isRadioButton);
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
        
        phasesPanel.add(isPanel);
        
        // Starting state: I/S is the selected phase, with glycerine, IS and R0. These calls come
        // after every button has joined its group, so each one clears its group's other buttons.
        _isRadioButton.setSelected(true);
        isGlycerineRadioButton.setSelected(true);
        is2RadioButton.setSelected(true);
        isR0RadioButton.setSelected(true);
        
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
        illitePanel.setAlignmentY(Component.TOP_ALIGNMENT);
        illitePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        illitePanel.setLayout(new BoxLayout(illitePanel, BoxLayout.X_AXIS));
        illitePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _illiteRadioButton = new JRadioButton("illite", false);
        _illiteRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
        illitePanel.add(_illiteRadioButton);
        _phaseButtonGroup.add(_illiteRadioButton);
        
        phasesPanel.add(illitePanel);
        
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
        JRadioButton smect2RadioButton = new JRadioButton("SS", false);
        smectCompPanel.add(smect2RadioButton);
        _smectCompButtonGroup.add(smect2RadioButton);
        JRadioButton smect3RadioButton = new JRadioButton("SSS", false);
        smectCompPanel.add(smect3RadioButton);
        _smectCompButtonGroup.add(smect3RadioButton);
        
        smectOptionPanel.add(smectCompPanel);
        
        smectPanel.add(smectOptionPanel);
        
        phasesPanel.add(smectPanel);
        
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
        mainPanel.add(scrollPanePhases);
        
        diffrPanel = new JPanel();
        diffrPanel.setLayout(new BoxLayout(diffrPanel, BoxLayout.Y_AXIS));
        // Compound border: the empty 5 px border is outside and the title sits inside it.
        Border emptyDiffrBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        titledDiffrBorder = BorderFactory.createTitledBorder("diffractometer:");
        diffrPanel.setBorder(BorderFactory.createCompoundBorder(emptyDiffrBorder, titledDiffrBorder));
        
        // Rigid areas give fixed vertical gaps, 5 px before the first label and 10 px between
        // fields.
        diffrPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        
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
        mainPanel.add(diffrPanel);
        
        
        JPanel listPanel = new JPanel();
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        listPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // add invisible area for additional space at edges
        int iTextHeight = 15;
        listPanel.add(Box.createRigidArea(new Dimension(0, iTextHeight / 2)));
        
        _chosenPhasesListModel = new DefaultListModel<String>();
        
        _chosenPhasesList = new JList<String>(_chosenPhasesListModel);
        // Single selection keeps the delete key acting on one entry at a time.
        _chosenPhasesList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // DELETE triggers the action only while the list has focus. The input-map key "delete
        // phase" must match the action-map key on the next statement or the key does nothing.
        _chosenPhasesList.getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke("DELETE"),
                "delete phase");
        _chosenPhasesList.getActionMap().put("delete phase",
                new RemoveAction());
        // The horizontal bar is always shown, so long phase labels can be scrolled sideways. It
        // also keeps the list's usable height from changing when such a label appears.
        JScrollPane scrollPanePhasesList = new JScrollPane(_chosenPhasesList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        // Preferred width 150 fixes the list column's width. Height 0 leaves the vertical size to
        // BoxLayout, which can grow the scroll pane up to its maximum size.
        scrollPanePhasesList.setPreferredSize(new Dimension(150, 0));
        listPanel.add(scrollPanePhasesList);
        
        listPanel.add(Box.createRigidArea(new Dimension(0, iTextHeight / 5)));
        
        mainPanel.add(listPanel);
        // Preferred size for the content with the three columns. pack(), if called, sizes the
        // dialog from this value.
        mainPanel.setPreferredSize(new Dimension(900, 700));
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        
        JPanel buttonPanel = new JPanel(new FlowLayout());
        
        _addButton = new JButton("add");
        // All three buttons share this dialog as listener.
        _addButton.addActionListener(this);
        buttonPanel.add(_addButton);
        
        _transferButton = new JButton("accept");
        // Accept starts disabled. Nothing in this constructor turns it on.
        _transferButton.setEnabled(false);
        _transferButton.addActionListener(this);
        buttonPanel.add(_transferButton);
        
        _cancelButton = new JButton("cancel");
        _cancelButton.addActionListener(this);
        buttonPanel.add(_cancelButton);
        
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        // Locale.US gives '.' as the decimal separator, matching the "25.0"-style default strings
        // above. With 0 to 2 fraction digits, 25.0 formats as "25", 0.05 as "0.05" and 1.234 as
        // "1.23". Grouping stays on, so 1234.5 becomes "1,234.5".
        _diffrNumberFormatter = NumberFormat.getInstance(Locale.US);
        _diffrNumberFormatter.setMinimumFractionDigits(0);
        _diffrNumberFormatter.setMaximumFractionDigits(2);
    }

}
