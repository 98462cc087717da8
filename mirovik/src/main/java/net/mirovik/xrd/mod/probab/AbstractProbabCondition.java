package net.mirovik.xrd.mod.probab;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;

import net.mirovik.common.util.TwoDoubles;
import net.mirovik.xrd.mod.gene.GeneConnector;
import net.mirovik.xrd.mod.gene.ModGene;

public abstract class AbstractProbabCondition extends Probability implements Serializable {
	private static final long serialVersionUID = 1809352886374516573L;
	protected GeneConnector[] _aConnectors = null;
	protected int _iWaConnId = -1;
	protected int _iPControlConnId = -1;
	
	private static Logger _logger = Logger.getLogger("net.mirovik.xrd.mod.probab.AbstractProbabCondition");
	
    /**
     * Declares possible combinations of parameters of the Markov layer.
     * First index represents an R of given ordering (which is "0 ~ 3"). Second index is no of components.
     * Only possible combinations are present, others are null 
     */
	private static Class[][] CONDITIONS = {{null, null, ProbabCondition20.class, ProbabCondition30.class, ProbabCondition40.class}, 
									       {null, null, ProbabCondition21.class, ProbabCondition31.class, ProbabCondition41.class},
									       {null, null, ProbabCondition22.class, ProbabCondition32.class, null},
									       {null, null, ProbabCondition23.class, null, null}};
	
	protected AbstractProbabCondition(int iNoOfComp, int iR) {
		super(iNoOfComp, iR);
	}
	
	/**
	 * Updates the transition probability matrix
	 * 
	 * @return true if calculation succeeded, false otherwise
	 */
	public abstract boolean updateProbability();
	
	/*--------------CONTENT AND RANGE METHODS--------------------------------------------*/
	
	/**
	 * @return illite content for given matrix
	 */
	public double getIlliteContent() {
		return getW0(0);
	}
	
	/**
	 * Sets illite content for given matrix
	 * 
	 * @param dValue illite content for given matrix
	 */
	public void setIlliteContent(double dValue) {
		/* range limiting*/
		ModGene waGene = _aConnectors[_iWaConnId].getGene();
		if (!((dValue >= waGene.getLowLimit()) &&
		    (dValue <= waGene.getHighLimit()))) {
			
			_logger.logp(Level.INFO, getClass().getName(), "setIlliteContent",
					     "requested illite content: " + dValue + " is out of allowed range: " +
					     waGene.getLowLimit() + " - " + waGene.getHighLimit());
			
			if (Math.abs(dValue - waGene.getLowLimit()) < Math.abs(dValue - waGene.getHighLimit()))
				waGene.setValue(waGene.getLowLimit());
			else waGene.setValue(waGene.getHighLimit());
		} else waGene.setValue(dValue);
		
	}
	
	/**
	 * @return W range as a double pair, representing low and high limit
	 */
	public TwoDoubles getIlliteRange() {
		return new TwoDoubles(_aConnectors[_iWaConnId].getGene().getLowLimit(), 
							  _aConnectors[_iWaConnId].getGene().getHighLimit());
	}
	
	/**
	 * Sets an illite range for given matrix. 
	 *
	 * @param dWiLow lower limit
	 * @param dWiHigh high limit
	 */
	public void setIlliteRange(double dWiLow, double dWiHigh) {
		_aConnectors[_iWaConnId].getGene().setLimits(dWiLow, dWiHigh);
		
	}
	
	/**
	 * @return the final low limit of the W gene of given matrix
	 */
	public double getAbsoluteLowIlliteLimit() {
		return _aConnectors[_iWaConnId].getGene().getFinalLowLimit();
	}
	
	/**
	 * @return true, if and only if actually the range is restricted, false otherwise
	 */
	public boolean isRangeRestricted() {
		boolean bUnrestricted = true;
		
		ModGene waGene = _aConnectors[_iWaConnId].getGene();
		bUnrestricted &= Math.abs(waGene.getLowLimit() - waGene.getFinalLowLimit()) < 1e-10;
		
		bUnrestricted &= Math.abs(waGene.getHighLimit() - waGene.getFinalHighLimit()) < 1e-10;
		return !bUnrestricted;
	}
	
