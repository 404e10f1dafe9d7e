/*
 * Names the rotary-trip friction-test variables as enum constants, each carrying a string key that
 * is spelled the same as its constant name. The keys fall into groups by suffix (BR, FR, SwR) and
 * by prefix (PUR, SOR), plus three timestamp keys. Callers turn an incoming string into a constant
 * with canContain, which scans the constants in order and compares keys with isEqual, ignoring
 * case.
 */
package com.garmenex.pr.common;

public enum BCFrictionTestTripRotaryVariables {
	
	TRIP_HL_BR("TRIP_HL_BR"),
	TRIP_Tn_BR("TRIP_Tn_BR"),
	TRIP_TnSS_BR("TRIP_TnSS_BR"),
	TRIP_TqSS_BR("TRIP_TqSS_BR"),
	TRIP_Tq_BR("TRIP_Tq_BR"),
	TRIP_SPP_BR("TRIP_SPP_BR"),
	TRIP_DVER_BR("TRIP_DVER_BR"),
	TRIP_DBTM_BR("TRIP_DBTM_BR"),
	TRIP_RPM_BR("TRIP_RPM_BR"),
	
	TRIP_HL_FR("TRIP_HL_FR"),
	TRIP_Tn_FR("TRIP_Tn_FR"),
	TRIP_TnSS_FR("TRIP_TnSS_FR"),
	TRIP_TqSS_FR("TRIP_TqSS_FR"),
	TRIP_Tq_FR("TRIP_Tq_FR"),
	TRIP_SPP_FR("TRIP_SPP_FR"),
	TRIP_DVER_FR("TRIP_DVER_FR"),
	TRIP_DBTM_FR("TRIP_DBTM_FR"),
	TRIP_RPM_FR("TRIP_RPM_FR"),
	
	TRIP_HL_SwR("TRIP_HL_SwR"),
	TRIP_Tn_SwR("TRIP_Tn_SwR"),
	TRIP_TnSS_SwR("TRIP_TnSS_SwR"),
	TRIP_Tq_SwR("TRIP_Tq_SwR"),
	TRIP_TqSS_SwR("TRIP_TqSS_SwR"),
	TRIP_SPP_SwR("TRIP_SPP_SwR"),
	TRIP_RPM_SwR("TRIP_RPM_SwR"),
	TRIP_DBTM_SwR("TRIP_DBTM_SwR"),
	TRIP_DVER_SwR("TRIP_DVER_SwR"),
	
	TRIP_PURDrHL("TRIP_PURDrHL"),
	TRIP_PURDrTn("TRIP_PURDrTn"),
	TRIP_PURDrTnSS("TRIP_PURDrTnSS"),
	TRIP_PURDeltaTqSS("TRIP_PURDeltaTqSS"),
	TRIP_PURDeltaTq("TRIP_PURDeltaTq"),
	TRIP_PURDeltaP("TRIP_PURDeltaP"),
	
	TRIP_SORDrHL("TRIP_SORDrHL"),
	TRIP_SORDrTn("TRIP_SORDrTn"),
	TRIP_SORDrTnSS("TRIP_SORDrTnSS"),
	TRIP_SORDeltaTqSS("TRIP_SORDeltaTqSS"),
	TRIP_SORDeltaTq("TRIP_SORDeltaTq"),
	TRIP_SORDeltaP("TRIP_SORDeltaP"),
	
	TRIP_Rotary_Reference_Timestamp("TRIP_Rotary_Reference_Timestamp"),
	TRIP_BR_Timestamp("TRIP_BR_Timestamp"),
	TRIP_FR_Timestamp("TRIP_FR_Timestamp"),
	
	;
	
	
	/**
	 * Key compared by isEqual and returned by getName; for every constant it equals the
	 * identifier, so getName and name() give the same text.
	 */
	final String name;
	
	BCFrictionTestTripRotaryVariables(String name){
		this.name = name;
	}


	public String getName() {
		return name;
	}
	
	/**
	 * Returns the first constant, in declaration order, whose key matches ignoring case, e.g.
	 * "trip_hl_br" gives TRIP_HL_BR; unlike valueOf it returns null instead of throwing when
	 * nothing matches or the input is null.
	 */
	public static BCFrictionTestTripRotaryVariables canContain(String name) {
    	for(BCFrictionTestTripRotaryVariables element: BCFrictionTestTripRotaryVariables.values()) {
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
