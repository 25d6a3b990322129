/*
 * Abstract grid for contract tables, adding contract-specific trading and display behaviour to the
 * shared tradable grid. Subclasses supply the model indices of the bid, ask, hit and take columns.
 * Hit and take cells trade at the row's bid and ask prices, and tickers appear only on those four
 * columns under the tool's settings. Initialisation installs the colour rule, drag support from
 * the tradable name column and listeners that follow two colour settings; dispose removes the
 * listeners and disposes the model. The context menu adds a roll action that inserts the next
 * future below the selected row.
 */
package com.peltalor.generalgui.ui.contracttable;

import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.contracttable.model.AbstractContractTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.AbstractTradableGrid;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.WindowUtils;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.util.Disposable;
import com.peltalor.util.FilteredSortedListModel;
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

import javax.swing.DefaultListModel;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

abstract public class ContractTableGrid extends AbstractTradableGrid implements Disposable {

    private static final Logger logger = Logger.getLogger(ContractTableGrid.class);
    protected static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Fully qualified renderer class names, held as strings for subclasses.
     */
    protected static final String ORDER_RENDERER = "com.peltalor.generalgui.ui.contracttable.rendering.OrderRenderer",
            HIT_COLUMN_RENDERER = "com.peltalor.generalgui.ui.contracttable.rendering.HitColumnRenderer",
            TAKE_COLUMN_RENDERER = "com.peltalor.generalgui.ui.contracttable.rendering.TakeColumnRenderer",
            TIME_RENDERER = "com.peltalor.tools.status.renderers.TimeCell",
            MEDIUM_DATE_RENDERER = "com.peltalor.generalgui.ui.rendering.MediumDateTableCellRenderer";
    private static final Dimension WINDOW_SIZE = new Dimension(300, 400);
    private boolean selectionFollowsMouse = true;

    /**
     * Registered as the drag gesture listener during initialisation.
     */
    protected LetsStartADrag dragStarter = new LetsStartADrag();
    private BlankLineColorChange blankLineColorListener;
    protected ContractTableColorRule colorRule;
    protected ContractTableTool tool;
    /**
     * The roll action reads the selected tradable from this handler.
     */
    protected OrderHandler orderHandler3;
    protected ContractTablePanel panel;
    private TableBgColorChange tableBgColorListener;

    public ContractTableGrid(FilteredSortedListModel commodities, ContractTableTool tool, ContractTablePanel panel, OrderHandler oh, CellStyle gridDefinition, String name, AbstractTradableTableModel model) {
        super(gridDefinition, model);
        initialize(tool, panel, oh, name);
    }

    public ContractTableGrid(DefaultListModel commodities, ContractTableTool tool, ContractTablePanel panel, OrderHandler oh, CellStyle gridDefinition, String name, AbstractTradableTableModel model) {
        super(gridDefinition, model);
        initialize(tool, panel, oh, name);
    }

    private void initialize(ContractTableTool contractTool, ContractTablePanel contractPanel, OrderHandler orderHandler, String name) {
        // Shared by both constructors and run after the superclass is built. The two colour
        // listeners registered here stay attached to the shared settings until dispose removes
        // them. setOrderHandler is not called on the new colour rule here.
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.panel = contractPanel;
        this.orderHandler3 = orderHandler;
        this.tool = contractTool;

        setName(name);
        setExpandColumn(0);
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // This call registers dragStarter for copy or move drags.
        getSelectedHeadRowIndexes();
        setBlankLineColor(ContractTableTool.COLOR_HOT_QUOTES_BLANK.getColor());
        blankLineColorListener = new BlankLineColorChange();
        ContractTableTool.COLOR_HOT_QUOTES_BLANK.addPropertyChangeListener(blankLineColorListener);
        colorRule = new ContractTableColorRule();
        setColorRule(colorRule);
        setBackground(ContractTableTool.COLOR_HOT_QUOTES_TABLE_BG.getColor());
        tableBgColorListener = new TableBgColorChange();
        ContractTableTool.COLOR_HOT_QUOTES_TABLE_BG.addPropertyChangeListener(tableBgColorListener);
    }

    private void getSelectedHeadRowIndexes() {
        getDragGestureRecogniser(new DragSource(), DnDConstants.ACTION_COPY_OR_MOVE, dragStarter);
    }

    /**
     * Each of these four returns a model column index; callers convert view columns before
     * comparing with them.
     */
    protected abstract int getBidColumn();

    protected abstract int getAskColumn();

    protected abstract int getHitColumn();

    protected abstract int getTakeColumn();

