/*
 * Feeds eight drilling channels from JetEvent payloads into fixed-size sliding windows, runs a
 * Python model through PyToucanetCompute on each full window, and emits a BC_WELL_OE event
 * whenever the predicted label changes. The model and the windows are built lazily on the first
 * item, on the Jet thread that will use them. A thread-local owner lets a later instance close an
 * interpreter left behind by a closed one. Emitted events pass through pendingEvents so a full
 * outbox never loses them, and both tryProcess overloads and complete drain that queue first. When
 * info logging is on, label changes, and under debug the raw windows, are appended to CSV files
 * under the job's root directory.
 */
package com.garmenex.pr.processor.oes;

import com.google.common.collect.EvictingQueue;
import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.Payload;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.PyToucanetCompute;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.annotation.Nonnull;

import org.apache.commons.lang.time.DateFormatUtils;

public class MLEventP extends AbstractProcessor implements Closeable,Serializable{

	private static final long serialVersionUID = 1L;
	private	BufferedWriter brw = null;
	private	BufferedWriter rawInputbrw = null;
	/**
	 * Passed to the model's initialize call together with the unit; the constructor always
	 * overwrites this default.
	 */
	private int hookload_delta=45;
	private JobConfiguration jobConfiguration;
	private final String CONSTANT_KEY = "ALL";
	private PyToucanetCompute pyToucanetCompute = null;
	private String MLconfigFilePath = "";
	private String MLmoduleFilePath = "";
	/**
	 * Replaced in intQueue by the model's window size plus one before any queue is created, so the
	 * initial 7 never sizes a queue.
	 */
	private int pythonWindow = 7;
	/**
	 * Per-channel windows created by intQueue; they are null until the first item arrives, and
	 * each drops its oldest value once it holds pythonWindow entries.
	 */
	private Queue<Double> hd_QueueIn = null;
	private Queue<Double> bpQueueIn = null;
	private Queue<Double> bhQueueIn = null;
	private Queue<Double> hlQueueIn = null;
	private Queue<Double> firQueueIn = null;
	private Queue<Double> rpmaQueueIn = null;
	private Queue<Double> ropQueueIn = null;
	private Queue<Double> labelQueueIn = null;
	private Queue<Long> timeQueueIn = null;
	/**
	 * Last predicted label, carried across runs so a change is also detected at the boundary
	 * between two windows; because it starts at 0.0, an initial 0.0 prediction emits nothing.
	 */
	private double prevEvent = 0.0;
	/**
	 * Events already built but not yet accepted by the outbox, kept in emission order.
	 */
	private Queue<Object> pendingEvents = new ArrayDeque<>();

	private final static Logger _log=Logger.getLogger(MLEventP.class);
	/**
	 * Remembers which instance last created an interpreter on the current thread.
	 */
	private static final ThreadLocal<MLEventP> threadOwner = new ThreadLocal<MLEventP>();
	/**
	 * Set by close, possibly from another thread, hence volatile; the next instance on this thread
	 * reads it to decide whether the old interpreter may be closed.
	 */
	private volatile boolean closed = false;

	public MLEventP(JobConfiguration jobConfiguration, int hookload_delta, String MLconfigFilePath, String MLmoduleFilePath) {

		this.MLconfigFilePath = MLconfigFilePath;
		this.MLmoduleFilePath = MLmoduleFilePath;
		this.jobConfiguration = jobConfiguration;
		this.hookload_delta = hookload_delta;

	}

