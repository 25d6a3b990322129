/*
 * Base for a TCP server that accepts connections on its own daemon thread and passes each accepted
 * socket to the subclass's handleClient.
 */
package com.peltalor.api.pdd;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public abstract class SocketServer implements Runnable {
	
	protected ServerSocket serverSoc;
	protected int port;
	protected volatile boolean run;

	public void startServer(int port) throws IOException {
		this.port = port;
		serverSoc = new ServerSocket(port);
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		// Set before the thread starts so the accept loop does not exit at once.
		run = true;
		thread.start();
	}
	
	public void stopServer() {
		// Cleared before the close so the accept loop stops once the close interrupts accept,
		// rather than accepting again.
		run = false;
		if (serverSoc != null) {
			try {
				serverSoc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void run() {
		while(run) {
			try {
				//accept a new connection
				Socket soc = serverSoc.accept();
				// Runs on the accept thread, so a slow handler delays the next accept.
				handleClient(soc);
			} catch (SocketTimeoutException e) {
				//ignore it
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	protected abstract void handleClient(Socket soc) throws SocketException;
}
