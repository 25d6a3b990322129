/*
 * Checked exception for a failed login; the reason becomes its message.
 */
package com.peltalor.api;

public class LoginException extends Exception {

	public LoginException(String reason)
	{
		super( reason );
	}

}
