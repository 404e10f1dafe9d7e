package com.garmenex.pr.yh.json;

import com.google.gson.annotations.Expose;

/**
 * Common part of the YH websocket messages: STATUS, MSG and MSGID. Subclasses add their own DATA
 * field, so this class must not declare one. Gson writes the subclass fields first, e.g.
 * {"DATA":{...},"STATUS":"200","MSG":"CONFIG","MSGID":"1"}.
 */
public class YhBaseResponse {

@Expose
protected String STATUS;
@Expose
protected String MSG;
/**
 * Stays null on a reply that carries no MSGID; Gson then leaves it out when writing.
 */
@Expose
protected String MSGID;

/**
*
* @return
* The STATUS
*/
public String getSTATUS() {
return STATUS;
}

/**
*
* @return
* The MSG
*/
public String getMSG() {
return MSG;
}

/**
*
* @param MSGID
* The MSGID
*/
public void setMSGID(String MSGID) {
this.MSGID = MSGID;
}

}
