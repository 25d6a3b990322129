/*
 * A singleton that owns the embedded Jetty server, the registry of logged-in clients keyed by
 * session id, and a per-second order limit. start validates its arguments and builds a Jetty
 * server with one ProMarkServlet at /promarkservlet. It hands the solvers and idle timeout to that
 * servlet through servlet context attributes. stop shuts the server down and disposes every
 * registered client. The servlet adds clients on login, and its cleaner thread removes idle ones.
 * Client-count and running-state changes reach listeners as property change events on the AWT
 * event thread.
 */
package com.peltalor.tools.ws.webserver;

import com.peltalor.tools.ws.services.client.ProMarkClient;
import com.peltalor.util.PropertyChangeSource;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

import org.mortbay.http.HttpContext;
import org.mortbay.http.SocketListener;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.ServletHandler;
import org.mortbay.util.LifeCycleEvent;
import org.mortbay.util.LifeCycleListener;

/**
 * This class is the singleton that handles the lifecycle of the embedded Jetty server.
 *
 * Property changes fired by the Jetty server
 * (e.g. indicating the server has started) are passed to the AWT event thread
 * before they are actually fired.
 */
public final class ProMarkServer implements PropertyChangeSource, LifeCycleListener
{

  /**
   * These are the servlet context attribute keys; ProMarkServlet.registerSolvers reads SOLVERS and
   * TIMEOUT back under the same names.
   */
  static final String SOLVERS = "SOLVERS";
  static final String TIMEOUT = "TIMEOUT";
  static final String IS_SESSION_REQ = "IS_SESSION_REQ";

  /**
   * Servlet request threads and the memory cleaner thread both add and remove entries, which is
   * why a concurrent map is used.
   */
  private ConcurrentHashMap<String, ProMarkClient> clients = new ConcurrentHashMap<String, ProMarkClient>();
  private PropertyChangeSupport changeSupport;

  public static final String CLIENT_COUNT = "ClientCount";
  public static final String SERVER_RUNNING = "ServerRunning";

  /**
   * This is null before the first start and after stop; isRunning, getClientCount and stop use
   * null to mean no server.
   */
  private static org.mortbay.jetty.Server server;

  private static ProMarkServer theOnlyOne;
  /**
   * start sets this, and allowOrder compares against it.
   */
  private static int maximumOrderLimit;   // per second

  /**
   * This is the state of the fixed one-second window used by allowOrder. The start time begins at
   * 0, so the first call always opens a fresh window.
   */
  private long windowStartMillis;
  private int ordersInWindow;

  /** Creates a new instance of ProMarkServer */
  private ProMarkServer()
  {
  }

  /**
   * The support object is created lazily, on first listener registration or first event.
   */
  private PropertyChangeSupport getChangeSupport()
  {
    if (changeSupport == null) {
      changeSupport = new PropertyChangeSupport(this);
    }
    return changeSupport;
  }

  /**
   * The single instance is created on the first call and returned on every later one.
   */
  public static ProMarkServer getInstance()
  {
    if (theOnlyOne == null) {
      theOnlyOne = new ProMarkServer();
    }
    return theOnlyOne;
  }

