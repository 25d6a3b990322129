/*
 * Builds the coloured header strip of a trade ticket: special-exchange toggles, exchange and
 * product labels and the tradable name on the left, the order-type selector or an amend panel in
 * the centre, and account, route, pin and close controls on the right. One shared propertyListener
 * hears both the order-type widget and the ticket model, so model changes drive display refreshes
 * while order-type choices flow back into the model. The constructor runs init before buildLayout
 * because the layout places widgets that init creates. Pinning moves the owning TradeTicket
 * between a dock area and an undecorated dialog whose position is persisted in preferences.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Exchange;
import com.peltalor.api.Exchange.ExchangeBehaviour;
import com.peltalor.api.Market;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.AbstractWidget;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.OrderRouteSelectionWidget;
import com.peltalor.generalgui.ui.comp.OrderTypeSelectionWidget;
import com.peltalor.generalgui.ui.comp.lme.PromptSelectorPopup;
import com.peltalor.generalgui.ui.comp.lme.PromptSelectorPopup.Position;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler.TicketMode;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.desktop.BaseDialog;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.WindowUtils;
import com.peltalor.swingext.layoutmanagers.ColumnLayout;
import com.peltalor.tools.ticket.TicketTool.EmbeddedTicketPosition;
import com.peltalor.tools.ticket.TradeTicketModel.SpecialExchangeRequirements;
import com.peltalor.tools.ticket.TradeTicketModel.TicketContextMode;
import com.peltalor.util.AutoSizingLabel;
import com.peltalor.util.Disposable;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.Message;
import com.peltalor.util.font.DisplayScaling;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * This is the header panel for the TradeTicket. Contains the Broker, Route, and Order Type
 * Widgets as well as Instrument Name, Exchange, Product.
 * 
 */
public class TradeTicketHeader extends JPanel implements PreferencesStateful, Disposable {

	private static final long serialVersionUID = 5350421848251544560L;

	/**
	 * The four buy/sell colours swap roles between buy and sell when GUIColors reports reversed
	 * colours. Active colours are the far end of a gradient, and inactive colours are flat fills.
	 */
	private static final Color ACTIVE_BLUE = new Color(125, 125, 255);
    private static final Color INACTIVE_BLUE = new Color(225, 225, 255);
    private static final Color ACTIVE_RED = Color.RED;
    private static final Color INACTIVE_RED = new Color(210, 200, 200);
	private static final Font DEFUALT_FONT = FontFactory.getDefaultFont();
    /**
     * On a 4K display the italic tradable font grows by 5 points, and otherwise its size doubles.
     * For example, a 12-point default gives 17 points on 4K and 24 points elsewhere.
     */
    private static Font TRADABLE_FONT = DisplayScaling.is4KDisplay() ? DEFUALT_FONT.deriveFont(Font.ITALIC, DEFUALT_FONT.getSize() + 5) : DEFUALT_FONT.deriveFont(Font.ITALIC, DEFUALT_FONT.getSize() * 2);
    /**
     * This bold variant is used for the exchange and product labels.
     */
    static Font SMALL_FONT = DEFUALT_FONT.deriveFont(Font.BOLD);
    
    private TradeTicketModel ticketModel;
	private OrderTypeSelectionWidget orderTypeSelector;
	private AccountSelectionWidget accountSelector;
	private OrderRouteSelectionWidget orderRouteSelector;	
	/**
	 * The amend panel is built the first time the ticket enters amend mode and is reused by
	 * refreshCenterWidget after that.
	 */
	private OrderHeaderPanel amendWidget;
    private JPanel centerPanel; //Contains either amendWidget or orderTypeWidget
    private JLabel exchangeLabel = new JLabel();
    private JLabel productLabel = new JLabel();
    /**
     * The preferred width of this field is capped at 225 by limitTradableFieldWidth.
     */
    private AutoSizingLabel tradableField = new AutoSizingLabel("", null, SwingConstants.CENTER);
    JButton popOutButton;
    JButton pinButton;
    /**
     * The LME toggle's listener creates this popup when the selected tradable has changed since
     * the last press. It stays null until the toggle is first pressed, which is why callers check
     * for null.
     */
    private PromptSelectorPopup promptSelectorPopup;
    private JToggleButton prismDetailsToggle;
    private JToggleButton lmePromptToggle;
    /**
     * This panel holds at most one toggle at a time, and refreshSpecialButtons refills it.
     */
    private JPanel specialButtonPanel = new JPanel();
    /**
     * The dialog is created on show and disposed and set to null on hide. Each show after a hide
     * therefore builds a new window from the model's current prism details.
     */
    private DropdownTableWindow prismDialog;
    private PinAction pinAction;
    
    // DockAreaOwner used so tickets can be redocked
    private DockAreaOwner dockOwner = null;

    /**
     * Each paint is cached on first use per mode and active state. A gradient's end point comes
     * from the height at the moment it was created, so later height changes keep that first
     * half-height.
     */
    private Paint defaultActivePaint, defaultInactivePaint, amendActivePaint, amendInactivePaint,
            buyActivePaint, buyInactivePaint, sellActivePaint, sellInactivePaint;

