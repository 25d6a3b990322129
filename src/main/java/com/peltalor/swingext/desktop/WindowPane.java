/*
 * Wraps this panel in whichever JFrame or JInternalFrame is handed to setFrame, and keeps the
 * wanted window state (title, icon, size, location, visibility, iconified flag, close operation)
 * in fields until updateFrame pushes it onto that frame. One-shot requests such as pack, a pending
 * size or location, and activation are consumed and cleared by each update. Window and
 * internal-frame events from the frame are re-issued as ManagedWindowEvents whose source is this
 * pane and sent to the registered WindowListeners. Window state and content are saved to and
 * restored from a Preferences node. Subclasses supply init, which the constructor calls last.
 */
package com.peltalor.swingext.desktop;

import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.ResourceIcon;
import com.peltalor.util.Utils;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.util.EventListener;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.EventListenerList;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.apache.log4j.Logger;

/**
 * <code>WindowPane</code> wraps a <code>JInternalFrame</code> or a <code>JFrame</code>,
 * depending on the frame it was given.
 */
public abstract class WindowPane extends AbstractManagedWindow implements WindowListener, Cloneable {

	private final static Logger logger = Logger.getLogger(WindowPane.class);

	/**
	 * Preference keys written by saveState and read back by readPreferences; content state goes
	 * into a child node named by WINDOW_CONTENT_KEY rather than into the window node itself.
	 */
	private static final String WINDOW_NAME_KEY = "name";
	private static final String WINDOW_BOUNDS_KEY = "bounds";
	private static final String WINDOW_RESIZABLE_KEY = "resizable";
	private static final String WINDOW_VISIBLE_KEY = "visible";
	private static final String WINDOW_ICONIFIED_KEY = "iconified";
	private static final String WINDOW_STANDALONE_KEY = "standalone";
	private static final String WINDOW_CONTENT_KEY = "content";

	/**
	 * Shared Window passed to the WindowEvent super constructor, which requires a Window;
	 * ManagedWindowEvent overrides getSource so listeners see the pane instead of this object.
	 */
	private static final Window dummyWindow = new Window(new JFrame());

	/**
	 * Created lazily by addListener3; while it is null, every event-forwarding handler skips
	 * dispatch entirely.
	 */
	private EventListenerList listeners;
	private InternalFrameListener internalFrameListener;

	protected String title;
	private Icon icon;
	/**
	 * Pending size and location: updateFrame applies them to an attached frame and then clears
	 * them, so they hold a value only until the next update with a frame present.
	 */
	private Dimension size;
	private Point location;
	/**
	 * When set, the next update packs the frame and the pending size is dropped without being
	 * applied.
	 */
	private boolean packPending;

	/**
	 * Wanted visibility, returned by both isVisible and isMaximized; only the internal-frame
	 * update copies it onto the frame.
	 */
	private boolean shown;
	private boolean locked = false;
	private boolean closable = true;
	private boolean resizable;
	private boolean activateRequested;
	private boolean lowerRequested;
	private boolean standalone;
	private RootPaneContainer rootContainer;
	private BaseDesktop manager;
	/**
	 * Wanted iconified state; the JFrame event handlers also rewrite it when the user iconifies or
	 * restores the window, but only if listeners are registered.
	 */
	private boolean iconified;
	private boolean closeVetoed = false;
	private boolean disposeVetoed = false;
	private boolean frozen = false;

	/**
	 * Loaded once at class initialisation; if the bundle cannot be found the class fails to
	 * initialise.
	 */
	private static final ResourceBundle bundle;
	static {
		bundle = ResourceBundle.getBundle("com.peltalor.swingext.desktop.desktop_resources");
	}

	protected String defaultName = "";

	private int closeOperation;

	/**
	 * Child windows registered through addChild; getChildren hands out this same Vector, so
	 * callers see and can change the live list.
	 */
	private Vector windows = new Vector();

