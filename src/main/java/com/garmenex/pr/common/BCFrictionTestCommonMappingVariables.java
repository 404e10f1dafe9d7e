/*
 * Ties each common friction-test variable to one slide counterpart and one rotary counterpart, so
 * that a name read under one of the three naming schemes can be translated to the others. Each
 * constant holds one constant from each of BCFrictionTestCommonVariables,
 * BCFrictionTestSlideVariables and BCFrictionTestRotaryVariables, fixed at construction. The
 * static lookups scan values() in declaration order and compare the incoming string
 * case-insensitively through the sub-enums' isEqual. They return the first matching row, or null
 * if none matches. A caller takes the returned row and reads the other scheme's constant through
 * its getter.
 */
package com.garmenex.pr.common;

public enum BCFrictionTestCommonMappingVariables {
	/**
	 * The PU_ rows pair slide _PO names with rotary _BR names, and the SO_ rows below pair _PI
	 * with _FR; for example, PU_Tq links Tq_PO and Tq_BR.
	 */
	PU_HL(BCFrictionTestCommonVariables.PU_HL,BCFrictionTestSlideVariables.HL_PO,BCFrictionTestRotaryVariables.HL_BR),
	PU_Tn(BCFrictionTestCommonVariables.PU_Tn,BCFrictionTestSlideVariables.Tn_PO,BCFrictionTestRotaryVariables.Tn_BR),
	PU_TnSS(BCFrictionTestCommonVariables.PU_TnSS,BCFrictionTestSlideVariables.TnSS_PO,BCFrictionTestRotaryVariables.TnSS_BR),
	PU_TqSS(BCFrictionTestCommonVariables.PU_TqSS,BCFrictionTestSlideVariables.TqSS_PO,BCFrictionTestRotaryVariables.TqSS_BR),
	PU_Tq(BCFrictionTestCommonVariables.PU_Tq,BCFrictionTestSlideVariables.Tq_PO,BCFrictionTestRotaryVariables.Tq_BR),
	PU_SPP(BCFrictionTestCommonVariables.PU_SPP,BCFrictionTestSlideVariables.SPP_PO,BCFrictionTestRotaryVariables.SPP_BR),
	SO_HL(BCFrictionTestCommonVariables.SO_HL,BCFrictionTestSlideVariables.HL_PI,BCFrictionTestRotaryVariables.HL_FR),
	SO_Tn(BCFrictionTestCommonVariables.SO_Tn,BCFrictionTestSlideVariables.Tn_PI,BCFrictionTestRotaryVariables.Tn_FR),
	SO_TnSS(BCFrictionTestCommonVariables.SO_TnSS,BCFrictionTestSlideVariables.TnSS_PI,BCFrictionTestRotaryVariables.TnSS_FR),
	SO_TqSS(BCFrictionTestCommonVariables.SO_TqSS,BCFrictionTestSlideVariables.TqSS_PI,BCFrictionTestRotaryVariables.TqSS_FR),
	SO_Tq(BCFrictionTestCommonVariables.SO_Tq,BCFrictionTestSlideVariables.Tq_PI,BCFrictionTestRotaryVariables.Tq_FR),
	SO_SPP(BCFrictionTestCommonVariables.SO_SPP,BCFrictionTestSlideVariables.SPP_PI,BCFrictionTestRotaryVariables.SPP_FR),
	/**
	 * The _RV rows pair slide _SwoR names with rotary _SwR names; for example, RPM_RV links
	 * RPM_SwoR and RPM_SwR.
	 */
	HL_RV(BCFrictionTestCommonVariables.HL_RV,BCFrictionTestSlideVariables.HL_SwoR,BCFrictionTestRotaryVariables.HL_SwR),
	Tn_RV(BCFrictionTestCommonVariables.Tn_RV,BCFrictionTestSlideVariables.Tn_SwoR,BCFrictionTestRotaryVariables.Tn_SwR),
	TnSS_RV(BCFrictionTestCommonVariables.TnSS_RV,BCFrictionTestSlideVariables.TnSS_SwoR,BCFrictionTestRotaryVariables.TnSS_SwR),
	TqSS_RV(BCFrictionTestCommonVariables.TqSS_RV,BCFrictionTestSlideVariables.TqSS_SwoR,BCFrictionTestRotaryVariables.TqSS_SwR),
	Tq_RV(BCFrictionTestCommonVariables.Tq_RV,BCFrictionTestSlideVariables.Tq_SwoR,BCFrictionTestRotaryVariables.Tq_SwR),
	SPP_RV(BCFrictionTestCommonVariables.SPP_RV,BCFrictionTestSlideVariables.SPP_SwoR,BCFrictionTestRotaryVariables.SPP_SwR),
	RPM_RV(BCFrictionTestCommonVariables.RPM_RV,BCFrictionTestSlideVariables.RPM_SwoR,BCFrictionTestRotaryVariables.RPM_SwR),
	DBTM_RV(BCFrictionTestCommonVariables.DBTM_RV,BCFrictionTestSlideVariables.DBTM_SwoR,BCFrictionTestRotaryVariables.DBTM_SwR),
	DVER_RV(BCFrictionTestCommonVariables.DVER_RV,BCFrictionTestSlideVariables.DVER_SwoR,BCFrictionTestRotaryVariables.DVER_SwR),
	/**
	 * Rows link constants by reference, not by position, so the differing declaration order in the
	 * three sub-enums does not affect the pairing (the common enum, for instance, lists Tq_RV
	 * before TqSS_RV).
	 */
	PUDrHL(BCFrictionTestCommonVariables.PUDrHL,BCFrictionTestSlideVariables.PUSDrHL,BCFrictionTestRotaryVariables.PURDrHL),
	PUDrTn(BCFrictionTestCommonVariables.PUDrTn,BCFrictionTestSlideVariables.PUSDrTn,BCFrictionTestRotaryVariables.PURDrTn),
	PUDrTnSS(BCFrictionTestCommonVariables.PUDrTnSS,BCFrictionTestSlideVariables.PUSDrTnSS,BCFrictionTestRotaryVariables.PURDrTnSS),
	PUDeltaTqSS(BCFrictionTestCommonVariables.PUDeltaTqSS,BCFrictionTestSlideVariables.PUSDeltaTqSS,BCFrictionTestRotaryVariables.PURDeltaTqSS),
	PUDeltaTq(BCFrictionTestCommonVariables.PUDeltaTq,BCFrictionTestSlideVariables.PUSDeltaTq,BCFrictionTestRotaryVariables.PURDeltaTq),
	PUDeltaP(BCFrictionTestCommonVariables.PUDeltaP,BCFrictionTestSlideVariables.PUSDeltaP,BCFrictionTestRotaryVariables.PURDeltaP),
	/**
	 * Unlike the PUS/PUR-style names around them, the RPM, DBTM and DVER rows of this group and of
	 * the SO group reuse the plain _PO/_BR and _PI/_FR names.
	 */
	PURPM(BCFrictionTestCommonVariables.PURPM,BCFrictionTestSlideVariables.RPM_PO,BCFrictionTestRotaryVariables.RPM_BR),
	PUDBTM(BCFrictionTestCommonVariables.PUDBTM,BCFrictionTestSlideVariables.DBTM_PO,BCFrictionTestRotaryVariables.DBTM_BR),
	PUDVER(BCFrictionTestCommonVariables.PUDVER,BCFrictionTestSlideVariables.DVER_PO,BCFrictionTestRotaryVariables.DVER_BR),
	SODrHL(BCFrictionTestCommonVariables.SODrHL,BCFrictionTestSlideVariables.SOSDrHL,BCFrictionTestRotaryVariables.SORDrHL),
	SODrTn(BCFrictionTestCommonVariables.SODrTn,BCFrictionTestSlideVariables.SOSDrTn,BCFrictionTestRotaryVariables.SORDrTn),
	SODrTnSS(BCFrictionTestCommonVariables.SODrTnSS,BCFrictionTestSlideVariables.SOSDrTnSS,BCFrictionTestRotaryVariables.SORDrTnSS),
	SODeltaTqSS(BCFrictionTestCommonVariables.SODeltaTqSS,BCFrictionTestSlideVariables.SOSDeltaTqSS,BCFrictionTestRotaryVariables.SORDeltaTqSS),
	SODeltaTq(BCFrictionTestCommonVariables.SODeltaTq,BCFrictionTestSlideVariables.SOSDeltaTq,BCFrictionTestRotaryVariables.SORDeltaTq),
	SODeltaP(BCFrictionTestCommonVariables.SODeltaP,BCFrictionTestSlideVariables.SOSDeltaP,BCFrictionTestRotaryVariables.SORDeltaP),
	SORPM(BCFrictionTestCommonVariables.SORPM,BCFrictionTestSlideVariables.RPM_PI,BCFrictionTestRotaryVariables.RPM_FR),
	SODBTM(BCFrictionTestCommonVariables.SODBTM,BCFrictionTestSlideVariables.DBTM_PI,BCFrictionTestRotaryVariables.DBTM_FR),
	SODVER(BCFrictionTestCommonVariables.SODVER,BCFrictionTestSlideVariables.DVER_PI,BCFrictionTestRotaryVariables.DVER_FR),
		
