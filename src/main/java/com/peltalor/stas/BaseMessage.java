/*
 * Wraps one StasMessage so subclasses can read and write its named string fields as typed values:
 * integers, hex longs, Y/N booleans, doubles, dates in fixed patterns, RGB colours and order
 * sides. An incoming message arrives through handle, which also derives the destination id from
 * its MessageType. Otherwise the first setter, setList, appendTo, setRawField or sendTo creates an
 * empty StasMessage of the constructor's type. Most getters return null, CROSS or the caller's
 * default when the message or field is absent, and log rather than throw on unparsable text.
 * Formatters are kept per thread so instances can be used from many threads.
 */
package com.peltalor.stas;

import java.awt.Color;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.peltalor.util.Guid;
import com.peltalor.util.TimeZoneConverter;
import com.peltalor.util.dingo.DingoAnnotation;
import com.peltalor.util.dingo.DisplayState;

import org.apache.log4j.Logger;

/**
 * Base Object Which all Stas Messages should Derive From.
 * 
 */
abstract public class BaseMessage implements StasObject {
	/**
	 * The wire message behind every field access; null until handle supplies one or ensureMessage
	 * builds an empty one, and getField treats null as every field being absent.
	 */
	private StasMessage message;

	/**
	 * Set from a MessageType in handle, setDestinationId or applyLoggedMessage, and also returned
	 * by getName.
	 */
	protected String destinationId;

	/**
	 * Type code given to the constructor and read only by ensureMessage when it builds a new
	 * StasMessage.
	 */
	private String messageType;

	private static final Logger logger = Logger.getLogger(BaseMessage.class);

	private static final Locale LOCALE = Locale.ENGLISH;
	/**
	 * Date and time are separated by a colon and the time parts by dots; getTimestamp reads any
	 * digits after the last dot as microseconds.
	 */
	private static final String TIMESTAMP_FORMAT_STRING = "yyyyMMdd:HH.mm.ss";
	private static final String DATE_TIME_FORMAT_STRING = "yyyyMMddHHmmss";
	private static final String DATE_ONLY_FORMAT_STRING = "yyyyMMdd";
	private static final String TIME_ONLY_FORMAT_STRING = "HHmmss";

	/**
	 * SimpleDateFormat and NumberFormat keep mutable state and are not thread-safe, so each thread
	 * gets its own instance from a ThreadLocal; synchronized only serialises the creation of those
	 * instances.
	 */
	private static final ThreadLocal<NumberFormat> INT_FORMAT = new ThreadLocal<NumberFormat>() {
		@Override
		protected synchronized NumberFormat initialValue() {
			return NumberFormat.getIntegerInstance(LOCALE);
		}
	};

	private static final ThreadLocal<DateFormat> TIMESTAMP_FORMAT = new ThreadLocal<DateFormat>() {
		@Override
		protected synchronized DateFormat initialValue() {
			return new SimpleDateFormat(TIMESTAMP_FORMAT_STRING);
		}
	};

	private static final ThreadLocal<DateFormat> DATE_AND_TIME_FORMAT = new ThreadLocal<DateFormat>() {
		@Override
		protected synchronized DateFormat initialValue() {
			return new SimpleDateFormat(DATE_TIME_FORMAT_STRING);
		}
	};

