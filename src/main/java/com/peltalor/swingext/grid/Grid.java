package com.peltalor.swingext.grid;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.table.ColumnSizer;
import com.peltalor.swingext.table.DefaultTableComparator;
import com.peltalor.swingext.table.DefaultTableFilter;
import com.peltalor.swingext.table.FilteredSortedTableModel;
import com.peltalor.swingext.table.RowComparator;
import com.peltalor.swingext.table.RowFilter;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.logging.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.CellEditor;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.TableUI;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * Creates a grid from a grid definition and a table model.
 *
 * The grid is composed of two tables sharing one JScrollPane; the row header view shows the fixed
 * columns and the viewport shows the scrolled columns; they appear joined together and scroll
 * vertically together. This allows the first columns of the grid to be frozen and always
 * visible regardless of the horizontal scroll position.
 */
public class Grid extends JPanel implements PreferencesStateful, ListSelectionListener, MouseInputListener {

    private static Logger logger = Logger.getLogger(Grid.class);

    public static final String ONE_FIT_CONTENT_ACTION = "OneFitContentAction";
    public static final String ALL_FIT_CONTENT_ACTION = "AllFitContentAction";
    public static final String ALWAYS_FIT_GRID_ACTION = "AlwaysFitGridAction";
    public static final String FIT_GRID_ACTION = "FitGridAction";
    public static final String COLUMN_SELECT_ACTION = "ColumnSelectAction";
    public static final String JUSTIFY_ACTION = "AlignAction";


    /**
     * Property name for the <i>cell height resizing enabled</i> property.
     *
     * @see #isCellHeightResizingEnabled
     * @see #setCellHeightResizingEnabled
     */
    public static final String CELL_HEIGHT_RESIZING_ENABLED_PROPERTY = "cellHeightResizingEnabledProperty";

    private static final String CELL_HEIGHT_RESIZING_ENABLED_KEY = "cellHeightResizingEnabled";


    private static final String COLUMN_CONFIGURATION_KEY = "columns";

    private static final String COLUMN_COUNT_KEY = "count";
    private static final String MODEL_COLUMN_KEY = "modelColumn";
    private static final String COLUMN_WIDTH_KEY = "width";
    private static final String COLUMN_ALIGNMENT = "alignment";
    private static final String RESIZE_MODE_KEY = "resizeMode";
    private static final String COMPARATOR_KEY = "comparator";
    private static final String FILTER_KEY = "filter";

    public static final int AUTO_RESIZE_ALL_COLUMNS = 4;
    public static final int AUTO_RESIZE_OFF = 0;
    public static final int AUTO_RESIZE_LAST_COLUMN = 3;
    public static final int AUTO_RESIZE_FIT = 32767;

    private static final HashMap classMap = new HashMap(10, 1f);
    private static final HashMap editorMap = new HashMap(10, 1f);
    private static final HashMap dateRendererMap = new HashMap();

    private static final HashMap numberMap = new HashMap(10, 1f);
    
    private static final String ROW_HEADER_RENDERER = HeaderCellRenderer2.class.getName();
    private static final GridColumn rowHeaderColDef = new GridColumn(
                                                                        null,
                                                                        "",
                                                                        "", 5, 0, 0, HeaderCellRenderer2.BACK_COLOR,
                                                                        HeaderCellRenderer2.FORE_COLOR, null, null, ROW_HEADER_RENDERER, 
                                                                        null, null, null, true, false, false, true, true, true, false);;
    static {
        classMap.put(ROW_HEADER_RENDERER, HeaderCellRenderer2.getInstance());
    }
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.swingext.grid.grid_resources");

    private boolean isColumnResizing = false;
    private Color blankLineColor = Color.GREEN;

    private final HashMap<String, Action> actionMap = new HashMap<String, Action>();
    private CellStyle gridDefinition;

    private Color backColor; // Color of grid for empty cells.
    private Color headerBackColor; // Color of grid header cells.
    private CellColorProvider globalColorRule;

    private JScrollPane scrollPane; // Parent container of the two tables.

    private TableModel tableModel; // The model that originally contains the data values for the grid.
    private FilteredSortedTableModel mappedTableModel; // Model interposed between the tables and the original model, that maintains sorting and filtering.

    private GridTable mainTable; // In the scroll pane viewport; displays the scrollable columns.
    private JTableHeader mainTableHeader; // Header for the above table.

    private GridTable fixedTable; // In the scroll pane row header, scrolls vertically with mainTable, but not horizontally; displays the fixed columns.
    private JTableHeader fixedTableHeader; // Header for the above table.
    
    private ArrayList<GridColumn2> columnList = new ArrayList<GridColumn2>(); // All the GridColumns in the Grid

    private int focusedCellRow = -1; // The table row (after row sorting and filtering are applied) that has current focus for the grid.
    private int focusedCellColumn = -1; // The combined grid column (fixed columns first, then scrollable ones) that has current focus for the grid.

    private int activeCellRow = -1; // The table row (after row sorting and filtering are applied) the mouse is currently hovering over/nearest to.
    private int activeCellColumn = -1; // The combined grid column (fixed columns first, then scrollable ones) the mouse is currently hovering over/nearest to.

    private boolean autoEditInProgress;

    private GridEvent rowChangedEvent = new GridEvent(this);
    private boolean clearingSelection;
    private boolean columnDrag;
    private boolean hasSelectableColumns;


    /** one of the above resize mode constants */
    private int resizeMode;

    private int popupColumnIndex;
    private TableColumn popupTableColumn;
    private GridTable popupTable;

    private JPopupMenu popupMenu;

    private AllFitContentAction allFitAction;
    protected ColumnSelectAction columnSelectAction;
    private FitGridAction fitGridAction;
    private JustifyAction alignLeftAction;
    private JustifyAction alignRightAction;
    private JustifyAction alignCenterAction;

    private AlwaysFitGridAction alwaysFitGridAction;
    private OneFitContentAction oneFitAction;

    private Map<TableColumn, JMenuItem> filterMap = new HashMap<TableColumn, JMenuItem>();
    private boolean cellHeightResizingEnabled;
    private RowResizeHandler tableCellResizer;
    private int minimumRowHeight = -1;
    public final static String FILTER_POPUP = "FILTER_POPUP";

    /**
     * Creates tables with default (0) number of rows with no predefined column structure; the table model must be explicitly set with a
     * subsequent call to {@link Grid#setModel(TableModel)}, and the grid definition must be explicitly set with a subsequent call to
     * {@link #setGridDefinition(CellStyle)}.
     */
    public Grid() {
        this(null, null, null);
    }

    /**
     * Creates a tables with default (0) number of rows with no predefined column structure; the grid definition must be explicitly set with
     * a subsequent call to {@link #setGridDefinition(CellStyle)}.  The model in the parameter list will be automatically applied without the need for an
     * explicit call to {@link #setModel(TableModel)}.
     * @param tableModel The underlying table model to be used to populate the grid.
     */
    public Grid(final CellStyle gridDefinition, final TableModel tableModel) {
        this(gridDefinition, tableModel, null);
    }

    /**
     * @param gridDefinition The 'display template', defines the various columns and formats of the grid.
     * @param tableModel The table model that is ultimately used to populate the Grid
     * @param font The Font with which to draw the Grid.
     */
    public Grid(final CellStyle gridDefinition, final TableModel tableModel, Font font) {

        // The mapped model must exist before setModel, which passes the model on to it.
        // setGridDefinition comes last because it needs both the model and the resolved font.
        resizeMode = AUTO_RESIZE_FIT;
        mappedTableModel = createMappedTableModel();
        setModel(tableModel);

        if (font == null && gridDefinition != null) {
            font = gridDefinition.getFont();
        }
        if (font != null) setFont(font);

        /**
         * Create the auto-fit and alignment action objects.
         */
        allFitAction = new AllFitContentAction();
        oneFitAction = new OneFitContentAction();
        fitGridAction = new FitGridAction();
        alwaysFitGridAction = new AlwaysFitGridAction();
        columnSelectAction = new ColumnSelectAction();

        alignLeftAction = new JustifyAction(resourceBundle.getString("AlignLeft"), SwingConstants.LEFT);
        alignRightAction = new JustifyAction(resourceBundle.getString("AlignRight"), SwingConstants.RIGHT);
        alignCenterAction = new JustifyAction(resourceBundle.getString("AlignCenter"), SwingConstants.CENTER);

        actionMap.put(ONE_FIT_CONTENT_ACTION, oneFitAction);
        actionMap.put(ALL_FIT_CONTENT_ACTION, allFitAction);
        actionMap.put(ALWAYS_FIT_GRID_ACTION, alwaysFitGridAction);
        actionMap.put(FIT_GRID_ACTION, fitGridAction);
        actionMap.put(COLUMN_SELECT_ACTION, columnSelectAction);

        setGridDefinition(gridDefinition);
    }

    /**
     * Factory method to map the table, allows subclasses to override if they want to control or decorate the mappedTableModel.
     * @return The mapped table model(FilteredSortedModel).
     */
    protected FilteredSortedTableModel createMappedTableModel() {
        return new FilteredSortedTableModel(null);
    }

    /**
     * May be called only once, and only after a table model is set. Both cases throw
     * IllegalStateException, while a null definition is ignored. The order matters: components
     * must exist before the font is applied. The global colour rule must be set before the columns
     * are created, because getTableColumn copies it into each column.
     */
    public void setGridDefinition(final CellStyle gridDefinition) {
                      
        if (gridDefinition == null) return;
        if (mappedTableModel.getModel() == null) {
            throw new IllegalStateException("setGridDefinition may not be called when TableModel is null");
        } else if (this.gridDefinition != null) {
            throw new IllegalStateException("setGridDefinition can only be called once");
        }

        this.gridDefinition = gridDefinition;

        installComponents(); // Creates the scroll pane and the fixed and main tables.

        /**
         * Set up the default font for the tables and headers
         */
        final Font font = gridDefinition.getFont();
        if (font != null) setFont(font, true);

        /**
         * Set the global color rule if the grid has been configured to define it.
         */
        final String colorRuleName = gridDefinition.getTooltip();
        // The colour rule class name is read from getTooltip() of the definition.
        if (colorRuleName != null) globalColorRule = getSharedColorRule(colorRuleName);

        /**
         * Add/Format the columns onto the tables.
         */
        createTableColumnModels();
    }

    protected void setReorderingAllowed(boolean allowed) {
        if (mainTableHeader != null) mainTableHeader.setReorderingAllowed(allowed);
    }

    public ListSelectionModel getSelectionModel() {
        return mainTable.getSelectionModel();
    }

    /**
     * The first model is accepted as is. Any later model must match the current one in column
     * count, and in every column name and class, since the column definitions were built against
     * those. Passing the same instance does nothing.
     */
    public void setModel(TableModel model) {

        if (model != tableModel) {
            if (tableModel != null) {
                final int n = model.getColumnCount();
                if (n != tableModel.getColumnCount()) {
                    throw new IllegalArgumentException("New model must have the same number of columns as the old");
                }

                for (int i = 0; i < n; i++) {
                    if (!tableModel.getColumnName(i).equals(model.getColumnName(i))
                        || !tableModel.getColumnClass(i).equals(model.getColumnClass(i))) {
                        throw new IllegalArgumentException("New model columns must be the same as old model columns");
                    }
                }
            }
            tableModel = model;
            mappedTableModel.setModel(model);
        }
    }

    public TableModel getModel() {
        return tableModel;
    }

    public Map<String, Action> getActions() {
        return actionMap;
    }

    public BasicAction getAction(String name) {
        return (BasicAction) actionMap.get(name);
    }

    public void setComparator(final RowComparator c) {
        mappedTableModel.setComparator(c, true);
    }

    public RowComparator getComparator() {
        return mappedTableModel.getComparator();
    }

    public void setFilter(final RowFilter filter) {
        mappedTableModel.setFilter(filter, true);
    }

    public RowFilter getFilter() {
        return mappedTableModel.getFilter();
    }

    public void refreshHeader() {
        mainTableHeader.repaint();
    }

    public void setBackground(Color c) {
        backColor = c;
        if (scrollPane != null) {
            scrollPane.setBackground(c);
            JViewport vp = scrollPane.getViewport();
            vp.setBackground(c);
            if (scrollPane.getRowHeader() != null) {
                scrollPane.getRowHeader().setBackground(c);
            }
            if (scrollPane.getColumnHeader() != null) {
                scrollPane.getColumnHeader().setBackground(c);
            }
        }
        if (mainTable != null) {
            mainTable.setBackground(c);
        }
        if (fixedTable != null) {
            fixedTable.setBackground(c);
        }
    }

