package com.peltalor.generalgui.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.DemoSessionSupport;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The rules of a price alarm: refused limits, and the alarm going on at a limit and off again
 * between the limits.
 */
public class PriceAlarmTest {

    @ClassRule
    public static ExternalResource settings = DemoSessionSupport.settings("priceAlarm");

    /** A stand-in for the api interface: answers by method name, else a neutral value. */
    private static <T> T stub(Class<T> type, final Object... answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            // Answers come in pairs: an even entry is a method name, and the entry after it is
            // what that method returns.
            for (int i = 0; i < answers.length; i += 2) {
                if (answers[i].equals(method.getName())) {
                    return answers[i + 1];
                }
            }
            Class<?> r = method.getReturnType();
            // equals by identity and a matching hashCode, so stubs work as keys in hash maps and
            // sets.
            if (method.getName().equals("equals")) return proxy == args[0];
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            if (method.getName().equals("toString")) return type.getSimpleName();
            // A proxy may not return null for a primitive type, since unboxing it would throw.
            // Each primitive gets its zero value.
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == double.class) return 0d;
            return null;
        }));
    }

    /** A PriceEvent keeps a copy of its price, so the stub hands out a copy of the same value. */
    private static Price price(double value) {
        Price copy = stub(Price.class, "getValue", value, "getDisplayString", String.valueOf(value));
        return stub(Price.class, "getValue", value, "getDisplayString", String.valueOf(value), "copy", copy);
    }

    private static Tradable tradable(String code) {
        PriceFormat formatter = stub(PriceFormat.class, "formatPrice", "1");
        return stub(Tradable.class, "getExchangeCode", code, "getIdentifier", code, "getStatus", formatter);
    }

    /**
     * Records each listener call as text. The alarm type is appended to "on".
     */
    private static class Recorder implements PriceAlarmMonitor.PriceAlarmListener {
        final List<String> events = new ArrayList<String>();

        public void alarmOn(PriceAlarm alarm, int type, Price price) {
            events.add("on" + type);
        }

        public void alarmOff(PriceAlarm alarm) {
            events.add("off");
        }

        public void alarmChanged(PriceAlarm alarm) {
            events.add("changed");
        }
    }

    /**
     * Listeners get their alarm events on the event thread. An empty task queued behind those
     * events returns only after they have run.
     */
    private static void flushEventThread() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    public void lowLimitAtOrAboveHighLimitIsRefused() {
        PriceAlarm alarm = PriceAlarm.getOrCreateAlarm(tradable("ALARM-REFUSED"));

        // The first price is the high limit. A high of 90 below a low of 110 is refused, and the
        // alarm keeps no limits.
        assertFalse(alarm.setLimits(price(90), true, price(110), true));

        assertNull(alarm.getHighLimit());
        assertNull(alarm.getLowLimit());
    }

    @Test
    public void lastPriceAtALimitSetsTheAlarmOnUntilItIsBackBetweenTheLimits() throws Exception {
        Tradable tradable = tradable("ALARM-LIMITS");
        PriceAlarm alarm = PriceAlarm.getOrCreateAlarm(tradable);
        Recorder recorder = new Recorder();
        PriceAlarmMonitor.getInstance().addListener(recorder);
        try {
            assertTrue(alarm.setLimits(price(110), true, price(90), true));
            // A last price equal to the high limit sets the alarm on.
            alarm.priceChange(new PriceEvent(tradable, price(110), Integer.valueOf(1), PriceEvent.LAST_PRICE_CHANGED));
            flushEventThread();
            assertEquals(PriceAlarmMonitor.ALARM_HIGH, alarm.getPriceAlarmState());

            // 100 lies between the limits and sets the alarm off; 85 is below the low limit and
            // sets it on again.
            alarm.priceChange(new PriceEvent(tradable, price(100), Integer.valueOf(1), PriceEvent.LAST_PRICE_CHANGED));
            alarm.priceChange(new PriceEvent(tradable, price(85), Integer.valueOf(1), PriceEvent.LAST_PRICE_CHANGED));
            flushEventThread();

            assertEquals(PriceAlarmMonitor.ALARM_LOW, alarm.getPriceAlarmState());
            // changed comes before any price, then on1 at 110, off at 100, and on2 at 85.
            assertEquals("[changed, on1, off, on2]", recorder.events.toString());
        } finally {
            // The monitor is shared, so the recorder must not stay attached for later tests.
            PriceAlarmMonitor.getInstance().removeListener(recorder);
        }
    }
}
