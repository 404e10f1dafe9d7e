/*
 * Builds a settings holder for a stream operator from a nested map of configuration values. The
 * constructor starts from field defaults. It overwrites each recognised scalar setting when its
 * key is present and non-empty, and lifts nested maps for the yhconfig, CSV source, stream and
 * correction sections. It then calls parseConfig, which indexes input streams by mnemonic, keeps
 * enabled output and velocity entries, parses error values to doubles and filters the
 * friction-test sections. parseConfig throws when a required section is absent, so construction
 * fails as a whole. After that, plain getters and setters expose the values, and each setter
 * changes one field and recomputes nothing.
 */
package com.garmenex.pr.beans;

import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.common.BCConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Serializable with a fixed serialVersionUID. The logger is static, so it is not part
 * of the serialized state.
 */
public class ConfigBean implements Serializable {

	private static final long serialVersionUID = 6296162059378350050L;
	/**
	 * Used only in parseConfig, to log a missing section just before the matching RuntimeException
	 * is thrown.
	 */
	private static final Logger _log = Logger.getLogger(ConfigBean.class);
	
	/**
	 * No map key sets this field. The constructor fills preFix from yhconfig's rigId instead, so
	 * rigId stays "_RIG" unless setRigId is called.
	 */
	private  String rigId = "_RIG";
	/**
	 * Stays "" when no yhconfig is given. When yhconfig is given but has no rigId key, Map.get
	 * returns null and preFix becomes null.
	 */
	private  String preFix ="";
	private  String assetId = "";
	private  String operatorName = "";
	/**
	 * tripInFt, tripOutFt, outputPath and isMultiWell have no configuration key. Only their
	 * setters change them.
	 */
	private  Double tripInFt = 10.00;
	private  Double tripOutFt = 10.00;
	private  Double hookloadFTAcceptedDelta = 25.00;
	private  Long unknownTimeDuration = 0L;
	private  Long delayedTime = 900000L;
	private  Boolean isDelayedDecision = false;
	private  Long windowLength = 10000L;
	private  Long fixedLag = 1000L;
	private  Long slideBy = 1000L;
	/**
	 * Keeps 1.0 unless fixedLag is configured, in which case the constructor sets it to
	 * 1/fixedLag.
	 */
	private  Double freq = 1.0;
	/**
	 * The stand settings default to 90, 80 and 110. Nothing checks that minStand <= actualStand <=
	 * maxStand after configured values are applied.
	 */
	private  Integer actualStand = 90;
	private  Integer minStand = 80;
	private  Integer maxStand = 110;
	private  Integer standInProgressThreshold = 25;
	private  Long preservedValueInterval = 0L;
	private  Long ignoreStationaryTimeInterval = 0L;
	private  Long noDataAvailableGapInterval = 30000L;
	private  Long torqueSubEventThresold = 22L;
	private	 Long blockPositionSubEventThresold = 25L;
	private  Double tripInTagBottomDelta = 5.0;
	private  Double vadarInitiateDepth = 10000.0;
	private  Double bitDepthCutOffLevel = 500.0;
	/**
	 * sourceType, sinkType and standType take any non-empty string from the map. Their values are
	 * not checked against a fixed set here.
	 */
	private  String sourceType = "csv";
	private  String sinkType = "";
	private  String standType = "ALL";
	private  String outputPath = null;
	private  boolean isCapturedChangeEvent = true;
	private  boolean standEventSimulationEnable = false;
	private  long simulationTimeInterval = 60000;
	private  boolean isSlideAssistDetect = false;
	private  int slideAssistOscillationCount = 2;
	private  Long slideAssistWindowTime = 120000L;
	private  boolean isStreamEventWithoutChange = false;
	private  boolean isMultiWell = false;
	private  boolean detectOnBottomConnection = false;
	/**
	 * Defaults to an empty map, so the constructor's outputdevices lookup simply finds nothing
	 * when operatorConfig carries no yhconfig.
	 */
	private  Map<String,Object> yhconfig = new HashMap<String,Object>();
	private  Map<String,Object> csvDataSourceConfig = new HashMap<String,Object>();
	private boolean moeDebug = false;
	
	/**
	 * This field and the two below are taken by reference from operatorConfig. Changes made
	 * through either side are seen by the other.
	 */
	public  Map<String,Object> inputDataStreamsConfig = new HashMap<String,Object>();
	
	public  Map<String,Object> eventsCorrectionConfigs = new HashMap<String,Object>();
	
	public  Map<String,Object> smallEventsCorrectionConfigs = new HashMap<String,Object>();
	
