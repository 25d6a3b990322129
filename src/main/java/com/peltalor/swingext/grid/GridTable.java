package com.peltalor.swingext.grid;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import com.peltalor.swingext.table.ColumnSizer;
import com.peltalor.swingext.table.FilteredSortedTableModel;

/**
 * Table used for the fixed or the scrolling part of a Grid.
 */
@SuppressWarnings("serial")
class GridTable extends JTable {

	private Grid grid;
	private boolean fixedTable;
	private int activeRow = -1;
	private int activeColumn = -1;
	private boolean activeFilled;

	// internal sentinel: fit to the viewport when possible
	private int autoResizeMode = 32767;

	GridTable(Grid grid, boolean fixedTable) {

		this.grid = grid;
		this.fixedTable = fixedTable;
		enableEvents(AWTEvent.KEY_EVENT_MASK);
		setAutoCreateColumnsFromModel(false);
		setTransferHandler(new TableRowsTransferHandler());
		// ENTER is bound to a no-op, so it does not perform the default JTable move to the next
		// row.
		setUpEnterkey();
	}

	// binds ENTER to an action that does nothing
	private void setUpEnterkey() {
		final String enterKey = "ENTER";
		getActionMap().put(enterKey, new AbstractAction(enterKey) {
			@Override
			public void actionPerformed(ActionEvent e) { /* Do nothing */}
		});
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), enterKey);
	}

	/**
	 * Sets the autoresize mode of the table's grid, optionally ignoring intended mode computation
	 */
	public void setAutoResizeMode(int resizeMode, boolean force) {
		// The requested mode is kept even when it is the sentinel; the value passed to JTable is
		// computed from it.
		this.autoResizeMode = resizeMode;
		switch (resizeMode) {
		case AUTO_RESIZE_OFF:
		case AUTO_RESIZE_ALL_COLUMNS:
		case AUTO_RESIZE_LAST_COLUMN:
			super.setAutoResizeMode(resizeMode);
			break;

		case 32767: // sentinel, signal for internal computation
			if (!force) {
				// Without force, fit only when the preferred width is within the viewport; with
				// force, always fit.
				resizeMode = shouldFitToViewport() ? AUTO_RESIZE_ALL_COLUMNS : AUTO_RESIZE_OFF;
				super.setAutoResizeMode(resizeMode);
			}
			else
				super.setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
			break;

		// AUTO_RESIZE_NEXT_COLUMN, AUTO_RESIZE_SUBSEQUENT_COLUMNS and unknown values are stored
		// but not applied to JTable.
		default:
			break;
		}
	}

	/**
	 * Sets the autoresize mode.
	 */
	@Override
	public void setAutoResizeMode(int resizeMode) {
		setAutoResizeMode(resizeMode, false);
	}

	/**
	 * for auto-fit mode
	 */
	@Override
	public boolean getScrollableTracksViewportWidth() {
		boolean v;
		switch (autoResizeMode) {

		case AUTO_RESIZE_OFF:
			v = false;
			break;

		// enable internal computation only when necessary
		case 32767:
			// Recomputed on every layout query, so the table switches between fitting and
			// scrolling as the viewport width changes.
			boolean hwf = shouldFitToViewport();
			int mode = hwf ? AUTO_RESIZE_ALL_COLUMNS : AUTO_RESIZE_OFF;
			if (mode != super.getAutoResizeMode())
				super.setAutoResizeMode(mode);
			v = hwf;
			break;

		default:
			v = true;
			break;
		}
		return v;
	}

	@Override
	public void columnMarginChanged(ChangeEvent evt) {
		int prev = super.getAutoResizeMode();
		boolean resize = false;
		// While the user drags a column in sentinel mode, JTable resizing is turned off so the
		// other columns do not shrink.
		if (tableHeader != null && autoResizeMode == 32767) {
			GridColumn2 resizingColumn = (GridColumn2) tableHeader.getResizingColumn();
			resize = (resizingColumn != null && resizingColumn.isWidened());
			super.setAutoResizeMode(AUTO_RESIZE_OFF);
		}
		super.columnMarginChanged(evt);

		// restore the previous mode after a column was widened
		if (resize)
			super.setAutoResizeMode(prev);
	}

	protected boolean shouldFitToViewport() {
		if (getParent() instanceof JViewport) {
			int w = ((JViewport) getParent()).getWidth();
			// With no viewport parent the table never fits; a width equal to the viewport counts
			// as fitting.
			return (getPreferredSize().width <= w);
		}
		return false;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// fill the clip area with the parent's background before painting the table
		if (getParent() != null) {
			Rectangle clipRect = g.getClipBounds();
			g.setColor(getParent().getBackground());
			g.fillRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
		}

		super.paintComponent(g);
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	/**
	 * Draw the active cell.
	 */
	public void setActiveCell(int row, int column) {
		if (row != activeRow || column != activeColumn) {
			if (activeRow != -1 && activeColumn != -1)
				repaint(getCellRect(activeRow, activeColumn, true));
			activeRow = row;
			activeColumn = column;
			if (row != -1 && column != -1) {
				TableColumn col = getColumnModel().getColumn(column);
				// activeFilled becomes true when the column does not fill when active; it is
				// recomputed for every new active cell.
				activeFilled = col instanceof GridColumn2 && !((GridColumn2) col).getDefinition().getFillsWhenActive();
				repaint(getCellRect(activeRow, activeColumn, true));
			}
			else
				activeFilled = false;
		}
	}

	public int getActiveRow() {
		return activeRow;
	}

	public int getActiveColumn() {
		return activeColumn;
	}

	/**
	 * Return TRUE if the specified row and column is the active cell.
	 */
	public boolean isCellActive(int row, int column) {
		return row == activeRow && column == activeColumn;
	}

	/**
	 * Return true if the specified cell is active and filled.
	 */
	public boolean isActiveAndFilled(int row, int column) {
		return isCellActive(row, column) && activeFilled;
	}

	/**
	 * Returns null if the value cannot be read.
	 */
	@Override
	public Object getValueAt(int row, int column) {
		// Any failure reading the model, including an index out of range, yields null so rendering
		// continues.
		try {
			return super.getValueAt(row, column);
		}
		catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Test if the specified row and column is editable.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		// Edits need the grid definition, the column definition and the grid itself to allow them.
		if (grid.getGridDefinition().isEditOnFocus() && row != -1 && column != -1) {
			TableColumn col = getColumnModel().getColumn(column);
			if (col instanceof GridColumn2 && !((GridColumn2) col).getDefinition().isEditable()) {
				return false;
			}
			return grid.isCellEditable(this, row, column);
		}
		return false;
	}

	/**
	 * Resize all columns to fit their cell values.
	 */
	public int resizeColumns(boolean toMinimum) {
		return resizeColumns(getColumnModel(), toMinimum);
	}

	/**
	 * Resize the specified grid columns to fit their cell values.
	 */
	public int resizeColumns(TableColumnModel columnModel, boolean toMinimum) {
		ColumnSizer.packColumns(this, columnModel, toMinimum);
		return computeRowHeight();
	}

	@SuppressWarnings("javadoc")
	public int resizeColumn(TableColumn col, int columnIndex, boolean toMinimum) {
		ColumnSizer.packColumn(this, col, columnIndex, toMinimum);
		return computeRowHeight();
	}

	/**
	 * Rescale the column widths by the ratio of the average character widths of the new and the old font.
	 */
	public int rescaleColumns(TableColumnModel columnModel, Font oldFont, Font newFont) {
		if (columnModel == null)
			columnModel = getColumnModel();
		float p = ColumnSizer.getAverageCharWidth(oldFont);
		float c = ColumnSizer.getAverageCharWidth(newFont);
		// Ratio of the new to the old average character width; 8.0 / 6.4 = 1.25 turns a 100 pixel
		// column into 125.
		double s = c / p;
		@SuppressWarnings("unused")
        TableModel model = getModel();
		int cCount = columnModel.getColumnCount();

		for (int k = 0; k < cCount; k++) {
			TableColumn column = columnModel.getColumn(k);
			int w = (int) Math.ceil(column.getWidth() * s);
			column.setPreferredWidth(w);
			column.setWidth(w);
		}
		return computeRowHeight();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void sizeColumnsToFit(int resizingColumn) {
		// Skips fitting while the table has no valid width.
		if (getWidth() < 0)
			return;
		super.sizeColumnsToFit(resizingColumn);
	}

	/**
	 * Return the appropriate row height based on the default font.
	 */
	public int computeRowHeight() {
		return computeRowHeight(getFont());
	}

	/**
	 * Return the appropriate row height based on the input font.
	 */
	public int computeRowHeight(Font font) {
		FontMetrics fm = getFontMetrics(font);
		// Row height scales with the model's rank and weight; with ascent 12, leading 2, margin 1,
		// rank 2 and weight 1.0 the height is 30.
		return (int) ((fm.getMaxAscent() + fm.getLeading() + rowMargin) * getFontHeights() * getRowScalingFactor());
	}

	@Override
	public void resizeAndRepaint() {
		// Layout and repaint are skipped while the table is not showing.
		if (isShowing()) {
			super.resizeAndRepaint();
		}
	}

	@Override
	protected void configureEnclosingScrollPane() {
		// does nothing
	}

	@Override
	protected void unconfigureEnclosingScrollPane() {
		// does nothing
	}

	@Override
	protected void processKeyEvent(KeyEvent evt) {
		// move focus between the fixed and the scrolling table at their edges
		if (evt.getID() == KeyEvent.KEY_PRESSED && evt.getModifiers() == 0) {
			if (fixedTable && evt.getKeyCode() == KeyEvent.VK_RIGHT) {
				int r = getSelectionModel().getAnchorSelectionIndex();
				int col = getColumnModel().getSelectionModel().getAnchorSelectionIndex();
				// RIGHT on the last column of the fixed table, or LEFT on the first column of the
				// scrolling table, hands focus to the other table on the same row.
				if (r != -1 && col == getColumnModel().getColumnCount() - 1) {
					grid.moveFocusRight(r);
					evt.consume();
				}
			}
			else if (!fixedTable && evt.getKeyCode() == KeyEvent.VK_LEFT) {
				int r = getSelectionModel().getAnchorSelectionIndex();
				int col = getColumnModel().getSelectionModel().getAnchorSelectionIndex();
				if (r != -1 && col == 0) {
					grid.moveFocusLeft(r);
					evt.consume();
				}
			}
		}

		// still not consumed ?
		if (!evt.isConsumed()) {
			super.processKeyEvent(evt);
		}

	}

	/**
	 * Return the row height multiplier of the underlying numeric model, or 1.
	 */
	private int getFontHeights() {
		TableModel mdl = getModel();
		if (mdl instanceof FilteredSortedTableModel) {
			TableModel fts = ((FilteredSortedTableModel) mdl).getModel();
			if (fts instanceof NumericRecord) {
				return ((NumericRecord) fts).getRank();
			}
		}
		return 1;
	}

	/**
	 * Return the row scaling factor of the underlying numeric model, or 1.0.
	 */
	private double getRowScalingFactor() {
		double factor = 1.0;
		TableModel mdl = getModel();
		if (mdl instanceof FilteredSortedTableModel) {
			TableModel fts = ((FilteredSortedTableModel) mdl).getModel();
			if (fts instanceof NumericRecord) {
				factor = ((NumericRecord) fts).getWeight();
			}
		}
		return factor;
	}

	public Color getBlankLineColor() {
		return grid.getBlankLineColor();
	}
}
