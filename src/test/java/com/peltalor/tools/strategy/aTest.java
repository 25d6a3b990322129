package com.peltalor.tools.strategy;

import static org.junit.Assert.assertEquals;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.swingext.table.FilteredSortedTableModel;

import java.awt.Color;

import javax.swing.DefaultListModel;
import javax.swing.JTable;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The cell colours of a filtered strategy leg grid: a leg row takes the status colours of its own
 * contract, not of the wrapped model's row of the same number.
 */
public class aTest {

	@ClassRule
	public static ExternalResource settings = DemoSessionSupport.settings("strategyLegColours");

	@Test(timeout = 60000)
	public void filteredLegRowTakesItsOwnContractsStatusColours() throws Exception {
		DemoSessionSupport.loggedInSession(); // the grid models read the branding the login loads
		final Market market = DemoSessionSupport.stub(Market.class, (name, args) -> null);
		Tradable live = DemoSessionSupport.stub(Tradable.class,
				(name, args) -> name.equals("getExpiryStatus") ? ExpiryStatus.VALID : null);
		Tradable expired = DemoSessionSupport.stub(Tradable.class, (name, args) ->
				name.equals("getExpiryStatus") ? ExpiryStatus.EXPIRED : name.equals("getCommodity2") ? market : null);
		DefaultListModel legs = new DefaultListModel();
		legs.addElement(live);
		legs.addElement(expired);
		FilteredSortedTableModel grid = new FilteredSortedTableModel(new StrategyLegTableModel(legs, null, null));
		grid.setFilter((model, row) -> row == 1, true); // the grid shows the expired leg only
		JTable table = new JTable(grid);

		Color[] colors = new a().getColors(table, "", 0, StrategyLegTableModel.STRIKE_COLUMN, false, false);
		assertEquals("the expired leg's row is not greyed", Color.LIGHT_GRAY, colors[1]);
	}
}
