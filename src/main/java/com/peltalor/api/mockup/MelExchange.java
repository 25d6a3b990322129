/*
 * Mock MelManager that keeps MEL specifications as templates and turns them into MelStrategy
 * tradables on request. createMel builds a strategy from a specification and lists it. removeMel
 * takes out the strategies built from that exact specification object and drops them from the
 * session, and removeMelSpecification does that before deleting the template. Only one Limit order
 * type exists, and commodity, strategy-lookup and field queries return fixed empty, zero or null
 * values.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeField;
import com.peltalor.api.Market;
import com.peltalor.api.MelManager;
import com.peltalor.api.MelSpecification;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderType;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.exchange.translator.MaturityTranslator;
import com.peltalor.api.exchange.translator.MaturityTranslatorFactory;

import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public class MelExchange implements MelManager
{
  EESession session;
  /**
   * Holds only the Limit order type added by the constructor.
   */
  DefaultListModel orderTypes = new DefaultListModel();
  /**
   * MEL specifications registered through addMelSpecification, in insertion order.
   */
  DefaultListModel templates = new DefaultListModel();
  /**
   * Strategies created by createMel; removeMel casts each entry to MelStrategy, so nothing else
   * may be added here.
   */
  EEFinancialObjectListModel tradables = new EEFinancialObjectListModel(true, false);


  public MelExchange(EESession session    )
  {
    this.session = session;

    EEOrderType opt = new EEOrderType("Limit",this, 2, new OrderPriceType[] { OrderPriceType.LIMIT_PRICE}, 1    ) ;
    orderTypes.addElement(opt);

  }

  @Override
  public String getName()
  {
    return "MEL";
  }

  @Override
  public boolean usesCommodities()
  {
    return false;
  }

  @Override
  public ListModel getCommodities()
  {
    // getCommodities, getCommodity, getPossibleStrategies, getExtraOrderFields,
    // getWholesaleTradeOrderType and getCommodities(boolean) return null, so callers must check
    // the result before using it.
    return null;
  }

  @Override
  public Market getCommodity(String name)
  {
    return null;
  }

  @Override
  public int getCommoditiesCount()
  {
    return 0;
  }

  @Override
  public ListModel getTradables()
  {
    return tradables;
  }

  @Override
  public ListModel getOrderTypes()
  {
    return orderTypes;
  }

  @Override
  public OrderType getOrderType(int orderType)
  {
    // Returns the sole Limit type whatever id is asked for.
    return (OrderType)orderTypes.getElementAt(0);
  }

  @Override
  public OrderType getOrderType(String name)
  {
    return (OrderType) orderTypes.getElementAt(0);
  }

  public int getOrderTypesCount()
  {
    return orderTypes.getSize();
  }

  /**
   * Every comparison reports equality, so a stable sort keeps MelExchange instances in their given
   * order.
   */
  @Override
  public int compareTo(Object parm1)
  {
    return 0;
  }

  public String getShortDisplayName()
  {
    return "MEL";
  }

  @Override
  public String getFullDisplayName()
  {
    return "MEL";
  }

  @Override
  public ListModel getMelSpecifications()
  {
    return templates;
  }

  @Override
  public void addMelSpecification(MelSpecification spec)
  {
    templates.addElement(spec);
  }

  @Override
  public void createMel(MelSpecification spec)
  {
    try
    {
      // If the strategy constructor rejects the specification with IllegalArgumentException, the
      // exception is dropped silently and no tradable is added.
      MelStrategy s2 = new MelStrategy(spec, this,session);
      tradables.addElement(s2);
    } catch (IllegalArgumentException e)
    {
    }
  }

  @Override
  public void removeMel(MelSpecification spec)
  {
    for (int i = 0; i < tradables.getSize(); i++)
    {
      MelStrategy strat = (MelStrategy) tradables.getElementAt(i);
      // Matches by object identity, not equality, so an equal but distinct specification leaves
      // its strategy in place.
      if (strat.getSpecification() == spec)
      {
        EETradable t = (EETradable) tradables.getElementAt(i);
        tradables.remove(i);
        // The strategy is also removed from the session's financial objects, not only from this
        // list.
        session.removeFinancialObject(t);
      }
    }
  }

  @Override
  public void removeMelSpecification(MelSpecification melSpecification)
  {
    // Strategies built from the specification are removed first, so none outlives its template.
    removeMel(melSpecification);
    for (int i = 0; i < templates.getSize(); i++)
    {
      MelSpecification sp = (MelSpecification) templates.getElementAt(i);
      if (sp == melSpecification)
        templates.remove(i);
    }
  }

  @Override
  public boolean isActive(MelSpecification spec)
  {
    return false;
  }

  @Override
  public String generateName()
  {
    return "";
  }

  @Override
  public void populateMelSpecification(MelSpecification spec)
  {
  }

  @Override
  public int getConnectivityStatus()
  {
    // Returns the same status code on every call.
    return 3;
  }

  public void addPropertyChangeListener(PropertyChangeListener l)
  {

  }

  @Override
  public void addPropertyChangeListener(String name, PropertyChangeListener l)
  {

  }

  public void removePropertyChangeListener(PropertyChangeListener l)
  {

  }

  @Override
  public void removePropertyChangeListener(String name, PropertyChangeListener l)
  {

  }

  public boolean isWholeSaleTradeSupported(Exchange.WholesaleOrderType wholesaleOrderType)
  {
    return false;
  }

  public OrderType getWholesaleTradeOrderType(Exchange.WholesaleOrderType wholesaleOrderType)
  {
    return null;
  }

  @Override
  public void addSyntheticOrderType(OrderType syntheticOrderType)
  {
  }

  @Override
  public Exchange.ExchangeBehaviour getExchangeBehaviour()
  {
    return Exchange.ExchangeBehaviour.NORMAL;
  }

  public int[] getStrategyByCategory(Strategy.StrategyCategory category, boolean forCreation)
  {
    return new int[0];
  }

  public int[] getPossibleStrategies(List<Tradable> legs)
  {
    return null;
  }

  public int[] getStrategyVariableLegs()
  {
    return new int[0];
  }

  @Override
  public List<ExchangeField> getExtraOrderFields()
  {
    return null;
  }

  @Override
  public int getMinimumNumberOfDecimalsForAveragePrice()
  {
    return 0;
  }

  @Override
  public String getISOCode()
  {
    return "";
  }

  @Override
  public boolean isActive()
  {
    return true;
  }

  @Override
  public void subscribe(boolean subscribe)
  {
  }
    @Override
    public MaturityTranslator getMaturityTranslator() {
        // Looks up the translator by this exchange's name, MEL.
        return MaturityTranslatorFactory.getFactory().getMaturityTranslator(getName());
    }

    /**
     * Always returns null.
     */
    @Override
    public List<Market> getCommoditiesForCode(String code) {
        return null;
    }

    @Override
    public ListModel getCommodities(boolean filterEmptyCommodities) {
        return null;
    }
}
