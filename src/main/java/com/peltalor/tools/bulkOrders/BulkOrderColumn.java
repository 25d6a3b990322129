/*
 * Supplies the localized header text for each bulk order table column, read once from the shared
 * UI resource bundle when the class is initialized. Each header is held in a public static string,
 * and the nested enum copies those strings into its constants. The order of the constants sets the
 * column order, and getColumn maps a column index back to its constant.
 */
package com.peltalor.tools.bulkOrders;

import java.util.ResourceBundle;

public class BulkOrderColumn {

	/**
	 * Declared before every header field because static initializers run in text order, so a
	 * header read above this line would see a null bundle. A missing key makes getString throw
	 * MissingResourceException, and class initialization then fails.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	public static String BUY_SELL_COLUMN_HEADER = bundle.getString("OrderBuySellName");
	public static String CHK_COLUMN_HEADER = bundle.getString("OrderCheckedName");
	public static String LOTS_COLUMN_HEADER = bundle.getString("OrderLotsName");
	public static String ORDER_TYPE_COLUMN_HEADER = bundle.getString("OrderTypeName");
	public static String PRICE1_COLUMN_HEADER = bundle.getString("OrderPriceName");
	public static String PRICE2_COLUMN_HEADER = bundle.getString("OrderPrice2Name");
	public static String PRICE3_COLUMN_HEADER = bundle.getString("BulkOrdersPrice3ColumnHeader");
	public static String EXCHANGE_COLUMN_HEADER = bundle.getString("OrderExchangeName");
	public static String COMMODITY_COLUMN_HEADER = bundle.getString("CommoditySelection");
	public static String CONTRACT_DATE_COLUMN_HEADER = bundle.getString("BulkOrdersContractDateColumnHeader");
	public static String TRADER_ACCOUNT_COLUMN_HEADER = bundle.getString("OrderAccountFullName");
	public static String SEND_COLUMN_HEADER = bundle.getString("SendToMarketShortName");
	public static String GOOD_TILL_DATE_COLUMN_HEADER = bundle.getString("GoodTillDateName");
	public static String REFERENCE_COLUMN_HEADER = bundle.getString("OrderReferenceName");
	public static String TRIGGER_TIME_COLUMN_HEADER = bundle.getString("BulkOrdersTriggerTimeColumnHeader");
	public static String PRIORITY_COLUMN_HEADER = bundle.getString("OrderSyomsPriorityName");
	public static String FILE_COLUMN_HEADER;
	public static String LOAD_TIME_COLUMN_HEADER; 
    public static String INVESTMENT_DECISION_CODE_COLUMN_HEADER = bundle.getString("InvestmentDecisionShortCode");
    public static String COMMODITY_DERIVATIVE_COLUMN_HEADER = bundle.getString("CommodityDerivativeIndicator");   
    public static String ANCILLARY_TRADING_COLUMN_HEADER = bundle.getString("AncillaryTrading");
	
	static {
		// Assigned in the static block, which runs after every field initializer above, so these
		// two headers still see the loaded bundle.
		FILE_COLUMN_HEADER = bundle.getString("BulkOrdersFileColumnHeader");
		LOAD_TIME_COLUMN_HEADER = bundle.getString("BulkOrdersLoadTimeColumnHeader");
	}
	
	/**
	 * Each constant copies its header string when the enum is initialized, so reassigning the
	 * public header fields later does not change what getColumnName returns.
	 */
	public enum BULK_ORDER_COLUMN {
		BUY_SELL_COLUMN(BUY_SELL_COLUMN_HEADER),
		CHECK_COLUMN(CHK_COLUMN_HEADER),
		LOTS_COLUMN(LOTS_COLUMN_HEADER),
		ORDER_TYPE_COLUMN(ORDER_TYPE_COLUMN_HEADER),
		PRICE1_COLUMN(PRICE1_COLUMN_HEADER),
		PRICE2_COLUMN(PRICE2_COLUMN_HEADER),
		PRICE3_COLUMN(PRICE3_COLUMN_HEADER),
		EXCHANGE_COLUMN(EXCHANGE_COLUMN_HEADER),
		COMMODITY_COLUMN(COMMODITY_COLUMN_HEADER),
		CONTRACT_DATE_COLUMN(CONTRACT_DATE_COLUMN_HEADER),
		TRADER_ACCOUNT_COLUMN(TRADER_ACCOUNT_COLUMN_HEADER),
		SEND_COLUMN(SEND_COLUMN_HEADER ),
		GOOD_TILL_DATE_COLUMN(GOOD_TILL_DATE_COLUMN_HEADER),
		REFERENCE_COLUMN(REFERENCE_COLUMN_HEADER),
		TRIGGER_TIME_COLUMN(TRIGGER_TIME_COLUMN_HEADER),
		PRIORITY_COLUMN(PRIORITY_COLUMN_HEADER),
		INVESTMENT_DECISION_CODE_COLUMN(INVESTMENT_DECISION_CODE_COLUMN_HEADER),
		COMMODITY_DERIVATIVE_COLUMN(COMMODITY_DERIVATIVE_COLUMN_HEADER),
		ANCILLARY_TRADING_COLUMN(ANCILLARY_TRADING_COLUMN_HEADER),
		FILE_COLUMN(FILE_COLUMN_HEADER),
		LOAD_TIME_COLUMN(LOAD_TIME_COLUMN_HEADER); 

		String columnName;
		
		BULK_ORDER_COLUMN(String columnName) {
			this.columnName = columnName;
		}
		
		public String getColumnName() {
			return columnName;
		}
		
		/**
		 * The index is the ordinal: 0 gives BUY_SELL_COLUMN and 20 gives LOAD_TIME_COLUMN, and any
		 * index outside 0 to 20 throws ArrayIndexOutOfBoundsException. Reordering the constants
		 * changes this mapping.
		 */
		public static BULK_ORDER_COLUMN getColumn(int index) {
			return values()[index];
		}
	}
}
