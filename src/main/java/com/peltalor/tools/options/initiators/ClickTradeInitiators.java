package com.peltalor.tools.options.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

/**
 * Trade initiators for clicks on the bid and offer cells of the options tool.
 */
public final class ClickTradeInitiators {

  // click on volume bid
  public static final TradeInitiator CLICK_ON_BID_VOLUME_INITIATOR = new ClickTradeInitiator(
      "OPT_CLICK_ON_BID_VOLUME_INITIATOR", Side.SELL, 0, 1);

  // click on volume ask
  public static final TradeInitiator CLICK_ON_OFFER_VOLUME_INITIATOR = new ClickTradeInitiator(
      "OPT_CLICK_ON_OFFER_VOLUME_INITIATOR", Side.BUY, 1, 1);

  // click on price bid
  public static final TradeInitiator CLICK_ON_BID_PRICE_INITIATOR = new ClickTradeInitiator(
      "OPT_CLICK_ON_BID_PRICE_INITIATOR", Side.SELL, 0, 2);

  // click on price ask
  public static final TradeInitiator CLICK_ON_OFFER_PRICE_INITIATOR = new ClickTradeInitiator(
      "OPT_CLICK_ON_OFFER_PRICE_INITIATOR", Side.BUY, 1, 2);
    
  // click on volume bid
  public static final TradeInitiator CLICK_ON_CALL_BID_VOLUME_INITIATOR = new ClickTradeInitiator(
      "OPT_CLICK_ON_CALL_BID_VOLUME_INITIATOR", Side.SELL, 0, 1);

  // click on volume ask
  public static final TradeInitiator CLICK_ON_CALL_OFFER_VOLUME_INITIATOR = new ClickTradeInitiator(
      "OPT_CLICK_ON_CALL_OFFER_VOLUME_INITIATOR", Side.BUY, 1, 1);

  // click on price bid
  public static final TradeInitiator CLICK_ON_CALL_BID_PRICE_INITIATOR = new ClickTradeInitiator(
      "OPT_CLICK_ON_CALL_BID_PRICE_INITIATOR", Side.SELL, 0, 2);

  // click on price ask
  public static final TradeInitiator CLICK_ON_CALL_OFFER_PRICE_INITIATOR = new ClickTradeInitiator(
      "OPT_CLICK_ON_CALL_OFFER_PRICE_INITIATOR", Side.BUY, 1, 2);

  // click on volume bid
  public static final TradeInitiator CLICK_ON_PUT_BID_VOLUME_INITIATOR = new ClickTradeInitiator(
      "OPT_CLICK_ON_PUT_BID_VOLUME_INITIATOR", Side.SELL, 0, 1);

  // click on volume ask
  public static final TradeInitiator CLICK_ON_PUT_OFFER_VOLUME_INITIATOR = new ClickTradeInitiator(
      "OPT_CLICK_ON_PUT_OFFER_VOLUME_INITIATOR", Side.BUY, 1, 1);

  // click on price bid
  public static final TradeInitiator CLICK_ON_PUT_BID_PRICE_INITIATOR = new ClickTradeInitiator(
      "OPT_CLICK_ON_PUT_BID_PRICE_INITIATOR", Side.SELL, 0, 2);

  // click on price ask
  public static final TradeInitiator CLICK_ON_PUT_OFFER_PRICE_INITIATOR = new ClickTradeInitiator(
      "OPT_CLICK_ON_PUT_OFFER_PRICE_INITIATOR", Side.BUY, 1, 2);

  /**
   * Contains all the available trade initiators.
   */
  public static final TradeInitiator[] ALL = {
      CLICK_ON_BID_PRICE_INITIATOR,  CLICK_ON_BID_VOLUME_INITIATOR,
      CLICK_ON_CALL_BID_PRICE_INITIATOR,  CLICK_ON_CALL_BID_VOLUME_INITIATOR,
      CLICK_ON_CALL_OFFER_PRICE_INITIATOR,  CLICK_ON_CALL_OFFER_VOLUME_INITIATOR,
      CLICK_ON_OFFER_PRICE_INITIATOR,  CLICK_ON_OFFER_VOLUME_INITIATOR,
      CLICK_ON_PUT_BID_PRICE_INITIATOR,  CLICK_ON_PUT_BID_VOLUME_INITIATOR,
      CLICK_ON_PUT_OFFER_PRICE_INITIATOR,  CLICK_ON_PUT_OFFER_VOLUME_INITIATOR
  };
}
