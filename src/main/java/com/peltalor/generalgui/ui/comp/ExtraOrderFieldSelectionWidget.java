/*
 * Wraps one extra order field in a panel that offers its possible values either through a
 * read-only text field with a "..." button that opens a PairPopup, or through a combo box, and
 * shows one of the two as a card. The general settings' account selection method picks the card (1
 * for popup, 2 for pulldown), at construction and again on each "General" settings change. Both
 * cards share the value text field and the combo box. Either card's selection replaces orderField
 * with the field that getFieldFor returns for the chosen value, then fires
 * EXTRA_ORDER_FIELDS_SELECTION_ACTION.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.ExchangeField;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.util.pair.Pair;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ExtraOrderFieldSelectionWidget extends AbstractWidget implements PropertyChangeListener {
  private static final Logger logger = Logger.getLogger(ExtraOrderFieldSelectionWidget.class);
  public static final String EXTRA_ORDER_FIELDS_SELECTION_ACTION = "EXTRA_ORDER_FIELDS_SELECTION_ACTION";
  /**
   * Read once when the class loads, so every widget sees the same general settings object.
   */
  private static final GUIGeneralSettings generalSettings;
  /**
   * Replaced with getFieldFor(...) on each selection, so getSelectedValue reports the latest
   * choice.
   */
  private ExchangeField orderField;
  /**
   * Holds the popup card first and the pulldown card second; isEnabled relies on this order.
   */
  private List<AbstractExtraOrderFieldComponent> components;
  private String title;
  /**
   * Created inside the popup card's buildGui, so it stays null until buildComponents has run.
   */
  private JButton popupButton;
  private JComboBox pulldownBox;
  private final JTextField valueField;

  
  static {
    // Fills the inherited supportedGuiList; isGuiTypeSupported checks only these two types.
    supportedGuiList = Arrays.asList(new WidgetGuiType[]
    {
      WidgetGuiType.POPUP, WidgetGuiType.PULLDOWN
    });
    generalSettings = GUISettings.getGeneralSettings();
  }

  /*
   * Constructor
   */
  public ExtraOrderFieldSelectionWidget(ExchangeField orderField, String title) {
    this.orderField = orderField;
    this.title = title;
    this.components = new LinkedList<AbstractExtraOrderFieldComponent>();
    this.pulldownBox = new JComboBox();
    this.valueField = new JTextField();
    
    // Must run before applySettings, because showGuiType needs the CardLayout and the named cards
    // set up here.
    buildComponents();
    applySettings();
    GUISettings.getSettings().addSettingsListener(this);
  }

  /*
   * Returns the component of the selected GUI type (2: pulldown, 1: popup)
   */
  @Override
  public Component getContentComponent() {
    // Any value other than 1 or 2 returns null.
    int method =  generalSettings.getAccountSelectionMethod();
    if (method == 2)
      return pulldownBox;
    else if (method == 1)
      return popupButton;
    else
      return null;
  }
  /*
   * Shows the given GUI type
   */
  public void showGuiType(WidgetGuiType type) throws Exception {
    if (!isGuiTypeSupported(type))
      throw new Exception("GUI type not supported");
     
    // The card names are the toString() values of the types that buildComponents used, so these
    // names must stay in step with it.
    CardLayout cl = (CardLayout) this.getLayout();
    cl.show(this, type.toString());
  }
  
  /*
   * Enable/Disable all internal components
   */
  public void setEnabled(boolean enabled) {
    // Each card toggles the shared controls it uses: the popup card toggles the text field and
    // button, the pulldown card toggles the combo box.
    for (AbstractExtraOrderFieldComponent component : components) {
      component.setEnabled(enabled);
    }
  }

  /*
   * Return true if the first internal component is enabled
   */
  public boolean isEnabled() {
    for (AbstractExtraOrderFieldComponent component : components) {
      // Returns the popup card's state, which is the text field's enabled flag; it returns false
      // only if the list is empty.
      return (component.isEnabled());
    }
    return false;
  }
  
  /*
   * Builds the list of components
   */
  private void buildComponents() {
    setLayout(new CardLayout());
    AbstractExtraOrderFieldComponent component;
    component = new ExtraOrderFieldPopupComponent();
    components.add(component);
    add(component, WidgetGuiType.POPUP.toString());
    component = new ExtraOrderFieldPulldownComponent();
    components.add(component);
    add(component, WidgetGuiType.PULLDOWN.toString());
    // No color
    setOpaque(false);
  }
  
  /*
   * Apply the GUI type from the general settings (2: pulldown, 1: popup)
   */
  private void applySettings() {
    // A method value other than 1 or 2 leaves the card that is showing unchanged.
    int method =  generalSettings.getAccountSelectionMethod();
    try {
      if (method == 2) 
        showGuiType(WidgetGuiType.PULLDOWN);
      else if (method == 1) 
        showGuiType(WidgetGuiType.POPUP);
    } catch (Exception e) {
      logger.error("Unsupported GUI type selected: ", e);
    }
  }

  /**
   * Only the "General" group re-applies the card choice; other settings changes are ignored.
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if ("General".equals(evt.getPropertyName())) {
      applySettings();
    }
  }
  
  private abstract class AbstractExtraOrderFieldComponent extends JPanel {
	/*
	 * Method to set the options
	 */
	public abstract void setOptions(List<Pair<String, String>> accountList, String current);

	/*
	 * Method to set the selected pair
	 */
	protected abstract void setPair(Pair<String,String> pair);

	/*
	 * Method to enable/disable the selector
	 */
	public abstract void setEnabled(boolean enabled);
	
	/*
	 * Method to check if the selector is enabled
	 */
	public abstract boolean isEnabled();

	/*
	 * Method to set the selector editable field
	 */
	public abstract void setEditable(boolean flag);
  }
  
  /**
   * Matches on the display text (first), not the stored value (second), and returns the first
   * match or null.
   */
  private Pair<String, String> findPairByDisplay(String value) {
	  List<Pair<String, String>> options = orderField.getPossibleValues();
	  for (Pair<String, String> option : options) {
		  if (option.getFirst().equals(value)) {
			  return option;
		  }
	  }
	  return null;
  }

  /*
   * Method that returns true if the passed GUI type is supported
   */
  public static synchronized boolean isGuiTypeSupported(WidgetGuiType type) {
    return supportedGuiList.contains(type);
  }

  /*
   * Implementation of AbstractExtraOrderFieldComponent as a popup
   */
  private class ExtraOrderFieldPopupComponent extends  AbstractExtraOrderFieldComponent {
	  /**
	   * Non-null only while a popup is open; showPopup checks this so at most one popup exists at
	   * a time.
	   */
	  private PairPopup extraOrderFieldPopup;
	  
	  /*
	   * Constructor
	   */
	  public ExtraOrderFieldPopupComponent() {
	    super();
	    buildGui();
	  }

	  /*
	   * Enable/Disable the value field and the popup button
	   */
	  public void setEnabled(boolean enabled) {
		    valueField.setEnabled(enabled);
		    popupButton.setEnabled(enabled);
	  }

	  /*
	   * Return true if the value field is enabled
	   */
	  public boolean isEnabled() {
		return (valueField.isEnabled());
	  }

	  /*
	   * Make the value field editable
	   */
	  public void setEditable(boolean flag) {
	    valueField.setEditable(flag);
	  }

	  /*
	   * Set new values into the popup
	   */
	  public void setOptions(List<Pair<String, String>> options, String current) {
		  extraOrderFieldPopup.updatePairs(options, current);
	  }

	  /*
	   * Set the presented extra order field
	   */
	  protected void setPair(Pair<String,String> pair) {
	    valueField.setText(pair.getFirst());
	  }

	  /*
	   * Build the component
	   */
	  private void buildGui() {
		    setLayout(new GridBagLayout());
		    // The text field takes all extra width (weightx 1.0); the button is added next to it
		    // with weight 0 and vertical fill.
		    GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
		    
		    valueField.setEditable(false);
		    // The field starts non-editable, so values change only through the popup or the
		    // pulldown.
		    valueField.setText(orderField.getDisplayValue());
		    add(valueField, gbc);
		    
		    gbc.gridx++;
		    gbc.fill = GridBagConstraints.VERTICAL;
		    gbc.weightx = 0.0;
		    popupButton = new JButton("...");
		    popupButton.setMargin(GuiUtils.getNoMargin());
		    popupButton.setActionCommand(EXTRA_ORDER_FIELDS_SELECTION_ACTION);
		    popupButton.addActionListener(new ActionListener() {
		      public void actionPerformed(ActionEvent ae) {
		    	  showPopup();
		      }
		    });
		    popupButton.setFocusable(true);
		    popupButton.setBorderPainted(true);
		    popupButton.setFocusPainted(true);
		    popupButton.setRolloverEnabled(true);
		    
		    // Mirrors keyboard focus into the rollover state, so a focused button looks the same
		    // as one under the mouse.
		    popupButton.addFocusListener(new FocusListener() {
				
				@Override
				public void focusLost(FocusEvent arg0) {
					popupButton.getModel().setRollover(false);
				}
				
				@Override
				public void focusGained(FocusEvent arg0) {
					popupButton.getModel().setRollover(true);
				}
			});
		    
		    add(popupButton, gbc);
		    setOpaque(false);
		  }

	  /*
	   * Show the popup window
	   */
	  private void showPopup() {
	    if (extraOrderFieldPopup == null) {
	      // Falls back to the field's default when no value is set yet, so the popup can still
	      // mark a current choice.
	      String value = orderField.getValue() == null ? orderField.getDefault() : orderField.getValue();

	      Window parent = SwingUtilities.getWindowAncestor(this);
	      extraOrderFieldPopup = new PairPopup(parent,
	    		  								orderField.getPossibleValues(),
	    		  								new PopupActionListener(),
	    		  								value);
	      extraOrderFieldPopup.addWindowListener(new PopupWindowListener());
	      // Places the popup at this card's screen position; pack runs before setVisible so the
	      // popup opens at its preferred size.
	      extraOrderFieldPopup.setLocation(getLocationOnScreen());
	      extraOrderFieldPopup.pack();
	      extraOrderFieldPopup.setTitle(title);
	      extraOrderFieldPopup.setVisible(true);
	    }
	  }
	  
	  /*
	   * Listener to handle the given action
	   */
	  private class PopupActionListener implements ActionListener {

	    @Override
	    public void actionPerformed(ActionEvent ae) {
	    	
	    	// The popup reports the chosen entry's display text as the action command, which
	    	// findPairByDisplay turns back into a pair.
	    	String display = ae.getActionCommand();
	        Pair<String, String> pair = findPairByDisplay(display);
	        
	        if (pair != null) {
	        	valueField.setText(pair.getFirst());
	        	orderField = orderField.getFieldFor(pair.getSecond());
	        	// Keeps the combo box in step, so switching to the pulldown card shows the same
	        	// choice.
	        	pulldownBox.setSelectedItem(pair);
	        }

	      // Fires even when no pair matched, and before the popup closes.
	      fireActionEvent(EXTRA_ORDER_FIELDS_SELECTION_ACTION);

	      if (extraOrderFieldPopup != null) {
	    	  extraOrderFieldPopup.setVisible(false);
	    	  extraOrderFieldPopup.dispose();
	    	  // Clearing the reference lets the next button press build a fresh popup from the
	    	  // current possible values.
	    	  extraOrderFieldPopup = null;
	      }
	    }
	  }
	  
	  /*
	   * Listener to handle window events
	   */
	  private class PopupWindowListener extends WindowAdapter {
	    public void windowClosing(WindowEvent we) {
	      if (extraOrderFieldPopup != null) {
	        // Closing by the window frame clears the popup the same way as a selection does, so
	        // the button can open it again.
	        extraOrderFieldPopup.removeWindowListener(this);
	        extraOrderFieldPopup.setVisible(false);
	        extraOrderFieldPopup.dispose();
	        extraOrderFieldPopup = null;
	      }
	    }
	  }
  }

  /*
   * Implementation of AbstractExtraOrderFieldComponent as a combobox
   */
  private class ExtraOrderFieldPulldownComponent extends AbstractExtraOrderFieldComponent implements ActionListener {
	/*
	 * Constructor
	 */
	public ExtraOrderFieldPulldownComponent() {
	  // Relies on the shared pulldownBox already existing, which the outer constructor ensures
	  // before buildComponents runs.
	  super();
	  buildGui();
	}

	/*
	 * Set new values into the combobox
	 */
	public void setOptions(List<Pair<String, String>> options, String current) {
		// A null or empty list leaves the existing items and selection untouched.
		if (options == null || options.size() == 0)
			return;
		
		pulldownBox.removeAllItems();
		
		for (Pair p : options) {
			pulldownBox.addItem(p);
		}
		
		Pair setPair = null;
		// Matches on the stored value (second). For example, with options ("Yes","Y") and
		// ("No","N"), a current value of "N" selects ("No","N"), while "X" or null matches
		// nothing, so index -1 clears the selection.
		for (Pair<String,String> p : options) {
			if (p.getSecond().equals(current)) {
				setPair = p;
				break;
			}
		}
		
		if (setPair != null) {
			pulldownBox.setSelectedItem(setPair);
		} else {
			pulldownBox.setSelectedIndex(-1);
		}
	}

	/*
	 * Set the specified pair into the combobox
	 */
	protected void setPair(Pair<String,String> pair) {
	  pulldownBox.setSelectedItem(pair);
	}

	/*
	 * Enable/Disable the combobox
	 */
	public void setEnabled(boolean enabled) {
	  pulldownBox.setEnabled(enabled);
	}

	/*
	 * Return true if the combobox is enabled
	 */
	public boolean isEnabled() {
	  return pulldownBox.isEnabled();
	}

	/*
	 * Make editable the combobox content
	 */
	public void setEditable(boolean flag) {
	  pulldownBox.setEditable(flag);
	}

	/*
	 * Build the component
	 */
	private void buildGui() {
		setLayout(new BorderLayout());
		add(pulldownBox, BorderLayout.CENTER);	    
	    // Fills the box before the listener is attached, so the initial population does not fire a
	    // selection event.
	    setOptions(orderField.getPossibleValues(), orderField.getValue());
	    pulldownBox.addActionListener(this);
	    setOpaque(false);
	  }

	/*
	 * Handle action event
	 */
	@Override
	public void actionPerformed(ActionEvent arg0) {
		// The combo items are Pairs, so the selected item is cast back and matched to the field's
		// possible values by display text.
		Pair pair = (Pair) pulldownBox.getSelectedItem();
		List<Pair<String, String>> options = orderField.getPossibleValues();

		for (Pair<String, String> option : options) {
			if (option.getFirst().equals(pair.getFirst())) {
				// Each matching option replaces orderField and copies its display text into the
				// popup card's text field, keeping both cards in step.
				orderField = orderField.getFieldFor(option.getSecond());
				valueField.setText(option.getFirst());
			}
		}
		
		fireActionEvent(EXTRA_ORDER_FIELDS_SELECTION_ACTION);
	}
  }
  
  /*
   * Returns the value of the selected extra order field
   */
  public String getSelectedValue() {
	  // Reads the value from whichever field the last selection installed, or from the field given
	  // to the constructor if nothing has been chosen yet.
	  return orderField.getValue();
  }
}
