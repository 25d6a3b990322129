package com.peltalor.swingext;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * The IconPanel class is a simple container class that draws an Icon in an Jpanel.
 *It can draw either a centered icon or tile the icon across the panel.
 */
public class IconPanel extends JPanel {

	/** Style constant for tiled style */
	public static final int TILED = 0;
	/** Style constant for centered style */
	public static final int CENTERED = 1;

	// Constructor fields

	private Icon icon;
	/**
	 * Holds TILED or CENTERED; setStyle rejects any other value.
	 */
	private int style;

	/** Cached icon width (-1 when there is no icon) */
	private int iconWidth;

	/** Cached icon height (-1 when there is no icon) */
	private int iconHeight;

	/**
	 * Reused on each call to getPreferredSize, so callers get the same object, and it changes as
	 * the size is recomputed.
	 */
	private Dimension computedSize = new Dimension();
	/**
	 * Once a preferred size is set, it takes the place of the computed size, which also drives
	 * getMinimumSize.
	 */
	private Dimension explicitSize = null;
	private java.awt.Rectangle clipBounds = new java.awt.Rectangle();

	/**
	 * Creates a new instance of IconPanel.  The icon style defaults to TILED if not set.
	 */
	public IconPanel() {
		this(null, TILED);
	}

	/**
	 * Creates a new instance of IconPanel, initialized to display a tiled icon.
	 * @param icon the Icon object used to paint the panel
	 */
	public IconPanel(Icon icon) {
		this(icon, TILED);
	}

	/**
	 * Creates a new instance of IconPanel for the given Icon, in the given style.
	 * @param icon the Icon object used to paint the panel
	 * @param style the style used to paint the icon, either CENTERED or TILED
	 * @exception IllegalArgumentException when given an illegal style parameter
	 */
	public IconPanel(Icon icon, int style) {
		setIcon(icon);
		setStyle(style);
		updateSize();
	}

	/**
	 * Sets the style to be used when painting the icon.
	 * @param style the style used to paint the icon, valid values are CENTERED and TILED.
	 * @exception IllegalArgumentException the specified style is invalid
	 */
	public void setStyle(int style) {
		if (style != CENTERED && style != TILED)
			throw new IllegalArgumentException("Illegal style value");
		int oldStyle = this.style;
		this.style = style;
		if (style != oldStyle)
			repaint();
	}

	/**
	 * Sets the icon used to paint the IconPanel.
	 * @param icon the icon used to paint the IconPanel
	 */
	public void setIcon(Icon icon) {
		this.icon = icon;
		if (icon != null) {
			iconWidth = icon.getIconWidth();
			iconHeight = icon.getIconHeight();
		} else {
			// -1 tells updateSize that there is no icon, so only the insets count.
			iconWidth = -1;
			iconHeight = -1;
		}
		updateSize();

		repaint();
	}

	public Dimension getPreferredSize() {
		if (explicitSize != null)
			return explicitSize;
		updateSize();
		return computedSize;
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void setPreferredSize(Dimension preferredSize) {
		super.setPreferredSize(preferredSize);
		explicitSize = preferredSize;
	}

	/**
	 * Sets the border to be painted around the IconPanel.
	 * @param border the Border object used to paint the edge of the IconPanel.
	 */
	public void setBorder(Border border) {
		super.setBorder(border);
		updateSize();
	}

	/**
	 * Paints the Icon on the IconPanel.  If the panel is opaque, the contents of the panel is
	 * erased prior to calling the paintIcon method on the Icon object.
	 * @param g  the graphics context used when painting the Icon
	 */
	public void paintComponent(Graphics g) {
		if (isOpaque())
			super.paintComponent(g);
		// An icon of zero or negative size is not drawn, which also keeps the tile loop from
		// dividing by zero.
		if (icon == null || iconWidth <= 0 || iconHeight <= 0)
			return;

		Rectangle r;
		Dimension d = getSize();
		// The clip is read before the copy is narrowed to the insets, so it is still in panel
		// coordinates.
		g.getClipBounds(clipBounds);
		g = g.create();
		Insets insets = getInsets();
		// Drawing is kept inside the border so tiles never paint over it.
		g.clipRect(insets.left, insets.top,
			d.width - insets.left - insets.right,
			d.height - insets.top - insets.bottom);
		if (style == CENTERED) {
			// Paint a centered instance of the icon
			r = new java.awt.Rectangle((d.width - iconWidth) / 2,
				(d.height - iconHeight) / 2, iconWidth, iconHeight);
			// Skips the icon when it falls wholly outside the area being repainted.
			if (r.intersects(clipBounds))
				icon.paintIcon(this, g, r.x, r.y);
		} else {
			// Paint the icon tiled over the whole panel
			g.translate(insets.left, insets.top);
			// Adjust for panel border
			clipBounds.translate(-insets.left, -insets.top);

			// Calculate equivalent cell indices in the tile matrix
			int startI = clipBounds.y / iconHeight * iconHeight;
			// Rounds the clip origin down to a tile edge; for example, clip x 70 with 32 pixel
			// tiles gives a start of 64.
			int startJ = clipBounds.x / iconWidth * iconWidth;
			// The last pixel covered by the clip, so a clip ending exactly on a tile edge adds no
			// extra column.
			int endi = (clipBounds.y + clipBounds.height - 1);
			int endj = (clipBounds.x + clipBounds.width - 1);
			int endI = endi / iconHeight * iconHeight;
			int endJ = endj / iconWidth * iconWidth;

			// Paint only the required cells of the tile matrix
			for (int i = startI; i <= endI; i += iconHeight) {
				for (int j = startJ; j <= endJ; j += iconWidth) {
					icon.paintIcon(this, g, j, i);
				}
			}
		}
		g.dispose();
	}

	private void updateSize() {
		// Null while the superclass constructor runs, because setBorder calls this before the
		// field initializers have run.
		if (computedSize != null) {
			Insets insets = getInsets();
			if (iconWidth != -1 && iconHeight != -1) {
				computedSize.width = iconWidth + insets.left + insets.right;
				computedSize.height = iconHeight + insets.top + insets.bottom;
			} else {
				computedSize.width = insets.left + insets.right;
				computedSize.height = insets.top + insets.bottom;
			}
			// Child components can make the panel larger than the icon plus insets, but never
			// smaller.
			if (getComponentCount() != 0) {
				Dimension preferred = super.getPreferredSize();
				computedSize.width = Math.max(computedSize.width, preferred.width);
				computedSize.height = Math.max(computedSize.height, preferred.height);
			}
		}
	}
}
