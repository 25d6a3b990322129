/*
 * Builds display names and signatures for trading strategies by filling message templates from a
 * resource bundle with details read from the strategies' legs. formatStrategy looks up a Formatter
 * by the strategy's subtype in a map that the private constructor of the eager singleton fills
 * once; a subtype with no formatter falls through to a switch of legacy templates, and many
 * failure cases end in the strategy's date string. Most paths read legs by index through small
 * helpers that turn a missing leg, tradable or contract into "?", an empty string or null, so a
 * template can still be filled when a leg is absent. getSignature, describeTradable and the
 * expiry-code methods build other labels from the same bundle, and adjustVolume rescales leg
 * ratios wherever quantities are printed. The singleton, its formatter map and its set of warned
 * subtypes are shared by every caller.
 */
package com.peltalor.api.common;

import com.peltalor.api.CommodityTradable;
import com.peltalor.api.Exchange;
import com.peltalor.api.Exchange.ExchangeBehaviour;
import com.peltalor.api.Future;
import com.peltalor.api.Contract;
import com.peltalor.api.ExtendedContract;
import com.peltalor.api.Option;
import com.peltalor.api.Option.OptionType;
import com.peltalor.api.Session;
import com.peltalor.api.Strategy;
import com.peltalor.api.Strategy.StrategyCategory;
import com.peltalor.api.StrategyUtils;
import com.peltalor.api.Tradable;
import com.peltalor.api.Tradable.Type;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.TradableMarker;
import com.peltalor.api.Side;
import com.peltalor.util.constants.ConstantLookup;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Encapsulates most of the methods related applying rules to generate display names for strategies and subsets of them
 * such as legs, prices and quantities. We use the resource file to obtain the translations needed for prefixes,
 * suffixes and field names.
 * <p>
 * Use like so:
 *
 * <pre>
 * NameGenerator generator = NameGenerator.getInstance();
 *
 * String strategyName = generator.formatStrategy(myStrategy);
 * String instrumentName = generator.describeTradable(mySession, option);
 * </pre>
 *
 * @see com.peltalor.api.common.api_common_resources
 */
public class NameGenerator {

    /**
     * Loaded once when the class initialises; ResourceBundle.getBundle throws
     * MissingResourceException if the base name cannot be found, so the class itself would fail to
     * load. Every template key used below must also exist in it, because getString throws the same
     * exception for a missing key.
     */
    protected static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.common.api_common_resources");

    private static final Logger logger = Logger.getLogger(NameGenerator.class);

    /**
     * Created eagerly during class initialisation, after bundle and logger have been assigned; its
     * constructor fills the formatter map, so the instance is complete before getInstance can hand
     * it out.
     */
    private static NameGenerator INSTANCE = new NameGenerator();

    /**
     * Returns the same shared instance on every call; the constructor is private, so this is the
     * only way to obtain one.
     */
    public static NameGenerator getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a translated label for the kind of the given tradable.
     *
     * @param session
     *            the session used to name strategies.
     * @param t
     *            the tradable.
     *
     * @return a display name.
     */
    public String describeTradable(Session session, Tradable t) {

        // The session is consulted only for nested strategies; every other branch reads a fixed
        // bundle key, and a tradable type with no branch gets an empty string rather than an
        // exception.
        switch (t.getTradableType()) {
            case CASH:
                return bundle.getString("Cash");
            case FUTURE:
                return bundle.getString("Future");
            case OPTION:
                // Subtype 0 is labelled as a call and 1 as a put, the same convention the strategy
                // formatters below follow when they print C or P; any other subtype gets the
                // generic option label.
                switch (t.getSubtype()) {
                    case 0:
                        return bundle.getString("Call");
                    case 1:
                        return bundle.getString("Put");
                    default:
                        return bundle.getString("Option");
                }
            case DAILY_PROMPTS:
                return bundle.getString("DailyPrompts");
            case STRATEGY:
                // Delegates to StrategyUtils with the session, so a nested strategy is named as a
                // whole rather than with a fixed bundle label.
                return StrategyUtils.getStrategyDisplayName(session, (Strategy) t);
            case SETTLEMENT:
                return bundle.getString("Settlement");
            default:
                return "";
        }
    }

    /**
     * Used by getLegDelta; the string concatenation gives the plain decimal text of the int, e.g.
     * -25 becomes "-25", with no locale grouping.
     */
    private String intToString(int i) {
        return "" + i;
    }

    /** Formatters keyed by strategy type. */
    Map<Integer, Formatter> formatters = new HashMap<Integer, Formatter>();

