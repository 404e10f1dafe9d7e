/*
 * Response body that holds STATUS and MSG, inherited from YhBaseResponse, plus a nested Data
 * payload. It is built through the constructor or the chained with* setters, each of which returns
 * this. The string form, equals and hashCode all work from those three fields, so two responses
 * with equal status, message and data compare equal and hash alike.
 */
package com.garmenex.pr.yh.json.config;

import com.google.gson.annotations.Expose;
import com.garmenex.pr.yh.json.Data;
import com.garmenex.pr.yh.json.YhBaseResponse;

import javax.validation.Valid;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ConfigurationResponse extends YhBaseResponse {

	/**
	 * Marked for Gson serialization of exposed fields and for cascaded bean validation of the
	 * nested Data object.
	 */
	@Expose
	@Valid
	protected Data DATA;
	 
	/**
	 * This is the only constructor shown, so callers must supply status and message up front; DATA
	 * stays null until set.
	 */
	public ConfigurationResponse(String STATUS, String MSG) {
		this.STATUS = STATUS;
		this.MSG = MSG;
	}

	public ConfigurationResponse withSTATUS(String STATUS) {
		this.STATUS = STATUS;
		return this;
	}

	public ConfigurationResponse withMSG(String MSG) {
		this.MSG = MSG;
		return this;
	}

	public Data getDATA() {
		return DATA;
	}

	public void setDATA(Data DATA) {
		this.DATA = DATA;
	}

	public ConfigurationResponse withDATA(Data DATA) {
		this.DATA = DATA;
		return this;
	}

	@Override
	public String toString() {
		// Reflection lists the fields of this class and of its superclasses, so STATUS and MSG
		// appear alongside DATA.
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
		if (!(other instanceof ConfigurationResponse)) {
			return false;
		}
		ConfigurationResponse rhs = ((ConfigurationResponse) other);
		return new EqualsBuilder().append(STATUS, rhs.STATUS).append(MSG, rhs.MSG).append(DATA, rhs.DATA).isEquals();
	}
}
