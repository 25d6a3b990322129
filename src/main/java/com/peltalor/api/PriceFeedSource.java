package com.peltalor.api;

import com.peltalor.util.EnvironmentType;
import com.peltalor.util.PropertyChangeSource;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A PriceFeedSource can be connected to a set of market data providers; these providers then use the PriceFeedSource
 * to publish their market data events (bids, asks, last prices, and so on).
 *
 *
 */
public interface 	PriceFeedSource	extends	PropertyChangeSource
{
	/**
	 *	The PriceFeedSource state change property.
	 */
    public static final String			LINKSTATE			= "LINKSTATE";
    
    /**
     * Connect using the specified settings
     *  
     * @param connections Array of connection settings to be used
     * @throws IOException
     */
    public void connect(ConnectionSettings[] connections) throws		IOException;
    
    /**
     * Set the environment
     * 
     * @param envType Environment type
     * @throws IllegalStateException
     * @throws IOException
     */
    public void setEnvironment(EnvironmentType envType) throws IllegalStateException, IOException;

    /**
     *    Start the PriceFeedSource source.
     */
    public void start();

    /**
     * @return the current state of the plant.
     */
    public int getState();

    /**
     * Send raw messages received to the specified stream.
     *
     * @param stream
     */
    public void	logTo(OutputStream  stream);

	/**
	 * Get the symbols that exist in this price feed.
	 *
	 * @return the symbols
	 */
	public String[] getSymbols();

	/**
	 * Get the count of active connections.
	 * 
	 * @return the count of active connections
	 */
	int getConnectionCount();
}
