/*
 * Holds one mock price level: value, volume, flags and tick settings are set together through
 * setValues, and the text form is built lazily and cached until the next setValues. Tick
 * arithmetic creates new prices through the subclass factory createPrice, so each concrete
 * subclass decides which price class addTicks and getClone return.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Price;
import com.peltalor.util.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public abstract class EEPrice implements Price {
	
	/**
	 * Shared by every instance; when it is a DecimalFormat, getStringValue resets its fraction
	 * digits before each format so the digits follow the price being formatted.
	 */
	private static final NumberFormat format = NumberFormat.getInstance();
    
    
	private int type;
	private double price;
	private int volume;
	private boolean isImplied;
	private long changeTime;
	private int direction;
	private boolean isNegative;

    protected String stringValue;
    protected String plsStringValue;
    protected int ticksPerPoint;
    protected double tickSize;
    protected int decimals;

    private boolean volumeChanged;
    
    protected double tickIncrement;
    
    EEPrice(int type) {
    	this.type = type;
    }
    
    abstract Price createPrice(double price, double tickSize, int ticksPerPoint);
    
    /**
     * Copies by moving zero ticks, which keeps the value, tick size, ticks per point and volume;
     * any other field depends on createPrice.
     */
    public Price getClone() {
    	return (EEPrice)addTicks(0);
    }
    
	public int getType() {
		return type;
	}

	public double getPrice() {
		return price;
	}

	public int getVolume() {
		return volume;
	}

	public int getDirection() {
		return direction;
	}

	public long getChangeTime() {
		return changeTime;
	}

    /**
     * Formats once with decimals fraction digits and no grouping, then returns the cached text
     * until setValues clears it.
     */
    public String getStringValue() {
    	if (stringValue == null) {
    		if (format instanceof DecimalFormat) {
    			DecimalFormat df = (DecimalFormat)format;
    			df.setMaximumFractionDigits(decimals);
    			df.setMinimumFractionDigits(decimals);
    			df.setGroupingUsed(false);
    		}
    		
    		stringValue = format.format(getPrice());

    	}
        return stringValue;
    }

    public String getOriginalStringValue() {
    	return null;
    }
    
    public int getPriceOffset(Price price) {
		return getPriceOffset(price, tickSize);
	}

	/**
	 * Counts whole ticks between the prices: 101.50 against 101.25 with tick size 0.25 gives
	 * round(1.0) = 1, and a lower price gives a negative count.
	 */
	public int getPriceOffset(Price price, double tickSize) {
		double diff = getPrice() - price.getPrice();
		return (int)Math.round(diff / tickSize);
	}

	public Price addTicks(int ticks) {
		double value = getPrice() + ticks * tickSize;
		EEPrice price = (EEPrice)createPrice(value, tickSize, ticksPerPoint);
		price.setVolume(getVolume());
		return price; 
	}

	/**
	 * Steps by the given tick size, yet the new price keeps this price's tick size, and no volume
	 * is copied onto it here.
	 */
	public Price addTicks(int ticks, double tickSize) {
		double value = getPrice() + ticks * tickSize;
		return createPrice(value, this.tickSize, ticksPerPoint);
	}


	/**
	 * Also stamps the change time and marks the price as moved only when direction is 0.
	 */
	void setValues(double price, int volume, boolean implied, boolean negative, int direction, double tickSize, int ticksPerPoint) {
		this.price = price;
		this.volume = volume;
		this.isImplied = implied;
		this.isNegative = negative;
		this.direction = direction;
		this.stringValue = null;
        this.tickSize = tickSize;
        this.ticksPerPoint = ticksPerPoint;
        this.decimals = Utils.countDigits(ticksPerPoint);
        this.stringValue = null;
        this.plsStringValue = null;
        this.changeTime = System.currentTimeMillis();
        
        if (this.direction == 0) {
        	volumeChanged = true;
        } else {
        	volumeChanged = false;
        }
        
	}

	/**
	 * <p>Sets the volume</p>
	 * @param  v The volume to set.
	 */
    public void setVolume(int v) {
        volume = v;
    }

	public boolean isImplied() {
		return isImplied;
	}

	public boolean isNegative() {
		return isNegative;
	}

	public boolean isIndicative() {
		return false;
	}
	
	public boolean isNonNumberPrice() {
		return false;
	}
	
	public boolean hasPriceMoved() {
		return volumeChanged;
	}
	
	

	/**
	 * <p>Set implied flag.
	 * @param  b The implied flag.
	 */
    public void setImplied(boolean b) {
        isImplied = b;
    }

	/**
	 * <p>Set price type.
	 * @param  pt The price type flags.
	 */
    void setPriceType(int pt) {
        type = pt;
    }
	
	/**
	 * Treats prices within 0.000001 as equal, so 100.0000005 against 100.0 gives 0; a null
	 * argument returns -1, and an argument that is not a Price throws ClassCastException.
	 */
	public int compareTo(Object o) {
		if (o == null) {
			return -1;
		}
		double difference = price - ((Price)o).getPrice();
		if (Math.abs(difference) < 0.000001) {
			return 0;
		}

		return (difference < 0) ? -1 : 1;
	}
	
    /**
     * <p>Converts the toString.
     * @return a String.
     */
    public String toString() {
        return getStringValue();
    }

}
