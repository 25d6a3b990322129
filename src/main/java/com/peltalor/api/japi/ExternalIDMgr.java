/*
 * Translates between exchange strategy codes, which are the leading characters of a leg's external
 * code, and the numeric strategy types used elsewhere, with settings that can differ per exchange.
 * ExternalIDMgr loads the "externals.ini" properties resource into a bundle. It keeps one adapter
 * per exchange name, built lazily under a lock and then cached. Each adapter holds a table of
 * strategy entries (bundle key, type number, default code, category bitmask, leg rule) and
 * replaces codes, leg identifiers and field positions with bundle values, keyed first by
 * upper-case ISO code and then by lower-case exchange name. The public methods look up the adapter
 * and delegate to it for code-to-type, type-to-code and type-to-category lookups, while LME
 * exchanges get a subclass that decides E, Q and M codes itself before it uses the table.
 */
package com.peltalor.api.japi;

import com.peltalor.api.Exchange;
import com.peltalor.api.PriceCalculator;
import com.peltalor.api.PricingException;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategySpec;
import com.peltalor.api.Tradable;
import com.peltalor.core.common.c.AnyLegs;
import com.peltalor.core.common.c.AnyPair;
import com.peltalor.core.common.c.DistinctPair;
import com.peltalor.core.common.c.DistinctTriple;
import com.peltalor.core.common.c.FutureQuads;
import com.peltalor.core.common.c.LegRule;
import com.peltalor.core.common.c.OptionPairs;
import com.peltalor.core.common.c.OptionPrefixed;
import com.peltalor.core.common.c.OptionSequence;
import com.peltalor.core.common.c.OptionWithFuture;
import com.peltalor.core.common.c.SameExpiry;
import com.peltalor.stas.Externals;
import com.peltalor.util.JnlpAwareProperties;
import com.peltalor.util.constants.ConstantLookup;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * getInstance hands out one shared instance, but the constructor is also public. Every instance
 * has its own bundle, its own adapter cache and its own pair of log-once code lists.
 */
public class ExternalIDMgr {

    /**
     * Read by both adapter classes through their getStringValue and getIntValue, since they are
     * inner classes of this manager.
     */
    private ResourceBundle bundle;
    private Logger logger = Logger.getLogger(ExternalIDMgr.class);
    /**
     * Codes already reported as not interpretable, so each code is warned about once per manager
     * across all of its adapters. Membership is a linear List.contains check.
     */
    private List<String> warnedCodes = new ArrayList<>();
    /**
     * Codes already logged at debug level as supported, so that debug line appears once per code
     * per manager.
     */
    private List<String> supportedCodes = new ArrayList<>();
    /**
     * Per-leg patterns passed to OptionSequence; in the table, 0 goes with call entries and 1 with
     * put entries. TWO_CALLS and TWO_PUTS are each held by several entries, so changing an element
     * changes every entry that uses that array.
     */
    private static final int[] TWO_CALLS = { 0, 0 };
    private static final int[] TWO_PUTS = { 1, 1 };
    private static final int[] THREE_CALLS = { 0, 0, 0 };
    private static final int[] THREE_PUTS = { 1, 1, 1 };
    /**
     * Adapter cache keyed by Exchange.getName(), not by alias or ISO code; it is only read and
     * written inside the synchronized getAdapter.
     */
    private HashMap<String, ESASpecificAdapter> adapters = new HashMap<>();

    private static ExternalIDMgr theOneAndOnly;

    private Map<Integer, StrategySpec> specsByType = new HashMap<>();
    private Map<StrategySpec, Integer> typesBySpec = new HashMap<>();

    /**
     * Creates the shared instance on the first call. If the constructor throws IOException, the
     * field stays null and the next call tries again.
     */
    public static ExternalIDMgr getInstance() throws IOException {
        if (theOneAndOnly == null) {
            theOneAndOnly = new ExternalIDMgr();
        }
        return theOneAndOnly;
    }

    /**
     * Reads externals.ini through this class's class loader. The adapters look keys up in the form
     * ISO.KEY or exchangename.KEY.
     */
    public ExternalIDMgr() throws IOException {
        InputStream input = getClass().getClassLoader().getResourceAsStream("externals.ini");
        bundle = new PropertyResourceBundle(input);
    }

    /**
     * Returns the categories that the exchange's adapter records for this type number; an unknown
     * number gives an empty array.
     */
    public Strategy.StrategyCategory[] getStrategyCategories(JExchange exchange, int strategyType) {
        return getAdapter(exchange).getStrategyCategories(strategyType);
    }

    /**
     * Finds or builds the adapter for an exchange. An alias from the property
     * peltalor.api.exchange.alias.<name> selects the name used for bundle keys, and a missing or
     * blank alias falls back to the exchange name. For example, exchange "Abc" with alias "xyz"
     * reads xyz.CALL and similar keys after trying its ISO keys. The lock makes concurrent first
     * requests for one exchange build a single adapter.
     */
    private synchronized ESASpecificAdapter getAdapter(Exchange exchange) {
        String exchName = exchange.getName();

        ESASpecificAdapter adapter = adapters.get(exchName);

        if (adapter == null) {
            String patExchangeName = JnlpAwareProperties.getPropertyWithDefault(EXCHANGE_ALIAS_KEY + exchName,
                    exchName).trim();

            // trim() turns an all-whitespace alias into "", and this step replaces it with the
            // plain exchange name.
            if ("".equals(patExchangeName)) {
                patExchangeName = exchName;
            }

            // Either the LME behaviour flag or an ISO code of XLME or LMECAR, in any letter case,
            // selects the LME adapter. That adapter ignores the alias and uses "LME" as its name.
            if(exchange.getExchangeBehaviour() == Exchange.ExchangeBehaviour.LME
                    || "XLME".equalsIgnoreCase(exchange.getISOCode())
                    || "LMECAR".equalsIgnoreCase(exchange.getISOCode())){
                adapter = new LMESpecificAdapter(exchange.getISOCode());
            } else {
                adapter = new ESASpecificAdapter(patExchangeName, exchange.getISOCode());
            }

            // Cached under the original name, so an alias changed after the first lookup has no
            // effect on this manager.
            adapters.put(exchName, adapter);
        }

        return adapter;
    }

    /**
     * Delegates leg-based matching to the adapter; 0 comes back when no strategy fits.
     */
    public int getStrategyType(JExchange exchange, Externals[] externals) {
        return getAdapter(exchange).getStrategyType(exchange, externals);
    }

    /**
     * Returns only the first character of the first table code with this number, or null when the
     * number is not in the table.
     */
    public String getExchangeStrategyCode(JExchange exchange, int strategyType) {
        return getAdapter(exchange).getExchangeStrategyCode(strategyType);
    }

