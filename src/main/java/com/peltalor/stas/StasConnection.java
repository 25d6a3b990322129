package com.peltalor.stas;

/**
 * Runnable so the connection can drive its own read loop on a thread.
 */
public interface StasConnection extends Runnable {
	
	/**
	 * Sends an object to the other side of the connection.
	 * @param object a StasObject for delivery to the other side
	 * @return true if the object has been sent, false otherwise
	 */
	boolean send(StasObject object);



	ConnectionState getState();



	void addListener(ConnectionListener listener);



	void disconnect();


}
