/*
 * Immutable holder for one text message; its string form is that text.
 */
package com.peltalor.generalgui.dingostuff;

public class InfoMessage {
	
	private String message;

	public InfoMessage(String s) {
		message = s;
	}

	public String getMessage() {
		return message;
	}
	
	public String toString() {
		return getMessage();
	}

}