	@Override
	protected void init(Processor.Context context) throws Exception {

		super.init(context);

		if(_log.isInfoEnabled()) {

			// Only the keys are used, to form the comma-separated header line; the values stay
			// empty.
			HashMap<String, String> outputValues = new HashMap<String, String>();
			outputValues.put("yhtime", "");
			outputValues.put("BC_WELL_OE", "");
			outputValues.put("blockHeight", "");
			outputValues.put("bitDepth", "");
			outputValues.put("holeDepth", "");
			outputValues.put("totalFlowIn", "");	
			outputValues.put("hookLoad", "");
			outputValues.put("ROP", "");
			outputValues.put("rotaryRPM", "");
			

			StringBuilder builder=new StringBuilder();
			for (Map.Entry<String, String> channel : outputValues.entrySet()) {

				builder.append(channel.getKey() + ",");
			}
			
			String outputDataFileName = "output_data.csv";
			File outputFile=new File(jobConfiguration.getRootDir() + File.separator + outputDataFileName);
			// Opened in append mode, so each start keeps adding to the same file; the header goes
			// in only while the file is still empty.
			brw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile,true)));

			if (outputFile.length() <= 0){

				brw.write(builder.toString()+"\n");
			}

			brw.flush();
			
			// The raw input file exists only under debug logging, so otherwise rawInputbrw stays
			// null and writeCSV skips it.
			if (_log.isDebugEnabled()) {
				String inputputDataFileName = "raw_input_data.csv";
				File rawInputFile=new File(jobConfiguration.getRootDir() + File.separator + inputputDataFileName);
				rawInputbrw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(rawInputFile,true)));

				if (rawInputFile.length() <= 0){

					rawInputbrw.write(builder.toString()+"\n");
				}

				rawInputbrw.flush();
			}
		}
		
	}
	
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {

		// Undelivered events from an earlier window go out first; returning false makes Jet offer
		// this same item again, so no value is added to the windows twice.
		if(!emitPending()) {
			return false;
		}

		try {

			// An item that is not a JetEvent carrying a Payload throws ClassCastException, which
			// is logged and the item is dropped.
			Payload payload = (Payload) ((JetEvent) item).payload();
			String unit = "feet" ;
			ArrayList<String> modulesPath = new ArrayList<>();


			modulesPath.add(MLmoduleFilePath);
	        if(pyToucanetCompute == null) {
		        
				// Jep allows one open interpreter per thread, and only that thread may close it.
				// Jet closes the processors of a cancelled or restarted job on another thread, so
				// the interpreter a closed MLEventP left open on this Jet thread is closed here.
				MLEventP previous = threadOwner.get();
				if(previous != null && previous.closed && previous.pyToucanetCompute != null) {
					previous.pyToucanetCompute.GetInstance().close();
				}
				pyToucanetCompute = new PyToucanetCompute(modulesPath);
				threadOwner.set(this);
				try {
					pyToucanetCompute.initialize(MLconfigFilePath, hookload_delta, unit);
					// intQueue takes its size from the initialized model, so it must run after
					// initialize.
					intQueue();
				} catch(Exception e) {
					// A failed start leaves no model, so the next item builds it again.
					PyToucanetCompute failed = pyToucanetCompute;
					pyToucanetCompute = null;
					failed.GetInstance().close();
					throw e;
				}
				// The label window is filled with zeros once; nothing else adds to or polls it, so
				// every run passes the same pythonWindow zeros.
				for(int i = 0 ; i < pythonWindow; i++) {
					labelQueueIn.add(0.0);
				}
	      
			}
	        

	        // Channel ids match case-insensitively and an unmatched id is ignored; a value for a
	        // channel whose window is full evicts that channel's oldest value.
	        if(payload.getChannelId().equalsIgnoreCase("blockHeight")) {
	        	bhQueueIn.add(payload.getValue());
	        }else if(payload.getChannelId().equalsIgnoreCase("bitDepth")) {
	        	bpQueueIn.add(payload.getValue());
	        }else if(payload.getChannelId().equalsIgnoreCase("holeDepth")) {
	        	hd_QueueIn.add(payload.getValue());
	        }else if(payload.getChannelId().equalsIgnoreCase("hookLoad")) {
	        	hlQueueIn.add(payload.getValue());
	        }else if(payload.getChannelId().equalsIgnoreCase("totalFlowIn")) {
	        	firQueueIn.add(payload.getValue());
	        }else if(payload.getChannelId().equalsIgnoreCase("rotaryRPM")) {
	        	rpmaQueueIn.add(payload.getValue());
	        }else if(payload.getChannelId().equalsIgnoreCase("ROP")) {
	        	ropQueueIn.add(payload.getValue());
	        }else if(payload.getChannelId().equalsIgnoreCase("yhtime")) {
	        	// The time channel carries epoch milliseconds as a Double, truncated to long here
	        	// and later formatted as UTC.
	        	Double temp = payload.getValue();
	        	timeQueueIn.add(temp.longValue());
	        }
	        
	        // run the model only once every channel has a full window
	        if(hd_QueueIn.size() == pythonWindow && bpQueueIn.size() == pythonWindow && 
	        		bhQueueIn.size() == pythonWindow && hlQueueIn.size() == pythonWindow && 
	        		firQueueIn.size() == pythonWindow && rpmaQueueIn.size() == pythonWindow 
	        		&& ropQueueIn.size() == pythonWindow && timeQueueIn.size() == pythonWindow) {
	        	

	        	// Timestamps reach the model as UTC strings with millisecond precision.
	        	ArrayList<String> timestamp_list = new ArrayList<>();
	    		for(Long temp: timeQueueIn){
	    			timestamp_list.add(DateFormatUtils.formatUTC(temp,  "yyyy-MM-dd HH:mm:ss.SSS").toString());			
	    		}
	    		
	    		// Queues have no index access, so list copies are taken; the i-th position across
	    		// all channel copies forms one sample row.
	    		List<Long> timeList = new ArrayList<>(timeQueueIn);
	    		if(_log.isDebugEnabled()) {
	    			for(int i = 0; i < hd_QueueIn.size(); i++){
	    					writeCSV(timeList.get(i), "0", Double.parseDouble(new ArrayList<>(hd_QueueIn).get(i).toString()), 
	    					Double.parseDouble(new ArrayList<>(bpQueueIn).get(i).toString()), 
	    					Double.parseDouble(new ArrayList<>(bhQueueIn).get(i).toString()), 
	    					Double.parseDouble(new ArrayList<>(hlQueueIn).get(i).toString()), 
	    					Double.parseDouble(new ArrayList<>(firQueueIn).get(i).toString()), 
	    					Double.parseDouble(new ArrayList<>(rpmaQueueIn).get(i).toString()), 
	    					Double.parseDouble(new ArrayList<>(ropQueueIn).get(i).toString()),
	    					rawInputbrw);
	    		
	    			}
	    		}
	    		// Each argument is a fresh list built from a window.
	    		pyToucanetCompute.run(timestamp_list, new ArrayList<>(hd_QueueIn), 
	    				new ArrayList<>(bpQueueIn), new ArrayList<>(bhQueueIn), new ArrayList<>(hlQueueIn),
	    				new ArrayList<>(firQueueIn), new ArrayList<>(rpmaQueueIn), new ArrayList<>(ropQueueIn), new ArrayList<>(labelQueueIn));
	    		
	    		ArrayList< Double> _yPredicted = pyToucanetCompute.get_yPredicted();
	    		
	    		// The last prediction is not used; with pythonWindow 7 and seven predictions,
	    		// indexes 0 to 5 are checked against timeList. An empty result makes the bound -1
	    		// and skips the loop.
	    		for(int i=0; i < _yPredicted.size() - 1; i++) {
	    			
	    			double currentEvent = Double.parseDouble(String.valueOf(_yPredicted.get(i)));
	    			long currentTime = timeList.get(i);
	    			
	    			Map<String, DataPayload> statePayloads = new HashMap<String, DataPayload>();
	    			statePayloads.put("BC_WELL_OE", new DataPayload(currentTime, "BC_WELL_OE", String.valueOf(currentEvent), "A", "UNITLESS", 1., true, true));
	    			
	    			TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry	= new TimestampedEntry<>(currentTime, CONSTANT_KEY,statePayloads);
	    			
	    			// Only transitions are emitted: predictions 0, 0, 2, 2, 1 after a previous
	    			// label of 0 give events at the third and fifth samples.
	    			if(currentEvent != prevEvent) {
	    				
	    				writeCSV(currentTime, String.valueOf(currentEvent), 
	    						Double.parseDouble(new ArrayList<>(hd_QueueIn).get(i).toString()), 
	    						Double.parseDouble(new ArrayList<>(bpQueueIn).get(i).toString()), 
	    						Double.parseDouble(new ArrayList<>(bhQueueIn).get(i).toString()), 
	    						Double.parseDouble(new ArrayList<>(hlQueueIn).get(i).toString()), 
	    						Double.parseDouble(new ArrayList<>(firQueueIn).get(i).toString()), 
	    						Double.parseDouble(new ArrayList<>(rpmaQueueIn).get(i).toString()), 
	    						Double.parseDouble(new ArrayList<>(ropQueueIn).get(i).toString()),
	    						brw);
	    				
	    				// The event time is the sample's own timestamp, so downstream stages see
	    				// the model output at the time of its input.
	    				pendingEvents.add(JetEvent.jetEvent(targetTimeEntry.getTimestamp(), targetTimeEntry));
	    			}
	    			
	    			prevEvent = currentEvent;
	    		}
	    		// Whatever the outbox refuses stays queued and goes out on the next tryProcess or
	    		// complete call, before new input is taken.
	    		emitPending();
	    		
                // Slides the windows by four: with pythonWindow 7, three samples per channel
                // remain, so the next run needs four new values from every channel and consecutive
                // windows overlap by three.
                for(int i = 0; i < 4; i++) {
                	hd_QueueIn.poll();
    	        	bpQueueIn.poll();
    	        	bhQueueIn.poll();
    	        	hlQueueIn.poll();
    	        	firQueueIn.poll();
    	        	rpmaQueueIn.poll();
    	        	ropQueueIn.poll();
    	        	timeQueueIn.poll();
                }
	    		
	    	}
			
			
		} catch(Exception e) {
			
			// Any failure, including a failed model start, is logged and the item counts as
			// processed, so it is not retried.
			if(_log.isDebugEnabled()) {
				
				_log.error("MLEventP -tryProcess() -Message: Unable to process data payload. -Error:"+e.getMessage(),e);
			}else {
				
				_log.error("MLEventP -tryProcess() -Message: Unable to process data payload. -Error:"+e.getMessage());
			}
		}
		

		return true;
	}
	
	/**
	 * Emits in queue order and removes an event only after the outbox accepts it, so a refused
	 * event is retried first next time; true means the queue is empty.
	 */
	private boolean emitPending() {
		while(!pendingEvents.isEmpty()) {
			if(!tryEmit(pendingEvents.peek())) {
				return false;
			}
			pendingEvents.poll();
		}
		return true;
	}

	/**
	 * Called by Jet when no input is waiting, letting queued events drain even without new items.
	 */
	@Override
	public boolean tryProcess() {
		return emitPending();
	}

	@Override
	public boolean complete() {
		return emitPending();
	}

	private void intQueue() {
		
		// One more than the model's window size, so a window size of 6 gives queues of 7.
		pythonWindow = pyToucanetCompute.getWindowSize() + 1;
		hd_QueueIn = EvictingQueue.create(pythonWindow);
		bpQueueIn = EvictingQueue.create(pythonWindow);
		bhQueueIn = EvictingQueue.create(pythonWindow);
		hlQueueIn = EvictingQueue.create(pythonWindow);
		firQueueIn = EvictingQueue.create(pythonWindow);
		rpmaQueueIn = EvictingQueue.create(pythonWindow);
		ropQueueIn = EvictingQueue.create(pythonWindow);
		labelQueueIn = EvictingQueue.create(pythonWindow);
		timeQueueIn = EvictingQueue.create(pythonWindow);
	}


	/**
	 * Writes one comma-separated row ending in a comma, in the order flow in, ROP, block height,
	 * hole depth, UTC time, hook load, bit depth, RPM and event, and flushes it at once. Nothing
	 * is written unless info logging is on and the writer exists. Write errors are logged, not
	 * thrown.
	 */
	public void writeCSV (long timestamp, String operationalEvent, double hd, double bp, double bh, 
			double hl, double fir, double rpm, double rop, BufferedWriter brw) {

		if(_log.isInfoEnabled()) {
			if(brw != null) {
				try {
					StringBuilder builder = new StringBuilder();
					builder.append(fir + ",");
					builder.append(rop + ",");
					builder.append(bh + ",");
					builder.append(hd + ",");					
					builder.append(DateFormatUtils.formatUTC(timestamp,  "yyyy-MM-dd HH:mm:ss.SSS") + ",");
					builder.append(hl + ",");
					builder.append(bp + ",");
					builder.append(rpm + ",");
					builder.append(operationalEvent + ",");
					brw.write(builder.toString()+"\n");
					brw.flush();
				}
				catch(Exception e) {
					
					if(_log.isDebugEnabled()) {
						_log.error("MLEventP -writeCSV() -Message: Failed to write Operational event data into CSV. -Error: "+e.getMessage(),e);
					}else {
						_log.error("MLEventP -writeCSV() -Message: Failed to write Operational event data into CSV. -Error: "+e.getMessage());
					}
				}
			}
		}
	}
	
	/**
	 * closed is set before anything else so a later instance on this thread can close the
	 * interpreter; the writers are closed only when info logging is on, the same check init used
	 * to open them.
	 */
	@Override
	public void close() throws IOException {
		
		closed = true;
		if(_log.isInfoEnabled()) {
			
			if(brw != null) {brw.close();}
			if(rawInputbrw != null) {rawInputbrw.close();}
		}

	}

}
