package net.mirovik.xrd.mod.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import net.mirovik.xrd.Diffractometer;
import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.Phase;

public class ChoosePhasesDialog extends JDialog implements ActionListener {
    private JPanel mainPanel;
    private JPanel phasesPanel;
	private TitledBorder titledDiffrBorder;
	private JButton _addButton = null;
	private JButton _transferButton = null;
	private JButton _cancelButton = null;
	private javax.swing.JTextField _gonioRadTextField = null;
	private javax.swing.JTextField _divergSlitTextField = null;
	private javax.swing.JTextField _soller1TextField = null;
	private javax.swing.JTextField _soller2TextField = null;
	private javax.swing.JTextField _sampleLengthTextField = null;
	private javax.swing.JTextField _min2ThetaTextField = null;
	private javax.swing.JTextField _max2ThetaTextField = null;
	private javax.swing.JTextField _stepSizeTextField = null;
	private double _dMin2theta = 0.0;
	private double _dMax2theta = 0.0;
	private double _dStepSize = 0.0;

	private DefaultListModel _chosenPhasesListModel = null;
	private JList _chosenPhasesList = null;
	private PatternParams _patternParams = null;
	private ActionListener _listener = null;
	private CommonSybilla _owner;
	private Preferences _prefs = null;
    private int menuStatus = -1;
	private NumberFormat _diffrNumberFormatter = null;
	private static Logger _logger =  Logger.getLogger("net.mirovik.xrd.mod.gui.SybillaManual");

    private Font defaultFont  = new Font("sans-serif", Font.PLAIN, 12);

	/**
	 * Creates pattern parameters object based on information supplied by the user
	 * and passed as arguments. NaN arguments are substituted by the values
	 * entered by the user in the text fields.
	 * 
	 * @return pattern parameters, or null if some input is invalid
	 */
	private PatternParams createPatternParams(double dMin2theta, double dMax2theta, double dStepSize, double dLambda){
		double dGonioRadius = -1;
		try {
			dGonioRadius = Double.parseDouble(_gonioRadTextField.getText());
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(_owner.frame, "Non-numeric goniometer radius", "diffractometer", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		if(dGonioRadius<=0.0){
			JOptionPane.showMessageDialog(_owner.frame, "Goniometer radius have to be greater than zero", "diffractometer", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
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
			try {
				dMin2theta = Double.parseDouble(_min2ThetaTextField.getText());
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
		Diffractometer diffr = new Diffractometer(dGonioRadius, dDivergSlit, dSoller1, dSoller2, dSampleLength);
    	return new PatternParams(dMin2theta, dMax2theta, dStepSize, dLambda, diffr);
	}
	
	/**
	 * Accept phases, return them back to the program.
	 */
	private void transferAction(){
		// -1 means no saved menu state. Otherwise the owner's items are restored before the dialog
		// hides and the listener runs.
		if(menuStatus!=-1){
            _owner.setItemsEnabled(menuStatus);
		}
		setVisible(false);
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
		if(menuStatus!=-1){
            _owner.setItemsEnabled(menuStatus);
		}
		setVisible(false);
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
		Phase[] aPhases = new Phase[aoPhases.length];
		for(int i=0;i<aPhases.length;i++){
			aPhases[i] = (Phase)aoPhases[i];
			assert(aPhases[i]!=null):"got null from ListModel";
		}
		return aPhases;
	}
	
	/**
	 * The first non-null result is cached, and until reset() later arguments are ignored. A null
	 * result (invalid input) is not cached, so the next call validates the fields again.
	 */
	public PatternParams getPatternParams(double dMin2theta, double dMax2theta, double dStepSize, double dLambda){
		if(_patternParams==null){
			_patternParams = createPatternParams(dMin2theta, dMax2theta, dStepSize, dLambda);
		}
		return _patternParams;
	}
	
	/**
	 * Clearing the cache makes the next getPatternParams() re-read the text fields.
	 */
	public void reset(){
		_patternParams = null;
		_chosenPhasesListModel.clear();
		_transferButton.setEnabled(false);
	}
	
	/**
	 * The formatter may round the values, so the fields and a later saveState() hold the formatted
	 * text.
	 */
	public void setDiffrParams(Diffractometer diffractometer){
		_gonioRadTextField.setText(_diffrNumberFormatter.format(diffractometer.getGonioRadius()));
		_divergSlitTextField.setText(_diffrNumberFormatter.format(diffractometer.getDivergenceSlitSize()));
		_soller1TextField.setText(_diffrNumberFormatter.format(diffractometer.getSoller1Size()));
		_soller2TextField.setText(_diffrNumberFormatter.format(diffractometer.getSoller2Size()));
		_sampleLengthTextField.setText(_diffrNumberFormatter.format(diffractometer.getSampleLength()));
	}
	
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
		_prefs.put("goniometer.radius", _gonioRadTextField.getText());
		_prefs.put("divergence.slit", _divergSlitTextField.getText());
		_prefs.put("soller1", _soller1TextField.getText());
		_prefs.put("soller2", _soller2TextField.getText());
		_prefs.put("sample.length", _sampleLengthTextField.getText());
		try{
			_prefs.flush();
		}catch(BackingStoreException bse){
			_logger.logp(Level.WARNING, "net.mirovik.xrd.mod.ChoosePhasesDialog", 
					"saveState", "Error while flushing Preferences", bse);
		}
	}
	
	class RemoveAction extends AbstractAction{
		public void actionPerformed(ActionEvent e) {
			// getSelectedIndex() returns -1 when nothing is selected, and then nothing is removed.
			int iIndex = _chosenPhasesList.getSelectedIndex();
			if(iIndex>=0){
				_chosenPhasesListModel.remove(iIndex);
			}
		}
	}

	/**
	 * mainPanel is walked three levels deep and phasesPanel four. Components nested deeper keep
	 * their old font.
	 */
	public void setAllFonts(Font font){
		defaultFont=font;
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
		_addButton.setFont(defaultFont);
		_transferButton.setFont(defaultFont);
		_cancelButton.setFont(defaultFont);
		
		// A border is not a component, so the walks miss its title font.
		titledDiffrBorder.setTitleFont(defaultFont);
		// pack() resizes the dialog to the new font metrics.
		pack();
		repaint();
	}

}
