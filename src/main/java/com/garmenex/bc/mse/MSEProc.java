package com.garmenex.bc.mse;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.datamodel.Tuple2;
import com.hazelcast.jet.datamodel.WindowResult;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.Payload;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCConstants;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.annotation.Nonnull;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * Jet processor fed with the MSE window results. For each window it takes the latest value of
 * rotaryRPM, rotaryTorque, ROP and wob, computes the mechanical specific energy, emits it as
 * BC_MSE and appends one CSV row.
 */
public class MSEProc extends AbstractProcessor implements Closeable, Serializable {

	private static final long serialVersionUID = 1L;

	/** Input stream keys, in CSV column order after yhtime. */
	private static final String[] CHANNELS = { "rotaryRPM", "rotaryTorque", "ROP", "wob" };
	private static final String OUTPUT_NAME = "BC_MSE";
	//Constant key shared by all emitted entries
	private final String CONSTANT_KEY = "ALL";

	private String operatorName;
	private String outputDir;
	private JobConfiguration jobConfiguration = null;
	private BufferedWriter brw = null;

	private static final Logger _log = Logger.getLogger(MSEProc.class);

	/**
	 * Constructor
	 * @param operatorName
	 * @param outputDir
	 * @param jobConfiguration
	 */
	public MSEProc(String operatorName, String outputDir, JobConfiguration jobConfiguration) {
		this.operatorName = operatorName;
		this.outputDir = outputDir;
		this.jobConfiguration = jobConfiguration;
	}

	/**
	 * Opens <outputDir>/<operatorName>_[<assetId>_]mse.csv in append mode, as DysFunctionP does,
	 * and only when INFO logging is on. The header goes in only while the file is empty.
	 */
	@Override
	protected void init(Processor.Context context) throws Exception {
		_log.info("Initilize MSEProc processor.");
		if (_log.isInfoEnabled()) {
			String fileName = jobConfiguration.getJobInfo().getAssetId();
			if (!fileName.isEmpty()) {
				fileName = fileName + "_";
			}
			fileName = fileName + "mse.csv";

			File outputFile = new File(outputDir + File.separator + operatorName + "_" + fileName);
			brw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile, true)));
			if (outputFile.length() <= 0) {
				StringBuilder builder = new StringBuilder("yhtime,");
				for (String channel : CHANNELS) {
					builder.append(channel + ",");
				}
				brw.write(builder.toString() + OUTPUT_NAME + "\n");
			}
			brw.flush();
		}
	}

	/**
	 * The item is JetEvent<WindowResult<Tuple2<MSEAggreatePayload, Map<Long,
	 * List<MSEAggreatePayload>>>>>; f0 holds every payload of the window by timestamp. The MSE is
	 * the formula of MSEOperator.mseOperation:
	 * (4*wob)/(3.14*8.5^2*1000) + (480*rpm*torque)/(8.5^2*ROP*1000), where a channel without a
	 * value in the window counts as 1.0. It is stamped with the latest timestamp of the window.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		try {
			WindowResult<Tuple2<MSEAggreatePayload, Map<Long, List<MSEAggreatePayload>>>> windowResult = (WindowResult<Tuple2<MSEAggreatePayload, Map<Long, List<MSEAggreatePayload>>>>) ((JetEvent<?>) item)
					.payload();
			MSEAggreatePayload aggregate = windowResult.result().f0();
			if (aggregate == null || aggregate.getPayloads().isEmpty()) {
				return true;
			}

			// Walked in timestamp order, so a later sample of a channel replaces an earlier one.
			Map<String, Double> latestValues = new HashMap<String, Double>();
			for (Long ts : new TreeSet<Long>(aggregate.getPayloads().keySet())) {
				for (Payload payload : aggregate.getPayloads().get(ts)) {
					latestValues.put(payload.getChannelId(), payload.getValue());
				}
			}
			double rpm = latestValues.getOrDefault("rotaryRPM", 1.0);
			double torque = latestValues.getOrDefault("rotaryTorque", 1.0);
			double rop = latestValues.getOrDefault("ROP", 1.0);
			double wob = latestValues.getOrDefault("wob", 1.0);
			double mse = (4 * wob) / (3.14 * Math.pow(8.5, 2) * 1000) + (480 * rpm * torque) / (Math.pow(8.5, 2) * rop * 1000);
			// If the formatted text does not parse back, the unrounded value is kept.
			try {
				mse = Double.valueOf(BCConstants.decimal.format(mse));
			} catch (Exception e) {
			}

			long timestamp = aggregate.getTimestamp();
			Map<String, DataPayload> streamingPayload = new HashMap<String, DataPayload>();
			streamingPayload.put(OUTPUT_NAME, new DataPayload(timestamp, OUTPUT_NAME, String.valueOf(mse), "A", "UNITLESS", 1.0, true, false));
			TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<String, Map<String, DataPayload>>(
					timestamp, CONSTANT_KEY, streamingPayload);

			// Nothing above changes state, so a refused item is simply computed again.
			if (!tryEmit(JetEvent.jetEvent(targetTimeEntry.getTimestamp(), targetTimeEntry))) {
				return false;
			}
			writeCSV(timestamp, latestValues, mse);
		} catch (Exception e) {
			if (_log.isDebugEnabled()) {
				_log.error("MSEProc -tryProcess() -JobName: " + jobConfiguration.getJobInfo().getJobName() + " -Message: Unable to process data payload. -Error:" + e.getMessage(), e);
			} else {
				_log.error("MSEProc -tryProcess() -JobName: " + jobConfiguration.getJobInfo().getJobName() + " -Message: Unable to process data payload. -Error:" + e.getMessage());
			}
		}
		return true;
	}

	/**
	 * One row: the UTC time, the channel values used (empty when absent) and the MSE.
	 */
	private void writeCSV(long timestamp, Map<String, Double> latestValues, double mse) {
		if (_log.isInfoEnabled()) {
			try {
				StringBuilder builder = new StringBuilder(DateFormatUtils.formatUTC(timestamp, "yyyy-MM-dd HH:mm:ss.SSS") + ",");
				for (String channel : CHANNELS) {
					builder.append((latestValues.containsKey(channel) ? String.valueOf(latestValues.get(channel)) : "") + ",");
				}
				brw.write(builder.toString() + mse + "\n");
				brw.flush();
			} catch (Exception e) {
				if (_log.isDebugEnabled()) {
					_log.error("-JobName: " + jobConfiguration.getJobInfo().getJobName() + " There is some problem while log mse into csv file : " + e.getMessage(), e);
				} else {
					_log.error("-JobName: " + jobConfiguration.getJobInfo().getJobName() + " There is some problem while log mse into csv file : " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Close the log file while close the job execution.
	 */
	@Override
	public void close() throws IOException {
		if (brw != null) {
			brw.close();
		}
	}
}
