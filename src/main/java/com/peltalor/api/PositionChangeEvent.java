package com.peltalor.api;

import java.util.EventObject;

/**
 * position event object.
 */
public class PositionChangeEvent extends EventObject {

	/** change flags */
	public static final int ORDER_POSITION_CHANGED = 0x1;
	/**
	 * Bit flags that can be combined: 0x1 and 0x2.
	 */
	public static final int ORDER_FILLS_CHANGED = 0x1 << 1;

	/** holds the change flags */
	private long changeFlags;

	/** holds the position */
	private Price position;

	/** Underlying prices. */
	private AbstractTradable2 priceable;

	/** constructor */
	public PositionChangeEvent(Tradable tradable, Price position, AbstractTradable2 priceable, long changeFlags) {
		// The tradable is the event source, so getTradable() can cast getSource() back to it.
		super(tradable);
		this.priceable = priceable;
		this.changeFlags = changeFlags;
		this.position = position;
	}

	/** return the tradable associated with this event */
	public Tradable getTradable() {
		return (Tradable)getSource();
	}

	/** Return the priceable. */
	public AbstractTradable2 getPriceable() {
		return priceable;
	}
}
