/*
 * Declares what a desktop needs from a hosted window: title, size, location and bounds, state
 * flags, children and layers, listeners, and links to its desktop and frame. DualDesktop reads
 * getTitle, getPreferredSize2, getLocation2, isResizable and isUndecorated to build a frame, then
 * calls setFrame with that frame, or with null when the window is removed.
 */
package com.peltalor.swingext.desktop;

import com.peltalor.util.PreferencesStateful;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowListener;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.RootPaneContainer;

public interface ManagedWindow extends PreferencesStateful {
	public void minimize();
	public void restore();
	public boolean isMaximized();
	public void setModal(boolean value);
	/**
	 * In DualDesktop a true value keeps the window shown and in the pane while the desktop is
	 * inactive.
	 */
	public boolean isKeepVisible();
	public boolean isActive();
	public boolean isIconified();
	public void setTitle(String value);
	public String getTitle();
	public void setIcon2(Icon icon);
	public boolean tryClose(boolean warnOnly);
		public void pack2();
	public void show();
	public boolean isResizable();
	public void setSize(int x, int y);
	/**
	 * Null means no size is known; DualDesktop then leaves the frame at its default size.
	 */
	public Dimension getPreferredSize2();
	public boolean isMovable();

	public void setLocation(Point l);
	public Point getLocation2();
	public void setBounds2(int x, int y, int w, int h);
	public void setBounds3(Rectangle r);
	public Rectangle getBoundsRect();
	/**
	 * DualDesktop skips disposed windows when switching modes and offers them an always-on-top
	 * frame when added.
	 */
	public boolean isDisposed();

	public void addChild(ManagedWindow w);
	public Vector getChildren();
	public boolean isLocked();
	public void setLocked(boolean value);
	public boolean isSelected2();
	public BaseDesktop getDesktop();
	public void setDesktop(BaseDesktop n);
	/**
	 * Receives the JFrame or JInternalFrame hosting the window, or null once the desktop removes
	 * it.
	 */
	public void setFrame(RootPaneContainer f);

	public boolean isFocusable();

	public boolean isShowing();

	public ManagedWindow getParentWindow();
	public void addListener3(WindowListener listener);
	public void removeListener3(WindowListener listener);

	/**
	 * Sets the layer position of this window.
	 * 
	 * @param layer
	 *            the layer position of this window
	 */
	public void setLayer(int layer);

	public Object getAttribute(boolean revertSelection);

	public Map<Integer,List<ManagedWindow>> getLayeredWindows();

	public boolean isUndecorated();
	public void layoutContent();
	
	public void refreshContent();

	public abstract Component getComponent();

	public int getIndex();

	}
