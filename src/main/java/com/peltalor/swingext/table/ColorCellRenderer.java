/*
 * Renders a Color cell value as a swatch: a black-outlined box filled with the color and centered
 * in the cell, with the selection background behind it when the row is selected. One instance
 * serves every cell, so getTableCellRendererComponent stores the value and row height in fields
 * that paintComponent and getPreferredSize read afterwards.
 */
package com.peltalor.swingext.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ColorCellRenderer extends JComponent implements TableCellRenderer
{
    private Color color;
    private int   rowHeight;

    public Component getTableCellRendererComponent( JTable tbl, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Any non-Color value, null included, leaves color null, so only the empty outline is
        // painted.
        this.color = value instanceof Color ? (Color)value : null;
        this.rowHeight = tbl.getRowHeight();
        if (isSelected)
        {
            this.setBackground(tbl.getSelectionBackground());
            this.setOpaque(true);
        }
        else
        {
            this.setOpaque(false);
        }
        return this;
    }

    public void paintComponent(Graphics g)
    {
        Dimension dim = this.getSize();
        if  (this.isOpaque())
        {
            g.setColor(this.getBackground());
            g.fillRect(0, 0, dim.width, dim.height);
        }
        int height = dim.height - 4;
        // The box is inset 2 pixels and is at most twice as wide as it is tall; a 100x20 cell
        // gives height 16, width min(96, 32) = 32 and dx (100 - 32) / 2 = 34.
        int width = Math.min(dim.width - 4, 2 * height);
        g.setColor(Color.black);
        int dx = (dim.width - width) / 2;
        g.drawRect(dx, 2, width, height);
        if (this.color != null)
        {
            g.setColor(this.color);
            g.fillRect(dx + 1, 3, width - 1, height - 1);
        }
    }

    public Dimension getPreferredSize()
    {
        if (this.rowHeight > 0)
        {
            return new Dimension(2 * this.rowHeight, this.rowHeight);
        }
        // rowHeight stays 0 until the first render call, so this fixed size is used until then.
        return new Dimension(14, 14);
    }
}