	/**
	 * Filled by parseConfig: trimmed mnemonic mapped to the key of the input stream that declared
	 * it.
	 */
	public  Map<String,String> inputChannels = new HashMap<String, String>();
	/**
	 * Filled by parseConfig with each inputErrorValues entry whose value survives the double round
	 * trip there.
	 */
	public  Map<String,Double> inputErrorValues = new HashMap<>();
	/**
	 * Filled by parseConfig: trimmed mnemonic mapped to that input stream's own settings map.
	 */
	public  Map<String,Map<String,Object>> inputChannelsConfig = new HashMap<>();
	/**
	 * Filled by parseConfig: trimmed output stream key mapped to its settings, for entries whose
	 * status is "enable" only.
	 */
	public  Map<String,Map<String,Object>> outputChannelsConfig = new HashMap<>();
	/**
	 * Taken from yhconfig's "outputdevices" entry, which must be a List or the cast throws
	 * ClassCastException.
	 */
	public List<Object> outputDevicesConfig= new ArrayList<>();
	/**
	 * Filled by parseConfig with friction-test sections whose names are in its fixed list and
	 * which carry backupWindowTime or typeOfAggregation.
	 */
	public  Map<String, Map<String,Object>> frictionTestConfig = new HashMap<>();
	public  Map<String, Map<String,Object>> velocityConfig = new HashMap<>();
	/**
	 * The fields from here down hold the raw sections exactly as found in operatorConfig. channels
	 * and inputDataStreams both end up holding the same inputDataStreams map object.
	 */
	public  Map<String, Object> inputErrorValuesConfig = new HashMap<>();
	public  Map<String, Object> inputVelocityConfig = new HashMap<>();
	public  Map<String, Object> ftConfig = new HashMap<>();
	public  Map<String, Object> outputDataStreams = new HashMap<>();
	public  Map<String, Object> inputDataStreams = new HashMap<>();
	public  Map<String, Object> channels = new HashMap<>();
	
	/**
	 * Never read from the map. It stays null until setJobConfiguration is called.
	 */
	private JobConfiguration jobConfiguration;
	
