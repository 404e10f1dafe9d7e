/*
 * Splits each incoming List of DataPayload into separate items and emits them one at a time in
 * list order.
 */
package com.garmenex.pr.processor;

import com.hazelcast.jet.core.AbstractProcessor;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.processor.oes.FilterStreamsP;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import javax.annotation.Nonnull;

public class PayloadListParserP extends AbstractProcessor implements Closeable, Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger _log = Logger.getLogger(FilterStreamsP.class);

	/**
	 * Index of the next element to emit. It is kept across calls so that Jet's retry with the same
	 * list resumes here instead of re-emitting earlier elements.
	 */
	private int emitIndex;
	
	@SuppressWarnings("unchecked")
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		try {
			List<DataPayload> items = (List<DataPayload>)item ;
			for(; emitIndex < items.size(); emitIndex++) {
				if(!tryEmit(items.get(emitIndex))) {
					return false;
				}
			}
		}catch (Exception e) {
			// The stack trace is logged only when debug logging is on.
			if(_log.isDebugEnabled()) {
				_log.error("PayloadListParserP -tryProcess() -Message: Unable to process data payload. -Error:" + e.getMessage(), e);
			} else {
				_log.error("PayloadListParserP -tryProcess() -Message: Unable to process data payload. -Error:" + e.getMessage());
			}
		}
		// Reset after the whole list is sent, or after a failure such as a non-List item, which is
		// logged and dropped.
		emitIndex = 0;
		return true;
	}
	
	@Override
	public void close() throws IOException {
		// Nothing to release
	}
}
