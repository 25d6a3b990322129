package com.peltalor.swingext;

import com.sun.java.accessibility.util.EventQueueMonitor;

import java.applet.Applet;
import java.awt.AWTException;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputListener;

import org.apache.log4j.Logger;

/**
 * Utility class for GUI-related stuff.
 */
public class GuiUtils
{

    /** Copyright. */
    public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.swingext.swingext_resources");


    public static ResourceBundle getResourceBundle()
    {
    	return resourceBundle;
    }

    public static void reloadResourceBundle()
    {
        resourceBundle = ResourceBundle.getBundle("com.peltalor.swingext.swingext_resources");
    }

    
	private static final Logger logger = Logger.getLogger(GuiUtils.class);

    
    // -- Date formats -----

    /** Date formats for which parsing will be attempted. */
    private static final String[] dateFormats = {
    "dd/M/yy", "dd/M/yyyy", "dd/MM/yy", "dd/MM/yyyy", "dd/MMM/yy", "dd/MMM/yyyy",
    "M/dd/yy", "M/ddyyyy", "MM/dd/yy", "MM/dd/yyyy", "MMM/dd/yy", "MMM/dd/yyyy",
    "M dd, yy", "M dd, yyyy", "MM dd, yy", "MM dd, yyyy", "MMM dd, yy", "MMM dd, yyyy",
    "dd M, yy", "dd M, yyyy", "dd MM, yy", "dd MM, yyyy", "dd MMM, yy", "dd MMM, yyyy",
    "M dd yy", "M dd yyyy", "MM dd yy", "MM dd yyyy", "MMM dd yy", "MMM dd yyyy",
    "dd M yy", "dd M yyyy", "dd MM yy", "dd MM yyyy", "dd MMM yy", "dd MMM yyyy"  };


    /** Simple date format instance. */
    private static final SimpleDateFormat df = new SimpleDateFormat();


    // -- Margin constants -----

    /** Provide common button margins. */
    private static final Insets NO_MARGIN = new Insets(0, 0, 0, 0);

    /** A nice small margin. */
    private static final Insets SMALL_MARGIN = new Insets(2, 2, 2, 2);


    // -- Robot -----

    /** Flag to help us create robot only upon first move. */
    private static boolean firstMouseMove = true;

    /** Robot instance. */
    private static Robot robot;

    /** Determines if multiple monitors are in action. */
    private static final boolean multiMonitor = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length > 1;

    /** Screen sizes. */
    private static Dimension screenSize;

    /** Computed screen bounds depending on no of displays.*/
    private static Rectangle[] screenBounds;
    private static Map<Integer,GraphicsConfiguration> screenGraphicsConfigurations;

    /** Doesn't change for entire app duration. */
    private static boolean isLeftToRight;

    static {
        // Runs before the screen setup so the robot and mouse monitor exist as soon as the class
        // loads. A null target moves nothing, so the only effect is to create the robot and record
        // the start position.
        moveMouseTo(null, false);
        getScreenSize();
        initScreenBounds();
        isLeftToRight = ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight();
    }

    /** Mouse start position. */
    private static Point start = null;


    /**
     * Finds the first ancestor of the component which is a Window or Applet.
     * Popup menus are followed through their invokers.
     *
     * @param c Component for which Window ancestor is required.
     *
     * @return Calling component's first Window or Applet ancestor.
     */
    public static Component getWindowAncestor(Component c)
    {

        while (c != null)
        {
            while (c instanceof JPopupMenu)
            {
                c = ((JPopupMenu) c).getInvoker();
            }

            if (c == null)
            {
                return null;
            }

            if ((c instanceof Window) || (c instanceof Applet))
            {
                break;
            }

            c = c.getParent();
        }

        return c;
    }


