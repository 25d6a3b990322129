package com.peltalor.core.bep.price;

import com.peltalor.api.BepLegStrategy;
import com.peltalor.api.Price;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Tradable;

/**
 * Calculates best bid, best ask, last trade, high and low of a strategy from its legs.
 */
public class BestPriceCalculator {
	private BestPrices bestPrices;
	
	private PriceCallback callback;

	public BestPriceCalculator(PriceCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Get the Best Prices (bid/ask etc...).
	 * @return the current Best Price.
	 */
	public BestPrices getBestPrices() {
		if (bestPrices == null) {
			computeBestPrices();
		}
		return bestPrices;
	}
	
	/**
	 * Recalculate the best prices.
	 * @return the change flags
	 */
	public int computeBestPrices() {
		BestPrices localBestPrices = new BestPrices();
		long lastTradeTS = 0L;
		PriceLevel bid = null, ask = null, high = null, low = null;
		for (BepLegStrategy leg : callback.getLegs()) {
			boolean isImplied = leg.getBepLegSpec().usesImplied();
			Tradable tradable = leg.getBepLegSpec().getTradable();
			double priceRatio = leg.getBepLegSpec().getPriceRatio();
			int volumeRatio = leg.getBepLegSpec().getVolumeRatio();
			
			// A fresh level is made for each leg, because the one that wins is kept by reference
			// in localBestPrices.
			bid = new PriceLevel();
			Price p = tradable.getBookEntry(0, isImplied);
			if (p != null) {
				// Book entries are copied, so later changes to the book do not change the stored
				// prices.
				p = p.copy();
			}
			fillLevel(bid, p, priceRatio, volumeRatio, false, true, false);
			if (bid.price != null && (localBestPrices.bestBid.price == null 
				|| localBestPrices.bestBid.price.getValue() < bid.price.getValue())) {
				localBestPrices.bestBid = bid;
				bid = null;
			}
			ask = new PriceLevel();
			p = tradable.getBookEntry(1, isImplied);
			if (p != null) {
				p = p.copy();
			}
			fillLevel(ask, p, priceRatio, volumeRatio, false, false, true);
			if (ask.price != null && (localBestPrices.bestAsk.price == null
				|| localBestPrices.bestAsk.price.getValue() > ask.price.getValue())) {
				localBestPrices.bestAsk = ask;
				ask = null;
			}
			p = tradable.getBookEntry(5, isImplied);
			if (p != null) {
				p = p.copy();
			}
			// for the legs, we have to find those with the latest time stamp on their last trade.
			if (p != null && p.getTimestamp() >= lastTradeTS) {
				// the latest trade;
				fillLevel(localBestPrices.lastTrade, p, priceRatio, volumeRatio, false, false, false);
				lastTradeTS = p.getTimestamp();
			}
			
			// Find the leg with the highest "high"
			high = new PriceLevel();
			p = tradable.getBookEntry(26, isImplied);
			if (p != null) {
				p = p.copy();
			}
			fillLevel(high, p, priceRatio, volumeRatio, false, false, false);
			if (high.price != null && (localBestPrices.high.price == null 
				|| localBestPrices.high.price.getValue() < high.price.getValue())) {
				localBestPrices.high = high;
				high = null;
			}
			
			// Find the leg with the lowest "low"
			low = new PriceLevel();
			p = tradable.getBookEntry(27, isImplied);
			if (p != null) {
				p = p.copy();
			}
			fillLevel(low, p, priceRatio, volumeRatio, false, false, false);
			if (low.price != null && (localBestPrices.low.price == null 
				|| localBestPrices.low.price.getValue() > low.price.getValue())) {
				localBestPrices.low = low;
				low = null;
			}
		}
		// keep the time stamp of the latest trade
		localBestPrices.volume = lastTradeTS;
	
		// adjust the changeFlags
		int changeFlags = 0;
		// Bits set here: 1 for bid, 2 for ask, 0x80 for high, 0x100 for low and 0x20 for last
		// trade. On the first call every bit is set.
		if (bestPrices == null || differs(bestPrices.bestBid, localBestPrices.bestBid))
			changeFlags |= 1;
		if (bestPrices == null || differs(bestPrices.bestAsk, localBestPrices.bestAsk))
			changeFlags |= 2;
		if (bestPrices == null || differs(bestPrices.high, localBestPrices.high))
			changeFlags |= 0x80;
		if (bestPrices == null || differs(bestPrices.low, localBestPrices.low))
			changeFlags |= 0x100;
		if (bestPrices == null
			|| differs(bestPrices.lastTrade, localBestPrices.lastTrade)
			|| bestPrices.volume != localBestPrices.volume) {
			changeFlags |= 0x20;
		} else {
			// unchanged: keep the previous last trade
			localBestPrices.volume = bestPrices.volume;
			localBestPrices.lastTrade = bestPrices.lastTrade;
		}
		
		this.bestPrices = localBestPrices;
		return changeFlags;
	}
	
	private boolean differs(PriceLevel x, PriceLevel y) {
		return (x == null
			|| y == null
			|| x.price == null
			|| y.price == null
			|| x.price.getValue() != y.price.getValue()
			|| x.price.getVolume() != y.price.getVolume());
	}
	
	private void fillLevel(PriceLevel lvl, Price in, double priceRatio, int volumeRatio, boolean flattenImplied, boolean isBid, boolean isAsk) {
		if (in != null) {
			// price is the strategy price in underlying size
			lvl.price = callback.createPrice(
					in.getVolume() / volumeRatio, 
					in.getValue() * priceRatio, 
					flattenImplied,
					isBid);
			
			// Fix the rounding
			RoundingMode rounding = isBid ?
					RoundingMode.ROUND_DOWN : 
						isAsk ?
								RoundingMode.ROUND_UP :
								RoundingMode.ROUND_NEAREST;
			lvl.price = callback.getStrategy().getPriceFormatter().round(
					lvl.price.getValue(), 
					lvl.price.getVolume(),
					rounding);
		} else {
			lvl.price = null;
		}
		lvl.ratio = 1.0;
		lvl.volume = 1;
	}
}
