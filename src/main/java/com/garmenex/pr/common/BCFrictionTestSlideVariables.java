/*
 * Lists the slide-scheme names of friction-test variables, which
 * BCFrictionTestCommonMappingVariables uses as the slide column of each row. Each constant stores
 * a string equal to its identifier and is matched case-insensitively.
 */
package com.garmenex.pr.common;

public enum BCFrictionTestSlideVariables {
	/**
	 * In the mapping enum, _PO names pair with PU_ common names, _PI names with SO_, and _SwoR
	 * names with _RV.
	 */
	HL_PO("HL_PO"),
	Tn_PO("Tn_PO"),
	TnSS_PO("TnSS_PO"),
	TqSS_PO("TqSS_PO"),
	Tq_PO("Tq_PO"),
	SPP_PO("SPP_PO"),
	DVER_PO("DVER_PO"),
	DBTM_PO("DBTM_PO"),
	RPM_PO("RPM_PO"),
	HL_PI("HL_PI"),
	Tn_PI("Tn_PI"),
	TnSS_PI("TnSS_PI"),
	TqSS_PI("TqSS_PI"),
	Tq_PI("Tq_PI"),
	SPP_PI("SPP_PI"),
	DVER_PI("DVER_PI"),
	DBTM_PI("DBTM_PI"),
	RPM_PI("RPM_PI"),
	HL_SwoR("HL_SwoR"),
	Tn_SwoR("Tn_SwoR"),
	TnSS_SwoR("TnSS_SwoR"),
	TqSS_SwoR("TqSS_SwoR"),
	Tq_SwoR("Tq_SwoR"),
	SPP_SwoR("SPP_SwoR"),
	RPM_SwoR("RPM_SwoR"),
	DBTM_SwoR("DBTM_SwoR"),
	DVER_SwoR("DVER_SwoR"),
	
	PUSDrHL("PUSDrHL"),
	PUSDrTn("PUSDrTn"),
	PUSDrTnSS("PUSDrTnSS"),
	PUSDeltaTqSS("PUSDeltaTqSS"),
	PUSDeltaTq("PUSDeltaTq"),
	PUSDeltaP("PUSDeltaP"),
	
	SOSDrHL("SOSDrHL"),
	SOSDrTn("SOSDrTn"),
	SOSDrTnSS("SOSDrTnSS"),
	SOSDeltaTqSS("SOSDeltaTqSS"),
	SOSDeltaTq("SOSDeltaTq"),
	SOSDeltaP("SOSDeltaP"),

	HL_SOwoR_OnB ("HL_SOwoR_OnB"),
	Tn_SOwoR_OnB ("Tn_SOwoR_OnB"),
	TnSS_SOwoR_OnB ("TnSS_SOwoR_OnB"),
	TqSS_SOwoR_OnB ("TqSS_SOwoR_OnB"),
	Tq_SOwoR_OnB ("Tq_SOwoR_OnB"),
	SPP_SOwoR_OnB ("SPP_SOwoR_OnB"),
	RPM_SOwoR_OnB ("RPM_SOwoR_OnB"),
	DBTM_SOwoR_OnB ("DBTM_SOwoR_OnB"),
	DVER_SOwoR_OnB ("DVER_SOwoR_OnB"),
	
	Slide_Reference_Timestamp("Slide_Reference_Timestamp"),
	PO_Timestamp("PO_Timestamp"),
	PI_Timestamp("PI_Timestamp"),
	SD_Timestamp("SD_Timestamp")
	;
	
	final String name;
	
	BCFrictionTestSlideVariables(final String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Scans in declaration order and returns the first constant whose name matches ignoring case;
	 * for example, "dbtm_pi" gives DBTM_PI. Null or unknown input returns null.
	 */
	public static BCFrictionTestSlideVariables canContain(final String name) {
		for(BCFrictionTestSlideVariables element : BCFrictionTestSlideVariables.values()) {
			if(element.isEqual(name)) {
				return element;
			}
		}
		return null;
	}
	
	/**
	 * A null argument yields false rather than an exception, because the comparison is called on
	 * the stored name.
	 */
	public boolean isEqual(final String name) {
		return this.name.equalsIgnoreCase(name);
	}

}
