/*
 * Lets the user pick an order type for an exchange, offering only the types that pass the
 * ticket-type, order-type-id, OCO and ticket-kind filters. Two interchangeable views sit in a
 * CardLayout: a read-only text field with a browse button that opens a selection dialog, and a
 * combo box listing the filtered types. A general setting decides which card shows. Both views
 * read the outer widget's exchange, order type and filter fields, and each selection passes
 * through setOrderType2, which stores the type, fires an orderType property change and pushes the
 * value back into both views. When an order handler is given, its selectedTradable changes switch
 * the exchange through setExchange4.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.any.AnyChoiceUtil;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.util.Disposable;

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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.apache.log4j.Logger;

/**
 * Registers itself with the GUI settings and, when present, the order handler at construction;
 * dispose removes both registrations.
 */
public class OrderTypeSelectionWidget extends AbstractWidget implements Disposable, PropertyChangeListener {

	/**
	 * Property name passed to firePropertyChange by setOrderType2, so listeners for order type
	 * changes subscribe under this name.
	 */
	private static final String ORDER_TYPE_CHANGED = "orderType";
	public static final String COPYRIGHT = "Copyright (c) Example Corp 2000-2005";

	/**
	 * Action command sent through fireActionEvent after a selection in either view, and also set
	 * on the browse button.
	 */
	public static final String ORDERTYPE_SELECTION_ACTION = "ORDERTYPE_SELECTION_ACTION";

	private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
	private static final Logger logger = Logger.getLogger(OrderTypeSelectionWidget.class);

	/**
	 * Null when no tradable is selected; the pulldown view is then emptied and the popup view
	 * refuses to open.
	 */
	private Exchange exchange;
	private OrderType orderType;
	private OrderHandler orderHandler;
	private String title;
	/**
	 * JTRADER additionally hides wholesale, algo, FIX algo and id 134 types in
	 * isSupportedOrderType.
	 */
	private TradeTicketType tradeTicketType = TradeTicketType.PROMARK;
	private boolean isOco = false;
	/**
	 * Private copy of the constructor's array; an empty array makes every order type unsupported,
	 * since isSupportedTicketType then never finds a match.
	 */
	private int[] supportedTicketTypes;


	private AbstractOrderTypeComponent activeComponent;

	/**
	 * Holds the popup view at index 0 and the pulldown at index 1, in the order buildGui5 adds
	 * them; setPopupVisible4 relies on index 0 being the popup.
	 */
	private List<AbstractOrderTypeComponent> components = new LinkedList<AbstractOrderTypeComponent>();

	/**
	 * Common contract for the two views, so the outer widget can forward exchange, selection and
	 * enabled state to each card without knowing which one is showing.
	 */
	private abstract class AbstractOrderTypeComponent extends JPanel {
		public static final String COPYRIGHT = "Copyright (c) Example Corp 2000-2005";

		public abstract void setOrderType(OrderType orderType);

		public abstract void setExchange(Exchange exchange, OrderType orderType);

		public abstract void setEnabled(boolean b);

		public abstract boolean isEnabled();

		public abstract void setEditable(boolean b);

		public abstract void setPopupVisible(Window owner, Point p, boolean show);

		public abstract void setSelectedIndex(int index);
	}

	private class OrderTypePopupComponent extends AbstractOrderTypeComponent {
		public static final String COPYRIGHT = "Copyright (c) Example Corp 2000-2005";

		private OrderTypeDlg orderTypeDlg;

		public OrderTypePopupComponent() {
			super();
			buildGui();
		}

		public void setEnabled(boolean b) {
			orderTypeField.setEnabled(b);
			browseButton.setEnabled(b);
		}

		public boolean isEnabled() {
			return orderTypeField.isEnabled();
		}

		public void setEditable(boolean b) {
			orderTypeField.setEditable(b);
		}

		public void setPopupVisible(Window owner, Point p, boolean show) {
			if (show)
				showPopup(owner, p);
			else
				hidePopup();
		}

		/**
		 * Counts only non-null entries that pass both filters, so the index refers to the filtered
		 * list. For example, with entries [A unsupported, B, null, C], index 1 skips A and the
		 * null, counts B as 0 and writes C's full name. It changes only the field text, not the
		 * stored order type.
		 */
		public void setSelectedIndex(int selectedIndex) {
			if (exchange == null)
				return;
			int i = 0;
			ListModel list = exchange.getOrderTypes();
			for (int j = 0; j < list.getSize(); j++) {
				OrderType n = (OrderType) list.getElementAt(j);
				if (n == null)
					continue;
				if (!isSupportedTicketType(n) || !isSupportedOrderType(n))
					continue;
				if (i == selectedIndex) {
					orderTypeField.setText(n.getFullDisplayName());
					return;
				}
				i++;
			}
		}

