package com.garmenex.pr.operator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.garmenex.TestSupport;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.Payload;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.processor.oes.CSVBatchDataReaderP;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.core.test.TestInbox;
import com.hazelcast.jet.core.test.TestOutbox;
import com.hazelcast.jet.core.test.TestProcessorContext;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.StreamSourceStage;

/** What the operator tests share: the operators' CSV source, a bounded job run, a processor run. */
public final class OperatorJobs {

	/** Epoch ms of the first CSV row, 2021-03-01 00:00:00 UTC; rows follow at 1 s. */
	public static final long T0 = 1614556800000L;

	private OperatorJobs() {
	}

	/** A CSV file at 1 s from T0: the header, then each row's values after the DateTime cell. */
	public static File csv(Path dir, String header, List<String> rows) throws IOException {
		StringBuilder text = new StringBuilder("DateTime," + header + "\n");
		for (int i = 0; i < rows.size(); i++) {
			text.append(String.format("2021-03-01 00:%02d:%02d,", i / 60, i % 60)).append(rows.get(i)).append("\n");
		}
		return TestSupport.file(dir, "well.csv", text.toString());
	}

	/** The source the operator constructors join: CSVBatchDataReaderP over the file, via BCSources. */
	public static StreamSourceStage<Payload> csvSource(Pipeline pipeline, File csv, Map<String, String> inputChannels,
			JobConfiguration jobConfiguration) {
		Map<String, Object> yhconfig = new HashMap<>(Map.of("datePattern", "yyyy-MM-dd HH:mm:ss"));
		CSVBatchDataReaderP reader = new CSVBatchDataReaderP(yhconfig, new HashMap<>(Map.of("filePath", csv.getPath())),
				inputChannels, new HashMap<>(), jobConfiguration);
		FunctionEx<Processor.Context, CSVBatchDataReaderP.FileReader> context = ctx -> new CSVBatchDataReaderP.FileReader(reader);
		return pipeline.readFrom(BCSources._CSVBatchDataReaderP(reader, context));
	}

	/** Runs the pipeline as a job until done holds, at most the given seconds; then cancels it. */
	public static boolean runUntil(Pipeline pipeline, String jobName, BooleanSupplier done, int seconds) throws InterruptedException {
		Job job = TestSupport.jet().newJob(pipeline, new JobConfig().setName(jobName));
		try {
			long end = System.currentTimeMillis() + seconds * 1000L;
			while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			return done.getAsBoolean();
		} finally {
			job.cancel();
		}
	}

	/**
	 * Gives the items to the processor one at a time, in order, and returns all it emitted; a
	 * Runnable among them is run at its turn instead.
	 */
	public static List<Object> process(Processor processor, Object... items) throws Exception {
		TestOutbox outbox = new TestOutbox(1000);
		processor.init(outbox, new TestProcessorContext().setJetInstance(TestSupport.jet()));
		List<Object> emitted = new ArrayList<>();
		for (Object item : items) {
			if (item instanceof Runnable) {
				((Runnable) item).run();
				continue;
			}
			TestInbox inbox = new TestInbox();
			inbox.add(item);
			processor.process(0, inbox);
			outbox.drainQueueAndReset(0, emitted, false);
		}
		return emitted;
	}
}
