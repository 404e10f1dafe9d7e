/*
 * Static helpers that ask a remote REST service, through RestClient, for a rig's active asset and
 * for whether an asset's device is active. Each call builds a client for the given host, port and
 * secure flag. Any failure becomes a logged error and a neutral return of null or false, so
 * callers must check for those values.
 */
package com.garmenex.pr.processor.oes;

import com.google.gson.Gson;
import com.garmenex.bc.rest.RestClient;
import com.garmenex.logger.log4j.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class YhWSocketStreamSourceP implements Serializable {

	private static final Logger _log = Logger.getLogger(YhWSocketStreamSourceP.class);

	
	/**
	 * Returns the service's response map for the rig, or null on any exception; the stack trace is
	 * logged only when debug logging is on.
	 */
	public static Map <String,Object> getActiveAsset(String host, int port, String clientId, String apikey, Boolean secureConnection, String rigId ) {
		try {
			return RestClient.get (secureConnection,host,String.valueOf(port)).getActiveWell(clientId,apikey, rigId);
		} catch (Exception exp) {
			if(_log.isDebugEnabled()) {
				_log.error("YhWSocketStreamSourceP -getActiveAsset() -rigId: " + rigId +"-Message: Exception occured while getActiveAsset request to YellowHammer server . -Host["+host+"] -Port[" + port +"] -Error:" + exp.getMessage(),exp);
			}else {
				_log.error("YhWSocketStreamSourceP -getActiveAsset() -rigId: " + rigId +"-Message: Exception occured while getActiveAsset request to YellowHammer server . -Host["+host+"] -Port[" + port +"] -Error:" + exp.getMessage());
			}
			return null;
		}

	}
	/**
	 * Sends the asset and sub-asset ids as JSON shaped
	 * {"PARAMS":{"ASSETID":..,"ASSETSUBID":..,"TYPE":"0"}}. A false result means either an
	 * inactive device or a failed request, and callers cannot tell the two apart.
	 */
	public static boolean  isActiveDeviceAvailable(String host, int port, String clientId, String apikey, Boolean secureConnection, String assetId, String subAssetId ) {
	
		try {
			Map<String, Object> jsonReq = new HashMap <>();
			Map<String, Object> params = new HashMap <>();
			params.put("ASSETID", assetId);
			params.put("ASSETSUBID", subAssetId);
			params.put("TYPE", "0");
			jsonReq.put("PARAMS", params);
			Gson gson = new Gson();
			String jsonString = gson.toJson(jsonReq);
			return RestClient.get (secureConnection,host,String.valueOf(port)).isActiveDeviceAvailable(clientId,apikey, jsonString);
		} catch (Exception exp) {
			if(_log.isDebugEnabled()) {
				_log.error("YhWSocketStreamSourceP -isActiveDeviceAvailable() -Message: Exception occured while getActiveAsset request to YellowHammer server . -Host["+host+"] -Port[" + port +"] -Error:" + exp.getMessage(),exp);
			}else {
				_log.error("YhWSocketStreamSourceP -isActiveDeviceAvailable() -Message: Exception occured while getActiveAsset request to YellowHammer server . -Host["+host+"] -Port[" + port +"] -Error:" + exp.getMessage());
			}
			return false;
		}

	}


}
