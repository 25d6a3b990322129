/*
 * A desktop manager that keeps frames inside an optional rectangle in layered-pane coordinates.
 * Bounds changes go through clampBounds, which shifts a frame back inside and shrinks it only when
 * it is larger than the area. Dragging and resizing hide the frame and move one shared outline
 * panel on the drag layer; the end call copies the outline's bounds onto the frame, so each begin
 * call must be paired with its end call. Icons are placed in rows from the area's bottom-left,
 * avoiding other icons.
 */
package com.peltalor.generalgui.ui.trading;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

class TradingWindowDesktopManager extends DefaultDesktopManager {
    private static final Color BORDER_COLOR = Color.black;
    private static final int BORDER_THICKNESS = 2;
    private JLayeredPane layeredPane;      // parent of drag panel
    /**
     * Null means no limit: clampBounds then returns the request unchanged.
     */
    private Rectangle desktopBounds;
    /**
     * One outline panel serves both drag and resize gestures.
     */
    private JPanel dragPanel = new JPanel();
    private Cursor savedCursor;

    public TradingWindowDesktopManager()
    {
        dragPanel.setOpaque(false);
        dragPanel.setBorder(BorderFactory.
                            createLineBorder(BORDER_COLOR, BORDER_THICKNESS));
    }

    public void setDesktopBounds(Rectangle bounds, ArrayList managedFrames)
    {
        // Acts only when the rectangle changes, including a change back to null. Each frame is
        // re-set to its own bounds so clampBounds pulls it into the new area, while maximized
        // frames are stretched to fill it.
        if (desktopBounds == null && bounds != null || (desktopBounds != null && !desktopBounds.equals(bounds))) {
            desktopBounds = bounds;

            Rectangle loc;
            for (java.util.Iterator iter = managedFrames.iterator(); iter.hasNext();) {
                JInternalFrame frame = (JInternalFrame) iter.next();
                loc = frame.getBounds();
                if (frame.isMaximum() && desktopBounds != null) {
                    setBoundsForFrame(frame, desktopBounds.x, desktopBounds.y, desktopBounds.width, desktopBounds.height);
                } else {
                    setBoundsForFrame(frame, loc.x, loc.y, loc.width, loc.height);
                }
            }
        }

    }

    public void beginDraggingFrame(JComponent f)
    {
        Rectangle bounds = f.getBounds();
        dragPanel.setBounds(bounds);         // drag panel occupies width, height
        layeredPane = JLayeredPane.getLayeredPaneAbove(f);

        f.setVisible(false);                 // invisible cannot be dragged...
        layeredPane.add(dragPanel);          // ...so add drag panel to each drag
        layeredPane.setLayer(dragPanel, JLayeredPane.DRAG_LAYER.intValue());
        layeredPane.setVisible(true);
    }

    public void dragFrame(JComponent f, int newX, int newY)
    {
        // drag panel tracks component, at same width, height
        Dimension size = dragPanel.getSize();
        // Routed through setBoundsForFrame so the outline itself is clamped; its size stays what
        // beginDraggingFrame gave it.
        setBoundsForFrame(dragPanel, newX, newY, size.width, size.height);
    }

    public void endDraggingFrame(JComponent f)
    {
        Rectangle bounds = dragPanel.getBounds();

        // The outline is removed before the frame reappears at the outline's bounds.
        layeredPane.remove(dragPanel);       // release drag panel
        f.setBounds(bounds);
        f.setVisible(true);                  // make visible again
    }

    public void beginResizingFrame(JComponent f, int direction)
    {
        // The cursor is read before and after super; the one present after super is copied to the
        // outline so it shows while the frame is hidden.
        savedCursor = f.getCursor();
        super.beginResizingFrame(f, direction);
        Cursor cursor = f.getCursor();
        Rectangle bounds = f.getBounds();
        dragPanel.setBounds(bounds);
        layeredPane = JLayeredPane.getLayeredPaneAbove(f);

        f.setVisible(false);                 // invisible cannot be dragged...
        layeredPane.add(dragPanel);          // ...so add drag panel to each drag
        layeredPane.setLayer(dragPanel, JLayeredPane.DRAG_LAYER.intValue());
        dragPanel.setVisible(true);
        dragPanel.setCursor(cursor);
    }

    public void resizeFrame(JComponent f, int newX, int newY,
                            int newWidth, int newHeight)
    {
        // Do not allow resizing below the minimum size
        Dimension min = dragPanel.getMinimumSize();
        if (newWidth < min.width) {
            newWidth = min.width;
        }

        if (newHeight < min.height) {
            newHeight = min.height;
        }

        setBoundsForFrame(dragPanel, newX, newY, newWidth, newHeight);
    }

    public void endResizingFrame(JComponent f)
    {
        Rectangle bounds = dragPanel.getBounds();
        // The outline gets the earlier cursor back so a later drag does not keep the resize
        // cursor.
        dragPanel.setCursor(savedCursor);
        layeredPane.remove(dragPanel);
        f.setBounds(bounds);
        f.setVisible(true);
    }

