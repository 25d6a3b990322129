package com.peltalor.tools.listticker;

import static org.junit.Assert.assertEquals;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.generalgui.ui.ticker.TickerDisplayObject;
import com.peltalor.generalgui.ui.ticker.model.TickerModel;
import com.peltalor.swingext.table.FilteredSortedTableModel;

import java.awt.Color;
import java.util.Date;

import javax.swing.JTable;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The cell colours of a filtered ticker grid: a row takes the colours of its own ticker entry, not
 * of the wrapped model's row of the same number.
 */
public class TickerColorRuleTest {

	@ClassRule
	public static ExternalResource settings = DemoSessionSupport.settings("tickerColorRule");

	@Test(timeout = 60000)
	public void filteredRowTakesItsOwnEntrysColours() throws Exception {
		Tradable future = DemoSessionSupport.loggedInSession().getDataSource().getTradable("CME/ES/MAR27");
		TickerModel model = new TickerModel();
		model.addObject(new TickerDisplayObject(future, null, 5, new Date(), TickerDisplayObject.LAST_TRADE_TYPE, null));
		model.addObject(new TickerDisplayObject(future, null, 5, new Date(),
				TickerDisplayObject.STRATEGY_CREATED_TYPE, null)); // shown first, above the trade
		Color[] trade = new TickerColorRule().getColors(new JTable(new FilteredSortedTableModel(model)), "", 1, 1, false, false);
		FilteredSortedTableModel grid = new FilteredSortedTableModel(model);
		grid.setFilter((rows, row) -> row == 1, true); // the grid shows the trade only

		Color[] colors = new TickerColorRule().getColors(new JTable(grid), "", 0, 1, false, false);
		assertEquals("the trade's row takes another entry's background", trade[1], colors[1]);
		model.dispose();
	}
}
