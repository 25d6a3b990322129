/*
 * Holds the defaults for one kind of trade, set by a subclass in setupDefaults, plus user
 * overrides for side, trade action, order type, price type and lots type. Each getter returns the
 * override when it is set, otherwise the default, otherwise a fixed fallback. When a trade runs,
 * findOrderType maps the logical order type to one the exchange supports, computeLots works out
 * the quantity from the book, the position or the settings, and the executeX methods run a
 * TradeAction built by the chosen TradeActionCreator. Overrides are stored in a preferences child
 * node named after the label and read back from it.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Position;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.util.PreferencesStateful;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

/**
 * Represents a set of defaults to be used for a trade being initiated.
 */
public abstract class TradeInitiator implements PreferencesStateful {

    private String label;

    private String displayName;

    protected static ResourceBundle uiBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    private static String TRADE_ACTION_NODE = "TA";
    private static String LOTS_TYPE_NODE = "lotsType";
    private static String PRICE_TYPE_NODE = "priceType";
    private static String ORDER_TYPE_NODE = "orderType";
    private static String BUYSELL_NODE = "buySell";

    /**
     * Null means no override, so the defaults decide.
     */
    public LotsType lotsTypeOverride;
    private Side buySell;

    /**
     * A value of -1 means no override has been set. Unlike the price type, this one is only used
     * when it is greater than zero.
     */
    private int orderTypeOverride = -1;
    private int priceTypeOverride = -1;
    /**
     * Null means no override; getTradeActionCreator2 then uses the defaults, or TICKET_TRADE if
     * there are none.
     */
    TradeActionCreator tradeActionCreator = null;

    private TradeInitiatorDefaults defaults;

    /**
     * Because setupDefaults is called from this constructor, a subclass's version runs before that
     * subclass's own field initializers.
     */
    public TradeInitiator(String label) {
        this.label = label;
        setupDefaults();
    }

    public String toString() {
        // A successful lookup is cached. When the key is missing, the raw label is returned and
        // nothing is cached, so the lookup is tried again on each call.
        if (displayName == null) {
            try {
                displayName = uiBundle.getString(label);
            } catch (MissingResourceException e) {
                return label;
            }
        }
        return displayName;
    }

    public TradeInitiatorDefaults getDefaults() {
        return defaults;
    }

    protected abstract void setupDefaults();

    protected void setDefaults(TradeActionCreator tac, Side buySell, LotsType lotsType, int priceType, int orderType) {
        defaults = new TradeInitiatorDefaults(tac, buySell, lotsType, priceType, orderType);
    }

    public String getLabel() {
        return label;
    }

    /**
     * Resolves the side of the trade; flattening trades take the side that closes the current position.
     */
    public Side resolveBuySell(OrderHandler flatteningHandler) {

        // Flattening closes the position. For example, with a buy count of 10 and an open count of
        // 4, the side is SELL; with counts that are equal, or a buy count that is lower, it is
        // BUY.
        if (getLotsType2() == LotsType.LOTS_FLATTEN) {
            if (flatteningHandler == null) {
                return null;  
            }

            // When the handler has no tradable or account selected, this falls through to the
            // stored side, then the default side.
            if (flatteningHandler.getSelectedTradable() != null && flatteningHandler.getSelectedAccount() != null) {
                Position position = flatteningHandler.getSelectedTradable().getBookView(flatteningHandler.getSelectedAccount());

                if (position.getBuyCount() > position.getOpenCount()) {
                    return Side.SELL;
                } else {
                    return Side.BUY;
                }
            }
        }

        if (buySell == null) {
            if (getDefaults() == null) {
                return Side.BUY;
            } else {
                return getDefaults().getBuyMode();
            }
        } else {
            return buySell;
        }
    }

    /**
     * @return the orderType using the override if it is set, or one of the defaults if it is not.
     *         Note that there is NO GUARANTEE that this trade action is supported by the current exchange
     */
    public int getOrderType6() {
        // A zero or negative override is ignored here. Without defaults, the logical type falls
        // back to 2.
        if (orderTypeOverride > 0) {
             return orderTypeOverride;
        } else if (getDefaults() != null) {
            return getDefaults().getOrderType();
        } else {
            return 2;
        }
    }

