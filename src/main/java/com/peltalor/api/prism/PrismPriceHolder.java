/*
 * Holds one order book of bid and offer levels plus a last trade, either for one leg with its
 * volume and price ratios or for the combined prism with both ratios at 1. Levels are filled from
 * index 0, and the first null ends the book for every scan. During a recalculation,
 * getNextDOMVolume and takeNextDOMPrice walk the book through each level's volumeUsed counter, and
 * resetVolumeUsed rewinds that walk.
 */
package com.peltalor.api.prism;

public class PrismPriceHolder {

	private PriceItem[] bidDepth;

	private PriceItem[] offerDepth;

	private PriceItem lastTraded;

	/**
	 * Package-private so the stringifier can read it.
	 */
	int volumeRatio;

	private double priceRatio;

	public PriceItem[] getBidDepth() {
		return bidDepth;
	}

	public void setBidDepth(final int depth, final int volume, final double price) {
		bidDepth[depth] = new PriceItem(volume, price);
	}

	public PriceItem[] getOfferDepth() {
		return offerDepth;
	}

	public void setOfferDepth(final int depth, final int volume, final double price) {
		offerDepth[depth] = new PriceItem(volume, price);
	}

	public PriceItem getLastTraded() {
		return lastTraded;
	}

	public void setLastTraded(final int volume, final double price) {
		lastTraded = new PriceItem(volume, price);
	}

	public PrismPriceHolder(final int domDepth, final int ratio, final double priceRatio) {
		bidDepth = new PriceItem[domDepth];
		offerDepth = new PriceItem[domDepth];
		volumeRatio = ratio;
		this.priceRatio = priceRatio;
	}

	public int getVolumeRatio() {
		return volumeRatio;
	}

	public void resetPriceData() {
		lastTraded = null;
		for (int i = 0; i < offerDepth.length; i++) {
			offerDepth[i] = null;
		}
		for (int i = 0; i < bidDepth.length; i++) {
			bidDepth[i] = null;
		}
	}

	public double getPriceRatio() {
		return priceRatio;
	}

	public static class PriceItem {

		public final int volume;

		public final double price;

		/**
		 * Lots of this level already consumed by the current calculation. It can be negative when
		 * a leftover from the level above has been carried in.
		 */
		private int volumeUsed;

		PriceItem(final int volume, final double price) {
			this.volume = volume;
			this.price = price;
			this.volumeUsed = 0;
		}

		public int getVolumeUsed() {
			return volumeUsed;
		}

		public String toString() {
			return "{price:" + price + ",volume:" + volume + ",volUsed:" + volumeUsed + "}";
		}

		/**
		 * The copy starts with volumeUsed at 0, as the constructor sets it.
		 */
		public PriceItem clone() {
			return new PriceItem(volume, price);
		}

	}

	/**
	 * Returns the first level that still has at least one full ratio unit. A level holding less
	 * than one unit is marked fully used, and its leftover is carried to the next level as a
	 * negative volumeUsed. Example: with ratio 2, a level of volume 5 with 4 used leaves 1. That
	 * level becomes fully used, and the next level (volume 3) gets volumeUsed -1, so it offers 4
	 * lots, or 2 units. Returns null at a null level, or when a leftover cannot be carried past
	 * the last level.
	 */
	private PriceItem getNextPriceHolder(final PriceItem[] dom) {

		for (int i = 0; i < dom.length; i++) {
			PriceItem pi = dom[i];
			if (pi == null) {
				return null;
			}

			int volumeLeft = pi.volume - pi.volumeUsed;
			if (volumeLeft > 0 && volumeLeft < Math.abs(volumeRatio)) {
				pi.volumeUsed = pi.volume;

				if (i >= dom.length - 1) {
					return null;
				} else {
					pi = dom[i + 1];
					if (pi == null) {
						return null;
					}
					pi.volumeUsed = -volumeLeft;
				}
			} else if (volumeLeft >= Math.abs(volumeRatio)) {
				return pi;
			}

		}
		return null;
	}

