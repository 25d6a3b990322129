/*
 * Keeps floating child windows grouped by tab number and stores them in Preferences. loadState
 * reads the "floatingChildren" node, rebuilds each child through createChild from its saved class
 * name and tab, loads the child's own state and then attaches it to this window. saveState
 * rewrites that node from the map. attachToParent puts a listener on the parent so that closing
 * the parent makes the child try to close, and iconifying the parent locks the child.
 * detachFromParent removes the child from the parent's map and drops that listener.
 */
package com.peltalor.swingext.desktop;

import java.awt.Color;
import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

import com.peltalor.util.font.DisplayScaling;

public abstract class AbstractManagedWindow extends JPanel implements ManagedWindow
{
  private static final long serialVersionUID = 3187703386775211857L;
  /**
   * Computed once, when the class loads.
   */
  public static final boolean IS_4K_DISPLAY = DisplayScaling.is4KDisplay();
  /**
   * Static, so one setting applies to every instance; isQueryOnCloseRequired reads it.
   */
  private static boolean queryOnCloseRequired = false;

  private ManagedWindow parentWindow;
  private FloatingParentListener parentListener;

  private static final Logger logger = Logger.getLogger(AbstractManagedWindow.class);

  private static final String WINDOW_CLASS_KEY = "class";
  private static final String WINDOW_TAB_NUMBER = "tabNumber";
  private static final String WINDOW_STATE_KEY = "state";
  /**
   * Child lists keyed by tab number, each list in attach order; getLayeredWindows hands out this
   * live map, so outside changes reach saveState.
   */
  private Map<Integer, List<ManagedWindow>> floatingChildren = new HashMap<Integer, List<ManagedWindow>>();
  private boolean active;
  private Object content;

  public static void setQueryOnCloseRequired(boolean queryOnCloseRequired)
  {
    AbstractManagedWindow.queryOnCloseRequired = queryOnCloseRequired;
  }

  public boolean isQueryOnCloseRequired()
  {
    return queryOnCloseRequired;
  }

  public AbstractManagedWindow(LayoutManager layout)
  {
    super(layout);
  }

  public boolean isCloseable()
  {
    return true;
  }

  public abstract void setDocked(boolean b);

  /**
   * Child nodes are named by their save index; entries without a class key are skipped. A failure
   * on one child is logged, and the remaining children still load. Each child loads its state
   * before it joins this window's map.
   */
  public void loadState(Preferences prefs) throws BackingStoreException
  {
    if (prefs.nodeExists("floatingChildren"))
    {
      Preferences childPrefs = prefs.node("floatingChildren");
      String[] childIndexes = childPrefs.childrenNames();
      for (String childIndex : childIndexes)
      {
        Preferences p2 = childPrefs.node(childIndex);
        String childClass = p2.get(WINDOW_CLASS_KEY, null);
        if (childClass != null)
        {
          // -1 when no tab number was stored.
          int tab = p2.getInt(WINDOW_TAB_NUMBER, -1);
          try
          {
            @SuppressWarnings({"rawtypes","unchecked"})
            ManagedWindow child = createChild(tab, Class.forName(childClass));
            child.loadState(p2.node(WINDOW_STATE_KEY));
            if (child instanceof AbstractManagedWindow)
              ((AbstractManagedWindow)child).attachToParent(tab, this);
          }
          catch (Exception ex)
          {
            logger.warn("Cold not load floating child", ex);
          }
        }
      }
    }
  }

  /**
   * Returns null here; subclasses override it to build a child of the given class for the given
   * tab.
   */
  protected ManagedWindow createChild(int nTab, @SuppressWarnings("rawtypes") Class c)
  {
    return null;
  }

