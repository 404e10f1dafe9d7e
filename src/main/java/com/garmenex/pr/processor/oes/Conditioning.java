/*
 * Holds reaming counters, a last event time and a depth that reset() returns to zero, plus two
 * shared static thresholds.
 */
package com.garmenex.pr.processor.oes;

class Conditioning {

	protected int backwardReamCount = 0;
	protected int forwardReamCount = 0;
	protected long lastReamingEvtTime = 0l;
	protected double reamDepth = 0.0d;

	protected static int N_BACKWARD_FORWARD_REAMING = 3;
	protected static int CONDITIONONG_DEPTH_DELTA = 120;

	protected void reset() {

		backwardReamCount = 0;
		forwardReamCount = 0;
		lastReamingEvtTime = 0l;
		reamDepth = 0.0d;
	}
}
