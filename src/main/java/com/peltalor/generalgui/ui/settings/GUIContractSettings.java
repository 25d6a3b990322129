/*
 * Resolves and stores per-contract trading preferences in a GUISettings store. These cover lot
 * buttons, price check, order type, tick size and width, commission, quantities, reflector counts,
 * colours, account, fat-finger limits, the broadcast flag and price or volume alarms. Getters go
 * through lookupSetting, which tries a tradable's own node and then, only when the resolve flag is
 * set, its tradable type model, market and exchange nodes, stopping at the first value found. Many
 * getters then fall back to a global key when nothing was found. Setters go through writeSetting,
 * which writes exactly one level chosen by the object's type; a null object targets the global
 * key. Three ExpirableCaches hold resolved colours and tick sizes, and each matching setter clears
 * its whole cache before writing.
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.Market;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableTypeModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.util.ExpirableCache;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.prefs.BackingStoreException;

/**
 * Every setting is kept as a string under a node path and a per-object key: the exchange code for
 * a Tradable, the description plus "_" plus type label for a TradableTypeModel, the description
 * for a Market and the name for an Exchange. Global defaults sit under plain keys read with
 * settings.getString, getInt, getDouble or getBoolean.
 */
public final class GUIContractSettings {
	/**
	 * Maps the object passed to getFgColor (null included, for the global colour) to its resolved
	 * Color. It is filled only by getFgColor and emptied entirely by setFgColor.
	 */
	private ExpirableCache<Object, Color> fgColorCache = new ExpirableCache<>();
	/**
	 * Maps the object passed to getBgColor to its resolved Color. setBgColor empties it before
	 * writing, so a change at any level is seen by every object on its next lookup.
	 */
	private ExpirableCache<Object, Color> bgColorCache = new ExpirableCache<>();
	/**
	 * Holds tick-size strings keyed only by the object; the lookup result is put even when it is
	 * null. setTickSize clears it before writing.
	 */
	private ExpirableCache<Object, String> tickSizeCache = new ExpirableCache<>();

	/**
	 * Lot button lists may be stored at all four levels; each list is a colon-separated string
	 * such as the default below.
	 */
	public static final String EXCHANGE_LOTS_BUTTONS_NODE = "exchange/lotsButtons";
	public static final String COMMODITY_LOTS_BUTTONS_NODE = "commodity/lotsButtons";
	public static final String TRADABLE_LOTS_BUTTONS_NODE = "tradable/lotsButtons";
	public static final String TRADABLETYPE_LOTS_BUTTONS_NODE = "tradabletype/lotsButtons";

	public static final String DEFAULT_LOTS_BUTTONS_KEY = "defaultLotsButtons";
	/**
	 * Fifteen lot sizes, used when the global key is unset or when a stored list equals
	 * USE_DEFAULT_LOTS.
	 */
	public static final String DEFAULT_LOTS_BUTTONS = "1:2:3:4:5:6:7:8:9:10:20:50:100:200:500";

	/**
	 * Valid values include key of {@link #USE_DEFAULT_LOTS}, and a valid colon
	 * separated list.
	 */
	public static final String USE_DEFAULT_LOTS = "DEFAULT_LOTS";

	/**
	 * Price-check values are stored as decimal integer strings at any of the four levels.
	 */
	private static final String EXCHANGE_PRICE_CHECK_NODE = "exchange/priceCheck";
	private static final String COMMODITY_PRICE_CHECK_NODE = "commodity/priceCheck";
	private static final String TRADABLETYPE_PRICE_CHECK_NODE = "tradabletype/priceCheck";
	private static final String TRADABLE_PRICE_CHECK_NODE = "tradable/priceCheck";
	private static final String DEFAULT_PRICE_CHECK_KEY = "defaultPriceCheck";
	/**
	 * Fallback used when neither an object-level value nor the global key gives a parsable price
	 * check.
	 */
	public static final int DEFAULT_PRICE_CHECK_VALUE = -1;

	public static final String EXCHANGE_DEFAULT_ACCOUNT_NODE = "exchange/defaultAccount";
	public static final String COMMODITY_DEFAULT_ACCOUNT_NODE = "commodity/defaultAccount";
	public static final String TRADABLETYPE_DEFAULT_ACCOUNT_NODE = "tradabletype/defaultAccount";
	/**
	 * Tradable-level account node; it is read and written only through lookupSetting and
	 * writeSetting, so the path just has to match between them.
	 */
	public static final String TRADABLE_DEFAULT_ACCOUNT_NODE = "tradeable/defaultAccount";
	public static final String DEFAULT_DEFAULT_ACCOUNT_KEY = "defaultAccount";
	/**
	 * With no global account stored, getDefaultAccountName returns null and getAccount then
	 * returns null.
	 */
	public static final String DEFAULT_DEFAULT_ACCOUNT_VALUE = null;

	private static final String EXCHANGE_LOW_PRICE_ALARM = "exchange/lowPriceAlarm";
	private static final String COMMODITY_LOW_PRICE_ALARM = "commodity/lowPriceAlarm";
	private static final String TRADABLETYPE_LOW_PRICE_ALARM = "tradabletype/lowPriceAlarm";
	private static final String TRADABLE_LOW_PRICE_ALARM = "tradable/lowPriceAlarm";
	/**
	 * Holds "active" or "inactive" per tradable, kept apart from the alarm price node; it exists
	 * only at tradable level.
	 */
	private static final String TRADABLE_ACTIVE_LOW_PRICE_ALARMS = "tradable/activeLowPriceAlarms";
	private static final String EXCHANGE_HIGH_PRICE_ALARM = "exchange/highPriceAlarm";
	private static final String COMMODITY_HIGH_PRICE_ALARM = "commodity/highPriceAlarm";
	private static final String TRADABLETYPE_HIGH_PRICE_ALARM = "tradabletype/highPriceAlarm";
	private static final String TRADABLE_HIGH_PRICE_ALARM = "tradable/highPriceAlarm";
	/**
	 * Companion flag node for the high price alarm; written together with the price node by
	 * setHighPriceAlarm.
	 */
	private static final String TRADABLE_ACTIVE_HIGH_PRICE_ALARMS = "tradable/activeHighPriceAlarms";
	private static final String EXCHANGE_VOLUME_ALARM = "exchange/volumeAlarm";
	private static final String COMMODITY_VOLUME_ALARM = "commodity/volumeAlarm";
	private static final String TRADABLETYPE_VOLUME_ALARM = "tradabletype/volumeAlarm";
	private static final String TRADABLE_VOLUME_ALARM = "tradable/volumeAlarm";
	/**
	 * Companion flag node for the volume alarm, read by isVolumeAlarmActive.
	 */
	private static final String TRADABLE_ACTIVE_VOLUME_ALARMS = "tradable/activevolumeAlarms";
	public static final String EXCHANGE_ORDER_TYPE_NODE = "exchange/orderType";
	private static final String COMMODITY_ORDER_TYPE_NODE = "commodity/orderType";
	private static final String TRADABLETYPE_ORDER_TYPE_NODE = "tradabletype/orderType";
	public static final String TRADABLE_ORDER_TYPE_NODE = "tradable/orderType";
	/**
	 * Tick size has no exchange-level node; every tick-size lookup and write passes null for the
	 * exchange setting.
	 */
	public static final String COMMODITY_TICK_SIZE_NODE = "commodity/tickSize";
	public static final String TRADABLETYPE_TICK_SIZE_NODE = "tradabletype/tickSize";
	public static final String TRADABLE_TICK_SIZE_NODE = "tradable/tickSize";
	private static final String EXCHANGE_TICK_WIDTH_NODE = "exchange/tickWidth";
	private static final String COMMODITY_TICK_WIDTH_NODE = "commodity/tickWidth";
	private static final String TRADABLETYPE_TICK_WIDTH_NODE = "tradabletype/tickWidth";
	private static final String TRADABLE_TICK_WIDTH_NODE = "tradable/tickWidth";
	private static final String DEFAULT_TICK_WIDTH_KEY = "defaultTickWidth";
	/**
	 * Global tick width used when no level gives a non-negative value; setDefaultTickWidth never
	 * stores less than 0.
	 */
	public static final int DEFAULT_TICK_WIDTH_VALUE = 0;

	private static final String EXCHANGE_COMMISSION_NODE = "exchange/commission";
	private static final String COMMODITY_COMMISSION_NODE = "commodity/commission";
	private static final String TRADABLE_COMMISSION_NODE = "tradable/commission";
	private static final String TRADABLETYPE_COMMISSION_NODE = "tradabletype/commission";
	private static final String DEFAULT_COMMISSION_KEY = "defaultCommission";
	/**
	 * Global commission fallback; setDefaultCommission writes null instead of a negative number.
	 */
	public static final double DEFAULT_COMMISSION_VALUE = 0d;
	private static final String EXCHANGE_FG_COLOR_NODE = "exchange/fgColor";
	private static final String COMMODITY_FG_COLOR_NODE = "commodity/fgColor";
	private static final String TRADABLE_FG_COLOR_NODE = "tradable/fgColor";
	private static final String TRADABLETYPE_FG_COLOR_NODE = "tradabletype/fgColor";
	private static final String DEFAULT_FG_COLOR_KEY = "defaultFgColor";
	/**
	 * A null default means getDefaultFgColor returns null, leaving the colour to the component.
	 */
	private static final String DEFAULT_FG_COLOR_VALUE = null;
	private static final String EXCHANGE_BG_COLOR_NODE = "exchange/bgColor";
	private static final String COMMODITY_BG_COLOR_NODE = "commodity/bgColor";
	private static final String TRADABLE_BG_COLOR_NODE = "tradable/bgColor";
	private static final String TRADABLETYPE_BG_COLOR_NODE = "tradabletype/bgColor";
	private static final String DEFAULT_BG_COLOR_KEY = "defaultBgColor";
	private static final String DEFAULT_QUANTITY_KEY = "defaultQty";
	/**
	 * Also the fallback for the global quantity reflector key in getDefaultQuantityReflector().
	 */
	private static final int DEFAULT_QUANTITY_VALUE = 0;
	private static final String DEFAULT_QUANTITY_REFLECTOR_KEY = "defaultQtyRflr";
	public static final String EXCHANGE_DEFAULT_QUANTITY_NODE = "exchange/defaultQty";
	private static final String COMMODITY_DEFAULT_QUANTITY_NODE = "commodity/defaultQty";
	public static final String TRADABLE_DEFAULT_QUANTITY_NODE = "tradable/defaultQty";
	private static final String TRADABLETYPE_DEFAULT_QUANTITY_NODE = "tradabletype/defaultQty";
	private static final String EXCHANGE_DEFAULT_QUANTITY_REFLECTOR_NODE = "exchange/defaultQtyRflr";
	private static final String COMMODITY_DEFAULT_QUANTITY_REFLECTOR_NODE = "commodity/defaultQtyRflr";
	private static final String TRADABLE_DEFAULT_QUANTITY_REFLECTOR_NODE = "tradable/defaultQtyRflr";
	private static final String TRADABLETYPE_DEFAULT_QUANTITY_REFLECTOR_NODE = "tradabletype/defaultQtyRflr";
	public static final String EXCHANGE_SHORT_PRICE_ORDER_NODE = "exchange/shortPriceOrders";
	public static final String COMMODITY_SHORT_PRICE_ORDER_NODE = "commodity/shortPriceOrders";
	public static final String TRADABLE_SHORT_PRICE_ORDER_NODE = "tradable/shortPriceOrders";
	public static final String TRADABLETYPE_SHORT_PRICE_ORDER_NODE = "tradabletype/shortPriceOrders";
	public static final String EXCHANGE_SHORT_PRICE_NODE = "exchange/shortPrice";
	public static final String COMMODITY_SHORT_PRICE_NODE = "commodity/shortPrice";
	public static final String TRADABLE_SHORT_PRICE_NODE = "tradable/shortPrice";
	public static final String TRADABLETYPE_SHORT_PRICE_NODE = "tradabletype/shortPrice";
	public static final String DEFAULT_SHORT_PRICE_ORDER_KEY = "defaultShortPriceOrderRflr";
	/**
	 * The short price and short price order globals both fall back to 3 in their getters when
	 * unset.
	 */
	public static final String DEFAULT_SHORT_PRICE_KEY = "defaultShortPriceRflr";

