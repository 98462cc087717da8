/*
 * Keeps a most-recent-first list of five file menu items, stored in Preferences and shown in a
 * menu. One of the createItems methods must run before any other method, since they all index the
 * items array. openingFile and menu clicks both reorder the array through shift, which moves the
 * chosen entry to slot zero; a click then passes that file to the listener. saveState writes
 * visible slots back to numbered child nodes and removes the rest.
 */
package net.mirovik.common.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JMenu;

public class RecentlyOpenedFiles implements ActionListener, Serializable {

    private static final long serialVersionUID = 6359537151994745652L;
    private static final int NUMBER_OF_FILES = 5;
    private JFileMenuItem items[];
    /**
     * Transient, so it must be set again after deserialization; without it, clicks only reorder
     * the list.
     */
    private transient OpenFileListener listener;
	private static transient Logger _logger = Logger.getLogger(RecentlyOpenedFiles.class
			.getCanonicalName());    

    public void createItems() {
        items = new JFileMenuItem[NUMBER_OF_FILES];
        for (int i=0; i<NUMBER_OF_FILES; i++) {
            items[i] = new JFileMenuItem("empty");
            items[i].setVisible(false);
            items[i].addActionListener(this);
        }
    }

    public void createItems(Preferences prefs) {
        try{
            items = new JFileMenuItem[NUMBER_OF_FILES];
            for (int i=0; i<NUMBER_OF_FILES; i++) {
                // Each slot i reads child node file i; a missing node gives a hidden placeholder
                // item.
                if (prefs.nodeExists("file"+i)) {
                    Preferences node = prefs.node("file"+i);
                    items[i] = new JFileMenuItem(node.get("file.name", "error"));
                    items[i].setFile( new File(node.get("full.file", "error")));
                    items[i].setVisible(true);
                }
                else {
                    items[i] = new JFileMenuItem("empty");
                    items[i].setVisible(false);
                }
                items[i].addActionListener(this);
            }
        }catch (BackingStoreException bse) {
			_logger.logp(Level.WARNING,
					"net.mirovik.common.gui.RecentlyOpenedFiles",
					"createItems", "Error while testing node existence", bse);
			// On a store failure, every slot falls back to a hidden empty item.
			createItems();
        }
    }

    public void saveState(Preferences prefs) {
        for (int i=0; i<NUMBER_OF_FILES; i++) {
            Preferences node = prefs.node("file"+i);
            // Hidden slots are treated as empty and their nodes are deleted.
            if (!items[i].isVisible() ) {
                try{
                    node.removeNode();
                }catch(BackingStoreException bse) {
                    System.err.println("Cannot delete Preference node: " + bse.getMessage());
					_logger.logp(Level.WARNING,
							"net.mirovik.common.gui.RecentlyOpenedFiles",
							"saveState", "Cannot delete Preference node", bse);
                }
            }
            else {
                node.put("full.file", items[i].getFile().getPath());
                node.put("file.name", items[i].getText());
            }
        }
    }


    public void registerItems(JMenu hostMenu) {
        for (int i=0; i<NUMBER_OF_FILES; i++)
            hostMenu.add(items[i]);
    }

    public void setOpenFileListener(OpenFileListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        for (int i=0; i<NUMBER_OF_FILES; i++) {
            items[i].setEnabled(enabled);
        }
    }
    /**
     * The scan stops at the first slot without a file or at a path match. For example, with A to E
     * full, opening C gives C,A,B,D,E; opening F shifts E to the top and then overwrites it,
     * giving F,A,B,C,D.
     */
    public void openingFile(File file) {
        int positionIdentified=-1;
        int positionFirstEmpty=-1;

        for (int i=0; i<NUMBER_OF_FILES; i++) {
            File itemFile = items[i].getFile();
            if (itemFile == null) {
                positionFirstEmpty = i;
                break;
            }
            if (itemFile.getPath().equals(file.getPath())) {
                positionIdentified = i;
                break;
            }
        }
        if (positionIdentified < 0) {
            // Fills the first free slot, then lifts it to the top: with A,B held and F opened, the
            // list becomes F,A,B.
            if (positionFirstEmpty>-1) {
                items[positionFirstEmpty].setText(file.getName());
                items[positionFirstEmpty].setFile(file);
                items[positionFirstEmpty].setVisible(true);
                shift(positionFirstEmpty);
            }
            else {
                shift(NUMBER_OF_FILES-1);
                items[0].setFile(file);
                items[0].setText(file.getName());
            }
        }
        else {
            shift(positionIdentified);
        }
    }

    public void actionPerformed(ActionEvent e) {

        for (int i=0; i<items.length; i++) {
            if (e.getSource() == items[i]) {
                // After the shift, slot zero holds the clicked item's file.
                shift(i);
                if (listener != null) listener.openFile(items[0].getFile());
                break;
            }
        }
    }

    /**
     * Shift down array of file names
     * @param to position item to be brought to the top
     */
    private void shift(int to) {
        // Slot zero is already at the top, so nothing moves.
        if (to < 1) return;
        File shifted = items[to].getFile();
        // Each slot from to down to 1 takes the file of the slot before it and relabels with that
        // file's name, so every slot from 0 to to must have a file.
        for (int i=to; i>0; i--) {
            items[i].setFile(items[i-1].getFile());
            items[i].setText(items[i].getFile().getName());
        }
        items[0].setFile(shifted);
        items[0].setText(items[0].getFile().getName());
    }

}
