package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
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
import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * Generalized position filtering component.
 * This component supports multiple GUI types.
 */
public class PositionFilteringComponent 
	extends AbstractWidget
	implements AmendableComponent, Disposable, PropertyChangeListener {

	/*============================================================================
	 * Public constants
	 *============================================================================*/

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
    /**
     * Action command set on the popup button and passed to fireActionEvent whenever the user picks
     * a filter from either the popup or the pulldown.
     */
    public final static String POSITION_FILTER_SELECTION_ACTION = "POSITION_FILTER_SELECTION_ACTION";	  
    
	/*============================================================================
	 * Private static Variables 
	 *============================================================================*/

    /** Instance of application settings */
    private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
    
	/** Logger for this class. */
	private static final Logger logger =
		Logger.getLogger(PositionFilteringComponent.class);

	/** These GUI types are supported by this class. */
	static {
		// Used by isGuiTypeSupported; showGuiType throws for any type outside POPUP and PULLDOWN.
		supportedGuiList = Arrays.asList(new WidgetGuiType[] {
				WidgetGuiType.POPUP,
				WidgetGuiType.PULLDOWN});
	}
	
    private final static int DEFAULT_COMBO_BOX_WIDTH = 5;
	
    private final static int DEFAULT_POP_UP_VERTICAL_WIDTH = 2;
    private final static int DEFAULT_POP_UP_HORIZONTAL_WIDTH = 5;
    
    /**
     * Read by FilterPopupComponent.buildGui, so it must be set before buildFilterComponents runs.
     */
    private Boolean compact = false;

    /*============================================================================
	 * Instance variables
	 *============================================================================*/

	/** Title for this component. */
    private String title;
	
    /** List of filter components. */
    private java.util.List<AbstractFilterComponent> filterComponents = 
    	new LinkedList<AbstractFilterComponent>();
    
    /** Handler that stores the selected position filter. */
    private OrderHandler orderHandler; 

    private JTextField filterTextField;
    
    /** Plug for tool tip text. */
    private String filterToolTip = null;
    
    private JButton filterButton;          // Button to launch filter popup
    private FormComboBox filterComboBox = null;
    private String selectedFilter; 
    
    List<String> filterOptions = new LinkedList<String>();

    /** Currently active filter component */
    AbstractFilterComponent activeComponent;
    
    /*============================================================================
     * Constructors
     *============================================================================*/
    
    
	/**
	 * Public constructor for drop-down label component.
	 * @param title - text for component title
	 * @param orderHandler - for managing the selected filter.
	 */
    public PositionFilteringComponent(String title, 
        OrderHandler orderHandler) { 
    	this(title, orderHandler, false);
    }
    	  
	/**
	 * Public constructor for drop-down label component.
	 * @param title - text for component title
	 * @param orderHandler - for managing the selected filter.
	 * @param vertical - true to stack the popup button under the text field
	 */
    public PositionFilteringComponent(String title, 
                                      OrderHandler orderHandler, boolean vertical) { 
  // Read from the caller's handler before any default is substituted, so a null handler leaves
  // selectedFilter null until setSelectedFilter is called.
  selectedFilter = orderHandler != null ? orderHandler.getSelectedPositionFilter() : null;
 	  
  		// Assigned before buildFilterComponents because the popup card picks its layout from this
  		// flag while it is built.
  		compact = vertical;
  
		if (orderHandler == null) {
			// A missing handler is replaced here, so the listener registration, dispose and the
			// popup card's initial read always have a non-null orderHandler.
			this.orderHandler = new DefaultOrderHandler();
		} else {
			this.orderHandler = orderHandler;
		}
		
		// Listen for any state changes of interest
		this.orderHandler.addPropertyChangeListener(this);

		this.title = title;
		
  		// Must follow the orderHandler and compact assignments, since the card constructors read
  		// both.
  		buildFilterComponents();

  		// Apply GUI settings
  		applyGuiType();
	  	  	
    	// Listen for changes to global settings
	  	GUISettings.getSettings().addSettingsListener(this);
    }

    /** 
     * Builds Filtering component GUI
     */
    private void buildFilterComponents() {
      	// The popup card goes in first and the pulldown second; setPopupVisible and isEnabled rely
      	// on index 0 being the popup card.
      	setLayout(new CardLayout());
      	
      	// Create and add one card per supported GUI type
      	activeComponent = new FilterPopupComponent();
      	filterComponents.add(activeComponent);
      	add(activeComponent, WidgetGuiType.POPUP.toString());
      	
      	// activeComponent is overwritten, so after construction it always refers to the pulldown
      	// card, whichever card is shown.
      	activeComponent = new PositionFilterPulldownComponent();
      	filterComponents.add(activeComponent);
      	add(activeComponent, WidgetGuiType.PULLDOWN.toString());

      	setOpaque(false);
	}
	


	/**
	 * Method 1 returns the popup button; any other value returns the combo box, even values that
	 * applyGuiType ignores.
	 */
	@Override
	public Component getContentComponent() {
		// 1 selects the popup button
		if (generalSettings.getAccountSelectionMethod() == 1) 
			return filterButton;
		else 
			return filterComboBox;
	}

    /**
     * Returns the currently selected position filter.
     */
    public String getSelectedFilter() {
    	return selectedFilter;
    }
    
    /**
     * Select the top value (all)
     */
    public void selectAll() {
    	setSelectedFilter(bundle.getString("PositionAllParentheses"));
    }
    
    /**
     * Set the current selected filter
     * @param selectedFilter - filter to select, null selects the empty filter
     */
    public void setSelectedFilter(String selectedFilter) {
    	// Null is stored as an empty string, so after this call getSelectedFilter no longer
    	// returns null.
    	this.selectedFilter = selectedFilter == null ? "" : selectedFilter;
    	orderHandler.setSelectedPositionFilter(this.selectedFilter);
		
		// Every card is updated, not only the visible one, so switching GUI type shows the current
		// filter.
		for (AbstractFilterComponent filterComponent : filterComponents) {
			filterComponent.setFilter(this.selectedFilter);
		}
    }
    

    @Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Check for changes to GUI settings
		if ("General".equals(evt.getPropertyName())) {
			applyGuiType();
		}
		if ("DeactivatedSelectedOrders".equals(evt.getPropertyName())) {
			// Only the popup card reacts to this, and only when method 1 is in effect.
			setPopupVisible(null, null, false);
		}
	}

	/**
	 * Values other than 1 and 2 leave the card that was shown last; the first card added shows by
	 * default.
	 */
	private void applyGuiType() {
		int guiOrdinal = generalSettings.getAccountSelectionMethod();  
		
		try { 
			// 2 selects the pulldown, 1 the popup button
			if (guiOrdinal == 2) {
				showGuiType(WidgetGuiType.PULLDOWN);
		  	} else if (guiOrdinal == 1) {
				showGuiType(WidgetGuiType.POPUP);
			}
		} catch (Exception e) {
			logger.error("Unsupported GUI type selected: ", e);
		}		
	}
	
    
	/**
	 * Compared without case against the bundle text; a null selection gives false.
	 */
	public boolean isIntraday() {
		String filterValue = getSelectedFilter();
		if (bundle.getString("PositionIntraday").equalsIgnoreCase(filterValue))
			return true;
		else return false;
	}
    
	public boolean isSodPosition() {
		String filterValue = getSelectedFilter();
		if (bundle.getString("PositionSODPosition").equalsIgnoreCase(filterValue))
			return true;
		else return false;
	}
    
    /**
     * Built lazily once and then shared, so the popup dialog and the combo box show the same three
     * entries in the same order.
     */
    private List<String> getFilterOptions() {
    	if (filterOptions.size() <= 0) {
    		filterOptions.add(bundle.getString("PositionAllParentheses"));
    		filterOptions.add(bundle.getString("PositionSODPosition"));
    		filterOptions.add(bundle.getString("PositionIntraday"));
    	}

		return filterOptions;
	}
	
    
	/**
	 * The card name is the enum's toString, which matches the names used by add in
	 * buildFilterComponents.
	 */
	public void showGuiType(WidgetGuiType guiType) throws Exception {
		// Check for valid GUI supported
		if (!isGuiTypeSupported(guiType)) {
			throw new Exception("GUI type not supported");
		}
		
		// Show the selected component
		((CardLayout) getLayout()).show(this, guiType.toString());
	}

	public void setEnabled(boolean enabled) {
		for (AbstractFilterComponent filterComponent : filterComponents) {
			filterComponent.setEnabled(enabled);
		}
	}

	
	/**
	 * Reports only the first card; setEnabled keeps every card in the same state, so that one
	 * stands for all of them.
	 */
	public boolean isEnabled() {
		Iterator<AbstractFilterComponent> filterComponentIter = filterComponents.iterator();
		
		while (filterComponentIter.hasNext()) {
			return filterComponentIter.next().isEnabled();
		}

		return false;
	}

    
	/**
	 * supportedGuiList is only assigned in the static initializer.
	 */
	public static synchronized boolean isGuiTypeSupported(WidgetGuiType guiType) {		
		return supportedGuiList.contains(guiType);
	}

	
	public int getTabOrder() {
		// -1 is returned for every instance.
		return -1;
	}
	
	/**
	 * Provides generic method names to interact with filter components.
	 */
	private abstract class AbstractFilterComponent extends JPanel {
		/**
		 * @param enabled - enabled state flag
		 */
		public abstract void setEnabled(boolean enabled);

		/**
		 * @return true if the field is enabled.
		 */
		public abstract boolean isEnabled();
		
		/**
		 * Controls whether the field may be edited.
		 * @param editable - controls whether the field may be edited
		 */
		public abstract void setEditable(boolean editable);
		
		/**
		 * Sets the selected filter string
		 * @param filter - string to display as filter for this component.
		 */
		public abstract void setFilter(String filter);
		
		/**
		 * Show or hide selection component as needed
		 * @param managedWindow - container window of filter component
		 * @param point - location used when the component is not showing
		 * @param show - true to show, false to hide
		 */
		public abstract void setPopupVisible(ManagedWindow managedWindow, Point point, boolean show);
	}
	
	/**
	 * Flat filter popup button and dialog.
	 */
	public class FilterPopupComponent 
		extends AbstractFilterComponent
		implements Disposable
	{
		private PositionFilterPopupDlg filterPopupDlg;     // Filter selection popup dialog
		private BaseDesktop desktop;

    	public FilterPopupComponent() {
    		super();
    		buildGui();
    	}
  
    	public void setEnabled(boolean enabled) {
    		filterTextField.setEnabled(enabled);
    		filterButton.setEnabled(enabled);
    	}

    	public boolean isEnabled() {
    		return filterTextField.isEnabled();
    	}
    	
    	public void setEditable(boolean editable) {
    		filterTextField.setEditable(editable);
    	}
    	
    	/**
    	 * Null becomes empty and the text is trimmed before display.
    	 */
    	public void setFilter(String filter) {
		    if (filter == null) {
		    	filter = "";
		    }
		    filterTextField.setText(filter.trim());
    	}
    	
    	private void buildGui() {
    		setLayout(new GridBagLayout());
    		GridBagConstraints gbc = new GridBagConstraints(
			  		0, 0, 1, 1,                  // X, Y, width, height
			  		1.0, 0,                      // weight X, weight Y
			  		GridBagConstraints.CENTER,  // anchor
			  		GridBagConstraints.HORIZONTAL,
			  		new Insets(0, 0, 0, 0),      // Insets
			  		0, 0);                       // Padding
    		
    		// Compact mode places the button under a narrower text field; otherwise the button
    		// sits to the right of the field.
    		if (compact) {
    			filterTextField = new JTextField(DEFAULT_POP_UP_VERTICAL_WIDTH);
    		}
    		else {
    			filterTextField = new JTextField(DEFAULT_POP_UP_HORIZONTAL_WIDTH);
    		}
  		
    		// The text field is display-only; the value changes only through the popup.
    		filterTextField.setEditable(false);
  		
    		filterTextField.getDocument().addDocumentListener(new DocumentListener() {
    			public void removeUpdate(DocumentEvent arg0) {
    			}
  			
    			public void insertUpdate(DocumentEvent arg0) {
    			}
  			
    			public void changedUpdate(DocumentEvent arg0) {
    			}
  		});
  		
    		// Read from the handler already in use, which may be the default handler, rather than
    		// from the outer selectedFilter.
    		String selectedFilter = orderHandler.getSelectedPositionFilter();
    		if (selectedFilter != null) {
    			filterTextField.setText(selectedFilter);

    			/* Set initial tool tip */
    			if (filterToolTip == null) {
    				// With no tool tip set, the tool tip shows the initial filter text, and it
    				// does not change when the filter changes.
    				filterTextField.setToolTipText(filterTextField.getText());
    		    } else {
    		    	filterTextField.setToolTipText(filterToolTip); 
    		    }         
    		}
    		
    		// Add text field to top of component
    		add(filterTextField, gbc);
    		
    		// Build filter option launch button
    		if (compact) {
    			filterButton = new JButton();
    			gbc.gridy = gbc.gridy + 1;
    			gbc.fill = GridBagConstraints.HORIZONTAL;
    			filterButton.setMargin(new Insets(2, 2, 2, 2));
    			// A small fixed size stands in for the missing "..." label in compact mode.
    			filterButton.setPreferredSize(new Dimension(10, 12));
    		}
    		else {
    			filterButton = new JButton("...");
    			gbc.gridx = gbc.gridx + 1;
    			gbc.fill = GridBagConstraints.VERTICAL;
    		}
    		
    		gbc.weightx = 0;
    		filterButton.setMargin(GuiUtils.getNoMargin());
    		filterButton.setActionCommand(POSITION_FILTER_SELECTION_ACTION);
    		filterButton.addActionListener(new ActionListener( ) {
    			public void actionPerformed(ActionEvent ae) {
    				showPopup(null, null);
    			}
    		});
  		
    		filterButton.setFocusable(true);
    		filterButton.setBorderPainted(true);
    		filterButton.setFocusPainted(true);
    		filterButton.setRolloverEnabled(true);		
    		// Rollover tracks focus, so a button reached from the keyboard looks the same as one
    		// under the mouse.
    		filterButton.addFocusListener(new FocusListener() {
    			public void focusGained(FocusEvent e) {
    				filterButton.getModel().setRollover(true);
    			}
    			public void focusLost(FocusEvent e) {
    				filterButton.getModel().setRollover(false);
    			}
    		});
    		add(filterButton, gbc);

    		setOpaque(false);
  	}

	/**
     * Display filter options popup
     * @param managedWindow - container window of filter component, may be null
     * @param p2 - location used when this component is not showing
     */
	private void showPopup(ManagedWindow managedWindow, Point p2) {
      	// At most one dialog exists; a second request moves the open dialog and refreshes it
      	// instead of creating another.
      	if (filterPopupDlg == null) {
	  		java.util.List<String> filterOptionsList = getFilterOptions();       	    

	  		Window w = null;
	  		// The instanceof test already rules out null; a window that is not a Component uses
	  		// this card's own ancestor.
	  		if (managedWindow != null && managedWindow instanceof Component) {
	  			w = SwingUtilities.getWindowAncestor((Component) managedWindow);
      		} else {
      			w = SwingUtilities.getWindowAncestor(this);
      		}
      		
	  		// An ancestor that is neither JDialog nor JFrame, including no ancestor, leaves
	  		// filterPopupDlg null and nothing is shown.
	  		if (w instanceof JDialog) {
	  			filterPopupDlg = new PositionFilterPopupDlg((JDialog) w, new PopupActionListener(), selectedFilter, filterOptionsList);
	  		} else if (w instanceof JFrame) {
	  			filterPopupDlg = new PositionFilterPopupDlg((JFrame) w, new PopupActionListener(), selectedFilter, filterOptionsList);
	  		}

	  		if (filterPopupDlg != null) {
	  			filterPopupDlg.addWindowListener(new PopupWindowListener());
	  			
	  			
	  			if (this.isShowing()) {
	  				filterPopupDlg.setLocation(this.getLocationOnScreen());
	  			} else {
	  				// With a null p2 while this card is not showing, no explicit location is
	  				// given.
	  				filterPopupDlg.setLocation(p2);
	  			}
	  			
	  			filterPopupDlg.pack();
	  			filterPopupDlg.setTitle(title);
	  			filterPopupDlg.setVisible(true);
	  		}
      	} else {
      		if (this.isShowing()) {
  				filterPopupDlg.setLocation(this.getLocationOnScreen());
  			} else {
  				filterPopupDlg.setLocation(p2);
  			}
	  		filterPopupDlg.refresh();
      	}
    }
  	
    	
    	/**
    	 * Show or hide selection component as needed
    	 * @param managedWindow - container window of filter component
    	 * @param point - location used when the component is not showing
    	 * @param show - true to show, false to hide
    	 */
    	public void setPopupVisible(ManagedWindow managedWindow, Point point, boolean show) {
        	if (show) {
        		showPopup(managedWindow, point);
        	} else {
        		hidePopup();
        	}
      }
  	
      /**
       * Hide filter options popup
       */
      private void hidePopup() {
      	if (filterPopupDlg != null) {
      		filterPopupDlg.setVisible(false);
      		// The reference is cleared on hide, so the next show builds a new dialog.
      		filterPopupDlg = null;
      	}
      } 
      
  	public void dispose() {
  		if (filterPopupDlg != null) {
  			filterPopupDlg.dispose();
  		}
  		filterPopupDlg = null;
  	}
      
      private class PopupActionListener 
      	implements ActionListener 
      {      
  		/**
  		 * The dialog's action command is the chosen option text, and it becomes the new filter.
  		 */
  		public void actionPerformed(ActionEvent ae){
  			String se = ae.getActionCommand();
  			setSelectedFilter(se); 
  			fireActionEvent(POSITION_FILTER_SELECTION_ACTION);
  			
  			if (filterPopupDlg != null) {
  				// Hide the popup options
  				filterPopupDlg.setVisible(false);
  				filterPopupDlg.dispose();
  				filterPopupDlg = null;
  			}
  		}
      }
   
      private class PopupWindowListener
      	extends WindowAdapter
      {      
  		/**
  		 * windowClosing and windowClosed both clear the reference; whichever runs second finds
  		 * null and does nothing.
  		 */
  		public void windowClosing(WindowEvent e) {
  			if (filterPopupDlg != null) {
  				filterPopupDlg.dispose();
  				filterPopupDlg.removeWindowListener(this);
  				filterPopupDlg = null;
  			}
  		}    
  		
        public void windowClosed(WindowEvent we) {
    			if (filterPopupDlg != null) {
    				filterPopupDlg.dispose();
    				filterPopupDlg.removeWindowListener(this);
    				filterPopupDlg = null;
    			}
  		}
      }     
    } // end: FilterPopupComponent class

	
	/**
	 * Simple combo box based filter component.
	 */
	private class PositionFilterPulldownComponent
    	extends AbstractFilterComponent 
    	implements ActionListener 
    {
    	ComboBoxModel cbm = null;
 	
    	public PositionFilterPulldownComponent(){
    		super();       
    		buildGui();
    	}           
  	
    	public void setEnabled(boolean enabled) {
    		filterComboBox.setEnabled(enabled);
    	}
 	
    	public boolean isEnabled() {
    		return filterComboBox.isEnabled();
    	}
    	
    	public void setEditable(boolean editable) {
    		filterComboBox.setEditable(editable);
    	}

    	public void setFilter(String filter) {
		    if (filter == null) {
		    	filter = "";
		    }
		    filterComboBox.setSelectedItem(filter.trim());
    	}

 		private void buildGui() {
 			if (filterComboBox == null) {
 			  	filterComboBox =  new FormComboBox(getFilterOptions().toArray(), DEFAULT_COMBO_BOX_WIDTH);
 			}
 			
 			// Add combo box to the left of component
			setLayout(new BorderLayout());
			add(filterComboBox, BorderLayout.WEST);

    		filterComboBox.addActionListener(this);
    		
    		setOpaque(false);
     	}

    	public void actionPerformed(ActionEvent ae) {
    		// This compares references, not text; a different string object with the same text
    		// still triggers setSelectedFilter and fires the action.
    		if (selectedFilter != filterComboBox.getSelectedItem()) {
    			setSelectedFilter((String)filterComboBox.getSelectedItem());
    			fireActionEvent(POSITION_FILTER_SELECTION_ACTION);
    		}
    	}   
    
    	/**
    	 * Show or hide selection component as needed
    	 * @param managedWindow - parent window of filter component
    	 * @param point - unused by the pulldown
    	 * @param show - true to show, false to hide
    	 */
    	public void setPopupVisible(ManagedWindow managedWindow, Point point, boolean show) {
    		filterComboBox.setPopupVisible(show);
    	}
    } // end: PositionFilterPulldownComponent class

	public void dispose() {
		orderHandler.removePropertyChangeListener(this);
		GUISettings.getSettings().removeSettingsListener(this);		
	}

	public void setPopupVisible(ManagedWindow managedWindow, Point point, boolean show) {
		// Only the popup card at index 0 is used, and only with method 1; in pulldown mode this
		// call does nothing.
		AbstractFilterComponent filterComponet = filterComponents.get(0);
		if (filterComponet instanceof FilterPopupComponent
				&& generalSettings.getAccountSelectionMethod() == 1) {
			filterComponet.setPopupVisible(managedWindow, point, show);
		}
	}
	

}
