/*
 * Collects rig readings into friction-test accumulators chosen by the current operational event,
 * then returns their combined computed payloads. process copies up to ten named readings out of
 * the payload map and routes them to lazily created accumulator objects according to the event
 * state and the sign of FTHookLoadState. It then records the event as prevEvent and finishes by
 * calling getLastFTCalculatedValues. The accumulators and prevEvent persist across calls, so
 * results depend on the sequence of calls made on one instance.
 */
package com.garmenex.pr.common;

import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.beans.RotaryDrillingSlackoffValue;
import com.garmenex.pr.beans.RotaryOffBottomValue;
import com.garmenex.pr.beans.SlideDrillingSlackoffValue;
import com.garmenex.pr.beans.SlideOffBottomValue;
import com.garmenex.pr.beans.TripRotaryOffBottomValue;
import com.garmenex.pr.beans.TripSlideOffBottomValue;

import java.util.HashMap;
import java.util.Map;

public class FTAggregationManager {
	/**
	 * Six accumulators, each created on the first sample whose event routes to it and then kept
	 * for the life of this manager; a null one contributes nothing to the output.
	 */
	private TripRotaryOffBottomValue tripRotaryOffBottomValue = null;
	private TripSlideOffBottomValue tripSlideOffBottomValue = null;
	private RotaryOffBottomValue rotaryOffBottomValue = null;
	private SlideOffBottomValue slideOffBottomValue = null;
	private RotaryDrillingSlackoffValue rotaryDrillingSlackoffValue = null;
	private SlideDrillingSlackoffValue slideDrillingSlackoffValue = null;
	/**
	 * Event of the previous process call, used only to detect the first sample of a drilling
	 * state; null until the first call completes.
	 */
	private OperationalEvents prevEvent = null;
	/**
	 * Threshold for the circulate branches; as a double field it is 0.0 until setMaxHookLoad is
	 * called, so any positive hook load passes until then.
	 */
	private double maxHookLoad;
	private double minHookLoad;
	/**
	 * event and payloads are dereferenced without checks, so both must be non-null; freq is only
	 * forwarded to the accumulators' process calls.
	 */
	public Map<String, DataPayload> process(long timestamp, double freq, OperationalEvents event, Map<String, DataPayload> payloads) {

		// Each reading stays null when its key is missing from payloads, and the null is passed
		// unchanged to the accumulator setters.
		Double ftHookLoadState = null;
		Double holeDepth = null;
		Double bitDepth = null;
		Double hookLoad = null;
		Double tension = null;
		Double tension_surface_sub = null;
		Double torque_surface_sub = null;
		Double torque = null;
		Double pressure = null;
		Double rpm = null;


		//Fetch the parameter values from payload
		if(payloads.containsKey("FTHookLoadState")){
			ftHookLoadState = payloads.get("FTHookLoadState").getValue();

		}
		if(payloads.containsKey("holeDepth")){
			holeDepth = payloads.get("holeDepth").getValue();
		}
		if(payloads.containsKey("bitDepth")){
			bitDepth = payloads.get("bitDepth").getValue();
		}

		if(payloads.containsKey("hookLoad")){
			hookLoad = payloads.get("hookLoad").getValue();
		}

		if(payloads.containsKey("rotaryTorque")){
			torque = payloads.get("rotaryTorque").getValue();
		}

		if (payloads.containsKey("pumpPressure")) {
			pressure = payloads.get("pumpPressure").getValue();
		}

		if (payloads.containsKey("rotaryRPM")) {
			rpm = payloads.get("rotaryRPM").getValue();
		}

		if (payloads.containsKey("tension")) {
			tension = payloads.get("tension").getValue();
		}
		if(payloads.containsKey("tensionSurfaceSub")) {
			tension_surface_sub = payloads.get("tensionSurfaceSub").getValue();
		}

		if(payloads.containsKey("torqueSurfaceSub")) {
			torque_surface_sub = payloads.get("torqueSurfaceSub").getValue();
		}


		// Here check if off bottom - set values
		if (event.getState() == OperationalEvents.BC_BackReaming.getState() &&
				(ftHookLoadState == null || (ftHookLoadState != null && ftHookLoadState >= 0))) {
			// The off-bottom branches are independent ifs, each matched by its own event state;
			// the accumulator is created on first use and then updated in place with this sample.
			if (rotaryOffBottomValue == null) {
				rotaryOffBottomValue = new RotaryOffBottomValue();
			}

			rotaryOffBottomValue.setBackReaming(holeDepth, bitDepth, hookLoad, tension, tension_surface_sub, torque_surface_sub, torque, pressure, rpm, timestamp);
		}
		// Direction gate: back/out events need FTHookLoadState to be null or >= 0, forward/in
		// events null or <= 0. For example, 2.5 with BC_Reaming fails and the sample is dropped,
		// while exactly 0 passes for either direction.
		if (event.getState() == OperationalEvents.BC_Reaming.getState() &&
				(ftHookLoadState == null || (ftHookLoadState != null && ftHookLoadState <= 0))) {
			if (rotaryOffBottomValue == null) {
				rotaryOffBottomValue = new RotaryOffBottomValue();
			}

			rotaryOffBottomValue.setForwardReaming(holeDepth, bitDepth, hookLoad, tension, tension_surface_sub, torque_surface_sub, torque, pressure, rpm, timestamp);
		}
		if (event.getState() == OperationalEvents.BC_PumpOut.getState() &&
				(ftHookLoadState == null || (ftHookLoadState != null && ftHookLoadState >= 0))) {
			if (slideOffBottomValue == null) {
				slideOffBottomValue = new SlideOffBottomValue();
			}

			slideOffBottomValue.setPumpOut(holeDepth, bitDepth, hookLoad, tension, tension_surface_sub, torque_surface_sub, torque, pressure, rpm, timestamp);
		}
		if (event.getState() == OperationalEvents.BC_PumpIn.getState() &&
				(ftHookLoadState == null || (ftHookLoadState != null && ftHookLoadState <= 0))) {
			if (slideOffBottomValue == null) {
				slideOffBottomValue = new SlideOffBottomValue();
			}

			slideOffBottomValue.setPumpIn(holeDepth, bitDepth, hookLoad, tension, tension_surface_sub, torque_surface_sub, torque, pressure, rpm, timestamp);
		}
		// Stationary samples are recorded only while hook load is present and strictly above
		// maxHookLoad: with maxHookLoad 100, a reading of 100 is ignored and 100.5 is recorded.
		// RotateAndCirculate feeds the rotary accumulator and Circulate the slide one.
		if ((event.getState() == OperationalEvents.BC_RotateAndCirculate.getState() || event.getState() == OperationalEvents.BC_Circulate.getState()) && hookLoad != null && hookLoad >maxHookLoad) {
			if (event.getState() == OperationalEvents.BC_RotateAndCirculate.getState()) {
				if (rotaryOffBottomValue == null) {
					rotaryOffBottomValue = new RotaryOffBottomValue();
				}

				rotaryOffBottomValue.setStationary(holeDepth, bitDepth, hookLoad, tension, tension_surface_sub, torque_surface_sub, torque, pressure, rpm, timestamp);
			} else {
				if (slideOffBottomValue == null) {
					slideOffBottomValue = new SlideOffBottomValue();
				}

				slideOffBottomValue.setStationary(holeDepth, bitDepth, hookLoad, tension, tension_surface_sub, torque_surface_sub, torque, pressure, rpm, timestamp);
			}
		}
		// Drilling slackoff is captured once per entry into a drilling state. For the sequence
		// RotaryDrilling, RotaryDrilling, SlideDrilling, only the first and third samples are
		// recorded, because prevEvent matches on the second.
		if ((event.getState() == OperationalEvents.BC_SlideDrilling.getState() ||
				event.getState() == OperationalEvents.BC_RotaryDrilling.getState() ||
				event.getState() == OperationalEvents.BC_SlideAssist.getState()) &&
				(prevEvent == null || prevEvent.getState() != event.getState())) {

			if (event.getState() == OperationalEvents.BC_SlideDrilling.getState()) {
				if (slideDrillingSlackoffValue == null) {
					slideDrillingSlackoffValue = new SlideDrillingSlackoffValue();
				}

				slideDrillingSlackoffValue.setSlackoff(holeDepth, bitDepth, hookLoad, tension, tension_surface_sub, torque_surface_sub, torque, pressure, rpm, timestamp);
			}
			// SlideAssist shares the rotary accumulator with RotaryDrilling, yet switching between
			// the two still counts as a state change and records another sample.
			if (event.getState() == OperationalEvents.BC_RotaryDrilling.getState() || event.getState() == OperationalEvents.BC_SlideAssist.getState()) {
				if (rotaryDrillingSlackoffValue == null) {
					rotaryDrillingSlackoffValue = new RotaryDrillingSlackoffValue();
				}

				rotaryDrillingSlackoffValue.setSlackoff(holeDepth, bitDepth, hookLoad, tension, tension_surface_sub, torque_surface_sub, torque, pressure, rpm, timestamp);
			}
		}

		// Here check if trip  off bottom - set values
		if (event.getState() == OperationalEvents.BC_RotatingOut.getState() &&
				(ftHookLoadState == null || (ftHookLoadState != null && ftHookLoadState >= 0))) {
			// The trip branches use the same direction gate on FTHookLoadState as the off-bottom
			// ones above.
			if (tripRotaryOffBottomValue == null) {
				tripRotaryOffBottomValue = new TripRotaryOffBottomValue();
			}

			tripRotaryOffBottomValue.setRotatingOut(holeDepth, bitDepth, hookLoad, tension, tension_surface_sub, torque_surface_sub, torque, pressure, rpm, timestamp);
		}
		if (event.getState() == OperationalEvents.BC_RotatingIn.getState() &&
				(ftHookLoadState == null || (ftHookLoadState != null && ftHookLoadState <= 0))) {
			if (tripRotaryOffBottomValue == null) {
				tripRotaryOffBottomValue = new TripRotaryOffBottomValue();
			}

			tripRotaryOffBottomValue.setRotatingIn(holeDepth, bitDepth, hookLoad, tension, tension_surface_sub, torque_surface_sub, torque, pressure, rpm, timestamp);
		}
		if (event.getState() == OperationalEvents.BC_TripOut.getState() &&
				(ftHookLoadState == null || (ftHookLoadState != null && ftHookLoadState >= 0))) {
			if(tripSlideOffBottomValue==null) {
				tripSlideOffBottomValue = new TripSlideOffBottomValue();
			}

			tripSlideOffBottomValue.setTripOut(holeDepth, bitDepth, hookLoad, tension, tension_surface_sub, torque_surface_sub, torque, pressure, rpm, timestamp);
		}
		if (event.getState() == OperationalEvents.BC_TripIn.getState() &&
				(ftHookLoadState == null || (ftHookLoadState != null && ftHookLoadState <= 0))) {
			if(tripSlideOffBottomValue==null) {
				tripSlideOffBottomValue = new TripSlideOffBottomValue();
			}

			tripSlideOffBottomValue.setTripIn(holeDepth, bitDepth, hookLoad, tension, tension_surface_sub, torque_surface_sub, torque, pressure, rpm, timestamp);
		}
		// Unlike the circulate branch, trip stationary samples have no hook-load or
		// FTHookLoadState condition.
		if (event.getState() == OperationalEvents.BC_Rotating.getState() || event.getState() == OperationalEvents.BC_Stationary.getState()) {
			if (event.getState() == OperationalEvents.BC_Rotating.getState()) {
				if (tripRotaryOffBottomValue == null) {
					tripRotaryOffBottomValue = new TripRotaryOffBottomValue();
				}

				tripRotaryOffBottomValue.setStationary(holeDepth, bitDepth, hookLoad, tension, tension_surface_sub, torque_surface_sub, torque, pressure, rpm, timestamp);
			} else {
				if (tripSlideOffBottomValue == null) {
					tripSlideOffBottomValue = new TripSlideOffBottomValue();
				}

				tripSlideOffBottomValue.setStationary(holeDepth, bitDepth, hookLoad, tension, tension_surface_sub, torque_surface_sub, torque, pressure, rpm, timestamp);
			}
		}

		// Must stay after the drilling check, which compares against the previous call's event.
		prevEvent = event;
		// The output covers every accumulator created so far, not only the one this sample
		// touched.
		return getLastFTCalculatedValues(timestamp, freq);
	}
	/**
	 * The new threshold applies to the circulate branches from the next process call on.
	 */
	public void setMaxHookLoad(double hookLoad) {
		this.maxHookLoad=hookLoad;
	}
		
