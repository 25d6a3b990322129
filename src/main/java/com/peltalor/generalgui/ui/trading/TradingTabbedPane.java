/*
 * A tabbed pane that keeps a list beside its tabs and exchanges a slot with its tab when selection
 * moves, so the live page sits in its tab only while selected. A list entry may be a class name,
 * instantiated on first selection; saved preferences and a delayed font are applied to a page as
 * it is swapped in. Selection changes are also sent to a desktop pane as a group and, for
 * popup-hosting pages, an anchor rectangle. Preferences go into child nodes named after each
 * page's getName().
 */
package com.peltalor.generalgui.ui.trading;

import com.peltalor.generalgui.ui.comp.CompUtils;
import com.peltalor.generalgui.ui.shared.PopupHost;
import com.peltalor.util.Disposable;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.Utils;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

public class TradingTabbedPane extends JTabbedPane implements PreferencesStateful, Disposable {

    private static Logger logger = org.apache.log4j.Logger.getLogger(TradingTabbedPane.class);

    // All components:  either pages (JComponents) or names (Strings)
    private ArrayList components = new ArrayList();

    /**
     * Names of pages whose stored preferences have not yet been applied; a name is removed the
     * first time its page is swapped in.
     */
    private HashMap pendingStates;
    /**
     * Node given to loadState; each page's state is looked up in the child node named after that
     * page.
     */
    private Preferences statePreferences;
    /**
     * Index whose list slot and tab are currently exchanged, or -1; that exchange is undone before
     * another index is swapped in.
     */
    private int activeIndex = -1;
    private TradingWindowDesktopPane desktopPane;

    public TradingTabbedPane()
    {
        setName("TradingTabbedPane");
    }

    public void insertTab(String title, Icon icon, Component component, String tip, int index)
    {
        // The list stays index-aligned with the tabs; both start out holding the same object.
        components.add(index, component);
        super.insertTab(title, icon, component, tip, index);
    }

    public void setSelectedIndex(int index)
    {
        Component tempComp;
        // Re-selecting the active index skips all swapping but still reaches super and the desktop
        // update below.
        if (index != activeIndex) {
            // Undo the previous exchange first: the tab gets back what the list held, and the list
            // takes the page that was shown.
            if (activeIndex != -1) {
                tempComp = getComponentAt(activeIndex);
                JComponent storedComp = (JComponent) components.get(activeIndex);
                components.set(activeIndex, tempComp);
                setComponentAt(activeIndex, storedComp);
            }

            Object tempObj = (index == -1) ? null : components.get(index);
            if (tempObj instanceof String) {
                // Lazy component switcheroo.

                try {

                    // The named class needs a public no-argument constructor and must be a
                    // JComponent; any failure, including the cast, lands in the catch below.
                    JComponent comp = (JComponent) Class.forName((String) tempObj).newInstance();

                    CompUtils.applyFontRecursively(comp, getFont());

                    tempObj = comp;
                } catch (Throwable t) {
                    // On failure the tab gets an empty component whose setVisible always passes
                    // false, so it shows nothing instead of throwing.
                    logger.error(t);
                    // Placeholder that never becomes visible
                    tempObj = new JComponent() {
                        public void setVisible(boolean cond)
                        {
                            super.setVisible(false);
                        }
                    };
                }
            }

            if (tempObj instanceof JComponent) {
                // Do the following before putting the new component onto the JTabbedPane:

                // State loading...

                try {
                    String name = ((JComponent) tempObj).getName();
                    // State is applied only after loadState has set up both the node and the
                    // pending map, and only for named pages still pending.
                    if (name != null && pendingStates != null && statePreferences != null && pendingStates.get(name) != null) {
                        if (statePreferences.nodeExists(name)) {
                            Preferences node = statePreferences.node(name);
                            if (tempObj instanceof PreferencesStateful) {
                                ((PreferencesStateful) tempObj).loadState(node);
                            }
                            Utils.loadState((JComponent) tempObj, node);
                        }
                        // Removed even when no child node exists, so each page is tried once per
                        // pending map.
                        pendingStates.remove(name);
                    }
                } catch (BackingStoreException bse) {
                }
                // Now do the switchahoo...

                components.set(index, getComponentAt(index));
                // The list has just taken what the tab was showing; saveState relies on this when
                // it reads the selected page from the tab instead of the list.
                setComponentAt(index, (JComponent) tempObj);

                // Some properties follow around the component...

                Font delayedFont = (Font) ((JComponent) tempObj).getClientProperty("DelayedFont");
                // A font set while this page was unselected is applied now and cleared, so it is
                // applied once.
                if (delayedFont != null) {
                    ((JComponent) tempObj).putClientProperty("DelayedFont", null);
                    CompUtils.applyFontRecursively(((JComponent) tempObj), delayedFont);
                }
            }

            activeIndex = index;
        }

        super.setSelectedIndex(index);

        if (desktopPane != null) {
            // The desktop pane compares groups with ==, so a frame shows only if it was added with
            // the very object passed here.
            Integer newCached = (index == -1) ? null : Utils.getCachedInteger(index);
            desktopPane.setGroup(newCached);
            if (index != -1) {
                Component comp = getComponentAt(index);
                if (comp instanceof PopupHost) {
                    desktopPane.setAnchor(comp, ((PopupHost) comp).getPopupBounds());
                }
            }
        }
    }

