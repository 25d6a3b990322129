/*
 * Combo box cell editor that rebuilds its list each time editing starts. The list holds the group
 * names reported by the session's synthetic exchange manager for ID 4. The row number is passed to
 * the loader, but the result does not depend on it, so every row sees the same groups.
 */
package com.peltalor.tools.prism.templatemanager.editors;

import com.peltalor.api.PrismManager;
import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.generalgui.ui.context.SessionContext;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class GroupComboCellEditor extends DefaultCellEditor {
	public GroupComboCellEditor(JComboBox comboBox) {
		super(comboBox);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, 
			boolean isSelected, int row, int column) {
		ArrayList groups = loadGroups(row);
		
		DefaultComboBoxModel model = (DefaultComboBoxModel) ((JComboBox)getComponent()).getModel();
		model.removeAllElements();
		for (int i = 0; i < groups.size(); i++) {
			model.addElement(groups.get(i));
		}

		// The cell's current value is then selected if it appears among the loaded groups.
		return super.getTableCellEditorComponent(table, value, isSelected, row,
				column);
	}
	
	/**
	 * Returns an empty list when there is no manager for the ID, when the manager is not a
	 * PrismManager, or when it reports no groups. Every element of the groups list must be a
	 * String or the cast throws.
	 */
	private ArrayList<String> loadGroups(int row) {
		int 					ID = 4;
		ArrayList<String> 		outList = new ArrayList<String>();
		List 					groups;
		SyntheticExchangeManager sem;
		
			// Each link in this chain up to the data source must be non-null, or this throws.
			sem = SessionContext.getSessionContext().getSession().getDataSource().getSyntheticExchangeManager(ID);

			groups = null;
			if (sem != null) {
				if (sem instanceof PrismManager)
					groups = ((PrismManager) sem).getGroups();
			}

			if (groups != null) {
				Iterator iter = groups.iterator();
				while (iter.hasNext()) {
					outList.add((String)iter.next());
				}
			}

		return outList;
	}
}
