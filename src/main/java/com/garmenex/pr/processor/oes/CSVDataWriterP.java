/*
 * Writes each incoming batch of channel payloads as one row of output_data.csv in the working
 * directory, overwriting any earlier file. init builds the header from the output column names in
 * sorted order. tryProcess fills the same sorted columns from a batch, formats the "yhtime" column
 * as a date, quotes cells that need it and skips rows with no values. close() closes the file.
 */
package com.garmenex.pr.processor.oes;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;

import org.apache.commons.lang.time.DateFormatUtils;

public class CSVDataWriterP extends AbstractProcessor implements Closeable, Serializable {

	private static final long serialVersionUID = 1L;

	private BufferedWriter brw = null;

	/**
	 * Maps an incoming payload name to an output column name; several names mapped to one column
	 * share it.
	 */
	private Map<String, String> outputChannels;
	/**
	 * Maps each output column name to its cell value for the current row. The sorted keys fix the
	 * column order for the header and the rows alike.
	 */
	private TreeMap<String, String> outputValues = new TreeMap<String, String>();

	private static final Logger _log = Logger.getLogger(CSVDataWriterP.class);

	public CSVDataWriterP(Map<String, String> outputChannels) {

		this.outputChannels = outputChannels;
	}

	@Override
	protected void init(Processor.Context context) throws Exception {

		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> channel : outputChannels.entrySet()) {
			outputValues.put(channel.getValue(), "");
		}

		// The header and the rows both end with a trailing comma, so their fields stay aligned.
		for (Map.Entry<String, String> channel : outputValues.entrySet()) {
			builder.append(channel.getKey() + ",");
		}

		File srcFile1 = new File("output_data.csv");

		brw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(srcFile1)));
		brw.write(builder.toString() + "\n");
		brw.flush();
		super.init(context);
	}

	@SuppressWarnings({ "unchecked", "static-access", "resource" })
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {

		try {
			TimestampedEntry<String, Map<String, DataPayload>> payloads = (TimestampedEntry<String, Map<String, DataPayload>>) item;

			for (Map.Entry<String, String> data : outputValues.entrySet()) {
				// Cleared before each item so that values from an earlier batch are not repeated
				// in this row.
				data.setValue("");
			}

			// Matches on each payload's own name, not the map key. Payloads whose names are not
			// mapped are dropped, and a later payload for the same column overwrites an earlier
			// one.
			for (Map.Entry<String, DataPayload> payload : payloads.getValue().entrySet()) {
				String name = payload.getValue().getNm();
				String finalNm = outputChannels.get(name);
				if (finalNm != null) {
					if (outputValues.containsKey(finalNm))
						outputValues.put(finalNm, payload.getValue().getVal());
				}
			}
			if (brw != null) {
				StringBuilder builder = new StringBuilder();
				boolean dataExist = false;
				for (Map.Entry<String, String> data : outputValues.entrySet()) {
					if (data.getValue() != null && !data.getValue().isEmpty())
						dataExist = true;

					// Epoch milliseconds are formatted in the JVM default time zone, e.g. 0 in UTC
					// becomes 1970-01-01T00:00:00.000.
					if ("yhtime".equalsIgnoreCase(data.getKey()) && (data.getValue() != null && !data.getValue().isEmpty()))
						builder.append(DateFormatUtils.format(Long.valueOf(data.getValue()), "yyyy-MM-dd'T'HH:mm:ss.SSS")
								+ ",");
					else
						builder.append(escapeCsv(data.getValue()) + ",");

				}
				if (dataExist) {
					brw.write(builder.toString() + "\n");
					brw.flush();
				}
			}
		} catch (Exception e) {
			if (_log.isDebugEnabled())
				_log.error("CSVDataWriterP -tryProcess() -Message: Unable to process data payload. -Error:"+ e.getMessage(), e);
			else
				_log.error("CSVDataWriterP -tryProcess() -Message: Unable to process data payload. -Error:"+ e.getMessage());
		}
		// Returns true even after an error, so the item is consumed and never retried.
		return true;
	}

	/**
	 * Quotes a value that contains a comma, quote or line break, and doubles inner quotes: a"b,c
	 * becomes "a""b,c". Other values are returned unchanged.
	 */
	private static String escapeCsv(String value) {
		if (value == null || (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0
				&& value.indexOf('\r') < 0))
			return value;
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}

	@Override
	public void close() throws IOException {
		if (brw != null)
			brw.close();
	}

}
