/*
 * Swing panel holding a numeric spinner bound both ways to one algo tag in the ticket model.
 * Spinner changes are written to the model through stateChanged, and model property changes for
 * the tag's name are pulled back in through refreshValue. dispose must be called to detach both
 * listeners. The panel is disabled when the selected order's amendable-fields mask does not allow
 * this field.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.Order;
import com.peltalor.generalgui.util.NumberSpinner;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * Spinner to input arbitrary numbers in an algo field.
 */
public class AlgoNumberSpinner extends JPanel implements Disposable, PropertyChangeListener, ChangeListener
{
	private static final Logger logger = Logger.getLogger(AlgoNumberSpinner.class);

	private JSpinner spinner;
	private AlgoTag tag;
	private TradeTicketModel model;
	private SpinnerNumberModel numberModel;
	

	public AlgoNumberSpinner(AlgoTag tag, TradeTicketModel model)
	{
		this.setLayout(new BorderLayout());
		// Range is -99999 to 99999 in steps of 1, starting at 0.
		numberModel = new SpinnerNumberModel(0, -99999, 99999, 1);
		spinner = NumberSpinner.create(numberModel, false);
		this.add(spinner);
		this.tag = tag;
		this.model = model;
		// Listens only to the property named after this tag, so edits to other tags do not refresh
		// it.
		model.addPropertyChangeListener(tag.getTag(), this);
		numberModel.addChangeListener(this);
		// Loading a model value that differs from 0 fires stateChanged, which writes the same
		// value back to the model.
		refreshValue();
		updateEnabled();
	}


	public void refreshValue()
	{
		AlgoValue<? extends Object> val = 
			(AlgoValue<? extends Object>)(model.getAlgoValue(tag));
		// With no value in the model yet the spinner shows 0.
		if (val == null) {
			val = new AlgoValue<Integer>(tag, 0);
		}
		numberModel.setValue(val.getValue());
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		refreshValue();
	}

	@Override
	public void dispose()
	{
		model.removePropertyChangeListener(tag.getTag(), this);
		numberModel.removeChangeListener(this);
	}
	

	@Override
	public void stateChanged(ChangeEvent e)
	{
		// Each spinner change replaces the tag's value in the model with a new AlgoValue.
		model.setAlgoValue(new AlgoValue(tag, numberModel.getValue()));
	}

	@Override
	public void setToolTipText(String tip)
	{
		spinner.setToolTipText(tip);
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
		
		// Disabling the children as well as the panel is what greys out the spinner itself.
		Component[] comps = this.getComponents();
		for(Component comp : comps) {
			comp.setEnabled(enabled);
		}
		this.setEnabled(enabled);
	}

}
