/*
 * Holds a two-sided layer edge: a top (K) and a bottom (0) atom table, each with a d-spacing, plus
 * per-2θ scattering-factor arrays for both sides. The constructors size eight arrays from the
 * pattern's 2θ range. computeCommonFactors then stores the tables and d-spacings and hands each
 * table, with its stable arrays, to the inherited per-table overload. computeVariableFactors hands
 * on the variable and stable arrays of each side, so it must run after computeCommonFactors. The
 * getters read the variable arrays by index or by 2θ, and serializeXML and deserializeXML move the
 * tables to and from a JDOM "edge" element.
 */
package net.mirovik.xrd.mod.layer.edge;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import net.mirovik.xrd.AtomicScatteringFactor;
import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.layer.AbstractElement;
import net.mirovik.xrd.mod.layer.DoubleValue;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

public abstract class AbstractEdge extends AbstractElement implements Serializable {

	private static final long serialVersionUID = 5923142604018098544L;
	
	//	stable atomic scattering factors of the top edge
	protected double [] _adFAStableK = null;
	protected double [] _adFBStableK = null;
	//	atomic scattering factors
	protected double [] _adFAK = null;
	protected double [] _adFBK = null;
	//	stable atomic scattering factors of the bottom edge
	protected double [] _adFAStable0 = null;
	protected double [] _adFBStable0 = null;
	//	atomic scattering factors
	protected double [] _adFA0 = null;
	protected double [] _adFB0 = null;
	//	occupation of atoms
	protected Object [][] _atomsK = null;
	/**
	 * Each row of an atom table is {Integer atom-type index, DoubleValue position, DoubleValue
	 * content}, and serializeXML and deserializeXML depend on this layout through their casts.
	 */
	protected Object [][] _atoms0 = null;
	//	d-spacing
	protected DoubleValue _dSpacingK = null;
	/**
	 * Both stay null until computeCommonFactors stores them, so getDSpacing0, getTotalDSpacing,
	 * getVolume and serializeXML throw NullPointerException if called earlier.
	 */
	protected DoubleValue _dSpacing0 = null;
	
	/**
	 * Creates an instance of <code>AbstractEdge</code> capable to compute
	 * an XRD pattern according to the given parameters.
	 * <p>Note: the object cannot compute any pattern yet.</p>
	 * 
	 * @param params Pattern parameters.
	 */
	protected AbstractEdge(PatternParams params) {
		
		super(params);
		
		//	number of data points
		int iNoOfData = (int)Math.round((_dMax2theta - _dMin2theta)/_dStepSize) + 1;

		// There is one slot per 2θ step, counting both ends, and slot i stands for 2θ = min +
		// i*step; for example, 2θ from 2 to 70 in steps of 0.02 gives round(68/0.02)+1 = 3401
		// slots.
		_adFAStableK = new double[iNoOfData];
		_adFBStableK = new double[iNoOfData];
		_adFAK = new double[iNoOfData];
		_adFBK = new double[iNoOfData];
		
		_adFAStable0 = new double[iNoOfData];
		_adFBStable0 = new double[iNoOfData];
		_adFA0 = new double[iNoOfData];
		_adFB0 = new double[iNoOfData];
			
	}
	
	/**
	 * Only the pattern parameters are taken from the source. The eight arrays are fresh and all
	 * zero, and the tables and d-spacings stay null, so a subclass must call computeCommonFactors
	 * after copying its own tables.
	 */
	protected AbstractEdge(AbstractEdge pattern) {
		
		super(pattern._patternParams);
		
		//	number of data values
		int iNoOfData = (int)Math.round((_dMax2theta - _dMin2theta)/_dStepSize) + 1;

		_adFAStableK = new double[iNoOfData];
		_adFBStableK = new double[iNoOfData];
		_adFAK = new double[iNoOfData];
		_adFBK = new double[iNoOfData];
		
		_adFAStable0 = new double[iNoOfData];
		_adFBStable0 = new double[iNoOfData];
		_adFA0 = new double[iNoOfData];
		_adFB0 = new double[iNoOfData];

	}
	
