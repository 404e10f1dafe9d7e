/*
 * Enumerates friction-test event markers, each carrying a name equal to its constant name and an
 * integer code running from 0 to 28 in declaration order. Both static lookups scan every value and
 * fall back to FT_NOTEST when nothing matches, so callers never receive null.
 */
package com.garmenex.pr.common;

public enum FTEvents {
	FT_NOTEST ("FT_NOTEST", 0),
	FT_ST_SWR_START ("FT_ST_SWR_START", 1),
	FT_ST_SWR_END ("FT_ST_SWR_END", 2),
	FT_PU_SWR_START ("FT_PU_SWR_START", 3),
	FT_PU_SWR_END ("FT_PU_SWR_END", 4),
	FT_SO_SWR_START ("FT_SO_SWR_START", 5),
	FT_SO_SWR_END ("FT_SO_SWR_END", 6),
	FT_ST_SWOR_START ("FT_ST_SWOR_START", 7),
	FT_ST_SWOR_END ("FT_ST_SWOR_END", 8),
	FT_PU_SWOR_START ("FT_PU_SWOR_START", 9),
	FT_PU_SWOR_END ("FT_PU_SWOR_END", 10),
	FT_SO_SWOR_START ("FT_SO_SWOR_START", 11),
	FT_SO_SWOR_END ("FT_SO_SWOR_END", 12),
	FT_SO_SD_START ("FT_SO_SD_START", 13),
	FT_SO_SD_END ("FT_SO_SD_END", 14),
	FT_SO_RD_START ("FT_SO_RD_START", 15),
	FT_SO_RD_END ("FT_SO_RD_END", 16),
	FT_TRIP_ST_SWR_START ("FT_TRIP_ST_SWR_START", 17),
	FT_TRIP_ST_SWR_END ("FT_TRIP_ST_SWR_END", 18),
	FT_TRIP_PU_SWR_START ("FT_TRIP_PU_SWR_START", 19),
	FT_TRIP_PU_SWR_END ("FT_TRIP_PU_SWR_END", 20),
	FT_TRIP_SO_SWR_START ("FT_TRIP_SO_SWR_START", 21),
	FT_TRIP_SO_SWR_END ("FT_TRIP_SO_SWR_END", 22),
	FT_TRIP_ST_SWOR_START ("FT_TRIP_ST_SWOR_START", 23),
	FT_TRIP_ST_SWOR_END ("FT_TRIP_ST_SWOR_END", 24),
	FT_TRIP_PU_SWOR_START ("FT_TRIP_PU_SWOR_START", 25),
	FT_TRIP_PU_SWOR_END ("FT_TRIP_PU_SWOR_END", 26),
	FT_TRIP_SO_SWOR_START ("FT_TRIP_SO_SWOR_START", 27),
	FT_TRIP_SO_SWOR_END ("FT_TRIP_SO_SWOR_END", 28);
	
	final String name;
	final int code;
	
	FTEvents(String name, int code) {
		this.name = name;
		this.code = code;
	}
	
	public String getName() {
		return name;
	}
	
	public int getCode() {
		return code;
	}

	/**
	 * Case-insensitive name match; "ft_pu_swr_end" gives FT_PU_SWR_END, while null or an unknown
	 * name gives FT_NOTEST.
	 */
	public static FTEvents canContain (String name) {
		for (FTEvents element : FTEvents.values()) {
			if (element.isEqual(name)) {
				return element;
			}
		}
		return FTEvents.FT_NOTEST;
	}
	
	/**
	 * Linear scan over codes; 99 or -1 yields FT_NOTEST, the same result as code 0.
	 */
	public static FTEvents canContainByCode (int code) {
		for (FTEvents element : FTEvents.values()) {
			if (element.getCode() == code) {
				return element;
			}
		}
		return FTEvents.FT_NOTEST;
	}

	public boolean isEqual(String name) {
		return this.name.equalsIgnoreCase(name);
	}

}
