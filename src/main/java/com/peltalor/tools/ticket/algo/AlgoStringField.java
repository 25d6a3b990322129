/*
 * Text field for STRING-type algo tags; AlgoParamPanel creates one for each such tag.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.tools.ticket.TradeTicketModel;

import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * String-type algo field
 */
public class AlgoStringField extends JTextField
{
	private static final Logger logger = Logger.getLogger(AlgoStringField.class);

	
	public AlgoStringField(AlgoTag tag, TradeTicketModel model)
	{
	}
	
	
}