	/**
	 * Computes atomic scattering factor averages for all the genes and atomic
	 * positions.
	 * <p>Call this method after initializing this object or creating genes or
	 * changing any of its conditions.</p>
	 */
	public void computeCommonFactors(Object [][] atoms0, DoubleValue dSpacing0,
										Object [][] atomsK, DoubleValue dSpacingK) {
		
		// The bottom table is stored and processed before the top one; the references are kept as
		// given, so later changes to the caller's DoubleValue objects are seen here.
		_dSpacing0 = dSpacing0;
		_atoms0 = atoms0;
		computeCommonFactors(_atoms0, _adFAStable0, _adFBStable0, _patternParams);

		_dSpacingK = dSpacingK;
		_atomsK = atomsK;
		computeCommonFactors(_atomsK, _adFAStableK, _adFBStableK, _patternParams);
	
	}
	
	/**
	 * Computes the variable atomic scattering factors of the bottom and
	 * the top edge.
	 */
	public void computeVariableFactors() {
		
		// This reads the tables stored by computeCommonFactors, so that method must have run first
		// or null tables are passed; each variable array is paired with the stable arrays of the
		// same side.
		computeVariableFactors(_atoms0, _adFA0, _adFB0, _adFAStable0, _adFBStable0, _patternParams);
		computeVariableFactors(_atomsK, _adFAK, _adFBK, _adFAStableK, _adFBStableK, _patternParams);

	}
	
	public double getDSpacing0() {
		
		return _dSpacing0.getValue();
		
	}
	
	public double getTotalDSpacing() {
		
		return (_dSpacing0.getValue() + _dSpacingK.getValue());
	
	}
	
	@Override
	protected double getBCellParam() {
		
		// The b cell parameter is fixed at 9.00 for every edge, and getVolume derives the other
		// cell sizes from it.
		return 9.00D;
		
	}
	
	public double getVolume() {
		
		double dB = getBCellParam();
		// a = b/√3, and c is the sum of both d-spacings; for example, b = 9.00 gives a ≈ 5.196,
		// and d-spacings 4.80 and 14.10 give c = 18.90, so the volume is about 5.196 × 9.00 ×
		// 18.90 ≈ 883.9.
		double dA = dB/Math.sqrt(3.00D);
		double dC = _dSpacing0.getValue() + _dSpacingK.getValue();
		
		return dA * dB * dC;
	}
	
	public double getDensity(double dVolume) {
		
		// The weights of both atom tables are added and divided by the given volume; a zero volume
		// gives Infinity, or NaN when the total weight is also zero.
		return (getWeight(_atoms0) + getWeight(_atomsK)) / dVolume;
		
	}

	public double getFactorAK(int index) {

		return _adFAK[index];
		
	}
	public double getFactorAK(double dTwoTheta) {

		// 2θ is mapped to the nearest slot; for example, 10.004 with min 2 and step 0.02 gives
		// round(400.2) = 400. A 2θ outside the range yields an index outside the array and an
		// ArrayIndexOutOfBoundsException.
		int index = (int)Math.round((dTwoTheta - _dMin2theta) / _dStepSize);

		return _adFAK[index];

	}
	public double[] getFactorAK() {

		// The array itself is returned, so writes made by the caller change this object's factors.
		return _adFAK;
				
	}
	public double getFactorBK(int index) {
		
		return _adFBK[index];
		
	}
	public double getFactorBK(double dTwoTheta) {
		
		int index = (int)Math.round((dTwoTheta - _dMin2theta) / _dStepSize);
		
		return _adFBK[index];
		
	}
	public double[] getFactorBK() {
		
		return _adFBK;
		
	}
	public double getFactorA0(int index) {
		
		return _adFA0[index];
		
	}
	public double getFactorA0(double dTwoTheta) {
		
		int index = (int)Math.round((dTwoTheta - _dMin2theta) / _dStepSize);
		
		return _adFA0[index];
		
	}
	public double[] getFactorA0() {
		
		return _adFA0;
		
	}
	public double getFactorB0(int index) {
		
		return _adFB0[index];
		
	}
	public double getFactorB0(double dTwoTheta) {
		
		int index = (int)Math.round((dTwoTheta - _dMin2theta) / _dStepSize);
		
		return _adFB0[index];
		
	}
	public double[] getFactorB0() {
		
		return _adFB0;
		
	}

