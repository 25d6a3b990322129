package com.peltalor.generalgui.ui.orders;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.peltalor.api.Session;
import com.peltalor.generalgui.ui.DemoSessionSupport;

import java.util.prefs.Preferences;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * A trade from a hot quotes cell on the demo session: the window's order handler, with no account
 * chosen yet, takes the session's default trader account, so the order can be sent.
 */
public class DefaultTraderAccountTest {

	/**
	 * The session's settings live under their own node for this class.
	 */
	@ClassRule
	public static ExternalResource settings = DemoSessionSupport.settings("defaultTraderAccount");

	@Test(timeout = 60000)
	public void handlerWithoutAccountTakesTheSessionDefault() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		assertNotNull("demo session has no default account", session.getDataSource().getDefaultAccount());

		DefaultOrderHandler handler = new DefaultOrderHandler();
		// With no account chosen yet, this call takes the session's default.
		handler.checkDefaultTraderAccount();

		assertSame(session.getDataSource().getDefaultAccount(), handler.getSelectedAccount());
	}
}
