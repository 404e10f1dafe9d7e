/*
 * Maps operator names to the operator classes that implement them. A configured name is checked
 * with canNameContains or resolved with getElementByName; both scan values() in order and compare
 * with isEqual, ignoring case, and getOperatorClazz then yields the class to create. Matching uses
 * the stored operatorName string, not the constant identifier, and the two differ for one
 * constant.
 */
package com.garmenex.pr.common;

import com.garmenex.pr.operator.DataAnalyserOperator;
import com.garmenex.pr.operator.DataQualityOperator;
import com.garmenex.pr.operator.FFTOperator;
import com.garmenex.pr.operator.SSIndicatorOperator;
import com.garmenex.pr.operator.TimeAccumulateOperator;
import com.garmenex.pr.operator.oes.ArithmeticProgressionOperator;
import com.garmenex.pr.operator.oes.DysfunctionOperator;
import com.garmenex.pr.operator.oes.PyBridgeOperator;
import com.garmenex.pr.operator.oes.TLAOperator;
import com.garmenex.pr.operator.oes.WellOperationalOperator;

public enum BCOperators {
	
    TimeAccumulateOperator("TimeAccumulateOperator",TimeAccumulateOperator.class),
	FFTOperator("FFTOperator",FFTOperator.class),
    DataQualityOperator("DataQualityOperator",DataQualityOperator.class),
    WellOperationalOperator("WellOperationalOperator",WellOperationalOperator.class),
	SSIndicatorOperator("SSIndicatorOperator",SSIndicatorOperator.class),
	DysfunctionOperator("DysfunctionOperator",DysfunctionOperator.class),
	PyBridgeOperator("PyBridgeOperator", PyBridgeOperator.class),
	TLAOperator("TLAOperator", TLAOperator.class),
	/**
	 * Lookups must use "ArithmeticProgressionOperator"; the text "NewOperator" matches no key, so
	 * getElementByName("NewOperator") returns null.
	 */
	NewOperator("ArithmeticProgressionOperator", ArithmeticProgressionOperator.class),
	/**
	 * The key is spelled "Analyzer" while the class is DataAnalyserOperator, so looking up
	 * "DataAnalyserOperator" finds nothing.
	 */
	DataAnalyzerOperator("DataAnalyzerOperator",DataAnalyserOperator.class),
	;
	final String operatorName;
	
	final Class<?> operatorClazz;
	
	BCOperators(String operatorName, Class<?> operatorClazz){
		this.operatorName = operatorName;
		this.operatorClazz = operatorClazz;
	}
	
	/**
	 * True exactly when getElementByName would return a constant for the same argument; null input
	 * gives false because isEqual rejects null.
	 */
	public static boolean canNameContains(String operatorName) {
    	for(BCOperators element: BCOperators.values()) {
    		if(element.isEqual(operatorName)) {
    			return true;
    		}
    	}
    	return false;
    }
	
	/**
	 * Returns the first match in declaration order, or null when none matches.
	 */
	public static BCOperators getElementByName(String  name) {
    	for(BCOperators element: BCOperators.values()) {
    		if(element.isEqual(name)) {
    			return element;
    		}
    	}
    	return null;
    }
	
	public Class<?> getOperatorClazz() {
		return operatorClazz;
	}

	public boolean isEqual(String operatorName) {
    	return this.operatorName.equalsIgnoreCase(operatorName);
    }
}
