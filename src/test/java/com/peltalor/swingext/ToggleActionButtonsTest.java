/*
 * One BasicAction added to a panel and to a popup menu gives two buttons that stay in step.
 * Selecting the panel's button sets the action's boolean value and selects the menu item too.
 */
package com.peltalor.swingext;

import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.junit.Test;

public class ToggleActionButtonsTest {

    @Test
    public void toggleFromOneButtonSelectsTheOthersOfTheSameAction() {
        BasicAction action = new BasicAction("Always fit") {
            public void actionPerformed(ActionEvent e) {
            }
        };
        // Starting false makes the assertions show a change.
        action.setBooleanValue(false);
        AbstractButton box = action.addTo(new JPanel());
        AbstractButton item = action.addTo(new JPopupMenu());

        box.setSelected(true);

        assertTrue(action.getBooleanValue());
        assertTrue(item.isSelected());
    }
}
