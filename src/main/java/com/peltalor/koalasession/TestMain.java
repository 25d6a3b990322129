/*
 * Connects to localhost port 4444, queues one fill, then sleeps five seconds so the daemon worker
 * can run before main returns.
 */
package com.peltalor.koalasession;

import java.net.UnknownHostException;

public class TestMain {
	
	public static void main(String[] args) throws InterruptedException, UnknownHostException {
		KoalaSession	session = new KoalaSession("localhost", 4444);
		FillCommand		fill = new FillCommand("1", 100, "100", "DummyExchange", "EURO_DOL", "DEC07");
		session.enqueue(fill);
		Thread.sleep(5000);
	}

}
