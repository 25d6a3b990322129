package com.peltalor.api.japi;

import static org.junit.Assert.assertEquals;

import com.peltalor.api.Exchange.ExchangeBehaviour;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.stas.StasExchange;
import com.peltalor.stas.StasMessage;

import org.junit.Test;

/**
 * An exchange the server sends takes the ticket behaviour that its ticket type and flags name.
 */
public class JExchangeTest {

	@Test(timeout = 60000)
	public void anFxExchangeIsInstantUnlessDelayed() throws Exception {
		JSession session = (JSession) DemoSessionSupport.loggedInSession();
		StasExchange.MESSAGE_HANDLER.newObject(exchange("Ex=FXLIVE\u0001TkT=F\u0001"), session.getConnection2());
		StasExchange.MESSAGE_HANDLER.newObject(exchange("Ex=FXDELAYED\u0001TkT=F\u0001Dly=Y\u0001"), session.getConnection2());

		assertEquals(ExchangeBehaviour.IFX, session.getDataSource().getExchange("FXLIVE").getExchangeBehaviour());
		assertEquals(ExchangeBehaviour.FX, session.getDataSource().getExchange("FXDELAYED").getExchangeBehaviour());
	}

	/** The exchange message of the given fields, as the connection reads it. */
	private static StasExchange exchange(String fields) {
		byte[] line = ("Msg=3664\u0001" + fields).getBytes();
		StasMessage message = new StasMessage();
		message.parseMessage(line, line.length - 1);
		StasExchange exchange = new StasExchange();
		exchange.handle(message, null);
		return exchange;
	}
}
