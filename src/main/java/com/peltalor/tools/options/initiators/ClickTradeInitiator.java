package com.peltalor.tools.options.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

/**
 * TradeInitiators are the real work horses of the trading subsystem. The 
 * TradeInitiators are the classes that instigate the actual trading action.
 * However to provide the GUI with a way to decided when to enable and disable 
 * the trading tools the GUI is told whether given trading tool is able to 
 * set buy and sell, price type, lots and order type change.
 */
class ClickTradeInitiator extends TradeInitiator {
  /**
   * These fields are kept so setupDefaults can restore exactly the defaults applied in the
   * constructor.
   */
  private Side side;
  private int sideIndex;
  private int columnType;

  /**
   * Creates the initiator and applies its defaults.
   * 
   * @param initiator the initiator name
   * @param side Buy/Sell
   * @param sideIndex value in reference to the side, 0 means bid, 1 means offer
   * @param columnType column type
   */
  public ClickTradeInitiator(String initiator, Side side, int sideIndex, int columnType) {
    super(initiator);
    this.side = side;
    this.sideIndex = sideIndex;
    this.columnType = columnType;
    // New initiators start with trade confirmation and entered lots for their fixed side and
    // column type.
    setDefaults(TradeActionCreator.CONFIRM_TRADE, side, LotsType.LOTS_ENTERED, sideIndex, columnType);
  }

  /**
   * @see TradeInitiator#canSetBuySell()
   */
  @Override
  public boolean canSetBuySell() {
    return true;
  }

  /**
   * @see TradeInitiator#canSetPriceType()
   */
  @Override
  public boolean canSetPriceType() {
    // The price type and order type cannot be changed. Side, lots and trade action can.
    return false;
  }

  /**
   * @see TradeInitiator#canSetLots()
   */
  @Override
  public boolean canSetLots() {
    return true;
  }

  /**
   * @see TradeInitiator#canSetOrderType()
   */
  @Override
  public boolean canSetOrderType() {
    return false;
  }

  /**
   * @see com.peltalor.generalgui.ui.orders.TradeInitiator#canSetTradeAction()
   */
  @Override
  public boolean canSetTradeAction() {
    return true;
  }

  /**
   * @return the paired trade initiator, none for this initiator
   */
  @Override
  public TradeInitiator getPairedInitiator() {
    // This is a single-sided initiator, so it has no paired counterpart.
    return null;
  }

  /**
   * @see TradeInitiator#setupDefaults()
   */
  @Override
  public void setupDefaults() {
    setDefaults(TradeActionCreator.CONFIRM_TRADE, side, LotsType.LOTS_ENTERED, sideIndex, columnType);
  }
}
