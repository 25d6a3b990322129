package com.peltalor.util.logging;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import com.peltalor.util.dingo.MessageLogger;

/**
 * Formats the timestamps written to the logs, to the microsecond, in the form the log player
 * reads back (MessageLogger.LOG_TIME_MICRO_READER_FORMAT).
 */
public class LogTimestampFormatter {

	private static final LogTimestampFormatter INSTANCE = new LogTimestampFormatter();

	private LogTimestampFormatter() {
	}

	public static LogTimestampFormatter getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the time now, to the microsecond
	 */
	public String formatMicroTime() {
		return LocalDateTime.now().format(MessageLogger.LOG_TIME_MICRO_WRITER_FORMAT.get());
	}

	/**
	 * @return the date given (to the millisecond) in the microsecond form
	 */
	public String format(Date date) {
		// A Date holds milliseconds only, so the last three microsecond digits are always zero.
		// The system zone is the one LocalDateTime.now() uses, so both methods agree; a null date
		// throws.
		return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault())
				.format(MessageLogger.LOG_TIME_MICRO_WRITER_FORMAT.get());
	}
}
