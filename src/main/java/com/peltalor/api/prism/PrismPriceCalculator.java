/*
 * Combines the order books and last trades of several legs into one synthetic price for a prism.
 * Each leg is weighted by a volume ratio and a price ratio, and the two must not have opposite
 * signs. Callers feed leg data through the setters, then queueTask puts a fetcher on a static task
 * set that all calculators share. A single static background thread, started by start(), drains
 * that set, runs each fetcher and recalculates each affected calculator once per batch.
 * recalculate builds bid depth, offer depth and last traded into a scratch holder, swaps it with
 * the published one and passes the results to the owner.
 */
package com.peltalor.api.prism;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.log4j.Logger;

public class PrismPriceCalculator {

	private PrismPriceCalculatorOwner owner;

	/**
	 * myPrices is the prism's prices
	 */
	private PrismPriceHolder myPrices;

	/**
	 * myUncommitedPrices is the prism's prices but only uncommited and won't be
	 * sent until calculation is finished
	 */
	private PrismPriceHolder myUncommitedPrices;

	/**
	 * legPrices is the prices for the individual legs
	 */
	private final PrismPriceHolder[] legPrices;

	private int domDepth;

	/**
	 * Shared by all calculators. True means no worker should run, and the worker loop exits once
	 * it sees the flag set.
	 */
	private static volatile boolean stop = true;

	/**
	 * One queue for every calculator; it is also the lock and monitor the worker waits on. Tasks
	 * do not override equals, so every queued task is kept, even several for the same fetcher.
	 */
	private static final HashSet<PriceCalculationTask> tasks = new HashSet<PriceCalculationTask>();

	/**
	 * A negative volume ratio makes its leg read the opposite side of its book. The strategy
	 * holders use ratio 1 and price ratio 1, and each leg gets its own holder sized to the leg
	 * depth.
	 */
	public PrismPriceCalculator(final int strategyDomDepth, final int legDomDepth, final int[] ratios,
			final double[] priceRatios, final PrismPriceCalculatorOwner owner) throws IllegalArgumentException {
		if (ratios == null) {
			throw new IllegalArgumentException("ratio array is null");
		}
		if (priceRatios == null) {
			throw new IllegalArgumentException("priceRatio array is null");
		}
		if (ratios.length != priceRatios.length) {
			throw new IllegalArgumentException("the arrays mismatch in lenght [" + ratios.length + ":"
					+ priceRatios.length + "]");
		}
		for (int i = 0; i < ratios.length; i++) {
			if (ratios[i] > 0 && priceRatios[i] < 0) {
				throw new IllegalArgumentException("the pair [" + ratios[i] + "," + priceRatios[i]
						+ "] has different signs.");
			}
			if (ratios[i] < 0 && priceRatios[i] > 0) {
				throw new IllegalArgumentException("the pair [" + ratios[i] + "," + priceRatios[i]
						+ "] has different signs.");
			}
		}
		this.owner = owner;
		domDepth = strategyDomDepth;
		myPrices = new PrismPriceHolder(domDepth, 1, 1);
		myUncommitedPrices = new PrismPriceHolder(domDepth, 1, 1);
		legPrices = new PrismPriceHolder[ratios.length];
		for (int i = 0; i < ratios.length; i++) {
			legPrices[i] = new PrismPriceHolder(legDomDepth, ratios[i], priceRatios[i]);
		}
	}

	/**
	 * Wakes the worker if it is waiting. The fetch itself runs later on the worker thread, not on
	 * the caller's thread.
	 */
	public void queueTask(final PriceFetcher fetcher) {
		synchronized (tasks) {
			tasks.add(new PriceCalculationTask(fetcher));
			tasks.notify();
		}
	}

	/**
	 * Creates a worker only when the flag says none is running, so repeated calls while running
	 * add no extra thread.
	 */
	public static synchronized void start() {
		if (stop) {
			stop = false;
			new PriceCalculatorThread();
		}
	}

	public static synchronized void stop() {
		stop = true;
	}

	public PrismPriceHolder getPrices() {
		return myPrices;
	}

	public void setLastTraded(final int leg, final int volume, final double price) {
		legPrices[leg].setLastTraded(volume, price);
	}

	public void setOfferDepth(final int leg, final int depth, final int volume, final double price) {
		legPrices[leg].setOfferDepth(depth, volume, price);
	}

