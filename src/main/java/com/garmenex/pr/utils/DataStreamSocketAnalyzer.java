/*
 * Builds a Jet DAG that averages incoming DataPayloads per key over sliding windows and starts it
 * on a new local Jet member. ListIteratorP flattens list items into single payloads stamped with
 * one arrival time, and it resumes a partly emitted list after backpressure. Three generator
 * methods write test lines, two through a NettyServer and one into a file.
 */
package com.garmenex.pr.utils;

import com.google.common.util.concurrent.AtomicDouble;
import com.hazelcast.function.ConsumerEx;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.function.SupplierEx;
import com.hazelcast.function.ToDoubleFunctionEx;
import com.hazelcast.jet.Jet;
import com.hazelcast.jet.aggregate.AggregateOperation1;
import com.hazelcast.jet.aggregate.AggregateOperations;
import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.config.JetConfig;
import com.hazelcast.jet.core.DAG;
import com.hazelcast.jet.core.Edge;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.core.SlidingWindowPolicy;
import com.hazelcast.jet.core.Vertex;
import com.hazelcast.jet.core.processor.DiagnosticProcessors;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCSinks;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.common.NettyServer;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import javax.annotation.Nonnull;

public class DataStreamSocketAnalyzer {

	public static void main(String[] args) throws Exception {

		// to build job for test

		FunctionEx<TimestampedEntry<String, Object>, DataPayload> toDataPayloadF = (x -> DataPayload.fromTimestampedEntry(x));

		String assetid = "SS_WELL", subassetId = "";
		// The same map goes unchanged to the source and sink factories. winPolicy is built from
		// literals, so editing windowLength or slideBy here does not change the averaging window.
		Map<String, Object> adaptorContext = new HashMap<>();
		adaptorContext.put("remoteIP", "localhost");
		adaptorContext.put("adaptorPort", "1883");
		adaptorContext.put("assetID", assetid);
		adaptorContext.put("subAssetId", subassetId);
		adaptorContext.put("msgRetained", "false");
		adaptorContext.put("qos", "1");
		adaptorContext.put("brokerType", "mosquitto");
		adaptorContext.put("cleanSession", "true");
		adaptorContext.put("autoReconnect", "true");
		adaptorContext.put("maxInflight", "65000");
		adaptorContext.put("windowLength", "10000");
		adaptorContext.put("slideBy", "1000");
		adaptorContext.put("fixedLag", "1000");
		adaptorContext.put("connectionTimeout", "60000");
		adaptorContext.put("type", "MQTT");
		adaptorContext.put("id", "yellowhammer");
		adaptorContext.put("sourcename", "raw-data");
		adaptorContext.put("sinkname", "process-data");

		SlidingWindowPolicy winPolicy = SlidingWindowPolicy.slidingWinPolicy(10000, 1000);

		// The intersection cast makes the lambda serializable; each payload's value passes through
		// Double.valueOf before averaging.
		AggregateOperation1<DataPayload, ?, Double> avg = AggregateOperations.averagingDouble((ToDoubleFunctionEx<DataPayload> & Serializable) n -> Double.valueOf(n.getValue()));

		DAG dag = new DAG();
		Vertex vertexA = dag.newVertex("yhDataStream", BCSources._JetMapSourceP(adaptorContext));

		Vertex vertexB = dag.newVertex("writeLogger", DiagnosticProcessors.writeLoggerP())
				.localParallelism(1);

		Vertex vertexC = dag.newVertex("mapSink", BCSinks._JetMapSinkP(adaptorContext, toDataPayloadF))
				.localParallelism(1);

		// Lists are split into single payloads, averaged per channel over winPolicy, and each
		// average goes both to the logger and to the sink map.
		Vertex listIterator = dag.newVertex("listIterator", ListIteratorP.supplier()).localParallelism(1);
		Vertex watermarks = dag.newVertex("watermarks", BCSources._PayloadWatermarksP(1000)).localParallelism(1);
		Vertex average = dag.newVertex("average", BCSources._PayloadWindowP(DataPayload::getKey, winPolicy, avg))
				.localParallelism(1);
		// The average vertex's ordinal 0 edge goes to the logger and its ordinal 1 edge to the
		// sink.
		dag.edge(Edge.between(vertexA, listIterator)).edge(Edge.between(listIterator, watermarks))
				.edge(Edge.between(watermarks, average)).edge(Edge.from(average).to(vertexB))
				.edge(Edge.from(average, 1).to(vertexC));

		JetConfig config = new JetConfig();
		// With multicast discovery off, the member does not join others found on the network that
		// way.
		config.getHazelcastConfig().getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
		Jet.newJetInstance(config).newJob(dag);

		// main returns after parking for one second; nothing here waits for or cancels the job.
		LockSupport.parkNanos(TimeUnit.SECONDS.toNanos(1));

	}