    // Constrain maximized frames to our bounds, if set:

    public void maximizeFrame(javax.swing.JInternalFrame f)
    {
        // When an area is set it replaces the size super chose.
        super.maximizeFrame(f);
        if (desktopBounds != null) {
            setBoundsForFrame(f, desktopBounds.x, desktopBounds.y, desktopBounds.width, desktopBounds.height);
        }
    }

    /**
     * Searches for a free icon slot: start at the area's bottom-left, test against every other
     * frame's or icon's bounds, and on a clash step right by the clashing icon's width. E.g. area
     * (0,0,400,300) with 100x30 icons: the first try is (0,270); if another icon sits there, the
     * next is (100,270).
     */
    protected Rectangle getBoundsForIconOf(JInternalFrame f)
    {
        JInternalFrame.JDesktopIcon icon = f.getDesktopIcon();
        Dimension iconSize = icon.getPreferredSize();
        // The amount of room an icon can take

        Container c = f.getParent();
        // Without a parent nothing can clash, so the icon goes to the area's top-left, or the
        // origin when no area is set.
        if (c == null) {
            return desktopBounds != null ? new Rectangle(desktopBounds.x, desktopBounds.y,
                    iconSize.width, iconSize.height) :
                    new Rectangle(0, 0, iconSize.width, iconSize.height);
        }

        Rectangle parentBounds = desktopBounds == null ? c.getBounds() : desktopBounds;

        Component[] components = c.getComponents();

        JInternalFrame.JDesktopIcon currentIcon = null;
        Rectangle desktopIconBounds = null;

        int x = parentBounds.x;
        // Bottom row: the icon's top edge is one icon height above the area's bottom.
        int y = (parentBounds.y + parentBounds.height) - iconSize.height;
        int w = iconSize.width;
        int h = iconSize.height;
        boolean found = false;

        while (!found) {
            desktopIconBounds = new Rectangle(x, y, w, h);
            found = true;
            for (int i = 0; i < components.length; i++) {
                if (components[i] instanceof JInternalFrame) {
                    currentIcon = ((JInternalFrame) components[i]).getDesktopIcon();
                } else if (components[i] instanceof JInternalFrame.JDesktopIcon) {
                    currentIcon = (JInternalFrame.JDesktopIcon) components[i];
                } else {
                    continue;
                }

                // The frame's own icon is skipped so it does not block itself.
                if (!currentIcon.equals(icon) &&
                    desktopIconBounds.intersects(currentIcon.getBounds())) {
                    found = false;
                    break;
                }
            }

            // No icons on the desktop, so we are done

            if (currentIcon == null) {
                // Reached only when the container holds no frames or icons.
                return desktopIconBounds;
            }

            x += currentIcon.getBounds().width;
            // When the next slot would pass the area's width, restart at x = 0 one row higher.
            if (x + w > parentBounds.width) {
                x = 0;
                y -= h;
            }
        }

        return desktopIconBounds;
    }

    public void setBoundsForFrame(JComponent f, int newX, int newY,
                                  int newWidth, int newHeight)
    {
        // Every frame bounds change, and every outline move, is clamped here.
        Rectangle r = clampBounds(newX, newY, newWidth, newHeight);

        // Change bounds
        super.setBoundsForFrame(f, r.x, r.y, r.width, r.height);
    }

    /**
     * Clamps against left/top, then right/bottom: a rectangle running past the far edge is shifted
     * back, and only if that pushes it past the near edge is it pinned and shrunk. E.g. area
     * (10,10,200,100): request (150,20,100,50) has 250 >= 210, so x becomes 110; request
     * (0,20,300,50) gets x 10, then -90, so x is pinned at 10 and width becomes 200.
     */
    Rectangle clampBounds(int newX, int newY, int newWidth, int newHeight)
    {
        if (desktopBounds != null) {

            if (newX < desktopBounds.x) {
                newX = desktopBounds.x;
            }
            if (newY < desktopBounds.y) {
                newY = desktopBounds.y;
            }

            if (newX + newWidth >= desktopBounds.x + desktopBounds.width) {
                newX = desktopBounds.x + desktopBounds.width - newWidth;
                if (newX < desktopBounds.x) {
                    newX = desktopBounds.x;
                    newWidth = desktopBounds.x + desktopBounds.width - newX;
                }
            }

            if (newY + newHeight >= desktopBounds.y + desktopBounds.height) {

                newY = desktopBounds.y + desktopBounds.height - newHeight;
                if (newY < desktopBounds.y) {
                    newY = desktopBounds.y;
                    newHeight = desktopBounds.y + desktopBounds.height - newY;
                }
            }
        }

        return new Rectangle(newX, newY, newWidth, newHeight);
    }

}
