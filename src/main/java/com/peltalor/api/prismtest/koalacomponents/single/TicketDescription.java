/*
 * Provides a free-text note area for describing a test case, and the note string is the
 * component's value through get and set; test has nothing to validate and always succeeds.
 */
package com.peltalor.api.prismtest.koalacomponents.single;

import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TicketDescription extends KoalaComponent<String> {
	private static final long serialVersionUID = 1L;
	private final JTextArea noteArea = new JTextArea();

	public TicketDescription() {
		noteArea.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		// The prompt is real text, not a hint, so getNote returns it unless the user replaces it.
		noteArea.setText("\ntype your notes here ");
		noteArea.setFont(noteArea.getFont().deriveFont(Font.ITALIC));
		// Sets a pale tinted background that marks the note area apart from the panel.
		noteArea.setBackground(new Color(0.99f, 0.99f, 0.94f));
		JScrollPane scroll = new JScrollPane(noteArea);
		scroll.setBorder(null);

		Gui t = new Gui();
		t.set(t.description("Use the text area below to write down a few lines\nto describe your test case."), 10, 10,-10, 35);
		t.set(scroll, 10, 50, -10, -10);
		setLayout(new BorderLayout());
		add(t.panel);

	}

	public void setNote(String note) {
		noteArea.setText(note);
	}

	public String getNote() {
		return noteArea.getText();
	}

	@Override
	public String test() {
		return "SUCCESS";
	}

	public static void main(String[] args) {
		KoalaPlayer.execute(new TicketDescription());
	}

	@Override
	public Object get() {
		return getNote();
	}

	@Override
	public void set(Object object) {
		// The object must be a String or null, and any other type throws ClassCastException.
		setNote((String)object);
	}

}
