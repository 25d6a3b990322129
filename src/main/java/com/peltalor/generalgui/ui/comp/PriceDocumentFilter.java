/*
 * Enforces the typing rules of a price field by checking each edit before it reaches the document.
 * An insertion or a replacement is applied only when `isValidText` accepts every character of the
 * incoming text; otherwise the edit is dropped without any error. The checks compare each
 * character with the document text as it would be after the replaced range is removed. Digits
 * always pass. The locale's decimal separator, a leading minus sign, a trailing 'b' or 'c', and
 * (in strict mode) a single space and a single '/' are allowed under limits.
 */
package com.peltalor.generalgui.ui.comp;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

public class PriceDocumentFilter extends DocumentFilter {

    /**
     * No setter for this flag is shown, so it stays true. When it is false, a '/' in the text no
     * longer blocks a decimal separator, and any character outside digits, the separator, '-', 'b'
     * and 'c' is rejected.
     */
    private boolean strictMode = true;

    @Override
    public void insertString(DocumentFilter.FilterBypass fb, int offset,
            String string, AttributeSet attr) throws BadLocationException {

        // Plain insertion removes nothing, so the removal length is 0.
        if (isValidText(fb.getDocument(), string, offset, 0)) {
            fb.insertString(offset, string, attr);
        }
    }

    @Override
    public void replace(DocumentFilter.FilterBypass fb, int offset, int length,
            String text, AttributeSet attrs) throws BadLocationException {

        if (isValidText(fb.getDocument(), text, offset, length)) {
            fb.replace(offset, length, text, attrs);
        }
    }

    /**
     * Built once, when the class loads, from the default locale, so a later locale change is not
     * picked up.
     */
    private static DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());

    private boolean isValidText(Document document, String text, int offset, int length) throws BadLocationException {

        int textLength = text.length();
        for (int i = 0; i < textLength; i++) {
            char ch = text.charAt(i);
            // The text is re-read from the document for each character, so it never contains
            // earlier characters of the same incoming text.
            String docText = getTextAfterRemoval(document, offset, length);
            if (Character.isDigit(ch)) {
                // always ok
            } else if (ch == symbols.getDecimalSeparator()) {
                // only one decimal separator in the string
                if (docText.indexOf(symbols.getDecimalSeparator()) > -1) {
                    return false;
                }
                // cannot have a '/' or ' ' if a decimal exists
                if ((strictMode && docText.indexOf('/') > -1) || docText.indexOf(' ') > -1) {
                    return false;
                }
            } else if (ch == '-') {
                // A minus sign is accepted only at offset 0, and only when no '-' remains after
                // the removal. Replacing an existing leading '-' therefore works.
                if (offset != 0 || docText.indexOf('-') > -1) {
                    return false;
                }
            } else if (ch == 'b' || ch == 'c') {
                // The position is checked within the incoming text, not the document. Inserting
                // "12b" passes, but "b1" fails.
                if (i + 1 != textLength) {
                    // if last position in current text OK
                    return false;
                }
            } else if (text.equals("Level")) {
                // Returns at once for the whole string, so the rest of "Level" is never checked
                // character by character.
                return true;
            } else if (!strictMode) {
                return false;
            } else if (docText.indexOf(symbols.getDecimalSeparator()) > 0) {
                // cannot have a ' ' or '/' after a decimal
                return false;
            } else {
                // This branch is reached only in strict mode and when the text has no decimal
                // separator past its first character.
                switch (ch) {
                    case ' ':
                        if (docText.indexOf(ch) > -1) {
                            return false;
                        }
                        // A space is rejected when a '/' lies before its final position. With
                        // "3/4", a space inserted at offset 3 fails because index 1 < 3, while a
                        // space inserted at offset 0 passes.
                        int index = docText.indexOf('/');
                        // cannot have a ' ' after a '/'
                        if (index > -1 && index < offset + i) {
                            return false;
                        }
                        break;
                    case '/':
                        if (docText.indexOf(ch) > -1) {
                            return false;
                        }
                        break;
                    default:
                        // not a legal character
                        return false;
                }
            }
        }

        return true;
    }

    // Returns the document text with the range being replaced removed.
    private String getTextAfterRemoval(Document document, int offset, int length) throws BadLocationException {
        // The full current text is read on every call.
        String currentText = document.getText(0, document.getLength());

        // With length 0, as in `insertString`, the text is returned unchanged. For "12.50", offset
        // 2 and length 2, the result is "120".
        if (length > 0) {
            int endOffset = offset + length;
            StringBuilder sb = new StringBuilder(currentText.substring(0, offset));

            // When the replaced range reaches the end, nothing follows it to append.
            if (endOffset < currentText.length()) {
                sb.append(currentText.substring(endOffset));
            }

            currentText = sb.toString();
        }

        return currentText;
    }
}