	private static final String EXCHANGE_LOW_FAT_FINGER_LIMIT_NODE = "exchange/lowFatFingerLimit";
	private static final String COMMODITY_LOW_FAT_FINGER_LIMIT_NODE = "commodity/lowFatFingerLimit";
	private static final String TRADABLE_LOW_FAT_FINGER_LIMIT_NODE = "tradable/lowFatFingerLimit";
	private static final String TRADABLETYPE_LOW_FAT_FINGER_LIMIT_NODE = "tradabletype/lowFatFingerLimit";
	private static final String DEFAULT_LOW_FAT_FINGER_LIMIT_KEY = "defaultLowFatFingerLimit";
	/**
	 * Zero fallbacks for the three fat-finger globals; the per-object setters clear a value of 0
	 * or less instead of storing it.
	 */
	private static final int DEFAULT_LOW_FAT_FINGER_LIMIT_KEY_VALUE = 0;

	private static final String EXCHANGE_MEDIUM_FAT_FINGER_LIMIT_NODE = "exchange/mediumFatFingerLimit";
	private static final String COMMODITY_MEDIUM_FAT_FINGER_LIMIT_NODE = "commodity/mediumFatFingerLimit";
	private static final String TRADABLE_MEDIUM_FAT_FINGER_LIMIT_NODE = "tradable/mediumFatFingerLimit";
	private static final String TRADABLETYPE_MEDIUM_FAT_FINGER_LIMIT_NODE = "tradabletype/mediumFatFingerLimit";
	private static final String DEFAULT_MEDIUM_FAT_FINGER_LIMIT_KEY = "defaultMediumFatFingerLimit";
	private static final int DEFAULT_MEDIUM_FAT_FINGER_LIMIT_KEY_VALUE = 0;

	private static final String EXCHANGE_HIGH_FAT_FINGER_LIMIT_NODE = "exchange/highFatFingerLimit";
	private static final String COMMODITY_HIGH_FAT_FINGER_LIMIT_NODE = "commodity/highFatFingerLimit";
	private static final String TRADABLE_HIGH_FAT_FINGER_LIMIT_NODE = "tradable/highFatFingerLimit";
	private static final String TRADABLETYPE_HIGH_FAT_FINGER_LIMIT_NODE = "tradabletype/highFatFingerLimit";
	private static final String DEFAULT_HIGH_FAT_FINGER_LIMIT_KEY = "defaultHighFatFingerLimit";
	private static final int DEFAULT_HIGH_FAT_FINGER_LIMIT_KEY_VALUE = 0;

	private static final String EXCHANGE_BROADCAST_MESSAGE_NODE = "exchange/broadcastMessage";
	private static final String COMMODITY_BROADCAST_MESSAGE_NODE = "commodity/broadcastMessage";
	private static final String TRADABLETYPE_BROADCAST_MESSAGE_NODE = "tradabletype/broadcastMessage";
	private static final String TRADABLE_BROADCAST_MESSAGE_NODE = "tradable/broadcastMessage";
	private static final String DEFAULT_BROADCAST_MESSAGE_KEY = "defaultBroadcastMessage";
	/**
	 * Broadcast messaging is off unless the global key is set to true.
	 */
	private static final boolean DEFAULT_BROADCAST_MESSAGE_VALUE = false;

	private static final String DEFAULT_BG_COLOR_VALUE = null;

	private static final String PRICE_ALARM_NODE = "tradable/priceAlarm/";
	private static final String PRICE_ALARM_LOW_PRICE_KEY = "lowPrice";
	private static final String PRICE_ALARM_HIGH_PRICE_KEY = "highPrice";

	/**
	 * Compared case-insensitively, so any stored text other than "active" reads as an inactive
	 * alarm.
	 */
	private static final String ALARM_ACTIVE = "active";
	private static final String ALARM_INACTIVE = "inactive";
	/**
	 * Backing store shared with GUISettings; every read and write in this class goes through it.
	 */
	private GUISettings settings;

	/**
	 * Tradable-level node paths whose keys getContractSettingNames gathers, that is the exchange
	 * codes of tradables with any contract override.
	 */
	public static final String[] TRADABLE_CONTRACT_SETTING_NAME_ARRAY = new String[] { TRADABLE_LOW_PRICE_ALARM,
			TRADABLE_ACTIVE_LOW_PRICE_ALARMS, TRADABLE_HIGH_PRICE_ALARM, TRADABLE_ACTIVE_HIGH_PRICE_ALARMS,
			TRADABLE_VOLUME_ALARM, TRADABLE_ACTIVE_VOLUME_ALARMS, TRADABLE_ORDER_TYPE_NODE,
			TRADABLE_PRICE_CHECK_NODE, TRADABLE_TICK_SIZE_NODE, TRADABLE_TICK_WIDTH_NODE, TRADABLE_LOTS_BUTTONS_NODE,
			TRADABLE_BG_COLOR_NODE, TRADABLE_FG_COLOR_NODE, TRADABLE_COMMISSION_NODE,
			TRADABLE_DEFAULT_QUANTITY_NODE, TRADABLE_DEFAULT_QUANTITY_REFLECTOR_NODE, TRADABLE_DEFAULT_ACCOUNT_NODE,
			TRADABLE_LOW_FAT_FINGER_LIMIT_NODE, TRADABLE_MEDIUM_FAT_FINGER_LIMIT_NODE,
			TRADABLE_HIGH_FAT_FINGER_LIMIT_NODE, TRADABLE_BROADCAST_MESSAGE_NODE, TRADABLE_SHORT_PRICE_NODE,
			TRADABLE_SHORT_PRICE_ORDER_NODE };

	/**
	 * Package-private, so instances are created from within the settings package with its
	 * GUISettings.
	 */
	GUIContractSettings(GUISettings settings) {
		this.settings = settings;
	}

	public String getDefaultLotsButtons() {
		// The default list string is returned as stored; callers split it on colons.
		return settings.getString(DEFAULT_LOTS_BUTTONS_KEY, DEFAULT_LOTS_BUTTONS);
	}

	public String getLotsButtons(Object l) {
		return getLotsButtons(l, true);
	}

	/**
	 * With resolve true, a null or Tradable object that finds nothing falls back to the global
	 * list, and a value equal to USE_DEFAULT_LOTS also maps to it. Example: a tradable storing
	 * "DEFAULT_LOTS" returns "1:2:3:4:5:6:7:8:9:10:20:50:100:200:500" unless the global key was
	 * changed.
	 */
	public String getLotsButtons(Object l, boolean resolve) {
		String key = lookupSetting(l, EXCHANGE_LOTS_BUTTONS_NODE, COMMODITY_LOTS_BUTTONS_NODE,
				TRADABLETYPE_LOTS_BUTTONS_NODE, TRADABLE_LOTS_BUTTONS_NODE, resolve);
		// Lets an editor tell "no own value" (null) from an inherited one; a null object still
		// gets the global list because it has no level of its own.
		if (l != null && key == null && !resolve) {
			return null;
		}
		return key != null && !key.equals(USE_DEFAULT_LOTS) ? key : getDefaultLotsButtons();
	}

	/**
	 * Same result rules as getLotsButtons, but values come through lookupStoredSetting, which
	 * reads with getDefaultNodeString and does not migrate legacy keys.
	 */
	public String getStoredLotsButtons(Object l, boolean resolve) {
		String key = lookupStoredSetting(l, EXCHANGE_LOTS_BUTTONS_NODE, COMMODITY_LOTS_BUTTONS_NODE,
				TRADABLETYPE_LOTS_BUTTONS_NODE, TRADABLE_LOTS_BUTTONS_NODE, resolve);
		if (l != null && key == null && !resolve) {
			return null;
		}
		return (key != null && !key.equals(USE_DEFAULT_LOTS)) ? key : getDefaultLotsButtons();
	}

	/**
	 * @return Returns the defaultPriceCheck.
	 */
	public int getDefaultPriceCheck() {
		return getDefaultPriceCheck(DEFAULT_PRICE_CHECK_VALUE);
	}

	/**
	 * Reads only the global key; _default is what an unset key yields.
	 */
	public int getDefaultPriceCheck(int _default) {
		return settings.getInt(DEFAULT_PRICE_CHECK_KEY, _default);
	}

	public int getPriceCheck(Object obj) {
		return getPriceCheck(obj, true);
	}

