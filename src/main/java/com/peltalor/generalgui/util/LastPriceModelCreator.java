package com.peltalor.generalgui.util;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Tradable;
import com.peltalor.util.ApplicationException;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * This singleton class creates last price models for a tradable and
 * pushes new last prices into them.
 */
public final class LastPriceModelCreator
{
  /**
   * The private token class means only this class can call the constructor.
   */
  private static final LastPriceModelCreator INSTANCE = new LastPriceModelCreator(new UniqueLastPriceModelCreator());
  public static  final long TIMER_INTERVAL            = 1000;

  // Make the constructor private so that we can ensure there will
  // never be more than one instance created.
  private LastPriceModelCreator(UniqueLastPriceModelCreator modCreator)
  {
    if (modCreator == null)
    {
      throw new ApplicationException("Unable to create LastPriceModelCreator");
    }
  }

  /**
   * Private inner class whose instance is required by the private
   * constructor, so that only this class can create the single instance.
   */
  private static final class UniqueLastPriceModelCreator {}

  /**
   * Will take a tradable and make a copy of last prices as price objects in a
   * default model.
   * @param trad Tradable to copy last prices from
   * @return DefaultListModel containing copies of the last prices.
   */
  public DefaultListModel copyLastPrices(Tradable trad)
  {
    DefaultListModel  copy = new DefaultListModel();
    // Elements are added as the same objects, not copies, despite the method name.
    ListModel         orig = trad.getOrderModel();

    for (int i = 0 ; i < orig.getSize() ; i++)
    {
     Object price = orig.getElementAt(i);

     copy.add(i, price);
    }

    return copy;
   }


  /**
   * Adds the event's price at the top of the model unless it equals the
   * current top entry, dropping the oldest entry once numLastPrices is reached.
   */
  public void pushLastPrice(DefaultListModel model, PriceEvent event,
      int numLastPrices)
  {
    Price last = null;
    Price newPrice = event.getPrice();

    if (model.getSize() > 0)
    {
      last = (Price)model.get(0);
    }

    // A repeat of the top price is skipped only if both value and trend match.
    if (last == null || !last.equals(newPrice) || last.getDirection() != newPrice.getDirection())
    {
      // Dropping index numLastPrices - 1 assumes the model holds exactly that many; e.g. limit 5
      // with 5 entries removes the fifth, then the new price makes 5 again. A limit of 0 or less
      // keeps every price.
      if (numLastPrices > 0 && model.size() >= numLastPrices)
      {
        model.remove(numLastPrices - 1);
      }

      model.add(0, newPrice);
    }
   }


  public static final LastPriceModelCreator getInstance()
  {
    return INSTANCE;
  }
}
