/*
 * Filters a combo box's items as the user types into its editor and limits what can be typed. On
 * each key release other than Up, Down or Enter, the combo model is rebuilt from the items whose
 * text starts with the typed string or one of its case variants. The typed text is then restored
 * and the popup shown. Key typing is restricted to digits, up to maxLength characters.
 */
package com.peltalor.tools.common;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.apache.commons.lang3.text.WordUtils;

public class AutoCompleteKeyListener extends KeyAdapter {

	JComboBox comboBox;
	Vector items;
	private int maxLength = 20;

	public AutoCompleteKeyListener(JComboBox comboBox, Vector items,
			int maxLength) {
		this.comboBox = comboBox;
		this.items = items;
		this.maxLength = maxLength;
	}

	@Override
	public void keyReleased(KeyEvent ev) {
		int code = ev.getKeyCode();
		// Skipping navigation keys keeps the arrow keys and Enter from rebuilding the list the
		// user is moving through.
		if (code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN || code == KeyEvent.VK_ENTER)
			return;
		String string = ((JTextField) ev.getSource()).getText();
		comboBox.setModel(new DefaultComboBoxModel<>(getMatches(string)));
		// Clearing the selection stops the first match from being chosen, and the editor text is
		// then put back as it was typed.
		comboBox.setSelectedIndex(-1);
		((JTextField) comboBox.getEditor().getEditorComponent()).setText(string);
		comboBox.showPopup();
	}

	/**
	 * Each item is added at most once, at the first case variant that is a prefix. For example,
	 * typed "ab" matches "Abc" through capitalizeFully's "Ab".
	 */
	public Vector getMatches(String string) {
		Vector matches = new Vector();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).toString().startsWith(string)) {
				matches.add(items.get(i).toString());
			} else if (items.get(i).toString().startsWith(string.toLowerCase())) {
				matches.add(items.get(i).toString());
			} else if (items.get(i).toString().startsWith(string.toUpperCase())) {
				matches.add(items.get(i).toString());
			} else if (items.get(i).toString().startsWith(WordUtils.capitalizeFully(string))) {
				matches.add(items.get(i).toString());
			} else if (items.get(i).toString().startsWith(WordUtils.uncapitalize(string))) {
				matches.add(items.get(i).toString());
			}
		}
		return matches;
	}

	@Override
	public void keyTyped(KeyEvent evt) {
		char key = evt.getKeyChar();
		boolean haveEnoughNumbers = comboBox.getEditor().getItem().toString().length() >= maxLength;
		// A key is consumed when it is not a digit, or when the editor already holds maxLength
		// characters; with the default of 20, the 21st character is dropped.
		if (haveEnoughNumbers || (key < '0' || key > '9'))
			evt.consume();
	}
}
