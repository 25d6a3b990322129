package com.peltalor.api;

import java.awt.Color;
import java.util.ArrayList;

/**
 * A strategy with prism extras: colour, priority, hedge and lock flags, and legs that can be
 * looked up either by tradable or by index.
 */
public interface PrismTradable extends Strategy
{
	/**
	 * Event name string used for colour changes.
	 */
	String COLOUR_EVENT = "COLOUR_CHANGE_EVENT";
	/**
	 * Takes three string arguments joined by slashes; String.format(CODE_FORMAT, "a", "b", "c")
	 * gives "a/b/c".
	 */
	String CODE_FORMAT = "%s/%s/%s";

    /**
     * Returns the strategy name.
     * @return StrategyName property
     */
    @Override
    String getName();

    /**
     * Provides a string representation of the strategy.
     * @return Identifier property
     */
    String getIdentifier();

    /**
     * Retrieves the leg count of this strategy
     * @return leg count
     */
    @Override
    int getLegCount();

    /**
     * Access to the strategy specification
     * @return StrategySpecification property
     */
    PricingValue getSpecification();

    /**
     * Setter for the quantity
     * @param quantity the quantity
     */
    void setQuantity(int quantity);

    /**
     * Return the quantity
     * @return quantity the quantity
     */
    int getQuantity();

    /**
     * Retrieves the colour for this strategy
     * @return the color
     */
	Color getColour();

    /**
     * Paired with getColour.
     */
    void setColour(Color c);

	int getPriority();

	void setPriority(int priority);

	/**
	 * Determines whether this is a hedged strategy or not
	 * @return true if this is hedged
	 */
	boolean isHedged();

	/**
	 * Extracts the underlying legs within the strategy.
	 */
    ArrayList<PrismStrategyLeg> getLegs();

    /**
     * Extracts the prism legs of the strategy
     */
    ArrayList<PrismStrategyLeg> getPrismLegs();

    /**
     * Access a particular leg
     * @param tradable leg to grab
     * @return the prism leg
     */
    PrismStrategyLeg getLeg(Tradable tradable);

	/**
	 * Access a particular leg
	 * @param index the index of the leg
	 * @return the strategy leg
	 */
    @Override
    PrismStrategyLeg getLeg(int index);

    /**
     * Returns the prism specification
     * @return prism specification
     */
    PrismSpecification getPrismSpecification();

    /**
     * Whether this strategy is auto-hedged
     */
    boolean isAutoHedge();

    /**
     * Paired with isAutoHedge; isHedged is a separate query with no setter here.
     */
    public void setAutoHedge(boolean ah);

    /**
     * Whether this strategy is locked
     */
    boolean isLocked();

    public void setLocked(boolean b);

    /**
     * Read-only here; this interface has no setter for the submitted state.
     */
    public boolean isSubmitted();
}
