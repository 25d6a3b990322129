/*
 * Draws a circle split into four quarter slices, two half slices and a small centre disc, and lets
 * the mouse pick one of them. `setPeriods` supplies the set of periods to outline and resets the
 * selection; until it is called, painting and selection do nothing. Moving the mouse maps the
 * pointer to a `Period` through `periodAt` and thickens that outline. Pressing selects the period,
 * fills it and fires a property change. The fill colour depends on `complete`.
 */
package com.peltalor.generalgui.ui.comp.lme;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;

class QuarterComponent extends JComponent {

	enum Period { NONE, FIRST_QUARTER, SECOND_QUARTER, THIRD_QUARTER, FORTH_QUARTER
		, FIRST_HALF, SECOND_HALF, WHOLE}
	private String label;
	/**
	 * Period under the pointer; `setHovered` keeps it at `NONE` unless the period is in `periods`.
	 */
	private Period hovered;
	/**
	 * Chooses between the complete and incomplete selection colours of `PromptSelector` when
	 * filling the selection.
	 */
	private boolean complete = true;
	/**
	 * Periods that get an outline and may be hovered or selected; null until `setPeriods`.
	 */
	private Set<QuarterComponent.Period> periods;
	private QuarterComponent.Period selected;
	private static String PERIOD;
		
	public QuarterComponent() {
		init();
	}

	void setPeriods(Set<QuarterComponent.Period> periods, int yyyy) {
		// Keeps only the last two digits of the year, so 2024 gives "24".
		this.label = Integer.toString(yyyy % 100);
		this.periods = periods;
		// A new period set always starts with nothing selected, so a selection carried over from
		// an older set cannot be left standing.
		selected = Period.NONE;
		repaint();	
	}
	
	private void init() {
		setPreferredSize(new Dimension(100,100));
		setVisible(true);
		addMouseMotionListener(new HooverListener());
		addMouseListener(new ClickListener());
	}

	@Override
	protected void paintComponent(Graphics g) {
		
		if (periods == null) {
			return;
		}
				
		Rectangle bounds = getBounds();
		Graphics2D g2 = (Graphics2D) g;
		g2.setFont(getParent().getFont());
	
		// Order matters: the selection fill goes first so the hover outline, the period outlines
		// and the labels are drawn over it. `paintHoverOutline` leaves the colour black, so the
		// period outlines below are black too.
		paintSelection(g2, bounds);		

		paintHoverOutline(g2, bounds);
		
		Iterator<Period> iterator = periods.iterator();
		
		while (iterator.hasNext()) {
			Shape shape = shapeFor(iterator.next(), bounds);
			
			if (shape != null) {
				g2.draw(shape);
			}
		}
		
		// The centre disc is filled orange and then outlined, so it covers the slice edges where
		// they meet.
		if (periods.contains(Period.WHOLE)) {
			Ellipse2D.Double cycle = new Ellipse2D.Double(bounds.getWidth() / 2 - 10, bounds.getHeight() / 2 - 10, 20, 20);
			g2.setPaint(Color.ORANGE);
			g2.fill(cycle);
			g2.setPaint(getForeground());
			g2.draw(cycle);
		}
				
		paintQuarterLabels(g2, bounds);		
		paintQuarterLabels(g2, bounds);		
	}

	private void paintSelection(Graphics2D g, Rectangle bounds) {
		g.setPaint(complete ? PromptSelector.COMPLETE_SELECTION_COLOR : 
			PromptSelector.INCOMPLETE_SELECTION_COLOR);
		Shape shape = shapeFor(selected, bounds);
		
		if (shape != null) {
			g.fill(shape);
		}
	}

	private void paintQuarterLabels(Graphics2D g, Rectangle bounds) {
		g.setColor(Color.BLACK);
		
		// Each label is centred on the middle of its quadrant. For a 100x100 component, Q1 is
		// centred on (75, 25), with half the width of "Q4" subtracted from x. Half its height is
		// added to y because `drawString` places the baseline.
		double targetX = bounds.getWidth() / 4;
		double targetY = bounds.getHeight() / 4;
		
		g.getFont();

		Rectangle2D bound = g.getFontMetrics().getStringBounds("Q4", g);
		double x = bound.getWidth() / 2;
		double y = bound.getHeight() / 2;

		g.drawString("Q1", (int) (3 * targetX - x), (int)(targetY + y));
		g.drawString("Q2", (int)(3 * targetX - x), (int)(3 * targetY + y));
		g.drawString("Q3", (int) (targetX - x), (int) (3 * targetY + y));
		g.drawString("Q4", (int) (targetX - x), (int) (targetY + y));
	}

	private void paintHoverOutline(Graphics2D g2, Rectangle bounds) {
		Stroke orig = g2.getStroke();
		g2.setStroke(new BasicStroke(2));
		g2.setColor(Color.BLACK);

		Shape shape = shapeFor(hovered, bounds);

		if (shape != null) {
			g2.draw(shape);
		}
		g2.setStroke(orig);
	}

