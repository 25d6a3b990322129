/*
 * A Swing panel that lets the user pick one tradable Market of the current Exchange, shown either
 * as a read-only text field with a "..." button that opens a popup dialog, or as a combo box. A
 * CardLayout holds both views, and refreshGuiType picks the visible one from the general settings
 * whenever a "General" settings change arrives. The outer class owns the shared selection state
 * (commodities, commodity, previousCommodity), which both inner views read. setCommodity and
 * setExchange update that state and then push it to each view, and COMMODITYCHANGED events report
 * the old and new market.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.generalgui.ui.any.AnyChoiceUtil;
import com.peltalor.generalgui.ui.any.WithAnyChoiceWidgetI;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.util.Disposable;
import com.peltalor.util.SortedListModel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.apache.log4j.Logger;

public class CommoditySelectionWidget extends AbstractWidget
		implements WithAnyChoiceWidgetI, Disposable, PropertyChangeListener
{
	public static final String COMMODITY_SELECTION_ACTION = "COMMODITY_SELECTION_ACTION";

	private static final GUIGeneralSettings generalSettings =
			GUISettings.getGeneralSettings();
	private static final Logger logger =
			Logger.getLogger(CommoditySelectionWidget.class);
	/**
	 * Sorted tradable markets of the current exchange; after setExchange it is merged with
	 * anyCommodities through AnyChoiceUtil.union when those exist. Stays null if the widget was
	 * built without an exchange.
	 */
	private ListModel commodities;
	/**
	 * Set by setAnyChoice; findCommodity searches it at once, but it joins commodities only at the
	 * next setExchange with a different exchange.
	 */
	private ListModel anyCommodities;
	/**
	 * Old value reported in COMMODITYCHANGED events; every path that changes commodity stores the
	 * prior value here first.
	 */
	private Market previousCommodity;
	private Market commodity;
	private Exchange exchange;
	private final OrderHandler orderHandler;
	private final String title;
	/**
	 * Both cards, popup first; setCommodity, setExchange and setEnabled fan out to each entry, and
	 * isEnabled reads only the first.
	 */
	private final List<AbstractCommodityComponent> components =
			new LinkedList<AbstractCommodityComponent>();
	private JTextField commodityField;
	private JButton popupButton;
	/**
	 * Created by CommodityPopupComponent.buildGui, not by the pulldown that displays it, so the
	 * popup card must be built first.
	 */
	private FormComboBox commodityCombo;

	static {
		// The shared supportedGuiList is assigned when this class loads and is checked by
		// isGuiTypeSupported before any card switch.
		supportedGuiList = Arrays.asList(new WidgetGuiType[]{ WidgetGuiType.POPUP, WidgetGuiType.PULLDOWN });
	}

	public CommoditySelectionWidget(Exchange exchange, String title) {
		this(null, exchange, title);
	}

	/**
	 * orderHandler may be null; it is only used to receive EXCHANGE_SELECTION_CHANGE events.
	 */
	public CommoditySelectionWidget(OrderHandler orderHandler,
	                                Exchange exchange, String title) {
		this.orderHandler = orderHandler;
		this.exchange = exchange;

		if (exchange != null) {
			commodities = filterTradable(exchange.getCommodities());
		}

		this.title = title;

		if (orderHandler != null) {
			orderHandler.addPropertyChangeListener(this);
		}

		// The cards must exist before refreshGuiType asks the CardLayout to show one.
		initLayout();
		refreshGuiType();

		// Delivers "General" settings changes to propertyChange; dispose removes this listener
		// again.
		GUISettings.getSettings().addSettingsListener(this);
	}

	public Market getCommodity() {
		return commodity;
	}

	/**
	 * Order matters: the popup's buildGui creates commodityCombo, which the pulldown's buildGui
	 * then adds and fills.
	 */
	private void initLayout() {
		setLayout(new CardLayout());

		CommodityPopupComponent popup = new CommodityPopupComponent();
		components.add(popup);
		add(popup, WidgetGuiType.POPUP.toString());

		CommodityPulldownComponent pulldown = new CommodityPulldownComponent();
		components.add(pulldown);
		add(pulldown, WidgetGuiType.PULLDOWN.toString());
		setOpaque(false);
	}

	/**
	 * Keeps only markets whose tradables model is non-empty, e.g. three markets where one has zero
	 * tradables give a two-entry model. Null input yields an empty SortedListModel, never null.
	 */
	private ListModel filterTradable(ListModel commodities) {
		Vector<Market> result = new Vector<Market>();
		if (commodities != null) {
			for (int i = 0; i < commodities.getSize(); i++) {
				Market commodity = (Market) commodities.getElementAt(i);
				if (commodity.getTradablesModel().getSize() > 0) {
					result.add(commodity);
				}
			}
		}
		return new SortedListModel(result);
	}

	/**
	 * Null is accepted: the popup view clears its text and the pulldown clears its selection.
	 */
	public void setCommodity(Market commodity) {
		this.previousCommodity = this.commodity;
		this.commodity = commodity;

		for (AbstractCommodityComponent component : components) {
			component.setCommodity(commodity);
		}

		firePropertyChange2("COMMODITYCHANGED", previousCommodity, commodity);
	}

	public void selectCommodityByName(String name) {
		setCommodity(findCommodity(name));
	}

	/**
	 * Matches on getShortDisplayName, first in commodities and then in anyCommodities, returning
	 * the first equal name. Returns null for a null name, a widget without commodities, or no
	 * match.
	 */
	private Market findCommodity(String name) {
		if (name == null || commodities == null) {
			return null;
		}

		for (int i = 0; i < commodities.getSize(); i++) {
			Market m = (Market) commodities.getElementAt(i);
			if (m.getShortDisplayName().equals(name)) {
				return m;
			}
		}

		if (anyCommodities != null && anyCommodities.getSize() > 0) {
			for (int i = 0; i < anyCommodities.getSize(); i++) {
				Market m = (Market) anyCommodities.getElementAt(i);
				if (m.getShortDisplayName().equals(name)) {
					return m;
				}
			}
		}

		return null;
	}

	/**
	 * Any setting other than 1, including 2, yields the combo box.
	 */
	@Override
	public Component getContentComponent() {
		// 1 selects the text field with popup
		if (generalSettings.getAccountSelectionMethod() == 1) {
			return popupButton;
		}
		return commodityCombo;
	}

	/**
	 * Ignores null and the exchange already held. Otherwise it rebuilds the list and preselects
	 * its first entry, skipping the EMPTY_COMMODITY placeholder if another entry follows: [EMPTY,
	 * A, B] selects A, but [EMPTY] alone keeps EMPTY. Each card's setExchange then fires
	 * COMMODITYCHANGED itself.
	 */
	public void setExchange(Exchange exchange) {
		if (exchange == null || this.exchange == exchange) {
			return;
		}

		this.exchange = exchange;
		previousCommodity = this.commodity;
		commodity = null;
		commodities = filterTradable(exchange.getCommodities());

		if (anyCommodities != null && anyCommodities.getSize() > 0) {
			commodities = AnyChoiceUtil.union(anyCommodities, commodities);
		}

		if (commodities != null && commodities.getSize() > 0) {
			commodity = (Market) commodities.getElementAt(0);
			if (commodity == AnyChoiceUtil.EMPTY_COMMODITY && commodities.getSize() > 1) {
				commodity = (Market) commodities.getElementAt(1);
			}
		}
		for (AbstractCommodityComponent component : components) {
			component.setExchange(exchange);
		}
	}

	/**
	 * "General" comes from the settings listener, while EXCHANGE_SELECTION_CHANGE comes from the
	 * order handler and carries the new Exchange.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		if ("General".equals(e.getPropertyName())) {
			refreshGuiType();
		}
		if (e.getPropertyName().equals("EXCHANGE_SELECTION_CHANGE")) {
			setExchange((Exchange) e.getNewValue());
		}
	}

	/**
	 * Settings values other than 1 and 2 leave the current card as it is; the only exception
	 * possible here comes from showGuiType and is logged.
	 */
	private void refreshGuiType() {
		final int type = generalSettings.getAccountSelectionMethod();
		try {
			// 2 selects the combo box, 1 the text field with popup
			if (type == 2) {
				showGuiType(WidgetGuiType.PULLDOWN);
			} else if (type == 1) {
				showGuiType(WidgetGuiType.POPUP);
			}
		} catch (Exception e) {
			logger.error("Unsupported GUI type selected: ", e);
		}
	}

	/**
	 * Card names are the enum's toString values, matching the names used in initLayout.
	 */
	public void showGuiType(WidgetGuiType type) throws Exception {
		if (isGuiTypeSupported(type)) {
			((CardLayout) getLayout()).show(this, type.toString());
		} else {
			throw new Exception("GUI type not supported");
		}
	}

	public void setEnabled(boolean enabled) {
		for (AbstractCommodityComponent component : components) {
			component.setEnabled(enabled);
		}
	}

	/**
	 * Reports the popup card's text field state; both cards are toggled together by setEnabled.
	 */
	public boolean isEnabled() {
		for (AbstractCommodityComponent component : components) {
			return component.isEnabled();
		}
		return false;
	}

	public static synchronized boolean isGuiTypeSupported(WidgetGuiType type) {
		return supportedGuiList.contains(type);
	}

	@Override
	public void dispose() {
		GUISettings.getSettings().removeSettingsListener(this);
		removeNamedPropertyChangeListener("EXCHANGE_SELECTION_CHANGE", this);
		if (orderHandler != null) {
			orderHandler.removePropertyChangeListener(this);
		}
	}

	/**
	 * Contract each card implements so the outer widget can drive either view without knowing
	 * which one is shown.
	 */
	private abstract class AbstractCommodityComponent extends JPanel {
		public abstract void setCommodity(Market commodity);

		public abstract void setExchange(Exchange exchange);

		public abstract void setEnabled(boolean enabled);

		public abstract boolean isEnabled();

		public abstract void setEditable(boolean editable);

		public abstract void setPopupVisible(Window parent, Point location, boolean v);
	}

	/**
	 * tradableDlg is non-null while a popup dialog is open, and showPopup does nothing until it is
	 * cleared.
	 */
	private class CommodityPopupComponent extends AbstractCommodityComponent {
		private CommodityPopup tradableDlg;

		public CommodityPopupComponent() {
			super();
			buildGui();
		}

		public void setEnabled(boolean enabled) {
			commodityField.setEnabled(enabled);
			popupButton.setEnabled(enabled);
		}

		public boolean isEnabled() {
			return commodityField.isEnabled();
		}

		public void setEditable(boolean editable) {
			commodityField.setEditable(editable);
		}

		public void setPopupVisible(Window parent, Point location, boolean v) {
			if (v) {
				showPopup(parent, location);
			} else {
				hidePopup();
			}
		}

		public void setCommodity(Market commodity) {
			if (commodity == null) {
				commodityField.setText("");
				return;
			}
			commodityField.setText(commodity.getShortDisplayName());
		}

		/**
		 * Reads the outer commodity, which setExchange has already reset before calling this.
		 */
		public void setExchange(Exchange exchange) {
			commodityField.setText("");
			if (commodity != null) {
				commodityField.setText(commodity.getShortDisplayName());
			}
			firePropertyChange2("COMMODITYCHANGED", previousCommodity, commodity);
		}

		private void buildGui() {
			commodityCombo = new FormComboBox();
			setLayout(new GridBagLayout());
			GridBagConstraints con =
					new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					                       new Insets(0, 0, 0, 0), 0, 0);
			// Moving the caret to 0 keeps the start of long names visible; the tooltip repeats the
			// full text.
			commodityField = new JTextField(10) {
				public void setText(String t) {
					super.setText(t);
					setCaretPosition(0);
				}

				public String getToolTipText() {
					return super.getText();
				}
			};
			commodityField.setEditable(false);
			// Needed because the tooltip comes from the overridden getToolTipText and
			// setToolTipText is never called.
			ToolTipManager.sharedInstance().registerComponent(commodityField);
			if (commodity != null) {
				commodityField.setText(commodity.getShortDisplayName());
			}
			add(commodityField, con);
			con.gridx++;
			// Weight 0 keeps the button at its preferred width so the text field takes the extra
			// space.
			con.weightx = 0;

			popupButton = new JButton("...");
			popupButton.setMargin(GuiUtils.getNoMargin());
			popupButton.setActionCommand(COMMODITY_SELECTION_ACTION);
			popupButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					showPopup(null, null);
				}
			});
			add(popupButton, con);
			con.gridx = 0;
			con.weightx = 0;
			con.insets = new Insets(0, 0, 0, 1);
			setOpaque(false);
		}

		/**
		 * Returns early for no exchange, the EMPTY_EXCHANGE placeholder, or an empty list. Without
		 * a given parent it uses this panel's window. Without a given location it places the
		 * dialog at this panel's screen position, which requires the panel to be showing.
		 */
		private void showPopup(Window parent, Point location) {
			if (exchange == null || exchange == AnyChoiceUtil.EMPTY_EXCHANGE
					|| commodities == null || commodities.getSize() == 0) {
				return;
			}
            // popup window
            if (tradableDlg == null) {
                if (parent == null) {
                    parent = SwingUtilities.getWindowAncestor(this);
                }
                if (parent instanceof JDialog) {
                    tradableDlg = new CommodityPopup((JDialog) parent, commodity, commodities, new PopupActionListener());
                } else if (parent instanceof JFrame) {
                    tradableDlg = new CommodityPopup((JFrame) parent, commodity, commodities, new PopupActionListener());
                }
	            tradableDlg.addWindowListener(new PopupWindowListener());
				tradableDlg.setLocation((location == null ? getLocationOnScreen() : location));
	            tradableDlg.pack();
	            tradableDlg.setTitle(title);
	            tradableDlg.setVisible(true);
            }
		}

		/**
		 * Clearing the reference lets the next showPopup call build a new dialog.
		 */
		private void hidePopup() {
			if (tradableDlg != null) {
				tradableDlg.setVisible(false);
				tradableDlg = null;
			}
		}

		/**
		 * The action command carries the chosen market's short display name, which is resolved
		 * through findCommodity. setCommodity already fires COMMODITYCHANGED, so listeners get old
		 * to new twice; the action event fires even when no market matched.
		 */
		private class PopupActionListener implements ActionListener {
			public void actionPerformed(ActionEvent ae) {
				Market com = findCommodity(ae.getActionCommand());
				if (com != null) {
					previousCommodity = commodity;
					CommoditySelectionWidget.this.setCommodity(com);
					commodityField.setText(com.getShortDisplayName());
				}
				if (tradableDlg != null) {
					tradableDlg.setVisible(false);
					tradableDlg.dispose();
				}
				fireActionEvent(COMMODITY_SELECTION_ACTION);
				firePropertyChange2("COMMODITYCHANGED", previousCommodity, commodity);
			}
		}

		/**
		 * windowClosing covers the title-bar close; disposing from PopupActionListener instead
		 * reaches windowClosed. Both clear tradableDlg so the "..." button opens a fresh dialog.
		 */
		private class PopupWindowListener extends WindowAdapter {
			public void windowClosing(WindowEvent e) {
				if (tradableDlg != null) {
					tradableDlg.dispose();
					tradableDlg.removeWindowListener(this);
					tradableDlg = null;
				}
			}

			public void windowStateChanged(WindowEvent e) {
				super.windowStateChanged(e);
			}

			public void windowClosed(WindowEvent we) {
				if (tradableDlg != null) {
					tradableDlg.dispose();
					tradableDlg.removeWindowListener(this);
					tradableDlg = null;
				}
			}
		}
	}

	/**
	 * Listens to its own combo box so that a user pick updates the outer selection.
	 */
	private class CommodityPulldownComponent extends AbstractCommodityComponent
			implements ActionListener
	{
		public CommodityPulldownComponent() {
			super();
			buildGui();
		}

		public void setCommodity(Market commodity) {
			if (commodity == null) {
				commodityCombo.setSelectedItem(null);
				return;
			}
			commodityCombo.setSelectedItem(commodity);
		}

		public void setExchange(Exchange exchange) {
			addItems();
			firePropertyChange2("COMMODITYCHANGED", previousCommodity, commodity);
		}

		public void setEnabled(boolean enabled) {
			commodityCombo.setEnabled(enabled);
		}

		public boolean isEnabled() {
			return commodityCombo.isEnabled();
		}

		public void setEditable(boolean editable) {
			commodityCombo.setEditable(editable);
		}

		public void setPopupVisible(Window parent, Point location, boolean v) {
			commodityCombo.setVisible(v);
		}

		/**
		 * The listener is detached while items are removed and re-added, so those selection
		 * changes do not reach actionPerformed. It is re-attached before the final selection, so
		 * with commodity null and items [A, B], setSelectedIndex(0) leads to setCommodity(A).
		 */
		public void addItems() {
			commodityCombo.removeActionListener(this);
			commodityCombo.removeAllItems();
			for (int i = 0; commodities != null && i < commodities.getSize(); i++) {
				commodityCombo.addItem((Market) commodities.getElementAt(i));
			}
			commodityCombo.addActionListener(this);
			if (commodity != null) {
				commodityCombo.setSelectedItem(commodity);
			} else if (commodityCombo.getModel().getSize() > 0) {
				commodityCombo.setSelectedIndex(0);
			}

		}

		private void buildGui() {
			setLayout(new BorderLayout());
			add(commodityCombo, BorderLayout.CENTER);
			addItems();
			setOpaque(false);
		}

		/**
		 * The com != commodity check turns a re-selection of the current market, as from addItems,
		 * into a no-op apart from the tooltip.
		 */
		public void actionPerformed(ActionEvent e) {
			Market com = (Market) commodityCombo.getSelectedItem();
			if (com != null) {
				commodityCombo.setToolTipText(com.getShortDisplayName());
			}
			if (com != null && com != commodity) {
				previousCommodity = commodity;
				CommoditySelectionWidget.this.setCommodity((Market) commodityCombo.getSelectedItem());
				fireActionEvent(COMMODITY_SELECTION_ACTION);
				firePropertyChange2("COMMODITYCHANGED", previousCommodity, commodity);
			}
		}
	}

	/**
	 * The new choice reaches the visible list only at the next setExchange with a different
	 * exchange.
	 */
	public void setAnyChoice(WithAnyChoiceWidgetI.Choice choice) {
		anyCommodities = AnyChoiceUtil.commoditiesFor(choice);
	}

	/**
	 * Needs the widget enabled, as reported by the popup card, as well as a non-null selection.
	 */
	public boolean hasCommodity() {
		if (isEnabled() && getCommodity() != null) {
			return true;
		}
		return false;
	}
}