    @Override
    protected PriceTicker.TickerType getTickerType(int row, int column) {
        // Comparing in model terms means reordering columns does not change which cells get a
        // ticker.
        column = viewColumnToModelColumn(column);
        if (column == getBidColumn() || column == getAskColumn()) {

            // There is no price ticker when the tool hides it, or when tickers are limited to the
            // selected item and this row is not a selected head row.
            if (!tool.isPriceTickerShown() || (tool.isTickerSelectedItem() && !isHeadRowSelected(row)))
                return null;

            AbstractContractTableModel model = (AbstractContractTableModel) getCompoundModel();
            Tradable quoter = model.getTradableAt(viewRowToModelRow(row));
            TradeInitiator initiator = model.getInitiatorAt(viewRowToModelRow(row), column);

            // A ticker needs a row with a tradable, a modifiable initiator of order type 2 or 51,
            // and no trade action in progress. The order type is stored in selectionMode as a side
            // effect. A SELL side gives the sell ticker and any other side gives the buy ticker.
            if (quoter != null && (initiator != null) && (initiator.getOrderType6() == 2 || initiator.getOrderType6() == 51)
                    && (tradeAction == null) && (initiator.isModifiable())) {
                selectionMode = initiator.getOrderType6();
                if (initiator.resolveBuySell(getOrderHandler()) == Side.SELL)
                    return PriceTicker.TickerType.SELL_TICKER;
                else
                    return PriceTicker.TickerType.BUY_TICKER;
            }
        }
        return null;
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        // When single click is disabled, a one-click event that is not a press returns before the
        // superclass handler sees it.
        if (e.getClickCount() == 1 && (e.getID() != MouseEvent.MOUSE_PRESSED)) {
            if (GUISettings.getTradingSettings().isSingleClickDisabled())
                return;
        }
        int active = super.getActiveCellRow();
        // A double click in the first column on a row the model marks unselectable sets that row's
        // expanded state to the opposite of isRowExpandable. The active row is a model index, so
        // it is converted to a view index first. The superclass handler still runs afterwards.
        if ((super.getActiveCellColumn() == 0) && (e.getClickCount() == 2) && (!getCompoundModel().isRowSelectable(active))) {
            setRowExpanded(modelRowToViewRow(active), !isRowExpandable(modelRowToViewRow(active)));
        }
        super.mouseClicked(e);
    }

    @Override
    protected void placeOrderFromCell(int row, int column, boolean isGoodForDay) {
        super.placeOrderFromCell(row, column, isGoodForDay);
    }

    @Override
    protected void showContextMenu(MouseEvent e) {
        // The menu is built once on first use and then reused, so the roll action is appended only
        // once.
        if (contextMenu == null) {
            ManagedWindow window = WindowUtils.getManagedWindow(this);
            contextMenu = new TradableContextMenu(getOrderHandler(), window, true);
            contextMenu.add(new RollAction());
        }
        super.showContextMenu(e);
    }

    @Override
    public void dispose() {
        // Superclass cleanup runs first. Both settings listeners are then removed so the shared
        // colour settings no longer call back into this grid, and finally the compound model is
        // disposed.
        super.dispose();
        if (blankLineColorListener != null)
            ContractTableTool.COLOR_HOT_QUOTES_BLANK.removePropertyChangeListener(blankLineColorListener);
        ContractTableTool.COLOR_HOT_QUOTES_TABLE_BG.removePropertyChangeListener(tableBgColorListener);
        getCompoundModel().dispose();
    }

    /**
     * Takes a view column index.
     */
    boolean isTradableColumn(int columnIndex) {
        return viewColumnToModelColumn(columnIndex) == AbstractContractTableModel.TRADABLE_NAME;
    }

    @Override
    public boolean isColumnEnabled(final Object source) {
        return true;
    }

    public class LetsStartADrag implements DragGestureListener {
        @Override
        public void dragGestureRecognized(DragGestureEvent dge) {
            int activeColumn = columnAtPoint(dge.getDragOrigin());
            // A drag starts only from the tradable name column, only while no row is being
            // resized, and only when canStartDrag returns false.
            if (!isTradableColumn(activeColumn) || isRowResizing() || canStartDrag(dge))
                return;

            // The model row is used both for the tradable lookup and for setSelectedRow.
            int row = viewRowToModelRow(rowAtPoint(dge.getDragOrigin()));

            TradableListTransferable transfer = new TradableListTransferable();
            final Tradable tradable = ((AbstractTradableTableModel) getCompoundModel()).getTradableAt(row);
            // The handler's selection is set first and then read back, so the transfer carries
            // exactly what the handler now holds as selected.
            getOrderHandler().setSelectedTradable(tradable);
            setSelectedRow(row);
            transfer.addTradable(getOrderHandler().getSelectedTradable());
            try {
                dge.startDrag(null, transfer);
            } catch (InvalidDnDOperationException e) {
                // A refused drag is logged and otherwise ignored.
                ContractTableGrid.logger.error("Invalid drag action", e);
            }
        }
    }

