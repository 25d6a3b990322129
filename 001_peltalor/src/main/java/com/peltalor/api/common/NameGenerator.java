/*
 * Builds short, human-readable names for exchange tradables, and above all for multi-leg
 * strategies, from patterns and codes held in a resource bundle. One instance, created when the
 * class loads, holds a map from strategy subtype to formatter. getShortDisplayName tries that map
 * first, then a large switch on the subtype, and last the strategy's own date string. Most
 * formatters take option legs and a hedge leg from fixed positions and pass their dates, strikes,
 * side, delta and raw price to MessageFormat, so each pattern's placeholder order must match the
 * argument order used here. getAbbreviatedName builds a separate per-leg signature, and
 * getTypeDescription names the type of a single tradable.
 */
package com.peltalor.api.common;

import com.peltalor.api.Side;
import com.peltalor.api.Contract;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.DeliveryWeek;
import com.peltalor.api.Exchange;
import com.peltalor.api.Future;
import com.peltalor.api.Option;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.Session;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.StrategyUtils;
import com.peltalor.api.Tradable;
import com.peltalor.api.Underlying;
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
 * Class to generate user presentable names for strategies and other exchange tradables.
 * Strategies with a registered formatter for their subtype are named by that formatter.
 */
@SuppressWarnings("nls")
public class NameGenerator
{
    /**
     * Loaded once when the class initialises. Every lookup goes through ResourceBundle.getString,
     * which throws MissingResourceException for an absent key. Formatter calls from
     * getShortDisplayName turn that into the date fallback. The month and year code lookups catch
     * it themselves. Other callers see the exception.
     */
    protected static ResourceBundle bundle = ResourceBundle.getBundle( "com.peltalor.api.common.api_common_resources" );
    private static final Logger logger = Logger.getLogger( NameGenerator.class );
    
    /**
     * Built when the class loads, so the private constructor has filled the formatter map before
     * getInstance can hand the object out.
     */
    private static NameGenerator INSTANCE = new NameGenerator();
    /**
     * Keyed by strategy subtype. A subtype found here is named by its formatter and never reaches
     * the switch in getShortDisplayName. Several subtypes share one helper with different bundle
     * keys, and no method here changes the map after the constructor.
     */
    Map<Integer,Formatter> formatters = new HashMap<Integer, Formatter>();
    /**
     * Holds the subtypes that have already logged the fallback-formatting warning, so each
     * unmapped subtype is warned about at most once per instance.
     */
    private Set<Integer> onceOnlyWarning = new HashSet<Integer>();

    /**
     * Names one strategy. Each implementation picks a bundle pattern key and a helper that
     * collects arguments from fixed leg positions.
     */
    private interface Formatter 
    {
        String format ( Strategy s );
    }

    /**
     * Always returns the same instance, created when the class loads.
     */
    public static NameGenerator getInstance ()
    {
        return INSTANCE;
    }
    
    /**
     * Returns a bundle label for the tradable's type. Options split on subtype: 0 gives the Call
     * label, 1 the Put label and any other value the generic Option label. Strategies are named by
     * StrategyUtils with the given session. A type not listed yields an empty string.
     */
    public String getTypeDescription ( Session session, Tradable tradable )
    {
        switch ( tradable.getType() )
        {
            case CASH : return bundle.getString( "Cash" );
            
            case FUTURE : return bundle.getString( "Future" );
            
            case OPTION : 
            {
                switch ( tradable.getSubtype() )
                {
                    case 0 : return bundle.getString( "Call" );
                    case 1 : return bundle.getString( "Put" );
                    default : return bundle.getString( "Option" );
                }
            }
            
            case DAILY_PROMPTS : return bundle.getString( "DailyPrompts" );
            
            case STRATEGY : return StrategyUtils.getStrategyName( session, (Strategy) tradable );
            
            case SETTLEMENT : return bundle.getString( "Settlement" );
            
            default : return "";
        }
    }
    
    /**
     * Renders the delta as a plain decimal integer with no scaling, so 250 becomes "250" and -30
     * becomes "-30".
     */
    private String formatDelta(int deltaWithin1000bounds)
    {
        return "" + deltaWithin1000bounds;
    }

