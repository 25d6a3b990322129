/*
 * Simulates market activity by placing orders at random prices on randomly chosen instruments.
 * start (also reached through connect) launches a PriceInjector on its own thread. The injector
 * walks session data source → exchange → commodity → instrument to pick a target, then builds an
 * order and hands it to the session's order manager. The session shared with the injector is set
 * through setSession; until it is set the injector finds no instrument and only sleeps. Most
 * listener, market and subscription methods of the interface do nothing here.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.Side;
import com.peltalor.api.SubscriptionManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.AbstractBlockTradeVolume;
import com.peltalor.util.EnvironmentType;

import java.beans.PropertyChangeListener;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * Mockup price feed that places random orders on random tradables.
 *
 */
class MockupPriceFeed implements PriceFeed {
	/**
	 * Status keys and their texts from the api resource bundle.
	 */
    private static final Logger logger = Logger.getLogger(MockupPriceFeed.class);	
	/**
	 * Loaded when the class is initialised; static fields initialise in textual order, so this
	 * bundle and STATUS_TYPES must stay above STATUS_STRINGS, which reads both.
	 */
	private static ResourceBundle apiBundle = PropertyResourceBundle.getBundle(
			"com.peltalor.api.api_resources");
	private static final String[] STATUS_TYPES = new String[]{
			"0x00", "0x01", "0x02", "0x04",	"0x08", "0x10", "0x20", "0x40"};
	private static final int[] STATUS_HEX_TYPES = new int[]{
			0x00, 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40};
	/**
	 * One text per entry of STATUS_TYPES, in the same order; a missing "Status.<code>" key makes
	 * ResourceBundle.getString throw MissingResourceException and class initialisation fails.
	 */
	private static final String[] STATUS_STRINGS = loadStatusStrings();
	private static String[] loadStatusStrings()
	{
		List retValList = new Vector(STATUS_TYPES.length);
		String keyStr = "Status.";
		for (int i = 0; i < STATUS_TYPES.length; i++)
			retValList.add(apiBundle.getString(keyStr + STATUS_TYPES[i]));
		String[] retValary = new String[retValList.size()];
		return (String[])retValList.toArray(retValary);
	}
	
    // price types handed to the injector
	private static final int[] priceTypes = new int[] {
		0, 2, 1, 3, 4, 5, 25, 26, 27, 28, 29 };
	
	/**
	 * Null until setSession is called; the injector reads it on every pass, so a later setSession
	 * takes effect while the thread runs.
	 */
	private EESession session;
		
	
	/**
	 * constructor for mockup price feed.
	 */
	public MockupPriceFeed() {
	}
	

	
	@Override
	public void init() {

	}

	
	@Override
	public void setSubscriptionManager(
			com.peltalor.api.SubscriptionManager subscriptionManager) {

	}

	
	@Override
	public void addMarket(com.peltalor.api.Market market) {

	}

	
	@Override
	public int getStatus() {
		return 0;
	}

	
	@Override
	public void removeSubscriptionManager(
			com.peltalor.api.SubscriptionManager subscriptionManager) {

	}

	
	@Override
	public void removeMarket(com.peltalor.api.Market market) {

	}

	
	@Override
	public void connect(com.peltalor.api.ConnectionSettings[] settings) {
        // The connection settings are not read; connecting always starts the TEST environment.
        start(EnvironmentType.TEST);

	}

	
	@Override
	public void start(EnvironmentType environment) {
		// The environment argument is not read; each call creates a fresh injector and a new
		// thread, so calling start twice runs two injectors.
		PriceInjector injector = new PriceInjector(priceTypes);		
		new Thread(injector).start();
	}

	
	@Override
	public void setConnectionManager(
			com.peltalor.api.ConnectionManager connectionManager) {

	}

	
	@Override
	public void addPropertyChangeListener(PropertyChangeListener l) {

	}

	
	@Override
	public void addPropertyChangeListener(String prop, PropertyChangeListener l) {

	}

	
	@Override
	public void removePropertyChangeListener(PropertyChangeListener l) {

	}

	
	@Override
	public void removePropertyChangeListener(String prop, PropertyChangeListener l) {

	}


	// places random orders on random tradables until stopped
	class PriceInjector implements Runnable {
		private SubscriptionManager priceable;
		/**
		 * Set only by stop(); the run loop checks it before each pass.
		 */
		private boolean stop = false;
		private int priceTypes[];
		
		PriceInjector(int[] priceTypes) {
			this.priceTypes = priceTypes;
		}
		
		/**
		 * Math.random() is in [0,1), so choice stays in 0..num-1: with 3 exchanges and 0.7 it is
		 * (int) 2.1 = 2. Any missing session, data source or list, an empty list, or a pick that
		 * is not a MockExchange yields null.
		 */
		MockExchange getRandomExchange() {
			if( session == null || session.getDataSource() == null ) return null;
			ListModel exchanges = session.getDataSource()
				.getExchanges();
			if (exchanges == null)
				return null;
			int num = exchanges.getSize();
			if (num == 0)
				return null;
			int choice = (int) (num * Math.random());
			
			Exchange exchangeObj = (Exchange) exchanges.getElementAt(choice);
			if (exchangeObj instanceof MockExchange)
				return (MockExchange) exchangeObj;
			else
				return null;
		}
		
