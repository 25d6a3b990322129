/*
 * Checks a BulkOrder field by field, using a list of validators that init fills when the class
 * loads. validateAll runs them in registration order (side, lots, tradable with its
 * order-type-dependent fields, account, then investment decision code) and stops at the first that
 * returns false. Each check reuses the BulkOrderUtils parsers that OrderSpecBuilder uses and turns
 * their exceptions into false. A flag controls whether failures are logged as warnings.
 */
package com.peltalor.tools.bulkOrders.validator;

import com.peltalor.api.Tradable;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.BulkOrderRequirements;
import com.peltalor.tools.bulkOrders.model.BulkOrderUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Performs validation of BulkOrder objects.
 */
public class BulkOrderValidator {

	/**
	 * In every implementation here, the one-argument validate delegates to the two-argument form
	 * with logging turned on.
	 */
	interface Validator {
		boolean validate(BulkOrder bulkOrder);
		boolean validate(BulkOrder bulkOrder, boolean logMessages);
	}

	/**
	 * Public and mutable, and filled by the static block below. Each further call to init appends
	 * another copy of all five validators.
	 */
	public static List<Validator> validators;
	public static Logger logger = Logger.getLogger(BulkOrderValidator.class);
	/**
	 * String.matches must match the whole string, so "0123" passes while "12a", "-5" and "1.0"
	 * fail.
	 */
	public static final String NUMBER_ONLY_PATTERN = "\\d+";

	static {
		validators = new ArrayList<Validator>();
		init();
	}
	
	/**
	 * Returns false at the first failing validator; with an empty list it returns true.
	 */
	public static boolean validateAll(BulkOrder bulkOrder, boolean logMessages){
		for (Iterator<Validator> iterator = validators.iterator(); iterator.hasNext();) {
			Validator validator = iterator.next();
			
			if(!validator.validate(bulkOrder, logMessages)){
				return false;
			}
			
		}
		return true;
	}
	
