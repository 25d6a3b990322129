/*
 * Turns a fill into a message posted to the shared MessageCenter, with the text chosen by what the
 * fill is linked to. A fill with an order gives an INFO fill message that carries the fill and its
 * user name. A fill with only a tradable gives the external variant. A fill with neither gives a
 * plain ALERT with no fill attached.
 */
package com.peltalor.eetrader.ui.message;

import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.Tradable;
import com.peltalor.util.MessageCenter;
import com.peltalor.util.Message;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class FillMessage extends Message {
	
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private final static String FILLMESSAGE = bundle.getString("FillMessage");
	private final static String EXTERNAL_FILLMESSAGE = bundle.getString("ExternalFillMessage");
	private final static String FILL_ERROR  = bundle.getString("FillError");

	private Fill fill;
	private String userName;

	private FillMessage(final String text, Fill fill) {
		super(MessageSeverity.INFO, MessageType.FILL.toString(), text);
		this.fill = fill;
		// The user name is read once here, so the message keeps the value the fill had when it was
		// posted.
		userName = fill.getUserName();
	}
		
	public static void postFillMessage(final Fill fill) {
		Message message;
		final Order order = fill.getOrder();
		if (order != null) {
			message = new FillMessage(MessageFormat.format(FILLMESSAGE, order.getOrderInfo().getPATSId()), fill);
		} else {
			final Tradable tradable = fill.getTradable();
			if (tradable != null) {
				message = new FillMessage(MessageFormat.format(EXTERNAL_FILLMESSAGE, tradable.getFullDisplayName()), fill);
			} else {
				// This is a plain Message, not a FillMessage, so listeners cannot get the fill or
				// user name back from it.
				message = new Message(MessageSeverity.ALERT, MessageType.API.toString(), FILL_ERROR);
			}
		}
		MessageCenter.getInstance().post(message);
	}

	public Fill getFill() {
		return fill;
	}

	public String getUserName() {
		return userName;
	}	
}
