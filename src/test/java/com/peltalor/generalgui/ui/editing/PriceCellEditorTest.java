package com.peltalor.generalgui.ui.editing;

import static org.junit.Assert.assertSame;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.generalgui.ui.comp.PriceField;
import com.peltalor.swingext.table.FilteredSortedTableModel;
import com.peltalor.tools.hotquotes.OneLineGridModel;

import javax.swing.DefaultListModel;
import javax.swing.JTable;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The price cell editor of a grid that is filtered: the typed price is read with the contract of
 * the edited row, not with the contract of the wrapped model's row of the same number.
 */
public class PriceCellEditorTest {

	@ClassRule
	public static ExternalResource settings = DemoSessionSupport.settings("priceCellEditor");

	@Test(timeout = 60000)
	public void filteredRowIsEditedWithItsOwnContract() throws Exception {
		DemoSessionSupport.loggedInSession(); // the grid models read the branding the login loads
		final Price price = DemoSessionSupport.stub(Price.class, (name, args) -> null);
		// only the second contract knows the typed price
		Tradable first = DemoSessionSupport.stub(Tradable.class, (name, args) -> null);
		Tradable second = DemoSessionSupport.stub(Tradable.class,
				(name, args) -> name.equals("getBookEntryByName") && "85.01".equals(args[0]) ? price : null);
		DefaultListModel contracts = new DefaultListModel();
		contracts.addElement(first);
		contracts.addElement(second);
		FilteredSortedTableModel grid = new FilteredSortedTableModel(new OneLineGridModel(contracts));
		grid.setFilter((model, row) -> row == 1, true); // the grid shows the second contract only
		JTable table = new JTable(grid);

		PriceCellEditor editor = new PriceCellEditor();
		PriceField field = (PriceField) editor.getTableCellEditorComponent(table, null, false, 0, 0);
		field.setText("85.01");
		assertSame("the price typed in the only row shown is not the second contract's", price, editor.getCellEditorValue());
	}
}
