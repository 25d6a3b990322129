/*
 * Holds one price level: its value, volume, type code, display text and how it moved against the
 * previous price. The display text comes from the attached format, except for two type codes that
 * keep the original string. setDirection compares the level with the prior price to set direction,
 * the moved flag, change time and an age counter. The age counter is seeded from a shared static
 * count, which setGlobalAgeCount changes for every later price. Equality and ordering compare
 * values within 1e-7.
 */
package com.peltalor.api.common.prices;

import com.peltalor.api.Price;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public abstract class AbstractPrice implements Price {
    String			  priceString;
    String			  originalPriceString;
    double 			  price;
    int				  volume;
    int			      priceType;
    long              changeTime;
    boolean 		  isImplied = false;
    boolean           isIndicative = false;
    AbstractPriceFormat  format;
    private int 	  direction;  //0 is same 1 is up 2 is down
    private boolean   priceMoved;
	/**
	 * Set to the global count when the price moves, and counted down by elapsed seconds when an
	 * unchanged price follows an aging one. resetAgeCount sets it to zero.
	 */
	private int       ageCount;
	private static Logger logger = Logger.getLogger(AbstractPrice.class);
	private static final AtomicInteger globalAgeCount = new AtomicInteger(0);

	AbstractPrice(AbstractPriceFormat format, double price, int volume, int priceType) {
		this.priceType = priceType;
        this.format = format;
        this.volume = volume;
		this.price = price;
		if (format != null)
			priceString = format.format(this);
    }

    AbstractPrice(AbstractPriceFormat format, double price, String originalPriceString, int volume, int priceType) {
		this.priceType = priceType;
		this.format = format;
		this.volume = volume;
		this.price = price;
		// The stored original is cut to ten characters, but priceString below keeps the full text;
		// getStringValue returns the trimmed copy for these types.
		this.originalPriceString = trimOriginalPrice(originalPriceString);

		// price types 77 and 76 keep the original string as their display value
		if (priceType == 77 || priceType == 76)
			priceString = originalPriceString;
		else if (format != null)
			priceString = format.format(this);
    }

	private String trimOriginalPrice(String originalPrice) {
		if (originalPrice.length() > 10)
			originalPrice = originalPrice.substring(0, 10);
		return originalPrice;
	}

	public Price addTicks(int ticks) {
        // Moves by whole ticks of the format's increment. For example, 100.5 plus 3 ticks of 0.25
        // gives 101.25. The result is a new price object from the format, with this price's volume
        // copied onto it.
        double newPrice = price + ticks * format.getPriceIncrement();
        AbstractPrice result = (AbstractPrice)format.getPriceFor(newPrice);
        result.volume = volume;
        return result;
	}

	public Price addTicks(int ticks, double tickSize) {
		return addTicks(ticks);
	}

	public long getChangeTime() {
		return changeTime;
	}

	public Price getClone() {
        return addTicks(0);
    }

    public int getDirection() {
        return direction;
    }

	public int getAgeCount() {
		return ageCount;
	}

	public double getPrice() {
        return price;
    }

    public Price getPriceDifference(Price price) {
        return null;
    }

    public int getPriceOffset(Price price) {
        return getPriceOffset(price, format.getPriceIncrement());
    }

	public int getPriceOffset(Price price, double tickSize) {
		if (price == null)
			return 0;
		// Rounds to the nearest whole number of ticks. For example, 101.25 against 100.5 with a
		// tick of 0.25 gives 3. A null price counts as no offset.
		return (int)Math.round((getPrice() - price.getPrice())/ tickSize);
	}


	public String getStringValue() {
		if (getType() == 77 || getType() == 76)
			return originalPriceString;
		return priceString;
	}

	public String getOriginalStringValue() {
		return originalPriceString;
	}

	public String getStringValue(Locale locale) {
		return format.format(this, locale);
	}

	public String getStringValue(boolean fraction, boolean lcd) {
		return priceString;
	}

    public int getType() {
        return priceType;
    }

    public int getVolume() {
        return volume;
    }

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public boolean isImplied() {
	    return isImplied;
	}

	public boolean isIndicative() {
	    return isIndicative;
	}

	public boolean isNegative() {
	    return price < 0;
	}

	public boolean isNonNumberPrice() {
		return false;
	}

    public boolean hasPriceMoved(){
        return priceMoved;
    }

	public void setChangeTime(long changeTime) {
		this.changeTime = changeTime;
	}

	public void setDirection(Price previousPrice) {
        // With no earlier price, the level counts as new: it is marked moved, has no direction,
        // and starts aging from now.
        if (previousPrice == null) {
			direction = 0;
			priceMoved = true;
			ageCount = globalAgeCount.get();
			changeTime = System.currentTimeMillis();
			return;
	    }

		double p = previousPrice.getPrice();
	    if (Math.abs(p - price) < .0000001) { //previous price same as this price
            changeTime = previousPrice.getChangeTime(); //use the previous changeTime
            direction = previousPrice.getDirection(); // use previous direction
            priceMoved = false;

			// if the previous was an abstractPrice AND the previous one was aging
			if (previousPrice instanceof AbstractPrice) {
				AbstractPrice jPrice = (AbstractPrice)previousPrice;
				if (jPrice.getAgeCount()  > 0) {
					// The remaining age is the global count minus whole seconds since the
					// inherited change time, floored at 0; for example, a global count of 10 with
					// 4 seconds elapsed gives 6. If the previous price is not aging, ageCount
					// keeps its current value.
					long diff = (System.currentTimeMillis() - changeTime) / 1000;
					ageCount =  diff >= globalAgeCount.get() ? 0 : (globalAgeCount.get() - (int)diff);
				}
			}
	    }
	    else if (p < price) {
	        direction = 1; //up
            priceMoved = true;
            changeTime = System.currentTimeMillis();
			ageCount = globalAgeCount.get();
	    } else if (p > price) {
	        direction = 2; //down price moved down
            priceMoved = true;
            changeTime = System.currentTimeMillis();
			ageCount = globalAgeCount.get();
	    }

	}

    public void setFormat(AbstractPriceFormat f) {
        format = f;
        priceString = f.format(this);
    }

    public void setIndicativeFlag(boolean indicative){
        isIndicative = indicative;
    }

    public void setImpliedFlag(boolean implied){
        isImplied = implied;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Price))
			return false;
		final Price detail = (Price) obj;
		boolean result = Math.abs(getPrice() - detail.getPrice()) < .0000001;

		// When the values differ but the display texts match, this is logged, yet the result still
		// follows the numeric comparison alone.
		if (!result && priceString.equals(detail.getStringValue()))
			logger.info("price value not equal to price string");

		return result;
    }

    public int compareTo(Object object) {
		final Price comparePrice = (Price) object;
		if (getPrice() < comparePrice.getPrice() - .0000001)
			return -1;
		else if (getPrice() > comparePrice.getPrice() + .0000001) {
			return 1;
		} else
			return 0;
	}

	public int hashCode() {
		// Scales by 100000 and rounds; for example, 101.25 hashes to 10125000.
		return (int) Math.round(getPrice() * 100000);
	}

	public String toString() {
		return getStringValue();
	}

	public void resetAgeCount() {
		ageCount = 0;
	}

	public static int getGlobalAgeCount() {
		return globalAgeCount.get();
	}

	public static void setGlobalAgeCount(int value) {
		globalAgeCount.set(value);
	}
}
