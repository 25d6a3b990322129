/*
 * Describes a rectangle border as a style constant plus a thickness, paints it into a Graphics and
 * reports the room it takes. The style picks a branch in paint and indexes WIDTHS; each inset
 * getter multiplies that width by thickness, and applyInsets subtracts the insets to shrink a
 * rectangle to the area inside the border.
 */
package com.peltalor.tools.scrollticker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;

public class Border2 {

	public static final int NONE = 0;
	public static final int CLEAR = 1;
	public static final int LINE = 2;
	public static final int RAISED = 3;
	public static final int LOWERED = 4;
	public static final int ETCHED = 5;
	public static final int FRAME = 6;
	public static final int TEXTBOX = 7;
	public static final int GRID = 8;
	/**
	 * Per-style width in pixels, indexed by the style constants 0 to 8; any other style makes the
	 * inset getters throw ArrayIndexOutOfBoundsException.
	 */
	protected static final int[] WIDTHS = new int[]{0, 1, 1, 1, 1, 2, 4, 2, 1};
	public static final Border2 emptyBorder = new Border2(NONE);
	public static final Border2 clearBorder = new Border2(CLEAR);
	public static final Border2 blackLine = new Border2(LINE);
	public static final Border2 raisedBorder = new Border2(RAISED);
	public static final Border2 loweredBorder = new Border2(LOWERED);
	public static final Border2 etchedBorder = new Border2(ETCHED);
	public static final Border2 frameBorder = new Border2(FRAME);
	public static final Border2 textBoxBorder = new Border2(TEXTBOX);
	/**
	 * Only the GRID and LINE branches of paint set this colour; the other branches do not read it.
	 */
	protected Color color = SystemColor.controlText;
	/**
	 * Both constructors overwrite this default.
	 */
	protected int style = LOWERED;
	protected int thickness = 1;

	public Border2(int style) {
		this.style = style;
	}

	public Border2(int style, int thickness) {
		this.style = style;
		this.thickness = thickness;
	}

	public void paint(Graphics g, Rectangle rc) {
		int j;
		switch (style) {
			case Border2.NONE:
			case Border2.CLEAR:
				// do nothing
				return;
			case Border2.GRID:
				g.setColor(color);
				// West column
				g.drawLine(rc.x, rc.y + rc.height - 1, rc.x, rc.y + 1);
				// North row
				g.drawLine(rc.x, rc.y, rc.x + rc.width - 1, rc.y);
				return;
			// Ignores thickness: the nested drawings step inward one pixel each, from the outer
			// edge to three pixels in, covering the four pixels given in WIDTHS.
			case Border2.FRAME:
				AWTUtil.drawBevel(g, rc.x + 1, rc.y + 1, rc.width - 2 - 1, rc.height - 2 - 1, true);
				g.drawRect(rc.x + 1 + 1, rc.y + 1 + 1, rc.width - 2 - 3, rc.height - 2 - 3);
				g.drawRect(rc.x + 1 + 2, rc.y + 1 + 2, rc.width - 2 - 5, rc.height - 2 - 5);
				g.setColor(g.getColor().darker());
				// raised outer edge
				AWTUtil.drawBevelRect(g, rc, true);
				return;
			case Border2.LINE:
				g.setColor(color);
				for (int i = 0; i < thickness; i++) {
					g.drawRect(rc.x + i, rc.y + i, rc.width - i - 1, rc.height - i - 1);
				}
				return;
			case Border2.ETCHED:
				for (int i = 0; i < thickness; i++) {
					// j doubles i, so for i = 0 the lowered bevel sits at the edge and the raised
					// one starts one pixel in, with width and height reduced by 3.
					j = i << 1;
					AWTUtil.drawBevel(g, rc.x + i, rc.y + i, rc.width - i - 1, rc.height - i - 1, false);
					AWTUtil.drawBevel(g, rc.x + j + 1, rc.y + j + 1, rc.width - j - 3, rc.height - j - 3, true);
				}
				return;
			case Border2.TEXTBOX:
				AWTUtil.drawBevelRect(g, rc, false);
				g.setColor(g.getColor().darker().darker());
				AWTUtil.drawBevel(g, rc.x + 1, rc.y + 1, rc.width - 2 - 1, rc.height - 2 - 1, false);
				return;
		}
		// RAISED, LOWERED and any style without a case reach this loop, drawing thickness nested
		// bevels that are raised only for RAISED.
		for (int i = 0; i < thickness; i++) {
			AWTUtil.drawBevel(g, rc.x + i, rc.y + i, rc.width - i - 1, rc.height - i - 1, style == Border2.RAISED);
		}
	}

	/**
	 * For a LINE border of thickness 2 on (0,0,100,50), each inset is 2 and the result is
	 * (2,2,96,46); a GRID of thickness 1 gives (1,1,99,49).
	 */
	public final void applyInsets(Rectangle rc) {
		rc.x += getLeftInset();
		rc.y += getTopInset();
		rc.width -= getHorizontalInset();
		rc.height -= getVerticalInset();
	}

	public final int getLeftInset() {
		// left inset doesn't care about grid borders
		return WIDTHS[style] * thickness;
	}

	public final int getRightInset() {
		// grid borders have no right inset
		return style == Border2.GRID ? 0 : WIDTHS[style] * thickness;
	}

	public final int getHorizontalInset() {
		return getLeftInset() + getRightInset();
	}

	public int getTopInset() {
		return WIDTHS[style] * thickness;
	}

	public int getBottomInset() {
		// grid borders have no bottom inset
		return style == Border2.GRID ? 0 : WIDTHS[style] * thickness;
	}

	public final int getVerticalInset() {
		return getTopInset() + getBottomInset();
	}
}
