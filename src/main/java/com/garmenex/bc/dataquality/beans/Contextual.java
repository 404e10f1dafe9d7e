package com.garmenex.bc.dataquality.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson bean for one contextual rule of a stale-value setting. When the mnemonic (e.g. "BC_OE")
 * has the given value, the rule engine takes the action (VALID, INVALID or SKIP).
 */
public class Contextual implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("mnemonics")
	@Expose
	private String mnemonics;
	@SerializedName("value")
	@Expose
	private String value;
	@SerializedName("action")
	@Expose
	private String action;

	public String getMnemonics() {
		return mnemonics;
	}

	public String getValue() {
		return value;
	}

	public String getAction() {
		return action;
	}

	@Override
	public String toString() {
		return "Contextual [mnemonics=" + mnemonics + ", value=" + value + ", action=" + action + "]";
	}

}
