/*
 * Names the slide-trip friction-test variables as enum constants, each carrying a string key that
 * is spelled the same as its constant name. The keys fall into groups by suffix (PO, PI, SwoR) and
 * by prefix (PUS, SOS), plus a slide reference timestamp and PO and PI timestamps. Callers turn an
 * incoming string into a constant with canContain, which scans the constants in order and compares
 * keys with isEqual, ignoring case.
 */
package com.garmenex.pr.common;

public enum BCFrictionTestTripSlideVariables {
	
	TRIP_HL_PO("TRIP_HL_PO"),
	TRIP_Tn_PO("TRIP_Tn_PO"),
	TRIP_TnSS_PO("TRIP_TnSS_PO"),
	TRIP_TqSS_PO("TRIP_TqSS_PO"),
	TRIP_Tq_PO("TRIP_Tq_PO"),
	TRIP_SPP_PO("TRIP_SPP_PO"),
	TRIP_DVER_PO("TRIP_DVER_PO"),
	TRIP_DBTM_PO("TRIP_DBTM_PO"),
	TRIP_RPM_PO("TRIP_RPM_PO"),
	
	TRIP_HL_PI("TRIP_HL_PI"),
	TRIP_Tn_PI("TRIP_Tn_PI"),
	TRIP_TnSS_PI("TRIP_TnSS_PI"),
	TRIP_TqSS_PI("TRIP_TqSS_PI"),
	TRIP_Tq_PI("TRIP_Tq_PI"),
	TRIP_SPP_PI("TRIP_SPP_PI"),
	TRIP_DVER_PI("TRIP_DVER_PI"),
	TRIP_DBTM_PI("TRIP_DBTM_PI"),
	TRIP_RPM_PI("TRIP_RPM_PI"),
	
	TRIP_HL_SwoR("TRIP_HL_SwoR"),
	TRIP_Tn_SwoR("TRIP_Tn_SwoR"),
	TRIP_TnSS_SwoR("TRIP_TnSS_SwoR"),
	TRIP_TqSS_SwoR("TRIP_TqSS_SwoR"),
	TRIP_Tq_SwoR("TRIP_Tq_SwoR"),
	TRIP_SPP_SwoR("TRIP_SPP_SwoR"),
	TRIP_RPM_SwoR("TRIP_RPM_SwoR"),
	TRIP_DBTM_SwoR("TRIP_DBTM_SwoR"),
	TRIP_DVER_SwoR("TRIP_DVER_SwoR"),
	
	TRIP_PUSDrHL("TRIP_PUSDrHL"),
	TRIP_PUSDrTn("TRIP_PUSDrTn"),
	TRIP_PUSDrTnSS("TRIP_PUSDrTnSS"),
	TRIP_PUSDeltaTqSS("TRIP_PUSDeltaTqSS"),
	TRIP_PUSDeltaTq("TRIP_PUSDeltaTq"),
	TRIP_PUSDeltaP("TRIP_PUSDeltaP"),
	
	TRIP_SOSDrHL("TRIP_SOSDrHL"),
	TRIP_SOSDrTn("TRIP_SOSDrTn"),
	TRIP_SOSDrTnSS("TRIP_SOSDrTnSS"),
	TRIP_SOSDeltaTqSS("TRIP_SOSDeltaTqSS"),
	TRIP_SOSDeltaTq("TRIP_SOSDeltaTq"),
	TRIP_SOSDeltaP("TRIP_SOSDeltaP"),
	
	TRIP_Slide_Reference_Timestamp("TRIP_Slide_Reference_Timestamp"),
	
	
	TRIP_PO_Timestamp("TRIP_PO_Timestamp"),
	TRIP_PI_Timestamp("TRIP_PI_Timestamp"),
	
	;
	
	
	/**
	 * Key compared by isEqual and returned by getName; for every constant it equals the
	 * identifier, so getName and name() give the same text.
	 */
	final String name;
	
	BCFrictionTestTripSlideVariables(String name){
		this.name = name;
	}


	public String getName() {
		return name;
	}
	
	/**
	 * Returns the first constant, in declaration order, whose key matches ignoring case, e.g.
	 * "trip_hl_po" gives TRIP_HL_PO; null comes back when nothing matches or the input is null,
	 * rather than the exception valueOf would throw.
	 */
	public static BCFrictionTestTripSlideVariables canContain(String name) {
    	for(BCFrictionTestTripSlideVariables element: BCFrictionTestTripSlideVariables.values()) {
    		if(element.isEqual(name)) {
    			return element;
    		}
    	}
    	return null;
    }
	
	/**
	 * equalsIgnoreCase returns false for a null argument, so null never matches a constant.
	 */
	public boolean isEqual(String name) {
    	return this.name.equalsIgnoreCase(name);
    }

}
