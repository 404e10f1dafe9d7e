package stubs.yh;

/*
 * A small working replacement of the YellowHammer (YH) rig-data server, for local runs and tests.
 * It is NOT the real server: it knows only the rigs, wells and CSV files it is given at start, keeps
 * everything in memory, and listens on 127.0.0.1 only.
 *
 * Start (from the project folder; stubs/yh/example holds a rigs.json and csv for rig R1, well W1):
 *   mvn -B -ntp -o test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt
 *   java -cp target/test-classes:target/classes:$(cat target/test-classpath.txt) stubs.yh.YhServer 8095 stubs/yh/example/rigs.json published.csv
 *
 * rigs.json:
 *   {"clientid":"c","apikey":"k",
 *    "rigs":[{"rigId":"R1","rigID":12,"wellID":"W1","wellbore":"WB1","device":"EDR","feedId":7,"csv":"r1.csv"}]}
 *   clientid/apikey are optional; when set, every request must carry them in the headers client-id
 *   and api-key (else HTTP 401). A rig without wellID has no active well; a rig without csv has no
 *   streaming device. csv paths are relative to the folder of rigs.json.
 * CSV: a header line, then one row per time. The first column is the time (epoch ms, or an ISO
 *   local date-time read as UTC, e.g. 2024-01-01T00:00:00.000); every other column is one channel,
 *   named by its header (the YH mnemonic). Channel ids are numbered from 101 in file order. Cells
 *   are sent as they are; an empty cell is left out of the line.
 *
 * REST (the paths of com.garmenex.bc.rest.RestClient; 404 = not found):
 *   GET  /rigs/{rigId}             {"rigId","rigID","wellID"}
 *   GET  /rigs/{rigId}/activewell  {"wellID","name"} (name = wellbore); 404 without wellID
 *   POST /devices/active           PARAMS.ASSETID/ASSETSUBID name a rig's well and wellbore that has a csv
 *   POST /timestamps/last          {"TIMESTAMP":ms,"VALUE":ms}: the latest time held for any
 *                                  PARAMS.CHANNELS.URI /well(w)/wellbore(b)/log(l)/mnemonic(m), within
 *                                  PARAMS.STARTTIME..ENDTIME when given. Log l is a rig's csv device
 *                                  (its rows) or a device a sink configured (the lines it published).
 *   POST /discovery                {"DATA":{"ASSET":[..]}}: csv feeds and published devices whose name
 *                                  equals PARAMS.LOG (ignoring case; all when empty)
 *   POST /backfills                records {"BACKFILLID","FEEDID"} as "#backfill,<id>,<feed>" in the out file
 *
 * Websockets on the same port; requests arrive as binary or text frames of UTF-8 JSON, replies are text:
 *   /subscribe  connect reply {"STATUS":"200","MSG":"CONNECTED","DATA":{"SESSIONID"}}
 *               -> DISCOVERY (PARAMS.ASSETID, ASSETSUBID): {"STATUS":"200","MSG":"DISCOVERY","DATA":{"ASSET":[..]}}
 *                  with the rig's csv feed (channels mnemonic, channel_id, channel_uri); unknown asset: 404
 *               -> SUBSCRIBE (PARAMS.CHANNELS.ID "101,102", SUBSCRIPTIONTYPE "0" live / "1" historical,
 *                  TIMESLOTS [{starttime,endtime}] for historical, SPEEDUPFACTOR, LOOPINGENABLE):
 *                  {"STATUS":"200","MSG":"SUBSCRIBE","DATA":{"SUBSCRIPTIONID"}}, then one message per csv
 *                  row, paced by the row times divided by SPEEDUPFACTOR (default 1), only the subscribed
 *                  ids: csvsparse "<id>:=<value>,..,<epochMs>", or with the upgrade header
 *                  payload-type json {"DATA":{"TIMESTAMP":ms,"VALUES":[{"ID":id,"VALUE":"v"}]}}.
 *                  Live with LOOPINGENABLE true replays the file again and again, times moved on each pass.
 *   /publish    connect reply as above; CONFIG with DATA.CONTEXT (device context JSON) is answered
 *               {"STATUS":"200","MSG":"CONFIG","DATA":{"DEVICEKEY","FEEDID"}} (the same device name and
 *               assetid header keep their key and feed id); CONFIG with DATA.CHANNEL_CONFIG adds a channel.
 *               A data line from a session without a known device (iot-device-key header or CONFIG)
 *               gets {"STATUS":"406","MSG":"DEVICE NOT CONFIGURED"}.
 *   Every open session gets a ping frame each 30 s.
 *
 * Out file (appended): "#config,<deviceName>,<deviceKey>,<feedId>,<context>" per CONFIG, and per data
 * line "<deviceName>,<mnemonic>:=<value>,..,<epochMs>", the channel ids replaced by the mnemonics of
 * the device context.
 */

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

