package net.mirovik.xrd.mod.gene;

import java.io.Serializable;

import net.mirovik.xrd.mod.layer.DoubleValue;

/**
 * Gene whose value is the total of two DoubleValues. computeVariables splits that total between
 * them in their current ratio. Both targets are flagged as gene-driven as soon as the gene is
 * built.
 */
public class TotalContentGene
	extends AbstractLayerGene
	implements Serializable	{
	
	private static final long serialVersionUID = -8085014244566005618L;
	
	private DoubleValue _targetMain = null;
	private DoubleValue _targetSubst = null;

	public TotalContentGene(double dLowLimit, double dHighLimit, double dDefaultValue, double dDecayConst, DoubleValue targetMain, DoubleValue targetSubst)	{

		super(dLowLimit, dHighLimit, dDefaultValue, dDecayConst);
		this._targetMain = targetMain;
		_targetMain.setGene(true);		
		this._targetSubst = targetSubst;
		_targetSubst.setGene(true);	
		return;

	}
	
	public void computeVariables()	{

		/** this method depends on a particular vector of variables, namely on
		main component content and substitute content. Here it is defined
		additionally, that the component gene's derived variable is the main
		one, not the substitute.
		The variables might obviously be any kinds of variables not necessarily
		those from layer. Thus the different definitions of TargetA, TargetB
		(main and subst) **/

		double dTotal = _targetMain.getValue() + _targetSubst.getValue();
		// The ratio is taken from the old values before either is overwritten, so both shares use
		// the same split. Example: main 3, subst 1 gives ratio 0.75. A gene value of 8 then gives
		// main 6 and subst 2. A zero total makes the ratio NaN or infinite.
		double dRatio = _targetMain.getValue() / dTotal;
		// After these two writes the two values sum to getGeneValue(), and their proportion is
		// unchanged.
		_targetMain.setValue(getGeneValue() * dRatio);
		_targetSubst.setValue(getGeneValue() * (1 - dRatio));
		return;

	}
	
	public void setActive(boolean bActive)	{

		super.setActive(bActive);
		/** the Gene's DoubleValue objects will be used by other components -
		the parent components will be keeping a vector of variables, which will
		be computed by calling computeVariables method. But this vector will
		presumably not be a vector of DoubleValues, therefore setting State from
		here.
		We can't set the Gene's DoubleValue objects state to false, because
		probably it will be used somewhere else. We can only set to true, if we
		switch between active and inactive in the same component on the parent's
		level. If we just call setActive from the parent component, the
		deactivation of Gene will not immediately result in deactivation of the Gene's DoubleValue
		objects, only on the parent's level.
		The restriction is, that no two active Genes, owned by the same parent
		component, can share the Gene's DoubleValue object. Which is OK, because
		the component's GeneValue will be used indirectly to set the GeneValues
		of lower-level genes - which means, that all other veriables will have
		been assigned a gene of their own.**/

		_targetMain.setGene(bActive || _targetMain.isGene());		
		// This only ever turns the flag on. A false bActive keeps whatever flag the value already
		// had.
		_targetSubst.setGene(bActive || _targetSubst.isGene());		

	}
	
}
