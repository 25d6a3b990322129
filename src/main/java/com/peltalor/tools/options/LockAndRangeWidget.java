/*
 * A strip of add, hi/lo toggle and remove buttons that turns clicks into high/low add and remove
 * commands. The toggle only changes its own label between the Hi and Lo texts. Add and remove
 * clicks are rewritten by ControlListener into ADD_HIGH/ADD_LOW or REMOVE_HIGH/REMOVE_LOW,
 * depending on the toggle's state at the moment of the click. The rewritten events keep the
 * clicked button as their source and go to every listener given to addActionListener.
 */
package com.peltalor.tools.options;

import com.peltalor.swingext.ImageLoader;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.apache.log4j.Logger;

public class LockAndRangeWidget extends JPanel {
    /**
     * Internal commands set on the buttons; outside listeners never see these, only the rewritten
     * commands.
     */
    private static final String HILO_ACTION = "HILO_ACTION";
    private static final String ADD_ACTION = "ADD_ACTION";
    private static final String REMOVE_ACTION = "REMOVE_ACTION";

    private static final Logger logger = Logger.getLogger(UnderlyingBar.class);

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * Read once at class load; a missing key makes class initialisation fail with
     * MissingResourceException.
     */
    private static final String HI_BUTTON_TEXT = bundle.getString("HiLabel");
    private static final String LO_BUTTON_TEXT = bundle.getString("LoLabel");
    
    /**
     * A single listener handles all three buttons and tells them apart by source and command.
     */
    private ControlListener controlListener;
    /**
     * Receives the re-sent events; filled by addActionListener.
     */
    private List listeners;

    //Buttons
    private JPanel buttonPanel = null;
    private JToggleButton hiLoButton = null;
    private JButton addButton = null;
    private JButton removeButton = null;

    /**
     * LockAndRangeWidget constructor.
     */
    public LockAndRangeWidget() {
        controlListener = new ControlListener();
        // A plain list with no duplicate check, so a listener added twice is notified twice.
        listeners = new LinkedList();
        buildComponents();
    }

// Construction methods
    private void buildComponents() {
        // add button
        addButton = new JButton(ImageLoader.loadImageFromBundle(bundle, "Add_image"));
        addButton.setActionCommand(ADD_ACTION);
        addButton.addActionListener(controlListener);
        addButton.setBorderPainted(false);
        addButton.setRolloverEnabled(true);
        
        hiLoButton = new JToggleButton(HI_BUTTON_TEXT);
        hiLoButton.setActionCommand(HILO_ACTION);
        hiLoButton.addActionListener(controlListener);

        // Remove button
        removeButton = new JButton(ImageLoader.loadImageFromBundle(bundle, "Remove_image"));
        removeButton.setActionCommand(REMOVE_ACTION);
        removeButton.addActionListener(controlListener);
        removeButton.setBorderPainted(false);
        removeButton.setRolloverEnabled(true);

        // One row, as many columns as components, and a 2-pixel horizontal gap; left to right the
        // order is add, hi/lo, remove.
        buttonPanel = new JPanel(new GridLayout(1, 0, 2, 0));
        buttonPanel.add(addButton);
        buttonPanel.add(hiLoButton);
        buttonPanel.add(removeButton);

        add(buttonPanel, BorderLayout.CENTER);
    }

// Public methods
    public void addActionListener(ActionListener listener) {
        // The listener is not checked for null, and a null entry would fail only at the next
        // notification.
        listeners.add(listener);
    }

// Private methods
    private void notifyListeners(ActionEvent ae) {
        // Listeners are called synchronously, in registration order, on the thread that delivered
        // the click.
        for (Iterator i = listeners.iterator(); i.hasNext();) {
            ActionListener listener = (ActionListener) i.next();
            listener.actionPerformed(ae);
        }
    }

// Listeners
    private class ControlListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            final String action = ae.getActionCommand();
            // The toggle is recognised by its source, so its HILO_ACTION command is never
            // compared.
            if (ae.getSource() == hiLoButton) {
                //Toggle buttons text
                hiLoButton.setText(hiLoButton.isSelected() ? LO_BUTTON_TEXT : HI_BUTTON_TEXT);
            } else {
                ActionEvent newEvent = null;
                if (action.equals(ADD_ACTION)) {
                    // Example: toggle selected and add clicked gives "ADD_LOW"; toggle not
                    // selected gives "ADD_HIGH".
                    newEvent = new ActionEvent(ae.getSource(), ActionEvent.ACTION_PERFORMED, hiLoButton.isSelected() ? "ADD_LOW" : "ADD_HIGH");
                } else if (action.equals(REMOVE_ACTION)) {
                    newEvent = new ActionEvent(ae.getSource(), ActionEvent.ACTION_PERFORMED, hiLoButton.isSelected() ? "REMOVE_LOW" : "REMOVE_HIGH");
                }

                // A command matching neither add nor remove leaves the event null, so nothing is
                // sent.
                if (newEvent != null) {
                    notifyListeners(newEvent);
                }
            }
        }
    }

}
