/*
 * Declares the contract for a market order: its type, tradable, side, fills, prices, timestamps
 * and state, with fills, prices and amendable fields exposed as Swing ListModels. It extends
 * PropertyChangeSource, and the string constants name the properties whose changes listeners can
 * observe; CompoundObject<Order> and getParent tie an order to a parent.
 */
package com.peltalor.api;

import com.peltalor.util.PropertyChangeSource;
import com.peltalor.util.compound.CompoundObject;

import java.util.Date;

import javax.swing.ListModel;

/**
 * Order Contract
 *
 */
public interface Order extends Expirable,
                               PropertyChangeSource,
                               CompoundObject<Order>

{
  /**
   * Plain int side codes, kept apart from the Side value that getBuySell returns.
   */
  int BUY_ORDER = 0;

  int SELL_ORDER = 1;

  int BUY_OR_SELL_ORDER = 2;

  /**
   * Names that tell listeners which order field a change refers to.
   */
  String LOTS_PROPERTY = "lots";

  String FILLED_LOTS_PROPERTY = "filledLots";

  String FILLS_PROPERTY = "fills";

  String STATE_PROPERTY = "state";

  String PATSID_PROPERTY = "patsID";

  String TRADER_ACCOUNT_PROPERTY = "traderAccount";

  String USER_PROPERTY = "user";

  String TIMES_PROPERTY = "times";

  String ORDERINFO_PROPERTY = "orderInfo";

  String ORDER_AMENDMENT_FAILURES = "amendmentFailed";

  String PRICES_PROPERTY = "prices";

  String USER_REFERENCE_PROPERTY = "user_reference";

  String USER_BIG_REFERENCE_PROPERTY = "big_user_reference";

  String CHECKED_PROPERTY = "checked";

  String AMENDABLE_FIELDS_PROPERTY = "amendable_fields";


  OrderType getOrderType();

  Tradable getTradable();

  Order getParent();

  OrderInfo getFillDetails();

  Side getBuySell();

  ListModel getFillModel();

  ListModel getPriceModel();

  boolean isFilled();

  boolean isAmendable();

  boolean isChecked();

  Date getTimestamp();

  ListModel getAmendableFields();

  boolean isDone();

  boolean isLive();
  
  char getSideCode();
}
