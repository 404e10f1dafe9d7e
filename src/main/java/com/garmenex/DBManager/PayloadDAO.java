/*
 * Reads a rig's aggregated, raw, event and pre-state rows from Cassandra through a shared static
 * session and turns them into timestamp-keyed maps of DataPayload entries. createPayload drives
 * the main path: it queries aggregated rows in a time window, fetches raw rows and, when asked,
 * BC_WELL_OE events over the span those rows cover, and merges the three per timestamp into one
 * entry keyed "ALL". createAggregatedDataPayload stores each row's time in the instance field
 * aggregatedPayloadTime, which createPayload, createSpecificTimeRawPayload and createOEPayload
 * then read, so it must run before them. Exceptions are logged and answered with partial, empty or
 * null results rather than thrown.
 */
package com.garmenex.DBManager;

import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.BatchSimulation;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCRawData;
import com.garmenex.pr.common.MajorOperationalEventState;
import com.garmenex.pr.common.StateType;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.common.TrippingEvents;
import com.garmenex.pr.utils.AppProperties;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

/**
 * This class is used to create output payload objects for different configuration.
 * It can create output payloads for
 * Aggregated, Raw, BOE, BOE state only, Aggregated and raw along with BOE, major operational state.
 */
public class PayloadDAO implements Closeable {

    private static Logger _log = Logger.getLogger(PayloadDAO.class);

    JobConfiguration jobConfiguration = null;
    /**
     * Static, so every instance shares one session, and each constructor replaces it for all of
     * them.
     */
    static Session con = null;
    /**
     * Time of the last row handled by createAggregatedDataPayload; the merge steps and the
     * specific-time raw and event queries look up their rows by this value, so it is only
     * meaningful after that call.
     */
    private long aggregatedPayloadTime = 0;
    /**
     * Key given to every merged TimestampedEntry built by createPayload and
     * createSpecificTimePayload.
     */
    private final String CONSTANT_KEY = "ALL";
    /**
     * Passed only to the BC_WELL_OE payloads; other payloads use a fixed 0.1 in the same argument.
     * The no-argument constructor leaves it at 1.0.
     */
    private double freq = 1.0;
    //HashMap to store channel name and its column name
    static HashMap<String, String> bc_Channels = new HashMap<>();
    /**
     * Maps a state column name (key) to the payload name (value) used for it in
     * createAggregatedDataPayload; static, so it is shared and overwritten by each constructor
     * like bc_Channels.
     */
    static HashMap<String, String> bc_ChannelsWithState = new HashMap<>();
    /**
     * Row cap for limited queries, read once per instance from the application properties with
     * 1800 as the default; a non-numeric property value makes Long.valueOf throw during
     * construction.
     */
    private long retrieveMaxRecord = Long.valueOf(AppProperties.getInstance().getConfig()
            .getProperty("iot.application.bluecardinal.cassandra.retrieve.maximum.record", "1800"));

    /**
     * Base queries bind only rig_name; callers append time, key or event_type conditions to them
     * as text.
     */
    private static final String SQL_SELECT_AGGREGATED_DATA = "SELECT * FROM aggregated_data where rig_name = ?";
    private static final String SQL_SELECT_RAW_DATA = "SELECT *  FROM raw_data where rig_name = ?";
    private static final String SQL_SELECT_EVENT_DATA = "SELECT yhtime,value FROM event_data where rig_name = ?";
    private static final String SQL_SELECT_PRE_STATE_DATA = "SELECT yhtime,value FROM PreState_Data WHERE rig_name = ?";
    private static final String SQL_FOR_SELECT_MOE = "SELECT yhtime,value FROM Event_Data WHERE rig_name = ?";


    /**
     * Constructor for PayloadDAO
     *
     * @param freq
     */
    public PayloadDAO(Double freq) {
        // A null Double here fails on unboxing into the primitive field.
        this.freq = freq;
        //This method returns all the BlueCardinols channels
        bc_Channels = BatchSimulation.getBCHeaders();
        //This method returns channels which are state of the channels
        bc_ChannelsWithState = BatchSimulation.getChannelsStateMap();

        // Replaces the static session that other instances also use.
        con = CassandraDBManager.getConnection();
    }

