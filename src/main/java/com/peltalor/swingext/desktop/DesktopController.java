/*
 * Keeps one shared registry of desktops, tracks which one is active, and supplies the Swing
 * actions and menus that arrange, copy, move, rename, iconify and close desktops and their
 * windows. Each desktop is kept in both an ordered list and a name map. The controller listens to
 * every registered desktop, so activation, deiconify and close events change the active desktop,
 * drop closed desktops and refresh every action's enabled state and label. Each action is an inner
 * class that acts on the controller's active desktop; window actions act on the window captured by
 * their last update call. saveState writes the desktop list to a Preferences tree, and loadState
 * rebuilds it and then restores the active desktop on the event queue.
 */
package com.peltalor.swingext.desktop;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.ToggleAction;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.Utils;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

/**
 * The DesktopController is responsible for the creation and management of {@link com.peltalor.swingext.desktop.BaseDesktop BaseDesktop} instances that contain
 * one or more {@link com.peltalor.swingext.desktop.ManagedWindow ManagedWindow} instances. The DesktopController also provides the default
 * actions for manipulating the windows in the Desktops.
 */
public class DesktopController implements DesktopStateListener, PreferencesStateful
{
     //==========================  operation-related stuff

    public static final int MAX_WINDOWS = 100;

    /**
     * The key for the cascade windows action.
     */
    public static final String CASCADE_WINDOWS_ACTION="CascadeWindows";
    /**
     * The key for the close windows action.
     */
    public static final String CLOSE_WINDOWS_ACTION="CloseWindows";

    /**
     * The key for the close desktop action.
     */
    public static final String CLOSE_DESKTOP_ACTION="CloseDesktop";
    /**
     * The key for the close window action.
     */
    public static final String CLOSE_WINDOW_ACTION="CloseWindow";
    /**
     * The key for the copy desktop action.
     */
    public static final String COPY_DESKTOP_ACTION="CopyDesktop";
    /**
     * The key for the copy window action.
     */
    public static final String COPY_WINDOW_ACTION="CopyWindow";
    /**
     * The key for the iconify windows action.
     */
    public static final String ICONIFY_ALL_WINDOWS_ACTION="IconifyAllWindows";

    /**
     * Keys into the actions map, passed to getAction; only the keys registered by the constructor
     * that created the instance return an action, and the others return null.
     */
    public static final String ICONIFY_DESKTOP_ACTION="IconifyDesktop";
    public static final String ICONIFY_WINDOW_ACTION="IconifyWindow";
    public static final String MOVE_WINDOW_ACTION="MoveWindow";
    public static final String NEW_SCREEN_DESKTOP_ACTION="NewScreenDesktop";
    public static final String RENAME_DESKTOP_ACTION="RenameDesktop";
    public static final String RENAME_WINDOW_ACTION="RenameWindow";
    public static final String RESTORE_ALL_WINDOWS_ACTION="RestoreAllWindows";
    public static final String HORIZONTAL_TILE_ACTION="HorizontalTile";
    public static final String VERTICAL_TILE_ACTION="VerticalTile";
    public static final String RESET_ALWAYS_ON_TOP_ACTION="ResetAOT";

    /**
     * Keys under the Preferences node handled by saveState and loadState; each open desktop's own
     * state goes in the child node "<index>/state", with indexes starting at 0.
     */
    private static final String ACTIVE_DESKTOP_KEY="active";
    private static final String DESKTOP_COUNT_KEY="count";
    private static final String DESKTOP_TYPE_KEY="type";
    private static final String DESKTOP_STATE_KEY="state";


     //==========================  display-related stuff
    public static final int SCREEN_DESKTOP_TYPE=0;
    /**
     * SCREEN_DESKTOP_TYPE and MDI_DESKTOP_TYPE are the only values setMode accepts; the current
     * one is saved under DESKTOP_TYPE_KEY.
     */
    public static final int MDI_DESKTOP_TYPE=1;

    /**
     * The resource bundle.
     */
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.swingext.desktop.desktop_resources");
    /**
     * The desktopString.
     */
    private static final String desktopString;
    /**
     * The newDesktopFormat.
     */
    private static final String newDesktopFormat;
    /**
     * The copyDesktopFormat.
     */
    private static final String copyDesktopFormat;
    /**
     * The blank icon.
     */
    private static final Icon BLANK_ICON = ImageLoader.loadImageFromBundle(resourceBundle, "Blank_image");


    /**
     * The desktopFormatArgs.
     */
    private static final Object[] desktopFormatArgs = new Object[2];

    /**
     * Shared by getInstance and getInstanceWithDefaults: whichever is called first builds the
     * instance, and that constructor fixes which actions exist for the life of the program.
     */
    private static DesktopController instance = null;

    private boolean suspended = false;

    /**
     * Created eagerly with the controller and only handed out by getWindowStack; the controller
     * itself does nothing else with it.
     */
    private DesktopPane windowStack = new DesktopPane();

    /**
     * Starts as SCREEN_DESKTOP_TYPE (0); setMode validates and pushes changes to each DualDesktop,
     * while loadState assigns it directly from the store.
     */
    private int mode = SCREEN_DESKTOP_TYPE;//=0

    /**
     * The listener list for desktops.
     */
    private EventListenerList stateListeners;
    /**
     * The currently active desktop.
     */
    private BaseDesktop activeDesktop;
    /**
     * List of desktops.
     */
    private ArrayList<BaseDesktop> desktops = new ArrayList<BaseDesktop>(10);
    /**
     * Map of desktops by name.
     */
    private HashMap<String,BaseDesktop> desktopsByName = new HashMap<String, BaseDesktop>(10, 1.0f);
    /**
     * The actions.
     */
    private final HashMap<String,Action> actions = new HashMap<String, Action>(18, 1.0f);

     //===============================  window-related stuff ==============================
    private ArrayList<ManagedWindow> windows = new ArrayList<ManagedWindow>();

    /**
     * Only stored and returned by setSavedState and getSavedState; nothing else in the controller
     * reads it.
     */
    private Hashtable savedState=null;

    public static final String CREATE_NEWWINDOW_ACTION="CreateNewWindow";
    public static final String CLOSE_NEWWINDOW_ACTION="CloseNewWindow";

    /**
     * Listeners notified with a CREATE_NEWWINDOW_ACTION or CLOSE_NEWWINDOW_ACTION command by the
     * create-window and close-window actions.
     */
    private List<ActionListener> actionListeners = new LinkedList<ActionListener>();

    /**
     * Only stored and returned here; the reset action calls the active desktop's own
     * resetAlwaysOnTop and does not read this flag.
     */
    private boolean alwaysOnTop = false;

