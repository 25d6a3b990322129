/*
 * Keeps an ordered list of managed windows for one desktop, gives each a title no other window
 * here uses, and tracks the selected and previous window. Subclasses supply the display through
 * the abstract hooks and the desktop bounds. Each public setter changes state, calls its hook and
 * then notifies the registered DesktopStateListeners. Windows join through insertWindow, which
 * names them, calls onWindowAdded, registers this desktop as their listener and then adds their
 * layered children; removeWindow undoes this, children first. Tiling and cascading place the
 * windows that pass one shared filter, and saveState and loadState write and rebuild the desktop
 * in a Preferences tree keyed by window index.
 */
package com.peltalor.swingext.desktop;

import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ResourceIcon;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * Layout defaults, desktopArea and the localized name formats are static, so every desktop
 * instance shares them.
 */
public abstract class BaseDesktop implements PreferencesStateful, WindowListener
{
    private static final Logger logger = Logger.getLogger(BaseDesktop.class);

    /**
     * Maps a window to its frame. insertWindow uses it to bring an already added window forward,
     * and resetAlwaysOnTop walks its values; both act only on frames that are AWT Windows.
     */
    protected HashMap<ManagedWindow, DualDesktop.DesktopFrame> frames = new HashMap<ManagedWindow, DualDesktop.DesktopFrame>();

	/**
	 * Keys for the desktop's own values, written by saveState and read by loadState.
	 */
	private final static String DESKTOP_NAME_KEY = "name";
	private final static String DESKTOP_ICONIFIED_KEY = "iconified";
	private final static String DESKTOP_VISIBLE_KEY = "visible";

	/**
	 * Keys inside the "windows" child node: the window count, the selected index, and for each
	 * index a child node with the class name and a "state" subnode.
	 */
	private final static String WINDOW_NODE_KEY = "windows";
	private final static String WINDOW_SELECTED_INDEX_KEY = "selected";
	private final static String WINDOW_COUNT_KEY = "count";
	private final static String WINDOW_CLASS_KEY = "class";
	private final static String WINDOW_STATE_KEY = "state";
	/**
	 * getBundle throws when the bundle is absent, so a missing resource file makes loading this
	 * class fail.
	 */
	private final static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.swingext.desktop.desktop_resources");
	/**
	 * Base name given to untitled new windows before uniqueWindowName appends an index.
	 */
	private final static String windowString;

	/**
	 * Runs once at class load, so the left-to-right or right-to-left format is fixed by the
	 * direction reported at that time. desktopArea is the full screen less 64 pixels of height; a
	 * 1920x1080 screen gives (0, 0, 1920, 1016).
	 */
	static
	{
		boolean leftToRight = GuiUtils.isLeftToRight();

		windowString = resourceBundle.getString("Window");
		newWindowFormat = resourceBundle.getString((leftToRight ? "NewWindowStringLtoR" : "NewWindowStringRtoL"));
		copyWindowFormat = resourceBundle.getString((leftToRight ? "CopyWindowStringLtoR" : "CopyWindowStringRtoL"));
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    desktopArea = new Rectangle(0, 0, screenSize.width, (screenSize.height - 64));
	}

	private static final String newWindowFormat;
	private static final String copyWindowFormat;
	/**
	 * One two-slot argument array shared by every desktop; uniqueWindowName fills both slots just
	 * before each format call.
	 */
	private static final Object[] windowFormatArgs = new Object[2];

	public static final double DEFAULT_HEIGHT_RATIO = 0.70;
	public static final double DEFAULT_WIDTH_RATIO = 0.70;
	public static final Point DEFAULT_DESKTOP_CASCADE = new Point(32, 32);

	protected static Rectangle desktopArea;
	protected static double widthRatio = DEFAULT_WIDTH_RATIO;
	protected static double heightRatio = DEFAULT_HEIGHT_RATIO;
	/**
	 * Step that nextCascadeBounds adds to the start point for each successive window.
	 */
	protected static Point cascadeOffset = DEFAULT_DESKTOP_CASCADE;
	protected static Icon defaultBackgroundImage;
	protected static int defaultBackgroundImageStyle;

	/**
	 * Top-left corner for the next cascaded window; null means start at the desktop bounds origin.
	 * cascadeWindows resets it so each cascade begins there.
	 */
	private Point cascadeStart;
	/**
	 * Created on the first addDesktopListener call; while it is null, fireDesktopEvent notifies no
	 * one.
	 */
	private EventListenerList listenerList;
	private String name;
	private static ResourceIcon defaultWindowIcon;
	private ResourceIcon windowIcon;
	private static Image defaultDesktopIcon;
	private Image desktopIcon;
	private Icon backgroundImage;
	private int backgroundImageStyle;
	private boolean active;
	private boolean iconified;
	/**
	 * Never reset once set, so closeDesktop does its work at most once per instance.
	 */
	private boolean closed;
	/**
	 * Windows in insertion order. saveState and loadState use positions in this list as node keys
	 * and as the selected index.
	 */
	private ArrayList windows = new ArrayList();
	/**
	 * Written only by renameWindow; isNameAvailable checks the titles in the windows list instead.
	 */
	private Map<String, ManagedWindow> windowsByName = new HashMap<String, ManagedWindow>(10, 1);
	private ManagedWindow selectedWindow;
	private DesktopController controller;
    /**
     * Set by selectWindow to the window selected before; cleared when that window is removed.
     */
    private ManagedWindow previousWindow = null;

