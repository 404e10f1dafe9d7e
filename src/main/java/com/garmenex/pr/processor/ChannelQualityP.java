/*
 * Feeds windowed batches of data payloads into per-channel quality monitors, per-device quality
 * monitors and a single well-level quality monitor inside a Hazelcast Jet pipeline, then emits the
 * monitors and the channel summary rows they produce. Each item is a JetEvent whose WindowResult
 * maps streams to payload lists. tryProcess regroups these by timestamp, feeds each configured
 * channel, feeds each device at most once per item, and drains completed ASWI, aspect and
 * statistics rows into one payload map with an averaged total ASWI. The constructor names a
 * ProcessorState. init restores the previous processor's monitors when its configuration still
 * matches, and close saves this processor back. Events the outbox refuses are queued and sent, in
 * their original order, before the next item is handled.
 */
package com.garmenex.pr.processor;

import com.google.gson.Gson;
import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.datamodel.WindowResult;
import com.hazelcast.jet.impl.JetEvent;
import com.hazelcast.map.IMap;
import com.garmenex.bc.dataquality.ChannelQualityMonitor;
import com.garmenex.bc.dataquality.DeviceQualityMonitor;
import com.garmenex.bc.dataquality.RuleEngine;
import com.garmenex.bc.dataquality.WellQualityMonitor;
import com.garmenex.bc.dataquality.beans.StaleValueConfig;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.jobs.ProcessorState;
import com.garmenex.bc.rest.RestClient;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.IMapManger;
import com.garmenex.main.Main;
import com.garmenex.main.MongoDBManager;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCDataQualityAspect;
import com.garmenex.pr.common.OperationalEvents;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.common.YhChannelConfig;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * Hazelcast Jet processor that takes tumbling-window batches of data payloads,
 * computes channel, device and well quality scores and emits the results to the next operator.
 */
