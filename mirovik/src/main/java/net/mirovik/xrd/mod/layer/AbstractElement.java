/*
 * Base for layer models that produce two sums, A and B, at every point of the 2θ scan. Each term
 * is an atom's content times its type's intensity at that point times the cos or sin of
 * 2π·position·z. Atoms are rows of [type index, position, content], addressed by ATOM_TYPE,
 * ATOM_POS and ATOM_QUANT. computeCommonFactors adds only atoms whose position and content are
 * both fixed. computeVariableFactors starts from that result and adds the gene-driven atoms, so it
 * must run after the fixed part is built. Methods here that change gene values, activity or
 * connectors end by calling the subclass's computeCommonFactors.
 */
package net.mirovik.xrd.mod.layer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import net.mirovik.xrd.AtomicScatteringFactor;
import net.mirovik.xrd.Z;
import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.gene.AbstractLayerGene;

public abstract class AbstractElement implements Serializable {

	private static final long serialVersionUID = -5351042271613363227L;
	public static final int ATOM_TYPE = 0;
	public static final int ATOM_POS = 1;
	public static final int ATOM_QUANT = 2;
	
	protected PatternParams _patternParams = null;
	/**
	 * Scan range, step and wavelength copied from the PatternParams at construction; they fix the
	 * number of data points.
	 */
	protected double _dMin2theta = 0;
	protected double _dMax2theta = 0;
	protected double _dStepSize = 0;
	protected double _dLambda = 0;
	
	/**
	 * Genes acting on this element; starts empty and is replaced as a whole by setGenes.
	 */
	private AbstractLayerGene[] _aGenes = new AbstractLayerGene[0];
	
	protected AbstractElement(PatternParams params) {
		_patternParams = params;
		
		_dMin2theta = _patternParams.getMin2theta();
		_dMax2theta = _patternParams.getMax2theta();
		_dStepSize = _patternParams.getStepSize();
		_dLambda = _patternParams.getLambda();
		
	}
	
	/**
	 * Copies only the scan range and wavelength; _patternParams stays null here.
	 */
	protected AbstractElement(AbstractElement pattern) {
		_dMin2theta = pattern._dMin2theta;
		_dMax2theta = pattern._dMax2theta;
		_dStepSize = pattern._dStepSize;
		_dLambda = pattern._dLambda;
	}
	
	protected void computeCommonFactors(Object[][] atoms, double[] adFAStable, double[] adFBStable, PatternParams patternParams) {

		double dFactor, dScaledIntensity;
		
		// Both tables are cleared first because the loop below only adds to them.
		Arrays.fill(adFAStable, 0.0);
		Arrays.fill(adFBStable, 0.0);

		AtomicScatteringFactor[] aFactors = patternParams.getAtomicScatteringFactors();
		Z z = patternParams.getZ();
		
		for (int i = 0; i < adFAStable.length; i++) {
			
			for (int k = 0; k < atoms.length; k++) {
				
				// Atoms with a gene-driven position or content are skipped here and added later by
				// computeVariableFactors. Example: a fixed atom at position 0.25 where z is 1
				// gives 2π·0.25 = π/2, so its whole scaled intensity goes into B and none into A.
				if (! ((DoubleValue)atoms[k][ATOM_POS]).isGene() &&
					! ((DoubleValue)atoms[k][ATOM_QUANT]).isGene()) {
				
					dScaledIntensity = ((DoubleValue)atoms[k][ATOM_QUANT]).getValue() * aFactors[((Integer)atoms[k][ATOM_TYPE]).intValue()].getIntensity(i);
					dFactor = 2*Math.PI * ((DoubleValue)atoms[k][ATOM_POS]).getValue() * z.getZ(i);
					
					adFAStable[i] += dScaledIntensity * Math.cos(dFactor);
					adFBStable[i] += dScaledIntensity * Math.sin(dFactor);
				}
			}
		}
		
	}

