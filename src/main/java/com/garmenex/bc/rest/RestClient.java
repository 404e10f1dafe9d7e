package com.garmenex.bc.rest;

/*
 * YellowHammer (YH) server calls. The replacement server must answer these paths.
 *
 * Base: http://<yhHost>:<yhPort>, or https:// when secureConnection is true.
 * Headers on every request: "client-id" and "api-key" (sent only when both are non-empty).
 * POST bodies are JSON (Content-Type: application/json; charset=UTF-8); replies are JSON.
 * 404 means "not found" where noted; any other status outside 2xx is an error (IOException).
 *
 *   call                     method path                      reply
 *   getRigList               GET    /rigs/{rigId}             200 rig known (body ignored), 404 unknown -> false
 *   getActiveWell            GET    /rigs/{rigId}/activewell  200 {"wellID":"<str>","name":"<str>"}, 404 -> null
 *   isActiveDeviceAvailable  POST   /devices/active           200 device streaming (body ignored), 404 -> false
 *                                   body {"PARAMS":{"ASSETID":..,"ASSETSUBID":..,"TYPE":"0"}}
 *   getLastTimestamp         POST   /timestamps/last          200 {"TIMESTAMP":<ms>,"VALUE":<ms>}, 404 -> null
 *                                   body {"PARAMS":{"TSCHANNEL_NAME":..,"SORT_ORDER":..,"CHANNELS":{"URI":[..]}
 *                                   [,"STARTTIME":<ms>,"ENDTIME":<ms>]}}
 *   doDiscovery              POST   /discovery                200 {"DATA":{"ASSET":[..]}}
 *                                   body {"ACTION":"DISCOVERY","PARAMS":{"TYPE":"1","LOG":<deviceName>}}
 *   updateBackfillProcess    POST   /backfills                any 2xx (body ignored)
 *                                   body {"BACKFILLID":"<id>","FEEDID":"<id>"}
 *
 * Websockets on the same host and port (ws:// or wss://):
 *   /publish    WSocketClientSink, URI built by pr.yh.sink.PayloadManager
 *   /subscribe  pr.yh.source.WSocketClientSource
 */

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garmenex.logger.log4j.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Client for the YH REST server. Each instance targets one server; the calls take the client id
 * and api key first.
 */
public class RestClient {

	private static final String CLIENT_ID = "client-id";
	private static final String CLIENT_KEY = "api-key";
	private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {}.getType();
	private static final Logger _log = Logger.getLogger(RestClient.class);

	private final String baseUrl;
	private final Gson gson = new Gson();

	private RestClient(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public static RestClient get(boolean secure, String host, String port) {
		return new RestClient((secure ? "https" : "http") + "://" + host + ":" + port);
	}

	/**
	 * True when the server knows the rig.
	 */
	public boolean getRigList(String clientId, String apikey, String rigId) throws IOException {
		return send("GET", "/rigs/" + encode(rigId), clientId, apikey, null) != null;
	}

	/**
	 * The rig's active well as {"wellID", "name"}, or null when the rig has none.
	 */
	public Map<String, Object> getActiveWell(String clientId, String apikey, String rigId) throws IOException {
		String response = send("GET", "/rigs/" + encode(rigId) + "/activewell", clientId, apikey, null);
		return response == null ? null : gson.fromJson(response, MAP_TYPE);
	}

	public boolean isActiveDeviceAvailable(String clientId, String apikey, String jsonString) throws IOException {
		return send("POST", "/devices/active", clientId, apikey, jsonString) != null;
	}

	/**
	 * Numbers come back as Double, e.g. {"TIMESTAMP":1.7E12}; null when the channel holds no data.
	 */
	public Map<String, Object> getLastTimestamp(String clientId, String apikey, String jsonString) throws IOException {
		String response = send("POST", "/timestamps/last", clientId, apikey, jsonString);
		return response == null ? null : gson.fromJson(response, MAP_TYPE);
	}

	public JSONObject doDiscovery(String clientId, String apikey, String jsonString) throws IOException {
		String response = send("POST", "/discovery", clientId, apikey, jsonString);
		if (response == null) {
			throw new IOException("RestClient -doDiscovery() -Message: Discovery not found on " + baseUrl);
		}
		return JSONObject.fromObject(response);
	}

	/**
	 * Tells the server that a backfill started for the feed. Failures are only logged.
	 */
	public void updateBackfillProcess(String clientId, String apikey, String backfillId, String feedId) {
		try {
			Map<String, Object> request = new HashMap<>();
			request.put("BACKFILLID", backfillId);
			request.put("FEEDID", feedId);
			send("POST", "/backfills", clientId, apikey, gson.toJson(request));
		} catch (Exception e) {
			_log.error("RestClient -updateBackfillProcess() -BackfillId: " + backfillId + " -FeedId: " + feedId
					+ " -Message: Unable to update backfill process on the YellowHammer server. -Error: " + e.getMessage());
		}
	}

	/**
	 * Returns the reply body, or null on 404. Any other status outside 2xx throws.
	 */
	private String send(String method, String path, String clientId, String apikey, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setRequestProperty("Accept", "application/json");
			if (clientId != null && apikey != null && !clientId.isEmpty() && !apikey.isEmpty()) {
				connection.setRequestProperty(CLIENT_ID, clientId);
				connection.setRequestProperty(CLIENT_KEY, apikey);
			}
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				return null;
			}
			if (code < 200 || code >= 300) {
				throw new IOException("RestClient -" + method + " " + path + " -Message: YellowHammer server replied HTTP " + code);
			}
			StringBuilder response = new StringBuilder();
			try (BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = reader.readLine()) != null) {
					response.append(line).append('\n');
				}
			}
			return response.toString();
		} finally {
			connection.disconnect();
		}
	}

	private static String encode(String pathSegment) throws IOException {
		// URLEncoder writes a space as "+", which a path would read literally.
		return URLEncoder.encode(pathSegment, "UTF-8").replace("+", "%20");
	}
}
