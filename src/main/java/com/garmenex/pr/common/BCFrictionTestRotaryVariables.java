/*
 * Lists the rotary-scheme names of friction-test variables, which
 * BCFrictionTestCommonMappingVariables uses as the rotary column of each row. Each constant stores
 * a string equal to its identifier and is matched case-insensitively.
 */
package com.garmenex.pr.common;

public enum BCFrictionTestRotaryVariables {
	/**
	 * In the mapping enum, _BR names pair with PU_ common names, _FR names with SO_, and _SwR
	 * names with _RV.
	 */
	HL_BR("HL_BR"),
	Tn_BR("Tn_BR"),
	TnSS_BR("TnSS_BR"),
	TqSS_BR("TqSS_BR"),
	Tq_BR("Tq_BR"),
	SPP_BR("SPP_BR"),
	DVER_BR("DVER_BR"),
	DBTM_BR("DBTM_BR"),
	RPM_BR("RPM_BR"),
	HL_FR("HL_FR"),
	Tn_FR("Tn_FR"),
	TnSS_FR("TnSS_FR"),
	TqSS_FR("TqSS_FR"),
	Tq_FR("Tq_FR"),
	SPP_FR("SPP_FR"),
	DVER_FR("DVER_FR"),
	DBTM_FR("DBTM_FR"),
	RPM_FR("RPM_FR"),
	HL_SwR("HL_SwR"),
	Tn_SwR("Tn_SwR"),
	TnSS_SwR("TnSS_SwR"),
	Tq_SwR("Tq_SwR"),
	TqSS_SwR("TqSS_SwR"),
	SPP_SwR("SPP_SwR"),
	RPM_SwR("RPM_SwR"),
	DBTM_SwR("DBTM_SwR"),
	DVER_SwR("DVER_SwR"),
	
	PURDrHL("PURDrHL"),
	PURDrTn("PURDrTn"),
	PURDrTnSS("PURDrTnSS"),
	PURDeltaTqSS("PURDeltaTqSS"),
	PURDeltaTq("PURDeltaTq"),
	PURDeltaP("PURDeltaP"),
	
	SORDrHL("SORDrHL"),
	SORDrTn("SORDrTn"),
	SORDrTnSS("SORDrTnSS"),
	SORDeltaTqSS("SORDeltaTqSS"),
	SORDeltaTq("SORDeltaTq"),
	SORDeltaP("SORDeltaP"),

	HL_FR_OnB ("HL_FR_OnB"),
	Tn_FR_OnB ("Tn_FR_OnB"),
	TnSS_FR_OnB ("TnSS_FR_OnB"),
	TqSS_FR_OnB ("TqSS_FR_OnB"),
	Tq_FR_OnB ("Tq_FR_OnB"),
	SPP_FR_OnB ("SPP_FR_OnB"),
	RPM_FR_OnB ("RPM_FR_OnB"),
	DBTM_FR_OnB ("DBTM_FR_OnB"),
	DVER_FR_OnB ("DVER_FR_OnB"),
	
	Rotary_Reference_Timestamp("Rotary_Reference_Timestamp"),
	BR_Timestamp("BR_Timestamp"),
	FR_Timestamp("FR_Timestamp"),
	RD_Timestamp("RD_Timestamp")
	;
	
	final String name;
	
	BCFrictionTestRotaryVariables(final String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the first constant whose stored name matches ignoring case; for example, "tq_swr"
	 * gives Tq_SwR. Null or unknown input returns null.
	 */
	public static BCFrictionTestRotaryVariables canContain(final String name) {
		for(BCFrictionTestRotaryVariables element : BCFrictionTestRotaryVariables.values()) {
			if(element.isEqual(name)) {
				return element;
			}
		}
		return null;
	}
	
	/**
	 * equalsIgnoreCase returns false for a null argument, so this method and the lookups built on
	 * it do not throw on null.
	 */
	public boolean isEqual(final String name) {
		return this.name.equalsIgnoreCase(name);
	}

}