	public Element serializeXML() {
		
		// The top edge is written before the bottom edge. Each atom type is stored as the name
		// looked up for its index, so deserializeXML can map it back with getIndex.
		Element edge = new Element("edge");
		
		edge.setAttribute("name", getName());
		
		Element layer;
		Element atom;
		
		layer = new Element("top_edge");
		layer.setAttribute("d_spacing", String.valueOf(_dSpacingK.getValue()));
		edge.addContent(layer);
		// An empty table still writes its layer element with d_spacing and no atom children.
		for(int i =0;i < _atomsK.length;i++) {
			atom = new Element("atom");
			atom.setAttribute("type", AtomicScatteringFactor.getName(((Integer)_atomsK[i][0]).intValue()));
			atom.setAttribute("position", String.valueOf(((DoubleValue)_atomsK[i][1]).getValue()));
			atom.setAttribute("content", String.valueOf(((DoubleValue)_atomsK[i][2]).getValue()));
			layer.addContent(atom);
		}
		
		layer = new Element("bottom_edge");
		layer.setAttribute("d_spacing", String.valueOf(_dSpacing0.getValue()));
		edge.addContent(layer);
		for(int i = 0;i < _atoms0.length;i++) {
			atom = new Element("atom");
			atom.setAttribute("type", AtomicScatteringFactor.getName(((Integer)_atoms0[i][0]).intValue()));
			atom.setAttribute("position", String.valueOf(((DoubleValue)_atoms0[i][1]).getValue()));
			atom.setAttribute("content", String.valueOf(((DoubleValue)_atoms0[i][2]).getValue()));
			layer.addContent(atom);
		}
		
		return edge;
		
	}