	/**
	 * setName runs before the subclass constructor body, so onNameChanged sees subclass fields at
	 * their defaults, and no listener can be registered yet to get the name event.
	 */
	protected BaseDesktop(String name, DesktopController controller)
	{
		this.controller = controller;
		setName(name);
	}

	public DesktopController getController()
	{
		return controller;
	}

	/**
	 * name must not be null, because equals is called on it. Setting the current name again does
	 * nothing.
	 */
	final void setName(String name)
	{
		if ( !name.equals(this.name) )
		{
			this.name = name;
			onNameChanged();
			fireDesktopEvent( DesktopStateEvent.DESKTOP_NAME_CHANGED, name );
		}
	}

	public String getName()
	{
		return name;
	}

	public static void setDefaultDesktopIcon(Image icon)
	{
		defaultDesktopIcon = icon;
	}

	public final void setDesktopIcon(Image desktopIcon)
	{
		this.desktopIcon = desktopIcon;
		onDesktopIconChanged();
	}

	/**
	 * Both values are stored before the hook runs, so duplicateDesktop can copy them later.
	 */
	public final void setBackgroundImage(Icon backgroundImage, int backgroundImageStyle)
	{
		this.backgroundImage = backgroundImage;
		this.backgroundImageStyle = backgroundImageStyle;
		onBackgroundChanged(backgroundImage, backgroundImageStyle);
	}

	public static void setDefaultWindowIcon(ResourceIcon icon)
	{
		defaultWindowIcon = icon;
	}

	public void setWindowIcon(ResourceIcon windowIcon)
	{
		this.windowIcon = windowIcon;
	}

	/**
	 * Falls back to the static default shared by all desktops when no icon of this desktop's own
	 * was set.
	 */
	public ResourceIcon getWindowIcon()
	{
		return (windowIcon == null ? defaultWindowIcon : windowIcon);
	}

	/**
	 * Acts only on a real change; the hook runs before listeners are told.
	 */
	public final void setActive(boolean active)
	{
		if ( active != this.active )
		{
			this.active = active;
			updateActiveState(active);
			fireDesktopEvent((this.active ? DesktopStateEvent.DESKTOP_ACTIVATED : DesktopStateEvent.DESKTOP_DEACTIVATED), null );
		}
	}

	public boolean isActive()
	{
		return active;
	}

	/**
	 * Same pattern as setActive: a state change only, the hook first, then the event.
	 */
	public final void setIconified(boolean iconified)
	{
		if ( iconified != this.iconified )
		{
			this.iconified = iconified;
			onIconifiedChanged();
			fireDesktopEvent((this.iconified ? DesktopStateEvent.DESKTOP_ICONIFIED : DesktopStateEvent.DESKTOP_DEICONIFIED), null  );
		}
	}

	public boolean isIconified()
	{
		return iconified;
	}

	public final void close()
	{
		closeDesktop(false);
	}

	/**
	 * With confirm set, any answer other than Yes leaves the desktop open. closed is set before
	 * the windows are removed, so a nested call returns at once. The loop walks a copy, since
	 * removeWindow shrinks the list. Each window is detached first and then asked to close.
	 * DESKTOP_CLOSED is the last event.
	 */
	public final void closeDesktop(boolean confirm)
	{
		if ( !closed )
		{
			if ( confirm )
			{
				if ( DialogPane.showConfirmDialog
					(
						null, MessageFormat.format(resourceBundle.getString("CloseDesktopMsg"), getName()),
						resourceBundle.getString("CloseDesktopTitle"),
						JOptionPane.YES_NO_OPTION
					)
					!= JOptionPane.YES_OPTION
				)
				{
					return;
				}
			}

			closed = true;

			ManagedWindow[] windowArray = getWindows();

			for (ManagedWindow aWindowArray : windowArray)
            {
                removeWindow(aWindowArray);
                aWindowArray.tryClose(false);
            }

			onClosed();
			fireDesktopEvent( DesktopStateEvent.DESKTOP_CLOSED, null );
		}
	}

	public boolean isClosed()
	{
		return closed;
	}