@SuppressWarnings("unchecked")
public class YhServer {

	private static final Pattern CHANNEL_URI = Pattern.compile("/well\\((.*)\\)/wellbore\\((.*)\\)/log\\((.*)\\)/mnemonic\\((.*)\\)");

	private final Gson gson = new Gson();
	private final int port;
	private final Path outFile;
	private String clientId;
	private String apiKey;
	private final List<Rig> rigs = new ArrayList<>();
	/**
	 * Devices configured by publishing sinks, by device key.
	 */
	private final Map<String, Device> devices = new ConcurrentHashMap<>();
	private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
	private final AtomicLong nextChannelId = new AtomicLong(100);
	private final AtomicLong nextFeedId = new AtomicLong(1000);
	private Server server;
	private ScheduledExecutorService pinger;

	/**
	 * One rig of rigs.json with its csv rows.
	 */
	private static class Rig {
		String rigId;
		Object rigID;
		String wellID;
		String wellbore;
		String device;
		long feedId;
		boolean streaming;
		List<String> mnemonics = new ArrayList<>();
		List<String> channelIds = new ArrayList<>();
		List<Long> times = new ArrayList<>();
		List<String[]> rows = new ArrayList<>();
	}

	/**
	 * A device a publishing sink configured.
	 */
	private static class Device {
		String key = UUID.randomUUID().toString();
		long feedId;
		String name;
		String wellId;
		/**
		 * Channel id to mnemonic.
		 */
		Map<String, String> channels = new ConcurrentHashMap<>();
		NavigableSet<Long> times = new ConcurrentSkipListSet<>();
	}

