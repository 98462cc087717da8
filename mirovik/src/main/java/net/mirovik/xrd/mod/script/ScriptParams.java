package net.mirovik.xrd.mod.script;

import java.io.Serializable;

/**
 * Representation of a script to be run, i.e. all input parameters, to be passed to MainScript.
 */
public class ScriptParams implements Serializable{

	private static final long serialVersionUID = -8697942843664664680L;
	
	private int _iStartR = -1;
	private int _iEndR = -1;
	
	public ScriptParams(int iStartR, int iEndR) {
		// Start and end may be equal, which runs a single R. The values themselves are not range
		// checked.
		if (iEndR < iStartR)
			throw new IllegalArgumentException("Start R cannot be higher than end R");
		_iStartR = iStartR;
		_iEndR = iEndR;
	}
	
	public int getStartR() {
		return _iStartR;
	}
	
	public int getEndR() {
		return _iEndR;
	}
}
