/*
 * Swing dialog that talks to a remote server over sockets, lets the user browse the tasks it
 * returns, previews fitted patterns, and passes chosen phases back to the owning window. Each
 * network button opens a socket in getSocket, wraps it in a ConnectorManual with a Request, and
 * runs it on a new thread in a shared group. Answers come back through actionPerformed with the
 * connector as the event source, and the names dialog sends its 'download' or 'delete' choice back
 * the same way. Selecting a task fills the pattern list, selecting a pattern fills the phase list
 * and redraws the owner's preview, and setItemsEnabled keeps buttons and preview in step with the
 * selections. Tasks can also be saved to and loaded from files by Java serialization.
 */
package net.mirovik.xrd.mod.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.mirovik.xrd.AbstractDiffractogram;
import net.mirovik.xrd.XRDException;
import net.mirovik.xrd.mod.Pattern;
import net.mirovik.xrd.mod.Phase;
import net.mirovik.xrd.mod.Task;
import net.mirovik.xrd.mod.gene.GeneConnector;
import net.mirovik.xrd.mod.net.ConnectorAuto;
import net.mirovik.xrd.mod.net.ConnectorManual;
import net.mirovik.xrd.mod.net.Request;

/**
   <p><b>Title:</b> DownloadDialog.java<br>
   
   <p><b>Description:</b> Window used to communicate with remote Sybilla and to download results
   <br>
*/