    /**
     * Constructor for PayloadDAO
     */
    public PayloadDAO() {
        //This method returns all the BlueCardinols channels
        bc_Channels = BatchSimulation.getBCHeaders();
        //This method returns channels which are state of the channels
        bc_ChannelsWithState = BatchSimulation.getChannelsStateMap();

        con = CassandraDBManager.getConnection();
    }

    /**
     * This method is used create list of payloads
     *
     * @param rigID
     * @param startTime
     * @param endTime
     * @param isWithEvent
     * @param fetchLimitedRecord
     * @param fetchWithInitialPoint
     * @return
     */
    public List<TimestampedEntry<String, Map<String, DataPayload>>> createPayload(String rigID, long startTime,
                                                                                  long endTime, boolean isWithEvent,
                                                                                  boolean fetchLimitedRecord,
                                                                                  boolean fetchWithInitialPoint) {

        // ConcurrentHashMap is used for the per-time maps; the raw and event maps start empty so
        // the lookups below fail quietly when nothing is fetched.
        List<TimestampedEntry<String, Map<String, DataPayload>>> delayedPayloads = new ArrayList<>();
        Map<Long, Map<String, DataPayload>> delayedRawPayloads = new ConcurrentHashMap<>();
        Map<Long, Map<String, DataPayload>> delayedBOEPayloads = new ConcurrentHashMap<>();
        try {
            StringBuffer sql = new StringBuffer(SQL_SELECT_AGGREGATED_DATA);

            // Reconnects lazily in case the shared session was never obtained or was reset to
            // null.
            if (con == null) {
                con = CassandraDBManager.getConnection();
            }

            // A startTime of 0 drops the lower bound, so every aggregated row up to endTime
            // qualifies; otherwise fetchWithInitialPoint decides whether a row exactly at
            // startTime is included.
            if (startTime != 0) {
                if (fetchWithInitialPoint) {
                    sql.append(" AND yhtime >= " + startTime + " AND yhtime <= " + endTime);
                } else {
                    sql.append(" AND yhtime > " + startTime + " AND yhtime <= " + endTime);
                }
            } else {
                sql.append(" AND yhtime <= " + endTime);
            }

            // Only limited fetches are ordered, which makes the first and last rows below the real
            // bounds; e.g. 3000 matching rows with the default cap return the earliest 1800.
            if (fetchLimitedRecord) {
                sql.append(" ORDER BY yhtime ASC LIMIT ").append(retrieveMaxRecord);
            }

            List<Row> aggregatedData = con.execute(sql.toString(), rigID).all();

            // An empty result skips all further queries and returns an empty list.
            if (aggregatedData != null && aggregatedData.size() > 0) {
                Row lastRecord = aggregatedData.get(aggregatedData.size() - 1);
                long initialEntry = startTime;
                // The raw and event window spans the first to last aggregated row times, falling
                // back to startTime or endTime when a row's time is the epoch.
                if(aggregatedData.get(0).getTimestamp("yhtime").getTime() != 0) {
                    initialEntry = aggregatedData.get(0).getTimestamp("yhtime").getTime();
                }
                long lastEntry = endTime;
                if (lastRecord != null && lastRecord.getTimestamp("yhtime").getTime() != 0) {
                    lastEntry = lastRecord.getTimestamp("yhtime").getTime();
                }

                // Raw rows act as the filter for output: an aggregated row whose time has no raw
                // row is dropped, and with no raw rows at all nothing is returned.
                delayedRawPayloads = createRawDataPayload(rigID, initialEntry , lastEntry);
                if(!delayedRawPayloads.isEmpty()) {
                    // Events are fetched once for the whole span rather than per aggregated row.
                    if (isWithEvent) {
                        delayedBOEPayloads = createListOfOEPayload(rigID, initialEntry, lastEntry);
                    }

                    for (Row row : aggregatedData) {
                        Map<String, DataPayload> payload = createAggregatedDataPayload(row);
                        // aggregatedPayloadTime was just set by createAggregatedDataPayload for
                        // this row; an empty payload (null time) is skipped. Example: aggregated
                        // rows at 1000 and 2000 with a raw row only at 1000 yield one entry at
                        // 1000.
                        if (payload.size() > 0 && delayedRawPayloads.containsKey(aggregatedPayloadTime)) {
                            //Add raw payload to aggregated payload
                            payload.putAll(delayedRawPayloads.get(aggregatedPayloadTime));
                            //Add BOE payload to aggregated payload
                            if (isWithEvent && delayedBOEPayloads.containsKey(aggregatedPayloadTime)) {
                                payload.putAll(delayedBOEPayloads.get(aggregatedPayloadTime));
                            }

                            // Raw keys end in _raw and the event key is BC_WELL_OE, so putAll adds
                            // to the aggregated names instead of overwriting them.
                            if(!payload.isEmpty()) {
                                TimestampedEntry<String, Map<String, DataPayload>> outputOEPayload =
                                        new TimestampedEntry<String, Map<String, DataPayload>>
                                                (aggregatedPayloadTime, CONSTANT_KEY, payload);
                                delayedPayloads.add(outputOEPayload);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure returns the entries built so far instead of throwing.
            _log.error("PayloadDAO -createPayload() -Message:" + e.getMessage());
        }
        return delayedPayloads;
    }

    /**
     * Returns the first non-empty payload found for the given time.
     */
    public TimestampedEntry<String, Map<String, DataPayload>> createSpecificTimePayload(String rigID, long time,
                                                                          boolean isWithEvent) {
        try {
            if (con == null) {
                con = CassandraDBManager.getConnection();
            }

            // Matches rows whose time equals the given value exactly.
            StringBuffer sql = new StringBuffer(SQL_SELECT_AGGREGATED_DATA).append(" AND yhtime = ")
                    .append(time);

            ResultSet aggregatedData = con.execute(sql.toString(), rigID);
            Iterator iterator = aggregatedData.iterator();
            // Returns on the first row; a row with a non-null time always yields at least the
            // yhtime entry, so later rows are reached only when a row has a null time.
            while(iterator.hasNext()) {
                Row row = (Row)iterator.next();

                Map<String, DataPayload> payload = createAggregatedDataPayload(row);
                // Both helpers query by aggregatedPayloadTime, which createAggregatedDataPayload
                // has just set from this row.
                payload.putAll(createSpecificTimeRawPayload(rigID));
                if (isWithEvent) {
                    payload.putAll(createOEPayload(rigID));
                }

                if(!payload.isEmpty()) {
                    TimestampedEntry<String, Map<String, DataPayload>> outputOEPayload =
                            new TimestampedEntry<String, Map<String, DataPayload>>
                                    (aggregatedPayloadTime, CONSTANT_KEY, payload);
                    return outputOEPayload;
                }
            }
        } catch (Exception e) {
            _log.error("PayloadDAO -createSpecificTimePayload() -Message:" + e.getMessage());
        }
        // Null means no matching row or a failure.
        return null;
    }

    /**
     * This method is used to get requested key pre state data.
     * @param rigID
     * @param key
     * @param requireMostRecent
     * @return
     */
    public Map<Long, Map<String, Object>> getPreStateData(String rigID, String key,
                                                          boolean requireMostRecent) {
        // TreeMap keeps entries sorted by time ascending whatever order the rows arrive in.
        Map<Long, Map<String, Object>> preStateData = new TreeMap<>();
        try {
            if (con == null) {
                con = CassandraDBManager.getConnection();
            }
            StringBuffer SQL = new StringBuffer(SQL_SELECT_PRE_STATE_DATA).append(" AND key = ?");
            // With requireMostRecent the result holds at most one entry, the latest for the key.
            if(requireMostRecent){
                SQL.append(" ORDER BY yhtime DESC LIMIT 1");
            } else {
                SQL.append(" ORDER BY yhtime ASC");
            }
            ResultSet rawData = con.execute(SQL.toString(), rigID, key);

            for (Row row : rawData) {
                // Rows missing a time or value are skipped; each value is parsed as JSON and
                // converted to a Map.
                if (row != null && !row.isNull("yhtime") && !row.isNull("value")) {
                    JSONObject jsonObject = JSONObject.fromObject(row.getString("value"));
                    preStateData.put(row.getTimestamp("yhtime").getTime(),
                            (Map<String, Object>) JSONObject.toBean(jsonObject, Map.class));
                }
            }
            // An empty map means no rows matched, while null below means the read or parse failed.
            return preStateData;
        } catch (Exception e) {
            _log.error("PayloadDAO -getPreStateData() -Message:" + e.getMessage());
            return null;
        }
    }

    /**
     * Reads the Base64 encoded, serialized pre state object stored for the requested key.
     */
    public Object getPreStateobject(String rigID, String key,
                                                          boolean requireMostRecent) {
        // Each row's value is Base64 text holding a Java-serialized object.
        Object preStateData = null;
        try {
            if (con == null) {
                con = CassandraDBManager.getConnection();
            }
            StringBuffer SQL = new StringBuffer(SQL_SELECT_PRE_STATE_DATA).append(" AND key = ?");
            // Without requireMostRecent no ordering is added, so the object returned is that of
            // the last row in whatever order the query yields.
            if(requireMostRecent){
                SQL.append(" ORDER BY yhtime DESC LIMIT 1");
            }
            ResultSet rawData = con.execute(SQL.toString(), rigID, key);

            // Each decoded row replaces the previous result; only the final one is returned.
            for (Row row : rawData) {
                if (row != null && !row.isNull("value")) {
                    byte[] data = Base64.getDecoder().decode(row.getString("value"));
                    try ( ByteArrayInputStream bis = new ByteArrayInputStream(data);
                          ObjectInputStream ois = new ObjectInputStream(bis) ){

                            // try-with-resources closes both streams after each row.
                            preStateData = ois.readObject();
                    }
                }
            }
            // Null when no row had a value.
            return preStateData;
        } catch (Exception e) {
            _log.error("PayloadDAO -getPreStateobject() -Message:" + e.getMessage());
            return null;
        }
    }

    /**
     * This method generates payload for aggregated channel data
     * @param aggregatedData
     * @return
     */
    public Map<String, DataPayload> createAggregatedDataPayload(Row aggregatedData) {
        // The map keys follow the column names with suffixes (_avg, _first, _last, _slope) so raw
        // and event entries merged later do not collide with them.
        Map<String, DataPayload> payload = new ConcurrentHashMap<>();
        try {
            //Checks aggregated data is not null
            if (aggregatedData != null && !aggregatedData.isNull("yhtime")) {
                //aggregatedPayloadTime is used update time in other tables
                aggregatedPayloadTime = aggregatedData.getTimestamp("yhtime").getTime();
                // A row with a null time leaves both the map and aggregatedPayloadTime untouched,
                // and the empty map tells callers to skip it.
                payload.put("yhtime", new DataPayload(aggregatedPayloadTime,"yhtime",
                        String.valueOf(aggregatedPayloadTime), "", "", 0.1, true, false));

                // Each channel has its own try, so a missing column drops only that channel's
                // later entries; e.g. if bitDepth_avg reads fine but bitDepth_first fails,
                // bitDepth_avg stays in the map.
                bc_Channels.values().stream().forEach(x -> {
                    try {
                        // if channel is time stamp, then avoid processing here.
                        if (x.equalsIgnoreCase("yhtime")) {
                            return;
                        }
                        // Every channel except yhtime reads its averaged column; only bitDepth and
                        // holeDepth add first and last values, and only rotaryRPM adds a slope.
                        String x_avg = x + "_avg";
                        payload.put(x_avg, new DataPayload(aggregatedPayloadTime,x_avg,
                                String.valueOf(aggregatedData.getDecimal(x_avg)),
                                "", "", 0.1, true, false));

                        if (x.equalsIgnoreCase("bitDepth") || x.equalsIgnoreCase("holeDepth")) {
                            String x_first = x + "_first";
                            String x_last = x + "_last";
                            payload.put(x_first, new DataPayload(
                                    aggregatedPayloadTime, x_first, String.valueOf(
                                            aggregatedData.getDecimal(x_first)), "", "", 0.1, true,
                                    false));
                            payload.put(x_last, new DataPayload(
                                    aggregatedPayloadTime, x_last, String.valueOf(
                                            aggregatedData.getDecimal(x_last)), "", "", 0.1, true,
                                    false));
                        } else if (x.equalsIgnoreCase("rotaryRPM")) {
                            String x_slop = x + "_slope";
                            payload.put(x_slop, new DataPayload(
                                    aggregatedPayloadTime, x_slop, String.valueOf(
                                    aggregatedData.getDecimal(x_slop)), "", "", 0.1, true,
                                    false));
                        }
                    } catch (Exception e1) {
                        _log.error("PayloadDAO -createAggregatedDataPayload() -Message:"+e1.getMessage());
                    }
                });

                // State columns are read as bytes by their column name and stored under the mapped
                // payload name.
                bc_ChannelsWithState.entrySet().stream().forEach(x -> {
                    try {
                        payload.put(x.getValue(), new DataPayload(aggregatedPayloadTime,x.getValue(),
                                String.valueOf(aggregatedData.getByte(x.getKey())), "", "", 0.1, true, false));
                    } catch (Exception e1) {
                        _log.error("PayloadDAO -createAggregatedDataPayload() -Message:"+e1.getMessage());
                    }
                });
                // These two reads sit outside the per-channel tries; if one fails, the outer catch
                // returns the map as built so far.
                payload.put("BlockLoad", new DataPayload(aggregatedPayloadTime,"BlockLoad",
                        String.valueOf(aggregatedData.getDecimal("BlockLoad")), "", "", 0.1, true, false));
                payload.put("PreviousBlockLoad", new DataPayload(aggregatedPayloadTime,"PreviousBlockLoad",
                        String.valueOf(aggregatedData.getDecimal("PreviousBlockLoad")), "", "", 0.1, true, false));
            }
        } catch (Exception e) {
            _log.error("PayloadDAO -createAggregatedDataPayload() -Message:"+e.getMessage());
        }
        return payload;
    }

    /**
     * This mehtod generates payloads for raw data
     * @param rigID
     * @param startTime
     * @param endTime
     * @return
     */
    public Map<Long, Map<String, DataPayload>> createRawDataPayload(String rigID, long startTime, long endTime) {
        // Result is keyed by each raw row's time so createPayload can look up rows by aggregated
        // time.
        Map<Long, Map<String, DataPayload>> delayedPayloads = new ConcurrentHashMap<>();

        try {
            StringBuffer sql = new StringBuffer(SQL_SELECT_RAW_DATA).append(" AND yhtime >= ")
                    .append(startTime).append(" AND yhtime <= ").append(endTime);

            ResultSet rawData = con.execute(sql.toString(), rigID);
            for (Row row : rawData) {
                // The range is inclusive at both ends; this method uses the session as is and
                // relies on a constructor or createPayload having set it.
                if (row != null && !row.isNull("yhtime")) {
                    Map<String, DataPayload> rawPayloads = new ConcurrentHashMap<>();
                    long time = row.getTimestamp("yhtime").getTime();
                    try {
                        // Channel values are read from columns named as the channel itself and
                        // stored with a _raw suffix.
                        for (String x : bc_Channels.values()) {
                            if (x.equalsIgnoreCase("yhtime")) {
                                continue;
                            }
                            String x_raw = x + "_raw";
                            rawPayloads.put(x_raw, new DataPayload(time, x_raw,
                                    String.valueOf(row.getDecimal(x)), "", "", 0.1,
                                    true, false));
                        }
                        // Stored only after every channel was read, so a row that fails midway is
                        // left out entirely; two rows with the same time keep the later one.
                        delayedPayloads.put(time, rawPayloads);
                    } catch (Exception e) {
                        _log.error("PayloadDAO -createRawDataPayload() -Message:"+e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            _log.error("PayloadDAO -createRawDataPayload() -Message:"+e.getMessage());
        }
        return delayedPayloads;
    }

    /**
     * Generates raw data payloads for the time of the last aggregated payload.
     */
    public Map<String, DataPayload> createSpecificTimeRawPayload(String rigID) {
        // Built from rows at aggregatedPayloadTime, so createAggregatedDataPayload must have run
        // first.
        Map<String, DataPayload> rawPayloads = new ConcurrentHashMap<>();

        try {
            // Matches raw rows at exactly the last aggregated time.
            StringBuffer sql = new StringBuffer(SQL_SELECT_RAW_DATA).append(" AND yhtime = ")
                    .append(aggregatedPayloadTime);

            ResultSet rawData = con.execute(sql.toString(), rigID);
            for (Row row : rawData) {
                try {
                    // Entries go straight into the shared map, so a failure on one channel keeps
                    // those already added, and several rows at one time overwrite each other by
                    // key.
                    bc_Channels.values().stream().forEach(x -> {
                        if (x.equalsIgnoreCase("yhtime")) {
                            return;
                        }
                        String x_raw = x + "_raw";
                        rawPayloads.put(x_raw, new DataPayload(aggregatedPayloadTime, x_raw,
                                String.valueOf(row.getDecimal(x)), "", "",0.1,
                                true, false));
                    });
                } catch (Exception e) {
                    _log.error("PayloadDAO -createRawDataPayload() -Message:"+e.getMessage());
                }
            }
        } catch (Exception e) {
            _log.error("PayloadDAO -createRawDataPayload() -Message:"+e.getMessage());
        }
        return rawPayloads;
    }

    /**
     * This method is used to generate Blue Cardinal Operation Events payloads
     * @param rigID
     * @param startTime
     * @param endTime
     * @return
     */
    private Map<Long, Map<String, DataPayload>> createListOfOEPayload(String rigID,
                                                                      long startTime, long endTime) {
        // Maps each event row time to a single-entry map, so it merges into createPayload output
        // by exact time.
        Map<Long, Map<String, DataPayload>> listOfPayload = new ConcurrentHashMap<>();

        try {
            // Only BC_WELL_OE events in the inclusive span are read.
            StringBuffer sql = new StringBuffer(SQL_SELECT_EVENT_DATA)
                    .append(" AND event_type = 'BC_WELL_OE' AND yhtime >= ")
                    .append(startTime).append(" AND yhtime <= ").append(endTime);
            ResultSet result = con.execute(sql.toString(), rigID);

            for (Row row : result) {
                if (row != null && !row.isNull("yhtime") && !row.isNull("value")) {
                    long time = row.getTimestamp("yhtime").getTime();
                    Map<String, DataPayload> payload = new ConcurrentHashMap<>();
                    payload.put("BC_WELL_OE", new DataPayload(time,"BC_WELL_OE",
                            String.valueOf(row.getInt("value")), "A", "UNITLESS", freq,
                            true, true));
                    // A second event at the same time replaces the first.
                    listOfPayload.put(time, payload);
                }
            }
        } catch (Exception e) {
            _log.error("PayloadDAO -createListOfOEPayload() -Message:"+e.getMessage());
        }
        return listOfPayload;
    }

    /**
     * This method is used to generate Blue Cardinal Operation Event payload for the last aggregated payload time
     * @param rigID
     * @return
     */
    private Map<String, DataPayload> createOEPayload(String rigID) {
        // Returns an empty map when no event exists at aggregatedPayloadTime.
        Map<String, DataPayload> Payload = new ConcurrentHashMap<>();
        try {
            StringBuffer sql = new StringBuffer(SQL_SELECT_EVENT_DATA)
                    .append(" AND event_type = 'BC_WELL_OE' AND yhtime = ")
                    .append(aggregatedPayloadTime);

            ResultSet result = con.execute(sql.toString(), rigID);
            // Only the first matching row is used.
            Row row = result.one();

            if(row != null && !row.isNull("yhtime") && !row.isNull("value"))
                Payload.put("BC_WELL_OE", new DataPayload(row.getTimestamp("yhtime").getTime(),"BC_WELL_OE",
                        String.valueOf(row.getInt("value")), "A", "UNITLESS", freq,
                        true, true));

        } catch (Exception e) {
            _log.error("PayloadDAO -createOEPayload() -Message:"+e.getMessage());
        }
        return Payload;
    }

    /**
     * This method is used to generate major operational event state payload
     * @param rigID
     * @param startTime
     * @param endTime
     * @return
     */
    public List<MajorOperationalEventState> getMajorOperationalEvent
            (String rigID, long startTime, long endTime) {

        List<MajorOperationalEventState> majorOperationalEvent = new ArrayList<>();

        // A zero for either bound returns an empty list without querying.
        if(startTime == 0 || endTime == 0){
            return majorOperationalEvent;
        }

        try {
            // The end bound is exclusive here, unlike the inclusive range in createRawDataPayload.
            StringBuffer sql = new StringBuffer(SQL_FOR_SELECT_MOE).append(" AND event_type = " +
                    "'BC_TrippingEvent' AND yhtime >= ").append(startTime).append(" AND yhtime < ").append(endTime);
            ResultSet row = con.execute(sql.toString(), rigID);

            // Rows without a time or value are dropped before any raw lookups.
            row.all().stream().filter(x -> x!=null && !x.isNull("yhtime") && !x.isNull("value"))
                    .collect(Collectors.toList()).forEach(x -> {
                long time = x.getTimestamp("yhtime").getTime();
                int value = x.getInt("value");
                double bitDepth = 0; double holeDepth = 0;

                String SQL_FOR_GET_RAW_DATA = "SELECT bitdepth, holedepth FROM raw_data WHERE rig_name = ?"
                        +" AND yhtime = "+time;

                // One extra query per event fetches the depths at that exact time.
                Row rawData = con.execute(SQL_FOR_GET_RAW_DATA, rigID).one();
                // Both depths stay 0 unless a raw row exists and both columns are set.
                if(rawData != null && !rawData.isNull("bitdepth") && !rawData.isNull("holedepth")) {
                    bitDepth = Double.parseDouble(rawData.getDecimal("bitdepth").toString());
                    holeDepth = Double.parseDouble(rawData.getDecimal("holedepth").toString());
                }

                // Every event is recorded with StateType.CONFIRM; the integer value is turned into
                // a state through TrippingEvents.
                majorOperationalEvent.add(new MajorOperationalEventState(time, StateType.CONFIRM,
                        TrippingEvents.canContain(TrippingEvents.getNameByState(value)),
                        bitDepth, holeDepth));
            });
        } catch (Exception e) {
            _log.error("PayloadDAO -getMajorOperationalEventState() -Message:"+e.getMessage());
        }
        return majorOperationalEvent;
    }

    /**
     * This method is to get raw data
     * @param rigID
     * @param startTime
     * @param endTime
     * @param fetchWithInitialPoint
     * @return
     */
    public List<BCRawData> getTDRawData(String rigID, long startTime, long endTime, boolean fetchWithInitialPoint){
        // Empty unless both bounds are non-zero.
        List<BCRawData> bcRawDatas = new ArrayList<>();

        try {
            // The end bound is exclusive; fetchWithInitialPoint decides whether a row exactly at
            // startTime is included.
            if(startTime != 0 && endTime != 0){
                StringBuffer sql = new StringBuffer(SQL_SELECT_RAW_DATA);
                if (fetchWithInitialPoint) {
                    sql.append(" AND yhtime >= ").append(startTime).append(" AND yhtime < ").append(endTime);
                } else {
                    sql.append(" AND yhtime > ").append(startTime).
                            append(" AND yhtime < ").append(endTime);
                }

                // Always ordered and capped at retrieveMaxRecord, so long ranges return only the
                // earliest rows.
                sql.append(" ORDER BY yhtime ASC LIMIT ").append(retrieveMaxRecord);

                ResultSet row = con.execute(sql.toString(), rigID);

                // Lower-case column names are read here; each null column becomes a null field
                // instead of a number.
                row.all().stream().filter(x -> x != null).collect(Collectors.toList()).forEach(x -> {
                    BCRawData raw = new BCRawData(x.getTimestamp("yhtime").getTime());
                    // Decimals are converted to double through their string form.
                    raw.setBitdepth(x.isNull("bitdepth") ? null : Double.parseDouble(x.getDecimal("bitdepth").toString()));
                    raw.setHookload(x.isNull("hookload") ? null : Double.parseDouble(x.getDecimal("hookload").toString()));
                    raw.setRpm(x.isNull("rotaryrpm") ? null : Double.parseDouble(x.getDecimal("rotaryrpm").toString()));
                    raw.setTorque(x.isNull("rotarytorque") ? null : Double.parseDouble(x.getDecimal("rotarytorque").toString()));
                    raw.setFlowIn(x.isNull("totalflowin") ? null : Double.parseDouble(x.getDecimal("totalflowin").toString()));
                    bcRawDatas.add(raw);
                });
            }
        } catch (Exception e) {
            _log.error("PayloadDAO -tdRawData() -Message:"+e.getMessage());
        }

        return bcRawDatas;
    }

    /**
     * Closing an instance does not touch the shared static session.
     */
    @Override
    public void close() throws IOException {

    }
}
