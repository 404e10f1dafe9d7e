package com.garmenex.pr.common;

/**
 * Hole markers written as BC_OpenHoleEvent. The state is the written value, and readers treat "1"
 * as open hole (StandCalculationP), so BC_OpenHole must stay 1.
 */
public enum MarkerEvents {
    BC_CasedHole(0),
    BC_OpenHole(1);

    final int state;

    MarkerEvents(int state)
    {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