	/**
	 * operatorConfig must be non-null, since the first containsKey call would otherwise throw
	 * NullPointerException. Any NumberFormatException, ClassCastException or parseConfig
	 * RuntimeException raised here aborts construction, so no half-built bean escapes.
	 */
	public ConfigBean(Map<String,Object> operatorConfig){
		
		// Unlike the later keys, this one is not checked for an empty string. String.valueOf plus
		// parseBoolean gives true only for "true" in any case, so "yes" or "1" give false. The
		// result is also passed on to parseConfig.
		if(operatorConfig.containsKey("moeDebug")&&operatorConfig.get("moeDebug")!=null)
			moeDebug = Boolean.parseBoolean(String.valueOf(operatorConfig.get("moeDebug")));
			
		// rigId is cast straight to String, while wellId goes through toString. A numeric wellId
		// of 42 therefore becomes "42", but a numeric rigId throws ClassCastException.
		if(operatorConfig.containsKey("yhconfig")&&operatorConfig.get("yhconfig")!=null){
		yhconfig = (Map<String, Object>) operatorConfig.get("yhconfig");
		preFix = (String) yhconfig.get("rigId");
		
		
		if (yhconfig.containsKey("wellId")) {
			assetId = yhconfig.get("wellId").toString();
		}
		
		}

		
		// The key is capitalised "CSVDataSourceConfig", unlike the field name. It is replaced only
		// when the value is non-null.
		if(operatorConfig.containsKey("CSVDataSourceConfig")&&operatorConfig.get("CSVDataSourceConfig")!=null)
		csvDataSourceConfig = (Map<String, Object>) operatorConfig.get("CSVDataSourceConfig");
		
		
		
		
		if(operatorConfig.containsKey("operatorName") && operatorConfig.get("operatorName")!=null && !operatorConfig.get("operatorName").toString().isEmpty())
			this.operatorName = operatorConfig.get("operatorName").toString().toString();
		
			
		// Parsed through Double and truncated, as the interval settings further down are, so
		// "10000.0", the Gson form of an unquoted JSON number, is accepted.
		if(operatorConfig.containsKey("windowLength") && operatorConfig.get("windowLength")!=null && !operatorConfig.get("windowLength").toString().isEmpty())
			this.windowLength = Double.valueOf(operatorConfig.get("windowLength").toString()).longValue();
		
		// Parsed as windowLength, and slideBy too. simulationTimeInterval and
		// slideAssistWindowTime take only whole numbers.
		if(operatorConfig.containsKey("fixedLag") && operatorConfig.get("fixedLag")!=null && !operatorConfig.get("fixedLag").toString().isEmpty()){
		   // Truncated like windowLength, so "1500.9" gives 1500.
		   this.fixedLag = Double.valueOf(operatorConfig.get("fixedLag").toString()).longValue();
		   // Worked example: fixedLag "500" gives freq 1/500.0 = 0.002. Because the division is in
		   // double, a fixedLag of 0 gives Infinity rather than an exception.
		   this.freq = 1/(this.fixedLag * 1.0);
		}

		if(operatorConfig.containsKey("slideBy") && operatorConfig.get("slideBy")!=null && !operatorConfig.get("slideBy").toString().isEmpty()){
			this.slideBy = Double.valueOf(operatorConfig.get("slideBy").toString()).longValue();
		
		}

		
		// Boolean.valueOf yields true only for "true" ignoring case; any other non-empty text
		// yields false.
		if(operatorConfig.containsKey("isDelayedDecision") && operatorConfig.get("isDelayedDecision")!=null && !operatorConfig.get("isDelayedDecision").toString().isEmpty())
			this.isDelayedDecision = Boolean.valueOf(operatorConfig.get("isDelayedDecision").toString());
		
		
		// The map key "stationaryFTHookloadAcceptedDelta" feeds the field hookloadFTAcceptedDelta,
		// and the value is kept as a double without truncation.
		if(operatorConfig.containsKey("stationaryFTHookloadAcceptedDelta") && operatorConfig.get("stationaryFTHookloadAcceptedDelta")!=null && !operatorConfig.get("stationaryFTHookloadAcceptedDelta").toString().isEmpty())
			this.hookloadFTAcceptedDelta = Double.valueOf(operatorConfig.get("stationaryFTHookloadAcceptedDelta").toString());			
		
		// Truncated toward zero after parsing as a double, so "900000.7" gives 900000.
		if(operatorConfig.containsKey("delayedTime") && operatorConfig.get("delayedTime")!=null&&!operatorConfig.get("delayedTime").toString().isEmpty())
	    	this.delayedTime = Double.valueOf(operatorConfig.get("delayedTime").toString()).longValue();
	    
		//90 upto operatorConfig
		if(operatorConfig.containsKey("actualStand") && operatorConfig.get("actualStand")!=null && !operatorConfig.get("actualStand").toString().isEmpty())
	        this.actualStand = Integer.parseInt(operatorConfig.get("actualStand").toString());
				
		//80 upto operatorConfig
		if(operatorConfig.containsKey("minStand") && operatorConfig.get("minStand")!=null && !operatorConfig.get("minStand").toString().isEmpty())
	        this.minStand = Integer.parseInt(operatorConfig.get("minStand").toString());
		
		// The three stand settings and standInProgressThreshold use Integer.parseInt, so "110.0"
		// throws NumberFormatException, unlike the long settings that pass through Double.
		if(operatorConfig.containsKey("maxStand") && operatorConfig.get("maxStand")!=null && !operatorConfig.get("maxStand").toString().isEmpty())
	        this.maxStand = Integer.parseInt(operatorConfig.get("maxStand").toString());
		
		// Parsed the same way as the stand settings, so only whole numbers are accepted.
		if(operatorConfig.containsKey("standInProgressThreshold") && operatorConfig.get("standInProgressThreshold")!=null && !operatorConfig.get("standInProgressThreshold").toString().isEmpty())
		    this.standInProgressThreshold = Integer.parseInt(operatorConfig.get("standInProgressThreshold").toString());
		
		//Configured in operatorConfig which is passed in constructor.
		if(operatorConfig.containsKey("standType") && operatorConfig.get("standType")!=null && !operatorConfig.get("standType").toString().isEmpty())
	        this.standType = operatorConfig.get("standType").toString();
			
		// Truncation is toward zero, so "-1.5" gives -1 and "2.9" gives 2. Negative values are not
		// rejected.
		if(operatorConfig.containsKey("unknownTimeDuration") && operatorConfig.get("unknownTimeDuration")!=null && !operatorConfig.get("unknownTimeDuration").toString().isEmpty())
	        this.unknownTimeDuration = Double.valueOf(operatorConfig.get("unknownTimeDuration").toString()).longValue();
		
		if(operatorConfig.containsKey("ignoreStationaryTimeInterval") && operatorConfig.get("ignoreStationaryTimeInterval")!=null && !operatorConfig.get("ignoreStationaryTimeInterval").toString().isEmpty())
	        this.ignoreStationaryTimeInterval = Double.valueOf(operatorConfig.get("ignoreStationaryTimeInterval").toString()).longValue();
		
		//30 secs; only a larger configured value replaces the default
		if(operatorConfig.containsKey("noDataAvailableGapInterval") && operatorConfig.get("noDataAvailableGapInterval")!=null && !operatorConfig.get("noDataAvailableGapInterval").toString().isEmpty()){
	        // Worked example: "20000" leaves the default 30000 in place, while "45000.5" is
	        // truncated to 45000 and, being larger, replaces it. The value is parsed twice, once
	        // to compare and once to store.
	        if(Double.valueOf(operatorConfig.get("noDataAvailableGapInterval").toString()).longValue() > this.noDataAvailableGapInterval)
	        	this.noDataAvailableGapInterval = Double.valueOf(operatorConfig.get("noDataAvailableGapInterval").toString()).longValue();
		}
		
		//Configured in operatorConfig which is passed in constructor.
		if(operatorConfig.containsKey("preservedValueInterval") && operatorConfig.get("preservedValueInterval")!=null && !operatorConfig.get("preservedValueInterval").toString().isEmpty())
	        this.preservedValueInterval = Double.valueOf(operatorConfig.get("preservedValueInterval").toString()).longValue();
		
		// Truncated to a long, so "22.9" gives 22. The block-position threshold below is handled
		// the same way.
		if(operatorConfig.containsKey("torqueSubEventThresold") && operatorConfig.get("torqueSubEventThresold")!=null && !operatorConfig.get("torqueSubEventThresold").toString().isEmpty())
	        this.torqueSubEventThresold = Double.valueOf(operatorConfig.get("torqueSubEventThresold").toString()).longValue();
		
		if(operatorConfig.containsKey("blockPositionSubEventThresold") && operatorConfig.get("blockPositionSubEventThresold")!=null && !operatorConfig.get("blockPositionSubEventThresold").toString().isEmpty())
		    this.blockPositionSubEventThresold = Double.valueOf(operatorConfig.get("blockPositionSubEventThresold").toString()).longValue();
		
		//Configured in operatorConfig which is passed in constructor.
		if(operatorConfig.containsKey("aboutToTagBottomDelta") && operatorConfig.get("aboutToTagBottomDelta")!=null && !operatorConfig.get("aboutToTagBottomDelta").toString().isEmpty())
	        this.tripInTagBottomDelta = Double.valueOf(operatorConfig.get("aboutToTagBottomDelta").toString());
		
		// This and vadarInitiateDepth are stored as full doubles, without truncation.
		if(operatorConfig.containsKey("bitDepthCutOffLevel") && operatorConfig.get("bitDepthCutOffLevel")!=null && !operatorConfig.get("bitDepthCutOffLevel").toString().isEmpty())
		    this.bitDepthCutOffLevel = Double.valueOf(operatorConfig.get("bitDepthCutOffLevel").toString());
		
		if(operatorConfig.containsKey("vadarInitiateDepth") && operatorConfig.get("vadarInitiateDepth")!=null && !operatorConfig.get("vadarInitiateDepth").toString().isEmpty())
			this.vadarInitiateDepth = Double.valueOf(operatorConfig.get("vadarInitiateDepth").toString());
			
		// Any non-empty string replaces the "csv" default.
		if(operatorConfig.containsKey("sourceType") && operatorConfig.get("sourceType")!=null && !operatorConfig.get("sourceType").toString().isEmpty())
	        this.sourceType = operatorConfig.get("sourceType").toString();
		
		if(operatorConfig.containsKey("sinkType") && operatorConfig.get("sinkType")!=null && !operatorConfig.get("sinkType").toString().isEmpty())
	        this.sinkType = operatorConfig.get("sinkType").toString();
		
		// The default is true, so any non-empty value other than "true" in some case, such as "1"
		// or "no", turns it off.
		if(operatorConfig.containsKey("isCapturedChangeEvent")&&operatorConfig.get("isCapturedChangeEvent")!=null && !operatorConfig.get("isCapturedChangeEvent").toString().isEmpty())
			this.isCapturedChangeEvent = Boolean.valueOf(operatorConfig.get("isCapturedChangeEvent").toString());
		
		// parseBoolean gives the same true-only-for-"true" result as Boolean.valueOf.
		if(operatorConfig.containsKey("standEventSimulationEnable")&&operatorConfig.get("standEventSimulationEnable")!=null && !operatorConfig.get("standEventSimulationEnable").toString().isEmpty())
			this.standEventSimulationEnable = Boolean.parseBoolean(operatorConfig.get("standEventSimulationEnable").toString());
		
		if(operatorConfig.containsKey("simulationTimeInterval")&&operatorConfig.get("simulationTimeInterval")!=null && !operatorConfig.get("simulationTimeInterval").toString().isEmpty())
			this.simulationTimeInterval = Long.valueOf(operatorConfig.get("simulationTimeInterval").toString());
		
		
		//slide assist calc, configuration 
	    if(operatorConfig.containsKey("isSlideAssistDetect")&&operatorConfig.get("isSlideAssistDetect")!=null && !operatorConfig.get("isSlideAssistDetect").toString().isEmpty())
		    this.isSlideAssistDetect = Boolean.valueOf(operatorConfig.get("isSlideAssistDetect").toString());
		
	    // Integer.parseInt, so a fractional text such as "2.0" throws NumberFormatException.
	    if(operatorConfig.containsKey("slideAssistOscillationCount")&&operatorConfig.get("slideAssistOscillationCount")!=null && !operatorConfig.get("slideAssistOscillationCount").toString().isEmpty())
		    this.slideAssistOscillationCount = Integer.parseInt(operatorConfig.get("slideAssistOscillationCount").toString());
		
	    if(operatorConfig.containsKey("slideAssistWindowTime")&&operatorConfig.get("slideAssistWindowTime")!=null && !operatorConfig.get("slideAssistWindowTime").toString().isEmpty())
	   	    this.slideAssistWindowTime = Long.valueOf(operatorConfig.get("slideAssistWindowTime").toString());	   
	
	    // The map key drops the "is" prefix that the field name carries.
	    if(operatorConfig.containsKey("streamEventWithoutChange") && operatorConfig.get("streamEventWithoutChange")!=null && !operatorConfig.get("streamEventWithoutChange").toString().isEmpty())
	   		isStreamEventWithoutChange = Boolean.valueOf(operatorConfig.get("streamEventWithoutChange").toString());	   	


	    
	    // Only "true" in any case enables this; it stays false otherwise.
	    if(operatorConfig.containsKey("detectOnBottomConnection") && operatorConfig.get("detectOnBottomConnection")!=null && !operatorConfig.get("detectOnBottomConnection").toString().isEmpty())
	    {
	    	detectOnBottomConnection = Boolean.valueOf(operatorConfig.get("detectOnBottomConnection").toString());
	    }
	    
	    // Reads from yhconfig, which at this point is either the map taken from operatorConfig or
	    // the empty default.
	    if(yhconfig.containsKey("outputdevices")){
	    	outputDevicesConfig = (List<Object>) yhconfig.get("outputdevices");
	    }
	    
	    
	    // These three lookups check only that the key exists. A key mapped to null leaves the
	    // field null rather than the default empty map, and a non-map value throws
	    // ClassCastException.
	    if(operatorConfig.containsKey("inputDataStreams"))
	    	inputDataStreamsConfig = (Map<String, Object>) operatorConfig.get("inputDataStreams");
	    
	    // The map key is the singular "eventCorrectionConfigs", while the field is the plural
	    // eventsCorrectionConfigs; the same holds for the small-event key below.
	    if(operatorConfig.containsKey("eventCorrectionConfigs"))
	    	eventsCorrectionConfigs = (Map<String, Object>) operatorConfig.get("eventCorrectionConfigs");
	    
	    if(operatorConfig.containsKey("smallEventCorrectionConfigs"))
	    	smallEventsCorrectionConfigs = (Map<String, Object>) operatorConfig.get("smallEventCorrectionConfigs");
	    
	    // Runs last, after every scalar setting has been applied. It throws when inputDataStreams,
	    // outputDataStreams, inputErrorValues, frictionTestConfig or velocityConfig is missing,
	    // null or not a map.
	    parseConfig(operatorConfig, moeDebug);
	    
	}

