/*
 * Maps drilling activity labels to integer state codes from -2 to 18, each constant carrying a
 * display name equal to its constant name. The static lookups scan values() in declaration order,
 * matching names case-insensitively through isEqual or states by equality, and fall back to
 * BC_Unknown (-1) when nothing matches.
 */
package com.garmenex.pr.common;

public enum OperationalEvents{
    BC_Undefined("BC_Undefined",-2),
    BC_Unknown("BC_Unknown",-1),
    BC_RotaryDrilling("BC_RotaryDrilling",0),
    BC_SlideDrilling("BC_SlideDrilling",1),
    BC_Inslips("BC_Inslips",2),
    BC_Reaming("BC_Reaming",3),
    BC_PumpIn("BC_PumpIn",4),
    BC_RotatingIn("BC_RotatingIn",5),
    BC_TripIn("BC_TripIn",6),
    BC_BackReaming("BC_BackReaming",7),
    BC_PumpOut("BC_PumpOut",8),
    BC_RotatingOut("BC_RotatingOut",9),
    BC_TripOut("BC_TripOut",10),
    BC_RotateAndCirculate("BC_RotateAndCirculate",11),
    BC_Circulate("BC_Circulate",12),
    BC_Rotating("BC_Rotating",13),
    BC_Stationary("BC_Stationary",14),
    BC_OutOfHole("BC_OutOfHole",15),
    BC_NoDataAvailable("BC_NoDataAvailable",16),
    BC_SlideAssist("BC_SlideAssist",17),
    BC_DepthCorrection("BC_DepthCorrection",18);

    final String name;
    final int state;
    long timestamp;

    OperationalEvents(String name,int state)
    {
        this.state = state;
        this.name = name;
    }
    OperationalEvents(String name,int state, long timestamp)
    {
        this.state = state;
        this.name = name;
        this.timestamp = timestamp;
    }
    public String getName()
    {
        return this.name;
    }

    public int getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp;
    }
    /**
     * State codes are distinct, so the first match is the only one; for example 3 gives
     * "BC_Reaming" and 99 gives "BC_Unknown".
     */
    public static String getNameByState(int state)
    {
        for (OperationalEvents element : OperationalEvents.values())
        {
            if(state == element.state)
                return element.getName();
        }
        return OperationalEvents.BC_Unknown.getName();
    }
    /**
     * A case-insensitive match, so "bc_tripin" gives 6; an unknown or null name gives -1, the same
     * code that a lookup of "BC_Unknown" itself returns.
     */
    public static int getStateByName(String name)
    {
        for (OperationalEvents element : OperationalEvents.values())
        {
            if(element.isEqual(name))
                return element.getState();
        }
        return OperationalEvents.BC_Unknown.getState();
    }
    public static OperationalEvents canContainName(String name)
    {
        for (OperationalEvents element : OperationalEvents.values())
        {
            if(element.isEqual(name))
                return  element;
        }
        return OperationalEvents.BC_Unknown;
    }
    /**
     * Unlike canContainName, this tells a real match from the fallback: "BC_Unknown" gives true
     * and "xyz" gives false.
     */
    public static boolean isContainName(String name)
    {
        for (OperationalEvents element : OperationalEvents.values())
        {
            if(element.isEqual(name))
                return  true;
        }
        return false;
    }
    /**
     * Same fallback as canContainName but keyed by code, so 18 gives BC_DepthCorrection and -3
     * gives BC_Unknown.
     */
    public static OperationalEvents canContainState(int state)
    {
        for (OperationalEvents element : OperationalEvents.values())
        {
            if(element.getState() == state)
                return  element;
        }
        return OperationalEvents.BC_Unknown;
    }

    /**
     * equalsIgnoreCase returns false for null, so the lookups never throw on a null name.
     */
    private boolean isEqual(String name)
    {
        return this.name.equalsIgnoreCase(name);
    }
     /**
      * Group labels with codes 0 to 6 in declaration order; the enum itself holds no mapping from
      * events to groups.
      */
     enum OEGroupType {
         UNKNOWN("UNKNOWN", 0),
         DrillingEVT("DrillingEVT", 1),
         StationaryEvt("StationaryEvt", 2),
         TrippingEvt("TrippingEvt", 3),
         TrippingInEvt("TrippingInEvt", 4),
         TrippingOutEvt("TrippingOutEvt", 5),
         ConditioningEvt("ConditioningEvt", 6);

         private final String evt;
         private final int code;
         public String getEvt() { return this.evt;}
         public int getCode() { return this.code;}

         OEGroupType(String evt, int code)
         {
             this.evt = evt;
             this.code = code;
         }
     }
}