	/**
	 * A positive ratio reads the requested side and a negative ratio reads the opposite side.
	 * Returns whole units, or -1 when no level has a full unit.
	 */
	public int getNextDOMVolume(final boolean bid) {
		PriceItem[] dom;
		if ((bid && volumeRatio > 0) || (!bid && volumeRatio < 0)) {
			dom = bidDepth;
		} else {
			dom = offerDepth;
		}

		final PriceItem pi = getNextPriceHolder(dom);

		if (pi == null) {
			return -1;
		}
		return (pi.volume - pi.volumeUsed) / Math.abs(volumeRatio);
	}

	/**
	 * Adds whole levels of the given side, with no ratio flip, until the sum reaches
	 * requiredVolume. It reports that sum with the price of the last level used. Example: levels
	 * of 3 at 10 and 4 at 9 with requiredVolume 5 give 7 at 9. Returns null if the book runs out
	 * first or if requiredVolume is zero or less.
	 */
	public PriceItem getPriceFor(final boolean bid, final int requiredVolume) {
		int volume = 0;
		int level = 0;
		PriceItem pi = null;
		PriceItem[] dom;

		if (bid) {
			dom = bidDepth;
		} else {
			dom = offerDepth;
		}

		while (volume < requiredVolume) {
			if (level >= dom.length) {
				return null;
			}
			pi = dom[level];

			if (pi == null) {
				return null;
			}

			volume += pi.volume;
			level++;
		}

		if (pi == null)
			return null;

		return new PriceItem(volume, pi.price);
	}

	public int getTotalVolume(boolean bid) {
		int volume = 0;
		PriceItem pi = null;
		PriceItem[] dom;

		if (bid) {
			dom = bidDepth;
		} else {
			dom = offerDepth;
		}

		for (int i = 0; i < dom.length; i++) {
			pi = dom[i];

			if (pi == null) { // If there are no more price items
				return volume;
			}

			volume += pi.volume;
		}

		return volume;
	}

	/**
	 * Must follow getNextDOMVolume for the same side, with a volume in units no larger than that
	 * call returned. Units are converted back to lots with the absolute ratio, and the price comes
	 * back already weighted by the price ratio.
	 */
	public double takeNextDOMPrice(final boolean bid, final int volume) {
		PriceItem[] dom;
		if ((bid && volumeRatio > 0) || (!bid && volumeRatio < 0)) {
			dom = bidDepth;
		} else {
			dom = offerDepth;
		}

		PriceItem pi = getNextPriceHolder(dom);
		if (pi == null) {
			throw new IllegalArgumentException("Trying to take too large volume");
		}
		pi.volumeUsed += volume * Math.abs(volumeRatio);
		return priceRatio * pi.price;
	}

	public void resetVolumeUsed() {
		for (int i = 0; i < bidDepth.length; i++) {
			if (bidDepth[i] != null) {
				bidDepth[i].volumeUsed = 0;
			} else {
				break;
			}
		}

		for (int i = 0; i < offerDepth.length; i++) {
			if (offerDepth[i] != null) {
				offerDepth[i].volumeUsed = 0;
			} else {
				break;
			}
		}
	}

	public String toString() {
		return PrismPriceHolderStringifier.toString(this);
	}

	/**
	 * Both depth arrays are created with the same length, so one loop covers both. The last trade
	 * item is shared with the original rather than copied.
	 */
	protected PrismPriceHolder clone() {
		final PrismPriceHolder copy = new PrismPriceHolder(bidDepth.length, volumeRatio, priceRatio);
		for (int i = 0; i < bidDepth.length; i++) {
			if (bidDepth[i] != null) {
				copy.bidDepth[i] = bidDepth[i].clone();
			}
			if (offerDepth[i] != null) {
				copy.offerDepth[i] = offerDepth[i].clone();
			}
		}
		copy.lastTraded = lastTraded;
		return copy;
	}

}
