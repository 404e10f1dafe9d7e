package com.garmenex.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** J2: -h and -v answer without a base folder and without a licence. */
class MainCliTest {

	private String run(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			Main.main(args);
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	void versionAndHelp() {
		String version = run("-v");
		assertTrue(version.contains("Version: 1.1.0"), version);
		assertTrue(version.contains("Build: 1.1.0-b1"), version);
		assertTrue(run("-h").contains("-b"));
	}
}