    public Color getBackground() {
        return backColor;
    }

    public void setHeaderBackground(Color c) {
        headerBackColor = c;
        if (scrollPane != null) {
            final JViewport vp = scrollPane.getColumnHeader();
            if (vp != null) vp.setBackground(c);
            mainTableHeader.setBackground(c);
        }
    }

    public Color getHeaderBackground() {
        return headerBackColor;
    }

    public void setFont(Font newFont) {
        setFont(newFont, false);
    }

    public void setFont(Font font, boolean force) {
        final Font oldFont = getFont();

        if (force || oldFont == null || !font.equals(oldFont)) {
            super.setFont(font);

            int newHeight = 17;
            if (mainTable != null) {
                mainTable.setFont(font);
                mainTableHeader.setFont(font);

                // In OFF and FIT modes the column widths are scaled from the old font to the new
                // one, which also yields the row height. The other modes fit columns to the
                // viewport, so only the row height is recomputed.
                if (resizeMode == AUTO_RESIZE_OFF || resizeMode == AUTO_RESIZE_FIT) {
                    newHeight = mainTable.rescaleColumns(null, oldFont, font);
                } else {
                    // Otherwise, just redo the row height
                    newHeight = mainTable.computeRowHeight();
                }

                setTableRowHeight(mainTable, newHeight);
            }

            if (fixedTable != null) {
                fixedTable.setFont(font);
                fixedTableHeader.setFont(font);

                if (resizeMode == AUTO_RESIZE_OFF || resizeMode == AUTO_RESIZE_FIT) {
                    fixedTable.rescaleColumns(null, oldFont, font);
                }
                else {
                    // Otherwise, just redo the row height
                    newHeight = fixedTable.computeRowHeight();
                }
                setTableRowHeight(fixedTable, newHeight);
            }
        }
    }

    /**
     * Raises the height to minimumRowHeight when it is below it; with the default of -1 no clamp
     * applies. Non-positive heights are skipped. When the underlying model is a
     * ResizableRowTableModel, any stored row height taller than the new default is reapplied to
     * that row, so rows the user enlarged stay enlarged.
     */
    private void setTableRowHeight(final GridTable table, final int desiredHeight) {
        int rowHeight = desiredHeight;
        if (rowHeight < getGridRowMinimumHeight()) {
            rowHeight = minimumRowHeight;
        }
        if (rowHeight > 0) {
            table.setRowHeight(rowHeight);

            TableModel model = table.getModel();
            if (model instanceof FilteredSortedTableModel) {
                model = ((FilteredSortedTableModel)model).getModel();
            }
            if (model instanceof ResizableRowTableModel) {
                final ResizableRowTableModel m = (ResizableRowTableModel)getModel();
                for (int i = 0; i < m.getRowCount(); i++) {
                    if (m.getRowHeight(i) > rowHeight) {
                        table.setRowHeight(i, m.getRowHeight(i));
                    }
                }
            }
        }
    }

    /**
     * Sets the auto resize mode, when the columns should change size to fit the table
     * @param mode  The resize mode.  One of AUTO_RESIZE_OFF, AUTO_RESIZE_FIT, AUTO_RESIZE_ALL_COLUMNS, AUTO_RESIZE_LAST_COLUMN
     */
    public void setAutoResizeMode(int mode) {
        setAutoResizeMode(mode, false);
    }

    /**
     * Only the four public constants are accepted; any other value throws
     * IllegalArgumentException. force is passed to both tables.
     */
    public void setAutoResizeMode(int mode, boolean force) {
        if (mode == AUTO_RESIZE_OFF || mode == AUTO_RESIZE_FIT || mode == AUTO_RESIZE_LAST_COLUMN || mode == AUTO_RESIZE_ALL_COLUMNS)
        {
            this.resizeMode = mode;
            if (fixedTable != null) {
                fixedTable.setAutoResizeMode(mode, force);
            }
            mainTable.setAutoResizeMode(mode, force);
        }
        else
            throw new IllegalArgumentException("Resize mode value is illegal");
    }


    /** Returns the current auto resize mode.
     *
     * @see #setAutoResizeMode
     */
    public int getAutoResizeMode() {return resizeMode;}

    /**
     * Gets the TableColumn based on the colum index passed in by the TableHeader
     */

    public TableColumn getTableColumn(int columnIndex){
        // Maps a combined grid column to its TableColumn. Indexes at or above getMinWidth() go to
        // the main table after subtracting that count. Lower indexes go to the fixed table,
        // shifted by one past the row header column when isWrapText() is set. A negative index
        // returns null.
        TableColumn column = null;
        if (columnIndex >= 0) {
            final int gridDefinedWidth = gridDefinition.getMinWidth();
            if (columnIndex >= gridDefinedWidth) {
                column = mainTable.getColumnModel().getColumn(columnIndex - gridDefinedWidth);
            } else {
                if (gridDefinition.isWrapText()) columnIndex++;
                column = fixedTable.getColumnModel().getColumn(columnIndex);
            }
        }
        return column;
    }

    public CellStyle getGridDefinition() {
        return gridDefinition;
    }

    public void addGridListener(GridListener listener) {
        listenerList.add(GridListener.class, listener);
    }

    public void removeGridListener(GridListener listener) {
        listenerList.remove(GridListener.class, listener);
    }

    public void makeCellVisible(final int row, final int col) {
        int r = row;
        // The real row is mapped to a displayed row. A row hidden by the filter maps to -1, and
        // nothing is scrolled. col is a model column index, searched for first in the main table
        // and then in the fixed table.
        r = mappedTableModel.realRowToMappedRow(r);
        if (r >= 0) {
            final TableColumnModel cols = mainTable.getColumnModel();

            int n = cols.getColumnCount();
            for (int j = 0; j < n; j++) {
                if (cols.getColumn(j).getModelIndex() == col) {
                    Rectangle cellRect = mainTable.getCellRect(r, j, true);
                    mainTable.scrollRectToVisible(cellRect);
                    return;
                }
            }

            if (fixedTable != null) {
                final TableColumnModel fixedCols = fixedTable.getColumnModel();
                n = fixedCols.getColumnCount();
                for (int j = 0; j < n; j++) {
                    if (fixedCols.getColumn(j).getModelIndex() == col) {
                        Rectangle cellRect = fixedTable.getCellRect(r, j, true);
                        fixedTable.scrollRectToVisible(cellRect);
                        return;
                    }
                }
            }

        }
    }

    public void setEditingRow(int row) {
        mainTable.setEditingRow(row);
        if (fixedTable != null) {
            fixedTable.setEditingRow(row);
        }
    }


    public int getEditingRow() {
        return mainTable.getEditingRow();
    }

    /**
     * Uses the same split by getMinWidth() as getTableColumn. The result is converted into this
     * Grid's coordinates, because each table reports rectangles relative to itself.
     */
    public Rectangle getCellRect(int row, int col, boolean includeInsets) {

        // Determine which table had the cell in question and return the corresponding rectangle.
        Rectangle r = null;
        GridTable t = null;
        final int gridDefinedWidth = gridDefinition.getMinWidth();
        if (col >= gridDefinedWidth) {
            r = mainTable.getCellRect(row, col - gridDefinedWidth, includeInsets);
            t = mainTable;

        } else {
            if (gridDefinition.isWrapText()) col++;
            r = fixedTable.getCellRect(row, col, includeInsets);
            t = fixedTable;
        }

        // Adjust so that the screen is positioned relative to the parent Grid.
        return SwingUtilities.convertRectangle(t, r, this);
    }

    public int[] getRowMap() {
        return mappedTableModel.mappedRowsToRealRows();
    }
    
    /**
     * Maps the view row index to the real row index.
     */

    public int viewRowToModelRow(int rowNumber){
        return mappedTableModel.mappedRowToRealRow(rowNumber);
    }

    /**
     * Maps the real row index back to the view.
     */

    public int modelRowToViewRow(int rowNumber){
        return mappedTableModel.realRowToMappedRow(rowNumber);
    }

    /**
     * Map the view column index to the model column index.
     */
    public int viewColumnToModelColumn(int colNum) {
        TableColumn tc = getTableColumn(colNum);
        return tc != null ? tc.getModelIndex() : -1;
    }

    /**
     * Linear search over all combined columns. Returns -1 when the model column is not visible.
     */
    public int modelColumnToViewColumn(int colNum) {
        int numColumns = mainTable.getColumnCount() + gridDefinition.getMinWidth();
        int modelIndex;
        for (int i = 0; i < numColumns; i++) {
            modelIndex = viewColumnToModelColumn(i);
            if (modelIndex == colNum){
               return i;
            }
        }
        return -1;
    }

    /**
     * Forward the call to the tables selection model.
     */
    public void setSelectionMode(int selectionMode) {

        mainTable.setSelectionMode(selectionMode);

        if (fixedTable != null) {
            fixedTable.setSelectionMode(selectionMode);
        }
    }

    public int getSelectionMode() {
        return mainTable.getSelectionModel().getSelectionMode();
    }

    /**
     * Forward the call to the tables selection model.
     */
    public void setRowSelectionAllowed(boolean rowSelectionAllowed) {

        mainTable.setRowSelectionAllowed(rowSelectionAllowed);

        if (fixedTable != null) {
             fixedTable.setRowSelectionAllowed(rowSelectionAllowed);
        }
    }

    /**
     * Forward the call to the tables selection model.
     */
    public void setColumnSelectionAllowed(boolean columnSelectionAllowed) {

        mainTable.setColumnSelectionAllowed(columnSelectionAllowed);

        if (fixedTable != null) {
             fixedTable.setColumnSelectionAllowed(columnSelectionAllowed);
        }
    }


    public boolean isRowSelectionAllowed(boolean rowSelectionAllowed) {
            return mainTable.getRowSelectionAllowed();
    }

    /**
     * Determine the row (after sort and filtering are applied) that is at the specified point.
     * @param pt The point for which we want the row index.
     * @return The row for the point. -1 for a row that isn't in the grid.
     */
    public int rowAtPoint(Point pt) {
        return mainTable.rowAtPoint(pt);
    }

    /**
     * Determine the column that is at the specified point.
     * @param pt The point for which we want the column index.
     * @return The column for the point. -1 for a column that isn't in the grid.
     */
    public int columnAtPoint(Point pt) {
        return mainTable.columnAtPoint(pt);
    }

    /**
     * Clear the selected rows.
     */
    public void clearRowSelection() {
        mainTable.getSelectionModel().clearSelection();
        setActiveCell(null, -1, -1, null);
    }

    public int getSelectedRowCount() {
        return mainTable.getSelectedRowCount();
    }

    public boolean isRowSelected(int row) {
        return mainTable.isRowSelected(row);
    }

    /**
     * Determine which rows are selected at this time.
     * @return Zero based array of selected rows.
     */
    public int[] getSelectedRows() {
        int[] selectedRows = mainTable.getSelectedRows();            // Get what is selected (mapped to current sort/filter settings).
        selectedRows = mappedTableModel.mappedRowsToRealRows(selectedRows);    // Map to the actual index in the original model.
        return selectedRows;
    }

