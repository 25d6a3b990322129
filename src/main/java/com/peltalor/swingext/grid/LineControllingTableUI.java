/*
 * Paints a JTable using row and cell rules from a GridTableModel. Grid lines are drawn first over
 * the clipped range, then the cells, then any column being dragged. In left-to-right tables, rows
 * the model reports as selectable are drawn as full-width gradient bands with a bold label instead
 * of cells. Selecting such a row lays a shared JTextField over it so the label can be typed. The
 * text is written back when another label edit starts, or when a later paint reaches a selected
 * normal row while the edit is open. Non-editable cells are filled with the table background and
 * stretched over shared grid lines, so runs of them read as one blank area.
 */
package com.peltalor.swingext.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import com.peltalor.swingext.table.FilteredSortedTableModel;

/**
 * Built around the GridTableModel that decides which rows are label rows, which cells are editable
 * and where horizontal grid lines are left out; the inherited table and rendererPane fields are
 * used throughout.
 */
public class LineControllingTableUI extends BasicTableUI
{
	/**
	 * Queried with model row indexes in most places, but drawGridLines passes view row indexes to
	 * isCellHighlighted.
	 */
	private GridTableModel cellRules;
	/**
	 * View index of the label row whose text is currently in editor, or -1 when no label edit is
	 * open.
	 */
	private int editRow=-1;
	/**
	 * Pixel offset shared by the painted label text and the editor's left edge, so both line up.
	 */
	private int textMargin=5;
	private JTextField editor;  //editor for the label of a blank row
	
	/**
	 * The editor is borderless and bold so that, laid over a label row, it matches the painted
	 * label.
	 */
	public LineControllingTableUI(GridTableModel cellRules)
	{
		super();
		this.cellRules = cellRules;
		editor = new JTextField();
		editor.setBorder(BorderFactory.createEmptyBorder());
		editor.setFont(editor.getFont().deriveFont(Font.BOLD));
		editor.setHorizontalAlignment(JTextField.LEFT);
	}
	
	@Override
	public void paint(Graphics g, JComponent c) 
	{
        if (table.getRowCount() <= 0 || table.getColumnCount() <= 0) 
        {
            return;  //If I draw grid lines on zero data, I get superfluous lines
        }
        Rectangle clip = g.getClipBounds();

        // The clip's first and last pixels (inclusive, hence the -1) are mapped to rows and
        // columns so only the damaged range is painted.
        Point upperLeft = clip.getLocation();
        Point lowerRight =
            new Point(clip.x + clip.width - 1, clip.y + clip.height - 1);

        int rMin = table.rowAtPoint(upperLeft);
        int rMax = table.rowAtPoint(lowerRight);
        // This should never happen (as long as our bounds intersect the clip,
        // which is why we bail above if that is the case).
        if (rMin == -1) 
        {
            rMin = 0;
        }
        // If the table does not have enough rows to fill the view we'll get 
        // -1. (We could also get -1 if our bounds don't intersect the clip,
        // which is why we bail above if that is the case).
        // Replace this with the index of the last row.
        if (rMax == -1) 
        {
            rMax = table.getRowCount()-1;
        }

        boolean ltr = table.getComponentOrientation().isLeftToRight();

        // In right-to-left layout column 0 is at the right, so the lower-right corner gives the
        // lowest column index.
        int cMin = table.columnAtPoint(ltr ? upperLeft : lowerRight);
        int cMax = table.columnAtPoint(ltr ? lowerRight : upperLeft);
        // This should never happen.
        if (cMin == -1) 
        {
            cMin = 0;
        }
        // If the table does not have enough columns to fill the view we'll get 
        // -1. 
        // Replace this with the index of the last column.
        if (cMax == -1) 
        {
            cMax = table.getColumnCount()-1;
        }

        //draw the grid lines first, then the cells
        drawGridLines(g, rMin, rMax, cMin, cMax);
        // Cells come after the lines so that cell fills, which drawCell can enlarge by a pixel or
        // two, cover lines that should not show.
        paintCells(g, rMin, rMax, cMin, cMax);
    }