	/**
	 * Order of fallbacks for a non-null object: own or inherited value, then the global key when
	 * the flag is set, otherwise -1. A value that is not an integer is treated as missing.
	 * Example: stored "abc" with the flag set returns the global price check, or -1 if that is
	 * unset.
	 */
	public int getPriceCheck(Object obj, boolean returnDefaultIfNotSet) {
		if (obj == null) { // get default
			// For a null object both branches read the global key with -1 as its fallback, so the
			// flag makes no difference here.
			return returnDefaultIfNotSet ? getDefaultPriceCheck() : getDefaultPriceCheck(DEFAULT_PRICE_CHECK_VALUE);
		} else {
			int ordType = DEFAULT_PRICE_CHECK_VALUE;
			String nodeVal = lookupSetting(obj, EXCHANGE_PRICE_CHECK_NODE, COMMODITY_PRICE_CHECK_NODE,
					TRADABLETYPE_PRICE_CHECK_NODE, TRADABLE_PRICE_CHECK_NODE, returnDefaultIfNotSet);
			if (nodeVal != null) {
				try {
					ordType = Integer.parseInt(nodeVal);
				} catch (NumberFormatException e) {
					ordType = returnDefaultIfNotSet ? getDefaultPriceCheck() : DEFAULT_PRICE_CHECK_VALUE;
				}
			} else {
				ordType = returnDefaultIfNotSet ? getDefaultPriceCheck() : DEFAULT_PRICE_CHECK_VALUE;
			}

			return ordType;
		}

	}

	/**
	 * Mirrors getPriceCheck but reads through lookupStoredSetting, so legacy display-name keys are
	 * read without being moved.
	 */
	public int getStoredPriceCheck(Object obj, boolean returnDefaultIfNotSet) {
		if (obj == null) { // get default
			return returnDefaultIfNotSet ? getDefaultPriceCheck() : getDefaultPriceCheck(DEFAULT_PRICE_CHECK_VALUE);
		} else {
			int ordType = DEFAULT_PRICE_CHECK_VALUE;
			String nodeVal = lookupStoredSetting(obj, EXCHANGE_PRICE_CHECK_NODE, COMMODITY_PRICE_CHECK_NODE,
					TRADABLETYPE_PRICE_CHECK_NODE, TRADABLE_PRICE_CHECK_NODE, returnDefaultIfNotSet);
			if (nodeVal != null) {
				try {
					ordType = Integer.parseInt(nodeVal);
				} catch (NumberFormatException e) {
					ordType = returnDefaultIfNotSet ? getDefaultPriceCheck() : DEFAULT_PRICE_CHECK_VALUE;
				}
			} else {
				ordType = returnDefaultIfNotSet ? getDefaultPriceCheck() : DEFAULT_PRICE_CHECK_VALUE;
			}

			return ordType;
		}

	}

	/**
	 * Only the tradable node is consulted and resolving is off, so an alarm flag never inherits
	 * from the type, market or exchange. A missing flag counts as inactive.
	 */
	public boolean isLowPriceAlarmActive(Tradable tradable) {
		String nodeVal = lookupSetting(tradable, null, null, null,
				TRADABLE_ACTIVE_LOW_PRICE_ALARMS, false);
		boolean ret = false;
		if (nodeVal != null) {
			ret = nodeVal.equalsIgnoreCase(ALARM_ACTIVE);
		}
		return ret;
	}

	public boolean isHighPriceAlarmActive(Tradable tradable) {
		String nodeVal = lookupSetting(tradable, null, null, null,
				TRADABLE_ACTIVE_HIGH_PRICE_ALARMS, false);
		boolean ret = false;

		if (nodeVal != null) {
			ret = nodeVal.equalsIgnoreCase(ALARM_ACTIVE);
		}
		return ret;
	}


	/**
	 * Builds the map from every key under the tradable high-alarm node: each key is an exchange
	 * code resolved through the session data source. Keys with no current tradable, a null value
	 * or an unparsable price are skipped, so the map holds only alarms that can be acted on now.
	 */
	public Map<Tradable, Price> getHighPriceAlarms() {
		HashMap<Tradable, Price> ret = new HashMap<Tradable, Price>();
		ExchangeList ml = SessionContext.getSessionContext().getSession().getDataSource();
		Tradable tradable;
		Price price;
		Map<String, String> all = this.settings.getNodeValues(TRADABLE_HIGH_PRICE_ALARM);

		for (Iterator<Entry<String, String>> i = all.entrySet().iterator(); i.hasNext();) {
			Entry<String, String> entry = i.next();
			tradable = ml.getTradable(entry.getKey());
			if (tradable != null && entry.getValue() != null) {
				// Prices are parsed by the tradable's own status object, matching
				// setHighPriceAlarm, which formats them with the same status.
				price = tradable.getStatus().parsePrice(entry.getValue());
				if (price != null) {
					ret.put(tradable, price);
				}
			}
		}

		return ret;
	}

	/**
	 * Same walk as getHighPriceAlarms over the low-alarm node; the active flag is not consulted,
	 * so inactive alarms appear too.
	 */
	public Map<Tradable, Price> getLowPriceAlarms() {
		HashMap<Tradable, Price> ret = new HashMap<Tradable, Price>();
		ExchangeList ml = SessionContext.getSessionContext().getSession().getDataSource();
		Tradable tradable;
		Price price;
		Map<String, String> all = this.settings.getNodeValues(TRADABLE_LOW_PRICE_ALARM);

		for (Iterator<Entry<String, String>> i = all.entrySet().iterator(); i.hasNext();) {
			Entry<String, String> entry = i.next();
			tradable = ml.getTradable(entry.getKey());
			if (tradable != null && entry.getValue() != null) {
				price = tradable.getStatus().parsePrice(entry.getValue());
				if (price != null) {
					ret.put(tradable, price);
				}
			}
		}

		return ret;
	}
	
	/**
	 * Each stored volume is parsed with Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException out of this method rather than being skipped.
	 */
	public Map<Tradable, Integer> getVolumeAlarms() {
		HashMap<Tradable, Integer> ret = new HashMap<Tradable, Integer>();
		ExchangeList ml = SessionContext.getSessionContext().getSession().getDataSource();
		Tradable tradable;
		Integer volume;
		Map<String, String> all = this.settings.getNodeValues(TRADABLE_VOLUME_ALARM);

		for (Iterator<Entry<String, String>> i = all.entrySet().iterator(); i.hasNext();) {
			Entry<String, String> entry = i.next();
			tradable = ml.getTradable(entry.getKey());
			if (tradable != null && entry.getValue() != null) {
				volume = Integer.parseInt(entry.getValue());
				if (volume != null) {
					ret.put(tradable, volume);
				}
			}
		}

		return ret;
	}

	/**
	 * Reads only the tradable-level flag; volume alarms never inherit from higher levels.
	 */
	public boolean isVolumeAlarmActive(Tradable tradable) {
		String nodeVal = lookupSetting(tradable, null, null, null,
				TRADABLE_ACTIVE_VOLUME_ALARMS, false);
		boolean ret = false;

		if (nodeVal != null) {
			ret = nodeVal.equalsIgnoreCase(ALARM_ACTIVE);
		}
		return ret;
	}

	public OrderType getOrderType(Object obj) {
		return getOrderType(obj, true);
	}

	/**
	 * The stored string is an order type name, turned into an OrderType by the exchange the object
	 * belongs to. A null object, an object of another type, or no stored name all give null.
	 */
	public OrderType getOrderType(Object obj, boolean assignDefaultIfNotFound) {
		String nodeVal = lookupSetting(obj, EXCHANGE_ORDER_TYPE_NODE, COMMODITY_ORDER_TYPE_NODE,
				TRADABLETYPE_ORDER_TYPE_NODE, TRADABLE_ORDER_TYPE_NODE, assignDefaultIfNotFound);
		if (nodeVal != null) {
			Exchange exchange = getExchange(obj);
			if (exchange != null) {
				return exchange.getOrderType(nodeVal);
			} else {
				return null;
			}

		} else {
			return null;
		}
	}

	/**
	 * Same as getOrderType but reads through lookupStoredSetting, without the legacy key move.
	 */
	public OrderType getStoredOrderType(Object obj, boolean assignDefaultIfNotFound) {
		String nodeVal = lookupStoredSetting(obj, EXCHANGE_ORDER_TYPE_NODE, COMMODITY_ORDER_TYPE_NODE,
				TRADABLETYPE_ORDER_TYPE_NODE, TRADABLE_ORDER_TYPE_NODE, assignDefaultIfNotFound);
		if (nodeVal != null) {
			Exchange exchange = getExchange(obj);
			if (exchange != null) {
				return exchange.getOrderType(nodeVal);
			} else {
				return null;
			}

		} else {
			return null;
		}
	}

	public String getTickSize(Object obj) {
		return getTickSize(obj, true);
	}

	/**
	 * The cache is checked before any lookup and keyed only by obj, so the first result computed
	 * for an object, under whichever flag value, is what later calls get until the cache expires
	 * or setTickSize clears it.
	 */
	public String getTickSize(Object obj, boolean assignDefaultIfNotFound) {
		String nodeVal = null;
		if (tickSizeCache.contains(obj)) {
			nodeVal = tickSizeCache.get(obj);
		} else {
			nodeVal = lookupSetting(obj, null, COMMODITY_TICK_SIZE_NODE,
					TRADABLETYPE_TICK_SIZE_NODE, TRADABLE_TICK_SIZE_NODE, assignDefaultIfNotFound);
			tickSizeCache.put(obj, nodeVal);
		}

		return nodeVal;
	}

	/**
	 * Not cached: always reads through lookupStoredSetting, so it reflects the stored values at
	 * the moment of the call.
	 */
	public String getStoredTickSize(Object obj, boolean assignDefaultIfNotFound) {

		return lookupStoredSetting(obj, null, COMMODITY_TICK_SIZE_NODE,
				TRADABLETYPE_TICK_SIZE_NODE, TRADABLE_TICK_SIZE_NODE, assignDefaultIfNotFound);

	}

	/**
	 * @return Returns the defaultTickWidth.
	 */
	public int getDefaultTickWidth() {
		return settings.getInt(DEFAULT_TICK_WIDTH_KEY, DEFAULT_TICK_WIDTH_VALUE);
	}

	/**
	 * lookupIntSetting yields -1 for a missing or unparsable value. The global width replaces it
	 * only for a null object or when resolving. Example: a tradable with nothing stored and the
	 * flag false returns -1; with the flag true it returns the global width, 0 unless set.
	 */
	public int getTickWidth(Object obj, boolean assignDefaultIfNotFound) {
		int result = lookupIntSetting(obj, -1, EXCHANGE_TICK_WIDTH_NODE, COMMODITY_TICK_WIDTH_NODE,
				TRADABLETYPE_TICK_WIDTH_NODE, TRADABLE_TICK_WIDTH_NODE, assignDefaultIfNotFound);
		return result < 0 && (obj == null || assignDefaultIfNotFound) ? getDefaultTickWidth() : result;
	}

