/*
 * Check box menu item delegate that paints highlighted items with a PatUtils shade and black text.
 * An item is highlighted when it is armed or is a selected JMenu. Other items paint as in the
 * basic delegate.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;

public class PatCheckBoxMenuItemUI extends BasicCheckBoxMenuItemUI
{

    public static ComponentUI createUI(JComponent c)
    {
	return new PatCheckBoxMenuItemUI();
    }

    public void installUI(JComponent c)
    {
	super.installUI(c);
    }

    protected void paintMenuItem(Graphics g, JComponent c, Icon checkIcon, Icon arrowIcon, Color background,
			Color foreground, int defaultTextIconGap)
    {
	ButtonModel model = ((JMenuItem) c).getModel();
	if (model.isArmed() || (c instanceof JMenu && model.isSelected()))
	{
	    // The item becomes non-opaque before the shade is drawn, and it stays non-opaque for later
	    // paints as well.
	    c.setOpaque(false);
	    PatUtils.paintShade(g, c, false);
	    super.paintMenuItem(g, c, checkIcon, arrowIcon, background, Color.black, defaultTextIconGap);
	}
	else
	    super.paintMenuItem(g, c, checkIcon, arrowIcon, background, foreground, defaultTextIconGap);
    }
}
