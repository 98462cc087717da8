package net.mirovik.xrd.mod.gui;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.mirovik.common.gui.SwingWorker;
import net.mirovik.xrd.mod.PatternParams;

/**
 * Dialog for picking a phase and adding or transferring it. The 2-theta range and step size come
 * from the caller or are typed in by the user.
 */
public class ChoosePhasesDialog extends JDialog implements ActionListener {

    private JRadioButton _isRadioButton = null;
    
    private JRadioButton _isHeatRadioButton = null;
    
    private JRadioButton _illiteRadioButton = null;
    
    private JRadioButton _smectiteRadioButton = null;
    
    private JRadioButton _kaoliniteRadioButton = null;
    
    private JRadioButton _ksRadioButton = null;
    
    private JRadioButton _serpentineRadioButton = null;
    
    private JRadioButton _triTriChloriteRadioButton = null;
    
    private JRadioButton _diTriChloriteRadioButton = null;
    
    private JRadioButton _csRadioButton = null;

    private JRadioButton _cSerpRadioButton = null;
    
    private JRadioButton _ssRadioButton = null;
    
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

    private JTextField _min2ThetaTextField = null;
    
    private JTextField _max2ThetaTextField = null;
    
    private JTextField _stepSizeTextField = null;
    
    private double _dMin2theta = 0.0;
    
    private double _dMax2theta = 0.0;
    
    private double _dStepSize = 0.0;
    
    private double _dLambda = 0.0;
    
    private boolean _bWithSigmaStar = true;
    
    private boolean _bAllGenesActive = false;
    
    private PatternParams _patternParams = null;

    private ActionListener _listener = null;
    
    private int menuStatus = -1;
    
    private NumberFormat _diffrNumberFormatter = null;

    private void setPreferredSize( int x, int y ) {}
    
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
        _max2ThetaTextField.setEnabled(Double.isNaN(dMax2theta));
        _stepSizeTextField.setEnabled(Double.isNaN(dStepSize));

        try {
            _dMin2theta = dMin2theta;
            if (!Double.isNaN(dMin2theta)) {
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
        
        _dLambda = dLambda;
        _bWithSigmaStar = bWithSigmaStar;
    	_bAllGenesActive = bAllGenesActive;
        _listener = listener;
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
        System.out.println( "Unknown event caught: " + e.toString() );
      }
    }

    /**
     * Enables or disables every button and phase choice together.
     */
    private void setChoice( boolean bEnable ) {
      _addButton.setEnabled( bEnable );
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
    
    private void addAction() {

        // Captured before the worker starts so that only the call that disabled the controls
        // re-enables them. Once pattern params exist, later adds skip both steps.
        final boolean bNeedToEnable = _patternParams == null;
        
        if (_patternParams == null) {
            // Locks all choices and buttons so no second add, transfer or cancel can start while
            // the params are being built.
            setChoice( false );
        }

        SwingWorker worker = new SwingWorker() {
            // Pattern params are built once and then reused for every later add in this dialog.
            public Object construct() {
                if (_patternParams == null) {
                    _patternParams = createPatternParams(
                            _dMin2theta,
                            _dMax2theta,
                            _dStepSize,
                            _dLambda
                            );
                }
                return null;
            }
            
            // If creation left the params null, no phase is created, but the controls are still
            // re-enabled.
            public void finished() {
                if (_patternParams != null) {
                    createPhase();
                }
                if (bNeedToEnable) {
                    setChoice( true );
                }
            }
        };
        worker.start();
          
    }
    
}
