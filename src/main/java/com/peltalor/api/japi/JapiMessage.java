package com.peltalor.api.japi;

import com.peltalor.util.Message;

/**
 * Makes the messages the STAS client session posts to the session's message journal.
 */
final class JapiMessage {

	private static final String SUBTYPE = "JAPI"; // NON-NLS

	private JapiMessage() {
	}

	static Message create(Message.MessageSeverity severity, String text) {
		return new Message(severity, SUBTYPE, text);
	}
}
