package com.peltalor.core.bep.price;

import com.peltalor.api.BEPSpec;
import com.peltalor.api.BEPStrategyLeg;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Tradable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * A class to calculate multi-level depth of market prices (DOM) for a strategy.
 * <p>
 * This class knows how to determine DOM prices from a BEP strategy. The normal mechanism of updating DOM prices is the recalculate method.
 * </p>
 * <p>
 * It uses a PriceCalculatorCallback to decouple itself from the strategy-specific class model.
 * </p>
 */
public class DOMCalculator {

	/** Callback provided by the user of the calculator. */
	private PriceCalculatorCallback callback;

	/** The most recently calculated DOM calculator prices. */
	private DOMPrice[] lastDOMPrices = null;

	/** Counter indicating how many times would be the background update triggered. */
	private int recalculationCount = 0;

	/** The background recalculation, run by a thread that recalculate(false) starts when none is running. */
	private final Runnable recalculation;

	/** True while a background recalculation thread runs. */
	private boolean recalculating = false;

	/**
	 * Construct a new calculator.
	 *
	 * @param callback The callback defining leg data.
	 */
	public DOMCalculator(final PriceCalculatorCallback callback) {
		this.callback = callback;

		// the recalculation thread (ends when there is nothing left to recalculate, so a discarded
		// calculator keeps no thread)
		recalculation = new Runnable() {
			@Override
			public void run() {
				while (true) {
					// Each request runs once, and a burst of requests is worked off one at a time;
					// when none is left the thread ends, and the next request starts a new one.
					synchronized (DOMCalculator.this) {
						if (recalculationCount < 1) {
							recalculating = false;
							return;
						}
						--recalculationCount;
					}
					// The expensive calculation runs outside the lock so that recalculate(false)
					// callers are not blocked while it runs.
					DOMPrice[] dom = recalculateDOMPrices();

					// this is expensive and can be optimized; currently it emulates the original bitmask
					int changes = 0x1800;

					synchronized (DOMCalculator.this) {
						if (lastDOMPrices == null || lastDOMPrices.length < 1 || dom.length < 1 || lastDOMPrices[0] == null || dom[0] == null || changed(lastDOMPrices[0].bid, dom[0].bid)) {
							changes |= 0x1;
						}
						if (lastDOMPrices == null || lastDOMPrices.length < 1 || dom.length < 1 || lastDOMPrices[0] == null || dom[0] == null || changed(lastDOMPrices[0].offer, dom[0].offer)) {
							changes |= 0x2;
						}
						lastDOMPrices = dom;
					}
					// The callback is sent to the Swing event thread, so pricesUpdated runs there
					// for background updates but in the calling thread for forced ones.
					SwingUtilities.invokeLater(new PriceUpdateThread(changes));
				}
			}
		};
	}

	/**
	 * Determine whether a price has changed, including both price and volume.
	 *
	 * @param price1 The first price.
	 * @param price2 The second price.
	 * @return true if either of the prices is null or their price or volume differ; false otherwise.
	 */
	private boolean changed(DecoratedPrice price1, DecoratedPrice price2) {
		if (price1 == null || price2 == null || price1.price == null || price2.price == null) {
			return true;
		}
		return (price1.price.getPrice() != price2.price.getPrice() || price1.price.getVolume() != price2.price.getVolume());
	}

	/**
	 * Recalculate the DOM prices.
	 * <p>
	 * This will recalculate the DOM prices. If forced is true, this will be done in the calling thread, and the pricesUpdated
	 * callback will be called with a bitmask of the changes. Otherwise, the actual recalculation will happen asynchronously in a background thread.
	 * </p>
	 *
	 * @param forced true for synchronous recalculation, i.e. performed in the calling thread; false if asynchronous recalculation will be performed.
	 */
	public void recalculate(final boolean forced) {
		if (forced) {
			DOMPrice[] dom = recalculateDOMPrices();

			// this is expensive and can be optimized; currently it emulates the original bitmask
			int changes = 0x1800;

			synchronized (this) {
				if (lastDOMPrices == null || lastDOMPrices.length < 1 || dom.length < 1 || lastDOMPrices[0] == null || dom[0] == null || changed(lastDOMPrices[0].bid, dom[0].bid)) {
					changes |= 0x1;
				}
				if (lastDOMPrices == null || lastDOMPrices.length < 1 || dom.length < 1 || lastDOMPrices[0] == null || dom[0] == null || changed(lastDOMPrices[0].offer, dom[0].offer)) {
					changes |= 0x2;
				}
				lastDOMPrices = dom;
			}
			callback.pricesUpdated(changes);
		} else {
			synchronized (this) {
				++recalculationCount;
				if (!recalculating) {
					recalculating = true;
					Thread recalculationThread = new Thread(recalculation);
					recalculationThread.setDaemon(true);
					recalculationThread.start();
				}
			}
		}
	}

	/**
	 * Get the most recently calculated DOM prices.
	 * <p>
	 * This first performs a recalculation if necessary, then returns the most recently updated DOM prices object.
	 * </p>
	 *
	 * @return The most recently calculated DOM prices.
	 */
	public DOMPrice[] getBestDOMPrices() {
		// This check reads the field outside the lock, so a concurrent background run may also
		// compute and overwrite the result.
		if (lastDOMPrices == null) {
			DOMPrice[] dom = recalculateDOMPrices();
			synchronized (this) {
				lastDOMPrices = dom;
			}
		}
		return lastDOMPrices;
	}

