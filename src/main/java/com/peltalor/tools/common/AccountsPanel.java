/*
 * A bank of four account rows for an order ticket, each with an account selector and labels
 * showing a computed total and margin. Each row has its own DefaultOrderHandler, and the panel
 * listens to all of them through its overridden addPropertyChangeListener. When a row's account
 * changes, that row's amounts are recomputed from the shared orderHandler's tradable, lots and
 * price, and the choice is pushed to the shared handler and mirrored into an optional linked
 * panel. In the other direction, an account change on the shared handler is copied into row 0. The
 * account caption labels sit in a separate accountPanel, so callers add both panels through addTo.
 */
package com.peltalor.tools.common;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.Order;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.EventListener;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AccountsPanel extends JPanel implements PropertyChangeListener {
    /**
     * Width of the total and margin value labels, measured in widths of the letter 'X'.
     */
    private static final int LABEL_SIZE = 6;
    /**
     * A single space: it pads the margin captions and is the empty-account name passed to every
     * widget after the first.
     */
    private static final String EMPTY_STRING = " ";
    /**
     * Resolved once at class load; loadPreferences uses it to turn saved account names back into
     * accounts.
     */
    private static final Session session = SessionContext.getSessionContext().getSession();
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * Length of all four per-row arrays; row i uses index i in each of them.
     */
    private static final int ACCOUNTS_COUNT = 4;
    private static final String ACCOUNT_LABEL_TEXT = bundle.getString("TradeTicketAccount");
    private static final String ACCOUNT_SELECTION = bundle.getString("AccountSelection");
    private static final String LABEL_TOTAL_MARGIN = EMPTY_STRING + bundle.getString("TradeTicketTotalMargin");
    private static final String LABEL_MARGIN = EMPTY_STRING + bundle.getString("TradeTicketMargin");

    private AccountSelectionWidget[] widgets = new AccountSelectionWidget[ACCOUNTS_COUNT];
    /**
     * One handler per row; indexOfHandler maps an event source back to its row by identity.
     */
    private OrderHandler[] handlers = new OrderHandler[ACCOUNTS_COUNT];
    private Dimension widgetSize;
    private final JPanel accountPanel = new JPanel(new GridBagLayout());

    private JLabel[] totalLabels = new JLabel[ACCOUNTS_COUNT];
    private JLabel[] marginLabels = new JLabel[ACCOUNTS_COUNT];
    /**
     * Optional panel that receives each account chosen here, at the same row index.
     */
    private AccountsPanel linkedPanel;
    /**
     * Shared ticket handler that supplies the tradable, lots and price, and receives each row's
     * selected account.
     */
    private OrderHandler orderHandler;
    private Side side;
    /**
     * A null order makes calculateAmounts price the rows as a new order rather than an amendment.
     */
    private Order order;

    public AccountsPanel(OrderHandler orderHandler, Dimension widgetSize) {
        setLayout(new GridBagLayout());
        this.orderHandler = orderHandler;
        this.widgetSize = widgetSize;
        init();
    }

    private void init() {
        final GridBagConstraints gbc = new GridBagConstraints();
        // Row 0's widget gets a null empty-account name; the variable switches to a space after
        // the first construction.
        String emptyAccountName = null;
        for (int acIndex = 0; acIndex < widgets.length; acIndex++) {
            final DefaultOrderHandler dhO = new DefaultOrderHandler();
            handlers[acIndex] = dhO;
            {
                widgets[acIndex] = new AccountSelectionWidget(ACCOUNT_SELECTION, emptyAccountName, dhO, false, acIndex);
                emptyAccountName = EMPTY_STRING;
                widgets[acIndex].setPreferredSize(widgetSize);
                gbc.gridx = 0;
                // gridy starts at GridBagConstraints.RELATIVE (-1), so the first increment puts
                // row 0 at gridy 0, and each pass moves down one row.
                gbc.gridy++;
                gbc.fill = GridBagConstraints.BOTH;
                JLabel accLabel = new JLabel(MessageFormat.format(ACCOUNT_LABEL_TEXT, acIndex + 1));
                Dimension dimLabel = accLabel.getPreferredSize();
                // The caption keeps its own width but takes the widget's height, so it lines up
                // with its row in the other panel.
                accLabel.setPreferredSize(new Dimension((int) dimLabel.getWidth(), (int) widgetSize.getHeight()));
                // The caption goes into accountPanel at column 0, while the widget (column 1),
                // total caption and value (2, 3) and margin caption and value (4, 5) go into this
                // panel.
                accountPanel.add(accLabel, gbc);
                gbc.gridx++;
                add(widgets[acIndex], gbc);
            }
            {
                gbc.gridx++;
                add(new JLabel(LABEL_TOTAL_MARGIN), gbc);
                gbc.gridx++;
                totalLabels[acIndex] = new JLabel();
                OrderUtils.setLabelWidth(this, LABEL_SIZE, totalLabels[acIndex]);
                add(totalLabels[acIndex], gbc);
            }
            {
                gbc.gridx++;
                add(new JLabel(LABEL_MARGIN), gbc);
                gbc.gridx++;

                marginLabels[acIndex] = new JLabel();
                OrderUtils.setLabelWidth(this, LABEL_SIZE, marginLabels[acIndex]);
                add(marginLabels[acIndex], gbc);
            }
        }
        // This dispatches to the override below, which registers the panel on every row handler;
        // by this point handlers is filled.
        addPropertyChangeListener(this);
        // Rows 1 to 3 start empty, while row 0 is left for the shared handler to drive.
        clearSecondaryAccounts();
        listenToOrderHandler();
    }

    public void setLinkedPanel(AccountsPanel panel) {
        this.linkedPanel = panel;
    }

    @Override
    public void addPropertyChangeListener(final PropertyChangeListener aListener) {
        // Field initializers have not run while JPanel's constructor executes, so handlers is null
        // then and the listener is kept on the component itself.
        if (handlers == null) {
            super.addPropertyChangeListener(aListener);
            return;
        }
        // After construction, a listener hears the events of all row handlers instead of the
        // component's own events.
        for (OrderHandler orderHandler : handlers) {
            orderHandler.addPropertyChangeListener(aListener);
        }
    }

    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        for (OrderHandler handler : handlers) {
            handler.removePropertyChangeListener(listener);
        }
        // Listeners registered during superclass construction live on the component itself.
        super.removePropertyChangeListener(listener);
    }

    public void clearSecondaryAccounts() {
        for (int acIndex = 1; acIndex < widgets.length; acIndex++) {
            widgets[acIndex].setSelectedAccount((AbstractTradable2) null);
        }
    }

    public void addTo(final JPanel content) {
        content.add(accountPanel);
        content.add(this);
    }

    public void setSide(Side side) {
        this.side = side;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * Synchronized on the panel, so two full refreshes cannot interleave their row updates.
     */
    public synchronized void updateAllTotals() {
        for (int i = 0; i < widgets.length; i++) {
            updateTotal(i);
        }
    }

    private void updateTotal(final int i) {
        final AbstractTradable2 account = widgets[i].getSelectedAccount();
        // The labels are blanked first, so a row with no tradable or no account shows empty text.
        setTotals(i, new String[] { "", "" });
        Tradable contract = orderHandler.getSelectedTradable();
        if (contract != null && account != null) {
            String priceName = OrderUtils.getOrderPriceText(orderHandler);
            // Rows sharing an account accumulate. For example, with the same account in rows 0 and
            // 2 and 5 lots on the ticket, row 2 is priced for 2 × 5 = 10 lots.
            int lots = countSameAccount(i, account) * orderHandler.getLots();
            String[] totals = OrderUtils.calculateAmounts(contract, account, order, side, priceName, lots);
            setTotals(i, totals);
        }
    }

    /**
     * Returns one plus the number of earlier rows whose selected account is the same object (==,
     * not equals).
     */
    private int countSameAccount(final int index, final AbstractTradable2 account) {
        int count = 1;
        for (int i = 0; i < index; i++) {
            if (widgets[i].getSelectedAccount() == account) {
                count++;
            }
        }
        return count;
    }

    /**
     * Element 0 is the total and element 1 is the margin, in the order calculateAmounts returns
     * them.
     */
    private void setTotals(int i, String[] strings) {
        totalLabels[i].setText(strings[0]);
        marginLabels[i].setText(strings[1]);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the exact name "selectedAccount" is handled here, while the shared-handler listener
        // below ignores case.
        if (evt.getPropertyName().equals("selectedAccount")) {
            // A source that matches no row handler resolves to row 0.
            int index = indexOfHandler(evt.getSource());
            updateTotal(index);
            final AbstractTradable2 account = handlers[index].getSelectedAccount(index);
            // The shared handler is told the row index, so it holds one account per row.
            orderHandler.setSelectedAccount(index, account);
            if (linkedPanel != null) {
                linkedPanel.setAccount(index, account);
            }
        }
    }

    private int indexOfHandler(Object object) {
        for (int i = 0; i < handlers.length; i++) {
            if (object == handlers[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * This only flows one way: the shared handler's current account is written into row 0's
     * handler, which then fires the row listener above.
     */
    private void listenToOrderHandler() {
        orderHandler.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equalsIgnoreCase("selectedAccount")) {
                    handlers[0].setSelectedAccount(orderHandler.getSelectedAccount());
                }
            }
        });
    }

    @Override
    public void setVisible(boolean visible) {
        // accountPanel is a separate component added beside this one, so visibility has to be
        // forwarded to keep captions and widgets together.
        accountPanel.setVisible(visible);
        super.setVisible(visible);
    }

    @Override
    public void setEnabled(boolean enable) {
        // Only the account widgets change state; the labels and the component itself are not
        // toggled.
        for (AccountSelectionWidget w : widgets) {
            w.setEnabled(enable);
        }
    }

    public void setAccount(final int index, final AbstractTradable2 account) {
        // Indexes at or above the row count are ignored, so a linked panel with fewer rows is
        // harmless.
        if (index < widgets.length) {
            widgets[index].setSelectedAccount(account);
        }
    }

    public AbstractTradable2 getAccount(final int index) {
        return (index < widgets.length) ? widgets[index].getSelectedAccount() : null;
    }

    public void addComponentTo(TreeMap<Integer, Component> orderedComp, final int index, final int value) {
        // Stores row value's content component under key index, and leaves the map unchanged when
        // value is out of range.
        if (value < widgets.length) {
            orderedComp.put(index, widgets[value].getContentComponent());
        }

    }

    public void addTradableListener(final PositionEventListener listener) {
        for (final AccountSelectionWidget widget : widgets) {
            // Registers the listener against the current tradable for each row's account,
            // including rows whose account is null.
            OrderUtils.addListeners(orderHandler.getSelectedTradable(), listener, widget.getSelectedAccount());
        }
    }

    public void removeListener(final EventListener listener) {
        for (final AccountSelectionWidget widget : widgets) {
            Tradable curItem = orderHandler.getSelectedTradable();
            OrderUtils.removeListeners(widget.getSelectedAccount(), curItem, listener);
        }
    }

    public void savePreferences(final Preferences preferences) {
        for (int i = 0; i < widgets.length; i++) {
            final AbstractTradable2 account = widgets[i].getSelectedAccount();
            // Keys run from account1 to account4, and an empty row is stored as an empty string.
            preferences.put("account" + (i + 1), (account != null) ? account.toString() : "");
        }
    }

    public void loadPreferences(final Preferences preferences) {
        for (int i = 0; i < widgets.length; i++) {
            // Uses the same keys as savePreferences; each row gets whatever the session's data
            // source returns for the stored name.
            String accountName = preferences.get("account" + (i + 1), null);
            AbstractTradable2 account = session.getDataSource().getAccount(accountName);
            widgets[i].setSelectedAccount(account);
        }
    }

    public void copyAccountsFrom(AccountsPanel panel) {
        for (int i = 0; i < widgets.length; i++) {
            // Copies row by row; both panels share the static row count, so indexes line up.
            widgets[i].setSelectedAccount(panel.widgets[i].getSelectedAccount());
        }
    }

    public int getAccountCount() {
        return ACCOUNTS_COUNT;
    }

}
