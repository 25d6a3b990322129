package com.peltalor.api.pdd;

import static com.peltalor.generalgui.ui.DemoSessionSupport.stub;
import static org.junit.Assert.assertEquals;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Tradable;
import com.peltalor.msghandler.SocketConnection;
import com.peltalor.msghandler.pricemsgs.ContractPrices;
import com.peltalor.msghandler.pricemsgs.PriceMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The composite price message the dispatcher sends for a price change carries each price level of
 * the tradable in the field the price feed reads that level from.
 */
public class PriceDispatcherTest {

	private static Price price(String text) {
		return price(text, 0);
	}

	private static Price price(final String text, final int volume) {
		return stub(Price.class, (name, args) -> name.equals("getDisplayString") ? text
				: name.equals("getVolume") ? (Object) volume : null);
	}

	/** The composite price message the dispatcher sends for a change on a tradable with these levels. */
	private static ContractPrices dispatch(final Map<Integer, Price> levels) {
		final Exchange exchange = stub(Exchange.class, (name, args) -> name.equals("getName") ? "X" : null);
		final Market market = stub(Market.class, (name, args) -> name.equals("getName") ? "X" : null);
		Tradable tradable = stub(Tradable.class, (name, args) -> name.equals("getLevel") ? levels.get(args[0])
				: name.equals("getExchange") ? exchange
				: name.equals("getCommodity2") ? market
				: name.equals("getSymbol2") ? "MAR30" : null);

		final List<PriceMessage> sent = new ArrayList<PriceMessage>();
		PriceDispatcher dispatcher = new PriceDispatcher();
		dispatcher.addListener(new SocketConnection() {
			@Override
			public void send(PriceMessage msg) {
				sent.add(msg);
			}
		}, tradable);
		dispatcher.priceChange(new PriceEvent(tradable, null, null, PriceEvent.ALL_PRICES_CHANGED));
		return (ContractPrices) sent.get(0);
	}

	@Test
	public void openingAndClosingPricesGoToTheFieldsThePriceFeedReads() {
		Map<Integer, Price> levels = new HashMap<Integer, Price>();
		levels.put(Tradable.HIGH_PRICE, price("105"));
		levels.put(Tradable.LOW_PRICE, price("95"));
		levels.put(Tradable.OPENING_PRICE, price("98"));
		levels.put(Tradable.CLOSING_PRICE, price("97"));

		ContractPrices prices = dispatch(levels);
		// PriceFeed.writeItem reads field 3 as level 26, 4 as 27, 5 as 28 and 6 as 29
		assertEquals("105", prices.getPriceValue(3));
		assertEquals("95", prices.getPriceValue(4));
		assertEquals("98", prices.getPriceValue(5));
		assertEquals("97", prices.getPriceValue(6));
	}

	@Test
	public void rfqFieldCarriesTheVolumeThePriceFeedParses() {
		Map<Integer, Price> levels = new HashMap<Integer, Price>();
		levels.put(Tradable.RFQ_PRICE, price("101.5", 12));

		// PriceFeed.writeItem reads field 18 as a whole number, the volume of level 4
		assertEquals("12", dispatch(levels).getPriceValue(18));
	}
}
