package com.peltalor.api.pdd;

import static org.junit.Assert.assertEquals;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Tradable;
import com.peltalor.msghandler.SocketConnection;
import com.peltalor.msghandler.pricemsgs.ContractPrices;
import com.peltalor.msghandler.pricemsgs.PriceMessage;

import java.lang.reflect.Proxy;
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

	/** A stand-in for the api interface: answers by method name, else a neutral value. */
	private static <T> T stub(Class<T> type, final Map<String, Object> answers, final Map<Integer, Price> levels) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getName().equals("getLevel")) return levels.get(args[0]);
			if (answers.containsKey(method.getName())) return answers.get(method.getName());
			if (method.getName().equals("equals")) return proxy == args[0];
			if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
			Class<?> r = method.getReturnType();
			if (r == boolean.class) return false;
			if (r == int.class) return 0;
			if (r == long.class) return 0L;
			if (r == double.class) return 0d;
			return null;
		}));
	}

	private static Price price(String text) {
		Map<String, Object> answers = new HashMap<String, Object>();
		answers.put("getDisplayString", text);
		return stub(Price.class, answers, null);
	}

	private static Price price(String text, int volume) {
		Map<String, Object> answers = new HashMap<String, Object>();
		answers.put("getDisplayString", text);
		answers.put("getVolume", volume);
		return stub(Price.class, answers, null);
	}

	/** The composite price message the dispatcher sends for a change on a tradable with these levels. */
	private static ContractPrices dispatch(Map<Integer, Price> levels) {
		Map<String, Object> names = new HashMap<String, Object>();
		names.put("getName", "X");
		Map<String, Object> answers = new HashMap<String, Object>();
		answers.put("getExchange", stub(com.peltalor.api.Exchange.class, names, null));
		answers.put("getCommodity2", stub(com.peltalor.api.Market.class, names, null));
		answers.put("getSymbol2", "MAR30");
		Tradable tradable = stub(Tradable.class, answers, levels);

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