    /**
     * Returns the calling component's root pane - mainly for popping up
     * glass panes and the like.
     *
     * @param c Component for which RootPaneContainer ancestor must be found.
     *
     * @return Root pane of container of component's window ancestor, or
     * <code>null</code> if no such pane could be found.
     */
    public static JRootPane getRootPane(Component c)
    {

        Component window = getWindowAncestor(c);

        if (window instanceof RootPaneContainer)
        {
            return ((RootPaneContainer) window).getRootPane();
        }

        return null;
    }

    /**
     * Sets or clears the busy appearance of the component's root pane using
     * a busy glass pane. Calls nest: the nesting count is kept as a client
     * property of the root pane, and the glass pane only changes state when
     * the count leaves or returns to zero.
     *
     * @param c Component whose root pane should get the busy glass pane.
     * @param busy Whether or not to set/unset busy appearance of container.
     */
    public static void setDesktopBusy(Component c, boolean busy) {

        JRootPane rootPane = getRootPane(c);

        if (rootPane != null) {

            String key = "DesktopBusyNestingProperty";
            Integer nesting =  (Integer) rootPane.getClientProperty(key);

            if (nesting == null) {
                // A missing property with busy=false starts at 1, so a first unbusy call counts
                // down to 0 and still clears the pane.
                nesting = busy ? 0 : 1;
            }

            Component comp = rootPane.getGlassPane();

            // Set the busy glass pane if not set already

            if (busy && (nesting == 0) && !(comp instanceof BusyOverlay)) {

                comp = new BusyOverlay();
                rootPane.setGlassPane(comp);
                rootPane.invalidate();
                rootPane.validate();
            }

            boolean doBusy = false;

            // The post-increment compares the old count, so only the first busy call switches the
            // pane on. The unbusy branch never takes the count below zero, which makes unmatched
            // unbusy calls harmless.
            if (busy && nesting++ == 0) {
                doBusy = true;
            } else if (!busy && nesting > 0 && --nesting == 0) {
                doBusy = true;
            }

            // The count is stored even when the state does not change, so that later calls see the
            // current nesting depth.
            rootPane.putClientProperty(key, nesting);

            if (doBusy) {
                if (comp instanceof BusyOverlay) {

                    BusyOverlay busyPane = (BusyOverlay) comp;
                    busyPane.setBusy(busy);
                }
            }
        }
    }

    /**
     * Positions a window relative to the calling component. LEADING and
     * TRAILING are translated to LEFT or RIGHT according to the component's
     * orientation. The window is then kept within the bounds of its screen.
     *
     * @param w Window whose position should be set. Must be the same size as will
     * be shown.
     * @param component Component for which window should hang
     * @param constraint Constraint constant, valid ones are CENTER, TOP, LEFT,
     * BOTTOM, RIGHT, LEADING and TRAILING
     */

    public static void positionWindow(Window w, Component component, int constraint)
    {

        // Compute the location relative to the calling component

        Dimension windowSize = w.getSize();
        Point windowLocation = component.getLocationOnScreen();
        Dimension componentSize = component.getSize();

        switch (constraint)
        {

        case SwingConstants.LEADING:

            constraint = component.getComponentOrientation().isLeftToRight()
                    ? SwingConstants.LEFT
                    : SwingConstants.RIGHT;

            break;

        case SwingConstants.TRAILING:

            constraint = component.getComponentOrientation().isLeftToRight()
                    ? SwingConstants.RIGHT
                    : SwingConstants.LEFT;

            break;

        default:
            break;
        }

        // The first switch has already turned LEADING and TRAILING into LEFT or RIGHT. Any other
        // unknown value ends up here and throws.
        switch (constraint)
        {

        case SwingConstants.CENTER:

            // Centres the window on the component. For example, a 100-wide component and a 40-wide
            // window give an x offset of +30. A window larger than the component gets a negative
            // offset.
            windowLocation.x += (componentSize.width - windowSize.width)/2;
            windowLocation.y += (componentSize.height - windowSize.height)/2;
            break;

        case SwingConstants.TOP:

            windowLocation.y -= windowSize.height;

            break;

        case SwingConstants.LEFT:

            windowLocation.x -= windowSize.width;

            break;

        case SwingConstants.BOTTOM:

            windowLocation.y += componentSize.height;

            break;

        case SwingConstants.RIGHT:

            windowLocation.x += componentSize.width;

            break;

        default:
            throw new IllegalArgumentException("Illegal constraint - " + constraint);
        }

        Rectangle screenBounds = getScreenBounds(component, windowLocation);

        // Try to ensure window actually appears on the screen containing it

        if ((windowLocation.x + windowSize.width) > (screenBounds.x + screenBounds.width))
        {
            windowLocation.x = (screenBounds.x + screenBounds.width) - windowSize.width;
        }

        if (windowLocation.x < screenBounds.x)
        {
            windowLocation.x = screenBounds.x;
        }

        if ((windowLocation.y + windowSize.height) > (screenBounds.y + screenBounds.height))
        {
            windowLocation.y = (screenBounds.y + screenBounds.height) - windowSize.height;
        }

        if (windowLocation.y < screenBounds.y)
        {
            windowLocation.y = screenBounds.y;
        }

        w.setLocation(windowLocation);

    }



