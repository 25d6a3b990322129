package com.peltalor.api.prism;

import com.peltalor.api.Session;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.xml.sax.Attributes;

/**
 * Digester factory that looks up a trader account by its "name" attribute
 * using the given session.
 *
 */
public class TraderAccountFactory extends AbstractObjectCreationFactory {

	private Session session;

	public TraderAccountFactory(Session session) {
		this.session = session;
	}

	@Override
	public Object createObject(Attributes attributes) throws Exception {
		
		String accountName = attributes.getValue("name");

		// A missing name attribute creates no object.
		if (accountName == null)
			return null;

		return session.getDataSource().getTraderAccount(accountName);
	}

}
