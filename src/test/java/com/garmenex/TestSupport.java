package com.garmenex;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import com.garmenex.main.Main;
import com.garmenex.pr.utils.AppProperties;
import com.hazelcast.jet.Jet;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.config.JetConfig;

/**
 * Shared set-up for the tests: a base folder made from the example base/config/config.properties
 * (with per-test overrides), and one Jet member per test JVM built as Main builds it after the
 * licence check.
 */
public final class TestSupport {

	private static JetInstance jet;

	private TestSupport() {
	}

	/** A fresh base folder, set as Main.BASEPATH and loaded into AppProperties. */
	public static Path base(Map<String, String> overrides) throws IOException {
		Path base = Files.createTempDirectory("base");
		Files.createDirectories(base.resolve("config"));
		Properties props = new Properties();
		try (FileReader in = new FileReader("base/config/config.properties")) {
			props.load(in);
		}
		props.putAll(overrides);
		try (FileWriter out = new FileWriter(base.resolve("config").resolve("config.properties").toFile())) {
			props.store(out, null);
		}
		Main.BASEPATH = base.toString();
		AppProperties.getInstance().loadAppConfig(base.toString());
		AppProperties.getInstance().getConfig().setProperty("application.base.path", base.toString());
		return base;
	}

	/** The Jet member of this JVM, also set as Main.JET_CONTAINER. */
	public static synchronized JetInstance jet() {
		if (jet == null) {
			System.setProperty("hazelcast.logging.type", "none");
			JetConfig config = new JetConfig();
			config.getInstanceConfig().setCooperativeThreadCount(2);
			config.getHazelcastConfig().setClusterName("test-" + ProcessHandle.current().pid());
			config.getHazelcastConfig().getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
			jet = Jet.newJetInstance(config);
			Main.JET_CONTAINER = jet;
		}
		return jet;
	}

	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public static File file(Path dir, String name, String text) throws IOException {
		Path p = dir.resolve(name);
		Files.createDirectories(p.getParent());
		Files.writeString(p, text);
		return p.toFile();
	}
}