	/***
	* Used to confine a window to the visible area of the desktop.
	*/
	public void keepWindowOnDesktop(ManagedWindow window)
	{
		// Only the position changes, never the size. Right and bottom are clamped before left and
		// top, so a window wider than the desktop ends at x = 0. On an 800-wide desktop, a window
		// at x 700 and 200 wide moves to x 600; one 900 wide goes to -100 and then 0.
		boolean modified = false;
		Dimension d = getDesktopSize();
		Rectangle r = window.getBoundsRect();

		if ((r.x + r.width) > d.width)
		{
			r.x = d.width - r.width;
			modified = true;
		}

		if (r.x < 0)
		{
			r.x = 0;
			modified = true;
		}

		if ((r.y + r.height) > d.height)
		{
			r.y = d.height - r.height;
			modified = true;
		}

		if (r.y < 0)
		{
			r.y = 0;
			modified = true;
		}

		if (modified)
		{
			window.setLocation(new Point(r.x, r.y));
		}
	}

	/**
	 * Only windows passing the filter shared with tiling (not isSelected2, isMaximized, not
	 * isFocusable) get bounds, each from the next step of a cascade that starts fresh at the
	 * desktop origin.
	 */
	public void cascadeWindows()
	{
		Iterator i;
		ManagedWindow window;
		cascadeStart = null;

		i = windowIterator();

		while (i.hasNext())
		{
			window = (ManagedWindow)i.next();

			if ( !window.isSelected2() && window.isMaximized() && !window.isFocusable() )
			{
				window.setBounds3(nextCascadeBounds());
			}
		}
	}

	public void cascadeWindowsIn(Rectangle bounds)
	{
		tileHorizontallyIn( bounds );
	}

	public void tileHorizontally()
	{
		tileHorizontallyIn( getDesktopBounds() );
	}

	/**
	 * Tiles the filtered windows into columns filled top to bottom. A zero count returns early,
	 * before any division. currentTileCol holds the x coordinate and nextTileCol the y. Each
	 * window gets its bounds and is then restored.
	 */
	public void tileHorizontallyIn(Rectangle bounds)
	{
		Iterator i;

		ManagedWindow window;
		int tileCount = 0;
		int tileColumns;
		int normalRows;
		int tileRows;
		int leftoverRows;
		int tileWidth;
		int tileHeight;
		int tileHeightLastRow;
		int currentHeight;
		int currentTileCol;
		int nextTileCol;

		i = windowIterator();

		while (i.hasNext())
		{
			window = (ManagedWindow)i.next();

			if ( !window.isSelected2() && window.isMaximized() && !window.isFocusable() )
			{
				++tileCount;
			}
		}

		if (tileCount == 0)
		{
			return;
		}

		// Five windows in (0, 0, 1000, 600): rows 2, columns 2, leftover 1, tiles 500x300,
		// last-column height 200. tileColumns becomes 1, so the first column holds 2 windows 300
		// high and the second holds 3 windows 200 high at x 500.
		tileRows = (int)Math.sqrt(tileCount);
		tileColumns = (tileCount / tileRows);
		normalRows = tileRows;
		leftoverRows = tileCount - (tileColumns * tileRows);
		tileWidth = (bounds.width / tileColumns);
		tileHeight = (bounds.height / tileRows);
		tileHeightLastRow = (bounds.height / (tileRows + 1));
		currentHeight = tileHeight;
		currentTileCol = bounds.x;
		nextTileCol = bounds.y;
		tileColumns = tileColumns - leftoverRows;

		i = windowIterator();

		while (i.hasNext())
		{
			window = (ManagedWindow)i.next();

			if ( !window.isSelected2() && window.isMaximized() && !window.isFocusable() )
			{
				window.setBounds2(currentTileCol, nextTileCol, tileWidth, currentHeight);
				window.restore();
				nextTileCol = (nextTileCol + currentHeight);

				// When a column is full, move right and return to the top. Once the columns of
				// normal height are used up, every further column holds one more row of the
				// shorter height.
				if ((--tileRows) == 0)
				{
					nextTileCol = bounds.y;
					currentTileCol = (currentTileCol + tileWidth);

					if ((--tileColumns) <= 0)
					{
						tileRows = (normalRows + 1);
						currentHeight = tileHeightLastRow;
					}
					else
					{
						tileRows = normalRows;
					}
				}
			}
		}
	}

	public void tileVerticallyWithin(Rectangle bounds)
	{
		tileVerticallyIn(bounds);
	}

	public void tileVertically()
	{
		tileVerticallyIn(getDesktopBounds());
	}

