package com.garmenex.pr.common;

/**
 * Connection events and sub-events detected by ConnectionDetectorP. The name string is used as a
 * payload key, and the integer state is written to CSV and to the BC_ConnectionEvent channel, so
 * neither may change once data has been stored.
 */
public enum ConnectionEvents {
    Unknown("Unknown", 0),
    ConnectionStart("ConnectionStart", 1),
    ConnectionEnd("ConnectionEnd", 2),
    SlipsToSlips("SlipsToSlips", 3),
    OutSlips("OutSlips", 4),
    BreakingDownStart("BreakingDownStart", 5),
    BreakingDownEnd("BreakingDownEnd", 6),
    PickingUpStandStart("PickingUpStandStart", 7),
    PickingUpStandEnd("PickingUpStandEnd", 8),
    MakingUpStart("MakingUpStart", 9),
    MakingUpEnd("MakingUpEnd", 10);

    final String name;
    final int state;

    ConnectionEvents(String name, int state)
    {
        this.state = state;
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    public int getState() {
        return state;
    }
}
