/*
 * Gives a tabbed pane a preferred size adjusted for its tab icons: wider by the sum of all icon
 * widths and shorter by the tallest icon's height.
 */
package com.peltalor.generalgui.ui.comp;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

public class JTabbedIconPane extends JTabbedPane {

	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (d != null) {
			int count = getTabCount();
			int width = d.width + getIconsWidth(count);
			int height = d.height - getIconsHeight(count);

			d = new Dimension(width, height);
		}

		return d;
	}

	/**
	 * Sums the widths of tabs that have icons; two icons 16 and 20 pixels wide add 36.
	 */
	protected int getIconsWidth(int count) {

		int ret = 0;

		for (int i = 0; i < count; i++) {
			Icon i1 = getIconAt(i);
			if (i1 != null) {
				ret += i1.getIconWidth();
			}
		}

		return ret;
	}

	/**
	 * Takes the largest height among tabs that have icons, not a sum.
	 */
	protected int getIconsHeight(int count) {
		int ret = 0;
		for (int i = 0; i < count; i++) {
			Icon i1 = getIconAt(i);
			if (i1 != null) {
				if (i1.getIconHeight() > ret) {
					ret = i1.getIconHeight();
				}
			}
		}

		return ret;
	}

}
