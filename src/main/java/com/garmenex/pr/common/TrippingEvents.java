/*
 * Tripping and operation phases with names and integer codes 0 to 14, with 13 unused; the
 * declaration order doesn't follow the code order. Lookups scan values() and fall back to Unknown
 * (0). Name matching ignores case and uses the stored name string, not the constant name.
 */
package com.garmenex.pr.common;

public enum TrippingEvents {
    Unknown("Unknown" ,0),
    TripStart("TrippingStart",9),
    TripOutStart("TripOutStart",1),
    TripInStart("TripInStart",2),
    CasingStart("CasingStart",3),
    CementingStart("CementingStart",4),
    LinerRunStart("LinerRunStart",5),
    LinerTripOutStart("LinerTripOutStart",14),
    StationaryStart("StationaryStart",7),
    DrillingStart("DrillingStart",6),
    TubbingStart("TubbingStart", 8),
    OutOfHole("OutOfHole",10),
    Conditioning("Conditioning",11),
    DepthAdjustment("depthAdjustment",12);

    final String name;
    final int state;
    TrippingEvents(String name,int state)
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
    /**
     * For example 14 gives "LinerTripOutStart" and 13 gives "Unknown".
     */
    public static String getNameByState(int state)
    {
        for (TrippingEvents element : TrippingEvents.values())
        {
            if(state == element.state)
                return element.getName();
        }
        return TrippingEvents.Unknown.getName();
    }
    /**
     * TripStart is stored as "TrippingStart", so "TripStart" gives 0 while "trippingstart" gives
     * 9; "DepthAdjustment" matches "depthAdjustment" because case is ignored.
     */
    public static int getStateByName(String name)
    {
        for (TrippingEvents element : TrippingEvents.values())
        {
            if(element.isEqual(name))
                return element.getState();
        }
        return TrippingEvents.Unknown.getState();
    }
    public static TrippingEvents canContain(String name)
    {
        for (TrippingEvents element : TrippingEvents.values())
        {
            if(element.isEqual(name))
                return  element;
        }
        return TrippingEvents.Unknown;
    }

    public boolean isEqual(String name)
    {
        return this.name.equalsIgnoreCase(name);
    }
}
