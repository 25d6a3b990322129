/*
 * A commodity-backed test tradable that adds a code string, a delivery month and year, and an
 * overridable display name to TestTradable. Securities are ordered by commodity, then by expiry
 * date, then by code, and compareTo reuses compareWith so the two always agree. Setting a display
 * name also updates the session's TestRefDataManager, so that manager must be the session's data
 * source. The subscription, depth and block-trade methods accept calls and do nothing.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.CommodityTradable;
import com.peltalor.api.Contract;
import com.peltalor.api.Side;
import com.peltalor.api.StatusListener;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.QuoteEntry;

import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.List;

abstract class PrismSecurity extends TestTradable implements CommodityTradable 
{
	protected int deliveryYear;
	protected int deliveryMonth;
	private String code;
	private String displayName = null;

	public PrismSecurity(String name, TestSession session) {
		super(name, session);
	}

	public String getSymbol2() {
		return code;
	}

	/**
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * The argument is cast to CommodityTradable, so any other Tradable raises ClassCastException.
	 * Commodities are compared first. On a tie, expiry dates decide only when both are non-null,
	 * and any tie left after that falls to the code string. So for two securities of one commodity
	 * that both have dates, the earlier expiry sorts first.
	 */
	public int compareWith(Tradable navigableTradable) {
        CommodityTradable otherTradable = (CommodityTradable) navigableTradable;
        
        if (navigableTradable == this)
            return 0;
        int diffInt = getCommodity2().compareTo(otherTradable
                .getCommodity2());
        if (diffInt == 0) {
            Date date1 = getExpiryDate();
            Date date2 = otherTradable.getExpiryDate();
            if (date1 != null && date2 != null)
                diffInt = date1.compareTo(date2);
        }
        if (diffInt == 0)
            diffInt = getSymbol2().compareTo(otherTradable.getSymbol2());
        return diffInt;
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {

	}

	/**
	 * Until setFullDisplayName stores a name, the result is rebuilt on every call as commodity
	 * name, slash, short name. A commodity shown as X with a short name Y gives "X/Y". The
	 * exchange-names setting chooses whether the commodity's full or short name is used.
	 */
	public String getFullDisplayName() {
		if (displayName == null)
		{
			if (session.getDataSource().isShowExchangeNames())
			{
				return getCommodity2().getFullDisplayName() +"/" + getShortDisplayName();
			}
			else
			{
				return getCommodity2().getShortDisplayName() +"/" + getShortDisplayName();
			}
		}
		else
		{
		return displayName;
		}
	}

	public void setFullDisplayName(String fullDisplayName) {
		// Read before the assignment below, because afterwards getFullDisplayName would return the
		// new name and the old registry key would be lost.
		String key = getFullDisplayName();
		this.displayName = fullDisplayName;
		TestRefDataManager testSupport = (TestRefDataManager) this.session.getDataSource();
		testSupport.setFullName(this.getExchangeCode(), fullDisplayName);
		// Re-keys this tradable in the reference data from its old name to the new one.
		testSupport.replaceTradable(fullDisplayName, key, this);
	}

	public void addPropertyChangeListener(String propName, java.beans.PropertyChangeListener l)
	{
		
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {

	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		
	}

	public String getExchangeCode() {
		return getRawName();
	}

	public Date getExpiries() {
		return null;
	}

	/**
	 * A new delivery month is built on every call from the two protected delivery fields, so the
	 * commodity must be a TestCommodity.
	 */
	public Contract getContractMonths() {
		return new TestDeliveryMonth((TestCommodity) getCommodity2(),  deliveryMonth, deliveryYear);
	}

	public void publishBlockTrade(BlockTradeVolume blockTradeVolume) {}

	public void subscribeOne(Side side1, String execId, int depth, QuoteEntry quote5) {}

	public void subscribeWithLimit(Side direction, String exec, int depth, int quote5, String countryCode) {}

	public void unsubscribeWithLimit(Side direction, String exec, int depth, int quote5, String countryCode)
	{
	}

	public void subscribeAll(Side direction, String executionId, List<QuoteEntry> entries) {}

	public void cancelSubscription(Side direction, String execId, int depth) {}

	public void clearSubscriptions(Side oid) {}

	public QuoteEntry getPrice5(Side direction, int level) {
		return null;
	}

	public void addDepthListener(StatusListener depthListener) {}

	public void removeDepthListener(StatusListener depthListener) {}
	
	public int compareTo(Tradable obj) {
		return this.compareWith(obj);
	}
	
}
