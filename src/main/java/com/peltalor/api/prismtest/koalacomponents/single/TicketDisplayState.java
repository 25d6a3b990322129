/*
 * Provides a panel where the user names a prism or BEP, and that name is the component's value and
 * display name. stateArea is a public, read-only text area that other code fills with state. test
 * clears the area and fails when no name has been entered.
 */
package com.peltalor.api.prismtest.koalacomponents.single;

import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class TicketDisplayState extends KoalaComponent<String> {

	private JTextField prismNameField = new JTextField("");
	/**
	 * Public so other code can write into it; the constructor makes it non-editable for the user.
	 */
	public final JTextArea stateArea = new JTextArea();
	public static final String COPYRIGHT = "Copyright (c) Acme Software Corp 2000-2005";
	private static Logger logger = Logger.getLogger(TicketDisplayState.class);

	public TicketDisplayState() {
		Gui t = new Gui();
		t.set(" Display Prism/BEP", 10, 20, 100, 18);
		t.set(prismNameField, 110, 20, -10, 18);
		t.set("State: ", 10, 80, 100, 18);
		
		// Sets this panel's font to italic, while stateArea is then given the plain label font.
		setFont( (new JLabel()).getFont().deriveFont(Font.ITALIC));
		JScrollPane scroll = new JScrollPane(stateArea);
		t.set(scroll, 10, 100, -10, 300);
		stateArea.setEditable( false );
		stateArea.setFont((new JLabel()).getFont());
		
		setLayout(new BorderLayout());
		add(t.panel);
	}

	public void setPrismName(String prismName) {
		prismNameField.setText(prismName);
	}

	public String getPrismName() {
		return prismNameField.getText();
	}
	
	

	@Override
	public String getName() {
		return prismNameField.getText();
	}

	@Override
	public String test() throws Exception {
		// Clearing comes before the name check, so every test run starts with an empty state area,
		// even when it fails.
		stateArea.setText("");
		if (prismNameField.getText() == null || prismNameField.getText().equals("")) {
			return "No Prism/BEP have been selected";
		}
		return "SUCCESS";
	}

	public static void main(String[] args) {
		KoalaPlayer.execute(new TicketDisplayState());
	}

	@Override
	public Object get() {
		return getPrismName();
	}

	@Override
	public void set(Object object) {
		setPrismName((String)object);
	}
}
