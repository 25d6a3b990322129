/*
 * Builds and drives a Swing price grid whose rows are strategy definitions held in a GrdModel and
 * whose columns are delivery months, led by a name column. Rows arrive through addTradable, from
 * drag and drop or from callers, and are placed at the selected row. Mouse movement stores in the
 * model a start offset naming the sub-area of a price cell under the pointer; clicks read that
 * offset to open a tool window, show a context menu, create a strategy or trade through a
 * TradeInitiator. The columns of the active cell's tradable or strategy legs are highlighted, and
 * one reusable price ticker follows the pointer. An inner GrdFilter hides rolling rows whose
 * anchor month has no visible column, and dispose undoes the constructor's listener registration
 * and releases the ticker.
 */
package com.peltalor.tools.spreadgrid;

import com.peltalor.api.CommodityTradable;
import com.peltalor.api.Contract;
import com.peltalor.api.Future;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.PriceCalculator;
import com.peltalor.api.PricingException;
import com.peltalor.api.Side;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.orders.TradingPriceTicker;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.WindowUtils;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.swingext.grid.GridColumn2;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.swingext.table.FilteredSortedTableModel;
import com.peltalor.swingext.table.RowFilter;
import com.peltalor.tools.spreadgrid.initiators.LeftClickBidPriceInitiator;
import com.peltalor.tools.spreadgrid.initiators.LeftClickBidVolumeInitiator;
import com.peltalor.tools.spreadgrid.initiators.LeftClickOfferPriceInitiator;
import com.peltalor.tools.spreadgrid.initiators.LeftClickOfferVolumeInitiator;
import com.peltalor.tools.spreadgrid.initiators.RightClickBidPriceInitiator;
import com.peltalor.tools.spreadgrid.initiators.RightClickBidVolumeInitiator;
import com.peltalor.tools.spreadgrid.initiators.RightClickOfferPriceInitiator;
import com.peltalor.tools.spreadgrid.initiators.RightClickOfferVolumeInitiator;
import com.peltalor.tools.spreadgrid.model.ButterflyStrategy;
import com.peltalor.tools.spreadgrid.model.BundleStrategy;
import com.peltalor.tools.spreadgrid.model.CondorStrategy;
import com.peltalor.tools.spreadgrid.model.DeliveryMonth;
import com.peltalor.tools.spreadgrid.model.FutureOnlyStrategy;
import com.peltalor.tools.spreadgrid.model.GrdModel;
import com.peltalor.tools.spreadgrid.model.PackEntry;
import com.peltalor.tools.spreadgrid.model.StrategyCell;
import com.peltalor.tools.spreadgrid.model.StrategyDefinition2;
import com.peltalor.tools.spreadgrid.model.TitleRow;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class GrdTable extends ProMarkGrid implements Disposable, PropertyChangeListener, TableColumnModelListener
{
	private static Logger logger = Logger.getLogger (GrdTable.class);

	/**
	 * Class name of the renderer for the leading name column, passed to GridColumn as a string.
	 */
	protected static final String NAME_RENDERER = "com.peltalor.generalgui.ui.rendering.TradableNameRenderer";

	private static final ResourceBundle compBundle = ResourceBundle
			.getBundle ("com.peltalor.generalgui.ui.comp.component_resources");

	private static final ResourceBundle uiBundle = ResourceBundle
			.getBundle ("com.peltalor.generalgui.ui.ui_resources");
			
	/**
	 * Created on the first click on a StrategyCell and reused, with its actions re-pointed at each
	 * newly clicked cell.
	 */
	private CreateStrategyPopup strategyPopup;
	
	/**
	 * Holds the four row-editing actions under the *_ACTION names; getAction looks here only when
	 * the superclass has no action for the name.
	 */
	private HashMap actionMap = new HashMap();

	/**
	 * Preset trade action; while it is non-null, executeTrade routes clicks through it and
	 * getTickerType suppresses tickers.
	 */
	private TradeAction tradeAction;

	private OrderHandler orderHandler;
	
	/**
	 * Index 0 is the name column and each model month column j sits at grid index j + 1, matching
	 * the getModelIndex() - 1 lookups into getColumns() used elsewhere. For a model with 40 month
	 * columns the array holds 41 entries, and the argument that tests loop < 36 is true only for
	 * those of the first 36 that are not quarter ends.
	 */
	public static CellStyle createGridDefinition (GrdModel model)
	{
		GridColumn[] columns = new GridColumn[model.getColumns().length + 1];
		columns[0] = new GridColumn (model.getColumnName (0), uiBundle
				.getString ("GrdNameColumn"), uiBundle.getString ("GrdNameColumn"), 20, 4,
				2, null, null, null, null, NAME_RENDERER, null, null, null, true, true, false, true,
				true, true, false);

		for (int loop = 0; loop < model.getColumns ().length; loop++)
		{
			columns[loop + 1] = new GridColumn (model.getColumns ()[loop].toString (), model.getColumns ()[loop],
					model.getColumns ()[loop].toString (), 20, 2, 2, Color.WHITE,
					Color.BLACK, Color.BLACK, Color.WHITE, "com.peltalor.tools.spreadgrid.renderers.MultiPriceGridRenderer", null, null, null, false, false,
					true, (loop < 36 && model.getColumns ()[loop].isNotQuarterEnd ()), false, true, false);
		}

		// GrdColorRule is named here as the cell decorator; the constructor later reaches it
		// through column 1 to hand it the model.
		return new CellStyle ("theGrid", Color.white, Color.black, null, null, 0, null,
				null, true, true, true, false, true, false, 1, 20, 1, Color.BLACK, Color.GRAY,
				"com.peltalor.tools.spreadgrid.GrdColorRule", columns, 3);
	}

	private JLabel statusLabel = null;

	/**
	 * The model reached through getModel() must be a GrdModel, since every method here casts it.
	 * Registers for the empty-cell background setting, installs the row actions, the grid
	 * listener, the row filter and a drop target.
	 */
	public GrdTable (TableModel tableModel, OrderHandler orderHandler, CellStyle definition)
	{
		super (definition, tableModel);
		setReorderingAllowed (false);
		GrdTool.GRID_EMPTY_CELL_BG.addPropertyChangeListener (this);
		this.orderHandler = orderHandler;
		setName ("MatrixGrid");
		setAutoResizeMode (AUTO_RESIZE_OFF);
		
		actionMap.put (REMOVE_LINE_ACTION, new RemoveRowAction ());
		actionMap.put (MOVE_LINE_UP_ACTION, new UpAction ());
		actionMap.put (MOVE_LINE_DOWN_ACTION, new DownAction ());
		actionMap.put (ADD_BLANK_ROW_ACTION, new AddBlankRowAction ());
	
		// The active cell drives column highlighting: a tradable cell highlights its own columns,
		// a spread cell the columns of its legs, and anything else clears the highlight. Single
		// and double clicks share handleCellEvent.
		addGridListener (new GridListener ()
		{
			public void gridActiveCellChanged (GridEvent evt)
			{
				GrdModel model = (GrdModel) getModel ();
				Tradable name = model.getTradable (evt.getModelRow (), evt.getModelColumn ());

				if (name != null)
				{
					highlightTradableColumns (name);
				} 
				else if (model.isSpreadCell (evt.getModelRow (), evt.getModelColumn ())) 
				{
					StrategyCell possible = (StrategyCell) model.getValueAt (evt.getModelRow (), evt.getModelColumn ());
					highlightLegColumns (possible);
				} else {
					highlightColumns (null, false);
				}
			}

			public void gridCellClicked (GridEvent evt)
			{
				handleCellEvent (evt);
			}

			public void gridCellDoubleClicked (GridEvent evt)
			{
				handleCellEvent (evt);
			}

			public void gridFocusCellChanged (GridEvent evt)
			{
			}

			public void gridRowSelectionChanged (GridEvent evt)
			{
			}
		});
		setFont (getDefaultFont ());
		setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		setCellSelectionEnabled (false);
		setRowSelectionAllowed (true);
		setColumnSelectionAllowed (false);
		// Hides rolling rows whose anchor month is not among the visible columns; see
		// GrdFilter.accept.
		GrdFilter filter = new GrdFilter();
		this.setFilter (filter);
		// the filter needs to know when the expiry months are added or removed
		tableModel.addTableModelListener(filter);
		addTableColumnListener(filter);
		// The grid also listens itself so it can forward column changes to the filter and reapply
		// mappings. The next statement gives the model to column 1's decorator, which must be a
		// GrdColorRule on a GridColumn2, as createGridDefinition sets up.
		addTableColumnListener(this);
		((GrdColorRule)((GridColumn2) getTableColumn(1)).getCellDecorator()).setModel((GrdModel) getModel());
		setBackground(GrdTool.GRID_EMPTY_CELL_BG.getColor());

		
		// Drops are always accepted as copies. The data is read as a list in the PATS tradable
		// flavour and each element is added in turn through addTradable. Any failure, such as an
		// unsupported flavour or an element that is not a Tradable, is logged and the remaining
		// elements are skipped.
		setDropTarget(new DropTarget(this, new DropTargetListener() {

			public void dragEnter(DropTargetDragEvent dtde) {}

			public void dragOver(DropTargetDragEvent dtde) {}

			public void dropActionChanged(DropTargetDragEvent dtde) {}

			public void dragExit(DropTargetEvent dte) {}

			public void drop(DropTargetDropEvent event) 
			{
				event.acceptDrop(DnDConstants.ACTION_COPY);
				Transferable transferable = event.getTransferable();
				DataFlavor flavour = TradableListTransferable.PATS_TRADABLE_FLAVOUR;
				try {
					ArrayList data = (ArrayList) transferable.getTransferData(flavour);
					
					for (Iterator iter = data.iterator(); iter.hasNext(); )
					{
						Tradable tradable = (Tradable) iter.next();
						addTradable(tradable);
					}
				} catch (Exception ex) {
					logger.warn("Drop failed ", ex);
				}
			}
			
		}));
	}
	
	/**
	 * The new row goes at the model row under the first selected view row, or at index -1 when
	 * nothing is selected; what -1 means is left to GrdModel.addGridRow.
	 */
	public void addTradable (Tradable tradable) 
	{
		GrdModel model = (GrdModel) this.getModel();
		int index;
		int[] selectedRows = this.getSelectedRows ();

		if (selectedRows == null || selectedRows.length < 1)
		{
			index = -1;
		} 
		else 
		{
			index = viewRowToModelRow (selectedRows[0]);
		}
		
		// A future always gets a FutureOnlyStrategy row, has its month column revealed and becomes
		// the order handler's selected tradable.
		if (tradable.getTradableType() == Tradable.Type.FUTURE)
		{
			// add the future
			model.addGridRow(new FutureOnlyStrategy (tradable.getCommodity2()), index);
			this.showFutureColumn((Future) tradable);
			this.orderHandler.setSelectedTradable(tradable);
		}
		
		// Subtypes 26, 3, 17, 5 and 8 are recognised and any other subtype adds nothing. Legs are
		// cast to Future and CommodityTradable, so a leg of another type raises
		// ClassCastException.
		if (tradable.getTradableType() == Tradable.Type.STRATEGY)
		{
			Future firstFuture = null;
			List subObjects = tradable.getSubObjects();
			// strategies without the expected number of legs are not added
			switch (tradable.getSubtype())
			{
				case 26 :
				{
					if (subObjects.size() != 4) return;
					model.addGridRow(new PackEntry (tradable.getCommodity2()), index);
					firstFuture = (Future) subObjects.get(0);
					break;
				}
				case 3 :
				{
					if (subObjects.size() != 3) return;
					// Each argument is the monthsBetween result for a consecutive leg pair; for
					// example, results of 3 for legs 0 to 1 and 3 for legs 1 to 2 build the row
					// with 3 and 3.
					model.addGridRow(new ButterflyStrategy (tradable.getCommodity2(), 
							monthsBetween((Tradable) subObjects.get(0), (Tradable) subObjects.get(1)), 
							monthsBetween((Tradable) subObjects.get(1), (Tradable) subObjects.get(2))), index);
					firstFuture = (Future) subObjects.get(0);
					break;
				}
				case 17 :
				{
					if (subObjects.size() != 4) return;
					model.addGridRow(new CondorStrategy (tradable.getCommodity2(), 
							monthsBetween((Tradable) subObjects.get(0), (Tradable) subObjects.get(1)), 
							monthsBetween((Tradable) subObjects.get(1), (Tradable) subObjects.get(2)), 
							monthsBetween((Tradable) subObjects.get(2), (Tradable) subObjects.get(3))), index);
					firstFuture = (Future) subObjects.get(0);
					break;
				}
				case 5 :
				{
					// Only leg counts that are multiples of four and at least eight pass, so 8 or
					// 12 legs are added while 4 or 6 return. Here the last leg, not the first,
					// decides which column is revealed.
					if (subObjects.size() % 4 != 0 || subObjects.size() <= 7) return;
					model.addGridRow(new BundleStrategy (tradable.getCommodity2()), index);
					firstFuture = (Future) subObjects.get(subObjects.size() - 1);
					break;
				}
				case 8 :
				{
					// Two-leg strategies expand into matrix rows. firstFuture stays null, so no
					// column is revealed and the selected tradable is not changed.
					if (subObjects.size() != 2) return;
					model.addMatrixRows(tradable.getCommodity2(), index);
					break;
				}
			}
			
			// Only strategies that set firstFuture reveal a column and become the selected
			// tradable.
			if (firstFuture != null)
				this.showFutureColumn(firstFuture);

			if (firstFuture != null)
			{
				this.orderHandler.setSelectedTradable(tradable);
			}
		}
	}
	
	
	/**
	 * Maps the future to its delivery-month column and makes that column visible.
	 */
	private void showFutureColumn (Future future)
	{
		showExpiryMonth(((GrdModel) this.getModel()).toMonthColumn(future));
	}
	
	/**
	 * Builds the new visible list in getColumns() order. It keeps every visible column found there
	 * and adds each hidden one whose month equals the given month, so this call never hides a
	 * column and keeps the columns' relative order.
	 */
	private void showExpiryMonth (DeliveryMonth month)
	{
		GrdModel model = (GrdModel) this.getModel();
		List visibleColumns = this.getVisibleColumns();
		List newVisibleColumns = new ArrayList();
		
		for (Iterator iter = this.getColumns().iterator(); iter.hasNext(); ) {
			GridColumn2 column = (GridColumn2) iter.next();
			if (visibleColumns.contains(column)) {
				newVisibleColumns.add(column);
				continue;
			}
			
			if (model.getColumns()[column.getModelIndex() - 1].equals(month)) {
				newVisibleColumns.add(column);
			}
		}
		
		this.setVisibleColumns(newVisibleColumns, true);
	}
	
	/**
	 * returns the number of months between tool1 and tool2. tool1 must expire before tool2. 
	 */
	private int monthsBetween (Tradable tool1, Tradable tool2)
	{
		Contract tool1Months = ((CommodityTradable) tool1).getContractMonths();
		Contract tool2Months = ((CommodityTradable) tool2).getContractMonths();
		// Each leg contributes getLotSize() times 12 plus flush(), and the first leg's value is
		// subtracted from the second's. With getLotSize 3 and flush 11 on tool1 and getLotSize 4
		// and flush 2 on tool2, the result is 48 + 2 - 36 - 11 = 3; swapping the legs gives -3.
		return tool2Months.getLotSize() * 12 + tool2Months.flush() - tool1Months.getLotSize() * 12 - tool1Months.flush();
	}

	public boolean managesChildFonts ()
	{
		return true;
	}
	
	/**
	 * Supplies the view model between the GrdModel and the table. For example, an update to column
	 * 5 of model row 7, shown at view row 2, is re-fired as an event for row 2, column 5 with the
	 * same type. Events for all columns or for several rows fall back to the superclass.
	 */
	protected FilteredSortedTableModel createMappedTableModel()
	{
		return new FilteredSortedTableModel(null) {
			public void tableChanged(TableModelEvent evt)
			{
				// a single-row update is forwarded with the row mapped to the view
				if(evt.getColumn() != TableModelEvent.ALL_COLUMNS
						&& evt.getFirstRow() == evt.getLastRow())
				{
					int mappedRow = realRowToMappedRow(evt.getFirstRow());
					super.fireTableChanged(new TableModelEvent(this, mappedRow, mappedRow, evt.getColumn(), evt.getType()));
				}
				else
				{
					super.tableChanged(evt);
				}
			}
		};
	}
	

	/**
	 * Stores in the model, as the start offset, the sub-area of a price cell under the pointer;
	 * handleCellEvent and showPriceTicker later read it. Leaving the grid resets the offset to 0,
	 * while cells not painted by MultiPriceGridRenderer are ignored and keep the previous offset.
	 */
	protected void mouseMovement (MouseEvent evt, int row, int col)
	{
		TableModel tableModel = getModel ();
		GrdModel model = (GrdModel) tableModel;
		if (row == -1 || col == -1)
		{
			model.setStartOffset (0);
			return;
		}

		TableCellRenderer cellRenderer = getCellRenderer (row, col);
		if (!(cellRenderer instanceof com.peltalor.tools.spreadgrid.renderers.MultiPriceGridRenderer)) return;
		com.peltalor.tools.spreadgrid.renderers.MultiPriceGridRenderer renderer = (com.peltalor.tools.spreadgrid.renderers.MultiPriceGridRenderer) cellRenderer;

		Rectangle cellRect = getCellRect (row, col, false);
		// The point is shifted into cell coordinates for the renderer's columnAt; a pointer at x
		// 230 over a cell starting at x 200 is looked up at x 30.
		Point evtPoint = evt.getPoint ();
		evtPoint.x -= cellRect.x;
		evtPoint.y -= cellRect.y;
		int theRow = viewRowToModelRow (row);
		int modelColumn = getTableColumn (col).getModelIndex ();

		int startOffset = model.getStartOffset ();
		Object value = tableModel.getValueAt (theRow, modelColumn);
		// Only tradable cells change the offset, and only when the sub-area differs from the
		// stored one. Repaint, status text and ticker work therefore happen once per sub-area
		// crossing, not on every mouse move.
		if (value instanceof Tradable)
		{
			int theCol = renderer.columnAt (evtPoint);
			if (theCol != startOffset)
			{
				model.setStartOffset (theCol);
				repaint (cellRect);
				if (statusLabel != null)
				{
					String message = ((GrdModel) tableModel).describeCell (viewRowToModelRow (row), modelColumn, theCol, orderHandler);
					statusLabel.setText (message);
				}
				showTickerForCell (row, col, theCol);
			}
		}
	}

	/**
	 * Acts on a click using the start offset last stored by mouseMovement. The clicked tradable,
	 * which may be null for cells without one, goes to the order handler first. A price is fetched
	 * only when priceTypeOf maps the offset to something other than -1.
	 */
	protected void handleCellEvent (GridEvent evt)
	{
		if (evt.getViewRow() == -1 || evt.getViewColumn() == -1)
			return;
		GrdModel theModel = (GrdModel) getModel ();
		int viewRow = evt.getViewRow ();
		int viewColumn = evt.getViewColumn ();
		Tradable selected = theModel.getTradable (evt.getModelRow(), evt.getModelColumn());
		orderHandler.setSelectedTradable (selected, false);
		
		Price possiblePrice = null;
		if (com.peltalor.tools.spreadgrid.renderers.MultiPriceGridRenderer.priceTypeOf (theModel.getStartOffset ()) != -1) {
			possiblePrice = theModel.getPriceAt (evt.getModelRow(), evt.getModelColumn(), 
										  com.peltalor.tools.spreadgrid.renderers.MultiPriceGridRenderer.priceTypeOf (theModel.getStartOffset ()));
		}
		
		// Strategy cells always open the create-strategy popup; event coordinates are
		// cell-relative, so the cell origin is added. For a tradable cell, offset 2 opens the
		// left- or right-click tool's window, offset 1 shows the context menu, and any other
		// offset trades. A button value of 5 picks the right-click variant.
		Rectangle cellRect = getCellRect (viewRow, viewColumn, true);
		if (theModel.getValueAt (evt.getModelRow (), evt.getModelColumn ()) instanceof StrategyCell)
		{
			showStrategyPopup (evt.getX() + cellRect.x, evt.getY() + cellRect.y, 
					(StrategyCell) theModel.getValueAt (evt.getModelRow(), evt.getModelColumn()));
		} else if (selected != null) {
			if (theModel.getStartOffset () == 2) {
				TradingToolDescriptor tool = evt.getButton () == 5 ? 
						theModel.getTool ().getRightClickTool () : theModel.getTool ().getLeftClickTool ();
				if (tool != null) {
					ManagedWindow window = tool.createWindowForTradable (selected);
					BaseDesktop desktop = DesktopController.getInstance ().getActiveDesktop ();
					if (window != null)
						desktop.addWindow (window);
				}
			} else if (theModel.getStartOffset () == 1) {
				showContextMenu (selected, evt.getX() + cellRect.x, evt.getY() + cellRect.y);
			} else {
				executeTrade (getTradeInitiator 
						(theModel.getStartOffset(), evt.getButton () == 5), possiblePrice);
			}
		}
	}

	/**
	 * Maps a price area to a shared initiator instance: 5 and 6 to the bid price and bid volume
	 * initiators, and 3 and 4 to the offer price and offer volume ones, each in a left- and
	 * right-click form. Any other value gives null.
	 */
	private TradeInitiator getTradeInitiator (int price, boolean rightClick) {
		if (rightClick) {
			switch (price) {
				case 5:
					return RightClickBidPriceInitiator.INSTANCE;
				case 6:
					return RightClickBidVolumeInitiator.INSTANCE;
				case 3:
					return RightClickOfferPriceInitiator.INSTANCE;
				case 4:
					return RightClickOfferVolumeInitiator.INSTANCE;
			}
		} else {
			switch (price) {
				case 5:
					return LeftClickBidPriceInitiator.INSTANCE;
				case 6:
					return LeftClickBidVolumeInitiator.INSTANCE;
				case 3:
					return LeftClickOfferPriceInitiator.INSTANCE;
				case 4:
					return LeftClickOfferVolumeInitiator.INSTANCE;
			}
		}
		return null;
	}

	/**
	 * Does nothing when there is no price or the price is indicative. Without a preset trade
	 * action, the initiator builds one from the model's order handler; otherwise the preset action
	 * is updated with this grid's handler and the initiator and then reused. The action runs on
	 * the active desktop, and an OrderException is shown in the model's message area and logged.
	 */
	private void executeTrade (TradeInitiator initiator, Price possiblePrice)
	{
        if (possiblePrice == null) return;
        if (possiblePrice.isIndicative()) return;
		GrdModel model = (GrdModel) getModel ();
		orderHandler.checkDefaultTraderAccount();
		TradeAction theAction = tradeAction;
		if (theAction == null) {
			theAction = initiator.executeAtPrice (model.getOrderHandler(), possiblePrice);
		} else {
			theAction.trade (orderHandler, initiator, possiblePrice);
			// When auto lots is on and the lots were edited, auto lots is set to true again.
			if (orderHandler.getAutoLots() && orderHandler.isLotsEdited()) {
				orderHandler.setAutoLots(true);
			}
		}

		BaseDesktop desktop = DesktopController.getInstance ().getActiveDesktop ();
		try
		{
			theAction.execute (desktop);
		} catch (OrderException ex) {
			showError (ex.getLocalizedMessage ());
			logger.error ("error", ex);
		}

	}

	/**
	 * A non-null action makes executeTrade reuse it for every click and switches price tickers
	 * off.
	 */
	public void setTradeAction (TradeAction action)
	{
		this.tradeAction = action;
	}

	private void showError (String string)
	{
		GrdModel model = (GrdModel) this.getModel ();
		model.showMessage (string);
	}

	/**
	 * Built once for the window containing this grid, then reused with a one-item selection on
	 * each call.
	 */
	private void showContextMenu (Tradable selected, int x, int y)
	{
		GrdModel model = (GrdModel) this.getModel();
		if (contextMenu == null) {
			ManagedWindow window = WindowUtils.getWindow (this);
			contextMenu = new TradableContextMenu (orderHandler, window, true);
		}
		ArrayList list = new ArrayList ();
		list.add (selected);
		contextMenu.setSelection (list);
		contextMenu.show (this, x, y);
	}

	TradableContextMenu contextMenu ;

	/**
	 * Both popup actions receive the same cell before the popup shows, so the menu acts on the
	 * most recently clicked strategy cell.
	 */
	private void showStrategyPopup (int x, int y, StrategyCell possible)
	{
		if (strategyPopup == null)
			strategyPopup = new CreateStrategyPopup ();
		strategyPopup.createStrategyAction.setPossibleStrategy (possible);
		strategyPopup.createAndRFQAction.setPossibleStrategy (possible);
		strategyPopup.show (this, x, y);
	}



	/**
	 * Popup holding the create-strategy and create-and-RFQ actions for one StrategyCell.
	 */
	private class CreateStrategyPopup extends JPopupMenu
	{
		CreateStrategyAction createStrategyAction = new CreateStrategyAction ();
		
		CreateAndRFQAction createAndRFQAction = new CreateAndRFQAction ();
		
		CreateStrategyPopup ()
		{
			add (createStrategyAction);
			add (createAndRFQAction);
		}
	}
	
	class CreateStrategyAction extends BasicAction
	{
		StrategyCell possible = null;
		
		CreateStrategyAction ()
		{
			super (uiBundle.getString ("GrdCreateStrategy"));
		}

		/**
		 * Renames the menu item by formatting the GrdCreateCustom text with the cell's name.
		 */
		void setPossibleStrategy (StrategyCell creator)
		{
			this.possible = creator;
			putValue (NAME, MessageFormat.format (GrdTable.uiBundle.getString ("GrdCreateCustom"), new Object[] { creator.getName () }));		
		}
		
		/**
		 * Asks the session's strategy manager to price the cell's kind and legs. A
		 * PricingException is logged and shown in the model's message area instead of being
		 * propagated.
		 */
		public void actionPerformed (ActionEvent e)
		{
			if (possible != null)
			{
				PriceCalculator calculator = SessionContext.getSessionContext ().getSession ().getStrategyManager ();
				try {
					calculator.updatePrices (possible.getKind (), 0, possible.getLegs ());
				} catch (PricingException x) {
					logger.error ("error", x);
					((GrdModel) getModel ()).showMessage (x.getLocalizedMessage ());
				}
			}
		}
	}

	class CreateAndRFQAction extends BasicAction
	{
		StrategyCell possible = null;
		
		CreateAndRFQAction ()
		{
			super (uiBundle.getString ("GrdCreateRfq"));
		}

		void setPossibleStrategy (StrategyCell creator)
		{
			this.possible = creator;
		}
		
		/**
		 * Same as CreateStrategyAction, except that the cell first gets the order handler's
		 * selected account and lot count through setListener.
		 */
		public void actionPerformed (ActionEvent e)
		{	
			if (possible != null)
			{
				PriceCalculator calculator = SessionContext.getSessionContext ().getSession ().getStrategyManager ();
				try {
					possible.setListener (orderHandler.getSelectedAccount (), orderHandler.getLots ());
					calculator.updatePrices (possible.getKind (), 0, possible.getLegs ());
				} catch (PricingException x) {
					logger.error ("error", x);
					((GrdModel) getModel ()).showMessage (x.getLocalizedMessage ());
				}
			}
		}
	}

	/**
	 * Every property change from GRID_EMPTY_CELL_BG reapplies its current colour; the event's
	 * contents are not examined.
	 */
	public void propertyChange (PropertyChangeEvent evt)
	{
		// just need to be able to handle changing the background colour of
		// the grid. 
		setBackground(GrdTool.GRID_EMPTY_CELL_BG.getColor());
	}

	/* (non-Javadoc)
	 * @see com.peltalor.util.Disposable#dispose()
	 */
	public void dispose ()
	{
		// Removes the registration made in the constructor, then disposes the ticker if one was
		// created and clears the field so a later call skips it.
		GrdTool.GRID_EMPTY_CELL_BG.removePropertyChangeListener (this);
		if (this.priceTicker != null)
		{
			priceTicker.dispose ();
			priceTicker = null;
		}
	}
	
	public TradeAction getTradeAction ()
	{
		return tradeAction;
	}
	/**
	 * Removes every quarter-end month column from the list returned by getColumns(), through its
	 * iterator, and makes the rest visible. The name column, with model index 0, is never removed.
	 */
	public void removeHiddenColumns()
	{
		GrdModel grdModel = (GrdModel) this.getModel();
		
		List columns = this.getColumns();
		
		for (Iterator iter = columns.iterator(); iter.hasNext(); )
		{
			TableColumn column = (TableColumn) iter.next();
			int index = column.getModelIndex();
			if (index > 0 && grdModel.getColumns()[index - 1].isQuarterEnd())
			{
				iter.remove ();
			}
		}
		this.setVisibleColumns(columns, true);
		
	}
	/**
	 * Makes visible the first column, every quarter-end column and each non-quarter-end column
	 * that is already visible, and drops the other non-quarter-end columns. The first entry is
	 * skipped because the index 0 of the name column would look up getColumns()[-1]. An empty list
	 * would make that first next() throw NoSuchElementException.
	 */
	public void removeNonVisibleColumns()
	{
		GrdModel grdModel = (GrdModel) this.getModel();
		List allColumns = this.getColumns();
		List visibleColumns = this.getVisibleColumns();
		ListIterator iter = allColumns.listIterator();
		iter.next(); // don't want to remove the first column
		while (iter.hasNext())
		{
			TableColumn column = (TableColumn) iter.next();
			int index = column.getModelIndex();
			if (grdModel.getColumns()[index - 1].isNotQuarterEnd() && ! visibleColumns.contains(column))
			{
				iter.remove ();
			}
		}
		
		this.setVisibleColumns(allColumns, true);
		
	}

	/**
	 * Removes the row at the first selected index and keeps the selection on that index if it
	 * still exists, otherwise on the new last row. With 5 rows and row 4 selected, 4 rows remain
	 * and row 3 becomes selected; removing the only row selects nothing new.
	 */
	private class RemoveRowAction extends BasicAction
	{

		RemoveRowAction ()
		{
			super (null, null, ImageLoader.loadImageFromBundle(compBundle, "Remove_image"), 
					compBundle.getString ("tt_remove"));
			setProxyEnabled(false);			
		}
		
		public void actionPerformed (ActionEvent evt)
		{
			int[] selRows = getSelectedRows ();
			GrdModel model = (GrdModel) getModel ();
			if (selRows.length > 0 && selRows[0] != -1)
			{
				model.removeRow (selRows[0]);

				// now set selection to same as previous if possible. 
				if (selRows[0] < model.getRowCount ())
				{
					setSelectedRow (selRows[0]);
					invalidate ();
					repaint ();
				}
				else if (model.getRowCount () > 0) 
				{
					setSelectedRow (model.getRowCount () - 1);
					invalidate ();
					repaint ();
				}
			}
		}
	}

	/**
	 * Moves the selected row one place down and keeps it selected; nothing happens for the last
	 * row or when nothing is selected.
	 */
	private class DownAction extends BasicAction
	{

		DownAction ()
		{
			super (null, null, ImageLoader.loadImageFromBundle(compBundle, "Down_image"), 
					compBundle.getString ("tt_down"));
			setProxyEnabled(false);			
		}
		
		public void actionPerformed (ActionEvent evt)
		{
			int[] selRows = getSelectedRows ();
			GrdModel model = (GrdModel) getModel ();
			if (selRows.length > 0 && selRows[0] < (model.getRowCount () - 1) && selRows[0] > -1)
			{
				model.moveRow (selRows[0], selRows[0] + 1);
				setSelectedRow(selRows[0] + 1);
			}
		}
	}

	/**
	 * Moves the selected row one place up and follows it with the selection; the first row cannot
	 * move.
	 */
	private class UpAction extends BasicAction
	{

		UpAction ()
		{
			super (null, null, ImageLoader.loadImageFromBundle(compBundle, "Up_image"), 
					compBundle.getString ("tt_up"));
			setProxyEnabled(false);			
		}
		
		public void actionPerformed (ActionEvent evt)
		{
			int[] selRows = getSelectedRows ();
			GrdModel model = (GrdModel) getModel ();
			if (selRows.length > 0 && selRows[0] < model.getRowCount () && selRows[0] > 0)
			{
				model.moveRow (selRows[0], selRows[0] - 1);
				setSelectedRow(selRows[0] - 1);
			}
		}		
	}

	public static final String REMOVE_LINE_ACTION = "REMOVE";
	public static final String MOVE_LINE_UP_ACTION = "UP";
	public static final String MOVE_LINE_DOWN_ACTION = "DOWN";
	public static final String ADD_BLANK_ROW_ACTION = "BLANK";
	
	public static final int DISPLAY_NO_TICKER = 0;
	public static final int DISPLAY_BUY_TICKER = 1;
	public static final int DISPLAY_SELL_TICKER = 2;
	
	/**
	 * Inserts a TitleRow at the selected view row, or at the last row's index when nothing is
	 * selected; with an empty model that index is -1.
	 */
	private class AddBlankRowAction extends BasicAction
	{
		AddBlankRowAction ()
		{
			super (null, null, ImageLoader.loadImageFromBundle(compBundle, "BlankLine_image"), 
					compBundle.getString ("tt_blank"));
			setProxyEnabled(false);			
		}
		
		public void actionPerformed (ActionEvent evt)
		{
			GrdModel model = (GrdModel) getModel ();
			int index;
			int[] selectedRows = getSelectedRows ();
			if (selectedRows == null || selectedRows.length < 1)
			{
				index = model.getRowCount () - 1;
			} 
			else 
			{
				index = selectedRows[0];
			}
			model.addGridRow(new TitleRow (), index);
		}
		
	}
	
	public BasicAction getAction (String actionName)
	{
		// Superclass actions take priority; a name found in neither place returns null.
		BasicAction superAction = super.getAction (actionName);
		if (superAction != null) return superAction;
		Object o = actionMap.get(actionName);
		return (BasicAction) o;
	}

	public Font getDefaultFont ()
	{
		return super.getGridFont();
	}
	
	/**
	 * Created on first need by showPriceTicker, hidden before each new display and disposed in
	 * dispose.
	 */
	private GrdPriceTicker priceTicker;
	
	/**
	 * View column indices currently painted with the highlight colour, or null when none;
	 * highlightColumns compares against it to skip unchanged requests.
	 */
	int[] currentColumns;

	/**
	 * displays a ticker at the specified row and column and price type
	 * @param viewRow - the view row
	 * @param viewColumn - the view column
	 * @param whichPrice - the price 
	 */
	protected void showPriceTicker (int viewRow, int viewColumn, int whichPrice) 
	{
		GrdModel model = (GrdModel) this.getModel();
		// Any ticker already showing is hidden first, so at most one is visible, and moving to a
		// cell that gets no ticker still clears the old one.
		if (priceTicker != null)
		{
			priceTicker.hide ();
		}

		int modelRow = viewRow == -1 ? -1 : viewRowToModelRow (viewRow);
		int modelColumn = viewColumn == -1 ? -1 : viewColumnToModelColumn (viewColumn);

		// From here the method stops at the first failing check: no ticker type, no tradable, the
		// order handler refusing the trade, or a missing or indicative price.
		if (modelRow == -1 || modelColumn == -1) return;
		PriceTicker.TickerType whichTicker = getTickerType(modelRow, modelColumn, whichPrice);
		if (whichTicker == null) return;

		Tradable tradable = ((GrdModel) this.getModel ()).getTradable (modelRow, modelColumn);
		Price price = model.getPriceAt(modelRow, modelColumn, com.peltalor.tools.spreadgrid.renderers.MultiPriceGridRenderer.priceTypeOf (whichPrice));
		if (tradable == null) return;
		if (! orderHandler.canTrade (tradable, price, 2)) {
            return;
		}
	    // If the price is indicative don't display the tickers.
	    if (price == null || price.isIndicative()) return;
		if (priceTicker == null) priceTicker = new GrdPriceTicker (orderHandler);

		// The ticker is placed over the renderer's bounds for the price area, moved from cell to
		// grid coordinates, and receives both the left- and right-click initiators for the current
		// offset.
		com.peltalor.tools.spreadgrid.renderers.MultiPriceGridRenderer renderer = (com.peltalor.tools.spreadgrid.renderers.MultiPriceGridRenderer) getCellRenderer (viewRow, viewColumn);
		Rectangle cellRect = renderer.getCellBounds (whichPrice);
		Rectangle cellLocation = this.getCellRect (viewRow, viewColumn, false);
		cellRect.x += cellLocation.x;
		cellRect.y += cellLocation.y;
		TradeInitiator initiator1, initiator2;
		initiator1 = getTradeInitiator (model.getStartOffset (), false);
		initiator2 = getTradeInitiator (model.getStartOffset (), true);
		priceTicker.displayTicker (this, cellRect, tradable, price, initiator1, initiator2);
	}
	/**
	 * Ticker whose order failures go to the grid model's message area and the log.
	 */
	private class GrdPriceTicker extends TradingPriceTicker
	{

		public GrdPriceTicker (OrderHandler orderHandler)
		{
			super (orderHandler);
		}

		protected void handleOrderException (OrderException x)
		{
			((GrdModel) getModel ()).showMessage (x.getLocalizedMessage ());
			logger.error ("error", x);
		}
	}

	/**
	 * Runs when the pointer enters a new price area. It highlights the columns of the tradable
	 * under the pointer unless that tradable is already the order handler's selection, and tries a
	 * ticker only for tradable cells.
	 */
	private void showTickerForCell (int viewRow, int viewColumn, int priceType)
	{
		if (viewColumn < 0) return;
		GrdModel model = (GrdModel) this.getModel ();
		if (this.getTableColumn (viewColumn) == null) return;
		int modelIndex = this.getTableColumn (viewColumn).getModelIndex ();
		Tradable currentTool = model.getTradable (viewRowToModelRow (viewRow), modelIndex);
		if (currentTool != orderHandler.getSelectedTradable ())
			highlightTradableColumns (currentTool);
		if (currentTool != null)
		{
			this.showPriceTicker (viewRow, viewColumn, priceType);
		}
	}

	
	/**
	 * Highlights the view columns of all legs of a strategy cell; each leg must be a Future so the
	 * model can find its month column.
	 */
	private void highlightLegColumns (StrategyCell possible)
	{
		if (possible != null) {
			GrdModel model = (GrdModel) this.getModel ();
			Tradable[] legs = possible.getLegs ();
			int[] newColumns = new int[legs.length];
			for (int loop = 0; loop < newColumns.length; loop++) {
				newColumns[loop] = modelColumnToViewColumn (model.columnIndexOf ((Future) legs [loop]));				
			}
			highlightColumns (newColumns, true);			
		}
	}

	/**
	 * Highlights the leg columns of a Strategy or the single column of a Future, and clears
	 * highlighting for anything else, including null.
	 */
	private void highlightTradableColumns (Tradable name)
	{
		GrdModel model = (GrdModel) this.getModel ();
		if (name instanceof Strategy) {
			Strategy strategy = (Strategy) name;
			int[] newColumns = new int[strategy.getLegModel ().getSize ()];
			for (int loop = 0; loop < newColumns.length; loop++) {
				newColumns [loop] = modelColumnToViewColumn 
						(model.columnIndexOf ((Future) strategy.getLegModel ().getElementAt (loop)));				
			}
			highlightColumns (newColumns, false);
		} else if (name instanceof Future) {
			int column = model.columnIndexOf ((Future) name);
			int[] columns = new int[1];
			columns[0] = modelColumnToViewColumn (column);
			highlightColumns (columns, false);
		} else {
			highlightColumns (null, false);
		}
	}

	/**
	 * @param priceType - the price area of the cell
	 * @return the ticker to show for the cell, or null if none
	 */
	private PriceTicker.TickerType getTickerType (int modelRow, int modelColumn, int priceType)
	{
		// No ticker is shown while a preset trade action is set or while the tool hides price
		// tickers.
		if (this.tradeAction != null) return null;
		
		GrdModel model = (GrdModel) this.getModel();
		if (! model.getTool().isPriceTickersShown()) return null;
		Tradable tradable = model.getTradable (modelRow, modelColumn);
		if (tradable != null)
		{
			TradeInitiator initiator = getTradeInitiator (priceType, false);
			if (initiator == null) return null;
			// volume and qty has no tickers. so always return null.
			if (priceType == 4 ||
			    priceType == 6)
				return null;
			
			// The resolved side of the left-click initiator decides the ticker: SELL gives a sell
			// ticker and any other side a buy ticker.
			if (initiator.resolveBuySell(orderHandler) == Side.SELL)
				return PriceTicker.TickerType.SELL_TICKER;
			else
				return PriceTicker.TickerType.BUY_TICKER;
		}
		return null;	
	}
	
	/*
	 *   sets whether columns are highlighted or not 
	 */
	private void highlightColumns (int[] newColumns, boolean allNew)
	{
		// check whether these columns are any different from current.
		if (newColumns != null && currentColumns != null && newColumns.length == currentColumns.length)
		{
			// Equal-length arrays are compared position by position, so [2, 5] against [5, 2]
			// counts as a change; a different length or a null on either side always goes on to
			// repaint.
			boolean isDifferent = false;
			
			for (int loop = 0; loop < newColumns.length; loop++)
			{
				if (newColumns[loop] != currentColumns[loop])
				{
					isDifferent = true;
					break;
				}
			}
			
			// don't bother if nothing changed. 
			if (! isDifferent) return;
		}
		
		// Old highlights are cleared before new ones are set, so columns in both sets still end up
		// highlighted.
		for (int loop = 0; currentColumns != null && loop < currentColumns.length; loop++)
		{
			TableColumn column = this.getTableColumn (currentColumns[loop]);
			if (column instanceof GridColumn2) 
				((GridColumn2) column).setHighlightColor((Color) null);
		}

		currentColumns = newColumns;
		
		
		for (int loop = 0; newColumns != null && loop < newColumns.length; loop++)
		{
			TableColumn column = this.getTableColumn (newColumns[loop]);
			if (column instanceof GridColumn2) 
				((GridColumn2) column).setHighlightColor(Color.YELLOW);
		}
		
		this.refreshHeader();
	}

	public void columnMarginChanged(ChangeEvent e)
	{
	}

	
	public void columnSelectionChanged(ListSelectionEvent e)
	{
	}

	
	/**
	 * The filter hears the change before applyMappings runs, so its month cache is current when
	 * rows are filtered again.
	 */
	public void columnAdded(TableColumnModelEvent e)
	{
		((GrdFilter) getFilter()).columnAdded(e);
		applyMappings();
	}

	
	public void columnMoved(TableColumnModelEvent e)
	{
	}
	
	public void columnRemoved(TableColumnModelEvent e)
	{
		((GrdFilter) getFilter()).columnRemoved(e);
		// Same order as columnAdded: refresh the filter's months, then reapply the row mappings.
		applyMappings();
	}
	
	/**
	 * Shows non-rolling rows, hides rows without a definition, and shows a rolling row only when
	 * its anchor month equals the header of a visible column. The month cache starts empty, so
	 * rolling rows stay hidden until the first column change or row insert or delete refreshes it.
	 */
	final class GrdFilter implements RowFilter, TableColumnModelListener, TableModelListener
	{
		private DeliveryMonth[] expiryMonths = new DeliveryMonth[0];
		
		
		public boolean accept(TableModel tableModel, int row)
		{
			GrdModel model = (GrdModel) GrdTable.this.getModel();
			StrategyDefinition2 strategyDef = model.getRow(row);
			if (strategyDef == null) return false;
			if (! strategyDef.isRolling()) return true;
			DeliveryMonth month = strategyDef.getAnchorMonth();
			for (int loop = 0; loop < expiryMonths.length; loop++)
			{
				// if we have an existing month then always display
				if (expiryMonths[loop].equals(month)) return true;
			}
			return false;
		}
	
	
		public void columnAdded(TableColumnModelEvent e)
		{
			updateCache();
		}
	
	
		public void columnRemoved(TableColumnModelEvent e)
		{
			updateCache();
		}
	
	
		public void columnMoved(TableColumnModelEvent e)
		{
		}
	
	
		public void columnMarginChanged(ChangeEvent e)
		{
		}
	
	
		public void columnSelectionChanged(ListSelectionEvent e)
		{
		}
	
		public void tableChanged(TableModelEvent e)
		{
			// Only inserts and deletes refresh the cache; updates leave it unchanged.
			switch (e.getType())
			{
				case TableModelEvent.DELETE:
				case TableModelEvent.INSERT:
					updateCache();
				break;
			}
		}
		
	
		/**
		 * Collects the DeliveryMonth headers of the visible columns in view order, skipping the
		 * name column and any other header that is not a month.
		 */
		private void updateCache()
		{
			List currentColumns = GrdTable.this.getVisibleColumns();
			List newColumns = new ArrayList(currentColumns.size());
			for (int loop = 0, size = currentColumns.size(); loop < size; loop++)
			{
				GridColumn2 column = (GridColumn2)currentColumns.get(loop);
				if (column.getHeaderValue() instanceof DeliveryMonth)
				{
					newColumns.add(column.getHeaderValue());
				}
			}
			expiryMonths = new DeliveryMonth[newColumns.size()];
			newColumns.toArray(expiryMonths);
		}
	
	}
}