	/**
	 * Same fallback rule as getTickWidth, applied to the stored lookup path.
	 */
	public int getStoredTickWidth(Object obj, boolean assignDefaultIfNotFound) {
		int result = lookupStoredIntSetting(obj, -1, EXCHANGE_TICK_WIDTH_NODE, COMMODITY_TICK_WIDTH_NODE,
				TRADABLETYPE_TICK_WIDTH_NODE, TRADABLE_TICK_WIDTH_NODE, assignDefaultIfNotFound);
		return result < 0 && (obj == null || assignDefaultIfNotFound) ? getDefaultTickWidth() : result;
	}

	public double getDefaultCommission() {
		return getDefaultCommission(DEFAULT_COMMISSION_VALUE);
	}

	public double getDefaultCommission(double _default) {
		return settings.getDouble(DEFAULT_COMMISSION_KEY, _default);
	}

	public double getCommission(Object l) {
		return getCommission(l, true);
	}

	/**
	 * For a null object the flag picks the global fallback: the stored global or 0 when resolving,
	 * else the stored global or -1. For an object, an unparsable value keeps the pre-set fallback
	 * instead of throwing.
	 */
	public double getCommission(Object obj, boolean assignDefaultIfNotFound) {
		if (obj == null) { // get default
			return assignDefaultIfNotFound ? getDefaultCommission() : getDefaultCommission(-1d);
		} else {
			String nodeVal = lookupSetting(obj, EXCHANGE_COMMISSION_NODE, COMMODITY_COMMISSION_NODE,
					TRADABLETYPE_COMMISSION_NODE, TRADABLE_COMMISSION_NODE, assignDefaultIfNotFound);
			if (nodeVal != null) {
				// Pre-set so the NumberFormatException below can be ignored: a bad string such as
				// "1,5" leaves this fallback as the result.
				double val = assignDefaultIfNotFound ? getDefaultCommission() : -1d;
				try {
					if (nodeVal != null) {
						val = Double.parseDouble(nodeVal);
					}
				} catch (NumberFormatException e) {
				}

				return val;

			} else {
				return assignDefaultIfNotFound ? getDefaultCommission() : -1d;
			}
		}
	}

	/**
	 * Same rules as getCommission over the stored lookup path.
	 */
	public double getStoredCommission(Object obj, boolean assignDefaultIfNotFound) {
		if (obj == null) { // get default
			return assignDefaultIfNotFound ? getDefaultCommission() : getDefaultCommission(-1d);
		} else {
			String nodeVal = lookupStoredSetting(obj, EXCHANGE_COMMISSION_NODE, COMMODITY_COMMISSION_NODE,
					TRADABLETYPE_COMMISSION_NODE, TRADABLE_COMMISSION_NODE, assignDefaultIfNotFound);
			if (nodeVal != null) {
				double val = assignDefaultIfNotFound ? getDefaultCommission() : -1d;
				try {
					if (nodeVal != null) {
						val = Double.parseDouble(nodeVal);
					}
				} catch (NumberFormatException e) {
				}

				return val;
			} else {
				return assignDefaultIfNotFound ? getDefaultCommission() : -1d;
			}
		}

	}

	/**
	 * @return Returns the defaultQuantity.
	 */
	public int getDefaultQuantity() {
		// Passes 0 as the fallback, so with no global key set the default quantity is 0.
		return getDefaultQuantity(DEFAULT_QUANTITY_VALUE);
	}

	/**
	 * @return Returns the defaultQuantity.
	 */
	public int getDefaultQuantity(int _default) {
		return settings.getInt(DEFAULT_QUANTITY_KEY, _default);
	}

	/**
	 * @return Returns the defaultQuantityReflector.
	 */
	public int getDefaultQuantityReflector() {
		return settings.getInt(DEFAULT_QUANTITY_REFLECTOR_KEY, DEFAULT_QUANTITY_VALUE);
	}

	/**
	 * @return Returns the Default Short Price Order Reflector Order value used
	 *         by the GUI.
	 */
	public int getDefaultShortPriceOrderReflector() {
		// A fallback of 3 applies when the global short price order count was never written.
		return settings.getInt(DEFAULT_SHORT_PRICE_ORDER_KEY, 3);
	}

	/**
	 * @return Returns the Default Short Price Order Reflector Price value used
	 *         by the GUI.
	 */
	public int getDefaultShortPriceReflector() {
		return settings.getInt(DEFAULT_SHORT_PRICE_KEY, 3);
	}

	/**
	 * A non-null object resolves through the levels; a found value is parsed with
	 * Integer.parseInt, so a non-numeric string throws. With nothing found and no resolving the
	 * result is -1, which callers can read as "not set here".
	 */
	public int getDefaultQuantity(Object obj, boolean assignDefaultIfNotFound) {
		if (obj == null) { // get default
			return assignDefaultIfNotFound ? getDefaultQuantity() : getDefaultQuantity(DEFAULT_QUANTITY_VALUE);
		} else {
			String nodeVal = lookupSetting(obj, EXCHANGE_DEFAULT_QUANTITY_NODE, COMMODITY_DEFAULT_QUANTITY_NODE,
					TRADABLETYPE_DEFAULT_QUANTITY_NODE, TRADABLE_DEFAULT_QUANTITY_NODE, assignDefaultIfNotFound);
			if (nodeVal != null) {
				return Integer.parseInt(nodeVal);
			} else {
				return assignDefaultIfNotFound ? getDefaultQuantity() : -1;
			}
		}
	}

	public int getStoredDefaultQuantity(Object obj, boolean assignDefaultIfNotFound) {
		if (obj == null) { // get default
			// A null object without resolving returns 0 here; getDefaultQuantity instead returns
			// the global value, which falls back to 0 only when unset.
			return assignDefaultIfNotFound ? getDefaultQuantity() : 0;
		} else {
			String nodeVal = lookupStoredSetting(obj, EXCHANGE_DEFAULT_QUANTITY_NODE,
					COMMODITY_DEFAULT_QUANTITY_NODE, TRADABLETYPE_DEFAULT_QUANTITY_NODE,
					TRADABLE_DEFAULT_QUANTITY_NODE, assignDefaultIfNotFound);
			if (nodeVal != null) {
				return Integer.parseInt(nodeVal);
			} else {
				return assignDefaultIfNotFound ? getDefaultQuantity() : -1;
			}
		}
	}

	/**
	 * A null object always gets the global count (3 if unset), whatever the flag; otherwise -1
	 * marks "no value" when not resolving.
	 */
	public int getShortPriceOrders(Object obj, boolean assignDefaultIfNotFound) {
		if (obj == null) { // get default
			return getDefaultShortPriceOrderReflector();
		} else {
			String nodeVal = lookupSetting(obj, EXCHANGE_SHORT_PRICE_ORDER_NODE,
					COMMODITY_SHORT_PRICE_ORDER_NODE, TRADABLETYPE_SHORT_PRICE_ORDER_NODE,
					TRADABLE_SHORT_PRICE_ORDER_NODE, assignDefaultIfNotFound);
			if (nodeVal != null) {
				return Integer.parseInt(nodeVal);
			} else {
				return assignDefaultIfNotFound ? getDefaultShortPriceOrderReflector() : -1;
			}
		}
	}

	public int getStoredShortPriceOrders(Object obj, boolean assignDefaultIfNotFound) {
		if (obj == null) { // get default
			return getDefaultShortPriceOrderReflector();
		} else {
			String nodeVal = lookupStoredSetting(obj, EXCHANGE_SHORT_PRICE_ORDER_NODE,
					COMMODITY_SHORT_PRICE_ORDER_NODE, TRADABLETYPE_SHORT_PRICE_ORDER_NODE,
					TRADABLE_SHORT_PRICE_ORDER_NODE, assignDefaultIfNotFound);
			if (nodeVal != null) {
				return Integer.parseInt(nodeVal);
			} else {
				return assignDefaultIfNotFound ? getDefaultShortPriceOrderReflector() : -1;
			}
		}
	}

	/**
	 * Same rule set as getShortPriceOrders applied to the short price nodes and their global key.
	 */
	public int getShortPrice(Object obj, boolean assignDefaultIfNotFound) {
		if (obj == null) { // get default
			return getDefaultShortPriceReflector();
		} else {
			String nodeVal = lookupSetting(obj, EXCHANGE_SHORT_PRICE_NODE, COMMODITY_SHORT_PRICE_NODE,
					TRADABLETYPE_SHORT_PRICE_NODE, TRADABLE_SHORT_PRICE_NODE, assignDefaultIfNotFound);
			if (nodeVal != null) {
				return Integer.parseInt(nodeVal);
			} else {
				return assignDefaultIfNotFound ? getDefaultShortPriceReflector() : -1;
			}
		}
	}

	public int getStoredShortPrice(Object obj, boolean assignDefaultIfNotFound) {
		if (obj == null) { // get default
			return getDefaultShortPriceReflector();
		} else {
			String nodeVal = lookupStoredSetting(obj, EXCHANGE_SHORT_PRICE_NODE,
					COMMODITY_SHORT_PRICE_NODE, TRADABLETYPE_SHORT_PRICE_NODE, TRADABLE_SHORT_PRICE_NODE,
					assignDefaultIfNotFound);
			if (nodeVal != null) {
				return Integer.parseInt(nodeVal);
			} else {
				return assignDefaultIfNotFound ? getDefaultShortPriceReflector() : -1;
			}
		}
	}

	/**
	 * Unlike the other integer getters there is no null-object branch: lookupSetting returns null
	 * for null, so a null object yields the global reflector when resolving and -1 otherwise.
	 */
	public int getDefaultQuantityReflector(Object obj, boolean assignDefaultIfNotFound) {
		String nodeVal = lookupSetting(obj, EXCHANGE_DEFAULT_QUANTITY_REFLECTOR_NODE,
				COMMODITY_DEFAULT_QUANTITY_REFLECTOR_NODE, TRADABLETYPE_DEFAULT_QUANTITY_REFLECTOR_NODE,
				TRADABLE_DEFAULT_QUANTITY_REFLECTOR_NODE, assignDefaultIfNotFound);
		if (nodeVal != null) {
			return Integer.parseInt(nodeVal);
		} else {
			return assignDefaultIfNotFound ? getDefaultQuantityReflector() : -1;
		}
	}

	public int getStoredDefaultQuantityReflector(Object obj, boolean assignDefaultIfNotFound) {
		String nodeVal = lookupStoredSetting(obj, EXCHANGE_DEFAULT_QUANTITY_REFLECTOR_NODE,
				COMMODITY_DEFAULT_QUANTITY_REFLECTOR_NODE, TRADABLETYPE_DEFAULT_QUANTITY_REFLECTOR_NODE,
				TRADABLE_DEFAULT_QUANTITY_REFLECTOR_NODE, assignDefaultIfNotFound);
		if (nodeVal != null) {
			return Integer.parseInt(nodeVal);
		} else {
			return assignDefaultIfNotFound ? getDefaultQuantityReflector() : -1;
		}
	}