	//adapted from BasicTableUI
	private void paintCells(Graphics g, int rMin, int rMax, int cMin, int cMax) 
	{
	    // The dragged column is skipped in the main loops and painted once at the end, shifted by
	    // the drag distance.
	    JTableHeader header = table.getTableHeader();
	    TableColumn draggedColumn = (header == null) ? null :
	                                        header.getDraggedColumn();

	    TableColumnModel cm = table.getColumnModel();
	    int columnMargin = cm.getColumnMargin();

	    if (table.getComponentOrientation().isLeftToRight()) 
	    {
	    	for(int row = rMin; row <= rMax; row++) 
	    	{
	    		TableModel model = table.getModel();
	    		// The view row is converted to a model row; with a FilteredSortedTableModel its
	    		// own mapping replaces the converted index.
	    		int modelRow = table.convertRowIndexToModel(row);
	    		if(model instanceof FilteredSortedTableModel)
	    		{
	    			modelRow = ((FilteredSortedTableModel)model).mappedRowToRealRow(row);
	    		}
	    		// cellRect starts at column cMin; its x advances by each column's full width while
	    		// its width leaves out the column margin.
	    		Rectangle cellRect = table.getCellRect(row, cMin, false);	    		
	    		// The selectable check here uses the model row, as drawCell does.
	    		if(cellRules.isRowSelectable(modelRow))
	    		{
	    			paintBlankRow(g, row, modelRow);
	    		}
	    		else
	    		{
	    			for(int column = cMin; column <= cMax; column++) 
	    			{
	    				// Reaching the selected row here means it is a normal row, so an open
	    				// label edit belongs to a row that is no longer selected: its text is
	    				// stored and the editor detached before the cell is drawn.
	    				if(row == table.getSelectedRow() && editRow >= 0)
	    				{
	    					commitEdit();
	    					editRow = -1;
	    					table.remove(editor); //free for gc
	    				}
	    				
	    				TableColumn aColumn = cm.getColumn(column);
	    				int columnWidth = aColumn.getWidth();
	    				cellRect.width = columnWidth - columnMargin;
	    				if (aColumn != draggedColumn) 
	    				{
	    					//paint the cell
	    					drawCell(g, cellRect, row, column, modelRow, table.getColumnModel().getColumn(column).getModelIndex());
	    				}
	    				cellRect.x += columnWidth;
	    			}
	    		}
	    	}
	    } 
	    else 
	    {
	    	// In right-to-left layout every row goes through drawCell, and modelRow starts as the
	    	// view index unless a FilteredSortedTableModel maps it.
	    	for(int row = rMin; row <= rMax; row++) 
	    	{
	    		Rectangle cellRect = table.getCellRect(row, cMin, false);
	    		TableColumn aColumn = cm.getColumn(cMin);
	    		int modelRow = row;
	    		TableModel model = table.getModel();
	    		if(model instanceof FilteredSortedTableModel)
	    		{
	    			modelRow = ((FilteredSortedTableModel)model).mappedRowToRealRow(row);
	    		}
	    		if (aColumn != draggedColumn) 
	    		{
	    			//paint cell
	    			int modelColumn = aColumn.getModelIndex();
	    			int columnWidth = aColumn.getWidth();
	    			cellRect.width = columnWidth - columnMargin;
	    			drawCell(g, cellRect, row, cMin, modelRow, modelColumn);
	    		}
	    		for(int column = cMin+1; column <= cMax; column++) 
	    		{
	    			int modelColumn = table.getColumnModel().getColumn(column).getModelIndex();
	    			aColumn = cm.getColumn(column);
	    			int columnWidth = aColumn.getWidth();
	    			cellRect.width = columnWidth - columnMargin;
	    			// Columns after cMin move left: if cMin's rect is at x=300 and the next column
	    			// is 80 wide, that cell is drawn at x=220.
	    			cellRect.x -= columnWidth;

	    			if (aColumn != draggedColumn) 
	    			{
	    				//paint cell
	    				drawCell(g, cellRect, row, column, modelRow, modelColumn);
	    			}
	    		}
	    	}
	    }

	    // Paint the dragged column if we are dragging.
	    if (draggedColumn != null) 
	    {
	    	// header is non-null here, because draggedColumn is only set when a header exists.
	    	paintColumn(g, rMin, rMax, draggedColumn, header.getDraggedDistance());
	    }
            
        // Components placed in the shared rendererPane while painting are detached once all cells
        // are drawn.
        rendererPane.removeAll();
	}

