/*
 * Hosts each ManagedWindow either as an internal frame inside the controller's DesktopPane or as a
 * top-level JFrame, chosen by an integer mode where 1 means internal. Every window is wrapped in a
 * DesktopFrame kept in the inherited frames map. onWindowAdded builds and registers the wrapper,
 * onWindowRemoved keeps the window's size and location and disposes it, and setFrameMode rebuilds
 * the wrapper of each window that isn't disposed in the other kind. updateActiveState shows or
 * hides the wrappers and, in internal mode, adds them to or removes them from the pane, leaving
 * keep-visible windows alone. Disposed windows are first offered an always-on-top frame.
 */
package com.peltalor.swingext.desktop;

import com.peltalor.swingext.GuiUtils;
import com.peltalor.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.RootPaneContainer;

import org.apache.log4j.Logger;

/**
 * An alternative desktop design which uses either internal frames or actual
 * frames depending on the user's choice.
 */
@SuppressWarnings("unchecked")
public class DualDesktop extends BaseDesktop {

	private static final Logger logger = Logger.getLogger(DualDesktop.class);
	// 1 selects internal frames, any other value external frames
	private int frameMode;
	/**
	 * The controller's window stack: internal frames are added to and removed from it, and its
	 * size is the desktop size in internal mode.
	 */
	private DesktopPane desktopPane = null;

	public DualDesktop() {
		this("", DesktopController.getInstance());
	}

	public DualDesktop(String name, DesktopController ndm) {
		super(name,ndm);
		this.desktopPane = ndm.getWindowStack();
		// Because frameMode starts at 0, a controller mode of 0 counts as already applied and
		// returns at once; any other mode runs the rebuild loop before it is stored.
		setFrameMode(ndm.getMode());
	}

	/**
	 * Sets which type of windows to use
	 * 
	 * @param frameMode
	 *            1 for internal frames, otherwise external frames
	 */
	public void setFrameMode(int frameMode) {
		// An unchanged mode returns before any frame is rebuilt.
		if (frameMode == this.frameMode) {
			return;
		}
		Iterator iter = windowIterator();
		while (iter.hasNext()) {
			ManagedWindow n = (ManagedWindow) iter.next();
			if (n.isDisposed())
				continue;
			DesktopFrame oldFrame = frames.get(n);
			// Visibility is read before hiding so the new wrapper ends in the same state as the
			// old one.
			boolean visible = oldFrame.isVisible();
			oldFrame.setVisible(false);
			DesktopFrame newFrame;
			// this.frameMode still holds the old mode here, so the cast is to the old internal
			// frame; removal is limited to an active desktop because deactivation already takes
			// non-keep-visible internal frames out of the pane.
			if (this.frameMode == 1
					&& isActive())
				desktopPane.remove((DesktopInternalFrame) oldFrame);
			if (frameMode == 1)
				newFrame = new DesktopInternalFrame(n);
			else {
				newFrame = new DesktopExternalFrame(n);
				((DesktopExternalFrame) newFrame).pack();
			}
			n.setFrame((RootPaneContainer) newFrame);
			newFrame.setContentPane(n);
			frames.put(n, newFrame);
			// Internal frames join the pane when the desktop is active or the window must stay
			// visible; external frames need no container.
			if ((isActive() || n.isKeepVisible())
					&& frameMode == 1) {
				desktopPane.add((JInternalFrame) newFrame);
			}
			newFrame.setVisible(visible);
			// Only top-level frames are Frame instances, so internal frames never trigger the
			// display notification.
			if (GuiUtils.isMultiMonitor()) {
				if (newFrame instanceof Frame) {
					GuiUtils.notifyDisplayChanged((Frame) newFrame);
				}
			}

		}
		// Stored last, because the loop above compares the old mode in this field with the new one
		// in the parameter.
		this.frameMode = frameMode;
	}

	@Override
	public boolean isWindowsVisible() {
		return isActive();
	}

	/**
	 * Static, so one failure to open an always-on-top frame stops every DualDesktop from trying
	 * again for the life of the class.
	 */
	private static boolean onTopAvailable = true;

	/**
	 * Returns null when always-on-top frames are unavailable or creation fails, and onWindowAdded
	 * then falls back to a normal frame.
	 */
	private DesktopTopFrame createTopFrame(ManagedWindow n) {
		if (!onTopAvailable) {
			return null;
		}
		try {
			DesktopTopFrame newFrame;
			newFrame = new DesktopTopFrame(n);
			newFrame.setAlwaysOnTop(true);
			newFrame.toFront();
			return newFrame;
		} catch (UnsatisfiedLinkError e) {
			logger.error("Unable to open AlwaysOnTop window", e);
			onTopAvailable = false;
			return null;
		} catch (Exception e) {
			logger.error("Unable to open AlwaysOnTop window", e);
			onTopAvailable = false;
			return null;
		}
	}

