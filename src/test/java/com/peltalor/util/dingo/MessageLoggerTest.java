/*
 * Writes messages with MessageLogger to temporary files and reads them back with the static
 * readEntry, checking sequence, date, tag and message bytes. Each test registers a NamedCount
 * under the logger's name in the static getLogs map before writing. readEntry fills the given
 * buffer from offset 0 and returns a header whose getIndex is used as the message length. The
 * cases cover non-ASCII text, a stream that yields at most three bytes per read, and a line whose
 * timestamp cannot be parsed.
 */
package com.peltalor.util.dingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Test;

/**
 * A message written to a log file is read back as it was written (the log player's input).
 */
public class MessageLoggerTest {

	@Test
	public void loggedMessageIsReadBack() throws Exception {
		File log = File.createTempFile("prices", ".log");
		MessageLogger logger = new MessageLogger(new FileOutputStream(log), "priceFeed");
		// getLogs is static, so this entry outlives the test; each test puts a fresh NamedCount
		// under its key.
		MessageLogger.getLogs().put("priceFeed", new NamedCount("priceFeed", 1));
		// The 123 ms part makes the date comparison below also check the fraction of a second.
		Date when = new Date(1700000000123L);
		logger.write("PLACE:order 7", new MessageHeader(42L, 0, when, MessageLogger.LogMessageTag.values()[0]));

		byte[] buffer = new byte[100];
		// The logger is closed before reading so that everything it wrote is in the file.
		logger.close();
		MessageHeader header;
		try (FileInputStream in = new FileInputStream(log)) {
			header = MessageLogger.readEntry(buffer, 0, in);
		}
		assertEquals(42L, header.getSequence());
		assertEquals(when, header.getDate());
		// Bytes 0 up to getIndex are decoded as the message.
		assertEquals("PLACE:order 7", new String(buffer, 0, header.getIndex(), StandardCharsets.UTF_8));
	}

	@Test
	public void nonAsciiMessageKeepsTheNextEntryInStep() throws Exception {
		File log = File.createTempFile("prices", ".log");
		MessageLogger logger = new MessageLogger(new FileOutputStream(log), "priceFeed");
		MessageLogger.getLogs().put("priceFeed", new NamedCount("priceFeed", 1));
		Date when = new Date(1700000000123L);
		// é and ü take two bytes each in UTF-8, so this 16-character message is 18 bytes. A length
		// counted in characters would leave the second entry out of step.
		logger.write("INFO:caf\u00e9 Z\u00fcrich", new MessageHeader(1L, 0, when, MessageLogger.LogMessageTag.INFO));
		logger.write("PLACE:order 8", new MessageHeader(2L, 0, when, MessageLogger.LogMessageTag.INFO));
		logger.close();

		byte[] buffer = new byte[100];
		try (FileInputStream in = new FileInputStream(log)) {
			MessageHeader first = MessageLogger.readEntry(buffer, 0, in);
			// The expected text and the buffer are both decoded with the platform default charset,
			// so the two sides are built the same way.
			assertEquals(new String("INFO:caf\u00e9 Z\u00fcrich".getBytes()), new String(buffer, 0, first.getIndex()));
			MessageHeader second = MessageLogger.readEntry(buffer, 0, in);
			assertEquals(2L, second.getSequence());
			assertEquals("PLACE:order 8", new String(buffer, 0, second.getIndex()));
		}
	}

	@Test
	public void entriesAreReadWholeFromAStreamThatDeliversAFewBytesAtATime() throws Exception {
		File log = File.createTempFile("prices", ".log");
		MessageLogger logger = new MessageLogger(new FileOutputStream(log), "priceFeed");
		MessageLogger.getLogs().put("priceFeed", new NamedCount("priceFeed", 1));
		Date when = new Date(1700000000123L);
		logger.write("PLACE:order 7", new MessageHeader(7L, 0, when, MessageLogger.LogMessageTag.INFO));
		logger.write("PLACE:order 8", new MessageHeader(8L, 0, when, MessageLogger.LogMessageTag.INFO));
		logger.close();

		// like a pipe or socket: each read hands over at most three bytes
		InputStream in = new FilterInputStream(new ByteArrayInputStream(Files.readAllBytes(log.toPath()))) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Capping len at 3 means no single read returns a whole entry, so readEntry must
				// keep reading until the entry is complete.
				return super.read(b, off, Math.min(len, 3));
			}
		};
		byte[] buffer = new byte[100];
		// Both entries come from the same stream, so the second read must start exactly where the
		// first one stopped.
		for (long sequence = 7; sequence <= 8; sequence++) {
			MessageHeader header = MessageLogger.readEntry(buffer, 0, in);
			assertEquals(sequence, header.getSequence());
			assertEquals(when, header.getDate());
			assertEquals(MessageLogger.LogMessageTag.INFO, header.getTag());
			assertEquals("PLACE:order " + sequence, new String(buffer, 0, header.getIndex(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void entryWithAnUnreadableTimestampHasNoDateAndIsWrittenBackAsRead() throws Exception {
		// The timestamp in this line is one the reader cannot parse. getDate must therefore be
		// null, and writing the header back must still reproduce the line byte for byte.
		String line = "3:12/12/2026 12:00:02.000000:info:6:note 3\n";
		byte[] buffer = new byte[100];
		MessageHeader header = MessageLogger.readEntry(buffer, 0, new ByteArrayInputStream(line.getBytes(StandardCharsets.UTF_8)));
		assertNull(header.getDate());

		File log = File.createTempFile("promark", ".log");
		MessageLogger logger = new MessageLogger(new FileOutputStream(log), "promark");
		MessageLogger.getLogs().put("promark", new NamedCount("promark", 1));
		logger.write("note 3", header);
		logger.close();
		// Because getDate is null, this equality can only hold if the header keeps what was read
		// for the writer to reuse.
		assertEquals(line, new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
	}
}
