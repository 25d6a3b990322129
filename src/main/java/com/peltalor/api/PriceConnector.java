package com.peltalor.api;

import com.peltalor.util.EnvironmentType;
import com.peltalor.util.PropertyChangeSource;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This interface is for PriceServer connectors.
 */
public interface PriceConnector extends PropertyChangeSource {

    /**
     * This is the property name used for link state changes from this PropertyChangeSource.
     * Listeners match on this exact string, so it must not change.
     */
    public static final String LINKSTATE = "LINKSTATE";

    /**
     * This method sets up a connection to a Price Server.
     * Note that this method must be implemented by a connector only if 
     * its getAddresses method returns null.
     * @param serverDetails - Hosts and Port pairs that the Price server may connect to.
     */
    public void setupConnection(PriceServerDetails[] serverDetails) throws IOException;

    /**
     * This method connects to a Price server in a specified environment.  If the environment is not applicable 
     * to the connector, it is automatically ignored.
     * 
     * This method will attempt to connect to any address specified in the array of PriceServerDetails
     * configured for the specified environment.  If the environment parameter is null, the method will attempt
     * to connect to the production environment if it exists.  If no production address is available, further
     * addresses will be attempted in an undetermined order, but the network order wil be preserved.  This
     * implementation detail may be different for different connections.
     * 
     * @param environment - estblish the connection for a non-production environment
     * @throws IllegalStateException if the environment is not one of the known values.
     */
    public void connect(EnvironmentType environment) throws IllegalStateException, IOException;
    

    /**
     * This method discconnects from a Price Server.
     */
    public void disconnect();
    
    /**
     * This method returns the link state of the connection
     * Allowed values:
     * - {@link com.peltalor.util.ChannelLinkState#STATE_DETAIL_ON}
     * - {@link com.peltalor.util.ChannelLinkState#STATE_DETAIL_OFF}
     * - {@link com.peltalor.util.ChannelLinkState#STATE_DETAIL_RECOVERY}
     * @return link state
     */
    public int getLinkState();
    
    /**
     * This method sets the location of the log file.   
     */
    public void setLogFile(OutputStream out);
    
    
    /**
     * Method to get a string array of the PriceServer addresses which have been
     * passed to this connector class.
     * This is used by the AutoTraderMT class to assemble the price server address string.
     * 
     * If this method returns null, the method will be ignored and can be omitted
     * in the implementation.
     * 
     * @return a string array of the addresses.
     */
    public String[] getAddresses();
    
    
    /**
     * Method to get the index of the Price Server address which the PriceServer is
     * currently connected to.
     * The given index must be relative to the string array returned by the
     * getAddresses() method.
     */
    public int getCurrentAddressIndex();

}
