/*
 * Extends the trade panel with a grid of price spinners, one per strategy leg, placed below the
 * inherited layout. setTradable rebuilds the spinners from the strategy's sub-objects each time,
 * setEnabled passes the enabled flag on to them, and getLegTradables reads their prices back in
 * leg order. initLayout must have run before setTradable, since it creates the leg panel that
 * setTradable clears.
 */
package com.peltalor.eetrader.ui.ticket;

import com.peltalor.api.Price;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.PriceSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * Trade Panel For Strategies where each leg is traded independently.
 */
public class IndividualLegTradePanel extends TradePanel
{
    /** The leg price spinners. */
    private PriceSpinnerWithBigButtons[] legSpinners;
    /** The leg select panel. */
    private JPanel legPanel;

    /**
     * Instantiates a new independent leg trade panel.
     * 
     * @param bundle the bundle
     * @param orderHandler the order handler
     */
    public IndividualLegTradePanel(ResourceBundle bundle, OrderHandler orderHandler)
    {
	super(bundle, orderHandler, true);
    }

    @Override
    public void initLayout()
    {
	super.initLayout();

	legPanel = new JPanel();

	add(legPanel, BorderLayout.SOUTH);
    }

    @Override
    public void setTradable(Tradable tradable)
    {
	// Clears the previous tradable's spinners; for a tradable that is not a strategy the leg panel
	// stays empty.
	legPanel.removeAll();
	super.setTradable(tradable);
	if (tradable != null && tradable.getTradableType() == Tradable.Type.STRATEGY)
	{
	    Strategy strategy = (Strategy) tradable;
	    legSpinners = new PriceSpinnerWithBigButtons[strategy.getSubObjectCount()];
	    AbstractList<Tradable> eleList = strategy.getSubObjects();
	    Iterator<Tradable> elements = eleList.iterator();

	    // Zero rows lets the grid add rows as needed with at most four columns: six legs give four
	    // columns over two rows, two legs give two columns.
	    legPanel.setLayout(new GridLayout(0, Math.min(eleList.size(), 4)));

	    int numElements = 0;
	    while (elements.hasNext())
	    {
		Tradable element = elements.next();
		PriceSpinnerWithBigButtons priceSpinnerWithBigButtons = new PriceSpinnerWithBigButtons(
			element.getShortDisplayName(), labelFont, true);
		// numElements follows iteration order, so legSpinners[i] matches the i-th sub-object and
		// getLegTradables returns prices in that same order.
		legSpinners[numElements] = priceSpinnerWithBigButtons;
		priceSpinnerWithBigButtons.setTradable(element);
		legPanel.add(priceSpinnerWithBigButtons);
		numElements++;
	    }
	}
    }

    public void setEnabled(boolean enabled)
    {
	// Null until a strategy has been set.
	if (legSpinners != null)
	    for (int t = 0; t < legSpinners.length; t++)
		legSpinners[t].setEnabled(enabled);
	super.setEnabled(enabled);
    }

    /**
     * Gets the leg prices set on this ticket
     * 
     * @return the leg prices
     */
    public ArrayList<Price> getLegTradables()
    {
	ArrayList<Price> prices = new ArrayList<Price>();
	for (int t = 0; t < legSpinners.length; t++)
	{
	    prices.add(legSpinners[t].getPrice());
	}
	return prices;
    }
}
