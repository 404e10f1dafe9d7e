/*
 * Aggregates operational-event payloads over a window, keeping only the newest payload per key.
 * accumulateFn and combineFn both apply a strictly-later-timestamp rule, and deductFn drops whole
 * keys. finishFn turns the surviving map into output payloads stamped with the current time.
 * Optionally it includes one payload per key, and it always appends one payload on the configured
 * output stream. That last payload carries the state of an active event, or -1 when none is
 * active.
 */
package com.garmenex.pr.aggregator;

import com.hazelcast.function.BiConsumerEx;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.function.SupplierEx;
import com.hazelcast.jet.aggregate.AggregateOperation;
import com.hazelcast.jet.aggregate.AggregateOperation1;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.OperationalEvents;
import com.garmenex.pr.common.YhChannelConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OEOperation implements AggregateOperation1<DataPayload, Map<String, DataPayload>, List<DataPayload>> {

	private static final long serialVersionUID = 1L;
	/**
	 * Divides 1000 to give the integer rate field of every output payload; for example, 250 gives
	 * 4 and 300 gives 3.
	 */
	private int fixedLag;
	/**
	 * Name of the summary payload appended by finishFn, also used to look up its unit.
	 */
	private String outputDataStreamNm;
	/**
	 * When true, finishFn re-emits every per-key payload before the summary.
	 */
	private boolean emitDecisions;
	/**
	 * The initializer is always overwritten by the constructor; the value is passed through to
	 * each output payload.
	 */
	private boolean datapushEnable = true;
	/**
	 * Passed through unchanged to every output payload.
	 */
	private boolean event = false;

	public OEOperation(int fixedLag, String outputDataStreamNm, boolean emitDecisions, boolean datapushEnable,
			boolean event) {
		this.fixedLag = fixedLag;
		this.outputDataStreamNm = outputDataStreamNm;
		this.emitDecisions = emitDecisions;
		this.datapushEnable = datapushEnable;
		this.event = event;
	}

	private static final Logger _log = Logger.getLogger(OEOperation.class);

	@Override
	public SupplierEx<Map<String, DataPayload>> createFn() {
		return HashMap::new;
	}

	@Override
	public BiConsumerEx<? super Map<String, DataPayload>, ? super DataPayload> accumulateFn() {
		return (target, source) -> {
			final String key = source.getKey();
			final long ts = source.getTs();
			// Replacement needs a strictly greater timestamp, so on a tie the payload already
			// stored is kept.
			if (!target.containsKey(key) || (target.containsKey(key) && target.get(key).getTs() < ts)) {
				target.put(key, source);
			}

		};
	}

	@Override
	public BiConsumerEx<? super Map<String, DataPayload>, ? super Map<String, DataPayload>> combineFn() {
		return (target, source) -> {
			for (final Map.Entry<String, DataPayload> entry : source.entrySet()) {
				final String key = entry.getKey();
				final DataPayload value = entry.getValue();
				// Uses the same newest-wins rule as accumulateFn, so merging partial maps keeps
				// the latest payload per key.
				if (!target.containsKey(key)
						|| (target.containsKey(key) && target.get(key).getTs() < value.getTs())) {
					target.put(key, value);
				}
			}
		};

	}

	@Override
	public BiConsumerEx<? super Map<String, DataPayload>, ? super Map<String, DataPayload>> deductFn() {
		// Each key in source is removed outright, whatever timestamp its payload has.
		return (target, source) -> {
			for (final Map.Entry<String, DataPayload> entry : source.entrySet()) {
				// Reduces the excessively accumulated entries
				target.remove(entry.getKey());
			}
		};
	}

	@Override
	public FunctionEx<? super Map<String, DataPayload>, List<DataPayload>> finishFn() {
		return map -> {
			final List<DataPayload> outputDatalines = new ArrayList<>();
			// An empty map yields an empty list, with no summary payload.
			if (map.size() > 0) {
				try {
					DataPayload maxTsDP = null;
					// One timestamp is shared by every payload built in this call.
					final long currentTime = System.currentTimeMillis();
					for (final Map.Entry<String, DataPayload> entry : map.entrySet()) {
						final String key = entry.getKey();
						final DataPayload value = entry.getValue();
						// Only payloads whose value is the string "1" are candidates for the
						// reported state.
						if ("1".equals(value.getVal())) {
							if (maxTsDP == null || maxTsDP.getTs() < value.getTs()) {
								maxTsDP = value;
							} else {
								maxTsDP = entry.getValue();
							}
						}
						// The unit comes from the value's name in mnemonicUoMMap, falling back to
						// UNITLESS.
						if (emitDecisions) {
							outputDatalines.add(new DataPayload(currentTime, key, value.getVal(),
									"A", YhChannelConfig.mnemonicUoMMap
											.containsKey(value.getNm()) ? YhChannelConfig.mnemonicUoMMap.get(value.getNm())
													: "UNITLESS",
									1000 / fixedLag, datapushEnable, event));
						}
					}
					// The summary value is OperationalEvents.getStateByName of the chosen active
					// payload's name as a string, or "-1" when no entry had value "1".
					outputDatalines.add(new DataPayload(currentTime, outputDataStreamNm,
							String.valueOf(maxTsDP != null ? OperationalEvents.getStateByName(maxTsDP.getNm()) : -1),
							"A",
							YhChannelConfig.mnemonicUoMMap.containsKey(outputDataStreamNm)
									? YhChannelConfig.mnemonicUoMMap.get(outputDataStreamNm)
									: "UNITLESS",
							1000 / fixedLag, datapushEnable, event));
				} catch (final Exception exp) {
					// Any failure, such as fixedLag of 0 making 1000 / fixedLag throw, is logged
					// at debug level. The payloads added before the failure are still returned.
					_log.debug("OEOperation -oeAggregateOperation() -Message: Not able to process operational events operation. -Error:"
							+ exp.getMessage(), exp);
				}
			}
			return outputDatalines;
		};
	}

	@Override
	public <T> BiConsumerEx<? super Map<String, DataPayload>, ? super T> accumulateFn(int index) {
		return null;
	}

	@Override
	public <R_NEW> AggregateOperation1<DataPayload, Map<String, DataPayload>, R_NEW> andThen(
			FunctionEx<? super List<DataPayload>, ? extends R_NEW> thenFn) {
		return null;
	}

	@Override
	public int arity() {
		return 0;
	}

	@Override
	public AggregateOperation<Map<String, DataPayload>, List<DataPayload>> withAccumulateFns(
			BiConsumerEx... accumulateFns) {
		return null;
	}

	@Override
	public <NEW_T> AggregateOperation1<NEW_T, Map<String, DataPayload>, List<DataPayload>> withAccumulateFn(
			BiConsumerEx<? super Map<String, DataPayload>, ? super NEW_T> accumulateFn) {
		return null;
	}

	@Override
	public FunctionEx<? super Map<String, DataPayload>, ? extends List<DataPayload>> exportFn() {
		return null;
	}

	@Override
	public AggregateOperation1<DataPayload, Map<String, DataPayload>, Map<String, DataPayload>> withIdentityFinish() {
		return null;
	}
}
