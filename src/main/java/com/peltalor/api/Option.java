/*
 * Defines an option contract as a CommodityTradable. It offers navigation to neighbouring series
 * and strikes, plus the underlying, strike, settlement price and volatility. OptionSubType links
 * call and put to a letter and to the integer subtype constants. OptionGroupMessage builds display
 * names and keys for an option from those parts.
 */
package com.peltalor.api;

import java.io.IOException;

public interface Option extends CommodityTradable {
    public Option getNextSeries() throws IOException;

    public Option getPreviousSeries() throws IOException;

    public Option getNextStrikeOption() throws IOException;

    public TradableMarker getUnderlying();

    public double calculateValue(double otherPrice, int numLegs, Side buySell);

    public Price getStrikePrice();

    public Price getSettlementPrice();

    double getVolatility();

    public String getCode();

    public final static int CALL_OPTION_SUBTYPE = 0;
    public final static int PUT_OPTION_SUBTYPE = 1;

    public final static int UNKNOWN_UNDERLYING_TYPE = 0;

    public enum OptionType {STANDARD_OPTION, DAILY_OPTION, OVERNIGHT_OPTION}

    public OptionType getOptionType2();

    /**
     * CALL maps to C and CALL_OPTION_SUBTYPE (0), and PUT maps to P and PUT_OPTION_SUBTYPE (1).
     * UNDEFINED uses a blank and -1.
     */
    public enum OptionSubType {
        CALL('C', CALL_OPTION_SUBTYPE),
        PUT('P', PUT_OPTION_SUBTYPE),
        UNDEFINED(' ', -1);
        char optionType;
        int optionValue;

        OptionSubType(char optionType, int optionValue) {
            this.optionType = optionType;
            this.optionValue = optionValue;
        }

        public char getOptionType() {
            return this.optionType;
        }

        public int getOptionValue() {
            return this.optionValue;
        }
    }


    public final class OptionGroupMessage {
        public final String strike;
        public final String version;
        public final Character exerciseType;
        public final OptionSubType subType;
        private static final String EMPTY = " ";
        private static final Character C_EMPTY = ' ';

        /**
         * All fields are blank, so getOptionName adds no exercise or version suffix.
         */
        public OptionGroupMessage() {
            this(OptionSubType.UNDEFINED, EMPTY, EMPTY, C_EMPTY);
        }

        public OptionGroupMessage(OptionSubType optionType, String strikePrice, String version,
                                  Character exerciseType) {
            this.strike = strikePrice;
            // A null version becomes empty and a null exercise type becomes a blank. Strike and
            // subtype are stored as given.
            this.version = (version == null) ? "" : version;
            this.exerciseType = (exerciseType == null) ? C_EMPTY : exerciseType;
            this.subType = optionType;
        }

        public String getOptionName(String destination) {
            // For destination X, strike 100, CALL, exercise A and version 2, this gives X 100 C A
            // 2. A blank exercise type or version is left out, so with both blank the result is X
            // 100 C.
            String optionName = destination + " " + strike + " "
                    + subType.getOptionType();
            if (exerciseType.toString().trim().length() > 0) {
                optionName += " " + exerciseType.toString().trim();
            }

            if (version.trim().length() > 0)
                optionName = optionName + " " + version;
            return optionName;
        }

        public String getKey(String destination) {
            // The same example gives X/C/100. Exercise type and version are not part of the key,
            // so options that differ only in those share it.
            return destination + "/" + subType.getOptionType() + "/" + strike;
        }
    }
}
