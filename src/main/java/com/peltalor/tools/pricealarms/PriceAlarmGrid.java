package com.peltalor.tools.pricealarms;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.tools.pricealarms.model.PriceAlarmRow;
import com.peltalor.tools.pricealarms.model.PriceAlarmTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;

/**
 * Grid listing price alarms, one row per alarm, with a cancel column first whose header click
 * clears every alarm and whose cell click removes that alarm.
 */
public class PriceAlarmGrid extends ProMarkGrid {

	public static final String COPYRIGHT = "Copyright (c) Northbridge Software 2000-2005";

	/** Provides resource-specific values for this application. */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Class name of the renderer for the cancel column; the grid framework is given the renderer
	 * by name, so renaming that class breaks this column.
	 */
	protected static final String CANCEL_RENDERER = "com.peltalor.generalgui.ui.rendering.CancelRenderer";

	private TradableContextMenu contextMenu;
	private MyGridListener gridListener = new MyGridListener();

	/**
	 * Column holding the cancel button of each alarm.
	 */
	protected static GridColumn deleteColumnDef = new GridColumn(PriceAlarmTableModel.COLUMN_NAMES[0], ImageLoader.loadImageFromBundle(bundle, "Cancel_image"), bundle
	        .getString("FillsCancelFullName"), 1, SwingConstants.CENTER, SwingConstants.CENTER, null, null, null, null, CANCEL_RENDERER, null, null, null,
	        true, false, false, true, true, true, true);

	/**
	 * Representation of a column in the price alarm grid.
	 */
	protected static GridColumn marketColumnDef = new GridColumn(PriceAlarmTableModel.COLUMN_NAMES[1], bundle.getString("Market"), // short
	        // variant.

	        bundle.getString("Market"), // long variant.
		    10, // width in characters.
		    SwingConstants.LEFT, // header alignment
		    SwingConstants.LEFT, // cell alignment
		    null, // sample text for header.
		    null, // sample text for data.
		    null, // input validator.
		    null, // cell editor.
		    "com.peltalor.generalgui.ui.rendering.TradableNameRenderer", // cell renderer.
		    null, // sub grid.
		    null, // preprocessors.
		    null, // key.
		    true, // visible.
		    false, // editable.
		    false, // flag if resizable.
		    true, // flag if allowed to hide.
		    true, // can be pinned
		    true, // cab be scrolled out of pane
		    true); // can be user-moved

	/**
	 * Representation of a column in the price alarm grid.
	 */
	protected static GridColumn priceColumnDef = new GridColumn(PriceAlarmTableModel.COLUMN_NAMES[2], bundle.getString("Price"), // short
	        // variant.

	        bundle.getString("Price"), // long variant.
		    10, // width in characters.
		    SwingConstants.LEFT, // header alignment
		    SwingConstants.LEFT, // cell alignment
		    null, // sample text for header.
		    null, // sample text for data.
		    null, // input validator.
		    null, // cell editor.
		    "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", // cell renderer.
		    null, // sub grid.
		    null, // preprocessors.
		    null, // key.
		    false, // visible.
		    false, // editable.
		    false, // flag if resizable.
		    true, // flag if allowed to hide.
		    false, // can be pinned
		    true, // cab be scrolled out of pane
		    true); // can be user-moved

	/**
	 * Representation of a column in the price alarm grid.
	 */
	protected static GridColumn descriptionColumnDef = new GridColumn(PriceAlarmTableModel.COLUMN_NAMES[3], bundle
	        .getString("LimitBreached"), // short
	        // variant.

	        bundle.getString("LimitBreached"), // long variant.
		    10, // width in characters.
		    SwingConstants.LEFT, // header alignment
		    SwingConstants.LEFT, // cell alignment
		    null, // sample text for header.
		    null, // sample text for data.
		    null, // input validator.
		    null, // cell editor.
		    null, // cell renderer.
		    null, // sub grid.
		    null, // preprocessors.
		    null, // key.
		    true, // visible.
		    false, // editable.
		    false, // flag if resizable.
		    true, // flag if allowed to hide.
		    false, // can be pinned
		    true, // cab be scrolled out of pane
		    true); // can be user-moved

	/**
	 * Representation of a column in the price alarm grid.
	 */
	protected static GridColumn upperPriceColumnDef = new GridColumn(PriceAlarmTableModel.COLUMN_NAMES[4], bundle.getString("UpperLimit"),
	        // short
	        // variant.

	        bundle.getString("UpperLimit"), // long variant.
		    10, // width in characters.
		    SwingConstants.LEFT, // header alignment
		    SwingConstants.LEFT, // cell alignment
		    null, // sample text for header.
		    null, // sample text for data.
		    null, // input validator.
		    null, // cell editor.
		    "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", // cell renderer.
		    null, // sub grid.
		    null, // preprocessors.
		    null, // key.
		    false, // visible.
		    false, // editable.
		    false, // flag if resizable.
		    true, // flag if allowed to hide.
		    false, // can be pinned
		    true, // cab be scrolled out of pane
		    true); // can be user-moved

