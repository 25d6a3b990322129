/*
 * Disposable item that can be detached from a ticker model.
 */
package com.peltalor.generalgui.ui.ticker;

import com.peltalor.generalgui.ui.ticker.model.TickerModel;
import com.peltalor.util.Disposable;

public interface SubscriptionItem extends Disposable {

  public void detachFrom(TickerModel tickerModel);

}
