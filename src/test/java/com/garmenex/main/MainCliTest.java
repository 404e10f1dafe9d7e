/*
 * Runs Main with -v in a child JVM on the test classpath, then checks that the merged output names
 * version and build 1.1.0 / 1.1.0-b1 and that the process ended with exit code 1.
 */
package com.garmenex.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** J2: -v answers without a base folder and without a licence, and the program ends. */
class MainCliTest {

	@Test
	void versionPrintedAndProcessEnds() throws Exception {
		// The child uses the current JVM's launcher, falling back to "java" when it is unknown;
		// redirectErrorStream merges stderr, so a line on either stream is found.
		Process process = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"), "-cp",
				System.getProperty("java.class.path"), Main.class.getName(), "-v").redirectErrorStream(true).start();
		// waitFor returns false if the child is still running after 60 s.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the program did not end");
		String out = new String(process.getInputStream().readAllBytes());
		assertTrue(out.contains("Version: 1.1.0"), out);
		assertTrue(out.contains("Build: 1.1.0-b1"), out);
		assertEquals(1, process.exitValue());
	}
}