    /**
     * This flag is set by dock and reported by isDocked.
     */
    private boolean docked = false;
    
    /**
     * This field is non-null exactly while the ticket floats. The pin action, saveState, undock
     * and isNotFloating all decide their behaviour from it.
     */
    private BaseDialog floatingWindow;
    /**
     * dock sets this to the same owner as dockOwner. undock re-adds the ticket here, floatTicket
     * places the window through it, and the prompt listener falls back to it when searching for
     * windows.
     */
    private DockAreaOwner dockArea;

    /**
     * Puts the route selector into its updating state only in amend mode, then refreshes it and
     * re-lays out the header. The call does nothing until init has built the selector.
     */
    public void refreshRouteSelector() {
        if(orderRouteSelector != null) {
            orderRouteSelector.setUpdating(ticketModel.getTicketMode() == TicketMode.AMEND);
            orderRouteSelector.refresh();
            revalidate();
        }
    }

    /**
     * Responds to events from the order type widget and the ticket model
     */
    public PropertyChangeListener propertyListener = new PropertyChangeListener() {
        // An event from the order-type selector is pushed to the model only when the model holds a
        // different type. That guard stops a loop, because the model then fires "orderType", which
        // writes the type back through setOrderType2. The property-name checks that follow run for
        // events from either source.
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == orderTypeSelector) { // Change in OrderTypeSelectionWidget
                if (ticketModel.getOrderType() == orderTypeSelector.getOrderType()) {
                    return;
                }
                // Warnings are posted before the model changes, so they describe the type just
                // chosen.
                checkOrderWarnings(orderTypeSelector.getOrderType());
                ticketModel.setOrderType(orderTypeSelector.getOrderType());              
            } 
            