    /**
     * Set the specified row to be selected.  This will deselect any other rows that were previously selected.
     * @param row Zero based index of the row to select.
     */
    public void setSelectedRow(int row) {
        // The selection calls work on displayed rows, so the real row is mapped first. A row
        // hidden by the filter clears the selection.
        row = mappedTableModel.realRowToMappedRow(row);   // Adjust for sort and filter; all the table functions expect the displayed index, not the internal (original) row index.
        if (row == -1) {
            clearRowSelection(); // Call the method in the grid so that it will automatically update the activeCellRow.
        } else {
            mainTable.setRowSelectionInterval(row, row);  // Mark the specified row as the currently selected row.  This will deselect any other rows that were previously selected.
            if (fixedTable != null) { // If we have a locked table as well, then apply the same selection to that as well.
                fixedTable.setRowSelectionInterval(row, row);
                // Selects the first fixed column so the focus logic in valueChanged finds a column
                // in the fixed table.
                fixedTable.getColumnModel().getSelectionModel().addSelectionInterval(0, 0);
            }
        }
    }
    public void setGridRowHeight(int height) {
        if (height < getGridRowMinimumHeight()) {
            height = minimumRowHeight;
        }
        if (fixedTable != null) {
            fixedTable.setRowHeight(height);
        }
        if (mainTable != null) {
            mainTable.setRowHeight(height);
        }
    }
    /**
     * A per-row height is applied only when the underlying model can store per-row heights. It
     * must also exceed the table's default row height; smaller values are ignored. The same height
     * goes to both tables and is stored in the model for later reapplication by setTableRowHeight.
     */
    public void setGridRowHeight(final int row, int height) {
       if (height < getGridRowMinimumHeight()) {
            height = minimumRowHeight;
        }
        TableModel m1 = getModel();

        if (m1 instanceof FilteredSortedTableModel) {
            m1 = ((FilteredSortedTableModel)m1).getModel();
        }

        if (m1 instanceof ResizableRowTableModel) {
            final ResizableRowTableModel m = (ResizableRowTableModel)m1;
            if (height > mainTable.getRowHeight()) {
                mainTable.setRowHeight(row, height);
                if (fixedTable != null) {
                    fixedTable.setRowHeight(row, height);
                }
                m.setRowHeight(row, height);
            }
        }

    }
    /**
     * Negative values are ignored. The tables are resized immediately only if either one is
     * currently shorter than the new minimum.
     */
    public void setGridRowMinimumHeight(int minHeight) {
        if (minHeight >= 0 ) {
            minimumRowHeight = minHeight;
            if ((fixedTable != null && fixedTable.getRowHeight() < minHeight) || (mainTable != null && mainTable.getRowHeight() < minHeight)) {
                setGridRowHeight(minimumRowHeight);
            }
        }

    }

    /**
     * Adds the specified row to the selection.  If it's already selected, this is a no-op.
     * @param row Zero based index of the row to add to the list of selected rows.
     */
    public void addSelectedRow(int row) {
        row = mappedTableModel.realRowToMappedRow(row);
        // Rows hidden by the filter, or outside the displayed range, are ignored.
        if (row > -1 && row < mappedTableModel.getRowCount()) {
              mainTable.addRowSelectionInterval(row, row);  // Mark that the specified row is currently selected.
        }
    }

    /**
     * Removes the specified row from the selected rows.  If it's not already selected, this is a no-op.
     * @param row Zero based index of the row to remove from the list of selected rows.
     */
    public void removeSelectedRow(int row) {
        row = mappedTableModel.realRowToMappedRow(row);
        if (row != -1) mainTable.removeRowSelectionInterval(row, row);
    }

    /**
     * Sets the specified rows to be selected.  This will deselect any other rows that were previously selected.
     * @param r1 Zero based index of the first row to select.  Can be equal to r2 to just select one row.
     * @param r2 Zero based index of the last row to select.  Can be equal to r1 to just select one row.
     */
    public void setSelectedRows(int r1, int r2) {
        clearRowSelection();
        addSelectedRows(r1, r2);
    }

    /**
     * Adds the specified rows to be selected.  Any rows that were already selected will remain selected.
     * @param r1 Zero based index of the first row to add to the selection set.  Can be equal to r2 to just select one row.
     * @param r2 Zero based index of the last row to add to the selection set.  Can be equal to r1 to just select one row.
     */
    public void addSelectedRows(int r1, int r2) {
        // Real rows removed by the filter are skipped. Rows that sorting has made non-contiguous
        // are still each selected.
        int mappedRow = -1;
        for (int row = r1; row <= r2; ++row) {
            mappedRow = mappedTableModel.realRowToMappedRow(row);
            if (mappedRow != -1) {
                mainTable.addRowSelectionInterval(mappedRow, mappedRow);  // Mark the specified row as the currently selected row.
            }
        }
    }

    public void setCellSelectionEnabled(boolean cellSelectionEnabled) {
        mainTable.setCellSelectionEnabled(cellSelectionEnabled);

        if (fixedTable != null) {
            fixedTable.setCellSelectionEnabled(cellSelectionEnabled);
        }
    }

    public boolean isCellSelectionEnabled() {
        return mainTable.getCellSelectionEnabled();
    }

    public boolean isColumnEnabled(Object columnId) {
        return true;  // Always enabled.
    }

    public void setSelectionForeground(Color color) {
        mainTable.setSelectionForeground(color);
        if (fixedTable != null) {
            fixedTable.setSelectionForeground(color);
        }
    }

    public void setSelectionBackground(Color color) {
        mainTable.setSelectionBackground(color);
        if (fixedTable != null) {
            fixedTable.setSelectionBackground(color);
        }
    }

    public Color getSelectionForeground() {
        return mainTable.getSelectionForeground();
    }

    public Color getSelectionBackground() {
        return mainTable.getSelectionBackground();
    }

    public int getFocusedCellRow() {
        return (focusedCellRow == -1) ? -1 : mappedTableModel.mappedRowToRealRow(focusedCellRow);
    }

    public int getFocusedCellColumn() {

        return (focusedCellColumn == -1) ? -1 : getTableColumn(focusedCellColumn).getModelIndex();
    }

    public int getActiveCellRow() {
        return (activeCellRow == -1) ? -1 : mappedTableModel.mappedRowToRealRow(activeCellRow);
    }

    public int getActiveCellColumn() {
        return (activeCellColumn == -1) ? -1 : getTableColumn(activeCellColumn).getModelIndex();
    }

    public void applyMappings(){
        mappedTableModel.applyMappings();
    }

    /**
     * Set the data for the tables as being sorted by the specified model column.
     * @param columnIndex Zero based model column id by which to sort the grid. A negative value adds no new sort column.
     * @param extend When true, add this column to the sort.  When false, replace the current sort.
    */

    public void setColumnSort(final int columnIndex, final boolean extend) {
        // Selected rows are captured as real model rows before sorting and reselected afterwards.
        // This way the selection follows the data, not the displayed position.
        final int[] selectedRows = getSelectedRows();
        final RowComparator oldCompare = mappedTableModel.getComparator();
        boolean descending = false;

        // Default values for the existing state of the column that the user clicked on.
        boolean isSorted = false;

        if (oldCompare != null) {
            // A sort state of 0 means the column is not sorted and 1 means it is sorted
            // descending. That value is carried into a replacement comparator.
            final int sortState = oldCompare.getSortState(columnIndex);
            if (sortState == 1) descending = true;
            isSorted = sortState != 0;
        }

        // If we're extending the current sort, but our previous compare is not extendable, then we must create a new comparator.
        if (extend && oldCompare instanceof DefaultTableComparator) {
            // We can extend the existing comparator.
            final DefaultTableComparator dpComp = (DefaultTableComparator)oldCompare;
            if (isSorted) {
                dpComp.reverseColumn(columnIndex);
            } else {
                int sortColumn = columnIndex;
                dpComp.addComparison(sortColumn, null, false);
            }

            // Whether or not the extend represents a change in sorting, we need to refresh the sorting model.
            mappedTableModel.applyMappings();

        } else if (columnIndex >= 0) {
            // Create a new comparator for sorting the column in question but just the one column; any existing sorting will be removed.
            int sortColumn = columnIndex;
            final DefaultTableComparator comparator = new DefaultTableComparator();
            comparator.addComparison(sortColumn, null, descending);
            mappedTableModel.setComparator(comparator);
        } else {
            // A negative column with no extension removes any existing sort.
            mappedTableModel.setComparator(null);
        }

        if (selectedRows.length > 0) {
            clearRowSelection();
            for (int i : selectedRows) {
                addSelectedRow(i);
            }
        }

        resetTables();
    }
    
    protected void resetTables() {
             
        mainTableHeader.repaint();

        if (fixedTableHeader != null) {
            fixedTableHeader.repaint( );
        }
    }

    /**
     * Resize the columns so that they all fit within the viewport.
     */
    public void resizeToFitViewport() {
        // Turn on fit to viewport resize mode temporarily.
        int mainCurrentResizeMode = mainTable.getAutoResizeMode();
        int fixedCurrentResizeMode = -1;
        if (fixedTable != null) fixedCurrentResizeMode = fixedTable.getAutoResizeMode();

        // Keep AUTO_RESIZE_LAST_COLUMN if it is already set; otherwise fit all columns.
        int mainNewCurrentResizeMode = (mainCurrentResizeMode == AUTO_RESIZE_LAST_COLUMN) ?
        		mainCurrentResizeMode : AUTO_RESIZE_ALL_COLUMNS;
        int fixedNewCurrentResizeMode = (fixedCurrentResizeMode == AUTO_RESIZE_LAST_COLUMN) ?
        		fixedCurrentResizeMode : AUTO_RESIZE_ALL_COLUMNS;
        mainTable.setAutoResizeMode(mainNewCurrentResizeMode);
        if (fixedTable != null) {
            fixedTable.resizeColumns(null, true);
            fixedTable.setAutoResizeMode(fixedNewCurrentResizeMode);
        }

        // Force the scrollpane and its subcomponents to (re)calculate their sizes, then capture the new width of all the columns (which were forced to fit into the viewport).
        // After, restore the actual resize mode, since we don't really want the columns to resize with the window.
        scrollPane.invalidate();
        scrollPane.validate();
        TableColumnModel cols = mainTable.getColumnModel();
        int n = cols.getColumnCount();
        TableColumn tc;
        int w;
        TableColumn tc1;
        int w1;

        for (int i = 0; i < n; i++) {
            tc =  cols.getColumn(i);
            w = tc.getWidth();
            tc.setPreferredWidth(w);
            // Lower the minimum width so the fitted width is kept.
            if(tc.getMinWidth() > w) tc.setMinWidth(w);
        }

        if (fixedTable != null) {
            cols = fixedTable.getColumnModel();
            n = cols.getColumnCount();
            for (int i = 0; i < n; i++) {
               tc1 = cols.getColumn(i);
               w1 = tc1.getWidth();
               tc1.setPreferredWidth(w1);
               // Lower the minimum width so the fitted width is kept.
               if(tc1.getMinWidth() > w1) tc1.setMinWidth(w1);
            }
        }

        if (mainCurrentResizeMode != mainNewCurrentResizeMode) mainTable.setAutoResizeMode(mainCurrentResizeMode);
        if (fixedTable != null && fixedCurrentResizeMode != fixedNewCurrentResizeMode) fixedTable.setAutoResizeMode(fixedCurrentResizeMode);
    }

    /**
     * Resize the columns so that each column is only as large as the widest thing within it.
     */
    public void resizeToFitContent() {
    	resizeToFitContent(true);
    }

    public void resizeToFitContent(boolean enforceMin) {
        if (fixedTable != null) {
            fixedTable.resizeColumns(null, enforceMin);
        }
        mainTable.resizeColumns(null, enforceMin);
    }

    
    protected boolean isCellEditable(final JTable tbl, final int row, final int col) {

        // Editing must test the real model cell. The row is unmapped from sort and filter, and the
        // column from the table's own column order.
        final int realRow = mappedTableModel.mappedRowToRealRow(row);    // The tables have to apply the filtering and sorting, to match what the user sees.
        final int realCol = tbl.convertColumnIndexToModel(col);  // This happens one table at a time, which can have further internally mapped locations for columns.
        return isCellEditableImpl(tableModel, realRow, realCol);
    }

    protected boolean isCellEditableImpl(final TableModel model, final int realRow, final int realCol) {
        return model.isCellEditable(realRow, realCol);
    }

    /**
     * Saves per-column settings under numbered child nodes. Only columns with a model column name
     * are saved, so the row header column is skipped. For that reason the count is reduced by one
     * when isWrapText() adds it. Comparator and filter state is saved only for the default
     * implementations, which loadState knows how to rebuild.
     */
    public void saveState(Preferences node) throws BackingStoreException {

        final List visibleColumnList = getVisibleColumns();
        final int n = visibleColumnList.size();
        final GridColumn2[] modepColList = new GridColumn2[n];
        visibleColumnList.toArray(modepColList);

        node.putBoolean(CELL_HEIGHT_RESIZING_ENABLED_KEY, isCellHeightResizingEnabled());
        final Preferences columnsNode = node.node(COLUMN_CONFIGURATION_KEY);
        columnsNode.putInt(COLUMN_COUNT_KEY, (gridDefinition.isWrapText()) ? n - 1 : n);
        int count = 0;
        for (int i = 0; i < modepColList.length; i++) {
            final String tableModelColumnName = modepColList[i].getDefinition().getTableModelColumnName();
            if (tableModelColumnName != null) {
                final Preferences columnNode = columnsNode.node(String.valueOf(count++));
                columnNode.put(MODEL_COLUMN_KEY, tableModelColumnName);
                columnNode.putInt(COLUMN_WIDTH_KEY, modepColList[i].getWidth());
                columnNode.putInt(COLUMN_ALIGNMENT, modepColList[i].getAlignment());
            }
        }

        node.putInt(RESIZE_MODE_KEY, getAutoResizeMode());

        RowComparator comparator = getComparator();
        if (comparator instanceof DefaultTableComparator) {
            final Preferences compNode = node.node(COMPARATOR_KEY);
            ((DefaultTableComparator)comparator).saveState(compNode);
        }

        RowFilter filter = getFilter();
        if (filter instanceof DefaultTableFilter) {
            final Preferences filterNode = node.node(FILTER_KEY);
            ((DefaultTableFilter)filter).saveState(filterNode);
        }
    }