	/**
	 * The on-bottom rows map the slide _SOwoR_OnB names to the rotary _FR_OnB names.
	 */
	HL_SO_OnB (BCFrictionTestCommonVariables.HL_SO_OnB,BCFrictionTestSlideVariables.HL_SOwoR_OnB,BCFrictionTestRotaryVariables.HL_FR_OnB),
	Tn_SO_OnB (BCFrictionTestCommonVariables.Tn_SO_OnB,BCFrictionTestSlideVariables.Tn_SOwoR_OnB,BCFrictionTestRotaryVariables.Tn_FR_OnB),
	TnSS_SO_OnB (BCFrictionTestCommonVariables.TnSS_SO_OnB,BCFrictionTestSlideVariables.TnSS_SOwoR_OnB,BCFrictionTestRotaryVariables.TnSS_FR_OnB),
	TqSS_SO_OnB (BCFrictionTestCommonVariables.TqSS_SO_OnB,BCFrictionTestSlideVariables.TqSS_SOwoR_OnB,BCFrictionTestRotaryVariables.TqSS_FR_OnB),
	Tq_SO_OnB (BCFrictionTestCommonVariables.Tq_SO_OnB,BCFrictionTestSlideVariables.Tq_SOwoR_OnB,BCFrictionTestRotaryVariables.Tq_FR_OnB),
	SPP_SO_OnB (BCFrictionTestCommonVariables.SPP_SO_OnB,BCFrictionTestSlideVariables.SPP_SOwoR_OnB,BCFrictionTestRotaryVariables.SPP_FR_OnB),
	RPM_SO_OnB (BCFrictionTestCommonVariables.RPM_SO_OnB,BCFrictionTestSlideVariables.RPM_SOwoR_OnB,BCFrictionTestRotaryVariables.RPM_FR_OnB),
	DBTM_SO_OnB (BCFrictionTestCommonVariables.DBTM_SO_OnB,BCFrictionTestSlideVariables.DBTM_SOwoR_OnB,BCFrictionTestRotaryVariables.DBTM_FR_OnB),
	DVER_SO_OnB (BCFrictionTestCommonVariables.DVER_SO_OnB,BCFrictionTestSlideVariables.DVER_SOwoR_OnB,BCFrictionTestRotaryVariables.DVER_FR_OnB),