	/**
	 * Mirror of tileHorizontallyIn, filling rows left to right. Five windows in (0, 0, 1000, 600)
	 * give columns 2, rows 2, leftover 1. The first row holds two 500x300 tiles, and the second
	 * row holds three tiles 333 wide at x 0, 333 and 666, y 300.
	 */
	public void tileVerticallyIn(Rectangle bounds)
	{
		Iterator i;
		ManagedWindow window;
		int tileCount = 0;
		int tileColumns;
		int normalColumns;
		int tileRows;
		int leftoverColumns;
		int tileWidth;
		int tileHeight;
		int tileWidthLastColumn;
		int currentWidth;
		int currentTileCol;
		int nextTileCol;

		i = windowIterator();

		while (i.hasNext())
		{
			window = (ManagedWindow)i.next();

			if ( !window.isSelected2() && window.isMaximized() && !window.isFocusable() )
			{
				++tileCount;
			}
		}

		if (tileCount == 0)
		{
			return;
		}

		tileColumns = (int)Math.sqrt(tileCount);
		tileRows = (tileCount / tileColumns);
		normalColumns = tileColumns;
		leftoverColumns = tileCount - (tileColumns * tileRows);
		tileHeight = (bounds.height / tileRows);
		tileWidth = (bounds.width / tileColumns);
		tileWidthLastColumn = (bounds.width / (tileColumns + 1));
		currentWidth = tileWidth;
		currentTileCol = bounds.x;
		nextTileCol = bounds.y;
		tileRows = tileRows - leftoverColumns;

		i = windowIterator();

		while (i.hasNext())
		{
			window = (ManagedWindow)i.next();

			if ( !window.isSelected2() && window.isMaximized() && !window.isFocusable() )
			{
				window.setBounds2(currentTileCol, nextTileCol, currentWidth, tileHeight);
                window.restore();
                currentTileCol += currentWidth;

				// A full row moves down one tile height. After the normal rows, every row holds
				// one more column of the narrower width.
				if ((--tileColumns) == 0)
				{
					currentTileCol = bounds.x;
					nextTileCol += tileHeight;

					if ((--tileRows) <= 0)
					{
						tileColumns = (normalColumns + 1);
						currentWidth = tileWidthLastColumn;
					}
					else
					{
						tileColumns = normalColumns;
					}
				}
			}
		}
	}

	public void layoutAllWindows()
	{
		ManagedWindow[] windowArray = getWindows();

		for (ManagedWindow aWindowArray : windowArray)
		{
			aWindowArray.layoutContent();
		}
	}

	/**
	 * Walks a copy, because removeWindow changes the list. Children already removed by their
	 * parent's recursive call are skipped by removeWindow's contains check.
	 */
	public void removeAllWindows()
	{
		ManagedWindow[] windowArray = getWindows();

		for (ManagedWindow aWindowArray : windowArray)
		{
			removeWindow(aWindowArray);
		}
	}

	/**
	 * Sets every window's locked flag, the same step windowIconified applies to a window's
	 * children. deiconifyAllWindows clears it.
	 */
	public void iconifyAllWindows()
	{
		Iterator i = windowIterator();

		while (i.hasNext())
		{
			((ManagedWindow)i.next()).setLocked(true);
		}
	}

	public void deiconifyAllWindows()
	{
		Iterator i = windowIterator();

		while (i.hasNext())
		{
			((ManagedWindow)i.next()).setLocked(false);
		}
	}

	/**
	 * Returns null when createDesktop does. The copy gets this desktop's own window icon, so a
	 * null there also falls back to the default. For each showing window, the window returned by
	 * getParentWindow is added; showing windows without one are not carried over.
	 */
	public final BaseDesktop duplicateDesktop(String name)
	{
		BaseDesktop d = createDesktop(name);

		if (d != null)
		{
			d.setDesktopIcon(desktopIcon);
			d.setBackgroundImage(backgroundImage, backgroundImageStyle);
			d.setWindowIcon(windowIcon);

			Iterator i = windowIterator();
			ManagedWindow window;
			ManagedWindow parentWindow;

			while (i.hasNext())
			{
				window = (ManagedWindow)i.next();

				if (window.isShowing())
				{
					parentWindow = window.getParentWindow();

					if (parentWindow != null)
					{
						d.addWindow(parentWindow);
					}
				}
			}
		}

		return d;
	}

	public abstract void setTiled(boolean tiled);

	public abstract boolean isWindowsVisible();

	public int getWindowCount()
	{
		return windows.size();
	}

	public Iterator windowIterator()
	{
		return windows.iterator();
	}

	public ArrayList getWindowList()
	{
		// Returns the live list, so any change made through it changes this desktop without hooks
		// or events. getWindows returns a copy instead.
		return windows;
	}

	public ManagedWindow[] getWindows()
	{
		ManagedWindow[] windowArray = new ManagedWindow[windows.size()];
		return (ManagedWindow[]) windows.toArray(windowArray);
	}

