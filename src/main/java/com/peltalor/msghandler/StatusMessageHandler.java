/*
 * Records the status of devices reported per exchange and forwards each status message to
 * listeners registered for that exchange. A listener added after statuses have arrived is
 * immediately sent every device already known for its exchange. Every method that touches the two
 * maps is synchronized on the handler, so listener callbacks run while that lock is held.
 */
package com.peltalor.msghandler;

import com.peltalor.api.common.ConnectivityStatusMgr;
import com.peltalor.msghandler.pricemsgs.StatusMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class StatusMessageHandler implements ConnectivityStatusMgr
{
    private static Logger logger = Logger.getLogger(StatusMessageHandler.class);
    /**
     * Maps exchange name to device name to Device.
     */
    private Map<String, Map<String, Device>> deviceStatuses = new HashMap<String, Map<String, Device>>();
    /**
     * Maps exchange name to its listeners, in registration order.
     */
    private Map<String, List<ConnectivityStatusListener>> statusListeners = new HashMap<String, List<ConnectivityStatusListener>>();


    @Override
    public synchronized void addConnectivityListener(String exchange, ConnectivityStatusListener listener)
    {
        List<ConnectivityStatusListener> eventListener = statusListeners.get(exchange);
        if (eventListener == null)
        {
            eventListener = new ArrayList<ConnectivityStatusListener>();
            statusListeners.put(exchange, eventListener);
        }
        // Adding the same listener twice makes it receive each status twice.
        eventListener.add(listener);

        Map<String, Device> existingDevices = deviceStatuses.get(exchange);
        if (existingDevices != null)
        {
            // Replays the known devices so a late listener starts with the current picture.
            for (Device device : existingDevices.values())
            {
                listener.newConnectivityStatus(device.getName(), device.getStatus());
            }
        }
    }

    @Override
    public synchronized void removeConnectivityListener(ConnectivityStatusListener listener)
    {
        // Removes the listener from every exchange; lists left empty stay in the map.
        for (List<ConnectivityStatusListener> listeners : statusListeners.values())
        {
            listeners.remove(listener);
        }
    }

    synchronized void handleConnectivityMessage(StatusMessage message)
    {
        // Blank or whitespace-only exchange names are treated the same as null.
        if (message.getExchange() == null || message.getExchange().trim().length() <= 0)
        {
            // messages without an exchange are ignored
            return;
        }
        // A new devices map is put into deviceStatuses, so newly seen exchanges are stored
        // for later listeners.
        Map<String, Device> devices = deviceStatuses.get(message.getExchange());
        if (devices == null)
        {
            devices = new HashMap<String, Device>();
            deviceStatuses.put(message.getExchange(), devices);
        }

        Device device = devices.get(message.getDeviceName());
        if (device == null)
        {
            // A Device is created only the first time a name appears for that exchange.
            device = new Device(message.getDeviceName(), message.getStatus());
        }
        devices.put(message.getDeviceName(), device);

        notifyListeners(message.getExchange(), device);
    }



    /**
     * Callers already hold the handler's lock; Java monitors are reentrant, so taking it again
     * here does not block.
     */
    private synchronized void notifyListeners(String exchange, Device device)
    {
        List<ConnectivityStatusListener> listeners = statusListeners.get(exchange);
        if (listeners != null)
        {
            for (ConnectivityStatusListener listener : listeners)
            {
                listener.newConnectivityStatus(device.getName(), device.getStatus());
            }
        }
    }

    /**
     * Pairs a device name with a status; neither can change after construction.
     */
    private class Device
    {
        private String name;
        private Integer status;

        public Device(String name, Integer status)
        {
            this.name = name;
            this.status = status;
        }

        public String getName()
        {
            return name;
        }

        public Integer getStatus()
        {
            return status;
        }
    }
}
