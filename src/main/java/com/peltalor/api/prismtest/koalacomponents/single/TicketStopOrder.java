/*
 * Captures the reference of the order to stop in a single text field, shown under a heading with a
 * label beside it. get and set pass the reference through getRef and setRef, and test rejects a
 * blank reference.
 */
package com.peltalor.api.prismtest.koalacomponents.single;

import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;

import javax.swing.JTextField;

public class TicketStopOrder extends KoalaComponent<String>{
    private static final long serialVersionUID = 1L;

    private JTextField refField = new JTextField();

    public TicketStopOrder(){
        final Gui gui = new Gui();
        gui.set(gui.head(" Stop Order Ticket"),  10, 10, -10,  40);
        gui.set("Order Ref: ",  10, 60, 100,  18);
        gui.set(refField,  100, 60, 150,  18);

        this.setLayout(new BorderLayout());
        this.add(gui.panel, "Center");
    }


    public void setRef(final String text){
        refField.setText(text);
    }

    public String getRef(){
        // Trimmed, so "  ABC " comes back as "ABC", while getName below returns the untrimmed
        // text.
        return refField.getText().trim();
    }

    @Override
    public String test() throws Exception{
        // Input made only of whitespace trims to empty and so counts as unspecified.
        if (refField.getText().trim().equals(""))
        	return "Unspecified Order Reference";
        return "SUCCESS";
    }

    @Override
    public String getName(){
        return refField.getText();
    }

    public static void main(String[] args){
        KoalaPlayer.execute(new TicketStopOrder());
    }

	@Override
	public Object get() {
		return getRef();
	}

	@Override
	public void set(Object obj) {
		setRef((String)obj);
	}
}
