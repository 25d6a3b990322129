/*
 * A button UI that fills enabled, unpressed buttons with a vertical gradient from a brighter to a
 * darker shade of the background, then paints the icon and text on top. One instance is shared by
 * every button, and it keeps no per-button fields. Armed or pressed buttons take the default
 * update path, where paintButtonPressed lays down a flat background instead. Text is drawn in the
 * foreground or disabled colour, and the focus outline surrounds the text, the icon or both.
 */
package com.peltalor.generalgui.ui.comp;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Paints a gradient over the default ButtonUI.
 */
public class ColorButtonUI extends BasicButtonUI {
    /**
     * The single instance that sharedInstance returns for every component.
     */
    private static final ColorButtonUI colorButtonUI = new ColorButtonUI();

    public static ButtonUI sharedInstance(JComponent c) {
        return colorButtonUI;
    }


    @Override
    public void installDefaults(AbstractButton b) {
        super.installDefaults(b);
    }

    @Override
    public void uninstallDefaults(AbstractButton b) {
        super.uninstallDefaults(b);
    }

    @Override
    protected BasicButtonListener createButtonListener(AbstractButton b) {
        return super.createButtonListener(b);
    }


    /**
     * Keys are built from the property prefix, which BasicButtonUI sets to "Button.", giving for
     * example "Button.disabledText".
     */
    protected Color getDisabledTextColor() {
        return UIManager.getColor(getPropertyPrefix() + "disabledText");
    }

    protected Color getFocusColor() {
        return UIManager.getColor(getPropertyPrefix() + "focus");
    }


    @Override
    public void update(Graphics g, JComponent c) {
        AbstractButton b = (AbstractButton) c;
        if (b.isContentAreaFilled() && c.isEnabled()) {

            ButtonModel model = b.getModel();
            // Pressed or armed buttons skip the gradient; the default path calls
            // paintButtonPressed, which fills them flat.
            if (model.isArmed() || model.isPressed()) {
                super.update(g, c);
                return; // Do default.
            }

            Graphics2D g2 = (Graphics2D) g;
            // Only the width and height of the bounds are used, since painting is in the button's
            // own coordinates. For a 20-pixel-high button the brighter colour sits at y=0 and the
            // darker at y=20, and the cyclic flag repeats the gradient past those points.
            Rectangle r = b.getBounds();
            g2.setPaint(new GradientPaint(
                    0, 0, b.getBackground().brighter(), // matching color at 0,0
                    0, r.height, b.getBackground().darker(),
                    true));
            g2.fillRect(0, 0, r.width, r.height);
            // paint runs after the fill so the icon and text are drawn over the gradient.
            paint(g, b);
        } else {
            super.update(g, c);
        }
    }

    @Override
    protected void paintButtonPressed(Graphics g, AbstractButton b) {
        // A flat fill in the plain background colour, with no gradient, marks the pressed state.
        if (b.isContentAreaFilled()) {
            Rectangle r = b.getBounds();
            g.setColor(b.getBackground());
            g.fillRect(0, 0, r.width, r.height);
        }
    }

    @Override
    protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
        // The rectangle stays empty when there is neither text nor icon. Otherwise it covers the
        // text, the icon, or the union of both.
        Rectangle focusRect = new Rectangle();
        String text = b.getText();
        boolean isIcon = b.getIcon() != null;

        // If there is text
        if (text != null && !text.equals("")) {
            if (!isIcon) {
                focusRect.setBounds(textRect);
            } else {
                focusRect.setBounds(iconRect.union(textRect));
            }
        } // If there is an icon and no text
        else if (isIcon) {
            focusRect.setBounds(iconRect);
        }

        g.setColor(getFocusColor());
        // The outline sits one pixel outside the rectangle on each side: a text rectangle of
        // (10,5,30,12) is outlined from (9,4) to (40,17).
        g.drawRect(focusRect.x - 1, focusRect.y - 1, focusRect.width + 1, focusRect.height + 1);
    }

    @Override
    protected void paintText(Graphics g, JComponent c, Rectangle textRect, String text) {
        AbstractButton b = (AbstractButton) c;
        ButtonModel model = b.getModel();
        // The Graphics font is saved here and restored at the end so the caller's Graphics is left
        // as it was.
        Font f = g.getFont();
        g.setFont(c.getFont());
        FontMetrics fm = g.getFontMetrics();
        int mnemIndex = b.getDisplayedMnemonicIndex();

        if (model.isEnabled()) {
            /* *** paint the text normally */
            g.setColor(b.getForeground());
        } else {
            /* *** paint the text disabled ***/
            g.setColor(getDisabledTextColor());
        }
        // drawString takes a baseline, so the text's top edge plus the font ascent puts the text
        // inside textRect.
        g.drawString(text, textRect.x, textRect.y + fm.getAscent());

        g.setFont(f);
    }

}
