/*
 * Shows a dialog of mutually exclusive toggle buttons, one per speculative/hedge type, from which
 * the user picks one. The constructor stores the list and listener and then builds the buttons.
 * Each button's action command is its label, so the shared listener learns the choice from the
 * command. The button whose label equals the passed type string starts selected.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.SpeculativeHedgeType;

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

class SpeculativeHedgeTypePopup extends JDialog
{
    private List<SpeculativeHedgeType> types;
    private ActionListener actionListener;
    /**
     * Maps each type to its button; each build replaces it with a new map.
     */
    private Map buttons;
    public SpeculativeHedgeTypePopup(JFrame parent, List<SpeculativeHedgeType> types, ActionListener actionListener, String type)
    {
        super(parent);
        this.types = types;
        this.actionListener = actionListener;
        buildButtons(type);
    }

    public void setTypes(List<SpeculativeHedgeType> types)
    {
        this.types = types;
    }

    protected void buildButtons(String type)
    {
        // A null list leaves the dialog without buttons.
        if (types == null)
            return;
        // Two columns for an even count, three for an odd one; the three standard types therefore
        // form one row of three.
        int columns = 2;
        if (types.size() % 2 != 0)
            columns = 3;
        JPanel typesPanel = new JPanel(new GridLayout(0, columns));
        ButtonGroup buttonGroup = new ButtonGroup();
        if (buttons != null)
            buttons.clear();
        buttons = new HashMap();
        for (int i = 0; i < types.size(); i++)
        {
            SpeculativeHedgeType specHedgeType = types.get(i);
            // HEDGE and SPECULATIVE are labelled with their own names, and any other constant with
            // NONE's name.
            String text = specHedgeType.equals(SpeculativeHedgeType.HEDGE)   ? SpeculativeHedgeType.HEDGE.toString() :
                          specHedgeType.equals(SpeculativeHedgeType.SPECULATIVE) ? SpeculativeHedgeType.SPECULATIVE.toString()
                          : SpeculativeHedgeType.NONE.toString();
            JToggleButton typeButton = new JToggleButton(text);
            buttonGroup.add(typeButton);
            buttons.put(specHedgeType, typeButton);
            if (text.equals(type))
                typeButton.setSelected(true);
            typeButton.setActionCommand(text);
            typeButton.addActionListener(actionListener);
            typeButton.setFocusable(false);
            typesPanel.add(typeButton);
        }

        // "Center" is BorderLayout's center, the default layout of a JDialog content pane.
        add(typesPanel, "Center");
    }

    protected void init()
    {
    }
}