	@Override
	protected void onWindowAdded(ManagedWindow n) {
		// A disposed window is shown straight away in an always-on-top frame, skipping placement
		// and the active-state checks below.
		if (n.isDisposed()) {
			// Try an always-on-top frame first
			DesktopFrame newFrame = createTopFrame(n);
			if (newFrame != null) {
				newFrame.setContentPane(n);
				n.setFrame((RootPaneContainer) newFrame);
				frames.put(n, newFrame);
				newFrame.validate();
				newFrame.repaint();
				newFrame.setVisible(true);
				return;
			}
		}
		DesktopFrame newFrame;
		if (frameMode == 1) {
			newFrame = new DesktopInternalFrame(n);
		} else {
			DesktopExternalFrame f = new DesktopExternalFrame(n);
			f.pack();
			f.toFront();
			newFrame = f;
		}
		super.placeWindow(n);
		newFrame.setContentPane(n);
		// Every wrapper class extends JFrame or JInternalFrame, both of which implement
		// RootPaneContainer, so this cast holds.
		n.setFrame((RootPaneContainer) newFrame);
		frames.put(n, newFrame);
		newFrame.validate();
		newFrame.repaint();
		// An inactive desktop builds the frame hidden and leaves an internal frame out of the
		// pane.
		if (isActive()) {
			newFrame.setVisible(true);
			if (frameMode == 1)
				desktopPane.add((JInternalFrame) newFrame);
		} else
			newFrame.setVisible(false);
		if (n.isKeepVisible()) // Regardless of the current status.
			newFrame.setVisible(true);
		if (GuiUtils.isMultiMonitor()) {
			if (newFrame instanceof Frame) {
				GuiUtils.notifyDisplayChanged((Frame) newFrame);
			}
		}

	}

	@Override
	protected void onWindowRemoved(ManagedWindow n) {
		DesktopFrame f = frames.get(n);
		if (f != null) {
			f.setVisible(false);
			// Size and location are read before setFrame(null) so they can be put back if the
			// detached window no longer reports them.
			Dimension d = n.getPreferredSize2();
			Point p = n.getLocation2();
			frames.remove(n);
			n.setFrame(null);
			// Keep the last size and location once the frame is gone
			if (n.getPreferredSize2() == null && d != null)
				n.setSize(d.width, d.height);
			if (n.getLocation2() == null && p != null)
				n.setLocation(p);
			f.dispose();
		} else {
			// An unregistered window is only logged; nothing is hidden or disposed.
			logger.warn("There are windows not registered with the desktop");
		}

	}

	@Override
	public BaseDesktop createDesktop(String name) {
		// Built on the controller singleton, not the controller this instance was given, so the
		// new desktop takes the singleton's mode and pane.
		return new DualDesktop(name, DesktopController.getInstance());
	}

	@Override
	protected void onClosed() {
	}

	@Override
	protected void updateActiveState(boolean newState) {
		// The branch follows isActive(), not the newState argument.
		if (isActive()) {
			// Show all windows
			Iterator iter = windowIterator();
			while (iter.hasNext()) {
				ManagedWindow n = (ManagedWindow) iter.next();
				DesktopFrame f = frames.get(n);
				// A window with no frame is logged, but its recursive state is still set below.
				if (f != null) {
					f.setVisible(true);
					f.validate();
					// Keep-visible internal frames are left out because deactivation never removed
					// them from the pane.
					if (frameMode == 1
							&& !n.isKeepVisible())
						desktopPane.add((JInternalFrame) f);
				} else {
					logger.warn("One window could not be restored");
				}
				if (n instanceof AbstractManagedWindow)
					Utils.setStateRecursive((AbstractManagedWindow) n, true,
							new HashSet());
			}

		} else {
			// Hide all windows
			Iterator iter = windowIterator();
			while (iter.hasNext()) {
				ManagedWindow n = (ManagedWindow) iter.next();
				DesktopFrame f = frames.get(n);
				if (!n.isKeepVisible()) // We don't deactivate the visible
					// windows
					f.setVisible(false);
				if (frameMode == 1
						&& !n.isKeepVisible())
					desktopPane.remove((JInternalFrame) f);
				if (n instanceof AbstractManagedWindow)
					Utils.setStateRecursive((AbstractManagedWindow) n, false,
							new HashSet());
			}
		}
	}

	@Override
	protected void onBackgroundChanged(Icon background, int backgroundStyle) {
	}

	@Override
	protected Dimension getDesktopSize() {
		// Internal mode measures the pane; external mode uses the whole screen, since frames may
		// sit anywhere on it.
		if (frameMode == 1) {
			return desktopPane.getSize();
		} else {
			return GuiUtils.getScreenSize();
		}
	}

	@Override
	protected void onSelectionChanged(ManagedWindow o, ManagedWindow n,
			boolean selected) {
	}

	@Override
	protected void onNameChanged() {
	}

