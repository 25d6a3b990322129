/*
 * Holds the mock reference data for one EESession: the exchange list, the trader accounts, the MEL
 * strategies and two lookup maps of tradables. loadTestData fills the exchange list with six fixed
 * exchanges, then adds the Prism manager's exchange when the session has one, and then adds nine
 * accounts. EESession.getDataSource builds this manager and runs loadTestData once. Tradables come
 * in through addTradable, keyed by exchange code and given any full and short names that the
 * NameTranslator base holds for that code. mapTradableOnFullDisplayName keeps a second map keyed
 * by display name. Several lookups return null or fixed values, and the listener methods do
 * nothing.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Side;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Currency;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.PriceInfoProvider;
import com.peltalor.api.PrismSpecification;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.common.NameTranslator;
import com.peltalor.api.exchange.SyntheticExchange;
import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.util.KeyedListModel;
import com.peltalor.util.Utils;

import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

class EERefDataManager extends NameTranslator implements ExchangeList {
	/**
	 * Tradables keyed by exchange code. Only addTradable writes here; getTradable,
	 * getTradableFromCode and getTradableModel read it. A later tradable with the same code
	 * replaces the earlier one.
	 */
	private HashMap tradablesFromCodesMap=new HashMap();
	/**
	 * Tradables keyed by full display name. Within this class only mapTradableOnFullDisplayName
	 * writes here.
	 */
	private HashMap tradablesFromFullDisplayName=new HashMap();
	
	/**
	 * Exchanges in the order they were added; getExchange finds entries by name through getByName.
	 */
	private EEFinancialObjectListModel exchanges=new EEFinancialObjectListModel(true,false);
	/**
	 * Strategies appended by addMelStrategy and returned as the same model by getMelStrategies.
	 */
	private EEFinancialObjectListModel melStrategies=new EEFinancialObjectListModel(true,false);
	/**
	 * Owning session, passed to every exchange and account built here.
	 */
	EESession session;
	/**
	 * Trader accounts. getDefaultAccount reads index 0, so it relies on loadTestData having added
	 * accounts first.
	 */
	private KeyedListModel accounts=new KeyedListModel();
	private HashMap<String, SyntheticExchange> syntheticExchangeMap=new HashMap<String,SyntheticExchange>();
	
    /**
     * Built on the first getMarketAccount call and reused after that.
     */
    private EETraderAccount marketAccount;
    /**
     * These three are plain flags held for their setters and getters; nothing else in this class
     * reads them.
     */
    private boolean connected;
    private int state;
    private boolean enabled = true;
    /**
     * Only stores the session; every list and map stays empty until loadTestData or the add
     * methods run.
     */
    EERefDataManager(EESession session) {
    	this.session=session;
    }
    
    /**
     * Builds the test data in a fixed order. Each exchange is added first. Then, if it uses
     * commodities and Utils reports a full download, each of its commodities is refreshed. The
     * same steps repeat for every exchange.
     */
    void loadTestData() {
    	EEExchange exchange=new EEExchange("Liffe","Liffe",session);
    	exchanges.add(exchange);
        // Outside full-download mode the commodities are left unrefreshed. The cast below requires
        // every commodity of the exchange to be an EECommodity.
        if (exchange.usesCommodities() && Utils.isFullDownload()) {
        	ListModel commodities=exchange.getCommodities();
            for (int i=0;i<commodities.getSize();i++) {
            	EECommodity commodity=(EECommodity) commodities.getElementAt(i);
            	commodity.refresh();
            }
        }    
        EEExchange eurex=new EEExchangeEurex(session);
        exchanges.add(eurex);
        if (eurex.usesCommodities() && Utils.isFullDownload()) {
        	ListModel commodities=eurex.getCommodities();
            for (int i=0;i<commodities.getSize();i++) {
            	EECommodity commodity=(EECommodity) commodities.getElementAt(i);
            	commodity.refresh();
            }
        }    
        EEExchange cme=new EEExchangeCME(session);
        exchanges.add(cme);
        if (cme.usesCommodities() && Utils.isFullDownload()) {
        	ListModel commodities=cme.getCommodities();
            for (int i=0;i<commodities.getSize();i++) {
            	EECommodity commodity=(EECommodity) commodities.getElementAt(i);
            	commodity.refresh();
            }
        }    
        // This one is typed as the Exchange interface rather than EEExchange, but it goes through
        // the same steps.
        Exchange cme$=new EEExchangeCME_E$(session);
        exchanges.add(cme$);
        if (cme$.usesCommodities() && Utils.isFullDownload()) {
        	ListModel commodities=cme$.getCommodities();
            for (int i=0;i<commodities.getSize();i++) {
            	EECommodity commodity=(EECommodity) commodities.getElementAt(i);
            	commodity.refresh();
            }
        }    
        EEExchange ipe=new EEExchangeIPE(session);
        exchanges.add(ipe);
        if (ipe.usesCommodities() && Utils.isFullDownload()) {
        	ListModel commodities=ipe.getCommodities();
            for (int i=0;i<commodities.getSize();i++) {
            	EECommodity commodity=(EECommodity) commodities.getElementAt(i);
            	commodity.refresh();
            }
        }    
        EEExchange lme=new EEExchangeLME(session);
        exchanges.add(lme);
        if (lme.usesCommodities() && Utils.isFullDownload()) {
        	ListModel commodities=lme.getCommodities();
            for (int i=0;i<commodities.getSize();i++) {
            	EECommodity commodity=(EECommodity) commodities.getElementAt(i);
            	commodity.refresh();
            }
        }    
           	
    	// When the Prism class failed to load in the EESession constructor there is no Prism
    	// manager, so no Prism exchange is listed. Otherwise it comes after the six fixed
    	// exchanges.
    	if (session.getPrismManager()!=null) {
    		exchanges.add(session.getPrismManager().getExchange());
    	}
        
        // Creates nine accounts, ACCT10000 to ACCT10008; the name doubles as the lookup key in
        // getAccount.
        for (int i=0;i<9;i++) {
        	TraderAccount account=new EETraderAccount(session,"ACCT1000"+i,"ACCT1000"+i,true);
        	accounts.add(account);
        }
      }

