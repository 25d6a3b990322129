package com.peltalor.stas;

/**
 * Lets a server thread decide, per object and per client, whether an object goes out.
 */
public interface MessageFilter {

	/**
	 * Determines whether the server thread should send the specified object to the client.
	 * @param stasObject the object to be sent
	 * @param client the client's thread
	 * @return true if the object should be sent, false if the server thread should block the object
	 */
	boolean shouldSend(StasObject stasObject, ServerClientThread client);

}
