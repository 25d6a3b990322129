/*
 * Dialog that shows one toggle button per inactive status type. The buttons share a button group,
 * so at most one is selected at a time. Each click goes to the supplied listener with the button's
 * label as its action command.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.InactiveType;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Popup window to select an inactive status type.
 */
class TypePopup extends JDialog
{

    private List<InactiveType> types;
    private ActionListener actionListener;
    /**
     * Maps each type to its button, and is rebuilt on every call to `buildButtons`.
     */
    private Map buttonsByType;

    public TypePopup(JFrame frame, List<InactiveType> types, ActionListener actionListener, String defaultSelected )
    {
        super( frame );
        this.types = types;
        this.actionListener = actionListener;
        // Buttons are built once here, from the constructor's types.
        buildButtons(defaultSelected);
    }

    public void setTypes(List<InactiveType> types)
    {
        // Only stores the list and does not rebuild the buttons; `buildButtons` has to be called
        // afterwards.
        this.types = types;
    }

    protected void init()
    {

    }

    protected void buildButtons(String defaultSelected)
    {
        // With no types, no panel is added and the dialog stays empty.
        if (types == null)
        {
            return;
        }

        // An even count uses two columns and an odd count uses three. For example, four types give
        // a 2×2 grid and three give a single row.
        int columns = (types.size() % 2 == 0) ? 2 : 3;
        JPanel buttonPanel = new JPanel( new GridLayout( 0, columns ));
        JToggleButton button;

        ButtonGroup btnGroup = new ButtonGroup();

        if (buttonsByType != null)
            buttonsByType.clear();
        buttonsByType = new HashMap();

        for (int i = 0; i < types.size(); i++)
        {
            InactiveType type = types.get(i);

            // Find the string for the status
            String typeString;
            // `LOCAL_INACTIVE` gets its own label, and every other type is labelled as remote.
            if (type.equals(InactiveType.LOCAL_INACTIVE))
                typeString = "Local Inactive";
            else
                typeString = "Remote Inactive";

            button = new JToggleButton(typeString);
            btnGroup.add(button);
            buttonsByType.put(type, button);
            if (type.equals(defaultSelected))
            {
                button.setSelected(true);
            }
            // The listener tells buttons apart by this label string.
            button.setActionCommand(typeString);
            button.addActionListener(actionListener);
            button.setFocusable(false);

            buttonPanel.add(button);
        }
        add(buttonPanel, BorderLayout.CENTER);
    }
}
