/*
 * Accepts socket clients and lets each one subscribe to or unsubscribe from tradables. Tradables
 * are found in the session's data source by an exchange/commodity/contract key and registered with
 * one shared PriceDispatcher against the client's connection. Each accepted socket gets its own
 * daemon ClientHandler thread that reads messages in a loop.
 */
package com.peltalor.api.pdd;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.msghandler.SocketConnection;
import com.peltalor.msghandler.pricemsgs.PriceMessage;
import com.peltalor.msghandler.pricemsgs.SubscriptionMessage;

import java.net.Socket;
import java.net.SocketException;

public class PriceServer extends SocketServer {
	
	private Session session;
	private PriceDispatcher dispatcher;
	
	public PriceServer(Session session) {
		this.session = session;
		dispatcher = new PriceDispatcher();
	}
	
	@Override
	protected void handleClient(Socket soc) throws SocketException {
		// start a client handler thread
		new ClientHandler(new SocketConnection(soc, false, null)).start();
	}
	
	/**
	 * Builds the key exch/commodity/contract, so "X", "Y", "Z" give "X/Y/Z", and looks that key up
	 * in the session's data source.
	 */
	public Tradable findTradable(String exch, String commodity, String contract) {
		StringBuilder sb = new StringBuilder();
		sb.append(exch);
		sb.append('/');
		sb.append(commodity);
		sb.append('/');
		sb.append(contract);
		return session.getDataSource().getTradable(sb.toString());
	}
	

	private class ClientHandler extends Thread {
		
		private SocketConnection socket;
		
		
		public ClientHandler(SocketConnection socket) {
			this.socket = socket;
			// A daemon thread, so open client connections do not keep the JVM running.
			setDaemon(true);
		}
		
		@Override
		public void run() {
			try {
				// Socket.isConnected stays true once connected, even after the peer closes, so the
				// loop ends only when a call inside it throws.
				while(socket.getSocket().isConnected()) {
					PriceMessage message = socket.receive();
					if (message != null) {
						// 202 = subscribe, 203 = unsubscribe
						switch(message.getMessageId()) {
						case 202:
							handleSubscription((SubscriptionMessage)message);
							break;
						case 203:
							handleUnsubscription((SubscriptionMessage)message);
							break;
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void handleSubscription(SubscriptionMessage message) {
			// The message's date field fills the contract part of the key.
			Tradable t = findTradable(message.getExchange(), message.getCommodity(), message.getDate());
			dispatcher.addListener(socket, t);
		}

		private void handleUnsubscription(SubscriptionMessage message) {
			Tradable t = findTradable(message.getExchange(), message.getCommodity(), message.getDate());
			dispatcher.removeListener(socket, t);
		}
	}

}
