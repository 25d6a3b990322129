package com.peltalor.tools.amendcounter.model;

import com.peltalor.api.OrderStats;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * One row of the amend counter table, keyed by name; the counts stay null until a map holding that
 * counter arrives.
 */
public class AmendCounterRow {
	
	public static final String COPYRIGHT = "Copyright (c) Example Trading Software 2000-2005";
	
    private static Logger logger = Logger.getLogger(AmendCounterRow.class);
	
	/**
	 * Name of the exchange, system or backend.
	 */
	private String name;
	private String displayName;
	
	/**
	 * The number of place requests processed for this exchange (or group etc...)
	 */
	private Integer placeCount;
	
	/**
	 * The number of amend requests processed for this exchange (or group etc...)
	 */
	private Integer amendCount;
	
	/**
	 * The number of cancel requests processed for this exchange (or group etc...)
	 */
	private Integer cancelCount;
	
	/**
	 * The number of fill reports received from the exchange.
	 */
	private Integer fillCount;
	
	public AmendCounterRow(String name) {
		this.name = name;
		this.displayName = name;
	}
	
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return Returns the display Name
	 * 
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @return Returns the placeCount.
	 */
	public Integer getPlaceCount() {
		return placeCount;
	}
	/**
	 * @return Returns the amendCount.
	 */
	public Integer getAmendCount() {
		return amendCount;
	}
	/**
	 * @return Returns the cancelCount.
	 */
	public Integer getCancelCount() {
		return cancelCount;
	}
	/**
	 * @return Returns the fillCount.
	 */
	public Integer getFillCount() {
		return fillCount;
	}
	
	/**
	 * Rows are equal when their names match, whatever their counts, so a fresh row can be used to
	 * look up an existing one; hashCode is not overridden to match.
	 */
	public boolean equals(Object obj) {
		if(obj instanceof AmendCounterRow) {
			AmendCounterRow r = (AmendCounterRow)obj;
			return(name.equals(r.getName()));
		}
		return false;
	}
	/**
	 * Update all the counter values in one go.
	 */
	public void updateCounters(Map<OrderStats.CounterType, Integer> newCounts) {
		if(newCounts.containsKey(OrderStats.CounterType.PLACE_COUNTER)) {
			this.placeCount = newCounts.get(OrderStats.CounterType.PLACE_COUNTER);
		}
		if(newCounts.containsKey(OrderStats.CounterType.AMEND_COUNTER)) {
			this.amendCount = newCounts.get(OrderStats.CounterType.AMEND_COUNTER);
		}
		if(newCounts.containsKey(OrderStats.CounterType.CANCEL_COUNTER)) {
			this.cancelCount = newCounts.get(OrderStats.CounterType.CANCEL_COUNTER);
		}
		if(newCounts.containsKey(OrderStats.CounterType.FILL_COUNTER)) {
			this.fillCount = newCounts.get(OrderStats.CounterType.FILL_COUNTER);
		}
	}

}