	/**
	 * The key is looked up in the controller's saved state to get a class name. Each reflection
	 * failure is logged and wrapped with the key. A class that is not a ManagedWindow fails the
	 * cast with a ClassCastException, which is not caught here.
	 */
	public ManagedWindow addWindow(String key, Class[] params, Object[] values) throws DesktopException
	{
		String wClass = (String)getController().getSavedState().get(key);

		if (wClass == null)
		{
			throw new DesktopException("Unknown window: " + key);
		}

		if (params.length != values.length)
		{
			throw new DesktopException("Incorrect parameters");
		}

		Class classRef;
		Constructor constructor;
		ManagedWindow window = null;

		try
		{
			classRef = Class.forName(wClass);

			if (params.length == 0)
			{
				window = (ManagedWindow)classRef.newInstance();
			}
			else
			{
				constructor = classRef.getConstructor(params);
				window = (ManagedWindow)constructor.newInstance(values);
			}
		}
		catch (ClassNotFoundException ex)
		{
			logger.error("Desktop.addWindow: Class not found: " + wClass);
			throw new DesktopException("Window not found (" + key + ")", ex);
		}
		catch (InstantiationException ex)
		{
			logger.error("Desktop.addWindow: Cannot instantiate class: " + wClass);
			throw new DesktopException("Cannot instantiate window (" + key + ")", ex);
		}
		catch (IllegalAccessException ex)
		{
			logger.error("Desktop.addWindow: Illegal Acceess: " + wClass);
			throw new DesktopException("Illegal Access Error (" + key + ")", ex);
		}
		catch (NoSuchMethodException ex)
		{
			logger.error("Desktop.addWindow: No such constructor: " + wClass);
			throw new DesktopException("Constructor not found (" + key + ")", ex);
		}
		catch (InvocationTargetException ex)
		{
			logger.error("Desktop.addWindow: InvocationTargetException: " + ex.getMessage());
			throw new DesktopException("Invocation target error (" + key + ")", ex);
		}

		// If the new instance reports iconified and the controller finds a window of the same
		// type, that existing window is moved here and returned, and the new instance is never
		// added.
		if (window.isIconified())
		{
			ManagedWindow w = getController().findSameTypeWindow(window);

			if (w != null)
			{
				getController().moveWindowToDesktop(w, this);
				return w;
			}
		}

		window.setModal(true);

		addWindow(window);
		return window;
	}


	public void addWindow(ManagedWindow window)
	{
		insertWindow(window, false);
	}


	/**
	 * Each list in the layered map is added through addWindow, which recurses into that child's
	 * own layered windows, so the whole tree joins. The loop variable named windows hides the
	 * field inside the loop.
	 */
	protected void addChildWindows(ManagedWindow window)
	{
		Map map = window.getLayeredWindows();

		if (map.size() > 0)
		{
			Iterator keys = map.keySet().iterator();

			while (keys.hasNext())
			{
				for (Iterator windows =  ((List)map.get(keys.next())).iterator(); windows.hasNext(); )
				{
					addWindow((ManagedWindow)windows.next());
				}
			}
		}
	}


	/**
	 * A non-blank title that no window here uses is kept. A blank title on a new window gets the
	 * new-window format with the localized base word. Any other case gets the copy format built
	 * from the current title. The window is added only after naming, so its own title cannot count
	 * as taken.
	 */
	private void assignWindowName(ManagedWindow window, boolean isDuplicate)
	{
		String title = window.getTitle();

		boolean hasTitle = title != null && !title.trim().equals("");
		if (!hasTitle || !isNameAvailable(title))
		{
			title = uniqueWindowName(
					(!isDuplicate && !hasTitle ? newWindowFormat : copyWindowFormat),
					(!isDuplicate && !hasTitle ? windowString : title) );
			window.setTitle(title);
		}

		windows.add(window);
	}

