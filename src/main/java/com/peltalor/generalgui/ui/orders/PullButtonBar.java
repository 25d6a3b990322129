/*
 * Builds a one-row bar with two buttons that drive an OrderHandler's pull actions. One is a popup
 * toggle listing getPullActions, the other a pull-all button bound to
 * PULL_ALL_ACCOUNT_ORDERS_ACTION. Button order depends on the session type, and setComponentNames
 * names both buttons and registers them for event logging.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.generalgui.ui.comp.PullAllButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.util.EventLogger;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.PopupToggleButton;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class PullButtonBar extends JPanel {
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	protected static final Color PULL_ALL_BG_COLOR = Color.red;
	protected OrderHandler orderHandler;
	protected PopupToggleButton pullTradesButton;
	protected PullAllButton pullAllButton;
	
	public PullButtonBar(OrderHandler orderHandler) {
		super();
		// One row with as many equal-width columns as buttons are added.
		setLayout(new GridLayout(1,0));
		this.orderHandler = orderHandler;
		
		// The menu is built first because the toggle button takes it in its constructor;
		// setPopupMenu can replace it later.
		JPopupMenu popup = createPullMenu();
		pullTradesButton = new PopupToggleButton(bundle.getString("PullTrades"), null, popup);
		pullTradesButton.setMargin(new Insets(0,0,0,0));
		pullTradesButton.setAlignment(1);
		pullTradesButton.setAdjustOnResize(true);
		pullTradesButton.setIcon(ImageLoader.loadImageFromBundle(bundle, "Popup_image"));

		
		pullAllButton = new PullAllButton(orderHandler.getAction(OrderHandler.PULL_ALL_ACCOUNT_ORDERS_ACTION));		
		
		// The JTrader layout puts pull-all first, with 5-pixel side margins on both buttons.
		if(SessionContext.getSessionContext().isJTrader()) {
			pullTradesButton.setMargin(new Insets(0,5,0,5));
			pullAllButton.setMargin(new Insets(0,5,0,5));
			add(pullAllButton);
			add(pullTradesButton);
			}
		else {
			add(pullTradesButton);
			add(pullAllButton);
			}		

			
		// Runs after both branches, so in the JTrader layout pull-all loses its 5-pixel margins
		// while pull-trades keeps them; the text set here replaces the label the button started
		// with.
		pullAllButton.setMargin(new Insets(0,0,0,0));
		pullAllButton.setText(bundle.getString("PullAllAccountOrders"));
	}

	/**
	 * Update the popup menu to use for the pull trades button.
	 * @param popup popup menu
	 */
	public void setPopupMenu(JPopupMenu popup) {
		pullTradesButton.setContent(popup);
	}
	
	/**
	 * Set the prefix to use for component names for application logging etc.
	 * @param prefix component name prefix
	 */
	public void setComponentNames(String prefix) {
		// With prefix "Ticket" the names become "Ticket.Pull" and "Ticket.PullAll".
		pullTradesButton.setName(prefix+".Pull");
		pullAllButton.setName(prefix+".PullAll");
		
		EventLogger.getInstance().register(pullTradesButton);
		EventLogger.getInstance().register(pullAllButton);
	}
	
  /**
   * Called from the constructor, so an override runs before the subclass's own fields are
   * initialised; each action adds itself to the menu in array order, and an empty array gives an
   * empty menu.
   */
  protected JPopupMenu createPullMenu() {

		JPopupMenu popup = new JPopupMenu();
		BasicAction[] pullActions = orderHandler.getPullActions();
		int idx = 0;
		while (idx < pullActions.length) {
			pullActions[idx++].addTo(popup);
		}	  
    
    return popup;
  }
  
}
