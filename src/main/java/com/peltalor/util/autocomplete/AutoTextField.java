package com.peltalor.util.autocomplete;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

/**
 * This AutoTextField is responsible for automatically completing a string as it
 * is typed in the editor.
 */
@SuppressWarnings("serial")
public class AutoTextField extends JTextField {

   protected static Logger logger = Logger.getLogger(AutoTextField.class);

   /**
    * The list of previous values
    */
   protected AutoSource    source;

   /**
    * True if this object is ready to be used
    */
   protected boolean       ready;

   /**
    * True if this combo box is allowed to partially match a value in the
    * underlying source list.
    */
   protected boolean       allowPartialMatch;

   /**
    * The AutoComboBox to which this AutoTextField belongs.
    */
   protected AutoComboBox  owner;

   /**
    * This is the maximum length of the text that will be displayed.
    */
   protected int           maxLength;

   /**
    * Static, so it switches completion on or off for all AutoTextFields at once.
    */
   protected static boolean autoComplete = true;

   /**
    * Constructs an AutoTextField with a specified source
    * 
    * @param source
    *           The previous values source
    */
   public AutoTextField(AutoSource source) {
      initialize(source);
   }

   /**
    * Constructs an AutoTextField with a specified source for the specified
    * combo.
    * 
    * @param source
    *           The previous source
    * @param owner
    *           The combo that owns this text field
    */
   AutoTextField(AutoSource source, AutoComboBox owner) {
      initialize(source);
      this.owner = owner;
   }

   /**
    * Initializes this AutoTextField with the given source.
    * 
    * @param source
    *           The previous values source
    */
   protected void initialize(AutoSource source) {
      ready = false;
      allowPartialMatch = true;
      owner = null;
      setSource(source);
      // AutoDocument is installed before setText, so the most recent value goes through the
      // completion logic.
      setDocument(new AutoDocument());

      // When the source is empty, nothing is preset, which avoids getFirst throwing on an empty
      // list.
      if (allowPartialMatch && source.count() > 0) {
         setText(source.getMostRecent());
      }
   }

   /**
    * sets the text of the selected area
    * 
    * @param str
    *           The string to be set
    * @see javax.swing.text.JTextComponent#replaceSelection(String)
    */
   @Override
   public void replaceSelection(String str) {
      // Selection is replaced through the document's replace, so insertion is always handled by
      // insertString.
      AutoDocument doc = (AutoDocument) getDocument();
      if (doc != null) {
         try {
            int start = Math.min(getCaret().getDot(),
                     getCaret().getMark());
            int end = Math.max(getCaret().getDot(),
                     getCaret().getMark());
            doc.replace(start, end - start, str, null);
         }
         catch (Exception e) {
            logger.error("Exception replacing String", e);
         }
      }
   }

   /**
    * Sets the value of the partial matching field.
    * 
    * @param value
    *           indicates whether or not partial matching is enabled.
    */
   public void setAllowPartialMatch(boolean value) {
      this.allowPartialMatch = value;
   }

   /**
    * Sets the AutoSource source for this AutoTextField
    * 
    * @param source
    *           AutoSource object
    */
   public void setSource(AutoSource source) {
      if (source == null) {
         throw new IllegalArgumentException(
                  "values can not be null");
      }

      this.source = source;
   }

   public int getMaxLength() {
      return maxLength;
   }

   /**
    * sets the maximum number of characters that are allowed in a text field
    * 
    * @param number
    *           maximum number of characters.
    */
   public void setMaxLength(int number) {
      this.maxLength = number;
   }

   public static void setAutoComplete(boolean flag) {
      autoComplete = flag;
   }

   class AutoDocument extends PlainDocument {

      /**
       * This method replaces a section of text from the current text starting at
       * offset and length.
       * 
       * @throws BadLocationException
       */
      @Override
      public void replace(int offset, int length, String text,
               AttributeSet attrs) throws BadLocationException {
         // super.remove skips the completing remove below, so only the insert step runs
         // completion.
         super.remove(offset, length);
         insertString(offset, text, attrs);
      }

      /**
       * This method perform an insert at the location specified. This will
       * perform the necessary text replacement and the perform auto selection
       * modifications.
       * 
       * @param offset
       *           is the insertion location
       * @param newValue
       *           is the string to insert
       * @param attrs
       *           is the set of attributes for the string inserted.
       * @throws BadLocationException
       */
      @Override
      public void insertString(int offset, String newValue,
               AttributeSet attrs) throws BadLocationException {
         if (newValue == null || "".equals(newValue))
            return;

         // Inserted text is truncated so the document never exceeds maxLength. A value of 0 or
         // less means no limit.
         if (maxLength > 0
                  && (getLength() + newValue.length()) > maxLength) {
            newValue = newValue.substring(0, maxLength
                     - getLength());
         }

         if (!autoComplete) {
            super.insertString(offset, newValue, attrs);
            return;
         }

         String text = getText(0, offset);
         String match = source.findFirstMatch(text + newValue);
         // Index of the last typed character. It is used to select the completed tail after the
         // caret.
         int length = offset + newValue.length() - 1;

         // When the full text has no match, the text before the insert is tried instead. In that
         // case the new character is dropped and the selection starts one position earlier.
         if (allowPartialMatch && match == null) {
            match = source.findFirstMatch(text);
            length--;
         }
         if (match == null) {
            super.insertString(offset, newValue, attrs);
            return;
         }

         if (owner != null && match != null) {
            owner.setSelectedItemQuietly(match);
         }

         if (getMaxLength() > 0 && match != null && match.length() > getMaxLength()) {
            match = match.substring(0, getMaxLength());
         }

         // Whole document is replaced by the match, so the typed text takes on the match's case.
         super.remove(0, getLength());
         super.insertString(0, match, attrs);

         // Caret goes to the end and the selection runs back to just after the typed text, so the
         // next keystroke overwrites the suggested tail.
         getCaret().setDot(getLength());
         getCaret().moveDot(length + 1);
      }

      /**
       * This method performs removal of a section of the text
       * 
       * @throws BadLocationException
       */
      @Override
      public void remove(int offset, int length)
               throws BadLocationException {
         if (!autoComplete) {
            super.remove(offset, length);
            return;
         }

         int selectionStart = getSelectionStart();

         // Stepping back one character treats a backspace as shortening the prefix that gets
         // matched.
         if (selectionStart > 0) {
            selectionStart--;
         }

         String prefix = getText(0, selectionStart);
         String match = source.findFirstMatch(prefix);

         if (!allowPartialMatch || match == null)
            super.remove(offset, length);
         else {
            // The whole field is replaced by the value matching the shortened prefix.
            super.remove(0, getLength());
            super.insertString(0, match, null);
         }

         if (owner != null && match != null) {
            owner.setSelectedItemQuietly(match);
         }
      }
   }

}
