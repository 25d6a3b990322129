/*
 * Has no behaviour yet: both listener callbacks are empty, so price and property events it
 * receives are ignored.
 */
package com.peltalor.api.prism;

import com.peltalor.api.PriceEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ShadowOrderCalculator implements PropertyChangeListener {

    public void priceChange(PriceEvent evt) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }
}