	abstract public void computeCommonFactors();

	public PatternParams get_patternParams() {
		return _patternParams;
	}

	public void set_patternParams(PatternParams _patternParams) {
		this._patternParams = _patternParams;
	}
	
	abstract public String getName();
	
	/**
	 * Inactive genes keep their last values.
	 */
	public void updateLayer() {
		for (int i = 0; i < _aGenes.length; i++) {
			if (_aGenes[i].isActive())
				_aGenes[i].computeVariables();
		}
	}
	
	protected void computeVariableFactors(Object[][] atoms, double[] adFA, double[] adFB, double[] adFAStable, double[] adFBStable, PatternParams patternParams) {

		double dFactor, dScaledIntensity;
		
		// The copy takes adFA.length values, so the stable tables must be at least that long.
		// Because the copy starts from them, fixed atoms are counted once and only gene atoms are
		// re-added on each call.
		System.arraycopy(adFAStable, 0, adFA, 0, adFA.length);
		System.arraycopy(adFBStable, 0, adFB, 0, adFB.length);
		
		int iNoOfData = adFA.length;
		
		double dTwoPI = 2 * Math.PI;
		
		AtomicScatteringFactor[] aFactors = patternParams.getAtomicScatteringFactors();
		Z z = patternParams.getZ();
		
		for (int k = 0; k < atoms.length; k++) {
		
			// This test is the exact complement of the one in computeCommonFactors, so each atom
			// lands in exactly one of the two sums.
			if (((DoubleValue)atoms[k][ATOM_POS]).isGene() ||
				((DoubleValue)atoms[k][ATOM_QUANT]).isGene()) {
	
				for (int i = 0; i < adFA.length; i++) {
	
					dFactor = dTwoPI * ((DoubleValue)atoms[k][ATOM_POS]).getValue() * z.getZ(i);
					dScaledIntensity = ((DoubleValue)atoms[k][ATOM_QUANT]).getValue() * aFactors[((Integer)atoms[k][ATOM_TYPE]).intValue()].getIntensity(i);
					
					adFA[i] += dScaledIntensity * Math.cos(dFactor);
					adFB[i] += dScaledIntensity * Math.sin(dFactor);
				}
			}
		}
	}

	protected abstract double getBCellParam();

	/**
	 * Sums content times atomic weight over every atom, gene-driven or not; an empty table gives
	 * 0.
	 */
	protected double getWeight(Object[][] atoms) {
		double dWeight = 0;
		for (int k = 0; k < atoms.length; k++)
			dWeight += ((DoubleValue)atoms[k][ATOM_QUANT]).getValue()
					* AtomicScatteringFactor.getAtomicWeight((Integer)atoms[k][ATOM_TYPE]);
		return dWeight;
	}

	protected void setGenes(AbstractLayerGene[] genes) {
		_aGenes = genes;
	}

	public AbstractLayerGene[] getGenes() {
		return _aGenes;
	}
	
	public void setGenesActive(boolean bActive) {
		if (_aGenes != null) {
			for (int i = 0; i < _aGenes.length; i++)
				_aGenes[i].setActive(bActive);
		}
		// Runs even when _aGenes is null, so the fixed sums are rebuilt in any case.
		computeCommonFactors();
	}

	public void addConnectors(List lList, boolean bActiveOnly, boolean bNoDuplicates) {
		for (int i = 0; i < _aGenes.length; i++) {
			// Example: with bActiveOnly and bNoDuplicates both true, two active genes sharing one
			// connector add it once, and an inactive gene adds nothing. With both false, every
			// gene's connector is added.
			if ((_aGenes[i].isActive() || (! bActiveOnly)) &&
					(! lList.contains(_aGenes[i].getConnector()) || (! bNoDuplicates)) )
				lList.add(_aGenes[i].getConnector());
		}
	}

