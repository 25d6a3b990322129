/*
 * Formatted text field delegate whose background is painted by PatUtils.paintFadeShade with 0.75
 * in place of the basic fill.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicFormattedTextFieldUI;

public class PatFormattedTextFieldUI extends BasicFormattedTextFieldUI
{

    public static ComponentUI createUI(JComponent c)
    {
	return new PatFormattedTextFieldUI();
    }

    protected void paintBackground(Graphics g)
    {
	PatUtils.paintFadeShade(g, getComponent(), 0.75f);
    }

}
