package com.peltalor.util.autocomplete;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class provides a combo box type text field that uses the AutoSource type
 * to populate a list of similar values.
 */
@SuppressWarnings("serial")
public class AutoComboTextField extends JTextField
{
   /**
    * Static, so it applies to every instance in the VM. The shown code never reads it.
    */
   private static boolean        autoComplete  = false;

   /**
    * Instance of the AutoSource type that is used to perform a lookup of
    * matching strings.
    */
   private AutoSource    autoSource;

   /**
    * This JPopupMenu object is displayed to the end user below the component in
    * order to display matching values.
    */
   private JPopupMenu          popupMenu;

   /**
    * This object is a listener that is notified of specific events when they
    * occur for the displayed menu items. When a menu item is selected, a
    * notification will occur in this object.
    */
   private MenuItemListener    menuItemListener;

   /**
    * Creates a new instance of the <code>AutoComboTextField</code> component
    * using the specified lookup instance.
    * 
    * @param autoSource
    *            The lookup instance to be used for lookup purposes.
    */
   public AutoComboTextField(AutoSource autoSource)
   {
      super();

      this.autoSource = autoSource;

      popupMenu = new JPopupMenu();
      popupMenu.setInvoker(this);

      menuItemListener = new MenuItemListener();

      addKeyListener(menuItemListener);

      getDocument().addDocumentListener(new DocumentAdapter());
   }

   /**
    * This is a property of the class. It is a boolean value and indicates
    * whether or not auto completion is enabled or disabled for the current VM.
    * 
    * @return the autoComplete
    */
   public static boolean isAutoComplete()
   {
      return autoComplete;
   }

   /**
    * This is a property of the class. It is a boolean value and indicates
    * whether or not auto completion is enabled or disabled for the current VM.
    * 
    * @param autoComplete
    *            the autoComplete to set
    */
   public static void setAutoComplete(boolean autoComplete)
   {
      AutoComboTextField.autoComplete = autoComplete;
   }

   /**
    * Gets a value indicating whether the current AutoSource is case sensitive or
    * not.
    * 
    * @return true if case sensitive, otherwise false.
    */
   public boolean isCaseSensitive()
   {
      return autoSource.isCaseSensitive();
   }

   /**
    * <p>
    * Sets whether the current AutoSource is case sensitive or not.
    * </p>
    * <p>
    * The setting of this value resembles that of the
    * {@link String#startsWith(String)} method. If this property is set to
    * <i>true</i>, the source will not return a match unless the case of the
    * pattern matches that of the string that is returned.
    * </p>
    * <p>
    * By default, this property is set to <i>true</i>.
    * </p>
    * 
    * @param caseSensitive
    *           a value indicating whether to perform case sensitive lookups or
    *           not.
    */
   public void setCaseSensitive(boolean caseSensitive)
   {
      autoSource.setCaseSensitive(caseSensitive);
   }

   /**
    * Gets the current setting of the maximum number of values this text field
    * will find for auto completion.
    * 
    * @return the maximum number of values the auto completion mechanism will
    *         find and display.
    */
   public int getAutoMaxSize()
   {
      return autoSource.getMaxSize();
   }

   /**
    * Sets the current setting of that maximum number of values the auto
    * completion mechanism will return.
    * 
    * @param autoMaxSize
    *           the maximum number of values the auto completion mechanism will
    *           find and display.
    */
   public void setAutoMaxSize(int autoMaxSize)
   {
      autoSource.setMaxSize(autoMaxSize);
   }

   /**
    * Gets a value indicating whether or not the auto completion pop-up menu is
    * visible or not.
    * 
    * @return true if the auto-completion menu is currently being shown.
    */
   public boolean isPopupVisible()
   {
      return popupMenu.isVisible();
   }

   /**
    * Updates the dropdown of the pop-up menu being displayed for the list of
    * matches specified in the arguments.
    * 
    * @param matches
    *           The list of matches that should be displayed.
    */
   private void updateMenu(String[] matches)
   {
      // Popup appears only when there are matches and the field is on screen, because
      // getLocationOnScreen throws when the field is not showing.
      if (matches.length > 0 && isShowing())
      {
         Point point = getLocationOnScreen();
         popupMenu.setLocation(point.x, point.y + getHeight());
         popupMenu.removeAll();

         for (String match : matches)
         {
            JMenuItem menuItem = popupMenu.add(match);
            menuItem.addActionListener(menuItemListener);
         }

         popupMenu.pack();
         popupMenu.setVisible(true);
         // Each row is assumed to be 20 pixels high. The width is one pixel less than the field's
         // width.
         popupMenu.setPopupSize(getWidth() - 1, matches.length * 20);

         // Focus is taken back from the popup so that typing keeps going to the field.
         requestFocusInWindow();
      }
      else
      {
         popupMenu.setVisible(false);
      }
   }

   /**
    * This class handles notification of text changes. It is used to listen for
    * changes to this text field so it can update the pop-up menu that is
    * displayed to the end user.
    */
   private class DocumentAdapter implements DocumentListener
   {
      @Override
      public void insertUpdate(DocumentEvent event)
      {
         update();
      }

      @Override
      public void removeUpdate(DocumentEvent event)
      {
         update();
      }

      @Override
      public void changedUpdate(DocumentEvent event)
      {
      }

      /**
       * Updates the pop-up menu based on the current contents of this text
       * field.
       */
      private void update()
      {
         // Whitespace-only text hides the popup. Otherwise, matching uses the trimmed text.
         if (getText().trim().isEmpty())
         {
            popupMenu.setVisible(false);
         }
         else
         {
            updateMenu(autoSource.findAllMatches(getText().trim()));
         }
      }
   }

   private class MenuItemListener implements ActionListener, KeyListener
   {
      @Override
      public void keyTyped(KeyEvent event)
      {
      }

      @Override
      public void keyPressed(KeyEvent event)
      {
      }

      @Override
      public void keyReleased(KeyEvent event)
      {
         // Enter copies the armed item into the field. Setting the text fires the document
         // listener, which rebuilds the menu.
         if (event.getKeyCode() == KeyEvent.VK_ENTER && isPopupVisible())
         {
            Component[] components = popupMenu.getComponents();
            for (Component component : components)
            {
               // Assumes every popup component is a JMenuItem, which holds because updateMenu only
               // adds items.
               JMenuItem menuItem = (JMenuItem) component;
               if (menuItem.isArmed())
               {
                  String text = menuItem.getText();
                  setText(text);
                  popupMenu.setVisible(false);
               }
            }
         }
      }

      @Override
      public void actionPerformed(ActionEvent event)
      {
         JMenuItem menuItem = (JMenuItem) event.getSource();
         String text = menuItem.getText();
         setText(text);
         popupMenu.setVisible(false);
      }
   }
}