    /**
     * Parent frame for dialogs and the reference for getTileBounds; while it is null, the tile
     * actions fall back to the desktop's own tiling.
     */
    private JFrame frame;
    static {
        // Static initializers run in textual order, so resourceBundle is already set here; the
        // reading direction is checked once at class load, which picks the left-to-right or
        // right-to-left name patterns for the whole run.
        boolean leftToRight = GuiUtils.isLeftToRight();
        desktopString = resourceBundle.getString("Desktop");
        newDesktopFormat = resourceBundle.getString(leftToRight ? "NewDesktopStringLtoR" : "NewDesktopStringRtoL");
        copyDesktopFormat = resourceBundle.getString(leftToRight ? "CopyDesktopStringLtoR" : "CopyDesktopStringRtoL");
    }

    /**
     * Create a new DesktopController.
     * Creates all the default actions.
     */
    private DesktopController()
    {
        // Registers the full action set, including every window-arrangement action that
        // createWindowMenu needs; each key maps to one shared action instance.
        actions.put(CASCADE_WINDOWS_ACTION, new CascadeAction());
        actions.put(CLOSE_WINDOWS_ACTION, new CloseAllWindowsAction());

        actions.put(CLOSE_DESKTOP_ACTION, new CloseDesktopAction());
        actions.put(CLOSE_WINDOW_ACTION, new CloseWindowAction());

        actions.put(COPY_DESKTOP_ACTION, new CopyDesktopAction());
        actions.put(COPY_WINDOW_ACTION, new CopyWindowAction());

        actions.put(ICONIFY_ALL_WINDOWS_ACTION, new IconifyAllWindowsAction());

        actions.put(ICONIFY_DESKTOP_ACTION, new IconifyDesktopAction());
        actions.put(ICONIFY_WINDOW_ACTION, new IconifyWindowAction());

        actions.put(MOVE_WINDOW_ACTION, new MoveWindowAction());
        actions.put(NEW_SCREEN_DESKTOP_ACTION, new NewScreenDesktopAction());
        actions.put(RENAME_DESKTOP_ACTION, new RenameDesktopAction());
        actions.put(RENAME_WINDOW_ACTION, new RenameWindowAction());

        actions.put(RESTORE_ALL_WINDOWS_ACTION, new RestoreAllWindowsAction());

        actions.put(HORIZONTAL_TILE_ACTION, new TileHorizontalAction());
        actions.put(VERTICAL_TILE_ACTION, new TileVerticalAction());
        actions.put(RESET_ALWAYS_ON_TOP_ACTION, new ResetAlwaysOnTopAction());


        // Runs update on every registered action, so each one starts with an enabled state and
        // label that match the current, still empty, desktop list.
        updateActions();
    }

    public void setFrame(JFrame frame){
        this.frame = frame;
    }

    /**
     * @return the main frame of the program, the parent of the desktops' dialogs
     */
    public JFrame getFrame(){
        return frame;
    }

    public void setAlwaysOnTop(boolean alwaysOnTop){
        this.alwaysOnTop = alwaysOnTop;
    }

    public boolean isAlwaysOnTop(){
        return alwaysOnTop;
    }

    /**
     * Registers a smaller action set whose labels come from the "JT_" resource keys; the cascade,
     * tile, iconify, move and restore actions are absent, so createWindowMenu cannot be used on an
     * instance built here.
     */
    private DesktopController(String desktopName){
        actions.put(NEW_SCREEN_DESKTOP_ACTION, new NewScreenDesktopAction("New Desktop"));
        actions.put(CLOSE_DESKTOP_ACTION, new CloseDesktopAction("Desktop"));
        actions.put(COPY_DESKTOP_ACTION, new CopyDesktopAction("Desktop"));
        actions.put(RENAME_DESKTOP_ACTION, new RenameDesktopAction("Desktop"));

        actions.put(CREATE_NEWWINDOW_ACTION, new CreateNewWindowAction());

        actions.put(RESET_ALWAYS_ON_TOP_ACTION, new ResetAlwaysOnTopAction());

        // Window actions must be in the map before updateActions runs, or they would start with an
        // enabled state that was never computed.
        initWindowActions();
        updateActions();
    }

    /**
     * Replaces the rename, copy and close window actions with their "JT_" variants; components
     * already bound to the old instances keep those instances.
     */
    public void initWindowActions(){
        actions.put(RENAME_WINDOW_ACTION, new RenameWindowAction("Window"));
        actions.put(COPY_WINDOW_ACTION, new CopyWindowAction("Window"));
        actions.put(CLOSE_WINDOW_ACTION, new CloseWindowAction("Window"));
    }

    /**
     * All three keys exist in the map after either constructor, so the casts find an action; this
     * refreshes only the window actions, for use when the selected window changes without a
     * desktop event.
     */
    public void updateWindowActions(){
        ((ToggleAction)actions.get(RENAME_WINDOW_ACTION)).update();
        ((ToggleAction)actions.get(COPY_WINDOW_ACTION)).update();
        ((ToggleAction)actions.get(CLOSE_WINDOW_ACTION)).update();
    }

    public void addActionListener(ActionListener listener){
        actionListeners.add(listener);
    }

    /**
     * Calls the listeners in the order they were added, on the caller's thread; an exception from
     * one listener stops the rest from being called.
     */
    private void fireActionPerformed(ActionEvent e){
        for(ActionListener listener : actionListeners){
            listener.actionPerformed(e);
        }
    }

    /**
     * Get the DesktopController instance.
     * @return  the DesktopController
     */
    public static DesktopController getInstance()
    {
        // Lazy creation with the full action set; if getInstanceWithDefaults ran first, the
        // instance it built is returned instead.
        if (instance == null)
            instance = new DesktopController();
        return instance;
    }

    public static DesktopController getInstanceWithDefaults()
    {
        // The null argument is ignored by the constructor; this only decides which action set is
        // built when no instance exists yet.
        if (instance == null)
            instance = new DesktopController(null);
        return instance;
    }

    /**
     * Adds up getWindowCount over every desktop still in the list; with no desktops the sum is 0.
     */
    public int countAllWindows(){
        int windowCount=0;
        for (Iterator itr=desktopIterator();itr.hasNext();){
            BaseDesktop desktop = (BaseDesktop) itr.next();
            windowCount+=desktop.getWindowCount();
        }
        return windowCount;
    }

    public boolean isSuspended(){
        return suspended;
    }

    public BasicAction getAction(String actionKey)
    {
        // The cast passes null through, so an unregistered key gives null rather than an exception
        // here.
        return (BasicAction) actions.get(actionKey);
    }

    public Iterator desktopIterator(){
       return desktops.iterator();
    }

    public DesktopPane getWindowStack(){
       return windowStack;
    }

    /**
     * Get the list of desktops.
     * @return  an array containing all the desktops
     */
    public BaseDesktop[] getDesktops()
    {
        BaseDesktop[] array = new BaseDesktop[desktops.size()];

        // toArray fills and returns the sized array, so callers get a copy they can keep while the
        // list later changes.
        return desktops.toArray(array);
    }

