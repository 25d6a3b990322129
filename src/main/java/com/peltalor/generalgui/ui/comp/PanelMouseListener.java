/*
 * Keeps a mouse listener and a motion listener attached to every component of a container tree as
 * the tree changes. It registers itself as the container listener on each container it visits, so
 * children added later get both listeners and removed subtrees lose them. A caller starts by
 * passing the root to addListeners.
 */
package com.peltalor.generalgui.ui.comp;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class PanelMouseListener implements ContainerListener {
	private MouseListener mouseListener;
	private MouseMotionListener motionListener;
	
	public PanelMouseListener(MouseListener ml, MouseMotionListener mml) {
		mouseListener = ml;
		motionListener = mml;
	}
	
	public void componentAdded(ContainerEvent ce) {
		Component child = ce.getChild();
		addListeners(child);
	}

    /**
     * Walks the subtree depth first; calling it twice on one component adds the listeners twice.
     */
    public void addListeners(Component comp) {
		comp.addMouseListener(mouseListener);
		comp.addMouseMotionListener(motionListener);
		if (comp instanceof Container) {
			Container cont = (Container)comp;
			// Registering on every nested container is what makes componentAdded fire for children
			// added at any depth.
			cont.addContainerListener(this);
			//Do the same for all components in this container
			Component[] childComps = cont.getComponents();
			for (int i = 0; i < childComps.length; i++) {
				addListeners(childComps[i]);
			}
		}
    }

    /**
     * Mirrors addListeners, detaching both listeners and this container listener from the whole
     * removed subtree.
     */
    public void removeListeners(Component comp) {
		comp.removeMouseListener(mouseListener);
		comp.removeMouseMotionListener(motionListener);
		if (comp instanceof Container) {
			Container cont = (Container)comp;
			cont.removeContainerListener(this);
			//Do the same for all components in this container
			Component[] childComps = cont.getComponents();
			for (int i = 0; i < childComps.length; i++) {
				removeListeners(childComps[i]);
			}
		}
    }
	public void componentRemoved(ContainerEvent ce) {
		Component child = ce.getChild();
		removeListeners(child);
	}

}
