package com.peltalor.swingext.grid;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.util.EventObject;

import javax.swing.table.TableModel;

import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

/**
 * An event of a Grid, handed to its GridListeners. The event type says what happened:
 * 0 row selection changed, 1 focus cell changed, 2 left click, 3 left double click,
 * 4 active cell changed, 5 right click, 6 right double click.
 * Rows and columns are given both as shown (view) and as in the grid's model; -1 when none.
 */
public class GridEvent extends EventObject {

	public static final int ROW_SELECTION_CHANGED = 0;
	public static final int FOCUS_CELL_CHANGED = 1;
	public static final int LEFT_CLICK = 2;
	public static final int LEFT_DOUBLE_CLICK = 3;
	public static final int ACTIVE_CELL_CHANGED = 4;
	public static final int RIGHT_CLICK = 5;
	public static final int RIGHT_DOUBLE_CLICK = 6;

	private final EventObject inputEvent;
	private final int eventType;
	private final int viewRow;
	private final int viewColumn;
	private final int modelRow;
	private final int modelColumn;
	private final int x;
	private final int y;

	public GridEvent(Object source) {
		// This makes a selection-change event with no input event, and with every row, column and
		// coordinate set to -1.
		this(source, null, ROW_SELECTION_CHANGED, -1, -1, -1, -1, -1, -1);
	}

	public GridEvent(Object source, EventObject inputEvent, int eventType, int viewRow, int viewColumn,
			int modelRow, int modelColumn, int x, int y) {
		super(source);
		this.inputEvent = inputEvent;
		this.eventType = eventType;
		this.viewRow = viewRow;
		this.viewColumn = viewColumn;
		this.modelRow = modelRow;
		this.modelColumn = modelColumn;
		this.x = x;
		this.y = y;
	}

	/**
	 * @return the event (mouse, key, selection) that caused this one, null if none
	 */
	public EventObject getInputEvent() {
		return inputEvent;
	}

	public int getEventType() {
		return eventType;
	}

	public int getType() {
		return eventType;
	}

	/**
	 * @return the event type, which tells the button and the clicks: 2 or 3 left, 5 or 6 right
	 */
	public int getButton() {
		return eventType;
	}

	/**
	 * @return the modifiers (shift, ctrl, meta, alt) of the input event, 0 when it has none
	 */
	public int getModifiers() {
		// InputEvent.getModifiers gives the old-style masks such as InputEvent.SHIFT_MASK, not the
		// extended _DOWN_MASK values.
		return inputEvent instanceof InputEvent ? ((InputEvent) inputEvent).getModifiers() : 0;
	}

	public int getViewRow() {
		return viewRow;
	}

	public int getViewColumn() {
		return viewColumn;
	}

	/**
	 * getRow and getSelectedRow are aliases of getViewRow, and getColumn is an alias of
	 * getViewColumn.
	 */
	public int getRow() {
		return viewRow;
	}

	public int getSelectedRow() {
		return viewRow;
	}

	public int getColumn() {
		return viewColumn;
	}

	public int getModelRow() {
		return modelRow;
	}

	public int getModelColumn() {
		return modelColumn;
	}

	/**
	 * getRawRow, getRowIndex and getListRowIndex all return the model row, and getColumnIndex
	 * returns the model column.
	 */
	public int getRawRow() {
		return modelRow;
	}

	public int getRowIndex() {
		return modelRow;
	}

	public int getListRowIndex() {
		return modelRow;
	}

	public int getColumnIndex() {
		return modelColumn;
	}

	/**
	 * @return the level of the row in a compound grid (0 for a top-level row, 1 for its legs...),
	 *         0 in a grid of plain rows
	 */
	public int getDrillDepth() {
		// This needs a model row and a Grid source. The row is looked up in the grid's current
		// model, so it must still be valid there.
		if (modelRow >= 0 && getSource() instanceof Grid) {
			TableModel model = ((Grid) getSource()).getModel();
			if (model instanceof AbstractCompoundObjectTableModel)
				return ((AbstractCompoundObjectTableModel) model).getEntry(modelRow).getCompoundEntryLevel();
		}
		return 0;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public Point getPoint() {
		// A new Point is made on each call, so changing it does not alter the event.
		return new Point(x, y);
	}
}
