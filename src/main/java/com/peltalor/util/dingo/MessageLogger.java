package com.peltalor.util.dingo;

import com.peltalor.util.Message;
import com.peltalor.util.MessageCenter;
import com.peltalor.util.logging.LogManager;
import com.peltalor.util.logging.LogTimestampFormatter;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.SignStyle;
import java.time.temporal.ChronoField;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class MessageLogger
{

   /**
    * Tag used in the out and status messages in the log file.
    *
    */

   public enum LogMessageTag
   {
      SENT_MESSAGE("sent"),
      RECEIVED_MESSAGE("recd"),
      USER("user"),
      SYSTEM("syst"),
      ERROR("erro"),
      INFO("info");

      private String tag;

      public static final int TAG_LEN = 4;

      private LogMessageTag(String tag)
      {
         this.tag = tag;
      }

      @Override
      public String toString()
      {
         return tag;
      }

      public static LogMessageTag getLogMessageTag(String tag)
      {
         for (LogMessageTag sLogMessageTag : LogMessageTag.values())
         {
            if (sLogMessageTag.toString().equals(tag))
            {
               return sLogMessageTag;
            }
         }
         return null;
      }
   }

   private static final Logger logger = Logger.getLogger(MessageLogger.class);

   private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.util.log_resources");

   /**
    * Formats that allow parsing/formatting of a date down to microseconds.
    */

   public static final ThreadLocal<DateTimeFormatter> LOG_TIME_MICRO_READER_FORMAT = new ThreadLocal<DateTimeFormatter>()
   {
      @Override
      protected DateTimeFormatter initialValue()
      {
         // The fraction is optional and takes up to six digits, so both millisecond and
         // microsecond timestamps can be read.
         return new DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd HH:mm:ss").appendFraction(ChronoField.NANO_OF_SECOND, 0, 6, true).toFormatter();
      }
   };

   /** Formatter for the timestamps written to the logs */
   public static final ThreadLocal<DateTimeFormatter> LOG_TIME_MICRO_WRITER_FORMAT = new ThreadLocal<DateTimeFormatter>()
   {
      @Override
      protected DateTimeFormatter initialValue()
      {
         return new DateTimeFormatterBuilder()
               .append(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
               .appendOptional(new DateTimeFormatterBuilder()
                     .appendLiteral('.')
                     .appendValue(ChronoField.MICRO_OF_SECOND, 6, 6, SignStyle.NOT_NEGATIVE)
                     .toFormatter()).toFormatter();
      }
   };

   /** Formatter for the timestamps written to the logs */
   public static final ThreadLocal<SimpleDateFormat> LOG_TIME_FORMAT = new ThreadLocal<SimpleDateFormat>()
   {
      @Override
      protected SimpleDateFormat initialValue()
      {
         return new SimpleDateFormat(LOG_TIME_FORMAT_STRING);
      }
   };

   /** The format string used when writing out timestamps */
   public static final String LOG_TIME_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss.SSS";

   public static final String LOG_TIME_MICRO_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss";


   /** The number of bytes read for the timestamp field of a log entry */
   public static final int LOG_TIME_MICRO_FORMAT_STRING_LENGTH = LOG_TIME_FORMAT_STRING.length() + 3;

   /**
    * Character sequence used to separate log file fields.
    */
   public static final String TIME_STAMP_SEPARATOR = ":";

   /** The default maximum log file size. */
   public static final int DEFAULT_LOG_SIZE = 500;

   /** The maximum log file size in megabytes that may be set */
   public static final int MAX_LOG_SIZE = 9999;

   /** The key used for storing the maximum log size in Preferences */
   public static final String LOG_SIZE_KEY = "logSize";

   private static final int KILOBYTE = 1024;

   private static final int MEGABYTE = KILOBYTE * KILOBYTE;

   private static Map<String, NamedCount> logs = new HashMap<>();

   private static Map<String, MessageLogger> loggers = new HashMap<>();

   private static Map<String, String> rollingLogFilesDefaultFileNames = new HashMap<>();

   /** The maximum size of the log file. */
   private static long maxLogSize = Long.MAX_VALUE;

   private String logId;

   /** The current size of the log file. */
   private long currentSize;

   /** StringBuilder used for writing header to a log file */
   private StringBuilder lineBuffer;

   /**
    * Flag indicating whether the limit is reached.
    */
   private boolean limitReached;

   /** The writer being used for writing out to the log*/
   private OutputStreamWriter writer;
   private final String fileName;

   public static String LOGTAG_JAPI = "japi";
   public static String LOGTAG_STAS = "stas";
   public static String LOGTAG_PROMARK = "promark";
   public static String LOGTAG_CONTROLSTAS = "control";
   public static String LOGTAG_PRICEFEED = "priceFeed";

   static
   {
      rollingLogFilesDefaultFileNames.put(LOGTAG_STAS, "comms.log");
      rollingLogFilesDefaultFileNames.put(LOGTAG_JAPI, "japi.log");
      rollingLogFilesDefaultFileNames.put(LOGTAG_PROMARK, "PTA.log");
      rollingLogFilesDefaultFileNames.put(LOGTAG_PRICEFEED, "prices.log");
      rollingLogFilesDefaultFileNames.put(LOGTAG_CONTROLSTAS, "controlCommands");
   }


   public MessageLogger(OutputStream outStream, String logId)
   {
      this.logId = logId;
      this.writer = new OutputStreamWriter(outStream);
      lineBuffer = new StringBuilder(1000);
      loggers.put(logId, this);
      fileName = fileNameFor(outStream);
   }


   private String fileNameFor(OutputStream stream)
   {
      String fileName = "";
      if (stream instanceof FileOutputStream)
      {
         FileOutputStream fileStream = (FileOutputStream) stream;
         try
         {
            // Reads the file path through reflection. If that fails, the default name for this
            // logId is used, which is null for any id not listed above.
            Field f = FileOutputStream.class.getDeclaredField("path");
            f.setAccessible (true);
            fileName = Paths.get( (String) f.get (fileStream) ).getFileName().toString();
         }
         catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException
               | java.lang.reflect.InaccessibleObjectException e)
         {
            // A null name turns off rollOver.
            fileName = rollingLogFilesDefaultFileNames.get(logId);
         }
      }
      return fileName;
   }

   
   public static void closeAll()
   {
      for (MessageLogger logger : loggers.values())
      {
         try
         {
            if (logger!=null)
               logger.close();
         } catch (IOException e)
         {
            MessageLogger.logger.error(e);
         }
      }
   }


   public static Map<String, MessageLogger> getLoggers()
   {
      return loggers;
   }

   public static Map<String, NamedCount> getLogs()
   {
      return logs;
   }

   /**
    * @return the maximum allowable log size in megabytes.
    */

   public static int getMaxLogSizeMb()
   {
      // maxLogSize starts at Long.MAX_VALUE, so before a size is set this cast gives an overflowed
      // result.
      return (int) (maxLogSize / MEGABYTE);
   }

   /**
    * @param megabytes the maximum allowable log size in megabytes. If the value
    *           is outside the inclusive range (0,MAX_LOG_SIZE] the
    *           value will be ignored.
    */
   public static void setMaxLogSizeMb(int megabytes)
   {
      if (megabytes > 0 && megabytes <= MAX_LOG_SIZE)
      {
         // Widened to long first; 9999 * 1048576 does not fit in an int.
         maxLogSize = (long) megabytes * MEGABYTE;
         for(MessageLogger logger : loggers.values())
         {
            // Loggers whose current size is already over the new limit stay stopped.
            if (maxLogSize>logger.currentSize)
               logger.resetLimit();
         }
      }
   }

   public static void load(Preferences p) throws BackingStoreException
   {
      // The size key itself is also read as a log count entry here.
      for(String tag : p.keys())
      {
         int count = p.getInt(tag, 1);
         NamedCount nc = new NamedCount(tag, count);
         logs.put(tag, nc);
      }
      int s = p.getInt(LOG_SIZE_KEY, DEFAULT_LOG_SIZE);
      setMaxLogSizeMb(s);
   }
   public static void save(Preferences p) throws BackingStoreException
   {
      // Entries from the previous save are removed first, so logs that no longer exist do not
      // remain.
      p.clear();
      for(NamedCount count : logs.values())
      {
         p.putInt(count.name, count.count);
      }
      p.putInt(LOG_SIZE_KEY, (int) (MessageLogger.maxLogSize / MEGABYTE));
   }

   public static MessageHeader readEntry(byte[] buffer, int offset, InputStream inputStream) throws IOException
   /**
    * Reads one message entry from the input stream. The header fields:
    * sequence, date, tag and length are filled in the header, which is also
    * returned. The message text is copied into the buffer passed in.
    * @param buffer to hold message text.
    * @param offset of first available byte in the buffer.
    * @param inputStream to read from.
    * @return header of the message that has been read.
    * @throws IOException
    */
   {
      DataInputStream stream = new DataInputStream(inputStream);
      byte[] tagBuffer = new byte[LOG_TIME_MICRO_FORMAT_STRING_LENGTH];
      int sequence = 0;
      byte nextByte;
      // Sequence digits are read until the first non-digit byte, which is the separator, and that
      // byte is consumed. An empty run gives sequence 0.
      while ((nextByte = stream.readByte()) >= '0' && nextByte <= '9')
      {
         sequence = sequence * 10 + (nextByte - '0');
      }
      // The whole timestamp field is read, waiting for bytes that arrive in separate reads.
      int byteCount = LOG_TIME_MICRO_FORMAT_STRING_LENGTH;
      stream.readFully(tagBuffer, 0, byteCount);
      String date = new String(tagBuffer, 0, byteCount);
      stream.skip(TIME_STAMP_SEPARATOR.length());
      // Read the tag
      byteCount = LogMessageTag.TAG_LEN;
      stream.readFully(tagBuffer, 0, byteCount);
      String tag = new String(tagBuffer, 0, byteCount);
      stream.skip(TIME_STAMP_SEPARATOR.length());
      // Read the length of message
      boolean complete = false;
      StringBuilder len = new StringBuilder();
      // Reads the length up to the separator. A non-digit byte ends the loop early and leaves
      // lenStr invalid or empty, which becomes an IOException.
      while (!complete)
      {
         byte b = stream.readByte();
         if (b == TIME_STAMP_SEPARATOR.charAt(0))
         {
            complete = true;
         }
         else if (!Character.isDigit(b))
         {
            break;
         }
         else
         {
            len.append((char) b);
         }
      }
      String lenStr = len.toString();
      try
      {
         int messageLen = Integer.parseInt(lenStr);
         // Skips zero bytes, because the separator after the length was already consumed.
         stream.skip(TIME_STAMP_SEPARATOR.length()-1);
         if (offset + messageLen > buffer.length)
         {
            logger.warn("This is wrong. Offset " + (offset + messageLen) + ", Message length " + buffer.length);
         }
         stream.readFully(buffer, offset, messageLen);
         // Skips the newline that writeLine adds after each message.
         stream.skip(1);
         return new MessageHeader(sequence, messageLen, date, LogMessageTag.getLogMessageTag(tag));
      }
      catch (NumberFormatException e)
      {
         throw new IOException("Could not read message length in dingo log", e);
      }
   }

   public synchronized void write(byte[] message, int offset, int length, LogMessageTag tag) throws IOException
   {
      MessageHeader header = new MessageHeader(length, new Date(), tag);
      header.assignNextSequence();
      write(message, offset, length, header);
   }

   public synchronized void write(byte[] message, int offset, int length, MessageHeader header) throws IOException
   /**
    * Writes the message to the given log.
    */
   {
      writeLine(new String(message, offset, length), header);
   }

   public synchronized void write(String text, MessageHeader header) throws IOException
   /**
    * Copy a string to the log file.
    */
   {
      writeLine(text, header);
   }

   private void writeLine(String line, MessageHeader header) throws IOException
   {
      NamedCount count = logs.get(logId);
      // Checked before the write, so a single line can push the file past the limit.
      if (currentSize > maxLogSize)
      {
         onLimitReached();
         if (limitReached)
         {
            return;
         }
      }
      // Nothing is written unless the log has a saved count above zero.
      if (count != null && count.count > 0)
      {
         writeHeader(header, line.getBytes(Charset.defaultCharset()).length);
         writer.write(line);
         writer.write("\n");
         writer.flush();
         // The 2 covers the newline plus one extra byte. Sizes are counted in chars, not bytes.
         currentSize+=lineBuffer.length() + line.length() + 2;
      }
   }

   private void onLimitReached() throws IOException
   {
      if (limitReached)
         return;
      writer.write("FILE SIZE LIMIT REACHED \n");
      String message = MessageFormat.format(bundle.getString("logSizeLimitReached"), getLogId());
      MessageCenter.getInstance().post(new Message(Message.MessageSeverity.WARN, logId, message));
      limitReached = true;
      // rollOver clears limitReached again, so the limit stops writing only when there is no file
      // name to roll over to.
      rollOver();
   }

   private void rollOver() throws IOException, FileNotFoundException
   {
      if (fileName==null||fileName.isEmpty())
         return;
      writer.flush();
      writer.close();
      if (fileName.lastIndexOf(".")!=-1)
      {
         // The file is archived using its base name without the extension.
         LogManager.getInstance().archive(fileName.substring(0, fileName.lastIndexOf(".")));
      }
      else
      {
         LogManager.getInstance().archive(fileName);
      }
      File logFile =new java.io.File(LogManager.getInstance().pathFor(fileName));
      FileOutputStream outStream = new FileOutputStream(logFile);
      writer= new OutputStreamWriter(outStream);
      currentSize=0;
      resetLimit();
   }

   /**
    * Write a header to the log, for the message being sent or received.
    *
    * @param header the header to write.
    */
   private void writeHeader(MessageHeader header, int l) throws IOException
   {
      // A timestamp text the reader cannot parse is written back as it was read.
      Date when = header.getDate();
      String date = when != null ? LogTimestampFormatter.getInstance().format(when) : header.getTimestamp();
      LogMessageTag in = header.getTag();
      lineBuffer.setLength(0);
      lineBuffer.append(header.getSequence());
      lineBuffer.append(TIME_STAMP_SEPARATOR);
      lineBuffer.append(date);
      lineBuffer.append(TIME_STAMP_SEPARATOR);
      lineBuffer.append(in.toString());
      lineBuffer.append(TIME_STAMP_SEPARATOR);
      lineBuffer.append(l);
      lineBuffer.append(TIME_STAMP_SEPARATOR);
      writer.write(lineBuffer.toString());
   }

   public void resetLimit()
   {
      limitReached = false;
   }

   public String getLogId()
   {
      return logId;
   }

   public boolean isFull()
   {
      return currentSize >= maxLogSize;
   }

   public String getSizeText()
   {
      if (currentSize < KILOBYTE)
      {
         return currentSize > 0 ? "1K" : "0K";
      }
      if (currentSize < MEGABYTE)
      {
         // Integer division has already dropped the fraction before round is applied, so the size
         // is rounded down.
         return Math. round(currentSize/KILOBYTE) + "K";
      }
      return Math. round(currentSize/MEGABYTE) + "MB";
   }

   public void close() throws IOException
   {
      if (writer!=null)
         writer.close();
   }
}
