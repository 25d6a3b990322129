package com.peltalor.api;

import java.util.List;

import javax.swing.ListModel;

import com.peltalor.api.exchange.translator.MaturityTranslator;
import com.peltalor.util.DisplayNamed;
import com.peltalor.util.PropertyChangeSource;

/**
 * Interface to representation of an exchange on which commodities, and thus contracts with their orderbooks are traded.
 */
public interface Exchange extends Activable, PropertyChangeSource, DisplayNamed, Comparable {
	/**
	 * Property name to listen on for changes to getConnectivityStatus().
	 */
	String CONNECTIVITY_STATE_PROPERTY = "connectivityStatus";

	/**
	 * Returns the name of this exchange.
	 * @return the name of this exchange
	 */
	String getName();
	
	/**
	 * Queries if the exchange uses commodities.
	 * @return boolean - true it the commodities are used, false otherwise
	 */
	public boolean usesCommodities();
	
	/**
	 * Returns the commodities of this exchange in the form of a {@link ListModel}.
	 * @return ListModel the listmodel of the commodities
	 */
	ListModel getCommodities();

	/**
	 * Returns the commodities of this exchange in the form of a {@link ListModel}, depending on the useOption parameter.
	 * @param useOption Determines which set to return.
	 * @return ListModel the commodities
	 */

	ListModel getCommodities(boolean useOption);
	
	/**
	 * Returns a list with all markets belonging to the exchange characterised by a specific trading code.
	 * @param tradingCode the code to search for
	 * @return The list of markets.
	 */
	List<Market> getCommoditiesForCode(String tradingCode);
	
	/**
	 * Returns the commodity represented by the specified trading code.
	 * @param tradingCode the code to select the commodity by
	 * @return the corresponding commodity
	 */	
	Market getCommodity(String tradingCode);
	
	/**
	 * Method for counting the commodities.
	 * @return the number of commodities
	 */
	int getCommoditiesCount();

	/**
	 * Returns a {@link ListModel} of {@link Tradable}s on this exchange.
	 * @return ListModel the listmodel of the tradables
	 */
	ListModel getTradables();
	
	/**
	 * Return the set of order types supported by this Exchange.
	 */
	ListModel getOrderTypes();

	/**
	 * Find a specific order type based on its identifier
	 * @param id the identifier of the order type to find
	 * @return the order type
	 */
	OrderType getOrderType(int id);
	
	/**
	 * Retrieves an order type by its name
	 * @param name the name of the order type.
	 * @return the specified order type
	 */
	OrderType getOrderType(String name);

	/**
	 * Current Exchange connectivity state.
	 * @return the connectivity state
	 */
	int getConnectivityStatus();
	
	/**
	 * Adds a synthetic order type.
	 * @param order the order type to add
	 */
	void addSyntheticOrderType(OrderType order);

	/**
	 * Retrieves the behavior of this specific exchange.
	 * @return ExchangeBehaviour
	 */
	ExchangeBehaviour getExchangeBehaviour();

	/**
	 * Each exchange has a unique iso code
	 * @return String the iso code
	 */
	String getISOCode();	
	
	/**
	 * Returns the extra order fields that the exchange requires or supports in
	 * addition to the normal price / quantity etc.
	 * @return List of the extra fields supported
	 */
	List<ExchangeField> getExtraOrderFields();
	
	/**
	 * Returns the minimum number of decimal places that the
	 * orders/executions for an average price should be truncated to for 
	 * display.
	 * @return An integer value indicating the number of decimal places 
	 * to truncate the value to
	 */
	int getMinimumNumberOfDecimalsForAveragePrice();
	
	/**
	 * Subscribe or Unsubscribe this exchange.
	 *
	 * @param subscribe to subscribe or unsubscribe
	 */
	public void subscribe(boolean subscribe);
	
