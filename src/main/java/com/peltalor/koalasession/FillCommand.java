/*
 * Holds the details of one fill and, when run by the session, copies them into a StasFill and
 * sends it on the session's connection.
 */
package com.peltalor.koalasession;

import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasFill;

public class FillCommand extends SessionCommand {
	
	private String orderId;
	private int quantity;
	private String price;
	private String exchange;
	private String symbol;
	private String expiry;

	public FillCommand(String orderId, int quantity, String price, String exchange, String symbol, String expiry) {
		this.orderId = orderId;
		this.quantity = quantity;
		this.price = price;
		this.exchange = exchange;
		this.symbol = symbol;
		this.expiry = expiry;
	}

	@Override
	public void apply(StasConnection connection) {
		StasFill	fill = new StasFill();
		// Fields map by position, not by name: symbol goes to counterparty, expiry to the CD code
		// and quantity to the fill sequence.
		fill.setCounterparty(symbol);
		fill.setCdCode(expiry);
		fill.setExchange(exchange);
		fill.setFillSequence(quantity);
		fill.setPrice(price);
		fill.setOrderId(orderId);
		connection.send(fill);
	}

}