public class ChannelQualityP extends AbstractProcessor implements Closeable, Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Named in the constructor from the asset, sub-asset, device name and operator name. init
	 * reads the previously saved processor from it, and close writes this processor into it.
	 */
	private transient ProcessorState dataQualityState = null;
	/**
	 * The processor object loaded from saved state, or null. initPreviosState takes its monitors
	 * only when isValidate accepts its configuration.
	 */
	private transient ChannelQualityP prevChannelQualityP = null;
	/**
	 * Not transient, so it travels with the saved processor. isValidate reads it from the previous
	 * instance to compare source type, operator name and yhconfig entries.
	 */
	private JobConfiguration jobConfiguration = null;
	/**
	 * Running count of enabled aspects, increased for every channel monitor that is built or
	 * re-initialized. An aspect summary row counts as complete once it holds exactly this many
	 * entries.
	 */
	private int totalChannelAspects = 0;
	/**
	 * Expected number of statistics entries per channel. A statistics row is complete at
	 * channelsMonitor.size() times this value; for example, 3 channels give 42 entries.
	 */
	private final transient int CHANNEL_STATISTICS_SMMARY=14;
	private transient String operatorName = "";

    /**
     * Built in the constructor by swapping the keys and values of the inputDataStreams argument.
     * Its keys are matched against payload names in tryProcess, and its values become the CSV
     * column names. Two input entries with the same value make Collectors.toMap throw, so the
     * values must be distinct.
     */
    public transient Map<String, String> inputDataStreamsInvert;

    /**
     * Per-mnemonic channel configuration. Each entry is expected to hold max, min, freq, precision
     * and staleValueMonitoring sub-maps, plus dataGapStatus, dataCountStatus and aswiDuration
     * entries.
     */
    private transient Map<String, Map<String,Object>> inputStreamConfig = new HashMap<>();

    /**
     * Default is one minute in milliseconds; init replaces it from deviceAswiDuration. A value of
     * zero or less turns off all device monitoring in tryProcess.
     */
    private transient double deviceAswiDuration   = 1 * 60 * 1000;
    /**
     * Default is five minutes in milliseconds; init replaces it from wellAswiDuration. A value of
     * zero or less turns off well monitoring.
     */
    private transient double wellAswiDuration    = 5 * 60 * 1000;

    /**
     * Stored as a fraction rather than a percent. The constructor sets 0.2 and replaces it with
     * the configured percent divided by 100.
     */
    private transient double permissibleGapPercent = 0;

    /**
     * Collects channel ASWI values, possibly across several calls, until it holds one value per
     * channel monitor. The full map is then moved into mchannelAswiSummary and replaced with a
     * new, empty map.
     */
    private transient ConcurrentHashMap<String,String> summaryValues = new ConcurrentHashMap<>();


	/**
	 * Maps each payload key to its log (device) name. The first non-empty log seen for a key is
	 * kept, and this map decides which channels belong to which device.
	 */
	public transient Map<String, String>	mChannelLogMap		= new HashMap<>();
    /**
     * Channel monitors keyed by mnemonic. This map is also handed to each DeviceQualityMonitor, so
     * devices see channels added later.
     */
    private Map<String, ChannelQualityMonitor> channelsMonitor = new HashMap<>();
    /**
     * Device monitors keyed by log name. This map is handed to the well monitor and is emitted as
     * a whole in tryProcess.
     */
    private Map<String, DeviceQualityMonitor> devicesMonitor = new HashMap<>();
    /**
     * Starts as a fresh instance, so tryProcess initializes it through createWellMonitor whenever
     * isInitSuccess reports false.
     */
    private WellQualityMonitor wellQualityMonitor = new WellQualityMonitor();
    /**
     * Per log name, records whether that device has already taken a value during the current item.
     * tryProcess resets every entry to false once per item, so each device monitor is fed at most
     * one payload per item.
     */
    private transient Map<String, Boolean> deviceProcessStatus = new HashMap<>();

    /**
     * Completed ASWI rows, keyed by the time of the summary entry that completed them. Each list
     * holds one map from name to value.
     */
    private transient ConcurrentMap<Long, List<ConcurrentMap<String, String>>> mchannelAswiSummary = new ConcurrentHashMap<>();

    /**
     * Aspect entries still being collected. The map is moved into mChannelAspectSummary when its
     * size reaches totalChannelAspects.
     */
    private transient ConcurrentMap<String, String> mChannelAspectSummaryValues = new ConcurrentHashMap<>();
    /**
     * Statistics entries still being collected. The map is moved into mChannelStatisticsSummary
     * when it holds 14 entries per channel.
     */
    private transient ConcurrentMap<String, String> mchannelStatisticsSummaryValues = new ConcurrentHashMap<>();

    /**
     * Completed statistics rows keyed by time. They are turned into payloads and removed in
     * tryProcess.
     */
    private transient ConcurrentMap<Long,List<ConcurrentMap<String, String>>> mChannelStatisticsSummary = new ConcurrentHashMap<>();
	/**
	 * Completed aspect rows keyed by time. They are turned into payloads and removed in
	 * tryProcess.
	 */
	private transient ConcurrentMap<Long, List<ConcurrentMap<String, String>>> mChannelAspectSummary = new ConcurrentHashMap<>();

    /**
     * Operator settings read for durations, thresholds, CSV output, the MongoDB host and port, and
     * the nested yhconfig map.
     */
    public transient Map<String, Object>  operatorConfig = null;

    /**
     * Base directory for the combined summary CSV; it is also passed to every monitor's init.
     */
    private transient String rootDir = "";

    /**
     * Opened for each write and closed straight afterwards, so it is null except while a header or
     * row is being written.
     */
    private transient FileWriter pw;

    /**
     * Set only when init builds the CSV header; otherwise it stays null.
     */
    private transient File destFile = null;

    /**
     * Column name to value for the current CSV row, or null when CSV output is off. The header and
     * every row are produced by iterating this one map, and no keys are added after init, which
     * keeps the columns in the same order.
     */
    private transient Map<String, String> inputDataStreamHeaders;

    private static final transient Logger _log = Logger.getLogger(ChannelQualityP.class);
	
    /**
     * Filled once in init with the list returned by the MongoDBManager findWhere query.
     */
    public final transient List<Object> mongoStats = new ArrayList<>();
    
    /**
     * Mnemonic to channel id, taken from the discovery response. It is a concurrent map because
     * nested parallel streams write into it.
     */
    public final transient Map<String, Long> mpMnemonicChId = new ConcurrentHashMap<>();

    /**
     * FIFO queue of events the outbox refused. tryProcess drains it before handling a new item,
     * and emitOrHold appends to it while it is non-empty, so the emission order is preserved.
     */
    private final transient List<Object> pendingEvents = new ArrayList<>();
    
    /**
     * Passed unchanged to every channel, device and well monitor.
     */
    private transient Map<String, String> aspectPostFixMap = null;

    /**
     * Passed to the device and well monitors and to each channelQualityProcess call.
     */
    private YhChannelConfig yhChannelConfig;
    
    /**
     * Stores the configuration and derives the gap fraction. It then looks up the rig's asset and
     * sub-asset ids in the job-configuration IMap to build the ProcessorState file name. yhconfig
     * must contain rigId: when it is missing, the toString call throws and construction fails.
     */
    public ChannelQualityP(JobConfiguration jobConfiguration, Map<String, Object> operatorConfig, @Nonnull String operatorName , String rootDir,Map<String, String> inputDataStreams,Map<String, Map<String, Object>> channels,Map<String, String> aspectPostFixMap,YhChannelConfig yhChannelConfig){
    	
    this.jobConfiguration = jobConfiguration;
    this.operatorConfig=operatorConfig;
    this.rootDir = rootDir;
    this.operatorName = operatorName;
    // Swaps keys and values; for example, {"in1":"GR"} becomes {"GR":"in1"}.
    this.inputDataStreamsInvert = inputDataStreams.entrySet().stream().collect(Collectors.toMap(Map.Entry::getValue,Map.Entry::getKey));

    this.inputStreamConfig = channels;
	this.aspectPostFixMap = aspectPostFixMap;
    // Default of 20 percent, used when permissibleGapPercent is absent, null or empty.
    this.permissibleGapPercent = (double)0.2;
	this.yhChannelConfig = yhChannelConfig;
    if(operatorConfig.containsKey("permissibleGapPercent") && operatorConfig.get("permissibleGapPercent") != null && !operatorConfig.get("permissibleGapPercent").toString().isEmpty()) {
    	// The configured value is a percent; for example, "15" becomes 0.15.
    	this.permissibleGapPercent = Double.parseDouble(operatorConfig.get("permissibleGapPercent").toString()) / (double)100;
    }
    
    Map<String, Object> yhconfig = new HashMap<String, Object>();
    // Without a yhconfig entry an empty map is used, so logName stays empty. The rigId lookup
    // below then has nothing to read.
    if(operatorConfig.containsKey("yhconfig") && operatorConfig.get("yhconfig") != null) {
    	yhconfig = (Map<String, Object>) operatorConfig.get("yhconfig") ;
    }

    String logName = "";
    if(yhconfig.containsKey("deviceName")) {
        logName = yhconfig.get("deviceName").toString();	
    }

    String assetId = "";
    String subassetId = "";

	String rigId = yhconfig.get("rigId").toString();
		
	// The job-configuration IMap is keyed by rig id, and its value holds assetId and subassetId
	// when that rig is known.
	IMap<Object, Object> iMap = IMapManger.getJobConfiguration();
	Map<String, String> wellConfig = (Map<String, String>) iMap.get(rigId);
	if(wellConfig!=null) {
		assetId = wellConfig.getOrDefault("assetId", "");
		subassetId = wellConfig.getOrDefault("subassetId", "");
	}

    // For example, asset "A1", sub-asset "S2", device "D" and operator "cq" give "A1_S2_D_cq".
    // When the rig is unknown, the name becomes "__D_cq".
    String fileName = assetId+"_"+subassetId+"_"+logName+"_"+operatorName;
    
    this.dataQualityState = new ProcessorState("dataQualityState",fileName.trim());
    
    }


    /**
     * Reads the durations, optionally writes a fresh CSV header, restores monitors from saved
     * state and loads the discovery table. All of this happens before super.init, so tryProcess
     * starts with any restored monitors already bound to this processor.
     */
    @Override
    protected void init(Processor.Context context) throws Exception {

        // The config value may be a number or a string, because it goes through toString and
        // Double.valueOf. The default is 60000 ms.
        this.deviceAswiDuration   = Double.valueOf(operatorConfig.getOrDefault("deviceAswiDuration", 1 * 60 * 1000).toString());
        this.wellAswiDuration    = Double.valueOf(operatorConfig.getOrDefault("wellAswiDuration", 5 * 60 * 1000).toString());

        // The CSV summary is produced only when info logging is on and csvOutputEnable is "true".
        // Otherwise inputDataStreamHeaders stays null and writeCSV does nothing.
        if (_log.isInfoEnabled() && Boolean.parseBoolean(operatorConfig.getOrDefault("csvOutputEnable", false).toString()) ) {
            StringBuilder header = new StringBuilder();
            this.inputDataStreamHeaders = new ConcurrentHashMap<>();
            // One column for each value of the inverted map, plus the total-ASWI column. Every
            // column starts empty.
            inputDataStreamsInvert.forEach((key,val) -> inputDataStreamHeaders.put(val, ""));
            inputDataStreamHeaders.put(BCDataQualityAspect._TOTAL_CHANNEL_ASWI.toString(), "");
            // A comma goes after every column except the last; for example, three columns give
            // "a,b,c".
            int sizeHead = inputDataStreamHeaders.size();
            for (Map.Entry<String, String> dtPayload : inputDataStreamHeaders.entrySet()){
                header.append(dtPayload.getKey());
                if (--sizeHead > 0){
                    header.append(",");
                }
            }
            header.append("\n");

            // Keeps only letters, digits and underscores; for example, "Channel Quality-1" becomes
            // "ChannelQuality1".
            String combineASWISummaryFileName = this.operatorName.replaceAll("[^a-zA-Z0-9_]","");

            // An operator name that is stripped to nothing gets no separator, so the file name
            // then starts with the asset id.
            if (!combineASWISummaryFileName.isEmpty()) {
                combineASWISummaryFileName = combineASWISummaryFileName + "_";
            }
            combineASWISummaryFileName = combineASWISummaryFileName + jobConfiguration.getJobInfo().getAssetId()+"_";

            // For example, "ChannelQuality1_A1_Combine_ASWI_Summary.csv".
            combineASWISummaryFileName = combineASWISummaryFileName + "Combine_ASWI_Summary.csv";

            destFile = new File(this.rootDir + File.separator + combineASWISummaryFileName);
            // Creates the parent directories and the file on first use.
            if (!destFile.exists()) {
                Files.createDirectories(destFile.getParentFile().toPath());
                destFile.createNewFile();
            }
            // Opening without append truncates any existing file, so each init starts the file
            // over with just the header line.
            pw = new FileWriter(destFile, false);
            pw.write(header.toString());
            pw.flush();
            pw.close();
            // Resetting to null marks that no writer is open, which is what close checks.
            pw = null;

            _log.info("-JobName: " + jobConfiguration.getJobInfo().getJobName() +
                    " ChannelQualityP :: Summary file :: combine ASWI :: " +destFile);
        }
        // Returns the saved object or null; when it is not null, it is treated as a
        // ChannelQualityP.
        Object prevState = dataQualityState.initProcessorState(ChannelQualityP.class);
        this.prevChannelQualityP = prevState!=null?(ChannelQualityP)prevState:null;
        
        // Runs before the discovery call. Its only inputs are the saved processor and the current
        // configuration.
        initPreviosState();
        
        // Any failure inside is logged and swallowed, so init continues even when MongoDB or the
        // discovery service is unreachable.
        getMongoDBStats();

        super.init(context);
    }

    /**
     * Builds monitors up front from the channel configuration. For each input with configuration,
     * it creates a channel monitor when aswiDuration is positive and none exists yet, a device
     * monitor for a log name not yet marked processed, and the well monitor when it is null.
     */
    private void initChannelQualityPConfig() {

        inputDataStreamsInvert.entrySet().forEach( input -> {
        	
            String outputMnem = inputDataStreamsInvert.get(input.getKey());
            Map<String, Object> chConf = inputStreamConfig.get(outputMnem);
            if(chConf != null && !chConf.isEmpty()) {

                // Each of max and min holds a value and a status. Only a status of "enable" (in
                // any case) turns the limit on.
                double maxValue = Double.parseDouble(((Map<String, Object>) chConf.get("max")).get("value").toString());
                boolean maxEnable	= "enable".equalsIgnoreCase(((Map<String, Object>) chConf.get("max")).get("status").toString());
                double minValue = Double.parseDouble(((Map<String, Object>) chConf.get("min")).get("value").toString());
                boolean minEnable = ((Map<String, Object>) chConf.get("min")).get("status").toString().equalsIgnoreCase("enable");

                EnumMap<OperationalEvents, Double> maxLookupTable = new EnumMap<>(OperationalEvents.class);
                EnumMap<OperationalEvents, Double> minLookupTable = new EnumMap<>(OperationalEvents.class);
                // Contextual rules are read only when rulesStatus is "enable"; otherwise the
                // lookup tables stay empty.
                final boolean minRulesStatusEnable = "enable".equalsIgnoreCase(((Map<String, Object>)((Map<String, Object>) chConf.get("min")).get("rules")).get("rulesStatus").toString());
                final boolean maxRulesStatusEnable = "enable".equalsIgnoreCase(((Map<String, Object>)((Map<String, Object>) chConf.get("max")).get("rules")).get("rulesStatus").toString());
                List<Map<String, Object>> minContextualRules = (List<Map<String, Object>>)((Map<String, Object>)((Map<String, Object>) chConf.get("min")).get("rules")).get("contextual");
                List<Map<String, Object>> maxContextualRules = (List<Map<String, Object>>)((Map<String, Object>)((Map<String, Object>) chConf.get("max")).get("rules")).get("contextual");
                if (minRulesStatusEnable){
                    (minContextualRules).parallelStream().forEach(m -> {
                        // The rule's value is an operational-event code read as a double and cut
                        // to an int (for example, "3.0" becomes 3). newValue is the limit stored
                        // for that event, and a later rule for the same event overwrites an
                        // earlier one.
                        OperationalEvents oe = OperationalEvents.canContainState(Double.valueOf(String.valueOf(m.get("value"))).intValue());
                        double  v = Double.parseDouble(String.valueOf(m.get("newValue")));
                        minLookupTable.put(oe,v);
                    });
                }

                if (maxRulesStatusEnable){
                    (maxContextualRules).parallelStream().forEach(m -> {
                        OperationalEvents oe = OperationalEvents.canContainState(Double.valueOf(String.valueOf(m.get("value"))).intValue());
                        double v = Double.parseDouble(String.valueOf(m.get("newValue")));
                        maxLookupTable.put(oe,v);
                    });
                }


                List<Double> freqRange = (List<Double>)((Map<String, Object>) chConf.get("freq")).get("value");
                // Sorting puts the frequency range in ascending order in place, which changes the
                // shared configuration list too.
                java.util.Collections.sort(freqRange);
                boolean frequencyEnable	= ((Map<String, Object>) chConf.get("freq")).get("status").toString().equalsIgnoreCase("enable");

                // Precision is cut to a short, so 2.9 becomes 2.
                short precision = Double.valueOf(((Map<String, Object>) chConf.get("precision")).get("value").toString()).shortValue();
                boolean precisionEnable = ((Map<String, Object>) chConf.get("precision")).get("status").toString().equalsIgnoreCase("enable");

                boolean dataGapEnable = chConf.get("dataGapStatus").toString().equalsIgnoreCase("enable");

                boolean dataCountEnable = chConf.get("dataCountStatus").toString().equalsIgnoreCase("enable");


                boolean staleValueMonitorEnable = ((String)((Map<String, Object>)chConf.get("staleValueMonitoring")).get("status")).equalsIgnoreCase("enable");

                // An aswiDuration of zero or less means no channel monitor is built for this
                // mnemonic.
                double aswiDuration = Double.parseDouble(chConf.get("aswiDuration").toString());

                if (aswiDuration > 0) {
                    if (!channelsMonitor.containsKey(outputMnem)) {

                        Map<String, Boolean> aspectStatus = new HashMap<>();

                        aspectStatus.put("minEnable", minEnable);
                        aspectStatus.put("maxEnable", maxEnable);
                        aspectStatus.put("frequencyEnable", frequencyEnable);
                        aspectStatus.put("precisionEnable", precisionEnable);
                        aspectStatus.put("dataGapEnable", dataGapEnable);
                        aspectStatus.put("dataCountEnable", dataCountEnable);

                        aspectStatus.put("staleValueMonitorEnable", staleValueMonitorEnable);


                        double staleScoreGood = Double.parseDouble(operatorConfig.getOrDefault("staleScoreGood", 7).toString());
                        double precisionGood = Double.parseDouble(operatorConfig.getOrDefault("precisionGood", 7).toString());

                        // Adds one for each enabled aspect; for example, five of the seven enabled
                        // add 5 to totalChannelAspects.
                        aspectStatus.forEach((k, v) -> {
                            if (Boolean.TRUE.equals(v)) {
                                totalChannelAspects++;
                            }
                        });

                        StaleValueConfig svconf = StaleValueConfig.fromMap((Map)(chConf.get("staleValueMonitoring")));

                        // The rule engine gets the stale-value settings plus both stream maps.
                        RuleEngine ruleEngine = new RuleEngine(svconf, inputDataStreamsInvert, inputStreamConfig);
                        String logName = this.mChannelLogMap.get(input.getValue());
                        ChannelQualityMonitor channelQualityMonitor =  new ChannelQualityMonitor();
                        channelQualityMonitor.init(this, rootDir,
                                outputMnem,logName, maxValue, minValue, maxLookupTable, minLookupTable
                                ,freqRange, aswiDuration, permissibleGapPercent, aspectStatus
                                , precision, ruleEngine, svconf, staleScoreGood, precisionGood, this.jobConfiguration, this.aspectPostFixMap);

                        channelsMonitor.put(outputMnem, channelQualityMonitor);
                    }
                }

                String logName = mChannelLogMap.get(input.getValue());

                // A device is set up only once its log name is not yet marked processed. Marking
                // it afterwards stops later channels of the same log from rebuilding it.
                if (deviceAswiDuration > 0 && deviceProcessStatus.getOrDefault(logName, false).equals(false)) {

                    if (!devicesMonitor.containsKey(logName)) {

                        List<Double> deviceFreqRange = new ArrayList<>();

                        mChannelLogMap.entrySet().stream().filter(e -> e.getValue().equals(logName)).forEach(e -> {
                            Map<String, Object> conf = inputStreamConfig.get(outputMnem);

                            if (conf != null && !conf.isEmpty()) {
                                boolean frqEnable = ((Map<String, Object>) conf.get("freq")).get("status").toString().equalsIgnoreCase("enable");

                                if (frqEnable) {
                                    List<Double> frq = (List<Double>) ((Map<String, Object>) conf.get("freq")).get("value");
                                    Collections.sort(freqRange);

                                    if (deviceFreqRange.isEmpty()) {
                                        deviceFreqRange.addAll(frq);
                                    } else {
                                        if (deviceFreqRange.get(0) < frq.get(0)) {
                                            deviceFreqRange.set(0, frq.get(0));
                                        }
                                        else if (deviceFreqRange.get(1) < frq.get(1)) {
                                            deviceFreqRange.set(1, frq.get(1));
                                        }
                                    }

                                }
                            }
                        });

                        // The device "good" threshold defaults to 75 when it is not configured.
                        double deviceAswiGood = Double.parseDouble(operatorConfig.getOrDefault("deviceAswiGood", 75).toString());
                        int totalChannelInDevice = 0;
                        // Counts channels whose key is an input name and whose log name matches,
                        // ignoring case.
                        for (Map.Entry<String, String> e : mChannelLogMap.entrySet()){
                            if (inputDataStreamsInvert.containsKey(e.getKey())
                                    && e.getValue().equalsIgnoreCase(logName)){
                                totalChannelInDevice++;
                            }
                        }
                        DeviceQualityMonitor deviceQualityMonitor = new DeviceQualityMonitor();
                        deviceQualityMonitor.init(this, rootDir, logName, deviceFreqRange, deviceAswiDuration, permissibleGapPercent
                                , totalChannelInDevice, channelsMonitor, deviceAswiGood, this.jobConfiguration, this.aspectPostFixMap,this.yhChannelConfig);

                        devicesMonitor.put(logName, deviceQualityMonitor);
                        deviceProcessStatus.put(logName,true);
                    }

                }

                if (wellAswiDuration > 0) {
                    // The well monitor is built only when the field is null; it is shared by all
                    // devices.
                    if (wellQualityMonitor == null) {
                        double wellAswiGood = Double.parseDouble(operatorConfig.getOrDefault("wellAswiGood", 75).toString());
                        wellQualityMonitor = new WellQualityMonitor();
                        wellQualityMonitor.init(this, rootDir, "wellASWI", wellAswiDuration, devicesMonitor, wellAswiGood, this.jobConfiguration, this.aspectPostFixMap,this.yhChannelConfig);

                    }

                }

            }
        });       
    }
    
    /**
     * Loads statistics through MongoDBManager using the configured host and port, then sends a
     * DISCOVERY request to the REST service named in yhconfig. It walks the response's asset
     * hierarchy to fill mpMnemonicChId. Any exception ends the walk early; it is logged, and
     * whatever was filled so far is kept.
     */
    private void getMongoDBStats() {
    	try {
    	
    	// A missing host or port is passed to MongoDBManager as an empty string.
    	String mongoHost = "";
    	String mongoPort = "";
        
	    Map<String, Object> yhconfig = new HashMap<String, Object>();
	    if(operatorConfig.containsKey("yhconfig") && operatorConfig.get("yhconfig") != null) {
	    	yhconfig = (Map<String, Object>) operatorConfig.get("yhconfig") ;
	    }
	    
	    String logName = "";
	    if(yhconfig.containsKey("deviceName")) {
	        logName = yhconfig.get("deviceName").toString();	
	    }
	    
        if(operatorConfig.containsKey("mongodbHost") && operatorConfig.get("mongodbHost") != null) {
        	mongoHost = String.valueOf(operatorConfig.get("mongodbHost"));
        }
        if(operatorConfig.containsKey("mongodbPort") && operatorConfig.get("mongodbPort") != null) {
        	mongoPort = String.valueOf(operatorConfig.get("mongodbPort"));
        }
        Map<String,Object> filter = new HashMap<>();
        // This map is passed as the filter argument to findWhere.
        filter.put("_id", 0);
        List<Object> l = MongoDBManager.getInstance(mongoHost, mongoPort).findWhere("CHNL_STAT", filter, "APP_EVENTS");
        this.mongoStats.addAll(l);

        String clientId = "";
        String apikey = "";
        String host = "";
        String port = "";
        // The connection stays non-secure unless yhconfig sets secureConnection to "true".
        Boolean secureConnection=false;
        if(yhconfig.containsKey("yhHost")) {
        	host = yhconfig.get("yhHost").toString();	
        }
        if(yhconfig.containsKey("yhPort")) {
        	 port = yhconfig.get("yhPort").toString();	
        }
        if(yhconfig.containsKey("clientid")) {
        	 clientId = yhconfig.get("clientid").toString();	
        }
        if(yhconfig.containsKey("apikey")) {
        	 apikey = yhconfig.get("apikey").toString();	
        }
        if(yhconfig.containsKey("secureConnection")) {
        	 secureConnection = Boolean.valueOf(yhconfig.get("secureConnection").toString());	
        }
	
		// The request body has the shape
		// {"ACTION":"DISCOVERY","PARAMS":{"TYPE":"1","LOG":deviceName}}, serialized by Gson.
		Map<String, Object> jsonReq = new HashMap<String, Object>();
		
		Map<String,Object> params = new HashMap<>();
		params.put("TYPE", "1");
		params.put("LOG", logName);
	
		jsonReq.put("ACTION","DISCOVERY");
		jsonReq.put("PARAMS", params);
	
		Gson gson = new Gson();
		String jsonString = gson.toJson(jsonReq);
		
		JSONObject discoveryObj = RestClient.get(secureConnection, host, port).doDiscovery(clientId, apikey, jsonString);
		
		// Starts empty, so a response without DATA.ASSET leaves the mnemonic table unchanged.
		JSONArray assets = new JSONArray();
        if(discoveryObj.containsKey("DATA") && discoveryObj.getJSONObject("DATA").containsKey("ASSET")) {
        	assets = discoveryObj.getJSONObject("DATA").getJSONArray("ASSET");
        }

		// Walk assets -> subAssets -> sections -> bhaRuns -> feeds -> channels and map each mnemonic to its channel id
		assets.parallelStream().forEach(a->{
			JSONObject asset = (JSONObject) a;
			
			if(asset.containsKey("subAssets")) {
				JSONArray subAssets = asset.getJSONArray("subAssets");
				
				subAssets.parallelStream().forEach(s->{
					JSONObject subAsset = (JSONObject) s;
					
					if(subAsset.containsKey("sections")) {
						JSONArray sections = subAsset.getJSONArray("sections");
						
						sections.parallelStream().forEach(sec->{
							JSONObject section = (JSONObject) sec;
							
							if(section.containsKey("bhaRuns")) {
								JSONArray bhaRuns = section.getJSONArray("bhaRuns");
								
								bhaRuns.parallelStream().forEach(b->{
									JSONObject bhaRun = (JSONObject) b;
									
									if(bhaRun.containsKey("feeds")) {
										JSONArray feeds = bhaRun.getJSONArray("feeds");
										
										feeds.parallelStream().forEach(f->{
									           JSONObject feed = (JSONObject) f;
									           
									          if(feed.containsKey("channels")) {
									        	  JSONArray channels = feed.getJSONArray("channels");
									        	  
									        	  channels.parallelStream().forEach(c->{
									        		  JSONObject channel = (JSONObject) c;
									        		  
									        		  // getString and getLong throw when a channel lacks
									        		  // mnemonic or channel_id, which ends the walk
									        		  // through the catch below. A mnemonic seen in
									        		  // several feeds keeps whichever put ran last.
									        		  this.mpMnemonicChId.put(channel.getString("mnemonic"), channel.getLong("channel_id"));
									        		  
									        	  });
									          }
									        });
									}
								});
							}
						});
						
						
					}
					
				});
				
			}
		});
		
	
    	}catch(Exception e) {
    		// The stack trace is logged only when debug logging is on.
    		if(_log.isDebugEnabled()) {
			_log.error("ChannelQualityP :: getMongoDBStats() - ERROR:: "+e.getMessage(), e);
		} else {
			_log.error("ChannelQualityP :: getMongoDBStats() - ERROR:: "+e.getMessage());
		}
    	}
	}

    /**
     * Takes over the previous processor's channel, device and well monitors when isValidate
     * accepts the saved configuration. Without a match, the fresh empty maps stay in place and
     * monitors are created lazily in tryProcess.
     */
    private void initPreviosState() {
        if(this.prevChannelQualityP != null && isValidate()) {
            this.channelsMonitor = this.prevChannelQualityP.channelsMonitor;
            this.devicesMonitor = this.prevChannelQualityP.devicesMonitor;
            this.wellQualityMonitor = this.prevChannelQualityP.wellQualityMonitor;
            // Each restored monitor still points at the old processor object. Rebinding makes it
            // call back into this instance.
            this.channelsMonitor.forEach((k,v) -> v.setChannelQualityP(this));
            this.devicesMonitor.forEach((k,v) -> v.setChannelQualityP(this));
            this.wellQualityMonitor.setChannelQualityP(this);
        }
    }
	    
	/**
	 * Returns true only when a previous configuration exists, its sourceType equals the current
	 * one, and its stored operatorName equals this operator's name. For a websocket source,
	 * yhHost, yhPort and rigId must also match when the previous yhconfig exists. For any other
	 * source, wellId must match when the current yhconfig has one.
	 */
	private boolean isValidate() {
	    	//SourceType
	 	 if(this.prevChannelQualityP != null && this.prevChannelQualityP.jobConfiguration != null) {
	 		String preSourceType = (String)this.prevChannelQualityP.jobConfiguration.getJobInfo().getOperatorConfig().get("sourceType");
	 		String sourceType = (String)this.jobConfiguration.getJobInfo().getOperatorConfig().get("sourceType");
	 		// Objects.equals treats two missing source types as equal, so the check passes when
	 		// neither configuration has one.
	 		if(!Objects.equals(sourceType, preSourceType)) {
	 			return false;
	 		}
	 		String preOperatorName = (String)this.prevChannelQualityP.jobConfiguration.getJobInfo().getOperatorConfig().get("operatorName");
			// Compares this processor's name with the operatorName entry of the previous job's
			// operator config, not with the previous processor's own field.
			if(!this.operatorName.equals(preOperatorName)) {
				return false;
			}
	 		//websocket 
	 		Map<String, Object> preYHConfig=null;
	 		Map<String, Object> yhConfig=null;
	 		if("websocket".equalsIgnoreCase(sourceType)) {
	 			 
	 			// The websocket checks run only when the previous configuration has a yhconfig;
	 			// otherwise the method falls through to true.
	 			if(this.prevChannelQualityP.jobConfiguration.getJobInfo().getOperatorConfig().containsKey("yhconfig") && this.prevChannelQualityP.jobConfiguration.getJobInfo().getOperatorConfig().get("yhconfig") != null) {
	 			     preYHConfig = (Map<String, Object>)this.prevChannelQualityP.jobConfiguration.getJobInfo().getOperatorConfig().get("yhconfig");
	 			     yhConfig = (Map<String, Object>) this.jobConfiguration.getJobInfo().getOperatorConfig().get("yhconfig");
	 			    
	 			    if(!yhConfig.get("yhHost").toString().equals(preYHConfig.get("yhHost").toString())) {
	 			    	return false;
	 			    }
	 			    if(!yhConfig.get("yhPort").toString().equals(preYHConfig.get("yhPort").toString())) {
	 			    	return false;
	 			    }
	 			   if(!yhConfig.get("rigId").toString().equals(preYHConfig.get("rigId").toString())) {
	 		    	return false;
	 		        }
	 		
	 		    }
	 		}else {
	 			
	 			preYHConfig = (Map<String, Object>)this.prevChannelQualityP.jobConfiguration.getJobInfo().getOperatorConfig().get("yhconfig");
	 			yhConfig = (Map<String, Object>) this.jobConfiguration.getJobInfo().getOperatorConfig().get("yhconfig");
	 			
	 			// When the current yhconfig has no wellId, the method accepts the previous state
	 			// without comparing wells.
	 			if(yhConfig!= null && yhConfig.containsKey("wellId") && !yhConfig.get("wellId").toString().equals(preYHConfig.get("wellId").toString())) {
	 			   return false;
	 		    }
	 		}
	 		return true;
	 }
	 return false;
	 
   }
  
    /**
     * Returns false only while a held event still cannot be emitted; Jet then offers the same item
     * again later. Otherwise it returns true even when processing throws, so a failing item is
     * logged and dropped rather than retried.
     */
    @Override
    protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
        // Events the outbox refused for the previous item go out before this item is processed.
        while (!pendingEvents.isEmpty()) {
            if (!tryEmit(pendingEvents.get(0))) {
                return false;
            }
            // An event is removed only after tryEmit accepts it, so a refusal leaves the queue
            // order intact.
            pendingEvents.remove(0);
        }

        try {

            //Initialize the operation event with unknown
            OperationalEvents bcEvents = OperationalEvents.BC_Unknown;

            //Get the operation event from the map
            IMap<String, OperationalEvents> currentOperationEvent = Main.JET_CONTAINER
                    .getMap(jobConfiguration.getJobInfo().getAssetId() + "BC_WELL_OE");
            
            // The current operational event comes from the IMap named assetId plus "BC_WELL_OE",
            // under key "BC_Current_WELL_OE". It stays BC_Unknown when no event is stored.
            if(currentOperationEvent.get("BC_Current_WELL_OE") != null){
            	bcEvents = currentOperationEvent.get("BC_Current_WELL_OE");
            }            
            
            // The item must be a JetEvent carrying a WindowResult of stream-to-payload-list.
            // Anything else throws a ClassCastException, which is caught below.
            WindowResult tumblingWindow = (WindowResult) ((JetEvent) item).payload();
            Map<String, List<DataPayload>> tumblingWindowResult = (Map<String, List<DataPayload>>) tumblingWindow.result();
            // Regroups by payload timestamp; for example, payloads from streams A and B that are
            // both at 1000 end up in one list under key 1000.
            Map<Long,List<DataPayload>> inputpayloads = new ConcurrentHashMap<>();


            for (Map.Entry<String, List<DataPayload>> upStreamPayload : tumblingWindowResult.entrySet()) {
                for (DataPayload dtPayload : upStreamPayload.getValue()){
                    long payloadTS = (dtPayload.getTs());

                    if (dtPayload.getLog() != null && !dtPayload.getLog().isEmpty()) {
                    	// The first non-empty log name per key is kept, so later payloads cannot
                    	// move a channel to another device.
                    	mChannelLogMap.putIfAbsent(dtPayload.getKey(), dtPayload.getLog());
                    }

                    if (!inputpayloads.containsKey(payloadTS)){
                        List<DataPayload> payloadList = new ArrayList<DataPayload>();
                        payloadList.add(dtPayload);
                        inputpayloads.put(payloadTS,payloadList);
                    }
                    else
                        inputpayloads.get(payloadTS).add(dtPayload);


                }

            }
            
            // Marks every known device as not yet fed for this item.
            deviceProcessStatus.replaceAll((k,v) -> v= false);
            
            for (Map.Entry<Long,List<DataPayload>> iputDataPayloads : inputpayloads.entrySet()){
                for (DataPayload dataPayload : iputDataPayloads.getValue()){
                    // Only input names count, and the yhtime channel is never scored.
                    if (inputDataStreamsInvert.containsKey(dataPayload.getNm()) && !"yhtime".equalsIgnoreCase(dataPayload.getNm())) {
                    	
                        String dataPayloadMnemonic = dataPayload.getNm();
                        Map<String, Object> chConf = inputStreamConfig.get(dataPayloadMnemonic);
                        if(chConf != null && !chConf.isEmpty()) {
                        	
                            // A per-channel duration of zero or less skips only the channel
                            // monitor; the device and well steps below still run for this payload.
                            double aswiDuration = Double.parseDouble(chConf.get("aswiDuration").toString());

                            if (aswiDuration > 0) {
                                // A missing monitor is created, and one whose init failed is
                                // initialized again before use.
                                ChannelQualityMonitor channelQualityMonitor = channelsMonitor.get(dataPayloadMnemonic);
                                if(channelQualityMonitor==null) {
                                	channelQualityMonitor = createChannelMonitor(chConf,dataPayloadMnemonic, aswiDuration,dataPayload,null);
                                }else if(channelQualityMonitor!=null && !channelQualityMonitor.isInitSuccess()) {
                                	channelQualityMonitor = createChannelMonitor(chConf,dataPayloadMnemonic, aswiDuration,dataPayload,channelQualityMonitor);
                                }
                                // The monitor also gets the whole timestamp-grouped map and the
                                // current operational event.
                                channelQualityMonitor.channelQualityProcess(dataPayload.getTime(), dataPayload, inputpayloads, bcEvents,this.yhChannelConfig);

                            }
                            String logName = mChannelLogMap.get(dataPayload.getNm());
                           // Payloads with no known log name skip both the device step and the
                           // well step.
                           if(logName != null && !logName.isEmpty()) {
                            if (deviceAswiDuration > 0 && deviceProcessStatus.getOrDefault(logName, false).equals(false)){
                            	DeviceQualityMonitor deviceQualityMonitor = devicesMonitor.get(logName);
                            	if(deviceQualityMonitor==null) {
                            		deviceQualityMonitor = createDeviceMonitor(logName,chConf,dataPayloadMnemonic, aswiDuration,dataPayload,null);
                            	}else if(deviceQualityMonitor!=null && !deviceQualityMonitor.isInitSuccess()) {
                            		deviceQualityMonitor = createDeviceMonitor(logName,chConf,dataPayloadMnemonic, aswiDuration,dataPayload,deviceQualityMonitor);
                            	}
                                // After the first payload of a log in this item, the status
                                // becomes true, so later payloads of that log do not feed the
                                // device again.
                                deviceQualityMonitor.deviceQualityProcess(dataPayload.getTime(), dataPayload.getVal());
                                deviceProcessStatus.put(logName,true);
                                if(_log.isDebugEnabled())
                            	_log.debug("ChannelQualityP LogName :: "+logName);
                                // The timestamp of the group becomes the event timestamp, and the
                                // whole devicesMonitor map is the value.
                                final TimestampedEntry<String, Map<String,DeviceQualityMonitor>> targetPayload = new TimestampedEntry<>(iputDataPayloads.getKey(),"deviceQualityMonitor" , devicesMonitor);
                                emitOrHold(JetEvent.jetEvent(targetPayload.getTimestamp(), targetPayload));
                            }
                            // Unlike the device step, the well monitor takes every qualifying
                            // payload, and one event is emitted per payload.
                            if (wellAswiDuration > 0) {
                            	if(wellQualityMonitor==null) {
                            		wellQualityMonitor = createWellMonitor(null);
                            	}else if(wellQualityMonitor!=null && !wellQualityMonitor.isInitSuccess()) {
                            		wellQualityMonitor = createWellMonitor(wellQualityMonitor);
                            	}
                                wellQualityMonitor.wellQualityProcess(iputDataPayloads.getKey(), dataPayload.getVal());
                                final TimestampedEntry<String, WellQualityMonitor> targetPayload = new TimestampedEntry<>(iputDataPayloads.getKey(),"wellQualityMonitor" , wellQualityMonitor);
                                emitOrHold(JetEvent.jetEvent(targetPayload.getTimestamp(), targetPayload));
                            }

                        }
                   }
                }
            }
                    
                    
                    // These accumulators are rebuilt for each timestamp group. aswiSum and
                    // aswiCount run across every ASWI row drained in this group.
                    ConcurrentMap<Long,ConcurrentMap<String, String>> channelSummary;
                    ConcurrentMap<Long, ConcurrentMap<String, String>> channelAspectSummary;
                    ConcurrentMap<Long,ConcurrentMap<String, String>> channelStatisticsSummary;
                    Map<String, DataPayload> statePayloads = new HashMap<>();
                    long ts = 0;
                    String nm = "";
                    int aswiCount = 0;
                    Double aswiSum = 0.0;

                    // Merges each channel's copied summaries into the shared in-progress maps,
                    // which can carry partial rows into later groups and items.
                    for (Map.Entry<String, ChannelQualityMonitor> channels : channelsMonitor.entrySet()){

                        //get the channel aswi summary
                         channelSummary = channels.getValue().getCopyAswiSummary();

                         //put all channel aswi values in one map
                        for (Map.Entry<Long,ConcurrentMap<String,String>> etry : channelSummary.entrySet()){
                            long time = etry.getKey();
                            for(Map.Entry<String, String> etry1: etry.getValue().entrySet()){
                                summaryValues.put(etry1.getKey(), etry1.getValue());
                            }

                            // A row is complete at one value per channel monitor; with 4 monitors,
                            // it completes at the fourth distinct name. It is stored under the
                            // time of the entry that completed it.
                            if(summaryValues.size() == channelsMonitor.size()){
                                mchannelAswiSummary.put(time, new ArrayList<>());
                                mchannelAswiSummary.get(time).add(summaryValues);
                                summaryValues = new ConcurrentHashMap<>();
                            }
                        }



                        //collect the channel aspect summaries into one map
                        channelAspectSummary = channels.getValue().getCopyAspectSummary();
                        for (Map.Entry<Long,ConcurrentMap<String,String>> etry : channelAspectSummary.entrySet()){
                            long time = etry.getKey();
                            for(Map.Entry<String, String> etry1: etry.getValue().entrySet()){
                                mChannelAspectSummaryValues.put(etry1.getKey(), etry1.getValue());
                            }

                            //once all enabled aspects are collected
                            if(mChannelAspectSummaryValues.size() == totalChannelAspects){

                                mChannelAspectSummary.put(time, new ArrayList<>());
                                mChannelAspectSummary.get(time).add(mChannelAspectSummaryValues);
                                mChannelAspectSummaryValues = new ConcurrentHashMap<>();
                            }
                        }

                        //collect the channel statistics summaries into one map
                        channelStatisticsSummary = channels.getValue().getCopyStatisticsSummary();

                        for (Map.Entry<Long,ConcurrentMap<String,String>> etry : channelStatisticsSummary.entrySet()){
                            long time = etry.getKey();
                            for(Map.Entry<String, String> etry1: etry.getValue().entrySet()){
                                mchannelStatisticsSummaryValues.put(etry1.getKey(), etry1.getValue());
                            }


                            // For example, 3 channel monitors complete a statistics row at 42
                            // entries.
                            if(mchannelStatisticsSummaryValues.size() == channelsMonitor.size()*CHANNEL_STATISTICS_SMMARY){
                                mChannelStatisticsSummary.put(time, new ArrayList<>());
                                mChannelStatisticsSummary.get(time).add(mchannelStatisticsSummaryValues);
                                mchannelStatisticsSummaryValues = new ConcurrentHashMap<>();
                            }

                            //removes the channels copy summary map
                            channels.getValue().cleanCopySummary();
                        }
                    }

                    // Aspect rows become UNITLESS payloads keyed by name, with the current group's
                    // timestamp. Each completed row is dropped after it is read.
                    for (Map.Entry<Long,List<ConcurrentMap<String, String>>> etry : mChannelAspectSummary.entrySet()){
                        String value;
                        List<ConcurrentMap<String, String>> values = etry.getValue();
                        // While no ASWI value has been counted, ts follows the current row's key,
                        // which is then the key removed below.
                        if(aswiCount == 0){
                            ts = etry.getKey();
                        }
                        for (ConcurrentMap<String, String> channels : values) {
                            for (Map.Entry<String, String> channelMap : channels.entrySet()) {
                                nm = channelMap.getKey();
                                value = channelMap.getValue();
                                statePayloads.put(
                                            nm,
                                            new DataPayload(iputDataPayloads.getKey(), nm, String.valueOf(value), "A", "UNITLESS", 1, true, false));
                            }
                        }
                        mChannelAspectSummary.remove(ts);

                    }

                    // Statistics rows go into the same payload map as aspect rows; a name that
                    // appears in both keeps the later value.
                    for (Map.Entry<Long,List<ConcurrentMap<String, String>>> etry : mChannelStatisticsSummary.entrySet()){
                        String value;
                        List<ConcurrentMap<String, String>> values = etry.getValue();
                        if(aswiCount == 0){
                            ts = etry.getKey();
                        }
                        for (ConcurrentMap<String, String> channels : values) {
                            for (Map.Entry<String, String> channelMap : channels.entrySet()) {
                                nm = channelMap.getKey();
                                value = channelMap.getValue();
                                statePayloads
                                        .put(
                                                nm,
                                                new DataPayload(iputDataPayloads.getKey(), nm, String.valueOf(value), "A", "UNITLESS", 1, true, false));
                            }
                        }
                        mChannelStatisticsSummary.remove(ts);

                    }

                    // Each completed ASWI row adds its values to the payload map and to the
                    // running sum and count.
                    for (Map.Entry<Long,List<ConcurrentMap<String, String>>> etry : mchannelAswiSummary.entrySet()){
                        String value;
                        List<ConcurrentMap<String, String>> values = etry.getValue();
                        if(aswiCount == 0){
                            ts = etry.getKey();
                        }
                        for (ConcurrentMap<String, String> channels : values) {
                            for (Map.Entry<String, String> channelMap : channels.entrySet()) {
                                nm = channelMap.getKey();
                                value = channelMap.getValue();
                                aswiCount++;
                                aswiSum += Double.valueOf(value);
                                statePayloads
                                        .put(
                                                nm,
                                                new DataPayload(iputDataPayloads.getKey(), nm, String.valueOf(value), "A", "UNITLESS", 1, true, false));

                            }
                            if(statePayloads == null || statePayloads.isEmpty()){
                                continue;
                            }

                            // Averages every ASWI value counted so far in this group; for example,
                            // values 80 and 60 give 70.
                            double totalAswi = aswiSum / aswiCount;

                            statePayloads.put(
                                    BCDataQualityAspect._TOTAL_CHANNEL_ASWI.toString(),
                                    new DataPayload(iputDataPayloads.getKey(), BCDataQualityAspect._TOTAL_CHANNEL_ASWI.toString(), String.valueOf(totalAswi), "A", "UNITLESS", 1, true, false));

                        // The entry's timestamp is the group's timestamp, and its key is ts
                        // written as a string.
                        final TimestampedEntry<String, Map<String,DataPayload>> targetPayload  = new TimestampedEntry<String, Map<String,DataPayload>>(iputDataPayloads.getKey(), String.valueOf(ts), statePayloads);

                            // A refused item is held and emitted before the next item.
                            emitOrHold(JetEvent.jetEvent(targetPayload.getTimestamp(), targetPayload));
                            // ts fills the CSV time column. Aspect and statistics names do not map
                            // to columns, so only channel ASWI values and the total are written.
                            writeCSV(ts, targetPayload.getValue());
                        }

                        // Drops the row keyed by ts once it has been emitted.
                        mchannelAswiSummary.remove(ts);

                    }
            }

        } catch (Exception e) {
    		if(_log.isDebugEnabled()) {
    			 _log.error("ChannelQualityP -tryProcess() -JobName: "+jobConfiguration.getJobInfo().getJobName()+" -Message: Unable to process data payload."+" -Error:"+e.getMessage(),e);
    		} else {
    			 _log.error("ChannelQualityP -tryProcess() -JobName: "+jobConfiguration.getJobInfo().getJobName()+" -Message: Unable to process data payload."+" -Error:"+e.getMessage());
    		}
        }

        return true;
    }

    /**
     * Emits the event, or holds it when the outbox refuses it or earlier events are still held.
     */
    private void emitOrHold(Object event) {
        // While events are already held, a new event is queued behind them even if the outbox has
        // room, so order is kept.
        if (!pendingEvents.isEmpty() || !tryEmit(event)) {
            pendingEvents.add(event);
        }
    }

    /**
     * Appends the given values to the combined ASWI summary file as one CSV row.
     */


    public void writeCSV(long timestamp, Map<String, DataPayload> resultPayloads){
        // Does nothing unless init built the header map, which requires both CSV output and info
        // logging.
        if (_log.isInfoEnabled() && inputDataStreamHeaders != null){
            try {

                // Blanks the previous row's values, so columns missing from this result are
                // written as empty fields.
                for(Map.Entry<String, String> data : inputDataStreamHeaders.entrySet()){
                    data.setValue("");
                }

                for(Map.Entry<String, DataPayload> resultPayload :  resultPayloads.entrySet()){
                    // Result keys are turned into column names through the inverted stream map;
                    // keys without a column are skipped.
                    String mnemonic = inputDataStreamsInvert.get(resultPayload.getKey());
                    if (mnemonic == null || mnemonic.isEmpty()){
                        continue;
                    }
                    if (inputDataStreamHeaders.containsKey(mnemonic)){
                        inputDataStreamHeaders.put(mnemonic, resultPayload.getValue().getVal());
                    }
                }

                StringBuilder builder = new StringBuilder();

                // The result must contain the total-ASWI payload; otherwise the
                // NullPointerException is caught and logged, and no row is written.
                inputDataStreamHeaders.put(BCDataQualityAspect._TOTAL_CHANNEL_ASWI.toString(), resultPayloads.get(BCDataQualityAspect._TOTAL_CHANNEL_ASWI.toString()).getVal());
                int sizeOfHeaders = inputDataStreamHeaders.size();

                // Opened in append mode for this one row and closed again below, so no file handle
                // stays open between rows.
                pw = new FileWriter(destFile, true);

				for (Map.Entry<String, String> data : inputDataStreamHeaders.entrySet()){
				    if ("yhtime".equalsIgnoreCase(data.getKey())){
				        // The yhtime column gets the row timestamp in UTC; for example, 0 is
				        // written as "1970-01-01 00:00:00.000".
				        builder.append(DateFormatUtils.formatUTC(timestamp, "yyyy-MM-dd HH:mm:ss.SSS"));
				        if (--sizeOfHeaders > 0){
				            builder.append(",");
				        }

				        continue;
				    }
				
				    builder.append(data.getValue());
				    // No comma after the last column, matching the header line.
				    if (--sizeOfHeaders > 0){
				        builder.append(",");
				    }
				}

                pw.write(builder.append("\n").toString());
                pw.flush();
                pw.close();
                pw = null;
            } catch (Exception e) {
        		if(_log.isDebugEnabled()) {
        			 _log.error("ChannelQualityP -writeCSV() -JobName: "+jobConfiguration.getJobInfo().getJobName()+" -Message: Unable to Write output."+" -Error:"+e.getMessage(),e);
        		} else {
        			 _log.error("ChannelQualityP -writeCSV() -JobName: "+jobConfiguration.getJobInfo().getJobName()+" -Message: Unable to Write output."+" -Error:"+e.getMessage());
        		}
            }
        }
    }
    
    /**
     * Creates a channel monitor when none is given, or re-initializes one whose initialization failed.
     */
    private ChannelQualityMonitor createChannelMonitor(Map<String, Object> chConf, String outputMnem, double aswiDuration,
    		DataPayload dataPayload, ChannelQualityMonitor channelQualityMonitor) {
    	 double maxValue = Double.parseDouble(((Map<String, Object>) chConf.get("max")).get("value").toString());
         boolean maxEnable	= "enable".equalsIgnoreCase(((Map<String, Object>) chConf.get("max")).get("status").toString());
         double minValue = Double.parseDouble(((Map<String, Object>) chConf.get("min")).get("value").toString());
         boolean minEnable = ((Map<String, Object>) chConf.get("min")).get("status").toString().equalsIgnoreCase("enable");

         EnumMap<OperationalEvents, Double> maxLookupTable = new EnumMap<>(OperationalEvents.class);
         EnumMap<OperationalEvents, Double> minLookupTable = new EnumMap<>(OperationalEvents.class);
         // Rules apply only when rulesStatus is "enable"; a disabled rule set leaves the table
         // empty.
         final boolean minRulesStatusEnable = "enable".equalsIgnoreCase(((Map<String, Object>)((Map<String, Object>) chConf.get("min")).get("rules")).get("rulesStatus").toString());
         final boolean maxRulesStatusEnable = "enable".equalsIgnoreCase(((Map<String, Object>)((Map<String, Object>) chConf.get("max")).get("rules")).get("rulesStatus").toString());
         List<Map<String, Object>> minContextualRules = (List<Map<String, Object>>)((Map<String, Object>)((Map<String, Object>) chConf.get("min")).get("rules")).get("contextual");
         List<Map<String, Object>> maxContextualRules = (List<Map<String, Object>>)((Map<String, Object>)((Map<String, Object>) chConf.get("max")).get("rules")).get("contextual");
         if (minRulesStatusEnable){
             (minContextualRules).stream().forEach(m -> {
                 OperationalEvents oe = OperationalEvents.canContainState(Double.valueOf(String.valueOf(m.get("value"))).intValue());
                 double  v = Double.parseDouble(String.valueOf(m.get("newValue")));
                 minLookupTable.put(oe,v);
             });
         }

         if (maxRulesStatusEnable){
             (maxContextualRules).stream().forEach(m -> {
                 OperationalEvents oe = OperationalEvents.canContainState(Double.valueOf(String.valueOf(m.get("value"))).intValue());
                 double v = Double.parseDouble(String.valueOf(m.get("newValue")));
                 maxLookupTable.put(oe,v);
             });
         }

         List<Double> freqRange = (List<Double>)((Map<String, Object>) chConf.get("freq")).get("value");
         // Sorting the list in place leaves the frequency range in ascending order.
         java.util.Collections.sort(freqRange);
         boolean frequencyEnable	= ((Map<String, Object>) chConf.get("freq")).get("status").toString().equalsIgnoreCase("enable");

         short precision = Double.valueOf(((Map<String, Object>) chConf.get("precision")).get("value").toString()).shortValue();
         boolean precisionEnable = ((Map<String, Object>) chConf.get("precision")).get("status").toString().equalsIgnoreCase("enable");

         boolean dataGapEnable = chConf.get("dataGapStatus").toString().equalsIgnoreCase("enable");

         boolean dataCountEnable = chConf.get("dataCountStatus").toString().equalsIgnoreCase("enable");


         boolean staleValueMonitorEnable = ((String)((Map<String, Object>)chConf.get("staleValueMonitoring")).get("status")).equalsIgnoreCase("enable");


         Map<String, Boolean> aspectStatus = new HashMap<>();

         aspectStatus.put("minEnable", minEnable);
         aspectStatus.put("maxEnable", maxEnable);
         aspectStatus.put("frequencyEnable", frequencyEnable);
         aspectStatus.put("precisionEnable", precisionEnable);
         aspectStatus.put("dataGapEnable", dataGapEnable);
         aspectStatus.put("dataCountEnable", dataCountEnable);

         aspectStatus.put("staleValueMonitorEnable", staleValueMonitorEnable);


         double staleScoreGood = Double.parseDouble(operatorConfig.getOrDefault("staleScoreGood", 7).toString());
         double precisionGood = Double.parseDouble(operatorConfig.getOrDefault("precisionGood", 7).toString());

         // Adds this channel's enabled aspects to the running total on every call, including
         // re-initialization of an existing monitor.
         aspectStatus.forEach((k,v) -> {if (Boolean.TRUE.equals(v)) totalChannelAspects++;});

         StaleValueConfig svconf = StaleValueConfig.fromMap((Map)(chConf.get("staleValueMonitoring")));

         RuleEngine ruleEngine = new RuleEngine(svconf,inputDataStreamsInvert,this.inputStreamConfig);
         // The log name can still be null here when no payload has carried a log for this key; the
         // debug lines then dump the mapping.
         String logName = this.mChannelLogMap.get(dataPayload.getNm());
         if(logName==null && _log.isDebugEnabled()) {
        	 _log.debug("_______ChannelQualityMonitor________");
        	 _log.debug(mChannelLogMap);
        	 _log.debug(dataPayload.getNm());
         }
         if(channelQualityMonitor==null) {
        	  channelQualityMonitor =  new ChannelQualityMonitor();
              // The monitor is registered before init, so a failed init leaves it in the map. The
              // next payload for this channel then sees isInitSuccess false and retries.
              channelsMonitor.put(outputMnem, channelQualityMonitor);
              channelQualityMonitor.init(this, rootDir,outputMnem,logName, maxValue, minValue, maxLookupTable, minLookupTable
                      ,freqRange, aswiDuration, permissibleGapPercent, aspectStatus
                      , precision, ruleEngine, svconf, staleScoreGood, precisionGood, this.jobConfiguration, this.aspectPostFixMap);
         }else if(!channelQualityMonitor.isInitSuccess()) {
        	 // Re-initializes the same object, so every holder of this reference, including device
        	 // monitors reading channelsMonitor, keeps seeing it.
        	 channelQualityMonitor.init(this, rootDir,outputMnem,logName, maxValue, minValue, maxLookupTable, minLookupTable
                     ,freqRange, aswiDuration, permissibleGapPercent, aspectStatus
                     , precision, ruleEngine, svconf, staleScoreGood, precisionGood, this.jobConfiguration, this.aspectPostFixMap);
         }
         return channelQualityMonitor;
	}
    
    /**
     * Creates a device monitor when none is given, or re-initializes one whose initialization failed.
     */
    private DeviceQualityMonitor createDeviceMonitor(String logName, Map<String, Object> chConf, String outputMnem, double aswiDuration
    		,DataPayload dataPayload, DeviceQualityMonitor deviceQualityMonitor) {
    	
    	// Merges the frequency ranges of all channels of this log. The first enabled range is
    	// copied; after that, either the lower bound or, failing that, the upper bound is raised.
    	// For example, [1,5] then [2,8] gives [2,5], and [3,5] then [1,9] gives [3,9].
    	List<Double> deviceFreqRange = new ArrayList<>();

        mChannelLogMap.entrySet().stream().filter(e -> e.getValue().equals(logName)).forEach(e -> {
            Map<String, Object> conf = inputStreamConfig.get(e.getKey());

            if (conf != null && !conf.isEmpty()) {
                boolean frqEnable = ((Map<String, Object>) conf.get("freq")).get("status").toString().equalsIgnoreCase("enable");

                if (frqEnable) {
                    List<Double> frq = (List<Double>) ((Map<String, Object>) conf.get("freq")).get("value");
                    Collections.sort(frq);

                    if (deviceFreqRange.isEmpty()) {
                        deviceFreqRange.addAll(frq);
                    } else {
                        if (deviceFreqRange.get(0) < frq.get(0)) {
                            deviceFreqRange.set(0, frq.get(0));
                        }
                        else if (deviceFreqRange.get(1)  < frq.get(1)) {
                            deviceFreqRange.set(1, frq.get(1));
                        }
                    }

                }
            }
        });

        // The device "good" threshold defaults to 75 when it is not configured.
        double deviceAswiGood = Double.parseDouble(operatorConfig.getOrDefault("deviceAswiGood", 75).toString());
        
        if(deviceQualityMonitor==null) {
        	// Counts input channels currently mapped to this log name, ignoring case.
        	int totalChannelInDevice = 0;
            for (Map.Entry<String, String> e : mChannelLogMap.entrySet()){
                if (inputDataStreamsInvert.containsKey(e.getKey())
                        && e.getValue().equalsIgnoreCase(logName)){
                    totalChannelInDevice++;
                }
            }
        	deviceQualityMonitor = new DeviceQualityMonitor();
            deviceQualityMonitor.init(this, rootDir,logName, deviceFreqRange, deviceAswiDuration, permissibleGapPercent
            , totalChannelInDevice, channelsMonitor, deviceAswiGood, this.jobConfiguration, this.aspectPostFixMap,this.yhChannelConfig);

            // Registers the device and marks it fed for this item; tryProcess sets the same flag
            // again after processing.
            devicesMonitor.put(logName,deviceQualityMonitor);
            deviceProcessStatus.put(logName,true);
        	
        }else if(!deviceQualityMonitor.isInitSuccess()) {
        	// The count is taken again on retry, because more channels may have been mapped to
        	// this log since the failed init.
        	int totalChannelInDevice = 0;
            for (Map.Entry<String, String> e : mChannelLogMap.entrySet()){
                if (inputDataStreamsInvert.containsKey(e.getKey())
                        && e.getValue().equalsIgnoreCase(logName)){
                    totalChannelInDevice++;
                }
            }
        	deviceQualityMonitor.init(this, rootDir,logName, deviceFreqRange, deviceAswiDuration, permissibleGapPercent
             , totalChannelInDevice, channelsMonitor, deviceAswiGood, this.jobConfiguration, this.aspectPostFixMap,this.yhChannelConfig);
        	
        }
		return deviceQualityMonitor;
	}

    /**
     * Creates a well monitor when none is given, then (re-)initializes it.
     */
	private WellQualityMonitor createWellMonitor(WellQualityMonitor wellQualityMonitor) {
		
		
		if(wellQualityMonitor==null) {
			wellQualityMonitor = new WellQualityMonitor();
		}
		// The well "good" threshold defaults to 75.
		double wellAswiGood = Double.parseDouble(operatorConfig.getOrDefault("wellAswiGood", 75).toString());
		// The well monitor gets the live devicesMonitor map, so devices added later are included.
		wellQualityMonitor.init(this, rootDir, "wellASWI", wellAswiDuration, this.devicesMonitor, wellAswiGood, this.jobConfiguration,  this.aspectPostFixMap,this.yhChannelConfig);
		
		return wellQualityMonitor;
	}
    
    /**
     * Saves this processor into ProcessorState, which is the state a later init reads back into
     * prevChannelQualityP.
     */
    @Override
    public void close() throws IOException {
        if (dataQualityState != null) {
            dataQualityState.updateProcessorState(this);
        }
        if (_log.isInfoEnabled()) {
            // The writer is normally already null, because writeCSV and init close it after each
            // write.
            if (pw != null) {
                pw.flush();
                pw.close();
            }
        }
    }


}
