/*
 * Runs the STAS server side on a loopback port and drives a StasClientSocketConnection through
 * handshake, logon, download, subscription and logoff. The server's behaviour comes from listeners
 * added to the static MESSAGE_HANDLERs: one answers a logon with permissions and a bare message,
 * and one answers a subscription with a price update. Client-side listeners put only messages
 * whose origin is the client into bounded queues, which the test polls. tearDown removes every
 * listener and disconnects all server threads, because the handlers are static and would otherwise
 * carry listeners and connections into later tests.
 */
package com.peltalor.stas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.peltalor.stas.sessionServer.HandshakeResponder;
import com.peltalor.util.HostEndpoint;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * The STAS client connection against the server side of the protocol on loopback: handshake,
 * logon, reference data download, a price subscription and the logoff.
 */
public class ClientServerRoundTripTest {

	private StasClientSocketConnection client;
	/**
	 * Set on a server thread inside logonAnswer and read by the test thread while it waits for the
	 * socket to close, hence volatile.
	 */
	private volatile ServerClientThread serverSide;
	private final BlockingQueue<String> logons = new ArrayBlockingQueue<String>(4);
	private final BlockingQueue<PriceUpdate> prices = new ArrayBlockingQueue<PriceUpdate>(4);
	private final BlockingQueue<BareMessage> downloads = new ArrayBlockingQueue<BareMessage>(4);
	/** A demo test of the same run may have left demo mode on, which replaces the socket. */
	private final String demoMode = System.clearProperty("peltalor.api.demo");

	/** The server's answer to a logon: the user's permissions, then the end of the download. */
	private final ObjectListener<LogonMessage> logonAnswer = new ObjectListener<LogonMessage>() {
		@Override
		public void newObject(LogonMessage logon, StasConnection origin) {
			// On the server side the origin of a logon is that client's ServerClientThread. It is
			// kept so the test can later check that its socket closes.
			serverSide = (ServerClientThread) origin;
			serverSide.setClientName(logon.getUser());
			logons.add(logon.getUser());
			UserPermissionsMessage user = new UserPermissionsMessage();
			user.setUser(logon.getUser());
			origin.send(user);
			// This empty BareMessage after the permissions is what downloadReceiver queues as the
			// finished download.
			origin.send(new BareMessage());
		}
	};

	/** The server's answer to a subscription: the contract's prices. */
	private final ObjectListener<SubscriptionMessage> priceAnswer = new ObjectListener<SubscriptionMessage>() {
		@Override
		public void newObject(SubscriptionMessage subscription, StasConnection origin) {
			PriceUpdate update = new PriceUpdate();
			update.setExchange(subscription.getExchange());
			update.setCounterparty(subscription.getCode());
			update.setContractDate(subscription.getCodeDesc());
			update.setBid(0, "101.5");
			update.setBidVolume(0, 7);
			origin.send(update);
		}
	};

	private final ObjectListener<PriceUpdate> priceReceiver = new ObjectListener<PriceUpdate>() {
		@Override
		public void newObject(PriceUpdate update, StasConnection origin) {
			// Both ends run in this JVM and share the static handlers, so only updates that arrive
			// on the client connection are queued.
			if (origin == client) {
				prices.add(update);
			}
		}
	};

	private final ObjectListener<BareMessage> downloadReceiver = new ObjectListener<BareMessage>() {
		@Override
		public void newObject(BareMessage message, StasConnection origin) {
			if (origin == client) {
				downloads.add(message);
			}
		}
	};

	@After
	public void tearDown() {
		LogonMessage.MESSAGE_HANDLER.removeListener(logonAnswer);
		SubscriptionMessage.MESSAGE_HANDLER.removeListener(priceAnswer);
		PriceUpdate.MESSAGE_HANDLER.removeListener(priceReceiver);
		BareMessage.MESSAGE_HANDLER.removeListener(downloadReceiver);
		if (client != null) {
			client.disconnect();
		}
		ServerClientThread.disconnectAll();
		// The demo property is put back only if it had a value when the test instance was created.
		if (demoMode != null) {
			System.setProperty("peltalor.api.demo", demoMode);
		}
	}

	@Test
	public void clientLogsOnAndReceivesDownloadAndPrices() throws Exception {
		// Constructed only for its effect; the instance is not kept.
		new HandshakeResponder();
		LogonMessage.MESSAGE_HANDLER.addListener(logonAnswer);
		SubscriptionMessage.MESSAGE_HANDLER.addListener(priceAnswer);
		PriceUpdate.MESSAGE_HANDLER.addListener(priceReceiver);
		BareMessage.MESSAGE_HANDLER.addListener(downloadReceiver);

		int port = startServer();

		HostEndpoint loopback = new HostEndpoint(InetAddress.getLoopbackAddress(), port);
		client = new StasClientSocketConnection(null, null, Collections.singletonList(loopback), false, true, 1000, 5000, 200);
		client.start();
		// configure must return true for the logon to count as sent. The server's answer is then
		// checked through the queues.
		assertTrue("logon sent", client.configure("trader1", "secret", null, null, null, null, null, false, false, null, null, "N"));

		// poll returns null after 10 s, so a missing logon fails here rather than blocking.
		assertEquals("trader1", logons.poll(10, TimeUnit.SECONDS));
		assertNotNull("download complete", downloads.poll(10, TimeUnit.SECONDS));
		assertEquals(ConnectionState.CONNECTED, client.getState());
		// Exactly one server thread is expected; tearDown's disconnectAll keeps earlier tests'
		// threads out of this count.
		assertEquals(1, ServerClientThread.getClientCount());

		SubscriptionMessage subscription = new SubscriptionMessage();
		subscription.setExchange("DemoEx");
		subscription.setCode("FUT");
		subscription.setCodeDesc("DEC26");
		subscription.setSubscribed(true);
		assertTrue(client.send(subscription));

		PriceUpdate update = prices.poll(10, TimeUnit.SECONDS);
		assertNotNull("price update", update);
		assertEquals("DemoEx/FUT/DEC26", update.getExchange() + "/" + update.getCounterparty() + "/" + update.getContractDate());
		assertEquals("101.5", update.getBid(0));
		assertEquals(7, update.getBidVolume(0));

		// The logoff JSession.shutdown sends ends the session on the server.
		assertTrue(client.send(new UserNameMessage("trader1")));
		// Waits at most 100 × 100 ms = 10 s for the server to close the session's socket.
		for (int i = 0; i < 100 && !serverSide.getSocket().isClosed(); i++) {
			Thread.sleep(100);
		}
		assertTrue("session ended on logoff", serverSide.getSocket().isClosed());
	}

	/** Starts the STAS server side on a free loopback port; returns the port. */
	public static int startServer() throws Exception {
		// Port 0 with a backlog of 1 on loopback yields a free port number. The socket is closed
		// so that listen can bind that port itself.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final int port = socket.getLocalPort();
		socket.close();
		Thread server = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// listen runs on a daemon thread so it never keeps the JVM alive. A failure is
					// only printed, and the test then sees it as a missing logon.
					ServerClientThread.listen(port, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		server.setDaemon(true);
		server.start();
		return port;
	}
}