  /**
   * The old node is removed first so removed children leave no entries. ix runs across all tabs,
   * so node names stay unique: tab 0 with two children and tab 2 with one give nodes 0 and 1, then
   * 2. Tab order follows HashMap iteration.
   */
  public void saveState(Preferences prefs) throws BackingStoreException
  {
    if (prefs.nodeExists("floatingChildren"))
      prefs.node("floatingChildren").removeNode();
    if (floatingChildren.size() > 0)
    {
      Preferences childPrefs = prefs.node("floatingChildren");      
      int ix = 0;
      for (int tab : floatingChildren.keySet())
      {       
       for (ManagedWindow child : floatingChildren.get(tab))
       {
          Preferences p2 = childPrefs.node(Integer.toString(ix++));
          p2.put(WINDOW_CLASS_KEY, child.getClass().getName());
          p2.putInt(WINDOW_TAB_NUMBER, tab);
          child.saveState(p2.node(WINDOW_STATE_KEY));
        }
      }
    }
  }

  @Override
  public abstract boolean tryClose(boolean force);

  public abstract void setLocked(boolean locked);
  @Override
  public void setLayer(int nLayer) {}

  @Override
  public Object getAttribute(boolean skipFirstItem) {
	  return content; 
  }
  
  @Override
  public void refreshContent() {}

  public void addChild2(ManagedWindow w)
  {
    attachToParent(w.getIndex(), w);
  }

  /**
   * Each call registers a new listener on the parent; the 3-pixel black border marks the window as
   * floating.
   */
  public void attachToParent(int nTab, ManagedWindow windowParent)
  {
    this.parentWindow = windowParent;
    parentListener = new FloatingParentListener();
    windowParent.addListener3(parentListener);
    setDocked(windowParent == null);
    if (windowParent instanceof AbstractManagedWindow)
      ((AbstractManagedWindow)windowParent).addChildToTab(nTab, this);

    setBorder(BorderFactory.createLineBorder(Color.BLACK, 3));
  }

  @Override
  public Component getComponent() {
	  return null; 
 }
  public int getIndex()
  {
    return -1;
  }

  /**
   * Scans the parent's tab lists and stops at the first list that held this window, so the
   * listener is removed once; the cast throws if the parent is not an AbstractManagedWindow.
   */
  protected void detachFromParent()
  {
    if (parentWindow != null)
    {
      Map<Integer, List<ManagedWindow>> tabToChildren =
        ((AbstractManagedWindow)parentWindow).floatingChildren;
      for (Integer nTab : tabToChildren.keySet())
        if (tabToChildren.get(nTab).remove(this))
        {
          parentWindow.removeListener3(parentListener);
          return;
        }
    }
  }

  /**
   * Creates the list for a tab when its first child arrives.
   */
  private void addChildToTab(int nTab, ManagedWindow child)
  {
    List<ManagedWindow> tabChildren = floatingChildren.get(nTab);
    if (tabChildren == null)
    {
      tabChildren = new ArrayList<ManagedWindow>();
      floatingChildren.put(nTab, tabChildren);
    }
    tabChildren.add(child);
  }

  /**
   * Links the child to its parent: a closed parent makes the child try a non-forced close, iconify
   * locks it, deiconify unlocks it, and other events are ignored.
   */
  private class FloatingParentListener implements WindowListener
  {
    public void windowOpened(WindowEvent e)
    {
    }
    public void windowClosing(WindowEvent e)
    {
    }
    public void windowClosed(WindowEvent e)
    {
      tryClose(false);
    }
    public void windowIconified(WindowEvent e)
    {
      setLocked(true);      
    }
    public void windowDeiconified(WindowEvent e)
    {
      setLocked(false);      
    }
    public void windowActivated(WindowEvent e)
    {
    }
    public void windowDeactivated(WindowEvent e)
    {
    }
  }

  public Map<Integer, List<ManagedWindow>> getLayeredWindows()
  {
    return floatingChildren;
  }

  public boolean hasParent()
  {
    return parentWindow != null;
  }

  public void setActive(boolean b)
  {
    active = b;    
  }

  @Override
  public boolean isUndecorated()
  {
    return active;
  }
}
