/*
 * Orders MajorOperationalEventState records ascending by their tripping event's state value,
 * matching compareTo through explicit comparisons, and ignores all other fields.
 */
package com.garmenex.pr.common;

import java.util.Comparator;

public class MajorOperationalEventStateComparator implements Comparator<MajorOperationalEventState> {

	@Override
	public int compare(MajorOperationalEventState thisMOE, MajorOperationalEventState thatMOE) {
		if(thisMOE.getTripingEvent().getState() < thatMOE.getTripingEvent().getState())
			return -1;
		if(thisMOE.getTripingEvent().getState() > thatMOE.getTripingEvent().getState())
			return 1;
		else 
			return 0;
		
	}

}
