package com.peltalor.generalgui.ui.comp;

import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.WindowFontUpdater;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.WindowPane;
import com.peltalor.swingext.guigrid.GUIGrid;
import com.peltalor.util.help.HelpAware;
import com.peltalor.util.help.HelpManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Base class for windows that handle help.
 *
 */
public abstract class HelpEnabledWindowPane extends WindowPane implements HelpAware {
  
  public HelpEnabledWindowPane() {
    HelpManager h = SessionContext.getSessionContext().getHelpHandler();
    if ( h != null ) {
      h.enableComponentHelp(this, getHelpId());
    }
  }
  /**
   * Children should override.
   */
  @Override
  public String getHelpId() {
    return "Default";
  }
  
  @Override
  public ManagedWindow getParentWindow() {
    ManagedWindow mw = null;
    String tname = getDefaultName();
    // Only a window whose default name differs from defaultName has a saved tool to rebuild from.
    if ( !defaultName.equalsIgnoreCase(tname) ) {
      // A tool has been saved for this window, so create an equivalent
      // ManagedWindow and apply this window's state to it by saving the state
      // in a transient Preferences node and loading it into the ManagedWindow.
      // Finally, remove the transient node from Preferences.
      mw = ToolBarModel.getInstance().findTool(tname).createWindow();
      // The transient node lets state pass through Preferences. On a BackingStoreException the
      // node is not removed, and the window returned may be partly loaded.
      Preferences p = Preferences.userRoot().node("tempState");
      try {
        saveState(p);
        mw.loadState(p);
        p.removeNode();
      }
      catch (BackingStoreException e) {
      }
      if ( mw != null ) {
        // Drop in the rest of this ManagedWindow's state from this window:
        mw.setLocked(isSelected2());
        mw.setModal(isMaximized());
        mw.setBounds3(getBoundsRect());
        // Some specific from the ManagedWindow interface:
        String t = mw.getTitle();
        if ( t == null ) {
          mw.setTitle(title);
        }
        mw.setIcon2(getDisplayIcon());
      }
    }
    
    return mw;
  }

  public void loadState(Preferences p) {
    super.loadState(p);
    if ( WindowFontUpdater.isTrackedWindow(this) ) {
      // The same font is passed as new and old, so only components already using the general font
      // are re-applied.
      applyFontChange(GUISettings.getGeneralSettings().getFont(),GUISettings.getGeneralSettings().getFont());
    }
  }
  
  /**
   * Applies the new font to all components whose font matches the old one.
   */
  public void applyFontChange(final Font newFont, final Font old) {
    applyFontTreeIfMatching(this,newFont,old);
  }
  
  /**
   * Sets the font on every node in the tree, with no matching or exclusions.
   */
  public void applyFontTree(final Component start, final Font newFont) {
    if ( start != null ) {
      start.setFont(newFont);
      
      if ( start instanceof Container ) {
        Component[] ch = ((Container)start).getComponents();
        if ( ch != null ) {
          for ( int i=0; i<ch.length; i++ ) {
            applyFontTree(ch[i],newFont);
          }
        }
      }
    }
  }

  /**
   * Change component's font, and descend the tree to change the fonts in all
   * children.  For a FontComparablePanel, do this ONLY if its current font
   * EXACTLY matches that passed as "match"; otherwise it and its children are
   * left unchanged.  FontUnchangeableComponents are never changed.
   */
  public void applyFontTreeIfMatching(final Component start, final Font newFont, final Font match) {
    if ( start != null ) {
      if ( start instanceof FontUnchangeableComponent ) {
        return;
      }
      // A non-matching FontComparablePanel stops the descent, so its children keep their fonts
      // even if they match.
      if ( start instanceof FontComparablePanel ) {
        if ( fontsMatch(start.getFont(),match) ) {
          start.setFont(newFont);
          if ( start instanceof GUIGrid ) {
            GUIGrid g = (GUIGrid)start;
            // GUIGrid holds its own size range, so both bounds are pinned to the new size or the
            // grid would clamp it.
            g.setFontSizes(newFont.getSize(),newFont.getSize());
            g.setFontNameAndStyle(newFont);
          }
        }
        else {
          return;
        }
      }
      else {
        start.setFont(newFont);
      }
      
      if ( start instanceof Container ) {
        Component[] ch = ((Container)start).getComponents();
        if ( ch != null ) {
          for ( int i=0; i<ch.length; i++ ) {
            applyFontTreeIfMatching(ch[i],newFont,match);
          }
        }
      }
    }
  }
  
  private boolean fontsMatch(Font f1, Font f2) {
    // Names are compared case-insensitively; a null on either side never matches.
    if ( f1 != null && f2 != null ) {
      if (
        f1.getSize() == f2.getSize() &&
        f1.getStyle() == f2.getStyle() &&
        f1.getName().equalsIgnoreCase(f2.getName())
      ) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Override to add help stuff.  Overriders must call to super.
   */
  @Override
  public void pack2() {
    // Help is unregistered before super.pack2 so it is removed while the window is still being
    // packed away.
    HelpManager h = SessionContext.getSessionContext().getHelpHandler();
    if ( h != null ) {
      h.disableHelp(this);
    }
    super.pack2();
  }
  
}
