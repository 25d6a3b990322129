/*
 * Shows a header row for one Prism order: a prism icon tinted with the tradable's colour, the
 * tradable's full name, the order's ID, a status indicator, and amend, stop and pull buttons. The
 * constructor builds and lays out the components, then calls setOrder, which moves the listeners
 * from the old order to the new one and calls refresh. A "state" change on the order or a
 * "COLOUR_CHANGE_EVENT" on its tradable runs refresh again, which rewrites the labels and works
 * out which buttons are enabled. Stop and pull ask for confirmation through confirmOrderAction
 * first, and any OrderException is posted as an order message and logged. Calling dispose detaches
 * the listeners.
 */
package com.peltalor.tools.prismmonitor;

import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismStrategy;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.MessageType;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.AmendAction;
import com.peltalor.generalgui.ui.orders.AmendActionProvider;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.util.EventLogger;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputAdapter;

import org.apache.log4j.Logger;

/**
 * Panel for displaying information about a Prism order.
 */
public class PrismMonitorHeaderPanel extends JPanel implements Disposable, PropertyChangeListener {
    /**
     * Used by all three button actions to log the OrderException behind a failed amend, stop or
     * pull.
     */
    private static final Logger logger = Logger.getLogger(PrismMonitorHeaderPanel.class);

    /** Resource bundle for localised strings. */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * A single static icon shared by every panel; both prismLabel and nameLabel are created with
     * it.
     */
    private static final Icon prismIcon = new PrismShapedIcon();

    /** The PrismOrder being displayed. */
    private PrismOrder order;

    /** Used to issue order manipulation commands. */
    private OrderManager orderManager = SessionContext.getSessionContext().getSession().getOrderManager();

    /**
     * Holds the prism icon; refresh sets its background to the tradable's colour.
     */
    private JLabel prismLabel;

    /** Displays the tradable name. */
    private JLabel nameLabel;

    /** Displays the Prism ID. */
    private JLabel idLabel;

    /**
     * Receives the current order, or null, on every refresh.
     */
    private PrismMonitorZoneLabel statusIndicator;

    /** Amend button. */
    private JButton amendButton;

    /** Displays a button with a stop icon. */
    private JButton stopButton;

    /** Displays a button with a pull icon. */
    private JButton pullButton;

    /**
     * Construct a PrismMonitorHeaderPanel to view a single Prism Order.
     * 
     * @param order The Prism Order to view.
     */
    public PrismMonitorHeaderPanel(PrismOrder order) {
        // The components must exist before setOrder runs, because refresh reads idLabel's
        // background and writes to every label and button.
        initComponents();
        layoutComponents();
        setOrder(order);
        // The listener is added recursively, so a right-click on any child label or button also
        // reaches PrismTradableMouseListener.
        GuiUtils.addMouseListenerRecursive(this, new PrismTradableMouseListener());
    }

    /**
     * Set the Prism order that this panel is viewing.
     * 
     * @param order The Prism order.
     */
    public void setOrder(PrismOrder order) {
        // removeListeners reads the old value of the order field, so it must run before the field
        // is replaced. Otherwise the previous order and its tradable would keep calling refresh on
        // this panel.
        removeListeners();
        this.order = order;
        addListeners();
        refresh();
    }

    @Override
    public void dispose() {
        // The order field is kept. A later setOrder call registers the listeners again.
        removeListeners();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Every registered property, whatever its name, leads to a full refresh.
        refresh();
    }

    private void addListeners() {
        if (order != null) {
            // The two registrations here must match the removals in removeListeners exactly, or a
            // listener would stay attached after setOrder or dispose.
            order.addPropertyChangeListener("state", this);
            order.getTradable().addPropertyChangeListener("COLOUR_CHANGE_EVENT", this);
        }
    }

    private void removeListeners() {
        if (order != null) {
            order.removePropertyChangeListener("state", this);
            order.getTradable().removePropertyChangeListener("COLOUR_CHANGE_EVENT", this);
        }
    }

    /**
     * Returns true without asking when the dialog-display setting for id is off. Otherwise it
     * shows a yes/no dialog, and only a Yes answer returns true.
     */
    private boolean confirmOrderAction(int id, String message) {
        boolean confirm = true;
        if (GUISettings.getTradingSettings().getDialogDisplay(id)) {
            // Create the custom dialog pane to confirm the order
            DialogPane optionPane = new DialogPane(message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION);
            // The mouse-button setting read with key 3 chooses where the pointer is placed: 0
            // centres it, 1 puts it on Yes, 2 puts it on No, and any other value leaves the pane's
            // default.
            switch (GUISettings.getTradingSettings().getMouseButton(3)) {
                case 0:
                    optionPane.setMouseLocation(DialogPane.CENTER_MOUSE);
                    break;
                case 1:
                    optionPane.setMouseLocation(DialogPane.YES_BUTTON);
                    break;
                case 2:
                    optionPane.setMouseLocation(DialogPane.NO_BUTTON);
                    break;
                default:
                    break;
            }
            // Create and display the dialog
            JDialog dialog = optionPane.createDialog(GuiUtils.getWindowAncestor((Component) this), bundle.getString("OrderConfTitle"));
            dialog.setVisible(true);
            // Get the selected option
            Object value = optionPane.getValue();
            // A null value, for example when the dialog is closed without a choice, counts as a
            // refusal just like No.
            if (value == null || (((Integer) value).intValue() != JOptionPane.YES_OPTION)) {
                confirm = false;
            }
        }
        return confirm;
    }

