/*
 * A list that tracks the row under the mouse as a suggested index for the renderer. When the
 * selection changes, it calls `select()` on the chosen `ListSelection` element if that element is
 * selectable.
 */
package com.peltalor.generalgui.ui.comp.lme;

import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectionList extends JList implements ListSelectionListener {


	private int suggestedIndex;
	private SelectionListRenderer selectionListRenderer;

	SelectionList() {
		this(false);
	}

	SelectionList(boolean centerTitle) {
		addListSelectionListener(this);

		selectionListRenderer = new SelectionListRenderer();
		
		if (centerTitle) {
			selectionListRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		setCellRenderer(selectionListRenderer);
	}
	
	@Override
	protected void processMouseEvent(MouseEvent e) {
		// A right click first selects the row under the pointer, so later handling acts on that
		// row.
		if (SwingUtilities.isRightMouseButton(e)) {
			setSelectedIndex(locationToIndex(e.getPoint()));
		}
			
		if (e.getID() == MouseEvent.MOUSE_EXITED) {
			// -1 means no suggestion once the pointer leaves the list.
			suggestedIndex = -1;
			repaint();
		}

		super.processMouseEvent(e);
	}
	
	
	@Override
	protected void processMouseMotionEvent(MouseEvent e) {
		int prevIndex = suggestedIndex;
		// The suggestion follows every mouse move, including drags. The list repaints only when
		// the row under the pointer changes.
		super.processMouseMotionEvent(e);
		suggestedIndex = locationToIndex(e.getPoint());
		
		if (suggestedIndex != prevIndex) {
			repaint();
		}
	}

	public int getSuggestedIndex() {
		return suggestedIndex;
	}

	public void valueChanged(ListSelectionEvent e) {
		// Deferred to run after the current event. It reads the selected value when it runs, so it
		// uses the latest selection. Every element must be a `ListSelection`.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ListSelection selection = (ListSelection) getSelectedValue();
				
				if (selection != null && selection.isSelectable() == true) {
					selection.select();
				}
			}
		});
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Also passed to the renderer so the cells draw as disabled.
		selectionListRenderer.setEnabled(enabled);
		super.setEnabled(enabled);
	}
}
