package com.peltalor.core.bep.price;

import com.peltalor.api.BEPSpec;
import com.peltalor.api.BepLegStrategy;
import com.peltalor.api.Price;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Tradable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Calculates the depth-of-market levels of a strategy from its legs.
 */
public class DOMCalculator {
	
	/**
	 * Calculates depth levels either at once (forced) or on one background thread that runs for
	 * the life of the program.
	 */
	private PriceCallback callback;
	
	private DepthLevel[] levels = null;
	
	/**
	 * Counts requested rebuilds. Each one wakes the worker for a single buildLevels pass.
	 */
	private int pendingUpdates = 0;

	public DOMCalculator(PriceCallback callback) {
		this.callback = callback;

		// This thread is a daemon, so it does not keep the JVM alive; an interrupt ends it.
		new Thread() {
			{
				setDaemon(true);
			}
			public void run() {
				while (true) {
					synchronized (DOMCalculator.this) {
						if (pendingUpdates < 1) {
							try {
								DOMCalculator.this.wait();
							} catch (InterruptedException e) {
								return;
							}
							continue;
						} else {
							pendingUpdates --;
						}
					}
					
					// 0x1800 is always reported. Bit 1 is added when the top bid or ask changed,
					// and both checks set the same bit.
					int changeFlags = 0x1800;
					// The levels are built outside the lock, so recalculate and getBestDOMPrices
					// are not blocked during a slow rebuild.
					DepthLevel[] localLevels = buildLevels();
					synchronized (DOMCalculator.this) {
						// adjust the changeFlags
						if (levels == null
							|| levels.length < 1
							|| localLevels.length < 1
							|| levels[0] == null
							|| localLevels[0] == null
							|| differs(levels[0].bid, localLevels[0].bid)) {
							changeFlags |= 1;
						}
						if (levels == null
							|| levels.length < 1
							|| localLevels.length < 1
							|| levels[0] == null
							|| localLevels[0] == null
							|| differs(levels[0].ask, localLevels[0].ask)) {
							changeFlags |= 1;
						}
						levels = localLevels;
					}
					
					// Listeners are notified on the Swing event thread. A forced recalculate calls
					// back on the caller's thread instead.
					SwingUtilities.invokeLater(new PriceUpdateThread(changeFlags));
				}
			}
		}.start();
	}
	
	/**
	 * Any null on either side counts as changed, so an empty side is always reported as an update.
	 */
	private boolean differs(PriceLevel x, PriceLevel y) {
		return (x == null
			|| y == null
			|| x.price == null
			|| y.price == null
			|| x.price.getValue() != y.price.getValue()
			|| x.price.getVolume() != y.price.getVolume());
	}
	
	/**
	 * Recalculate the best prices, at once if forced, else on the background thread.
	 */
	public void recalculate(boolean forced) {
		if (forced) {
			DepthLevel[] localLevels = buildLevels();
			int changeFlags = 0x1800;
			synchronized (DOMCalculator.this) {
				// adjust the changeFlags
				if (levels == null
					|| levels.length < 1
					|| localLevels.length < 1
					|| levels[0] == null
					|| localLevels[0] == null
					|| differs(levels[0].bid, localLevels[0].bid)) {
					changeFlags |= 1;
				}
				if (levels == null
					|| levels.length < 1
					|| localLevels.length < 1
					|| levels[0] == null
					|| localLevels[0] == null
					|| differs(levels[0].ask, localLevels[0].ask)) {
					changeFlags |= 1;
				}
				levels = localLevels;
			}
			callback.pricesUpdated(changeFlags);
		} else {
			synchronized (DOMCalculator.this) {
				pendingUpdates ++;
				notifyAll();
			}
		}
		
	}

	
	/**
	 * Get the Best Prices (bid/ask etc...).
	 * @return the current Best Price.
	 */
	public DepthLevel[] getBestDOMPrices() {
		// The first read is not synchronized, so a caller may see a stale array or build it at the
		// same time as the worker.
		if (levels == null) {
			DepthLevel[] localLevels = buildLevels();
			synchronized (DOMCalculator.this) {
				this.levels = localLevels;
			}
		}
		return levels;
	}

