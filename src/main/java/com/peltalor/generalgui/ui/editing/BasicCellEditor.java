package com.peltalor.generalgui.ui.editing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;

/**
 * Basic implementation of cell editor.
 */
public abstract class BasicCellEditor extends AbstractCellEditor implements PropertyChangeListener, TableCellEditor {

	protected JComponent component;

	protected EventObject lastEvent;

	public BasicCellEditor() {
    	// Without a component, setComponent must be called before this editor is used;
    	// propertyChange never fires until then.
    	component = null;
    }
    
	public BasicCellEditor(JComponent editor) {
    	setComponent(editor);
    }
	
    public boolean isCellEditable(EventObject evt) {
		// Kept so onEditEvent can replay the event that started editing once the component is on
		// screen.
		lastEvent = evt;
		return true;
	}

	public JComponent getComponent() {
		return component;
	}

	public void setComponent(JComponent component) {
		// Detaching from the previous component first stops it from still triggering onEditEvent
		// after being replaced.
		if (this.component != null) {
			this.component.removePropertyChangeListener(this);
		}
		this.component = component;
		// A null component throws here, so a component is required.
		this.component.addPropertyChangeListener(this);
	}
	/**
	 * Called with the last editing event once the component is added to a parent.
	 * Override this to start editing as soon as the component is obtained.
	 */
	public void onEditEvent(EventObject evt) {
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// A non-null "ancestor" value means the component has just been added to a parent, i.e.
		// the editor is now showing.
		if (evt.getPropertyName().equals("ancestor") && evt.getNewValue() != null) {
			onEditEvent(lastEvent);
		}
	}
}
