/*
 * Reorders the tabs of a JTabbedPane by mouse drag. A press records the tab under the pointer.
 * Drags outline the tab under the pointer and switch between the drop and no-drop cursors. A
 * release over a different tab moves the tab there, selects it and tells the owning component.
 * pressedIndex and dropTargetIndex hold the shared state, use -1 for unset and are reset on every
 * release.
 */
package com.peltalor.generalgui.ui.tabbing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * Lets the user move the tabs of our tabbed Components by dragging them.
 */

public class TabMoveHandler
    extends MouseAdapter
    implements MouseMotionListener {
  /**
   * Index of the tab the drag started on, or -1 when the press missed every tab or no press is
   * active.
   */
  int pressedIndex = -1;
  private int dropTargetIndex = -1;
  private JTabbedPane tabbedPane;
  private TabbableComponent tabbableComponent;
  private Cursor defaultCursor;
  private Cursor copyDropCursor;
  private Cursor copyNoDropCursor;
  private static final int THICK_STROKE_SIZE = 2;

  /**
   * Registers itself for mouse and motion events on the pane, so construction alone makes the tabs
   * draggable.
   */
  public TabMoveHandler(JTabbedPane tabbedPanex,
                        TabbableComponent tabComponent) {
    tabbedPane = tabbedPanex;
    tabbableComponent = tabComponent;
    tabbedPane.addMouseListener(this);
    tabbedPane.addMouseMotionListener(this);
  }

  public void mousePressed(MouseEvent e) {
    // A popup-trigger press leaves pressedIndex as it was, which is -1 after any earlier release.
    if (!e.isPopupTrigger()) {
      pressedIndex = ((JTabbedPane) e.getSource()).indexAtLocation(e.getX(),
          e.getY());
    }
    dropTargetIndex = -1;
  }

  public void mouseReleased(MouseEvent e) {
    if (!e.isPopupTrigger()) {
      int targetIdx = tabbedPane.indexAtLocation(e.getX(), e.getY());
      // Dropping a tab on itself, or pressing or releasing off the tabs, moves nothing.
      if (pressedIndex != -1 && targetIdx != -1 && pressedIndex != targetIdx) {
        moveTab(pressedIndex, targetIdx);
        tabbedPane.setSelectedIndex(targetIdx);
      }
    }
    pressedIndex = -1;
    dropTargetIndex = -1;
    clearDropIndicator(tabbedPane);
    resetCursor();
  }

  public void mouseDragged(MouseEvent e) {
    if (pressedIndex != -1) {
      int targetIdx = tabbedPane.indexAtLocation(e.getX(), e.getY());

      //change the index where the drop indicator gets drawn
      if (targetIdx != -1 && targetIdx != dropTargetIndex) {
        clearDropIndicator(tabbedPane);
        dropTargetIndex = targetIdx;
      }
      if (dropTargetIndex != -1 && dropTargetIndex != pressedIndex) {
        drawDropIndicator(tabbedPane);
      }

      // Off the tabs, dropTargetIndex keeps the last tab, so that tab's area is repainted here and
      // can still be cleared on release.
      if (targetIdx == -1) { // show the drag has been rejected
        showNoDropCursor();
        clearDropIndicator(tabbedPane);
      }
      else {
        showCopyDropCursor();
      }
    }
  }

  private Cursor getCopyDropCursor() {
    // A null desktop property is not cached, so the lookup repeats on the next call.
    if (copyDropCursor == null) {
      copyDropCursor = (Cursor) Toolkit.getDefaultToolkit().
          getDesktopProperty("DnD.Cursor.CopyDrop");
    }
    return copyDropCursor;
  }

  private Cursor getCopyNoDropCursor() {
    if (copyNoDropCursor == null) {
      copyNoDropCursor = (Cursor) Toolkit.getDefaultToolkit().
          getDesktopProperty("DnD.Cursor.CopyNoDrop");
    }
    return copyNoDropCursor;
  }

  private Cursor getDefaultCursor() {
    if (defaultCursor == null) {
      defaultCursor = Cursor.getDefaultCursor();
    }
    return defaultCursor;

  }

  private void resetCursor() {
    Cursor cursor = getDefaultCursor();
    if (tabbedPane.getCursor() != cursor) {
      tabbedPane.setCursor(cursor);
    }
  }

  private void showNoDropCursor() {
    Cursor cursor = getCopyNoDropCursor();
    if (tabbedPane.getCursor() != cursor) {
      tabbedPane.setCursor(cursor);
    }
  }

  private void showCopyDropCursor() {
    Cursor cursor = getCopyDropCursor();
    if (tabbedPane.getCursor() != cursor) {
      tabbedPane.setCursor(cursor);
    }
  }

  /**
   * clear a drawing left behind from the user's drag.
   */
  private void clearDropIndicator(JTabbedPane tabbedPane) {
    if (dropTargetIndex == -1) {
      return;
    }

    Rectangle bounds = tabbedPane.getUI().getTabBounds(tabbedPane,
        dropTargetIndex);
    // The repaint area reaches three pixels past each side to cover the two-pixel outline; a tab
    // at (10, 0) sized 80x20 repaints (7, -3, 86, 26).
    tabbedPane.repaint(new Rectangle(bounds.x - 3,
                                     bounds.y - 3,
                                     bounds.width + 6,
                                     bounds.height + 6));
  }

  /**
   * draw an indication of where the drag would place the tab
   */
  private void drawDropIndicator(JTabbedPane tabbedPane) {
    Rectangle bounds = tabbedPane.getUI().getTabBounds(tabbedPane,
        dropTargetIndex);
    // Draws straight onto the pane's graphics outside any paint method, so the next repaint of
    // that area removes the outline.
    Graphics g = tabbedPane.getGraphics();
    g.setColor(Color.BLACK);

    Graphics2D g2D = (Graphics2D) g;
    g2D.setStroke(new BasicStroke((float) THICK_STROKE_SIZE));
    g2D.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
  }

  public void mouseExited(MouseEvent e) {
    // Leaving the pane drops the outline but keeps pressedIndex, so a drag that comes back can
    // still complete.
    clearDropIndicator( (JTabbedPane) e.getSource());
    dropTargetIndex = -1;
  }

  /**
   * Physically does the movement.
   */
  private void moveTab(int from, int to) {
    // all data belonging to the fromTab
    Component componentAt = tabbedPane.getComponentAt(from);
    // Every per-tab property is read before removal, because remove discards the tab along with
    // them.
    String titleAt = tabbedPane.getTitleAt(from);
    Icon iconAt = tabbedPane.getIconAt(from);
    Icon disabledIcon = tabbedPane.getDisabledIconAt(from);
    String tipAt = tabbedPane.getToolTipTextAt(from);
    boolean enabledAt = tabbedPane.isEnabledAt(from);
    int keyAt = tabbedPane.getMnemonicAt(from);
    int mnemonicAt = tabbedPane.getDisplayedMnemonicIndexAt(from);
    Color foreAt = tabbedPane.getForegroundAt(from);
    Color backAt = tabbedPane.getBackgroundAt(from);

    // remove fromTab
    tabbedPane.remove(from);

    // insert data from fromTab to toTab
    tabbedPane.insertTab(titleAt, iconAt, componentAt, tipAt, to);
    // insertTab takes only title, icon, component and tip, so the other properties are restored
    // here. The target index applies after removal: moving tab 1 to 3 in A B C D E gives A C D B
    // E.
    tabbedPane.setDisabledIconAt(to, disabledIcon);
    tabbedPane.setEnabledAt(to, enabledAt);
    tabbedPane.setMnemonicAt(to, keyAt);
    tabbedPane.setDisplayedMnemonicIndexAt(to, mnemonicAt);
    tabbedPane.setForegroundAt(to, foreAt);
    // The owning component is told with the same from and to indices after the pane already shows
    // the new order.
    tabbedPane.setBackgroundAt(to, backAt);

    // fire the update, the tabbed component will sort out this moving business
    tabbableComponent.moveTab(from, to);
  }

}