    public void setFont(Font font)
    {

        super.setFont(font);
        // components is null if the superclass constructor calls setFont before field initializers
        // run, and again after dispose.
        if (components != null) {
            int index = getSelectedIndex();
            int size = components.size();
            for (int i = 0; i < size; i++) {
                // The selected slot is skipped because the list holds the swapped-out object
                // there, not the live page.
                if (i != index) {
                    Object tempObj = components.get(i);
                    if (tempObj instanceof JComponent) {
                        ((JComponent) tempObj).putClientProperty("DelayedFont", font);
                    }
                }
            }
        }
    }

    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        if (desktopPane != null) {
            // Lays out synchronously so the page's popup bounds reflect the new size before they
            // become the anchor.
            invalidate();
            validate();
            Component comp = getComponentAt(getSelectedIndex());
            if (comp instanceof PopupHost) {
                desktopPane.setAnchor(comp, ((PopupHost) comp).getPopupBounds());
            }
        }
    }

    public void saveState(java.util.prefs.Preferences node) throws java.util.prefs.BackingStoreException
    {
        int index = getSelectedIndex();
        node.putInt("selectedTab", index);
        int size = components.size();
        for (int i = 0; i < size; i++) {
            Object tempObj = components.get(i);
            // The selected index holds what the tab held before the swap, not the live page, so the
            // live page is read from the tab.
            if (i == index) {
                tempObj = getComponentAt(i);
            }
            if (tempObj instanceof JComponent) {
                String name = ((JComponent) tempObj).getName();
                if (tempObj instanceof PreferencesStateful) {
                    ((PreferencesStateful) tempObj).saveState(node.node(name));
                }
                Utils.saveState((JComponent) tempObj, node.node(name));
            }
        }

        if (pendingStates != null) {
            Object tempKey;
            for (java.util.Iterator iter = pendingStates.keySet().iterator(); iter.hasNext();) {
                tempKey = iter.next();
                pendingStates.get(tempKey);
            }
        }
    }

    public void loadState(java.util.prefs.Preferences node) throws java.util.prefs.BackingStoreException
    {
        // Stored before selecting so the selection can look pages up under this node.
        statePreferences = node;
        int initialTab = node.getInt("selectedTab", 0);
        setSelectedIndex(initialTab);

        // Node corresponding to currently visible tab.
        String initialName = null;
        if (initialTab != -1) {
            initialName = getSelectedComponent().getName();
        }

        pendingStates = new HashMap();

        String[] childNames = node.childrenNames();
        for (int i = 0; i < childNames.length; i++) {
            String childName = childNames[i];
            if (!childName.equals(initialName)) {
            }
        }
    }

    public void dispose()
    {
        Object tempObj;
        // Only list entries are disposed; for the selected tab that is the object swapped out, not
        // the shown page. Afterwards components is null, which setFont checks for.
        for (java.util.Iterator iter = components.iterator(); iter.hasNext();) {
            tempObj = iter.next();
            if (tempObj instanceof Disposable) {
                ((Disposable) tempObj).dispose();
            }
        }
        components.clear();
        components = null;
    }

}
