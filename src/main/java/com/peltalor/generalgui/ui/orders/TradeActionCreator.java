/*
 * Each shared constant below names one order-entry behaviour and builds its TradeAction by
 * reflection, reading both the class name and the display text from the ui_resources bundle under
 * keys made from the constant's name. ALL and JT_ALL give fixed orderings of those constants, and
 * loading saved preferences scans ALL to map a stored name back to its constant.
 */
package com.peltalor.generalgui.ui.orders;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * A definition of a particular behaviour for order entry.
 */
public class TradeActionCreator {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final Logger logger = Logger.getLogger(TradeActionCreator.class);

    public static final TradeActionCreator DIRECT_TRADE = new TradeActionCreator("DIRECT_TRADE");
    public static final TradeActionCreator TICKET_TRADE = new TradeActionCreator("TICKET_TRADE");
    public static final TradeActionCreator ONE_SIDE_TICKET_TRADE = new TradeActionCreator("ONE_SIDE_TICKET_TRADE");
    public static final TradeActionCreator CONFIRM_TRADE = new TradeActionCreator("CONFIRM_TRADE");
    public static final TradeActionCreator NO_ACTION = new TradeActionCreator("NO_ACTION");
    public static final TradeActionCreator CANCEL_ORDERS_ACTION = new TradeActionCreator("CANCEL_ORDERS_ACTION");

    /**
     * All known tradeActions.
     */
    public static final TradeActionCreator[] ALL = new TradeActionCreator[]{DIRECT_TRADE, CONFIRM_TRADE, TICKET_TRADE, ONE_SIDE_TICKET_TRADE, CANCEL_ORDERS_ACTION, NO_ACTION};
    /**
     * All known tradeActions excluding TICKET_TRADE.
     */
    public static final TradeActionCreator[] JT_ALL = new TradeActionCreator[]{DIRECT_TRADE, CONFIRM_TRADE, ONE_SIDE_TICKET_TRADE,  CANCEL_ORDERS_ACTION, NO_ACTION};
	
	/**
	 * The key prefix for both bundle lookups and the value written to preferences; it must match a
	 * "<name>.class" and a "<name>.name" entry in the bundle.
	 */
	private String name;
	/**
	 * Filled on the first successful createTradeAction and reused afterwards, so the class is
	 * looked up only once per constant.
	 */
	private Class tradeActionClass = null;

	private TradeActionCreator(String name) {
		this.name = name;
	}

    public String getName() {
        return name;
    }

    public String toString() {
		// The text comes from the key "<name>.name", so for the DIRECT_TRADE constant that is
		// "DIRECT_TRADE.name"; if the key is missing, getString throws MissingResourceException.
		return bundle.getString(name + ".name");
	}

	/**
	 * Every call returns a new instance from the class's no-argument constructor. The three caught
	 * failures are logged and turn into a null result, so callers must check for null.
	 */
	public TradeAction createTradeAction() {
		try {
			if (tradeActionClass == null) {
				tradeActionClass = Class.forName(bundle.getString(name + ".class"));
			}

			return (TradeAction) tradeActionClass.newInstance();
		} catch (IllegalAccessException e) {
			logger.error("Could not create tradeAction " + name, e);
		} catch (InstantiationException e) {
			logger.error("Could not create tradeAction " + name, e);
		} catch (ClassNotFoundException e) {
			logger.error("Could not create tradeAction " + name, e);
		}
		return null;
	}
}
