package net.mirovik.xrd.mod.gui;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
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

/**
 * Dialog that turns the user's radio-button choices into Phase objects: single-layer phases or
 * mixed-layer phases with a probability condition. It appends each built phase to the
 * chosen-phases list.
 */
public class ChoosePhasesDialog extends JDialog implements ActionListener {

    /**
     * Each group holds mutually exclusive alternatives for one property of one structure family
     * (state, component count, reichweite, octahedral type). The code reads a choice only as the
     * selected button's position in its group.
     */
    private ButtonGroup _isStateButtonGroup       = new ButtonGroup();
    private ButtonGroup _isCompButtonGroup        = new ButtonGroup();
    private ButtonGroup _isReichButtonGroup       = new ButtonGroup();
    private ButtonGroup _hisHivStateButtonGroup   = new ButtonGroup();
    private ButtonGroup _hisHivCompButtonGroup    = new ButtonGroup();
    private ButtonGroup _hisHivReichButtonGroup   = new ButtonGroup();
    private ButtonGroup _isHeatReichButtonGroup   = new ButtonGroup();
    private ButtonGroup _isHeatTypeButtonGroup    = new ButtonGroup();
    private ButtonGroup _smectOctaButtonGroup     = new ButtonGroup();
    private ButtonGroup _smectStateButtonGroup    = new ButtonGroup();
    private ButtonGroup _smectCompButtonGroup     = new ButtonGroup();
    private ButtonGroup _ksStateButtonGroup       = new ButtonGroup();
    private ButtonGroup _ksCompButtonGroup        = new ButtonGroup();
    private ButtonGroup _ksReichButtonGroup       = new ButtonGroup();
    private ButtonGroup _kiReichButtonGroup       = new ButtonGroup();
    private ButtonGroup _csStateButtonGroup       = new ButtonGroup();
    private ButtonGroup _csOctaButtonGroup        = new ButtonGroup();
    private ButtonGroup _csReichButtonGroup       = new ButtonGroup();
    private ButtonGroup _csCompButtonGroup        = new ButtonGroup();
    private ButtonGroup _ssStateButtonGroup       = new ButtonGroup();
    private ButtonGroup _ssCompButtonGroup        = new ButtonGroup();
    private ButtonGroup _ssOctaButtonGroup        = new ButtonGroup();
    private ButtonGroup _ssReichButtonGroup       = new ButtonGroup();
    private ButtonGroup _chssStateButtonGroup     = new ButtonGroup();
    private ButtonGroup _chssCompButtonGroup      = new ButtonGroup();
    private ButtonGroup _chssOctaButtonGroup      = new ButtonGroup();
    private ButtonGroup _chssReichButtonGroup     = new ButtonGroup();
    private ButtonGroup _itsvStateButtonGroup     = new ButtonGroup();
    private ButtonGroup _itsvReichButtonGroup     = new ButtonGroup();
    private ButtonGroup _iCsISSStateButtonGroup   = new ButtonGroup();
    private ButtonGroup _iCsISSReichButtonGroup   = new ButtonGroup();
    private ButtonGroup _iscReichButtonGroup      = new ButtonGroup();
    private ButtonGroup _iscStateButtonGroup      = new ButtonGroup();
    private ButtonGroup _iscCompButtonGroup       = new ButtonGroup();
    private ButtonGroup _iscOctaButtonGroup       = new ButtonGroup();

