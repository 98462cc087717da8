/*
 * Swing chooser filter that accepts every non-null file, folders included, and describes itself as
 * all files.
 */
package net.mirovik.common.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class AcceptAllFileFilter extends FileFilter {

    public boolean accept(File f) {
        if (f != null)
            return true;
        else {
            return false;
        }
    }

    public String getDescription() {
        return "all files";
    }
}
