/*
 * Starts a STAS server on loopback, connects a KoalaSession to its port and enqueues one
 * FillCommand. It then waits up to ten seconds for that fill to reach a listener on
 * StasFill.MESSAGE_HANDLER. The listener keeps only fills whose origin is a ServerClientThread,
 * that is fills received on the server side. The finally block removes the listener, closes both
 * ends and restores the demo property.
 */
package com.peltalor.koalasession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.peltalor.stas.ClientServerRoundTripTest;
import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.ServerClientThread;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasFill;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A fill sent on the koala control connection (as TestMain sends it) reaches the fill listeners
 * of the STAS server side on loopback.
 */
public class ControlFillTest {

	@Test
	public void fillReachesServer() throws Exception {
		// clearProperty returns the earlier value, which the finally block puts back when there
		// was one.
		String demoMode = System.clearProperty("peltalor.api.demo");
		// add throws once four fills wait unread; the test reads only one.
		final BlockingQueue<StasFill> fills = new ArrayBlockingQueue<StasFill>(4);
		ObjectListener<StasFill> listener = new ObjectListener<StasFill>() {
			@Override
			public void newObject(StasFill fill, StasConnection origin) {
				// The client side hears fills through the same static handler, so only the server
				// side's copy counts.
				if (origin instanceof ServerClientThread) {
					fills.add(fill);
				}
			}
		};
		StasFill.MESSAGE_HANDLER.addListener(listener);
		int port = ClientServerRoundTripTest.startServer();
		KoalaSession session = new KoalaSession("localhost", port);
		try {
			session.enqueue(new FillCommand("1", 100, "100", "DummyExchange", "EURO_DOL", "DEC07"));
			StasFill fill = fills.poll(10, TimeUnit.SECONDS);
			assertNotNull("control fill received", fill);
			assertEquals("1", fill.getOrderId());
			assertEquals("100", fill.getPrice());
			assertEquals(100, fill.getFillSequence());
		} finally {
			StasFill.MESSAGE_HANDLER.removeListener(listener);
			// The connection can be null when the session never connected, so it is checked before
			// disconnecting.
			if (session.getConnection() != null) {
				session.getConnection().disconnect();
			}
			ServerClientThread.disconnectAll();
			if (demoMode != null) {
				System.setProperty("peltalor.api.demo", demoMode);
			}
		}
	}
}
