/*
 * Names the supported aggregation kinds and reduces a window of DataPayload samples to a single
 * result sample. Lookups match a caller's string against each constant's label, ignoring case.
 * aggregateByType returns a list of zero or one sample and suffixes the event type for computed
 * kinds. aggregateByTypeWithName returns the sample itself, or null, and keeps the event type as
 * given. Both compute a regression slope with Commons Math for regression and slope, a numeric
 * reduction for sum, count, max, min and avg, and otherwise pick the raw value of the first,
 * middle or last sample.
 */
package com.garmenex.pr.common;

import com.garmenex.pr.beans.DataPayload;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.stat.regression.SimpleRegression;

public enum BCAggregations {
	
	first("first"),
	middle("middle"),
	last("last"),
	minimum("min"),
	maximum("max"),
	addition("sum"),
	count("count"),
	average("avg"),
	regression("regression"),
	slope("slope");

    /**
     * The label, not the constant name, is what lookups match: "MAX" finds maximum, but "maximum"
     * finds nothing.
     */
    final String aggregateType;

	BCAggregations(String name) {
        aggregateType = name;
    }

	public String getAggregateType() {
		return aggregateType;
	}

    /**
     * A null name matches no label, because equalsIgnoreCase(null) is false, so the result is
     * false.
     */
    public static boolean canNameContains(String name) {
    	for (BCAggregations element: BCAggregations.values()) {
    		if (element.isEqual(name)) {
				return true;
    		}
    	}
    	return false;
    }

    /**
     * Returns null, not a default, when no label matches.
     */
    public static BCAggregations findAggregationByName(String name) {
    	for (BCAggregations element: BCAggregations.values()) {
    		if (element.isEqual(name)) {
				return element;
    		}
    	}
    	return null;
    }

 	public static List<DataPayload> aggregateByType(String aggregateType, String eventTyp, List<DataPayload> insideTimeWindow) {
    	List<DataPayload> sampleList = new ArrayList<>();
		try {
	    	if (insideTimeWindow != null && !insideTimeWindow.isEmpty()) {
	    		// Timestamp, typ and uom of the result come from the sample at index size/2; for 4
	    		// samples that is index 2.
	    		DataPayload lastObj = insideTimeWindow.get(insideTimeWindow.size()/2);
	    		if (BCAggregations.regression.isEqual(aggregateType) || BCAggregations.slope.isEqual(aggregateType)) {
	    			eventTyp = eventTyp+"_slope";
	        		SimpleRegression reg = new SimpleRegression();
	    	        for (DataPayload obj : insideTimeWindow) {
	    	        	// Fits value against timestamp. Example: (ts 0, 1.0) and (ts 1000, 3.0)
	    	        	// give a slope of 0.002 before formatting.
	    	        	reg.addData(obj.getTs(), obj.getValue());
	    	        }
	    	        String slopeStrFormat = "0";
    	        	// The slope is NaN with fewer than two points or when all timestamps are
    	        	// equal, and the result then stays "0".
    	        	if (!Double.isNaN(reg.getSlope())) {
    	        		slopeStrFormat = BCConstants.decimal.format(reg.getSlope());
    	        	}
	    	        
			    	DataPayload lastObjVal = new DataPayload(lastObj.getTs(), eventTyp, slopeStrFormat, lastObj.getTyp(), lastObj.getUom(), 1.00, true, false);
			    	sampleList.add(lastObjVal);	    	        
	    		}
	    		else {
	    			String slopeStrFormat = "0";
			    	if (BCAggregations.addition.isEqual(aggregateType)) {
			    		slopeStrFormat = BCConstants.decimal.format(insideTimeWindow.stream().mapToDouble(val -> val.getValue()).sum());
			    		eventTyp = eventTyp+ "_sum";
			    	}
			    	else if (BCAggregations.count.isEqual(aggregateType)) {
			    		// Counts samples, not values; three samples give 3 whatever their values
			    		// are.
			    		slopeStrFormat = BCConstants.decimal.format(Double.valueOf(insideTimeWindow.stream().mapToDouble(val -> val.getValue()).count()));
			    		eventTyp = eventTyp+ "_count";
			    	}
			    	else if (BCAggregations.maximum.isEqual(aggregateType)) {
			    		slopeStrFormat = BCConstants.decimal.format(insideTimeWindow.stream().mapToDouble(val -> val.getValue()).max().getAsDouble());
			    		eventTyp = eventTyp+ "_max";
			    	}
			    	else if (BCAggregations.minimum.isEqual(aggregateType)) {
			    		slopeStrFormat = BCConstants.decimal.format(insideTimeWindow.stream().mapToDouble(val -> val.getValue()).min().getAsDouble());
			    		eventTyp = eventTyp+ "_min";
			    	}
			    	else if (BCAggregations.average.isEqual(aggregateType)) {
			    		slopeStrFormat = BCConstants.decimal.format(insideTimeWindow.stream().mapToDouble(val -> val.getValue()).average().getAsDouble());
			    		eventTyp = eventTyp+ "_avg";
			    	}
			    	else if (BCAggregations.first.isEqual(aggregateType)) {
			    		// First, middle and last use the unformatted string value and add no
			    		// suffix. Any unmatched type, including null, falls through to last, while
			    		// the timestamp still comes from the middle sample.
			    		slopeStrFormat = insideTimeWindow.get(0).getVal();
			    	} else if (BCAggregations.middle.isEqual(aggregateType)) {
			    		slopeStrFormat = insideTimeWindow.get(insideTimeWindow.size()/2).getVal();
			    	} else {
			    		slopeStrFormat = insideTimeWindow.get(insideTimeWindow.size()-1).getVal();
			    	}

			    	DataPayload lastObjVal = new DataPayload(lastObj.getTs(), eventTyp, slopeStrFormat, lastObj.getTyp(), lastObj.getUom(), 1.00, true, false);
			    	sampleList.add(lastObjVal);
	    		}
	    	}
		
		} catch (Exception e) {}
    	return sampleList;    	
    }
    
