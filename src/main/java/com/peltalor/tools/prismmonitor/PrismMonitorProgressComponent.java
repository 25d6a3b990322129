package com.peltalor.tools.prismmonitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Simple resuable progress bar.
 * 
 */
public class PrismMonitorProgressComponent extends JComponent {

	private int width;
	private ColorBar[] colorBars;
	private String title;
	private Color overlayColor = Color.BLACK;
	private Insets insets;

	/**
	 * Constructor.
	 * 
	 * @param width
	 * @param colorBars
	 * @param title
	 */
	public PrismMonitorProgressComponent(int width, ColorBar[] colorBars, String title) {
		super();
		this.width = width;
		this.colorBars = colorBars;
		this.title = title;

		// The preferred height is larger on 4K displays so the title and the 22-pixel bar fit.
		setPreferredSize(new Dimension(250, PrismMonitorWindow.IS_4K_DISPLAY ? 100 : 48));
	}

	/**
	 * Sets overlay color.
	 * 
	 * @param overlayColor
	 */
	public void setOverlayColor(Color overlayColor) {
		this.overlayColor = overlayColor;
	}

	/**
	 * Updates the value of a bar.
	 * 
	 * @param barIndex
	 * @param value
	 */
	public void setBarValue(int barIndex, int value) {

		// An index at or past the array length is ignored without an error; a negative index still
		// throws.
		if (colorBars != null && barIndex < colorBars.length) {
			colorBars[barIndex].setValue(value);
			repaint();
		}
	}

	/**
	 * Updates the value for the total bar length.
	 * 
	 * @param width
	 */
	public void setWidth(int width) {
		this.width = width;
		repaint();
	}

	/**
	 * Re-paints this component.
	 * 
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Rectangle bounds = new Rectangle(0, 0, getWidth(), getHeight());

		// Check insets
		insets = getInsets(insets);
		bounds.height -= insets.top + insets.bottom;
		bounds.width -= insets.left + insets.right;
		bounds.x += insets.left;
		bounds.y += insets.top;

		// Leaves a 3-pixel margin on each side, 6 pixels in all, inside the insets.
		bounds.x += 3;
		bounds.width -= 6;

		// paint title
		int titleHeight = paintTitle(g2, bounds);

		// The bar has a fixed height of 22 pixels, placed below the title, whatever the component
		// height.
		bounds.height = 22;
		bounds.y += titleHeight;

		// fill with white color
		g2.setColor(Color.WHITE);
		g2.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, bounds.height, bounds.height);

		// and paint bars
		paintBars(g2, bounds);

		g2.setColor(getForeground());
	}

	/**
	 * Draws the title with an overlay.
	 * 
	 * @param g2
	 * @param rectangle
	 * @return height taken by the title
	 */
	private int paintTitle(Graphics2D g2, Rectangle rectangle) {
		FontMetrics fontMetrics = g2.getFontMetrics();
		Rectangle2D bounds2 = fontMetrics.getStringBounds(title, g2);
		int height = bounds2.getBounds().height;

		// Black works as a "no overlay" value; the check is by reference, so it only matches the
		// Color.BLACK constant.
		if (overlayColor != null && overlayColor != Color.BLACK) {
			bounds2 = fontMetrics.getStringBounds(title, g2);
			g2.setColor(overlayColor);

			Rectangle overlayRectangle = (Rectangle) rectangle.clone();
			overlayRectangle.y += fontMetrics.getDescent();
			overlayRectangle.height = height - rectangle.y;
			overlayRectangle.width = bounds2.getBounds().width;
			g2.fill(overlayRectangle);
		}
		// that's the one that was set for this component before to start paint...
		g2.setColor(getForeground());
		g2.drawString(title, rectangle.x, height);
		// Returns the text height plus the descent, which is the offset where the bar starts below
		// the title.
		return bounds2.getBounds().height + fontMetrics.getDescent();
	}

	/**
	 * Draws all bars.
	 * 
	 * @param g2
	 * @param rectangle
	 */
	private void paintBars(Graphics2D g2, Rectangle rectangle) {

		int x = rectangle.x;
		int total = 0;

		for (ColorBar bar : colorBars) {

			// Zero-valued bars are skipped entirely, so no empty rounded segment is drawn.
			if (bar != null && bar.getValue() != 0) {

				total += bar.value;

				// Bars are cumulative: each one ends at the running total scaled to the pixel
				// width. For example, width 30, values 10 and 5, and 300 pixels put the ends at
				// 100 and 150. A width of 0 divides by zero here, giving an infinite or NaN double
				// before the int cast.
				int thisX = rectangle.x + (int) (total * rectangle.getWidth() / width);
				Rectangle barRect = new Rectangle(x, rectangle.y, thisX - x, rectangle.height);

				g2.setPaint(new GradientPaint(barRect.x, barRect.y, bar.color, barRect.x, barRect.y + barRect.height, Color.LIGHT_GRAY));
				g2.fillRoundRect(barRect.x, barRect.y, barRect.width, barRect.height, barRect.height, barRect.height);

				g2.setColor(bar.foreground);
				FontMetrics fontMetrics = g2.getFontMetrics();
				String str = "" + bar.value;
				Rectangle2D bounds = fontMetrics.getStringBounds(str, g2);
				// The value is drawn only if its text fits inside the segment.
				if (bounds.getBounds().width < barRect.width)
					g2.drawString(str, barRect.x + (barRect.width - bounds.getBounds().width) / 2,
							rectangle.y + barRect.height + (bounds.getBounds().height - barRect.height) / 2 - fontMetrics.getDescent() - 2);
				x = thisX;
			}
		}
	}

	/**
	 * Color bar.
	 * 
	 */
	public static class ColorBar {
		private int value;
		private Color color;
		private Color foreground;

		/**
		 * Constructor.
		 * 
		 * @param color
		 * @param foreground
		 */
		public ColorBar(Color color, Color foreground) {
			this.color = color;
			this.foreground = foreground;
		}

		/**
		 * Returns current value.
		 * 
		 * @return current value
		 */
		public int getValue() {
			return value;
		}

		/**
		 * Sets current value.
		 * 
		 * @param value
		 */
		public void setValue(int value) {
			this.value = value;
		}

	}

}
