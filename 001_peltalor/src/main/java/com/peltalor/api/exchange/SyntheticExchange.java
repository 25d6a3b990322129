/*
 * Base for exchanges whose name, synthetic type and order types come from subclasses. It keeps the
 * order types in a list model and the tradables in a list model ordered by name. Order-type
 * lookups scan that model. The display names and string form all reduce to getName, and getName
 * also picks the maturity translator. The commodity, strategy and extra-field queries return fixed
 * empty, zero, false or null answers.
 */
package com.peltalor.api.exchange;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExtraOrderField;
import com.peltalor.api.OrderType;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.exchange.translator.IMaturityTranslator;
import com.peltalor.api.exchange.translator.MaturityTranslatorFactory;
import com.peltalor.util.OrderedListModel;
import com.peltalor.util.PropertyChangeSupportEx;

import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public abstract class SyntheticExchange extends PropertyChangeSupportEx implements Exchange
{
	public enum SyntheticExchangeType
	{
		PRISM,
		BEP
	}
	
	/**
	 * Filled by initialiseOrderTypes during construction; both lookups cast each element to
	 * OrderType, so only OrderType instances may be added.
	 */
	protected DefaultListModel orderTypes = new DefaultListModel();
	protected OrderedListModel tradables;
	
	public SyntheticExchange()
	{
		// Runs before any subclass constructor body, so subclass fields are still unset. It also
		// runs before tradables is assigned, so an override must not touch tradables.
		initialiseOrderTypes();
		// Orders strategies by comparing upper-cased names, so "abc" and "ABD" compare as "ABC"
		// before "ABD". A null name sorts before any non-null name, and two null names are equal.
		tradables = new OrderedListModel(new Comparator<Strategy>() {
			@Override
			public int compare(Strategy o1, Strategy o2)
			{
				if ((o1.getName() != null) && (o2.getName() != null))
					return (o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase()));
				else if ((o1.getName() == null) && (o2.getName() == null))
					return 0;
				else if (o2.getName() == null)
					return 1;
				else
					return -1;
			}});
	}
	
	@Override
	public OrderedListModel getTradables()
	{
		return tradables;
	}
	
	@Override
	public DefaultListModel getOrderTypes()
	{
		return orderTypes;
	}

	@Override
	public OrderType getOrderType(int orderType)
	{
		// Returns the first order type whose id matches, or null when none does.
		for (int i = 0; i < orderTypes.getSize(); i++)
		{
			OrderType ot = (OrderType) orderTypes.getElementAt(i);
			if (orderType == ot.getOrderTypeId())
				return ot;
		}
		return null;
	}

	@Override
	public OrderType getOrderType(String name)
	{
		OrderType orderType = null;
		
		if (name != null)
		{
			// Keeps scanning after a match, so with duplicate display names the last match wins; a
			// null name or no match yields null.
			for (int i = 0; i < orderTypes.getSize(); i++)
			{
				OrderType ot = (OrderType) orderTypes.getElementAt(i);
				if (name.equals(ot.getFullDisplayName()))
					orderType = ot;
			}
		}
		
		return orderType;
	}

	@Override
	public int getOrderTypesCount()
	{
		return orderTypes.getSize();
	}

	@Override
	public abstract String getName();

	@Override
	public String getShortDisplayName()
	{
		return getName();
	}

	@Override
	public String getFullDisplayName()
	{
		return getName();
	}
	
	@Override
	public int compareTo(Object o)
	{
		// Anything that is not an Exchange, including null, compares as less; exchanges are
		// ordered by case-sensitive comparison of their names.
		int result = -1;
		
		if (o instanceof Exchange)
			result = getName().compareTo(((Exchange)o).getName());
		
		return result;
	}
	
	protected abstract void initialiseOrderTypes();
	
	public abstract SyntheticExchangeType getSyntheticExchangeType();

	@Override
	public boolean isActive()
	{
		return true;
	}

	@Override
	public boolean usesCommodities()
	{
		return false;
	}

	@Override
	public ListModel getCommodities()
	{
		return null;
	}

	@Override
	public Commodity getCommodity(String name)
	{
		return null;
	}

	@Override
	public int getCommoditiesCount()
	{
		return 0;
	}

	@Override
	public int getConnectivityStatus()
	{
		return 3;
	}

	@Override
	public void addSyntheticOrderType(OrderType syntheticOrderType)
	{
		
	}

	@Override
	public ExchangeBehaviour getExchangeBehaviour()
	{
		return ExchangeBehaviour.NORMAL;
	}

	@Override
	public int[] getStrategyByCategory(Strategy.StrategyCategory category, boolean forCreation)
	{
		return new int[0];
	}

	@Override
	public int[] getPossibleStrategies(List<Tradable> legs)
	{
		return null;
	}

	@Override
	public int[] getStrategyVariableLegs()
	{
		return new int[0];
	}

	@Override
	public String getISOCode()
	{
		return "";
	}

	@Override
	public List<ExtraOrderField> getExtraOrderFields()
	{
		return null;
	}

	@Override
	public int getMinimumNumberOfDecimalsForAveragePrice()
	{
		return 0;
	}

	@Override
	public void subscribe(boolean subscribe)
	{
		
	}

	@Override
	public IMaturityTranslator getMaturityTranslator() {
		// The translator follows from getName, so an exchange whose name is in the factory's
		// short-code list gets codes such as "K9" converted to year and month.
		return MaturityTranslatorFactory.getFactory().getMaturityTranslator(getName());
	}

	@Override
	public String toString() {
		return getShortDisplayName();
	}
}