	public void setBidDepth(final int leg, final int depth, final int volume, final double price) {
		legPrices[leg].setBidDepth(depth, volume, price);
	}

	/**
	 * The order of steps matters. The used-volume counters are cleared first because the depth
	 * passes consume them, bids are built before offers, and commit clears the counters again so
	 * readers see unconsumed leg holders.
	 */
	public synchronized void recalculate() {
		resetVolumeUsed();
		recalculateDOM(true);
		recalculateDOM(false);
		recalculateLastTradedPrice();
		commitPriceCalculation();
		owner.onNewPriceCalculation(legPrices, myPrices);
	}

	/**
	 * The holders are swapped, not copied: the freshly built holder becomes the published one, and
	 * the previous one is wiped to serve as the next scratch buffer.
	 */
	private void commitPriceCalculation() {
		PrismPriceHolder old = myPrices;
		myPrices = myUncommitedPrices;
		myUncommitedPrices = old;
		myUncommitedPrices.resetPriceData();
		resetVolumeUsed();
	}


	/**
	 * Volume is the smallest leg last traded volume divided by that leg's absolute ratio, and
	 * price is the sum of price ratio times last price. Example: leg A has ratio 1, price ratio 1
	 * and a last trade of 10 at 100; leg B has ratio -2, price ratio -1 and a last trade of 30 at
	 * 50. Volume is min(10, 15) = 10 and price is 100 - 50 = 50.
	 */
	private void recalculateLastTradedPrice() {
		double price = 0.0;
		boolean isThereEnoughVolumeToPrice = true;
		int volume = Integer.MAX_VALUE;
		for (int j = 0; j < legPrices.length; j++) {
			final PrismPriceHolder ph = legPrices[j];

			if (ph.getLastTraded() == null) {
				// one leg was never traded in, stop here!
				volume = 0;
				break;
			}

			int tmpVolume = (int) ((double) ph.getLastTraded().volume / (double) Math.abs(ph.getVolumeRatio()));

			if (ph.getLastTraded().volume != 0 && tmpVolume != 0) {
				volume = Math.min(tmpVolume, volume);
				price += ph.getPriceRatio() * ph.getLastTraded().price;
			} else {
				// If a leg's traded volume is zero or too small for one ratio unit, the result
				// falls back to the last committed value below.
				isThereEnoughVolumeToPrice = false;
			}
		}

		if (!isThereEnoughVolumeToPrice) {
			if (myPrices.getLastTraded() == null) {
				// we haven't got a last traded, so we'll never have one! stop
				// here!!
				volume = 0;
			} else {
				price = myPrices.getLastTraded().price;
				volume = myPrices.getLastTraded().volume;
			}
		}

		// Zero volume, whether from a leg that never traded or from having no earlier value, is
		// stored as volume 0 at price 0 instead of being left null.
		if (volume == 0) {
			myUncommitedPrices.setLastTraded(0, 0);
		} else {
			myUncommitedPrices.setLastTraded(volume, price);
		}
	}

	/**
	 * Builds one strategy level per pass. The level volume is the smallest whole number of units
	 * that every leg can supply at its next level. The level price is the sum over legs of price
	 * ratio times that leg's price, and that volume is then taken from each leg. Once any leg runs
	 * dry, hasMore stays false and all deeper levels stay null. Example for bids: leg A (ratio 1)
	 * has 5 lots at its next bid, and leg B (ratio -2) has 6 lots at its next offer, which is 3
	 * units. The level gets volume 3, taking 3 lots from A and 6 from B.
	 */
	private void recalculateDOM(final boolean bid) {

		boolean hasMore = true;
		for (int i = 0; i < domDepth; i++) {
			int minVolume = Integer.MAX_VALUE;

			for (int j = 0; hasMore && j < legPrices.length; j++) {
				final PrismPriceHolder ph = legPrices[j];

				int vol = ph.getNextDOMVolume(bid);

				if (vol <= 0) {
					hasMore = false;
				} else if (vol < minVolume) {
					minVolume = vol;
				}
			}

			double price = 0;
			if (hasMore) {
				for (int j = 0; j < legPrices.length; j++) {
					final PrismPriceHolder ph = legPrices[j];

					price += ph.takeNextDOMPrice(bid, minVolume);
				}

				if (bid) {
					myUncommitedPrices.setBidDepth(i, minVolume, price);
				} else {
					myUncommitedPrices.setOfferDepth(i, minVolume, price);
				}
			}
		}
	}

