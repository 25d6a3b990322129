/*
 * Renders a price holder as a fixed-width text ladder of bid and offer depth side by side. format
 * writes a header with the volume and price ratios, then one row per depth level, up to the longer
 * of the two sides. formatItem turns one level into a 15-character cell, or blanks when that side
 * has no level at that index or the level is null.
 */
package com.peltalor.api.prism;

final class PriceFormatter {

    public static String format(PrismPriceHolder prices) {
        PrismPriceHolder.PriceItem[] items1 = prices.getBidDepth();
        PrismPriceHolder.PriceItem[] items2 = prices.getOfferDepth();
        // Rows run to the deeper side, so the shorter side is filled with blank cells from
        // formatItem.
        int maxLength = ((items1.length > items2.length) ? items1.length : items2.length);
        String val = "PrismPriceHolder: {" + prices.volumeRatio + "," + prices.getPriceRatio() + "}\n" +
                "BID            |OFFER\n" +
                "---------------+----------------\n";
        for (int i = 0; i < maxLength; i++) {
            String s1 = formatItem(items1, i);
            String s2 = formatItem(items2, i);
            val += s1 + "|" + s2 + "\n";
        }
        return val;
    }

    private static String formatItem(PrismPriceHolder.PriceItem[] items, int i) {
        if (i >= items.length) {
            return "               ";
        }
        PrismPriceHolder.PriceItem item = items[i];
        if (item == null) {
            return "               ";
        }
        String val = null;
        String price;
        double px = item.price;
        int decimal, mantissa;
        int volume = item.volume;
        // Prices outside this range would not fit the five-character integer field, so they show
        // as a fixed placeholder.
        if ((px > 99999) || (px < -9999)) {
            val = "xxxxx.xx";
        } else if (!(px >= 0.0)) {
            decimal = (int) -px;
            // Cents are truncated, not rounded, by the int cast; for example, -3.456 gives decimal
            // 3 and mantissa 45, which renders as "   -3.45".
            mantissa = (int) ((-px - (double) decimal) * 100.0);
            if (decimal < 10) {
                price = "   -" + decimal;
            } else if (decimal < 100) {
                price = "  -" + decimal;
            } else if (decimal < 1000) {
                price = " -" + decimal;
            } else {
                price = "-" + decimal;
            }
            if (mantissa < 10) {
                val = price + ".0" + mantissa;
            } else {
                val = price + "." + mantissa;
            }
        } else {
            // The integer part is right-aligned in five characters; for example, 12.5 gives "
            // 12" plus ".50".
            decimal = (int) px;
            mantissa = (int) ((px - (double) decimal) * 100.0);
            if (decimal < 10) {
                price = "    " + decimal;
            } else if (decimal < 100) {
                price = "   " + decimal;
            } else if (decimal < 1000) {
                price = "  " + decimal;
            } else if (decimal < 10000) {
                price = " " + decimal;
            } else {
                price = "" + decimal;
            }
            if (mantissa < 10) {
                val = price + ".0" + mantissa;
            } else {
                val = price + "." + mantissa;
            }
        }
        val = val + " [" + volume + "]";
        // The chained checks pad any length from 12 to 14 up to 15; for example, "   12.50 [7]" is
        // 12 characters and gains three spaces. Longer cells are returned unpadded.
        if (val.length() == 12) {
            val += "   ";
        }
        if (val.length() == 13) {
            val += "  ";
        }
        if (val.length() == 14) {
            val += " ";
        }
        return val;
    }
}
