/*
 * Commons Digester factory that turns an element's "name" attribute into the trader account of
 * that name, looked up through the session's data source. It returns null when the attribute is
 * absent.
 */
package com.peltalor.api.prism;

import com.peltalor.api.Session;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.xml.sax.Attributes;

public class TraderAccountFactory extends AbstractObjectCreationFactory {
    private Session session;

    public TraderAccountFactory(Session session) {
        this.session = session;
    }

    public Object createObject(Attributes attributes) throws Exception {
		String traderAccountName = attributes.getValue("name");

        if(traderAccountName == null){
			return null;
		}

		return session.getDataSource().getAccount(traderAccountName);
    }
}
