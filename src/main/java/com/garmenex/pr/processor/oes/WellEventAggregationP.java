/*
 * Hazelcast Jet processor that gives each timestamped map of channel values an operational-event
 * code, stored under BC_WELL_OE, and forwards maps without that key unchanged. Entries flagged as
 * events are split from the numeric inputs. When delayed decisions are on, records whose event
 * cannot be settled yet wait in delayedPayloads. They are released later, often with a rewritten
 * code, based on bit-depth travel, hookload ratios, block-height movement and elapsed time.
 * Released records are queued in penddingProcessedPayloads and emitted in order, and a record that
 * repeats the last emitted code loses the key. In immediate mode each record is emitted at once.
 * With INFO logging on, every emitted record is also written as a CSV row through a writer that
 * init opens and close closes.
 */
package com.garmenex.pr.processor.oes;

import static com.hazelcast.jet.impl.JetEvent.jetEvent;

import com.hazelcast.function.FunctionEx;
import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.beans.EventPayload;
import com.garmenex.pr.beans.WellEventAggregateParams;
import com.garmenex.pr.common.BCComplexEventStateVariables;
import com.garmenex.pr.common.OperationalEvents;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * Holds its decision state in instance fields across tryProcess calls, so one instance must see
 * the records of one stream in timestamp order. init must run before the first writeCSV call.
 */
