/*
 * Shows four values read from a Verificator as label/value pairs in a two-column grid inside a
 * dialog owned by the CommonSybilla frame. The constructor builds the empty grid and an OK button
 * once. Each showUp call clears and refills the grid, stores a menu status and shows the dialog.
 * OK and closing the window both go through okAction, which passes a stored status other than
 * NO_CHANGE to the owner's setItemsEnabled before hiding. setAllFonts changes the font of labels
 * already shown and of those built by later showUp calls.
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

import net.mirovik.xrd.mod.Verificator;

public class VerificationDialog extends JDialog {

	private static final long serialVersionUID = 3007857982128296721L;
	private JPanel _dataPanel = null;
	private NumberFormat _oneDigitNumberFormatter = null;
	private CommonSybilla _owner;
	/**
	 * Status handed to the owner when the dialog closes; NO_CHANGE means the owner's menu items
	 * are left alone.
	 */
	private int _iMenuStatus = CommonSybilla.NO_CHANGE;
	private Font defaultFont = new Font("sans-serif", Font.PLAIN, 12);
	
	public VerificationDialog(CommonSybilla owner) {
		super(owner.frame);
		_owner = owner;
		this.setTitle("Verification");
		
		// Closing through the window frame takes the same path as OK, so the owner's menu state is
		// restored either way.
		this.addWindowListener(
				new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						okAction();
					}
				});
		
		_oneDigitNumberFormatter = NumberFormat.getInstance();
		_oneDigitNumberFormatter.setMinimumFractionDigits(0);
		_oneDigitNumberFormatter.setMaximumFractionDigits(1);
		
		// Zero rows lets the grid grow to as many rows as needed; each added pair of labels fills
		// one row of two columns.
		_dataPanel = new JPanel(new GridLayout(0, 2, 20, 10));
		_dataPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 20, 20));

		Container contentPane = this.getContentPane();

		contentPane.add(_dataPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout());
		JButton okButton;

		okButton = new JButton("OK");
		okButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						okAction();
					}
				});
		buttonPanel.add(okButton);
		
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
	}
	
	public void showUp(int iMenuStatus, Verificator verificator) {

		// Earlier labels are removed first, so repeated calls never stack old values.
		_dataPanel.removeAll();
		
		JLabel label1 = new JLabel("dry density:");
		JLabel label2 = new JLabel("TSA:");
		JLabel label3 = new JLabel("T mean:");
		JLabel label4 = new JLabel("%K2O:");
		// The formatter's maximum fraction digits is changed before each value. In an English
		// locale 2.71828 shows as 2.718 with three digits and 123.6 as 124 with zero digits. The
		// final one-digit setting stays in place for the next call.
		_oneDigitNumberFormatter.setMaximumFractionDigits(3);
		JLabel label1value = new JLabel(_oneDigitNumberFormatter.format(verificator.getDryDensity()));
		_oneDigitNumberFormatter.setMaximumFractionDigits(0);
		JLabel label2value = new JLabel(_oneDigitNumberFormatter.format(verificator.getTSA()));
		_oneDigitNumberFormatter.setMaximumFractionDigits(1);
		JLabel label3value = new JLabel(_oneDigitNumberFormatter.format(verificator.getTMean()));
		JLabel label4value = new JLabel(_oneDigitNumberFormatter.format(verificator.getPercK2O()));

		label1.setFont(defaultFont);
		label2.setFont(defaultFont);
		label3.setFont(defaultFont);
		label4.setFont(defaultFont);
		label1value.setFont(defaultFont);
		label2value.setFont(defaultFont);
		label3value.setFont(defaultFont);
		label4value.setFont(defaultFont);

		_dataPanel.add(label1);
		_dataPanel.add(label1value);
		_dataPanel.add(label2);
		_dataPanel.add(label2value);
		_dataPanel.add(label3);
		_dataPanel.add(label3value);
		_dataPanel.add(label4);
		_dataPanel.add(label4value);

		// Stored before setVisible so the status is in place whenever okAction runs.
		_iMenuStatus = iMenuStatus;
		this.pack();
		
		this.setVisible(true);
	}

	private void okAction() {
		if (_iMenuStatus != CommonSybilla.NO_CHANGE)
			_owner.setItemsEnabled(_iMenuStatus);
		VerificationDialog.this.setVisible(false);
	}
	
	public void setAllFonts(Font font) {
		defaultFont = font;
		// Walks the grid's children up to three levels deep; showUp itself adds only direct
		// labels.
		for (Component item : _dataPanel.getComponents()) {
			item.setFont(font);
			if (item instanceof Container)
				for (Component item2 : ((Container)item).getComponents()) {
					item2.setFont(font);
					if (item2 instanceof Container)
						for (Component item3 : ((Container)item2).getComponents()) {
							item3.setFont(font);
						}
		}
		}

		// pack resizes the dialog to fit the label sizes of the new font.
		this.pack();
		this.repaint();
	}
}
