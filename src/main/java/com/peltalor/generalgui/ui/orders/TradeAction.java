/*
 * Defines a trade action that can run against a desktop, apply an order specification to a
 * handler, trade at one or two prices for an initiator, and say whether it accepts a given
 * creator.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.swingext.desktop.BaseDesktop;

public interface TradeAction {
  
  void execute( BaseDesktop desktop ) throws OrderException;

  void applyOrderSpec( OrderHandler orderHandler, OrderSpecification spec );
  
  void trade( OrderHandler orderHandler, TradeInitiator tradeInitiator, Price price );
  
  void tradeWithTwoPrices( OrderHandler orderHandler, TradeInitiator tradeInitiator, Price price1, Price price2 );
  
  boolean accepts( TradeActionCreator creator );
}