	static class ListIteratorP extends AbstractProcessor {

		/**
		 * Index of the next list element to emit; it is non-zero only while a list is partly
		 * emitted.
		 */
		private int emittedCount;
		/**
		 * Timestamp of the list in progress, reused on its retry so that all its elements carry
		 * one time.
		 */
		private long pendingTs;

		@Override
		protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
			// For example, if the third emit of a five-element list is refused, emittedCount is
			// left at 2 and the retry resumes at index 2 with the same ts. A refused single
			// payload still has emittedCount 0 on retry, so it gets a new time.
			long ts = emittedCount == 0 ? System.currentTimeMillis() : pendingTs;
			pendingTs = ts;
			if (item instanceof List) {
				List<DataPayload> items = (List<DataPayload>) item;
				for (Iterator<DataPayload> iterator = items.listIterator(emittedCount); iterator.hasNext();) {
					DataPayload dataPayload = (DataPayload)iterator.next();
					dataPayload.setTs(ts);
					if (!tryEmit(dataPayload)) {
						return false;
					}
					emittedCount++;
				}
				emittedCount = 0;
			} else if (item instanceof DataPayload) {
				DataPayload dataPayload = (DataPayload)item;
				dataPayload.setTs(ts);
				return tryEmit(dataPayload);
			}
			return true;
		}

		public static <T> SupplierEx<Processor> supplier() {
			return (SupplierEx<Processor> & Serializable) () -> new ListIteratorP();
		}
	}

	
	 
/**
 * For each channel handed to the NettyServer callback, a new single-thread scheduler writes a line
 * every 10 ms. COUNTER and index are shared by all channels.
 */
private static void startGenerator(String host, int port) throws Exception { 
  
  AtomicDouble COUNTER = new AtomicDouble(1.0);
AtomicInteger index = new AtomicInteger(1);
 NettyServer nettyServer = new
 NettyServer(port,channel -> Executors.newScheduledThreadPool(1).scheduleAtFixedRate(()
	 -> {

		// index runs from 1 to 9: after channel-9 it reaches 10, which resets it to 1 before the
		// next write.
		if (index.get() % 10 == 0)
			index.set(1);
		double sourceValue = COUNTER.addAndGet(1.0);
		// Lines read millis,value,channel-N, with values 2.0, 3.0 and so on, since COUNTER starts
		// at 1.0 and is incremented before use.
		channel.writeAndFlush(System.currentTimeMillis() + "," + sourceValue + ",channel-" + index.getAndAdd(1) + "\n");
	}, 0L, 10, TimeUnit.MILLISECONDS)	, ConsumerEx.noop()); 
	nettyServer.start();
 }
 

	private static void xstartGenerator(String host, int port) throws Exception {
		
		AtomicInteger index = new AtomicInteger(100000);
		NettyServer server = new NettyServer(port, (channel) -> {
			String content = "";
			double min = 10, max = 100, data = 0;
			long now = 0;
			// Loops without end inside the callback, writing one millis,value line per second with
			// values 1.0, 2.0 and so on; an interrupted sleep is ignored.
			while (true) {
				data += 1;
				now = (System.currentTimeMillis());
				content = now+","+data+"\n";
				channel.writeAndFlush(content);
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {}
			}
			
		},ConsumerEx.noop());
		server.start();
	}

	private static void startGenerator(File tempDir) throws Exception {

		// FileWriter without append truncates the file first. Each line holds the millis and a
		// random value in [10, 100), flushed at once.
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(tempDir))) {
			while (true) {
				double min = 10, max = 100;
				double data = min + (Math.random() * (max - min));
				long now = (System.currentTimeMillis());
				bw.write(now + "," + data);
				bw.newLine();
				bw.flush();
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {
					bw.close();
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

}
