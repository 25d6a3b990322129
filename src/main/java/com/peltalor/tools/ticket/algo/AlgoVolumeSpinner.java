/*
 * Large-button volume spinner for an algo VOLUME tag whose displayed number tracks the model's lot
 * count. Ticks, reset and typed edits go through applyValue, which writes a non-negative value to
 * the model and then calls setValue. setValue also runs on every model property change; it
 * replaces the value with model.getLots(), stores that in the model and shows it. getTextComponent
 * creates the text field on first request.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.Order;
import com.peltalor.generalgui.jwt.docs.DigitDocument;
import com.peltalor.generalgui.ui.comp.SpinnerWithBigButtons;
import com.peltalor.tools.ticket.TicketUtil;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Volume spinner input from an algo tag.
 */
public class AlgoVolumeSpinner extends SpinnerWithBigButtons implements Disposable, PropertyChangeListener
{
	private JTextField textField;
	private AlgoTag tag;
	private TradeTicketModel model;
	/**
	 * Last value shown; the tick methods step from it, so the constructor sets it before any tick
	 * can run.
	 */
	private AlgoValue<Integer> value;


	public AlgoVolumeSpinner(AlgoTag volumeTag, TradeTicketModel model)
	{
		super(true);
		this.setTitle(volumeTag.getDisplayName());
		this.tag = volumeTag;
		this.model = model;
		// Registered for every model property, so any model change reshows the lot count.
		model.addPropertyChangeListener(this);
		TicketUtil.applyLargeSpinnerStyle(this);
		setValue(model.getAlgoValue(volumeTag));
		updateEnabled();
	}

	public void setValue(AlgoValue<Integer> value)
	{
		if (value == null) {
			value = new AlgoValue<Integer>(tag, 0);
		}

		// A negative value, e.g. from ticking down at 0, changes nothing and leaves the old text.
		if(value.getValue() >= 0) {
			// The shown value always follows the model's lots
			value = new AlgoValue<Integer>(tag, model.getLots());
			model.setAlgoValue(value);
			this.value = value;
			// Text is updated on the event dispatch thread; other threads capture the string first
			// and pass it over with invokeLater.
			if (SwingUtilities.isEventDispatchThread()) {
				showText(Integer.toString(this.value.getValue()));
			} else {
				final String text = Integer.toString(this.value.getValue());
				SwingUtilities.invokeLater(new Runnable() {@Override public void run() {showText(text);}});
			}
		}
	}

	private void showText(String text)
	{
		textField.setText(text);
		textField.repaint();
	}

	/**
	 * Writes a non-negative requested value to the model, then lets setValue decide what is shown.
	 */
	private void applyValue(AlgoValue<Integer> newValue)
	{
		if (newValue.getValue() >= 0) {
			model.setAlgoValue(newValue);
		}
		setValue(newValue);
	}


	private class FieldFocusListener extends FocusAdapter
	{
		@Override
		public void focusGained(FocusEvent e)
		{
			textField.selectAll();
			textField.setOpaque(true);
			textField.repaint();
		}
	}


	@Override
	public JTextComponent getTextComponent()
	{
		// Created once on first request and reused afterwards.
		if (textField == null) {
			textField = new JTextField();
			textField.setDocument(new DigitDocument(5));
			textField.setHorizontalAlignment(SwingConstants.CENTER);
			textField.addFocusListener(new FieldFocusListener());
			// A null transfer handler turns off cut, copy, paste and drag into the field.
			textField.setTransferHandler(null);
			textField.setFont(TicketUtil.SPINNER_FONT);
		}

		return textField;
	}

	@Override
	protected void tickUp()
	{
		int i = value.getValue();
		i++;
		applyValue(new AlgoValue<Integer>(tag, i));
	}

	@Override
	protected void tickDown()
	{
		int i = value.getValue();
		i--;
		applyValue(new AlgoValue<Integer>(tag, i));
	}

	@Override
	protected void tickUpFast()
	{
		int i = value.getValue();
		// Fast ticks step by 10; e.g. 3 goes to 13 or, downwards, to -7, which applyValue does not
		// store.
		i += 10;
		applyValue(new AlgoValue<Integer>(tag, i));
	}

	@Override
	protected void tickDownFast()
	{
		int i = value.getValue();
		i -= 10;
		applyValue(new AlgoValue<Integer>(tag, i));
	}

	@Override
	protected void reset()
	{
		applyValue(new AlgoValue<Integer>(tag, 0));
	}

	@Override
	protected void handleEditingCompleted()
	{
		String s = textField.getText();
		// Empty or non-numeric text counts as 0, so applyValue writes 0 to the model.
		int i = 0;
		try {
			i = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// i = 0
		}
		applyValue(new AlgoValue<Integer>(tag, i));
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// The tag's value is only passed on; setValue then shows the lot count.
		setValue(model.getAlgoValue(tag));
	}

	@Override
	public void dispose()
	{
		model.removePropertyChangeListener(tag.getTag(), this);
		super.dispose();
	}


	private void updateEnabled()
	{
		// Enabled only if the selected order's amendable fields mask has bit 4 set
		boolean enabled = true;
		Order op = model.getSelectedOrder();
		if ((op != null) && (op.getOrderInfo() != null)) {
			int fieldMask = op.getOrderInfo().getAmendableFields();
			enabled = (fieldMask & 4) != 0;
		}
		
		Component[] comps = this.getComponents();
		for(Component comp : comps) {
			comp.setEnabled(enabled);
		}
		this.setEnabled(enabled);
	}

}