    /**
     * Resolves an orderType against an exchange, falling back to related order types the exchange supports.
     */
    public OrderType findOrderType(Exchange exchange, int lots, OrderHandler tradable) {
        // Example: logical type 5 with 3 lots becomes 16. If the exchange has no 16, type 28 is
        // tried, and if that is also missing the result is null.
        int logicalOrderType = getOrderType6();

        // multi lot orders need to be combin orders
        if (logicalOrderType == 5 || logicalOrderType == 27) {
            if (lots > 1) {
                logicalOrderType = 16;
            }
        }

        // For type 2 with more than one lot, the type is switched to 10010 only when the exchange
        // offers it; otherwise it stays 2 and the fallbacks below apply.
        if (logicalOrderType == 2) {
            if (lots > 1) {
                if (exchange.getOrderType(10010) != null) {
                    logicalOrderType = 10010;
                }
            }
        }

        OrderType orderType = exchange.getOrderType(logicalOrderType);

        // Only one fallback step is tried, chosen by the logical type and the exchange behaviour,
        // and the result can still be null.
        if (orderType == null) {
            if (logicalOrderType == 5) {
                orderType = exchange.getOrderType(27);
            } else if (logicalOrderType == 16) {
                orderType = exchange.getOrderType(28);
            } else if (logicalOrderType == 10006) {
                orderType = exchange.getOrderType(5);

                if (orderType == null) {
                    orderType = exchange.getOrderType(27);
                }
            } else if (logicalOrderType == 2 && exchange.getExchangeBehaviour() == Exchange.ExchangeBehaviour.FX) {
                orderType = exchange.getOrderType(21);
            } else if (logicalOrderType==2 && exchange.getExchangeBehaviour() == Exchange.ExchangeBehaviour.BTEC) {
                orderType = exchange.getOrderType(140);				
            } else if (logicalOrderType==1 && exchange.getExchangeBehaviour() == Exchange.ExchangeBehaviour.FX) {
                orderType = exchange.getOrderType(3);
            }
        }
        return orderType;
    }


    /**
     * @param tradable
     * @param basePrice the price of the top level of the book. ie, the price at the top of the ticker.
     * @return the number of lots to be traded
     */
    public int computeLots(OrderHandler tradable, Price basePrice) {
        Tradable t = tradable.getSelectedTradable();

        LotsType lotsType;
        if (lotsTypeOverride != null) {
           lotsType = lotsTypeOverride;
        } else if (getDefaults() != null) {
            lotsType = getDefaults().getLotsType();
        } else {
            lotsType = LotsType.LOTS_ENTERED;
        }
        
        // With no base price, including every call from computeDefaultLots, this mode returns 0.
        if (lotsType == LotsType.LOTS_ENTIRE) {
            int lots = 0;
            if (basePrice != null) {
                Side buySell = resolveBuySell(tradable);
                if (buySell == Side.SELL) {
                    // Walks book entries 30 to 49 and adds up volumes while each level compares at
                    // or above the base price. For example, volumes 5 and 3 that pass the test,
                    // followed by a level that fails, give 8. An empty or null level also stops
                    // the walk.
                    for (int i = 30; i<50; i++) {
                        Price level = t.getBookEntry(i, tradable.getImpliedPrices());
                        if (level != null && level.getVolume() > 0) {
                            if (basePrice.compareTo2(level) <= 0) {
                                lots += level.getVolume();
                            } else {
                               return lots;
                            }

                        } else {
                            return lots;
                        }
                    }
                } else if (buySell == Side.BUY) {
                    // The mirror walk over entries 50 to 69 keeps adding while the base price
                    // compares at or above each level.
                    for (int i = 50; i<70; i++) {
                        Price level = t.getBookEntry(i, tradable.getImpliedPrices());
                        if (level != null && level.getVolume() > 0) {
                            if (basePrice.compareTo2(level) >= 0) {
                                lots += level.getVolume();
                            } else {
                                return lots;
                            }

                        } else {
                            return lots;
                        }
                    }
                }
            }
            return lots;
        } else if (lotsType == LotsType.LOTS_ENTERED) {
            return tradable.getLots();
        } else if (lotsType == LotsType.LOTS_FLATTEN) {
            Position position = t.getBookView(tradable.getSelectedAccount());
            // The result is the size of the net position, with no sign: a buy count of 4 and an
            // open count of 10 give 6.
            return Math.abs(position.getBuyCount() - position.getOpenCount());
        } else if (lotsType == LotsType.LOTS_CONTRACT_DEFAULT) {
            int result = GUISettings.getContractSettings().getDefaultQuantity(t);
            // A negative default quantity in the contract settings means there is none, so the
            // lots entered in the handler are used instead.
            return (result>=0) ? result : tradable.getLots();
        } else {
            return 0;
        }
    }

