/*
 * Wraps an RFQ as an INFO message whose text comes from the RFQMessage resource. That resource is
 * filled with the tradable's name, old volume, price precision and time, and the RFQ stays
 * available through getRfq.
 */
package com.peltalor.eetrader.ui.message;

import com.peltalor.api.RFQ;
import com.peltalor.util.Message;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

public class RfqMessage extends Message {
	
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	/**
	 * Twelve-hour time with seconds and an AM/PM marker.
	 */
	private static final DateFormat rfqTimeFormat = new SimpleDateFormat ("h:mm:ss a");
	private RFQ rfq;
	
	public RfqMessage(final RFQ rfq) {
		super(MessageSeverity.INFO, 
			  MessageType.RFQ.toString(), 
			  bundle, 
			  "RFQMessage",  
			  new Object[] { rfq.getTradable().getFullDisplayName(),
					 rfq.getOldVolume(),
					 rfq.getPrice().getPrecision(), 
					 rfqTimeFormat.format(rfq.getTime())
					});
		this.rfq = rfq;
	}

	public RFQ getRfq() {
		return this.rfq;
	}
}
