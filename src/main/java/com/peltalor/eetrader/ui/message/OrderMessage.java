/*
 * Maps an order progress notification to an OrderMessage and posts it to the MessageCenter.
 * postOrderNotification drops RFQ orders and unknown notification types. It then picks a resource
 * key, severity and message type for each notification, builds a description, and formats the text
 * with the order and that description. The order is kept on the message and returned by getOrder.
 */
package com.peltalor.eetrader.ui.message;

import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderManager;
import com.peltalor.util.MessageCenter;
import com.peltalor.util.Message;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class OrderMessage extends Message {
	
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private final Order order;
	
	public OrderMessage(final MessageSeverity severity, final MessageType messageType, final String text, final Order order) {
		super(severity, messageType.toString(), text);
		this.order = order;
	}
	
	public static void postOrderNotification(final OrderManager.OrderProgressNotification orderNotification) {
        final Order order = orderNotification.getOrder();
        // A null order type is not treated as RFQ and continues to the switch.
        final OrderType orderType = order.getOrderType();

        // test if we should really post this message
        if (orderType != null && orderType.getOrderTypeId() == OrderType.ORDER_TYPE_RFQ) {
            return;
        }

        // ORDER is the default type; rejections, cancellation with a reason and limit breaches
        // override it below.
        MessageType messageType = MessageType.ORDER;
        Message.MessageSeverity severity;
        String resourceId;
        
		// Received and amendment-received notifications are INFO; every rejection and the limit
		// breach are ALERT.
		switch (orderNotification.getType()) {
        
	        case OrderManager.OrderProgressNotification.ORDER_RECEIVED: {
	            resourceId = "OrderReceivedProgress";
	            severity = MessageSeverity.INFO;
	            break;
	        }
	        case OrderManager.OrderProgressNotification.ORDER_AMENDMENT_RECEIVED: {
	            resourceId = "OrderAmendmentReceivedProgress";
	            severity = MessageSeverity.INFO;
	            break;
	        }
	        case OrderManager.OrderProgressNotification.ORDER_CANCELLATION_RECEIVED: {
	        	resourceId = "OrderCancellationReceivedProgress";
	        	severity = MessageSeverity.INFO;
	        	// For example, a fix algo order cancelled with reason text becomes an ALERT of
	        	// type CANCEL keyed OrderCancellationWithMessageReceived, while a plain
	        	// cancellation stays INFO of type ORDER.
	        	if (isFixAlgoWithReason(order)) {
	        		// a fix algo cancellation carrying a reason is reported as an alert
	        		resourceId = "OrderCancellationWithMessageReceived";
	        		severity = MessageSeverity.ALERT;
	        		messageType = MessageType.CANCEL;
	        	}
	        	break;
	        }
	        case OrderManager.OrderProgressNotification.ORDER_REJECTED: {
	            resourceId = "OrderRejectedProgress";
	            severity = MessageSeverity.ALERT;
	            messageType = MessageType.REJECT;
	            break;
	        }
	        case OrderManager.OrderProgressNotification.ORDER_AMENDMENT_REJECTED: {
	            resourceId = "OrderAmendmentRejectedProgress";
	            severity = MessageSeverity.ALERT;
	            messageType = MessageType.REJECT;
	            break;
	        }
	        case OrderManager.OrderProgressNotification.ORDER_CANCELLATION_REJECTED: {
	            resourceId = "OrderCancellationRejectedProgress";
	            severity = MessageSeverity.ALERT;
	            messageType = MessageType.REJECT;
	            break;
	        }
	        case OrderManager.OrderProgressNotification.ORDER_ACCOUNT_LIMIT_BREACH: {
	        	resourceId = "AccountLimitBreachMessage";
	        	severity = MessageSeverity.ALERT;
	        	messageType = MessageType.ACCOUNT_LIMIT_BREACH;
	        	break;
	        }
	
	        // Any other notification type posts nothing.
	        default: return;
		}

        // The description defaults to the trader account's full display name, or stays empty when
        // there is no account.
        String description = "";
		if (order.getOrderInfo().getTraderAccount() != null) {
			description = order.getOrderInfo().getTraderAccount().getFullDisplayName();
		}
		// For REJECT and CANCEL, the order's reason replaces the description, even when the reason
		// is null.
		if (messageType == MessageType.REJECT || messageType == MessageType.CANCEL) {
			description = order.getOrderInfo().getReason();
		}

		// The resource pattern receives the order as argument 0 and the description as argument 1.
		final OrderMessage message = new OrderMessage(
			severity,
			messageType,
			MessageFormat.format(BUNDLE.getString(resourceId), order, description),
			order
		);
		MessageCenter.getInstance().post(message);		
	}

	public Order getOrder() {
		return order;
	}
	
	/**
	 * True only for a fix algo order whose reason is non-empty. An order without an order type
	 * yields false.
	 */
	private static boolean isFixAlgoWithReason(final Order order) {
		boolean rejected = false;
        if (order.getOrderType() != null && OrderType.isFixAlgo(order.getOrderType().getOrderTypeId())) {
        	final String reason = order.getOrderInfo().getReason();
        	if (reason != null && reason.length() > 0) {
        		rejected = true;
        	}
        }
		return rejected;
	}
}
