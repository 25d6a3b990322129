/*
 * Draws the markers of a MarketIndicatorModel as a narrow vertical strip and repaints whenever the
 * model reports a change. Each marker's start and end positions are mapped to pixel rows by toY,
 * linearly from the model's upper bound at row 0 to its lower bound at the last row.
 * paintComponent picks the shape and colour from the marker type, and getToolTipText uses the same
 * mapping to find the marker under the mouse. The colours and size live in fields whose setters
 * trigger a repaint.
 */
package com.peltalor.tools.reflector.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A thin bar beside the ladder which draws the markers of a {@link MarketIndicatorModel}: the
 * inside market as a box, rising and falling markets as arrows, vanished depth as a hatched area.
 * Positions run from the model's upper bound at the top to its lower bound at the bottom.
 */
public class MarketIndicator extends JComponent implements ChangeListener {

	private final MarketIndicatorModel indicatorModel;
	private Color raisingColor;
	private Color fallingColor;
	private int indicatorSize;

	public MarketIndicator(MarketIndicatorModel model, Color raisingColor, Color fallingColor, int indicatorSize) {
		this.indicatorModel = model;
		this.raisingColor = raisingColor;
		this.fallingColor = fallingColor;
		this.indicatorSize = indicatorSize;
		// Every model change now reaches stateChanged and repaints the strip, and the model holds
		// a reference to this component.
		model.addChangeListener(this);
		// Swing only asks a component for tooltips once it is registered, so without this
		// getToolTipText(MouseEvent) is never called.
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	public MarketIndicatorModel getIndicatorModel() {
		return indicatorModel;
	}

	public void setIndicatorSize(int size) {
		indicatorSize = size;
		// Preferred width depends on the size, so the layout must be redone before repainting.
		revalidate();
		repaint();
	}

	public void setRaisingColor(Color c) {
		raisingColor = c;
		repaint();
	}

	public void setFallingColor(Color c) {
		fallingColor = c;
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		// Width is twice the indicator size, so a size of 6 asks for 12 pixels; height is left to
		// the superclass.
		return new Dimension(indicatorSize * 2, super.getPreferredSize().height);
	}

	public void stateChanged(ChangeEvent e) {
		repaint();
	}

	/** The y coordinate of a position between the model's bounds. */
	private int toY(double position) {
		double lower = indicatorModel.getLowerBound();
		double upper = indicatorModel.getUpperBound();
		// Equal or inverted bounds would divide by zero or flip the strip, so -1 marks the
		// position as unmappable and paintComponent skips the marker.
		if (upper <= lower) {
			return -1;
		}
		// With lower 100, upper 110 and a height of 101, position 105 gives (110-105)/10*100 = 50;
		// the upper bound maps to 0 and the lower bound to height-1.
		return (int) Math.round((upper - position) / (upper - lower) * (getHeight() - 1));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int w = getWidth();
		for (int i = 0; i < indicatorModel.getMarkerCount(); i++) {
			MarketIndicatorModel.Marker m = indicatorModel.getMarker(i);
			if (m == null || !m.isVisible()) {
				continue;
			}
			int y1 = toY(m.getStartPosition());
			int y2 = toY(m.getEndPosition());
			// A marker is skipped when either end has a negative row, which includes ends lying
			// above the upper bound.
			if (y1 < 0 || y2 < 0) {
				continue;
			}
			int top = Math.min(y1, y2);
			// Taking the minimum and the absolute difference makes the order of start and end
			// irrelevant; a zero-length marker still gets one pixel.
			int height = Math.max(Math.abs(y2 - y1), 1);
			switch (m.getType()) {
			case BOX:
				g.setColor(getForeground());
				g.drawRect(0, top, w - 1, height);
				break;
			case ARROW_RAISE:
				g.setColor(raisingColor);
				g.fillPolygon(arrow(w, top, height, true));
				break;
			case ARROW_FALL:
				g.setColor(fallingColor);
				g.fillPolygon(arrow(w, top, height, false));
				break;
			case AREA_VANISHED:
				g.setColor(Color.GRAY);
				// Hatching draws every third pixel row across the full width.
				for (int y = top; y < top + height; y += 3) {
					g.drawLine(0, y, w - 1, y);
				}
				break;
			}
			String text = m.getText();
			// Text appears only when the marker is taller than one line of the font; the baseline
			// sits at the middle plus half the ascent so the text is centred vertically.
			if (text != null && text.length() > 0 && height > g.getFontMetrics().getHeight()) {
				g.setColor(getForeground());
				g.drawString(text, 1, top + height / 2 + g.getFontMetrics().getAscent() / 2);
			}
		}
	}

	/**
	 * For w 12, top 20 and height 10, an up arrow has its apex at (6,20) and its base from (0,30)
	 * to (11,30); a down arrow is the same triangle flipped.
	 */
	private static Polygon arrow(int w, int top, int height, boolean up) {
		Polygon p = new Polygon();
		if (up) {
			p.addPoint(w / 2, top);
			p.addPoint(w - 1, top + height);
			p.addPoint(0, top + height);
		} else {
			p.addPoint(0, top);
			p.addPoint(w - 1, top);
			p.addPoint(w / 2, top + height);
		}
		return p;
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		for (int i = 0; i < indicatorModel.getMarkerCount(); i++) {
			MarketIndicatorModel.Marker m = indicatorModel.getMarker(i);
			if (m != null && m.isVisible()) {
				int y1 = toY(m.getStartPosition());
				int y2 = toY(m.getEndPosition());
				// Both ends are inclusive and markers are tried in index order, so the first
				// visible marker spanning the mouse row supplies the tooltip; null means none is
				// shown.
				if (e.getY() >= Math.min(y1, y2) && e.getY() <= Math.max(y1, y2)) {
					return m.getTooltip();
				}
			}
		}
		return null;
	}
}
