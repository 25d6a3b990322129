/*
 * Base for exchanges that exist only inside the application, holding a list model of order types
 * and a name-sorted list model of tradables. Subclasses supply the name, the exchange kind and the
 * starting order types through initOrderTypes, which the constructor calls once. Lookups by type
 * code or display name scan the order type model, while display names, toString and the maturity
 * translator all derive from getName. Most other Exchange methods answer fixed values: active, no
 * commodities, empty ISO code, normal behaviour.
 */
package com.peltalor.api.exchange;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeField;
import com.peltalor.api.Market;
import com.peltalor.api.OrderType;
import com.peltalor.api.Strategy;
import com.peltalor.api.exchange.translator.MaturityTranslator;
import com.peltalor.api.exchange.translator.MaturityTranslatorFactory;
import com.peltalor.util.PropertyNotifier;
import com.peltalor.util.SortedListModel;

import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public abstract class SyntheticExchange extends PropertyNotifier implements Exchange {
	// List of tradables
	protected SortedListModel sortedTradables;
	/** List of known order types, can be overwritten */
	protected DefaultListModel orderTypes;

	public enum SyntheticExchangeType {
		PRISM,
		BEP;
	}

	/**
	 * Constructor for SyntheticExchange
	 */
	public SyntheticExchange() {
		// The model must exist before initOrderTypes runs, since subclasses add to it there; that
		// call happens during super construction, so subclass fields are not yet assigned and
		// subclass code must allow for that.
		orderTypes = new DefaultListModel();
		initOrderTypes();

		// Keeps tradables ordered by name, with unnamed ones sorting before named ones.
		sortedTradables = new SortedListModel(new Comparator<Strategy>() {

			@Override
			public int compare(Strategy o1, Strategy o2) {

				// Names are compared case-insensitively. With o1 named and o2 unnamed the result
				// is 1, and when only o1 is unnamed the result is -1.
				if (o1.getName() != null && o2.getName() != null) {
					return o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase());
				} else if (o1.getName() == null && o2.getName() == null) {
					return 0;
				} else  if (o2.getName() == null) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}

	public SortedListModel getSortedTradables() {
		return sortedTradables;
	}

	public DefaultListModel getOrderTypeModel() {
		return orderTypes;
	}

	@Override
	public OrderType getOrderType(int typecode) {
		// Returns the first entry whose id equals typecode, or null when none does; subclasses
		// remap codes before calling this.
		for (int i=0; i < orderTypes.getSize(); i++) {
			OrderType order = (OrderType) orderTypes.getElementAt(i);
			if (typecode == order.getOrderTypeId()) {
				return order;
			}
		}
		return null;
	}

	@Override
	public OrderType getOrderType(String fullname) {
		OrderType rtn = null;
		if (fullname != null) {
			// There is no break, so with duplicate display names the last match wins; a null name
			// or no match gives null.
			for (int i=0; i < orderTypes.getSize(); i++) {
				OrderType order = (OrderType) orderTypes.getElementAt(i);
				if (fullname.equals(order.getFullDisplayName())) {
					rtn = order;
				}
			}
		}
		return rtn;
	}

	/**
	 * Each synthetic exchange knows its own name
	 */
	@Override
	public abstract String getName();

	@Override
	public String getShortDisplayName() {
		return getName();
	}

	@Override
	public String getFullDisplayName() {
		return getName();
	}

	@Override
	public int compareTo(Object arg) {
		// Orders exchanges by name; this exchange sorts first against anything that is not an
		// Exchange, null included.
		int rtn = -1;
		if (arg instanceof Exchange) {
			rtn = getName().compareTo(((Exchange) arg).getName());
		}
		return rtn;
	}

	/**
	 * Each type of exchange has to supply its own order types
	 */
	protected abstract void initOrderTypes();

	/**
	 * Answer the kind of synthetic exchange, BEP or PRISM
	 */
	public abstract SyntheticExchangeType getExchangeType();

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean usesCommodities() {
		return false;
	}

	@Override
	public ListModel getCommodities() {
		return null;
	}

	@Override
	public Market getCommodity(String actualCode) {
		return null;
	}

	@Override
	public int getCommoditiesCount() {
		return 0;
	}

	@Override
	public int getConnectivityStatus() {
		return 3;
	}

	@Override
	public void addSyntheticOrderType(OrderType order) {
		// empty
	}

	@Override
	public ExchangeBehaviour getExchangeBehaviour() {
		return ExchangeBehaviour.NORMAL;
	}

	@Override
	public String getISOCode() {
		return "";
	}

	@Override
	public List<ExchangeField> getExtraOrderFields() {
		return null;
	}

	@Override
	public int getMinimumNumberOfDecimalsForAveragePrice() {
		return 0;
	}

	@Override
	public void subscribe(boolean bool) {}

	@Override
	public MaturityTranslator getMaturityTranslator() {
		// The translator is chosen from getName on every call, so the name must not be null.
		return MaturityTranslatorFactory.getInstance().translatorFor(getName());
	}

	@Override
	public String toString() {
		return getShortDisplayName();
	}

	@Override
	public ListModel getOrderTypes() {
		// Both ListModel views hand out the same live models the subclasses fill.
		return getOrderTypeModel();
	}

	@Override
	public ListModel getTradables() {
		return getSortedTradables();
	}
}
