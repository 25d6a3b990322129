/*
 * Registers listeners, keyed by exchange name, for connectivity status updates; each listener also
 * reports its own exchange and receives an integer status.
 */
package com.peltalor.api.common;

public interface ConnectivityStatusMgr {
	
	void addConnectivityListener(String usiExchangeName, ConnectivityStatusListener listener);
	
	void removeConnectivityListener(ConnectivityStatusListener listener);
	
	public static interface ConnectivityStatusListener {
		
		public String getExchangeName();
		
	    public void newConnectivityStatus(String usiExchange, int connectivityStatus);
	}

}
