/*
 * Base account holding identity fields, optional broker order routes and two listener lists, while
 * subclasses supply PnL, loss limit and buying power. Equality uses the name plus the back-office
 * ID, while hashing and ordering use the name alone. Total-position listeners get an event on
 * registration and on each fireAccountTotalPositionEvent, carrying the tradable and current PnL.
 * Position-change listeners get a fresh event naming this account from
 * fireAccountPositionChangeListener.
 */
package com.peltalor.api;

import com.peltalor.util.DisplayNamed;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public abstract class TraderAccount implements Comparable<TraderAccount>, DisplayNamed
{
    /**
     * Duplicate registrations are skipped in both lists, so each listener gets one event per fire.
     */
    private Vector<AccountTotalPositionListener> accountTotalPositionListeners = new Vector<AccountTotalPositionListener>();
    private List<AccountPositionChangeListener> accountPositionChangeListeners = new LinkedList<AccountPositionChangeListener>();
    private String name;
    private String displayName;
    private String backOfficeID;
    private boolean tradable;

    private String selectedBrokerOrderRoute;

    private List<String> brokerOrderRoutesList;
    private String brokerOrderRoutes;

    /**
     * The route list stays null with this constructor, so hasBorkerOrderRoutes returns false until
     * setBrokerOrderRoutesList is called.
     */
    protected TraderAccount(String name, String displayName, String backOfficeID, boolean tradeable) {
        setAttributes(name, displayName, backOfficeID, tradeable);
    }

    protected TraderAccount(String name, String displayName, String backOfficeID, boolean tradeable, List<String> orderRouteList) {
        setAttributes(name, displayName, backOfficeID, tradeable);
        this.brokerOrderRoutesList = orderRouteList;
    }

    /**
     * Sets only the four identity fields; routes and listeners are left as they are.
     */
    protected void setAttributes(String name, String displayName, String backOfficeID, boolean tradable) {
        this.name = name;
        this.displayName = displayName;
        this.backOfficeID = backOfficeID;
        this.tradable = tradable;
    }

    public String getName() { return name; }

    public abstract double getPnL();

    public String getBackOfficeID() { return backOfficeID; }

    public List<String> getBrokerOrderRoutesList() {
        return brokerOrderRoutesList;
    }

    public void setBrokerOrderRoutesList(List<String> brokerOrderRoutesList) {
        this.brokerOrderRoutesList = brokerOrderRoutesList;
    }

    /**
     * True only with two or more routes; a single route or a null or empty list gives false.
     */
    public boolean hasBorkerOrderRoutes() {
        if (this.brokerOrderRoutesList != null && this.brokerOrderRoutesList.size() > 1)
            return true;
        else
            return false;
    }

    public String getSelectedBrokerOrderRoute() {
        return selectedBrokerOrderRoute;
    }

    public void setSelectedBrokerOrderRoute(String selectedBrokerOrderRoute) {
        this.selectedBrokerOrderRoute = selectedBrokerOrderRoute;
    }

    public String getBrokerOrderRoutes() {
        return brokerOrderRoutes;
    }

    public void setBrokerOrderRoutes(String brokerOrderRoutes) {
        this.brokerOrderRoutes = brokerOrderRoutes;
    }

    public boolean isTradable() { return tradable; }

    /**
     * Whether the account may place orders (is not view only); the STAS client's accounts give
     * their own answer.
     */
    public boolean isHidden() { return isTradable(); }

    /**
     * Whether the account routes orders under more than one alias.
     */
    public boolean hasAliases() { return false; }

    public boolean equals(Object o) {
        return o == this ||
            (o instanceof TraderAccount && ((TraderAccount)o).name.equals(name) &&
                backOfficeID.equals(((TraderAccount)o).backOfficeID));
    }

    /**
     * Hashes the name alone; accounts equal under equals share a name, so equal objects get equal
     * hashes.
     */
    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return getFullDisplayName();
    }

    /**
     * Orders by name only, in String natural order.
     */
    public int compareTo(TraderAccount obj) {
        return name.compareTo(obj.getName());
    }

    /**
     * Falls back to the name when no display name was given; getFullDisplayName and toString both
     * end here unless overridden.
     */
    public String getShortDisplayName() {
        return displayName != null ? displayName : getName();
    }

    public String getFullDisplayName() {
        return getShortDisplayName();
    }

    /**
     * Base versions return 0, and updateLossLimit below ignores its argument; subclasses may
     * override them.
     */
    public double getMarginPerLot(Tradable tradable) { return 0; }
    public double getMargin() { return 0; }

    public abstract int getLossLimit();
    public abstract BuyingPower getBuyingPower();

    public void updateLossLimit(int newLossLimit) { }

    /**
     * Adds an AccountTotalPositionListener and immediately notifies it with an
     * initial event. Listeners can be removed with
     * removeAccountTotalPositionListener.
     */
    public void addAccountTotalPositionListener(AccountTotalPositionListener l) {
        // The listener is notified even when it is already registered, so a repeat add still gets
        // the initial event built from the fixed value 65535.0.
        if (!accountTotalPositionListeners.contains(l)) {
            accountTotalPositionListeners.addElement(l);
        }

        l.accountTotalPositionChanged(new AccountTotalPositionEvent(65535.0));
    }

    /**
     * Removes an AccountTotalPositionListener from the notification list.
     */
    public void removeAccountTotalPositionListener(AccountTotalPositionListener l) {
        // Only the first matching entry is removed; because adds skip duplicates, there is at most
        // one.
        if(accountTotalPositionListeners.contains(l)) {
            accountTotalPositionListeners.removeElement(l);
        }
    }

    public void addAccountPositionChangeListener(AccountPositionChangeListener l) {
        if (!accountPositionChangeListeners.contains(l))
            accountPositionChangeListeners.add(l);
    }

    public void removeAccountPositionChangeListener(AccountPositionChangeListener l) {
        accountPositionChangeListeners.remove(l);
    }

    public void fireAccountPositionChangeListener() {
        // Each listener gets its own event object with this account as source.
        for (int i = 0; i < accountPositionChangeListeners.size(); i++) {
            AccountPositionChangeListener listener = accountPositionChangeListeners.get(i);
            listener.accountPositionChanged(new AccountPositionChangeEvent(this));
        }
    }

    public Position getTraderPosition(Tradable tradable) {
        // A null tradable gives null; otherwise the tradable looks up this account's position.
        if (tradable == null)
            return null;
        return tradable.getTraderPosition(this);
    }

    /**
     * Notifies the AccountTotalPositionListeners with the given tradable
     * and the account's current PnL.
     *
     * @see AccountTotalPositionEvent
     */
    protected void fireAccountTotalPositionEvent(Tradable tradable) {
        // getPnL is called once per listener, so each event carries the PnL at the time it was
        // built.
        for (int t=0; t<accountTotalPositionListeners.size(); t++) {
            AccountTotalPositionListener l = this.accountTotalPositionListeners.elementAt(t);
            l.accountTotalPositionChanged(new AccountTotalPositionEvent(tradable, this.getPnL()));
        }
    }

}