    /**
     * Get the number of open desktops.
     * @return  the number of desktops
     */
    public int getDesktopCount()
    {
        return desktops.size();
    }

    public int getMode()
    {
        return mode;
    }

    public void setMode(int newMode)
    {
        // Rejects anything but 0 or 1 before touching state, so an invalid call leaves the mode
        // and the desktops unchanged.
        if (newMode != SCREEN_DESKTOP_TYPE && newMode != MDI_DESKTOP_TYPE) {
            throw new IllegalArgumentException("DesktopController.setMode: Invalid mode("+newMode+")");
        }

        // Returning on an unchanged mode avoids pushing the same frame mode to every desktop
        // again.
        if (mode == newMode)
            return;

        mode = newMode;

        // Only DualDesktop instances are told the new frame mode; any other BaseDesktop keeps its
        // current one.
        for (Iterator itr=desktopIterator(); itr.hasNext();) {
            BaseDesktop desktop = (BaseDesktop) itr.next();
            if (desktop instanceof DualDesktop)
                ((DualDesktop)desktop).setFrameMode(newMode);
        }
    }

    public ManagedWindow findSameTypeWindow(ManagedWindow mw)
    {
        return findWindowByClass(mw.getClass());
    }

    /**
     * Matches the exact runtime class with equals, so a subclass of c does not match; returns the
     * first hit in desktop order, then window order, or null.
     */
    public ManagedWindow findWindowByClass(Class c)
    {
        for (Iterator itr=desktopIterator(); itr.hasNext();) {
            BaseDesktop desktop = (BaseDesktop) itr.next();
            for (Iterator windowItr=desktop.windowIterator(); windowItr.hasNext();) {
                ManagedWindow mw = (ManagedWindow) windowItr.next();
                if (mw.getClass().equals(c))
                    return mw;
            }
        }
        return null;
    }

    public void setSavedState(Hashtable savedState){
        this.savedState = savedState;
    }

    public Hashtable getSavedState(){
        return savedState;
    }

    /**
     * A null name always takes the generated-name path in createDesktop; the new desktop becomes
     * active only if no desktop is active yet.
     */
    public BaseDesktop createDefaultDesktop()
    {
        return createDesktop(null, true);
    }

    public BaseDesktop createDesktop(String desktopName, boolean makeActive)
    {
        // A requested name that is null or already used by an open desktop is replaced, e.g. by
        // the first free index in the new-desktop pattern, so a caller may get a different name
        // from the one it passed.
        if (desktopName == null || !isNameAvailable(desktopName))
            desktopName = generateUniqueName(newDesktopFormat, desktopString);
        BaseDesktop desktop = new DualDesktop(desktopName, this);
        // Registering adds the desktop to the list and the name map, subscribes the controller to
        // its events and fires DESKTOP_ADDED.
        registerDesktop(desktop, makeActive);
        return desktop;
    }

    public BaseDesktop getDesktopByName(String desktopName)
    {
        return desktopsByName.get(desktopName);
    }

    /**
     * Create the window menu containing the desktop's window arrangement actions.
     * @return the window menu
     */
    public JMenu createWindowMenu()
    {
        // Needs the full action set: getAction returns null for the arrangement keys on an
        // instance built by getInstanceWithDefaults, and the addTo calls would then fail.
        JMenu menu = new JMenu(resourceBundle.getString("Window"));

        // The mnemonic resource must be non-empty, since charAt(0) throws on an empty string.
        menu.setMnemonic(resourceBundle.getString("WindowMnemonic").charAt(0) );

        getAction(CASCADE_WINDOWS_ACTION).addTo(menu);
        getAction(HORIZONTAL_TILE_ACTION).addTo(menu);
        getAction(VERTICAL_TILE_ACTION).addTo(menu);

        getAction(CLOSE_WINDOWS_ACTION).addTo(menu);
        getAction(ICONIFY_ALL_WINDOWS_ACTION).addTo(menu);
        getAction(RESTORE_ALL_WINDOWS_ACTION).addTo(menu);

        getAction(RESET_ALWAYS_ON_TOP_ACTION).addTo(menu);

        return menu;
    }

    public JMenu createOptionsMenu(boolean isMini){
        JMenu menu = new JMenu( resourceBundle.getString("OptionsMenu"));
        BasicAction action = getAction(RESET_ALWAYS_ON_TOP_ACTION);
        if(isMini){
            // This clears the icon on the one shared action instance, so it stays cleared for
            // every later caller, including createWindowMenu.
            action.putValue(Action.SMALL_ICON, null);
        }
        action.addTo(menu);
        return menu;
    }

    public BaseDesktop getActiveDesktop()
    {
        return activeDesktop;
    }

    public void setActiveDesktop(BaseDesktop newActiveDesktop)
    {
        // Passing the current active desktop again does nothing and fires no event.
        if (newActiveDesktop == activeDesktop)
            return;

        BaseDesktop oldActiveDesktop = activeDesktop;

        // The field is changed before setActive is called on either desktop, so a nested call made
        // for the same desktop returns at the identity check above.
        activeDesktop = newActiveDesktop;

        if (oldActiveDesktop != null)
            oldActiveDesktop.setActive(false);

        if (newActiveDesktop != null)
            newActiveDesktop.setActive(true);

        // Fired even when the new value is null, so listeners see a DESKTOP_ACTIVATED event with a
        // null desktop when the active one is cleared.
        fireStateChanged(DesktopListEvent.DESKTOP_ACTIVATED, newActiveDesktop);
    }

    public void closeWindowsExcept(String desktopName)
    {
        // Walks the name map's keys, so the order is that of the HashMap and not of the desktop
        // list.
        for ( Iterator itr=desktopsByName.keySet().iterator(); itr.hasNext(); )
        {
            String key = (String) itr.next();
            // Keys are trimmed and compared ignoring case, so "  desktop 1" is skipped when
            // desktopName is "Desktop 1"; every other desktop's AbstractManagedWindow instances
            // get setStateRecursive with false and a fresh HashSet per window.
            if (key != null && !key.trim().equalsIgnoreCase(desktopName)) {
                BaseDesktop desktop = getDesktopByName(key);

                for (Iterator windowItr=desktop.windowIterator(); windowItr.hasNext();) {
                    ManagedWindow window = (ManagedWindow) windowItr.next();
                    if (window instanceof AbstractManagedWindow)
                        Utils.setStateRecursive((AbstractManagedWindow) window, false, new HashSet());
                }
            }
        }

    }

    /**
     * Close the specified desktop.
     * @param desktop the desktop to close
     */
    public void closeDesktop(BaseDesktop desktop)
    {
        // Closing first lets the desktop fire its own close event, which the controller handles in
        // stateChanged before a new active desktop is chosen.
        if (!desktop.isClosed())
            desktop.close();

        // After the close the first remaining desktop, if any, becomes active; with none left the
        // active desktop stays as stateChanged set it.
        BaseDesktop[] desktops = getDesktops();
        if(desktops.length>0){
            setActiveDesktop(desktops[0]);
            desktops[0].setActive(true);
        }
    }

