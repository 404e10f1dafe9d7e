/*
 * Holds one data record exchanged as JSON: several string identifiers, a reason, a timestamp, a
 * list of Value entries, a cached flag, free-form metadata and an Event. Each field has a getter
 * and setter, and most also have a with-method that returns the same instance so calls can be
 * chained. Equality, hashing and toString are built with Commons Lang builders, and equality
 * covers only part of the fields.
 */
package com.garmenex.pr.yh.json;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public  class Data {

@Expose
private String SUBSCRIPTIONID;
@Expose
private String SESSIONID;
@Expose
private String CONFIGURATIONID;
@Expose
private String CONTEXT;
@Expose
private String CHANNEL_CONFIG;
@Expose
private String DEVICEKEY;
@Expose
private String FEEDID;
@Expose
private String REASON;
/**
 * A primitive, so a record without a timestamp reads as 0 rather than null.
 */
@Expose
private long TIMESTAMP;
/**
 * Starts as an empty list, so a new record serializes an empty array until values are added;
 * setVALUES and withVALUES can still replace it with null.
 */
@Expose
private List<Value> VALUES = new ArrayList<Value>();
/**
 * Defaults to false when the JSON omits it.
 */
@Expose
private boolean ISCACHED;
/**
 * Unlike VALUES this starts as null, and values can be of any type, so readers must check for null
 * and cast each entry.
 */
@Expose
private Map<String, Object> METADATA;
@Expose
private Event EVENT;

public String getFEEDID() {
	return FEEDID;
}

public void setFEEDID(String fEEDID) {
	FEEDID = fEEDID;
}

public String getSESSIONID() {
return SESSIONID;
}

public void setSESSIONID(String SESSIONID) {
	this.SESSIONID = SESSIONID;
}

/**
 * Mutates this instance and returns it, so withSESSIONID("a").withCONTEXT("b") fills both fields
 * on one object.
 */
public Data withSESSIONID(String SESSIONID) {
	this.SESSIONID = SESSIONID;
	return this;
}
public String getSUBSCRIPTIONID() {
return SUBSCRIPTIONID;
}

/**
*
* @param SUBSCRIPTIONID
* The SUBSCRIPTIONID
*/
public void setSUBSCRIPTIONID(String SUBSCRIPTIONID) {
this.SUBSCRIPTIONID = SUBSCRIPTIONID;
}

public Data withSUBSCRIPTIONID(String SUBSCRIPTIONID) {
this.SUBSCRIPTIONID = SUBSCRIPTIONID;
return this;
}

/**
*
* @return
* The CONFIGURATIONID
*/
public String getCONFIGURATIONID() {
return CONFIGURATIONID;
}

/**
*
* @param CONFIGURATIONID
* The CONFIGURATIONID
*/
public void setCONFIGURATIONID(String CONFIGURATIONID) {
this.CONFIGURATIONID = CONFIGURATIONID;
}

public Data withCONFIGURATIONID(String CONFIGURATIONID) {
this.CONFIGURATIONID = CONFIGURATIONID;
return this;
}

/**
*
* @param CONTEXT
* The CONTEXT
*/
public void setCONTEXT(String CONTEXT) {
this.CONTEXT = CONTEXT;
}

/**
*
* @return
* The CONTEXT
*/
public String getCONTEXT() {
return CONTEXT;
}

public Data withCONTEXT(String CONTEXT) {
this.CONTEXT = CONTEXT;
return this;
}

/**
*
* @param CHANNEL_CONFIG
* The CHANNEL_CONFIG
*/
public void setCHANNEL_CONFIG(String CHANNEL_CONFIG) {
this.CHANNEL_CONFIG = CHANNEL_CONFIG;
}

/**
*
* @return
* The CHANNEL_CONFIG
*/
public String getCHANNEL_CONFIG() {
return CHANNEL_CONFIG;
}

public Data withCHANNEL_CONFIG(String CHANNEL_CONFIG) {
this.CHANNEL_CONFIG = CHANNEL_CONFIG;
return this;
}

/**
*
* @param DEVICEKEY
* The DEVICEKEY
*/
public void setDEVICEKEY(String DEVICEKEY) {
this.DEVICEKEY = DEVICEKEY;
}

/**
*
* @return
* The DEVICEKEY
*/
public String getDEVICEKEY() {
return DEVICEKEY;
}

public Data withDEVICEKEY(String DEVICEKEY) {
this.DEVICEKEY = DEVICEKEY;
return this;
}

/**
*
* @return
* The REASON
*/
public String getREASON() {
return REASON;
}

/**
*
* @param REASON
* The REASON
*/
public void setREASON(String REASON) {
this.REASON = REASON;
}

public Data withREASON(String REASON) {
this.REASON = REASON;
return this;
}

/**
*
* @return
* The TIMESTAMP
*/
public long getTIMESTAMP() {
return TIMESTAMP;
}

/**
*
* @param TIMESTAMP
* The TIMESTAMP
*/
public void setTIMESTAMP(long TIMESTAMP) {
this.TIMESTAMP = TIMESTAMP;
}

public Data withTIMESTAMP(long TIMESTAMP) {
this.TIMESTAMP = TIMESTAMP;
return this;
}

/**
*
* @return
* The VALUES
*/
public List<Value> getVALUES() {
// Returns the live list, so adding to it changes this record and its hash code.
return VALUES;
}

/**
*
* @param VALUES
* The VALUES
*/
public void setVALUES(List<Value> VALUES) {
this.VALUES = VALUES;
}

public Data withVALUES(List<Value> VALUES) {
this.VALUES = VALUES;
return this;
}

/**
*
* @return
* The ISCACHED
*/
public boolean getISCACHED() {
return ISCACHED;
}

/**
*
* @param ISCACHED
* The ISCACHED
*/
public void setISCACHED(boolean ISCACHED) {
this.ISCACHED = ISCACHED;
}

public Data withISCACHED(boolean ISCACHED) {
this.ISCACHED = ISCACHED;
return this;
}

/**
*
* @return
* The METADATA
*/
public Map<String, Object> getMETADATA() {
return METADATA;
}

/**
*
* @param METADATA
* The METADATA
*/
public void setMETADATA(Map<String, Object> METADATA) {
this.METADATA = METADATA;
}

public Data withMETADATA(Map<String, Object> METADATA) {
this.METADATA = METADATA;
return this;
}

/**
*
* @return
* The EVENT
*/
public Event getEVENT() {
return EVENT;
}

/**
*
* @param EVENT
* The EVENT
*/
public void setEVENT(Event EVENT) {
this.EVENT = EVENT;
}

@Override
public String toString() {
// Reflection lists every declared field, including CONFIGURATIONID, FEEDID and METADATA, which
// equals leaves out.
return ToStringBuilder.reflectionToString(this);
}

@Override
public int hashCode() {
// Uses the same ten fields as equals, in the same order, so equal records hash alike; changing one
// list means changing the other.
return new HashCodeBuilder().append(SESSIONID).append(SUBSCRIPTIONID).append(CONTEXT).append(CHANNEL_CONFIG).append(DEVICEKEY).append(REASON).append(TIMESTAMP).append(VALUES).append(ISCACHED).append(EVENT).toHashCode();
}

@Override
public boolean equals(Object other) {
// Same reference short-circuits to true without comparing fields.
if (other == this) {
return true;
}
// An instanceof test, so a subclass instance can compare equal to a Data, and null gives false.
if ((other instanceof Data) == false) {
return false;
}
Data rhs = ((Data) other);
// CONFIGURATIONID, FEEDID and METADATA are not compared, so two records differing only there are
// equal; VALUES compares by List.equals, element by element in order.
return new EqualsBuilder().append(SESSIONID, rhs.SESSIONID).append(SUBSCRIPTIONID, rhs.SUBSCRIPTIONID).append(CONTEXT, rhs.CONTEXT).append(CHANNEL_CONFIG, rhs.CHANNEL_CONFIG).append(DEVICEKEY, rhs.DEVICEKEY).append(REASON, rhs.REASON).append(TIMESTAMP, rhs.TIMESTAMP).append(VALUES, rhs.VALUES).append(ISCACHED, rhs.ISCACHED).append(EVENT, rhs.EVENT).isEquals();
}

}