	/**
	 * Same pattern as TIMESTAMP_FORMAT but fixed to UTC instead of the JVM default zone; chosen
	 * when a caller passes utc as true.
	 */
	private static final ThreadLocal<DateFormat> UTC_TIMESTAMP_FORMAT = new ThreadLocal<DateFormat>() {
		@Override
		protected synchronized DateFormat initialValue() {
			SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT_STRING);
			format.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
			return format;
		}
	};

	private static final ThreadLocal<DateFormat> UTC_DATE_AND_TIME_FORMAT = new ThreadLocal<DateFormat>() {
		@Override
		protected synchronized DateFormat initialValue() {
			SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT_STRING);
			format.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
			return format;
		}
	};

	private static final ThreadLocal<DateFormat> DATE_ONLY_FORMAT = new ThreadLocal<DateFormat>() {
		@Override
		protected synchronized DateFormat initialValue() {
			return new SimpleDateFormat(DATE_ONLY_FORMAT_STRING);
		}
	};

	private static final ThreadLocal<DateFormat> TIME_ONLY_FORMAT = new ThreadLocal<DateFormat>() {
		@Override
		protected synchronized DateFormat initialValue() {
			return new SimpleDateFormat(TIME_ONLY_FORMAT_STRING);
		}
	};

	private TimeZoneConverter dateParser;

	private static ThreadLocal<byte[]> buffer = new ThreadLocal<byte[]>() {
		protected synchronized byte[] initialValue() {
			return new byte[20000];
		}
	};

	/**
	 * Used by setDouble with an English locale, no grouping and up to ten fraction digits, so
	 * 1234.5 is written as 1234.5 rather than 1,234.5.
	 */
	private static ThreadLocal<NumberFormat> NUMBER_FORMAT = new ThreadLocal<NumberFormat>() {
		protected synchronized NumberFormat initialValue() {
			NumberFormat numberInstance = DecimalFormat.getNumberInstance(Locale.ENGLISH);
			numberInstance.setGroupingUsed(false);
			numberInstance.setMaximumFractionDigits(10);
			return numberInstance;
		}
	};

	/**
	 * Only the converter used by getDateFrom is fetched here; the message itself stays null until
	 * it is handled or first written.
	 */
	public BaseMessage(String messageType) {
		dateParser = TimeZoneConverter.getInstance();
		this.messageType = messageType;
	}

	public String getMessageText() {
		return getField("Msg");
	}

	@Override
	public void handle(StasMessage message, MessageType type) {
		// Adopts the incoming message itself, so later setters change it; it has to be stored
		// before setDestinationId, which reads the id from this message.
		this.message = message;
		if (type != null) {
			setDestinationId(type);
		}
	}

	public String getDestinationId() {
		return destinationId;
	}

	/**
	 * The name is the destination id the message handler gave this object.
	 */
	@Override
	public String getName() {
		return destinationId;
	}

	protected Guid getNamedValue(String fieldName) {
		Guid obj = null;
		String name = getField(fieldName);
		if (name != null) {
			obj = Guid.parse(name);
		}
		return obj;
	}

	protected void setNamedValue(String fieldName, Guid obj) {
		if (obj != null) {
			setField(fieldName, obj.toString());
		}
	}

	protected String getField(String fieldName) {
		return (message == null) ? null : message.getField(fieldName);
	}

	/**
	 * The first write creates the message, and a null value removes the field, which is how
	 * callers clear a key, as applyLoggedMessage does.
	 */
	protected void setField(String fieldName, String value) {
		if (message == null) {
			ensureMessage();
		}

		if (value != null) {
			message.setField(fieldName, value);
		} else {
			message.removeField(fieldName);
		}
	}

	public String getSessionId(String defaultIfNotSet) {
		String sessionID = getField("SessID");
		if (sessionID == null) {
			sessionID = defaultIfNotSet;
		}
		return sessionID;
	}

	public void setSessionId(String sessionID) {
		setField("SessID", sessionID);
	}

	/**
	 * Reads base-16 text, so "1F" gives 31; a missing field returns theDefault silently, and
	 * unparsable text returns it after logging.
	 */
	protected long getHexLong(String fieldName, long theDefault) {
		String longValueString = getField(fieldName);
		try {
			return (longValueString == null) ? theDefault : Long.parseLong(longValueString, 16);
		} catch (NumberFormatException ex) {
			logger.error("Error parsing integer " + fieldName + " = " + longValueString + " for " + getDestinationId());
		}
		return theDefault;
	}

	/**
	 * The English integer format accepts grouping commas and stops at a decimal point, so "1,234"
	 * gives 1234 and "12.7" gives 12; text without a leading number throws ParseException, which
	 * is logged and yields theDefault.
	 */
	protected long getLong(String fieldName, long theDefault) {
		String longValueString = getField(fieldName);
		try {
			return (longValueString == null) ? theDefault : INT_FORMAT.get().parse(longValueString).longValue();
		} catch (NumberFormatException | ParseException ex) {
			logger.error("Error parsing integer " + fieldName + " = " + longValueString + " for " + getDestinationId());
		}
		return theDefault;
	}

	protected int getInt(String fieldName, int theDefault) {
		String intValueString = getField(fieldName);
		try {
			// Unlike getLong, blank text also returns theDefault without logging.
			return ((intValueString == null) || (intValueString.trim().length() <= 0)) ? theDefault
					: INT_FORMAT.get().parse(intValueString).intValue();
		} catch (NumberFormatException | ParseException ex) {
			logger.error(
					"Error parsing integer " + fieldName + " = '" + intValueString + "' for " + getDestinationId() + " using " + theDefault);
		}
		return theDefault;
	}

	protected void setLong(String fieldName, long value) {
		setField(fieldName, Long.toString(value));
	}

	protected void setInt(String fieldName, int value) {
		setField(fieldName, Integer.toString(value));
	}

	protected void setBoolean(String fieldName, boolean value) {
		// Booleans travel as Y or N, the form isYes reads back.
		setField(fieldName, value ? "Y" : "N");
	}

	public boolean isYes(String fieldName) {
		String value = getField(fieldName);
		// True only for text starting with y or Y; null, empty or any other text is false.
		return ((value != null) && (value.length() >= 1) && value.toUpperCase().startsWith("Y"));
	}

	public boolean isYesOrDefault(String fieldName) {
		String value = getField(fieldName);
		// The opposite default to isYes: a missing or blank field counts as yes, and non-blank
		// text is yes only if it starts with y or Y, so "N" is false and "  " is true.
		return ((value != null) && (value.trim().length() >= 1)) ? value.toUpperCase().startsWith("Y") : true;
	}

	protected double getDouble(String fieldName, double theDefault) {
		String valueString = getField(fieldName);
		try {
			return (valueString == null) ? theDefault : Double.parseDouble(valueString);
		} catch (NumberFormatException ex) {
			logger.error("Error parsing double " + fieldName + " = " + valueString + " for " + getDestinationId());
		}
		return theDefault;
	}

	protected void setDouble(String fieldName, double value) {
		setField(fieldName, NUMBER_FORMAT.get().format(value));
	}

	/**
	 * Keeps only the first eight characters, so a full yyyyMMddHHmmss value yields midnight of its
	 * day in the default zone; unparsable text is logged and gives null.
	 */
	protected Date getDateOnly(String fieldName) {
		String askDateString = getField(fieldName);
		try {
			if (askDateString == null) {
				return null;
			}
			if (askDateString.length() > DATE_ONLY_FORMAT_STRING.length()) {
				askDateString = askDateString.substring(0, DATE_ONLY_FORMAT_STRING.length());
			}
			return DATE_ONLY_FORMAT.get().parse(askDateString);
		} catch (ParseException ex) {
			logger.error("Error parsing date " + fieldName + " = " + askDateString + " for " + getDestinationId(), ex);
		}
		return null;
	}

	/**
	 * Get a timestamp from the message either in the date only format
	 * (yyyyMMdd) or, if it has that length, the date-time format
	 * (yyyyMMddHHmmss).
	 * 
	 * @param fieldName
	 *            the name of the field for the timestamp.
	 * @param utc
	 *            whether it should be read in the UTC timezone.
	 * @return the parsed timestamp, or null if the value has neither length.
	 */
	protected Date getDateOfLength(String fieldName, boolean utc) {
		String askDateString = getField(fieldName);
		if (askDateString == null) {
			return null;
		}
		if (askDateString.length() == DATE_TIME_FORMAT_STRING.length()) {
			return getDateTime(fieldName, utc);
		}
		// The utc flag only reaches the 14-character branch; 8-character dates are always read in
		// the default zone by getDateOnly.
		if (askDateString.length() == DATE_ONLY_FORMAT_STRING.length()) {
			return getDateOnly(fieldName);
		}
		return null;
	}

	protected Date getDateTime(String fieldName, boolean utc) {
		String askDateString = getField(fieldName);
		try {
			if (askDateString == null) {
				return null;
			}
			// DateFormat.parse(String) may ignore text after the match; a ParseException or
			// NumberFormatException is logged and gives null.
			return (utc ? UTC_DATE_AND_TIME_FORMAT : DATE_AND_TIME_FORMAT).get().parse(askDateString);
		} catch (NumberFormatException ex) {
			logger.error("Error parsing date " + fieldName + " = " + askDateString + " for " + getDestinationId(), ex);
		} catch (ParseException ex) {
			logger.error("Error parsing date " + fieldName + " = " + askDateString + " for " + getDestinationId(), ex);
		}
		return null;
	}

	/**
	 * Returns the integer after the last dot, so a tail of ".000250" gives 250; no dot past
	 * position zero, or a tail that is not an integer, gives null.
	 */
	protected Integer getMicros(String fieldName, String dateString) {
		try {
			Integer micros = null;
			if (dateString == null) {
				return null;
			}
			int dotPosition = dateString.lastIndexOf('.');
			if (dotPosition <= 0) {
				return null;
			}
			String microsString = dateString.substring(dotPosition + 1);
			micros = Integer.parseInt(microsString.trim());
			return micros;
		} catch (NumberFormatException ex) {
			logger.error("Error parsing microseconds " + fieldName + " = " + dateString + " for " + getDestinationId(), ex);
		}
		return null;
	}

	protected Timestamp getTimestamp(String fieldName, boolean utc) {
		String askDateString = getField(fieldName);
		Date date = null;
		try {
			if (askDateString != null) {
				date = (utc ? UTC_TIMESTAMP_FORMAT : TIMESTAMP_FORMAT).get().parse(askDateString);
			}
		} catch (Exception ex) {
			logger.error("Error parsing date " + fieldName + " = " + askDateString + " for " + getDestinationId(), ex);
		}
		if (date == null) {
			return null;
		}
		Timestamp timestamp = new Timestamp(date.getTime());
		// setNanos replaces the sub-second part taken from the Date, so a microsecond tail of 250
		// becomes 250000 nanoseconds.
		Integer micros = getMicros(fieldName, askDateString);
		if (micros != null) {
			timestamp.setNanos(micros * 1000);
		}
		return timestamp;
	}

	/**
	 * The message parameter is not the wrapped message; it is passed, with a new yyyyMMddHHmmss
	 * format, to dateParser, which decides how the text is read.
	 */
	protected Date getDateFrom(String message, String fieldName) {
		String askDateString = getField(fieldName);
		try {
			if (askDateString == null) {
				return null;
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT_STRING);
			return dateParser.parseDate(message, dateFormat, askDateString);
		} catch (ParseException ex) {
			logger.error("Error parsing date " + fieldName + " = " + askDateString + " for " + getDestinationId(), ex);
		}
		return null;
	}

	protected void setHexLong(String fieldName, long value) {
		// Uppercase hex without leading zeros, so 255 becomes FF; negative values print as 16 hex
		// digits in two's complement.
		setField(fieldName, Long.toHexString(value).toUpperCase());
	}

	protected void setDate(String fieldName, Date value) {
		setDateTime(fieldName, value, false);
	}

	protected void setDateTime(String fieldName, Date value, boolean utc) {
		// A null date leaves any existing field untouched, whereas setDateOnly removes the field.
		if (value == null) {
			return;
		}
		setField(fieldName, (utc ? UTC_DATE_AND_TIME_FORMAT : DATE_AND_TIME_FORMAT).get().format(value));
	}

	protected void setDateOnly(String fieldName, Date value) {
		if (value == null) {
			setField(fieldName, (String) null);
		} else {
			setField(fieldName, DATE_ONLY_FORMAT.get().format(value));
		}
	}

	/**
	 * Expects exactly three comma-separated integers such as "255,128,0"; any other count or a
	 * non-integer part gives null.
	 */
	protected Color getColor(String fieldName) {
		String compositeValue = getField(fieldName);
		if (compositeValue == null) {
			return null;
		}
		String[] values = compositeValue.split(",");
		if (values.length != 3) {
			return null;
		}
		try {
			int r = Integer.parseInt(values[0]);
			int g = Integer.parseInt(values[1]);
			int b = Integer.parseInt(values[2]);
			return new Color(r, g, b);
		} catch (NumberFormatException ex) {
			logger.error("Error parsing " + fieldName + " Color value: " + compositeValue);
		}

		return null;
	}

	protected void setColor(String fieldName, Color c) {
		if (c == null) {
			return;
		}

		StringBuilder value = new StringBuilder();
		value.append(c.getRed());
		value.append(',');
		value.append(c.getGreen());
		value.append(',');
		value.append(c.getBlue());
		setField(fieldName, value.toString());
	}

	protected OrderSide getSide(String fieldName) {
		String sideString = getField(fieldName);
		// Codes 1, 2 and 3 map to BUY, SELL and TWO_SIDED; any other value, including a missing
		// field, maps to CROSS.
		if ("1".equals(sideString)) {
			return OrderSide.BUY;
		} else if ("2".equals(sideString)) {
			return OrderSide.SELL;
		} else if ("3".equals(sideString)) {
			return OrderSide.TWO_SIDED;
		}
		return OrderSide.CROSS;
	}

	protected void setSide(String fieldName, OrderSide side) {
		String value;
		if (side == OrderSide.BUY) {
			value = "1";
		} else if (side == OrderSide.SELL) {
			value = "2";
		} else if (side == OrderSide.TWO_SIDED) {
			value = "3";
		} else {
			// Every other side, including null, is written as 4, which getSide reads back as
			// CROSS.
			value = "4";
		}
		setField(fieldName, value);
	}

	protected List<String> getList(String key) {
		return message.getMultiValues(key);
	}

	public void setList(String key, List<String> list) {
		if (message == null) {
			ensureMessage();
		}

		message.setMultiValues(key, list);
	}

	@Override
	public long getEndTime() {
		// The end time is the Seq field, or -1 when it is missing or unparsable.
		return getLong("Seq", -1);
	}

	@Override
	public boolean matches(DisplayState state) {
		// Matches when the display state reports a change in exchange, commodity, contract or
		// order id, or treats the Msg text as a failure; evaluation stops at the first true test.
		return ((state.isValueChanged("Exchange", getField("Ex")))
				|| (state.isValueChanged("Commodity", getField("C")))
				|| (state.isValueChanged("Contract", getField("CD")))
				|| (state.isValueChanged("Order", getField("OID")))
				|| (state.hasFailure(getField("Msg"))));
	}

	@Override
	public long getStartTime() {
		return -1;
	}

	protected void ensureMessage() {
		message = new StasMessage(messageType);
	}

	@Override
	public void sendTo(MessageChannel writer) throws IOException {
		if (message == null) {
			ensureMessage();
		}
		writer.writeMessage(message);
	}

	public void setSequence(long sequence) {
		setLong("Seq", sequence);
	}

	public void setSequenceNumber(long ourSequence) {
		setLong("Seq", ourSequence);
	}

	public String getInstrumentKey() {
		// Joins exchange, commodity and contract with slashes; a missing field appears as the text
		// null.
		return (getField("Ex") + "/" + getField("C") + "/" + getField("CD"));
	}

	protected void appendTo(BaseMessage base, int recNo) {
		// Both messages are created if needed before this call, so base's message is added as
		// sub-message recNo of this one.
		if (message == null) {
			ensureMessage();
		}

		if (base.message == null) {
			base.ensureMessage();
		}
		message.addSubMessage(base.message, recNo);
	}

	protected void setDateTimeStamp(String fieldName, Date time) {
		// Formats in the default zone and writes through setRawField, which hands the value to
		// setFieldInSubMessages instead of setField.
		setRawField(fieldName, DATE_AND_TIME_FORMAT.get().format(time));
	}

	protected void setRawField(String fieldName, String value) {
		if (message == null) {
			ensureMessage();
		}
		message.setFieldInSubMessages(fieldName, value);
	}

	@DingoAnnotation(hidden = true)
	public String getMessage() {
		return getField("MESSAGE");
	}

	@DingoAnnotation(hidden = true)
	public void applyLoggedMessage(StasLogConnection connection, MessageType source) {
		// MESSAGE and LOGGED_TIME are removed before the connection renders the message, so the
		// new text is built without them; LOGGED_TIME is then put back beside the freshly rendered
		// MESSAGE.
		setField("MESSAGE", null);
		String loggedTime = getField("LOGGED_TIME");
		setField("LOGGED_TIME", null);

		setField("MESSAGE", connection.getMessageText(message));

		setField("LOGGED_TIME", loggedTime);

		setDestinationId(source);
	}

	protected List<IndexedConnection> getRecords() {
		// Gives null while no message has been created.
		if (message != null) {
			return message.getSubMessages();
		}
		return null;
	}

	protected void clearMessage() {
		message.clearSubMessages();
	}

	@Override
	public StasObject filter(MessageDispatcher messageReader) {
		StasMessage message = null;
		// The handler is looked up from this object's message, and a MessageType handler builds a
		// new StasObject around the copy; any other handler gives null.
		message = this.message.copy();
		MessageHandler handler = messageReader.findHandler(this.message);
		if (handler instanceof MessageType) {
			return ((MessageType) handler).getStasObject(message);
		}
		return null;
	}

	public void setDestinationId(MessageType hasId) {
		// The id is derived from the current message, so call this only after the message is set.
		destinationId = hasId.getDestinationId(message);
	}

	public StasMessage getStasMessage() {
		return message;
	}
}