	@Override
	public Rectangle getDesktopBounds() {
		Dimension d;
		if (frameMode == 1) {
			d = desktopPane.getSize();
		} else {
			d = GuiUtils.getScreenSize();
		}
		// The origin is always 0,0; a 1920 by 1080 screen in external mode gives Rectangle(0, 0,
		// 1920, 1080).
		return new Rectangle(0, 0, d.width, d.height);
	}

	@Override
	protected void onIconifiedChanged() {
		// Iconifying the desktop iconifies or restores all its windows together.
		if (isIconified()) {
			iconifyAllWindows();
		} else {
			deiconifyAllWindows();
		}
	}

	@Override
	public void setTiled(boolean b) {

	}


	@Override
	protected void onDesktopIconChanged() {
		// Do nothing.
		
	}

	  /**
     * Internal Frame to display ManagedWindows
     */
    public class DesktopInternalFrame extends JInternalFrame implements DesktopFrame {


        public DesktopInternalFrame() {
            super();
        }

        /**
         * Title, size and location are copied from the window, with size and location set only
         * when known; the frame is always closable.
         */
        public DesktopInternalFrame(ManagedWindow n) {
        	super.setTitle(n.getTitle());
        	// As in the external frame, the size is applied only when a preferred size is known.
        	if (n.getPreferredSize2() != null)
        		super.setSize(n.getPreferredSize2());
            if (n.getLocation2() != null)
                super.setLocation(n.getLocation2());
        	this.setResizable(n.isResizable());
             	this.setClosable(true);
            }
        
        /**
         * These overrides only delegate to JInternalFrame.
         */
        @Override
        public void validate() {
            super.validate();
        }

        @Override
        public void revalidate() {
            super.revalidate();
        }
        

        @Override
        public void repaint() {
            super.repaint();
        }

        @Override
        public void setVisible(boolean value) {
            super.setVisible(value);
        }
        
        @Override
        public boolean isVisible() {
            return super.isVisible();
        }

        @Override
        public void setContentPane(ManagedWindow w) {
            // Everything in the content pane is cleared first, so the window is its only child;
            // the cast requires the ManagedWindow to be a Component.
            getContentPane().removeAll();
            getContentPane().add((Component) w, BorderLayout.CENTER);
        }

    }//DesktopInternalFrame

    /**
     * JFrame to display ManagedWindows
     */
    public static class DesktopExternalFrame extends JFrame implements
            DesktopFrame {


        public DesktopExternalFrame() {
            super();
            GuiUtils.addRepaintListener(this);
       }
        
        public DesktopExternalFrame(ManagedWindow n) {
            // The graphics configuration is taken at the window's stored location, so the frame is
            // created on that screen's device.
            super(GuiUtils.getGraphicsConfigurationAt(n.getLocation2()));
            super.setTitle(n.getTitle());
            if (n.getPreferredSize2() != null)
                super.setSize(n.getPreferredSize2());
            if (n.getLocation2() != null)
                super.setLocation((n.getLocation2()));
            this.setResizable(n.isResizable());
            if(n.isUndecorated()){
            	// setUndecorated must run before the frame becomes displayable, as AWT throws
            	// otherwise, so it is set in the constructor.
            	this.setUndecorated(true);
            }
            GuiUtils.addRepaintListener(this);
        }

        @Override
        public void revalidate() {
            // revalidate is routed to validate on this frame.
            super.validate();
        }

        @Override
        public void setContentPane(ManagedWindow w) {
            getContentPane().removeAll();
            getContentPane().add((Component) w, BorderLayout.CENTER);
        }



    }//DesktopExternalFrame

    /**
     * JFrame to display ManagedWindows over other windows in the system
     */
    public class DesktopTopFrame extends JFrame implements
            DesktopFrame {

        /**
         * Unlike DesktopExternalFrame, no graphics configuration is chosen and no repaint listener
         * is added.
         */
        public DesktopTopFrame(ManagedWindow n) {
            super(n.getTitle());
            super.setTitle(n.getTitle());
            if (n.getPreferredSize2() != null)
                super.setSize(n.getPreferredSize2());
            if (n.getLocation2() != null)
                super.setLocation((n.getLocation2()));
            this.setResizable(n.isResizable());
            if(n.isUndecorated()){
            	this.setUndecorated(true);
            }
        }

        @Override
        public void revalidate() {
        	super.validate();
        }

        @Override
        public void setContentPane(ManagedWindow w) {
            getContentPane().removeAll();
            getContentPane().add((Component) w, BorderLayout.CENTER);
        }


    }//DesktopTopFrame
    
	/**
	 * The operations DualDesktop calls on any wrapper, so internal and top-level frames share one
	 * map; all but setContentPane(ManagedWindow) match public methods the Swing frame classes
	 * already have.
	 */
	public static interface DesktopFrame {

		public void repaint();

		public void validate();

		public void revalidate();

		public void setVisible(boolean value);

		public boolean isVisible();
		public void setContentPane(ManagedWindow w);

		public void dispose();
	}



}
