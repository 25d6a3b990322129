/*
 * Runs session commands one at a time on a single daemon worker thread. The constructor queues a
 * ConnectControlCommand for the given host and port before starting the worker, so connecting is
 * the first job. enqueue may be called from any thread and wakes the worker through the queue's
 * monitor. The worker runs each command through SessionCommand.execute, which reads the connection
 * and connectCommand fields.
 */
package com.peltalor.koalasession;

import com.peltalor.stas.StasConnection;
import com.peltalor.util.HostEndpoint;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.log4j.Logger;

public class KoalaSession {
	private	static final Logger logger = Logger.getLogger(KoalaSession.class);

	private Thread worker;
	private final	Queue<SessionCommand>	commandQueue =	new LinkedList<SessionCommand>();
	private boolean running = true;
	private StasConnection connection;
	/**
	 * Holds the last ConnectControlCommand enqueued; execute reruns it whenever the connection is
	 * not CONNECTED.
	 */
	SessionCommand		connectCommand;

	public KoalaSession(String ipAddress, int port) throws UnknownHostException {
		worker = new Thread(new CommandRunnable());
		List<HostEndpoint>	connects = new ArrayList<HostEndpoint>();
		connects.add(new HostEndpoint(InetAddress.getByName(ipAddress), port));
		enqueue(new ConnectControlCommand(this, connects));
		worker.setDaemon(true);
		worker.start();
	}
	
	public void enqueue(SessionCommand	command) {
		if (command instanceof ConnectControlCommand) {
			connectCommand = command;
		}
		synchronized(commandQueue) {
			commandQueue.add(command);
			commandQueue.notify();
		}
	}

	private class	CommandRunnable implements Runnable {
		public void run() {
			while (running) {
				Queue<SessionCommand>	local = null;
				synchronized(commandQueue) {
					try {
						if (commandQueue.isEmpty())
							commandQueue.wait();
					} catch (InterruptedException e) {
						logger.error("interrupt", e);
						running = false;
					}
					// Copies and clears the queue under the lock, so commands run outside it and
					// enqueue is not blocked while a command waits for a connection.
					local = new LinkedList<SessionCommand>(commandQueue);
					commandQueue.clear();
				}
				for (SessionCommand	command : local) {
					command.execute(KoalaSession.this);
				}
			}
			
		}
	}

	public void setConnection(StasConnection connection) {
		this.connection = connection;
	}

	public StasConnection getConnection() {
		return connection;
	}
}
