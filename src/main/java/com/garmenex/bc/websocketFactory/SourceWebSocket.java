/*
 * Keeps one shared WSocketClientSource per rig ID in a process-wide singleton, together with a
 * per-rig subscriber count. getconnection first needs updateActiveWell to find an active well and
 * device. It then connects and keeps retrying until the source is both connected and discovered,
 * and only then stores it. subscribeSource and removeSubscriber move the count up and down;
 * destroy terminates a source only when its count is 0, while destroyForcefully ignores the count.
 * reconnect lets one thread per rig rerun the active-well check and the connect loop, guarded by
 * sourceReconnect; getconnection locks a per-rig object, and the subscribe, remove and destroy
 * methods lock the instance.
 */
package com.garmenex.bc.websocketFactory;

import com.hazelcast.map.IMap;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.IMapManger;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.processor.oes.YhWSocketStreamSourceP;
import com.garmenex.pr.utils.AppProperties;
import com.garmenex.pr.yh.source.WSocketClientSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SourceWebSocket implements Socket{


	/**
	 * Rig ID to live source; getconnection adds an entry only once the source is connected and
	 * discovered.
	 */
	public Map<String, WSocketClientSource> socketInfo                                = new HashMap<String,WSocketClientSource>();	

	/**
	 * Singleton instance, created lazily by get().
	 */
	public static SourceWebSocket sourceWebSocket                                     = null;

	/**
	 * Subscribers per rig; an absent key counts as 0 in subscribeSource, but destroy needs the key
	 * present with value exactly 0.
	 */
	public Map<String, Integer> sourceCount                                           = new HashMap<String,Integer>(); 
	/**
	 * Reconnect loops running per rig; only a thread that finds the rig absent or at 0 enters the
	 * loop.
	 */
	public Map<String, Integer> sourceReconnect                                       = new HashMap<String,Integer>(); 
	/**
	 * One monitor per rig, made on first use by computeIfAbsent, so connects for different rigs
	 * run in parallel while connects for the same rig take turns.
	 */
	private final Map<String, Object> connectLocks                                    = new ConcurrentHashMap<String,Object>();
	private static Logger _log                                                        = Logger.getLogger(SourceWebSocket.class);
	/**
	 * Attempt limit shared by updateActiveWell polls and getconnection wait rounds (default 15).
	 */
	private static long activeAssetCounter                                            = Long.valueOf(AppProperties.getInstance().getConfig().getProperty("iot.application.bluecardinal.activeAssetCounter", "15"));
	/**
	 * Milliseconds per reconnect wait round (default 60000).
	 */
	private static long reconnectInterval                                             = Long.valueOf(AppProperties.getInstance().getConfig().getProperty("iot.application.bluecardinal.reconnectInterval","60000"));
	/**
	 * Milliseconds slept before each active-asset query; with the defaults updateActiveWell can
	 * block 15 × 30 s = 450 s before giving up.
	 */
	private static long assetCounterInterval                                          = Long.valueOf(AppProperties.getInstance().getConfig().getProperty("iot.application.bluecardinal.assetCounterInterval", "30000"));

	/**
	 * Tries connect once; failures are only logged, so callers learn the result by polling
	 * isConnected.
	 */
	public void create(WSocketClientSource source) {
		try {
			source.connect();
		}catch (Exception e) {
			_log.error("SourceWebSocket -create() sessionID : "+source.sessionId+" -Message: Unable to connect");

		}
	}

	/**
	 * Terminates and forgets the rig's source only when its count is exactly 0; a rig that was
	 * never subscribed has no count entry and is left in place.
	 */
	@Override
	public synchronized void destroy(String rigID) {
		if (socketInfo.containsKey(rigID) && sourceCount.containsKey(rigID) && sourceCount.get(rigID)==0) {
			socketInfo.get(rigID).terminate();  
			socketInfo.remove(rigID);
			sourceCount.remove(rigID);
			_log.info("SourceWebSocket -destroy() RigID : "+rigID+" -Message: Successfully destroy websocket connection.");
		}else {
			_log.info("SourceWebSocket -destroy() RigID : "+rigID+" -Message: Unable to destroy due to exist subscription");
		}

	}

	/**
	 * Acts only when the rig has a source and source.reconnect() returns true; otherwise it
	 * returns at once.
	 */
	public void reconnect(Map<String,Object> paramMap_,String rigID) {
		WSocketClientSource source;
		try {
			if(socketInfo.containsKey(rigID)) {
				source = socketInfo.get(rigID);
				if(source.reconnect()) {
					// only one reconnect attempt per rig at a time
					boolean guarded = false;
					// Check and increment happen under one lock so two threads cannot both see 0
					// and start parallel loops.
					synchronized (sourceReconnect) {
						if(!sourceReconnect.containsKey(rigID) || sourceReconnect.get(rigID)==0) {
							sourceReconnect.put(rigID, (sourceReconnect.getOrDefault(rigID,0) + 1));
							guarded = true;
						}
					}
					if(guarded) {
						try {
						// There is no attempt limit: each pass waits one interval and rechecks the
						// active well, and the inner loop calls create until connected; only
						// success or an escaping exception ends it.
						while (!source.isConnected()) {
							Thread.sleep(reconnectInterval);
							if(updateActiveWell(paramMap_)) {
								while(!source.isConnected()) {
									Thread.sleep(reconnectInterval);
									create(source);
									_log.info("SourceWebSocket -reconnect() RigID : "+rigID+" -Message: try reconnect websocket connection");
								}
							}

						}
						_log.info("SourceWebSocket -reconnect() RigID : "+rigID+" -Message: Successfully reconnect websocket connection");
						} finally {
							synchronized (sourceReconnect) {
								// Runs even when the loop throws, so the count returns to 0 and a
								// later call can reconnect again.
								sourceReconnect.put(rigID, (sourceReconnect.get(rigID)-1));
							}
						}
					}
				}
			}

		} catch (Exception e) {
			if(e instanceof InterruptedException) {
				// The exception is swallowed here, so the interrupt flag is restored for the
				// caller.
				Thread.currentThread().interrupt();
			}
			_log.error("SourceWebSocket -reconnect() -Message"+e.getMessage());

		}
	}

	/**
	 * Class-level lock ensures only one instance is ever created.
	 */
	public static synchronized  SourceWebSocket get() {
		if(sourceWebSocket==null) {
			sourceWebSocket = new SourceWebSocket();
		}
		_log.info("SourceWebSocket -get() -Message: Successfully send SourceWebSocket object");
		return sourceWebSocket;

	}

	/**
	 * Creates the rig's source unless one exists, blocking while it waits; it throws
	 * IllegalArgumentException if no active well or device is found, if rounds run out, or if
	 * interrupted.
	 */
	public void getconnection(Map<String,Object> paramMap_,Map<String,Map<String,Object>> inputDataStreams,List<String> inputMnemonics,JobConfiguration jobConfiguration,
			YhChannelConfig yhChannelConfig,String rigID) {
		synchronized (connectLocks.computeIfAbsent(rigID, k -> new Object())) {
		if(!socketInfo.containsKey(rigID)) {
			WSocketClientSource source = new WSocketClientSource(paramMap_,inputDataStreams,inputMnemonics,jobConfiguration,yhChannelConfig);
			if(updateActiveWell(paramMap_)) {
				create(source);
				// wait until the socket is connected and discovery has finished, retrying the connect
				int attempts = 0;
				while(!source.isConnected() || !source.isDiscovery()) {
					// Rounds are counted before waiting: with the default of 15, the 16th check
					// throws, so waiting lasts at most about 15 × 60 s after the first connect.
					if(++attempts > activeAssetCounter) {
						// The source is terminated before throwing, so a failed attempt leaves no
						// running socket and nothing in socketInfo.
						source.terminate();
						throw new IllegalArgumentException("SourceWebSocket -get() -JobName: "+jobConfiguration.getJobInfo().getJobName()+" -Message: Unable to connect websocket.");
					}
					try {
						// polls often, so a connect that is up and discovered returns at once
						long retryAt = System.currentTimeMillis() + reconnectInterval;
						// Polls every 100 ms, so the round ends early once both flags are true.
						while((!source.isConnected() || !source.isDiscovery()) && System.currentTimeMillis() < retryAt) {
							Thread.sleep(100);
						}
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						source.terminate();
						throw new IllegalArgumentException("SourceWebSocket -get() -JobName: "+jobConfiguration.getJobInfo().getJobName()+" -Message: Interrupted while connecting websocket.");
					}
					// A source that is connected but not yet discovered just waits another round;
					// connect is retried only when the link itself is down.
					if(!source.isConnected()) {
						create(source);
					}
				}
				// Stored only after connect and discovery, so checkJobExist and subscribeSource
				// never see a half-ready source.
				socketInfo.put(rigID, source);
				_log.info("SourceWebSocket -getconnection() -JobName: "+jobConfiguration.getJobInfo().getJobName()+" -Message: Successfully Websocket connection created.");
			}else {
				throw new IllegalArgumentException("SourceWebSocket -get() -JobName: "+jobConfiguration.getJobInfo().getJobName()+" -Message: No active well or devices found.");
			}

		}else {
			_log.info("SourceWebSocket -get() -JobName: "+jobConfiguration.getJobInfo().getJobName()+" -Message: Websocket connection already exists.");
		}
		}

	}

	/**
	 * Polls the active asset up to activeAssetCounter times, sleeping before each query; paramMap_
	 * must hold yhHost, yhPort (an integer string), clientid, apikey, secureConnection and rigId.
	 * Any exception, including a missing key, returns false at once without retrying.
	 */
	public boolean updateActiveWell(Map<String,Object> paramMap_) {
		Map<String,Object> activeWellboreInfo = null;
		boolean isActiveDeviceAvailable = false;
		int counter = 0;
		while(activeWellboreInfo == null || isActiveDeviceAvailable==false) {
			counter++;
			if(counter > activeAssetCounter) {
				break;
			}
			try {
				Thread.sleep(assetCounterInterval);
				
				activeWellboreInfo = YhWSocketStreamSourceP.getActiveAsset(paramMap_.get("yhHost").toString(), Integer.parseInt(paramMap_.get("yhPort").toString()),paramMap_.get("clientid").toString(),
						paramMap_.get("apikey").toString(), Boolean.valueOf(paramMap_.get("secureConnection").toString()),paramMap_.get("rigId").toString());
				// Both wellID and name are needed; otherwise the loop waits and queries again.
				if(activeWellboreInfo != null  && activeWellboreInfo.containsKey("wellID") && activeWellboreInfo.containsKey("name")) {
					Map<String,String> wellConfig = new HashMap<>();
					wellConfig.put("assetId", String.valueOf(activeWellboreInfo.get("wellID")));
					wellConfig.put("subassetId", String.valueOf(activeWellboreInfo.get("name")));
					IMap<Object, Object> iMap = IMapManger.getJobConfiguration();
					// Written on every round where a well is found, even if the device check then
					// fails, so the job-configuration map holds the latest well for this rig.
					iMap.put(paramMap_.get("rigId").toString(), wellConfig);
					isActiveDeviceAvailable = YhWSocketStreamSourceP.isActiveDeviceAvailable(paramMap_.get("yhHost").toString(), Integer.parseInt(paramMap_.get("yhPort").toString()),paramMap_.get("clientid").toString(),
							paramMap_.get("apikey").toString(), Boolean.valueOf(paramMap_.get("secureConnection").toString()),String.valueOf(activeWellboreInfo.get("wellID")),String.valueOf(activeWellboreInfo.get("name")));
					_log.info("SourceWebSocket  -updateActiveWell() -rigId : "+paramMap_.get("rigId").toString()+" -Message: Check Active well/device found in this rig.");
				}
			} catch (Exception e) {
				if(e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				_log.error("SourceWebSocket -updateActiveWell() -rigId : "+paramMap_.get("rigId").toString()+" -Message: Facing  problem while updateActiveWell.");
				return false;
			}
		}
		// False when the attempts run out without an active device.
		return isActiveDeviceAvailable;
	}
	
	/**
	 * Hands out the shared source and adds one to its count, or returns null with no count change
	 * if the rig has none; each call should be matched by removeSubscriber so destroy can later
	 * succeed.
	 */
	public synchronized WSocketClientSource subscribeSource(String rigID) {
		if(socketInfo.containsKey(rigID) && socketInfo.get(rigID)!=null) {
			sourceCount.put(rigID, (sourceCount.getOrDefault(rigID,0) + 1));
			_log.info("SourceWebSocket -subscribeSource() -rigId : "+rigID+" -Message: Successfully subscribe with source web-socket. Source connection : "+sourceCount);
			return socketInfo.get(rigID);	
		}
		return null;	
	}

	@Override
	public synchronized void removeSubscriber(String rigID) {
		if(sourceCount.containsKey(rigID)) {
			sourceCount.put(rigID, (sourceCount.get(rigID) - 1));
			_log.info("SourceWebSocket -removeSubscriber() -rigId : "+rigID+" -Message: Successfully remove source subscribe Source connection : "+sourceCount);
		}
	}

	/**
	 * True while the rig has any stored source, which stops a second job for the same rig.
	 */
	public boolean checkJobExist(String rigID) {
		if(socketInfo.containsKey(rigID)) {
			_log.info("SourceWebSocket -checkJobExist() -rigId : "+rigID+" -Message:Websocket connection already exists so job can't be process."+socketInfo);
			return true;
		}
		return false;	
	}

	/**
	 * Returns the shared source without touching the subscriber count, unlike subscribeSource.
	 */
	public WSocketClientSource getObject(String rigID) {
		if(socketInfo.containsKey(rigID) && socketInfo.get(rigID)!=null) {	
			_log.info("SourceWebSocket -getSourceObject() -rigId : "+rigID+" -Message: Successfully send WSocketClientSource object");
			return socketInfo.get(rigID);
		}
		return null;
	}

	/**
	 * Terminates and removes the rig's source whatever its count. If terminate throws, the
	 * exception is logged and both entries stay.
	 */
	@Override
	public synchronized void destroyForcefully(String rigID) {
		try {
			if (socketInfo.containsKey(rigID)) {
				socketInfo.get(rigID).terminate();  
				socketInfo.remove(rigID);
				if(sourceCount.containsKey(rigID)) {
					sourceCount.remove(rigID);
				}
				_log.info("SourceWebSocket -destroy() RigID : "+rigID+" -Message: Successfully destroy websocket connection.");
			}else {
				_log.info("SourceWebSocket -destroy() RigID : "+rigID+" -Message: Unable to destroy due to exist subscription");
			}
		}catch (Exception e) {
			_log.info("SourceWebSocket -forceDestroy() RigID : "+rigID+" -Message: Unable to destroy.");
		}
	}
}
