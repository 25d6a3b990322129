/*
 * Holds the trading tool descriptors as a Swing list model shared through a lazily created
 * singleton. init fills it from the class names under numbered Tool keys in the toolbar bundle,
 * then adds tool preference children whose names are not already present. Each descriptor is
 * inserted at index 0, so the list ends up in reverse load order. The query methods filter the
 * list by availability, maximizability, type and the descriptors' width and height values, and
 * most of them sort the result with ToolComparator. Listeners register through a
 * PropertyChangeSupport created on first use and are told of toolbar and menu changes by the fire
 * methods.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.util.PropertyChangeSource;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

/**
 * <b> The Model For the Toolbar.</b>
 */
public class ToolBarModel extends DefaultListModel implements PropertyChangeSource {
    private static final Logger logger = Logger.getLogger("com.peltalor.eetrader.ui.toolbar.ToolBarModel");
    /**
     * Supplies the Tool.0, Tool.1 and so on class names read by init.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.eetrader.ui.toolbar.toolbar");
    /**
     * Supplies the window titles that getNamedTools matches against.
     */
    private final static ResourceBundle resbundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    private PropertyChangeSupport propertyChangeSupport;
    private static ToolBarModel theOneAndOnly = null;

    public static final String TOOLBAR_CHANGE = "toolbar";
    public static final String MENU_CHANGE = "menu";

    /**
     * Synchronized, so concurrent first calls create only one model. Any Throwable from the
     * constructor or init is logged as fatal and null is returned. The field is assigned before
     * init runs, so after a failing init later calls return that same partly filled model without
     * retrying.
     */
    public static synchronized ToolBarModel getInstance() {
        try {
            if (theOneAndOnly == null) {
                theOneAndOnly = new ToolBarModel();
                theOneAndOnly.init();
            }
        } catch (Throwable e) {
            logger.fatal("Could not initialise the toolbar model", e);
            return null;
        }

        return theOneAndOnly;
    }