	public JobConfiguration getJobConfiguration() {
		return jobConfiguration;
	}

	/**
	 * Nothing in the constructor sets this, so callers that need a job configuration must set it
	 * before reading it.
	 */
	public void setJobConfiguration(JobConfiguration jobConfiguration) {
		this.jobConfiguration = jobConfiguration;
	}

	public String getRigId() {
		return rigId;
	}

	/**
	 * Changes rigId only. preFix, which the constructor derives from yhconfig, is left as it is.
	 */
	public void setRigId(String rigId) {
		this.rigId = rigId;
	}

	public String getPreFix() {
		return preFix;
	}

	public void setPreFix(String preFix) {
		this.preFix = preFix;
	}

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public Double getTripInFt() {
		return tripInFt;
	}

	public void setTripInFt(Double tripInFt) {
		this.tripInFt = tripInFt;
	}

	public Double getTripOutFt() {
		return tripOutFt;
	}

	public void setTripOutFt(Double tripOutFt) {
		this.tripOutFt = tripOutFt;
	}

	public Double getHookloadFTAcceptedDelta() {
		return hookloadFTAcceptedDelta;
	}

	public void setHookloadFTAcceptedDelta(Double hookloadFTAcceptedDelta) {
		this.hookloadFTAcceptedDelta = hookloadFTAcceptedDelta;
	}

