/*
 * Relabels short-lived operational events in a stream of timestamped payloads, each of which may
 * carry a BC_WELL_OE state. When the state switches to an event that has a configured minimum
 * duration, process stops emitting and holds the span open. Later it asks the DAO to rebuild the
 * payloads from the last emitted time onward. It emits them unchanged if the event lasted long
 * enough, or rewrites their state to the event confirmed before the span. The first process call
 * restores the persisted fields once, and close serializes the object so that a later instance can
 * resume.
 */
package com.garmenex.pr.common;

import com.datastax.driver.core.Session;
import com.garmenex.DBManager.CassandraDBManager;
import com.garmenex.DBManager.PayloadDAO;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BCSmallOECorrectionNew implements Closeable, Serializable {

	private static final long serialVersionUID = 1L;
	private Map<String, String> avgDataStreams = new ConcurrentHashMap<String, String>();
	private Map<String, String> slopeDataStreams = new ConcurrentHashMap<String, String>();
	private Map<String, Object> inputDataStreamsConfig = new ConcurrentHashMap<String, Object>();
	private BCWellOperationalEventsUtils wellOEUtils = null;
	
	private long confirmEventTime = 0L;
	private OperationalEvents prevEvent = OperationalEvents.BC_Unknown;
	private OperationalEvents delayedConfirmEvent = OperationalEvents.BC_Unknown;
	private List<TimestampedEntry<String, Map<String, DataPayload>>> delayedPayloads = new ArrayList<>();
	/**
	 * Maps event name to the minimum duration, in the same units as payload timestamps, that the
	 * event must last before it is accepted as is.
	 */
	private Map<String, Long> smallEventConfigDuration = new ConcurrentHashMap<>();
	TimestampedEntry<String, Map<String, DataPayload>> firstDelayPayload = null;
	/**
	 * True while a span is held; firstDelayPayload marks where the span opened.
	 */
	private boolean isDelayedPayloads = false;
	/**
	 * Zero means nothing has been emitted yet; process seeds it from the first payload.
	 */
	private long lastSmallOECorrectionEmittedTime = 0L;
	private String rigID = null;
	/**
	 * Transient members are not serialized, so a restored copy only supplies the plain state
	 * fields.
	 */
	private transient Session con = null;
	private transient PayloadDAO payloadDao = null;
	TimestampedEntry<String, Map<String, DataPayload>> prePayload = null;
	private transient BCSmallOECorrectionNew preSmallOECorrection = null;

	private boolean initPreviosState = false;
	private String SQl_FOR_INSERT_STATE = "INSERT INTO PreState_Data (rig_name, key, yhtime, value)";

	private static final Logger _log = Logger.getLogger(BCSmallOECorrectionNew.class);
	@SuppressWarnings("unchecked")
	public BCSmallOECorrectionNew(Double freq, Map<String, Double> errorValues,
			Map<String, Object> inputDataStreamsConfig, Map<String, Object> eventsCorrectionConfigs, JobConfiguration jobConfiguration) {

		// The value is cast to String, so the key must hold text; a missing key yields 0.
		double initalBloackLoad = Double.parseDouble(
				(String) jobConfiguration.getJobInfo().getOperatorConfig().getOrDefault("intialBlockLoad", "0"));

		// String.valueOf accepts either a Boolean or a String, and a missing key defaults to
		// enabled.
		boolean isAutoBlockLoadEnabled = Boolean.parseBoolean(String.valueOf(jobConfiguration.getJobInfo()
				.getOperatorConfig().getOrDefault("isAutoBlockLoadEnabled", "true")).toString());

		this.inputDataStreamsConfig = inputDataStreamsConfig;
		this.avgDataStreams = CommonUtils.parseDataStreams("avg", inputDataStreamsConfig);
		this.slopeDataStreams = CommonUtils.parseDataStreams("slope", inputDataStreamsConfig);
		this.wellOEUtils = new BCWellOperationalEventsUtils(freq, errorValues, initalBloackLoad, isAutoBlockLoadEnabled, "BCSmallOECorrection");
		this.rigID = jobConfiguration.getJobInfo().getRigId();
		// This connection is the one close later uses to write the serialized state.
		this.con = CassandraDBManager.getConnection();
		this.payloadDao = new PayloadDAO();

		if (eventsCorrectionConfigs != null) {
			for (Map.Entry<String, Object> eventCorrectionConfig : eventsCorrectionConfigs.entrySet()) {
				// Only map-valued groups are read; each inner entry maps an event name to a
				// duration.
				if (eventCorrectionConfig.getValue() instanceof Map) {

					Map<String, Object> eventConfigs = (Map<String, Object>) eventCorrectionConfig.getValue();
					for (Map.Entry<String, Object> eventConfig : eventConfigs.entrySet()) {

						long timeDuration = 0L;
						try {
							if (OperationalEvents.isContainName(eventConfig.getKey())) {
								OperationalEvents event = OperationalEvents.canContainName(eventConfig.getKey());
								// For example, "300" stores 300 and "-5" stores 0. A non-numeric
								// value such as "abc" throws and is only logged, leaving that
								// event unconfigured.
								timeDuration = Long.valueOf(eventConfig.getValue().toString());
								this.smallEventConfigDuration.put(event.getName(),
										timeDuration > 0 ? timeDuration : 0);
							} else {
								_log.error("BCSmallOECorrection -() -Message: Given event name not found. Name: "
										+ eventConfig.getKey() + " TimeDuration: " + timeDuration);
							}
						} catch (Exception e) {
							if (_log.isDebugEnabled())
								_log.error(
										"BCSmallOECorrection -() -Message: Unable to parse smallEventCorrectionConfigs parameter value. -Error: "
												+ e.getMessage(),
										e);
							else
								_log.error(
										"BCSmallOECorrection -() -Message: Unable to parse smallEventCorrectionConfigs parameter value. -Error: "
												+ e.getMessage());

						}
					}

				}
			}
		}

	}

	private void InitPreviosState() {

		try {
			// Loads the object that close stored under the same name and copies only the fields
			// needed to continue a held span.
			preSmallOECorrection = (BCSmallOECorrectionNew) (new PayloadDAO()).getPreStateobject(rigID,
					"BCSmallOECorrectionNew", true);

			if (preSmallOECorrection != null) {

				this.prevEvent = preSmallOECorrection.prevEvent;
				this.delayedConfirmEvent = preSmallOECorrection.delayedConfirmEvent;
				this.firstDelayPayload = preSmallOECorrection.firstDelayPayload;
				this.isDelayedPayloads = preSmallOECorrection.isDelayedPayloads;
				this.lastSmallOECorrectionEmittedTime = preSmallOECorrection.lastSmallOECorrectionEmittedTime;
				this.prePayload = preSmallOECorrection.prePayload;
			}
		} catch (Exception e) {
			_log.error(
					"BCSmallOECorrectionNew -InitPreviosState() -Message: Facing issues in initilize UnknownEventCorrectionP  -Error: "
							+ e.getMessage());

		}

	}

	public List<TimestampedEntry<String, Map<String, DataPayload>>> process(
			List<TimestampedEntry<String, Map<String, DataPayload>>> eventPayload) {

		List<TimestampedEntry<String, Map<String, DataPayload>>> resultPayloads = new ArrayList<>();
		try {
			// The flag is set even when the restore fails, so the restore is tried only once per
			// instance.
			if (!initPreviosState) {
				InitPreviosState();
				initPreviosState = true;
			}
			_log.debug("SmallOE::::: " + eventPayload);
			for (TimestampedEntry<String, Map<String, DataPayload>> curPayload : eventPayload) {
				if (lastSmallOECorrectionEmittedTime == 0) {
					lastSmallOECorrectionEmittedTime = curPayload.getTimestamp();
				}
				OperationalEvents curOperationalEvent = null;
				if (curPayload.getValue().containsKey("BC_WELL_OE")) {
					final DataPayload data = curPayload.getValue().get("BC_WELL_OE");
					// The payload value is parsed as an integer state code; a non-numeric value
					// throws and ends the whole batch through the outer catch.
					curOperationalEvent = OperationalEvents.canContainState(Integer.valueOf(data.getVal()));

				}
				// A payload without the stream inherits the previous event, so it never counts as
				// a transition.
				if (!curPayload.getValue().containsKey("BC_WELL_OE")) {
					curOperationalEvent = prevEvent;
				}

				// Steady state with no held span: the payload passes through and becomes the
				// fallback event.
				if (curOperationalEvent == prevEvent && !isDelayedPayloads) {
					resultPayloads.add(curPayload);
					delayedConfirmEvent = curOperationalEvent;

				} else if (smallEventConfigDuration.containsKey(curOperationalEvent.getName())) {
					// A span is already held, so the elapsed time is measured against the event
					// that opened it, not the current one.
					if (isDelayedPayloads && firstDelayPayload != null) {

						DataPayload delaydata1 = firstDelayPayload.getValue().get("BC_WELL_OE");

						OperationalEvents delayOperationalEvent = OperationalEvents
								.canContainState(Integer.valueOf(delaydata1.getVal()));
						if (smallEventConfigDuration.containsKey(delayOperationalEvent.getName())) {

							long timeDuration = smallEventConfigDuration.get(delayOperationalEvent.getName());
							// For example, a span opened at 1000 with duration 300 and a current
							// payload at 1250 gives 250, which is still too short.
							long timeDiff = curPayload.getTimestamp() - firstDelayPayload.getTimestamp();
							if (prevEvent.getName().equals(curOperationalEvent.getName())) {
								// The held event has now lasted long enough. Everything from the
								// last emitted time up to this payload is rebuilt and emitted
								// unchanged. Until then, no payload in this branch is added.
								if (timeDiff >= 0 && timeDiff >= timeDuration) {
									delayedPayloads = payloadDao.createPayload(rigID, lastSmallOECorrectionEmittedTime,
											curPayload.getTimestamp(), true, false, false);
									resultPayloads.addAll(delayedPayloads);
									delayedPayloads.clear();
									isDelayedPayloads = false;
									delayedConfirmEvent = curOperationalEvent;

								}
							} else {
								// Another configured event interrupts the span, so the span is
								// rebuilt only up to the previous payload, before this new event.
								delayedPayloads = payloadDao.createPayload(rigID, lastSmallOECorrectionEmittedTime,
										prePayload.getTimestamp(), true, false, false);
								if (timeDiff >= 0 && timeDiff >= timeDuration) {

									resultPayloads.addAll(delayedPayloads);
									delayedConfirmEvent = prevEvent;

								} else {
									// Short event: relabel the delayed payloads with the confirmed event
									for (TimestampedEntry<String, Map<String, DataPayload>> delayPayload : delayedPayloads) {
										if (delayPayload.getValue().containsKey("BC_WELL_OE")) {
											DataPayload delaydata = delayPayload.getValue().get("BC_WELL_OE");
											if (delaydata != null)
												delaydata.setVal(String.valueOf(delayedConfirmEvent.getState()));
										}
										resultPayloads.add(delayPayload);
									}

								}
								delayedPayloads.clear();
								// The interrupting event starts its own held span.
								firstDelayPayload = curPayload;
								isDelayedPayloads = true;
							}

						}
					} else {
						isDelayedPayloads = true;
						firstDelayPayload = curPayload;
						// The event in force before the change is kept as the label to fall back
						// on.
						delayedConfirmEvent = prevEvent;
					}

				} else {
					// An unconfigured event ends the held span. The whole span is relabeled with
					// the fallback event regardless of elapsed time.
					if (isDelayedPayloads) {
						delayedPayloads = payloadDao.createPayload(rigID, lastSmallOECorrectionEmittedTime,
								prePayload.getTimestamp(), true, false, false);
						for (TimestampedEntry<String, Map<String, DataPayload>> delayPayload : delayedPayloads) {
							if (delayPayload.getValue().containsKey("BC_WELL_OE")) {
								DataPayload delaydata = delayPayload.getValue().get("BC_WELL_OE");
								if (delaydata != null)
									delaydata.setVal(String.valueOf(delayedConfirmEvent.getState()));
							}
							resultPayloads.add(delayPayload);
						}
						delayedPayloads.clear();
						isDelayedPayloads = false;
					}
					resultPayloads.add(curPayload);
					delayedConfirmEvent = curOperationalEvent;
				}

				// These updates run for every payload, including held ones, so the next transition
				// is judged against the latest input.
				prevEvent = curOperationalEvent;
				prePayload = curPayload;
				// The result list grows across the whole batch, so this tracks the newest emitted
				// timestamp, which is where the next rebuilt span starts.
				if (!resultPayloads.isEmpty())
					lastSmallOECorrectionEmittedTime = resultPayloads.get(resultPayloads.size() - 1).getTimestamp();
			}
			_log.debug("Into smallOes:: " + resultPayloads);
		} catch (Exception e) {
			// Any failure stops the loop, and only the payloads gathered so far are returned.
			_log.error("BCSmallOECorrection -process() -Message: " + e.getMessage());
		}

		return resultPayloads;
	}

	// Stores this object's serialized state so a later run can resume from it
	@Override
	public void close() throws IOException {
		if (this != null) {
			try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(bos);) {
				// The object is Java-serialized and Base64-encoded so it can be stored as text.
				// The rig id is bound to the placeholder as the row key.
				oos.writeObject(this);
				String serializedObject = Base64.getEncoder().encodeToString(bos.toByteArray());
				StringBuffer SQL = new StringBuffer(SQl_FOR_INSERT_STATE);
				// Stored under a fixed key with the current epoch milliseconds as the time column.
				SQL.append(" VALUES(?, 'BCSmallOECorrectionNew', ")
						.append(System.currentTimeMillis()).append(", '")
						.append(serializedObject).append("')");
				con.execute(SQL.toString(), rigID);
			} catch (Exception e) {
				_log.error("BCSmallOECorrectionNew -close() -Message:", e.getMessage());
			}

		}
	}

}