	public YhServer(int port, Path rigsJson, Path outFile) throws IOException {
		this.port = port;
		this.outFile = outFile;
		Map<String, Object> config = gson.fromJson(new String(Files.readAllBytes(rigsJson), StandardCharsets.UTF_8), Map.class);
		clientId = (String) config.get("clientid");
		apiKey = (String) config.get("apikey");
		for (Object entry : (List<Object>) config.get("rigs")) {
			Map<String, Object> rigConfig = (Map<String, Object>) entry;
			Rig rig = new Rig();
			rig.rigId = String.valueOf(rigConfig.get("rigId"));
			rig.rigID = rigConfig.get("rigID") instanceof Number ? ((Number) rigConfig.get("rigID")).longValue()
					: rigConfig.getOrDefault("rigID", rigs.size() + 1);
			rig.wellID = (String) rigConfig.get("wellID");
			rig.wellbore = (String) rigConfig.getOrDefault("wellbore", rig.wellID);
			rig.device = (String) rigConfig.getOrDefault("device", "EDR");
			rig.feedId = rigConfig.containsKey("feedId") ? ((Number) rigConfig.get("feedId")).longValue() : nextFeedId.incrementAndGet();
			if (rigConfig.get("csv") != null) {
				loadCsv(rig, rigsJson.toAbsolutePath().getParent().resolve(rigConfig.get("csv").toString()));
			}
			rigs.add(rig);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("Usage: YhServer <port> <rigs.json> <out-file>");
			System.exit(1);
		}
		new YhServer(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2])).start();
		System.out.println("YhServer: listening on 127.0.0.1:" + args[0] + ", writing " + args[2]);
	}

	public void start() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new YhServlet()), "/*");
		server.setHandler(context);
		server.start();
		pinger = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread thread = new Thread(r, "YhServer-ping");
			thread.setDaemon(true);
			return thread;
		});
		pinger.scheduleAtFixedRate(() -> sessions.forEach(session -> {
			try {
				synchronized (session) {
					session.getRemote().sendPing(ByteBuffer.allocate(0));
				}
			} catch (Exception e) {
				sessions.remove(session);
			}
		}), 30, 30, TimeUnit.SECONDS);
	}

	public void stop() throws Exception {
		pinger.shutdownNow();
		server.stop();
	}

	private void loadCsv(Rig rig, Path csv) throws IOException {
		List<String> lines = Files.readAllLines(csv, StandardCharsets.UTF_8);
		String[] header = lines.get(0).split(",", -1);
		for (int i = 1; i < header.length; i++) {
			rig.mnemonics.add(header[i].trim());
			rig.channelIds.add(String.valueOf(nextChannelId.incrementAndGet()));
		}
		for (String line : lines.subList(1, lines.size())) {
			if (!line.trim().isEmpty()) {
				String[] cells = line.split(",", -1);
				String time = cells[0].trim();
				rig.times.add(time.matches("\\d+") ? Long.parseLong(time)
						: LocalDateTime.parse(time).toInstant(ZoneOffset.UTC).toEpochMilli());
				rig.rows.add(Arrays.copyOfRange(cells, 1, header.length));
			}
		}
		rig.streaming = true;
	}

	private Rig rig(String rigId) {
		return rigs.stream().filter(r -> r.rigId.equals(rigId)).findFirst().orElse(null);
	}

	/**
	 * The streaming rig whose active well and wellbore these are.
	 */
	private Rig streamingRig(Object wellId, Object wellbore) {
		return rigs.stream().filter(r -> r.streaming && r.wellID != null && r.wellID.equals(wellId)
				&& r.wellbore.equals(wellbore)).findFirst().orElse(null);
	}

	/**
	 * Discovery tree of the rigs with a well (only the given well and wellbore when not null): each
	 * rig's csv feed and, with published, the devices sinks configured for that well, all filtered by
	 * log name (any when empty).
	 */
	private List<Object> assets(String wellId, String wellbore, String log, boolean published) {
		List<Object> assets = new ArrayList<>();
		for (Rig rig : rigs) {
			if (rig.wellID == null || (wellId != null && !(wellId.equals(rig.wellID) && rig.wellbore.equals(wellbore)))) {
				continue;
			}
			List<Object> feeds = new ArrayList<>();
			if (rig.streaming && (log == null || log.isEmpty() || log.equalsIgnoreCase(rig.device))) {
				feeds.add(feed(rig, rig.device, rig.feedId, rig.mnemonics, rig.channelIds));
			}
			for (Device device : published ? devices.values() : Collections.<Device>emptyList()) {
				if (rig.wellID.equals(device.wellId) && (log == null || log.isEmpty() || log.equalsIgnoreCase(device.name))) {
					feeds.add(feed(rig, device.name, device.feedId, new ArrayList<>(device.channels.values()),
							new ArrayList<>(device.channels.keySet())));
				}
			}
			if (!feeds.isEmpty()) {
				assets.add(map("wellID", rig.wellID, "rig", map("rigID", rig.rigID, "name", rig.rigId), "subAssets",
						Arrays.asList(map("name", rig.wellbore, "sections",
								Arrays.asList(map("bhaRuns", Arrays.asList(map("feeds", feeds))))))));
			}
		}
		return assets;
	}

	private Map<String, Object> feed(Rig rig, String name, long feedId, List<String> mnemonics, List<String> channelIds) {
		List<Object> channels = new ArrayList<>();
		for (int i = 0; i < mnemonics.size(); i++) {
			channels.add(map("mnemonic", mnemonics.get(i), "channel_id", Long.valueOf(channelIds.get(i)), "channel_uri",
					"/well(" + rig.wellID + ")/wellbore(" + rig.wellbore + ")/log(" + name + ")/mnemonic(" + mnemonics.get(i) + ")"));
		}
		return map("devicename", name, "feed_id", feedId, "logid", name, "channels", channels);
	}

	/**
	 * The latest time held for the channel URIs, within STARTTIME..ENDTIME when given; null if none.
	 */
	private Map<String, Object> lastTimestamp(Map<String, Object> params) {
		long start = params.get("STARTTIME") != null ? number(params.get("STARTTIME")) : Long.MIN_VALUE;
		long end = params.get("ENDTIME") != null ? number(params.get("ENDTIME")) : Long.MAX_VALUE;
		Map<String, Object> channels = (Map<String, Object>) params.getOrDefault("CHANNELS", Collections.emptyMap());
		Long last = null;
		for (Object uri : (List<Object>) channels.getOrDefault("URI", Collections.emptyList())) {
			Matcher channel = CHANNEL_URI.matcher(String.valueOf(uri));
			if (!channel.matches()) {
				continue;
			}
			List<Long> times = new ArrayList<>();
			Rig rig = streamingRig(channel.group(1), channel.group(2));
			if (rig != null && rig.device.equalsIgnoreCase(channel.group(3))) {
				times.addAll(rig.times);
			}
			for (Device device : devices.values()) {
				if (channel.group(1).equals(device.wellId) && channel.group(3).equalsIgnoreCase(device.name)) {
					times.addAll(device.times);
				}
			}
			for (long time : times) {
				if (time >= start && time <= end && (last == null || time > last)) {
					last = time;
				}
			}
		}
		return last == null ? null : map("TIMESTAMP", last, "VALUE", last);
	}

	/**
	 * The device a CONFIG context describes; the same device name on the same well keeps its key and
	 * feed id.
	 */
	private synchronized Device configure(Map<String, Object> context, String wellId) {
		String name = String.valueOf(context.get("deviceName"));
		Device device = devices.values().stream()
				.filter(d -> d.name.equals(name) && String.valueOf(d.wellId).equals(String.valueOf(wellId))).findFirst()
				.orElse(null);
		if (device == null) {
			device = new Device();
			device.name = name;
			device.wellId = wellId;
			device.feedId = nextFeedId.incrementAndGet();
			devices.put(device.key, device);
		}
		for (Object channel : (List<Object>) context.getOrDefault("channels", Collections.emptyList())) {
			addChannel(device, (Map<String, Object>) channel);
		}
		return device;
	}

	private static void addChannel(Device device, Map<String, Object> channel) {
		device.channels.put(String.valueOf(channel.get("channelid")), String.valueOf(channel.get("mnemonic")));
	}

	private synchronized void write(String line) {
		try {
			Files.write(outFile, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
		} catch (IOException e) {
			System.err.println("YhServer: unable to write " + outFile + ": " + e.getMessage());
		}
	}

	private String connectReply() {
		return gson.toJson(map("STATUS", "200", "MSG", "CONNECTED", "DATA", map("SESSIONID", UUID.randomUUID().toString())));
	}

	private static void send(Session session, String message) throws IOException {
		synchronized (session) {
			session.getRemote().sendString(message);
		}
	}

	private static long number(Object value) {
		return Double.valueOf(String.valueOf(value)).longValue();
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/**
	 * REST calls and both websocket paths. The credentials, when configured, are checked first.
	 */
	private class YhServlet extends WebSocketServlet {

		private static final long serialVersionUID = 1L;

		@Override
		public void configure(WebSocketServletFactory factory) {
			factory.setCreator((request, response) -> "/publish".equals(request.getRequestPath()) ? new PublishSocket()
					: "/subscribe".equals(request.getRequestPath()) ? new SubscribeSocket() : null);
		}

		@Override
		protected void service(HttpServletRequest request, HttpServletResponse response)
				throws ServletException, IOException {
			if (clientId != null && (!clientId.equals(request.getHeader("client-id"))
					|| !String.valueOf(apiKey).equals(request.getHeader("api-key")))) {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}
			super.service(request, response);
		}

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			Matcher path = Pattern.compile("/rigs/([^/]+)(/activewell)?").matcher(request.getPathInfo());
			Rig rig = path.matches() ? rig(path.group(1)) : null;
			if (rig != null && path.group(2) == null) {
				reply(response, map("rigId", rig.rigId, "rigID", rig.rigID, "wellID", rig.wellID));
			} else {
				reply(response, rig != null && rig.wellID != null ? map("wellID", rig.wellID, "name", rig.wellbore) : null);
			}
		}

		@Override
		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
			Map<String, Object> body = gson.fromJson(request.getReader(), Map.class);
			body = body != null ? body : Collections.emptyMap();
			Map<String, Object> params = (Map<String, Object>) body.getOrDefault("PARAMS", Collections.emptyMap());
			switch (request.getPathInfo()) {
			case "/devices/active":
				Rig rig = streamingRig(params.get("ASSETID"), params.get("ASSETSUBID"));
				reply(response, rig == null ? null : map("ASSETID", rig.wellID, "ASSETSUBID", rig.wellbore, "DEVICE", rig.device));
				break;
			case "/timestamps/last":
				reply(response, lastTimestamp(params));
				break;
			case "/discovery":
				reply(response, map("STATUS", "200", "DATA", map("ASSET", assets(null, null, (String) params.get("LOG"), true))));
				break;
			case "/backfills":
				write("#backfill," + body.get("BACKFILLID") + "," + body.get("FEEDID"));
				reply(response, map("STATUS", "200"));
				break;
			default:
				reply(response, null);
			}
		}

		/**
		 * The JSON reply, or 404 for null.
		 */
		private void reply(HttpServletResponse response, Object reply) throws IOException {
			if (reply == null) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			response.setContentType("application/json; charset=UTF-8");
			response.getWriter().write(gson.toJson(reply));
		}
	}

	/**
	 * Base of both websocket ends: session bookkeeping, binary frames read as text.
	 */
	private abstract class YhSocket extends WebSocketAdapter {

		@Override
		public void onWebSocketConnect(Session session) {
			super.onWebSocketConnect(session);
			sessions.add(session);
			try {
				send(session, connectReply());
			} catch (IOException e) {
				session.close();
			}
		}

		@Override
		public void onWebSocketClose(int statusCode, String reason) {
			sessions.remove(getSession());
			super.onWebSocketClose(statusCode, reason);
		}

		@Override
		public void onWebSocketBinary(byte[] payload, int offset, int len) {
			onWebSocketText(new String(payload, offset, len, StandardCharsets.UTF_8));
		}

		@Override
		public void onWebSocketText(String message) {
			try {
				handle(message);
			} catch (Exception e) {
				System.err.println("YhServer: " + getClass().getSimpleName() + " unable to handle " + message + ": " + e);
			}
		}

		abstract void handle(String message) throws Exception;
	}

	/**
	 * /publish: a sink's connect, CONFIG and data lines.
	 */
	private class PublishSocket extends YhSocket {

		private Device device;
		private String wellId;

		@Override
		public void onWebSocketConnect(Session session) {
			wellId = session.getUpgradeRequest().getHeader("assetid");
			String deviceKey = session.getUpgradeRequest().getHeader("iot-device-key");
			device = deviceKey != null ? devices.get(deviceKey) : null;
			super.onWebSocketConnect(session);
		}

		@Override
		void handle(String message) throws Exception {
			if (message.trim().startsWith("{")) {
				Map<String, Object> request = gson.fromJson(message, Map.class);
				Map<String, Object> data = (Map<String, Object>) request.getOrDefault("DATA", Collections.emptyMap());
				Map<String, Object> reply = map("STATUS", "200", "MSG", "CONFIG", "MSGID", request.get("MSGID"));
				if (data.get("CONTEXT") != null) {
					device = configure(gson.fromJson(data.get("CONTEXT").toString(), Map.class), wellId);
					reply.put("DATA", map("DEVICEKEY", device.key, "FEEDID", String.valueOf(device.feedId)));
					write("#config," + device.name + "," + device.key + "," + device.feedId + "," + data.get("CONTEXT"));
				} else if (data.get("CHANNEL_CONFIG") != null && device != null) {
					addChannel(device, gson.fromJson(data.get("CHANNEL_CONFIG").toString(), Map.class));
				} else {
					reply = map("STATUS", "400", "MSG", "UNKNOWN REQUEST", "MSGID", request.get("MSGID"));
				}
				send(getSession(), gson.toJson(reply));
			} else if (device == null) {
				send(getSession(), gson.toJson(map("STATUS", "406", "MSG", "DEVICE NOT CONFIGURED")));
			} else {
				String[] fields = message.trim().split(",");
				StringBuilder line = new StringBuilder(device.name);
				for (String field : fields) {
					int separator = field.indexOf(":=");
					String channelId = separator < 0 ? null : field.substring(0, separator).trim();
					line.append(',').append(channelId == null ? field
							: device.channels.getOrDefault(channelId, channelId) + field.substring(separator));
				}
				try {
					device.times.add(Long.parseLong(fields[fields.length - 1].trim()));
				} catch (NumberFormatException e) {
					// a line without a trailing time is written, but holds no time
				}
				write(line.toString());
			}
		}
	}

	/**
	 * /subscribe: discovery and subscription of one rig's csv feed, then the data stream.
	 */
	private class SubscribeSocket extends YhSocket {

		@Override
		void handle(String message) throws Exception {
			Map<String, Object> request = gson.fromJson(message, Map.class);
			Map<String, Object> params = (Map<String, Object>) request.getOrDefault("PARAMS", Collections.emptyMap());
			Rig rig = streamingRig(params.get("ASSETID"), params.get("ASSETSUBID"));
			Object action = request.get("ACTION");
			if (rig == null) {
				send(getSession(), gson.toJson(map("STATUS", "404", "MSG", "NO STREAMING DEVICE FOR ASSET", "MSGID", request.get("MSGID"))));
			} else if ("DISCOVERY".equals(action)) {
				send(getSession(), gson.toJson(map("STATUS", "200", "MSG", "DISCOVERY", "MSGID", request.get("MSGID"), "DATA",
						map("ASSET", assets(rig.wellID, rig.wellbore, null, false)))));
			} else if ("SUBSCRIBE".equals(action)) {
				send(getSession(), gson.toJson(map("STATUS", "200", "MSG", "SUBSCRIBE", "MSGID", request.get("MSGID"), "DATA",
						map("SUBSCRIPTIONID", UUID.randomUUID().toString()))));
				Session session = getSession();
				boolean json = "json".equalsIgnoreCase(session.getUpgradeRequest().getHeader("payload-type"));
				Thread streamer = new Thread(() -> stream(session, rig, params, json), "YhServer-stream-" + rig.rigId);
				streamer.setDaemon(true);
				streamer.start();
			} else {
				send(getSession(), gson.toJson(map("STATUS", "400", "MSG", "UNKNOWN ACTION", "MSGID", request.get("MSGID"))));
			}
		}
	}

	/**
	 * Sends the rig's rows (historical: those inside a timeslot) until the file ends, or, live with
	 * looping, until the session closes.
	 */
	private void stream(Session session, Rig rig, Map<String, Object> params, boolean json) {
		Map<String, Object> channels = (Map<String, Object>) params.getOrDefault("CHANNELS", Collections.emptyMap());
		Set<String> ids = new HashSet<>();
		for (String id : String.valueOf(channels.getOrDefault("ID", "")).split(",")) {
			ids.add(id.trim());
		}
		double speedup = params.get("SPEEDUPFACTOR") != null ? Double.valueOf(params.get("SPEEDUPFACTOR").toString()) : 1;
		boolean historical = params.get("SUBSCRIPTIONTYPE") != null && !"0".equals(params.get("SUBSCRIPTIONTYPE"));
		boolean looping = !historical && Boolean.parseBoolean(String.valueOf(params.get("LOOPINGENABLE")));
		List<long[]> timeslots = new ArrayList<>();
		for (Object slot : historical ? (List<Object>) params.getOrDefault("TIMESLOTS", Collections.emptyList())
				: Collections.emptyList()) {
			Map<String, Object> range = (Map<String, Object>) slot;
			timeslots.add(new long[] { number(range.get("starttime")), number(range.get("endtime")) });
		}
		int last = rig.times.size() - 1;
		long span = last < 1 ? 1000 : rig.times.get(last) - rig.times.get(0) + (rig.times.get(last) - rig.times.get(last - 1));
		try {
			long shift = 0;
			Long previous = null;
			do {
				for (int row = 0; row <= last && session.isOpen(); row++) {
					long time = rig.times.get(row);
					if (!timeslots.isEmpty() && timeslots.stream().noneMatch(t -> time >= t[0] && time <= t[1])) {
						continue;
					}
					if (previous != null && time + shift > previous) {
						Thread.sleep((long) ((time + shift - previous) / speedup));
					}
					previous = time + shift;
					List<Object> values = new ArrayList<>();
					StringBuilder line = new StringBuilder();
					for (int column = 0; column < rig.channelIds.size(); column++) {
						String value = rig.rows.get(row)[column];
						if (ids.contains(rig.channelIds.get(column)) && value != null && !value.trim().isEmpty()) {
							values.add(map("ID", Long.valueOf(rig.channelIds.get(column)), "VALUE", value.trim()));
							line.append(rig.channelIds.get(column)).append(":=").append(value.trim()).append(',');
						}
					}
					if (!values.isEmpty()) {
						send(session, json ? gson.toJson(map("DATA", map("TIMESTAMP", time + shift, "VALUES", values)))
								: line.append(time + shift).toString());
					}
				}
				shift += span;
			} while (looping && session.isOpen());
		} catch (Exception e) {
			System.err.println("YhServer: stream of rig " + rig.rigId + " ended: " + e);
		}
	}
}