    private PropertyChangeSupport getPropertyChangeSupport() {
        if (propertyChangeSupport == null) {
            // Created on first use with this model as the event source.
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        return propertyChangeSupport;
    }

    private ToolBarModel() {
        super();
        addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {

            }

            public void intervalRemoved(ListDataEvent e) {
                ;
            }

            public void contentsChanged(ListDataEvent e) {
                ;
            }
        });
    }

    public void init() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        String toolName = "";
        String key = "";
        // The counter is shared by both loading loops, so divider positions keep counting on. For
        // example, two bundle tools with default width 0 get 1 and 2, and the next such preference
        // tool gets 3.
        int order = 1;
        try {
            logger.info("--------------------- Current state --------------------- ");
            for (int i = 0;; i++) {
                key = "Tool." + i;
                toolName = null;
                // Checking containsKey avoids a MissingResourceException. The first missing Tool
                // index ends the loop.
                if (bundle.containsKey(key)) {
                    toolName = bundle.getString(key);
                }
                if (toolName == null) {
                    break;
                }
                Class elementClass = null;
                ToolDescriptor newToolDescriptor;
                try {
                    elementClass = Class.forName(toolName.trim());
                    // newInstance needs a public no-argument constructor, and the cast throws if
                    // the class is not a ToolDescriptor. Both failures land in the catch, which
                    // logs and skips to the next index without stopping the loop.
                    newToolDescriptor = (ToolDescriptor) (elementClass.newInstance());
                } catch (Exception exc) {
                    logger.error("Unable to load " + toolName);
                    logLoadFailure(elementClass, toolName, key, exc);
                    continue;
                }
                if (newToolDescriptor instanceof TradingToolDescriptor) {
                    TradingToolDescriptor descriptor = (TradingToolDescriptor) newToolDescriptor;
                    // Only trading descriptors are adjusted: those with default width 0 get the
                    // next divider position, and those whose minimum height is not -1 get split
                    // size 0.
                    if (descriptor.getDefaultWidth() == 0) {
                        descriptor.setDividerPosition(order);
                        order++;
                    }
                    if (descriptor.getMinHeight() != -1) {
                        descriptor.setSplitSize(0);
                    }
                }
                // Inserting at the front reverses the load order. Tool.0 then Tool.1 gives the
                // list [Tool.1, Tool.0].
                add(0, newToolDescriptor);
            }
        } catch (MissingResourceException e) {
            logger.error("ToolBarModel: Tool not found " + toolName + " (key " + key + ")", e);
        } catch (ExceptionInInitializerError e) {
            logger.error("ToolBarModel: Problem initialising tool " + toolName + " (key " + key + ")", e);
        } catch (Exception e) {
            logger.error("ToolBarModel: Unexpected error when loading tool " + toolName + " (key " + key + ")", e);
        }

        // Load any additional tools stored in the tool preferences
        Preferences prefs = AppFrame.getToolPreferences();
        try {
            for (String name : prefs.childrenNames()) {
                // Preference children whose name equals an existing tool's window title are
                // skipped, as are children with no "class" entry.
                if (findTool(name)  == null) {
                    String className = prefs.node(name).get("class", null);
                    if (className == null) continue;

                    Class<?> c = Class.forName(className);
                    // Preference tools must have a public constructor taking the tool name as a
                    // String, and are cast to TradingToolDescriptor.
                    Constructor<?> con = c.getConstructor(new Class<?>[] { String.class });
                    TradingToolDescriptor newToolDescriptor = (TradingToolDescriptor)con.newInstance(new Object[] { name });
                    if (newToolDescriptor.getDefaultWidth() == 0) {
                        newToolDescriptor.setDividerPosition(order);
                        order++;
                    }
                    if (newToolDescriptor.getMinHeight() != -1) {
                        newToolDescriptor.setSplitSize(0);
                    }
                    add(0, newToolDescriptor);
                }
            }
        } catch (BackingStoreException e) {
            logger.error("Could not load additional tools", e);
        } catch (ClassNotFoundException e) {
            logger.error("Could not load additional tools", e);
        } catch (NoSuchMethodException e) {
            logger.error("Could not load additional tools", e);
        } catch (InvocationTargetException e) {
            logger.error("Could not load additional tools", e);
        }
    }

    private void logLoadFailure(Class elementClass, String toolName, String key, Exception exc) {
        String cr = System.getProperty("line.separator");
        StringBuffer message = new StringBuffer(cr);
        try {
            message.append("     ---------------------------------------------------").append(cr);
            message.append("     Trying to load: ").append(toolName).append(cr);
            message.append("     from the file reference: ").append(key).append(cr);
            message.append("     Extra Info").append(cr);
            // A null elementClass means Class.forName itself failed. If the class loaded but
            // instantiation or the cast failed, this line is not written.
            if (elementClass == null) {
                message.append("          Failed to load the class").append(cr);
            }
            if (toolName == null) {
                message.append("          The toolname is null - ergo cannot load the class.").append(cr);
            }
            if (key == null) {
                message.append("          Cannot find a key in the toolbar.properties.").append(cr);
            }
            if (bundle == null) {
                message.append("          The underlying reference to toolbar.properties is null.").append(cr);
            }
        } catch (Exception e) {
            message.append("     Unable to log extra details").append(cr);
            message.append("     ---------------------------------------------------");
            logger.warn(message.toString());
            return;
        }
        message.append("     ---------------------------------------------------");

        logger.warn(message.toString());
        logger.warn("Error message is ", exc);
    }

    /**
     * Get the maximizable window factory tools, sorted by toolbar order.
     */
    public List getSortedTools() {
        // Only maximizable WindowFactory descriptors are included, whether available or not, and
        // they are ordered by default width.
        ArrayList tools = new ArrayList();
        for (int i = 0; i < getSize(); i++) {
            ToolDescriptor descriptor = (ToolDescriptor) getElementAt(i);
            if (descriptor instanceof WindowFactory && descriptor.isMaximizable()) {
                tools.add(descriptor);
            }
        }
        Collections.sort(tools, new ToolComparator(false));
        return tools;
    }

    /**
     * Get a list of the "Active" tools.
     */
    public List getActiveTools() {
        ArrayList tools = new ArrayList();
        for (int i = 0; i < getSize(); i++) {
            Object descriptor = (ToolDescriptor) getElementAt(i);
            // Only available, maximizable tools are included, and trading tools whose default
            // width is -1 are left out. The result is ordered by default width.
            if (((ToolDescriptor) descriptor).isAvailable()) {
                if (descriptor instanceof TradingToolDescriptor && ((ToolDescriptor) descriptor).isMaximizable()) {
                    if (((TradingToolDescriptor) descriptor).getDefaultWidth() != -1) {
                        tools.add(descriptor);
                    }
                } else {
                    if (((ToolDescriptor) descriptor).isMaximizable()) {
                        tools.add(descriptor);
                    }
                }
            }
        }
        Collections.sort(tools, new ToolComparator(false));
        return tools;
    }

    public List<DockableTool> getMenuItems() {
        // Keeps available tools that are DockableTool, visible by default and dockable, in list
        // order with no sorting.
        ArrayList<DockableTool> tools = new ArrayList<DockableTool>();
        for (int i = 0; i < getSize(); i++) {
            ToolDescriptor descriptor = (ToolDescriptor) getElementAt(i);
            if (!descriptor.isAvailable()) {
                continue;
            }
            if (descriptor instanceof DockableTool && descriptor.isVisibleByDefault()) {
                DockableTool tool = (DockableTool) descriptor;
                if (tool.isDockable()) {
                    tools.add(tool);
                }
            }
        }
        return tools;
    }

    public List getToolbarTools() {
        // Keeps available, maximizable trading tools whose minimum height is not -1, ordered by
        // minimum height.
        ArrayList tools = new ArrayList();
        for (int i = 0; i < getSize(); i++) {
            ToolDescriptor descriptor = (ToolDescriptor) getElementAt(i);
            if (!descriptor.isAvailable()) {
                continue;
            }
            if (descriptor instanceof TradingToolDescriptor && descriptor.isMaximizable() && ((TradingToolDescriptor) descriptor).getMinHeight() != -1) {
                tools.add(descriptor);
            }
        }
        Collections.sort(tools, new ToolComparator(true));
        return tools;
    }

    public List getNamedTools() {
        ArrayList tools = new ArrayList();
        for (int i = 0; i < getSize(); i++) {
            ToolDescriptor descriptor = (ToolDescriptor) getElementAt(i);
            // "Dom" is matched ignoring case, and the other two titles must match exactly.
            // Availability is not checked, and a missing title key makes getString throw.
            if (descriptor.getWindowTitle().equalsIgnoreCase(resbundle.getString("Dom"))
                    || descriptor.getWindowTitle().equals(resbundle.getString("Reflector"))
                    || descriptor.getWindowTitle().equals(resbundle.getString("ChartsTitle"))) {
                if (descriptor instanceof TradingToolDescriptor && descriptor.isMaximizable() && ((TradingToolDescriptor) descriptor).getMinHeight() != -1) {
                    tools.add(descriptor);
                }
            }
        }
        Collections.sort(tools, new ToolComparator(true));
        return tools;
    }

    public void addPropertyChangeListener(String s, PropertyChangeListener propertyChangeListener) {
        getPropertyChangeSupport().addPropertyChangeListener(s, propertyChangeListener);
    }

    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        getPropertyChangeSupport().addPropertyChangeListener(propertyChangeListener);
    }

    public void removePropertyChangeListener(String s, PropertyChangeListener propertyChangeListener) {
        getPropertyChangeSupport().removePropertyChangeListener(s, propertyChangeListener);
    }

    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        getPropertyChangeSupport().removePropertyChangeListener(propertyChangeListener);
    }

    /**
     * A comparator of true orders by minimum height and false by default width, with ties broken
     * by toString. For example, widths 2 and 5 compare as -1. A trading tool sorts before a
     * non-trading one, and a non-trading first argument always compares as 0.
     */
    class ToolComparator implements Comparator {
        boolean isMenu;

        ToolComparator(boolean isMenu) {
            this.isMenu = isMenu;
        }

        @Override
        public boolean equals(Object obj) {
            return false;
        }

        public int compare(Object o, Object o1) {
            if (o instanceof TradingToolDescriptor) {
                if (o1 instanceof TradingToolDescriptor) {
                    TradingToolDescriptor r = (TradingToolDescriptor) o;
                    TradingToolDescriptor l = (TradingToolDescriptor) o1;
                    int R = isMenu ? r.getMinHeight() : r.getDefaultWidth();
                    int L = isMenu ? l.getMinHeight() : l.getDefaultWidth();
                    if (R < L) {
                        return -1;
                    } else if (R == L) {
                        return r.toString().compareTo(l.toString());
                    } else {
                        return 1;
                    }
                } else {
                    return -1;
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Fire the toolbar changed event.
     */
    public void fireToolbarChanged() {
        // The old and new values 0 and 1 always differ, so PropertyChangeSupport delivers the
        // event on every call.
        getPropertyChangeSupport().firePropertyChange(TOOLBAR_CHANGE, 0, 1);
    }

    /**
     * Fires the MenuChanged Property.
     */
    public void fireMenuChanged() {
        // Uses the same fixed 0 and 1 values, so every call reaches the menu listeners.
        getPropertyChangeSupport().firePropertyChange(MENU_CHANGE, 0, 1);
    }

    /**
	 * Finds a tool with the given name.
	 */
    public ToolDescriptor findTool(String s) {
        // Returns the first exact window-title match in list order, or null if none matches. init
        // relies on this to skip preference tools that are already loaded.
        for (int i = 0; i < getSize(); i++) {
            if (getElementAt(i) instanceof ToolDescriptor) {
                ToolDescriptor tool = (ToolDescriptor) getElementAt(i);
                if (tool.getWindowTitle().equals(s)) {
                    return tool;
                }
            }
        }
        return null;
    }

    public boolean removeElement(Object object) {
        boolean success = super.removeElement(object);
        // Whether the toolbar event fires depends only on the descriptor's type and default width,
        // not on whether the removal succeeded.
        if (object instanceof TradingToolDescriptor && ((TradingToolDescriptor) object).getDefaultWidth() != -1) {
            fireToolbarChanged();
        }
        return success;
    }

}
