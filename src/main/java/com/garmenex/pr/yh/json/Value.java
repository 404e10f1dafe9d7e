package com.garmenex.pr.yh.json;

import com.google.gson.annotations.Expose;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * One channel value of a data message, e.g. {"ID":42,"VALUE":"1.5"}. ID is kept as a String, so a
 * JSON number 42 reads back as "42" and matches the channel ids discovery stored.
 */
public class Value {

@Expose
private String ID;
@Expose
private String VALUE;

/**
*
* @return
* The ID
*/
public String getID() {
return ID;
}

/**
*
* @return
* The VALUE
*/
public String getVALUE() {
return VALUE;
}

@Override
public String toString() {
return ToStringBuilder.reflectionToString(this);
}

@Override
public int hashCode() {
return new HashCodeBuilder().append(ID).append(VALUE).toHashCode();
}

@Override
public boolean equals(Object other) {
if (other == this) {
return true;
}
if ((other instanceof Value) == false) {
return false;
}
Value rhs = ((Value) other);
return new EqualsBuilder().append(ID, rhs.ID).append(VALUE, rhs.VALUE).isEquals();
}

}