    /**
     * Structure-type buttons. createPhase tests them in a fixed else-if order and builds the first
     * one found selected.
     */
    private JRadioButton _isRadioButton                    = null;
    private JRadioButton _hisHivRadioButton                = null;
    private JRadioButton _isHeatRadioButton                = null;
    private JRadioButton _illiteRadioButton                = null;
    private JRadioButton _smectiteRadioButton              = null;
    private JRadioButton _kaoliniteRadioButton             = null;
    private JRadioButton _ksRadioButton                    = null;
    private JRadioButton _kiRadioButton                    = null;
    private JRadioButton _serpentineRadioButton            = null;
    private JRadioButton _triTriChloriteRadioButton        = null;
    private JRadioButton _triTriChloriteWithSilicateEdgesRadioButton = null;
    private JRadioButton _triTriChloriteWithBruciteEdgesRadioButton  = null;
    private JRadioButton _diTriChloriteRadioButton         = null;
    private JRadioButton _csRadioButton                    = null;
    private JRadioButton _cSerpRadioButton                 = null;
    private JRadioButton _cSerpR1RadioButton               = null;
    private JRadioButton _ssRadioButton                    = null;
    private JRadioButton _chssRadioButton                  = null;
    private JRadioButton _talcRadioButton                  = null;
    private JRadioButton _pyroRadioButton                  = null;
    private JRadioButton _itsvRadioButton                  = null;
    private JRadioButton _iCsISSRadioButton                = null;
    private JRadioButton _iscRadioButton                   = null;
    private JRadioButton _hydrTalcCO3RadioButton           = null;
    private JRadioButton _hydrTalcSO4VertRadioButton       = null;
    private JRadioButton _htcHtsvRadioButton               = null;
    private JRadioButton _hydrTalcSO4HorizRadioButton      = null;
    private JRadioButton _htcHtshRadioButton               = null;
    private JButton      _transferButton                   = null;
    private JCheckBox    _restrictedIlliteCB               = null;
    private JRadioButton _isIlliteButton                   = null;
    private JRadioButton _isLeucophylliteButton            = null;
    private JRadioButton _isParagoniteButton               = null;
    private JRadioButton _isMargariteButton                = null;
    private JRadioButton _isCesiumIlliteButton             = null;
    private JTextField   _gonioRadTextField                = null;
    private JTextField   _divergSlitTextField              = null;
    private JTextField   _soller1TextField                 = null;
    private JTextField   _soller2TextField                 = null;

    /**
     * Shared pattern parameters, passed unchanged to every layer and phase built here.
     */
    private PatternParams _patternParams = null;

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
        if(_isRadioButton.isSelected()) {
            // I/S ===============================
            StringBuffer sbDescription = new StringBuffer(20);

            // get number of components:
            int iISCompPos = -1;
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
            int iISState = -1;
            // This loop has no break, so the counter keeps running past the match. A ButtonGroup
            // lets at most one button be selected, so only one branch appends text. Positions 0 to
            // 5 are GLY, WAT, GLYCERINE, Cu-TRIEN, Cu-TRIEN/GLY and Cu-TRIEN-GLY, and iISState
            // takes the same number.
            for(Enumeration enu = _isStateButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    if(iISStatePos == 0) {
                        iISState = 0;
                        sbDescription.append("GLY");
                    }
                    else if(iISStatePos == 1) {
                        iISState = 1;
                        sbDescription.append("WAT");
                    }
                    else if(iISStatePos == 2) {
                        iISState = 2;
                        sbDescription.append("GLYCERINE");
                    }
                    else if(iISStatePos == 3) {
                        iISState = 3;
                        sbDescription.append("Cu-TRIEN");
                    }
                    else if(iISStatePos == 4) {
                        iISState = 4;
                        sbDescription.append("Cu-TRIEN/GLY");
                    }
                    else if(iISStatePos == 5) {
                        iISState = 5;
                        sbDescription.append("Cu-TRIEN-GLY");
                    }
                    else {
                        assert false;
                    }
                }
                iISStatePos++;
            }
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
            if(iISState == 0 && iISComp == 2) {
                JOptionPane.showMessageDialog(_owner.frame, "Four component system reserved for air-dry smectite only", "too complex I/S", JOptionPane.OK_OPTION);
                return;
            }
            if(iISState == 2 && iISComp == 2) {
                JOptionPane.showMessageDialog(_owner.frame, "Four component system reserved for air-dry smectite only", "too complex I/S", JOptionPane.OK_OPTION);
                return;
            }
            // Cu-trien alone (state 3) allows only two layer types, and states 4 and 5 need three
            // or four. Together with the checks above, every case of the layer switch below fills
            // every slot it allocates, so no null layer reaches the loops after it.
            if(iISState == 3 && (iISComp == 2 || iISComp == 1)) {
                JOptionPane.showMessageDialog(_owner.frame, "Two component system should be used for Cu-trien smectite", "too complex I/S", JOptionPane.OK_OPTION);
                return;
            }
            if(iISState == 4 && iISComp == 0) {
                JOptionPane.showMessageDialog(_owner.frame, "Three or four component system should be used for Cu-trien/gly smectite", "too complex I/S", JOptionPane.OK_OPTION);
                return;
            }
            if(iISState == 5 && iISComp == 0) {
                JOptionPane.showMessageDialog(_owner.frame, "Four or three component system should be used for Cu-trien-2gly smectite", "too complex I/S", JOptionPane.OK_OPTION);
                return;
            }

