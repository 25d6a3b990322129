/*
 * Builds order types from order-type records (StasOrderType) arriving on a session's connection
 * and keeps them current. registerListeners installs two session handlers: one creates an order
 * type on the record's exchange or reapplies the record to an existing one, and the other marks a
 * matching order type EXPIRED when a delete message arrives. Each record-built instance also
 * follows the session's "stasObjectProperty" changes through its own updater, which dispose
 * detaches. Expiry changes fire an "ExpiryStatus" event to listeners, whose notifier is created
 * only when the first listener is added. Algo definitions are loaded on demand by
 * loadAlgoIfNeeded.
 */
package com.peltalor.api.japi;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderType;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.core.algo.AlgoLoader;
import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasOrderType;
import com.peltalor.util.Disposable;
import com.peltalor.util.Guid;
import com.peltalor.util.PropertyNotifier;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;

/**
 * {@link com.peltalor.api.japi.JOrderType} contains all the info for an OrderType
 */
public class JOrderType extends OrderType implements ExpiryDelegate, Disposable {

  private static Logger logger = Logger.getLogger(JOrderType.class);

  /**
   * An empty array means a market order type needs no price; getPriceTypes returns it for any
   * priority other than 1 or 2.
   */
  private static final OrderPriceType[] MARKET_PRICES = new OrderPriceType[0];
  private static final OrderPriceType[] LIMIT_PRICES = {OrderPriceType.LIMIT_PRICE};
  private static final OrderPriceType[] STOP_LIMIT_PRICES =
      {OrderPriceType.STOP_PRICE, OrderPriceType.LIMIT_PRICE};
  private static final OrderPriceType[] STOP_PRICES = {OrderPriceType.STOP_PRICE};
  /**
   * Null means this is not an algo order type; isAlgo, getAlgoFileName and loadAlgoIfNeeded all
   * depend on it, and applyStasOrderType can change it.
   */
  private String algoFileName = null;
  /**
   * Created by the first listener registration, so setExpiryStatus and removeExpired check for
   * null and fire or remove nothing until then.
   */
  private PropertyNotifier propertyChangeSupport;

  /**
   * Null for the two name-only constructors, which are not built from a record.
   */
  private final Guid ticketDefinition;

  private ExpiryStatus expiryStatus = ExpiryStatus.VALID;

  private ExpiryDelegate.Zombie zombie;

  /**
   * Set only by the record constructor and null in the others, so setExpiryStatus skips expiry
   * registration for those; dispose calls it without a null check and so expects the record-built
   * form.
   */
  private JSession session;

  StasOrderTypeUpdater stasOrderTypeUpdater;

  JOrderType(StasOrderType data, JExchange exchange) {
    // applyStasOrderType sets the same fields from a later record, so a change to this mapping
    // should be mirrored there.
    super(data.getOrderTypeName(), exchange.getName(), data.getTradeId(), getPriceTypes(data), 1,
        data.getDisplayQty(), data.isTradeable() ? 1 : 0, false, data.isTradeable(),
        data.isSynthetic(), data.isPositionOrder());
    setTicketTypeId(data.getTickType());
    algoFileName = data.getXmlFormat();
    amendableOrderTypes = data.getAllowedOrderTypes();
    setMutliDayOrder(data.isGtc());
    ticketDefinition = data.getGuid();
    session = exchange.getSession();
    stasOrderTypeUpdater = new StasOrderTypeUpdater(session, this);
    // Subscribes to session-wide record updates; the updater itself filters for the record whose
    // exchange and name both match this order type.
    session.addPropertyListener("stasObjectProperty", stasOrderTypeUpdater);
    String tradeId = Integer.toString(data.getTradeId());
    // The trade id is registered as a decimal string, e.g. trade id 7 is registered under "7".
    session.getDataSource().register(tradeId, this);

  }

  /**
   * Uses the exchange name "Dummy" and allows only a limit price.
   */
  JOrderType(String name) {
    super(name, "Dummy");
    priceTypes = LIMIT_PRICES;
    ticketDefinition = null;
  }

  /**
   * Flagged as auto-created with the given id; price types stay at whatever the superclass sets.
   */
  JOrderType(String name, String exchange, int id) {
    super(name, exchange);
    setOrderTypeId(id);
    setAutoCreated(true);
    ticketDefinition = null;
  }

  private PropertyNotifier getPropertyChangeSupport() {
    if (propertyChangeSupport == null) {
      propertyChangeSupport = new PropertyNotifier(this);
    }
    return propertyChangeSupport;
  }

