/*
 * A JSpinner over a SpinnerNumberModel that filters typed characters by spinner type and commits
 * the text only on Enter or when the field loses focus, clamping it to the model's limits first.
 * Typing and committing share lastValidText: each successful commit saves the formatted text, and
 * Escape or a failed commit puts it back. The spinner attaches itself as key and focus listener to
 * the editor's text field, so initEditor runs again whenever the editor is replaced, and it steps
 * the value with the mouse wheel.
 */
package com.peltalor.generalgui.util;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

//This class adds two functionalities to standard JSpinner:
//- it blocks any incorrect characters from being typed in the spinner's text box
//- it allows committing spinner value from the text box by pressing return or
//  removing focus from the spinner's text box.
public class NumberSpinner2 extends JSpinner implements FocusListener, KeyListener, MouseWheelListener {
    public enum SpinnerType {ST_INTEGER, ST_FLOAT, ST_FRACTIONAL}
    
    /**
     * Holds the field text after the last successful commit; it is null until the first one.
     */
    private String lastValidText;
    private SpinnerType type;

    private void initEditor() {
        getNumberEditor().getTextField().setEditable(true);
        getNumberEditor().getTextField().addKeyListener(this);
        getNumberEditor().getTextField().addFocusListener(this);
    }

    /**
     * Only ST_FLOAT changes which characters are accepted; ST_INTEGER and ST_FRACTIONAL are
     * handled the same way here.
     */
    private boolean isFloatType() {
        return type == SpinnerType.ST_FLOAT;
    }

    private boolean isAcceptableChar(String currentText, char key) {
        if (Character.isDigit(key) || key == KeyEvent.VK_TAB
                || key == KeyEvent.VK_BACK_SPACE) { 
            return true;
        } 
        // currentText is the text before this character, so a minus is accepted only as the first
        // character, and from keyTyped only while the field is empty.
        if (key == '-' && currentText.isEmpty()) { 
            return true; // '-' is accepted only if it is at the beginning
        } 
        if (isFloatType()) { // for float values we accept one separator 
                             // (decimal dot or comma)
            char separator = ((DecimalFormat) DecimalFormat.getInstance())
                .getDecimalFormatSymbols().getDecimalSeparator();
            if (key == separator && currentText.contains(String.valueOf(separator)) == false) {
                return true; 
            }
        }

        return false;
    }

    private void restoreText() {
        getNumberEditor().getTextField().setText(lastValidText);
    }

    private void saveText() {
        lastValidText = getNumberEditor().getTextField().getText();
    }

    private void commitText() {
        String valueStr = getNumberEditor().getTextField().getText();
        
        // Invalid text is left in the field as typed, neither committed nor restored.
        if (isValidText(valueStr) == false) {
            return;
        }
        
        try {
            // Clamping before commitEdit keeps out-of-range values from the model; selecting all
            // after the commit lets the next typing replace the text.
            getNumberEditor().getTextField().setText(formatText(valueStr));
            commitEdit();
            saveText();
            getNumberEditor().getTextField().selectAll();                
        } catch (Exception ex) {
            restoreText(); 
        }
    }
    
    protected boolean isValidText(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }

        // Replays the text through isAcceptableChar with the prefix built so far, so "-12" passes,
        // "1-2" fails on the minus and, for ST_FLOAT, "1.2.3" fails on the second separator.
        String currentText = "";        
        for (char ch : text.toCharArray()) {
            if (isAcceptableChar(currentText, ch) == false) {
                return false;
            }
            currentText += ch;
        }
        
        return true;      
    }

    // restricts value to model limits, if necessary
    protected String formatText(String text) {
        JFormattedTextField.AbstractFormatter formatter = getNumberEditor().getTextField().getFormatter();
     
        if (formatter != null) {
            try {
                   Object value = formatter.stringToValue(text);
                   if (value != null) {
                       // Example: with limits 0 and 100, "250" parses above the maximum, is
                       // replaced by 100 and returned as the formatted "100".
                       if (((Comparable) getNumberModel().getMinimum()).compareTo(value) > 0) {
                           value = getNumberModel().getMinimum();
                       }
                       if (((Comparable) getNumberModel().getMaximum()).compareTo(value) < 0) {
                           value = getNumberModel().getMaximum();
                       }
                   }
                   return formatter.valueToString(value);
            } catch (ParseException pe) {
                   // Unparseable text, and a field with no formatter, yield the last committed
                   // text.
                   return lastValidText;        
            }
        } 
            
        return lastValidText; 
    }

    // UI impl part

    public JSpinner.NumberEditor getNumberEditor() {
        return (JSpinner.NumberEditor)super.getEditor();
    }

    public SpinnerNumberModel getNumberModel() {
        return (SpinnerNumberModel)super.getModel();
    }

    public NumberSpinner2(SpinnerType type, SpinnerModel model) {
        super(model);
        this.type = type;
        addMouseWheelListener(this);
        initEditor();
    }

    public static NumberSpinner2 create(SpinnerType type, SpinnerNumberModel model, Font font) {
        NumberSpinner2 ret = new NumberSpinner2(type, model);
        if (font != null) {
            ret.getNumberEditor().getTextField().setFont(font);
        }
        // The preferred size is always 90 by 20 pixels; the font is applied only when one is
        // given.
        ret.setPreferredSize(new Dimension(90, 20));
        return ret;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        if (isEnabled()) {
            try {
                // Same wheel rule as the model's limits: stepping past an end gives a null value,
                // and the failed setValue is ignored.
                if (e.getWheelRotation() < 0) {
                    getNumberModel().setValue(getNumberModel().getNextValue());
                } else {
                    getNumberModel().setValue(getNumberModel().getPreviousValue());
                }
            } catch (Exception ex) {
                // do nothing...doesn't matter if can't go in direction b/c of limits
            }
        } 
    }

    @Override
    public void keyTyped(KeyEvent e) {
        // block all chars which should not be in numeric text
        if (isAcceptableChar(getNumberEditor().getTextField().getText(), e.getKeyChar()) == false) {
            e.consume();
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
    	// do nothing
    }

    @Override
    public void keyReleased(KeyEvent e) {                        
        // Enter commits, Escape discards edits made since the last commit, and other keys do
        // nothing here.
        switch (e.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                commitText();
                break;
            case KeyEvent.VK_ESCAPE:
                restoreText();
                break;
        }
    }
    
    @Override
    public void setEditor(JComponent editor) {
        super.setEditor(editor);
        initEditor();
    }

    @Override
    public void focusGained(FocusEvent e) {}

    @Override
    public void focusLost(FocusEvent e) {
        // Leaving the field commits the same way Enter does.
        commitText();
    }

    @Override
    public JComponent getEditor() {
        return getNumberEditor();
    }

    @Override
    public SpinnerModel getModel() {
        return getNumberModel();
    }
}
