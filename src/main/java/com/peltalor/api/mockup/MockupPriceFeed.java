/*
 * Mock price feed that generates random market activity instead of connecting to a server.
 * Connecting starts a PriceInjector thread that repeatedly picks a random future through the
 * session's data source, derives a price a few ticks above the commodity's normal price, sometimes
 * publishes a block trade, and places a limit order for the market account through the session's
 * order manager. setSession must be called before the injector can find anything; until then it
 * keeps polling. Subscriptions, listeners and most settings are accepted and ignored, and status
 * codes are turned into text from the API resource bundle.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.OrderType;
import com.peltalor.api.Side;
import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.PriceServerDetails;
import com.peltalor.api.PriceSubscriptionManager;
import com.peltalor.api.Priceable;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.AbstractBlockTradeVolume;
import com.peltalor.util.EnvironmentType;

import java.beans.PropertyChangeListener;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

class MockupPriceFeed implements PriceFeed
{
  private static final Logger logger = Logger.getLogger(MockupPriceFeed.class);

    /**
   * The properties used in the api
   */
  private static ResourceBundle apiBundle = PropertyResourceBundle.getBundle("com.peltalor.api.api_resources");

    /**
     * Each entry, prefixed with Status., is a resource key; STATUS_HEX_TYPES holds the same values
     * as integers in the same order.
     */
    private static final String STATUS_TYPES[] =        {"0x00","0x01", "0x02", "0x04", "0x08","0x10","0x20","0x40" };
    private static final int STATUS_HEX_TYPES[] =       {0,1,2,4,8,16,32,64};
    /**
     * Built during class initialisation from apiBundle, which must be declared above this line
     * because static fields initialise in textual order; a missing key fails class loading.
     */
    private static final String STATUS_STRINGS[] = initStatusStrings();

    /**
     * Returns one resource string per STATUS_TYPES entry in the same order, so indices line up
     * with STATUS_HEX_TYPES.
     */
    private static String[] initStatusStrings() {
        List list = new Vector(STATUS_TYPES.length);
        String prefix = "Status.";
        for(int i=0;i<STATUS_TYPES.length;i++) {
            list.add(apiBundle.getString(prefix + STATUS_TYPES[i]));
        }
        String[] strList = new String[list.size()];
        return (String[])list.toArray(strList);
    }
      public static String getStatusString(String status) {
        StringBuffer sb = new StringBuffer(16);
        // The status is read as decimal text; non-numeric input throws NumberFormatException.
        int iStatus = Integer.parseInt(status);
        if (iStatus == 0) return STATUS_STRINGS[0];
        // For each i from 1 to 6 whose bit 2 to the power i is set, the string at index i is
        // appended: status 6 sets bits 2 and 4, giving the strings at indices 1 and 2 joined with
        // no separator.
        for(int i=1;i<STATUS_HEX_TYPES.length-1;i++) {
            if ( ((int)Math.pow(2,i) & iStatus) > 0) {
                sb.append(STATUS_STRINGS[i]);

            }
        }
        return sb.toString();
    }
        private static Map initStatusStringMap() {
        StringBuffer sb = new StringBuffer(16);
        Map map = new TreeMap();

        //Initialise the 0x00 key
        map.put(STATUS_TYPES[0],STATUS_STRINGS[0]);

        //Build up all possible hex status values
        for(int i=1;i<256;i++) {
            sb.delete(0,sb.length());
            for(int j=1;j<STATUS_HEX_TYPES.length-1;j++) {
                if ( ((int)Math.pow(2,j) & i) > 0) {
                    sb.append(STATUS_STRINGS[j]);

                }
            }
            map.put(new Integer(i),sb.toString());
        }

        return map;
    }

  private static final int[] priceTypes = new int[] { 0, 2, 1, 3, 4, 5, 25, 26, 27, 28, 29 };
  /**
   * Null until setSession is called; the injector checks for this and idles.
   */
  private EESession session;

  public MockupPriceFeed()
  {
  }

  @Override
  public void disconnect()
  {
  }

  @Override
  public void subscribe(Priceable t)
  {
  }

  @Override
  public void subscribeMarket(Priceable t)
  {
  }

    @Override
    public void subscribeMarket(Commodity commodity)
    {
    }

    @Override
    public void subscribeToBroadcasts(Exchange ex) {
        //Do nothing
    }

    @Override
    public void unsubscribeFromBroadcasts(Exchange ex) {

    }

  @Override
  public int getLinkState()
  {
    return 0;
  }

  @Override
  public void unsubscribe(Priceable p)
  {
  }

  @Override
  public void unsubscribeMarket(Priceable t)
  {
  }

    @Override
    public void unsubscribeMarket(Commodity commodity)
    {
    }

  @Override
  public void setupConnection(PriceServerDetails[] servers)
  {
    // The server details are not used; every setup connects to the test environment.
    connect(EnvironmentType.TEST);
  }

  @Override
  public void connect(EnvironmentType environmentType)
  {
    // Each call starts another injector thread that shares this feed's session.
    PriceInjector pi = new PriceInjector(priceTypes);
    Thread th = new Thread(pi);
    th.start();
  }

  @Override
  public void setPriceSubscriptionManager(PriceSubscriptionManager priceSubscriptionMgr)
  {
  }

  public void addPropertyChangeListener(PropertyChangeListener l)
  {

  }

  @Override
  public void addPropertyChangeListener(String name, PropertyChangeListener l)
  {

  }

  public void removePropertyChangeListener(PropertyChangeListener l)
  {

  }

  @Override
  public void removePropertyChangeListener(String name, PropertyChangeListener l)
  {

  }

  @Override
  public void subscribeDepth(Priceable priceable)
  {
  }

    @Override
    public void unsubscribeDepth(Priceable t)
    {
    }

  void setSession(EESession session)
  {
    this.session = session;
  }

  class PriceInjector implements Runnable
  {
    private Priceable priceable;
    private boolean stop = false;
    private int[] priceTypes;

    PriceInjector(int[] priceTypes)
    {
      this.priceTypes = priceTypes;
    }

    EEExchange getRandomExchange()
    {
        // Until a session and its data source exist there is nothing to pick, so callers just try
        // again later.
        if (MockupPriceFeed.this.session == null || MockupPriceFeed.this.session.getDataSource() == null)
        {
            return null; //can't get any exchanges, as no refdatamanager yet
        }

      ListModel exchanges = MockupPriceFeed.this.session.getDataSource().getExchanges();


        if(exchanges == null)
      {
        return null;
      }
      int max = exchanges.getSize();
      if (max == 0)
        return null;

      // Math.random is below 1, so the index runs from 0 to max - 1; with 3 exchanges and a random
      // value of 0.7 the index is 2.
      int index = (int) (max * Math.random());

      Exchange exch = (Exchange)exchanges.getElementAt(index);
      // A chosen exchange that is not an EEExchange yields null, and this round is skipped.
      return (exch instanceof EEExchange)?(EEExchange)exch:null;
    }

    EECommodity getRandomCommodity(EEExchange exchange)
    {
      ListModel commodities = exchange.getCommodities();
      if (commodities == null)
      {
        return null;
      }
      int max = commodities.getSize();
      if (max == 0)
        return null;

      int index = (int) (max * Math.random());
      return (EECommodity) commodities.getElementAt(index);
    }

    EEInstrument getRandomTradable(EECommodity commodity)
    {
      // Only the commodity's futures model is drawn from.
      ListModel tradables = commodity.getFuturesModel();
      if (tradables == null)
        return null;
      int max = tradables.getSize();
      if (max == 0)
        return null;

      int index = (int) (max * Math.random());

      return (EEInstrument)tradables.getElementAt(index);


    }

    /**
     * Null from any step means there is no tradable this round, and run treats that as a skip.
     */
    EEInstrument getRandomTradable()
    {
      //get Random Exchange - could theoretically be null
      EEExchange exchange = getRandomExchange();
      if (exchange == null)
        return null;
      EECommodity commodity = getRandomCommodity(exchange);
      if (commodity == null)
        return null;
      return getRandomTradable(commodity);
    }

    @Override
    public void run()
    {
      // An interrupt during sleep ends the thread quietly, as stop() does.
      try
      {
        int sleep = 100;
        double lowPrice = 10000d;
        double highPrice = 0d;



        while (!stop)
        {

          // Sleeping before each attempt keeps an empty data source from spinning the thread; the
          // wait is 100 ms until a tradable has been found and 20 ms after that.
          Thread.sleep(sleep);

          EEInstrument tradable = getRandomTradable();

          if (tradable == null)
            continue; //ok to continue until one arrives.

          EECommodity commodity = (EECommodity) tradable.getCommodity2();

          //between 0 and 9
          int ticks = (int) (Math.random() * 10d);
          // With a normal price of 100, a tick size of 0.25 and 4 ticks, the price is 101.
          double price = commodity.getNormalPrice() + (ticks * commodity.getTickSize());

          //feed out trades
          {
            //get 1 in 20 trades to be a block

            int volume = (int) (Math.random() * 20d) ;
            // volume runs from 0 to 19, so only 19 triggers a block trade: EFS or EFP with equal
            // odds, of 0 to 999 lots.
            if (volume == 19)
            {
              BlockTradeVolume.Type bt = BlockTradeVolume.Type.EFS;
                if (Math.random() > 0.5)
                    bt = BlockTradeVolume.Type.EFP;
              int blockVol = (int) (Math.random() * 1000);
              BlockTradeVolume block = new AbstractBlockTradeVolume(bt, blockVol, false, new Date())
              {
                @Override
                public Tradable getTradable()
                {
                  // The block reports the tradable picked this round.
                  return tradable;
                }
              };


              tradable.publishBlockTrade(block);
            }
          }
          sleep = 20; //feed out prices faster


            Calendar.getInstance().getTime();
            Side buySell = Math.random() > 0.5 ? Side.BUY : Side.SELL;

            // Between 1 and 15 lots.
            int lots = (int) (Math.random() * 15d) + 1;
            EEOrderManager mgr = (EEOrderManager) MockupPriceFeed.this.session.getOrderManager();
            EEPrice eeprice = new EEDecimalPrice(price, tradable.getTickSize(), tradable.getTicksPerPoint(), 1, -1); //market matching price

            // The order is entered for the market account at the computed price, using the limit
            // order type of the tradable's exchange.
            OrderSpecification spec = new OrderSpecification(buySell, tradable, ((EERefDataManager)session.getDataSource()).getMarketAccount(), tradable.getExchange().getOrderType(OrderType.ORDER_TYPE_LIMIT), new Price[]{eeprice},
                lots, false, 0,null);

            try
            {

                // An order whose type came back null is not placed.
                if (spec.getOrderType() != null)
                    mgr.placeOrder(spec);
            } catch (OrderException e)
            {
                // A rejected order is printed and the loop goes on to the next round.
                e.printStackTrace();
            }
        }


      } catch (InterruptedException e)
      {
      }
    }

    void stop()
    {
      // The loop reads the flag at the start of each round, so the thread ends after the current
      // round.
      stop = true;
    }


  }

    /**
     * @return a string representation of the price feed
     */
    @Override
    public String toString() {
        return "MockUP";
  }

	@Override
	public void setLogFile(OutputStream filename)
	{
	}

  /**
   * Returns an array containing the currently configured addresses that the price server can use..
   * @return String[] An array of html address (may be empty)
   */
  @Override
  public String[] getAddresses()
  {
    // One fixed address; the demo subclass reports none.
    return new String[]{"Mockup"};
  }

    @Override
    public int getCurrentAddressIndex()
    {
        // Index 0 points at the single address from getAddresses.
        return 0;
    }

    @Override
    public void subscribeExchange(Exchange exchange)
  {
  }

    @Override
    public void unsubscribeExchange(Exchange exchange)
    {

    }

    @Override
    public void setPriceBlankingFlag(boolean blankingFlag)
  {
  }
}
