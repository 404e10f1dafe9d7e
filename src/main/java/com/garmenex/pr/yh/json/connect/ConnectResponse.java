/*
 * Holds inherited STATUS and MSG fields plus an exposed, validated Data payload, filled through
 * chained with* setters on a default-constructed instance. equals and hashCode both use STATUS,
 * MSG and DATA, which keeps them consistent.
 */
package com.garmenex.pr.yh.json.connect;

import com.google.gson.annotations.Expose;
import com.garmenex.pr.yh.json.Data;
import com.garmenex.pr.yh.json.YhBaseResponse;

import javax.validation.Valid;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ConnectResponse extends YhBaseResponse {

	@Expose
	@Valid
	protected Data DATA;

	public ConnectResponse withSTATUS(String STATUS) {
		this.STATUS = STATUS;
		return this;
	}

	public ConnectResponse withMSG(String MSG) {
		this.MSG = MSG;
		return this;
	}

	public Data getDATA() {
		return DATA;
	}

	public void setDATA(Data DATA) {
		this.DATA = DATA;
	}

	public ConnectResponse withDATA(Data DATA) {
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
		// instanceof lets a subclass compare equal when the three fields match; a null argument
		// fails this test and returns false.
		if (!(other instanceof ConnectResponse)) {
			return false;
		}
		ConnectResponse rhs = ((ConnectResponse) other);
		return new EqualsBuilder().append(STATUS, rhs.STATUS).append(MSG, rhs.MSG).append(DATA, rhs.DATA).isEquals();
	}
}
