/*
 * Five confidence levels with names and codes 0 to 4. canContain and canContainByCode are instance
 * methods whose result doesn't depend on the receiver, so any constant can call them; when nothing
 * matches they give UNKNOWN.
 */
package com.garmenex.pr.common;

public enum StateType {
    UNKNOWN("UNKNOWN",0),
    POSSIBLE("POSSIBLE",1),
    PROBABLE("PROBABLE",2),
    CONFIRM("CONFIRM",3),
    VOID("VOID",4);

    final String state;
    final int code;
     StateType(String state,int code)
    {
       this.state = state;
       this.code = code;
    }
    public String getState() {
        return state;
    }
    public int getCode() { return code; }
    public StateType canContain(String state)
    {
        for (StateType statetype: StateType.values())
        {
            if(statetype.equals(state))
                return  statetype;
        }
        return  StateType.UNKNOWN;
    }
    public StateType canContainByCode(int code)
    {
        for (StateType statetype: StateType.values())
        {
            if(statetype.getCode() == code)
                return  statetype;
        }
        return  StateType.UNKNOWN;
    }
    /**
     * Overloads Object.equals rather than overriding it, and canContain reaches it because its
     * argument is declared as String; "confirm" matches CONFIRM.
     */
    public boolean   equals(String  state) { return  this.state.equalsIgnoreCase(state);}
 }
