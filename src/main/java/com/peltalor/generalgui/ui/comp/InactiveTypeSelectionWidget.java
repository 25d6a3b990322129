/*
 * Lets the user choose between local and remote inactive types, using either a popup view
 * (read-only text field plus a "..." button that opens a dialog) or a pulldown view (combo box).
 * Both views sit in a CardLayout, and the general settings' account selection method picks the
 * visible card: 1 for popup, 2 for pulldown. The card is re-picked whenever the settings report a
 * "General" change. A choice in either view is written to the OrderHandler and announced with
 * fireActionEvent, using a different action command for each view.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.InactiveType;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.GuiUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class InactiveTypeSelectionWidget extends AbstractWidget implements PropertyChangeListener {

	public static final String INACTIVE_TYPE_SELECTION_ACTION = "INACTIVE_TYPE_SELECTION_ACTION";
	public static final String INACTIVE_TYPE_SELECTION_CHANGE = "INACTIVE_TYPE_SELECTION_CHANGE";
	
	private OrderHandler orderHandler;
	private String inactiveType;
	private JButton popupButton;
	FormComboBox typeComboBox = new FormComboBox() {
		
	};
	private List components = new LinkedList();
	private String title;
	private static final Logger logger = Logger.getLogger(InactiveTypeSelectionWidget.class);
	public static final String EXTRA_ORDER_FIELDS_SELECTION_ACTION = "EXTRA_ORDER_FIELDS_SELECTION_ACTION";
	static {
		// Only the popup and pulldown views are offered; showGuiType rejects any other type.
		supportedGuiList = Arrays.asList(new WidgetGuiType[]{WidgetGuiType.POPUP,WidgetGuiType.PULLDOWN});
	}
	private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
	
	public InactiveTypeSelectionWidget(OrderHandler orderHandler,String inactiveType,String title) {
			
		super();
		this.orderHandler = orderHandler;
		this.inactiveType = inactiveType;
		this.title = title;
		
		// The components must be built first, because choosing a card and applying the type both
		// act on the cards and the components list.
		buildComponents();
		applyGuiSettings();
		applyInactiveType(inactiveType);
		
		GUISettings.getSettings().addSettingsListener(this);
		
	}

	public void applyInactiveType(String inactiveType) {
		for(Iterator it = components.iterator();it.hasNext();) {
			// Any string other than the remote type's text maps to LOCAL_INACTIVE, so null is not
			// accepted. Applying the type to both views keeps them consistent whichever card is
			// visible.
			InactiveType type = inactiveType.equals( InactiveType.REMOTE_INACTIVE.toString() ) ?
					InactiveType.REMOTE_INACTIVE :  InactiveType.LOCAL_INACTIVE;
			((AbstractInactiveTypeComponent)it.next()).setType(type);
		}
	}

	/**
	 * Does nothing when lostFocus is true; otherwise it disposes any open popup dialog.
	 */
	public void hidePopupComponents(boolean lostFocus) {
		for(Object component : components) {
			if(component instanceof InactiveTypePopupComponent && !lostFocus) {
				((InactiveTypePopupComponent)component).hidePopup();
			}
		}
	}

	/**
	 * The card names used here are the WidgetGuiType strings the cards were added under in
	 * buildComponents.
	 */
	public void showGuiType(WidgetGuiType gui) throws Exception {
		if(!isGuiTypeSupported(gui)) {
			throw new Exception("GUI type not supported");
		}
		((CardLayout)getLayout()).show(this, gui.toString());
	}

	/**
	 * Sets both views; the popup view also enables or disables the "..." button.
	 */
	public void setEnabled(boolean enable) {
		
		for(AbstractInactiveTypeComponent component:(List<AbstractInactiveTypeComponent>)components) {
			component.setEnabled(enable);
		}
	}
	@Override
	public Component getContentComponent() {
		// Returns the "..." button for selection method 1 and the combo box for any other value.
		if(generalSettings.getAccountSelectionMethod() == 1) {
			return popupButton;
		}
		else {
			return typeComboBox;
		}
	}
	
	public boolean isEnabled() {
		for(Iterator it = components.iterator(); it.hasNext();) {
			// Returns after the first component, which is the popup view added first in
			// buildComponents, so the result is its text field's state; false only when the list
			// is empty.
			return ((AbstractInactiveTypeComponent)it.next()).isEnabled();
		} 
		return false;
	}
	
	//private methods
	private void buildComponents() {
		// CardLayout initially shows the first card added, the popup view, and it stays visible
		// when the selection method is neither 1 nor 2.
		setLayout(new CardLayout());
		InactiveTypePopupComponent popupComponent = new InactiveTypePopupComponent();
		components.add(popupComponent);
		add(popupComponent, WidgetGuiType.POPUP.toString());
		
		
		AbstractInactiveTypeComponent pullDownComponent = new InactiveTypePulldownComponent();
		List types = new ArrayList();
		types.add(InactiveType.LOCAL_INACTIVE);
		types.add(InactiveType.REMOTE_INACTIVE);
		// Only the pulldown gets its item list here. The popup builds its own list each time its
		// dialog opens.
		pullDownComponent.setTypes(types);
		components.add(pullDownComponent);
		add(pullDownComponent, WidgetGuiType.PULLDOWN.toString());
		
		setOpaque(false);
	}
	
	private void applyGuiSettings() {
		int selectionMethod = generalSettings.getAccountSelectionMethod();
		try {
			// Selection methods other than 1 and 2 leave the current card in place.
			if(selectionMethod == 2) {
				showGuiType(WidgetGuiType.PULLDOWN);
			}
			else if(selectionMethod == 1) {
				showGuiType(WidgetGuiType.POPUP);
			}
		} catch (Exception e) {
			logger.error("Unsupported GUI type selected: ", e);
		}
	}
	
	/**
	 * Common operations that let the widget drive both views through one list.
	 */
	private abstract class AbstractInactiveTypeComponent extends JPanel {

		protected abstract void setType(InactiveType mifidType);

		protected abstract void setTypes(List mifidTypes);

		public abstract void setEnabled(boolean enable);

		public abstract boolean isEnabled();

		public abstract void setEditable(boolean enable);
		
	}
	
	public static synchronized boolean isGuiTypeSupported(WidgetGuiType widgetType) {
		return supportedGuiList.contains(widgetType);
	}
	
	//popup specific stuff
	private class InactiveTypePopupComponent extends AbstractInactiveTypeComponent {

		/**
		 * Non-null only while the selection dialog is open; every close path disposes it and sets
		 * it back to null.
		 */
		private TypePopup popup;
		private JTextField inactiveTypeTextField;

		public InactiveTypePopupComponent() {
			super();
			buildGui();
		}
		
	
		
		/**
		 * Enabling also covers the shared popupButton field, which this view creates.
		 */
		public void setEnabled(boolean enable) {
			inactiveTypeTextField.setEnabled(enable);
			popupButton.setEnabled(enable);
		}
		
		public boolean isEnabled() {
			return inactiveTypeTextField.isEnabled();
		}
		
		public void setEditable(boolean editable) {
			inactiveTypeTextField.setEditable(editable);
		}
		
		/**
		 * Only updates the displayed label; the handler is written by PopupActionListener.
		 */
		protected void setType(InactiveType type) {
			inactiveTypeTextField.setText(type.equals(InactiveType.LOCAL_INACTIVE) ? "Local Inactive" : "Remote Inactive");
		}
		
		/**
		 * Forwards to the dialog, so it may only be called while the dialog is open.
		 */
		protected void setTypes(List types) {
			popup.setTypes(types);
		}
		
		public void hidePopup() {
			if(popup != null) {
				popup.setVisible(false);
				popup.dispose();
				popup = null;
			}
		}
		
		private void buildGui() {
			setLayout(new GridBagLayout());
			// The text field in column 0 takes all extra width; the button in column 1 gets none
			// and fills vertically.
			GridBagConstraints cons = new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0);
			inactiveTypeTextField = new JTextField();
			inactiveTypeTextField.setEditable(false);
			// Shows the raw constructor string until applyInactiveType replaces it with a label.
			inactiveTypeTextField.setText(inactiveType);
			add(inactiveTypeTextField, cons);
			cons.gridx++;
			cons.fill = GridBagConstraints.VERTICAL;
			cons.weightx = 0;
			popupButton = new JButton("...");
			popupButton.setMargin(GuiUtils.getNoMargin());
			popupButton.setActionCommand(EXTRA_ORDER_FIELDS_SELECTION_ACTION);
			popupButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					showPopup();
				}
			});			
			add(popupButton, cons);
			setOpaque(false);
		}
		private void showPopup() {
			// The null check keeps a single dialog open; further clicks do nothing until it
			// closes.
			if(popup==null) {							

				String selectedType = inactiveType != null ? inactiveType : "";
				Window window = SwingUtilities.getWindowAncestor(this);
				
				List types = new ArrayList();
				types.add(InactiveType.LOCAL_INACTIVE);
				types.add(InactiveType.REMOTE_INACTIVE);
				// The cast requires the widget to sit inside a JFrame; the dialog reports the
				// choice through PopupActionListener.
				popup = new TypePopup((JFrame)window, types, new PopupActionListener(), selectedType);
				
				popup.addWindowListener(new PopupWindowListener());
				popup.setLocation(getLocationOnScreen());
				popup.pack();
				popup.setTitle(title);
				popup.setVisible(true);
			}
					
		}
			
		
		private class PopupActionListener implements ActionListener {
			public void actionPerformed(ActionEvent ae) {
				// Any command other than the local type's text counts as remote.
				InactiveType type = (ae.getActionCommand().equals(InactiveType.LOCAL_INACTIVE.toString() ) ?  
						InactiveType.LOCAL_INACTIVE : InactiveType.REMOTE_INACTIVE);
				if(type != null) {
					setType(type);
					orderHandler.setInactiveType(type);
				}	
				// The popup view fires EXTRA_ORDER_FIELDS_SELECTION_ACTION, whereas the pulldown
				// fires INACTIVE_TYPE_SELECTION_ACTION.
				fireActionEvent(EXTRA_ORDER_FIELDS_SELECTION_ACTION);
				if(popup!=null) {
					popup.setVisible(false);
					popup.dispose();
					popup = null;
				}
			}
		}


		private class PopupWindowListener extends WindowAdapter {
			/**
			 * Closing the dialog without a choice leaves the type unchanged and clears popup so
			 * the next click opens a new dialog.
			 */
			public void windowClosing(WindowEvent e) {
				if(popup!=null) {
					popup.removeWindowListener(this);
					popup.setVisible(false);
					popup.dispose();
					popup = null;
				}
			}
		}
		
	}
	
	
	//pulldown related stuff
	private class InactiveTypePulldownComponent extends AbstractInactiveTypeComponent implements ActionListener {
		
		public InactiveTypePulldownComponent() {
			super();
			buildGui();
		}

		/**
		 * Unlike the popup view, setting the type here also writes it to the handler.
		 */
		protected void setType(InactiveType type) {
			typeComboBox.setSelectedItem(type);
			orderHandler.setInactiveType(type);
		}
		
		protected void setTypes(List types) {
			for(Iterator it = types.iterator(); it.hasNext();) {
				typeComboBox.addItem((InactiveType)it.next());
			}
		}
		
		public void setEnabled(boolean enable) {
			typeComboBox.setEnabled(enable);
		}
		
		public boolean isEnabled() {
			return typeComboBox.isEnabled();
		}
		
		public void setEditable(boolean editable) {
			typeComboBox.setEditable(editable);
		}
		
		private void buildGui() {
			setLayout(new BorderLayout());
			add(typeComboBox, BorderLayout.CENTER);
			typeComboBox.addActionListener(this);
			setOpaque(false);
		}
		
		/**
		 * A combo selection goes through setType to the handler, then listeners receive
		 * INACTIVE_TYPE_SELECTION_ACTION.
		 */
		public void actionPerformed(ActionEvent ae) {
			setType((InactiveType)typeComboBox.getSelectedItem());
			fireActionEvent(INACTIVE_TYPE_SELECTION_ACTION);	
		}
		
		
	}
	
	
	/**
	 * Called as a settings listener, registered in the constructor; only the "General" property
	 * re-picks the visible card.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if("General".equals(evt.getPropertyName())) {
			applyGuiSettings(); 
		}	
		
	}
	

}
