/*
 * Builds and submits Hazelcast Jet jobs from one operator configuration map. The constructor reads
 * window sizes, source and sink types, the job name and the LIVE or HISTORICAL type, then calls
 * parseConfig to fill the channel maps that the readers, unit factors and sink are built from. A
 * csv source yields one pipeline and one job per CSV file; a websocket source yields one pipeline
 * fed by a socket subscription. Both pass payloads through tlaStage, which averages values and
 * slopes per channel over sliding windows, regroups them per slide and hands them to the TLA
 * processor. After submission the config file is moved to validConfig or invalidConfig, and the
 * most recently submitted job is recorded in the shared JobConfiguration.
 */
package com.garmenex.pr.operator.oes;

import com.hazelcast.function.FunctionEx;
import com.hazelcast.function.SupplierEx;
import com.hazelcast.function.ToDoubleFunctionEx;
import com.hazelcast.function.ToLongFunctionEx;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.aggregate.AggregateOperations;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.core.JobStatus;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.core.ProcessorMetaSupplier;
import com.hazelcast.jet.datamodel.KeyedWindowResult;
import com.hazelcast.jet.datamodel.Tuple3;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
import com.hazelcast.jet.pipeline.StreamSourceStage;
import com.hazelcast.jet.pipeline.StreamStage;
import com.hazelcast.jet.pipeline.WindowDefinition;
import com.garmenex.bc.aggregate.AggregateOperationsBC;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.jobs.JobInformation;
import com.garmenex.bc.operator.AggregatedChannel;
import com.garmenex.bc.operator.Payload;
import com.garmenex.bc.websocketFactory.SocketFactory;
import com.garmenex.bc.websocketFactory.SocketSubscribe;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.Main;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.beans.UnitOfMeasurement;
import com.garmenex.pr.common.BCSinks;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.common.CommonUtils;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.operator.DataAnalyserOperator;
import com.garmenex.pr.processor.oes.CSVBatchDataReaderP;
import com.garmenex.pr.utils.LicenseKeyValidator;
import com.garmenex.pr.utils.UOMDictionary;
import com.garmenex.pr.utils.UnitOfMeasurementReader;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serializable is needed because the socket-context lambda in the constructor reads the
 * jobConfiguration field, which captures this operator, and Jet serializes that lambda when the
 * job is submitted.
 */
public class TLAOperator implements Serializable{


    private static final long serialVersionUID = 1L;
    /**
     * One JobConfiguration is shared by every reader, TLA processor and sink the constructor
     * creates, and by all per-file pipelines in the csv branch. It carries the job info, the
     * output root directory and the job registry maps.
     */
    private JobConfiguration jobConfiguration = new JobConfiguration();
    /**
     * Maps a trimmed mnemonic to its input stream key. Only the stream keys listed in parseConfig
     * are admitted, and the first stream seen for a mnemonic wins.
     */
    private Map<String, String> inputChannels=new HashMap<String, String>();
    /**
     * Maps a trimmed mnemonic to that stream's whole config map. Unlike inputChannels, every
     * map-valued input stream that has a mnemonic is kept here, whatever its key.
     */
    private Map<String, Map<String, Object>> inputChannelsConfig=new HashMap<String, Map<String, Object>>();
    /**
     * Maps a trimmed output stream key to its config map. Only streams whose status is "enable"
     * are kept; the websocket sink reads this map.
     */
    private Map<String, Map<String, Object>> outputChannelsConfig=new HashMap<String, Map<String, Object>>();

    public Map<String, String> aspectPostFixMap = new HashMap<>();
    /**
     * Holds the job most recently submitted by this operator. It stays null when the license check
     * fails, the source type is unknown, the job name already exists or submission throws. In the
     * csv branch it is overwritten for each file that is submitted.
     */
    public Job hazelcastJob = null;

    public static Map<String,Object> JobStatusInfo = new ConcurrentHashMap<String, Object>();
    /**
     * Keeps the raw subscriptionType string from yhconfig. The constructor maps it to LIVE only
     * for "0"; any other value becomes HISTORICAL.
     */
    public String subscriptionType = "0";

    private static final Logger _log = Logger.getLogger(TLAOperator.class);

    /**
     * Pipeline Constructor
     * @param instance the Jet instance whose jobs are registered
     * @param operatorConfig the operator configuration
     */

