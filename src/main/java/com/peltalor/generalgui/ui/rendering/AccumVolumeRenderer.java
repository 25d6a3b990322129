/*
 * Cell renderer that shows the summed volume of a Price array. After normal painting, it outlines
 * the cell with a yellow-to-black gradient border when the content is wider than the cell.
 * setValue turns the array into an Integer total, or null, before handing it to the base renderer.
 * paintComponent then measures the resulting text and icon against the cell width.
 */
package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.Price;
import com.peltalor.swingext.tree.BaseTreeCellRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JTable;

public class AccumVolumeRenderer extends BaseTreeCellRenderer
{
	private static final long serialVersionUID = 8282939487278177941L;

	/**
	 * Filled by getInsets on each paint, so no new Insets is allocated per repaint.
	 */
	private final Insets tempInsets = new Insets(0,0,0,0);
	
	@Override
	protected void setValue(Object value)
	{
		if (value instanceof Price[])
		{
			Price[] prices = (Price[]) value;
			// A null last slot makes the whole cell empty, even when earlier slots hold prices.
			if (prices[prices.length-1] == null)
			{
				value = null;
			}
			else
			{
				int totalVol = 0;
				// Sums volumes up to the first null slot; for example, volumes 5, 3 and 0 give 8.
				for (int ix=0;ix<prices.length && prices[ix] != null;ix++) totalVol += prices[ix].getVolume();
				// A zero total shows as an empty cell instead of 0.
				value = totalVol == 0? null : totalVol;
			}
		}
		super.setValue(value);
	}

	@Override
	protected void configureCell(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.configureCell(table, value, isSelected, hasFocus, row, column);
	}

	@Override
	public void setHorizontalAlignment(int alignment)
	{
		super.setHorizontalAlignment(alignment);
	}

	@Override
	public void setMargin(Insets m)
	{
		super.setMargin(m);
	}

	/**
	 * Paints the cell and outlines it when its content is wider than the cell.
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		int textLength = 0;
		FontMetrics fontMetrics = super.getFontMetrics(getFont());
		
		Icon icon = getIcon();
		if (icon != null)
		{
			textLength += icon.getIconWidth();
		}
		
		String text = getText();
		if (text != null)
		{
			textLength += fontMetrics.stringWidth(text);
		}
		
		Insets insets = getInsets(tempInsets);
		
		Insets margin = getMargin();
		
		// The 2-pixel slack ignores tiny overflows; with a width of 50, only a total of 53 or more
		// draws the outline.
		if (textLength+
		        insets.left+insets.right+
		        margin.left+margin.right > getWidth() + 2)
		{
            // Cyclic gradient that repeats every tenth of the cell's width and height.
            GradientPaint gpaint = new GradientPaint(0, 0, Color.YELLOW,
                    getWidth() / 10, getHeight() / 10, Color.BLACK, true);

			Graphics2D g2d = (Graphics2D) g;
			g2d.setPaint(gpaint);
			g2d.setStroke(new BasicStroke(3f));
			g2d.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}
}
