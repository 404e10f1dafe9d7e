/*
 * Mutable stand-counting state: two current events, accumulated lengths and a depth adjustment,
 * three stand counters and default threshold bounds, with reset clearing the running totals
 * between counts.
 */
package com.garmenex.pr.processor.oes;

import com.garmenex.pr.common.MajorOperationalEventState;

class StandStateInfo {
	
	MajorOperationalEventState tripInEvent =  null;
	MajorOperationalEventState casingEvent =  null;
	
	protected double confimedPreviousLinerLength = 0.0;
	protected double accumulatedCasingString     = 0.0;
	protected double accumulated_30ftString      = 0.0;
	protected double accumulatedBitDepthAdjust   = 0.0;
	protected double prevConnectionInSlipBitDepth     = 0.0;

	protected int casingStandCount   = 0;
	protected int _30ftTripInCount   = 0;
	protected int tripInStandCount   = 0;

	/**
	 * Default bounds; the casing range (37 to 55) and the 30ft trip-in range (24 to 37) meet at
	 * 37.
	 */
	protected int casingThresholdTo         = 55;
	protected int casingThresholdFrom       = 37;
	protected int _30ftTripInThresholdTo    = 37;
	protected int _30ftTripInThresholdFrom  = 24;
	
	protected int _90ftTripInThresholdFrom  = 75;
	
	protected long                  yhTime= 0;
	
	@Override
	public String toString() {
		return 	"{\"accumulatedCasingString\":"+accumulatedCasingString+
				", \"casingStandCount\":"+casingStandCount+
				", \"tripInStandCount\":"+tripInStandCount+"}";
	}

	/**
	 * Leaves confimedPreviousLinerLength, prevConnectionInSlipBitDepth, yhTime and all thresholds
	 * untouched, so they carry over a reset.
	 */
	protected void reset(){
		
		this.accumulated_30ftString    = 0.0;
		this.accumulatedBitDepthAdjust = 0.0;
		this.accumulatedCasingString   = 0.0;
		this._30ftTripInCount          = 0;
		this.casingStandCount          = 0;
		this.tripInStandCount          = 0;
		this.casingEvent               = null;
		this.tripInEvent               = null;
	}
}