	/**
	 * Representation of a column in the price alarm grid.
	 */
	protected static GridColumn upperPriceSetColumnDef = new GridColumn(PriceAlarmTableModel.COLUMN_NAMES[5], bundle.getString("USet"), // short
	        // variant.

	        bundle.getString("UpperLimitSet"), // long variant.
		    1, // width in characters.
		    SwingConstants.LEFT, // header alignment
		    SwingConstants.LEFT, // cell alignment
		    null, // sample text for header.
		    null, // sample text for data.
		    null, // input validator.
		    null, // cell editor.
		    null, // cell renderer.
		    null, // sub grid.
		    null, // preprocessors.
		    null, // key.
		    false, // visible.
		    false, // editable.
		    false, // flag if resizable.
		    true, // flag if allowed to hide.
		    false, // can be pinned
		    true, // cab be scrolled out of pane
		    true); // can be user-moved

	/**
	 * Representation of a column in the price alarm grid.
	 */
	protected static GridColumn lowerPriceColumnDef = new GridColumn(PriceAlarmTableModel.COLUMN_NAMES[6], bundle.getString("LowerLimit"),
	        // short
	        // variant.

	        bundle.getString("LowerLimit"), // long variant.
		    10, // width in characters.
		    SwingConstants.LEFT, // header alignment
		    SwingConstants.LEFT, // cell alignment
		    null, // sample text for header.
		    null, // sample text for data.
		    null, // input validator.
		    null, // cell editor.
		    "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", // cell renderer.
		    null, // sub grid.
		    null, // preprocessors.
		    null, // key.
		    false, // visible.
		    false, // editable.
		    false, // flag if resizable.
		    true, // flag if allowed to hide.
		    false, // can be pinned
		    true, // cab be scrolled out of pane
		    true); // can be user-moved

	/**
	 * Representation of a column in the price alarm grid.
	 */
	protected static GridColumn lowerPriceSetColumnDef = new GridColumn(PriceAlarmTableModel.COLUMN_NAMES[7], bundle.getString("LSet"), // short
	        // variant.

	        bundle.getString("LowerLimitSet"), // long variant.
		    1, // width in characters.
		    SwingConstants.LEFT, // header alignment
		    SwingConstants.LEFT, // cell alignment
		    null, // sample text for header.
		    null, // sample text for data.
		    null, // input validator.
		    null, // cell editor.
		    null, // cell renderer.
		    null, // sub grid.
		    null, // preprocessors.
		    null, // key.
		    false, // visible.
		    false, // editable.
		    false, // flag if resizable.
		    true, // flag if allowed to hide.
		    false, // can be pinned
		    true, // cab be scrolled out of pane
		    true); // can be user-moved

	/**
	 * Representation of a column in the price alarm grid.
	 */
	protected static GridColumn volumeColumnDef = new GridColumn(PriceAlarmTableModel.COLUMN_NAMES[8], bundle.getString("Volume"), // short
	        // variant.

	        bundle.getString("Volume"), // long variant.
		    1, // width in characters.
		    SwingConstants.LEFT, // header alignment
		    SwingConstants.LEFT, // cell alignment
		    null, // sample text for header.
		    null, // sample text for data.
		    null, // input validator.
		    null, // cell editor.
		    null, // cell renderer.
		    null, // sub grid.
		    null, // preprocessors.
		    null, // key.
		    false, // visible.
		    false, // editable.
		    false, // flag if resizable.
		    true, // flag if allowed to hide.
		    false, // can be pinned
		    true, // cab be scrolled out of pane
		    true); // can be user-moved

	/**
	 * Representation of a column in the price alarm grid.
	 */
	protected static GridColumn volumeSetColumnDef = new GridColumn(PriceAlarmTableModel.COLUMN_NAMES[9], bundle.getString("VSet"), // short
	        // variant.

	        bundle.getString("VolumeSet"), // long variant.
		    1, // width in characters.
		    SwingConstants.LEFT, // header alignment
		    SwingConstants.LEFT, // cell alignment
		    null, // sample text for header.
		    null, // sample text for data.
		    null, // input validator.
		    null, // cell editor.
		    null, // cell renderer.
		    null, // sub grid.
		    null, // preprocessors.
		    null, // key.
		    false, // visible.
		    false, // editable.
		    false, // flag if resizable.
		    true, // flag if allowed to hide.
		    false, // can be pinned
		    true, // cab be scrolled out of pane
		    true); // can be user-moved

