package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.any.AnyChoiceUtil;
import com.peltalor.generalgui.ui.any.WithAnyChoiceWidgetI;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * Widget for choosing the contract date (the tradable) of a commodity. It follows the
 * "COMMODITYCHANGED" events of a commodity selection widget, and with an order handler it selects
 * the chosen tradable on the handler. A choice fires "CONTRACTDATECHANGED".
 */
public class ContractDateSelectionWidget extends AbstractWidget
		implements WithAnyChoiceWidgetI, Disposable, PropertyChangeListener
{
	public static final String CONTRACT_DATE_SELECTION_ACTION = "CONTRACT_DATE_SELECTION_ACTION";
	public static final String CONTRACT_DATE_CHANGED = "CONTRACTDATECHANGED";

	private final OrderHandler orderHandler;
	private final String title;
	private final FormComboBox contractDateCombo = new FormComboBox();
	private final ComboListener comboListener = new ComboListener();
	private ListModel anyTradables;
	private Market commodity;
	private Tradable contractDate;

	public ContractDateSelectionWidget(OrderHandler orderHandler, Market commodity,
	                                   Tradable tradable, String title) {
		this.orderHandler = orderHandler;
		this.title = title;
		this.commodity = commodity;

		setLayout(new BorderLayout());
		contractDateCombo.setRenderer(new ContractDateRenderer());
		add(contractDateCombo, BorderLayout.CENTER);
		setOpaque(false);

		// Items go in before setContractDate, so the initial tradable is among them when it is
		// selected.
		addItems();
		setContractDate(tradable);
		contractDateCombo.addActionListener(comboListener);
	}

	@Override
	public Component getContentComponent() {
		return contractDateCombo;
	}

	public String getTitle() {
		return title;
	}

	public Market getCommodity() {
		return commodity;
	}

	public Tradable getContractDate() {
		return contractDate;
	}

	/**
	 * A selection in a disabled widget, or the "any" or empty entry, counts as no contract date.
	 */
	public boolean hasContractDate() {
		// isEnabled reports the combo's state, so disabling the combo alone also makes this false.
		return isEnabled() && contractDate != null
				&& contractDate != AnyChoiceUtil.ANY_TRADABLE && contractDate != AnyChoiceUtil.EMPTY_TRADABLE;
	}

	/**
	 * Selects the given tradable; a tradable of another commodity first switches to that
	 * commodity.
	 */
	public void setContractDate(Tradable tradable) {
		// The any and empty entries never switch the commodity. Only a real tradable of another
		// commodity does, and the list is rebuilt before it is selected.
		if (tradable != null && tradable.getCommodity2() != null && tradable.getCommodity2() != commodity
				&& tradable != AnyChoiceUtil.ANY_TRADABLE && tradable != AnyChoiceUtil.EMPTY_TRADABLE) {
			commodity = tradable.getCommodity2();
			addItems();
		}
		Tradable previous = contractDate;
		contractDate = tradable;
		// The listener is detached so a programmatic selection neither calls the order handler nor
		// fires CONTRACT_DATE_SELECTION_ACTION; only the property change below is sent.
		contractDateCombo.removeActionListener(comboListener);
		contractDateCombo.setSelectedItem(tradable);
		contractDateCombo.addActionListener(comboListener);
		fireContractDateChange(previous);
	}

	public void setContractDate2(Tradable tradable) {
		setContractDate(tradable);
	}

	/**
	 * Shows the tradables of another commodity.
	 * @param commodity the commodity
	 * @param selectFirst true to select its first tradable, false to leave no selection
	 */
	public void setCommodity3(Market commodity, boolean selectFirst) {
		this.commodity = commodity;
		addItems();
		Tradable first = null;
		// Entries from the any choice are added first, so item 0 may be one of them rather than a
		// tradable of the commodity. With no items the selection becomes null.
		if (selectFirst && contractDateCombo.getItemCount() > 0) {
			first = (Tradable) contractDateCombo.getItemAt(0);
		}
		setContractDate(first);
	}

	/**
	 * Finds a tradable of the shown commodity by its short display name.
	 * @param name the name
	 * @return the tradable, or <code>null</code> if there is none of that name
	 */
	public Tradable findTradable(String name) {
		// A null name returns null. With several entries of the same short name, the first one
		// wins.
		for (int i = 0; name != null && i < contractDateCombo.getItemCount(); i++) {
			Tradable t = (Tradable) contractDateCombo.getItemAt(i);
			if (t != null && name.equals(t.getShortDisplayName())) {
				return t;
			}
		}
		return null;
	}

	public void setAnyChoice(WithAnyChoiceWidgetI.Choice choice) {
		// The current contract date is kept and reselected after the rebuild.
		anyTradables = AnyChoiceUtil.tradablesFor(choice);
		addItems();
	}

	public void propertyChange(PropertyChangeEvent e) {
		if (AbstractWidget.COMMODITY_CHANGED.equals(e.getPropertyName())) {
			// The new value must be a Market or null; null leaves only the any entries. The first
			// entry is then selected.
			setCommodity3((Market) e.getNewValue(), true);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		contractDateCombo.setEnabled(enabled);
	}

	@Override
	public boolean isEnabled() {
		return contractDateCombo.isEnabled();
	}

	public void dispose() {
		contractDateCombo.removeActionListener(comboListener);
	}

	/**
	 * Any-choice entries are listed before the commodity's tradables. The listener is off while
	 * items are removed and re-added, so changing the contents cannot reach ComboListener and
	 * overwrite contractDate.
	 */
	private void addItems() {
		contractDateCombo.removeActionListener(comboListener);
		contractDateCombo.removeAllItems();
		for (int i = 0; anyTradables != null && i < anyTradables.getSize(); i++) {
			contractDateCombo.addItem(anyTradables.getElementAt(i));
		}
		ListModel tradables = (commodity == null) ? null : commodity.getTradablesModel();
		for (int i = 0; tradables != null && i < tradables.getSize(); i++) {
			contractDateCombo.addItem(tradables.getElementAt(i));
		}
		// Restores the stored contract date, which addItems itself never changes.
		contractDateCombo.setSelectedItem(contractDate);
		contractDateCombo.addActionListener(comboListener);
	}

	private void fireContractDateChange(Tradable previous) {
		// Compared by identity, so setting the same instance again fires nothing, from either
		// path.
		if (previous != contractDate) {
			firePropertyChange2(CONTRACT_DATE_CHANGED, previous, contractDate);
			firePropertyChange(CONTRACT_DATE_CHANGED, previous, contractDate);
		}
	}

	private class ComboListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Tradable selected = (Tradable) contractDateCombo.getSelectedItem();
			// Selecting the entry that is already current fires nothing.
			if (selected != contractDate) {
				Tradable previous = contractDate;
				contractDate = selected;
				// The order handler only hears of real tradables in an enabled widget. Choosing an
				// any or empty entry still updates contractDate and fires both events.
				if (orderHandler != null && hasContractDate()) {
					orderHandler.setSelectedTradable(selected);
				}
				// The action event goes out before the property change.
				fireActionEvent(CONTRACT_DATE_SELECTION_ACTION);
				fireContractDateChange(previous);
			}
		}
	}

	/**
	 * Shows tradables by their short display name.
	 */
	private static class ContractDateRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			// Values that are not tradables, including null, are shown as they are.
			Object text = (value instanceof Tradable) ? ((Tradable) value).getShortDisplayName() : value;
			return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
		}
	}
}
