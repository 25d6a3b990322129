package com.peltalor.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a strategy by the specification of its legs. This is a specification, i.e. it does not need to be a valid strategy.
 */
public class StrategySpec implements Cloneable{

	/**
	 * Class to define a leg of a strategy.
	 *
	 */
	public static class LegSpec implements Cloneable {

		/**
		 * Type of leg specification.
		 *
		 */
		public static enum Type {
			/**
			 * Leg is a call option.
			 */
			CALL,
			PUT,
			/**
			 * Leg is the underlying contract rather than an option.
			 */
			UNDERLYING,
			/**
			 * Leg fits none of the other types.
			 */
			OTHER;
		}

		/**
		 * Money state of the leg specification.
		 *
		 */
		public static enum Money {
			OTM,
			ATM,
			ITM,
			/**
			 * Any money state is accepted for this leg.
			 */
			ANY;
		}

	    /**
	     * Side of this leg; null until set, since there is no default.
	     */
	    private Side buySell;
		private int volume;
		private Type type;
		private int expiry;
		private int price;
		private int delta;
		private Money money;

		/**
		 * the side this leg references.
		 */
		public Side buySell() {
			return buySell;
		}

		/**
		 * the delta this leg references.
		 */
		public int delta() {
			return delta;
		}

		/**
		 * the expiry this leg references.
		 */
		public int expiry() {
			return expiry;
		}
		/**
		 * the money state this leg references.
		 */
		public Money money() {
			return money;
		}

		/**
		 * the price this leg references.
		 */
		public int price() {
			return price;
		}

		/**
		 * the type this leg references.
		 */
		public Type type() {
			return type;
		}

		/**
		 * the volume this leg references.
		 */
		public int volume() {
			return volume;
		}

		/**
		 * sets the side of the leg reference.
		 */
		public LegSpec buySell(Side buySell) {
			this.buySell = buySell;
			return this;
		}

		/**
		 * sets the volume of the leg reference.
		 */
		public LegSpec volume(int volume) {
			this.volume = volume;
			return this;
		}

		/**
		 * sets the type of the leg reference.
		 */
		public LegSpec type(Type type) {
			this.type = type;
			return this;
		}

		/**
		 * sets the expiry of the leg reference.
		 */
		public LegSpec expiry(int expiry) {
			this.expiry = expiry;
			return this;
		}

		/**
		 * sets the price of the leg reference.
		 */
		public LegSpec price(int price) {
			this.price = price;
			return this;
		}

		/**
		 * sets the delta of the leg reference.
		 */
		public LegSpec delta(int delta) {
			this.delta = delta;
			return this;
		}

		/**
		 * sets the money of the leg reference.
		 */
		public LegSpec money(Money money) {
			this.money = money;
			return this;
		}

		/**
		 * The copy is shallow: every field is a primitive, an enum or a Side, so nothing needs
		 * copying separately.
		 */
		@Override
		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException clone) {
				// Cannot happen, because this class implements Cloneable; null only satisfies the
				// checked exception.
				return null;
			}
		}
	}

	/**
	 * Legs in order; the list is never null.
	 */
	private List<LegSpec> legs  = new ArrayList<LegSpec>();
	private String label;
	/**
	 * -1 means no strategy type has been assigned yet.
	 */
	private int strategyType = -1;
	private String name;

	/**
	 * duplicates the strategy specification.
	 *
	 * @return the duplicated strategy specification
	 */
	@Override
	public Object clone() {
		try {

			StrategySpec clone = (StrategySpec) super.clone();
			// Gives the copy a new list so adding or removing legs does not change the original,
			// though the LegSpec objects are still shared.
			clone.legs = new ArrayList<LegSpec>();
			clone.legs.addAll(legs);
			clone.label = label == null ? null : new String(label);
			clone.name = name == null ? null : new String(name);
			return clone;

		} catch (CloneNotSupportedException clone) {
			return null;
		}

	}

	/** Creates an empty strategy specification. */
	public StrategySpec() {
	}

	/** Creates a copy of the given strategy specification. */
	public StrategySpec(StrategySpec model) {
		// Copies through clone() so the copy constructor and clone share one copying rule; a null
		// model fails here.
		final StrategySpec clone = (StrategySpec) model.clone();
		this.label = clone.label;
		// The cloned list is already separate, so taking it over directly is enough.
		this.legs  = clone.legs;
		this.strategyType = clone.strategyType;
		this.name = clone.name;
	}

}
