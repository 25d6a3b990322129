/*
 * Shows a status window that hosts one or more status panels as tabs of a tab component.
 * initialiseWindow builds that component through updateFrame and then sets the icon, title, size
 * and on-top state. Depending on the constructor, the window then applies a tradable filter or
 * links to an outside order handler. Most public methods pass their work to the selected
 * StatusPanel and return null or do nothing when no StatusPanel is selected. The inner
 * FloatingOrderHandler keeps tradable and account selection in step between the outside handler
 * and the panel's handler, and is disposed when the window closes.
 */
package com.peltalor.tools.status;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Order;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.Filterable;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;

import org.apache.log4j.Logger;

public class StatusFrame extends JWTWindowPane implements Filterable, DockAreaOwner
{
	private static final long serialVersionUID = -2166616788482771286L;
	public static final String HELP_ID = "OrderBook";

	private static Logger logger = Logger.getLogger(StatusFrame.class);

	/**
	 * Both sizes are fixed when the class loads, from IS_4K_DISPLAY; initialiseWindow uses
	 * WINDOW_SIZE_1 when the session has feature 26, so a non-4K display with that feature gets
	 * 800x600 and one without it gets 630x400.
	 */
	public static final Dimension WINDOW_SIZE_1 = IS_4K_DISPLAY ?
			new Dimension(2000, 1200):
		    new Dimension(800, 600);
	public static final Dimension WINDOW_SIZE_2 = IS_4K_DISPLAY ?
			new Dimension(2000, 800):
		    new Dimension(630, 400);

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();

    /**
     * Set only by the OrderHandler constructor and null otherwise, which tryClose checks before
     * disposing.
     */
    private FloatingOrderHandler floatingOrderHandler;

	/**
	 * Stays null until updateFrame runs, so getStatusPanel returns null and the delegating methods
	 * do nothing before then.
	 */
	private TabbableComponent tabbableComponent;


	public StatusFrame()
	{
		initialiseWindow();
	}

	@Override
	protected boolean isTradableRelevant2(Tradable tradable) {
		// Reports no tradable as relevant, whatever is passed.
		return false;
	}


	/**
	 * The window must exist before the link is made, because the FloatingOrderHandler constructor
	 * reads the status panel's order handler right away.
	 */
	public StatusFrame(OrderHandler orderHandler)
	{
		if(getStatusPanel() == null)
			initialiseWindow();

		this.floatingOrderHandler = new FloatingOrderHandler(orderHandler);
	}

	/**
	 * If initialisation failed, no panel is selected and filterTradables quietly drops the list.
	 */
	public StatusFrame(ArrayList<Tradable> tradableFilter)
	{
		if(getStatusPanel() == null)
			initialiseWindow();

		filterTradables(tradableFilter);
	}

	public StatusFrame(Tradable tradable)
	{
		ArrayList<Tradable> l = new ArrayList<Tradable>();
		l.add(tradable);

		if(getStatusPanel() == null)
			initialiseWindow();

		setTradable(tradable);
	}

	/**
	 * Builds the tab component on first use; a failure is only logged, and the next line then
	 * needs a selected StatusPanel and a tab component.
	 */
	@Override
	public void minimize()
	{
		//create the tab component first if it does not exist yet
		if (getStatusPanel() == null)
		{
			try
			{
				updateFrame ();
			}
			catch(Exception e)
			{
				logger.error("post realisation error", e);
			}
		}


		getStatusPanel().setActions(tabbableComponent.getDefaultActions());

	}

	/**
	 * The first tab is cast to StatusPanel and registered for tab events. If the TabbableComponent
	 * constructor creates that tab, createTab still sees the field as null and copies no actions,
	 * so the default actions are added to its menu here.
	 */
	private void updateFrame() throws Exception
	{

		List<TabbableComponent.TabCreator> tabCreators = new ArrayList<TabbableComponent.TabCreator>();
		tabCreators.add(new StatusTabCreator());


		//create the tab component hosting the status panels
		tabbableComponent = new TabbableComponent(tabCreators, bundle.getString("Status.title"), this);

		StatusPanel panel = (StatusPanel)tabbableComponent.getSelectedHolder();
		tabbableComponent.addTabEventListener((TabbableComponent.TabEventListener) panel);
		Action[] actions = tabbableComponent.getDefaultActions();
		for (Action action : actions)
		{
			panel.addMenuAction((BasicAction)action);
		}

		add(tabbableComponent);
		tabbableComponent.registerShortcuts();
	}