	//adapted from BasicTableUI
	private void paintColumn(Graphics g, int rMin, int rMax, 
            TableColumn draggedColumn, int distance) 
	{
        int column = indexOfColumn(draggedColumn);
        Rectangle firstRect = table.getCellRect(rMin, column, true);
        Rectangle lastRect = table.getCellRect(rMax, column, true);
        Rectangle dragRect = firstRect.union(lastRect);
        
        // The column's home area is cleared to the parent's background, then an equal area shifted
        // by distance is filled with the table background, so the gap left behind shows through.
        g.setColor(table.getParent().getBackground());
        g.fillRect(dragRect.x, dragRect.y, dragRect.width, dragRect.height);

        dragRect.x += distance;
        g.setColor(table.getBackground());
        g.fillRect(dragRect.x, dragRect.y, dragRect.width, dragRect.height);
        if (table.getShowVerticalLines()) 
        {
            g.setColor(table.getGridColor());
            int x1 = dragRect.x;
            int y1 = dragRect.y;
            int x2 = x1 + dragRect.width - 1;
            int y2 = y1 + dragRect.height - 1;
            // Left
            g.drawLine(x1-1, y1, x1-1, y2);
            // Right
            g.drawLine(x2, y1, x2, y2);
        }
        for(int row = rMin; row <= rMax; row++) 
        {
            // Each cell of the dragged column is drawn shifted by distance, with its row mapped
            // the same way as in the right-to-left loop.
            int modelColumn = table.getColumnModel().getColumn(column).getModelIndex();
            
    		TableModel model = table.getModel();
    		int modelRow = row;
    		if(model instanceof FilteredSortedTableModel)
    		{
    			modelRow = ((FilteredSortedTableModel)model).mappedRowToRealRow(row);
    		}
            
            Rectangle r = table.getCellRect(row, column, false);
            r.x += distance;
            drawCell(g, r, row, column, modelRow, modelColumn);

            if (table.getShowHorizontalLines()) 
            {
                g.setColor(table.getGridColor());
                r = table.getCellRect(row, column, true);
                r.x += distance;
                int x1 = r.x;
                int y1 = r.y;
                int x2 = x1 + r.width - 1;
                int y2 = y1 + r.height - 1;
                g.drawLine(x1, y2, x2, y2);
            }
        }
    }
	/**
	 * Compares by identity and returns -1 when the column is not in the column model.
	 */
	private int indexOfColumn(TableColumn targetColumn) {
        int cc = table.getColumnModel().getColumnCount();
        for (int column = 0; column < cc; column++) {
            TableColumn col = table.getColumnModel().getColumn(column);
            if (col == targetColumn) {
                return column;
            }
        }
        return -1;
    }

