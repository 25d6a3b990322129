package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.PriceFormat;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Accepts only the characters that the price formatter of the current tradable takes as part of
 * a price. Without a formatter, digits, the decimal separator and a minus sign are accepted. Any
 * invalid character rejects the whole edit.
 */
public class PriceDocumentFilter2 extends DocumentFilter {

    /**
     * The separator is read from the default locale once, when the class loads. A later change of
     * locale is not picked up.
     */
    private static DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());

    private PriceFormat formatter;

    public void setFormatter(PriceFormat formatter) {
        this.formatter = formatter;
    }

    @Override
    public void insertString(DocumentFilter.FilterBypass fb, int offset,
            String string, AttributeSet attr) throws BadLocationException {

        // Text that fails the check is dropped without any notice, and the document stays
        // unchanged.
        if (isValidText(string)) {
            fb.insertString(offset, string, attr);
        }
    }

    @Override
    public void replace(DocumentFilter.FilterBypass fb, int offset, int length,
            String text, AttributeSet attrs) throws BadLocationException {

        // A null replacement only deletes text, so it always passes.
        if (text == null || isValidText(text)) {
            fb.replace(offset, length, text, attrs);
        }
    }

    private boolean isValidText(String text) {
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // When a formatter is set, it alone decides. A minus sign or a separator passes only
            // if isValidChar accepts it.
            if (formatter != null) {
                if (!formatter.isValidChar(ch)) {
                    return false;
                }
            } else if (!Character.isDigit(ch) && ch != symbols.getDecimalSeparator() && ch != '-') {
                return false;
            }
        }
        return true;
    }
}