	/**
	 * Recalculate DOM prices.
	 *
	 * @return an array of subsequent DOM price levels
	 */
	private DOMPrice[] recalculateDOMPrices() {
		BEPSpec spec = callback.getSpec();

		List<DecoratedPrice> bids = new ArrayList<DecoratedPrice>();
		List<DecoratedPrice> asks = new ArrayList<DecoratedPrice>();

		// The depth is clamped to 0..20; with full depth always 20 levels are read.
		int maxDepth = (spec.getDepth() > Tradable.DOM_PRICE_COUNT) ? Tradable.DOM_PRICE_COUNT : (spec.getDepth() < 0 ? 0 : spec.getDepth());
		if (callback.usesFullDepth()) {
			maxDepth = Tradable.DOM_PRICE_COUNT;
		}

		// keep track of the lots that were not filled in the previous run
		int legCount = callback.getLegs().size();
		int[] carryLotsBid = new int[legCount];
		int[] carryLotsOffer = new int[legCount];

		for (int i = 0; i < maxDepth; i++) {
			for (int legNo = 0; legNo < legCount; legNo++) {
				BEPStrategyLeg leg = callback.getLegs().get(legNo);
				boolean usesImplied = leg.getSpec().usesImplied();
				Tradable t = leg.getSpec().getTradable();
				double priceRatio = leg.getSpec().getPriceRatio();
				int volumeRatio = leg.getSpec().getVolumeRatio();

				// depth levels: bids start at price type 30, offers at 50
				Price bid = t.getPrice(Tradable.DOM_BID_PRICE + i, usesImplied);
				Price ask = t.getPrice(Tradable.DOM_OFFER_PRICE + i, usesImplied);

				if (bid != null) {
					// Lots that do not fill a whole volume ratio at one level carry into the next
					// level of the same leg. For example, with a ratio of 3: 4 lots give 1 unit
					// and carry 1; 5 lots at the next level become 6, giving 2 units and carrying
					// 0.
					int vol = bid.getVolume() + carryLotsBid[legNo];
					double price = bid.getPrice() * priceRatio;
					int bepLots = vol / volumeRatio;
					carryLotsBid[legNo] = vol % volumeRatio;
					if (bepLots > 0) {
						// The volume stored here is still a multiple of the ratio; coalesce
						// divides it back down by the ratio.
						bids.add(new DecoratedPrice(callback.createPrice(bepLots * volumeRatio, price, false, true), 1, volumeRatio));
					}
				}

				if (ask != null) {
					int vol = ask.getVolume() + carryLotsOffer[legNo];
					double price = ask.getPrice() * priceRatio;
					int bepLots = vol / volumeRatio;
					carryLotsOffer[legNo] = vol % volumeRatio;
					if (bepLots > 0) {
						asks.add(new DecoratedPrice(callback.createPrice(bepLots * volumeRatio, price, false, false), 1, volumeRatio));
					}
				}
			}
		}

		// Bids are sorted best first (highest), asks ascending, so index 0 is top of book on each
		// side.
		Collections.sort(bids, DecoratedPrice.getDescendingComparator());
		Collections.sort(asks);

		coalesce(bids, true);
		coalesce(asks, false);

		// The shorter side is padded with null entries, so a DOMPrice may have a null bid or
		// offer.
		DOMPrice[] result = new DOMPrice[Math.max(bids.size(), asks.size())];

		for (int i = 0, count = result.length; i < count; i++) {
			DecoratedPrice bid = i < bids.size() ? bids.get(i) : null;
			DecoratedPrice ask = i < asks.size() ? asks.get(i) : null;

			result[i] = new DOMPrice(bid, ask);
		}

		return result;
	}

	/**
	 * This method "coalesces" the lists to make sure that the prices displayed in it are "nice".
	 * <p>
	 * A price is coalesced with the last price when the two differ by less than EPSILON; otherwise it starts a new price level.
	 * </p>
	 *
	 * @param priceList the list of price values
	 * @param bid true for a list of bids, false for a list of offers
	 */
	private void coalesce(List<DecoratedPrice> priceList , boolean bid) {
		DecoratedPrice last = null;

		for (Iterator<DecoratedPrice> it = priceList.iterator(); it.hasNext();) {
			DecoratedPrice dp = it.next();

			// enforce volume ratio, and set a non-interactive price (yes, this introduces extra price objects! that's ok)
			dp.price = callback.createPrice(dp.price.getVolume() / dp.volumeRatio, dp.price.getPrice(), false, bid);
			dp.volumeRatio = 1;
			dp.priceRatio = 1;

			// get the proper price format
			PriceFormat format = callback.getStrategy().getPriceFormat();

			// and validate the new price
			dp.price = format.getPriceFor(dp.price.getPrice(), dp.price.getVolume(), bid ? RoundingMode.ROUND_DOWN : RoundingMode.ROUND_UP);

			// now coalesce with the last price
			if (last == null) {
				last = dp;
			} else {
				double delta = Math.abs(last.price.getPrice() - dp.price.getPrice());

				// Only neighbouring entries are merged; this relies on the list being sorted so
				// that equal prices are adjacent.
				if (delta < PriceCalculatorCallback.EPSILON) {
					int combinedVolume = last.price.getVolume() + dp.price.getVolume();
					last.price = callback.createPrice(combinedVolume, last.price.getPrice(), false, bid);
					// The merged entry is dropped with it.remove(), which is safe during iteration
					// and keeps last pointing at the surviving level.
					it.remove();
				} else {
					last = dp;
				}
			}
		}
	}

	/**
	 * Runnable helper class that will call the callback; needed for invokeLater.
	 *
	 */
	private class PriceUpdateThread implements Runnable {
		int changes;

		PriceUpdateThread(final int changes) {
			this.changes = changes;
		}

		@Override
		public void run() {
			callback.pricesUpdated(changes);
		}
	}
}
