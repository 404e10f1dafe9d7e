/*
 * Defines the scheme-neutral variable names that BCFrictionTestCommonMappingVariables uses as the
 * common column linking slide and rotary names. Each constant stores a string identical to its own
 * identifier, and lookups by that string ignore case.
 */
package com.garmenex.pr.common;

public enum BCFrictionTestCommonVariables {
	PU_HL("PU_HL"),
	PU_Tn("PU_Tn"),
	PU_TnSS("PU_TnSS"),
	PU_TqSS("PU_TqSS"),
	PU_Tq("PU_Tq"),
	PU_SPP("PU_SPP"),
	SO_HL("SO_HL"),
	SO_Tn("SO_Tn"),
	SO_TnSS("SO_TnSS"),
	SO_TqSS("SO_TqSS"),
	SO_Tq("SO_Tq"),
	SO_SPP("SO_SPP"),
	HL_RV("HL_RV"),
	Tn_RV("Tn_RV"),
	TnSS_RV("TnSS_RV"),
	Tq_RV("Tq_RV"),
	TqSS_RV("TqSS_RV"),
	SPP_RV("SPP_RV"),
	RPM_RV("RPM_RV"),
	DBTM_RV("DBTM_RV"),
	DVER_RV("DVER_RV"),
	
	PUDrHL("PUDrHL"),
	PUDrTn("PUDrTn"),
	PUDrTnSS("PUDrTnSS"),
	PUDeltaTqSS("PUDeltaTqSS"),
	PUDeltaTq("PUDeltaTq"),
	PUDeltaP("PUDeltaP"),
	PURPM("PURPM"),
	PUDBTM("PUDBTM"),
	PUDVER("PUDVER"),

	SODrHL("SODrHL"),
	SODrTn("SODrTn"),
	SODrTnSS("SODrTnSS"),
	SODeltaTqSS("SODeltaTqSS"),
	SODeltaTq("SODeltaTq"),
	SODeltaP("SODeltaP"),
	SORPM("SORPM"),
	SODBTM("SODBTM"),
	SODVER("SODVER"),
	
	HL_SO_OnB ("HL_SO_OnB"),
	Tn_SO_OnB ("Tn_SO_OnB"),
	TnSS_SO_OnB ("TnSS_SO_OnB"),
	TqSS_SO_OnB ("TqSS_SO_OnB"),
	Tq_SO_OnB ("Tq_SO_OnB"),
	SPP_SO_OnB ("SPP_SO_OnB"),
	RPM_SO_OnB ("RPM_SO_OnB"),
	DBTM_SO_OnB ("DBTM_SO_OnB"),
	DVER_SO_OnB ("DVER_SO_OnB"),
	
	Reference_Timestamp("Reference_Timestamp"),
	PU_Timestamp("PU_Timestamp"),
	SO_Timestamp("SO_Timestamp"),
	Drilling_Timestamp("Drilling_Timestamp")
	;
	/**
	 * Matching goes through this stored string rather than name(), and comparisons against it
	 * ignore case.
	 */
	final String name;
	
	BCFrictionTestCommonVariables(final String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Linear scan in declaration order: "so_spp" returns SO_SPP, and a null or unknown string
	 * returns null.
	 */
	public static BCFrictionTestCommonVariables canContain(final String name) {
		for(BCFrictionTestCommonVariables element : BCFrictionTestCommonVariables.values()) {
			if(element.isEqual(name)) {
				return element;
			}
		}
		return null;
	}
	
	public boolean isEqual(final String name) {
		return this.name.equalsIgnoreCase(name);
	}
}