    public <T> TLAOperator(JetInstance instance, Map<String, Object> operatorConfig) {
        // Everything below runs only when the license check passes. Otherwise the constructor only
        // logs, submits no job and moves no config file.
        if (LicenseKeyValidator.validate())
        {
            JobInformation jobInfo = jobConfiguration.getJobInfo();
            // jobInfo now refers to a fresh object, not the one held by jobConfiguration. That is
            // why status, config and type are set on both. The type stored in jobInfo is the one
            // used later to name output folders.
            jobInfo = new JobInformation();

            jobInfo.setStatus(JobStatus.STARTING);
            jobInfo.setOperatorConfig(operatorConfig);

            jobConfiguration.getJobInfo().setStatus(JobStatus.STARTING);
            jobConfiguration.getJobInfo().setOperatorConfig(operatorConfig);


            //Config Job Details
            String configFileName = (String)operatorConfig.get("ConfigFileName");
            // A blank path skips every config-file move below. The path is trimmed before each
            // check.
            String configFilePath = (String)operatorConfig.get("ConfigFilePath");

            //Config parameters
            Long windowLength = 10000L,fixedLag=1000L,slideBy=1000L;
            // Defaults apply when the config leaves a key out: a csv source, no output path, and
            // an empty sinkType, which gives a noop sink.
            String sourceType="csv", outputPath = null, sinkType = "";
            Map<String, Object> yhconfig = new HashMap<String, Object>();
            Map<String, Object> CSVDataSourceConfig = new HashMap<String, Object>();

            //Parameters of YhConfig object:
            if (operatorConfig.containsKey("yhconfig") && operatorConfig.get("yhconfig") != null) {
                yhconfig = (Map<String, Object>) operatorConfig.get("yhconfig");
            }

            if (operatorConfig.containsKey("CSVDataSourceConfig") && operatorConfig.get("CSVDataSourceConfig") != null) {
                CSVDataSourceConfig = (Map<String, Object>) operatorConfig.get("CSVDataSourceConfig");
            }

            // Overrides are read through toString, so a number or a numeric string both work. This
            // runs before the try, so a value that is not a number throws
            // NumberFormatException out of the constructor and the config file is left in place.
            if(operatorConfig.containsKey("windowLength")&&operatorConfig.get("windowLength")!=null&&!operatorConfig.get("windowLength").toString().isEmpty()) {
                // Parsing through Double accepts decimal text, and longValue truncates it. For
                // example, "1500.9" gives a windowLength of 1500 ms.
                windowLength = Double.valueOf(operatorConfig.get("windowLength").toString()).longValue();
            }

            if(operatorConfig.containsKey("fixedLag")&&operatorConfig.get("fixedLag")!=null&&!operatorConfig.get("fixedLag").toString().isEmpty()) {
                fixedLag = Double.valueOf(operatorConfig.get("fixedLag").toString()).longValue();
            }

            if(operatorConfig.containsKey("slideBy")&&operatorConfig.get("slideBy")!=null&&!operatorConfig.get("slideBy").toString().isEmpty()) {
                slideBy = Double.valueOf(operatorConfig.get("slideBy").toString()).longValue();
            }

            if(operatorConfig.containsKey("sourceType")&&operatorConfig.get("sourceType")!=null&&!operatorConfig.get("sourceType").toString().isEmpty()) {
                // sourceType is matched case-insensitively later. Only "csv", "wsocket" and
                // "websocket" build a pipeline.
                sourceType = operatorConfig.get("sourceType").toString();
            }
			
			if(operatorConfig.containsKey("sinkType")&&operatorConfig.get("sinkType")!=null&&!operatorConfig.get("sinkType").toString().isEmpty()) {
				// Only "websocket", in any case, attaches the websocket sink. Every other value,
				// including the empty default, ends in a noop sink.
				sinkType = operatorConfig.get("sinkType").toString();
			}
            
            /*############## Configure/Validate JOB NAME, JOB TYPE (LIVE/HISTORICAL) and OUTPUT Folder. ###########*/
            //Configure the job name from the rig id and the well id.
            String rigId = "_RIG";
            // preFix is the rigId, or "_RIG" when none is given. It starts the job name and also
            // names the websocket output folder and source key.
            String preFix = (yhconfig.get("rigId")!=null) ? yhconfig.get("rigId").toString() : rigId;
            String assetId = "";
			if(yhconfig.containsKey("wellId"))
			assetId = yhconfig.get("wellId").toString();
			// For example, rigId "R7" and wellId "W2" give "R7_W2_TLA". With neither key set, the
			// name is "_RIG__TLA".
			String jobName = preFix+"_"+assetId+"_TLA";
            jobConfiguration.getJobInfo().setJobName(jobName);

            //Configure JobType (LIVE or HISTORICAL).
            String type = "LIVE";
            // A subscriptionType in yhconfig takes priority over sourceType for the job type. When
            // neither key is present, the type is never set on jobInfo.
            if(yhconfig.containsKey("subscriptionType"))
            {
                type = yhconfig.get("subscriptionType").toString();
                subscriptionType = type;
                if(type.equals("0"))
                {
                    type = "LIVE";
                }
                else
                    type = "HISTORICAL";
                jobInfo.setType(type);
                jobConfiguration.getJobInfo().setType(type);
            }
            else if(operatorConfig.containsKey("sourceType")) {
                // Without subscriptionType, a csv source counts as HISTORICAL and a websocket
                // source as LIVE. Any other sourceType stores an empty type.
                if(sourceType.equalsIgnoreCase("csv"))
                {
                    type = "HISTORICAL";
                }
                else if(sourceType.equalsIgnoreCase("wsocket") || sourceType.equalsIgnoreCase("websocket"))
                {
                    type = "LIVE";
                }
                else
                {
                    type = "";
                }
                jobInfo.setType(type);
                jobConfiguration.getJobInfo().setType(type);
            }

            // An empty or missing outputPath is replaced later by BASEPATH/AppData/Result/ once a
            // pipeline is being built.
            if(operatorConfig.containsKey("outputPath")&&operatorConfig.get("outputPath")!=null&&!operatorConfig.get("outputPath").toString().isEmpty()) {
                outputPath = operatorConfig.get("outputPath").toString();
            }

            //Configure the well operational operator configuration.
            Map<String, Object> inputDataStreamsConfig = (Map<String, Object>) operatorConfig.get("inputDataStreams");
            Map<String, Object> eventsCorrectionConfigs  = new HashMap<String, Object>();
            if(operatorConfig.containsKey("eventCorrectionConfigs"))
                eventsCorrectionConfigs = (Map<String, Object>)operatorConfig.get("eventCorrectionConfigs");
            // parseConfig must run before any pipeline is built, because the readers, unit factors
            // and sink all read the three channel maps it fills. It is called outside the try, so
            // its RuntimeException on missing stream sections escapes the constructor and leaves
            // the config file unmoved.
            parseConfig(operatorConfig);
            /*############## VALIDATIONS ARE COMPLETED ###########*/

            try {
                //Start the operator job.
                YhChannelConfig yhChannelConfig = new YhChannelConfig();

                //Check if it is Historical or LIVE job
                if(sourceType.equalsIgnoreCase("csv")) {
                    DataAnalyserOperator.csvJobInfo(jobConfiguration, CSVDataSourceConfig);
                    //STEP 1: Create CSV reader for each file and define processor for each file separately.
                    List<File> csvFileList = new ArrayList<File>();
                    // filePath may name a single file or a directory; a directory is not searched
                    // recursively.
                    String directoryPath = (String) CSVDataSourceConfig.get("filePath");
                    File folder = new File(directoryPath);
                    // A single file is used whatever its extension. In a directory only regular
                    // files ending in ".csv" are taken. File.listFiles returns null for a path
                    // that is not a readable directory, so the loop then throws and the catch
                    // below moves the config to invalidConfig. listFiles gives no guaranteed
                    // order, and that order decides which file counts as the first one.
                    if (folder.isFile()) {
                        csvFileList.add(folder);
                    } else {
                        File[] listOfFiles = folder.listFiles();
                        for (File file : listOfFiles) {
                            if (file.isFile() && file.getName().endsWith(".csv")) {
                                csvFileList.add(file);
                            }
                        }
                    }


                    // Every file gets its own pipeline. configFileName is prefixed again with each
                    // new job id, so after two submissions it reads "id2_id1_name".
                    for (File sourceFile : csvFileList) {
                        // Each file gets a fresh Pipeline, reader and TLA processor supplier, so
                        // the files are processed as independent jobs.
                        Pipeline p = Pipeline.create();

                        // The unit factors are recomputed for each file, so the unit dictionary is
                        // reloaded once per file. Each processor context then gets its own
                        // FileReader wrapping this one reader, which holds the file path set next.
                        CSVBatchDataReaderP csvDataReader = new CSVBatchDataReaderP(yhconfig, CSVDataSourceConfig, inputChannels, getChannelUoMBasedFactor(inputChannelsConfig), jobConfiguration);
                        csvDataReader.setFilePath(sourceFile.getAbsolutePath());

                        //Step 2: Add each file to CSVDataSource P.
                        FunctionEx<Processor.Context, CSVBatchDataReaderP.FileReader> csvContext =
                                (FunctionEx<Processor.Context, CSVBatchDataReaderP.FileReader> & Serializable) (context) -> new CSVBatchDataReaderP.FileReader(csvDataReader);


                        //STEP 3: Configure output directory location.
                        String fname = sourceFile.getName().replace(".csv", "") + "_" + jobInfo.getType();
                        // The default path is assigned to outputPath itself, so it is computed
                        // once and reused for every later file.
                        if (outputPath == null || outputPath.isEmpty()) {
                            outputPath = Main.BASEPATH + File.separator + "AppData" + File.separator + "Result" + File.separator;
                        }

                        // fname is the file name without ".csv" plus the job type; "wells.csv" in
                        // a HISTORICAL job gives "wells_HISTORICAL". Because jobConfiguration is
                        // shared, its rootDir holds the last file's directory once the loop ends.
                        String rootDir = CommonUtils.createDir(outputPath, fname);
                        jobConfiguration.setRootDir(rootDir);

                        // This parse function is used only by the websocket sink below.
                        FunctionEx<T, List<DataPayload>> toDataPayloadF = BCSources.getTimeStampEntryParseF();

                        StreamStage<Object> splitStage = tlaStage(p.readFrom(BCSources._CSVBatchDataReaderP(csvDataReader, csvContext)), windowLength, slideBy, fixedLag, BCSources._TLAP(jobConfiguration));
								// The websocket sink is attached only when yhconfig has rigId,
								// yhHost and yhPort. If one of them is missing, only an info line
								// is logged and no sink is attached to this stage.
								if(!sinkType.isEmpty() && sinkType.equalsIgnoreCase("websocket")){
								if(yhconfig.containsKey("rigId") && yhconfig.containsKey("yhHost") && yhconfig.containsKey("yhPort") ) {
									splitStage.writeTo(Sinks.fromProcessor("sinks", ProcessorMetaSupplier.of(BCSinks._YhWSocketSinkP(yhconfig, outputChannelsConfig, toDataPayloadF, jobConfiguration, new ArrayList<>(), yhChannelConfig)))).setLocalParallelism(1);
                                   } else{
										_log.info("No yellowhammer server configuration found for sink processor.");
								}
								}
								else {
								// With no websocket sink, the noop sink discards the TLA stage's
								// output.
								splitStage.setLocalParallelism(1).writeTo(Sinks.noop());
								}
                       
                        // A job is submitted only when no job of this name exists. The config file
                        // then goes to validConfig under the job-id-prefixed name; otherwise it
                        // goes to invalidConfig under the unchanged name. A blank configFilePath
                        // skips the move, but the path must not be null.
                        // The first file uses jobName; every later file adds its own name to it, so
                        // each file gets a distinct job name.
                        String fileJobName = sourceFile == csvFileList.get(0) ? jobName : jobName + "_" + sourceFile.getName().replace(".csv", "");
                        if (!jobConfiguration.isJobExist(fileJobName)) {
                            // Jobs are submitted through Main.JET_CONTAINER, not the instance
                            // parameter. The instance is used only afterwards, to find the job
                            // again by id.
                            hazelcastJob = Main.JET_CONTAINER.newJob(p, new JobConfig().setName(fileJobName));
                            configFileName = hazelcastJob.getIdString() + "_" + configFileName;
                            if (!configFilePath.trim().isEmpty()) {
                                CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "validConfig", true);
                            }
                        }
                        else {
                            _log.info("Job already exist with this name :" + fileJobName);
                            if (!configFilePath.trim().isEmpty()) {
                                CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "invalidConfig", true);
                            }
                        }
                    }
                }
                else if(sourceType.equalsIgnoreCase("wsocket") || sourceType.equalsIgnoreCase("websocket"))
                {
                    // The websocket branch builds exactly one pipeline and one job, named jobName
                    // with no file suffix.
                    final Pipeline p = Pipeline.create();

                    FunctionEx<T, List<DataPayload>> toDataPayloadF = BCSources.<T>getTimeStampEntryParseF();

                    //Configure output directory location.
                    String fname = preFix +"_"+ jobInfo.getType();
                    // The same default output location as in the csv branch. Here the folder is
                    // named from the rig prefix and job type instead of from a file.
                    if (outputPath == null || outputPath.isEmpty()) {
                        outputPath = Main.BASEPATH + File.separator + "AppData" + File.separator + "Result" + File.separator;
                    }

                    //Create root directory with unique name.
                    String rootDir = CommonUtils.createDir(outputPath, fname);
                    // rootDir is set on the shared configuration before the source and processors
                    // are created from it.
                    jobConfiguration.setRootDir(rootDir);

                    // The YH source is registered under <rigId>_<operatorNameGlobal> (a HISTORICAL job's
                    // with _<jobId> added), the key SocketSubscribe.SocketReader looks it up by; chain and
                    // sink are the CSV branch's.
                    jobConfiguration.getJobInfo().setRigId(preFix);
                    SocketFactory.initSource(yhconfig, inputChannelsConfig, new ArrayList<String>(inputChannels.keySet()), jobConfiguration, yhChannelConfig, SocketSubscribe.sourceKey(preFix, operatorConfig.get("operatorNameGlobal"), jobConfiguration.getJobInfo()));
                    // The subscription receives the channel maps filled by parseConfig, and the
                    // channel config built by initSource on the line above.
                    SocketSubscribe subscribe = new SocketSubscribe(yhconfig, inputChannels, inputChannelsConfig, yhChannelConfig, jobConfiguration);
                    // Each processor context gets a new SocketReader, an inner-class instance
                    // bound to the one shared subscription.
                    FunctionEx<Processor.Context, SocketSubscribe.SocketReader> socketContext = sctx -> subscribe.new SocketReader(jobConfiguration);
                    StreamStage<Object> liveStage = tlaStage(p.readFrom(BCSources._SocketStreamDataReaderPUpdated(subscribe, socketContext)), windowLength, slideBy, fixedLag, BCSources._TLAP(jobConfiguration));
                    // Unlike the csv branch, this sink is attached without checking yhconfig for
                    // rigId, yhHost or yhPort.
                    if (sinkType.equalsIgnoreCase("websocket")) {
                        liveStage.writeTo(Sinks.fromProcessor("sinks", ProcessorMetaSupplier.of(BCSinks._YhWSocketSinkP(yhconfig, outputChannelsConfig, toDataPayloadF, jobConfiguration, new ArrayList<>(), yhChannelConfig)))).setLocalParallelism(1);
                    } else {
                        liveStage.writeTo(Sinks.noop());
                    }

                    //Create job and set job name.
                    if (!jobConfiguration.isJobExist(jobName)) {
                        hazelcastJob = Main.JET_CONTAINER.newJob(p, new JobConfig().setName(jobName));

                        // For example, configFileName "tla.json" becomes "<jobId>_tla.json", and
                        // the file is moved under that name.
                        configFileName = hazelcastJob.getIdString() + "_" + configFileName;

                        if (!configFilePath.trim().isEmpty()) {
                            CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "validConfig", true);
                        }

                        // The original ConfigFileName from operatorConfig is removed here, not the
                        // job-id-prefixed name built just above.
                        if (Main.CONFIG_FILE_LIST.contains(operatorConfig.get("ConfigFileName"))) {
                            Main.CONFIG_FILE_LIST.remove(operatorConfig.get("ConfigFileName"));
                        }
                    } else {
                        _log.info("Job already exist with this name :" + jobName);

                        if (!configFilePath.trim().isEmpty()) {
                            CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "invalidConfig", true);
                        }

                        // On this path configFileName has not been prefixed, so it still matches
                        // the name the list holds.
                        if (Main.CONFIG_FILE_LIST.contains(configFileName)) {
                            Main.CONFIG_FILE_LIST.remove(configFileName);
                        }
                    }
                }
                else
                {
                    // An unknown source type builds no pipeline. hazelcastJob stays null and the
                    // config file is not moved.
                    _log.info("----------- No Source Found. ----------");
                }

                // Add and update the Job information
                List<com.hazelcast.jet.Job> jobs = instance.getJobs();
                // Only the job in hazelcastJob is registered, so in the csv branch this is the
                // last file job that was submitted. The key is the JobInfo's job id as a string,
                // and an existing entry under that key is never replaced. The job must appear in
                // instance.getJobs() to be recorded.
                for (com.hazelcast.jet.Job job: jobs) {
                    if (hazelcastJob != null && job.getId() == hazelcastJob.getId() && !jobConfiguration.getHazelcastJobInfo().containsKey(String.valueOf(jobConfiguration.getJobInfo().getJobId()))) {
                        jobConfiguration.getHazelcastJobInfo().put(String.valueOf(jobConfiguration.getJobInfo().getJobId()), job);
                        jobConfiguration.getJobStatusInfo().put(String.valueOf(jobConfiguration.getJobInfo().getJobId()), jobConfiguration.getJobInfo());
                    }
                }
            } catch (Exception e) {
                // The stack trace is logged only at debug level; otherwise just the message is
                // logged.
                if(_log.isDebugEnabled()) {
                    _log.error("TLAOperator -Message: Failed to start operator job. -Error: " + e.getMessage(), e);
                }
                else {
                    _log.error("TLAOperator -Message: Failed to start operator job. -Error: "+ e.getMessage());
                }

                //Move file to input config to invalid config
                if(!configFilePath.trim().isEmpty()) {
                    // If the failure came after a job was submitted, configFileName already
                    // carries the job-id prefix, so the file is moved under that prefixed name.
                    CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "invalidConfig", true);
                }

                if(Main.CONFIG_FILE_LIST.contains(configFileName)){
                    Main.CONFIG_FILE_LIST.remove(configFileName);
                }

                _log.info("No valid configuration file found, services have been stopped.");

            }
        }
        else {
            // With an invalid license, the maps stay empty, hazelcastJob stays null and the config
            // file is not touched.
            _log.info("TLAOperator :: Operator job submit failed. Invalid License Key!");
        }
    }

    /**
     * The chain from a payload source to the TLA transform, shared by the CSV branch (one pipeline
     * per file) and the websocket branch of the constructor.
     */
    public static StreamStage<Object> tlaStage(StreamSourceStage<Payload> source, long windowLength, long slideBy, long fixedLag, SupplierEx<Processor> tlaP) {
        // Items are stamped with Payload timestamps. fixedLag sets how far behind the highest
        // timestamp seen an item may arrive before the windows treat it as late and can drop it.
        // Per channel, each sliding window yields the average value, a slope over timestamp and
        // value, and the list of payloads. With the defaults of 10000 and 1000, a payload at 12345
        // ms falls into the ten windows starting at 3000 through 12000. A Jet window result is
        // timestamped at its window end, a multiple of slideBy. So each tumbling window of slideBy
        // gathers all channels' results for one sliding window into a map from channel to a set,
        // which the TLA processor then receives.
        return source
                .withTimestamps(Payload::getTimestamp, fixedLag)
                .groupingKey(Payload::getChannelId)
                .window(WindowDefinition.sliding(windowLength, slideBy))
                .aggregate(AggregateOperations.allOf(AggregateOperations.averagingDouble((ToDoubleFunctionEx<? super Payload> & Serializable)
                                        Payload::getValue),
                                AggregateOperationsBC.slope
                                        ((ToLongFunctionEx<Payload> & Serializable) Payload::getTimestamp,
                                                (ToDoubleFunctionEx<Payload> & Serializable) Payload::getValue), AggregateOperations.toList()
                        )
                )
                .map((FunctionEx<? super KeyedWindowResult<String, Tuple3<Double, Double, List<Payload>>>, ? extends AggregatedChannel> & Serializable)
                        item -> new AggregatedChannel(
                                item.start(),
                                item.getKey(),
                                item.getValue().f0(),
                                item.getValue().f1(),
                                item.getValue().f2()
                        ))
                .window(WindowDefinition.tumbling(slideBy))
                .aggregate(AggregateOperations.groupingBy((FunctionEx<? super AggregatedChannel, String> & Serializable) item -> item.getChannel(),
                        AggregateOperations.mapping(AggregatedChannel::getInstance, AggregateOperations.toSet())))
                .<Object>customTransform("basicEvent", tlaP)
                // one TLA instance keeps the state of the well and writes its file, whatever the sink
                .setLocalParallelism(1);
    }

    /**
     * @return the jobConfiguration
     */
    public JobConfiguration getJobConfiguration() {
        // Returns the configuration that the constructor handed to every reader, processor and
        // sink.
        return jobConfiguration;
    }

    /**
     * @param jobConfiguration the jobConfiguration to set
     */
    public void setJobConfiguration(JobConfiguration jobConfiguration) {
        // This replaces only this operator's reference. The readers, processors and sinks built in
        // the constructor were given the earlier object.
        this.jobConfiguration = jobConfiguration;
    }


    /**
     * Builds a multiplier per mnemonic from its fromUom and uom entries, both defaulting to
     * UNITLESS. An entry is added only when neither unit is UNITLESS, case-insensitive, and both
     * dictionary factors are non-zero. The value is the from factor divided by the to factor;
     * factors of 0.3048 and 1 give 0.3048. Any other channel gets no entry. The dictionary is
     * loaded fresh on every call.
     */
    public Map<String,Double> getChannelUoMBasedFactor(Map<String,Map<String,Object>> inputChannelsConfig){

        //Load the UnitOfMeasurement dictionary.

        List<UnitOfMeasurement> uoms  = UnitOfMeasurementReader.loadChannels();

        //create instance of UOMDictionary

        UOMDictionary uomDictionary = new UOMDictionary();

        //initialize the Dictionary with BoverC and AoverC vales
        uomDictionary.init(uoms);

        Map<String,Double> channelValMulFactorMap=new ConcurrentHashMap<String,Double>();

        // The loop runs over inputChannelsConfig, so it also covers streams that parseConfig kept
        // out of inputChannels.
        for ( Map.Entry<String,Map<String,Object>> channelConfig:inputChannelsConfig.entrySet())
        {


            String toUom= "UNITLESS",fromUOM="UNITLESS";

            if(channelConfig.getValue().containsKey("fromUom"))
            {
                fromUOM=channelConfig.getValue().get("fromUom").toString();
            }
            if(channelConfig.getValue().containsKey("uom"))
            {
                toUom=channelConfig.getValue().get("uom").toString();
            }

            if(!"UNITLESS".equalsIgnoreCase(fromUOM)&&!"UNITLESS".equalsIgnoreCase(toUom) )
            {
                double fromFarcor= uomDictionary.getBoverC(fromUOM);
                double toFarcor=uomDictionary.getBoverC(toUom);
                if(fromFarcor!=0&&toFarcor!=0)
                {
                    channelValMulFactorMap.put(channelConfig.getKey(),fromFarcor/toFarcor);
                }


            }
        }

        return channelValMulFactorMap;
    }


    /**
     * Parse the input and output data streams of the operator configuration into the channel maps.
     *
     * @param operatorConfig Map<String, Object> type of object which contains information about job properties.
     */
    public void parseConfig(Map<String, Object> operatorConfig) {

        //Validate the inputDataStreams node within operator configuration.
        if (operatorConfig.containsKey("inputDataStreams") && operatorConfig.get("inputDataStreams") != null) {
            // A missing, null or non-map inputDataStreams section throws a RuntimeException from
            // the else branches at the end, before any map is filled.
            if (operatorConfig.get("inputDataStreams") instanceof Map) {
                Map<String, Object> channels = (Map<String, Object>) operatorConfig.get("inputDataStreams");
                for (Map.Entry<String, Object> dataStream : channels.entrySet()) {
                    // Only these seventeen stream keys become input channels; any other key is
                    // skipped for inputChannels. They are still stored in inputChannelsConfig in
                    // the second pass below.
                    if (!dataStream.getKey().equals("bitDepth") && !dataStream.getKey().equals("blockHeight") && !dataStream.getKey().equals("holeDepth") && !dataStream.getKey().equals("hookLoad") && !dataStream.getKey().equals("rotaryRPM") && !dataStream.getKey().equals("totalSPM")
                            && !dataStream.getKey().equals("totalFlowIn") && !dataStream.getKey().equals("pumpSpm1") && !dataStream.getKey().equals("pumpSpm2") && !dataStream.getKey().equals("pumpSpm3") && !dataStream.getKey().equals("pumpPressure") && !dataStream.getKey().equals("torqueSurfaceSub")
                            && !dataStream.getKey().equals("tension") && !dataStream.getKey().equals("tensionSurfaceSub") && !dataStream.getKey().equals("rotaryTorque") && !dataStream.getKey().equals("yhtime") && !dataStream.getKey().equals("rawsequenceid")) {

                        continue;

                    }

                    if (dataStream.getValue() instanceof Map) {
                        Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
                        // The mnemonic is taken through String.valueOf and trimmed. A duplicate
                        // mnemonic keeps the stream seen first, in the iteration order of the
                        // config map.
                        if (config.containsKey("mnemonic") && !inputChannels.containsKey(String.valueOf(config.get("mnemonic")).trim())) {
                            this.inputChannels.put(String.valueOf(config.get("mnemonic")).trim(), dataStream.getKey());
                        }
                    }
                }

                if (operatorConfig.containsKey("inputDataStreams") && operatorConfig.get("inputDataStreams") != null) {
                    if (operatorConfig.get("inputDataStreams") instanceof Map) {
                        Map<String, Object> inputDataStreams = (Map<String, Object>) operatorConfig.get("inputDataStreams");
                        for (Map.Entry<String, Object> dataStream : inputDataStreams.entrySet()) {
                            if (dataStream.getValue() instanceof Map) {
                                if (dataStream.getValue() instanceof Map) {
                                    Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
                                    // This pass keeps every map-valued stream that has a mnemonic,
                                    // with the same first-wins rule for duplicates.
                                    if (config.containsKey("mnemonic") && !inputChannelsConfig.containsKey(String.valueOf(config.get("mnemonic")).trim())) {
                                        this.inputChannelsConfig.put(String.valueOf(config.get("mnemonic")).trim(), config);
                                    }
                                }
                            }
                        }

                        // outputDataStreams is required. When it is missing, null or not a map,
                        // the exception is thrown after both input maps have already been filled.
                        if (operatorConfig.containsKey("outputDataStreams") && operatorConfig.get("outputDataStreams") != null) {
                            if (operatorConfig.get("outputDataStreams") instanceof Map) {
                                Map<String, Object> outputDataStreams = (Map<String, Object>) operatorConfig.get("outputDataStreams");
                                for (Map.Entry<String, Object> dataStream : outputDataStreams.entrySet()) {
                                    if (dataStream.getValue() instanceof Map) {
                                        Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
                                        // The status is trimmed and compared case-insensitively,
                                        // so " Enable " counts. Streams with any other status, or
                                        // none, are left out of outputChannelsConfig.
                                        if (config.containsKey("status") && config.get("status")!=null && "enable".equalsIgnoreCase(String.valueOf(config.get("status")).trim())&&!outputChannelsConfig.containsKey(dataStream.getKey().trim())) {
                                            this.outputChannelsConfig.put(dataStream.getKey().trim(), config);
                                        }
                                    }
                                }
                            } else {
                                // The message is logged first and then thrown. Because parseConfig
                                // runs outside the constructor's try, this exception reaches the
                                // constructor's caller.
                                _log.error("WellOperationalOperator -parseOutputDataStreams() -Message: " + "outputDataStreams".toUpperCase() + " configuration not found within well opeartional operator configuration.");
                                throw new RuntimeException("outputDataStreams".toUpperCase() + " configuration not found within well opeartional operator configuration.");
                            }
                        } else {
                            _log.error("WellOperationalOperator -parseOutputDataStreams() -Message: " + "outputDataStreams".toUpperCase() + " configuration not found within well opeartional operator configuration.");
                            throw new RuntimeException("outputDataStreams".toUpperCase() + " configuration not found within well opeartional operator configuration.");
                        }
                    } else {
                        _log.error("WellOperationalOperator -parseInputDataStreams() -Message: " + "inputDataStreams".toUpperCase() + " configuration not found within well opeartional operator configuration.");
                        throw new RuntimeException("inputDataStreams".toUpperCase() + " configuration not found within well opeartional operator configuration.");
                    }

                }
            } else {
                _log.error("WellOperationalOperator -parseInputDataStreams() -Message: " + "inputDataStreams".toUpperCase() + " configuration not found within well opeartional operator configuration.");
                throw new RuntimeException("inputDataStreams".toUpperCase() + " configuration not found within well opeartional operator configuration.");
            }
        } else {
            _log.error("WellOperationalOperator -parseInputDataStreams() -Message: " + "inputDataStreams".toUpperCase() + " configuration not found within well opeartional operator configuration.");
            throw new RuntimeException("inputDataStreams".toUpperCase() + " configuration not found within well opeartional operator configuration.");
        }

    }



    /**
     * Returns the most recently submitted job, or null when the constructor submitted none.
     */
    public Job getJob() {
        return hazelcastJob;
    }


}