	/**
	 * In the timestamp rows the common name shares no prefix with the slide or rotary names, so
	 * only these rows relate them; for example, PU_Timestamp links PO_Timestamp and BR_Timestamp.
	 */
	Reference_Timestamp(BCFrictionTestCommonVariables.Reference_Timestamp,BCFrictionTestSlideVariables.Slide_Reference_Timestamp,BCFrictionTestRotaryVariables.Rotary_Reference_Timestamp),
	PU_Timestamp(BCFrictionTestCommonVariables.PU_Timestamp, BCFrictionTestSlideVariables.PO_Timestamp, BCFrictionTestRotaryVariables.BR_Timestamp),
	SO_Timestamp(BCFrictionTestCommonVariables.SO_Timestamp, BCFrictionTestSlideVariables.PI_Timestamp, BCFrictionTestRotaryVariables.FR_Timestamp),
	Drilling_Timestamp(BCFrictionTestCommonVariables.Drilling_Timestamp, BCFrictionTestSlideVariables.SD_Timestamp, BCFrictionTestRotaryVariables.RD_Timestamp)
			;
	/**
	 * These fields are set once in the constructor and never reassigned. Every row passes an enum
	 * constant for all three, so none of the getters returns null.
	 */
	final BCFrictionTestCommonVariables commonName;
	final BCFrictionTestSlideVariables slideName;
	final BCFrictionTestRotaryVariables rotaryName;
	
