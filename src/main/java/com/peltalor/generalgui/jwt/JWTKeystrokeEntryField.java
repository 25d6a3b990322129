package com.peltalor.generalgui.jwt;

import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;

/**
 * Takes in keystrokes and just displays the string version of that Keystroke.
 * This field will not allow modifier keys to trigger the field, wait for a
 * non-modifier key
 */
public class JWTKeystrokeEntryField extends JTextField {

	/** Bundle used to get strings-to-viewkeys and vice-versa. */
	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private JTable table;
	
	public JWTKeystrokeEntryField(JTable table) {
		this.table = table;
		addKeyListener(new JasonsAmazingKeyListener());
		// The keystroke listener is added first, so capture happens before the ENTER commit.
		addKeyListener(new CommitListener());
		super.setColumns(20);
	}

	/** Stops table editing when ENTER is released */
	class CommitListener implements KeyListener {

		public void keyPressed(KeyEvent e) {
		}

		public void keyTyped(KeyEvent e) {
		}

		public void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				table.editingStopped(new ChangeEvent(e));
			}
		}
		
	}
	
	/** Stores the current keystroke */
	private KeyStroke keyStroke = null;

	/** Will hold nothing or our keyValidator */
	private KeyValidator keyValidator = null;

	/**
	 * Returns the current keystroke
	 */
	public KeyStroke getKeyStroke() {
		return keyStroke;
	}

	/**
	 * Sets the keystroke
	 * 
	 * @param keyStroke
	 */
	public void setKeyStroke(KeyStroke keyStroke) {

		// A null keystroke is stored as VK_UNDEFINED, which displays as empty text.
		if (keyStroke == null)
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_UNDEFINED, 0);

		this.keyStroke = keyStroke;
		this.setText(getKeyStrokeText(keyStroke));
	}

	/**
	 * Sets the keyvalidator (can be null)
	 * 
	 * @param kv
	 */
	public void setKeyValidator(KeyValidator kv) {
		keyValidator = kv;
	}

	/**
	 * Helper Method to display the current keystroke
	 * 
	 * @param keyStroke
	 * @return the display text, empty if there is no key
	 */
	public static String getKeyStrokeText(KeyStroke keyStroke) {

		if (keyStroke == null)
			return "";

		int keyCode = keyStroke.getKeyCode();

		// An undefined key produces empty text, whatever its modifiers are.
		if (keyCode == KeyEvent.VK_UNDEFINED)
			return "";

		StringBuffer sb = new StringBuffer();

		int modifiers = keyStroke.getModifiers();

		// Modifiers are always written in the order Control, Shift, Alt, followed by the key name.
		if ((modifiers & KeyEvent.CTRL_MASK) != 0)
			sb.append(bundle.getString("HotkeyControlText")).append(" ");
		if ((modifiers & KeyEvent.SHIFT_MASK) != 0)
			sb.append(bundle.getString("HotkeyShiftText")).append(" ");
		if ((modifiers & KeyEvent.ALT_MASK) != 0)
			sb.append(bundle.getString("HotkeyAltText")).append(" ");
		sb.append(KeyEvent.getKeyText(keyCode));

		return sb.toString();
	}

	/**
	 * 
	 * The Key Listener for the textField
	 * 
	 * anything typed is blocked, doesn't get through but only listens for
	 * keypresses.
	 * 
	 */
	public class JasonsAmazingKeyListener implements KeyListener {

		public void keyReleased(KeyEvent e) {
		}

		public void keyTyped(KeyEvent e) {
			e.consume();
		}

		/**
		 * Every press is consumed, so the text changes only through setText.
		 */
		public void keyPressed(final KeyEvent context) {
			context.consume();

			if (!(context.getSource() instanceof JTextField)) {
				return;
			}

			KeyStroke k = KeyStroke.getKeyStrokeForEvent(context);

			// Allow for ENTER here to commit
			if (k.getKeyCode() == KeyEvent.VK_SHIFT
					|| k.getKeyCode() == KeyEvent.VK_CONTROL
					|| k.getKeyCode() == KeyEvent.VK_ALT
					|| k.getKeyCode() == KeyEvent.VK_ENTER) {
				return;
			}

			// remove -- this is everything to be set to nothing
			if (k.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
				keyStroke = null;
				setText("");

				return;
			}

			// If there is a key validator installed, we need to check that
			// the new keystroke is valid
			if (keyValidator != null && !keyValidator.isValidKey(k)) {
				return;
			}

			keyStroke = KeyStroke.getKeyStrokeForEvent(context);

			// store it as a key-pressed keystroke
			keyStroke = KeyStroke.getKeyStroke(keyStroke.getKeyCode(),
					keyStroke.getModifiers(), false);

			((JTextField) context.getSource())
					.setText(getKeyStrokeText(keyStroke));
		}

	}

	/**
	 * Used from within the keystroke control to determine if a keystroke is
	 * valid
	 */
	public interface KeyValidator {
		/**
		 * Takes a keystroke which is going to be dropped in to the keystroke
		 * textField and passes judgement on it
		 * 
		 * @param keyStroke
		 * @return T/F
		 */
		boolean isValidKey(KeyStroke keyStroke);
	}

	public static void main(String args[]) {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.add(new JWTKeystrokeEntryField(new JTable()));
		JFrame f = new JFrame();
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setContentPane(p);
		f.setSize(300, 100);
		f.setVisible(true);
	}
}