// Bund trading against Bobl at a 1x1 ratio for December 2005.
    protected void createPrism() {
        // Without a Prism manager there is nothing to register the spec with, so nothing is built.
        if (session.getPrismManager()==null) {
        	return;
        }
        // Bund is the principal leg and Bobl its shadow. Both use volume and price ratio 1 and no
        // tick offset, so one Bund lot is bought for each Bobl lot sold.
        PrismSpecification spec=new PrismSpecification();
        spec.setName("BundBobl SPD");
        PrismStrategyLeg bundLeg=new PrismStrategyLeg("BundDEC05");
        bundLeg.setBuySell(Side.BUY);
        bundLeg.setIsPrincipal(true);
        bundLeg.setVolumeRatio(1);
        bundLeg.setOffsetTicks(0);
        bundLeg.setPriceRatio(1D);
        bundLeg.setUsesImplied(true);
        bundLeg.setVolumeProtection(0);
        bundLeg.setOrderType(2);
        PrismStrategyLeg boblLeg=new PrismStrategyLeg("BoblDEC05");
        boblLeg.setBuySell(Side.SELL);
        boblLeg.setIsPrincipal(false);
        boblLeg.setVolumeRatio(1);
        boblLeg.setOffsetTicks(0);
        boblLeg.setPriceRatio(1D);
        boblLeg.setUsesImplied(true);
        boblLeg.setVolumeProtection(0);
        boblLeg.setOrderType(2);
        spec.addPrincipalLeg(bundLeg);
        spec.addShadowLeg(boblLeg);
        session.getPrismManager().createTradable(spec);
    }

