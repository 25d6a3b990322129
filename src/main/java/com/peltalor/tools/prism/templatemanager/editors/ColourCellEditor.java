/*
 * Cell editor that shows the cell's colour as a flat button. A click opens a modal colour chooser
 * and ends editing once the dialog closes. One listener serves both the button and the dialog's OK
 * action, telling them apart by event source. The chosen colour is therefore stored only on OK.
 * Cancel has no listener, so it leaves the colour that was loaded when editing began.
 */
package com.peltalor.tools.prism.templatemanager.editors;

import com.peltalor.swingext.GuiUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ColourCellEditor extends AbstractCellEditor implements ActionListener, TableCellEditor {
	public static final String COPYRIGHT = "Copyright (c) Example Trading Software 2000-2005";

	private Color colour;
	private JButton button;
	private JColorChooser colorChooser;
	private JDialog colorDialog;

	public ColourCellEditor() {
		button = new JButton();
		button.addActionListener(this);
		button.setBorderPainted(false);

		colorChooser = new JColorChooser();
		// An empty panel replaces the chooser's default preview area.
		colorChooser.setPreviewPanel(new JPanel());

		// The dialog is modal; OK calls actionPerformed here, and the null cancel listener means
		// cancel changes nothing.
		colorDialog = JColorChooser.createDialog(button, "Select Colour", true, colorChooser, this, null); // using this as the ActionListener

		GuiUtils.addRepaintListener(colorDialog);
		

	}

	/* ActionListener for button and dialog ok action */
	public void actionPerformed(ActionEvent ae) {
		if (button == ae.getSource()) {
			// setVisible blocks until the modal dialog closes. By then the OK branch has already
			// stored the new colour, so stopping editing here reports it.
			colorDialog.setVisible(true);
			
			fireEditingStopped();
		} else {
			colour = colorChooser.getColor();
		}
	}

	/** CellEditor */
	public Object getCellEditorValue() {
		return colour;
	}

	/** TableCellEditor */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
		// The cell value must be a Color. Both the button and the chooser start from it.
		colour = (Color) value;
		button.setBackground(colour);
		colorChooser.setColor(colour);
		return button;
	}
}
