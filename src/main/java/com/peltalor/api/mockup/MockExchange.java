package com.peltalor.api.mockup;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeField;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Market;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderType;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.api.exchange.translator.MaturityTranslator;
import com.peltalor.api.exchange.translator.MaturityTranslatorFactory;
import com.peltalor.util.CompositeListModel;
import com.peltalor.util.NamedListModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

class MockExchange extends FinancialObject implements Exchange {
	private final String name;
	/**
	 * Lazily filled by loadCommodities; stays null until one of the commodity getters runs.
	 */
	NamedObjectList commodities; // EECommodity

	/**
	 * Always true; it is returned by usesCommodities.
	 */
	private final boolean usesCommodities = true;
	private NamedListModel orderTypes; //Loaded once, used often.
	protected boolean isLoaded=false; 

	/**
	 * Constructor for an exchange.
	 * @param name
	 * @param symbol
	 * @param s
	 */
	public MockExchange(String name, String symbol,EESession s) {
		super(symbol,s,ExpiryStatus.VALID);
		this.name = name;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String getShortDisplayName() {
		return getName();
	}
	
	@Override
	public String getFullDisplayName() {
		return getName();
	}		

	@Override
	public boolean usesCommodities() {
		return usesCommodities;
	}
	
	@Override
	public ListModel getCommodities() {
		// Every commodity accessor loads the list on first use, so callers never see a null list
		// from these getters.
		if (commodities == null)
			loadCommodities();
		return commodities;
	}
	
	@Override
	public int getCommoditiesCount() {
		if (commodities == null)
			loadCommodities();
		return commodities.getSize();
	}

	@Override
	public Market getCommodity(String name) {
		if (commodities == null)
			loadCommodities();
		return (Market)commodities.findByName(name);
	}

	@Override
	public ListModel getTradables() {
		CompositeListModel tradables = new CompositeListModel();
		ListModel markets = getCommodities();
		for (int i = 0; i < markets.getSize(); i++) {
			tradables.addModel(((Market) markets.getElementAt(i)).getTradablesModel());
		}
		return tradables;
	}

	@Override
	public ListModel getOrderTypes() {
		if (orderTypes == null)
			loadOrderTypes();
		return orderTypes;
	}

	@Override
	public OrderType getOrderType(int id) {
		if (orderTypes == null)
			loadOrderTypes();
		
		// A linear search that returns the first order type with a matching id, or null.
		if (orderTypes != null) {
			int j;
			for (j = 0; j < orderTypes.getSize(); j++) {
				OrderType order = (OrderType)orderTypes.getItem(j);
				if (order.getOrderTypeId() == id)
					return order;
			}
		}
		return null;
	}
	
	void loadOrderTypes() {
        // Replaces the list on each call, so any synthetic order types added before are lost.
        orderTypes = new NamedListModel(true);
		EEOrderType ot;

		//Add the order types of this exchange.
		ot=new EEOrderType("Market",this,1,new OrderPriceType[0],1);
		orderTypes.add(ot);
		ot=new EEOrderType("Limit",this,2,new OrderPriceType[]{OrderPriceType.LIMIT_PRICE},1);
		orderTypes.add(ot);
		ot=new EEOrderType("BILimit",this,202,new OrderPriceType[]{OrderPriceType.LIMIT_PRICE},1);
		orderTypes.add(ot);		
		ot=new EEOrderType("Stop",this,5,new OrderPriceType[]{OrderPriceType.STOP_PRICE},1);
		orderTypes.add(ot);
		ot=new EEOrderType("Iceberg",this,130,new OrderPriceType[]{OrderPriceType.LIMIT_PRICE},1);
		// Only Iceberg sets a ticket type id.
		ot.setTicketTypeId(2);
		orderTypes.add(ot);
	}
	
	@Override
	public OrderType getOrderType(String name) {
		if (orderTypes == null)
			loadOrderTypes();
		if (orderTypes != null)
			return (OrderType)orderTypes.getByName(name);
		return null;
	}
	
	public int getOrderTypesCount() {
		// Reports 0 before the lazy load, and does not start the load.
		return (orderTypes == null) ? 0 : orderTypes.getSize();
	}

	@Override
	public int getConnectivityStatus() {
		return 3;
	}

	/**
	 * Returns whether wholesale trade is supported at this exchange.
	 * 
	 * @return true if wholesale trade is supported at this exchange.
	 */
	public boolean isWholeSaleTradeSupported(WholesaleOrderType mode) {
		return false;
	}

	/**
	 * Pick the order type corresponding to a wholesale trade of given type on the exchange.
	 * @param mode
	 * @return the desired order type, or null if the order type that you request is not supplied.
	 */
	public OrderType getWholesaleTradeOrderType(WholesaleOrderType mode) {
		return null;
	}

	/**
	 * Add a custom synthetic order type to the exchange.
	 * @param ot
	 */
	@Override
	public void addSyntheticOrderType(OrderType ot) {
        // Loads the order types first if no order type accessor has run yet, because orderTypes is
        // loaded lazily.
        if (orderTypes == null)
            loadOrderTypes();
        orderTypes.add(ot);
	}

	/**
	 * Returns enumeration indicating how the exchange's traded instruments behave.
	 * @return exchange behavior info.
	 */
	@Override
	public ExchangeBehaviour getExchangeBehaviour() {
		return ExchangeBehaviour.NORMAL;
	}

	public int[] getStrategyByCategory(Strategy.StrategyCategory category, boolean pIgnoreCondition) {
		return new int[0];
	}

	/**
	 * Returns get strategy types for strategies available in a group of
	 * tradables.
	 * @param tradables
	 * @return
	 */
	public int[] getPossibleStrategies(List<Tradable>tradables)
	{
		return null;
	}

	public int[] getStrategyVariableLegs() {
		return new int[0];
	}

	@Override
	public String getISOCode() {
		return "";
	}
	
	
	/**
	 * Load commodities. 
	 */
	void loadCommodities() {
		// The isLoaded flag makes this load run once, even if commodities is later cleared.
		if (isLoaded)
			return;
	
		isLoaded=true;
		
		commodities = new NamedObjectList(true,true);
		EECommodity commodity=null;
		
		// Both commodities take the same base price, size and tick values; only their names
		// differ.
		commodity=new EECommodity("EURIBOR","EURIBOR",session,95.00,1000,0.005);
		commodity.setExchange(this);
		commodities.add(commodity);
		commodity=new EECommodity("SHSTER","SHSTER",session,95.00,1000,0.005);
		commodity.setExchange(this);
		commodities.add(commodity);
	}
	
	/**
	 * Comparison based on name.
	 */
	@Override
	public int compareTo(Object o) {
		// The argument must be an Exchange; names are compared case-sensitively.
		return getName().compareTo(((Exchange)o).getName());
    }
        
	/**
	 * Convert to string. Same as getName().
	 */
    @Override
    public String toString() {
    	return this.getShortDisplayName();
    }

	@Override
	protected boolean doPurge() {
		return true;
	}

	@Override
	protected ArrayList<ExpiryDelegate> getExpiredObjects() {
		ArrayList<ExpiryDelegate> result=new ArrayList<ExpiryDelegate>();
		// Nothing can have expired if the commodities have never been loaded.
		if (commodities == null)
			return result;
		for(int i=0;i<commodities.getSize();i++) {
			EECommodity ca=(EECommodity)commodities.getElementAt(i);
			if(ca!=null && ca.getExpiryStatus()==ExpiryStatus.EXPIRED) {
				result.add(ca);
			}
		}//for
		return result;
	}
	/**
	 * More fields on the order ticket.
	 */
	@Override
	public List<ExchangeField> getExtraOrderFields() {
		return null;
	}

	/**
	 * Most prices are round. However, an average price can be non-round.
	 * Display it with at least this many decimals.
	 */
	@Override
	public int getMinimumNumberOfDecimalsForAveragePrice() {
		return 0;
	}


	/**
	 * Return true if this object is active within the application context.
	 */
	@Override
	public boolean isActive() {
		return true;
	}
	

	@Override
	public void subscribe(boolean enable) {
	}
	@Override
	public void setZombie(ExpiryDelegate.Zombie pZombie) {
		zombie=pZombie;
	}


	@Override
	public List<Market> getCommoditiesForCode(String minimumMpsSubstring) {
		return null;
	}

	@Override
	public MaturityTranslator getMaturityTranslator() {
		return MaturityTranslatorFactory.getInstance().translatorFor(getName());
	}

	@Override
	public ListModel getCommodities(boolean filter) {
		return null;
	}

	
	public ExpiryDelegate.Zombie zombie;
}