    public int computeDefaultLots(OrderHandler tradable) {
        return computeLots(tradable, null);
    }

    public TradeAction createTradeAction() {
        TradeActionCreator tac = getTradeActionCreator2();
        if (tac != null) {
            return tac.createTradeAction();
        } else {
            return null;
        }
    }

    /**
     * Executes a trade, using the defined TradeActionCreator.
     */
    public TradeAction executeTrade(OrderHandler tradable, Price topPrice, Price bottomPrice) {
        // A non-null bottomPrice sends the trade down the two-price path; otherwise only topPrice
        // is passed.
        TradeAction tradeAction = createTradeAction();

        if (bottomPrice == null) {
            tradeAction.trade(tradable, this, topPrice);
        } else {
            tradeAction.tradeWithTwoPrices(tradable, this, topPrice, bottomPrice);
        }

        if (tradable.getAutoLots() && tradable.isLotsEdited()) {
            tradable.setAutoLots(true);
        }
        return tradeAction;
    }

    public TradeAction executeAtPrice(OrderHandler tradable, Price limitPrice) {
        return executeTrade(tradable, limitPrice, null);
    }

    public TradeAction executeWithoutPrice(OrderHandler tradable) {
        TradeAction tradeAction = createTradeAction();
        tradeAction.trade(tradable, this, null);
        return tradeAction;
    }

    /**
     * Instead of pricing the trade, the given order specification is applied to it.
     */
    public TradeAction executeWithOrder(OrderHandler tradable, OrderSpecification order) {
        TradeAction tradeAction = createTradeAction();
        tradeAction.applyOrderSpec(tradable, order);
        return tradeAction;
    }

    public TradeActionCreator getTradeActionCreator2() {
        if (tradeActionCreator != null) {
            return tradeActionCreator;
        } else if (getDefaults() != null) {
            return getDefaults().getTradeActionCreator();
        } else {
            return TradeActionCreator.TICKET_TRADE;
        }
    }

    public LotsType getLotsType2() {
        if (lotsTypeOverride != null) {
            return lotsTypeOverride;
        } else if (getDefaults() != null) {
            return getDefaults().getLotsType();
        } else {
            return LotsType.LOTS_ENTERED;
        }
    }

    public int getPriceType2() {
        if (priceTypeOverride != -1) {
            return priceTypeOverride;
        } else if (getDefaults() != null) {
            return getDefaults().getPriceType();
        } else {
            return 0;
        }
    }

    public abstract boolean canSetLots();

    public abstract boolean canSetPriceType();
    public abstract boolean canSetBuySell();
    public abstract boolean canSetTradeAction();
    public abstract boolean canSetOrderType();
    /**
     * Gets the TradeInitiator instance which corresponds to a buy or sell trade of this initiator.
     * @return the paired trade initiator, or null if this trade initiator is not paired.
     */
    public abstract TradeInitiator getPairedInitiator();

    public boolean isTradeActionCreatorAllowed(TradeActionCreator tac) {
        return true;
    }

    public boolean isModifiable() { return true; }

    public void setTradeActionCreator(TradeActionCreator tac) {
        // Null always clears the override. A non-null value is stored only when the subclass hook
        // allows it; otherwise it is silently ignored.
        if (tac == null || isTradeActionCreatorAllowed(tac)) {
            tradeActionCreator = tac;
        }
    }

    public boolean isTicketTrade() {
        // Only the override field is checked, so a ticket action that comes from the defaults
        // alone gives false.
        return tradeActionCreator == TradeActionCreator.TICKET_TRADE ||
            tradeActionCreator == TradeActionCreator.ONE_SIDE_TICKET_TRADE;
    }
    /**
     * @return true if the tradeAction executed will complete all necessary financial interactions,
     * for example submitting any open ticket.
     */
    public boolean isAutoSubmit() { return false; }

    public void setBuySell2(Side buySell) {
        // The paired initiator is given the opposite side by writing its field directly, without
        // asking its canSetBuySell; passing null here makes the pair BUY.
        if (canSetBuySell()) {
            this.buySell = buySell;

            if (getPairedInitiator() != null) {
                getPairedInitiator().buySell = buySell == Side.BUY ? Side.SELL : Side.BUY;
            }
        }
    }

    public boolean isLotsTypeAllowed(LotsType lotsType) {
        return true;
    }

    public void setLotsType2(LotsType lotsType) {
         if (lotsType == null || isLotsTypeAllowed(lotsType)) {
             this.lotsTypeOverride = lotsType;
         }
    }

