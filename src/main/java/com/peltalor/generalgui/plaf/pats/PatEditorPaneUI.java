/*
 * Editor pane delegate whose background is painted by PatUtils.paintFadeShade with 0.50 in place
 * of the basic fill.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicEditorPaneUI;

public class PatEditorPaneUI extends BasicEditorPaneUI
{

    public static ComponentUI createUI(JComponent c)
    {
	return new PatEditorPaneUI();
    }

    protected void paintBackground(Graphics g)
    {
	PatUtils.paintFadeShade(g, getComponent(), 0.50f);
    }

}
