/*
 * Holds ticket settings that are shared by all ticket windows through one lazily created instance.
 * These cover tab order, confirmation modes, single-ticket mode and embedded position, inactive
 * defaults, per-side price defaults and a few flags. Most setters assign and fire a property
 * change only when the value actually differs, so listeners see each real change once; several
 * setters only assign. saveState and loadState round-trip every setting field through a
 * Preferences node, storing enums by their ordinal.
 */
package com.peltalor.tools.ticket;

import com.peltalor.tools.ticket.TicketTool.ConfirmationMode;
import com.peltalor.tools.ticket.TicketTool.EmbeddedTicketPosition;
import com.peltalor.tools.ticket.TicketTool.TabValues;
import com.peltalor.util.PreferencesStateful;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.prefs.Preferences;

public class StaticTicketModel implements PreferencesStateful {

    /**
     * Persisted by ordinal, so reordering or inserting constants changes the meaning of values
     * already saved.
     */
    public enum TicketPriceDefaults {
        DEFAULT_TO_OFFER, DEFAULT_TO_BID, DEFAULT_TO_LAST
    }

    /**
     * Shared by all three tab-order setters, so a listener sees the old and new order values but
     * not which field changed.
     */
    public static final String TAB_ORDER_PROPERTY = "tabOrder";
    public static final String TRADE_CONFIRMATION_MODE_PROPERTY = "tradeConfirmationMode";
    public static final String AMEND_CONFIRMATION_MODE_PROPERTY = "amendConfirmationMode";
    public static final String SINGLE_TICKET_PROPERTY = "singleTicket";
    public static final String EMBEDDED_TICKET_POSITION_PROPERTY = "embeddedTicketPosition";
    /**
     * Same text as the literals used in setMultipleAccounts and setRemoteInactive, so listeners
     * registered with these constants receive those events.
     */
    public static final String MULTIPLE_ACCOUNT_PROPERTY = "multipleAccounts";
    public static final String REMOTE_INACTIVE_PROPERTY = "remoteinactive";
    public static final String SHOW_DETAILS_TRADE_CONFIRM = "showDetailsForTradeConfirm";
    public static final String SHOW_DETAILS_AMEND_CONFIRM = "showDetailsForAmendConfirm";
    public static final String ENABLE_CLOSE_YEST = "enableCloseYest";

    private static StaticTicketModel staticTicketModel;

    /**
     * Created on first call and reused for every later call; all tickets read and write this one
     * instance.
     */
    public static StaticTicketModel getInstance() {
        if (staticTicketModel == null) {
            staticTicketModel = new StaticTicketModel();
        }
        return staticTicketModel;
    }

    /**
     * Tab-order defaults come from the TabValues constants and stay until a setter or loadState
     * replaces them.
     */
    private int lotsTabOrder = TabValues.LOTS_TAB_VALUE.getValue();
    private int priceTabOrder = TabValues.PRICE_TAB_VALUE.getValue();
    private int accountTabOrder = TabValues.ACCOUNT_TAB_VALUE.getValue();
    private int protectOrderTickType = 0;
    private ConfirmationMode tradeConfirmationMode = ConfirmationMode.CONFIRM_TRADES_YES;
    private boolean showDetailsForTradeConfirm = false;
    private boolean showDetailsForAmendConfirm = false;
    private ConfirmationMode amendConfirmationMode = ConfirmationMode.CONFIRM_TRADES_YES;
    private boolean singleTicket = false;
    /**
     * Read by StaticPanel to choose the initial inactive type for new tickets.
     */
    private boolean remoteInactive = true;
    private boolean clearInactiveAfterTrade = true;
    private boolean multipleAccounts = false;
    private EmbeddedTicketPosition embeddedTicketPosition = EmbeddedTicketPosition.EMBED_BOTTOM;
    /**
     * Events are fired with this instance as their source.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private boolean tradeOnEnterKey = false;

    private TicketPriceDefaults buyTicketDefaults = TicketPriceDefaults.DEFAULT_TO_LAST;
    private TicketPriceDefaults sellTicketDefaults = TicketPriceDefaults.DEFAULT_TO_LAST;
    private boolean enableCloseYest = false;

    private StaticTicketModel() {
    }

    /**
     * Example: with accountTabOrder at 2, calling setAccountTabOrder(5) fires "tabOrder" from 2 to
     * 5; calling it again with 5 fires nothing.
     */
    public void setAccountTabOrder(int order) {
        if (accountTabOrder != order) {
            int prev = accountTabOrder;
            accountTabOrder = order;
            propertyChangeSupport.firePropertyChange(TAB_ORDER_PROPERTY, prev, accountTabOrder);
        }
    }

