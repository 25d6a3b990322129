/*
 * Singleton that turns items arriving on session list models into MessageCenter posts, and price
 * alarms into alerts. Its constructor fetches up to four named list models from the session and
 * listens to them. intervalAdded drains whichever model fired and converts fills, order
 * notifications, plain messages and RFQs into posts. Static helpers post text and component
 * messages directly, and static flags hold the preferences for what the message bar shows. init
 * needs a SessionContext whose session is already set.
 */
package com.peltalor.eetrader.ui.message;

import com.peltalor.api.Fill;
import com.peltalor.api.OrderManager;
import com.peltalor.api.RFQ;
import com.peltalor.api.Session;
import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.PriceAlarm;
import com.peltalor.generalgui.ui.settings.PriceAlarmMonitor;
import com.peltalor.util.MessageCenter;
import com.peltalor.util.Message;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class MessagePoster implements PriceAlarmMonitor.PriceAlarmListener, ListDataListener {
	
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final String ACLIMIT_BREACHED_SUBTYPE = "ACLIMIT";
	private static MessagePoster instance;

    private MessageCenter messageCenter = MessageCenter.getInstance();

    // Monitors to convert system messages to posted messages
    private DefaultListModel fillsMonitor;
    private DefaultListModel ordersMonitor;
    private DefaultListModel messagesMonitor;
    private final DefaultListModel rfqsMonitor;
 
    // User Preferences
    private static boolean RFQsShownInMessageBar = false;
    /**
     * These flags are private and static, so they are shared across the application and changed
     * only through the static setters below.
     */
    private static boolean ordersShownInMessageBar = false;
    private static boolean fillsShownInMessageBar = false;
    private static boolean tagAlertsShownInMessageBar = false;
    
	public static void init() {
		// Creation is lazy and has no locking; calls after the first do nothing.
		if (instance == null) instance = new MessagePoster();
	}

    private MessagePoster() {
    	final Session session = SessionContext.getSessionContext().getSession();
        this.fillsMonitor = session.getQuoteModel("MessagePosterFillsMonitor");
        this.fillsMonitor.addListDataListener(this);

        // The order monitor exists only when the session has an OrderManager; otherwise it stays
        // null and no order notifications are drained.
        if (session.getOrderManager() != null) {
            this.ordersMonitor = session.getOrderManager().getOrderModelFor("MessagePosterOrderMonitor");
            this.ordersMonitor.addListDataListener(this);
        }

        this.messagesMonitor = session.getOrderModel("MessagePosterMessageMonitor");
        this.messagesMonitor.addListDataListener(this);

        this.rfqsMonitor = session.getFillModel("MessagePosterRfqMonitor");
        this.rfqsMonitor.addListDataListener(this);
        
        // Registers for alarmOn, alarmOff and alarmChanged callbacks from the shared price alarm
        // monitor.
        PriceAlarmMonitor.getInstance().addListener(this);
    }


    /**
     * Interval has been added - either fill, order, message or RFQ has been added
     * @param evt event
     */
    public void intervalAdded(final ListDataEvent evt) {
        final Object source = evt.getSource();

        if (source == this.fillsMonitor) {
            // Each branch locks its model and removes from index 0 until the model is empty, so a
            // burst of additions is posted in arrival order and one event drains everything
            // queued.
            synchronized (this.fillsMonitor) {
                while (this.fillsMonitor.getSize() > 0) {
                    final Fill fill = (Fill) this.fillsMonitor.remove(0);
                    // Fills without a trader account are removed but not posted.
                    if (fill.getTraderAccount() != null) {
                        FillMessage.postFillMessage(fill);
                    }
                }
            }
        } else if (source == this.ordersMonitor) {
            synchronized (this.ordersMonitor) {
                while (this.ordersMonitor.getSize() > 0) {
                    final OrderManager.OrderProgressNotification orderNotification = (OrderManager.OrderProgressNotification) this.ordersMonitor.remove(0);
                    // Order notifications whose order info has no trader account are dropped in
                    // the same way; the rest go to OrderMessage, which can still decline them.
                    if (orderNotification.getOrder().getOrderInfo().getTraderAccount() != null) {
                        OrderMessage.postOrderNotification(orderNotification);
                    }
                }
            }
        } else if (source == this.messagesMonitor) {
            synchronized (this.messagesMonitor) {
                while (this.messagesMonitor.getSize() > 0) {
                    Message msg = (Message) this.messagesMonitor.remove(0);
                    // Plain messages are posted unchanged.
                    messageCenter.post(msg);
                }
            }
        } else if (source == this.rfqsMonitor) {
            synchronized (this.rfqsMonitor) {
                while (this.rfqsMonitor.getSize() > 0) {
                    final RFQ rfq = (RFQ) this.rfqsMonitor.remove(0);
                    // Every RFQ is posted, with no account check.
                    final RfqMessage msg = new RfqMessage(rfq);
                    messageCenter.post(msg);
                }
            }
        }
    }


    /**
     * contents have changed
     * @param evt event
     */
    public void contentsChanged(final ListDataEvent evt) {
    }


    /**
     * Interval has been removed
     * @param evt event
     */
    public void intervalRemoved(final ListDataEvent evt) {
    }

	public void alarmOn(final PriceAlarm alarm, final int type, final Price price) {
		String message;
        message = alarm.getTradable().getFullDisplayName() + " Price ";
        // Type 0 posts nothing. For example, type 2 produces the tradable name followed by " Price
        // LOW " as a price alarm alert with duration 5, and type 3 produces a volume alarm; any
        // type above 3 builds text but posts nothing.
        if (type == 0) {
            return;
        }
        if (type == 1) {
            message += "HIGH ";
        }
        if (type == 2) {
            message += "LOW ";
        }
        if (type == 3) {
            message += "VOLUME";
        }
        
        if (type == 1 || type == 2) {
            MessageCenter.showAlert(message, MessageType.PRICEALARM.toString(), 5);
        }
        if (type == 3) {
            MessageCenter.showAlert(message, MessageType.VOLUMEALARM.toString(), 5);
        }
    }
	
	public void alarmOff(final PriceAlarm alarm) {
		
	}
	
	public void alarmChanged(final PriceAlarm alarm) {
		
	}
	
    /**
     * Posts through showAlert with the type's display text, exactly as postAlertMessage does.
     */
    public static void postMessage(final String message, final MessageType messageType, final int duration) {
        MessageCenter.showAlert(message, messageType.toString(), duration);
    }
    
    /**
     * Posts through MessageCenter.showInfo with the type's display text and the given duration.
     */
    public static void postWarningMessage(final String message, final MessageType messageType, final int duration) {
        MessageCenter.showInfo(message, messageType.toString(), duration);
    }
    
    public static void postAlertMessage(final String message, final MessageType messageType, final int duration) {
        MessageCenter.showAlert(message, messageType.toString(), duration);
    }

    /**
     * Wraps the component, severity and display name in a UserInputMessage and posts it.
     */
    public static void postComponentMessage(final String fullDisplayName, final Message.MessageSeverity severity, final Component label){
        final UserInputMessage message = new UserInputMessage(severity, fullDisplayName, label);   
        MessageCenter.getInstance().post(message);
    }

	public static boolean isRfqsShownInMessageBar() {
		return RFQsShownInMessageBar;
	}

	public static boolean isOrdersShownInMessageBar() {
		return ordersShownInMessageBar;
	}

	public static boolean isFillsShownInMessageBar() {
		return fillsShownInMessageBar;
	}

	public static boolean isTagAlertsShownInMessageBar() {
		return tagAlertsShownInMessageBar;
	}

	public static void setRfqsShownInMessageBar(final boolean rfs) {
		RFQsShownInMessageBar = rfs;
	}

	public static void setOrdersShownInMessageBar(final boolean ordersShownInMessageBar) {
		MessagePoster.ordersShownInMessageBar = ordersShownInMessageBar;
	}

	public static void setFillsShownInMessageBar(final boolean fillsShownInMessageBar) {
		MessagePoster.fillsShownInMessageBar = fillsShownInMessageBar;
	}
	
	public static void setTagAlertsShownInMessageBar(final boolean tagAlIs) {
		tagAlertsShownInMessageBar = tagAlIs;
	}    
}
