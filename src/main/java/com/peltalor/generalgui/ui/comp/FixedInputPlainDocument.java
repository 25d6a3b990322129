package com.peltalor.generalgui.ui.comp;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that prevents input longer than certain length.
 */
public class FixedInputPlainDocument extends PlainDocument {
  private int maxLength;
  
  /**
   * Constructor.
   */
  public FixedInputPlainDocument(int max) {
    super();
    maxLength = max;
  }

  /**
   * Inserts the string, truncated so that the document does not exceed the maximum length.
   */
  public void insertString(int offs, String str, AttributeSet a)  {
    try {
      // An insert that fits is passed through unchanged; an oversized one keeps only its leading
      // characters.
      if ( getLength() + str.length() <= maxLength ) {
        super.insertString(offs, str, a);
      }
      else {
        // Example: maxLength 10, length 8, inserting "abcd" stores only "ab". Location errors are
        // silently dropped.
        super.insertString(offs, str.substring(0, maxLength - getLength()), a);
      }
    }
    catch (BadLocationException ble) {
    }
  }
}