    /**
     * Columns are restored in saved order by matching each saved model name against the grid's
     * columns. Names no longer in the grid are dropped. A negative saved width or an alignment of
     * -1 means the column keeps its current value. With no saved count, the visible columns are
     * left unchanged. A missing resize mode defaults to AUTO_RESIZE_OFF.
     */
    public void loadState(Preferences node) throws BackingStoreException {
        setCellHeightResizingEnabled(node.getBoolean(CELL_HEIGHT_RESIZING_ENABLED_KEY, false));

        final Preferences columnsNode = node.node(COLUMN_CONFIGURATION_KEY);
        final int n = columnsNode.getInt(COLUMN_COUNT_KEY, -1);
        if (n > 0) {
            final ArrayList list = new ArrayList();

            final int numCols = columnList.size();
            final GridColumn2[] colArray = new GridColumn2[numCols];
            columnList.toArray(colArray);

            for (int i = 0; i < n; i++) {
                final String strI = String.valueOf(i);
                if (columnsNode.nodeExists(strI)) {
                    final Preferences columnNode = columnsNode.node(strI);
                    final String modelColumn = columnNode.get(MODEL_COLUMN_KEY, null);
                    if (modelColumn != null) {
                        GridColumn2 colInfo = null;
                        for (int j = 0; j < numCols; j++) {
                            final GridColumn2 testInfo = colArray[j];
                            if (testInfo.equals(modelColumn)) {
                                colInfo = testInfo;
                                list.add(colInfo);

                                int width = columnNode.getInt(COLUMN_WIDTH_KEY, -1);
                                if (width >= 0) {
                                    colInfo.setWidth(width);
                                    colInfo.setPreferredWidth(width);
                                }
                                width = columnNode.getInt(COLUMN_ALIGNMENT, -1);
                                if (width != -1) colInfo.setAlignment(width);

                                break;
                            }
                        }
                    }
                }
            }

            // honorFixed true refills the fixed table first, so restored columns return to the
            // frozen area up to its previous size.
            setVisibleColumns(list, true);
        }

        setAutoResizeMode(node.getInt(RESIZE_MODE_KEY, AUTO_RESIZE_OFF), true);

        if (node.nodeExists(COMPARATOR_KEY)) {
            final DefaultTableComparator comparator = new DefaultTableComparator();
            comparator.loadState(node.node(COMPARATOR_KEY));
            setComparator(comparator);
        }

        if (node.nodeExists(FILTER_KEY)) {
            final DefaultTableFilter filter = new DefaultTableFilter();
            filter.loadState(node.node(FILTER_KEY));
            setFilter(filter);
        }
    }

