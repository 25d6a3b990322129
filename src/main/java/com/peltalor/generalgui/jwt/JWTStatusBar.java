package com.peltalor.generalgui.jwt;

import com.peltalor.generalgui.ui.comp.button.HelpButton;
import com.peltalor.generalgui.ui.icons.TriangleIcon;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.util.Disposable;
import com.peltalor.util.Message;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Status bar that displays messages until they have expired.
 * All instances are registered with one global timer that polls
 * them to refresh the display.
 */
public class JWTStatusBar extends JPanel implements Disposable {
	
	private static final org.apache.log4j.Logger logger = 
    org.apache.log4j.Logger.getLogger(JWTStatusBar.class);
	
	/**
	 * The global timer polls all bars once a second; the message shown can lag by up to this long.
	 */
	private final static int HIBERNATION_INTERVAL = 1000;
	
	private final static int MINIMAL_OBJECT_NUM = 2;
	
	/**
	 * The maximum number of messages kept in the queue
	 */
	private final static int MAX_LIST_DATA = 50;
	
	private static final int AUTO_ACK_INTERVAL = 15000;
	
	private static final int CROP_NUM = 11;
	
	private static final int MESSAGE_PURGE_THRESHOLD = 5;
	
	/**
	 * the key file for message resources
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.jwt.jwt");

	/**
	 * All live status bars, refreshed by the single global timer.
	 */
	private static final Set<JWTStatusBar> instanceMap = new HashSet<JWTStatusBar>();
	
	/**
	 * Shared default instance
	 */
	private static JWTStatusBar instance = new JWTStatusBar();
	
	private final LinkedList<Message> messageQueue = new LinkedList<Message>();
	private final Object queueLock = new Object();
	private Message activeMessage;
	
	private String defaultText = bundle.getString("StatusDefault");
	private JLabel messageLabel = new JLabel(defaultText, SwingConstants.LEFT);
	private JButton ackButton = new JButton(bundle.getString("StatusAck"));
	private JToggleButton expandToggle = new JToggleButton();
	private JList messageList = new JList();
	private JPopupMenu popupMenu = new JPopupMenu();
	
	private Vector<String> messageTexts = new Vector<String>();
	private SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm:ss a");
	
	/**
	 * Listener for various button presses
	 */
	private ButtonActionListener buttonListener = new ButtonActionListener();
	
    private HelpButton 	helpButton;
	
	/**
	 * The center panel with the tag and text component
	 */
	private JPanel centerPanel = null;
	
	/**
	 * The static timer used to poll for status
	 */
	private static Timer globalTimer = new Timer(HIBERNATION_INTERVAL, new ActionListener() {
		/**
		 * Update the status bar after our update interval has elapsed.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			refreshAll();
		}
	});
	
	static {
		// One Swing timer serves every bar, so refreshes run on the event dispatch thread.
		globalTimer.start();
	}
	
	/**
	 * Refresh all status bars
	 */
	private static void refreshAll() {
		// Not locked on instanceMap, so a bar created or disposed off the event thread can break
		// this loop.
		Iterator<JWTStatusBar> iterator = instanceMap.iterator();
		while(iterator.hasNext()) {
			JWTStatusBar bar = iterator.next();
			try {
				// One failing bar is logged and skipped, so the rest still refresh.
				bar.refresh();
			} catch (Exception e) {
				logger.error("status bar error " ,e);
			}
		}
	}
	
	private void refresh() {
		/**
		 * Always cleanup the message queue so it 
		 * does't grow too large
		 */
		synchronized(messageQueue) {
			/**
			 * Update the message queue
			 */
			if(messageQueue.size() == 0) {
				showDefaultMessage();
			} else {
				while(messageQueue.size() > MAX_LIST_DATA) {
					messageQueue.removeFirst();
				}
				/**
				 * Display the newest message
				 */
				Message lastMessage = messageQueue.getLast();
				// Only the newest message is checked; an expired last message hides older ones
				// that are still live.
				if(lastMessage == null || lastMessage.isExpired()) {
					showDefaultMessage();							
				} else {
					showMessage(lastMessage);
				}
			}
		}
	}

	/**
	 * Create a status bar with the default text from
	 * the resource bundle file.
	 */
	public JWTStatusBar() {
		this(bundle.getString("StatusDefault"));
	}

	/**
	 * Create a status bar with the message you specify as the message
	 * to show when no other messages are active
	 * @param defaultText the text to show if no messages are active
	 */
	public JWTStatusBar(String defaultText) {
		this.defaultText = defaultText;
		messageLabel.setText(defaultText);
		initComponents();
		synchronized(instanceMap) {
			instanceMap.add(this);	
		}
	}

	/**
	 * Construct the components of the panel
	 */
	private void initComponents() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createLoweredBevelBorder());
		messageLabel.setOpaque(false);
		ackButton.setMargin(new Insets(0,0,0,0));
		ackButton.setOpaque(true);
		ackButton.addActionListener(buttonListener);
		ackButton.setVisible(false);
		expandToggle.setIcon(new TriangleIcon(5.0, 5));
		expandToggle.setBorderPainted(false);
		expandToggle.setFocusPainted(false);
		expandToggle.setMargin(new Insets(0, 0, 0, 0));
		expandToggle.addActionListener(buttonListener);
		centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(messageLabel, BorderLayout.CENTER);
		centerPanel.add(expandToggle, BorderLayout.WEST);
		add(centerPanel, BorderLayout.CENTER);
		add(ackButton, BorderLayout.WEST);
		JScrollPane pane = new JScrollPane(messageList);
		popupMenu.add(pane);
        
		helpButton = new HelpButton();
		helpButton.setBorderPainted(false);
		helpButton.setFocusPainted(false);
        add(helpButton, BorderLayout.EAST);
	}
	
