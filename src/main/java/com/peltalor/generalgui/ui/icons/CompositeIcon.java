/*
 * Layers several icons into one: paintIcon draws every bundled icon in list order at the caller's
 * position shifted by that bundle's top-left point, so later bundles paint over earlier ones.
 */
package com.peltalor.generalgui.ui.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class CompositeIcon implements Icon{
	List<Bundle> icons = new ArrayList<Bundle>();
	
	private static class Bundle{
		public Icon icon;
		public Point topLeft;
		
		
		
		public Bundle(Icon icon, Point topLeft) {
			super();
			this.icon = icon;
			this.topLeft = topLeft;
		}
	}
	/**
	 * Reported size comes only from these fields, not from the bundled icons.
	 */
	int width = 0;
	int height = 0;
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		for(Bundle icon:icons){
			icon.icon.paintIcon(c, g, x + icon.topLeft.x, y + icon.topLeft.y);
		}
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public int getIconHeight() {
		return height;
	}

}