	public Long getUnknownTimeDuration() {
		return unknownTimeDuration;
	}

	public void setUnknownTimeDuration(Long unknownTimeDuration) {
		this.unknownTimeDuration = unknownTimeDuration;
	}

	public Long getDelayedTime() {
		return delayedTime;
	}

	public void setDelayedTime(Long delayedTime) {
		this.delayedTime = delayedTime;
	}

	public Boolean getIsDelayedDecision() {
		return isDelayedDecision;
	}

	public void setIsDelayedDecision(Boolean isDelayedDecision) {
		this.isDelayedDecision = isDelayedDecision;
	}

	public Long getWindowLength() {
		return windowLength;
	}

	public void setWindowLength(Long windowLength) {
		this.windowLength = windowLength;
	}

	public Long getFixedLag() {
		return fixedLag;
	}

	/**
	 * Does not recompute freq the way the constructor does. A caller changing the lag must call
	 * setFreq too if freq has to remain 1/fixedLag.
	 */
	public void setFixedLag(Long fixedLag) {
		this.fixedLag = fixedLag;
	}

	public Long getSlideBy() {
		return slideBy;
	}

	public void setSlideBy(Long slideBy) {
		this.slideBy = slideBy;
	}

	public Double getFreq() {
		return freq;
	}

	/**
	 * Sets freq directly, with no link to fixedLag.
	 */
	public void setFreq(Double freq) {
		this.freq = freq;
	}

	public Integer getActualStand() {
		return actualStand;
	}

	public void setActualStand(Integer actualStand) {
		this.actualStand = actualStand;
	}

	public Integer getMinStand() {
		return minStand;
	}

	public void setMinStand(Integer minStand) {
		this.minStand = minStand;
	}

	public Integer getMaxStand() {
		return maxStand;
	}

	public void setMaxStand(Integer maxStand) {
		this.maxStand = maxStand;
	}

	public Integer getStandInProgressThreshold() {
		return standInProgressThreshold;
	}

	public void setStandInProgressThreshold(Integer standInProgressThreshold) {
		this.standInProgressThreshold = standInProgressThreshold;
	}

	public Long getPreservedValueInterval() {
		return preservedValueInterval;
	}

	public void setPreservedValueInterval(Long preservedValueInterval) {
		this.preservedValueInterval = preservedValueInterval;
	}

	public Long getIgnoreStationaryTimeInterval() {
		return ignoreStationaryTimeInterval;
	}

	public void setIgnoreStationaryTimeInterval(Long ignoreStationaryTimeInterval) {
		this.ignoreStationaryTimeInterval = ignoreStationaryTimeInterval;
	}

	public Long getNoDataAvailableGapInterval() {
		return noDataAvailableGapInterval;
	}

