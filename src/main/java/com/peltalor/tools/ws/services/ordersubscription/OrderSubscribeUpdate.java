/*
 * The changes of one order subscription, split into new, changed and removed orders; removed
 * orders use the RemovedOrderData type.
 */
package com.peltalor.tools.ws.services.ordersubscription;

import com.peltalor.tools.ws.services.dataobjects.RemovedOrderData;
import com.peltalor.tools.ws.services.dataobjects.OrderData;
import com.peltalor.tools.ws.services.update.UpdateData;

public class OrderSubscribeUpdate extends UpdateData
{
  public OrderData[] newOrders;
  public OrderData[] changedOrders;
  public RemovedOrderData[] removedOrders;
}
