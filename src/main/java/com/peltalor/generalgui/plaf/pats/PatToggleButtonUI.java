/*
 * Toggle button delegate with one instance shared by all toggle buttons. paint lays out the icon
 * and text inside the insets, draws the background by model state, then draws the icon, the text
 * (through the HTML view when there is one) and the focus. installUI replaces each button's model
 * with PatToggleButtonModel and copies over the group and the selection.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.plaf.basic.BasicToggleButtonUI;
import javax.swing.text.View;

/**
 * PatToggleButton UI delegate - standard PatLookAndFeel.
 *
 */
public class PatToggleButtonUI extends BasicToggleButtonUI {
    // Define instance
    private static final PatToggleButtonUI toggleButtonUI = new PatToggleButtonUI();

    /**
     * These are scratch buffers overwritten on every paint. Because createUI returns one shared
     * instance, all toggle buttons use the same buffers.
     */
    private final Insets insetsBuffer = new Insets(0, 0, 0, 0);
    private final Dimension sizeBuffer = new Dimension();

    /**
     * Standard component UI creation method.
     */
    public static ComponentUI createUI(JComponent c) {
        return toggleButtonUI;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        AbstractButton b = (AbstractButton)c;
		ButtonModel model = b.getModel();

        Dimension size = b.getSize(sizeBuffer);

        FontMetrics fm = g.getFontMetrics();

        Insets i = c.getInsets(insetsBuffer);

        Rectangle viewRect = new Rectangle(size);

        // For example, size 100x30 with insets of 4 on every side gives viewRect x=4, y=4, width
        // 100-(4+4)=92 and height 30-(4+4)=22.
        viewRect.x += i.left;
        viewRect.y += i.top;
        viewRect.width -= (i.right + viewRect.x);
        viewRect.height -= (i.bottom + viewRect.y);

        Rectangle iconRect = new Rectangle();
        Rectangle textRect = new Rectangle();

        g.setFont(c.getFont());

        // layout the text and icon
        String text = SwingUtilities.layoutCompoundLabel(c, fm, b.getText(), b.getIcon(), b.getVerticalAlignment(), b.getHorizontalAlignment(), b.getVerticalTextPosition(), b.getHorizontalTextPosition(), viewRect, iconRect, textRect, b.getText() == null ? 0 : b.getIconTextGap());

        g.setColor(b.getBackground());

        // Selected buttons, and pressed buttons while the pointer is still over them, get the
        // sunken look: dark gray at the top fading to white at the bottom.
        if ((model.isArmed() && model.isPressed()) || model.isSelected()) {
			PatUtils.paintGradientBevel(g, c, false, Color.darkGray);
        } else if (model.isPressed() && model.isSelected()) {
            if (b.isOpaque()) {
				Insets bInsets = b.getInsets();
				Insets margin = b.getMargin();

                g.fillRect(bInsets.left - margin.left, bInsets.top - margin.top, size.width - (bInsets.left - margin.left) - (bInsets.right - margin.right), size.height - (bInsets.top - margin.top) - (bInsets.bottom - margin.bottom));
            }
        } else {
            // An idle, unselected button gets the raised look: white at the top fading to its
            // background colour.
            PatUtils.paintShade(g, c, true);
        }

        if (b.getIcon() != null) {
            paintIcon(g, b, iconRect);
        }

        if (text != null && !text.equals("")) {
			// Swing stores an HTML view under this key when the text is HTML, and that view does
			// the rendering.
			View v = (View)c.getClientProperty(BasicHTML.propertyKey);
            if (v != null) {
				v.paint(g, textRect);
			} else {
                paintText(g, b, textRect, text);
            }
        }



        if (b.isFocusPainted() && b.hasFocus()) {
            paintFocus(g, b, viewRect, textRect, iconRect);
        }        
    }

    @Override
    public void installUI(JComponent c) {
		super.installUI(c);

		JToggleButton button = (JToggleButton)c;

        // Set model, keeping the selection and group of the current one
        ButtonModel oldModel = button.getModel();
        // AbstractButton.setModel moves the button's own listeners to the new model. Copying the
        // group keeps the button in its ButtonGroup's exclusive selection, and copying the
        // selection keeps its current state.
        PatToggleButtonModel newModel = new PatToggleButtonModel();
        if (oldModel instanceof DefaultButtonModel) {
            newModel.setGroup(((DefaultButtonModel)oldModel).getGroup());
        }
        if (oldModel != null) {
            newModel.setSelected(oldModel.isSelected());
        }
        button.setModel(newModel);
    }
}
