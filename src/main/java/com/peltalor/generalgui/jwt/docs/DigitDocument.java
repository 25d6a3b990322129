/*
 * Restricts a plain Swing document to digits: each insert must consist only of digits and keep the
 * total length within maxLength, which defaults to 10.
 */
package com.peltalor.generalgui.jwt.docs;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that only accepts digits, up to a maximum length.
 */
public class DigitDocument extends PlainDocument {
  private int maxLength=10;

  public DigitDocument() {
  }

  public DigitDocument(int maxLength) {
    this.maxLength = maxLength;
  }

  @Override
  public void insertString(int offset,String str,AttributeSet attr) throws BadLocationException {
    if (str==null) return;
    // An insert that is too long is dropped whole rather than cut, so with 8 digits held and a
    // limit of 10, pasting "123" adds nothing.
    if (this.getLength()+str.length()>maxLength) return;
    for (int i=0;i<str.length();i++) {
      if (!Character.isDigit(str.charAt(i))) {
        // Only digits allowed
        return;
      }
    }
    super.insertString(offset,str,attr);
  }

}
