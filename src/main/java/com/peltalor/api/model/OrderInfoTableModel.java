/*
 * Shows an order's history as a table, with one row per OrderInfo from the order's history list
 * and columns for history text, state, balance, account and time. The constructor resolves account
 * display names once. It keeps the order's own account name as a fallback and builds a map from
 * each sub-order's PATS id to its account name. getValueAt can then label each history row by its
 * sub-order without looking up accounts again.
 */
package com.peltalor.api.model;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.util.ListModelTableModel;
import com.peltalor.util.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;

public class OrderInfoTableModel extends ListModelTableModel {
	public static final int ORDERINFO_HISTORY_COLUMN = 0;
	public static final int ORDERINFO_STATE_COLUMN = 1;
	public static final int ORDERINFO_BALANCE_COLUMN = 2;
	public static final int ORDERINFO_ACCOUNT_COLUMN = 3;
	public static final int ORDERINFO_HOST_RECVD_TIME = 4;
	public static final int ORDERINFO_PRICE_COLUMN = 5;

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.model.model_resources");
	private static final GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();

	private static final String[] columnNames =
			{
					"History",
					"Status",
					"Balance",
					"Account",
					"Time",
			};

	private static final Class[] columnClasses =
			{
					String.class,
					String.class,
					Integer.class,
					AbstractTradable2.class,
					Date.class,
			};

	/**
	 * Display name of the order's own trader account, or "-" when it has none. It is used for any
	 * history row whose PATS id is not in accountNames.
	 */
	private String description;
	private String priceText;
	private HashMap<String, String> accountNames = new HashMap<>();

	public OrderInfoTableModel(Order order) {
		super(order.getOrderHistory());
		AbstractTradable2 account = (AbstractTradable2) order.getOrderInfo().getTraderAccount();
		description = (account == null) ? "-" : account.getFullDisplayName();

    	if (order.getSubObjectCount() > 0) {
        	for (Order o : order.getSubObjects()) {
            	AbstractTradable2 subAccount = (AbstractTradable2) o.getOrderInfo().getTraderAccount();
            	String acctName = (subAccount == null) ? "-" : subAccount.getFullDisplayName();
            	// A sub-order that shares a PATS id with an earlier one overwrites that entry.
            	accountNames.put(o.getOrderInfo().getPATSId(), acctName);
        	}
    	}
	}

	public OrderInfo getOrderAt(int rowIndex) {
		return (OrderInfo) getModel().getElementAt(rowIndex);
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return columnNames[columnIndex];
	}

	@Override
	public Class getColumnClass(int columnIndex) {
		return columnClasses[columnIndex];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		OrderInfo orderInfo = getOrderAt(rowIndex);

		switch (columnIndex) {
			case ORDERINFO_HISTORY_COLUMN:
				// The text concatenates the account name, the lot count and the price text. For
				// example, with no price, 5 lots and an unknown PATS id, it is description
				// followed directly by 5, then ": 0".
				priceText = null;
				if (orderInfo.getPrice() != null) {
					priceText = orderInfo.getPrice().getStringValue(displaySettings.isDisplayFractionalPrices(), displaySettings.isDisplayLcdPrices());
				} else {
					priceText = "0";
				}
				String dispName = accountNames.get(orderInfo.getPATSId());
				if (dispName == null) {
					dispName = description;
				}
				return dispName + orderInfo.getLots() + ": " + priceText;
			case ORDERINFO_STATE_COLUMN:
				return orderInfo.getStateDescription();
			case ORDERINFO_BALANCE_COLUMN:
				// Remaining lots: 10 lots with 3 filled gives 7. An entry with 0 lots reports 0
				// whatever its filled count.
				return Utils.getCachedInteger(orderInfo.getLots() == 0 ? 0 : orderInfo.getLots() - orderInfo.getFilledLots());
			case ORDERINFO_ACCOUNT_COLUMN:
				return orderInfo.getTraderAccount();
			case ORDERINFO_HOST_RECVD_TIME:
				return orderInfo.getTime();
			case ORDERINFO_PRICE_COLUMN:
				return orderInfo.getPrice();
		}
		throw new IllegalArgumentException("Illegal column index: " + columnIndex);
	}

}
