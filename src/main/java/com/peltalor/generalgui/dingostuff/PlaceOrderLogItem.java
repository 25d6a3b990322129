/*
 * Log entry recording a placed order, under the type tag Place with the USER log tag. The order is
 * kept as KEY=value fields, each followed by the character with code 1. One constructor captures a
 * live OrderSpecification and formats it through reCreateMessage; the other, used by the creator
 * and by copy, parses a logged string with parseMessage. Replaying builds a new OrderSpecification
 * against the current session, looking up the tradable, account and order type by name, and places
 * it through the session's order manager.
 */
package com.peltalor.generalgui.dingostuff;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.util.dingo.DingoAnnotation;
import com.peltalor.util.dingo.LogEntry;
import com.peltalor.util.dingo.MessageHeader;
import com.peltalor.util.dingo.MessageLogger;

import java.io.IOException;
import java.util.Date;
import java.util.regex.Pattern;

public class PlaceOrderLogItem extends ProMarkLogItem {

	private String symbol;
	private String orderType;
	private int lots;
	/**
	 * Prices are kept as text formatted by the tradable's status and are null when the order has
	 * none; buildOrder parses them back the same way.
	 */
	private String price;
	private String secondaryPrice;
	private String reference;
	private String account;
	private String side;
	private boolean inactive;
	private String message;
	private Date date;
	private static final String TYPE = "Place";
	private Date timestamp;;

	public PlaceOrderLogItem(OrderSpecification orderSpec) {
		// Live-captured entries have no player.
		super(null, null);
		Tradable tradable = orderSpec.getTradable();
		this.symbol = tradable.getExchangeCode();
		this.orderType = orderSpec.getOrderType().getOrderType();
		this.lots = orderSpec.getLots();
		if (orderSpec.getPrice() != null) {
			this.price = tradable.getStatus().formatPrice(orderSpec.getPrice());
		}
		if (orderSpec.getPrice2() != null) {
			this.secondaryPrice = tradable.getStatus().formatPrice(orderSpec.getPrice2());
		}
		this.reference = orderSpec.getReference();
		// A missing trader account is stored as an empty string, and buildOrder later looks that
		// string up as an account name.
		this.account = orderSpec.getTraderAccount() != null ? orderSpec.getTraderAccount().getName() : "";
		this.side = orderSpec.getBuySell().toString();
		inactive = orderSpec.isInactive();
		date = orderSpec.getGtd();
		reCreateMessage();
		// updateHeader builds the message again and sizes the header from it; -1 takes the next
		// free sequence number.
		updateHeader(-1);
	}

	public PlaceOrderLogItem(String msg, ProMarkPlayer player, long sequence) {
		super(null, player);
		this.timestamp = this.timestamp;
		message = msg;
		// With the creator's empty text no key matches, so every field keeps its default until
		// setMessage parses real content.
		parseMessage();
		updateHeader(sequence);
	}

	public void setMessage(String msg, MessageHeader h) throws IOException {
		// The header is taken as given. Fields missing from msg keep their earlier values, because
		// parseMessage only assigns the keys it finds.
		timestamp = h.getDate();
		header = h;
		message = msg;
		parseMessage();
	}

	@DingoAnnotation(hidden = true)
	public String getType2() {
		return TYPE;
	}

	public MessageLogger.LogMessageTag getLogTag() {
		return MessageLogger.LogMessageTag.USER;
	}

	protected String getMessageText() {
		return message;
	}

