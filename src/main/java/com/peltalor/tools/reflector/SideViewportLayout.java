package com.peltalor.tools.reflector;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JViewport;
import javax.swing.ViewportLayout;

/**
 * Lays out the side pane of the inside market: the table takes the width of the viewport and its
 * own preferred height, so it scrolls only vertically.
 */
class SideViewportLayout extends ViewportLayout {

	@Override
	public void layoutContainer(Container parent) {
		JViewport vp = (JViewport) parent;
		Component view = vp.getView();
		if (view == null) {
			return;
		}
		// The view is made at least as tall as the viewport, so a short table still fills it.
		Dimension extent = vp.getExtentSize();
		Dimension pref = view.getPreferredSize();
		int height = Math.max(pref.height, extent.height);
		view.setSize(extent.width, height);
		java.awt.Point p = vp.getViewPosition();
		p.x = 0;
		// The view is exactly as wide as the viewport, so x stays 0. Y is clamped so the view
		// never scrolls past its bottom: with height 300 and extent 200, y stays within 0..100.
		p.y = Math.max(0, Math.min(p.y, height - extent.height));
		vp.setViewPosition(p);
	}
}
