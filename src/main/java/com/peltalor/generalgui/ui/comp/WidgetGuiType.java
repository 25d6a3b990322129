package com.peltalor.generalgui.ui.comp;

/**
 * Enumeration class for the different types of widget GUIs available.
 */
public class WidgetGuiType 
{
	private final String label;
	
	private WidgetGuiType(String type)
	{
		this.label = type;
	} 
	
	@Override
	public String toString()
    {
        return label;
    }
    
    /**
     * These are fixed instances compared by identity; the private constructor allows no others.
     */
    public static final WidgetGuiType POPUP = new WidgetGuiType("Popup");
    public static final WidgetGuiType PULLDOWN = new WidgetGuiType("Pulldown");
}
