/*
 * Shows a modal dialog listing the remote tasks still queued and those finished, plus whether the
 * remote side is busy. setTarget, called before showUp, decides whether rows are plain labels or
 * checkboxes. Checked boxes are kept in an id-to-checkbox map that getTaskIds reads. The Delete
 * and Download buttons hide the dialog and then send the owner's listener an action event with
 * DELETE_ACTION or DOWNLOAD_ACTION. The listener can then call getTaskIds, because the checkboxes
 * keep their state after the dialog is hidden.
 */
package net.mirovik.xrd.mod.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

import net.mirovik.xrd.mod.net.ConnectorManual;

public class TaskNamesDialog extends JDialog implements ActionListener {

    private JDialog _owner = null;

    // all maps have keys of type Integer, values of type String:
    private HashMap _hmTaskDoneNames = null;
    private HashMap _hmTaskToBeDoneNames = null;
    // maps with values of type JCheckBox
    private HashMap _hmTaskIds = new LinkedHashMap();

    /**
     * The default 0 matches none of the constants, so until setTarget is called every row is a
     * plain label and neither action button shows.
     */
    private int _iTarget = 0; // enumeration defined below

    public static final int HELLO = 1;
    public static final int DELETE = 2;
    public static final int DOWNLOAD = 3;

    public static final String DELETE_ACTION = "delete";
    public static final String DOWNLOAD_ACTION = "download";
    private ActionListener _listener = null;

    private JPanel _mainPanel = null;
    private JScrollPane _scrollMainPanel = null;
    private GridBagLayout _mainPanelLayout = null;
    private JButton _deleteButton = null;
    private JButton _downloadButton = null;
    private JButton _closeButton = null;

    private NumberFormat _twoDigitNumberFormatter = null;

