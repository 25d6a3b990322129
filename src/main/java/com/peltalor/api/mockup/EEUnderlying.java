/*
 * Abstract mock underlying contract that exposes its options and strategies list models as held in
 * package-visible fields, and accepts RFQs without recording them.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.RFQ;
import com.peltalor.api.Underlying;

import java.util.Date;

import javax.swing.ListModel;

abstract class EEUnderlying extends EEContract implements Underlying
{
  EEFinancialObjectListModel options;
  EEFinancialObjectListModel strategies;



  public EEUnderlying(String id, EESession session)
  {
    super(id, session);
  }

  @Override
  public ListModel getOptions()
  {
    return options;
  }

  @Override
  public ListModel getStrategies()
  {
    return strategies;
  }

  @Override
  public void addRFQ(RFQ.Type type, RFQ.Side side, int volume, Date changeTime)
  {
  }

  @Override
  public int getRfqPriceCode(RFQ.Type type, RFQ.Side side)
  {
    // Every RFQ type and side yields price code 0.
    return 0;
  }
}
