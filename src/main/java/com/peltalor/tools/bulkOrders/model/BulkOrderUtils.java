/*
 * Turns the text fields of a bulk order into platform objects and back. Exchange, commodity and
 * maturity text resolve to a Tradable, account text to an account, and order type text to one of
 * the exchange's order types, while prices, lots and dates are parsed or formatted. Lookups read
 * the exchange registry of the current session. Resolvers throw on blank or unmatched text, and
 * the Tradable from getTradable is the input that getOrderType and parsePrice need.
 */
package com.peltalor.tools.bulkOrders.model;

import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Side;
import com.peltalor.api.Market;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.tools.bulkOrders.exceptions.InvalidBulkOrderException;
import com.peltalor.tools.bulkOrders.exceptions.InvalidBulkOrderFieldException;
import com.peltalor.tools.bulkOrders.exceptions.InvalidBulkOrderValueException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * Provides static utility methods for Bulk Orders.
 */
public class BulkOrderUtils {


	public static Logger logger = Logger.getLogger(BulkOrderUtils.class);
	
	/**
	 * Returns the Tradable which matches the specified parameters.
	 * Throws if the exchange, commodity or maturity cannot be matched.
	 * @param exchangeText exchange name
	 * @param commodity2Text commodity name or short display name
	 * @param maturityText maturity short display name or symbol
	 * @return matched Tradable
	 */
	public static Tradable getTradable(String exchangeText,
			String commodity2Text, String maturityText) {
		
		// Failures map to one exception type per field: exchange to
		// InvalidBulkOrderFieldException, commodity to InvalidBulkOrderException and maturity to
		// InvalidBulkOrderValueException. OrderLocaliser relies on this mapping to log which field
		// failed.
		if(exchangeText == null || exchangeText.length() == 0){
			throw new InvalidBulkOrderFieldException(exchangeText + " is not a valid exchange");
		}

		if(commodity2Text == null || commodity2Text.length() == 0){
			throw new InvalidBulkOrderException(commodity2Text + " is not a valid commodity");
		}
		
		if(maturityText == null || maturityText.length() == 0){
			throw new InvalidBulkOrderValueException(maturityText + " is not a valid maturity");
		}
		
		Tradable matchedTradable = null;
		
		boolean commodityMatch = false;
		boolean maturityMatch = false;
		
		ExchangeList registry = getExchangeRegistry();
		Exchange exchange;
		try {
			exchange = registry.getExchange(exchangeText);
		}
		catch (Exception e){
			logger.error("[getTradable] " + exchangeText + "; " + e );
			throw new InvalidBulkOrderFieldException(exchangeText + " is not a valid exchange");
		}
		
		if(exchange == null){
			throw new InvalidBulkOrderFieldException(exchangeText + " is not a valid exchange");
		}

		ListModel commodities = exchange.getCommodities();
		if(commodities == null || commodities.getSize() == 0){
			throw new InvalidBulkOrderException(commodity2Text + " is not a valid commodity");
		}

		// A market matches on its exact name or on its short display name ignoring case, and a
		// tradable matches on its exact short display name or its symbol. If a matching market
		// lacks the maturity, later markets are still searched, and the first tradable found ends
		// both loops.
		for (int i=0; i < commodities.getSize() && matchedTradable == null; i++) {
			Market market = (Market) commodities.getElementAt(i);
			if(market.getName().equals(commodity2Text) || market.getShortDisplayName().equalsIgnoreCase(commodity2Text) ){
				commodityMatch = true;
				ListModel tradables = market.getTradablesModel();
				for (int j=0; j < tradables.getSize(); j++) {
					Tradable tradable = (Tradable) tradables.getElementAt(j);
					if(tradable.getShortDisplayName().equals(maturityText) || tradable.getSymbol2().equals(maturityText) ){
						maturityMatch = true;
						matchedTradable = tradable;
						break;
					}
				}
			}
		}				

		// commodityMatch tells "no such market" apart from "market found but maturity absent", and
		// each case throws its own exception type.
		if(!commodityMatch){
			throw new InvalidBulkOrderException(commodity2Text + " no valid commodity found");
		}
		
		if(!maturityMatch || matchedTradable == null){
			throw new InvalidBulkOrderValueException(maturityText + " not valid tradable found");
		}
		
		return matchedTradable;
	}
	
	/**
	 * Matches case-insensitively against the codes of Side.BUY and Side.SELL, and throws
	 * IllegalArgumentException for anything else, including null or blank text.
	 */
	public static Side parseBuySell(String buySellText) throws IllegalArgumentException{
		
		if(buySellText == null || buySellText.length() == 0){
			throw new IllegalArgumentException(buySellText + " is not a valid buy/sell");
		}

        if(buySellText.toLowerCase().equals(Side.BUY.getCode().toLowerCase())){
            return Side.BUY;
        } else if(buySellText.toLowerCase().equals(Side.SELL.getCode().toLowerCase())){
            return Side.SELL;
        }else {
        	throw new IllegalArgumentException(buySellText + " found, where expecting " + Side.BUY + " or " + Side.BUY.toString().charAt(0) + " or " + Side.SELL.toString().charAt(0) + " or " + Side.SELL);
		}

	}
	
