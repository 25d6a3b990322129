package com.peltalor.tools.jtticket;

import com.peltalor.generalgui.ui.comp.AbstractWidget;
import com.peltalor.generalgui.ui.comp.DateSelectionWidget;
import com.peltalor.generalgui.ui.comp.LotsPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.text.JTextComponent;

/**
 * Focus order for a ticket. The components in componentsByTabOrder, keyed 1..n, come first. Any
 * other focusable components found in the ticket follow in container order.
 */
class TicketFocusTraversalPolicy extends FocusTraversalPolicy {
	
	private List<Component> components;
	
	JTTradeTicket ticket;

	public TicketFocusTraversalPolicy(JTTradeTicket ticket) {
		this.ticket = ticket;
		components = new ArrayList<Component>();
		rebuild();
	}
	
	/**
	 * Collects the focusables from within the container
	 */
	private void collectFocusables(Container container) {
		Component[] comps = container.getComponents();
		if (comps == null || comps.length <= 0) {
			return;
		}

		for (Component comp : comps) {
			// Widgets contribute their inner editor rather than themselves, so focus lands on the
			// editable part.
			if ((comp instanceof AbstractButton) || (comp instanceof JTextComponent) || comp instanceof JComboBox) {
				components.add(comp);
			} else if (comp instanceof AbstractWidget) {
				components.add(((AbstractWidget) comp).getContentComponent());
			} else if (comp instanceof JSpinner) {
				JComponent editor = ((JSpinner) comp).getEditor();
				if (editor instanceof JSpinner.DefaultEditor) {
					components.add(((JSpinner.DefaultEditor) editor).getTextField());
				}
			} else if (comp instanceof DateSelectionWidget) {
				components.add(((DateSelectionWidget) comp).getDateEditorComponent());
			}

			// Plain panels are searched recursively. Widget, date and lots panels are not, so
			// their inner parts are not added twice.
			if (comp instanceof JPanel && !(comp instanceof AbstractWidget)
					&& !(comp instanceof DateSelectionWidget) && !(comp instanceof LotsPanel)) {
				collectFocusables((Container)comp);
			}
		}
	}
	
	private void rebuild() {
		components.clear();
		collectFocusables(ticket);
		reorder();
	}
	
	public void reorder() {
		// Moves the tab-ordered components (keyed from 1) to the front of the list, in key order
		for (int intIndex = 0; intIndex < ticket.componentsByTabOrder.size(); intIndex++) {
			// Keys must run 1..size with no gaps. A missing key makes get return null, and that
			// null is inserted into the list.
			Component comp = ticket.componentsByTabOrder.get(intIndex + 1);
			components.remove(comp);
			components.add(intIndex, comp);	
		}
	}
	
	public boolean isAvailable(Component comp) {
		return comp != null && 
				comp.isVisible() && 
				comp.isDisplayable() && 
				comp.isEnabled() && 
				comp.isShowing() && 
				comp.isFocusable();
	}

	@Override
	public Component getComponentAfter(Container container, Component c) {
		Component comp = null;
		Map<Integer, Component> tabbedComps = ticket.componentsByTabOrder;
		if (tabbedComps.containsValue(c)) {
			int keyIndex = findKeyOf(c);
			++keyIndex;
			// After the last keyed component, the lookup falls through to the dynamic list, which
			// continues from that component's position.
			if (keyIndex <= tabbedComps.size()) {
				comp = tabbedComps.get(keyIndex);
			}
		}

		if (comp == null) {
			int index = components.indexOf(c);
			++index;
			// indexOf gives -1 for an unknown component. After the increment it becomes 0, so the
			// search starts from the first entry.
			if (index < 0) index = 0;
			if (index < components.size()) {
				comp = components.get(index);
			}

			// If we got here then there are no more available components so start at home
			if (comp == null) {
				comp = getDefaultComponent(container);
			}
		}

		// Keep looking for the next available component
		if (comp != null && !isAvailable(comp) && hasAvailable()) {
			return getComponentAfter(container, comp);
		}

		return comp;
	}
	
	@Override
	public Component getComponentBefore(Container container, Component c) {
		Component comp = null;
		Map<Integer, Component> tabbedComps = ticket.componentsByTabOrder;
		if (tabbedComps.containsValue(c)) {
			int keyIndex = findKeyOf(c);
			if (keyIndex > 1) {
				--keyIndex;
				comp = tabbedComps.get(keyIndex);
			}
		}

		if (comp == null) {
			//If searching backwards through the static tab components did not find a component, then start searching for the
			//next tab component backwards through the dynamic set.
			int index = components.indexOf(c);
			// Going back from the first dynamic entry wraps to the highest keyed component.
			if (index == 0) {
				comp = tabbedComps.get(findLastKey());
			} else if (index > 0 && index < components.size()) {
				comp = components.get(--index);
			}

			if (comp == null) {
				comp = getLastComponent(container);
			}
		}
		
		// Keep looking for the next available component
		if (comp != null && !isAvailable(comp) && hasAvailable()) {
			return getComponentBefore(container, comp);
		}
		
		return comp;
	}

	@Override
	public Component getFirstComponent(Container aContainer) {
		//aContainer not used here
		return getDefaultComponent(aContainer);
	}

	@Override
	public Component getLastComponent(Container aContainer) {
		//aContainer not used here
		return components.get(components.size() - 1);
	}

	/**
	 * aContainer not used in FocusTraversalPolicy, provided by API
	 */
	@Override
	public Component getDefaultComponent(Container aContainer) {
		return ticket.componentsByTabOrder.get(1);
	}
	
	private int findLastKey() {
		// Returns -1 when the map is null or empty.
		int lastKey = -1;
		Map<Integer, Component> tabbedComps = ticket.componentsByTabOrder;
		if (tabbedComps != null) {
			for (Integer key : tabbedComps.keySet()) {
				if (lastKey < key.intValue()) {
					lastKey = key;
				}
			}
		}
		return lastKey;
	}
	
	private int findKeyOf(Component comp) {
		if (comp == null) {
			return -1;
		}
		
		Map<Integer, Component> tabbedComps = ticket.componentsByTabOrder;
		for (Integer key : tabbedComps.keySet()) {
			if (comp == tabbedComps.get(key)) {
				return key;
			}
		}
		return -1;
	}
	
	/**
	 * Method is used to check if there is at least one available focusable component
	 * Only called when there are no more focusable components that meet the given criteria
	 * @return true if there is at least one available, otherwise false
	 */
	private boolean hasAvailable() {
		boolean hasComp = false;
		
		// First check in the static componentsByTabOrder map
		Collection<Component> valuesSet = ticket.componentsByTabOrder.values();
		for (Component comp : valuesSet) {
			if (isAvailable(comp)) {
				hasComp = true;
				break;
			}
		}
		
		// If that returned no components then check in the dynamic list of components
		if (!hasComp) {
			for (Component comp : components) {
				if (isAvailable(comp)) {
					hasComp = true;
					break;
				}
			}
		}
		
		return hasComp;
	}
}
