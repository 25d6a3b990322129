/*
 * Abstract base for compound strategy tradables; it fires property-change events through
 * PropertyNotifier. Display names are looked up in a NameTranslator keyed by getFullKey, which
 * joins getName and baseName with a slash. When the translator has no entry, the short name falls
 * back to the symbol and the full name to baseName joined with the short name. The expiry values
 * are computed on first request over the legs that LegCollector gathers and are then cached.
 * Subclasses provide getName and getExchangeIndex, and price lookups go to the session's data
 * source.
 */
package com.peltalor.core.common.a;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.BookListener;
import com.peltalor.api.Contract;
import com.peltalor.api.Exchange;
import com.peltalor.api.PositionUpdateListener;
import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Session;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.NameTranslator;
import com.peltalor.core.common.LegCollector;
import com.peltalor.util.PropertyNotifier;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public abstract class BaseStrategy extends PropertyNotifier implements Strategy {
	/**
	 * Replaced by the constructor argument; used in the full key and in the default full display
	 * name.
	 */
	protected String baseName = "Base";
	protected Session session;
	private NameTranslator nameTranslator = new NameTranslator();
	protected String fullDisplayName;
	/**
	 * Built on the first getFullKey call and cached, so later changes to getName or baseName do
	 * not change it.
	 */
	private String fullKey;
	/**
	 * Created on the first getOrderModel call; that same instance is returned afterwards.
	 */
	DefaultListModel listModel;
	/**
	 * Caches the result of getExpiryDate; while it is null, the legs are scanned again on the next
	 * call.
	 */
	private Date startDate;
	private Date endDate;


	protected BaseStrategy(Session session, String baseName) {
		super();
		this.session = session;
		this.baseName = baseName;
	}

	/**
	 * Reads the old name before storing the new one so that the event carries both values. It
	 * clears the cached full display name because that value embeds the short name.
	 */
	@Override
	public void setShortDisplayName(String name) {
		String oldName = getShortDisplayName();
		nameTranslator.setShortName(getFullKey(), name);
		fullDisplayName = null;
		firePropertyChange("shortDisplayName", oldName, name);
	}

	/**
	 * Fires no event and leaves the cached full display name alone; getFullDisplayName still shows
	 * the new value because it checks the translator first.
	 */
	@Override
	public void setFullDisplayName(String name) {
		nameTranslator.setFullName(getFullKey(), name);
	}

	@Override
	public String getShortDisplayName() {
		// For example, with getName "ABC", baseName "Base" and no translator entries, the key is
		// "ABC/Base" and the result is "ABC".
		String result = nameTranslator.getShortName(getFullKey());
		if (result == null) {
			result = getSymbol2();

		}
		return result;
	}
	@Override
	public String getFullDisplayName() {
		// A translator entry wins over the cached value. With the example above, the fallback is
		// "Base/ABC", and it is rebuilt only after setShortDisplayName clears it.
		String result = nameTranslator.getFullName(getFullKey());
		if (result != null) {
			return result;
		}
		if (fullDisplayName == null) {
			fullDisplayName = baseName + "/" + getShortDisplayName();
		}
		return fullDisplayName;
	}

	@Override
	public String getSymbol2() {
		return getName();
	}

	public String getFullKey() {
		if (fullKey == null) {
			fullKey = getName() + "/" + this.baseName;
		}
		return fullKey;
	}

	@Override
	public boolean isCompound() {
		return true;
	}

	/**
	 * Read on every getExchange call and passed to the session's data source.
	 */
	protected abstract int getExchangeIndex();


	@Override
	public Exchange getExchange() {
		return session.getDataSource().getExchangeById(getExchangeIndex());
	}
	@Override
	public Type getTradableType() {
		return Type.STRATEGY;
	}

	@Override
	public Contract getContractMonths() {
		return null;
	}
	@Override
	public Date getExpiryDate() {
		// earliest expiry date over all legs, computed once
		if (startDate == null) {
			// Each leg must have a tradable, because it is used without a null check. A leg is
			// skipped when the current earliest date is on or before its date. For example, legs
			// dated March, January and February give March, then January, and February is skipped.
			Set<StrategyLeg> set=new LegCollector<StrategyLeg>().collect(this);
			for (Iterator<StrategyLeg> iterator = set.iterator(); iterator.hasNext();) {
				StrategyLeg leg = iterator.next();
				Tradable tradable = leg.getTradable();
				if (startDate != null && startDate.compareTo(tradable.getExpiryDate()) <= 0) {
					continue;
				}
				startDate = tradable.getExpiryDate();
			}
		}
		return startDate;
	}

	@Override
	public Date getExpiries() {
		// earliest value over all legs that have a tradable, computed once
		if (endDate == null) {
			Set<StrategyLeg> set=new LegCollector<StrategyLeg>().collect(this);
			for (Iterator<StrategyLeg> iterator = set.iterator(); iterator.hasNext();) {
				StrategyLeg leg = iterator.next();
				Tradable tradable = leg.getTradable();
				if (tradable != null) {
					// A missing, later or equal value is skipped, so endDate ends as the minimum over
					// legs with a tradable and a value.
					Date expiries = tradable.getExpiries();
					if (expiries == null || endDate != null && endDate.compareTo(expiries) <= 0) {
						continue;
					}
					endDate = expiries;
				}
			}
		}
		return endDate;
	}
	@Override
	public int getSubscriptionCount() {
		return 0;
	}

	@Override
	public ListModel getBookModel(AbstractTradable2 abstractTradable2) {
		return null;
	}

    public void addBookListener(BookListener gridListener) {
    }

    public void removeBookListener(BookListener gridListener) {
    }

	@Override
	public void addAccountListener(PriceChangeListener listener) {
	}

    @Override
    public void removeAccountListener(PriceChangeListener listener) {
    }

    @Override
    public void addAccountListener2(PriceChangeListener listener) {
    }

    @Override
    public void removeAccountListener2(PriceChangeListener listener) {
    }

    @Override
    public void addBookRequestListener(AbstractTradable2 id, PositionUpdateListener listener) {
    }


    @Override
	public void removeBookRequestListener(AbstractTradable2 id, PositionUpdateListener listener) {
	}

	@Override
	public double computeBookValue(AbstractTradable2 id, Price price, int changeAccount) {
		return 0;
	}

	@Override
	public ListModel getOrderModel() {
		// Created on the first call, so every caller gets the same model instance.
		if (listModel == null) {
			listModel = new DefaultListModel();
		}
		return listModel;
	}

	@Override
	@Deprecated
	public Price getBookEntryByName(String digest) {
		// Passes this strategy and fixed arguments together with the digest to the data source;
		// the lookup is made on each call and not cached.
		return session.getDataSource().getPrice(this, 0, digest, false, false, -1);
	}

	@Override
	@Deprecated
	public Price getBookEntryByPrice(double price) {
		// Same lookup by numeric price, using nearest rounding.
		return session.getDataSource().getPrice(this, 0, price, false, false, -1, RoundingMode.ROUND_NEAREST);
	}

	@Override
	public Price[] getBookEntries() {
		// A new empty array rather than null.
		return new Price[]{};
	}

	@Override
	public String getIdentifier() { return null; }
}
