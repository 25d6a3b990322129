/*
 * Text field whose replaceSelection drops the whole insertion if any character is not a digit; an
 * empty string still goes through and deletes the selection.
 */
package com.peltalor.tools.settings;

import javax.swing.JTextField;

class DigitsOnlyTextField extends JTextField {
    DigitsOnlyTextField(int i) {
        super(i);
    }

    public void replaceSelection(String s) {
        char[] chars = s.toCharArray();
        for (int i=0; i<chars.length; i++)
            if (!Character.isDigit(chars[i]))
                return;
        super.replaceSelection(s);
    }
}
