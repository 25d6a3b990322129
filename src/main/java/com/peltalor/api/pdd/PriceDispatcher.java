/*
 * Sends each price change of a subscribed tradable to every socket connection registered for it.
 * addListener and removeListener keep a set of connections per tradable, attach this dispatcher to
 * the tradable on the first subscriber and detach it when the set empties. On each event,
 * priceChange reads up to 20 bid and ask depth levels. It then sends a price message built from
 * the best bid and ask plus single levels, a variable-depth message and an at-best message. Trade
 * status messages follow only when the status-change bit is set. All sending goes through
 * notifyListeners, which holds the same lock as subscription changes.
 */
package com.peltalor.api.pdd;

import com.peltalor.api.NamedCode;
import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Tradable;
import com.peltalor.msghandler.MessageException;
import com.peltalor.msghandler.SocketConnection;
import com.peltalor.msghandler.pricemsgs.AtBestPriceMessage;
import com.peltalor.msghandler.pricemsgs.AtBestPriceMessage.AtBest;
import com.peltalor.msghandler.pricemsgs.ContractPrices;
import com.peltalor.msghandler.pricemsgs.ExtendedPriceMessage;
import com.peltalor.msghandler.pricemsgs.PriceMessage;
import com.peltalor.msghandler.pricemsgs.VariableDepthMessage;
import com.peltalor.msghandler.pricemsgs.VariableDepthMessage.PriceStruct;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sends price updates of tradables to the connections subscribed to them.
 */
class PriceDispatcher implements PriceChangeListener {
	/**
	 * Connections subscribed per tradable, guarded by this object's monitor in the three
	 * synchronized methods; a set that becomes empty stays in the map.
	 */
	private Map<Tradable, Set<SocketConnection>> listeners = new HashMap<Tradable, Set<SocketConnection>>();
	
	@Override
	public void priceChange(PriceEvent evt) {
		Tradable tradable = evt.getTradable();
		// Asks are read from level 50 upward and bids from level 30 upward; the first entry of
		// each side is the best price, or null when that side is empty.
		List<PriceStruct> asks = collectPriceStructs(tradable, 50);
		List<PriceStruct> bids = collectPriceStructs(tradable, 30);
		PriceStruct ask = asks.size() > 0 ? asks.get(0) : null;
		PriceStruct bid = bids.size() > 0 ? bids.get(0) : null;

		// Price Message
		PriceMessage message = createPriceMessage(tradable, bid, ask);
		notifyListeners(message, tradable);

		// Variable Depth Message
		message = createVariableDepthMessage(tradable, bids, asks);
		notifyListeners(message, tradable);

		// At best prices
		message = createAtBestPriceMessage(tradable);
		notifyListeners(message, tradable);
		
		// Trade status only on a change in status
		if ((evt.getChanges() & 0x2000L) != 0)
		{
			message = createTradeStatusMessage(tradable);
			notifyListeners(message, tradable);	
		}
	}
	
