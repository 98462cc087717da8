/*
 * Modal dialog that shows a license notice with a clickable link and asks the user to continue or
 * cancel. The constructor builds the panels, then packs and centers the window; the caller shows
 * it, and once it hides, canContinue reports the choice. Both buttons and closing the window go
 * through continueAction or cancelAction, which set the shared flag before hiding, so the flag
 * read afterwards matches the last action taken.
 */
package net.mirovik.common.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CTCopyrightWindow extends JDialog implements ActionListener {

	// Instance fields
	private JFrame _frame = null;
	private JButton _continueButton;
	private JButton _cancelButton;
	/**
	 * Stays false unless continue was pressed, so closing or cancelling reads as a refusal.
	 */
	private boolean _bCanContinue = false;

	private static final Pattern _copyrightPattern = Pattern
			.compile("200__");

	private static final String NOTICE = 
			"<html>"
			+"Sybilla was originally developed as a proprietary software by Example Corp for its own research activity. " 
		+"Following a licensing agreement between Example Corp and The Sample Research Society (SRS), "
				+"this program is now freely distributed by SRS to its members under the MIT license " 
				+"available at the following link:" 
				+"</html>"; 
				
	 

	public CTCopyrightWindow(JFrame frame, String sCopyrightYears) {

		// Being modal makes setVisible(true) block the caller until the dialog hides, which is
		// when canContinue can be read.
		super(frame, true);
		setTitle("Copyright notice");
		_frame = frame;

		//
		// create the window
		//
		addWindowListener(new WindowAdapter() {
			// Closing through the window frame counts as cancel and resets the flag.
			public void windowClosing(WindowEvent e) {
				cancelAction();
			}
		});

		// put the license in
		Matcher matcher = _copyrightPattern.matcher(NOTICE);
		// replaceAll treats the years string as a regex replacement, so a dollar sign or backslash
		// in it has special meaning.
		String sUpdatedNotice = matcher.replaceAll(sCopyrightYears);
		JPanel noticePanel = new JPanel();
		noticePanel.setLayout(new BorderLayout());
		noticePanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEtchedBorder(), BorderFactory
						.createEmptyBorder(15, 15, 15, 35)));
		noticePanel.setPreferredSize(new Dimension(400, 160));

		
		JLabel noticeLabel = new JLabel(sUpdatedNotice);
		
		 final JLabel linkLabel = new JLabel("https://opensource.org/licenses/MIT");
		 linkLabel.setForeground(Color.BLUE.darker());
		 linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		 
		 // Hovering swaps the text to an HTML anchor so it looks underlined, and leaving restores
		 // the plain text; a click opens the license page in the system browser and prints any
		 // failure.
		 linkLabel.addMouseListener(new MouseAdapter() {
		      @Override
		      public void mouseClicked(MouseEvent e) { 
		        try {
					Desktop.getDesktop().browse(new URI("https://opensource.org/licenses/MIT"));
				} catch (IOException | URISyntaxException e1) {
					e1.printStackTrace();
				}
		      }
		      
		      @Override
		      public void mouseEntered(MouseEvent e) { 
		          linkLabel.setText("<html><a href=''>https://opensource.org/licenses/MIT</a></html>");//put in html tags, so it looks like a link
		      }
		      @Override
		      public void mouseExited(MouseEvent e) { 
		          linkLabel.setText("https://opensource.org/licenses/MIT" );//reset to original
		      }
		    });
		 
		noticePanel.add(noticeLabel, BorderLayout.CENTER);
		noticePanel.add(linkLabel,   BorderLayout.SOUTH);
		
		getContentPane().add(  noticePanel,  BorderLayout.CENTER    );

		// Create button panel
		JPanel buttonPanel = new JPanel(new FlowLayout());
		_continueButton = new JButton("continue");
		_continueButton.addActionListener(this);
		buttonPanel.add(_continueButton);
		_cancelButton = new JButton("cancel");
		_cancelButton.addActionListener(this);
		buttonPanel.add(_cancelButton);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Pressing Enter triggers continue by default.
		getRootPane().setDefaultButton(_continueButton);

		// pack must run before centering because getWidth and getHeight are zero until the dialog
		// is laid out.
		pack();

		// center the window on the screen
		int x = (getGraphicsConfiguration().getBounds().width - getWidth()) / 2;
		int y = (getGraphicsConfiguration().getBounds().height - getHeight()) / 2;
		setLocation(x, y);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Events are told apart by comparing the source with the two button fields.
		if (e.getSource() == _continueButton)
			continueAction();
		else if (e.getSource() == _cancelButton)
			cancelAction();
		else
			System.out.println("Unknown event caught: " + e.toString());
	}

	public boolean canContinue() {
		return _bCanContinue;
	}

	private void continueAction() {
		_bCanContinue = true;
		setVisible(false);

	}
	
	private void cancelAction() {
		_bCanContinue = false;
		setVisible(false);
	}

}