	/**
	 * Accepts any value, including ones below 30000, bypassing the larger-only rule the
	 * constructor applies.
	 */
	public void setNoDataAvailableGapInterval(Long noDataAvailableGapInterval) {
		this.noDataAvailableGapInterval = noDataAvailableGapInterval;
	}

	public Long getTorqueSubEventThresold() {
		return torqueSubEventThresold;
	}

	public void setTorqueSubEventThresold(Long torqueSubEventThresold) {
		this.torqueSubEventThresold = torqueSubEventThresold;
	}

	public Long getBlockPositionSubEventThresold() {
		return blockPositionSubEventThresold;
	}

	public void setBlockPositionSubEventThresold(Long blockPositionSubEventThresold) {
		this.blockPositionSubEventThresold = blockPositionSubEventThresold;
	}

	public Double getTripInTagBottomDelta() {
		return tripInTagBottomDelta;
	}

	public void setTripInTagBottomDelta(Double tripInTagBottomDelta) {
		this.tripInTagBottomDelta = tripInTagBottomDelta;
	}

	public Double getVadarInitiateDepth() {
		return vadarInitiateDepth;
	}

	public void setVadarInitiateDepth(Double vadarInitiateDepth) {
		this.vadarInitiateDepth = vadarInitiateDepth;
	}

	public Double getBitDepthCutOffLevel() {
		return bitDepthCutOffLevel;
	}

