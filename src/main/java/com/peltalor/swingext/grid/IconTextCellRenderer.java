package com.peltalor.swingext.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * A lightweight TableCellRenderer that renders text, an Icon, or both.
 */

public class IconTextCellRenderer extends JComponent implements Serializable,
			TableCellRenderer
{
	/**
	 * An empty Border with a one pixel border.
	 */
	protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

	/**
	 * The number of pixels between the text and the icon
	 */
	protected static final int TEXT_ICON_GAP = 4;

	/**
	 * Read once from the default locale when the class loads; LEADING and TRAILING are resolved
	 * against this, not against the table's own component orientation.
	 */
	protected static final boolean isLeftToRight = ComponentOrientation
			.getOrientation(Locale.getDefault()).isLeftToRight();

	// The text to render; null when the value is an Icon.
	protected String text;

	// How the contents are aligned within the cell: SwingConstants.LEFT,
	// SwingConstants.CENTER, SwingConstants.RIGHT, SwingConstants.LEADING
	// or SwingConstants.TRAILING.
	protected int horizontalAlignment = SwingConstants.LEFT;

	// When SwingConstants.LEADING, left aligned text wider than the cell is
	// right justified.
	protected int textPosition = SwingConstants.TRAILING;

	// The space left inside the border around the contents.
	protected Insets margin = new Insets(2, 3, 2, 3);

	/**
	 * The icon to render, or null.
	 *
	 * @see #setIcon
	 * @see #getIcon
	 */
	protected Icon icon;

	/**
	 * Extra horizontal offset added before the icon.
	 */
	protected int iconTextGap = 0;

	/**
	 * Reused for size calculations to avoid allocation.
	 */
	protected Dimension cachedSize;

	/**
	 * The x position at which the icon was last painted, -1 if none.
	 */
	private int lastX = -1;

	// The color of the text.
	protected Color unselectedForeground;

	// The color of the text block.
	protected Color unselectedBackground;

	// The last Font used. This is used to determine when we should recompute
	// the fontMetrics.
	protected Font font;

	// The last FontMetrics used for figuring calculating the pref size.
	protected FontMetrics fontMetrics;

	// The JTable used
	protected JTable table;

	// The current column location
	private int column;

	// The current row location
	private int row;

	/**
	 * Creates an instance of <code>IconTextCellRenderer</code>.
	 */
	public IconTextCellRenderer()
	{
		// A single Dimension is reused by getPreferredSize and paintIconAndText, so callers must
		// not keep or change the returned size.
		cachedSize = new Dimension();
	}

	/**
	 * Implementation to support the TableCellRenderer
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean cellHasFocus, int row, int column)
	{
		// Each call reconfigures this one shared component for a different cell, so all per-cell
		// state must be reset here before painting.
		this.table = table;
		this.row = row;
		this.column = column;

		// The icon and gap are cleared first so a previous cell's icon never carries over when the
		// next value is text.
		this.icon = null;
		this.iconTextGap = 0;

		// The alignment is reset on each call because paintComponent overwrites LEADING and
		// TRAILING with LEFT or RIGHT.
		setHorizontalAlignment(getDefaultAlignment());
		// Colors and font are set before the value so that setValue and subclasses can read them.
		configureCell(table, value, isSelected, cellHasFocus, row, column);
		setValue(value);
		setFocusBorder(cellHasFocus);

		// Opaque only when the background differs from the table's.
		Color bg = getBackground();

		// With the table's own background the fill is skipped; a null background always counts as
		// opaque.
		setOpaque(bg == null || !bg.equals(table.getBackground()));
		return this;
	}

	/**
	 * Set the text property, this may be overridden in certain cases.
	 */
	protected void setText(final String in)
	{
		text = in;
	}

	/**
	 * Return the text value.
	 * This may be overridden in certain cases.
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * Sets the text or the icon from the cell value.
	 */
	protected void setValue(final Object value)
	{
		// An Icon value clears the text, and any other value clears the icon, so at most one is
		// set by this method.
		if (value instanceof Icon)
		{
			setText((String) null);
			setIcon((Icon) value);
		}
		else
		{
			setIcon((Icon) null);
			Object newValue = value;

			// Integers are formatted with the default number format
			if (value instanceof Integer)
			{
				// Only Integer gets grouping by the default locale, e.g. 12345 may show as
				// "12,345"; Long and Double fall through to toString.
				newValue = NumberFormat.getInstance().format(value);
			}

			// We will always convert to a string.  If you need something else, you can override this
			setText(newValue instanceof String ? (String) newValue : (newValue == null ? "" : newValue.toString()));
		}
	}

	/**
	 * Return the icon value.
	 */
	public Icon getIcon()
	{
		return icon;
	}

	/**
	 * Set the icon property
	 */
	protected void setIcon(final Icon in, final int gap)
	{
		icon = in;
		iconTextGap = gap;
	}

	/**
	 * Set the icon property
	 */
	protected void setIcon(final Icon in)
	{
		setIcon(in, 0);
	}

	/**
	 * Set the alignment property
	 */
	protected void setHorizontalAlignment(int alignment)
	{
		horizontalAlignment = alignment;
	}

	/**
	 * Set the margin property to the value provided
	 */
	protected void setMargin(Insets m)
	{
		margin = m;
	}

	/**
	 * Default alignment
	 */
	protected int getDefaultAlignment()
	{
		return SwingConstants.LEFT;
	}

	/**
	 * Return the margin property.
	 */
	public Insets getMargin()
	{
		return margin;
	}

	/**
	 * Set the text position property to the value provided
	 */
	protected void setTextPosition(int textPosition)
	{
		this.textPosition = textPosition;
	}

	/**
	 * Sets the border of this component to indicate selected if needed.
	 * Subclasses may want to override this to imitate the look of their
	 * peers.
	 */
	protected void setFocusBorder(boolean cellHasFocus)
	{
		setBorder(cellHasFocus
				? UIManager.getBorder("Table.focusCellHighlightBorder")
				: noFocusBorder);
	}

	/**
	 * Configures the renderer based on the passed in components.
	 */
	protected void configureCell(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		if (isSelected)
		{
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		}
		else
		{
			setForeground((unselectedForeground != null)
					? unselectedForeground
					: table.getForeground());
			setBackground((unselectedBackground != null)
					? unselectedBackground
					: table.getBackground());
		}

		setFont(table.getFont());

		// Focus colors apply only to editable cells and override the selection or unselected
		// colors set above.
		if (hasFocus && table.isCellEditable(row, column))
		{
			applyFocusColors(table, row, column);
		}
	}

	protected void applyFocusColors(JTable table, int row, int column)
	{
		Color fg = UIManager.getColor("Table.focusCellForeground");
		Color bg = UIManager.getColor("Table.focusCellBackground");
		super.setForeground(fg);
		super.setBackground(bg);
	}

	/**
	 * Set the font property
	 */
	public void setFont(Font f)
	{
		// Compared by identity, so an equal but distinct Font still recomputes the metrics.
		if (f != font)
		{
			this.font = f;
			this.fontMetrics = getFontMetrics(f);
			super.setFont(f);
		}
	}

	/**
	 * Set the unselectedBackground property
	 */
	public void setUnselectedBackground(final Color inColor)
	{
		unselectedBackground = inColor;
	}

	/**
	 * Set the unselectedForeground property
	 */
	public void setUnselectedForeground(final Color inColor)
	{
		unselectedForeground = inColor;
	}

	/**
	 * Return my preferredSize
	 */
	public Dimension getPreferredSize()
	{
		// Without child components the size comes only from the icon, the text, the margin and the
		// border insets.
		if (getComponentCount() != 0)
		{
			// Components exist, defer to superclass.
			return super.getPreferredSize();
		}

		Insets insets = this.getInsets();

		// Start with zero size and set from the contents
		cachedSize.width = 0;
		cachedSize.height = 0;

		if (this.icon != null)
		{
			// The extra iconTextGap offset is counted in the width, e.g. a 16 pixel icon with gap
			// 2 and some text gives 16 + 2 + 4 = 22 before the text width.
			cachedSize.width = (this.icon.getIconWidth() + this.iconTextGap);
			cachedSize.height = this.icon.getIconHeight();

			if (this.text != null)
			{
				cachedSize.width += TEXT_ICON_GAP;
			}
		}

		if (this.text != null)
		{
			if (fontMetrics == null)
			{
				if (font == null)
				{
					// use a default font
					font = getFont();
				}
				fontMetrics = getFontMetrics(font);
			}

			cachedSize.width += fontMetrics.stringWidth(text);
			cachedSize.height = Math.max(cachedSize.height,
					fontMetrics.getHeight());
		}

		cachedSize.width += (margin.right + margin.left) + (insets.right
				+ insets.left);
		cachedSize
				.height += (margin.top + margin.bottom) + (insets.top + insets.bottom);
		return cachedSize;
	}

	/**
	 * Paints the background when opaque, then paints the component.
	 */
	public void paint(Graphics g)
	{
		// paint the background if we are opaque and have a background
		Color bg = getBackground();
		// The fill is done here because paintComponent draws only the text and icon.
		if (isOpaque() && bg != null)
		{
			g.setColor(bg);
			g.fillRect(0, 0, getWidth(), getHeight());
		}

		super.paint(g);
	}

	public void paintComponent(final Graphics graphics)
	{
		// resolve leading/trailing alignment to left/right
		if (this.horizontalAlignment == SwingConstants.LEADING)
		{
			// This permanently rewrites the field; getTableCellRendererComponent restores it for
			// the next cell.
			this.horizontalAlignment = isLeftToRight
					? SwingConstants.LEFT
					: SwingConstants.RIGHT;
		}
		else if (this.horizontalAlignment == SwingConstants.TRAILING)
		{
			this.horizontalAlignment = isLeftToRight
					? SwingConstants.RIGHT
					: SwingConstants.LEFT;
		}

		if (this.text != null && this.icon != null)
		{
			this.paintIconAndText(graphics);
		}
		else
		{
			int cellWidth = getWidth();
			int cellHeight = getHeight();
			int x = 0;
			int y = 0;

			Font font = getFont();
			graphics.setFont(font);
			Color fore = getForeground();
			graphics.setColor(fore);

			if (this.icon != null)
			{
				int iconWidth = this.icon.getIconWidth();
				int iconHeight = this.icon.getIconHeight();
				switch (horizontalAlignment)
				{
					case SwingConstants.CENTER:
						x = (cellWidth - iconWidth) / 2;
						break;
					case SwingConstants.RIGHT:
						// The right inset and the right margin are subtracted so the icon ends
						// inside the border.
						x = cellWidth - getInsets(zeroInsets).right - margin.right - iconWidth;
						// Make sure we did not go off the table
						if (x + iconWidth >= cellWidth)
						{
							x = cellWidth - iconWidth - 1;
						}
						break;
					case SwingConstants.LEFT:
					default:
						x = getInsets(zeroInsets).left + margin.left + iconTextGap;
						// Make sure we did not go off the table
						if (x + iconWidth >= cellWidth)
						{
							// If the icon is wider than the cell it is pinned one pixel from the
							// left edge.
							x = 1;
						}
						break;
				}
				y = ((cellHeight - iconHeight) / 2);

				setLastX(x);
				// The icon is painted with the table as its component, not this renderer.
				this.icon
						.paintIcon(table, graphics, x, y);
			}
			else if (this.text != null)
			{
				// Handle the case where we have a text, but no icon
				if (fontMetrics == null)
				{
					if (this.font == null)
					{
						this.font = font;
					}
					fontMetrics = getFontMetrics(this.font);
				}
				switch (horizontalAlignment)
				{
					case SwingConstants.CENTER:
						x = (cellWidth - fontMetrics.stringWidth(text)) / 2;
						break;
					case SwingConstants.RIGHT:
						Insets i = getInsets(zeroInsets);
						int width = fontMetrics.stringWidth(text);
						x = cellWidth - i.right - margin.right - width;
						break;
					case SwingConstants.LEFT:
					default:
						i = getInsets(zeroInsets);
						x = i.left + margin.left;
						if (this.textPosition == SwingConstants.LEADING)
						{
							// If the preferred is wider than the column, just right justify
							width = fontMetrics.stringWidth(text);

							// The wrap test subtracts margin.left twice where the right edge uses
							// margin.right, so it only matches the placement when both margins are
							// equal.
							if (width > cellWidth - margin.left - margin.left - i.left - i.right)
							{
								x = cellWidth - i.right - margin.right - width;
							}
						}
						break;
				}
				// Baseline that centers the line vertically, e.g. cell 20, height 16, ascent 12
				// gives (20 - 16) / 2 + 12 = 14.
				y = (cellHeight - fontMetrics.getHeight()) / 2 + fontMetrics
						.getAscent();
				graphics.drawString(text, x, y);
			}
		}
	}

	/**
	 * Paints both the icon and the text.
	 */
	protected void paintIconAndText(final Graphics graphics)
	{
		int iconX;
		int textX;
		int y;
		final Insets insets = this.getInsets(zeroInsets);

		// Put a copy here so we do not get the overhead of allocation
		this.cachedSize = this.getSize(cachedSize);

		graphics.setFont(this.getFont());
		graphics.setColor(getForeground());

		final int iconWidth = this.icon.getIconWidth();
		final int iconHeight = this.icon.getIconHeight();

		if (this.fontMetrics == null)
		{
			// use a default font
			if (this.font == null)
			{
				this.font = this.getFont();
			}
			this.fontMetrics = this.getFontMetrics(this.font);
		}

		int textWidth = this.fontMetrics.stringWidth(this.text);
		int finalIconTextWidth = this.iconTextGap + iconWidth
				+ TEXT_ICON_GAP + textWidth;
		boolean clipped = false;
		int longTextPos = 0;

		switch (this.horizontalAlignment)
		{
			case SwingConstants.CENTER:
				if (isLeftToRight)
				{
					iconX = (this.cachedSize.width - finalIconTextWidth) / 2;
					textX = iconX + iconWidth + TEXT_ICON_GAP;
				}
				else
				{
					// Right to left puts the text first and the icon after it.
					textX = (this.cachedSize.width - finalIconTextWidth) / 2;
					iconX = textX + textWidth + TEXT_ICON_GAP;
				}
				break;
			case SwingConstants.RIGHT:
				// Need to right justify, text first and icon after it
				textX = this.cachedSize.width
						- insets.right
						- margin.right
						- finalIconTextWidth;
				// Extra check
				if (textX + finalIconTextWidth >= this.cachedSize.width)
				{
					// With no right margin or border the block is pulled one pixel in from the
					// right edge.
					textX = this.cachedSize.width - finalIconTextWidth - 1;
				}

				iconX = textX + textWidth + TEXT_ICON_GAP;
				break;
			case SwingConstants.LEFT:
			default:
				iconX = insets.left + margin.left + iconTextGap;
				textX = iconX + iconWidth + TEXT_ICON_GAP;
				if (this.textPosition == SwingConstants.LEADING)
				{
					// If the preferred is wider than the column, just right justify
					final int finalX = this.cachedSize.width - textWidth - margin.right - insets.right;
					// When the text would run past the right edge it is right justified and
					// clipped so that it starts after the icon.
					if (finalX < textX)
					{
						longTextPos = textX;
						textX = finalX;
						clipped = true;
					}
				}
				break;
		}

		// Now put the icon in and center it vertically
		y = (this.cachedSize.height - iconHeight) / 2;
		this.setLastX(iconX);
		this.icon.paintIcon(this.table, graphics, iconX, y);

		// If we need to clip, set the rectangle
		Shape savedClip = null;
		if (clipped)
		{
			savedClip = graphics.getClip();
			// The clip begins where the text would have started, so the right justified text never
			// draws over the icon.
			graphics.clipRect(longTextPos, 0, this.cachedSize.width - longTextPos, this.cachedSize.height);
		}
		graphics.setColor(this.getForeground());
		y = (this.cachedSize.height - this.fontMetrics.getHeight()) / 2 + this.fontMetrics
				.getAscent();
		graphics.drawString(this.text, textX, y);
		if (savedClip != null)
		{
			graphics.setClip(savedClip);
		}
	}

	private void setLastX(int val)
	{
		this.lastX = val;
	}

	/**
	 * Returns the x position of the last painted icon, or the left margin if
	 * no icon has been painted.
	 */
	protected int getLastX()
	{
		// Before any icon has been painted the left margin is returned instead of -1.
		return this.lastX < 0 ? this.margin.left : this.lastX;
	}

	/**
	 * Validates only when child components are present.
	 */
	public void validate()
	{
		// Validation and repaint are suppressed because this component is only stamped by the
		// table and has no children of its own.
		if (this.getComponentCount() != 0)
		{
			super.validate();
		}
	}

	/**
	 * Revalidates only when child components are present.
	 */
	public void revalidate()
	{
		if (this.getComponentCount() != 0)
		{
			super.revalidate();
		}
	}

	/**
	 * Does nothing.
	 */
	public void repaint(long tm, int x, int y, int width, int height)
	{
	}

	/**
	 * Does nothing.
	 */
	public void repaint(Rectangle r)
	{
	}

	/**
	 * Fires only changes of the "text" property.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue,
			Object newValue)
	{
		// Compared by reference, so only the interned literal "text" passes; any other name is
		// dropped.
		if (propertyName == "text")
		{
			super.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	/**
	 * Does nothing.
	 */
	public void firePropertyChange(String propertyName, boolean oldValue,
			boolean newValue)
	{
	}

	/**
	 * Handed to getInsets so that the insets are written into it rather than allocated on each
	 * paint.
	 */
	private final Insets zeroInsets = new Insets(0, 0, 0, 0);
}
