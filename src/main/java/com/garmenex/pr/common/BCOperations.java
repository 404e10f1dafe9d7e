/*
 * Pairs each aggregator operation key with the aggregator class that implements it, so a
 * configured name can be tied to a class. Each key is spelled the same as its constant name.
 */
package com.garmenex.pr.common;

import com.garmenex.pr.aggregator.BitDepthDecreasingOperation;
import com.garmenex.pr.aggregator.BitDepthIncreasingOperation;
import com.garmenex.pr.aggregator.BitDepthStationaryOperation;
import com.garmenex.pr.aggregator.BitLessThanHoleDepthOperation;
import com.garmenex.pr.aggregator.HoleDepthIncreasingOperation;
import com.garmenex.pr.aggregator.HookLoadStationaryOperation;
import com.garmenex.pr.aggregator.PumpOnOperation;
import com.garmenex.pr.aggregator.RotaryRPMOperation;

public enum BCOperations {
	
    BC_PumpOn("BC_PumpOn", PumpOnOperation.class),
    BC_RotaryRpm("BC_RotaryRpm", RotaryRPMOperation.class),
    BC_BitDepthDecreasing("BC_BitDepthDecreasing", BitDepthDecreasingOperation.class),
    BC_BitDepthIncreasing("BC_BitDepthIncreasing", BitDepthIncreasingOperation.class),
    BC_BitLessThanHoleDepth("BC_BitLessThanHoleDepth", BitLessThanHoleDepthOperation.class),
    BC_BitDepthStationary("BC_BitDepthStationary", BitDepthStationaryOperation.class),
    BC_HoleDepthIncreasing("BC_HoleDepthIncreasing", HoleDepthIncreasingOperation.class),
    BC_HookLoadStationary("BC_HookLoadStationary", HookLoadStationaryOperation.class),
    ;
	
	/**
	 * Package-private and with no accessor or lookup method in this enum, unlike BCOperators, so
	 * only code in com.garmenex.pr.common can read it directly.
	 */
	final String operatorName;
	
	/**
	 * Declared as Class<?>, so code that instantiates it must cast the result to the operation
	 * type it expects.
	 */
	final Class<?> operatorClazz;
	
	BCOperations(String operatorName, Class<?> operatorClazz){
		this.operatorName = operatorName;
		this.operatorClazz = operatorClazz;
	}
	
}
