package com.peltalor.api;

import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.PropertyChangeSource;

import javax.swing.ListModel;

/**
 * Instances that implement this interface maintain the reference data for an exchange and the information about spreads.
 */
public interface RefDataManager extends PreferencesStateful, PropertyChangeSource {
    /**
     * Indicates that the commodityNaming feature has been changed via configuration
     */
    String COMMODITY_NAMING_PROPERTY = "commodityNaming";

    /**
     * Indicates that the monthNaming feature has been changed via configuration
     */
    String MONTH_NAMING_PROPERY = "monthNaming";

    /**
     * Indicates that the reference data for an exchange was uploaded
     */
    String EXCHANGE_UPLOADED_PROPERTY = "exchangesUploaded";

    /**
     * Return a list of available exchanges. The user is not allowed to modify
     * the list and no synchronisation is required.
     *
     * @return        Exchange list
     */
    ListModel getExchanges();

    /**
     * Return the number of exchanges stored in the local reference database
     *
     * @return The number of exchanges stored in the database
     */
    int getExchangeCount();

    /**
     * Return a exchange from the exchange list.
     *
     * @param name    The name of the exchange.
     * @return        The exchange with the required name.
     */
    Exchange getExchange(String name);


    /**
     * Add a synthetic exchange to the reference data.
     *
     * @param syntheticExchange        The synthetic exchange to add.
     */
    void addSyntheticExchange(Exchange syntheticExchange);


    /**
     * Returns the synthetic exchange manager at a particular position in the
     * list.
     *
     * @param index The index of the exchange we require.
     * @return The synthetic exchange manager at that position in the list
     * starting from 0.
     */
    SyntheticExchangeManager getSyntheticExchangeManager(int index);


    /**
     * Returns the synthetic exchange at a particular position in the list.
     *
     * @param index The index of the exchange we require.
     * @return The synthetic exchange at that position in the list starting from 0.
     */
    Exchange getSyntheticExchange(int index);


    /**
     * Returns the exchange tradable for a certain code or null if such a
     * tradable can not be found.
     *
     * @param code        The code of the tradable to find.
     * @return            The tradable associated with the given code.
     */
    Tradable getTradableFromCode(String code);

    /**
     * Returns the list of trader accounts.
     *
     * @return The list of trader accounts.
     */
    ListModel getTraderAccounts();


    /**
     * Returns the number of traders accounts currently in the list.
     *
     * @return The number of traders accounts currently in the list.
     */
    int getTraderAccountCount();



    /**
     * Return a list of possible order type names.
     *
     * @return            List of Order Type names to be displayed.
     */
    ListModel getOrderTypeNames();

    /**
     * Returns the currency with a given code or null if such a currency can not be found.
     *
     * @param code The code we are looking for.
     * @return     The currency with that code from the list
     */
    Currency getCurrency(String code);

    /**
     * Returns a list of available currencies. The user is not allowed to modify
     * the list and no synchronisation is required.
     */
    ListModel getCurrencies();

    /**
     * Returns the trading account with a particular name in the list.
     *
     * @param name        The name of the trading account to return.
     * @return            The trading account with the given name.
     */
    TraderAccount getTraderAccount(String name);


    /**
     * Return the default Trader Account.
     */
    TraderAccount getDefaultTraderAccount();


    /**
     * By default we store the name of an account exchange combination as the
     * concatenation of the account name with the exchange code. This methods
     * allows to display only the account name.
     */
    void showExchangeNames(boolean shown);

    /**
     * Indicates whether we are using account names or account exchange
     * combinations.
     */
    boolean exchangeNamesShown();


    /**
     * Get the state of load of the reference data.
     * @return One of: <br>
     * Session.NOT_LOADED <br>
     * Session.LOADING <br>
     * Session.LOADED <br>
     */
    int getLoadStateExchanges();

    /**
     * Help function to create prices for an exchange.
     * @param tradable
     * @param type
     * @param value
     * @param bid
     * @param force
     * @param numDec
     * @param round
     * @return the created price
     */
    Price createPrice(Tradable tradable, int type, double value, boolean bid, boolean force, int numDec, RoundingMode round);


    /**
     * Help function to create prices for an exchange.
     * @param tradable
     * @param type
     * @param value
     * @param bid
     * @param force
     * @param defaultDecimals
     * @return the created price
     */
    Price createPrice(Tradable tradable, int type, String value, boolean bid, boolean force, int defaultDecimals);


    /**
     * Get the price format object to be used to format a price. It depends on the number of decimals that the
     * Tradable has.
     * @param tradable  The Tradable which the price object format is wanted
     * @return the price format to use or null if none
     */
    public PriceFormat getPriceFormat(Tradable tradable);
    /**
     * Overload that takes the decimal count and the gcd directly rather than a Tradable.
     */
    public PriceFormat getPriceFormat(int numDec, double gcd);

    /**
     * Return the price info provider to be used to get information about the recent prices of the tradable passed as parameter
     * @param tradable The Tradable to get the PriceInfoProvider from
     * @return The host for getting recent prices of this tradable
     */
    public PriceInfoProvider getPriceInfoProvider(Tradable tradable);


    /**
     * Commodity display setting; changes are announced through COMMODITY_NAMING_PROPERTY.
     */
    CommodityDisplay getCommodityDisplay();

    /**
     * Persists the synthetic exchange at the given index, counted from 0 as in
     * getSyntheticExchange.
     */
    void	saveSyntheticExchange(int index);

    void    setCommodityDisplay(CommodityDisplay value);

    /**
     * Short month naming flag; changes are announced through MONTH_NAMING_PROPERY.
     */
    boolean isShortMonths();

    void setShortMonths(boolean aShortMonths);
}
