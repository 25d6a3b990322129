/*
 * Builds a wholesale ticket that places a buy and a sell for the same tradable at one shared
 * price, with each leg having its own account, reference and open/close choice. The buy leg runs
 * through the inherited order handler and the sell leg through a second handler created in init.
 * The side panel binds its widgets to those two handlers, so init must run before createSidePanel.
 * Selecting a tradable updates both handlers and seeds the price from the tradable's level 5
 * price; when that level is still empty, a one-shot price listener waits for it. Trading needs two
 * different selected accounts, both legs are submitted together through the buy handler, and each
 * leg's settings persist through preferences.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.ExchangeList;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.ticket.TradePanel;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.tools.ticket.OpenCloseSelectorPanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class BuySellTicket extends WholeSaleTicket
{
    public static final String	COPYRIGHT		= "Copyright (c) Example Software 2000-2006";
    private JPanel				buyPanel;
    private JPanel				sellPanel;
    private LabelEditLayout		buyLayout;
    private LabelEditLayout		sellLayout;
    /**
     * One-shot listener that removes itself once it finds a level 5 price; release sets it to
     * null.
     */
    private internalPriceListener priceListener = new internalPriceListener();
    /**
     * Tradable that the price listener is registered on; it is null whenever nothing is being
     * watched, so every removal checks it first.
     */
    private Tradable				tradable;
    private OpenCloseSelectorPanel buyOpenClose;
    private OpenCloseSelectorPanel sellOpenClose;
    private JTextField			buyReference;
    private JTextField			sellReference;
    /**
     * Handler for the sell leg. The inherited orderHandler serves the buy leg and also supplies
     * the trade panel, the lot count and the order submission.
     */
    private OrderHandler			sellOrderHandler;

    public BuySellTicket()
    {
        super();
        // The title placeholder is filled with an empty string until a tradable is selected;
        // selectTradable fills it again.
        setTitle(MessageFormat.format(bundle.getString("BuySellTicketTitle"), ""));
        OverLayedIcon o = ToolBarModel.getInstance().findTool("BuySell").getOverlayIcon();
        if (o != null)
            setIcon2(o.getBaseIcon());
        // Escape runs tryClose(false) through the action map. Input map 2 is Swing's
        // when-in-focused-window map, so the key works from any focused child of the ticket.
        EscapeKeyListener l = new EscapeKeyListener();
        getActionMap().put("escape", l);
        getInputMap(2).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
    }

    /**
     * Stacks the buy panel over the sell panel in a two-row grid, each holding reference, account
     * and open/close widgets bound to its own handler. It reads sellOrderHandler, so init must
     * already have created it. It ends by colouring both panels for the current side.
     */
    protected JPanel createSidePanel()
    {
        JPanel sideAndLivePanel;
        sideAndLivePanel = new JPanel();
        sideAndLivePanel.setLayout(new GridLayout(2, 1));
        buyLayout = new LabelEditLayout();
        buyPanel = new JPanel(buyLayout);
        buyPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        sellLayout = new LabelEditLayout();
        sellPanel = new JPanel(sellLayout);
        sellPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        buyReference = new JTextField(15);
        // Clearing the transfer handler disables cut, copy, paste and drag into the reference
        // field; the sell field below gets the same treatment.
        buyReference.setTransferHandler(null);
        sellReference = new JTextField(15);
        sellReference.setTransferHandler(null);
        AccountSelectionWidget buyAccount = new AccountSelectionWidget(ticketBundle.getString("Account"), orderHandler);
        AccountSelectionWidget sellAccount = new AccountSelectionWidget(ticketBundle.getString("Account"), sellOrderHandler);
        buyOpenClose = OpenCloseSelectorPanel.createSeparate(orderHandler);
        sellOpenClose = OpenCloseSelectorPanel.createSeparate(sellOrderHandler);
        buyPanel.add(buyReference, ticketBundle.getString("Reference"));
        buyPanel.add(buyAccount, buyAccount.getTitle());
        buyPanel.add(buyOpenClose, "");
        sellPanel.add(sellReference, ticketBundle.getString("Reference"));
        sellPanel.add(sellAccount, sellAccount.getTitle());
        sellPanel.add(sellOpenClose, "");
        sideAndLivePanel.add(buyPanel);
        sideAndLivePanel.add(sellPanel);
        setSide(side);
        return sideAndLivePanel;
    }

    protected String getTradeLabel()
    {
        return bundle.getString("BuySellTradeButton");
    }

    /**
     * Throws in every case, because placeOrder builds both leg specifications itself instead of
     * using a single specification.
     */
    protected OrderSpecification createOrderSpec()
    {
        throw new NoSuchMethodError("This method is not supported");
    }

    /**
     * Reads the tradable, price and lots from the buy handler and trade panel. It builds BUY and
     * SELL specifications that share tradable, order type, price and lot count, but take account,
     * open/close and reference from their own leg. On OrderException it shows an error dialog, and
     * then reports the outcome either way.
     */
    public void placeOrder(ActionEvent actionEvent)
    {
        Tradable selectedTradable = orderHandler.getSelectedTradable();
        Price price = tradePanel.getPrice();
        boolean orderPlaced = false;
        OrderSpecification buySpecification = new OrderSpecification(Side.BUY, selectedTradable, orderHandler.getSelectedAccount(), selectedTradable.getExchange()
                                                                                                                                                .getOrderType(2), price, null, orderHandler.getLots(), false, buyOpenClose.getOpenClose(), null, buyReference.getText());
        // The sell leg takes its lot count from the buy handler, so both legs carry the same size.
        OrderSpecification sellSpecification = new OrderSpecification(Side.SELL, selectedTradable, sellOrderHandler.getSelectedAccount(), selectedTradable.getExchange()
                                                                                                                                                          .getOrderType(2), price, null, orderHandler.getLots(), false, sellOpenClose.getOpenClose(), null, sellReference.getText());
        try
        {
            // The sell specification is passed first and the buy second; only the buy handler
            // submits the pair.
            orderHandler.newBuySellOrders(sellSpecification, buySpecification, true, this);
            orderPlaced = true;
        }
        catch (OrderException oe)
        {
            DialogPane.showMessageDialog(GuiUtils.getWindowAncestor((Component) this), new String[] { bundle.getString("PlaceOrderError"), oe.getLocalizedMessage() }, bundle.getString("OrderErrorTitle"), 0);
        }
        // Runs on success and failure alike; the cast requires the action to come from a button.
        onOrderPlaced(orderPlaced, (AbstractButton) actionEvent.getSource());
    }

    /**
     * For BUY, each panel keeps its own colours; for any other side the colours swap, so the buy
     * panel shows sell colours and the sell panel shows buy colours. applySide receives the keys
     * for both orderings.
     */
    protected void setSide(Side side)
    {
        applySide(side, "BuyFirstSide", "SellFirstSide");
        if (side == Side.BUY)
        {
            buyPanel.setBackground(BUY_BG_COLOR);
            buyPanel.setForeground(BUY_FG_COLOR);
            buyLayout.setLabelColor(BUY_FG_COLOR);
            sellPanel.setBackground(SELL_BG_COLOR);
            sellPanel.setForeground(SELL_FG_COLOR);
            sellLayout.setLabelColor(SELL_FG_COLOR);
        }
        else
        {
            buyPanel.setBackground(SELL_BG_COLOR);
            buyPanel.setForeground(SELL_FG_COLOR);
            buyLayout.setLabelColor(SELL_FG_COLOR);
            sellPanel.setBackground(BUY_BG_COLOR);
            sellPanel.setForeground(BUY_FG_COLOR);
            sellLayout.setLabelColor(BUY_FG_COLOR);
        }
    }

    /**
     * Creates fresh buy and sell handlers and a trade panel bound to the buy handler, disposing
     * any earlier panel first. Account changes on either handler, and order-context changes on the
     * buy handler, refresh the frame.
     */
    protected void init()
    {
        OrderHandlerPropertyChangeListener haveAccountListener = new OrderHandlerPropertyChangeListener();
        orderHandler = new DefaultOrderHandler();
        orderHandler.addPropertyChangeListener("hasOrderContext", haveAccountListener);
        orderHandler.addPropertyChangeListener("selectedAccount", new OrderHandlerPropertyChangeListener());
        sellOrderHandler = new DefaultOrderHandler();
        sellOrderHandler.addPropertyChangeListener("selectedAccount", new OrderHandlerPropertyChangeListener());
        if (tradePanel != null)
        {
            tradePanel.dispose();
        }
        tradePanel = new TradePanel(ticketBundle, orderHandler, true);
    }

    /**
     * Refuses to trade until both legs have an account and the two accounts differ; for example,
     * buy and sell on the same account returns false. Only then do the inherited checks apply.
     */
    protected boolean canTrade()
    {
        if (sellOrderHandler.getSelectedAccount() == null || orderHandler.getSelectedAccount() == null)
        {
            return false;
        }
        if (sellOrderHandler.getSelectedAccount().equals(orderHandler.getSelectedAccount()))
        {
            return false;
        }
        return super.canTrade();
    }

    /**
     * Treats selectedAccount and hasOrderContext alike by refreshing the frame; other property
     * names are ignored.
     */
    private final class OrderHandlerPropertyChangeListener
        implements PropertyChangeListener
    {
        public static final String COPYRIGHT = "Copyright (c) Example Software 2000-2006";

        public OrderHandlerPropertyChangeListener()
        {
        }

        public void propertyChange(PropertyChangeEvent evt)
        {
            String propertyName = evt.getPropertyName();
            if (propertyName.equals("selectedAccount"))
            {
                updateFrame();
            }
            else
            if (propertyName.equals("hasOrderContext"))
            {
                updateFrame();
            }
        }
    }

    private class EscapeKeyListener extends BasicAction
    {
        public void actionPerformed(ActionEvent e)
        {
            tryClose(false);
        }

    }

    private class internalPriceListener
        implements PriceChangeListener
    {
        public static final String COPYRIGHT = "Copyright (c) Example Software 2000-2006";

        /**
         * Each price event rereads level 5 of the watched tradable. Once that price exists, it is
         * filled in only if the panel has no price yet, and the listener unregisters, so later
         * moves never overwrite the price.
         */
        public void priceChange(PriceEvent evt)
        {
            Price newLevel = tradable.getLevel(5);
            if (newLevel != null)
            {
                if (tradePanel.getPrice() == null)
                    tradePanel.setPrice(newLevel.copy());
                tradable.removeStateListener(priceListener);
            }
        }

        private internalPriceListener()
        {
        }

    }

    /**
     * Restores both legs from keys ending in 1 for buy and 2 for sell. Stored account codes are
     * resolved through the session data source and applied only when present. References fall back
     * to the current text and open/close falls back to 0. Inherited content is loaded first.
     */
    protected void loadContent(Preferences prefs)
        throws BackingStoreException
    {
        ExchangeList exchanges = SessionContext.getSessionContext().getSession().getDataSource();
        super.loadContent(prefs);
        String s = prefs.get("BS_TraderAccount1", null);
        if (s != null)
            orderHandler.setSelectedAccount(exchanges.getAccount(s));
        s = prefs.get("BS_TraderAccount2", null);
        if (s != null)
            sellOrderHandler.setSelectedAccount(exchanges.getAccount(s));
        buyReference.setText(prefs.get("BS_Reference1", buyReference.getText()));
        buyOpenClose.setOpenClose(prefs.getInt("BS_OpenClose1", 0));
        sellReference.setText(prefs.get("BS_Reference2", sellReference.getText()));
        sellOpenClose.setOpenClose(prefs.getInt("BS_OpenClose2", 0));
    }

    /**
     * Mirrors loadContent. An account is written only when one is selected, so clearing an account
     * leaves the previously stored code in the preferences.
     */
    protected void saveContent(Preferences prefs)
        throws BackingStoreException
    {
        super.saveContent(prefs);
        if (orderHandler.getSelectedAccount() != null)
            prefs.put("BS_TraderAccount1", orderHandler.getSelectedAccount().getCode());
        if (sellOrderHandler.getSelectedAccount() != null)
            prefs.put("BS_TraderAccount2", sellOrderHandler.getSelectedAccount().getCode());
        prefs.put("BS_Reference1", buyReference.getText());
        prefs.putInt("BS_OpenClose1", buyOpenClose.getOpenClose());
        prefs.put("BS_Reference2", sellReference.getText());
        prefs.putInt("BS_OpenClose2", sellOpenClose.getOpenClose());
    }

    /**
     * Sets the title to the tradable's full name, or blank for null, and gives the tradable to the
     * sell handler as well, so both legs trade the same instrument. It then restarts the price
     * watch and resizes the ticket.
     */
    protected void selectTradable(Tradable newTradable)
    {
        if (newTradable == null)
            setTitle(MessageFormat.format(bundle.getString("BuySellTicketTitle"), ""));
        else
            setTitle(MessageFormat.format(bundle.getString("BuySellTicketTitle"), newTradable.getFullDisplayName()));
        super.selectTradable(newTradable);
        sellOrderHandler.setSelectedTradable(newTradable);
        attachPriceListener(newTradable);
        requestPack();
    }

    // Uses the level 5 price if present, otherwise waits for it via the price listener.
    private void attachPriceListener(final Tradable newTradable)
    {
        // The price is cleared on every change, so a price from the previous tradable never
        // carries over.
        tradePanel.setPrice((Price) null);
        // Only one tradable is watched at a time, so the old listener is removed before any new
        // one is attached.
        if (tradable != null)
            tradable.removeStateListener(priceListener);
        tradable = null;
        if (newTradable == null)
            return;
        Price newLevel = newTradable.getLevel(5);
        if (newLevel != null)
        {
            tradePanel.setPrice(newLevel.copy());
            return;
        }
        else
        {
            tradable = newTradable;
            tradable.addStateListener(priceListener);
            return;
        }
    }

    /**
     * Removes the inherited close-after-trade checkbox and adds a new, checked one at column 3,
     * row 1, anchored SOUTH. Traced: gridx goes 2 then 3, gridy goes 0 then 1, and gridheight ends
     * at 1.
     */
    protected JPanel createButtonPanel()
    {
        JPanel buttonPanel;
        buttonPanel = super.buildButtonPanel(false, true);
        buttonPanel.remove(closeAfterTradeBox);
        GridBagConstraints constraints = new GridBagConstraints(
                                0, 0, 1, 1, 1.0D, 1.0D, 23, 1, new Insets(1, 1, 1, 1), 0, 0);
        constraints.gridx = 2;
        constraints.gridheight = 2;
        constraints.gridheight = 1;
        constraints.gridx++;
        constraints.gridy++;
        constraints.anchor = 15;
        closeAfterTradeBox = new JCheckBox(ticketBundle.getString("CAT"));
        closeAfterTradeBox.setSelected(true);
        buttonPanel.add(closeAfterTradeBox, constraints);
        return buttonPanel;
    }

    /**
     * Re-enables the live price and lots panels after the inherited refresh, whatever state that
     * refresh left them in.
     */
    void updateFrame()
    {
        super.updateFrame();
        livePricePanel.setEnabled(true);
        lotsPanel.setEnabled(true);
    }

    /**
     * Unregisters any pending price listener and drops it, so no later price event reaches this
     * ticket through it.
     */
    public void release()
    {
        super.release();
        if (tradable != null)
            tradable.removeStateListener(priceListener);
        priceListener = null;
    }

    public String getHelpId()
    {
        return "BuySellWholeSaleTicket";
    }

    protected String getDefaultName()
    {
        return "BuySell";
    }

}
