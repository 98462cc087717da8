/*
 * Menu item that carries a File alongside its label; the file stays null until setFile is called.
 */
package net.mirovik.common.gui;

import java.io.File;

import javax.swing.JMenuItem;

public class JFileMenuItem extends JMenuItem {
    private File file;

    public JFileMenuItem(String menuName) {
        super(menuName);
    }


    public void setFile(File file) {
        this.file = file;
    }

    public File getFile(){
        return file;
    }
}
