/*
 * Shows the bid, offer and last entries of one tradable's book in a three-column bar and lets
 * clicks on the bid and offer cells start trades. setTradable registers the bar as the tradable's
 * state listener; price events queue updatePrices on the event thread, order handler property
 * changes call it directly, and each refresh with a bound tradable ends by recomputing the price
 * labels' colors through setHighlighted. Hovering a bid or offer price label may pop up a trading
 * ticker, and hovering highlights the cells that have a trade initiator. A left click on such a
 * cell executes a trade action, while any other button posts a one-leg strategy to the bus on a
 * new thread.
 */
package com.peltalor.tools.options;

import com.peltalor.api.OrderException;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.LastPriceWindow;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.generalgui.ui.comp.PriceTicker.TickerType;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.orders.TradingPriceTicker;
import com.peltalor.generalgui.ui.rendering.PriceColorRuleHelper;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.layoutmanagers.ProportionalLayout;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.tools.options.initiators.ClickTradeInitiators;
import com.peltalor.util.Disposable;
import com.peltalor.util.Message;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.interconnect.Bus;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class UnderlyingBar 
    extends TimerPanel
    implements PriceChangeListener,
               PreferencesStateful,
               Disposable,
               PropertyChangeListener {
    
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    
    /**
     * Colors a cell takes while the mouse is over it, applied only to cells that have a trade
     * initiator.
     */
    private Color highlightForeground = Color.WHITE;
    private Color highlightBackground = new Color(0, 0, 100);
    
    private Tradable tradable = null;
    private OrderHandler orderHandler;
    private MouseListener eventDelegator;
    private LastPriceWindow lastPriceWindow = null;
    private LocalMouseAdapter localMouseAdapter = new LocalMouseAdapter();
    /**
     * Both maps are keyed by the label objects themselves and filled by destroyTimer; for
     * tickerTypes only the presence of a key is checked.
     */
    private Map<Object, TickerType> tickerTypes = new HashMap<Object, TickerType>();
    private Map<Object, TradeInitiator> tradeInitiators = new HashMap<Object, TradeInitiator>();
    private TradingPriceTicker priceTicker;
    private TradeAction tradeAction;
    
    /**
     * One shared instance is queued for every price event; each run rereads all three book
     * entries, so a queued run never carries stale event data.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            updatePrices();
        }
    };
    
    private JPanel bidOfferPanel;
    private JPanel offerPanel;
    private JPanel lastPanel;
    private JLabel bidVolumeLabel;
    private PriceLabel bidPriceLabel;
    private PriceLabel offerPriceLabel;
    private JLabel offerVolumeLabel;
    private PriceLabel lastPriceLabel;
    private JLabel lastVolumeLabel;
    
    /**
     * Cleared by setTickerEnabled(false); it suppresses only the hover ticker, not clicks or
     * highlighting.
     */
    private boolean  enabled = true;
    
    
    public UnderlyingBar(OrderHandler orderHandler, MouseListener eventDelegator) {
        setName("UnderlyingBar");
        this.orderHandler = orderHandler;
        orderHandler.addPropertyChangeListener(this);
        // priceColorRuleHelper is declared near the bottom, but as a field initializer it is
        // already set before this constructor body runs.
        priceColorRuleHelper.setOrderHandler(orderHandler);
        this.eventDelegator = eventDelegator;
        priceTicker = new UnderlyingPriceTicker(orderHandler);
        // createComponents creates the labels, so it must run before applyColors and destroyTimer,
        // which dereference them.
        createComponents();
        applyColors();
        destroyTimer();
    }
    
    
    /**
     * Maps a price label to its book entry type (0 bid, 1 offer, 5 last), or -1.
     */
    private int priceTypeOf(Component component) {
        if (component == bidPriceLabel) {
            return 0;
        }
        if (component == offerPriceLabel) {
            return 1;
        }
        if (component == lastPriceLabel) {
            return 5;
        }
        return -1;
    }
    
    
    /**
     * Returns null for a non-component, for any label other than the three price labels, or while
     * no tradable is bound; for example a click on bidVolumeLabel gets type -1 and so a null
     * price. The implied-prices flag is read from the order handler at call time.
     */
    private Price getPriceOf(Object obj) {
        if (!(obj instanceof Component)) {
            return null;
        }
        Component component = (Component) obj;
        boolean impliedPrices = orderHandler.getImpliedPrices();
        int priceType = priceTypeOf(component);
        if (priceType == -1) {
            return null;
        }
        if (tradable == null) {
            return null;
        }
        return tradable.getBookEntry(priceType,impliedPrices);
    }
    
    
    protected int createComponents() {
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
        // Three columns of equal width, one each for the bid, offer and last cells.
        setLayout(new GridLayout(1, 3));
        
        bidOfferPanel = new JPanel(new ProportionalLayout(new int[]{30, 35, 35}, 5, 2));
        bidOfferPanel.setOpaque(false);
        add(bidOfferPanel);
        
        JLabel bidOfferLabel = new JLabel(bundle.getString("BidOffer2"));
        bidOfferLabel.setForeground(Color.WHITE);
        bidOfferLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        bidOfferPanel.add(bidOfferLabel);
        
        bidVolumeLabel = new JLabel();
        bidVolumeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Every value label gets both the local adapter and the caller's delegator, so the caller
        // sees each mouse event too.
        bidVolumeLabel.addMouseListener(localMouseAdapter);
        bidVolumeLabel.addMouseListener(eventDelegator);
        bidOfferPanel.add(bidVolumeLabel);
        
        bidPriceLabel = new PriceLabel();
        bidPriceLabel.setHorizontalAlignment(SwingConstants.CENTER);
        bidPriceLabel.addMouseListener(localMouseAdapter);
        bidPriceLabel.addMouseListener(eventDelegator);
        bidOfferPanel.add(bidPriceLabel);
        
        offerPanel = new JPanel(new ProportionalLayout(new int[]{30, 35, 35}, 5, 2));
        offerPanel.setOpaque(false);
        add(offerPanel);        
        
        offerPriceLabel = new PriceLabel();
        offerPriceLabel.setHorizontalAlignment(SwingConstants.CENTER);
        offerPriceLabel.addMouseListener(localMouseAdapter);
        offerPriceLabel.addMouseListener(eventDelegator);
        
        offerVolumeLabel = new JLabel();
        offerVolumeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        offerVolumeLabel.addMouseListener(localMouseAdapter);
        offerVolumeLabel.addMouseListener(eventDelegator);

        // The offer cells are added only after both exist, price before volume, the reverse of the
        // bid column's order; this column has no caption, so it holds two children instead of
        // three.
        offerPanel.add(offerPriceLabel);
        offerPanel.add(offerVolumeLabel);
        
        lastPanel = new JPanel(new ProportionalLayout(new int[]{30, 35, 35}, 5, 2));
        lastPanel.setOpaque(false);
        add(lastPanel);
        
        JLabel lastLabel = new JLabel(bundle.getString("Last"));
        lastLabel.setForeground(Color.WHITE);
        lastLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lastPanel.add(lastLabel);
        
        lastVolumeLabel = new JLabel();
        lastVolumeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        lastVolumeLabel.addMouseListener(localMouseAdapter);
        lastVolumeLabel.addMouseListener(eventDelegator);
        lastPanel.add(lastVolumeLabel);
        
        lastPriceLabel = new PriceLabel();
        lastPriceLabel.setHorizontalAlignment(SwingConstants.CENTER);
        lastPriceLabel.addMouseListener(localMouseAdapter);
        lastPriceLabel.addMouseListener(eventDelegator);
        lastPanel.add(lastPriceLabel);
        
        // Runs only after all six value labels exist, since it dereferences each of them.
        stopTimer();
        return 0;
    }

    private void stopTimer() {
        // The price labels become opaque so their backgrounds paint; the bid and offer price
        // labels get no background here and take theirs from setHighlighted.
        bidPriceLabel.setOpaque(true);
        offerPriceLabel.setOpaque(true);
        lastPriceLabel.setOpaque(true);
        lastPriceLabel.setBackground(OptionsTool.COLOR_OPTIONS_BG.getColor());
        lastVolumeLabel.setOpaque(true);
        lastVolumeLabel.setBackground(OptionsTool.COLOR_OPTIONS_BG.getColor());
        bidVolumeLabel.setOpaque(true);
        bidVolumeLabel.setBackground(OptionsTool.COLOR_OPTIONS_BG.getColor());
        offerVolumeLabel.setOpaque(true);
        offerVolumeLabel.setBackground(OptionsTool.COLOR_OPTIONS_BG.getColor());
    }
    
    /**
     * Must run after createComponents, or the keys would be null. Only the bid and offer cells get
     * initiators and ticker types, so the last-column labels trade on no click and take no hover
     * colors; the bid price maps to a sell ticker and the offer price to a buy ticker.
     */
    private void destroyTimer() {
        tradeInitiators.put(bidVolumeLabel, ClickTradeInitiators.CLICK_ON_BID_VOLUME_INITIATOR);
        tradeInitiators.put(bidPriceLabel, ClickTradeInitiators.CLICK_ON_BID_PRICE_INITIATOR);
        tradeInitiators.put(offerPriceLabel, ClickTradeInitiators.CLICK_ON_OFFER_PRICE_INITIATOR);
        tradeInitiators.put(offerVolumeLabel, ClickTradeInitiators.CLICK_ON_OFFER_VOLUME_INITIATOR);
        tickerTypes.put(bidPriceLabel, TickerType.SELL_TICKER);
        tickerTypes.put(offerPriceLabel, TickerType.BUY_TICKER);
    }
    
    /**
     * Links a tradable to this view object
     * @param tradable the tradable to link
     */
    public void setTradable(Tradable tradable){
        // Detaches from the previous tradable before binding the new one; passing null only
        // detaches and blanks the labels.
        if (this.tradable != null) {
            this.tradable.removeStateListener(this);
        }
        this.tradable = tradable;
        bindTradable(tradable);
    }
    
    /**
     * Binds a tradable and future changes to it to this part.
     * @param tradable the tradable to be bound
     */
    private void bindTradable(Tradable tradable){
        // Blanked first so values from a previous tradable never remain when the new one lacks an
        // entry.
        clearPrices();
        if (tradable != null){
            tradable.addStateListener(this);
            updatePrices();
            if (lastPriceWindow != null) {
                lastPriceWindow.showTradable(tradable);
            }
        }
    }  
      
    private void applyColors(){
        // setHighlighted restores these through getForegroundFor and getBackgroundFor, so a change
        // here belongs there too; for the bid and offer price labels those getters return null.
        bidVolumeLabel.setForeground(OptionsTool.COLOR_OPTIONS_FG.getColor());
        bidVolumeLabel.setBackground(OptionsTool.COLOR_OPTIONS_BG.getColor());
        offerPriceLabel.setForeground(OptionsColorProvider.FG);
        offerVolumeLabel.setForeground(OptionsColorProvider.FG);
        offerVolumeLabel.setBackground(OptionsColorProvider.BG);
        lastPriceLabel.setForeground(OptionsColorProvider.FG);
        lastPriceLabel.setBackground(OptionsColorProvider.BG);
        lastVolumeLabel.setForeground(OptionsColorProvider.FG);
        lastVolumeLabel.setBackground(OptionsColorProvider.BG);
    }
    
    private void updatePrices() {
        if (tradable==null) {
            return;
        }
        // Each side reads its entry with the current implied-prices flag; the price label shows it
        // with the tradable's decimals, the neighbouring label shows String.valueOf(getValue()) of
        // the same entry, and a missing entry blanks both.
        Price bidPrice = tradable.getBookEntry(Tradable.BID_PRICE,orderHandler.getImpliedPrices());
        if (bidPrice == null) {
            bidPriceLabel.setPrice(null);
            bidVolumeLabel.setText("");
        } else {
            bidPriceLabel.setPrice(bidPrice,tradable.getPriceDecimals());
            bidVolumeLabel.setText(String.valueOf(bidPrice.getValue()));
        }
        Price offerPrice = tradable.getBookEntry(Tradable.OFFER_PRICE,orderHandler.getImpliedPrices());
        if (offerPrice == null) {
            offerPriceLabel.setPrice(null);
            offerVolumeLabel.setText("");
        } else {
            offerPriceLabel.setPrice(offerPrice,tradable.getPriceDecimals());
            offerVolumeLabel.setText(String.valueOf(offerPrice.getValue()));
        }
        Price lastPrice = tradable.getBookEntry(Tradable.LAST_PRICE,orderHandler.getImpliedPrices());
        if (lastPrice == null ) {
            // no last price entry: fall back to entry 28 and show its display string
            lastPrice = tradable.getBookEntry(Tradable.OPENING_PRICE, orderHandler.getImpliedPrices());
            if (lastPrice != null) {
                // The fallback is shown as plain display text, so the tradable's price decimals
                // are not applied to it.
                lastPriceLabel.setText(lastPrice.getDisplayString());
                lastVolumeLabel.setText(String.valueOf(lastPrice.getValue()));
            } else {
                lastPriceLabel.setPrice(null);
                lastVolumeLabel.setText("");
            }
        } else {
            lastPriceLabel.setPrice(lastPrice,tradable.getPriceDecimals());
            lastVolumeLabel.setText(String.valueOf(lastPrice.getValue()));
        }
        // Recomputes the price labels' colors from the fresh entries while keeping a hovered label
        // highlighted.
        updateHighlights();
    }
    
    /**
     * Clear all price labels and volumes.
     */
    private void clearPrices(){
        // Only the text is cleared; colors stay until the next setHighlighted.
        final String s = "";
        bidPriceLabel.setText(s);
        bidVolumeLabel.setText(s);
        offerPriceLabel.setText(s);
        offerVolumeLabel.setText(s);
        lastPriceLabel.setText(s);
        lastVolumeLabel.setText(s);
    }
    
    /**
     * Is executed if the part has to be disposed.
     * Use it to remove registered listeners.
     */
    @Override
    public void dispose(){
        // Removes the order handler listener; setTradable(null) then removes the state listener
        // and blanks the labels.
        orderHandler.removePropertyChangeListener(this);
        setTradable((Tradable) null);
    }
    
    /**
     * Disables this part
     */
    public void detachTradable() {
        // Stops updates but keeps the tradable reference and the shown values, so rebind can
        // reattach the same tradable.
        if (tradable != null) {
            tradable.removeStateListener(this);
        }
    }  
    
    /**
     * Enables this part
     */
    public void rebind(){
        // Re-registers the state listener and refreshes from the kept tradable; with none, it only
        // blanks the labels.
        bindTradable(tradable);
    }
     
    /**
     * Refreshes the prices when a property of the order handler changes.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Unlike priceChange, this refreshes directly on the thread that fires the property event.
        updatePrices();
    } 

    /**
     * Refreshes the prices on the event dispatch thread.
     * @param event the price event
     */
    @Override
    public void priceChange(final PriceEvent event) {
        // The event's content is unused: the queued runnable rereads all entries, so several quick
        // events each cause a full refresh.
        SwingUtilities.invokeLater(refreshRunnable);
    }
    

    @Override
    public void saveState(Preferences preferences) throws BackingStoreException {
    }

    @Override
    public void loadState(Preferences preferences) throws BackingStoreException {
    }

    /**
     * The label currently in hover colors, kept so that updateHighlights leaves it highlighted
     * after a refresh.
     */
    private JComponent hoveredComponent;
    
    protected void showTicker(JComponent comp, Price price) {
        if (!enabled) {
            return;
        }
        // No ticker is shown without an account selected in the order handler, or when canTrade
        // rejects this tradable and price.
        if (orderHandler.getSelectedAccount() == null) {
            return;
        }
        if (orderHandler.canTrade(tradable, price, 2)){          
            // From mouseEntered only the bid and offer price labels reach here, and both have an
            // initiator for the ticker's trade.
            TradeInitiator initiator = tradeInitiators.get(comp);
            final Rectangle bounds = SwingUtilities.getLocalBounds(comp);
            priceTicker.displayTicker(comp, bounds, tradable, price, initiator, null);
        }
    }
    
    public TradeAction getTradeAction() {
        return tradeAction;
    }
    
    private class LocalMouseAdapter extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            // Every click selects the bound tradable first, even on cells without an initiator;
            // postTradeAsync later reads it back from the order handler.
            orderHandler.setSelectedTradable(tradable);
            final TradeInitiator initiator = tradeInitiators.get(e.getSource());
            // A left click trades at the clicked cell's price; for a volume cell getPriceOf yields
            // null, so that trade gets a null price.
            if (initiator != null && e.getButton() == MouseEvent.BUTTON1) {
                TradeAction executor = tradeAction;
                Price price = getPriceOf(e.getSource());
                // Without a preset trade action the initiator makes a new one; with one, the
                // shared action is set up for this initiator and price.
                if (executor == null) {
                    executor = initiator.executeAtPrice(orderHandler, price);
                } else {
                    executor.trade(orderHandler, initiator, price);
                }
                try {
                    executor.execute(DesktopController.getInstance().getActiveDesktop());
                } catch (OrderException ex) {
                    // Order failures become a warning message attached to this bar instead of
                    // propagating.
                    showMessage(ex.getLocalizedMessage());
                }
            } else if (initiator != null && e.getSource() instanceof Component) {
                // Volume labels post the same side as the price label of their column.
                Component source = (Component) e.getSource();
                // Only the four initiator cells reach here, so the type is 0 or 1; for example a
                // right-click on the offer volume gives 1, which buildPriceEvent turns into a sell
                // leg.
                int priceType = source == bidVolumeLabel ? 0
                        : source == offerVolumeLabel ? 1 : priceTypeOf(source);
                postTradeAsync(priceType, orderHandler);
            }
               
        }

        @Override
        public void mousePressed(MouseEvent e) {
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            TickerType type = tickerTypes.get(e.getSource());
            // With no tradable nothing happens, not even highlighting.
            if (tradable == null) return;
            if (type != null) {
                if (e.getSource() == bidPriceLabel) {
                    // The ticker gets the value from getLevel, not the book entry shown in the
                    // label.
                    showTicker((JComponent) e.getSource(), tradable.getLevel(Tradable.BID_PRICE));
                }
                if (e.getSource() == offerPriceLabel) {  
                    showTicker((JComponent) e.getSource(), tradable.getLevel(Tradable.OFFER_PRICE));
                }
            }
            if (e.getSource() instanceof JComponent) {
                JComponent comp = (JComponent) e.getSource();
                // setHighlighted applies hover colors only to cells with an initiator; for the
                // others it just reapplies their normal colors.
                setHighlighted(true, comp);
                comp.repaint();
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            if (e.getSource() instanceof JComponent) {
                // Restores the normal colors, including the price-rule colors for price labels.
                setHighlighted(false, (JComponent) e.getSource());
            }
        }
        
    }

    
    private void showMessage(String message) {
         MessagePoster.postComponentMessage(message, Message.MessageSeverity.WARN, this);
    }
    
    private class UnderlyingPriceTicker extends TradingPriceTicker {

        public UnderlyingPriceTicker(OrderHandler orderHandler) {
            super(orderHandler);
        }
    
        @Override
        protected void handleOrderException(OrderException ex) {
            // Sends order failures from ticker trades to the same warning message as click trades.
            showMessage(ex.getLocalizedMessage());
        }
    
    }

    public void setTickerEnabled(boolean b) {
        enabled = b;
    }

    public void setTradeAction(TradeAction action) {
        tradeAction = action;
    }
    private PriceColorRuleHelper priceColorRuleHelper = new PriceColorRuleHelper();
      
    
    
    private void setHighlighted(boolean isHighlighted, JComponent comp) {
        // Index 0 is the foreground and 1 the background, the layout chooseColors receives; the
        // starting values are always replaced in the branch that reads them.
        Color colors[] = {Color.BLACK, Color.WHITE};
        int priceType = priceTypeOf((Component) comp);
        TradeInitiator initiator = tradeInitiators.get((Component) comp);
        if (isHighlighted && initiator != null) {
            comp.setForeground(highlightForeground);
            comp.setBackground(highlightBackground);
            hoveredComponent = comp;
        } else {
            // Cleared only when this label was the hovered one, so refreshing another label does
            // not drop the current highlight.
            if (hoveredComponent == comp) {
                hoveredComponent = null;
            }
            // For the bid and offer price labels both getters return null, so unless chooseColors
            // fills the slots, setBackground(null) makes the label inherit its parent's
            // background.
            colors[0] = getForegroundFor(comp);
            colors[1] = getBackgroundFor(comp);
            // Price-rule colors apply only to the three price labels, and only while the tradable
            // has that entry.
            if (tradable != null && priceType != -1) {
                Price price = tradable.getBookEntry(priceType,orderHandler.getImpliedPrices());
                if (price != null) {
                     priceColorRuleHelper.chooseColors(price, tradable, colors);
                }
            }
            comp.setBackground(colors[1]);
            comp.setForeground(colors[0]);
        }        
    }

    /**
     * Normal colors per label, mirroring applyColors; null for any label not listed.
     */
    Color getForegroundFor (JComponent comp) {
        
        if (comp==bidVolumeLabel) {
            return OptionsTool.COLOR_OPTIONS_FG.getColor();
        }
        if (comp==offerVolumeLabel) {
            return OptionsColorProvider.FG;
        }
        if (comp==lastPriceLabel) {
            return OptionsColorProvider.FG;
        }
        if (comp==lastVolumeLabel) {
            return OptionsColorProvider.FG;
        }
        return null;
    }
    
    Color getBackgroundFor (JComponent comp) {
        if (comp==bidVolumeLabel) {
            return OptionsTool.COLOR_OPTIONS_BG.getColor();
        }
        if (comp==offerVolumeLabel) {
            return OptionsColorProvider.BG;
        }
        if (comp==lastPriceLabel) {
            return OptionsColorProvider.BG;
        }
        if (comp==lastVolumeLabel) {
            return OptionsColorProvider.BG;
        }
        return null;
    }
    
    /**
     * Reapplies the highlight state of the price labels 
     * after the prices were updated 
     */
    private void updateHighlights() {
        // Only the three price labels are refreshed; the volume labels keep the colors they last
        // had.
        setHighlighted(bidPriceLabel == hoveredComponent, bidPriceLabel);
        setHighlighted(offerPriceLabel == hoveredComponent, offerPriceLabel);
        setHighlighted(lastPriceLabel == hoveredComponent, lastPriceLabel);
    }
    
    
    static void postTradeAsync(final int priceType, final OrderHandler orderHandler) {
        // Each call starts a new thread and builds the leg there, so the selected tradable is read
        // at that moment rather than at click time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<StrategyLeg> list = new ArrayList<StrategyLeg>();
                list.add(buildPriceEvent(priceType, orderHandler));
                // Posted under StrategyLeg.class as a one-element list.
                Bus.getInstance().post(StrategyLeg.class, list);
            }
        }).start();
    }
    
    
    private static StrategyLeg buildPriceEvent(final int priceType, OrderHandler orderHandler2) {
        // Captured once when the leg is built; later changes to the selection do not affect it.
        final Tradable t = orderHandler2.getSelectedTradable();
        return new StrategyLeg() {
            public Price getPrice() {
                return null;
            }
            @Override
            public Tradable getTradable() {
                return t;
            }
            @Override
            public int getVolumeRatio() {
                return 1;
            }
            @Override
            public double getPriceRatio() {
                return 1.0;
            }
            @Override
            public Side getBuySell() {
                // Type 0 gives BUY and any other type SELL; for example the offer side's 1 gives
                // SELL.
                if (priceType==0) {
                    return Side.BUY;
                }
                return Side.SELL;
            }
            @Override
            public int getDelta() {
                return 0;
            }
            @Override
            public String getRawPrice() {
                return null;
            }
            @Override
            public String toString() {
                // For example a buy leg with ratio 1 prints B1, a space and the exchange code; it
                // dereferences the captured tradable, so one must have been selected.
                StringBuilder buf = new StringBuilder();
                buf.append(getBuySell().equals(Side.BUY)?"B":"S");
                int ratio = getVolumeRatio();
                buf.append(ratio>0?ratio:-ratio);
                buf.append(" ").append(t.getExchangeCode());
                return buf.toString();
            }

        };
    }
    
}
