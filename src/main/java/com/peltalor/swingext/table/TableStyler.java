package com.peltalor.swingext.table;

import com.peltalor.util.font.FontFactory;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTable;

/**
 * Gives a plain JTable the look of the program's grids: the default font, rows 4 pixels higher
 * than the font, light grey grid lines, and a table filling the height of its scroll pane.
 */
public class TableStyler {

	private TableStyler() {
	}

	public static void applyStyle(JTable table) {
		Font font = FontFactory.getDefaultFont();
		table.setFont(font);
		table.setRowHeight(font.getSize() + 4);
		if (table.getTableHeader() != null)
			table.getTableHeader().setFont(font);
		table.setShowGrid(true);
		table.setGridColor(Color.lightGray);
		table.setFillsViewportHeight(true);
	}
}
