/*
 * Turns incoming price update objects into level updates on the matching tradable. newObject casts
 * each object and passes it to onMarketData, which looks up the tradable by instrument key, skips
 * unknown keys with a warning, and sends composite updates to updateQuotes and all others to
 * updateTrades. updateQuotes applies every field present in the update. updateTrades applies at
 * most one field: the first present one in a fixed priority order, or else a single block trade
 * volume.
 */
package com.peltalor.api.demo;

import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.AbstractBlockTradeVolume;
import com.peltalor.api.common.ExchangeStatus;
import com.peltalor.api.japi.JTradable;
import com.peltalor.stas.PriceUpdateMessage;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasObject;
import com.peltalor.stas.ObjectListener;

import java.util.Date;

import org.apache.log4j.Logger;

class DemoMarketDataHandler implements ObjectListener {
   private static Logger logger = Logger.getLogger(DemoMarketDataHandler.class);
   private DemoSession session = null;

   public DemoMarketDataHandler(DemoSession session) {
      this.session = session;
   }

   public void onMarketData(PriceUpdateMessage update, StasConnection conn) {
      // The instrument key must match a key in the session's data source exactly; a key with no
      // match ends processing here.
      Tradable tradable = session.getDataSource().getTradable(update.getInstrumentKey());
      if (tradable == null) {
         // No tradable subscribed, so skip this update
         logger.warn("Price update for unknown contract: " + update.getInstrumentKey());
         return;
      }
      if (update.isComposite()) {
         updateQuotes(update, (JTradable) tradable);
      } else {
         updateTrades(update, (JTradable) tradable);
      }
   }

   private void updateQuotes(PriceUpdateMessage update, JTradable tradable) {
      // One timestamp is shared by every field written from this update.
      Date now = new Date();
      String value = null;
      Price current = null;
      Price newPrice = null;
      int levelInt = 0;

      // High
      value = update.getHigh();
      if (value != null) {
         newPrice = tradable.getPriceBook().parsePrice(value);
         current = tradable.getLevel(Tradable.HIGH_PRICE);
         // The high only moves up: with a current high of 101 a new value of 100.5 is skipped,
         // while 101.5 is published; with no current high any value is published.
         if (current == null || newPrice.compareTo(current) > 0) {
            tradable.addTimedSubscription(value, 26, now);
         }
      }
      // Low
      value = update.getLow();
      if (value != null) {
         newPrice = tradable.getPriceBook().parsePrice(value);
         current = tradable.getLevel(Tradable.LOW_PRICE);
         // Mirrors the high rule downward: a new low is published only if no low exists yet or it
         // is below the current one.
         if (current == null || newPrice.compareTo(current) < 0) {
            tradable.addTimedSubscription(value, 27, now);
         }
      }
      // Open
      value = update.getOpen();
      if (value != null) {
         // Open and close are published whenever present, with no comparison against the current
         // level.
         tradable.addTimedSubscription(value, 28, now);
      }
      // Close
      value = update.getClose();
      if (value != null) {
         tradable.addTimedSubscription(value, 29, now);
      }
      // ReferencePrice
      levelInt = 74;
      value = update.getRefPrice();
      if (value != null) {
         tradable.addTimedSubscription(value, levelInt, now);
      }
      // Rfq
      levelInt = 4;
      value = update.getRfqVol();
      if (value != null) {
         tradable.addTimedSubscription(value, levelInt, now);
      }
      // MarketStatus
      value = update.getMarketStatus();
      if (value != null) {
         // A non-numeric status makes parseInt throw, which leaves onMarketData and skips the
         // implied ask and bid fields that follow.
         int code = Integer.parseInt(value);
         // update both the integer and the string status
         tradable.updateSubscriptionKey(code, ExchangeStatus.describe(code));
      }
      // ImpliedAsk
      value = update.getImpliedAsk();
      if (value != null) {
         // An implied ask needs its volume in the same update, since Integer.parseInt throws on
         // null or non-numeric text.
         int impliedAskVol = Integer.parseInt(update.getImpliedAskVol());
         tradable.addSubscription(value, impliedAskVol, 3, now);
      }
      // ImpliedBid
      value = update.getImpliedBid();
      if (value != null) {
         int impliedBidVol = Integer.parseInt(update.getImpliedBidVol());
         tradable.addSubscription(value, impliedBidVol, 2, now);
      }
   }

   private void updateTrades(PriceUpdateMessage update, JTradable tradable) {
      Date now = new Date();
      String value = null;

      // PatsSettlement
      value = update.getPatsSettlement();
      // The early returns make the first present field win; an update carrying both settlement and
      // limits publishes only the settlement.
      if (value != null) {
         tradable.addTimedSubscription(value, 75, now);
         return;
      }
      // LowerLimit
      value = update.getLowerLimit();
      if (value != null) {
         tradable.addTimedSubscription(value, 71, now);
         return;
      }
      // UpperLimit
      value = update.getUpperLimit();
      if (value != null) {
         tradable.addTimedSubscription(value, 70, now);
         return;
      }
      // Ysdp
      value = update.getYsdp();
      if (value != null) {
         tradable.addTimedSubscription(value, 77, now);
         return;
      }
      // Tsp
      value = update.getTsp();
      if (value != null) {
         tradable.addTimedSubscription(value, 76, now);
         return;
      }
      // Block trades
      boolean indicative = false;
      BlockTradeVolume.Type type = null;
      // Traded volumes are checked before cumulative ones: an update with both an EFP trade volume
      // and a block cumulative volume publishes only the EFP volume, as non-indicative.
      if (update.getEfpTradeVol() != null) {
         value = update.getEfpTradeVol();
         type = BlockTradeVolume.Type.EFP;
      } else if (update.getEfsTradeVol() != null) {
         value = update.getEfsTradeVol();
         type = BlockTradeVolume.Type.EFS;
      } else if (update.getBlockTradeVol() != null) {
         value = update.getBlockTradeVol();
         type = BlockTradeVolume.Type.BLOCK_TRADE;
      } else if (update.getEfpCumulativeVol() != null) {
         value = update.getEfpCumulativeVol();
         type = BlockTradeVolume.Type.EFP;
         // Volumes taken from the cumulative fields are flagged indicative, unlike the
         // traded-volume fields above them.
         indicative = true;
      } else if (update.getEfsCumulativeVol() != null) {
         value = update.getEfsCumulativeVol();
         type = BlockTradeVolume.Type.EFS;
         indicative = true;
      } else if (update.getBlockCumulativeVol() != null) {
         value = update.getBlockCumulativeVol();
         type = BlockTradeVolume.Type.BLOCK_TRADE;
         indicative = true;
      }
      if (type != null) {
         int volume = Integer.parseInt(value);
         AbstractBlockTradeVolume vol = null;

         // The anonymous subclass ties the volume to this tradable through getTradable; its
         // timestamp is a fresh Date rather than the now taken at the start of the method.
         vol = new AbstractBlockTradeVolume(type, volume, indicative, new Date()) {
            @Override
            public Tradable getTradable() {
               return tradable;
            }
         };
         tradable.publishBlockTrade(vol);

         return;
      }
   }

   @Override
   public void newObject(StasObject data, StasConnection conn) {
      // Every object delivered here is cast to PriceUpdateMessage, so any other type fails with
      // ClassCastException.
      onMarketData((PriceUpdateMessage) data, conn);
   }
}
