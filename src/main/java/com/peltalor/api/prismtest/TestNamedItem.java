/*
 * Abstract base that hands a symbol and session to PrismSecurity and also carries TradableMarker.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.TradableMarker;

abstract class TestNamedItem extends PrismSecurity implements TradableMarker {
    public TestNamedItem(String symbol, TestSession session) {
        super(symbol, session);
    }
}