	/**
	 * Do the actual calculation.
	 * @return the best prices for this book.
	 */
	private DepthLevel[] buildLevels() {
		BEPSpec spec = callback.getSpec();
		List<PriceLevel> bids = new ArrayList<PriceLevel>();
		List<PriceLevel> asks = new ArrayList<PriceLevel>();
		
		// The depth is clamped to the range 0..20. Full-depth mode always uses 20.
		int depth = spec.getDepth() > 20 ? 20 : (spec.getDepth() < 0 ? 0 : spec.getDepth());
		if (callback.usesFullDepth())
			depth = 20;

		int legCount = callback.getLegs().size();
		int bidBacklogs[] = new int[legCount];
		int askBacklogs[] = new int[legCount];
		
		for (int i = 0; i < depth; i ++) {
			for (int j = 0; j < legCount; j ++) {
				BepLegStrategy leg = callback.getLegs().get(j);
				
				boolean isImplied = leg.getBepLegSpec().usesImplied();
				Tradable tradable = leg.getBepLegSpec().getTradable();
				double priceRatio = leg.getBepLegSpec().getPriceRatio();
				int volumeRatio = leg.getBepLegSpec().getVolumeRatio();
				
				// Book entries 30+i and 50+i are read as bid and ask level i.
				Price bid = tradable.getBookEntry(30 + i, isImplied);
				Price ask = tradable.getBookEntry(50 + i, isImplied);

				if (bid != null) {
					// volume is a multiple of the volume ratio for a synthetic
					int volume = bid.getVolume() + bidBacklogs[j];
					double price = bid.getValue() * priceRatio;
					// A volumeRatio of 0 throws ArithmeticException here.
					int multiples = volume / volumeRatio;
					bidBacklogs[j] = volume % volumeRatio;
					if (multiples > 0) {
						bids.add(new PriceLevel(callback.createPrice(
							multiples * volumeRatio,
							price,
							false,
							true),
							1.0,
							volumeRatio));
					}
				}
				if (ask != null) {
					// volume is a multiple of the volume ratio for a synthetic
					int volume = ask.getVolume() + askBacklogs[j];
					double price = ask.getValue() * priceRatio;
					int multiples = volume / volumeRatio;
					askBacklogs[j] = volume % volumeRatio;
					if (multiples > 0) {
						asks.add(new PriceLevel(
							callback.createPrice(
								multiples * volumeRatio,
								price,
								false,
								false),
							1.0,
							volumeRatio));
					}
				}
			}
		}
		
		
		// sort them
		Collections.sort(bids, PriceLevel.byPriceDescending());
		Collections.sort(asks);
		
		// Compress them into the underlying volume
		normalizeLevels(bids, true);
		normalizeLevels(asks, false);
		
		// The two sides can differ in length, so the shorter side is padded with null entries.
		DepthLevel[] result = new DepthLevel[bids.size() > asks.size() ? bids.size() : asks.size()];
		for (int i = 0, j = result.length; i < j; i ++) {
			result[i] = new DepthLevel(
				(i < bids.size()) ? bids.get(i) : null,
				(i < asks.size()) ? asks.get(i) : null);
		}
		return result;
	}
	
	/**
	 * Set each price back in terms of the strategy's volume size, setting the ratio to 1.
	 * @param in the price and volumes of the strategy in underlying units
	 * @param isBid whether these are bid levels, or ask levels.
	 */
	private void normalizeLevels(List<PriceLevel> in, boolean isBid) {
		PriceLevel previous = null;
		for (Iterator<PriceLevel> i = in.iterator(); i.hasNext(); ) {
			PriceLevel lvl = i.next();
			// Divides the volume back into strategy units. For example, 6 at a ratio of 3 gives 2.
			lvl.price = callback.createPrice(
					lvl.price.getVolume() / lvl.volume, 
					lvl.price.getValue(), 
					false,
					isBid);
			lvl.volume = 1;
			lvl.ratio = 1.0;
			
			// Fix the rounding
			lvl.price = callback.getStrategy().getPriceFormatter().round(
					lvl.price.getValue(), 
					lvl.price.getVolume(),
					isBid ? 
						RoundingMode.ROUND_DOWN : 
						RoundingMode.ROUND_UP);
			
			// Levels whose prices have converged are merged.
			if (previous == null) {
				previous = lvl;
			} else if (Math.abs(previous.price.getValue() - lvl.price.getValue()) < PriceCallback.EPSILON) {
				// merge the volumes
				int volume = previous.price.getVolume() + lvl.price.getVolume();
				previous.price = callback.createPrice(volume, previous.price.getValue(), false, isBid);
				// remove the current pricelevel, and advance the iterator
				i.remove();
			} else {
				previous = lvl;
			}
		}
	}
	
	
	/**
	 * A runnable to post price changes on the EDT.
	 */
	private class PriceUpdateThread implements Runnable {
		int changes = 0;
		
		PriceUpdateThread(int changes) {
			this.changes = changes;
		}
		
		public void run() {
			callback.pricesUpdated(changes);
		}
	}
}
