/*
 * Starts the replacement YH server on a free port from a rigs file with one rig (R_REST1, well
 * W_REST1, wellbore WB1, device EDR, feed 7) and a two-row Hook Load csv. It then makes each REST
 * call through RestClient or YhWSocketStreamSourceP and checks the answer against those two files.
 * The server is stopped in finally, so a failing assertion does not leave the port held.
 */
package com.garmenex.bc.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.garmenex.TestSupport;
import com.garmenex.pr.common.YHURI;
import com.garmenex.pr.processor.oes.YhWSocketStreamSourceP;

import net.sf.json.JSONObject;
import stubs.yh.YhServer;

/** The YH REST calls of RestClient, as their callers make them, against the replacement YH server. */
class RestClientTest {

	@Test
	void restCallsAnswerFromTheGivenRigsAndData(@TempDir Path dir) throws Exception {
		// The two rows, one second apart, are what the last-timestamp queries below pick between.
		TestSupport.file(dir, "rest1.csv", "time,Hook Load\n1700000000000,100\n1700000001000,101\n");
		TestSupport.file(dir, "rigs.json", "{\"clientid\":\"c\",\"apikey\":\"k\",\"rigs\":[{\"rigId\":\"R_REST1\",\"rigID\":31,"
				+ "\"wellID\":\"W_REST1\",\"wellbore\":\"WB1\",\"device\":\"EDR\",\"feedId\":7,\"csv\":\"rest1.csv\"}]}");
		int port = TestSupport.freePort();
		YhServer server = new YhServer(port, dir.resolve("rigs.json"), dir.resolve("out.csv"));
		server.start();
		try {
			// RestClient.get takes the secure flag, host and port, so false here means the calls
			// go over plain HTTP.
			RestClient rest = RestClient.get(false, "127.0.0.1", String.valueOf(port));
			// MainOperator: a rig the server does not know is reported false (the config is not started)
			assertTrue(rest.getRigList("c", "k", "R_REST1"));
			assertFalse(rest.getRigList("c", "k", "R_UNKNOWN"));
			// A wrong apikey makes the call throw IOException instead of returning false, so a
			// rejected key is not mistaken for an unknown rig.
			assertThrows(IOException.class, () -> rest.getRigList("c", "wrong", "R_REST1"));

			// The active asset is looked up by rig id; its wellID and its name, the wellbore, come
			// from the rigs file entry.
			Map<String, Object> well = YhWSocketStreamSourceP.getActiveAsset("127.0.0.1", port, "c", "k", false, "R_REST1");
			assertEquals("W_REST1", well.get("wellID"));
			assertEquals("WB1", well.get("name"));
			assertTrue(YhWSocketStreamSourceP.isActiveDeviceAvailable("127.0.0.1", port, "c", "k", false, "W_REST1", "WB1"));
			// The same wellbore under a well the server does not hold gives false.
			assertFalse(YhWSocketStreamSourceP.isActiveDeviceAvailable("127.0.0.1", port, "c", "k", false, "W_OTHER", "WB1"));

			// MainOperator / BackProcessingJob: the last time held for the device's channel (in a range)
			String uri = new YHURI("W_REST1", "WB1", "EDR", "yhtime").toString();
			// params is left unclosed so each query below can end it with "}}" or with a
			// STARTTIME/ENDTIME range first.
			String params = "{\"PARAMS\":{\"TSCHANNEL_NAME\":\"timestamp\",\"SORT_ORDER\":true,\"CHANNELS\":{\"URI\":[\"" + uri + "\"]}";
			assertEquals(1700000001000L, ((Number) rest.getLastTimestamp("c", "k", params + "}}").get("TIMESTAMP")).longValue());
			// The range 1..1700000000999 leaves out the second row at 1700000001000, so the last
			// held time is the first row's; a ranged answer carries it under VALUE, an unranged
			// one under TIMESTAMP.
			assertEquals(1700000000000L, ((Number) rest.getLastTimestamp("c", "k",
					params + ",\"STARTTIME\":1,\"ENDTIME\":1700000000999}}").get("VALUE")).longValue());
			// Swapping log(EDR) for log(BLUECARDINAL) asks for a log the server holds no data for,
			// which gives null rather than an empty map.
			assertNull(rest.getLastTimestamp("c", "k", params.replace("log(EDR)", "log(BLUECARDINAL)") + "}}"));

			// ChannelQualityP: mnemonic -> numeric channel_id of the log
			JSONObject feed = rest.doDiscovery("c", "k", "{\"ACTION\":\"DISCOVERY\",\"PARAMS\":{\"TYPE\":\"1\",\"LOG\":\"EDR\"}}")
					.getJSONObject("DATA").getJSONArray("ASSET").getJSONObject(0).getJSONArray("subAssets").getJSONObject(0)
					.getJSONArray("sections").getJSONObject(0).getJSONArray("bhaRuns").getJSONObject(0)
					.getJSONArray("feeds").getJSONObject(0);
			// feed_id is the feedId 7 of the rigs file; the channel list holds Hook Load, the
			// csv's one data column.
			assertEquals(7, feed.getLong("feed_id"));
			assertEquals("Hook Load", feed.getJSONArray("channels").getJSONObject(0).getString("mnemonic"));
			assertEquals(101, feed.getJSONArray("channels").getJSONObject(0).getLong("channel_id"));

			// The stub server appends the reported backfill id and value to out.csv as a
			// "#backfill,B1,7" line, which is read back to confirm the call reached it.
			rest.updateBackfillProcess("c", "k", "B1", "7");
			assertTrue(Files.readString(dir.resolve("out.csv")).contains("#backfill,B1,7"));
		} finally {
			server.stop();
		}
	}
}