    /** Builds a list of formatting rules. */
    private NameGenerator() {

        // Each entry maps a subtype number, as returned by Strategy.getSubtype(), to a formatter
        // for one bundle template; a second put for the same number would replace the first, and
        // each number here is registered once. Many entries share a helper and differ only in the
        // key they pass.
        formatters.put(43, new Formatter() {
            public String format(Strategy strategy) {
                // Leg 0 supplies the option label and description, and leg 1 is treated as the
                // hedge whose side, label, delta and price follow.
                return formatOptionLegAt0(strategy, "FormatVolatilityCall");
            }
        });

        formatters.put(44, new Formatter() {
            public String format(Strategy strategy) {
                return formatOptionLegAt0(strategy, "FormatVolatilityPut");
            }
        });

        // These VsUnderlying entries expect two options at legs 0 and 1 and the hedge at leg 2;
        // the Alt helper prints a label only for leg 0.
        formatters.put(81, new Formatter() {
            public String format(Strategy strategy) {
                return formatTwoTradablesAndOptionAlt(strategy, "FormatStrangleVsUnderlying");
            }
        });

        formatters.put(12, new Formatter() {
            public String format(Strategy strategy) {
                return formatTwoTradablesAndOptionAlt(strategy, "FormatCallSpreadVsUnderlying");
            }
        });

        formatters.put(32, new Formatter() {
            public String format(Strategy strategy) {
                return formatTwoTradablesAndOptionAlt(strategy, "FormatPutSpreadVsUnderlying");
            }
        });

        formatters.put(79, new Formatter() {
            public String format(Strategy strategy) {
                return formatTwoTradablesAndOptionAlt(strategy, "FormatCallCalendarVsUnderlying");
            }
        });

        formatters.put(80, new Formatter() {
            public String format(Strategy strategy) {
                return formatTwoTradablesAndOptionAlt(strategy, "FormatPutCalendarVsUnderlying");
            }
        });

        // Unlike the Alt helper, formatTwoTradablesAndOption prints a label for both option legs,
        // so these templates take one more argument before the hedge.
        formatters.put(48, new Formatter() {
            public String format(Strategy strategy) {
                return formatTwoTradablesAndOption(strategy, "FormatCallDiagonalCalendarSpreadVsUnderlying");
            }
        });

        formatters.put(49, new Formatter() {
            public String format(Strategy strategy) {
                return formatTwoTradablesAndOption(strategy, "FormatPutDiagonalCalendarSpreadVsUnderlying");
            }
        });

        formatters.put(86, new Formatter() {
            public String format(Strategy strategy) {
                // formatLadderVsUnderlying reads three options at legs 0 to 2 and the hedge at leg
                // 3.
                return formatLadderVsUnderlying(strategy, "FormatCallButterflyVsUnderlying");
            }
        });

        formatters.put(11, new Formatter() {
            public String format(Strategy strategy) {
                return formatLadderVsUnderlying(strategy, "FormatOptionVolatilityCallSpreadVsPut");
            }
        });

        formatters.put(31, new Formatter() {
            public String format(Strategy strategy) {
                return formatLadderVsUnderlying(strategy, "FormatOptionVolatilityPutSpreadVsCall");
            }
        });

        formatters.put(87, new Formatter() {
            public String format(Strategy strategy) {
                return formatLadderVsUnderlying(strategy, "FormatPutButterflyVsUnderlying");
            }
        });

        formatters.put(2, new Formatter() {

            public String format(Strategy strategy) {
                // formatButterflyLegs prints legs 0 to 2 in leg order regardless of the exchange.
                return formatButterflyLegs(strategy, "FormatButterflyPut");
            }
        });

        formatters.put(1, new Formatter() {

            public String format(Strategy strategy) {
                return formatButterflyLegs(strategy, "FormatButterflyCall");
            }
        });

        formatters.put(34, new Formatter() {
            public String format(Strategy strategy) {
                // The straddle helper reads leg 0 for the option and leg 2 for the hedge; leg 1 is
                // not read.
                return formatOptionLegAt2Alt(strategy, "FormatStraddleVsUnderlying");
            }
        });

        formatters.put(15, new Formatter() {

            public String format(Strategy strategy) {
                // Four option legs, 0 to 3, are printed in leg order.
                return formatCondorLegs(strategy, "FormatCondorPut");
            }
        });

        formatters.put(16, new Formatter() {

            public String format(Strategy strategy) {
                return formatCondorLegs(strategy, "FormatCondorCall");
            }
        });

        formatters.put(88, new Formatter() {

            public String format(Strategy strategy) {
                // Condor-style entries read four options at legs 0 to 3 and the hedge at leg 4.
                return formatCondorVsUnderlying(strategy, "FormatCallCondorVsUnderlying");
            }
        });

        formatters.put(89, new Formatter() {

            public String format(Strategy strategy) {
                return formatCondorVsUnderlying(strategy, "FormatPutCondorVsUnderlying");
            }
        });

        formatters.put(28, new Formatter() {
            public String format(Strategy strategy) {
                return formatLadderVsUnderlying(strategy, "FormatCallLadderVsUnderlying");
            }
        });

        formatters.put(27, new Formatter() {

            public String format(Strategy strategy) {
                return formatLadderVsUnderlying(strategy, "FormatPutLadderVsUnderlying");
            }
        });

        formatters.put(82, new Formatter() {

            public String format(Strategy strategy) {
                return formatLadderVsUnderlying(strategy, "FormatPutLadderVsUnderlying");
            }
        });

        formatters.put(106, new Formatter() {
            public String format(Strategy strategy) {
                // Plain ladders read three options at legs 0 to 2 with no hedge.
                return formatLadderLegs(strategy, "FormatPutLadder");
            }
        });

        formatters.put(25, new Formatter() {
            public String format(Strategy strategy) {
                return formatLadderLegs(strategy, "FormatPutLadder");
            }
        });

        formatters.put(24, new Formatter() {
            public String format(Strategy strategy) {
                return formatLadderLegs(strategy, "FormatCallLadder");
            }
        });

        formatters.put(85, new Formatter() {
            public String format(Strategy strategy) {
                // Two keys are passed: the first is used for up to nine legs, the second when a
                // second hedge at leg 9 exists.
                return formatStraddleStrip(strategy, "FormatStraddleStripVsUnderlying", "FormatStraddleStripVsUnderlying2");
            }
        });

        formatters.put(73, new Formatter() {
            public String format(Strategy strategy) {
                // The plain strip builds fixed text from legs 0, 2, 4 and 6 without a hedge.
                return formatStraddleStripPlain(strategy, "FormatStraddleStrip");
            }
        });

        formatters.put(33, new Formatter() {
            public String format(Strategy strategy) {
                // Leg 0's tradable is non-null whenever formatStrategy calls this, because
                // formatStrategy checks it first; a non-option there still falls back to the date.
                Tradable t = getLegInstrument(getLeg(strategy, 0));

                if (t instanceof Option) {
                    Option option = (Option) t;

                    String optionCode = option.getCode();
                    Contract contract = option.getContract();
                    String displayName = contract.getShortDisplayName();

                    if (contract instanceof ExtendedContract) {
                        ExtendedContract ec = (ExtendedContract) contract;
                        // Weekly contracts append W and the strike count with no space, e.g.
                        // contract name ABC with strike count 2 becomes ABCW2.
                        displayName = displayName + "W" + ec.getStrikeCount();
                    }

                    // {0} is the contract name and {1} the option code; MessageFormat prints a
                    // null code as the text null.
                    return MessageFormat.format(bundle.getString("FormatStraddle"), displayName, optionCode);
                } else {
                    // A non-option leg 0 is named by the strategy's date string.
                    return strategy.getDate();
                }
            }
        });

        // Generic formatters built on formatStrategyLegs with the code GEN: 71 shows leg sides and
        // call/put letters but not hedge sides, while 83 also shows hedge sides.
        formatters.put(71, createFormatter("GEN", true, true, false));

        formatters.put(83, createFormatter("GEN", true, true, true));

        formatters.put(57, new Formatter() {
            public String format(Strategy strategy) {
                // Diagonal calendars read options at legs 0 and 2 and a hedge at leg 4, plus leg 5
                // when there are more than five legs.
                return formatDiagonalCalendarLegs(strategy, "FormatDiagonalCalendarStarddleVsUnderlying", "FormatDiagonalCalendarStarddleVsUnderlying2");
            }
        });

        formatters.put(84, new Formatter() {
            public String format(Strategy strategy) {
                // Conditional curves read a spread at leg 0, a condition at leg 1 and a hedge at
                // leg 2.
                return formatConditionalCurveLegs(strategy, "FormatConditionalCurveVsUnderlying");
            }
        });

        formatters.put(103, new Formatter() {
            public String format(Strategy strategy) {
                return formatConditionalCurveLegs(strategy, "FormatConditionalCurveVsUnderlying");
            }
        });

        formatters.put(90, new Formatter() {
            public String format(Strategy strategy) {
                return formatTwoTradablesAndOptionAlt(strategy, "FormatCallDoubleVsUnderlying");
            }
        });

        formatters.put(91, new Formatter() {
            public String format(Strategy strategy) {
                return formatTwoTradablesAndOptionAlt(strategy, "FormatPutDoubleVsUnderlying");
            }
        });

        formatters.put(59, new Formatter() {
            public String format(Strategy strategy) {
                // Ratio spreads print the adjusted volume ratios of legs 0 and 1 between the
                // option descriptions and the hedge at leg 2.
                return formatRatioSpreadLegs(strategy, "Format1x2CallSpreadVsUnderlying");
            }
        });

        formatters.put(60, new Formatter() {
            public String format(Strategy strategy) {
                return formatRatioSpreadLegs(strategy, "Format1x2PutSpreadVsUnderlying");
            }
        });

        formatters.put(92, new Formatter() {
            public String format(Strategy strategy) {
                return formatRatioSpreadLegs(strategy, "Format1x3CallSpreadVsUnderlying");
            }
        });

        formatters.put(93, new Formatter() {
            public String format(Strategy strategy) {
                return formatRatioSpreadLegs(strategy, "Format1x3PutSpreadVsUnderlying");
            }
        });

        formatters.put(94, new Formatter() {
            public String format(Strategy strategy) {
                return formatRatioSpreadLegs(strategy, "Format2x3CallSpreadVsUnderlying");
            }
        });

        formatters.put(95, new Formatter() {
            public String format(Strategy strategy) {
                return formatRatioSpreadLegs(strategy, "Format2x3PutSpreadVsUnderlying");
            }
        });

        formatters.put(18, new Formatter() {
            public String format(Strategy strategy) {
                // Without a leg 2 the combined key is kept; a buying leg 2 picks the first single
                // key, and any other side picks the second.
                String string = "FormatConvRevImpliesU";

                StrategyLeg leg = strategy.getLeg(2);
                if (leg != null) {
                    if (leg.getBuySell() == Side.BUY) {
                        string = "FormatConvImpliesU";
                    } else {
                        string = "FormatRevImpliesU";
                    }
                }

                // After choosing the key, the name is built from leg 0 as the option and leg 2 as
                // the hedge.
                return formatOptionLegAt2(strategy, string);
            }
        });

        formatters.put(96, new Formatter() {
            public String format(Strategy strategy) {
                // Strips read four options at legs 0 to 3, print their root symbols and volumes,
                // and add a second hedge at leg 5 when there are more than five legs.
                return formatStripVsUnderlying(strategy, "FormatCallStripVsUnderlying_1", "FormatCallStripVsUnderlying_2");
            }
        });

        formatters.put(97, new Formatter() {
            public String format(Strategy strategy) {
                return formatStripVsUnderlying(strategy, "FormatPutStripVsUnderlying_1", "FormatPutStripVsUnderlying_2");
            }
        });

        formatters.put(65, new Formatter() {
            public String format(Strategy strategy) {
                // Risk reversals print a C or P letter after each of the two option descriptions.
                return formatRiskReversalLegs(strategy, "FormatRiskReversal");
            }
        });

        // Simple formatters show leg sides and hedge sides but no call/put letters, with the given
        // code after the ratios.
        formatters.put(105, createSimpleFormatter("C CAL", true));

        formatters.put(104, createSimpleFormatter("P CAL", true));

        formatters.put(2000, new Formatter() {

            public String format(Strategy strategy) {
                // Uses the same three-leg layout as the butterflies, with a different key.
                return formatButterflyLegs(strategy, "FormatPutSkinnyUnderlying");
            }
        });

        formatters.put(2001, new Formatter() {

            public String format(Strategy strategy) {
                return formatButterflyLegs(strategy, "FormatCallSkinnyUnderlying");
            }
        });

        formatters.put(58, new Formatter() {
            public String format(Strategy strategy) {
                // Guts read two options at legs 0 and 1 and the hedge at leg 2, printing only leg
                // 0's label.
                return formatTwoTradablesAndOptionAlt(strategy, "FormatGutsVsUnderlying");
            }
        });

        formatters.put(52, new Formatter() {
            public String format(Strategy strategy) {
                // Iron condors and iron butterflies share the condor layout with the hedge at leg
                // 4.
                return formatCondorVsUnderlying(strategy, "FormatIronCondorVsUnderlying");
            }
        });

        formatters.put(55, new Formatter() {
            public String format(Strategy strategy) {
                return formatCondorVsUnderlying(strategy, "FormatIronButterflyVsUnderlying");
            }
        });

    }

    private Formatter createSimpleFormatter(final String stragetyName, final boolean showBuySell) {
        // Fixes showPutCalls to false and showUnderlyingBuySell to true, leaving only the code and
        // the leg-side flag to the caller.
        return createFormatter(stragetyName, showBuySell, false, true);
    }

    /**
     * Creates a dynamic formatter to convert strategy instance into a string. Note that the parameters are captured by
     * the anonymous class so must be marked as final.
     *
     * @param stragetyName
     *            the strategy code appended to the name ( e.g. GEN )
     * @param showBuySell
     *            show side of each leg
     * @param showPutCalls
     *            show puts or calls in the strategy leg
     * @param showUnderlyingBuySell
     *            show side of any underlying part
     *
     * @return an anonymous formatter that uses the given parameters.
     *
     */
    private Formatter createFormatter(final String stragetyName, final boolean showBuySell, final boolean showPutCalls, final boolean showUnderlyingBuySell) {
        // Each call returns a new formatter that captures its own arguments, so formatters 71, 83,
        // 104 and 105 share no state.
        return new Formatter() {
            public String format(Strategy strategy) {
                return formatStrategyLegs(strategy, stragetyName, showBuySell, showPutCalls, showUnderlyingBuySell);
            }
        };
    }

