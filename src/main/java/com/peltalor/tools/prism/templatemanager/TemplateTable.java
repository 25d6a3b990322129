/*
 * A single-selection Swing table of prism templates on a TemplateTableModel, with column editors
 * and renderers set up at construction. On each model change it first lets JTable update. For
 * row-level events it then gives the selected row's template a unique name if it clashes, and on
 * updates it resets column 3 to the default pricing value when the template doesn't offer the
 * current one. Each change is then passed on as a property change (deleted, updated, inserted or
 * whole table) to listeners on this component.
 */
package com.peltalor.tools.prism.templatemanager;

import com.peltalor.api.PricingValue;
import com.peltalor.generalgui.ui.editing.IntegerTextEditor;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.ResourceIcon;
import com.peltalor.tools.prism.templatemanager.renderers.ColorCellRenderer;
import com.peltalor.tools.prism.templatemanager.renderers.IconCellRenderer;
import com.peltalor.tools.prism.templatemanager.editors.AsciiCellEditor;
import com.peltalor.tools.prism.templatemanager.editors.ColourCellEditor;
import com.peltalor.tools.prism.templatemanager.editors.ComboBoxCellEditor;
import com.peltalor.tools.prism.templatemanager.editors.GroupComboCellEditor;
import com.peltalor.tools.prism.templatemanager.editors.SaveButtonCellEditor;
import com.peltalor.tools.prism.templatemanager.models.TemplateTableModel;
import com.peltalor.util.font.FontFactory;

import java.awt.Image;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Logger;

public class TemplateTable extends JTable {
	private static final long serialVersionUID = -1;
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final Logger logger = Logger.getLogger(TemplateTable.class);

	/**
	 * <code>TEMPLATE_DELETED</code> is the event fired when a template is
	 * deleted
	 */
	public static final String TEMPLATE_DELETED = "TemplateDeleted";

	/**
	 * <code>TEMPLATE_INSERTED</code> is the event fired when a template is
	 * inserted
	 */
	public static final String TEMPLATE_INSERTED = "TemplateInserted";

	/**
	 * <code>TEMPLATE_UPDATED</code> is the event fired when a template is
	 * updated
	 */
	public static final String TEMPLATE_UPDATED = "TemplateUpdated";

	/**
	 * <code>TABLE_UPDATED</code> is the event fired when the whole table is
	 * updated
	 */
	public static final String TABLE_UPDATED = "TableUpdated";

	public TemplateTable(TemplateTableModel dm) {
		super(dm);
		// A standard JTable client property: editing stops when focus leaves the table, so an edit
		// isn't left open.
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		// The name and tick-size fixes in tableChanged act only on the one selected row.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		initEditors();
		initRenderers();
		setRowHeight(FontFactory.getFontHeight() + 5);
	}

	/**
	 * @see javax.swing.JTable#tableChanged(javax.swing.event.TableModelEvent)
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
		// Called first so the view matches the model before rows are read below.
		super.tableChanged(e);
		// Row -1, or a last row of Integer.MAX_VALUE, marks a whole-table change, handled in the else branch.
		if (e != null && e.getFirstRow() != -1 && e.getLastRow() != Integer.MAX_VALUE) {
			fixDuplicateName(getSelectedRow());
			if (e.getType() == TableModelEvent.UPDATE) {
				int row = getSelectedRow();

				// No row is selected, so there is nothing to check; the property change below is
				// skipped too.
				if (row == -1) {
					return;
				}

				ArrayList tickSizes = ((TemplateTableModel) getModel())
				.getTemplateAt(row).getAvailableTickSizes();
				Object o = getModel().getValueAt(row, 3);
				// Compared with the default constant by identity, so the reset runs only for a
				// value that isn't offered and isn't already that constant.
				if (o != null && !tickSizes.contains(o)
						&& o != PricingValue.PRICINGVALUE_DEFAULT) {
					getModel().setValueAt(PricingValue.PRICINGVALUE_DEFAULT, row, 3);
				}
			}

			// The first changed row is passed as the new value, with -1 as the old; any other
			// event type fires nothing.
			switch (e.getType()) {
				case TableModelEvent.DELETE:
					// template deleted event
					firePropertyChange(TEMPLATE_DELETED, -1, e.getFirstRow());
					break;
				case TableModelEvent.UPDATE:
					firePropertyChange(TEMPLATE_UPDATED, -1, e.getFirstRow());
					break;
				case TableModelEvent.INSERT:
					firePropertyChange(TEMPLATE_INSERTED, -1, e.getFirstRow());
					break;
			}

		} else {
			// full table event
			firePropertyChange(TABLE_UPDATED, e.getFirstRow(), e.getLastRow());
		}

	}

	/**
	 * Compares the trimmed name with the other rows' names as stored and, on a clash, appends "
	 * (n)" counting from 2 until the name is free. Example: "Alpha " with others "Alpha" and
	 * "Alpha (2)" becomes "Alpha (3)". With no clash nothing is written, so surrounding spaces
	 * stay.
	 */
	private void fixDuplicateName(int row) {
		String name = (String) getModel().getValueAt(row, 1);
		if (name == null) {
			return;
		}

		name = name.trim();
		HashSet names = new HashSet();
		for (int i = 0; i < getRowCount(); i++) {
			if (i == row) {
				continue;
			}
			names.add(getModel().getValueAt(i, 1));
		}

		String baseName = name;
		if (names.contains(name)) {
			int n = 2;
			while (names.contains(name)) {
				name = baseName + " (" + n + ')';
				n++;
			}

			// getModel().setValueAt is used to write the new name straight to the model.
			getModel().setValueAt(name, row, 1);

		}

	}

	/**
	 * Columns 2, 7, 8 and 9 keep their default editors; column 4 accepts 0 to 100 and column 6
	 * accepts 1 to 10. The save editor in column 10 loads the same image resource as its renderer.
	 */
	private void initEditors() {
		getColumnModel().getColumn(0).setCellEditor(
				new GroupComboCellEditor(new JComboBox<Object>()));
		getColumnModel().getColumn(1).setCellEditor(
				new AsciiCellEditor(new JTextField()));
		getColumnModel().getColumn(3).setCellEditor(
				new ComboBoxCellEditor(new JComboBox<Object>()));
		getColumnModel().getColumn(4).setCellEditor(
				new IntegerTextEditor(0, 100));
		getColumnModel().getColumn(5).setCellEditor(new ColourCellEditor());
		getColumnModel().getColumn(6).setCellEditor(
				new IntegerTextEditor(1, 10));
		String imageloc = bundle.getString("StrategyTableColCommitImage");
		getColumnModel().getColumn(10).setCellEditor(
				new SaveButtonCellEditor(ImageLoader.loadImage(
						TemplateManagerWindow.class, imageloc)));
	}

	private void initRenderers() {
		getColumnModel().getColumn(5).setCellRenderer(
				new ColorCellRenderer(this));
		String imageloc = bundle.getString("StrategyTableColCommitImage");
		ResourceIcon image = ImageLoader.loadImage(TemplateManagerWindow.class,
				imageloc);
		ImageIcon gray = null;
		// The gray icon is built only when the image loaded; otherwise the renderer gets null for
		// both icons.
		if (image != null) {
			Image img = GrayFilter.createDisabledImage(image.getImage());
			gray = new ImageIcon(img);
		}
		getColumnModel().getColumn(10).setCellRenderer(
				new IconCellRenderer(image, gray));
	}
}
