/*
 * A ticket tool bound to one order ticket template. Each window it opens has the template applied
 * to its model, and its title, short name, tooltip and overlay icon come from the template's name
 * and mode. The package-private constructor sets the shortcut and binds the tool with
 * HotkeyController. The public constructor creates a template from the name and passes false for
 * both menu and toolbar. saveState writes the class name and the template under a "template"
 * preferences node, which loadState reads back.
 */
package com.peltalor.tools.ticket;

import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.settings.HotkeyController;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.ResourceIcon;

import java.text.MessageFormat;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.KeyStroke;

public class TemplateTicketTool extends TicketTool
{
	private OrderTicketTemplate template;
	private String templateName;
	
	public TemplateTicketTool(String name)
	{
		super(false, false);

		template = OrderTicketTemplate.create( name );
		templateName = name;
	}

	/**
	 * Arguments go to the superclass as (addToMenu, addToToolbar), the reverse of this
	 * constructor's parameter order. Binding comes after setShortcut, so the shortcut is already
	 * set when the tool is bound.
	 */
	TemplateTicketTool(OrderTicketTemplate template, boolean addToToolbar, boolean addToMenu, KeyStroke keyStroke)
	{
		super(addToMenu, addToToolbar);
		templateName = template.getName();
		this.template = template;
		setShortcut( keyStroke );
		HotkeyController.getInstance().bindTool( this );
	}

	@Override
	public String getWindowTitle()
	{
		return templateName;
	}
	
	@Override
	public TradeTicket createWindowForContext(TradingContext context)
	{
		TradeTicket window = (TradeTicket) super.createWindowForContext(context);
		
		// The template is applied after the superclass has built the window, so its values replace
		// the ones the new ticket starts with.
		updateSelectedOrder( window.getModel() );
		
		return window;
	}
	
	private void updateSelectedOrder(TradeTicketModel window)
	{
		template.apply( window );
	}

	@Override
	public String getShortName()
	{
		return templateName;
	}
	
	@Override
	public OverLayedIcon getOverlayIcon()
	{
		ResourceIcon icon = null;
		// BUY and SELL get their own icons, and the other three listed modes share the buy/sell
		// icon. Any other mode leaves the icon null.
		switch ( template.getMode() )
		{
			case BUY:
				icon = BUY_ICON;
				break;
			case SELL:
				icon = SELL_ICON;
				break;
			case BUY_OR_SELL:
			case AMEND:
			case BROKER_INTERVENTION:
				icon = BUY_SELL_ICON;
				break;
		}
		OverLayedIcon overLayIcon = new OverLayedIcon(icon, getShortTitle());
		overLayIcon.setBoxed(true);
		return overLayIcon;
	}

	@Override
	public boolean isEnabledForAccount()
	{
		// True only while the template holds no tradable.
		return template.getTradable() == null;
	}
	
	@Override
	public String getTooltip()
	{
		return MessageFormat.format( bundle.getString( "TemplateTicketToolTip" ), template.getName() );
	}

	@Override
	public boolean isDockable()
	{
		return false;
	}
	
	@Override
	public void saveState(Preferences pref) throws BackingStoreException
	{
		super.saveState(pref);
		
		pref.put( "class", getClass().getName() );

		if ( template != null )
		{
			// The template is stored in a child node, so its keys stay apart from the tool's own
			// keys written by super.saveState.
			template.saveState( pref.node("template") );
		}
	} 
	
	@Override
	public void loadState(Preferences pref) throws BackingStoreException
	{
		super.loadState(pref);
		
		if ( template != null )
		{
			template.loadState( pref.node("template") );
		}
	}

	@Override
	public List<SettingsScreen> getSettingsScreens()
	{
		return null;
	}
}
