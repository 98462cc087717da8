/*
 * Shows a dialog with one row per pattern: the phase name and its share of the total as a
 * percentage. showUp rebuilds the rows and remembers the patterns and the percentage labels, so
 * updateContent can later recompute the shares from new weights and rewrite only the label texts.
 * The menu status passed to showUp is handed back to the owner through setItemsEnabled when the
 * dialog is closed by the OK button or the window's close control.
 */
package net.mirovik.xrd.mod.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.mirovik.xrd.mod.Pattern;
import net.mirovik.xrd.mod.SybillaDiffractogram;

public class ShowContent extends JDialog {

    private JPanel _phasesPanel = null;
    private NumberFormat _oneDigitNumberFormatter = null;
    /**
     * Patterns from the last showUp; updateContent recomputes against these, so it needs showUp to
     * have run first.
     */
    private Object[] _aPattern = null;
    /**
     * Index-aligned with the patterns: entry i holds the percentage label of pattern i.
     */
    private JLabel[] _aContentLabel = null;

	private CommonSybilla owner;
	/**
	 * Stays NO_CHANGE until the first showUp, which okAction uses to skip calling the owner.
	 */
	private int menuStatus = CommonSybilla.NO_CHANGE;
	
	/**
	 * Kept in a field so labels created later by showUp pick up a font set by setAllFonts.
	 */
	private Font defaultFont = new Font("sans-serif", Font.PLAIN, 12);

    public ShowContent(CommonSybilla owner) {
        super(owner.frame);
		this.owner = owner;
        setTitle("content");
        // Closing the window goes through okAction, so the menu status is returned just as with
        // the OK button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                okAction();
            }
        });

        // Up to one fraction digit, none forced: 33.333 formats as "33.3" and 50.0 as "50", with
        // the locale's decimal separator.
        _oneDigitNumberFormatter = NumberFormat.getInstance();
        _oneDigitNumberFormatter.setMinimumFractionDigits(0);
        _oneDigitNumberFormatter.setMaximumFractionDigits(1);
        
        // Zero rows with two columns lets the grid grow one row per phase: name on the left,
        // percentage on the right.
        _phasesPanel = new JPanel(new GridLayout(0, 2, 20, 10));
        _phasesPanel.setBorder(BorderFactory.createEmptyBorder(10,20,20,20));
        getContentPane().add(_phasesPanel,BorderLayout.CENTER);
        
        JPanel buttonPanel = new JPanel(new FlowLayout());
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okAction();
            }
        });
        buttonPanel.add(okButton);
        
        getContentPane().add(buttonPanel,BorderLayout.SOUTH);
    }

    public void showUp(int menuStatus, double[] adWeight, Object[] aPattern) {
        // Clears the previous rows so repeated calls do not pile up labels.
        _phasesPanel.removeAll();
        _aPattern = aPattern;

        Pattern.Content[] aPhaseContent = gatherContent(adWeight, aPattern); 

        _aContentLabel = new JLabel[aPhaseContent.length];
        for (int i=0; i < aPhaseContent.length; i++) {
            JLabel phaseNameLabel = new JLabel(aPhaseContent[i].getPhaseName());
			phaseNameLabel.setFont(defaultFont);
            _phasesPanel.add(phaseNameLabel);
            String sContent = _oneDigitNumberFormatter.format(aPhaseContent[i].getPhaseContent()) + '%';
            _aContentLabel[i] = new JLabel(sContent);
			_aContentLabel[i].setFont(defaultFont);
            _phasesPanel.add(_aContentLabel[i]);
        }

		// Stored only after the rows are built; okAction hands it back to the owner when the
		// dialog closes.
		this.menuStatus = menuStatus; 
        pack();
        setVisible(true);
    }
    
    /**
     * Updates text only: the label count stays as showUp built it, so the pattern array must be
     * the same length as at that call.
     */
    public void updateContent(double[] adWeight) {
        Pattern.Content[] aPhaseContent = gatherContent(adWeight, _aPattern); 

        for (int i=0; i < aPhaseContent.length; i++) {
            String sContent = _oneDigitNumberFormatter.format(aPhaseContent[i].getPhaseContent()) + '%';
            _aContentLabel[i].setText(sContent);
			_aContentLabel[i].setFont(defaultFont);
        }
    }

    /**
     * A phase's share is (weight + adjustment scale) divided by the sum of (weight + adjustment
     * scale) over all phases, times 100. For weights 3 and 1 with adjustments 0.5 each, the total
     * is 5 and the shares are 70% and 30%.
     */
    public Pattern.Content[] gatherContent(double[] adWeight, Object[] aPattern) {
        Pattern.Content[] aPhaseContent = new Pattern.Content[aPattern.length];
        double dTotalWeight = 0;
        // The total runs over adWeight, the shares over aPattern, so both arrays must pair entries
        // by index and adWeight must be at least as long.
        for (int i=0; i < adWeight.length; i++) {
            SybillaDiffractogram sd = (SybillaDiffractogram) ((Pattern) aPattern[i]).getFinalDiffr();
            dTotalWeight += adWeight[i] + sd.getAdjustementScale();   
        }
        for (int i=0; i < aPattern.length; i++) {
            Pattern pattern = (Pattern) aPattern[i];
            double dAdjustScale = ((SybillaDiffractogram) pattern.getFinalDiffr()).getAdjustementScale();
            aPhaseContent[i] = new Pattern.Content(pattern.toString(), ((adWeight[i] + dAdjustScale)/dTotalWeight)*100);
        }

        return aPhaseContent;
    }

    private void okAction() {
		// NO_CHANGE means showUp has not run yet, so there is no menu status to hand back.
		if (menuStatus != CommonSybilla.NO_CHANGE) 
			owner.setItemsEnabled(menuStatus);
		
        setVisible(false);
    }

	/**
	 * Applies the font to the phases panel and up to two levels of nested components.
	 */	
	public void setAllFonts(Font _f) {
		// Existing rows are updated below; rows built later use this stored font.
		defaultFont = _f;
		
		Component[] components = _phasesPanel.getComponents();
		for (Component item: components) {
			item.setFont(_f);
			if (item instanceof Container) {
				Component[] childComponents = ((Container)item).getComponents();
				for (Component child: childComponents) {
					child.setFont(_f);
					if (child instanceof Container) {
						Component[] grandchildComponents = ((Container)child).getComponents();
						for (Component grandchild: grandchildComponents)
							grandchild.setFont(_f);
					}
				}	
			}
		}

		// Re-packs because a new font size changes the labels' preferred sizes.
		pack();
		repaint();		
	}

}
