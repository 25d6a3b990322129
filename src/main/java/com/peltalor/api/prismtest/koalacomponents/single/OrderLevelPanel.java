/*
 * Edits one order-level setting as a string, using a left-aligned row of three combo boxes and a
 * quantity spinner. Each combo reports to actionPerformed, which re-runs updateVisibility, so a
 * control shows only when every control to its left has an entry past its first selected.
 * setSelection splits a string with Utils4Tickets.parseVsPath and hands the parts to
 * applySelection. getSelection joins the current choices back through
 * Utils4Tickets.formatOrderLevel.
 */
package com.peltalor.api.prismtest.koalacomponents.single;

import com.peltalor.api.prismtest.koalacomponents.utils.Utils4Tickets;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;

public class OrderLevelPanel extends JPanel implements ActionListener {

	JComboBox typeCombo = new JComboBox<>(Utils4Tickets.ORDER_LEVEL_VS_TYPES);
	JComboBox vsCombo = new JComboBox<>(Utils4Tickets.ORDER_LEVEL_VS);
	JComboBox topOrSubCombo = new JComboBox<>(Utils4Tickets.ORDER_LEVEL_TOP_OR_SUB);
	JSpinner quantitySpinner = new JSpinner();

	public OrderLevelPanel() {
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setBorder(null);

		add(typeCombo);
		add(vsCombo);
		add(topOrSubCombo);
		typeCombo.addActionListener(this);
		vsCombo.addActionListener(this);
		topOrSubCombo.addActionListener(this);

		// size the spinner for three digits before resetting it
		quantitySpinner.setValue(new Integer(100));
		// Fixes the width measured while the spinner shows 100, so later values such as 0 keep
		// that width.
		quantitySpinner.setPreferredSize(quantitySpinner.getPreferredSize());
		quantitySpinner.setValue(new Integer(0));
		add(quantitySpinner);
		// Right after construction every combo sits on its first entry, so only the type combo is
		// visible.
		updateVisibility();
	}

	public void setSelection(String val) {
		applySelection(Utils4Tickets.parseVsPath(val), 0);
	}

	/**
	 * Reads four consecutive entries of bits from startIndex: type, vs, top-or-sub, then quantity.
	 * So bits needs at least startIndex + 4 elements. The quantity goes through Integer.decode,
	 * which also accepts hex such as 0x10 (16) and throws NumberFormatException on text that is
	 * not a number.
	 */
	public void applySelection(String[] bits, int startIndex) {
		typeCombo.setSelectedItem(bits[startIndex]);
		vsCombo.setSelectedItem(bits[startIndex + 1]);
		topOrSubCombo.setSelectedItem(bits[startIndex + 2]);
		quantitySpinner.setValue(Integer.decode(bits[startIndex + 3]));
		updateVisibility();
	}

	public String getSelection() {
		int val = 0;
		// Falls back to 0 when the spinner holds something other than an Integer, so the quantity
		// passed on is always digits.
		if (quantitySpinner.getValue() instanceof Integer)
			val = (Integer) quantitySpinner.getValue();
		return Utils4Tickets.formatOrderLevel(
				(String) typeCombo.getSelectedItem(),
				(String) vsCombo.getSelectedItem(),
				(String) topOrSubCombo.getSelectedItem(), "" + val);
	}

	/**
	 * Example: type at index 1 and vs at index 0 shows only vs. topOrSub and the spinner stay
	 * hidden until vs also moves past index 0.
	 */
	private void updateVisibility() {
		vsCombo.setVisible(typeCombo.getSelectedIndex() > 0);
		topOrSubCombo.setVisible(typeCombo.getSelectedIndex() > 0 && vsCombo.getSelectedIndex() > 0);
		quantitySpinner.setVisible(typeCombo.getSelectedIndex() > 0
									&& vsCombo.getSelectedIndex() > 0
									&& topOrSubCombo.getSelectedIndex() > 0);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		updateVisibility();
	}
}
