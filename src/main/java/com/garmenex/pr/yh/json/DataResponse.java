/*
 * Wraps a single Data record in a response that also carries the STATUS and MSG fields inherited
 * from YhBaseResponse. The with-methods return DataResponse so chaining keeps the subclass type,
 * and equals and hashCode cover exactly STATUS, MSG and DATA.
 */
package com.garmenex.pr.yh.json;

import com.google.gson.annotations.Expose;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class DataResponse  extends YhBaseResponse {

@Expose
protected Data DATA;

/**
 * Assigns the inherited field directly and returns this typed as DataResponse.
 */
public DataResponse withSTATUS(String STATUS) {
this.STATUS = STATUS;
return this;
}

public DataResponse withMSG(String MSG) {
this.MSG = MSG;
return this;
}

/**
*
* @return
* The DATA
*/
public Data getDATA() {
return DATA;
}

/**
*
* @param DATA
* The DATA
*/
public void setDATA(Data DATA) {
this.DATA = DATA;
}

public DataResponse withDATA(Data DATA) {
this.DATA = DATA;
return this;
}

@Override
public String toString() {
return ToStringBuilder.reflectionToString(this);
}

@Override
public int hashCode() {
return new HashCodeBuilder().append(STATUS).append(MSG).append(DATA).toHashCode();
}

@Override
public boolean equals(Object other) {
if (other == this) {
return true;
}
if ((other instanceof DataResponse) == false) {
return false;
}
DataResponse rhs = ((DataResponse) other);
// DATA is compared through Data.equals, so two responses whose records differ only in fields Data
// ignores still compare equal.
return new EqualsBuilder().append(STATUS, rhs.STATUS).append(MSG, rhs.MSG).append(DATA, rhs.DATA).isEquals();
}

}
