/*
 * Cell editor that turns a Boolean cell into a save button. True shows the button enabled with the
 * normal icon; false shows it disabled with a grayed copy. Starting an edit records the table, row
 * and value. A click then validates that row's template and submits it through the
 * TemplateTableModel, or posts the validation message and stays in editing. The click handler
 * reads those recorded fields, so it only works after getTableCellEditorComponent has run.
 */
package com.peltalor.tools.prism.templatemanager.editors;

import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.MessageType;
import com.peltalor.swingext.ResourceIcon;
import com.peltalor.tools.prism.templatemanager.TemplateTable;
import com.peltalor.tools.prism.templatemanager.models.TemplateTableModel;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.apache.log4j.Logger;

public class SaveButtonCellEditor extends AbstractCellEditor implements TableCellEditor {
	public static final String COPYRIGHT = "Copyright (c) Example Trading Software 2000-2005";

	private static Logger			logger = Logger.getLogger(SaveButtonCellEditor.class);
	private JButton					button;
	private Icon					saveIcon, disabledIcon;
	private Boolean					value;
	private JTable					table;
	private int						row;

	public SaveButtonCellEditor(ResourceIcon icon) {
		saveIcon = icon;

		// With no icon, a text button is used and disabledIcon stays null. That is why icons are
		// later set only when saveIcon exists.
		if (icon == null) {
			logger.error("Save Icon is null");
			button = new JButton("Save");
		} else {
			// The disabled icon is a gray-filtered copy of the save icon's image.
			Image i = GrayFilter.createDisabledImage(icon.getIconImage());
			disabledIcon = new ImageIcon(i);

			button = new JButton(icon);
		}
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// value is the Boolean recorded at editing start, unboxed here. A false cell skips
				// submission and just ends editing.
				if (value) {
					// Assumes the editor is installed on a TemplateTable whose model is a
					// TemplateTableModel.
					TemplateTable tt = (TemplateTable) table;
					TemplateTableModel ttm = (TemplateTableModel) tt.getModel();
					
					// a non-null message is shown and the template is not submitted
					String message = ttm.getTemplateAt(row).validate();
					if (message != null) {
						MessagePoster.postMessage(message, MessageType.PRISM, 3);
						// Returning before fireEditingStopped leaves the editor active, so the
						// template is not submitted.
						return;
					} else {
						ttm.submitTemplate(row);
					}
				}
				fireEditingStopped();
			}
		});
	}

	/** CellEditor */
	public Object getCellEditorValue() {
		return value;
	}

	/** TableCellEditor */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
		// A null or non-Boolean value throws, here or when it is unboxed below.
		this.value = ((Boolean) value); // should always be Boolean
		this.table = table;
		this.row = row;

		if (saveIcon != null) {
			button.setIcon(this.value ? saveIcon : disabledIcon);
		}
		button.setEnabled(this.value);

		return button;
	}

}