		/**
		 * Same uniform pick over the exchange's commodities, null when the list is null or empty.
		 */
		EECommodity getRandomCommodity(MockExchange exchange) {
			ListModel allCommodities =  exchange.getCommodities();
			if (allCommodities == null)
				return null;
			int num = allCommodities.getSize();
			if (num == 0)
				return null;
			int choice = (int) (num * Math.random());
			return (EECommodity) allCommodities.getElementAt(choice);
		}
			
		
		EEInstrument getRandomTradable(EECommodity commodity) {
			ListModel allTradables =  commodity.getTradables();
			if (allTradables == null)
				return null;
			int num = allTradables.getSize();
			if (num == 0)
				return null;
			int choice = (int) (num * Math.random());
			return (EEInstrument) allTradables.getElementAt(choice);
		}
		
		/**
		 * A null at any step of the chain comes back as null, which run treats as "skip this
		 * pass".
		 */
		EEInstrument getRandomTradable() {
			MockExchange bufferExchange = getRandomExchange();
			if( bufferExchange == null )
				return null;
			EECommodity bufferCommodity = getRandomCommodity(
					bufferExchange);			
			if (bufferCommodity == null)
				return null;
			return getRandomTradable(bufferCommodity);
		}
		
        @Override
        public void run() {
            // An InterruptedException from the sleep ends the loop and the thread without a
            // message.
            try
            {
                // The first pass waits 100 ms; from the first pass that finds an instrument on,
                // the wait is 20 ms.
                int sleepSpeed = 100;
            	double last = 10000;
            	double moves = 0;

                while (!stop)
                {
                    Thread.sleep(sleepSpeed);    
                    EEInstrument tradable = getRandomTradable();
                    if( tradable == null )
                    	continue;
                    // now give it a random price
        			EECommodity commodity = (EECommodity) tradable
        				.getCommodity2();
        		    
        			// steps is 0..9, so the price never falls below the normal price: normal 50,
        			// tick 0.25, steps 4 gives 51.0.
        			int steps = (int) (10 * Math.random());
        			double price = commodity.getNormalPrice()
        				+ steps * commodity.getTickSize();
        			
                    // now and then publish a random block trade
                    if (Math.floor(Math.random() * 20) == 19)
                    {
                    	// Reached on about one pass in twenty; EFS and EFP are each picked with
                    	// roughly even odds.
                    	BlockTradeVolume.Type blockType = BlockTradeVolume.Type.EFS;
                    	if( Math.random() > .5 ) 
                    		blockType = BlockTradeVolume.Type.EFP;
                    	// Block size is 0..999.
                    	int blockSize = (int) Math.floor(1000 * Math.random());
                    	final EEInstrument tradable2 = tradable;
                    	// The anonymous subclass supplies getTradable, returning the instrument
                    	// chosen on this pass.
                    	AbstractBlockTradeVolume block = new AbstractBlockTradeVolume(blockType,
								blockSize, false, new Date() ) {
							@Override
							public Tradable getTradable() {
								return tradable2;
							}};
                    	tradable.publishBlockTrade(block);
                    }

                    
                    sleepSpeed = 20;
                    

                    Date timeStamp = Calendar.getInstance().getTime();

                    Side buySell;
                    if (Math.random() > 0.5) {
                    	buySell = Side.BUY;
                    } else {
                    	buySell = Side.SELL;
                    }

                    // Quantity is 1..15 lots.
                    int qty = (int) (Math.random() * 15) + 1;

					// The cast requires the session's order manager to be an EEOrderManager.
					EEOrderManager eeOrderManager = (EEOrderManager)session.getOrderManager();
					// A single price level with volume 1 and side -1.
					PriceValue marketPrice = new PriceValue(price, tradable.getCommodity(),
							tradable.getPriceDecimals(), 1, -1);
					// Orders go on the market account with order type 2; the cast assumes the data
					// source is a EERefDataManager.
					OrderSpecification orderSpec = new OrderSpecification(buySell, tradable,
							((EERefDataManager) session.getDataSource()).getMarketAccount(),
							tradable.getExchange().getOrderType(2),
							new Price[] { marketPrice }, qty, false,
							0, null);
	    			// An OrderException is only printed and the loop goes on; any other runtime
	    			// exception ends the thread.
	    			try {
	    				// without an order type there is nothing to place
	    				if( orderSpec.getOrderType() != null )
	    					eeOrderManager.placeOrder(orderSpec);
	    			} catch (OrderException exception ) {
	    				exception.printStackTrace();
	    			}
                }
            }
            catch (InterruptedException ex)
            {
            }
        }

        /**
         * The loop sees the flag only after its current sleep and pass finish.
         */
        void stop()
        {
            stop = true;
        }

	}

	
	@Override
	public String toString() {
		return "MockUP";
	}

	
	@Override
	public void saveState(OutputStream out) {

	}


	@Override
	public String[] getNames() {
		return new String[] { "Mockup" };
	}


	
	@Override
	public int getLevel() {
		return 0;
	}


	
	@Override
	public void addExchange(Exchange ex) {
		
	}


	
	@Override
	public void removeExchange(Exchange ex) {
		
	}



	/**
	 * Must be called for the injector to place anything.
	 */
	void setSession(EESession session) { 
		this.session = session;
	}
}
