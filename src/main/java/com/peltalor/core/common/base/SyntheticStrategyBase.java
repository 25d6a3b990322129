/*
 * Supplies the shared naming, date and pricing behaviour for synthetic strategy tradables, with
 * the exchange id coming from subclass_getFeature. The code and default display names are built
 * from getName and the prefix, and user overrides are held in a NameTranslator keyed by that code.
 * The code, default full name, expiry and last trade date are cached lazily on first use. Expiry
 * and last trade date take the earliest value over the strategy's leg tradables. Price lookups go
 * through the session's data source, passing this strategy as the tradable.
 */
package com.peltalor.core.common.base;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.BookListener;
import com.peltalor.api.BuyingPower;
import com.peltalor.api.Contract;
import com.peltalor.api.Exchange;
import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PositionUpdateListener;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Session;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.common.NameTranslator;
import com.peltalor.core.common.CollectionAdapter;
import com.peltalor.util.PropertyChangeSupportEx;

import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public abstract class SyntheticStrategyBase extends PropertyChangeSupportEx implements Strategy{
	
	/**
	 * The constructor replaces this default. It ends the code as name/prefix and starts the
	 * default full name as prefix/shortName.
	 */
	protected String prefix = "Base";
	protected Session session; 

	
	/**
	 * Per-instance store of user-set names keyed by getCode(); since the code is cached, a later
	 * change to getName does not move these entries.
	 */
	private NameTranslator nameTranslator = new NameTranslator();
	/**
	 * Reset to null when the short name changes so it is rebuilt with the new short name.
	 */
	protected String fullDisplayName;
	private String code;
	/**
	 * Created on the first getOrderModel call and returned on every later call, so all callers
	 * share one list model.
	 */
	DefaultListModel lastPrices;
	
	private Date expiry;
	private Date lastTradeDate;

	protected SyntheticStrategyBase(Session session, String prefix){
		this.session = session;
		this.prefix = prefix;
	}
	
	@Override
	public void setShortDisplayName(String _shortDisplayName) {
		// Read before the translation is added so the event carries the previous name, which may
		// be the getDate fallback.
		String oldValue = getShortDisplayName();
		nameTranslator.addShortTranslation(getCode(), _shortDisplayName);
		// Without this reset, getFullDisplayName would keep the stale default. Example: prefix
		// "P", short name changed from "A" to "B": the next call builds "P/B".
		fullDisplayName = null;
		firePropertyChange("shortDisplayName", oldValue, _shortDisplayName);
	}
	@Override
	public void setFullDisplayName(String _fullDisplayName){
		// Fires no property change, unlike setShortDisplayName; a non-null value here takes
		// precedence over the prefix-based default.
		nameTranslator.addFullTranslation(getCode(), _fullDisplayName);
	}
	@Override
	public String getShortDisplayName() {
		String shortDisplayName = nameTranslator.getShortName(getCode());
		if(shortDisplayName == null){
			// With no translation the short name falls back to getDate, which returns getName.
			shortDisplayName = getDate();
		}
		return shortDisplayName;
	}
	@Override
	public String getFullDisplayName() {
		String customisedFullDisplayName = nameTranslator.getFullName(getCode());
		if(customisedFullDisplayName != null){
			return customisedFullDisplayName;
		}
		if(fullDisplayName == null){
			// Example: prefix "P" and short name "ABC" give "P/ABC", cached until
			// setShortDisplayName clears it.
			fullDisplayName = prefix + "/" + getShortDisplayName();
		}
		return fullDisplayName;
	}
	@Override
	public String getDate() {
		return getName();
	}
	public String getCFICode() {
		return "MXXXXX";
	}
	@Override
	public String getCode(){
		if(code == null){
			// Built once: name "ABC" with prefix "P" gives "ABC/P". The prefix comes last here but
			// first in the default full name.
			code = getName() + "/" + prefix;
		}
		return code;
	}
	public boolean isDrillable() {
		return true;
	}
	public boolean isCompound() {
		return true;
	}

	// overridden in sub-classes
	protected abstract int subclass_getFeature();
	
	@Override
	public Exchange getExchange() {
		return session.getDataSource().getExchangeById(subclass_getFeature());
	}
	@Override
	public Tradable.Type getTradableType() {
		return Tradable.Type.STRATEGY;
	}
	@Override
	public Contract getContractMonths() {
		return null;
	}
	@Override
	public Date getExpiryDate() {
		// earliest expiry among the legs, computed once
		if (expiry == null)
		{	
			// Legs with a null tradable or a null expiry are skipped. With no legs the
			// result stays null and the loop is retried on every call.
			for (Tradable t : new CollectionAdapter<Tradable>().getStrategyLegTradableIterable(this))
			{
				// compareTo > 0 means the cached date is later, so the leg's earlier date replaces
				// it. Equal dates keep the first found. Example: legs expiring on days 10 and 5
				// leave day 5.
				if (t != null && t.getExpiryDate() != null && (expiry == null || expiry.compareTo(t.getExpiryDate()) > 0))
					expiry = t.getExpiryDate();
			}
		}
		
		return expiry;
	}
	@Override
	public Date getLastTradeDate()
	{
		// earliest last trade date among the legs, computed once
		if (lastTradeDate == null)
		{
	        // A new adapter walks the legs on each scan. While no leg has a last trade date, the
	        // scan repeats on every call.
	        for (Tradable t : new CollectionAdapter<Tradable>().getStrategyLegTradableIterable(this))
			{
	            // Legs with a null tradable or a null last trade date are skipped.
	            if (t != null && t.getLastTradeDate() != null && (lastTradeDate == null || lastTradeDate.compareTo(t.getLastTradeDate()) > 0))
	            {
	                lastTradeDate = t.getLastTradeDate();
	            }
			}
		}
		
		return lastTradeDate;
	}

	@Override
	public int getSubscriptionCount() {
		return 0;
	}
	public Date getMarketStatusTimeStamp() {
		return null;
	}
	@Override
	public ListModel getBookModel(AbstractTradable2 acct) {
		return null;
	}
	@Override
	public void addAccountListener(PriceChangeListener pricelistener) {
	}
	@Override
	public void removeAccountListener(PriceChangeListener pricelistener) {
	}
	public void addBookListener(BookListener statusListener) {
	}
	public void removeBookListener(BookListener statusListener) {
	}
	@Override
	public void addAccountListener2(PriceChangeListener priceListener) {
	}
	@Override
	public void removeAccountListener2(PriceChangeListener priceListener) {
	}

	public BuyingPower getBuyingPower(TraderAccount account) {
		return null;
	}

	@Override
	public void addBookRequestListener(AbstractTradable2 traderAccount, PositionUpdateListener l) {
	}
	@Override
	public void removeBookRequestListener(AbstractTradable2 traderAccount, PositionUpdateListener l) {
	}
	@Override
	public double computeBookValue(AbstractTradable2 traderAccount, Price price, int volume) {
		return 0;
	}

	@Override
	public ListModel getOrderModel() {
		if (lastPrices == null)
			lastPrices = new DefaultListModel();
		return lastPrices;
	}
	
	@Override
	@Deprecated
	public Price getBookEntryByName(String priceString)
	{
		return session.getDataSource().getPrice(this, 0, priceString, false, false, -1);
	}

	@Override
	@Deprecated
	public Price getPriceFor(double value)
	{
		// Rounds to the nearest valid price, whereas the two-argument overload rounds by side.
		return session.getDataSource().getPrice(this, 0, value, false, false, -1,  RoundingMode.ROUND_NEAREST);
	}
	
	@Override
	public Price[] getBookEntries()
	{
		return new Price[0];
	}

	@Deprecated
	public Price getPriceFor(double value, boolean bid) {
		// Bids pass price type -2 and round down, offers pass -3 and round up. A value between
		// ticks therefore becomes the lower tick for a bid and the higher tick for an offer.
		int priceType = (bid) ? -2 : -3;
		return session.getDataSource().getPrice(this, 0, value, false, false, priceType, bid ? RoundingMode.ROUND_DOWN : RoundingMode.ROUND_UP);
	}
	
    @Override
    public String getIdentifier() {
      return null;
    }

    public void setNGHandler(String handler) {
    }
}
