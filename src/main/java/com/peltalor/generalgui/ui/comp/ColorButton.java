package com.peltalor.generalgui.ui.comp;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Button with a gradient paint.
 */
public class ColorButton extends JButton {
    /**
     * Creates a button with no set text or icon.
     */
    public ColorButton() {
        // Every constructor ends up in the (text, icon) constructor, so every ColorButton gets the
        // gradient UI.
        this(null, null);
    }

    /**
     * Creates a button with an icon.
     *
     * @param icon the Icon image to display on the button
     */
    public ColorButton(Icon icon) {
        this(null, icon);
    }

    /**
     * Creates a button with text.
     *
     * @param text the text of the button
     */
    public ColorButton(String text) {
        this(text, null);
    }

    /**
     * Creates a button where properties are taken from the Action supplied.
     *
     * @param a the Action used to specify the new button
     */
    public ColorButton(Action a) {
        // setAction runs after the UI has been installed by the no-argument constructor.
        this();
        setAction(a);
    }

    /**
     * Creates a button with text and an icon.
     *
     * @param text the text of the button
     * @param icon the Icon image to display on the button
     */
    public ColorButton(String text, Icon icon) {
        // Create the model
        super(text, icon);

        // Set the UI to the ColorButtonUI
        setUI(ColorButtonUI.sharedInstance(this));
    }
}
