/*
 * Detects three connection sub-events, breaking down and making up from rotary torque and picking
 * up a stand from block height, and writes their start and end markers, torques and depth
 * snapshots into the caller's target map. process reads the well state on each call, turns the
 * torque and block height readings into time-ordered trend runs with getResultDataPayload, and
 * hands them to the two trackers. Progress lives in instance fields shared across calls: a temp
 * pair follows the signal, a committed pair is copied from it once the change reaches a threshold,
 * and pickupDetected switches torque tracking to making up. main builds sample batches from CSV
 * lines.
 */
package com.garmenex.pr.common;

import com.garmenex.pr.beans.DataPayload;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * One instance holds one stream's progress, so process must receive batches in time order: each
 * tracker drops readings that are not newer than its own temp end.
 */
public class BCConnectionSubEventManager implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Minimum change in torque magnitude, start to end, for a breaking down or making up candidate
	 * to be committed. The comparison unboxes this Long, so a null passed to the constructor
	 * throws NullPointerException at the first comparison.
	 */
	private Long torqueSubEventThresold = 30L;

	/**
	 * Minimum change in block height magnitude between the temp pick up start and end for a pick
	 * up to be committed. Example: a start of 1.38 and an end of 40.87 differ by 39.49, which
	 * passes a threshold of 30.
	 */
	private Long blockPositionSubEventThresold = 30L;

	/**
	 * Set by processPickupSubEventPayloads when a pick up is committed. While it is true, later
	 * torque readings are tracked as making up instead of breaking down. It is cleared when making
	 * up is emitted or when the well leaves slips.
	 */
	private boolean pickupDetected = false;

	/**
	 * True once the temp breaking down pair has been committed. While it is true, a later, larger
	 * torque reading moves only the committed end and the committed start is kept.
	 */
	private boolean breakingDownStable = false;

	/**
	 * Same role as breakingDownStable for making up. In block height state "0", making up is
	 * emitted only after this has dropped back to false.
	 */
	private boolean makingUpStable = false;

	/**
	 * Same role for the pick up tracker: once true, only the committed pick up end advances.
	 */
	private boolean pickupStable = false;

	/**
	 * Committed breaking down pair, with bit and hole depth snapshots taken at each end. process
	 * emits these and then clears them.
	 */
	private DataPayload prevBreakingDownStartHoleDepth = null;

	private DataPayload prevBreakingDownStartBitDepth = null;

	private DataPayload prevBreakingDownStart = null;

	private DataPayload prevBreakingDownEndHoleDepth = null;

	private DataPayload prevBreakingDownEndBitDepth = null;

	private DataPayload prevBreakingDownEnd = null;

	/**
	 * Working breaking down candidate. The start is the first accepted torque reading and the end
	 * follows larger-magnitude readings. The pair is copied to the committed fields once the
	 * change reaches torqueSubEventThresold.
	 */
	private DataPayload prevTempBreakingDownStartHoleDepth = null;

	private DataPayload prevTempBreakingDownStartBitDepth = null;

	private DataPayload prevTempBreakingDownStart = null;

	private DataPayload prevTempBreakingDownEndHoleDepth = null;

	private DataPayload prevTempBreakingDownEndBitDepth = null;

	private DataPayload prevTempBreakingDownEnd = null;

	/**
	 * Committed making up pair and its depth snapshots. It is filled only while pickupDetected is
	 * true.
	 */
	private DataPayload prevMakingUpStartHoleDepth = null;

	private DataPayload prevMakingUpStartBitDepth = null;

	private DataPayload prevMakingUpStart = null;

	private DataPayload prevMakingUpEndHoleDepth = null;

	private DataPayload prevMakingUpEndBitDepth = null;

	private DataPayload prevMakingUpEnd = null;

	/**
	 * Working making up candidate. It follows the same rules as the temp breaking down pair, but
	 * only readings at or after the committed pick up end are used.
	 */
	private DataPayload prevTempMakingUpStartHoleDepth = null;

	private DataPayload prevTempMakingUpStartBitDepth = null;

	private DataPayload prevTempMakingUpStart = null;

	private DataPayload prevTempMakingUpEndHoleDepth = null;

	private DataPayload prevTempMakingUpEndBitDepth = null;

	private DataPayload prevTempMakingUpEnd = null;

	/**
	 * Committed pick up pair and its depth snapshots. The emitted markers take their timestamps
	 * from these readings.
	 */
	private DataPayload prevPickUpStartHoleDepth = null;

	private DataPayload prevPickUpStartBitDepth = null;

	private DataPayload prevPickUpStart = null;

	private DataPayload prevPickUpEndHoleDepth = null;

	private DataPayload prevPickUpEndBitDepth = null;

	private DataPayload prevPickUpEnd = null;

	/**
	 * Working pick up candidate. Its end follows the newest accepted block height reading, so it
	 * can move down as well as up.
	 */
	private DataPayload prevTempPickUpStartHoleDepth = null;

	private DataPayload prevTempPickUpStartBitDepth = null;

	private DataPayload prevTempPickUpStart = null;

	private DataPayload prevTempPickUpEndHoleDepth = null;

	private DataPayload prevTempPickUpEndBitDepth = null;

	private DataPayload prevTempPickUpEnd = null;

	/**
	 * This is the only constructor, so the field defaults of 30 are always replaced by these
	 * arguments.
	 */
	public BCConnectionSubEventManager(Long torqueSubEventThresold, Long blockPositionSubEventThresold) {
		this.torqueSubEventThresold = torqueSubEventThresold;
		this.blockPositionSubEventThresold = blockPositionSubEventThresold;
	}

	/**
	 * @param rawDataPayload
	 * @param targetPayload
	 * @return the target payload with the detected connection sub events added
	 */
	public Map<String, DataPayload> process(Map<String, DataPayload> rawDataPayload,
			Map<String, DataPayload> targetPayload) {
		// Check if the state is in slips, if yes then proceed further, else flush the
		// pending events
		int wellOEEvent = Double.valueOf(targetPayload.get("BC_WELL_OE").getValue()).intValue();
		// The well state is read from the target key BC_WELL_OE, which must be present, because a
		// missing key throws NullPointerException before any branch runs. Its value is truncated
		// to an int before it is compared with the in-slips state, so 3.9 compares as 3.
		if (wellOEEvent == OperationalEvents.BC_Inslips.getState()) {
			// The depth averages and the block height state are optional. When a depth average is
			// absent, its snapshots get empty strings as values. When the block height state is
			// absent, it stays empty and takes the branch for states other than "0".
			DataPayload holeDepthAvg = null;
			DataPayload bitDepthAvg = null;
			String blockHeightState = "";
			if (targetPayload.containsKey("holeDepth_avg")) {
				holeDepthAvg = targetPayload.get("holeDepth_avg");
			}
			if (targetPayload.containsKey("bitDepth_avg")) {
				bitDepthAvg = targetPayload.get("bitDepth_avg");
			}
			if (targetPayload.containsKey(BCComplexEventStateVariables.BC_BlockHeightState.getName())) {
				blockHeightState = targetPayload.get(BCComplexEventStateVariables.BC_BlockHeightState.getName())
						.getVal();
			}
			// Torque is read from the raw map under rotaryTorque_raw. If the key is missing, the
			// reading is null and getResultDataPayload returns an empty map, so the tracker runs
			// but sees no readings.
			DataPayload rpmPayload = rawDataPayload.get("rotaryTorque_raw");
			Map<String, TreeMap<Long, List<DataPayload>>> statePayloads = getResultDataPayload(rpmPayload);
			// Torque tracking runs before the block height branch. A pick up committed later in
			// this call therefore switches torque tracking to making up only from the next call
			// on.
			processBreakingAndMakingSubEventPayloads(holeDepthAvg, bitDepthAvg, statePayloads);
			// Block height state "0" closes out the stand: a committed pick up is emitted first,
			// and then a finished making up.
			if ("0".equals(blockHeightState)) {
				// Reset data for next events
				if (pickupDetected) {
					// Here a pick up is emitted only when a making up start is also committed and
					// the pick up start is earlier than its end. Otherwise the pair is kept for a
					// later call.
					if (prevMakingUpStart != null && prevPickUpStart != null && prevPickUpEnd != null
							&& prevPickUpStart.getTs() < prevPickUpEnd.getTs()) {
						// Finally send the computed results to the target payload
						DataPayload startPayload = prevPickUpStart;
						DataPayload startBitDepth = prevPickUpStartBitDepth;
						DataPayload startHoleDepth = prevPickUpStartHoleDepth;
						if (startBitDepth != null) {
							targetPayload.put("PickingUpStartBitDepth", startBitDepth);
						}
						if (startHoleDepth != null) {
							targetPayload.put("PickingUpStartHoleDepth", startHoleDepth);
						}
						// Start and end markers carry the event timestamp as their value string,
						// with unit UNITLESS and frequency 1. A later put under the same key
						// overwrites an earlier marker.
						targetPayload.put(ConnectionEvents.PickingUpStandStart.getName(),
								new DataPayload(startPayload.getTs(), ConnectionEvents.PickingUpStandStart.getName(),
										String.valueOf(startPayload.getTs()), "A", "UNITLESS", 1, true, true));

						DataPayload endPayload = prevPickUpEnd;
						DataPayload endBitDepth = prevPickUpEndBitDepth;
						DataPayload endHoleDepth = prevPickUpEndHoleDepth;
						if (endBitDepth != null) {
							targetPayload.put("PickingUpEndBitDepth", endBitDepth);
						}
						if (endHoleDepth != null) {
							targetPayload.put("PickingUpEndHoleDepth", endHoleDepth);
						}
						targetPayload.put(ConnectionEvents.PickingUpStandEnd.getName(),
								new DataPayload(endPayload.getTs(), ConnectionEvents.PickingUpStandEnd.getName(),
										String.valueOf(endPayload.getTs()), "A", "UNITLESS", 1, true, true));
						// Reset Pick up data
						pickupStable = false;
						// Clearing the pick up pair after emission stops the same pair from being
						// emitted again on the next call with state "0".
						prevTempPickUpStart = null;
						prevTempPickUpStartBitDepth = null;
						prevTempPickUpStartHoleDepth = null;
						prevTempPickUpEnd = null;
						prevTempPickUpEndBitDepth = null;
						prevTempPickUpEndHoleDepth = null;
						prevPickUpStart = null;
						prevPickUpStartBitDepth = null;
						prevPickUpStartHoleDepth = null;
						prevPickUpEnd = null;
						prevPickUpEndBitDepth = null;
						prevPickUpEndHoleDepth = null;
					}
					// Making up is emitted only once makingUpStable is false. That happens when a
					// new temp start is taken, or when a falling torque reading comes back within
					// the threshold of the start.
					if (!makingUpStable) {
						if (prevMakingUpStart != null && prevMakingUpEnd != null) {
							// Finally send the computed results to the target payload
							DataPayload startPayload = prevMakingUpStart;
							DataPayload startBitDepth = prevMakingUpStartBitDepth;
							DataPayload startHoleDepth = prevMakingUpStartHoleDepth;
							if (startBitDepth != null) {
								targetPayload.put("MakingUpStartBitDepth", startBitDepth);
							}
							if (startHoleDepth != null) {
								targetPayload.put("MakingUpStartHoleDepth", startHoleDepth);
							}
							targetPayload.put(ConnectionEvents.MakingUpStart.getName(),
									new DataPayload(startPayload.getTs(), ConnectionEvents.MakingUpStart.getName(),
											String.valueOf(startPayload.getTs()), "A", "UNITLESS", 1, true, true));

							DataPayload endPayload = prevMakingUpEnd;
							DataPayload endBitDepth = prevMakingUpEndBitDepth;
							DataPayload endHoleDepth = prevMakingUpEndHoleDepth;
							// MakingUpTorque reports the committed end reading's value, keeping
							// that reading's unit and frequency.
							targetPayload.put("MakingUpTorque",
									new DataPayload(endPayload.getTs(), "MakingUpTorque",
											String.valueOf(endPayload.getValue()), "A", endPayload.getUom(),
											endPayload.getFreq(), true, true));
							if (endBitDepth != null) {
								targetPayload.put("MakingUpEndBitDepth", endBitDepth);
							}
							if (endHoleDepth != null) {
								targetPayload.put("MakingUpEndHoleDepth", endHoleDepth);
							}
							targetPayload.put(ConnectionEvents.MakingUpEnd.getName(),
									new DataPayload(endPayload.getTs(), ConnectionEvents.MakingUpEnd.getName(),
											String.valueOf(endPayload.getTs()), "A", "UNITLESS", 1, true, true));
							// Clearing pickupDetected sends torque tracking back to breaking down
							// for the next connection. Breaking down and making up state is wiped
							// so the next stand starts fresh, while any uncommitted pick up state
							// is kept.
							pickupDetected = false;
							// Reset all variable for next transition
							breakingDownStable = false;
							prevTempBreakingDownStart = null;
							prevTempBreakingDownStartBitDepth = null;
							prevTempBreakingDownStartHoleDepth = null;
							prevTempBreakingDownEnd = null;
							prevTempBreakingDownEndBitDepth = null;
							prevTempBreakingDownEndHoleDepth = null;
							prevBreakingDownStart = null;
							prevBreakingDownStartBitDepth = null;
							prevBreakingDownStartHoleDepth = null;
							prevBreakingDownEnd = null;
							prevBreakingDownEndBitDepth = null;
							prevBreakingDownEndHoleDepth = null;
							makingUpStable = false;
							prevTempMakingUpStart = null;
							prevTempMakingUpStartBitDepth = null;
							prevTempMakingUpStartHoleDepth = null;
							prevTempMakingUpEnd = null;
							prevTempMakingUpEndBitDepth = null;
							prevTempMakingUpEndHoleDepth = null;
							// Reset making up values
							prevMakingUpStart = null;
							prevMakingUpStartBitDepth = null;
							prevMakingUpStartHoleDepth = null;
							prevMakingUpEnd = null;
							prevMakingUpEndBitDepth = null;
							prevMakingUpEndHoleDepth = null;
						}
					}
				}
			} else {
				// Reset breaking data
				breakingDownStable = false;

				// Make up
				if (pickupDetected) {
					// With a block height state other than "0", a pending making up is emitted as
					// soon as both ends are committed. It does not wait for makingUpStable to
					// drop, as the "0" branch does.
					if (prevMakingUpStart != null && prevMakingUpEnd != null) {
						// Finally send the computed results to the target payload
						DataPayload startPayload = prevMakingUpStart;
						DataPayload startBitDepth = prevMakingUpStartBitDepth;
						DataPayload startHoleDepth = prevMakingUpStartHoleDepth;
						if (startBitDepth != null) {
							targetPayload.put("MakingUpStartBitDepth", startBitDepth);
						}
						if (startHoleDepth != null) {
							targetPayload.put("MakingUpStartHoleDepth", startHoleDepth);
						}
						targetPayload.put(ConnectionEvents.MakingUpStart.getName(),
								new DataPayload(startPayload.getTs(), ConnectionEvents.MakingUpStart.getName(),
										String.valueOf(startPayload.getTs()), "A", "UNITLESS", 1, true, true));

						DataPayload endPayload = prevMakingUpEnd;
						DataPayload endBitDepth = prevMakingUpEndBitDepth;
						DataPayload endHoleDepth = prevMakingUpEndHoleDepth;
						targetPayload.put("MakingUpTorque",
								new DataPayload(endPayload.getTs(), "MakingUpTorque",
										String.valueOf(endPayload.getValue()), "A", endPayload.getUom(),
										endPayload.getFreq(), true, true));
						if (endBitDepth != null) {
							targetPayload.put("MakingUpEndBitDepth", endBitDepth);
						}
						if (endHoleDepth != null) {
							targetPayload.put("MakingUpEndHoleDepth", endHoleDepth);
						}
						targetPayload.put(ConnectionEvents.MakingUpEnd.getName(),
								new DataPayload(endPayload.getTs(), ConnectionEvents.MakingUpEnd.getName(),
										String.valueOf(endPayload.getTs()), "A", "UNITLESS", 1, true, true));
						pickupDetected = false;
						// Reset all the other variables for next transition
						breakingDownStable = false;
						prevTempBreakingDownStart = null;
						prevTempBreakingDownStartBitDepth = null;
						prevTempBreakingDownStartHoleDepth = null;
						prevTempBreakingDownEnd = null;
						prevTempBreakingDownEndBitDepth = null;
						prevTempBreakingDownEndHoleDepth = null;
						prevBreakingDownStart = null;
						prevBreakingDownStartBitDepth = null;
						prevBreakingDownStartHoleDepth = null;
						prevBreakingDownEnd = null;
						prevBreakingDownEndBitDepth = null;
						prevBreakingDownEndHoleDepth = null;
						makingUpStable = false;
						prevTempMakingUpStart = null;
						prevTempMakingUpStartBitDepth = null;
						prevTempMakingUpStartHoleDepth = null;
						prevTempMakingUpEnd = null;
						prevTempMakingUpEndBitDepth = null;
						prevTempMakingUpEndHoleDepth = null;
						prevMakingUpStart = null;
						prevMakingUpStartBitDepth = null;
						prevMakingUpStartHoleDepth = null;
						prevMakingUpEnd = null;
						prevMakingUpEndBitDepth = null;
						prevMakingUpEndHoleDepth = null;
					}
				}
				// Reset the temp pick up values if the block position hardly changed
				if (prevTempPickUpStart != null && prevTempPickUpEnd != null && bitDepthAvg != null) {
					// This check drops a stale temp pick up. If the candidate has moved less than
					// 2.0 in block height and its end is more than 300000 ms (5 minutes) from the
					// bit depth average's timestamp, it is discarded. Example: a start of 1.38 and
					// an end of 1.87 differ by 0.49, which is below 2.0, and with the end 360000
					// ms away from the bit depth sample the pair resets.
					Double blockDiff = Math
							.abs(Math.abs(prevTempPickUpStart.getValue()) - Math.abs(prevTempPickUpEnd.getValue()));
					// If stable details are not found
					if (blockDiff < 2.0) {
						// Check if the time diff is more than 5 mins, then reset the temp event
						if (Math.abs(prevTempPickUpEnd.getTs() - bitDepthAvg.getTs()) > 300000l) {
							pickupStable = false;
							prevTempPickUpStart = null;
							prevTempPickUpStartBitDepth = null;
							prevTempPickUpStartHoleDepth = null;
							prevTempPickUpEnd = null;
							prevTempPickUpEndBitDepth = null;
							prevTempPickUpEndHoleDepth = null;
						}
					}
				}

				// processing the Pick up Sub event in here with blockpositioning
				DataPayload blockPositionPayload = rawDataPayload.get("blockHeight_raw");
				// Block height is read from blockHeight_raw. As with torque, a missing key gives
				// an empty map and makes no pick up progress.
				Map<String, TreeMap<Long, List<DataPayload>>> blockHeightStatePayloads = getResultDataPayload(
						blockPositionPayload);
				// This runs after the stale candidate may have been dropped above, so this reading
				// can start a fresh pick up candidate.
				processPickupSubEventPayloads(holeDepthAvg, bitDepthAvg, blockHeightStatePayloads);

				// breakingDownStable was cleared at the top of this branch and pick up processing
				// does not set it. A committed breaking down pair is therefore emitted here
				// whenever both of its ends exist.
				if (!breakingDownStable) {
					if (prevBreakingDownStart != null && prevBreakingDownEnd != null) {
						// Finally send the computed results to the target payload
						DataPayload startPayload = prevBreakingDownStart;
						DataPayload startBitDepth = prevBreakingDownStartBitDepth;
						DataPayload startHoleDepth = prevBreakingDownStartHoleDepth;
						if (startBitDepth != null) {
							targetPayload.put("BreakingDownStartBitDepth", startBitDepth);
						}
						if (startHoleDepth != null) {
							targetPayload.put("BreakingDownStartHoleDepth", startHoleDepth);
						}
						targetPayload.put(ConnectionEvents.BreakingDownStart.getName(),
								new DataPayload(startPayload.getTs(), ConnectionEvents.BreakingDownStart.getName(),
										String.valueOf(startPayload.getTs()), "A", "UNITLESS", 1, true, true));

						DataPayload endPayload = prevBreakingDownEnd;
						DataPayload endBitDepth = prevBreakingDownEndBitDepth;
						DataPayload endHoleDepth = prevBreakingDownEndHoleDepth;
						// BreakingDownTorque reports the committed end reading's torque value,
						// with that reading's unit and frequency.
						targetPayload.put("BreakingDownTorque",
								new DataPayload(endPayload.getTs(), "BreakingDownTorque",
										String.valueOf(endPayload.getValue()), "A", endPayload.getUom(),
										endPayload.getFreq(), true, true));
						if (endBitDepth != null) {
							targetPayload.put("BreakingDownEndBitDepth", endBitDepth);
						}
						if (endHoleDepth != null) {
							targetPayload.put("BreakingDownEndHoleDepth", endHoleDepth);
						}
						targetPayload.put(ConnectionEvents.BreakingDownEnd.getName(),
								new DataPayload(endPayload.getTs(), ConnectionEvents.BreakingDownEnd.getName(),
										String.valueOf(endPayload.getTs()), "A", "UNITLESS", 1, true, true));

						// Reset all variables for next transition
						breakingDownStable = false;
						// Only breaking down state is cleared here. The temp making up and temp
						// pick up start and end were already nulled when the breaking down was
						// committed.
						prevTempBreakingDownStart = null;
						prevTempBreakingDownStartBitDepth = null;
						prevTempBreakingDownStartHoleDepth = null;
						prevTempBreakingDownEnd = null;
						prevTempBreakingDownEndBitDepth = null;
						prevTempBreakingDownEndHoleDepth = null;
						prevBreakingDownStart = null;
						prevBreakingDownStartBitDepth = null;
						prevBreakingDownStartHoleDepth = null;
						prevBreakingDownEnd = null;
						prevBreakingDownEndBitDepth = null;
						prevBreakingDownEndHoleDepth = null;
					}
				}
			}
		} else {
			// Not in slips, flush the pending making up event
			if (pickupDetected) {
				// Leaving slips flushes whatever is committed. Making up is flushed only if a pick
				// up was detected, and pick up is flushed whenever both ends exist, with no check
				// that the start is earlier than the end, unlike the state "0" path.
				if (prevMakingUpStart != null && prevMakingUpEnd != null) {
					// Finally send the computed results to the target payload
					DataPayload startPayload = prevMakingUpStart;
					DataPayload startBitDepth = prevMakingUpStartBitDepth;
					DataPayload startHoleDepth = prevMakingUpStartHoleDepth;
					if (startBitDepth != null) {
						targetPayload.put("MakingUpStartBitDepth", startBitDepth);
					}
					if (startHoleDepth != null) {
						targetPayload.put("MakingUpStartHoleDepth", startHoleDepth);
					}
					targetPayload.put(ConnectionEvents.MakingUpStart.getName(),
							new DataPayload(startPayload.getTs(), ConnectionEvents.MakingUpStart.getName(),
									String.valueOf(startPayload.getTs()), "A", "UNITLESS", 1, true, true));

					DataPayload endPayload = prevMakingUpEnd;
					DataPayload endBitDepth = prevMakingUpEndBitDepth;
					DataPayload endHoleDepth = prevMakingUpEndHoleDepth;
					targetPayload.put("MakingUpTorque",
							new DataPayload(endPayload.getTs(), "MakingUpTorque",
									String.valueOf(endPayload.getValue()), "A", endPayload.getUom(),
									endPayload.getFreq(), true, true));
					if (endBitDepth != null) {
						targetPayload.put("MakingUpEndBitDepth", endBitDepth);
					}
					if (endHoleDepth != null) {
						targetPayload.put("MakingUpEndHoleDepth", endHoleDepth);
					}
					targetPayload.put(ConnectionEvents.MakingUpEnd.getName(),
							new DataPayload(endPayload.getTs(), ConnectionEvents.MakingUpEnd.getName(),
									String.valueOf(endPayload.getTs()), "A", "UNITLESS", 1, true, true));
				}
			}

			if (prevPickUpStart != null && prevPickUpEnd != null) {
				// Finally send the computed results to the target payload
				DataPayload startPayload = prevPickUpStart;
				DataPayload startBitDepth = prevPickUpStartBitDepth;
				DataPayload startHoleDepth = prevPickUpStartHoleDepth;
				if (startBitDepth != null) {
					targetPayload.put("PickingUpStartBitDepth", startBitDepth);
				}
				if (startHoleDepth != null) {
					targetPayload.put("PickingUpStartHoleDepth", startHoleDepth);
				}
				targetPayload.put(ConnectionEvents.PickingUpStandStart.getName(),
						new DataPayload(startPayload.getTs(), ConnectionEvents.PickingUpStandStart.getName(),
								String.valueOf(startPayload.getTs()), "A", "UNITLESS", 1, true, true));

				DataPayload endPayload = prevPickUpEnd;
				DataPayload endBitDepth = prevPickUpEndBitDepth;
				DataPayload endHoleDepth = prevPickUpEndHoleDepth;
				if (endBitDepth != null) {
					targetPayload.put("PickingUpEndBitDepth", endBitDepth);
				}
				if (endHoleDepth != null) {
					targetPayload.put("PickingUpEndHoleDepth", endHoleDepth);
				}
				targetPayload.put(ConnectionEvents.PickingUpStandEnd.getName(),
						new DataPayload(endPayload.getTs(), ConnectionEvents.PickingUpStandEnd.getName(),
								String.valueOf(endPayload.getTs()), "A", "UNITLESS", 1, true, true));
			}
			// After the flush every tracker and flag is reset, so nothing begun in one slips
			// period carries into the next.
			pickupDetected = false;
			// Reset all variables for next transition
			breakingDownStable = false;
			prevTempBreakingDownStart = null;
			prevTempBreakingDownStartBitDepth = null;
			prevTempBreakingDownStartHoleDepth = null;
			prevTempBreakingDownEnd = null;
			prevTempBreakingDownEndBitDepth = null;
			prevTempBreakingDownEndHoleDepth = null;
			prevBreakingDownStart = null;
			prevBreakingDownStartBitDepth = null;
			prevBreakingDownStartHoleDepth = null;
			prevBreakingDownEnd = null;
			prevBreakingDownEndBitDepth = null;
			prevBreakingDownEndHoleDepth = null;

			// Reset pick up values
			pickupStable = false;
			prevTempPickUpStart = null;
			prevTempPickUpStartBitDepth = null;
			prevTempPickUpStartHoleDepth = null;
			prevTempPickUpEnd = null;
			prevTempPickUpEndBitDepth = null;
			prevTempPickUpEndHoleDepth = null;
			prevPickUpStart = null;
			prevPickUpStartBitDepth = null;
			prevPickUpStartHoleDepth = null;
			prevPickUpEnd = null;
			prevPickUpEndBitDepth = null;
			prevPickUpEndHoleDepth = null;
			// Reset making up value
			makingUpStable = false;
			prevTempMakingUpStart = null;
			prevTempMakingUpStartBitDepth = null;
			prevTempMakingUpStartHoleDepth = null;
			prevTempMakingUpEnd = null;
			prevTempMakingUpEndBitDepth = null;
			prevTempMakingUpEndHoleDepth = null;

			prevMakingUpStart = null;
			prevMakingUpStartBitDepth = null;
			prevMakingUpStartHoleDepth = null;
			prevMakingUpEnd = null;
			prevMakingUpEndBitDepth = null;
			prevMakingUpEndHoleDepth = null;
		}
		// Returns the same map that was passed in, now also holding any markers, torques and depth
		// snapshots emitted on this call.
		return targetPayload;
	}

	/**
	 * Groups the payload by the channel trend (increasing, decreasing, static).
	 * 
	 * @param payload
	 * @return the grouped payloads by trend
	 */
	private Map<String, TreeMap<Long, List<DataPayload>>> getResultDataPayload(DataPayload payload) {
		// The result has the keys increasing, decreasing and static, each a TreeMap from run start
		// time to the readings in that run. A null payload gives an empty map that has none of
		// these keys.
		Map<String, TreeMap<Long, List<DataPayload>>> statePayloads = new HashMap<>();
		if (payload != null) {
			// Run state is local, so time, channelState and prevPayload start as null on every
			// call.
			Long time = null;
			String channelState = null;
			DataPayload prevPayload = null;
			TreeMap<Long, List<DataPayload>> timeData = null;
			TreeMap<Long, List<DataPayload>> increaseBucket = new TreeMap<>();
			TreeMap<Long, List<DataPayload>> decreaseBucket = new TreeMap<>();
			TreeMap<Long, List<DataPayload>> staticBucket = new TreeMap<>();

			// The first run is keyed by the payload's getTime value.
			if (time == null) {
				time = payload.getTime();
			}

			if (timeData == null) {
				timeData = new TreeMap<Long, List<DataPayload>>();
			}

			if (!timeData.containsKey(time)) {
				timeData.put(time, new ArrayList<DataPayload>());
			}

			// This compares the reading with the previous one. When the direction changes, the
			// previous reading closes the current run, the run is filed under the old trend, and a
			// new run opens at the previous reading's time.
			if (prevPayload != null) {

				if (payload.getValue() > prevPayload.getValue()) {
					if (channelState != null && !channelState.equals("increasing")) {
						timeData.get(time).add(prevPayload);
						if (channelState.equals("decreasing")) {
							// putAll copies the map entries into the bucket before clear empties
							// timeData. The lists themselves move into the bucket and are not
							// duplicated.
							decreaseBucket.putAll(timeData);
							timeData.clear();
						} else {
							staticBucket.putAll(timeData);
							timeData.clear();
						}

						// The turning-point reading is added both to the closed run and, by the
						// add after this block, to the new run that is keyed by its time.
						time = prevPayload.getTime();
						timeData.put(time, new ArrayList<DataPayload>());
					}
					channelState = "increasing";
				} else if (payload.getValue() < prevPayload.getValue()) {
					if (channelState != null && !channelState.equals("decreasing")) {
						timeData.get(time).add(prevPayload);
						if (channelState.equals("increasing")) {
							increaseBucket.putAll(timeData);
							timeData.clear();
						} else {
							staticBucket.putAll(timeData);
							timeData.clear();
						}
						time = prevPayload.getTime();
						timeData.put(time, new ArrayList<DataPayload>());
					}
					channelState = "decreasing";
				} else {
					// Equal values count as static. Moving from increasing or decreasing into
					// static files the closed run under its old trend.
					if (channelState != null && !channelState.equals("static")) {
						timeData.get(time).add(prevPayload);
						if (channelState.equals("decreasing")) {
							decreaseBucket.putAll(timeData);
							timeData.clear();
						} else {
							increaseBucket.putAll(timeData);
							timeData.clear();
						}
						time = prevPayload.getTime();
						timeData.put(time, new ArrayList<DataPayload>());
					}
					channelState = "static";
				}

				timeData.get(time).add(prevPayload);
			}

			// Update the states
			prevPayload = payload;
			// The open run is filed under the current trend, and with channelState still null it
			// goes to static. Example: a single torque reading at time 1000 yields static {1000:
			// [reading]} plus empty increasing and decreasing maps.
			if (prevPayload != null) {
				timeData.get(time).add(prevPayload);
				if ("decreasing".equals(channelState)) {
					decreaseBucket.putAll(timeData);
					timeData.clear();
				} else if ("increasing".equals(channelState)) {
					increaseBucket.putAll(timeData);
					timeData.clear();
				} else {
					staticBucket.putAll(timeData);
					timeData.clear();
				}
			}
			statePayloads.put("increasing", increaseBucket);
			statePayloads.put("decreasing", decreaseBucket);
			statePayloads.put("static", staticBucket);
		}
		return statePayloads;
	}

	/**
	 * Calculate the breaking down torque and make up torque based on pickup subevent status
	 * 
	 * @param holeDepthAvg
	 * @param bitDepthAvg
	 * @param statePayloads
	 */
	private void processBreakingAndMakingSubEventPayloads(DataPayload holeDepthAvg, DataPayload bitDepthAvg,
			Map<String, TreeMap<Long, List<DataPayload>>> statePayloads) {
		// Get the increasing and decreasing payload seperately
		TreeMap<Long, List<DataPayload>> staticPayload = statePayloads.get("static");
		// The buckets are read separately so that they can be merged into one time-indexed map.
		TreeMap<Long, List<DataPayload>> increasingPayload = statePayloads.get("increasing");
		TreeMap<Long, List<DataPayload>> decreasingPayload = statePayloads.get("decreasing");
		// Re-indexing the three buckets by run start time makes the loops below visit readings in
		// time order. Within one time, the trend labels sit in a HashMap, so their relative order
		// is not fixed.
		TreeMap<Long, Map<String, List<DataPayload>>> inputPayloads = new TreeMap<>();

		// A missing bucket is skipped. This is how an empty map built from a null reading passes
		// through without effect.
		if (increasingPayload != null) {
			for (Map.Entry<Long, List<DataPayload>> incPayloads : increasingPayload.entrySet()) {
				if (!inputPayloads.containsKey(incPayloads.getKey())) {
					inputPayloads.put(incPayloads.getKey(), new HashMap<String, List<DataPayload>>());
				}
				inputPayloads.get(incPayloads.getKey()).put("increasing", incPayloads.getValue());
			}
		}

		if (decreasingPayload != null) {
			for (Map.Entry<Long, List<DataPayload>> decPayloads : decreasingPayload.entrySet()) {
				if (!inputPayloads.containsKey(decPayloads.getKey())) {
					inputPayloads.put(decPayloads.getKey(), new HashMap<String, List<DataPayload>>());
				}
				inputPayloads.get(decPayloads.getKey()).put("decreasing", decPayloads.getValue());
			}
		}

		if (staticPayload != null) {
			for (Map.Entry<Long, List<DataPayload>> statPayloads : staticPayload.entrySet()) {
				if (!inputPayloads.containsKey(statPayloads.getKey())) {
					inputPayloads.put(statPayloads.getKey(), new HashMap<String, List<DataPayload>>());
				}
				inputPayloads.get(statPayloads.getKey()).put("static", statPayloads.getValue());
			}
		}
		// Check for pickup and make up sub event detection
		if (pickupDetected) {
			// In making up mode, only torque readings at or after the committed pick up end are
			// used, so torque recorded before the stand was picked up cannot become a make up.
			for (Map.Entry<Long, Map<String, List<DataPayload>>> payloads : inputPayloads.entrySet()) {
				// From the processed data , get the increasing and decreasing data as payload
				for (Map.Entry<String, List<DataPayload>> datapayloads : payloads.getValue().entrySet()) {
					// A reading must be newer than the temp end. When no candidate exists yet, it
					// must also not be older than the bit depth average, unless that average is
					// absent.
					for (DataPayload payload : datapayloads.getValue()) {
						// Discard data before the picking up a stand's end event
						if ((prevPickUpEnd == null) || (payload.getTs() >= prevPickUpEnd.getTs())) {

							// Discard data not newer than the temp making up end, and data before the bit
							// depth when nothing has been tracked yet
							if (((prevTempMakingUpEnd == null) || (payload.getTs() > prevTempMakingUpEnd.getTs()))
									&& (prevTempMakingUpStart != null || prevTempMakingUpEnd != null
											|| bitDepthAvg == null || bitDepthAvg.getTs() <= payload.getTs())) {
								// If making Up start not set yet , using the state modelling
								if (prevTempMakingUpStart == null) {
									// The first accepted reading becomes the candidate start. Its
									// depth snapshots take the current averages' getVal strings,
									// or empty strings when the averages are absent.
									prevTempMakingUpStart = payload;
									prevTempMakingUpStartBitDepth = new DataPayload(payload.getTs(),
											"MakingUpStartBitDepth", (bitDepthAvg != null) ? bitDepthAvg.getVal() : "",
											"A", "UNITLESS", 1, true, true);
									prevTempMakingUpStartHoleDepth = new DataPayload(payload.getTs(),
											"MakingUpStartHoleDepth", (holeDepthAvg != null) ? holeDepthAvg.getVal() : "",
											"A", "UNITLESS", 1, true, true);
									makingUpStable = false;
								}

								// Check if making up stable is false and even the prev end is assigned then
								// change the end
								if (!makingUpStable && (prevTempMakingUpEnd != null) && (Math.abs(prevTempMakingUpEnd.getValue()) < Math.abs(payload.getValue()))) {
									// Before commitment, a larger-magnitude reading moves the end
									// forward. The next check then sees equal magnitudes and tests
									// the threshold against this reading.
									prevTempMakingUpEnd = payload;
									prevTempMakingUpEndBitDepth = new DataPayload(payload.getTs(),
											"MakingUpEndBitDepth", ((bitDepthAvg != null) ? bitDepthAvg.getVal() : ""),
											"A", "UNITLESS", 1, true, true);
									prevTempMakingUpEndHoleDepth = new DataPayload(payload.getTs(),
											"MakingUpEndHoleDepth", ((holeDepthAvg != null) ? holeDepthAvg.getVal() : ""),
											"A", "UNITLESS", 1, true, true);
								}
								// The threshold compares magnitudes in either direction. Example
								// with a threshold of 30: a start of 5.0 and an end that rises to
								// 36.0 give 31.0, so the pair is committed and makingUpStable is
								// set.
								if (prevTempMakingUpEnd != null
										&& Math.abs(prevTempMakingUpEnd.getValue()) <= Math.abs(payload.getValue())) {
									prevTempMakingUpEnd = payload;
									prevTempMakingUpEndBitDepth = new DataPayload(payload.getTs(),
											"MakingUpEndBitDepth", ((bitDepthAvg != null) ? bitDepthAvg.getVal() : ""),
											"A", "UNITLESS", 1, true, true);
									prevTempMakingUpEndHoleDepth = new DataPayload(payload.getTs(),
											"MakingUpEndHoleDepth", ((holeDepthAvg != null) ? holeDepthAvg.getVal() : ""),
											"A", "UNITLESS", 1, true, true);
									// Check if the diff is >= x and then assign as stable
									Double torqueDiff = Math.abs(Math.abs(prevTempMakingUpStart.getValue())
											- Math.abs(prevTempMakingUpEnd.getValue()));
									// Once committed, further rises update only the committed end.
									// The committed start stays put because makingUpStable blocks
									// the start copy.
									if (torqueDiff >= torqueSubEventThresold) {
										if (!makingUpStable) {
											prevMakingUpStart = prevTempMakingUpStart;
											prevMakingUpStartBitDepth = prevTempMakingUpStartBitDepth;
											prevMakingUpStartHoleDepth = prevTempMakingUpStartHoleDepth;
										}
										prevMakingUpEnd = prevTempMakingUpEnd;
										prevMakingUpEndBitDepth = prevTempMakingUpEndBitDepth;
										prevMakingUpEndHoleDepth = prevTempMakingUpEndHoleDepth;
										// Set making up stable
										makingUpStable = true;
									}
								} else {
									// Else if the temp making up is declining for new data and the difference
									// to the start is small, then reset it to null
									if (prevTempMakingUpEnd != null
											&& (Math.abs(prevTempMakingUpEnd.getValue()) > Math.abs(payload.getValue()))) {
										// Example with a threshold of 30: a start of 2.0, an end
										// of 40.0 and a new reading of 10.0 give |2.0 - 10.0| =
										// 8.0, which is below 30, so the candidate resets. A
										// reading of 35.0 gives 33.0 and the candidate is kept.
										// Any committed pair survives the reset, and the depth
										// snapshots are overwritten when a new start or end is
										// taken.
										Double torqueDiff = Math.abs(Math.abs(prevTempMakingUpStart.getValue())
												- Math.abs(payload.getValue()));
										if (torqueDiff < torqueSubEventThresold) {
											makingUpStable = false;
											prevTempMakingUpStart = null;
											prevTempMakingUpEnd = null;
										}
									} else {
										// With no end yet, the reading becomes the end. Right
										// after the start has been taken from this same reading,
										// the difference is 0, so a single reading never commits
										// unless the threshold is 0 or less.
										prevTempMakingUpEnd = payload;
										prevTempMakingUpEndBitDepth = new DataPayload(payload.getTs(),
												"MakingUpEndBitDepth",
												((bitDepthAvg != null) ? bitDepthAvg.getVal() : ""), "A",
												"UNITLESS", 1, true, true);
										prevTempMakingUpEndHoleDepth = new DataPayload(payload.getTs(),
												"MakingUpEndHoleDepth",
												((holeDepthAvg != null) ? holeDepthAvg.getVal() : ""), "A",
												"UNITLESS", 1, true, true);
										// Check if the diff is >= x and then assign as stable
										Double torqueDiff = Math.abs(Math.abs(prevTempMakingUpStart.getValue())
												- Math.abs(prevTempMakingUpEnd.getValue()));
										if (torqueDiff >= torqueSubEventThresold) {
											if (!makingUpStable) {
												prevMakingUpStart = prevTempMakingUpStart;
												prevMakingUpStartBitDepth = prevTempMakingUpStartBitDepth;
												prevMakingUpStartHoleDepth = prevTempMakingUpStartHoleDepth;
											}
											prevMakingUpEnd = prevTempMakingUpEnd;
											prevMakingUpEndBitDepth = prevTempMakingUpEndBitDepth;
											prevMakingUpEndHoleDepth = prevTempMakingUpEndHoleDepth;
											// Set making up stable
											makingUpStable = true;
										}
									}
								}
							}
						}
					}
				}
			}
		} else {
			// For each timestamp grouped data , process the events
			for (Map.Entry<Long, Map<String, List<DataPayload>>> payloads : inputPayloads.entrySet()) {
				// From the processed data , get the increasing and decreasing data as payload
				for (Map.Entry<String, List<DataPayload>> datapayloads : payloads.getValue().entrySet()) {
					// Breaking down mode has no pick up end filter. Otherwise it accepts readings
					// under the same rules as the making up branch.
					for (DataPayload payload : datapayloads.getValue()) {
						// Set the start of break out torque in here
						if (((prevTempBreakingDownEnd == null) || (payload.getTs() > prevTempBreakingDownEnd.getTs()))
								&& (prevTempBreakingDownStart != null || prevTempBreakingDownEnd != null
										|| bitDepthAvg == null || bitDepthAvg.getTs() <= payload.getTs())) {
							// If breaking down start not set yet , using the state modeling
							if (prevTempBreakingDownStart == null) {
								prevTempBreakingDownStart = payload;
								prevTempBreakingDownStartBitDepth = new DataPayload(payload.getTs(),
										"BreakingDownStartBitDepth", (bitDepthAvg != null) ? bitDepthAvg.getVal() : "",
										"A", "UNITLESS", 1, true, true);
								prevTempBreakingDownStartHoleDepth = new DataPayload(payload.getTs(),
										"BreakingDownStartHoleDepth", (holeDepthAvg != null) ? holeDepthAvg.getVal() : "",
										"A", "UNITLESS", 1, true, true);
								breakingDownStable = false;
							}

							// Check if breaking down stable is false and even the prev end is assigned then
							// change the end
							if (!breakingDownStable && (prevTempBreakingDownEnd != null)
									&& (Math.abs(prevTempBreakingDownEnd.getValue()) < Math.abs(payload.getValue()))) {
								prevTempBreakingDownEnd = payload;
								prevTempBreakingDownEndBitDepth = new DataPayload(payload.getTs(),
										"BreakingDownEndBitDepth", ((bitDepthAvg != null) ? bitDepthAvg.getVal() : ""),
										"A", "UNITLESS", 1, true, true);
								prevTempBreakingDownEndHoleDepth = new DataPayload(payload.getTs(),
										"BreakingDownEndHoleDepth", ((holeDepthAvg != null) ? holeDepthAvg.getVal() : ""),
										"A", "UNITLESS", 1, true, true);
							}
							// Example with a threshold of 30, using torque readings from the
							// sample data: a start of -0.04, an end of -0.08 and a new reading of
							// -34.26. Magnitudes are compared, so the end moves to -34.26, and
							// ||-0.04| - |-34.26|| = 34.22 reaches 30, which commits the pair.
							if (prevTempBreakingDownEnd != null
									&& Math.abs(prevTempBreakingDownEnd.getValue()) <= Math.abs(payload.getValue())) {
								prevTempBreakingDownEnd = payload;
								prevTempBreakingDownEndBitDepth = new DataPayload(payload.getTs(),
										"BreakingDownEndBitDepth", ((bitDepthAvg != null) ? bitDepthAvg.getVal() : ""),
										"A", "UNITLESS", 1, true, true);
								prevTempBreakingDownEndHoleDepth = new DataPayload(payload.getTs(),
										"BreakingDownEndHoleDepth", ((holeDepthAvg != null) ? holeDepthAvg.getVal() : ""),
										"A", "UNITLESS", 1, true, true);
								// Check if the diff is >= x and then assign as stable
								Double torqueDiff = Math.abs(Math.abs(prevTempBreakingDownStart.getValue())
										- Math.abs(prevTempBreakingDownEnd.getValue()));
								if (torqueDiff >= torqueSubEventThresold) {
									if (!breakingDownStable) {
										prevBreakingDownStart = prevTempBreakingDownStart;
										prevBreakingDownStartBitDepth = prevTempBreakingDownStartBitDepth;
										prevBreakingDownStartHoleDepth = prevTempBreakingDownStartHoleDepth;
									}
									prevBreakingDownEnd = prevTempBreakingDownEnd;
									prevBreakingDownEndBitDepth = prevTempBreakingDownEndBitDepth;
									prevBreakingDownEndHoleDepth = prevTempBreakingDownEndHoleDepth;
									// Reset all the making up start & end values
									prevTempMakingUpEnd = null;
									prevTempMakingUpStart = null;
									// Reset temp Pickup event values
									prevTempPickUpStart = null;
									prevTempPickUpEnd = null;
									// Set breaking down stable
									breakingDownStable = true;
								}
							} else {
								// Else if the temp breakout is declining for new data and the difference to
								// the start is small, then reset it to null
								if (prevTempBreakingDownEnd != null
										&& (Math.abs(prevTempBreakingDownEnd.getValue()) > Math.abs(payload.getValue()))) {
									// A falling reading abandons the candidate only when it is
									// back within the threshold of the start. A drop that stays at
									// least the threshold away keeps both the candidate and its
									// end.
									Double torqueDiff = Math.abs(Math.abs(prevTempBreakingDownStart.getValue())
											- Math.abs(payload.getValue()));
									if (torqueDiff < torqueSubEventThresold) {
										breakingDownStable = false;
										prevTempBreakingDownStart = null;
										prevTempBreakingDownEnd = null;
									}
								} else {
									// This is the first end after the start. It can commit
									// straight away when the start and this reading already differ
									// by the threshold, and it then clears temp making up and pick
									// up just as the branch above does.
									prevTempBreakingDownEnd = payload;
									prevTempBreakingDownEndBitDepth = new DataPayload(payload.getTs(),
											"BreakingDownEndBitDepth",
											((bitDepthAvg != null) ? bitDepthAvg.getVal() : ""), "A", "UNITLESS", 1,
											true, true);
									prevTempBreakingDownEndHoleDepth = new DataPayload(payload.getTs(),
											"BreakingDownEndHoleDepth",
											((holeDepthAvg != null) ? holeDepthAvg.getVal() : ""), "A", "UNITLESS", 1,
											true, true);
									// Check if the diff is >= x and then assign as stable
									Double torqueDiff = Math.abs(Math.abs(prevTempBreakingDownStart.getValue())
											- Math.abs(prevTempBreakingDownEnd.getValue()));
									if (torqueDiff >= torqueSubEventThresold) {
										if (!breakingDownStable) {
											prevBreakingDownStart = prevTempBreakingDownStart;
											prevBreakingDownStartBitDepth = prevTempBreakingDownStartBitDepth;
											prevBreakingDownStartHoleDepth = prevTempBreakingDownStartHoleDepth;
										}
										prevBreakingDownEnd = prevTempBreakingDownEnd;
										prevBreakingDownEndBitDepth = prevTempBreakingDownEndBitDepth;
										prevBreakingDownEndHoleDepth = prevTempBreakingDownEndHoleDepth;
										// Set breaking down stable
										breakingDownStable = true;
										// Reset all the making up start & end values
										prevTempMakingUpEnd = null;
										prevTempMakingUpStart = null;
										// Reset temp Pickup event values
										prevTempPickUpStart = null;
										prevTempPickUpEnd = null;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void processPickupSubEventPayloads(DataPayload holeDepthAvg, DataPayload bitDepthAvg,
			Map<String, TreeMap<Long, List<DataPayload>>> statePayloads) {

		// A null statePayloads is skipped. An empty map passes through with no readings.
		if (statePayloads != null) {
			// Get the increasing and decreasing payload separately
			TreeMap<Long, List<DataPayload>> staticPayload = statePayloads.get("static");
			TreeMap<Long, List<DataPayload>> increasingPayload = statePayloads.get("increasing");
			TreeMap<Long, List<DataPayload>> decreasingPayload = statePayloads.get("decreasing");
			// Re-indexing by run start time gives time-ordered processing, as in the torque
			// tracker.
			TreeMap<Long, Map<String, List<DataPayload>>> inputPayloads = new TreeMap<>();

			if (increasingPayload != null) {
				for (Map.Entry<Long, List<DataPayload>> incPayloads : increasingPayload.entrySet()) {
					if (!inputPayloads.containsKey(incPayloads.getKey())) {
						inputPayloads.put(incPayloads.getKey(), new HashMap<String, List<DataPayload>>());
					}
					inputPayloads.get(incPayloads.getKey()).put("increasing", incPayloads.getValue());
				}
			}

			if (decreasingPayload != null) {
				for (Map.Entry<Long, List<DataPayload>> decPayloads : decreasingPayload.entrySet()) {
					if (!inputPayloads.containsKey(decPayloads.getKey())) {
						inputPayloads.put(decPayloads.getKey(), new HashMap<String, List<DataPayload>>());
					}
					inputPayloads.get(decPayloads.getKey()).put("decreasing", decPayloads.getValue());
				}
			}

			if (staticPayload != null) {
				for (Map.Entry<Long, List<DataPayload>> statPayloads : staticPayload.entrySet()) {
					if (!inputPayloads.containsKey(statPayloads.getKey())) {
						inputPayloads.put(statPayloads.getKey(), new HashMap<String, List<DataPayload>>());
					}
					inputPayloads.get(statPayloads.getKey()).put("static", statPayloads.getValue());
				}
			}

			// Check for pickup sub event detection
			if (inputPayloads != null) {
				// For each timestamp grouped data , process the events
				for (Map.Entry<Long, Map<String, List<DataPayload>>> payloads : inputPayloads.entrySet()) {
					// From the processed data , get the increasing and decreasing data as payload
					for (Map.Entry<String, List<DataPayload>> datapayloads : payloads.getValue().entrySet()) {
						// An accepted reading is at or after the committed breaking down end and
						// newer than the temp pick up end. When it would start a candidate, it
						// must also not be older than the bit depth average, unless that average
						// is absent.
						for (DataPayload payload : datapayloads.getValue()) {
							// If the breaking down is present , discard all data less than its ts value
							if ((prevBreakingDownEnd == null)
									|| (payload.getTs() >= prevBreakingDownEnd.getTs())) {
								// Skip data not newer than the temp pick up end
								if ((prevTempPickUpEnd == null) || ((prevTempPickUpEnd.getTs()) < payload.getTs())) {
									if ((prevTempPickUpStart != null)
											|| (prevTempPickUpEnd != null)
											|| (bitDepthAvg == null || bitDepthAvg.getTs() <= payload.getTs())) {
										// If Pick up start not set yet , using the state modelling
										if (prevTempPickUpStart == null) {
											// The first accepted block height reading becomes the
											// pick up start, with bit and hole depth snapshots
											// taken from the current averages.
											prevTempPickUpStart = payload;
											prevTempPickUpStartBitDepth = new DataPayload(payload.getTs(),
													"PickingUpStartBitDepth",
													(bitDepthAvg != null) ? bitDepthAvg.getVal() : "", "A", "UNITLESS",
													1,
													true, true);
											prevTempPickUpStartHoleDepth = new DataPayload(payload.getTs(),
													"PickingUpStartHoleDepth",
													(holeDepthAvg != null) ? holeDepthAvg.getVal() : "", "A",
													"UNITLESS", 1,
													true, true);
											pickupStable = false;
										}

										// If pick up is not detected and if the pickup end is not null
										if (!pickupStable && prevTempPickUpEnd != null
												&& (Math
														.abs(Math.abs(prevTempPickUpEnd.getValue())
																- Math.abs(payload.getValue())) > 0.0)) {
											// Before commitment, any change in block height
											// magnitude, up or down, moves the end to this
											// reading.
											prevTempPickUpEnd = payload;
											prevTempPickUpEndBitDepth = new DataPayload(payload.getTs(),
													"PickingUpEndBitDepth",
													((bitDepthAvg != null) ? bitDepthAvg.getVal() : ""), "A",
													"UNITLESS",
													1, true, true);
											prevTempPickUpEndHoleDepth = new DataPayload(payload.getTs(),
													"PickingUpEndHoleDepth",
													((holeDepthAvg != null) ? holeDepthAvg.getVal() : ""), "A",
													"UNITLESS",
													1, true, true);
										}
										// Check if the prev pick up end is assigned and the difference is not a number
										if (prevTempPickUpEnd != null
												&& !(Math
														.abs(Math.abs(prevTempPickUpEnd.getValue()) - Math
																.abs(payload.getValue())) >= 0.0)) {
											// If the block position drops, propagate the end to the start
											// it is considered that end is greater than start value anyway
											if (Math.abs(prevTempPickUpEnd.getValue()) > Math.abs(payload.getValue())) {
												// A drop that lands within
												// blockPositionSubEventThresold of the start makes
												// the temp end the committed pick up start and
												// clears the temp end, leaving pickupStable false.
												Double blockDiff = Math.abs(Math.abs(prevTempPickUpStart.getValue())
														- Math.abs(payload.getValue()));

												if (blockDiff < blockPositionSubEventThresold) {
													pickupStable = false;
													prevPickUpStart = prevTempPickUpEnd;
													prevPickUpStartBitDepth = prevTempPickUpEndBitDepth;
													prevPickUpStartHoleDepth = prevTempPickUpEndHoleDepth;

													prevTempPickUpEnd = null;
												}
											} else {
												// A drop that does not come back within the
												// threshold of the start, or a reading that is not a
												// drop, extends the end, and then the threshold test
												// runs as in the main path below.
												prevTempPickUpEnd = payload;
												prevTempPickUpEndBitDepth = new DataPayload(payload.getTs(),
														"PickingUpEndBitDepth",
														((bitDepthAvg != null) ? bitDepthAvg.getVal() : ""), "A",
														"UNITLESS", 1, true,
														true);
												prevTempPickUpEndHoleDepth = new DataPayload(payload.getTs(),
														"PickingUpEndHoleDepth",
														((holeDepthAvg != null) ? holeDepthAvg.getVal() : ""), "A",
														"UNITLESS", 1, true,
														true);
												// Check if the diff is >= x and then assign as stable
												Double blockDiff = Math.abs(Math.abs(prevTempPickUpStart.getValue())
														- Math.abs(prevTempPickUpEnd.getValue()));
												if (blockDiff >= blockPositionSubEventThresold) {
													if (!pickupStable) {
														prevPickUpStart = prevTempPickUpStart;
														prevPickUpStartBitDepth = prevTempPickUpStartBitDepth;
														prevPickUpStartHoleDepth = prevTempPickUpStartHoleDepth;
													}
													prevPickUpEnd = prevTempPickUpEnd;
													prevPickUpEndBitDepth = prevTempPickUpEndBitDepth;
													prevPickUpEndHoleDepth = prevTempPickUpEndHoleDepth;
													// Set pick up stable
													pickupStable = true;

													// Set the boolean for Pick up sub event detection
													pickupDetected = true;
												}
											}
										} else {
											// Extend the pick up end and check the difference between pick up end
											// and pick up start
											prevTempPickUpEnd = payload;
											// The end always follows the newest accepted reading,
											// so the difference is measured from the start to the
											// latest block height rather than to the highest one.
											prevTempPickUpEndBitDepth = new DataPayload(payload.getTs(),
													"PickingUpEndBitDepth",
													((bitDepthAvg != null) ? bitDepthAvg.getVal() : ""), "A",
													"UNITLESS", 1,
													true, true);
											prevTempPickUpEndHoleDepth = new DataPayload(payload.getTs(),
													"PickingUpEndHoleDepth",
													((holeDepthAvg != null) ? holeDepthAvg.getVal() : ""), "A",
													"UNITLESS", 1,
													true, true);
											// Check if the diff is >= x and then assign as stable
											Double blockPositionDiff = Math.abs(Math.abs(prevTempPickUpStart.getValue())
													- Math.abs(prevTempPickUpEnd.getValue()));
											// Example with a threshold of 30 and block heights of
											// 1.38, 29.87 and 40.87: the reading 29.87 gives
											// 28.49, so the candidate waits. The reading 40.87
											// gives 39.49, so the start and end are committed,
											// pickupStable is set, and pickupDetected switches the
											// next call's torque tracking to making up.
											if (blockPositionDiff >= blockPositionSubEventThresold) {
												// After commitment the start is frozen and only the
												// end advances, so every later reading still at
												// least the threshold from the start moves the
												// committed end.
												if (!pickupStable) {
													prevPickUpStart = prevTempPickUpStart;
													prevPickUpStartBitDepth = prevTempPickUpStartBitDepth;
													prevPickUpStartHoleDepth = prevTempPickUpStartHoleDepth;
												}
												prevPickUpEnd = prevTempPickUpEnd;
												prevPickUpEndBitDepth = prevTempPickUpEndBitDepth;
												prevPickUpEndHoleDepth = prevTempPickUpEndHoleDepth;
												// Set pick up stable
												pickupStable = true;

												// Set the boolean for Pick up sub event detection
												pickupDetected = true;
											}
										}

									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Drives one detector with thresholds of 30 through three CSV batches. Each batch's map is
	 * passed as both the raw and the target input, and the returned map is only assigned to
	 * output.
	 */
	public static void main(String... args) throws ParseException {
		// Only BC_OffBottomState gets an error value, 0.05, for the operational events helper.
		Map<String, Double> inputErrorValues = new HashMap<>();
		inputErrorValues.put(BCComplexEventStateVariables.BC_OffBottomState.getName(), 0.05d);
		// One instance across all three calls lets its fields carry progress from batch to batch.
		BCConnectionSubEventManager subEvent = new BCConnectionSubEventManager(30l, 30l);
		List<String> dataLines = new ArrayList<>();
		// RIH
		dataLines.add(
				"2007-06-26 02:42:44.026,495.8900148,495.6799926,74.85737076,1.210000043,780.999992,-0.039999341,0,0");
		dataLines.add(
				"2007-06-26 02:42:58.026,495.8900148,495.6799926,74.85737076,1.380000043,780.999992,-0.039999341,0,0");
		dataLines.add(
				"2007-06-26 02:43:12.026,495.8900148,495.6799926,74.85737076,1.220000043,780.999992,-0.039999341,0,0");
		dataLines.add(
				"2007-06-26 02:43:26.026,495.8900148,495.6799926,74.85737076,1.350000043,780.999992,-0.039999341,0,0");
		dataLines.add(
				"2007-06-26 02:43:38.986,495.8900148,495.6799926,75.89747803,1.350000043,802.0000437,-0.049999854,0,0");
		dataLines.add(
				"2007-06-26 02:43:52.982,495.8900148,495.6799926,76.0606284,1.350000043,818.0000313,-0.080000038,0,0");
		// CSV columns, in the order getPayload splits them: timestamp, hole depth, bit depth, hook
		// load, block position, pump pressure, torque, flow in and rpm.
		TimestampedEntry<String, Map<String, DataPayload>> entry0 = getPayload(dataLines, 1d, inputErrorValues);
		// The second batch repeats the first batch's last two lines, so both batches feed those
		// timestamps in.
		Map<String, DataPayload> output = subEvent.process(entry0.getValue(), entry0.getValue());
		// BreakingDown
		List<String> dataLines1 = new ArrayList<>();
		dataLines1.add(
				"2007-06-26 02:43:38.986,495.8900148,495.6799926,75.89747803,1.350000043,802.0000437,-0.049999854,0,0");
		dataLines1.add(
				"2007-06-26 02:43:52.982,495.8900148,495.6799926,76.0606284,1.350000043,818.0000313,-0.080000038,0,0");
		dataLines1.add(
				"2007-06-26 02:44:06.029,495.8900148,495.6799926,75.40801104,1.350000043,825.0000026,-34.25999833,0,0");
		dataLines1.add(
				"2007-06-26 02:44:20.026,495.8900148,495.6799926,73.92942556,1.350000043,822.9999576,-1.259999582,0,0");
		dataLines1.add(
				"2007-06-26 02:44:32.986,495.8900148,495.6799926,69.86076006,1.350000043,831.999967,-1.769999994,0,0");
		TimestampedEntry<String, Map<String, DataPayload>> entry1 = getPayload(dataLines1, 1d, inputErrorValues);
		output = subEvent.process(entry1.getValue(), entry1.getValue());
		// PickUp
		List<String> dataLines2 = new ArrayList<>();
		dataLines2.add(
				"2007-06-26 02:44:46.982,495.8900148,495.6799926,68.52492644,1.379999983,821.0000022,-0.949999943,0,0");
		dataLines2.add(
				"2007-06-26 02:45:00.029,495.8900148,495.6799926,69.2591233,1.870000121,814.0000309,-0.980000127,0,0");
		dataLines2.add(
				"2007-06-26 02:45:12.982,495.8900148,495.6799926,68.52492644,1.870000121,821.0000022,-0.949999943,0,0");
		dataLines2.add(
				"2007-06-26 02:45:27.982,495.8900148,495.6799926,68.52492644,1.559999983,821.0000022,-0.949999943,0,0");
		dataLines2.add(
				"2007-06-26 02:45:41.029,495.8900148,495.6799926,69.2591233,29.870000121,814.0000309,-0.980000127,0,0");
		dataLines2.add(
				"2007-06-26 02:45:55.029,495.8900148,495.6799926,69.2591233,40.870000121,814.0000309,-0.980000127,0,0");
		TimestampedEntry<String, Map<String, DataPayload>> entry2 = getPayload(dataLines2, 1d, inputErrorValues);
		// The third batch's block position climbs from about 1.4 to 40.87, which is enough to
		// cross the pick up threshold of 30.
		output = subEvent.process(entry2.getValue(), entry2.getValue());
	}

	private static TimestampedEntry<String, Map<String, DataPayload>> getPayload(List<String> dataLines, Double freq,
			Map<String, Double> errorValues) throws ParseException {
		// The batch timestamp is the time of the first parsed line, and 0 marks it as unset.
		long timestamp = 0;
		// Parsing ignores the single d's width, so two-digit days such as 26 still parse, and
		// times are read in the JVM's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-d HH:mm:ss.SSS");
		Map<String, List<DataPayload>> payloads = new HashMap<>();
		for (String line : dataLines) {
			// Pattern.quote makes the comma literal. A line with fewer than nine fields throws
			// ArrayIndexOutOfBoundsException.
			String points[] = line.split(Pattern.quote(","));
			Date date = sdf.parse(points[0]);
			if (timestamp == 0) {
				timestamp = date.getTime();
			}
			String holeDepth = points[1];
			String bitDepth = points[2];
			String hookLoad = points[3];
			String blockPosition = points[4];
			String sppa = points[5];
			String tqx = points[6];
			String flowIn = points[7];
			String rpm = points[8];
			// Each list is created on first use, so every channel ends up with one reading per
			// line.
			if (!payloads.containsKey("yhtime")) {
				payloads.put("yhtime", new ArrayList<>());
			}
			if (!payloads.containsKey("holeDepth")) {
				payloads.put("holeDepth", new ArrayList<>());
			}
			if (!payloads.containsKey("bitDepth")) {
				payloads.put("bitDepth", new ArrayList<>());
			}
			if (!payloads.containsKey("blockHeight")) {
				payloads.put("blockHeight", new ArrayList<>());
			}
			if (!payloads.containsKey("hookLoad")) {
				payloads.put("hookLoad", new ArrayList<>());
			}
			if (!payloads.containsKey("totalFlowIn")) {
				payloads.put("totalFlowIn", new ArrayList<>());
			}
			if (!payloads.containsKey("pumpPressure")) {
				payloads.put("pumpPressure", new ArrayList<>());
			}
			if (!payloads.containsKey("rotaryRPM")) {
				payloads.put("rotaryRPM", new ArrayList<>());
			}
			if (!payloads.containsKey("rotaryTorque")) {
				payloads.put("rotaryTorque", new ArrayList<>());
			}

			// Every reading takes the line's time as ts, the batch freq, and false for both
			// trailing flags. Units are fixed per channel.
			payloads.get("yhtime").add(new DataPayload(date.getTime(), "yhtime", String.valueOf(date.getTime()), "A",
					"UNITLESS", freq, false, false));
			payloads.get("holeDepth").add(
					new DataPayload(date.getTime(), "holeDepth", holeDepth, "A", "ft", freq, false, false));
			payloads.get("bitDepth")
					.add(new DataPayload(date.getTime(), "bitDepth", bitDepth, "A", "ft", freq, false, false));
			payloads.get("blockHeight")
					.add(new DataPayload(date.getTime(), "blockHeight", blockPosition, "A", "ft", freq, false, false));
			payloads.get("hookLoad")
					.add(new DataPayload(date.getTime(), "hookLoad", hookLoad, "A", "kkgf", freq, false, false));
			payloads.get("totalFlowIn")
					.add(new DataPayload(date.getTime(), "totalFlowIn", flowIn, "A", "gal[US]/min", freq, false, false));
			payloads.get("rotaryRPM").add(new DataPayload(date.getTime(), "rotaryRPM", rpm, "A", "rpm", freq, false, false));
			payloads.get("rotaryTorque")
					.add(new DataPayload(date.getTime(), "rotaryTorque", tqx, "A", "kN.m", freq, false, false));
			payloads.get("pumpPressure")
					.add(new DataPayload(date.getTime(), "pumpPressure", sppa, "A", "kN.m", freq, false, false));
		}
		double initialValue = 0.0;
		boolean isAutoBlockLoadEnabled = true;
		// Aggregation runs over all lines of the batch at once.
		Map<String, DataPayload> sourcePayloads = getAggregatePayloads(payloads);
		BCWellOperationalEventsUtils wellUtils = new BCWellOperationalEventsUtils(freq, errorValues, initialValue,
				isAutoBlockLoadEnabled, "");
		// The operational events are computed from the batch timestamp and the aggregates. They
		// are merged into the aggregates and again at the end of the final map, so they win any
		// key clash.
		Map<String, DataPayload> wellOE = wellUtils.getOperationalEvents(timestamp, sourcePayloads, null);
		sourcePayloads.putAll(wellOE);
		// ConcurrentHashMap rejects null keys and values, so a null entry in any merged map throws
		// NullPointerException.
		Map<String, DataPayload> values = new ConcurrentHashMap<>();
		values.putAll(sourcePayloads);
		// Channels whose key ends with _raw contribute only their first reading.
		values.putAll(payloads.entrySet().stream().filter(x -> x.getKey().endsWith("_raw"))
				.collect(Collectors.toMap(Map.Entry::getKey, x -> x.getValue().get(0))));
		values.putAll(wellOE);
		// The entry is labelled ALL and stamped with the first line's time.
		TimestampedEntry<String, Map<String, DataPayload>> result = new TimestampedEntry<String, Map<String, DataPayload>>(
				timestamp, "ALL", values);
		return result;
	}

	/**
	 * For every non-empty channel other than yhtime, builds an _avg and a _slope payload through
	 * BCAggregations. yhtime is aggregated with first and paired with a datacount of its readings.
	 */
	private static Map<String, DataPayload> getAggregatePayloads(Map<String, List<DataPayload>> resultPayloads) {
		// Call for aggregation and get the result
		Map<String, DataPayload> aggreagteOperation = new HashMap<String, DataPayload>();
		String typeOfAggregation = "";
		String yhtimeKey = null;
		List<DataPayload> dataPayloads = null;

		for (Map.Entry<String, List<DataPayload>> dtPayload : resultPayloads.entrySet()) {
			// Null or empty lists are skipped, so a channel without readings produces no keys.
			if (dtPayload.getValue() != null && !dtPayload.getValue().isEmpty()) {
				// yhtime is matched ignoring case and is set aside for the final step.
				if (!"yhtime".equalsIgnoreCase(dtPayload.getKey())) {
					// The average works on a copy of the list, while the slope receives the
					// original list.
					List<DataPayload> payloads = new ArrayList<>();
					for (DataPayload payload : dtPayload.getValue()) {
						payloads.add(payload);
					}
					if (!dtPayload.getValue().isEmpty()) {
						typeOfAggregation = "avg";
						aggreagteOperation.put(dtPayload.getKey() + "_avg",
								BCAggregations.aggregateByTypeWithName(typeOfAggregation, dtPayload.getKey() + "_avg",
										payloads));
					} else {
						String name = dtPayload.getKey() + "_avg";
						DataPayload payload = dtPayload.getValue().get(dtPayload.getValue().size() / 2);
						DataPayload nullPayload = new DataPayload(payload.getTime(), name,
								String.valueOf(BCConstants._LAS), payload.getTyp(), payload.getUom(),
								payload.getFreq(), true, false);
						aggreagteOperation.put(name, nullPayload);
					}
					if (!payloads.isEmpty()) {
						typeOfAggregation = "slope";
						aggreagteOperation.put(dtPayload.getKey() + "_slope",
								BCAggregations.aggregateByTypeWithName(typeOfAggregation, dtPayload.getKey() + "_slope",
										dtPayload.getValue()));
					} else {
						String name = dtPayload.getKey() + "_slope";
						DataPayload payload = dtPayload.getValue().get(dtPayload.getValue().size() / 2);
						DataPayload nullPayload = new DataPayload(payload.getTime(), name, "-1",
								payload.getTyp(), payload.getUom(), payload.getFreq(), true, false);
						aggreagteOperation.put(name, nullPayload);
					}
				} else {
					yhtimeKey = dtPayload.getKey();
					dataPayloads = dtPayload.getValue();
				}
			}
		}
		// The time and count entries are added only when at least one other channel produced
		// aggregates and yhtime has readings. Example: six CSV lines give a datacount of "6".
		if (!aggreagteOperation.isEmpty() && yhtimeKey != null && dataPayloads != null && !dataPayloads.isEmpty()) {
			typeOfAggregation = "first";
			aggreagteOperation.put(yhtimeKey,
					BCAggregations.aggregateByTypeWithName(typeOfAggregation, yhtimeKey, dataPayloads));
			// datacount takes the first time reading's ts and a frequency of 1.
			aggreagteOperation.put("datacount", new DataPayload(dataPayloads.get(0).getTs(), "datacount",
					String.valueOf(dataPayloads.size()), "A", "UNITLESS", 1d, true, false));
		}
		return aggreagteOperation;
	}
}
