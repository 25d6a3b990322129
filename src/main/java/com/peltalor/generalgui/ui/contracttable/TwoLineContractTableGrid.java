/*
 * Shows contracts in a grid where each tradable takes two rows: an even head row and an odd second
 * row below it. Data comes from an AbstractTwoLineContractTableModel. Per-cell decisions about
 * price and volume tickers follow the options of the owning ContractTableTool, and the subclass
 * names the sell and buy columns. Dragging from the name column exports the tradable under the
 * cursor. A context menu adds a roll action that inserts the next future contract into the
 * ContractTablePanel. The blank-line colour follows the hot-quotes palette, and dispose detaches
 * the colour listener and disposes the model.
 */
package com.peltalor.generalgui.ui.contracttable;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.contracttable.model.AbstractTwoLineContractTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.shared.AbstractTradableGrid;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.WindowUtils;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.util.Disposable;
import com.peltalor.util.Message;
import com.peltalor.util.Utils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public abstract class TwoLineContractTableGrid extends AbstractTradableGrid implements Disposable {

    private static final Logger logger = Logger.getLogger(TwoLineContractTableGrid.class);

    protected static final ResourceBundle bundle =
            ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    protected static final String TWO_LINE_PRICE_RENDERER =
            "com.peltalor.generalgui.ui.rendering.TwoLinePriceTableCellRenderer";

    protected static final String NAME_RENDERER =
            "com.peltalor.generalgui.ui.rendering.TwoLineTradableNameRenderer";

    protected static final String TWO_LINE_HIT_COLUMN_RENDERER =
            "com.peltalor.generalgui.ui.contracttable.rendering.TwoLineHitColumnRenderer";

    protected static final String TWO_LINE_TAKE_COLUMN_RENDERER =
            "com.peltalor.generalgui.ui.contracttable.rendering.TwoLineTakeColumnRenderer";

    /**
     * Built at field initialisation, so it already exists when either constructor calls
     * initDragSource.
     */
    protected LetsStartADrag dragHandler = new LetsStartADrag();

    /**
     * Set only by the first constructor. dispose checks it for null because the second constructor
     * never creates it.
     */
    private BlankLineColorChange blankLineColorChange;

    private ContractTableTool contractTableTool;

    private static final Dimension WINDOW_SIZE = new Dimension(300, 400);

    private ContractTablePanel contractTablePanel;

    private ContractTableColorRule colorRule;

    /**
     * This constructor subscribes to blank-colour changes, so the grid repaints with user edits
     * until dispose. It does not set contractTablePanel or contractTableTool, and the ticker
     * methods and RollAction dereference those fields.
     */
    public TwoLineContractTableGrid(CellStyle gridDefinition, AbstractTwoLineContractTableModel model, String name) {
        super(gridDefinition, model);
        setName(name);
        setExpandColumn(0);
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        blankLineColorChange = new BlankLineColorChange();
        ContractTableTool.COLOR_HOT_QUOTES_BLANK.addPropertyChangeListener(blankLineColorChange);
        initDragSource();
        colorRule = new ContractTableColorRule();
        setColorRule(colorRule);
    }

    public TwoLineContractTableGrid(CellStyle gridDefinition,
                                    ListModel tradables,
                                    ContractTablePanel contractTablePanel,
                                    ContractTableTool contractTableTool,
                                    String name,
                                    AbstractTwoLineContractTableModel model) {

        super(gridDefinition, model);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        this.contractTablePanel = contractTablePanel;
        this.contractTableTool = contractTableTool;

        setName(name);
        setExpandColumn(0);
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        // The blank colour is read once here; no listener is registered, so later palette edits
        // are not picked up by this grid.
        setBlankLineColor(ContractTableTool.COLOR_HOT_QUOTES_BLANK.getColor());
        initDragSource();

        colorRule = new ContractTableColorRule();
        setColorRule(colorRule);
    }

    @Override
    public void setOrderHandler(OrderHandler handler) {
        super.setOrderHandler(handler);
        // The colour rule gets the same handler as the grid, so its colouring works with the same
        // order handler.
        colorRule.setOrderHandler(handler);
    }

    private void initDragSource() {
        DragSource ds = new DragSource();
        // The recogniser ties drag gestures on this grid to dragHandler for copy or move actions.
        getDragGestureRecogniser(ds, DnDConstants.ACTION_COPY_OR_MOVE, dragHandler);
    }

    public class LetsStartADrag implements DragGestureListener {

        @Override
        public void dragGestureRecognized(DragGestureEvent dragGestureEvent) {

            // Don't ever start a drag if we are editing or resizing rows.
            if (isRowResizing() || canStartDrag(dragGestureEvent)) {
                return;
            }

            // Drags start only from the tradable-name column; a gesture on a price cell returns
            // without exporting anything.
            if (columnAtPoint(dragGestureEvent.getDragOrigin()) != AbstractTwoLineContractTableModel.TRADABLE_NAME) {
                return;
            }

            TradableListTransferable t = new TradableListTransferable();

            int row = rowAtPoint(dragGestureEvent.getDragOrigin());

            // The row under the drag origin becomes both the handler's selected tradable and the
            // grid's selected row, so the exported tradable is the one the user grabbed.
            Tradable selectedTradable =
                    ((AbstractTradableTableModel) getCompoundModel()).getTradableAt(row);

            getOrderHandler().setSelectedTradable(selectedTradable);
            setSelectedRow(row);

            t.addTradable(getOrderHandler().getSelectedTradable());

            try {
                // A null cursor leaves the cursor choice to the drag system. A rejected drag is
                // only logged at debug level.
                dragGestureEvent.startDrag(null, t);
            } catch (InvalidDnDOperationException e) {
                logger.debug("Invalid drag action", e);
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // A double click on the first column calls setRowExpanded with the negation of
        // isRowExpandable for the active row, then the normal click handling still runs.
        if (super.getActiveCellColumn() == 0 && event.getClickCount() == 2) {
            int row = super.getActiveCellRow();
            setRowExpanded(row, !isRowExpandable(row));
        }
        super.mouseClicked(event);
    }

    protected boolean isEvenRow(int row) {
        // The lowest bit tells head rows from second rows: for example, row 4 is a head row and
        // row 5 is its second line.
        return (row & 1) == 0;
    }

    @Override
    protected PriceTicker.TickerType getTickerType(int row, int column) {
        // Price tickers are suppressed when they are switched off, while a trade action is active,
        // or in selected-only mode for rows whose head row is not selected.
        if (!contractTableTool.isPriceTickerShown()
                || tradeAction != null
                || (contractTableTool.isTickerSelectedItem() && !isHeadRowSelected(row))) {
            return null;
        }
        column = viewColumnToModelColumn(column);
        Tradable tradable =
                ((AbstractTwoLineContractTableModel) getCompoundModel()).getTradableAt(row);
        // Only the head row of an existing tradable gets a ticker, and only in the sell or buy
        // model column. Every other cell returns null.
        if (tradable != null && isEvenRow(row)) {
            if (column == getSellColumn()) {
                return PriceTicker.TickerType.SELL_TICKER;
            }
            if (column == getBuyColumn()) {
                return PriceTicker.TickerType.BUY_TICKER;
            }
        }
        return null;
    }

    @Override
    protected void placeOrderFromCell(int row, int column, boolean sellOrder) {
        super.placeOrderFromCell(row, column, sellOrder);
    }

    private boolean selectionFollowsMouseEnabled = true;

    @Override
    protected boolean getSelectionFollowsMouse() {
        // While a trade action is active, selection stops following the mouse regardless of the
        // superclass setting.
        return selectionFollowsMouseEnabled && tradeAction == null && super.getSelectionFollowsMouse();
    }

    protected abstract int getSellColumn();
    protected abstract int getBuyColumn();

    private class BlankLineColorChange implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            setBlankLineColor(ContractTableTool.COLOR_HOT_QUOTES_BLANK.getColor());
        }
    }

    @Override
    protected void showContextMenu(MouseEvent event) {
        // The menu is built once, on first use, with the roll action appended, and is then reused
        // for later events.
        if (contextMenu == null) {
            ManagedWindow owner = WindowUtils.getManagedWindow(this);
            contextMenu = new TradableContextMenu(this.getOrderHandler(), owner, true);
            contextMenu.add(new RollAction());
        }
        super.showContextMenu(event);
    }

    @Override
	public void dispose() {
		super.dispose();
		if (blankLineColorChange != null) {
			ContractTableTool.COLOR_HOT_QUOTES_BLANK.removePropertyChangeListener(blankLineColorChange);
		}
		((AbstractTradableTableModel)getCompoundModel()).dispose();
	}

	@Override
	protected void showErrorMessage(String msg) {
		MessagePoster.postComponentMessage(msg, Message.MessageSeverity.WARN, this);
	}

	@Override
	protected boolean isTickerCell(int rowIndex, int columnIndex) {
		columnIndex = viewColumnToModelColumn(columnIndex);
		// Volume tickers need the option on, no active trade action, and a sell or buy model
		// column; the column is first mapped from view to model.
		if (!contractTableTool.isVolumeTickerShown()
				|| tradeAction != null
				|| (columnIndex != getSellColumn() && columnIndex != getBuyColumn())) {
			return false;
		}

		// Only a second row qualifies, in selected-only mode, with its head row selected and a
		// non-null cell. For example, row 3 qualifies when row 3's head row is selected and cell
		// (3, sell) holds a value.
		return (! isEvenRow(rowIndex)) && contractTableTool.isTickerSelectedItem()
		&& isHeadRowSelected(rowIndex) && getCompoundModel().getValueAt(rowIndex, columnIndex) != null;
	}

	@Override
	protected Price getCellPrice(int row, int column) {
		TableModel tableModel = getCompoundModel();
		int modelColumn = viewColumnToModelColumn(column);
		// Only sell and buy cells have a price here (row and column are view indices); anything
		// else yields null.
		if (modelColumn != getSellColumn() && modelColumn != getBuyColumn()) {
			return null;
		}
		// the price of the second line belongs to the line above
		return (Price)tableModel.getValueAt(viewRowToModelRow(isEvenRow(row) ? row : row - 1), modelColumn);
	}

	/**
	 * Rolls the selected future forward: it finds the contract that follows it in its commodity's
	 * futures list and inserts that contract below the selected row's head row.
	 */
	public class RollAction extends BasicAction {
        RollAction() {
            super(bundle.getString("Roll"));
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            if(getOrderHandler() == null) {
                return;
            }
            Tradable t = getOrderHandler().getSelectedTradable();
            if(t == null || t.getTradableType() != Tradable.Type.FUTURE) {
                return;
            }
            // When the selected tradable is found at index i, the next element is taken. For
            // example, with [A, B, C] and B selected, C is chosen; with C selected there is no
            // next element, contract stays null, and nothing is inserted.
            int index = -1;
            Tradable contract = null;
            ListModel contracts = t.getCommodity2().getModelByType(Tradable.Type.FUTURE);
            for(int i=0; i<contracts.getSize(); i++) {
                Tradable contractLoop = (Tradable)contracts.getElementAt(i);
                // The match is by identity (==), so only the very instance held in the futures
                // list counts.
                if(contractLoop == t) {
                    index = i;
                }
                if(index != -1 && contracts.getSize() > index + 1) {
                    contract = (Tradable)contracts.getElementAt(index + 1);
                    break;
                }
            }

            int[] rows = getSelectedRows();
            // Insertion happens only with exactly one selected row. The target position is one
            // past that row's head row, so the new contract lands directly beneath the selected
            // tradable.
            if(rows != null && rows.length == 1) {
                int index1 = ((AbstractTwoLineContractTableModel)getCompoundModel()).getHeadRowIndex(rows[0]);
                if(contract != null) {
                    contractTablePanel.insertTradable(contract, index1+1);
                }
            }
        }
    }

	@Override
	public void loadState(Preferences hotQuotesGridNode)
			throws BackingStoreException {
		// When Utils.needsProfileSwitch reports true for this node under the current branding
		// style, the saved grid layout is ignored entirely and the superclass state is not loaded.
		if (Utils.needsProfileSwitch(hotQuotesGridNode, Branding.isTradingProStyleEnabled())) {
			return;
		}
		super.loadState(hotQuotesGridNode);
	}

	@Override
	public Font getDefaultFont() {
		return super.getGridFont();
	}

}
