package com.peltalor.api;

import com.peltalor.api.common.CounterpartyOrder;

import java.util.Date;
import java.util.List;

/**
 * The Priceable object which will be classified as the source for {@link PriceEvent price events}.
 *
 */

public interface Priceable {
	
	/**
	 * Subscribe to Tradables with (minimum) a mds-like UUID
	 */
	public final static int MDS_LIKE_SUBSCRIPTION = 0;
	/**
	 * Subscribe to Tradables with a proper UUID
	 */
	public final static int UUID_BASED_SUBSCRIPTION = 1;
	/**
	 * Sets (BID or OFFER) price on this Priceable
	 * @param subscriptionId
	 * @param possibleType
	 * @param priceValue
	 * @param eventTime
	 */
	void setPrice(String subscriptionId, int possibleType, int priceValue, Date eventTime);
	/**
	 * Sets (BID or OFFER) price of not set prices on this Priceable
	 * @param subscriptionId
	 * @param priceId
	 * @param eventTime
	 */
	void setPrice(String subscriptionId, int priceId, Date eventTime);

	/**
	 * Sets (BID or OFFER) price on this Priceable
	 * @param externalId
	 * @param possibleType
	 * @param priceValue
	 * @param eventTime
	 */
	void setPrice(long externalId, int possibleType, int priceValue, Date eventTime);
	/**
	 * Sets (BID or OFFER) price of not set prices on this Priceable
	 * @param externalId
	 * @param priceId
	 * @param eventTime
	 */
	void setPrice(long externalId, int priceId, Date eventTime);

	/*
	 *  The following section describes the methods used to update the priceable's order group
	 */
		void setStatus(int possibleTradingStatusCode, String messageInfo);	
		/**
		 * The counterparty order methods below change one side of the order book. The level gives
		 * the depth position.
		 */
		void setCounterpartyOrderGroup(Side side, String stringId, List<CounterpartyOrder> orders);
		void addCounterpartyOrder(Side side, String orderId,int level, CounterpartyOrder o);
		void updateCounterpartyOrder(Side side, String type, int level, int volume, String string);
		void incrementCounterpartyOrder(Side side, String type, int level, int volume, String string);
		void removeCounterpartyOrder(Side side, String orderId,int level);
		void clearCounterpartyOrders(Side side);
		/**
		 * Sets (BID or OFFER) volume on this Priceable
		 * @param possibleType
		 * @param volume
		 * @param eventTime
		 */
		void setVolume(int possibleType, int volume, Date eventTime);
		/**
		 * Adds an Request for Quote to this Priceable
		 * @param leanRFQ
		 * @param buySell
		 * @param volume
		 * @param eventTime
		 */
		void addRFQ(RFQ.Type leanRFQ, RFQ.Side buySell, int volume, Date eventTime);
		
		/**
		 * Clears a price (BID or OFFER) on this Priceable
		 * @param possibleType
		 */
		void clearPrice(int possibleType);
		
		/**
		 * Clears all prices on this Priceable
		 */
		void clearAllPrices();

		/**
		 * The type picks MDS_LIKE_SUBSCRIPTION (0) or UUID_BASED_SUBSCRIPTION (1).
		 */
		String getSubscriptionId(int type);
		
		/**
		 * Block trade volumes are recorded by Type. clearBlockTrades removes all of them.
		 */
		void setBlockTrade(BlockTradeVolume blockTrade); 
		
		void clearBlockTrades();
		
		void setMarketBidVolume(int volume);
		
		void setMarketOfferVolume(int volume);

		/**
		 * Bid and offer at-best lists are set together in one call.
		 */
		void setAtBest(List<AtBest> bidPrices, List<AtBest> offerPrices);

		void setAtBestLastBuyer(String id);
		
		void setAtBestLastSeller(String id);

		void setLastTradedDateTime(Date eventTime);

		/**
		 * Listeners added here receive the events made by firePriceMessageReceivedEvent.
		 */
		void addPriceMessageListener(PriceMessageListener pml);
		
		void removePriceMessageListener(PriceMessageListener pml);

		/**
		 * The message type is one of the PriceMessageEvent id constants.
		 */
		void firePriceMessageReceivedEvent(final int priceMessageType);

		
		/**
		 * The code comes from the trading status set through setStatus.
		 */
		int getMarketStatusCode();
}
