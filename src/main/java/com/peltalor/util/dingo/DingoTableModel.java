/*
 * Table model that shows log entries in six columns and replays them. playToEnd or playNext sets a
 * row limit and starts a SwingWorker that calls playCurrent repeatedly, advancing currentIndex and
 * recording currentSequence. The worker stops at the limit or when the next row holds a
 * breakpoint. Failed plays are added to failedEntries on the event thread, and row refreshes are
 * posted there too. For column 0, getValueAt combines currentIndex, currentSequence, the
 * breakpoint list and failedEntries into a BreakPointValue. Breakpoints are kept by sequence
 * number rather than by row, so reindex remaps them when sequences change.
 */
package com.peltalor.util.dingo;

import com.peltalor.util.PropertyChangeSource;
import com.peltalor.util.ListModelTableModel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

public class DingoTableModel extends ListModelTableModel implements PropertyChangeSource
/**
 * Table model for displaying a Dingo log file with pass/fail and breakpoint
 * indicators.
 */
{
   DingoTableModel(ListModel model)
   {
      super(model);
   }

   @Override
   public int getColumnCount()
   {
      return 6;
   }

   /**
    * A new instance is created on each column-0 read. The flags are independent, and success only
    * matters when isPast is set.
    */
   public class BreakPointValue
   {
      public boolean isBreakPoint;
      public boolean isPast;
      public boolean isCurrent;
      public boolean success;
   }

   @Override
   public Object getValueAt(int rowIndex, int columnIndex)
   {
      if (rowIndex < 0 || rowIndex > getModel().getSize())
      {
         return null;
      }
      LogEntry entry = (LogEntry) getModel().getElementAt(rowIndex);
      if (entry == null)
      {
         return null;
      }
      switch (columnIndex)
      {
         // Indicator column
         case 0:
         {
            BreakPointValue value = new BreakPointValue();
            // The current marker shows only during replay, on the row to be played next, because
            // currentIndex already points one past the last played row.
            if (replaying && rowIndex == currentIndex)
            {
               value.isCurrent = true;
            }
            // Rows count as past by sequence, not by position. After reset currentSequence is -1,
            // so a row with sequence 0 is not past. After sequence 7 has played, rows with
            // sequence up to 7 show pass or fail.
            if (entry.getHeader().getSequence() <= currentSequence)
            {
               value.isPast = true;
               value.success = !failedEntries.contains(entry);
            }
            if (breakPoints.contains(entry.getHeader().getSequence()))
            {
               value.isBreakPoint = true;
            }

            return value;
         }

         // Sequence number column
         case 1:
            return entry.getHeader().getSequence();

         // Timestamp column
         case 2:
            return entry.getHeader().getDate();

         // Message text column
         case 3:
            return entry.toString();

         // Replay player column
         case 4:
            return entry.getLogPlayer().toString();

         // Entry type tag column
         case 5:
            return entry.getHeader().getTag().toString();
      }
      return null;
   }

   private static Logger logger = Logger.getLogger(DingoTableModel.class);

   private boolean playCurrent()
   /**
    * Play the current entry - the row referenced by currentIndex.
    */
   {
      LogEntry entry = (LogEntry) getModel().getElementAt(currentIndex);
      boolean played = false;
      if (entry != null)
      {
         try
         {
            // Set before playing, so the row shows as past even if play throws.
            currentSequence = entry.getHeader().getSequence();
            if (waitForTiming)
            {
               // Pacing happens before the entry plays, so the wait delays this entry rather than
               // the next one.
               throttle(entry.getHeader());
            }
            played = entry.play();
         }
         catch (RuntimeException x)
         {
            played = false;
            entry.setFailureReason(x.getLocalizedMessage());
            logger.error("Dingo replay exception", x);
         }
         finally
         {
            // Advanced in finally so that an entry that throws is still stepped over; otherwise
            // the startReplay loop would replay the same row forever.
            currentIndex++;
            // fireRowUpdated(n) refreshes rows n-1 through n+1, which covers the row just played
            // and the new current row.
            fireRowUpdated(currentIndex);
         }
      }
      else
      {
         currentIndex++;
      }
      // A play counts as failed whether play returned false or threw.
      if (!played)
      {
         addFailed(entry);
      }
      return played;
   }

   /**
    * failedEntries is a Swing list model, so it is changed on the event dispatch thread. Calls
    * from the replay worker queue the add with invokeLater.
    */
   private void addFailed(final LogEntry entry)
   {
      if (SwingUtilities.isEventDispatchThread())
      {
         failedEntries.addElement(entry);
      }
      else
      {
         SwingUtilities.invokeLater(new Runnable()
         {
            @Override
            public void run()
            {
               failedEntries.addElement(entry);
            }
         });
      }
   }

   /**
    * Paces replay so the gaps between entries match their logged timestamps. The first call only
    * records the wall-clock start and the first entry's log time. Later calls wait the difference:
    * if an entry is 2 s after the first in log time but only 0.5 s has passed, it waits 1500 ms.
    */
   private void throttle(MessageHeader header)
   {
      if (replayStart == null)
      {
         replayStart = new Date();
         replayStartLog = header.getDate();
         return;
      }
      Date now = new Date();
      Date messageLogDate = header.getDate();
      // An entry whose timestamp text cannot be read has no date and is played without waiting.
      if (messageLogDate == null || replayStartLog == null)
      {
         return;
      }
      long realDuration = now.getTime() - replayStart.getTime();
      long logDuration = messageLogDate.getTime() - replayStartLog.getTime();
      if (realDuration < logDuration)
      {
         try
         {
            // Waits on this model's monitor, so setWaitForTiming(false) can wake it early with
            // notify.
            synchronized (this)
            {
               wait(logDuration - realDuration);
            }
         }
         catch (InterruptedException e)
         {

         }
      }
   }

   /**
    * The time at which playback started.
    */
   private Date replayStart;

   /**
    * The timestamp of the first log message played.
    */
   private Date replayStartLog;

   /**
    * Exclusive row limit for the current replay run.
    */
   private int replayEnd = 0;

   public void playToEnd()
   /**
    * Start playing from one past the last played row through the end of log,
    * stopping at the next breakpoint.
    */
   {
      // The replaying check keeps a second worker from starting while one runs. Clearing the
      // timing anchors makes throttle pace afresh from the first entry this run plays.
      if (!replaying)
      {
         replaying = true;
         replayStartLog = null;
         replayStart = null;
         replayEnd = countRows();
         startReplay();
      }
   }

   public void playNext()
   /**
    * Play the next entry.
    */
   {
      if (!replaying)
      {
         replaying = true;
         replayStartLog = null;
         replayStart = null;
         // Setting the limit one past currentIndex restricts the run to a single row.
         replayEnd = currentIndex + 1;
         startReplay();
      }
   }

   private void startReplay()
   {
      (new SwingWorker()
      {
         @Override
         protected Object doInBackground() throws Exception
         {
            try
            {
               // Runs off the event thread. currentIndex and replaying are written here and read
               // by the table, so they are volatile.
               while (currentIndex < replayEnd)
               {
                  playCurrent();
                  // Checked after playing, against the new currentIndex, so the run stops just
                  // before a breakpoint row. The next run plays that row first, because the check
                  // only follows a play.
                  if (isBreakPointAt(currentIndex))
                  {
                     break;
                  }
               }
            }
            catch (Exception x)
            {
               logger.error("Dingo replay exception", x);
            }
            // Cleared after the loop even when an exception ended it, so playToEnd and playNext
            // can start again.
            replaying = false;
            return null;
         }
      }).execute();
   }

   private boolean isBreakPointAt(int i)
   {
      if (i < this.getRowCount())
      {
         LogEntry entry = (LogEntry) getModel().getElementAt(i);
         return entry != null && breakPoints.contains(entry.getHeader().getSequence());
      }
      else
      {
         return false;
      }
   }

   private int countRows()
   {
      return getRowCount();
   }

   private void fireRowUpdated(final int row)
   {
      SwingUtilities.invokeLater(new Runnable()
      {
         @Override
         public void run()
         {
            fireTableRowsUpdated(row - 1, row + 1);
         }
      });
   }

   /**
    * The next row to play, which is one past the last played row.
    */
   private volatile int currentIndex = 0;
   private volatile long currentSequence = -1;
   private volatile boolean replaying;
   private PropertyChangeSupport propertyChangeSupport;

   public int getCurrentIndex()
   {
      return currentIndex;
   }

   public boolean isReplaying()
   {
      return replaying;
   }

   public long getCurrentSequence()
   {
      return currentSequence;
   }

   /**
    * Breakpoints and the replaying flag are left unchanged.
    */
   public void reset()
   {
      currentIndex = 0;
      currentSequence = -1;
      failedEntries.clear();
   }

   public List<Long> getBreakPoints()
   {
      return breakPoints;
   }

   /**
    * Linear search that returns the first row whose entry has this sequence, or -1.
    */
   public int indexOfSequence(Long sequence)
   {
      for (int i = 0; i < getModel().getSize(); i++)
      {
         if (((LogEntry) getModel().getElementAt(i)).getHeader().getSequence() == sequence)
         {
            return i;
         }
      }
      return -1;
   }

   private PropertyChangeSupport support()
   {
      if (propertyChangeSupport == null)
      {
         propertyChangeSupport = new PropertyChangeSupport(this);
      }
      return propertyChangeSupport;
   }

   @Override
   public void addPropertyChangeListener(PropertyChangeListener l)
   {
      support().addPropertyChangeListener(l);
   }

   @Override
   public void addPropertyChangeListener(String tag, PropertyChangeListener l)
   {
      support().addPropertyChangeListener(tag, l);
   }

   @Override
   public void removePropertyChangeListener(PropertyChangeListener l)
   {
      support().removePropertyChangeListener(l);
   }

   @Override
   public void removePropertyChangeListener(String tag, PropertyChangeListener l)
   {
      support().removePropertyChangeListener(tag, l);
   }

   private void fireProperty(String name)
   {
      // Passing null as both old and new values makes every call notify listeners, because
      // PropertyChangeSupport only suppresses events whose old and new values are equal and
      // non-null.
      support().firePropertyChange(name, null, null);
   }

   public void clearBreakPoints()
   {
      breakPoints.clear();
      fireProperty("breakpoints");
      fireTableDataChanged();
   }

   private volatile boolean waitForTiming = false;

   public boolean isWaitForTiming()
   {
      return waitForTiming;
   }

   /**
    * Must be synchronized to call notify, which wakes a throttle wait when timing is switched off.
    */
   public synchronized void setWaitForTiming(boolean waitForTiming)
   {
      this.waitForTiming = waitForTiming;
      if (!waitForTiming)
      {
         this.notify();
      }
   }

   private DefaultListModel failedEntries = new DefaultListModel();

   public ListModel getFailedEntries()
   {
      return failedEntries;
   }

   /**
    * Plays one entry outside a replay run. currentIndex and currentSequence stay unchanged, and
    * only a failure is recorded.
    */
   public void replay(LogEntry entry)
   {
      boolean played;
      try
      {
         played = entry.play();
      }
      catch (RuntimeException x)
      {
         logger.error("Dingo replay exception", x);
         played = false;
         entry.setFailureReason(x.getLocalizedMessage());
      }
      if (!played)
      {
         addFailed(entry);
      }
   }

   /**
    * ArrayList of sequence numbers at which the user wishes to pause.
    */
   private List<Long> breakPoints = new CopyOnWriteArrayList<Long>();

   public void toggleBreakPoint(long sequence)
   {
      if (breakPoints.contains(sequence))
      {
         breakPoints.remove(sequence);
      }
      else
      {
         breakPoints.add(sequence);
      }
      // Refreshing the whole table repaints the breakpoint dots in column 0.
      fireTableDataChanged();
      fireProperty("breakpoints");
   }

   public void addBreakPoint(int i)
   /**
    * Add a breakpoint at the given table row.
    */
   {
      // Out-of-range rows, null entries and sequences that are already breakpoints are ignored, so
      // no duplicates are added.
      if (i < 0 || i >= getModel().getSize())
      {
         return;
      }
      LogEntry entry = (LogEntry) getModel().getElementAt(i);
      if (entry == null)
      {
         return;
      }
      long sequence = entry.getHeader().getSequence();
      if (breakPoints.contains(sequence))
      {
         return;
      }
      breakPoints.add(sequence);
      fireTableDataChanged();
      fireProperty("breakpoints");
   }

   /**
    * Searches forward from the row after i, so passing -1 starts at row 0. Returns the first
    * matching row, or -1.
    */
   public int findNext(Pattern pattern, int i)
   {
      i++;
      if (getModel().getSize() <= i)
      {
         return -1;
      }
      for(; i < getModel().getSize(); i++)
      {
         if (((LogEntry) getModel().getElementAt(i)).match(pattern))
         {
            return i;
         }
      }
      return -1;
   }

   public void reindex()
   /**
    * Rewrite the sequence numbers of entries to match their row positions,
    * keeping breakpoints and the current position on the same entries.
    */
   {
      LogEntry current = null;
      // The entry at currentIndex-1 is the last one played. It is found again below by identity
      // after renumbering.
      if (currentIndex > 0)
      {
         current = (LogEntry) getModel().getElementAt(currentIndex - 1);
      }
      List<Long> newBreakPoints = new ArrayList<Long>();
      for (int i = 0; i < getModel().getSize(); i++)
      {
         boolean wasBreakPoint = false;
         LogEntry entry = (LogEntry) getModel().getElementAt(i);
         // Old numbers are removed here, and the new ones are collected separately and merged only
         // at the end. Example: with a breakpoint at 1 and rows holding sequences 1 then 0, row 0
         // becomes 0. If 0 were added at once, row 1, whose old sequence is 0, would wrongly
         // match.
         if (breakPoints.contains(entry.getHeader().getSequence()))
         {
            wasBreakPoint = true;
            breakPoints.remove(entry.getHeader().getSequence());
         }
         entry.getHeader().setSequence(i);
         if (current == entry)
         {
            currentSequence = current.getHeader().getSequence();
            // currentIndex becomes one past the new row of the last played entry.
            currentIndex = i + 1;
         }
         if (wasBreakPoint)
         {
            newBreakPoints.add(entry.getHeader().getSequence());
         }
      }
      breakPoints.addAll(newBreakPoints);
      fireTableDataChanged();
   }
}