            // create Phase:
            AbstractLayer[] layers = null;
            AbstractProbabCondition probab = null;
            int iPhaseType = -1;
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
                    if(iISState == 0) {
                        layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                    }
                    else if(iISState == 1) {
                        layers[1] = new DiSmectiteTwoWatLayer(_patternParams);
                    }
                    else if(iISState == 2) {
                        layers[1] = new DiSmectiteTwoGlycerineLayer(_patternParams);
                    }
                    else if(iISState == 3) {
                        assert iISState == 3;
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
                    layers = new AbstractLayer[3];
                    // State 3 was rejected for three layer types, so the final else only receives
                    // state 5, as its assert states.
                    if(iISState == 0) {
                        layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                        layers[2] = new DiSmectiteOneGlyLayer(_patternParams);
                    }
                    else if(iISState == 1) {
                        layers[1] = new DiSmectiteTwoWatLayer(_patternParams);
                        layers[2] = new DiSmectiteOneWatLayer(_patternParams);
                    }
                    else if(iISState == 2) {
                        layers[1] = new DiSmectiteTwoGlycerineLayer(_patternParams);
                        layers[2] = new DiSmectiteOneGlycerineLayer(_patternParams);
                    }
                    else if(iISState == 4) {
                        layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                        layers[2] = new DiSmectiteCuTrienLayer(_patternParams);
                    }
                    else {
                        assert iISState == 5;
                        layers[1] = new DiSmectiteCuTrienLayer(_patternParams);
                        layers[2] = new DiSmectiteCuTrienTwoGlyLayer(_patternParams);
                    }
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
                    layers = new AbstractLayer[4];
                    // Only states 1, 4 and 5 reach this case. States 0, 2 and 3 were rejected by
                    // the checks above.
                    if(iISState == 1) { // air-dry
                        layers[1] = new DiSmectiteTwoWatLayer(_patternParams);
                        layers[2] = new DiSmectiteTwoWatContrLayer(_patternParams);
                        layers[3] = new DiSmectiteOneWatLayer(_patternParams);
                    }
                    else if(iISState == 4) {
                        layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                        layers[2] = new DiSmectiteOneGlyLayer(_patternParams);
                        layers[3] = new DiSmectiteCuTrienLayer(_patternParams);
                    }
                    else {
                        assert iISState == 5;
                        layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                        layers[2] = new DiSmectiteCuTrienLayer(_patternParams);
                        layers[3] = new DiSmectiteCuTrienTwoGlyLayer(_patternParams);
                    }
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
            phase = new MixedLayerPhase(_patternParams,
                                                      layers,
                                                      null,
                                                      probab,
                                                      iPhaseType,
                                                      _bWithSigmaStar);
            // The TMean limits 3.0 to 60.0 are applied to the phase's gene after construction.
            phase.getTMeanConn().getGene().set_dLowLimit(3.0);
            phase.getTMeanConn().getGene().set_dHighLimit(60.0);
            // Example: illite, three layer types, R1, GLY gives "ISS R1 GLY".
            phase.setDescription(sbDescription.toString());
        }
        else if(_hisHivRadioButton.isSelected()) {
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
                        iISState = 0;
                        sbDescription.append("GLY");
                    }
                    else if(iISStatePos == 1) {
                        iISState = 1;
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
            AbstractProbabCondition probab = null;
            int iPhaseType = -1;
            // The hydroxy-interlayered smectite always takes the last slot, after illite and the
            // expandable smectites.
            switch(iISComp) {
                case 0: // 3 components
                    layers = new AbstractLayer[3];
                    if(iISState == 0) {
                        layers[0] = new IlliteLayer(_patternParams);
                        layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                        layers[2] = new DiSmectiteHydroxyInterlayer(_patternParams);
                    }
                    else if(iISState == 1) {
                        layers[0] = new IlliteLayer(_patternParams);
                        layers[1] = new DiSmectiteTwoWatLayer(_patternParams);
                        layers[2] = new DiSmectiteHydroxyInterlayer(_patternParams);
                    }

                    // The matrix size follows the layer count: 3 in this case and 4 in the next.
                    probab = AbstractProbabCondition.getMatrix(3, iISReich);
                    break;
                case 1: // 4 components
                    layers = new AbstractLayer[4];
                    if(iISState == 0) {
                        layers[0] = new IlliteLayer(_patternParams);
                        layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                        layers[2] = new DiSmectiteOneGlyLayer(_patternParams);
                        layers[3] = new DiSmectiteHydroxyInterlayer(_patternParams);
                    }
                    else if(iISState == 1) {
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
            if(_bAllGenesActive) {
                for(int i=0; i < layers.length; i++) {
                    layers[i].setGenesActive(true);
                }
            }
            phase = new MixedLayerPhase(_patternParams,
                                        layers,
                                        null,
                                        probab,
                                        iPhaseType,
                                        _bWithSigmaStar);
            phase.getTMeanConn().getGene().set_dLowLimit(3.0);
            phase.getTMeanConn().getGene().set_dHighLimit(60.0);
            phase.setDescription(sbDescription.toString());
        }
        else if(_isHeatRadioButton.isSelected()) {
            // heated I-S ===============================
            StringBuffer sbDescription = new StringBuffer(20);
            // Example: R1 with illite and tabilite gives "I/S heated R1 (ill-tob)".
            sbDescription.append("I/S heated ");
            // get ISheated reichweite:
            int iISHeatReichPos = -1;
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

            AbstractLayer[] layers = null;
            // Position 0 is pure illite, 1 leucophyllite instead of illite, and 2 illite plus
            // tabilite. The heated smectite layer is always in the last slot.
            switch(iISHeatTypePos) {
                case 0: // pure illite:
                    sbDescription.append("(pure ill)");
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
                    layers = new AbstractLayer[3];
                    layers[0] = new IlliteLayer(_patternParams);
                    layers[1] = new TabiliteLayer(_patternParams);
                    layers[2] = new DiSmectiteHeatedLayer(_patternParams);
                    break;
                default:
                    assert false;
            }
            if(_bAllGenesActive) {
                for(int i=0; i < layers.length; i++) {
                    layers[i].setGenesActive(true);
                }
            }
            // make the d-spacing gene inactive:
            if(iISHeatTypePos == 0 || iISHeatTypePos == 2) {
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
                dSpacingGene.setActive(false);
            }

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
            phase = new MixedLayerPhase(_patternParams,
                                        layers,
                                        null,
                                        probab,
                                        iPhaseType,
                                        _bWithSigmaStar);
            // Only a lower TMean limit is set in this branch.
            phase.getTMeanConn().getGene().set_dLowLimit(3.0);
            phase.setDescription(sbDescription.toString());
        }
        else if(_illiteRadioButton.isSelected()) {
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
            phase.setTMeanGeneValue(40.00);
            phase.getTMeanConn().getGene().set_dLowLimit(3.0);
            phase.getTMeanConn().getGene().set_dHighLimit(60.0);

            phase.setDescription("Illite");
        }
        else if(_smectiteRadioButton.isSelected()) {
            // smectite ====================================
            StringBuffer sbDescription = new StringBuffer(40);

            // get number of components:
            int iSmectCompPos = -1;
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
                        iSmectState = 0;
                        sbDescription.append("GLY");
                    }
                    else if(iSmectStatePos == 1) {
                        iSmectState = 1;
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
            if(iSmectState == 0 && iSmectComp == 4) {
                JOptionPane.showMessageDialog(_owner.frame, "Three components smectite is possible only in air-dry state", "wrong state", JOptionPane.OK_OPTION);
                return;
            }

            // create Phase:
            AbstractLayer[] layers = null;
            Probability probab = null;
            int iPhaseType = -1;
            switch(iSmectComp) {
                case 3: // 2 layer types
                    // The phase type equals iSmectComp, 3 or 4.
                    iPhaseType = 3;
                    layers = new AbstractLayer[2];
                    if(iSmectState == 0) {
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
                    layers = new AbstractLayer[3];
                    assert iSmectState == 1; // air-dry:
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
                layers[i].shareConnector(layers[0], "oct iron content");
            }
            if(_bAllGenesActive) {
                for(int i=0; i < layers.length; i++) {
                    layers[i].setGenesActive(true);
                }
            }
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
            if(_bAllGenesActive) {
                kaoliniteLayer.setGenesActive(true);
            }

            // Kaolinite is type 52. Only the lower TMean limit of 3.0 is set.
            phase = new Phase(_patternParams,
                              kaoliniteLayer,
                              null,
                              52,
                              _bWithSigmaStar);
            phase.setTMeanGeneValue(40.00);
            phase.getTMeanConn().getGene().set_dLowLimit(3.0);

            phase.setDescription("Kaolinite");
        }
        else if(_ksRadioButton.isSelected()) {
            // kaoliniteSmectite ====================================
            StringBuffer sbDescription = new StringBuffer(20);

            // get number of components:
            int iKSCompPos = -1;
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
            int iKSState = -1;
            for(Enumeration enu = _ksStateButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    if(iKSStatePos == 0) {
                        iKSState = 0;
                        sbDescription.append("GLY");
                    }
                    else if(iKSStatePos == 1) {
                        iKSState = 1;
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
                    layers = new AbstractLayer[2];
                    if(iKSState == 0) {
                        layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                    }
                    else if(iKSState == 1) {
                        layers[1] = new DiSmectiteTwoWatLayer(_patternParams);
                    }
                    // Kaolinite goes into slot 0 after the smectite slots are filled. Activation
                    // follows inside the same case, so every slot is set by then.
                    layers[0] = new KaoliniteLayer(_patternParams);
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
                    iPhaseType = 56;
                    break;
                case 57:
                    layers = new AbstractLayer[3];
                    if(iKSState == 0) {
                        layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                        layers[2] = new DiSmectiteOneGlyLayer(_patternParams);
                    }
                    else if(iKSState == 1) {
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
            int iKSReichPos = -1;
            int iKSReichCount = 0;
            for(Enumeration enu = _kiReichButtonGroup.getElements(); enu.hasMoreElements();) {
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
            // Example: R1 gives "KI R1".
            sbDescription.append("KI");
            int iKSReich = 0;
            switch(iKSReichPos) {
                case 0:
                    iKSReich = 0;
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
            // The two layers, KaoliniteLayer and Halloysite10ALayer, are fixed. Only the
            // reichweite is chosen, and the phase type is 58.
            layers = new AbstractLayer[2];
            layers[0] = new KaoliniteLayer(_patternParams);
            layers[1] = new Halloysite10ALayer(_patternParams);
            if(_bAllGenesActive) {
                layers[0].setGenesActive(true);
                layers[1].setGenesActive(true);
            }
            if(iKSReich == 0) {
                probab = new ProbabCondition20();
            }
            else {
                assert iKSReich == 1;
                probab = new ProbabCondition21();
            }
            iPhaseType = 58;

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
            AbstractLayer triTriChloriteLayer = new TriTriChloriteLayer(_patternParams);
            if(_bAllGenesActive) {
                triTriChloriteLayer.setGenesActive(true);
            }
            // The silicate-edge variant passes a BruciteEdgeZero as the edge, and the brucite-edge
            // variant passes a BruciteEdge. Both are tri-tri chlorite of type 53.
            AbstractEdge silicateEdge = new BruciteEdgeZero(_patternParams);

            phase = new Phase(_patternParams,
                              triTriChloriteLayer,
                              silicateEdge,
                              53,
                              _bWithSigmaStar);
            phase.setTMeanGeneValue(40.00);
            // The edge variants also start sigma star at 2.0. The plain chlorite phases below do
            // not set it.
            phase.setSigmaStarGeneValue(2.00);
            phase.setDescription("tri-tri-octahedral chlorite with silicate edges");
        }
        else if(_triTriChloriteWithBruciteEdgesRadioButton.isSelected()) {
            AbstractLayer triTriChloriteLayer = new TriTriChloriteLayer(_patternParams);
            if(_bAllGenesActive) {
                triTriChloriteLayer.setGenesActive(true);
            }
            AbstractEdge silicateEdge = new BruciteEdge(_patternParams);

            phase = new Phase(_patternParams,
                              triTriChloriteLayer,
                              silicateEdge,
                              53,
                              _bWithSigmaStar);
            phase.setTMeanGeneValue(40.00);
            phase.setSigmaStarGeneValue(2.00);
            phase.setDescription("tri-tri-octahedral chlorite with brucite edges");
        }
        else if(_triTriChloriteRadioButton.isSelected()) {
            // triTriChlorite ====================================
            AbstractLayer chloriteLayer = new TriTriChloriteLayer(_patternParams);
            if(_bAllGenesActive) {
                chloriteLayer.setGenesActive(true);
            }

            // All four chlorite phases, with or without edges, share type 53.
            phase = new Phase(_patternParams,
                              chloriteLayer,
                              null,
                              53,
                              _bWithSigmaStar);
            phase.setTMeanGeneValue(40.00);

            phase.setDescription("tri-tri-octahedral Chlorite");
        }
        else if(_diTriChloriteRadioButton.isSelected()) {
            // diTriChlorite ====================================
            AbstractLayer chloriteLayer = new ChloriteLayer(_patternParams);
            if(_bAllGenesActive) {
                chloriteLayer.setGenesActive(true);
            }

            phase = new Phase(_patternParams,
                              chloriteLayer,
                              null,
                              53,
                              _bWithSigmaStar);
            phase.setTMeanGeneValue(40.00);

            phase.setDescription("di-tri-octahedral Chlorite");
        }
        else if(_csRadioButton.isSelected()) {
            // C/S ====================================
            StringBuffer sbDescription = new StringBuffer(20);

            // get number of components:
            int iCSCompPos = -1;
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
            int iCSState = -1;
            for(Enumeration enu = _csStateButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    if(iCSStatePos == 0) {
                        iCSState = 0; // gly
                        sbDescription.append("GLY").append(" ");
                    }
                    else if(iCSStatePos == 1) {
                        iCSState = 1; // wat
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
            if(iCSState == 0) { // gly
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
            else if(iCSState == 1) { // wat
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
            layers[0] = new ChloriteLayer(_patternParams);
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

            if(_bAllGenesActive) {
                layers[0].setGenesActive(true);
                layers[1].setGenesActive(true);
            }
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
            int iSSState = -1;
            for(Enumeration enu = _ssStateButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    if(iSSStatePos == 0) {
                        iSSState = 0; // gly
                        sbDescription.append("GLY").append(' ');
                    }
                    else if(iSSStatePos == 1) {
                        iSSState = 1; // wat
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
            // Example: 60, dioctahedral, WAT, R1 gives "Serp/SS di- WAT R1" with three layers and
            // ProbabCondition31.
            int iPhaseType = iSSComp;
            switch(iSSComp) {
                case 59:
                    layers = new AbstractLayer[2];
                    if(iSSState == 0) { // gly
                        if(bSSmectTriOctahedral) {
                            layers[1] = new TriSmectiteTwoGlyLayer(_patternParams);
                        }
                        else {
                            layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                        }
                    }
                    else if(iSSState == 1) { // wat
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
                    layers = new AbstractLayer[3];
                    if(iSSState == 0) { // gly
                        if(bSSmectTriOctahedral) {
                            layers[1] = new TriSmectiteTwoGlyLayer(_patternParams);
                            layers[2] = new TriSmectiteOneGlyLayer(_patternParams);
                        }
                        else {
                            layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                            layers[2] = new DiSmectiteOneGlyLayer(_patternParams);
                        }
                    }
                    else if(iSSState == 1) { // wat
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
                        iSSState = 0; // gly
                        sbDescription.append("GLY").append(' ');
                    }
                    else if(iSSStatePos == 1) {
                        iSSState = 1; // wat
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
                    if(iSSState == 0) { // gly
                        if(bSSmectTriOctahedral) {
                            layers[1] = new TriSmectiteTwoGlyLayer(_patternParams);
                        }
                        else {
                            layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                        }
                    }
                    else if(iSSState == 1) { // wat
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
                    if(iSSState == 0) { // gly
                        if(bSSmectTriOctahedral) {
                            layers[1] = new TriSmectiteTwoGlyLayer(_patternParams);
                            layers[2] = new TriSmectiteOneGlyLayer(_patternParams);
                        }
                        else {
                            layers[1] = new DiSmectiteTwoGlyLayer(_patternParams);
                            layers[2] = new DiSmectiteOneGlyLayer(_patternParams);
                        }
                    }
                    else if(iSSState == 1) { // wat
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
            for(Enumeration enu = _chssStateButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    if(iSSStatePos == 0) {
                        iSSState = 0; // gly
                        sbDescription.append("GLY").append(' ');
                    }
                    else if(iSSStatePos == 1) {
                        iSSState = 1; // wat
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
                    // Chlorite is in slot 0, serpentine in slot 1, and smectites from slot 2
                    // onward.
                    layers = new AbstractLayer[3];

                    if(iSSState == 0) { // gly
                        if(bSSmectTriOctahedral) {
                            layers[2] = new TriSmectiteTwoGlyLayer(_patternParams);
                        }
                        else {
                            layers[2] = new DiSmectiteTwoGlyLayer(_patternParams);
                        }
                    }
                    else if(iSSState == 1) { // wat
                        if(bSSmectTriOctahedral) {
                            layers[2] = new TriSmectiteTwoWatLayer(_patternParams);
                        }
                        else {
                            layers[2] = new DiSmectiteTwoWatLayer(_patternParams);
                        }
                    }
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
                    layers = new AbstractLayer[4];
                    if(iSSState == 0) { // gly
                        if(bSSmectTriOctahedral) {
                            layers[2] = new TriSmectiteTwoGlyLayer(_patternParams);
                            layers[3] = new TriSmectiteOneGlyLayer(_patternParams);
                        }
                        else {
                            layers[2] = new DiSmectiteTwoGlyLayer(_patternParams);
                            layers[3] = new DiSmectiteOneGlyLayer(_patternParams);
                        }
                    }
                    else if(iSSState == 1) { // wat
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
            // Slot 1 in this branch holds the serpentine layer, so the smectite layers from slot 2
            // onward share its "oct iron content" connector. Chlorite in slot 0 does not take
            // part.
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
        else if(_talcRadioButton.isSelected()) {
            // Talc ====================================
            AbstractLayer talcLayer = new TalcLayer(_patternParams);
            if(_bAllGenesActive) {
                talcLayer.setGenesActive(true);
            }

            // Talc is type 61 and pyrophyllite, below, type 62. Both start TMean at 40.0.
            phase = new Phase(_patternParams,
                              talcLayer,
                              null,
                              61,
                              _bWithSigmaStar);
            phase.setTMeanGeneValue(40.00);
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
            phase.setTMeanGeneValue(40.00);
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
            int iITSVState = -1;
            for(Enumeration enu = _itsvStateButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    if(iITSVStatePos == 0) {
                        iITSVState = 0; // gly
                        sbDescription.append("GLY");
                    }
                    else if(iITSVStatePos == 1) {
                        iITSVState = 1; // wat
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
            layers[0] = new IlliteLayer(_patternParams);
            layers[1] = new TabiliteLayer(_patternParams);
            if(iITSVState == 0) { // gly
                layers[2] = new DiSmectiteTwoGlyLayer(_patternParams);
                layers[3] = new DiSmectiteOneGlyLayer(_patternParams);
            }
            else {
                assert iITSVState == 1;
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
            AbstractLayerGene dSpacingGene = null;
            for(int i=0; i < aGenes.length; i++) {
                if(aGenes[i].getName().equals("d-spacing")) {
                    dSpacingGene = aGenes[i];
                    break;
                }
            }
            assert dSpacingGene != null : "Searching for D_SPACING gene in illite failed";
            // Unlike in the heated branch, the illite d-spacing gene stays active here. Only its
            // limits are narrowed, through its connector, to 9.94 to 9.98, so a fit can move it
            // only within that band.
            dSpacingGene.getConnector().getGene().setLimits(9.94, 9.98);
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
            sbDescription.append("I/Cs-I/S/S ");

            //states:
            int iICsISSStatePos = 0;
            int iICsISSState = -1;
            for(Enumeration enu = _iCsISSStateButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    if(iICsISSStatePos == 0) {
                        iICsISSState = 0; // gly
                        sbDescription.append("GLY");
                    }
                    else if(iICsISSStatePos == 1) {
                        iICsISSState = 1; // wat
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
            layers[0] = new IlliteLayer(_patternParams);
            // The layout is the same as I/T/S/S, with Cs-illite in slot 1 in place of tabilite.
            layers[1] = new CesiumIlliteLayer(_patternParams);
            if(iICsISSState == 0) { // gly
                layers[2] = new DiSmectiteTwoGlyLayer(_patternParams);
                layers[3] = new DiSmectiteOneGlyLayer(_patternParams);
            }
            else {
                assert iICsISSState == 1;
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
            Probability probab = null;
            if(iICsISSReich == 0) {
                probab = new ProbabCondition40();
            }
            else {
                assert iICsISSReich == 1;
                probab = new ProbabCondition41();
            }
            int iPhaseType = 69;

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
            int iISCState = -1;
            for(Enumeration enu = _iscStateButtonGroup.getElements(); enu.hasMoreElements();) {
                JRadioButton stateButton = (JRadioButton)enu.nextElement();
                if(stateButton.isSelected()) {
                    if(iISCStatePos == 0) {
                        iISCState = 0; // gly
                        sbDescription.append("GLY").append(" ");
                    }
                    else if(iISCStatePos == 1) {
                        iISCState = 1; // wat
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
            if(iISCState == 1 && iISCComp == 74) {
                JOptionPane.showMessageDialog(_owner.frame, "Three component system reserved for gly smectite only", "too complex I/S/Ch", JOptionPane.OK_OPTION);
                return;
            }

            // determination of octahedral part:
            int iISCOctaPos = -1;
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

            if(iISCState == 0) { // gly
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
            else if(iISCState == 1) { // wat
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

            layers[0] = new IlliteLayer(_patternParams);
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

            phase = new MixedLayerPhase(_patternParams,
                                                      layers,
                                                      null,
                                                      probab,
                                                      iISCComp,
                                                      _bWithSigmaStar);
            phase.setDescription(sbDescription.toString());
        }
        else if(_hydrTalcCO3RadioButton.isSelected()) {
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
            phase.setTMeanGeneValue(40.00);
            phase.setDescription("Hydrotalcite CO3 WAT");
        }
        else if(_hydrTalcSO4VertRadioButton.isSelected()) {
            AbstractLayer hydrTalcSO4VertLayer = new HydrotalciteVertSO4WatLayer(_patternParams);
            if(_bAllGenesActive) {
                hydrTalcSO4VertLayer.setGenesActive(true);
            }

            phase = new Phase(_patternParams,
                              hydrTalcSO4VertLayer,
                              null,
                              64,
                              _bWithSigmaStar);
            phase.setTMeanGeneValue(40.00);
            phase.setDescription("Hydrotalcite SO4 vert WAT");
        }
        else if(_htcHtsvRadioButton.isSelected()) {
            AbstractLayer[] hydrotalciteSO4LayerArray = new AbstractLayer[] {new HydrotalciteCO3WatLayer(_patternParams), new HydrotalciteVertSO4WatLayer(_patternParams)};
            if(_bAllGenesActive) {
                hydrotalciteSO4LayerArray[0].setGenesActive(true);
                hydrotalciteSO4LayerArray[1].setGenesActive(true);
            }

            // Both hydrotalcite mixes use a two-layer R1 condition built with 0.4 and 0.6, with
            // its illite content set to 0.5. The CO3 layer is in slot 0.
            AbstractProbabCondition pcondForHT = new ProbabCondition21(0.4, 0.6);
            pcondForHT.setIlliteContent(0.5);

            // The vertical SO4 mix is type 66, and the horizontal one below is 67.
            phase = new MixedLayerPhase(_patternParams,
                                                      hydrotalciteSO4LayerArray,
                                                      null,
                                                      pcondForHT,
                                                      66,
                                                      _bWithSigmaStar);
            phase.setTMeanGeneValue(40.00);
            phase.setDescription("Ht CO3/Ht SO4 vert WAT R1");
        }
        else if(_hydrTalcSO4HorizRadioButton.isSelected()) {
            AbstractLayer hydrTalcSO4HorizLayer = new HydrotalciteHorizSO4WatLayer(_patternParams);
            if(_bAllGenesActive) {
                hydrTalcSO4HorizLayer.setGenesActive(true);
            }

            phase = new Phase(_patternParams,
                              hydrTalcSO4HorizLayer,
                              null,
                              65,
                              _bWithSigmaStar);
            phase.setTMeanGeneValue(40.00);
            phase.setDescription("Hydrotalcite SO4 horiz WAT");
        }
        else if(_htcHtshRadioButton.isSelected()) {
            AbstractLayer[] hydrotalciteSO4LayerArray = new AbstractLayer[] {new HydrotalciteCO3WatLayer(_patternParams), new HydrotalciteHorizSO4WatLayer(_patternParams)};
            if(_bAllGenesActive) {
                hydrotalciteSO4LayerArray[0].setGenesActive(true);
                hydrotalciteSO4LayerArray[1].setGenesActive(true);
            }

            AbstractProbabCondition pcondForHT = new ProbabCondition21(0.4, 0.6);
            pcondForHT.setIlliteContent(0.5);

            phase = new MixedLayerPhase(_patternParams,
                                                      hydrotalciteSO4LayerArray,
                                                      null,
                                                      pcondForHT,
                                                      67,
                                                      _bWithSigmaStar);
            phase.setTMeanGeneValue(40.00);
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
            _chosenPhasesListModel.addElement(phase);
            _transferButton.setEnabled(true);
        }
    }
}
