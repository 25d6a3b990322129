/*
 * Checks that a ContractPrices message, made by the message factory and filled in, passes from a
 * client SocketConnection to an AcceptThread's connection with its key and its prices intact. The
 * accepting side's handler receives one message and puts it on a blocking queue. The test thread
 * polls that queue with a time limit, so a message that never comes fails the assertion instead of
 * hanging the test.
 */
package com.peltalor.msghandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltalor.msghandler.pricemsgs.ContractPrices;
import com.peltalor.msghandler.pricemsgs.PriceMessage;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A composite price message sent by a price feed connection arrives whole at the accepting side,
 * which rebuilds it through the message factory from its id.
 */
public class PriceMessageTransportTest {

	@Test(timeout = 20000)
	public void compositePricesArriveWholeOverTheSocket() throws Exception {
		int port;
		// Binding port 0 lets the OS pick a free port. The probe socket is closed at once so that
		// the AcceptThread can bind the same number.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		final BlockingQueue<PriceMessage> received = new LinkedBlockingQueue<PriceMessage>();
		AcceptThread server = new AcceptThread(port, false, null) {
			@Override
			public void handleConnection(SocketConnection connection) {
				try {
					received.add(connection.receive());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
		Thread thread = new Thread(server);
		thread.setDaemon(true);
		thread.start();

		Socket socket = null;
		// The server thread may not be listening yet, so refused connections are retried every 50
		// ms. The test's 20 s timeout bounds this loop.
		while (socket == null) {
			try {
				socket = new Socket("localhost", port);
			} catch (java.net.ConnectException notYetListening) {
				Thread.sleep(50);
			}
		}
		SocketConnection client = new SocketConnection(socket, true, null);
		ContractPrices prices = (ContractPrices) MessageFactory.getInstance().newMessage(84);
		prices.setExchange("CME");
		prices.setCommodity("ES");
		prices.setContract("MAR30");
		prices.setPriceValue0("4500.25");
		prices.setPriceValue10("7");
		prices.setPriceValue19("1");
		prices.setTimestamp(new Date());
		client.send(prices);

		PriceMessage message = received.poll(10, TimeUnit.SECONDS);
		assertTrue(message instanceof ContractPrices);
		ContractPrices arrived = (ContractPrices) message;
		assertEquals("CME/ES/MAR30", arrived.getKey());
		assertEquals("4500.25", arrived.getPriceValue(0));
		assertEquals("7", arrived.getPriceValue(10));
		assertEquals("1", arrived.getPriceValue(19));
		// A price slot that was never set arrives as an empty string, not as null.
		assertEquals("", arrived.getPriceValue(1));
		client.close();
	}
}