	private void drawGridLines(Graphics g, int rMin, int rMax, int cMin, int cMax)
    {
        g.setColor(table.getGridColor());

        // The union spans all cells, spacing included, from (rMin, cMin) to (rMax, cMax).
        Rectangle minCell = table.getCellRect(rMin, cMin, true);
        Rectangle maxCell = table.getCellRect(rMax, cMax, true);
        Rectangle damagedArea = minCell.union( maxCell );

        if (table.getShowHorizontalLines()) 
        {
            int tableWidth = damagedArea.x + damagedArea.width;
            int y = damagedArea.y;
            for (int row = rMin; row <= rMax; row++) 
            {
                // The line sits on the last pixel of each row: with damagedArea.y 0 and rows 16
                // high, lines fall at y=15 and y=31.
                y += table.getRowHeight(row);
                // No line is drawn under a row when the next row is highlighted in column 0;
                // drawCell grows that row's cells by one pixel into the gap.
                if(!cellRules.isCellHighlighted(row + 1, 0))
                {
                	g.drawLine(damagedArea.x, y - 1, tableWidth - 1, y - 1);                	
                }
            }
        }
        if (table.getShowVerticalLines()) 
        {
            TableColumnModel cm = table.getColumnModel();
            int tableHeight = damagedArea.y + damagedArea.height;
            int x;
            if (table.getComponentOrientation().isLeftToRight()) 
            {
                x = damagedArea.x;
                for (int column = cMin; column <= cMax; column++) 
                {
                    int w = cm.getColumn(column).getWidth();
                    x += w;
                    // Vertical lines run from y=0, not from damagedArea.y, down to the bottom of
                    // the damaged area.
                    g.drawLine(x - 1, 0, x - 1, tableHeight - 1);
                }
            } 
            else 
            {
                // Right-to-left lines start at the right edge; each column but cMax draws at x-1,
                // while the leftmost column's edge is drawn at x itself.
                x = damagedArea.x + damagedArea.width;
                for (int column = cMin; column < cMax; column++) {
                    int w = cm.getColumn(column).getWidth();
                    x -= w;
                    g.drawLine(x - 1, 0, x - 1, tableHeight - 1);
                }
                int w = cm.getColumn(cMax).getWidth();
                x -= w;
                g.drawLine(x, 0, x, tableHeight - 1);
            }
        }
    }

	private void paintBlankRow(Graphics g, int row, int modelRow) 
	{
		// Green is used when the table is not a GridTable or its blank line color is null.
		Color blankLineColor = Color.GREEN;
		Graphics2D g2d = (Graphics2D)g;
		Rectangle bounds = table.getBounds();
		Rectangle cellRect = table.getCellRect(row, 0, false);
		if(table instanceof GridTable)
		{
			blankLineColor = ((GridTable)table).getBlankLineColor();
		}
		if(blankLineColor == null)
		{
			blankLineColor = Color.GREEN;
		}
		GradientPaint paint = new GradientPaint(cellRect.x, cellRect.y, Color.WHITE, cellRect.x, cellRect.y + cellRect.height, blankLineColor);
		//gradient from white at the top down to the blank line color
		g2d.setPaint(paint);

		// setColor replaces the gradient paint, so a selected label row is filled flat with the
		// selection background.
		if(row == table.getSelectedRow())
		{
			g2d.setColor(table.getSelectionBackground());
		}
		// The fill spans the whole table width from column 0, whatever the clip or column count.
		g2d.fillRect(cellRect.x, cellRect.y, bounds.width, cellRect.height);

		String desc = cellRules.getRowLabel(modelRow);

		if(row == table.getSelectedRow())
		{			
			//beginning edit of label for blank line
			if(editRow != row)
			{
				beginEdit(row, modelRow, g2d.getFont());
			}
		}
		else if(desc != null && !desc.isEmpty())
		{
	    	g2d.setColor(Color.BLACK);		    	

	    	g2d.setFont(g.getFont().deriveFont(Font.BOLD));
	    	FontMetrics fontMetrics = g2d.getFontMetrics();
	    	//offset row label by the text margin
	    	g2d.drawString(desc, textMargin, ((cellRect.y + table.getRowMargin()) + cellRect.height + 1 - fontMetrics.getDescent()));
		}
	}

	//commit row label for blank row
	private void commitEdit()
	{
		// Nothing to store when no label edit is open.
		if(editRow < 0)
		{
			return;
		}
		// The row is mapped the same way as in paintCells, so the text goes to the model row that
		// was painted.
		int modelRow = table.convertRowIndexToModel(editRow);
		TableModel model = table.getModel();
		if(model instanceof FilteredSortedTableModel)
		{
			modelRow = ((FilteredSortedTableModel)model).mappedRowToRealRow(editRow);
		}
		cellRules.setRowLabel(modelRow, editor.getText());
	}
	
