/*
 * Lists the state-variable names used for complex events, each with a label spelled like its
 * constant. canContain maps a string to a constant without regard to case and returns
 * BC_UnknownState for any name that matches nothing, null included, so it never returns null.
 */
package com.garmenex.pr.common;

public enum BCComplexEventStateVariables {
	
	BC_PumpOnState("BC_PumpOnState"),
	BC_RotaryRpmState("BC_RotaryRpmState"),
	BC_RotaryTorqueState("BC_RotaryTorqueState"),
	BC_BlockHeightState("BC_BlockHeightState"),
	BC_BitDepthState("BC_BitDepthState"),
	BC_HoleDepthState("BC_HoleDepthState"),
	BC_OffBottomState("BC_OffBottomState"),
	BC_HookLoadState("BC_HookLoadState"),
	BC_OutOffHoleState("BC_OutOffHoleState"),
	BC_UnknownState("BC_UnknownState"),
	BC_SlideAssistState("BC_SlideAssistState");

    final String name;

	BCComplexEventStateVariables(String name) {
        this.name = name;
    }

	public String getName() {
		return name;
	}

    public static BCComplexEventStateVariables canContain(String name) {
    	for (BCComplexEventStateVariables element: BCComplexEventStateVariables.values()) {
    		if (element.isEqual(name)) {
				return element;
    		}
    	}
    	return BC_UnknownState;
    }
    
    public boolean isEqual(String name) {
    	return this.name.equalsIgnoreCase(name);
    }

}
