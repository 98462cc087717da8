/*
 * Lets the user edit two font sizes kept by a SybillaManual owner: the menu font size and the plot
 * (panel) font size. Each size has a text field with minus and plus buttons. The frame is the one
 * ActionListener for every control. Each action reads the field, steps it by one if a button
 * fired, writes the text back and passes the number to the owner at once. The fields are filled
 * from the owner's getters while the components are built, so the owner must be stored first.
 */
package net.mirovik.xrd.mod.gui;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class FontFrame extends javax.swing.JFrame implements ActionListener 
{
	/**
	 * Read while the fields are filled and written on every accepted change; with a null owner,
	 * building the frame fails at the first getter call.
	 */
	private SybillaManual _owner;
    
    public FontFrame(SybillaManual owner) 
    {
    	// Must precede initComponents, which reads both sizes from the owner to fill the text
    	// fields.
    	_owner = owner;
        initComponents();
    }

    @SuppressWarnings("unchecked")                          
    private void initComponents() 
    {

        setTitle("Font sizes");

        menuFontSizeTextField = new javax.swing.JTextField();
        menuFontSizeMinusButton = new javax.swing.JButton();
        menuFontSizePlusButton = new javax.swing.JButton();
        menuFontSizeLabel = new javax.swing.JLabel();
        plotFontSizeLabel = new javax.swing.JLabel();
        plotFontSizeTextField = new javax.swing.JTextField();
        plotFontSizeMinusButton = new javax.swing.JButton();
        plotFontSizePlusButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();

        menuFontSizeMinusButton.setText("-");
        menuFontSizeMinusButton.setPreferredSize(new java.awt.Dimension(41, 25));

        menuFontSizePlusButton.setText("+");

        menuFontSizeLabel.setText("Font size:");

        plotFontSizeLabel.setText("Plot font size:");

        plotFontSizeMinusButton.setText("-");
        plotFontSizeMinusButton.setPreferredSize(new java.awt.Dimension(41, 25));

        plotFontSizePlusButton.setText("+");

        okButton.setText("OK");

        // All seven sources share this listener, and actionPerformed tells them apart by object
        // identity, so a new control also needs its own branch there; a text field fires only when
        // Enter is pressed in it.
        menuFontSizeTextField.addActionListener(this);
        menuFontSizeMinusButton.addActionListener(this);
        menuFontSizePlusButton.addActionListener(this);
        plotFontSizeTextField.addActionListener(this);
        plotFontSizeMinusButton.addActionListener(this);
        plotFontSizePlusButton.addActionListener(this);
        okButton.addActionListener(this);
        
        // Concatenating with an empty string turns the owner's value into the text the parse step
        // later reads back.
        menuFontSizeTextField.setText(""+_owner.getMenuFontSize());
        plotFontSizeTextField.setText(""+_owner.getPanelFontSize());
        
        // Horizontally there are columns for labels, fields and buttons, and OK stretches under
        // the button pairs; vertically the two size rows align on their text baselines, with OK
        // below them.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(menuFontSizeLabel)
                    .addComponent(plotFontSizeLabel))
                .addGap(22, 22, 22)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(plotFontSizeTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE)
                    .addComponent(menuFontSizeTextField))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(okButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(menuFontSizeMinusButton)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(menuFontSizePlusButton))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(plotFontSizeMinusButton)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(plotFontSizePlusButton)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(menuFontSizeLabel)
                    .addComponent(menuFontSizeMinusButton)
                    .addComponent(menuFontSizeTextField)
                    .addComponent(menuFontSizePlusButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(plotFontSizeLabel)
                    .addComponent(plotFontSizeTextField)
                    .addComponent(plotFontSizeMinusButton)
                    .addComponent(plotFontSizePlusButton))
                .addGap(18, 18, 18)
                .addComponent(okButton)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the frame to its components' preferred sizes, so it must follow the layout setup.
        pack();
    }                                               

    /**
     * Every change reaches the owner as soon as the event fires; nothing waits for OK.
     */
    @Override
	public void actionPerformed(ActionEvent event) 
	{
        // One handler covers all branches, so bad text in either field stops that action before
        // the owner's setter runs, and the field keeps the bad text.
        try
        {
        if(event.getSource() == menuFontSizeTextField)
        {
        	// Integer.parseInt does not trim, so " 12" fails while "-3" and "0" parse and are
        	// passed on unchanged.
        	int menuFontSize = Integer.parseInt(menuFontSizeTextField.getText());
        	_owner.setMenuFontSize(menuFontSize);
        }
        else if(event.getSource() == menuFontSizeMinusButton)
        {
        	// A field showing "12" becomes 11, and the text is rewritten before the owner is told,
        	// so field and owner hold the same value.
        	int menuFontSize = Integer.parseInt(menuFontSizeTextField.getText());
        	menuFontSize--;
        	menuFontSizeTextField.setText(""+menuFontSize);
        	_owner.setMenuFontSize(menuFontSize);
        }
        else if(event.getSource() == menuFontSizePlusButton)
        {
        	// A field showing "12" becomes 13, updated in the same order as the minus branch.
        	int menuFontSize = Integer.parseInt(menuFontSizeTextField.getText());
        	menuFontSize++;
        	menuFontSizeTextField.setText(""+menuFontSize);
        	_owner.setMenuFontSize(menuFontSize);
        }
        else if(event.getSource() == plotFontSizeTextField)
        {
        	// The plot field drives the owner's panel font size, as the initial text from
        	// getPanelFontSize does.
        	int panelFontSize = Integer.parseInt(plotFontSizeTextField.getText());
        	_owner.setPanelFontSize(panelFontSize);
        }
        else if(event.getSource() == plotFontSizeMinusButton)
        {
        	// A field showing "10" becomes 9, rewritten before the owner's panel size is set.
        	int panelFontSize = Integer.parseInt(plotFontSizeTextField.getText());
        	panelFontSize--;
        	plotFontSizeTextField.setText(""+panelFontSize);
        	_owner.setPanelFontSize(panelFontSize);
        }
        else if(event.getSource() == plotFontSizePlusButton)
        {
        	// A field showing "10" becomes 11, rewritten before the owner's panel size is set.
        	int panelFontSize = Integer.parseInt(plotFontSizeTextField.getText());
        	panelFontSize++;
        	plotFontSizeTextField.setText(""+panelFontSize);
        	_owner.setPanelFontSize(panelFontSize);
        }
        else if(event.getSource() == okButton)
        {
        	// Only hides the frame, which can be shown again with its fields intact; the sizes
        	// were already applied, so OK commits nothing.
        	this.setVisible(false);
        }
        }
        catch(NumberFormatException e)
        {
        	// The dialog is modal and placed relative to this frame.
        	javax.swing.JOptionPane.showMessageDialog(this, "Font size must be a whole number.");
        }
	}
	
	/**
	 * Sets the same font on all nine controls, then repacks because the new font changes their
	 * preferred sizes, then repaints.
	 */
	public void setAllFonts(Font _f)
	{
        menuFontSizeLabel.setFont(_f);
        menuFontSizeMinusButton.setFont(_f);
        menuFontSizePlusButton.setFont(_f);
        menuFontSizeTextField.setFont(_f);
        okButton.setFont(_f);
        plotFontSizeLabel.setFont(_f);
        plotFontSizeMinusButton.setFont(_f);
        plotFontSizePlusButton.setFont(_f);
        plotFontSizeTextField.setFont(_f);
        pack();
        repaint();
	}

    // Variables declaration - do not modify                     
    private javax.swing.JLabel menuFontSizeLabel;
    private javax.swing.JButton menuFontSizeMinusButton;
    private javax.swing.JButton menuFontSizePlusButton;
    private javax.swing.JTextField menuFontSizeTextField;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel plotFontSizeLabel;
    private javax.swing.JButton plotFontSizeMinusButton;
    private javax.swing.JButton plotFontSizePlusButton;
    private javax.swing.JTextField plotFontSizeTextField;
    // End of variables declaration                   
}
