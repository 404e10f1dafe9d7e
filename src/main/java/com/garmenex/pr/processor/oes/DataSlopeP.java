/*
 * Reduces each timestamped map of payload lists to one flat list of aggregated payloads.
 * tryProcess casts the item directly to a TimestampedEntry, with no JetEvent wrapper. It applies
 * BCAggregations "slope" to each non-empty list, except the list keyed "yhtime", which gets
 * "last". All results are emitted under the input's timestamp and key, and close holds no
 * resources.
 */
package com.garmenex.pr.processor.oes;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCAggregations;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class DataSlopeP extends AbstractProcessor implements Closeable, Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger _log = Logger.getLogger(DataSlopeP.class);

	@Override
	protected void init(Processor.Context context) throws Exception {
		super.init(context);
	}

	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		try {
			@SuppressWarnings("unchecked")
			TimestampedEntry<String, Map<String, List<DataPayload>>> payloads = (TimestampedEntry<String, Map<String, List<DataPayload>>>) item;
			if (_log.isDebugEnabled())
				_log.debug("DataSlopeP::::Input Data-->" + payloads);
			List<DataPayload> targetPayloads = new ArrayList<DataPayload>();

			// A null or empty map still leads to an emitted entry, carrying an empty list.
			if (payloads.getValue() != null && !payloads.getValue().isEmpty()) {
				Map<String, List<DataPayload>> datas = payloads.getValue();
				if (datas != null && datas.size() > 0)
					for (Map.Entry<String, List<DataPayload>> data : datas.entrySet()) {
						// Failures are caught per key and logged only at debug level, so a bad
						// list loses just its own results while the remaining keys are still
						// aggregated.
						try {
							if (!"yhtime".equalsIgnoreCase(data.getKey())) {
								String typeOfAggregation = "slope";
								// This size check guards only the slope keys; the "yhtime" list is
								// passed to "last" whatever its size.
								if (data.getValue().size() > 0)
									targetPayloads.addAll(BCAggregations.aggregateByType(typeOfAggregation, payloads.getKey(), data.getValue()));
							} else
								targetPayloads.addAll(BCAggregations.aggregateByType("last", payloads.getKey(), data.getValue()));
						} catch (Exception e) {
							if (_log.isDebugEnabled())
								_log.debug("DataSlopeP -tryProcess() -Message: Unable to get data slope using payloads. -Error:" + e.getMessage(), e);
							else
								_log.debug("DataSlopeP -tryProcess() -Message: Unable to get data slope using payloads. -Error:" + e.getMessage());
						}
					}

			}
			if (_log.isDebugEnabled())
				_log.debug("DataSlopeP::::Output Data-->" + targetPayloads);

			// When tryEmit returns false, Jet retries this same item later, so the aggregation is
			// recomputed.
			return this.tryEmit(new TimestampedEntry<String, List<DataPayload>>(payloads.getTimestamp(), payloads.getKey(), targetPayloads));
		} catch (Exception e) {
			if (_log.isDebugEnabled())
				_log.error("DataSlopeP -tryProcess() -Message: Unable to process data payload. -Error:" + e.getMessage(), e);
			else
				_log.error("DataSlopeP -tryProcess() -Message: Unable to process data payload. -Error:" + e.getMessage());
		}
		// Outer failures, such as a wrong item type, are logged and the item is reported consumed
		// with nothing emitted for it.
		return true;

	}

	@Override
	public void close() throws IOException {
	}
	
}