	public void setBitDepthCutOffLevel(Double bitDepthCutOffLevel) {
		this.bitDepthCutOffLevel = bitDepthCutOffLevel;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getSinkType() {
		return sinkType;
	}

	public void setSinkType(String sinkType) {
		this.sinkType = sinkType;
	}

	public String getStandType() {
		return standType;
	}

	public void setStandType(String standType) {
		this.standType = standType;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public boolean isCapturedChangeEvent() {
		return isCapturedChangeEvent;
	}

	public void setCapturedChangeEvent(boolean isCapturedChangeEvent) {
		this.isCapturedChangeEvent = isCapturedChangeEvent;
	}

	public boolean isStandEventSimulationEnable() {
		return standEventSimulationEnable;
	}

	public void setStandEventSimulationEnable(boolean standEventSimulationEnable) {
		this.standEventSimulationEnable = standEventSimulationEnable;
	}

	public long getSimulationTimeInterval() {
		return simulationTimeInterval;
	}

	public void setSimulationTimeInterval(long simulationTimeInterval) {
		this.simulationTimeInterval = simulationTimeInterval;
	}

	public boolean isSlideAssistDetect() {
		return isSlideAssistDetect;
	}

	public void setSlideAssistDetect(boolean isSlideAssistDetect) {
		this.isSlideAssistDetect = isSlideAssistDetect;
	}

	public int getSlideAssistOscillationCount() {
		return slideAssistOscillationCount;
	}

	public void setSlideAssistOscillationCount(int slideAssistOscillationCount) {
		this.slideAssistOscillationCount = slideAssistOscillationCount;
	}

	public Long getSlideAssistWindowTime() {
		return slideAssistWindowTime;
	}

	public void setSlideAssistWindowTime(Long slideAssistWindowTime) {
		this.slideAssistWindowTime = slideAssistWindowTime;
	}

	public boolean isStreamEventWithoutChange() {
		return isStreamEventWithoutChange;
	}

	public void setStreamEventWithoutChange(boolean isStreamEventWithoutChange) {
		this.isStreamEventWithoutChange = isStreamEventWithoutChange;
	}

	public boolean isMultiWell() {
		return isMultiWell;
	}

	public void setMultiWell(boolean isMultiWell) {
		this.isMultiWell = isMultiWell;
	}

	public boolean isDetectOnBottomConnection() {
		return detectOnBottomConnection;
	}

	public void setDetectOnBottomConnection(boolean detectOnBottomConnection) {
		this.detectOnBottomConnection = detectOnBottomConnection;
	}

	/**
	 * Returns the live map, so changes made through it are visible to this bean.
	 */
	public Map<String, Object> getYhconfig() {
		return yhconfig;
	}

	/**
	 * Replacing the map does not re-derive preFix, assetId or outputDevicesConfig, which were read
	 * from the earlier map during construction.
	 */
	public void setYhconfig(Map<String, Object> yhconfig) {
		this.yhconfig = yhconfig;
	}

	public Map<String, Object> getCsvDataSourceConfig() {
		return csvDataSourceConfig;
	}

	public void setCsvDataSourceConfig(Map<String, Object> csvDataSourceConfig) {
		this.csvDataSourceConfig = csvDataSourceConfig;
	}

	public boolean isMoeDebug() {
		return moeDebug;
	}

	/**
	 * Changes only the flag. parseConfig is not rerun, and the constructor has already consumed
	 * the previous value.
	 */
	public void setMoeDebug(boolean moeDebug) {
		this.moeDebug = moeDebug;
	}

	public Map<String, Object> getInputDataStreamsConfig() {
		return inputDataStreamsConfig;
	}

	/**
	 * Does not rebuild inputChannels, inputChannelsConfig or channels, which parseConfig derived
	 * from the map given at construction.
	 */
	public void setInputDataStreamsConfig(Map<String, Object> inputDataStreamsConfig) {
		this.inputDataStreamsConfig = inputDataStreamsConfig;
	}

	public Map<String, Object> getEventsCorrectionConfigs() {
		return eventsCorrectionConfigs;
	}

	public void setEventsCorrectionConfigs(Map<String, Object> eventsCorrectionConfigs) {
		this.eventsCorrectionConfigs = eventsCorrectionConfigs;
	}

	public Map<String, Object> getSmallEventsCorrectionConfigs() {
		return smallEventsCorrectionConfigs;
	}

	public void setSmallEventsCorrectionConfigs(Map<String, Object> smallEventsCorrectionConfigs) {
		this.smallEventsCorrectionConfigs = smallEventsCorrectionConfigs;
	}

	/**
	 * Returns the list taken from yhconfig by reference, not a copy.
	 */
	public List<Object> getOutputDevicesConfig() {
		return outputDevicesConfig;
	}

	public void setOutputDevicesConfig(List<Object> outputDevicesConfig) {
		this.outputDevicesConfig = outputDevicesConfig;
	}

	@SuppressWarnings("unchecked")
	public void parseConfig(Map<String, Object> operatorConfig, boolean moeDebug){
		// Reused as scratch for whichever nested settings map the current loop is handling.
		Map<String, Object> config = null;
		
		// Requires a non-null Map. A list or string here counts as missing, and the
		// RuntimeException below is thrown.
		if(operatorConfig.containsKey("inputDataStreams")&&operatorConfig.get("inputDataStreams")!=null&&operatorConfig.get("inputDataStreams") instanceof Map){
			channels = (Map<String, Object> )operatorConfig.get("inputDataStreams");
		
           for(Map.Entry<String, Object> dataStream : channels.entrySet()){
			  if(dataStream.getValue() instanceof Map)
			  {
				config = (Map<String, Object>) dataStream.getValue();
				// The first stream seen for a trimmed mnemonic wins. Streams "a" with mnemonic "
				// HKLD " and "b" with "HKLD" collapse to a single "HKLD" entry pointing at
				// whichever the map yields first. A null mnemonic becomes the key "null" through
				// String.valueOf.
				if(config.containsKey("mnemonic")&&!inputChannels.containsKey(String.valueOf(config.get("mnemonic")).trim()))
						inputChannels.put(String.valueOf(config.get("mnemonic")).trim(), dataStream.getKey());
			  }
		   }
		}else{
			_log.error("WellOperationalOperator -parseInputDataStreams() -Message: "+"inputDataStreams".toUpperCase()+" configuration not found within well opeartional operator configuration.");
			throw new RuntimeException("inputDataStreams".toUpperCase()+" configuration not found within well opeartional operator configuration.");
		}
		
		
		
		
		// Walks the same inputDataStreams map a second time, this time keeping each stream's whole
		// settings map rather than its key.
		if(operatorConfig.containsKey("inputDataStreams")&&operatorConfig.get("inputDataStreams")!=null&&operatorConfig.get("inputDataStreams") instanceof Map){
			inputDataStreams = (Map<String, Object> )operatorConfig.get("inputDataStreams");
		
           for(Map.Entry<String, Object> dataStream : inputDataStreams.entrySet()){
			  
			  if(dataStream.getValue() instanceof Map&& dataStream.getValue() instanceof Map)
			  {
				config = (Map<String, Object>) dataStream.getValue();
				
				// The same first-wins rule on trimmed mnemonics as above. The stored value is the
				// stream's own map, not a copy.
				if(config.containsKey("mnemonic")&&!inputChannelsConfig.containsKey(String.valueOf(config.get("mnemonic")).trim()))
					inputChannelsConfig.put(String.valueOf(config.get("mnemonic")).trim(), config);
			  }
		   }
		}else{
			_log.error("WellOperationalOperator -parseInputDataStreams() -Message: "+"inputDataStreams".toUpperCase()+" configuration not found within well opeartional operator configuration.");
			throw new RuntimeException("inputDataStreams".toUpperCase()+" configuration not found within well opeartional operator configuration.");
		}
	
		// Only the enable check decides membership here; outputs need no mnemonic.
		if(operatorConfig.containsKey("outputDataStreams")&&operatorConfig.get("outputDataStreams")!=null&&operatorConfig.get("outputDataStreams") instanceof Map){
			outputDataStreams = (Map<String, Object> )operatorConfig.get("outputDataStreams");
		
           for(Map.Entry<String, Object> dataStream : outputDataStreams.entrySet()){
			  
			  if(dataStream.getValue() instanceof Map)
			  {
				config = (Map<String, Object>) dataStream.getValue();
				if(config.containsKey("status")&&config.get("status")!=null){
					// The status is trimmed and compared ignoring case, so " Enable " passes while
					// "enabled" or "on" is skipped.
					if("enable".equalsIgnoreCase(String.valueOf(config.get("status")).trim())){
						// Keys are trimmed before the duplicate check, so " out1" and "out1"
						// collapse to one entry, and the first one iterated wins.
						if (!outputChannelsConfig.containsKey(dataStream.getKey().trim())) {
							outputChannelsConfig.put(dataStream.getKey().trim(),config);
						}

					}
				}
			  }
		   }
		}else{
			_log.error("WellOperationalOperator -parseOutputDataStreams() -Message: "+"outputDataStreams".toUpperCase()+" configuration not found within well opeartional operator configuration.");
			throw new RuntimeException("outputDataStreams".toUpperCase()+" configuration not found within well opeartional operator configuration.");
		}
	
		
		
		if(operatorConfig.containsKey("inputErrorValues")&&operatorConfig.get("inputErrorValues")!=null&&operatorConfig.get("inputErrorValues") instanceof Map){
			inputErrorValuesConfig = (Map<String, Object> )operatorConfig.get("inputErrorValues");
		
           for(Map.Entry<String, Object> errorValues : inputErrorValuesConfig.entrySet()){
			  // Null values are skipped, so their keys never appear in inputErrorValues.
			  if(errorValues.getValue()!=null)
			  {
				try{
					// The value goes through String.valueOf, is parsed to a double, formatted by
					// BCConstants.decimal and parsed back. Any step that throws, for example on
					// "N/A", is caught and the key is left out without logging.
					inputErrorValues.put(errorValues.getKey(),Double.valueOf(BCConstants.decimal.format(Double.valueOf(String.valueOf(errorValues.getValue())))));
				}catch(Exception e){}
			  }
			  
		    }
		  }else{
			_log.error("WellOperationalOperator -parseInputErrorValues() -Message: "+"inputErrorValues".toUpperCase()+" configuration not found within well opeartional operator configuration.");
			throw new RuntimeException("inputErrorValues".toUpperCase()+" configuration not found within well opeartional operator configuration.");
		   }
		
		
			// This section is required like the stream sections. A missing or non-map value throws
			// below.
			if(operatorConfig.containsKey("frictionTestConfig")&&operatorConfig.get("frictionTestConfig")!=null&&operatorConfig.get("frictionTestConfig") instanceof Map)
			{
				ftConfig = (Map<String, Object> )operatorConfig.get("frictionTestConfig");
					
			           for(Map.Entry<String, Object> config1 : ftConfig.entrySet()){
						  // Only these fourteen exact, case-sensitive names are considered; any
						  // other key in the section is skipped.
						  if(!config1.getKey().equals("slideStationaryConfig") && !config1.getKey().equals("rotaryStationaryConfig") && !config1.getKey().equals("slidePickupConfig") && !config1.getKey().equals("rotaryPickupConfig") && !config1.getKey().equals("slideSlackoffConfig") && !config1.getKey().equals("rotarySlackoffConfig") && !config1.getKey().equals("slideDrillingConfig") && !config1.getKey().equals("rotaryDrillingConfig")&& !config1.getKey().equals("tripSlideStationaryConfig") && !config1.getKey().equals("tripRotaryStationaryConfig") && !config1.getKey().equals("tripSlidePickupConfig") && !config1.getKey().equals("tripRotaryPickupConfig") && !config1.getKey().equals("tripSlideSlackoffConfig") && !config1.getKey().equals("tripRotarySlackoffConfig"))
							continue;
	
						if(config1.getValue() instanceof Map)
						{
							config = (Map<String, Object>) config1.getValue();
							
							// A section is kept only when it carries backupWindowTime or
							// typeOfAggregation. A section with neither, even under an accepted
							// name, is dropped.
							if ((config.containsKey("backupWindowTime") || config.containsKey("typeOfAggregation")) && !frictionTestConfig.containsKey(String.valueOf(config1.getKey()).trim()))
								frictionTestConfig.put(String.valueOf(config1.getKey()).trim(),config);
						}
					}
				}
				else{
					_log.error("WellOperationalOperator -parseFrictionTestConfig() -Message: "+"frictionTestConfig".toUpperCase()+" configuration not found within well opeartional operator configuration.");
					throw new RuntimeException("frictionTestConfig".toUpperCase()+" configuration not found within well opeartional operator configuration.");
					}
			
				// Also required. Entries inside it follow the same status "enable" filter as the
				// output streams.
				if(operatorConfig.containsKey("velocityConfig")&&operatorConfig.get("velocityConfig")!=null&&operatorConfig.get("velocityConfig") instanceof Map)
				{
				inputVelocityConfig = (Map<String, Object> )operatorConfig.get("velocityConfig");
						
				           for(Map.Entry<String, Object> config2 : inputVelocityConfig.entrySet()){
							  if(config2.getValue() instanceof Map)
							  {
								config = (Map<String, Object>) config2.getValue();
								
								// Non-map entries and entries without an enabled status are
								// skipped. A status of " ENABLE " is accepted after trimming.
								if(config.containsKey("status")&&config.get("status")!=null&&"enable".equalsIgnoreCase(String.valueOf(config.get("status")).trim())){
										// The trimmed key is used, and the first entry with a
										// given trimmed key wins.
										if (!velocityConfig.containsKey(String.valueOf(config2.getKey()).trim())) {
											velocityConfig.put(String.valueOf(config2.getKey()).trim(),config);
										}

								}
							  }
						   }
						}else{
							// Thrown only after the four earlier sections have been parsed, so
							// those maps are already filled when the bean is abandoned.
							_log.error("WellOperationalOperator -parseVelocityConfig() -Message: "+"velocityConfig".toUpperCase()+" configuration not found within well opeartional operator configuration.");
							throw new RuntimeException("velocityConfig".toUpperCase()+" configuration not found within well opeartional operator configuration.");
						}
	}
}