	/**
	 * Creates a price message from the best bid and ask and the tradable's other price levels.
	 */
	private PriceMessage createPriceMessage(Tradable tradable, PriceStruct bid, PriceStruct ask) {
		ContractPrices priceMessage = new ContractPrices();
		priceMessage.setExchange(tradable.getExchange().getName());
		priceMessage.setCommodity(tradable.getCommodity2().getName());
		priceMessage.setContract(tradable.getSymbol2());
		
		// A missing best bid or ask leaves those fields unset, whereas the single levels below get
		// empty strings.
		if (bid != null) {
			priceMessage.setPriceValue0(bid.price);
			// The bid volume is sent here, as on the ask side.
			priceMessage.setPriceValue10(bid.vol + "");
		}
		if (ask != null) {
			priceMessage.setPriceValue1(ask.price);
			priceMessage.setPriceValue11(ask.vol + "");
		}
		
		// Last trade price and volume are set together, and only when level 5 exists.
		Price lastTrade = tradable.getLevel(5);
		if (lastTrade != null)
		{
			priceMessage.setPriceValue2(lastTrade.getDisplayString());
			priceMessage.setPriceValue13(lastTrade.getVolume() + "");
		}
		Price lastQty = tradable.getLevel(25);
		// Each single level from here on sends an empty string when it is absent.
		priceMessage.setPriceValue12(lastQty == null ? "" : lastQty.getVolume() + "");
		
		Price openPrice = tradable.getLevel(26);
		priceMessage.setPriceValue3(openPrice == null ? "" : openPrice.getDisplayString());
		
		Price highPrice = tradable.getLevel(27);
		priceMessage.setPriceValue4(highPrice == null ? "" : highPrice.getDisplayString());
		
		Price lowPrice = tradable.getLevel(28);
		priceMessage.setPriceValue5(lowPrice == null ? "" : lowPrice.getDisplayString());
		
		Price prevSettle = tradable.getLevel(29);
		priceMessage.setPriceValue6(prevSettle == null ? "" : prevSettle.getDisplayString());
			
		Price askPrice1 = tradable.getLevel(4);
		// Only the volume of level 4 is sent, not its price.
		priceMessage.setPriceValue18(askPrice1 == null ? "" : askPrice1.getVolume() + "");
		
		Price askPrice2 = tradable.getLevel(2);
		priceMessage.setPriceValue14(askPrice2 == null ? "" : askPrice2.getDisplayString());
		priceMessage.setPriceValue15(askPrice2 == null ? "" : askPrice2.getVolume() + "");
		
		Price askPrice3 = tradable.getLevel(3);
		priceMessage.setPriceValue16(askPrice3 == null ? "" : askPrice3.getDisplayString());
		priceMessage.setPriceValue17(askPrice3 == null ? "" : askPrice3.getVolume() + "");

		priceMessage.setPriceValue19(tradable.getSubscriptionCount() + "");
		
		priceMessage.setTimestamp(new Date());
		return priceMessage;
	}
	
	private PriceMessage createVariableDepthMessage(Tradable tradable, List<PriceStruct> bids, 
													List<PriceStruct> asks) {
		VariableDepthMessage priceMessage = new VariableDepthMessage();
		priceMessage.setExchange(tradable.getExchange().getName());
		priceMessage.setContract(tradable.getCommodity2().getName());
		priceMessage.setContractDate(tradable.getSymbol2());
		priceMessage.setBids(bids);
		priceMessage.setAsks(asks);
		priceMessage.setTimestamp(new Date());
		
		return priceMessage;
	}
	
	private PriceMessage createAtBestPriceMessage(Tradable tradable) {
		AtBestPriceMessage priceMessage = new AtBestPriceMessage();
		priceMessage.setExchange(tradable.getExchange().getName());
		priceMessage.setCommodity(tradable.getCommodity2().getName());
		priceMessage.setContract(tradable.getSymbol2());
		
		List<AtBest> best = new ArrayList<AtBest>();
		// Underlying entries are marked 'B' and dependent entries 'O', each with the entry's
		// description as firm and its code as volume; a null list adds nothing.
		List<NamedCode> list = tradable.getUnderlyings();
		if (list != null) {
			for (NamedCode code : list) {
				AtBest bestItem = new AtBest();
				bestItem.setFirm(code.getDescription());
				bestItem.setVolume(code.getCode());
				bestItem.setType('B');
				
				best.add(bestItem);
			}
		}
		
		list = tradable.getDependents();
		if (list != null) {
			for (NamedCode code : list) {
				AtBest bestItem = new AtBest();
				bestItem.setFirm(code.getDescription());
				bestItem.setVolume(code.getCode());
				bestItem.setType('O');
				
				best.add(bestItem);
			}
		}
		
		priceMessage.setAtBests(best);
		// Currency and unit travel in the last buyer and last seller fields.
		priceMessage.setLastBuyer(tradable.getCurrency());
		priceMessage.setLastSeller(tradable.getUnit());
		
		// Get best prices
		Price bidPrice = tradable.getLevel(82);
		Price askPrice = tradable.getLevel(83);
		// Absent levels give null here, not an empty string.
		priceMessage.setBidPrice(bidPrice != null ? bidPrice.getDisplayString() : null);
		priceMessage.setAskPrice(askPrice != null ? askPrice.getDisplayString() : null);
		
		return priceMessage;
	}
	