    /**
     * Registers one formatter per supported subtype. Entries differ mainly in the helper and the
     * bundle key. The helper fixes the expected leg layout: how many options come before the hedge
     * leg, and whether a second hedge leg is read. The key's placeholders must line up with that
     * helper's argument order. Putting a subtype number twice replaces the earlier entry, as with
     * any HashMap put.
     */
    private NameGenerator ()
    {
        // Layout is leg 0 as the option and leg 1 as the hedge. The pattern gets the option date
        // and strike, then the hedge side, date, delta and raw price.
        formatters.put( 43,   new Formatter () { public String format ( Strategy s ) { return getOneOptionOneFutureFormattedName ( s, "FormatVolatilityCall");}});
        formatters.put( 44,   new Formatter () { public String format ( Strategy s ) { return getOneOptionOneFutureFormattedName ( s, "FormatVolatilityPut");}});
        // Two options at legs 0 and 1 share leg 0's date, and leg 2 is the hedge.
        formatters.put( 81,   new Formatter () { public String format ( Strategy s ) { return getTwoOptionsOneFutureFormattedName ( s, "FormatStrangleVsUnderlying" );}});
        formatters.put( 12,   new Formatter () { public String format ( Strategy s ) { return getTwoOptionsOneFutureFormattedName ( s, "FormatCallSpreadVsUnderlying" );}});
        formatters.put( 32,   new Formatter () { public String format ( Strategy s ) { return getTwoOptionsOneFutureFormattedName ( s, "FormatPutSpreadVsUnderlying" );}});
        formatters.put( 79,   new Formatter () { public String format ( Strategy s ) { return getTwoOptionsOneFutureFormattedName ( s, "FormatCallCalendarVsUnderlying" );}});
        formatters.put( 80,   new Formatter () { public String format ( Strategy s ) { return getTwoOptionsOneFutureFormattedName ( s, "FormatPutCalendarVsUnderlying" );}});
        // Diagonal layouts give each of the two options its own date and strike, with the hedge at
        // leg 2.
        formatters.put( 48, 
                              new Formatter () { public String format ( Strategy s ) { return getTwoOptionsDatesOneFutureFormattedName ( s, "FormatCallDiagonalCalendarSpreadVsUnderlying" );}});
        formatters.put( 49, 
                              new Formatter () { public String format ( Strategy s ) { return getTwoOptionsDatesOneFutureFormattedName ( s, "FormatPutDiagonalCalendarSpreadVsUnderlying" );}});
        // Three option strikes from legs 0 to 2 and one date from leg 0, with the hedge at leg 3.
        formatters.put( 86,   new Formatter () { public String format ( Strategy s ) { return getThreeOptionsOneFutureFormattedName ( s, "FormatCallButterflyVsUnderlying" );}});
        formatters.put( 11, 
                              new Formatter () { public String format ( Strategy s ) { return getThreeOptionsOneFutureFormattedName ( s, "FormatOptionVolatilityCallSpreadVsPut" );}});
        formatters.put( 31, 
                              new Formatter () { public String format ( Strategy s ) { return getThreeOptionsOneFutureFormattedName ( s, "FormatOptionVolatilityPutSpreadVsCall" );}});
        formatters.put( 87, 
                              new Formatter () { public String format ( Strategy s ) { return getThreeOptionsOneFutureFormattedName ( s, "FormatPutButterflyVsUnderlying" );}});
        // The butterfly helper reads only three option legs and no hedge leg. The put and call
        // entries differ only in the bundle key.
        formatters.put( 2,    new Formatter () { public String format ( Strategy s ) { return getButterflyFormattedName ( s, "FormatButterflyPut" );}});
        formatters.put( 1,    new Formatter () { public String format ( Strategy s ) { return getButterflyFormattedName ( s, "FormatButterflyCall" );}});
        // Prints a single strike from leg 0 and takes the hedge from leg 2, so leg 1 is not read.
        formatters.put( 34,   new Formatter () { public String format ( Strategy s ) { return getTwoOptionsOneFutureOneStrikeFormattedName ( s, "FormatStraddleVsUnderlying" );}});
        // Condor strikes are always passed in leg order, whatever the exchange.
        formatters.put( 15,   new Formatter () { public String format ( Strategy s ) { return getCondorFormattedName ( s, "FormatCondorPut" );}});
        formatters.put( 16,   new Formatter () { public String format ( Strategy s ) { return getCondorFormattedName ( s, "FormatCondorCall" );}});
        // Four option strikes with the hedge at leg 4.
        formatters.put( 88,   new Formatter () { public String format ( Strategy s ) { return getFourOptionsOneFutureFormattedName ( s, "FormatCallCondorVsUnderlying" );}});
        formatters.put( 89,   new Formatter () { public String format ( Strategy s ) { return getFourOptionsOneFutureFormattedName ( s, "FormatPutCondorVsUnderlying" );}});
        formatters.put( 28,   new Formatter () { public String format ( Strategy s ) { return getThreeOptionsOneFutureFormattedName ( s, "FormatCallLadderVsUnderlying" );}});
        formatters.put( 27,   new Formatter () { public String format ( Strategy s ) { return getThreeOptionsOneFutureFormattedName ( s, "FormatPutLadderVsUnderlying" );}});
        formatters.put( 82,   new Formatter () { public String format ( Strategy s ) { return getThreeOptionsOneFutureFormattedName ( s, "FormatPutLadderVsUnderlying" );}});
        // Subtypes 106 and 25 both use the FormatPutLadder key, with strikes in leg order.
        formatters.put( 106,  new Formatter () { public String format ( Strategy s ) { return getLadderFormattedName  ( s, "FormatPutLadder" );}});
        formatters.put( 25,   new Formatter () { public String format ( Strategy s ) { return getLadderFormattedName  ( s, "FormatPutLadder" );}});
        formatters.put( 24,   new Formatter () { public String format ( Strategy s ) { return getLadderFormattedName  ( s, "FormatCallLadder" );}});
        // Uses one or two hedge legs depending on the leg count; see
        // getStraddleStripvsULFormattedName.
        formatters.put( 85,   new Formatter () { public String format ( Strategy s ) { return getStraddleStripvsULFormattedName ( s, "FormatStraddleStripVsUnderlying", "FormatStraddleStripVsUnderlying2" );}});
        formatters.put( 73,   new Formatter () { public String format ( Strategy s ) { return getStraddleStripFormattedName ( s, "FormatStraddleStrip" );}});
        // Straddle named from leg 0 alone: its strike and its short month name fill the pattern.
        // When leg 0 is missing or is not an option, the strategy's date string is returned
        // instead.
        formatters.put( 33,   new Formatter () { 
            public String format ( Strategy s ) 
            { 
                Tradable t = getLegTradable ( getStrategyLeg ( s, 0 ) );
                if ( t instanceof Option )
                {
                    Option option = (Option) t;
                    String strike = option.getStrikeAsString();
                    DeliveryMonth dm = option.getDeliveryMonth();
                    String displayName = dm.getShortDisplayName();
                    // A weekly month appends W directly followed by the week number, so week 2
                    // gives W2 with no space.
                    if ( dm instanceof DeliveryWeek )// show week
                    {
                        DeliveryWeek dw = (DeliveryWeek) dm;
                        displayName += "W" + dw.getDeliveryWeek();
                    }
                    return MessageFormat.format( bundle.getString ( "FormatStraddle" ), displayName, strike );
                }
                else
                    return s.getDate();
            }});
        // Generic leg-by-leg text tagged GEN, with buy/sell letters and put/call letters on option
        // legs. Subtype 83 also shows the hedge side; 71 leaves it out.
        formatters.put( 83, getGenericFormatterFor("GEN", true, true, true));
        formatters.put( 71, getGenericFormatterFor("GEN", true, true, false));
        // Option dates come from legs 0 and 2 and the hedge from leg 4. A second hedge at leg 5
        // and the second key are used when there are more than five legs.
        formatters.put( 57, 
                              new Formatter () { public String format ( Strategy s ) { return getDiagonalStraddleCalendarFormattedName ( s, "FormatDiagonalCalendarStarddleVsUnderlying", "FormatDiagonalCalendarStarddleVsUnderlying2" );}});
        // Subtypes 84 and 103 share the conditional-curve layout, which names the commodity of
        // each option leg.
        formatters.put( 84,   new Formatter () { public String format ( Strategy s ) { return getCCVSULFormattedName ( s, "FormatConditionalCurveVsUnderlying" );}});
        formatters.put( 103,  new Formatter () { public String format ( Strategy s ) { return getCCVSULFormattedName ( s, "FormatConditionalCurveVsUnderlying" );}});
        formatters.put( 90,   new Formatter () { public String format ( Strategy s ) { return getTwoOptionsOneFutureFormattedName ( s, "FormatCallDoubleVsUnderlying" );}});
        formatters.put( 91,   new Formatter () { public String format ( Strategy s ) { return getTwoOptionsOneFutureFormattedName ( s, "FormatPutDoubleVsUnderlying" );}});
        // Ratio layouts pass both leg ratios after the strikes, each scaled by getRatio.
        formatters.put( 59,   new Formatter () { public String format ( Strategy s ) { return getTwoOptionsOneFutureDiagonalFormattedNameWithRatio ( s, "Format1x2CallSpreadVsUnderlying" );}});
        formatters.put( 60,   new Formatter () { public String format ( Strategy s ) { return getTwoOptionsOneFutureDiagonalFormattedNameWithRatio ( s, "Format1x2PutSpreadVsUnderlying" );}});
        formatters.put( 92,   new Formatter () { public String format ( Strategy s ) { return getTwoOptionsOneFutureDiagonalFormattedNameWithRatio ( s, "Format1x3CallSpreadVsUnderlying" );}});
        formatters.put( 93,   new Formatter () { public String format ( Strategy s ) { return getTwoOptionsOneFutureDiagonalFormattedNameWithRatio ( s, "Format1x3PutSpreadVsUnderlying" );}});
        formatters.put( 94,   new Formatter () { public String format ( Strategy s ) { return getTwoOptionsOneFutureDiagonalFormattedNameWithRatio ( s, "Format2x3CallSpreadVsUnderlying" );}});
        formatters.put( 95,   new Formatter () { public String format ( Strategy s ) { return getTwoOptionsOneFutureDiagonalFormattedNameWithRatio ( s, "Format2x3PutSpreadVsUnderlying" );}});
        formatters.put( 18,   new Formatter () 
                                                                                {
                                                                                    public String format ( Strategy s ) 
                                                                                    { 
                                                                                        // The key follows the side of leg 2. BUY selects
                                                                                        // FormatConvImpliesU and any other side
                                                                                        // FormatRevImpliesU. A missing third leg keeps the
                                                                                        // combined FormatConvRevImpliesU key. The helper
                                                                                        // then takes leg 0 as the option and leg 2 as the
                                                                                        // hedge.
                                                                                        String tag  = "FormatConvRevImpliesU";
                                                                                        StrategyLeg futureLeg = s.getLeg ( 2 );
                                                                                        if ( futureLeg != null )
                                                                                        {
                                                                                            if ( futureLeg.getBuySell() == Side.BUY )
                                                                                            {
                                                                                                tag = "FormatConvImpliesU";
                                                                                            }
                                                                                            else
                                                                                            {
                                                                                                tag = "FormatRevImpliesU";
                                                                                            }
                                                                                        }
                                                                                        return getConvRevRiskSyntheticFormattedName ( s, tag );
                                                                                    }
                                                                                } 
                                );
        // Strip layouts switch to the _2 key when a sixth leg supplies a second hedge.
        formatters.put( 96,   new Formatter () { public String format ( Strategy s ) { return getFourOptionsTwoFuturesFormattedName ( s, "FormatCallStripVsUnderlying_1", "FormatCallStripVsUnderlying_2" );}});
        formatters.put( 97,   new Formatter () { public String format ( Strategy s ) { return getFourOptionsTwoFuturesFormattedName ( s, "FormatPutStripVsUnderlying_1", "FormatPutStripVsUnderlying_2" );}});
        // Prints each option's strike followed by C or P, taken from its subtype.
        formatters.put( 65,   new Formatter () { public String format ( Strategy s ) { return getRiskReversalFormattedName ( s, "FormatRiskReversal" );}});
        // Calendar names go through the generic describer with buy/sell shown, put/call hidden and
        // the hedge side shown.
        formatters.put( 105, getGenericFormatterFor("C CAL", true));
        formatters.put( 104, getGenericFormatterFor("P CAL", true));
        // These subtypes reuse the three-strike butterfly helper with their own keys.
        formatters.put( 2000, new Formatter () { public String format ( Strategy s ) { return getButterflyFormattedName ( s, "FormatPutSkinnyUnderlying" );}});
        formatters.put( 2001, new Formatter () { public String format ( Strategy s ) { return getButterflyFormattedName ( s, "FormatCallSkinnyUnderlying" );}});
        formatters.put( 58,   new Formatter () { public String format ( Strategy s ) { return getTwoOptionsOneFutureFormattedName ( s, "FormatGutsVsUnderlying" );}});
        // Both keys share the four-options-plus-hedge helper, with the hedge at leg 4.
        formatters.put( 52,   new Formatter () { public String format ( Strategy s ) { return getFourOptionsOneFutureFormattedName ( s, "FormatIronCondorVsUnderlying" );}});
        formatters.put( 55,   new Formatter () { public String format ( Strategy s ) { return getFourOptionsOneFutureFormattedName ( s, "FormatIronButterflyVsUnderlying" );}});
    }
    
    /**
     * Shorthand for the generic formatter with put/call letters off and the hedge side on.
     */
    private Formatter getGenericFormatterFor ( final String stragetyName, final boolean showBuySell )
    { 
        return getGenericFormatterFor( stragetyName, showBuySell, false, true );
    }
    
    /**
     * Returns a formatter that captures the name and flags and passes them to getGenericFormatLegs
     * on each call.
     */
    private Formatter getGenericFormatterFor ( final String stragetyName, final boolean showBuySell, final boolean showPutCalls, final boolean showUnderlyingBuySell )
    { 
        return new Formatter () 
        { 
            public String format ( Strategy s ) 
            { 
                return getGenericFormatLegs ( s, stragetyName, showBuySell, showPutCalls, showUnderlyingBuySell );
            }
        };
    }


