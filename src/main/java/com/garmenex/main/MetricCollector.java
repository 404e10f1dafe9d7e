/*
 * Samples the Hazelcast node's process CPU load and used heap once per second into in-memory
 * string series, and reports processor count, memory figures and Jet tasklet thread counts. The
 * constructor takes the metrics registry from the node and finds the TaskletExecutionService by
 * reflecting over the Jet service's fields. start() then builds the inner timer task, whose gauges
 * come from that registry, and schedules it on a daemon timer. Each run appends one sample to each
 * series and empties both once sixty seconds have passed since the current window began.
 */
package com.garmenex.main;

import com.hazelcast.instance.impl.Node;
import com.hazelcast.internal.metrics.DoubleGauge;
import com.hazelcast.internal.metrics.LongGauge;
import com.hazelcast.internal.metrics.MetricsRegistry;
import com.hazelcast.internal.util.counters.Counter;
import com.hazelcast.jet.impl.JetService;
import com.hazelcast.jet.impl.execution.TaskletExecutionService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class MetricCollector {

	private MetricsRegistry metricRegistry;
	private static final String[] UNITS = new String[] { "", "K", "M", "G", "T", "P", "E" };
	private MetricCollectorGenrator metricCollectorGenrator;
	/**
	 * The daemon timer thread does not keep the JVM running by itself.
	 */
	private Timer wellValidatorDeployTimer = new Timer(true);

	private TaskletExecutionService taskLetservice;
	
	
	
	/**
	 * Copied into each task's own interval field when the task is built.
	 */
	public static long interval=1000;

	

	public MetricCollectorGenrator getMetricCollectorGenrator() {
		return metricCollectorGenrator;
	}

	public void setMetricCollectorGenrator(MetricCollectorGenrator metricCollectorGenrator) {
		this.metricCollectorGenrator = metricCollectorGenrator;
	}

	public MetricCollector(Node node) {
		this.metricRegistry = node.nodeEngine.getMetricsRegistry();

		// The cast assumes the service registered under this name is a JetService; any other type
		// throws ClassCastException out of the constructor.
		JetService service = (JetService) node.getNodeEngine().getService("hz:impl:jetService");

		// Only fields declared on the service's own class are scanned, and the last one holding a
		// TaskletExecutionService wins; with no match taskLetservice stays null and
		// getTaskLetCount returns zeros.
		for (Field f : service.getClass().getDeclaredFields()) {
			try {
				f.setAccessible(true);
				if (f.get(service) instanceof TaskletExecutionService) {
					taskLetservice = (TaskletExecutionService) f.get(service);
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

	}

	public void start() {
		// Each call builds and schedules a fresh task, so calling start twice leaves two tasks
		// sampling on the same timer.
		this.metricCollectorGenrator = new MetricCollectorGenrator();

		// The first run fires at once, then every 1000 ms at fixed rate, so runs delayed by a slow
		// one follow in quick succession.
		this.wellValidatorDeployTimer.scheduleAtFixedRate(metricCollectorGenrator, 0, 1000);
	}

	public class MetricCollectorGenrator extends TimerTask {
		
		final LongGauge runtimeAvailableProcessors = metricRegistry.newLongGauge("runtime.availableProcessors");
		final LongGauge runtimeMaxMemory = metricRegistry.newLongGauge("runtime.maxMemory");
		final LongGauge runtimeFreeMemory = metricRegistry.newLongGauge("runtime.freeMemory");
		final LongGauge runtimeTotalMemory = metricRegistry.newLongGauge("runtime.totalMemory");
		final LongGauge runtimeUsedMemory = metricRegistry.newLongGauge("runtime.usedMemory");

		final DoubleGauge osProcessCpuLoad = metricRegistry.newDoubleGauge("os.processCpuLoad");
		
		/**
		 * Length of one sampling window in milliseconds (60000).
		 */
		long maxStoreGraph=1000 * 60;	
		long startTime=0;
		long interval=MetricCollector.interval;
		
		List<String> cpuUsageSeries = new ArrayList<String>();
		List<String> heapUsageSeries=new ArrayList<String>();

		public Long getRenderProcessors() {
			return runtimeAvailableProcessors.read();
		}

		public String getRunTimeMaxMemory() {
			return numberToUnit(runtimeMaxMemory.read());
		}

		public String getRunTimeUsedMemory() {
			return numberToUnit(runtimeUsedMemory.read());
		}

		
		/**
		 * Converts a byte count to gigabytes, formatted with two decimals.
		 */
		private String numberToUnit(long number) {

			double step = 1;
			step = 1024;
			
			// For example 3221225472 bytes / 1073741824 gives "3.00"; String.format uses the
			// default locale, so the decimal separator may be a comma.
			return String.format("%.2f", (number / Math.pow(step, 3)));
		}

		
		/**
		 * Returns {blocking worker count, cooperative thread count}, each 0 when the service or
		 * its matching field is not found.
		 */
		public long[] getTaskLetCount() {
			long blockingWorkerCount = 0;
			long taskLetCount = 0;
			if (taskLetservice != null) {
				for (Field f : taskLetservice.getClass().getDeclaredFields()) {
					try {
						f.setAccessible(true);

						// Names are matched ignoring case; the casts assume Counter and Thread[],
						// and a mismatch throws ClassCastException out of the method.
						if (f.getName().equalsIgnoreCase("blockingWorkerCount")) {
							Counter blockingWorkerCounter = (Counter) f.get(taskLetservice);
							blockingWorkerCount = blockingWorkerCounter.get();
						}
						if (f.getName().equalsIgnoreCase("cooperativeThreadPool")) {
							Thread[] thrad = (Thread[]) f.get(taskLetservice);
							taskLetCount = thrad.length;
						}

					} catch (IllegalAccessException e) {
					}
				}
			}
			return new long[] { blockingWorkerCount, taskLetCount };
		}

		@Override
		public void run() {
			
			// The first run opens the window.
			if(startTime==0) {
				startTime=System.currentTimeMillis();
			}
			
			long currentTime=System.currentTimeMillis();
			
			// Clearing both lists together keeps them the same length, about sixty entries at most
			// at the one-second rate.
			if(currentTime-startTime>=maxStoreGraph) {
				cpuUsageSeries.clear();
				heapUsageSeries.clear();
				startTime=System.currentTimeMillis();
			}
			
			
			// One entry per run in each series, so index i of both lists refers to the same tick.
			cpuUsageSeries.add((String.format("%.2f",osProcessCpuLoad.read())));
			
			heapUsageSeries.add(getRunTimeUsedMemory());
			
		}

	}

}
