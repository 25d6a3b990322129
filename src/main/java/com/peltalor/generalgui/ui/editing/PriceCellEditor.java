/*
 * Edits a price cell with a PriceField that starts editing on one click and allows an empty field.
 * Before each edit, the row's tradable is looked up through the table's FilteredSortedTableModel
 * and passed to the field. A replaced EditorDelegate then loads the value and selects all text. If
 * the entry fails to parse, it returns the value the edit began with.
 */
package com.peltalor.generalgui.ui.editing;

import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.ui.comp.PriceField;
import com.peltalor.swingext.table.FilteredSortedTableModel;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Price cell editor.
 */
public class PriceCellEditor extends DefaultCellEditor {

	private PriceField priceField;
	private Object lastValue;

	public PriceCellEditor() {
		super(new PriceField());
		setClickCountToStart(1);
		priceField = (PriceField)editorComponent;
		priceField.setAllowsEmptyField(true);
		// Replaces DefaultCellEditor's text delegate; super.getTableCellEditorComponent calls this
		// setValue.
		delegate = new DefaultCellEditor.EditorDelegate() {
			public void setValue(Object value) {
				lastValue = value;
				priceField.setValue(value);
				priceField.selectAll();
			}
			public Object getCellEditorValue() {
				try {
					return priceField.getValue();
				} catch (ParseException e) {
					// Falls back to the value recorded in setValue, so an unparsable entry leaves
					// the cell unchanged.
					return lastValue;
				}
			}
		};
	}
	
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// The table model must be a FilteredSortedTableModel wrapping an
		// AbstractTradableTableModel, or these casts throw ClassCastException.
		AbstractTradableTableModel model = (AbstractTradableTableModel)((FilteredSortedTableModel)table.getModel()).getModel();
		priceField.setHorizontalAlignment(JTextField.CENTER);
		// The view row is mapped through the sorting and filtering to the wrapped model's row.
		priceField.setTradable(model.getTradableAt(((FilteredSortedTableModel)table.getModel()).mappedRowToRealRow(row)));
		// The tradable is set before the value is loaded; super then calls delegate.setValue,
		// which records lastValue and selects the text.
		priceField.setValue(value);
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}
}
