/*
 * Chooses the color pair for each cell of the messages grid: any selected cell gets one fixed
 * pair, and every other cell gets the colors MessageColors picks for that row's message, given
 * whether the cell is in the text column and whether its view row is even.
 */
package com.peltalor.tools.messages;

import com.peltalor.eetrader.ui.message.MessageColors;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.swingext.guigrid.FilterGrid;
import com.peltalor.util.compound.CompoundRowLocator;

import java.awt.Color;

import javax.swing.JTable;

public class MessageColorRule extends CompoundRowLocator {

    /**
     * Fixed pair returned for every selected cell, whatever message the row holds.
     */
    private static final Color[] SELECTED_COLOR = new Color[]{Color.WHITE, Color.DARK_GRAY};

    @Override
    public Color[] getColors(JTable table, Object colObj, int row, int column, boolean isSelected, boolean hasFocus) {

        Grid grid = FilterGrid.getGrid(table);

        // Converted to a model column because TEXT_COLUMN_INDEX is a MessageTableModel index, not
        // a view index.
        int modelCol = grid.viewColumnToModelColumn(column);
        int modelRow = grid.viewRowToModelRow(row);

        MessageTableModel model = (MessageTableModel) grid.getModel();

        if (isSelected) {
            return SELECTED_COLOR;
        }
        boolean isTextColumn = modelCol == MessageTableModel.TEXT_COLUMN_INDEX;
        // Striping uses the view row rather than modelRow, so colors alternate by on-screen
        // position.
        boolean isEvenRow = row % 2 == 0;
        return MessageColors.selectColors(model.getMessageAt(modelRow), isTextColumn, isEvenRow);
    }
}