	/**
	 * Returns true on success, or logs the error and returns false; a failure midway skips the
	 * remaining steps, so the icon, title or size may stay unset.
	 */
	protected boolean initialiseWindow()
	{
		try
		{
			updateFrame();

			ToolBarModel model = ToolBarModel.getInstance();
			TradingToolDescriptor tool = (TradingToolDescriptor) model.findTool(StatusTool.TOOL_NAME);
			// The image resource key is the tool's window title plus "_image", so a title T looks
			// up the key T_image in the bundle.
			String key = tool.getWindowTitle()+"_image";
			String name = bundle.getString(key);
			setIcon2(ImageLoader.loadImage(getClass(), name));
			setTitle(tool.toString());


			if (SessionContext.getSessionContext().getSession().hasFeature(26))
			{
				applySize(WINDOW_SIZE_1);
			}
			else
			{
				applySize(WINDOW_SIZE_2);
			}

			// The window stays on top when the general setting flag "statusOnTop" is set.
			setFrozen(generalSettings.isNamedFlag("statusOnTop"));

		}
		catch(Exception e)
		{
			logger.error("error", e);
			return false;
		}

		return true;
	}

	@Override
    public OrderHandler getOrderHandler()
    {
		OrderHandler orderHandler= null;
		// Null when no StatusPanel is selected.
		if (getStatusPanel() != null)
			orderHandler  = getStatusPanel().getOrderHandler();
		return orderHandler;
    }



    public void setTradable(Tradable tradable)
    {
        // Wraps the single tradable in a one-element list so it goes through the same filter path
        // as a list.
        ArrayList<Tradable> list = new ArrayList<Tradable>();
        list.add(tradable);
        filterTradables(list);
    }

    /*
     * change the tradable list
     */
    @Override
    public void filterTradables(List<Tradable> tradables)
    {
        // Ignored when the selected tab is not a StatusPanel, for example before initialisation.
        StatusPanel statusPanel = getStatusPanel();
        if (statusPanel != null)
        {
        	statusPanel.setTradableFilter(tradables);
        }

    }

	@Override
	public void includeItems(List items)
	{
        StatusPanel statusPanel = getStatusPanel();
        if (statusPanel != null)
        {
        	// The included items are applied as the panel's account filter.
        	statusPanel.applyAccountFilter(items);
        }
	}

	@Override
	public void excludeItems(List items)
	{
        StatusPanel statusPanel = getStatusPanel();
        if (statusPanel != null)
        {
        	// The excluded items go to the panel's tradable filter.
        	statusPanel.applyTradableFilter(items);
        }
	}

	@Override
	public boolean tryClose(boolean keepOnDesktop)
	{
		// The floating handler is disposed only when the superclass really closed the window, so a
		// refused close keeps both handlers linked.
		boolean closed = super.tryClose(keepOnDesktop);
        if(closed && floatingOrderHandler != null)
            floatingOrderHandler.dispose();
        return closed;
	}


    @Override
    protected void init()
    {
    //do nothing
    }



    /**
     * Listens to both the outside handler and the status panel's handler so each side's selection
     * can be copied to the other.
     */
    private class FloatingOrderHandler implements PropertyChangeListener
    {
      OrderHandler orderHandler;
      public static final String COPYRIGHT = "Copyright (c) Northwind Software Co 2000-2005";

      /**
       * The outside handler's tradable and account are copied to the panel at once, so the window
       * opens matching it.
       */
      FloatingOrderHandler(OrderHandler orderHandler)
      {
          this.orderHandler = orderHandler;
          orderHandler.addPropertyChangeListener(this);
          getStatusPanel().getOrderHandler().addPropertyChangeListener(this);

          //show the same tradable as the source order handler
          setTradable(orderHandler.getSelectedTradable());

          //show the same account as the source order handler
          getStatusPanel().getOrderHandler().setSelectedAccount(orderHandler.getSelectedAccount());
      }

      /*
       * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
       */
      @Override
      public void propertyChange(PropertyChangeEvent ev)
      {
    	  // The panel is read fresh on each event, so the copying follows whichever tab is
    	  // selected.
    	  StatusPanel statusPanel = (StatusPanel) tabbableComponent.getSelectedHolder();

          if (ev.getSource() == orderHandler)
          {
              if (ev.getPropertyName().equals("selectedTradable"))
              {
                  setTradable(orderHandler.getSelectedTradable());
              }
              else if (ev.getPropertyName().equals("selectedAccount") && statusPanel != null)
              {
            	  // An account from the outside handler is copied only if the panel already has
            	  // one and it is a different object (an identity check). If setting it notifies
            	  // listeners, the echo back finds the same object and stops.
            	  if(statusPanel.getOrderHandler().getSelectedAccount()!=null)
            	  {
            		  if(orderHandler.getSelectedAccount()!= statusPanel.getOrderHandler().getSelectedAccount())
            		  {
            			  statusPanel.getOrderHandler().setSelectedAccount(orderHandler.getSelectedAccount());
            		  }
            	  }
              }
          }
          else if (statusPanel != null && ev.getSource() == statusPanel.getOrderHandler())
          {
              if (ev.getPropertyName().equals("selectedAccount"))
              {
            	  // Only a non-null panel account is sent back to the outside handler, so clearing
            	  // the panel's account never clears the source.
            	  AbstractTradable2 selectedAccount =  statusPanel.getOrderHandler().getSelectedAccount();
                  if (selectedAccount != null)
                  {
                      orderHandler.setSelectedAccount(selectedAccount);
                  }
              }
          }
      }

