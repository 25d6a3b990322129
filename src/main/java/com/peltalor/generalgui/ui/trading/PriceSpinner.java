package com.peltalor.generalgui.ui.trading;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

import java.beans.PropertyChangeEvent;

import org.apache.log4j.Logger;

/**
 * This class handles the price of a trading order. The price can be entered via keyboard and
 * additionally via increase and decrease buttons. All values are limited by the commodity price
 * steps.
 * 
 */
public class PriceSpinner extends EESpinnerPanel {

    private static final String PRICE_UPDATE = "price";
    PriceField priceField;
    Logger logger = Logger.getLogger(PriceSpinner.class);

    public PriceSpinner(Price value, Tradable tradeable)
    {
        super();
        try
        {
            // The field must exist before init, because init obtains it through
            // createSpinnerField.
            priceField = new PriceField(value, tradeable);
            init();
        }
        catch (Exception e)
        {
            // On failure the panel stays partly built and the error is only logged.
            logger.error("Could not initialise the price spinner", e);
        }
    }

    @Override
    protected SpinnerField createSpinnerField()
    {
        return priceField;
    }

    @Override
    public void increaseFast()
    {
        // Fast moves step 10 ticks, slow moves 1.
        adjustPrice(10);
    }

    @Override
    public void increaseSlow()
    {
        adjustPrice(1);
    }

    @Override
    public void decreaseSlow()
    {
        adjustPrice(-1);
    }

    @Override
    public void decreaseFast()
    {
        adjustPrice(-10);
    }

    private void adjustPrice(int steps)
    {
    	Price price = priceField.getPrice();
        if (price != null) {
          Price newPrice = price.addTicks(steps);
          priceField.setPrice(newPrice);
          // The event carries the adjusted price; setPrice has already announced it as well.
          changeSupport.firePropertyChange(new PropertyChangeEvent(this, PRICE_UPDATE, null, newPrice));
        }
    }

}