	/**
	 * The definition of columns occuring in the grid.
	 */
	private static final GridColumn[] COL_DEFS = { deleteColumnDef, marketColumnDef, priceColumnDef, descriptionColumnDef, lowerPriceColumnDef, lowerPriceSetColumnDef, upperPriceColumnDef,
	        upperPriceSetColumnDef, volumeColumnDef, volumeSetColumnDef };

	/**
	 * The definition of the price alert grid.
	 */
	// the string before the columns is the class name of the row colorizer in this package
	private static final CellStyle GRID_DEFINITION = new CellStyle("PriceAlert", Color.WHITE, Color.BLACK, null, null, 0, null, null, true, false, false, false, true, false, 0, 0,
	        1, Color.BLACK, null, "com.peltalor.tools.pricealarms.a", COL_DEFS);

	/**
	 * The grid is built from the shared static column and style definitions, so every instance
	 * uses the same layout and the same colorizer.
	 */
	public PriceAlarmGrid(PriceAlarmTableModel model) {
		super(GRID_DEFINITION, model);
		// Single selection only; no action here works on several rows at once.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Cell clicks reach the inner listener, which handles cancel and the market context menu.
		addGridListener(gridListener);
	}

	/**
	 * Header clicks are caught here before the default handling so the cancel column header can
	 * act as "remove all".
	 */
	@Override
	public void mouseClicked(MouseEvent event) {
		// is it the header that has been clicked?
		Component c = event.getComponent();
		// Only header clicks are checked; clicks on body cells go through the grid listener
		// instead.
		if (c instanceof JTableHeader) {
			// columnAtPoint returns a view index, converted to the model index so the test below
			// fires on the cancel column wherever it has been pinned or moved.
			int col = ((JTableHeader) c).getTable().convertColumnIndexToModel(((JTableHeader) c).columnAtPoint(event.getPoint()));
			// the header of the delete column removes all alarms
			if (col == 0) {
				// The cast assumes the grid keeps the model passed to the constructor.
				PriceAlarmTableModel model = (PriceAlarmTableModel) getModel();
				// With no alarms no dialog is shown and the click falls through to the default
				// handling.
				if (model.getModel().getSize() > 0) {
					// Do we really want to delete all?
					if (JOptionPane.showConfirmDialog(this, bundle.getString("PriceAlertsRemoveAllConfirmMsg"), bundle.getString("PriceAlertsRemoveAllConfirmTitle"),
					        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						// Returning right after clearing skips the default header handling for
						// this click. If the user answers No, the click still goes to the
						// superclass.
						model.removeAllRows();

						// all done
						return;
					}
				}
			}
		}

		// call super
		super.mouseClicked(event);
	}

	//////////////////////
	//// inner clas-ses //////
	//////////////////////

	/**
	 * Listener that detects various events that may occur in the grid.
	 */
	private class MyGridListener implements GridListener {

		/**
		 * Selection, focus, active cell and double click changes need no action here; only single
		 * clicks matter.
		 */
		@Override
		public void gridRowSelectionChanged(GridEvent e) {
			// not required
		}

		@Override
		public void gridFocusCellChanged(GridEvent e) {
			// not required
		}

		@Override
		public void gridActiveCellChanged(GridEvent e) {
			// not required
		}

		@Override
		public void gridCellClicked(GridEvent e) {
			// The row is read before the column test; for the cancel column it is not used, so
			// removal does not depend on it being non-null.
			PriceAlarmTableModel model = (PriceAlarmTableModel) getModel();
			PriceAlarmRow row = model.getRow(e.getModelRow());

			// delete column
			if (e.getModelColumn() == 0) {
				// A click anywhere in the cancel column removes that alarm at once, with no
				// confirmation, unlike the header's remove all.
				model.removeRow(e.getModelRow());
			// market column
			} else if (e.getModelColumn() == 1 && row != null) {
				Tradable tradable = row.getTradable();
				// One context menu is created lazily and reused; each click only replaces its
				// selection.
				if (contextMenu == null) {
					contextMenu = new TradableContextMenu();
				}
				// The menu takes a list, so the single tradable is wrapped in a one-element list.
				List list = new ArrayList();
				list.add(tradable);
				contextMenu.setSelection(list);
				// The event coordinates are relative to the clicked cell, so the cell rectangle is
				// added to place the menu in grid coordinates. For example, a click at (5, 3)
				// inside a cell at (120, 40) opens the menu at (125, 43).
				Rectangle rect = getCellRect(e.getRow(), e.getColumn(), true);
				contextMenu.show(PriceAlarmGrid.this, e.getX() + rect.x, e.getY() + rect.y);
			}

		}

		@Override
		public void gridCellDoubleClicked(GridEvent e) {
			// not required

		}

	}

}
