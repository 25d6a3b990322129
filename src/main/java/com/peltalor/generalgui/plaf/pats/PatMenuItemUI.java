package com.peltalor.generalgui.plaf.pats;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

public class PatMenuItemUI extends BasicMenuItemUI {

    public static ComponentUI createUI(JComponent c) {
        return new PatMenuItemUI();
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
    }

    /**
     * Paints armed items and selected menus over a shaded
     * background with black text; all others are painted
     * by the superclass.
     *
     * @param g
     * @param c
     * @param checkIcon
     * @param arrowIcon
     * @param background
     * @param foreground
     * @param defaultTextIconGap
     */
    @Override
    protected void paintMenuItem(Graphics g,
                                 JComponent c,
                                 Icon checkIcon,
                                 Icon arrowIcon,
                                 Color background,
                                 Color foreground,
                                 int defaultTextIconGap) {

        JMenuItem mi = (JMenuItem)c;
        ButtonModel model = mi.getModel();

        // If it's armed, need to change the background
        // Otherwise, use superclass option.
        if (model.isArmed() ||
            (c instanceof JMenu && model.isSelected())) {
            // Once this sets opacity to false it is never restored, so the item stays non-opaque
            // after it is no longer highlighted. That stops the superclass from filling over the
            // shade drawn on the next line.
            c.setOpaque( false );
            PatUtils.paintShade(g,c,false);
            // use "selected" color instead...
            foreground = Color.black;
        } else {
            super.paintMenuItem(g,c,checkIcon,arrowIcon,
                                background,foreground,
                                defaultTextIconGap);
            return;
        }
        // This is reached only along the highlighted branch, and it draws the text and icons over
        // the shade using the black foreground.
        super.paintMenuItem(g,c,checkIcon,arrowIcon,
                                background,foreground,
                                defaultTextIconGap);
    }

}
