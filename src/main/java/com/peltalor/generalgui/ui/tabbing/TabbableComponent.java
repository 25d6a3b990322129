/*
 * Shows a set of workspace holders in a Swing panel, either as tabs in a JTabbedPane or, with tabs
 * hidden, as the single selected holder's content placed straight in the panel's center. Holders
 * come from TabCreator instances. addHolder registers each one, gives it actions and attaches this
 * panel as its component listener, so that componentShown and componentHidden drive activation
 * notices, Switchable reset and flush, shortcut binding and the passing of docked windows to the
 * selected holder. Dockable windows are kept per DockType and handed to whichever holder is
 * selected. saveState and loadState persist visibility, selection, tab names, each holder's state
 * and action state under Preferences nodes.
 */
package com.peltalor.generalgui.ui.tabbing;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.eetrader.ui.toolbar.DockableTool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.GlobalEventsLogger;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.shared.dock.OrderHandlingDockable;
import com.peltalor.generalgui.ui.shared.dock.TradingDockable;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.desktop.BaseDialog;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.WindowUtils;
import com.peltalor.util.Disposable;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.Switchable;
import com.peltalor.util.font.DisplayScaling;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * <p>Title: TabbableComponent</p>
 *
 * <p> A component that displays content held in holders that
 * implement the TabComponentHolder interface.
 */
