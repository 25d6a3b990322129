package com.peltalor.generalgui.ui.comp;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.JPanel;

/**
 * Widget for choosing a date, such as the good-till date of an order: a date field with a
 * calendar button. A change of the date fires a "date" property change from this widget.
 */
public class DateSelectionWidget extends JPanel {

	public static final String DATE_PROPERTY = "date";

	private final JDateChooser dateChooser;

	public DateSelectionWidget(String name, Date initialDate) {
		super(new BorderLayout());
		setName(name);
		dateChooser = new JDateChooser(initialDate);
		dateChooser.setName(name + ".Date");
		// Re-fired from this panel so callers listen on the widget rather than on the inner
		// chooser.
		dateChooser.addPropertyChangeListener(DATE_PROPERTY, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				firePropertyChange(DATE_PROPERTY, evt.getOldValue(), evt.getNewValue());
			}
		});
		add(dateChooser, BorderLayout.CENTER);
	}

	public Date getDate() {
		return dateChooser.getDate();
	}

	public void setDate(Date date) {
		dateChooser.setDate(date);
	}

	/**
	 * @return the component in which the date is typed, which takes part in the focus order
	 */
	public Component getDateEditorComponent() {
		return dateChooser.getDateEditor().getUiComponent();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		dateChooser.setEnabled(enabled);
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		// The JPanel constructor installs look-and-feel colours through setForeground before
		// dateChooser is assigned, so it can still be null here.
		if (dateChooser != null) {
			dateChooser.setForeground(color);
			dateChooser.getDateEditor().getUiComponent().setForeground(color);
		}
	}
}
