/*
 * Entry point that runs Main.initialize with the command-line arguments and then opens the log
 * entry frame on the Swing event thread.
 */
package com.peltalor.generalgui.logentry;

import com.peltalor.eetrader.ui.toolbar.Main;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

public class LogEntryMain
{
   
   public static void main(String[] args)
   {
      try
      {
         // If initialize throws, the frame is never shown: the stack trace is printed and main
         // returns.
         Main.initialize(args);
         showFrame();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }
   
   private static void showFrame()
   {
      // The frame is built and shown on the event dispatch thread, as Swing requires.
      SwingUtilities.invokeLater(new Runnable()
      {
         
         public void run()
         {
            LogEntryFrame logEntryFrame = new LogEntryFrame();
            logEntryFrame.pack();
            // Places the frame's top-left corner, not its center, at the screen's center point.
            logEntryFrame.setLocation(GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint());
            logEntryFrame.setVisible(true);
         }
      });
   }
}