	private PriceMessage createTradeStatusMessage(Tradable tradable) {
		ExtendedPriceMessage priceMessage = new ExtendedPriceMessage();
		priceMessage.setExchange(tradable.getExchange().getName());
		priceMessage.setCommodity(tradable.getCommodity2().getName());
		priceMessage.setContract(tradable.getSymbol2());
		priceMessage.setTimestamp(new Date());

		Price tradeStatus = tradable.getLevel(75);
		if (tradeStatus != null)
		{
			// The same message object is reused for each status, so the extra-7 and extra-24
			// versions are sent at once before being overwritten; the extra-25 version is returned
			// for priceChange to send.
			priceMessage.setExtra(7);
			priceMessage.setValue(tradeStatus.getDisplayString());
			notifyListeners(priceMessage, tradable);
		}
		tradeStatus = tradable.getLevel(77);
		// Levels 77 and 76 are used only when present and tradable, while level 75 only needs to
		// be present.
		if (tradeStatus != null && tradeStatus.isTradable())
		{
			priceMessage.setExtra(24);
			priceMessage.setValue(tradeStatus.getDisplayString());
			notifyListeners(priceMessage, tradable);
		}
		tradeStatus = tradable.getLevel(76);
		if (tradeStatus != null && tradeStatus.isTradable())
		{
			priceMessage.setExtra(25);
			priceMessage.setValue(tradeStatus.getDisplayString());
		}

		return priceMessage;
	}

	public static List<PriceStruct> collectPriceStructs(Tradable tradable, int startLevel) {
		List<PriceStruct> structs = new ArrayList<PriceStruct>();
		new VariableDepthMessage();
		Price price;

		// Reads consecutive levels and stops at the first gap; e.g. start 30 with levels 30 and 31
		// set and 32 null yields two entries.
		for (int i=0; i<20; i++) { // at most 20 levels
			price = tradable.getLevel(startLevel + i);
			if (price == null)
				break;
			
			PriceStruct struct = new PriceStruct();
			struct.price = price.getDisplayString();
			struct.vol = price.getVolume();
			structs.add(struct);
		}
		
		return structs;
	}
	
	public synchronized void addListener(SocketConnection connection, Tradable tradable) {
		Set<SocketConnection> connections = this.listeners.get(tradable);
		
		if (connections == null) {
			connections = new HashSet<SocketConnection>();
			listeners.put(tradable, connections);
		}

		connections.add(connection);
		
		// Attaches to the tradable when the set holds exactly one connection after the add, which
		// is the case for the first subscriber.
		if (connections.size() == 1) {
			tradable.addStateListener(this);
		}
	}
	
	public synchronized void removeListener(SocketConnection connection, Tradable tradable) {
		Set<SocketConnection> connections = this.listeners.get(tradable);
		if (connections != null) {
			connections.remove(connection);
		}
		// Detaches once the last connection is gone; the empty set stays mapped and is reused by
		// the next addListener, which attaches again.
		if (connections != null && connections.size() == 0) {
			tradable.removeStateListener(this);
		}
	}
	
	/**
	 * Synchronized with addListener and removeListener, so the set is not changed by them while it
	 * is being iterated.
	 */
	public synchronized void notifyListeners(PriceMessage message, Tradable tradable) {
		Set<SocketConnection> connections = this.listeners.get(tradable);
		if (connections != null) {
			for(SocketConnection connection: connections) {
				// A failed send is printed, and the remaining connections still receive the
				// message.
				try {
					connection.send(message);
				} catch (MessageException e) {
					e.printStackTrace();
				}
			}
		}		
	}
}