	public static boolean validateAll(BulkOrder bulkOrder){

		for (Iterator<Validator> iterator = validators.iterator(); iterator.hasNext();) {
			Validator validator = iterator.next();
			
			if(!validator.validate(bulkOrder)){
				return false;
			}
			
		}
		return true;
	}

	
	/**
	 * The registration order here is the order in which validateAll checks the fields.
	 */
	public static void init(){

		//Order Side
		validators.add(new Validator(){

			@Override
			public boolean validate(BulkOrder bulkOrder, boolean logMessages) {
				//validate buySell (eg B S BUY SELL)
				if(bulkOrder.getBuySell() == null || "".equals(bulkOrder.getBuySell())){
					// A blank side fails silently, with no log message even when logging is on.
					return false;
				}
				try {
					BulkOrderUtils.parseBuySell(bulkOrder.getBuySell());
				}
				catch (IllegalArgumentException e){
					logValidation("[validate] BuySell VALIDATOR : invalid " + bulkOrder.getBuySell(), logMessages);
					return false;
				}
				return true;
			}

			@Override
			public boolean validate(BulkOrder bulkOrder) {
				return validate(bulkOrder, true);
			}
			
		});
		
		//Lot Number
		validators.add(new Validator(){

			@Override
			public boolean validate(BulkOrder bulkOrder, boolean logMessages) {
				//validate lots (eg 100)
				if(bulkOrder.getLots() == null || "".equals(bulkOrder.getLots())){
					// As with side, blank lots fail without logging. Otherwise isValidLots
					// requires a decodable value above zero, and a NumberFormatException or any
					// other exception it raises counts as invalid.
					return false;
				}
				
				try {
					if(BulkOrderUtils.isValidLots(bulkOrder.getLots())){
						return true;
					} else {
						if(logMessages){
							logValidation("[validate] Lots VALIDATOR : invalid " + bulkOrder.getLots(), logMessages);
						}
						return false;
					}
				}
				catch (NumberFormatException e){
					if(logMessages){
						logValidation("[validate] Lots VALIDATOR : invalid " + bulkOrder.getLots(), logMessages);
					}
					return false;
				}
				catch (Exception e){
					if(logMessages){
						logValidation("[validate] Lots VALIDATOR : invalid " + bulkOrder.getLots(), logMessages);
					}
					return false;
				}
			}

			@Override
			public boolean validate(BulkOrder bulkOrder) {
				return validate(bulkOrder,true);
			}
			
		});
		
		//Tradable
		validators.add(new Validator(){

			@Override
			public boolean validate(BulkOrder bulkOrder, boolean logMessages) {
				//validate tradable (eg EURONEXT Sugar Mar-12)
		        Tradable tradable = null;
		        // The tradable is resolved first because the order type lookup and the price
		        // parsing below both need it.
		        try {
		        	tradable = BulkOrderUtils.getTradable(bulkOrder.getExchange(), bulkOrder.getContract(), bulkOrder.getMaturity());
		        }
		        catch (IllegalArgumentException e){
		        	logValidation("[validate] Tradable VALIDATOR : invalid tradable: " + bulkOrder.getExchange() + " : " + bulkOrder.getContract() + " : " + bulkOrder.getMaturity(), logMessages);
		        	return false;
		        }
		        
		        if(tradable == null){
					logValidation("[validate] Tradable VALIDATOR : tradable null : " + bulkOrder.getExchange() + " : " + bulkOrder.getContract() + " : " + bulkOrder.getMaturity(), logMessages);
		        	return false;
		        }

		        //validate order type (eg MIT MKT L)
		        if(bulkOrder.getOrderType() == null || "".equals(bulkOrder.getOrderType())){
					logValidation("[validate] Tradable VALIDATOR : empty order type: " + bulkOrder.getOrderType(), logMessages);
		        	return false;
		        }

		        OrderType orderType;
				try {
					orderType = BulkOrderUtils.getOrderType(bulkOrder.getOrderType(), tradable);
				} catch (IllegalArgumentException e) {
		        	logValidation("[validate] Tradable VALIDATOR : invalid order type: " + bulkOrder.getOrderType(), logMessages);
		        	return false;
				}

				//validate price1 if force entry
				if(! isPriceValid(bulkOrder.getPrice1(), BulkOrderRequirements.hasPrices(orderType), tradable)){
		        	logValidation("[validate] Tradable VALIDATOR : invalid price1: " + bulkOrder.getPrice1(), logMessages);
					return false;
				}

				//validate price2 if force entry
				if(! isPriceValid(bulkOrder.getPrice2(), BulkOrderRequirements.hasMultiplePrices(orderType), tradable)){
		        	logValidation("[validate] Tradable VALIDATOR : invalid price2: " + bulkOrder.getPrice2(), logMessages);
					return false;
				}

				//price3 is never forced
				if(! isPriceValid(bulkOrder.getPrice3(), false, tradable)){
		        	logValidation("[validate] Tradable VALIDATOR : invalid price3: " + bulkOrder.getPrice3(), logMessages);
					return false;
				}

				//validate expiry date if force entry
				if(BulkOrderRequirements.hasDates(orderType)){

					// When the type uses dates, this rejects the order if the good-till-date is
					// blank or does not parse as day/month/year, whereas OrderSpecBuilder only
					// logs and skips such a date.
					if(bulkOrder.getGtd() == null || "".equals(bulkOrder.getGtd())){
			        	logValidation("[validate] Good Till Date VALIDATOR : invalid GtDate: " + bulkOrder.getGtd(), logMessages);
						return false;
					}
					try {
						BulkOrderUtils.parseDate(bulkOrder.getGtd());
					} catch (ParseException e) {
			        	logValidation("[validate] Good Till Date VALIDATOR : error invalid GtDate: " + bulkOrder.getGtd(), logMessages);
						return false;
					}
				}

				//validate trigger time if force entry
				if(BulkOrderRequirements.hasTimes(orderType)){

					if(bulkOrder.getTriggerTime() == null || "".equals(bulkOrder.getTriggerTime())){
			        	logValidation("[validate] Trigger Time VALIDATOR : invalid trigger date: " + bulkOrder.getTriggerTime(), logMessages);
						return false;
					}
					try {
						BulkOrderUtils.parseDateTime(bulkOrder.getTriggerTime());
					} catch (ParseException e) {
			        	logValidation("[validate] Trigger Time VALIDATOR error : invalid trigger date: " + bulkOrder.getTriggerTime(), logMessages);
						return false;
					}
				}
				
				//validate priority if force entry
				if(BulkOrderRequirements.hasRealSyntheticTimes(orderType)){
	
					// Priority must parse as a decimal int: "+7" passes while "7.0" and "0x7"
					// fail, unlike lots, which go through Integer.decode.
					if(bulkOrder.getPriority() == null || "".equals(bulkOrder.getPriority())){
			        	logValidation("[validate] Priority VALIDATOR : invalid " + bulkOrder.getPriority(), logMessages);
						return false;
					} else {
						try {
							Integer.parseInt(bulkOrder.getPriority());
						}
						catch (NumberFormatException e){
							logValidation("[validate] Priority VALIDATOR error : invalid " + bulkOrder.getPriority(), logMessages);
							return false;
						}
					}
				}
				return true;
			}

			@Override
			public boolean validate(BulkOrder bulkOrder) {
				return validate(bulkOrder,true);
			}
			
		});
		
		//Accounts
		validators.add(new Validator(){
			
			@Override
			public boolean validate(BulkOrder bulkOrder, boolean logMessages) {

				// A blank account fails before the registry lookup, and the exception getAccount
				// throws for an unknown account is reported as invalid.
				if(bulkOrder.getAccount() == null || "".equals(bulkOrder.getAccount())){
		        	logValidation("[validate] Account VALIDATOR : empty account: " + bulkOrder.getAccount(), logMessages);
					return false;
				}

				AbstractTradable2 account = null;
				try {
					account = BulkOrderUtils.getAccount(bulkOrder.getAccount());
				} catch (IllegalArgumentException e){
		        	logValidation("[validate] Account VALIDATOR : error invalid account: " + bulkOrder.getAccount(), logMessages);
					return false;
				}
				if (account == null){
		        	logValidation("[validate] Account VALIDATOR : invalid account: " + bulkOrder.getAccount(), logMessages);
					return false;
				}
				return true;
			}

			@Override
			public boolean validate(BulkOrder bulkOrder) {
				return validate(bulkOrder,true);
			}
			
		});
		
		//Investment Decision Code
		validators.add(new Validator(){
			
			@Override
			public boolean validate(BulkOrder bulkOrder, boolean logMessages) {

				// The investment decision code is optional: null or empty passes, and otherwise it
				// must be all digits.
				String investmentDecisionCode = bulkOrder.getInvestmentDecisionCode();
				if ((investmentDecisionCode != null) && (!investmentDecisionCode.isEmpty()) && 
					!investmentDecisionCode.matches(NUMBER_ONLY_PATTERN)){
					logValidation("[validate] Investment Decision code VALIDATOR : "
							+ "Investment Decision code has non numeric value : " 
							+ investmentDecisionCode, logMessages);
					return false;
				}
				return true;
			}

			@Override
			public boolean validate(BulkOrder bulkOrder) {
				return validate(bulkOrder,true);
			}
			
		});
		
	}
	

	/**
	 * Returns true at once when the price is not required. A required price fails when it is
	 * blank, when parsing throws, or when parsePrice returns null, which includes a null tradable
	 * or one with an empty name.
	 */
	public static boolean isPriceValid(String priceStr, boolean forceCheck, Tradable tradable){
        if(!forceCheck){
            return true;
        }
        
        if(priceStr == null || "".equals(priceStr)){
			return false;
		}

        Price price = null;
		try {
			price = BulkOrderUtils.parsePrice(priceStr, tradable);
		} catch (Exception e){
			return false;
		}
		if (price == null){
			return false;
		}
		return true;
	}
	
	/**
	 * Single place where the logMessages flag is applied; messages are written as warnings.
	 */
	public static void logValidation(String message, boolean logMessages){
		if(logMessages){
			logger.warn(message);
		}
	}
	
}