    /**
     * The button turns off focus painting and uses 1-pixel margins, which keeps it compact next to
     * the labels.
     */
    private JButton createButton(BasicAction action) {
        JButton button = new JButton(action);
        button.setFocusPainted(false);
        button.setMargin(new Insets(1, 1, 1, 1));
        return button;
    }

    private void initComponents() {
        prismLabel = new JLabel(prismIcon);
        prismLabel.setHorizontalAlignment(SwingConstants.LEFT);
        nameLabel = new JLabel(prismIcon);
        nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        idLabel = new JLabel();
        idLabel.setHorizontalAlignment(SwingConstants.LEADING);
        statusIndicator = new PrismMonitorZoneLabel();

        // Create the buttons
        amendButton = createButton(new AmendPrismAction());
        stopButton = createButton(new StopPrismAction());
        pullButton = createButton(new PullPrismAction());
        // Only the pull button is given a name and registered with EventLogger. The amend and stop
        // buttons are not.
        pullButton.setName("PrismMonitor.Pull");

        // Register this button
        EventLogger.getInstance().register(pullButton);
    }

    private void layoutComponents() {
        // This panel contains the prism, name and ID
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new GridBagLayout());
        // labelPanel is a single row: icon, name, ID and status in columns 0 to 3, all anchored
        // west.
        GridBagConstraints constraints = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0);
        labelPanel.add(prismLabel, constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        // GridBagLayout copies the constraints when a component is added, so this inset change and
        // the weight changes affect only the components added after it. The icon keeps its 1-pixel
        // right inset.
        constraints.insets.right = 5;
        labelPanel.add(nameLabel, constraints);
        constraints.gridx++;
        labelPanel.add(idLabel, constraints);
        constraints.gridx++;
        // Name and ID both have weightx 1.0, so they share the extra width, while the status
        // indicator stays at its preferred size.
        constraints.weightx = 0.0;
        labelPanel.add(statusIndicator, constraints);

        // Layout the panels
        setLayout(new GridBagLayout());
        GridBagConstraints constraints2 = new GridBagConstraints();
        constraints2.gridx = 0;
        constraints2.gridy = 0;
        constraints2.gridwidth = 1;
        constraints2.gridheight = 1;
        // labelPanel takes all spare horizontal width, which pushes the zero-weight buttons in
        // columns 1 to 3 to the east edge.
        constraints2.weightx = 1.0;
        constraints2.weighty = 0.0;
        constraints2.anchor = GridBagConstraints.WEST;
        constraints2.fill = GridBagConstraints.NONE;
        constraints2.insets = new Insets(1, 1, 1, 1);
        add(labelPanel, constraints2);
        constraints2.gridx++;

        // Add the buttons
        constraints2.anchor = GridBagConstraints.EAST;
        constraints2.weightx = 0.0;
        add(amendButton, constraints2);
        constraints2.gridx++;
        add(stopButton, constraints2);
        constraints2.gridx++;
        add(pullButton, constraints2);
    }

    /**
     * Stop needs an order that is neither completed nor stopped. Pull only needs one that is not
     * completed, so a stopped but unfinished order can still be pulled. Amend follows the order's
     * canAmend. With no order, all three buttons are disabled.
     */
    private void updateButtonStates() {
        boolean canStop = false;
        if (order != null) {
            OrderInfo orderInfo = order.getOrderInfo();
            // Stop stays disabled for completed orders and also for stopped orders.
            if (!orderInfo.isCompleted() && orderInfo.getOrderState() != OrderInfo.ORDER_STATE_STOPPED) {
                canStop = true;
            }
        }
        stopButton.setEnabled(canStop);
        amendButton.setEnabled(order != null && order.getOrderInfo().canAmend());
        pullButton.setEnabled(order != null && !order.getOrderInfo().isCompleted());
    }

    private void refresh() {
        String leftName = "";
        String prismID = "";
        // When there is no order, the icon takes idLabel's own background colour and both texts
        // are empty.
        Color prismColor = idLabel.getBackground();
        if (order != null) {
            prismID = order.getOrderInfo().getPATSId();
            PrismStrategy tradable = order.getTradable();
            // The full tradable name is shown only when the ID is empty or does not begin with the
            // tradable's short name. For example, with short name "ABC", the ID "ABC-7" hides the
            // name, while "Q-7" shows it.
            if (prismID.isEmpty() || !prismID.startsWith(tradable.getShortDisplayName())) {
                leftName = tradable.getFullDisplayName();
            }
            prismColor = tradable.getColour();
        }
        // An empty name hides nameLabel, so it takes no space in the row.
        if (leftName.isEmpty()) {
            nameLabel.setVisible(false);
        } else {
            nameLabel.setVisible(true);
        }
        prismLabel.setBackground(prismColor);
        nameLabel.setText(leftName);
        idLabel.setText(prismID);
        // The status indicator and the button states are refreshed on every property event, as
        // well as when the label text changes.
        statusIndicator.setOrder(order);
        updateButtonStates();
    }

    /**
     * Only the right button (BUTTON3) opens a TradableContextMenu, and only when an order is set.
     * The menu's selection is just the order's tradable.
     */
    private class PrismTradableMouseListener extends MouseInputAdapter {
        @Override
        public void mousePressed(MouseEvent evt) {
            if (evt.getButton() == MouseEvent.BUTTON3 && order != null) {
                // Create the list of selected instruments
                List<PrismStrategy> selectedInstruments = new ArrayList<PrismStrategy>();
                selectedInstruments.add(order.getTradable());
                // Create the menu
                TradableContextMenu menu = new TradableContextMenu();
                menu.setSelection(selectedInstruments);
                menu.show(PrismMonitorHeaderPanel.this, evt.getX(), evt.getY());
            }
        }
    }

    /**
     * Amend has no icon and no confirmation. It opens the amend ticket on the active desktop.
     */
    private class AmendPrismAction extends BasicAction {
        public AmendPrismAction() {
            super(bundle.getString("PrismOrderAmend"), bundle.getString("PrismOrderAmendLong"), null, bundle.getString("PrismOrderAmendTip"));
        }

        public void actionPerformed(ActionEvent evt) {
            if (order != null) {
                try {
                    AmendAction amendAction = AmendActionProvider.getAmendAction();
                    amendAction.amend(order, PrismMonitorHeaderPanel.this);
                    amendAction.execute(DesktopController.getInstance().getActiveDesktop());
                } catch (OrderException orderEx) {
                    String errorMsg = "Failed to amend Prism Order " + order;
                    // The failure is shown to the user as an order message and also logged with
                    // its exception.
                    MessagePoster.postMessage(errorMsg, MessageType.ORDER, 3);
                    logger.error(errorMsg, orderEx);
                }
            }
        }
    }

    private class StopPrismAction extends BasicAction {
        public StopPrismAction() {
            super(bundle.getString("PrismOrderStop"), bundle.getString("PrismOrderStopLong"), ImageLoader.loadImage(PrismMonitorHeaderPanel.class, bundle
                    .getString("PrismOrderStopImage")), bundle.getString("PrismOrderStopTip"));
        }

        public void actionPerformed(ActionEvent evt) {
            if (order != null) {
                // Confirm the order
                if (confirmOrderAction(3, bundle.getString("PrismOrderStopMessage"))) {
                    // Stop the order
                    try {
                        // Stop is delegated to the handler for the order's type, whereas pull
                        // calls the order manager directly.
                        orderManager.getOrderTypeHandler(order.getOrderType()).stop(order);
                    } catch (OrderException orderEx) {
                        String errorMsg = "Failed to stop Prism Order " + order;
                        MessagePoster.postMessage(errorMsg, MessageType.ORDER, 3);
                        logger.error(errorMsg, orderEx);
                    }
                }
            }
        }
    }

    private class PullPrismAction extends BasicAction {
        public PullPrismAction() {
            super(bundle.getString("PrismOrderPull"), bundle.getString("PrismOrderPullLong"), ImageLoader.loadImage(PrismMonitorHeaderPanel.class, bundle
                    .getString("PrismOrderPullImage")), bundle.getString("PrismOrderPullTip"));
        }

        public void actionPerformed(ActionEvent evt) {
            if (order != null) {
                // Confirm the order                
                if (confirmOrderAction(3, bundle.getString("PrismOrderPullMessage"))) {
                    // Pull the order
                    try {
                        // Pull cancels the order through the order manager. A refusal in the
                        // confirmation dialog skips this call entirely.
                        orderManager.cancelOrder(order);
                    } catch (OrderException orderEx) {
                        String errorMsg = "Failed to pull Prism Order " + order;
                        MessagePoster.postMessage(errorMsg, MessageType.ORDER, 3);
                        logger.error(errorMsg, orderEx);
                    }
                }
            }
        }
    }
}