	/**
	 * Returns null instead of throwing when the text is empty, the tradable is null or the
	 * tradable's name is empty; otherwise the tradable's status parser decides.
	 */
	public static Price parsePrice(String price, Tradable tradable){
		Price price2 = null;
		if(price != null && ! "".equals(price)){
			if(tradable != null && !tradable.getName().equalsIgnoreCase("")){
				price2 = tradable.getStatus().parsePrice(price);
			}
		}
		return price2;
	}

	/**
	 * A null price gives an empty string; otherwise the GUI display settings choose fractional and
	 * LCD formatting.
	 */
	public static String formatPrice(Price price){
		String priceText = "";
		if(price != null){
			priceText = price.format(GUISettings.getDisplaySettings().isDisplayFractionalPrices(), GUISettings.getDisplaySettings().isDisplayLcdPrices());
		}
		return priceText;
	}

	/**
	 * Integer.decode takes a sign and hex or octal prefixes, so "0x0A" gives 10 and "010" gives 8.
	 * Bad text throws NumberFormatException and null throws NullPointerException.
	 */
	public static Integer decodeInteger(String lotText) throws NumberFormatException{
			return Integer.decode(lotText);
	}
	
	/**
	 * True only for values above zero: "5" passes, "0" and "-3" fail, and undecodable text throws
	 * instead of returning false.
	 */
	public static boolean isValidLots(String lotText){
		Integer lots = decodeInteger(lotText);
		if(lots != null && lots.intValue() > 0){
			return isPositive(lots.intValue());
		}
		return false;
	}

	public static boolean isPositive(int value){
		if(value > 0){
			return true;
		}
		return false;
	}
	

	/**
	 * Order types are listed per exchange, which is why a tradable is needed. Blank text or a null
	 * tradable throws, a tradable with no exchange returns null, and otherwise the first type
	 * whose code or short display name equals the text ignoring case wins; if none matches,
	 * IllegalArgumentException is thrown.
	 */
	public static OrderType getOrderType(String orderText, Tradable tradable) throws IllegalArgumentException{
		
		if(orderText == null || "".equals(orderText)){
			throw new IllegalArgumentException(orderText + " is not a valid order type");
		}
		if(null == tradable) {
		    throw new IllegalArgumentException(orderText + " is not a valid order type");
        }

		OrderType orderType = null;
		Exchange exchange = tradable.getExchange();
		if (exchange == null){
			return null;
		}
		ListModel orderTypeList = exchange.getOrderTypes();
		for (int i=0; i < orderTypeList.getSize(); i++) {

			OrderType testOrderType = (OrderType) orderTypeList.getElementAt(i);
			if(testOrderType.getOrderType().equalsIgnoreCase(orderText) || testOrderType.getShortDisplayName().equalsIgnoreCase(orderText)){
				orderType = testOrderType;
				break;
			}
		}
		
		if(orderType == null){
			throw new IllegalArgumentException(orderText + " is not a valid order type");
		}
		return orderType;
	}


	/**
	 * Blank or unknown account text throws IllegalArgumentException, so a returned account is
	 * never null.
	 */
	public static AbstractTradable2 getAccount(String accountText) {

		if(accountText == null || accountText.length() == 0){
			throw new IllegalArgumentException(accountText + " is not a valid acount");
		}

		AbstractTradable2 account = null;
		
		ExchangeList registry = getExchangeRegistry();
		account = registry.getAccount(accountText);
		
		if(account == null){
			throw new IllegalArgumentException(accountText + " is not a valid acount");
		}
		return account;
	}

	
	public static ExchangeList getExchangeRegistry(){
		return SessionContext.getSessionContext().getSession().getDataSource();
	}
	
	/**
	 * A new SimpleDateFormat is made on each call because instances hold mutable state and are not
	 * thread-safe. Parsing is lenient by default, so out-of-range fields roll over, and any text
	 * after the matched date is ignored.
	 */
	public static Date parseDate(String orderDateText) throws ParseException{
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		return formatter.parse(orderDateText);
	}
	
	/**
	 * Uses the same pattern as parseDate, so the output parses back to the same day.
	 */
	public static String formatDate(Date date){
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		return formatter.format(date);
	}
	

	public static Date parseDateTime(String orderDateText) throws ParseException{
		// "HH" is the 24 hour clock, so a written 1pm formats back as "13:00:00".
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return formatter.parse(orderDateText);
	}

	public static String formatDateTime(Date date){
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return formatter.format(date);
	}
	

	/**
	 * Returns null rather than throwing for a model of another type, a negative row or a row past
	 * the end: with 3 rows, row 3 gives 3 < 4, so the result is null.
	 */
	public static BulkOrder getBulkOrderAt(TableModel model, int row) {
		
		if(!(model instanceof BulkOrderTableModel) || row < 0){
			return null;
		}
		
		BulkOrderTableModel btm = (BulkOrderTableModel) model;
		if(btm.getRowCount() < row + 1){
			return null;
		}

		return btm.getBulkOrder(row);
	}

}
