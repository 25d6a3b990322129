/*
 * Singleton thread that takes price messages from a shared deque and passes them to the
 * LoggerWriter singleton; startLogging starts both this thread and the writer's scheduler.
 */
package com.peltalor.loggingHandler;

import com.peltalor.msghandler.pricemsgs.PriceMessage;

import java.util.ArrayDeque;

// background thread that hands queued price messages to the LoggerWriter
public class AsyncMessageLogger  extends Thread{
	private static final int NUM_ITEMS = 10000;

	private LoggerWriter writer = LoggerWriter.getInstance();
	private ArrayDeque<PriceMessage> queue = new ArrayDeque<PriceMessage>(NUM_ITEMS);
	private static final AsyncMessageLogger INSTANCE = new AsyncMessageLogger();
	private volatile boolean running = true;
		
	public static AsyncMessageLogger getInstance() {
	  	return INSTANCE;
	}
	
	private AsyncMessageLogger() {
    }  
	  
	 public void startLogging() {
		 AsyncMessageLogger.this.start();
		 writer.start();
	  }
	  
	@Override
	public void run() {
		synchronized (queue) {
			while (running) {
				while (queue.isEmpty()) { // block if there is nothing to log
					try {
						queue.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				// enqueue adds at the front and this takes from the back, so messages are written
				// oldest first.
				PriceMessage priceMessage = queue.removeLast();
				writer.record(priceMessage);
				queue.notifyAll(); // notify any waiters about the change
       		}
		}
	}
		
	public void enqueue(PriceMessage message) {
		synchronized (queue) {
				// Messages with a null key are dropped here; LoggerWriter.record would ignore them
				// as well.
				if(message.getKey() !=null)   {
					 queue.addFirst(message);
					 queue.notifyAll();
				}	
		}	
	}
}
