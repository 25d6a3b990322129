/*
 * Drives an EndHandler built on a recording JSession with end messages for two exchanges, only one
 * of which the session has marked with EndOfSession.START, and checks which of them reach the
 * session's onNotifyError.
 */
package com.peltalor.stas.message.handler;

import static org.junit.Assert.assertEquals;

import com.peltalor.api.common.EndOfSession;
import com.peltalor.api.japi.JSession;
import com.peltalor.stas.StasMessage;
import com.peltalor.stas.message.EndMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * An end of session is told only for an exchange whose session is active.
 */
public class EndHandlerTest {

	@Test
	public void anEndForAnExchangeWithNoActiveSessionIsNotTold() {
		final List<String> told = new ArrayList<String>();
		JSession session = new JSession(false) {
			@Override
			public void onNotifyError(String exchange, String reply) {
				// Exchange and reply are joined so one string checks both: the CME message with S1
				// gives "CME:S1".
				told.add(exchange + ":" + reply);
			}
		};
		EndHandler handler = new EndHandler(session);
		// ICE is left unmarked, so its end message is the one that must not be told.
		session.setEndOfSession(EndOfSession.START, "CME");

		handler.handle(end("CME", "S1"), session.getConnection2());
		handler.handle(end("ICE", "S2"), session.getConnection2());

		assertEquals(Arrays.asList("CME:S1"), told);
	}

	private static EndMessage end(String exchange, String sessionId) {
		StasMessage message = new StasMessage("3790");
		message.setField("Ex", exchange);
		message.setField("SessID", sessionId);
		// The end message is made from a StasMessage carrying only the Ex and SessID fields,
		// converted by EndMessage.MESSAGE_HANDLER.
		return (EndMessage) EndMessage.MESSAGE_HANDLER.getStasObject(message);
	}
}
