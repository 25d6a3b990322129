/*
 * Tests a bracket order placed through ConditionalOrderManager against stubs instead of a live
 * session: setUp puts a stub Session into SessionContext's static session field, and its stub
 * OrderManager turns each placeOrder into a Child whose state the test drives by hand. Each child
 * records its own placement, and every cancelOrder and amendOrderChecked call is recorded in a
 * list for the assertions. Each test calls placeBracket, moves the children's states, then checks
 * which child was cancelled or amended and what the bracket reports; tearDown puts back the
 * session that setUp replaced.
 */
package com.peltalor.tools.conditional.bracket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static com.peltalor.generalgui.ui.DemoSessionSupport.stub;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.Market;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.tools.conditional.orderManager.ConditionalOrderManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A bracket placed through the conditional order manager works a limit and a stop child; when
 * the market fills one child, the other is pulled.
 */
public class BracketOrderTest {

    /**
     * The two types are separate instances, so the stub and assertSame can tell the limit child
     * from the stop child by identity alone.
     */
    private final OrderType limitType = new StandardBracketType();
    private final OrderType stopType = new StandardBracketType();
    private final List<Child> placed = new ArrayList<Child>();
    private final List<Order> cancelled = new ArrayList<Order>();
    private final List<Object[]> amended = new ArrayList<Object[]>();
    private Field sessionField;
    private Object oldSession;
    /**
     * When set, the stub refuses any placement of stopType, so the bracket's second child fails.
     */
    private boolean refuseStop;

    @Before
    public void setUp() throws Exception {
        // Children are added to placed in call order, so index 0 is the first child sent, which
        // the tests expect to be the limit.
        OrderManager orderManager = stub(OrderManager.class, (name, args) -> {
            if (name.equals("placeOrder")) {
                OrderSpecification spec = (OrderSpecification) args[0];
                // raise lets the lambda throw the checked OrderException, and its Object return
                // type lets it stand in a return statement.
                if (refuseStop && spec.getOrderType() == stopType) return raise(new OrderException("refused"));
                Child child = new Child(spec.getTradable(), spec.getOrderType(), spec.getLots());
                placed.add(child);
                return child.order;
            }
            if (name.equals("cancelOrder")) {
                cancelled.add((Order) args[0]);
            }
            if (name.equals("amendOrderChecked")) {
                // The whole argument array is kept: element 0 is the order, element 1 the
                // OrderAmendment.
                amended.add(args);
            }
            return null;
        });
        // The data source lists no exchanges.
        ExchangeList dataSource = stub(ExchangeList.class,
            (name, args) -> name.equals("getExchanges") ? new DefaultListModel() : null);
        Session session = stub(Session.class, (name, args) -> name.equals("getOrderManager") ? orderManager
            : name.equals("getDataSource") ? dataSource : null);
        // The static field is set through reflection and its old value is saved first, so tearDown
        // can restore it for later tests.
        sessionField = SessionContext.class.getDeclaredField("session");
        sessionField.setAccessible(true);
        oldSession = sessionField.get(null);
        sessionField.set(null, session);
    }

    @After
    public void tearDown() throws Exception {
        sessionField.set(null, oldSession);
    }

    @Test
    public void fillOfTheLimitPullsTheStop() throws Exception {
        Order bracket = placeBracket(10);

        assertEquals(2, placed.size());
        Child limit = placed.get(0);
        Child stop = placed.get(1);
        assertSame(limitType, limit.info.getOrderType());
        assertSame(stopType, stop.info.getOrderType());

        // The stop is marked working first, so it is live when the limit fills.
        stop.update(OrderInfo.ORDER_STATE_WORKING, 0);
        limit.update(OrderInfo.ORDER_STATE_FILLED, 10);

        assertEquals(1, cancelled.size());
        assertSame(stop.order, cancelled.get(0));
        assertEquals(10, bracket.getOrderInfo().getFilledLots());
    }

