package net.mirovik.xrd.mod.probab;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

import net.mirovik.xrd.mod.layer.DoubleValue;

public class AddEquation implements Serializable {
	private static final long serialVersionUID = -7561828752476612781L;
	private int _iNoOfComp = -1;
	private DoubleValue[] _aTerms = null;
	private static final double MAX_ERROR = 0.001;
	private static final NumberFormat _fourDigitNumberFormatter = NumberFormat.getInstance(Locale.US);
	
	static {
		_fourDigitNumberFormatter.setMinimumFractionDigits(0);
		_fourDigitNumberFormatter.setMaximumFractionDigits(4);
	}
	
	public AddEquation(DoubleValue[] aTerms) {
		_iNoOfComp = aTerms.length;
		_aTerms = aTerms;
	}
	
	public DoubleValue getTerm(int iIndex) {
		return _aTerms[iIndex];
	}
	/**
	 * Attempts to solve the equation. It will only succeed when exactly one of the terms is unknown
	 * @return true on success, false otherwise
	 */
	public boolean solve(){
		boolean bResult = false;
		//searching for unknown term
		int iUnknownTermCount = 0;
		int iUnknownTermPos = 0;
		for (int i=0;i<_iNoOfComp;i++){
			if (Double.isNaN(_aTerms[i].getValue())) {
				iUnknownTermCount++;
				iUnknownTermPos = i;
			}
		}
		
		if (iUnknownTermCount == 1){
			double dKnownTotal = 0;
			for (int i=0;i<_iNoOfComp;i++){
				if (!Double.isNaN(_aTerms[i].getValue())) {
					dKnownTotal += _aTerms[i].getValue();
				}
			}
			_aTerms[iUnknownTermPos].setValue(1. - dKnownTotal);
			bResult = true;
		}
		
		return bResult;
	}
	
	/**
	 * Verifies whether the equation holds. The result is true if every term is in range
	 * [-MAX_ERROR, 1 + MAX_ERROR] and the sum of terms is within MAX_ERROR of 0 or of 1.
	 * 
	 * @return true if the equation holds, false otherwise
	 */
	public boolean verify() {
		boolean bInRange = true;
		double dTotal = 0;
		for (int i=0;i<_iNoOfComp;i++){
			dTotal += _aTerms[i].getValue();
			bInRange &= (_aTerms[i].getValue() >= -MAX_ERROR) &&
						(_aTerms[i].getValue() <= 1. + MAX_ERROR);
		}
		return Math.abs(dTotal) < MAX_ERROR ? bInRange : 
			   (Math.abs(1. - dTotal) < MAX_ERROR) && bInRange; 
	}
	
	public String toString(){
		StringBuffer sbEquation = new StringBuffer(30);
		double dTotal = 0;
		for (int i=0;i<_iNoOfComp;i++){
			dTotal += _aTerms[i].getValue();
			sbEquation.append(Double.isNaN(_aTerms[i].getValue()) ?
								"?" :
								_fourDigitNumberFormatter.format(_aTerms[i].getValue()));
			if (i < _iNoOfComp-1)
				sbEquation.append(" + ");
		}
		
		sbEquation.append(" = ")
				  .append(Double.isNaN(dTotal) ?
						  	"?" :
						  	_fourDigitNumberFormatter.format(dTotal));
		
		return sbEquation.toString();
	}
}
