/*
 * Renders a holder as a two-column text table of bids and offers. A header shows the volume ratio
 * and price ratio, followed by one row per level up to the longer side. Each cell is a
 * right-aligned price with two decimals and the volume in brackets, padded to 15 characters to
 * line up with the header; missing levels print as blanks.
 */
package com.peltalor.api.prism;

final class PrismPriceHolderStringifier {
	private PrismPriceHolderStringifier() {
	}

	public static String toString(final PrismPriceHolder pph) {
		final PrismPriceHolder.PriceItem[] bids = pph.getBidDepth();
		final PrismPriceHolder.PriceItem[] offers = pph.getOfferDepth();
		final int max = (bids.length > offers.length) ? bids.length : offers.length;

		String str = "PrismPriceHolder: {" + pph.volumeRatio + "," + pph.getPriceRatio()
				+ "}\n" + "BID            |OFFER\n"
				+ "---------------+----------------\n";
		for (int i = 0; i < max; i++) {
			String bid = createPrice(bids, i);
			String offer = createPrice(offers, i);
			str += bid + "|" + offer + "\n";
		}
		return str;
	}

	private static String createPrice(final PrismPriceHolder.PriceItem[] array, final int index) {
		if (index >= array.length) {
			return "               ";
		}

		final PrismPriceHolder.PriceItem pi = array[index];

		if (pi == null) {
			return "               ";
		}

		double price = pi.price;
		int volume = pi.volume;

		String strPrice;
		// Prices outside this range would not fit the 8-character price field, so a placeholder is
		// printed instead. Decimals are truncated, not rounded.
		if (price > 99999 || price < -9999) {
			strPrice = "xxxxx.xx";
		} else if (price >= 0) {
			int intPrice = (int) price;
			int decPoints = (int) ((price - intPrice) * 100);

			if (intPrice < 10) {
				strPrice = "    " + intPrice;
			} else if (intPrice < 100) {
				strPrice = "   " + intPrice;
			} else if (intPrice < 1000) {
				strPrice = "  " + intPrice;
			} else if (intPrice < 10000) {
				strPrice = " " + intPrice;
			} else {
				strPrice = "" + intPrice;
			}

			if (decPoints < 10) {
				strPrice += ".0" + decPoints;
			} else {
				strPrice += "." + decPoints;
			}
		} else {
			// negative price
			int intPrice = (int) -price;
			int decPoints = (int) ((-price - intPrice) * 100);

			if (intPrice < 10) {
				strPrice = "   -" + intPrice;
			} else if (intPrice < 100) {
				strPrice = "  -" + intPrice;
			} else if (intPrice < 1000) {
				strPrice = " -" + intPrice;
			} else {
				strPrice = "-" + intPrice;
			}

			if (decPoints < 10) {
				strPrice += ".0" + decPoints;
			} else {
				strPrice += "." + decPoints;
			}
		}

		// Example: 12.5 with volume 3 gives "   12.50 [3]", which is 12 characters and is padded
		// with three spaces to 15. Cells longer than 15 characters are left as they are.
		String str = strPrice + " [" + volume + "]";
		if (str.length() == 12)
			str += "   ";
		if (str.length() == 13)
			str += "  ";
		if (str.length() == 14)
			str += " ";

		return str;
	}

}
