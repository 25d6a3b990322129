/*
 * A spinner that edits either the clip size or the minimum clip size of an OrderHandler; the
 * minspinn flag, fixed at construction, chooses which. Each tick reads the current value from the
 * handler, writes it back moved by 1 or by 10, and shows the value read again from the handler, so
 * any change the handler makes to the value appears in the field. Typed text is applied when
 * editing completes and is never allowed below 1. A "clipsize" property listener keeps the field
 * in step with outside changes.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

public class ClipSpinner extends SpinnerWithBigButtons implements PropertyChangeListener {

	private OrderHandler orderHandler;
	private JTextField text;
	private boolean minspinn;

	public ClipSpinner(OrderHandler orderHandler, boolean minspinn) {
		super(true);
		this.minspinn = minspinn;
		// setOrderHandler writes to text, so the text field must already exist through
		// getTextComponent by this point.
		setOrderHandler(orderHandler);
	}
	
	private void updateTextComponent(int value) {
		text.setText(String.valueOf(value));
	}

	/**
	 * The value goes to the handler first, and the field shows what the handler then reports
	 * rather than the raw argument.
	 */
	public void setValue(int value) {
		if(minspinn) {
			orderHandler.setMinClipSize(value);
			updateTextComponent(orderHandler.getMinClipSize());
		}
		else {
			orderHandler.setClipSize(value);
			updateTextComponent(orderHandler.getClipSize());
		}
	}

	/**
	 * Left empty, so reset changes nothing.
	 */
	@Override
	protected void reset() {
	}

	@Override
	protected void tickUp() {
		// Read, modify and write on the handler: with a clip size of 5, the handler is set to 6
		// and the field shows whatever getClipSize returns afterwards.
		if(minspinn) {
			int minclipsize = orderHandler.getMinClipSize();
			orderHandler.setMinClipSize(minclipsize + 1);
			updateTextComponent(orderHandler.getMinClipSize());
		}
		else {
			int clipsize = orderHandler.getClipSize();
			orderHandler.setClipSize(clipsize + 1);
			updateTextComponent(orderHandler.getClipSize());
		}
	}
	
	@Override
	protected void tickDown() {
		if(minspinn) {
			int minclipsize = orderHandler.getMinClipSize();
			orderHandler.setMinClipSize(minclipsize - 1);
			updateTextComponent(orderHandler.getMinClipSize());
		}
		else {		
			int clipsize = orderHandler.getClipSize();
			orderHandler.setClipSize(clipsize - 1);
			updateTextComponent(orderHandler.getClipSize());
		}
	}

	@Override
	protected void tickUpFast() {
		if(minspinn) {
			int minclipsize = orderHandler.getMinClipSize();
			orderHandler.setMinClipSize(minclipsize + 10);
			updateTextComponent(orderHandler.getMinClipSize());
		}
		else {
			int clipsize = orderHandler.getClipSize();
			orderHandler.setClipSize(clipsize + 10);
			updateTextComponent(orderHandler.getClipSize());
		}
	}
	
	@Override
	protected void tickDownFast() {
		if(minspinn) {
			int minclipsize = orderHandler.getMinClipSize();
			orderHandler.setMinClipSize(minclipsize - 10);
			updateTextComponent(orderHandler.getMinClipSize());
		}
		else {
			int clipsize = orderHandler.getClipSize();
			orderHandler.setClipSize(clipsize - 10);
			updateTextComponent(orderHandler.getClipSize());
		}
	}

	@Override
	public JTextComponent getTextComponent() {
		// The field is created lazily, once, and the same instance is returned on every later
		// call.
		if (text == null) {
			text = new JTextField();
			text.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return text;
	}

	@Override
	protected void handleEditingCompleted() {
		try {
			String s = text.getText();
			// Null or empty text counts as 0, which the check below raises to 1 and writes back,
			// so "" ends as "1". Trimming comes after this check: " 7 " parses as 7, while
			// whitespace alone trims to "" and lands in the catch.
			if (s == null || s.length() == 0) {
				s = "0";
			}
			int value = Integer.parseInt(s.trim());

			// clip size cannot be <1, handle cases where the user may enter 0, empty strings, or other bad inputs
			if (value < 1) {
				value = 1;
				text.setText(String.valueOf(value));
			}

			if(minspinn) {
				orderHandler.setMinClipSize(value);
			} 
			else {
				orderHandler.setClipSize(value);
			}

		} catch (NumberFormatException nfe) {
			// in case the user sets a garbage nondecimal number, default to 1
			if(minspinn) {
				orderHandler.setMinClipSize(1);
			} 
			else {
				orderHandler.setClipSize(1);
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The event's contents are ignored. Both kinds of spinner listen to "clipsize" and simply
		// reread their own value from the handler.
		if (minspinn) {
			text.setText("" + orderHandler.getMinClipSize());	
		}
		else {
			text.setText("" + orderHandler.getClipSize());
		}
	}
	

	public void setOrderHandler(OrderHandler orderHandler) {
		// The old handler is detached first so it stops notifying this spinner. A null handler
		// only detaches and leaves the text unchanged.
		if (this.orderHandler != null) {
			this.orderHandler.removePropertyChangeListener("clipsize", this);
		}

		this.orderHandler = orderHandler;

		if (this.orderHandler != null) {
			this.orderHandler.addPropertyChangeListener("clipsize", this);
			if (minspinn) {
				text.setText("" + orderHandler.getMinClipSize());		
			}
			else {
				text.setText("" + orderHandler.getClipSize());
			}			
			repaint();
		}
	}
}
