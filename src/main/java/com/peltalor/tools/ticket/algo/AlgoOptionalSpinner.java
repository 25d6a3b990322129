/*
 * Integer spinner for one algo tag whose editor is a bold, right-aligned text field that shows a
 * formatted value only when it is above zero and is blank otherwise. Subclasses decide what text
 * is accepted, how a value is formatted and how text is parsed. Typed text is filtered as it is
 * entered and parsed into the spinner model when the field loses focus or the mouse moves over it;
 * each model change is stored in the ticket model as an AlgoValue, and ticket model events for the
 * tag flow back into the spinner model.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.Order;
import com.peltalor.tools.ticket.TradeTicketModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public abstract class AlgoOptionalSpinner extends JSpinner {
	
    /**
     * Drops rejected input silently: inserts are checked by isValidInteger and replacements by the
     * subclass's isValidText.
     */
    private class AlgoOptionalDocumentFilter extends DocumentFilter {
    	public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
    		if(isValidInteger(string)) {
        		super.insertString(fb, offset, string, attr);
        	}
    	}
    	
    	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
    		if(isValidText(text)) {
        		super.replace(fb, offset, length, text, attrs);
    		}
    	}
    }

	private class AlgoOptionalFormatEditor extends JTextField implements FocusListener, MouseMotionListener,PropertyChangeListener, ChangeListener {

		public AlgoOptionalFormatEditor(JSpinner owner, AlgoTag tag, TradeTicketModel ticketModel) {
			spinner = owner;
			this.tag = tag;
			this.ticketModel = ticketModel;
			
        	((AbstractDocument)getDocument()).setDocumentFilter(new AlgoOptionalDocumentFilter());
			
			setFont(new Font(getFont().getName(), Font.BOLD, getFont().getSize()));
			setBackground(Color.WHITE);
			setHorizontalAlignment(JTextField.RIGHT);
			addFocusListener(this);
			addMouseMotionListener(this);
			ticketModel.addPropertyChangeListener(tag.getTag(), this);
			owner.getModel().addChangeListener(this);
			// Runs after the change listener is added, so a stored non-zero value triggers
			// stateChanged, which writes it back and renders the text; a missing value becomes 0,
			// which the model already holds, so the field stays blank.
			owner.getModel().setValue(getValue());
		}

		public void mouseDragged(MouseEvent e) {
		}

		public void mouseMoved(MouseEvent e) {
			updateModel();
		}

		public void focusGained(FocusEvent e) {
		}

		public void focusLost(FocusEvent focusevent) {
			updateModel();
		}

		public void propertyChange(PropertyChangeEvent evt) {
			spinner.getModel().setValue(getValue());
		}

		public void stateChanged(ChangeEvent e) {
			int i = ((Integer) spinner.getModel().getValue()).intValue();
			ticketModel.setAlgoValue(new AlgoValue(tag, Integer.valueOf(i)));
			updateText();
		}

		public void updateModel() {
			int i = AlgoOptionalSpinner.this.parseValue(getText());
			spinner.getModel().setValue(i);
			updateText();
		}

		private void updateText() {
			int i = ((Integer) spinner.getModel().getValue()).intValue();
			// A value of 5 in an enabled spinner shows formatValue(5), while 0 always shows an
			// empty field.
			if ((hasAmendableFields() || isEnabled()) && i > 0) {
				setText(AlgoOptionalSpinner.this.formatValue(i));
			} else {
				setText("");
			}
		}

		private int getValue() {
			AlgoValue value = ticketModel.getAlgoValue(tag);
			int i = 0;

			if (value != null) {
				i = ((Integer) value.getValue()).intValue();
			}

			return i;
		}

		private JSpinner spinner;

		private AlgoTag tag;

		private TradeTicketModel ticketModel;

	}

	/**
	 * Without a ceiling the range is 0 to Integer.MAX_VALUE in steps of 1.
	 */
	public AlgoOptionalSpinner(AlgoTag tag, TradeTicketModel ticketModel) {
		this(tag, ticketModel, Integer.MAX_VALUE);
	}

	public AlgoOptionalSpinner(AlgoTag tag, TradeTicketModel ticketModel, int ceil) {
	    SpinnerNumberModel spinnerModel = new SpinnerNumberModel(new Integer(0), // value
	                new Integer(0), // min
	                new Integer(ceil), // max
	                new Integer(1)); // step
	    
		this.maximum = ceil;
		this.ticketModel = ticketModel;
		setModel(spinnerModel);
		setEditor(new AlgoOptionalFormatEditor(this, tag, ticketModel));
		// Any selected order with order info disables the spinner for good, since setEnabled then
		// returns early.
		if(hasAmendableFields()) {
			super.setEnabled(false);
		}
	}

	/**
	 * After the state changes, the current text is re-parsed so updateText renders it under the
	 * new enabled rule.
	 */
	public void setEnabled(boolean enabled) {

		if(hasAmendableFields()) {
			return;
		}

		super.setEnabled(enabled);
		((AlgoOptionalFormatEditor) getEditor()).updateModel();
	}

	public void setMaximum(int max) {
		this.maximum = max;
		((SpinnerNumberModel) getModel()).setMaximum(new Integer(max));
		// The model does not clamp its value when the maximum shrinks, so a value of 150 under a
		// new maximum of 100 is reset to 100.
		if (((Integer) getValue()).intValue() > maximum) {
			setValue(new Integer(max));
		}
	}

	protected abstract boolean isValidText(String text);
	
	protected abstract String formatValue(int v);

	/**
	 * Blank or whitespace-only text counts as valid; "12" passes while "1.5" or " 5" fail, because
	 * the untrimmed text is parsed.
	 */
	protected boolean isValidInteger(String s) {
    	
    	boolean isValid = true;
    	try {
    		if(s.trim().length() > 0) {
    			Integer.valueOf(s);
    		}
    	}
    	catch(Exception e) {
    		isValid = false;
    	}
    	
    	return isValid;
    }

	protected abstract int parseValue(String s);

	/**
	 * True whenever a selected order carries order info; the amendable fields mask itself is not
	 * read.
	 */
	private boolean hasAmendableFields() {
		boolean hasFields = false;
		Order selectedOrder = ticketModel.getSelectedOrder();
		if(selectedOrder != null && selectedOrder.getOrderInfo() != null) {
			hasFields = true;
		}
		return hasFields;
	}

	protected TradeTicketModel ticketModel;

	protected int maximum;
}