    public void setLotsTabOrder(int order) {
        if (lotsTabOrder != order) {
            int prev = lotsTabOrder;
            lotsTabOrder = order;
            propertyChangeSupport.firePropertyChange(TAB_ORDER_PROPERTY, prev, lotsTabOrder);
        }
    }

    public void setPriceTabOrder(int order) {
        if (priceTabOrder != order) {
            int prev = priceTabOrder;
            priceTabOrder = order;
            propertyChangeSupport.firePropertyChange(TAB_ORDER_PROPERTY, prev, priceTabOrder);
        }
    }

    public int getAccountTabOrder() {
        return accountTabOrder;
    }

    public int getLotsTabOrder() {
        return lotsTabOrder;
    }

    public int getPriceTabOrder() {
        return priceTabOrder;
    }

    /**
     * Enum values are compared by identity, so re-setting the current mode fires no event.
     */
    public void setTradeConfirmationMode(ConfirmationMode mode) {
        if (tradeConfirmationMode != mode) {
            ConfirmationMode prev = tradeConfirmationMode;
            tradeConfirmationMode = mode;
            propertyChangeSupport.firePropertyChange(TRADE_CONFIRMATION_MODE_PROPERTY, prev, mode);
        }
    }

    public boolean isShowDetailsForTradeConfirm() {
        return showDetailsForTradeConfirm;
    }

    /**
     * No event is fired for this flag; listeners learn of it only by reading the getter.
     */
    public void setShowDetailsForTradeConfirm(boolean showDetails) {
        showDetailsForTradeConfirm = showDetails;
    }

    public boolean isShowDetailsForAmendConfirm() {
        return showDetailsForAmendConfirm;
    }

    public void setShowDetailsForAmendConfirm(boolean showDetails) {
        showDetailsForAmendConfirm = showDetails;
    }

    public int getProtectOrderTickType() {
        return protectOrderTickType;
    }

    public ConfirmationMode getTradeConfirmationMode() {
        return tradeConfirmationMode;
    }

    public void setAmendConfirmationMode(ConfirmationMode mode) {
        if (amendConfirmationMode != mode) {
            ConfirmationMode prev = amendConfirmationMode;
            amendConfirmationMode = mode;
            propertyChangeSupport.firePropertyChange(AMEND_CONFIRMATION_MODE_PROPERTY, prev, mode);
        }
    }

    public ConfirmationMode getAmendConfirmationMode() {
        return amendConfirmationMode;
    }

    public void setSingleTicket(boolean single) {
        if (singleTicket != single) {
            boolean prev = singleTicket;
            singleTicket = single;
            // Fires SINGLE_TICKET_PROPERTY with the old and new boolean.
            propertyChangeSupport.firePropertyChange(SINGLE_TICKET_PROPERTY, prev, single);
        }

    }

    /**
     * Allows <enter> key to execute trade. default is false
     * @param tradeOnEnterKey
     */
    public void setTradeOnEnterKey(boolean tradeOnEnterKey) {
        // Like the show-details flags, this setter fires no event.
        this.tradeOnEnterKey = tradeOnEnterKey;
    }

