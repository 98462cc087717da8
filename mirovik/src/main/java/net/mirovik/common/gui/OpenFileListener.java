/*
 * Callback told which file the user picked from the recent list.
 */
package net.mirovik.common.gui;

import java.io.File;

public interface OpenFileListener {

    public void openFile(File file);
}
