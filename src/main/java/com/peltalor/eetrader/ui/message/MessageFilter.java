package com.peltalor.eetrader.ui.message;

import com.peltalor.api.Fill;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.util.Filter;
import com.peltalor.util.Message;

import java.awt.Component;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The Class MessageFilter filters messages and posts relevant messages to the eetrader client
 */
public abstract class MessageFilter implements Filter<com.peltalor.util.Message> {

	// logger
	private static final Logger logger = Logger.getLogger(MessageFilter.class);  

	/** component used for posting messages */
	private Component errorComp;

	public MessageFilter(Component errorComp) {
		this.errorComp = errorComp;
	}

	/**
	 * All messages pass through here to see if they need to be posted.
	 * 
	 * @param message Message to be potentially posted
	 * 
	 * @return true if the message will be posted
	 */
	public boolean accepts(com.peltalor.util.Message message) {
		// Subclass checks run in this order and the first match decides; any other message type is
		// always accepted.
		if (message instanceof OrderMessage)
			return acceptOrderMessage((OrderMessage) message);
		if (message instanceof FillMessage)
			return acceptFillMessage((FillMessage) message);
		if (message instanceof RfqMessage)
			return acceptsRfqMessage((RfqMessage) message);
		if (message instanceof UserInputMessage)
			return acceptUserMessage((UserInputMessage)message);
		return true;
	}

	/**
	 * Checks if the tradable is relevant to this filter.
	 * 
	 * @param tradable the tradable to check
	 * 
	 * @return true, if the tradable is relevant
	 */
	public abstract boolean isTradableRelevant(Tradable tradable);

	/**
	 * Accepts order messages. The following procedures are in place to determine if the message
	 * should be posted.
	 * 
	 * If the tradable of the message is not relevant, the message is not posted Alerts are always
	 * posted Any other type of message is posted if the settings are on the graph that it should be
	 * posted
	 * 
	 * @param orderMessage the order message
	 * 
	 * @return true, if post message
	 */
	private boolean acceptOrderMessage(OrderMessage orderMessage) {
		// An order message with no order or no tradable cannot be scoped, so it is posted rather
		// than dropped.
		if (orderMessage.getOrder() == null || orderMessage.getOrder().getTradable() == null) // if
																			// there is no order or
																			// the order tradable
																			// is null
			return true;
		if (!isTradableRelevant(orderMessage.getOrder().getTradable())) // if tradable is not
																			// relevant
			return false;
		// To get here the tradable is relevant so just check the flags
		if (orderMessage.getSeverity() == Message.MessageSeverity.ALERT) {
			// the alert only gets put up if:
			// tag alerts land in the message bar or I entered the tag
			if (MessagePoster.isTagAlertsShownInMessageBar()) {
				return true;
			}
			// The alert shows only when the session user matches the order owner's user, ignoring
			// case. A null owner or user name here throws.
			return SessionContext
					.getSessionContext()
					.getSession()
					.getUserName2().equalsIgnoreCase(orderMessage.getOrder()
							.getOrderInfo().getUser());
		} else {
			// Non-alert order messages for a relevant tradable depend only on the
			// orders-in-message-bar setting.
			return MessagePoster.isOrdersShownInMessageBar();
		}
	}

	/**
	 * Accepts fill messages
	 * 
	 * @param fillMessage the fill message to check
	 * 
	 * @return true, if should be posted
	 * 
	 */
	private boolean acceptFillMessage(FillMessage fillMessage) {
		Fill fill = fillMessage.getFill();
		// Unlike order and rfq messages, a fill with no fill or no tradable is never posted.
		if (fill == null || fill.getTradable() == null) // if there is no fill or
			// the fill tradable
			// is null
			return false;
		if (!isTradableRelevant(fill.getTradable())) // if tradable is not
			// relevant
			return false;
		// To get here the tradable is relevant so just check the flag
		return MessagePoster.isFillsShownInMessageBar();
	}

	/**
	 * Determine if a user error message should be posted. Only accepted if the error message's
	 * window is the same window as this message filter. Ie, if this was used as a new ticket
	 * listener, it would only post error messages in the ticket window that raised it.
	 * 
	 * @param userMessage the user message to check
	 * 
	 * @return true, if should be posted
	 */
	private boolean acceptUserMessage(UserInputMessage userMessage) {
		Component component = userMessage.getComponent();
		// A user message with no component cannot be matched to a window, so it is dropped.
		if (component == null) {
			// messages without a component are not posted
			return false;
		}
		// Posted only when both components share the same window ancestor. If neither has one,
		// both ancestors are null and the message is still accepted.
		return SwingUtilities.getWindowAncestor(component) == SwingUtilities
				.getWindowAncestor(errorComp);
	}
	
	/**
	 * Returns true if the rfq message passed in should be posted
	 * @param message the rfq message to check
	 * @return true, if should be posted
	 */
	private boolean acceptsRfqMessage(RfqMessage message) {
		// The rfq setting is checked first, so when it is off no rfq message is posted, even one
		// without a tradable.
		if (!MessagePoster.isRfqsShownInMessageBar()) {
			return false;
		}
		// An rfq with no rfq or no tradable is posted whenever the rfq setting is on.
		if (message.getRfq() == null || message.getRfq().getTradable() == null) {
			// if there is no rfq or the rfq tradable is null then return true
			return true;
		}
		return isTradableRelevant(message.getRfq().getTradable());
	}
}
