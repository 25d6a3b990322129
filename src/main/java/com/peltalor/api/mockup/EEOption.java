package com.peltalor.api.mockup;

import com.peltalor.api.Side;
import com.peltalor.api.Option;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableMarker;
import com.peltalor.api.common.ExpiryDelegate;

import java.io.IOException;
import java.util.ArrayList;

class EEOption extends EEContract implements Option {

	EEUnderlying underlying;
	EEOption partner;
	Price strike;

/**
 * Creates an EEOption
 * @param underlying the EEUnderlying of this option
 * @param strike the strike of this option
 * @param isCall true to indicate a call, false to indicate a put
 * @param session the session that created this object
 */
public EEOption(EEUnderlying underlying, Price strike, boolean isCall, EESession session) {
	// The object id is the underlying code, the strike text and " C" or " P".
	super(underlying.getCode() + strike.getStringValue() + (isCall ? " C" : " P"), session);

	this.underlying = underlying;
	this.strike = strike;

	expiryDate = underlying.getExpiryDate();
	// Subtype 0 marks a call and 1 a put; the call and put accessors rely on this.
	setSubtype(isCall ? 0 : 1);
	setCommodity((EECommodity)underlying.getCommodity2());

	// The date text uses the underlying's short display name, which must already be set at
	// construction to appear here.
	setDate(this.underlying.getShortDisplayName() + " " + strike.getStringValue() + (isCall ? " C" : " P"));
}

/**
 * Returns the underlying tradable of this option
 * @return Tradable the underlying tradable of this Option
 * @see Tradable
 */
public TradableMarker getUnderlying() {
	return (TradableMarker) underlying;
}
/**
 * Gets the underlying type of this option
 * May be null if the type of the underlying is unknown
 * @return Type the underlying type of this option
 * @see Tradable#Type
 */
public Type getUnderlyingType() {
	
	// Only stock and future underlyings map to a type; any other kind yields null.
	if(underlying == null) {
		return null;
	} else if(underlying instanceof EEStock) {
		return Type.STOCK;
	} else if(underlying instanceof EEFuture) {
		return Type.FUTURE;
	} else {
		return null;
	}
}
/**
 * Gets the partner option (which either put or call) of this option
 * @return Option the partner of this option
 * @see Option
 */
public Option getNextSeries() throws IOException {
	return partner;
}
/**
 * Method getPreviousSeries.
 * @return Option
 * @throws IOException
 */
public Option getPreviousSeries() throws IOException {

	// For a call this returns itself, otherwise the partner, which stays null until assigned.
	if (getSubtype() == 0) {
		return this;
	} else {
		return partner;
	}
}
/**
 * Method getNextStrikeOption.
 * @return Option
 * @throws IOException
 */
public Option getNextStrikeOption() throws IOException {

	if (getSubtype() == 0) {
		return partner;
	} else {
		return this;
	}
}
/**
 * Gets the option premium; always 0 in this implementation.
 * @return double the option premium
 * @param price the price to get the premium for
 * @param expire the number of lots
 * @param side the buy/sell side
 */
public double calculateValue(double price, int expire, Side side)
{
	return 0;
}
/**
 * Returns the exercise type of the option as a character
 * @return Character the exercise type of this option
 */
public Character getExerciseType() {
	return 'E';
}
public Price getStrikePrice() {
	return null;
}
/**
 * Returns the strike price as a Price in decimal
 * @return Price the strike price of this option as a price
 */
public Price getSettlementPrice() {
	
	PriceFormat priceFormat;
	
	// Prefers the underlying's price format so the strike is formatted like the underlying's
	// prices.
	if(underlying == null) {
		priceFormat = getPriceFormat();
	} else {
		priceFormat = underlying.getPriceFormat();
	}
	
	return priceFormat.getPriceFor(getVolatility());
}
/**
 * Gets the sub type of the option, 0 for a call and 1 for a put
 * @return int the sub type of the option
 */
public int getSubtype() {
	return this.type;
}
/**
 * Sets the sub type of the option
 *INTERNAL
 * @param in the sub type
 */
 public void setSubtype(int in)
{
	type = in;
 }

private int type = 0;

/**
 * Returns the strike price in decimal
 * @return double the strike price of this option
 */
public double getVolatility() {
	return strike.getPrice();
}
/**
 * Returns the strike price of this option in its user defined format
 * @return String the formatted strike price of this option
 */
public String getStrikeAsString() {
	return strike.getStringValue();
}
/**
 * Returns the base volatility of this option in DECIMAL
 * @return double the base volatility of this option in DECIMAL
 */
public double getBaseVolatility() {
	return 0;
}
/**
 * Returns the wing volatility of this option in DECIMAL
 * @return double the wing volatility of this option in DECIMAL
 */
public double getWingVolatility() {
	return 0;
}
/**
 * Returns the Short Display Name
 *
 * @return the Short Display Name of this object
 */
public String getShortDisplayName() {

	String callPut;

	if (getSubtype() == 0) {
		callPut = "C";
	} else {
		callPut = "P";
	}

	// Built fresh on each call from the underlying's short name, the numeric strike and C or P; a
	// name passed to setShortDisplayName is not used here.
	return ""+getUnderlying().getShortDisplayName()+getVolatility()+callPut;
}

private String shortDisplayName = null;

/**
 * Returns the Full Display Name
 *
 * @return the Full Display Name of this object
 */
public String getFullDisplayName() {
	
	return getCommodity2().getFullDisplayName() + "/" + getShortDisplayName();
}

/**
 * Stores the name and registers it with the reference data manager under this option's code.
 */
public void setShortDisplayName(String shortName) {
	this.shortDisplayName = shortName;

	EERefDataManager mgr = (EERefDataManager)session.getDataSource();
	mgr.setShortName(this.getCode(), shortName);
}

/**
 * Returns the Type of this Tradable
 *
 * @return the Type of this tradable
 * @see Type
 */
public Type getTradableType() {
	return Type.OPTION;
}

/**
 * Method getLotSize.
 * @return String
 */
public String getLotSize() {
	return "Option";
}

/**
 * Returns the Option Type of the Option
 * @return OptionType the Option Type of this Option
 * @see OptionType
 */
public OptionType getOptionType2() {
  return OptionType.STANDARD_OPTION;
}

@Override
protected ArrayList<ExpiryDelegate> getExpiredObjects() {
	return null;
}

public ExpiryDelegate.Zombie zombie;
@Override public void setZombie(ExpiryDelegate.Zombie z) { zombie = z; }

@Override public String toString() {
	return getObjectId();
}

}
