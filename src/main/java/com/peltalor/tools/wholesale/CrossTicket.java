/*
 * Implements a ticket that crosses one order between two accounts. Side one is driven by the
 * inherited order handler, and side two by a second handler whose tradable is kept equal to side
 * one's. Selecting a tradable checks the exchange, retitles the window, moves this ticket's book
 * listener to the new tradable and hands the tradable to both handlers. createOrderSpec reads
 * price, lots, accounts, references and open/close flags from both sides into one cross
 * specification. Property changes from the handlers drive a pending state that locks the ticket
 * until a ready event arrives, and the button panel adds a request-for-quote button whose first
 * press starts an elapsed-time label.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.BookListener;
import com.peltalor.api.CrossOrderSpecification;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Side;
import com.peltalor.api.StatusChangeEvent;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.MessageType;
import com.peltalor.eetrader.ui.ticket.IndividualLegTradePanel;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.comp.button.PatsButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.util.NamedThreadFactory;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontFactory;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.concurrent.ScheduledExecutorService;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

public class CrossTicket extends WholeSaleTicket implements BookListener  {

    private final static Logger logger = Logger.getLogger(CrossTicket.class);

    private static final int MARKET_STATUS_PRE_CROSSING = 1024;
    private static final int MARKET_STATUS_CROSSING = 2048;

    private JPanel sideOnePanel;
    private JPanel sideTwoPanel;
    private LabelEditLayout sideOneLayout;
    private LabelEditLayout sideTwoLayout;
    private JTextField sideOneReference;
    private JTextField sideTwoReference;
    private AbstractButton sideOneOpenClose;
    private AbstractButton sideTwoOpenClose;
    private AbstractButton rfqButton;
    private AccountSelectionWidget sideOneAccount;
    private AccountSelectionWidget sideTwoAccount;
    private JCheckBox fakCheckBox;
    private JPanel timerPanel;
    private JLabel statusLabel;

    /**
     * Tradable this ticket is registered on as a book listener, held so the listener can be
     * removed from it when the tradable changes or the ticket is shown.
     */
    private Tradable tradable;

    private TimerLabel timerLabel;

    /**
     * Handler for the second side. Its selected account and reference feed the second half of each
     * cross specification, and selectTradable keeps its tradable equal to side one's.
     */
    private OrderHandler sideTwoOrderHandler;
    /**
     * Set by a crossNotifyState event and cleared by the next crossReady event. While it is set,
     * canTrade is false, selectTradable ignores new tradables and updateFrame disables the editing
     * panels.
     */
    private boolean crossPending;

    public CrossTicket() {
        super();

        setTitle(MessageFormat.format(bundle.getString("CrossTradeTicketTitle"), ""));
        OverLayedIcon icon = ToolBarModel.getInstance().findTool(CrossTool.TOOL_NAME).getOverlayIcon();
        if(icon != null) {
            setIcon2(icon.getBaseIcon());
        }

        // Escape anywhere in the focused window runs EscapeKeyListener, which calls show().
        EscapeKeyListener actionListener = new EscapeKeyListener();
        getActionMap().put("escape", actionListener);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
    }

    @Override
    protected JPanel createSidePanel() {
        // Two rows, side one above side two, each a label/edit layout holding reference, account
        // and open/close controls.
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(2, 1));

        sideOneLayout = new LabelEditLayout();
        sideOnePanel = new JPanel(sideOneLayout);
        sideOnePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        sideTwoLayout = new LabelEditLayout();
        sideTwoPanel = new JPanel(sideTwoLayout);
        sideTwoPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        sideOneReference = new JTextField(15);
        // With the transfer handler removed, the reference fields take no cut, copy, paste or
        // drag-and-drop.
        sideOneReference.setTransferHandler(null);
        sideTwoReference = new JTextField(15);
        sideTwoReference.setTransferHandler(null);

        sideOneAccount = new AccountSelectionWidget(ticketBundle.getString("Account"), orderHandler);
        // Side two's widget is bound to sideTwoOrderHandler as it is at this moment, so init must
        // already have created that handler or the widget gets null.
        sideTwoAccount = new AccountSelectionWidget(ticketBundle.getString("Account"), sideTwoOrderHandler);

        sideOneOpenClose = new JToggleButton(new WholeSaleTicket.OpenCloseAction());
        sideTwoOpenClose = new JToggleButton(new WholeSaleTicket.OpenCloseAction());

        sideOnePanel.add(sideOneReference, ticketBundle.getString("Reference"));
        sideOnePanel.add(sideOneAccount, sideOneAccount.getTitle());
        sideOnePanel.add(sideOneOpenClose, "");
        
        sideTwoPanel.add(sideTwoReference, ticketBundle.getString("Reference"));
        sideTwoPanel.add(sideTwoAccount, sideTwoAccount.getTitle());
        sideTwoPanel.add(sideTwoOpenClose, "");

        panel.add(sideOnePanel);
        panel.add(sideTwoPanel);
        
        // Colours the two rows for the current side now that the panels exist; setSide
        // dereferences them, so it cannot run before this point.
        setSide(side);
        
        return panel;
    }

    @Override
    protected String getTradeLabel() {
        return bundle.getString("CrossTradeButton");
    }

    @Override
    protected OrderSpecification createOrderSpec() {
        // Stays null for any tradable type other than future, option or strategy, and then no FAK
        // flag is applied. References are pushed into each handler first and read back from it
        // when the specification is built, and each open/close toggle is passed as 1 when selected
        // and 0 otherwise.
        CrossOrderSpecification orderSpec = null;

        orderHandler.setReference(sideOneReference.getText());
        sideTwoOrderHandler.setReference(sideTwoReference.getText());

        Tradable tradable = orderHandler.getSelectedTradable();
        Tradable.Type type = tradable.getTradableType();

        if (type == Tradable.Type.FUTURE || type == Tradable.Type.OPTION) {
            orderSpec = new CrossOrderSpecification(side, tradable,  orderHandler.getSelectedAccount(), sideTwoOrderHandler.getSelectedAccount(), tradePanel.getPrice(), orderHandler.getLots(), sideOneOpenClose.isSelected() ? 1 : 0, sideTwoOpenClose.isSelected() ? 1 : 0, orderHandler.getReference(), sideTwoOrderHandler.getReference());
        }
        else if (type == Tradable.Type.STRATEGY) {
            // Strategies also pass their leg tradables, which relies on tradePanel being the
            // IndividualLegTradePanel built in init.
            orderSpec = new CrossOrderSpecification(side, (Strategy) tradable,  orderHandler.getSelectedAccount(), sideTwoOrderHandler.getSelectedAccount(), tradePanel.getPrice(), ((IndividualLegTradePanel) tradePanel).getLegTradables(), orderHandler.getLots(), sideOneOpenClose.isSelected() ? 1 : 0, sideTwoOpenClose.isSelected() ? 1 : 0, orderHandler.getReference(), sideTwoOrderHandler.getReference());
        }

        if (orderSpec != null) {
            orderSpec.useFak(fakCheckBox.isSelected());
        }

        return orderSpec;
    }

    @Override
    protected void setSide(Side side) {
        // Side one takes the chosen side's colours and side two the opposite: for BUY, side one
        // gets the buy colours and side two the sell colours, while SELL swaps them.
        super.applySide(side, "BuyFirstSide", "SellFirstSide");

        if (side == Side.BUY) {
            sideOnePanel.setBackground(BUY_BG_COLOR);
            sideOnePanel.setForeground(BUY_FG_COLOR);
            sideOneLayout.setLabelColor(BUY_FG_COLOR);
            sideTwoPanel.setBackground(SELL_BG_COLOR);
            sideTwoPanel.setForeground(SELL_FG_COLOR);
            sideTwoLayout.setLabelColor(SELL_FG_COLOR);
        }
        else {
            sideOnePanel.setBackground(SELL_BG_COLOR);
            sideOnePanel.setForeground(SELL_FG_COLOR);
            sideOneLayout.setLabelColor(SELL_FG_COLOR);
            sideTwoPanel.setBackground(BUY_BG_COLOR);
            sideTwoPanel.setForeground(BUY_FG_COLOR);
            sideTwoLayout.setLabelColor(BUY_FG_COLOR);
        }
    }

    /**
     * One class serves both handlers. Side one's handler reports hasOrderContext, crossNotifyState
     * and crossReady, side two's handler reports selectedAccount, and each change refreshes the
     * frame so canTrade is evaluated again.
     */
    private final class OrderHandlerPropertyChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String property = evt.getPropertyName(); 
            if (property.equals("selectedAccount")) {
                updateFrame();
            } 
            else if (property.equals("hasOrderContext")) {
                updateFrame();
            }
            else if (property.equals("crossNotifyState")) {
                // Disables and locks the ticket and marks the cross pending before refreshing, so
                // updateFrame already sees the pending flag.
                setEnabled(false);
                setLocked(true);
                crossPending = true;
                updateFrame();
            }
            else if (property.equals("crossReady")) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Cross notification received, notifying user.");
                }
                // Reverses that lock, then tells the user the tradable name, lots and formatted
                // price through the message poster and, where supported, the system tray.
                setEnabled(true);
                setLocked(false);
                crossPending = false;
                updateFrame();
                String message = MessageFormat.format(bundle.getString("CrossNotificationMessage"), 
                        orderHandler.getSelectedTradable().getFullDisplayName(), new Integer(orderHandler.getLots()),
                        tradePanel.getPrice().format(displaySettings.isDisplayFractionalPrices(), displaySettings.isDisplayLcdPrices()));
                MessagePoster.postMessage(message, MessageType.USER_INPUT, 3);
                try {
                    if (SystemTray.isSupported()) {
                        // Only the first tray icon is used, and nothing is shown when there is
                        // none. Any tray exception is only logged, so the unlock done above
                        // stands.
                        TrayIcon[] tis = SystemTray.getSystemTray().getTrayIcons();
                        if (tis!=null && tis.length>0 && tis[0] != null) 
                            tis[0].displayMessage(bundle.getString("CrossNotificationMessageTitle"), 
                                message, TrayIcon.MessageType.INFO);
                    }
                }
                catch (Exception e) {
                    logger.error("Failed to display message on the system tray.", e);
                }
            }
        }
    }
    
    @Override
    protected void init() {
        // Replaces both handlers and the trade panel; an existing trade panel is disposed before
        // the new one is built on the new side-one handler.
        OrderHandlerPropertyChangeListener orderHandlerChangeListener =  new OrderHandlerPropertyChangeListener();
        
        // Side one uses CrossOrderHandler, whose property events drive the pending state. Side two
        // gets a DefaultOrderHandler that is watched only for account changes.
        orderHandler = new CrossOrderHandler();
        orderHandler.addPropertyChangeListener("hasOrderContext", orderHandlerChangeListener);
        orderHandler.addPropertyChangeListener("crossNotifyState", orderHandlerChangeListener);
        orderHandler.addPropertyChangeListener("crossReady", orderHandlerChangeListener);
        sideTwoOrderHandler = new DefaultOrderHandler();
        sideTwoOrderHandler.addPropertyChangeListener("selectedAccount", new OrderHandlerPropertyChangeListener());
        if (tradePanel != null) {
            tradePanel.dispose();
        }
        tradePanel = new IndividualLegTradePanel(ticketBundle, orderHandler);
    }
    
    @Override
    protected boolean canTrade() {
        // A cross needs a second account as well as whatever the base ticket checks, and is
        // blocked while an earlier cross is pending.
        return super.canTrade() && sideTwoOrderHandler.getSelectedAccount() != null && !crossPending;
    }

    
    @Override
    protected void loadContent(Preferences store) throws BackingStoreException {
        // The session data source is fetched first so that stored account names can be resolved to
        // accounts.
        ExchangeList exchangeList = SessionContext.getSessionContext().getSession().getDataSource();
        super.loadContent(store);
        
        // Accounts are stored by name; a missing key leaves the handler's current account
        // unchanged.
        String account1 = store.get("TraderAccount1", null);
        if (account1 != null) {
            orderHandler.setSelectedAccount(exchangeList.getAccount(account1));
        }
        String account2 = store.get("TraderAccount2", null);
        if (account2 != null) {
            sideTwoOrderHandler.setSelectedAccount(exchangeList.getAccount(account2));
        }

        sideOneReference.setText(store.get("Reference1", sideOneReference.getText()));
        // doClick toggles the button and fires its action, so it is only clicked when the stored
        // flag is true; this assumes the button starts unselected.
        if (store.getBoolean("OpenClose1", false)) {
            sideOneOpenClose.doClick();
        }

        sideTwoReference.setText(store.get("Reference2", sideTwoReference.getText()));
        if (store.getBoolean("OpenClose2", false)) {
            sideTwoOpenClose.doClick();
        }
        
        fakCheckBox.setSelected(store.getBoolean("UseF&K", false));
    }

    @Override
    protected void saveContent(Preferences store) throws BackingStoreException {
        super.saveContent(store);
        
        // Account names are only written when an account is selected; otherwise any name stored
        // earlier stays in the preferences node.
        if (orderHandler.getSelectedAccount() != null) {
            store.put("TraderAccount1", orderHandler.getSelectedAccount().getName());
        }
        if (sideTwoOrderHandler.getSelectedAccount() != null) {
            store.put("TraderAccount2", sideTwoOrderHandler.getSelectedAccount().getName());
        }
        
        store.put("Reference1", sideOneReference.getText());
        store.putBoolean("OpenClose1", sideOneOpenClose.isSelected());
        store.put("Reference2", sideTwoReference.getText());
        store.putBoolean("OpenClose2", sideTwoOpenClose.isSelected());
        
        store.putBoolean("UseF&K", fakCheckBox.isSelected());
    }

    @Override
    protected void selectTradable(Tradable tradable) {
        // While a cross is pending, the selection is ignored without a message and the ticket
        // keeps its tradable.
        if (crossPending) {
            return;
        }
        
        // The exchange has no cross order type: tell the user instead of selecting the tradable.
        if (tradable != null && tradable.getExchange().getOrderType(42) == null) {
            // Side two stays on side one's tradable, and side one and the title keep their
            // previous tradable.
            sideTwoOrderHandler.setSelectedTradable(orderHandler.getSelectedTradable());
            Component c = (Component) DesktopController.getInstance().getActiveDesktop().getFrame();
            if (tradable.getExchange().getOrderType(42) == null) {
                DialogPane.showMessageDialog(c, 
                        MessageFormat.format(bundle.getString("CrossUnsupportedExchange"), tradable.getExchange().getName()),
                        bundle.getString("CrossUnsupportedExchangeTitle"), 1);
            }
            else {
                DialogPane.showMessageDialog(c, 
                        MessageFormat.format(bundle.getString("CrossUnsupported"), tradable.getFullDisplayName()),
                        bundle.getString("CrossUnsupportedTitle"), 1);
            }
            // The book listener also stays on the previous tradable.
            return;
        }

        // A null tradable clears the title and hides the FAK box and the timer panel.
        if (tradable == null) {
            setTitle(MessageFormat.format(bundle.getString("CrossTradeTicketTitle"), ""));
            fakCheckBox.setVisible(false);
            timerPanel.setVisible(false);
        }
        else {
            // The listener moves from the old tradable to the new one, so book events come from
            // the selected tradable.
            if (this.tradable != null) {
                this.tradable.removeBookListener(this);
            }
            setTitle(MessageFormat.format(bundle.getString("CrossTradeTicketTitle"), tradable.getFullDisplayName()));
            // FAK is offered only on exchanges with CME behaviour.
            fakCheckBox.setVisible(tradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.CME);
            tradable.addBookListener(this);
            this.tradable = tradable;;
        }
        
        // The base class applies the tradable to side one, then side two is pointed at the same
        // tradable, and the window is repacked for the new title and the changed visibility.
        super.selectTradable(tradable);
        
        sideTwoOrderHandler.setSelectedTradable(tradable);

        requestPack();
    }

    @Override
    protected JPanel createButtonPanel() {
        // The inherited close-after-trade box is removed here and rebuilt below in the new second
        // column, where it defaults to selected.
        JPanel panel = super.createButtonPanel();
        panel.remove(closeAfterTradeBox);

        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START,
                    GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0);
        
        // The RFQ button goes in column 2 and spans all remaining rows. The second-column panel
        // goes in column 3 with CAT, FAK and the timer panel stacked in rows 0, 1 and 2.
        gbc.gridx = 2;
        gbc.gridheight = GridBagConstraints.REMAINDER;

        rfqButton = new RfcAction().addTo(panel, gbc);
        // Size 35, bold only where bold fonts are allowed.
        rfqButton.setFont(FontFactory.createFont(Utils.getAllowsBoldFonts()?Font.BOLD:Font.PLAIN, 35));
        
        JPanel secondColumnPanel = new JPanel(new GridBagLayout());
        gbc.gridx++;
        panel.add(secondColumnPanel, gbc);
        
        GridBagConstraints gbc2 = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0);

        closeAfterTradeBox = new JCheckBox(ticketBundle.getString("CAT"));
        closeAfterTradeBox.setSelected(true);
        secondColumnPanel.add(closeAfterTradeBox, gbc2); 
        gbc2.gridy++;
        fakCheckBox = new JCheckBox(ticketBundle.getString("FAK"));
        // Hidden until selectTradable picks a tradable with CME behaviour.
        fakCheckBox.setVisible(false);
        secondColumnPanel.add(fakCheckBox, gbc2); 
        
        // Status label and elapsed-time label sit side by side; statusLabel starts empty.
        timerPanel = new JPanel(new GridBagLayout());
        
        GridBagConstraints tpgbc = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.BOTH, new Insets(1, 5, 1, 1), 0, 0);
        
        statusLabel = new JLabel("");
        statusLabel.setFont(FontFactory.getDefaultFont().deriveFont(Font.BOLD));
        timerLabel = new TimerLabel();
        timerLabel.setFont(FontFactory.getDefaultFont().deriveFont(Font.BOLD));
        timerPanel.add(statusLabel, tpgbc);
        tpgbc.gridx++;
        timerPanel.add(timerLabel, tpgbc);
        
        gbc2.gridy++;
        secondColumnPanel.add(timerPanel, gbc2); 
    
        return panel;
    }
    
    /**
     * Escape calls show(), which removes the book listener from the current tradable before the
     * base show runs.
     */
    private class EscapeKeyListener extends BasicAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            show();
        }
        
    }
    
    /**
     * Elapsed-time display starting at 00:00. The first actionPerformed starts a repeating task,
     * named TimerLabel, that advances the display one second per run; later calls do nothing
     * because the timer is already set, and the counter is never reset.
     */
    private class TimerLabel extends JLabel implements ActionListener {
        ScheduledExecutorService timer;
        int counter = 0;
        
        TimerLabel() {
            super("00:00");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            if (timer == null) {
                timer = NamedThreadFactory.scheduleRepeating(new Runnable() {
                    @Override
                    public void run() {
                        updateLabel();
                    }
                }, "TimerLabel", 1000, 1000);
            }
        }
        
        private void updateLabel() {
            // The counter is incremented before both divisions, so each run adds one second. For
            // example, counter 74 becomes 75, giving 1 minute and 15 seconds and the text 01:15.
            // Values under 10 get a leading zero, and minutes above 99 show all their digits.
            int minutes = ++this.counter / 60;
            int seconds = this.counter % 60;
            setText((minutes < 10 ? "0" : "") + minutes + ":" +
                    (seconds < 10 ? "0" : "") + seconds);
            repaint();
        }
    }

    /**
     * Request-for-quote action. CME tradables use the CME cross request and all others use the
     * plain rfq, and the timer is started before the request, so it runs even if the request
     * fails.
     */
    private final class RfcAction extends BasicAction {

        public RfcAction() {
            super(bundle.getString("RfqButton"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                Tradable t = orderHandler.getSelectedTradable();
                timerLabel.actionPerformed(e);
                if (t != null && t.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.CME) {
                    orderHandler.rfqCMECross();
                } else {
                    orderHandler.rfq();
                }
            }
            catch (OrderException oe) {
                // Failures are logged with the tradable and lots and shown to the user in an error
                // dialog.
                logger.error("Error sending rfq. " + orderHandler.getSelectedTradable() + 
                    " lots = " + orderHandler.getLots(), oe);

                DialogPane.showMessageDialog((Component) DesktopController.getInstance().getActiveDesktop().getFrame(), oe.getLocalizedMessage(), bundle.getString("ErrorTitle"), 0);
            }
        }

    }

    /**
     * Adds to the base refresh: the RFQ button follows canTrade and gets the trade style, and the
     * change button and the trade, live price and lots panels are disabled while a cross is
     * pending.
     */
    @Override
    void updateFrame() {
        super.updateFrame();
        rfqButton.setEnabled(canTrade());
        PatsButton.installTradeStyle(rfqButton, null);
        changeButton.setEnabled(!crossPending);
        tradePanel.setEnabled(!crossPending);
        livePricePanel.setEnabled(!crossPending);
        lotsPanel.setEnabled(!crossPending);
    }

    /**
     * Status changes from the book are not acted on.
     */
    @Override
    public void statusChange(StatusChangeEvent statusEvent) {
    }

    @Override
    public void show() {
        // Detaches the ticket from its tradable's book before the base show. The field is kept, so
        // a later selectTradable removes the listener from it again before adding it to the new
        // tradable.
        if (tradable != null) {
            tradable.removeBookListener(this);
        }
        super.show();
    }

    @Override
    protected String getDefaultName() {
        return CrossTool.TOOL_NAME;
    }

    @Override
    public String getHelpId() {
        return "CrossTicket";
    }
    
}
