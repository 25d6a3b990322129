/*
 * Swing form that names one order reference and shows that order's full BEP state. test clears the
 * state area and checks that a name was entered. deploy looks the name up in the scenario
 * context's ref2order map, casts the order to BEPOrder and writes its debugOrderState text into
 * the read-only area. get and set carry only the name string.
 */
package com.peltalor.api.prismtest.koalacomponents.bep;

import com.peltalor.api.Order;
import com.peltalor.api.prismtest.koalacomponents.KoalaException;
import com.peltalor.api.prismtest.koalacomponents.scenario.ContextKoalaComponent;
import com.peltalor.api.prismtest.koalacomponents.scenario.ScenarioContext;
import com.peltalor.core.bep.BEPOrder;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * A Koala Component that enables the user to display the full state of a particular BEP order. 
 * 
 */

public class TicketBepDisplayState extends ContextKoalaComponent<String> {
    // constants
    public static final String NAME = "Display BEP State";

    public static final String COPYRIGHT = "Copyright (c) Example Corp 2000-2005";
    private JTextField bepNameField = new JTextField("");
    public final JTextArea  stateArea=new JTextArea();

    private static Logger logger = Logger.getLogger(TicketBepDisplayState.class);

    public TicketBepDisplayState() {
        Gui form=new Gui();
        int y=10, dy=17;
        JTextArea label;
        // Placeholder description of four dot lines, shown above the input field.
        String summary = ".\n.\n.\n.\n";

        label=form.description(summary);
        form.set(label,10,y,-10,75);
        y+=90;
        form.set(" Display BEP", 10, y, 90, 18);
        form.set(bepNameField, 100, y, -10, 18);
        y+=60;

        form.set("BEP State: ",10,y,100,18);
        // This italic font is set on the whole component, not on the BEP State label created just
        // before it.
        setFont(new JLabel().getFont().deriveFont(Font.ITALIC));
        // y is 160 here, so the pane starts at 160 + 3 + 17 = 180, just under the label, and y
        // keeps that value.
        form.set(new JScrollPane(stateArea),10,y+=3+dy,-10,300);
        stateArea.setEditable(false);
        stateArea.setFont(new JLabel().getFont());

        setLayout(new BorderLayout());
        add(form.panel);

    }

    public void setBepName(String name) {
        this.bepNameField.setText(name);
    }
    public String getBepName() {
        return this.bepNameField.getText();
    }

    
    @Override
    public String getName() {
        return bepNameField.getText();
    }

    
    @Override
    public String test() throws Exception {
    	this.stateArea.setText("");
    	if(bepNameField.getText()==null || bepNameField.getText().equals(""))
    		return "No BEP has been selected";
        return "SUCCESS";
    }

    
    public static void main(String[] args) {
        KoalaPlayer.execute(new TicketBepDisplayState());
    }

    @Override
    public void deploy(final ScenarioContext context) throws KoalaException {
        final String name = getBepName();

        HashMap<String, Order> ord = (HashMap<String, Order>)context.getValue("ref2order");

        // A name that is missing from the map, or mapped to null, is rejected before the cast.
        if(ord.get(name)==null) {
            throw new KoalaException("refers to an unexisting OrderName.");
        }

        // An order under this name that is not a BEPOrder throws ClassCastException here instead
        // of KoalaException.
        BEPOrder order =  (BEPOrder)ord.get(name);
        stateArea.setText(order.debugOrderState());
    }

    @Override
    public String getLabel() {
        return NAME;
    }

    @Override
    public Object get() {
        return getBepName();
    }

    @Override
    public void set(Object data) {
        setBepName((String)data);

    }
}