	public PrismPriceHolder getPriceHolder(final int legNumber) {
		return legPrices[legNumber];
	}

	/**
	 * Only the array is copied; the holders inside it are the live ones.
	 */
	public synchronized PrismPriceHolder[] getPriceHolder() {
		return legPrices.clone();
	}

	/**
	 * Replaces both strategy holders, so published prices are empty until the next recalculate.
	 */
	public void setStrategyDomDepth(final int domDepth) {
		myPrices = new PrismPriceHolder(domDepth, 1, 1);
		myUncommitedPrices = new PrismPriceHolder(domDepth, 1, 1);
		this.domDepth = domDepth;
	}

	/**
	 * Identity equality keeps one entry per calculator instance in the worker's set.
	 */
	public boolean equals(final Object obj) {
		return obj == this;
	}

	public int hashCode() {
		return super.hashCode();
	}

	public String toString() {
		return "PrismPriceCalculator:\n" + "is running:" + !stop + "\n" + "domDepth:  " + domDepth + "\n"
				+ "myPrice:   " + myPrices + "\n" + "legPrices: " + Arrays.asList(legPrices) + "\n";
	}

	public void resetPriceData(final int leg) {
		legPrices[leg].resetPriceData();
	}

	private void resetVolumeUsed() {
		for (int j = 0; j < legPrices.length; j++) {
			final PrismPriceHolder ph = legPrices[j];
			ph.resetVolumeUsed();
		}
	}

	/**
	 * Deep-copies each leg while holding the calculator lock, so the copy cannot be taken halfway
	 * through a recalculate.
	 */
	public synchronized PrismPriceHolder[] getLegPriceSnapshot() {
		final PrismPriceHolder[] result = new PrismPriceHolder[legPrices.length];
		for (int i = 0; i < result.length; i++) {
			if (legPrices[i] != null) {
				result[i] = legPrices[i].clone();
			}
		}
		return result;
	}

	public synchronized PrismPriceHolder getPriceSnapshot() {
		return myPrices.clone();
	}

	/*****************************************************************************************
	 * A task which fetches the leg data using a {@link PriceFetcher} and hands back the calculator
	 * that has to be recalculated.
	 * 
	 */
	private class PriceCalculationTask {

		PriceFetcher fetcher;

		PriceCalculationTask(final PriceFetcher fetcher) {
			this.fetcher = fetcher;
		}

		/**
		 * Runs the fetcher on the worker thread and returns the enclosing calculator, so the
		 * worker can group tasks by calculator.
		 */
		private PrismPriceCalculator fetchData() {
			fetcher.fetchData();
			return PrismPriceCalculator.this;
		}

	}

	/*****************************************************************************************
	 * Thread which waits on the shared task set, runs the queued tasks and recalculates each
	 * affected calculator once.
	 * 
	 */
	private static class PriceCalculatorThread extends Thread {

		private static Logger logger = Logger.getLogger(PriceCalculatorThread.class);

		PriceCalculatorThread() {
			setName("Prism Price Thread");
			start();
		}

		/**
		 * Waits in 500 ms steps so a stop is noticed even when nothing is queued. It takes and
		 * clears the whole batch under the lock, then fetches and recalculates outside the lock so
		 * producers are not blocked. Any exception is logged and the loop continues.
		 */
		public void run() {
			final HashSet<PrismPriceCalculator> calculationsToDo = new HashSet<PrismPriceCalculator>();

			while (!stop) {
				try {
					final PriceCalculationTask[] tasksTodo;
					synchronized (tasks) {
						try {
							while (tasks.isEmpty() && !stop) {
								tasks.wait(500);
							}
						} catch (final InterruptedException e) {
							logger.error("The Price calculation thread was interrupted ", e);
						}
						tasksTodo = new PriceCalculationTask[tasks.size()];
						tasks.toArray(tasksTodo);
						tasks.clear();
					}

					calculationsToDo.clear();
					for (final PriceCalculationTask task : tasksTodo) {
						calculationsToDo.add(task.fetchData());
					}

					for (final PrismPriceCalculator calc : calculationsToDo) {
						calc.recalculate();
					}
				} catch (final Exception ex) {
					logger.error("An error has occurred while calculating the price of the prism", ex);
				}
			}
		}
	}
}
