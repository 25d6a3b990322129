package com.peltalor.generalgui.ui.shared;

import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.util.Disposable;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * A grid showing an AbstractCompoundObjectTableModel: rows of compound objects, which expand into
 * their sub objects when the expand column of their row is clicked. A right click shows the
 * context menu of the grid, when it has one.
 */
public abstract class AbstractCompoundObjectGrid extends ProMarkGrid implements GridListener, Disposable
{
	/**
	 * The menu shown on a right click, null for none. Subclasses build it (often on first use).
	 */
	protected JPopupMenu contextMenu;

	/**
	 * The (view) column whose clicks expand and collapse compound rows, -1 for none.
	 */
	private int expandColumn = -1;

	public AbstractCompoundObjectGrid(CellStyle gridDefinition, AbstractCompoundObjectTableModel model)
	{
		super(gridDefinition, model);
		// Removed again in dispose.
		addGridListener(this);
	}

	public AbstractCompoundObjectTableModel getCompoundModel()
	{
		return (AbstractCompoundObjectTableModel) getModel();
	}

	/**
	 * @param column the view column whose clicks expand and collapse compound rows, -1 for none.
	 */
	public void setExpandColumn(int column)
	{
		expandColumn = column;
	}

	public int getExpandColumn()
	{
		return expandColumn;
	}

	/**
	 * Whether the (compound) row is expanded into its sub objects.
	 */
	public boolean isRowExpandable(int row)
	{
		// The view row is turned into a model row, and one outside the model is taken as no row.
		int modelRow = viewRowToModelRow(row);
		return modelRow >= 0 && modelRow < getCompoundModel().getRowCount() && getCompoundModel().isExpanded(modelRow);
	}

	/**
	 * Expands the compound row into its sub objects, or collapses it.
	 */
	public void setRowExpanded(int row, boolean expanded)
	{
		int modelRow = viewRowToModelRow(row);
		// Rows that are not compound, and rows outside the model, are ignored.
		if (modelRow >= 0 && modelRow < getCompoundModel().getRowCount() && getCompoundModel().isCompound(modelRow))
		{
			getCompoundModel().setExpanded(modelRow, expanded);
		}
	}

	/**
	 * Whether the row, or the head row of the object it belongs to, is selected.
	 */
	public boolean isHeadRowSelected(int row)
	{
		if (isRowSelected(row))
		{
			return true;
		}
		int modelRow = viewRowToModelRow(row);
		if (modelRow < 0 || modelRow >= getCompoundModel().getRowCount())
		{
			return false;
		}
		// A sub row counts as selected when the head row of its object is selected. A head index
		// below 0 means it has none.
		int headRow = getCompoundModel().getEntry(modelRow).getHeadRowIndex();
		return headRow >= 0 && isRowSelected(modelRowToViewRow(headRow));
	}

	/**
	 * A click on a cell: a left click on the expand column expands or collapses a compound row, a
	 * right click shows the context menu.
	 */
	protected void handleCellClick(GridEvent ev)
	{
		// The menu position comes from the mouse event, so a right click without one shows
		// nothing.
		if (ev.getType() == GridEvent.RIGHT_CLICK && ev.getInputEvent() instanceof MouseEvent)
		{
			showContextMenu((MouseEvent) ev.getInputEvent());
		}
		else if (ev.getType() == GridEvent.LEFT_CLICK && ev.getColumn() == expandColumn && ev.getRow() >= 0)
		{
			int modelRow = viewRowToModelRow(ev.getRow());
			if (modelRow >= 0 && getCompoundModel().isCompound(modelRow))
			{
				// Flips the row to the opposite of its current state.
				setRowExpanded(ev.getRow(), !isRowExpandable(ev.getRow()));
			}
		}
	}

	/**
	 * Called when the selected rows change; the rows are painted again, since their colours follow
	 * the selection of their head row.
	 */
	protected void onRowSelectionChanged(GridEvent ev)
	{
		// The whole grid is repainted, because rows whose head row changed selection must repaint
		// too.
		repaint();
	}

	/**
	 * Shows the context menu at the mouse, when the grid has one.
	 */
	protected void showContextMenu(MouseEvent e)
	{
		if (contextMenu != null)
		{
			contextMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * Tells the user why an action on the grid failed.
	 */
	protected void showErrorMessage(String message)
	{
		DialogPane.showMessageDialog(this, message);
	}

	public void gridRowSelectionChanged(GridEvent event)
	{
		onRowSelectionChanged(event);
	}

	public void gridFocusCellChanged(GridEvent event)
	{
		repaint();
	}

	public void gridActiveCellChanged(GridEvent event)
	{
		repaint();
	}

	public void gridCellClicked(GridEvent event)
	{
		handleCellClick(event);
	}

	public void gridCellDoubleClicked(GridEvent event)
	{
		handleCellClick(event);
	}

	public void dispose()
	{
		removeGridListener(this);
		if (contextMenu != null)
		{
			// The menu is hidden if it is showing. It is kept, so a later call to showContextMenu
			// would still work.
			contextMenu.setVisible(false);
		}
	}
}
