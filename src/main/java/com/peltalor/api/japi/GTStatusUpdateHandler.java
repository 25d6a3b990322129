/*
 * Receives GT status update messages, drops those not from the session's current connection, and
 * applies the rest on the Swing event thread. Each update carries a status and a relation.
 * Exchange updates mark the named exchanges and every open or filled order on them; order updates
 * mark orders found by reference; fill updates mark fills directly or through an order's fill
 * list. Each object changed is then passed to session.onExpiryStatus. start and stop add and
 * remove this handler on the shared message handler, and install registers a new handler with the
 * session.
 */
package com.peltalor.api.japi;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.FillType;
import com.peltalor.api.common.ExpiryStatusHandler;
import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasGTStatusUpdate;
import com.peltalor.stas.StasObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class GTStatusUpdateHandler implements Lifecycle, ObjectListener {
    private static final Logger logger = Logger.getLogger(GTStatusUpdateHandler.class);

    private JSession session;

    public GTStatusUpdateHandler(JSession session) {
        this.session = session;
    }

    public void handleUpdate(final StasGTStatusUpdate update, StasConnection connection) {
        // The connection is compared by identity, so updates arriving on any other connection
        // object are ignored.
        if(connection != getUpdateSource()) {
            return;
        }

        // All lookups and status changes are deferred to the Swing event thread; the update object
        // is captured by the runnable.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // A relation other than exchange, order or fill is ignored.
                ExpiryStatus expiryStatus = toExpiryStatus(update.getStatus());
                StasGTStatusUpdate.GTRelation relation = update.getRelation();
                if(StasGTStatusUpdate.GTRelation.EXCHANGE == relation) {
                    applyStatusToSet(newUpperCaseSet(update.getValues()), expiryStatus, session);
                } else if(StasGTStatusUpdate.GTRelation.ORDER == relation) {
                    applyExpiryToOrders(update, expiryStatus);
                } else if(StasGTStatusUpdate.GTRelation.FILL == relation) {
                    applyFillUpdates(update);
                }
            }
        });
    }

    /**
     * Each value is treated as an order reference; unknown references are logged and skipped, and
     * the rest continue.
     */
    private void applyExpiryToOrders(StasGTStatusUpdate update, ExpiryStatus expiryStatus) {
        for(String reference: update.getValues()) {
            JOrder order = this.session.getOrderManager().findOrderByReference(reference);
            if(order == null ) {
                logger.warn("Status update received for unknown order: "+reference);
            } else {
                order.setExpiryStatus(expiryStatus);
                this.session.onExpiryStatus((ExpiryStatusHandler) order);
            }
        }
    }

    /**
     * Each uuid is first tried as an order reference, and a matching order takes precedence over
     * any data-source object with that key. In that case all of the order's JFill entries are
     * updated. Otherwise the key must resolve to a JFill; any other object type is logged as an
     * error.
     */
    private void applyFillUpdates(StasGTStatusUpdate update) {
        List<String> fills = update.getValues();
        JRefDataManager dataSource = this.session.getDataSource();
        for(String uuid: fills) {
            JOrder order = this.session.getOrderManager().findOrderByReference(uuid);
            ExpiryStatusHandler fill = dataSource.lookupObject(uuid);
            if(order != null) {
                applyOrderFillStatus(update, order);
            } else if(fill == null) {
                logger.warn("Status update received for unknown object (Fill: "+uuid+")");
            } else if(fill instanceof JFill) {
                applyFillStatus(update, (JFill) fill);
            } else {
                logger.error("Received incorrect GT relation type (UUID: "+uuid+")");
            }
        }
    }

    /**
     * RETAINED_FILL changes the fill type to RETAINED without touching its expiry status, and
     * EXPIRED sets the expiry status. Any other status leaves the fill unchanged and the session
     * is not notified.
     */
    private void applyFillStatus(StasGTStatusUpdate update, JFill fill) {
        if(StasGTStatusUpdate.GTStatus.RETAINED_FILL == update.getStatus()) {
            fill.setFillType(FillType.RETAINED);
            this.session.onExpiryStatus((ExpiryStatusHandler) fill);
        } else if(StasGTStatusUpdate.GTStatus.EXPIRED == update.getStatus()) {
            fill.setExpiryStatus(ExpiryStatus.EXPIRED);
            this.session.onExpiryStatus((ExpiryStatusHandler) fill);
        }
    }

    private void applyOrderFillStatus(StasGTStatusUpdate update, JOrder order) {
        if(order != null) {
            ListModel fills = order.getFills();
            for(int loop = 0; loop < fills.getSize(); loop++) {
                Object value = fills.getElementAt(loop);
                if(value instanceof JFill) {
                    applyFillStatus(update, (JFill)value);
                }
            }
        }
    }

    /**
     * Finds all inactive exchanges and marks them and their orders as inactive.
     *
     * @param session The JSession object.
     */
    public static void expireInactiveExchanges(JSession session) {
        // Collects the names of JExchange entries whose own status code maps to INACTIVE;
        // non-JExchange entries are skipped.
        ListModel exchanges = session.getDataSource().getExchanges();
        // A null argument yields an empty upper-casing set.
        Set<String> exchangeSet = newUpperCaseSet(null);
        for (int loop = 0; loop < exchanges.getSize(); loop++) {
            Object object = exchanges.getElementAt(loop);
            if (object instanceof JExchange) {
                JExchange exchange = (JExchange) object;
                if (exchange.statusFromCode(exchange.getStatusCode()) == ExpiryStatus.INACTIVE) {
                    exchangeSet.add(exchange.getName());
                }
            }
        }
        applyStatusToSet(exchangeSet, ExpiryStatus.INACTIVE, session);
    }

    /**
     * Orders are updated first, then the exchange objects. Iterating the set yields the stored
     * upper-case names, so lookupObject is called with the upper-cased name.
     */
    private static void applyStatusToSet(Set<String> exchangeSet, ExpiryStatus status, JSession session) {
        applyStatusToOrders(status, exchangeSet, session);
        JRefDataManager dataSource = session.getDataSource();
        for(String value: exchangeSet) {
            ExpiryStatusHandler handler = dataSource.lookupObject(value);
            if(handler != null) {
                handler.setExpiryStatus(status);
                session.onExpiryStatus(handler);
            } else {
                logger.warn("Received status update for unknown object (VALUE: "+value+")");
            }
        }
    }

    private static void applyStatusToOrders(ExpiryStatus status, Set<String> names, JSession session) {
        // update the orders in both order lists.
        if(names.size() > 0) {
            applyStatusToModel(status, names, session.getOrderManager().getOpenOrders(), session);
            applyStatusToModel(status, names, session.getOrderManager().getFilledOrders(), session);
        }
    }

    private static void applyStatusToModel(ExpiryStatus status, Set<String> names, ListModel model, JSession session) {
        for (int loop = 0; loop < model.getSize(); loop++) {
            Object object = model.getElementAt(loop);
            if (object instanceof JOrder) {
                JOrder order = (JOrder) object;
                // contains upper-cases the order's exchange name, so an order on "Foo" matches a
                // stored "FOO".
                if (names.contains(order.getTradable().getExchange().getName())) {
                    order.setExpiryStatus(status);
                    session.onExpiryStatus((ExpiryStatusHandler) order);
                }
            }
        }
    }

    @Override
    public void start() {
        // The listener is shared across the message handler, so stop must be called to detach this
        // instance.
        StasGTStatusUpdate.MESSAGE_HANDLER.addListener(this);
    }

    @Override
    public void stop() {
        StasGTStatusUpdate.MESSAGE_HANDLER.removeListener(this);
    }

    /**
     * Read fresh on each update, so a replaced connection takes effect immediately.
     */
    public StasConnection getUpdateSource() {
        return session.getConnection2();
    }

    public static void install(JSession session) {
        GTStatusUpdateHandler handler = new GTStatusUpdateHandler(session);
        session.addEventHandler(handler);
    }

    /**
     * ACTIVE maps to VALID, INACTIVE to INACTIVE and EXPIRED to EXPIRED. Any other status, such as
     * RETAINED_FILL, falls back to VALID.
     */
    private static ExpiryStatus toExpiryStatus(StasGTStatusUpdate.GTStatus status) {
        ExpiryStatus expiry = null;
        if(status == StasGTStatusUpdate.GTStatus.ACTIVE) {
            expiry = ExpiryStatus.VALID;
        } else if(status == StasGTStatusUpdate.GTStatus.INACTIVE) {
            expiry = ExpiryStatus.INACTIVE;
        } else if(status == StasGTStatusUpdate.GTStatus.EXPIRED) {
            expiry = ExpiryStatus.EXPIRED;
        } else {
            expiry = ExpiryStatus.VALID;
        }
        return expiry;
    }

    /**
     * A HashSet whose add and contains upper-case strings, giving case-insensitive membership.
     * addAll goes through the overridden add. remove is not overridden and stays case-sensitive,
     * and contains returns false for null or non-String arguments.
     */
    private static Set<String> newUpperCaseSet(Collection<String> values) {
        Set<String> set = new HashSet<String>() {
            @Override
            public boolean add(String value) {
                if(value != null) {
                    value = value.toUpperCase();
                }
                return super.add(value);
            }

            @Override
            public boolean contains(Object o) {
                if(o instanceof String) {
                    return super.contains(((String)o).toUpperCase());
                } else {
                    return false;
                }
            }
        };
        if(values != null) {
            set.addAll(values);
        }
        return set;
    }

    @Override
    public void newObject(StasObject object, StasConnection origin) {
        // The cast assumes only StasGTStatusUpdate objects are delivered here; anything else
        // throws ClassCastException.
        handleUpdate((StasGTStatusUpdate) object, origin);
    }
}