	/**
	 * Show the user the default message text
	 */
	private void showDefaultMessage() {
		// Null severity takes the look-and-feel label colors branch.
		applySeverity((Message.MessageSeverity)null);
		ackButton.setVisible(false);
		// A live active message takes priority over the default text.
		if(activeMessage == null || activeMessage.isExpired()) {
			messageLabel.setText(defaultText);
		} else {
			showMessage(activeMessage);
		}
	}
	
	/**
	 * Display an interim message to the user
	 */
	public void showMessage(Message message) {
		messageLabel.setText(message.getText());
		applySeverity(message.getSeverity());
	}
	
	/**
	 * Apply the severity color/type to the message label
	 */
	private void applySeverity(Message.MessageSeverity severity) {
		// A null or unknown severity gets the look-and-feel colors; INFO alone leaves the label
		// transparent.
		if(severity == Message.MessageSeverity.INFO) {
			messageLabel.setOpaque(false);
			messageLabel.setForeground(Color.black);
		} else if(severity == Message.MessageSeverity.ALERT) {
			messageLabel.setOpaque(true);
			messageLabel.setBackground(Color.red);
			messageLabel.setForeground(Color.white);
		} else if(severity == Message.MessageSeverity.WARN) {
			messageLabel.setOpaque(true);
			messageLabel.setBackground(Color.YELLOW);
			messageLabel.setForeground(Color.black);
		} else {
			messageLabel.setOpaque(true);
			messageLabel.setBackground((Color)UIManager.get("Label.background"));
			messageLabel.setForeground((Color)UIManager.get("Label.foreground"));
		}
	}
	
	public static enum Severity {
		CRITICAL, WARNING, INFO
	}
	
    public static enum MessageObjectType {
		TIMED, STATEFUL, ACKNOWLEDGE
	}
	
	/**
	 * The listener for all buttons.
	 */
	public class ButtonActionListener implements ActionListener {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			/**
			 * Show or close the message buffer list
			 */
			if(e.getSource() == expandToggle) {
				if(expandToggle.isSelected()) {
					// The history list is refreshed only as the popup opens, so it does not update
					// while open.
					messageList.setListData(messageTexts);
					/**
					 * Open the list above the toggle if it would
					 * run past the bottom of the screen
					 */
					Point p = expandToggle.getLocationOnScreen();
					Rectangle r = GuiUtils.getScreenBounds(expandToggle, p);
					// popupMenu.getHeight is 0 until it has been shown once, so the first opening
					// always drops downward.
					if(p.y + popupMenu.getHeight() > r.getHeight()) {
						popupMenu.show(expandToggle, expandToggle.getWidth(), 0 - popupMenu.getHeight() + messageLabel.getHeight());
					} else {
						popupMenu.show(expandToggle, expandToggle.getWidth(), 0);
					}
				} else {
					hidePopup();
				}
			} else {
				/**
				 * Notify the object so we can refresh the display
				 */
				synchronized(queueLock) {
					queueLock.notify();
				}
			}
		}
	}
	
	public void hidePopup() {
		popupMenu.setVisible(false);
		// Clears the toggle so the next click opens the popup again.
		expandToggle.setSelected(false);
	}

	@Override
	public void dispose() {
		// Without this the global timer keeps this bar and keeps refreshing it.
		synchronized(instanceMap) {
			instanceMap.remove(this);	
		}
	}
}
