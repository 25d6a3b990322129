/*
 * Label delegate that shows the full text, right-aligned, when the basic layout would have cut it
 * short. It also draws a warning border when the icon, text and insets together are wider than the
 * label. A single INSTANCE is exposed, and paint reuses the tempInsets buffer on every call.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

public class PatPriceLabelUI extends BasicLabelUI
{

    public final static PatPriceLabelUI INSTANCE = new PatPriceLabelUI();

    /**
     * This is a scratch buffer filled by getInsets on each paint, so that no Insets object is
     * allocated per paint.
     */
    private final Insets tempInsets = new Insets(0, 0, 0, 0);

    @Override
    protected String layoutCL(JLabel label, FontMetrics fontMetrics, String text, Icon icon, Rectangle viewR, Rectangle iconR, Rectangle textR) {
		String layoutText = super.layoutCL(label, fontMetrics, text, icon, viewR, iconR, textR);
        // The basic layout returns a different, clipped string when the text does not fit, and the
        // identity check detects this. For example, with viewR.width 40 and a full text width of
        // 50, textR.x becomes 40-50-3 = -13, so the leftmost characters are cut off and the last
        // digits stay visible.
        if (layoutText != null && layoutText != text && layoutText.length() > 0) {
			layoutText = text;
            textR.x = viewR.width - fontMetrics.stringWidth(layoutText) - 3;
		}
		return layoutText;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
		super.paint(g, c);

		JLabel label = (JLabel)c;
		int width = 0;

		FontMetrics fontMetrics = c.getFontMetrics(c.getFont());
		if (label.getIcon() != null) {
			width += label.getIcon().getIconWidth();
		}
		String text = label.getText();
		if (text != null) {
			width += fontMetrics.stringWidth(text);
		}

		Insets insets = label.getInsets(tempInsets);
		width += insets.left + insets.right;

		int compWidth = label.getWidth();

		// For example, a 16-pixel icon plus 60 pixels of text plus insets of 2 and 2 gives 80, so
		// a 70-pixel-wide label gets the border. The icon-text gap is not counted.
		if (width > compWidth) {
			int compHeight = label.getHeight();
			// The gradient is cyclic, so black-to-yellow bands repeat diagonally every tenth of
			// the label's size.
			GradientPaint gradient = new GradientPaint(0, 0, Color.BLACK, compWidth / 10, compHeight / 10, Color.YELLOW, true);
			Graphics2D g2 = (Graphics2D)g;
			g2.setPaint(gradient);
			g2.setStroke(new BasicStroke(3));
			// The -1 keeps the rectangle inside the bounds. The 3-pixel stroke is centred on that
			// path, so part of it falls outside and is clipped.
			g2.drawRect(0, 0, compWidth - 1, compHeight - 1);
		}
	}
}
