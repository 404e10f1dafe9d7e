/*
 * Splits each incoming TimestampedEntry, whose value is a list of DataPayload, into one
 * TimestampedEntry per payload carrying that payload's time, key and value. The transient
 * nextIndex records how far emission got, so a call that stops on a full outbox resumes at the
 * first unsent payload.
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
import java.util.concurrent.locks.LockSupport;

import javax.annotation.Nonnull;

/**
 * The {@code SignalStreamPayloadListP} Processor class
 *
 */
public class SignalStreamPayloadListP extends AbstractProcessor implements Closeable, Serializable {
	
	private static final long serialVersionUID = 1L;
	private static final Logger _log = Logger.getLogger(FilterStreamsP.class);
	/**
	 * Index of the next payload to emit from the current list; it is reset to 0 once a list is
	 * finished or fails.
	 */
	private transient int nextIndex;
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
			try {
				@SuppressWarnings("unchecked")
				List<DataPayload> items = (List<DataPayload>)((TimestampedEntry<?, ?>)item).getValue();
				for(; nextIndex < items.size(); nextIndex++){
					DataPayload payload = items.get(nextIndex);
	            	// On false, nextIndex still points at this payload, so Jet's retry resends it
	            	// and none of the earlier ones.
	            	if(!tryEmit(new TimestampedEntry<>(payload.getTime(), payload.getKey(), payload.getValue())))
	            		return false;
	                LockSupport.parkUntil(100);
				}
				// Reset before returning true so the next item starts from its first payload; an
				// empty list emits nothing and just returns true.
				nextIndex = 0;
	            return true;
			} catch (Exception e) {
				if(_log.isDebugEnabled())
					_log.error("SignalStreamPayloadListP -tryProcess() -Message: Unable to process data payload. -Error:" + e.getMessage(), e);
				else
					_log.error("SignalStreamPayloadListP -tryProcess() -Message: Unable to process data payload. -Error:" + e.getMessage());
				// The item is consumed, so payloads already emitted are not sent again.
				nextIndex = 0;
				return true;
			}
	}

	@Override
	public void close() throws IOException {

	}
}
