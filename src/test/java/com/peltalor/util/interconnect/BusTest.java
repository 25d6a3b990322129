/*
 * Runs Bus.main with System.out captured and checks that the printed text contains the values its
 * demonstration listeners receive.
 */
package com.peltalor.util.interconnect;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class BusTest {

	@Test
	public void demonstrationPrintsWhatEachListenerGrabs() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// With autoflush on, println output reaches the buffer at once.
		System.setOut(new PrintStream(buffer, true));
		try {
			Bus.main(new String[0]);
		} finally {
			// Restored in finally so a failure inside main does not leave output redirected for
			// later tests.
			System.setOut(out);
		}
		String printed = buffer.toString();
		assertTrue(printed.contains("3.141592653589793"));
		assertTrue(printed.contains("Here's a String key for: 23"));
		assertTrue(printed.contains("Here's a Number key (17) for: 17"));
	}
}