	public int getDefaultQuantity(Object obj) {
		return getDefaultQuantity(obj, true);
	}

	public Color getDefaultFgColor() {
		String nodeVal = settings.getString(DEFAULT_FG_COLOR_KEY, DEFAULT_FG_COLOR_VALUE);
		if (nodeVal == null) {
			return null;
		} else {
			// Color.decode reads the decimal string written by putColor or by setFgColor. Example:
			// Color.RED is stored as getRGB() = -65536, and decoding "-65536" gives back red.
			return Color.decode(nodeVal);
		}
	}

	public Color getFgColor(Object obj) {
		return getFgColor(obj, true);
	}

	/**
	 * Only resolved colours are cached. When the object has no own value and resolving is off,
	 * null is returned without caching, so a later resolving call still performs the full lookup.
	 */
	public Color getFgColor(Object obj, boolean assignDefaultIfNotFound) {
		Color color = null;
		if (fgColorCache.contains(obj)) {
			color = fgColorCache.get(obj);
		} else {
			String nodeVal = lookupSetting(obj, EXCHANGE_FG_COLOR_NODE, COMMODITY_FG_COLOR_NODE,
					TRADABLETYPE_FG_COLOR_NODE, TRADABLE_FG_COLOR_NODE, assignDefaultIfNotFound);
			if (obj != null && nodeVal == null && !assignDefaultIfNotFound) {
				return null;
			} else {
				// A null from the lookup means nothing was found at any level tried, so the global
				// colour, possibly null, is used and cached.
				color = nodeVal == null ? getDefaultFgColor() : Color.decode(nodeVal);
				fgColorCache.put(obj, color);
			}
		}

		return color;
	}

	/**
	 * Uncached counterpart of getFgColor built on lookupStoredSetting, meant for reading values
	 * without touching the caches.
	 */
	public Color getStoredFgColor(Object obj, boolean assignDefaultIfNotFound) {
		Color color = null;

		String nodeVal = lookupStoredSetting(obj, EXCHANGE_FG_COLOR_NODE, COMMODITY_FG_COLOR_NODE,
				TRADABLETYPE_FG_COLOR_NODE, TRADABLE_FG_COLOR_NODE, assignDefaultIfNotFound);
		if (obj != null && nodeVal == null && !assignDefaultIfNotFound) {
			return null;
		} else {
			color = nodeVal == null ? getDefaultFgColor() : Color.decode(nodeVal);
		}

		return color;
	}

	public Color getDefaultBgColor() {
		String nodeVal = settings.getString(DEFAULT_BG_COLOR_KEY, DEFAULT_BG_COLOR_VALUE);
		if (nodeVal == null) {
			return null;
		} else {
			return Color.decode(nodeVal);
		}
	}

	public Color getBgColor(Object obj) {
		return getBgColor(obj, true);
	}

	/**
	 * Same caching rules as getFgColor: the unresolved "no own value" case sets null and skips the
	 * cache.
	 */
	public Color getBgColor(Object obj, boolean assignDefaultIfNotFound) {
		Color color = null;
		if (bgColorCache.contains(obj)) {
			color = bgColorCache.get(obj);
		} else {
			String nodeVal = lookupSetting(obj, EXCHANGE_BG_COLOR_NODE, COMMODITY_BG_COLOR_NODE,
					TRADABLETYPE_BG_COLOR_NODE, TRADABLE_BG_COLOR_NODE, assignDefaultIfNotFound);
			if (obj != null && nodeVal == null && !assignDefaultIfNotFound) {
				color = null;
			} else {
				color = nodeVal == null ? getDefaultBgColor() : Color.decode(nodeVal);
				bgColorCache.put(obj, color);
			}
		}

		return color;
	}

	public Color getStoredBgColor(Object obj, boolean assignDefaultIfNotFound) {
		Color color = null;

		String nodeVal = lookupStoredSetting(obj, EXCHANGE_BG_COLOR_NODE, COMMODITY_BG_COLOR_NODE,
				TRADABLETYPE_BG_COLOR_NODE, TRADABLE_BG_COLOR_NODE, assignDefaultIfNotFound);
		if (obj != null && nodeVal == null && !assignDefaultIfNotFound) {
			color = null;
		} else {
			color = nodeVal == null ? getDefaultBgColor() : Color.decode(nodeVal);
		}

		return color;
	}

	// setters
	public void setDefaultLotsButtons(String lotsString) {
		// Every contract setting is written with a group name ("Contract", "ColorsGroup" or
		// "DefaultAccount") that the settings store receives with the value.
		settings.putString(DEFAULT_LOTS_BUTTONS_KEY, "Contract", lotsString);
	}

	/**
	 * A null object edits the global list; otherwise the list is stored only at the level matching
	 * the object's type.
	 */
	public void setLotsButtons(Object obj, String lotsString) {
		if (obj == null) {
			setDefaultLotsButtons(lotsString);
		} else {
			writeSetting(obj, EXCHANGE_LOTS_BUTTONS_NODE, COMMODITY_LOTS_BUTTONS_NODE,
					TRADABLETYPE_LOTS_BUTTONS_NODE, TRADABLE_LOTS_BUTTONS_NODE, "Contract", lotsString);
		}
	}

	/**
	 * A null value writes null to the global key, after which getDefaultPriceCheck falls back to
	 * -1.
	 */
	public void setDefaultPriceCheck(Integer val) {
		if (val == null) {
			settings.putString(DEFAULT_PRICE_CHECK_KEY, "Contract", null);
		} else {
			settings.putInt(DEFAULT_PRICE_CHECK_KEY, "Contract", val);
		}
	}

	public void setPriceCheck(Object obj, Integer val) {
		if (obj == null) {
			setDefaultPriceCheck(val);
		} else {
			writeSetting(obj, EXCHANGE_PRICE_CHECK_NODE, COMMODITY_PRICE_CHECK_NODE,
					TRADABLETYPE_PRICE_CHECK_NODE, TRADABLE_PRICE_CHECK_NODE, "Contract",
					val == null ? null : val.toString());
		}
	}

	/**
	 * No null branch: a null object matches no type in writeSetting, so nothing is written.
	 */
	public void setOrderType(Object obj, String name) {
		writeSetting(obj, EXCHANGE_ORDER_TYPE_NODE, COMMODITY_ORDER_TYPE_NODE,
				TRADABLETYPE_ORDER_TYPE_NODE, TRADABLE_ORDER_TYPE_NODE, "Contract", name);
	}

	/**
	 * A null price writes null to both the price node and the flag node. A non-null price stores
	 * the tradable's formatted price plus "active" or "inactive". Only the tradable branch of
	 * writeSetting can fire here, since the argument is a Tradable.
	 */
	public void setLowPriceAlarm(Tradable tradable, Price price, boolean active) {
		String nodeVal = null;
		String activeNodeVal = null;

		if (price != null) {
			nodeVal = tradable.getStatus().formatPrice(price);

			if (active) {
				activeNodeVal = ALARM_ACTIVE;
			} else {
				activeNodeVal = ALARM_INACTIVE;
			}
		}
		writeSetting(tradable, EXCHANGE_LOW_PRICE_ALARM, COMMODITY_LOW_PRICE_ALARM,
				TRADABLETYPE_LOW_PRICE_ALARM, TRADABLE_LOW_PRICE_ALARM, "Contract", nodeVal);
		// The flag is written after the price so that both nodes describe the same alarm;
		// isLowPriceAlarmActive reads only this flag.
		writeSetting(tradable, null, null, null,
				TRADABLE_ACTIVE_LOW_PRICE_ALARMS, "Contract", activeNodeVal);

	}

	public void setHighPriceAlarm(Tradable tradable, Price price, boolean active) {
		String nodeVal = null;
		String activeNodeVal = null;

		if (price != null) {
			nodeVal = tradable.getStatus().formatPrice(price);

			if (active) {
				activeNodeVal = ALARM_ACTIVE;
			} else {
				activeNodeVal = ALARM_INACTIVE;
			}
		}
		writeSetting(tradable, EXCHANGE_HIGH_PRICE_ALARM, COMMODITY_HIGH_PRICE_ALARM,
				TRADABLETYPE_HIGH_PRICE_ALARM, TRADABLE_HIGH_PRICE_ALARM, "Contract", nodeVal);
		writeSetting(tradable, null, null, null,
				TRADABLE_ACTIVE_HIGH_PRICE_ALARMS, "Contract", activeNodeVal);
	}

	/**
	 * The volume is stored as its decimal string; a null volume writes null to both nodes,
	 * matching the price alarm setters.
	 */
	public void setVolumeAlarm(Tradable tradable, Integer volume, boolean active) {
		String nodeVal = volume == null ? null : String.valueOf(volume);
		String activeNodeVal = null;

		if (volume != null) {
			if (active) {
				activeNodeVal = ALARM_ACTIVE;
			} else {
				activeNodeVal = ALARM_INACTIVE;
			}
		}
		writeSetting(tradable, EXCHANGE_VOLUME_ALARM, COMMODITY_VOLUME_ALARM,
				TRADABLETYPE_VOLUME_ALARM, TRADABLE_VOLUME_ALARM, "Contract", nodeVal);
		writeSetting(tradable, null, null, null,
				TRADABLE_ACTIVE_VOLUME_ALARMS, "Contract", activeNodeVal);
	}

	/**
	 * The whole cache is cleared, not just this object's entry, because a change at type level
	 * alters what every tradable of that type resolves to.
	 */
	public void setTickSize(Object obj, String name) {
		synchronized (tickSizeCache) {
			tickSizeCache.clear();
		}
		writeSetting(obj, null, COMMODITY_TICK_SIZE_NODE,
				TRADABLETYPE_TICK_SIZE_NODE, TRADABLE_TICK_SIZE_NODE, "Contract", name);
	}

	/**
	 * @param defaultMinTick The defaultMinTick to set.
	 */
	public void setDefaultTickWidth(int defaultMinTick) {
		// Negative widths are stored as 0, so the global width never reads below 0.
		settings.putInt(DEFAULT_TICK_WIDTH_KEY, "Contract", defaultMinTick <= 0 ? 0 : defaultMinTick);
	}

