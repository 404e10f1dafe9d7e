/*
 * Turns messages polled from a rig's web-socket source into Payload items for a Hazelcast Jet
 * timestamped source buffer, one message per readSocket call. A JSON message is read as a
 * DataResponse in live mode, or handed to replayParser when subscriptionType is "1" or
 * "HISTORICAL". Any other message is split as comma-separated "id:=value" fields followed by a
 * trailing timestamp field. Channel ids become names through yhChannelConfig.channelIdMnemonicMap
 * and then mnemonics through inputChannels, and dataParseToMap adds uom, uri and freq. Comma
 * messages may also be inserted into Cassandra raw_data and appended to a CSV file, through a
 * static session and column map that every constructor reassigns.
 */
package com.garmenex.bc.websocketFactory;

import com.datastax.driver.core.Session;
import com.google.gson.Gson;
import com.hazelcast.jet.pipeline.SourceBuilder;
import com.garmenex.DBManager.CassandraDBManager;
import com.garmenex.DBManager.CsDataCleanUpCaseWise;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.jobs.JobInformation;
import com.garmenex.bc.operator.BatchSimulation;
import com.garmenex.bc.operator.Payload;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.utils.AppProperties;
import com.garmenex.pr.utils.BcTimestamp;
import com.garmenex.pr.yh.json.DataResponse;
import com.garmenex.pr.yh.json.Value;
import com.garmenex.pr.yh.source.WSocketClientSource;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class SocketSubscribe implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the polled message between the poll and its processing; it is reset to null after
	 * success and after failure, so each call handles at most one message.
	 */
	private Object pendingItem = null ;
	/**
	 * "1" or "HISTORICAL" routes JSON messages to replayParser; any other value, including this
	 * default, parses them as DataResponse.
	 */
	private String subscriptionType = "0" ;
	private YhChannelConfig yhChannelConfig;
	private Map<String,String> inputChannels =new HashMap<>();
	private String jobName ="";
	/**
	 * Parses yhtime text in findTs, findTsReplayer and findTimestamp; with no zone set it uses the
	 * JVM default time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	private Map<String, Map<String, Object>> inputDataStreams;
	/**
	 * Never reassigned in this class and equal to sdf's pattern, so findTimestamp always takes its
	 * truncating branch.
	 */
	private String datePattern ="yyyy-MM-dd'T'HH:mm:ss.SSS";
	private	Map<String, Object> operatorConfig;
	private JobConfiguration jobConfiguration = null;
	private BufferedWriter brw;
	/**
	 * Static, so every instance shares the session last assigned by a constructor; it is assigned
	 * only when useCassandra is true.
	 */
	static Session con = null;
	private boolean writeYHData = false;
	private static Logger _log = Logger.getLogger(SocketSubscribe.class);
	private String rigID = null;
	/**
	 * Makes the clean-up check in insertDataInCassandra run once per instance, using the timestamp
	 * of the first row it inserts.
	 */
	private boolean isDataVerified = false;
	/**
	 * Its values are the raw_data column names used by insertDataInCassandra; each construction
	 * replaces the map for all instances.
	 */
	static HashMap<String,String> bc_Channels = new HashMap<>();
	private String operatorName = null ; 
	/**
	 * Boolean.valueOf yields true only for "true" in any letter case, so any other property value
	 * turns off both the Cassandra insert and the WellOperationalOperator row filter.
	 */
	private boolean useCassandra = Boolean.valueOf((String) AppProperties.getInstance().getConfig().getProperty("iot.application.bluecardinal.cassandra.start", "true"));

	public SocketSubscribe(Map<String, Object> operatorConfig,Map<String,String> inputMnemonics,Map<String,Map<String,Object>> inputRawDataStream, YhChannelConfig yhChannelConfig,JobConfiguration mainJobConf) {
		super();
		this.operatorConfig = operatorConfig;
		this.yhChannelConfig = yhChannelConfig;
		this.inputDataStreams = inputRawDataStream;
		this.inputChannels = inputMnemonics;
		this.jobConfiguration=mainJobConf;
		// operatorConfig is the yhconfig: "1" (back-processing, backfill) reads JSON messages as
		// historical buckets.
		if(operatorConfig.containsKey("subscriptionType")) {
			this.subscriptionType = String.valueOf(operatorConfig.get("subscriptionType"));
		}
		if(operatorConfig.containsKey("writeYHData")) {
			this.writeYHData =  Boolean.valueOf(String.valueOf(operatorConfig.get("writeYHData")));
		}
		// Reads the field assigned above, so that assignment must come first.
		this.rigID = jobConfiguration.getJobInfo().getRigId();
		if(useCassandra) {
			con = CassandraDBManager.getConnection();
		}
		// Replaces the static map for every instance, not only this one.
		bc_Channels = BatchSimulation.getBCHeaders();
		this.operatorName = (String) mainJobConf.getJobInfo().getOperatorConfig().get("operatorNameGlobal");
	}

	/**
	 * Resolves its source once, at construction, from the job's rig id and operator name.
	 */
	public class SocketReader implements Serializable{
		private static final long serialVersionUID = 1L;
		final WSocketClientSource source ;
		public WSocketClientSource getSource() {
			return source;
		}
		public SocketReader(JobConfiguration jobConfiguration) {
			String operatorName = (String) jobConfiguration.getJobInfo().getOperatorConfig().get("operatorNameGlobal");
			// The subscriber is looked up by "rigId_operatorName" (sourceKey), matching the job's rig and
			// operator.
			this.source = SocketFactory.getSubscriber(sourceKey(jobConfiguration.getJobInfo().getRigId(), operatorName, jobConfiguration.getJobInfo()));
		}
	}

	/**
	 * The key a job's YH source is registered and looked up under: "rigId_operatorName", and for a
	 * HISTORICAL job "rigId_operatorName_jobId", apart from the rig's live source.
	 */
	public static String sourceKey(String rigId, Object operatorName, JobInformation jobInfo) {
		// For example, rig "R1" and operator "Op" give "R1_Op" for a live job and "R1_Op_7" for a
		// HISTORICAL job with id 7; a null operator name gives "R1_null".
		return rigId + "_" + operatorName + ("HISTORICAL".equals(jobInfo.getType()) ? "_" + jobInfo.getJobId() : "");
	}

	@SuppressWarnings("unchecked")
	public void readSocket(SocketReader reader,SourceBuilder.TimestampedSourceBuffer<Payload> buffer) {
		try {
			Gson gson = new Gson();
			// The size check avoids waiting when the queue is empty; poll still waits up to 50 ms
			// and may return null, in which case nothing is emitted on this call.
			if (pendingItem == null && reader.getSource().startStreming().size() > 0) {
				pendingItem = reader.getSource().startStreming().poll(50, TimeUnit.MILLISECONDS);
			}
			if (pendingItem != null) {
				List<Payload> tempEntry = new LinkedList<Payload>();
				String msg = pendingItem.toString();
				long yh_ts=0l;
				// A leading "{" marks JSON; every other message is read as the comma-separated
				// form.
				if (msg.startsWith("{")) {
					if(subscriptionType.equals("1") || subscriptionType.equals("HISTORICAL")) {
						replayParser(msg, buffer);
					}else {
						// Every value in a live JSON message shares the message's TIMESTAMP, and a
						// channel id missing from the maps reaches dataParseToMap with a null
						// mnemonic.
						DataResponse resp = gson.fromJson(msg, DataResponse.class);
						yh_ts = resp.getDATA().getTIMESTAMP();
						for (int j = 0; j < resp.getDATA().getVALUES().size(); j++) {
							Value chanValue = resp.getDATA().getVALUES().get(j);
							String chId = String.valueOf(chanValue.getID());
							String nm = yhChannelConfig.channelIdMnemonicMap.get(chId);
							String mnemonic = inputChannels.get(nm);				
							Payload payload = dataParseToMap( yh_ts,  chanValue.getVALUE(), mnemonic, chId);
							tempEntry.add(payload);
						}
						tempEntry.forEach(buffer::add);
					}
				} else {					
					// For "5:=12.3,6:=4.5,1000" the loops below read only the first two fields,
					// and the last field, "1000", serves as the timestamp when no yhtime channel
					// parses.
					String[] values = msg.split(",");
					// findTs has already added the yhtime payload to tempEntry when it found a
					// timestamp.
					yh_ts=findTs(values,tempEntry);
					// The CSV row is keyed by channel name (nm), while the Cassandra row below is
					// keyed by mnemonic.
					HashMap<String,Object> dataPayload = new HashMap<String, Object>();
					dataPayload.put("timestamp", yh_ts);
					HashMap<String,Object> cassandraPayload = new HashMap<String, Object>();
					cassandraPayload.put("timestamp", yh_ts);
					for (int i = 0; i < values.length - 1; i++) {
						String val = values[i].trim();
						if (!val.isEmpty() && val.indexOf(":=") >= 0) {
							String[] chVal = val.toString().split(":=");
							// A field such as "5:=" splits into one part and is skipped, as is one
							// holding two ":=" separators.
							if (chVal.length == 2) {
								String chId = chVal[0].trim();
								String nm = yhChannelConfig.channelIdMnemonicMap.get(chId);
								String mnemonic = inputChannels.get(nm);
								val = chVal[1].trim();
								

								if(!val.isEmpty())
								{
									// A yhtime value that is date-time text, not a number, stands
									// as yh_ts, which findTs read from it.
									double value = "yhtime".equals(mnemonic) && !NumberUtils.isCreatable(val) ? yh_ts : Double.parseDouble(val);
									dataPayload.put(nm, value);
									cassandraPayload.put(mnemonic, value);	
									// The yhtime value is not emitted again here, since findTs
									// already added it, and other values are emitted only once a
									// non-zero timestamp is known.
									if (!"yhtime".equals(mnemonic)) {
										if(yh_ts!=0) {
											Payload payload = dataParseToMap( yh_ts,  String.valueOf(value), mnemonic, chId);
											tempEntry.add(payload);
										}
									} 
								}
							}
						}
					}
					if(useCassandra) {						
						// For WellOperationalOperator, a row lacking the holeDepth or bitDepth
						// mnemonic is neither inserted nor emitted; "timestamp" is always present
						// because it was put above.
						if(this.operatorName != null && this.operatorName.equalsIgnoreCase("WellOperationalOperator") && (!cassandraPayload.containsKey("timestamp") || !cassandraPayload.containsKey("holeDepth") || !cassandraPayload.containsKey("bitDepth"))) {
							if(tempEntry != null && !tempEntry.isEmpty()) {
								tempEntry.clear();
							}
						}else {	
							insertDataInCassandra(cassandraPayload);	
							tempEntry.forEach(buffer::add);		
						}
					}else {
						tempEntry.forEach(buffer::add);	
					}
					// Runs in every branch, so rows dropped by the filter above still reach the
					// CSV file.
					writeCSV(dataPayload);
				}
				pendingItem = null;
			}
		} catch (Exception e) {
			// The failed message is dropped, not retried on the next call.
			pendingItem = null;
			if (_log.isDebugEnabled()) {
				_log.debug("YhWSocketSubscriberP -complete() -JobName: " + jobName
						+ " -Message: Unable to process message streaming. -Error:" + e.getMessage(), e);
			} else {
				_log.error("YhWSocketSubscriberP -complete() -JobName: " + jobName
						+ " -Message: Unable to process message streaming. -Error:" + e.getMessage());
			}
		}

	}

	/**
	 * Builds one INSERT with a column for every bc_Channels value except yhtime, writing "0" for
	 * mnemonics the row lacks. With columns holeDepth and bitDepth, timestamp 1000 and holeDepth
	 * 12.3, it yields "INSERT INTO raw_data (rig_name, yhtime, holeDepth, bitDepth) VALUES (?,
	 * 1000, 12.3, 0)". Column names and values are appended in the same loop, so their order
	 * matches.
	 */
	private void insertDataInCassandra(HashMap<String, Object> dataPayload) {

		if(dataPayload != null) {
			try {
				StringBuffer INSERT_SQL = new StringBuffer("INSERT INTO raw_data (rig_name, yhtime");
				StringBuffer secQuery = new StringBuffer();
				// The flag is set before the check runs, so a failing check is not tried again for
				// this instance.
				if(!isDataVerified) {
					isDataVerified = true;
					CsDataCleanUpCaseWise cleanUp = new CsDataCleanUpCaseWise(rigID);
					cleanUp.verifyDataBaseOnFP(Long.parseLong(dataPayload.get("timestamp")+""));
				}
				
				for(String mnemonicName : bc_Channels.values()) {
					if(mnemonicName.equalsIgnoreCase("yhtime")) continue;
					INSERT_SQL.append(", ").append(mnemonicName);
					secQuery.append(", ").append(String.valueOf(dataPayload.getOrDefault(mnemonicName, "0")));
				}
				INSERT_SQL.append(") VALUES (?, "+dataPayload.get("timestamp")).append(secQuery).append(")");

				// rig name is bound rather than concatenated into the statement
				con.execute(INSERT_SQL.toString(), rigID);
			} catch (Exception e) {
				// The row is lost, but the caller still emits its payloads.
				_log.error("SocketSubscribe -insertPayload() -Message:" + e.getMessage());
			}
		}
	
	
	}

	/**
	 * The uom comes from the mnemonic's inputDataStreams entry when that value is non-blank, and
	 * otherwise from the static mnemonicUoMMap looked up by channel id; Payload.parse then
	 * converts the string map.
	 */
	public Payload dataParseToMap(long ts, String value, String mnemonic, String chId) {
	
		String uom = null;
		String nm = mnemonic;
		if (inputDataStreams.containsKey(nm) && inputDataStreams.get(nm).containsKey("uom")
				&& inputDataStreams.get(nm).get("uom") != null
				&& !String.valueOf(inputDataStreams.get(nm).get("uom")).trim().isEmpty()) {
			uom = String.valueOf(inputDataStreams.get(nm).get("uom")).trim();
		} else {
			uom = YhChannelConfig.mnemonicUoMMap.get(chId);
		}
		Map<String, Object> msgfrm = new HashMap<>();
		msgfrm.put("ts", String.valueOf(ts));
		msgfrm.put("val", value);
		msgfrm.put("nm", nm);
		msgfrm.put("uom", uom);
		msgfrm.put("uri", yhChannelConfig.channelIdUriMap.get(chId));
		msgfrm.put("freq", yhChannelConfig.channelIdFreqMap.get(chId));
		msgfrm.put("typ", "A");
		return Payload.parse(msgfrm);

	}

	/**
	 * Scans every field but the last for the yhtime channel. A parse failure stops the scan,
	 * leaving 0, and the trailing field is then read as epoch milliseconds; if that field is not a
	 * number, Long.valueOf throws and readSocket drops the message. When the message has a single
	 * field, the method returns 0 and adds no payload.
	 */
	private long findTs(String[] values, List<Payload> tempEntry) {
		long yh_ts=0l;
		if(values.length-1!=0) {			
			for (int i = 0; i < values.length - 1; i++) {
				String val = values[i].trim();
				if (!val.isEmpty() && val.indexOf(":=") >= 0) {
					String[] chVal = val.toString().split(":=");
					if (chVal.length == 2) {
						String chId = chVal[0].trim();
						String nm = yhChannelConfig.channelIdMnemonicMap.get(chId);
						String mnemonic = inputChannels.get(nm);
						val = chVal[1].trim();
						if ("yhtime".equals(mnemonic)) {
							Date dt = new Date();
							try {
								dt = sdf.parse(val);
								yh_ts = dt.getTime();
								break;
							} catch (ParseException e) {
								break;
							}
						}
					}
				}
			}
			if(yh_ts==0l) {
				// no parsable yhtime channel: fall back to the trailing timestamp field
				yh_ts = Long.valueOf(values[values.length - 1].trim());
				// Both branches add a yhtime payload carrying the chosen timestamp, so the
				// downstream stream sees the timestamp as a channel too.
				Payload payload = new Payload(yh_ts, "yhtime", Long.valueOf(yh_ts), "A", "UNITLESS", 1.0, true, false);
				tempEntry.add(payload);
				return yh_ts;
			}else {
				if(yh_ts!=0) {
					Payload payload = new Payload(yh_ts, "yhtime", Long.valueOf(yh_ts), "A", "UNITLESS", 1.0, true, false);
					tempEntry.add(payload);
				}
				return yh_ts;
			}
			
		}else {
			return yh_ts;
		}
		
	}

	@SuppressWarnings("unchecked")
	public void replayParser(String message,SourceBuilder.TimestampedSourceBuffer<Payload> buffer) {

		try { 
			Gson gson = new Gson();
			Map<String, Object> gsondata = gson.fromJson(message, Map.class);
			Map<String, Object> response = (Map<String, Object>) gsondata.get("DATA");
			List<Object> buckets = (List<Object>) response.get("bucket");
			BcTimestamp timestamp = new BcTimestamp();
			// btopts is parsed even when a yhtime channel supplies the timestamp, so a missing
			// btopts fails the whole message in the outer catch.
			timestamp.parse(response.get("btopts").toString().trim());
			long yh_ts = findTsReplayer(buckets);
			if (yh_ts == 0) {
				yh_ts = timestamp.getTime();
			}

			for (Object bucket : buckets) {
				Map<String, Object> dataTuple = (Map<String, Object>) bucket;
				Map<String, Map<String, Object>> data = (Map<String, Map<String, Object>>) dataTuple.get("d");

				for (Map.Entry<String, Map<String, Object>> dataMap : data.entrySet()) {
					Map<String, Object> channelsData = dataMap.getValue();

					for (Map.Entry<String, Object> channelValue : channelsData.entrySet()) {
						try {
							// A key that is not a number throws here, and only that channel is
							// logged and skipped.
							long channelId = Long.valueOf(channelValue.getKey());
											
							if (yhChannelConfig.channelIdMnemonicMap.containsKey(String.valueOf(channelId)) && channelValue.getValue() != null && !String.valueOf(channelValue.getValue()).trim().isEmpty()) {
								String nm = yhChannelConfig.channelIdMnemonicMap.get(String.valueOf(channelId));
								String mnemonic = inputChannels.get(nm);	
								// The mnemonic is passed as findTimestamp's channelId, so only a
								// yhtime mnemonic yields a non-zero result.
								long ts =findTimestamp(mnemonic,String.valueOf(channelValue.getValue()),yh_ts,buffer);
								// findTimestamp returns non-zero only for the yhtime channel, and
								// it emits that payload itself. Other channels are emitted here
								// with the current yh_ts; a channel mapped to no mnemonic is skipped.
								if (ts != 0l) {
									yh_ts = ts;
								} else if (!mnemonic.isEmpty()) {	
									Payload payload = dataParseToMap( yh_ts,  String.valueOf(channelValue.getValue()), mnemonic, String.valueOf(channelId));
									// This call passes yh_ts as the event time, while
									// findTimestamp adds its yhtime payload without one.
									buffer.add(payload, yh_ts);
								}								
								
							}
						} catch (Exception e) {
							if (_log.isDebugEnabled()) {
								_log.error("SocketSubscribe -replayParser() -JobName: " + jobName + " -Message: -ERROR:" + e.getMessage(),e);
							} else {
								_log.error("SocketSubscribe -replayParser() -JobName: " + jobName + " -Message:  -ERROR:" + e.getMessage());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			if (_log.isDebugEnabled()) {
				_log.error("SocketSubscribe -replayParser() -JobName: " + jobName + " -Message:" + e.getMessage(),e);
			} else {
				_log.error("SocketSubscribe -replayParser() -JobName: " + jobName + " -Message: " + e.getMessage());
			}
		}

	}

	@SuppressWarnings("unchecked")
	private long findTsReplayer(List<Object> buckets) {
		long yhTs = 0;
		for (Object bucket : buckets) {
			Map<String, Object> dataTuple = (Map<String, Object>) bucket;
			Map<String, Map<String, Object>> data = (Map<String, Map<String, Object>>) dataTuple.get("d");
			for (Map.Entry<String, Map<String, Object>> dataMap : data.entrySet()) {
				Map<String, Object> channelsData = dataMap.getValue();
				for (Map.Entry<String, Object> channelValue : channelsData.entrySet()) {
					try {
						long channelId = Long.parseLong(channelValue.getKey());
						if (yhChannelConfig.channelIdMnemonicMap.containsKey(String.valueOf(channelId))
								&& channelValue.getValue() != null
								&& !String.valueOf(channelValue.getValue()).trim().isEmpty()) {
							String nm = yhChannelConfig.channelIdMnemonicMap.get(String.valueOf(channelId));
							String mnemonic = inputChannels.get(nm);
							String val = String.valueOf(channelValue.getValue());
							if (!mnemonic.isEmpty()) {
								if (mnemonic.equals("yhtime")) {
									Date dt = new Date();
									try {
										// Three digits after the dot are kept, as findTimestamp
										// keeps them, so ".1234567" reads as 123 ms and ".5" as 500 ms.
										dt = sdf.parse(StringUtils.substring(val + "000", 0, val.indexOf(".") + 4));
										yhTs = dt.getTime();
										break;
									} catch (ParseException e) {
										// dt still holds the Date created before the parse, so a
										// failed parse yields the current wall-clock time rather
										// than 0.
										yhTs = dt.getTime();
										break;
									}
								} 
							}
						}
					} catch (Exception e) {
						if (_log.isDebugEnabled()) {
							_log.error("SocketSubscribe -replayParser() -JobName: " + jobName + " -Message: -ERROR:" + e.getMessage(),e);
						} else {
							_log.error("SocketSubscribe -replayParser() -JobName: " + jobName + " -Message:  -ERROR:" + e.getMessage());
						}
					}
				}
			}
		}
		return yhTs;
	}

	/**
	 * Returns 0 unless the mnemonic is yhtime (ignoring case) and the value is non-empty. With a
	 * non-zero yh_ts, the value text is ignored, and a yhtime payload is emitted and yh_ts
	 * returned. A parse or other failure is logged and returns 0.
	 */
	private long findTimestamp(String channelId, String values,long yh_ts,SourceBuilder.TimestampedSourceBuffer<Payload> buffer) {
		long ts =0l;
		if(!values.isEmpty() && !channelId.isEmpty() && "yhtime".equalsIgnoreCase(channelId)) {
			try {						
				if(yh_ts==0) {
					Date date;
					if("yyyy-MM-dd'T'HH:mm:ss.SSS".equalsIgnoreCase(datePattern)){
						// Keeps three digits after the dot, e.g. ".123456" becomes ".123", and ".5"
						// is padded to ".500". Without
						// a dot only the first three characters remain, the parse fails, and 0 is
						// returned.
						String datetime = (values + "000").substring(0 ,values.indexOf(".")+4);
						date = sdf.parse(datetime);
					}else{
						date = sdf.parse(values);
					}
					ts = date.getTime();
					Payload payload = new Payload(ts, "yhtime", Double.valueOf(ts), "A", "UNITLESS", 1.0, true, false);
					buffer.add(payload);			
					return ts;
				}else {
					Payload payload = new Payload(yh_ts, "yhtime", Double.valueOf(yh_ts), "A", "UNITLESS", 1.0, true, false);
					buffer.add(payload);
					return yh_ts;
				}
			} catch (Exception exp) {
				if (_log.isDebugEnabled()) {
					_log.error("SocketSubscribe -findTimestamp() -JobName: " + jobName
							+ " -Message: Failed to fetch timestamp. -Error:" + exp.getMessage(), exp);
				} else {
					_log.error("SocketSubscribe -findTimestamp() -JobName: " + jobName
							+ " -Message:Failed to fetch timestamp. -Error:" + exp.getMessage());
				}
				return ts;
			}
		}else {
			return ts;
		}
	}


	/**
	 * Writes only when writeYHData is set. The file is reopened in append mode on every call and
	 * closed in finally. Columns follow inputChannels' key iteration order, with empty keys left
	 * out.
	 */
	public void writeCSV(Map<String, Object> resultPayloads) {
		try {
			if(writeYHData) {
				StringBuilder builder = new StringBuilder();
				for(Map.Entry<String, String> channel : inputChannels.entrySet()) {
					if(!channel.getKey().isEmpty()) {
						builder.append(channel.getKey() + ",");							
					}
				}
				builder.append("timestamp");
				String directoryPath = jobConfiguration.getRootDir();
				File file = new File(directoryPath);
				// mkdir creates only the last directory level, so a missing parent makes the file
				// creation below fail into the catch.
				if (!file.isDirectory()) {
					file.mkdir();
				}
				File srcFile1 = new File(directoryPath + File.separator + "YH_BC_Input.csv");		
				if (!srcFile1.exists()) {
					srcFile1.createNewFile();
				}
				brw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(srcFile1 ,true)));
				// The header is written only while the file is still empty, which holds for a
				// newly created file.
				if (srcFile1.length() <= 0) {
					brw.write(builder.toString()+"\n");
				}

				builder = new StringBuilder();

				for(String keys : inputChannels.keySet()) {
					if(!keys.isEmpty()) {
						// A channel absent from the row is written as "null".
						builder.append(resultPayloads.get(keys)+ ",");
					}
				}		

				// The epoch-millisecond timestamp is formatted in the JVM default zone, and the
				// trailing comma leaves an extra empty column.
				builder.append(DateFormatUtils.format(Long.parseLong(resultPayloads.get("timestamp").toString()), "yyyy-MM-dd HH:mm:ss.SSS")+",");

				brw.write(builder.toString()+"\n");
				brw.flush();
			}

		} catch (Exception e) {        	

			if (_log.isDebugEnabled()) {
				_log.error("SocketSubscribe -writeCSV() -JobName: " + jobConfiguration.getJobInfo().getJobName() + "-Message: Unable to Write complext events into CSV. -Error:" + e.getMessage(),e);
			} else {
				_log.error("SocketSubscribe -writeCSV() -JobName: " + jobConfiguration.getJobInfo().getJobName() + "-Message: Unable to Write complext events into CSV. -Error:" + e.getMessage());
			}	
		}
		finally {
			if(brw != null) {
				try {
					brw.close();
				} catch (Exception e) {
					_log.error("SocketSubscribe -writeCSV() -JobName: " + jobConfiguration.getJobInfo().getJobName() + " -Message: Unable to close buffer");
				}
			}
		}
	}
}
