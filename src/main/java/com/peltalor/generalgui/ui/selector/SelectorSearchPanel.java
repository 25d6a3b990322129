/*
 * Search panel for the selector: in full mode it shows exchange, commodity and contract-date
 * widgets with Search and Clear buttons, while in popup mode it shows only Clear. Widgets and
 * buttons are driven by a SearchModel shared by every panel of the same selector mode. Model
 * property changes enable or disable both actions according to whether the model has a selection.
 * The panel reports to its own listeners through SEARCH_CONTENTS, carrying the three trimmed
 * terms, and CLEAR_CONTENTS property changes.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.generalgui.ui.comp.search.AbstractSearchWidget;
import com.peltalor.generalgui.ui.comp.search.JCommodity;
import com.peltalor.generalgui.ui.comp.search.JContractDate;
import com.peltalor.generalgui.ui.comp.search.JExchange;
import com.peltalor.generalgui.ui.comp.search.SearchModel;
import com.peltalor.swingext.BasicAction;
import com.peltalor.util.pair.Pair;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SelectorSearchPanel extends JPanel {

	public static final String SEARCH_CONTENTS = "searchContents";
	public static final String CLEAR_CONTENTS = "clearContents";
	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private JExchange exchangeWidget;
	private JCommodity commodityWidget;
	private JContractDate contractDateWidget;
	
	protected JLabel exchangeLabel = new JLabel(bundle
			.getString("ExchangeText"));
	protected JLabel commodityLabel = new JLabel(bundle
			.getString("CommodityText"));
	protected JLabel contractDateLabel = new JLabel(bundle
			.getString("ContractDateSelection")
			+ ":");
	private SearchAction searchAction = new SearchAction();
	private ClearAction clearAction = new ClearAction();
	private JButton searchButton = new JButton(searchAction);
	private JButton clearButton = new JButton(clearAction);

	private EnableButtonListener enableButtonListener = new EnableButtonListener();

	/**
	 * Static, so panels created for the same SelectorType share one SearchModel and therefore the
	 * same search state.
	 */
	private static Map<Pair<String, SelectorTreeModel.SelectorType>, SearchModel> searchMap = new HashMap<Pair<String, SelectorTreeModel.SelectorType>, SearchModel>();
	private SearchModel searchModel;
	private final String emptyValue = "";
	private boolean popupSelector = true;

	public SelectorSearchPanel(boolean popupSelector,
			SelectorTreeModel.SelectorType mode) {
		super(new BorderLayout(3, 3));
		this.popupSelector = popupSelector;
		this.searchModel = getSearchModel(mode);
		layoutComponents();
	}
	
	
	public static SearchModel getSearchModel(SelectorTreeModel.SelectorType mode) {
		// The key pairs the mode's string form with the mode itself; a missing entry creates and
		// stores a new model, so later calls with that mode get the same instance.
		Pair <String, SelectorTreeModel.SelectorType> key = new Pair<String, SelectorTreeModel.SelectorType>(mode.toString(), mode);
		SearchModel model = searchMap.get(key);
		if (model == null) {
			model = new SearchModel();
			searchMap.put(key, model);
		}
		return model;
	}
	
	

	private void layoutComponents() {
		if (!popupSelector) {
			exchangeWidget = new JExchange(searchModel);
			commodityWidget = new JCommodity(searchModel);
			contractDateWidget = new JContractDate(searchModel);
			// Widgets start with the model's current values, so a panel opened later shows the
			// shared search state.
			exchangeWidget.setEditorItem(searchModel.getExchange());
			commodityWidget.setEditorItem(searchModel.getCommodity());
			contractDateWidget.setEditorItem(searchModel.getContractDate());
			JPanel labelPanel = new JPanel(new GridLayout(3, 1, 5, 5));
			labelPanel.add(exchangeLabel);
			labelPanel.add(commodityLabel);
			labelPanel.add(contractDateLabel);
			JPanel textPanel = new JPanel(new GridLayout(3, 1, 5, 5));
			textPanel.add(exchangeWidget);
			textPanel.add(commodityWidget);
			textPanel.add(contractDateWidget);
			add(labelPanel, BorderLayout.WEST);
			add(textPanel, BorderLayout.CENTER);

			styleLabels();
			wireListeners();

			// Three rows match the label and widget grids, so Search and Clear line up with the
			// commodity and contract-date rows.
			JPanel buttons = new JPanel(new GridLayout(3, 1, 5, 5));
			// empty first row above the buttons
			JLabel label = new JLabel();
			buttons.add(label);
			buttons.add(searchButton);
			buttons.add(clearButton);
			add(buttons, BorderLayout.EAST);
		} else {
			JPanel buttons = new JPanel(new GridLayout(1, 1, 5, 5));
			buttons.add(clearButton);
			add(buttons, BorderLayout.WEST);

		}
		setButtonMargins();
		// bindModel runs in both modes, so the actions track the model even when the Search button
		// is not shown.
		bindModel();
		// ClearAction starts disabled, so passing false here fires no CLEAR_CONTENTS; only a move
		// from enabled to disabled does.
		setClearEnabled(searchModel.hasSelection());
	}

	private void bindModel() {
		searchModel.addPropertyChangeListener("exchangeUpdated",
				enableButtonListener);
		searchModel.addPropertyChangeListener("commodityUpdate",
				enableButtonListener);
		searchModel.addPropertyChangeListener("contractDateUpdated",
				enableButtonListener);
	}

	public void setClearEnabled(boolean b) {
		clearAction.setEnabled(b);
	}

	private void styleLabels() {
		exchangeLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		commodityLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		contractDateLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

		exchangeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		commodityLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		contractDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	}

	private void setButtonMargins() {
		searchButton.setMargin(new Insets(0, 0, 0, 0));
		clearButton.setMargin(new Insets(0, 0, 0, 0));
	}

	private void wireListeners() {
		// An exchange change is forwarded to the commodity and contract-date widgets, and a
		// commodity change to the contract-date widget; each widget also follows its own model
		// property.
		exchangeWidget.addPropertyChangeListener(
				"EXCHANGE_SELECTION_CHANGE", commodityWidget);
		exchangeWidget.addPropertyChangeListener(
				"EXCHANGE_SELECTION_CHANGE", contractDateWidget);
		commodityWidget.addPropertyChangeListener(
				"COMMODITYCHANGED", contractDateWidget);
		searchModel.addPropertyChangeListener("exchangeUpdated",
				exchangeWidget);
		searchModel.addPropertyChangeListener("commodityUpdate",
				commodityWidget);
		searchModel.addPropertyChangeListener(
				"contractDateUpdated", contractDateWidget);
	}

	private class SearchAction extends BasicAction {

		SearchAction() {
			putValue(NAME, bundle.getString("Search"));
			// Stays disabled until a model change reports a selection.
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			String[] searchElements = new String[] {
					getSelectedValue(exchangeWidget),
					getSelectedValue(commodityWidget),
					getSelectedValue(contractDateWidget) };

				// The old value is a fresh empty array, which never equals the new array, so the
				// change is not suppressed as unchanged.
				SelectorSearchPanel.this.firePropertyChange(SEARCH_CONTENTS, new String[0],
						searchElements);

		}

		private String getSelectedValue(AbstractSearchWidget widget) {
			String value = (String) widget.getEditorItem();
			// Null or blank editor text becomes the empty value, and the result is trimmed, so the
			// terms carry no surrounding spaces.
			if (value == null || value.trim().length() == 0) {
				value = emptyValue;
			}
			return value.trim();
		}

	}

	private class ClearAction extends BasicAction {

		ClearAction() {
			putValue(NAME, bundle.getString("Clear"));
			setEnabled(false);
		}

		@Override
		public void setEnabled(boolean b) {
			boolean oldEnabled = isEnabled();
			super.setEnabled(b);
			// CLEAR_CONTENTS fires only on a change from enabled to disabled, with an empty string
			// array as the new value.
			if (oldEnabled != b && b == false) {
				SelectorSearchPanel.this.firePropertyChange(CLEAR_CONTENTS,
						new String[0],
						SelectorTreeModel.EMPTY_STRING_ARRAY);
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			//clear by setting associated model property
			searchModel.setContractDate("");
			searchModel.setCommodity("");
			searchModel.setExchange("");

		}

	}

	private class EnableButtonListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {

			String propertyName = evt.getPropertyName();
			// Property names are compared ignoring case; each of the three model updates
			// recomputes both actions from hasSelection.
			if ("exchangeUpdated"
					.equalsIgnoreCase(propertyName)
					|| "commodityUpdate"
							.equalsIgnoreCase(propertyName)
					|| "contractDateUpdated"
							.equalsIgnoreCase(propertyName)) {
				boolean areEnabled = searchModel.hasSelection();
				searchAction.setEnabled(areEnabled);
				clearAction.setEnabled(areEnabled);
			}

		}

	}

}