	/**
	 * At object level a width of 0 or less writes null, which makes lookups go on to the next
	 * level instead of holding a zero override.
	 */
	public void setTickWidth(Object obj, int defaultMinTick) {
		if (obj == null) {
			setDefaultTickWidth(defaultMinTick <= 0 ? 0 : defaultMinTick);
		} else {
			writeSetting(obj, EXCHANGE_TICK_WIDTH_NODE, COMMODITY_TICK_WIDTH_NODE,
					TRADABLETYPE_TICK_WIDTH_NODE, TRADABLE_TICK_WIDTH_NODE, "Contract",
					defaultMinTick <= 0 ? null : String.valueOf(defaultMinTick));
		}
	}

	/**
	 * @param defaultCommission The defaultCommission to set.
	 */
	public void setDefaultCommission(double defaultCommission) {
		// A negative commission writes null instead of a number, so getDefaultCommission returns
		// its caller-supplied fallback afterwards.
		if (defaultCommission < 0) {
			settings.putString(DEFAULT_COMMISSION_KEY, "Contract", null);
		} else {
			settings.putDouble(DEFAULT_COMMISSION_KEY, "Contract", defaultCommission);
		}
	}

	/**
	 * Same convention at object level: a negative commission writes null, while 0 is kept as a
	 * real override.
	 */
	public void setCommission(Object obj, double defaultCommission) {
		if (obj == null) {
			setDefaultCommission(defaultCommission);
		} else {
			writeSetting(obj, EXCHANGE_COMMISSION_NODE, COMMODITY_COMMISSION_NODE,
					TRADABLETYPE_COMMISSION_NODE, TRADABLE_COMMISSION_NODE, "Contract",
					defaultCommission < 0 ? null : String.valueOf(defaultCommission));
		}
	}

	/**
	 * @param defaultQuantity The defaultQuantity to set.
	 */
	public void setDefaultQuantity(int defaultQuantity) {
		// Stored as given, including negative values; only the per-object setter turns negatives
		// into null.
		settings.putInt(DEFAULT_QUANTITY_KEY, "Contract", defaultQuantity);
	}

	/**
	 * @param defaultQuantityReflector The defaultQuantityReflector to set.
	 */
	public void setDefaultQuantityReflector(int defaultQuantityReflector) {
		settings.putInt(DEFAULT_QUANTITY_REFLECTOR_KEY, "Contract", defaultQuantityReflector);

	}

	/**
	 * Set the Default Short Price Order Reflector value used by the GUI.
	 */
	public void setDefaultShortPriceOrderReflector(int defaultQuantityReflector) {
		settings.putInt(DEFAULT_SHORT_PRICE_ORDER_KEY, "Contract", defaultQuantityReflector);
	}

	/**
	 * Set the Default Short Price Reflector value used by the GUI.
	 */
	public void setDefaultShortPriceReflector(int defaultQuantityReflector) {
		settings.putInt(DEFAULT_SHORT_PRICE_KEY, "Contract", defaultQuantityReflector);
	}

	/**
	 * Negative quantities write null at object level; 0 is kept as an override.
	 */
	public void setDefaultQuantity(Object obj, int defaultQuantity) {
		if (obj == null) {
			setDefaultQuantity(defaultQuantity);
		} else {
			writeSetting(obj, EXCHANGE_DEFAULT_QUANTITY_NODE, COMMODITY_DEFAULT_QUANTITY_NODE,
					TRADABLETYPE_DEFAULT_QUANTITY_NODE, TRADABLE_DEFAULT_QUANTITY_NODE, "Contract",
					defaultQuantity < 0 ? null : String.valueOf(defaultQuantity));
		}
	}

	/**
	 * Here 0 as well as negatives writes null, unlike setDefaultQuantity(Object, int), which keeps
	 * 0.
	 */
	public void setDefaultQuantityReflector(Object obj, int defaultQuantityReflector) {
		if (obj == null) {
			setDefaultQuantityReflector(defaultQuantityReflector);
		} else {
			writeSetting(obj, EXCHANGE_DEFAULT_QUANTITY_REFLECTOR_NODE,
					COMMODITY_DEFAULT_QUANTITY_REFLECTOR_NODE,
					TRADABLETYPE_DEFAULT_QUANTITY_REFLECTOR_NODE, TRADABLE_DEFAULT_QUANTITY_REFLECTOR_NODE,
					"Contract",
					defaultQuantityReflector <= 0 ? null : String.valueOf(defaultQuantityReflector));
		}
	}

	/**
	 * A null object sets the global count; at object level a negative count writes null and 0 is
	 * kept.
	 */
	public void setShortPriceOrders(Object obj, int defaultQuantityReflector) {
		if (obj == null) {
			setDefaultShortPriceOrderReflector(defaultQuantityReflector);
		} else {
			writeSetting(obj, EXCHANGE_SHORT_PRICE_ORDER_NODE, COMMODITY_SHORT_PRICE_ORDER_NODE,
					TRADABLETYPE_SHORT_PRICE_ORDER_NODE, TRADABLE_SHORT_PRICE_ORDER_NODE, "Contract",
					defaultQuantityReflector < 0 ? null : String.valueOf(defaultQuantityReflector));
		}
	}

	public void setShortPrice(Object obj, int defaultQuantityReflector) {
		if (obj == null) {
			setDefaultShortPriceReflector(defaultQuantityReflector);
		} else {
			writeSetting(obj, EXCHANGE_SHORT_PRICE_NODE, COMMODITY_SHORT_PRICE_NODE,
					TRADABLETYPE_SHORT_PRICE_NODE, TRADABLE_SHORT_PRICE_NODE, "Contract",
					defaultQuantityReflector < 0 ? null : String.valueOf(defaultQuantityReflector));
		}
	}

	/**
	 * @param defaultBgColor The defaultBgColor to set.
	 */
	public void setDefaultBgColor(Color defaultBgColor) {
		settings.putColor(DEFAULT_BG_COLOR_KEY, "ColorsGroup", defaultBgColor);
	}

	/**
	 * Colours are written as the decimal string of getRGB(), which Color.decode reads back in
	 * getBgColor. The cache is cleared first so no stale colour survives the write.
	 */
	public void setBgColor(Object obj, Color defaultBgColor) {
		synchronized (bgColorCache) {
			bgColorCache.clear();
		}
		if (obj == null) {
			setDefaultBgColor(defaultBgColor);
		} else {
			writeSetting(obj, EXCHANGE_BG_COLOR_NODE, COMMODITY_BG_COLOR_NODE,
					TRADABLETYPE_BG_COLOR_NODE, TRADABLE_BG_COLOR_NODE, "ColorsGroup",
					defaultBgColor == null ? null : String.valueOf(defaultBgColor.getRGB()));
		}
	}

	/**
	 * @param defaultFgColor The defaultFgColor to set.
	 */
	public void setDefaultFgColor(Color defaultFgColor) {
		settings.putColor(DEFAULT_FG_COLOR_KEY, "ColorsGroup", defaultFgColor);
	}

	/**
	 * Same storage format and cache handling as setBgColor, applied to foreground colours.
	 */
	public void setFgColor(Object obj, Color defaultFgColor) {
		synchronized (fgColorCache) {
			fgColorCache.clear();
		}
		if (obj == null) {
			setDefaultFgColor(defaultFgColor);
		} else {
			writeSetting(obj, EXCHANGE_FG_COLOR_NODE, COMMODITY_FG_COLOR_NODE,
					TRADABLETYPE_FG_COLOR_NODE, TRADABLE_FG_COLOR_NODE, "ColorsGroup",
					defaultFgColor == null ? null : String.valueOf(defaultFgColor.getRGB()));
		}
	}

	/**
	 * Each level's block moves obj one step up only when nothing was found and useDefault is set,
	 * so with useDefault false just the object's own level is read. An active tradable moves to
	 * its type model; an inactive one goes straight to its exchange, skipping type and market. A
	 * null setting name skips its level. Example: an active tradable with no own value but a
	 * market value resolves to the market value.
	 */
	private String lookupSetting(Object obj, String exchangeSetting, String commoditySetting,
			String tradableTypeSetting, String tradableSetting, boolean useDefault) {
		String result = null;
		// try each Node in order of precedence
		if (obj instanceof Tradable) {

			Tradable tradable = (Tradable) obj;

			// Tradable values are keyed by exchange code; there is no legacy key at this level.
			result = settings.getNodeString(tradableSetting, tradable.getExchangeCode(), null);
			if (result == null && useDefault) {
				// Redirect to the next level
				if (tradable.isActive()) {
					obj = new TradableTypeModel(tradable.getTradableType(),
							tradable.getCommodity2());
				} else {
					obj = tradable.getExchange();
				}
			}
		}

		if (result == null && tradableTypeSetting != null && obj instanceof TradableTypeModel) {

			TradableTypeModel typeModel = (TradableTypeModel) obj;
			Market dataSource = typeModel.getDataSource();
			// The key joins the market description, "_" and the type label, the same form
			// writeSetting builds with suffix().
			result = settings.getNodeString(tradableTypeSetting,
					dataSource.getDescription() + "_" + typeModel.getTypeLabel(), null);
			if (result == null) {
				// Before giving up at this level, an older key built from the full display name is
				// tried; a hit is moved to the current key.
				result = migrateLegacySetting(obj, null, null, tradableTypeSetting);
			}
			if (result == null && useDefault) {
				obj = dataSource;
			}
		}

		if (result == null && commoditySetting != null && obj instanceof Market) {

			Market market = (Market) obj;
			// Market values are keyed by description, with getFullDisplayName as the older key
			// form.
			result = settings.getNodeString(commoditySetting, market.getDescription(), null);
			if (result == null) {
				result = migrateLegacySetting(obj, null, commoditySetting, null);
			}
			if (result == null && useDefault) {
				obj = market.getExchange();
			}
		}

		if (result == null && exchangeSetting != null && obj instanceof Exchange) {

			Exchange exchange = (Exchange) obj;
			// Exchange values are keyed by name; this is the last level, so a null here returns
			// null to the caller.
			result = settings.getNodeString(exchangeSetting, exchange.getName(), null);
			if (result == null) {
				result = migrateLegacySetting(obj, exchangeSetting, null, null);
			}

		}

		return result;
	}

