/*
 * Publishes data payloads through a device WebSocket sink and keeps a JSON device description for
 * it: device id "1" plus a list of channel descriptors. At construction each configured output
 * stream gets a numeric channel id from its line position in a channels.txt file under the
 * application base path, appending unknown names. The filtered streams then form the initial
 * device context, serialized into context. A background thread retries sink initialization each
 * minute until it succeeds or terminate runs. The sink is built with this publisher, whose
 * outputConfig and getChannels expose the description and the name-to-id map.
 */
package com.garmenex.pr.yh.sink;

import com.google.gson.Gson;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.utils.AppProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

public class YhWSocketPublisher {

    /**
     * Built with a reference back to this publisher; initialization, batch delivery, channel
     * configuration and shutdown are all delegated to it.
     */
    private DeviceWebSocketSink socketSink;
    private Map<String, Object> implParam_;
    private Gson gson = new Gson();
    private String context;
    /**
     * Stream name mapped to that stream's property map; getChannelContext reads mnemonic, tagNum,
     * uom, nullvalue, category, datatype and frequency from these entries.
     */
    private Map<String, Map<String, Object>> outputDataStreams = new ConcurrentHashMap<>();
    /**
     * Stream name mapped to its channel id as a decimal string, for example "ROP" to "3"; shared
     * with the sink through getChannels.
     */
    private Map<String, String> channels = new ConcurrentHashMap<>();
    /**
     * Holds "deviceId" and "channels"; getRuntimeDeviceContext adds to the same channels list and
     * returns this very map, so later calls accumulate rather than replace.
     */
    private Map<String, Object> initDeviceContext = new ConcurrentHashMap<>();
    /**
     * When non-empty, only stream names contained here enter the initial channel list, although
     * every stream still receives an id.
     */
    private List<Object> filterChannels = new ArrayList<>();
    /**
     * Read and written from the retry thread and from initialize, hence volatile; once true, both
     * paths stop calling the sink's initialize.
     */
    private volatile boolean initialized = false;
    private volatile boolean terminated = false;
    private volatile Thread retryThread;
    /**
     * Guards the check-then-initialize step so the retry thread and initialize cannot both call
     * socketSink.initialize at the same moment.
     */
    private final Object initLock = new Object();

    public static final String _UNITLESS = "UNITLESS";
    public static final String _LAS = "-999.25";
    public static final double _DEFAULT_FREQ = 1;

    private JobConfiguration jobConfiguration = new JobConfiguration();
    private static final Logger _log = Logger.getLogger(YhWSocketPublisher.class);

    public YhWSocketPublisher(@Nonnull Map<String, Object> implParam_,
                              @Nonnull Map<String, Map<String, Object>> outputDataStreams,
                              @Nonnull JobConfiguration jobConfiguration,
                              @Nonnull List<Object> filterChannels) {
        // Order matters: the device context must exist before the retry thread starts. If
        // initialDeviceContext throws, for example because no channel passes the filter, the error
        // is logged, configureDevice never runs and no initialization is attempted.
        try {
            this.implParam_ = implParam_;
            this.outputDataStreams = outputDataStreams;
            this.jobConfiguration = jobConfiguration;
            this.socketSink = new DeviceWebSocketSink(this);
            this.filterChannels = filterChannels;

            initialDeviceContext();
            configureDevice();
        } catch (Exception e) {
            _log.error("YhWSocketPublisher -() " +
                    "-JobName: " + jobConfiguration.getJobInfo().getJobName() +
                    " -Message: WebSocket sink connection not establish with the YellowHammer server. " +
                    "-Error:" + e.getMessage(), e);
        }
    }

    public Map<String, String> getChannels() {
        return channels;
    }

