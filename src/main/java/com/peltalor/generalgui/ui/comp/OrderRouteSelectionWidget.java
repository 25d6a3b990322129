/*
 * Lets the user pick a broker order route for the order handler's selected account, either through
 * a read-only text field with a "..." button that opens an OrderRoutePopupDlg or through a combo
 * box. Both inner components sit in a CardLayout, and the general setting's account selection
 * method picks the card: 1 for the popup, 2 for the pulldown. The chosen route lives in the shared
 * orderRoute field; setSelectedOrderRoute writes it to the account and pushes it to both
 * components, and each component fires ORDERROUTE_SELECTION_ACTION after a user choice. An account
 * change arriving through actionPerformed clears the route, and refresh reloads both components or
 * hides the widget when the account has no routes.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class OrderRouteSelectionWidget extends AbstractWidget implements Disposable, ActionListener, PropertyChangeListener {
	private JTextField orderRouteField;
    private String orderRoute = "";
	private JButton popupButton;
	private FormComboBox orderRouteCombo;
	private static final String ORDER_ROUTE_CHANGED = "selectedBrokerOrderRoute";

	public static final String  COPYRIGHT = "Copyright (c) Example Corp 2000-2005";
	public static final String ORDERROUTE_SELECTION_ACTION = "ORDERROUTE_SELECTION_ACTION";

	private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();	
		
    private static final Logger logger = Logger.getLogger(OrderRouteSelectionWidget.class);
    static {    	
    	// Only these two GUI types pass isGuiTypeSupported, so setGuiType rejects any other.
    	supportedGuiList = Arrays.asList(new WidgetGuiType[] { WidgetGuiType.POPUP, WidgetGuiType.PULLDOWN });	
    }

    private String title;
	private OrderHandler orderHandler;
	/**
	 * While true, updateModel leaves both components disabled.
	 */
	private boolean updating = false;
	/**
	 * Filled by buildComponents with the popup component first and the pulldown second;
	 * setOrderRoutePopupVisible and isEnabled rely on the first entry.
	 */
	private List<AbstractOrderRouteComponent> components = new LinkedList<AbstractOrderRouteComponent>();

	public OrderRouteSelectionWidget(String title, OrderHandler orderHandler) {
		this.title = title;
		this.orderHandler = orderHandler;
		// The cards must exist before applyGuiSetting shows one, so the components are built
		// first; the widget then listens for settings changes and for the order handler's property
		// changes.
		buildComponents();
		applyGuiSetting();
		GUISettings.getSettings().addSettingsListener(this);
		this.orderHandler.addPropertyChangeListener(this);
	}

	
    /** 
	 * Select the order route, record it on the selected account and pass it on to all components.
	 */
	public void setSelectedOrderRoute(String orderRoute) {
		if (orderRoute == null) {
			orderRoute = "";
		}
		// The comparison ignores case, so a change from "ABC" to "abc" does nothing and nothing is
		// written to the account; this method requires a selected account whenever the route does
		// change.
		if (!orderRoute.equalsIgnoreCase(this.orderRoute)) {
			// The field is assigned before the components are told, so when the combo's
			// setSelectedItem fires its action event and re-enters this method, the value compares
			// equal and the call stops here.
			this.orderRoute = orderRoute;
			
			// record the order route on the selected account
			orderHandler.getSelectedAccount().setSelectedBrokerOrderRoute(orderRoute);

			for (AbstractOrderRouteComponent component : components) {
				component.setOrderRoute(orderRoute);
			}
		}
	}

	private void buildComponents() {
		// Each card is added under its WidgetGuiType name, which setGuiType passes to
		// CardLayout.show; CardLayout shows the first card added, the popup, until a setting
		// chooses otherwise.
		setLayout(new CardLayout());
		AbstractOrderRouteComponent component = new OrderRoutePopupComponent();
		components.add(component);
		add(component, WidgetGuiType.POPUP.toString());
		component = new OrderRoutePulldownComponent();
		components.add(component);
		add(component, WidgetGuiType.PULLDOWN.toString());
		setOpaque(false);
	}

	public boolean getUpdating() {
		return this.updating;
	}

	public void setUpdating(boolean updating) {
		this.updating = updating;
	}
	
	public void refresh() {
		// updateModel runs only while the account is usable; otherwise the widget is just hidden
		// and the components keep their old contents.
		if (isAccountUsable()) {
			super.setVisible(true);
			for (AbstractOrderRouteComponent component : components) {
				component.updateModel();
			}
		} else {
			super.setVisible(false);			
		}
	}

	@Override
	public void setVisible(boolean aFlag) {
		// A request to show is ignored unless the selected account exists and has order routes.
		super.setVisible(aFlag && isAccountUsable());
	}
		
	@Override
	public Component getContentComponent() {
		// Method 1 means the popup card, so the focusable part is the "..." button; any other
		// value returns the combo.
		if (generalSettings.getAccountSelectionMethod() == 1) {
			return popupButton;
		}
		return orderRouteCombo;
	}


	/******************** GUI ********************/

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only the "General" property reapplies the selection method; other property changes from
		// the settings or the order handler are ignored.
		if ("General".equals(evt.getPropertyName())) {
			applyGuiSetting();
		}
	}
	
	private void applyGuiSetting() {		
		int guiType = generalSettings.getAccountSelectionMethod();
        try {
            // Values other than 1 and 2 leave the current card in place, and a rejected type is
            // logged rather than passed to the caller.
            if (guiType == 2) {
                setGuiType(WidgetGuiType.PULLDOWN);
            }
            else if (guiType == 1) {
                setGuiType(WidgetGuiType.POPUP);
            }
        }
        catch (Exception e) {
            logger.error("Unsupported GUI type selected: ", e);
        }
	}

	public void setOrderRoutePopupVisible(Window ownerWindow, Point location, boolean v) {		
		AbstractOrderRouteComponent component = components.get(0);
		// Acts only when the popup is the active presentation; in pulldown mode the call does
		// nothing.
		if (component instanceof OrderRoutePopupComponent && (generalSettings.getAccountSelectionMethod() == 1)) {
			component.setPopupVisible(ownerWindow, location, v);
		}
	}

	public void setGuiType(WidgetGuiType guiType) throws Exception {
		if (!isGuiTypeSupported(guiType)) {
			throw new Exception("GUI type not supported");
		}
		// The layout is the CardLayout installed in buildComponents, so the cast holds.
		CardLayout cardLayout = (CardLayout)getLayout();
		cardLayout.show(this, guiType.toString());
	}
		
	@Override
	public void setEnabled(boolean enabled) {
		for (AbstractOrderRouteComponent component : components) {
			component.setEnabled(enabled);
		}
	}

	@Override
	public boolean isEnabled() {
		// Reports the state of the first component, the popup; setEnabled keeps both components in
		// step, and an empty list would give false.
		Iterator iterator = components.iterator();
		if (iterator.hasNext()) {
			return ((AbstractOrderRouteComponent)iterator.next()).isEnabled();
		}
		return false;
	}
		
 
	public static synchronized boolean isGuiTypeSupported(WidgetGuiType guiType) {
		return supportedGuiList.contains(guiType);
	}

	@Override
	public void dispose() {
		GUISettings.getSettings().removeSettingsListener(this);
	}

	/**
	 * Common contract for the two presentations, so the widget can push the route, the enabled
	 * state and model reloads to each without knowing which card is visible.
	 */
	private abstract class AbstractOrderRouteComponent extends JPanel {
		public abstract void setOrderRoute(String note);
		@Override
		public abstract void setEnabled(boolean enabled);
		@Override
		public abstract boolean isEnabled();
		public abstract void setEditable(boolean editable);
		public abstract void setPopupVisible(Window window, Point location, boolean v);
		public abstract void updateModel();
	}
	
	private class OrderRoutePulldownComponent extends AbstractOrderRouteComponent implements ActionListener {
		public OrderRoutePulldownComponent() {
			buildGui();
		}
		
		@Override
		public void setOrderRoute(String orderRoute) {
			if (orderRoute == null) {
				orderRoute = "";
			}
			// Selecting an item fires the combo's action event, which reaches actionPerformed
			// below.
			orderRouteCombo.setSelectedItem(orderRoute.trim());
		}

		@Override
		public void setEnabled(boolean enabled) {
			orderRouteCombo.setEnabled(enabled);
		}

		@Override
		public boolean isEnabled() {
			return orderRouteCombo.isEnabled();
		}

		@Override
		public void setEditable(boolean editable) {
			orderRouteCombo.setEditable(editable);
		}

		
		@Override
		public void setPopupVisible(Window window, Point location, boolean v) {
			orderRouteCombo.setVisible(v);
		}

		@Override
		public void updateModel() {
			// The combo is enabled first and disabled again while an update is in progress, so it
			// ends up enabled only when updating is false.
			setEnabled(true);		
			
			if (getUpdating()) {
				setEnabled(false);
			} 

			List<String> orderRouteList = orderHandler.getSelectedAccount().getBrokerOrderRoutesList();			
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			// A list with a single route, or none, leaves the combo with an empty model; for
			// example, one route gives no choices, while two routes give both.
			if(orderRouteList.size() > 1)
			{
				model = new DefaultComboBoxModel(orderRouteList.toArray());
			}
			orderRouteCombo.setModel(model);
			orderRouteCombo.setSelectedItem(orderRoute);
		}
		
		private void buildGui() {
			// With no account, or with at most one route, the combo is created empty; updateModel
			// loads the routes later.
			if(orderHandler.getSelectedAccount() != null) {
				List<String> orderRouteList = orderHandler.getSelectedAccount().getBrokerOrderRoutesList();
				if (orderRouteList.size() > 1) {
					orderRouteCombo = new FormComboBox(orderRouteList.toArray());
				}
			}

			if(orderRouteCombo == null) {
				orderRouteCombo = new FormComboBox();
			}
			
			this.setLayout(new BorderLayout());
			this.add(orderRouteCombo,BorderLayout.CENTER);
			orderRouteCombo.addActionListener(this);
			setOpaque(false);
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
	    	// This compares references with the shared field, not text; when they differ, the
	    	// route is stored and the selection event is fired.
	    	if(orderRoute != orderRouteCombo.getSelectedItem())
	    	{
	    		setSelectedOrderRoute((String)orderRouteCombo.getSelectedItem());
	    		fireActionEvent(ORDERROUTE_SELECTION_ACTION);
	    	}
       	}		
	}

    private class OrderRoutePopupComponent extends AbstractOrderRouteComponent {
		private OrderRoutePopupDlg orderRouteDlg;
    		     
    	public OrderRoutePopupComponent() {
        	super();
			buildGui();
		}
        
        /**
         * Set the component to be enabled/not
         * @param b
         */
        @Override
        public void setEnabled(boolean b) {
            orderRouteField.setEnabled(b);
            popupButton.setEnabled(b);
        }

        @Override
        public boolean isEnabled() {
            return orderRouteField.isEnabled();
        }

		@Override
		public void setEditable(boolean editable) {
			orderRouteField.setEditable(editable);
		}

        @Override
        public void setPopupVisible(Window ownerWindow, Point location, boolean v) {
            if (v) {
                showPopup(ownerWindow, location);
            }
            else {
                hidePopup();
            }
        }

        /** 
		 * Show the order route in the text field.
		 */
		@Override
		public void setOrderRoute(String orderRoute) {
			if (orderRoute == null) {
				orderRoute = "";
			}
			orderRouteField.setText(orderRoute.trim());
		}

		private void buildGui() {
			setLayout(new GridBagLayout());
			// Grid column 1 holds the field, stretched horizontally and taking all extra width;
			// the button goes in the next column with no weight and vertical fill, so it matches
			// the field's height.
			GridBagConstraints gbco = new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
			orderRouteField = new JTextField(10);
			orderRouteField.setEditable(false);

			// The text is set on the event queue after construction and reads orderRoute at that
			// time.
			EventQueue.invokeLater(new Runnable () {
        		@Override
        		public void run() {
					orderRouteField.setText(orderRoute);
        		}
        	});
			add(orderRouteField, gbco);

			popupButton = new JButton("...");
 			gbco.gridx++;
 			gbco.fill = GridBagConstraints.VERTICAL;
 			gbco.weightx = 0;
			popupButton.setMargin(GuiUtils.getNoMargin());
			popupButton.setActionCommand(ORDERROUTE_SELECTION_ACTION);

			popupButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					// No owner or location is given, so showPopup uses the window holding this
					// panel and the panel's screen position.
					showPopup(null, null);
			    }
            });
            
            popupButton.setFocusable(true);
            popupButton.setBorderPainted(true);
            popupButton.setFocusPainted(true);
            popupButton.setRolloverEnabled(true);
            // Keyboard focus is shown as rollover, giving the same highlight as the mouse
            // hovering.
            popupButton.addFocusListener(new FocusListener () {
                @Override
                public void focusGained(FocusEvent e) {
                    popupButton.getModel().setRollover(true);                    
                }
                @Override
                public void focusLost(FocusEvent e) {
                    popupButton.getModel().setRollover(false);                                        
                }            
            });
			
			
			add(popupButton, gbco);
			setOpaque(false);
		}

		private void showPopup(Window ownerWindow, Point location) {
			// A dialog is created only when none is held; otherwise the held dialog is moved and
			// rebuilt.
			if (orderRouteDlg == null) {
				List<String> orderRouteList = orderHandler.getSelectedAccount().getBrokerOrderRoutesList();
				Window window;
		    	// For a given owner, its window ancestor is used if it has one, or else the owner
		    	// itself; without an owner, the window holding this panel is used.
		    	if ((ownerWindow != null) && (ownerWindow instanceof Component)) {
		    		window = SwingUtilities.getWindowAncestor((Component)ownerWindow);
		    		if (window == null) {
		    			window = ownerWindow;
		    		}
		    	} else {
		    		window = SwingUtilities.getWindowAncestor(this);		    		
		    	}

		    	// The dialog needs a JDialog or JFrame parent; any other window leaves
		    	// orderRouteDlg null and nothing is shown.
		    	if (window instanceof JDialog) {
					orderRouteDlg = new OrderRoutePopupDlg((JDialog)window, new PopupActionListener(), orderRoute, orderRouteList);
				} else if (window instanceof JFrame) {
					orderRouteDlg = new OrderRoutePopupDlg((JFrame)window, new PopupActionListener(), orderRoute, orderRouteList);
		    	}

				if (orderRouteDlg != null) {
					orderRouteDlg.addWindowListener(new PopupWindowListener());
					// With no location, the popup opens at this panel's top-left corner on screen.
					orderRouteDlg.setLocation(location == null ? getLocationOnScreen() : location);
					orderRouteDlg.setTitle(title);
					orderRouteDlg.pack();
					orderRouteDlg.setVisible(true);
				}
			} else {
				if (isShowing()) {
					// If we're showing, then we're probably doing a rebuild
					orderRouteDlg.setLocation(getLocationOnScreen());						
				} else {					
					orderRouteDlg.setLocation(location);
				}
            	// rebuild recreates the buttons from the route list and selection that the dialog
            	// already holds.
            	orderRouteDlg.rebuild();
			}
		}

		@Override
		public void updateModel() {
            setEnabled(true);

            if (getUpdating()) {
                setEnabled(false);
            }


            orderRouteField.setText(orderRoute);
            // Dropping the reference makes the next showPopup build a fresh dialog from the
            // current account's routes.
            orderRouteDlg = null;
		}

    	private class PopupActionListener implements ActionListener {

            /**
             * Handle selection of an item from the popup
             * @param ae The action event
             */
                @Override
                public void actionPerformed(ActionEvent ae) {
                // The command is the chosen route text, or an empty string for the Default button.
                String orderRoute = ae.getActionCommand();
                setSelectedOrderRoute(orderRoute);
    	    		fireActionEvent(ORDERROUTE_SELECTION_ACTION);
                if (orderRouteDlg != null) {
                    orderRouteDlg.setVisible(false);
                    orderRouteDlg.dispose();
                    // Cleared so the next popup request creates a new dialog rather than
                    // rebuilding this disposed one.
                    orderRouteDlg = null;
                }
            }
        }

        private class PopupWindowListener extends WindowAdapter {
            /**
             * Dispose of the popup when the window closes
             * @param e The WindowEvent
             */
            @Override
            public void windowClosing(WindowEvent e) {
                // The null check and the listener removal mean that whichever of closing or closed
                // arrives first does the cleanup, and the other does nothing.
                if (orderRouteDlg != null) {
                    orderRouteDlg.dispose();
                    orderRouteDlg.removeWindowListener(this);
                    orderRouteDlg = null;
                }
            }

            @Override
            public void windowStateChanged(WindowEvent e) {
                super.windowStateChanged(e);
            }

            /**
             * Dispose of the popup when the window closes
             * @param we The WindowEvent
             */
            @Override
            public void windowClosed(WindowEvent we) {
                if (orderRouteDlg != null) {
                    orderRouteDlg.dispose();
                    orderRouteDlg.removeWindowListener(this);
                    orderRouteDlg = null;
                }
            }
        } 

        private void hidePopup() {
            if (orderRouteDlg != null) {
                orderRouteDlg.setVisible(false);
                // The dialog is hidden and forgotten, so the next showPopup creates a new one.
                orderRouteDlg = null;
            }
        }

	}



    @Override
    public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		// An account change clears the route and then reloads the models, so the next selection
		// always counts as a change.
		if (action.equals("ACCOUNT_SELECTION_ACTION")) {
        	// Assigning the field directly bypasses setSelectedOrderRoute, so nothing is written
        	// to the newly selected account, and the components see the empty route only through
        	// refresh.
        	orderRoute = "";
        	refresh();
        }
	}
	
	private boolean isAccountUsable() {
		// Usable means an account is selected and it reports broker order routes; refresh and
		// setVisible use this to decide visibility.
		return ((orderHandler.getSelectedAccount() != null) && orderHandler.getSelectedAccount().hasBorkerOrderRoutes());
	}

    /**
     * Method setToolTipTexts.
     * @param orderRouteLabelToolTip String
     * @param downButtonToolTip String
     */
    public void setToolTipTexts(String orderRouteLabelToolTip, String downButtonToolTip) {
        // A null or blank tooltip leaves the existing tooltip unchanged.
        if (orderRouteLabelToolTip != null && orderRouteLabelToolTip.trim().length() > 0) {
            orderRouteField.setToolTipText(orderRouteLabelToolTip);
        }
        if (downButtonToolTip != null && downButtonToolTip.trim().length() > 0) {
            popupButton.setToolTipText(downButtonToolTip);
        }
    }

}