	public void addConnectorsBranch(DefaultMutableTreeNode parent) {
		for (int i = 0; i < _aGenes.length; i++)
			parent.add(new DefaultMutableTreeNode(_aGenes[i].getConnector()));
	}
	
	public void freezeGeneAt(String sName, double dValue) {
		AbstractLayerGene gene = null;
		boolean bMoreThanOne = false;

		// The loop stops at the second gene with the name, so a single duplicate is enough to
		// reject the call.
		for (int i = 0; i < _aGenes.length; i++)
			if (_aGenes[i].getName().equals(sName)) {
				if (gene != null) {
					bMoreThanOne = true;
					break;
				}
				gene = _aGenes[i];
			}
		
		if (gene == null)
			throw new IllegalArgumentException("Could not find gene " + sName + " in " + getName());
		if (bMoreThanOne)
			throw new IllegalArgumentException("There is more than one gene '" + sName + "' in " + getName());
		
		// The gene keeps the given value and, being inactive, is skipped by updateLayer.
		gene.setGeneValue(dValue);
		gene.setActive(false);
		
		this.computeCommonFactors();
	}
	
	public void shrinkGeneLimits() {
	}
	
	public void inheritSmectiteGeneValues(AbstractElement pattern, boolean bCopyFixed) {

		// The assert is checked only when assertions are enabled.
		assert (this instanceof AbstractSmectite) && (pattern instanceof AbstractSmectite) : "This method is for smectites only";

		for (int i = 0; i < _aGenes.length; i++) {
			String sName = _aGenes[i].getName();
			// Only these three gene names are copied; for each one, the first gene in pattern with
			// the same name is used.
			if (sName.equals("oct iron content")
					|| sName.equals("interlayer cation content")
					|| sName.equals("delta d-spacing"))
				for (int j = 0; j < pattern._aGenes.length; j++)
					if (sName.equals(pattern._aGenes[j].getName())) {
						_aGenes[i].setGeneValue(pattern._aGenes[j].getGeneValue());
						if (bCopyFixed)
							_aGenes[i].setActive(pattern._aGenes[j].isActive());
						break;
					}
		}
		computeCommonFactors();
	}

	public void inheritGenes(AbstractElement pattern) {

		for (int i = 0; i < _aGenes.length; i++) {
			String sName = _aGenes[i].getName();
			// There is no break, so every gene in pattern with a matching name updates the
			// connector in turn and the last match wins.
			for (int j = 0; j < pattern._aGenes.length; j++)
				if (sName.equals(pattern._aGenes[j].getName())) {
					_aGenes[i].getConnector().updateTo(pattern._aGenes[j].getConnector());
				}
		}
		computeCommonFactors();
	}
	
	/**
	 * @return the gene or <code>null</code> if not found
	 */
	public static AbstractLayerGene findLayerGene(AbstractElement layer, String sGeneName) {
		int iGeneIndex = -1;
		int iGeneCount = 0;

		for (int i = 0; i < layer._aGenes.length; i++)
			if (layer._aGenes[i].getName().equals(sGeneName)) {
				iGeneIndex = i;
				iGeneCount++;
			}
		// With assertions disabled, a name found twice leaves iGeneCount at 2, and the method
		// returns null just as for a missing name.
		assert iGeneCount < 2;

		AbstractLayerGene foundGene = null;
		if (iGeneCount == 1) {
			foundGene = layer._aGenes[iGeneIndex];
		}

		return foundGene;
	}
	
	public boolean shareConnector(AbstractElement anotherLayer, String sGeneName) {
		AbstractLayerGene thisGene = AbstractElement.findLayerGene(this, sGeneName) ;
		AbstractLayerGene anotherGene = AbstractElement.findLayerGene(anotherLayer, sGeneName);
		// Afterwards both genes use the same connector object; if either name is missing, nothing
		// changes and false is returned.
		if (thisGene != null && anotherGene != null)
			thisGene.setConnector(anotherGene.getConnector());
		return thisGene != null && anotherGene != null;
	}

}