    @Override
    protected boolean getSelectionFollowsMouse() {
        // Parsed as (selectionFollowsMouse && tradeAction == null) ? super : false, so selection
        // never follows the mouse during a trade action.
        return selectionFollowsMouse && tradeAction == null ? super.getSelectionFollowsMouse() : false;
    }

    private class BlankLineColorChange implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Any property change re-reads the current colour instead of using the event's new
            // value.
            setBlankLineColor(ContractTableTool.COLOR_HOT_QUOTES_BLANK.getColor());
        }
    }

    @Override
    protected void showErrorMessage(String msg) {
        MessagePoster.postComponentMessage(msg, Message.MessageSeverity.WARN, this);
    }

    @Override
    protected boolean isTickerCell(int activeRow, int activeColumn) {
        // Volume tickers appear only on hit and take cells and never during a trade action. When
        // the tool limits tickers to the selected item, only selected head rows get them, and only
        // where the model cell holds a value. Example: an empty take cell returns false even with
        // the ticker shown.
        if (!tool.isVolumeTickerShown() || tradeAction != null) return false;

        activeColumn = viewColumnToModelColumn(activeColumn);
        if (activeColumn != getHitColumn() && activeColumn != getTakeColumn()) return false;

        if (tool.isTickerSelectedItem() && !isHeadRowSelected(activeRow)) // if we are only allowed selected item, check for it
            return false;

        return getCompoundModel().getValueAt(viewRowToModelRow(activeRow), activeColumn) != null;
    }


    @Override
    protected Price getCellPrice(int row, int column) {
        // Hit cells take the bid price and take cells the ask price from the same row; other
        // columns trade at their own price, if the cell holds one. Row and column are view indices.
        TableModel model = getCompoundModel();
        int modelColumn = viewColumnToModelColumn(column);
        if (modelColumn == getHitColumn())
            return (Price) model.getValueAt(viewRowToModelRow(row), getBidColumn());
        if (modelColumn == getTakeColumn())
            return (Price) model.getValueAt(viewRowToModelRow(row), getAskColumn());
        return super.getCellPrice(row, column);
    }


    public class RollAction extends BasicAction {
        public RollAction() {
            super(bundle.getString("Roll"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // The tradable comes from orderHandler3's selection, not from the selected grid row,
            // and only futures can be rolled.
            Tradable tradable = orderHandler3.getSelectedTradable();
            if (tradable == null || tradable.getTradableType() != Tradable.Type.FUTURE)
                return;
            // tradable is a future, roll to next
            int index = -1;
            Tradable newTradable = null;

            // Searches the commodity's futures list by identity. Once the selected future is found
            // at index i, the element at i + 1 becomes the target; if it is last or absent,
            // newTradable stays null and nothing is inserted. Example: for futures [F1, F2, F3]
            // with F2 selected, index is 1 and the target is F3.
            ListModel model = tradable.getCommodity2().getModelByType(Tradable.Type.FUTURE);
            for (int i = 0; i < model.getSize(); i++) {
                if (((Tradable) model.getElementAt(i)) == tradable)
                    index = i;
                if (index != -1 && model.getSize() > index + 1) {
                    newTradable = (Tradable) model.getElementAt(index + 1);
                }
            }

            int rows[] = getSelectedRows();
            // Nothing is inserted unless exactly one row is selected; that row is a view index.
            if (rows != null && rows.length == 1) {
                int row = rows[0] + 1; // Start moving a row below current selected

                int total = getCompoundModel().getRowCount();

                // The clamp keeps the insertion point from exceeding the row count. With 5 rows
                // and row 4 selected the target is 5, which equals the total and so is kept.
                if (row > total) row = total;

                if (newTradable != null)
                    panel.insertTradable(newTradable, row);
            }
        }
    }

    @Override
    public void loadState(Preferences prefs) throws BackingStoreException {
        // When Utils.needsProfileSwitch reports a switch for these preferences and the current
        // branding style, no stored state is loaded.
        if (Utils.needsProfileSwitch(prefs, Branding.isTradingProStyleEnabled())) return;
        super.loadState(prefs);
    }

    /**
     * Overrides default font for a grid
     */
    @Override
    public Font getDefaultFont() {
        return super.getGridFont();
    }

    private class TableBgColorChange implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Re-reads the setting on every change event, like the blank-line listener.
            setBackground(ContractTableTool.COLOR_HOT_QUOTES_TABLE_BG.getColor());
        }
    }
}