    public String formatStrategy(Strategy strategy) {
        // Both the formatter path and the legacy switch need at least one leg whose tradable is
        // set; otherwise the date string is returned. This guard also means every formatter can
        // rely on leg 0's tradable being non-null.
        if (strategy.getLegCount() != 0 && strategy.getLeg(0).getTradable() != null) {

            int strategyId = strategy.getSubtype();

            // The int subtype is autoboxed for the lookup; an unmapped subtype gives null and
            // continues to the legacy path.
            Formatter f = formatters.get(strategyId);
            if (f != null) {
                try {
                    // A registered formatter always takes precedence over the legacy switch below.
                    return f.format(strategy);
                } catch (Exception e) {
                    // Any exception a formatter throws, such as a NullPointerException from a
                    // missing leg, is logged with the commodity and date, and the date string
                    // becomes the name.
                    logger.error("Unable to format strategy " + strategy.getCommodity2().getFullDisplayName() + "/" + strategy.getDate());
                    return strategy.getDate();
                }
            }

            // Each unmapped subtype is warned about once for the life of the singleton; the set is
            // never cleared, so later calls for that subtype log nothing.
            if (!warnedLegacyIds.contains(strategyId)) {
                warnedLegacyIds.add(strategyId);
                // ConstantLookup resolves the id to the name of a constant declared on Strategy,
                // so the log shows a readable name rather than the number.
                logger.warn("### !! legacy name formatting for " + ConstantLookup.getConstantName(Strategy.class, strategyId));
            }

            int legCount = strategy.getLegCount();
            StrategyLeg leg = legCount > 0 ? strategy.getLeg(0) : null;

            if (legCount > 0 && leg != null && leg.getTradable() != null) {

                // The exchange behaviour is read before the switch, although only the put
                // butterfly and put condor branches use it.
                Exchange exchange = strategy.getExchange();
                ExchangeBehaviour behaviour = exchange.getExchangeBehaviour();

                switch (strategyId) {
                    // Most legacy templates take {0} as leg 0's label and then the descriptions of
                    // the option legs, which for an option with a code is that code.
                    case 1: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);
                        Tradable tr3 = getLegTradable(strategy, 2);

                        return MessageFormat.format(bundle.getString("FormatButterflyCall"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2),
                                getOptionDescription(tr3));
                    }

                    case 2: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);
                        Tradable tr3 = getLegTradable(strategy, 2);

                        // Non-CME exchanges show the outer strikes the other way round.
                        String string1 = getOptionDescription(behaviour == ExchangeBehaviour.CME ? tr1 : tr3);
                        String string3 = getOptionDescription(behaviour == ExchangeBehaviour.CME ? tr3 : tr1);

                        // The contract label comes from leg 0 whichever order the outer strikes
                        // are printed in.
                        return MessageFormat.format(bundle.getString("FormatButterflyPut"), getTradableLabel(tr1), string1, getOptionDescription(tr2), string3);
                    }

                    case 3:
                        // getLegName prints "?" for a leg whose tradable is the strategy itself,
                        // and an empty string for a missing leg.
                        return MessageFormat.format(bundle.getString("FormatButterfly"), getLegName(strategy, 0), getLegName(strategy, 1), getLegName(strategy, 2));

