package com.peltalor.util.audit;

import com.peltalor.util.crypto.EncryptingOutputStream;
import com.peltalor.util.logging.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

/**
 * Create an audit trail of events that occur during the applications runtime.
 * To exclude the messages from the encrypted audit log, use one of the logging
 * methods provided by log4j.
 * 
 * 
 */
public final class AuditLog
{
   private static Logger                  logger               = Logger.getLogger(AuditLog.class);
   /**
    * Once the file exceeds this size, the next entry starts a new file.
    */
   private static final long              MAX_FILE_LENGTH      = 2L * 1024L * 1024L; // 2MB

   private static EncryptingOutputStream  encryptOutputStream;

   private AuditLog()
   {
   }

   private static final Object outputLock = new Object();
   private static File               outputFile;
   private static final String       END_OF_MESSAGE       = "\n";
   /**
    * Holds a plain-text copy of everything written to the current file. It is reset whenever a new
    * file is opened.
    */
   private static StringBuffer       currentAuditContent  = new StringBuffer();
   /**
    * After the first I/O failure, every later entry is dropped for the rest of the run.
    */
   private static boolean            hasIOFailed          = false;

   static
   {
      openOutputFile();
   }

   /**
    * Opens a new audit file and deletes audit files older than two weeks
    */
   private static void openOutputFile()
   {
      String fileName = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
      currentAuditContent = new StringBuffer();

      int fileNumber = 1;

      // Picks the first numbered name that does not already exist, so an earlier file is never
      // overwritten.
      do
      {
         outputFile = new File(LogManager.getInstance().getLogFilePath(fileName + "[" + fileNumber + "].audit"));
         fileNumber++;
      } while (outputFile.exists());

      try
      {
         encryptOutputStream = new EncryptingOutputStream(new FileOutputStream(outputFile));
      }
      catch (IOException exception)
      {
         hasIOFailed = true;
         logger.error("error", exception);
      }

      // Delete old audit files
      int maxDaysOfContent = 14;
      // Fourteen days in milliseconds, 1,209,600,000, which still fits in an int.
      final Date cutOffDate = new Date(new Date().getTime() - (maxDaysOfContent * 24 * 60 * 60 * 1000));
      File[] oldFiles = outputFile.getParentFile().listFiles(new FilenameFilter()
      {
         @Override
         public boolean accept(File directory, String filename)
         {
            StringBuilder validNamePattern = new StringBuilder();
            validNamePattern.append("\\d{2}-"); // DD
            validNamePattern.append("\\d{2}-"); // MM
            validNamePattern.append("\\d{4}"); // YYYY
            validNamePattern.append("(\\[\\d+\\])?");
            validNamePattern.append("\\.audit");
            // Only files named like "dd-MM-yyyy[n].audit" are eligible for deletion. The files
            // this class creates follow that pattern.
            if (!filename.matches(validNamePattern.toString()))
               return false;
            try
            {
               // parse reads the leading date and ignores the rest of the name.
               Date fileDate = new SimpleDateFormat("dd-MM-yyyy").parse(filename);
               return fileDate.before(cutOffDate);
            }
            catch (ParseException exception)
            {
               logger.error("Error parsing file name " + filename);
               return false;
            }
         }
      });
      if (oldFiles != null)
      {
         for (File oldFile : oldFiles)
         {
            logger.info("Deleting audit file " + oldFile);
            if (!oldFile.delete())
               logger.info("Unknown error deleting audit file " + oldFile);
         }
      }
   }

   /**
    * Writes a single audit entry as a string
    * 
    * @param msg
    *           content
    */
   public static void log(String msg)
   {
      writeEntry(msg);
   }

   /**
    * Write an audit entry without having to build the string yourself. This
    * method will concatenate the fields specified here separated by tab
    * characters.
    * 
    * @param fields
    *           contents
    */
   public static void logFields(String... fields)
   {
      StringBuilder contents = new StringBuilder();
      for (String field : fields)
         contents.append(field).append("\t");
      // Drops the trailing tab. With no fields at all, contents is empty and this throws.
      contents.deleteCharAt(contents.length() - 1);
      writeEntry(contents.toString());
   }

   /**
    * Writes a single audit entry as a string
    * 
    * @param msg
    *           content
    */
   private static void writeEntry(String msg)
   {
      if (hasIOFailed)
         return;

      // Timestamp has the form HH:MM:SS:mmm, for example 09:05:07:042, followed by a tab.
      GregorianCalendar calendar = new java.util.GregorianCalendar();
      StringBuilder contents = new StringBuilder();

      appendTimePart(calendar.get(Calendar.HOUR_OF_DAY), contents);
      appendTimePart(calendar.get(Calendar.MINUTE), contents);
      appendTimePart(calendar.get(Calendar.SECOND), contents);

      int millis = calendar.get(Calendar.MILLISECOND);
      if (millis < 10)
         contents.append("00");
      else if (millis < 100)
         contents.append("0");
      contents.append(millis).append("\t");

      contents.append(msg).append(END_OF_MESSAGE);

      synchronized (outputLock)
      {
         try
         {
            // Size check and rotation happen under the lock, so concurrent writers cannot rotate
            // twice or write to a closed stream.
            if (outputFile.length() > MAX_FILE_LENGTH)
            {
               closeOutput();
               openOutputFile();
            }
            encryptOutputStream.write(contents.toString().getBytes("UTF-8"));
            // Flushing after every entry keeps the file length current for the rotation check.
            encryptOutputStream.flush();
            currentAuditContent.append(contents.toString());
         }
         catch (IOException exception)
         {
            hasIOFailed = true;
            logger.error("error", exception);
         }
      }
   }

   private static void appendTimePart(int part, StringBuilder builder)
   {
      if (part < 10)
         builder.append("0");
      builder.append(part).append(":");
   }

   public static String getAuditContent()
   {
      return currentAuditContent.toString();
   }

   public static boolean isAuditFile(File aFile)
   {
      // Comparison ignores case, so paths that differ only in case count as the audit file.
      return aFile.getAbsolutePath().equalsIgnoreCase(outputFile.getAbsolutePath());
   }

   public static void closeOutput()
   {
      if (encryptOutputStream != null)
      {
         try
         {
            encryptOutputStream.close();
         }
         catch (IOException exception)
         {
            logger.error("exception when close then encrypt output stream:", exception);
         }
      }
   }
}