public class TabbableComponent extends JPanel implements DockAreaOwner,
                                                  PreferencesStateful,
                                                  Disposable,
                                                  ComponentListener
{
   private static final long serialVersionUID = -5912461261670797466L;
   private static Logger logger = Logger.getLogger(TabbableComponent.class);

   /**
    * Only checked for being a DockAreaOwner; when it is one, dock actions are created that target
    * it.
    */
   private ManagedWindow managedWindow;
   /**
    * Order matters: entry 0 builds the default-named tab and is the fallback in findCreator.
    * addTab appends to this list, so the list passed in must support add.
    */
   private List<TabCreator> creators;

   /**
    * One window per DockType; adding a second window of the same type replaces the first in the
    * map.
    */
   private Map<DockType, DockableManagedWindow> dockableWindows = new HashMap<DockType, DockableManagedWindow>();
   /**
    * Read once per instance. When true, actions are cached per creator name and bound while a tab
    * is shown; when false, one shared default action array and a popup menu are used, and
    * loadState rebuilds the holders.
    */
   private boolean perTabActionsEnabled = SessionContext.getSessionContext().isJTrader();
   private AbstractTradable2 account;
   private List<TabbableComponentAccountListener> accountListeners = new ArrayList<TabbableComponentAccountListener>();


   /**
    * A dock is refused when any order holder rejects it; otherwise it is stored, attached to the
    * owning window and pushed to the selected holder.
    */
   @Override
   public boolean addDockable(String description, DockType type, DockableManagedWindow dock) {
      if (dock instanceof TradingDockable && !canDockTradingInHolders(tabHolders,(TradingDockable)dock)) {
         return false;         
      }

      if (dock instanceof OrderHandlingDockable && !canDockOrderInHolders(tabHolders, (OrderHandlingDockable)dock)) {
         return false;         
      }
      
      // Stored before propagateDockables runs, so that the new window is among those handed to the
      // selected holder.
      dockableWindows.put(type, dock);
      dock.attachTo(WindowUtils.getOwnerWindow(this));
      propagateDockables();
      // Needs a parent container at this point; the parent is invalidated and repainted because it
      // draws the edge decoration.
      getParent().invalidate();
      getParent().repaint();  // as the edge is drawn in the parent for decoration
      return true;
   }

   /**
    * Only the selected holder receives windows, and only if it is itself a DockAreaOwner. Docked
    * windows are re-added to it; undocked windows that are TradeActions are passed to handleTrade
    * when the holder is a trading holder. Entries with a null type or window are skipped.
    */
   private void propagateDockables() {
      TabComponentHolder holder = getSelectedHolder();
      if (holder instanceof DockAreaOwner) {
         DockAreaOwner daOwner = (DockAreaOwner) holder;

         for (DockType type : dockableWindows.keySet()) {
            DockableManagedWindow dw = dockableWindows.get(type);
            if (type != null && dw != null) {
               if (dw.isDocked()) {
                  daOwner.addDockable(null, type, dw);
               }else{
                  if (daOwner instanceof TradingTabComponentHolder &&
                      dw instanceof TradeAction) {
                     ((TradingTabComponentHolder)daOwner).handleTrade((TradeAction)dw);
                  }
               }
            }
         }
      }
   }

   /**
    * Reorders only the holder list; the JTabbedPane is not changed here. The insert index applies
    * after removal: moving 0 to 2 in [A,B,C] gives [B,C] and then [B,C,A]. An out-of-range
    * fromIndex throws from List.get.
    */
   public void moveTab(int fromIndex, int toIndex) {
      TabComponentHolder holder = tabHolders.get(fromIndex);
      if (holder!=null) {
         tabHolders.remove(holder);         
         tabHolders.add(toIndex,holder);         
      }
   }


   /** Checks if the holder can handle the <code>dock</code> */
   public boolean canDockOrder(TabComponentHolder holder, OrderHandlingDockable dock) {
      // Wraps the single holder so that the list-based check can be reused.
      List<TabComponentHolder> list = new ArrayList<TabComponentHolder>();
      list.add(holder);
      return canDockOrderInHolders(list,dock);
   }
   /** Checks if every order holder in the list can handle the dockable */
   private boolean canDockOrderInHolders(List<TabComponentHolder> list, OrderHandlingDockable dock) {
      // Holders that are not OrderTabComponentHolder never block the dock, and an empty list
      // yields true.
      Iterator<TabComponentHolder> it = list.iterator();
      while (it.hasNext()) {
         TabComponentHolder holder = it.next();
         if (holder instanceof OrderTabComponentHolder) {
            OrderTabComponentHolder orderHolder = (OrderTabComponentHolder)holder;
            if (!orderHolder.canHandleDockable(dock)) {
               return false;
            }
         }
      }
      return true;
   }

   /** Checks if the holder can handle the <code>dock</code> */
   public boolean canDockTrading(TabComponentHolder holder, TradingDockable dock) {
      List<TabComponentHolder> list = new ArrayList<TabComponentHolder>();
      list.add(holder);
      return canDockTradingInHolders(list,dock);
   }
   /** Passes the dockable the order handler of the last trading holder in the list */
   private boolean canDockTradingInHolders(List<TabComponentHolder> list, TradingDockable dock) {
      Iterator<TabComponentHolder> it = list.iterator();
      OrderHandler handler = null;
      while (it.hasNext()) {
         TabComponentHolder holder = it.next();
         if (holder instanceof TradingTabComponentHolder) {
            TradingTabComponentHolder tholder = (TradingTabComponentHolder)holder;
            handler = tholder.getOrderHandler();
         }
      }
      // The handler is set only when some trading holder in the list supplied a non-null one.
      if (handler != null && dock != null) {
         dock.setOrderHandler(handler);
      }
      return true;
   }

   /**
    * A docked window is dropped from the map by identity, first match only, and the placement is
    * then forwarded to every holder that is a DockAreaOwner, not just the selected one.
    */
   @Override
   public void placeWindow(String location, DockableManagedWindow newWindow, boolean windowIsDocked)
   {
      // first of all we remove the dockable from the map
      if (windowIsDocked) {
         Iterator<DockType> it = dockableWindows.keySet().iterator();
         while (it.hasNext()) {
            DockType type = it.next();
            if (dockableWindows.get(type) == newWindow) {
               dockableWindows.remove(type);
               break;
            }
         }
      }

      TabComponentHolder holder = getSelectedHolder();
      Iterator<TabComponentHolder> it = tabHolders.iterator();
      while (it.hasNext()) {
         holder = it.next();
         if (holder instanceof DockAreaOwner) {
            ((DockAreaOwner)holder).placeWindow(null, newWindow, windowIsDocked);
         }
      }
   }

   @Override
   public TradingContext getTradingContext(String location, boolean openNewTab) {
      // Returns null when the selected holder is not a trading holder or has no order handler; the
      // location argument is not used.
      TabComponentHolder holder = getSelectedHolder();
      if (holder instanceof TradingTabComponentHolder) {

         OrderHandler ohandler = ((TradingTabComponentHolder)holder).getOrderHandler();

         if (ohandler != null) {
            return new TradingContext(this, ohandler, ohandler.getSelectedTradable(), openNewTab);
         }
      }
      return null;
   }

   public AbstractTradable2 getAccount() {
      // The account is lazily taken from the default account of the session's account group the
      // first time it is asked for. After that the stored value is kept.
      if (account==null) {
         account = SessionContext.getSessionContext().getAccountGroupContext().getSelectedAccount();
      }
      return account;
   }
   /**
    * With quiet set, the account is stored without notifying anyone; otherwise each listener is
    * called in the order it was registered.
    */
   public void setAccount(AbstractTradable2 account, boolean quiet) {
      this.account = account;
      if (!quiet) {
         Iterator<TabbableComponentAccountListener> it = accountListeners.iterator();
         while (it.hasNext()) {
            TabbableComponentAccountListener accountListener = it.next();
            accountListener.onAccountChanged();
         }
      }
   }
   public void addAccountListener(TabbableComponentAccountListener listener) {
      accountListeners.add(listener);
   }

   /** Finds a TabbableComponent starting from <code>jpanel</code> in the hierarchy */
   public static TabbableComponent findTabbableComponent(JPanel jpanel) {
      Component c = jpanel;
      while (c!=null && !(c instanceof TabbableComponent)) {
         c = c.getParent();
      }
      return (TabbableComponent)c;
   }

   @Override
   public void componentResized(ComponentEvent e) {}
   @Override
   public void componentMoved(ComponentEvent e) {}

   /**
    * Fired for the holder content components, because addHolder registers this panel as their
    * component listener.
    */
   @Override
   public void componentShown(ComponentEvent event) {

      // only react while the tabs are visible
      if (isTabsVisible()) {

         Component newSelected = event.getComponent();

         // Moves the docked windows over to the holder that has just become visible.
         propagateDockables();

         // Listeners hear the deactivation of the last shown component before the activation of
         // the new one; selectedComponent is then updated so that the next show knows what to
         // deactivate.
         notifyActivation(selectedComponent, newSelected);
         selectedComponent = newSelected;

         GlobalEventsLogger.getInstance().logComponent(getSelectedHolder().getContentComponent(),
                                                       getSelectedHolder().getName()+" tab selected");

         // reset comes before setActive(true), so the component starts from a reset state when it
         // turns active.
         if (newSelected instanceof Switchable) {
            ((Switchable)newSelected).reset();
            ((Switchable) event.getComponent()).setActive(true);
         }

         // Per-tab shortcuts are bound only in per-tab mode; the default mode binds them through
         // registerShortcuts.
         if (perTabActionsEnabled) {
            bindCurrentShortcuts();
         }
      }
   }

   /**
    * Unlike componentShown, this is not gated on tab visibility; a Switchable is flushed before it
    * is marked inactive.
    */
   @Override
   public void componentHidden(ComponentEvent event) {
      if (event.getComponent() instanceof Switchable) {
         ((Switchable)event.getComponent()).flush();
         ((Switchable) event.getComponent()).setActive(false);
      }

      // Removes the Ctrl keystrokes of the actions listed under the selected holder's name.
      if (perTabActionsEnabled) {
         unbindCurrentShortcuts();
      }
   }

   /**
    * Bundle providing the icons and the dialog and action texts used below.
    */
   private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
   private static final Icon SELECTED_ICON = ImageLoader.loadImageFromBundle(bundle, "TickIcon");
   private static final Icon NOT_SELECTED_ICON = ImageLoader.loadImageFromBundle(bundle, "CrossIcon");
   private static final Icon ADD_ICON = ImageLoader.loadImageFromBundle(bundle, "Add_image");
   private static final Icon COPY_ICON = ImageLoader.loadImageFromBundle(bundle, "Copy_image");
   private static final Icon REMOVE_ICON = ImageLoader.loadImageFromBundle(bundle, "Remove_image");
   private static final Icon RENAME_ICON = ImageLoader.loadImageFromBundle(bundle, "Reset_image");
   public static final String COPYRIGHT = "Copyright (c) Example Software Co 2000-2005";

   // state var =======================================================================================================
   private boolean tabsVisible = false;
   /**
    * Index i here matches tab i in tabPane while tabs are visible; getSelectedHolder,
    * removeSelectedTab, saveState and getTradingHandler rely on that alignment.
    */
   private List<TabComponentHolder> tabHolders = new ArrayList<TabComponentHolder>();
   JTabbedPane tabPane = new JTabbedPane();
   private TabComponentHolder selectedHolder; // needed when !tabsVisible


   /** Constructor creating one tab per creator */
   public TabbableComponent(List<TabCreator> creators, ManagedWindow managedWindow) {
      // A null default name means one tab per creator; tabs are movable.
      this(creators, null, managedWindow);
   }

   /** Constructor with list of creators and an optional default tab name */
   public TabbableComponent(List<TabCreator> creators,
                            String defTabName, ManagedWindow managedWin) {
      this(creators, defTabName, managedWin, true);

   }

   /**
    * Last content component reported shown, used as the previously selected side of
    * notifyActivation.
    */
   private Component selectedComponent = null;
   /** Constructor with list of creators and an optional default tab name */
   public TabbableComponent(List<TabCreator> creators, String defTabName,
                            ManagedWindow managedWin, boolean tabMovable) {

      super(new BorderLayout());
      this.managedWindow = managedWin;
      super.setName("tabs");
      this.creators = creators;

      // Must run before any holder is added, because addHolder looks up the cached per-name
      // actions in per-tab mode.
      cacheActions();

      if (defTabName != null) {
         // With a default name only the first creator is used, so creators must not be empty here.
         addHolder(creators.get(0).createTab(defTabName));
      } else if (creators.size() > 0) {
         for (int i=0; i<creators.size(); i++) {
            TabCreator tabCreator = creators.get(i);
            addHolder(tabCreator.createTab(tabCreator.getName()));
         }
      }

      // The popup menu exists only in default mode, and it shows the default actions.
      if (!perTabActionsEnabled) {
         tabPane.addMouseListener(new PopUpMenuListener());
      }

      // Drag reordering of tabs is enabled only when tabMovable is set.
      if (tabMovable) {
         new TabMoveHandler(tabPane,this);
      }

   }


   /** Returns the tab holders */
   public List<TabComponentHolder> getTabHolders() {
      // Returns the live list, so changes made by callers affect this component directly.
      return tabHolders;
   }

   // listeners =======================================================================================================
   /** List to clients who wish to receive events when a component has been activated */
   List<TabEventListener> eventListeners = new ArrayList<TabEventListener>();
   /**
    * Notify the listeners that a component has been activated/deactivated
    */
   private void notifyActivation(Component previouslySelected, Component nowSelected) {
      // A null listener is skipped. Both components are cast to JComponent, and passing the same
      // component twice yields a false call followed by a true call.
      Iterator it = eventListeners.iterator();
      while (it.hasNext()) {
         TabEventListener tabEventListener = (TabEventListener)it.next();
         if (tabEventListener != null) {
            if (previouslySelected != null) {
               tabEventListener.componentActivated((JComponent)previouslySelected, false);
            }
            if (nowSelected != null) {
               tabEventListener.componentActivated((JComponent)nowSelected, true);
            }
         }
      }
   }

   /**
    * Add a listener to receive notification when a JComponent held in this TabbableComponent is
    * activated or deactivated.
    *
    * @param listener a TabEventListener, added only if not already registered.
    */
   public void addTabEventListener(TabEventListener listener) {
      // Duplicates are detected with equals, so registering the same listener again has no effect.
      if (!eventListeners.contains(listener)) {
         eventListeners.add(listener);
      }
   }

   /**
    * Remove a listener from receiving notification of state changes.
    *
    * @param listener a TabEventListener
    */
   public void removeTabEventListener(TabEventListener listener) {
      if (eventListeners.contains(listener)) {
         eventListeners.remove(listener);
      }
   }

   // action stuff ====================================================================================================
   public interface TabCreator
   {
      /** Get the name of this creator */
      public abstract String getName();

      /** Create a tab holder with the <code>name</code> */
      public abstract TabComponentHolder createTab(String name);
   }

   /** Interface to define methods for notification */
   public interface TabEventListener {
      /** Notify that a tab has been activated */
      public void componentActivated(JComponent content, boolean activated);
   }

   /** Removes the selected tab */
   private void removeSelectedTab() {
      // The last remaining holder is never removed; with a single holder this does nothing.
      if (tabHolders.size() > 1) {
         Component c = tabPane.getSelectedComponent();
         int selectedIndex = tabPane.getSelectedIndex();
         // The tab is removed from the pane first, so getSelectedComponent already returns the new
         // selection for the notice; the holder at the same index is then dropped and disposed.
         tabPane.remove(selectedIndex);
         notifyActivation(c, tabPane.getSelectedComponent());
         tabHolders.remove(selectedIndex).dispose();
      }
   }

   /** Add a TabComponentHolder based in <code>creator</code> */
   public void addTab(TabCreator creator) {
      // Remembers the creator as well, so that it is included in cacheActions, saveActions and
      // findCreator.
      creators.add(creator);
      addHolder(creator.createTab(creator.getName()));
   }

   /** Find a TabComponentHolder by its <code>name</code>, ignoring case */
   public TabComponentHolder findHolder(String name) {
      // Returns the first holder whose name matches; holder names must be non-null, since
      // equalsIgnoreCase is called on them.
      Iterator<TabComponentHolder> it  = tabHolders.iterator();
      while (it.hasNext()) {
         TabComponentHolder holder = it.next();
         if (holder.getName().equalsIgnoreCase(name)) {
            return holder;
         }
      }
      return null;
   }

   /** Add a <code>holder</code> to this component, ie. a new workspace */
   public void addHolder(TabComponentHolder holder) {
      // Set even for a holder that is already present, so re-adding a holder makes it the one
      // selected while tabs are hidden.
      selectedHolder = holder;
      // A duplicate skips registration but still goes through the listener, layout and dock steps
      // below.
      if (tabHolders.contains(holder)==false) {
         String name = holder.getName();
         tabHolders.add(holder);
         // Added to the pane only while tabs show; setTabsVisible(true) rebuilds the pane from
         // tabHolders later.
         if (tabsVisible) {
            JComponent c = holder.getContentComponent();
            // A holder with no name gets a tab without a title.
            if (name != null && name.length() > 0) {
               tabPane.add(name, c);
            }
            else {
               tabPane.add(c);
            }
         }
         if (perTabActionsEnabled) {
            holder.setActions(getActions(name));
         }else{
            holder.setActions(getDefaultActions());
         }
         // This is what routes the content component's show and hide events into componentShown
         // and componentHidden.
         holder.getContentComponent().addComponentListener(this);
      }

      // Safe to repeat, because addTabEventListener ignores listeners that are already registered.
      if (holder.getTabEventListener() != null) {
         addTabEventListener(holder.getTabEventListener());
      }

      // In hidden mode the tab pane is taken out and the added holder's content becomes the single
      // visible workspace.
      if (!tabsVisible) {
         remove(tabPane);
         add(holder.getContentComponent(),BorderLayout.CENTER);
      }
      propagateDockables();
      invalidate();
      revalidate();
      repaint();
   }

   /** Selects the tab at <code>index</code> */
   public void selectTab(int index) {
      tabPane.setSelectedIndex(index);
   }

   /** Set whether to show or hide tab components */
   public void setTabsVisible(boolean visible) {
      // Does nothing when the requested state equals the current one. Hiding shows the selected
      // tab's holder alone; showing rebuilds the pane from all holders in list order, so that tab
      // i is holder i again.
      int index = -1;
      JComponent selectedComponent = null;
      if (visible != tabsVisible) {
         tabsVisible = visible;

         if (!visible) { // we need to remember the selected one & add it soon
            // With nothing selected there is no holder to show alone, and index stays -1.
            int selectedIndex = tabPane.getSelectedIndex();
            if (selectedIndex >= 0) {
               index = selectedIndex;
               TabComponentHolder holder = tabHolders.get(selectedIndex);
               // tabsVisible is already false here, so addHolder removes the tab pane and places
               // this holder's content in the center.
               addHolder(holder);
               selectedComponent = holder.getContentComponent();
               selectedHolder = holder; // needed when !tabsVisible
            }
         }else{
            // The component currently in the center is the one that was shown while tabs were
            // hidden; it is remembered so that its tab can be selected after the rebuild.
            selectedComponent =(JComponent)((BorderLayout)super.getLayout()).getLayoutComponent(BorderLayout.CENTER);
            tabPane.removeAll();
            removeAll();
            Iterator<TabComponentHolder> it = tabHolders.iterator();
            while (it.hasNext()) {
               TabComponentHolder holder = it.next();
               JComponent c = holder.getContentComponent();
               String name = holder.getName();
               if (name == null || name.length() == 0) {
                  name = holder.getName();
               }
               tabPane.add(name, c);
            }
            tabPane.setBorder(null);
            add(tabPane, BorderLayout.CENTER);
         }
         invalidate();
         revalidate();
         repaint();

         if (!tabsVisible) { // restore the selected index while the tabs are hidden
            if (index >= 0) {
               try {
                  tabPane.setSelectedIndex(index);
               } catch (Throwable e) {}
            }
         }else{
            // reselect the previously shown component if it is one of the tabs
            List list = Arrays.asList(tabPane.getComponents());
            // Reselects only when that component is one of the rebuilt tabs.
            if (list.contains(selectedComponent)) {
               tabPane.setSelectedComponent(selectedComponent);
            }
         }

         // Listeners get the same component for both sides; any failure is logged and not passed
         // on to the caller.
         try {
            notifyActivation(selectedComponent, selectedComponent);
         } catch (Throwable ex) {
            ex.printStackTrace();
            logger.error("An unhandled exception caught when notifying tab state change ",ex);
         }
      }
   }

   /** Registers the keyboard shortcuts of the default actions */
   public void registerShortcuts() {
      // Replaces tabActions with the default array. Each non-null action is bound to Ctrl plus its
      // SHORTCUT key (for example VK_T gives Ctrl+T) in both input maps, with the action object
      // itself as the ActionMap key. Every non-null action must carry an Integer under SHORTCUT.
      tabActions = getDefaultActions();
      for (Action action : tabActions) {
         if (action != null) {
            getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke((Integer)action.getValue(SHORTCUT),
                                                                                        InputEvent.CTRL_MASK),
                                                                 action);
            
            getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke((Integer)action.getValue(SHORTCUT),
                                                                                        InputEvent.CTRL_MASK),
                                                                 action);
            getActionMap().put(action, action);
         }
      }
   }

   public void bindCurrentShortcuts() {
      // Same binding as registerShortcuts, but for the per-name actions of the selected holder, so
      // a selected holder must exist.
      for (Action action : getActions(getSelectedHolder().getName())) {
         if (action != null) {
            getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke((Integer)action.getValue(SHORTCUT),
                                                                                        InputEvent.CTRL_MASK),
                                                                 action);
            getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke((Integer)action.getValue(SHORTCUT),
                                                                                        InputEvent.CTRL_MASK),
                                                                 action);
            getActionMap().put(action, action);
         }
      }
   }
   
   public void unbindCurrentShortcuts() {
      // Removes the keystroke bindings whatever action currently owns them, together with the
      // ActionMap entries of these actions.
      for (Action action : getActions(getSelectedHolder().getName())) {
         if (action != null) {
            getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(KeyStroke.getKeyStroke((Integer) action.getValue(SHORTCUT),
                                                                                        InputEvent.CTRL_MASK));
            getInputMap(WHEN_IN_FOCUSED_WINDOW).remove(KeyStroke.getKeyStroke((Integer) action.getValue(SHORTCUT),
                                                                                        InputEvent.CTRL_MASK));
            getActionMap().remove(action);
         }
      }
   }


   /**
    * Builds each creator name's action array once; creators that share a name share one array.
    * Slot 0 is left null, and dock actions fill from slot 1 for dockable tools only, so with 3
    * tools of which 2 are dockable the array is [null, a, b, null]. The null slots are skipped
    * when binding.
    */
   public void cacheActions() {
      if (perTabActionsEnabled) {
         for (int i = 0; i < creators.size(); i++) {
            String name = creators.get(i).getName();
            Action[] tabActions = actionsByName.get(name);
            if (tabActions == null) {
               List<DockableTool> dockables = ToolBarModel.getInstance().getMenuItems();
               int dockActionsCount = 0;
               if (managedWindow instanceof DockAreaOwner) {
                  dockActionsCount = dockables.size();
               }
               tabActions = new Action[1 + dockActionsCount];
               int actionIndex = 1;
               if (managedWindow instanceof DockAreaOwner) {
                  for (DockableTool dockabletool : dockables) {
                     if (dockabletool.isDockable()) {
                        tabActions[actionIndex] = dockabletool.createDockAction((DockAreaOwner)managedWindow);
                        actionIndex++;
                     }
                  }
               }
               actionsByName.put(name, tabActions);
            }
         }
      }

   }
   
   public Action[] getActions(String name) {
      // An unknown name yields an empty array, so callers simply loop over nothing.
      Action[] tabActions = actionsByName.get(name);
      return (tabActions == null ? new Action[0] : tabActions);
   }

   public Action[] getDefaultActions() {
      // Built lazily and then reused. With 2 creators and 4 tools on a DockAreaOwner window the
      // array has 3+4+1+4=12 slots: 0 to 2 are fixed, 3 to 6 are the add/copy pairs, 7 is null and
      // 8 onward hold the dock actions.
      if(tabActions == null) {
         List<DockableTool> dockables = ToolBarModel.getInstance().getMenuItems();
         int dockActionsCount = 0;
         if (managedWindow instanceof DockAreaOwner) {
            dockActionsCount = dockables.size();
         }
         // show/hide, remove, rename; add and copy per creator; a separator; the dock actions
         tabActions = new Action[3 + 2 * creators.size() + 1 + dockActionsCount];

         tabActions[0] = new ShowHideTabAction();
         tabActions[1] = new RemoveTabAction();
         tabActions[2] = new RenameTabAction();
         int actionIndex = 3;
         for(TabCreator tabCreator : creators) {
            tabActions[actionIndex++] = new AddTabAction(tabCreator);
            tabActions[actionIndex++] = new CopyTabAction(tabCreator);
         }

         // Skipping a slot leaves a null there, which the popup menu turns into a separator.
         actionIndex++;
         if (managedWindow instanceof DockAreaOwner) {
            for (DockableTool dockabletool : dockables) {
               if (dockabletool.isDockable()) {
                  tabActions[actionIndex] = dockabletool.createDockAction((DockAreaOwner)managedWindow);
                  actionIndex++;
               }
            }
         }
      }
      return tabActions;
   }
   
   /**
    * Action property holding the KeyEvent code that is combined with Ctrl.
    */
   private static final String SHORTCUT = "shortcut";
   private Action[] tabActions;
   /**
    * Per-creator-name action arrays, filled by cacheActions in per-tab mode.
    */
   private Map<String, Action[]> actionsByName = new HashMap<String, Action[]>();

   /**
    * Layout of saved state: visible, selected and count keys, name.0 to name.(count-1), one child
    * node per tab name and an action child node.
    */
   private static final String VISIBLE_PREF_KEY = "visible";
   private static final String COUNT_PREF_KEY = "count";
   private static final String SELECTED_PREF_KEY = "selected";
   private static final String NAME_ROOT_PREF_KEY = "name.";

   public int getSelectedIndex() {
      return tabPane.getSelectedIndex();
   }

   /** Finds the orderhandler for tab at <code>index</code> */
   public OrderHandler getTradingHandler(int index) {
      // A negative index yields null; an index beyond the holder list throws from List.get.
      if (index>=0) {
         TabComponentHolder currentHolder = tabHolders.get(index);
         if (currentHolder instanceof TradingTabComponentHolder) {
            TradingTabComponentHolder tholder = (TradingTabComponentHolder)currentHolder;
            return tholder.getOrderHandler();
         }
      }
      return null;
   }
  
   /**
    * While tabs show, the pane's selected index is mapped into tabHolders, falling back to the
    * first holder. While tabs are hidden the stored selectedHolder is returned, which addHolder,
    * selectComponent, createTab2 and loadState keep up to date.
    */
   public TabComponentHolder getSelectedHolder() {
      if (tabsVisible) {
         int selectedIndex = tabPane.getSelectedIndex();
         if (selectedIndex >= 0) {
            return tabHolders.get(selectedIndex);
         }else if (tabPane.getTabCount() > 0) {
            return tabHolders.get(0);
         }else if (tabHolders.size() > 0) {
            return tabHolders.get(0);
         }else {
            return null;
         }
      }else{
         return selectedHolder;
      }
   }

   /** Select the tab that holds <code>component</code> */
   public void selectComponent(final Component component) {
      if (tabsVisible) {
         // JTabbedPane throws IllegalArgumentException when the component is not one of its tabs.
         tabPane.setSelectedComponent(component);
      }else{
         // Holders are matched by identity of their content component; when none matches, nothing
         // happens.
         Iterator<TabComponentHolder> it = tabHolders.iterator();
         while (it.hasNext()) {
            TabComponentHolder h = it.next();
            if (h.getContentComponent() == component) {
               selectedHolder = h; // needed when !tabsVisible
               // The content swap and the notice run later on the event thread; selectedHolder is
               // updated at once.
               EventQueue.invokeLater( new Runnable() {
                 @Override
                 public void run() {
                    removeAll();
                    add(component,BorderLayout.CENTER);
                    revalidate();
                    repaint();
                    notifyActivation(component,component);
                 }
               });
               return;
            }
         }
      }
   }

   /** Sets the title of tab that holds the <Code>component</Code> to <code>title</code>*/
   public void setTabTitle(Component component, String title) {
      // Changes only the pane title, not the holder name; when the component is not a tab, nothing
      // changes.
      for (int i=0; i<tabPane.getTabCount(); i++) {
         if ( component == tabPane.getComponentAt(i)) {
            tabPane.setTitleAt(i, title);
            return;
         }
      }
   }