  /**
   * The timeout is -1 to disable idle-client removal, or at least 5000 otherwise.
   * maximumOrderLimit must be positive. Calling start while the server runs throws
   * IllegalStateException.
   */
  public void start(int port,
                    XSolver[] solvers,
                    int timeout,
                    int maximumOrderLimit)
  {

    if (isRunning()) {
      throw new IllegalStateException("ProMarkServer is running");
    }

    if (port < 0) {
      throw new IllegalArgumentException("Invalid port " + port);
    }

    if (solvers == null) {
      throw new IllegalArgumentException("null array of Solvers");
    }

    if (solvers.length == 0) {
      throw new IllegalArgumentException("Array of Solvers is null");
    }

    // check nulls
    if (Arrays.asList(solvers).contains(null)) {
      throw new IllegalArgumentException("null element in array of client");
    }

    // For example, 3000 is rejected, while -1 and 5000 are both accepted.
    if (timeout !=-1 && timeout < 5 * 1000) {
      throw new IllegalArgumentException("Unrealistic timeout " + timeout);
    }

    if (maximumOrderLimit <= 0) {
      throw new IllegalArgumentException(
          "Invalid maximum limit for orders/sec" +
          maximumOrderLimit);
    }

    ProMarkServer.maximumOrderLimit = maximumOrderLimit;

    // A non-null server that is not running, for example after a failed start, is detached so that
    // its lifecycle events stop firing SERVER_RUNNING.
    if (server != null) {
      server.removeEventListener(this);
    }

    server = new Server();
    SocketListener listener = new SocketListener();
    listener.setPort(port);
    server.addListener(listener);


    ServletHandler servletHandler = new ServletHandler();


    // The listener is registered before start() so that lifeCycleStarted reports the server as
    // running.
    server.addEventListener(this);

    // These attributes must be in place before the servlet's init runs. The timeout is autoboxed
    // to Integer here, and registerSolvers unboxes it.
    servletHandler.getServletContext().setAttribute(SOLVERS, solvers);
    servletHandler.getServletContext().setAttribute(TIMEOUT, timeout);

    servletHandler.addServlet("name", "/promarkservlet",
                              ProMarkServlet.class.getName());

    HttpContext httpContext = new HttpContext();
    httpContext.setContextPath("/");

    httpContext.addHandler(servletHandler);

    server.addContext(httpContext);

    try {
      // Jetty's checked start exception is rethrown unchecked.
      server.start();
    }
    catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  public boolean isRunning()
  {
    if (server == null) {
      return false;
    }

    // We assume that the listener has really started on the designated port,
    // but that is somewhat brittle.
    return server.isStarted();

  }

  public int getClientCount()
  {
    // With no server, the count is 0 even if the map were not yet empty.
    if (server == null) {
      return 0;
    }

    return clients.size();
  }

  public void stop()
  {

    if (server == null) {
      throw new IllegalStateException("PromarkServer is not running");
    }

    try {
      server.stop();
    }
    catch (InterruptedException ex) {
      throw new RuntimeException(ex);
    }

    // The field is cleared before the clients are removed, so isRunning already reports false
    // while the clients are disposed.
    server = null;

    // Removing entries while iterating is allowed on a ConcurrentHashMap. Each removeClient call
    // disposes one client and fires its own CLIENT_COUNT change.
    for (java.util.Iterator iter = clients.values().iterator(); iter.hasNext(); ) {
      ProMarkClient client = (ProMarkClient) iter.next();
      removeClient(client.getSessionId());
    }

  }

  public ProMarkClient getClient(String sessionId)
  {
    return clients.get(sessionId);
  }

  public void addClient(ProMarkClient newClient)
  {
    // A duplicate session id replaces the stored client, so the old and new counts are equal and
    // PropertyChangeSupport fires no event.
    int old = clients.size();
    clients.put(newClient.getSessionId(), newClient);
    fireIntProperty(CLIENT_COUNT, old, clients.size());
  }

  public void removeClient(String sessionId)
  {
    int old = clients.size();
    // For an unknown id nothing is disposed, and the unchanged count fires no event.
    ProMarkClient remaining = clients.remove(sessionId);
    if (remaining != null) {
      remaining.dispose();
    }
    fireIntProperty(CLIENT_COUNT, old, clients.size());
  }

  public Collection<ProMarkClient> getClients()
  {
    // This is the map's live view, which the memory cleaner iterates while entries are removed.
    return clients.values();
  }

  /**
   * Limits the number of orders accepted within one second.
   * @return boolean
   */
  public boolean allowOrder()
  {
    long now = System.currentTimeMillis();
    // A call more than 1000 ms after the window start opens a new window that counts this order as
    // 1. For example, with a limit of 3, the first call opens the window, the next two within it
    // raise the count to 3, and a fourth is refused until the window expires.
    if (now - windowStartMillis > 1000) {
      windowStartMillis = System.currentTimeMillis();
      ordersInWindow = 1;
      return true;
    }

    if (ordersInWindow < maximumOrderLimit) {
      ordersInWindow++;
      return true;
    }

    return false;
  }

  private void fireIntProperty(final String propertyName, final int oldValue,
                               final int newValue)
  {
    // invokeLater moves delivery onto the AWT event thread, whatever thread the change came from
    // (Jetty, a request thread or the cleaner).
    SwingUtilities.invokeLater(new Runnable() {public void run()
    {
      getChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
    }
    });
  }

  private void fireBooleanProperty(final String propertyName,
                                   final boolean oldValue,
                                   final boolean newValue)
  {
    SwingUtilities.invokeLater(new Runnable() {public void run()
    {
      getChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
    }
    });
  }

  // PropertyChangeSource

  public void addPropertyChangeListener(PropertyChangeListener l)
  {
    getChangeSupport().addPropertyChangeListener(l);
  }

  public void addPropertyChangeListener(String propertyName,
                                        PropertyChangeListener l)
  {
    getChangeSupport().addPropertyChangeListener(propertyName, l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l)
  {
    getChangeSupport().removePropertyChangeListener(l);
  }

  public void removePropertyChangeListener(String propertyName,
                                           PropertyChangeListener l)
  {
    getChangeSupport().removePropertyChangeListener(propertyName, l);
  }

  /**
   * Both stopped and failure report a transition from running to not running.
   */
  public void lifeCycleStopped(LifeCycleEvent p1)
  {
    fireBooleanProperty(SERVER_RUNNING, true, false);
  }

  public void lifeCycleStarting(LifeCycleEvent p1)
  {
  }

  public void lifeCycleFailure(LifeCycleEvent p1)
  {
    fireBooleanProperty(SERVER_RUNNING, true, false);
  }

  public void lifeCycleStarted(LifeCycleEvent p1)
  {
    fireBooleanProperty(SERVER_RUNNING, false, true);
  }

  public void lifeCycleStopping(LifeCycleEvent p1)
  {
  }

}
