/*
 * Toolbar tool that opens the BEP template manager, keeping a single shared
 * BEPTemplateManagerWindow in a static field. createWindow builds it on first use and then shows,
 * unlocks and restores it. Each createWindowFor method ignores its argument and delegates there.
 * The window registers itself back through registerWindow, and the tool's visibility and
 * availability both follow the session's feature check.
 */
package com.peltalor.tools.bep.templatemanager;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.synthtemplates.TemplateManagerWindow;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.WindowException;
import com.peltalor.util.Message;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

import org.apache.log4j.Logger;

public class BEPTemplateManagerTool extends AbstractTradingTool
{

	/**
	 * Shared by every instance of the tool; it is set either by createWindow or by registerWindow,
	 * which never replaces an existing window.
	 */
	private static TemplateManagerWindow theOneAndOnly = null;
	private static final Logger logger =  Logger.getLogger(BEPTemplateManagerTool.class);
	public static final String TOOL_NAME = "BEPTemplateManager";

  public BEPTemplateManagerTool()
  {
    super(true, SessionContext.getSessionContext().isJTrader(), false);
  }

  public String getWindowTitle()
  {
    return TOOL_NAME;
  }
  
  public String getTooltip() 
  {
  	if (logger.isDebugEnabled())
  		logger.debug( bundle.getString( "BEPTemplateManagerTabTip" ) );
  		
  	return bundle.getString( "BEPTemplateManagerTabTip" );
  }
  
  public ManagedWindow createWindow()
  {
  	// A constructor failure is logged and posted as a warning, and no window is returned (the
  	// refused window registered itself while it was being built, so it is dropped again).
  	if( theOneAndOnly == null )
  	{
			try 
			{
				theOneAndOnly = new BEPTemplateManagerWindow();
			} 
			catch (WindowException exception) 
			{
				logger.error( exception.getMessage() );
				MessagePoster.postComponentMessage( exception.getMessage(), Message.MessageSeverity.WARN, null );
				theOneAndOnly = null;
				return null;
			}
  	}
  	// Runs for a new or an existing window alike, so reopening the tool brings the shared window
  	// back and refreshes its action states.
  	theOneAndOnly.setVisible( true );
  	theOneAndOnly.setLocked( false );
  	theOneAndOnly.restore();
  	theOneAndOnly.updateActionStates();
  	return theOneAndOnly;
  }
   
  public ManagedWindow createWindowForTradable(Tradable t) 
  {
  	return this.createWindow();
	}

  public ManagedWindow createWindowForList(ArrayList tradables) 
  {
  	return this.createWindow();
	}

  public ManagedWindow createWindowForContext(TradingContext tcontext) 
  {
  	return this.createWindow();
	}

  public AbstractButton createButton(DesktopController desktopController)
  {
    return new TradingToolButton( this, bundle, desktopController );
  }

  public List<SettingsScreen> getSettingsScreens()
  {
    // Returns null, as the colour palette and trade initiator getters below also do.
    return null;
  }

  public TradeInitiator[] getTradeInitiators()
  {
    return null;
  }

  public GUIColor[] getColorPalette()
  {
    return null;
  }

  public boolean isVisibleByDefault()
  {
    // Both default visibility and isAvailable hinge on this session feature check.
    // BEPTemplateManagerWindow's constructor refuses to build when it is false.
    return SessionContext.getSessionContext().getSession().hasFeature(22);
  }

  public boolean isAvailable()
  {
    return isVisibleByDefault();
  }

  public boolean isEnabledForAccount()
  {
    return false;
  }
  
  /**
   * Package-private hook called from the window's updateFrame; it only fills an empty slot, so the
   * first registered window stays.
   */
  static void registerWindow( BEPTemplateManagerWindow aWindow )
  {
  	if( theOneAndOnly == null ) theOneAndOnly = aWindow;
  }
  
}
