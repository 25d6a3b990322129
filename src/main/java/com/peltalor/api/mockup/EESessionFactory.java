/*
 * Session factory whose createSession builds a new EESession on every call.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Session;
import com.peltalor.api.SessionFactory;

public class EESessionFactory extends SessionFactory {
	public static final String SESSION_FACTORY="com.peltalor.api.SessionFactory";
	@Override
	public Session createSession() {
		return new EESession();
	}

}
