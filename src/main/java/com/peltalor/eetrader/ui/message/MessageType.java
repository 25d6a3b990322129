package com.peltalor.eetrader.ui.message;

import java.util.ResourceBundle;

/**
 * A marker for message keys
 * (the display texts are in the messages resource bundle)
 */
public enum MessageType {

    API,
	INTERNAL_ERROR,
	USER_INPUT,
	STRATEGY,
	PRICEALARM, 
	VOLUMEALARM,
	RFQ,
	REJECT,
	CANCEL,
	ORDER,
	ACCOUNT_LIMIT_BREACH,
	FILL,
	PRISM,
	BESTX;
	
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.eetrader.ui.message.messages");

    @Override
    public String toString() { return bundle.getString("TYPE_" + this.name()); }
}
