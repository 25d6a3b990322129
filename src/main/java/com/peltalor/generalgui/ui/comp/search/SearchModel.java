/*
 * Holds the current exchange, commodity and contract-date text of a search. Each setter fires its
 * own named property with the old and new value. The property listener support is created lazily
 * when the first listener is added.
 */
package com.peltalor.generalgui.ui.comp.search;

import com.peltalor.util.PropertyChangeSource;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class SearchModel implements PropertyChangeSource {

	public static final String EXCHANGE_UPDATED = "exchangeUpdated";
	/**
	 * The widgets compare these names case-insensitively.
	 */
	public static final String COMMODITY_UPDATED = "commodityUpdate";
	public static final String CONTRACT_DATE_UPDATED = "contractDateUpdated";

	private PropertyChangeSupport propertyChangeSupport;

	private String exchange, commodity, contractDate;

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String _newExchange) {
		String _old = this.exchange;
		this.exchange = _newExchange;
		// The event is fired after the assignment, so a listener that calls getExchange sees the
		// new value.
		fireChange(EXCHANGE_UPDATED, _old, this.exchange);
	}

	public String getCommodity() {
		return commodity;
	}

	public void setCommodity(String _newCommodity) {
		String _old = this.commodity;
		this.commodity = _newCommodity;
		fireChange(COMMODITY_UPDATED, _old, this.commodity);
	}

	public String getContractDate() {
		return contractDate;
	}

	public void setContractDate(String _newContractDate) {
		String _old = this.contractDate;
		this.contractDate = _newContractDate;
		fireChange(CONTRACT_DATE_UPDATED, _old, this.contractDate);
	}

	/**
	 * True when any of the three fields has non-blank text; e.g. only contractDate " Z " gives
	 * true, while all null or all spaces give false.
	 */
	public boolean hasSelection(){
		boolean selection = this.getExchange() != null
				&& this.getExchange().trim().length()>0;
		selection = selection
				|| (this.getCommodity() != null && this.getCommodity().trim()
						.length() > 0);
		selection = selection
				|| (this.getContractDate() != null && this.getContractDate()
						.trim().length() > 0);
		return selection;
	}

	//JavaBeans methods

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Created on first add; a remove before any add does nothing.
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(property, listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (propertyChangeSupport != null) {
			propertyChangeSupport.removePropertyChangeListener(listener);
		}
	}

	@Override
	public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
		if (propertyChangeSupport != null) {
			propertyChangeSupport.removePropertyChangeListener(property, listener);
		}
	}

	/**
	 * Nothing is fired until a listener exists. PropertyChangeSupport skips the event when old and
	 * new are equal and non-null, which stops a widget's reselect-and-set round trip from
	 * repeating.
	 */
	protected void fireChange(String property, Object oldVal, Object newVal) {
		if (propertyChangeSupport != null)
			propertyChangeSupport.firePropertyChange(property, oldVal, newVal);
	}



}