                    case 4: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 2);

                        // A box reads legs 0 and 2, skipping leg 1, and prints one description
                        // from each.
                        return MessageFormat.format(bundle.getString("FormatBox"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2));
                    }

                    case 5: {
                        // Bundles are named by leg count rather than by a template of leg details.
                        return getBundleDescription(strategy);
                    }

                    case 6: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);

                        // Calendar spreads print leg 0's label and description, then leg 1's name
                        // and description.
                        return MessageFormat.format(bundle.getString("FormatPutCalSpreadBS"), getTradableLabel(tr1), getOptionDescription(tr1), getLegName(strategy, 1),
                                getOptionDescription(tr2));
                    }

                    case 7: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);

                        return MessageFormat.format(bundle.getString("FormatCallCalSpreadBS"), getTradableLabel(tr1), getOptionDescription(tr1), getLegName(strategy, 1),
                                getOptionDescription(tr2));
                    }

                    case 8: {
                        // Only the names of legs 0 and 1 fill the template.
                        return MessageFormat.format(bundle.getString("FormatCalendar"), getLegName(strategy, 0), getLegName(strategy, 1));
                    }

                    case 9: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);

                        return MessageFormat.format(bundle.getString("FormatCallSpread"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2));
                    }

                    case 10: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);
                        Tradable tr3 = getLegTradable(strategy, 2);

                        return MessageFormat.format(bundle.getString("FormatCallSpreadVsPut"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2),
                                getOptionDescription(tr3));
                    }

                    case 13: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);

                        return MessageFormat.format(bundle.getString("FormatCombo"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2));
                    }

                    case 14: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);
                        StrategyLeg leg3 = getLeg(strategy, 2);

                        // {3} to {6} describe leg 2 as a hedge: side code, label, delta and raw
                        // price, with "?" for side, delta and price when the leg is missing.
                        return MessageFormat.format(bundle.getString("FormatOptionVolatilityCombo"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2),
                                getBuySellCode(leg3), getTradableLabel(getLegInstrument(leg3)), getLegDelta(leg3), getLegPrice(leg3));
                    }

                    case 15: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);
                        Tradable tr3 = getLegTradable(strategy, 2);
                        Tradable tr4 = getLegTradable(strategy, 3);

                        // Non-CME exchanges show the strikes in reverse leg order.
                        if (behaviour == ExchangeBehaviour.CME) {
                            return MessageFormat.format(bundle.getString("FormatCondorPut"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2),
                                    getOptionDescription(tr3), getOptionDescription(tr4));
                        } else {
                            // Here {1} to {4} run from leg 3 down to leg 0, while the label still
                            // comes from leg 0.
                            return MessageFormat.format(bundle.getString("FormatCondorPut"), getTradableLabel(tr1), getOptionDescription(tr4), getOptionDescription(tr3),
                                    getOptionDescription(tr2), getOptionDescription(tr1));
                        }
                    }

                    case 16: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);
                        Tradable tr3 = getLegTradable(strategy, 2);
                        Tradable tr4 = getLegTradable(strategy, 3);

                        return MessageFormat.format(bundle.getString("FormatCondorCall"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2),
                                getOptionDescription(tr3), getOptionDescription(tr4));
                    }

                    case 17: {
                        return MessageFormat.format(bundle.getString("FormatCondor"), getLegName(strategy, 0), getLegName(strategy, 1), getLegName(strategy, 2),
                                getLegName(strategy, 3));
                    }

                    case 19:
                    case 111: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 2);

                        // Reads legs 0 and 2 and prints a label and description for each, so both
                        // contracts appear.
                        return MessageFormat.format(bundle.getString("FormatDiagonalStraddleCalendarSpread"), getTradableLabel(tr1), getOptionDescription(tr1), getTradableLabel(tr2),
                                getOptionDescription(tr2));
                    }

                    case 20: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);

                        return MessageFormat.format(bundle.getString("FormatCallDiagonalCalSpread"), getTradableLabel(tr1), getOptionDescription(tr1), getTradableLabel(tr2),
                                getOptionDescription(tr2));
                    }

                    case 21: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);

                        return MessageFormat.format(bundle.getString("FormatPutDiagonalCalSpread"), getTradableLabel(tr1), getOptionDescription(tr1), getTradableLabel(tr2),
                                getOptionDescription(tr2));
                    }

                    case 22: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);

                        return MessageFormat.format(bundle.getString("FormatGuts"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2));
                    }

                    case 23: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);
                        Tradable tr3 = getLegTradable(strategy, 3);

                        // The iron butterfly prints legs 0, 1 and 3; leg 2 is not read.
                        return MessageFormat.format(bundle.getString("FormatIronButterfly"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2),
                                getOptionDescription(tr3));
                    }

                    case 24: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);
                        Tradable tr3 = getLegTradable(strategy, 2);

                        return MessageFormat.format(bundle.getString("FormatCallLadder"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2),
                                getOptionDescription(tr3));
                    }

                    case 25: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);
                        Tradable tr3 = getLegTradable(strategy, 2);

                        return MessageFormat.format(bundle.getString("FormatPutLadder"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2),
                                getOptionDescription(tr3));
                    }

                    case 29: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);

                        return MessageFormat.format(bundle.getString("FormatPutSpread"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2));
                    }

                    case 30: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);
                        Tradable tr3 = getLegTradable(strategy, 2);

                        return MessageFormat.format(bundle.getString("FormatPutSpreadVsCall"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2),
                                getOptionDescription(tr3));
                    }

                    case 35:
                    case 69: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);

                        // {3} and {4} are the adjusted volume ratios of legs 0 and 1;
                        // MessageFormat formats these ints with the default locale's grouping, so
                        // 1500 would print as 1,500 in an English locale.
                        return MessageFormat.format(bundle.getString("FormatRatioPutSpread"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2),
                                getLegVolumeRatio(strategy, 0), getLegVolumeRatio(strategy, 1));
                    }

                    case 36: {
                        Tradable tr1 = getLegTradable(strategy, 0);

                        // The name of leg 2 sits between leg 0's label and description.
                        return MessageFormat.format(bundle.getString("FormatStraddleCalendar"), getTradableLabel(tr1), getLegName(strategy, 2), getOptionDescription(tr1));
                    }

                    case 38: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);

                        return MessageFormat.format(bundle.getString("FormatStrangle"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2));
                    }

                    case 39: {
                        // Generic volume-by-label listing of every leg.
                        return formatLegRatios(strategy);
                    }

                    case 41:
                    case 101: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);

                        return MessageFormat.format(bundle.getString("FormatRatioCallSpread"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2),
                                getLegVolumeRatio(strategy, 0), getLegVolumeRatio(strategy, 1));
                    }

                    case 42:
                    case 100: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);

                        return MessageFormat.format(bundle.getString("FormatRatioPutSpread"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2),
                                getLegVolumeRatio(strategy, 0), getLegVolumeRatio(strategy, 1));
                    }

                    case 47: {
                        StrategyLeg leg1 = strategy.getLeg(0);
                        StrategyLeg leg2 = strategy.getLeg(1);

                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);

                        // Each side prints the commodity short name, its adjusted volume ratio and
                        // its label; leg1 and leg2 are read with strategy.getLeg and dereferenced
                        // directly, so both legs must exist.
                        return MessageFormat.format(bundle.getString("FormatICS"), getShortName(tr1), adjustVolume(strategy, leg1.getVolumeRatio()), getTradableLabel(tr1),
                                getShortName(tr2), adjustVolume(strategy, leg2.getVolumeRatio()), getTradableLabel(tr2));
                    }

                    case 52: {

                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);
                        Tradable tr3 = getLegTradable(strategy, 2);
                        Tradable tr4 = getLegTradable(strategy, 3);
                        // Leg 4 is the hedge; its side, label, delta and price fill {5} to {8}.
                        StrategyLeg leg1 = getLeg(strategy, 4);

                        return MessageFormat.format(bundle.getString("FormatIronCondorVsUnderlying"), getTradableLabel(tr1), getOptionDescription(tr1),
                                getOptionDescription(tr2), getOptionDescription(tr3), getOptionDescription(tr4), getBuySellCode(leg1), getTradableLabel(getLegInstrument(leg1)),
                                getLegDelta(leg1), getLegPrice(leg1));
                    }

                    case 54: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 2);

                        return MessageFormat.format(bundle.getString("FormatJellyRoll"), getTradableLabel(tr1), getOptionDescription(tr1), getTradableLabel(tr2),
                                getOptionDescription(tr2));
                    }

                    case 55: {

                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);
                        Tradable tr3 = getLegTradable(strategy, 2);
                        Tradable tr4 = getLegTradable(strategy, 3);
                        StrategyLeg leg1 = getLeg(strategy, 4);

                        return MessageFormat.format(bundle.getString("FormatIronButterflyVsUnderlying"), getTradableLabel(tr1), getOptionDescription(tr1),
                                getOptionDescription(tr2), getOptionDescription(tr3), getOptionDescription(tr4), getBuySellCode(leg1), getTradableLabel(getLegInstrument(leg1)),
                                getLegDelta(leg1), getLegPrice(leg1));
                    }

                    case 58: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);
                        StrategyLeg leg1 = getLeg(strategy, 2);

                        // leg1.getTradable() is called on leg 2 directly, so this branch needs
                        // three legs or the call throws.
                        return MessageFormat.format(bundle.getString("FormatGutsVsUnderlying"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2),
                                getBuySellCode(leg1), getTradableLabel(leg1.getTradable()), getLegDelta(leg1), getLegPrice(leg1));
                    }

                    case 63: {
                        return MessageFormat.format(bundle.getString("FormatRTS"), getLegName(strategy, 0), getLegName(strategy, 1));
                    }

                    case 68:
                    case 70: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);

                        return MessageFormat.format(bundle.getString("FormatRatioCallSpread"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2),
                                getLegVolumeRatio(strategy, 0), getLegVolumeRatio(strategy, 1));
                    }

                    case 72:
                    case 102: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);

                        // Subtype 72 selects the call template; 102 is the only other id reaching
                        // this branch, so it selects the put template.
                        String string = (strategyId == 72) ? "FormatConditionalCurveCall" : "FormatConditionalCurvePut";

                        // {2} is leg 1's commodity short name, followed by its label and
                        // description.
                        return MessageFormat.format(bundle.getString(string), getTradableLabel(tr1), getOptionDescription(tr1), getShortName(tr2), getTradableLabel(tr2),
                                getOptionDescription(tr2));
                    }

                    case 74: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);

                        return MessageFormat.format(bundle.getString("FormatCallDouble"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2));
                    }

                    case 75: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);

                        return MessageFormat.format(bundle.getString("FormatPutDouble"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2));
                    }

                    case 76: {
                        return MessageFormat.format(bundle.getString("FormatMonthVsPack"), getLegName(strategy, 0), getLegName(strategy, 1), getLegName(strategy, 2),
                                getLegName(strategy, 3), getLegName(strategy, 4));
                    }

                    case 77: {
                        return MessageFormat.format(bundle.getString("FormatDoubleButterfly"), getLegName(strategy, 0), getLegName(strategy, 1), getLegName(strategy, 2),
                                getLegName(strategy, 3));
                    }

                    case 98: {
                        Tradable tr1 = getLegTradable(strategy, 0);

                        return MessageFormat.format(bundle.getString("FormatPutCalSpread"), getTradableLabel(tr1), getLegName(strategy, 1), getOptionDescription(tr1));
                    }

                    case 99: {
                        Tradable tr1 = getLegTradable(strategy, 0);

                        return MessageFormat.format(bundle.getString("FormatCallCalSpread"), getTradableLabel(tr1), getLegName(strategy, 1), getOptionDescription(tr1));
                    }

                    case 106: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);
                        Tradable tr3 = getLegTradable(strategy, 2);

                        // Descriptions are passed from leg 2 down to leg 0, the reverse of the put
                        // ladder's order in case 25, while the label still comes from leg 0.
                        return MessageFormat.format(bundle.getString("FormatPutLadder"), getTradableLabel(tr1), getOptionDescription(tr3), getOptionDescription(tr2),
                                getOptionDescription(tr1));
                    }

                    case 107: {
                        return MessageFormat.format(bundle.getString("FormatCarry"), getLegName(strategy, 0), getLegName(strategy, 1));
                    }

                    case 108: {
                        // Returns an empty string when the exchange is not LME.
                        return getLmeDatePeriod(strategy);
                    }

                    case 109: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 2);

                        return MessageFormat.format(bundle.getString("FormatJellyRoll"), getTradableLabel(tr1), getOptionDescription(tr1), getTradableLabel(tr2),
                                getOptionDescription(tr2));
                    }

                    case 112: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        // Only leg 0's label fills the template.
                        return MessageFormat.format(bundle.getString("FormatImpliedCrushSpread"), getTradableLabel(tr1));
                    }

                    case 2000: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);
                        Tradable tr3 = getLegTradable(strategy, 2);

                        return MessageFormat.format(bundle.getString("FormatPutSkinnyUnderlying"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2),
                                getOptionDescription(tr3));
                    }

                    case 2001: {
                        Tradable tr1 = getLegTradable(strategy, 0);
                        Tradable tr2 = getLegTradable(strategy, 1);
                        Tradable tr3 = getLegTradable(strategy, 2);

                        return MessageFormat.format(bundle.getString("FormatCallSkinnyUnderlying"), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2),
                                getOptionDescription(tr3));
                    }

                    case 11:
                    case 18:
                    case 26:
                    case 31:
                    case 37:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                    case 56:
                    case 59:
                    case 60:
                    case 61:
                    case 62:
                    case 64:
                    case 65:
                    case 66:
                    case 67:
                    case 78:
                    case 110:
                    default:
                        // These listed ids, and any id with no branch of its own, are named by the
                        // strategy's date string.
                        return strategy.getDate();
                }

            } else if (logger.isDebugEnabled()) {
                logger.debug("Strategy has invalid leg data. " + strategy.getDate());
            }

            // Every switch branch returns, so this is reached only after the inner leg check
            // fails.
            return strategy.getDate();
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("Strategy has invalid leg data. " + strategy.getDate());
            }
            return strategy.getDate();
        }
    }

    /**
     * Describes a futures bundle by its leg count as a two, three or four year bundle; other leg counts keep the
     * original name.
     *
     * @param strategy
     * @return
     */
    private String getBundleDescription(Strategy strategy) {
        // With no legs nothing can be read, so the date is returned before any leg is touched.
        if (strategy.getLegCount() == 0) {
            return strategy.getDate();
        }

        StrategyLeg leg1 = getLeg(strategy, 0);

        String yearString = "";
        // Only a future at leg 0 adds a prefix: its label followed directly by its root symbol,
        // then a space; any other leg 0 leaves the prefix empty.
        if ((leg1 != null && leg1.getTradable() instanceof Future)) {
            Future future = (Future) leg1.getTradable();
            String month = getTradableLabel(future) + getRootSymbol(future);
            yearString += month + " ";
        }

        // The leg count picks the period: 8 legs give the two-year text, 12 the three-year text
        // and 16 the four-year text. E.g. 12 legs with a future labelled ABC and root XY give
        // "ABCXY " plus the three-year text. Any other count drops the prefix and returns the
        // date.
        switch (strategy.getLegCount()) {
            case 8:
                return yearString + bundle.getString("TWO_YEAR_BUNDLE");
            case 12:
                return yearString + bundle.getString("THREE_YEAR_BUNDLE");
            case 16:
                return yearString + bundle.getString("FOUR_YEAR_BUNDLE");
            default:
                return strategy.getDate();
        }
    }

    /**
     * @param strategy
     *
     * @return the LME date period as in 1Q15 or 1H15.
     */
    private String getLmeDatePeriod(Strategy strategy) {
        // Builds a quarter, half-year or year code from leg 0's expiry and the leg count.
        int legCount = strategy.getLegCount();
        StringBuilder datePeriod = new StringBuilder();
        Exchange exchange = strategy.getExchange();

        // Only LME exchanges get a period; any other exchange, or a missing one, leaves the
        // builder empty, so formatStrategy returns an empty name.
        if (exchange != null && exchange.getExchangeBehaviour() == ExchangeBehaviour.LME) {

            // Calendar.getInstance uses the default time zone and locale, so the month and year
            // read below follow them.
            Calendar expiryDt = Calendar.getInstance();

            // Only the first leg is used here
            Tradable t = getLegInstrument(getLeg(strategy, 0));

            // A missing leg, tradable or expiry date appends "?" in place of the whole period.
            if (t != null && t.getExpiryDate() != null) {
                expiryDt.setTime(t.getExpiryDate());

                int quarterNo = 1;
                int halfYearNo = 1;
                // Calendar.MONTH is zero-based, so 3, 6 and 9 are April, July and October; only
                // those move the quarter (to 2, 3 or 4) or the half (to 2 for July), and every
                // other month leaves both at 1.
                switch (expiryDt.get(Calendar.MONTH)) {
                    case 3:
                        quarterNo = 2;
                        break;

                    case 6:
                        quarterNo = 3;
                        halfYearNo = 2;
                        break;

                    case 9:
                        quarterNo = 4;
                        break;
                }

                // Three legs give a quarter, six a half-year and twelve a year; any other count
                // appends no prefix, leaving only the year. E.g. a July 2015 expiry gives 3Q15
                // with three legs and 2H15 with six.
                switch (legCount) {
                    case 3: // quarterly
                        datePeriod.append(quarterNo + "Q");
                        break;
                    case 6: // half-yearly
                        datePeriod.append(halfYearNo + "H");
                        break;
                    case 12: // yearly
                        datePeriod.append("1Y");
                        break;
                }

                // Keeps the last two digits, e.g. 2015 becomes 15; years of one or two digits are
                // kept whole.
                String year = Integer.toString(expiryDt.get(Calendar.YEAR));
                if (year.length() > 2) {
                    year = year.substring(year.length() - 2);
                }

                datePeriod.append(year);
            } else {
                datePeriod.append("?");
            }
        }

        return datePeriod.toString();
    }

    private String formatLegRatios(Strategy strategy) {

        // Zero legs give an empty string, because the loop never runs and the single-leg early
        // return does not apply.
        int numLegs = strategy.getLegCount();

        // Don't show ratios for default display of outright.
        if (numLegs == 1) {
            return strategy.getDate();
        }

        Tradable t1;

        StringBuilder legStrategyName = new StringBuilder();

        // Each leg becomes its adjusted volume, an x and its label, joined by single spaces; e.g.
        // volumes 100 and 200 on an exchange that scales give "1xABC 2xDEF". A missing tradable
        // gives an empty label after the x.
        for (int i = 0; i < numLegs; i++) {
            t1 = getLegInstrument(getLeg(strategy, i));

            legStrategyName.append(getLegVolume(strategy, i));
            legStrategyName.append('x');
            legStrategyName.append(getTradableLabel(t1));

            if (i + 1 < numLegs) {
                legStrategyName.append(' ');
            }
        }

        return legStrategyName.toString();
    }

    /**
     * Arguments: {0} label and {1} description of leg 0, then leg 1 as the hedge with {2} side
     * code, {3} label, {4} delta and {5} raw price; a missing leg 1 prints "?" for side, delta and
     * price and an empty label.
     */
    private String formatOptionLegAt0(Strategy strategy, String key) {
        Tradable option = getLegTradable(strategy, 0);
        StrategyLeg leg = getLeg(strategy, 1);

        return MessageFormat.format(bundle.getString(key), getTradableLabel(option), getOptionDescription(option), getBuySellCode(leg), getTradableLabel(getLegInstrument(leg)),
                getLegDelta(leg), getLegPrice(leg));
    }

    /**
     * Same six arguments as formatOptionLegAt0, but the hedge comes from leg 2 and leg 1 is not
     * read.
     */
    private String formatOptionLegAt2(Strategy strategy, String key) {
        Tradable option = getLegTradable(strategy, 0);
        StrategyLeg leg = getLeg(strategy, 2);

        return MessageFormat.format(bundle.getString(key), getTradableLabel(option), getOptionDescription(option), getBuySellCode(leg), getTradableLabel(getLegInstrument(leg)),
                getLegDelta(leg), getLegPrice(leg));
    }

    /**
     * {0} to {3} are the label and description of legs 0 and 1, {4} to {7} the hedge at leg 2;
     * getTradable is called on the leg itself, so a missing leg 2 throws and formatStrategy falls
     * back to the date.
     */
    private String formatTwoTradablesAndOption(Strategy strategy, String key) {
        Tradable tr1 = getLegTradable(strategy, 0);
        Tradable tr2 = getLegTradable(strategy, 1);
        StrategyLeg leg = getLeg(strategy, 2);

        return MessageFormat.format(bundle.getString(key), getTradableLabel(tr1), getOptionDescription(tr1), getTradableLabel(tr2), getOptionDescription(tr2), getBuySellCode(leg),
                getTradableLabel(leg.getTradable()), getLegDelta(leg), getLegPrice(leg));
    }

    /**
     * Drops leg 1's label, so {2} is leg 1's description and the hedge at leg 2 fills {3} to {6};
     * a missing leg 2 throws as in formatTwoTradablesAndOption.
     */
    private String formatTwoTradablesAndOptionAlt(Strategy strategy, String key) {
        Tradable tr1 = getLegTradable(strategy, 0);
        Tradable tr2 = getLegTradable(strategy, 1);
        StrategyLeg leg = getLeg(strategy, 2);

        return MessageFormat.format(bundle.getString(key), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2), getBuySellCode(leg),
                getTradableLabel(leg.getTradable()), getLegDelta(leg), getLegPrice(leg));
    }

    /**
     * {0} and {1} describe leg 0; the hedge at leg 2 fills {2} to {5}, and a missing hedge prints
     * "?" rather than throwing.
     */
    private String formatOptionLegAt2Alt(Strategy strategy, String key) {
        Tradable option = getLegTradable(strategy, 0);
        StrategyLeg leg = getLeg(strategy, 2);

        return MessageFormat.format(bundle.getString(key), getTradableLabel(option), getOptionDescription(option), getBuySellCode(leg), getTradableLabel(getLegInstrument(leg)),
                getLegDelta(leg), getLegPrice(leg));
    }

    /**
     * {0} is leg 0's label and {1} to {3} the descriptions of legs 0 to 2 in order; a missing leg
     * prints "?" in its slot.
     */
    private String formatButterflyLegs(Strategy strategy, String string) {
        Tradable tr1 = getLegTradable(strategy, 0);
        Tradable tr2 = getLegTradable(strategy, 1);
        Tradable tr3 = getLegTradable(strategy, 2);
        return MessageFormat.format(bundle.getString(string), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2), getOptionDescription(tr3));
    }

    /**
     * {1} to {4} are the descriptions of legs 0 to 3 in leg order, with "?" for any missing leg.
     */
    private String formatCondorLegs(Strategy strategy, String string) {
        Tradable tr1 = getLegTradable(strategy, 0);
        Tradable tr2 = getLegTradable(strategy, 1);
        Tradable tr3 = getLegTradable(strategy, 2);
        Tradable tr4 = getLegTradable(strategy, 3);

        return MessageFormat.format(bundle.getString(string), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2), getOptionDescription(tr3),
                getOptionDescription(tr4));
    }

    /**
     * Same argument layout as formatButterflyLegs: leg 0's label, then the descriptions of legs 0
     * to 2.
     */
    private String formatLadderLegs(Strategy strategy, String string) {
        Tradable tr1 = getLegTradable(strategy, 0);
        Tradable tr2 = getLegTradable(strategy, 1);
        Tradable tr3 = getLegTradable(strategy, 2);

        return MessageFormat.format(bundle.getString(string), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2), getOptionDescription(tr3));
    }

    private String formatRiskReversalLegs(Strategy strategy, String string) {
        Tradable tr1 = getLegTradable(strategy, 0);
        // getSubtype is called on both tradables directly; leg 0 is guaranteed by formatStrategy,
        // but a missing leg 1 throws and the name falls back to the date.
        int subType1 = tr1.getSubtype();

        Tradable tr2 = getLegTradable(strategy, 1);
        int subType2 = tr2.getSubtype();

        // {2} and {4} are C for subtype 0, P for 1 and "?" otherwise, each following the matching
        // description in {1} and {3}.
        return MessageFormat.format(bundle.getString(string), getTradableLabel(tr1), getOptionDescription(tr1), subType1 == 0 ? "C" : subType1 == 1 ? "P"
                : "?", getOptionDescription(tr2), subType2 == 0 ? "C" : subType2 == 1 ? "P" : "?");
    }

    private String formatDiagonalCalendarLegs(Strategy strategy, String simpleDisplay, String ratioDisplay) {
        // More than five legs selects the ratio template with a second hedge at leg 5; five or
        // fewer uses the simple template with a single hedge at leg 4. E.g. six legs print two
        // hedges, five legs one.
        boolean isRatioSpread = (strategy.getLegCount() > 5);

        Tradable tr1 = getLegTradable(strategy, 0);
        Tradable tr2 = getLegTradable(strategy, 2);
        StrategyLeg leg1 = getLeg(strategy, 4);
        StrategyLeg leg2 = isRatioSpread ? getLeg(strategy, 5) : null;

        if (isRatioSpread) {

            // {4} to {7} describe the first hedge at leg 4 and {8} to {11} the second at leg 5.
            return MessageFormat.format(bundle.getString(ratioDisplay), getTradableLabel(tr1), getOptionDescription(tr1), getTradableLabel(tr2), getOptionDescription(tr2),
                    getBuySellCode(leg1), getTradableLabel(getLegInstrument(leg1)), getLegDelta(leg1), getLegPrice(leg1), getBuySellCode(leg2), getTradableLabel(getLegInstrument(leg2)),
                    getLegDelta(leg2), getLegPrice(leg2));

        } else {

            return MessageFormat.format(bundle.getString(simpleDisplay), getTradableLabel(tr1), getOptionDescription(tr1), getTradableLabel(tr2), getOptionDescription(tr2),
                    getBuySellCode(leg1), getTradableLabel(getLegInstrument(leg1)), getLegDelta(leg1), getLegPrice(leg1));
        }
    }

    private String formatRatioSpreadLegs(Strategy strategy, String string) {

        Tradable tr1 = getLegTradable(strategy, 0);
        Tradable tr2 = getLegTradable(strategy, 1);
        StrategyLeg leg = getLeg(strategy, 2);

        // {3} and {4} are the adjusted ratios of legs 0 and 1 and the hedge at leg 2 fills {5} to
        // {8}; e.g. volumes 100 and 200 on an exchange that scales print 1 and 2.
        return MessageFormat.format(bundle.getString(string), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2), getLegVolumeRatio(strategy, 0),
                getLegVolumeRatio(strategy, 1), getBuySellCode(leg), getTradableLabel(getLegInstrument(leg)), getLegDelta(leg), getLegPrice(leg));
    }

    private String formatConditionalCurveLegs(Strategy strategy, String string) {

        Tradable spread = getLegTradable(strategy, 0);
        Tradable condition = getLegTradable(strategy, 1);
        StrategyLeg leg1 = getLeg(strategy, 2);

        // {0} and {1} are leg 0's short name and label, {2} and {3} leg 1's, {4} and {5} their
        // descriptions, {6} is C for subtype 0 and P for anything else, {7} and {8} the adjusted
        // volumes, and {9} to {12} the hedge at leg 2.
        return MessageFormat.format(bundle.getString(string), getShortName(spread), getTradableLabel(spread), getShortName(condition), getTradableLabel(condition),
                getOptionDescription(spread), getOptionDescription(condition), spread.getSubtype() == 0 ? "C" : "P", getLegVolume(strategy, 0), getLegVolume(strategy, 1),
                getBuySellCode(leg1), getTradableLabel(getLegInstrument(leg1)), getLegDelta(leg1), getLegPrice(leg1));
    }

    private String formatLadderVsUnderlying(Strategy strategy, String string) {

        Tradable tr1 = getLegTradable(strategy, 0);
        Tradable tr2 = getLegTradable(strategy, 1);
        Tradable tr3 = getLegTradable(strategy, 2);
        StrategyLeg leg1 = getLeg(strategy, 3);

        // {1} to {3} are the descriptions of legs 0 to 2 and the hedge at leg 3 fills {4} to {7}.
        return MessageFormat.format(bundle.getString(string), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2), getOptionDescription(tr3), getBuySellCode(leg1),
                getTradableLabel(getLegInstrument(leg1)), getLegDelta(leg1), getLegPrice(leg1));
    }

    private String formatCondorVsUnderlying(Strategy strategy, String string) {

        Tradable tr1 = getLegTradable(strategy, 0);
        Tradable tr2 = getLegTradable(strategy, 1);
        Tradable tr3 = getLegTradable(strategy, 2);
        Tradable tr4 = getLegTradable(strategy, 3);
        StrategyLeg leg1 = getLeg(strategy, 4);

        // {1} to {4} are the descriptions of legs 0 to 3 and the hedge at leg 4 fills {5} to {8}.
        return MessageFormat.format(bundle.getString(string), getTradableLabel(tr1), getOptionDescription(tr1), getOptionDescription(tr2), getOptionDescription(tr3),
                getOptionDescription(tr4), getBuySellCode(leg1), getTradableLabel(getLegInstrument(leg1)), getLegDelta(leg1), getLegPrice(leg1));
    }

    private String formatStraddleStrip(Strategy strategy, String string, String string2) {

        // The local catch turns any failure into the date, so errors here never reach
        // formatStrategy's error log.
        try {
            // Straddles are read at every other leg, 0, 2, 4 and 6, with the first hedge at leg 8;
            // ten or more legs add a second hedge at leg 9.
            boolean isSpread = (strategy.getLegCount() > 9);

            Tradable tr1 = getLegTradable(strategy, 0);
            Tradable tr2 = getLegTradable(strategy, 2);
            Tradable tr3 = getLegTradable(strategy, 4);
            Tradable tr4 = getLegTradable(strategy, 6);
            StrategyLeg leg1 = getLeg(strategy, 8);
            StrategyLeg leg2 = (isSpread) ? getLeg(strategy, 9) : null;

            // Use the compact display unless the strip's option descriptions differ
            String tr1Code = getOptionDescription(tr1);
            // These codes both decide between the compact and template forms and fill the compact
            // text.
            String tr2Code = getOptionDescription(tr2);
            String tr3Code = getOptionDescription(tr3);
            String tr4Code = getOptionDescription(tr4);

            boolean simpleDisplay = true;

            // The compact display is kept only when all four straddle codes match, since it
            // prints the first code alone.
            if (!tr1Code.equals(tr2Code) || !tr3Code.equals(tr1Code)) {
                simpleDisplay = false;
            } else {
                if (!tr3Code.equals(tr4Code)) {
                    simpleDisplay = false;
                }
            }

            // Differing codes use the bundle template with a label and description for each
            // straddle; matching codes use the compact text built below.
            if (isSpread) {
                if (!simpleDisplay) {
                    // {0} to {7} alternate label and description for the four straddles, {8} to
                    // {11} are the first hedge and {12} to {15} the second.
                    return MessageFormat.format(bundle.getString(string2), getTradableLabel(tr1), getOptionDescription(tr1), getTradableLabel(tr2), getOptionDescription(tr2),
                            getTradableLabel(tr3), getOptionDescription(tr3), getTradableLabel(tr4), getOptionDescription(tr4), getBuySellCode(leg1), getTradableLabel(getLegInstrument(leg1)),
                            getLegDelta(leg1), getLegPrice(leg1), getBuySellCode(leg2), getTradableLabel(getLegInstrument(leg2)), getLegDelta(leg2), getLegPrice(leg2));

                } else {

                    // Compact form: the four root codes joined by |, a fixed 1:1:1:1:1:1:1:1
                    // ratio, the shared code, then each hedge as side, label, the Greek delta
                    // sign, delta and price. This text is built here, not read from the bundle.
                    return new StringBuilder(getRootCode(tr1)).append("|").append(getRootCode(tr2)).append("|").append(getRootCode(tr3)).append("|").append(getRootCode(tr4)).append(" 1:1:1:1:1:1:1:1 ")
                            .append(tr1Code).append(" STRDL STRIP vs ").append(getBuySellCode(leg1)).append(" ").append(getTradableLabel(getLegInstrument(leg1))).append(" " + "\u0394" + " ")
                            .append(getLegDelta(leg1)).append(" ").append(getLegPrice(leg1)).append(" vs ").append(getBuySellCode(leg2)).append(" ").append(getTradableLabel(getLegInstrument(leg2)))
                            .append(" " + "\u0394" + " ").append(getLegDelta(leg2)).append(" ").append(getLegPrice(leg2)).toString();
                }
            } else {
                if (!simpleDisplay) {
                    // Same straddle arguments as the spread template, with only the one hedge at
                    // leg 8 in {8} to {11}.
                    return MessageFormat.format(bundle.getString(string), getTradableLabel(tr1), getOptionDescription(tr1), getTradableLabel(tr2), getOptionDescription(tr2),
                            getTradableLabel(tr3), getOptionDescription(tr3), getTradableLabel(tr4), getOptionDescription(tr4), getBuySellCode(leg1), getTradableLabel(getLegInstrument(leg1)),
                            getLegDelta(leg1), getLegPrice(leg1));
                } else {

                    return new StringBuilder(getRootCode(tr1)).append("|").append(getRootCode(tr2)).append("|").append(getRootCode(tr3)).append("|").append(getRootCode(tr4)).append(" 1:1:1:1:1:1:1:1 ")
                            .append(tr1Code).append(" STRDL STRIP vs ").append(getBuySellCode(leg1)).append(" ").append(getTradableLabel(getLegInstrument(leg1))).append(" " + "\u0394" + " ")
                            .append(getLegDelta(leg1)).append(" ").append(getLegPrice(leg1)).toString();
                }
            }
        } catch (Exception e) {
            return strategy.getDate();
        }
    }

    private String formatStraddleStripPlain(Strategy strategy, String string) {

        // Builds the compact strip text from the root codes of legs 0, 2, 4 and 6 and leg 0's
        // description, with no hedge part; it has no local catch, so a failure reaches
        // formatStrategy.
        Tradable tr1 = getLegTradable(strategy, 0);
        Tradable tr2 = getLegTradable(strategy, 2);
        Tradable tr3 = getLegTradable(strategy, 4);
        Tradable tr4 = getLegTradable(strategy, 6);

        return new StringBuilder(getRootCode(tr1)).append("|").append(getRootCode(tr2)).append("|").append(getRootCode(tr3)).append("|").append(getRootCode(tr4)).append(" 1:1:1:1:1:1:1:1 ")
                .append(getOptionDescription(tr1)).append(" STRDL STRIP").toString();
    }

    private String formatStripVsUnderlying(Strategy strategy, String simpleDisplay, String ratioDisplay) {

        // More than five legs switches to the ratio template with leg 5 as a second hedge.
        boolean isRatioSpread = (strategy.getLegCount() > 5);

        Tradable tr1 = getLegTradable(strategy, 0);
        Tradable tr2 = getLegTradable(strategy, 1);
        Tradable tr3 = getLegTradable(strategy, 2);
        Tradable tr4 = getLegTradable(strategy, 3);
        StrategyLeg leg1 = getLeg(strategy, 4);
        StrategyLeg leg2 = (isRatioSpread) ? getLeg(strategy, 5) : null;

        if (isRatioSpread) {

            // {0} to {3} are the root symbols of legs 0 to 3, {4} to {7} their adjusted volumes,
            // {8} leg 0's description alone, {9} to {12} the hedge at leg 4 and {13} to {16} the
            // hedge at leg 5.
            return MessageFormat.format(bundle.getString(ratioDisplay), getRootSymbol(tr1), getRootSymbol(tr2), getRootSymbol(tr3), getRootSymbol(tr4), getLegVolume(strategy, 0),
                    getLegVolume(strategy, 1), getLegVolume(strategy, 2), getLegVolume(strategy, 3), getOptionDescription(tr1), getBuySellCode(leg1), getTradableLabel(getLegInstrument(leg1)),
                    getLegDelta(leg1), getLegPrice(leg1), getBuySellCode(leg2), getTradableLabel(getLegInstrument(leg2)), getLegDelta(leg2), getLegPrice(leg2));

        } else {

            return MessageFormat.format(bundle.getString(simpleDisplay), getRootSymbol(tr1), getRootSymbol(tr2), getRootSymbol(tr3), getRootSymbol(tr4), getLegVolume(strategy, 0),
                    getLegVolume(strategy, 1), getLegVolume(strategy, 2), getLegVolume(strategy, 3), getOptionDescription(tr1), getBuySellCode(leg1), getTradableLabel(getLegInstrument(leg1)),
                    getLegDelta(leg1), getLegPrice(leg1));
        }
    }

    /**
     * Generic method for building up strategy names.
     *
     * @param strategy
     *            the strategy to generate a name for.
     * @param strategyName
     *            the strategy code appended after the leg ratios, or null for none.
     * @param showBuySell
     *            show buy and sell for each leg.
     * @param showPutCalls
     *            show put and calls for each leg.
     * @param showUnderlyingBuySell
     *            show buy and sell for underlying legs.
     *
     * @return the legs, ratios and underlying legs spliced together, or a data integrity error text if the strategy is
     *         null.
     */
    private String formatStrategyLegs(Strategy strategy, String strategyName, boolean showBuySell, boolean showPutCalls, boolean showUnderlyingBuySell) {
        // Returns a fixed error text instead of throwing when no strategy is given.
        if (strategy == null) {
            return "<data integrity error>";
        }

        // futureLegNo starts at the leg count, so with no future leg every leg is printed in the
        // option loop and the hedge loop adds nothing.
        int futureLegNo = strategy.getLegCount();
        int legCount = futureLegNo;

        // Find the first future leg in the list
        for (int i = 0; i < futureLegNo; i++) {
            StrategyLeg leg = getLeg(strategy, i);

            // If leg is null assume no legs exist greater than this
            if (leg == null) {
                break;
            }

            Tradable tr = leg.getTradable();
            // Example: legs call, put, future give futureLegNo 2 and legCount 3, so two legs are
            // printed with their prices and one as a hedge.
            if (tr != null && tr.getTradableType() == Type.FUTURE) {
                futureLegNo = i;
                break;
            }
        }

        // Four or more legs before the first future switch those legs to root codes; three or more
        // legs from the first future on switch the hedges to root codes.
        boolean hasManyFutLegs = (futureLegNo >= 4 ? true : false);
        boolean hasManyOtherLegs = (legCount - futureLegNo >= 3 ? true : false);

        // The output starts with the strategy's name, and each later part is preceded by a space.
        StringBuilder formattedName = new StringBuilder(strategy.getName());
        // The int argument only sets the initial capacity; the builder starts empty and collects
        // the ratios.
        StringBuilder strategyFormat = new StringBuilder(futureLegNo);

        StrategyLeg leg;
        String tradeDir, putCall, tradableLabel, dynamicSuffix, price, legCode, shortName;

        for (int i = 0; i < futureLegNo; i++) {
            leg = strategy.getLeg(i);
            Tradable tr = leg.getTradable();
            shortName = getShortName(tr);
            // Any side other than BUY prints S; with showBuySell off the code is empty, so the leg
            // text starts with a space.
            tradeDir = showBuySell ? (leg.getBuySell().equals(Side.BUY) ? "B" : "S") : "";
            // Subtype 0 prints C and any other subtype P.
            putCall = showPutCalls ? (tr.getSubtype() == 0 ? "C" : "P") : "";
            // The letter is added only to option legs, and with showPutCalls off an option leg
            // still gets a trailing space.
            dynamicSuffix = (tr instanceof Option) ? " " + putCall : "";

            tradableLabel = hasManyFutLegs ? getRootCode(tr) : getTradableLabel(tr);
            price = leg.getRawPrice();
            // Example: side B, short name ABC, label Z5, raw price 12.5 and a call give "B ABC Z5
            // 12.5 C".
            legCode = tradeDir + " " + shortName + " " + tradableLabel + " " + price + dynamicSuffix;

            formattedName.append(" ").append(legCode);

            if (i != 0) {
                strategyFormat.append(':');
            }

            // Ratios are joined by colons, e.g. volumes 100, 100 and 200 on an exchange that
            // scales give 1:1:2.
            strategyFormat.append(adjustVolume(strategy, leg.getVolumeRatio()));
        }

        formattedName.append(" ").append(strategyFormat.toString());

        // Append the strategy code, then the legs from the first future on
        // with their delta and price
        if (strategyName != null) {
            formattedName.append(" ").append(strategyName);
        }

        for (int i = futureLegNo; i < legCount; i++) {
            leg = getLeg(strategy, i);
            Tradable tr = null;
            if (leg != null) {
                tr = leg.getTradable();
            }

            shortName = getShortName(tr);
            // getBuySellCode prints the side's short name, or "?" for a missing leg.
            tradeDir = showUnderlyingBuySell ? getBuySellCode(leg) : "";
            tradableLabel = hasManyOtherLegs ? getRootCode(tr) : getTradableLabel(tr);
            // Each hedge appends " vs. ", the side, short name, label, the Greek delta sign
            // directly followed by the delta, then the price; a missing leg prints "?" for delta
            // and price.
            formattedName.append(" vs." + ' ').append(tradeDir).append(" ").append(shortName).append(" ").append(tradableLabel).append(" " + "\u0394" + "").append(getLegDelta(leg)).append(" ")
                    .append(getLegPrice(leg));
        }

        return formattedName.toString();
    }

    /**
     * @param strategy
     *            the strategy to generate a signature from.
     *
     * @return a string describing every leg of the strategy
     */
    public String getSignature(Strategy strategy) {
        // The computed capacity is only a size hint for the builder.
        StringBuilder signature = new StringBuilder(strategy.getLegCount() * 10);

        int legCount = strategy.getLegCount();

        for (int i = 0; i < legCount; i++) {
            StrategyLeg leg = getLeg(strategy, i);

            // Only commodity tradables are described; a missing leg or any other tradable adds the
            // unknown text, and still gets a separator after it.
            if (getLegInstrument(leg) instanceof CommodityTradable) {

                CommodityTradable tr = (CommodityTradable) getLegInstrument(leg);
                String expiryMonthCode = getExpiryMonthCode(tr);
                String expiryYearCode = getExpiryYearCode(tr);
                // In volatility strategies, future legs never show a ratio in their prefix.
                String prefix = getLegPrefix(strategy, leg, strategy.isInCategory(StrategyCategory.VOLATILITY));
                String instrumentCode = tr.getCommodity2().getSymbol();
                Type tradableType = tr.getTradableType();

                switch (tradableType) {
                    case FUTURE: {
                        signature.append(MessageFormat.format(bundle.getString("SignatureFutureLeg"), prefix, instrumentCode, expiryMonthCode, expiryYearCode));
                        break;
                    }

                    case OPTION: {
                        // The week suffix is computed only for options and fills {5} of the call
                        // and put templates.
                        String weekPostfix = getWeekSuffix(tr);

                        // Subtypes other than 0 and 1 append nothing for the leg, though a
                        // separator still follows it.
                        switch (tr.getSubtype()) {
                            case 0:
                                signature.append(MessageFormat.format(bundle.getString("SignatureCallLeg"), prefix, instrumentCode, expiryMonthCode, expiryYearCode,
                                        getOptionDescription(tr), weekPostfix));
                                break;

                            case 1:
                                signature.append(MessageFormat.format(bundle.getString("SignaturePutLeg"), prefix, instrumentCode, expiryMonthCode, expiryYearCode,
                                        getOptionDescription(tr), weekPostfix));
                                break;
                        }

                        break;
                    }

                    case DAILY_PROMPTS: {
                        signature.append(MessageFormat.format(bundle.getString("SignatureLme"), prefix, instrumentCode, expiryMonthCode, expiryYearCode));
                        break;
                    }

                    case STRATEGY: {
                        // Nested strategies reuse the LME template with empty month and year, then
                        // append the tradable's short display name directly after it.
                        signature.append(MessageFormat.format(bundle.getString("SignatureLme"), prefix, instrumentCode, "", "")).append(tr.getShortDisplayName());
                        break;
                    }

                    default: {
                        signature.append(bundle.getString("SignatureUnknown"));
                        break;
                    }
                }
            } else {
                signature.append(bundle.getString("SignatureUnknown"));
            }

            // No separator after the last leg
            if (i + 1 != legCount) {
                // With three legs the output reads leg SEP leg SEP leg, with single spaces around
                // each separator text.
                signature.append(' ').append(bundle.getString("SignatureLegSeperator")).append(' ');
            }
        }

        return signature.toString();
    }

    public String getExpiryMonthCode(CommodityTradable tr) {
        try {
            // The key is built from the contract's expiry month; a missing key is logged and gives
            // an empty string rather than an exception.
            return bundle.getString("ExpiryMonthCode_" + tr.getContractMonths().getExpiryMonth());
        } catch (MissingResourceException e) {
            logger.error("Contract = " + tr, e);
            return "";
        }
    }

    /**
     * @return the week suffix such as W2, or an empty string if the contract is not a weekly one.
     */
    public String getWeekSuffix(CommodityTradable tr) {
        try {
            Contract contract = tr.getContractMonths();
            // Contracts that are not extended contracts get no week suffix.
            if (!(contract instanceof ExtendedContract)) {
                return "";
            }
            return "W" + ((ExtendedContract) contract).getStrikeCount();
        } catch (MissingResourceException e) {
            logger.error("Contract = " + tr, e);
            return "";
        }
    }

    public String getExpiryYearCode(CommodityTradable tr) {
        // Only the last digit of the expiry year selects the key: 2015 looks up ExpiryYearCode_5,
        // so years ten apart share a code.
        String year = String.valueOf(tr.getContractMonths().getExpiryYear());
        try {
            return bundle.getString("ExpiryYearCode_" + year.charAt(year.length() - 1));
        } catch (MissingResourceException e) {
            logger.error("Contract = " + tr, e);
            return "";
        }
    }

    /**
     * Divides the volume by 100 when StrategyUtils reports the strategy's exchange and the volume is a whole multiple
     * of 100.
     *
     * @param volume
     *            the volume to scale
     *
     * @return the new volume, or the given one if it is not scaled.
     */
    private int adjustVolume(Strategy strategy, int volume) {
        // Example: on an exchange StrategyUtils recognises, 300 becomes 3 while 150 stays 150; 0
        // also passes the test and stays 0.
        if (StrategyUtils.usesKnownExchange(strategy) && (volume % 100) == 0) {
            return (volume / 100);
        }
        return volume;
    }

    public String getLegPrefix(Strategy strategy, StrategyLeg leg, boolean mustNotBeHedged) {
        // Sides other than BUY and SELL leave the prefix empty, though a ratio may still be added.
        String legPrefix = "";
        Side buySell = leg.getBuySell();
        // The ratio is scaled by adjustVolume, so 200 on an exchange that scales counts as 2.
        int ratioQuantity = adjustVolume(strategy, leg.getVolumeRatio());

        if (buySell == Side.BUY) {
            legPrefix = bundle.getString("BuyLeg");
        } else if (buySell == Side.SELL) {
            legPrefix = bundle.getString("SellLeg");
        }

        // With mustNotBeHedged set, future legs never show a ratio; every other leg shows it when
        // it is above one. E.g. a sell leg of volume 300 on an exchange that scales gives the sell
        // text followed by 3.
        if (!mustNotBeHedged || !(leg.getTradable() instanceof Future)) {
            // Only show ratios above one
            if (ratioQuantity > 1) {
                legPrefix = legPrefix + ratioQuantity;
            }
        }

        return legPrefix;
    }

    /**
     *
     * @param strategy
     *            the strategy to obtain the leg from
     * @param legNo
     *            the leg index
     *
     * @return the tradable or null if the index is invalid
     */
    private Tradable getLegTradable(Strategy strategy, int legNo) {
        // Out-of-range indexes, negative or past the last leg, give null instead of throwing,
        // which lets formatters ask for legs a strategy may not have.
        Tradable tr = null;

        int legCount = strategy.getLegCount();
        if (legNo >= 0 && legNo < legCount) {
            StrategyLeg leg = strategy.getLeg(legNo);
            if (leg != null) {
                tr = leg.getTradable();
            }
        }

        return tr;
    }

    /**
     *
     * @param strategy
     *            the strategy object to obtain the leg from
     * @param legNo
     *            the 0-based leg number
     *
     * @return returns the leg or null if the leg is invalid
     */
    private StrategyLeg getLeg(Strategy strategy, int legNo) {
        // Same bounds check as getLegTradable; callers print "?" or empty text for the null it
        // returns.
        StrategyLeg leg = null;

        int legCount = strategy.getLegCount();
        if (legNo >= 0 && legNo < legCount) {
            leg = strategy.getLeg(legNo);
        }

        return leg;
    }

    /**
     *
     * @param strategy
     *            the strategy object to obtain the leg from
     * @param legNo
     *            the leg no to use
     *
     * @return the adjusted leg volume ratio or zero if the leg does not exist
     */
    private int getLegVolume(Strategy strategy, int legNo) {
        // A missing leg counts as volume 0 rather than throwing.
        int volume = 0;

        int legCount = strategy.getLegCount();
        if (legNo >= 0 && legNo < legCount) {
            StrategyLeg leg = strategy.getLeg(legNo);
            if (leg != null) {
                volume = adjustVolume(strategy, leg.getVolumeRatio());
            }
        }

        return volume;
    }

    /**
     *
     * @param strategy
     *            the strategy object to obtain the leg from
     * @param legNo
     *            the leg no to use
     *
     * @return the adjusted leg volume ratio or zero if the leg does not exist
     */
    private int getLegVolumeRatio(Strategy strategy, int legNo) {
        // Computes the same adjusted ratio as getLegVolume; the ratio-spread branches and
        // formatRatioSpreadLegs call this one.
        int volume = 0;

        int legCount = strategy.getLegCount();
        if (legNo >= 0 && legNo < legCount) {
            StrategyLeg leg = strategy.getLeg(legNo);
            if (leg != null) {
                volume = adjustVolume(strategy, leg.getVolumeRatio());
            }
        }

        return volume;
    }

    private String getLegName(Strategy strategy, int legNo) {
        Tradable tr = getLegTradable(strategy, legNo);

        // Identity comparison: a leg whose tradable is the strategy itself is printed as "?".
        if (tr == strategy) {
            return "?";
        }

        // A missing leg gives null here, which getTradableLabel turns into an empty string.
        return getTradableLabel(tr);
    }

    private String getTradableLabel(Tradable tr) {
        StringBuilder tradableLabel = new StringBuilder();

        if (tr instanceof Option) {
            Option option = (Option) tr;
            Contract contract = option.getContract();
            // Options are labelled by their contract's short display name rather than their own.
            tradableLabel.append(contract.getShortDisplayName());

            // Daily and overnight options take precedence over the weekly marker; e.g. a weekly
            // contract ABC with strike count 3 gives "ABC W 3", with a space, unlike formatter 33
            // and getWeekSuffix.
            if (option.getOptionType2() == OptionType.DAILY_OPTION) {
                tradableLabel.append("D");
            } else if (option.getOptionType2() == OptionType.OVERNIGHT_OPTION) {
                tradableLabel.append("O");
            } else if (contract instanceof ExtendedContract) {
                ExtendedContract ec = (ExtendedContract) contract;
                tradableLabel.append("W ").append(ec.getStrikeCount());
            }
        } else if (tr != null) {
            // Non-options use their own short display name, and null gives an empty label.
            tradableLabel.append(tr.getShortDisplayName());
        }

        return tradableLabel.toString();
    }

    /**
     * Returns the 'root' symbol of the instrument's contract for options and futures.
     *
     * @param tr
     *            the tradable; other kinds fall back to the tradable label.
     *
     * @return the contract symbol, or null if the contract is missing
     */
    private String getRootCode(Tradable tr) {

        // Null tradables and anything other than an option or future fall back to
        // getTradableLabel, so null gives an empty string; an option or future with no contract
        // gives null.
        Contract c = null;

        if (tr instanceof Option) {

            c = ((Option) tr).getContract();
        } else if (tr instanceof Future) {

            c = ((Future) tr).getContract();

        } else {
            return getTradableLabel(tr);
        }

        return (c != null) ? c.getSymbol() : null;
    }

    /**
     * @param tr
     *            the option or future to read the contract symbol from
     * @return
     */
    private String getRootSymbol(Tradable tr) {
        // Same dispatch as getRootCode, but a null contract makes c.getSymbol() throw a
        // NullPointerException instead of returning null.
        Contract c = null;

        if (tr instanceof Option) {
            c = ((Option) tr).getContract();
        } else if (tr instanceof Future) {
            c = ((Future) tr).getContract();
        } else {
            return getTradableLabel(tr);
        }
        return c.getSymbol();
    }

    private String getOptionDescription(Tradable treadable) {
        // Priority: the option's code, then its volatility rendered through the underlying's price
        // format, then an empty string; a null tradable or non-option gives "?".
        if (treadable != null && treadable instanceof Option) {
            Option op = (Option) treadable;
            String code = op.getCode();
            if (code != null) {
                return code;
            }

            TradableMarker underlying = op.getUnderlying();
            if (underlying != null) {
                PriceFormat formatter = underlying.getPriceFormat();
                // The volatility is converted with toPrice and rendered with formatPrice of the
                // underlying's PriceFormat.
                return formatter.formatPrice(formatter.toPrice(op.getVolatility()));
            }

            return "";
        }
        return "?";
    }

    private String getShortName(Tradable tr) {
        // The commodity's short display name, or an empty string for a missing tradable.
        return (tr != null) ? tr.getCommodity2().getShortDisplayName() : "";
    }

    /** @return the leg's buy/sell code, or ? if there is no leg. */
    private String getBuySellCode(StrategyLeg leg) {
        String code = "?";
        if (leg != null) {
            // The side's own short name is printed, not a bundle text.
            code = leg.getBuySell().getShortName();
        }
        return code;
    }

    /** @return the leg's raw price, or ? if there is no leg. */
    private String getLegPrice(StrategyLeg leg) {
        String code = "?";
        if (leg != null) {
            // The leg's raw price text is printed as is, with no price formatting.
            code = leg.getRawPrice();
        }
        return code;
    }

    /** @return the leg's delta, or ? if there is no leg. */
    private String getLegDelta(StrategyLeg leg) {
        String code = "?";
        if (leg != null) {
            // The int delta is printed as plain digits through intToString.
            code = intToString(leg.getDelta());
        }
        return code;
    }

    /** @return the leg's tradable, or null if there is no leg. */
    private Tradable getLegInstrument(StrategyLeg leg) {
        Tradable tr = null;
        if (leg != null) {
            // Lets callers pass a possibly missing leg straight from getLeg.
            tr = leg.getTradable();
        }
        return tr;
    }

    /** Formats a strategy of one type into a display name. */
    private interface Formatter {
        /**
         * Implementations may throw on missing legs; formatStrategy catches the exception and
         * falls back to the date.
         */
        String format(Strategy strategy);
    }

    /**
     * Filled by formatStrategy with each unmapped subtype after its first warning and never
     * cleared, so it grows by at most one entry per distinct subtype.
     */
    private Set<Integer> warnedLegacyIds = new HashSet<Integer>();

}
