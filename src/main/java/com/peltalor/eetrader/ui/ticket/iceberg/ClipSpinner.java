/*
 * Keeps a text field in step with an OrderHandler's clip size, or with its minimum clip size when
 * the constructor flag is set. Each button tick reads the handler's value, writes it back shifted
 * by 1 or 10, and then displays what the handler now returns. Typed text is written to the handler
 * when editing completes, and the handler's property events refresh the text. The field is created
 * lazily by getTextComponent, which must happen before any tick, edit or event arrives.
 */
package com.peltalor.eetrader.ui.ticket.iceberg;

import com.peltalor.generalgui.ui.comp.SpinnerWithBigButtons;
import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * A Spinner for the order ticket clip
 */
public class ClipSpinner extends SpinnerWithBigButtons implements PropertyChangeListener {
	private OrderHandler orderHandler;
	
	private JTextField valueField;
	
	/**
	 * Chosen once in the constructor; every tick, edit and refresh branches on it to pick the
	 * minimum clip size or the clip size.
	 */
	private boolean minimumMode;

	public ClipSpinner(OrderHandler orderHandler, boolean minspinn) {
		super(true);
		this.orderHandler = orderHandler;
		orderHandler.addPropertyChangeListener(this);
		minimumMode = minspinn;
	}
	
	private void showValue(int value) {
		valueField.setText(String.valueOf(value));
	}

	@Override
	protected void tickDown() {
		if (minimumMode) {
			int clip = orderHandler.getMinClipSize();
			orderHandler.setMinClipSize(clip-1);
			// Reads the value back rather than showing clip-1, so whatever the handler actually
			// stores is what appears.
			showValue(orderHandler.getMinClipSize());
		}
		else {
			int clip = orderHandler.getClipSize();
			orderHandler.setClipSize(clip-1);
			showValue(orderHandler.getClipSize());
		}
	}

	@Override
	protected void tickUp() {
		if (minimumMode) {
			int clip = orderHandler.getMinClipSize();
			orderHandler.setMinClipSize(clip+1);
			showValue(orderHandler.getMinClipSize());
		}
		else {
			int clip = orderHandler.getClipSize();
			orderHandler.setClipSize(clip+1);
			showValue(orderHandler.getClipSize());
		}
	}

	@Override
	protected void tickUpFast() {
		if (minimumMode) {
			int clip = orderHandler.getMinClipSize();
			orderHandler.setMinClipSize(clip+10);
			showValue(orderHandler.getMinClipSize());
		}
		else {
			int clip = orderHandler.getClipSize();
			orderHandler.setClipSize(clip+10);
			showValue(orderHandler.getClipSize());
		}
	}

	@Override
	protected void tickDownFast() {
		if (minimumMode) {
			int clip = orderHandler.getMinClipSize();
			orderHandler.setMinClipSize(clip-10);
			showValue(orderHandler.getMinClipSize());
		}
		else {
			int clip = orderHandler.getClipSize();
			orderHandler.setClipSize(clip-10);
			showValue(orderHandler.getClipSize());
		}
	}
		
	// nothing to reset - just a number spinner
	@Override
	protected void reset() {
	}


	@Override
	public JTextComponent getTextComponent() {
		// Created once and reused; showValue, handleEditingCompleted and propertyChange all write
		// to this same instance.
		if (valueField == null) {
			valueField = new JTextField();
			valueField.setHorizontalAlignment(JTextField.CENTER);
		}
		return valueField;
	}

	@Override
	protected void handleEditingCompleted() {
		try {
			String text = valueField.getText();
			if (text==null || text.length()==0)
				text = "0";
			
			// Empty input became "0" above and is raised to 1 here; "-5" also becomes 1, and the
			// field is rewritten to show it. Non-numeric text such as "abc" throws, and the catch
			// sets the handler to 1 without touching the field.
			int clip = Integer.parseInt(text.trim());			
			if (clip<1) {
				clip = 1;
				valueField.setText(String.valueOf(clip));
			}
			
			if (minimumMode)
				orderHandler.setMinClipSize(clip);
			else		
				orderHandler.setClipSize(clip);
		}
		catch (NumberFormatException e) {
			// set clip at 1
			if (minimumMode)
				orderHandler.setMinClipSize(1);
			else
				orderHandler.setClipSize(1);
		}
	}

	/**
	 * Called by the OrderHandler when one of its properties changes.
	 * We display the current clip size in the text field
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Rereads from the handler whichever property changed, so the field shows the handler's
		// current value after any update.
		if (minimumMode)
			valueField.setText(""+orderHandler.getMinClipSize());		
		else
			valueField.setText(""+orderHandler.getClipSize());
	}
}
