/*
 * Paints a label as a vertical bar whose height is the value's share of the maximum, with the
 * value shown as centred text. The setters for maximum and colours repaint only when the stored
 * value actually changes. paintComponent clears the background and draws the bar. When a fill
 * colour is set, it also picks a text colour that contrasts with the bar and lets JLabel draw the
 * text on top.
 */
package com.peltalor.tools.prism.ordermanager.chart;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

//-----------------------------------------------------------------------------------------------------------------------------------------------------
public class BarComponent extends JLabel {
	public static final String COPYRIGHT = "Copyright (c) Sample Vendor Corp 2000-2005";

	private static final long serialVersionUID = -1L;
	/**
	 * The bar is kept this many pixels in from each side. The outer rectangle starts at x =
	 * barInset - 1 and is w - 2 * barInset + 2 wide.
	 */
	private final int barInset = 3;
	private int maxValue = 1000;
	private int value;
	private Color barColor = new Color(0.8f, 0.8f, 0.4f);
	private Color fillColor = null;

	public BarComponent() {
		setOpaque(false);
		// Borrows the default font of a fresh text field so the value text matches the text fields
		// around it.
		setFont(new JTextField().getFont());
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public void setMaxValue(int max) {
		if (maxValue == max) {
			return;
		}
		this.maxValue = max;
		repaint();
	}

	public int getMaxValue() {
		return maxValue;
	}

	/**
	 * No equality check here: setText makes the label repaint itself whenever the text changes.
	 */
	public void setValue(int value) {
		this.value = value;
		setText(String.valueOf(value));
	}

	public void setBarColor(Color c) {
		if (c == null) {
			throw new IllegalArgumentException("null barColor");
		}
		if (barColor != null && barColor.equals(c)) {
			return;
		}
		barColor = c;
		repaint();
	}

	public Color getBarColor() {
		return barColor;
	}

	/**
	 * Null is allowed and means a plain bar drawn without any text.
	 */
	public void setFillColor(Color c) {
		if (fillColor == null && c == null) {
			return;
		}
		if (fillColor != null && fillColor.equals(c)) {
			return;
		}
		fillColor = c;
		repaint();
	}

	@Override
	public void paintComponent(Graphics g) {
		final int h = getHeight();
		final int w = getWidth();
		// Scales value against maxValue in double arithmetic. For example, value 250, max 1000 and
		// height 200 give a 50-pixel bar whose top is at y = 150.
		final int threshold = (int) ((double) value / (double) maxValue * h);

		g.setColor(getBackground());
		g.fillRect(0, 0, w, h);

		if (fillColor == null) {
			// Without a fill colour only the bar is drawn, the text is not painted
			g.setColor(barColor);
			g.fillRect(barInset - 1, h - threshold, w - 2 * barInset + 2, threshold - 2);
			return;
		} else {
			g.setColor(fillColor);
			g.fillRect(barInset - 1, h - threshold, w - 2 * barInset + 2, threshold - 2);
			g.setColor(barColor);
			// The inner bar is inset 3 pixels on every side, so the fill colour shows only as a
			// 3-pixel frame around it.
			g.fillRect(3 + barInset - 1, h - threshold + 3, w - 2 * barInset + 2 - 6, threshold - 2 - 6);
		}

		// White text is used only when the bar rises more than 6 pixels above mid-height and its
		// RGB sum is under 256. For example, with h = 200 a threshold of 107 qualifies, while 106
		// stays black.
		if (threshold - h / 2 > 6) {
			if (barColor != null && barColor.getBlue() + barColor.getRed() + barColor.getGreen() < 256) {
				setForeground(Color.white);
			} else {
				setForeground(Color.black);
			}
		} else {
			setForeground(Color.black);
		}

		// Called last so the label text is drawn over the bar.
		super.paintComponent(g);
	}
}
