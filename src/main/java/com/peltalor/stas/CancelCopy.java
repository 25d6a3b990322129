package com.peltalor.stas;

/**
 * 3308 Remote deactivate: takes a working order off the market and keeps an inactive copy of it
 * at the host.
 */
public class CancelCopy extends AbstractStasOrderObject {

	/**
	 * Registered only among the dispatcher's trade handlers, under the remote deactivate message
	 * code.
	 */
	public static final MessageType<CancelCopy> MESSAGE_HANDLER = new ClassMessageHandler2<CancelCopy>(CancelCopy.class, "OID",
			StasMessage.MSG_API_REMOTE_DEACTIVATE);

	public CancelCopy() {
		super(StasMessage.MSG_API_REMOTE_DEACTIVATE);
	}
}
