package com.peltalor.generalgui.logentry;

import static org.junit.Assert.assertEquals;

import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.Main;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.util.dingo.MessageHeader;
import com.peltalor.util.dingo.MessageLogger;
import com.peltalor.util.logging.LogManager;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * The log entry window of LogEntryMain: Start, Add and Stop write user messages to the Pro-Mark log
 * that the start sets on the session, and a user's order sent between them its Place entry, in the
 * entry format the dingo player reads back (ProMarkLogReplayTest replays that Place entry).
 */
public class LogEntryFrameTest {

	@ClassRule
	public static ExternalResource settings = DemoSessionSupport.settings("logEntryFrame"); // the order handler's settings

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 60000)
	public void startCommentOrderAndStopAreWrittenToThePromarkLogOfTheStart() throws Exception {
		System.setProperty("APPLICATION.DIR", folder.getRoot().getAbsolutePath()); // the logs folder of this test
		final Session session = DemoSessionSupport.loggedInSession();
		Main.openPromarkLog(); // as the start does once logged in
		MessageLogger promarkLog = SessionContext.getSessionContext().getMessageLogger();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					LogEntryFrame frame = new LogEntryFrame();
					List<Component> parts = new ArrayList<Component>();
					collect(frame.getContentPane(), parts);
					List<JTextField> fields = new ArrayList<JTextField>();
					for (Component c : parts) {
						if (c instanceof JTextField && ((JTextField) c).isEditable())
							fields.add((JTextField) c);
					}
					fields.get(0).setText("desk 1");
					fields.get(1).setText("quiet open");
					button(parts, "Start").doClick();
					button(parts, "Add").doClick();
					Tradable es = session.getDataSource().getTradable("CME/ES/MAR27");
					try { // as the ticket sends a user's order, with no confirmation
						new DefaultOrderHandler().newOrder(new OrderSpecification(Side.BUY, es, session.getDataSource().getAccount("DEMO1"),
								es.getExchange().getOrderType("Limit"), es.getStatus().parsePrice("5000.00"), null, 2, false, 0, null, ""), false, null);
					} catch (OrderException e) {
						throw new IllegalStateException(e);
					}
					button(parts, "Stop").doClick();
					frame.dispose();
				}
			});
		} finally {
			SessionContext.getSessionContext().setMessageLogger(null);
			promarkLog.close();
		}

		List<String> entries = new ArrayList<String>();
		byte[] buffer = new byte[200];
		// the file of today's log folder that the dingo player reads
		try (InputStream in = new FileInputStream(new File(LogManager.getInstance().getLogDirectory(), "promark.log"))) {
			for (int i = 0; i < 5; i++) {
				MessageHeader header = MessageLogger.readEntry(buffer, 0, in);
				entries.add(header.getTag() + " " + new String(buffer, 0, header.getIndex(), StandardCharsets.UTF_8));
			}
		}
		assertEquals(Arrays.asList("syst Start ProMark\u0001", "info UserMessage\u0001START:desk 1", "info UserMessage\u0001COMMENT:quiet open",
				"user Place\u0001BS=Buy\u0001CD=CME/ES/MAR27\u0001OT=Limit\u0001LTS=2\u0001PR=5000.00\u0001Acc=DEMO1\u0001Inactive=false\u0001",
				"info UserMessage\u0001STOP:desk 1"), entries);
	}

	private static void collect(Container container, List<Component> parts) {
		for (Component c : container.getComponents()) {
			parts.add(c);
			if (c instanceof Container)
				collect((Container) c, parts);
		}
	}

	private static AbstractButton button(List<Component> parts, String text) {
		for (Component c : parts) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
		}
		throw new AssertionError("no button " + text);
	}
}