  /**
   * Adds a property change listener
   * 
   * @param listener the listener
   */
  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    getPropertyChangeSupport().addPropertyChangeListener(listener);
  }

  /**
   * Adds a property change listener for a single property
   * 
   * @param propertyName the property name
   * @param listener the listener
   */
  @Override
  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    getPropertyChangeSupport().addPropertyChangeListener(propertyName, listener);
  }

  /**
   * Removes a property change listener
   * 
   * @param listener the listener
   */
  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    getPropertyChangeSupport().removePropertyChangeListener(listener);
  }

  /**
   * Removes a property change listener for a single property
   * 
   * @param propertyName the property name
   * @param listener the listener
   */
  @Override
  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    getPropertyChangeSupport().removePropertyChangeListener(propertyName, listener);
  }

  private void loadAlgo(String fileName, AlgoLoader alloLoader) throws TransformerException,
      IOException {
    // The result is stored in algoDelegate, which loadAlgoIfNeeded checks so that it loads the
    // algo only once.
    algoDelegate = alloLoader.getAlgo(fileName, getOrderType());
  }

  /**
   * Loads only for algo order types that have no delegate yet; any failure is logged as a warning
   * and swallowed, which leaves algoDelegate null so a later call tries again.
   */
  void loadAlgoIfNeeded(JSession session) {
    if (isAlgo() && algoDelegate == null) {
      try {
        JRefDataManager refDataManager = session.getDataSource();
        AlgoLoader algoLoader = refDataManager.getAlgoLoader();
        loadAlgo(getAlgoFileName(), algoLoader);
      } catch (Exception e) {
        logger.warn(String.format("Failed to load algo file %s required for %s/%s",
            getAlgoFileName(), getExchangeName(), getOrderType()));
      }
    }

  }

  @Override
  public ExpiryStatus getExpiryStatus() {
    return expiryStatus;
  }

  /**
   * The new status is stored before anything else, and work is done only on a real change. PURGED
   * is stored with no event. EXPIRED registers this object with the session's expiry listeners
   * (when a session exists) before the event fires. Example: VALID to EXPIRED registers and fires
   * with old VALID and new EXPIRED, while EXPIRED to EXPIRED does nothing.
   */
  @Override
  public void setExpiryStatus(ExpiryStatus gtStatus) {
    ExpiryStatus oldStatus = expiryStatus;
    expiryStatus = gtStatus;

    if (oldStatus != expiryStatus) {
      if (expiryStatus == ExpiryStatus.PURGED) {
        return;
      }

      if (expiryStatus == ExpiryStatus.EXPIRED) {
        if (session != null) {
          session.addExpiryListener(this);
        }
      }
      if (propertyChangeSupport != null) {
        propertyChangeSupport.firePropertyChange("ExpiryStatus", oldStatus, expiryStatus);
      }
    }
  }

  /**
   * If no listener was added earlier, propertyChangeSupport is still null and there is nothing to
   * remove.
   */
  @Override
  public void removeExpired() {
    if (propertyChangeSupport != null) {
      propertyChangeSupport.removeAllPropertyChangeListeners();
    }
  }

  @Override
  public void setZombie(Zombie z) {
    this.zombie = z;
  }

  @Override
  public void dispose() {
    // The session holds the updater and the updater holds this order type, so without this call
    // the session keeps the instance reachable and keeps applying updates to it.
    session.removePropertyListener("stasObjectProperty", stasOrderTypeUpdater);
  }

  /**
   * Forwards session "stasObjectProperty" events to one order type, but only for a StasOrderType
   * whose exchange and order type name both equal this one's.
   */
  private static class StasOrderTypeUpdater implements PropertyChangeListener {

    private JSession session;
    JOrderType orderType;

    StasOrderTypeUpdater(JSession session, JOrderType orderType) {
      this.session = session;
      this.orderType = orderType;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      if ("stasObjectProperty".equals(evt.getPropertyName())) {
        Object newValue = evt.getNewValue();
        if (newValue instanceof StasOrderType) {
          StasOrderType stasOrderType = (StasOrderType) newValue;

          if (orderType.getExchangeName().equals(stasOrderType.getExchange())
              && orderType.getOrderType().equals(stasOrderType.getOrderTypeName())) {
            orderType.applyStasOrderType(stasOrderType);
          }
        }
      }

    }
  }

  /**
   * Handles add and update messages: it updates an existing order type on the record's exchange or
   * creates a new one.
   */
  private static class OrderTypeUpdater implements Lifecycle, ObjectListener<StasOrderType> {
    JSession session;

    OrderTypeUpdater(JSession session) {
      this.session = session;
    }

    @Override
    public void newObject(StasOrderType stasOrderType, StasConnection connection) {

      // A reference comparison, so records from any connection other than the session's second
      // connection are ignored.
      if (connection != session.getConnection2()) {
        return;
      }

      String exchangeName = stasOrderType.getExchange();
      JExchange exchange = (JExchange) session.getDataSource().getExchange(exchangeName);
      // Hash types and records for unknown exchanges are skipped; a missing exchange is logged as
      // an error, a hash type only as info.
      if (exchange != null && !stasOrderType.isHashType()) {
        OrderType orderType = exchange.getOrderType(stasOrderType.getOrderTypeName());
        // A name held by an OrderType that is not a JOrderType gets a new JOrderType created for it.
        if (orderType != null && orderType instanceof JOrderType) {
          ((JOrderType) orderType).applyStasOrderType(stasOrderType);
        } else {
          // createOrderType also adds the new instance to the exchange, so a later message with
          // the same name takes the update branch.
          createOrderType(exchange, stasOrderType);
        }
      } else {
        if (exchange == null) {
          logger.error("Ignored order type " + stasOrderType.getOrderTypeName()
              + " for missing exchange " + exchangeName);
        } else {
          logger.info("Ignored order type " + stasOrderType.getOrderTypeName());
        }
      }
    }

    @Override
    public void start() {
      // Add and update messages reach the same newObject, so both take one path; stop removes the
      // listener from both handlers.
      StasOrderType.MESSAGE_HANDLER.addListener(this);
      StasOrderType.MESSAGE_HANDLER_UPD.addListener(this);
    }

    @Override
    public void stop() {
      StasOrderType.MESSAGE_HANDLER.removeListener(this);
      StasOrderType.MESSAGE_HANDLER_UPD.removeListener(this);
    }

    public StasConnection getConnection() {
      return session.getConnection2();
    }
  }

  /**
   * Handles delete messages by marking the order type EXPIRED rather than removing it;
   * setExpiryStatus then registers it with the session's expiry listeners.
   */
  private static class OrderTypeDelete implements Lifecycle, ObjectListener<StasOrderType> {
    JSession session;

    OrderTypeDelete(JSession session) {
      this.session = session;
    }

    @Override
    public void newObject(StasOrderType stasOrderType, StasConnection connection) {

      if (connection != session.getConnection2()) {
        return;
      }
      JRefDataManager refDataManager = session.getDataSource();

      String exchangeName = stasOrderType.getExchange();
      JExchange exchange = (JExchange) refDataManager.getExchange(exchangeName);
      if (exchange != null) {
        OrderType orderType = exchange.getOrderType(stasOrderType.getOrderTypeName());
        if (orderType != null && (orderType instanceof JOrderType)) {
          ((JOrderType) orderType).setExpiryStatus(ExpiryStatus.EXPIRED);
        }
      }
    }

    @Override
    public void start() {
      StasOrderType.MESSAGE_HANDLER_DEL.addListener(this);
    }

    @Override
    public void stop() {
      StasOrderType.MESSAGE_HANDLER_DEL.removeListener(this);
    }

    public StasConnection getConnection() {
      return session.getConnection2();
    }
  }

  /**
   * Overwrites the fields a record carries; the name, exchange, ticket definition and session
   * subscription are left unchanged.
   */
  private void applyStasOrderType(StasOrderType stasOrderType) {
    setOrderTypeId(stasOrderType.getTradeId());
    setPriceTypes(getPriceTypes(stasOrderType));
    setNumDatesReqd(stasOrderType.getDisplayQty());
    setNumTimesReqd(stasOrderType.isTradeable() ? 1 : 0);
    setTimeTriggered(stasOrderType.isTradeable());
    setRealSynthetic(stasOrderType.isSynthetic());
    setPatsOrderType(stasOrderType.isPositionOrder());
    setTicketTypeId(stasOrderType.getTickType());
    algoFileName = stasOrderType.getXmlFormat();
    setAmendableOrderTypes(stasOrderType.getAllowedOrderTypes());
    setMutliDayOrder(stasOrderType.isGtc());
  }

  /**
   * Returns true if this order type is an algo order type, i.e. it has an algo definition file.
   * 
   * @return true if this order type is an algo
   */
  @Override
  public boolean isAlgo() {
    return (algoFileName != null);
  }

  /**
   * Returns the name of the file used to define algo order behaviour. Non
   * <code>null</code> only if {@link #isAlgo()} returns true
   * 
   * @return the name of the algo definition file
   */
  public String getAlgoFileName() {
    return algoFileName;
  }

  /**
   * Must be called once per session for order-type messages to be processed; each call adds
   * another pair of handlers.
   */
  static void registerListeners(JSession session) {
    session.addEventHandler(new OrderTypeUpdater(session));
    session.addEventHandler(new OrderTypeDelete(session));
  }

  /**
   * Maps record priority to required prices: 2 gives stop then limit; 1 gives stop only if isStop
   * accepts the trade id, otherwise limit; any other value gives no prices (market).
   */
  private static OrderPriceType[] getPriceTypes(StasOrderType stasOrderType) {
    int priority = stasOrderType.getPriority();
    if (priority == 2) {
      return STOP_LIMIT_PRICES;
    }
    if (priority == 1) {
      if (isStop(stasOrderType.getTradeId())) {
        return STOP_PRICES;
      }
      return LIMIT_PRICES;
    }
    return MARKET_PRICES;
  }

  /**
   * Synchronized on the class so concurrent creations run one at a time. It returns null for a
   * null exchange or a hash type, builds a PriceOrderType for trade id 202 and a plain JOrderType
   * otherwise, and adds either one to the exchange.
   */
  static synchronized OrderType createOrderType(JExchange exchange, StasOrderType stasOrderType) {
    JOrderType orderType = null;
    if (exchange != null && !stasOrderType.isHashType()) {
      if (stasOrderType.getTradeId() == 202) {
        orderType = new PriceOrderType(stasOrderType, exchange);
        exchange.addOrderType(orderType);
      } else {
        orderType = new JOrderType(stasOrderType, exchange);
        exchange.addOrderType(orderType);
      }
    }
    return orderType;
  }


}
