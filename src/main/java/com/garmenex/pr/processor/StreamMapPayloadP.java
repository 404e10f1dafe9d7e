/*
 * Turns a list of DataPayload, or a single DataPayload, into TimestampedEntry records keyed by the
 * payload's key and value. Each record is stamped with the current system time, which is also
 * written back into the payload with setTs. For lists, nextIndex and pendingTs let a retry resume
 * at the refused entry with the same time. Items of other types are dropped, and any exception is
 * logged and the item discarded.
 */
package com.garmenex.pr.processor;

import com.hazelcast.jet.core.AbstractProcessor;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.processor.oes.FilterStreamsP;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A stream map payload data processor
 *
 */
public class StreamMapPayloadP extends AbstractProcessor implements Closeable, Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** The Constant _log. */
	private static final Logger _log = Logger.getLogger(FilterStreamsP.class);

	/** Index of the next list entry to emit when a list item is retried. */
	private int nextIndex;

	/** Timestamp used for the list item being retried. */
	private long pendingTs;

	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		try {
			// A retry is recognised by nextIndex > 0. If the very first entry (index 0) was
			// refused, nextIndex is 0 and the retry takes a new time.
			long sys_ts = nextIndex > 0 ? pendingTs : System.currentTimeMillis();
			if (item instanceof List) {
				@SuppressWarnings("unchecked")
				List<DataPayload> items = (List<DataPayload>) item;
				for (int i = nextIndex; i < items.size(); i++) {
					DataPayload dataPayload = items.get(i);
					dataPayload.setTs(sys_ts);
					if (!tryEmit(new TimestampedEntry<>(sys_ts, dataPayload.getKey(),
							dataPayload.getValue()))) {
						// Example: in a list of four, entry 2 is refused, so nextIndex becomes 2
						// and the retry re-stamps and emits entries 2 and 3 with the saved time.
						nextIndex = i;
						pendingTs = sys_ts;
						return false;
					}
				}
				nextIndex = 0;
			} else if (item instanceof DataPayload) {
				DataPayload dataPayload = (DataPayload) item;
				dataPayload.setTs(sys_ts);
				if (!tryEmit(new TimestampedEntry<>(sys_ts, dataPayload.getKey(),
						dataPayload.getValue()))) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			// Resets the resume position so a failed list does not make the next item start
			// midway.
			nextIndex = 0;
			if (_log.isDebugEnabled()) {
				_log.error("StreamMapPayloadP -tryProcess() -Message: Unable to process data payload. -Error:"
						+ e.getMessage(), e);
			} else {
				_log.error("StreamMapPayloadP -tryProcess() -Message: Unable to process data payload. -Error:"
						+ e.getMessage());
			}
		}
		// return true for ignoring the exception.
		return true;
	}

	@Override
	public void close() throws IOException {
	}

}
