/*
 * Provides an in-memory Market for tests that builds a fixed set of futures on first demand and
 * relays price events to registered PriceListeners. Most list getters call loadContracts lazily,
 * which sets the loaded flag, fires futureUploaded, optionsUploaded and strategiesUploaded
 * property changes around the build, and moves uploadState from 0 to 1 to 2. Display names come
 * from the session's TestRefDataManager keyed by name, with fallbacks when a lookup gives null.
 * Price events reach listeners either directly through priceChange or through firePriceEvent,
 * which queues them onto the Swing event thread.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.Contract;
import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;

import java.awt.EventQueue;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.ListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataListener;

public class TestCommodity extends TestFinancialObject implements Market, PriceChangeListener {
	private String name2;	
	private String shortDisplayName;
	private String fullDisplayName;
	/**
	 * Only futures, options, strategies and futuresAndStrategies are created, in loadContracts;
	 * cash, dailyPrompts and settlements are not assigned in this class, so getters returning them
	 * give null.
	 */
	private NamedObjectList futures, options, strategies, cash, dailyPrompts, settlements, futuresAndStrategies;
	/**
	 * Created on the first addItem call; while it is null, both dispatch paths return early.
	 */
	private EventListenerList listeners;

	private boolean loaded = false;
	private Exchange exchange;
	private double normalPrice;
	int ticksPerPoint;
	double tickSize;
	
	/**
	 * 0 before loading, 1 while loadContracts builds the lists, 2 once done; getActiveCount,
	 * getHiddenCount, getSelectedCount and getRowCount all report this value.
	 */
	private int uploadState = 0;


	public TestCommodity(String id, String name, TestSession session, double normalPrice, int ticksPerPoint,
			double tickSize) {
		super(id, session);
		this.name2 = name;
		this.tickSize=tickSize;
		this.ticksPerPoint=ticksPerPoint;
		this.normalPrice = normalPrice;
		// The session's data source must be a TestRefDataManager or this cast fails; if a lookup
		// gives null, the display-name getters fall back.
		final TestRefDataManager dataSource = (TestRefDataManager) session.getDataSource();
		shortDisplayName = dataSource.getShortName(name);
		fullDisplayName  = dataSource.getFullName(name);
		
		
	}

	public String getName() {
		return name2;	
	}

	public void setExchange(TestExchange exchange){
		this.exchange=exchange;
	}
	
	public Exchange getExchange() {
		return exchange;
	}

	public String getSymbol() {
		return "USD";
	}

	public double getPriceValue() {
		return 1.00;
	}

	public ListModel getFuturesModel() {
		if (!loaded) {
			loadContracts();
		}
		return futures;
	}

	public ListModel getOptionsModel() {
		return null;
	}

	public Contract findEntry(int year, int month, int day) {
		return null;
	}

	public int getFutureCount() {
		if (!loaded) {
			loadContracts();
		}
		return futures.getSize();
	}

	public int getOptionCount() {
		if (!loaded) {
			loadContracts();
		}
		// options is created empty by loadContracts and nothing here adds to it, so this returns
		// 0.
		return options.getSize();
	}
	
	public ListModel getStocksModel() {
		if (!loaded) {
			loadContracts();
		}
		return strategies;
	}
	 
	public ListModel getStrategiesModel() {
		if (!loaded) {
			loadContracts();
		}
		return strategies;
	}
	
	public void addListDataListener2(ListDataListener l) {
		
	}

	public void removeListDataListener2(ListDataListener l) {
		
	}
	
	public ListModel getCombinedModel() {
		if (!loaded) {
			loadContracts();
		}
		return settlements;
	}

	public int getStockCount() {
		if (!loaded) {
			loadContracts();
		}
		return strategies.getSize();
	}

    public ListModel getTradablesModel() {
        if (!loaded) {
            loadContracts();
        }
        return futuresAndStrategies;
    }

	public int getStrategyCount() {
		return 0;
	}

	public double getTotalValue() {
		return 0;
	}

	public int getOpenCount() {
		return 1000;
	}

	public int getClosedCount() {
		return 1000;
	}

	public int getPendingCount() {
		return 1000;
	}
	
    public String getShortDisplayName() {
        if (shortDisplayName == null) return getName();
        return shortDisplayName;
    }
    
    public String getFullDisplayName() {
        // The fallback needs setExchange to have been called; exchange name X and short name Y
        // give "X/Y".
        if (fullDisplayName == null) return getExchange().getName() + "/" + getShortDisplayName();
        return fullDisplayName;
    }
    
    public int compareTo(Object obj) {
        // The cast comes before the identity check, so an argument of another type throws
        // ClassCastException; otherwise markets are ordered by name.
        TestCommodity mkt = (TestCommodity) obj;
        if (obj == this) return 0;
        return getName().compareTo(mkt.getName());
    }

	public double getNetValue() {
		return 0;
	}

	void loadContracts() {
		if (loaded) {
			return;
		}
		// Set before the first events fire, so a listener that calls back into a getter returns
		// early here instead of starting a second build.
		loaded = true;
		firePropertyChange("futureUploaded", new Integer(0), new Integer(1));
        firePropertyChange("optionsUploaded", new Integer(0), new Integer(1));
        firePropertyChange("strategiesUploaded", new Integer(0), new Integer(1));
		uploadState = 1;
		// Starts at month index 1; each loop pass advances before creating a future, so the first
		// future falls in month index 2.
		Calendar cal = new GregorianCalendar(2005, 1, 1);
		futures = new NamedObjectList(true, true);
        options = new NamedObjectList(true, true);
        futuresAndStrategies = new NamedObjectList(true, true);
        strategies = new NamedObjectList(true, true);
        
        int add = 1;
        int count = 0;
        
        // Builds 36 futures. Months whose index mod 3 is 2 are quarterly and are not counted;
        // after three counted months the step widens. From index 1 the months run 2, 3, 4, 5, 6
        // (third counted, step becomes 2), 8 (quarterly, step becomes 3), then 11, 2, 5, 8 and so
        // on.
        for (int i = 0; i < 36; i++){
			cal.add(Calendar.MONTH, add);
			if(cal.get(Calendar.MONTH) % 3 != 2)
				count++;
			if(count >= 3) {
				if (cal.get( Calendar.MONTH) %3 != 2)
					add = 2 - (cal.get( Calendar.MONTH) % 3);
				else
					add = 3;			
			}
       		 	TestFuture future = new TestFuture(this, session, cal.getTime());
        		futures.add(future);
        		futuresAndStrategies.add(future);
        }
		uploadState = 2;
		firePropertyChange("futureUploaded", new Integer(1), new Integer(2));
        firePropertyChange("optionsUploaded", new Integer(1), new Integer(2));
        firePropertyChange("strategiesUploaded", new Integer(1), new Integer(2));
		
	}

	/**
	 * Requires loadContracts to have run, since it creates both lists.
	 */
	void addStrategy(Strategy strategy) {
		strategies.add(strategy);
		futuresAndStrategies.add(strategy);
	}

	public void refresh() {
		if (!loaded) {
			loadContracts();
		}
		
	}

	public int getActiveCount() { 
		return uploadState; 
	}

	public void reload(){
		if (!loaded) {
			loadContracts();
		}
		
	}

	public int getHiddenCount() { 
		return uploadState; 
	}

	public void clearSelection() {
		if (!loaded) {
			loadContracts();
		}

	}

	public int getSelectedCount() { 
		return uploadState; 
	}

	public void sort() {
		if (!loaded) {
			loadContracts();
		}
		
	}

	public int getRowCount() { 
		return uploadState; 
	}

    public void setShortDisplayName(String displayName) {
        shortDisplayName = displayName;
        ((TestRefDataManager) session.getDataSource()).setShortName(getName(), displayName);
    }
    
    public void setFullDisplayName(String displayName) {
        fullDisplayName = displayName;
        ((TestRefDataManager) session.getDataSource()).setFullName(getName(), displayName);
    }

	public String toString() {
		return getShortDisplayName();
	}

    public int getTicksPerPoint() {
        return ticksPerPoint;
    }
    
    public double getTickSize() {
        return tickSize;
    }


    public void addItem(PriceListener l) {
        if (l == null) return;
          
        if (listeners == null) {
            listeners = new EventListenerList();
        }
        
        boolean first = (listeners.getListenerCount() == 0);
        // Removing before adding keeps a listener from being registered twice.
        listeners.remove(PriceListener.class, l);
        listeners.add(PriceListener.class, l);
    }

    public void removeItem(PriceListener l) {
        if (listeners != null && l != null && listeners.getListenerCount() > 0) {
            listeners.remove(PriceListener.class, l);
            // Once the last PriceListener goes, this market detaches as state listener from each
            // future and strategy; futuresAndStrategies must already have been built by
            // loadContracts.
            if (listeners.getListenerCount() == 0) {
                int n = futuresAndStrategies.getSize();
                for (int i = 0; i < n; i++) {
                    Tradable t = (Tradable) futuresAndStrategies.getElementAt(i);
                    t.removeStateListener(this);
                }
            }
        }
    }

    public String getDescription() {
        return "";
    }

    public String getLabel() {
        return getDescription();
    }

    public void priceChange(PriceEvent evt) {
        
        if (listeners == null) return;
        
        Object[] lList = listeners.getListenerList();
        
        // EventListenerList stores class and listener pairs in one array, so the walk steps by two
        // from the end, notifying the newest listeners first and only for PriceListener entries.
        for (int i = lList.length - 2; i >= 0; i -= 2) {
            if (lList[i] == PriceListener.class) {
                PriceListener ml = (PriceListener) lList[i + 1];  
                ml.priceChange(evt);
            }
        }
        
    }
    
    public void firePriceEvent(Tradable t, int typeBits) {
        // Level 5 supplies the bid price and level 25 the ask, and a missing ask gives volume 0.
        Price bid = t.getLevel(5);
        Price ask = t.getLevel(25);

        PriceEvent pe = new PriceEvent(t, bid, ask == null ? 0 : ask.getVolume(), typeBits);
        // Queued with invokeLater, so listeners are notified on the Swing event thread after this
        // call returns.
        EventQueue.invokeLater(new PriceEventFire(pe));
    }
    
    private boolean active = true;
    
    public boolean isActive() {
        return active;
    }
    
    private class PriceEventFire implements Runnable {
        PriceEvent evt;
        
        PriceEventFire(PriceEvent evt) {this.evt = evt;};
        
        public void run() {
            if (listeners == null) return;
            
            Object[] lList = listeners.getListenerList();
            
            int length = lList.length;
            // Walks the pairs from the start, so listeners here are notified oldest first, the
            // reverse of priceChange.
            for (int i=0; i < length; i+=2) {
                PriceListener ml = (PriceListener) lList[i+1];
                ml.priceChange(evt);
            }
        }
    }

	public int indexOfType(Tradable.Type type) {
		int ret = 0;
		
		return ret;
	}

	public int countByType(Tradable.Type type) {
		// FUTURE gives 0 and every other type gives 1000; sumByType follows the same rule.
		int cnt = 1000;
		
		switch (type) {
		case FUTURE:
			cnt = 0;
			break;
		}
		
		return cnt;
	}

	public double sumByType(Tradable.Type type) {
		double sum = 1000;
		
		switch (type) {
		case FUTURE:
			sum = 0;
			break;
		}
		
		return sum;
	}

	public ListModel getModelByType(Tradable.Type type) {
        NamedObjectList ret = null;

        // Types not listed give null, as do lists loadContracts never creates; this does not
        // trigger loading, so FUTURE returns null before the first load.
        switch (type) {
        case CASH:
            ret = cash;
            break;
        case DAILY_PROMPTS:
            ret = dailyPrompts;
            break;
        case FUTURE:
            ret = futures;
            break;
        case OPTION:
            ret = options;
            break;
        case SETTLEMENT:
            ret = settlements;
            break;
        case STRATEGY:
            ret = strategies;
            break;
        }
        
        return ret;
	}

	public void setFilterType(Tradable.Type type) {
		
	}

}
