/*
 * A concrete decimal Price that passes its format, value, optional original text, volume and price
 * type straight to AbstractPrice.
 */
package com.peltalor.api.common.prices;

import com.peltalor.api.DecimalPrice;

public class DecimalPriceImpl extends AbstractPrice implements DecimalPrice {

    DecimalPriceImpl(AbstractPriceFormat format, double price, int volume, int priceType) {
        super(format, price, volume, priceType);
    }

    DecimalPriceImpl(AbstractPriceFormat format, double price, String originalPriceString, int volume, int priceType) {
        super(format, price, originalPriceString, volume, priceType);
    }
}
