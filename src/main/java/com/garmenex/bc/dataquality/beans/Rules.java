/*
 * Gson-mapped holder for a stale-value configuration's rule sets: the JSON keys "correlation" and
 * "contextual" each fill one list, and toString prints both.
 */
package com.garmenex.bc.dataquality.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Rules implements Serializable{
	
	private static final long serialVersionUID = 7570480669411650807L;

	/**
	 * Both lists stay null, not empty, when the JSON lacks the key or nothing sets them, so
	 * callers must check for null before iterating.
	 */
	@SerializedName("correlation")
	@Expose
	private List<Correlation> correlation = null;
	
	@SerializedName("contextual")
	@Expose
	private List<Contextual> contextual = null;

	public List<Correlation> getCorrelation() {
		return correlation;
	}

	public void setCorrelation(List<Correlation> correlation) {
		this.correlation = correlation;
	}

	public List<Contextual> getContextual() {
		return contextual;
	}

	public void setContextual(List<Contextual> contextual) {
		this.contextual = contextual;
	}

	@Override
	public String toString() {
		return "Rules [correlation=" + correlation + ", contextual=" + contextual + "]";
	}

}
