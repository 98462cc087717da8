package net.mirovik.xrd;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter for the filechooser... not quite correct, but good enough for this
 * purpose
 */
public class DiffrFileFilter extends FileFilter implements java.io.FileFilter {

	// file types are matched against the end of the lower-cased file name
	private String[] fileTypes = { "ex$", "uxd" };
	private boolean _acceptDir = true;

	/**
	 * Helpful when you have multiple types of files that must be accepted
	 * 
	 * @param fileTypes
	 *            array of accepted file types (with no '.'!!!)
	 * @param acceptDir
	 *            flag forcing directories to be accepted as well
	 */
	public DiffrFileFilter(String[] fileTypes, boolean acceptDir) {
		this.fileTypes = fileTypes;
		_acceptDir = acceptDir;
	}

	/**
	 * Alternate constructor for normal case
	 * 
	 * @param fileTypes
	 */
	public DiffrFileFilter(String[] fileTypes) {
		this.fileTypes = fileTypes;
	}

	/**
	 * Directories are accepted only when _acceptDir is set. Otherwise a directory is judged by its
	 * name like any file. Null is rejected.
	 */
	public boolean accept(File f) {
		if (f != null) {
			if (f.isDirectory() && _acceptDir) {
				return true; // we do want directories to show as well
			} else { // not a directory
				String fileName = f.getName().toLowerCase();
				for (int i = 0; i < fileTypes.length; i++) {
					// This is a plain suffix test, not a regex and without a dot, so "$" is a
					// literal character and "uxd" also matches a name like "fooxuxd". Types must
					// be lower-case, because only the file name is lower-cased.
					if (fileName.endsWith(fileTypes[i])) {
						return true;
					}
				}
				return false; // not among the accepted file types
			}
		} else {
			return false;
		}
	}

	public String getDescription() {
		// Needs at least one type. Example: {"a", "b", "c"} gives "a, b & c files", and a single
		// type gives "a files".
		StringBuffer buffer = new StringBuffer(fileTypes[0]);
		if (fileTypes.length > 2) {
			for (int i = 1; i < fileTypes.length - 1; i++) {
				buffer.append(", " + fileTypes[i]);
			}
		}

		if (fileTypes.length > 1) {
			buffer.append(" & " + fileTypes[fileTypes.length - 1]);
		}
		buffer.append(" files");
		return buffer.toString();
	}
}
