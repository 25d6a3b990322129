package com.peltalor.swingext.filteredgrid;

import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.GridColumn2;
import com.peltalor.swingext.grid.HeaderCellRenderer;
import com.peltalor.swingext.grid.StyledCellRenderer;
import com.peltalor.swingext.guigrid.FilterGrid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Header renderer in two rows: the column title (as the plain header renderer draws it) above,
 * and below it the filter area, showing what the column is filtered on. A click in the filter
 * area of a column with a filter opens its filter.
 */
public class DoubleHeaderRenderer extends StyledCellRenderer {

	/**
	 * One panel and label serve every header cell; each call refills them before the cell is
	 * painted.
	 */
	private final JPanel panel = new JPanel(new BorderLayout());
	private final JLabel filterLabel = new JLabel();

	public DoubleHeaderRenderer() {
		filterLabel.setOpaque(true);
		filterLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
		panel.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		Component title = HeaderCellRenderer.getInstance().getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		// Cleared on each call because the title component may differ from the one added last
		// time.
		panel.removeAll();
		panel.add(title, BorderLayout.CENTER);
		panel.add(filterLabel, BorderLayout.SOUTH);

		// A space rather than empty text keeps the filter row's height on columns without a
		// filter.
		String text = " ";
		TableColumn col = table.getColumnModel().getColumn(column);
		ColActionFilterFactory factory = col instanceof GridColumn2
				? ((GridColumn2) col).getDefinition().getColActionFilterFactory() : null;
		if (factory instanceof GridFilterFactory) {
			String display = ((GridFilterFactory) factory).getFilterDisplayValue(table.getModel());
			// A factory whose filter has no display value shows "(all)".
			text = display == null ? "(all)" : display;
		}
		filterLabel.setText(text);
		filterLabel.setFont(table.getFont());
		FilterGrid grid = FilterGrid.getGrid(table);
		// The mark is compared with the view column index passed in.
		boolean marked = grid != null && grid.getFilterMark() == column;
		filterLabel.setBackground(marked ? Color.yellow : table.getBackground());
		filterLabel.setForeground(table.getForeground());
		return panel;
	}

	/**
	 * @return whether the point lies in the filter area (the lower half) of the header of the
	 *         column at that view index
	 */
	public boolean isFilterHit(Point p, JTableHeader header, int viewColumn) {
		// columnAtPoint gives -1 for a point over no column.
		if (viewColumn < 0)
			return false;
		Rectangle r = header.getHeaderRect(viewColumn);
		// E.g. a header rect at y=0 with height 40 hits for y from 20 to 39.
		return r.contains(p) && p.y >= r.y + r.height / 2;
	}

	/**
	 * @return whether the point lies in the filter area of the column given, and the column has a
	 *         filter
	 */
	public boolean isColumnFilterHit(Point p, JTableHeader header, GridColumn2 column) {
		if (column.getDefinition().getColActionFilterFactory() == null)
			return false;
		// The column index comes from the point; the column passed only decides whether a filter
		// exists.
		return isFilterHit(p, header, header.columnAtPoint(p));
	}
}