    private void configureDevice() {
        // Keep retrying the sink initialization every minute until it succeeds
        retryThread = new Thread(() -> {
            // The flag is set from this thread. An interrupt or terminate ends the retries.
            do {
                synchronized (initLock) {
                    if (!initialized) {
                        initialized = socketSink.initialize(implParam_);
                    }
                }
                if (!initialized) {
                    try {
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag cleared by sleep before leaving, so the
                        // thread's interrupted state stays visible.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            } while (!initialized && !terminated && !Thread.currentThread().isInterrupted());
        });
        retryThread.start();
    }

    /**
     * Rebuilds the device context from the given payloads, refreshes context, then attempts sink
     * initialization under the same lock as the retry thread. Returns the current flag, which
     * stays false when the batch is null or empty or when building the context or initializing
     * throws; those errors are logged, not rethrown.
     */
    @Deprecated
    public boolean initialize(List<DataPayload> dataPayloads) throws Exception {
        if (!initialized) {
            if (dataPayloads == null || dataPayloads.isEmpty()) {
                _log.info("YhWSocketPublisher -initialize() " +
                        "-JobName: " + jobConfiguration.getJobInfo().getJobName() +
                        " -Message: No data payload found.");
                return initialized;
            } else {
                try {
                    // Can throw "No channels found." when no channel descriptor results, which
                    // lands in the catch below and leaves initialized unchanged.
                    initDeviceContext = getRuntimeDeviceContext(dataPayloads);

                    this.context = gson.toJson(initDeviceContext);
                    synchronized (initLock) {
                        if (!initialized) {
                            initialized = socketSink.initialize(implParam_);
                        }
                    }
                } catch (Exception e) {
                    if (_log.isDebugEnabled()) {
                        _log.error("YhWSocketPublisher -initialize() " +
                                "-JobName: " + jobConfiguration.getJobInfo().getJobName() +
                                " -Message: WebSocket sink connection not establish with the YellowHammer server. " +
                                "-Error:" + e.getMessage(), e);
                    } else {
                        _log.error("YhWSocketPublisher -initialize() " +
                                "-JobName: " + jobConfiguration.getJobInfo().getJobName() +
                                " -Message: WebSocket sink connection not establish with the YellowHammer server. " +
                                "-Error:" + e.getMessage());
                    }
                }
            }
        }
        return initialized;
    }

    /**
     * JSON of the latest device context; set first by initialDeviceContext and replaced by
     * initialize and channelContext.
     */
    public String outputConfig() {
        return context;
    }

    /**
     * Null or empty batches are dropped here; anything else goes straight to the sink.
     */
    public void process(List<DataPayload> dataPayloads) throws Exception {
        if (dataPayloads == null || dataPayloads.isEmpty()) {
            return;
        }

        socketSink.process(dataPayloads);
    }

    /**
     * For each payload name not yet mapped, and only while context holds non-blank JSON with at
     * least one entry: resolves or creates its channel id, records it, sends that channel's
     * descriptor JSON to the sink, rebuilds the device context with this payload, stores the new
     * JSON and has the sink run its outputConfig step.
     */
    private void channelContext(List<DataPayload> dataPayloads) throws Exception {
        for (DataPayload dataPayload : dataPayloads) {
            if (!channels.containsKey(dataPayload.getNm())) {
                Map<String, Object> deviceContext = new HashMap<>();

                if (outputConfig() == null || outputConfig().trim().isEmpty()) {
                    // Intentionally done
                } else {
                    // Parsed only to test whether a device context exists; the parsed map is
                    // replaced further down and its content is not otherwise used.
                    deviceContext = gson.fromJson(outputConfig(), HashMap.class);
                }

                if (!deviceContext.isEmpty()) {
                    int chId = getChannelId(dataPayload.getNm());
                    if (chId <= 0) {
                        chId = generateChannelId(dataPayload.getNm());
                    }

                    channels.put(dataPayload.getNm(), String.valueOf(chId));

                    socketSink.channelConfig(gson.toJson(getChannelContext(String.valueOf(chId), dataPayload.getNm())));

                    List<DataPayload> dataPayloadsConf = new ArrayList<>();
                    dataPayloadsConf.add(dataPayload);

                    deviceContext = getRuntimeDeviceContext(dataPayloadsConf);
                    this.context = gson.toJson(deviceContext);
                    socketSink.outputConfig();
                }
            }
        }
    }

    /**
     * First pass gives each payload whose key is not mapped an id by name and keeps the first
     * payload per name; second pass appends a descriptor for each kept name to the existing
     * channels list. Throws when that list ends up empty, otherwise writes deviceId "1" and the
     * list back into initDeviceContext.
     */
    private Map<String, Object> getRuntimeDeviceContext(List<DataPayload> dataPayloads) throws Exception {
        List<Map<String, String>> channelContext = new Vector<>();
        Map<String, DataPayload> channelPayloads = new ConcurrentHashMap<>();
        if (initDeviceContext.containsKey("channels")) {
            // Unchecked cast of the stored list; appending to it also changes the list already
            // held in initDeviceContext.
            channelContext = (List<Map<String, String>>) initDeviceContext.get("channels");
        }

        for (DataPayload dataPayload : dataPayloads) {
            if (!channels.containsKey(dataPayload.getKey())) {

                int chId = getChannelId(dataPayload.getNm());
                if (chId <= 0) {
                    chId = generateChannelId(dataPayload.getNm());
                }

                channels.put(dataPayload.getNm(), String.valueOf(chId));
                if (!channelPayloads.containsKey(dataPayload.getNm())) {
                    channelPayloads.put(dataPayload.getNm(), dataPayload);
                }
            }
        }

        for (Map.Entry<String, DataPayload> dtPayload: channelPayloads.entrySet()) {
            if (channels.containsKey(dtPayload.getKey())) {
                channelContext.add(getChannelContext(channels.get(dtPayload.getKey()), dtPayload.getKey()));
            }
        }

        if (!channelContext.isEmpty()) {
            initDeviceContext.put("deviceId", "1");
            initDeviceContext.put("channels", channelContext);
        } else {
            throw new Exception("No channels found.");
        }

        return initDeviceContext;
    }

    /**
     * Two passes: first every stream name gets an id, creating channels.txt lines where needed;
     * then descriptors are built only for names that pass filterChannels, or for all names when
     * the filter is empty. Throws when no descriptor remains, before channels or context change.
     */
    private void initialDeviceContext() throws Exception {
        Map<String, String> initChannels = new ConcurrentHashMap<>();
        List<Map<String, String>> channelContext = new Vector<>();

        for (Map.Entry<String, Map<String, Object>> dataStreams: outputDataStreams.entrySet()) {

            int chId = getChannelId(dataStreams.getKey());
            if (chId <= 0) {
                chId = generateChannelId(dataStreams.getKey());
            }

            initChannels.put(dataStreams.getKey(), String.valueOf(chId));
        }

        for (Map.Entry<String, String> channel: initChannels.entrySet()) {
            if (filterChannels.size() > 0) {
                if (filterChannels.contains(channel.getKey())) {
                    channelContext.add(getChannelContext(channel.getValue(), channel.getKey()));
                }
            } else {
                channelContext.add(getChannelContext(channel.getValue(), channel.getKey()));
            }
        }

        if (!channelContext.isEmpty()) {
            initDeviceContext.put("deviceId", "1");
            initDeviceContext.put("channels", channelContext);
        } else {
            throw new Exception("No channels found for initial configuration.");
        }

        // All ids are recorded, including streams left out of the descriptor list by the filter.
        channels.putAll(initChannels);

        this.context = gson.toJson(initDeviceContext);
    }

    /**
     * Expects name to be a key of outputDataStreams. Each field falls back when missing, null or
     * blank after trimming: mnemonic and tagNum to name, uom to "UNITLESS", nullvalue to
     * "-999.25", category to "DATA", datatype to "string", frequency to 1.
     */
    private Map<String, String> getChannelContext(String channelId, String name) {
        String mnemonic = outputDataStreams.get(name).containsKey("mnemonic") &&
                outputDataStreams.get(name).get("mnemonic") != null &&
                !String.valueOf(outputDataStreams.get(name).get("mnemonic")).trim().isEmpty() ?
                String.valueOf(outputDataStreams.get(name).get("mnemonic")).trim() : name;

        String tagNum = outputDataStreams.get(name).containsKey("tagNum") &&
                outputDataStreams.get(name).get("tagNum") != null &&
                !String.valueOf(outputDataStreams.get(name).get("tagNum")).trim().isEmpty() ?
                String.valueOf(outputDataStreams.get(name).get("tagNum")).trim() : name;

        String uom = outputDataStreams.get(name).containsKey("uom") &&
                outputDataStreams.get(name).get("uom") != null &&
                !String.valueOf(outputDataStreams.get(name).get("uom")).trim().isEmpty() ?
                String.valueOf(outputDataStreams.get(name).get("uom")).trim() :
                _UNITLESS;

        String nullvalue = outputDataStreams.get(name).containsKey("nullvalue") &&
                outputDataStreams.get(name).get("nullvalue") != null &&
                !String.valueOf(outputDataStreams.get(name).get("nullvalue")).trim().isEmpty() ?
                String.valueOf(outputDataStreams.get(name).get("nullvalue")).trim() :
                _LAS;

        String category = outputDataStreams.get(name).containsKey("category") &&
                outputDataStreams.get(name).get("category") != null &&
                !String.valueOf(outputDataStreams.get(name).get("category")).trim().isEmpty() ?
                String.valueOf(outputDataStreams.get(name).get("category")).trim() :
                "DATA";

        String datatype = outputDataStreams.get(name).containsKey("datatype") &&
                outputDataStreams.get(name).get("datatype") != null &&
                !String.valueOf(outputDataStreams.get(name).get("datatype")).trim().isEmpty() ?
                String.valueOf(outputDataStreams.get(name).get("datatype")).trim() :
                "string";

        // Pre-set so an unparseable frequency, for example "fast", is logged and the descriptor
        // still gets the default.
        double freq = _DEFAULT_FREQ;
        try {
            freq = outputDataStreams.get(name).containsKey("frequency") &&
                    outputDataStreams.get(name).get("frequency") != null &&
                    !String.valueOf(outputDataStreams.get(name).get("frequency")).trim().isEmpty() ?
                    Double.valueOf(String.valueOf(outputDataStreams.get(name).get("frequency")).trim()) :
                    _DEFAULT_FREQ;
        } catch (Exception e) {
            if (_log.isDebugEnabled()) {
                _log.error("YhWSocketPublisher -getChannelContext() " +
                        "-JobName: " + jobConfiguration.getJobInfo().getJobName() +
                        " -Message: Failed to parse the frequency. -Error: " + e.getMessage(), e);
            } else {
                _log.error("YhWSocketPublisher -getChannelContext() " +
                        "-JobName: " + jobConfiguration.getJobInfo().getJobName() +
                        " -Message: Failed to parse the frequency. -Error: " + e.getMessage());
            }
        }

        Map<String, String> channelContext = new HashMap<>();
        channelContext.put("channelid", channelId);
        channelContext.put("mnemonic", mnemonic);
        // Tag number and stream name joined by an underscore; with no tagNum, stream "ROP" yields
        // "ROP_ROP".
        channelContext.put("name", tagNum + "_" + name);
        channelContext.put("uom", uom);
        channelContext.put("nullvalue", nullvalue);
        // Double's string form plus "Hz": a frequency of "2" gives "2.0Hz", the default gives
        // "1.0Hz".
        channelContext.put("fidelityhint", String.valueOf(freq) + "Hz");
        channelContext.put("category", category);
        channelContext.put("datatype", datatype);
        return channelContext;
    }

    public synchronized int generateChannelId(String name) {
        int counter = getChannelId(name);
        if (counter == 0) {
            FileWriter pw = null;
            try {
                String channelsFilePath = AppProperties.getInstance().getConfig().getProperty("application.base.path") + File.separator + "channels.txt";
                pw = new FileWriter(new File(channelsFilePath), true);
                pw.write(name + '\n');
                pw.flush();

                // Rereads rather than counting locally, so the id always matches the file. If the
                // write fails, counter stays 0 and callers receive 0.
                counter = getChannelId(name);
            } catch (Exception e) {
                if (_log.isDebugEnabled()) {
                    _log.error("YhWSocketPublisher -generateChannelId() " +
                            "-JobName: " + jobConfiguration.getJobInfo().getJobName() +
                            " -Message: Fail to add name in channels file. -Error:" + e.getMessage(), e);
                } else {
                    _log.error("YhWSocketPublisher -generateChannelId() " +
                            "-JobName: " + jobConfiguration.getJobInfo().getJobName() +
                            " -Message: Fail to add name in channels file. -Error:" + e.getMessage());
                }
            } finally {
                try {
                    if (pw != null) {
                        pw.close();
                    }
                } catch (IOException e) {
                    if (_log.isDebugEnabled()) {
                        _log.error("YhWSocketPublisher -generateChannelId() " +
                                "-JobName: " + jobConfiguration.getJobInfo().getJobName() +
                                " -Message: Fail to close output stream. -Error: " + e.getMessage(), e);
                    } else {
                        _log.error("YhWSocketPublisher -generateChannelId() " +
                                "-JobName: " + jobConfiguration.getJobInfo().getJobName() +
                                " -Message: Fail to close output stream. -Error: " + e.getMessage());
                    }
                }
            }
        }
        return counter;
    }

    // The channel id is the 1-based line number of the name in channels.txt, or 0 if absent
    private int getChannelId(String name) {
        boolean exists = false;
        // Resolved from application.base.path on every call; a missing file gives 0 without
        // logging.
        String channelsFilePath = AppProperties.getInstance().getConfig().getProperty("application.base.path") + File.separator + "channels.txt";
        File file = new File(channelsFilePath);
        if(file.exists()) {
            exists = true;
        }

        // Starts at 1 and rises for each non-matching line; matching trims the line and ignores
        // case, so "rop" and " ROP " both match line "ROP".
        int counter = 1;
        boolean found = false;
        if (exists) {
            BufferedReader bReader = null;
            try {
                InputStream inputStream = new FileInputStream(file);
                bReader = new BufferedReader(new InputStreamReader(inputStream));
                String sCurrentLine;
                while ((sCurrentLine = bReader.readLine()) != null) {
                    if (sCurrentLine.trim().equalsIgnoreCase(name)) {
                        found = true;
                        break;
                    }
                    counter++;
                }
            } catch (Exception e) {
                if (_log.isDebugEnabled()) {
                    _log.error("YhWSocketPublisher -getChannelId() " +
                            "-JobName: " + jobConfiguration.getJobInfo().getJobName() +
                            " -Message: Fail to read content from input stream. -Error: " + e.getMessage(), e);
                } else {
                    _log.error("YhWSocketPublisher -getChannelId() " +
                            "-JobName: " + jobConfiguration.getJobInfo().getJobName() +
                            " -Message: Fail to read content from input stream. -Error: " + e.getMessage());
                }
            } finally {
                try {
                    if (bReader != null) {
                        bReader.close();
                    }
                } catch (IOException e) {
                    if (_log.isDebugEnabled()) {
                        _log.error("YhWSocketPublisher -getChannelId() " +
                                "-JobName: " + jobConfiguration.getJobInfo().getJobName() +
                                " -Message: Fail to close input stream. -Error: " + e.getMessage(), e);
                    } else {
                        _log.error("YhWSocketPublisher -getChannelId() " +
                                "-JobName: " + jobConfiguration.getJobInfo().getJobName() +
                                " -Message: Fail to close input stream. -Error: " + e.getMessage());
                    }
                }
            }
        }

        // A read error before a match is logged and gives 0, the same as an absent name.
        return found ? counter : 0;
    }

    /**
     * Sets terminated first so a retry loop between attempts stops at its next check; the
     * interrupt wakes it from the minute-long sleep, and only then is the sink shut down.
     */
    public void terminate() throws InterruptedException {
        terminated = true;
        Thread thread = retryThread;
        if (thread != null) {
            thread.interrupt();
        }
        socketSink.terminate();
    }

    public JobConfiguration getJobConfiguration() {
        return jobConfiguration;
    }

    /**
     * Replaces the configuration whose job name appears in every log message written after this
     * call.
     */
    public void setJobConfiguration(JobConfiguration jobConfiguration) {
        this.jobConfiguration = jobConfiguration;
    }
}
