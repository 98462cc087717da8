/*
 * Builds a Swing dialog that collects a remote host and port, two threshold values, a start and
 * end pick from the R combo boxes and two check boxes, then sends one request per button press to
 * that host. Each network action opens a socket through getSocket, calls disconnectListener on any
 * previous connector, wraps a Request in a new ConnectorManual and runs it on a fresh thread in a
 * shared thread group. The connectors report back through actionPerformed as ActionEvents: "free"
 * and "busy" open the task-names dialog, whose own "delete" event sends the delete request, and
 * any other answer is shown in a message box. showUp records the owner's menu status, which
 * okAction, also run when the window is closed, hands back to the owner.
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
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import net.mirovik.xrd.mod.Task;
import net.mirovik.xrd.mod.net.ConnectorAuto;
import net.mirovik.xrd.mod.net.ConnectorManual;
import net.mirovik.xrd.mod.net.Request;
import net.mirovik.xrd.mod.script.ScriptParams;

public class UploadDialog extends JDialog implements ActionListener { 
    private SybillaManual _owner;

    /**
     * NO_CHANGE means showUp was never called. okAction restores the owner's menu items only once a real
     * status has been stored.
     */
    private int _iMenuStatus = CommonSybilla.NO_CHANGE;
    
    private JTextField _hostNameTextField = null;
    
    private JTextField _hostPortTextField = null;
    
    private JTextField _tresholdTextField = null;
    private JTextField _quickTresholdTextField = null;
    
    private JComboBox _startRCombo = null;
    private JComboBox _endRCombo = null;
    /**
     * Labels shared by both combo boxes; only the selected index (0 to 3), never the text, leaves
     * this class, through uploadAction into createTask, and comes in through setScriptParams.
     */
    private static final String[] R = {
    	"R0", "R1", "R2", "R3"  
    };
    
    private JButton _helloButton = null;
    private JButton _okButton = null;
    private JButton _uploadButton = null;
    private JButton _uploadJarButton = null;
    private JButton _deleteButton = null;
    private JButton _startButton = null;
    private JButton _stopButton = null;
    private JButton _shootDownButton = null;
    private JButton _grabLogButton = null;
    
    private TaskNamesDialog _taskNamesDialog = null;
    
    private JCheckBox _sigmaGlobalCheckBox = null;
    private JCheckBox _scriptedCheckBox = null;
    
    private JPanel hostPanel = null;
    
    /**
     * Newest connector. Each network action replaces it; the previous one is not stopped or
     * joined, only its disconnectListener is called and a still-running thread is logged at FINE
     * level.
     */
    private ConnectorManual _connectorManual = null;
    
    /**
     * Every connector thread started here is placed in this group.
     */
    private ThreadGroup _connThreadGroup = null;
    /**
     * Thread running _connectorManual; it is read only for the isAlive check before a replacement.
     */
    private Thread _connManualThread = null;
    
    /**
     * Only its size is used, to derive text field heights: 12 * 2.0 = 24 pixels in the
     * constructor, 12 * 1.5 = 18 in setAllFonts.
     */
    private Font defaultFont = new Font("sans-serif", Font.PLAIN, 12);
    
    private static Logger _logger = Logger.getLogger("net.mirovik.xrd.mod.gui.UploadDialog");
        
    /**
     * Lays out hostPanel (vertical BoxLayout) in the centre of the content pane and the OK button
     * in the south, then creates the task-names dialog with this dialog as its listener. Every
     * button, OK included, reports to actionPerformed.
     */
    public UploadDialog(SybillaManual owner) {
        super(owner.frame);
        _owner = owner;
        
        setTitle("task uploader");
        
        // Closing from the window frame goes through okAction as well, so the owner's menu items
        // are restored on either exit path.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                okAction();
            }
        });
        
        _connThreadGroup = new ThreadGroup("upload connectors");
        
        hostPanel = new JPanel();
        hostPanel.setLayout(new BoxLayout(hostPanel, BoxLayout.Y_AXIS));
        Border emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        Border titledBorder = BorderFactory.createTitledBorder("remote Sybilla:");
        hostPanel.setBorder(BorderFactory.createCompoundBorder(emptyBorder, titledBorder));
        
        JLabel hostNameLabel = new JLabel("host name:");
        hostNameLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        hostPanel.add(hostNameLabel);
        
        _hostNameTextField = new JTextField("localhost");
        int iTextFieldHeight = (int)(defaultFont.getSize() * 2.0);
        _hostNameTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
        _hostNameTextField.setPreferredSize(new Dimension(200, iTextFieldHeight));
        _hostNameTextField.setMaximumSize(new Dimension(200, iTextFieldHeight));
        hostPanel.add(_hostNameTextField);
        
        hostPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        
        JLabel hostPortLabel = new JLabel("host port:");
        hostPortLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        hostPanel.add(hostPortLabel);
        
        // The port defaults to ConnectorAuto.SERVER_PORT; the 5-column hint is overridden by the
        // 200-pixel preferred width set just after.
        _hostPortTextField = new JTextField(String.valueOf(ConnectorAuto.SERVER_PORT), 5);
        _hostPortTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
        _hostPortTextField.setPreferredSize(new Dimension(200, iTextFieldHeight));
        _hostPortTextField.setMaximumSize(new Dimension(200, iTextFieldHeight));
        hostPanel.add(_hostPortTextField);
        
        hostPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        
        JPanel tresholdPanel = new JPanel();
        tresholdPanel.setLayout(new BoxLayout(tresholdPanel, BoxLayout.X_AXIS));
        tresholdPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        tresholdPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        JLabel tresholdLabel = new JLabel("threshold: ");
        tresholdLabel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        tresholdPanel.add(tresholdLabel);
        // The defaults 10.5 and 12.0 pass every check in uploadAction: both lie in (0, 99] and the
        // quick threshold is not lower than the threshold.
        _tresholdTextField = new JTextField(String.valueOf(10.5));
        _tresholdTextField.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        _tresholdTextField.setPreferredSize(new Dimension(100, iTextFieldHeight));
        _tresholdTextField.setMaximumSize(new Dimension(100, iTextFieldHeight));
        tresholdPanel.add(_tresholdTextField);
        
        tresholdPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        
        JLabel quickTresholdLabel = new JLabel("quick threshold: ");
        quickTresholdLabel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        tresholdPanel.add(quickTresholdLabel);
        _quickTresholdTextField = new JTextField(String.valueOf(12.0));
        _quickTresholdTextField.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        _quickTresholdTextField.setPreferredSize(new Dimension(100, iTextFieldHeight));
        _quickTresholdTextField.setMaximumSize(new Dimension(100, iTextFieldHeight));
        tresholdPanel.add(_quickTresholdTextField);
        
        tresholdPanel.add(Box.createVerticalGlue());
        
        hostPanel.add(tresholdPanel);
        
        hostPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        
        JPanel rLimitPanel = new JPanel();
        rLimitPanel.setLayout(new BoxLayout(rLimitPanel, BoxLayout.X_AXIS));
        rLimitPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        rLimitPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                
        JLabel startRLabel = new JLabel("start R: ");
        startRLabel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        rLimitPanel.add(startRLabel);
        
        // Start defaults to index 0 and end to index 1; nothing here checks that end is at or
        // after start.
        _startRCombo = new JComboBox(R);
        _startRCombo.setSelectedIndex(0);
        _startRCombo.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        rLimitPanel.add(_startRCombo);
        
        rLimitPanel.add(Box.createRigidArea(new Dimension(50, 0)));
        
        JLabel endRLabel = new JLabel("end R: ");
        endRLabel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        rLimitPanel.add(endRLabel);
                
        _endRCombo = new JComboBox(R);
        _endRCombo.setSelectedIndex(1);
        _endRCombo.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        rLimitPanel.add(_endRCombo);
        
        rLimitPanel.add(Box.createHorizontalGlue());
        rLimitPanel.add(Box.createHorizontalGlue());
        rLimitPanel.add(Box.createHorizontalGlue());
        rLimitPanel.add(Box.createHorizontalGlue());
        
        hostPanel.add(rLimitPanel);
        
        hostPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        
        // Both options start selected and are read only when uploadAction builds a task.
        _sigmaGlobalCheckBox = new JCheckBox("sigma-star global", true);
        _sigmaGlobalCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        hostPanel.add(_sigmaGlobalCheckBox);
        
        hostPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        
        _scriptedCheckBox = new JCheckBox("scripted", true);
        _scriptedCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        hostPanel.add(_scriptedCheckBox);
        
        hostPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        
        JPanel actionPanel = new JPanel();
        actionPanel.setLayout(new BoxLayout(actionPanel, BoxLayout.X_AXIS));
        actionPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        actionPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        _helloButton = new JButton("say hello");
        _helloButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        _helloButton.addActionListener(this);
        actionPanel.add(_helloButton);
                
        actionPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        
        _uploadButton = new JButton("upload");
        _uploadButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        _uploadButton.addActionListener(this);
        actionPanel.add(_uploadButton);
        
        actionPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        
        _deleteButton = new JButton("delete");
        _deleteButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        _deleteButton.addActionListener(this);
        actionPanel.add(_deleteButton);
        
        actionPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        
        _startButton = new JButton("start");
        _startButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        _startButton.addActionListener(this);
        actionPanel.add(_startButton);
        
        actionPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        
        _stopButton = new JButton("stop");
        _stopButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        _stopButton.addActionListener(this);
        actionPanel.add(_stopButton);
        
        hostPanel.add(actionPanel);
        
        JPanel serverActionPanel = new JPanel();
        serverActionPanel.setLayout(new BoxLayout(serverActionPanel, BoxLayout.X_AXIS));
        serverActionPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        serverActionPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        _uploadJarButton = new JButton("upload sybilla.jar");
        _uploadJarButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        _uploadJarButton.addActionListener(this);
        serverActionPanel.add(_uploadJarButton);
        
        serverActionPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        
        _shootDownButton = new JButton("shoot down");
        _shootDownButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        _shootDownButton.addActionListener(this);
        serverActionPanel.add(_shootDownButton);
        
        serverActionPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        
        _grabLogButton = new JButton("grab log");
        _grabLogButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        _grabLogButton.addActionListener(this);
        serverActionPanel.add(_grabLogButton);
        
        hostPanel.add(serverActionPanel);
        
        getContentPane().add(hostPanel, BorderLayout.CENTER);
        
        JPanel buttonPanel = new JPanel(new FlowLayout());
        _okButton = new JButton("OK");
        _okButton.addActionListener(this);
        buttonPanel.add(_okButton);
        
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        //create task names dialog
        _taskNamesDialog = new TaskNamesDialog(this);
        
        // Sizes the dialog to the preferred sizes set above; setAllFonts repeats this after
        // changing the heights.
        pack();
    }
    
    /**
     * The status must be stored before the dialog appears, because okAction passes it to the owner
     * when the dialog is dismissed.
     */
    public void showUp(int menuStatus) {
    	_iMenuStatus = menuStatus;
    	
    	setVisible(true);
    }
    
    /**
     * Sources are matched by identity against this dialog's buttons, its task-names dialog and any
     * ConnectorManual, so unrelated events fall through to the console message.
     */
    public void actionPerformed(ActionEvent e) {
    	if (e.getSource() == _okButton) {
    		okAction();
    	} else if (e.getSource() == _helloButton) {
    		helloAction();
    	} else if (e.getSource() == _uploadButton) {
    		uploadAction();
    	} else if (e.getSource() == _deleteButton) {
    		deleteAction();
    	} else if (e.getSource() == _startButton) {
    		startAction();
    	} else if (e.getSource() == _stopButton) {
    		stopAction();
    	} else if (e.getSource() == _uploadJarButton) {
    		uploadJarAction();
    	} else if (e.getSource() == _shootDownButton) {
    		shootdownAction();
    	} else if (e.getSource() == _grabLogButton) {
    		grabLogAction();
    	} else if (e.getSource() == _taskNamesDialog) {
    		// Only the "delete" command from the task-names dialog is acted on; any other command
    		// from it is ignored.
    		if (e.getActionCommand().equals("delete")) deleteSelectedAction();
    	} else if (e.getSource() instanceof ConnectorManual) {
    		ConnectorManual connManual = (ConnectorManual)e.getSource();
            // The connector's listener is detached before its answer is handled.
            connManual.disconnectListener();
            
    		// "free" and "busy" both open the task-names dialog for that connector; the boolean
    		// passed tells it which of the two was received.
    		if (e.getActionCommand().equals("free")) {
    			_taskNamesDialog.showUp(this, connManual, false);
    		} else if (e.getActionCommand().equals("busy")) {
    			_taskNamesDialog.showUp(this, connManual, true);
    		} else {
    			// Any other action command is taken as the remote answer text and shown verbatim.
    			JOptionPane.showMessageDialog(_owner.frame, e.getActionCommand(), "remote Sybilla's answer", JOptionPane.INFORMATION_MESSAGE);
            }
    	} else {
    		System.out.println("Caught unknown event: "+e.toString());
    	}
    }
    
    /**
     * A null argument leaves both combos unchanged. The indices go straight to
     * JComboBox.setSelectedIndex, which throws IllegalArgumentException for anything below -1 or
     * above 3 with the four entries of R.
     */
    public void setScriptParams(ScriptParams scriptParams) {
    	if (scriptParams == null) return;
    	
    	_startRCombo.setSelectedIndex(scriptParams.getStartR());
    	_endRCombo.setSelectedIndex(scriptParams.getEndR());
    }
    
    /**
     * Sends a HELLO request; a "free" or "busy" reply then opens the task-names dialog through
     * actionPerformed.
     */
    private void helloAction() {
        // Connecting happens on the calling thread, so the dialog waits until the connect succeeds
        // or fails; only the connector's own work runs on the new thread.
        Socket socket = getSocket();
        if (socket != null) {
        	if (_connectorManual != null) {
                _connectorManual.disconnectListener();
                
                if (_connManualThread.isAlive()) {
                	_logger.logp(Level.FINE, "net.mirovik.xrd.mod.gui.UploadDialog", "helloAction", "Trying to connect with another connector running");
                }
        	}
        	
        	Request request = new Request(Request.HELLO_ID);
        	_connectorManual = new ConnectorManual(this, socket, request);
            _connManualThread = new Thread(_connThreadGroup, _connectorManual);
            _connManualThread.start();
        }
        // The target is set even when no socket could be opened, so the task-names dialog always
        // ends up marked for HELLO after this call.
        _taskNamesDialog.setTarget(TaskNamesDialog.HELLO);
    }
    
    /**
     * Validates the thresholds, builds a task from the owner and sends it as ADD_TASK. Checks run
     * in order: threshold parse, quick threshold parse, ordering, range. Example: threshold 15 and
     * quick 12 stops at the ordering check; threshold 0 and quick 5 passes ordering but fails the
     * (0, 99] range; 10.5 and 12.0 pass both.
     */
    private void uploadAction() {
    	double dR2Limit = 0.0;
    	double dQuickR2Limit = 0.0;
    	
    	try {
    		dR2Limit = Double.parseDouble(_tresholdTextField.getText());
    	} catch (NumberFormatException nfe) {
    		JOptionPane.showMessageDialog(_owner.frame, "Error in treshold value: "+nfe.getMessage(), "treshold error", JOptionPane.ERROR_MESSAGE);	
    		return;
    	}
    	
    	try {
    		dQuickR2Limit = Double.parseDouble(_quickTresholdTextField.getText());
    	} catch (NumberFormatException nfe) {
    		JOptionPane.showMessageDialog(_owner.frame, "Error in quick treshold value: "+nfe.getMessage(), "quick treshold error", JOptionPane.ERROR_MESSAGE);
    		return;
    	}
    	
    	if (dQuickR2Limit < dR2Limit) {
    		JOptionPane.showMessageDialog(_owner.frame, "Quick treshold lower than treshold doesn't make sense...", "treshold error", JOptionPane.ERROR_MESSAGE);
    		return;
    	} else if ((dQuickR2Limit <= 0.0) || (dQuickR2Limit > 99.0) || (dR2Limit <= 0.0) || (dR2Limit > 99.0)) {
    		JOptionPane.showMessageDialog(_owner.frame, "Treshold values out of allowed range (0-99]", "treshold error", JOptionPane.ERROR_MESSAGE);
    		return;
    	}
    	
    	// createTask receives the scripted flag, the sigma-star flag and the raw combo indices; a
    	// null result ends the action with no message from this class.
    	Task task = _owner.createTask(_scriptedCheckBox.isSelected(), 
    								  _sigmaGlobalCheckBox.isSelected(), 
    								  _startRCombo.getSelectedIndex(), 
    								  _endRCombo.getSelectedIndex());
    	if (task == null) return;
    	
    	// Thresholds are set on the task before the connection is tried; if getSocket fails, the
    	// built task is dropped.
    	task.setTreshold(dR2Limit, dQuickR2Limit);
    	
    	Socket socket = getSocket();
        if (socket != null) {
        	if (_connectorManual != null) {
                _connectorManual.disconnectListener();
                
                if (_connManualThread.isAlive()) {
                	_logger.logp(Level.FINE, "net.mirovik.xrd.mod.gui.UploadDialog", "uploadAction", "Trying to connect with another connector running");
                }
        	}
        	
        	Request request = new Request(Request.ADD_TASK_ID);
        	request.setTask(task);
        	_connectorManual = new ConnectorManual(this, socket, request);
            _connManualThread = new Thread(_connThreadGroup, _connectorManual);
            _connManualThread.start();
        }
    }

    /**
     * Deleting takes two steps: this sends HELLO and marks the task-names dialog for deletion, and
     * the DELETE request itself goes out only in deleteSelectedAction once that dialog fires
     * "delete".
     */
    private void deleteAction() {
    	// helloAction sets the target to HELLO; DELETE set afterwards must overwrite it, so this
    	// order must stay.
    	helloAction();
    	_taskNamesDialog.setTarget(TaskNamesDialog.DELETE);
    }
    
    /**
     * Runs when the task-names dialog fires "delete"; the ids are read from that dialog at send
     * time, so they reflect its selection when this runs.
     */
    private void deleteSelectedAction() {
    	Socket socket = getSocket();
        if (socket != null) {
        	if (_connectorManual != null) {
                _connectorManual.disconnectListener();
                
                if (_connManualThread.isAlive()) {
                	_logger.logp(Level.FINE, "net.mirovik.xrd.mod.gui.UploadDialog", "deleteSelectedAction", "Trying to connect with another connector running");
                }
        	}
        	
        	Request request = new Request(Request.DELETE_ID);
        	request.setTaskIds(_taskNamesDialog.getTaskIds());
        	_connectorManual = new ConnectorManual(this, socket, request);
            _connManualThread = new Thread(_connThreadGroup, _connectorManual);
            _connManualThread.start();
        }
    }
        
    /**
     * Sends a START request; it carries no task or ids, only its type.
     */
    private void startAction() {
    	Socket socket = getSocket();
        if (socket != null) {
        	if (_connectorManual !=null ) {
                _connectorManual.disconnectListener();
                
                if (_connManualThread.isAlive()) {
                	_logger.logp(Level.FINE, "net.mirovik.xrd.mod.gui.UploadDialog", "startAction", "Trying to connect with another connector running");
                }
        	}
        	
        	Request request = new Request(Request.START_ID);
        	_connectorManual = new ConnectorManual(this, socket, request);
            _connManualThread = new Thread(_connThreadGroup, _connectorManual);
            _connManualThread.start();
        }
    }
    
    /**
     * Sends a STOP request, built the same way as START.
     */
    private void stopAction() {
    	Socket socket = getSocket();
        if (socket != null) {
        	if (_connectorManual != null) {
                _connectorManual.disconnectListener();
                
                if (_connManualThread.isAlive()) {
                	_logger.logp(Level.FINE, "net.mirovik.xrd.mod.gui.UploadDialog", "stopAction", "Trying to connect with another connector running");
                }
        	}
        	
        	Request request = new Request(Request.STOP_ID);
        	_connectorManual = new ConnectorManual(this, socket, request);
            _connManualThread = new Thread(_connThreadGroup, _connectorManual);
            _connManualThread.start();
        }
    }
    
    
    
    /**
     * Reads "sybilla.jar", relative to the working directory, into memory and sends the bytes as
     * an UPDATE_SYBILLA request. The file is read before any socket is opened, so a read error
     * never opens a connection.
     */
    private void uploadJarAction() {
    	// Chunks of up to 200000 bytes are copied into a stream that starts at 1500000 bytes and
    	// grows as needed, so larger files are still read whole.
    	byte[] aBuffer = new byte[200000];
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1500000);
        try {
       	 	BufferedInputStream bis = new BufferedInputStream(new FileInputStream("sybilla.jar"));
            try {                
                int iCount = 0;
                
                // read returns -1 only at end of file; a return of 0 just repeats the loop.
                while( (iCount = bis.read(aBuffer, 0, aBuffer.length)) > -1) { 
                    baos.write(aBuffer, 0, iCount);	
                }                
            } finally {
            	// Closing in finally releases the file even when a read throws; that exception
            	// still reaches the catch below.
            	bis.close();
            }
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(_owner.frame, "Following error occurred when reading sybilla.jar:\n"+ioe.getMessage(), "read error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        byte[] sybillaBytes = baos.toByteArray();
        // An empty file is rejected separately, since reading it raises no IOException.
        if (sybillaBytes.length == 0) {
        	JOptionPane.showMessageDialog(_owner.frame, "Cannot read sybilla.jar", "read error", JOptionPane.ERROR_MESSAGE);
        	return;
        }
        
        Socket socket = getSocket();
        if (socket != null) {
        	if (_connectorManual != null) {
                _connectorManual.disconnectListener();
                
                if (_connManualThread.isAlive()) {
                	_logger.logp(Level.FINE, "net.mirovik.xrd.mod.gui.UploadDialog", "startAction", "Trying to connect with another connector running");
                }
        	}
        	
        	Request request = new Request(Request.UPDATE_SYBILLA_ID);
        	request.setSybilla(sybillaBytes);
        	_connectorManual = new ConnectorManual(this, socket, request);
            _connManualThread = new Thread(_connThreadGroup, _connectorManual);
            _connManualThread.start();
        }
    }
        
    /**
     * Sends a SHOOT_DOWN request with no payload.
     */
    private void shootdownAction() {
    	Socket socket = getSocket();
        if (socket != null) {
        	if (_connectorManual != null) {
                _connectorManual.disconnectListener();
                
                if (_connManualThread.isAlive()) {
                	_logger.logp(Level.FINE, "net.mirovik.xrd.mod.gui.UploadDialog", "shootdownAction", "Trying to connect with another connector running");
                }
        	}
        	
        	Request request = new Request(Request.SHOOT_DOWN_ID);
        	_connectorManual = new ConnectorManual(this, socket, request);
            _connManualThread = new Thread(_connThreadGroup, _connectorManual);
            _connManualThread.start();
        }
    }
    
    /**
     * Sends a GRAB_LOG request with no payload; the reply arrives through actionPerformed like
     * every other answer.
     */
    private void grabLogAction() {
    	Socket socket = getSocket();
        if (socket != null) {
        	if (_connectorManual != null) {
                _connectorManual.disconnectListener();
                
                if (_connManualThread.isAlive()) {
                	_logger.logp(Level.FINE, "net.mirovik.xrd.mod.gui.UploadDialog", "grabLogAction", "Trying to connect with another connector running");
                }
        	}
        	
        	Request request = new Request(Request.GRAB_LOG_ID);
        	_connectorManual = new ConnectorManual(this, socket, request);
            _connManualThread = new Thread(_connThreadGroup, _connectorManual);
            _connManualThread.start();
        }
    }
    
    /**
     * Resolves the host field and opens a blocking socket to the port field. Returns null after
     * showing an error box on any failure, and every caller then sends nothing.
     */
    private Socket getSocket() {
        InetAddress addr = null;
        try {            
            // Resolution failure is handled in its own try, so an UnknownHostException is never
            // reported as a connection error.
            addr = InetAddress.getByName(_hostNameTextField.getText());
        } catch (UnknownHostException uhe) {
            JOptionPane.showMessageDialog(_owner.frame, "Cannot find specified host\n" + uhe.getMessage(), "unknown host", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        
        try {            
            return new Socket(addr, Integer.parseInt(_hostPortTextField.getText()));
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(_owner.frame, "Cannot connect\n" + ioe.getMessage(), "network error", JOptionPane.ERROR_MESSAGE);
            return null;
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(_owner.frame, "Specified port is non-integer", "wrong port", JOptionPane.ERROR_MESSAGE);
            return null;
        } catch (IllegalArgumentException iae) {
            JOptionPane.showMessageDialog(_owner.frame, "Specified port is out of range\n" + iae.getMessage(), "wrong port", JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }
        
    /**
     * Hides the dialog rather than disposing it, so field values and the task-names dialog survive
     * for the next showUp.
     */
    private void okAction() {
    	// NO_CHANGE is skipped so a dialog shown without showUp does not push a status to the
    	// owner.
    	if (_iMenuStatus != CommonSybilla.NO_CHANGE) _owner.setItemsEnabled(_iMenuStatus);
    	setVisible(false);
    }
    
    public void setHostName(String sHostName) {
        _hostNameTextField.setText(sHostName);
    }
    
    /**
     * Returns the raw field text; it is not resolved or checked here.
     */
    public String getHostName() {
        return _hostNameTextField.getText();
    }
    
    /**
     * Applies the font and resizes the four text fields to 1.5 times its size, for example 18
     * pixels for a 12-point font, fixing minimum, preferred and maximum together so BoxLayout
     * cannot stretch or shrink them.
     */
    public void setAllFonts(Font _f) {
        defaultFont = _f;
        
        int iTextFieldHeight = (int)(defaultFont.getSize() * 1.5);
        _hostNameTextField.setPreferredSize(new Dimension(200, iTextFieldHeight));
        _hostPortTextField.setPreferredSize(new Dimension(200, iTextFieldHeight));
        _tresholdTextField.setPreferredSize(new Dimension(100, iTextFieldHeight));
        _quickTresholdTextField.setPreferredSize(new Dimension(100, iTextFieldHeight));

        _hostNameTextField.setMinimumSize(new Dimension(200, iTextFieldHeight));
        _hostPortTextField.setMinimumSize(new Dimension(200, iTextFieldHeight));
        _tresholdTextField.setMinimumSize(new Dimension(100, iTextFieldHeight));
        _quickTresholdTextField.setMinimumSize(new Dimension(100, iTextFieldHeight));
        
        _hostNameTextField.setMaximumSize(new Dimension(200, iTextFieldHeight));
        _hostPortTextField.setMaximumSize(new Dimension(200, iTextFieldHeight));
        _tresholdTextField.setMaximumSize(new Dimension(100, iTextFieldHeight));
        _quickTresholdTextField.setMaximumSize(new Dimension(100, iTextFieldHeight));
        
        
        // Walks hostPanel three levels deep, which reaches the labels and fields, the children of
        // the threshold, R and button rows, and the parts inside the combo boxes; the OK button
        // sits outside hostPanel and keeps its font.
        for(Component item: hostPanel.getComponents()) {
        	item.setFont(_f);
        	if (item instanceof Container) {
        		for(Component y: ((Container)item).getComponents()) {
        			y.setFont(_f);
        			if (y instanceof Container) {
        				for(Component z: ((Container)y).getComponents()) {
        					z.setFont(_f);
        				}
        			}
        		}
        	}
        }
        	
        //repaint and resize
        pack();
        // pack has already recomputed the size from the new heights; repaint redraws with the new
        // font.
        repaint();
    }
}