	//begin edit, add editor to table
	private void beginEdit(int row, int modelRow, Font font)
	{
		// Any other row's pending text is stored first, so moving straight from one label row to
		// another keeps the first row's text.
		commitEdit();
		editRow = row;
		Rectangle cellRect = table.getCellRect(row, 0, false);
		// The editor covers the row from the text margin across the table width, at the row's cell
		// height.
		editor.setBounds(cellRect.x + textMargin, cellRect.y, table.getWidth(), cellRect.height);
		//uses table's selection background and foreground
		editor.setBackground(table.getSelectionBackground());
		editor.setForeground(table.getSelectionForeground());
		editor.setText(cellRules.getRowLabel(modelRow));
		editor.setFont(font.deriveFont(Font.BOLD));
		editor.validate();
		// Once added as a child of the table it can take keyboard input; paintCells or
		// removeEditor takes it off again.
		table.add(editor);
	}
	
	private void drawCell(Graphics g, Rectangle cellFrame,
            int row, int column, int modelRow, int modelColumn) 
	{
		if(cellRules.isEditableCell(modelRow, modelColumn))
		{
			// When the table's own cell editor is active on this cell, its component is moved onto
			// the frame and nothing is rendered.
			if(table.isEditing() && 
	    		table.getEditingRow() == row && 
	    		table.getEditingColumn() == column)
			{
				Component component = table.getEditorComponent();
		    	component.setBounds(cellFrame);
		    	component.validate();
		    }
			else
			{
				// Label rows are painted whole by paintBlankRow, so their cells draw nothing here.
				if(cellRules.isRowSelectable(modelRow))
				{
					//row label, or cannot be selected
					return;
				}
				if(cellRules.isCellHighlighted(modelRow + 1, 0))
				{
					//no grid line is drawn below this row, so cover it
					cellFrame.height++;
				}
				// The cell is drawn by its renderer through rendererPane, which is emptied again
				// at the end of paintCells.
				TableCellRenderer renderer = table.getCellRenderer(row, column);
     	   		Component component = table.prepareRenderer(renderer, row, column);
     	   		rendererPane.paintComponent(g, component, table, cellFrame.x, cellFrame.y, cellFrame.width, cellFrame.height, true);
			}
		}
		else
		{
			//blank out the cell, extending over the grid lines shared with other non-editable cells
			g.setColor(table.getBackground());
			int x = cellFrame.x;
			int y = cellFrame.y;
			int width = cellFrame.width;
			int height = cellFrame.height;
			// Each side grows only where the neighbour is also non-editable: a frame
			// (100,32,79,15) with non-editable cells above and to the left is filled as
			// (98,31,81,16), hiding the lines between them.
			if(!cellRules.isEditableCell(modelRow - 1, modelColumn))
			{
				y--;
				height++;
			}
			if(!cellRules.isEditableCell(modelRow + 1, modelColumn))
			{
				height++;
			}
			// Horizontal neighbours are found by view column and converted to model columns; the
			// first and last view columns have no neighbour on that side.
			if(column < table.getColumnCount() - 1)
			{
				TableColumn nextColumn = table.getColumnModel().getColumn(column + 1);
				if(nextColumn != null)
				{
					int nextModelColumn = nextColumn.getModelIndex();
					if(!cellRules.isEditableCell(modelRow, nextModelColumn))
					{
						width += 2;
					}
				}
			}
			if(column > 0)
			{
				TableColumn previousColumn = table.getColumnModel().getColumn(column - 1);
				if(previousColumn != null)
				{
					int previousModelColumn = previousColumn.getModelIndex();
					if(!cellRules.isEditableCell(modelRow, previousModelColumn))
					{
						x -= 2;
						width += 2;
					}
				}
			}
			g.fillRect(x, y, width, height);
		}
	}
	
	/**
	 * Forgets the open label edit without storing its text; the editor stays attached to the
	 * table.
	 */
	public void cancelEdit() 
	{
		editRow = -1;
	}

	public void removeEditor() 
	{
		// Dropping editRow first means the text in the editor is discarded, not stored, before it
		// is detached.
		cancelEdit();
		table.remove(editor); //free for gc
	}

	public boolean hasEditorFocus() {
		return editor.isFocusOwner();
	}
}