		/**
		 * Builds a new map on each call by asking each existing accumulator to process at this
		 * timestamp and frequency. Returns an empty map before any accumulator exists.
		 */
		public Map<String, DataPayload> getLastFTCalculatedValues(long timestamp, Double freq) {
		Map<String, DataPayload> frictionTestPayloads = new HashMap<String, DataPayload>();

		// Results are merged in a fixed order with putAll, so if two accumulators emit the same
		// key, the later one in this sequence wins.
		if(rotaryOffBottomValue!=null) {
			frictionTestPayloads.putAll(rotaryOffBottomValue.process(timestamp, freq));
		}

		if(slideOffBottomValue!=null) {
			frictionTestPayloads.putAll(slideOffBottomValue.process(timestamp, freq));
		}

		if(slideDrillingSlackoffValue!=null) {
			frictionTestPayloads.putAll(slideDrillingSlackoffValue.process(timestamp, freq));
		}

		if(rotaryDrillingSlackoffValue!=null) {
			frictionTestPayloads.putAll(rotaryDrillingSlackoffValue.process(timestamp, freq));
		}

		if(tripRotaryOffBottomValue!=null) {
			frictionTestPayloads.putAll(tripRotaryOffBottomValue.process(timestamp, freq));
		}

		if(tripSlideOffBottomValue!=null) {
			frictionTestPayloads.putAll(tripSlideOffBottomValue.process(timestamp, freq));
		}
		return frictionTestPayloads;
	}
}