	/**
	 * Defaults are set before init runs, so subclass code in init sees a resizable, non-standalone
	 * pane with dispose-on-close. Because init runs inside this constructor, subclass fields with
	 * initialisers have not been assigned yet when it executes.
	 */
	public WindowPane() {
		super(new BorderLayout());
		closeOperation = JFrame.DISPOSE_ON_CLOSE;
		internalFrameListener = new InternalFrameHandler();
		setStandalone(false);
		// resizable is true by default
		resizable = true; 
		init();
	}

	@Override
	public void minimize() {
		// intentionally left empty
	}

	/**
	 * Requests activation once; the flag survives until an update with an attached frame consumes
	 * it, so a restore before setFrame takes effect when the frame is attached.
	 */
	@Override
	public void restore() {
		if (!activateRequested) {
			activateRequested = true;
			updateFrame();
		}
	}

	@Override
	public boolean isMaximized() {
		return shown;
	}

	/**
	 * Changes the wanted visibility and updates the frame only on an actual change; a JFrame is
	 * not shown or hidden by this, because updateJFrame never reads the flag.
	 */
	@Override
	public void setModal(boolean cond) {
		if (cond != shown) {
			shown = cond;
			updateFrame();
		}
	}

	public void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}

	@Override
	public boolean isDisposed() {
		return frozen;
	}

	/**
	 * Sets whether closing of this window is vetoed.
	 * @param val
	 */
	public void setCloseVetoed(boolean val) {
		closeVetoed = val;
	}

	/**
	 * Sets whether disposal of this window is vetoed.
	 * @param val
	 */
	public void setDisposeVetoed(boolean val) {
		disposeVetoed = val;
	}

	/**
	 * Returns the close-veto flag; shouldShow negates this value.
	 */
	@Override
	public boolean isIconified() {
		return closeVetoed;
	}

	/**
	 * The value is stored in the closable field and read back by isActive.
	 */
	@Override
	public void setDocked(boolean val) {
		closable = val;
	}

	@Override
	public boolean isActive() {
		return closable;
	}

	@Override
	public boolean isKeepVisible() {
		return locked;
	}

	/**
	 * Stores the flag returned by isKeepVisible; neither frame update reads it.
	 */
	public void setLocked2(boolean value) {
		if (value != locked) {
			locked = value;
			updateFrame();
		}
	}

	@Override
	public boolean isVisible() {
		return shown;
	}

	@Override
	public void setVisible(boolean cond) {
		setModal(cond);
	}

	/**
	 * Sets the wanted iconified state: a JInternalFrame is iconified only if it is iconifiable, a
	 * JFrame through its extended state.
	 */
	@Override
	public void setLocked(boolean value) {
		if (value != iconified) {
			iconified = value;
			updateFrame();
		}
	}

	@Override
	public boolean isSelected2() {
		return iconified;
	}

	/**
	 * Sets close operation that should be executed by default.
	 * @param operation
	 */
	public void setCloseOperation(int operation) {
		switch (operation) {
		case WindowConstants.DO_NOTHING_ON_CLOSE:
		case WindowConstants.HIDE_ON_CLOSE:
		case WindowConstants.DISPOSE_ON_CLOSE:
			closeOperation = operation;
			updateFrame();
			break;
		default:
			throw new IllegalArgumentException(
				"Illegal value supplied to setDefaultCloseOperation");
		}
	}

	/**
	 * Unchanged titles are skipped, but null always passes. In demo mode "Orders" is stored as
	 * "Orders [DEMO] " while the frame receives plain "Orders"; a later updateFrame then writes
	 * the suffixed field. A repeat call in demo mode passes the check because "Orders" differs
	 * from the stored suffixed value, yet it does not stack suffixes since the field is reassigned
	 * before the suffix is added.
	 */
	@Override
	public void setTitle(String title) {
		if (title == null || !title.equals(this.title)) {
			this.title = title;
			if (DemoContext.INSTANCE.isDemo()) {
				if (title != null && title.indexOf("DEMO") < 0) {
					this.title += " [DEMO] ";
				}
			}
			// manage the title on the frame
			if (rootContainer instanceof JFrame) {
				JFrame frame = (JFrame) rootContainer;
				if (title == null || !title.equals(frame.getTitle())) {
					frame.setTitle(title);
				}
			} else if (rootContainer instanceof JInternalFrame) {
				JInternalFrame frame = (JInternalFrame) rootContainer;
				if (title == null || !title.equals(frame.getTitle())) {
					frame.setTitle(title);
				}
			}

			notifyManager();
		}
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setIcon2(Icon icon) {
		this.icon = icon;
		updateFrame();
	}

	/**
	 * Returns the window's own icon, or the desktop's icon if none is set.
	 */
	public Icon getDisplayIcon() {
		// Uses the same fallback as updateFrame: the window's own icon first, then the desktop's
		// icon, otherwise null.
		return icon != null ? icon : manager != null ? manager.getWindowIcon() : null;
	}

	/**
	 * Sets whether window resizable or not.
	 * @param cond
	 */
	public void setResizable2(boolean cond) {
		resizable = cond;
		updateFrame();
	}

	@Override
	public boolean isResizable() {
		return resizable;
	}

	/**
	 * Ignores null and duplicates. getListenerList returns alternating class and listener entries,
	 * so the loop compares against both, and equals decides what counts as a duplicate.
	 */
	@Override
	public synchronized void addListener3(WindowListener l) {
		if (l == null)
			return;
		if (listeners == null) {
			listeners = new EventListenerList();
		}
		Object[] rec = listeners.getListenerList();
		for (int i = 0; i < rec.length; i++) {
			if (rec[i].equals(l))
				return;
		}
		listeners.add(WindowListener.class, l);
	}

	@Override
	public synchronized void removeListener3(WindowListener l) {
		if (listeners != null) {
			listeners.remove(WindowListener.class, l);
		}
	}

	/**
	 * The pane is removed from the active desktop before the veto flags are checked, so a vetoed
	 * close still takes it off that desktop. With no veto, release disposes the content and the
	 * enclosing Window is disposed. Every path returns true.
	 */
	@Override
	public boolean tryClose(boolean keepOnDesktop) {
		BaseDesktop desktop =
			DesktopController.getInstance().getActiveDesktop();
		if (desktop != null) {
			desktop.removeWindow(this);
		}

		if (closeVetoed)
			return true;
		if (disposeVetoed)
			return true;

		removeListener3((WindowListener)this);
		release();

		Window parent =
			(Window) SwingUtilities
				.getAncestorOfClass(Window.class, WindowPane.this);
				
		if (parent != null) 
			parent.dispose();
		return true;
	}

	/**
	 * Does nothing while either veto flag is set. Otherwise it disposes nested Disposables,
	 * empties the panel and detaches the frame listener; rootContainer itself stays set.
	 */
	@Override
	public void pack2() {
		if (closeVetoed)
			return;

		if (disposeVetoed)
			return;

		disposeNestedComponents(this);
		removeAll();
		if (rootContainer instanceof JFrame) {
			JFrame frame = (JFrame) rootContainer;
			frame.removeWindowListener(this);
		} else if (rootContainer instanceof JInternalFrame) {
			JInternalFrame frame = (JInternalFrame) rootContainer;
			frame.removeInternalFrameListener(internalFrameListener);
		}
	}

	/**
	 * Removes this window from its desktop and disposes its content.
	 */
	public void release() {
		if (manager != null) manager.removeWindow(this);
		pack2();
	}

	/**
	 * Forces pack window to be packed.
	 */
	public void requestPack() {
		packPending = true;
		updateFrame();
	}

	@Override
	public boolean isMovable() {
		// True while a pack or an explicit size is waiting for the next frame update; isLocked
		// likewise reports a pending location.
		return packPending || size != null;
	}

	@Override
	public boolean isLocked() {
		return location != null;
	}

	public void setWindowSize(int w, int h) {
		applySize(new Dimension(w, h));
	}

	public void applySize(Dimension d) {
		size = d;
		updateFrame();
	}

	/**
	 * With a frame attached this is the frame's real size; without one it is the pending size,
	 * which may be null.
	 */
	@Override
	public Dimension getPreferredSize2() {
		return rootContainer != null
			? ((Component) rootContainer).getSize()
			: size;
	}

	public void setWindowLocation(Point p) {
		location = p;
		updateFrame();
	}

	@Override
	public Point getLocation2() {
		return rootContainer != null
			? ((Component) rootContainer).getLocation()
			: location;
	}

	/**
	 * The location is assigned without an update so that the single updateFrame triggered by
	 * setWindowSize applies both location and size together.
	 */
	@Override
	public void setBounds2(int x, int y, int w, int h) {
		location = new Point(x, y);
		setWindowSize(w, h);
	}

	/**
	 * A null rectangle clears both pending location and size instead of applying zeros.
	 */
	@Override
	public void setBounds3(Rectangle r) {
		if (r == null) {
			setWindowLocation((Point) null);
			applySize((Dimension) null);
		} else {
			setBounds2(r.x, r.y, r.width, r.height);
		}
	}

	@Override
	public Rectangle getBoundsRect() {
		// Without a frame, missing parts become 0: location (10,20) with no pending size gives
		// (10,20,0,0).
		if (rootContainer != null) {
			return ((Component) rootContainer).getBounds();
		} else {
			Point p = getLocation2();
			Dimension d = getPreferredSize2();
			return new Rectangle(
				p == null ? 0 : p.x,
				p == null ? 0 : p.y,
				d == null ? 0 : d.width,
				d == null ? 0 : d.height);
		}
	}

	@Override
	public void addChild(ManagedWindow win) {
		// No duplicate check: adding the same window twice stores it twice.
		windows.addElement(win);
	}

	@Override
	public Vector getChildren() {
		return windows;
	}

	public boolean isStandalone() {
		return standalone;
	}

	/**
	 * Marks this window as standalone or non-standalone window.
	 * @param cond
	 */
	public void setStandalone(boolean cond) {
		standalone = cond;
	}

	/**
	 * Adds this component to desktop.
	 */
	public void addToManager() {
		if (manager != null) {
			manager.keepWindowOnDesktop(this);
		}
	}

	@Override
	public BaseDesktop getDesktop() {
		return manager;
	}

	/**
	 * Sets desktop manager for this window component.
	 * @param manager
	 */
	@Override
	public void setDesktop(BaseDesktop manager) {
		// Only a change of desktop does anything; a new non-null desktop is told the current title
		// through renameWindow, while setting null tells no desktop.
		if (manager != this.manager) {
			this.manager = manager;
			if (manager != null)
				notifyManager();
		}
	}

	/**
	 * Sets wraping frame.
	 * @param frame
	 */
	@Override
	public void setFrame(RootPaneContainer frame) {
		// The old frame loses its listener before the new one is stored. The new frame first
		// receives all current state through updateFrame, then gets its listener and
		// DO_NOTHING_ON_CLOSE so that closing runs through this pane's handlers; the next
		// updateFrame overwrites that with closeOperation.
		if (frame != rootContainer) {
			if (rootContainer instanceof JFrame) {
				((JFrame) rootContainer).removeWindowListener(this);
			} else if (rootContainer instanceof JInternalFrame) {
				((JInternalFrame) rootContainer).removeInternalFrameListener(
					internalFrameListener);
			}
			rootContainer = frame;
			if (frame != null) {
				updateFrame();
				if (rootContainer instanceof JFrame) {
					((JFrame) rootContainer).addWindowListener(this);
					((JFrame) rootContainer).setDefaultCloseOperation(
						WindowConstants.DO_NOTHING_ON_CLOSE);
				} else if (rootContainer instanceof JInternalFrame) {
					((JInternalFrame) rootContainer).addInternalFrameListener(
						internalFrameListener);
					((JInternalFrame) rootContainer).setDefaultCloseOperation(
						WindowConstants.DO_NOTHING_ON_CLOSE);
				}
			}
		}
	}

	/**
	 * Returns true if this component should be visible.
	 * @return
	 */
	public boolean shouldShow() {
		return !isIconified();
	}

	protected String getDefaultName() {
		return defaultName;
	}

	/**
	 * Clones this object. The clone is detached from its frame and desktop.
	 * @return
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Only the frame and desktop references are cleared on the copy; every other field is
		// taken as super.clone returns it.
		WindowPane pane = (WindowPane) super.clone();
		pane.rootContainer = null;
		pane.manager = null;
		return pane;
	}

	/**
	 * Saves current window state.
	 * @param node
	 */
	@Override
	public final void saveState(Preferences node)
		throws BackingStoreException {
		// Window attributes are written only when a title exists; the content subtree and the
		// superclass state are saved either way. The iconified key stores the value of
		// isSelected2, which is the iconified flag.
		if (getTitle() != null) {
			node.put(WINDOW_NAME_KEY, getTitle());
			node.put(WINDOW_BOUNDS_KEY, Utils.rectangleToString(getBoundsRect()));
			node.putBoolean(WINDOW_ICONIFIED_KEY, isSelected2());
			node.putBoolean(WINDOW_VISIBLE_KEY, isVisible());
			node.putBoolean(WINDOW_RESIZABLE_KEY, isResizable());
			node.putBoolean(WINDOW_STANDALONE_KEY, isStandalone());
		}
		saveContent(node.node(WINDOW_CONTENT_KEY));
		super.saveState(node);
	}

	/**
	 * Retrieves window state from preferences.
	 * @param node
	 */
	@Override
	public void loadState(Preferences node) {
		// readPreferences runs outside the try, so its exceptions reach the caller; failures while
		// loading content or superclass state are logged and swallowed.
		readPreferences(node);
		try {
			if (node.nodeExists(WINDOW_CONTENT_KEY))
				loadContent(node.node(WINDOW_CONTENT_KEY));
			super.loadState(node);
		} catch (Exception e) {
			logger.error("Error loading window content.", e);
		}
	}

	/**
	 * Reads typical windows' parameters from the preferences
	 * @param node
	 */
	protected void readPreferences(Preferences node) {
		// Each setter here triggers its own frame update. Resizability is set before bounds
		// because it decides how much of the stored rectangle is used: a non-resizable window
		// takes only the x and y, keeping its current size. A missing bounds entry parses from
		// "0,0,0,0".
		setTitle(node.get(WINDOW_NAME_KEY, getName()));
		boolean resizable = node.getBoolean(WINDOW_RESIZABLE_KEY, true);
		setResizable2(resizable);
		Rectangle bounds = Utils.parseRectangle(
				node.get(WINDOW_BOUNDS_KEY, "0,0,0,0"));
		if (resizable) {
			setBounds3(bounds);
		} else {
			setWindowLocation(new Point(bounds.x, bounds.y));
		}
		setVisible(node.getBoolean(WINDOW_VISIBLE_KEY, isVisible()));
		setLocked(node.getBoolean(WINDOW_ICONIFIED_KEY, isSelected2()));
		setStandalone(node.getBoolean(WINDOW_STANDALONE_KEY, isStandalone()));
	}

	/**
	 * Initializes this window after construction.
	 */
	protected abstract void init();

	/**
	 * Saves component's content.
	 * @param node
	 */
	protected void saveContent(Preferences node) throws BackingStoreException {
		Utils.saveState(this, node);
	}

	/**
	 * Loads component's state from preferences node.
	 * @param node
	 */
	protected void loadContent(Preferences node) throws BackingStoreException {
		Utils.loadState(this, node);
	}

	/**
	 * Auxiliary method to recursively invoke <code>dispose</code> method on all
	 * <code>Disposable</code> instances included in <code>container</code>.
	 * Method <code>getComponents</code> is invoked for every instance of
	 * <code>Container</code> found.
	 * @param container
	 */
	protected void disposeNestedComponents(Container container) {
		// Depth-first walk: a component's dispose runs before its children are visited.
		Component[] components = container.getComponents();
		for (int index = 0; index < components.length; ++index) {
			if (components[index] instanceof Disposable) {
		  		((Disposable) components[index]).dispose();
			}
			if (components[index] instanceof Container) {
				disposeNestedComponents((Container) components[index]);
			}
			if (components[index] instanceof JScrollPane) {
				disposeNestedComponents(((JScrollPane)components[index]).getViewport());
			}
		}
	}

	/**
	 * Does nothing without a frame, so every pending value and request waits until setFrame
	 * attaches one.
	 */
	private void updateFrame() {
		Icon icon = this.icon != null
			? this.icon
			: (manager != null ? manager.getWindowIcon() : null);
		if (rootContainer instanceof JFrame)
			updateJFrame(icon);
		else if (rootContainer instanceof JInternalFrame)
			updateInternalFrame(icon);
	}

	/**
	 * A null icon leaves the frame's existing icon. Iconification is changed only for an
	 * iconifiable frame, and a vetoed change leaves the frame as it was.
	 */
	private void updateInternalFrame(Icon icon) {
		JInternalFrame frame = (JInternalFrame) rootContainer;
		frame.setTitle(title);
		if (icon != null)
			frame.setFrameIcon(icon);
		if (frame.isIconifiable() && frame.isIcon() != iconified) {
			try {
				frame.setIcon(iconified);
			} catch (PropertyVetoException exc) {
			}
		}
		if (packPending) {
			packPending = false;
			frame.pack();
		} else if (size != null) {
			frame.setSize(size);
			if (!frame.isValid())
				frame.validate();
		}
		// Cleared even when the frame was packed, so a size set together with a pack request is
		// lost.
		size = null;
		frame.setResizable(resizable);
		// Turning resizing off also removes maximizing, but turning it back on does not restore
		// maximizing.
		if (!resizable) {
			frame.setMaximizable(false);
		}
		if (location != null) {
			frame.setLocation(location);
			location = null;
		}
		// Visibility follows the shown field on every update, so a frame hidden elsewhere is shown
		// again by the next update while shown is true.
		if (shown != frame.isVisible())
			frame.setVisible(shown);
		if (activateRequested) {
			activateRequested = false;
			try {
				frame.setSelected(true);
			} catch (PropertyVetoException e) {
			}
		}
		if (lowerRequested) {
			lowerRequested = false;
			try {
				frame.setSelected(false);
			} catch (PropertyVetoException e) {
			}
			frame.toBack();
		}
		frame.setDefaultCloseOperation(closeOperation);
	}

	/**
	 * Briefly sets the frame always on top and resets it again.
	 */
	@Override
	public void layoutContent() {
		if (rootContainer instanceof JFrame) {
			// Only a wrapping JFrame is raised; any other container is left as it is.
			JFrame frame = (JFrame) rootContainer;
			if (!frame.isAlwaysOnTop()) {
				frame.setAlwaysOnTop(true);
				frame.setAlwaysOnTop(false);
			}
		}
	}

	/**
	 * Only a ResourceIcon supplies a frame image; any other icon type is ignored here. Unlike the
	 * internal-frame path, visibility is never touched, and the extended state is reset on every
	 * call, which also takes a maximised frame back to NORMAL.
	 */
	private void updateJFrame(Icon displayIcon) {
		JFrame frame = (JFrame) rootContainer;
		if (title != null && !title.equals(frame.getTitle()))
			frame.setTitle(title);
		if (displayIcon != null
			&& displayIcon instanceof ResourceIcon
			&& ((ResourceIcon) displayIcon).getFrameImage() != frame.getIconImage()) {
			frame.setIconImage(((ResourceIcon) displayIcon).getFrameImage());
		}
		if (packPending) {
			packPending = false;
			frame.pack();
		} else if (size != null) {
			frame.setSize(size);
			if (!frame.isValid())
				frame.validate();
		}
		size = null;
		if (frame.isResizable() != resizable)
			frame.setResizable(resizable);
		if (location != null) {
			frame.setLocation(location);
			location = null;
		}
		frame.setExtendedState(iconified ? JFrame.ICONIFIED : JFrame.NORMAL);
		if (activateRequested) {
			activateRequested = false;
			frame.toFront();
		}
		if (lowerRequested) {
			lowerRequested = false;
			frame.toBack();
		}
		frame.setDefaultCloseOperation(closeOperation);
		// A visible frame is invalidated and repainted so changed size or title show at once.
		if (frame.isVisible()) {
			frame.invalidate();
			frame.repaint();
		}
	}

	private void notifyManager() {
		if (manager != null) {
			manager.renameWindow(this, title);
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowActivated(WindowEvent evt) {
		if (listeners != null) {
			WindowEvent newEvt = toManagedEvent(evt);
			EventListener[] rec = listeners.getListeners(WindowListener.class);
			for (int i = 0; i < rec.length; i++) {
				WindowListener wl = (WindowListener) rec[i];
				if (wl != this)
					wl.windowActivated(newEvt);
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowClosed(WindowEvent evt) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowClosing(WindowEvent evt) {
		// The dialog is owned by the enclosing JFrame; when there is none, a new unshown JFrame
		// serves as owner.
		JFrame frame =
			(JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);

		if (frame == null)
			frame = new JFrame();
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Confirmation is asked only when both checks pass; a dialog closed without a choice
		// counts as no, so only an explicit yes closes the window.
		if (isQueryOnCloseRequired() && isCloseable()) {
			DialogPane pane = new DialogPane(bundle.getString("ClosingWindowConfirmation"), JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
			JDialog dialog = pane.createDialog(frame, bundle.getString("ClosingWindowConfirmationTitle"));
			dialog.setAlwaysOnTop(true);
			dialog.setVisible(true);
			Object obj = pane.getValue();
			int val = JOptionPane.CLOSED_OPTION;
			if (obj instanceof Integer)
				val = ((Integer)obj).intValue();	
			dialog.dispose();	
			if (val != JOptionPane.YES_OPTION)
				return;
		}
		// now we have to notify listeners
		if (listeners != null) {
			WindowEvent newEvt = toManagedEvent(evt);
			EventListener[] rec = listeners.getListeners(WindowListener.class);
			for (int i = 0; i < rec.length; i++) {
				WindowListener wl = (WindowListener) rec[i];
				wl.windowClosed(newEvt);
			}
		}
		removeListener3((WindowListener)this);
		detachFromParent();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowDeactivated(WindowEvent evt) {
		if (listeners != null) {
			WindowEvent newEvt = toManagedEvent(evt);
			EventListener[] rec = listeners.getListeners(WindowListener.class);
			for (int i = 0; i < rec.length; i++) {
				((WindowListener) rec[i]).windowDeactivated(newEvt);
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowDeiconified(WindowEvent evt) {
		if (listeners != null) {
			WindowEvent newEvt = toManagedEvent(evt);
			EventListener[] rec = listeners.getListeners(WindowListener.class);
			for (int i = 0; i < rec.length; i++) {
				((WindowListener) rec[i]).windowDeiconified(newEvt);
			}
			evt.getWindow().validate();
			iconified = false;
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowIconified(WindowEvent evt) {
		if (listeners != null) {
			WindowEvent newEvt = toManagedEvent(evt);
			EventListener[] rec = listeners.getListeners(WindowListener.class);
			for (int i = 0; i < rec.length; i++) {
				((WindowListener) rec[i]).windowIconified(newEvt);
			}
			iconified = true;
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowOpened(WindowEvent evt) {
		if (listeners != null) {
			WindowEvent newEvt = toManagedEvent(evt);
			EventListener[] rec = listeners.getListeners(WindowListener.class);
			for (int i = 0; i < rec.length; i++) {
				((WindowListener) rec[i]).windowOpened(newEvt);
			}
		}
	}

	/**
	 * Only the event ID is carried over; other details of the original event, such as old and new
	 * state, are not copied.
	 */
	private WindowEvent toManagedEvent(WindowEvent e) {
		return new ManagedWindowEvent(this, e.getID());
	}

	/**
	 * Maps each internal-frame event to the matching WindowListener call. The new event carries
	 * the InternalFrameEvent's own ID, so a listener switching on getID sees internal-frame
	 * constants.
	 */
	private class InternalFrameHandler implements InternalFrameListener {

		@Override
		public void internalFrameActivated(InternalFrameEvent e) {
			if (listeners != null) {
				WindowEvent newEvt = copyEvent(e);
				EventListener[] rec =
					listeners.getListeners(WindowListener.class);
				for (int i = 0; i < rec.length; i++) {
					((WindowListener) rec[i]).windowActivated(newEvt);
				}
			}
		}

		@Override
		public void internalFrameClosed(InternalFrameEvent e) {
		}

		/**
		 * Requires an enclosing JInternalFrame and a desktop; without either this throws. When the
		 * controller is suspended the user must confirm; OK_OPTION equals YES_OPTION, so only yes
		 * continues. A refusal returns and the frame stays open because of DO_NOTHING_ON_CLOSE.
		 * The handler notifies listeners but does not close the frame itself.
		 */
		@Override
		public void internalFrameClosing(InternalFrameEvent e) {
			((JInternalFrame)
				SwingUtilities.getAncestorOfClass(JInternalFrame.class, WindowPane.this)).setDefaultCloseOperation
					(WindowConstants.DO_NOTHING_ON_CLOSE);

			DesktopController controller = getDesktop().getController();
			if (controller.isSuspended()) {
				if (JOptionPane.showConfirmDialog(new JFrame(), "Are you sure?"
					, "JTrader: Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
					return;
				}
			}
			if (listeners != null) {
				WindowEvent newEvt = copyEvent(e);
				EventListener[] rec =
					listeners.getListeners(WindowListener.class);
				for (int i = 0; i < rec.length; i++) {
					((WindowListener) rec[i]).windowClosed(newEvt);
				}
			}
		}

		@Override
		public void internalFrameDeactivated(InternalFrameEvent e) {
			if (listeners != null) {
				WindowEvent newEvt = copyEvent(e);
				EventListener[] rec =
					listeners.getListeners(WindowListener.class);
				for (int i = 0; i < rec.length; i++) {
					((WindowListener) rec[i]).windowDeactivated(newEvt);
				}
			}
		}

		@Override
		public void internalFrameDeiconified(InternalFrameEvent e) {
			if (listeners != null) {
				WindowEvent newEvt = copyEvent(e);
				EventListener[] rec =
					listeners.getListeners(WindowListener.class);
				for (int i = 0; i < rec.length; i++) {
					((WindowListener) rec[i]).windowDeiconified(newEvt);
				}
			}
		}

		@Override
		public void internalFrameIconified(InternalFrameEvent e) {
			if (listeners != null) {
				WindowEvent newEvt = copyEvent(e);
				EventListener[] rec =
					listeners.getListeners(WindowListener.class);
				for (int i = 0; i < rec.length; i++) {
					((WindowListener) rec[i]).windowIconified(newEvt);
				}
			}
		}

		@Override
		public void internalFrameOpened(InternalFrameEvent e) {
			if (listeners != null) {
				WindowEvent newEvt = copyEvent(e);
				EventListener[] rec =
					listeners.getListeners(WindowListener.class);
				for (int i = 0; i < rec.length; i++) {
					((WindowListener) rec[i]).windowOpened(newEvt);
				}
			}
		}

		private WindowEvent copyEvent(InternalFrameEvent e) {
			return new ManagedWindowEvent(WindowPane.this,
				e.getID());
		}
	}

	/**
	 * getSource returns the pane, while getWindow still returns the shared placeholder Window. The
	 * source field here hides the inherited one, so only this override reports the pane.
	 */
	private static class ManagedWindowEvent extends WindowEvent {
		private Object source;

		public ManagedWindowEvent(ManagedWindow win, int kind) {
			super(dummyWindow, kind);
			source = win;
		}

		@Override
		public Object getSource() {
			return source;
		}
	}
}
