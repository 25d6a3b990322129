package com.peltalor.api.prismtest.koalacomponents.compound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.peltalor.generalgui.ui.DemoSessionSupport.find;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.JViewport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.peltalor.api.prismtest.koalacomponents.data.KoalaRowSet;
import com.peltalor.api.prismtest.koalacomponents.data.KoalaStringTable;
import com.peltalor.tf.core.DirectoryKoalaDataSource;
import com.peltalor.tf.core.KoalaComponent;
import com.thoughtworks.xstream.XStream;

/**
 * Plays a saved two-step scenario, as the scenario test does: a prism of two legs is created on the test session,
 * then a prism order for an account of the order ticket is placed on it.
 */
public class TicketPrismScenarioMakerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void testPlaysPrismAndOrderScenarioFromDirectory() throws Exception {
		KoalaStringTable prism = new KoalaStringTable();
		prism.names = new String[] { "P1", "5", "1", "2", "FALSE", "FALSE", "FALSE" };
		prism.rows = new String[10][12];
		for (String[] row : prism.rows) {
			Arrays.fill(row, "");
		}
		prism.rows[0] = new String[] { "TRUE", "Dec05/Bund/XEUREX", "Buy", "1", "Default", "1", "0", "0", "1", "Limit", "0", "FALSE" };
		prism.rows[1] = new String[] { "FALSE", "Dec05/Bobl/XEUREX", "Sell", "1", "Default", "1", "0", "0", "1", "Limit", "0", "FALSE" };
		KoalaRowSet scenario = new KoalaRowSet();
		scenario.label = "prism and order";
		scenario.names = new String[] { "Create Prism", "Create Prism Order" };
		scenario.values = new String[] { TicketPrismSpecification.class.getName(),
				"com.peltalor.api.prismtest.koalacomponents.single.TicketPrismOrder" };
		scenario.types = new Object[] { prism, new String[] { "P1", "O1", "Buy", "5", "2", "Arne", "Limit", "0", "TRUE", "FALSE" } };
		scenario.flags = new boolean[] { true, true };
		File testcases = dir.newFolder("testcases");
		try (Writer writer = new FileWriter(new File(testcases, "PrismScenarioMaker.Order.case.koala"))) {
			new XStream().toXML(scenario, writer);
		}

		DirectoryKoalaDataSource source = new DirectoryKoalaDataSource(dir.getRoot());
		assertArrayEquals(new String[] { "PrismScenarioMaker.Order.case.koala" }, source.availableKoalaFullNames());
		KoalaComponent<?> player = source.load("PrismScenarioMaker.Order.case.koala");
		try {
			assertEquals("SUCCESS", player.test());
		} finally {
			((TicketPrismScenarioMaker) player).dispose();
		}
	}

	@Test
	public void testCreatePrismStepShowsTheColumnHeadingsOfItsTables() {
		TicketPrismSpecification form = new TicketPrismSpecification();
		assertNotNull(find(form, JTable.class, t -> true));
		assertNull("a table outside a scroll pane", find(form, JTable.class, t -> !(t.getParent() instanceof JViewport)));
	}
}
