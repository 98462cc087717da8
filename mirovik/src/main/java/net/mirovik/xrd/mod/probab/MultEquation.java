package net.mirovik.xrd.mod.probab;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

import net.mirovik.xrd.mod.layer.DoubleValue;

/**
 * An equation of the form W = t(0,0) * t(0,1) + t(1,0) * t(1,1) + ..., for example:
 * 
 * w(1,3) = w(1,1) * w(2,1) + w(1,2) * w(2,2)
 *
 */
public class MultEquation implements Serializable {
	
	private static final long serialVersionUID = 8650476024151575837L;
	public static final int W = 0;
	public static final int P = 1;
	private DoubleValue[][] _aTerms = null;
	private DoubleValue _wTerm = null; //left-hand side of the equation
	
	private static final double MAX_ERROR = 0.001;
	private static final NumberFormat _fourDigitNumberFormatter = NumberFormat.getInstance(Locale.US);
	
	static {
		_fourDigitNumberFormatter.setMinimumFractionDigits(0);
		_fourDigitNumberFormatter.setMaximumFractionDigits(4);
	}
	
	public MultEquation(DoubleValue[][] aTerms, DoubleValue wTerm){
		assert aTerms[0].length == 2;
		_aTerms = aTerms;
		_wTerm = wTerm;
	}
	
	/**
	 * Attempts to solve the equation. It only succeeds when the left-hand side is known and exactly one
	 * of the terms is unknown; that term is computed, or set to 0 when its coefficient is not positive.
	 * 
	 * @return true if the unknown term was set, false otherwise
	 */
	public boolean solve(){
		if (Double.isNaN(_wTerm.getValue())){ 
			return false;
		}
		boolean bResult = false;
		int iUnknownTermCount = 0;
		int iUnknownTermPos = 0;
		for (int i=0;i<_aTerms.length;i++){
			for (int j=0;j<2;j++){
				if (Double.isNaN(_aTerms[i][j].getValue())) {
					iUnknownTermCount++;
					iUnknownTermPos = i;
					if (iUnknownTermCount > 1) break;
				}
			}
		}
		
		if (iUnknownTermCount == 1){
			assert !Double.isNaN(_aTerms[iUnknownTermPos][0].getValue());
			assert Double.isNaN(_aTerms[iUnknownTermPos][1].getValue());
			double dKnownTotal = 0;
			if (_aTerms[iUnknownTermPos][0].getValue() > 0) {
				for (int i=0;i<_aTerms.length;i++){
					if (i != iUnknownTermPos) {
						dKnownTotal += _aTerms[i][0].getValue() * _aTerms[i][1].getValue();
					}
				}
				_aTerms[iUnknownTermPos][1].setValue((_wTerm.getValue() - dKnownTotal) / _aTerms[iUnknownTermPos][0].getValue());
			} else _aTerms[iUnknownTermPos][1].setValue(0.);
			bResult = true;
		}
		
		return bResult;
	}
	
	/**
	 * Verifies the equation within the tolerance defined by MAX_ERROR constant.
	 * 
	 * @return true if the aproximate equality holds, false otherwise
	 */
	public boolean verify() {
		double dTotal = 0;
		for (int i=0;i<_aTerms.length;i++){
			dTotal += _aTerms[i][0].getValue() * _aTerms[i][1].getValue();
		}
		if (Math.abs(_wTerm.getValue() - dTotal) < MAX_ERROR){
			return true;
		} else {
			return false;
		}
	}
	
	public String toString(){
		final int iNoOfComp = _aTerms.length;
		
		StringBuffer sbEquation = new StringBuffer(40);
		
		sbEquation.append(Double.isNaN(_wTerm.getValue()) ?
							 "?" :
							 _fourDigitNumberFormatter.format(_wTerm.getValue()));
		
		double dTotal = 0;
		for (int i=0;i<iNoOfComp;i++) {
			dTotal += _aTerms[i][0].getValue() * _aTerms[i][1].getValue();
		}
		if (Math.abs(_wTerm.getValue() - dTotal) < MAX_ERROR){			
			sbEquation.append(" = ");
		} else {
			sbEquation.append(" <> ");
		}
		
		for (int i=0;i<iNoOfComp;i++){
			sbEquation.append(Double.isNaN(_aTerms[i][0].getValue()) ? 
								"?" : _fourDigitNumberFormatter.format(_aTerms[i][0].getValue()));
			sbEquation.append(" * ");
			sbEquation.append(Double.isNaN(_aTerms[i][1].getValue()) ?
								"?" : _fourDigitNumberFormatter.format(_aTerms[i][1].getValue()));
			if (i < iNoOfComp-1)
				sbEquation.append(" + ");
		}
		
		return sbEquation.toString();
	}
}
