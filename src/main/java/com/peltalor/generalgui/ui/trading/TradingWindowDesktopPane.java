/*
 * A desktop pane whose frames are not its own children: each is tagged with the group given as its
 * add constraint and placed in the root container's layered pane on the palette layer. Only frames
 * whose group is the current group, by reference, are visible. An anchor component and rectangle,
 * converted into layered-pane coordinates, become the manager's limiting area.
 */
package com.peltalor.generalgui.ui.trading;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.DesktopManager;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

class TradingWindowDesktopPane extends JDesktopPane {


    private static final String GROUP_PROPERTY = "PaneGroupProperty";
    private static final String LOCATION_PROPERTY = "PaneLocationProperty";
    private static final String ICON_PROPERTY = "PaneIconProperty";
    private static final String KEY_PROPERTY = "PaneKeyProperty";
    private static final int FRAMES_LAYER = JLayeredPane.PALETTE_LAYER;

    /**
     * Frames added through addImpl; FrameCloseListener removes a frame from here when it closes.
     */
    ArrayList frames = new ArrayList();

    TradingWindowDesktopManager manager = new TradingWindowDesktopManager();

    private RootPaneContainer rootContainer;
    private Object currentGroup;
    private Component anchorComponent;
    private Rectangle anchorBounds;

    TradingWindowDesktopPane()
    {
        super();

        // super is called directly because this class's own setDesktopManager ignores every call.
        super.setDesktopManager(manager);
        setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
    }

    /**
     * Ignored so the clamping manager stays in place; PaneInternalFrame reads pane.manager
     * directly.
     */
    public void setDesktopManager(DesktopManager newManager)
    {
        //You're not allowed to change the desktopManager
    }

    public void setAnchor(Component comp, Rectangle rect)
    {
        anchorComponent = comp;
        anchorBounds = rect;
        if (rootContainer != null) {
            updateManagerBounds();
        }
    }

    public void setGroup(Object newGroup)
    {
        if (rootContainer != null) {
            // Groups compare by reference: two equal but distinct Integers count as different
            // groups.
            if (newGroup != currentGroup) {

                for (java.util.Iterator iter = frames.iterator(); iter.hasNext();) {
                    JInternalFrame frame = (JInternalFrame) iter.next();
                    Object frameGroup = frame.getClientProperty(GROUP_PROPERTY);
                    frame.setVisible(newGroup == frameGroup);
                    if (frame.isIcon()) {
                        frame.getDesktopIcon().setVisible(newGroup == frameGroup);
                    }
                }
            }
        }
        currentGroup = newGroup;
    }

    protected void addImpl(Component c, Object constraints, int index)
    {
        // The constraint is required and becomes the frame's group; any other add throws.
        if (constraints != null && c instanceof JInternalFrame) {
            ((JInternalFrame) c).putClientProperty(GROUP_PROPERTY, constraints);
            frames.add(c);
            (c).setVisible(rootContainer != null && currentGroup != null && constraints == currentGroup);
            if (rootContainer != null) {
                // super.addImpl is never called, so the frame lives in the layered pane rather
                // than in this pane.
                rootContainer.getLayeredPane().add(c, FRAMES_LAYER);
            }
        } else {
            throw new IllegalArgumentException("Illegal addImpl call");
        }
    }

    private void updateManagerBounds()
    {
        if (anchorComponent != null && anchorBounds != null && rootContainer != null) {
            Rectangle desktopBounds = SwingUtilities.convertRectangle(anchorComponent, anchorBounds, rootContainer.getLayeredPane());
            manager.setDesktopBounds(desktopBounds, frames);
        }
    }


}