		/**
		 * Refreshes an open dialog's contents. Without an open dialog, only the text field
		 * changes, and the next dialog is built from the outer widget's current fields.
		 */
		public void setExchange(Exchange exchange, OrderType orderType) {
			if (orderTypeDlg != null)
				orderTypeDlg.update(exchange, orderType);

			setOrderType(orderType);
		}

		public void setOrderType(OrderType orderType) {

			if (orderType == null)
				orderTypeField.setText("");
			else
				orderTypeField.setText(orderType.getFullDisplayName());
		}

		/**
		 * Places the field in column 1, stretching horizontally, with the browse button beside it
		 * taking no extra width.
		 */
		private void buildGui() {
			orderTypeCombo = new FormComboBox();

			setLayout(new GridBagLayout());

			GridBagConstraints gbC = new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);

			
			// Moving the caret to the start after each setText shows the beginning of a long name
			// rather than its end; the tooltip mirrors the full text.
			orderTypeField = new JTextField(10) {
				public void setText(String t) {
					super.setText(t);
					setCaretPosition(0);
				}

				public String getToolTipText() {
					return super.getText();
				}

			};
			orderTypeField.setEditable(false);

			// Needed because the tooltip comes from the overridden getToolTipText; no
			// setToolTipText call registers the field otherwise.
			ToolTipManager.sharedInstance().registerComponent(orderTypeField);

			if (orderType != null)
				orderTypeField.setText(orderType.toString());

			add(orderTypeField, gbC);

			gbC.gridx++;
			gbC.weightx = 0;

			browseButton = new JButton("...");
			browseButton.setMargin(GuiUtils.getNoMargin());
			browseButton.setActionCommand(ORDERTYPE_SELECTION_ACTION);

			browseButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					showPopup(null, null);
				}
			});

			add(browseButton, gbC);

			gbC.gridx = 0;
			gbC.weightx = 0;
			gbC.insets = new Insets(0, 0, 0, 1);

			setOpaque(false);
		}

		/**
		 * Does nothing while a dialog already exists, so repeated browse clicks do not stack
		 * dialogs. The dialog is parented to the given window, or else to this panel's window.
		 * Without a given point it opens at this panel's screen position, which requires the panel
		 * to be showing.
		 */
		private void showPopup(Window popupOwnerWindow, Point desiredLoc) {
			if( exchange == null || exchange == AnyChoiceUtil.EMPTY_EXCHANGE )
				return;

			if (orderTypeDlg == null) {

				Window realOwnerWindow = popupOwnerWindow;
				if( realOwnerWindow == null )
					realOwnerWindow = SwingUtilities.getWindowAncestor(this);

				if (realOwnerWindow instanceof JDialog)
					orderTypeDlg = new OrderTypeDlg(
						(JDialog) realOwnerWindow,
						exchange,
						orderType,
						new PopupActionListener(),
						supportedTicketTypes,
						supportedOrderTypeIds,
						tradeTicketType,
						isOco);
				else if (realOwnerWindow instanceof JFrame)
					orderTypeDlg = new OrderTypeDlg(
						(JFrame) realOwnerWindow,
						exchange,
						orderType,
						new PopupActionListener(),
						supportedTicketTypes,
						supportedOrderTypeIds,
						tradeTicketType,
						isOco);

				orderTypeDlg.addWindowListener(new PopupWindowListener());

				orderTypeDlg.setLocation(desiredLoc == null ? getLocationOnScreen() : desiredLoc);
				orderTypeDlg.pack();
				orderTypeDlg.setTitle(title);
				orderTypeDlg.setVisible(true);
			}
		}

		/**
		 * Hides the dialog and drops the reference, so the next showPopup builds a new one.
		 */
		private void hidePopup() {
			if (orderTypeDlg != null) {
				orderTypeDlg.setVisible(false);
				orderTypeDlg = null;
			}
		}

		/**
		 * The dialog reports the chosen type by its toString text as the action command. That text
		 * is resolved against the filtered exchange list, the dialog is closed and disposed, and a
		 * selection action is fired even when no name matched.
		 */
		private class PopupActionListener implements ActionListener {
			public void actionPerformed(ActionEvent ae) {
				OrderType pw = null;

				pw = findOrderTypeByName(ae.getActionCommand());
				if (pw != null) {
					setOrderType2(pw);
					orderType = pw;
					orderTypeField.setText(orderType.toString());
				}

				if (orderTypeDlg != null) {
					orderTypeDlg.setVisible(false);
					orderTypeDlg.dispose();
					orderTypeDlg = null;
				}

				setOrderType2(pw);

				fireActionEvent(ORDERTYPE_SELECTION_ACTION);
			}
		}

		/**
		 * Both the closing and closed paths dispose the dialog and clear the reference, so the
		 * browse button can open a fresh one; the null check makes whichever runs second do
		 * nothing.
		 */
		private class PopupWindowListener extends WindowAdapter {
			public void windowClosing(WindowEvent e) {
				if (orderTypeDlg != null) {
					orderTypeDlg.dispose();
					orderTypeDlg.removeWindowListener(this);
					orderTypeDlg = null;
				}
			}

			public void windowStateChanged(WindowEvent e) {
				super.windowStateChanged(e);
			}

			public void windowClosed(WindowEvent we) {
				if (orderTypeDlg != null) {
					orderTypeDlg.dispose();
					orderTypeDlg.removeWindowListener(this);
					orderTypeDlg = null;
				}
			}

		}

	}

	private class OrderTypePulldownComponent extends AbstractOrderTypeComponent implements ActionListener {
		public static final String COPYRIGHT = "Copyright (c) Example Corp 2000-2005";

		public OrderTypePulldownComponent() {
			super();
			buildGui();
		}

		/**
		 * Non-null types that fail the filters are ignored, leaving the current combo selection in
		 * place; null clears the selection.
		 */
		public void setOrderType(OrderType orderType) {
			if (orderType != null && isSupportedTicketType(orderType) && isSupportedOrderType(orderType)) {
				orderTypeCombo.setSelectedItem(orderType);
			} else if (orderType == null) {
				orderTypeCombo.setSelectedItem(null);
			}
		}

		/**
		 * Rebuilds the combo from the exchange's filtered list. If the requested type is not
		 * offered, selectOrderType picks the first entry, or nothing when the list is empty. A
		 * null exchange leaves the combo empty.
		 */
		public void setExchange(Exchange exchange, OrderType orderType) {

			orderTypeCombo.removeAllItems();
			if (exchange == null)
				return;

			ListModel list = exchange.getOrderTypes();

			for (int i = 0; i < list.getSize(); i++) {
				OrderType n = (OrderType) list.getElementAt(i);
				if (n == null)
					continue;
				if (!isSupportedTicketType(n) || !isSupportedOrderType(n))
					continue;
				orderTypeCombo.addItem(n);
			}

			if (orderType != null && isSupportedTicketType(orderType) && isSupportedOrderType(orderType))
				orderTypeCombo.setSelectedItem(orderType);
			else
				selectOrderType();
		}

		private void selectOrderType() {
			if (orderTypeCombo.getModel().getSize() > 0)
				orderTypeCombo.setSelectedIndex(0);
			else
				orderTypeCombo.setSelectedIndex(-1);
		}

		public void setEnabled(boolean b) {
			orderTypeCombo.setEnabled(b);
		}

		public boolean isEnabled() {
			return orderTypeCombo.isEnabled();
		}

		public void setEditable(boolean b) {
			orderTypeCombo.setEditable(b);
		}

		/**
		 * Only toggles the combo's visibility; this view does not use the owner or the point.
		 */
		public void setPopupVisible(Window owner, Point p, boolean show) {
			orderTypeCombo.setVisible(show);
		}

		/**
		 * Indices at or beyond the list size are ignored, and -1 clears the selection.
		 */
		public void setSelectedIndex(int index) {
			if (orderTypeCombo.getModel().getSize() > index) {
				orderTypeCombo.setSelectedIndex(index);
			}
		}

		/**
		 * Fills the combo from the outer widget's exchange and order type, which the constructors
		 * assign before buildGui5 runs.
		 */
		private void buildGui() {

			setLayout(new BorderLayout());

			setExchange(exchange, orderType);
			add(orderTypeCombo, BorderLayout.CENTER);
			orderTypeCombo.addActionListener(this);

			setOpaque(false);

		}

		/**
		 * Sets the tooltip to the selected type's full name. Only when the selection differs by
		 * reference from the stored order type does it store the selection and fire the selection
		 * action. Because setOrderType2 stores the new value before pushing it into the combo, any
		 * event raised by that push finds the two equal and fires nothing more.
		 */
		public void actionPerformed(ActionEvent ae) {
			OrderType aOrder = (OrderType) orderTypeCombo.getSelectedItem();
			if (aOrder != null)
				orderTypeCombo.setToolTipText(aOrder.getFullDisplayName());

			if (orderType != orderTypeCombo.getSelectedItem()) {
				setOrderType2((OrderType) orderTypeCombo.getSelectedItem());
				fireActionEvent(ORDERTYPE_SELECTION_ACTION);
			}
		}

	}

	private FormComboBox orderTypeCombo;
	private JTextField orderTypeField;
	private JButton browseButton;
	private int[] supportedOrderTypeIds;

	/**
	 * Handler-less form: no property listener is registered, order type ids are unrestricted
	 * because they stay null, and the ticket kind is PROMARK.
	 */
	public OrderTypeSelectionWidget(Exchange exchange, OrderType orderType, String title, int[] supportedTickets) {
		this(null, exchange, orderType, title, supportedTickets, TradeTicketType.PROMARK);
	}

	public OrderTypeSelectionWidget(
		OrderHandler orderHandler,
		Exchange exchange,
		OrderType orderType,
		String title,
		int[] supportedTickets,
		TradeTicketType tradeTicketType) {
		this(orderHandler, exchange, orderType, title, supportedTickets, null, tradeTicketType);
	}

	private void setSupportedTicketTypes(int[] supportedTickets) {
		supportedTicketTypes = supportedTickets.clone();
	}

	/**
	 * Takes the exchange from the handler's selected tradable and starts with that exchange's
	 * order type id 2. The handler must be non-null here, and order type ids stay unrestricted.
	 */
	public OrderTypeSelectionWidget(OrderHandler orderHandler, String title, int[] supportedTickets,
		TradeTicketType tradeTicketType) {
		Tradable tradable = orderHandler.getSelectedTradable();
		Exchange exchange = tradable == null ? null : tradable.getExchange();

		OrderType orderType = exchange == null ? null : exchange.getOrderType(2);

		setSupportedTicketTypes(supportedTickets);

		this.orderHandler = orderHandler;
		this.exchange = exchange;
		this.orderType = orderType;
		this.title = title;
		this.tradeTicketType = tradeTicketType;

		if (orderHandler != null)
			orderHandler.addPropertyChangeListener(this);

		buildGui5();
		applyGuiType();
		GUISettings.getSettings().addSettingsListener(this);
	}
	
	public OrderTypeSelectionWidget(
		OrderHandler orderHandler,
		Exchange exchange,
		OrderType orderType,
		String title,
		int[] supportedTickets,
		int[] supportedOrderTypeIds,
		TradeTicketType tradeTicketType) {
		this(orderHandler, exchange, orderType, title, supportedTickets, supportedOrderTypeIds, tradeTicketType, false);
	}

	/**
	 * Every field the filters read is assigned before buildGui5, because building the pulldown
	 * view already filters the exchange's order types. supportedTickets must be non-null, since it
	 * is cloned.
	 */
	public OrderTypeSelectionWidget(
		OrderHandler orderHandler,
		Exchange exchange,
		OrderType orderType,
		String title,
		int[] supportedTickets,
		int[] supportedOrderTypeIds,
		TradeTicketType tradeTicketType,
		boolean isOco) {
		setSupportedTicketTypes(supportedTickets);

		this.orderHandler = orderHandler;
		this.exchange = exchange;
		this.orderType = orderType;
		this.title = title;
		this.tradeTicketType = tradeTicketType;
		this.isOco = isOco;

		if (orderHandler != null)
			orderHandler.addPropertyChangeListener(this);
		this.supportedOrderTypeIds = supportedOrderTypeIds;

		buildGui5();
		applyGuiType();
		GUISettings.getSettings().addSettingsListener(this);
	}

	/**
	 * The popup card is added first, so CardLayout shows it until applyGuiType picks a card. It
	 * must also be built first, because its buildGui creates the orderTypeCombo that the pulldown
	 * view adds.
	 */
	private void buildGui5() {
		setLayout(new CardLayout());

		activeComponent = new OrderTypePopupComponent();
		components.add(activeComponent);
		add(activeComponent, WidgetGuiType.POPUP.toString());

		activeComponent = new OrderTypePulldownComponent();
		components.add(activeComponent);
		add(activeComponent, WidgetGuiType.PULLDOWN.toString());

		setOpaque(false);
	}

	@Override
	public Component getContentComponent() {
		// Setting value 1 selects popup mode, so its browse button is returned; any other value
		// yields the combo.
		return generalSettings.getAccountSelectionMethod() == 1 ? browseButton : orderTypeCombo;
	}

	/**
	 * Fires orderType only when the reference changes, but always pushes the value into both
	 * views, so calling it with the current type still resyncs them.
	 */
	public void setOrderType2(OrderType orderType) {
		if (this.orderType != orderType) {
			OrderType oldOrderType = this.orderType;
			this.orderType = orderType;
			firePropertyChange(ORDER_TYPE_CHANGED, oldOrderType, orderType);
		}

		for (AbstractOrderTypeComponent component : components)
			component.setOrderType(orderType);

	}

	public OrderType getOrderType() {
		return orderType;
	}

	/**
	 * Ignores null, and ignores the current exchange unless it has LME behaviour. Otherwise it
	 * keeps the same order type id on the new exchange when one is found, falls back to the empty
	 * order type for the empty exchange, and finally tries id 2. For example, with current id 5 on
	 * an exchange where getOrderType(5) yields null, the result is getOrderType(2), which
	 * setOrderType2 then stores if it is non-null.
	 */
	public void setExchange4(Exchange exchange) {
		if (exchange == null)
			return;

		if (exchange == this.exchange && exchange.getExchangeBehaviour() != Exchange.ExchangeBehaviour.LME)
			return;

		OrderType o = null;
		OrderType currentOrderType = this.getOrderType();

		if (currentOrderType != null)
			o = exchange.getOrderType(currentOrderType.getOrderTypeId());

		if (o == null && exchange == com.peltalor.generalgui.ui.any.AnyChoiceUtil.EMPTY_EXCHANGE)
			o = com.peltalor.generalgui.ui.any.AnyChoiceUtil.EMPTY_ORDER_TYPE;

		if (o == null)
			o = exchange.getOrderType(2);

		this.exchange = exchange;


		for (AbstractOrderTypeComponent component : components)
			component.setExchange(exchange, orderType);

		if (o != null)
			setOrderType2(o);
	}

	/**
	 * Rebuilds both views from the current exchange and order type.
	 */
	public void refresh(int aOrderType) {
		for (AbstractOrderTypeComponent component : components)
			component.setExchange(exchange, orderType);
	}

	private OrderType findOrderTypeByName(String typeName) {
		if (exchange == null)
			return null;
		ListModel list = exchange.getOrderTypes();
		for (int i = 0; i < list.getSize(); i++) {
			OrderType n = (OrderType) list.getElementAt(i);
			// Like the list loops above, null elements are skipped here. Matching is done on
			// toString(), the same text the popup puts in the field.
			if (n == null)
				continue;
			if (!isSupportedTicketType(n) || !isSupportedOrderType(n))
				continue;
			if (n.toString().equals(typeName))
				return n;
		}

		return null;
	}

	/**
	 * Linear scan of the ticket ids; returns true on the first match.
	 */
	private boolean isSupportedTicketType(OrderType order) {
		for (int j : supportedTicketTypes) {
			if (order.getTicketTypeId() == j) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A null id array accepts every id. With ids {2, 6} and isOco false, an order of id 6 matches
	 * in the loop, sets supported to true, and is then rejected by the OCO check. With JTRADER, an
	 * accepted algo order is turned to false by the last check.
	 */
	private boolean isSupportedOrderType(OrderType order) {
		boolean supported = false;
		if (supportedOrderTypeIds != null) {
			for (int j : supportedOrderTypeIds) {
				if (order.getOrderTypeId() == j) {
					supported = true;
					break;
				}
			}
		} else {
			supported = true;
		}
		// order type id 6 is only offered when the widget is in OCO mode
		if (supported && !isOco && order.getOrderTypeId() == 6) {
			return false;
		}

		if (tradeTicketType == TradeTicketType.JTRADER) {
			supported &= !(order.isWholeSale() || order.isAlgo() || order.isFixAlgo() || order.getOrderTypeId() == 134);
		}
		return supported;
	}

	/**
	 * Stores the array as given and rebuilds both views at once so the new filter applies.
	 */
	public void setSupportedOrderTypeIds(int[] supportedOrderTypeIds) {
		this.supportedOrderTypeIds = supportedOrderTypeIds;
		refreshComponents();
	}

	public int[] getSupportedOrderTypeIds() {
		return supportedOrderTypeIds;
	}

	/**
	 * Selects the order type at the given index of the filtered list in both components.
	 */
	public void selectOrderTypeAt(int index) {
		// Each view applies the index to its own filtered list; indices past the end leave that
		// view unchanged.
		for (AbstractOrderTypeComponent component : components) {
			component.setSelectedIndex(index);
		}
	}

	private void refreshComponents() {
		for (AbstractOrderTypeComponent component : components) {
			component.setExchange(exchange, orderType);
		}
	}

	/**
	 * A General settings change reapplies the view choice. A new selected tradable switches the
	 * exchange through setExchange4; when none is selected, the exchange is cleared and both views
	 * emptied while the stored order type is kept.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if ("General".equals(evt.getPropertyName()))
			applyGuiType();

		if (evt.getPropertyName().equals("selectedTradable")) {
			Tradable newTradable = orderHandler.getSelectedTradable();
			if (newTradable != null) {
				Exchange newExchange = newTradable.getExchange();
				setExchange4(newExchange);
			} else {
				exchange = null;
				for (AbstractOrderTypeComponent component : components) {
					component.setExchange(exchange, orderType);
				}
			}

			applyGuiType();
		}
	}

	static {
		// Both view types are listed, so setGuiType accepts either card name.
		supportedGuiList = Arrays.asList(new WidgetGuiType[] { WidgetGuiType.POPUP, WidgetGuiType.PULLDOWN });

	}

	/**
	 * Value 2 shows the pulldown and 1 the popup; other values leave the current card. The catch
	 * only logs, because both card types are in supportedGuiList.
	 */
	private void applyGuiType() {

		int gui = generalSettings.getAccountSelectionMethod();
		try {

			if (gui == 2)
				setGuiType(WidgetGuiType.PULLDOWN);
			else if (gui == 1)
				setGuiType(WidgetGuiType.POPUP);

		} catch (Exception ex) {
			logger.error("Unsupported GUI type selected: ", ex);
		}
	}

	/**
	 * Acts only when the first component is the popup view and the setting selects popup mode;
	 * otherwise the call is ignored.
	 */
	public void setPopupVisible4(Window popupOwnerWindow, Point p, boolean show) {
		AbstractOrderTypeComponent component = components.get(0);
		if (component instanceof OrderTypePopupComponent && generalSettings.getAccountSelectionMethod() == 1)
			component.setPopupVisible(popupOwnerWindow, p, show);
	}

	/**
	 * Card names are the WidgetGuiType strings under which buildGui5 added the views.
	 */
	public void setGuiType(WidgetGuiType type) throws Exception {
		if (!isGuiTypeSupported(type))
			throw new Exception("GUI type not supported");

		((CardLayout) getLayout()).show(this, type.toString());
	}

	/**
	 * Forwards to both views, so the hidden card stays consistent when the setting switches cards.
	 */
	public void setEnabled(boolean enabled) {
		for (AbstractOrderTypeComponent component : components)
			component.setEnabled(enabled);
	}

	public boolean isEnabled() {
		// The widget reports enabled when any of its components is enabled.
		boolean enabled = false;
		for (AbstractOrderTypeComponent component : components)
			enabled |= component.isEnabled();
		return enabled;
	}

	public static synchronized boolean isGuiTypeSupported(WidgetGuiType type) {
		return supportedGuiList.contains(type);
	}

	/**
	 * Removes the listener registrations made by the constructors, so neither the settings nor the
	 * handler keeps calling this widget.
	 */
	public void dispose() {
		GUISettings.getSettings().removeSettingsListener(this);
		if (orderHandler != null)
			orderHandler.removePropertyChangeListener(this);
	}

	/**
	 * Null or blank arguments leave the existing tooltip unchanged.
	 */
	public void setToolTips(String orderTypeTxt, String browseBtn) {
		if (orderTypeTxt != null && !orderTypeTxt.trim().equals("")) {
			orderTypeField.setToolTipText(orderTypeTxt);
		}

		if (browseBtn != null && !browseBtn.trim().equals("")) {
			browseButton.setToolTipText(browseBtn);
		}

	}
}
