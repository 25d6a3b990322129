/*
 * Copies display forms of an order's exchange, commodity, maturity and order type into its four
 * comment fields. It resolves the Tradable through BulkOrderUtils and, when that succeeds, takes
 * the names from the Tradable. Any field it cannot resolve keeps the order's own text.
 */
package com.peltalor.tools.bulkOrders.model;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.exceptions.InvalidBulkOrderFieldException;
import com.peltalor.tools.bulkOrders.exceptions.InvalidBulkOrderException;
import com.peltalor.tools.bulkOrders.exceptions.InvalidBulkOrderValueException;

import org.apache.log4j.Logger;

public class OrderLocaliser {

    public static Logger logger = Logger.getLogger(OrderLocaliser.class);

    public static void localiseAttributes(BulkOrder order)  {

          Tradable tradable = null;
          // Each lookup exception type names the failing field, so the warning says whether the
          // exchange, commodity or maturity did not match. When a lookup fails, tradable stays
          // null and the raw text is used.
          try {
              tradable = BulkOrderUtils.getTradable(order.getExchange(), order.getContract(), order.getMaturity());
          } catch (InvalidBulkOrderFieldException ie) {
              logger.warn("[setLocalisedAttributes] error localising exchange " + order.getExchange(), ie);
          } catch (InvalidBulkOrderException ex) {
              logger.warn("[setLocalisedAttributes] error localising commodity " + order.getContract(), ex);
          } catch (InvalidBulkOrderValueException io) {
              logger.warn("[setLocalisedAttributes] error localising maturity " + order.getMaturity(), io);
          } catch (Exception e) {
              logger.warn("[setLocalisedAttributes] error localising ", e);
          }

          String exchange =order.getExchange();
          String commodity = order.getContract();
          String maturity= order.getMaturity();
          String orderType = order.getOrderType();

          if (tradable != null) {
              exchange = tradable.getExchange().toString();
              commodity = tradable.getCommodity2().toString();
              maturity = tradable.getShortDisplayName();
              // The order type has its own try block, so a bad type keeps its raw text while the
              // other three fields are still localised. A null result from getOrderType fails on
              // toString and lands here too.
              try {
                  orderType = BulkOrderUtils.getOrderType(order.getOrderType(), tradable).toString();
              } catch (Exception e) {
                  logger.warn("[setLocalisedAttributes] error localising order type " + order.getOrderType(), e);
              }

          }
          // Comment fields A to D receive the exchange, commodity, maturity and order type, in
          // that order.
          order.setCommentA(exchange);
          order.setCommentB(commodity);
          order.setCommentC(maturity);
          order.setCommentD(orderType);
      }

}