    /**
     * owner - the owner dialog
     */
    public TaskNamesDialog(JDialog owner) {
        // Modal, so the setVisible(true) call at the end of showUp blocks its caller until the
        // dialog is hidden.
        super(owner, true);
        _owner = owner;

        setTitle("task names");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeAction();
            }
        });

        // Exactly two fraction digits, so a misfit of 3.14159 shows as "3.14%".
        _twoDigitNumberFormatter = NumberFormat.getInstance();
        _twoDigitNumberFormatter.setMinimumFractionDigits(2);
        _twoDigitNumberFormatter.setMaximumFractionDigits(2);

        _mainPanel = new JPanel();
        _mainPanelLayout = new GridBagLayout();
        _mainPanel.setLayout(_mainPanelLayout);
        _mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _scrollMainPanel = new JScrollPane(_mainPanel,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        getContentPane().add(_scrollMainPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        _deleteButton = new JButton("delete");
        _deleteButton.addActionListener(this);
        buttonPanel.add(_deleteButton);
        _downloadButton = new JButton("download");
        _downloadButton.addActionListener(this);
        buttonPanel.add(_downloadButton);
        _closeButton = new JButton("close");
        _closeButton.addActionListener(this);
        buttonPanel.add(_closeButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        pack();
    }


    /**
     * listener - a listener of action events
     */
    public void showUp(ActionListener listener,
                       ConnectorManual connector,
                       boolean bBusy) {

        // Both maps are read afresh from the connector on every call, and the checkbox map is
        // rebuilt from them.
        _hmTaskDoneNames = connector.getTaskDoneNames();
        _hmTaskToBeDoneNames = connector.getTaskToBeDoneNames();
        _listener = listener;

        _hmTaskIds.clear();
        _mainPanel.removeAll();

        // define constraints
        GridBagConstraints c = new GridBagConstraints();
        // One constraints object serves all three rows; each row changes only what it needs, and
        // fill stays BOTH once set for row 1.
        c.insets = new Insets(8, 8, 8, 8);
        c.anchor = GridBagConstraints.WEST;

        JComponent busyLabel = null;
        // When the remote side is busy, a stacked panel shows the current pattern, progress with
        // quick or full phase, and misfit; otherwise a single line says it is free.
        if (bBusy) {
            JPanel panel = new JPanel();
            busyLabel = panel;
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.setAlignmentX(Component.LEFT_ALIGNMENT);

            JLabel label = new JLabel("Remote Sybilla is busy working now");
            label.setAlignmentX(Component.LEFT_ALIGNMENT);
            panel.add(label);

            label = new JLabel(" * calculated pattern: "
                    + connector.getCalculatedPatternName());
            label.setAlignmentX(Component.LEFT_ALIGNMENT);
            panel.add(label);

            label = new JLabel(" * progress: " + connector.getProgress()
                    + "%  (phase " + (connector.isPhaseQuick() ? "quick)" : "full)"));
            label.setAlignmentX(Component.LEFT_ALIGNMENT);
            panel.add(label);

            label = new JLabel(" * current misfit: "
                    + _twoDigitNumberFormatter.format( connector.getCurrentMisfit() ) + '%');
            label.setAlignmentX(Component.LEFT_ALIGNMENT);
            panel.add(label);

        } else {
            busyLabel = new JLabel("Remote Sybilla is free to work");
            busyLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        }

        // add busy label
        c.gridy = 0;
        c.gridx = 0;
        _mainPanelLayout.setConstraints(busyLabel, c);
        _mainPanel.add(busyLabel);

        // add panel with tasks to be done
        JPanel toBeDonePanel = new JPanel();
        toBeDonePanel.setLayout(new BoxLayout(toBeDonePanel, BoxLayout.Y_AXIS));
        Border empty = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        Border etchedBevel =
                BorderFactory.createTitledBorder("tasks to be done:");
        toBeDonePanel.setBorder(BorderFactory.createCompoundBorder(etchedBevel, empty));
        toBeDonePanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        if (_hmTaskToBeDoneNames.size() != 0) {
            int iCount = 0;
            for (Iterator it = _hmTaskToBeDoneNames.keySet().iterator(); it.hasNext();) {
                Integer id = (Integer) it.next();

                // Queued tasks become checkboxes only for DELETE; DOWNLOAD applies only to
                // finished tasks.
                if (_iTarget == DELETE) {
                    JCheckBox taskBox = new JCheckBox((String) _hmTaskToBeDoneNames.get(id));
                    taskBox.setAlignmentX(Component.LEFT_ALIGNMENT);

                    toBeDonePanel.add(taskBox);
                    // The count is tested before it is incremented, so only the first key the
                    // iterator yields is affected. That box is disabled and kept out of the id
                    // map, so it can never be reported as selected.
                    if ((iCount++ == 0) && bBusy) {
                        // do not allow to delete the first element when remote Sybilla is busy
                        taskBox.setEnabled(false);
                    } else {
                        _hmTaskIds.put(id, taskBox);
                    }
                } else {
                    JLabel taskLabel = new JLabel((String) _hmTaskToBeDoneNames.get(id));
                    taskLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
                    toBeDonePanel.add(taskLabel);
                }
            }
        } else {
            JLabel noTasks = new JLabel("none                        ");
            noTasks.setAlignmentX(Component.LEFT_ALIGNMENT);
            toBeDonePanel.add(noTasks);
        }

        c.gridy = 1;
        c.gridx = 0;
        c.fill = GridBagConstraints.BOTH;
        _mainPanelLayout.setConstraints(toBeDonePanel, c);
        _mainPanel.add(toBeDonePanel);


        // add panel with tasks done
        JPanel donePanel = new JPanel();
        donePanel.setLayout(new BoxLayout(donePanel, BoxLayout.Y_AXIS));
        empty = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        etchedBevel = BorderFactory.createTitledBorder("tasks done:");
        donePanel.setBorder(BorderFactory.createCompoundBorder(etchedBevel, empty));
        donePanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        if (_hmTaskDoneNames.size() != 0) {
            int iCount = 0;
            for (Iterator it = _hmTaskDoneNames.keySet().iterator(); it.hasNext();) {
                Integer id = (Integer) it.next();

                // Finished tasks get checkboxes for both DELETE and DOWNLOAD.
                if ((_iTarget == DELETE) || (_iTarget == DOWNLOAD)) {
                    JCheckBox taskBox = new JCheckBox((String) _hmTaskDoneNames.get(id));
                    taskBox.setAlignmentX(Component.LEFT_ALIGNMENT);

                    donePanel.add(taskBox);
                    // An id present in both maps ends up linked to this finished-task checkbox,
                    // replacing the queued one.
                    _hmTaskIds.put(id, taskBox);
                } else {
                    JLabel taskLabel = new JLabel((String) _hmTaskDoneNames.get(id));
                    taskLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
                    donePanel.add(taskLabel);
                }
            }
        } else {
            JLabel noTasks = new JLabel("none                        ");
            noTasks.setAlignmentX(Component.LEFT_ALIGNMENT);
            donePanel.add(noTasks);
        }

        c.gridy = 2;
        c.gridx = 0;
        c.fill = GridBagConstraints.BOTH;
        _mainPanelLayout.setConstraints(donePanel, c);
        _mainPanel.add(donePanel);


        // Above 15 tasks the scroll pane gets a fixed 250x500 size so the list scrolls; otherwise
        // null lets pack size it to the content.
        if (_hmTaskDoneNames.size() + _hmTaskToBeDoneNames.size() > 15) {
            // pane must expand vertically
            _scrollMainPanel.setPreferredSize(new Dimension(250, 500));
        } else {
            _scrollMainPanel.setPreferredSize(null);
        }

        // An action button shows only when its target is active and at least one selectable
        // checkbox exists. For DELETE while busy with a single queued task and no finished ones,
        // the map is empty and the button stays hidden.
        _deleteButton.setVisible((_iTarget == DELETE) && (_hmTaskIds.size() > 0));
        _downloadButton.setVisible((_iTarget == DOWNLOAD) && (_hmTaskIds.size() > 0));
        pack();

        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == _closeButton) {

            closeAction();

        } else if (e.getSource() == _downloadButton) {

            // The dialog is hidden before the listener is notified.
            closeAction();
            _listener.actionPerformed(new ActionEvent(this,
                                        ActionEvent.ACTION_PERFORMED,
                                        DOWNLOAD_ACTION));
        } else if (e.getSource() == _deleteButton) {

            closeAction();
            _listener.actionPerformed(new ActionEvent(this,
                                        ActionEvent.ACTION_PERFORMED,
                                        DELETE_ACTION));
        } else {
            // No other source is wired to this listener, so this branch only logs.
            System.out.println("Caught unknown event: " + e.toString());
        }

    }

    /**
     * Set target of display function. Target is in fact an enumeration
     * @param iTarget define here what we want to do with task names
     */
    public void setTarget(int iTarget) {
        _iTarget = iTarget;
    }

    /**
     * @return ids of the selected tasks
     */
    public List getTaskIds() {
        // Returns the ids of checked boxes in the map's insertion order; an empty list when
        // nothing is checked or no checkboxes were built.
        List lTaskIds = new ArrayList(10);
        for (Iterator it = _hmTaskIds.keySet().iterator(); it.hasNext();) {
            Integer id = (Integer) it.next();
            JCheckBox taskBox = (JCheckBox) _hmTaskIds.get(id);
            if (taskBox.isSelected()) {
                lTaskIds.add(id);
            }
        }
        return lTaskIds;
    }


    /**
     * Close dialog
     */
    private void closeAction() {
        setVisible(false);
    }
}
