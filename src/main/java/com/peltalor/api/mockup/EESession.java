/*
 * Session that builds its reference data locally and returns fixed MOCKUP values for host, user,
 * ids and version. The constructor loads a Prism manager by reflection, creates the MEL exchange
 * and the reference-data manager, and enables three feature ids. sendOrderRequest starts a thread
 * that walks the shared linkState through a sequence of link states with short pauses, then starts
 * the price feed and reports session state 3. The order manager, data source, price feed and
 * strategy factory are built lazily under the session's lock. Prism specs are loaded from the
 * config directory when a price feed is set, and saved under the user's home directory on
 * shutdown.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.ExchangeList;
import com.peltalor.api.LoginParams;
import com.peltalor.api.MelManager;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderManager2;
import com.peltalor.api.OrderOrigin;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.PriceServerDetails;
import com.peltalor.api.Session;
import com.peltalor.api.TradableCache;
import com.peltalor.api.PriceCalculator;
import com.peltalor.api.common.AbstractSession;
import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.api.prism.ClientPrismManager;
import com.peltalor.util.SoftValuedHashMap;
import com.peltalor.util.config.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.DefaultListModel;

class EESession extends AbstractSession implements Session {
    /**
     * One-element array holding the link state. The MockupRun thread writes slot 0 and passes the
     * whole array to updateState, and getState reads slot 0. It starts at 4.
     */
    private int linkState[]=new int[] {4};
    /**
     * Set by setPriceFeed, or built as a MockupPriceFeed by getPriceFeed when nothing was set.
     */
    private PriceFeed pricefeed;
    private EERefDataManager refMgr;
    private MelExchange mels;
    private SpreadFactory strategyCreator;
    private ClientPrismManager prismManager;
    /**
     * Feature ids that hasFeature reports as present; the constructor fills it once.
     */
    private HashSet<Integer> enabledFeatures=new HashSet<Integer>();
    /**
     * Registered financial objects keyed by object id, shared by addFinancialObject, register,
     * unregister and removeFinancialObject.
     */
    private SoftValuedHashMap financialObjectMap=new SoftValuedHashMap();
    private OrderManager orderManager;
    
    public EESession() {
		String className="com.peltalor.api.prism.ClientPrismManager";
		// Because the class is looked up by name, a missing or failing Prism class only logs an
		// error and leaves prismManager null, and the session still starts. The class needs a
		// public constructor taking a Session.
		try {
			if (className!=null) {
				Class clazz=Class.forName(className);
				Constructor ctor=clazz.getConstructor(new Class[] {Session.class});
				prismManager=(ClientPrismManager)ctor.newInstance(new Object[] {this});
			}
		}
		catch (Exception e) {
			logger.error("No valid Prism configured "+className,e);
		}

        mels=new MelExchange(this);
        // Builds the reference data during construction, after prismManager is set, so
        // loadTestData can list the Prism exchange.
        getDataSource();
    	enabledFeatures.add(2);
    	enabledFeatures.add(9);
    	enabledFeatures.add(4);
    }

    /**
     * Ignores its arguments and returns true at once; the state changes arrive later from the
     * MockupRun thread.
     */
    public boolean sendOrderRequest(LoginParams params, HashMap initValues) {
        Thread t=new Thread(new MockupRun());
        t.start();
        return true;
    }

    // Simulates the link and session state changes of a login
    class MockupRun implements Runnable {
        public void run() {
            // An interrupt during any pause ends the run there. linkState keeps its last value and
            // the price feed is not started.
            try {
                Thread.sleep(200);
                // The link state goes 2, 5, 2, then 3, with pauses of 200, 200, 200, 100 and 200
                // ms. The price feed therefore starts about 0.9 s after login begins.
                linkState[0]=2;
                updateState(0,linkState,null,-1);
                Thread.sleep(200);
                linkState[0]=5;
                updateState(0,linkState,null,-1);
                Thread.sleep(200);
                linkState[0]=2;
                updateState(0,linkState,null,-1);
                Thread.sleep(100);
                linkState[0]=3;
                updateState(0,linkState,null,-1);
                Thread.sleep(200);
                // As a real session does once logged in, the chosen price feed is started.
                getPriceFeed().setupConnection((PriceServerDetails[]) null);
                // Reports session state 3 with no link array. If feed setup throws an IOException
                // this step is skipped and the failure is only logged.
                updateState(3,null,null,-1);
            }
            catch (InterruptedException e) {
            }
            catch (IOException e) {
                logger.error("Unable to start the price feed", e);
            }
        }
    }
    public void allowBulks(boolean b) {
    	// ignore
    }

    /**
     * Created on the first call; synchronized so that concurrent first calls share one manager.
     */
    public synchronized OrderManager getOrderManager() {
    	if (orderManager==null) {
    		orderManager=new EEOrderManager("ordermanager",this);
    	}
        return orderManager;
    }

    public OrderManager2 getSettings() {
        return null;
    }

    /**
     * Synchronized lazy creation, so loadTestData runs only once, on the call that builds the
     * manager.
     */
    public synchronized ExchangeList getDataSource() {
    	if (refMgr==null) {
            refMgr=new EERefDataManager(this);
            refMgr.loadTestData();
    	}
        return refMgr;
    }

    /**
     * Saves the Prism specs to the user name plus "_prisms.xml", here MOCKUP_prisms.xml, in the
     * application directory under user.home. An existing file is first renamed to the same name
     * plus ".bak", after any older .bak is deleted, so only one backup is kept. With no Prism
     * manager nothing is written after the rename.
     */
    public void shutdown() {
		String applicationDirectory = Config.getApplicationDirectoryPath();
		String userHome = System.getProperty("user.home")
				+ File.separatorChar + applicationDirectory;
		String filename = this.getUserName2() + "_prisms.xml";
		File prisms = new File(userHome, filename);
		if (prisms.exists()) { // back up existing file
			File outputFileBak = new File(userHome, filename + ".bak");
			if (outputFileBak.exists()) {
				outputFileBak.delete();
			}
			prisms.renameTo(outputFileBak);
		}
		try {
			if (prismManager!=null) {
				prismManager.store(new FileOutputStream(prisms));
			}
		}
		catch (IOException e) {
			logger.error("Couldn't save prims",e);
		}
    }

    public String getServerHost() {
        return "MOCKUP";
    }

    public String[] getAvailableServers() {
        return new String[] {"MOCKUP"};
    }
    
    /**
     * Returns the link state the login thread last wrote, or 4 before login.
     */
    public int getState() {
        return linkState[0];
    }

    public int getLastError() {
        return 1;
    }

    public int getFeatureLevel(int index) {
        return 6;
    }

    public String getLinkName(int index) {
        return "Mockup";
    }

	/**
	 * An id that is already registered throws IllegalArgumentException and the existing entry
	 * stays. This method and register share one map, so ids must be unique across both.
	 */
	public void addFinancialObject(EEFinancialObject o) {
		if (financialObjectMap.get(o.getObjectId())!=null) {
			throw new IllegalArgumentException("Duplicate proxy with id "+o.getObjectId());
		}
		financialObjectMap.put(o.getObjectId(),o);
	}

	public void register(FinancialObject o) {
		if (financialObjectMap.get(o.getObjectId())!=null) {
			throw new IllegalArgumentException("Duplicate proxy with id "+o.getObjectId());
		}
		financialObjectMap.put(o.getObjectId(),o);
	}

	public void unregister(FinancialObject o) {
		// Removes the entry by id, whichever object is stored under that id.
		financialObjectMap.remove(o.getObjectId());
	}

	/**
	 * Returns the order manager's fill monitor for the tag, building the order manager first if
	 * needed.
	 */
	public DefaultListModel getQuoteModel(String tag) {
		return getOrderManager().getOrderFillMonitor(tag);
	}

	public void setServerName(String tag) {
		getOrderManager().releaseOrderFillMonitor(tag);
	}
	/**
	 * Stores the feed and hands this session to it when it is a MockupPriceFeed. If a Prism
	 * manager exists and the config directory holds a file named for the user with a ".prism"
	 * suffix (MOCKUP.prism here), specs are loaded from it with the flag set to false. A read
	 * failure is logged as a warning and the feed stays set.
	 */
	public void setPriceFeed(PriceFeed fp) {
		this.pricefeed=fp;
		if (fp instanceof MockupPriceFeed) {
			((MockupPriceFeed)fp).setSession(this);
		}
		Config.getApplicationDirectoryPath();
    	boolean oldFile = false;
		File prisms = new File(Config.getConfigDirectory(), getUserName2()
				+ ".prism");
		try {
			if (getPrismManager() != null && prisms.exists()) {
				getPrismManager().load(new FileInputStream(prisms),oldFile);
			}
		} catch (IOException e) {
			logger.warn("Couldn't find prism XML template file", e);
		}
	}
	public boolean isPriceFeedRequired() {
		return true;
	}
	/**
	 * Built on the first call when no feed was set. This path does not call setSession on the feed
	 * or load Prism specs as setPriceFeed does.
	 */
	public synchronized PriceFeed getPriceFeed() {
		if (pricefeed==null) {
			pricefeed=(PriceFeed) new MockupPriceFeed();
		}
		return pricefeed;
	}

	public String[] getAccountNames() {
		return new String[] {pricefeed.toString()};
	}

	public String getUserName2() {
		return "MOCKUP";
	}

	public String getUserID() {
		return "MOCKUP";
	}

	public String getSessionId() {
		return "MOCKUP";
	}

	public MelManager getMelManager() {
		return mels;
	}

	public ClientPrismManager getPrismManager() {
		return prismManager;
	}

	/**
	 * Only id 4 maps to a manager, the Prism manager, which is null if it failed to load; any
	 * other id returns null.
	 */
	public SyntheticExchangeManager getSyntheticExchange(int syntheticId) {
		switch (syntheticId) {
		case 4:
			return getPrismManager();
		default:
			return null;
		}
	}
	public void removeFinancialObject(EEFinancialObject t) {
		financialObjectMap.remove(t.getObjectId());
	}

    /**
     * Created on first use and then reused; synchronized like the other lazy getters.
     */
    public synchronized PriceCalculator getStrategyManager() {
    	if (strategyCreator==null) {
    		strategyCreator=new SpreadFactory(this);
    	}
        return strategyCreator;
    }

	public boolean hasFeature(final int feature) {
		return enabledFeatures.contains(feature);
	}

	public boolean hasExpiredObjects() {
		return false;
	}

	public boolean isReadOnly() {
		return connected;
	}

	public TradableCache getTradableCache() {
		return null;
	}

	public boolean isLoaded() {
		return true;
	}
	public String getServerTime() {
		return "Mockup";
	}
	public int getPort() {
		return 0;
	}
	public String getReportsServerAddress() {
		return null;
	}

	public String[] getReportsServerAddresses() {
		return null;
	}
	public OrderOrigin getRiskManager() {
		return OrderOrigin.MANUAL;
	}

	public String getVersion() {
		return "Mockup";
	}

	public String getBookCode() {
		return "MOCKUP";
	}
}
