/*
 * Creates a new TestSession in mockup mode, with exchanges loaded, on every createSession call.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.Session;
import com.peltalor.api.SessionFactory;

public class TestSessionFactory extends SessionFactory {

	public static final String SESSION_FACTORY =
		"com.peltalor.api.SessionFactory";

	public  Session createSession() {
		return new TestSession();
	}
 
}
