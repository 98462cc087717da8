/*
 * Abstract pattern type that passes its three construction forms (2-theta range and step, copy of
 * another data set, file path) to AbstractXRDData and exposes the inherited lamp and sampleName
 * fields.
 */
package net.mirovik.xrd;

import java.io.IOException;
import java.io.Serializable;

public abstract class AbstractDiffractogram extends AbstractXRDData implements Serializable, Cloneable {
	private static final long serialVersionUID = -6599381797759869299L;

	protected AbstractDiffractogram(double min2theta, double max2theta, double stepSize) {
		super(min2theta, max2theta, stepSize);
	}
	
	protected AbstractDiffractogram(AbstractXRDData pattern) {
		super(pattern);
	}
	
	protected AbstractDiffractogram(String file) throws IOException {
		super(file);
	}
	
	public Radiation getLamp() {
		return lamp;
	}
	
	public String getName() {
		return this.sampleName;
	}
}
