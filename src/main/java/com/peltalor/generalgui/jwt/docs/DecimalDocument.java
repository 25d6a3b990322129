package com.peltalor.generalgui.jwt.docs;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that only accepts decimal numbers in the default locale, up to a
 * maximum length.
 */
public class DecimalDocument extends PlainDocument {
  private int maxLength=10;
  /**
   * Read once when the class loads, so a later change of default locale is not seen.
   */
  private static DecimalFormatSymbols symbols=new DecimalFormatSymbols(Locale.getDefault());

  public DecimalDocument() {
  }

  public DecimalDocument(int maxLength) {
    this.maxLength = maxLength;
  }

  @Override
  public void insertString(int offset,String str,AttributeSet attr) throws BadLocationException {
    // The length limit is checked before any character, so a paste that would pass the character
    // rules is still dropped whole if it overflows.
    if (this.getLength()+str.length()>maxLength) return;
    for (int i=0;i<str.length();i++) {
      // One rejected character discards the whole inserted string, not just that character.
      if (str.charAt(i)==symbols.getDecimalSeparator()) {
        // Only 1 decimal point allowed
        String text=this.getText(0,this.getLength());
        if (text.indexOf(symbols.getDecimalSeparator())!=-1) {
          return;
        }
      }
      else if (str.charAt(i)==symbols.getMinusSign()) {
        // Minus sign only at the beginning
        if (offset!=0||i!=0) {
          return;
        }
        String text=this.getText(0,this.getLength());
        if (text.indexOf(symbols.getMinusSign())!=-1) {
          return;
        }
      }
      else if (!Character.isDigit(str.charAt(i))) {
        // Only digits allowed
        return;
      }
    }
    super.insertString(offset,str,attr);
  }

}
