/*
 * Callback with no arguments or result that triggers a data fetch.
 */
package com.peltalor.api.prism;

public interface DataFetcher {
	public void fetchData(); 
}
