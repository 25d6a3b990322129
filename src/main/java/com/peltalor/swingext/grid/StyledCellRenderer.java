/*
 * Sets a cell's font, alignment and colours from its GridColumn2, column definition and style
 * before painting, and leaves columns of other types to IconTextCellRenderer. Selected, focused or
 * active cells whose definition asks for filling get selection colours; other cells resolve their
 * colours by priority, and edit-on-focus cells get focus colours last.
 */
package com.peltalor.swingext.grid;

import java.awt.Color;
import java.io.Serializable;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Base class for Styled cell renderers with colouring and text alignment attributes.
 */
public class StyledCellRenderer extends IconTextCellRenderer implements Serializable {
	/**
	 * True when the last configured GridColumn2 cell took the selection colours; reassigned on
	 * every such cell.
	 */
	protected boolean filled;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.peltalor.swingext.grid.IconTextCellRenderer#configureCell(javax.swing.JTable, java.lang.Object,
	 *      boolean, boolean, int, int)
	 */
	@Override
	protected void configureCell(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {

		setFont(table.getFont());

		TableColumn column = table.getColumnModel().getColumn(col);
		if (column instanceof GridColumn2) {

			GridColumn2 gridColumn = (GridColumn2) column;
			GridColumn gridDef = gridColumn.getDefinition();
			CellStyle gridStyle = gridColumn.getStyle();

			setHorizontalAlignment(gridColumn.getAlignment());

			boolean active = false;
			if (table instanceof GridTable) {
				active = ((GridTable) table).isCellActive(row, col);
			}

			// is this cell selected or active?
			if ((isSelected && gridDef.getFillsWhenSelected()) || (hasFocus && gridDef.getFillsWhenFocused())
			        || (active && gridDef.getFillsWhenActive())) {

				filled = true;
				Color bg = gridDef.getSelectedBackgroundColor();
				setBackground(bg != null ? bg : table.getSelectionBackground());
				Color fg = gridDef.getSelectedForegroundColor();
				setForeground(fg != null ? fg : table.getSelectionForeground());

			}
			else {
				filled = false;

				Color bg = gridDef.getBackgroundColor();
				Color fg = gridDef.getForegroundColor();

				// E.g. with mask 1, row 3 (3 & 1 = 1) takes the alternate colours and row 4 does
				// not; a mask of 0 never alternates.
				boolean alternate = ((row & gridStyle.getStateMask()) != 0);

				CellColorProvider colorProvider = gridColumn.getCellDecorator();
				if (colorProvider != null) {
					// Non-null entries override the definition's colours: index 0 is the
					// foreground, index 1 the background.
					Color cellColors[] = colorProvider.getColors(table, value, row, col, isSelected, hasFocus);
					if (cellColors[0] != null)
						fg = cellColors[0];
					if (cellColors[1] != null)
						bg = cellColors[1];
				}

				if (bg == null) {
					// The style applies only when neither the definition nor the provider gave a
					// colour, and the table's own colour applies after that.
					bg = alternate ? gridStyle.getAlternateBackgroundColor() : gridStyle.getBackgroundColor();
					if (bg == null)
						bg = table.getBackground();
				}

				if (fg == null) {
					fg = alternate ? gridStyle.getAlternateForegroundColor() : gridStyle.getForegroundColor();
					if (fg == null) {
						fg = table.getForeground();
					}
				}

				// set fg & bg
				setBackground(bg);
				setForeground(fg);
			}

			// set colors for cell if focused
			if (hasFocus && gridStyle.isEditOnFocus() && table.isCellEditable(row, col)) {
				// Runs after the colours above so that the focus colours take precedence.
				applyFocusColors(table, row, col);
			}

		}
		else {
			super.configureCell(table, value, isSelected, hasFocus, row, col);
		}

	}
}
