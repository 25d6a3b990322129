/*
 * Holds one configurable color: a current value, the default it started with, and the setting
 * name, category and description that identify it. setColor and resetToDefault both write the new
 * value through GUISettings.putColor and then notify any listeners with a colorChange event that
 * carries the old and new colors. Preferences storage keeps only a difference from the default, as
 * an RGB int keyed by settingName.
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.PropertyChangeSource;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.prefs.Preferences;

/**
 * 	Data for the color style
 */
public class GUIColor
				implements PreferencesStateful, PropertyChangeSource
{

	Color currentColor;
	Color defaultColor;
	String settingName;
	String description;
	String category;
	
	PropertyChangeSupport changeSupport;
	
	public static final String COLOR_CHANGE_EVENT = "colorChange";


	/**
	 * The given color becomes both current and default, so resetToDefault later returns to it.
	 */
	public GUIColor(String category,String settingName, Color color, String description){
		currentColor = color;
		defaultColor = color;
		this.settingName = settingName;
		this.category = category;
		this.description = description;
	}


	public Color getColor()
	{
		return currentColor;
	}

	public void resetToDefault()
	{
		Color oldColor = currentColor;
		currentColor = defaultColor;
		GUISettings.getSettings().putColor(settingName, category, currentColor);
		if (changeSupport != null)
			changeSupport.firePropertyChange(COLOR_CHANGE_EVENT, oldColor, currentColor);
	}
	
	public String toString(){
		return description;
	}

	public void loadState(Preferences prefs)
	{
		// A missing key yields the default RGB; a stored value equal to the default leaves
		// currentColor as it is rather than resetting it.
		int rgb = prefs.getInt(settingName, defaultColor.getRGB());
		if (rgb != defaultColor.getRGB())
			currentColor = new Color(rgb);
	}
	
	public void saveState(Preferences prefs)
	{
		// Removing the key when the color matches the default keeps the store minimal and lets
		// loadState fall back to the default.
		if (currentColor.getRGB() != defaultColor.getRGB())	
			prefs.putInt(settingName, currentColor.getRGB());
		else
			prefs.remove(settingName);
	}


	public String getCategory() {
		return category;
	}


	public Color getDefaultColor() {
		return defaultColor;
	}

	public void setColor(Color color)
	{
		Color oldColor = currentColor;
		currentColor = color;
		GUISettings.getSettings().putColor(settingName, category, currentColor);
		if (changeSupport != null)
			changeSupport.firePropertyChange(COLOR_CHANGE_EVENT, oldColor, currentColor);
	}

	private PropertyChangeSupport getChangeSupport() {
		// Created lazily, so setColor and resetToDefault fire nothing until a listener has been
		// added.
		if (changeSupport == null)
			changeSupport = new PropertyChangeSupport(this);
		return changeSupport;
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		getChangeSupport().addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		getChangeSupport().addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		getChangeSupport().removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		getChangeSupport().removePropertyChangeListener(propertyName, listener);
	}

	
	
}
