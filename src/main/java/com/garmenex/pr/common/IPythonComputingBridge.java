/*
 * Declares operations for driving an embedded jep Python interpreter: exposing it, setting search
 * paths, loading a script, setting globals and computing by method name.
 */
package com.garmenex.pr.common;

import java.util.ArrayList;
import java.util.Map;

import jep.Interpreter;

public interface IPythonComputingBridge {
	public Interpreter GetInstance();
	void SetEnviormentalPath(ArrayList<String> path) throws Exception;
	void Initialize(String script);
	void SetGlobalVariables(Map<String, Object> variables);
	public void SetGlobalVariable(String variablename, Object variablevalue);
	public Object Compute(String methodname);		
}
