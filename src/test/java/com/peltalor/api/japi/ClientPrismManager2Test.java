package com.peltalor.api.japi;

import static org.junit.Assert.assertEquals;

import com.peltalor.api.PrismManager;
import com.peltalor.api.PrismSpecification;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.PricingValue;
import com.peltalor.api.Session;
import com.peltalor.api.SessionFactory;
import com.peltalor.api.demo.DemoSession;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.stas.StasContract;
import com.peltalor.stas.StasExchange;
import com.peltalor.stas.StasObject;
import com.peltalor.stas.StrategyDefinition2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Behind this test's own grant of the PRISM (4) feature on the demo session, with its PRISM
 * templates kept on the server, the session's PRISM manager sends what the user does to a
 * template to the server.
 */
public class ClientPrismManager2Test {

	/** The demo session with the feature this test grants itself, in the mode that keeps PRISM templates on the server. */
	static class PrismServerDemoSession extends DemoSession {
		final List<StasObject> sent = new CopyOnWriteArrayList<StasObject>();

		@Override
		public boolean hasFeature(int mode) {
			return mode == 4 || super.hasFeature(mode);
		}

		@Override
		public boolean isRecovering() {
			return true;
		}

		@Override
		public void sendRequest(StasObject object) {
			sent.add(object);
			super.sendRequest(object);
		}
	}

	@Test(timeout = 60000)
	public void aModifiedTemplateIsSentToTheServer() throws Exception {
		PrismServerDemoSession session = (PrismServerDemoSession) DemoSessionSupport.loggedInSession(new SessionFactory() {
			@Override
			public Session createSession() {
				return new PrismServerDemoSession();
			}
		});
		SwingUtilities.invokeAndWait(() -> { }); // the synthetic exchanges load on the event queue
		// the server's PRISM exchange and a group of its templates
		StasExchange exchange = new StasExchange();
		exchange.setExchange("PRISM");
		exchange.setTicketType("P");
		StasExchange.MESSAGE_HANDLER.newObject(exchange, session.getConnection2());
		StasContract group = new StasContract();
		group.setExchange("PRISM");
		group.setCommodity("Spreads");
		group.setTicksPerPoint(100);
		group.setTicksSize(0.01);
		StasContract.MESSAGE_HANDLER.newObject(group, session.getConnection2());

		PrismManager prisms = (PrismManager) session.getDataSource().getSyntheticExchangeManager(4);
		PrismSpecification spec = new PrismSpecification();
		spec.setGroup("Spreads");
		spec.setName("Calendar");
		spec.setPricingValue(PricingValue.getPricingValue(0.25, 100));
		spec.setHotZoneSize(2);
		PrismStrategy template = prisms.createTradable(spec);
		spec.setHotZoneSize(5);
		prisms.modifyTradable(template, spec);

		StringBuilder sent = new StringBuilder();
		for (StasObject request : session.sent) {
			if (request instanceof StrategyDefinition2) {
				sent.append(request.getClass().getSimpleName()).append(" hot zone ").append(((StrategyDefinition2) request).getHotZoneSize()).append(';');
			}
		}
		// a create (4365), then an update (4366)
		assertEquals("StasMessage4365 hot zone 2;StrategyDefinitionVariant hot zone 5;", sent.toString());
	}
}