	/**
	 * The wholesale order types.
	 */
	public enum WholesaleOrderType {
		BLOCK,
		BASIS,
		AGAINST_ACTUAL,
		CROSSING,
		EFS,
		ASSET_ALLOCATION;
	}
	
	/**
	 * The exchange behaviours with their corresponding MIC
	 */
	public static enum ExchangeBehaviour {
		/**
		 * These behaviours have no MIC, so getExchangeBehaviour(String) can never return them.
		 */
		NORMAL(null),
		FX(null),
		IFX(null),
		LME("XLME"),
		CME("XCME"),
		TGE("XTKO"),
		TSE("XTKS"),
		ARCA("ARCX"),
		BTEC("BTEC"),
		CBOE("CBSF"),
		CBOT("FCBT"),
		CBOTA("XCBT"),
		EUREX("XEUR"),
		LIFFE("XLIF"),
		ME("XMOD"),
		MATIF("XMAT"),
		MEFF("XMEF"),
		MONEP("XMON"),
		NYBOT("XNYF"),
		NYMEX("XNYM"),
		SFE("XSFE"),
		SGX("XSES"),
		XETRA("XETR"),
		NQLX("XNQL"),
		IPE("XIPE"),
		/**
		 * Several MICs are shared, e.g. XCBT for CBOTA and ECBOT, XTKT and XMAT. The lookup
		 * returns the constant declared first, so reordering constants changes the result.
		 */
		ECBOT("XCBT"),
		TOCOM("XTKT"),
		AEX("XAEX"),
		OSE("XOSE"),
		MATBA("XMTB"),
		TIFFE("XTFF"),
		TOCOM1("XTKT"),
		HKFE("XHKF"),
		OMX("XCSE"),
		MEXDER("XEMD"),
		DGCX("DGCX"),
		EEX("XEEE"), 
		CCX("XCCX"),
		CCFE("CCFE"),
		DME("DUMX"),
		USFE("XEUS"),
		ICE_WCE("XWCE"),
		BSE("XBOM"),
		NSE("NMCE"),
		ENXT_PAR("XMAT"),
		ENXT_BRU("XBRD"),
		ENXT_PAREQ("XMON"),
    PRISM(null),
    TDEXPLUS("XTKS"),
    CTP("CTP");
		ExchangeBehaviour(String mic) {
			this.mic = mic;
		}
		
		/**
		 * Returns the associated MIC, null if no MIC associated
		 * @return the MIC
		 */
		public String getMIC() {
			return mic;
		}
		
		/**
		 * Returns the ExchangeBehaviour corresponding to the provided MIC. If the MIC is null or
		 * no matching exchange behaviour is found it returns {@code null},
		 * @param mic the mic to find the corresponding ExchangeBehaviour for
		 * @return the ExchangeBehaviour corresponding to the provided MIC. 
		 * 		Returns {@code null} if no matching Exchange Behaviour exists
		 */
		public static ExchangeBehaviour getExchangeBehaviour(String mic) {
			// A null or empty MIC returns null before the loop, with no exception.
			if (mic == null || mic.length()==0)
				return null;
			for (ExchangeBehaviour behaviour : ExchangeBehaviour.values()) {
				if (behaviour.mic != null && behaviour.mic.equals(mic)){
					return behaviour;
				}
			}
			return null;
		}
		
		private final String mic;
	}
	
	public static final String EXCHANGE_TSE = "TSE";
	public static final String EXCHANGE_PRISM = "PRISM";
	
	/**
	 * These int codes are separate from WholesaleOrderType and are not derived from its ordinals.
	 */
	public static final int WHOLESALE_LIFFE_BLOCK_TRADE = 1;
	public static final int WHOLESALE_LIFFE_BASIS_TRADE = 2;
	public static final int WHOLESALE_LIFFE_AGAINST_ACTUALS_TRADE = 3;
	public static final int WHOLESALE_CROSS_TRADE= 4;
	public static final int WHOLESALE_EFS_TRADE= 5;

	MaturityTranslator getMaturityTranslator();
	
}
