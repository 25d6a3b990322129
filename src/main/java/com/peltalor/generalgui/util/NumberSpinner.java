/*
 * A JSpinner over a SpinnerNumberModel that filters typed characters down to digits, commits the
 * text on every key release and steps the value with the mouse wheel. It registers itself as key
 * listener on the editor's text field and as its own wheel listener, so initEditor runs again
 * whenever the editor is replaced. In integer-only mode a typed digit replaces the whole value
 * instead of being inserted into the text.
 */
package com.peltalor.generalgui.util;

import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.util.font.FontFactory;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * a JSpinner that blocks non-numeric characters
 */
@Deprecated
public class NumberSpinner extends JSpinner implements KeyListener,
        MouseWheelListener {

    private Font defaultFont = FontFactory.getDefaultFont();
    
    /**
     * Set only through create(); the plain constructor leaves it false, so digits are inserted
     * normally.
     */
    private boolean integerOnly; 

    private void initEditor() {
        /* make sure the editor is set to the default font */
        if (!SessionContext.getSessionContext().isJTrader()) {
            getNumberEditor().getTextField().setFont(defaultFont);
        }
        getNumberEditor().getTextField().setFont(defaultFont);
        getNumberEditor().getTextField().setEditable(true);
        getNumberEditor().getTextField().addKeyListener(this);
    }

    /**
     * The cast is unchecked: the editor must be a JSpinner.NumberEditor, otherwise this and every
     * method using it throws ClassCastException; getNumberModel has the same rule for the model.
     */
    public JSpinner.NumberEditor getNumberEditor() {
        return (JSpinner.NumberEditor) super.getEditor();
    }

    public SpinnerNumberModel getNumberModel() {
        return (SpinnerNumberModel) super.getModel();
    }

    public NumberSpinner(SpinnerModel model) {
        super(model);
        addMouseWheelListener(this);
        initEditor();
    }
    
    public static NumberSpinner create(SpinnerNumberModel model, boolean integerOnly) {
        NumberSpinner ret = new NumberSpinner(model);
        ret.integerOnly = integerOnly;
        return ret;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        try {
            if (!isEnabled()) {
                return;
            }
            // Rolling the wheel away from the user (negative rotation) raises the value. At a
            // model limit the next or previous value is null, and SpinnerNumberModel.setValue
            // rejects it with the IllegalArgumentException swallowed below.
            if (e.getWheelRotation() < 0) {
                getNumberModel().setValue(getNumberModel().getNextValue());
            } else {
                getNumberModel().setValue(getNumberModel().getPreviousValue());
            }
        } catch (IllegalArgumentException iae) {
            // doesn't matter if can't go in direction b/c of limits
        }
    }

    /**
     * Every non-digit, including '-' and decimal separators, is consumed, so negative or
     * fractional values can only come from the model or the wheel.
     */
    @Override
    public void keyTyped(KeyEvent e) {
    	//always block non-numeric
        if (!Character.isDigit(e.getKeyChar())) {
            e.consume();
        } else {
        	if(this.integerOnly) {                                			
        		// Subtracting 48, the code of '0', turns the digit into its value, so '7' becomes
        		// 7. The value is set only if the minimum is at most that number; with minimum 1,
        		// typing '0' changes nothing. In both cases the event is consumed, so the
        		// character itself is never inserted.
        		int asInt = e.getKeyChar() - 48; 
        		if (((Comparable) getNumberModel().getMinimum()).compareTo(asInt) <= 0) {
        			getNumberModel().setValue(asInt);
        		}
        		e.consume();
        		if(getNumberEditor().getTextField().getText()
        				.trim().length() == 0) {
        			getNumberModel().setValue(getNumberModel().getMinimum());        			
        		}
        	}
        }        
    }

    @Override
    public void keyPressed(KeyEvent e) {
    	 // do nothing
    }
    
    
    @Override
    public void keyReleased(KeyEvent e) {                        
    	int pos = getNumberEditor().getTextField().getCaretPosition();          
    	String text = getNumberEditor().getTextField().getText();        
    	Integer currVal = null;
    	try {
    		currVal = Integer.parseInt(text);    		
    	} catch (Exception ex) {
    		// do nothing...
    	}     
    	
    	// If the text already parses to the current Integer value, there is nothing to commit, and
    	// text and caret are left alone.
    	if(currVal != null &&   			
    		  getValue() instanceof Integer &&
    		  currVal.intValue() == ((Integer) getValue()).intValue()) {
    		return;
    	}
    	
    	try {            
    		commitEdit();   
    		// The caret returns to its old position only when the commit kept the text unchanged;
    		// if the formatter rewrote it, the caret moves to the end.
    		if(getNumberEditor().getTextField().getText().equals(text)) {
                getNumberEditor().getTextField().setCaretPosition(pos);
            } else {
                getNumberEditor().getTextField().setCaretPosition(getNumberEditor().getTextField().getText().length());
            }
    	} catch (ParseException ex) {    			    			
    		// Unparseable text: an empty field falls back to the model minimum, and in every case
    		// the field is reset to show the current value.
    		if(getNumberEditor().getTextField().getText()
    												.trim().length() == 0) {
    				setValue(getNumberModel().getMinimum());
    		}        			   			
    		getNumberEditor().getTextField().setValue(getValue());    		
    		getNumberEditor().getTextField().setCaretPosition(getNumberEditor().getTextField().getText().length());    		
    	}                   		   	                
            	   	   
       	// Puts back leading zeros that the formatter dropped. Example: value 5 and text "07" parse
       	// to 7, commitEdit sets 7 and shows "7", and since "07" is longer than "7" the typed text
       	// and caret are restored.
       	if(currVal != null &&   			
  			  getValue() instanceof Integer &&
  			  currVal.intValue() == ((Integer) getValue()).intValue() &&
  			  !(text.length() == String.valueOf(currVal).length())) {
       		getNumberEditor().getTextField().setText(text);       	   		   		
      		getNumberEditor().getTextField().setCaretPosition(pos);
      	}                
    }
    
    @Override
    public void setEditor(JComponent editor) {
        super.setEditor(editor);
        initEditor();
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
