/*
 * Builds a two-row chart on a JTable over a ChartTableModel. Row 0 draws each column's value as a
 * bar through one shared BarComponent renderer, and row 1 shows the column name. Before each bar
 * cell is painted, subclasses set the value and colours in updateBarComponent; they can react to
 * clicks in newIndexSelected. A ruler on the left reads the bar component's maximum so its ticks
 * match the bars. The mouse wheel steps through fixed scales, and a resize listener keeps the bar
 * row as tall as the table minus a fixed header height.
 */
package com.peltalor.tools.prism.ordermanager.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

//-----------------------------------------------------------------------------------------------------------------------------------------------------
public abstract class ChartPanel extends JComponent {
	public static final String COPYRIGHT = "Copyright (c) Sample Vendor Corp 2000-2005";

	private static final long serialVersionUID = -1L;
	/**
	 * Maximum values the wheel steps through. scaleCursor_ indexes this array, and its starting
	 * value of 2 gives an initial maximum of 20.
	 */
	private static final int[] SCALES = new int[] { 4, 12, 20, 40, 100, 200, 500, 1000 };
	/**
	 * Subtracted from the table height both for the bar row height and for the ruler's drawing
	 * height, so the ticks line up with the bar tops.
	 */
	private static final int CHART_HEADER_HEIGHT = 19;

	private final ChartTableModel chartTableModel_ = new ChartTableModel();
	private final JTable chartTable_ = new JTable(chartTableModel_);
	/**
	 * A single instance is reconfigured and returned for every bar cell, so updateBarComponent
	 * must set every property that differs between cells.
	 */
	private final BarComponent barComp_ = new BarComponent();
	private int scaleCursor_ = 2;
	private final Font FONT = new JTextField().getFont().deriveFont(9f);

	public ChartPanel() {
		setLayout(new BorderLayout());

		//
		// Chart Table
		//
		chartTable_.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.gray));
		chartTable_.setIntercellSpacing(new Dimension(0, 0));
		chartTable_.getTableHeader().setReorderingAllowed(false);
		chartTable_.getTableHeader().setResizingAllowed(false);
		chartTable_.setShowHorizontalLines(false);
		chartTable_.setShowVerticalLines(false);
		chartTable_.setMinimumSize(new Dimension(0, 0));
		chartTable_.setBackground(Color.WHITE);

		//
		// Bar Component
		//
		barComp_.setBackground(chartTable_.getBackground());
		// The ruler reads its scale back from this component, so bars and ticks share one maximum.
		barComp_.setMaxValue(SCALES[scaleCursor_]);
		barComp_.setHorizontalAlignment(SwingConstants.CENTER);
		barComp_.setFont(new JTextField().getFont());

		//
		// Vertical Ruler
		//
		final JComponent vertical_ruler = new JComponent() {
			private static final long serialVersionUID = -1L;

			@Override
			public void paintComponent(Graphics g) {
				g.setFont(FONT);
				g.setColor(Color.black);
				final int chartH = chartTable_.getHeight() - CHART_HEADER_HEIGHT;
				final int w = getWidth();
				final int max = barComp_.getMaxValue();
				// Draws four ticks, at 0, max/4, max/2 and 3·max/4. With max 20 and chartH 200,
				// the tick for 5 lies 50 pixels above the bottom, where a bar of value 5 ends.
				// Labels are drawn only when chartH exceeds 40.
				final double step = max / 4.;

				double i = 0.;
				while (i < max) {
					final int h = (int) (i / (double) max * (double) chartH);
					g.drawLine(3, chartH - h, w - 1, chartH - h);
					if (chartH > 40) {
						g.drawString(String.valueOf((int) i), 2, chartH - h - 2);
					}
					i += step;
				}
			}
		};
		vertical_ruler.setOpaque(false);
		vertical_ruler.setPreferredSize(new Dimension(20, 0));

		/*
		 * END OF INIT
		 */

		//
		// bar component height cannot be less than one
		//
		chartTable_.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Clamped because JTable.setRowHeight throws IllegalArgumentException for heights
				// below 1, which a very small table would otherwise produce.
				int barHeight = chartTable_.getHeight() - CHART_HEADER_HEIGHT;
				if (barHeight < 1) {
					barHeight = 1;
				}
				chartTable_.setRowHeight(barHeight);
				vertical_ruler.repaint();
			}
		});

		//
		// Mouse Wheel handler
		//
		chartTable_.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Only the sign of units matters: each wheel event moves one scale step, stopping
				// at either end of SCALES.
				int units = e.getUnitsToScroll() / e.getScrollAmount();
				if (units > 0 && scaleCursor_ < SCALES.length - 1) {
					++scaleCursor_;
				}
				if (units < 0 && scaleCursor_ > 0) {
					--scaleCursor_;
				}
				barComp_.setMaxValue(SCALES[scaleCursor_]);
				chartTable_.repaint();
				vertical_ruler.repaint();
			}
		});

		//
		// Mouse selected handler
		//
		chartTable_.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// columnAtPoint gives -1 outside any column, and the model treats that as clearing
				// the selection.
				final int colIndx = chartTable_.columnAtPoint(e.getPoint());

				/* Set Selected Column as appropriate */
				chartTableModel_.setSelectedColumn(colIndx);

				// The hook fires on every press, also on the column already selected.
				newIndexSelected(colIndx);
			}
		});

		//
		// Detects hover (tooltip)
		//
		chartTable_.addMouseMotionListener(new MouseMotionListener() {
			@Override
			public void mouseMoved(MouseEvent e) {
				final Point p = e.getPoint();

				if (chartTable_.rowAtPoint(p) == -1) {
					return;
				}
				final int colIndx = chartTable_.columnAtPoint(p);
				if (colIndx == -1) {
					return;
				}
				// The tooltip is the name held in row 1 of the hovered column.
				String name = (String) chartTable_.getModel().getValueAt(1, colIndx);
				chartTable_.setToolTipText(name);
			}

			@Override
			public void mouseDragged(MouseEvent e) {
			}
		});

		//
		// Renderer
		//
		chartTable_.setDefaultRenderer(Object.class, new TableCellRenderer() {
			private final JComponent NULL_COMPONENT = new JLabel();
			private final JLabel LBL = new JLabel();

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// Empty cells render as a blank label.
				if (value == null) {
					return NULL_COMPONENT;
				}
				if (row == 0) {
					// The bar is marked selected when its column matches the model's selected
					// column.
					updateBarComponent(barComp_, value, column == ((ChartTableModel) table.getModel()).getSelectedColumn());
					return barComp_;
				}
				LBL.setOpaque(true);
				LBL.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
				// The label is restyled on every call; its gray top line separates the name row
				// from the bar row.
				LBL.setBackground(new JPanel().getBackground());

				LBL.setFont(FONT);
				LBL.setHorizontalAlignment(SwingConstants.CENTER);
				LBL.setVerticalAlignment(SwingConstants.TOP);
				LBL.setText((String) value);
				return LBL;
			}
		});

		/*
		 * DONE
		 */

		add(chartTable_, BorderLayout.CENTER);
		add(vertical_ruler, BorderLayout.WEST);
	}

	public ChartTableModel getChartTableModel() {
		// The cast holds because the table is built on chartTableModel_.
		return (ChartTableModel) chartTable_.getModel();
	}

	/**
	 * Configures the <tt>BarComponent</tt> for the given value before it is rendered <br>
	 */
	protected abstract void updateBarComponent(BarComponent barComponent, Object value, boolean isSelected);

	protected void newIndexSelected(int index) {
	}
}