    /**
     * Parses a date, first with the default locale's date format, then with
     * a list of fixed formats.
     *
     * @param s Required date as text
     *
     * @return Java date, or null if none parsed.
     */
    public static Date parseDate(String s)
    {

        try
        {

            // Tries the default locale's medium-style date format first, before any of the fixed
            // patterns.
            return DateFormat.getDateInstance().parse(s);
        }
        catch (ParseException pe)
        {
            
        }

        // Try to parse with locale-independent formats

        for (String format: dateFormats)
        {

            try
            {
                // The shared formatter is changed for each pattern, so concurrent callers can
                // interfere with each other. The patterns are tried in array order and the first
                // one that succeeds wins. SimpleDateFormat.parse may accept a leading prefix of
                // the text.
                df.applyPattern(format);
                df.setLenient(false);
                return df.parse(s);
            }
            catch (ParseException pe) {

            }
        }

        // Returned when neither the locale format nor any fixed pattern accepted the text.
        return null;
    }




    // ------------------
    // - Robot methods  -
    // ------------------

    public static Point moveMouseTo(Point p, boolean pressButton1)
    {

        // Create the robot on first use and remember the current mouse position

        if (firstMouseMove)
        {

            // The flag is cleared before the Robot is created, so a failed Robot is never retried.
            // The robot then stays null and all later moves do nothing.
            firstMouseMove = false;

            try
            {

                robot = new Robot();
            } catch (AWTException e) {

            }

            EventQueueMonitor.maybeInitialize();
        }


        // The position is read from the accessibility event monitor, not from the robot.
        Point currentPos = EventQueueMonitor.getCurrentMousePosition();


        if (start == null)
        {
            // Only the first recorded position is kept until restoreMousePosition clears it, so
            // nested moves all restore to the original spot.
            start = currentPos;
        }

        if ((robot != null) && (p != null))
        {

            if (pressButton1)
            {
                // When pressButton1 is true, button 1 is released before the move; it is never
                // pressed here.
                robot.mouseRelease(InputEvent.BUTTON1_MASK);
            }

            robot.mouseMove(p.x, p.y);
        }

        return currentPos;
    }


    public static void restoreMousePosition()
    {

        if ((robot != null) && (start != null))
        {

            robot.mouseMove(start.x, start.y);
        }

        // Cleared even when no robot exists, so the next moveMouseTo records a fresh start
        // position.
        start = null;
    }


    /**
     * Returns NO_MARGIN, has no side effects, only a convenience.
     *
     * @return an instance of NO_MARGIN.
     */
    public static Insets getNoMargin()
    {

        return NO_MARGIN;
    }


    /**
     * Sets NO_MARGIN as the specified container\'s margin.
     *
     * @param c container.
     */
    public static void setNoMargin(Container c)
    {

        setMargin(c, NO_MARGIN);
    }