    public void closeAllDesktops()
    {
        // Always takes index 0; the explicit remove drops that desktop if closing did not already,
        // so each pass shrinks the list and the loop ends.
        while ( !desktops.isEmpty() ) {
            BaseDesktop desktop = desktops.get(0);
            closeDesktop(desktop);
            desktops.remove(desktop);
        }
    }

    public BaseDesktop copyDesktop(BaseDesktop desktop)
    {
        String name = desktop.getName();
        // The copy's name comes from the copy pattern with the source name and the first free
        // index, so copying "Desktop 1" twice gives two different names.
        String newName = generateUniqueName(copyDesktopFormat, name);
        BaseDesktop newDesktop = desktop.duplicateDesktop(newName);
        // addDesktop registers with makeActive true, but the copy becomes active only when no
        // desktop is active; CopyDesktopAction activates it explicitly.
        addDesktop(newDesktop);
        return newDesktop;
    }

    /**
     * Register a new desktop.
     * Make it active, if makeActive is true and there is no active desktop
     * Register as state change listener.
     * Fire DESKTOP_ADDED state change event.
     * @param desktop the new desktop to register
     * @param makeActive true if the desktop should be made active, false otherwise
     */
    private void registerDesktop(BaseDesktop desktop, boolean makeActive)
    {
        // The list and the name map are updated together here, and renameDesktop and removeDesktop
        // keep them in step; getDesktopByName depends on that.
        desktops.add(desktop);
        desktopsByName.put(desktop.getName(), desktop);
        desktop.addDesktopListener(this);
        fireStateChanged(DesktopListEvent.DESKTOP_ADDED, desktop);
        // makeActive never replaces an existing active desktop; it only fills an empty slot.
        if (activeDesktop == null && makeActive)
            setActiveDesktop(desktop);
    }

    public boolean renameDesktop(BaseDesktop desktop, String newName)
    {
        String oldName = desktop.getName();
        // Same name or a name held by another open desktop returns false with nothing changed;
        // e.g. renaming "A" to "A" gives false.
        if (newName.equals(oldName) || !isNameAvailable(newName))
            return false;
        desktop.setName(newName);
        // The old map entry is removed after setName, so the desktop is found under the new name
        // only.
        desktopsByName.remove(oldName);
        desktopsByName.put(newName, desktop);
        fireDesktopRenamed(desktop);
        return true;
    }

    public void copyWindowToDesktop(ManagedWindow mw, BaseDesktop targetDesktop)
    {
        // Only a window that is showing is handled; the window returned by getParentWindow is
        // inserted into the target, and a null result inserts nothing.
        if (mw.isShowing()){
            ManagedWindow newWindow = mw.getParentWindow();
            if(newWindow != null)
                targetDesktop.insertWindow(newWindow, true);
        }
    }

    public void moveWindowToDesktop(ManagedWindow mw, BaseDesktop targetDesktop)
    {
        BaseDesktop oldDesktop = mw.getDesktop();
        // Moving to the window's own desktop returns at once, so it is neither removed nor
        // reinserted.
        if (targetDesktop == oldDesktop)
            return;
        if (oldDesktop != null)
            oldDesktop.removeWindow(mw);
        // Bounds are cleared before insertion, so the target desktop places the window itself
        // instead of keeping the old position.
        mw.setBounds3((Rectangle)null);
        targetDesktop.insertWindow(mw, true);
    }

    /**
     * Register for desktop list state change events.
     * @param listener the listener to register
     */
    public synchronized void addStateListener(DesktopListListener listener)
    {
        // The list is created on first registration; until then fireStateChanged has nothing to
        // notify.
        if (stateListeners == null)
            stateListeners = new EventListenerList();

        stateListeners.add(DesktopListListener.class, listener);
    }

    /**
     * Save the current state of the desktop list.
     * @param store a Preferences instance in which to save the state
     * @throws BackingStoreException if there was an error writing to store
     */
    public void saveState(Preferences store) throws BackingStoreException
    {
        // clear removes this node's own keys but not its child nodes, so child nodes left by an
        // earlier, longer save remain; loadState reads only up to the saved count, so they are
        // ignored.
        store.clear();

        if (activeDesktop != null)
            store.put(ACTIVE_DESKTOP_KEY, activeDesktop.getName());

        int count = desktops.size();
        int realCount = 0;
        for (int ii=0; ii<count; ii++) {
            BaseDesktop desktop = desktops.get(ii);
            if (!desktop.isClosed()) {
                // realCount numbers only open desktops, so nodes stay gapless: with A open, B
                // closed and C open, A goes to "0", C to "1", and the count is 2.
                desktop.saveState(store.node(String.valueOf(realCount++)).node(DESKTOP_STATE_KEY));
            }
        }
        store.putInt(DESKTOP_COUNT_KEY, realCount);
        store.putInt(DESKTOP_TYPE_KEY, mode);
    }

    /**
     * Restore a previously saved desktop list state and close any currently open desktops.
     * @param store a Preferences instance from which to load the state
     * @throws BackingStoreException if there was an error reading from store
     */
    public void loadState(Preferences store) throws BackingStoreException
    {
        // Every open desktop is closed first, so loading replaces the current list rather than
        // adding to it.
        closeAllDesktops();

        final int desktopCount = store.getInt(DESKTOP_COUNT_KEY, 0);
        // The mode is assigned directly, so it is not validated and existing DualDesktop frames
        // are not told of it; desktops created below are built after the assignment.
        mode = store.getInt(DESKTOP_TYPE_KEY, SCREEN_DESKTOP_TYPE);
        for (int ii=0; ii<desktopCount; ii++) {
            String nodeName = String.valueOf(ii);
            // A missing index node or a missing "state" child is skipped, so a count of 3 with
            // node "1" absent restores two desktops.
            if (store.nodeExists(nodeName)) {
                Preferences node = store.node(nodeName);
                if (node.nodeExists(DESKTOP_STATE_KEY)) {
                    Preferences state = node.node(DESKTOP_STATE_KEY);
                    // Each desktop starts with a generated name and is not made active; its saved
                    // state is then loaded into it.
                    BaseDesktop desktop = createDesktop(null, false);
                    desktop.loadState(state);
                }
            }
        }

        final String activeName = store.get(ACTIVE_DESKTOP_KEY, null);
        if (activeName != null) {
            // The active desktop is chosen later on the event queue, after events already queued
            // by building the desktops; closeWindowsExcept then runs for every desktop whose name
            // differs from the saved active one.
            EventQueue.invokeLater(
                new Runnable () {
                    public void run()
                    {
                        setActiveDesktop(getDesktopByName(activeName));
                        closeWindowsExcept(activeName);
                    }
                }
           );
        }
    }