public class DownloadDialog extends JDialog
                            implements ActionListener {
    
    /**
     * Owner whose frame, drawing area, menu state, pattern and phases this dialog reads and
     * changes; the constructor dereferences owner.frame at once, so a null owner fails there.
     */
    private SybillaManual _owner;
    /**
     * Menu state handed in by showUp and given back to the owner in okAction; NO_CHANGE makes
     * okAction leave the owner's menu as it is.
     */
    private int menuStatus = CommonSybilla.NO_CHANGE;
    /**
     * True until the first showUp, which copies the load chooser's directory into the save chooser
     * once and then clears this flag.
     */
    private boolean _bFirstShowUp = true;
    
  //////////////////////////////////////////////////////////////////////
  // Panel containers
    
    private JPanel listsPanel;
    private JPanel hostPanel;
    private JPanel taskActionPanel;
    private JPanel phaseActionPanel = null;
    
  //////////////////////////////////////////////////////////////////////
  
  //////////////////////////////////////////////////////////////////////
  // Lists
    
    private static final Cursor _defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    private static final Cursor _waitCursor = new Cursor(Cursor.WAIT_CURSOR);
    
    /**
     * The four lists form a chain: tasks, then the patterns of the selected task, then the phases
     * of the selected pattern, then the phases the user has collected for grabbing. The models
     * hold Task, Pattern and Phase objects directly, and each JList shows their toString.
     */
    private JList _availableTasksList   = null;
    private DefaultListModel _availableTasksModel = null;
    private JList _availablePatternsList = null;
    private DefaultListModel _availablePatternsModel = null;
    private JList _availablePhasesList   = null;
    private DefaultListModel _availablePhasesModel = null;
    private JList _selectedPhasesList    = null;
    private DefaultListModel _selectedPhasesModel = null;
    
    private JTextField _hostNameTextField = null;
    private JTextField _hostPortTextField = null;
    /**
     * Threshold fields show the selected task's R2 limit and quick R2 limit; before any task is
     * picked they hold 10.5 and 12.0.
     */
    private JTextField _tresholdTextField = null;
    private JTextField _quickTresholdTextField = null;
    
    /**
     * Kept as a field so setAllFonts can change the host panel's title font.
     */
    private TitledBorder titledBorder = null;
    
    private JButton _helloButton        = null;
    private JButton _stopButton         = null;
    private JButton _downloadButton     = null;
    private JButton _deleteButton       = null;
    private JButton _startButton        = null;
    private JButton _addPhaseButton     = null;
    private JButton _removePhaseButton  = null;
    private JButton _grabPhasesButton   = null;
    private JButton _saveTaskButton     = null;
    private JButton _loadTaskButton     = null;
    private JButton _clearTasksButton   = null;
    private JButton _okButton           = null;
    
    /**
     * Dialog listing remote task names; action events whose source is this dialog are routed by
     * command to deleteSelectedAction or downloadSelectedAction.
     */
    private TaskNamesDialog _taskNamesDialog = null;
    /**
     * Preview currently drawn on the owner's drawing area: the selected pattern's experimental
     * diffractogram and its final fit, drawn red. Both are null while no preview is shown, and
     * setItemsEnabled uses that null to decide whether to draw.
     */
    private AbstractDiffractogram _expPattern  = null;
    private AbstractDiffractogram _fitPattern  = null;
    /**
     * Origin of the phases in the selected list. The first addPhaseAction sets these; they go back
     * to null when removePhaseAction empties the list or when clear runs. While set, phases from
     * another task, pattern or experimental pattern are refused.
     */
    private Task _phaseSourceTask = null;
    private AbstractDiffractogram _phaseSourceExpPattern = null;
    private Pattern _phaseSourcePattern = null;
    
    /**
     * Connector for the most recent request and the thread running it; every new request replaces
     * both, so only the newest pair is referenced here.
     */
    private ConnectorManual _connectorManual = null;
    /**
     * Every connector thread this dialog starts is created in this one group.
     */
    private ThreadGroup _connThreadGroup = null;
    private Thread _connManualThread = null;
    
    private JFileChooser _saveDialog = null;
    private JFileChooser _loadDialog = null;
    
    /**
     * Current dialog font; setAllFonts replaces it.
     */
    private Font defaultFont = new Font("sans-serif", Font.PLAIN, 12);
    private static Logger _logger = Logger.getLogger("net.mirovik.xrd.mod.gui.DownloadDialog");
    // end of Attributes
    
    
    public DownloadDialog(SybillaManual owner,
                          JFileChooser saveDialog,
                          JFileChooser loadDialog) {
        
        // The dialog is owned by the owner's frame, which also parents every message box shown
        // here.
        super(owner.frame);
        
        _owner = owner;
        
        this.setTitle("task downloader");
        // Closing the window runs okAction, so it clears the preview and restores the menu exactly
        // as the OK button does.
        this.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e) {
                okAction();
            }
        });
        
        _connThreadGroup = new ThreadGroup("download connectors");
        
        _saveDialog = saveDialog;
        _loadDialog = loadDialog;
        
        // Four lists side by side in one row with 5-pixel gaps; the panel goes in the center of
        // the content pane, host controls north, phase buttons east, task buttons west and OK
        // south.
        listsPanel = new JPanel( new GridLayout(1, 4, 5, 0));
        listsPanel.setPreferredSize(new Dimension(600, 200));
        listsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
      // Available tasks list
        JPanel availableTasksPanel = new JPanel();
        availableTasksPanel.setLayout(new BorderLayout());
        availableTasksPanel.add(new JLabel("Available tasks:"), BorderLayout.NORTH);
        _availableTasksModel = new DefaultListModel();
        _availableTasksList   = new JList( _availableTasksModel);
        // Only one task can be selected, because its patterns alone fill the next list.
        _availableTasksList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _availableTasksList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                availableTaskSelected(e);
            }
        });
        JScrollPane scrollPaneTasksAvailable = new JScrollPane(_availableTasksList);
        availableTasksPanel.add(scrollPaneTasksAvailable, BorderLayout.CENTER);
        listsPanel.add(availableTasksPanel);
        
      // Available patterns list
        JPanel availablePatternsPanel = new JPanel();
        availablePatternsPanel.setLayout(new BorderLayout());
        availablePatternsPanel.add(new JLabel("Available patterns:"), BorderLayout.NORTH);
        _availablePatternsModel = new DefaultListModel();
        _availablePatternsList = new JList(_availablePatternsModel);
        // Single-interval mode allows a run of adjacent entries to be selected together.
        _availablePatternsList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        _availablePatternsList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                availablePatternSelected(e);
            }
        });
        JScrollPane scrollPaneAvailablePatterns = new JScrollPane(_availablePatternsList);
        availablePatternsPanel.add(scrollPaneAvailablePatterns, BorderLayout.CENTER);
        listsPanel.add(availablePatternsPanel);
        
      // Available phases list
        JPanel availablePhasesPanel = new JPanel();
        availablePhasesPanel.setLayout(new BorderLayout());
        availablePhasesPanel.add(new JLabel("Available phases:"), BorderLayout.NORTH);
        _availablePhasesModel = new DefaultListModel();
        _availablePhasesList = new JList(_availablePhasesModel);
        _availablePhasesList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // A phase selection only refreshes button states; false keeps the preview that is already
        // drawn.
        _availablePhasesList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                setItemsEnabled(false);
            }
        });
        JScrollPane scrollPanePhasesAvailable = new JScrollPane(_availablePhasesList);
        availablePhasesPanel.add(scrollPanePhasesAvailable, BorderLayout.CENTER);
        listsPanel.add(availablePhasesPanel);
        
      // Selected phases list
        JPanel selectedPhasesPanel = new JPanel();
        selectedPhasesPanel.setLayout(new BorderLayout());
        selectedPhasesPanel.add(new JLabel("Selected phases:"), BorderLayout.NORTH);
        _selectedPhasesModel = new DefaultListModel();
        _selectedPhasesList = new JList(_selectedPhasesModel);
        _selectedPhasesList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        _selectedPhasesList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                setItemsEnabled(false);
            }
        });
        JScrollPane scrollPanePhasesSelected = new JScrollPane(_selectedPhasesList);
        selectedPhasesPanel.add(scrollPanePhasesSelected, BorderLayout.CENTER);
        listsPanel.add(selectedPhasesPanel);
        
        getContentPane().add(listsPanel, BorderLayout.CENTER);
        
      // host parameters
        hostPanel = new JPanel();
        hostPanel.setLayout(new BoxLayout(hostPanel, BoxLayout.Y_AXIS));
        Border emptyBorder = BorderFactory.createEmptyBorder( 10, 10, 10, 10);
        titledBorder = BorderFactory.createTitledBorder("remote Sybilla:");
        hostPanel.setBorder(BorderFactory.createCompoundBorder(emptyBorder, titledBorder));
        
      // host name and port
        JPanel hostParamsPanel = new JPanel();
        
      hostParamsPanel.setLayout( new BoxLayout( hostParamsPanel, BoxLayout.X_AXIS));
        hostParamsPanel.setBorder(BorderFactory.createEmptyBorder( 10, 10, 10, 10));
        hostParamsPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        
        JLabel hostNameLabel = new JLabel("host name:");
        hostNameLabel.setAlignmentY(JLabel.BOTTOM_ALIGNMENT);
        hostParamsPanel.add(hostNameLabel);
        hostParamsPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        _hostNameTextField = new JTextField("localhost");
        // Field height is 1.5 times the line height of the field's font, e.g. a 16-pixel line
        // gives 24; the same height is reused for every field in the host panel.
        int iTextFieldHeight = (int) (_hostNameTextField.getFontMetrics(
          _hostNameTextField.getFont()).getHeight() * 1.5);
        _hostNameTextField.setAlignmentY(JTextField.BOTTOM_ALIGNMENT);
        _hostNameTextField.setMaximumSize(new Dimension( 200, iTextFieldHeight));
        _hostNameTextField.setMinimumSize(new Dimension( 200, iTextFieldHeight));
        _hostNameTextField.setPreferredSize(new Dimension( 200, iTextFieldHeight));
        hostParamsPanel.add(_hostNameTextField);
        hostParamsPanel.add(Box.createRigidArea(new Dimension(20, 0)));
        JLabel hostPortLabel = new JLabel("host port:");
        hostPortLabel.setAlignmentY(JLabel.BOTTOM_ALIGNMENT);
        hostParamsPanel.add(hostPortLabel);
        hostParamsPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        // The port starts at ConnectorAuto's server port; getSocket parses whatever the user types
        // here.
        _hostPortTextField = new JTextField(String.valueOf(ConnectorAuto.SERVER_PORT), 5);
        _hostPortTextField.setAlignmentY(JTextField.BOTTOM_ALIGNMENT);
        _hostPortTextField.setMaximumSize(new Dimension( 60, iTextFieldHeight));
        hostParamsPanel.add(_hostPortTextField);
        hostParamsPanel.add(Box.createHorizontalGlue());
        
        hostPanel.add(hostParamsPanel);
        hostPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        
      // thresholds
        JPanel tresholdPanel = new JPanel();
        tresholdPanel.setLayout(new BoxLayout(tresholdPanel, BoxLayout.X_AXIS));
        tresholdPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        tresholdPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        
      // treshold
        JLabel tresholdLabel = new JLabel("threshold: ");
        tresholdLabel.setAlignmentY(JLabel.BOTTOM_ALIGNMENT);
        tresholdPanel.add(tresholdLabel);
        _tresholdTextField = new JTextField(String.valueOf(10.5));
        _tresholdTextField.setAlignmentY(JTextField.BOTTOM_ALIGNMENT);
        _tresholdTextField.setMaximumSize(new Dimension(80, iTextFieldHeight));
        tresholdPanel.add(_tresholdTextField);
        tresholdPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        
      // quick treshold
        JLabel quickTresholdLabel = new JLabel("quick threshold: ");
        quickTresholdLabel.setAlignmentY(JLabel.BOTTOM_ALIGNMENT);
        tresholdPanel.add(quickTresholdLabel);
        _quickTresholdTextField = new JTextField(String.valueOf(12.0));
        _quickTresholdTextField.setAlignmentY(JTextField.BOTTOM_ALIGNMENT);
        _quickTresholdTextField.setMaximumSize(new Dimension(80, iTextFieldHeight));
        tresholdPanel.add(_quickTresholdTextField);
        tresholdPanel.add(Box.createVerticalGlue());
        
        hostPanel.add(tresholdPanel);
      // end thresholds
        
      // host controls
        JPanel hostActionPanel = new JPanel();
        hostActionPanel.setLayout( new BoxLayout( hostActionPanel, BoxLayout.X_AXIS));
        hostActionPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10));
        hostActionPanel.setAlignmentX( JPanel.LEFT_ALIGNMENT);
        // Every host button connects when clicked. Say hello, download and delete all start by
        // sending a hello request, while stop and start send their own request.
        _helloButton = new JButton("say hello");
        _helloButton.setAlignmentY(JButton.BOTTOM_ALIGNMENT);
        _helloButton.addActionListener(this);
        hostActionPanel.add(_helloButton);
        hostActionPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        _downloadButton = new JButton("download");
        _downloadButton.setAlignmentY(JButton.BOTTOM_ALIGNMENT);
        _downloadButton.addActionListener(this);
        hostActionPanel.add(_downloadButton);
        hostActionPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        _deleteButton = new JButton("delete");
        _deleteButton.setAlignmentY(JButton.BOTTOM_ALIGNMENT);
        _deleteButton.addActionListener(this);
        hostActionPanel.add(_deleteButton);
        hostActionPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        _stopButton = new JButton("stop");
        _stopButton.setAlignmentY(JButton.BOTTOM_ALIGNMENT);
        _stopButton.addActionListener(this);
        hostActionPanel.add(_stopButton);
        hostActionPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        _startButton = new JButton("start");
        _startButton.setAlignmentY(JButton.BOTTOM_ALIGNMENT);
        _startButton.addActionListener(this);
        hostActionPanel.add(_startButton);
        hostActionPanel.add(Box.createHorizontalGlue());
        hostPanel.add(hostActionPanel);
      // end Host controls
        
        getContentPane().add(hostPanel, BorderLayout.NORTH);
        
        
      // phase controls
        
        phaseActionPanel = new JPanel();
        phaseActionPanel.setLayout( new BoxLayout( phaseActionPanel, BoxLayout.Y_AXIS));
        phaseActionPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10));
        // Phase buttons and the save and clear task buttons start disabled until setItemsEnabled
        // finds a matching selection; load task is always enabled.
        phaseActionPanel.add(Box.createRigidArea(new Dimension(0, 20)));
        _addPhaseButton = new JButton("add phases");
        _addPhaseButton.setAlignmentY(JButton.TOP_ALIGNMENT);
        _addPhaseButton.setAlignmentX(JButton.LEFT_ALIGNMENT);
        _addPhaseButton.addActionListener(this);
        _addPhaseButton.setEnabled(false);
        phaseActionPanel.add(_addPhaseButton);
        phaseActionPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        _removePhaseButton = new JButton("remove phases");
        _removePhaseButton.setAlignmentY(JButton.TOP_ALIGNMENT);
        _removePhaseButton.setAlignmentX(JButton.LEFT_ALIGNMENT);
        _removePhaseButton.addActionListener(this);
        _removePhaseButton.setEnabled(false);
        phaseActionPanel.add(_removePhaseButton);
        phaseActionPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        _grabPhasesButton = new JButton("grab phases");
        _grabPhasesButton.setAlignmentY(JButton.TOP_ALIGNMENT);
        _grabPhasesButton.setAlignmentX(JButton.LEFT_ALIGNMENT);
        _grabPhasesButton.addActionListener(this);
        _grabPhasesButton.setEnabled(false);
        phaseActionPanel.add(_grabPhasesButton);
        phaseActionPanel.add(Box.createVerticalGlue());
        
        getContentPane().add(phaseActionPanel, BorderLayout.EAST);
      // end Phase controls
        
      // Task controls
        taskActionPanel = new JPanel();
      taskActionPanel.setLayout( new BoxLayout( taskActionPanel, BoxLayout.Y_AXIS));
        taskActionPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10));
        taskActionPanel.add(Box.createRigidArea(new Dimension(0, 20)));
        _saveTaskButton = new JButton("save task");
        _saveTaskButton.setAlignmentY(JButton.TOP_ALIGNMENT);
        _saveTaskButton.setAlignmentX(JButton.LEFT_ALIGNMENT);
        _saveTaskButton.addActionListener(this);
        _saveTaskButton.setEnabled(false);
        taskActionPanel.add(_saveTaskButton);
        taskActionPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        _loadTaskButton = new JButton("load task");
        _loadTaskButton.setAlignmentY(JButton.TOP_ALIGNMENT);
        _loadTaskButton.setAlignmentX(JButton.LEFT_ALIGNMENT);
        _loadTaskButton.addActionListener(this);
        taskActionPanel.add(_loadTaskButton);
        taskActionPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        _clearTasksButton = new JButton("clear tasks");
        _clearTasksButton.setAlignmentY(JButton.TOP_ALIGNMENT);
        _clearTasksButton.setAlignmentX(JButton.LEFT_ALIGNMENT);
        _clearTasksButton.setEnabled(false);
        _clearTasksButton.addActionListener(this);
        taskActionPanel.add(_clearTasksButton);
        taskActionPanel.add(Box.createVerticalGlue());
        getContentPane().add(taskActionPanel, BorderLayout.WEST);
      // end Task controls
        
        JPanel buttonPanel = new JPanel(new FlowLayout());
        _okButton = new JButton("OK");
        _okButton.addActionListener(this);
        buttonPanel.add(_okButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        // Created once and reused for every server answer; it gets this dialog so its choices come
        // back to actionPerformed.
        _taskNamesDialog = new TaskNamesDialog(this);
        
        // Sizes the dialog from the preferred sizes, including the 600×200 lists panel.
        pack();
    }
    
    /**
     * Records the menu state to restore on close, aligns the save directory with the load
     * directory on the first call only, then shows the dialog.
     */
    public void showUp(int menuStatus) {
        
        this.menuStatus = menuStatus;
        if (_bFirstShowUp) {
            _saveDialog.setCurrentDirectory(_loadDialog.getCurrentDirectory());
            _bFirstShowUp = false;
        }
        setVisible(true);
    }
    
    /**
     * Adjusting events are skipped so the lists are rebuilt once per selection change. For a
     * non-null task this copies its two R2 limits into the threshold fields, empties the pattern,
     * phase and selected lists and the phase source through clear, then lists the task's fit
     * patterns; a null or empty pattern array leaves the list empty. A selection that becomes
     * empty changes nothing here.
     */
    private void availableTaskSelected(ListSelectionEvent e) {
        
        if (e.getValueIsAdjusting()) {
            return;
        }
        Task task = (Task)_availableTasksList.getSelectedValue();
        if (task != null) {
            _tresholdTextField.setText(String.valueOf(task.getR2Limit()));
            _quickTresholdTextField.setText(String.valueOf(task.getQuickR2Limit()));
            clear();
            Pattern[] aPatterns = task.getFitPatterns();
            if (aPatterns != null && aPatterns.length > 0) {
                for (int i = 0; i < aPatterns.length; i++) {
                    _availablePatternsModel.addElement(aPatterns[i]);
                }
            }
            // No pattern is selected after the rebuild, so this removes any preview still drawn
            // and disables the phase buttons.
            setItemsEnabled(false);
        }
    }
    
    /**
     * Fills the phase list for the newly selected pattern and passes true to setItemsEnabled so
     * the preview is redrawn for this pattern instead of keeping the previous one. The thresholds
     * are refreshed from the selected task even when the pattern selection has become empty.
     */
    private void availablePatternSelected(ListSelectionEvent e) {
        
        if (e.getValueIsAdjusting()) {
            return;
        }
        Pattern pattern = (Pattern)_availablePatternsList.getSelectedValue();
        if (pattern != null) {
            // Only the available phases are replaced; phases already collected in the selected
            // list stay.
            _availablePhasesModel.clear();
            Phase[] aPhases = pattern.getPhases();
            if (aPhases != null && aPhases.length > 0) {
                for (int i = 0; i < aPhases.length; i++) {
                    _availablePhasesModel.addElement(aPhases[i]);
                }
            }
            setItemsEnabled(true);
        }
      // Show the thresholds of the selected task
        Task task = (Task)_availableTasksList.getSelectedValue();
        if (task != null) {
            _tresholdTextField.setText(String.valueOf(task.getR2Limit()));
            _quickTresholdTextField.setText(String.valueOf(task.getQuickR2Limit()));
        }
    }
    
    /**
     * Events are told apart by source identity; events from the names dialog are further split by
     * action command, and any ConnectorManual source is taken as a server answer. Events matching
     * nothing are only printed to standard output.
     */
    public void actionPerformed( ActionEvent e) {
        
        if (e.getSource() == _okButton) {
            okAction();
            
        } else if (e.getSource() == _helloButton) {
            helloAction();
            
        } else if (e.getSource() == _stopButton) {
            stopAction();
            
        } else if (e.getSource() == _downloadButton) {
            downloadAction();
            
        } else if (e.getSource() == _deleteButton) {
            deleteAction();
            
        } else if (e.getSource() == _startButton) {
            startAction();
            
        } else if (e.getSource() == _taskNamesDialog) {
            if (e.getActionCommand().equals("delete")) {
                deleteSelectedAction();
                
            } else if (e.getActionCommand().equals("download")) {
                downloadSelectedAction();
            }
            
        } else if (e.getSource() == _addPhaseButton) {
            addPhaseAction();
            
        } else if (e.getSource() == _removePhaseButton) {
            removePhaseAction();
            
        } else if (e.getSource() == _grabPhasesButton) {
            grabPhasesAction();
            
        } else if (e.getSource() == _saveTaskButton) {
            saveTask();
            
        } else if (e.getSource() == _loadTaskButton) {
            loadTask();
            
        } else if (e.getSource() == _clearTasksButton) {
            // Clear tasks empties all four lists and the phase source, then setItemsEnabled
            // removes the preview and disables the buttons.
            _availableTasksModel.clear();
            clear();
            setItemsEnabled(false);
            
        } else if (e.getSource() instanceof ConnectorManual) {
            answerReceivedAction(e);
            
        } else {
            System.out.println("Caught unknown event: " + e.toString());
        }
    }
    
    /**
     * Detaches the connector that answered, then acts on its command: 'free' or 'busy' opens the
     * names dialog with busy set to false or true, 'Tasks arrived!' appends the downloaded tasks
     * to the task list and shows the message, and any other command is only shown as a message.
     */
    private void answerReceivedAction(ActionEvent e) {
        
        ConnectorManual connManual =  (ConnectorManual)e.getSource();
        connManual.disconnectListener();
        
        if (e.getActionCommand().equals("free")) {
            _taskNamesDialog.showUp(this,
                                    connManual,
                                    false);
            
        } else if (e.getActionCommand().equals("busy")) {
            _taskNamesDialog.showUp(this,
                                    connManual,
                                    true);
            
        } else if (e.getActionCommand().equals("Tasks arrived!")) {
            Task[] aTasks = connManual.getTasks();
            for (int i = 0; i < aTasks.length; i++) {
                _availableTasksModel.addElement(aTasks[i]);
            }
            JOptionPane.showMessageDialog(_owner.frame,
                                          e.getActionCommand(),
                                          "remote Sybilla's answer",
                                          JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(_owner.frame,
                                          e.getActionCommand(),
                                          "remote Sybilla's answer",
                                          JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    /**
     * When getSocket fails it has already shown the error, and no request is sent. Otherwise the
     * previous connector is detached (a thread of it still running is only logged at FINE, not
     * stopped) and a new connector thread is started with a HELLO request. downloadAction and
     * deleteAction call this and then replace the HELLO target with their own.
     */
    private void helloAction() {
        
        Socket socket = getSocket();
        if (socket != null) {
          // start connector - manual connection
            if (_connectorManual != null) {
                _connectorManual.disconnectListener();
                if (_connManualThread.isAlive()) {
                    _logger.logp(Level.FINE, "net.mirovik.xrd.mod.gui.DownloadDialog", "helloAction", "Trying to connect with another connector running");
                }
            }
            Request request = new Request(Request.HELLO_ID);
            _connectorManual = new ConnectorManual( this,
                                                    socket,
                                                    request);
            _connManualThread = new Thread( _connThreadGroup,
                                            _connectorManual);
            _connManualThread.start();
        }
        _taskNamesDialog.setTarget(TaskNamesDialog.HELLO);
    }
    
    /**
     * Same connection steps as helloAction, but sends a STOP request and leaves the names dialog's
     * target alone.
     */
    private void stopAction() {
        
        Socket socket = getSocket();
        if (socket != null) {
          // start connector - manual connection
            if (_connectorManual != null) {
                _connectorManual.disconnectListener();
                if (_connManualThread.isAlive()) {
                    _logger.logp(Level.FINE, "net.mirovik.xrd.mod.gui.DownloadDialog", "stopAction", "Trying to connect with another connector running");
                }
            }
            Request request = new Request(Request.STOP_ID);
            _connectorManual = new ConnectorManual( this,
                                                    socket,
                                                    request);
            _connManualThread = new Thread( _connThreadGroup,
                                            _connectorManual);
            _connManualThread.start();
        }
    }
    
    /**
     * Same connection steps as helloAction, but sends a START request and leaves the names
     * dialog's target alone.
     */
    private void startAction() {
        
        Socket socket = getSocket();
        if (socket != null) {
          // start connector - manual connection
            if (_connectorManual != null) {
                _connectorManual.disconnectListener();
                if (_connManualThread.isAlive()) {
                    _logger.logp(Level.FINE, "net.mirovik.xrd.mod.gui.DownloadDialog", "startAction", "Trying to connect with another connector running");
                }
            }
            Request request = new Request(Request.START_ID);
            _connectorManual = new ConnectorManual( this,
                                                    socket,
                                                    request);
            _connManualThread = new Thread( _connThreadGroup,
                                            _connectorManual);
            _connManualThread.start();
        }
    }
    
    /**
     * First step of a download: empties the task lists and phase source, then says hello. The
     * server's 'free' or 'busy' answer opens the names dialog, and its 'download' choice arrives
     * in downloadSelectedAction.
     */
    private void downloadAction() {
        
        _availableTasksModel.clear();
        clear();
        setItemsEnabled(false);
        helloAction();
        _taskNamesDialog.setTarget(TaskNamesDialog.DOWNLOAD);
    }
    
    /**
     * Second step of a download: sends a DOWNLOAD request carrying the task ids picked in the
     * names dialog; a 'Tasks arrived!' answer then adds the tasks to the task list in
     * answerReceivedAction.
     */
    public void downloadSelectedAction() {
        
        Socket socket = getSocket();
        if (socket != null) {
          // start connector - manual connection
            if (_connectorManual != null) {
                _connectorManual.disconnectListener();
                if (_connManualThread.isAlive()) {
                    _logger.logp(Level.FINE, "net.mirovik.xrd.mod.gui.DownloadDialog", "downloadSelectedAction", "Trying to connect with another connector running");
                }
            }
            Request request = new Request(Request.DOWNLOAD_ID);
            request.setTaskIds(_taskNamesDialog.getTaskIds());
            _connectorManual = new ConnectorManual(this,
                                                   socket,
                                                   request);
            _connManualThread = new Thread( _connThreadGroup,
                                            _connectorManual);
            _connManualThread.start();
        }
    }
    
    /**
     * First step of a delete: says hello and marks the names dialog for deleting; unlike
     * downloadAction it keeps the local lists.
     */
    private void deleteAction() {
        
        helloAction();
        _taskNamesDialog.setTarget(TaskNamesDialog.DELETE);
    }
    
    /**
     * Second step of a delete: sends a DELETE request with the task ids picked in the names
     * dialog; the server's answer is only shown as a message.
     */
    public void deleteSelectedAction() {
        
        Socket socket = getSocket();
        if (socket != null) {
          // start connector - manual connection
            if (_connectorManual != null) {
                _connectorManual.disconnectListener();
                if (_connManualThread.isAlive()) {
                    _logger.logp(Level.FINE, "net.mirovik.xrd.mod.gui.DownloadDialog", "deleteSelectedAction", "Trying to connect with another connector running");
                }
            }
            Request request = new Request(Request.DELETE_ID);
            request.setTaskIds(_taskNamesDialog.getTaskIds());
            _connectorManual = new ConnectorManual(this,
                                                   socket,
                                                   request);
            _connManualThread = new Thread( _connThreadGroup,
                                            _connectorManual);
            _connManualThread.start();
        }
    }
    
    /**
     * Moves the selected available phases into the selected list, but only from one task and one
     * pattern at a time. The first add fixes the source task, pattern and experimental pattern.
     * Example: after adding phases of pattern P1 of task T, selecting pattern P2 of the same task
     * T and pressing add is refused with the different-patterns message.
     */
    private void addPhaseAction() {
        
      // Check, the source task is in purposed window...
        Task currentSourceTask = (Task)_availableTasksList.getSelectedValue();
        if (currentSourceTask == null) {
            JOptionPane.showMessageDialog( _owner.frame,
                                           "Sybilla cannot recognize source task, you cannot add phases...",
                                           "unknown source task",
                                           JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        if (_phaseSourceTask == null) {
            _phaseSourceTask = currentSourceTask;
            
        } else if (_phaseSourceTask != currentSourceTask) {
            JOptionPane.showMessageDialog( _owner.frame,
                                           "You cannot mix phases from different tasks",
                                           "wrong source task",
                                           JOptionPane.ERROR_MESSAGE);
            return;
        }
        
      // The pattern...
        Pattern currentSourcePattern = (Pattern)_availablePatternsList.getSelectedValue();
        if (currentSourcePattern == null) {
            JOptionPane.showMessageDialog( _owner.frame,
                                           "Sybilla cannot recognize source pattern, you cannot add phases...",
                                           "unknown source task",
                                           JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        if (_phaseSourcePattern == null) {
          // Set proper pointer
            _phaseSourcePattern = currentSourcePattern;
            
          // Check, the source exp. pattern...
            if (_phaseSourceExpPattern == null) {
                // Set together with the source pattern, and reset together with it in
                // removePhaseAction and clear.
                _phaseSourceExpPattern = currentSourcePattern.getExpPattern();
                
            } else if (_phaseSourceExpPattern != currentSourcePattern.getExpPattern()) {
                JOptionPane.showMessageDialog( _owner.frame,
                                               "You cannot mix phases fitted to different experimental patterns",
                                               "wrong source pattern",
                                               JOptionPane.ERROR_MESSAGE);
                return;
            }
        } else if (_phaseSourcePattern != currentSourcePattern) {
            JOptionPane.showMessageDialog( _owner.frame,
                                           "You cannot mix phases from different patterns",
                                           "wrong source pattern",
                                           JOptionPane.ERROR_MESSAGE);
            return;
        }
        
      // Here, the patterns are OK
        Object[] aPhases = _availablePhasesList.getSelectedValues();
        for (int i = 0; i < aPhases.length; i++) {
            _selectedPhasesModel.addElement(aPhases[i]);
        }
        setItemsEnabled(false);
    }
    
    /**
     * Removes each selected entry. Once the list is empty the source task, pattern and
     * experimental pattern are released, so phases from another task can be added.
     */
    private void removePhaseAction() {
        
        Object[] aPhases = _selectedPhasesList.getSelectedValues();
        for (int i = 0; i < aPhases.length; i++) {
            _selectedPhasesModel.removeElement(aPhases[i]);
        }
        
        if (_selectedPhasesModel.size() == 0) {
            _phaseSourceTask = null;
            _phaseSourceExpPattern = null;
            _phaseSourcePattern = null;
        }
        setItemsEnabled(false);
    }
    
    /**
     * Hands the collected phases to the owner: checks the phase source and that the list is not
     * empty, duplicates the phases, attaches sigma-star connectors, detaches the connector, closes
     * this dialog, then loads the source experimental pattern and the phases into the owner. The
     * assert is only checked when assertions are enabled.
     */
    private void grabPhasesAction() {
        
        assert menuStatus == SybillaManual.NOTHING_LOADED;
        
      // Check, the source task is in purposed window...
        if (_phaseSourceTask == null) {
            JOptionPane.showMessageDialog( _owner.frame,
                                           "Sybilla cannot recognize source task, you cannot add phases...",
                                           "unknown source task",
                                           JOptionPane.ERROR_MESSAGE);
            return;
        
        } else if (_phaseSourcePattern == null) {
            JOptionPane.showMessageDialog( _owner.frame,
                                           "Internal error: don't know which is the source pattern",
                                           "unknown pattern",
                                           JOptionPane.ERROR_MESSAGE);
            return;
            
        } else if (_phaseSourceExpPattern == null) {
            JOptionPane.showMessageDialog( _owner.frame,
                                           "Internal error: don't know which is the source experimental pattern",
                                           "unknown exp pattern",
                                           JOptionPane.ERROR_MESSAGE);
            return;
        }
        
      // Copy the phases
        Object[] aoPhases = _selectedPhasesModel.toArray();
        if (aoPhases.length == 0) {
            JOptionPane.showMessageDialog( _owner.frame,
                                           "No phases to be grabbed",
                                           "no phases",
                                           JOptionPane.ERROR_MESSAGE);
            return;
        }
      // Deep copy of the selected phases
        Phase[] aPhases = new Phase[aoPhases.length];
        for (int i = 0; i < aPhases.length; i++) {
            aPhases[i] = (Phase)(aoPhases[i]);
        }
        // The owner receives the duplicated array, not the Phase objects held in the selected
        // list.
        aPhases = Phase.duplicatePhases(aPhases);
        
      // Establish common sigma(*) gene connectors
      // First, create sigma* genes for the phases, if they are not sigma-aware...
        boolean bGlobalSigmaStarPresent = _phaseSourcePattern.isSigmaGenePresent();
        GeneConnector globalSigmaStarConn = bGlobalSigmaStarPresent?
                                            _phaseSourcePattern.duplicateSigmaStarConn():null;
        for (int i = 0; i < aPhases.length; i++) {
            assert aPhases[i].isSigmaStarGenePresent() ^ bGlobalSigmaStarPresent : "Inconsistence in sigma-star gene...";
            if (!(aPhases[i].isSigmaStarGenePresent())) {
                aPhases[i].establishSigmaStarGene(globalSigmaStarConn);
            }
        }
      
      // Find the first phase of type 0 or 1
        int iScriptedISIndex = -1;
        for (int i = 0; i < aPhases.length; i++) {
            if (aPhases[i].getPhaseType() == 0 ||
                aPhases[i].getPhaseType() == 1) {
                
                iScriptedISIndex = i;
                break;
            }
        }
        
      // Stop the listener
        if (_connectorManual != null) {
            _connectorManual.disconnectListener();
            _connectorManual = null;
            if (_connManualThread.isAlive()) {
                _logger.logp(Level.FINE, "net.mirovik.xrd.mod.gui.DownloadDialog", "grabPhasesAction", "Grabbing phases when another connector running");
            }
        }
        
      // Close this dialog
        okAction();
        
      // Set the appropriate ranges, clear phases...
        _owner.drawingArea.setRanges(_phaseSourceTask.getExcludedRanges());
        _owner.clearPhases();
        
      // Set pattern
        boolean bPatternSet = _owner.setPattern(_phaseSourceExpPattern);
        // Phases and script parameters reach the owner only if it accepts the experimental
        // pattern; otherwise the excluded ranges stay set and no phases are given.
        if (bPatternSet) {
            _owner.phasesSelected( aPhases,
                                   _phaseSourceTask.getPatternParams());
            _owner.getUploadDialog().setScriptParams(_phaseSourceTask.getScriptParams());
        }
    }
    
    /**
     * Serializes the selected task to a file the user picks, suggesting the task's toString as the
     * file name. With no task selected it returns silently.
     */
    private void saveTask() {
        
        Task task = (Task)_availableTasksList.getSelectedValue();
        if (task == null) {
            return;
        }
        _saveDialog.setFileFilter(_owner._remSerFilter);
        _saveDialog.setSelectedFile(new File(task.toString()));
        int returnVal = _saveDialog.showSaveDialog(_owner.frame);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        
        String sFileName = _saveDialog.getSelectedFile().getPath();
          
          // Append the extension if necessary
            if (!sFileName.toLowerCase().endsWith(SybillaManual.REMOTE_SER_FILETYPE[0])) {
                sFileName = sFileName + '.' + SybillaManual.REMOTE_SER_FILETYPE[0];
            }
          
          // Check for overwriting
            File file = new File(sFileName);
            if (file.exists()) {
                int reply = JOptionPane.showConfirmDialog( _owner.frame,
                                                           "File " + sFileName +
                                                           " already exists,\n" + "do you to overwrite it?",
                                                           "file exists", JOptionPane.YES_NO_OPTION,
                                                           JOptionPane.QUESTION_MESSAGE);
                if (reply != JOptionPane.YES_OPTION)
                    return;
            }
            // The wait cursor is shown during the write; it is reset before the error message and
            // again at the end.
            setCursor(_waitCursor);
            
          // Write the serialized task
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                try {
                    fos = new FileOutputStream( file);
                    oos = new ObjectOutputStream( fos);
                    oos.writeObject( task);
                    oos.flush();
                } finally {
                    // Closing the ObjectOutputStream also closes the file stream beneath it; the
                    // file stream is closed directly only when the object stream could not be
                    // created.
                    if (oos != null) {
                        oos.close();
                    } else if (fos != null) {
                        fos.close();
                    }
                }
            } catch (IOException e) {
                setCursor(_defaultCursor);
                JOptionPane.showMessageDialog( _owner.frame,
                                               "Cannot save task\n" + e.getMessage(),
                                               "save error",
                                               JOptionPane.ERROR_MESSAGE);
            }
        setCursor(_defaultCursor);
    }
    
    /**
     * Reads one serialized object from the chosen file and casts it to Task. Each failure shows a
     * message and leaves task null, so the lists are not touched.
     */
    private void loadTask() {
        
        _loadDialog.setFileFilter(_owner._remSerFilter);
        int returnVal = _loadDialog.showOpenDialog(_owner.frame);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        setCursor(_waitCursor);
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        Task task = null;
        
          // Read the task file...
            try {
                fis = new FileInputStream(_loadDialog.getSelectedFile());
                ois = new ObjectInputStream(fis);
                task = (Task)ois.readObject();
                try { ois.close(); } catch (IOException e) {}
            } catch (ClassNotFoundException cnfe) {
                setCursor(_defaultCursor);
                JOptionPane.showMessageDialog(_owner.frame,
                    "This file seems to be incompatible with present version of Sybilla",
                    "incompatible file", JOptionPane.ERROR_MESSAGE);
                
            } catch (ClassCastException cce) {
                setCursor(_defaultCursor);
                JOptionPane.showMessageDialog(_owner.frame,
                    "This file seems to be incompatible with present version of Sybilla",
                    "incompatible file", JOptionPane.ERROR_MESSAGE);
                
            } catch (InvalidClassException ice) {
                setCursor(_defaultCursor);
                JOptionPane.showMessageDialog(_owner.frame,
                    "This file seems to be incompatible with present version of Sybilla",
                    "incompatible file", JOptionPane.ERROR_MESSAGE);
                
            } catch (IOException ioe) {
                setCursor(_defaultCursor);
                JOptionPane.showMessageDialog(_owner.frame,
                    "Following error occurred when reading the file:\n" + ioe.getMessage(),
                    "read error", JOptionPane.ERROR_MESSAGE);
            } finally {
                // The finally block closes the file stream whether or not reading succeeded.
                if (fis != null) {
                    try { fis.close(); } catch (IOException e) {}
                }
            }
        setCursor(_defaultCursor);
        // On success the current connector is detached (its field is kept) and all lists are
        // replaced by the single loaded task.
        if (task != null) {
            
          // Stop the connector
            if (_connectorManual != null) {
                _connectorManual.disconnectListener();
                if (_connManualThread.isAlive()) {
                    _logger.logp(Level.FINE, "net.mirovik.xrd.mod.gui.DownloadDialog", "loadTask", "Loading task while connector running");
                }
            }
            _availableTasksModel.clear();
            clear();
            _availableTasksModel.addElement(task);
            setItemsEnabled(false);
        }
    }
    
    /**
     * Resolves the host name and connects to the port typed in the fields. Each failure shows a
     * message and returns null, which callers take as "send nothing". The Socket constructor
     * connects at once, so this call blocks the caller until the connection succeeds or fails.
     */
    private Socket getSocket() {
        
        InetAddress addr = null;
        try {
            addr =  InetAddress.getByName(_hostNameTextField.getText());
        } catch(UnknownHostException uhe) {
            JOptionPane.showMessageDialog(_owner.frame,
                                          "Cannot find specified host\n" + uhe.getMessage(),
                                          "unknown host",
                                          JOptionPane.ERROR_MESSAGE);
            return null;
        }
        try {
            return new Socket( addr,
                               Integer.parseInt(_hostPortTextField.getText()));
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(_owner.frame,
                                          "Cannot connect\n" + ioe.getMessage(),
                                          "network error",
                                          JOptionPane.ERROR_MESSAGE);
            return null;
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(_owner.frame,
                                          "Specified port is non-integer",
                                          "wrong port",
                                          JOptionPane.ERROR_MESSAGE);
            return null;
        } catch (IllegalArgumentException iae) {
            JOptionPane.showMessageDialog(_owner.frame,
                                          "Specified port is out of range\n" + iae.getMessage(),
                                          "wrong port",
                                          JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }
    
    /**
     * Drops the preview references, clears the owner's drawing area and ranges, sets the misfit to
     * NaN, restores the menu state unless it is NO_CHANGE, and hides the dialog. The lists and the
     * connector are kept, so reopening shows the same tasks.
     */
    private void okAction() {
        
        _expPattern = null;
        _fitPattern = null;
        
        _owner.drawingArea.removeAllDiffractograms();
        _owner.drawingArea.removeAllRanges();
        _owner.drawingArea.repaint();
        _owner.setMisfit(Double.NaN);
        
      // set menu bar state
        if (menuStatus != CommonSybilla.NO_CHANGE) {
            _owner.setItemsEnabled(menuStatus);
        }
        setVisible(false);
    }
    
    /**
     * Brings the preview and buttons in line with the current selections. With a pattern selected
     * and no preview drawn it draws one; with a preview drawn it redraws only when bChangePreview
     * is true; with no pattern selected it removes any preview. The button states are then
     * recomputed from the lists.
     */
    private void setItemsEnabled(final boolean bChangePreview) {
        
      // Set preview
        if (_availablePatternsList.getSelectedIndex() > -1) {
            // First draw: the experimental pattern and the red final fit are added, and the
            // pattern's misfit and excluded ranges are shown; a failed add shows an error but the
            // misfit and ranges are still set.
            if (_expPattern == null) {
                Pattern pattern = (Pattern)_availablePatternsList.getSelectedValue();
                _expPattern = pattern.getExpPattern();
                _fitPattern = pattern.getFinalDiffr();
                _fitPattern.setColor(Color.red);
                try {
                    _owner.drawingArea.addDiffractogram( _expPattern,
                                                         true);
                    _owner.drawingArea.addDiffractogram( _fitPattern,
                                                         true);
                } catch ( XRDException ex) {
                    JOptionPane.showMessageDialog( _owner.frame,
                                                   "Internal error: preview unavailable",
                                                   "preview",
                                                   JOptionPane.ERROR_MESSAGE);
                }
                _owner.setMisfit(pattern.getFit());
                _owner.drawingArea.setRanges(pattern.getExcludedRanges());
                _owner.drawingArea.repaint();
                
            } else if (bChangePreview) {
                _owner.drawingArea.removeAllDiffractograms();
                Pattern pattern = (Pattern)_availablePatternsList.getSelectedValue();
                _expPattern = pattern.getExpPattern();
                _fitPattern = pattern.getFinalDiffr();
                _fitPattern.setColor(Color.red);
                try {
                    _owner.drawingArea.addDiffractogram( _expPattern,
                                                         true);
                    _owner.drawingArea.addDiffractogram( _fitPattern,
                                                         true);
                } catch ( XRDException ex) {
                    JOptionPane.showMessageDialog( _owner.frame,
                                                   "Internal error: preview unavailable",
                                                   "preview",
                                                   JOptionPane.ERROR_MESSAGE);
                }
                _owner.setMisfit(pattern.getFit());
                _owner.drawingArea.removeAllRanges();
                _owner.drawingArea.setRanges(pattern.getExcludedRanges());
                _owner.drawingArea.repaint();
            }
        } else if (_expPattern != null) {
            _owner.drawingArea.removeAllDiffractograms();
            _fitPattern = null;
            _expPattern = null;
            _owner.drawingArea.repaint();
        }
        
      // Check if cell of "source task"changed
        boolean bNewOrSameTask = (_phaseSourceTask == null ||
                             _phaseSourceTask == _availableTasksList.getSelectedValue());
        Pattern selectedPattern = (Pattern)_availablePatternsList.getSelectedValue();
        boolean bNewOrSameExpPattern =(_phaseSourceExpPattern == null ||
                                  selectedPattern != null &&
                                  _phaseSourceExpPattern == selectedPattern.getExpPattern());
        _addPhaseButton.setEnabled(!_availablePhasesList.isSelectionEmpty() &&
                              bNewOrSameTask && bNewOrSameExpPattern);
        _removePhaseButton.setEnabled(!_selectedPhasesList.isSelectionEmpty());
        // Grab needs at least one collected phase, save needs a selected task and clear needs at
        // least one task in the list.
        _grabPhasesButton.setEnabled(_selectedPhasesModel.size() > 0);
        _saveTaskButton.setEnabled(!_availableTasksList.isSelectionEmpty());
        _clearTasksButton.setEnabled(_availableTasksModel.size() > 0);
    }
    
    public void setHostName(String sHostName) {
        
        _hostNameTextField.setText(sHostName);
    }
    
    public String getHostName() {
        
        return _hostNameTextField.getText();
    }
    
    /**
     * Resets the pattern, phase and selected lists and the phase source; the task list and preview
     * fields are left alone, and callers follow it with setItemsEnabled to update the preview.
     */
    private void clear() {
        
        _availablePatternsModel.clear();
        _availablePhasesModel.clear();
        _selectedPhasesModel.clear();
        _phaseSourceTask = null;
        _phaseSourceExpPattern = null;
        _phaseSourcePattern = null;
    }
    
    /**
     * Sets the font on the components of the dialog panels
     * and on their direct children.
     * @param font AWT Font - container for font information.
     */
    public void setAllFonts(final Font font) {
        
        defaultFont = font;
        // The host panel's titled border is not a child component, so its title font has to be set
        // on its own.
        titledBorder.setTitleFont(defaultFont);
        for (Component item : listsPanel.getComponents()) {
            item.setFont(font);
            if (item instanceof Container) {
                for (Component subItem : ((Container)item).getComponents()) {
                    subItem.setFont(font);
                }
            }
        }
        // Text fields in the host panel's child panels are also resized: the height is the font
        // size times 1.5, e.g. size 12 gives 18, and the width is fixed at 200 for each such
        // field.
        for (Component item : hostPanel.getComponents()) {
            item.setFont(font);
            if (item instanceof Container) {
                for (Component subItem : ((Container)item).getComponents()) {
                    subItem.setFont(font);
                    if (subItem instanceof JTextField) {
                      // Compute best height of a text field
                        int iTextFieldHeight = (int) (defaultFont.getSize() * 1.5);
                        subItem.setPreferredSize(new Dimension( 200, iTextFieldHeight));
                        subItem.setMinimumSize(new Dimension( 200, iTextFieldHeight));
                        subItem.setMaximumSize(new Dimension( 200, iTextFieldHeight));
                    }
                }
            }
        }
        // The task and phase button panels hold only buttons and spacers, so one level of children
        // is enough there.
        for (Component item : taskActionPanel.getComponents()) {
            item.setFont(font);
        }
        for (Component item : phaseActionPanel.getComponents()) {
            item.setFont(font);
        }
        // pack lays the dialog out again for the new font and field sizes before repainting.
        pack();
        repaint();
    }
} // end of class DownloadDialog

// end of file
