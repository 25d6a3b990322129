package com.peltalor.tools.reflector.model;

import com.peltalor.api.Price;

/**
 * Display value of a ladder price cell: the price and the states of that price the renderers
 * colour it by. Built by {@link RflrModel#getPriceCellData}.
 */
public class LadderCell {

	/**
	 * The price may be null. showNariyukiSymbol treats a null price like a placeholder row.
	 */
	private final Price price;
	private final boolean tickMarked;
	private final boolean bestBid;
	private final boolean bestOffer;
	private final boolean overPrice;
	private final boolean underPrice;
	private final boolean referencePrice;
	private final boolean outsideHigh;
	private final boolean outsideLow;
	private final int lastQuantity;
	private final boolean inside;
	private final boolean outsideLimitHigh;
	private final boolean outsideLimitLow;
	private final boolean workingOrder;
	private final boolean workingBid;
	private final boolean workingOffer;
	/**
	 * These four flags are not constructor arguments. They stay false until their setters run
	 * after construction.
	 */
	private boolean nariyuki;
	private boolean placeholder;
	private boolean clearAnchor;
	private boolean highlighted;

	/**
	 * Arguments are positional and mostly boolean, so order matters. Several parameter names
	 * differ from the fields they fill: priceMovementIndicator sets tickMarked, aboveHigh and
	 * belowLow set outsideHigh and outsideLow, lastVolume sets lastQuantity, betweenStartPrices
	 * sets inside, and the limit pair sets outsideLimitHigh and outsideLimitLow.
	 */
	public LadderCell(Price price, boolean priceMovementIndicator, boolean bestBid, boolean bestOffer,
			boolean overPrice, boolean underPrice, boolean referencePrice, boolean aboveHigh,
			boolean belowLow, int lastVolume, boolean betweenStartPrices, boolean aboveUpperLimit,
			boolean belowLowerLimit, boolean workingOrder, boolean workingBid, boolean workingOffer) {
		this.price = price;
		this.tickMarked = priceMovementIndicator;
		this.bestBid = bestBid;
		this.bestOffer = bestOffer;
		this.overPrice = overPrice;
		this.underPrice = underPrice;
		this.referencePrice = referencePrice;
		this.outsideHigh = aboveHigh;
		this.outsideLow = belowLow;
		this.lastQuantity = lastVolume;
		this.inside = betweenStartPrices;
		this.outsideLimitHigh = aboveUpperLimit;
		this.outsideLimitLow = belowLowerLimit;
		this.workingOrder = workingOrder;
		this.workingBid = workingBid;
		this.workingOffer = workingOffer;
	}

	public Price getPrice() {
		return price;
	}

	/** Marked cells are those highlighted by a bracketed order ladder. */
	public boolean isMarked() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	/** The price moved here since it was last looked at. */
	public boolean isTickMarked() {
		return tickMarked;
	}

	/** A working bid at this price: the tick colours of a rising market. */
	public boolean isUpTick() {
		// This needs both the tick mark and a working bid. A working bid on an unmarked price
		// gives false.
		return tickMarked && workingBid;
	}

	/** A working offer at this price: the tick colours of a falling market. */
	public boolean isDownTick() {
		return tickMarked && workingOffer;
	}

	/** Traded at this price: the last volume is shown beside it. */
	public boolean isLast() {
		// Zero or a negative quantity counts as not traded.
		return lastQuantity > 0;
	}

	public int getLastQuantity() {
		return lastQuantity;
	}

	public boolean isBestBid() {
		return bestBid;
	}

	public boolean isBestOffer() {
		return bestOffer;
	}

	public boolean isOverPrice() {
		return overPrice;
	}

	public boolean isUnderPrice() {
		return underPrice;
	}

	public boolean isReferencePrice() {
		return referencePrice;
	}

	public boolean isOutsideHigh() {
		return outsideHigh;
	}

	public boolean isOutsideLow() {
		return outsideLow;
	}

	public boolean isInside() {
		return inside;
	}

	public boolean isOutsideLimitHigh() {
		return outsideLimitHigh;
	}

	public boolean isOutsideLimitLow() {
		return outsideLimitLow;
	}

	/** Own working orders stand at this price. */
	public boolean isWhiteBackground() {
		return workingOrder;
	}

	public void setNariyukiMarket(boolean nariyuki) {
		this.nariyuki = nariyuki;
	}

	public boolean isNariyuki() {
		return nariyuki;
	}

	/** The placeholder row of special prices has no price and shows the nariyuki symbol. */
	public boolean showNariyukiSymbol() {
		// A null price shows the symbol even when setPlaceholder was never called.
		return placeholder || price == null;
	}

	public void setPlaceholder(boolean placeholder) {
		this.placeholder = placeholder;
	}

	public boolean isClearAnchor() {
		return clearAnchor;
	}

	public void setClearAnchor(boolean clearAnchor) {
		this.clearAnchor = clearAnchor;
	}
}