    /**
     * Called when a DesktopStateEvent occurs.
     * @param e the DesktopStateEvent
     */
    public void stateChanged(DesktopStateEvent e)
    {
        // The source is always cast to BaseDesktop, so only desktops may send these events.
        BaseDesktop desktop = (BaseDesktop) e.getSource();
        int id = e.getType();
        switch (id) {
        case DesktopStateEvent.DESKTOP_ACTIVATED:
            setActiveDesktop(desktop);
            break;
        case DesktopStateEvent.DESKTOP_DEACTIVATED:
            // Deactivation clears the active desktop only if it was the active one; a late event
            // from another desktop changes nothing.
            if (desktop == activeDesktop)
                setActiveDesktop((BaseDesktop)null);
            break;
        case DesktopStateEvent.DESKTOP_DEICONIFIED:
            setActiveDesktop(desktop);
            break;
        case DesktopStateEvent.DESKTOP_CLOSED:
            // The active desktop is cleared before removal so listeners never see a removed
            // desktop still marked active.
            if (desktop == activeDesktop)
                setActiveDesktop((BaseDesktop)null);
            removeDesktop(desktop);
            break;
        default:
            break;
        }
        // Runs after every event type, including ones the switch ignores, so enabled states and
        // labels are always recomputed.
        updateActions();
    }

    /**
     * Fire a state change event.
     * @param id the ID of the event
     * @param desktop the desktop that is part of the event
     */
    private void fireStateChanged(int id, BaseDesktop desktop)
    {
        if (stateListeners != null) {
            DesktopListEvent e = new DesktopListEvent(this, id, desktop);
            // getListeners returns an array, so listeners added or removed during delivery affect
            // only later events.
            Object listeners[] = stateListeners.getListeners(DesktopListListener.class);
        	for (int i = 0; i < listeners .length; i++)
                ((DesktopListListener)listeners[i]).stateChanged(e);
        }
    }

    /**
     * Update actions that are affected by a change in the desktop list.
     */
    private void updateActions()
    {
        for (Iterator it = actions.values().iterator(); it.hasNext();) {
            BasicAction action = (BasicAction) it.next();
            // Only ToggleAction instances are updated; each refreshes its enabled state and, for
            // the iconify actions, its label and mnemonic.
            if (action instanceof ToggleAction)
                ((ToggleAction)action).update();
        }
    }

    /**
     * Add a new desktop to the desktop list.
     * If there is not currently an active desktop, make the new one active.
     * @param desktop the desktop to add
     */
    private void addDesktop(BaseDesktop desktop)
    {
        // makeActive is true here, yet registerDesktop still leaves an existing active desktop in
        // place.
        registerDesktop(desktop, true);
    }

    private void fireDesktopRenamed(BaseDesktop desktop)
    {
        fireStateChanged(DesktopListEvent.DESKTOP_RENAMED, desktop);
    }

    /**
     * Remove a desktop from the desktop list.
     * Remove state change listener.
     * Fire DESKTOP_REMOVED state change event.
     * @param desktop the desktop to be removed
     */
    private void removeDesktop(BaseDesktop desktop)
    {
	    desktops.remove(desktop);
        desktopsByName.remove(desktop.getName());
        desktop.removeDesktopListener(this);
        fireStateChanged(DesktopListEvent.DESKTOP_REMOVED, desktop);
    }

    /**
     * Generate a desktop name that is unique within the desktop list.
     * A desktop name consisting of the format with a trailing index number is generated.
     * If that name is not unique, the index number is incremented until a unique name is found.
     * Names are compared using String.equals
     * @param format a MessageFormat pattern string
     * @param defaultName the base name inserted into the format
     * @return a String object containing desktop name that is unique within the desktop list.
     */
    private String generateUniqueName(String format, String defaultName)
    {
        // Tries index 1, 2, 3 and so on until a name is free; with a pattern such as "{0} {1}" and
        // "Desktop 1" taken, "Desktop 2" is returned.
        for (int ii=1; ; ii++) {
            desktopFormatArgs[0] = defaultName;
            // The argument array is shared across calls and refilled on every pass before
            // formatting.
            desktopFormatArgs[1] = Utils.getCachedInteger(ii);
            String desktopName = MessageFormat.format(format, desktopFormatArgs);
            if (isNameAvailable(desktopName))
                return desktopName;
        }
    }
    /**
     * Check if a desktop name is available.
     * Names are compared using String.equals
     * @return true if the name is available, false otherwise
     * @param desktopName the name to check
     */
    private boolean isNameAvailable(String desktopName)
    {
        boolean dup = false;
        // Closed desktops are ignored, so a name held only by a closed desktop counts as
        // available; comparison is case-sensitive.
        for (Iterator itr=desktops.iterator(); itr.hasNext() && !dup;) {
            BaseDesktop desktop = (BaseDesktop) itr.next();
            if (!desktop.isClosed() && desktopName.equals(desktop.getName()))
                return false;
        }
        return true;
    }

    //============================  base action ==========================================
    private abstract class BasicOperation extends ToggleAction
    {
        /**
         * The resource string for this action.
         */
        protected String nameString;
        /**
         * The currently active ManagedWindow.
         */
        protected ManagedWindow activeWindow;

        /**
         * The action key doubles as the resource key for the label, and getString throws
         * MissingResourceException if it is absent.
         */
        BasicOperation(String action) {
            super(action, null);
            nameString = resourceBundle.getString(action);
            putValue(NAME, nameString);
            // A mnemonic resource is optional: a missing "<action>Mnemonic" key is caught and
            // leaves the action without one, and an empty value is also skipped.
            String mnemonicKey = action+"Mnemonic";
            try {
                String str = resourceBundle.getString(mnemonicKey);
                if(str!=null && str.length()>0)
                    putValue(MNEMONIC_KEY, str);
            }
            catch ( MissingResourceException ex) {
                ;
            }
            // Every action from this constructor starts with BLANK_ICON; subclasses then replace
            // it with their own icon or with null.
            putValue(SMALL_ICON, BLANK_ICON);
        }

        /**
         * Sets only the label; no mnemonic or icon is set for actions built this way.
         */
        BasicOperation(String action, String JtraderStr) {
            super(action, null);
            nameString = resourceBundle.getString(action);
            putValue(NAME, nameString);
        }

        /**
         * Reads the active desktop's selection at call time, unlike activeWindow, which keeps the
         * value from the last update.
         */
        protected ManagedWindow getActiveWindow(){
            if (activeDesktop != null)
                return activeDesktop.getSelectedWindow();
            else
                return null;
        }
        /**
         * Initialize our instance variables for a desktop action.
         * Get the currently active window.
         * Disable the action, if there is no active desktop.
         */
        protected void initForDesktop()
        {
            // The captured window is what the actions later use in actionPerformed, so update must
            // run after the selection changes.
            activeWindow = (activeDesktop == null) ? null : activeDesktop.getSelectedWindow();
            setEnabled(activeDesktop != null);
        }

