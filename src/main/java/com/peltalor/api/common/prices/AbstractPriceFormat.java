/*
 * Chooses and builds price formats from a ticks-per-point value and a tick size, and turns raw
 * doubles into Price objects after snapping them to the tick grid. getInstance picks the subclass:
 * LME carry strategies are checked first, then the fraction type that getPriceFractionType derives
 * from ticks per point decides. The getPriceFor overloads round through PriceRounding and pass the
 * rounded value to the subclass's createPrice. Decimal rounding is used when ticks per point is a
 * power of ten from 10 upward, and fractional rounding otherwise. The shared symbol sets are built
 * once, when the class loads, for the default and English locales.
 */
package com.peltalor.api.common.prices;

import com.peltalor.api.Exchange;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.PriceRounding;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class AbstractPriceFormat implements PriceFormat {

    /**
     * Fraction-type codes returned by getPriceFractionType; the two BTEC values are
     * ticks-per-point inputs that select CashBondPriceFormat, not type codes.
     */
    static final int DECIMAL_PRICE = 0, FRACTION_PRICE = 1, FRACTION_OF_CENT_PRICE = 2, BTEC_FRACTIONAL_TYPE = 3, BTEC_TPP_TWO_TICK = 328, BTEC_TPP_FOUR_TICK = 3280;
    protected static DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
    protected static DecimalFormatSymbols english_symbols = new DecimalFormatSymbols(Locale.ENGLISH);
    protected double tickSize;
    /**
     * decimals is derived from ticksPerPoint once, in the constructor, and is not recomputed
     * later.
     */
    protected int ticksPerPoint, decimals;

    protected AbstractPriceFormat(int ticksPerPoint, double tickSize) {
        this.ticksPerPoint = ticksPerPoint;
        this.tickSize = tickSize;
        decimals = getNumberOfDecimals(ticksPerPoint);
    }

    /**
     * Each power of ten that tpp strictly exceeds adds one digit, so 10 gives 1, 32 gives 2, 100
     * gives 2, 320 gives 3 and 3200 gives 4; any value of 1 or less gives 0, and the result is
     * capped at 9.
     */
    public static int getNumberOfDecimals(int tpp) {
        if (tpp > 100000000) {
            return 9;
        }
        if (tpp > 10000000) {
            return 8;
        }
        if (tpp > 1000000) {
            return 7;
        }
        if (tpp > 100000) {
            return 6;
        }
        if (tpp > 10000) {
            return 5;
        }
        if (tpp > 1000) {
            return 4;
        }
        if (tpp > 100) {
            return 3;
        }
        if (tpp > 10) {
            return 2;
        }
        if (tpp > 1) {
            return 1;
        }
        return 0;
    }

    public double getTickSize() {
        return tickSize;
    }

    public int getTicksPerPoint() {
        return ticksPerPoint;
    }

    @Override
    public int getDecimals() {
        return decimals;
    }

    @Override
    public Price getPriceFor(double price) {
        // The price is taken as given, without rounding, with price type -1 and zero volume.
        return createPrice(-1, 0, price);
    }

    @Override
    public Price getPriceFor(double price, RoundingMode rounding) {
        double roundedPrice;
        // Powers of ten from 10 up round on the decimal tick grid; anything else, including 1,
        // goes through fractional rounding using the digit count from getNumberOfDecimals.
        if (isEvenMultipleOfTen(ticksPerPoint)) {
            roundedPrice = PriceRounding.roundDecimalPrice(price, tickSize, rounding);
        } else {
            roundedPrice = PriceRounding.roundFractionalPrice(price, ticksPerPoint, tickSize, getNumberOfDecimals(ticksPerPoint), rounding);
        }
        return getPriceFor(roundedPrice);
    }

    @Override
    public Price getPriceFor(double price, int lots, RoundingMode rounding) {
        double roundedPrice;
        if (isEvenMultipleOfTen(ticksPerPoint)) {
            roundedPrice = PriceRounding.roundDecimalPrice(price, tickSize, rounding);
        } else {
            roundedPrice = PriceRounding.roundFractionalPrice(price, ticksPerPoint, tickSize, getNumberOfDecimals(ticksPerPoint), rounding);
        }

        AbstractPrice result = createPrice(-1, lots, roundedPrice);
        result.volume = lots;

        return result;
    }

    @Override
    public Price getPriceFor(double price, boolean bid) {
        // Bids round down and offers round up, so a bid never rises and an offer never falls when
        // snapped to a tick; the side is then recorded as price type -2 for a bid and -3
        // otherwise.
        RoundingMode rounding = bid ? RoundingMode.ROUND_DOWN : RoundingMode.ROUND_UP;
        double roundedPrice;
        if (isEvenMultipleOfTen(ticksPerPoint)) {
            roundedPrice = PriceRounding.roundDecimalPrice(price, tickSize, rounding);
        } else {
            roundedPrice = PriceRounding.roundFractionalPrice(price, ticksPerPoint, tickSize, getNumberOfDecimals(ticksPerPoint), rounding);
        }
        AbstractPrice priceDetail;
        if (bid) {
            priceDetail = createPrice(-2, 0, roundedPrice);
        } else {
            priceDetail = createPrice(-3, 0, roundedPrice);
        }
        return priceDetail;
    }

    @Override
    public Price getPriceFor(double price, int volume, boolean bid) {
        RoundingMode rounding = bid ? RoundingMode.ROUND_DOWN : RoundingMode.ROUND_UP;
        double roundedPrice;
        if (isEvenMultipleOfTen(ticksPerPoint)) {
            roundedPrice = PriceRounding.roundDecimalPrice(price, tickSize, rounding);
        } else {
            roundedPrice = PriceRounding.roundFractionalPrice(price, ticksPerPoint, tickSize, getNumberOfDecimals(ticksPerPoint), rounding);
        }
        AbstractPrice pr;
        if (bid) {
            // Uses the same rounding and side typing as the two-argument bid overload, but keeps
            // the given volume on the price.
            pr = createPrice(-2, volume, roundedPrice);
        } else {
            pr = createPrice(-3, volume, roundedPrice);
        }

        return pr;
    }

    @Override
    public AbstractPrice getPriceFor(String value) {
        return getPriceFor(value, Locale.getDefault());
    }

    @Override
    public abstract AbstractPrice getPriceFor(String value, Locale locale);

    static int getPriceFractionType(int tpp) {
        // Exact powers of ten from 1 to 1e9 count as decimal; unlike isEvenMultipleOfTen, this
        // list includes 1.
        if (tpp == 1 || tpp == 10 || tpp == 100 || tpp == 1000 || tpp == 10000 || tpp == 100000 || tpp == 1000000 || tpp == 10000000 || tpp == 100000000 || tpp == 1000000000) {
            return DECIMAL_PRICE;
        }

        // Special handling of the fraction of a cent
        if (tpp == 800) {
            return FRACTION_OF_CENT_PRICE;
        }

		/*
		 * BTEC prices are detected from the ticks per point value alone
		 */
        if (tpp == BTEC_TPP_FOUR_TICK || tpp== BTEC_TPP_TWO_TICK) {
            return BTEC_FRACTIONAL_TYPE;
        }

        return FRACTION_PRICE;
    }

    /**
     * Subclasses build the concrete Price; the variant that takes a string lets a parsed price
     * keep the text it came from.
     */
    abstract AbstractPrice createPrice(int priceType, int priceFractionType, int volume, double price);

    abstract AbstractPrice createPrice(int priceType, int priceFractionType, int volume, double price, String originalPriceString);

    protected AbstractPrice createPrice(int priceType, int volume, double price) {
        // The fraction type is recomputed from ticksPerPoint on every call.
        return createPrice(priceType, getPriceFractionType(ticksPerPoint), volume, price);
    }

    protected AbstractPrice createPrice(int priceType, int volume, double price, String originalPriceString) {
        return createPrice(priceType, getPriceFractionType(ticksPerPoint), volume, price, originalPriceString);
    }

    public static AbstractPriceFormat getInstance(int tpp, double tickSize, Tradable t) {
        // The carry check runs first, so those strategies get LmeCarryPriceFormat whatever their
        // ticks per point. FRACTION_OF_CENT_PRICE and DECIMAL_PRICE both fall through to
        // DecimalPriceFormat, for example tpp 800 or 100.
        if (isLMECarry(t)) {
            return LmeCarryPriceFormat.getInstance(tpp, tickSize);
        }
        int priceFractionType = getPriceFractionType(tpp);
        if (priceFractionType == FRACTION_PRICE) {
            return FractionalPriceFormat.getInstance(tpp, tickSize);
        }
        if (priceFractionType == BTEC_FRACTIONAL_TYPE) {
            return CashBondPriceFormat.getInstance(tpp, tickSize, t);
        }
        return DecimalPriceFormat.getInstance(tpp, tickSize);
    }

    private static boolean isLMECarry(Tradable tradable) {
        // A null tradable counts as not a carry, so getInstance can be called without one.
        if (tradable == null) {
            return false;
        }
        if (tradable.getExchange().getExchangeBehaviour() != Exchange.ExchangeBehaviour.LME) {
            return false;
        }
        if (tradable.getType() != Tradable.Type.STRATEGY) {
            return false;
        }
        // The cast depends on the STRATEGY check above; only strategy types 107 and 8 count as
        // carries.
        Strategy s = (Strategy) tradable;
        return (s.getStrategyType() == 107 || s.getStrategyType() == 8);
    }

    protected boolean isEvenMultipleOfTen(int number) {
        switch (number) {
            case 10:
            case 100:
            case 1000:
            case 10000:
            case 100000:
            case 1000000:
            case 10000000:
            case 100000000:
            case 1000000000:
                return true;
            default:
                return false;
        }
    }

    public String formatAPIPrice(Price p) {
        // API text is always written with English symbols, whatever the default locale is.
        return format(p, Locale.ENGLISH);
    }

    public AbstractPrice getAPIPrice(String value) {
        return getPriceFor(value, Locale.ENGLISH);
    }

    protected DecimalFormatSymbols getSymbols(Locale loc) {
        // The default and English locales reuse the shared static symbol sets; any other locale
        // gets a new instance on each call.
        if (loc.equals(Locale.getDefault())) {
            return symbols;
        }
        if (loc.equals(Locale.ENGLISH)) {
            return english_symbols;
        }
        return new DecimalFormatSymbols(loc);
    }

    public double getPriceIncrement() {
        // Here the increment equals the tick size; subclasses may report a different one.
        return tickSize;
    }
}
