package com.garmenex.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.garmenex.TestSupport;

/**
 * On this host the licence check refuses the start. Main.main then exits the JVM, so the program
 * runs in a child JVM.
 */
class MainStartTest {

	@Test
	void startRefusedWithoutLicence() throws Exception {
		Path base = TestSupport.base(Map.of());
		Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), Main.class.getName(), "-b", base.toString())
				.redirectErrorStream(true).redirectOutput(base.resolve("out.txt").toFile()).start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));

		assertEquals(1, process.exitValue());
		assertTrue(Files.readString(base.resolve("logs/bluecardinal.log"))
				.contains("Initialized Failed. Invalid License Key!"));
		assertTrue(Files.size(base.resolve("config/licenseKey.txt")) > 0);
	}
}
