/*
 * Small window that writes marker lines to ProMarkDingoLogger. It offers a name field with Start
 * and Stop buttons, a comment field with an Add button, and a read-only field that echoes the last
 * message. Each button builds a message by putting a fixed identifier in front of a field's text,
 * logs it as an info message, and then shows it in the log field. Start and Stop enable each
 * other, so they alternate, beginning with only Start enabled. initComponents creates the
 * components before init places them on a three-row GridBagLayout.
 */
package com.peltalor.generalgui.logentry;

import com.peltalor.generalgui.dingostuff.ProMarkDingoLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class LogEntryFrame extends JFrame
{

   /**
    * These prefixes tag each logged message with its kind. For example, Start with name run1 logs
    * START:run1.
    */
   private static final String COMMENT_IDENTIFIER = "COMMENT:";
   private static final String START_IDENTIFIER = "START:";
   private static final String STOP_IDENTIFIER = "STOP:";

   private JLabel nameLabel;
   private JLabel commentLabel;
   private JTextField nameField;
   private JTextField commentField;
   private JTextField logField;
   private JButton startButton;
   private JButton stopButton;
   private JButton addButton;
   
   public LogEntryFrame()
   {
      // Builds and lays out the components before the window properties below are set. Calling
      // pack is left to the caller.
      init();
      
      setTitle("Log Entry");
      // The native title bar is dropped, and the root pane is asked for frame-style decorations
      // instead.
      setUndecorated(true);
      setResizable(false);
      getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
      
      addWindowListener(new WindowAdapter()
      {
         
         public void windowClosed(WindowEvent e)
         {
            dispose();
         }
         
         public void windowOpened(WindowEvent e)
         {
            toFront();
         }
      });
   }
   
   private void init()
   {
      // This must run first: the add calls below use these fields, which stay null until
      // initComponents assigns them.
      initComponents();
      
      // Row 0 holds the name label, name field, Start and Stop. Row 1 holds the comment label,
      // comment field and Add. Row 2 holds the log field across all four columns. The one
      // constraints object is changed between adds, so each value carries over until it is set
      // again.
      JPanel mainPanel = new JPanel(new GridBagLayout());
      GridBagConstraints constraints = new GridBagConstraints();
      
      constraints.gridy = 0;
      constraints.gridx = 0;
      constraints.gridheight = 1;
      constraints.gridwidth = 1;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.insets = new Insets(10, 10, 2, 2);
      mainPanel.add(nameLabel, constraints);
      
      constraints.gridx++;
      constraints.insets = new Insets(10, 2, 2, 2);
      mainPanel.add(nameField, constraints);
      
      constraints.gridx++;
      constraints.insets = new Insets(10, 10, 2, 2);
      mainPanel.add(startButton, constraints);
      
      constraints.gridx++;
      constraints.insets = new Insets(10, 2, 2, 10);
      mainPanel.add(stopButton, constraints);
      
      constraints.gridx = 0;
      constraints.gridy++;
      constraints.insets = new Insets(2, 10, 10, 2);
      mainPanel.add(commentLabel, constraints);
      
      constraints.gridx++;
      constraints.insets = new Insets(2, 2, 10, 2);
      mainPanel.add(commentField, constraints);
      
      constraints.gridx++;
      constraints.insets = new Insets(2, 10, 10, 2);
      // Add stretches to the width of column 2, which Start in the row above also sizes.
      constraints.fill = GridBagConstraints.HORIZONTAL;
      mainPanel.add(addButton, constraints);
      
      constraints.gridx = 0;
      constraints.gridy++;
      constraints.gridwidth = 4;
      constraints.insets = new Insets(2, 10, 10, 10);
      // Reset so that the horizontal fill set for Add does not stretch the log field. Its width
      // comes from its 34 columns.
      constraints.fill = GridBagConstraints.NONE;
      constraints.weightx = 0;
      mainPanel.add(logField, constraints);
      
      getContentPane().add(mainPanel, BorderLayout.CENTER);
   }
   
   private void initComponents()
   {
      nameLabel = new JLabel("Name: ");
      nameField = createTextField(20, BorderFactory.createLineBorder(Color.GRAY)); 
      
      commentLabel = new JLabel("Comment: ");
      commentField = createTextField(20, BorderFactory.createLineBorder(Color.GRAY));
      
      // A null border leaves the log field with none, unlike the gray-lined input fields.
      logField = createTextField(34, null);
      logField.setEditable(false);
      logField.setBackground(new Color(200, 150, 150));
      
      startButton = createButton("Start");
      startButton.addActionListener(new ActionListener()
      {
         
         public void actionPerformed(ActionEvent e)
         {
            // For name run1 this logs START:run1 and shows Added "START:run1" in the log field.
            String message = START_IDENTIFIER + nameField.getText();
            
            ProMarkDingoLogger.logInfoMessage(message);
            
            // Start disables itself and enables Stop, so the two must alternate. Stop reverses
            // this.
            stopButton.setEnabled(true);
            startButton.setEnabled(false);
            logField.setText("Added \"" + message + "\"");
         }
      });
      
      stopButton = createButton("Stop");
      // Starts disabled, so the first marker logged from this window can only be a start.
      stopButton.setEnabled(false);
      stopButton.addActionListener(new ActionListener()
      {
         
         public void actionPerformed(ActionEvent e)
         {
            String message = STOP_IDENTIFIER + nameField.getText();
            
            ProMarkDingoLogger.logInfoMessage(message);
            
            startButton.setEnabled(true);
            stopButton.setEnabled(false);
            logField.setText("Added \"" + message + "\"");
         }
      });
      
      addButton = createButton("Add");
      addButton.addActionListener(new ActionListener()
      {
         
         public void actionPerformed(ActionEvent e)
         {
            // This uses the comment field, not the name. An empty comment still logs the bare
            // COMMENT: prefix.
            String message = COMMENT_IDENTIFIER + commentField.getText();
            
            ProMarkDingoLogger.logInfoMessage(message);
            
            logField.setText("Added \"" + message + "\"");
         }
      });
   }
   
   private JButton createButton(String text)
   {
      JButton button = new JButton(text);
      button.setFocusPainted(false);
      button.setMargin(new Insets(1, 1, 1, 1));
      
      return button;
   }
   
   /**
    * The column count sets the preferred width. The given border replaces the default, and null
    * removes it.
    */
   private JTextField createTextField(int i, Border border)
   {
      JTextField textField = new JTextField(i);
      textField.setBorder(border);
      
      return textField;
   }
}