public class WellEventAggregationP extends AbstractProcessor implements Closeable,Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Hook load reference taken from hookLoad_avg while a drilling event (SlideDrilling,
	 * RotaryDrilling, SlideAssist) is confirmed. Leaving slips is judged against it, and 0.0 means
	 * no reference, which keeps the record in slips where that test applies.
	 */
	private double maxHookLoad;
	// bit depth where a delayed trip-out started
	private double delayTripOutBitDepth = 0.0;
	// bit depth where a delayed trip-in started
	private double delayTripInBitDepth = 0.0;
	/**
	 * Block height at the first record of an in-slips candidate. A value of 0.0 means no candidate
	 * is open, and a later Inslips record confirms the candidate when its block height differs
	 * from this value by more than 2.0.
	 */
	private double tempInSlipBlockHeight = 0.0;
	/**
	 * Hook load at the first record of an in-slips candidate. It replaces hookLoad_first when that
	 * value arrives as -999.25.
	 */
	private double tempInSlipHookload = 0.0;
	/**
	 * Last pending payload whose code differed from processPreviousEvent. It is relabeled and
	 * emitted again as an extra OutOfHole record when an OutOfHole event finds no earlier run to
	 * convert.
	 */
	private EventPayload processPrevPayload=null;

	private double minHookLoad;

	/**
	 * Supplies the delayed-decision switch, trip distance thresholds, decision time, unknown-state
	 * duration, bit-depth cut-off and the job configuration used for the CSV path.
	 */
	private WellEventAggregateParams aggregateParams;

	/**
	 * Event the decision logic treats as confirmed. Each incoming event is compared with it to
	 * choose a branch, and it only changes when records are released or directly emitted.
	 */
	private OperationalEvents previousEvent = OperationalEvents.BC_Undefined;

	/**
	 * Raw event of the previous record, whatever was decided for it. The bit-depth cut-off
	 * correction uses it so that only the first Inslips or Stationary record of a run is held as a
	 * correction payload.
	 */
	private OperationalEvents CorrectionPreviousEvent = OperationalEvents.BC_Undefined;

	/**
	 * Code of the last record actually emitted. Pending records whose code equals it are emitted
	 * without BC_WELL_OE, so downstream only sees code changes.
	 */
	private OperationalEvents processPreviousEvent = OperationalEvents.BC_Undefined;

	/**
	 * Records whose event is not settled yet, kept in arrival order. Each release moves the whole
	 * list into the local batch and clears it, so a record never sits in both places.
	 */
	private List<EventPayload> delayedPayloads = new ArrayList<>();
	
	/**
	 * Inslips or Stationary records seen while bit depth is below the cut-off level. They are
	 * relabeled OutOfHole when a long gap is followed by drilling or tripping in, and dropped when
	 * tripping out follows.
	 */
	private List<EventPayload> correctionEventPayloads = new ArrayList<>();

	/**
	 * Decided records waiting for emission. A record leaves this list only after tryEmit accepts
	 * it, so records refused by a full outbox are retried on the next call in the same order.
	 */
	private List<EventPayload> penddingProcessedPayloads = new ArrayList<>();

	/**
	 * Opened in init only when INFO logging is enabled, so it stays null otherwise. writeCSV and
	 * close repeat the same INFO check before touching it.
	 */
	private BufferedWriter brw = null;

	/**
	 * Sorted map of CSV columns. The header and every row iterate it in the same key order, which
	 * keeps values under the right column, and only keys registered in init are ever written.
	 */
	private TreeMap<String, String> outputValues = new TreeMap<>();

	private static final Logger _log = Logger.getLogger(WellEventAggregationP.class);

	/**
	 * Only stores the parameters; all file work is left to init so it happens on the member
	 * running the processor.
	 */
	public WellEventAggregationP(WellEventAggregateParams aggregateParams) {

		this.aggregateParams = aggregateParams;

	}

	@Override
	protected void init(Processor.Context context) throws Exception {
		super.init(context);
		// In case of INFO log level set
		
		if (_log.isInfoEnabled()) {
			// Initialize the set of feature names for printing values to
			// CSVs
			outputValues.put(BCComplexEventStateVariables.BC_BitDepthState.getName(), "");
			outputValues.put(BCComplexEventStateVariables.BC_BlockHeightState.getName(), "");
			outputValues.put(BCComplexEventStateVariables.BC_HoleDepthState.getName(), "");
			outputValues.put(BCComplexEventStateVariables.BC_HookLoadState.getName(), "");
			outputValues.put(BCComplexEventStateVariables.BC_OffBottomState.getName(), "");
			outputValues.put(BCComplexEventStateVariables.BC_OutOffHoleState.getName(), "");
			outputValues.put(BCComplexEventStateVariables.BC_PumpOnState.getName(), "");
			outputValues.put(BCComplexEventStateVariables.BC_RotaryRpmState.getName(), "");
			outputValues.put("BC_WELL_OE", "");
			outputValues.put("bitDepth_avg", "");
			outputValues.put("bitDepth_slope", "");
			outputValues.put("blockHeight_avg", "");
			outputValues.put("blockHeight_slope", "");
			outputValues.put("datacount", "");
			outputValues.put("holeDepth_avg", "");
			outputValues.put("holeDepth_slope", "");
			outputValues.put("hookLoad_avg", "");
			outputValues.put("hookLoad_slope", "");
			outputValues.put("rotaryRPM_avg", "");
			outputValues.put("rotaryRPM_slope", "");
			outputValues.put("totalFlowIn_avg", "");
			outputValues.put("totalFlowIn_slope", "");
			outputValues.put("BlockLoad", "");
			outputValues.put("PreviousBlockLoad", "");
			outputValues.put("yhtime", "");
			
			// Header is the sorted key list, each followed by a comma, so it ends with a trailing
			// comma just like the data rows.
			StringBuilder builder = new StringBuilder();
			for(Entry<String, String> channel:outputValues.entrySet())
			{
				builder.append(channel.getKey()+",");
			}
			// File name is the asset id, an underscore and output_data.csv; with asset id "W12" it
			// becomes W12_output_data.csv, and an empty id gives plain output_data.csv.
			String outputDataFileName=aggregateParams.getJobConfiguration().getJobInfo().getAssetId();
			if (!outputDataFileName.isEmpty()) {
				outputDataFileName += "_";
			}
			outputDataFileName+="output_data.csv";
			File srcFile1 = new File(aggregateParams.getJobConfiguration().getRootDir() + File.separator + outputDataFileName);
			// Opened in append mode, so a restarted job adds rows to the existing file instead of
			// overwriting it.
			brw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(srcFile1, true)));
			// FileOutputStream creates a missing file without writing to it, so a length of zero
			// marks a new file and only that gets the header line.
			if (srcFile1.length() <= 0) {
				brw.write(builder.toString() + "\n");
			}
			brw.flush();
		}

	}

	/**
	 * Returns false only when an immediate-mode emission is refused, so Jet offers the same item
	 * again; the pass-through branch returns the tryEmit result. Every other path returns true and
	 * keeps any unsent records in penddingProcessedPayloads for later calls.
	 */
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		try {
			@SuppressWarnings("unchecked")
			TimestampedEntry<String, Map<String, DataPayload>> payloads = (TimestampedEntry<String, Map<String, DataPayload>>) ((JetEvent<?>) item).payload();
			if (_log.isDebugEnabled()) {
				_log.debug("WellEventAggregationP::::Input Data-->" + payloads);
			}
			Map<String, DataPayload> sourcePayloads = payloads.getValue();
			// A null or empty map is consumed with no output.
			if (sourcePayloads == null || sourcePayloads.isEmpty()) {
				return true;
			}
			// Only maps carrying BC_WELL_OE go through the event logic; all others are forwarded
			// unchanged by the final else.
			if (sourcePayloads.containsKey("BC_WELL_OE")) {
				Map<String, DataPayload> inputPayloads = new ConcurrentHashMap<>();
				Map<String, String> outputPayloads = new ConcurrentHashMap<>();
				// Event entries, including BC_WELL_OE, go to outputPayloads as strings and become
				// the record's labels; the rest stay as DataPayload inputs for the emitted entry.
				for (Entry<String, DataPayload> inputPayload : sourcePayloads.entrySet()) {
					if (inputPayload.getValue().isEvent()) {
						outputPayloads.put(inputPayload.getKey(), inputPayload.getValue().getVal());
					} else {
						inputPayloads.put(inputPayload.getKey(), inputPayload.getValue());
					}
				}
				// Keeps the incoming timestamp and key so released records are emitted with their
				// own original time.
				TimestampedEntry<String, Map<String, DataPayload>> targetTimeentry = new TimestampedEntry<>(payloads.getTimestamp(), payloads.getKey(), inputPayloads);

				// Turns an EventPayload back into the entry that is emitted; applied only at
				// emission time, after any relabeling.
				FunctionEx<EventPayload, TimestampedEntry<String, Map<String, DataPayload>>> getParseF = EventPayload::process;

				// The code arrives as a string and is parsed as an integer; a non-numeric value
				// throws, and the outer catch logs it and drops the item.
				OperationalEvents event = OperationalEvents.canContainState(Integer.valueOf(sourcePayloads.get("BC_WELL_OE").getVal()));

				if (aggregateParams.getIsDelayedDecision()) {
					// Confirmed event as it stood before this record. correctUnknown uses it as
					// the label for an unknown run that reaches the start of its list.
					OperationalEvents tempPrevEvent = previousEvent;
					List<EventPayload> processPayloads=new ArrayList<>();
					// Confirmed state is in slips: later records wait until the motion after slips
					// is proven.
					if (previousEvent.getState() == OperationalEvents.BC_Inslips.getState()) {

						// Trip in or pump in after slips is confirmed once the bit has moved
						// deeper than tripInFt from where the candidate started.
						if (event.getState() == OperationalEvents.BC_TripIn.getState() || event.getState() == OperationalEvents.BC_PumpIn.getState()) {

							double bitDepthFirst = 0.0;
							double bitDepthLast = 0.0;
							double holeDepth = 0.0;

							if (sourcePayloads.containsKey("bitDepth_first")) {
								bitDepthFirst = sourcePayloads.get("bitDepth_first").getValue();
							}
							if (sourcePayloads.containsKey("bitDepth_last")) {
								bitDepthLast = sourcePayloads.get("bitDepth_last").getValue();
							}
							if (sourcePayloads.containsKey("holeDepth_first")) {
								holeDepth = sourcePayloads.get("holeDepth_first").getValue();
							}

							// The start depth is captured only once per candidate. On later
							// records bitDepthFirst is zeroed, so a bitDepth_last of -999.25 falls
							// back to 0 and fails the positive-depth test. Example: start 1000 and
							// tripInFt 10; a later last depth of 1012 gives 12 > 10 and releases.
							if (delayTripInBitDepth == 0.0 && bitDepthFirst != -999.25d) {
								delayTripInBitDepth = bitDepthFirst;
							} else {
								bitDepthFirst = 0.0;
							}

							if (bitDepthLast == -999.25d) {
								bitDepthLast = bitDepthFirst;
							}

							// Release: every held record takes this event's code, the current
							// record is appended with its own code, and the start depth is reset
							// for the next candidate.
							if (bitDepthLast > 0.0 && (bitDepthLast - delayTripInBitDepth) > aggregateParams.getTripInFt()) {
								processPayloads.addAll(delayedPayloads);
								delayedPayloads.clear();

								for (EventPayload processPayload : processPayloads) {
									processPayload.getEvents().put("BC_WELL_OE", String.valueOf(event.getState()));
								}
								processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
								
								delayTripInBitDepth = 0.0;
								previousEvent = event;
							} else {
								// Not far enough yet, so the record waits with the earlier
								// candidates.
								delayedPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
							}
						} else if (event.getState() == OperationalEvents.BC_TripOut.getState() || event.getState() == OperationalEvents.BC_PumpOut.getState()) {
							// Mirror of the trip-in case with the depth measured upward. Example:
							// start 1500 and last 1480 with tripOutFt 15 gives 20 > 15 and
							// releases.
							double bitDepthFirst = 0.0;
							double bitDepthLast = 0.0;

							if (sourcePayloads.containsKey("bitDepth_first")) {
								bitDepthFirst = sourcePayloads.get("bitDepth_first").getValue();
							}
							if (sourcePayloads.containsKey("bitDepth_last")) {
								bitDepthLast = sourcePayloads.get("bitDepth_last").getValue();
							}

							if (delayTripOutBitDepth == 0.0 && bitDepthFirst != -999.25d) {
								delayTripOutBitDepth = bitDepthFirst;
							} else {
								bitDepthFirst = 0.0;
							}

							if (bitDepthLast == -999.25d) {
								bitDepthLast = bitDepthFirst;
							}

							if (bitDepthLast > 0.0 && (delayTripOutBitDepth - bitDepthLast) > aggregateParams.getTripOutFt()) {
								processPayloads.addAll(delayedPayloads);
								delayedPayloads.clear();
								for (EventPayload processPayload : processPayloads) {
									processPayload.getEvents().put("BC_WELL_OE", String.valueOf(event.getState()));
								}
								processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
								delayTripOutBitDepth = 0.0;
								previousEvent = event;
							} else {
								delayedPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
							}
						} else if (event.getState() == OperationalEvents.BC_Stationary.getState() && (delayTripInBitDepth > 0 || delayTripOutBitDepth > 0.0)) {

							// Stationary while a trip candidate is open. It is released only on a
							// hook-load jump of more than 70 percent over PreviousBlockLoad.
							double hookload = 0;
							if (sourcePayloads.containsKey("hookLoad_first")) {
								hookload = sourcePayloads.get("hookLoad_first").getValue();
							}

							if (hookload == -999.25d) {
								hookload = 0.0;
							}

							double prevBlockload = 0;
							if (sourcePayloads.containsKey("PreviousBlockLoad")) {
								prevBlockload = sourcePayloads.get("PreviousBlockLoad").getValue();
							}

							double hookloadIncreaseRation = 0.0;
							// Without a positive PreviousBlockLoad the ratio stays 0 and the
							// record is held. Example: block load 20 and hookload 40 give
							// (40-20)/20*100 = 100.
							if (prevBlockload > 0.0) {
								hookloadIncreaseRation = ((hookload - prevBlockload) / prevBlockload) * 100.0;
							}

							// Release includes the current record, and all of them are relabeled
							// Stationary.
							if (hookloadIncreaseRation > 70.0) {
								delayedPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
								processPayloads.addAll(delayedPayloads);
								delayedPayloads.clear();
								for (EventPayload processPayload : processPayloads) {
									processPayload.getEvents().put("BC_WELL_OE", String.valueOf(event.getState()));
								}
								previousEvent = event;
							} else {
								delayedPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
							}
						} else if (event.getState() == OperationalEvents.BC_Unknown.getState() || event.getState() == OperationalEvents.BC_Undefined.getState()) {
							// Unknown or Undefined never decides anything; it waits for the next
							// known event.
							delayedPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
						} else {
							// Any other event ends both trip candidates before the slips exit
							// tests below.
							delayTripInBitDepth = 0.0;
							delayTripOutBitDepth = 0.0;

							// Direction states default to "0" when absent, which matches neither
							// of the opposite-direction pairs tested below.
							String bitDepthState = "0";
							if (outputPayloads.containsKey(BCComplexEventStateVariables.BC_BitDepthState.getName())) {
								bitDepthState = outputPayloads.get(BCComplexEventStateVariables.BC_BitDepthState.getName());
							}

							String blockHeightState = "0";
							if (outputPayloads.containsKey(BCComplexEventStateVariables.BC_BlockHeightState.getName())) {
								blockHeightState = outputPayloads.get(BCComplexEventStateVariables.BC_BlockHeightState.getName());
							}

							if (event.getState() == OperationalEvents.BC_RotateAndCirculate.getState() || event.getState() == OperationalEvents.BC_Circulate.getState()
									|| event.getState() == OperationalEvents.BC_Rotating.getState()) {
								// Rotate or circulate in slips: hook load is checked against the
								// drilling reference maxHookLoad.
								double currentHookLoad = 0.0;
								if (sourcePayloads.containsKey("hookLoad_avg")) {
									currentHookLoad = sourcePayloads.get("hookLoad_avg").getValue();
								}
								// Leaves slips when a reference exists and the current load is not
								// more than 3.0 below it. Example: max 200 and current 198 differ
								// by 2, so slips end; current 150 stays in slips. Held records are
								// still labeled Inslips.
								if (maxHookLoad != 0.0 && (!(maxHookLoad > currentHookLoad) || !((maxHookLoad - currentHookLoad) > 3.0))) {
									if (!delayedPayloads.isEmpty()) {
										processPayloads.addAll(delayedPayloads);
										delayedPayloads.clear();
										for (EventPayload processPayload : processPayloads) {
											processPayload.getEvents().put("BC_WELL_OE", String.valueOf(OperationalEvents.BC_Inslips.getState()));
										}
									}
									processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
									previousEvent = event;
								} else if (delayedPayloads.isEmpty()) {
									outputPayloads.put("BC_WELL_OE", String.valueOf(OperationalEvents.BC_Inslips.getState()));
									processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
									previousEvent = OperationalEvents.BC_Inslips;
								} else {
									delayedPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
								}
							} else if (event.getState() == OperationalEvents.BC_Stationary.getState() || event.getState() == OperationalEvents.BC_Inslips.getState()) {

								// Same hook-load test, but an incoming Inslips event always stays
								// in slips and relabels any held records to Inslips.
								double currentHookLoad = 0.0;
								if (sourcePayloads.containsKey("hookLoad_avg")) {
									currentHookLoad = sourcePayloads.get("hookLoad_avg").getValue();
								}

								if (event.getState() != OperationalEvents.BC_Inslips.getState() && maxHookLoad != 0.0
										&& (!(maxHookLoad > currentHookLoad) || !((maxHookLoad - currentHookLoad) > 3.0))) {
									if (!delayedPayloads.isEmpty()) {
										processPayloads.addAll(delayedPayloads);
										delayedPayloads.clear();
										for (EventPayload processPayload : processPayloads) {
											processPayload.getEvents().put("BC_WELL_OE", String.valueOf(OperationalEvents.BC_Inslips.getState()));
										}
									}
									processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
									previousEvent = event;
								} else {
									if (!delayedPayloads.isEmpty()) {
										processPayloads.addAll(delayedPayloads);
										delayedPayloads.clear();
										for (EventPayload processPayload : processPayloads) {
											processPayload.getEvents().put("BC_WELL_OE", String.valueOf(OperationalEvents.BC_Inslips.getState()));
										}
									}
									outputPayloads.put("BC_WELL_OE", String.valueOf(OperationalEvents.BC_Inslips.getState()));
									processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
									previousEvent = OperationalEvents.BC_Inslips;
								}
							} else if (("-1".equals(bitDepthState) && "1".equals(blockHeightState)) || ("1".equals(bitDepthState) && "-1".equals(blockHeightState))
									|| event.getState() == OperationalEvents.BC_SlideDrilling.getState() || event.getState() == OperationalEvents.BC_RotaryDrilling.getState()
									|| event.getState() == OperationalEvents.BC_NoDataAvailable.getState() || event.getState() == OperationalEvents.BC_OutOfHole.getState()
									|| event.getState() == OperationalEvents.BC_SlideAssist.getState()) {
								double currentHookLoad = 0.0;
								if (sourcePayloads.containsKey("hookLoad_avg")) {
									currentHookLoad = sourcePayloads.get("hookLoad_avg").getValue();
								}
								// Drilling releases held records with their own codes and
								// refreshes the hook-load reference from hookLoad_avg.
								if (event.getState() == OperationalEvents.BC_SlideDrilling.getState() || event.getState() == OperationalEvents.BC_RotaryDrilling.getState()
										|| event.getState() == OperationalEvents.BC_SlideAssist.getState()) {

									if (!delayedPayloads.isEmpty()) {
										processPayloads.addAll(delayedPayloads);
										delayedPayloads.clear();
									}
									processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
									previousEvent = event;
									maxHookLoad = currentHookLoad;
								} else if (event.getState() == OperationalEvents.BC_NoDataAvailable.getState() || event.getState() == OperationalEvents.BC_OutOfHole.getState()) {
									if (!delayedPayloads.isEmpty()) {
										processPayloads.addAll(delayedPayloads);
										delayedPayloads.clear();
									}
									for (EventPayload processPayload : processPayloads) {
										processPayload.getEvents().put("BC_WELL_OE", String.valueOf(OperationalEvents.BC_Inslips.getState()));
									}
									processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
									previousEvent = event;
									maxHookLoad = 0.0;
								} else if (maxHookLoad > currentHookLoad && (maxHookLoad - currentHookLoad) > 3.0) {

									if (!delayedPayloads.isEmpty()) {
										processPayloads.addAll(delayedPayloads);
										delayedPayloads.clear();
									}
									for (EventPayload processPayload : processPayloads) {
										processPayload.getEvents().put("BC_WELL_OE", String.valueOf(OperationalEvents.BC_Inslips.getState()));
									}
									outputPayloads.put("BC_WELL_OE", String.valueOf(OperationalEvents.BC_Inslips.getState()));
									processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
									previousEvent = OperationalEvents.BC_Inslips;
								} else {
									if (!delayedPayloads.isEmpty()) {
										processPayloads.addAll(delayedPayloads);
										delayedPayloads.clear();
									}
									processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
									previousEvent = event;
									maxHookLoad = 0.0;
								}
							} else {
								
								// Every other event waits until a later record settles it.
								delayedPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
							}
						}
					} else if ((previousEvent.getState() == OperationalEvents.BC_SlideDrilling.getState() || previousEvent.getState() == OperationalEvents.BC_SlideAssist.getState() || previousEvent.getState() == OperationalEvents.BC_RotaryDrilling.getState())
							&& (event.getState() == OperationalEvents.BC_Inslips.getState() || event.getState() == OperationalEvents.BC_Stationary.getState()
									|| event.getState() == OperationalEvents.BC_RotateAndCirculate.getState() || event.getState() == OperationalEvents.BC_Circulate.getState()
									|| event.getState() == OperationalEvents.BC_Rotating.getState())) {
						double bitDepthAvg = 0.0;
						double holeDepthAvg = 0.0;
						if (sourcePayloads.containsKey("bitDepth_avg")) {
							bitDepthAvg = sourcePayloads.get("bitDepth_avg").getValue();
						}
						if (sourcePayloads.containsKey("holeDepth_avg")) {
							holeDepthAvg = sourcePayloads.get("holeDepth_avg").getValue();

						}
						// A -999.25 depth becomes 0, so the equality test below fails and the
						// record takes the new event.
						if (holeDepthAvg == -999.25d) {
							holeDepthAvg = 0.0;
						}
						if (bitDepthAvg == -999.25d) {
							bitDepthAvg = 0.0;
						}
						
						// Bit depth exactly equal to hole depth, both positive, keeps the drilling
						// label on every released record and leaves previousEvent unchanged.
						// Example: both at 3000.5.
						if (bitDepthAvg > 0.0 && holeDepthAvg>0.0 && holeDepthAvg == bitDepthAvg) {

							delayedPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
							processPayloads.addAll(delayedPayloads);
							delayedPayloads.clear();
							for (EventPayload processPayload : processPayloads) {
								processPayload.getEvents().put("BC_WELL_OE", String.valueOf(previousEvent.getState()));
							}

						} else {
							// Otherwise held and current records all take the new event, which
							// becomes confirmed; in both cases nothing stays held.
							delayedPayloads.add(new EventPayload(outputPayloads, targetTimeentry));							
							processPayloads.addAll(delayedPayloads);
							delayedPayloads.clear();
							for (EventPayload processPayload : processPayloads) {
								processPayload.getEvents().put("BC_WELL_OE", String.valueOf(event.getState()));
							}
							previousEvent = event;
						}
					} else if (previousEvent.getState() == event.getState() && delayedPayloads.isEmpty()) {

						if ((event.getState() == OperationalEvents.BC_SlideDrilling.getState() || event.getState() == OperationalEvents.BC_RotaryDrilling.getState()
								|| event.getState() == OperationalEvents.BC_SlideAssist.getState()) && sourcePayloads.containsKey("hookLoad_avg")) {
							maxHookLoad = sourcePayloads.get("hookLoad_avg").getValue();
						}
						processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
						previousEvent = event;
					} else {
						// A non-Inslips event while an in-slips candidate is open means the
						// candidate failed, so held records labeled Inslips take the incoming
						// code.
						if (event.getState() != OperationalEvents.BC_Inslips.getState() && tempInSlipBlockHeight != 0) {
							if (!delayedPayloads.isEmpty()) {
								for (EventPayload payload : delayedPayloads) {
									OperationalEvents tempOpEvent = OperationalEvents.canContainState(Integer.valueOf((String) payload.getEvents().get("BC_WELL_OE")));
									if (tempOpEvent.getState() == OperationalEvents.BC_Inslips.getState()) {
										payload.getEvents().put("BC_WELL_OE", String.valueOf(event.getState()));
									}
								}
							}
						}

						if (event.getState() == OperationalEvents.BC_TripIn.getState() || event.getState() == OperationalEvents.BC_PumpIn.getState()) {
							// Tripping in closes any in-slips candidate.
							tempInSlipBlockHeight = 0.0;
							tempInSlipHookload = 0.0;

							double bitDepthFirst = 0.0;
							double bitDepthLast = 0.0;
							double holeDepth = 0.0;

							if (sourcePayloads.containsKey("bitDepth_first")) {
								bitDepthFirst = sourcePayloads.get("bitDepth_first").getValue();
							}
							if (sourcePayloads.containsKey("bitDepth_last")) {
								bitDepthLast = sourcePayloads.get("bitDepth_last").getValue();
							}
							if (sourcePayloads.containsKey("holeDepth_first")) {
								holeDepth = sourcePayloads.get("holeDepth_first").getValue();
							}

							if (delayTripInBitDepth == 0.0 && bitDepthFirst != -999.25d) {
								delayTripInBitDepth = bitDepthFirst;
							} else {
								bitDepthFirst = 0.0;
							}

							if (bitDepthLast == -999.25d) {
								bitDepthLast = bitDepthFirst;
							}

							// Already tripping in: a fixed 2.0 of extra depth continues the trip
							// and relabels held records. The start depth is kept, so distance
							// counts from the first start. Example: start 1000 and last 1003 give
							// 3 > 2.
							if (previousEvent.getState() == OperationalEvents.BC_TripIn.getState() || previousEvent.getState() == OperationalEvents.BC_PumpIn.getState()) {
								if (bitDepthLast > 0.0 && (bitDepthLast - delayTripInBitDepth) > 2.0) {
									processPayloads.addAll(delayedPayloads);
									delayedPayloads.clear();

									for (EventPayload processPayload : processPayloads) {
										processPayload.getEvents().put("BC_WELL_OE", String.valueOf(event.getState()));
									}

									processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
									
									previousEvent = event;
								} else {
									delayedPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
								}
							} else {
								// Coming from another event: the configurable tripInFt applies,
								// held records keep their codes and the start depth is reset on
								// release.
								if (bitDepthLast > 0.0 && (bitDepthLast - delayTripInBitDepth) > aggregateParams.getTripInFt()) {
									processPayloads.addAll(delayedPayloads);
									delayedPayloads.clear();
									processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
									delayTripInBitDepth = 0.0;
									previousEvent = event;
								} else {
									delayedPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
								}
							}

						} else if (event.getState() == OperationalEvents.BC_TripOut.getState() || event.getState() == OperationalEvents.BC_PumpOut.getState()) {
							// Mirror of the trip-in handling, with depth measured upward and
							// tripOutFt as the threshold for a new trip.
							tempInSlipBlockHeight = 0.0;
							tempInSlipHookload = 0.0;

							double bitDepthFirst = 0.0;
							double bitDepthLast = 0.0;

							if (sourcePayloads.containsKey("bitDepth_first")) {
								bitDepthFirst = sourcePayloads.get("bitDepth_first").getValue();
							}
							if (sourcePayloads.containsKey("bitDepth_last")) {
								bitDepthLast = sourcePayloads.get("bitDepth_last").getValue();
							}

							if (delayTripOutBitDepth == 0.0 && bitDepthFirst != -999.25d) {
								delayTripOutBitDepth = bitDepthFirst;
							} else {
								bitDepthFirst = 0.0;
							}

							if (bitDepthLast == -999.25d) {
								bitDepthLast = bitDepthFirst;
							}

							if (previousEvent.getState() == OperationalEvents.BC_TripOut.getState() || previousEvent.getState() == OperationalEvents.BC_PumpOut.getState()) {
								if (bitDepthLast > 0.0 && (delayTripOutBitDepth - bitDepthLast) > 2.0) {

									processPayloads.addAll(delayedPayloads);
									delayedPayloads.clear();

									for (EventPayload processPayload : processPayloads) {
										processPayload.getEvents().put("BC_WELL_OE", String.valueOf(event.getState()));
									}

									processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
									
									previousEvent = event;
								} else {
									delayedPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
								}
							} else {
								if (bitDepthLast > 0.0 && (delayTripOutBitDepth - bitDepthLast) > aggregateParams.getTripOutFt()) {
									processPayloads.addAll(delayedPayloads);
									delayedPayloads.clear();
									processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
									delayTripOutBitDepth = 0.0;
									previousEvent = event;
								} else {
									delayedPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
								}
							}

						} else if (event.getState() == OperationalEvents.BC_Stationary.getState() || event.getState() == OperationalEvents.BC_RotateAndCirculate.getState()
								|| event.getState() == OperationalEvents.BC_Circulate.getState() || event.getState() == OperationalEvents.BC_Rotating.getState()) {
							// Stationary, rotate or circulate outside slips uses the same 70
							// percent hook-load jump over PreviousBlockLoad to release and relabel
							// everything, including the current record.
							double hookload = 0;
							if (sourcePayloads.containsKey("hookLoad_first")) {
								hookload = sourcePayloads.get("hookLoad_first").getValue();
							}

							if (hookload == -999.25d) {
								hookload = 0.0;
							}

							double prevBlockload = 0;
							if (sourcePayloads.containsKey("PreviousBlockLoad")) {
								prevBlockload = sourcePayloads.get("PreviousBlockLoad").getValue();
							}

							double hookloadIncreaseRation = 0.0;
							if (prevBlockload > 0.0) {
								hookloadIncreaseRation = ((hookload - prevBlockload) / prevBlockload) * 100.0;
							}

							if (hookloadIncreaseRation > 70.0) {
								delayedPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
								processPayloads.addAll(delayedPayloads);
								delayedPayloads.clear();
								for (EventPayload processPayload : processPayloads) {
									processPayload.getEvents().put("BC_WELL_OE", String.valueOf(event.getState()));
								}
								previousEvent = event;
							} else {
								delayedPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
							}

						} else if (event.getState() == OperationalEvents.BC_Inslips.getState() && tempInSlipBlockHeight == 0.0) {
							// First Inslips record opens a candidate with its block height and
							// hookload as baseline (-999.25 becomes 0). A zero block height leaves
							// the candidate closed, so the next Inslips record starts it again.
							double blockHeightFirst = 0.0;
							if (sourcePayloads.containsKey("blockHeight_first")) {
								blockHeightFirst = sourcePayloads.get("blockHeight_first").getValue();
							}
							if (blockHeightFirst == -999.25d) {
								blockHeightFirst = 0.0;
							}
							double hookload = 0;
							if (sourcePayloads.containsKey("hookLoad_first")) {
								hookload = sourcePayloads.get("hookLoad_first").getValue();
							}
							if (hookload == -999.25d) {
								hookload = 0.0;
							}
							delayedPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
							tempInSlipBlockHeight = blockHeightFirst;
							tempInSlipHookload = hookload;
						} else if (event.getState() == OperationalEvents.BC_Undefined.getState() || event.getState() == OperationalEvents.BC_Unknown.getState()) {
							// Unknown and Undefined wait for a known event.
							delayedPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
						} else {
							// Nothing held: RotatingIn right after TripIn keeps the TripIn label,
							// RotatingOut after TripOut keeps TripOut, and anything else is
							// emitted with its own code.
							if (delayedPayloads.isEmpty()) {
								if (previousEvent.getState() == OperationalEvents.BC_TripIn.getState() && event.getState() == OperationalEvents.BC_RotatingIn.getState()) {
									outputPayloads.put("BC_WELL_OE", String.valueOf(OperationalEvents.BC_TripIn.getState()));
									processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
									previousEvent = OperationalEvents.BC_TripIn;
								} else if (previousEvent.getState() == OperationalEvents.BC_TripOut.getState() && event.getState() == OperationalEvents.BC_RotatingOut.getState()) {
									outputPayloads.put("BC_WELL_OE", String.valueOf(OperationalEvents.BC_TripOut.getState()));
									processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
									previousEvent = OperationalEvents.BC_TripOut;
								} else {
									processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
									previousEvent = event;
								}
							} else {
								String bitDepthState = "0";
								if (outputPayloads.containsKey(BCComplexEventStateVariables.BC_BitDepthState.getName())) {
									bitDepthState = outputPayloads.get(BCComplexEventStateVariables.BC_BitDepthState.getName());
								}

								String blockHeightState = "0";
								if (outputPayloads.containsKey(BCComplexEventStateVariables.BC_BlockHeightState.getName())) {
									blockHeightState = outputPayloads.get(BCComplexEventStateVariables.BC_BlockHeightState.getName());
								}

								// Inslips with an open candidate: slips are confirmed when block
								// height moved more than 2.0 from the baseline, or when 1.5 times
								// BlockLoad exceeds hookload. Example: baseline 40 and last 37
								// confirm; BlockLoad 30 against hookload 40 gives 45 > 40 and also
								// confirms.
								if (event.getState() == OperationalEvents.BC_Inslips.getState()) {

									double blockHeightLast = 0.0;
									if (sourcePayloads.containsKey("blockHeight_last")) {
										blockHeightLast = sourcePayloads.get("blockHeight_last").getValue();
									}
									// A -999.25 block height falls back to the baseline, giving
									// zero movement. A missing blockHeight_last stays 0.0, and
									// against a baseline of 40 that counts as 40 of movement.
									if (blockHeightLast == -999.25d) {
										blockHeightLast = tempInSlipBlockHeight;
									}
									double hookload = 0;
									if (sourcePayloads.containsKey("hookLoad_first")) {
										hookload = sourcePayloads.get("hookLoad_first").getValue();
									}
									if (hookload == -999.25d) {
										hookload = tempInSlipHookload;
									}
									double blockload = 0;
									if (sourcePayloads.containsKey("BlockLoad")) {
										blockload = sourcePayloads.get("BlockLoad").getValue();
									}

									if (Math.abs((blockHeightLast - tempInSlipBlockHeight)) > 2.0 || (blockload * 1.5) > hookload) {
										
										// Confirmation clears both the slips candidate and both
										// trip starts, then labels all held records and the
										// current one Inslips.
										tempInSlipBlockHeight = 0.0;
										tempInSlipHookload = 0.0;
										//Clearing TripIn and TripOut states while getting inslip
										delayTripInBitDepth=0.0;
										delayTripOutBitDepth=0.0;
										processPayloads.addAll(delayedPayloads);
										delayedPayloads.clear();
										for (EventPayload processPayload : processPayloads) {
											processPayload.getEvents().put("BC_WELL_OE", String.valueOf(OperationalEvents.BC_Inslips.getState()));
										}

										if (sourcePayloads.containsKey("hookLoad_avg")) {
											minHookLoad = sourcePayloads.get("hookLoad_avg").getValue();
										}
										outputPayloads.put("BC_WELL_OE", String.valueOf(OperationalEvents.BC_Inslips.getState()));
										processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
										previousEvent = OperationalEvents.BC_Inslips;
									} else {
										delayedPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
									}
								}

								else if (("-1".equals(bitDepthState) && "1".equals(blockHeightState)) || ("1".equals(bitDepthState) && "-1".equals(blockHeightState))
										|| event.getState() == OperationalEvents.BC_SlideDrilling.getState() || event.getState() == OperationalEvents.BC_RotaryDrilling.getState()
										|| event.getState() == OperationalEvents.BC_NoDataAvailable.getState() || event.getState() == OperationalEvents.BC_OutOfHole.getState()
										|| event.getState() == OperationalEvents.BC_SlideAssist.getState()) {
									// Held records exist and a drilling, no-data, out-of-hole or
									// opposite-direction record arrives: every candidate is
									// cleared and everything is released.
									double currentHookLoad = 0.0;
									if (sourcePayloads.containsKey("hookLoad_avg")) {
										currentHookLoad = sourcePayloads.get("hookLoad_avg").getValue();
									}
									if (event.getState() == OperationalEvents.BC_SlideDrilling.getState() || event.getState() == OperationalEvents.BC_RotaryDrilling.getState()
											|| event.getState() == OperationalEvents.BC_SlideAssist.getState()) {
										maxHookLoad = currentHookLoad;
									}
									tempInSlipBlockHeight = 0.0;
									tempInSlipHookload = 0.0;
									//Clearing TripIn and TripOut states
									delayTripInBitDepth=0.0;
									delayTripOutBitDepth=0.0;

									// RotatingIn after TripIn and RotatingOut after TripOut
									// relabel the whole release as the trip. Any other event
									// releases held records with their own codes.
									if (previousEvent.getState() == OperationalEvents.BC_TripIn.getState() && event.getState() == OperationalEvents.BC_RotatingIn.getState()) {
										processPayloads.addAll(delayedPayloads);
										delayedPayloads.clear();
										for (EventPayload processPayload : processPayloads) {
											processPayload.getEvents().put("BC_WELL_OE", String.valueOf(OperationalEvents.BC_TripIn.getState()));
										}
										outputPayloads.put("BC_WELL_OE", String.valueOf(OperationalEvents.BC_TripIn.getState()));
										processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
										previousEvent = OperationalEvents.BC_TripIn;
									} else if (previousEvent.getState() == OperationalEvents.BC_TripOut.getState() && event.getState() == OperationalEvents.BC_RotatingOut.getState()) {
										processPayloads.addAll(delayedPayloads);
										delayedPayloads.clear();
										for (EventPayload processPayload : processPayloads) {
											processPayload.getEvents().put("BC_WELL_OE", String.valueOf(OperationalEvents.BC_TripOut.getState()));
										}
										outputPayloads.put("BC_WELL_OE", String.valueOf(OperationalEvents.BC_TripOut.getState()));
										processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
										previousEvent = OperationalEvents.BC_TripOut;
									} else {
										processPayloads.addAll(delayedPayloads);
										processPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
										delayedPayloads.clear();
										previousEvent = event;
									}
								} else {
									// Every other event clears the trip starts and keeps waiting,
									// with the current record held.
									delayTripInBitDepth = 0.0;
									delayTripOutBitDepth = 0.0;
									delayedPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
								}
							}
						}
					}
					
					/*It will correct last events unknown states*/				
					if ( processPayloads.size()>= 2 ) {
			
						correctUnknown(processPayloads,tempPrevEvent);
					}
					/*It will correct delayed events unknown states with minimum specified unkown state duration by comparing with respect to previous event*/
					if( delayedPayloads.size()>=2 ) {
						
						correctUnknown(delayedPayloads,tempPrevEvent);						
						EventPayload lastPayload=delayedPayloads.get(delayedPayloads.size()-1);
						EventPayload firstPayload=delayedPayloads.get(0);
						if(aggregateParams.getDecisionTime()<Math.abs(lastPayload.getPayload().getTimestamp()-firstPayload.getPayload().getTimestamp())) {
							processPayloads.addAll(delayedPayloads);
							delayedPayloads.clear();
							previousEvent = event;
						}
						
					}
					// Collects records that were actually emitted. They are removed only after the
					// try block, so a batch cut short by a full outbox or an exception keeps its
					// unsent records.
					List<EventPayload> removePenddingPayloads = new ArrayList<>();
					try {
						// The local list is emptied here and reused below to gather correction
						// payloads.
						penddingProcessedPayloads.addAll(processPayloads);
						processPayloads.clear();
						// On OutOfHole, the run of identical codes just before the newest pending
						// record is turned into OutOfHole as well.
						if(event.getState() ==OperationalEvents.BC_OutOfHole.getState()) {
							boolean isPenddingPayloadOutOfHole=false;
							if(!penddingProcessedPayloads.isEmpty() && penddingProcessedPayloads.size()>=2) {
								EventPayload secondLastPayload=null;
								
								// Walks back from the second-to-last pending record. It stops at
								// once if the nearest code is already OutOfHole, and otherwise
								// skips records with the same code until one differs. Example:
								// [Stationary, TripOut, TripOut, OutOfHole] relabels the last
								// three as OutOfHole. A differing NoDataAvailable code ends the
								// walk without relabeling.
								for(int i=penddingProcessedPayloads.size()-2;i>=0;i--) {
									EventPayload curPayload=penddingProcessedPayloads.get(i);
									if(curPayload.getEvents().containsKey("BC_WELL_OE")) {
										OperationalEvents lastOpEvent=null;									
										if(secondLastPayload==null) {
											secondLastPayload=curPayload;
											lastOpEvent = OperationalEvents.canContainState(Integer.valueOf((String) secondLastPayload.getEvents().get("BC_WELL_OE")));
											if(lastOpEvent.getState()==OperationalEvents.BC_OutOfHole.getState()) {
												isPenddingPayloadOutOfHole=true;
												break;
											}
										}else {
											lastOpEvent = OperationalEvents.canContainState(Integer.valueOf((String) secondLastPayload.getEvents().get("BC_WELL_OE")));
										}
										
										OperationalEvents curOpEvent = OperationalEvents.canContainState(Integer.valueOf((String) curPayload.getEvents().get("BC_WELL_OE")));
										if(curOpEvent.getState()!=lastOpEvent.getState()) {
											if(curOpEvent.getState()!=OperationalEvents.BC_NoDataAvailable.getState()) {
												for(int j=i+1;j<penddingProcessedPayloads.size();j++) {
													curPayload=penddingProcessedPayloads.get(j);
													if(curPayload.getEvents().containsKey("BC_WELL_OE")) {
														curPayload.getEvents().put("BC_WELL_OE", String.valueOf(OperationalEvents.BC_OutOfHole.getState()));
													}
												}
											}
											isPenddingPayloadOutOfHole=true;
											break;
										}else {
											secondLastPayload=curPayload;
										}	
										
									}
								}							
								
							}else {
								// With fewer than two pending records, the run counts as handled
								// when the last emitted code was OutOfHole or NoDataAvailable.
								if(processPreviousEvent.getState()==OperationalEvents.BC_OutOfHole.getState() || processPreviousEvent.getState()==OperationalEvents.BC_NoDataAvailable.getState()) {
									isPenddingPayloadOutOfHole=true;
								}
							}
							
							// No run was found, so every pending record with a code becomes
							// OutOfHole. The last record that changed the code may also be emitted
							// again with that label.
							if(processPrevPayload!=null && !isPenddingPayloadOutOfHole) {
								for(int j=0;j<penddingProcessedPayloads.size();j++) {
									EventPayload curPayload=penddingProcessedPayloads.get(j);
									if(curPayload.getEvents().containsKey("BC_WELL_OE")) {
										curPayload.getEvents().put("BC_WELL_OE", String.valueOf(OperationalEvents.BC_OutOfHole.getState()));
									}
								}
								
								if(processPrevPayload.getEvents().containsKey("BC_WELL_OE")) {
									OperationalEvents prevEvent = OperationalEvents.BC_Undefined;
									// An empty code string is read as Undefined, which falls under
									// the states that produce the extra record.
									if (!((String) processPrevPayload.getEvents().get("BC_WELL_OE")).isEmpty()) {
										prevEvent = OperationalEvents.canContainState(Integer.valueOf(((String) processPrevPayload.getEvents().get("BC_WELL_OE")).trim()));
									}
									
									/*If not contains below states then it will generate one additional event with OutOfHole state*/
									if(prevEvent.getState() !=OperationalEvents.BC_SlideDrilling.getState() && prevEvent.getState() !=OperationalEvents.BC_NoDataAvailable.getState()
											&& prevEvent.getState() != OperationalEvents.BC_RotaryDrilling.getState() && prevEvent.getState() !=OperationalEvents.BC_OutOfHole.getState()
											&& prevEvent.getState() != OperationalEvents.BC_SlideAssist.getState()) {
										
										processPrevPayload.getEvents().put("BC_WELL_OE", String.valueOf(OperationalEvents.BC_OutOfHole.getState()));
										TimestampedEntry<String, Map<String, DataPayload>> resultPayload = getParseF.apply(processPrevPayload);								
										
										// Only a successful extra emission updates the last
										// emitted code and writes a CSV row; a refused one is not
										// retried.
										if (tryEmit(jetEvent(resultPayload.getTimestamp(), resultPayload))) {
											if(resultPayload.getValue().get("BC_WELL_OE") != null) {
												Map<Long , String > current_OE = new HashMap<>();
												current_OE.put(resultPayload.getTimestamp(), resultPayload.getValue().get("BC_WELL_OE").getVal());
											}
																				
											processPreviousEvent = OperationalEvents.BC_OutOfHole;
											writeCSV(resultPayload.getTimestamp(), resultPayload.getValue());
										}
									}
									
								}
							}
						}
						// Emits pending records in order. A record whose code equals the last
						// emitted one, or which has no code, loses BC_WELL_OE so only changes
						// carry it. The removal stays if tryEmit then refuses, so the retry treats
						// the record as a repeat.
						for (EventPayload payload : penddingProcessedPayloads) {
							OperationalEvents curOpEvent = processPreviousEvent;
							if (payload.getEvents().containsKey("BC_WELL_OE")) {
								curOpEvent = OperationalEvents.canContainState(Integer.valueOf((String) payload.getEvents().get("BC_WELL_OE")));
							}
							if (curOpEvent.getState() == processPreviousEvent.getState()) {
								payload.getEvents().remove("BC_WELL_OE");
							} else {
								processPrevPayload=payload;
							}
							
							TimestampedEntry<String, Map<String, DataPayload>> resultPayload = getParseF.apply(payload);
							if (tryEmit(jetEvent(resultPayload.getTimestamp(), resultPayload))) {
								if(resultPayload.getValue().get("BC_WELL_OE") != null) {
									Map<Long , String > current_OE = new HashMap<>();
									current_OE.put(resultPayload.getTimestamp(), resultPayload.getValue().get("BC_WELL_OE").getVal());
								}
								writeCSV(resultPayload.getTimestamp(), resultPayload.getValue());								
								processPreviousEvent=curOpEvent;
								removePenddingPayloads.add(payload);
							} else {
								// Stops at the first refusal so later records never overtake
								// earlier ones; the rest stay pending for the next call.
								break;
							}
						}
						// Read without a presence check; if bitDepth_first is absent the lookup
						// throws, the catch below logs it, and records emitted so far are still
						// removed.
						double currentBitDepth = sourcePayloads.get("bitDepth_first").getValue();
						// Without correction payloads, the current timestamp is used, giving a
						// zero gap that never passes the time test below.
						long previousEventTimestamp = correctionEventPayloads.isEmpty() ? payloads.getTimestamp() : correctionEventPayloads.get(correctionEventPayloads.size() - 1).getPayload().getTimestamp();
						long currentEventTimestamp = payloads.getTimestamp();

						// Correction applies only while bit depth is below the configured cut-off.
						if (currentBitDepth < aggregateParams.getBitDepthCutOffLevel()) {
							// Inslips/Stationary events that differ from the previous event are held back as correction payloads
							if (event.getState() != OperationalEvents.BC_Inslips.getState() && event.getState() != OperationalEvents.BC_Stationary.getState() || event.getState() == CorrectionPreviousEvent.getState()) {
								// Drilling, trip in, pump in or rotating in that comes more than
								// 1,800,000 ms (thirty minutes) after the last correction payload
								// relabels the collected payloads OutOfHole.
								if (correctionEventPayloads != null && !correctionEventPayloads.isEmpty() && (event.getState() == OperationalEvents.BC_RotaryDrilling.getState()
										|| event.getState() == OperationalEvents.BC_SlideDrilling.getState() || event.getState() == OperationalEvents.BC_SlideAssist.getState()
										|| event.getState() == OperationalEvents.BC_TripIn.getState() || event.getState() == OperationalEvents.BC_PumpIn.getState() || event.getState() == OperationalEvents.BC_RotatingIn.getState())) {
									if (Math.abs(currentEventTimestamp - previousEventTimestamp) > 1800000) {
										processPayloads.addAll(correctionEventPayloads);
										correctionEventPayloads.clear();

										for (EventPayload processPayload : processPayloads) {
											processPayload.getEvents().put("BC_WELL_OE", String.valueOf(OperationalEvents.BC_OutOfHole.getState()));
										}
									}

								} else if (correctionEventPayloads != null && !correctionEventPayloads.isEmpty() && (event.getState() == OperationalEvents.BC_TripOut.getState()
										|| event.getState() == OperationalEvents.BC_PumpOut.getState() || event.getState() == OperationalEvents.BC_RotatingOut.getState())) {
									correctionEventPayloads.clear();
								}
							} else {
								correctionEventPayloads.add(new EventPayload(outputPayloads, targetTimeentry));
							}

						}
						// Updated on every record that reaches this point, whatever was decided
						// for it.
						CorrectionPreviousEvent = event;
					} catch (Exception e) {
						// The full stack trace is logged only when DEBUG is enabled; otherwise
						// only the message is logged.
						if (_log.isDebugEnabled()) {
							_log.error("WellEventAggregationP -tryProcess()" + " -Message: Unable to process pendding data payload." + " -Error:" + e.getMessage(), e);
						} else {
							_log.error("WellEventAggregationP -tryProcess()" + " -Message: Unable to process pendding data payload." + " -Error:" + e.getMessage());
						}
					}
					penddingProcessedPayloads.removeAll(removePenddingPayloads);

				} else {
					// Immediate mode: the code is kept only when it changes. On a refused emission
					// previousEvent is restored and false returned, so the retried item sees the
					// same state.
					OperationalEvents priorEvent = previousEvent;
					if (previousEvent.getState() != event.getState()) {
						previousEvent = event;
					} else {
						outputPayloads.remove("BC_WELL_OE");
					}
					TimestampedEntry<String, Map<String, DataPayload>> outputPayload = getParseF.apply(new EventPayload(outputPayloads, targetTimeentry));
					if (tryEmit(jetEvent(outputPayload.getTimestamp(), outputPayload))) {
						if(outputPayload.getValue().get("BC_WELL_OE") != null) {
							Map<Long , String > current_OE = new HashMap<>();
							current_OE.put(outputPayload.getTimestamp(), outputPayload.getValue().get("BC_WELL_OE").getVal());
						}
						writeCSV(outputPayload.getTimestamp(), outputPayload.getValue());						
					} else {
						previousEvent = priorEvent;
						return false;
					}
				}
			} else {
				// Non-event maps are forwarded with their original timestamp, and the emit result
				// tells Jet whether to retry.
				return tryEmit(jetEvent(payloads.getTimestamp(), payloads));
			}
		} catch (Exception e) {
			// Any failure in the event logic is logged and the item counts as consumed, so it is
			// not retried.
			if (_log.isDebugEnabled()) {
				_log.error("WellEventAggregationP -tryProcess()" + " -Message: Unable to process data payload." + " -Error:" + e.getMessage(), e);
			} else {
				_log.error("WellEventAggregationP -tryProcess()" + " -Message: Unable to process data payload." + " -Error:" + e.getMessage());
			}
		}
		return true;
	}

	/**
	 * Needs at least two payloads, each carrying a numeric BC_WELL_OE string; both callers check
	 * the size first. It acts only when the newest record is known and the one before it is
	 * Unknown.
	 */
	public void correctUnknown(List<EventPayload> payloads,OperationalEvents prevEvent) {
		
		EventPayload lastPayload=payloads.get(payloads.size()-1);
		EventPayload lastOnePayload=payloads.get(payloads.size()-2);
		OperationalEvents lastOpEvent = OperationalEvents.canContainState(Integer.valueOf((String) lastPayload.getEvents().get("BC_WELL_OE")));
		OperationalEvents lastOneEvent = OperationalEvents.canContainState(Integer.valueOf((String) lastOnePayload.getEvents().get("BC_WELL_OE")));
		
		if(lastOpEvent.getState()!=OperationalEvents.BC_Unknown.getState() && lastOneEvent.getState()==OperationalEvents.BC_Unknown.getState()) {
			long timeDuration=0L;
			long latestTime=lastOnePayload.getPayload().getTimestamp();
			OperationalEvents delayEvent=OperationalEvents.BC_Unknown;
			//counting unknown state duration
			for(int i=payloads.size()-2;i>=0;i--) {
			
				delayEvent = OperationalEvents.canContainState(Integer.valueOf((String) payloads.get(i).getEvents().get("BC_WELL_OE")));
			
				if(delayEvent.getState()!=OperationalEvents.BC_Unknown.getState()) {
					break;
				}
				timeDuration=latestTime-payloads.get(i).getPayload().getTimestamp();				
			}
			
			
			//it will correct unknown states
			if(timeDuration<aggregateParams.getUnknownTimeDuration()) {
				for(int i=payloads.size()-2;i>=0;i--) {
					OperationalEvents upEvent = OperationalEvents.canContainState(Integer.valueOf((String) payloads.get(i).getEvents().get("BC_WELL_OE")));
					if(upEvent.getState()!=OperationalEvents.BC_Unknown.getState()) {
						break;
					}
				
					if(delayEvent.getState()==OperationalEvents.BC_Unknown.getState()) {
						payloads.get(i).getEvents().put("BC_WELL_OE", String.valueOf(prevEvent.getState()));
					}else {
						payloads.get(i).getEvents().put("BC_WELL_OE", String.valueOf(delayEvent.getState()));
					}
				}
			}
		}
		
	}

	/**
	 * Writes one row per emitted record, and only when INFO is enabled. All columns are blanked
	 * first so values from the previous row never carry over; keys not registered in init are
	 * ignored.
	 */
	public void writeCSV(long timestamp, Map<String, DataPayload> resultPayloads) {
		if (_log.isInfoEnabled()) {
			try {
				for (Entry<String, String> data : outputValues.entrySet()) {
					data.setValue("");
				}
				for (Entry<String, DataPayload> resultPayload : resultPayloads.entrySet()) {
					if (outputValues.containsKey(resultPayload.getKey())) {
						outputValues.put(resultPayload.getKey(), resultPayload.getValue().getVal());
					}
				}
				StringBuilder builder = new StringBuilder();
				for (Entry<String, String> data : outputValues.entrySet()) {
					// The yhtime column is written as the record timestamp, formatted yyyy-MM-dd
					// HH:mm:ss.SSS in the JVM default time zone, but only when the payload
					// supplied a non-empty yhtime value.
					if ("yhtime".equalsIgnoreCase(data.getKey()) && data.getValue() != null && !data.getValue().isEmpty()) {
						builder.append(DateFormatUtils.format(timestamp, "yyyy-MM-dd HH:mm:ss.SSS") + ",");
					} else {
						builder.append(data.getValue() + ",");
					}
				}
				// Flushed after every row so the file is current while the job runs.
				brw.write(builder.toString() + "\n");
				brw.flush();
			} catch (Exception e) {
				
			}
		}
	}
	/**
	 * Closes the writer only under the same INFO condition that opened it; brw is null when init
	 * did not open it.
	 */
	@Override
	public void close() throws IOException {
		if (_log.isInfoEnabled()) {
			if (brw != null) {
				brw.close();
			}
		}
		
	}

}
