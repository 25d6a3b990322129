/*
 * Turns incoming price messages into updates on per-contract SubscriptionManager targets.
 * processMessage drops messages for unsubscribed contracts and dispatches the rest by message id
 * to handlers for composite prices, depth of market, order-by-order depth, settlement, quotes and
 * RFQs, at-best lists and blanking. Extended price messages come in through handlePriceMessage and
 * reach the two publishPrice overloads. Most handlers look up the target by contract key and log
 * or return when it is absent. They then write each value into a price-type slot, often finishing
 * with closeSubscription. Unparsable values usually remove the affected slot rather than leave an
 * old value in place.
 */
package com.peltalor.api.pdd;

import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.NamedCode;
import com.peltalor.api.RFQ;
import com.peltalor.api.Side;
import com.peltalor.api.SubscriptionManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.AbstractBlockTradeVolume;
import com.peltalor.api.common.ExchangeStatus;
import com.peltalor.api.common.QuoteEntry;
import com.peltalor.msghandler.ClientPriceFeed;
import com.peltalor.msghandler.pricemsgs.AtBestPriceMessage;
import com.peltalor.msghandler.pricemsgs.ContractPrices;
import com.peltalor.msghandler.pricemsgs.ExtendedPriceMessage;
import com.peltalor.msghandler.pricemsgs.MarketDepth;
import com.peltalor.msghandler.pricemsgs.OrderDepthSnapshotMessage;
import com.peltalor.msghandler.pricemsgs.PriceBlankingMessage;
import com.peltalor.msghandler.pricemsgs.PriceMessage;
import com.peltalor.msghandler.pricemsgs.PriceMessage2;
import com.peltalor.msghandler.pricemsgs.QuoteMessage;
import com.peltalor.msghandler.pricemsgs.VariableDepthMessage;
import com.peltalor.stas.IndexedConnection;
import com.peltalor.stas.StasMessage;
import com.peltalor.util.HostEndpoint;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.dingo.MessageLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class PriceFeed extends ClientPriceFeed {
	
	private static final Logger logger = Logger.getLogger(PriceFeed.class);
	
	public PriceFeed() throws IOException {
	}

	public PriceFeed(List<HostEndpoint> hosts, boolean checkVersion, MessageLogger messageLogger) {
		super(hosts, checkVersion, messageLogger);
	}
	
	/**
	 * Writes one depth level for one side; counter 3 on the bid side writes slot DOM_BID_PRICE +
	 * 3. A null or blank price removes that slot. A NumberFormatException from addSubscription
	 * also removes it and logs, so a bad level does not keep its old value.
	 */
	private void applyDomPrice(SubscriptionManager subman, MarketDepth m, int counter, boolean bid) {
		String price;
		int volume;
		int pricetype;
		// bid levels start at price type 30, ask levels at 50
		if (bid) {
			price = m.getBidPrice(counter);
			volume = m.getBidVolume(counter);
			pricetype = Tradable.DOM_BID_PRICE + counter;
		} else {
			price = m.getAskPrice(counter);
			volume = m.getAskVolume(counter);
			pricetype = Tradable.DOM_OFFER_PRICE + counter;
		}
		if (price != null && price.length() > 0)
			try {
				subman.addSubscription(price, volume, pricetype, m.getTimestamp());
			} catch (NumberFormatException e) {
				subman.removeSubscription(pricetype);
				logger.error("Error processing DOM price : '" + price + " " + e.getMessage());
			}
		else
			subman.removeSubscription(pricetype);
	}
	
	/**
	 * Stores an integer field through setSubscriptionWindow. Null or blank text counts as 0, while
	 * non-numeric text removes the slot instead.
	 */
	private void applyIntField(SubscriptionManager subman, ContractPrices cp, int fieldPosition, int pricetype) {
		try {
			String v = cp.getPriceValue(fieldPosition);
			int volume = 0;
			if (v != null && v.trim().length() > 0)
				volume = Integer.parseInt(v);
			subman.setSubscriptionWindow(volume, pricetype, cp.getTimestamp());
		} catch (NumberFormatException e) {
			subman.removeSubscription(pricetype);
		}
	}
	
	
	/**
	 * Stores the field at pricePosition as the price for pricetype. Its volume is the integer at
	 * volumePosition, or 0 when volumePosition is -1. A non-numeric volume, or a
	 * NumberFormatException from addSubscription, removes the slot.
	 */
	private void applyPrice(SubscriptionManager subman, ContractPrices cp, int pricePosition, int volumePosition, int pricetype) {
		String price = cp.getPriceValue(pricePosition);
		int volume = 0;
		try {
			if (volumePosition != -1)
				volume = parseIntField(cp, volumePosition);
			subman.addSubscription(price, volume, pricetype, cp.getTimestamp());
		} catch (NumberFormatException e) {
			subman.removeSubscription(pricetype);
		}
	}

	/**
	 * Null or whitespace-only text counts as 0. Any other non-numeric text throws
	 * NumberFormatException to the caller.
	 */
	private int parseIntField(ContractPrices cp, int fieldPosition) {
		int volume = 0;
		String v = cp.getPriceValue(fieldPosition);
		if (v != null && v.trim().length() > 0)
			volume = Integer.parseInt(v);
		return volume;
	}
	
	@Override
	protected void publishPrice(String contractKey, int pricetype, String price, Date date) {
		SubscriptionManager subman = getSubscriptionTarget(contractKey);
		if (subman == null) {
			logger.warn("Ignored generic price received for " + contractKey + " as it does not exist");
			return;
		}
		try {
			// Whitespace-only text clears the slot. For OPEN_INTEREST, "1500" stores volume 1500
			// under price "0", while "15.5" fails Integer.parseInt and the slot is removed.
			if (price.trim().length() > 0) {
				//price type 90 carries a volume, the others a timed price
				if (pricetype == Tradable.OPEN_INTEREST) {
					subman.addSubscription("0", Integer.parseInt(price), pricetype, date);
				} else	{
					subman.addTimedSubscription(price, pricetype, date);
				}
			}
			else
				subman.removeSubscription(pricetype);
		} catch (NumberFormatException e) {
			subman.removeSubscription(pricetype);
			logger.error("Unparsable price : '"+price+"' for price type " + pricetype);
		}
	}
	
	@Override
	protected void publishPrice(String contractKey, int pricetype, int price, Date date) {
		// Only types 33 to 38 are block-trade volumes. 33, 34 and 35 map to EFP, EFS and block
		// trade, and 36 to 38 map to the same three with bid set. Any other type leaves t null and
		// nothing happens.
		BlockTradeVolume.Type t = null;
		boolean bid = false;
		switch (pricetype) {
		case 33:
			t = BlockTradeVolume.Type.EFP;
			break;
		case 34:
			t = BlockTradeVolume.Type.EFS;
			break;
		case 35:
			t = BlockTradeVolume.Type.BLOCK_TRADE;
			break;
		case 36:
			t = BlockTradeVolume.Type.EFP;
			bid = true;
			break;
		case 37:
			t = BlockTradeVolume.Type.EFS;
			bid = true;
			break;
		case 38:
			t = BlockTradeVolume.Type.BLOCK_TRADE;
			bid = true;
			break;
		}
		if (t != null) {
			final SubscriptionManager subman = getSubscriptionTarget(contractKey);
			if (subman != null) {
				// The volume reports the manager itself as its Tradable, so the cast needs the
				// manager to be a Tradable. The volume is stamped with the current time, not with
				// the date argument.
				subman.publishBlockTrade(new AbstractBlockTradeVolume(t, price, bid, new Date()) {
					@Override
					public Tradable getTradable() {
						return (Tradable) subman;
					}
				});
			} else {
				logger.error("Ignored Block Trade price received for " + contractKey + " as it does not exist");
			}
		}
	}
	
	/**
	 * Copies a composite price message onto a contract by reading fixed ContractPrices field
	 * positions and writing each one to a price type.
	 */
	protected void writeItem(PriceMessage m) {
		if (m instanceof ContractPrices) {
			ContractPrices cp = (ContractPrices)m;
			String ckey = cp.getKey();
			SubscriptionManager subman = getSubscriptionTarget(ckey);
			if (subman == null) {
				logger.warn("Ignored composite price received for " + ckey + " as it does not exist");
				return;
			}
			// Only a positive volume in field 13 sets the start date from the last traded
			// timestamp. A blank field counts as 0. Non-numeric text throws to processMessage's
			// catch before any slot is written. Field 13 is read again below as the volume for
			// type 5.
			int volume = parseIntField(cp, 13);
			if (volume > 0)
				subman.setStartDate(cp.getLastTradedTimestamp());
			// arguments: price field position, volume field position (-1 for none), price type
			applyPrice(subman, cp, 1, 11, 1);
			applyPrice(subman, cp, 0, 10, 0);
			applyPrice(subman, cp, 2, 13, 5);
			applyPrice(subman, cp, 16, 17, 3);
			applyPrice(subman, cp, 6, -1, 29);
			applyPrice(subman, cp, 3, -1, 26);
			applyPrice(subman, cp, 4, -1, 27);
			applyPrice(subman, cp, 14, 15, 2);
			applyPrice(subman, cp, 5, -1, 28);
			applyPrice(subman, cp, 8, -1, 74);
			// Fields 18 and 12 hold plain integers, stored as windows for types 4 and 25.
			applyIntField(subman, cp, 18, 4);
			applyIntField(subman, cp, 12, 25);
			// When the status field is blank or unparsable, code stays -1 and desc stays empty,
			// and both are still passed to updateSubscriptionKey.
			String s = cp.getPriceValue(19);
			int code = -1;
			String desc = "";
			if (s != null && !s.equals("")) {
				try {
					code = Integer.parseInt(s);
					desc = ExchangeStatus.describe(code);
				} catch (NumberFormatException e) {
					logger.error("Incorrect status code " + s + " " + e.getMessage());
				}
			}
			// Read before updateSubscriptionKey so that the alarm receives the previous value next
			// to the new code. The alarm does nothing when either value is -1 or the two match.
			int oldStatus = subman.getSubscriptionCount();
			subman.updateSubscriptionKey(code, desc);
			subman.closeSubscription(4096);
			PriceAlarm2.getInstance().onPriceChange(oldStatus, code);
		}
	}
	
	/**
	 * Handles a fixed-depth message. Levels 0 to 9 are written on each side, asks before bids
	 * within each level. Levels from 10 up to DOM_PRICE_COUNT are then removed, so a deeper
	 * earlier message leaves nothing behind.
	 */
	protected void handleDom(PriceMessage m) {
		if (m instanceof MarketDepth) {
			MarketDepth md = (MarketDepth)m;
			int depth = 10;
			String ckey = md.getKey();
			//find active subscription manager
			SubscriptionManager subman = getSubscriptionTarget(ckey);
			if (subman != null) {
				//process prices
				for (int counter = 0; counter < depth; counter++) {
					applyDomPrice(subman, md, counter, false);
					applyDomPrice(subman, md, counter, true);
				}
				//remove any old dom levels
				for (int counter = depth; counter < Tradable.DOM_PRICE_COUNT; counter++) {
					subman.removeSubscription(Tradable.DOM_BID_PRICE + counter);
					subman.removeSubscription(Tradable.DOM_OFFER_PRICE + counter);
				}
				// Runs only after every level has been written or removed.
				subman.closeSubscription(56);
			} else {
				logger.error("Ignored DOM price received for " + ckey + " as it does not exist");
			}
		}
	}
	
	@Override
	public void processMessage(PriceMessage m) {
		try {
			// blanking messages (806) are handled even without a subscription
			if (!DemoContext.INSTANCE.isDemo() && m.getMessageId() != 806) {
				String id = m.getKey();
				if (!isSubscribed(id)) {
					handleUnsubscribedPrice(id);
					return;
				}
			}
			
			// Ids without a case are ignored. Any exception from a handler is logged by the catch
			// below and never leaves this method; this includes NumberFormatException from parsing
			// that has no guard.
			switch (m.getMessageId()) {
			case 56:
				handleDom(m);
				break;
			case 65:
				handleVariableDepth(m);
				break;
			case 85:
				handleSettlement(m);
				break;
			case 810:
				handleIndicative(m);
				break;
			case 806:
				handleBlanking(m);
				break;
			case 84:
				writeItem(m);
				break;
			
			case 57:
				handleAtBest(m);
				break;
			case 812:
				handleOrderDepth(m);
				break;
			case 813:
				handleOrderDepthUpdate(m);
				break;
			}
		}
		catch(Exception e) {
			logger.error(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Splits the key at the first two slashes at most and passes three parts, using null where a
	 * part is missing. "A/B/C/D" gives "A", "B", "C/D", and "A" gives "A", null, null. A null or
	 * blank key is only logged.
	 */
	private void handleUnsubscribedPrice(String id) {
		logger.warn("Price message received for " + id + " which is not subscribed");
		if (id != null && id.trim().length() > 0) {
			String[] part = id.split("/", 3);
			unsubscribe(part[0], part.length > 1 ? part[1] : null, part.length > 2 ? part[2] : null, true);
		}
	}
	
	@Override
	protected void handlePriceMessage(ExtendedPriceMessage em) {
		int pricetype = em.getExtra();
		Date date = em.getTimestamp();
		String contract = em.getKey();
		String price = em.getValue();
		// Maps extended types to Tradable price types and publishes them as strings. Types 33 to
		// 38 are the exception: they go to the integer block-trade overload.
		switch (pricetype) {
		case 7:
			publishPrice(contract, Tradable.STANDARD_SETTLEMENT_PRICE, price, date);
			break;
		case 21:
			publishPrice(contract, Tradable.LIMIT_UPPER, price, date);
			break;
		case 22:
			publishPrice(contract, Tradable.LIMIT_LOWER, price, date);
			break;
		case 24:
			publishPrice(contract, Tradable.YESTERDAYS_SETTLEMENT_PRICE, price, date);
			break;
		case 25:
			publishPrice(contract, Tradable.TODAYS_SETTLEMENT_PRICE, price, date);
			break;
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
			if (price.trim().length() > 0) {
				try {
					// Adding 0.5 before a cast that truncates toward zero rounds positive values
					// half up, so "12.4" gives 12 and "12.5" gives 13. Blank text publishes
					// nothing.
					publishPrice(contract, pricetype, (int)(Double.parseDouble(price) + 0.5), date);
				} catch (NumberFormatException e) {
					logger.error("Unparsable price : '"+price+"' for price type " + 38);
				}
			}
			break;
		case 43:
			publishPrice(contract, Tradable.OPEN_INTEREST, price, date);
			break;
		case 44:
			publishPrice(contract, Tradable.SESSION_WEIGHTED_AVG_PRICE, price, date);
			break;
		case 45:
			publishPrice(contract, Tradable.PREV_SESSION_WEIGHTED_AVG_PRICE, price, date);
			break;
		case 46:
			publishPrice(contract, Tradable.DAY_WEIGHTED_AVG_PRICE, price, date);
			break;
		case 47:
			publishPrice(contract, Tradable.PREV_DAY_WEIGHTED_AVG_PRICE, price, date);
			break;
		case 48:
			publishPrice(contract, Tradable.OPEN_FIXING_PRICE, price, date);
			break;
		}
		// Runs for every extended message whose contract exists, whatever its type, including
		// types with no case above.
		SubscriptionManager subman = getSubscriptionTarget(em.getKey());
		if (subman != null)
			subman.closeSubscription(86);
	}
	
	/**
	 * Rebuilds the whole order book: both sides are cleared first, then each price-level group is
	 * rebuilt through subscribeAll.
	 */
	private void handleOrderDepth(PriceMessage m) {
		if (m instanceof OrderDepthSnapshotMessage) {
			OrderDepthSnapshotMessage od = (OrderDepthSnapshotMessage)m;
			SubscriptionManager subman = getSubscriptionTarget(od.getContractKey());
			if (subman != null) {
				subman.clearSubscriptions(Side.BUY);
				subman.clearSubscriptions(Side.SELL);
				//get the price level messages
				List<IndexedConnection> groups = od.getGroups();
				for (IndexedConnection pricelevel : groups) {
					if (pricelevel.getConnection() != null) {
						StasMessage sm = pricelevel.getConnection();
						String bs = sm.getField("BS");
						String price = sm.getField("Pr");
						Side side = Side.BUY;
						// Any BS value other than "1", null included, means sell.
						if ("1".equals(bs))
							side = Side.BUY;
						else
							side = Side.SELL;
						List<QuoteEntry> orderlist = new ArrayList<>();
						for (IndexedConnection subpricelevel : pricelevel.getConnection().getSubMessages()) {
							StasMessage slm = subpricelevel.getConnection();
							int volume = Integer.valueOf(slm.getField("Vol"));
							int position = Integer.valueOf(slm.getField("Pos"));
							String brokerCode = slm.getField("Fid");
							// Pos is 1-based and used as a list index, so orders must come in
							// rising position with no gaps. Otherwise ArrayList.add throws
							// IndexOutOfBoundsException, and processMessage logs it after the
							// clears above have already run.
							orderlist.add(position - 1, new QuoteEntry(volume, brokerCode));
						}
						subman.subscribeAll(side, price, orderlist);
					}
				}
			} else {
				logger.error("Ignored order depth message received for " + od.getContractKey() + " as it does not exist");
			}
		}
	}

	/**
	 * Applies incremental changes level by level without clearing first. The Act code of each
	 * child picks the call: 3 subscribeOne with a new entry, 0 subscribeWithLimit, 1
	 * cancelSubscription by position, 2 unsubscribeWithLimit. Other codes are skipped.
	 */
	private void handleOrderDepthUpdate(PriceMessage m) {
		if (m instanceof OrderDepthSnapshotMessage)
		{
			OrderDepthSnapshotMessage odum = (OrderDepthSnapshotMessage)m;
			SubscriptionManager subman = getSubscriptionTarget(odum.getContractKey());
			if (subman != null) {
				List<IndexedConnection> groups = odum.getGroups();
				for (IndexedConnection pricelevel : groups) {
					if (pricelevel.getConnection() != null) {
						StasMessage sm = pricelevel.getConnection();
						String bs = sm.getField("BS");
						String price = sm.getField("Pr");
						Side side = Side.BUY;
						if (bs.equals("1"))
							side = Side.BUY;
						else
							side = Side.SELL;
						for (IndexedConnection child : pricelevel.getConnection().getSubMessages()) {
							StasMessage childMessage = child.getConnection();
							String action = childMessage.getField("Act");
							if (action.equals("3")) {
								// A child with a missing or non-numeric Vol or Pos throws
								// NumberFormatException and leaves the loop, while changes applied
								// before it stay in place.
								int volume = Integer.valueOf(childMessage.getField("Vol"));
								int position = Integer.valueOf(childMessage.getField("Pos"));
								String brokerCode = childMessage.getField("Fid");
								subman.subscribeOne(side, price, position, new QuoteEntry(volume, brokerCode));
							} else if (action.equals("0")) {
								int volume = Integer.valueOf(childMessage.getField("Vol"));
								subman.subscribeWithLimit(side, price, Integer.valueOf(childMessage.getField("Pos")), volume, childMessage.getField("Fid"));
							} else if (action.equals("1")) {
								subman.cancelSubscription(side, price, Integer.valueOf(childMessage.getField("Pos")));
							} else if (action.equals("2")) {
								int volume = Integer.valueOf(childMessage.getField("Vol"));
								subman.unsubscribeWithLimit(side, price, Integer.valueOf(childMessage.getField("Pos")), volume, childMessage.getField("Fid"));
							}
						}
					}
				}
			} else {
				logger.error("Ignored order depth message received for " + odum.getContractKey() + " as it does not exist");
			}
		}
	}

	
	/**
	 * Writes levels packed from index 0. A bid needs a non-blank price and a non-zero volume; an
	 * ask needs only a non-blank price. Each side stops at DOM_PRICE_COUNT. For example, bids
	 * (100,5), blank, (99,0), (98,3) fill levels 0 and 1 with 100 and 98.
	 */
	private void handleVariableDepth(PriceMessage m) {
		if (m instanceof VariableDepthMessage) {
			VariableDepthMessage md = (VariableDepthMessage)m;
			SubscriptionManager subman = getSubscriptionTarget(md.getKey());
			if (subman == null)
				return;
			//process bids
			int counter = 0;
			for (VariableDepthMessage.PriceStruct bid : md.getBids()) {
				if (bid.price != null && bid.price.trim().length() != 0 && bid.vol != 0) {
					subman.addSubscription(bid.price, bid.vol, Tradable.DOM_BID_PRICE + counter, md.getTimestamp());
					counter++;
					if (counter >= Tradable.DOM_PRICE_COUNT)
						break;
				}
			}
			// Removes every level above the last one written, so a shorter book than before leaves
			// no old prices.
			while (counter < Tradable.DOM_PRICE_COUNT)
				subman.removeSubscription(Tradable.DOM_BID_PRICE + counter++);
			//process asks
			counter = 0;
			for (VariableDepthMessage.PriceStruct ask : md.getAsks()) {
				if (ask.price != null && ask.price.trim().length() != 0) {
					subman.addSubscription(ask.price, ask.vol, Tradable.DOM_OFFER_PRICE + counter, md.getTimestamp());
					counter++;
					if (counter >= Tradable.DOM_PRICE_COUNT)
						break;
				} else {
					// A blank ask removes the level at the current index without moving the index
					// on. That index is then filled by the next non-blank ask or cleared by the
					// loop below.
					subman.removeSubscription(Tradable.DOM_OFFER_PRICE + counter);
				}
			}
			while (counter < Tradable.DOM_PRICE_COUNT)
				subman.removeSubscription(Tradable.DOM_OFFER_PRICE + counter++);
			//set the status
			int firmBid = md.getMarketBid();
			int firmAsk = md.getMarketAsk();
			subman.pauseSubscription(firmBid);
			subman.resumeSubscription(firmAsk);
			subman.closeSubscription(56);
		}
	}
	
	
	/**
	 * Stores the value as a timed standard settlement price. Blank text, or text that
	 * addTimedSubscription rejects, removes the slot.
	 */
	private void handleSettlement(PriceMessage m) {
		if (m instanceof PriceMessage2) {
			PriceMessage2 pm2 = (PriceMessage2)m;
			String ckey = pm2.getKey();
			SubscriptionManager subman = getSubscriptionTarget(ckey);
			if (subman == null) {
				logger.warn("Ignored settlement price received for " + ckey + " as it does not exist");
				return;
			}
			String price = pm2.getValue();
			try {
				if (price.trim().length() > 0)
					subman.addTimedSubscription(price, Tradable.STANDARD_SETTLEMENT_PRICE, pm2.getTimestamp());
				else
					subman.removeSubscription(Tradable.STANDARD_SETTLEMENT_PRICE);
			} catch (NumberFormatException e) {
				subman.removeSubscription(Tradable.STANDARD_SETTLEMENT_PRICE);
				logger.error("Unparsable price : '"+price+"' for settlement price ");
			}
		}
	}

	/**
	 * Maps quote type and side to price types. Types 26 and 27 record the volume under price "0"
	 * and submit an indicative or tradable RFQ. Type 28 stores a timed price, and 40 to 42 store
	 * price and volume. Unknown types, and sides without a case under 26 or 27, do nothing.
	 */
	private void handleIndicative(PriceMessage m) {
		if (m instanceof QuoteMessage) {
			QuoteMessage qm = (QuoteMessage)m;
			String ckey = qm.getKey();
			SubscriptionManager subman = getSubscriptionTarget(ckey);
			if (subman == null) {
				logger.warn("Ignored indicative price received for " + ckey + " as it does not exist");
				return;
			}
			switch(qm.getPriceType()) {
			case 26:
				switch(qm.getPriceSide()) {
				case 1:
					subman.addSubscription("0", qm.getVolume(), Tradable.RFQI_BID_PRICE, qm.getTimestamp());
					subman.submitRfq(RFQ.Type.INDICATIVE, RFQ.Side.BID, qm.getVolume(), qm.getTimestamp());
					break;
				case 2:
					subman.addSubscription("0", qm.getVolume(), Tradable.RFQI_OFFER_PRICE, qm.getTimestamp());
					subman.submitRfq(RFQ.Type.INDICATIVE, RFQ.Side.OFFER, qm.getVolume(), qm.getTimestamp());
					break;
				case 3:
					subman.addSubscription("0", qm.getVolume(), Tradable.RFQI_2_SIDES_PRICE, qm.getTimestamp());
					subman.submitRfq(RFQ.Type.INDICATIVE, RFQ.Side.TWOSIDED, qm.getVolume(), qm.getTimestamp());
					break;
				}
				break;
			case 27:
				switch(qm.getPriceSide()) {
				case 1:
					subman.addSubscription("0", qm.getVolume(), Tradable.RFQT_BID_PRICE, qm.getTimestamp());
					subman.submitRfq(RFQ.Type.TRADABLE, RFQ.Side.BID, qm.getVolume(), qm.getTimestamp());
					break;
				case 2:
					subman.addSubscription("0", qm.getVolume(), Tradable.RFQT_OFFER_PRICE, qm.getTimestamp());
					subman.submitRfq(RFQ.Type.TRADABLE, RFQ.Side.OFFER, qm.getVolume(), qm.getTimestamp());
					break;
				case 3:
					subman.addSubscription("0", qm.getVolume(), Tradable.RFQT_2_SIDES_PRICE, qm.getTimestamp());
					subman.submitRfq(RFQ.Type.TRADABLE, RFQ.Side.TWOSIDED, qm.getVolume(), qm.getTimestamp());
					break;
				case 4:
					subman.addSubscription("0", qm.getVolume(), Tradable.RFQT_CROSS_PRICE, qm.getTimestamp());
					subman.submitRfq(RFQ.Type.TRADABLE, RFQ.Side.CROSS, qm.getVolume(), qm.getTimestamp());
					break;
				}
				break;
			case 28:
				// Side 1 is the bid, 5 or 6 is the plain indicative price, and every other side,
				// unknown ones included, is the offer.
				if (qm.getPriceSide() == 1)
					subman.addTimedSubscription(qm.getPrice(), Tradable.INDICATIVE_BID_PRICE, qm.getTimestamp());
				else if (qm.getPriceSide() == 5 || qm.getPriceSide() == 6)
					subman.addTimedSubscription(qm.getPrice(), Tradable.INDICATIVE_PRICE, qm.getTimestamp());
				else
					subman.addTimedSubscription(qm.getPrice(), Tradable.INDICATIVE_OFFER_PRICE, qm.getTimestamp());
				break;
			case 40:
				// For types 40 to 42, side 1 is the bid and every other side is stored as the
				// offer.
				if (qm.getPriceSide() == 1)
					subman.addSubscription(qm.getPrice(), qm.getVolume(), Tradable.OVER_BID_PRICE, qm.getTimestamp());
				else
					subman.addSubscription(qm.getPrice(), qm.getVolume(), Tradable.OVER_OFFER_PRICE, qm.getTimestamp());
				break;
			case 41:
				if (qm.getPriceSide() == 1)
					subman.addSubscription(qm.getPrice(), qm.getVolume(), Tradable.UNDER_BID_PRICE, qm.getTimestamp());
				else
					subman.addSubscription(qm.getPrice(), qm.getVolume(), Tradable.UNDER_OFFER_PRICE, qm.getTimestamp());
				break;
			case 42:
				if (qm.getPriceSide() == 1)
					subman.addSubscription(qm.getPrice(), qm.getVolume(), Tradable.NARIYUKI_BID_PRICE, qm.getTimestamp());
				else
					subman.addSubscription(qm.getPrice(), qm.getVolume(), Tradable.NARIYUKI_OFFER_PRICE, qm.getTimestamp());
				break;
			}
		}
	}
	
	/**
	 * Chooses targets by the most specific non-empty field. A contract blanks that one key. A
	 * commodity selects each subscribed contract on the exchange whose getContract equals it. With
	 * neither, every subscribed contract on the exchange is selected. applySubscriptions runs on
	 * each target found.
	 */
	private void handleBlanking(PriceMessage m) {
		if (m instanceof PriceBlankingMessage) {
			PriceBlankingMessage pbm = (PriceBlankingMessage)m;
			String exch = pbm.getExchange();
			String commodity = pbm.getCommodity();
			if (pbm.getContract().length() > 0) {
				//contract level blank
				String key = pbm.getKey();
				SubscriptionManager subman = getSubscriptionTarget(key);
				if (subman == null) {
					logger.warn("Ignored price blanking received for " + key + " as it does not exist");
				} else {
					applySubscriptions(subman);
				}
			}
			else if (commodity.length() > 0) {
				//blank contracts in a commodity
				for (SubscribedContract contract : getSubscribedContracts()) {
					if (exch.equals(contract.getExchange()) && commodity.equals(contract.getContract())) {
						SubscriptionManager subman = getSubscriptionTarget(contract.toString());
						if (subman != null) {
							applySubscriptions(subman);
						}
					}
				}
			} else {
				//blank contracts in an exchange
				for (SubscribedContract contract : getSubscribedContracts()) {
					if (exch.equals(contract.getExchange())) {
						SubscriptionManager subman = getSubscriptionTarget(contract.toString());
						if (subman != null) {
							applySubscriptions(subman);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Splits the entries into bid and ask firm lists, with type 'B' as bid and any other type as
	 * ask, and sums the volumes on each side. Bids of 5 and 7 give a bid volume of 12 at the best
	 * bid price.
	 */
	private void handleAtBest(PriceMessage m) {
		if (m instanceof AtBestPriceMessage) {
			AtBestPriceMessage bm = (AtBestPriceMessage)m;
			SubscriptionManager subman = getSubscriptionTarget(bm.getKey());
			List<AtBestPriceMessage.AtBest> abs = bm.getAtBests();
			int bidVolume = 0;
			int askVolume = 0;
			List<NamedCode> bids = new LinkedList<NamedCode>();
			List<NamedCode> asks = new LinkedList<NamedCode>();
			// All at-best slots share this local receipt time, not a time taken from the message.
			Date d = new Date();
			for (AtBestPriceMessage.AtBest b : abs) {
				if (b.getType() == 'B') {
					bids.add(new FirmVolume(b));
					bidVolume += b.getVolume();
				} else {
					asks.add(new FirmVolume(b));
					askVolume += b.getVolume();
				}
			}
			//insert best bid / best offer
			if (!bm.getBidPrice().isEmpty()) subman.addSubscription(bm.getBidPrice(), bidVolume, Tradable.AT_BEST_BID_PRICE, d);
			if (!bm.getAskPrice().isEmpty()) subman.addSubscription(bm.getAskPrice(), askVolume, Tradable.AT_BEST_OFFER_PRICE, d);
			//add the summary lists to subman
			subman.updateLegs(bids, asks);
			//insert last buyer / seller price status
			subman.setCurrency(bm.getLastBuyer());
			subman.setUnit(bm.getLastSeller());
		}
	}

	/**
	 * Returns 0 when there is no current server.
	 */
	public int getPort() {
		HostEndpoint server = getCurrentServer();
		return server == null ? 0 : server.getPort();
	}

	
}
