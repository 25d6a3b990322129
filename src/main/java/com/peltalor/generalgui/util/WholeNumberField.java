/*
 * Text field that accepts only digits: its document drops every non-digit character it is given
 * and beeps once for each. setValue formats an int into the text, and getValue parses the text
 * back, returning 0 when parsing fails.
 */
package com.peltalor.generalgui.util;

import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * WholeNumberField is a JTextField that restricts its contents to an integer. 
 * 
 *
 */
public class WholeNumberField extends JTextField {

  private Toolkit toolkit;  
  private NumberFormat numberFormat;  

  public WholeNumberField() {  
    super();  
    toolkit = Toolkit.getDefaultToolkit();  
    numberFormat = NumberFormat.getNumberInstance();  
    numberFormat.setParseIntegerOnly(true);  
  }  

  public WholeNumberField(int value, int columns) {  
    super(columns);  
    toolkit = Toolkit.getDefaultToolkit();  
    numberFormat = NumberFormat.getNumberInstance();  
    numberFormat.setParseIntegerOnly(true);  
    setValue(value);  
  }   

  /**
   * An empty or unparseable field beeps and gives 0; because of setParseIntegerOnly, parsing stops
   * at a decimal separator.
   */
  public int getValue() {  
    int retVal = 0;  
    try {  
      retVal = numberFormat.parse(getText()).intValue();  
    } catch (ParseException e) {  
      // e.g. the field is empty
      toolkit.beep();  
    }  
    return retVal;  
  }  

  public void setValue(int value) {  
    // The formatted text goes through the document's digit filter, so any character the format
    // produces that is not a digit is dropped with a beep.
    setText(numberFormat.format(value));  
  }   

  protected Document createDefaultModel() {  
    return new WholeNumberDocument();  
  }   

  protected class WholeNumberDocument extends PlainDocument {    
	 public WholeNumberDocument() {
	 }
	 
    /**
     * Copies only digits into result, with j counting how many were kept. For example, inserting
     * "12a3" inserts "123" and beeps once.
     */
    public void insertString(int offs, String str, AttributeSet a)    
        throws BadLocationException {  

      char[] source = str.toCharArray();  
      char[] result = new char[source.length];  
      int j = 0;  

      for (int i = 0; i < result.length; i++) {  
        if (Character.isDigit(source[i]))  
          result[j++] = source[i];  
        else  
          toolkit.beep();  
      }  
      super.insertString(offs, new String(result, 0, j), a);  
    }
  }
}