    /**
     * Resolves a strategy's short name in three tiers: the formatter registered for its subtype,
     * then the switch below, then the strategy's date string. A strategy with no legs, or whose
     * first leg has no tradable, gets the date at once. An exception inside a registered formatter
     * is logged and also falls back to the date; this covers a missing bundle key or a null leg
     * dereferenced by a helper. The switch has no such catch, so its exceptions reach the caller.
     */
    public String getShortDisplayName( Strategy strategy )
    {
        // Checked before the map lookup so that every formatter may rely on leg 0 existing with a
        // tradable.
        if( strategy.getNumberOfLegs() == 0 || strategy.getLeg( 0 ).getTradable() == null )
        {
            if ( logger.isDebugEnabled() )
            {
                logger.debug("Strategy has invalid leg data. "+strategy.getDate() );
            }
            
            return strategy.getDate();
        }
        
        int subType = strategy.getSubtype();
        // A subtype with no entry gives null here and moves on to the switch path.
        Formatter f = formatters.get ( subType );
        if ( f != null )
        {

            try
            {
                return f.format ( strategy );
            }
            catch (Exception e)
            {
                // fall back to the strategy date
                logger.error("Unable to format strategy "+strategy.getCommodity().getFullDisplayName() + "/"+strategy.getDate());
                return strategy.getDate();
            }
        }
        
        // The warning names the subtype's constant through ConstantLookup on Strategy. It is
        // logged only the first time a given unmapped subtype is seen.
        if ( !onceOnlyWarning.contains(subType) )
        {
            onceOnlyWarning.add(subType);
            logger.warn("### !! legacy name formatting for "+ConstantLookup.getConstantName(Strategy.class, subType));
        }
        
        
        // Only subtypes absent from formatters reach this point.
        int numberOfLegs = strategy.getNumberOfLegs();
        StrategyLeg firstLeg = numberOfLegs > 0 ? strategy.getLeg( 0 ) : null;
        
        if( numberOfLegs <= 0 || firstLeg == null || firstLeg.getTradable() == null )
        {
            if ( logger.isDebugEnabled() )
            {
                logger.debug("Strategy has invalid leg data. "+strategy.getDate() );
            }
            return strategy.getDate();
        }


        // Read once here because cases 2 and 15 order their strikes differently on exchanges with
        // CME behaviour.
        Exchange.ExchangeBehaviour exchangeBehaviour = strategy.getExchange().getExchangeBehaviour();


        switch( subType )
        {
            // Each case picks legs by fixed position. getLeg returns null for a position past the
            // leg count, and the date and strike helpers turn null into an empty date and a "?"
            // strike rather than throwing.
            case 1:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );
                Tradable three = getLeg( strategy, 2 );

                return MessageFormat.format( bundle.getString( "FormatButterflyCall" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ), getStrikePrice( three ) );
            }