    /**
     * Sets the priceTypeOverride to be used.
     */
    public void setPriceType(int priceType) {
        priceTypeOverride = priceType;
    }

    public boolean isOrderTypeAllowed(int orderType) {
        return true;
    }

    /**
     * Sets the orderTypeOverride to be used.
     */
    public void setOrderType(int logicalOrderType) {
        // Any negative value, such as -1 when loading, clears the override without asking
        // isOrderTypeAllowed.
        if (logicalOrderType < 0 || isOrderTypeAllowed(logicalOrderType)) {
            orderTypeOverride = logicalOrderType;
        }
    }

    public void saveState(Preferences node) {
        Preferences tiNode = node.node(getLabel());

        // Only overrides that are set get written, each one under its own key in the child node
        // named after the label.
        if (buySell != null) {
            tiNode.putInt(BUYSELL_NODE, buySell.getValue());
        }

        if (tradeActionCreator != null) {
            tiNode.put(TRADE_ACTION_NODE, tradeActionCreator.getName());
        }

        if (orderTypeOverride != -1) {
            tiNode.putInt(ORDER_TYPE_NODE, orderTypeOverride);
        }

        if (priceTypeOverride != -1) {
            tiNode.putInt(PRICE_TYPE_NODE, priceTypeOverride);
        }

        if (lotsTypeOverride != null) {
            tiNode.putInt(LOTS_TYPE_NODE, lotsTypeOverride.getId());
        }
    }

    public void loadState(Preferences node) {
        Preferences tiNode = node.node(getLabel());

        int buySellValue = tiNode.getInt(BUYSELL_NODE, -1);
        // Any stored value other than -1 or the BUY value is read back as SELL.
        if (buySellValue == -1) {
            buySell = null;
        } else if (buySellValue == Side.BUY.getValue()){
            buySell = Side.BUY;
        } else {
            buySell = Side.SELL;
        }

        String tacName = tiNode.get(TRADE_ACTION_NODE, null);
        if (tacName != null) {
            // A stored name that matches no entry in TradeActionCreator.ALL leaves the current
            // override as it is.
            for (TradeActionCreator tac : TradeActionCreator.ALL) {
                if (tacName.equals(tac.getName())) {
                    setTradeActionCreator(tac);
                    break;
                }
            }
        } else {
            setTradeActionCreator((TradeActionCreator) null);
        }

        setOrderType(tiNode.getInt(ORDER_TYPE_NODE, -1));
        // Written to the field directly, with no permission check, and -1 means no override.
        priceTypeOverride = tiNode.getInt(PRICE_TYPE_NODE, -1);

        int lotsTypeId = tiNode.getInt(LOTS_TYPE_NODE, -1);

        // An id that matches no LotsType, including the -1 default, leaves the current lots-type
        // override as it is.
        for (LotsType lt : LotsType.values()) {
            if (lt.getId() == lotsTypeId) {
                setLotsType2(lt);
            }
        }
    }

    /**
     * An inner, non-static class, so each instance belongs to the TradeInitiator that created it.
     * Its setters change the defaults that every getter of that initiator falls back to.
     */
    public class TradeInitiatorDefaults {
        private TradeActionCreator tac;
        private Side buyMode = Side.BUY;
        private LotsType lotsType = LotsType.LOTS_ENTERED;
        private int priceType = 0;
        private int orderType = 2;

        public TradeInitiatorDefaults(TradeActionCreator tac, Side buyMode, LotsType lotsType, int priceType, int orderType) {
            this.tac = tac;
            this.buyMode = buyMode;
            this.lotsType = lotsType;
            this.priceType = priceType;
            this.orderType = orderType;
        }

        /**
         * Tells us what type of trade to perform when this TradeAction is performed.
         */
        public TradeActionCreator getTradeActionCreator() {
            return tac;
        }

        /**
         * Tells us whether this TradeAction should buy or sell lots.
         */
        public Side getBuyMode() {
            return buyMode;
        }

        /**
         * Tells us how the quantity of a trade should be determined.
         */
        public LotsType getLotsType() {
            return lotsType;
        }

        /**
         * Gets the default price type.
         */
        public int getPriceType() {
            return priceType;
        }

        /**
         * Gets the default order type.
         */
        public int getOrderType() {
            return orderType;
        }

        public void setLotsType(LotsType lt) {
        	lotsType = lt;
        }
        public void setBuySell(Side buySell) {
        	buyMode = buySell;
        }        
    }
}
