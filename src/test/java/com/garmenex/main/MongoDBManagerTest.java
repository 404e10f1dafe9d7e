package com.garmenex.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoClient;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/** MongoDBManager.main against an in-JVM MongoDB on the address main names. */
class MongoDBManagerTest {

	@Test
	void mainPrintsTheChannelStatistics() {
		MongoServer server = new MongoServer(new MemoryBackend());
		// The fixed port 27017 is bound, so the test cannot start while another server holds it.
		server.bind("127.0.0.1", 27017);
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (MongoClient client = new MongoClient("127.0.0.1", 27017)) {
			client.getDatabase("APP_EVENTS").getCollection("CHNL_STAT")
					.insertOne(new Document("_id", 0).append("ROP_dataCount", 42));
			client.getDatabase("APP_EVENTS").getCollection("CHNL_STAT")
					.insertOne(new Document("_id", 1).append("ROP_dataCount", 7));
			// Redirected only after seeding, with auto-flush on, so the buffer holds just what
			// main prints.
			System.setOut(new PrintStream(out, true));
			MongoDBManager.main(new String[0]);
		} finally {
			// Restored in finally, before any assertion, so later output goes back to the console
			// even if main throws.
			System.setOut(old);
			// Closes the client behind getInstance for the same host and port before the server
			// shuts down.
			MongoDBManager.getInstance("127.0.0.1", "27017").closeMongoClient();
			server.shutdown();
		}
		String printed = out.toString();
		assertTrue(printed.contains("_id=0") && printed.contains("ROP_dataCount=42"), printed);
		assertTrue(!printed.contains("_id=1"), printed);
	}
}
