package com.peltalor.api;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * This class must be used to input a new 'crossing order', that is a order that
 * consists of two opposite orders for the same tradable but different
 * accounts. One combination of accounts acts as the buyer while the other acts
 * as the seller. This pair of orders is offered to the exchange where they have
 * to comply with other exchange rules and get a total execution or rejection.
 * This class describes relatively simple crossing of a single tradable and
 * price. Variable strategies for crossing are expressed through extension with
 * strategy price bandwidth(s).
 * 
 * @see Order
 */
public class CrossOrderSpecification extends ExtendedOrderSpecification {

  public static final OrderType CROSSING_ORDERTYPE = new CrossOrderType();

  // the counterpart traderAccount must be an opposite side account of the
  // traderAccount specified for this orderspecification. For example 'LIFFE'
  // buy 10 lots trading with XYZ user1 via broker 'abc'.
  // he crosses an instruction in the LIFFE market such that broker 'abc' has to
  // sell 10 lots for client 'DEF' with user2
  // in this case the traderAccount will be the LIFFE:acc and the counterpart
  // will be abc:DEF
  protected TraderAccount traderAccountCounterpart;

  // the OpenClose Counterpart indicates the open/close that the counterpart
  // order will use.
  // the closeQuantity on the counterpart is always the same as on this order.
  // the parameter is an Integer bitfield where every bit can hold either open,
  // close, closetoday. When the closeQuantity is 0 in this orderspecification
  // then the counterpart openClose parameter must have the open bit on, and
  // close and closetoday bits off.
  protected int openCloseCounterpart;

  // cross refs indicate a relation 'between' orders. The openClose quantity
  // relation is just one example of such a relationship.
  // the refCounterpart is the reference number for the counterpart order, viz
  // the order with origin on this users brokers side.
  protected String refCounterpart;

  /** The prices for each leg (in case of strategy price and premium combined) */
  protected ArrayList<Price> prices;

  public CrossOrderSpecification(final Side buySellSide, final Tradable tradable,
      final TraderAccount traderAccount, final TraderAccount traderAccountCounterpart,
      final Price orderPrice, final int quantity, final int openClose, final int openCloseCounterpart, 
      final String ref, final String refCounterpart) 
      {
    // A cross has no ticks off market and no expiry date, and always uses CROSSING_ORDERTYPE.
    super(buySellSide, tradable, traderAccount, CROSSING_ORDERTYPE, orderPrice, null, quantity, false, openClose, null, ref);
    this.traderAccountCounterpart = traderAccountCounterpart;
    this.openCloseCounterpart = openCloseCounterpart;
    this.refCounterpart = refCounterpart;
  }

  /**
   * Strategy variant that also holds a price for each leg.
   */
  public CrossOrderSpecification(final Side buySellSide, final Strategy strategy, final TraderAccount traderAccount,
      final TraderAccount traderAccountCounterpart, final Price orderPrice, final ArrayList<Price> prices,
      final int quantity, final int openClose, final int openCloseCounterpart, final String ref,
      final String refCounterpart) 
      {
    // prices is stored as given and may be null.
    super(buySellSide, strategy, traderAccount, CROSSING_ORDERTYPE, orderPrice, null, quantity, false, openClose, null, ref);
    this.prices = prices;
    this.traderAccountCounterpart = traderAccountCounterpart;
    this.openCloseCounterpart = openCloseCounterpart;
    this.refCounterpart = refCounterpart;
  }

  public TraderAccount getCounterpartAccount() {
    return traderAccountCounterpart;
  }

  public int getCounterPartOpenClose() {
    return openCloseCounterpart;
  }

  public String getCounterPartRef() {
    return refCounterpart;
  }

  /**
   * Never returns null; a fresh empty list when no leg prices were set, so changes to that list
   * are not kept.
   */
  public ArrayList<Price> getStrategyPrices() {
    return (prices != null ? prices : new ArrayList<Price>());
  }

  /**
   * Builds the mirror order with the side, the accounts, the open/close values and the references
   * swapped.
   */
  public OrderSpecification getOpposingOrderSpecification() {
    CrossOrderSpecification orderSpec;
    // Any side other than BUY becomes BUY, and the single tradable constructor is used, so the
    // FAK flag is not carried over; the leg prices are carried over after it.
    orderSpec = new CrossOrderSpecification(getBuySell() == Side.BUY ? Side.SELL : Side.BUY, getTradable(),
        getCounterpartAccount(), getTraderAccount(), getPrice(), getLots(), getCounterPartOpenClose(), getOpenClose(),
        getCounterPartRef(), getReference());
    orderSpec.prices = prices;
    return orderSpec;
  }

  private final static class CrossOrderType extends OrderType {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");

    /**
     * Fixed id 42 and the default price type only; the name comes from the default locale bundle.
     */
    public CrossOrderType() {
      super(bundle.getString("CrossOrderType"), "", 42, new OrderPriceType[] {
          OrderPriceType.DEFAULT_PRICE }, 1);
    }

    /**
     * A crossing order type never expires, so no expiry status is given.
     */
    @Override
    public ExpiryStatus getExpiryStatus() {
      return null;
    }

    /**
     * The listener methods do nothing, since this type never changes and never fires events.
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
    }

    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
    }

    public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
    }
  }

  private boolean isFAK = false;
  public void useFak(boolean fak) {
    isFAK = fak;
  }
  
  public boolean isFAK() {
    return isFAK;
  }

  private boolean crossPendingFlag = false;
  public void setCrossPendingFlag(boolean crossPendingFlag) {
    this.crossPendingFlag = crossPendingFlag;
  }
}
