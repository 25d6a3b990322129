package com.peltalor.generalgui.ui.comp.lme;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders the entries of a {@link SelectionList}: entries that cannot be chosen are greyed, the
 * chosen entry is painted in the complete or incomplete selection colour, and the entry under
 * the pointer is outlined (in orange when choosing it creates a new object).
 */
class SelectionListRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		// False is passed for selection and focus so the default highlight and focus border are
		// not applied; the colours and outline below replace them.
		super.getListCellRendererComponent(list, value, index, false, false);

		// A value that is not a ListSelection counts as selectable whenever the list is enabled.
		ListSelection selection = (value instanceof ListSelection) ? (ListSelection) value : null;
		boolean selectable = list.isEnabled() && (selection == null || selection.isSelectable());

		if (isSelected && selectable) {
			setBackground(selection != null && !selection.isComplete()
					? PromptSelector.INCOMPLETE_SELECTION_COLOR
					: PromptSelector.COMPLETE_SELECTION_COLOR);
		}
		setForeground(selectable ? Color.BLACK : Color.GRAY);

		// An outline is drawn only on a selectable entry.
		if (list instanceof SelectionList && ((SelectionList) list).getSuggestedIndex() == index && selectable) {
			Color outline = (selection != null && selection.objectNeedsToBeCreated()) ? Color.ORANGE : Color.BLACK;
			setBorder(BorderFactory.createLineBorder(outline, 1));
		}
		return this;
	}
}
