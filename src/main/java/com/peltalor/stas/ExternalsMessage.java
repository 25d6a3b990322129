/*
 * Carries a strategy creation request in both directions. The constructor builds an outgoing
 * request from the contract fields and the legs. handle rebuilds the leg list from the
 * sub-messages of a received request.
 */
package com.peltalor.stas;

import java.util.ArrayList;
import java.util.List;

/**
 * 3365 Strategy creation request: the contract wanted and its legs, one Externals sub-message
 * a leg.
 */
public class ExternalsMessage extends AbstractStasObject {

	public static final MessageType<ExternalsMessage> MESSAGE_HANDLER = new ClassMessageHandler2<ExternalsMessage>(
			ExternalsMessage.class, null, StasMessage.MSG_API_STRATEGY_CREATION);

	private List<Externals> externals = new ArrayList<Externals>();

	public ExternalsMessage() {
		super(StasMessage.MSG_API_STRATEGY_CREATION);
	}

	/**
	 * @param tradableIds the identifiers of the legs' contracts, joined with "|"
	 */
	public ExternalsMessage(String exchange, String code, String codeDesc, String tradableIds, List<Externals> legs) {
		this();
		setField("Ex", exchange);
		setField("C", code);
		setField("CD", codeDesc);
		setField("TrIds", tradableIds);
		// Legs are numbered from 0 in list order, so a leg's position in the list decides the
		// index passed to appendTo.
		int index = 0;
		for (Externals leg : legs) {
			appendTo(leg, index++);
		}
		// The same leg objects are kept in the list, so getExternals on a built request returns
		// what the caller passed in.
		externals.addAll(legs);
	}

	@Override
	public void handle(StasMessage message, MessageType messageType) {
		super.handle(message, messageType);
		// The list is replaced, not appended to, so an object updated by a later message holds
		// only that message's legs.
		externals = new ArrayList<Externals>();
		int index = 0;
		for (IndexedConnection leg : message.getSubMessages()) {
			// Each leg gets its own sub-message and the exchange of the whole request, which
			// super.handle has already loaded.
			externals.add(new Externals(index++, leg.getConnection(), getExchange()));
		}
	}

	public String getExchange() {
		return getField("Ex");
	}

	public String getCode() {
		return getField("C");
	}

	public String getCodeDesc() {
		return getField("CD");
	}

	public List<Externals> getExternals() {
		return externals;
	}
}
