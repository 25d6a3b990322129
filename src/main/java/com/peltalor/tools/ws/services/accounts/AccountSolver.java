/*
 * Web-service solver that answers an account query with the full display names of every entry in
 * the session data source's account list, in list order; the query's contents are not read.
 */
package com.peltalor.tools.ws.services.accounts;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Session;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

import javax.swing.ListModel;

public class AccountSolver extends XSolver {

    private Session session;

    public AccountSolver(Session session) {

	this.session = session;
    }

    @Override
    public XReply execute(XQuery query) throws RuntimeException {

	ListModel accAms = session.getDataSource().getAccounts();

	AccountReply reply = new AccountReply();

	reply.accounts = new String[accAms.getSize()];

	for (int i = 0; i < accAms.getSize(); i++) {

	    // Each entry is cast to AbstractTradable2, so a list element of any other type makes the
	    // call throw.
	    reply.accounts[i] = ((AbstractTradable2) accAms.getElementAt(i)).getFullDisplayName();
	}

	return reply;
    }

    @Override
    public Class getHandledQueryClass() {

	return AccountQuery.class;
    }

    @Override
    public Class[] getHandledReplyClasses() {

	return new Class[] { AccountReply.class };
    }
}
