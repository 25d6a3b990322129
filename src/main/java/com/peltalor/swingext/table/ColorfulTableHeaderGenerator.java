/*
 * Adds a hover and drag highlight to a Swing table header. Two mouse listeners record the header
 * column under the pointer in a one-element array and repaint the header when it changes. A
 * replacement default renderer reads that array, and the header's dragged column, to choose each
 * cell's background and border. A single label is reused for every header cell, so the renderer
 * resets what it varies on each call.
 */
package com.peltalor.swingext.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class ColorfulTableHeaderGenerator {
	private ColorfulTableHeaderGenerator(){};
	
	private static final Color HOVERED_COLOR = new Color(220, 250, 250);
	private static final Color DRAGGED_COLOR = new Color(180, 220, 220);
	
	/**
	 * A null header throws IllegalArgumentException. Each call adds another pair of listeners and
	 * replaces whatever default renderer the header had.
	 */
	public static void installHoverHighlight(final JTableHeader tableHeader) throws IllegalArgumentException {
		if (tableHeader == null){
			throw new IllegalArgumentException();
		}
		
		// A one-element array lets the anonymous listeners and the renderer share and change one
		// value. -1 means no column, which is also what columnAtPoint returns when the point is
		// off every column.
		final int hoveredColumn[] = {-1};//column hovered by mouse cursor
		
		tableHeader.addMouseMotionListener(
			new MouseMotionListener() {
				public void mouseDragged(MouseEvent e) {
					// Dragging clears the hover, so only the dragged-column color shows.
					hoveredColumn[0] = -1;
					tableHeader.repaint();
				}

				public void mouseMoved(MouseEvent e) {
					// Both columnAtPoint and the renderer's column argument are view positions, so
					// the two can be compared directly.
					hoveredColumn[0] = tableHeader.columnAtPoint(e.getPoint());
					tableHeader.repaint();
				}
			}
		);
		
		tableHeader.addMouseListener( new MouseListener(){

			public void mouseClicked(MouseEvent e) {}

			public void mousePressed(MouseEvent e) {}

			public void mouseReleased(MouseEvent e) {}

			public void mouseEntered(MouseEvent e) {}

			public void mouseExited(MouseEvent e) {
				hoveredColumn[0] = -1;
				tableHeader.repaint();
			}
			
		});
		
		// one shared label renders every header cell
		final JLabel lblRend = new JLabel();
		lblRend.setOpaque(true);// default renderer

		// Foreground and font are copied once here, while the background is read again from the
		// header on every render.
		lblRend.setForeground(tableHeader.getForeground());
		lblRend.setBackground(tableHeader.getBackground());
		lblRend.setFont(tableHeader.getFont());
		lblRend.setHorizontalAlignment(SwingConstants.CENTER);

		tableHeader.setDefaultRenderer(new TableCellRenderer() {
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		                                                       boolean hasFocus, int row, int column) {

						// The border is reset on every call because the shared label still carries
						// the previous cell's border.
						lblRend.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.gray));
						if (column == hoveredColumn[0]) {
							lblRend.setBackground(HOVERED_COLOR);// different color
						}
						else {
							lblRend.setBackground(table.getTableHeader().getBackground());// default color
						}
						
						// highlight the column being dragged
						final TableColumn draggedColumn = table.getTableHeader().getDraggedColumn();
						// This check runs after the hover choice, so a dragged column's color
						// wins. The column model's order is the view order, which matches the
						// column argument.
						if (draggedColumn!=null && column == indexOfColumn(table.getColumnModel(), draggedColumn)){
							lblRend.setBackground(DRAGGED_COLOR);// different color
							lblRend.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.gray));
						}

						// Header values must be Strings or null for this cast.
						lblRend.setText((String)value);
						return lblRend;
				}
			});
	}//installHoverHighlight
	
	/**
	 * Finds column position (index in <code>TableColumnModel</code>) of specified column.<br>
	 * Returns -1 if column is not in the model. 
	 * 
	 * @param model model containing columns
	 * @param column searched column
	 * @return column index or -1 if column is not inside of the model
	 */
	private static int indexOfColumn(TableColumnModel model, TableColumn column) {
		// Columns are matched by identity, not by equals.
		for (int i=0; i<model.getColumnCount(); i++){
			if (model.getColumn(i)==column){
				return i;
			}
		}
		return -1;
	}

	// simple demo window
	public static void main(String[] args) {
		javax.swing.JTable table = new javax.swing.JTable(5, 5);
		javax.swing.JFrame frame = new javax.swing.JFrame("Testing: ColorfulTableHeader");
		frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(new java.awt.BorderLayout());
		frame.getContentPane().add(new javax.swing.JScrollPane(table));
		frame.setSize(600, 500);

		installHoverHighlight(table.getTableHeader());

		frame.setVisible(true);
	}
}
