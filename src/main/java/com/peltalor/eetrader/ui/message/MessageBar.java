/*
 * A one-line status bar that shows the newest relevant message, or the selected strategy's
 * description when no message applies. The current message comes first from the MessageCenter
 * filtered view, then from this bar's own RecentMessageModel of up to five filtered messages,
 * where a message counts only for its first three seconds. Redraws are triggered by model events,
 * order handler property changes and a shared once-a-second timer that walks weak references to
 * every constructed bar. An acknowledge button appears for stateful messages awaiting
 * acknowledgement.
 */
package com.peltalor.eetrader.ui.message;

import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.ToolDescriptor;
import com.peltalor.generalgui.ui.comp.button.HelpButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.util.MessageCenter;
import com.peltalor.util.Message;
import com.peltalor.util.StatefulMessage;
import com.peltalor.util.Filter;
import com.peltalor.util.help.HelpManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class MessageBar extends TimerPanel implements PropertyChangeListener, ListDataListener {

	private static final Logger LOGGER = Logger.getLogger(MessageBar.class);
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");


    private static final int MESSAGE_ACKNOWLEDGE_TIMEOUT = 3000;

	/**
	 * A single scheduler thread is shared by all bars, so each tick refreshes them one after
	 * another.
	 */
	private static final ScheduledExecutorService SCHEDULED_EXECUTOR_SERVICE = Executors.newScheduledThreadPool(1);
	/**
	 * Weak references let a bar be garbage collected without an explicit unregister; cleared
	 * entries are dropped on the next tick.
	 */
	private static final List<WeakReference<MessageBar>> MESSAGE_BARS = new ArrayList<WeakReference<MessageBar>>();

	static { // refresh all live message bars once a second
		// An initial delay of 0 and a one-second period keep the three-second expiry in
		// getCurrentMessage and the flash colours in MessageColors moving even when no new message
		// arrives.
		SCHEDULED_EXECUTOR_SERVICE.scheduleAtFixedRate(new Runnable() {			
			@Override
			public void run() {
				Iterator<WeakReference<MessageBar>> i = MESSAGE_BARS.iterator();
				while (i.hasNext()) {
					MessageBar mb = i.next().get();
					if (mb != null) {
						mb.updateDisplay();
					} else {
						i.remove();
					}
				}				
			}
			
		}, 0, 1, TimeUnit.SECONDS);
	}
	
    private final JLabel messageLabel = new JLabel();
    private String strategyName = "";
    private RecentMessageModel messageModel;
	private final HelpButton helpButton = new HelpButton();
	private final JButton messageButton = new JButton();
	private final JButton ackButton = new JButton(BUNDLE.getString("MessageBarAckButton"));	
	private OrderHandler orderHandler;

    public MessageBar(final Filter<Message> filter) {
    	// Keeps at most five messages accepted by the filter; a null filter accepts every message.
    	messageModel = new RecentMessageModel(5, filter);
        initComponents();
        messageModel.addListDataListener(this);
        // From here on the static timer refreshes this bar each second until the bar is collected.
        MESSAGE_BARS.add(new WeakReference<MessageBar>(this));
    } 	
    
	/**
	 * Binds the help id to the help button; when the session has no help manager, the call does
	 * nothing.
	 */
	public void showHelp(final String helpId) {
		final HelpManager helpManager = 
			SessionContext.getSessionContext().getHelpHandler();
		
		if (helpManager != null) {
			helpManager.enableButtonHelp(helpButton, helpId);
		}
	}
	/**
     * Interval has been added
     * @param e event
     */
    public void intervalAdded(final ListDataEvent e) {
        updateDisplay();
    }

    /**
     * Interval has been removed
     * @param e event
     */
    public void intervalRemoved(final ListDataEvent e) {
        updateDisplay();
    }

    /**
     * contents have changed
     * @param e event
     */
    public void contentsChanged(final ListDataEvent e) {
        updateDisplay();
    }

    /**
     * A null handler clears the strategy name and returns before updateDisplay, so the label
     * changes only on the next refresh. A handler whose selected tradable is a Strategy puts that
     * strategy's description on the label whenever no message is current.
     */
    public void setOrderHandler(final OrderHandler orderHandler) {
        this.orderHandler = orderHandler;
        if (orderHandler == null) {
            strategyName = "";;
            return;
        }
        orderHandler.addPropertyChangeListener(this);

        final Tradable tradable = orderHandler.getSelectedTradable();
        if (tradable instanceof Strategy) {
            strategyName = ((Strategy)tradable).getDescription();
        } else {
            strategyName = "";
        }
        updateDisplay();
    }

    /**
     * Order handler property has changed
     * @param evt event describing property change
     */
    public void propertyChange(final PropertyChangeEvent evt) {
        // Only selectedTradable recomputes the strategy name; every other property change just
        // redraws.
        if (evt.getPropertyName().equals("selectedTradable")) {
            if (orderHandler == null) {
                strategyName = "";;
                return;
            }

            final Tradable tradable = orderHandler.getSelectedTradable();
            if (tradable instanceof Strategy) {
                strategyName = ((Strategy)tradable).getDescription();
            } else {
                strategyName = "";
            }
        }
        updateDisplay();
    }

	private void initComponents() {
	    
		this.ackButton.setMargin(new Insets(0, 0, 0, 0));
		this.ackButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(final ActionEvent e) { 
				// Acknowledges the message the bar currently shows. The next refresh hides the
				// button once the message's state leaves AWAITING_ACKNOWLEDGEMENT.
				final Message message = getCurrentMessage();
				if (message instanceof StatefulMessage) {
					((StatefulMessage) message).acknowledge();
				}
			}			
		});
		this.ackButton.setBackground(Color.GREEN);
		this.ackButton.setVisible(false);
		
		this.messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.messageLabel.setOpaque(false);
		this.messageLabel.setBorder(BorderFactory.createLineBorder(Color.GRAY));

		// Without a registered "Message" tool, the left button gets no action and no icon.
		final ToolDescriptor messageTool = ToolBarModel.getInstance().findTool("Message");

		if (messageTool != null) {
			this.messageButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent event) {
					final DesktopController desktopController = DesktopController.getInstance();
					if (desktopController.getActiveDesktop() == null) {
						// create a desktop if none is active
						desktopController.setActiveDesktop(desktopController.createDefaultDesktop());
					}
					// The window goes into the active desktop, which the step above guarantees
					// exists.
					final ManagedWindow managedWindow = messageTool.createWindow();
					desktopController.getActiveDesktop().addWindow(managedWindow);
				}
			});

			final Image imageMessage = ImageLoader.loadAwtImage(getClass(), "/com/peltalor/generalgui/images/messages.png");
			final int size = IS_4K_DISPLAY ? 24 : 16;
			final Image scaledInstance = imageMessage.getScaledInstance(size, size, Image.SCALE_SMOOTH);
			
			this.messageButton.setMargin(new Insets(0, 0, 0, 0));
			this.messageButton.setIcon(new ImageIcon(scaledInstance));
		}
		
		
		// The message button sits on the left, the label with the acknowledge button to its right
		// sits in the centre, and the help button sits on the right.
		setLayout(new BorderLayout());
		final JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(this.messageLabel, BorderLayout.CENTER);		
		centerPanel.add(this.ackButton, BorderLayout.EAST);
		
		add(centerPanel, BorderLayout.CENTER);
		add(this.helpButton, BorderLayout.EAST);	
		add(this.messageButton, BorderLayout.WEST);	
	}
	
	private void updateDisplay() {
		final Message message = getCurrentMessage();
		
		// The instanceof test also hides the button when there is no current message.
		this.ackButton.setVisible(message instanceof StatefulMessage && 
				((StatefulMessage)message).getState() == StatefulMessage.MessageState.AWAITING_ACKNOWLEDGEMENT);
		
		// With no current message, the label turns transparent and shows the strategy name, which
		// is empty when no Strategy is selected.
		if (message == null) {
        	this.messageLabel.setText(strategyName);
        	messageLabel.setOpaque(false);
		} else {
			// Element 0 is the text colour and element 1 is the background.
			final Color[] c = MessageColors.getColors(message);
			messageLabel.setOpaque(true);
			messageLabel.setBackground(c[1]);
			messageLabel.setForeground(c[0]);
			messageLabel.setText(message.getText());
		}		
	}
	
	private Message getCurrentMessage() {
		Message message = null;
		
		// A non-empty filtered view wins, and its first element is shown with no time limit.
		final ListModel filteredView = MessageCenter.getInstance().getFilteredView();
		if (filteredView.getSize() > 0) {
			message = (Message) filteredView.getElementAt(0);
		} else if (messageModel.getSize() > 0) {
			message = (Message) messageModel.getElementAt(0);
			// Flash alert levels for 3 seconds
			final boolean past3seconds = (System.currentTimeMillis() - message.getCreatedAt().getTime() > MESSAGE_ACKNOWLEDGE_TIMEOUT);
			// For example, a recent message created 2500 ms ago is shown, while one created 3500
			// ms ago yields null, so the strategy name comes back.
			if (past3seconds) {
				message = null;
			}
		} 
		return message;
	}
	
    /**
     * Detaches from the recent model and stops it listening to the MessageCenter. The bar's weak
     * reference stays in the timer list until the bar is collected, so the timer can still call
     * updateDisplay.
     */
    public void dispose() {
        this.messageModel.removeListDataListener(this);
        this.messageModel.stopListening();
    }	
}
