package com.peltalor.api;

import com.peltalor.util.ProductType;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This data structure contains all the fields needed to start a session.
 * It is a simple struct that does not provide for anything but keeping the values.
 */
public class StartupParams {

	public final static boolean DEFAULT_STAS_SSL = false;			// Enable SSL? (Default value)
	public final static boolean DEFAULT_PDD_SSL = false;			// SSL for price dedupe daemon? (Default value)

	public ProductType type;								// The type of application,e.g. TRADER / OE
	/**
	 * Values for disconnectMode, with 0 to 2 in the same order as the list in its comment.
	 */
	public final static int		PULL_ALL_ORDERS         = 0;			// Pull all working order
	public final static int		LEAVE_ALL_ORDERS        = 1;			// Leaves all working order
	public final static int		DEACTIVATE_ALL_ORDERS   = 2;			// Deactivate all order

	/**
	 * Public mutable fields; nothing is checked when they are assigned.
	 */
	public List<String>			servers;							// the patserver(s) to connect to
	public ArrayList<String>	reportServers;						// the report servers to connect to
	public String				userName;								// the login
	public String				password;		                        // the cleartext password
	public String				oneTimePassword;		                // the one time password
	public String				newPassword;						// the new cleartext password, if not null
	public String				applicationID;
	public String				applicationVersion;
	/**
	 * Spelled as it stands; "Y" means global trading and anything else does not.
	 */
	public String				continiousTrading;					// Y for global trading, N for everything else
	public String				optionRange 			= "N";			// if option chains are requested, this is the range
	public boolean 				useSecureConnection; 				// use SSL ?
	public boolean 				usePddSecureConnection; 			// use SSL for price dedupe daemon ?
	public boolean     			useKeepAlives;        				// Whether to send keep-alive packets

	public int         			handshakeInterval;    				// Normal secondes between handshakes
	public int         			handshakeTimeout;     				// Millisecondes to wait before re-sending handshakes
	public int         			hostReconnectionInterval;			// Secondes between reconnection attempts
	public int         			pddHandshakeInterval; 				// Same for price dedupe daemon...
	public int         			pddHandshakeTimeout;
	public int         			pddReconnectionInterval;

	/**
	 * How the API thinks the customer wants disconnects to be treated:
	 *  0: Send an order delete for any outstanding orders
	 *  1: Leave orders on exchange
	 *  2: Set orders as OutOfBand
	 */
	public int         			disconnectMode;

	/**
	 * Several certificates are joined by the '~' character.
	 */
	public String loginCerts = null; 		// Certificates for SSL authentication eparated by ~
	public String pddCert = null; 			// Certificate for Price Dedupe
	public String loginClientAuth = null;	// flag for whether client authentication is required

	public boolean				reportsRequested;		            // Whether the reports server is to be used

	public OutputStream stasLog; 		// stas.log file to write to, if log is enabled
	public OutputStream priceLog; 		// price.log file to write to, if log is enabled

	public Apim apim = null;				// the APIM instance
	public String senderLocationID = null;	// the SenderLocationID
	public boolean isGateway;
	public String	licence;

	public String senderCompId;
	public String targetCompId;

}