// Bund/Bobl/Schatz butterfly at a 1x2x1 ratio for December 2005.
    protected void createButterflyPrism() {
        // As in createPrism, nothing is built when the session has no Prism manager.
        if (session.getPrismManager()==null) {
        	return;
        }
        PrismSpecification spec=new PrismSpecification();
        spec.setName("BundBoblSchatz FLY");
        // Leg1, Bund x1
        PrismStrategyLeg bundLeg=new PrismStrategyLeg("BundDEC05");
        bundLeg.setBuySell(Side.BUY);
        bundLeg.setIsPrincipal(true);
        bundLeg.setVolumeRatio(1);
        bundLeg.setPriceRatio(1D);
        bundLeg.setOffsetTicks(0);
        bundLeg.setUsesImplied(true);
        bundLeg.setVolumeProtection(0);
        bundLeg.setOrderType(2);

        // Leg2, Bobl x2
        PrismStrategyLeg boblLeg=new PrismStrategyLeg("BoblDEC05");
        boblLeg.setBuySell(Side.SELL);
        boblLeg.setIsPrincipal(false);
        boblLeg.setVolumeRatio(2);
        // Bobl takes ratio 2 for price as well as volume, matching the two lots sold for each Bund
        // and Schatz lot bought.
        boblLeg.setPriceRatio(2D);
        boblLeg.setOffsetTicks(0);
        boblLeg.setUsesImplied(true);
        boblLeg.setVolumeProtection(0);
        boblLeg.setOrderType(2);

        // Leg3, Schatz x1
        PrismStrategyLeg schatzLeg=new PrismStrategyLeg("SchatzDEC05");
        schatzLeg.setBuySell(Side.BUY);
        schatzLeg.setIsPrincipal(false);
        schatzLeg.setVolumeRatio(1);
        schatzLeg.setPriceRatio(1D);
        schatzLeg.setOffsetTicks(0);
        schatzLeg.setUsesImplied(true);
        schatzLeg.setVolumeProtection(0);
        schatzLeg.setOrderType(2);


        // Only the Bund leg is principal; the Bobl and Schatz legs are both added as shadow legs.
        spec.addPrincipalLeg(bundLeg);
        spec.addShadowLeg(boblLeg);
        spec.addShadowLeg(schatzLeg);
        session.getPrismManager().createTradable(spec);
    }
    /**
     * Get the list model of exchanges
     * @return the list model
     */
    public ListModel getExchanges() {
        return exchanges;
    }

    /**
     * Get the number of exchanges loaded
     * @return the number of exchanges loaded
     */
    public int getExchangeCount() {
        // Counts the Prism exchange too when loadTestData added one.
        return exchanges.getSize();
    }

    /**
     * Retrieves the exchange with the specified name
     * @param name the name of the exchange
     * @return the exchange
     */
    public Exchange getExchange(String name) {
    	// The cast assumes every entry in the list is an Exchange, which holds because only
    	// exchanges and the Prism manager's exchange are added.
    	return (Exchange) exchanges.getByName(name);
    }


    /**
	 * Adds a synthetic exchange to the list of exchanges.
	 * @param se the synthetic exchange
	 */
	public void addSyntheticExchange(Exchange se) {
		// Appends to the same list as the fixed exchanges, so the new exchange counts in
		// getExchangeCount and getExchange finds it by name.
		exchanges.add(se);
	}

    
	public Exchange getExchangeById(int syntheticId) {
		return null;
	}

	public SyntheticExchangeManager getSyntheticExchangeManager(int syntheticId) {
		return null;
	}

		/**
		 * Treats the name as an exchange code, not a display name; getTradableFromFullDisplayName
		 * looks up by display name.
		 */
		public Tradable getTradable(String name) {
        return getTradableFromCode(name);
    }

    public ListModel getAccounts() {
        return accounts;
    }

    public int getTraderAccountCount() {
      return accounts.getSize();
    }

    public ListModel getStrategyModel() {
        return null;
    }

    /**
     * Builds a new Currency on every call, so two calls with the same name return different
     * objects. Each one reports the given name, an exchange rate of 1 and a valid expiry status,
     * and its listener methods do nothing.
     */
    public Currency getCurrency(String name) {
    	return new Currency(){

				public void addPropertyChangeListener(PropertyChangeListener l) {
				}

				public void addPropertyChangeListener(String name, PropertyChangeListener l) {
				}

				public void removePropertyChangeListener(PropertyChangeListener l) {
				}

				public void removePropertyChangeListener(String name, PropertyChangeListener l) {
				}
        		public String getName() {
        			return name;
        		}

        		public double getExchangeRate() {
        			return 1;
        		}

        		public ExpiryStatus getExpiryStatus() {
        			return ExpiryStatus.VALID;
        		}
        	};
    }


    /**
     * Linear scan with an exact, case-sensitive name match that returns null when nothing matches.
     * The cast requires every account to be an AbstractTradable2.
     */
    public AbstractTradable2 getAccount(String name) {
    	for (int i=0;i<accounts.getSize();i++) {
    		AbstractTradable2 account=(AbstractTradable2)accounts.getElementAt(i);
    		if (account.getName().equals(name)) {
    			return account;
    		}
    	}
        return null;
    }

    public ListModel getCurrencies() {
        return null;
    }

    /**
     * Returns null for a code that addTradable never stored.
     */
    public Tradable getTradableFromCode(String code) {
    	return (Tradable)tradablesFromCodesMap.get(code);
    }
	/**
	 * Stores the tradable under its exchange code, replacing any earlier one with that code. It
	 * then copies any full and short names the NameTranslator base holds for the code. Where the
	 * base has no name, the tradable keeps its own.
	 */
	void addTradable(Tradable tradable) {
		tradablesFromCodesMap.put(tradable.getExchangeCode(),tradable);
		if (getFullName(tradable.getExchangeCode())!=null) {
			tradable.setFullDisplayName(getFullName(tradable.getExchangeCode()));
		}
		if (getShortName(tradable.getExchangeCode())!=null) {
			tradable.setShortDisplayName(getShortName(tradable.getExchangeCode()));
		}
	}

	/**
	 * Moves a tradable to a new display-name key. The old key is removed first, so a rename leaves
	 * no stale entry; oldName may be null for a first mapping. Removing oldName drops whatever
	 * tradable is stored there, even if it is not t.
	 */
	void mapTradableOnFullDisplayName(String name,String oldName,Tradable t) {
		if (oldName!=null) {
			tradablesFromFullDisplayName.remove(oldName);
		}
		tradablesFromFullDisplayName.put(name, t);
	}
	void addMelStrategy(Strategy s) {
		melStrategies.addElement(s);
	}
	public ListModel getMelStrategies() {
		return melStrategies;
	}

	/**
	 * Returns the first account added, ACCT10000 after loadTestData.
	 */
	public AbstractTradable2 getDefaultAccount() {
		return (AbstractTradable2) accounts.getElementAt(0);
	}

	/**
	 * Builds a new snapshot on every call, in the HashMap's unspecified order. Tradables added
	 * later do not appear in a model already returned.
	 */
	public ListModel getTradableModel() {
		DefaultListModel model = new DefaultListModel();
		for (Object tradable : tradablesFromCodesMap.values()) {
			model.addElement(tradable);
		}
		return model;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Tradable getTradableFromFullDisplayName(String name) {
		return (Tradable)tradablesFromFullDisplayName.get(name);
	}

	public void addPropertyChangeListener(String name, PropertyChangeListener l) {
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
	}

	public void removePropertyChangeListener(String name, PropertyChangeListener l) {
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
	}

	public int getRefDataVersion() {
		return 2;
	}

	/**
	 * Builds a decimal price from the given value and volume and the tradable's tick size and
	 * ticks per point. The tradable must not be null, because its tick data is read.
	 */
	public Price getPrice(Tradable tradable, int volume,double price,boolean implied,boolean indicative,int priceType,RoundingMode roundNearest) {
		return new EEDecimalPrice(price, tradable.getTickSize(), tradable.getTicksPerPoint(), volume, 0);
	}

	/**
	 * Creates the Market account on the first call and returns the same object after that. It is
	 * never added to accounts, so getAccount("Market") returns null.
	 */
	public TraderAccount getMarketAccount() {
	    if (marketAccount==null) {
	        marketAccount=new EETraderAccount(session,"Market","Market",true);
	    }
	    return marketAccount;
	}

	public Price getPrice(Tradable tradable, int volume, String price,boolean implied, boolean indicative, int priceType) {
		return null;
	}

	/**
	 * A new format on each call, built from the tradable's ticks per point and tick size.
	 */
	public PriceFormat getPriceFormat(Tradable tradable) {
		return new EEPriceFormat(tradable.getTicksPerPoint(), tradable.getTickSize());
	}

	public PriceFormat getPriceFormat(int tpp, double tickSize) {
		return null;
	}

	public PriceInfoProvider getPriceInfoProvider(Tradable tradable) {
		return null;
	}

	public boolean isShortMonths() {
		return false;
	}

	/**
	 * Passes the flag to the NameTranslator base's short future name setting.
	 */
	public void setShortMonths(boolean shortMonths) {
		setShortFutureNames(shortMonths);
	}

	public void storeSyntheticExchange(int syntheticExchange) {
	}
}