    public boolean isTradeOnEnterKey() {
        return tradeOnEnterKey;
    }

    public boolean isSingleTicket() {
        return singleTicket;
    }

    public void setEmbeddedTicketPosition(EmbeddedTicketPosition position) {
        if (embeddedTicketPosition != position) {
            EmbeddedTicketPosition prev = embeddedTicketPosition;
            embeddedTicketPosition = position;
            propertyChangeSupport.firePropertyChange(EMBEDDED_TICKET_POSITION_PROPERTY, prev, position);
        }
    }

    public EmbeddedTicketPosition getEmbeddedTicketPosition() {
        return embeddedTicketPosition;
    }

    public void setProtectOrderTickType(int protectOrderTickType) {
        if (this.protectOrderTickType != protectOrderTickType) {
            int prev = this.protectOrderTickType;
            this.protectOrderTickType = protectOrderTickType;
            // The event name is a literal with no matching constant here, so listeners must
            // register under exactly "protectOrderTickType".
            propertyChangeSupport.firePropertyChange("protectOrderTickType", prev, this.protectOrderTickType);
        }

    }

    public void setRemoteInactive(boolean remoteI) {
        if (remoteInactive != remoteI) {
            boolean prev = remoteInactive;
            remoteInactive = remoteI;
            propertyChangeSupport.firePropertyChange("remoteinactive", prev, remoteI);
        }

    }

    public boolean isRemoteInactive() {
        return remoteInactive;
    }

    public boolean isClearInactiveAfterTrade() {
        return clearInactiveAfterTrade;
    }

    /**
     * Plain assignment, no event.
     */
    public void setClearInactiveAfterTrade(boolean clearInactiveAfterTrade) {
        this.clearInactiveAfterTrade = clearInactiveAfterTrade;
    }

    public void setMultipleAccounts(boolean multipleAccounts) {
        if (this.multipleAccounts != multipleAccounts){
            boolean prev =  this.multipleAccounts;
            this.multipleAccounts = multipleAccounts;
            propertyChangeSupport.firePropertyChange("multipleAccounts", prev, multipleAccounts);
        }
    }

    public boolean isMultipleAccounts() {
        return multipleAccounts;
    }

    /**
     * Receives every event fired by this model, whatever its property name.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void setBuyTicketDefaults(TicketPriceDefaults defaultDirection) {
        // The per-side price defaults change silently, with no event.
        buyTicketDefaults = defaultDirection;
    }

    public TicketPriceDefaults getBuyTicketDefaults() {
        return buyTicketDefaults;
    }

    public void setSellTicketDefaults(TicketPriceDefaults defaultDirection) {
        sellTicketDefaults = defaultDirection;
    }

    public TicketPriceDefaults getSellTicketDefaults() {
        return sellTicketDefaults;
    }

    /**
     * Receives only events whose property name equals the given string.
     */
    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(property, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(property, listener);
    }

    public boolean isEnableCloseYest() {
        return enableCloseYest;
    }

    public void setEnableCloseYest(boolean enabledCloseYest) {
        if (this.enableCloseYest != enabledCloseYest) {
            boolean prev = enableCloseYest;
            enableCloseYest = enabledCloseYest;
            // Fires under ENABLE_CLOSE_YEST, which is also the text of the preference key used in
            // saveState.
            propertyChangeSupport.firePropertyChange(ENABLE_CLOSE_YEST, prev, enabledCloseYest);
        }
    }