	/**
	 * minimize is queued on the event thread, so it runs after the current event finishes, which
	 * includes insertWindow adding the child windows.
	 */
	private void initWindow(ManagedWindow window)
	{
		window.setDesktop(this);
		window.addListener3(this);
		fireDesktopEvent(DesktopStateEvent.WINDOW_ADDED, window);

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				window.minimize();
			}
		});
	}

	/**
	 * The limit of 100 counts windows on all desktops of the controller. Past it, the window is
	 * only logged and not added, and callers get no error.
	 */
	public final void insertWindow(ManagedWindow window, boolean isDuplicate)
	{
		if ( controller.countAllWindows() >= 100 )
		{
			logger.error("Desktop.addWindow: Desktop Controller has reached its maximum (100)");
			return;
		}

		// A window already present is not renamed or re-announced; its frame is only brought to
		// front. Children are added in both cases, so children layered later still join.
		if ( !windows.contains(window) )
		{
			assignWindowName(window, isDuplicate);
			onWindowAdded(window);
			initWindow(window);
		}
		else
		{
			DualDesktop.DesktopFrame frame = frames.get(window);
			if ( frame != null && frame instanceof Window )
			{
				((Window)frame).toFront();
			}
		}

		addChildWindows(window);
	}

	/**
	 * Windows not on this desktop are ignored. Children go first, each packed after removal.
	 * Clearing the selection fires WINDOW_SELECTED with null before onWindowRemoved runs. The
	 * window is detached and dropped before WINDOW_REMOVED fires.
	 */
	public final void removeWindow(ManagedWindow window)
	{
		if ( windows.contains(window) )
		{
			Vector v = window.getChildren();
			ManagedWindow wc;

			for (int i = 0; i < v.size(); ++i)
			{
				wc = (ManagedWindow)v.elementAt(i);
				removeWindow(wc);
				wc.pack2();
			}

			if (window == selectedWindow)
			{
				setSelectedWindow(null);
			}
			if (window == previousWindow)
			{
				previousWindow = null;
			}


			onWindowRemoved(window);
			window.setDesktop(null);
			window.removeListener3(this);
			windows.remove(window);
			fireDesktopEvent(DesktopStateEvent.WINDOW_REMOVED, window);

			window.pack2();
		}
	}


	/**
	 * Returns false when the name is unchanged or any window here already has it. newName must not
	 * be null.
	 */
	public boolean renameWindow(ManagedWindow window, String newName)
	{
		String oldName = window.getTitle();

		if ( !newName.equals(oldName) && isNameAvailable(newName) )
		{
			window.setTitle(newName);
			if ( oldName != null )
			{
				windowsByName.remove(oldName);
			}
			windowsByName.put(newName, window);

			fireDesktopEvent(DesktopStateEvent.WINDOW_NAME_CHANGED, window);
			return true;
		}
		else
		{
			return false;
		}
	}

	public void setSelectedWindow(ManagedWindow window)
	{
        selectWindow(window, true);
	}

    /**
     * Also fires when the same window is selected again and isSelected2 returns true;
     * previousWindow then equals the selected window. setFocus is passed to onSelectionChanged:
     * setSelectedWindow passes true, windowActivated passes false.
     */
    final void selectWindow(ManagedWindow window, boolean setFocus)
    {
        if (window != selectedWindow || (window != null && window.isSelected2()))
		{
			previousWindow = selectedWindow;
			selectedWindow = window;
			onSelectionChanged(selectedWindow, previousWindow, setFocus);
			fireDesktopEvent(DesktopStateEvent.WINDOW_SELECTED, window);
		}
    }

    public ManagedWindow getPreviousWindow()
    {
        return this.previousWindow;
    }

    public ManagedWindow getSelectedWindow()
    {
        return this.selectedWindow;
    }

    /**
     * @return the main frame of the program, to parent the dialogs of this desktop's windows
     */
    public JFrame getFrame()
    {
        return controller == null ? null : controller.getFrame();
    }

    /**
     * Puts the always-on-top windows of this desktop back on top of the others.
     */
    public void resetAlwaysOnTop()
    {
        // Each always-on-top frame is switched off and then on again. Setting the same value again
        // is no change, so turning it off first lets the second call reach the window once more.
        for (Object f : frames.values())
        {
            if (f instanceof Window && ((Window) f).isAlwaysOnTop())
            {
                ((Window) f).setAlwaysOnTop(false);
                ((Window) f).setAlwaysOnTop(true);
            }
        }
    }

	public String toString()
	{
		return name;
	}

	public synchronized void addDesktopListener(DesktopStateListener l)
	{
		if (listenerList == null)
		{
			listenerList = new EventListenerList();
		}

		listenerList.add(DesktopStateListener.class, l);
	}

	public synchronized void removeDesktopListener(DesktopStateListener l)
	{
		if (listenerList != null)
		{
			listenerList.remove(DesktopStateListener.class, l);
		}
	}

	/**
	 * Records this desktop and its windows.
	 */
	public void saveState(Preferences prefs) throws BackingStoreException
	{
		// clear removes only keys, so the old windows subtree is removed separately, so nodes from
		// a larger earlier layout do not survive. The count stored is the full list size, but only
		// active windows get an index node. With A active, B inactive and C active, the count is 3
		// with nodes 0 and 2.
		prefs.clear();

		if (prefs.nodeExists(WINDOW_NODE_KEY))
		{
			prefs.node(WINDOW_NODE_KEY).removeNode();
		}

		prefs.put(DESKTOP_NAME_KEY, getName());
		prefs.putBoolean(DESKTOP_ICONIFIED_KEY, isIconified());
		prefs.putBoolean(DESKTOP_VISIBLE_KEY, isWindowsVisible());

		ManagedWindow window;
		int windowCount = getWindowCount();

		if (windowCount > 0)
		{
			Preferences windowNodes = prefs.node(WINDOW_NODE_KEY);
			windowNodes.putInt(WINDOW_COUNT_KEY, windowCount);

			for (int i=0; i<windowCount; ++i)
			{
				window = (ManagedWindow)windows.get(i);

				if ( window.isActive() )
				{
					Preferences p = windowNodes.node(String.valueOf(i));
					p.put(WINDOW_CLASS_KEY, window.getClass().getName());
					window.saveState(p.node(WINDOW_STATE_KEY));

					// The selected index is written only when the selected window is active.
					if (window == selectedWindow)
					{
						windowNodes.putInt(WINDOW_SELECTED_INDEX_KEY, i);
					}
				}
			}
		}
	}

	/**
	 * Restores this desktop and its windows from a saved layout.
	 */
	public void loadState(Preferences prefs) throws BackingStoreException
	{
		// All current windows are removed first. The stored name goes through the controller; a
		// missing name key passes null.
		removeAllWindows();

		controller.renameDesktop(this, prefs.get(DESKTOP_NAME_KEY, null));

		if (prefs.nodeExists(WINDOW_NODE_KEY))
		{
			Preferences windowNodes = prefs.node(WINDOW_NODE_KEY);
			int count = windowNodes.getInt(WINDOW_COUNT_KEY, 0);
			String windowClassName;
			Preferences window;

			for (int i=0; i<count; ++i)
			{
				String key = String.valueOf(i);

				// Missing index nodes and nodes without a state subnode or class name are skipped,
				// which covers the gaps saveState leaves for inactive windows.
				if (windowNodes.nodeExists(key))
				{
					window = windowNodes.node(key);

					if (window.nodeExists(WINDOW_STATE_KEY))
					{
						windowClassName = window.get(WINDOW_CLASS_KEY, null);

						if (windowClassName != null)
						{
							try
							{
								// A class without an accessible no-argument constructor falls back
								// to a getInstance method with no parameters. Its state is loaded
								// before insertWindow names it. Any failure for one window is
								// logged and the loop goes on with the next.
								Class windowClass = Class.forName(windowClassName);
								ManagedWindow mw;
								try
								{
									mw = (ManagedWindow)windowClass.newInstance();
								}
								catch (IllegalAccessException e)
								{
									mw = (ManagedWindow)windowClass.getMethod("getInstance").invoke(windowClass);
								}
								catch (InstantiationException e2)
								{
									mw = (ManagedWindow)windowClass.getMethod("getInstance").invoke(windowClass);
								}


								mw.loadState(window.node(WINDOW_STATE_KEY));
								addWindow(mw);
								mw.refreshContent();
							}
							catch (Exception ex)
							{
								logger.error("*WARNING* Cannot load state for class: " + windowClassName, ex);
							}
						}
					}
				}
			}

			// Checked against the current list size before use, since skipped windows make the
			// list shorter than the saved count.
			int selectedIndex = windowNodes.getInt(WINDOW_SELECTED_INDEX_KEY, -1);

			if (selectedIndex != -1 && windows.size() > selectedIndex)
			{
				selectWindow((ManagedWindow)windows.get(selectedIndex), true);
			}
		}
		final boolean isVisible = prefs.getBoolean(DESKTOP_VISIBLE_KEY, true);
		final boolean isIconified = prefs.getBoolean(DESKTOP_ICONIFIED_KEY, false);

		// Iconified and tiled state are applied on the event queue, after the restored windows'
		// queued minimize calls. Missing keys default to visible and not iconified.
		EventQueue.invokeLater(
			new Runnable()
			{
				public void run()
				{
					setIconified(isIconified);
					setTiled(isVisible);
				}
			}
		);
	}

	// Window listener
	public void windowActivated(WindowEvent evt)
	{
        // The event source must be a ManagedWindow, or the cast throws.
        selectWindow((ManagedWindow)evt.getSource(), false);
    }

	/**
	 * The window is detached from this desktop before its enclosing AWT Window is disposed. The
	 * cast to JComponent requires the ManagedWindow to be one.
	 */
	public void windowClosed(WindowEvent evt)
	{
        ManagedWindow window = (ManagedWindow)evt.getSource();

		if ( window == selectedWindow )
		{
			setSelectedWindow(null);
		}

		removeWindow(window);
        window.show();
        Window w = (Window)SwingUtilities.getAncestorOfClass(Window.class, (JComponent)window);
		if ( w != null )
		{
			w.dispose();
		}
	}

	public void windowClosing(WindowEvent evt)
	{
	}

	public void windowDeactivated(WindowEvent evt)
	{
	}

	/**
	 * Clears the locked flag on the restored window's children.
	 */
	public void windowDeiconified(WindowEvent evt)
	{
		Vector v = ((ManagedWindow)evt.getSource()).getChildren();

		for (int i = 0; i < v.size(); ++i)
		{
			((ManagedWindow) v.elementAt(i)).setLocked(false);
		}
	}

	public void windowIconified(WindowEvent evt)
	{
		Vector v = ((ManagedWindow)evt.getSource()).getChildren();

		for (int i = 0; i < v.size(); ++i)
		{
			((ManagedWindow)v.elementAt(i)).setLocked(true);
		}
	}

	public void windowOpened(WindowEvent evt)
	{
	}

	public abstract BaseDesktop createDesktop(String name);

	/**
	 * Updates the active state.
	 */
	protected abstract void updateActiveState(boolean active);

	protected abstract void onClosed();

	protected abstract void onIconifiedChanged();

	protected abstract void onNameChanged();

	protected abstract void onDesktopIconChanged();

	protected abstract void onBackgroundChanged(Icon background, int style);

	protected abstract void onWindowAdded(ManagedWindow window);

	protected abstract void onWindowRemoved(ManagedWindow window);

	protected abstract void onSelectionChanged(ManagedWindow window, ManagedWindow previousWindow, boolean setFocus);

	public abstract Rectangle getDesktopBounds();

	protected abstract Dimension getDesktopSize();

	/**
	 * Returns a half-size rectangle at the current start, then advances the start by cascadeOffset
	 * and wraps it to the origin when the next one would reach the right or bottom edge. In (0, 0,
	 * 1000, 600) tiles are 500x300 at (0, 0) through (288, 288); the next step would end at 620 in
	 * y, so ten positions repeat.
	 */
	protected Rectangle nextCascadeBounds()
	{
	    Rectangle bounds = getDesktopBounds();
	    Rectangle r = new Rectangle();

	    if (cascadeStart == null)
	    {
		cascadeStart = new Point(bounds.x, bounds.y);
	    }

	    r.x = cascadeStart.x;
	    r.y = cascadeStart.y;

	    r.width  = (int) (bounds.width * 0.50);
	    r.height = (int) (bounds.height * 0.50);

	    Point nextCascade = new Point(cascadeStart.x + cascadeOffset.x, cascadeStart.y + cascadeOffset.y);

	    if (nextCascade.x + r.width >= bounds.x + bounds.width || nextCascade.y + r.height >= bounds.y + bounds.height)
	    {
		nextCascade.x = bounds.x;
		nextCascade.y = bounds.y;
	    }

	    cascadeStart.x = nextCascade.x;
	    cascadeStart.y = nextCascade.y;
	    return r;
	}

	/**
	 * A movable, unlocked window only moves; a window that cannot move is given the full cascade
	 * bounds. Either way the cascade advances one step.
	 */
	protected void placeWindow(ManagedWindow window)
	{
		boolean movable = window.isMovable();
		boolean locked = window.isLocked();

		// a movable, locked window keeps its position
		if (!movable || !locked)
		{
			Rectangle wb = nextCascadeBounds();

			if (movable)
			{
				window.setLocation(new Point(wb.x, wb.y));
			}
			else
			{
				window.setBounds3(wb);
			}
		}
	}

	/**
	 * Listeners are called in turn on the calling thread and all get the same event object; an
	 * exception thrown by one stops the rest.
	 */
	private void fireDesktopEvent(int id, Object param)
	{
		if (listenerList != null)
		{
			DesktopStateEvent event = new DesktopStateEvent(this, id, param);
			Object[] listeners = listenerList.getListeners(DesktopStateListener.class);

			for (int i=0; i<listeners.length; ++i)
			{
				((DesktopStateListener)listeners[i]).stateChanged(event);
			}
		}
	}

	/**
	 * Builds the first name from the given format that no window on this desktop uses yet.
	 */
	private String uniqueWindowName(String windowNameFormat, String windowName)
	{
		// Tries indexes 1, 2, 3 and so on, and returns the first formatted name that
		// isNameAvailable accepts.
		int index = 1;
		String name;

		do
		{
			windowFormatArgs[0] = windowName;
			windowFormatArgs[1] = Utils.getCachedInteger(index);
			name = MessageFormat.format(windowNameFormat, windowFormatArgs);
			++index;
		}
		while ( !isNameAvailable(name) );

		return name;
	}

	/**
	 * Exact, case-sensitive match against every title on this desktop. Windows with null titles
	 * never match; a null windowName throws.
	 */
	private boolean isNameAvailable(String windowName)
	{
		Iterator i = windows.iterator();
		ManagedWindow compareWindow;
		boolean isNameAvailable = true;

		while ( i.hasNext() && isNameAvailable )
		{
			compareWindow = (ManagedWindow)i.next();

			if ( windowName.equals(compareWindow.getTitle()) )
			{
				isNameAvailable = false;
			}
		}

		return isNameAvailable;
	}

	/**
	 * Focus goes to the component's top-level ancestor, not to the component itself. Nothing
	 * happens when there is no ancestor.
	 */
	public void requestFocusOn(Component m)
	{
		Component parentWindow = GuiUtils.getWindowAncestor(m);
		if (parentWindow != null)
		{
			parentWindow.requestFocus();
		}
	}
}
