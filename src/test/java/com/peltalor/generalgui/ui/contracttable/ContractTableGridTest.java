package com.peltalor.generalgui.ui.contracttable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.tools.hotquotes.HotQuotesGrid;
import com.peltalor.tools.hotquotes.HotQuotesTool;
import com.peltalor.tools.hotquotes.table.HotQuotesTableModel;
import com.peltalor.swingext.table.RowComparator;
import com.peltalor.util.FilteredSortedListModel;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * A one line hot quotes grid filtered to its second contract, or sorted with it first: the volume
 * ticker, a drag of the contract name and the selection go by the contract the row shows, not by
 * the wrapped model's row of the same number.
 */
public class ContractTableGridTest {

	@ClassRule
	public static ExternalResource settings = DemoSessionSupport.settings("contractTableGrid");

	private static final Price BID = DemoSessionSupport.stub(Price.class, (name, args) -> null);

	/** A contract with the bid given (null for none). */
	private static Tradable contract(Price bid) {
		return DemoSessionSupport.stub(Tradable.class,
				(name, args) -> name.equals("getBookEntry") || name.equals("getPrice5") ? bid : null);
	}

	/** A hot quotes tool, after the login whose branding and settings it reads. */
	private static HotQuotesTool tool() throws Exception {
		DemoSessionSupport.loggedInSession();
		DemoSessionSupport.userNode(); // the tool and grid read their general settings from a user node
		DemoSessionSupport.userContext(); // set at login, as Main does
		return new HotQuotesTool();
	}

	/** The grid of the two contracts, showing the second only, or (sorted) the second first. */
	private static HotQuotesGrid grid(Tradable first, Tradable second, HotQuotesTool tool,
			DefaultOrderHandler handler, boolean sorted) throws Exception {
		final HotQuotesGrid[] grid = new HotQuotesGrid[1];
		SwingUtilities.invokeAndWait(() -> {
			DefaultListModel contracts = new DefaultListModel();
			contracts.addElement(first);
			contracts.addElement(second);
			grid[0] = new HotQuotesGrid(new FilteredSortedListModel(contracts), tool, null, handler);
			grid[0].setOrderHandler(handler);
			if (sorted) {
				grid[0].setComparator(new RowComparator() {
					public void setModel(TableModel model) {
					}

					public int getSortState(int column) {
						return NOT_SORTED;
					}

					public int compare(Object row, Object other) {
						return (Integer) other - (Integer) row;
					}
				});
			} else {
				grid[0].setFilter((model, row) -> row == 1);
			}
		});
		return grid[0];
	}

	@Test(timeout = 60000)
	public void volumeTickerGoesByTheShownContractsBid() throws Exception {
		HotQuotesTool tool = tool();
		tool.setVolumeTickerShown(true);
		HotQuotesGrid grid = grid(contract(BID), contract(null), tool, new DefaultOrderHandler(), false);
		int hit = grid.modelColumnToViewColumn(HotQuotesTableModel.BID_VOLUME);
		assertFalse("a volume ticker over the empty bid of the shown contract", ((ContractTableGrid) grid).isTickerCell(0, hit));
	}

	@Test(timeout = 60000)
	public void dragTakesTheShownContract() throws Exception {
		for (boolean sorted : new boolean[] { false, true }) {
			HotQuotesTool tool = tool();
			Tradable other = DemoSessionSupport.loggedInSession().getDataSource().getTradable("CME/CL/JAN27");
			final Tradable shown = DemoSessionSupport.loggedInSession().getDataSource().getTradable("CME/ES/MAR27");
			final DefaultOrderHandler handler = new DefaultOrderHandler();
			final HotQuotesGrid grid = grid(other, shown, tool, handler, sorted);
			SwingUtilities.invokeAndWait(() -> {
				Point name = new Point(2, 2); // the contract name of the first row shown
				assertTrue(((ContractTableGrid) grid).isTradableColumn(grid.columnAtPoint(name)));
				DragGestureRecognizer recogniser = grid.getDragGestureRecogniser(new DragSource(), DnDConstants.ACTION_COPY, null);
				MouseEvent press = new MouseEvent(recogniser.getComponent(), MouseEvent.MOUSE_PRESSED, 0,
						InputEvent.BUTTON1_DOWN_MASK, name.x, name.y, 1, false, MouseEvent.BUTTON1);
				((ContractTableGrid) grid).dragStarter.dragGestureRecognized(new DragGestureEvent(recogniser,
						DnDConstants.ACTION_COPY, name, Collections.singletonList(press)));
				grid.dispose();
			});
			assertSame("the dragged contract, sorted " + sorted, shown, handler.getSelectedTradable());
		}
	}

	@Test(timeout = 60000)
	public void sortedGridSelectsTheContractsOwnRow() throws Exception {
		HotQuotesTool tool = tool();
		Tradable first = DemoSessionSupport.loggedInSession().getDataSource().getTradable("CME/CL/JAN27");
		Tradable second = DemoSessionSupport.loggedInSession().getDataSource().getTradable("CME/ES/MAR27");
		final HotQuotesGrid grid = grid(first, second, tool, new DefaultOrderHandler(), true);
		SwingUtilities.invokeAndWait(() -> {
			grid.setSelectedTradable2(second);
			assertTrue("the selected contract's row, shown first, is not selected", grid.isRowSelected(0));
			grid.dispose();
		});
	}
}
