package com.garmenex.bc.dataquality.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson bean for one correlation rule of a stale-value setting. The rule engine sorts the rules by
 * sequence, reads the comma-separated mnemonics as the allowed {name} operands, evaluates the
 * relational condition and applies the action (VALID, INVALID or SKIP) when it holds.
 */
public class Correlation implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("sequence")
	@Expose
	private int sequence;
	@SerializedName("mnemonics")
	@Expose
	private String mnemonics;
	@SerializedName("condition")
	@Expose
	private String condition;
	@SerializedName("action")
	@Expose
	private String action;

	public int getSequence() {
		return sequence;
	}

	public String getMnemonics() {
		return mnemonics;
	}

	public String getCondition() {
		return condition;
	}

	public String getAction() {
		return action;
	}

	@Override
	public String toString() {
		return "Correlation [sequence=" + sequence + ", mnemonics=" + mnemonics + ", condition=" + condition
				+ ", action=" + action + "]";
	}

}
