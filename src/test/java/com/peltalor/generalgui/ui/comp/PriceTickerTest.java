package com.peltalor.generalgui.ui.comp;

import static org.junit.Assert.assertEquals;

import com.peltalor.api.Price;
import com.peltalor.api.common.prices.DecimalPriceFormat;

import org.junit.Test;

/**
 * The price ticker's range: a shift past a bound stops the window on that bound.
 */
public class PriceTickerTest {

	@Test
	public void aShiftPastTheMinimumStopsOnTheMinimum() {
		DecimalPriceFormat format = new DecimalPriceFormat(4, 0.25);
		PriceSlidingRangeModel model = new PriceSlidingRangeModel(format.getPriceFor(100.25),
				format.getPriceFor(200.0), format.getPriceFor(150.0), 0.25, 0, 5);
		// A shift of -250 carries the window well past the minimum. Row 4, the last of five, must
		// stop on 100.25 and not go below it.
		model.setSelectedKey(-250);
		assertEquals(100.25, ((Price) model.getElementAt(4)).getValue(), 1e-9);
	}
}
