package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Tradable;
import com.peltalor.api.model.TradableFilter;
import com.peltalor.api.model.TradableTreeModel;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.util.PreferencesStateful;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A default implementation of a TradableSelector.
 */
public class DefaultTradableSelector extends AbstractTradableSelector implements PreferencesStateful,
                                                                                 ChangeListener
{

   /**
    * Property indicating that the selected tradable has changed.
    */
   public static final String SELECTED_TRADABLE_PROPERTY = "selectedTradable";

   /**
    * An action to remove the selected tradable.
    */
   public static final String REMOVE_TRADABLE_ACTION = "RemoveTradableAction";

   /**
    * An action to move the selected tradable up one row.
    */
   public static final String MOVE_TRADABLE_UP_ACTION = "MoveTradableUpAction";

   /**
    * An action to move the selected tradable down one row.
    */
   public static final String MOVE_TRADABLE_DOWN_ACTION = "MoveTradableDownAction";

   /**
    * An action to add a blank line below the selected row.
    */
   public static final String ADD_BLANK_LINE_ACTION = "BlankLine";

   /**
    * The resource bundle containing all of the labels and imagery for the GUI components.
    */
   private static final ResourceBundle bundle =
      ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");

   /**
    * The preferences node under this component where application state information is stored.
    */
   private static final String STATE_NODE = "state";

   /**
    * The preferences key under which the exchange code of the selected tradable is stored.
    */
   private static final String SELECTED_TRADABLE_KEY = "selectedTradable";

   /**
    * The selection model for the list of tradables.
    */
   private DefaultListSelectionModel selectionModel;

   /**
    * The component allowing the user to search tradables.
    */
   private FilteringComponent filteringComponent;

   /**
    * The tradable that is currently selected.
    */
   private Tradable selectedTradable;

   /**
    * The index of the tradable that is currently selected, or -1 if no tradable is selected.
    */
   private int selectedIndex;

   /**
    * A list of all the Tradables that the user has selected, regardless if the selected Tradables are hidden or visible
    * due to the current search criteria.
    */
   private DefaultListModel allTradables;

   /**
    * A list of the selected Tradables that are visible.
    */
   private DefaultListModel visibleTradables;

   /**
    * The map containing all of the actions.
    */
   private HashMap actions;

   /**
    * Set when the user or program modifies the selection.
    */
   private boolean updatingSelection;

   /**
    * Support object used for firing property change events.
    */
   private PropertyChangeSupport changeSupport;

   /**
    * Marker saved by saveState in place of an exchange code for a null (blank) row; loadState
    * turns it back into a null entry.
    */
   private static final String blank = "blank";

   /**
    * Constructor that does not specify an initial TradableFilter.
    * @param treeModel - The object containing all known tradables that can be selected by the user.
    * @param filteringComponent - The component allowing the user to search tradables.
    * @param addBlankLineAction - <code>true</code> to add the "Add Blank Line" action, <code>false</code> to omit it.
    */
   public DefaultTradableSelector(TradableTreeModel treeModel, FilteringComponent filteringComponent,
                                  boolean addBlankLineAction)
   {
      this(treeModel, null, filteringComponent, addBlankLineAction);
   }

   /**
    * Constructor.
    * @param treeModel - The object containing all known tradables that can be selected by the user.
    * @param tradableFilter - The object used to determine which tradables are selectable, or <code>null</code> to not
    * initially filter the tradables.
    * @param filteringComponent - The component allowing the user to search tradables.
    * @param addBlankLineAction - <code>true</code> to add the "Add Blank Line" action, <code>false</code> to omit it.
    */
   public DefaultTradableSelector(TradableTreeModel treeModel, TradableFilter tradableFilter,
                                  FilteringComponent filteringComponent, boolean addBlankLineAction)
   {
      super(treeModel, tradableFilter, addBlankLineAction);
      this.filteringComponent = filteringComponent;
      if (filteringComponent != null)
      {
         filteringComponent.addChangeListener(this);
      }
      allTradables = new DefaultListModel();
      visibleTradables = new DefaultListModel();
      selectionModel = new DefaultListSelectionModel();
      selectedIndex = -1;
      // Capacity 4 with load factor 1 holds the four actions without rehashing.
      actions = new HashMap(4, 1);
      actions.put(REMOVE_TRADABLE_ACTION, new RemoveTradableAction());
      actions.put(MOVE_TRADABLE_UP_ACTION, new UpAction());
      actions.put(MOVE_TRADABLE_DOWN_ACTION, new DownAction());
      actions.put(ADD_BLANK_LINE_ACTION, new AddBlankLineAction());
      // Nothing is selected yet (selectedIndex is -1), so remove, up and down start disabled.
      updateActionStates();
   }

   /**
    * Returns the index of the selected tradable item.
    * @return The index of the selected tradable item.
    */
   public int getSelectedIndex()
   {
      return selectedIndex;
   }

   /**
    * Selects the row in the JList that contains the specified tradable.
    * @param tradable - The Tradable to be selected or <code>null</code> to clear the selection.
    */
   public void selectTradable(Tradable tradable)
   {
      int index = -1;
      if (tradable != null)
      {
         int count = visibleTradables.getSize();
         for (int i = 0; i < count; i++)
         {
            // Matches by identity, not equals, so the caller must pass the same instance held in
            // the list.
            if (tradable == visibleTradables.getElementAt(i))
            {
               index = i;
               break;
            }
         }
      }
      setSelectedIndex(index);
   }

   /**
    * Selects a particular row in the list.
    * @param index - An integer specifying which list index to select, where 0 specifies the first List element. If this
    * value is -1 then any currently selected item is deselected.
    */
   public void setSelectedIndex(int index)
   {
      // Guard against re-entry: listeners notified below may call back into this method, and those
      // nested calls are ignored until the flag is cleared.
      if (!updatingSelection)
      {
         updatingSelection = true;
         int oldIndex = selectedIndex;
         selectedIndex = index;
         if (index == -1)
         {
            selectedTradable = null;
            selectionModel.clearSelection();
         }
         else
         {
            // Index must be within the visible list, since it is read from visibleTradables; an
            // index out of range throws before the flag is cleared, leaving later calls ignored.
            selectedTradable = (Tradable) visibleTradables.getElementAt(index);
            selectionModel.setSelectionInterval(index, index);
         }
         updateActionStates();
         // The old value is passed as null, so an event fires on every call, even when the same
         // tradable is selected again.
         notifyPropertyChange(SELECTED_TRADABLE_PROPERTY, null, selectedTradable);
         updatingSelection = false;
      }
   }

   /**
    * Attempts to retrieve one of the actions.
    * @param key - The key that identifies the action.
    * @return The action associated with the specified key, or <code>null</code> if the key is invalid.
    */
   public BasicAction getAction(String key)
   {
      return (BasicAction) actions.get(key);
   }

   // Methods required by the ChangeListener interface.

   /**
    * Invoked when the set of Tradables accepted by the underlying TradableFilter has changed.
    * @param event - An object describing the cause of the event.
    */
   public void stateChanged(ChangeEvent event)
   {
      // Rebuilds the visible list from allTradables in its stored order. Blank (null) rows live
      // only in visibleTradables, so any filter change drops them.
      visibleTradables.clear();
      int count = allTradables.getSize();
      for (int i = 0; i < count; i++)
      {
         Tradable tradable = (Tradable) allTradables.getElementAt(i);
         // Assumes filteringComponent is non-null, which holds when this object was registered as
         // its listener in the constructor.
         if (filteringComponent.accepts(tradable))
         {
            visibleTradables.addElement(tradable);
         }
      }
      adjustSelection();
   }

   // Methods required by the PreferencesStateful interface.

   /**
    * Saves this object's state.
    * @param node - The preferences node under this object's node where the state should be saved to.
    * @throws BackingStoreException if preferences could not be saved.
    */
   public void saveState(Preferences node)
      throws BackingStoreException
   {
      if (selectedTradable != null)
      {
         // Written to the parent node rather than the state child, so the selection key never
         // mixes with the numbered row keys.
         node.put(SELECTED_TRADABLE_KEY, selectedTradable.getExchangeCode());
      }
      // Rows are stored under consecutive keys "0", "1", ...; visible rows are saved first, followed
      // by any rows hidden by the current filter.
      node = node.node(STATE_NODE);
      node.clear();
      int index = 0;
      int count = visibleTradables.getSize();
      for (int i = 0; i < count; i++)
      {
         // A null row fails instanceof and is saved as the blank marker.
         if (visibleTradables.getElementAt(i) instanceof Tradable)
         {
            Tradable tradable = (Tradable) visibleTradables.getElementAt(i);
            node.put(String.valueOf(index++), tradable.getExchangeCode());
         }
         else
         {
            node.put(String.valueOf(index++), blank);
         }
      }
      count = allTradables.getSize();
      for (int i = 0; i < count; i++)
      {
         Tradable tradable = (Tradable) allTradables.getElementAt(i);
         if (indexOfTradable(tradable) == -1)
         {
            node.put(String.valueOf(index++), tradable.getExchangeCode());
         }
      }
   }

   /**
    * Restores this object's state.
    * @param node - The preferences node containing the state to be restored. This is the same node given to the
    * <code>saveState</code> method.
    * @throws BackingStoreException if preferences could not be loaded.
    */
   public void loadState(Preferences node)
      throws BackingStoreException
   {
      String exchangeCode = node.get(SELECTED_TRADABLE_KEY, null);
      Tradable tradableToSelect = null;
      if (exchangeCode != null)
      {
         tradableToSelect = treeModel.getTradable(exchangeCode);
      }
      if (node.nodeExists(STATE_NODE))
      {
         node = node.node(STATE_NODE);
         // Only the key count is used; rows are read back as "0" to count-1.
         String[] keys = node.keys();
         for (int i = 0; i < keys.length; i++)
         {
            // A gap in the numbering returns null and that row is skipped.
            exchangeCode = node.get(String.valueOf(i), null);
            if (exchangeCode != null)
            {
               if (exchangeCode.equals(blank))
               {
                  Tradable tradable = null;
                  addTradable(tradable);
               }
               else
               {
                  Tradable tradable = treeModel.getTradable(exchangeCode);
                  // Codes the tree model no longer knows are dropped silently.
                  if (tradable != null)
                  {
                     addTradable(tradable);
                  }
               }
            }
         }
      }
      // Selection happens after all rows are added, because selectTradable searches only the
      // visible list.
      if (tradableToSelect != null)
      {
         selectTradable(tradableToSelect);
      }
   }

   /**
    * Invoked when the user selects a Tradable.
    * @param tradable - The selected Tradable.
    */
   @Override
   public void onTradableSelected(Tradable tradable)
   {
      addTradable(tradable);
   }

   // Helper methods.

   /**
    * A convenience function used to notify property change listeners.
    * @param name - The name of the property that has changed.
    * @param oldValue - The old value of the property.
    * @param newValue - The new value of the property.
    */
   protected void notifyPropertyChange(String name, Object oldValue, Object newValue)
   {
      if (changeSupport != null)
      {
         changeSupport.firePropertyChange(name, oldValue, newValue);
      }
   }

   /**
    * Adds a blank line to the JList below the selected line.
    */
   protected void insertBlankLine()
   {
      int selectedIndex = getSelectedIndex();
      if (selectedIndex == -1)
      {
         visibleTradables.addElement(null);
      }
      else
      {
         // The blank row goes into visibleTradables only, not allTradables, so it is not part of
         // the filtered data.
         visibleTradables.add(selectedIndex + 1, null);
      }
      updateActionStates();
   }

   /**
    * Adds the specified tradable to the table if it is not already there, and displays it in the JList if appropriate.
    * @param tradable - The Tradable to be added.
    */
   protected void addTradable(Tradable tradable)
   {
      boolean add = true;
      if (tradable != null)
      {
         // A duplicate tradable is not added again to allTradables or the filter, but may still be
         // shown if it is absent from the visible rows.
         if (!allTradables.contains(tradable))
         {
            allTradables.addElement(tradable);
            if (filteringComponent != null)
            {
               filteringComponent.addTradable(tradable);
               add = filteringComponent.accepts(tradable);
            }
         }
      }
      // Null (blank) rows are always appended; a real tradable is appended only if accepted and
      // not already visible.
      if (add && (tradable == null || indexOfTradable(tradable) == -1))
      {
         visibleTradables.addElement(tradable);
      }
      updateActionStates();
   }

   /**
    * Removes the specified tradable from the table and JList if it is present.
    * @param index - The (visible) JList index of the Tradable to be removed.
    */
   protected void removeTradableAt(int index)
   {
      if (index != -1)
      {
         Tradable tradableToRemove = (Tradable) visibleTradables.getElementAt(index);
         // Keeps the old index so adjustSelection can fall back to that position when the removed
         // row was the selected one.
         int selectedIndex = this.selectedIndex;
         visibleTradables.remove(index);
         this.selectedIndex = selectedIndex;
         if (tradableToRemove != null)
         {
            allTradables.removeElement(tradableToRemove);
            if (filteringComponent != null)
            {
               filteringComponent.removeTradable(tradableToRemove);
            }
         }
         adjustSelection();
         updateActionStates();
      }
   }

   /**
    * Adjusts the selected index in response to an insertion or deletion that occurred before the selected index.
    */
   protected void adjustSelection()
   {
      int newSelectionIndex = selectedIndex;
      int size = visibleTradables.getSize();
      // A blank row selected leaves selectedTradable null, so the old index is kept and then
      // clamped.
      if (selectedIndex != -1 && selectedTradable != null)
      {
         // If the selected tradable has moved then adjust the selected line. If the selected tradable has been filtered
         // out then take no action.
         newSelectionIndex = indexOfTradable(selectedTradable);
         if (newSelectionIndex == -1)
         {
            newSelectionIndex = selectedIndex;
         }
      }
      // With a selection of -1 this picks row 0, so any adjust selects the first row; with an
      // empty list size-1 gives -1, which clears the selection.
      if (newSelectionIndex < 0)
      {
         newSelectionIndex = 0;
      }
      if (newSelectionIndex >= size)
      {
         newSelectionIndex = size - 1;
      }
      setSelectedIndex(newSelectionIndex);
   }

   /**
    * Moves the selected tradable.
    * @param up - <code>true</code> to move the selected tradable up, <code>false</code> to move it down.
    */
   protected void moveSelectedTradable(boolean up)
   {
      if (selectedIndex == -1)
      {
         return;
      }
      boolean updateStates = false;
      int selectedTradableIndex = -1;
      // Position in allTradables, which differs from selectedIndex when rows are hidden or blank
      // lines are present.
      int tradableCount = allTradables.getSize();
      if (selectedTradable != null)
      {
         for (int i = 0; i < tradableCount; i++)
         {
            if (selectedTradable == allTradables.getElementAt(i))
            {
               selectedTradableIndex = i;
               break;
            }
         }
      }
      int itemCount = visibleTradables.getSize();
      if (up && selectedIndex > 0)
      {
         int selectedIndexBak = selectedIndex - 1;
         Tradable tradableBak = selectedTradable;
         visibleTradables.removeElementAt(selectedIndexBak + 1);
         visibleTradables.insertElementAt(tradableBak, selectedIndexBak);
         selectedTradable = tradableBak;
         selectedIndex = selectedIndexBak;
         if (selectedTradable != null)
         {
            // Moves the tradable in allTradables before the nearest earlier accepted tradable, so
            // after refiltering it keeps its new visible position. Example: all = [A,x,B] with x
            // hidden and B selected; B goes to index 0, giving [B,A,x].
            for (int i = selectedTradableIndex - 1; i >= 0; i--)
            {
               if (filteringComponent == null || filteringComponent.accepts((Tradable) allTradables.getElementAt(i)))
               {
                  allTradables.removeElementAt(selectedTradableIndex);
                  allTradables.insertElementAt(selectedTradable, i);
                  break;
               }
            }
         }
         // Selection is updated directly rather than through setSelectedIndex, so no property
         // change event fires for a move.
         selectionModel.setSelectionInterval(selectedIndexBak, selectedIndexBak);
         updateStates = true;
      }
      else if (!up && selectedIndex < itemCount - 1)
      {
         int selectedIndexBak = selectedIndex + 1;
         Tradable tradableBak = selectedTradable;
         visibleTradables.removeElementAt(selectedIndexBak - 1);
         visibleTradables.insertElementAt(tradableBak, selectedIndexBak);
         selectedTradable = tradableBak;
         selectedIndex = selectedIndexBak;
         if (selectedTradable != null)
         {
            // Mirror of the upward case: reinserting at i after removing at the old index places
            // the tradable just after the next accepted tradable.
            for (int i = selectedTradableIndex + 1; i < tradableCount; i++)
            {
               if (filteringComponent == null || filteringComponent.accepts((Tradable) allTradables.getElementAt(i)))
               {
                  allTradables.removeElementAt(selectedTradableIndex);
                  allTradables.insertElementAt(selectedTradable, i);
                  break;
               }
            }
         }
         selectionModel.setSelectionInterval(selectedIndexBak, selectedIndexBak);
         updateStates = true;
      }
      if (updateStates)
      {
         updateActionStates();
      }
   }

   /**
    * Returns the visible index of the specified tradable.
    * @param tradable - The tradable to search for.
    * @return The index of the specified tradable in the currently visible tradables list or -1 if the tradable was not
    * found.
    */
   protected int indexOfTradable(Tradable tradable)
   {
      int count = visibleTradables.getSize();
      for (int i = 0; i < count; i++)
      {
         if (tradable == visibleTradables.getElementAt(i))
         {
            return i;
         }
      }
      return -1;
   }

   /**
    * Enables/disables the actions based on the state of the selection.
    */
   protected void updateActionStates()
   {
      BasicAction a;
      if (selectedIndex == -1)
      {
         // Nothing is selected.
         a = (BasicAction) actions.get(REMOVE_TRADABLE_ACTION);
         a.setEnabled(false);
         a = (BasicAction) actions.get(MOVE_TRADABLE_UP_ACTION);
         a.setEnabled(false);
         a = (BasicAction) actions.get(MOVE_TRADABLE_DOWN_ACTION);
         a.setEnabled(false);
      }
      else
      {
         // Something is selected.
         a = (BasicAction) actions.get(REMOVE_TRADABLE_ACTION);
         a.setEnabled(true);
         int itemCount = visibleTradables.getSize();
         // With a single row neither move is possible.
         if (itemCount > 1)
         {
            a = (BasicAction) actions.get(MOVE_TRADABLE_UP_ACTION);
            a.setEnabled(selectedIndex > 0);
            a = (BasicAction) actions.get(MOVE_TRADABLE_DOWN_ACTION);
            a.setEnabled(selectedIndex < itemCount - 1);
         }
         else
         {
            a = (BasicAction) actions.get(MOVE_TRADABLE_UP_ACTION);
            a.setEnabled(false);
            a = (BasicAction) actions.get(MOVE_TRADABLE_DOWN_ACTION);
            a.setEnabled(false);
         }
      }
   }

   /**
    * Action which removes the selected tradable.
    */
   private class RemoveTradableAction
      extends BasicAction
   {

      /**
       * Constructor.
       */
      RemoveTradableAction()
      {
         super(null, null, ImageLoader.loadImageFromBundle(bundle, "Remove_image"),
               bundle.getString("tt_remove"));
         // Each action opts out of proxy enabling so that updateActionStates alone drives its
         // enabled state.
         setProxyEnabled(false);
      }

      // Override methods from BasicAction.

      /**
       * Invoked when an action occurs.
       * @param e - The action event.
       */
      public void actionPerformed(ActionEvent e)
      {
         if (selectedIndex != -1)
         {
            removeTradableAt(selectedIndex);
         }
      }

   }

   /**
    * Action to add a blank line.
    */
   private class AddBlankLineAction
      extends BasicAction
   {
      AddBlankLineAction()
      {
         super(null, null, ImageLoader.loadImageFromBundle(bundle, "BlankLine_image"),
               bundle.getString("tt_blank"));
         setProxyEnabled(false);
      }

      public void actionPerformed(ActionEvent e)
      {
         insertBlankLine();
      }
   }

   /**
    * Action to move the selected tradable up in the list.
    */
   private class UpAction
      extends BasicAction
   {
      UpAction()
      {
         super(null, null, ImageLoader.loadImageFromBundle(bundle, "Up_image"), bundle.getString("tt_up"));
         setProxyEnabled(false);
      }

      public void actionPerformed(ActionEvent e)
      {
         moveSelectedTradable(true);
      }
   }

   /**
    * Action to move the selected tradable down in the list.
    */
   private class DownAction
      extends BasicAction
   {
      DownAction()
      {
         super(null, null, ImageLoader.loadImageFromBundle(bundle, "Down_image"), bundle.getString("tt_down"));
         setProxyEnabled(false);
      }

      public void actionPerformed(ActionEvent e)
      {
         moveSelectedTradable(false);
      }
   }

}