        /**
         * Initialize our instance variables for a window action.
         * Get the currently active window.
         * Disable the action, if there is no active desktop or no active window in the active desktop.
         */
        protected void initForWindow()
        {
            activeWindow = (activeDesktop == null) ? null : activeDesktop.getSelectedWindow();
            // Disabled when there is no active desktop as well as when it has no selected window,
            // because activeWindow is null in both cases.
            setEnabled(activeWindow != null);
        }
        /**
         * Prompt the user for a desktop or window name to perform an action such as create, copy, or rename.
         * @param parent The parent frame of the dialog
         * @param title The title string for the dialog
         * @param prompt The prompt string for the dialog
         * @return the new name if not cancelled, null if cancelled
         */
        protected String promptForName(Component parent, String title, Object prompt)
        {
            // A null return means the dialog was cancelled, which the rename loops treat as giving
            // up.
            return DialogPane.showInputDialog(parent, prompt, title, JOptionPane.PLAIN_MESSAGE);
        }

        /**
         * Prompt the user to select a desktop to perform an action such as copying a window or moving a window.
         * @param parent The parent frame of the dialog
         * @param title The title string for the dialog
         * @param prompt The prompt string for the dialog
         * @return the selected BaseDesktop if not cancelled, null if cancelled
         */
        protected BaseDesktop promptForDesktop(Component parent, String title, String prompt)
        {
            final BaseDesktop[] desktops = getDesktops();

            // Offers the current desktops with the first one preselected, so at least one desktop
            // must exist or desktops[0] throws.
            return (BaseDesktop) DialogPane.showInputDialog(parent, prompt, title,
                                             JOptionPane.PLAIN_MESSAGE,
                                             null, desktops, desktops[0]);
        }
    }

    private class NewScreenDesktopAction extends BasicOperation
    {
        /**
         * The icon is removed after the base constructor set BLANK_ICON, so this action shows no
         * icon.
         */
        NewScreenDesktopAction()
        {
            super("ScreenDesktop");
            putValue(SMALL_ICON, null);
       	}

        NewScreenDesktopAction(String JtraderStr)
        {
            super("JT_NewDesktop");
            putValue(SMALL_ICON, null);
       	}

        /**
         * Left empty, so this action's enabled state is never changed by updateActions.
         */
        public void update()
        {
        }

        public void actionPerformed(ActionEvent evt)
        {
            // A new desktop is not made active by registration when another is active, so it is
            // deiconified and activated here.
            BaseDesktop desktop = createDefaultDesktop();
            if(desktop != null){
                desktop.setIconified(false);
                setActiveDesktop(desktop);
            }
        }
    }

    private class CopyDesktopAction extends BasicOperation
    {
        CopyDesktopAction()
        {
            super("CopyAction");
            Icon icon = ImageLoader.loadImageFromBundle(resourceBundle, "Copy_image");
            putValue(SMALL_ICON, icon);
       	}

        CopyDesktopAction(String JtraderStr)
        {
            super("JT_CopyAction");
        }

        public void update()
        {
            initForDesktop();
        }

        public void actionPerformed(ActionEvent evt)
        {
            // The copy is deiconified after activation, which is the reverse of the order used for
            // a new desktop.
            if (activeDesktop != null) {
                BaseDesktop desktop = copyDesktop(activeDesktop);
                if(desktop != null){
                    setActiveDesktop(desktop);
                    desktop.setIconified(false);
                }
            }
       	}
    }

    private class CloseDesktopAction extends BasicOperation
    {
        CloseDesktopAction()
        {
            super("CloseAction");
            Icon icon = ImageLoader.loadImageFromBundle(resourceBundle, "Close_image");
            putValue(SMALL_ICON, icon);
       	}

        CloseDesktopAction(String JtraderStr)
        {
            super("JT_DeleteAction");
       	}

        public void update()
        {
            initForDesktop();
            // Replaces the enabled state set by initForDesktop: enabled only with at least two
            // desktops and an active one that has no windows, so 2 desktops with an empty active
            // one enables it, while a single desktop never does.
            setEnabled(desktops.size() > 1  && activeDesktop != null && activeDesktop.getWindowCount() == 0);
       	}

        public void actionPerformed(ActionEvent evt)
        {
            // Does not check the window count again; it relies on the state computed at the last
            // update.
            if (activeDesktop != null)
                closeDesktop(activeDesktop);
        }
    }

    private class CloseAllWindowsAction extends BasicOperation
    {
        CloseAllWindowsAction()
        {
            super("CloseAllAction");
       	}

        public void update()
        {
            // Window count overrides initForDesktop's result: disabled for an empty desktop even
            // though one is active.
            initForDesktop();
            setEnabled(activeDesktop != null && activeDesktop.getWindowCount() > 0);
        }

        public void actionPerformed(ActionEvent evt)
        {
            if (activeDesktop != null)
                activeDesktop.removeAllWindows();
        }
    }

    private class IconifyDesktopAction extends BasicOperation
    {
        private String iconifyString, restoreString;
        private String iconifyMnemonic, restoreMnemonic;

        IconifyDesktopAction()
    {
            super("IconifyAction");
            iconifyString = resourceBundle.getString("IconifyAction");
            restoreString = resourceBundle.getString("RestoreAction");
            try {
                iconifyMnemonic = resourceBundle.getString("IconifyActionMnemonic");
                restoreMnemonic = resourceBundle.getString("RestoreActionMnemonic");
            }
            catch ( MissingResourceException ex) {
            }
       	}

        /**
         * Does not call initForDesktop, so activeWindow is not refreshed; only the enabled state,
         * label and mnemonic change.
         */
        public void update()
        {
            setEnabled(activeDesktop != null);
            String name = "";
            String key = "";
            if (activeDesktop != null) {
                // An iconified desktop shows the restore label and mnemonic, otherwise the iconify
                // ones; either mnemonic may be null if its resource is missing.
                name = activeDesktop.isIconified() ? restoreString : iconifyString;
                key = activeDesktop.isIconified() ? restoreMnemonic : iconifyMnemonic;
            }
            // The chosen pattern is formatted with the desktop name; with no active desktop an
            // empty pattern is used, giving an empty label.
            putValue(NAME, java.text.MessageFormat.format(name,
                         activeDesktop == null ? "" : activeDesktop.getName()));
            putValue(MNEMONIC_KEY, key);
        }

        public void actionPerformed(ActionEvent evt)
        {
            if (activeDesktop != null)
                activeDesktop.setIconified(!activeDesktop.isIconified());
        }
    }

    private class RenameDesktopAction extends BasicOperation
    {
        private String prompt, errorPrompt;

        RenameDesktopAction()
        {
            super("RenameAction");
            prompt = resourceBundle.getString("DesktopNamePrompt");
            errorPrompt = resourceBundle.getString("DesktopNameErrorPrompt");
       	}

