/*
 * Turns price change objects into volume changes on the session's order manager. newObject casts
 * each object and passes it to onPriceUpdate, which resolves the tradable by instrument key,
 * parses the price, chooses the side and forwards the price, volume and side to tradableChanged.
 */
package com.peltalor.api.demo;

import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.stas.OrderSide;
import com.peltalor.stas.PriceChangeMessage;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasObject;
import com.peltalor.stas.ObjectListener;

import org.apache.log4j.Logger;

class DemoPriceUpdateHandler implements ObjectListener {
   private static Logger logger = Logger.getLogger(DemoPriceUpdateHandler.class);
   private DemoSession session = null;

   public DemoPriceUpdateHandler(DemoSession session) {
      this.session = session;
   }

   public void onPriceUpdate(PriceChangeMessage change, StasConnection conn) {
      Tradable tradable = session.getDataSource().getTradable(change.getInstrumentKey());
      if (tradable == null) {
         // No tradable subscribed, so skip this update
         logger.warn("Price update for unknown contract: " + change.getInstrumentKey());
         return;
      }
      // The price text is parsed through the tradable's status object.
      Price liq = tradable.getStatus().parsePrice(change.getPrice());
      int vol = change.getVolumeChange();
      Side side = change.getBuySell() == OrderSide.BUY ? Side.BUY : Side.SELL;
      boolean atBest = change.isAtBest();
      // A negative change at best price is treated as volume on the opposite side
      if (vol < 0 && atBest) {
         side = change.getBuySell() == OrderSide.BUY ? Side.SELL : Side.BUY;
         vol = vol * -1;
      }
      session.getOrderManager().tradableChanged(tradable, liq, vol, side);
   }

   @Override
   public void newObject(StasObject data, StasConnection conn) {
      // Objects of any type other than PriceChangeMessage fail the cast with ClassCastException.
      onPriceUpdate((PriceChangeMessage) data, conn);
   }
}
