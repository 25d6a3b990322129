/*
 * Marker type for filters over arbitrary objects, adding no methods.
 */
package com.peltalor.generalgui.ui.ticker;

import com.peltalor.util.Filter;

public interface DeliveryMonthFilter extends Filter<Object> {

}
