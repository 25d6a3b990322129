package com.peltalor.api.common;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

/**
 * A list of recent prices, newest first, capped at NUMBER_OF_PRICES entries.
 */
public class PriceLadderModel extends DefaultListModel {
    public static final int NUMBER_OF_PRICES = 100;

    protected Tradable tradable;
    private boolean valid = false;

    /**
     * Creates a ladder model for the given tradable.
     * 
     * @param tradable
     *            the tradable that this ladder is to track
     */
    public PriceLadderModel(Tradable tradable) {
        this.tradable = tradable;
    }

    /**
     * Refreshes the model; does nothing in this class.
     */
    public void refresh() {
    }

    /**
     * Nothing in this class sets valid back to true.
     */
    public void reset() {
        valid = false;
        clear();
    }

    /**
     * Adds a copy of the price to the top of the list, trimming the list to
     * NUMBER_OF_PRICES entries. Null prices, prices with a size of zero and
     * repeats of the top price are ignored.
     * 
     * @param price
     *            the Price to add
     */
    public void addPrice(final Price price) {
        if (price == null || price.getSize() == 0) {
            return;
        }
        // ignore if the price is the same as the top price
        if (getSize() > 0) {
            Price topPrice = (Price) get(0);
            // A repeat needs equal prices and equal sizes; a new size at the same price is still
            // added.
            if (topPrice != null && topPrice.equals(price) && topPrice.getSize() == price.getSize()) {
                return;
            }
        }

        // The list is changed only on the Swing event thread, so the duplicate check above can
        // miss a price queued but not yet added.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // A copy is stored so later changes to the caller's price do not alter the
                // history.
                Price p = price.copy();

                // Add the copied price at the beginning of the listModel
                add(0, p);

                // Remove prices from the end of the list while it holds more
                // than NUMBER_OF_PRICES items
                while (getSize() > NUMBER_OF_PRICES) {
                    int size = getSize();
                    remove(size - 1);
                }
            }
        });

    }

    public boolean isValid() {
        return valid;
    }
}
