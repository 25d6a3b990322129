/*
 * Moves the window that contains a drag target while the mouse is dragged on it. mousePressed
 * records the pointer's screen position, and each mouseDragged shifts the window by the change
 * since the last position and then stores the new one. Dragging is ignored while the enclosing
 * TradeTicket is docked.
 */
package com.peltalor.tools.ticket;

import com.peltalor.generalgui.ui.comp.PanelMouseListener;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * MouseListener on the drag panel.
 * Used to work out how much the mouse is dragged to move the ticket window
 *
 */
class WindowDragListener extends MouseInputAdapter {
	
    /**
     * Pointer position in screen coordinates, set on press and after each drag step.
     */
    private int lastX;
    private int lastY;
    
    private JComponent dragTarget;

	public WindowDragListener(JComponent dragTarget) {
		this.dragTarget = dragTarget;
		PanelMouseListener l = new PanelMouseListener(this, this);
		l.addListeners(dragTarget);
	}

    @Override
    public void mouseDragged(MouseEvent e) {
   	 	TradeTicket ticket = (TradeTicket)SwingUtilities.getAncestorOfClass(TradeTicket.class, dragTarget);
    	// With no TradeTicket ancestor the window is always moved.
    	if (ticket == null || !ticket.isDocked()) {
        	Window toDrag = SwingUtilities.getWindowAncestor(dragTarget);
	        Point p = e.getPoint();
	        // Screen coordinates are used because component coordinates shift as the window moves.
	        SwingUtilities.convertPointToScreen(p, (Component)e.getSource());
	        int newX = p.x;
	        int newY = p.y;
	        // Example: last x 500 and new x 510 give a delta of -10, so a window at x 100 moves to
	        // 110.
	        int deltaX = lastX - newX;
	        int deltaY = lastY - newY;
	        lastX = newX;
	        lastY = newY;
	        toDrag.setLocation(toDrag.getLocation().x - deltaX, toDrag.getLocation().y - deltaY);
    	}
    }

    @Override
    public void mousePressed(MouseEvent e) {
        Point p = e.getPoint();
        SwingUtilities.convertPointToScreen(p, (Component)e.getSource());
        lastX = p.x;
        lastY = p.y;
    }
}