	BCFrictionTestCommonMappingVariables(final BCFrictionTestCommonVariables commonName, final BCFrictionTestSlideVariables slideName, final BCFrictionTestRotaryVariables rotaryName) {
		this.commonName = commonName;
		this.slideName = slideName;
		this.rotaryName = rotaryName;
	}
	
	public BCFrictionTestCommonVariables getCommonName() {
		return commonName;
	}
	
	public BCFrictionTestSlideVariables getSlideName() {
		return slideName;
	}
	
	public BCFrictionTestRotaryVariables getRotaryName() {
		return rotaryName;
	}
	
	/**
	 * Finds the row whose common constant's name equals the argument ignoring case; for example,
	 * "pu_hl" returns PU_HL. A null or unknown name returns null, because equalsIgnoreCase yields
	 * false for null.
	 */
	public static BCFrictionTestCommonMappingVariables canCommonNameContain(final String name) {
		for(BCFrictionTestCommonMappingVariables element : BCFrictionTestCommonMappingVariables.values()) {
			if(element.getCommonName().isEqual(name)) {
				return element;
			}
		}
		return null;
	}
	
	/**
	 * Reverse lookup from a slide name: "tn_pi" returns SO_Tn, and getRotaryName() on that row
	 * then gives Tn_FR. Returns null when no slide constant matches.
	 */
	public static BCFrictionTestCommonMappingVariables canSlideNameContain(final String name) {
		for(BCFrictionTestCommonMappingVariables element : BCFrictionTestCommonMappingVariables.values()) {
			if(element.getSlideName().isEqual(name)) {
				return element;
			}
		}
		return null;
	}
	
	/**
	 * Runs the same scan against rotary names: "HL_BR" returns PU_HL, whose slide counterpart is
	 * HL_PO.
	 */
	public static BCFrictionTestCommonMappingVariables canRotaryNameContain(final String name) {
		for(BCFrictionTestCommonMappingVariables element : BCFrictionTestCommonMappingVariables.values()) {
			if(element.getRotaryName().isEqual(name)) {
				return element;
			}
		}
		return null;
	}
	
	/**
	 * Searches the slide column only when type equals "slide" ignoring case; any other type, null
	 * included, searches rotary names. So ("Rotary", "RPM_FR") returns SORPM, while ("SLIDE",
	 * "HL_FR") returns null because HL_FR exists only as a rotary name.
	 */
	public static BCFrictionTestCommonMappingVariables canTypeAndSlideOrRotaryContain(final String type, final String name) {
		for(BCFrictionTestCommonMappingVariables element : BCFrictionTestCommonMappingVariables.values()) {
			if("slide".equalsIgnoreCase(type)) {
				if(element.getSlideName().isEqual(name)) {
					return element;
				}
			}
			else {
				if(element.getRotaryName().isEqual(name)) {
					return element;
				}
			}
		}
		return null;
	}

	/**
	 * Matches only against the common name, never the slide or rotary names; a null argument gives
	 * false.
	 */
	public boolean isEqual(final String name) {
		return this.commonName.getName().equalsIgnoreCase(name);
	}
}