    private void installComponents() {
        setLayout(new BorderLayout());

        backColor = gridDefinition.getBackgroundColor();
        final ComponentOrientation comp = this.getComponentOrientation();

        /**
         * Add a scrollpane for the main table, which holds all the scrolled columns on the right side of the grid.
         */

        scrollPane = new JScrollPane();
        scrollPane.setComponentOrientation(comp);
        add(scrollPane, BorderLayout.CENTER);

        scrollPane.getViewport().setBackground(backColor);

        /**
         * Add the table that holds the scrolled columns.
         */
        mainTable = new GridTable(this, false)
        {
            public int getRowHeight() {
                return super.getRowHeight();
            }

            public void setRowHeight(int rowHeight) {
                super.setRowHeight(rowHeight);
            }

            /** Override ensures that row heights are recomputed when rows are inserted. */
            public void tableChanged(TableModelEvent e) {
                super.tableChanged(e);
                // Inserted rows would otherwise take the old default height. Both tables are
                // updated so their rows stay aligned.
                if (e.getType() == TableModelEvent.INSERT) {
                    Grid.this.setTableRowHeight(this, computeRowHeight());
                    if (Grid.this.fixedTable != null) {
                         Grid.this.setTableRowHeight(Grid.this.fixedTable, computeRowHeight());
                    }
                }
            }
        };
        mainTable.setName("MainTable");
        mainTable.setComponentOrientation(comp);
        mainTable.setModel(mappedTableModel);
        mainTable.setAutoCreateColumnsFromModel(false);
        scrollPane.setViewportView(mainTable);
        mainTableHeader = mainTable.getTableHeader();
        mainTableHeader.setComponentOrientation(comp);
        mainTableHeader.setOpaque(false);

        // Set the initial resize mode this early, so that processing elsewhere in this method respects it.
        mainTable.setAutoResizeMode(resizeMode, true);

        if (gridDefinition.isVisible()) scrollPane.setColumnHeaderView(mainTableHeader);

        // Set up the local delegate handlers, such that tracking mouse location, editor focus, etc., may be used up in the higher levels.
        // Autoscrolls are needed, so that dragging results in movement with the edge of the table.
        mainTable.setAutoscrolls(true);
        mainTable.addMouseListener(this);
        mainTable.getTableHeader().addMouseListener(new HeaderMouseListener());
        mainTable.addMouseMotionListener(this);
        mainTableHeader.addMouseListener(this);
        mainTableHeader.addMouseMotionListener(this);
        final JViewport vp = scrollPane.getViewport();
        vp.addMouseListener(this); // To detect when the user is hovering off one of the components.
        vp.addMouseMotionListener(this);
        tableCellResizer = new RowResizeHandler(this, mainTable.computeRowHeight());

        // Create the event handlers that control and decorate the choices that the user makes with this grid.
        mainTable.getSelectionModel().addListSelectionListener(this);

        mainTable.addMouseListener(tableCellResizer);
        mainTable.addMouseMotionListener(tableCellResizer);

        scrollPane.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
        final Border headerBorder = UIManager.getBorder("TableHeader.cellBorder");

        JPanel corner = new JPanel();
        corner.setBorder(headerBorder);
        scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, corner);
        corner = new JPanel();
        corner.setBorder(headerBorder);
        scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, corner);

        /**
         * Add a second table for the row header and any fixed columns, shown as the scroll pane's row header view.
         */
        final int fixedWidth = gridDefinition.getMinWidth();
        // The second table exists only when there are fixed columns or a row header column. Every
        // fixedTable use elsewhere must allow for null.
        if (gridDefinition.isWrapText() || fixedWidth > 0) {
            fixedTable = new GridTable(this, true);
            fixedTable.setName("FixedTable");
            fixedTable.setComponentOrientation(comp);
            fixedTable.setAutoCreateColumnsFromModel(false);
            scrollPane.setRowHeaderView(fixedTable);
            fixedTableHeader = fixedTable.getTableHeader();
            fixedTableHeader.setComponentOrientation(comp);
            fixedTableHeader.setReorderingAllowed(false);
            scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, fixedTableHeader);
            final JPanel view = new JPanel();
            view.setBorder(headerBorder);
            scrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER, view);
            // The fixed table shares the main table's row selection model, so selecting a row in
            // either table highlights it across the whole grid.
            fixedTable.setSelectionModel(mainTable.getSelectionModel());
            fixedTable.setModel(mappedTableModel);

            // Add delegate handlers, that will receive and then report control to the higher-level handlers for the component.
            fixedTable.addMouseListener(this);
            fixedTable.addMouseListener(tableCellResizer);
            fixedTable.addMouseMotionListener(this);
            fixedTable.addMouseMotionListener(tableCellResizer);
            fixedTableHeader.addMouseListener(this);
            fixedTableHeader.addMouseMotionListener(this);
        }
        
        
        /**
         * Force both tables to use the default font until changed by the user.
         */
        final Font defaultFont = getFont();
        mainTable.setFont(defaultFont);
        mainTableHeader.setFont(defaultFont);
        if (fixedTable != null) {
            fixedTable.setFont(defaultFont);
            fixedTableHeader.setFont(defaultFont);
        }

        /**
         * Route to an alternate UI, which controls the painted lines, when the model is a GridTableModel.
         */
        if (mappedTableModel.getModel() instanceof GridTableModel) {
            // Each table gets its own UI instance, since a UI delegate is installed on one
            // component.
            LineControllingTableUI tb = new LineControllingTableUI((GridTableModel)mappedTableModel.getModel());
            mainTable.setUI(tb);
            if (fixedTable != null) {
                tb = new LineControllingTableUI(((GridTableModel)mappedTableModel.getModel()));
               fixedTable.setUI(tb);
            }
        }

        setBackground(backColor);
    }

    /**
     * Creates the column headers for GridColumns, and initializes their model column index pointer.  Any column definitions with
     * non-null ModelColumn properties that do not match columns actually in the table model are ignored.
     */
    private void createTableColumnModels() {

        /**
         * First, define and add columns for the fixed portion of the grid, if there are any columns to fix.
         */
        final int minWidth = gridDefinition.getMinWidth();
        final boolean wrapText = gridDefinition.isWrapText();
        final GridColumn[] colDefs = gridDefinition.getColumnSpecs();
        if (minWidth > 0 || wrapText) {
            final DefaultTableColumnModel fixedTableColumnModel = new DefaultTableColumnModel();
            if (wrapText) {
                GridColumn2 gc = getTableColumn(rowHeaderColDef, true);
                gc.setResizable(false);
                fixedTableColumnModel.addColumn(gc);
            }
            for (int i = 0; i < minWidth; i++) {
                final GridColumn colDef = colDefs[i];
                final GridColumn2 gc = getTableColumn(colDef, true);
                if (gc != null) {
                    if (colDef.isInitiallyVisible() || colDef.isAlwaysVisible()) {
                        fixedTableColumnModel.addColumn(gc);
                    }
                }
            }
            fixedTable.setColumnModel(fixedTableColumnModel);
            fixedTableColumnModel.getSelectionModel().addListSelectionListener(this);
        }

        /**
         * Next, define and add columns for the scrollable portion of the grid.
         */
        hasSelectableColumns = false;
        final TableColumnModel mainTableColumnModel = new DefaultTableColumnModel();
        for (int i = minWidth; i < colDefs.length; ++i) {
            final GridColumn colDef = colDefs[i];
            final GridColumn2 gc = getTableColumn(colDef, false);
            
            if (gc != null) {
                if (colDef.isInitiallyVisible() || colDef.isAlwaysVisible()) {
                    mainTableColumnModel.addColumn(gc);
                }
            }
            if (!colDef.isAlwaysVisible()) {
                hasSelectableColumns = true;
            }
        }
        mainTable.setColumnModel(mainTableColumnModel);
        mainTableColumnModel.getSelectionModel().addListSelectionListener(this);
        if (gridDefinition instanceof ColumnListGridDefinition) {
            ((ColumnListGridDefinition)gridDefinition).addListChangeListener(new ColumnListener());
        }
    }
    
    /**
     * Builds a GridColumn2 for one column definition and registers it in columnList. Returns null
     * when the definition names a model column that the table model lacks. Renderers come from the
     * custom class if one is named, otherwise from the column class and format string. The
     * column's own colour rule takes precedence over the grid-wide rule.
     */
    private GridColumn2 getTableColumn(GridColumn colDef, boolean fixedTable) {
        TableCellRenderer cellRenderer;
        TableCellEditor cellEditor;
        CellColorProvider colorRule;
        GridColumn2 tableColumn = new GridColumn2(colDef, gridDefinition, fixedTable);
        final String modelColumn = colDef.getTableModelColumnName();
        int colIndex = -1;
        if (modelColumn != null) {
            colIndex = ColumnSizer.findColumnIndex(tableModel, modelColumn);
        
            // There is no such column in the model.
            if (colIndex == -1) return null;
        }
        
        tableColumn.setModelIndex(colIndex);
        final Class colClass = tableModel.getColumnClass(colIndex);
        
        tableColumn.setIdentifier(modelColumn);

        /**
         * Set column widths to the preferred values from the grid definition, or automatically to an appropriate width if not specified.
         */
        
        int width = 0;
        // A preferred width of 0 in the definition means a default of 100 pixels; any other value
        // is scaled to the current font by the column.
        if (colDef.getPreferredWidth() == 0) {
            width = 100;
        } else {
            width = tableColumn.fitWidthToFont(getFont());
        }
        
        tableColumn.setPreferredWidth(width);
        int minWidth = tableColumn.getMinWidth();
        if (minWidth > width) {
        	tableColumn.setMinWidth(minWidth);
        }
        
        int maxWidth = tableColumn.getMaxWidth();
        if (maxWidth < width) {
        	maxWidth = width;
        }
        tableColumn.setWidth(tableColumn.getPreferredWidth());

        /**
         * Assign custom renderers and editors, and formatters and displayers for the various types of data.
         */
        cellRenderer = null;
        cellEditor = null;

        final String customRenderer = colDef.getCustomRenderer();
        if (customRenderer != null) {
            cellRenderer = getSharedCustomRenderer(customRenderer);
        } else {
            cellRenderer = getRenderer(colClass, colDef.getFormattingString());
        }
        tableColumn.setCellRenderer(cellRenderer);


        final String customEditor = colDef.getCustomEditor();
        if (customEditor != null) {
            cellEditor = getSharedCustomEditor(customEditor);
            tableColumn.setCellEditor(cellEditor);
        }

        tableColumn.setHeaderRenderer(HeaderCellRenderer.getInstance());

        /**
         * Add a color rule to the column, if one has been specified.
         */
        final String colorRuleString = colDef.getColorRule();
        if(colorRuleString != null) {
            colorRule = getSharedColorRule(colorRuleString);
            tableColumn.setCellDecorator(colorRule);
        } else if (globalColorRule != null) {
            tableColumn.setCellDecorator(globalColorRule);
        }

        columnList.add(tableColumn);
        
        return tableColumn;
    }

    /**
     * Sets a ColorRule for display in all the columns of the grid.
     * @param cr The ColorRule to attach to the grid.
     */
    public void setColorRule(final CellColorProvider cr) {
        final CellColorProvider oldRule = globalColorRule;
        globalColorRule = cr;
        CellColorProvider rule;
        GridColumn2 column;
        for (int i = 0, len = columnList.size(); i < len; i++)
        {
            column = columnList.get(i);
            rule = column.getCellDecorator();
            if(rule == oldRule)
                column.setCellDecorator(cr);
        }
    }

    protected List<GridColumn2> getColumns() {
        return (List)columnList.clone();
    }

    protected List<GridColumn2> getVisibleColumns(){
        final ArrayList<GridColumn2> list = new ArrayList<GridColumn2>();
        TableColumnModel cm = null;
        if (fixedTable != null) {
            cm = fixedTable.getColumnModel();
            for (int i = 0; i < cm.getColumnCount(); i++) {
                list.add((GridColumn2)cm.getColumn(i));
            }
        }

        cm = mainTable.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            list.add((GridColumn2)cm.getColumn(i));
        }

        return list;
    }

    public ArrayList<TableColumn> getScrollableColumns() {
        ArrayList<TableColumn> list = new ArrayList<TableColumn>();
        TableColumnModel cm = mainTable.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            list.add(cm.getColumn(i));
        }
        return list;
    }

    /**
     * Always removes index 0 because removal shifts the remaining columns. Each column's current
     * width is kept as its preferred width before removal. Unless a fit-to-viewport mode is
     * active, the mode becomes FIT and the columns are fitted to content without enforcing
     * minimums.
     */
    public void setScrollableColumns(ArrayList list) {
        final TableColumnModel cm = mainTable.getColumnModel();
        int colCount = cm.getColumnCount();
        for (int i = 0; i < colCount; i++) {
            final TableColumn tc = cm.getColumn(0);
            tc.setPreferredWidth(tc.getWidth());
            cm.removeColumn(tc);
        }
        for (Object aList : list) {
            final GridColumn2 tc2 = (GridColumn2) aList;
            if (columnList.contains(tc2)) {
                cm.addColumn(tc2);
            } else {
                throw new IllegalArgumentException("Must supply a column already in the grid");
            }
        }
        if(resizeMode != AUTO_RESIZE_ALL_COLUMNS && resizeMode != AUTO_RESIZE_LAST_COLUMN){
            setAutoResizeMode(AUTO_RESIZE_FIT, false);
        }
        resizeToFitContent(false);
    }

    /**
     * Empties the main table, and the fixed table too when honorFixed is set, keeping the row
     * header column at index 0. The list then refills the fixed table up to its previous column
     * count, and the rest goes to the main table. Any column not already in the grid throws
     * IllegalArgumentException. Columns added before that point stay added.
     */
    protected void setVisibleColumns(List list, boolean honorFixed)
    {
        TableColumnModel cm = mainTable.getColumnModel();
        int colCount = cm.getColumnCount();
        for (int i = 0; i < colCount; i++)
        {
            cm.removeColumn(cm.getColumn(0));
        }

        final boolean wrapText = gridDefinition.isWrapText();
        int offset = 0;
        if (fixedTable != null && honorFixed) {
            cm = fixedTable.getColumnModel();
            offset = cm.getColumnCount();
            for (int i = (wrapText) ? 1 : 0; i < offset; i++) {
                cm.removeColumn(cm.getColumn((wrapText) ? 1 : 0));
            }
        }

        final Iterator iter = list.iterator();

        int i = (honorFixed && wrapText) ? 1 : 0;
        while (iter.hasNext())
        {
            if (i++ >= offset) {
                cm = mainTable.getColumnModel();
            }
            final GridColumn2 tc2 = (GridColumn2)iter.next();
            if (columnList.contains(tc2)) {
                cm.addColumn(tc2);
            } else {
                throw new IllegalArgumentException("Must supply a column already in the grid");
            }
        }
    }

    /**
     * Looks the class name up in classMap, otherwise instantiates it through its no-argument
     * constructor. A load or instantiation failure is logged and yields null.
     */
    private TableCellRenderer getSharedCustomRenderer(final String rendererString)  {
        TableCellRenderer renderer = (TableCellRenderer)classMap.get(rendererString);
        if (renderer == null) {
            try {
                renderer = (TableCellRenderer)Class.forName(rendererString).newInstance();
            } catch (Throwable t) {
                logger.error("Error when loading renderer <" + rendererString + ">", t);
            }
        }
        return renderer;
    }

    private TableCellEditor getSharedCustomEditor(final String editorString) {
        TableCellEditor editor = (TableCellEditor)editorMap.get(editorString);
        if (editor == null) {
            try {
                editor = (TableCellEditor)Class.forName(editorString).newInstance();
            } catch (Throwable t) {
                logger.error("Error when loading editor <" + editorString + ">", t);
            }
        }
        return editor;
    }

    /**
     * Find the appropriate cell renderer for the specified column data type and formatting string.
     * @param c Class of the data in the column for which to get the formatter.
     * @param s The optional formatting string for values in the column for which to get the formatter.
     * @return The TableCellRenderer for the column.
     */
    private TableCellRenderer getRenderer(final Class c, final String s) {
        // Caching rules: without a format string, renderers are shared per column class in
        // classMap. Float and Double renderers are shared per format string in numberMap, and Date
        // renderers per format string in dateRendererMap. An integral type with a format gets its
        // own renderer each time. Boolean returns null so the table uses its default check box
        // renderer. Any other class shares one StyledCellRenderer stored under Object.class.
        TableCellRenderer r = null;
        boolean shareable = true; // Renderers without a formatting string are cached per class.
        final String aString = s;
        Class aClass = c;

        if (aString == null) {
           // use the provided displayer.
            if ((r = (TableCellRenderer)classMap.get(aClass)) != null) return r;
        } else {
            shareable = false;
        }

        // If we get here, the renderer hasn't been constructed yet.
        if (aClass == Integer.class || aClass == Short.class || aClass == Long.class || aClass == Byte.class) {
            r = (aString == null) ? new NumberCellRenderer(0) : new NumberCellRenderer(aString);
        } else if (aClass == Float.class || aClass == Double.class) {
            r = (NumberCellRenderer)numberMap.get(aString);
            if (r == null) {
                r = new NumberCellRenderer(aString);
                numberMap.put(aString, r);
            }
            return r;
        } else if (aClass == Date.class) {
            r = (TableCellRenderer)dateRendererMap.get(aString);
            if (r == null) {
                r = new DateCellRenderer(aString);
                dateRendererMap.put(aString, r);
            }
            return r;
        } else if (aClass == Boolean.class) {
            return null; // The table will automatically handle the boolean decoration itself.
        } else { // For anything else, the default renderer cares only for the displayed value; all others must have their renderer assigned specifically.
            aClass = Object.class;
            if ((r = (TableCellRenderer)classMap.get(aClass)) != null) return r;
            r = new StyledCellRenderer();
            shareable = true;
        }

        // If we get to here, then we have a renderer that may need to be registered for all further grid columns of the same type.
        if (shareable) classMap.put(aClass, r); // Store the renderer, so that if another column is encountered that can use the same renderer, it can.
        return r;
    }

    /**
     * Same lookup as the custom renderer. A failure to load the class is logged and leaves the
     * column without a rule.
     */
    private CellColorProvider getSharedColorRule(final String colorRuleString) {
        CellColorProvider colorRule = (CellColorProvider)classMap.get(colorRuleString);
        if (colorRule == null) {
            try {
                colorRule = (CellColorProvider)Class.forName(colorRuleString).newInstance();
            } catch (Throwable t) {
                logger.error("Error when loading color rule <" + colorRuleString + ">", t);
            }
        }
        return colorRule;
    }

    /**
     * Force keyboard navigation into the scrollable columns.
     */
    void moveFocusRight(final int row) {
        if (row != -1) {
            moveFocus(mainTable, row, 0);
        }
    }

    /**
     * Force keyboard navigation into the fixed columns.
     */
    void moveFocusLeft(final int row) {
        if (row != -1 && fixedTable != null) {
            moveFocus(fixedTable, row, fixedTable.getColumnModel().getColumnCount() - 1);
        }
    }

    /**
     * Move the focus to the location specified.
     * @param tbl The table to receive focus.
     * @param row Initial row for focus
     * @param col Initial column for focus
     */
    private void moveFocus(final JTable tbl, final int row, final int col) {

        // If the user was in edit mode, then automatically bring them out of that, so that they don't get stuck in a suspended edit mode.
        JTable otherTable = (tbl == mainTable) ? fixedTable : mainTable;
        if (otherTable != null) {
            CellEditor editor = otherTable.getCellEditor();
            if (editor != null) {
                editor.cancelCellEditing();
            }
        }

        // Give the table focus, so that it appears highlighted as if the user clicked in it.
        if (!tbl.hasFocus()) tbl.grabFocus();
        tbl.getSelectionModel().setSelectionInterval(row, row);
        tbl.getColumnModel().getSelectionModel().setSelectionInterval(col, col);
    }

    private void fireGridRowSelectionChanged() {
        Object[] listeners = listenerList.getListenerList();
        // EventListenerList stores pairs of listener class and listener. Walking back in steps of
        // 2 visits every listener, last added first.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == GridListener.class)
            {
                try {
                    ((GridListener)listeners[i + 1]).gridRowSelectionChanged(rowChangedEvent);
                } catch (NullPointerException e) {
                    //  This is a best effort to catch a rogue null pointer in the field.
                    logger.warn("A null pointer has been thrown. Should stop the system - logging", e);
                }
            }
        }
    }

    private void fireGridFocusCellChanged(EventObject evt, int row, int col) {
        GridEvent gridEvent = null;
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == GridListener.class)
            {
                // Built lazily, so no event is created when no GridListener is registered, and all
                // listeners receive the same instance.
                if (gridEvent == null)
                {
                    int realRow = -1;
                    int realCol = -1;
                    if(row != -1){
                        realRow = mappedTableModel.mappedRowToRealRow(row);
                        realCol = getColumnModelIndex(col);
                    }
                    gridEvent = new GridEvent(this, evt, GridEvent.FOCUS_CELL_CHANGED, row, col, realRow, realCol, -1, -1);
                }
                ((GridListener)listeners[i + 1]).gridFocusCellChanged(gridEvent);
            }
        }
    }


    private void fireGridActiveCellChanged(EventObject evt, int row, int col) {
        GridEvent gridEvent = null;
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == GridListener.class) {
                if (gridEvent == null) {
                    int realRow = -1;
                    int realCol = -1;
                    if (row != -1) {
                        realRow = mappedTableModel.mappedRowToRealRow(row);
                        realCol = getColumnModelIndex(col);
                    }
                    gridEvent = new GridEvent(this, evt, GridEvent.ACTIVE_CELL_CHANGED, row, col, realRow, realCol, -1, -1);
                }
                ((GridListener)listeners[i + 1]).gridActiveCellChanged(gridEvent);
            }
        }
    }

    private void fireGridCellClicked(final MouseEvent me, final int row, final int col, final int x, final int y) {

        final boolean leftClicked = me.getButton() == MouseEvent.BUTTON1;
        final boolean rightClicked = me.getButton() == MouseEvent.BUTTON3;

         // Only accept single and double clicks, and left and right buttons.
        if (leftClicked || rightClicked) {

            // Set the translated indices, so that the column and row can be mapped back to the actual component indices for the listeners to know what was actually clicked.
            int realRow = -1;
            int realCol = -1;
            if (row != -1) {
                realRow = mappedTableModel.mappedRowToRealRow(row);
                realCol = getColumnModelIndex(col);
            }

            final int clickCount = me.getClickCount();
            // Event types: 2 is a left single click, 5 a right single click, 3 a left double click
            // and 6 a right double click. Clicks of three or more return without notifying anyone.
            int clickType = 0;
            if (clickCount == 1) {
                clickType = (leftClicked) ? GridEvent.LEFT_CLICK : GridEvent.RIGHT_CLICK;
            } else if (clickCount == 2) {
                clickType = (leftClicked) ? GridEvent.LEFT_DOUBLE_CLICK : GridEvent.RIGHT_DOUBLE_CLICK;
            }
            // Other multiple click events are simply ignored.

            if (!(clickCount == 1 || clickCount == 2)) return;

            // Build the event.
            GridEvent gridEvent = new GridEvent(this, me, clickType, row, col, realRow, realCol, x, y);

            Object[] listeners = listenerList.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == GridListener.class) {
                    if (clickCount == 1) ((GridListener)listeners[i + 1]).gridCellClicked(gridEvent);
                    else ((GridListener)listeners[i + 1]).gridCellDoubleClicked(gridEvent);
                }
            }
        }
    }

    protected int getColumnModelIndex(final int col) {
        int realCol = -1;
        if (isColumnValid(col)) {
            TableColumn column = getTableColumn(col);
            realCol = (column == null) ? -1 : column.getModelIndex();
        }
        return realCol;
    }

    /**
     * Checks a combined column against the column count of the table it maps to. Columns below
     * getMinWidth() allow for the row header column in the fixed table.
     */
    private boolean isColumnValid(final int col) {
        boolean isColumnValid = true;
        final int minWidth = gridDefinition.getMinWidth();
        if (col >= minWidth) {
            final int mainTableCol = col - minWidth;
            if (mainTableCol >= mainTable.getColumnModel().getColumnCount()) {
                isColumnValid = false;
            }
        } else {
            final int fixedCol = (gridDefinition.isWrapText()) ? col + 1 : col;
            if (fixedTable != null && fixedCol >= fixedTable.getColumnModel().getColumnCount()) {
                isColumnValid = false;
            }
        }
        return isColumnValid;
    }

    /**
     * Returns x as the combined grid column and y as the row, or (-1, -1) when the point is
     * outside any cell. Main-table columns are offset by getMinWidth(). Fixed-table columns drop
     * the row header column when isWrapText() is set.
     */
    private Point convertLocation(final Point pt, final JTable tbl, final boolean isLeftButton) {
        // For the location from the click event, get the row of that location and the selected row and try to match them up.
        final int rowIndex = getSelectedRow(isLeftButton, tbl.rowAtPoint(pt));
        final int modelColumnIndex = tbl.columnAtPoint(pt);

        // Convert the coordinates to the appropriate column for the combined grid.
        final Point p = new Point(-1, -1);
        if (rowIndex != -1 && modelColumnIndex != -1) {
            final int minWidth = gridDefinition.getMinWidth();
            final int realModelColumn = (tbl == mainTable) ? modelColumnIndex + minWidth : ((gridDefinition.isWrapText()) ? modelColumnIndex - 1 : modelColumnIndex);
            p.x = realModelColumn; // The column will be indexed from the combined viewpoint.
            p.y = rowIndex;
        }
        return p;
    }

    protected int getSelectedRow(final boolean isLeftButton, final int rowIndex) {
        // Determine the selected row.
        return rowIndex;  // Just return the row that the mouse is down on; subclasses may override this method.
    }

    /**
     * Pops a PopupMenu when the event is considered a trigger.
     *
     * @param e MouseEvent used for the trigger and to get the current location.
     * @param popupMenu Menu for the popup.
     */
    protected void displayPopupMenu(final MouseEvent e, final JPopupMenu popupMenu) {

        final Component source = e.getComponent();
        if (source instanceof GridTable) {
            popupMenu.show(source, e.getX(), e.getY());
        }
    }

    /**
     * Pops a PopupMenu when the event is considered a trigger.
     */
    protected void displayHeaderPopupMenu(final MouseEvent evt) {

        final Component component = evt.getComponent();
        popupColumnIndex = -1;
        popupTableColumn = null;
        popupTable = null;

        if (component instanceof JTableHeader) {
            final JTableHeader tableHeader = (JTableHeader)component;
            popupColumnIndex = tableHeader.columnAtPoint(evt.getPoint());
            if (popupColumnIndex != -1) {
                popupTableColumn = tableHeader.getColumnModel().getColumn(popupColumnIndex);
            }
            popupTable = (GridTable)tableHeader.getTable();
        } else if (component instanceof GridTable) {
            popupTable = (GridTable)component;
            popupColumnIndex = popupTable.columnAtPoint(evt.getPoint());
            if (popupColumnIndex != -1) {
              popupTableColumn = popupTable.getColumnModel().getColumn(popupColumnIndex);
            }
        }

        popupMenu = new JPopupMenu();
        allFitAction.addTo(popupMenu);
        oneFitAction.addTo(popupMenu);
        fitGridAction.addTo(popupMenu);
        alwaysFitGridAction.addTo(popupMenu);

        if (hasSelectableColumns) {
            popupMenu.addSeparator();
            columnSelectAction.addTo(popupMenu);
        }

        // popupColumnIndex is -1 when the click was outside any column; no column entries are
        // added then.
        final GridColumn2 col = (popupColumnIndex != -1) ? (GridColumn2)popupTable.getColumnModel().getColumn(popupColumnIndex) : null;
        if (col != null && col.getDefinition().isAlignable()) {
            final JMenu justifyMenu = new JMenu(resourceBundle.getString(JUSTIFY_ACTION));
            popupMenu.add(justifyMenu);
            final ButtonGroup buttonGroup = new ButtonGroup();

            // Set the alignment value for the column when the listener executes.
            final JCheckBoxMenuItem leftItem = new JCheckBoxMenuItem(alignLeftAction);
            buttonGroup.add(leftItem);
            leftItem.setSelected(alignLeftAction.alignment == col.getAlignment());

            final JCheckBoxMenuItem rightItem = new JCheckBoxMenuItem(alignRightAction);
            buttonGroup.add(rightItem);
            rightItem.setSelected(alignRightAction.alignment == col.getAlignment());

            final JCheckBoxMenuItem centerItem = new JCheckBoxMenuItem(alignCenterAction);
            buttonGroup.add(centerItem);
            centerItem.setSelected(alignCenterAction.alignment == col.getAlignment());

            justifyMenu.add(leftItem);
            justifyMenu.add(rightItem);
            justifyMenu.add(centerItem);
        }

        if (col != null && col.getDefinition().isFilterable()) {
            final ColActionFilterFactory filterFactory = col.getDefinition().getColActionFilterFactory();
            if (filterFactory.getDisplay() == ColActionFilterFactory.FilterDisplay.MENU_FILTER_SELECTION) {
                displayFilterOtionsMenu(col);

            } else {
                displayFilterOtionsPopup(col);
            }
        }

        // Give the implementer a chance to add their own popup actions to this menu
        addAdditionalActions(popupMenu);

        // Fitting to content conflicts with AUTO_RESIZE_ALL_COLUMNS, so those actions are disabled
        // in that mode.
        final boolean autoResize = (resizeMode != AUTO_RESIZE_ALL_COLUMNS);
        oneFitAction.setEnabled((popupColumnIndex != -1) && autoResize);
        allFitAction.setEnabled(autoResize);
        popupMenu.show(component, evt.getX(), evt.getY());
    }

    protected void addAdditionalActions(Container menu) {
	    // Give subclasses an opportunity to override to provide additional actions in the popup menu.
    }

    private void displayFilterOtionsPopup(final GridColumn2 gridCol){
        final String filterStr = resourceBundle.getString("Filter") + "...";
        // One menu item is kept per column in filterMap, and it is disabled while its filter UI is
        // installed. isFilterPopUpShowing relies on that disabled state.
        JMenuItem fltMenuItem = filterMap.get(gridCol);

        if (fltMenuItem == null) {
            fltMenuItem = new JMenuItem(filterStr);
            final JMenuItem finalMenuItem = fltMenuItem;

            ActionListener al = new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    gridCol.getDefinition().getColActionFilterFactory().install(Grid.this, finalMenuItem);
                    finalMenuItem.setEnabled(false);
                    filterPopupEvent();
                }
            };
            fltMenuItem.addActionListener(al);
            filterMap.put(gridCol, fltMenuItem);
        }
        updateFilterMenuItem(fltMenuItem,  gridCol);

        popupMenu.add(fltMenuItem);


    }

    private void updateFilterMenuItem(final JMenuItem fltMenuItem, final GridColumn2 gridCol) {

        final ColActionFilterFactory filterFactory = gridCol.getDefinition().getColActionFilterFactory();
        final BasicAction[] filterActions = filterFactory.getActions(getModel());
        fltMenuItem.setEnabled((!filterFactory.isDialogVisible() && filterActions.length > 0));
    }

    private void displayFilterOtionsMenu(final GridColumn2 gridCol) {
        if (gridCol.getDefinition().isFilterable()) {

            final ColActionFilterFactory filterFactory = gridCol.getDefinition().getColActionFilterFactory();
            BasicAction[] filterActions = filterFactory.getActions(getModel());
            if (filterActions.length > 0) {
                JMenu currentMenu = new JMenu(resourceBundle.getString("Filter"));

                currentMenu.putClientProperty("ButtonMarginProperty", new Insets(20, 10, 20, 10));

                popupMenu.add(currentMenu);

                final FontMetrics fm = currentMenu.getFontMetrics( currentMenu.getFont());
                // Items per filter menu level are two thirds of the screen height divided by one
                // item's height. For example, 1080 * 2 / 3 = 720, and with a 16 pixel font and a
                // top inset of 2, 720 / 20 = 36 items.
                final int maxItems = Toolkit.getDefaultToolkit().getScreenSize().height*2/3/(fm.getHeight() + currentMenu.getInsets().top + currentMenu.getInsets().top);

                JMenu m = currentMenu;
                final BasicAction fltAction = filterFactory.getAction(getModel());
                final AbstractButton prevMenuItem = fltAction.addTo(currentMenu);

                currentMenu.addSeparator();

                for (int i = 0; i < filterActions.length; i++) {
                    AbstractButton mi = filterActions[i].addTo(m);
                    String str = mi.getText();
                    // An entry without text is a group separator; it is sized like the first item
                    // so it lines up.
                    if (str == null || str.length() == 0) {        // grouping separator
                        mi.setPreferredSize(prevMenuItem.getPreferredSize());
                    }
                    // Every maxItems entries, the remaining items move into a nested "More"
                    // submenu, so a long list never runs off the screen.
                    if (i > 0 & i%maxItems == 0) {               // create nested submenu
                        JMenu j = new JMenu(resourceBundle.getString("More"));
                        m.add(j);
                        m = j;
                    }
                }
                fltAction.setEnabled(filterActions.length > 0);
            }else{
                filterFactory.getAction(getModel()).addTo(popupMenu);
            }
        }
    }

    /**
     * Sets the drag enabled property for the main table.
     */
    public void setDragEnabled(boolean dragEnabled) {
         mainTable.setDragEnabled(dragEnabled);
    }

    public DragGestureRecognizer getDragGestureRecogniser(DragSource ds, int action, DragGestureListener dgl) {
        return ds.createDefaultDragGestureRecognizer(mainTable, action, dgl);
    }

    public void valueChanged(final ListSelectionEvent evt) {
        // Retrieve all the pieces and parts needed to manage the EventObject.
        final ListSelectionModel selectionModel = (ListSelectionModel)evt.getSource();
        final ListSelectionModel parentSelectionModel = mainTable.getSelectionModel();
        final ListSelectionModel mainColumnSelectionModel = mainTableHeader.getColumnModel().getSelectionModel();
        ListSelectionModel fixedColumnSelectionModel = null;

        int row = -1;
        if (fixedTableHeader != null) fixedColumnSelectionModel = fixedTableHeader.getColumnModel().getSelectionModel();

        /**
        * If the user is currently resizing a row, then make sure that only the row that is being resized
        * shows up as being selected.
        */
        if (isRowResizing()) {
            // During a row resize, the selection is pinned to the row being resized.
            row = tableCellResizer.getResizeRow();
            selectionModel.setSelectionInterval(row, row);
            parentSelectionModel.setSelectionInterval(row, row);
        }

        /**
         * First, we need to figure out whether the event belongs to a row or column selection change; this is done by comparing
         * its source to the selection model of each of the two tables, then acting or not acting appropriately.  If the selection
         * change is for a column in one table, then we need to clear the selection in the other table, to keep from having two areas
         * of the Grid highlighted, and confusing the user.
         */
        if (selectionModel == parentSelectionModel) {
            fireGridRowSelectionChanged();
        } else {
            if (fixedTableHeader != null && isCellSelectionEnabled()) {
                // Clearing the other table's column selection fires this listener again. The flag
                // makes that nested call return, so the two tables do not clear each other in a
                // loop.
                if (clearingSelection) return; // Force immediate return to avoid reentrant clearings.

                final ListSelectionModel parentColumnSelectionModel = (selectionModel == mainColumnSelectionModel) ? fixedColumnSelectionModel : mainColumnSelectionModel;
                if (!parentColumnSelectionModel.isSelectionEmpty()) {
                    clearingSelection = true;
                    parentColumnSelectionModel.clearSelection();                    // If the other table has a selected column, clear that.
                    parentColumnSelectionModel.setAnchorSelectionIndex(-1);
                    clearingSelection = false;
                }
            }
        }

        if (isRowResizing()) return; // If the user is dragging in the resizer region, there is no reason to update the grid current and active cell selection.

        /**
         * Now we need to figure out the row and column that currently have focus.
         *
         * 1. If the anchor row is outside the viewable range, then set the row to -1; no cell can have focus.
         * 2. The anchor column and number of locked columns will depend on where the focus lies; therefore, we need to find which
         *    of the tables currently has the focus and translate the column accordingly.
         */
        final boolean isRowHeader = gridDefinition.isWrapText();
        final int minWidth = gridDefinition.getMinWidth();

        boolean isMainTable = true;
        row = parentSelectionModel.getAnchorSelectionIndex();
        // Anchor rows past the model's row count are treated as no focus.
        if (row >= tableModel.getRowCount()) row = -1;   // If the anchor row isn't viewable, then we don't care about selecting any column either.
        int col = mainColumnSelectionModel.getAnchorSelectionIndex(); // Handle the case where there is only one table in the grid assuming the active one is the main one
        int minSelectionIndex = mainColumnSelectionModel.getMinSelectionIndex();
        boolean emptySelection = mainColumnSelectionModel.isSelectionEmpty();
        // When the main table has no column selection, the focus is taken from the fixed table
        // instead. Selecting the row header column counts as no column.
        if ((col == -1 || minSelectionIndex == -1 || emptySelection) && fixedColumnSelectionModel != null) {
            col = fixedColumnSelectionModel.getAnchorSelectionIndex();
            minSelectionIndex = fixedColumnSelectionModel.getMinSelectionIndex();
            if (fixedColumnSelectionModel.isSelectionEmpty() || (isRowHeader && col == 0)) col = -1;
            isMainTable = false;
        }

        if (col != -1 && minSelectionIndex != -1) {
            if (!isMainTable && isRowHeader) col--;
            else if (isMainTable) col += minWidth;
        }

        // Focus requires both a row and a column; if either is missing, both become -1.
        if (row == -1 || col == -1) {
            row = col = -1;
        }

        // At this point, we have both a row and a column and if a column exists then we have the appropriate (left/right) table as well.
        final JTable tbl = isMainTable ? mainTable : fixedTable;

        // Notify the listeners when the focused cell changes.
        final boolean enableAutoEditing = gridDefinition.isFrozen();
        // Listeners are told only about real changes of the focused cell. When auto-editing is on,
        // the edit is cancelled whenever focus moves.
        if (row != focusedCellRow || col != focusedCellColumn) {
            focusedCellRow = row;
            focusedCellColumn = col;
            fireGridFocusCellChanged(evt, focusedCellRow, focusedCellColumn);
            if (enableAutoEditing) {
                final TableCellEditor cellEditor = tbl.getCellEditor();
                if (cellEditor != null) cellEditor.cancelCellEditing();
            }
        }
    }

    public void mousePressed(MouseEvent evt)    {
        // Recorded on press, because the header reports a resizing column only while the resize is
        // in progress.
        isColumnResizing = getResizingColumn() != null;
    }

    public void mouseReleased(MouseEvent evt)
    {
        if (!columnDrag)
        {
            final Component source = evt.getComponent();

            // Deal with left button clicks only; control extends the sort.
            if (((evt.getModifiers() & InputEvent.BUTTON1_MASK) != 0) && source instanceof JTableHeader && gridDefinition.isGrouped()) {
                final JTableHeader tableHeader = (JTableHeader)source;
                final Point pt = evt.getPoint();
                final int headerColumnIndex = tableHeader.columnAtPoint(pt);
                if (headerColumnIndex != -1)
                {
                    final int realModelColumn = tableHeader.getColumnModel().getColumn(headerColumnIndex).getModelIndex();
                    if (realModelColumn != -1 && !isColumnResizing) // Releasing after a column resize does not sort.
                    {
                        setColumnSort(realModelColumn, evt.isControlDown());
                    }
                }
            }
        }
        columnDrag = false;
    }

    protected boolean isColumnBeingResized() {
            return isColumnResizing;
    }
    protected boolean isColumnBeingDragged() {
        return columnDrag;
    }
    protected void columnDragFinished() {
            columnDrag = false;
    }

    private TableColumn getResizingColumn() {
        TableColumn col = null;
        if (fixedTableHeader != null) {
            col = fixedTableHeader.getResizingColumn();
        }
        if (col == null && mainTableHeader != null) {
            col = mainTableHeader.getResizingColumn();
        }
        return col;
    }

    public void mouseClicked(final MouseEvent evt)
    {
        if (isRowResizing()) return; // If the user is dragging in the resizer region, there is no reason even to try to fire a click event for a cell at that location.

        final Component source = evt.getComponent();
        JTable tbl = null;
        if (source == mainTable || source == fixedTable) {
            setActiveCell(evt);                                        // All we're doing is determining where the click was.
        }

        // Handle associated events for the in cell components.
        if (source == mainTable) {
            tbl = mainTable;
        } else if (source == fixedTable) {
            tbl =  fixedTable;
        }

        // If it was a good event, process.
        if (tbl != null) {
            final boolean isLeftButton = evt.getButton() == MouseEvent.BUTTON1;
            final boolean isRightButton = evt.getButton() == MouseEvent.BUTTON3;

            // For all clicks that are definitely reported, see if there is an associated action that should be acted upon.
            if (isLeftButton || isRightButton) {
                final Point loc = evt.getPoint();
                final Point errorLoc = convertLocation(loc, tbl, isLeftButton);
                final int row = errorLoc.y;
                final int col = errorLoc.x;

                // If the click occurred on a cell, then fire the event.
                if (row != -1 && col != -1) {
                    // The cell is taken from the clicked table's own column at the point, so
                    // the reported x and y are relative to that cell's top-left corner.
                    final Rectangle cellRect = tbl.getCellRect(row, tbl.columnAtPoint(loc), false);
                    fireGridCellClicked(evt, row, col, loc.x - cellRect.x, loc.y - cellRect.y);
                }
            }
        }
        if (evt.isPopupTrigger()) {
            displayHeaderPopupMenu(evt);
        }
    }

    public void mouseEntered(MouseEvent evt) {}

    public void mouseExited(MouseEvent evt) {}

    // Scrolls the main table while a column header is dragged outside the visible area; otherwise tracks the active cell.
    public void mouseDragged(MouseEvent evt)
    {
        if(isRowResizing())
            return;
        Component cmp = evt.getComponent();
        // While a header column is dragged outside the visible area, a 1x1 rectangle at the
        // pointer's x position is scrolled into view, so the table follows the drag.
        if(cmp == mainTableHeader && mainTableHeader.getDraggedColumn() != null)
        {
            Point ptn = evt.getPoint();
            if(!mainTableHeader.getVisibleRect().contains(ptn))
            {
                Rectangle r = mainTable.getVisibleRect();
                r.x = ptn.x;
                r.width = 1;
                r.height = 1;
                mainTable.scrollRectToVisible(r);
            }
            columnDrag = true;
        } else
        if(cmp == mainTable || cmp == fixedTable)
        {
            setActiveCell(evt);
        }
    }

    public void mouseMoved(MouseEvent evt)
    {
        // Hover tracking runs only when selection follows the mouse, and not during a row resize.
        // Leaving both tables clears the active cells and, for frozen definitions, cancels any
        // edit.
        if(getSelectionFollowsMouse() && !isRowResizing())
        {
            Component source = evt.getComponent();
            setActiveCell(evt);
            JTable tbl = null;
            if(source == mainTable)
                tbl = mainTable;
            else
            if(source == fixedTable)
                tbl = fixedTable;
            if(tbl != null)
            {
                Point p = evt.getPoint();
                int row = tbl.rowAtPoint(p);
                int col = tbl.columnAtPoint(p);
            } else
            {
                mainTable.setActiveCell(-1, -1);
                if(fixedTable != null)
                    fixedTable.setActiveCell(-1, -1);
            }
            if(tbl == null && gridDefinition.isFrozen())
                cancelCellEditing();
        }
    }

    private void cancelCellEditing()
    {
        TableCellEditor editor = mainTable.getCellEditor();
        if(editor != null)
            editor.cancelCellEditing();
        if(fixedTable != null)
        {
            TableCellEditor fixedEditor = fixedTable.getCellEditor();
            if(fixedEditor != null)
                fixedEditor.cancelCellEditing();
        }
        autoEditInProgress = false;
    }

    /**
     * Sets the currently hovering cell when a mouse event happens.
     * @param me The mouse event to be parsed for the activeCellRow and activeCellColumn values.
     */
    private void setActiveCell(final MouseEvent me) {
        // Events from other components, such as the viewport or the headers, reset the active cell
        // to none.
        if (isRowResizing()) return; // If the user is dragging in the resizer region, there is no reason to update the grid active cell.

        // Determine which component posted the event, and determine if that something it was able to receive input.
        final Component source = me.getComponent();
        final Point pt = me.getPoint();
        GridTable tbl = null;
        if (source == mainTable) {
            tbl = mainTable;
        } else if (source == fixedTable) {
            tbl =  fixedTable;
        }
        if (tbl != null) {
            final int row = tbl.rowAtPoint(pt);
            final int col = tbl.columnAtPoint(pt); // The col value is the location for the relevant table -- will need translation for the location in the combined table.
            setActiveCell(tbl, row, col, me);

            // Convert the mouse event so that it lines up with the grid coordinates.
            int convertedCol = col;
            // The forwarded column adds the live fixed-table column count rather than
            // getMinWidth(), so hidden fixed columns do not leave gaps.
            if (fixedTable != null && tbl == mainTable) {
                convertedCol += fixedTable.getColumnModel().getColumnCount();
            }

            // Forward this event as a mouseMovement event.
            mouseMovement(SwingUtilities.convertMouseEvent((Component)me.getSource(), me, this), row, convertedCol);

        } else {
            // If we dropped off of the grid, invalidate everything.
            setActiveCell(null, -1, -1, me);
            mouseMovement(me, -1, -1);
        }
    }

    /**
     * Finds the cell renderer associated with the parameter cell.
     */

    public TableCellRenderer getCellRenderer(int row, int col) {
        TableCellRenderer renderer = null;
        int minWidth = gridDefinition.getMinWidth();
        if (col >= minWidth) {
            renderer =  mainTable.getCellRenderer(row, col - minWidth);
        } else {
            if (gridDefinition.isWrapText()) col++;
            renderer =  fixedTable.getCellRenderer(row, col);
        }
        return renderer;
    }

    /**
     * Default implementation does nothing.  Override to receive the active cell information passed into the grid table's setActiveCell
     * calls made by the grid.
     * @param evt The MouseEvent that represents the mouse movement that drove the MouseMovement handler call.
     * @param row The active row.
     * @param col The active column.
     */
    protected void mouseMovement(final MouseEvent evt, final int row, final int col) {
    }

    /**
     * Override method, returning true always has the selected cell follow the mouse, false never does.
     * @return true if the selected cell follows mouse movement across the grid, false if selected cell changes only when user clicks.
     */
    protected boolean getSelectionFollowsMouse() {
        // Hover-following is tied to the definition's sortable flag.
        return gridDefinition.isSortable();
    }

    /**
     * Sets the active cell indicators for the grid.
     * @param thisTable The GridTable that the active cell is being set on.
     * @param row The active row in that table.
     * @param col The active column in that table.
     * @param me The event that drove the setActiveCell call.
     */
    private void setActiveCell(final GridTable thisTable, int row, int col, final EventObject me) {
        // Both thisTable and otherTable are the appropriate scrolled or fixed GridTables.
        GridTable otherTable = null;

        // These values hold the active cell for the combined grid, before divvying out the actual offsets for which GridTable they belong to and what their location is on that table.
        int combinedGridActiveRow = row;
        int combinedGridActiveColumn = col;

        if (row != -1 && col != -1) {
            if (thisTable == mainTable) {
                otherTable = fixedTable;
                combinedGridActiveColumn = col + gridDefinition.getMinWidth();
            } else if (thisTable == fixedTable) {
                otherTable = mainTable;
                combinedGridActiveColumn = (gridDefinition.isWrapText()) ? col - 1 : col;
            } else {
                row = -1;
                col = -1;
                combinedGridActiveRow = -1;
                combinedGridActiveColumn = -1;
            }
        }

        // If nothing has changed, simply leave now.
        if (combinedGridActiveRow == activeCellRow && combinedGridActiveColumn == activeCellColumn) return;

        activeCellRow = combinedGridActiveRow;
        activeCellColumn = combinedGridActiveColumn;

        // Moving the selection might conflict with a cell that is in the middle of being edited. If there is, and that cell is one we are leaving,
        // then cancel the edit.
        if (thisTable != null && row != -1 && col != -1) {

            // Make sure both tables know what active cells they have.
            if (thisTable != null) {
                // Auto-editing applies only when the definition is frozen and the cell is
                // editable. Any edit left in the other table is cancelled first, so two editors
                // are never open at once.
                final boolean enableAutoEditing = gridDefinition.isFrozen() && thisTable.isCellEditable(row, col);
                if (otherTable != null) {
                    otherTable.setActiveCell(-1, -1);
                    if (autoEditInProgress || enableAutoEditing) {
                        final TableCellEditor cellEditor = otherTable.getCellEditor();
                        if (cellEditor != null) {
                            cellEditor.cancelCellEditing();
                            autoEditInProgress = false;
                        }
                    }
                }
                thisTable.setActiveCell(row, col);
                if (enableAutoEditing) {
                    // Remembers whether editCellAt started an edit, so leaving the grid later
                    // knows there is an edit to cancel.
                    autoEditInProgress = thisTable.editCellAt(row, col, me);
                }
            }

        } else {
            mainTable.setActiveCell(-1, -1);
            if (fixedTable != null) fixedTable.setActiveCell(-1, -1);
            if (autoEditInProgress) {
                cancelCellEditing();
            }
        }

        // Notify the listeners of the current active cell.
        fireGridActiveCellChanged(me, combinedGridActiveRow, combinedGridActiveColumn);
    }

    public Color getBlankLineColor() {
        return blankLineColor;
    }

    public void setBlankLineColor(Color c) {
        blankLineColor = c;
    }

    private class HeaderMouseListener extends MouseAdapter
    {

        HeaderMouseListener()
        {
            super();
        }

        public void mousePressed(MouseEvent evt)
        {
            if(evt.isPopupTrigger())
                displayHeaderPopupMenu(evt);
        }

        public void mouseReleased(MouseEvent evt)
        {
            if(evt.isPopupTrigger())
                displayHeaderPopupMenu(evt);
        }
    }

    class OneFitContentAction extends BasicAction {
    	OneFitContentAction() {
    		super(resourceBundle.getString(ONE_FIT_CONTENT_ACTION), null);
    	}
    
    	public void actionPerformed(ActionEvent evt) {
    		if(popupTable != null && popupColumnIndex != -1)
    			popupTable.resizeColumn(popupTableColumn, popupColumnIndex, true);
    	}
    }

    class AllFitContentAction extends BasicAction {
    	AllFitContentAction() {
    		super(resourceBundle.getString(ALL_FIT_CONTENT_ACTION), null);
    	}

    	public void actionPerformed(ActionEvent evt) {
    		// The mode is switched off first so that content-fitted widths are not immediately
    		// refitted to the viewport.
    		setAutoResizeMode(AUTO_RESIZE_OFF);
    		resizeToFitContent();
    	}
    }

    class FitGridAction extends BasicAction
    {
        FitGridAction()
        {
            super(resourceBundle.getString(FIT_GRID_ACTION), null);
        }

        public void actionPerformed(ActionEvent evt)
        {
            resizeToFitViewport();
        }
    }

    class AlwaysFitGridAction extends com.peltalor.swingext.ToggleAction
    {
        AlwaysFitGridAction()
        {
            super(resourceBundle.getString(ALWAYS_FIT_GRID_ACTION), null);
            // Checked against the mode at construction; update() rechecks it before display.
            setBooleanValue(resizeMode == AUTO_RESIZE_ALL_COLUMNS);
        }

        public void actionPerformed(ActionEvent evt)
        {
            // Turning the toggle off returns to FIT, not to whatever mode was set before.
            setAutoResizeMode(getBooleanValue() ? AUTO_RESIZE_ALL_COLUMNS : AUTO_RESIZE_FIT);
        }

        public void update()
        {
            setBooleanValue(resizeMode == AUTO_RESIZE_ALL_COLUMNS);
        }
    }

    class JustifyAction extends BasicAction {
        private int alignment;

        JustifyAction(final String name, final int alignment) {
            super(name);
            this.alignment = alignment;
        }

        public void actionPerformed(ActionEvent e) {
            if(popupTable != null && popupColumnIndex != -1) {
                ((GridColumn2)popupTable.getColumnModel().getColumn(popupColumnIndex)).setAlignment(alignment);
                repaint();
            }
        }
    }

    class ColumnSelectAction extends BasicAction
    {
        ColumnSelectAction()
        {
            super(resourceBundle.getString(COLUMN_SELECT_ACTION), null);
        }

        public void actionPerformed(ActionEvent evt)
        {
            ColumnDialogPane.show(Grid.this);
        }
    }

    private class ColumnListener implements ListDataListener {
        public void intervalAdded(ListDataEvent listDataEvent) {
            final int index0 = listDataEvent.getIndex0();
            final int index1 = listDataEvent.getIndex1();
            final TableColumnModel cm = mainTable.getColumnModel();
            // New definitions are always appended to the scrollable table. Definitions with no
            // matching model column are logged and skipped.
            for (int i = index0; i <= index1; i++) {
                GridColumn colDef = gridDefinition.getColumnSpecs()[i];
                GridColumn2 tableColumn = getTableColumn(colDef, false);
                if (tableColumn != null) {
                    cm.addColumn(tableColumn);
                } else {
                    Debug.log("I think the column does not exist in model. " + colDef.getTableModelColumnName(), this);
                }
            }
            final TableColumnModelEvent tcme = new TableColumnModelEvent(cm, index0, index1);
            mainTable.columnAdded(tcme);
        }

        public void intervalRemoved(final ListDataEvent listDataEvent) {
        }

        public void contentsChanged(final ListDataEvent listDataEvent) {
        }
    }

    public void addTableColumnListener(final TableColumnModelListener tcml) {
        if (fixedTable != null) {
            fixedTable.getColumnModel().addColumnModelListener(tcml);
        }
        mainTable.getColumnModel().addColumnModelListener(tcml);
    }

    public void removeTableColumnListener(final TableColumnModelListener tcml) {
        if (fixedTable != null) {
            fixedTable.getColumnModel().removeColumnModelListener(tcml);
        }
        mainTable.getColumnModel().removeColumnModelListener(tcml);
    }

    public void makeDropTarget(final DropTargetListener listener) {
        new DropTarget(mainTable, listener);
        if (fixedTable != null) {
            new DropTarget(fixedTable, listener);
        }
    }

    public void scrollToRow(final int tableRowIndex) {
        final Rectangle cellRect = mainTable.getCellRect(tableRowIndex, 0, true);
        mainTable.scrollRectToVisible(cellRect);
    }

    public void removeSorting() {
        setColumnSort(-1, false);
    }

    public boolean isCellHeightResizingEnabled() {
        return cellHeightResizingEnabled;
    }

    public void setCellHeightResizingEnabled(boolean cellHeightResizingEnabled) {
        if (this.cellHeightResizingEnabled != cellHeightResizingEnabled) {
            final boolean oldValue = this.cellHeightResizingEnabled;
            this.cellHeightResizingEnabled = cellHeightResizingEnabled;
            firePropertyChange(CELL_HEIGHT_RESIZING_ENABLED_PROPERTY, oldValue, cellHeightResizingEnabled);
        }
    }
    /**
     * @return - the height of the grid in pixels.
     */
    public int getGridHeight() {
        // Header height plus every row at the default height, plus 4 pixels. For example, 20 rows
        // of 18 pixels under a 22 pixel header gives 360 + 22 + 4 = 386. Per-row heights are not
        // counted.
        return mainTable.getRowHeight() * mainTable.getRowCount() +     
                mainTable.getTableHeader().getHeight() + 4;         // Without the + 4, there is not enough room for scrolling.
    }
    public int getGridRowMinimumHeight() {
        return minimumRowHeight;
    }
    
    /**
     * @return whether or not an UI control is showing the filter menu.
     */
    public boolean isFilterPopUpShowing() {
        for (JMenuItem item : filterMap.values()) {
           if (!item.isEnabled()) {
               return true;
           }
        }
        return false;
    }
    public void filterPopupEvent() {
        // Uses this Grid as the old value and null as the new one, so the two always differ and
        // the event is always delivered.
        firePropertyChange(FILTER_POPUP, this, null);
        
    }

    protected TableColumnModel getColumnModel() {
        return mainTable.getColumnModel();
    }

    FilteredSortedTableModel getMappedTableModel() {
   		return mappedTableModel;
    }

    public boolean isRowResizing() {
    	return tableCellResizer.isResizing();
    }

    public void setSelectionModel(ListSelectionModel model) {
        mainTable.setSelectionModel(model);
        if (fixedTable != null) {
            fixedTable.setSelectionModel(model);
        }
    }

	public TableUI getTableUI() {
		return mainTable.getUI();
	}

    public void setGridLinesPainted(boolean horLinesVisible, boolean verLinesVisible) {
        if (fixedTable != null) {
            fixedTable.setShowVerticalLines(verLinesVisible);
            fixedTable.setShowHorizontalLines(horLinesVisible);
        }
        mainTable.setShowVerticalLines(verLinesVisible);
        mainTable.setShowHorizontalLines(horLinesVisible);
    }

    public void setTerminateEditOnFocusLost(boolean val) {
        if (fixedTable != null) {
            fixedTable.putClientProperty("terminateEditOnFocusLost", val);
        }
        if (mainTable != null) {
            mainTable.putClientProperty("terminateEditOnFocusLost", val);

        }
    }
}
