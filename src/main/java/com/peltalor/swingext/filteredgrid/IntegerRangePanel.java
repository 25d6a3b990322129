package com.peltalor.swingext.filteredgrid;

import com.peltalor.swingext.LabelEditLayout;

import java.awt.BorderLayout;

import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.text.NumberFormatter;

/**
 * Lets the user edit the min and max bounds of an IntegerRangeFilter; an empty field leaves its
 * bound open. Subclasses decide how to reapply the filter in updateFilter.
 */
public abstract class IntegerRangePanel extends JPanel {

	/**
	 * Raw type, so setMin and setMax take an Integer whatever the item type.
	 */
	private IntegerRangeFilter filter;

	public IntegerRangePanel(IntegerRangeFilter<?> filter) {
		this.filter = filter;
		setLayout(new BorderLayout());
		add(createRangePanel(), BorderLayout.CENTER);
	}

	private JPanel createRangePanel() {
		JPanel result = new JPanel(new LabelEditLayout());

		final JFormattedTextField min = createField(filter.getMin());
		// "value" changes only on commit, such as Enter or focus loss, not on each keystroke.
		min.addPropertyChangeListener("value", evt -> {
			filter.setMin((Integer) min.getValue());
			updateFilter();
		});
		result.add(min, "Min:");

		final JFormattedTextField max = createField(filter.getMax());
		max.addPropertyChangeListener("value", evt -> {
			filter.setMax((Integer) max.getValue());
			updateFilter();
		});
		result.add(max, "Max:");

		return result;
	}

	private static JFormattedTextField createField(Integer value) {
		NumberFormatter formatter = new NumberFormatter();
		formatter.setValueClass(Integer.class);
		// An emptied field gives a null value, which opens the bound.
		formatter.setAllowsInvalid(true);
		JFormattedTextField field = new JFormattedTextField(formatter) {
			@Override
			public void commitEdit() throws java.text.ParseException {
				// Blank or space-only text commits null instead of being parsed.
				if (getText().trim().length() == 0)
					setValue(null);
				else
					super.commitEdit();
			}
		};
		// On focus loss valid text is committed and invalid text reverts to the last value.
		field.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		field.setColumns(8);
		// A null bound shows as an empty field.
		field.setValue(value);
		return field;
	}

	public abstract void updateFilter();
}
