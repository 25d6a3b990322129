/*
 * Scroll bar delegate that fills the track and the thumb with white and light-gray gradients from
 * two static helpers, choosing the helper by orientation. The thumb is inset by 2 pixels, outlined
 * in gray and dotted in a checkerboard pattern. update goes straight to paint, so the basic opaque
 * background fill never runs.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class PatScrollBarUI extends BasicScrollBarUI {

    public static ComponentUI createUI(JComponent c) {
        return new PatScrollBarUI();
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
    }


    /**
     * We don't want to update the entire background.
     */
    @Override
    public void update(Graphics g, JComponent c) {
        // Calling paint directly skips the background fill that update performs for opaque
        // components, which leaves the track gradient as the only background.
        paint(g, c);
    }

    /**
     * Paints the track with a gradient matching the bar's orientation.
     */
    @Override
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
		JScrollBar sb = (JScrollBar)c;

        g.setColor(trackColor);

		if (sb.getOrientation() == BasicScrollBarUI.HORIZONTAL) {
            fillGradientHorizontal(g, trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height, true);
		} else {
			fillGradientVertical(g, trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height, true);
		}

        // The basic track listener sets trackHighlight while the mouse is held on the track, and
        // the matching part between the thumb and that end is then highlighted over the gradient.
        if (trackHighlight == BasicScrollBarUI.DECREASE_HIGHLIGHT) {
			paintDecreaseHighlight(g);
		} else if (trackHighlight == BasicScrollBarUI.INCREASE_HIGHLIGHT) {
            paintIncreaseHighlight(g);
        }
	}

    /**
     * Paints the thumb as a gradient with a border and a dot pattern.
     */
    @Override
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        JScrollBar sb = (JScrollBar)c;

        // A thumb with no area, or a disabled bar, shows only the track.
        if (thumbBounds.isEmpty() || !scrollbar.isEnabled()) {
            return;
        }

        // The thumb is inset by 2 pixels on each side. For example, a 16x60 thumb gives w=12 and
        // h=56, drawn from (2,2) in thumb-local coordinates.
        int w = thumbBounds.width - 4;
		int h = thumbBounds.height - 4;

		// The translation lets the helpers work in thumb-local coordinates. The matching translate
		// at the end must run, or later painting on this Graphics would be shifted.
		g.translate(thumbBounds.x, thumbBounds.y);

		if (sb.getOrientation() == BasicScrollBarUI.HORIZONTAL) {
            fillGradientHorizontal(g, 2, 2, w, h, false);
		} else {
			fillGradientVertical(g, 2, 2, w, h, false);
		}

		g.setColor(Color.gray);
		g.drawRect(2, 2, w, h);

		paintDotPattern(g, 2, 2, w, h);

		g.translate(-thumbBounds.x, -thumbBounds.y);
	}

    /**
     * The gradient runs from (offsetX, offsetY) to (offsetX, height), which is vertical across the
     * thickness of a horizontal bar, and it is cyclic. For the thumb example this goes from y=2 to
     * y=56. With reverseGradient true (the track) it starts at the base colour; with false (the
     * thumb) it starts at white, so the thumb looks raised against the track.
     */
    private static void fillGradientHorizontal(Graphics g, int offsetX, int offsetY, int width, int height, boolean reverseGradient) {
		float x1 = 0;
		float y1 = 0;
		float x2 = 0;
		float y2 = 0;

        Graphics2D g_2d = (Graphics2D)g;

        x1 = offsetX;
        y1 = height;

        Paint gp = null;

        if (reverseGradient) {
            gp = new GradientPaint(offsetX, offsetY, PatUtils.BUTTON_BASE_COL, x1, y1, PatUtils.BUTTON_HILIGHT_COL, true);
		} else {
            gp = new GradientPaint(offsetX, offsetY, PatUtils.BUTTON_HILIGHT_COL, x1, y1, PatUtils.BUTTON_BASE_COL, true);
		}

		g_2d.setPaint(gp);

		g_2d.fillRect(offsetX, offsetY, width, height);
	}

	/**
	 * Dots are placed every 2 pixels in rows 2 pixels apart, and every other row is shifted by 1
	 * pixel, which gives a checkerboard. The loop compares the absolute y with height. For x=2,
	 * y=2, h=56, rows run at y=4, 6 … 54, starting at columns 4 and 5 alternately.
	 */
	private static void paintDotPattern(Graphics g, int x, int y, int width, int height) {
        int gap = 2;
        final int vOffset = 2;
        final int hOffset = 2;

        y += vOffset;

        int toggle = 1;

        for (; y < height; y += gap) {
            int start = 0;

            // Alternate rows are shifted by one pixel
            if (toggle != 0) {
                start = x + hOffset;
            } else {
                start = x + hOffset + 1;
            }
            for (int i = start; i < start + width; i += gap) {
                g.drawLine(i, y, i, y);
            }

            toggle = (toggle == 0 ? 1 : 0);
        }
    }

    /**
     * The gradient runs from (offsetX, offsetY) to (width, offsetY), which is horizontal across
     * the thickness of a vertical bar. For the thumb example this goes from (2,2) to (12,2). The
     * reverse flag chooses which end starts white, as in the horizontal helper.
     */
    private static void fillGradientVertical(Graphics g, int offsetX, int offsetY, int width, int height, boolean reverseGradient) {
        float x1 = 0;
        float y1 = 0;
        float x2 = 0;
        float y2 = 0;

		Graphics2D g_2d = (Graphics2D)g;

		x1 = width;
		y1 = offsetY;

        Paint gp = null;

        if (reverseGradient) {
			gp = new GradientPaint(offsetX, offsetY, PatUtils.BUTTON_BASE_COL, x1, y1, PatUtils.BUTTON_HILIGHT_COL, true);
        } else {
			gp = new GradientPaint(offsetX, offsetY, PatUtils.BUTTON_HILIGHT_COL, x1, y1, PatUtils.BUTTON_BASE_COL, true);
        }

        g_2d.setPaint(gp);
        g_2d.fillRect(offsetX, offsetY, width, height);
    }


}
