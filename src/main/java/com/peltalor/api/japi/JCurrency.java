package com.peltalor.api.japi;

import com.peltalor.api.Currency;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.common.ExpiryStatusHandler;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasCurrency;
import com.peltalor.stas.ObjectListener;
import com.peltalor.util.Guid;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Represents a currency available for use by the user.
 */
public class JCurrency implements Currency, ExpiryStatusHandler {

    /**
     * The currency name
     */
    private String name;

    /**
     * The exchange rate of this currency
     */
    private double exchangeRate;

    /**
     * The reference data identifier of this currency
     */
    private Guid referenceData;

    /**
     * The expiry status of this currency.
     */
    private ExpiryStatus expiryStatus = ExpiryStatus.VALID;

    /**
     * For handling property change listeners
     */
    private PropertyChangeSupport changeSupport;

    /**
     * Creates a new instance of JCurrency
     */
    JCurrency(String name) {
        this.name = name;
    }

    /**
     * Sets the exchange rate
     */
    void setExchangeRate(double rate) {
        exchangeRate = rate;
    }

    /**
     * Retrieves the exchange rate of this currency
     * 
     * @return The exchange rate
     */
    @Override
    public double getExchangeRate() {
        return exchangeRate;
    }

    /**
     * Retrieves the name of the currency.
     * 
     * @return the name of the currency.
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Applies currency messages from new and update feeds to the matching JCurrency.
     */
    private static class CurrencyUpdater implements Lifecycle, ObjectListener<StasCurrency> {

        JSession session;

        public CurrencyUpdater(JSession session) {
            this.session = session;
        }

        @Override
        public void newObject(StasCurrency object, StasConnection connection) {
            // Messages from any connection other than the session's current one are dropped. The
            // comparison is by identity.
            if (connection != getConnection()) {
                return;
            }

            session.getDataSource().getCurrency(object.getName3()).bindCurrency(object, session);
        }

        @Override
        public void start() {
            StasCurrency.MESSAGE_HANDLER.addListener(this);
            StasCurrency.MESSAGE_HANDLER_UPD.addListener(this);
        }

        @Override
        public void stop() {
            StasCurrency.MESSAGE_HANDLER.removeListener(this);
            StasCurrency.MESSAGE_HANDLER_UPD.removeListener(this);
        }

        public StasConnection getConnection() {
            return session.getConnection2();
        }
    }

    /**
     * Populates this Currency with content from the provided <code>StasCurrency</code> object.
     * 
     * @param sc - A StasCurrency message from the exchange layer with information about this currency.
     * @param session - The current <code>JSession</code>
     */
    private void bindCurrency(StasCurrency sc, JSession session) {
        // The rate is updated on every message. The reference data is bound only once, by
        // bindReferenceData.
        setExchangeRate(sc.getRate());
        bindReferenceData(sc.getGUID(), session);
    }

    /**
     * Marks a currency INACTIVE when a delete message arrives. Unknown names are ignored, and the
     * object is not removed.
     */
    private static class CurrencyDelete implements Lifecycle, ObjectListener<StasCurrency> {

        JSession session;

        public CurrencyDelete(JSession session) {
            this.session = session;
        }

        @Override
        public void newObject(StasCurrency object, StasConnection connection) {
            if (connection != getConnection()) {
                return;
            }

            JRefDataManager rdm = session.getDataSource();
            String currencyName = object.getName3();
            if (rdm.hasCurrency(currencyName)) {
                JCurrency currency = rdm.getCurrency(currencyName);
                currency.setExpiryStatus(ExpiryStatus.INACTIVE);
            }
        }

        @Override
        public void start() {
            StasCurrency.MESSAGE_HANDLER_DEL.addListener(this);
        }

        @Override
        public void stop() {
            StasCurrency.MESSAGE_HANDLER_DEL.removeListener(this);
        }

        public StasConnection getConnection() {
            return session.getConnection2();
        }
    }

    /**
     * Both handlers are registered as lifecycles, so they start and stop listening together with
     * the session.
     */
    public static void registerHandlers(JSession session) {
        session.addEventHandler(new CurrencyUpdater(session));
        session.addEventHandler(new CurrencyDelete(session));
    }

    private PropertyChangeSupport getChangeSupport() {
        // Created lazily on first listener call or first status change, so currencies that no one
        // listens to carry no support object.
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        return changeSupport;
    }

    /**
     * Adds a PropertyChangeListener to this JCurrency.
     * 
     * @param listener - the PropertyChangeListener to be added
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        getChangeSupport().addPropertyChangeListener(listener);
    }

    /**
     * Adds a PropertyChangeListener for a specific property to this JCurrency.
     * 
     * @param propertyName - the name of the property to listen on
     * @param listener - the PropertyChangeListener to be added
     */
    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        getChangeSupport().addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Removes a PropertyChangeListener from this JCurrency.
     * 
     * @param listener - the PropertyChangeListener to be removed.
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        getChangeSupport().removePropertyChangeListener(listener);
    }

    /**
     * Removes a PropertyChangeListener from this JCurrency.
     * 
     * @param propertyName - the name of the property to remove the listener from.
     * @param listener - the PropertyChangeListener to be removed.
     */
    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        getChangeSupport().removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Sets the expiry status and notifies listeners if it changed.
     * 
     * @param expirationStatus - The new expiry status.
     */
    @Override
    public void setExpiryStatus(ExpiryStatus expirationStatus) {
        // Listeners are notified only on a real change. Setting the same status again fires
        // nothing.
        if (expiryStatus != expirationStatus) {
            ExpiryStatus oldStatus = expiryStatus;
            expiryStatus = expirationStatus;

            // The property name "ExpiryStatus" is case-sensitive, so listeners registered for a
            // specific name must use it exactly.
            getChangeSupport().firePropertyChange("ExpiryStatus", oldStatus, expiryStatus);
        }
    }

    /**
     * Binds the reference data once and registers this currency.
     * 
     * @param referenceData
     * @param session
     */
    private void bindReferenceData(Guid referenceData, JSession session) {
        // The first non-null GUID wins, and registration with the data source happens only then.
        // Later GUIDs, and null ones, leave this currency unchanged.
        if (this.referenceData == null && referenceData != null) {
            this.referenceData = referenceData;
            session.getDataSource().register(getName(), this);
        }
    }

    /**
     * Gets the ExpiryStatus of the Currency.
     * 
     * @return expiryStatus of the Currency. VALID unless changed.
     */
    @Override
    public ExpiryStatus getExpiryStatus() {
        return (expiryStatus);
    }

    /**
     * Gets the string representation.
     */
    @Override
    public String toString() {
        return getName();
    }
}
