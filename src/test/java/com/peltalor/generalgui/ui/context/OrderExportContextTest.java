package com.peltalor.generalgui.ui.context;

import static org.junit.Assert.assertEquals;

import java.util.prefs.Preferences;

import org.junit.Test;

/**
 * Saving the exported orders replaces what an earlier, longer save left in the node.
 */
public class OrderExportContextTest {

	@Test
	public void saveDropsKeysOfAnEarlierSave() throws Exception {
		Preferences prefs = Preferences.userRoot().node("orderExportContextTest");
		try {
			Preferences orders = prefs.node("exportedOrders");
			// This is a key an earlier save left behind. A save from a new context must remove it.
			orders.put("orderId-0", "A12_0503");
			new OrderExportContext().saveState(prefs);
			assertEquals(0, orders.keys().length);
		} finally {
			prefs.removeNode();
		}
	}
}
