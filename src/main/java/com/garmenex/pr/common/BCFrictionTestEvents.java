/*
 * Enumerates friction-test event names, each stored as a string equal to its identifier.
 * canContain scans values() and returns the first constant whose name equals the argument ignoring
 * case, or null when none does.
 */
package com.garmenex.pr.common;

public enum BCFrictionTestEvents {
	BC_FT_Drilling_Event("BC_FT_Drilling_Event"),
	BC_FT_Drilling_Event_Code("BC_FT_Drilling_Event_Code"),
	BC_FT_Event("BC_FT_Event"),
	BC_FT_Event_Code("BC_FT_Event_Code"),
	BC_FT_Timestamp("BC_FT_Timestamp")
	;
	final String name;
	
	BCFrictionTestEvents(final String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public static BCFrictionTestEvents canContain(final String name) {
		for(BCFrictionTestEvents element : BCFrictionTestEvents.values()) {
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
