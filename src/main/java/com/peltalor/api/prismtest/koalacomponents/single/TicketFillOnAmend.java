/*
 * Provides a panel with a true/false choice for the fill-on-amend flag, which the framework
 * exchanges as a Boolean; test always succeeds.
 */
package com.peltalor.api.prismtest.koalacomponents.single;

import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;

import javax.swing.JComboBox;

public class TicketFillOnAmend extends KoalaComponent<Boolean> {
	public static final String COPYRIGHT = "Copyright (c) Acme Software Corp 2000-2005";
	/**
	 * The items are the strings "true" and "false", which setFillOnAmend selects and
	 * getFillOnAmend parses back.
	 */
	private JComboBox fillOnAmendBox = new JComboBox<String>(new String[]{"true","false"});

	public TicketFillOnAmend() {
		Gui t = new Gui();
		t.set(t.description(".\n.\n.\n.\n"), 10, 10, -10, 75);
		t.set(" Fill On Amend", 10, 100, 90, 18);
		t.set(fillOnAmendBox, 100, 100, -10, 18);
		this.setLayout(new BorderLayout());
		this.add(t.panel);
	}

	public void setFillOnAmend(Boolean fillOnAmend) {
		// Unboxing a null argument throws NullPointerException.
		if(fillOnAmend){
			fillOnAmendBox.setSelectedItem("true");
		}else{
			fillOnAmendBox.setSelectedItem("false");
		}
	}

	public Boolean getFillOnAmend() {
		// Boolean.valueOf yields true only for the text "true" in any case, so a "false" or null
		// selection gives false.
		return Boolean.valueOf((String)fillOnAmendBox.getSelectedItem());
	}

	@Override
	public String test() throws Exception {		
		return "SUCCESS";
	}

	@Override
	public Object get() {
		return getFillOnAmend();
	}

	@Override
	public void set(Object object) {
		setFillOnAmend((Boolean)object);
	}
}
