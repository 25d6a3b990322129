package com.peltalor.api;

import com.peltalor.util.ProductType;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Structure into which calling applications can place ths parameters
 * controlling connection and login.<p>
 */
public class LoginParams
{
  /**
   * Public mutable fields with no validation. Unset fields keep Java defaults (null, 0, false),
   * except sendFlag, which starts as "N".
   */
  public ProductType productType;
  public static final boolean DEFAULT_STAS_SSL = false;
  public static final boolean DEFAULT_PDD_SSL = false;
  public static final int PULL_ALL_ORDERS = 0;
  public static final int LEAVE_ALL_ORDERS = 1;
  public static final int DEACTIVATE_ALL_ORDERS = 2;
  public List<String> accountNames;
  public ArrayList<String> exchangeNames;
  public String serverHost;
  public String username;
  public String password;
  public String clientId;
  public String sessionId;
  public String environment;
  public String locale; // User's locale.
  public String sendFlag = "N";
  public boolean useSsl;
  public boolean useProxy;
  public boolean autoLogon;
  public int port;
  public int timeout;
  public int retryCount;
  public int existingOrderPolicy;
  public int pollInterval;
  public String proxyHost = null;
  /**
   * Held as a string, unlike port, which is an int.
   */
  public String proxyPort = null;
  public String proxyUser = null;
  public boolean debug;
  public OutputStream logStream;
  public OutputStream errorStream;
  public OrderOrigin loggerSink = null;
  public String certificatePath = null;
  public boolean verbose;
  public String version;
  /** The STAS hosts to try in turn, each "host:port". */
  public List<String> addresses;
  public int heartbeatSeconds;
  public int receiveTimeoutSeconds;
  /** Where the orders of this login come from (manual, automated ...). */
  public OrderOrigin origin;
  /** Set when the login is a reconnection of a session that was logged in. */
  public boolean reconnecting;
  public String application;
  public String accountName;
  /** The STAS logon details beyond user and password; null when not given. */
  public String ssl;
  public String product;
  public String sessionType;
  public String sessionKey;
  public boolean recovery;
  public String brokerCode;
  public String routeId;
  public String routingCode;
}
