/*
 * Shared painting helpers for the delegates, together with the white and light-gray colours they
 * use. paintShade takes the component background, falling back to light gray, and passes it to
 * paintGradientBevel. paintFadeShade paints text-component backgrounds.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * This class provides some common methods that all of the component UI
 * delegates can use.
 *
 */
public class PatUtils {

	private static final Color SHADE_COLOUR = Color.lightGray;

	public final static Color BUTTON_HILIGHT_COL = Color.white;
	public final static Color BUTTON_BASE_COL = SHADE_COLOUR;
	public final static Color TEXT_HILIGHT_COL = SHADE_COLOUR;

	
	public static void paintShade(Graphics g, JComponent c, boolean outward) {
		// If the component has no background, the light-gray base colour is used instead.
		Color bg = (c.getBackground() != null ? c.getBackground() : BUTTON_BASE_COL);

		paintGradientBevel(g, c, outward, bg);
	}

	public static void paintGradientBevel(Graphics g, JComponent c, boolean outward, java.awt.Color bg) {
		Paint gp = null;
		Graphics2D g_2d = (Graphics2D)g;

		// Only the width and height are used, so the fill always starts at the component's own
		// origin.
		Rectangle r = c.getBounds();

		if (outward) {
			// Outward goes from white at the top to bg at the bottom, and inward reverses this.
			// Both are cyclic over the component height.
			gp = new GradientPaint(0, 0, BUTTON_HILIGHT_COL, 0, r.height, bg, true);
		} else {
			gp = new GradientPaint(0, 0, bg, 0, r.height, BUTTON_HILIGHT_COL, true);
		}

		g_2d.setPaint(gp);

		g_2d.fillRect(0, 0, r.width, r.height);
	}



	public static void paintFadeShade(Graphics g, JComponent c, float gameView) {
		Graphics2D g_2d = (Graphics2D)g;

		Paint gp = null;

		// The gradient is not cyclic, so past its end point the fill is solid background. For
		// example, a text field 30 pixels high with 0.75 ends at (22, 15).
		gp = new GradientPaint(0, 0, TEXT_HILIGHT_COL, (int)(c.getHeight() * gameView), (int)(c.getHeight() * .5), c.getBackground(), false);

		g_2d.setPaint(gp);
		g.fillRect(0, 0, c.getWidth(), c.getHeight());
	}

}
