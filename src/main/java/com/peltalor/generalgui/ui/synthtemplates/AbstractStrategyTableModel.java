package com.peltalor.generalgui.ui.synthtemplates;

import com.peltalor.api.Tradable;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Model of the table showing the strategy templates of a template manager window. Its
 * operations are the ones the window's actions, selection and drops call.
 */
public abstract class AbstractStrategyTableModel extends AbstractTableModel {

    /**
     * Reads the templates again from their source, dropping unsaved changes.
     */
    public abstract void reloadTemplates();

    /**
     * Sorts the templates by the given column.
     */
    public abstract void setTemplateEnabled(int column, boolean isAscending);

    /**
     * Inserts a new template at the given position, or at the end if the position is out of
     * range.
     */
    public abstract void moveTemplateDown(int index);

    /**
     * Creates a copy of the template linked to the one at the given position.
     */
    public abstract void moveTemplateUp(int index);

    /**
     * Removes the template at the given position if it is not saved yet.
     */
    public abstract void duplicateTemplate(int index);

    /**
     * Saves the given template.
     * @return true if the change was successful
     */
    public abstract boolean addTemplate(StrategyTemplate template);

    /**
     * Saves the template at the given position.
     * @return true if the change was successful
     */
    public abstract boolean saveTemplate(int index);

    /**
     * @return the template at the given position, or <code>null</code> if there is none
     */
    public abstract StrategyTemplate getTemplate(int index);

    /**
     * @return all templates of the table
     */
    public abstract List getTemplates();

    /**
     * Shows the legs of the template at the given row in the leg table.
     */
    public abstract void deleteTemplate(int row);

    /**
     * Marks the template at the given row as modified.
     */
    public abstract void insertTemplate(int row);

    /**
     * Tells why the given tradables cannot become legs of the template at the given row.
     * @return the message, or <code>null</code> if they can
     */
    public abstract <T extends Tradable> String describeTradables(int row, List<T> tradables);

    /**
     * Adds the tradable as a leg of the template at the given row.
     */
    public abstract void setTradable(int row, Tradable tradable);

    /**
     * Removes the legs at the given leg table rows from the template at the given row.
     */
    public abstract void setLegIndices(int row, int[] legIndices);

    /**
     * @return the renderer of the column, or <code>null</code> for the default renderer
     */
    public abstract TableCellRenderer getColumnRenderer(int col, JTable table);

    /**
     * @return the editor of the column, or <code>null</code> for the default editor
     */
    public abstract TableCellEditor getColumnEditor(int col);

    /**
     * Row ranges are inclusive model rows, so inserting one template at index 4 is
     * fireRowsInserted(4, 4). Fire after the template list has changed, so the table reads the new
     * rows.
     */
    protected void fireRowsInserted(int firstRow, int lastRow) {
        fireTableRowsInserted(firstRow, lastRow);
    }

    /**
     * Inclusive range of model rows whose templates changed in place; the row count must stay the
     * same.
     */
    protected void fireRowsUpdated(int firstRow, int lastRow) {
        fireTableRowsUpdated(firstRow, lastRow);
    }

    /**
     * Fire after the templates are removed. The table then shifts or drops the selection of those
     * rows.
     */
    protected void fireRowsDeleted(int firstRow, int lastRow) {
        fireTableRowsDeleted(firstRow, lastRow);
    }

    /**
     * Row and column are model indices of the one cell whose value changed.
     */
    protected void fireCellUpdated(int row, int column) {
        fireTableCellUpdated(row, column);
    }
}
