/*
 * Pairs an existing Order with an order specification built from the constructor's fields. It also
 * adds a flag and a field count that record whether, and which, fields may be amended.
 */
package com.peltalor.api;

import java.util.Date;

import org.apache.log4j.Logger;

public class AmendableOrder extends OrderSpecification {
  private static final Logger logger = Logger.getLogger(AmendableOrder.class);
  private Order order;
  private boolean amendable = false;
  private static final int AMENDABLE_FIELDS_NOT_SPECIFIED = -1;
  /**
   * Stays -1 until setAmendableFields is called, so callers can tell "no field set given" apart
   * from any real value.
   */
  private int amendableFields = AMENDABLE_FIELDS_NOT_SPECIFIED;

  public AmendableOrder(Order order, Side side, Tradable tradable, TraderAccount benchmarkedProduct, OrderType complexityStrategy,
      Price limitPrice, Price stopPrice, int quantity, int minimumFill, Date expiration, String title) {
    // The eighth argument is fixed to false for every instance.
    super(side, tradable, benchmarkedProduct, complexityStrategy, limitPrice, stopPrice, quantity, false, minimumFill, expiration, title);
    this.order = order;
  }

  public void applyAmendment(InactiveType status) {
    // A null status clears the inactive flag and leaves the inactive type as it was. A non-null
    // status marks the order inactive and records that type.
    if (status == null) { setInactive(false); } else { setInactive(true); setInactiveType(status); }
  }

  public boolean isAmendable() {
    return amendable;
  }

  public void setAmendable(boolean amendable) {
    this.amendable = amendable;
  }

  public int getAmendableFields() {
    return amendableFields;
  }

  public void setAmendableFields(int amendableFields) {
    this.amendableFields = amendableFields;
  }

  public Order getOrder() {
    return order;
  }

}
