/*
 * Ticket parameter standing for either one algo tag or a failure to load the tags. The tag form
 * takes its name from the tag's display name and its parameter type from the tag's type. The error
 * form carries the ServiceException so AlgoParamPanel can show an error panel in place of the
 * fields.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.ServiceException;
import com.peltalor.tools.ticket.ParameterType;
import com.peltalor.tools.ticket.TicketParameter;
import com.peltalor.tools.ticket.TradeTicketModel;

import org.apache.log4j.Logger;

/**
 * Ticket item driven by AlgoTags.
 */
public class AlgoTicketItem extends TicketParameter
{
	private static final Logger logger = Logger.getLogger(AlgoTicketItem.class);

	private AlgoTag tag;
	/**
	 * Null for tag-based items; set only by the error constructor, which leaves tag null.
	 */
	private ServiceException error;


	/**
	 * Creates a ticket item based on an AlgoTag
	 */

	public AlgoTicketItem(AlgoTag tag)
	{
		super(tag.getDisplayName(), typeFor(tag));
		this.tag = tag;
	}

	public AlgoTicketItem(ServiceException ae)
	{
		super(ae.getLocalizedMessage(), ParameterType.ERROR);
		this.error = ae;
	}


	private static ParameterType typeFor(AlgoTag tag)
	{
		AlgoTag.Type type = tag.getType();
		// DATE_AND_TIME and any other unlisted type fall back to FREE_TEXT.
		switch (type) {
			case STRING:
				return ParameterType.FREE_TEXT;
			case ENUM:
				return ParameterType.SELECTION_WIDGET;
			case VOLUME:
				return ParameterType.VOLUME_SPINNER;
			case PRICE:
				return ParameterType.PRICE_SPINNER;
			case NUMBER:
				return ParameterType.NUMBER;
			default:
				return ParameterType.FREE_TEXT;
		}
	}

	@Override
	public void update(TradeTicketModel model)
	{
		// Algo fields stay alterable whatever the model holds.
		canBeAltered = true;
	}

	public AlgoTag getTag()
	{
		return tag;
	}

	public ServiceException getError()
	{
		return error;
	}

}
