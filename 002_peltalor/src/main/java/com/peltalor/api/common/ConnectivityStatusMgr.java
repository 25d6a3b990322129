/*
 * Lets listeners register per market to get integer connectivity statuses, and each listener
 * reports an exchange name.
 */
package com.peltalor.api.common;

public interface ConnectivityStatusMgr {

    public static interface ConnectivityStatusListener {
        void newConnectivityStatus(String market, int status);

        String getExchangeName();
    }


    void registerListener(String market, final ConnectivityStatusListener listener);
}
