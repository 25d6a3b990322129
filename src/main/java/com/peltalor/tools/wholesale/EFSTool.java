/*
 * Registers a toolbar trading tool that opens an EFSTicket window from a single tradable, from the
 * first entry of a list, from a trading context, or with no selection. Each path that opens a
 * window runs checkSupported first. That check needs session feature 28 and, when a tradable is
 * given, order type 46 on its exchange. On failure it shows an information dialog over the active
 * desktop frame, and the caller returns null instead of a window. The session used for that check
 * is captured once at construction, while isVisibleByDefault and isAvailable read the session
 * context again on each call.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

/**
 * The EFSTool class is responsible for launching the EFS dialog
 */
public class EFSTool extends AbstractTradingTool {
	
	/** The title shown in the window */
   public static final String TOOL_NAME = "EFS";
   /**
    * Session taken from the context in the constructor; checkSupported tests feature 28 against
    * this instance, not against the context's current session.
    */
   private Session session;

   public EFSTool() {
      super(true, false, false);
      
      session = SessionContext.getSessionContext().getSession();
   }
   
   @Override
   public ManagedWindow createWindowForTradable(final Tradable tr) {
      // A null tradable returns null without any dialog, because the && short-circuits before
      // checkSupported runs.
      if (tr != null && checkSupported(tr)) {
         final EFSTicket ticket = new EFSTicket();
         // The tradable is applied before the window is shown, so the ticket opens already bound
         // to it.
         ticket.updateTradable(tr);
         ticket.setVisible(true);
         return ticket;
      }
      return null;
   }
   
   @Override
   public ManagedWindow createWindowForList(@SuppressWarnings("rawtypes") final ArrayList tradables) {
	      // Only the first element is used. An empty list or a null first entry yields null with
	      // no dialog, and the raw list means a non-Tradable first element fails at the cast.
	      if (!tradables.isEmpty() && tradables.get(0) != null) {
	         return createWindowForTradable((Tradable)tradables.get(0));
	      }
	      return null;
   }
	   
   @Override
   public ManagedWindow createWindowForContext(final TradingContext tc) {
      // The context's tradable may be null here, in which case checkSupported skips the exchange
      // test and checks only the feature.
      if (checkSupported(tc.getTradable())) {
         final EFSTicket ticket = new EFSTicket();
         OrderHandler orderHandler = tc.getOrderHandler();
         // When the context brings no handler, a DefaultOrderHandler is built and given the
         // context's tradable so the ticket still has a selection. A handler from the context is
         // applied unchanged.
         if (orderHandler == null) {
            orderHandler = new DefaultOrderHandler();
            orderHandler.setSelectedTradable(tc.getTradable());
         }
         
         ticket.applyOrderHandler(orderHandler);
         ticket.setVisible(true);
         return ticket;
      }
      return null;
   }
   
	@Override
	public boolean isEnabledForAccount() {
		return false;
	}

	@Override
	public TradeInitiator[] getTradeInitiators() {
		// Empty arrays rather than null, so callers can iterate them without a null check.
		return new TradeInitiator[0];
	}
	  
	@Override
	public GUIColor[] getColorPalette() {
		return new GUIColor[0];
	}
	
	@Override
	public boolean isVisibleByDefault() {
		// Uses the same feature number that checkSupported tests, but reads it from the context's
		// current session rather than the captured one.
		return SessionContext.getSessionContext().getSession().hasFeature(28);
	}
	
	@Override
	public boolean isAvailable() {
		// The tool is unavailable whenever the session context reports isJTrader.
		return !SessionContext.getSessionContext().isJTrader();
	}

	@Override
	public ManagedWindow createWindow() {
	      // Stays null when the feature check fails, so the method returns null after
	      // checkSupported has already shown its dialog.
	      EFSTicket ticket = null;
	      if (checkSupported(null)) {
	         ticket = new EFSTicket();
	         ticket.setVisible(true);
	      }
	      return ticket;
	}

	@Override
	public String getWindowTitle() {
		return TOOL_NAME;
	}
	
	@Override
	public String getTooltip() {
	      return bundle.getString("EFSToolTip");
	}

	@Override
	public AbstractButton createButton(final DesktopController desktopController) {
	      return new TradingToolButton(this, bundle, desktopController);
	}

	@Override
	public List<SettingsScreen> getSettingsScreens() {
		// Returns null rather than an empty list; the tool offers no settings screens.
		return null;  
	}
	
	/**
	 * Returns true unless it showed a dialog. Feature 28 on the captured session is tested first,
	 * and only when it is present is the tradable's exchange asked for order type 46; a null
	 * tradable skips that second test. For example, with the feature present and an exchange
	 * lacking type 46, the EFSUnsupportedExchange message is shown with the exchange name
	 * formatted in, and false is returned. Callers therefore show no message of their own.
	 */
	private boolean checkSupported(final Tradable tr) {
	   		boolean supported = true;
	   
	   		if (!session.hasFeature(28)) {
	   			DialogPane.showMessageDialog((Component) DesktopController.getInstance().getActiveDesktop().getFrame(), bundle.getString("EFSUnsupportedFeature"), bundle.getString("EFSUnsupportedFeatureTitle"), JOptionPane.INFORMATION_MESSAGE);
	        	supported = false;
	   		} else 
	   	      if (tr != null && tr.getExchange().getOrderType(46) == null) {
	   	         DialogPane.showMessageDialog((Component) DesktopController.getInstance().getActiveDesktop().getFrame(), MessageFormat.format(bundle.getString("EFSUnsupportedExchange"), tr.getExchange().getName()), bundle.getString("EFSUnsupportedExchangeTitle"), JOptionPane.INFORMATION_MESSAGE);
	         	supported = false;
	      }
	      
	      return supported;
	}
}
