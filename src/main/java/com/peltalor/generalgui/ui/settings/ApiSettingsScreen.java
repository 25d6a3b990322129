package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.SettingsComponent;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * the user interface for api settings
 * 
 */
public class ApiSettingsScreen extends SettingsScreen {
	
	/**
	 * the logger
	 */
	protected static final Logger logger = Logger.getLogger(ApiSettingsScreen.class);
	
	/**
	 * create a new api settings screen
	 * @param apiSettings a list of api settings components
	 */
	public ApiSettingsScreen(List<SettingsComponent> apiSettings){
		// Each settings component is both added as a child widget and registered as a panel, so it
		// is laid out and also receives the screen's load, commit and abort calls.
		super();
		for(SettingsComponent component : apiSettings){
			add(component.getComponent());
			addPanel(component);
		}
		
	}

	/**
	 * initialize components of the panel 
	 */
	@Override
	public void init() {
	}
}
