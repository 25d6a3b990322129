/*
 * Feeds the demo market with generated limit orders for instruments read from the price config
 * file. setSession loads one DemoPosition per tradable of each listed exchange and commodity; run
 * then wakes every 100 ms and, for each position whose checkFirstInterval or checkSecondInterval
 * returns true, picks a side, a price and a quantity and routes an order entry message to the
 * message sink. First-interval orders are priced between the position's limits, narrowed against
 * the book, while second-interval orders are priced at the best opposite level; options also send
 * a buy and a sell at their computed value. A position's first price seeds its tradable's
 * subscription and price messages, and a memory listener stops the generator when memory runs
 * short.
 */
package com.peltalor.api.demo;

import com.peltalor.api.Exchange;
import com.peltalor.api.Option;
import com.peltalor.api.OrderOrigin;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.Market;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.common.ExchangeStatus;
import com.peltalor.api.japi.JTradable;
import com.peltalor.msghandler.pricemsgs.ExtendedPriceMessage;
import com.peltalor.stas.OrderEntryMessage;
import com.peltalor.stas.OrderSide;
import com.peltalor.stas.TextMessage;
import com.peltalor.stas.TextMessage2;
import com.peltalor.util.MemoryWarningSystem;
import com.peltalor.util.demo.DemoContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.ResourceBundle;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * A thread that randomly generates orders for a list of instruments from config file
 */
public class RandomOrderGenerator implements Runnable {

    /**
     * User name put on each order originated from the {@link RandomOrderGenerator}, so that other
     * sources, like {@link DemoOrderRouter}, can tell these orders apart.
     */
    public static final String ORDER_GENERATOR = "ORDER_GENERATOR";

    private static final Logger logger = Logger.getLogger(RandomOrderGenerator.class);
    private static final ResourceBundle uiBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    private static RandomOrderGenerator INSTANCE = null;

    private static final int MAX_LOTS = 10;
    private static final double FREQUENCY_GAP = 0.1; // 1/10
    // fake order ID generator
    private int nextOrderId = Integer.MAX_VALUE; // 2 billion
    private static final int SLEEP_TIME = 100; // wake up each 100 milliseconds
    private static final int MARKET_OPEN = 0;

    private static final String PRICE_CONFIG_FILE_COMMENT = "#";
    private static final String PRICE_CONFIG_FILE_DELIMETER = ",";

    private List<DemoPosition> instruments;
    /**
     * Lookup by tradable for setPaused, filled in step with the instruments list.
     */
    private Map<Tradable, DemoPosition> instrumentStates;
    private DemoMessageSource messageSink;
    private DemoFeedHandler priceSink;
    private Random random = new Random();
    private Session session;

    /**
     * Volatile because stop may be called on a thread other than the one looping in run.
     */
    private volatile boolean running = true;