    @Test
    public void partFillOfTheLimitCutsTheStopToTheRest() throws Exception {
        Order bracket = placeBracket(10);
        Child limit = placed.get(0);
        Child stop = placed.get(1);

        stop.update(OrderInfo.ORDER_STATE_WORKING, 0);
        // Of 10 lots, 4 are filled, so the stop is amended to the remaining 10 - 4 = 6 lots rather
        // than cancelled.
        limit.update(OrderInfo.ORDER_STATE_PART_FILLED, 4);

        assertEquals(0, cancelled.size());
        assertEquals(1, amended.size());
        assertSame(stop.order, amended.get(0)[0]);
        assertEquals(6, ((OrderAmendment) amended.get(0)[1]).getLots());
        assertEquals(4, bracket.getOrderInfo().getFilledLots());
    }

    @Test
    public void refusedStopPullsTheLimit() throws Exception {
        refuseStop = true;
        try {
            placeBracket(10);
            fail();
        } catch (OrderException expected) {
        }
        // The limit that was already placed is the only order cancelled once the stop is refused.
        assertEquals(1, cancelled.size());
        assertSame(placed.get(0).order, cancelled.get(0));
    }

    @SuppressWarnings("unchecked")
    private static <E extends Exception> Object raise(Exception e) throws E {
        throw (E) e;
    }

    private Order placeBracket(int lots) throws Exception {
        // Order type code 2 gives the limit type and 27 the stop type; any other code gives null.
        Exchange exchange = stub(Exchange.class, (name, args) -> name.equals("getOrderType")
            ? ((Integer) args[0] == 2 ? limitType : (Integer) args[0] == 27 ? stopType : null)
            : name.equals("getName") ? "EX" : null);
        Market market = stub(Market.class, (name, args) -> name.equals("getName") ? "M" : null);
        Tradable tradable = stub(Tradable.class, (name, args) -> name.equals("getExchange") ? exchange
            : name.equals("getCommodity2") ? market : name.equals("getDate") ? "Z" : null);
        // The spec has no account and no price, and its order type is a third StandardBracketType,
        // separate from limitType and stopType.
        OrderSpecification spec = new OrderSpecification(Side.BUY, tradable, null, new StandardBracketType(),
            null, null, lots, false, 0, null, "bracket");
        return new ConditionalOrderManager().placeOrder(spec);
    }

    /** A child order at the exchange whose state the test moves. */
    private static class Child {
        /**
         * This is assigned after the order stub, because it needs that stub as its event source.
         */
        final PropertyChangeSupport support;
        final Order order;
        Info info;

        Child(Tradable tradable, OrderType type, int lots) {
            info = new Info(type, OrderInfo.ORDER_STATE_SENT, lots, 0);
            // The stub reads info on every call, so getOrderInfo always returns the Info that was
            // last set by update.
            order = stub(Order.class, (name, args) -> {
                if (name.equals("getOrderInfo")) return info;
                if (name.equals("getTradable")) return tradable;
                if (name.equals("addPropertyChangeListener")) {
                    // The listener goes through support() because the lambda is built before the
                    // final field has been assigned.
                    if (args.length == 1) support().addPropertyChangeListener((PropertyChangeListener) args[0]);
                    else support().addPropertyChangeListener((String) args[0], (PropertyChangeListener) args[1]);
                }
                return null;
            });
            support = new PropertyChangeSupport(order);
        }

        private PropertyChangeSupport support() {
            return support;
        }

        /**
         * The lots and order type are kept from the old Info; a listener gets the old and the new
         * Info in the ORDERINFO_PROPERTY event.
         */
        void update(int state, int filled) {
            Info old = info;
            info = new Info(old.getOrderType(), state, old.getLots(), filled);
            support.firePropertyChange(new PropertyChangeEvent(order, Order.ORDERINFO_PROPERTY, old, info));
        }
    }

    private static class Info extends OrderInfo {
        Info(OrderType type, int state, int lots, int filled) {
            orderType = type;
            orderState = state;
            this.lots = lots;
            filledLots = filled;
            // The id is built from this instance's identity hash.
            patsId = "C" + System.identityHashCode(this);
        }
    }
}