	/**
	 * @return true if successful, false otherwise
	 * @throws IllegalArgumentException
     */
	public boolean setGenesFor(Probability probab) throws IllegalArgumentException {
		
		assert probab.getR() == getR() && probab.getNoOfComp() == getNoOfComp() : 
			   "Probability matrix size does not match";
		
		GeneConnector[] aOrigConnectors = new GeneConnector[_aConnectors.length];
		for (int i=0; i<aOrigConnectors.length; i++) {
			aOrigConnectors[i] = (GeneConnector) _aConnectors[i].clone();
		}
		
		setGenes(probab);

		boolean bSuccess = updateProbability();
		
		if (!bSuccess) {
			for (int i=0; i<aOrigConnectors.length; i++) {
				_aConnectors[i].setValue(aOrigConnectors[i].getValue());
			}
			return bSuccess;
		} else {
			return bSuccess;
		}
		
	}
	
	
	protected abstract void setGenes(Probability probab) throws IllegalArgumentException;
	
	/**
	 * If requested new gene value is out of range, the IllegalArgumentException is thrown and gene's value is not
	 * changed.
	 * 
	 * @param iGeneId gene id
	 * @param dNewValue new value
	 * @throws IllegalArgumentException if the requested new value is out of read borders
	 */
	protected void setGeneValue(int iGeneId, double dNewValue) throws IllegalArgumentException {
		
		if (dNewValue < _aConnectors[iGeneId].getGene().getLowLimit() - 1e-10 ||
			dNewValue > _aConnectors[iGeneId].getGene().getHighLimit() + 1e-10) {
			throw new IllegalArgumentException("New value of '" + _aConnectors[iGeneId].getGene().getName()
					                            + "' outside of allowed range: " + dNewValue);
		}
		_aConnectors[iGeneId].setValue(dNewValue);
	}
	
	
	public void addConnectors(List lList, boolean bActiveOnly, boolean bNoDuplicates) {
		for (int i=0; i<_aConnectors.length; i++) {
			if (_aConnectors[i].isActive() || !bActiveOnly) {
				if (lList.contains(_aConnectors[i]) && bNoDuplicates) {
					
				} else {
					lList.add(_aConnectors[i]);
				}
			}
		}
	}
	
	public void addConnectorsBranch(DefaultMutableTreeNode parent) {
		for (int i=0; i<_aConnectors.length; i++) {
			parent.add(new DefaultMutableTreeNode(_aConnectors[i]));			
		}
	}
	
	public GeneConnector getWAConnector () {
		return _aConnectors[_iWaConnId];
	}
	
	public GeneConnector getPControlConnector() {
		assert _iPControlConnId >=0 : "You shouldn't have asked for P control connector for class " + getClass().getName();
		return _aConnectors[_iPControlConnId];
	}
	
	/* OVERRIDDEN ABSTRACT */
	
	protected int toIndex(String sLetters) {
		return parseLetters(sLetters, getR(), getNoOfComp());
	}
	
	public static AbstractProbabCondition getMatrix(int iNoOfComp, int iR) {
		
	    if ((iR < 0) || (iR > 3) || (iNoOfComp < 2) || (iNoOfComp > 4) ||
	        (CONDITIONS[iR][iNoOfComp] == null))
	    	throw new IllegalArgumentException("Illegal set of R: " + iR + 
	    			                           " and no of components: " + iNoOfComp);
		
	    Constructor[] aConstr = CONDITIONS[iR][iNoOfComp].getConstructors();
	    int iConstrIndex = -1;
	    for (int i=0;i<aConstr.length;i++){
	        if (aConstr[i].getParameterTypes().length <= 0){
	            iConstrIndex = i;
	            break;
	        }
	    }
	    
	    AbstractProbabCondition condition = null;
	    try {
	        condition = (AbstractProbabCondition) aConstr[iConstrIndex].newInstance();
	    } catch (IllegalAccessException iae){
	    } catch (InstantiationException ie){
	    } catch (InvocationTargetException ite) {
	        throw new RuntimeException("Unexpected error in matrix creation.");
	    }
	    
	    return condition;
	}
}
