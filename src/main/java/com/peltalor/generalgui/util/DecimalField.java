package com.peltalor.generalgui.util;

import java.awt.Toolkit;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Simple DecimalField JTextField which only accepts digits, the locale's
 * decimal separator and the minus sign.
 */
public class DecimalField extends JTextField
{
	private Toolkit t = Toolkit.getDefaultToolkit();

	private NumberFormat format = NumberFormat.getNumberInstance();

	private static DecimalFormatSymbols symbols = new DecimalFormatSymbols( Locale.getDefault() );

	/**
	 * Basic do nothing constructor
	 */
    public DecimalField()
    {
      super();
    }

    /**
     * @param value to display initially
     * @param columns to use in this field
     */
    public DecimalField(double value, int columns)
    {
      super(columns);
      // Only this constructor sets integer-only parsing; the no-argument constructor keeps the
      // default format.
      format.setParseIntegerOnly(true);
      setValue(value);
    }

    /**
     * Sets the field text to the value formatted with the field's number format.
     * @param value the value to set the field to
     */
    public void setValue(double value)
    {
      setText(format.format(value));
    }

    @Override
    protected Document createDefaultModel()
    {
      // Every DecimalField, whichever constructor is used, gets the filtering document.
      return new WholeNumberDocument();
    }

    protected class WholeNumberDocument extends PlainDocument
    {
      @Override
      public void insertString(int offs, String str, AttributeSet a)
          throws BadLocationException
      {
        char[] source = str.toCharArray();
        // Filtered characters are packed to the front; j counts how many were kept.
        char[] result = new char[source.length];
        int j = 0;

        // We will only insert digits, the decimal separator and minus signs
        for (int i = 0; i < result.length; i++)
        {
          // Minus and separator are accepted anywhere and any number of times, so text such as
          // "1-.-2" can still be typed.
          if (Character.isDigit(source[i]) ||
              source[i] == symbols.getDecimalSeparator() ||
              source[i] == '-')
          {
            result[j++] = source[i];
          }
          else
          {
            // Otherwise provide immediate user feedback that something is wrong
            t.beep();
          }
        }
        // Only the kept prefix is inserted; if every character was rejected an empty string is
        // passed on.
        super.insertString(offs, new String(result, 0, j), a);
      }
    }
}