            case 2:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );
                Tradable three = getLeg( strategy, 2 );
                // With CME behaviour the outer strikes keep leg order; otherwise legs 0 and 2
                // swap. With strikes 90, 100 and 110 in legs 0 to 2, CME shows 90, 100, 110 and
                // any other exchange shows 110, 100, 90. The date always comes from leg 0.
                String strikeOne = getStrikePrice( exchangeBehaviour == Exchange.ExchangeBehaviour.CME ? one : three );
                String strikeThree = getStrikePrice( exchangeBehaviour == Exchange.ExchangeBehaviour.CME ? three : one );

                return MessageFormat.format( bundle.getString( "FormatButterflyPut" ), getDisplayDate( one ), strikeOne, getStrikePrice( two ), strikeThree );
            }

            case 3:
            {
                // Uses only the three leg dates. getLegDisplayDate shows "?" for a leg whose
                // tradable is the strategy itself.
                return MessageFormat.format( bundle.getString( "FormatButterfly" ), getLegDisplayDate( strategy, 0 ), getLegDisplayDate( strategy, 1 ), getLegDisplayDate( strategy, 2 ) );
            }

            case 4:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable three = getLeg( strategy, 2 );
                
                // Uses leg 0's date and strike and the strike of leg 2; legs 1 and 3 are not read.
                return MessageFormat.format( bundle.getString( "FormatBox" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( three ) );
            }

            case 5:
            {
                return getFormattedBundleName( strategy );
            }

            case 6:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );

                // Each leg keeps its own date; leg 1's date goes through getLegDisplayDate.
                return MessageFormat.format( bundle.getString( "FormatPutCalSpreadBS" ), getDisplayDate( one ), getStrikePrice( one ), getLegDisplayDate( strategy, 1 ), getStrikePrice( two ) );
            }

            case 7:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );

                return MessageFormat.format( bundle.getString( "FormatCallCalSpreadBS" ), getDisplayDate( one ), getStrikePrice( one ), getLegDisplayDate( strategy, 1 ), getStrikePrice( two ) );
            }

            case 8:
            {
                // Two leg dates only, with no strikes.
                return MessageFormat.format( bundle.getString( "FormatCalendar" ), getLegDisplayDate( strategy, 0 ), getLegDisplayDate( strategy, 1 ) );
            }

            case 9:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );

                return MessageFormat.format( bundle.getString( "FormatCallSpread" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ) );
            }

            case 10:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );
                Tradable three = getLeg( strategy, 2 );

                return MessageFormat.format( bundle.getString( "FormatCallSpreadVsPut" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ), getStrikePrice( three ) );
            }

            case 13:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );

                return MessageFormat.format( bundle.getString( "FormatCombo" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ) );
            }

            case 14:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );
                // Leg 2 is taken as a StrategyLeg rather than a tradable, because the hedge's
                // side, delta and raw price are printed along with its date.
                StrategyLeg underlying = getStrategyLeg( strategy, 2 );

                return MessageFormat.format( bundle.getString( "FormatOptionVolatilityCombo" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ), getLegBuySell( underlying ), getDisplayDate( getLegTradable( underlying ) ), getLegDelta( underlying ), getLegPrice( underlying ) );
            }

            case 15:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );
                Tradable three = getLeg( strategy, 2 );
                Tradable four = getLeg( strategy, 3 );

                // CME keeps the four strikes in leg order. Other exchanges print them from leg 3
                // down to leg 0, still with leg 0's date.
                if( exchangeBehaviour == Exchange.ExchangeBehaviour.CME )
                    return MessageFormat.format( bundle.getString( "FormatCondorPut" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ), getStrikePrice( three ), getStrikePrice( four ) );
                else
                    return MessageFormat.format( bundle.getString( "FormatCondorPut" ), getDisplayDate( one ), getStrikePrice( four ), getStrikePrice( three ), getStrikePrice( two ), getStrikePrice( one ) );
            }

            case 16:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );
                Tradable three = getLeg( strategy, 2 );
                Tradable four = getLeg( strategy, 3 );

                return MessageFormat.format( bundle.getString( "FormatCondorCall" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ), getStrikePrice( three ), getStrikePrice( four ) );
            }

            case 17:
            {
                return MessageFormat.format( bundle.getString( "FormatCondor" ), getLegDisplayDate( strategy, 0 ), getLegDisplayDate( strategy, 1 ), getLegDisplayDate( strategy, 2 ), getLegDisplayDate( strategy, 3 ) );
            }

            // Subtypes 19 and 111 share a layout that reads legs 0 and 2, each with its own date
            // and strike.
            case 19:
            case 111:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable three = getLeg( strategy, 2 );

                return MessageFormat.format( bundle.getString( "FormatDiagonalStraddleCalendarSpread" ), getDisplayDate( one ), getStrikePrice( one ), getDisplayDate( three ), getStrikePrice( three ) );
            }

            case 20:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );

                return MessageFormat.format( bundle.getString( "FormatCallDiagonalCalSpread" ), getDisplayDate( one ), getStrikePrice( one ), getDisplayDate( two ), getStrikePrice( two ) );
            }

            case 21:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );

                return MessageFormat.format( bundle.getString( "FormatPutDiagonalCalSpread" ), getDisplayDate( one ), getStrikePrice( one ), getDisplayDate( two ), getStrikePrice( two ) );
            }

            case 22:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );
                
                return MessageFormat.format( bundle.getString( "FormatGuts" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ) );
            }

            case 23:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );
                Tradable four = getLeg( strategy, 3 );

                return MessageFormat.format( bundle.getString( "FormatIronButterfly" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ), getStrikePrice( four ) );
            }

            case 24:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );
                Tradable three = getLeg( strategy, 2 );

                return MessageFormat.format( bundle.getString( "FormatCallLadder" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ), getStrikePrice( three ) );
            }

            case 25:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );
                Tradable three = getLeg( strategy, 2 );

                return MessageFormat.format( bundle.getString( "FormatPutLadder" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ), getStrikePrice( three ) );
            }

            case 29:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );

                return MessageFormat.format( bundle.getString( "FormatPutSpread" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ) );
            }

            case 30:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );
                Tradable three = getLeg( strategy, 2 );

                return MessageFormat.format( bundle.getString( "FormatPutSpreadVsCall" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ), getStrikePrice( three ) );
            }

            // The leg ratios are passed as ints. MessageFormat renders numbers with the default
            // locale's number format unless the pattern gives a number style, so a ratio of 1000
            // may appear as 1,000.
            case 35:
            case 69:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );

                return MessageFormat.format( bundle.getString( "FormatRatioPutSpread" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ), getLegRatio( strategy, 0 ), getLegRatio( strategy, 1 ) );
            }

            case 36:
            {
                Tradable one = getLeg( strategy, 0 );

                // The second date comes from leg 2, not leg 1, and only leg 0's strike is shown.
                return MessageFormat.format( bundle.getString( "FormatStraddleCalendar" ), getDisplayDate( one ), getLegDisplayDate( strategy, 2 ), getStrikePrice( one ) );
            }

            case 38:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );

                return MessageFormat.format( bundle.getString( "FormatStrangle" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ) );
            }

            case 39:
            {
                return getStripFormattedLongName( strategy );
            }

            case 41:
            case 101:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );

                return MessageFormat.format( bundle.getString( "FormatRatioCallSpread" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ), getLegRatio( strategy, 0 ), getLegRatio( strategy, 1 ) );
            }

            // Same put ratio layout and key as subtypes 35 and 69.
            case 42:
            case 100:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );

                return MessageFormat.format( bundle.getString( "FormatRatioPutSpread" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ), getLegRatio( strategy, 0 ), getLegRatio( strategy, 1 ) );
            }

            case 47:
            {
                // Needs at least two non-null legs, since their volume ratios are read straight
                // from them. Each side shows its commodity, its scaled ratio and its date.
                StrategyLeg leg1 = strategy.getLeg( 0 );
                StrategyLeg leg2 = strategy.getLeg( 1 );
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );

                return MessageFormat.format( bundle.getString( "FormatICS" ), getCommodityDisplayName( one ), getRatio ( strategy, leg1.getVolumeRatio() ), getDisplayDate( one ), 
                        getCommodityDisplayName( two ), getRatio ( strategy, leg2.getVolumeRatio() ), getDisplayDate( two ) );
            }

            case 52:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );
                Tradable three = getLeg( strategy, 2 );
                Tradable four = getLeg( strategy, 3 );
                StrategyLeg underlying = getStrategyLeg( strategy, 4 );

                return MessageFormat.format( bundle.getString( "FormatIronCondorVsUnderlying" ), getDisplayDate( one ), getStrikePrice( one ),
                                             getStrikePrice( two ), getStrikePrice( three ), getStrikePrice( four ), getLegBuySell( underlying ), getDisplayDate( getLegTradable( underlying ) ), getLegDelta( underlying ), getLegPrice( underlying ) );
            }

            case 54:
            {
                // Near and far options are legs 0 and 2; legs 1 and 3 are not read.
                Tradable near = getLeg( strategy, 0 );
                Tradable far = getLeg( strategy, 2 );
                return MessageFormat.format( bundle.getString( "FormatJellyRoll" ), getDisplayDate( near ), getStrikePrice( near ), getDisplayDate( far ), getStrikePrice( far ) );
            }

            case 55:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );
                Tradable three = getLeg( strategy, 2 );
                Tradable four = getLeg( strategy, 3 );
                StrategyLeg underlying = getStrategyLeg( strategy, 4 );

                return MessageFormat.format( bundle.getString( "FormatIronButterflyVsUnderlying" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ), getStrikePrice( three ), getStrikePrice( four ), getLegBuySell( underlying ),
                                             getDisplayDate( getLegTradable( underlying ) ), getLegDelta( underlying ), getLegPrice( underlying ) );
            }

            case 58:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );

                StrategyLeg leg = getStrategyLeg( strategy, 2 );

                return MessageFormat.format( bundle.getString( "FormatGutsVsUnderlying" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ), getLegBuySell( leg), getDisplayDate( leg.getTradable() ),
                        getLegDelta( leg ), getLegPrice( leg ) );
            }

            case 63:
            {
                // Two leg dates only.
                return MessageFormat.format( bundle.getString( "FormatRTS" ), getLegDisplayDate( strategy, 0 ), getLegDisplayDate( strategy, 1 ) );
            }

            case 68:
            case 70:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );

                return MessageFormat.format( bundle.getString( "FormatRatioCallSpread" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ), getLegRatio( strategy, 0 ), getLegRatio( strategy, 1 ) );
            }

            case 72:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );

                // Prints leg 1's commodity name between the two date and strike pairs.
                return MessageFormat.format( bundle.getString( "FormatConditionalCurveCall" ), getDisplayDate( one ), getStrikePrice( one ), getCommodityDisplayName( two ), getDisplayDate( two ), getStrikePrice( two ) );
            }

            case 74:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );

                return MessageFormat.format( bundle.getString( "FormatCallDouble" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ) );
            }

            case 75:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );

                return MessageFormat.format( bundle.getString( "FormatPutDouble" ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ) );
            }

            case 76:
            {
                // Prints the dates of the first five legs. A shorter strategy yields empty dates
                // at the missing positions, because a null tradable is not the strategy itself.
                return MessageFormat.format( bundle.getString( "FormatMonthVsPack" ), getLegDisplayDate( strategy, 0 ), getLegDisplayDate( strategy, 1 ), getLegDisplayDate( strategy, 2 ), getLegDisplayDate( strategy, 3 ), getLegDisplayDate( strategy, 4 ) );
            }

            case 77:
            {
                return MessageFormat.format( bundle.getString( "FormatDoubleButterfly" ), getLegDisplayDate( strategy, 0 ), getLegDisplayDate( strategy, 1 ), getLegDisplayDate( strategy, 2 ), getLegDisplayDate( strategy, 3 ) );
            }

            case 98:
            {
                Tradable one = getLeg( strategy, 0 );

                return MessageFormat.format( bundle.getString( "FormatPutCalSpread" ), getDisplayDate( one ), getLegDisplayDate( strategy, 1 ), getStrikePrice( one ) );
            }

            case 99:
            {
                Tradable one = getLeg( strategy, 0 );

                return MessageFormat.format( bundle.getString( "FormatCallCalSpread" ), getDisplayDate( one ), getLegDisplayDate( strategy, 1 ), getStrikePrice( one ) );
            }

            case 102:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );

                return MessageFormat.format( bundle.getString( "FormatConditionalCurvePut" ), getDisplayDate( one ), getStrikePrice( one ), getCommodityDisplayName( two ), getDisplayDate( two ), getStrikePrice( two ) );
            }

            case 106:
            {
                Tradable one = getLeg( strategy, 0 );
                Tradable two = getLeg( strategy, 1 );
                Tradable three = getLeg( strategy, 2 );

                // Strikes are printed from leg 2 down to leg 0.
                return MessageFormat.format( bundle.getString( "FormatPutLadder" ), getDisplayDate( one ), getStrikePrice( three ), getStrikePrice( two ), getStrikePrice( one ) );
            }

            case 107:
            {
                return MessageFormat.format( bundle.getString( "FormatCarry" ), getLegDisplayDate( strategy, 0 ), getLegDisplayDate( strategy, 1 ) );
            }

            case 108:
            {
                // The average name depends on leg 0's expiry and on the leg count, and is empty
                // unless the exchange has LME behaviour.
                return getAverageFormattedShortName( strategy );
            }

            case 109:
            {
                Tradable near = getLeg( strategy, 0 );
                Tradable far = getLeg( strategy, 2 );
                return MessageFormat.format( bundle.getString( "FormatJellyRoll" ), getDisplayDate( near ), getStrikePrice( near ), getDisplayDate( far ), getStrikePrice( far ) );
            }

            case 112:
            {
                // Only leg 0's date is used.
                return MessageFormat.format( bundle.getString( "FormatImpliedCrushSpread" ), getDisplayDate( getLeg( strategy, 0 ) ) );
            }

            case 2000:
            {
                return MessageFormat.format( bundle.getString( "FormatPutSkinnyUnderlying" ), getDisplayDate( getLeg( strategy, 0 ) ), getStrikePrice( getLeg( strategy, 0 ) ), getStrikePrice( getLeg( strategy, 1 ) ), getStrikePrice( getLeg( strategy, 2 ) ) );
            }

            case 2001:
            {
                return MessageFormat.format( bundle.getString( "FormatCallSkinnyUnderlying" ), getDisplayDate( getLeg( strategy, 0 ) ), getStrikePrice( getLeg( strategy, 0 ) ), getStrikePrice( getLeg( strategy, 1 ) ), getStrikePrice( getLeg( strategy, 2 ) ) );
            }

            // These subtypes, like any subtype not listed, are named by the strategy's date
            // string.
            case 11 :
            case 18 :
            case 26 :
            case 31 :
            case 37 :
            case 48 :
            case 49 :
            case 50 :
            case 51 :
            case 56 :
            case 59 :
            case 60 :
            case 61 :
            case 62 :
            case 64 :
            case 65 :
            case 66 :
            case 67 :
            case 78 :
            case 110 : /* use strategy name */
            default :
            {
                return strategy.getDate();
            }
        }
    }

    /**
     * Names a bundle by its leg count: 8, 12 and 16 legs select the two-, three- and four-year
     * keys. When leg 0 is a future, the name is prefixed with its month code, year code and a
     * space. Any other count returns the date string with no prefix.
     */
    private String getFormattedBundleName( Strategy strategy )
    {
        if( strategy.getNumberOfLegs() == 0 )
        {
            return strategy.getDate();
        }
        StrategyLeg leg = getStrategyLeg( strategy, 0 );
        String prefix = "";
        if( leg != null && leg.getTradable() instanceof Future )
        {
            Future f = (Future)leg.getTradable();
            prefix = getAbbreviatedMonth( f ) + getAbbreviatedYear( f ) + ' ';
        }
        switch( strategy.getNumberOfLegs() )
        {

            case 8:
            {
                return prefix + bundle.getString( "TWO_YEAR_BUNDLE" );
            }

            case 12:
            {
                return prefix + bundle.getString( "THREE_YEAR_BUNDLE" );
            }

            case 16:
            {
                return prefix + bundle.getString( "FOUR_YEAR_BUNDLE" );
            }

            default:
            {
                return strategy.getDate();
            }
        }
    }

    /**
     * Builds an LME average label from leg 0's expiry month and the leg count. April, July and
     * October give quarter 2, 3 and 4, July also gives half 2, and every other month keeps quarter
     * 1 and half 1. Three legs append the quarter and Q, six legs the half and H, twelve legs 1Y,
     * and other counts nothing, before the year digits. A six-leg strategy expiring in July gives
     * 2H followed by two year digits.
     */
    private String getAverageFormattedShortName( Strategy strategy )
    {
        int numberOfLegs = strategy.getNumberOfLegs();
        StringBuilder buffer = new StringBuilder();
        Exchange ex = strategy.getExchange();
        if( ex != null && ex.getExchangeBehaviour() == Exchange.ExchangeBehaviour.LME )
        {
            // Calendar months are zero-based, which is why the switch compares against Calendar
            // constants rather than plain numbers.
            Calendar cal = Calendar.getInstance();
            Tradable t = getLegTradable( getStrategyLeg( strategy, 0 ) ); // get leg 0.
            if( t != null && t.getExpiryDate() != null )
            {
                cal.setTime( t.getExpiryDate() );
                int quarterly = 1;
                int halfYearly = 1;
                int month = cal.get( Calendar.MONTH );
                switch( month )
                {
                    case Calendar.APRIL:
                        quarterly = 2;
                        break;

                    case Calendar.JULY:
                        quarterly = 3;
                        halfYearly = 2;
                        break;

                    case Calendar.OCTOBER:
                        quarterly = 4;
                        break;

                    default:
                        break;

                }
                switch( numberOfLegs )
                {

                    case 3: // quarterly
                    {
                        buffer.append( quarterly ).append( 'Q' );
                        break;
                    }

                    case 6: // half yearly
                    {
                        buffer.append( halfYearly ).append( 'H' );
                        break;
                    }

                    case 12: // yearly
                    {
                        buffer.append( '1' ).append( 'Y' );
                        break;
                    }

                    default:
                        break;
                }
                // Keeps only the last two digits of a year longer than two digits; a shorter year
                // is used whole.
                String yr = Integer.toString( cal.get( Calendar.YEAR ) );
                if( yr.length() > 2 )
                    yr = yr.substring( yr.length() - 2 );
                buffer.append( yr );
            }
            else
            {
                // A missing leg 0 or expiry date gives "?". A non-LME or missing exchange skips
                // this block and returns an empty string.
                buffer.append( '?' );
            }
        }

        return buffer.toString();
    }

    /**
     * Lists each leg as its scaled ratio, an x and its date, separated by single spaces. Two legs
     * with ratios 1 and 2 and dates A and B give "1xA 2xB". One leg returns the date string, and
     * zero legs return an empty string because the loop does not run.
     */
    private String getStripFormattedLongName( Strategy strategy )
    {
        int numberOfLegs = strategy.getNumberOfLegs();
        if( numberOfLegs == 1 )
        {
            return strategy.getDate();
        }
        StringBuilder buffer = new StringBuilder();
        for( int i = 0; i < numberOfLegs; i++ )
        {
            // getLegVolumeRatio returns 0 for a missing leg, and getDisplayDate turns a missing
            // tradable into an empty string.
            buffer.append( getLegVolumeRatio( strategy, i ) ).append( 'x' ).append( getDisplayDate( getLegTradable( getStrategyLeg( strategy, i ) ) ) );
            if( i + 1 < numberOfLegs )
            {
                buffer.append( ' ' );
            }
        }
        return buffer.toString();
    }


    /**
     * Leg 0 must be an option for a strike to show, and the hedge comes from leg 1. Each hedge
     * field falls back to "?", or to an empty date, when that leg is absent.
     */
    private String getOneOptionOneFutureFormattedName( Strategy strategy, String format )
    {
        Tradable one = getLeg( strategy, 0 );
        StrategyLeg leg = getStrategyLeg( strategy, 1 );
        return MessageFormat.format( bundle.getString( format ), getDisplayDate( one ), getStrikePrice( one ),
                getLegBuySell( leg ),
                getDisplayDate( getLegTradable( leg ) ),
                getLegDelta( leg ), getLegPrice( leg ) );
    }

    /**
     * Same arguments as getOneOptionOneFutureFormattedName, but the hedge is leg 2, so leg 1 is
     * left out of the name.
     */
    private String getConvRevRiskSyntheticFormattedName( Strategy strategy, String format )
    {
        Tradable one = getLeg( strategy, 0 );
        StrategyLeg leg = getStrategyLeg( strategy, 2 );
        return MessageFormat.format( bundle.getString( format ), getDisplayDate( one ), getStrikePrice( one ),
                getLegBuySell( leg ),
                getDisplayDate( getLegTradable( leg ) ),
                getLegDelta( leg ), getLegPrice( leg ) );
    }

    /**
     * Two option legs, each with its own date and strike, and the hedge at leg 2. The hedge date
     * is read through leg.getTradable(), so fewer than three legs throws here and
     * getShortDisplayName falls back to the date.
     */
    private String getTwoOptionsDatesOneFutureFormattedName( Strategy strategy, String format )
    {
        Tradable one = getLeg( strategy, 0 );
        Tradable two = getLeg( strategy, 1 );
        StrategyLeg leg = getStrategyLeg( strategy, 2 );
        return MessageFormat.format( bundle.getString( format ),
                getDisplayDate( one ), getStrikePrice( one ),
                getDisplayDate( two ), getStrikePrice( two ),
                getLegBuySell( leg ),
                getDisplayDate( leg.getTradable() ),
                getLegDelta( leg ),
                getLegPrice( leg ) );
    }

    /**
     * Both strikes share leg 0's date. The hedge date is read directly from leg 2, so that leg
     * must exist or the formatter's caller falls back to the date.
     */
    private String getTwoOptionsOneFutureFormattedName( Strategy strategy, String format )
    {
        Tradable one = getLeg( strategy, 0 );
        Tradable two = getLeg( strategy, 1 );
        StrategyLeg leg = getStrategyLeg( strategy, 2 );
        return MessageFormat.format( bundle.getString( format ),
                getDisplayDate( one ), getStrikePrice( one ),
                getStrikePrice( two ),
                getLegBuySell( leg ),
                getDisplayDate( leg.getTradable() ),
                getLegDelta( leg ),
                getLegPrice( leg ) );
    }

    /**
     * Prints one strike, leg 0's, and does not read leg 1. The hedge comes from leg 2, with "?"
     * fields when it is absent.
     */
    private String getTwoOptionsOneFutureOneStrikeFormattedName( Strategy strategy, String format )
    {
        Tradable one = getLeg( strategy, 0 );
        StrategyLeg leg = getStrategyLeg( strategy, 2 );
        return MessageFormat.format( bundle.getString( format ), getDisplayDate( one ), getStrikePrice( one ),
                getLegBuySell( leg ),
                getDisplayDate( getLegTradable( leg ) ),
                getLegDelta( leg ), getLegPrice( leg ) );
    }

    /**
     * Three strikes in leg order with leg 0's date; legs past the third are not shown.
     */
    private String getButterflyFormattedName( Strategy strategy, String format )
    {
        Tradable one = getLeg( strategy, 0 );
        Tradable two = getLeg( strategy, 1 );
        Tradable three = getLeg( strategy, 2 );
        return MessageFormat.format( bundle.getString( format ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ), getStrikePrice( three ) );
    }

    /**
     * Four strikes in leg order with leg 0's date and no hedge.
     */
    private String getCondorFormattedName( Strategy strategy, String format )
    {
        Tradable one = getLeg( strategy, 0 );
        Tradable two = getLeg( strategy, 1 );
        Tradable three = getLeg( strategy, 2 );
        Tradable four = getLeg( strategy, 3 );
        return MessageFormat.format( bundle.getString( format ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ), getStrikePrice( three ),
                                     getStrikePrice( four ) );
    }

    /**
     * Same argument layout as the butterfly helper: leg 0's date and three strikes.
     */
    private String getLadderFormattedName( Strategy strategy, String format )
    {
        Tradable one = getLeg( strategy, 0 );
        Tradable two = getLeg( strategy, 1 );
        Tradable three = getLeg( strategy, 2 );
        return MessageFormat.format( bundle.getString( format ), getDisplayDate( one ), getStrikePrice( one ), getStrikePrice( two ), getStrikePrice( three ) );
    }

    /**
     * Reads the subtype of legs 0 and 1 directly, so both must exist. Subtype 0 prints C, 1 prints
     * P and any other value "?".
     */
    private String getRiskReversalFormattedName( Strategy strategy, String format )
    {
        Tradable one = getLeg( strategy, 0 );
        int oType1 = one.getSubtype();
        Tradable two = getLeg( strategy, 1 );
        int oType2 = two.getSubtype();
        return MessageFormat.format( bundle.getString( format ), getDisplayDate( one ), getStrikePrice( one ), oType1==0?"C":oType1==1?"P":"?", getStrikePrice( two ), oType2==0?"C":oType2==1?"P":"?" );
    }

    /**
     * More than five legs selects format2 and adds the second hedge at leg 5; otherwise only the
     * hedge at leg 4 is described. The options are read from legs 0 and 2.
     */
    private String getDiagonalStraddleCalendarFormattedName( Strategy strategy, String format, String format2 )
    {
        boolean modeBoth = strategy.getNumberOfLegs() > 5;
        Tradable one = getLeg( strategy, 0 );
        Tradable three = getLeg( strategy, 2 );
        StrategyLeg leg1 = getStrategyLeg( strategy, 4 );
        StrategyLeg leg2 = modeBoth ? getStrategyLeg( strategy, 5 ) : null;
        if( modeBoth )
        {
            return MessageFormat.format( bundle.getString( format2 ),
                    getDisplayDate( one ), getStrikePrice( one ),
                    getDisplayDate( three ), getStrikePrice( three ),
                    getLegBuySell( leg1 ),
                    getDisplayDate( getLegTradable( leg1 ) ),
                    getLegDelta ( leg1 ), getLegPrice( leg1 ),
                    getLegBuySell( leg2 ),
                    getDisplayDate( getLegTradable( leg2 ) ),
                    getLegDelta( leg2 ), getLegPrice( leg2 ) );
        }
        return MessageFormat.format( bundle.getString( format ),
                getDisplayDate( one ), getStrikePrice( one ),
                getDisplayDate( three ), getStrikePrice( three ),
                getLegBuySell( leg1 ),
                getDisplayDate( getLegTradable( leg1 ) ),
                getLegDelta( leg1 ), getLegPrice( leg1 ) );
    }

    /**
     * Both scaled leg ratios follow the strikes and come before the hedge fields from leg 2.
     */
    private String getTwoOptionsOneFutureDiagonalFormattedNameWithRatio( Strategy strategy, String format )
    {
        Tradable one = getLeg( strategy, 0 );
        Tradable two = getLeg( strategy, 1 );
        StrategyLeg leg = getStrategyLeg( strategy, 2 );
        return MessageFormat.format( bundle.getString( format ),
                getDisplayDate( one ), getStrikePrice( one ),
                getStrikePrice( two ),
                getLegRatio( strategy, 0 ),
                getLegRatio( strategy, 1 ),
                getLegBuySell( leg ),
                getDisplayDate( getLegTradable( leg ) ),
                getLegDelta( leg ),
                getLegPrice( leg ) );
    }

    /**
     * Passes thirteen arguments in fixed order: the commodity and date of each option leg, both
     * strikes, then one C or P from leg 0's subtype (0 is C, any other value P). Both scaled
     * volume ratios and the hedge fields from leg 2 follow. Leg 0 must exist because its subtype
     * is read directly.
     */
    private String getCCVSULFormattedName( Strategy strategy, String format )
    {
        Tradable one = getLeg( strategy, 0 );
        Tradable two = getLeg( strategy, 1 );
        StrategyLeg leg = getStrategyLeg( strategy, 2 );
        return MessageFormat.format( bundle.getString( format ),
                getCommodityDisplayName( one ),
                getDisplayDate( one ),
                getCommodityDisplayName( two ),
                getDisplayDate( two ),
                getStrikePrice( one ),
                getStrikePrice( two ),
                one.getSubtype() == 0 ? "C" : "P",
                getLegVolumeRatio( strategy, 0 ),
                getLegVolumeRatio( strategy, 1 ),
                getLegBuySell( leg ),
                getDisplayDate( getLegTradable( leg ) ),
                getLegDelta( leg ),
                getLegPrice( leg ) );
    }

    /**
     * Three option strikes share leg 0's date, and the hedge is leg 3.
     */
    private String getThreeOptionsOneFutureFormattedName( Strategy strategy, String format )
    {
        Tradable one = getLeg( strategy, 0 );
        Tradable two = getLeg( strategy, 1 );
        Tradable three = getLeg( strategy, 2 );
        StrategyLeg underlying = getStrategyLeg( strategy, 3 );

        return MessageFormat.format( bundle.getString( format ), getDisplayDate( one ), getStrikePrice( one ),
                getStrikePrice( two ), getStrikePrice( three ),
                getLegBuySell( underlying ), getDisplayDate( getLegTradable( underlying ) ), getLegDelta( underlying ), getLegPrice( underlying ) );
    }

    /**
     * Four option strikes share leg 0's date, and the hedge is leg 4.
     */
    private String getFourOptionsOneFutureFormattedName( Strategy strategy, String format )
    {
        Tradable one = getLeg( strategy, 0 );
        Tradable two = getLeg( strategy, 1 );
        Tradable three = getLeg( strategy, 2 );
        Tradable four = getLeg( strategy, 3 );
        StrategyLeg underlying = getStrategyLeg( strategy, 4 );

        return MessageFormat.format( bundle.getString( format ), getDisplayDate( one ), getStrikePrice( one ),
                getStrikePrice( two ), getStrikePrice( three ),
                getStrikePrice( four ), getLegBuySell( underlying ), getDisplayDate( getLegTradable( underlying ) ), getLegDelta( underlying ), getLegPrice( underlying ) );
    }

    /**
     * Reads options at the even positions 0, 2, 4 and 6 and the hedge at 8, adding a second hedge
     * at 9 when there are more than nine legs. When the compared strikes match it builds a compact
     * literal text; otherwise it fills the bundle pattern with every option's date and strike. Any
     * exception raised while building returns the date string.
     */
    private String getStraddleStripvsULFormattedName( Strategy strategy, String format, String format2 )
    {
        try
        {
            boolean modeBoth = strategy.getNumberOfLegs() > 9;
            Tradable one = getLeg( strategy, 0 );
            Tradable two = getLeg( strategy, 2 );
            Tradable three = getLeg( strategy, 4 );
            Tradable four = getLeg( strategy, 6 );
            StrategyLeg leg1 = getStrategyLeg( strategy, 8 );
            StrategyLeg leg2 = modeBoth ? getStrategyLeg( strategy, 9 ) : null;

            String strikeOne = getStrikePrice( one );
            String strikeTwo = getStrikePrice( two );
            String strikeThree = modeBoth ? getStrikePrice( three ) : "";
            String strikeFour = modeBoth ? getStrikePrice( four ) : "";

            // With one hedge only the strikes of legs 0 and 2 are compared; with two hedges legs 4
            // and 6 must also equal leg 0. Strikes 100, 100, 100, 100 give the compact form, while
            // 100, 100, 105, 100 go to format2.
            boolean packedFormat = strikeOne.equals( strikeTwo ) && ( modeBoth ? (strikeThree.equals( strikeFour ) && strikeThree.equals( strikeOne )) : true );


            if( modeBoth )
            {
                // The compact form joins the four abbreviated delivery names with |, then adds a
                // fixed ratio text, the shared strike, and each hedge's side, date, delta after
                // the Δ sign and raw price, joined by vs.
                if( packedFormat )
                {
                    // 0 is leg Options
                    // 1,Options
                    // 2,Options
                    // 3,Options
                    // 4,Options
                    // 5,Options
                    // 6,Options
                    // 7,Options
                    // 8,Underlying
                    // 9,Underlying

                    return new StringBuilder( getAbreviatedDate( one ) )
                            .append( "|" )
                            .append( getAbreviatedDate( two ) )
                            .append( "|" )
                            .append( getAbreviatedDate( three ) )
                            .append( "|" )
                            .append( getAbreviatedDate( four ) )
                            .append( " 1:1:1:1:1:1:1:1 " )
                            .append( strikeOne )
                            .append( " STRDL STRIP vs " )
                            .append( getLegBuySell( leg1 ) )
                            .append( ' ' )
                            .append( getDisplayDate( getLegTradable( leg1 ) ) )
                            .append( " Δ " )
                            .append( getLegDelta( leg1 ) )
                            .append( ' ' )
                            .append( getLegPrice( leg1 ) )
                            .append( " vs " )
                            .append( getLegBuySell( leg2 ) )
                            .append( ' ' )
                            .append( getDisplayDate( getLegTradable( leg2 ) ) )
                            .append( " Δ " )
                            .append( getLegDelta( leg2 ) )
                            .append( ' ' )
                            .append( getLegPrice( leg2 ) ).toString();

                }

                return MessageFormat.format( bundle.getString( format2 ),
                        getDisplayDate( one ), getStrikePrice( one ),
                        getDisplayDate( two ), getStrikePrice( two ),
                        getDisplayDate( three ), getStrikePrice( three ),
                        getDisplayDate( four ), getStrikePrice( four ),
                        getLegBuySell( leg1 ),
                        getDisplayDate( getLegTradable( leg1 ) ),
                        getLegDelta( leg1 ), getLegPrice( leg1 ),
                        getLegBuySell( leg2 ),
                        getDisplayDate( getLegTradable( leg2 ) ),
                        getLegDelta( leg2 ), getLegPrice( leg2 ) );
            }

            // Same compact text as above, with a single hedge clause.
            if( packedFormat )
            {
                return new StringBuilder( getAbreviatedDate( one ) )
                        .append( "|" )
                        .append( getAbreviatedDate( two ) )
                        .append( "|" )
                        .append( getAbreviatedDate( three ) )
                        .append( "|" )
                        .append( getAbreviatedDate( four ) )
                        .append( " 1:1:1:1:1:1:1:1 " )
                        .append( strikeOne )
                        .append( " STRDL STRIP vs " )
                        .append( getLegBuySell( leg1 ) )
                        .append( ' ' )
                        .append( getDisplayDate( getLegTradable( leg1 ) ) )
                        .append( " Δ " )
                        .append( getLegDelta( leg1 ) )
                        .append( ' ' )
                        .append( getLegPrice( leg1 ) ).toString();

            }

            return MessageFormat.format( bundle.getString( format ),
                    getDisplayDate( one ), getStrikePrice( one ),
                    getDisplayDate( two ), getStrikePrice( two ),
                    getDisplayDate( three ), getStrikePrice( three ),
                    getDisplayDate( four ), getStrikePrice( four ),
                    getLegBuySell( leg1 ),
                    getDisplayDate( getLegTradable( leg1 ) ),
                    getLegDelta( leg1 ), getLegPrice( leg1 ) );

        }
        catch (Exception t )
        {
            return strategy.getDate();
        }
    }

    /**
     * Builds the compact strip text from the options at legs 0, 2, 4 and 6 and leg 0's strike,
     * without a bundle pattern.
     */
    private String getStraddleStripFormattedName ( Strategy strategy, String format )
    {
        Tradable one = getLeg( strategy, 0 );
        Tradable two = getLeg( strategy, 2 );
        Tradable three = getLeg( strategy, 4 );
        Tradable four = getLeg( strategy, 6 );

        return new StringBuilder( getAbreviatedDate( one ) )
            .append( "|" )
            .append( getAbreviatedDate( two ) )
            .append( "|" )
            .append( getAbreviatedDate( three ) )
            .append( "|" )
            .append( getAbreviatedDate( four ) )
            .append( " 1:1:1:1:1:1:1:1 " )
            .append( getStrikePrice( one ) )
            .append( " STRDL STRIP" ).toString();
    }

    /**
     * The four option legs give coded month names and four scaled ratios, and only leg 0's strike
     * is shown. The hedge is leg 4; a sixth leg switches to format2 with a second hedge at leg 5.
     * getFutureCodedDate expects every option and future here to carry a delivery month.
     */
    private String getFourOptionsTwoFuturesFormattedName( Strategy strategy, String format1, String format2 )
    {
        boolean modeBoth = strategy.getNumberOfLegs() > 5;
        Tradable one = getLeg( strategy, 0 );
        Tradable two = getLeg( strategy, 1 );
        Tradable three = getLeg( strategy, 2 );
        Tradable four = getLeg( strategy, 3 );

        StrategyLeg underlying1 = getStrategyLeg( strategy, 4 );
        StrategyLeg underlying2 = modeBoth ? getStrategyLeg( strategy, 5 ) : null;

        if( modeBoth )
        {
            return MessageFormat.format( bundle.getString( format2 ),
                    getFutureCodedDate( one ), getFutureCodedDate( two ), getFutureCodedDate( three ), getFutureCodedDate( four ),
                    getLegVolumeRatio(strategy, 0),
                    getLegVolumeRatio(strategy, 1),
                    getLegVolumeRatio(strategy, 2),
                    getLegVolumeRatio(strategy, 3),
                    getStrikePrice( one ),
                    getLegBuySell( underlying1 ), getDisplayDate( getLegTradable( underlying1 ) ), getLegDelta( underlying1 ), getLegPrice( underlying1 ),
                    getLegBuySell( underlying2 ), getDisplayDate( getLegTradable( underlying2 ) ), getLegDelta( underlying2 ), getLegPrice( underlying2 ) );
        }
        return MessageFormat.format( bundle.getString( format1 ),
                getFutureCodedDate( one ), getFutureCodedDate( two ), getFutureCodedDate( three ), getFutureCodedDate( four ),
                getLegVolumeRatio(strategy, 0),
                getLegVolumeRatio(strategy, 1),
                getLegVolumeRatio(strategy, 2),
                getLegVolumeRatio(strategy, 3),
                getStrikePrice( one ),
                getLegBuySell( underlying1 ), getDisplayDate( getLegTradable( underlying1 ) ), getLegDelta( underlying1 ), getLegPrice( underlying1 ) );
    }

    /**
     * Describes a strategy generically, starting from the strategy's own name. Legs before the
     * first future are listed one by one, then their ratios joined with colons and the given name.
     * Each leg from the first future on is appended as a vs. clause with its delta and raw price.
     * A null strategy returns a fixed error marker.
     */
    private String getGenericFormatLegs( Strategy strategy, String name, boolean showBuySell, boolean showPutCalls, boolean showUnderlyingBuySell )
    {
        if (strategy==null)
        {
            return "<data integrity error>";
        }
        int length = strategy.getNumberOfLegs();
        // futureIndex stays at the leg count when no future is found, so every leg goes into the
        // first section and no vs. clause is added. A null leg stops the search at its position.
        int futureIndex = length;
        for ( int i = 0; i < length; i++ )
        {
            StrategyLeg leg = getStrategyLeg ( strategy, i );
            if ( leg == null )
                break;
            Tradable t = leg.getTradable();
            if ( t != null && t.getType() == Tradable.Type.FUTURE )
            {
                futureIndex = i;
                break;
            }
        }
        // Four or more leading legs use abbreviated delivery names, and three or more legs from
        // the first future on use abbreviated hedge dates. With four options and one future,
        // futureIndex is 4, so the options are abbreviated but the single hedge keeps its full
        // date.
        boolean compressedMonth = futureIndex >= 4;
        boolean compressedFuture = (length - futureIndex) >= 3;

        StringBuilder sb = new StringBuilder ( strategy.getName() );
        // The int argument only sets the builder's initial capacity.
        StringBuilder ratios = new StringBuilder ( futureIndex );

        for ( int i=0; i<futureIndex; i++)
        {
            StrategyLeg l = strategy.getLeg(i);
            Tradable t = l.getTradable();
            String commodity = getCommodityDisplayName( t );
            // A buy leg shows B and any other side S. When sides are hidden the letter is empty,
            // which leaves two spaces in a row.
            String buySell = !showBuySell ? "" : l.getBuySell().equals(Side.BUY) ? "B" : "S";
            // Subtype 0 gives C and any other value P. The letter is then cleared for a leg that
            // is not an Option, so non-option legs never carry one.
            String putCall = !showPutCalls ? "" : t.getSubtype() == 0 ? "C" : "P";

            if ( !(t instanceof Option) )
            {
                putCall = "";
            }
            else
            {
                putCall = " " + putCall;
            }
            String what = compressedMonth ? getAbreviatedDate ( t ) : getDisplayDate( t );
            
            // The leg's raw price string is printed as it is, after the date.
            String howMuch = l.getRawPrice();

            sb.append(" ").append(buySell).append( " ").append(commodity).append( " ").append(what).append( " ").append(howMuch).append(putCall);
            
            if ( i != 0 )
                ratios.append( ':' );
            // Ratios are scaled by getRatio and joined with colons, for example 1:2:1 for three
            // legs.
            ratios.append( getRatio( strategy, l.getVolumeRatio() ) );
        }
        sb.append(" ").append(ratios.toString());
        if ( name != null )
            sb.append(" ").append(name);
        // Hedge clauses use the null-tolerant helpers, so a missing leg prints "?" for side, delta
        // and price and an empty commodity and date.
        for ( int i=futureIndex; i<length; i++)
        {
            StrategyLeg sLeg = getStrategyLeg(strategy, i);
            Tradable t = null;
            if ( sLeg != null )
                t = sLeg.getTradable();
            String commodity = getCommodityDisplayName(t);
            String buySell = showUnderlyingBuySell ? getLegBuySell( sLeg ) : "";
            String what = compressedFuture ? getAbreviatedDate( t ) : getDisplayDate ( t );
            sb.append(" vs. ").append(buySell).append( " ").append(commodity).append( " ").append(what)
            .append( " Δ").append(getLegDelta(sLeg)).append( " ").append(getLegPrice(sLeg) );
        }
        return sb.toString();
    }

    /**
     * Gets the abbreviated name
     * @param strategy strategy whose legs are described
     * @return Abbreviated name
     */
    public String getAbbreviatedName( Strategy strategy )
    {
        // Builds a per-leg signature: each leg's abbreviated side and ratio, commodity code, and
        // month and year codes, plus strike and week for options. Legs are joined by the bundle's
        // leg separator with a space on each side. The strategy's volatility category decides
        // whether future legs show a ratio. Ten characters per leg is only an initial capacity.
        StringBuilder buffer = new StringBuilder( strategy.getNumberOfLegs() * 10 );
        int s = strategy.getNumberOfLegs();
        for( int i = 0; i < s; i++ )
        {
            StrategyLeg leg = getStrategyLeg( strategy, i );
            // A leg whose tradable is missing or not a Contract is written as the unknown
            // signature, so every leg still contributes an entry.
            if( getLegTradable( leg ) instanceof Contract )
            {
                Contract contract = (Contract)getLegTradable( leg );
                String month = getAbbreviatedMonth( contract );
                String year = getAbbreviatedYear( contract );
                String buySell = getAbbreviatedBuySell( strategy, leg, strategy.hasCategory( Strategy.StrategyCategory.VOLATILITY ) );
                String commodityCode = contract.getCommodity().getCommodityCode();
                switch( contract.getType() )
                {
                    case FUTURE:
                    {
                        buffer.append( MessageFormat.format( bundle.getString( "SignatureFutureLeg" ), buySell, commodityCode, month, year ) );
                        break;
                    }
                    case OPTION:
                    {
                        String week = getAbbreviatedWeek( contract );
                        // Option subtypes other than 0 and 1 append nothing for this leg, but the
                        // separator is still added afterwards.
                        switch( contract.getSubtype() )
                        {
                            case 0:
                            {
                                buffer.append( MessageFormat.format( bundle.getString( "SignatureCallLeg" ), buySell, commodityCode, month, year, getStrikePrice( contract ), week ) );
                                break;
                            }

                            case 1:
                            {
                                buffer.append( MessageFormat.format( bundle.getString( "SignaturePutLeg" ), buySell, commodityCode, month, year, getStrikePrice( contract ), week ) );
                                break;
                            }

                            default:
                                break;
                        }
                        break;
                    }

                    case DAILY_PROMPTS:
                    {
                        buffer.append( MessageFormat.format( bundle.getString( "SignatureLme" ), buySell, commodityCode, month, year ) );
                        break;
                    }
                    case STRATEGY:
                    {
                        // A nested strategy leg uses the LME pattern with empty month and year,
                        // then appends the nested strategy's short display name.
                        buffer.append( MessageFormat.format( bundle.getString( "SignatureLme" ), buySell, commodityCode, "", "" ) ).append( contract.getShortDisplayName() );
                        break;
                    }
                    default:
                    {
                        buffer.append( bundle.getString( "SignatureUnknown" ) );
                        break;
                    }
                }
            }
            else
            {
                buffer.append( bundle.getString( "SignatureUnknown" ) );
            }
            // The separator goes between legs only and never after the last one.
            if( i + 1 != s )
            {
                buffer.append( ' ' );
                buffer.append( bundle.getString( "SignatureLegSeperator" ) );
                buffer.append( ' ' );
            }
        }
        return buffer.toString();
    }

    /**
     * Looks up the month code from the delivery month number. A missing key is logged and yields
     * an empty string, so one bad leg does not stop the whole signature.
     */
    String getAbbreviatedMonth( Contract contract )
    {
        try
        {
            return bundle.getString( "ExpiryMonthCode_" + contract.getDeliveryMonth().getDeliveryMonth() );
        }
        catch( MissingResourceException ex )
        {
            logger.error("Contract = " + contract, ex);
            return "";
        }
    }

    /**
     * Returns W followed by the week number for a weekly delivery, such as W3, and an empty string
     * for any other delivery month.
     */
    String getAbbreviatedWeek( Contract contract )
    {
        try
        {
            DeliveryMonth dm = contract.getDeliveryMonth();
            if ( !( dm instanceof DeliveryWeek) )
                return "";
            return "W" + ((DeliveryWeek)dm).getDeliveryWeek();
        }
        catch( MissingResourceException ex )
        {
            logger.error("Contract = " + contract, ex);
            return "";
        }
    }

    /**
     * Uses only the last digit of the delivery year, so a year ending in 7 looks up
     * ExpiryYearCode_7 and years ten apart share a code. A missing key is logged and gives an
     * empty string.
     */
    String getAbbreviatedYear( Contract contract )
    {
        String year = String.valueOf( contract.getDeliveryMonth().getDeliveryYear() );
        try
        {
            return bundle.getString( "ExpiryYearCode_" + year.charAt( year.length() - 1 ) );
        }
        catch( MissingResourceException ex )
        {
            logger.error("Contract = " + contract, ex);
            return "";
        }
    }

    /**
     * For Eurex ratio spreads, ratios given as whole hundreds are divided by 100.
     *
     * @param strategy strategy the ratio belongs to
     * @param ratio raw volume ratio
     * @return ratio for display
     */
    private int getRatio( Strategy strategy, int ratio )
    {
        // On a Eurex ratio spread, 200 becomes 2 while 150 stays 150. A ratio of 0 also passes the
        // check and stays 0. Ratios on other strategies are unchanged.
        if( StrategyUtils.isEurexRatioSpread( strategy ) && ratio % 100 == 0 )
        {
            ratio = ratio / 100;
        }
        return ratio;
    }

    /**
     * Returns the bundle's buy or sell label, or an empty string for any other side, followed by
     * the scaled ratio when it is above 1. A sell leg with ratio 3 gives the sell label then 3,
     * and a ratio of 1 adds nothing.
     */
    String getAbbreviatedBuySell( Strategy strategy, StrategyLeg strategyLeg, boolean isVolatility )
    {
        String result = "";
        Side buySell = strategyLeg.getBuySell();
        int ratio = getRatio( strategy, strategyLeg.getVolumeRatio() );
        if( buySell == Side.BUY )
        {
            result = bundle.getString( "BuyLeg" );
        }
        else if( buySell == Side.SELL )
        {
            result = bundle.getString( "SellLeg" );
        }

        // Future legs of volatility strategies show no ratio.
        if( isVolatility && strategyLeg.getTradable() instanceof Future )
        {
            return result;
        }

        if( ratio > 1 )
        {
            result = result + ratio;
        }

        return result;
    }


    /**
     * Bounds-checked leg access: returns null for a negative index, an index past the leg count or
     * a null leg. The display helpers render that null as blanks or "?".
     */
    private Tradable getLeg( Strategy strategy, int leg )
    {
        int legCount = strategy.getNumberOfLegs();
        if( leg >= 0 && leg < legCount )
        {
            StrategyLeg strategyLeg = strategy.getLeg( leg );
            if( strategyLeg != null )
                return strategyLeg.getTradable();
        }
        return null;
    }

    /**
     * Same bounds check as getLeg, but returns the StrategyLeg itself, so callers can read side,
     * delta and raw price.
     */
    private StrategyLeg getStrategyLeg( Strategy strategy, int leg )
    {
        StrategyLeg sLeg = null;
        int legCount = strategy.getNumberOfLegs();
        if( leg >= 0 && leg < legCount )
        {
            sLeg = strategy.getLeg( leg );
        }
        return sLeg;
    }

    /**
     * Scaled volume ratio of one leg, or 0 when the index is out of range or the leg is null.
     */
    private int getLegVolumeRatio( Strategy strategy, int leg )
    {
        int vRatio = 0;
        int legCount = strategy.getNumberOfLegs();
        if( leg >= 0 && leg < legCount )
        {
            StrategyLeg sLeg = strategy.getLeg( leg );
            if( sLeg != null )
            {
                vRatio = getRatio( strategy, sLeg.getVolumeRatio() );
            }
        }
        return vRatio;
    }

    /**
     * @param strategy
     * @param leg to act on
     * @return ratio of leg
     */
    private int getLegRatio( Strategy strategy, int leg )
    {
        // Gives the same result as getLegVolumeRatio: a scaled ratio, or 0 for an out-of-range
        // index or a null leg.
        int legCount = strategy.getNumberOfLegs();
        if( leg >= 0 && leg < legCount )
        {
            StrategyLeg strategyLeg = strategy.getLeg( leg );
            if( strategyLeg != null )
                return getRatio( strategy, strategyLeg.getVolumeRatio() );
        }
        return 0;
    }

    private String getLegDisplayDate( Strategy strategy, int leg )
    {
        // This is an identity check. A leg whose tradable is the strategy object itself shows "?",
        // while a missing leg falls through to an empty date.
        Tradable tradable = getLeg( strategy, leg );
        if( tradable == strategy )
            return "?";
        return getDisplayDate( tradable );
    }

    /**
     * Options show their delivery month's short name plus D for daily, O for overnight, or W, a
     * space and the week number for a weekly month. The daily and overnight checks come first, so
     * they win over a weekly month. Other tradables use their own short display name, and null
     * gives an empty string.
     */
    private String getDisplayDate( Tradable tradable )
    {
        String displayDate = "";
        if( tradable instanceof Option )
        {
            Option op = (Option)tradable;
            DeliveryMonth dm = ((Option)tradable).getDeliveryMonth();
            displayDate = displayDate + dm.getShortDisplayName();
            if( op.getOptionType() == Option.OptionType.DAILY_OPTION )
            {
                displayDate = displayDate + "D";
            }
            else if( op.getOptionType() == Option.OptionType.OVERNIGHT_OPTION )
            {
                displayDate = displayDate + "O";
            }
            else if ( dm instanceof DeliveryWeek )
            {
                displayDate = displayDate + "W " + ((DeliveryWeek)dm).getDeliveryWeek();
            }
        }
        else if( tradable != null )
        {
            displayDate = tradable.getShortDisplayName();
        }
        return displayDate;
    }

    /**
     * Options and futures use their delivery month's abbreviated name, or null when the month is
     * absent. Anything else, null included, falls back to getDisplayDate.
     */
    private String getAbreviatedDate( Tradable t )
    {
        DeliveryMonth dm = null;

        if( t instanceof Option )
        {
            dm = ((Option)t).getDeliveryMonth();
        }
        else if( t instanceof Future )
        {
            dm = ((Future)t).getDeliveryMonth();
        }
        else
        {
            return getDisplayDate( t );
        }
        if ( dm != null )
            return dm.getAbreviatedName();
        return null;
    }

    /**
     * Same lookup as getAbreviatedDate, but it dereferences the delivery month without a null
     * check, so an option or future passed here must have one.
     */
    private String getFutureCodedDate( Tradable t )
    {
        DeliveryMonth dm = null;

        if( t instanceof Option )
        {
            dm = ((Option)t).getDeliveryMonth();
        }
        else if( t instanceof Future )
        {
            dm = ((Future)t).getDeliveryMonth();
        }
        else
        {
            return getDisplayDate( t );
        }

        return dm.getAbreviatedName();
    }




    /**
     * Prefers the option's own strike string; otherwise it formats the numeric strike with the
     * underlying's price format. An option with neither a strike string nor an underlying gives an
     * empty string, and a non-option or null gives "?".
     */
    private String getStrikePrice( Tradable tradable )
    {
        if( tradable != null && tradable instanceof Option )
        {
            Option option = (Option)tradable;
            String strike = option.getStrikeAsString();
            if (strike != null )
                return strike;
            Underlying underlying = option.getUnderlying();
            if( underlying!=null )
            {
                PriceFormat format = underlying.getPriceFormat();
                Price strikePrice = format.getPriceFor( option.getStrike() );
                return format.format( strikePrice );
            }
            else
            {
                return "";
            }
        }
        return "?";
    }

    /**
     * Empty for a null tradable; otherwise the commodity's short display name, so a non-null
     * tradable must have a commodity.
     */
    private String getCommodityDisplayName( Tradable tradable )
    {
        if( tradable != null )
        {
            return tradable.getCommodity().getShortDisplayName();
        }
        return "";
    }

    /**
     * Short side letter of the leg, or "?" when the leg is missing.
     */
    private String getLegBuySell( StrategyLeg underlying )
    {
        String bs = "?";
        if( underlying != null )
        {
            bs = underlying.getBuySell().getShortLetter();
        }
        return bs;
    }

    /**
     * Raw price string of the leg, or "?" when the leg is missing.
     */
    private String getLegPrice( StrategyLeg underlying )
    {
        String price = "?";
        if( underlying != null )
        {
            price = underlying.getRawPrice();
        }
        return price;
    }

    /**
     * Delta formatted by formatDelta, or "?" when the leg is missing.
     */
    private String getLegDelta( StrategyLeg underlying )
    {
        String delta = "?";
        if( underlying != null )
        {
            delta = formatDelta(underlying.getDelta());
        }
        return delta;
    }

    /**
     * Null-tolerant: the leg's tradable, or null when the leg itself is null.
     */
    private Tradable getLegTradable( StrategyLeg underlying )
    {
        Tradable t = null;
        if( underlying != null )
        {
            t = underlying.getTradable();
        }
        return t;
    }

}