        RenameDesktopAction(String JtraderStr)
        {
            super("JT_RenameAction");
            prompt = resourceBundle.getString("JT_RenamePrompt");
            errorPrompt = resourceBundle.getString("DesktopNameErrorPrompt");
       	}

        public void update()
        {
            initForDesktop();
        }

        /**
         * The dialog's parent is the window containing the event source, so the source must be a
         * Component.
         */
        public void actionPerformed(ActionEvent evt)
        {
            if (activeDesktop != null) {
                Component parent = GuiUtils.getWindowAncestor((Component)evt.getSource());
                Object[] arguments = { activeDesktop.getName() };
                String newPrompt = java.text.MessageFormat.format(prompt, arguments);
                boolean b = false;
                // Loops until a rename succeeds: cancel returns, a blank entry asks again with the
                // same prompt, and a name in use switches to the error prompt showing the current
                // name.
                do {
                    String newName = promptForName(parent, resourceBundle.getString("NameDialogTitle"), newPrompt);
                    if (newName == null)
                        return;
                    newName = newName.trim();
                    if (!newName.equals("")) {
                        b = renameDesktop(activeDesktop, newName);
                        // renameDesktop also returns false for the unchanged name, so entering the
                        // same name keeps the dialog open with the error prompt.
                        if (!b) {
                            arguments[0] = activeDesktop.getName();
                            newPrompt = java.text.MessageFormat.format(errorPrompt, arguments);
                        }
                    }
                } while (!b);
            }
        }
    }

    private class IconifyAllWindowsAction extends BasicOperation
    {
        IconifyAllWindowsAction()
        {
            super("IconifyAllAction");
       	}

        public void update()
        {
            initForDesktop();
            // Restore is enabled by window count alone, whether or not any window is iconified.
            setEnabled(activeDesktop != null && activeDesktop.getWindowCount() > 0);
        }

        public void actionPerformed(ActionEvent evt)
        {
            if (activeDesktop != null)
                activeDesktop.iconifyAllWindows();
        }
    }

    private class RestoreAllWindowsAction extends BasicOperation
    {
        RestoreAllWindowsAction()
        {
            super("RestoreAllAction");
        }

        public void update()
        {
            initForDesktop();
            setEnabled(activeDesktop != null && activeDesktop.getWindowCount() > 0);
        }

        public void actionPerformed(ActionEvent evt)
        {
            if (activeDesktop != null)
                activeDesktop.deiconifyAllWindows();
        }
    }

    private class CascadeAction extends BasicOperation
    {
        CascadeAction()
        {
            super("Cascade");
            Icon icon = ImageLoader.loadImageFromBundle(resourceBundle, "Cascade_image");
            putValue(SMALL_ICON, icon);
        }

        public void update()
        {
            initForDesktop();
            setEnabled(activeDesktop != null && activeDesktop.getWindowCount() > 0);
        }

        public void actionPerformed(ActionEvent evt)
        {
            if (activeDesktop != null)
                activeDesktop.cascadeWindows();
        }
    }

    private class TileHorizontalAction extends BasicOperation
    {
        TileHorizontalAction()
        {
            super("TileH");
            Icon icon = ImageLoader.loadImageFromBundle(resourceBundle, "HTile_image");
            putValue(SMALL_ICON, icon);
        }

        public void update()
        {
            initForDesktop();
            setEnabled(activeDesktop != null && activeDesktop.getWindowCount() > 0);
        }

        /**
         * getTileBounds is evaluated twice; a non-null result tiles into the strip below the
         * frame, otherwise the desktop tiles in its full area.
         */
        public void actionPerformed(ActionEvent evt)
        {
            if (activeDesktop != null){
                if(getTileBounds() != null)
                    activeDesktop.tileHorizontallyIn(getTileBounds());
                else
                    activeDesktop.tileHorizontally();
            }
        }
    }

    private class TileVerticalAction extends BasicOperation
    {
        TileVerticalAction()
        {
            super("TileV");
            Icon icon = ImageLoader.loadImageFromBundle(resourceBundle, "VTile_image");
            putValue(SMALL_ICON, icon);
        }

        public void update()
        {
            initForDesktop();
            setEnabled(activeDesktop != null && activeDesktop.getWindowCount() > 0);
        }

        public void actionPerformed(ActionEvent evt)
        {
            if (activeDesktop != null){
                if(getTileBounds() != null)
                    activeDesktop.tileVerticallyIn(getTileBounds());
                else
                    activeDesktop.tileVertically();
            }
        }
    }

    /**
     * Returns the area of the active desktop below the main frame, but only when a frame is set
     * and it is at least as wide as it is tall; otherwise null.
     */
    private Rectangle getTileBounds(){
        Rectangle tileBounds = null;
        if(frame != null && frame.getSize().height <= frame.getSize().width){
            // getLocationOnScreen needs the frame to be showing; e.g. a frame at y=0 and 100 high
            // on a 1920 by 1080 desktop gives Rectangle(0, 100, 1920, 980).
            int yPos = frame.getLocationOnScreen().y+frame.getSize().height;
            // An active desktop is required, which the tile actions check before calling.
            int height = getActiveDesktop().getDesktopBounds().height - yPos;
            int width  = getActiveDesktop().getDesktopBounds().width;
            return new Rectangle(0, yPos, width, height);
        }
        return tileBounds;
    }

    private class ResetAlwaysOnTopAction extends BasicOperation
    {
        ResetAlwaysOnTopAction()
        {
            super("ResetAOT");
        }

        /**
         * Enabled whenever a desktop is active, regardless of its window count.
         */
        public void update()
        {
            initForDesktop();
        }

        public void actionPerformed(ActionEvent evt)
        {
            if (activeDesktop != null)
                activeDesktop.resetAlwaysOnTop();
        }
    }

    private class CreateNewWindowAction extends BasicOperation
    {
        CreateNewWindowAction()
        {
            super("JT_NewWindow");
        }

        public void update()
        {
            initForDesktop();
        }

        /**
         * Creates nothing itself: it forwards the event to the registered action listeners with
         * the CREATE_NEWWINDOW_ACTION command, keeping the original source and ID.
         */
        public void actionPerformed(ActionEvent evt)
        {
            if (activeDesktop != null){
                ActionEvent ae = new ActionEvent(evt.getSource(), evt.getID(), CREATE_NEWWINDOW_ACTION);
                fireActionPerformed(ae);
            }
        }
    }


    private class CopyWindowAction extends BasicOperation
    {
        private String prompt, title;

        CopyWindowAction()
        {
            super("CopyAction");
            prompt = resourceBundle.getString("WindowCopyTargetPrompt");
            title = resourceBundle.getString("DestinationDialogTitle");
            Icon icon = ImageLoader.loadImageFromBundle(resourceBundle, "Copy_image");
            putValue(SMALL_ICON, icon);
        }

