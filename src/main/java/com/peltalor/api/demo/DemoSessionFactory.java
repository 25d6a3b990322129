/*
 * Factory whose createSession builds a new DemoSession on every call.
 */
package com.peltalor.api.demo;

import com.peltalor.api.Session;
import com.peltalor.api.SessionFactory;

public class DemoSessionFactory extends SessionFactory {


	@Override
	public Session createSession()
	{
		return new DemoSession();
	}
	
	

}
