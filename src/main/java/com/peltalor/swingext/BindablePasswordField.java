/*
 * Wraps a Swing password field so that edits are reported only when they are committed. Focus gain
 * selects all the text and records it in lastText. Focus loss, or Enter when submitOnEnter is set,
 * compares the document text with lastText. When they differ, commitChange fires an action event
 * and then a FieldChangedEvent to registered listeners. Disabling the field swaps its foreground
 * to the disabled text colour, and enabling it restores the saved colour.
 */
package com.peltalor.swingext;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class BindablePasswordField extends JPasswordField
		implements ValueField {

	/**
	 * True when the most recent focus loss was temporary; the next focus gain then leaves the
	 * selection and lastText as they are.
	 */
	protected transient boolean focusTemporary = false;
	/**
	 * Baseline that commitChange compares against. It is updated by setText, by rememberText and
	 * by every commit that finds a change.
	 */
	protected transient String lastText = "";
	protected boolean submitOnEnter;

	private boolean upperCase = false;

	/**
	 * Null while enabled, so a repeated setEnabled(false) does not overwrite the saved colour with
	 * the disabled one.
	 */
	protected Color savedForeground;

	public BindablePasswordField() {
		this(null, null, 0);
	}

	public BindablePasswordField(String text) {
		this(null, text, 0);
	}

	public BindablePasswordField(int columns) {
		this(null, null, columns);
	}

	public BindablePasswordField(String text, int cols) {
		this(null, text, cols);
	}

	public BindablePasswordField(Document doc, String text, int cols) {
		super(doc, text, cols);
		// Enter no longer fires the field's own action; with submitOnEnter set,
		// processComponentKeyEvent commits on Enter instead.
		disableEnterKey();
		enableEvents(AWTEvent.FOCUS_EVENT_MASK
				| AWTEvent.KEY_EVENT_MASK);
	}

	@Override
	public void setText(String txt) {
		// Recorded before any case change, so text set by code is not later reported as a user
		// edit.
		lastText = txt;
		if (upperCase && txt != null)
			txt = txt.toUpperCase();
		super.setText(txt);
	}

	/*
	 * ValueField methods
	 */

	public void setValueText(Object v) {
		setText(v == null ? "" : v.toString());
	}

	public void setValue(Object v, boolean needFieldChangeEvent) {
		setValueText(v);
	}

	public Object getValue() {
		// Returns the char array from getPassword, not a String.
		return getPassword();
	}

	public synchronized void addFieldChangeListener(FieldChangeListener l) {
		listenerList.add(FieldChangeListener.class, l);
	}
	 
	@Override
	public void setEditable(boolean editable) {
		boolean old = isEditable();
		super.setEditable(editable);
		// Only a look-and-feel background is swapped; a background the application set explicitly
		// is kept.
		if (old != editable && getBackground() instanceof javax.swing.plaf.UIResource)
			setBackground(UIManager.getColor(editable ? "TextField.background" : "control"));
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (enabled) {
			if (savedForeground != null) {
				setForeground(savedForeground);
				savedForeground = null;
			}
		}
		else {
			if (savedForeground == null) {
				savedForeground = getForeground();
				setForeground(getDisabledTextColor());
			}
		}
		super.setEnabled(enabled);
	}

	@Override
	public void replaceSelection(String text) {
		if (!isEditable() || !isEnabled())
			return;
		if (upperCase)
			text = text.toUpperCase();
		super.replaceSelection(text);
	}

	protected void disableEnterKey() {
		unregisterKeyboardAction(KeyStroke.getKeyStroke("ENTER"));
	}

	@Override
	protected void processFocusEvent(FocusEvent fe) {
		super.processFocusEvent(fe);
		switch(fe.getID()) {
		case FocusEvent.FOCUS_GAINED:
			getCaret().setSelectionVisible(true);
			if (!focusTemporary && isEnabled() && isEditable()) {
				selectAll();
				rememberText();
			}
			break;
		case FocusEvent.FOCUS_LOST:
			focusTemporary = fe.isTemporary();
			getCaret().setSelectionVisible(false);
			if (isEditable() && isEnabled())
				commitChange();
			break;
		}
	}

	@Override
	protected void processComponentKeyEvent(KeyEvent ke) {
		// Commit change if ENTER is pressed
		if (submitOnEnter
				&& ke.getID() == KeyEvent.KEY_PRESSED
				&& ke.getKeyCode() == KeyEvent.VK_ENTER) {
			commitChange();
		}
		super.processComponentKeyEvent(ke);
	}

	protected void rememberText() {
		try {
			Document document = getDocument();
			// Reads the whole document text; if reading fails, lastText becomes "".
			lastText = getDocument().getText(0, document.getLength());
		} catch (Exception e) {
			lastText = "";
		}
	}

	protected void commitChange() {
		String newText = "";
		try {
			Document document = getDocument();
			// Uses the same full range as rememberText, so the two strings can be
			// compared; a BadLocationException leaves newText as "".
			newText = getDocument().getText(0, document.getLength());
		} catch(BadLocationException e) {
		}
		// Example: lastText is "abc", the user types "d" and tabs away. newText "abcd" differs, so
		// lastText becomes "abcd" and both events fire; leaving again without edits fires nothing.
		if (lastText != null && newText != null && !lastText.equals(newText)) {
			lastText = newText;
			fireActionPerformed();
			fireFieldChanged();
		}
	}

	// Tell registered FieldChangeListeners that text has been committed
	protected void fireFieldChanged() {
		Object[] listeners = listenerList.getListenerList();
		FieldChangedEvent event = new FieldChangedEvent(this, lastText);

		// Process the listeners last to first, notifying those
		// that are interested in this event
		for(int i = listeners.length - 2; i >= 0; i -= 2) {
			if(listeners[i] == FieldChangeListener.class) {
				((FieldChangeListener)listeners[i + 1]).fieldChanged(event);
			}
		}
	}

}
