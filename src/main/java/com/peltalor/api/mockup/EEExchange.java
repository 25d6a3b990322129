/*
 * Base mock exchange whose commodity and order-type lists are built lazily on first access.
 * Subclasses override loadCommodities to supply their own markets. The isLoaded flag stops a
 * second load from replacing the list. getTradables combines every market's tradables into one
 * composite model, and getExpiredObjects reports the commodities marked EXPIRED.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.ExchangeField;
import com.peltalor.api.Market;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderType;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.api.exchange.translator.MaturityTranslator;
import com.peltalor.api.exchange.translator.MaturityTranslatorFactory;
import com.peltalor.util.CompositeListModel;
import com.peltalor.util.KeyedListModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

class EEExchange extends EEFinancialObject implements Exchange {

	public Zombie zombie;
	
    private final String name;
    /**
     * Stays null until loadCommodities runs. It is package-visible so that subclass loaders can
     * assign their own list.
     */
    NamedObjectList commodities;
    private final boolean usesCommodities = true;
    private KeyedListModel orderTypes;
    /**
     * Set before the list is built. Every loader checks it first, so repeated lazy-load calls
     * leave the existing list alone.
     */
    protected boolean isLoaded = false;
    
    public EEExchange(String name, String id, EESession session) {
        super(id, session, ExpiryStatus.VALID);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getShortDisplayName() {
        return getName();
    }

    public String getFullDisplayName() {
    	return getName();
    }
    
    public boolean usesCommodities() {
        return usesCommodities;
    }

    /**
     * The first call triggers the load; later calls return the same list instance.
     */
    public ListModel getCommodities() {
        if (commodities == null) {
            loadCommodities();
        }
        return commodities;
    }

	@Override
	public ListModel getCommodities(boolean filterEmptyCommodities) {
		return null;
	}
    
    public int getCommoditiesCount() {
        if (commodities == null) {
            loadCommodities();
        }
        return commodities.getSize();
    }
    
    public Market getCommodity(String name) {
        if (commodities == null) {
            loadCommodities();
        }
        return (Market)commodities.findByName(name);
    }

    /**
     * Builds a new composite on every call, one child model per market, and loads the commodities
     * if needed.
     */
    public ListModel getTradables() {
        CompositeListModel tradables = new CompositeListModel();
        ListModel markets = getCommodities();
        for (int i = 0; i < markets.getSize(); i++) {
            tradables.addModel(((Market) markets.getElementAt(i)).getTradablesModel());
        }
        return tradables;
    }

    public ListModel getOrderTypes() {
        if (orderTypes == null) {
            loadOrderTypes();
        }
        return orderTypes;
    }

    /**
     * Linear scan by numeric id after a lazy load. For example, 202 finds "BILimit"; an unknown id
     * returns null.
     */
    public OrderType getOrderType(int type) {
        if (orderTypes == null) {
            loadOrderTypes();
        }
        if (orderTypes != null) {
            int count = orderTypes.getSize();
            for (int i = 0 ; i < count ; i++) {
                OrderType orderType = (OrderType)orderTypes.get(i);
                if (orderType.getOrderTypeId() == type) {
                    return orderType;
                }
            }
        }
        return null;
    }
    
    /**
     * Each call replaces the whole list with five standard types, with ids 1, 2, 202, 5 and 130.
     * Only Iceberg also sets ticket type 2.
     */
    void loadOrderTypes() {
        orderTypes = new KeyedListModel(true);
        OrderType ot = new EEOrderType("Market", this, 1, new OrderPriceType[0], 1);
        orderTypes.add(ot);
        ot = new EEOrderType("Limit", this, 2, new OrderPriceType[]{ OrderPriceType.LIMIT_PRICE }, 1);
        orderTypes.add(ot);
        ot = new EEOrderType("BILimit", this, 202, new OrderPriceType[]{ OrderPriceType.LIMIT_PRICE }, 1);
        orderTypes.add(ot);
        ot = new EEOrderType("Stop", this, 5, new OrderPriceType[]{ OrderPriceType.STOP_PRICE }, 1);
        orderTypes.add(ot);
        ot = new EEOrderType("Iceberg", this, 130, new OrderPriceType[]{ OrderPriceType.LIMIT_PRICE }, 1);
        ot.setTicketTypeId(2);
        orderTypes.add(ot);
    }
    
    /**
     * Keyed lookup on the same lazily loaded list. The result is null when nothing matches the
     * key.
     */
    public OrderType getOrderType(String name) {
        if (orderTypes == null) {
            loadOrderTypes();
        }
        if (orderTypes != null) {
            return (OrderType)orderTypes.getByKey(name);
        }
        return null;
    }
    
    /**
     * Unlike the other order-type methods, this does not trigger a load, so it reports 0 until one
     * of them has run.
     */
    public int getOrderTypesCount() {
        return orderTypes == null ? 0 : orderTypes.getSize();
    }
    
    /**
     * Default markets used by subclasses that do not override this loader. Each commodity gets its
     * exchange back-reference before it is added.
     */
    void loadCommodities() {
        if (isLoaded) {
            return;
        }
        isLoaded = true;
        commodities = new NamedObjectList(true, true);
        EECommodity c = new EECommodity("EURIBOR", "EURIBOR", session, 95.0, 1000, 0.005);
        c.setExchange(this);
        commodities.add(c);
        
        c = new EECommodity("SHSTER", "SHSTER", session, 95.0, 1000, 0.005);
        c.setExchange(this);
        commodities.add(c);
    }

    /**
     * Orders exchanges by name. The argument must be an Exchange, or the cast throws
     * ClassCastException.
     */
    public int compareTo(Object o) {
        return getName().compareTo(((Exchange)o).getName());
    }
    
    public String toString() {
        return getShortDisplayName();
    }

	@Override
	public int getConnectivityStatus() {
		return 3;
	}

	public boolean isWholeSaleTradeSupported(WholesaleOrderType wholesaleOrderType) {
		return false;
	}

	public OrderType getWholesaleTradeOrderType(WholesaleOrderType wholesaleOrderType) {
		return null;
	}

	@Override
	public void addSyntheticOrderType(OrderType syntheticOrderType) {
		// Loads the standard order types first if no order-type method has run yet.
		if (orderTypes == null) {
			loadOrderTypes();
		}
		// Synthetic types are appended after the five standard ones.
		orderTypes.add(syntheticOrderType);
	}

	@Override
	public ExchangeBehaviour getExchangeBehaviour() {
		return ExchangeBehaviour.NORMAL;
	}
	public int[] getStrategyByCategory(Strategy.StrategyCategory category, boolean forCreation) {
		return new int[0];
	}

	public int[] getPossibleStrategies(List<Tradable> tradables) {
		return null;
	}

	public int[] getStrategyVariableLegs() {
		return new int[0];
	}

	@Override
	public String getISOCode() {
		return "";
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public void setZombie(Zombie z) {
		zombie = z;
	}

	@Override
	protected boolean doPurge() {
		return true;
	}

	@Override
	protected ArrayList<ExpiryDelegate> getExpiredObjects() {
		// A new list is built on each call. Null entries are skipped, and only commodities whose
		// status is EXPIRED are collected.
		ArrayList<ExpiryDelegate>result = new ArrayList<ExpiryDelegate>();
		// Nothing can have expired if the commodities were never loaded.
		if (commodities == null) {
			return result;
		}
		for (int i=0; i < commodities.getSize(); i++) {
			EECommodity commodity = (EECommodity)commodities.getElementAt(i);
			if (commodity != null) {
				if (commodity.getExpiryStatus() == ExpiryStatus.EXPIRED) {
					result.add(commodity);
				}
			}
		}
		return result;
	}

	@Override
	public List<ExchangeField> getExtraOrderFields() {
		return null;
	}

	@Override
	public void subscribe(boolean subscribe) {
		
	}

    @Override
    public List<Market> getCommoditiesForCode(String code) {
        return null;
    }

    @Override
    public int getMinimumNumberOfDecimalsForAveragePrice() {
        return 0;
    }

	@Override
	public MaturityTranslator getMaturityTranslator() {
		// The translator is looked up by this exchange's name.
		return MaturityTranslatorFactory.getFactory().getMaturityTranslator(getName());
	}

}