      /**
       * Removes this listener from the outside handler, disposes that handler and then disposes
       * every tab holder, not only the selected one.
       */
      public void dispose()
      {
        orderHandler.removePropertyChangeListener(this);
        orderHandler.dispose();

        for (TabComponentHolder holder: tabbableComponent.getTabHolders())
        {
        	holder.dispose();
        }
      }
    }

    public StatusPanel getStatusPanel()
    {
    	// Returns the selected holder only when it is a StatusPanel; otherwise null.
    	if (tabbableComponent != null && tabbableComponent.getSelectedHolder() instanceof StatusPanel)
    		return (StatusPanel)tabbableComponent.getSelectedHolder();
    	return null;
    }

    @Override
    public boolean addDockable(String dockableTypeString, DockType dockType, DockableManagedWindow dockable)
	{
		// The dockable type string is replaced by null, and revalidate lays the window out again
		// after the change.
		boolean result = tabbableComponent.addDockable(null, dockType, dockable);
		revalidate();
		return result;
	}

	@Override
	public void placeWindow(String dockableTypeString, DockableManagedWindow dockable,boolean isUndocking)
	{
		tabbableComponent.placeWindow(null, dockable, isUndocking);
	}

	@Override
    public TradingContext getTradingContext(String buttonText,boolean toggleState)
    {
    	// Builds an amend context around a new order handler tied to this frame, passing
    	// toggleState on unchanged.
    	return new TradingContext(new DefaultOrderHandler(this), null, toggleState, TradingContext.Purpose.AMEND);
    }

	@Override
    public Object getAttribute(boolean createIfNotExists)
    {
    	// With an order selected, the context is built on a new handler set to that order's
    	// tradable; with none, the superclass decides.
    	Order order = getSelectedOrder();
		if (order != null)
		{
			OrderHandler handler = new DefaultOrderHandler();
			handler.setSelectedTradable(order.getTradable());

			return new TradingContext(tabbableComponent, handler, handler.getSelectedTradable(),
					createIfNotExists);
		}
		return super.getAttribute(createIfNotExists);
	}

	@Override
	public Component getComponent()
	{
		return getStatusPanel().getAmendButton();
	}

	/**
	 * Returns the first selected order, or null if there is no panel, no handler or an empty or
	 * null selection.
	 */
	private Order getSelectedOrder()
	{
    	StatusPanel statusPanel = getStatusPanel();
		if (statusPanel != null)
		{
			OrderHandler handler = statusPanel.getOrderHandler();

			if (handler != null)
			{
				Order orders[] = handler.getSelectedOrders();
				if (orders != null && orders.length > 0)
					return orders[0];
			}
		}
		return null;
	}

	@Override
	public String getHelpId()
	{
		return HELP_ID;
	}

	@Override
	protected String getDefaultName() {
		return "Status";
	}

	/* (non-Javadoc)
	 * @see com.peltalor.generalgui.ui.tabbing.TabbableComponent.TabCreator
	 *
	 *  a tab for the status window to host the status panel
	 */
	private class StatusTabCreator implements TabbableComponent.TabCreator
	{
		@Override
		public String getName()
		{
			// Label for the creator that makes new tabs.
			return "Add Tab";
		}

		/**
		 * Each new tab is a fresh StatusPanel named tabName. When the tab component already
		 * exists, it gets the same context-menu actions, copies the grids of the selected
		 * StatusPanel and takes the general font.
		 */
		@Override
		public TabComponentHolder createTab(String tabName)
		{
			SessionContext.getSessionContext();

			//create the new panel
			StatusPanel mainPanel = new StatusPanel(StatusFrame.this);

			mainPanel.setName(tabName);

			if (tabbableComponent != null)
			{
				//copy the existing actions so that the context menu is the same on all tabs
				Action[] actions = tabbableComponent.getDefaultActions();
				for (Action action: actions)
				{
					mainPanel.addMenuAction((BasicAction)action);
				}

				//make sure the new one shows the same items as the selected one when it is applied
				TabComponentHolder holder = tabbableComponent.getSelectedHolder();
				if (holder != null && holder instanceof StatusPanel)
				{
					mainPanel.copyGridsFrom((StatusPanel)holder);
				}

				StatusFrame.this.applyFontTreeIfMatching(mainPanel,GUISettings.getGeneralSettings().getFont(),GUISettings.getGeneralSettings().getFont());
			}
			return mainPanel;
		}

	};

}
