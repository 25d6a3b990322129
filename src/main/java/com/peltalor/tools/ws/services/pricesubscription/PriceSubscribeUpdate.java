/*
 * The changes of one price subscription, as one array of PriceData entries tagged with its
 * subscription id.
 */
package com.peltalor.tools.ws.services.pricesubscription;

import com.peltalor.tools.ws.services.dataobjects.PriceData;
import com.peltalor.tools.ws.services.update.UpdateData;

public class PriceSubscribeUpdate extends UpdateData
{
  public PriceData[] priceUpdates;
}
