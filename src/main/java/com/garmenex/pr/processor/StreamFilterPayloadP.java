/*
 * Forwards one by one those payloads of each TimestampedEntry whose name is in the configured
 * channel list, dropping all others. nextIndex remembers the position inside the current list, so
 * a retry after a refused emit resumes at the refused payload instead of re-sending earlier ones.
 */
package com.garmenex.pr.processor;

import com.hazelcast.jet.core.AbstractProcessor;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A stream filter payload data processor
 *
 */
public class StreamFilterPayloadP extends AbstractProcessor implements Closeable, Serializable {
	
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** The channels. */
	private List<String> channels;

	/** Index of the next payload to process in the current item. */
	private transient int nextIndex;
	
	/**
	 * Constructor
	 * 
	 * @param channels
	 */
	public StreamFilterPayloadP(@Nonnull List<String> channels) {
		this.channels = channels;
	}


	@SuppressWarnings("unchecked")
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		TimestampedEntry<Long, List<DataPayload>> items = (TimestampedEntry<Long, List<DataPayload>>) item;
		List<DataPayload> payloads = items.getValue();
		// Starts at nextIndex and leaves it on the refused payload when returning false. Example:
		// in a list of five, payload 3 is refused, so the retry begins at index 3.
		for (; nextIndex < payloads.size(); nextIndex++) {
			DataPayload dataPayload = payloads.get(nextIndex);
			// Exact, case-sensitive match on the payload name, checked by a linear scan of the
			// channel list.
			if (channels.contains(dataPayload.getNm())) {
				if (!tryEmit(dataPayload)) {
					return false;
				}
			}
		}
		// Reset after the whole list is handled so the next item starts at index 0.
		nextIndex = 0;
		return true;
	}


	@Override
	public void close() throws IOException {
	}

}