	/**
	 * Arc angles are in degrees, counter-clockwise from three o'clock, so the quarters run
	 * clockwise from the top right: Q1 0..90 is top right, Q2 -90..0 bottom right, Q3 180..270
	 * bottom left, Q4 90..180 top left. The halves are the right (-90..90) and left (90..270).
	 * Sizes are reduced by one so outlines stay inside the component. Returns null for `NONE` or
	 * null, and nothing is then painted.
	 */
	private static Shape shapeFor(Period period, Rectangle bounds) {
		if (period == Period.WHOLE) {
			return new Ellipse2D.Double(0, 0, bounds.width - 1, bounds.height - 1);
		} else if (period == Period.FIRST_HALF) {
			return new Arc2D.Double(0, 0, bounds.width - 1, bounds.height - 1, -90, 180, Arc2D.PIE);
		} else if (period == Period.SECOND_HALF) {
			return new Arc2D.Double(0, 0, bounds.width - 1, bounds.height - 1, 90, 180, Arc2D.PIE);
		} else if (period == Period.FIRST_QUARTER) {
			return new Arc2D.Double(0, 0, bounds.width - 1, bounds.height - 1, 0, 90, Arc2D.PIE);
		} else if (period == Period.SECOND_QUARTER) {
			return new Arc2D.Double(0, 0, bounds.width - 1, bounds.height - 1, -90, 90, Arc2D.PIE);
		} else if (period == Period.THIRD_QUARTER) {
			return new Arc2D.Double(0, 0, bounds.width - 1, bounds.height - 1, 180, 90, Arc2D.PIE);
		} else if (period == Period.FORTH_QUARTER) {
			return new Arc2D.Double(0, 0, bounds.width - 1, bounds.height - 1, 90, 90, Arc2D.PIE);
		} else if (period == Period.WHOLE) {
			return new Ellipse2D.Double(bounds.getWidth() / 2 - 10, bounds.getHeight() / 2 - 10, 20, 20);
		}

		return null;
	}

	private class HooverListener implements MouseMotionListener {
		public void mouseDragged(MouseEvent e) { }
		public void mouseMoved(MouseEvent e) {
			Point location = e.getPoint();
			QuarterComponent.Period period = periodAt(location);
			setHovered(period);
		}
	}
	
	/**
	 * The tests run in order: first the 20-pixel centre disc, then a 20-pixel horizontal band
	 * through the middle (right side gives the first half, left side the second half), then the
	 * quadrants. In a 100x100 component, (75,50) gives `FIRST_HALF` and (75,20) gives
	 * `FIRST_QUARTER`. A point with x exactly 50 outside the band matches no branch and returns
	 * `NONE`.
	 */
	private QuarterComponent.Period periodAt(Point location) {
		
		Rectangle bounds = getBounds();

		if (new Ellipse2D.Double(bounds.getWidth() / 2 - 10, bounds.getHeight() / 2 - 10, 20, 20).contains(location) != false) {
			return Period.WHOLE;
		}
		
		if (location.y > (bounds.height / 2 ) - 10 && location.y < (bounds.height / 2 ) + 10) {
			if (location.x > bounds.width / 2)
				return Period.FIRST_HALF;
			return Period.SECOND_HALF;
		} else if (location.x > bounds.width / 2 && location.y < bounds.height / 2) {
			return Period.FIRST_QUARTER;
		} else if (location.x > bounds.width / 2 && location.y > bounds.height / 2) {
			return Period.SECOND_QUARTER;
		} else if (location.x < bounds.width / 2 && location.y > bounds.height / 2) {
			return Period.THIRD_QUARTER;
		} else if (location.x < bounds.width / 2 && location.y < bounds.height / 2) {
			return Period.FORTH_QUARTER;
		}

		return Period.NONE;

	}

	private class ClickListener implements MouseListener {
		public void mouseClicked(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mousePressed(MouseEvent e) {
			Point location = e.getPoint();
			QuarterComponent.Period period = periodAt(location);
			select(period, true);
		}
		public void mouseExited(MouseEvent e) {
			setHovered(Period.NONE);
		}
	}
	
	/**
	 * Mark the specified period as selected.  The change can be published
	 * to listeners or suppressed.
	 * 
	 * @param period the period to select.
	 * @param fire <code>true</code> if listeners should be informed of the
	 *               change, <code>false</code> to suppress notification.
	 */
	public void select(QuarterComponent.Period period, boolean fire) {
		if (periods == null) {
			return;
		}
		
		// Reselecting the current period does nothing and fires nothing. A period outside
		// `periods` is ignored. `NONE` is always accepted, so it clears the selection.
		if (period != selected) {
			if (periods.contains(period) || period == Period.NONE) {
				QuarterComponent.Period old = selected;
				
				selected = period;

				if (fire) {				
					firePropertyChange(PERIOD, old, selected);
				}

				repaint();
			}
		}
	}
	
	public QuarterComponent.Period getSelected() {
		return selected;
	}
	/**
	 * Set the period that the mouse pointer is currently over.
	 * 
	 * @param period the period under the mouse pointer.
	 */
	private void setHovered(QuarterComponent.Period period) {
		if (periods != null && periods.contains(period)) {
			this.hovered = period;
		}
		else {
			this.hovered = Period.NONE;
		}

		repaint();
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
		repaint();
	}
}