// Actions/interfaces ==
   private void adjustShowHideAction() {
      // get the show/hide action and adjust
      for (Action action : tabActions) {
         if (action instanceof ShowHideTabAction) {
            ((ShowHideTabAction)action).adjust();
            break;
         }
      }
   }

   /**
    * Toggles tab visibility; its text and icon follow the current state.
    */
   private class ShowHideTabAction extends BasicAction
   {
      ShowHideTabAction() {
         super("Tabs (Ctrl T)");
         super.putValue(SHORTCUT,KeyEvent.VK_T);
         adjust();
      }

      /**
       * A tick icon with the hide text while tabs show; a cross icon with the show text while they
       * are hidden.
       */
      public void adjust() {
         if (tabsVisible) {
            String tip = bundle.getString("HideTabs");
            super.putValue("Name", tip + "(Ctrl T)");
            super.putValue("ShortDescription", tip);
            super.putValue("SmallIcon", SELECTED_ICON);
         }else {
            String tip = bundle.getString("ShowTabs");
            super.putValue("Name", tip + "(Ctrl T)");
            super.putValue("ShortDescription", tip);
            super.putValue("SmallIcon", NOT_SELECTED_ICON);
         }
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         // The toggle and the relabel run later on the event thread, in that order, so that adjust
         // reads the new state.
         SwingUtilities.invokeLater( new Runnable() {
            @Override
            public void run() {
               setTabsVisible(!tabsVisible);
               adjust();
            }
         });
      }
   }

   private class AddTabAction extends BasicAction
   {
      private TabCreator creator;

      AddTabAction(TabCreator creator) {
         super(bundle.getString("NewTab") + " (Ctrl +)");
         // VK_ADD is the numeric keypad plus, giving Ctrl and keypad plus.
         super.putValue(SHORTCUT,KeyEvent.VK_ADD);
         this.creator = creator;
         super.putValue("SmallIcon", ADD_ICON);
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         String name = promptTabName(bundle.getString("NewTab"));
         // Cancel returns null and an empty entry returns an empty string; neither creates a tab.
         if (name != null && name.length() > 0) {
            createTab2(creator, name, null);
         }
      }
   }

   private class RenameTabAction extends BasicAction
   {
      RenameTabAction() {
         super(bundle.getString("RenameTab") + " (Ctrl Space)");
         super.putValue(SHORTCUT,KeyEvent.VK_SPACE);
         super.putValue("SmallIcon", RENAME_ICON);
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         // make sure the tabs are visible before renaming the selected one
         setTabsVisible(true);
         String name = promptTabName(bundle.getString("RenameTab"));
         if (name != null && name.length() > 0) {
            // The holder name also names its Preferences child node in saveState, so a rename
            // moves where its state is saved.
            getSelectedHolder().setName(name);
            tabPane.setTitleAt(tabPane.getSelectedIndex(), name);
            repaint();
         }
      }
   }

   private class RemoveTabAction extends BasicAction  {
      RemoveTabAction() {
         super(bundle.getString("RemoveTab") + " (Ctrl -)");
         super.putValue(SHORTCUT,KeyEvent.VK_SUBTRACT);
         super.putValue("SmallIcon", REMOVE_ICON);
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         // After removal the tabs are forced visible and the show/hide label is refreshed to
         // match.
         removeSelectedTab();
         setTabsVisible(true);
         adjustShowHideAction();
      }
   }

   private class CopyTabAction extends BasicAction {
      private TabCreator creator;

      CopyTabAction(TabCreator creator) {
         super(bundle.getString("CopyTab") + " (Ctrl C)");
         super.putValue(SHORTCUT,KeyEvent.VK_C);
         this.creator = creator;
         super.putValue("SmallIcon", COPY_ICON);
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         String name = promptTabName(bundle.getString("CopyTab"));
         if (name != null && name.length() > 0) {
            // Passes the current tab as the source whose state is copied into the new tab.
            createTab2(creator, name, getSelectedTabComponent());
         }
      }

      private TabComponentHolder getSelectedTabComponent() {
         // With a single holder that holder is returned without consulting the pane; otherwise the
         // pane's selected component is used.
         TabComponentHolder selectedTabComponent = tabHolders.get(0);
         if (tabHolders.size() > 1) {
            selectedTabComponent = (TabComponentHolder)tabPane.getSelectedComponent();
         }
         return selectedTabComponent;
      }
   }

   /**
    * The tabs are made visible before addHolder so that the new holder is also added to the pane;
    * state is copied before the new tab is selected.
    */
   private void createTab2(TabCreator creator, String name, TabComponentHolder oldTab) {
      TabComponentHolder holder = creator.createTab(name);
      setTabsVisible(true);
      addHolder(holder);
      copyTabState(oldTab, holder);
      tabPane.setSelectedComponent(holder.getContentComponent());
      selectedHolder = holder; // needed when !tabsVisible
      setTabsVisible(true);
      adjustShowHideAction();
   }

   /**
    * Round-trips the old tab's state through a temporary user-preferences node that is removed
    * afterwards; with no old tab nothing is copied. If saving or loading throws, removeNode is
    * skipped and the error is logged.
    */
   private void copyTabState(TabComponentHolder oldTab,TabComponentHolder newTab) {
      try {
         if (oldTab != null) {
            Preferences root = Preferences.userRoot().node("tempCopyTabState");
            oldTab.saveState(root);
            newTab.loadState(root);
            root.removeNode();
         }
      } catch (BackingStoreException e) {
         logger.error("Unable to copy tab contents from " + ((Component)oldTab).getName() + " to "
                      + ((Component)newTab).getName());
      }
   }

   /**
    * Builds the menu once from the default actions, with null entries shown as separators. Both
    * press and release are checked because platforms differ in which of them is the popup trigger.
    */
   private class PopUpMenuListener extends MouseAdapter
   {
      private JPopupMenu popupMenu;
   
      private void showPopup(MouseEvent e) {
         if (popupMenu  == null) {
            popupMenu = new JPopupMenu();
            Action[] actions = getDefaultActions();
            for (Action action : actions) {
               if (action == null) {
                  popupMenu.addSeparator();
               }else{
                  popupMenu.add(new JMenuItem(action));
               }
            }
         }
         popupMenu.show(tabPane, e.getX(), e.getY());
      }
   
      @Override
      public void mousePressed(MouseEvent e) {
         if (e.isPopupTrigger()) {
            showPopup(e);
         }
      }
   
      @Override
      public void mouseReleased(MouseEvent e) {
         if (e.isPopupTrigger()) {
            showPopup(e);
         }
      }
   }

   @Override
   public void saveState(Preferences root) throws BackingStoreException {
      root.putBoolean(VISIBLE_PREF_KEY, tabsVisible);
      // The selected index comes from the tab pane, so with tabs hidden it is whatever index the
      // pane last held.
      root.putInt(SELECTED_PREF_KEY, tabPane.getSelectedIndex());
      int count = tabHolders.size();
      root.putInt(COUNT_PREF_KEY, count);
      for (int i=0;i<count;i++) {
         String name = tabHolders.get(i).getName();
         root.put(NAME_ROOT_PREF_KEY + i, name);
         // Each holder's state goes in a child node named after the tab, so two tabs with the same
         // name share one node.
         tabHolders.get(i).saveState(root.node(name));
      }
      saveActions(root);
   }

   private void saveActions(Preferences root) throws BackingStoreException {
      Preferences actionsNode = root.node("action");
      // clear removes this node's own keys, not its child nodes.
      actionsNode.clear();
      if (perTabActionsEnabled) {
         for (TabCreator creator : creators) {
            // In per-tab mode each creator name gets its own child node under action.
            Preferences creatorPref = actionsNode.node(creator.getName());
            saveActionStates(creatorPref, getActions(creator.getName()));
         }
      }else{
         saveActionStates(actionsNode, getDefaultActions());
      }
   }

   private void saveActionStates(Preferences creatorPref, Action[] actions) throws BackingStoreException {
      for (Action action : actions) {
         if (action instanceof PreferencesStateful) {
            PreferencesStateful stateup =(PreferencesStateful)action;
            stateup.saveState(creatorPref);
         }
      }
   }

   private void loadActions(Preferences root) throws BackingStoreException {
      Preferences actionsNode = root.node("action");
      if (perTabActionsEnabled) {
         for (TabCreator creator :creators) {
            Preferences creatorPref = actionsNode.node(creator.getName());
            loadActionStates(creatorPref, getActions(creator.getName()));
         }
      }else{
         loadActionStates(actionsNode, getDefaultActions());
      }
   }

   private void loadActionStates(Preferences creatorPref, Action[] actions) throws BackingStoreException {
      for (Action action  : actions) {
         if (action instanceof PreferencesStateful) {
            PreferencesStateful statefulAction = (PreferencesStateful)action;
            statefulAction.loadState(creatorPref);
         }
      }
   }
   
   /**
    * Reads the keys written by saveState, with defaults of hidden, -1 and 0 when they are missing.
    */
   @Override
   public void loadState(Preferences root) throws BackingStoreException {
      boolean visible = root.getBoolean(VISIBLE_PREF_KEY,false);
      int selected = root.getInt(SELECTED_PREF_KEY,-1);
      int count = root.getInt(COUNT_PREF_KEY,0);

      String[] names = new String[count];
      // Holders are rebuilt from the saved names only in default mode; per-tab mode keeps the tabs
      // created by the constructor.
      if (!perTabActionsEnabled) {
         tabHolders.clear();
         tabPane.removeAll();
         selectedComponent = null;
         for (int i=0; i < count; i++) {
            names[i] = root.get(NAME_ROOT_PREF_KEY + i, "<bug if you see me!!>");
            String name = names[i];
            // An unknown saved name falls back to the first creator.
            TabCreator creator = findCreator(name);
            TabComponentHolder holder = creator.createTab(name);
            // The holder is added before its state is loaded, so it is already registered and
            // wired when loadState runs.
            addHolder(holder);
            holder.loadState(root.node(name));
            if (holder.getTabEventListener() != null) {
               addTabEventListener(holder.getTabEventListener());
            }
         }
      }
      // Visibility is applied after all holders exist, so showing rebuilds the pane with every
      // restored tab.
      setTabsVisible(visible);
      if (!perTabActionsEnabled) {
         adjustShowHideAction();
      }
      // The selection is restored only when tabs end up visible, and it must index an existing
      // holder.
      if (tabsVisible) {
         tabPane.setSelectedIndex(selected);
         selectedHolder = tabHolders.get(selected); // needed when !tabsVisible
      }
      // Action state is loaded last, into the same arrays that saveActions wrote from.
      loadActions(root);
   }

   /**
    * Case-insensitive, first match wins; with no match the first creator is returned, so creators
    * must not be empty.
    */
   private TabCreator findCreator(String name) {
      TabCreator creator = creators.get(0);
      for (int j=0; j<creators.size(); j++) {
         String creatorName = creators.get(j).getName();
         if (creatorName != null && creatorName.equalsIgnoreCase(name)) {
            creator = creators.get(j);
            break;
         }
      }
      return creator;
   }

   @Override
   public void dispose() {
      // Clears the tab event listeners and disposes each holder; the holders stay in tabHolders.
      this.eventListeners.clear();
      for (TabComponentHolder holder : tabHolders) {
         holder.dispose();
      }
   }

   // prompt ==========================================================================================================
   private class TabNameDialog extends BaseDialog {
      /**
       * Null when the no-argument constructor is used, so the dialog is centered on the screen.
       */
      private Window window;
      private JTextField text;
      private String name;
      private AbstractAction okAction = new OkAction();
      private AbstractAction cancelAction = new CancelAction();
      /**
       * Larger buttons on 4K displays.
       */
      private final Dimension buttonSize = (DisplayScaling.is4KDisplay()?new Dimension(120,50):new Dimension(75,25));

      public TabNameDialog(Frame owner) {
         // Modal, so setVisible(true) blocks the caller until OK or Cancel hides the dialog.
         super(owner, true);
         window = owner;
         buildGUI();
      }

      public TabNameDialog(Dialog owner) {
         super(owner, true);
         window = owner;
         buildGUI();
      }

      public TabNameDialog() {
         super((Frame)null, true);
         buildGUI();
      }

      /**
       * Grid layout: the label spans two columns in row 0, the text field spans two in row 1, and
       * OK and Cancel sit in row 2 in columns 0 and 1.
       */
      private void buildGUI() {
         JPanel panel = new JPanel();
         panel.setLayout(new GridBagLayout());
         JLabel tname = new JLabel(bundle.getString("TabName"));
         GridBagConstraints constraint = new GridBagConstraints();
         constraint.fill = GridBagConstraints.HORIZONTAL;
         constraint.gridx = 0;
         constraint.gridy = 0;
         constraint.gridwidth = 2;
         constraint.anchor = GridBagConstraints.LINE_START;
         constraint.insets = new Insets(5, 5, 0, 5);
         panel.add(tname, constraint);

         text = new JTextField();
         constraint = new GridBagConstraints();
         constraint.fill = GridBagConstraints.HORIZONTAL;
         constraint.gridx = 0;
         constraint.gridy = 1;
         constraint.weightx = 1;
         constraint.gridwidth = 2;
         constraint.insets = new Insets(5, 5, 5, 5);
         panel.add(text, constraint);

         JButton ok = new JButton(bundle.getString("OK"));
         ok.setPreferredSize(buttonSize);
         ok.addActionListener(okAction);
         constraint = new GridBagConstraints();
         constraint.gridx = 0;
         constraint.gridy = 2;
         constraint.weighty = 1;
         constraint.insets = new Insets(0, 40, 0, 0);
         panel.add(ok, constraint);

         JButton cancel = new JButton(bundle.getString("Cancel"));
         cancel.addActionListener(cancelAction);
         cancel.setPreferredSize(buttonSize);
         constraint = new GridBagConstraints();
         constraint.gridx = 1;
         constraint.gridy = 2;
         constraint.weighty = 1;
         constraint.insets = new Insets(0, 0, 0, 40);
         panel.add(cancel, constraint);
         add(panel);

         // Bound on the text field with WHEN_IN_FOCUSED_WINDOW, so Enter and Escape work wherever
         // focus is in the dialog.
         KeyStroke enterStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
         text.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(enterStroke,"OK");
         text.getActionMap().put("OK", okAction);

         KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
         text.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeStroke,"CANCEL");
         text.getActionMap().put("CANCEL", cancelAction);

         setSize(TabbableComponent.WINDOW_SIZE);
         setResizable(false);
         setLocationRelativeTo(window);
         setAlwaysOnTop(true);
      }

      private class OkAction extends AbstractAction {
         @Override
         public void actionPerformed(ActionEvent e) {
            // Stores the text as typed, possibly empty; hiding the dialog returns control from the
            // modal setVisible call.
            name = text.getText();
            TabNameDialog.this.setVisible(false);
         }
      }

      private class CancelAction extends AbstractAction {
         @Override
         public void actionPerformed(ActionEvent e) {
            // A null name tells promptTabName that the user cancelled.
            name = null;
            TabNameDialog.this.setVisible(false);
         }
      }

      /**
       * Returns the entered tab name rather than a component name; it stays null until OK is
       * pressed.
       */
      @Override
      public String getName() {
         return name;
      }
   }  //  end inner class TabNameDialog +++++++++++++++++++++++++++++++++++++++++++++++++++++++

   /**
    * Dialog size, larger on 4K displays.
    */
   public static final Dimension WINDOW_SIZE = (DisplayScaling.is4KDisplay()?new Dimension(400,240):new Dimension(250,120));
   /**
    * Chooses a dialog constructor matching the owner window type; because the dialog is modal,
    * getName is read only after it closes. Returns null on cancel and possibly an empty string on
    * OK.
    */
   public String promptTabName(String title) {
      Window owner = SwingUtilities.getWindowAncestor(this);
      TabNameDialog nameDialog = null;
      if (owner instanceof Frame) {
         nameDialog = new TabNameDialog((Frame)owner);
      }else if (owner instanceof JDialog) {
         nameDialog = new TabNameDialog((JDialog)owner);
      }else{
         nameDialog = new TabNameDialog();
      }
      nameDialog.setTitle(title);
      nameDialog.setVisible(true);
      return nameDialog.getName();
   }


   /**
    * Gates componentShown and decides whether addHolder puts new holders in the pane.
    */
   public boolean isTabsVisible()
   {
      return tabsVisible;
   }
}
