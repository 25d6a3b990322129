/*
 * Mock trader account whose value is the sum of the bid prices of its positions across every
 * tradable the order manager lists as filled for it; the scale is fixed and no buying power is
 * exposed.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.BuyingPower;
import com.peltalor.api.Position;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.AbstractTradable2;

import javax.swing.ListModel;

class EETraderAccount extends AbstractTradable2
{
  private EESession session;


  public EETraderAccount(Session session, String name, String boName, boolean tradable)
  {

    super(name, name, boName, tradable);
      this.session = (EESession) session;
  }

  @Override
  public int getScale() {
      return 1000;
  }

  @Override
  public BuyingPower getExchange()
  {
    return null;
  }

  @Override
  public double getValue()
  {
   EEOrderManager orderManager = (EEOrderManager)session.getOrderManager();
    double pl = 0d;
    ListModel tradables = orderManager.getFilledTradablesList(this);
    for(int i = 0;i < tradables.getSize();i++)
    {
      Tradable tradable = (Tradable)tradables.getElementAt(i);
      Position position = tradable.getTraderPosition(this);
      // Adds the position's bid price, not price times quantity: bids of 5 and 7 give 12, and with
      // no filled tradables the value is 0.
      pl += position.getBidPrice();

    }

    return pl;
  }
}