 	/**
 	 * Returns null for a null or empty window or on any exception; eventTyp is passed through
 	 * without a suffix.
 	 */
 	public static DataPayload aggregateByTypeWithName(String aggregateType, String eventTyp, List<DataPayload> insideTimeWindow) {
    	DataPayload lastObjVal = null;
		try {
	    	if (insideTimeWindow != null && !insideTimeWindow.isEmpty()) {
	    		DataPayload lastObj = insideTimeWindow.get(insideTimeWindow.size()/2);
	    		if (BCAggregations.regression.isEqual(aggregateType) || BCAggregations.slope.isEqual(aggregateType)) {
	        		SimpleRegression reg = new SimpleRegression();
	    	        for (DataPayload obj : insideTimeWindow) {
	    	        	reg.addData(obj.getTs(), obj.getValue());
	    	        }
	    	        String slopeStrFormat = "0";
    	        	if (!Double.isNaN(reg.getSlope())) {
    	        		slopeStrFormat = BCConstants.decimal.format(reg.getSlope());
    	        	}
    	        	lastObjVal = new DataPayload(lastObj.getTs(), eventTyp, slopeStrFormat, lastObj.getTyp(), lastObj.getUom(), 1.00, true, false);
	    		}
	    		else {
	    			String slopeStrFormat = "0";
			    	if (BCAggregations.addition.isEqual(aggregateType)) {
			    		slopeStrFormat = BCConstants.decimal.format(insideTimeWindow.stream().mapToDouble(val -> val.getValue()).sum());
			    	}
			    	else if (BCAggregations.count.isEqual(aggregateType)) {
			    		slopeStrFormat = BCConstants.decimal.format(Double.valueOf(insideTimeWindow.stream().mapToDouble(val -> val.getValue()).count()));
			    	}
			    	else if (BCAggregations.maximum.isEqual(aggregateType)) {
			    		slopeStrFormat = BCConstants.decimal.format(insideTimeWindow.stream().mapToDouble(val -> val.getValue()).max().getAsDouble());
			    	}
			    	else if (BCAggregations.minimum.isEqual(aggregateType)) {
			    		slopeStrFormat = BCConstants.decimal.format(insideTimeWindow.stream().mapToDouble(val -> val.getValue()).min().getAsDouble());
			    	}
			    	else if (BCAggregations.average.isEqual(aggregateType)) {
			    		slopeStrFormat = BCConstants.decimal.format(insideTimeWindow.stream().mapToDouble(val -> val.getValue()).average().getAsDouble());
			    	}
			    	else if (BCAggregations.first.isEqual(aggregateType)) {
			    		// Unlike aggregateByType, the chosen sample also replaces lastObj here, so
			    		// first and last carry their own timestamp, typ and uom.
			    		lastObj = insideTimeWindow.get(0);
			    		slopeStrFormat = lastObj.getVal();
			    	} else if (BCAggregations.middle.isEqual(aggregateType)) {
			    		lastObj = insideTimeWindow.get(insideTimeWindow.size()/2);
			    		slopeStrFormat = lastObj.getVal();
			    	} else {
			    		lastObj = insideTimeWindow.get(insideTimeWindow.size()-1);
			    		slopeStrFormat = lastObj.getVal();
			    	}
			    	lastObjVal = new DataPayload(lastObj.getTs(), eventTyp, slopeStrFormat, lastObj.getTyp(), lastObj.getUom(), 1.00, true, false);
			    }
	    	}
		
		} catch (Exception e) {}
    	return lastObjVal;    	
    }	    

    @Override
    public String toString() {
		return aggregateType;
	}


	public boolean isEqual(String name) {
		return aggregateType.equalsIgnoreCase(name);
	}    
}
