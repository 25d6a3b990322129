/*
 * Combo box cell editor whose choices are rebuilt each time editing starts. They come from the
 * available tick sizes of the template in the edited row.
 */
package com.peltalor.tools.prism.templatemanager.editors;

import com.peltalor.tools.prism.templatemanager.models.TemplateTableModel;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class ComboBoxCellEditor extends DefaultCellEditor {
	public ComboBoxCellEditor(JComboBox comboBox) {
		super(comboBox);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, 
			boolean isSelected, int row, int column) {
		// The table's model must be a TemplateTableModel and the combo's model a
		// DefaultComboBoxModel, or these casts throw.
		TemplateTableModel ttm = (TemplateTableModel) table.getModel();
		ArrayList groups = ttm.getTemplateAt(row).getAvailableTickSizes();
		
		DefaultComboBoxModel model = (DefaultComboBoxModel) ((JComboBox)getComponent()).getModel();
		model.removeAllElements();
		for (int i = 0; i < groups.size(); i++) {
			model.addElement(groups.get(i));
		}

		// The superclass then selects the cell's value in the freshly filled list.
		return super.getTableCellEditorComponent(table, value, isSelected, row,
				column);
	}
}
