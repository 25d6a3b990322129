/*
 * Supplies the ticket fields for one algo order type and checks the values entered for them.
 * getParameters builds one AlgoTicketItem per tag of the order type on the first call and returns
 * that same list afterwards, guarded by the populated flag. isAvailable and isEditable both defer
 * to validate, which reads each tag's current value from the ticket model. isAvailableFor always
 * answers false.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;
import com.peltalor.api.ServiceException;
import com.peltalor.tools.ticket.OrderBehaviour;
import com.peltalor.tools.ticket.TicketParameter;
import com.peltalor.tools.ticket.TradeTicketModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class AlgoFieldSource implements OrderBehaviour
{
	private static final Logger logger = Logger.getLogger(AlgoFieldSource.class);

	/**
	 * Built by buildFields on the first getParameters call and null until then.
	 */
	private List<TicketParameter> fields;
	/**
	 * Set after the first build attempt, even a failed one, so the tags are only fetched once.
	 */
	private boolean populated = false;
	protected OrderType algoDefinition;

	public AlgoFieldSource(OrderType algoDefinition)
	{
		this.algoDefinition = algoDefinition;
	}


	@Override
	public List<TicketParameter> getParameters(TradeTicketModel model)
	{
		buildFields(model);
		return fields;
	}


	@Override
	public synchronized boolean isAvailable(TradeTicketModel model)
	{
		return validate(model);
	}

	@Override
	public synchronized boolean isEditable(TradeTicketModel model)
	{
		return validate(model);
	}

	/**
	 * Tags with no value yet are skipped. A VOLUME below 1 or any null value rejects. If the tags
	 * cannot be read, validation accepts.
	 */
	protected synchronized boolean validate(TradeTicketModel model)
	{
		try {
			// Stops at the first value that fails; e.g. a VOLUME of 0 returns false before later
			// tags are looked at.
			for (AlgoTag tag : (Iterable<AlgoTag>) algoDefinition.getAlgoTags()) {
				AlgoValue<? extends Object> val = model.getAlgoValue(tag);
				if(val == null) {
					continue;
				}
				if(tag.getType() == AlgoTag.Type.VOLUME
						&& val.getValue() != null && ((Integer)val.getValue()) < 1) {
					return false;
				}
				if(tag.getType() == AlgoTag.Type.PRICE
						&& (val.getValue() == null)) {
					return false;
				}
				if(val.getValue() == null) {
					return false;
				}
			}
		} catch (ServiceException ae) {
			logger.error("Error validating Algo fields");
			ae.printStackTrace();
			return true;
		}
		return true;
	}

	@Override
	public boolean isAvailableFor(OrderInfo oi, TradeTicketModel model)
	{
		// This behaviour is never offered for an existing order's info.
		return false;
	}


	private void buildFields(TradeTicketModel model)
	{
		try {
			// Later calls return the list from the first call whatever model is passed; the model
			// argument is not read here.
			if (!populated) {
				fields = new ArrayList<TicketParameter>();
				List<AlgoTag> algoTags = algoDefinition.getAlgoTags();
				if (algoTags != null) {
					for (AlgoTag tag : algoTags) {
						AlgoTicketItem item = new AlgoTicketItem(tag);
						fields.add(item);
					}
				}
				populated = true;
			}
		} catch (ServiceException ae) {
			// After a failed tag lookup the list holds the items added so far plus one error item,
			// which AlgoParamPanel turns into an error panel.
			populated = true;
			fields.add(new AlgoTicketItem(ae));
		}
	}

}