    @Override
    public void saveState(Preferences node) {
        // Preference keys differ from the event names in several cases, for example
        // "confirmtrades" versus "tradeConfirmationMode".
        node.putInt("accounttaborder", getAccountTabOrder());
        node.putInt("lotstaborder", getLotsTabOrder());
        node.putInt("pricetaborder", getPriceTabOrder());
        // Enums are written as ordinals and read back through values()[ordinal] in loadState.
        node.putInt("confirmtrades", getTradeConfirmationMode().ordinal());
        node.putBoolean("showDetailsForTradeConfirm", isShowDetailsForTradeConfirm());
        node.putInt("confirmamends", getAmendConfirmationMode().ordinal());
        node.putBoolean("showDetailsForAmendConfirm", isShowDetailsForAmendConfirm());
        node.putBoolean("single", isSingleTicket());
        node.putBoolean("tradeOnEnterKey", isTradeOnEnterKey());
        node.putInt("embeddedTicketPosition", getEmbeddedTicketPosition().ordinal());
        node.putBoolean("remoteinactive", remoteInactive);
        node.putBoolean("clearInactiveAfterTrade", clearInactiveAfterTrade);
        node.putInt("buyTicketDefaults",buyTicketDefaults.ordinal());
        node.putInt("sellTicketDefaults", sellTicketDefaults.ordinal());
        node.putBoolean("ticketSettingsMultipleAccounts", multipleAccounts);
        node.putInt("protectOrderTickType", protectOrderTickType);
        node.putBoolean("enableCloseYest", enableCloseYest);
    }

    @Override
    public void loadState(Preferences node) {
        // Missing keys fall back to the current field values, so loading from an empty node keeps
        // the tab orders unchanged.
        accountTabOrder = node.getInt("accounttaborder", accountTabOrder);
        lotsTabOrder = node.getInt("lotstaborder", lotsTabOrder);
        priceTabOrder = node.getInt("pricetaborder", priceTabOrder);
        int confirmTrades = node.getInt("confirmtrades", tradeConfirmationMode.ordinal());
        // A stored ordinal outside the enum's range makes the array index throw
        // ArrayIndexOutOfBoundsException.
        tradeConfirmationMode = ConfirmationMode.values()[confirmTrades];
        // Unlike the tab orders, some keys fall back to fixed literals, so a missing key resets
        // the field rather than keeping it.
        showDetailsForTradeConfirm = node.getBoolean("showDetailsForTradeConfirm", false);
        int amendsConfirm = node.getInt("confirmamends", amendConfirmationMode.ordinal());
        amendConfirmationMode = ConfirmationMode.values()[amendsConfirm];
        showDetailsForAmendConfirm = node.getBoolean("showDetailsForAmendConfirm", false);
        singleTicket = node.getBoolean("single", singleTicket);
        tradeOnEnterKey = node.getBoolean("tradeOnEnterKey", tradeOnEnterKey);
        int position = node.getInt("embeddedTicketPosition", getEmbeddedTicketPosition().ordinal());
        // The only field restored through its setter, so loading fires an event only when the
        // embedded position changes; all other fields change silently.
        setEmbeddedTicketPosition(EmbeddedTicketPosition.values()[position]);
        // A missing key yields true, the same as the field's initial value.
        remoteInactive = node.getBoolean("remoteinactive", true);
        // A missing key yields false, whereas a freshly created instance starts with true.
        clearInactiveAfterTrade = node.getBoolean("clearInactiveAfterTrade", false);
        // Missing per-side defaults fall back to DEFAULT_TO_LAST, the same as the initial field
        // values.
        int buyDefault = node.getInt("buyTicketDefaults", TicketPriceDefaults.DEFAULT_TO_LAST.ordinal());
        int sellDefault = node.getInt("sellTicketDefaults",TicketPriceDefaults.DEFAULT_TO_LAST.ordinal());
        buyTicketDefaults = TicketPriceDefaults.values()[buyDefault];
        sellTicketDefaults = TicketPriceDefaults.values()[sellDefault];
        multipleAccounts = node.getBoolean("ticketSettingsMultipleAccounts", false);      
        // A missing key resets the tick type to 0 regardless of the current value.
        protectOrderTickType = node.getInt("protectOrderTickType", 0);
        enableCloseYest = node.getBoolean("enableCloseYest", false);
    }

}