    /**
     * Copies characters up to the first one at or below the space character (space, tab, newline
     * and other control characters) and drops the rest. Example: "BP 2403" gives "BP". A string
     * that starts with a space gives an empty string, which matches no table code of length one or
     * more.
     */
    private String trimAtWhitespace(String in) {
        StringBuilder sb = new StringBuilder();
        int len = in.length();
        for (int i = 0; i < len; i++) {
            char c = in.charAt(i);
            if (c <= ' ')
                break;
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Prefix of the system property that names the alias used for bundle lookups; the exchange
     * name completes the key.
     */
    private static final String EXCHANGE_ALIAS_KEY = "peltalor.api.exchange.alias.";

    /**
     * Holds one exchange's view of the strategy table and leg identifiers. As a non-static inner
     * class, it uses the manager's bundle, logger, trimAtWhitespace and the shared warned and
     * supported code lists. All bundle overrides are applied once, in the constructor.
     */
    private class ESASpecificAdapter {
        /**
         * Fallback identifiers, used when the bundle holds no value for the matching key under
         * either the ISO code or the exchange name.
         */
        private static final String defaultFutureIdentifier = "F";
        private static final String defaultFutureQuarterlyIdentifier = "Fq";
        private static final String defaultFutureHalfYearlyIdentifier = "Fws";
        private static final String defaultFutureYearlyIdentifier = "Fcal";
        private static final String defaultFutureRollingIdentifier = "R";
        private static final String defaultCallOptionIdentifier = "C";
        private static final String defaultPutOptionIdentifier = "P";
        private static final String defaultCallDailyOptionIdentifier = "Cd";
        private static final String defaultPutDailyOptionIdentifier = "Pd";
        private static final String defaultCallOvernightOptionIdentifier = "Co";
        private static final String defaultPutOvernightOptionIdentifier = "Po";
        private static final String defaultCallWeeklyOptionIdentifier = "Cw";
        private static final String defaultPutWeeklyOptionIdentifier = "Pw";
        private static final String defaultCashIdentifier = "CASH";

        public static final String CFDIdentifier = "CFD";

        /**
         * These start at the defaults, and the constructor replaces them with bundle values where
         * present.
         */
        private String futureIdentifier = defaultFutureIdentifier;
        private String futureQuarterlyIdentifier = defaultFutureQuarterlyIdentifier;
        private String futureHalfYearlyIdentifier = defaultFutureHalfYearlyIdentifier;
        private String futureYearlyIdentifier = defaultFutureYearlyIdentifier;
        private String futureRollingIdentifier = defaultFutureRollingIdentifier;
        private String callOptionIdentifier = defaultCallOptionIdentifier;
        private String putOptionIdentifier = defaultPutOptionIdentifier;
        private String callDailyOptionIdentifier = defaultCallDailyOptionIdentifier;
        private String putDailyOptionIdentifier = defaultPutDailyOptionIdentifier;
        private String callOvernightOptionIdentifier = defaultCallOvernightOptionIdentifier;
        private String putOvernightOptionIdentifier = defaultPutOvernightOptionIdentifier;
        private String callWeeklyOptionIdentifier = defaultCallWeeklyOptionIdentifier;
        private String putWeeklyOptionIdentifier = defaultPutWeeklyOptionIdentifier;
        private String cashIdentifier = defaultCashIdentifier;

        /**
         * Each bundle key name is followed by the field it fills and that field's default, and the
         * constructor passes both to getIntValue. The bundle key is the string value, not the
         * constant name: BUY_SELL_LENGTH reads "BUY_SELL_LEN".
         */
        private static final String CONTRACT_TYPE_START = "CONTRACT_TYPE_START";
        private int contractTypeStart = 0;
        private static final String CONTRACT_TYPE_LEN = "CONTRACT_TYPE_LEN";
        private int contractTypeLength = 2;
        private static final String STRIKE_PRICE_START = "STRIKE_PRICE_START";
        private int strikePriceStart = 33;
        private static final String STRIKE_PRICE_LEN = "STRIKE_PRICE_LEN";
        private int strikePriceLength = 10;
        private static final String COMMODITY_CODE_START = "COMMODITY_CODE_START";
        private int commodityCodeStart = 11;
        private static final String COMMODITY_CODE_LEN = "COMMODITY_CODE_LEN";
        private int commodityCodeLength = 5;
        private static final String EXPIRY_START = "EXPIRY_START";
        private int expiryStart = 22;
        private static final String EXPIRY_LEN = "EXPIRY_LEN";
        private int expiryLength = 6;
        private static final String RATIO_START = "RATIO_START";
        private int ratioStart = 44;
        private static final String RATIO_LENGTH = "RATIO_LENGTH";
        private int ratioLength = 6;
        private static final String BUY_SELL_START = "BUY_SELL_START";
        private int buySellStart = 46;
        private static final String BUY_SELL_LENGTH = "BUY_SELL_LEN";
        private int buySellLength = 0;
        /**
         * Keys for the option leg identifiers, read with getStringValue in the constructor.
         */
        private static final String CALL = "CALL";
        private static final String PUT = "PUT";
        private static final String CALL_DAILY = "CALL_DAILY";
        private static final String PUT_DAILY = "PUT_DAILY";
        private static final String CALL_OVERNIGHT = "CALL_OVERNIGHT";
        private static final String PUT_OVERNIGHT = "PUT_OVERNIGHT";
        private static final String CALL_WEEKLY = "CALL_WEEKLY";
        private static final String PUT_WEEKLY = "PUT_WEEKLY";
        private static final String FUTURE = "FUTURE";
        private static final String FUTURE_QUARTERLY = "FUTURE_QUARTERLY";
        /**
         * The bundle key is "HALF_YEARLY", without the FUTURE_ prefix that the constant name
         * carries.
         */
        private static final String FUTURE_HALF_YEARLY = "HALF_YEARLY";
        private static final String FUTURE_YEARLY = "FUTURE_YEARLY";
        private static final String FUTURE_ROLLING = "FUTURE_ROLLING";


        private static final String CASH = "CASH";
        
        /**
         * Concatenating a string and a char gives "0C" for ZERO_C and "0P" for ZERO_P.
         */
        private final String ZERO = "0";
        private final String ZERO_C = ZERO + 'C';
        private final String ZERO_P = ZERO + 'P';

        /**
         * One bit per category, placed at the enum ordinal, so a category with ordinal 2 gives 4.
         * Masks are computed at run time, so reordering the enum changes the bits but keeps them
         * consistent with supportsCategory.
         */
        public int getCategoryMask(Strategy.StrategyCategory category){
            return 1 << category.ordinal();
        }
        
        /**
         * ORs the single masks together; an empty array gives 0, which supports no category.
         */
        public int getCategoryMasks(Strategy.StrategyCategory[] categories){
            int mask = 0;
            for (Strategy.StrategyCategory category : categories) {
                mask |= getCategoryMask(category);
            }
            
            return mask;
        }
        
        /**
         * Lookups scan this table in order, so position decides ties. Some entries share a number
         * (CALENDAR and CALENDAR2 are 8; PACK, PACK_C and PACK_P are 26), and some share a code
         * (CALENDAR and CARRY are "EF"; AVERAGE and STRIP are "MF"). With default codes the string
         * lookup returns the first prefix hit: "BP..." gives PUT_BUTTERFLY 2 ahead of
         * PUT_SKINNY_BUTTERFLY 2000, and "MF..." gives AVERAGE 108 ahead of STRIP 39. Code "?"
         * keeps an entry out of getStrategyTypes. RTS, RTS_F, PACK_BUTTERFLY and PACK_SPREAD,
         * built without a mask, support every category but have no leg rule.
         */
        public StrategyType[] strategyTypes = {
                new StrategyType("BUTTERFLY", 3,
                "BF", getCategoryMask(Strategy.StrategyCategory.FUTURES), new AnyLegs(3)),
                new StrategyType("CONDOR", 17, "WF",
                getCategoryMask(Strategy.StrategyCategory.FUTURES), new AnyLegs(4)),
                new StrategyType("CALENDAR", 8, "EF",
                getCategoryMask(Strategy.StrategyCategory.FUTURES), new AnyLegs(2)),
                new StrategyType("CARRY", 107, "EF",
                getCategoryMask(Strategy.StrategyCategory.FUTURES), new AnyLegs(2)),
                new StrategyType("AVERAGE", 108, "MF",
                getCategoryMask(Strategy.StrategyCategory.FUTURES), new AnyLegs(2)),
                new StrategyType("CALENDAR2", 8, "?", 
                getCategoryMask(Strategy.StrategyCategory.FUTURES), new AnyLegs(2)),
                new StrategyType("PACK", 26, "O",
                getCategoryMask(Strategy.StrategyCategory.FUTURES), new AnyLegs(4)),
                new StrategyType("PACK_C", 26, "OC",
                getCategoryMask(Strategy.StrategyCategory.FUTURES), new OptionSequence(new int[] { 0, 0, 0, 0 }, false)),
                new StrategyType("PACK_P", 26, "OP",
                getCategoryMask(Strategy.StrategyCategory.FUTURES), new OptionSequence(new int[] { 1, 1, 1, 1 }, false)),
                new StrategyType("BUNDLE", 5, "Y",
                getCategoryMask(Strategy.StrategyCategory.FUTURES), new FutureQuads()),
                new StrategyType("BUNDLE_F", 5, "YF",
                getCategoryMask(Strategy.StrategyCategory.FUTURES), new FutureQuads()),
                new StrategyType("STRIP", 39, "MF",
                getCategoryMask(Strategy.StrategyCategory.FUTURES), new AnyPair()),
                new StrategyType("ICS", 47, "UF", 
                getCategoryMask(Strategy.StrategyCategory.INTER_COMMODITY), new DistinctPair()),
                new StrategyType("RTS", 63, "Z", 
                null),
                new StrategyType("RTS_F", 63, "ZF",
                null),
                new StrategyType("PACK_BUTTERFLY", 61, "?", 
                		 null),
                new StrategyType("PACK_SPREAD", 62, "?", 
               		 null),
                new StrategyType("JELLY_ROLL", 54, "A",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(new int[] { 1, 0, 1, 0 }, true)),
                new StrategyType("JELLY_ROLL_CALLPUT", 109, "?",
                        getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(new int[] { 0, 1, 0, 1 }, true)),
                new StrategyType("PUT_LADDER_VS_UL_BBS", 27,
                "?", getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(new int[] { 1, 1, 1 }, false))),
                new StrategyType("PUT_LADDER_VS_UL_SSB", 82,
                "aP", getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(new int[] { 1, 1, 1 }, false))),
                new StrategyType("CALL_LADDER_VS_UL",
                28, "aC",
                getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(new int[] { 0, 0, 0 }, false))),
                new StrategyType("PUT_BUTTERFLY", 2,
                "BP", getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(
                new int[] { 1, 1, 1 }, false)),
                new StrategyType("CALL_BUTTERFLY", 1,
                "BC", getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(
                new int[] { 0, 0, 0 }, false)),
                new StrategyType("BUTTERFLY_VS_UL", 86,
                "bC", getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(new int[] { 0, 0, 0 }, false))),
                new StrategyType("BUTTERFLY_VS_UL", 87,
                "bP", getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(new int[] { 1, 1, 1 }, false))),
                new StrategyType("CALL_SPREAD_VS_PUT_VS_UL",
                11, "c",
                getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(new int[] { 0, 0, 1 }, false))),
                new StrategyType("PUT_SPREAD", 29, "DP",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(new int[] {
                1, 1 }, false)),
                new StrategyType("CALL_SPREAD", 9, "DC",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(new int[] {
                0, 0 }, false)),
                new StrategyType("PUT_SPREAD_VS_UL", 32,
                "dP", getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(new int[] { 1, 1 }, false))),
                new StrategyType("CALL_SPREAD_VS_UL", 12,
                "dC", getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(new int[] { 0, 0 }, false))),
                new StrategyType("PUT_CAL_SPREAD_VS_UL",
                80, "eP",
                getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(new int[] { 1, 1 }, true), 1)),
                new StrategyType("CALL_CAL_SPREAD_VS_UL",
                79, "eC",
                getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(TWO_CALLS, true), 1)),
                new StrategyType("CALENDAR_PUT_SB", 98,
                "EP", getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(
                TWO_PUTS, true)),
                new StrategyType("CALENDAR_CALL_SB", 99,
                "EC", getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(
                new int[] { 0, 0 }, true)),
                new StrategyType("PUT_CAL_SPREAD_VS_BS_UL",
                104, "?",
                getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(TWO_PUTS, true), 2)),
                new StrategyType("CALL_CAL_SPREAD_VS_BS_UL",
                105, "?",
                getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(TWO_CALLS, true), 2)),
                new StrategyType("CALENDAR_PUT_BS", 6,
                "?", getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(
                TWO_PUTS, true)),
                new StrategyType("CALENDAR_CALL_BS", 7,
                "?", getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(
                TWO_CALLS, true)),
                new StrategyType("DIAGONAL_CALENDAR_PUT",
                21, "FP",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(TWO_PUTS, true)),
                new StrategyType("DIAGONAL_CALENDAR_CALL",
                20, "FC",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(
                TWO_CALLS, true)),
                new StrategyType("DIAGONAL_CALENDAR_CALL_VS_UL", 
                		48, "fC",
                getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(TWO_CALLS, true))),
                new StrategyType("DIAGONAL_CALENDAR_PUT_VS_UL",
                49, "fP",
                getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(TWO_PUTS, true))),
                new StrategyType("GUTS", 22, "G",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(
                new int[] { 0, 1 }, false)),
                new StrategyType("GUTS_VS_UL", 58, "gC",
                getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(new int[] { 0, 1 }, false))),
                new StrategyType("2x1_PUT_BS", 42, "?",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(new int[] { 1, 1 }, false)),
                new StrategyType("2x1_CALL_BS", 41, "?",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(new int[] { 0, 0 }, false)),
                new StrategyType("2x1_PUT_SB", 100, "HP",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(TWO_PUTS, false)),
                new StrategyType("2x1_CALL_SB", 101, "HC",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(new int[] { 0, 0 }, false)),
                new StrategyType(
                "1x3_CALL",
                68,
                "HC",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS),
                new OptionSequence(new int[] { 0, 0 }, false)),
                new StrategyType(
                "2x3_CALL",
                70,
                "HC",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS),
                new OptionSequence(new int[] { 0, 0 }, false)),
                new StrategyType(
                "1x3_PUT",
                69,
                "HP",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS),
                new OptionSequence(new int[] { 1, 1 }, false)),
                new StrategyType(
                "2x3_PUT",
                35,
                "HP",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS),
                new OptionSequence(new int[] { 1, 1 }, false)),
                new StrategyType("2x1_PUT_VS_UL", 60,
                "hP", getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(new int[] { 1, 1 }, false))),
                new StrategyType("2x1_CALL_VS_UL", 59,
                "hC", getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(new int[] { 0, 0 }, false))),
                new StrategyType(
                "1x3_PUT_VS_UL",
                93,
                "hP",
                getCategoryMask(Strategy.StrategyCategory.VOLATILITY),
                new OptionPrefixed(new OptionSequence(
                new int[] { 1, 1 }, false))),
                new StrategyType(
                "1x3_CALL_VS_UL",
                92,
                "hC",
                getCategoryMask(Strategy.StrategyCategory.VOLATILITY),
                new OptionPrefixed(new OptionSequence(
                new int[] { 0, 0 }, false))),
                new StrategyType(
                "2x3_PUT_VS_UL",
                95,
                "hP",
                getCategoryMask(Strategy.StrategyCategory.VOLATILITY),
                new OptionPrefixed(new OptionSequence(
                new int[] { 1, 1 }, false))),
                new StrategyType(
                "2x3_CALL_VS_UL",
                94,
                "hC",
                getCategoryMask(Strategy.StrategyCategory.VOLATILITY),
                new OptionPrefixed(new OptionSequence(
                new int[] { 0, 0 }, false))),
                new StrategyType("IRON_BUTTERFLY", 23,
                "I", getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(
                new int[] { 1, 1, 0, 0 }, false)),
                new StrategyType("IRON_BUTTERFLY_VS_UL",
                55, "iP",
                getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(new int[] { 1, 1, 0, 0 }, false))),
                new StrategyType("COMBO", 13, "J",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(
                new int[] { 1, 0 }, false)),
                new StrategyType("COMBO_C", 13, "JC",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(
                new int[] { 0, 1 }, false)),
                new StrategyType("COMBO_VS_UL", 14, "j",
                getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(new int[] { 0, 1 }, false))),
                new StrategyType("STRANGLE", 38, "K",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(
                new int[] { 1, 0 }, false)),
                new StrategyType("STRANGLE_VS_UL", 81,
                "k", getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(new int[] { 1, 0 }, false))),
                new StrategyType("PUT_LADDER_BSS", 25,
                "?", getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(
                new int[] { 1, 1, 1 }, false)),
                new StrategyType("PUT_LADDER_SSB", 106,
                "LP", getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(
                new int[] { 1, 1, 1 }, false)),
                new StrategyType("CALL_LADDER", 24, "LC",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(
                new int[] { 0, 0, 0 }, false)),
                new StrategyType("STRIP_CALL", 66, "MC",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new SameExpiry(0)),
                new StrategyType("STRIP_PUT", 67, "MP",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new SameExpiry(1)),
                new StrategyType("STRADDLE_CAL", 36, "N",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionPairs()),
                new StrategyType("STRADDLE_CAL_VS_UL",
                56, "n",
                getCategoryMask(Strategy.StrategyCategory.VOLATILITY),
                new OptionPrefixed(new OptionSequence(new int[] { 1, 0, 1, 0 }, true), 2)),
                new StrategyType("DIAGONAL_STRADDLE_SB",
                19, "P",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionPairs()),
                new StrategyType("DIAGONAL_STRADDLE_BS",
                111, "?",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionPairs()),
                new StrategyType("PUT_SPREAD_VS_CALL_VS_UL",
                31, "p",
                getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(new int[] { 1, 1, 0 }, false))),
                new StrategyType("DIAGONAL_STRADDLE_CAL_VS_UL",
                57, "q",
                getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPairs(true)),
                new StrategyType("SYNTHETIC_UL", 64, "r",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(
                new int[] { 0, 1 }, false)),
                new StrategyType("RISK_REVERSE", 65, "?",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(
                new int[] { 0, 1 }, false)),
                new StrategyType("CONV_REV", 18, "RC",
                getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(new int[] { 0, 1 }, false))),
                new StrategyType("STRADDLE", 33, "S",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionWithFuture(false)),
                new StrategyType("STRADDLE_VS_UL", 34,
                "s", getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionWithFuture(
                true)),
                new StrategyType("CALL_CONDOR_VS_UL", 88,
                "tC", getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(new int[] { 0, 0, 0, 0 }, false))),
                new StrategyType("PUT_CONDOR_VS_UL", 89,
                "tP", getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                new OptionSequence(new int[] { 1, 1, 1, 1 }, false))),
                new StrategyType("VOLATILITY_PUT", 44,
                "VP", getCategoryMask(Strategy.StrategyCategory.VOLATILITY),
                new OptionPrefixed(new OptionSequence(new int[] { 1 }, false))),
                new StrategyType("VOLATILITY_CALL", 43,
                "VC", getCategoryMask(Strategy.StrategyCategory.VOLATILITY),
                new OptionPrefixed(new OptionSequence(new int[] { 0 }, false))),
                new StrategyType("IRON_CONDOR_VS_UL",
                52, "v",
                getCategoryMask(Strategy.StrategyCategory.VOLATILITY),
                null),
                new StrategyType("PUT_CONDOR", 15, "WP",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(1, 4, false)),
                new StrategyType("CALL_CONDOR", 16, "WC",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(0, 4, false)),
                new StrategyType("IRON_CONDOR", 51, "wP",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(new int[] { 1, 1, 0, 0 }, false)),
                new StrategyType("BOX", 4, "X",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(new int[] { 0, 1, 1, 0 }, false)),
                new StrategyType("CALL_SPREAD_VS_PUT",
                10, "x",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(new int[] {
                0, 0, 1 }, false)),
                new StrategyType("PUT_SPREAD_VS_CALL",
                30, "y",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(new int[] {
                1, 1, 0 }, false)),
                new StrategyType("STRADDLE_VS_STRIKE",
                37, "z",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(new int[] {
                1, 0, -1 }, false)),
                new StrategyType("STRADDLE_VS_STRIKE_CALLPUT",
                110, "?",
                getCategoryMask(Strategy.StrategyCategory.OPTIONS), new OptionSequence(new int[] {
                0, 1, -1}, false)),
                new StrategyType("GENERIC", 71, "0",
                		getCategoryMasks(new Strategy.StrategyCategory[]{Strategy.StrategyCategory.OPTIONS,
                		        Strategy.StrategyCategory.VOLATILITY}),
                         ANYTHING
                ),
                new StrategyType("CONDITIONAL_CURVE_C",
                		72, "1C",
                        getCategoryMask(Strategy.StrategyCategory.OPTIONS), 
                         new OptionSequence(TWO_CALLS, false)),
                new StrategyType("CONDITIONAL_CURVE_P",
                        102, "1P",
                         getCategoryMask(Strategy.StrategyCategory.OPTIONS), 
                         new OptionSequence(TWO_PUTS, false)),
                new StrategyType("CALL_DOUBLE",
                        74, "2C",
                         getCategoryMask(Strategy.StrategyCategory.OPTIONS), 
                         new OptionSequence(TWO_CALLS, false)),
                new StrategyType("PUT_DOUBLE",
                        75, "2P",
                         getCategoryMask(Strategy.StrategyCategory.OPTIONS), 
                         new OptionSequence(TWO_PUTS, false)),
                new StrategyType("MONTH_VS_PACK",
                        76, "3",
                         getCategoryMask(Strategy.StrategyCategory.FUTURES), 
                         null),
                new StrategyType("DOUBLE_BUTTERFLY",
                        77, "4",
                         getCategoryMask(Strategy.StrategyCategory.FUTURES), 
                         null),
                new StrategyType("BUNDLE_SPREAD",
                        78, "5F",
                         getCategoryMask(Strategy.StrategyCategory.FUTURES), 
                         null),
                new StrategyType("STRADDLE_STRIP",
                        73, "M",
                         getCategoryMask(Strategy.StrategyCategory.OPTIONS), 
                         new OptionPairs()),
                new StrategyType("STRIP_C_VS_U",
                        96, "6C",
                         getCategoryMask(Strategy.StrategyCategory.VOLATILITY), 
                         new SameExpiry(0, true)),
                new StrategyType("STRIP_P_VS_U",
                        97, "6P",
                         getCategoryMask(Strategy.StrategyCategory.VOLATILITY), 
                         new SameExpiry(1, true)),
                new StrategyType("GEN_VS_U", 83,
                		"7", 
                        getCategoryMask(Strategy.StrategyCategory.VOLATILITY), 
                ANYTHING),
                new StrategyType("COND_CURVE_VS_U_C",
                        84, "8C",
                         getCategoryMask(Strategy.StrategyCategory.VOLATILITY), 
                         new OptionPrefixed(
                                        new OptionSequence(
                                        		TWO_CALLS,
                                                               false))),
                new StrategyType("COND_CURVE_VS_U_P",
                        103, "8P",
                         getCategoryMask(Strategy.StrategyCategory.VOLATILITY), 
                         new OptionPrefixed(
                                        new OptionSequence(TWO_PUTS,
                                                false))),
                new StrategyType("STRAD_STRIP_VS_U",
                        85, "9",
                         getCategoryMask(Strategy.StrategyCategory.VOLATILITY), 
                         new OptionPairs(true)),
                new StrategyType("PUT_DOUBLE_VS_U", 91,
                		"uP", getCategoryMask(Strategy.StrategyCategory.VOLATILITY), new OptionPrefixed(
                        new OptionSequence(TWO_PUTS, false))),
                new StrategyType("CALL_DOUBLE_VS_U",
                		90, "uC",
                         getCategoryMask(Strategy.StrategyCategory.VOLATILITY), 
                         new OptionPrefixed(
                                        new OptionSequence(
                                        		TWO_CALLS,
                                                false))),
                new StrategyType("IMPLIED_CRUSH_SPREAD",
                        112, "?",
                         getCategoryMask(Strategy.StrategyCategory.INTER_COMMODITY),
                                        new DistinctTriple()),
                new StrategyType("PUT_SKINNY_BUTTERFLY",
                2000, "BP", getCategoryMask(Strategy.StrategyCategory.OPTIONS),
                new DistinctTriple()
                )
                ,
                new StrategyType("CALL_SKINNY_BUTTERFLY",
                2001, "BC", getCategoryMask(Strategy.StrategyCategory.OPTIONS),
                new DistinctTriple()
                )
                
        };
        
        /**
         * Lower-cased exchange name, used in the not-interpretable warning.
         */
        private String exchangeName;
        // strategy types whose number of legs may vary
        private int[] variableLegs = { 39, 40, 5, 78, 56, 57, 14 };
        
        /**
         * A separate array with the same values as variableLegs, so either one can be changed
         * without touching the other.
         */
        private int[] variableLegsCME = { 39, 40, 5, 78, 56, 57, 14 };

        
        /**
         * Field initializers, including the strategy table, have run before this body, so every
         * override lands on a built table. Each setting is looked up as ISO.KEY with the ISO code
         * in upper case, then as name.KEY with the name in lower case, and otherwise keeps its
         * current value. The future and cash identifiers fall back to the default constants, which
         * equal their initial field values.
         */
        ESASpecificAdapter(String exchName, String exchIso) {
            // Lower-cases both the field and the parameter, so every later lookup in this
            // constructor, including each entry's read, uses the lower-case name.
            this.exchangeName = exchName = exchName.toLowerCase();

            contractTypeStart = getIntValue(exchName, exchIso, CONTRACT_TYPE_START,
                    contractTypeStart);
            contractTypeLength = getIntValue(exchName, exchIso, CONTRACT_TYPE_LEN,
                    contractTypeLength);
            strikePriceStart = getIntValue(exchName, exchIso, STRIKE_PRICE_START,
                    strikePriceStart);
            strikePriceLength = getIntValue(exchName, exchIso, STRIKE_PRICE_LEN,
                    strikePriceLength);
            commodityCodeStart = getIntValue(exchName, exchIso, COMMODITY_CODE_START,
                    commodityCodeStart);
            commodityCodeLength = getIntValue(exchName, exchIso, COMMODITY_CODE_LEN,
                    commodityCodeLength);
            expiryStart = getIntValue(exchName, exchIso, EXPIRY_START, expiryStart);
            expiryLength = getIntValue(exchName, exchIso, EXPIRY_LEN, expiryLength);
            ratioStart = getIntValue(exchName, exchIso, RATIO_START, ratioStart);
            ratioLength = getIntValue(exchName, exchIso, RATIO_LENGTH, ratioLength);
            buySellStart = getIntValue(exchName, exchIso, BUY_SELL_START, buySellStart);
            buySellLength = getIntValue(exchName, exchIso, BUY_SELL_LENGTH,
                    buySellLength);
            callOptionIdentifier = getStringValue(exchName, exchIso, CALL,
                    callOptionIdentifier);
            putOptionIdentifier = getStringValue(exchName, exchIso, PUT,
                    putOptionIdentifier);
            callDailyOptionIdentifier = getStringValue(exchName, exchIso, CALL_DAILY,
                    callDailyOptionIdentifier);
            putDailyOptionIdentifier = getStringValue(exchName, exchIso, PUT_DAILY,
                    putDailyOptionIdentifier);
            callOvernightOptionIdentifier = getStringValue(exchName, exchIso,
                    CALL_OVERNIGHT, callOvernightOptionIdentifier);
            putOvernightOptionIdentifier = getStringValue(exchName, exchIso,
                    PUT_OVERNIGHT, putOvernightOptionIdentifier);
            callWeeklyOptionIdentifier = getStringValue(exchName, exchIso,
                    CALL_WEEKLY, callWeeklyOptionIdentifier);
            putWeeklyOptionIdentifier = getStringValue(exchName, exchIso, PUT_WEEKLY,
                    putWeeklyOptionIdentifier);

            futureIdentifier = getStringValue(exchName, exchIso, FUTURE,
                    defaultFutureIdentifier);
            futureQuarterlyIdentifier = getStringValue(exchName, exchIso,
                    FUTURE_QUARTERLY, defaultFutureQuarterlyIdentifier);
            futureHalfYearlyIdentifier = getStringValue(exchName, exchIso,
                    FUTURE_HALF_YEARLY, defaultFutureHalfYearlyIdentifier);
            futureYearlyIdentifier = getStringValue(exchName, exchIso,
                    FUTURE_YEARLY, defaultFutureYearlyIdentifier);
            futureRollingIdentifier = getStringValue(exchName, exchIso,
                    FUTURE_ROLLING, defaultFutureRollingIdentifier);
            cashIdentifier = getStringValue(exchName, exchIso, CASH,
                    defaultCashIdentifier);
            // Last step: each entry may replace its code from ISO.bundleKey or name.bundleKey. Two
            // entries share the key BUTTERFLY_VS_UL (types 86 and 87), so one bundle value sets
            // both of their codes to the same string.
            for (StrategyType type : strategyTypes)
				type.read(exchName, exchIso);
        }

        /**
         * Cuts the text at the first whitespace and returns the first entry, in table order, whose
         * code is a prefix of what remains. Example with default codes: "EF 2406" gives CALENDAR
         * 8, because CALENDAR comes before CARRY. When nothing matches, it logs one warning per
         * distinct code and returns 0.
         */
        @Deprecated
        public int getStrategyType(String externals) {
            String code = trimAtWhitespace(externals);
            for (StrategyType type : strategyTypes)
				if (type.matches(code)) {
				    if (!supportedCodes.contains(code)) {
				        supportedCodes.add(code);
				        if (logger.isDebugEnabled()) {
				            // The constant name is looked up only when debug logging is on, so
				            // that lookup runs only then.
				            String constName = ConstantLookup.getConstantName(
				                    Strategy.class, type.strategyType);
				            logger.debug("supported: " + constName + " -> "
				                    + type.strategyType);
				        }
				    }
				    return type.strategyType;
				}
            if (!warnedCodes.contains(code)) {
                warnedCodes.add(code);
                logger.warn("Strategy type  of " + code
                        + " could not be interpreted on " + exchangeName);
            }
            // 0 is the result for a code that no table entry matches.
            return 0;
        }

        /**
         * Types the strategy from its first leg only, then refines one case. When the first leg
         * gives 66 or 67 (the STRIP_CALL and STRIP_PUT entries), it counts call and put legs from
         * their first two characters and returns 73, STRADDLE_STRIP, if both kinds occur. Example
         * with default codes: {"MC24", "MP24"} gives 66 from the first leg, then nc = 1 and np =
         * 1, so the result is 73. The letters here are fixed and do not follow the configurable
         * identifiers.
         */
        public int getStrategyType(String[] externals) {
            int rv = getStrategyType(externals[0]);
            if (rv == 66
                    || rv == 67) {

                int nc = 0;
                int np = 0;

                for (String ext : externals) {
                    try {
                        // Both characters are read before the switch, so a leg shorter than two
                        // characters, or a null leg, throws, and the catch skips it without
                        // counting.
                        char a0 = ext.charAt(0);
                        char a1 = ext.charAt(1);
                        // 'C' and 'P' count on the first letter alone, 'M' counts only with P or C
                        // as its second letter, and any other first letter is ignored.
                        switch (a0) {
                        case 'C':
                            nc++;
                            break;
                        case 'M':
                            if (a1 == 'P') {
                                np++;
                            } else if (a1 == 'C') {
                                nc++;
                            }
                            break;
                        case 'P':
                            np++;
                        }
                    } catch (Throwable th) {
                    }
                }

                // a strip mixing calls and puts is a straddle strip
                if (nc * np != 0)
                    rv = 73;
            }
            return rv;
        }

        /**
         * Collects every table entry whose code is a prefix of the trimmed main code of the first
         * leg. A single candidate is returned at once, without checking the legs. With several
         * candidates, each is tried in table order against the session's strategy manager, and the
         * first whose ratio pattern fits every leg wins. With no candidate, or none that fits, it
         * logs one warning per code and returns 0; a null or empty leg array also gives 0.
         */
        public int getStrategyType(JExchange exchange, Externals[] leg) {
            if (leg == null)
                return 0;
            if (leg.length == 0)
                return 0;

            String aCode = trimAtWhitespace(leg[0].getMainCode());
            // Fetched before any matching, so a session is needed even when a single candidate
            // decides the result.
            PriceCalculator calculator = exchange.getSession()
            .getStrategyManager();

            List<StrategyType> possibleCandidates = new ArrayList<StrategyType>();
            for (StrategyType str : strategyTypes) { // find me all candidates
                if (str.matches(aCode)) {
                    if (!supportedCodes.contains(aCode)) {
                        supportedCodes.add(aCode);
                        if (logger.isDebugEnabled()) {
                            String constName = ConstantLookup
                            .getConstantName(Strategy.class, str.strategyType);
                            logger.debug("supported: " + constName + " -> "
                                    + str.strategyType);
                        }
                    }
                    possibleCandidates.add(str);
                }
            }

            // With zero candidates this test fails and the loop below does nothing, so control
            // falls through to the warning.
            if (possibleCandidates.size() == 1) { // only one result!
                return possibleCandidates.get(0).strategyType;
            }

            for (StrategyType c : possibleCandidates) {
                try {
                    // Per-leg values that are compared below with each leg's strategy ratio.
                    int[] pattern = calculator.getSupportedCodes(c.strategyType);

                    // A candidate counts as variable when the manager supports it and the leg
                    // count lies between the length of getAlternativeCodes and the length of
                    // getTypeCodes, both inclusive. Example: lengths 2 and 6 allow 2 to 6 legs.
                    boolean variable = calculator.isSupported(c.strategyType)
                            && calculator.getAlternativeCodes(c.strategyType).length <= leg.length
                            && calculator.getTypeCodes(c.strategyType).length >= leg.length;

                    // For variable types the pattern can be shorter than the legs; a leg beyond
                    // the end of the pattern is then compatible only through its delta.
                    if (pattern.length != leg.length && !variable) {
                        // A candidate that is not variable needs exactly one pattern value per
                        // leg.
                        continue;
                    }

                    boolean variableCompatible = true;
                    for (int i = 0; i < leg.length; i++) {
                        // delta / 10 >= 1 holds for a delta of 10 or more, whether the delta is
                        // integral or floating. Such a leg passes without a ratio check.
                        boolean variableComp = leg[i].getDelta() / 10 >= 1;

                        // ratios are compared by magnitude only
                        variableComp = variableComp
                                || (i < pattern.length && Math.abs(pattern[i]) == Math.abs(leg[i]
                                        .getStrategyRatio()));
                        // One failing leg rejects the whole candidate, and the search moves to the
                        // next one. Example: pattern {1, -2, 1} with ratios 1, 2, 1 and deltas
                        // below 10 passes, because the magnitudes 1, 2 and 1 agree.
                        if (!variableComp)
                        {
                            variableCompatible = false;
                            break;
                        }
                    }

                    if (variableCompatible) {
                        // Table order decides the result when more than one candidate fits.
                        return c.strategyType;
                    }
                } catch (PricingException px) {
                    // A pricing failure for one candidate is logged, and the search continues with
                    // the next candidate.
                    logger.error(px.getMessage());
                }
            }

            // Reached when no entry matched the code or no candidate fitted the legs. The code is
            // remembered so that it is warned about once.
            if (!warnedCodes.contains(aCode)) {
                warnedCodes.add(aCode);
                logger.warn("Strategy type  of " + aCode
                        + " could not be interpreted on " + exchangeName);
            }
            return 0;
        }

        /**
         * For every table entry with this number, collects each category its mask supports, in
         * enum order. Entries that share a number add their categories again, so type 8 (CALENDAR
         * and CALENDAR2, both FUTURES) yields FUTURES twice. Types built without a mask, such as
         * 63, report every category, and an unknown number gives an empty array.
         */
        public Strategy.StrategyCategory[] getStrategyCategories(int strategyType){
            List<Strategy.StrategyCategory> possibleCategories =
                    new ArrayList<Strategy.StrategyCategory>();

            for(StrategyType type : strategyTypes){
                if(type.strategyType == strategyType){
                    for(Strategy.StrategyCategory cat : Strategy.StrategyCategory.values()){
                        if(type.supportsCategory(cat)){
                            possibleCategories.add(cat);
                        }
                    }
                }
            }

            return possibleCategories.toArray(
                    new Strategy.StrategyCategory[0]);
        }

        /**
         * Uses the first entry with this number. Example with default codes: 26 finds PACK "O" and
         * returns "O", while 8 finds CALENDAR "EF" and returns "E". Unlike getStrategyCode, it
         * returns null for a number not in the table.
         */
        public String getExchangeStrategyCode(int strategyType) {
            String strategyCode = null;
            for (StrategyType str : strategyTypes) {
                if (str.strategyType == strategyType) {
                    strategyCode = str.code;
                    break;
                }
            }

            // only the leading character of the code is used
            if (strategyCode != null && strategyCode.length() > 1)
				strategyCode = strategyCode.substring(0, 1);
            return strategyCode;
        }

        /**
         * Looks up ISO.key with the ISO code in upper case, then name.key with the name in lower
         * case, and otherwise returns the default. A missing key raises MissingResourceException,
         * which here just moves on to the next form. Example: ISO "xlme", name "lme" and key CALL
         * try "XLME.CALL" and then "lme.CALL".
         */
        private String getStringValue(String exchName, String exchIso, String key,
                String defaultValue) {
            try {
                return bundle.getString(exchIso.toUpperCase() + '.' + key);
            } catch (MissingResourceException mx) {
            }
            try {
                return bundle.getString(exchName.toLowerCase() + '.' + key);
            } catch (MissingResourceException mx) {
            }
            return defaultValue;
        }

        /**
         * Uses the same lookup order as getStringValue and trims the value before parsing, so " 12
         * " reads as 12. Only a missing key falls through; a value that is not an integer raises
         * NumberFormatException out of the adapter constructor.
         */
        private int getIntValue(String exchName, String exchIso, String key,
                int defaultValue) {
            try {
                return Integer.parseInt(bundle
                        .getString(exchIso.toUpperCase() + '.' + key).trim());
            } catch (MissingResourceException mx) {
            }
            try {
                return Integer.parseInt(bundle
                        .getString(exchName.toLowerCase() + '.' + key).trim());
            } catch (MissingResourceException mx) {
            }
            return defaultValue;
        }

        /**
         * Lists, in table order, the type numbers whose leg rule accepts these legs and whose mask
         * supports the category; a VOLATILITY request also accepts entries marked LOCKED. Entries
         * whose current code is "?" are left out, and entries without a leg rule never qualify. A
         * number can appear twice when two entries with that number both pass.
         */
        public int[] getStrategyTypes(Strategy.StrategyCategory category,
                List<Tradable> leg) {
            List<Integer> types = new ArrayList<Integer>();
            Strategy.StrategyCategory special = null;
            if (category == Strategy.StrategyCategory.VOLATILITY) {
				// volatility requests also accept locked strategies
                special = Strategy.StrategyCategory.LOCKED;
            }
            for (StrategyType type : strategyTypes) {
                if (type.canBeCreatedWith(leg)) {
                    if (type.supportsCategory(category)
                            || (special != null && type.supportsCategory(special))) {
                        if (!type.code.equals("?"))
                            types.add(type.strategyType);
                    }
                }
            }
            int[] rv = new int[types.size()];
            // Counts down from the last index but keeps each value at its list position, so the
            // array is in list order.
            for (int i = rv.length; --i >= 0;)
				rv[i] = types.get(i);
            return rv;
        }

        /**
         * Returns the whole code of the first entry with this number, or "E" when there is none.
         * getExchangeStrategyCode, by contrast, truncates to one character and returns null for an
         * unknown number.
         */
        public String getStrategyCode(int strategyType) {
            for (StrategyType t : strategyTypes)
				if (t.strategyType == strategyType)
				return t.code;

            return "E";
        }

        /**
         * Compares only the first character of each code, in table order. Example with default
         * codes: 'E' finds CALENDAR "EF" before CARRY and returns 8, and 'B' returns BUTTERFLY 3.
         * No match gives 0.
         */
        public int getStrategyTypeFromCode(char strategyCode) {
            for (StrategyType t : strategyTypes) {
                if (t.code.charAt(0) == strategyCode)
					return t.strategyType;
            }

            return 0;
        }

        /**
         * Returns every entry whose mask supports the category, in table order. Unlike
         * getStrategyTypes, it includes entries with code "?" and entries without a leg rule, and
         * a number shared by several such entries appears once per entry.
         */
        public int[] getStrategiesByCategory(Strategy.StrategyCategory strategyCategory) {
            List<Integer> strategies = new ArrayList<Integer>();

            for (StrategyType type : strategyTypes) {
                if (type.supportsCategory(strategyCategory)) {
                    strategies.add(type.strategyType);
                }
            }

            int[] strategyArray = new int[strategies.size()];

            for (int i = strategyArray.length; --i >= 0;) {
                strategyArray[i] = strategies.get(i);
            }

            return strategyArray;
        }

        /**
         * Returns the field array itself, so a caller's change to it is seen by later calls.
         */
        public int[] getStrategyVariableLegs(boolean isCME) {
            return isCME ? variableLegsCME : variableLegs;

        }

        /**
         * One row of the table. Only the code changes after construction, through read; the
         * number, mask and leg rule stay as built.
         */
        private class StrategyType {
            /**
             * The current code, matched as a prefix of external codes and returned by the code
             * lookups.
             */
            private String code;
            public int strategyType;
            /**
             * Key suffix for this entry's code override; the table does not keep these unique.
             */
            public String bundleKey;
            /**
             * Checks candidate legs; null means getStrategyTypes never offers this entry.
             */
            private LegRule validator;
            private int categoryMask;

            // supports every category
            public StrategyType(String bundleKey, int strategyType,
                    String defaultCode, LegRule validator) {
                // Sets bits 0 to N-1 for an enum of N categories. With 4 categories, (1 << 4) - 1
                // = 15, so supportsCategory returns true for each of them.
                this(bundleKey, strategyType, defaultCode,
                        ((1 << Strategy.StrategyCategory.values().length) - 1),
                        validator);
            }

            public StrategyType(String bundleKey, int strategyType,
                    String defaultCode, int mask, LegRule validator) {

                this.bundleKey = bundleKey;
                this.strategyType = strategyType;
                this.code = defaultCode;
                this.categoryMask = mask;
                this.validator = validator;
            }

            /**
             * True when the category's ordinal bit is set in the mask, which is built with the
             * same 1 << ordinal rule.
             */
            public boolean supportsCategory(Strategy.StrategyCategory category) {
                return (categoryMask & (1 << category.ordinal())) != 0;
            }

            /**
             * Replaces the code from the bundle, keeping the current one when neither the ISO key
             * nor the name key exists, because getStringValue then returns its default.
             */
            public void read(String exchName, String exchIso) {
                try {
                    code = getStringValue(exchName, exchIso, bundleKey, code);
                } catch (MissingResourceException mx) {
                }
            }

            /**
             * With no rule the entry can never be created; otherwise the LegRule decides.
             */
            public boolean canBeCreatedWith(List<Tradable> leg) {
                if (validator == null)
					return false;
                else
					return validator.acceptLegs(leg);

            }

            /**
             * True when this code is a prefix of the given one, equality included. Example: code
             * "BC" matches "BC24" and "BC" but not "B" or "BP24".
             */
            public boolean matches(String aCode) {
                if (code.equals(aCode))
					return true;
                int l = code.length();
                if (aCode.length() < l)
					return false;
                return aCode.substring(0, l).equals(code);
            }

        }

    }

    /**
     * Uses the fixed name "LME", so name keys read as lme.* whatever the exchange is called, while
     * ISO keys still use the exchange's own code. Both overrides inspect the first code before the
     * table does.
     */
    private class LMESpecificAdapter extends ESASpecificAdapter {

        LMESpecificAdapter(String exchIso) {
            super("LME", exchIso);
        }

        /**
         * Decides E, Q and M codes without the table. E or Q with a letter in the third position
         * gives 107 (CARRY), otherwise 8 (CALENDAR), and M gives 108 (AVERAGE). Examples: "EAB"
         * gives 107, while "EA3" and "E" give 8. Other first letters use the table, and the input
         * is not trimmed here. The inherited String[] method calls this override for its first
         * leg, so M legs never reach the straddle-strip check.
         */
        @Override
        public int getStrategyType(String externals) {
            switch (externals.charAt(0)) {
            case 'E':
            case 'Q':
                if (externals.length() > 2 && Character.isLetter(externals.charAt(2)))
					return 107;
                else
					return 8;
            case 'M':
                return 108;
            }
            return super.getStrategyType(externals);
        }

        /**
         * Applies the same first-letter rules to the first leg's raw main code, ahead of the
         * candidate and ratio matching of the base method. Codes with other first letters fall
         * back to that method.
         */
        @Override
        public int getStrategyType(JExchange exchange, Externals[] leg) {
            String leg1 = leg[0].getMainCode();
            switch (leg1.charAt(0)) {
            case 'E':
            case 'Q':
                if (leg1.length() > 2 && Character.isLetter(leg1.charAt(2)))
					return 107;
                else
					return 8;
            case 'M':
                return 108;
            }
            return super.getStrategyType(exchange, leg);
        }

    }

    /**
     * A leg rule whose two checks accept any leg, shared by GENERIC and GEN_VS_U. It is static, so
     * it already exists when each adapter's table is built. Its constructor arguments are passed
     * to LegRule unchanged.
     */
    private static final LegRule ANYTHING = new LegRule(2, 16) {

        @Override
        protected boolean checkFirstLeg(Tradable leg) {
            return true;
        }

        @Override
        protected boolean checkAllLegs(List<Tradable> legs) {
            return true;
        }

    };

}
