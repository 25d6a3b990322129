package com.peltalor.api.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.Option;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.DemoSessionSupport;

import org.junit.Test;

/**
 * The demo's options load with their future: the options tool's board reads the strike, the call
 * or put and the underlying future of each.
 */
public class DemoSessionOptionTest {

	/**
	 * Logging in to the demo can stall, so the 60 s limit fails the test instead of hanging the
	 * build.
	 */
	@Test(timeout = 60000)
	public void demoCallIsListedOnItsUnderlyingFuture() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		Tradable call = session.getDataSource().getTradable("CME/ES/MAR27 4490 C");
		assertTrue("demo option CME/ES/MAR27 4490 C not listed", call instanceof Option);

		Option option = (Option) call;
		assertEquals(0, option.getSubtype());
		assertEquals(4490.0, option.getStrikePrice().getValue(), 1e-9);
		// assertSame: the option must hold the very future the data source lists, not an equal
		// one.
		assertSame(session.getDataSource().getTradable("CME/ES/MAR27"), option.getUnderlying());
		// The commodity's option model counts all ten demo options, not only this call.
		assertEquals(10, call.getCommodity2().getModelByType(Tradable.Type.OPTION).getSize());
	}
}