    /**
     * Sets SMALL_MARGIN as the specified container\'s margin.
     *
     * @param c container.
     */
    public static void setSmallMargin(Container c)
    {

        setMargin(c, SMALL_MARGIN);
    }


    /**
     * Sets margin as the specified container\'s margin. Has no effect if
     * component isn't a Swing JComponent.
     *
     * @param c container.
     * @param margin to set for container.
     */
    public static void setMargin(Container c, Insets margin)
    {

        if (c instanceof JComponent)
        {

            ((JComponent) c).putClientProperty("ButtonMarginProperty", margin);
        }
    }


    /**
     * Fires the specified action as necessary.
     *
     * @param action action to perform.
     * @param c source to report as action source.
     */
    public static void fireActionIfEnabled(Action action, Component c)
    {

        if ((action != null) && action.isEnabled())
        {

            // The command string is empty and the ID is ACTION_FIRST, which equals
            // ACTION_PERFORMED.
            action.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_FIRST, ""));
        }
    }


    public static void addMouseListenerRecursive(Component c, MouseInputListener l)
    {

        updateMouseListeners(c, l, true);
    }


    public static void removeMouseListenerRecursive(Component c, MouseInputListener l)
    {

        updateMouseListeners(c, l, false);
    }


    /**
     * Recursively descend the container's hierarchy to add/remove mouse listeners.
     *
     * @param c Component.
     * @param l MouseInputListener.
     * @param add Whether to add or remove.
     */
    private static void updateMouseListeners(Component c, MouseInputListener l, boolean add)
    {

        if (add)
        {
            c.addMouseListener(l);
            c.addMouseMotionListener(l);
        }
        else
        {
            c.removeMouseListener(l);
            c.removeMouseMotionListener(l);
        }

        // Descend deeper if appropriate

        if (c instanceof Container)
        {

            // Only the children present at the time of the call are visited. Components added
            // later get no listener.
            Component[] cs = ((Container) c).getComponents();

            for (Component sc: cs)
            {
                updateMouseListeners(sc, l, add);
            }
        }
    }


    /**
     * Find a resource with specified name using a <code>ClassLoader</code>
     *
     * @param name String for which to search
     *
     * @return URL to resource if it's found, null otherwise.
     */
    public static URL findResource(String name)
    {

        // ClassLoader.getResource takes names without a leading slash, unlike Class.getResource,
        // so the slash is removed.
        if (name.startsWith("/"))
        {
            name = name.substring(1, name.length());
        }

        ClassLoader classLoader;
        URL u = null;

        // Try the system, context and own class loaders in turn

        classLoader = ClassLoader.getSystemClassLoader();

        if (classLoader != null)
        {
            u = classLoader.getResource(name);
        }

        if (u == null)
        {
            classLoader = Thread.currentThread().getContextClassLoader();
            // The context class loader may be null, in which case this call throws a
            // NullPointerException.
            u = classLoader.getResource(name);
        }

        if (u == null)
        {
            classLoader = GuiUtils.class.getClassLoader();

            if (classLoader != null)
            {
                u = classLoader.getResource(name);
            }
        }

        return u;
    }

    /**
     * Returns the virtual screen size: the union of the bounds of all screen
     * configurations, less the bottom inset of the first one. Computed once
     * and cached.
     *
     * @return the computed screen size
     */
    public static Dimension getScreenSize() {

        if (screenSize == null) {

            Rectangle bounds = new Rectangle();
            GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment()
                    .getScreenDevices();

            if (logger.isDebugEnabled()) {
                logger.debug("MultiMonitor = " + multiMonitor + ". Found " + devices.length + " screens.");
            }

            Insets insets = null;
            logger.debug("No Of Graphic Device(s) " + devices.length);
            for (GraphicsDevice device : devices) {
                GraphicsConfiguration[] configs = device.getConfigurations();
                logger.debug("Graphics Device " + device.getIDstring() + " No Of Configurations " + configs.length);
                for (GraphicsConfiguration config : configs) {
                    // The union covers every configuration of every device, so on multiple
                    // monitors it is the size of the virtual desktop.
                    bounds = bounds.union(config.getBounds());
                    if (insets == null) {
                        // Only the first configuration's insets are kept, so only its bottom inset
                        // is subtracted from the total height.
                        insets = Toolkit.getDefaultToolkit().getScreenInsets(config);
                    }
                }
            }
            // Cached for the rest of the program. Later display changes are not picked up.
            screenSize = new Dimension(bounds.width, bounds.height);


            if (insets != null) {
                screenSize.height -= insets.bottom;
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Virtual screen size is " + screenSize);
            }


        }

        return screenSize;
    }

    public static Rectangle getComponentScreenBounds(Component component) {
    	Point loc;
    	try {
    		loc = component.getLocationOnScreen();
    	} catch (IllegalStateException e) {
    		// getLocationOnScreen throws when the component is not showing. In that case the
    		// parent-relative location is used instead.
    		loc = component.getLocation();
    	}
    	return getScreenBounds(component, loc);
    }


	public static Rectangle getScreenBounds(Component component, Point pt)
		{
			return getScreenBounds(component,pt.x,pt.y);
		}
    /**
     * Returns the bounds of the screen containing the specified point. Falls
     * back to the bounds of the component's graphics configuration.
     *
     * @param component Component whose graphics configuration is used.
     * @param x X coordinate of the point.
     * @param y Y coordinate of the point.
     *
     * @return Bounds of screen containing specified point.
     */
	public static Rectangle getScreenBounds(Component component, int x,int y) {
    	
    	
    	GraphicsConfiguration gc=component.getGraphicsConfiguration();
    	if (gc==null)// Fall back to the default screen
    		gc=GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		Rectangle deskBounds=gc.getBounds();
		// Only searches the per-screen table when the point lies off the component's own screen.
		// If no screen contains the point, the component's screen bounds are returned.
		if ((multiMonitor)&&(!deskBounds.contains(x, y))) 
		{

			int screenCount = screenBounds.length;

			for (int i = 0; i < screenCount; i++) {

				Rectangle candidate = screenBounds[i];

				if (candidate.contains(x, y)) {
					// Returns a copy so that callers cannot change the cached bounds.
					return new Rectangle(candidate);
				}
			}
			return deskBounds;
		} 
		return deskBounds;
    }


	public static GraphicsConfiguration getGraphicsConfigurationAt(Point p) {
		if (multiMonitor && p != null) {
			int screenCount = screenBounds.length;
			for (int i = 0; i < screenCount; i++) {
				Rectangle candidate = screenBounds[i];
				if (candidate.contains(p))
				{
					// The screen index and the map key are the same value, because
					// initScreenBounds fills both in the same loop.
					return screenGraphicsConfigurations.get(i);
				}
			}
		}
		// Also used when the point lies on no known screen.
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();

    }
    /**
     * Returns the index of the screen on which the specified point is located.
     *
     * @param p Point in question.
     *
     * @return Screen index in multiple monitor setup.
     */
    @Deprecated
	public static int getScreenIndexAt(Point p) {
    	if (multiMonitor && p != null) {
    		int screenCount = screenBounds.length;
    		for (int i = 0; i < screenCount; i++) {
    			Rectangle candidate = screenBounds[i];
    			if (candidate.contains(p))
    				return i;
    		}
    	}
    	return 0;     	
    }


    /**
     * Returns the bounds of the specified screen.
     *
     * @param index Screen index.
     * @return Rectangle matching bounds for specified screen. Returns bounds of the
     * default screen if not a multi-monitor configuration or the index is out of range.
     */
    @Deprecated
    public static Rectangle getScreenBoundsByIndex(int index) {
    	if (multiMonitor)
    		if (index>-1 && index<screenBounds.length) {
    			return new Rectangle(screenBounds[index]);
    		}
    	return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();     		 
    }



    /**
     * Returns the number of available screens, dynamic to work for multiple monitors.
     *
     * @return no of screens.
     */
    @Deprecated
	public static int getScreenCount() {
        
    	int ret = 1;
    	if (multiMonitor)
    	{
    		ret = screenBounds.length;        		
    	}
        return ret;
    }
    

	public static boolean isMultiMonitor() {
	     return multiMonitor ;
	}


    /**
     * Convenience method to position a popup menu in the position required for the new menu.
     *
     * @param relativeTo Component for which the popup should be added
     * @param popup Popup to add.
     * @param bounds Rectangle description bounds of the item to popup.
     * @param clip Clip rectangle whose y offset is subtracted, may be null
     * @param flip Direction in which the popup should open
     *
     * @return The new popup location.
     */
    public static Point computePopupLocation(Component relativeTo, Component popup, Rectangle bounds,
            Rectangle clip, int flip) {


        Point parentLocation = relativeTo.getLocationOnScreen();
        Rectangle screenRect = getScreenBounds(relativeTo, bounds.x+parentLocation.x,bounds.y+parentLocation.y);
	// From here on, coordinates are relative to the chosen screen's origin, so they can be clamped
	// against its width and height.
	parentLocation.x-=screenRect.x;
	parentLocation.y-=screenRect.y;
        int x = parentLocation.x + bounds.x;
        int y = parentLocation.y + bounds.y;

        Dimension popupSize = popup.getPreferredSize();

        // Calculate location according to the requested direction

        switch (flip)
        {

            case SwingConstants.TOP:

                y -= popupSize.height;
                break;

            case SwingConstants.LEFT:

                x -= popupSize.width;
                break;

            case SwingConstants.BOTTOM:

                // Moves down by the popup's own height, not by the item's height.
                y += popupSize.height;
                break;

            default:
                // Any other flip value opens to the right of the item.
                x += bounds.width;
        }

        if (clip != null)
        {
            y -= clip.y;
        }

        // Adjust to fit on screen

        if ((y + popupSize.height) > screenRect.height)
        {
            y = screenRect.height - popupSize.height;
        }

        if (y < 0)
        {
            y = 0;
        }

        if ((x + popupSize.width) > screenRect.width)
        {
            x = screenRect.width - popupSize.width;
        }

        if (x < 0)
        {
            x = 0;
        }

        // Determine the x and y coordinates relative to the popup's parent so that
        // when the popup is fired, it pops up in the correct screen

        int locationX = x - parentLocation.x;
        // Converts back to coordinates relative to the parent. For example, a screen-relative y of
        // 500 with a parent at y=200 gives 300.
        int locationY = y - parentLocation.y;

        return new Point(locationX, locationY);
    }

    /**
     * Notifies a Frame that display settings may have changed. If not a multi-monitor
     * environment, does nothing. Otherwise uses reflection to call WWindowPeer.displayChanged().
     *
     * @param f Frame which should be notified that display has changed.
     */
    public static void notifyDisplayChanged(Frame f) {

    	if (multiMonitor) {
    		Object peer = getPeer(f);
    		try {
    			Class wWindowPeerClass = Class.forName("sun.awt.windows.WWindowPeer");
    			// The class only exists on the Windows toolkit. Elsewhere the lookup throws
    			// ClassNotFoundException, which is logged.
    			if (peer!=null && wWindowPeerClass.isAssignableFrom(peer.getClass())) {
    				Method m = wWindowPeerClass.getMethod("displayChanged");
    				m.invoke(peer);
    			} 
    		} catch (ClassNotFoundException cnfe) {
    			logger.error("Error looking up sun.awt.windows.WWindowPeer.",cnfe);
    		} catch (IllegalArgumentException e) {
				logger.error("Error looking up sun.awt.windows.WWindowPeer.",e);
			} catch (IllegalAccessException e) {
				logger.error("Error looking up sun.awt.windows.WWindowPeer.",e);
			} catch (NoSuchMethodException e) {
    			logger.error("Error looking up sun.awt.windows.WWindowPeer.displayChanged()",e);
			} catch (InvocationTargetException e) {
    			logger.error("Error invoking sun.awt.windows.WWindowPeer.displayChanged()",e);
			}
    	}
    }
    
    /**
     * The peer of a component, read by reflection (Component.getPeer is gone); null when it
     * cannot be read.
     */
    private static Object getPeer(Component c) {
    	try {
    		java.lang.reflect.Field field = Component.class.getDeclaredField("peer");
    		field.setAccessible(true);
    		return field.get(c);
    	} catch (Exception | LinkageError e) {
    		logger.debug("Unable to read the peer of " + c, e);
    		return null;
    	}
    }

    /**
     * @return whether text runs left to right in the default locale
     */
    public static boolean isLeftToRight() {
    	return ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight();
    }

    /**
     * Takes the keyboard focus away from whichever component holds it.
     */
    public static void clearFocus() {
    	java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
    }

    private static void initScreenBounds()
    {
    	if (screenBounds==null)
    	{
    		// On a single monitor the table stays null. Every method that reads it first checks
    		// multiMonitor.
    		if (multiMonitor) {
    			GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment()
    			.getScreenDevices();
    			screenBounds = new Rectangle[screens.length];
    			screenGraphicsConfigurations=new HashMap<Integer,GraphicsConfiguration>();
    			for (int i = 0; i < screenBounds.length; i++) {
    				// Only each device's default configuration is recorded, one entry per device
    				// index.
    				GraphicsConfiguration gc=screens[i].getDefaultConfiguration();
    				screenBounds[i] = gc.getBounds();
    				screenGraphicsConfigurations.put(i, gc);
    				if (logger.isDebugEnabled()) {
    					logger.debug("Screen " + i + ": " + screenBounds[i]);
    				}
    			}
    		}       		
    	}
    }


	/**
	 * Add a Window listener on the JFrame which will call repaint on the 
	 * JFrames content pane when the window is opened, deiconified,
	 * activated or deactivated.
	 * 
	 * Adding this listener will have no effect on the onWindowClosing 
	 * handler.
	 */
	public static void addRepaintListener(JFrame jframe) {
		jframe.addWindowListener(new JFrameWindowListenerImpl(jframe));
	}
	
	/**
	 * Add a Window listener on the JDialog which will call repaint on the 
	 * JDialogs content pane when the window is opened, deiconified,
	 * activated or deactivated.
	 * 
	 * Adding this listener will have no effect on the onWindowClosing 
	 * handler.
	 */
	public static void addRepaintListener(JDialog jdialog) {
		jdialog.addWindowListener(new JDialogWindowListenerImpl(jdialog));
	}
    
    /**
     * Repaints the content pane on each window state change, so it redraws after it becomes
     * visible or focus changes.
     */
    private static class JFrameWindowListenerImpl extends WindowAdapter {
        private final JFrame frame;
        public JFrameWindowListenerImpl(JFrame frame) {
            this.frame = frame;
        }
        public void windowOpened(WindowEvent e) {
            frame.getContentPane().repaint();
        }
        public void windowDeiconified(WindowEvent e) {
            frame.getContentPane().repaint();   
        }
        public void windowActivated(WindowEvent e) {
            frame.getContentPane().repaint();
        }
        public void windowDeactivated(WindowEvent e) {
            frame.getContentPane().repaint();
        }
    }

    private static class JDialogWindowListenerImpl extends WindowAdapter {
        private final JDialog dialog;
        public JDialogWindowListenerImpl(JDialog dialog) {
            this.dialog = dialog;
        }
        public void windowOpened(WindowEvent e) {
            dialog.getContentPane().repaint();
        }
        public void windowDeiconified(WindowEvent e) {
            dialog.getContentPane().repaint();
        }
        public void windowActivated(WindowEvent e) {
            dialog.getContentPane().repaint();
        }
        public void windowDeactivated(WindowEvent e) {
            dialog.getContentPane().repaint();
        }
    }
}
