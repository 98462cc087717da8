/*
 * Checked exception that carries only a caller-supplied message string.
 */
package net.mirovik.xrd;

public class XRDException extends Exception {
    public XRDException(String sMessage) {
        super(sMessage);
    }
}