	public boolean play() {
		try {
			// Any exception from building or placing the order, such as an unparsable price or
			// lots value, is printed and the replay is reported as failed.
			SessionContext.getSessionContext().getSession().getOrderManager().placeOrder(buildOrder());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean match(Pattern p) {
		return false;
	}

	public Object getObject() {
		return this;
	}

	// parses the KEY=value pairs written by reCreateMessage
	private void parseMessage() {
		String[] tokens = message.split(String.valueOf((char) 1));

		for (String token : tokens) {
			// Split at the first equals sign only, so a value may itself contain one: REF=a=b
			// gives key REF and value a=b. Keys are matched case-sensitively.
			String[] values = token.split("=", 2);
			String key = values[0];

			if (key.equals("BS")) {
				side = values[1];
			}
			if (key.equals("CD")) {
				symbol = values[1];
			}
			if (key.equals("OT")) {
				orderType = values[1];
			}
			if (key.equals("LTS")) {
				// A non-numeric LTS value throws NumberFormatException out of the parse.
				lots = Integer.parseInt(values[1]);
			}
			if (key.equals("PR")) {
				price = values[1];
			}
			if (key.equals("PR2")) {
				secondaryPrice = values[1];
			}
			if (key.equals("REF")) {
				reference = values[1];
			}
			if (key.equals("Acc")) {
				account = values[1];
			}
			if (key.equals("Inactive")) {
				// parseBoolean gives true only for the text true, in any letter case; anything
				// else gives false.
				inactive = Boolean.parseBoolean(values[1]);
			}
		}
	}

	public void reCreateMessage() {
		// Example: an order of 5 lots at price 101, with no second price or reference, becomes
		// BS=side, CD=code, OT=type, LTS=5, PR=101, Acc=account, Inactive=false, each field
		// followed by the code-1 character.
		StringBuilder sb = new StringBuilder();
		sb.append("BS").append("=").append(side).append(String.valueOf((char) 1));
		sb.append("CD").append("=").append(symbol).append(String.valueOf((char) 1));
		sb.append("OT").append("=").append(orderType).append(String.valueOf((char) 1));
		sb.append("LTS").append("=").append(lots).append(String.valueOf((char) 1));
		if (price != null)
			sb.append("PR").append("=").append(price).append(String.valueOf((char) 1));
		if (secondaryPrice != null)
			sb.append("PR2").append("=").append(secondaryPrice).append(String.valueOf((char) 1));
		// Empty references are left out as well as null ones, so parsing then leaves reference
		// unset.
		if (reference != null && !reference.isEmpty())
			sb.append("REF").append("=").append(reference).append(String.valueOf((char) 1));
		// Account and Inactive are always written; an empty account gives Acc= and parses back to
		// an empty string.
		sb.append("Acc").append("=").append(account).append(String.valueOf((char) 1));
		sb.append("Inactive").append("=").append(inactive).append(String.valueOf((char) 1));
		message = sb.toString();
	}

	public LogEntry copy() {
		// getOriginalMessage starts with the type and separator, and parseMessage skips that
		// leading Place token because it matches no key.
		return new PlaceOrderLogItem(getOriginalMessage(), player, header.getSequence());
	}

	private OrderSpecification buildOrder() {
		// Any side text other than the string form of Side.BUY becomes SELL.
		Side orderSide = side.equals(Side.BUY.toString()) ? Side.BUY : Side.SELL;
		ExchangeList exchangeList = SessionContext.getSessionContext().getSession().getDataSource();
		// Looks up the tradable again by exchange code in the current session; an unknown code
		// makes the next line throw, and play reports the entry as failed.
		Tradable tradable = exchangeList.getTradable(symbol);
		Exchange exchange = tradable.getExchange();
		// Prices are parsed back through the tradable's status, the counterpart of formatPrice
		// used at capture time; missing prices stay null.
		return new OrderSpecification(
				orderSide,
				tradable,
				exchangeList.getAccount(account),
				exchange.getOrderType(orderType),
				price != null ? tradable.getStatus().parsePrice(price) : null,
				secondaryPrice != null ? tradable.getStatus().parsePrice(secondaryPrice) : null,
				lots,
				inactive, 0, date, reference);
	}

	static ProMarkLogItemCreator createCreator(final ProMarkPlayer player) {

		return new ProMarkLogItemCreator() {

			public String getType() {
				return TYPE;
			}

			public LogEntry createReceived(long sequence) {
				// Received entries start from empty text and get their content from setMessage.
				return new PlaceOrderLogItem("", player, sequence);
			}

			@Override
			public String toString() {
				return "Place Order";
			}
		};
	}
}
