/*
 * Implements an Exchange named "MEL" that answers every query with fixed values and keeps no live
 * data. Its only order type is a "Limit" type built in the constructor, and both getOrderType
 * overloads return it whatever is asked for. Commodity queries return null or zero, and the
 * listener, subscribe and synthetic order type methods do nothing. The tradables list starts empty
 * and nothing in this class adds to it.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeField;
import com.peltalor.api.Market;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderType;
import com.peltalor.api.exchange.translator.MaturityTranslator;
import com.peltalor.api.exchange.translator.MaturityTranslatorFactory;

import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public class MelExchange implements Exchange {
	EESession session;
	/**
	 * Holds exactly one element after construction, so both getOrderType overloads can read index
	 * 0 without a bounds check.
	 */
	DefaultListModel orderTypes=new DefaultListModel();
	DefaultListModel commodityModel=new DefaultListModel();
	NamedObjectList tradables=new NamedObjectList(true,false);
	public MelExchange(EESession pSession)
	{
		session=pSession;
		// Built with id 2 and a single limit-price field, the same values MockExchange uses for
		// its "Limit" order type.
		orderTypes.addElement(new EEOrderType("Limit",this,2,new OrderPriceType[]{OrderPriceType.LIMIT_PRICE},1)); 
	}

	@Override
	public String getName() {
		return "MEL";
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
	public Market getCommodity(String pName) {
		return null;
	}

	@Override
	public int getCommoditiesCount() {
		return 0;
	}

	@Override
	public ListModel getTradables() {
		return tradables;
	}

	@Override
	public ListModel getOrderTypes() {
		return orderTypes;
	}

	@Override
	public OrderType getOrderType(int pOrderTypeId) {
		// The id is not compared; this overload and the name overload both return the single Limit
		// type at index 0.
		return (OrderType)orderTypes.getElementAt(0);
	}

	@Override
	public OrderType getOrderType(String pOrderTypeName) {
		return (OrderType)orderTypes.getElementAt(0);
	}

	@Override
	public int compareTo(Object arg0) {
		return 0;
	}

	@Override
	public String getShortDisplayName() {
		return "MEL";
	}

	@Override
	public String getFullDisplayName() {
		return "MEL";
	}

	@Override
	public int getConnectivityStatus() {
		// Returns the same fixed status value, 3, that MockExchange returns.
		return 3;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener arg0) {}

	@Override
	public void addPropertyChangeListener(String arg0, PropertyChangeListener arg1) {}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener arg0) {}

	@Override
	public void removePropertyChangeListener(String arg0, PropertyChangeListener arg1) {}

	@Override
	public void addSyntheticOrderType(OrderType orderType) {
		
	}

	@Override
	public Exchange.ExchangeBehaviour getExchangeBehaviour() {
		return Exchange.ExchangeBehaviour.NORMAL;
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
	public String getISOCode() {
		return "";
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public void subscribe(boolean pTrue) {
		
	}

	@Override
	public MaturityTranslator getMaturityTranslator() {
		// The translator is looked up by getName(), so the key passed to the factory is "MEL".
		return MaturityTranslatorFactory.getInstance().translatorFor(getName());
	}

	@Override
	public List<Market> getCommoditiesForCode(String commodityPrefix) {
		return null;
	}

	@Override
	public ListModel getCommodities(boolean includeEmptyCommodities) {
		return null;
	}

}
