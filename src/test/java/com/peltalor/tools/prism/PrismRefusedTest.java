/*
 * Logs into the demo session and prepares its user and settings nodes. It then checks the exchange
 * setup and that every PRISM tool answers with the feature dialog and returns no window. Finally,
 * the BestX template tool must return no window and post its message instead.
 */
package com.peltalor.tools.prism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peltalor.api.Session;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.util.Message;
import com.peltalor.util.MessageCenter;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Without the PRISM and BestX features the demo session makes no PRISM or BestX exchange, and
 * their tools refuse with their messages.
 */
public class PrismRefusedTest {

	@Test(timeout = 60000)
	public void toolsRefuseWithoutTheFeatures() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		// The empty task returns only after work already queued on the event thread has run.
		SwingUtilities.invokeAndWait(() -> { });
		DemoSessionSupport.userNode();
		DemoSessionSupport.settingsNode("prismRefused");
		assertNull(session.getDataSource().getSyntheticExchangeManager(4));
		assertNull(session.getDataSource().getSyntheticExchangeManager(22));
		assertEquals(2, session.getDataSource().getExchanges().getSize());

		for (String prismTool : new String[] { "PrismOrderManager", "PrismTemplateManager" }) {
			final TradingToolDescriptor tool = (TradingToolDescriptor) ToolBarModel.getInstance().findTool(prismTool);
			// The sentinel is not null, so the later assertNull proves createWindow ran and
			// returned null.
			final Object[] window = { "not returned" };
			assertEquals(prismTool, "This login does not have the PRISM feature.",
					PrismGrantedTest.answerDialog(() -> window[0] = tool.createWindow()));
			assertNull(prismTool, window[0]);
		}

		final Object[] window = { "not returned" };
		SwingUtilities.invokeAndWait(() -> window[0] = ((TradingToolDescriptor) ToolBarModel.getInstance().findTool("BEPTemplateManager")).createWindow());
		// Lets work that createWindow queued on the event thread finish before the message center
		// is read.
		SwingUtilities.invokeAndWait(() -> { });
		assertNull(window[0]);
		assertEquals("BestX tool is disabled.", ((Message) MessageCenter.getInstance().getMessages().getElementAt(0)).getText());
	}
}