	/**
	 * Returns the union of keys under every tradable-level node. If the store throws
	 * BackingStoreException, the stack trace is printed and the keys collected so far are
	 * returned.
	 */
	public Set<String> getContractSettingNames() {
		Set<String> ret = new HashSet<String>();
		try {
			for (String node : TRADABLE_CONTRACT_SETTING_NAME_ARRAY) {
				ret.addAll(Arrays.asList(this.settings.getKeys(node)));
			}
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Same level walk as lookupSetting, but reads with getDefaultNodeString and falls back to
	 * readDisplayNameSetting, which never writes. Getters named Stored use this path.
	 */
	private String lookupStoredSetting(Object obj, String exchangeSetting, String commoditySetting,
			String tradableTypeSetting, String tradableSetting, boolean useDefault) {
		String result = null;
		// try each Node in order of precedence
		if (obj instanceof Tradable) {
			if (result == null) {
				Tradable tradable = (Tradable) obj;
				result = settings.getDefaultNodeString(tradableSetting, tradable.getExchangeCode(),
						null);
				if (result == null && useDefault) {
					// Redirect to the next level
					if (tradable.isActive()) {
						obj = new TradableTypeModel(tradable.getTradableType(),
								tradable.getCommodity2());
					} else {
						obj = tradable.getExchange();
					}
				}
			}
		}

		if (result == null && tradableTypeSetting != null && obj instanceof TradableTypeModel) {
			if (result == null) {
				TradableTypeModel typeModel = (TradableTypeModel) obj;
				Market dataSource = typeModel.getDataSource();
				result = settings.getDefaultNodeString(tradableTypeSetting,
						dataSource.getDescription() + "_" + typeModel.getTypeLabel(), null);
				if (result == null) {
					result = readDisplayNameSetting(obj, null, null, tradableTypeSetting);
				}
				if (result == null && useDefault) {
					obj = dataSource;
				}
			}
		}

		if (result == null && commoditySetting != null && obj instanceof Market) {
			if (result == null) {
				Market market = (Market) obj;
				result = settings.getDefaultNodeString(commoditySetting, market.getDescription(),
						null);
				if (result == null) {
					result = readDisplayNameSetting(obj, null, commoditySetting, null);
				}
				if (result == null && useDefault) {
					obj = market.getExchange();
				}
			}
		}

		if (result == null && exchangeSetting != null && obj instanceof Exchange) {
			if (result == null) {
				Exchange exchange = (Exchange) obj;
				result = settings.getDefaultNodeString(exchangeSetting, exchange.getName(), null);
				if (result == null) {
					result = readDisplayNameSetting(obj, exchangeSetting, null, null);
				}
			}
		}

		return result;
	}

	/**
	 * Only one branch runs, chosen by which setting name is non-null and by the object's type. A
	 * value found under the display-name key is copied to the current key, and null is then
	 * written to the old key. Reading a setting can therefore change the store.
	 */
	private String migrateLegacySetting(Object obj, String exchangeSetting, String commoditySetting,
			String tradableTypeSetting) {
		String result = null;

		if (tradableTypeSetting != null && obj instanceof TradableTypeModel) {
			TradableTypeModel typeModel = (TradableTypeModel) obj;
			result = settings.getNodeString(
					tradableTypeSetting,
					typeModel.getDataSource().getFullDisplayName() + "_"
							+ typeModel.getTypeLabel(), null);
			if (result != null) {
				settings.putString(
						tradableTypeSetting,
						typeModel.getDataSource().getDescription() + "_" + typeModel.getTypeLabel(),
						result);
				// Writing null after the copy means the old key is not found again on the next
				// lookup, so the move happens at most once per stored value.
				settings.putString(
						tradableTypeSetting,
						typeModel.getDataSource().getFullDisplayName() + "_"
								+ typeModel.getTypeLabel(), null);
			}
		} else if (commoditySetting != null && obj instanceof Market) {
			Market market = (Market) obj;
			result = settings.getNodeString(commoditySetting, market.getFullDisplayName(), null);
			if (result != null) {
				settings.putString(commoditySetting, market.getDescription(), result);
				settings.putString(commoditySetting, market.getFullDisplayName(), null);
			}
		} else if (exchangeSetting != null && obj instanceof Exchange) {
			Exchange exchange = (Exchange) obj;
			result = settings.getNodeString(exchangeSetting, exchange.getFullDisplayName(), null);
			if (result != null) {
				settings.putString(exchangeSetting, exchange.getName(), result);
				settings.putString(exchangeSetting, exchange.getFullDisplayName(), null);
			}
		}

		return result;
	}

	/**
	 * Read-only counterpart of migrateLegacySetting: the same display-name keys, looked up with
	 * getDefaultNodeString, and nothing moved.
	 */
	private String readDisplayNameSetting(Object obj, String exchangeSetting,
			String commoditySetting, String tradableTypeSetting) {
		String result = null;

		if (tradableTypeSetting != null && obj instanceof TradableTypeModel) {
			TradableTypeModel typeModel = (TradableTypeModel) obj;
			result = settings.getDefaultNodeString(
					tradableTypeSetting,
					typeModel.getDataSource().getFullDisplayName() + "_"
							+ typeModel.getTypeLabel(), null);
		} else if (commoditySetting != null && obj instanceof Market) {
			Market market = (Market) obj;
			result = settings.getDefaultNodeString(commoditySetting, market.getFullDisplayName(),
					null);
		} else if (exchangeSetting != null && obj instanceof Exchange) {
			Exchange exchange = (Exchange) obj;
			result = settings.getDefaultNodeString(exchangeSetting, exchange.getFullDisplayName(),
					null);
		}

		return result;
	}

	/**
	 * Any unparsable or missing value becomes defaultVal. getTickWidth passes -1 here so that "not
	 * found" can be told apart from a stored 0.
	 */
	private int lookupIntSetting(Object obj, int defaultVal, String exchangeSetting,
			String commoditySetting, String tradableTypeSetting, String tradableSetting,
			boolean useDefault) {
		String result = lookupSetting(obj, exchangeSetting, commoditySetting, tradableTypeSetting,
				tradableSetting, useDefault);
		if (result != null) {
			try {
				return Integer.parseInt(result);
			} catch (NumberFormatException e) {
				return defaultVal;
			}

		}
		return defaultVal;
	}

	private int lookupStoredIntSetting(Object obj, int defaultVal, String exchangeSetting,
			String commoditySetting, String tradableTypeSetting, String tradableSetting,
			boolean useDefault) {
		String result = lookupStoredSetting(obj, exchangeSetting, commoditySetting,
				tradableTypeSetting, tradableSetting, useDefault);
		if (result != null) {
			try {
				return Integer.parseInt(result);
			} catch (NumberFormatException e) {
				return defaultVal;
			}

		}
		return defaultVal;
	}

	/**
	 * Exactly one node is written: the first branch whose type matches obj and whose setting name
	 * is non-null. Nothing cascades to other levels, and an object of another type, or null,
	 * writes nothing. A null value is passed through to putStringInNode unchanged.
	 */
	private void writeSetting(Object obj, String exchangeSetting, String commoditySetting,
			String tradableTypeSetting, String tradableSetting, String group, String value) {
		if (obj instanceof Tradable && tradableSetting != null) {
			{
				Tradable tradable = (Tradable) obj;
				settings.putStringInNode(tradableSetting, tradable.getExchangeCode(), group, value);
			}
		} else if (obj instanceof Market && commoditySetting != null) {

			Market market = (Market) obj;
			settings.putStringInNode(commoditySetting, market.getDescription(), group, value);
		} else if (obj instanceof Exchange && exchangeSetting != null) {

			Exchange exchange = (Exchange) obj;
			settings.putStringInNode(exchangeSetting, exchange.getName(), group, value);
		} else if (obj instanceof TradableTypeModel && tradableTypeSetting != null) {
			TradableTypeModel typeModel = (TradableTypeModel) obj;
			Market dataSource = typeModel.getDataSource();
			// suffix() gives "_" plus the type label, so this key matches the one lookupSetting
			// reads for the same type model.
			settings.putStringInNode(tradableTypeSetting, dataSource.getDescription()
					+ suffix(typeModel), group, value);
		}
	}

	/**
	 * Maps each supported object type to the exchange it belongs to; getOrderType needs it to turn
	 * a stored name into an OrderType.
	 */
	private Exchange getExchange(Object obj) {
		if (obj instanceof Tradable) {
			return ((Tradable) obj).getExchange();
		} else if (obj instanceof Market) {
			return ((Market) obj).getExchange();
		} else if (obj instanceof Exchange) {
			return ((Exchange) obj);
		} else if (obj instanceof TradableTypeModel) {
			TradableTypeModel typeModel = (TradableTypeModel) obj;
			Market dataSource = typeModel.getDataSource();
			return dataSource.getExchange();

		}
		return null;
	}

	public AbstractTradable2 getAccount(Object obj) {
		return getAccount(obj, true);
	}

	/**
	 * The global account name is used for a null object, or when resolving found nothing. The name
	 * is then turned into an account through the session data source; a name that data source does
	 * not resolve gives whatever getAccount returns for it.
	 */
	public AbstractTradable2 getAccount(Object obj, boolean assignDefaultIfNotFound) {
		AbstractTradable2 account = null;
		String nodeVal = null;
		if (obj != null) {
			nodeVal = lookupSetting(obj, EXCHANGE_DEFAULT_ACCOUNT_NODE,
					COMMODITY_DEFAULT_ACCOUNT_NODE, TRADABLETYPE_DEFAULT_ACCOUNT_NODE,
					TRADABLE_DEFAULT_ACCOUNT_NODE, assignDefaultIfNotFound);
		}

		// With resolving off and no own value, nodeVal stays null and the method returns null,
		// showing that the object has no account of its own.
		if (obj == null || (nodeVal == null && assignDefaultIfNotFound)) {
			nodeVal = getDefaultAccountName();
		}

		if (nodeVal != null) {
			account = SessionContext.getSessionContext().getSession().getDataSource()
					.getAccount(nodeVal);
		}

		return account;
	}

	public void setDefaultAccount(String name) {
		settings.putString(DEFAULT_DEFAULT_ACCOUNT_KEY, "DefaultAccount", name);
	}

	public String getDefaultAccountName() {
		return settings.getString(DEFAULT_DEFAULT_ACCOUNT_KEY, DEFAULT_DEFAULT_ACCOUNT_VALUE);
	}

	/**
	 * Only the account's name is stored; a null account writes null, which removes the override at
	 * that level or globally.
	 */
	public void setAccount(Object obj, AbstractTradable2 tr) {
		if (obj == null) {
			if (tr == null) {
				setDefaultAccount((String) null);
			} else {
				setDefaultAccount(tr.getName());
			}
		} else {
			if (tr == null) {
				writeSetting(obj, EXCHANGE_DEFAULT_ACCOUNT_NODE, COMMODITY_DEFAULT_ACCOUNT_NODE,
						TRADABLETYPE_DEFAULT_ACCOUNT_NODE, TRADABLE_DEFAULT_ACCOUNT_NODE,
						"DefaultAccount",
						null);
			} else {
				writeSetting(obj, EXCHANGE_DEFAULT_ACCOUNT_NODE, COMMODITY_DEFAULT_ACCOUNT_NODE,
						TRADABLETYPE_DEFAULT_ACCOUNT_NODE, TRADABLE_DEFAULT_ACCOUNT_NODE,
						"DefaultAccount",
						tr.getName());
			}
		}
	}

	/**
	 * @return Returns the defaultLowFatFingerLimit.
	 */
	public int getDefaultLowFatFingerLimit() {
		return settings.getInt(DEFAULT_LOW_FAT_FINGER_LIMIT_KEY, DEFAULT_LOW_FAT_FINGER_LIMIT_KEY_VALUE);
	}

	/**
	 * Same shape as the other limit getters: a null object gets the global limit (0 if unset), and
	 * a found value is parsed with Integer.parseInt, which throws on non-numeric text.
	 */
	public int getLowFatFingerLimit(Object obj, boolean assignDefaultIfNotFound) {
		if (obj == null) { // get default
			return getDefaultLowFatFingerLimit();
		} else {
			String nodeVal = lookupSetting(obj, EXCHANGE_LOW_FAT_FINGER_LIMIT_NODE,
					COMMODITY_LOW_FAT_FINGER_LIMIT_NODE, TRADABLETYPE_LOW_FAT_FINGER_LIMIT_NODE,
					TRADABLE_LOW_FAT_FINGER_LIMIT_NODE, assignDefaultIfNotFound);
			if (nodeVal != null) {
				return Integer.parseInt(nodeVal);
			} else {
				return assignDefaultIfNotFound ? getDefaultLowFatFingerLimit() : -1;
			}
		}
	}

	/**
	 * @return Returns the defaultMediumFatFingerLimit.
	 */
	public int getDefaultMediumFatFingerLimit() {
		return settings.getInt(DEFAULT_MEDIUM_FAT_FINGER_LIMIT_KEY, DEFAULT_MEDIUM_FAT_FINGER_LIMIT_KEY_VALUE);
	}

	/**
	 * Medium limit follows the same resolve and fallback rules as the low limit.
	 */
	public int getMediumFatFingerLimit(Object obj, boolean assignDefaultIfNotFound) {
		if (obj == null) { // get default
			return getDefaultMediumFatFingerLimit();
		} else {
			String nodeVal = lookupSetting(obj, EXCHANGE_MEDIUM_FAT_FINGER_LIMIT_NODE,
					COMMODITY_MEDIUM_FAT_FINGER_LIMIT_NODE,
					TRADABLETYPE_MEDIUM_FAT_FINGER_LIMIT_NODE, TRADABLE_MEDIUM_FAT_FINGER_LIMIT_NODE,
					assignDefaultIfNotFound);
			if (nodeVal != null) {
				return Integer.parseInt(nodeVal);
			} else {
				return assignDefaultIfNotFound ? getDefaultMediumFatFingerLimit() : -1;
			}
		}
	}

	/**
	 * @return Returns the defaultHighFatFingerLimit.
	 */
	public int getDefaultHighFatFingerLimit() {
		return settings.getInt(DEFAULT_HIGH_FAT_FINGER_LIMIT_KEY, DEFAULT_HIGH_FAT_FINGER_LIMIT_KEY_VALUE);
	}

	/**
	 * High limit follows the same resolve and fallback rules as the low limit.
	 */
	public int getHighFatFingerLimit(Object obj, boolean assignDefaultIfNotFound) {
		if (obj == null) { // get default
			return getDefaultHighFatFingerLimit();
		} else {
			String nodeVal = lookupSetting(obj, EXCHANGE_HIGH_FAT_FINGER_LIMIT_NODE,
					COMMODITY_HIGH_FAT_FINGER_LIMIT_NODE, TRADABLETYPE_HIGH_FAT_FINGER_LIMIT_NODE,
					TRADABLE_HIGH_FAT_FINGER_LIMIT_NODE, assignDefaultIfNotFound);
			if (nodeVal != null) {
				return Integer.parseInt(nodeVal);
			} else {
				return assignDefaultIfNotFound ? getDefaultHighFatFingerLimit() : -1;
			}
		}
	}

	/**
	 * @param lowFatFingerLimit The lowFatFingerLimit to set.
	 */
	public void setLowFatFingerLimit(Object obj, int lowFatFingerLimit) {
		if (obj == null) {
			setDefaultLowFatFingerLimit(lowFatFingerLimit);
		} else {
			writeSetting(obj, EXCHANGE_LOW_FAT_FINGER_LIMIT_NODE, COMMODITY_LOW_FAT_FINGER_LIMIT_NODE,
					TRADABLETYPE_LOW_FAT_FINGER_LIMIT_NODE, TRADABLE_LOW_FAT_FINGER_LIMIT_NODE, "Contract",
					lowFatFingerLimit <= 0 ? null : String.valueOf(lowFatFingerLimit));
		}
	}

	/**
	 * @param lowFatFingerLimit The lowFatFingerLimit to set.
	 */
	public void setDefaultLowFatFingerLimit(int lowFatFingerLimit) {
		settings.putInt(DEFAULT_LOW_FAT_FINGER_LIMIT_KEY, "Contract", lowFatFingerLimit);
	}

	/**
	 * Reads the same global key and fallback as getDefaultLowFatFingerLimit.
	 */
	public int getFallbackLowFatFingerLimit() {
		return settings.getInt(DEFAULT_LOW_FAT_FINGER_LIMIT_KEY, DEFAULT_LOW_FAT_FINGER_LIMIT_KEY_VALUE);
	}

	/**
	 * @param mediumFatFingerLimit The mediumFatFingerLimit to set.
	 */
	public void setMediumFatFingerLimit(Object obj, int mediumFatFingerLimit) {
		if (obj == null) {
			setDefaultMediumFatFingerLimit(mediumFatFingerLimit);
		} else {
			writeSetting(obj, EXCHANGE_MEDIUM_FAT_FINGER_LIMIT_NODE, COMMODITY_MEDIUM_FAT_FINGER_LIMIT_NODE,
					TRADABLETYPE_MEDIUM_FAT_FINGER_LIMIT_NODE, TRADABLE_MEDIUM_FAT_FINGER_LIMIT_NODE,
					"Contract", mediumFatFingerLimit <= 0 ? null : String.valueOf(mediumFatFingerLimit));
		}
	}

	/**
	 * @param mediumFatFingerLimit The mediumFatFingerLimit to set.
	 */
	public void setDefaultMediumFatFingerLimit(int mediumFatFingerLimit) {
		settings.putInt(DEFAULT_MEDIUM_FAT_FINGER_LIMIT_KEY, "Contract", mediumFatFingerLimit);
	}

	/**
	 * Reads the same global key and fallback as getDefaultMediumFatFingerLimit.
	 */
	public int getFallbackMediumFatFingerLimit() {
		return settings.getInt(DEFAULT_MEDIUM_FAT_FINGER_LIMIT_KEY, DEFAULT_MEDIUM_FAT_FINGER_LIMIT_KEY_VALUE);
	}

	/**
	 * @param highFatFingerLimit The highFatFingerLimit to set.
	 */
	public void setHighFatFingerLimit(Object obj, int highFatFingerLimit) {
		if (obj == null) {
			setDefaultHighFatFingerLimit(highFatFingerLimit);
		} else {
			writeSetting(obj, EXCHANGE_HIGH_FAT_FINGER_LIMIT_NODE, COMMODITY_HIGH_FAT_FINGER_LIMIT_NODE,
					TRADABLETYPE_HIGH_FAT_FINGER_LIMIT_NODE, TRADABLE_HIGH_FAT_FINGER_LIMIT_NODE, "Contract",
					highFatFingerLimit <= 0 ? null : String.valueOf(highFatFingerLimit));
		}
	}

	/**
	 * @param highFatFingerLimit The highFatFingerLimit to set.
	 */
	public void setDefaultHighFatFingerLimit(int highFatFingerLimit) {
		settings.putInt(DEFAULT_HIGH_FAT_FINGER_LIMIT_KEY, "Contract", highFatFingerLimit);
	}

	/**
	 * Reads the same global key and fallback as getDefaultHighFatFingerLimit.
	 */
	public int getFallbackHighFatFingerLimit() {
		return settings.getInt(DEFAULT_HIGH_FAT_FINGER_LIMIT_KEY, DEFAULT_HIGH_FAT_FINGER_LIMIT_KEY_VALUE);
	}

	/**
	 * Only the exchange node name is passed, so writeSetting stores a value only when obj is an
	 * Exchange; the value is stored as "true" or "false".
	 */
	public void setBroadcastMessage(Object obj, boolean value) {
		if (obj == null) {
			setDefaultBroadcastMessage(value);
		} else {
			writeSetting(obj, EXCHANGE_BROADCAST_MESSAGE_NODE,
					null, null, null,
					"Contract", Boolean.toString(value));
		}
	}

	/**
	 * Boolean.parseBoolean reads anything other than case-insensitive "true" as false. A non-null
	 * object with nothing found gives the global flag when resolving and false otherwise.
	 */
	public boolean getBroadcastMessage(Object obj, boolean assignDefaultIfNotFound) {
		if (obj == null) {
			return getDefaultBroadcastMessage();
		} else {
			String nodeVal = lookupSetting(obj, EXCHANGE_BROADCAST_MESSAGE_NODE, COMMODITY_BROADCAST_MESSAGE_NODE,
					TRADABLETYPE_BROADCAST_MESSAGE_NODE, TRADABLE_BROADCAST_MESSAGE_NODE,
					assignDefaultIfNotFound);
			if (nodeVal != null) {
				return Boolean.parseBoolean(nodeVal);
			} else {
				return assignDefaultIfNotFound ? getDefaultBroadcastMessage() : false;
			}
		}
	}

	public void setDefaultBroadcastMessage(boolean value) {
		settings.putBoolean(DEFAULT_BROADCAST_MESSAGE_KEY, "Contract", value);
	}

	public boolean getDefaultBroadcastMessage() {
		return settings.getBoolean(DEFAULT_BROADCAST_MESSAGE_KEY, DEFAULT_BROADCAST_MESSAGE_VALUE);
	}

	/**
	 * Returns "" for a null model, so the key is then just the market description.
	 */
	private String suffix(TradableTypeModel typeModel) {
		String suffix = "";
		if (typeModel != null) {
			suffix = "_" + typeModel.getTypeLabel();
		}
		return suffix;
	}
}