    /**
     * Synchronized so concurrent first calls create only one generator.
     */
    public static synchronized RandomOrderGenerator getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RandomOrderGenerator();
        }
        return INSTANCE;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Reloads the instrument list right away, so the session's data source must already hold the
     * exchanges named in the price config.
     */
    public void setSession(Session session) {
        this.session = session;
        loadInstruments();
    }

    public void setMessageSink(DemoMessageSource messageSink) {
        this.messageSink = messageSink;
    }

    public void setPriceSink(DemoFeedHandler priceSink) {
        this.priceSink = priceSink;
    }

    public void stop() {
        running = false;
    }

    public void setPaused(Tradable tradable, boolean paused) {
        DemoPosition p = instrumentStates.get(tradable);
        if (p != null) {
            // A paused tradable generates no orders; tradables never loaded from the price config
            // are ignored.
            p.setIntervalsEnabled(!paused);
        }
    }

    @Override
    public void run() {
        // Any exception other than an interrupt abandons the current pass over the positions and
        // the loop goes on; an interrupt ends the loop.
        while (running) {
            try {
                Thread.sleep(SLEEP_TIME);
                // Nothing is generated until both a session and a message sink are set.
                if (session == null || messageSink == null) {
                    continue;
                }
                for (DemoPosition position : instruments) {
                    OrderSide side;
                    String price;
                    if (position.checkFirstInterval(SLEEP_TIME)) {
                        side = chooseSide(position);
                        price = computePrice(position, false, side);
                    	int quantity = pickQuantity(position, false, side);
                        // A null price, which on this path only comes from an option with a
                        // non-positive value, skips the order.
                        if (price != null) {
                            messageSink.routeMessage(buildOrder(position, price, quantity, side));
                        }
                    }
                    if (position.checkSecondInterval(SLEEP_TIME)) {
                    	side = chooseSide(position);
                        // Orderable prices sit at the best opposite level, so a side with no
                        // opposite level gets null and no order.
                        price = computePrice(position, true, side);
                        if (price != null) {
                            int quantity = pickQuantity(position, true, side);
                            messageSink.routeMessage(buildOrder(position, price, quantity, side));
                        }
                    }
                }
            } catch (InterruptedException e) {
                break;
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private void sendCapacityFullError() {
        TextMessage2 m = new TextMessage2();
        m.setText(uiBundle.getString("CapacityGettingFullError"));
        messageSink.enqueue(m.getStasMessage());
    }

    private void sendCapacityWarning() {
        TextMessage m = new TextMessage();
        m.setText(uiBundle.getString("CapacityGettingFullWarning"));
        messageSink.enqueue(m.getStasMessage());
    }

    private void installMemoryListener() {
        MemoryWarningSystem mws = new MemoryWarningSystem();
        // share of used memory at which the warning and the error are raised
        mws.setWarningThreshold(0.8D);
        mws.setErrorThreshold(0.9D);
        mws.addListener(new MemoryWarningSystem.Listener(){
            @Override
            public void memoryUsageLowError() {
                // The generator is stopped before the error text goes out, so no further orders
                // follow it.
                stop();
                sendCapacityFullError();
            }

            @Override
            public void memoryUsageLowWarning() {
                sendCapacityWarning();
            }
        });
    }

    private RandomOrderGenerator() {
        instruments = new ArrayList<DemoPosition>();
        instrumentStates = new HashMap<Tradable, DemoPosition>();
        installMemoryListener();
    }

    private OrderEntryMessage buildOrder(DemoPosition position, String priceVal, int quantity, OrderSide side) {
    	// Every generated order is a limit order under the generator's user and account names with
    	// GENERATED origin.
    	OrderEntryMessage result = new OrderEntryMessage();
    	result.populate(String.valueOf(nextOrderId),
                        ORDER_GENERATOR,
                        ORDER_GENERATOR,
                        "Limit",
    			position.getBaseName(),
                position.getQuoteName(),
                position.getTradableKey(),
                side,
                "WL",
                OrderOrigin.GENERATED);
        result.setPrice(priceVal);
    	result.setTotalLots(quantity);
        nextOrderId--;
    	return result;
    }
    
    /**
     * Returns 1..maxQty inclusive: nextInt(maxQty) gives 0..maxQty-1 and minQty adds 1. Passive
     * orders get 1..10; orderable ones are capped by the volume at the best opposite level, so an
     * ask of 4 lots gives a buy of 1 to 4.
     */
    private int pickQuantity(DemoPosition position, boolean orderable, OrderSide side) {
    	int maxQty = MAX_LOTS;
    	int minQty = 1;
    	
    	if (orderable) {
	    	Price bid = position.getTradable().getLevel(Tradable.DOM_BID_PRICE);
	    	Price ask = position.getTradable().getLevel(Tradable.DOM_OFFER_PRICE);
	    	
	    	if (side == OrderSide.BUY) {
	    		if (ask != null) {
	    			maxQty = ask.getVolume();
	    		}
	    	} else {
	    		if (bid != null) {
	    			maxQty = bid.getVolume();
	    		}
	    	}
    	}
    	
    	return random.nextInt(maxQty) + minQty;
    }
    
    private static final int MAX_LEVELS = 20;
    
    /**
     * Adds the volumes of up to 20 consecutive depth levels starting at level index side, stopping
     * at the first missing level. With side 30 only levels priced above referencePrice count, with
     * side 50 only those at or below it.
     */
    private int sumDepthQuantity(Tradable instrument, double referencePrice, int side) {
    	int result = 0;
    	for (int i = 0; i < MAX_LEVELS; ++i) {
    		Price p = instrument.getLevel(side + i);
    		if (p == null) {
    			break;
    		} 
    		if (side == 30 && referencePrice < p.getValue()
    			|| side == 50 && referencePrice >= p.getValue()) {
    			result += p.getVolume();
    		}
    	}
    	return result;
    }

    /**
     * With both sides or neither side quoted the side is random; with only bids a SELL is chosen
     * and with only offers a BUY, so an orderable price always has a level to use.
     */
    private OrderSide chooseSide(DemoPosition position) {
        
    	OrderSide side = null;
    	if (position.getTradable().getLevel(Tradable.DOM_OFFER_PRICE) == null
    	    && position.getTradable().getLevel(Tradable.DOM_BID_PRICE) == null) {
    		// no depth for instrument - pick random side
    	    side = (random.nextInt(2) == 0)? OrderSide.BUY : OrderSide.SELL; 
    	} else if (position.getTradable().getLevel(Tradable.DOM_OFFER_PRICE) != null
    	    && position.getTradable().getLevel(Tradable.DOM_BID_PRICE) != null) {
    		side = (random.nextInt(2) == 0)? OrderSide.BUY : OrderSide.SELL;
    	} else if (position.getTradable().getLevel(Tradable.DOM_OFFER_PRICE) == null) {
    		// support sending orders on one side only
    		side = OrderSide.SELL;
    	} else if (position.getTradable().getLevel(Tradable.DOM_BID_PRICE) == null) {
    		side = OrderSide.BUY;
    	}
    	return side;
    }
    
    /**
     * Orderable prices take the best opposite level's value unchanged. Passive prices are drawn
     * uniformly between the position's lower and upper limits, narrowed against the book for
     * non-options, and every result is formatted to a book entry of the tradable.
     */
    private String computePrice(DemoPosition position, 
                                boolean orderable, OrderSide side) {
        Price bid = position.getTradable().getLevel(Tradable.DOM_BID_PRICE);
        Price ask = position.getTradable().getLevel(Tradable.DOM_OFFER_PRICE);
        double value = 0.0;
        if (orderable) {
        	if (side == OrderSide.BUY) {
        		if (ask == null) {
        			return null;
        		} else {
        			value = ask.getValue();
        		}
        	} else {
        		if (bid == null) {
        			return null;
        		} else {
        			value = bid.getValue();
        		}
        	}
        } else {
        	double upperLimit = position.getUpperLimit();
        	double lowerLimit = position.getLowerLimit();
        	double threshold = position.getTickValue() * position.getMinimumVolume();
        
        	// Options take the underlying's best bid against the settlement price, in an order set
        	// by whether the subtype is 0, then move it by 1 to 10 ticks: down for a buy when no
        	// bid exists or the bid is above it, up for a sell when no ask exists or the ask is at
        	// or below it.
        	if (position.getTradable().getTradableType() == Tradable.Type.OPTION) {
        		Option optionInfo = (Option) position.getTradable();
        		Price underlyingBid = optionInfo.getUnderlying().getLevel(Tradable.DOM_BID_PRICE);
        		Price settlementPrice = optionInfo.getSettlementPrice();
        		// emulate option BS
        		double fv;
        		if (optionInfo.getSubtype() == 0) {
        		    fv =  (underlyingBid.getValue() - settlementPrice.getValue());
        		} else {
                    fv =  settlementPrice.getValue() - underlyingBid.getValue();
        		}
				if (side == OrderSide.BUY) {
					Price optionBid = optionInfo.getLevel(Tradable.DOM_BID_PRICE);
					if (optionBid == null || optionBid.getValue() > fv) {
						fv -= position.getTickValue() * randomDelay();
					}
				} else {
					Price optionAsk = optionInfo.getLevel(Tradable.DOM_OFFER_PRICE);
					if (optionAsk == null || optionAsk.getValue() <= fv) {
						fv += position.getTickValue() * randomDelay();
					}
				}
        		if (fv <= 0) {
        			return null;
        		}
        		value = fv;
                // launch updating both legs
                sendBothSides(position, value);
        	} else {
        		// A buy with an ask present is capped one tick below it, and with no bid or a bid
        		// above ask plus threshold its floor is minimum volume ticks below the ask; sells
        		// mirror this. Example: ask 100, tick 0.5, minimum volume 4, no bid gives a buy
        		// between 98 and 99.5.
        		if (side == OrderSide.BUY) {
        			if (ask != null) {
        				upperLimit = ask.getValue() - position.getTickValue();
        				if (bid == null || bid.getValue() > (ask.getValue() + threshold)) {
        					lowerLimit = ask.getValue() - (position.getTickValue() * position.getMinimumVolume());
        				} 
        			}
        		} else {
        			if (bid != null) {
                        lowerLimit = bid.getValue() + position.getTickValue();
        				if (ask == null || bid.getValue() > (ask.getValue() + threshold)) {
        					upperLimit = bid.getValue() + (position.getTickValue() * position.getMinimumVolume());
        				} 
        			}
        		}
        		
        		value = lowerLimit + (upperLimit - lowerLimit) * random.nextDouble();
            }
        }
        
        
        String formattedPrice = formatPrice(position.getTradable(), value);
        // Runs once per JTradable position, on its first price. setActive(true) comes before
        // buildPriceMessage, which calls computePrice again, so that nested call skips this block;
        // a non-JTradable position stays inactive and repeats the check each time.
        if (!position.isActive()) {
        	// set initial prices (some non-zero pieces) so that levels can be created properly 
        	if (position.getTradable() instanceof JTradable) {
            	JTradable invocationObject = (JTradable) position.getTradable();
                invocationObject.updateSubscriptionKey(MARKET_OPEN, ExchangeStatus.describe(MARKET_OPEN));
                invocationObject.addSubscription(formattedPrice, 1, 28, new Date());
                invocationObject.addSubscription(formattedPrice, 1, 29, new Date());
                position.setActive(true);
                if (priceSink != null) {
                	priceSink.enqueue(buildPriceMessage(position, 25));
                	priceSink.enqueue(buildPriceMessage(position, 24));
                }
        	} 
        }
		return formattedPrice;
    }
    
    /* 
     * Utility to create a formatted string from a double.
     */
	private String formatPrice(Tradable instrument,
			                      double value) {
	    Price p = null;
	    // The scale is log10 of getPriceDecimals, so 100 gives 2 places and 99.4567 rounds half up
	    // to 99.46; the book entry at that value is then formatted with the instrument's price
	    // format for display.
	    BigDecimal bd = new BigDecimal(value);
	    bd =
	        bd.setScale((int) Math.log10(instrument.getPriceDecimals()), BigDecimal.ROUND_HALF_UP);
	    p = instrument.getBookEntryByPrice(bd.doubleValue());
	    PriceFormat pf = getPriceFormat(instrument, instrument.getCommodity());
	    Price np = pf.toPrice(p.getValue(), p.getVolume(), RoundingMode.ROUND_NEAREST);
	    return np.getDisplayString();
	}
	
	private void sendOrder(DemoPosition pos, OrderSide side, double price) {
    	// Quantity is the depth volume from sumDepthQuantity, base 50 for a buy and 30 for a sell,
    	// and the price goes out unformatted through String.valueOf.
    	int quantity = sumDepthQuantity(pos.getTradable(), price, (side == OrderSide.BUY)? 50 : 30);
    	messageSink.routeMessage(buildOrder(pos, String.valueOf(price), quantity, side));
    	
	}
	
	/**
	 * Both orders are routed before the caller's own option order, which is sent only after
	 * computePrice returns.
	 */
	private void sendBothSides(DemoPosition pos, double price) {
		sendOrder(pos, OrderSide.BUY, price);
		sendOrder(pos, OrderSide.SELL, price);
	}
	
	private ExtendedPriceMessage buildPriceMessage(DemoPosition position, int quote) {
		ExtendedPriceMessage m = new ExtendedPriceMessage();
		m.setExchange(position.getBaseName());
		m.setCommodity(position.getQuoteName());
		m.setContract(position.getTradableKey());
		m.setExtra(quote);
		m.setValue(computePrice(position, false, OrderSide.BUY));
		m.setTimestamp(new Date());
		return m;
		
	}
	
	/**
	 * Values of 1 or more pass 1 to the data source in place of the instrument's price decimals;
	 * smaller values pass the instrument's own decimals.
	 */
	private PriceFormat getPriceFormat(Tradable instrument, double price) {
        int decimals = instrument.getPriceDecimals();
        PriceFormat result;
        if (price >= 1.0d) {
            result =
                    session.getDataSource().getPriceFormat(1, price);
        } else {
            result =
                    session.getDataSource().getPriceFormat(decimals, price);
        }
        return result;
    }

    /**
     * Random multiplier between 1 and 10.
     * @return int random number
     */
    private int randomDelay() {
        return random.nextInt(10) + 1;
    }

    /**
     * Reads the price config line by line; only lines of exactly 8 comma-separated fields are
     * used: exchange, commodity, base price, quantity, minimum volume, two interval rates and
     * lots. Any read failure is logged and ends the load with the positions added so far.
     */
    private void loadInstruments() {
        instruments.clear();
        FileReader fileReader = null;
        try {
            fileReader =
                    new FileReader(DemoContext.INSTANCE.getPriceConfigFilePath());
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
            	// A line is skipped only when # is its first non-blank character; an empty line
            	// splits into a single field and is dropped by the length check.
            	if (line.trim().indexOf(PRICE_CONFIG_FILE_COMMENT) != 0) {
            		String[] values = line.trim().split(PRICE_CONFIG_FILE_DELIMETER);
            		if (values != null && values.length == 8) {
            			// A bad line is dropped on its own; futures, daily prompts and options of the same
            			// exchange and commodity are all loaded.
            			try {
	            			ListModel model = findInstrumentModel(values[0].trim(), 
	            					                              values[1].trim(), 
	            					                              Tradable.Type.FUTURE);
	            			addInstruments(model, values);
	            			model = findInstrumentModel(values[0].trim(), 
	                                                    values[1].trim(), 
	                                                    Tradable.Type.DAILY_PROMPTS);
                            addInstruments(model, values);
                            model = findInstrumentModel(values[0].trim(), values[1].trim(), Tradable.Type.OPTION);
                            addInstruments(model, values);
						} catch (Exception e) {
							// ignore - invalid line
						}
            		}
            	}
            }
            bufferedReader.close();
        } catch (Exception e) {
        	logger.error("Error while reading " + DemoContext.INSTANCE.getPriceConfigFilePath());
        } 
    }
    
    /**
     * Creates one position per tradable in the model, priced at basePrice plus index times lots
     * times the tradable's getCommodity value. Intervals grow by a tenth per position, e.g. 10000,
     * 11000, 12100 ms; an LME prompt skipped below still counts in index for the price but does
     * not grow the intervals.
     */
    private void addInstruments(ListModel model, String[] values) {
    	if (model != null) {
	    	double basePrice = parseDouble(values[2].trim());
	    	int 
		      firstInterval = parseIntervalMs(values[5].trim()),
	    	  firstOptionsInterval = firstInterval,
	    	  secondInterval = parseIntervalMs(values[6].trim()),
	    	  lots = parseLots(values[7].trim());
	
	    	for (int index = 0; index < model.getSize(); index++) {
	    		Tradable instrument = (Tradable) model.getElementAt(index);
	                    // on LME only daily prompts of subtype 1 are used
                        if ("LME".equals(values[0].trim())
                            && instrument.getTradableType() == Tradable.Type.DAILY_PROMPTS
                            && instrument.getSubtype() != 1) {
                            continue;
                        }
	    		DemoPosition position = new DemoPosition(instrument);
	    		position.setPrice(basePrice + index * lots * instrument.getCommodity());
	    		position.setQuantity(values[3].trim());
	    		position.setMinimumVolume(values[4].trim());
	    		instrumentStates.put(instrument, position);
	    		
	    		// options keep the initial interval of the line
	            if (instrument.getTradableType() == Tradable.Type.OPTION) {
	    		    // Every option of a line keeps the line's first interval, though its second
	    		    // interval still grows per position.
	    		    position.setFirstInterval(firstOptionsInterval);
	            } else {
	                position.setFirstInterval(firstInterval);
	            }
	    		position.setSecondInterval(secondInterval);
	    		// increment the inter-order interval 1/10 per watched item in a sequence
	    		firstInterval = (int) (firstInterval + firstInterval * FREQUENCY_GAP);
	    		secondInterval = (int) (secondInterval + secondInterval * FREQUENCY_GAP);
	    		instruments.add(position);
	    	}
    	}
    }
    
    /**
     * An unparsable base price falls back to 0.0.
     */
    private double parseDouble(String value) {
    	double result = 0.0;
    	try {
    		result = Double.valueOf(value);
    	} catch (Exception e) {
    		// ignore
    	}
    	return result;
    }
    
    /**
     * Turns a per-minute count into milliseconds between orders: 6 gives 60000 / 6 = 10000 ms, a
     * negative value becomes 0, 0 stays 0, and unparsable text keeps the 1000 ms default.
     */
    private int parseIntervalMs(String value) {
    	int result = 1000;
    	try {
    		result = Integer.valueOf(value);
    		if (result < 0) {
    			result = 0;
    		}
    		if (result > 0) {
                result = 60000 / result; // per minute
    		}
    	} catch (Exception e) {
    		// ignore
    	}
    	return result;
    }
    
    /**
     * Unparsable lots fall back to 20.
     */
    private int parseLots(String value) {
    	int result = 20;
    	try {
    		result = Integer.valueOf(value);
    	} catch (Exception e) {
    		// ignore
    	}
    	return result;
    }
    
    /**
     * Returns null when the exchange or its commodity is unknown, which addInstruments treats as
     * nothing to add.
     */
    private ListModel findInstrumentModel(String exchangeId, String commodityId, Tradable.Type type) {
    	Exchange exchange = session.getDataSource().getExchange(exchangeId);
    	ListModel result = null;
    	if (exchange != null) {
    		Market commodity = exchange.getCommodity(commodityId);
    		if (commodity != null) {
    			result = commodity.getModelByType(type);
    		}
    	}
    	return result;
    }
    
}
