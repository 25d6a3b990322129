package com.peltalor.swingext.fontchooser;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JOptionPane;

/**
 * Asks the user for a font in a dialog.
 */
public class FontChooser {

	private FontChooser() {
	}

	/**
	 * @param parent the component the dialog is shown over
	 * @param initialFont the font shown first
	 * @return the font chosen, null when the dialog was cancelled
	 */
	public static Font chooseFont(Component parent, Font initialFont) {
		FontPanel panel = new FontPanel();
		// With -1 for both sizes, the initial font's size is shown, clamped to the spinner range
		// of 6 to 48.
		panel.setSelectedFont(initialFont, -1, -1, false);
		int result = JOptionPane.showConfirmDialog(parent, panel, "Font", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		// Closing the dialog counts as cancel and gives null.
		return result == JOptionPane.OK_OPTION ? panel.getSelectedFont() : null;
	}
}