            String propertyName = evt.getPropertyName();  
            if(propertyName.equals("selectedTradable")) {
                updateTradableDisplay();
                limitTradableFieldWidth();
                
            } 
            else if (propertyName.equals("ticketMode")) {  
                // The flag passed to setDetailsVisible is inverted, so leaving amend mode shows
                // the exchange, product, tradable, account and route widgets again.
                if(ticketModel.getTicketMode() != TicketMode.AMEND) {
                    setDetailsVisible(false);
                }
                refreshCenterWidget();   
                updatePopOutButtonVisibility();
            } 
            else if(propertyName.equals("orderType")) {
                orderTypeSelector.setOrderType2(ticketModel.getOrderType());
            }
            else if(propertyName.equals("selectedOrders")) {                
                // Selecting an order restores the details and recomputes whether the account can
                // be edited. A selection that ends up null leaves the widgets as they are.
                if (ticketModel.getSelectedOrder() != null) {
                    setDetailsVisible(false);
                    updateWidgetStates();                    
                }               
            }
            else if("DeactivatedSelectedOrders".equals(propertyName)) {    
                // All three selector popups are closed when the selected orders are deactivated.
                accountSelector.setPopupVisible2(null, null, false);
                orderTypeSelector.setPopupVisible4(null, null, false);
                orderRouteSelector.setOrderRoutePopupVisible(null, null, false);
            }
        }

    };

	/**
	 * Only prism strategies are checked, and only for the iceberg order type. Illiquid management
	 * posts an info message and a sub quote posts a warning, and both can appear together. The
	 * messages are advisory: the order type is still applied by the caller.
	 */
	private void checkOrderWarnings(OrderType order2) {
        
		if(ticketModel.getSelectedTradable() instanceof PrismStrategy) {
            // 208 is the iceberg order type
            if (order2 != null && order2.getOrderTypeId() == 208) {
                PrismStrategy selectedTradable = (PrismStrategy) ticketModel.getSelectedTradable();
                if (selectedTradable.getIlliquidManagement()) {
                    MessagePoster.postComponentMessage("Volume Tracker not used for Prism Icebergs", Message.MessageSeverity.INFO, this);
                }
                if(ClipOrderBehaviour.hasSubQuote(selectedTradable)) {
                    MessagePoster.postComponentMessage("Icebergs are not supported for Prisms including BestX", Message.MessageSeverity.WARN, this);
                    
                }
                
            }
        }
        
    }
    
    /**
     * The close button is hidden for embedded tickets and in broker-intervention mode. dock also
     * hides it on its own.
     */
    private void updatePopOutButtonVisibility() {
       popOutButton.setVisible(ticketModel.getTicketContextMode() != TicketContextMode.EMBEDDED &&
               ticketModel.getTicketMode() != TicketMode.BROKER_INTERVENTION); 
    }

	/**
	 * The flag is inverted: true hides the exchange, product, tradable name, account and route
	 * widgets, and false shows them.
	 */
	private void setDetailsVisible(boolean visible) {
		exchangeLabel.setVisible(!visible);
		productLabel.setVisible(!visible);
		tradableField.setVisible(!visible);
        accountSelector.setVisible(!visible);        
        orderRouteSelector.setVisible(!visible);
	}
	
	public boolean isDocked() {
	    return docked;        
	}
	
	/**
	 * Deselecting the LME toggle here keeps restorePopups from reopening the prompt popup later.
	 * JToggleButton.setSelected fires no ActionEvent, so the toggle's listener does not run.
	 */
	@Override
    public void dispose() {
        if(floatingWindow != null) {
            floatingWindow.dispose();
        }
        if(promptSelectorPopup != null) {
            promptSelectorPopup.hidePopup();
        }
        if(lmePromptToggle != null) {
            lmePromptToggle.setSelected(false);
        }
    }   
    
    /**
     * The dialog's screen position is stored only while the ticket floats. Otherwise the keys are
     * removed so the next load leaves the ticket docked.
     */
    @Override
    public void saveState(Preferences node) throws BackingStoreException {
        if(floatingWindow != null) {
            Point location = floatingWindow.getLocation();
            node.putInt("dialogx", location.x);
            node.putInt("dialogy", location.y);
        } else {
            node.remove("dialogx");
            node.remove("dialogy");
        }        
    }
    
    @Override
    public void loadState(final Preferences node) throws BackingStoreException {
        // A default of -1 marks a missing key. Both coordinates must be positive, so a saved
        // position such as (0, 300) does not re-float the ticket.
        int x = node.getInt("dialogx", -1);
        int y = node.getInt("dialogy", -1);
        if(x > 0 && y > 0) {
            // Floating waits for the first resize, which happens once the header has been laid out
            // inside a window, because floatTicket needs a window ancestor and a managed
            // TradeTicket. The listener removes itself so it runs only once.
            addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {                    
                    floatTicket();
                    // The saved location is applied after floatTicket, which first positions the
                    // dialog at the header's screen location and through the dock area.
                    floatingWindow.setLocation(new Point(x, y));
                    removeComponentListener(this);                    
                }
            });
        }
    }
    
	/**
	 * The ancestor listener hides the prism dialog and the prompt popup when the header leaves its
	 * container. When the header is added again, restorePopups reopens them if their toggles are
	 * still selected.
	 */
	public TradeTicketHeader(TradeTicketModel model) {
		this.ticketModel = model;
		init();
        buildLayout();
        new WindowDragListener(this);
        addAncestorListener(new AncestorListener() {
            
            @Override
            public void ancestorRemoved(AncestorEvent event) {                
                hidePrismDialog();
                if(promptSelectorPopup != null) {
                    promptSelectorPopup.hidePopup();
                }                
            }           
            @Override
            public void ancestorAdded(AncestorEvent event) {
                restorePopups();                                        
            }
            @Override
            public void ancestorMoved(AncestorEvent event) {
            }
        });
        restorePopups();
        refreshCenterWidget();
        updateTradableDisplay();
        updatePopOutButtonVisibility();
        
		
	}

    /**
     * A popup is reopened only when its toggle is selected and the model still reports the
     * matching special exchange requirement.
     */
    private void restorePopups() {
        if(prismDetailsToggle != null && prismDetailsToggle.isSelected() &&
                getTicketModel().getSpecialExchangeRequirements() == SpecialExchangeRequirements.PRISM_POPUP_DETAILS) {
            showPrismDialog();
        }
        if(lmePromptToggle != null && lmePromptToggle.isSelected() &&
                getTicketModel().getSpecialExchangeRequirements() == SpecialExchangeRequirements.LME_PROMPT_SELECTOR) {
            showPromptSelector();
        }  
    }
	
    TradeTicketModel getTicketModel() {
        return ticketModel;
    }  
    
    /**
     * Expects promptSelectorPopup to exist already; the LME toggle's listener creates it on the
     * press that selects the toggle. Nothing is shown when no tradable is selected.
     */
    private void showPromptSelector() {
        Tradable selectedTradable = ticketModel.getSelectedTradable();
        if (selectedTradable != null) {                
            promptSelectorPopup.setTradable(selectedTradable);
            promptSelectorPopup.show(Position.ABOVE);
        }  
    }	

	/**
	 * The selected tradable's exchange, or null when there is none, decides which order types the
	 * selector offers. The selector's initial type is copied into the model at the next step. This
	 * happens before the listener is registered on the model, so that copy does not echo back.
	 */
	private void init() {		
		
        Tradable selectedTradable = ticketModel.getSelectedTradable();
        Exchange exchange = selectedTradable == null ? null : selectedTradable.getExchange();
		this.orderTypeSelector = new OrderTypeSelectionWidget(null, exchange, ticketModel.getOrderType(), TicketUtil.ORDER_TYPE_SELECTOR_TITLE, 
		        ticketModel.getSupportedTicketTypes(), ticketModel.getSupportedOrderTypes(exchange), AbstractWidget.TradeTicketType.PROMARK);
		orderTypeSelector.addPropertyChangeListener(propertyListener);	
        orderTypeSelector.setToolTips(TicketUtil.ORDER_TYPE_TOOLTIP, TicketUtil.ORDER_TYPE_SELECTION_TOOLTIP);
		ticketModel.setOrderType(orderTypeSelector.getOrderType());
		this.orderRouteSelector = new OrderRouteSelectionWidget(TicketUtil.ORDER_ROUTE_TITLE, ticketModel);
		orderRouteSelector.setToolTipTexts(TicketUtil.ORDER_ROUTE_TOOLTIP, TicketUtil.ORDER_ROUTE_SELECTION_TOOLTIP);
		orderRouteSelector.setUpdating(ticketModel.getTicketMode() == TicketMode.AMEND);
        ticketModel.addPropertyChangeListener(propertyListener);
		this.accountSelector = new AccountSelectionWidget(TicketUtil.ACCOUNT_SELECTOR_TITLE, ticketModel);
		accountSelector.setToolTips(TicketUtil.ACCOUNT_NAME_TOOLTIP, TicketUtil.ACCOUNT_SELECTION_TOOLTIP);
		// The route selector listens to the account selector, so the route choices follow the
		// chosen account.
		accountSelector.addActionListener(orderRouteSelector);
		orderRouteSelector.refresh();
        exchangeLabel.setFont(SMALL_FONT);
        productLabel.setFont(SMALL_FONT);
        tradableField.setFont(TRADABLE_FONT);
        specialButtonPanel.setOpaque(false);
		
        // This runs before buildLayout, so the labels and special buttons are filled in before
        // they are placed.
        updateTradableDisplay();
		
		setOpaque(false);
				
	}
	
	/**
	 * Embedded tickets are always painted as active. Otherwise the active state follows whether
	 * the owning window is active. The fill is drawn before super.paintComponent so that children
	 * paint over it.
	 */
	protected void paintComponent(Graphics g) {
		int h = getBounds().height;
		int w = getBounds().width;
		Graphics2D g2 = (Graphics2D) g;
		
        boolean active = true;
        if (ticketModel.getTicketContextMode() != TicketContextMode.EMBEDDED) {
            Window windowAncestor = SwingUtilities.getWindowAncestor(this);
            if (windowAncestor != null) {
                active = windowAncestor.isActive();
            }
        }
        g2.setPaint(getBackgroundPaint(active, h));
		g2.fillRect(0, 0, w, h);
		super.paintComponent(g);
	}

    /**
     * Broker-intervention mode takes the colours of the selected order's side, or flat grey when
     * no order is selected. Amend mode is green, and any other mode is yellow.
     */
    public Paint getBackgroundPaint(boolean active, int h) {
        TicketMode ticketMode = ticketModel.getTicketMode();
        if (ticketMode == TicketMode.BUY) {// Buy mode
            return buyPaint(active, h);
        } else if (ticketMode == TicketMode.SELL) {
            return sellPaint(active, h);
        } else if (ticketMode == TicketMode.BROKER_INTERVENTION) {
            Order selectedOrder = ticketModel.getSelectedOrder();
            if (selectedOrder == null) {
                return Color.GRAY;
            }
            if (selectedOrder.getBuySell() == Side.BUY) {
                return buyPaint(active, h);
            } else {
                return sellPaint(active, h);
            }
        } else if (ticketMode == TicketMode.AMEND) {
            return amendPaint(active, h);
        } else {
            return defaultPaint(active, h);
        }
    }

    private Paint amendPaint(boolean active, int h) {
        if (active) {
            if(amendActivePaint == null) {
                // A cyclic GradientPaint runs from light grey at the top to the mode colour at
                // half height and back again. For example, with h = 40 it is grey at 0, green at
                // 20 and grey again at 40.
                amendActivePaint = new GradientPaint(0, 0, new Color(215, 215, 215), 0, h / 2, new Color(125, 255, 125), true);
            }            
            return amendActivePaint;
        } else {
            if(amendInactivePaint == null) {
                amendInactivePaint = new Color(225, 255, 225);
            }
            return amendInactivePaint;
        }
    }

    private Paint buyPaint(boolean active, int h) {
        if (active) {
            if (buyActivePaint == null) {
                // With reversed colours, buy uses red and sell uses blue.
                Color color = !GUIColors.isBuySellColorsReversed() ? ACTIVE_BLUE : ACTIVE_RED;   
                buyActivePaint = new GradientPaint(0, 0, new Color(215, 215, 215), 0, h / 2, color, true);
            }
            return buyActivePaint;
        } else {
            if (buyInactivePaint == null) {
                buyInactivePaint = !GUIColors.isBuySellColorsReversed() ? INACTIVE_BLUE : INACTIVE_RED;
            }
            return buyInactivePaint;
        }
    }

    private Paint sellPaint(boolean active, int h) {
        if (active) {
            if (sellActivePaint == null) {
                Color color = !GUIColors.isBuySellColorsReversed() ? ACTIVE_RED : ACTIVE_BLUE;
                sellActivePaint = new GradientPaint(0, 0, new Color(215, 215, 215), 0, h / 2, color, true);
            }
            return sellActivePaint;
        } else {
            if (sellInactivePaint == null) {
                sellInactivePaint = !GUIColors.isBuySellColorsReversed() ? INACTIVE_RED : INACTIVE_BLUE;
            }
            return sellInactivePaint;
        }
    }

    private Paint defaultPaint(boolean active, int h) {
        if (active) {
            if(defaultActivePaint == null) {                    
                defaultActivePaint = new GradientPaint(0, 0, new Color(215, 215, 215), 0, h / 2, Color.YELLOW, true);
            }
            return defaultActivePaint;
        } else {
            if(defaultInactivePaint == null) {
                defaultInactivePaint = new Color(255, 255, 215);
            }
            return defaultInactivePaint;
        }
    }
	
	/**
	 * The label panel, centre panel and button group are added in that order.
	 */
	private void buildLayout() {
		setLayout(new ColumnLayout(5));
		Component labelPanel = createLabelPanel();			
		add(labelPanel, BorderLayout.WEST);	
		// The tradable name was set during init, so its width can be capped now.
		limitTradableFieldWidth();
		
		centerPanel = new JPanel();
        add(centerPanel,BorderLayout.CENTER);
		// centerPanel must exist before refreshCenterWidget clears and refills it.
		refreshCenterWidget();		
		
		final Icon icon = ImageLoader.getCancelIcon();		
		// Overriding setEnabled to do nothing keeps the close button clickable whatever enable
		// calls it receives. Pressing it fires terminate on the model.
		popOutButton = new JButton(icon) {		    
            @Override
            public void setEnabled(boolean b) {               
            }		    
		};
		
		popOutButton.setMargin(new Insets(2, 2, 2, 2));
		popOutButton.setContentAreaFilled(false);
	    popOutButton.setBorder(null);
	    ButtonUtils.styleToolBarButton(popOutButton, popOutButton.getIcon(), 24, null);
	    popOutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                ticketModel.fireTerminate();                
            }
        });
	  //Dock button to redock ticket
	    pinAction = new PinAction();
	    // The pin button also ignores setEnabled. Its text is cleared so only the action's icon
	    // shows, and dock makes it visible.
	    pinButton = new JButton(pinAction) { 
            @Override
            public void setEnabled(boolean b) {               
            }           
        };
	    
	    pinButton.setText("");
	    pinButton.setContentAreaFilled(false);
	    pinButton.setBorder(null);
        pinButton.setVisible(false);
	    
	    
	    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	    buttonPanel.setOpaque(false);
	    buttonPanel.add(pinButton);		
	    buttonPanel.add(popOutButton);
	    
	    JPanel accountPanel = new JPanel(new GridBagLayout());
	    accountPanel.setOpaque(false);
	    accountPanel.add(accountSelector);
			    
	    JPanel routePanel = new JPanel();
	    routePanel.setOpaque(false);
	    routePanel.add(orderRouteSelector);
	    
	    JPanel accRoutePanel = new JPanel(new BorderLayout());
	    accRoutePanel.setOpaque(false);
	    accRoutePanel.add(accountPanel, BorderLayout.WEST);
        accRoutePanel.add(routePanel, BorderLayout.CENTER);
        
	    JPanel exAccPanel = new JPanel(new BorderLayout());
        exAccPanel.setOpaque(false);
        exAccPanel.add(accRoutePanel, BorderLayout.WEST);
        exAccPanel.add(buttonPanel, BorderLayout.CENTER);
	    
	    add(exAccPanel,BorderLayout.EAST);
		
	}

    /**
     * The centre shows the amend panel in amend mode and the order-type selector in every other
     * mode.
     */
    private void refreshCenterWidget() {
        centerPanel.removeAll();
        centerPanel.setLayout(new FlowLayout());
        centerPanel.setOpaque(false);
        if(ticketModel.getTicketMode() == TicketMode.AMEND) {
            if(amendWidget == null) {
                amendWidget = new OrderHeaderPanel(ticketModel);
            }
            centerPanel.add(amendWidget);
        } else {
            centerPanel.add(orderTypeSelector);
        }
    }
	
	/**
	 * Toggles are created lazily and kept, and only the panel's contents are rebuilt. Requirement
	 * values other than the two listed leave the panel empty.
	 */
	private void refreshSpecialButtons() {
        SpecialExchangeRequirements requirements = ticketModel.getSpecialExchangeRequirements();
        specialButtonPanel.removeAll();              
        switch (requirements) {
        case LME_PROMPT_SELECTOR:
            if (lmePromptToggle == null) {
                createLmeToggle();
            }
            // The LME toggle appears only outside amend mode and when the tradable's exchange
            // behaves as LME. This check requires a selected tradable that has an exchange.
            if (ticketModel.getTicketMode() != TicketMode.AMEND && ticketModel.getSelectedTradable().getExchange().getExchangeBehaviour() == ExchangeBehaviour.LME) {
                specialButtonPanel.add(lmePromptToggle);
            }

            break;
        case PRISM_POPUP_DETAILS:
            if (prismDetailsToggle == null) {
                createPrismToggle();
            }
            specialButtonPanel.add(prismDetailsToggle);
            break;
        default:
        }
        revalidate();
    }

	/**
	 * Create special Toggle Button for LME Prompt Selection
	 */
    private void createLmeToggle() {
        lmePromptToggle = new JToggleButton(TicketUtil.CARRY_ICON);  
        ButtonUtils.styleToolBarButton(lmePromptToggle, lmePromptToggle.getIcon(), 24, null);
        lmePromptToggle.addActionListener(new ActionListener() {
            Tradable preTradable = null;
            @Override
            public void actionPerformed(ActionEvent e) {
                Tradable selectedTradable = ticketModel.getSelectedTradable();
                if(selectedTradable != preTradable) {
                    promptSelectorPopup = new PromptSelectorPopup(TradeTicketHeader.this, selectedTradable == null ? null : selectedTradable.getCommodity2());
                    promptSelectorPopup.addPropertyChangeListener(new PromptSelectionListener());
                    preTradable = selectedTradable;
                }
                if(lmePromptToggle.isSelected()) {                    
                    promptSelectorPopup.show(Position.ABOVE);
                    if (selectedTradable != null) {                        
                        promptSelectorPopup.setTradable(selectedTradable);
                    }
                } else {
                    promptSelectorPopup.hidePopup();
                }                
            }           
        });        
    }
    
	/**
	 * The prism icon is scaled to the carry icon's size so both toggles match. The dialog opens
	 * only while the toggle is selected and the tradable is a PrismStrategy; otherwise any open
	 * dialog is closed.
	 */
	private void createPrismToggle() {
	    Image loadAwtImageFromStream = ImageLoader.loadAwtImageFromStream(getClass().getClassLoader().getResourceAsStream("com/peltalor/generalgui/images/prism.gif"));
	    Image scaledInstance = loadAwtImageFromStream.getScaledInstance(TicketUtil.CARRY_ICON.getIconWidth(), TicketUtil.CARRY_ICON.getIconHeight(), Image.SCALE_DEFAULT);
		prismDetailsToggle = new JToggleButton(new ImageIcon(scaledInstance));
		ButtonUtils.styleToolBarButton(prismDetailsToggle, prismDetailsToggle.getIcon(), 24, null);
		prismDetailsToggle.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (prismDetailsToggle.isSelected() && ticketModel.getSelectedTradable() instanceof PrismStrategy) {
                    showPrismDialog();
                } else {
                    if(prismDialog != null) {
                        hidePrismDialog();
                    }
                }
            }
		    
		});
	}
    
    /**
     * DropdownTableWindow takes a Frame as owner. Inside a Dialog,
     * JOptionPane.getFrameForComponent supplies the frame. An existing dialog is reused, and its
     * details are read from the model only when it is created.
     */
    private void showPrismDialog() {
        Window ancestorWindow = SwingUtilities.getWindowAncestor(this);
        Frame windowAncestor = ancestorWindow instanceof Dialog ? JOptionPane.getFrameForComponent(ancestorWindow) : (Frame) ancestorWindow;
        if (prismDialog == null) {
            prismDialog = new DropdownTableWindow(windowAncestor, this, ticketModel.getPrismSpecifics().getDetails());
        }
        prismDialog.setVisible(true);
    }
    
    /**
     * Disposing the dialog and clearing the reference makes the next show build a fresh dialog.
     */
    private void hidePrismDialog() {
        if (prismDialog != null) {
            prismDialog.setVisible(false);
            prismDialog.dispose();
            prismDialog = null;
        }
    }
	
	/**
	 * Column 0 holds the special buttons and column 1 holds exchange above product. Column 2 holds
	 * the tradable field, which takes all extra width because of weightx 1 and horizontal fill.
	 */
	private Component createLabelPanel() {
	    JPanel labelPanel = new JPanel(new GridLayout(2,1));
	    labelPanel.add(exchangeLabel);
	    labelPanel.add(productLabel);
	    labelPanel.setOpaque(false);
        
	    JPanel contentPanel = new JPanel();		
		contentPanel.setLayout(new GridBagLayout());
		GridBagConstraints ticketBorderConstraints = new GridBagConstraints();
		ticketBorderConstraints.gridy=0;
		ticketBorderConstraints.gridx=0;
		ticketBorderConstraints.gridheight=1;
		ticketBorderConstraints.gridwidth=1;
        ticketBorderConstraints.anchor = GridBagConstraints.WEST;
		contentPanel.add(specialButtonPanel,ticketBorderConstraints);
        ticketBorderConstraints.gridx++;        
        contentPanel.add(labelPanel, ticketBorderConstraints);

        ticketBorderConstraints.gridx++;        
        ticketBorderConstraints.gridy = 0;
        ticketBorderConstraints.weightx = 1;
        ticketBorderConstraints.weighty = 1;
        ticketBorderConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(tradableField, ticketBorderConstraints);		                
		contentPanel.setOpaque(false);
        return contentPanel;
	}

    /**
     * Caps the preferred width at 225 while keeping the height, so a 300x30 size becomes 225x30. A
     * zero height or a null size leaves the field untouched.
     */
    private void limitTradableFieldWidth() {
        Dimension preferredSize = tradableField.getPreferredSize();
        if(preferredSize != null && preferredSize.height > 0 && preferredSize.width > 225) {
            tradableField.setPreferredSize(new Dimension(225, tradableField.getPreferredSize().height));
        }
    }
	
	/**
	 * Updates the fields and special features of the Header based on the Tradable and Exchange.
	 */
	private void updateTradableDisplay() {
		Tradable selectedTradable = ticketModel.getSelectedTradable();
		Market market = selectedTradable == null ? null : selectedTradable.getCommodity2();
		Exchange exchange = selectedTradable == null ? null : selectedTradable.getExchange();
		orderTypeSelector.setVisible(selectedTradable != null);
        accountSelector.setVisible(selectedTradable != null);        
        orderRouteSelector.setVisible(selectedTradable != null);
        
        // updateWidgetStates can show the account selector again when an order is selected.
        updateWidgetStates();
		
	    if(selectedTradable != null) {
	        tradableField.setText(selectedTradable.getShortDisplayName());
	    } else {
	        tradableField.setText("");
	    }

	    if(exchange != null) {
	    	exchangeLabel.setText(exchange.getShortDisplayName());
	    } else {
	        exchangeLabel.setText("");
	    }
	    
		if (market != null) {
			productLabel.setText(market.getShortDisplayName());
		} else {
		    productLabel.setText("");
		}
		Tradable currentTradable = ticketModel.getSelectedTradable();
        if(currentTradable != null) {   
            orderTypeSelector.setExchange4(currentTradable.getExchange());
            
        } else {
            orderTypeSelector.setExchange4((Exchange)null);
        }
       
     
		refreshSpecialButtons();
		// The LME popup is managed only after its toggle exists. It is shown if the toggle is
		// selected, updated quietly if not, and hidden when the tradable no longer needs the LME
		// prompt.
		if(lmePromptToggle != null && currentTradable != null) {
		    if (ticketModel.getSpecialExchangeRequirements() == SpecialExchangeRequirements.LME_PROMPT_SELECTOR
                    && ticketModel.getSelectedTradable().getExchange().getExchangeBehaviour() == ExchangeBehaviour.LME) {
		        if(lmePromptToggle.isSelected()) {		            
		            showPromptSelector();
		        } else {
		            if(promptSelectorPopup != null) {		
		                promptSelectorPopup.setTradable(currentTradable);
		            }
		        }
		    } else {
		        if(promptSelectorPopup != null) {
                    promptSelectorPopup.hidePopup();
                }
		    }		    
		}
		
		// The open prism dialog is closed and reopened so that it reads the new tradable's
		// details. It stays closed if the model no longer requires prism details.
		if(prismDetailsToggle != null && prismDetailsToggle.isSelected() && currentTradable != null) {
		    hidePrismDialog();		        
		    if(ticketModel.getSpecialExchangeRequirements() == SpecialExchangeRequirements.PRISM_POPUP_DETAILS) {
		        showPrismDialog();		                
		    }		            
		}
	}

		

	/**
	 * Stores the dock owner in both dockOwner and dockArea, and swaps the close button for the pin
	 * button.
	 */
	public void dock(DockAreaOwner dockOwner) {
	    docked = true;
        this.dockOwner = dockOwner;
		popOutButton.setVisible(false);
		pinButton.setVisible(true);		
		dockArea = this.dockOwner;
	}

	public AccountSelectionWidget getAccountSelector() {
		return accountSelector;
	}
	
    /**
     * With an order selected, the account can be edited only if the order is not completed or has
     * fills, and bit 1 of its amendable fields is set, and it is not a multi-day order that
     * requires dates. Completed with 0 fills means locked; completed with 5 lots filled and
     * amendable fields 3 means editable. The session feature checked at the end locks the account
     * in every case.
     */
    private void updateWidgetStates() {

        boolean editable = true;

        Order selectedOrder = ticketModel.getSelectedOrder();
        if (selectedOrder != null) {
            accountSelector.setVisible(true);
            OrderInfo orderDetails = selectedOrder.getOrderInfo();
            if(orderDetails != null) {
                editable = !orderDetails.isCompleted() || orderDetails.getFilledLots() > 0;
                       
                int amendableFields = orderDetails.getAmendableFields();
                // bit 1 marks the account as amendable
                editable = editable && (amendableFields & 1) != 0;
            } 

            // further override if its a multiDayAmendableOrder
            if (editable) {
                OrderType order2 = selectedOrder.getOrderType();
                if(order2 != null) {
                    // For example, a multi-day type with 2 required dates locks the account, while
                    // a type needing 0 dates leaves it editable.
                    editable = order2.getNumDatesReqd() <= 0 || !order2.isMultiDayOrder();
                }
            }
        } else {
            
            // Without a selected order, amend mode hides the account and route selectors. Other
            // modes show them only while a tradable is selected.
            if(ticketModel.getTicketMode() == TicketMode.AMEND) {
                accountSelector.setVisible(false);
                orderRouteSelector.setVisible(false);
            } else {
                accountSelector.setVisible(ticketModel.getSelectedTradable() != null);
                orderRouteSelector.setVisible(ticketModel.getSelectedTradable() != null);
            }
        }
        
      if (SessionContext.getSessionContext().getSession().hasFeature(26)) {
          editable = false;
        }
        accountSelector.setEnabled(editable);
    }	
	
    /**
     * A "RESET_BUTTON" event only deselects the LME toggle. Any other event's new value is cast to
     * a Tradable, and only LME strategies are applied to the model and passed to an enclosing
     * window that can update its tradables.
     */
    private class PromptSelectionListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            
            if(evt.getPropertyName().equals("RESET_BUTTON")) {
                lmePromptToggle.setSelected(false);          
                return;
            }
            
            Tradable newValue = (Tradable) evt.getNewValue();
            if(TicketUtil.isLmeStrategy(newValue)) {
                ticketModel.setSelectedTradable(newValue);
                
                // find the component to update the tradable for
                ManagedWindow window = WindowUtils.getManagedWindow(TradeTicketHeader.this);
                // The search climbs outward through managed windows and stops at the first one
                // that can update its tradables, or at a window that is not a Component.
                while(window != null && !(window instanceof ComponentWhichCanHaveItsTradablesUpdated)) {
                    if(window instanceof Component) {
                        window = WindowUtils.getManagedWindow((Component) window);
                    } else {
                        window = null;
                    }
                }                                                    
                // If the search from the header finds nothing, it starts again from the dock area
                // when that area is itself a managed window.
                if(window == null && dockArea instanceof ManagedWindow) {
                    // maybe we're docked within this window
                    window = (ManagedWindow) dockArea;
                    while(window != null && !(window instanceof ComponentWhichCanHaveItsTradablesUpdated)) {
                        if(window instanceof Component) {
                            window = WindowUtils.getManagedWindow((Component) window);                             
                        } else {
                            window = null;
                        }
                    }
                }
                if (newValue != null && window != null) {                    
                    ((ComponentWhichCanHaveItsTradablesUpdated) window).updateTradable(newValue);
                }
            }
        }
    }
    
    @Override
    public String getName() {
        return "TradeTicketHeader";
    }
    
    /**
     * Pin will let the TradeTicket be undocked and floating around on its own.  Unpin will
     * redock it with the previous owner.
     */
    private class PinAction extends BasicAction {
        PinAction() {
            super("Ticket (Ctrl E)");
            putValue("shortcut", KeyEvent.VK_E);
            adjust();
        }
        
        /**
         * The icon shows the unpinned image while the ticket floats and the pinned image while it
         * is docked.
         */
        public void adjust() {
            if(floatingWindow != null) {
                super.putValue(SMALL_ICON, ImageLoader.loadImage(getClass(), "/com/peltalor/generalgui/images/pin_unpinned.png"));
            } else {
                super.putValue(SMALL_ICON, ImageLoader.loadImage(getClass(), "/com/peltalor/generalgui/images/pin_pinned.png"));
            }
        }
        
        /**
         * The work runs later on the event thread, after this button's own event has finished,
         * because floating or docking moves the ticket and this button to another container. The
         * icon is refreshed once the toggle is done.
         */
        public void actionPerformed(ActionEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if(floatingWindow != null) {
                        // unpin
                        undock();
                    } else {
                        // pin
                        floatTicket();      
                    }
                    adjust();
                }                
            });                                   
        }   
    }
    
    /**
     * Closes the dialog first so floatingWindow is null again. It then re-adds the managed
     * TradeTicket to the dock area at the top or bottom, as the static embedded position setting
     * chooses. Requires dockArea, which dock sets.
     */
    private void undock() {
        floatingWindow.setVisible(false);
        floatingWindow.dispose();
        floatingWindow = null;
        TradeTicket ticket = (TradeTicket) WindowUtils.getManagedWindow(this);
        ticket.getModel().setTicketContextMode(TicketContextMode.EMBEDDED);
        DockType type = StaticTicketModel.getInstance().getEmbeddedTicketPosition() == EmbeddedTicketPosition.EMBED_BOTTOM ? DockType.BOTTOM : DockType.TOP;
        boolean docked = dockArea.addDockable(null, type, ticket);
        if(docked) {
            ticket.getModel().setTicketContextMode(TicketContextMode.EMBEDDED);  
        }
    }
    boolean isNotFloating() {
        // True while the ticket sits docked rather than in its own dialog.
        return floatingWindow == null;
    }
    
    /**
     * The dialog is owned by the header's Frame or Dialog ancestor; with neither, nothing changes.
     * It opens at the header's current screen position, and the pin icon switches as soon as
     * floatingWindow is set. The ticket is moved into the dialog, placed through the dock area,
     * shown, and packed again once visible.
     */
    void floatTicket() { 
        TradeTicket ticket = (TradeTicket) WindowUtils.getManagedWindow(this);
        Window windowAncestor = SwingUtilities.getWindowAncestor(this);
        if(windowAncestor instanceof Frame) {
            floatingWindow = new BaseDialog((Frame) windowAncestor);
        } else if(windowAncestor instanceof Dialog) {
            floatingWindow = new BaseDialog((Dialog) windowAncestor);
        } else {
            return;
        }
        floatingWindow.setUndecorated(true);        
        if(isShowing()) {
            Point locationOnScreen = getLocationOnScreen();
            floatingWindow.setLocation(locationOnScreen);
        }
        pinAction.adjust();
        floatingWindow.getContentPane().add(ticket);
        floatingWindow.pack();
        dockArea.placeWindow(null, ticket, false);        
        floatingWindow.setVisible(true);             
        floatingWindow.pack();
    }
	
}