	/**
	 * Only the "edge" child of owner is read. The method returns null when that child is absent or
	 * when neither side has an atom. Whatever subclass was written out, the result is rebuilt as
	 * an AnyEdges with the stored name, tables and d-spacings.
	 */
	public static AbstractEdge deserializeXML(Element owner, PatternParams patternParams)
		throws DataConversionException, IllegalArgumentException {
		
		Element edge = owner.getChild("edge");
		if(edge == null) {
			return null;
		} else {
			Attribute aName = edge.getAttribute("name");
			// A missing name falls back to "unknown", which then appears in every error message
			// below.
			String sName = (aName == null) ? "unknown" : aName.getValue();
			

			// The flag is set only when the top edge has at least one atom, so a top edge with a
			// d_spacing but no atoms counts as absent.
			boolean bTopPresent = false;
			Element eTopEdge = edge.getChild("top_edge");
			Object [][] aAtomsK = new Object[0][0];
			double dTopEdgeDSpacing = 0.00D;
			if(eTopEdge != null) {
				Attribute aDSpacing = eTopEdge.getAttribute("d_spacing");
				if(aDSpacing == null) {
					throw new IllegalArgumentException("Missing d-spacing "
							+"of the top layer '"+sName+"'");
				} else {
					// getDoubleValue throws DataConversionException when the text is not a number.
					dTopEdgeDSpacing = aDSpacing.getDoubleValue();
					List lAtoms = eTopEdge.getChildren("atom");
					if(lAtoms.size() > 0) {
						bTopPresent = true;
						int i = 0;
						// Rows match the layout used by serializeXML: [0] type index, [1]
						// position, [2] content. A missing attribute or an unknown type name
						// aborts the whole read with IllegalArgumentException.
						aAtomsK = new Object[lAtoms.size()][3];
						Iterator iterator = lAtoms.iterator();
						Element atom;
						while(iterator.hasNext()) {
							atom = (Element)iterator.next();
							Attribute aType = atom.getAttribute("type");
							if(aType == null) {
								throw new IllegalArgumentException("Missing atom type "
									+"in top edge '"+sName+"'");
							} else {
								int iIndex = AtomicScatteringFactor.getIndex(aType.getValue());
								if(iIndex < 0) {
									throw new IllegalArgumentException("Unknown atom type "
											+aType.getValue()+" in top edge '"+sName+"'");
								} else {
									aAtomsK[i][0] = new Integer(iIndex);
								}
							}
							Attribute aPosition = atom.getAttribute("position");
							if(aPosition == null) {
								throw new IllegalArgumentException("Missing atom position "
										+"in top edge '"+sName+"'");
							} else {
								aAtomsK[i][1] = new DoubleValue(aPosition.getDoubleValue());
							}
							Attribute aQuantity = atom.getAttribute("content");
							if(aQuantity == null) {
								throw new IllegalArgumentException("Missing atom content "
										+"in top edge '"+sName+"'");	
							} else {
								aAtomsK[i][2] = new DoubleValue(aQuantity.getDoubleValue());
							}
							i++;
						}
					}
				}
			}

			Element eBottomEdge = edge.getChild("bottom_edge");
			// Without a bottom edge this table stays empty and its d-spacing stays 0.00; for
			// example, a top edge with three atoms and no bottom edge yields an AnyEdges with a
			// zero-length bottom table.
			Object [][] aAtoms0 = new Object[0][0];
			double dBottomEdgeDSpacing = 0.00D;
			if(eBottomEdge != null) {
				Attribute aDSpacing = eBottomEdge.getAttribute("d_spacing");
				if(aDSpacing == null) {
					throw new IllegalArgumentException("Missing d-spacing "
							+"of the bottom layer '"+sName+"'");
				} else {
					dBottomEdgeDSpacing = aDSpacing.getDoubleValue();
				}
				List lAtoms = eBottomEdge.getChildren("atom");
				if(lAtoms.size() > 0) {
					int i = 0;
					aAtoms0 = new Object[lAtoms.size()][3];
					Iterator iterator = lAtoms.iterator();
					Element atom;
					while(iterator.hasNext()) {
						atom = (Element)iterator.next();
						Attribute aType = atom.getAttribute("type");
						if(aType == null) {
							throw new IllegalArgumentException("Missing atom type "
								+"in bottom edge '"+sName+"'");
						} else {
							int iIndex = AtomicScatteringFactor.getIndex(aType.getValue());
							if(iIndex < 0) {
								throw new IllegalArgumentException("Unknown atom type "
										+aType.getValue()+" in bottom edge '"+sName+"'");
							} else {
								aAtoms0[i][0] = new Integer(iIndex);
							}
						}
						Attribute aPosition = atom.getAttribute("position");
						if(aPosition == null) {
							throw new IllegalArgumentException("Missing atom position "
									+"in bottom edge '"+sName+"'");
						} else {
							aAtoms0[i][1] = new DoubleValue(aPosition.getDoubleValue());
						}
						Attribute aQuantity = atom.getAttribute("content");
						if(aQuantity == null) {
							throw new IllegalArgumentException("Missing atom content "
									+"in bottom edge '"+sName+"'");	
						} else {
							aAtoms0[i][2] = new DoubleValue(aQuantity.getDoubleValue());
						}
							
						i++;
					}
				} else if(!bTopPresent) {
					return null;
				}
			} else if(!bTopPresent) {
				return null;
			}
			
			// The AnyEdges constructor computes the common factors itself, so the result needs no
			// further computeCommonFactors call.
			AnyEdges result = new AnyEdges(	patternParams,
											aAtoms0, aAtomsK,
											new DoubleValue(dBottomEdgeDSpacing), new DoubleValue(dTopEdgeDSpacing)
											);
								
			result.setName(sName);
			
			return result;
			
		}
		
	}
	
}
