/*
 * Carries the header of one log message: a position index, the timestamp as text, a tag and a
 * sequence number. A Date timestamp is formatted to text with the logger's thread-local format.
 * getDate parses the text back with the micro reader format in the system time zone. A sequence
 * number is either given to a constructor or drawn from a counter shared by all headers.
 */
package com.peltalor.util.dingo;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Date;

public class MessageHeader {
    private int index;
    private String timestamp;
    private MessageLogger.LogMessageTag tag;
    private long sequence;
    /**
     * Read and incremented only in assignNextSequence, under the class lock.
     */
    private static long nextSequence = 0;

    /**
     * Headers built with this constructor keep sequence 0 until assignNextSequence or setSequence
     * is called.
     */
    public MessageHeader(int index, String timestamp, MessageLogger.LogMessageTag tag) {
        this.tag = tag;
        this.timestamp = timestamp;
        this.index = index;

    }
    public MessageHeader(int index, Date timestamp, MessageLogger.LogMessageTag tag) {
        this(index, MessageLogger.LOG_TIME_FORMAT.get().format(timestamp), tag);
    }
    /**
     * Package-private int overload, whose sequence widens into the long field.
     */
    MessageHeader(int sequence, int index, String timestamp, MessageLogger.LogMessageTag tag) {
        this(index, timestamp, tag);
        this.sequence = sequence;
    }
    public MessageHeader(long sequence, int index, String timestamp, MessageLogger.LogMessageTag tag) {
        this(index, timestamp, tag);
        this.sequence = sequence;
    }
    public MessageHeader(long sequence, int index, Date timestamp, MessageLogger.LogMessageTag tag) {
        this(index, timestamp, tag);
        this.sequence = sequence;
    }
    public MessageHeader(MessageHeader another) {
        // The timestamp text is copied as it is, so a microsecond or unreadable timestamp is kept.
        this(another.sequence, another.index, another.timestamp, another.getTag());
    }

    public int getIndex() {return index;}
    public String getTimestamp() {return timestamp;}
    public Date getDate() {
        // Null or empty timestamp text, or text the reader format cannot parse, gives a null date.
        if (timestamp != null && !timestamp.isEmpty()) {
            try {
                LocalDateTime dateTime = LocalDateTime.parse(timestamp, MessageLogger.LOG_TIME_MICRO_READER_FORMAT.get());
                // The parsed local time is placed in the JVM's default zone to build the Date.
                return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());                
            } catch (DateTimeParseException e) {
                return null;
            }
        }
        return null;
    }
    public MessageLogger.LogMessageTag getTag() {return tag;}
    public long getSequence() {return sequence;}
    public void assignNextSequence() {
        // Each call takes the next counter value, so headers numbered one after another get 0, 1,
        // 2 in call order.
        synchronized (getClass()) {
            sequence = nextSequence++;
        }
    }
    public void setSequence(long s) {
        sequence = s;
    }
}