        CopyWindowAction(String JtraderStr)
        {
            super("JT_CopyAction");
            prompt = resourceBundle.getString("WindowCopyTargetPrompt");
            title = resourceBundle.getString("DestinationDialogTitle");
        }

        public void update()
        {
            initForWindow();
            // Also requires the captured window to be showing, matching copyWindowToDesktop, which
            // ignores hidden windows.
            setEnabled(activeWindow != null && activeWindow.isShowing());
        }

        public void actionPerformed(ActionEvent evt)
        {
            if (activeWindow != null)
            {
                // With any desktop open the user picks the target; cancelling the dialog copies
                // nothing.
                if(getDesktopCount() >= 1){
                    Component parent = GuiUtils.getWindowAncestor((Component)evt.getSource());
                    Object[] arguments = { activeWindow.getTitle() };
                    String targetPrompt = java.text.MessageFormat.format(prompt, arguments);
                    BaseDesktop targetDesktop = promptForDesktop(parent, title, targetPrompt);
                    if (targetDesktop != null)
                        copyWindowToDesktop(activeWindow, targetDesktop);
                }else
                    copyWindowToDesktop(activeWindow, activeDesktop);
            }
        }
    }

    private class CloseWindowAction extends BasicOperation
    {
        CloseWindowAction()
        {
            super("CloseAction");
            Icon icon = ImageLoader.loadImageFromBundle(resourceBundle, "Close_image");
            putValue(SMALL_ICON, icon);
       	}

        CloseWindowAction(String JtraderStr)
        {
            super("JT_CloseAction");
       	}

        public void update()
        {
            initForWindow();
        }

        public void actionPerformed(ActionEvent evt)
        {
            if (activeWindow != null){
                // The close request is made, and listeners are notified with
                // CLOSE_NEWWINDOW_ACTION afterwards, whatever tryClose did.
                activeWindow.tryClose(true);
                ActionEvent ae = new ActionEvent(evt.getSource(), evt.getID(), CLOSE_NEWWINDOW_ACTION);
                fireActionPerformed(ae);
            }
       	}
    }

    private class IconifyWindowAction extends BasicOperation
    {
        private String iconifyString, restoreString;
        private String iconifyMnemonic, restoreMnemonic;

        IconifyWindowAction()
    {
            super("IconifyAction");
            iconifyString = resourceBundle.getString("IconifyAction");
            restoreString = resourceBundle.getString("RestoreAction");
            try {
                iconifyMnemonic = resourceBundle.getString("IconifyActionMnemonic");
                restoreMnemonic = resourceBundle.getString("RestoreActionMnemonic");
            }
            catch ( MissingResourceException ex) {
            }
       	}

        /**
         * Sets activeWindow and the enabled state itself instead of calling initForWindow; the
         * label depends on isSelected2 of the captured window.
         */
        public void update()
        {
            activeWindow = (activeDesktop == null) ? null : activeDesktop.getSelectedWindow();
            setEnabled(activeWindow != null);
            String name = iconifyString;
            String key = iconifyMnemonic;
            if (activeWindow != null) {
                // isSelected2 true picks the restore label and mnemonic; the pattern is then
                // formatted with the window title, or an empty string when no window is captured.
                name = (activeWindow.isSelected2() ? restoreString : iconifyString);
                key = (activeWindow.isSelected2() ? restoreMnemonic : iconifyMnemonic);
            }
            putValue(NAME, java.text.MessageFormat.format(name,
                         activeWindow == null ? "" : activeWindow.getTitle()));
            putValue(MNEMONIC_KEY, key);
        }

        public void actionPerformed(ActionEvent evt)
        {
            // Passes the negation of isSelected2 to setLocked, so each invocation flips the state
            // the label is based on.
            if (activeWindow != null)
                activeWindow.setLocked(!activeWindow.isSelected2());
        }
    }

    private class MoveWindowAction extends BasicOperation
    {
        private String prompt, title;

        MoveWindowAction()
        {
            super("MoveAction");
            prompt = resourceBundle.getString("WindowMoveTargetPrompt");
            title = resourceBundle.getString("DestinationDialogTitle");
        }

        public void update()
        {
            initForWindow();
            setEnabled(activeWindow != null && activeWindow.isShowing());
        }

        public void actionPerformed(ActionEvent evt)
        {
            if (activeWindow != null)
            {
                // With two or more desktops the user picks the target; with one, the active
                // desktop is the target, and moveWindowToDesktop returns at once if that is
                // already the window's desktop.
                if(getDesktopCount() > 1){
                    Component parent = GuiUtils.getWindowAncestor((Component)evt.getSource());
                    Object[] arguments = { activeWindow.getTitle() };
                    String targetPrompt = java.text.MessageFormat.format(prompt, arguments);
                    BaseDesktop targetDesktop = promptForDesktop(parent, title, targetPrompt);
                    if (targetDesktop != null)
                        moveWindowToDesktop(activeWindow, targetDesktop);
                }else
                    moveWindowToDesktop(activeWindow, activeDesktop);
            }
       	}
    }

    private class RenameWindowAction extends BasicOperation
    {
        private String prompt, errorPrompt,title;

        RenameWindowAction()
        {
            super("RenameAction");
            prompt = resourceBundle.getString("WindowNamePrompt");
            errorPrompt = resourceBundle.getString("WindowNameErrorPrompt");
            title = resourceBundle.getString("NameDialogTitle");
        }

        RenameWindowAction(String window)
        {
            super("JT_RenameAction");
            prompt = resourceBundle.getString("JT_RenamePrompt");
            errorPrompt = resourceBundle.getString("WindowNameErrorPrompt");
            title = resourceBundle.getString("NameDialogTitle");
        }

        public void update()
        {
            initForWindow();
        }

        /**
         * The title read before the loop stays the reference for "unchanged": entering it exactly,
         * before trimming, ends the loop without renaming.
         */
        public void actionPerformed(ActionEvent evt)
        {
            if (activeWindow != null)
            {
                Component parent = GuiUtils.getWindowAncestor((Component)evt.getSource());
                String oldName = activeWindow.getTitle();
                Object[] arguments = { oldName };
                String newPrompt = java.text.MessageFormat.format(prompt, arguments);
                boolean b = false;
                do {
                    String newName = promptForName(parent, title, newPrompt);
                    if (newName == null || newName.equals(oldName))
                        return;
                    // Trimming happens after the unchanged check, so the old title with added
                    // spaces still reaches renameWindow.
                    newName = newName.trim();
                    if (!newName.equals("")) {
                        // A failed rename switches to the error prompt showing the window's
                        // current title and asks again; a blank entry asks again with the same
                        // prompt.
                        b = activeDesktop.renameWindow(activeWindow, newName);
                        if (!b) {
                            arguments[0] = activeWindow.getTitle();
                            newPrompt = java.text.MessageFormat.format(errorPrompt, arguments);
                        }
                    }
                } while (!b);
            }
        }
    }
}
